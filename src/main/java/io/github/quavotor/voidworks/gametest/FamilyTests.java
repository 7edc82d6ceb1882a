package io.github.quavotor.voidworks.gametest;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.github.quavotor.voidworks.mutation.Families;
import io.github.quavotor.voidworks.mutation.Family;
import io.github.quavotor.voidworks.mutation.Upgrade;

import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Game tests for item {@linkplain Family Families}: the shipped rungs, what the test data pack
 *  adds and replaces, families that disagree, and the rungs the codec refuses. */
final class FamilyTests {
    private FamilyTests() {}

    static void register(VoidworksGameTests.Registrar tests) {
        // Each test reads Families.next against the shipped families as changed by the test data
        // pack.
        tests.test("family_shipped_metal_rungs_upgrade", 1, FamilyTests::shippedMetalRungsUpgrade);
        tests.test("family_shipped_steep_rungs_lead_to_gate_items", 1, FamilyTests::shippedSteepRungsLeadToGateItems);
        tests.test("family_top_rung_and_no_family_have_no_upgrade", 1, FamilyTests::topRungAndNoFamilyHaveNoUpgrade);
        tests.test("family_datapack_adds_an_item_to_a_rung_by_tag", 1, FamilyTests::datapackAddsAnItemToARung);
        tests.test("family_datapack_adds_a_family", 1, FamilyTests::datapackAddsAFamily);
        tests.test("family_datapack_replaces_a_shipped_family", 1, FamilyTests::datapackReplacesAShippedFamily);
        tests.test("family_disagreeing_families_leave_no_upgrade", 1, FamilyTests::disagreeingFamiliesLeaveNoUpgrade);
        tests.test("family_bottom_rung_naming_an_upgrade_is_refused", 1,
                FamilyTests::bottomRungNamingAnUpgradeIsRefused);
        tests.test("family_rung_above_the_bottom_missing_its_cost_is_refused", 1,
                FamilyTests::rungMissingItsCostIsRefused);
    }

    /** The shipped metal rungs: copper onto iron and iron onto gold, for ingots, nuggets and raw
     *  blocks alike. */
    private static void shippedMetalRungsUpgrade(GameTestHelper helper) {
        // Upgrade arguments read as result, items taken, cost and chance. The steep rungs below
        // take 8 at 0.5.
        expect(helper, Items.COPPER_INGOT, new Upgrade<>(Items.IRON_INGOT, 1, 100, 0.8));
        expect(helper, Items.IRON_INGOT, new Upgrade<>(Items.GOLD_INGOT, 1, 200, 0.8));
        expect(helper, Items.COPPER_NUGGET, new Upgrade<>(Items.IRON_NUGGET, 1, 100, 0.8));
        expect(helper, Items.RAW_IRON_BLOCK, new Upgrade<>(Items.RAW_GOLD_BLOCK, 1, 200, 0.8));
        helper.succeed();
    }

    /** The shipped steep rungs, which take eight items at half chance to reach the gate items. */
    private static void shippedSteepRungsLeadToGateItems(GameTestHelper helper) {
        expect(helper, Items.DIAMOND, new Upgrade<>(Items.NETHERITE_SCRAP, 8, 4000, 0.5));
        expect(helper, Items.GLOWSTONE_DUST, new Upgrade<>(Items.BLAZE_POWDER, 8, 1600, 0.5));
        expect(helper, Items.MAGMA_CREAM, new Upgrade<>(Items.BLAZE_ROD, 8, 7200, 0.5));
        expect(helper, Items.BLAZE_ROD, new Upgrade<>(Items.GHAST_TEAR, 8, 8000, 0.5));
        expect(helper, Items.ENDER_PEARL, new Upgrade<>(Items.SHULKER_SHELL, 8, 10400, 0.5));
        expect(helper, Items.ROTTEN_FLESH, new Upgrade<>(Items.BONE, 2, 100, 0.8));
        helper.succeed();
    }

    /** A top rung, an item in no family and an empty stack all have no upgrade. */
    private static void topRungAndNoFamilyHaveNoUpgrade(GameTestHelper helper) {
        expectNone(helper, Items.GOLD_INGOT);
        expectNone(helper, Items.SHULKER_SHELL);
        expectNone(helper, Items.STICK);
        // Raw iron blocks have a family; iron ore has none.
        expectNone(helper, Items.IRON_ORE);
        // Checked directly, because expectNone always builds a non-empty stack from an item.
        if (Families.next(ItemStack.EMPTY).isPresent()) {
            helper.fail("an empty stack should have no upgrade");
            return;
        }
        helper.succeed();
    }

