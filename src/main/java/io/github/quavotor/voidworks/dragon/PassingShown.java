package io.github.quavotor.voidworks.dragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** One ware's passage between a hatch and a dragon, as shown to clients: the hatch, the point it
 * passes over, the dragon, the ware, whether it is being loaded, and the ticks already elapsed. */
public record PassingShown(Vec3 hatch, Vec3 over, int dragon, ItemStack stack, boolean loading, int elapsed)
        implements CustomPacketPayload {

    /**
     * Payloads of this type are identified as "voidworks:passing".
     */
    public static final CustomPacketPayload.Type<PassingShown> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("voidworks", "passing"));

    /**
     * The fields are written and read in this order, so the order here and the order of the
     * constructor's parameters must match.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PassingShown> STREAM_CODEC =
            StreamCodec.composite(
                    Vec3.STREAM_CODEC,
                    PassingShown::hatch,
                    Vec3.STREAM_CODEC,
                    PassingShown::over,
                    ByteBufCodecs.VAR_INT,
                    PassingShown::dragon,
                    ItemStack.STREAM_CODEC,
                    PassingShown::stack,
                    ByteBufCodecs.BOOL,
                    PassingShown::loading,
                    ByteBufCodecs.VAR_INT,
                    PassingShown::elapsed,
                    PassingShown::new);

    /** Height above the dragon's mouth of the point the ware passes over. */
    private static final double OVER_THE_RIM = 1.5D;

    /** Sends the passage of one of {@code passing}'s items to the players tracking the dragon. */
    static void send(VoidDragon dragon, Passing passing, boolean loading, int elapsed) {
        // The ware starts from the bottom centre of the block above the hatch, so from (0, 64, 0)
        // it starts at (0.5, 65, 0.5).
        Vec3 hatch = Vec3.atBottomCenterOf(passing.hatch().pos().above());
        var mouth = dragon.mouth();
        // Horizontally halfway between hatch and mouth, and OVER_THE_RIM above the mouth. A hatch
        // point of (0.5, 65, 0.5) and a mouth at (10.5, 70, 0.5) give (5.5, 71.5, 0.5).
        Vec3 over = new Vec3((hatch.x + mouth.x) / 2.0D, mouth.y + OVER_THE_RIM, (hatch.z + mouth.z) / 2.0D);
        // Only a single item is shown, whatever count the ware has.
        var stack = StackWares.stack(passing.ware().withCount(1L), dragon.registryAccess());
        PacketDistributor.sendToPlayersTrackingEntity(
                dragon, new PassingShown(hatch, over, dragon.getId(), stack, loading, elapsed));
    }

    @Override
    public CustomPacketPayload.Type<PassingShown> type() {
        return TYPE;
    }
}
