package io.github.quavotor.voidworks.displacer;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.butterfly.MoteFlight;
import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.energy.VoidEnergy;
import io.github.quavotor.voidworks.inventory.ItemFace;
import io.github.quavotor.voidworks.network.VoidNetworks;
import io.github.quavotor.voidworks.network.VoidstoneBlock;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;
import io.github.quavotor.voidworks.pressure.HarvestKind;
import io.github.quavotor.voidworks.pressure.VoidPressure;
import io.github.quavotor.voidworks.taking.VoidTaking;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.RangedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Everything a displacer is: its inventory and {@link ZoneUpgrades upgrades}, the grown frontier,
 * and the whole {@link #serverTick harvest loop}. Subclasses supply the per-kind halves.
 */
public abstract class DisplacerBlockEntity extends BlockEntity {

    /** The fed slot's index. */
    public static final int INPUT = 0;
    /** How many output slots. */
    public static final int OUTPUT_SLOTS = 9;

    private static final String ITEMS_KEY = "items";
    private static final String ZONE_KEY = "zone";
    private static final String GROWN_KEY = "grown";
    /** How far away players are told about a finished upgrade. */
    private static final double UPGRADE_TOLD_WITHIN = 16;

    /** Ten slots: one fed, nine displaced. */
    private final ItemStacksResourceHandler inventory = new ItemStacksResourceHandler(1 + OUTPUT_SLOTS) {
        @Override
        protected void onContentsChanged(int slot, ItemStack previous) {
            // Marks the block entity dirty so inventory changes are saved.
            setChanged();
        }
    };

    /** Only the output slots, where displaced results are inserted. */
    private final ResourceHandler<ItemResource> output = RangedResourceHandler.of(inventory, INPUT + 1, INPUT + 1 + OUTPUT_SLOTS);
    /** Only the fed slot, and only what has a density. */
    private final ItemFace face = new ItemFace(inventory, INPUT, resource -> Density.of(resource) > 0);

    /** The grown frontier, home excluded, in order of growth. */
    private final Set<BlockPos> grown = new LinkedHashSet<>();
    /** This body's own zone, taken from the config on first tick if unset, then carried. */
    private int zone;
    /** Ticks since the last harvest attempt. */
    private int sinceHarvest;

    private final ZoneUpgrades upgrades = new ZoneUpgrades(this);

    protected DisplacerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ItemStacksResourceHandler inventory() {
        return inventory;
    }

    /** The fed slot's door in. */
    public ResourceHandler<ItemResource> itemFace() {
        return face;
    }

    /** Sets this body's zone, at least one. */
    public void setZone(int zone) {
        this.zone = Math.max(1, zone);
        setChanged();
    }

    /** The zone less what has been grown. */
    public int harvestsLeft() {
        // Clamped at zero: a zone of 5 with 7 grown shows 0, not -2.
        return Math.max(0, zoneOrConfig() - grown.size());
    }

    /** This body's own zone if it has one, else the config's. */
    private int zoneOrConfig() {
        return zone == 0 ? VoidworksConfig.zone() : zone;
    }

    /** The fed slot's contents as a stack. */
    public ItemStack fed() {
        return inventory.getResource(INPUT).toStack(inventory.getAmountAsInt(INPUT));
    }

    public List<BlockPos> grown() {
        return List.copyOf(grown);
    }

    /** The harvest kind this body runs under. */
    protected abstract HarvestKind kind();

    /** Whether {@code state} is this body's material to harvest. */
    protected abstract boolean harvestable(BlockState state);

    /** Whether {@code pos} is within this body's reach; everywhere by default. */
    protected boolean reaches(BlockPos pos) {
        return true;
    }

    /** What a harvest of {@code harvested} puts into the output. */
    protected abstract ItemStack displaced(BlockState harvested, int density);

    /** Whether the harvest's tank share fits; always by default. */
    protected boolean toTank(BlockState harvested, TransactionContext transaction) {
        return true;
    }

    /** Whether this body may harvest this tick. True by default. */
    protected boolean ready(ServerLevel level) {
        return true;
    }

    /** Pops off when the dimension's harvest kind isn't this body's, otherwise soaks upgrades,
     * harvests every interval and turns into voidstone once done with an empty output. */
    public void serverTick(ServerLevel level) {
        // Checked every tick before anything else, so a body in the wrong dimension kind drops
        // itself as an item even when it has grown a frontier.
        if (VoidPressure.harvestKind(level) != kind()) {
            popOff(level);
            return;
        }
        // Zero means unset. The config's zone is pinned here on the first tick, so a later config
        // change no longer alters this body.
        if (zone == 0) {
            setZone(VoidworksConfig.zone());
        }
        // Nothing grown and nothing to harvest: give the block back.
        if (grown.isEmpty() && frontierLoaded(level) && next(level).isEmpty()) {
            popOff(level);
            return;
        }
        // A body that isn't ready neither soaks upgrades nor advances its harvest counter.
        if (!ready(level)) {
            return;
        }
        upgrades.soak(level, zoneOrConfig()).ifPresent(raised -> upgraded(level, raised));
        // Pre-increment: with an interval of 1 every tick attempts a harvest, and with 20 every
        // twentieth tick does.
        if (++sinceHarvest < VoidworksConfig.harvestInterval()) {
            return;
        }
        // The interval is used up even when the frontier turns out unloaded, so the next try waits
        // a full interval.
        sinceHarvest = 0;
        if (!frontierLoaded(level)) {
            return;
        }
        Optional<BlockPos> target = next(level);
        // At most one harvest per interval. The target is looked up again after success so the
        // voidstone check below sees the frontier as it now is.
        if (target.isPresent() && grown.size() < zone && harvest(level, target.get())) {
            target = next(level);
        }
        // Not while an upgrade is still being paid for a spent zone.
        if ((target.isEmpty() || zoneSpent() && upgrades.payment().isEmpty()) && outputEmpty()) {
            becomeVoidstone(level);
        }
    }

    private Optional<BlockPos> next(ServerLevel level) {
        return Frontier.next(worldPosition, grown, pos -> reaches(pos) && harvestable(level.getBlockState(pos)));
    }

    /** Whether every neighbour of the grown frontier and of this body is loaded. */
    private boolean frontierLoaded(ServerLevel level) {
        for (BlockPos from : grownAndSelf()) {
            for (Direction direction : Direction.values()) {
                if (!level.isLoaded(from.relative(direction))) {
                    return false;
                }
            }
        }
        return true;
    }

    private List<BlockPos> grownAndSelf() {
        // A fresh list, so adding the core never touches the grown set.
        ArrayList<BlockPos> all = new ArrayList<>(grown);
        all.add(worldPosition);
        return all;
    }

    /** Takes one fed item and delivers the result, then turns the target into voidstone and
     * deposits its motes into the network.
     *
     * @return whether it was harvested */
    private boolean harvest(ServerLevel level, BlockPos target) {
        ItemResource fed = inventory.getResource(INPUT);
        int density = Density.of(fed);
        // A density of 0 means nothing usable is fed. Both checks run before the transaction, so a
        // stalled harvest never takes fuel.
        if (density == 0 || stallBeforeOutput(level, target, density).isPresent()) {
            return false;
        }
        // The grade is one above the pressure at the target: pressure 2 gives grade 3.
        int grade = VoidPressure.at(level, target) + 1;
        int motes = VoidworksConfig.motes(density);
        VoidNetworks networks = VoidstoneNetworks.of(level);
        // Read before the target is replaced with voidstone below.
        BlockState harvested = level.getBlockState(target);
        try (Transaction transaction = Transaction.openRoot()) {
            // The fuel and the delivery commit together or not at all.
            if (inventory.extract(INPUT, fed, 1, transaction) != 1 || deliver(harvested, density, transaction).isPresent()) {
                return false;
            }
            transaction.commit();
        }
        level.setBlock(target, VoidworksBlocks.VOIDSTONE.get().in(level), Block.UPDATE_ALL);
        VoidTaking.show(level, target, harvested);
        // Stored immutable because the set outlives the caller's position.
        grown.add(target.immutable());
        // The network's room was already checked against these motes in stallBeforeOutput.
        try (Transaction transaction = Transaction.openRoot()) {
            networks.deposit(target, MoteResource.of(grade), motes, transaction);
            transaction.commit();
        }
        MoteFlight.toBlock(level, target.getCenter(), worldPosition, grade, motes);
        // Pitch varies between 0.9 and 1.1.
        level.playSound(null, target, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.BLOCKS, 0.6f, 0.9f + level.getRandom().nextFloat() * 0.2f);
        setChanged();
        return true;
    }

    /** Why a displacer isn't advancing. */
    public enum Stall {
        PRESSURE_TOO_HIGH,
        NETWORK_FULL,
        OUTPUT_FULL,
        TANK_FULL,
        OUTPUT_UNEMPTIED,
        UPGRADE_UNPAID,
    }

    public Optional<Stall> stall(ServerLevel level) {
        // An unpaid upgrade is reported only when there is still a reachable target to spend it
        // on.
        if (zoneSpent() && upgrades.payment().isPresent() && reachable(level)) {
            return Optional.of(Stall.UPGRADE_UNPAID);
        }
        // A spent body with an empty output has no stall; it is about to become voidstone.
        if (spent(level)) {
            return outputEmpty() ? Optional.empty() : Optional.of(Stall.OUTPUT_UNEMPTIED);
        }
        int density = Density.of(inventory.getResource(INPUT));
        if (density == 0) {
            return Optional.empty();
        }
        // The delivery is tried in a transaction that is never committed.
        return next(level).flatMap(target -> stallBeforeOutput(level, target, density).or(() -> {
            try (Transaction transaction = Transaction.openRoot()) {
                return deliver(level.getBlockState(target), density, transaction);
            }
        }));
    }

    /** {@link #harvest}'s checks before delivery, shared with {@link #stall}'s prediction. */
    private Optional<Stall> stallBeforeOutput(ServerLevel level, BlockPos target, int density) {
        if (!VoidEnergy.isGrade(VoidPressure.at(level, target) + 1)) {
            return Optional.of(Stall.PRESSURE_TOO_HIGH);
        }
        if (VoidstoneNetworks.of(level).roomIfJoined(target) < VoidworksConfig.motes(density)) {
            return Optional.of(Stall.NETWORK_FULL);
        }
        return Optional.empty();
    }

    /** Puts the displaced result into the output and the tank share into the tank, naming what
     * didn't fit. */
    private Optional<Stall> deliver(BlockState harvested, int density, TransactionContext transaction) {
        // The tank is only tried once the output fits, so OUTPUT_FULL wins when both are full.
        if (!toOutput(displaced(harvested, density), transaction)) {
            return Optional.of(Stall.OUTPUT_FULL);
        }
        return toTank(harvested, transaction) ? Optional.empty() : Optional.of(Stall.TANK_FULL);
    }

    private boolean toOutput(ItemStack result, TransactionContext transaction) {
        // An empty result needs no room, so a body that displaces nothing never stalls on output.
        if (result.isEmpty()) {
            return true;
        }
        int count = result.getCount();
        // All or nothing: a partial insert counts as not fitting, and the caller's transaction
        // undoes it.
        return ResourceHandlerUtil.insertStacking(output, ItemResource.of(result), count, transaction) == count;
    }

    /** Something was grown and, with the frontier loaded, the zone is spent or nothing is left. */
    private boolean spent(ServerLevel level) {
        return !grown.isEmpty() && frontierLoaded(level) && (zoneSpent() || next(level).isEmpty());
    }

    /** Whether the frontier is loaded and has a next target. */
    private boolean reachable(ServerLevel level) {
        return frontierLoaded(level) && next(level).isPresent();
    }

    private boolean zoneSpent() {
        return grown.size() >= zoneOrConfig();
    }

    private boolean outputEmpty() {
        // Slots 1 to 9; the fed slot is never counted.
        for (int slot = INPUT + 1; slot < inventory.size(); slot++) {
            if (!inventory.getResource(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void becomeVoidstone(ServerLevel level) {
        // Captured before the block is replaced, for the taking effect.
        BlockState itself = getBlockState();
        level.setBlock(worldPosition, VoidworksBlocks.VOIDSTONE.get().in(level), Block.UPDATE_ALL);
        VoidTaking.show(level, worldPosition, itself);
    }

    /** Drops this block as an item and removes it. */
    private void popOff(ServerLevel level) {
        Block.popResource(level, worldPosition, new ItemStack(getBlockState().getBlock()));
        level.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Moves every output slot into the player's inventory; the fed slot stays. Returns whether
     * anything moved.
     */
    public boolean giveOutput(Player player) {
        boolean gave = false;
        for (int slot = INPUT + 1; slot < inventory.size(); slot++) {
            // |= does not short-circuit, so every slot is emptied even after the first succeeds.
            gave |= give(slot, player);
        }
        return gave;
    }

    /** Gives the fed slot back to the player. */
    public boolean giveBackFed(Player player) {
        return give(INPUT, player);
    }

    private boolean give(int slot, Player player) {
        ItemResource resource = inventory.getResource(slot);
        int count = inventory.getAmountAsInt(slot);
        if (resource.isEmpty() || count == 0) {
            return false;
        }
        // The slot is cleared before handing over; what the player's inventory can't hold is
        // dropped by placeItemBackInInventory.
        inventory.set(slot, ItemResource.EMPTY, 0);
        player.getInventory().placeItemBackInInventory(resource.toStack(count));
        return true;
    }

    /** Upgrades banked so far, for Jade. */
    public int upgradeLevels() {
        return upgrades.levels();
    }

    /** The next upgrade's price, empty when this block has no upgrade. */
    public OptionalLong nextUpgradePrice() {
        return ZoneUpgrade.of(getBlockState())
                .map(upgrade -> OptionalLong.of(upgrade.price(upgrades.levels())))
                .orElse(OptionalLong.empty());
    }

    /** An upgrade in progress, for Jade: paid so far and total. */
    public Optional<Payment> upgradePayment() {
        return upgrades.payment();
    }

    /** Progress on an upgrade being paid for. */
    public record Payment(long paid, long price) {
    }

    /** A sneaking use of this body, handed to {@link ZoneUpgrades}. */
    public Component sneakUse(ServerLevel level, Player player) {
        return upgrades.sneakUse(level, player, zoneOrConfig(), reachable(level));
    }

    /** Lets the current upgrade quote lapse. */
    public void lapseQuote() {
        upgrades.lapse();
    }

    private void upgraded(ServerLevel level, int raised) {
        // Computed before setZone changes the zone: a zone of 8 raised to 12 gives a step of 4.
        int step = raised - zoneOrConfig();
        setZone(raised);
        MutableComponent message = Component.translatable("voidworks.displacer.upgrade.done", step, zone);
        for (ServerPlayer player : level.players()) {
            // Strictly closer than 16 blocks from the player's block position.
            if (player.blockPosition().closerThan(worldPosition, UPGRADE_TOLD_WITHIN)) {
                player.sendOverlayMessage(message);
            }
        }
        level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.8f, 1.2f);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        inventory.serialize(output.child(ITEMS_KEY));
        // Zero is saved for an unset zone and read back as unset.
        output.putInt(ZONE_KEY, zone);
        output.store(GROWN_KEY, BlockPos.CODEC.listOf(), List.copyOf(grown));
        upgrades.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        inventory.deserialize(input.childOrEmpty(ITEMS_KEY));
        // A missing key reads as 0, so the config's zone is pinned on the next tick.
        zone = input.getIntOr(ZONE_KEY, 0);
        // Cleared first so a reload never merges with stale positions; the linked set keeps the
        // saved order.
        grown.clear();
        input.read(GROWN_KEY, BlockPos.CODEC.listOf()).ifPresent(grown::addAll);
        upgrades.load(input);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level == null) {
            return;
        }
        face.drop(level, pos);
    }
}
