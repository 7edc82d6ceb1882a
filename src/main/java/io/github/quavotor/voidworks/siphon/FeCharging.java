package io.github.quavotor.voidworks.siphon;

import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.energy.VoidEnergy;
import io.github.quavotor.voidworks.energy.VoidSpender;
import io.github.quavotor.voidworks.pressure.VoidPressure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.PlayerInventoryWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/// The Void Siphon's *Charge* mode: Void Energy leaves the Siphon's motes and
/// becomes Forge Energy in whatever the player wears and holds.
public final class FeCharging {

    /**
     * This order decides which item fills first: armor, then main hand, then off hand.
     */
    private static final List<EquipmentSlot> SLOTS = List.of(
            EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.HEAD, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);

    private FeCharging() {}

    /// Charges the player's worn and held FE items from every Siphon in Charge
    /// mode and returns the FE paid.
    ///
    /// Complete or nothing: the amount that will fit is counted first, the grades
    /// are chosen against it, and only then do the two sides move.
    public static long charge(ServerLevel level, Player player) {
        // Nothing takes FE, so the pressure lookup and inventory scan are skipped.
        if (!wearsOrHolds(player)) return 0;
        int pressure = VoidPressure.at(level, player.blockPosition());
        PlayerInventoryWrapper inventory = PlayerInventoryWrapper.of(player);
        long paid = 0;
        for (int slot = 0; slot < inventory.size(); slot++) {
            if (player.getInventory().getItem(slot).getItem()
                    instanceof VoidSiphonItem siphon
                    && VoidSiphonItem.mode(player.getInventory().getItem(slot)) == SiphonMode.CHARGE) {
                // Room is counted again for each Siphon, so a later Siphon only fills what earlier
                // ones left.
                paid += chargeFrom(VoidSiphonItem.moteStore(ItemAccess.forPlayerSlot(player, slot)),
                        siphon.rate(), feItems(player), pressure);
            }
        }
        return paid;
    }

    /// Whether the player wears or holds anything that takes FE.
    public static boolean wearsOrHolds(Player player) {
        return !feItems(player).isEmpty();
    }

    /// Spends the planned motes from one Siphon and inserts their FE into the
    /// items, all in one transaction that commits only if everything fits.
    private static long chargeFrom(
            ResourceHandler<MoteResource> siphon, int rate, List<EnergyHandler> items, int pressure) {
        long feRoom = 0;
        // The total FE the items would accept right now.
        for (EnergyHandler item : items) feRoom += room(item);
        Map<Integer, Integer> spend = plan(
                VoidSpender.countByGrade(siphon), pressure, rate, feRoom);
        long paid = 0;
        for (var grade : spend.entrySet()) {
            // Count times FE per mote; e.g. 3 motes worth 40 FE each pay 120.
            paid += grade.getValue() * fe(grade.getKey(), pressure);
        }
        // Nothing planned, so no transaction is opened.
        if (paid == 0) return 0;
        try (var transaction = Transaction.openRoot()) {
            for (var grade : spend.entrySet()) {
                // On a short extract the method returns without committing, which undoes
                // everything in the transaction.
                if (siphon.extract(MoteResource.of(grade.getKey()), grade.getValue(), transaction)
                        != grade.getValue()) return 0;
            }
            long remaining = paid;
            for (EnergyHandler item : items) {
                // insert takes an int, so each call is capped at Integer.MAX_VALUE.
                remaining -= item.insert((int) Math.min(remaining, Integer.MAX_VALUE), transaction);
            }
            // FE left over means the items could not take it all; the motes go back too.
            if (remaining > 0) return 0;
            transaction.commit();
            return paid;
        }
    }

    /// The motes to exchange, counted by grade and bounded by the motes on hand,
    /// the Siphon's rate, and the FE the items can absorb. Grades worth no FE are
    /// skipped.
    private static Map<Integer, Integer> plan(
            Map<Integer, Integer> motes, int pressure, int rate, long feRoom) {
        // Sorted by grade, so chargeFrom extracts in ascending grade order.
        var plan = new TreeMap<Integer, Integer>();
        int budget = rate;
        long room = feRoom;
        for (var grade : motes.entrySet()) {
            long each = fe(grade.getKey(), pressure);
            // A grade worth no FE would use up rate without paying anything.
            if (each == 0) continue;
            // Bounded by motes of this grade, the rate left, and whole motes that fit; e.g. 100 FE
            // of room at 30 FE each allows 3.
            int take = (int) Math.min(Math.min(grade.getValue(), budget), room / each);
            if (take > 0) {
                plan.put(grade.getKey(), take);
                budget -= take;
                room -= take * each;
            }
            // Stop once a grade could not be spent in full.
            if (take < grade.getValue()) break;
        }
        return plan;
    }

    private static long fe(int grade, int pressure) {
        // A grade that releases nothing at this pressure counts as zero FE.
        return VoidEnergy.release(grade, pressure).orElse(0L)
                * VoidworksConfig.fePerVoidEnergy();
    }

    private static long room(EnergyHandler item) {
        // A trial insert: the transaction is never committed, so closing it undoes the insert and
        // only the accepted amount remains.
        try (var counting = Transaction.openRoot()) {
            return item.insert(Integer.MAX_VALUE, counting);
        }
    }

    private static List<EnergyHandler> feItems(Player player) {
        var items = new ArrayList<EnergyHandler>();
        for (EquipmentSlot slot : SLOTS) {
            EnergyHandler handler = ItemAccess.forPlayerSlot(player, index(player, slot))
                    .getCapability(Capabilities.Energy.ITEM);
            if (handler != null) items.add(handler);
        }
        return items;
    }

    private static int index(Player player, EquipmentSlot slot) {
        return switch (slot) {
            // The main hand is whichever hotbar slot is selected.
            case MAINHAND -> player.getInventory().getSelectedSlot();
            case OFFHAND -> Inventory.SLOT_OFFHAND;
            // Armor slots map to their inventory index.
            default -> slot.getIndex(Inventory.INVENTORY_SIZE);
        };
    }
}
