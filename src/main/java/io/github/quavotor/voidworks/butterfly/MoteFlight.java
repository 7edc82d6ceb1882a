package io.github.quavotor.voidworks.butterfly;

import io.github.quavotor.voidworks.energy.VoidEnergy;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Motes of one grade flying from a point to a block or an entity, shown to the players near where
 * they start. The motes have already moved; this only shows it.
 */
public record MoteFlight(Vec3 source, Vec3 target, int grade, int count) implements CustomPacketPayload {
    public static final Type<MoteFlight> TYPE = new Type<>(Identifier.fromNamespaceAndPath("voidworks", "mote_flight"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoteFlight> STREAM_CODEC = StreamCodec.composite(
            Vec3.STREAM_CODEC, MoteFlight::source,
            Vec3.STREAM_CODEC, MoteFlight::target,
            ByteBufCodecs.VAR_INT, MoteFlight::grade,
            ByteBufCodecs.VAR_INT, MoteFlight::count,
            MoteFlight::new);

    /** Motes flying from {@code from} into the block at {@code to}. */
    public static void toBlock(ServerLevel level, Vec3 from, BlockPos to, int grade, int count) {
        send(level, new MoteFlight(from, to.getCenter(), VoidEnergy.requireGrade(grade), count));
    }

    /** Motes flying from {@code from} to an entity: to a player's hand, or into a creature. */
    public static void toEntity(ServerLevel level, Vec3 from, Entity to, int grade, int count) {
        Vec3 target = to instanceof Player player ? aimAt(player) : to.getBoundingBox().getCenter();
        send(level, new MoteFlight(from, target, VoidEnergy.requireGrade(grade), count));
    }

    /** The point just ahead of the player, a little below the eyes, where a held Siphon is. */
    public static Vec3 aimAt(Player player) {
        return player.getEyePosition().add(player.getLookAngle().scale(0.5)).add(0, -0.3, 0);
    }

    // A count that shows no butterflies sends nothing.
    private static void send(ServerLevel level, MoteFlight flight) {
        if (!Butterflies.sizes(flight.count()).isEmpty()) {
            PacketDistributor.sendToPlayersNear(level, null, flight.source().x, flight.source().y, flight.source().z,
                    MoteCrawl.VIEW_DISTANCE, flight);
        }
    }

    @Override
    public Type<MoteFlight> type() {
        return TYPE;
    }
}
