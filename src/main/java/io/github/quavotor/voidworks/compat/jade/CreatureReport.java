package io.github.quavotor.voidworks.compat.jade;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.gui.Gui;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.JadeIds;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.impl.ui.HealthElement;

/**
 * A generic Jade entity report: a uid, the entity class it applies to, a function reading the
 * data from such an entity on the server, and the codec that streams it to the client.
 *
 * <p>Entities that are not instances of the given class produce no data.
 */
final class CreatureReport<E extends Entity, D> implements StreamServerDataProvider<EntityAccessor, D> {

    private final Identifier uid;
    private final Class<E> type;
    /**
     * A null result sends no data for the entity.
     */
    private final Function<E, @Nullable D> read;
    private final StreamCodec<RegistryFriendlyByteBuf, D> codec;

    CreatureReport(
            Identifier uid,
            Class<E> type,
            Function<E, @Nullable D> read,
            StreamCodec<RegistryFriendlyByteBuf, D> codec
    ) {
        this.uid = uid;
        this.type = type;
        this.read = read;
        this.codec = codec;
    }

    @Override
    public @Nullable D streamData(EntityAccessor accessor) {
        // isInstance is false for other classes and for null, so only matching entities reach the
        // cast.
        return type.isInstance(accessor.getEntity()) ? read.apply(type.cast(accessor.getEntity())) : null;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, D> streamCodec() {
        return codec;
    }

    @Override
    public Identifier getUid() {
        return uid;
    }

    /**
     * One report, seen through Jade: tooltip rows built from the data, and optionally a health bar
     * that replaces Jade's own.
     */
    static final class Client<D> implements IEntityComponentProvider {

        /** The server-side report whose data is decoded here. */
        private final CreatureReport<?, D> report;

        /** Adds the rows for the decoded data. */
        private final Shows<D> shows;

        /** The health to show in place of the entity's own bar, or nothing to show no bar. */
        private final Function<D, Optional<Health>> health;

        /** Plain rows and no health bar. */
        Client(CreatureReport<?, D> report, Function<D, List<Component>> lines) {
            // The lines are added in list order, and no health bar is ever shown.
            this(report, (data, tooltip, accessor) -> lines.apply(data).forEach(tooltip::add), data -> Optional.empty());
        }

        Client(CreatureReport<?, D> report, Shows<D> shows, Function<D, Optional<Health>> health) {
            this.report = report;
            this.shows = shows;
            this.health = health;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            // If nothing was decoded, the tooltip is left untouched and Jade's own health bar
            // stays.
            report.decodeFromData(accessor).ifPresent(data -> {
                /* Drop Jade's health bar and, if health display is enabled, add the report's own
                 * under the same tag. */
                tooltip.remove(JadeIds.MC_ENTITY_HEALTH);
                // Jade's health option gates the replacement too, but its own bar is removed
                // whether or not the option is on.
                if (config.get(JadeIds.MC_ENTITY_HEALTH)) {
                    // The bar is tagged with Jade's health id, so anything acting on that tag also
                    // reaches this bar.
                    health.apply(data).ifPresent(shown -> tooltip.add(
                            new HealthElement(Gui.HeartType.NORMAL, shown.max(), shown.current(), 0.0F).tag(
                                    JadeIds.MC_ENTITY_HEALTH)));
                }
                // The report's rows come after the health bar.
                shows.add(data, tooltip, accessor);
            });
        }

        @Override
        public Identifier getUid() {
            // The uid is shared with the server report, which links this client to that report's
            // data.
            return report.getUid();
        }
    }

    /** A bar to draw in place of the entity's own: what it holds, and what it holds up to. */
    record Health(float current, float max) {}

    /** Adds the tooltip rows for a decoded report. */
    interface Shows<D> {

        /**
         * Called only with data that decoded successfully.
         */
        void add(D data, ITooltip tooltip, EntityAccessor accessor);
    }
}
