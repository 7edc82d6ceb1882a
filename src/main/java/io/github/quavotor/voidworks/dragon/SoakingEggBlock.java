package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.MapCodec;

import io.github.quavotor.voidworks.VoidworksBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/**
 * A dragon egg soaking up its price from the network beside it. Its stage, and with it its light,
 * follows what has been paid; once paid in full it hatches.
 */
public final class SoakingEggBlock extends BaseEntityBlock {
    public static final MapCodec<SoakingEggBlock> CODEC = simpleCodec(SoakingEggBlock::new);
    public static final EnumProperty<EggKind> EGG = EnumProperty.create("egg", EggKind.class);
    /** 0 to 4: the light is 1 + 3 * STAGE, so 4 gives 13 and stays under the cap of 15. */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 4);
    private static final int LAST_STAGE = 4;

    /** How a fleck the egg gives off is shown; the client sets its own. */
    private static Fleck fleck = (level, particle, x, y, z, dx, dy, dz) -> level.addParticle(particle, x, y, z, dx, dy, dz);

    public SoakingEggBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(EGG, EggKind.DRAGON_EGG).setValue(STAGE, 0));
    }

    /** Shows a fleck a soaking egg gives off. */
    @FunctionalInterface
    public interface Fleck {
        void show(Level level, ParticleOptions fleck, double x, double y, double z, double dx, double dy, double dz);
    }

    /** Sets how the flecks of a soaking matter egg are shown. */
    public static void onFleck(Fleck shown) {
        fleck = shown;
    }

    /** The stage for {@code paid} of {@code cost}: a free egg is at its last stage at once. */
    static int stage(long paid, long cost) {
        return cost <= 0 ? LAST_STAGE : (int) Math.min(LAST_STAGE, Math.max(0, paid) * LAST_STAGE / cost);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(EGG, STAGE);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only a matter egg's flecks go through the hook, which tints them amber.
        if (state.getValue(EGG) == EggKind.MATTER && random.nextInt(LAST_STAGE + 1) <= state.getValue(STAGE)) {
            fleck.show(level, ParticleTypes.REVERSE_PORTAL, pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble(),
                    pos.getZ() + random.nextDouble(), 0.0, 0.05, 0.0);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoakingEggBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check is what makes the cast hold; clients get no ticker.
        return level instanceof ServerLevel && type == VoidworksBlocks.SOAKING_EGG_ENTITY.get()
                ? (world, pos, blockState, entity) -> ((SoakingEggBlockEntity) entity).serverTick((ServerLevel) world)
                : null;
    }
}
