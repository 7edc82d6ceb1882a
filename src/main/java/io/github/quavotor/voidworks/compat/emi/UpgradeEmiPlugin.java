/*
 * Registers two EMI categories, one for the mutation chamber and one for the void crucible, each
 * using its block item as icon and workstation. It then reads the upgrade ladders from the current
 * client connection's registry access. Every rung is added twice, once for each machine. When
 * there is no connection, the categories are still registered but get no recipes.
 */
package io.github.quavotor.voidworks.compat.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.mutation.Families;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.Identifier;

/**
 * The upgrade ladders, shown for both the mutation chamber and the void crucible.
 *
 * <p>The ladders are read from the registries of the current connection.
 */
@EmiEntrypoint
public final class UpgradeEmiPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        EmiRecipeCategory chamber = category("mutation_chamber",
                EmiStack.of(VoidworksBlocks.MUTATION_CHAMBER_ITEM.get()));
        EmiRecipeCategory crucible = category("void_crucible",
                EmiStack.of(VoidworksBlocks.VOID_CRUCIBLE_ITEM.get()));

        registry.addCategory(chamber);
        registry.addWorkstation(chamber, EmiStack.of(VoidworksBlocks.MUTATION_CHAMBER_ITEM.get()));
        registry.addCategory(crucible);
        registry.addWorkstation(crucible, EmiStack.of(VoidworksBlocks.VOID_CRUCIBLE_ITEM.get()));

        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) return; // not connected: no registries to read the ladders from

        // Each step maps an Upgrade to the set of base items it accepts. Both recipes receive the
        // same Upgrade and item set and differ only in category and Machine; the machine name in
        // UpgradeEmiRecipe's id keeps the two ids apart.
        Families.ladders(connection.registryAccess()).steps().forEach((upgrade, items) -> {
            registry.addRecipe(new UpgradeEmiRecipe(chamber, UpgradeEmiRecipe.Machine.MUTATION_CHAMBER, upgrade, items));
            registry.addRecipe(new UpgradeEmiRecipe(crucible, UpgradeEmiRecipe.Machine.VOID_CRUCIBLE, upgrade, items));
        });
    }

    /**
     * The name becomes the path under the voidworks namespace, giving for example
     * voidworks:mutation_chamber.
     */
    private static EmiRecipeCategory category(String name, EmiStack icon) {
        return new EmiRecipeCategory(Identifier.fromNamespaceAndPath("voidworks", name), icon);
    }
}
