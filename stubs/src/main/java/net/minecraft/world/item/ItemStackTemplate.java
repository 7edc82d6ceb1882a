// Stand-in for Minecraft's net.minecraft.world.item.ItemStackTemplate: a fixed item, count and component patch, as data files write a result.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;

/** Written as {@code {"id": ..., "count": 1..99, "components": {...}}}, or as the bare item id. */
public record ItemStackTemplate(Holder<Item> item, int count, DataComponentPatch components) {
    static final Codec<Holder<Item>> ITEM_CODEC = BuiltInRegistries.ITEM.byNameCodec().comapFlatMap(
            item -> item == Items.AIR ? DataResult.error(() -> "Item must not be minecraft:air")
                    : DataResult.success(item.builtInRegistryHolder()),
            Holder::value);
    private static final Codec<Integer> COUNT_CODEC = Codec.INT.validate(count -> count >= 1 && count <= Item.ABSOLUTE_MAX_STACK_SIZE
            ? DataResult.success(count) : DataResult.error(() -> "Count must be between 1 and 99: " + count));
    private static final Codec<ItemStackTemplate> FULL_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStackTemplate::item),
            COUNT_CODEC.optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStackTemplate::components)
    ).apply(instance, ItemStackTemplate::new));

    public static final Codec<ItemStackTemplate> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemStackTemplate input, DynamicOps<T> ops, T prefix) {
            return FULL_CODEC.encode(input, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<ItemStackTemplate, T>> decode(DynamicOps<T> ops, T input) {
            if (ops.getStringValue(input).result().isPresent()) {
                return ITEM_CODEC.decode(ops, input).map(read -> Pair.of(
                        new ItemStackTemplate(read.getFirst(), 1, DataComponentPatch.EMPTY), read.getSecond()));
            }
            return FULL_CODEC.decode(ops, input);
        }
    };

    public ItemStackTemplate(Item item) {
        this(item.builtInRegistryHolder(), 1, DataComponentPatch.EMPTY);
    }

    /** A new stack of the template, made on every call. */
    public ItemStack create() {
        return new ItemStack(item, count, components);
    }
}
