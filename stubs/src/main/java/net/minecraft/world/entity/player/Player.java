// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a player, with a profile, an inventory and a game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.jspecify.annotations.Nullable;

/** Each tick fires NeoForge's player tick events around the living entity's tick. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        setUUID(gameProfile.id());
        this.gameProfile = gameProfile;
        this.inventory = new Inventory(this, this.equipment);
    }

    @Override
    protected EntityEquipment createEquipment() {
        return new PlayerEquipment(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_DAMAGE, 1.0);
    }

    @Override
    public void tick() {
        EventHooks.firePlayerTickPre(this);
        noPhysics = isSpectator();
        super.tick();
        EventHooks.firePlayerTickPost(this);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Sneaking, a use does the item's or block's other thing. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** Whether it may use {@code stack} on the {@code direction} face of {@code pos}: when it may build. */
    public boolean mayUseItemAt(BlockPos pos, Direction direction, ItemStack stack) {
        return abilities.mayBuild;
    }

    /** Shown over the hotbar on its client; a plain player has no client. */
    public void sendOverlayMessage(Component message) {}

    /** How far the player reaches blocks: the survival reach. */
    public double blockInteractionRange() {
        return isCreative() ? 5.0 : 4.5;
    }

    public abstract @Nullable GameType gameMode();

    @Override
    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    /**
     * Uses {@code entity} with {@code hand}, touched at {@code location}, unless NeoForge's interact events are
     * cancelled; in creative a use that took items from the hand gives them back.
     */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) {
        if (isSpectator()) return InteractionResult.PASS;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(this, hand, entity, location)).isCanceled()
                || NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity)).isCanceled()) {
            return InteractionResult.PASS;
        }
        ItemStack held = getItemInHand(hand);
        int count = held.getCount();
        InteractionResult result = entity.interact(this, hand, location);
        if (!result.consumesAction()) return InteractionResult.PASS;
        if (hasInfiniteMaterials() && held == getItemInHand(hand) && held.getCount() < count) held.setCount(count);
        return result;
    }

    /** Hits {@code target} as hard as its attack damage, unless NeoForge's attack event is cancelled. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (level() instanceof ServerLevel level) {
            target.hurtServer(level, damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    /** Throws {@code stack} out from its eyes; the item cannot be picked up for a moment. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean thrownFromHand) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDefaultPickUpDelay();
        return level().addFreshEntity(item) ? item : null;
    }
}
