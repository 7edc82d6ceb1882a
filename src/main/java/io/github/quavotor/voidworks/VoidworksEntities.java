/*
 * Registers the Void Dragon entity type in the "voidworks" namespace and supplies its attributes.
 * register must get the mod event bus: it attaches the deferred register and listens for attribute
 * creation, so the dragon's attribute set is ready when the game asks for it.
 */
package io.github.quavotor.voidworks;

import io.github.quavotor.voidworks.dragon.VoidDragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's entities. */
public final class VoidworksEntities {
    /**
     * Holds entries until register attaches it to a bus.
     */
    private static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("voidworks");

    /** The Void Dragon, immune to fire. */
    public static final DeferredHolder<EntityType<?>, EntityType<VoidDragon>> VOID_DRAGON =
            ENTITIES.registerEntityType("void_dragon", VoidDragon::new, MobCategory.CREATURE,
                    b -> b.sized(3.2F, 1.6F).fireImmune().clientTrackingRange(10));

    private VoidworksEntities() {}

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        // A living entity type needs its attributes supplied in this event;
        // VoidDragon.createAttributes builds them.
        bus.addListener((EntityAttributeCreationEvent event) ->
                event.put(VOID_DRAGON.get(), VoidDragon.createAttributes().build()));
    }
}
