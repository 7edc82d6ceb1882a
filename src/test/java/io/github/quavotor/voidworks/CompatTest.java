/*
 * Checks the text that Jade tooltips give for a mutation chamber, a voidstone network and a grown
 * dragon, and the widgets on two EMI recipe pages, all read from the client host beside the one
 * shared server. A single player joins before all the tests and leaves after them, so every
 * tooltip is asked for as that player. Each block test builds around AT and clears those blocks in
 * its finally, so later tests find the corner empty. The helpers turn components into plain
 * strings, take a grade as the local pressure plus one, and flatten an EMI page into one string
 * per widget.
 */
package io.github.quavotor.voidworks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.TextWidget;
import io.github.quavotor.voidworks.dragon.DragonPresences;
import io.github.quavotor.voidworks.dragon.SavedVoidDragons;
import io.github.quavotor.voidworks.dragon.VoidDragonRecord;
import io.github.quavotor.voidworks.mutation.MutationChamberBlockEntity;
import io.github.quavotor.voidworks.pressure.VoidPressure;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.client.ClientHost;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.transfer.item.ItemResource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What Jade shows of the mod's blocks and dragons, and the recipe pages EMI lists, with the plugins the start loaded. */
class CompatTest {
    /** This class's corner of the overworld. */
    private static final BlockPos AT = new BlockPos(-640, 64, -640);
    /**
     * Shared by every test; it is set in join and is null until that has run.
     */
    private static ServerPlayer player;

    @BeforeAll
    static void join() {
        // Eight blocks north of AT, so the player is near the test blocks without standing on
        // them.
        player = Started.world().join("Watcher", AT.north(8));
    }

    @AfterAll
    static void leave() {
        Started.world().leave(player);
    }

    @Test
    void aChamberShortOfMotesShowsItsStallInJade() {
        var level = level();
        level.setBlockAndUpdate(AT, VoidworksBlocks.MUTATION_CHAMBER.get().defaultBlockState());
        // One voidstone on each side of the chamber, two blocks apart, so each is a separate store
        // touching it.
        level.setBlockAndUpdate(AT.west(), VoidworksBlocks.VOIDSTONE.get().in(level));
        level.setBlockAndUpdate(AT.east(), VoidworksBlocks.VOIDSTONE.get().in(level));
        var chamber = (MutationChamberBlockEntity) level.getBlockEntity(AT);
        try {
            // Four clay balls, the count the clay family's brick rung takes (see the EMI page
            // below).
            chamber.inventory().set(0, ItemResource.of(Items.CLAY_BALL), 4);
            // Sixteen motes wake it; the two left are worth 200, short of a brick's 300.
            Started.deposit(level, AT.west(), grade(level, AT), 16);
            Started.deposit(level, AT.east(), grade(level, AT), 2);
            // Ticks only until the chamber wakes, capped at 600 so the loop cannot run forever; if
            // it never wakes, the first assertion below fails.
            for (int tick = 0; tick < 600 && !chamber.dormancy().awake(); tick++) level.getServer().tickServer();
            // Then two mutation intervals, so at least one whole interval passes after waking,
            // whatever phase the chamber woke in.
            for (int tick = 0; tick < 2 * VoidworksConfig.mutationInterval(); tick++) level.getServer().tickServer();

            var lines = text(ClientHost.current().jade().tooltipFor(player, AT));
            // The first line is the dormancy state.
            assertEquals("Awake", lines.getFirst());
            // Only the last two lines are checked, so whatever lines the tooltip puts between are
            // left open.
            assertEquals(List.of("Touching motes worth 200", "The touching motes cannot pay for it"),
                    lines.subList(lines.size() - 2, lines.size()));
        } finally {
            // The slot is emptied as well as the blocks cleared.
            chamber.inventory().set(0, ItemResource.EMPTY, 0);
            Started.clear(level, AT, AT.west(), AT.east());
        }
    }

    @Test
    void aVoidstoneShowsItsNetworksMotesByGrade() {
        var level = level();
        // South of AT and touching it, so both stones join one network.
        BlockPos second = AT.south();
        level.setBlockAndUpdate(AT, VoidworksBlocks.VOIDSTONE.get().in(level));
        level.setBlockAndUpdate(second, VoidworksBlocks.VOIDSTONE.get().in(level));
        try {
            int grade = grade(level, AT);
            Started.deposit(level, AT, grade, 5);
            // Five motes at 100 and three at 200 give the "Worth 1100" below; two stores of 16
            // give the network's 32.
            Started.deposit(level, second, grade + 1, 3);

            // A mote of one grade above the pressure is worth 100, of two above 200.
            assertEquals(List.of("Grade " + grade + ": 5", "Grade " + (grade + 1) + ": 3", "Network: 8 of 32 motes",
                    "Here: 3 of 16", "Worth 1100"), text(ClientHost.current().jade().tooltipFor(player, second)));
        } finally {
            Started.clear(level, AT, second);
        }
    }

