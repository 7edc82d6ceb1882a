package io.github.quavotor.voidworks.mutation;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.NormalCraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * The chamber's breakdowns, item-keyed: read off the server's crafting recipes, alongside a
 * data map of explicit entries; see {@link Breakdowns} for how the two are combined.
 */
public final class UnmakingRecipes {
    /** The id of the data map of explicit breakdowns. */
    public static final Identifier DATA_MAP_ID = Identifier.fromNamespaceAndPath("voidworks", "breakdown");

    /** A breakdown's return in the data map: an item and how many, one by default. */
    private record Stack(Item item, int count) {
        /**
         * The count is optional, defaults to 1 and must be positive.
         */
        static final Codec<Stack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(Stack::item),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(Stack::count)
        ).apply(instance, Stack::new));
    }

    /** {@code count} is how many of the input one breakdown takes; {@code ingredients} are what comes out. */
    public static final Codec<Breakdown<Item>> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(Breakdown::count),
            Stack.CODEC.listOf().fieldOf("ingredients").forGetter(UnmakingRecipes::stacks)
    ).apply(instance, UnmakingRecipes::entry));

    /**
     * Keyed by the item registry. It only exists once registerDataMap has run on the mod bus.
     */
    public static final DataMapType<Item, Breakdown<Item>> DATA_MAP =
            DataMapType.builder(DATA_MAP_ID, Registries.ITEM, ENTRY_CODEC).build();

    /** The recipe manager the cache was read from; null until the first read. */
    private static @Nullable RecipeManager readFrom;
    /**
     * Always paired with readFrom; both change together under the lock in recipes().
     */
    private static Breakdowns<Item> recipes = Breakdowns.empty();

    private UnmakingRecipes() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(UnmakingRecipes::registerDataMap);
        BreakdownsSync.register(modBus);
    }

    private static void registerDataMap(RegisterDataMapTypesEvent event) {
        event.register(DATA_MAP);
    }

    /** The breakdown for a stack, if it has one. */
    public static Optional<Breakdown<Item>> of(ItemStack stack) {
        // An empty stack never reaches the lookup.
        return stack.isEmpty() ? Optional.empty() : of(stack.typeHolder());
    }

    /** The breakdown for a resource, if it has one. */
    static Optional<Breakdown<Item>> of(ItemResource resource) {
        // The built-in holder is needed so the data map can be read off it.
        return resource.isEmpty() ? Optional.empty() : of(resource.getItem().builtInRegistryHolder());
    }

    /** Whether a resource has a breakdown at all; the input slot's filter. */
    static boolean hasBreakdown(ItemResource resource) {
        return of(resource).isPresent();
    }

    /** Every breakdown, the data map's entries combined with the recipes' by {@link Breakdowns#all}. */
    public static Map<Item, Breakdown<Item>> all() {
        LinkedHashMap<Item, Breakdown<Item>> entries = new LinkedHashMap<>();
        // The data map is keyed by registry key. A LinkedHashMap keeps the map's own order for
        // Breakdowns#all.
        BuiltInRegistries.ITEM.getDataMap(DATA_MAP)
                .forEach((key, entry) -> entries.put(BuiltInRegistries.ITEM.getValueOrThrow(key), entry));
        return recipes().all(entries);
    }

    private static Optional<Breakdown<Item>> of(Holder<Item> item) {
        // getData gives null for items outside the data map.
        return recipes().of(item.value(), Optional.ofNullable(item.getData(DATA_MAP)));
    }

    /**
     * The breakdowns read from recipes, reread whenever the server's recipe manager changes,
     * as it does on a reload; empty without a running server.
     */
    private static synchronized Breakdowns<Item> recipes() {
        // Synchronized so that a check of readFrom and a reread cannot interleave between threads.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        // A null server leaves the cache untouched. The next server's manager differs by identity,
        // so it is reread then.
        if (server == null) {
            return Breakdowns.empty();
        }

        RecipeManager manager = server.getRecipeManager();
        // Compared by identity, not by content.
        if (manager != readFrom) {
            recipes = read(manager, server.registryAccess());
            readFrom = manager;
        }

        return recipes;
    }

    /**
     * Reads every crafting recipe: shaped and shapeless ones with their ingredients, any other
     * kind by its encoded result alone.
     */
    private static Breakdowns<Item> read(RecipeManager manager, HolderLookup.Provider registries) {
        // Registry-aware ops, so recipe and item codecs can write and read registry references.
        RegistryOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
        ArrayList<Breakdowns.Recipe<Item>> read = new ArrayList<>();

        for (RecipeHolder<CraftingRecipe> holder : manager.recipeMap().byType(RecipeType.CRAFTING)) {
            switch (holder.value()) {
                // Shaped grids hold an empty Optional for each blank cell; those are dropped. A
                // 3x3 grid with seven filled cells gives seven ingredients.
                case ShapedRecipe shaped -> read.add(recipe(shaped, shaped.getIngredients().stream()
                        .<Ingredient>flatMap(Optional::stream)
                        .toList()));
                case ShapelessRecipe shapeless -> read.add(recipe(shapeless, shapeless.placementInfo().ingredients()));
                // Other kinds whose encoding fails, or has no parseable result, are left out.
                default -> unfixed(holder.value(), ops).ifPresent(read::add);
            }
        }

        return Breakdowns.of(read);
    }

    /** A recipe of another kind, known only by the result it encodes; its ingredients are not read. */
    private static Optional<Breakdowns.Recipe<Item>> unfixed(CraftingRecipe value, DynamicOps<JsonElement> ops) {
        // Any step that fails gives an empty result, and the recipe is skipped.
        return Recipe.CODEC.encodeStart(ops, value).result()
                .filter(JsonElement::isJsonObject)
                .map(json -> json.getAsJsonObject().get("result"))
                .flatMap(result -> ItemStackTemplate.CODEC.parse(ops, result).result())
                .map(result -> new Breakdowns.Recipe<>(result.item().value(), result.count(), Optional.empty()));
    }

    /**
     * A recipe by its result and each ingredient's first choice. A result with components, or
     * an ingredient with no choice at all, gives the recipe without ingredients.
     */
    private static Breakdowns.Recipe<Item> recipe(NormalCraftingRecipe recipe, List<Ingredient> ingredients) {
        // Shaped and shapeless recipes are assembled from an empty grid only to read their result.
        ItemStack result = recipe.assemble(CraftingInput.EMPTY);

        if (!result.isComponentsPatchEmpty()) {
            return new Breakdowns.Recipe<>(result.getItem(), result.getCount(), Optional.empty());
        }

        ArrayList<Breakdowns.Ingredient<Item>> read = new ArrayList<>();

        for (Ingredient ingredient : ingredients) {
            // Only the first choice is kept, so an ingredient with several choices always returns
            // that one item.
            Optional<Holder<Item>> first = ingredient.items().findFirst();

            if (first.isEmpty()) {
                return new Breakdowns.Recipe<>(result.getItem(), result.getCount(), Optional.empty());
            }

            Item item = first.get().value();
            // The flag is true when the item leaves a crafting remainder.
            read.add(new Breakdowns.Ingredient<>(item, item.getCraftingRemainder(new ItemStack(first.get())) != null));
        }

        return new Breakdowns.Recipe<>(result.getItem(), result.getCount(), Optional.of(read));
    }

    private static Breakdown<Item> entry(int count, List<Stack> ingredients) {
        LinkedHashMap<Item, Integer> returns = new LinkedHashMap<>();
        // Repeated items merge: a list of two A and then one A becomes A=3.
        ingredients.forEach(stack -> returns.merge(stack.item(), stack.count(), Integer::sum));
        return new Breakdown<>(count, returns);
    }

    /**
     * Gives one stack per merged item, so encoding a decoded entry may not reproduce its original
     * list.
     */
    private static List<Stack> stacks(Breakdown<Item> breakdown) {
        return breakdown.returns().entrySet().stream()
                .map(entry -> new Stack(entry.getKey(), entry.getValue()))
                .toList();
    }
}
