/*
 * Registers the three tiers of Void Siphon and the two data components that store a siphon's motes
 * and its mode. Each component is saved through its CODEC and sent to clients through its
 * STREAM_CODEC. register attaches both deferred registers to the mod bus and hooks siphon charging
 * to every player tick on the game bus.
 */
package io.github.quavotor.voidworks;

import io.github.quavotor.voidworks.siphon.SiphonCharging;
import io.github.quavotor.voidworks.siphon.SiphonMode;
import io.github.quavotor.voidworks.siphon.SiphonMotes;
import io.github.quavotor.voidworks.siphon.SiphonTier;
import io.github.quavotor.voidworks.siphon.VoidSiphonItem;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's items. */
public final class VoidworksItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("voidworks");
    /**
     * Data component types live in their own registry, apart from items, so they need a separate
     * deferred register.
     */
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "voidworks");

    /** The motes a Void Siphon holds. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SiphonMotes>> SIPHON_MOTES =
            COMPONENTS.registerComponentType("siphon_motes", b -> b
                    .persistent(SiphonMotes.CODEC)
                    .networkSynchronized(SiphonMotes.STREAM_CODEC));

    /** A Void Siphon's mode. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SiphonMode>> SIPHON_MODE =
            COMPONENTS.registerComponentType("siphon_mode", b -> b
                    .persistent(SiphonMode.CODEC)
                    .networkSynchronized(SiphonMode.STREAM_CODEC));

    /** The Void Siphon, the base tier. */
    public static final DeferredItem<VoidSiphonItem> VOID_SIPHON =
            siphon("void_siphon", SiphonTier.BASE);

    /** The Resonant Void Siphon, the middle tier. */
    public static final DeferredItem<VoidSiphonItem> RESONANT_VOID_SIPHON =
            siphon("resonant_void_siphon", SiphonTier.RESONANT);

    /** The Draconic Void Siphon, the top tier. */
    public static final DeferredItem<VoidSiphonItem> DRACONIC_VOID_SIPHON =
            siphon("draconic_void_siphon", SiphonTier.DRACONIC);

    /**
     * Builds one siphon item of the given tier under an id; the tier is fixed into the item when
     * it is constructed.
     */
    private static DeferredItem<VoidSiphonItem> siphon(String id, SiphonTier tier) {
        // Each siphon stacks to one, so every stack is a single siphon carrying its own motes and
        // mode components.
        return ITEMS.registerItem(id, p -> new VoidSiphonItem(tier, p), p -> p.stacksTo(1));
    }

    private VoidworksItems() {}

    /**
     * Takes the mod event bus, on which both deferred registers fire their registration.
     */
    public static void register(IEventBus bus) {
        COMPONENTS.register(bus);
        ITEMS.register(bus);
        // Player ticks fire on the game event bus, NeoForge.EVENT_BUS, not on the mod bus passed
        // in, so the charging listener is added there.
        NeoForge.EVENT_BUS.addListener(SiphonCharging::onPlayerTick);
    }
}