    @Test
    void aGrownVoidDragonShowsItsReport() {
        var level = level();
        var server = level.getServer();
        // A dragonling made directly, not hatched from an egg.
        var dragonling = VoidworksEntities.VOID_DRAGON.get().create(level, EntitySpawnReason.BREEDING);
        dragonling.snapTo(AT.getX() + 0.5, AT.getY(), AT.getZ() + 0.5, 0, 0);
        dragonling.hatchFor(player.getUUID());
        // With one tick left to grow, the single server tick below turns it into a grown dragon
        // with a saved record.
        dragonling.setTicksToGrow(1);
        level.addFreshEntity(dragonling);
        server.tickServer();
        // The record is found by owner, so this holds only while the watcher owns no other dragon.
        VoidDragonRecord grown = SavedVoidDragons.of(server).all().stream()
                .filter(dragon -> dragon.owner().equals(player.getUUID())).findFirst().orElseThrow();
        try {
            var presence = DragonPresences.presence(server, grown.id()).orElseThrow();
            // Its health bar over its panel.
            assertEquals(List.of("100/100", "Resting", "Carrying nothing", "Young", "Owner: Watcher"),
                    text(ClientHost.current().jade().tooltipFor(player, presence)));
        } finally {
            // Removing the record and then calling show takes the presence out of the world too.
            SavedVoidDragons.of(server).remove(grown.id());
            DragonPresences.show(server);
        }
    }

    @Test
    void emiListsAnUpgradePageForAFamilyRung() {
        // The test data's clay family: four clay balls make a brick for 300, always.
        assertEquals(List.of("minecraft:clay_ball x4", "arrow", "minecraft:brick x1", "Cost: 300", "Chance: 100%"),
                emiPage("/upgrade/mutation_chamber/minecraft/brick/4/300/1000"));
        // The crucible's page for the same rung ends in a time instead of the cost and chance
        // lines.
        assertEquals(List.of("minecraft:clay_ball x4", "arrow", "minecraft:brick x1", "07:30"),
                emiPage("/upgrade/void_crucible/minecraft/brick/4/300/1000"));
    }

    @Test
    void emiListsAnUnmakingPageForABreakdownTheClientWasSent() {
        // The data map's stick: four give back two oak planks, at 100 a plank.
        var page = emiPage("/unmaking/minecraft/stick");
        // Only the first three widgets and the last two are checked; anything between them is not.
        assertEquals(List.of("minecraft:stick x4", "arrow", "minecraft:oak_planks x2"), page.subList(0, 3));
        assertEquals(List.of("Cost: 200", "Yield: 25% to 75%"), page.subList(page.size() - 2, page.size()));
    }

    /** The widgets of one recipe page EMI lists, as text: a slot's stacks, the arrow, a line's words. */
    private static List<String> emiPage(String path) {
        var id = Identifier.fromNamespaceAndPath("voidworks", path);
        // A missing page fails as an assertion that names the id, rather than as a bare
        // NoSuchElementException.
        var page = ClientHost.current().emi().pages().stream()
                .filter(shown -> id.equals(shown.recipe().getId())).findFirst().orElseThrow(() -> new AssertionError("no page " + id));
        // Any widget that is neither a slot nor text prints as "arrow", so an extra widget of
        // another kind would also read "arrow".
        return page.widgets().stream().map(widget -> switch (widget) {
            // A slot holding several stacks gives them joined by commas, each as item and amount.
            case SlotWidget slot -> slot.getStack().getEmiStacks().stream()
                    .map(stack -> stack.getItemStack().getItem() + " x" + stack.getAmount()).collect(Collectors.joining(", "));
            case TextWidget text -> text.text().getString();
            default -> "arrow";
        }).toList();
    }

    private static ServerLevel level() {
        return Started.world().server().overworld();
    }

    private static int grade(ServerLevel level, BlockPos pos) {
        // One grade above the pressure at that spot, which the voidstone test takes as worth 100 a
        // mote.
        return VoidPressure.at(level, pos) + 1;
    }

    private static List<String> text(List<Component> lines) {
        // getString flattens each line, translations included, into the words the assertions
        // compare.
        return lines.stream().map(Component::getString).toList();
    }
}
