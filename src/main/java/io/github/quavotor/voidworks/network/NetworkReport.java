package io.github.quavotor.voidworks.network;

import io.github.quavotor.voidworks.butterfly.GradeColor;
import io.github.quavotor.voidworks.energy.VoidEnergy;
import io.github.quavotor.voidworks.pressure.VoidPressure;
import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;

/**
 * What one store's network holds by grade, its capacity, the store's own share when it is a
 * voidstone, and the worth of the motes at the pressure where the store stands.
 */
public record NetworkReport(Map<Integer, Long> motes, long capacity, Optional<Held> here, long worth) {

    /** The store's own count and capacity. */
    public record Held(long count, long capacity) {
        static final StreamCodec<ByteBuf, Held> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG,
                Held::count,
                ByteBufCodecs.VAR_LONG,
                Held::capacity,
                Held::new);
    }

    public static final StreamCodec<ByteBuf, NetworkReport> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(size -> new TreeMap<Integer, Long>(), ByteBufCodecs.VAR_INT, ByteBufCodecs.VAR_LONG),
                NetworkReport::motes,
                ByteBufCodecs.VAR_LONG,
                NetworkReport::capacity,
                ByteBufCodecs.optional(Held.STREAM_CODEC),
                NetworkReport::here,
                ByteBufCodecs.VAR_LONG,
                NetworkReport::worth,
                NetworkReport::new);

    public NetworkReport {
        // sorted by grade and unmodifiable, whatever map was passed in
        motes = Collections.unmodifiableMap(new TreeMap<>(motes));
    }

    public static NetworkReport of(MoteNetwork network, MoteStore store, int pressure) {
        SortedMap<Integer, Long> motes = network.countByGrade();
        // Only a voidstone reports its own share.
        Optional<Held> here = store.kind() == StoreKind.VOIDSTONE
                ? Optional.of(new Held(store.total(), store.capacity()))
                : Optional.empty();
        return new NetworkReport(motes, network.capacity(), here, VoidEnergy.worth(motes, pressure));
    }

    /**
     * The report for the store at {@code pos}, priced at the pressure there. Empty for anything
     * that is not a store.
     */
    public static Optional<NetworkReport> at(ServerLevel level, BlockPos pos) {
        VoidNetworks networks = VoidstoneNetworks.of(level);
        return networks.store(pos)
                .map(store -> of(networks.at(pos).orElseThrow(), store, VoidPressure.at(level, pos)));
    }

    public long total() {
        return motes.values().stream().mapToLong(Long::longValue).sum();
    }

    /** One line per grade, then the totals and the worth. */
    public List<Component> lines() {
        ArrayList<Component> lines = new ArrayList<>();
        motes.forEach((grade, count) -> lines.add(
            Component.translatable("voidworks.jade.network.grade", grade, count)
                .withColor(GradeColor.of(grade))));
        // The held line is always shown, even for an empty network.
        lines.add(Component.translatable("voidworks.jade.network.held", total(), capacity));
        here.ifPresent(held -> lines.add(
                Component.translatable("voidworks.jade.network.here", held.count(), held.capacity())));
        // The worth line is only shown when the network holds motes.
        if (!motes.isEmpty()) {
            lines.add(Component.translatable("voidworks.jade.network.worth", worth));
        }
        return lines;
    }
}
