// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper: what a game test's body acts and checks through, at positions relative to its structure.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A failed check throws a {@link GameTestAssertException}, which ends the test unless a sequence is waiting on it. */
public class GameTestHelper {
    private final GameTestInfo testInfo;
    private boolean finalCheckAdded;

    public GameTestHelper(GameTestInfo testInfo) {
        this.testInfo = testInfo;
    }

    public ServerLevel getLevel() {
        return testInfo.getLevel();
    }

    public BlockPos absolutePos(BlockPos relativePos) {
        return testInfo.getTestOrigin().offset(relativePos);
    }

    public Vec3 absoluteVec(Vec3 relativeVec) {
        BlockPos origin = testInfo.getTestOrigin();
        return relativeVec.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        getLevel().setBlock(absolutePos(pos), state, Block.UPDATE_ALL);
    }

    public BlockState getBlockState(BlockPos pos) {
        return getLevel().getBlockState(absolutePos(pos));
    }

    /** The block entity at {@code pos}; a failed check when there is none or it is of another class. */
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos, Class<T> type) {
        BlockEntity entity = getLevel().getBlockEntity(absolutePos(pos));
        if (entity == null) {
            throw failure(pos, "Missing block entity");
        }
        if (!type.isInstance(entity)) {
            throw failure(pos, "Expected a " + type.getSimpleName() + ", got " + entity.getClass().getSimpleName());
        }
        return type.cast(entity);
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        Block found = getBlockState(pos).getBlock();
        if (found != block) {
            throw failure(pos, "Expected " + block + ", got " + found);
        }
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) {
            throw failure(pos, "Did not expect " + block);
        }
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos pos, Property<T> property, T value) {
        BlockState state = getBlockState(pos);
        if (!state.hasProperty(property)) {
            throw failure(pos, "Expected property " + property.getName() + " to be " + value + ", but " + state + " has no such property");
        }
        if (!state.getValue(property).equals(value)) {
            throw failure(pos, "Expected property " + property.getName() + " to be " + value + ", got " + state.getValue(property));
        }
    }

    /** A failed check unless a live item entity of {@code item} is within {@code distance} of the block at {@code pos}. */
    public void assertItemEntityPresent(Item item, BlockPos pos, double distance) {
        var box = new AABB(absolutePos(pos)).inflate(distance);
        if (getLevel().getEntitiesOfClass(ItemEntity.class, box, entity -> entity.isAlive() && entity.getItem().is(item)).isEmpty()) {
            throw failure(pos, "Expected an item entity of " + item + " within " + distance);
        }
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(Component.literal(message), testInfo.getTick());
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(Component.literal(message), testInfo.getTick());
    }

    public void succeed() {
        testInfo.succeed();
    }

    /** The test passes on the first tick {@code assertion} passes; one such clause per test. */
    public void succeedWhen(Runnable assertion) {
        if (finalCheckAdded) {
            throw new IllegalStateException("This test already has final clause");
        }
        finalCheckAdded = true;
        testInfo.createSequence().thenWaitUntil(assertion).thenSucceed();
    }

    public void runAfterDelay(long ticks, Runnable action) {
        testInfo.setRunAtTickTime(testInfo.getTick() + ticks, action);
    }

    public GameTestSequence startSequence() {
        return testInfo.createSequence();
    }

    /** A player in {@code gameType} standing in the test's level, but not added to it. */
    public Player makeMockPlayer(GameType gameType) {
        return new Player(getLevel(), new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public GameType gameMode() {
                return gameType;
            }
        };
    }

    /** {@code player} uses the block at {@code pos} with its main hand, on its north face's centre, as the server handles a click. */
    public void useBlock(BlockPos pos, Player player) {
        BlockPos at = absolutePos(pos);
        var hit = new BlockHitResult(Vec3.atCenterOf(at), Direction.NORTH, at, true);
        ServerPlayerGameMode.useItemOnAs(player, getLevel(), player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND, hit);
    }

    private GameTestAssertException failure(BlockPos pos, String message) {
        return new GameTestAssertException(Component.literal(message + " at " + pos + " (absolute " + absolutePos(pos) + ")"), testInfo.getTick());
    }
}
