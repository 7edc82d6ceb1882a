/*
 * Defines a test-only block and its block entity that carry the production Dormancy, both
 * registered through deferred registers under the same id. A new block starts in the dormant
 * state, and right-clicking it with an empty hand shows the dormancy status to the player. On the
 * server each tick calls serverTick, which asks the dormancy to soak and counts a unit of work
 * whenever soak returns true. Saving and loading pass the dormancy's data through, but the work
 * counter is never written, so a reloaded entity counts from zero again.
 */
package io.github.quavotor.voidworks.gametest;

import com.mojang.serialization.MapCodec;

import io.github.quavotor.voidworks.dormant.Dormancy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jspecify.annotations.Nullable;

/// A test machine carrying the production [Dormancy]: the dormant block
/// state, a status line when a player uses it with an empty hand, and a
/// counter that only advances while the machine is awake.
final class DormantTestMachine extends BaseEntityBlock {
    /**
     * Built from the single-properties constructor and handed out by codec().
     */
    private static final MapCodec<DormantTestMachine> CODEC = simpleCodec(DormantTestMachine::new);

    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("voidworks");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "voidworks");

    static final DeferredBlock<DormantTestMachine> BLOCK =
            BLOCKS.registerBlock("dormant_test_machine", DormantTestMachine::new);

    /**
     * The type's factory is Entity::new and its only valid block is BLOCK, so this type and
     * newBlockEntity create the same class. The supplier reads BLOCK.get() when it runs, so it
     * needs the block to be registered already.
     */
    static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Entity>> ENTITY =
            BLOCK_ENTITIES.register(
                    "dormant_test_machine",
                    () -> new BlockEntityType<>(Entity::new, BLOCK.get()));

    /**
     * Attaches both deferred registers to the mod event bus, which is what fills in BLOCK and
     * ENTITY.
     */
    static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }

    DormantTestMachine(BlockBehaviour.Properties properties) {
        super(properties);
        // createBlockStateDefinition has already added DORMANT by this point, so setValue can use
        // it. Defaulting it to true makes a newly placed machine look dormant.
        registerDefaultState(stateDefinition.any().setValue(Dormancy.DORMANT, true));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(Dormancy.DORMANT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // With no matching block entity the method returns PASS, so the interaction is not
        // consumed.
        if (level.getBlockEntity(pos) instanceof Entity machine) {
            // The message goes out only on the server, but SUCCESS is returned on both sides so
            // the client also treats the use as handled.
            if (!level.isClientSide()) {
                player.sendOverlayMessage(machine.dormancy().status());
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Only server levels get a ticker, and only for this type, so the client never ticks the
        // entity. The type check is what lets the lambda cast the entity to Entity.
        if (level instanceof ServerLevel && type == ENTITY.get()) {
            return (world, pos, blockState, entity) -> ((Entity) entity).serverTick((ServerLevel) world);
        }
        return null;
    }

    /// A [Dormancy.Holder]: it carries the dormancy state and counts one unit
    /// of work for every server tick on which the soak reports it awake.
    static final class Entity extends BlockEntity implements Dormancy.Holder {
        /**
         * The Dormancy is given this holder at construction. worked lives only in memory, because
         * saveAdditional and loadAdditional touch nothing but the dormancy.
         */
        private final Dormancy dormancy = new Dormancy(this);
        private int worked;

        Entity(BlockPos pos, BlockState state) {
            super(ENTITY.get(), pos, state);
        }

        @Override
        public Dormancy dormancy() {
            return dormancy;
        }

        int worked() {
            return worked;
        }

        void serverTick(ServerLevel level) {
            // The boolean from soak decides whether this tick counts as work.
            if (dormancy.soak(level)) {
                worked++;
            }
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            // The base data is written first, and then the dormancy adds its own fields to the
            // same output.
            super.saveAdditional(output);
            dormancy.save(output);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            dormancy.load(input);
        }
    }
}
