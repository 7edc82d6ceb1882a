// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: a server player's game mode, and the server's handling of its clicks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Each click first posts NeoForge's event for it; a cancelled event ends the click with the event's default result. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Switches to {@code gameModeForPlayer} and gives the player its abilities; false when already in it. */
    public boolean changeGameModeForPlayer(GameType gameModeForPlayer) {
        if (gameModeForPlayer == this.gameModeForPlayer) return false;
        this.gameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /**
     * The player starts breaking the block at {@code pos} (the only action the stand-in takes): in creative it is
     * gone at once, else it breaks at once if one hit is enough; the stand-in breaks no block over several ticks.
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight,
            int sequence) {
        var start = new PlayerInteractEvent.LeftClickBlock(player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START);
        if (NeoForge.EVENT_BUS.post(start).isCanceled()) return;
        ServerLevel level = player.level();
        if (!level.mayInteract(player, pos)) return;
        BlockState state = level.getBlockState(pos);
        if (gameModeForPlayer == GameType.CREATIVE) {
            level.destroyBlock(pos, false, player);
        } else if (!state.isAir() && state.getDestroyProgress(player, level, pos) >= 1.0F) {
            level.destroyBlock(pos, true, player);
        }
    }

    /** The player uses {@code stack} in {@code hand} at the air: the item's own use, and what the hand holds after. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) return InteractionResult.PASS;
        InteractionResult result = stack.use(level, player, hand);
        ItemStack after = result instanceof InteractionResult.Success success && success.heldItemTransformedTo() != null
                ? success.heldItemTransformedTo()
                : player.getItemInHand(hand);
        if (after != stack) player.setItemInHand(hand, after);
        if (after.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return result;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        return useItemOnAs(player, level, stack, hand, hitResult);
    }

    /**
     * Stand-in only: {@link #useItemOn} for any player, so a game test's mock player (a plain {@link Player}) clicks
     * through the same path. Unless sneaking with something in hand, the held item is used on the block, then, if
     * the block asks for it, the main hand empty; if neither took the click, the item on the block (never used up
     * in creative).
     */
    public static InteractionResult useItemOnAs(Player player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitResult)).isCanceled()) {
            return InteractionResult.FAIL;
        }
        if (player.isSpectator()) return InteractionResult.PASS;
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            InteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
            if (result.consumesAction()) return result;
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hitResult);
                if (empty.consumesAction()) return empty;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hitResult));
        if (player.isCreative()) stack.setCount(count);
        return result;
    }
}
