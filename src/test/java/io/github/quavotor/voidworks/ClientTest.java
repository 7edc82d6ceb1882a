package io.github.quavotor.voidworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.quavotor.voidworks.butterfly.GradeColor;
import io.github.quavotor.voidworks.dragon.Line;
import io.github.quavotor.voidworks.dragon.VoidDragon;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;
import io.github.quavotor.voidworks.taking.TakingStages;
import io.github.quavotor.voidworks.well.FillTarget;
import io.github.quavotor.voidworks.well.WellStructure;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.ClientHost;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client beside the server: what it draws of what the server sends, through the mod's client entry. */
class ClientTest {
    private final List<BlockPos> placed = new ArrayList<>();
    private ServerPlayer player;

    @Test
    void aVoidDragonIsDrawnTintedByItsLine() {
        var level = join(new BlockPos(-2000, 70, -2000));
        VoidDragon mote = dragonling(level, new Vec3(-2004.5, 70, -2000.5), Line.MOTE);
        VoidDragon matter = dragonling(level, new Vec3(-1995.5, 70, -2000.5), Line.MATTER);
        try {
            ClientHost.current().tick();
            var models = frame().nodes().stream().filter(SubmitNodeStorage.ModelNode.class::isInstance)
                    .map(SubmitNodeStorage.ModelNode.class::cast).toList();
            // The body takes the line's tint: lilac for motes, gold for matter (whose eyes glow yellow).
            assertTrue(models.stream().anyMatch(node -> drawnAt(node, mote) && node.tint() == 0xFFBE82FF), models.toString());
            assertTrue(models.stream().anyMatch(node -> drawnAt(node, matter) && node.tint() == 0xFFFFD278), models.toString());
            assertTrue(models.stream().anyMatch(node -> drawnAt(node, matter) && node.tint() == 0xFFFFFF1E), models.toString());
        } finally {
            mote.discard();
            matter.discard();
        }
    }

    @Test
    void aWellsPoolIsDrawnAtItsFillWithButterfliesOfItsGradesBelowTheSurface() {
        var level = join(new BlockPos(-2100, 70, -2000));
        BlockPos core = Started.well(level, new BlockPos(-2100, 70, -1990), player, FillTarget.NONE);
        try {
            Started.deposit(level, core, 5, (int) VoidstoneNetworks.of(level).at(core).orElseThrow().capacity() / 2);
            // The next look sends the half-full shaft, which the client eases in over 20 ticks; butterflies appear by
            // chance, one tick in eight, so they are given long enough that one surely has.
            ticks(VoidworksConfig.soakInterval() + 200);
            var frame = frame();
            AABB room = WellStructure.fluid(core, Direction.NORTH);
            double surface = room.minY + (room.getYsize() - 0.01) * 0.5;
            Vec3 camera = camera();
            List<SubmitNodeStorage.Vertex> pool = vertices(frame, 0xCC2A1245);
            assertEquals(4, pool.size(), "one quad of pool");
            pool.forEach(vertex -> assertEquals(surface, vertex.position.y() + camera.y, 1e-3, vertex.toString()));
            // Grade-5 butterflies drift in the fluid, below its surface.
            var butterflies = quads(vertices(frame, 0xFF000000 | GradeColor.of(5)));
            assertFalse(butterflies.isEmpty(), "butterflies in the shaft");
            var fluid = new AABB(room.minX, room.minY, room.minZ, room.maxX, surface, room.maxZ);
            butterflies.forEach(at -> assertTrue(fluid.contains(at), at + " outside the fluid"));
        } finally {
            Started.removeWell(level, core);
        }
    }

    @Test
    void aBlockTheVoidTakesIsDrawnEatenAway() {
        BlockPos stone = new BlockPos(-2200, 69, -2000);
        harvest(stone);
        ClientHost.current().tick();
        AABB taken = new AABB(stone).inflate(0.01);
        assertFalse(blocksWithin(frame(), taken).isEmpty(), "the taken stone is drawn");
        // At the end of its twenty ticks the void has eaten all of it (the stage masks shipped are blank
        // placeholders, so the eating itself shows only with real art).
        ticks(TakingStages.DURATION);
        assertTrue(blocksWithin(frame(), taken).isEmpty(), "the taking is over");
    }

    @Test
    void motesFlyingToThePlayerShowAsAButterflyOfTheirGrade() {
        BlockPos stone = new BlockPos(-2300, 69, -2000);
        harvest(stone);
        ClientHost.current().tick();
        // One mote, harvested where the stone stood over the open Overworld void: pressure 3, grade 4.
        var butterflies = quads(vertices(frame(), 0xFF000000 | GradeColor.of(4)));
        assertEquals(1, butterflies.size());
        assertTrue(butterflies.getFirst().distanceTo(stone.getCenter()) < 0.5, "it leaves from the block: " + butterflies);
    }

