package io.github.quavotor.voidworks.butterfly;

import io.github.quavotor.voidworks.energy.VoidEnergy;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Motes of one grade crawling from one block to another, shown to the players near where they start.
 */
public record MoteCrawl(Vec3 source, Vec3 target, int grade, int count) implements CustomPacketPayload {

    /**
     * How far from the source, in blocks, players are sent the crawl.
     */
    public static final double VIEW_DISTANCE = 32.0;

    /**
     * The id the payload is registered under, which client and server must share.
     */
    public static final Type<MoteCrawl> TYPE = new Type<>(Identifier.fromNamespaceAndPath("voidworks", "mote_crawl"));

    /**
     * Encoding and decoding both follow this order, so reordering the fields changes what is
     * written and read on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoteCrawl> STREAM_CODEC = StreamCodec.composite(
            Vec3.STREAM_CODEC, MoteCrawl::source,
            Vec3.STREAM_CODEC, MoteCrawl::target,
            ByteBufCodecs.VAR_INT, MoteCrawl::grade,
            ByteBufCodecs.VAR_INT, MoteCrawl::count,
            MoteCrawl::new);

    /**
     * Sends one crawl to the players near its source, unless the count makes no butterflies to show.
     */
    public static void between(ServerLevel level, BlockPos from, BlockPos to, int grade, int count) {
        // Each end is placed with the other block in mind, and the grade goes through requireGrade
        // before anything is sent.
        MoteCrawl carry = new MoteCrawl(endpoint(from, to), endpoint(to, from), VoidEnergy.requireGrade(grade), count);

        // A count that Butterflies.sizes turns into no butterflies sends nothing.
        if (!Butterflies.sizes(count).isEmpty()) {
            // No player is excluded; everyone within VIEW_DISTANCE of the source gets it.
            PacketDistributor.sendToPlayersNear(level, null, carry.source().x, carry.source().y, carry.source().z,
                    VIEW_DISTANCE, carry);
        }
    }

    /**
     * The point just outside the block's face that the motes leave from or arrive at: above it when the other block is
     * on the same level, in front of it otherwise.
     */
    private static Vec3 endpoint(BlockPos block, BlockPos meet) {
        // For a block at y 64 and another also at y 64, the centre's y is 64.5 and the point is at
        // 65.02, just above the top face; otherwise z moves 0.52 toward negative z, just past that
        // face.
        Vec3 centre = block.getCenter();

        return block.getY() == meet.getY()
                ? centre.add(0, 0.52, 0)
                : centre.add(0, 0, -0.52);
    }

    @Override
    public Type<MoteCrawl> type() {
        return TYPE;
    }
}
