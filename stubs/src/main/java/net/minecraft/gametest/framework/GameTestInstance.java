// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestInstance: one registered game test, with its test data.
package net.minecraft.gametest.framework;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public abstract class GameTestInstance {
    private final TestData<Holder<TestEnvironmentDefinition<?>>> info;

    protected GameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        this.info = info;
    }

    public abstract void run(GameTestHelper helper);

    /** The environment the test runs in. */
    public Holder<TestEnvironmentDefinition<?>> batch() {
        return info.environment();
    }

    /** The structure the test runs on. */
    public Identifier structure() {
        return info.structure();
    }

    public int maxTicks() {
        return info.maxTicks();
    }

    public int setupTicks() {
        return info.setupTicks();
    }
}
