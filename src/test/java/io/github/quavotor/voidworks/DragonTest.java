/*
 * Checks the Void Dragons end to end on the shared running server: Ender Dragon kills, eggs
 * soaking and hatching on voidstone networks, a dragonling fed until it grows, and grown dragons
 * carrying motes and items between wells, answering a call and carrying a rider.
 * MethodOrderer.OrderAnnotation runs the Order(0) kill test before the unannotated tests, which is
 * needed because once any egg has hatched in this world the kill no longer behaves the same way.
 * Each test works at its own coordinates and joins named players. Its finally leaves those
 * players, retires saved dragons, removes wells and clears blocks, so state carried between tests
 * is kept to a minimum. Most tests tick only the server; the call and ride tests also tick the
 * client to gather what its HUD drew.
 */
package io.github.quavotor.voidworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.quavotor.voidworks.dragon.DragonPresences;
import io.github.quavotor.voidworks.dragon.Line;
import io.github.quavotor.voidworks.dragon.Place;
import io.github.quavotor.voidworks.dragon.SavedVoidDragons;
import io.github.quavotor.voidworks.dragon.SoakingEggBlock;
import io.github.quavotor.voidworks.dragon.SoakingEggBlockEntity;
import io.github.quavotor.voidworks.dragon.Trip;
import io.github.quavotor.voidworks.dragon.VoidDragon;
import io.github.quavotor.voidworks.network.MoteNetwork;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;
import io.github.quavotor.voidworks.siphon.SiphonMode;
import io.github.quavotor.voidworks.siphon.SiphonMotes;
import io.github.quavotor.voidworks.siphon.VoidSiphonItem;
import io.github.quavotor.voidworks.well.FillTarget;
import io.github.quavotor.voidworks.well.VoidWellBlockEntity;
import io.github.quavotor.voidworks.well.WellHatchBlock;
import io.github.quavotor.voidworks.well.WellHatchBlockEntity;
import io.github.quavotor.voidworks.well.WellHatches;
import io.github.quavotor.voidworks.well.WellStructure;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.client.ClientHost;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Void Dragons: eggs soaking and hatching, dragonlings growing up, grown dragons carrying, called and ridden. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DragonTest {
    /**
     * First: once any egg has hatched in the shared world, no founder is placed again. The first kill leaves the
     * game's own egg, which no founder tops; once that is taken, the next kill leaves the founder.
     */
    @Test
    @Order(0)
    void killingTheEnderDragonBeforeAnyDragonHatchedLeavesAnEggOnThePodium() {
        var world = Started.world();
        ServerLevel end = world.server().getLevel(Level.END);
        // The podium lies in the End; end stone is put at it, and each dragon's fight origin
        // points here, so the egg is looked for just above it.
        BlockPos podium = new BlockPos(-3000, 64, 0);
        end.setBlockAndUpdate(podium, Blocks.END_STONE.defaultBlockState());
        try {
            // Two kills in a row, each expecting a plain dragon egg on the podium with air above
            // it; the egg is removed after each check, so the second kill meets an empty podium.
            for (int kill = 1; kill <= 2; kill++) {
                EnderDragon dragon = EntityType.ENDER_DRAGON.create(end, EntitySpawnReason.EVENT);
                // The dragon is tied to the End's dragon fight and to this podium, so its death is
                // handled by that fight.
                dragon.setDragonFight(end.getDragonFight());
                dragon.setFightOrigin(podium);
                end.addFreshEntity(dragon);
                dragon.kill(end);
                // The checks come only after two server ticks.
                ticks(world, 2);
                assertTrue(end.getBlockState(podium.above()).is(Blocks.DRAGON_EGG), "kill " + kill);
                assertTrue(end.getBlockState(podium.above(2)).isAir(), "kill " + kill);
                // Taking the egg away is the "once that is taken" step that the second kill
                // depends on.
                end.setBlockAndUpdate(podium.above(), Blocks.AIR.defaultBlockState());
            }
        } finally {
            // The finally clears the podium and anything left above it, even after a failed
            // assertion.
            Started.clear(end, podium, podium.above());
        }
    }

    @Test
    void aDragonEggPlacedByANetworkSoaksItsPriceAndHatchesADragonlingForItsPlacer() {
        var world = Started.world();
        ServerLevel level = world.server().overworld();
        BlockPos stone = new BlockPos(-3000, 64, -3000);
        BlockPos egg = stone.above();
        // The player joins three blocks south, close enough to place the egg by using the stone's
        // top face.
        var player = world.join("egg_placer", stone.south(3));
        try {
            // Voidstone under the egg makes the placed egg a soaking egg instead of staying a
            // plain dragon egg.
            level.setBlockAndUpdate(stone, VoidworksBlocks.VOIDSTONE.get().defaultBlockState());
            // The first egg costs 10,000; four grade-16 motes release 1,400 each over the Overworld's pressure of 2.
            Started.deposit(level, stone, 16, 4);
            placeEgg(player, stone);
            assertTrue(level.getBlockState(egg).is(VoidworksBlocks.SOAKING_EGG.get()), "the placed egg does not soak");

            // One soak interval is long enough to take what the network holds.
            ticks(world, VoidworksConfig.soakInterval());
            assertEquals(2, level.getBlockState(egg).getValue(SoakingEggBlock.STAGE), "5,600 of 10,000 paid");

            // Four more motes bring the total to 11,200, more than the 10,000, so the next
            // interval finishes the egg.
            Started.deposit(level, stone, 16, 4);
            ticks(world, VoidworksConfig.soakInterval());
            assertTrue(level.getBlockState(egg).isAir(), "the paid egg did not hatch");
            // The box is grown by one block each way, so a dragonling standing just beside the
            // egg's block is still found.
            var hatched = level.getEntitiesOfClass(VoidDragon.class, new AABB(egg).inflate(1.0));
            assertEquals(1, hatched.size());
            assertEquals(Optional.of(player.getUUID()), hatched.getFirst().owner());
            // Hatched eggs give dragonlings, not grown dragons.
            assertFalse(hatched.getFirst().grown());
            // Discarded at once so it does not roam into later tests.
            hatched.getFirst().discard();
        } finally {
            world.leave(player);
            Started.clear(level, stone, egg);
        }
    }

    @Test
    void eachDragonItsOwnerHasDoublesAnEggsPriceAndAnEggAwayFromANetworkStaysAnEgg() {
        var world = Started.world();
        ServerLevel level = world.server().overworld();
        BlockPos stone = new BlockPos(-3100, 64, -3000);
        var player = world.join("egg_buyer", stone.south(3));
        try {
            level.setBlockAndUpdate(stone, VoidworksBlocks.VOIDSTONE.get().defaultBlockState());
            level.setBlockAndUpdate(stone.east(), VoidworksBlocks.VOIDSTONE.get().defaultBlockState());
            // Two eggs from the same player on two voidstones; the second is priced at double the
            // first.
            placeEgg(player, stone);
            placeEgg(player, stone.east());
            assertEquals(10_000, ((SoakingEggBlockEntity) level.getBlockEntity(stone.above())).dormancy().cost());
            assertEquals(20_000, ((SoakingEggBlockEntity) level.getBlockEntity(stone.east().above())).dormancy().cost());
            // Plain stone three blocks west, not touching the voidstones, so the egg placed on it
            // has no network under it.
            level.setBlockAndUpdate(stone.west(3), Blocks.STONE.defaultBlockState());
            placeEgg(player, stone.west(3));
            // An egg with no network under it stays the plain block.
            assertTrue(level.getBlockState(stone.west(3).above()).is(Blocks.DRAGON_EGG));
        } finally {
            world.leave(player);
            // The eggs are cleared before the blocks under them.
            Started.clear(level, stone.above(), stone.east().above(), stone.west(3).above(), stone, stone.east(), stone.west(3));
        }
    }

    @Test
    void aDragonlingFedByItsOwnersEmptyingSiphonGrowsIntoAGrownDragonOfItsLine() {
        var world = Started.world();
        ServerLevel level = world.server().overworld();
        BlockPos at = new BlockPos(-3000, 64, -2900);
        var player = world.join("dragonling_feeder", at.south(2));
        // A dragonling is made and hatched directly for the player in the matter line, with no egg
        // involved.
        VoidDragon dragonling = VoidworksEntities.VOID_DRAGON.get().create(level, EntitySpawnReason.BREEDING);
        dragonling.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        dragonling.hatchFor(player.getUUID(), Line.MATTER);
        level.addFreshEntity(dragonling);
        try {
            ItemStack siphon = new ItemStack(VoidworksItems.VOID_SIPHON.get());
            // In EMPTY mode the siphon gives out its motes when used on the dragonling.
            siphon.set(VoidworksItems.SIPHON_MODE.get(), SiphonMode.EMPTY);
            // Growing at once costs 40,000 at the defaults.
            siphon.set(VoidworksItems.SIPHON_MOTES.get(), SiphonMotes.EMPTY.with(16, 40));
            player.setItemInHand(InteractionHand.MAIN_HAND, siphon);
            // Using the siphon on the dragonling is what feeds it.
            player.interactOn(dragonling, InteractionHand.MAIN_HAND, dragonling.position());

            // Growing removes the dragonling entity; the grown dragon lives on as a saved record
            // and its shown presence.
            assertTrue(dragonling.isRemoved(), "the fed dragonling did not grow up");
            var grown = SavedVoidDragons.of(world.server()).all().stream()
                    .filter(dragon -> dragon.owner().equals(player.getUUID())).toList();
            assertEquals(1, grown.size());
            assertEquals(Line.MATTER, grown.getFirst().line());
            assertTrue(DragonPresences.presence(world.server(), grown.getFirst().id()).filter(VoidDragon::grown).isPresent(),
                    "the grown dragon is not shown");
            // 30 motes give 39,000, short of 40,000, so 31 are spent (40,300) and 9 of the 40
            // stay.
            int kept = VoidSiphonItem.heldMotes(player.getMainHandItem()).count(16);
            // Over the open void (pressure 3) a grade-16 mote releases 1,300: 31 pay the 40,000, and 9 are kept.
            assertEquals(9, kept, "the siphon did not pay just what growing needed");
            // The grown record is retired inside the try; the finally only discards the dragonling
            // entity, which has already been removed.
            retire(world, grown.getFirst().id());
        } finally {
            dragonling.discard();
            world.leave(player);
        }
    }

    @Test
    void aGrownMoteDragonCarriesMotesFromAWellOverItsFillTargetToOneUnderIt() {
        var world = Started.world();
        ServerLevel level = world.server().overworld();
        BlockPos over = new BlockPos(-3000, 64, -2800);
        BlockPos under = over.east(20);
        var player = world.join("mote_carrier", over.north(3));
        // Two wells twenty blocks apart, both aiming to be a quarter full, so one can end over its
        // target and the other under it.
        var wells = List.of(Started.well(level, over, player, FillTarget.QUARTER), Started.well(level, under, player, FillTarget.QUARTER));
        // The grown dragon is added straight to the saved records, resting at the over well, with
        // no hatching or growing.
        var dragon = SavedVoidDragons.of(world.server()).add(player.getUUID(), Line.MOTE, Place.of(level, over));
        try {
            long target = motes(level, over).capacity() / 4;
            // A surplus of exactly 1,000 grade-3 motes over the quarter target.
            Started.deposit(level, over, 3, (int) target + 1000);
            // 400 ticks give the dragon time to make the trip.
            ticks(world, 400);
            // Exact equality checks that the dragon moves the surplus, no more and no less.
            assertEquals(target, motes(level, over).total(), "the well over its target kept its surplus");
            assertEquals(1000, motes(level, under).total(), "the well under its target did not get the surplus");
        } finally {
            retire(world, dragon.id());
            world.leave(player);
            wells.forEach(core -> Started.removeWell(level, core));
        }
    }

    @Test
    void aMatterDragonCarriesItemsFromAProviderHatchToARequesterHatchAndPaysItsToll() {
        var world = Started.world();
        ServerLevel level = world.server().overworld();
        BlockPos from = new BlockPos(-3000, 64, -2700);
        BlockPos to = from.east(20);
        var player = world.join("matter_carrier", from.north(3));
        // Neither well has a fill target, so only the hatches give the dragon work.
        var wells = List.of(Started.well(level, from, player, FillTarget.NONE), Started.well(level, to, player, FillTarget.NONE));
        // The provider and the requester each sit on the east wall of their own well.
        var provider = hatch(level, from, player, WellHatches.Mode.PROVIDER, Direction.EAST);
        var requester = hatch(level, to, player, WellHatches.Mode.REQUESTER, Direction.EAST);
        var dragon = SavedVoidDragons.of(world.server()).add(player.getUUID(), Line.MATTER, Place.of(level, from));
        try {
            // Inserted under a root transaction that is committed, or the stack would not stay in
            // the provider.
            try (var transaction = Transaction.openRoot()) {
                provider.contents().insert(ItemResource.of(new ItemStack(Items.COBBLESTONE)), 64, transaction);
                transaction.commit();
            }
            // The requester has to ask for the item before anything is carried to it.
            requester.ask(Items.COBBLESTONE);
            // Ten grade-3 motes in the source well, from which the toll is paid.
            Started.deposit(level, from, 3, 10);
            ticks(world, 400);
            assertEquals(64, requester.contents().copyToList().stream().mapToInt(ItemStack::getCount).sum(), "the requester did not get its stack");
            assertTrue(provider.contents().copyToList().stream().allMatch(ItemStack::isEmpty), "the provider kept its stack");
            // A stack's toll of 1 at the same pressure is 100 energy: one grade-3 mote over the Overworld's 2.
            assertEquals(9, motes(level, from).total(), "the toll was not paid from the source well");
        } finally {
            retire(world, dragon.id());
            world.leave(player);
            Started.clear(level, provider.place().pos(), requester.place().pos());
            wells.forEach(core -> Started.removeWell(level, core));
            // Any item entities within thirty blocks are discarded as well.
            level.getEntitiesOfClass(ItemEntity.class, new AABB(from).inflate(30.0)).forEach(ItemEntity::discard);
        }
    }

    /** Two requesters lacking 4 each share one stack's need: both are filled, and no item is made or lost. */
    @Test
    void aMatterDragonSharesOneStackBetweenTwoRequesterHatchesAskingTheSameItem() {
        var world = Started.world();
        ServerLevel level = world.server().overworld();
        BlockPos from = new BlockPos(-3000, 64, -2600);
        BlockPos to = from.east(20);
        var player = world.join("matter_sharer", from.north(3));
        var wells = List.of(Started.well(level, from, player, FillTarget.NONE), Started.well(level, to, player, FillTarget.NONE));
        var provider = hatch(level, from, player, WellHatches.Mode.PROVIDER, Direction.EAST);
        var requesters = List.of(hatch(level, to, player, WellHatches.Mode.REQUESTER, Direction.EAST),
                hatch(level, to, player, WellHatches.Mode.REQUESTER, Direction.WEST));
        var dragon = SavedVoidDragons.of(world.server()).add(player.getUUID(), Line.MATTER, Place.of(level, from));
        try {
            try (var transaction = Transaction.openRoot()) {
                provider.contents().insert(ItemResource.of(new ItemStack(Items.COBBLESTONE)), 64, transaction);
                // Each requester starts with 60, lacking 4 of a 64-stack, so 8 are needed in all.
                requesters.forEach(requester -> requester.contents().insert(ItemResource.of(new ItemStack(Items.COBBLESTONE)), 60, transaction));
                transaction.commit();
            }
            requesters.forEach(requester -> requester.ask(Items.COBBLESTONE));
            Started.deposit(level, from, 3, 10);
            // Twice the single-requester run, to leave room for serving both.
            ticks(world, 800);
            for (var requester : requesters) {
                assertEquals(64, requester.contents().copyToList().stream().mapToInt(ItemStack::getCount).sum(), "a requester was not filled");
            }
            // 64 less the 8 given leaves 56, so nothing was made from nothing.
            assertEquals(56, provider.contents().copyToList().stream().mapToInt(ItemStack::getCount).sum(), "the provider did not give 8");
            // Nothing left in transit, so nothing was lost on the way.
            assertEquals(0, SavedVoidDragons.of(world.server()).get(dragon.id()).orElseThrow().carried(), "the dragon still carries items");
        } finally {
            retire(world, dragon.id());
            world.leave(player);
            Started.clear(level, provider.place().pos(), requesters.get(0).place().pos(), requesters.get(1).place().pos());
            wells.forEach(core -> Started.removeWell(level, core));
            level.getEntitiesOfClass(ItemEntity.class, new AABB(from).inflate(30.0)).forEach(ItemEntity::discard);
        }
    }

    @Test
    void aPlayerStandingOnTheRimOfTheirWellIsAnsweredByTheirDragon() {
        var world = Started.world();
        ServerLevel level = world.server().overworld();
        BlockPos rest = new BlockPos(-3000, 64, -2600);
        BlockPos called = rest.east(20);
        // The caller joins at the called well's shaft, two blocks east and three up, the spot this
        // test treats as standing on the rim.
        var player = world.join("dragon_caller", WellStructure.shaft(called, Direction.NORTH).offset(2, 3, 0));
        // The dragon rests at the first well, so answering means moving to the second.
        var wells = List.of(Started.well(level, rest, player, FillTarget.NONE), Started.well(level, called, player, FillTarget.NONE));
        var dragon = SavedVoidDragons.of(world.server()).add(player.getUUID(), Line.MOTE, Place.of(level, rest));
        try {
            // Ticks the server and the client, gathering what the "call" HUD layer drew.
            var bar = ticksDrawing(world, 200, "call");
            // Only a fill exactly 120 wide is looked for; its position and colour are not checked.
            assertTrue(bar.stream().anyMatch(draw -> draw instanceof GuiGraphicsExtractor.Fill fill && fill.x1() - fill.x0() == 120),
                    "the client's bar of its coming: " + bar);
            var answered = SavedVoidDragons.of(world.server()).get(dragon.id()).orElseThrow();
            // Answering moves the dragon's resting place to the called well and leaves its trip
            // waiting there.
            assertEquals(Place.of(level, called), answered.rest(), "the dragon did not come to the called well");
            assertEquals(Optional.of(Trip.Leg.WAITING), answered.trip().map(Trip::leg));
            // Both overlay messages are checked by translation key, not by rendered text.
            var told = player.overlayMessages();
            assertTrue(told.contains(Component.translatable("voidworks.dragon.coming"))
                    && told.contains(Component.translatable("voidworks.dragon.waits")), told.toString());
        } finally {
            retire(world, dragon.id());
            world.leave(player);
            wells.forEach(core -> Started.removeWell(level, core));
        }
    }

    @Test
    void aPlayerRidingTheirDragonPicksAWellJumpsIsHeldStillAndIsSetDownAtItsRim() {
        var world = Started.world();
        ServerLevel level = world.server().overworld();
        BlockPos rest = new BlockPos(-3000, 64, -2500);
        BlockPos picked = rest.east(20);
        BlockPos floor = rest.north(8);
        // A second player who can be hit and can hit back while the rider is held.
        var walker = world.join("dive_watcher", rest.south(8));
        var player = world.join("dragon_rider", rest.north(3));
        var wells = List.of(Started.well(level, rest, player, FillTarget.NONE), Started.well(level, picked, player, FillTarget.NONE));
        var dragon = SavedVoidDragons.of(world.server()).add(player.getUUID(), Line.MOTE, Place.of(level, rest));
        try {
            // The server ticks before the presence is looked up.
            ticks(world, 20);
            VoidDragon presence = DragonPresences.presence(world.server(), dragon.id()).orElseThrow();
            // Interacting with the presence is how the owner mounts it.
            player.interactOn(presence, InteractionHand.MAIN_HAND, presence.position());
            assertTrue(player.getVehicle() == presence, "the owner did not mount their dragon");
            // Using the field order of Minecraft's Input record, this holds right for a tick; the
            // next press holds jump.
            press(world, player, new Input(false, false, false, true, false, false, false));
            press(world, player, new Input(false, false, false, false, true, false, false));
            // After the jump the dragon is carrying the rider.
            assertTrue(presence.carrying(), "the jump did not start the dive: " + player.overlayMessages());
            // Held in the dive, the rider touches their dragonling with a charging siphon (which would say so), sneak-uses
            // the siphon (which would flip it), hits and is hit by a walker, breaks a block in creative and places stone.
            VoidDragon dragonling = VoidworksEntities.VOID_DRAGON.get().create(level, EntitySpawnReason.BREEDING);
            dragonling.hatchFor(player.getUUID(), Line.MOTE);
            level.addFreshEntity(dragonling);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(VoidworksItems.VOID_SIPHON.get()));
            // PASS means the touch with the siphon did nothing.
            assertEquals(InteractionResult.PASS, player.interactOn(dragonling, InteractionHand.MAIN_HAND, dragonling.position()));
            dragonling.discard();
            player.setShiftKeyDown(true);
            player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
            player.setShiftKeyDown(false);
            // After the sneak-use the siphon is still in CHARGE mode, so that use did nothing
            // either.
            assertEquals(SiphonMode.CHARGE, VoidSiphonItem.mode(player.getMainHandItem()));
            player.attack(walker);
            walker.attack(player);
            // Both players are still at 20 health, so neither hit landed.
            assertEquals(List.of(20.0F, 20.0F), List.of(walker.getHealth(), player.getHealth()), "an attack or a hurt went through");
            level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
            player.setGameMode(GameType.CREATIVE);
            // The break is tried in creative, then the game mode is set back to survival.
            player.gameMode.handleBlockBreakAction(floor, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP, 320, 0);
            player.setGameMode(GameType.SURVIVAL);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
            WellTest.use(player, floor, Direction.UP);
            // The stone on the floor is still there and nothing was placed above it.
            assertTrue(level.getBlockState(floor).is(Blocks.STONE) && level.getBlockState(floor.above()).isAir(), "a click went through");
            // Another 200 ticks of server and client, gathering what the "dive" layer drew.
            var screen = ticksDrawing(world, 200, "dive");
            // The check looks for a black fill covering the whole 427 by 240 GUI.
            assertTrue(screen.contains(new GuiGraphicsExtractor.Fill(id("dive"), 0, 0, 427, 240, 0xFF000000)), "the black screen: " + screen);
            // The label of the well that was picked should be drawn on that screen.
            String label = ((VoidWellBlockEntity) level.getBlockEntity(picked)).label().getString();
            assertTrue(screen.stream().anyMatch(draw -> draw instanceof GuiGraphicsExtractor.Text text && text.text().equals(label)),
                    "the label of " + label + ": " + screen);
            assertFalse(player.isPassenger(), "the rider was not set down");
            // The rider is set down at the bottom centre three blocks above the picked well's
            // core, and the next line checks that this is on its rim.
            assertEquals(Vec3.atBottomCenterOf(picked.above(3)), player.position());
            assertTrue(WellStructure.onRim(picked, Direction.NORTH, player.blockPosition()));
            // Set down, the same use places the stone.
            WellTest.use(player, floor, Direction.UP);
            assertTrue(level.getBlockState(floor.above()).is(Blocks.STONE), "the set-down rider could not place stone");
        } finally {
            // The floor and the stone placed on it are cleared before the dragon, players and
            // wells.
            Started.clear(level, floor, floor.above());
            retire(world, dragon.id());
            world.leave(player);
            world.leave(walker);
            wells.forEach(core -> Started.removeWell(level, core));
        }
    }

    /** The player places a dragon egg from their hand on top of {@code below}. */
    private static void placeEgg(ServerPlayer player, BlockPos below) {
        // The egg goes in the main hand and is used on the top face of below, so it lands on the
        // block above it.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DRAGON_EGG));
        WellTest.use(player, below, Direction.UP);
    }

    /** Forgets the dragon, and with it its presence. */
    private static void retire(Main.Running world, UUID dragon) {
        // Removing the record first and then calling show is what takes away its presence entity.
        SavedVoidDragons.of(world.server()).remove(dragon);
        DragonPresences.show(world.server());
    }

    /** The rider's client holds {@code input} for a tick, then lets go. */
    private static void press(Main.Running world, ServerPlayer player, Input input) {
        // Input is set as if the client had sent it, for one server tick only.
        player.setLastClientInput(input);
        ticks(world, 1);
        // Clearing the input makes this a single press instead of a held key.
        player.setLastClientInput(Input.EMPTY);
        ticks(world, 1);
    }

    /** A well hatch of {@code owner}'s in {@code mode}, set on the {@code side} wall of the well at {@code core}. */
    private static WellHatches.Hatch hatch(ServerLevel level, BlockPos core, Player owner, WellHatches.Mode mode, Direction side) {
        // Three blocks from the shaft toward side, facing that side.
        BlockPos pos = WellStructure.shaft(core, Direction.NORTH).relative(side, 3);
        level.setBlockAndUpdate(pos, VoidworksBlocks.WELL_HATCH.get().defaultBlockState().setValue(WellHatchBlock.FACING, side));
        // readying returns an Optional, and a hatch that cannot be readied fails the test here.
        return ((WellHatchBlockEntity) level.getBlockEntity(pos)).ready(level, owner, mode).orElseThrow();
    }

    private static MoteNetwork motes(ServerLevel level, BlockPos store) {
        // Fails the test if no network covers store.
        return VoidstoneNetworks.of(level).at(store).orElseThrow();
    }

    private static void ticks(Main.Running world, int ticks) {
        // Only the server ticks here; the client is ticked only in ticksDrawing.
        for (int i = 0; i < ticks; i++) world.server().tickServer();
    }

    /** Server and client ticks, and what the client's HUD drew meanwhile in the mod's {@code layer}. */
    private static List<GuiGraphicsExtractor.Draw> ticksDrawing(Main.Running world, int ticks, String layer) {
        var drawn = new ArrayList<GuiGraphicsExtractor.Draw>();
        for (int i = 0; i < ticks; i++) {
            world.server().tickServer();
            ClientHost.current().tick();
            // Draws from each tick's frame are gathered, so something drawn across many ticks
            // shows up many times in the list.
            ClientHost.current().frame(0).gui().draws().stream().filter(draw -> id(layer).equals(draw.layer())).forEach(drawn::add);
        }
        return drawn;
    }

    private static Identifier id(String path) {
        // Layer and GUI ids live in the mod's voidworks namespace.
        return Identifier.fromNamespaceAndPath("voidworks", path);
    }
}
