/*
 * Game tests for dormant machines, all placed at MACHINE with their supply one block east. Each
 * test places the machine with place, which checks the cost and the dormant look, and picks a mote
 * grade relative to the pressure measured at the machine. The supply is either a mote store placed
 * by SpendTests or a voidstone block filled through VoidstoneTests. The tests then watch the
 * dormancy's awake and paid values, the DORMANT block property, the work counter and the remaining
 * motes. reload stands in for a save and reload of the world by rebuilding the block entity from
 * its saved data.
 */
package io.github.quavotor.voidworks.gametest;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.energy.VoidSpender;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;

/// Game tests of the [Dormancy] machine state. Every scenario soaks for
/// real: from a store beside the machine, or from a touching voidstone
/// network with no store at all.
final class DormantTests {
    /**
     * place checks that the machine's cost equals this figure. The counts below only hold if each
     * mote one grade above the pressure pays 100: four motes cover the 400, and three pay 300.
     */
    private static final long COST = 400L;

    /**
     * The position is relative to the test structure, and BESIDE is one block east of it, where
     * every supply goes.
     */
    private static final BlockPos MACHINE = new BlockPos(4, 1, 4);

    private static final BlockPos BESIDE = MACHINE.east();

    /**
     * The time limit passed for each of the five tests.
     */
    private static final int TICKS = 200;

    private DormantTests() {
    }

    static void register(VoidworksGameTests.Registrar tests) {
        tests.test(
                "a_dormant_machine_beside_motes_above_the_pressure_soaks_its_cost_and_wakes",
                TICKS, DormantTests::soaksAndWakes);
        tests.test(
                "a_dormant_machine_beside_only_motes_at_or_below_the_pressure_stays_dormant",
                TICKS, DormantTests::staysDormantOnWorthlessMotes);
        tests.test(
                "a_dormant_machine_keeps_a_partial_payment_across_a_save_and_reload"
                        + "_and_wakes_once_the_rest_arrives",
                TICKS, DormantTests::partialPaymentSurvivesAReload);
        tests.test(
                "a_woken_machine_never_goes_back_to_dormant",
                TICKS, DormantTests::neverDormantAgain);
        tests.test(
                "a_dormant_machine_soaks_its_cost_from_a_touching_voidstone_network",
                TICKS, DormantTests::soaksFromAVoidstoneNetwork);
    }

    private static void soaksAndWakes(GameTestHelper helper) {
        var machine = place(helper);
        // One grade above the pressure, so each mote is worth something to the soak.
        var grade = pressure(helper) + 1;
        var store = new MoteStore().add(grade, 10);
        SpendTests.placeStore(helper, BESIDE, store);

        helper.succeedWhen(() -> {
            helper.assertTrue(
                    machine.dormancy().awake(),
                    "the machine is still Dormant, paid " + machine.dormancy().paid());
            // The block state must follow the woken dormancy.
            helper.assertTrue(
                    !dormantLook(helper),
                    "the machine woke but still looks Dormant");
            // 400 at 100 a mote takes 4 of the 10, which leaves 6 of that grade and no other
            // entry.
            helper.assertTrue(
                    VoidSpender.countByGrade(store).equals(Map.of(grade, 6)),
                    "the store holds " + VoidSpender.countByGrade(store)
                            + ", not the 6 of 10 left after a cost of " + COST);
            // A positive count shows the server ticker runs and soak returns true once the machine
            // is awake.
            helper.assertTrue(
                    machine.worked() > 0,
                    "the woken machine has not worked");
        });
    }

