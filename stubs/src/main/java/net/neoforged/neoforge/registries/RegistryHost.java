// Host side of NeoForge's registry set-up (its GameData and DataPackRegistriesHooks): fires the registration events on a mod bus.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

/** Not NeoForge API: what the stand-in host calls to run the registration the real loader runs. */
public final class RegistryHost {
    private RegistryHost() {}

    /** A data-pack registry a mod asked for in {@link DataPackRegistryEvent.NewRegistry}. */
    public record DataPackRegistry<T>(ResourceKey<Registry<T>> key, Codec<T> codec) {}

    /**
     * Fires one {@link RegisterEvent} per registry on {@code modBus}: blocks first, then items, then the others in
     * the order given. Each registry must be a {@code MappedRegistry}.
     */
    public static void postRegisterEvents(IEventBus modBus, List<? extends Registry<?>> registries) {
        var ordered = new ArrayList<Registry<?>>(registries);
        ordered.sort(Comparator.comparingInt(registry -> registry.key().equals(Registries.BLOCK) ? 0
                : registry.key().equals(Registries.ITEM) ? 1 : 2));
        for (var registry : ordered) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
    }

    /** Fires {@link DataPackRegistryEvent.NewRegistry} on {@code modBus}; gives back the registries asked for, in order. */
    public static List<DataPackRegistry<?>> postNewDataPackRegistries(IEventBus modBus) {
        var asked = new ArrayList<DataPackRegistry<?>>();
        modBus.post(new DataPackRegistryEvent.NewRegistry(asked));
        return List.copyOf(asked);
    }
}
