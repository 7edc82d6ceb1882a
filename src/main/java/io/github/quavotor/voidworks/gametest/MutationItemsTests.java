/*
 * Game tests for MutationItems, built with nine outputs and a rule that accepts only clay balls,
 * so slot 0 is the input and slots 1 to 9 are the outputs. One test drives its item face inside a
 * single committed transaction. One moves stacks between the items and a mock survival player's
 * hand with insertFromHand and giveTo. One checks drop by counting the item entities left around a
 * block position a tick later. Each test builds its own instance through nineOutputs, so no state
 * is shared between them.
 */
package io.github.quavotor.voidworks.gametest;

import io.github.quavotor.voidworks.mutation.MutationItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * The item side of {@link MutationItems}: its item face, the empty-hand rule and
 * {@link MutationItems#drop}.
 */
final class MutationItemsTests {
    /**
     * Output count; every test assumes one input followed by this many outputs, ten slots in all.
     */
    private static final int OUTPUTS = 9;
    /**
     * Test-relative position used only by the drop test, which turns it into an absolute position
     * before dropping.
     */
    private static final BlockPos AT = new BlockPos(4, 1, 4);

    private MutationItemsTests() {}

    static void register(VoidworksGameTests.Registrar tests) {
        tests.test("mutation_items_take_into_the_input_only_what_the_rule_accepts_and_give_from_every_output", 1,
                MutationItemsTests::face);
        tests.test("mutation_items_give_an_empty_hand_every_output_or_else_the_input", 1, MutationItemsTests::byHand);
        tests.test("mutation_items_drop_everything_they_hold", 20, MutationItemsTests::drop);
    }

    /** The face takes only into the input, and only what the rule accepts, and gives only from the outputs. */
    private static void face(GameTestHelper helper) {
        MutationItems items = nineOutputs();
        helper.assertTrue(items.inventory().size() == 1 + OUTPUTS, "the items hold " + items.inventory().size()
                + " slots, not an input and nine outputs");

        ResourceHandler<ItemResource> face = items.itemFace();
        // Output slot n is seeded straight into the inventory with n bricks, so slot 1 holds one
        // and slot 9 holds nine; this bypasses the face, which the test then shows refuses inserts
        // into outputs.
        for (int slot = 1; slot <= OUTPUTS; slot++) {
            items.inventory().set(slot, ItemResource.of(Items.BRICK), slot);
        }
        // Every insert and extract shares one root transaction and is committed together, so the
        // input check after the block sees their combined effect.
        try (Transaction transaction = Transaction.openRoot()) {
            // Slot 0 is the input; a stick fails the clay-only rule, so nothing is taken.
            helper.assertTrue(
                    face.insert(0, ItemResource.of(Items.STICK), 1, transaction) == 0,
                    "the face took a stick, which the rule refuses");
            for (int slot = 1; slot <= OUTPUTS; slot++) {
                helper.assertTrue(face.insert(slot, ItemResource.of(Items.CLAY_BALL), 1, transaction) == 0,
                        "the face put a clay ball into output " + slot);
            }
            helper.assertTrue(face.insert(0, ItemResource.of(Items.CLAY_BALL), 4, transaction) == 4,
                    "the face did not take four clay balls");
            // The four clay balls just taken cannot come back out through the face, because it
            // gives only from outputs.
            helper.assertTrue(face.extract(0, ItemResource.of(Items.CLAY_BALL), 4, transaction) == 0,
                    "the face gave from its input");
            for (int slot = 1; slot <= OUTPUTS; slot++) {
                // Each output is asked for exactly its seeded count, n bricks from slot n, and
                // must hand over all of it.
                helper.assertTrue(
                        face.extract(slot, ItemResource.of(Items.BRICK), slot, transaction) == slot,
                        "the face did not give output " + slot + "'s bricks");
            }
            transaction.commit();
        }
        // After the commit the input still holds exactly four clay balls, which shows the refused
        // extract removed none.
        helper.assertTrue(ItemStack.matches(items.held(0), new ItemStack(Items.CLAY_BALL, 4)),
                "the input holds " + items.held(0) + ", not four clay balls");
        helper.succeed();
    }

    /** An empty hand is given every output first, and the input only once the outputs are empty. */
    private static void byHand(GameTestHelper helper) {
        MutationItems items = nineOutputs();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        ItemStack sticks = new ItemStack(Items.STICK, 3);
        // insertFromHand returns how many it took and shrinks the passed stack by that much; the
        // refused sticks come back untouched at three.
        helper.assertTrue(items.insertFromHand(sticks) == 0 && sticks.getCount() == 3,
                "the input took sticks, which the rule refuses");

        ItemStack clay = new ItemStack(Items.CLAY_BALL, 5);
        helper.assertTrue(items.insertFromHand(clay) == 5 && clay.isEmpty(),
                "the input did not take the hand's five clay balls");

        // Only outputs 1 and 9 are filled and the seven between stay empty, so giving every output
        // must skip the empty slots.
        items.inventory().set(1, ItemResource.of(Items.BRICK), 2);
        items.inventory().set(OUTPUTS, ItemResource.of(Items.FLINT), 3);
        // The first call hands over both outputs and returns true, while the five clay balls stay
        // in the input.
        helper.assertTrue(items.giveTo(player), "an empty hand was given nothing");
        helper.assertTrue(player.getInventory().countItem(Items.BRICK) == 2
                && player.getInventory().countItem(Items.FLINT) == 3,
                "an empty hand was not given every output");
        helper.assertTrue(player.getInventory().countItem(Items.CLAY_BALL) == 0,
                "an empty hand took the input with outputs to take");

        // With the outputs empty, the next call falls back to the input; a third call finds all
        // ten slots empty and returns false.
        helper.assertTrue(items.giveTo(player), "an empty hand was not given back the input");
        helper.assertTrue(player.getInventory().countItem(Items.CLAY_BALL) == 5,
                "an empty hand was not given back the five clay balls");
        helper.assertTrue(!items.giveTo(player), "empty items gave something");
        helper.succeed();
    }

    /** Every held slot, input and outputs alike, ends up as item entities around the position. */
    private static void drop(GameTestHelper helper) {
        MutationItems items = nineOutputs();
        // The input and the first and last outputs are all filled, so the drop is seen to cover
        // both kinds of slot.
        items.inventory().set(0, ItemResource.of(Items.CLAY_BALL), 3);
        items.inventory().set(1, ItemResource.of(Items.BRICK), 1);
        items.inventory().set(OUTPUTS, ItemResource.of(Items.FLINT), 2);

        BlockPos pos = helper.absolutePos(AT);
        items.drop(helper.getLevel(), pos);
        // The count waits one tick after drop before looking for entities.
        helper.runAfterDelay(1, () -> {
            for (ItemStack expected : new ItemStack[] {
                new ItemStack(Items.CLAY_BALL, 3), new ItemStack(Items.BRICK, 1), new ItemStack(Items.FLINT, 2)
            }) {
                // Counts are summed over every matching entity within two blocks of the position,
                // so the check holds however a stack is split among entities; for example, the
                // clay must total 3.
                int dropped = helper.getLevel()
                        .getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2),
                                item -> item.getItem().is(expected.getItem()))
                        .stream()
                        .mapToInt(item -> item.getItem().getCount())
                        .sum();
                helper.assertTrue(dropped == expected.getCount(), "the items dropped " + dropped
                        + ", not " + expected);
            }
            helper.succeed();
        });
    }

    private static MutationItems nineOutputs() {
        // Nine outputs, a rule that accepts only clay balls, and a callback that does nothing.
        return new MutationItems(OUTPUTS, resource -> resource.is(Items.CLAY_BALL), () -> {});
    }
}
