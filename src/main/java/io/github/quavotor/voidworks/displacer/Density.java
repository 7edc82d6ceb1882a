package io.github.quavotor.voidworks.displacer;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** An item's density from 1 to 4, read from the item tags {@code voidworks:density/1}…{@code density/4}. */
public final class Density {
    /**
     * Index 0 holds density/1, up to index 3 for density/4, so density n is TAGS.get(n - 1).
     */
    public static final List<TagKey<Item>> TAGS = IntStream.rangeClosed(1, 4)
            .mapToObj(
                    density -> TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("voidworks", "density/" + density)))
            .toList();

    private Density() {
    }

    /** The highest density tag the item carries, or 0 for an empty item or one with none. */
    public static int of(ItemResource item) {
        if (item.isEmpty()) {
            return 0;
        }
        // The search runs from 4 down, so an item tagged both density/2 and density/4 reads as 4.
        for (int density = TAGS.size(); density >= 1; density--) {
            if (item.typeHolder().is(TAGS.get(density - 1))) {
                return density;
            }
        }
        return 0;
    }
}