    private static void staysDormantOnWorthlessMotes(GameTestHelper helper) {
        var machine = place(helper);
        var pressure = pressure(helper);
        // Every mote sits exactly at the pressure, which the test's name counts as worthless.
        var store = new MoteStore().add(pressure, 50);
        // A copy taken before placement, compared after the idle to show that not a single mote
        // was taken.
        var before = store.snapshot();
        SpendTests.placeStore(helper, BESIDE, store);

        // Three soak intervals beside worthless motes must leave the store
        // untouched and the machine unpaid.
        helper.startSequence()
                .thenIdle(3 * VoidworksConfig.soakInterval())
                .thenExecute(() -> {
                    helper.assertTrue(
                            !machine.dormancy().awake() && dormantLook(helper),
                            "the machine woke on worthless motes");
                    helper.assertTrue(
                            machine.dormancy().paid() == 0L,
                            "the machine was paid " + machine.dormancy().paid()
                                    + " in worthless motes");
                    helper.assertTrue(
                            store.snapshot().equals(before),
                            "the store changed: " + store.snapshot());
                    // The counter must stay at zero, because soak has returned false on every tick
                    // so far.
                    helper.assertTrue(
                            machine.worked() == 0,
                            "the Dormant machine worked");
                })
                .thenSucceed();
    }

    private static void partialPaymentSurvivesAReload(GameTestHelper helper) {
        place(helper);
        var grade = pressure(helper) + 1;
        // Three motes against a cost of 400: enough to be debited, not
        // enough to wake the machine.
        var store = new MoteStore().add(grade, 3);
        // Three motes at 100 each pay 300 of the 400.
        SpendTests.placeStore(helper, BESIDE, store);

        helper.startSequence()
                // Wait until the machine has drained the store.
                .thenWaitUntil(() -> helper.assertTrue(
                        VoidSpender.countByGrade(store).isEmpty(),
                        "the machine has not soaked the three motes"))
                .thenExecute(() -> {
                    // The store is empty by now, so the 300 checked next has to come from the
                    // saved data, not from further soaking.
                    var reloaded = reload(helper);
                    helper.assertTrue(
                            reloaded.dormancy().paid() == 300L,
                            "the reloaded machine was paid " + reloaded.dormancy().paid()
                                    + ", not the 300 soaked before");
                    helper.assertTrue(
                            !reloaded.dormancy().awake() && dormantLook(helper),
                            "a machine paid in part woke");
                    // The reloaded paid figure must show in the status line too.
                    var status = Component.translatable(
                            "voidworks.dormant.status", 300L, COST);
                    helper.assertTrue(
                            reloaded.dormancy().status().equals(status),
                            "the machine tells a player "
                                    + reloaded.dormancy().status()
                                    + ", not " + status);
                    // One more mote brings the paid 300 up to 400, which equals COST, so the next
                    // soak should wake the machine and empty the store.
                    store.add(grade, 1);
                })
                .thenWaitUntil(() -> {
                    // The entity is looked up again because reload replaced it, and an older
                    // reference would point at the discarded one.
                    var machine = machine(helper);
                    helper.assertTrue(
                            machine.dormancy().awake() && !dormantLook(helper),
                            "the machine did not wake once the rest arrived");
                    helper.assertTrue(
                            VoidSpender.countByGrade(store).isEmpty(),
                            "the store holds " + VoidSpender.countByGrade(store));
                })
                .thenSucceed();
    }

