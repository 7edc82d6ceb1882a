// Stand-in for NeoForge's net.neoforged.neoforge.registries.DataPackRegistryEvent: where mods ask for registries filled from data packs.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import org.jspecify.annotations.Nullable;

public abstract class DataPackRegistryEvent extends Event implements IModBusEvent {
    private DataPackRegistryEvent() {}

    /** Fired once on the mod bus; each call asks for one new data-pack registry. */
    public static final class NewRegistry extends DataPackRegistryEvent {
        private final List<RegistryHost.DataPackRegistry<?>> asked;

        NewRegistry(List<RegistryHost.DataPackRegistry<?>> asked) {
            this.asked = asked;
        }

        /**
         * @param codec        reads the registry's entries from data packs
         * @param networkCodec sends them to clients, or null to keep them on the server
         */
        public <T> void dataPackRegistry(ResourceKey<Registry<T>> registryKey, Codec<T> codec, @Nullable Codec<T> networkCodec) {
            if (asked.stream().anyMatch(data -> data.key().equals(registryKey))) {
                throw new IllegalArgumentException("Registry " + registryKey + " already added");
            }
            asked.add(new RegistryHost.DataPackRegistry<>(registryKey, codec));
        }
    }
}
