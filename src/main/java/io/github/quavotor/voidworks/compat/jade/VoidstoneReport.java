/*
 * Carries a voidstone's network report from server to client for Jade. On the server, streamData
 * looks up NetworkReport.at for the targeted block, and the stream codec encodes the result. On
 * the client, the nested Client decodes it and adds each of its lines to the tooltip. Both halves
 * return the same UID, which pairs the client tooltip with the server data.
 */
package io.github.quavotor.voidworks.compat.jade;

import io.github.quavotor.voidworks.network.NetworkReport;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;

/**
 * A voidstone under the crosshair: the server reads the {@link NetworkReport} at its position and
 * the client shows the report's lines.
 */
final class VoidstoneReport implements StreamServerDataProvider<BlockAccessor, NetworkReport> {

    static final VoidstoneReport INSTANCE = new VoidstoneReport();

    private static final Identifier UID = VoidworksJadePlugin.id("voidstone");

    private VoidstoneReport() {}

    @Override
    public @Nullable NetworkReport streamData(BlockAccessor accessor) {
        // Outside a server level there is nothing to read, so null is returned and no data is sent
        // for this block.
        if (!(accessor.getLevel() instanceof ServerLevel level)) return null;
        // A position with no report yields an empty Optional, which is also turned into null.
        return NetworkReport.at(level, accessor.getPosition()).orElse(null);
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, NetworkReport> streamCodec() {
        // cast() adapts the report's codec to the RegistryFriendlyByteBuf type that the provider
        // interface requires.
        return NetworkReport.STREAM_CODEC.cast();
    }

    @Override
    public Identifier getUid() {
        return UID;
    }

    /** Client-side tooltip for the voidstone report. */
    static final class Client implements IBlockComponentProvider {

        static final Client INSTANCE = new Client();

        private Client() {}

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // When the server sent nothing, decodeFromData is empty and the tooltip is left
            // unchanged.
            VoidstoneReport.INSTANCE.decodeFromData(accessor).ifPresent(report -> report.lines().forEach(tooltip::add));
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}
