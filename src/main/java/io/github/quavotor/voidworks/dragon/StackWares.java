package io.github.quavotor.voidworks.dragon;

import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * Conversions between {@link Ware} and NeoForge items: building one from an {@link ItemStack} or {@link ItemResource}, and
 * turning one back into an {@link ItemResource} or {@link ItemStack}.
 */
public final class StackWares {
    private StackWares() {
    }

    /**
     * The whole {@code stack} as a {@link Ware}.
     */
    public static Ware of(ItemStack stack, HolderLookup.Provider registries) {
        return of(ItemResource.of(stack), stack.getCount(), registries);
    }

    /**
     * {@code count} of {@code resource} as a {@link Ware}: the item, its components, its stack size, and what it holds.
     */
    public static Ware of(ItemResource resource, long count, HolderLookup.Provider registries) {
        DataComponentPatch patch = resource.getComponentsPatch();
        Optional<CompoundTag> components = patch.isEmpty()
            ? Optional.empty()
            : DataComponentPatch.CODEC
                .encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), patch)
                .result().filter(CompoundTag.class::isInstance).map(CompoundTag.class::cast);
        return new Ware(
            BuiltInRegistries.ITEM.getKey(resource.getItem()),
            components,
            resource.getMaxStackSize(),
            count,
            held(resource.toStack(1))
        );
    }

    /**
     * The items held inside {@code stack}'s container and bundle contents, counted recursively and keyed by their max stack
     * size.
     */
    static SortedMap<Integer, Long> held(ItemStack stack) {
        TreeMap<Integer, Long> held = new TreeMap<>();
        Stream.concat(
            stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).nonEmptyItemCopyStream(),
            stack.getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY).itemCopyStream()
        ).forEach(inside -> {
            // Each inner item counts at its own stack size, and what it holds counts once per
            // copy; e.g. a box of 2 bundles each holding 10 of a 16-stacking item gives {1: 2, 16:
            // 20}.
            held.merge(inside.getMaxStackSize(), (long)inside.getCount(), Long::sum);
            held(inside).forEach((stackSize, count) -> held.merge(stackSize, count * inside.getCount(), Long::sum));
        });
        return held;
    }

    /**
     * The {@link ItemResource} a {@link Ware} stands for; components that fail to parse are dropped.
     */
    public static ItemResource resource(Ware ware, HolderLookup.Provider registries) {
        DataComponentPatch patch = ware.components()
            .flatMap(components -> DataComponentPatch.CODEC
                .parse(registries.createSerializationContext(NbtOps.INSTANCE), components)
                .result())
            .orElse(DataComponentPatch.EMPTY);
        // An unknown item id falls back to the item registry's default.
        return ItemResource.of(BuiltInRegistries.ITEM.getValue(ware.item()), patch);
    }

    /**
     * A stack of as much of {@code ware} as fits in one stack.
     */
    public static ItemStack stack(Ware ware, HolderLookup.Provider registries) {
        // Capped at one stack; e.g. 100 of a 64-stacking ware gives 64. The min with the int stack
        // size keeps the cast within int range.
        return resource(ware, registries).toStack((int)Math.min(ware.count(), ware.stackSize()));
    }
}