    /** The test data pack adds coal to a rung by tag, so it upgrades as a copper ingot does. */
    private static void datapackAddsAnItemToARung(GameTestHelper helper) {
        // Tagged into copper's rung, coal matches copper's upgrade exactly.
        expect(helper, Items.COAL, new Upgrade<>(Items.IRON_INGOT, 1, 100, 0.8));
        helper.succeed();
    }

    /** The test data pack adds a family of its own. */
    private static void datapackAddsAFamily(GameTestHelper helper) {
        expect(helper, Items.CLAY_BALL, new Upgrade<>(Items.BRICK, 4, 300, 1.0));
        helper.succeed();
    }

    /** The test data pack replaces a shipped family whole, so leather no longer upgrades. */
    private static void datapackReplacesAShippedFamily(GameTestHelper helper) {
        expect(helper, Items.FEATHER, new Upgrade<>(Items.RABBIT_FOOT, 3, 50, 1.0));
        // The replacement family keeps no leather rung, so leather has no upgrade even though a
        // shipped family had one.
        expectNone(helper, Items.LEATHER);
        helper.succeed();
    }

    /** Families that disagree about one item leave it no upgrade, and
     *  {@link Families#disagreements()} names them both. */
    private static void disagreeingFamiliesLeaveNoUpgrade(GameTestHelper helper) {
        expectNone(helper, Items.FLINT);
        // Null when the item has no disagreement, which also fails the check below.
        SortedSet<String> named = Families.disagreements().get(Items.FLINT);
        Set<String> expected = Set.of("voidworks:test_flint_to_arrow", "voidworks:test_flint_to_gravel");
        // Compared by contents, so the sorted set equals an unordered Set.of with the same names.
        if (named == null || !named.equals(expected)) {
            helper.fail("flint's disagreement should name " + expected + ", but names " + named);
            return;
        }
        helper.succeed();
    }

    /** The codec refuses a bottom rung that names an upgrade. */
    private static void bottomRungNamingAnUpgradeIsRefused(GameTestHelper helper) {
        // A family whose only rung is its bottom one, and that rung names a result, cost and
        // chance.
        var read = parse("{\"rungs\": ["
                + "{\"items\": \"#voidworks:rung/metal_ingots/copper\", "
                + "\"result\": \"minecraft:copper_ingot\", \"cost\": 100, \"chance\": 0.8}]}");
        if (read.isPresent()) {
            helper.fail("a bottom Rung naming an upgrade should be refused, but reads as " + read.get());
            return;
        }
        helper.succeed();
    }

    /** The codec refuses a rung above the bottom that has no cost. */
    private static void rungMissingItsCostIsRefused(GameTestHelper helper) {
        // The bottom rung is bare, which is allowed. The second rung has a result and a chance but
        // no cost.
        var read = parse("{\"rungs\": ["
                + "{\"items\": \"#voidworks:rung/metal_ingots/copper\"}, "
                + "{\"items\": \"#voidworks:rung/metal_ingots/iron\", "
                + "\"result\": \"minecraft:iron_ingot\", \"chance\": 0.8}]}");
        if (read.isPresent()) {
            helper.fail("a Rung above the bottom with no cost should be refused, but reads as " + read.get());
            return;
        }
        helper.succeed();
    }

    private static Optional<Family> parse(String json) {
        // result() is empty whenever the codec reports an error, so a refusal reads as an empty
        // Optional.
        return Family.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).result();
    }

    private static void expect(GameTestHelper helper, Item item, Upgrade<Item> expected) {
        Optional<Upgrade<Item>> next = Families.next(new ItemStack(item));
        // The whole Upgrade must match: result, count, cost and chance.
        if (!next.equals(Optional.of(expected))) {
            helper.fail(item + " should upgrade by " + expected + ", but its next Rung is " + next);
        }
    }

    private static void expectNone(GameTestHelper helper, Item item) {
        Optional<Upgrade<Item>> next = Families.next(new ItemStack(item));
        if (next.isPresent()) {
            helper.fail(item + " should have no upgrade, but its next Rung is " + next.get());
        }
    }
}