    private static void neverDormantAgain(GameTestHelper helper) {
        place(helper);
        var grade = pressure(helper) + 1;
        // Four motes exactly cover the 400 cost, so the machine wakes with nothing left over.
        var store = new MoteStore().add(grade, 4);
        SpendTests.placeStore(helper, BESIDE, store);

        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(
                        machine(helper).dormancy().awake(),
                        "the machine has not woken"))
                .thenExecute(() -> {
                    // Checks that the awake state survives the save and reload before the new
                    // supply is added.
                    var reloaded = reload(helper);
                    helper.assertTrue(
                            reloaded.dormancy().awake(),
                            "the reloaded machine is Dormant again");
                    // A fresh supply beside the woken machine: it must be
                    // left untouched.
                    store.add(grade, 5);
                })
                .thenIdle(3 * VoidworksConfig.soakInterval())
                .thenExecute(() -> {
                    // A fresh lookup, because the entity captured before the reload has been
                    // replaced.
                    var machine = machine(helper);
                    helper.assertTrue(
                            machine.dormancy().awake() && !dormantLook(helper),
                            "the woken machine went back to Dormant");
                    // worked is not saved, so a positive value here comes only from ticks after
                    // the reload.
                    helper.assertTrue(
                            machine.worked() > 0,
                            "the reloaded machine has not worked");
                    // All 5 of the added motes must still be there, because an awake machine does
                    // not debit anything.
                    helper.assertTrue(
                            VoidSpender.countByGrade(store).equals(Map.of(grade, 5)),
                            "the woken machine took motes: the store holds "
                                    + VoidSpender.countByGrade(store));
                })
                .thenSucceed();
    }

    private static void soaksFromAVoidstoneNetwork(GameTestHelper helper) {
        var machine = place(helper);
        var grade = pressure(helper) + 1;
        // No store in this test: the soak must reach the cost through the
        // voidstone network beside the machine.
        helper.setBlock(BESIDE, VoidworksBlocks.VOIDSTONE.get());
        // Puts 10 motes of the chosen grade into the voidstone at BESIDE, so only the network can
        // pay the cost.
        VoidstoneTests.insert(helper, BESIDE, grade, 10);

        helper.succeedWhen(() -> {
            helper.assertTrue(
                    machine.dormancy().awake(),
                    "the machine is still Dormant, paid " + machine.dormancy().paid());
            // Reads the network's remaining motes at BESIDE, which should be 10 minus the 4 that
            // pay the 400.
            var motes = DisplacerTests.motes(helper, BESIDE);
            helper.assertTrue(
                    motes.equals(Map.of(grade, 6)),
                    "the network holds " + motes
                            + ", not the 6 of 10 left after a cost of " + COST);
        });
    }

    /**
     * Returns the entity that was just placed, and it stays valid only until a reload replaces it.
     * A cost other than COST fails the test at once, because every count in the tests assumes 400.
     */
    private static DormantTestMachine.Entity place(GameTestHelper helper) {
        helper.setBlock(MACHINE, DormantTestMachine.BLOCK.get());
        var machine = machine(helper);
        helper.assertTrue(
                machine.dormancy().cost() == COST,
                "the machine's cost is " + machine.dormancy().cost()
                        + ", not the game-test pack's " + COST);
        helper.assertTrue(
                dormantLook(helper),
                "a newly placed machine does not look Dormant");
        return machine;
    }

    private static DormantTestMachine.Entity machine(GameTestHelper helper) {
        return helper.getBlockEntity(MACHINE, DormantTestMachine.Entity.class);
    }

    /// Saves the machine, replaces its block and block entity, and loads the
    /// saved data into the new block entity.
    private static DormantTestMachine.Entity reload(GameTestHelper helper) {
        var level = helper.getLevel();
        var pos = helper.absolutePos(MACHINE);
        var state = level.getBlockState(pos);
        // The data must be saved before removal, since removing the block discards this entity.
        var saved = machine(helper).saveWithFullMetadata(level.registryAccess());
        level.removeBlock(pos, false);
        // Setting the saved state again makes a new block entity, which starts with fresh dormancy
        // data. The DORMANT property comes back from the saved state, not from the loaded data.
        level.setBlock(pos, state, Block.UPDATE_ALL);
        var reloaded = machine(helper);
        // Loading the saved data into the new entity restores paid and awake, but worked starts
        // again at zero.
        reloaded.loadWithComponents(TagValueInput.create(
                ProblemReporter.DISCARDING, level.registryAccess(), saved));
        return reloaded;
    }

    private static boolean dormantLook(GameTestHelper helper) {
        // Reads the block state's DORMANT property, which is what a player sees, separately from
        // the entity's dormancy data.
        return helper.getBlockState(MACHINE).getValue(Dormancy.DORMANT);
    }

    private static int pressure(GameTestHelper helper) {
        // Pressure is measured at the machine itself, and the tests pick their mote grades
        // relative to it.
        return DisplacerTests.pressure(helper, MACHINE);
    }
}