    @Test
    void motesCrawlingBetweenStoresShowAsButterflies() {
        var level = join(new BlockPos(-2400, 70, -2000));
        BlockPos from = place(level, new BlockPos(-2400, 69, -1996), VoidworksBlocks.VOIDSTONE.get().defaultBlockState());
        BlockPos to = place(level, from.east(), VoidworksBlocks.VOIDSTONE.get().defaultBlockState());
        Started.deposit(level, from, 6, 8);
        ticks(VoidworksConfig.conductionInterval());
        long moved = VoidstoneNetworks.of(level).store(to).orElseThrow().total();
        // One conduction step moves at most the default rate of 4 across a face: 4 of the 8.
        assertEquals(4, moved);
        var butterflies = quads(vertices(frame(), 0xFF000000 | GradeColor.of(6)));
        assertEquals(4, butterflies.size());
        butterflies.forEach(at -> assertTrue(at.distanceTo(Vec3.atCenterOf(from)) < 1, "they leave from the source: " + at));
    }

    @AfterEach
    void cleanUp() {
        var level = Started.world().server().overworld();
        placed.reversed().forEach(pos -> level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()));
        if (player != null) Started.world().leave(player);
    }

    /** A player logs in standing on stone at {@code at}, and the client joins as them. */
    private ServerLevel join(BlockPos at) {
        var level = Started.world().server().overworld();
        place(level, at.below(), Blocks.STONE.defaultBlockState());
        player = Started.world().join("watcher", at);
        return level;
    }

    private BlockPos place(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlockAndUpdate(pos, state);
        placed.add(pos);
        return pos;
    }

    /** The player, standing on {@code stone}, harvests it with a Siphon fed a copper block. */
    private void harvest(BlockPos stone) {
        join(stone.above());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(VoidworksItems.VOID_SIPHON.get()));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.COPPER_BLOCK));
        player.setXRot(90.0F);
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    private static VoidDragon dragonling(ServerLevel level, Vec3 at, Line line) {
        VoidDragon dragon = VoidworksEntities.VOID_DRAGON.get().create(level, EntitySpawnReason.BREEDING);
        dragon.snapTo(at.x, at.y, at.z, 0, 0);
        dragon.hatchFor(UUID.randomUUID(), line);
        level.addFreshEntity(dragon);
        return dragon;
    }

    /** Server and client ticks, one after the other. */
    private static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            Started.world().server().tickServer();
            ClientHost.current().tick();
        }
    }

    private static SubmitNodeStorage frame() {
        return ClientHost.current().frame(0).world();
    }

    /** Where the frame is seen from: what it draws is placed relative to this. */
    private static Vec3 camera() {
        return ClientHost.current().minecraft().player.getEyePosition();
    }

    private static boolean drawnAt(SubmitNodeStorage.ModelNode node, VoidDragon dragon) {
        return node.state() instanceof EntityRenderState state && Math.abs(state.x - dragon.getX()) < 1;
    }

    /** The custom-geometry vertices drawn in {@code colour}. */
    private static List<SubmitNodeStorage.Vertex> vertices(SubmitNodeStorage frame, int colour) {
        return frame.nodes().stream().filter(SubmitNodeStorage.GeometryNode.class::isInstance)
                .flatMap(node -> ((SubmitNodeStorage.GeometryNode) node).vertices().stream())
                .filter(vertex -> vertex.colour == colour).toList();
    }

    /** The world-space centres of quads given four vertices each. */
    private static List<Vec3> quads(List<SubmitNodeStorage.Vertex> vertices) {
        Vec3 camera = camera();
        var centres = new ArrayList<Vec3>();
        for (int i = 0; i + 3 < vertices.size(); i += 4) {
            var sum = new Vec3(0, 0, 0);
            for (int j = i; j < i + 4; j++) sum = sum.add(vertices.get(j).position.x(), vertices.get(j).position.y(), vertices.get(j).position.z());
            centres.add(sum.scale(0.25).add(camera));
        }
        return centres;
    }

    /** The moving-block geometry all of whose vertices lie in {@code box}. */
    private static List<SubmitNodeStorage.GeometryNode> blocksWithin(SubmitNodeStorage frame, AABB box) {
        Vec3 camera = camera();
        return frame.nodes().stream().filter(SubmitNodeStorage.GeometryNode.class::isInstance)
                .map(SubmitNodeStorage.GeometryNode.class::cast)
                .filter(node -> node.renderType().equals(RenderTypes.cutoutMovingBlock()) && !node.vertices().isEmpty())
                .filter(node -> node.vertices().stream().allMatch(vertex -> box.inflate(1e-4).contains(
                        vertex.position.x() + camera.x, vertex.position.y() + camera.y, vertex.position.z() + camera.z)))
                .toList();
    }
}
