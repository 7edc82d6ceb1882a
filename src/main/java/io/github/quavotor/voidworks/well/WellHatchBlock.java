package io.github.quavotor.voidworks.well;

import com.mojang.serialization.MapCodec;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.dragon.Place;
import io.github.quavotor.voidworks.inventory.ItemFace;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * A hatch set on a void well's casing. It is a provider or a requester, taken
 * from the item it was placed with, and switched by sneak-using it with an
 * empty hand. Only the well's owner may place or use one.
 */
public final class WellHatchBlock extends BaseEntityBlock {
  public static final MapCodec<WellHatchBlock> CODEC = simpleCodec(WellHatchBlock::new);
  public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
  public static final EnumProperty<WellHatches.Mode> MODE =
      EnumProperty.create("mode", WellHatches.Mode.class);

  /** How far, horizontally, from the casing the well core is searched for. */
  private static final int REACH = 4;

  public WellHatchBlock(BlockBehaviour.Properties properties) {
    super(properties);
    registerDefaultState(
        stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(MODE, WellHatches.Mode.PROVIDER));
  }

  @Override
  protected MapCodec<? extends BaseEntityBlock> codec() {
    return CODEC;
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    builder.add(FACING, MODE);
  }

  @Override
  public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
    Direction face = context.getClickedFace();
    Level level = context.getLevel();
    Player player = context.getPlayer();
    // A hatch goes only on a well's casing wall, and only by the well's owner
    // (an unowned well lets anyone place).
    Optional<VoidWellBlockEntity> well = context.replacingClickedOnBlock()
        ? Optional.empty()
        : wellAgainst(level, context.getClickedPos().relative(face.getOpposite()), face);
    if (well.isEmpty()) {
      tell(level, player, Component.translatable("voidworks.hatch.not_on_wall"));
      return null;
    }
    // Ownership is checked only on the server; the client's copy of the well holds only the shaft
    // fill, never an owner. With no player on the server, placing is refused.
    if (!level.isClientSide()
        && !(player != null
            && well.get().owner().map(o -> o.id().equals(player.getUUID())).orElse(true))) {
      tell(level, player, well.get().ownedBy());
      return null;
    }
    // Items other than a hatch item place a provider.
    WellHatches.Mode mode = context.getItemInHand().getItem() instanceof WellHatchItem h
        ? h.mode()
        : WellHatches.Mode.PROVIDER;
    return defaultBlockState().setValue(FACING, face).setValue(MODE, mode);
  }

  /** Only the server tells the player. */
  private static void tell(Level level, @Nullable Player player, Component message) {
    if (!level.isClientSide() && player != null) player.sendOverlayMessage(message);
  }

  /**
   * The well whose casing this position is, if a hatch may go on the given face of it.
   */
  static Optional<VoidWellBlockEntity> wellAgainst(Level level, BlockPos against, Direction face) {
    if (!level.getBlockState(against).is(VoidworksBlocks.WELL_CASING.get())) return Optional.empty();
    // Search around the casing, one layer above and below, for a well core
    // that has this face as a hatch face.
    for (BlockPos pos : BlockPos.betweenClosed(against.offset(-REACH, -1, -REACH), against.offset(REACH, 1, REACH))) {
      BlockState state = level.getBlockState(pos);
      if (state.is(VoidworksBlocks.VOID_WELL.get())
          && WellStructure.hatchFace(pos, state.getValue(VoidWellBlock.FACING), against, face)
          && level.getBlockEntity(pos) instanceof VoidWellBlockEntity well) {
        return Optional.of(well);
      }
    }
    return Optional.empty();
  }

  @Override
  protected BlockState rotate(BlockState state, Rotation rotation) {
    return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
  }

  @Override
  protected BlockState mirror(BlockState state, Mirror mirror) {
    // Mirroring turns FACING through the rotation the mirror gives for it.
    return state.rotate(mirror.getRotation(state.getValue(FACING)));
  }

  @Override
  protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
    // The mode is part of the block state, so pick-block gives the matching item.
    return new ItemStack(WellHatchItem.of(state.getValue(MODE)));
  }

  @Override
  public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new WellHatchBlockEntity(pos, state);
  }

  @Override
  public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
      Level level, BlockState state, BlockEntityType<T> type) {
    if (level instanceof ServerLevel && type == VoidworksBlocks.WELL_HATCH_ENTITY.get()) {
      // The type check above is what makes this cast hold; clients get no ticker.
      return (serverLevel, pos, st, entity) -> ((WellHatchBlockEntity) entity).serverTick((ServerLevel) serverLevel);
    }
    return null;
  }

  @Override
  public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    super.setPlacedBy(level, pos, state, placer, stack);
    if (level instanceof ServerLevel serverLevel) {
      // the face we were just set on says which well (if any) the hatch belongs to
      Direction facing = state.getValue(FACING);
      Optional<VoidWellBlockEntity> well = wellAgainst(level, pos.relative(facing.getOpposite()), facing);
      // placing a hatch on an unowned well claims the well
      if (placer instanceof Player player) {
        // Claiming runs before the owner is read below, so a well claimed just now records the
        // placer as the hatch's owner.
        well.ifPresent(w -> w.ownsOrClaims(player));
      }
      // a stale entry left at this place drops its contents before the new one goes in
      WellHatches hatches = SavedWellHatches.of(serverLevel.getServer());
      // Removed before the new put, so a leftover entry's contents drop here instead of being
      // overwritten.
      hatches.remove(Place.of(serverLevel, pos))
          .ifPresent(dropped -> ItemFace.drop(serverLevel, pos, dropped.contents()));
      hatches.put(
          Place.of(serverLevel, pos),
          well.map(w -> Place.of(serverLevel, w.getBlockPos())),
          well.flatMap(VoidWellBlockEntity::owner),
          state.getValue(MODE),
          VoidworksConfig.wellHatchSlots());
    }
  }

  @Override
  protected InteractionResult useItemOn(
      ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
    if (!stack.isEmpty() && level.getBlockEntity(pos) instanceof WellHatchBlockEntity hatch) {
      // a requester asks for the held item; a provider only explains itself
      hatch
          .hatch()
          .filter(h -> usableBy(h, player))
          .ifPresent(h -> {
            if (h.mode() == WellHatches.Mode.REQUESTER) {
              WellHatches.Request request = h.ask(stack.getItem());
              player.sendOverlayMessage(Component.translatable(
                  "voidworks.hatch.requesting", request.stacks(), request.itemName()));
            } else {
              player.sendOverlayMessage(Component.translatable("voidworks.hatch.faces_only"));
            }
          });
      // Succeeds even when the hatch is missing or the player is refused, so the held item is not
      // used on the block.
      return InteractionResult.SUCCESS;
    }
    return super.useItemOn(stack, state, level, pos, player, hand, hit);
  }

  @Override
  protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
    // With anything in the main hand the use passes on.
    if (player.getMainHandItem().isEmpty() && level.getBlockEntity(pos) instanceof WellHatchBlockEntity hatch) {
      hatch
          .hatch()
          .filter(h -> usableBy(h, player))
          .ifPresent(h -> {
            if (player.isSecondaryUseActive()) {
              // sneaking switches the mode, in the hatch and in the block state
              WellHatches.Mode mode = h.switchMode();
              // The mode lives in both the hatch and the block state; setting it here keeps
              // pick-block and the hatch agreeing.
              level.setBlock(pos, state.setValue(MODE, mode), Block.UPDATE_ALL);
              level.playSound(null, pos, WellHatches.SWITCH_SOUND, SoundSource.BLOCKS, 0.5f, 1.0f);
              player.sendOverlayMessage(Component.translatable(
                  mode == WellHatches.Mode.REQUESTER ? "voidworks.hatch.now_requester" : "voidworks.hatch.now_provider"));
            } else if (h.mode() == WellHatches.Mode.REQUESTER) {
              h.clearRequest();
              player.sendOverlayMessage(Component.translatable("voidworks.hatch.requesting_nothing"));
            } else {
              giveFirstStack(h, player);
            }
          });
      return InteractionResult.SUCCESS;
    }
    return InteractionResult.PASS;
  }

  /** Hands the player's empty main hand the first non-empty slot of the hatch. */
  private static void giveFirstStack(WellHatches.Hatch hatch, Player player) {
    ItemStacksResourceHandler contents = hatch.contents();
    for (int slot = 0; slot < contents.size(); slot++) {
      ItemResource resource = contents.getResource(slot);
      if (!resource.isEmpty()) {
        // Only the first non-empty slot is taken, up to its whole amount. The player gets what
        // extract reports, which can be less than the slot held.
        try (Transaction transaction = Transaction.openRoot()) {
          int taken = contents.extract(slot, resource, contents.getAmountAsInt(slot), transaction);
          transaction.commit();
          // The main hand is empty here, checked before this was called, so nothing is
          // overwritten.
          player.setItemInHand(InteractionHand.MAIN_HAND, resource.toStack(taken));
        }
        return;
      }
    }
  }

  /** An unowned hatch is anyone's; an owned one only its owner's. */
  private static boolean usableBy(WellHatches.Hatch hatch, Player player) {
    Optional<NameAndId> owner = hatch.owner();
    // The refusal message is sent here, inside the filter, so callers say nothing more when it
    // fails.
    if (!owner.isEmpty() && !owner.get().id().equals(player.getUUID())) {
      player.sendOverlayMessage(Component.translatable("voidworks.hatch.owned_by", owner.get().name()));
      return false;
    }
    return true;
  }
}
