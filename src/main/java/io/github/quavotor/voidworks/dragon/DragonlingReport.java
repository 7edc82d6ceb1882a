package io.github.quavotor.voidworks.dragon;

import io.github.quavotor.voidworks.VoidworksConfig;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;

/**
 * What is shown of one dragonling: how far it has grown, and whose it is.
 *
 * @param growth the percent of its grow time already gone
 * @param owned whether it has an owner
 * @param owner the owner's name, when it could be found
 */
public record DragonlingReport(int growth, boolean owned, Optional<String> owner) {

    /**
     * The field order must match the record's components, or the client reads them in the wrong
     * slots.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DragonlingReport> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    DragonlingReport::growth,
                    ByteBufCodecs.BOOL,
                    DragonlingReport::owned,
                    ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8),
                    DragonlingReport::owner,
                    DragonlingReport::new);

    /**
     * @param ticksToGrow what is left of its grow time
     * @param growTicks the whole grow time
     * @param owned whether it has an owner
     * @param owner the owner's name
     */
    public static DragonlingReport of(
            long ticksToGrow, int growTicks, boolean owned, Optional<String> owner) {
        // Clamped at 0 when more is left than the whole grow time. With 1200 ticks in all and 300
        // left, 900 are gone.
        long gone = Math.max(0, growTicks - ticksToGrow);
        // Rounded down: 900 of 1200 is 75. growTicks must not be zero, or the division throws.
        return new DragonlingReport((int) (gone * 100 / growTicks), owned, owner);
    }

    /** The report of a dragonling, with its owner's name looked up on the server. */
    public static DragonlingReport of(VoidDragon dragonling, MinecraftServer server) {
        return DragonlingReport.of(
                dragonling.ticksToGrow(),
                VoidworksConfig.dragonlingGrowTicks(),
                dragonling.owner().isPresent(),
                dragonling.owner().flatMap(owner -> DragonReport.nameOf(server, owner)));
    }

    /** The growth line, then the owner line. */
    public List<Component> lines() {
        return List.of(
                Component.translatable("voidworks.jade.dragonling.grown", growth),
                owned
                        ? DragonReport.ownerLine(owner)
                        : Component.translatable("voidworks.jade.dragon.no_owner"));
    }
}
