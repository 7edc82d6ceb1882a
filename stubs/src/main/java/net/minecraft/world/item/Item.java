// Stand-in for Minecraft's net.minecraft.world.item.Item (with NeoForge's item extension): a kind of item and what it does.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * An item type. Its plain settings (stack size, rarity, crafting remainder, the blocks it mines) are kept as
 * fields rather than as default components.
 */
public class Item implements ItemLike {
    /** The item each block places as, filled as block items are registered. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final int ABSOLUTE_MAX_STACK_SIZE = 99;

    private final String descriptionId;
    private final int maxStackSize;
    private final Rarity rarity;
    private final @Nullable Item craftingRemainder;
    private final @Nullable TagKey<Block> mineable;
    private final float miningSpeed;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        this.descriptionId = (properties.blockDescriptionPrefix ? "block." : "item.")
                + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath().replace('/', '.');
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.craftingRemainder = properties.craftingRemainder;
        this.mineable = properties.mineable;
        this.miningSpeed = properties.miningSpeed;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.holder(this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    /** Using the item in the air (or at nothing it acts on). */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Using the item on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
            Consumer<Component> tooltipAdder, TooltipFlag flag) {}

    /** How fast this item breaks the state: its mining speed on the blocks it mines, 1 elsewhere. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return mineable != null && state.is(mineable) ? miningSpeed : 1.0F;
    }

    /** Whether breaking the state with this item gives its drops, for blocks that need the right tool. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return mineable != null && state.is(mineable);
    }

    /** NeoForge: what is left in the crafting grid after this item is used in a recipe, or null for nothing. */
    public @Nullable ItemStackTemplate getCraftingRemainder(ItemStack stack) {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder);
    }

    /** The block the player looks at within reach, or a miss. */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 from = player.getEyePosition();
        Vec3 to = from.add(player.calculateViewVector(player.getXRot(), player.getYRot()).scale(player.blockInteractionRange()));
        return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, fluid, player));
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? descriptionId : id.toString();
    }

    /** The plain settings an item is made with. */
    public static class Properties {
        private @Nullable ResourceKey<Item> id;
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;
        private @Nullable Item craftingRemainder;
        private boolean blockDescriptionPrefix;
        private @Nullable TagKey<Block> mineable;
        private float miningSpeed = 1.0F;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            if (maxStackSize < 1 || maxStackSize > ABSOLUTE_MAX_STACK_SIZE) {
                throw new IllegalArgumentException("Max stack size must be between 1 and " + ABSOLUTE_MAX_STACK_SIZE);
            }
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainder = item;
            return this;
        }

        /** Names the item "item.ns.path", the default, even where a block prefix was asked for. */
        public Properties useItemDescriptionPrefix() {
            this.blockDescriptionPrefix = false;
            return this;
        }

        /** Names the item "block.ns.path", as the item of a block is. */
        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        /** A tool that breaks the blocks of {@code mineable} at {@code speed} and gets their drops. */
        Properties tool(TagKey<Block> mineable, float speed) {
            this.mineable = mineable;
            this.miningSpeed = speed;
            return this.stacksTo(1);
        }
    }

    /** What a tooltip is built with. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }
}
