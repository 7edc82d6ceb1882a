/*
 * Sets the amber colouring of the dragon eggs on the client. register adds a block tint listener
 * to the mod bus, where the matter egg gets a constant amber tint and the soaking egg a tint that
 * depends on its state. It also installs a fleck callback on SoakingEggBlock that spawns each
 * fleck through the particle engine and recolours it amber.
 */
package io.github.quavotor.voidworks.client;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.dragon.EggKind;
import io.github.quavotor.voidworks.dragon.SoakingEggBlock;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

final class EggTint {
/** The amber a matter egg is tinted. */
static final int AMBER = 0xFFFFB02E;

private EggTint() {
}

static void register(IEventBus modBus) {
    modBus.addListener(EggTint::blocks);

    // Flecks from a soaking egg are tinted amber as they spawn.
    SoakingEggBlock.onFleck((level, fleck, x, y, z, dx, dy, dz) -> {
        // createParticle already spawns the fleck. Only single-quad particles can be recoloured,
        // so any other result, or null, keeps its default colour.
        if (Minecraft.getInstance().particleEngine.createParticle(fleck, x, y, z, dx, dy, dz) instanceof SingleQuadParticle particle) {
            particle.setColor(ARGB.redFloat(AMBER), ARGB.greenFloat(AMBER), ARGB.blueFloat(AMBER));
        }
    });
}

private static void blocks(RegisterColorHandlersEvent.Block event) {
    event.register(List.of(BlockTintSources.constant(AMBER)), VoidworksBlocks.MATTER_DRAGON_EGG.get());
    event.register(List.of(new Soaking()), VoidworksBlocks.SOAKING_EGG.get());
}

/**
 * Tints a soaking egg amber while the egg in it is a matter egg, and leaves it untinted otherwise.
 */
private static final class Soaking implements BlockTintSource {

    @Override
    public int color(BlockState state) {
        // Opaque white leaves the block's texture colours unchanged.
        return state.getValue(SoakingEggBlock.EGG) == EggKind.MATTER
                ? AMBER
                : 0xFFFFFFFF;
    }

    @Override
    public Set<Property<?>> relevantProperties() {
        // Lists EGG as the only property the tint depends on, since it is the only one color
        // reads.
        return Set.of(SoakingEggBlock.EGG);
    }
}
}
