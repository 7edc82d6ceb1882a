package io.github.quavotor.voidworks.dragon;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.network.MoteNetwork;
import io.github.quavotor.voidworks.network.StoreKind;
import io.github.quavotor.voidworks.network.VoidNetworks;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;
import io.github.quavotor.voidworks.pressure.VoidPressure;
import io.github.quavotor.voidworks.well.SavedVoidWells;
import io.github.quavotor.voidworks.well.SavedWellHatches;
import io.github.quavotor.voidworks.well.VoidWellBlock;
import io.github.quavotor.voidworks.well.VoidWells;
import io.github.quavotor.voidworks.well.WellHatches;
import io.github.quavotor.voidworks.well.WellStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Runs void dragon routing on the server: steps every dragon once a second, keeps track of who
 * stands on the rim of one of their wells, and tells owners when their dragon waits for them or
 * is on its way to their call.
 *
 * <p>The maths is {@link Routing}; {@link SavedVoidDragons} holds the dragons; this supplies the
 * server's wells, hatches and owners to it.
 */
public final class DragonRouting {

    /** A second: how often the routing steps. */
    private static final int INTERVAL = 20;

    /** Who stood on the rim of which of their own wells at the last step. */
    private static Map<UUID, Place> onRimLastStep = Map.of();

    /** The game time each dragon's trip to a call was first seen, by dragon id. */
    private static Map<UUID, Long> callSetOff = Map.of();

    private DragonRouting() {}

    /**
     * Registers the payloads on network {@code 1}, the step once a second, and the reset of the
     * kept state when the server stops.
     */
    public static void register(IEventBus modBus) {
        // Optional, so a client without these payloads can still join; both go only from server to
        // client.
        modBus.addListener(
                (RegisterPayloadHandlersEvent event) ->
                        event.registrar("1")
                                .optional()
                                .playToClient(CallPayload.TYPE, CallPayload.STREAM_CODEC)
                                .playToClient(PassingShown.TYPE, PassingShown.STREAM_CODEC));
        NeoForge.EVENT_BUS.addListener(
                (ServerTickEvent.Post event) -> {
                    // Steps on server ticks 0, 20, 40 and so on, after the tick has run.
                    if (event.getServer().getTickCount() % INTERVAL == 0) {
                        step(event.getServer());
                    }
                });
        NeoForge.EVENT_BUS.addListener(
                (ServerStoppedEvent event) -> {
                    // These fields are static and outlive a stopped server, so clearing them keeps
                    // a world opened next from inheriting rim readings or set-off times.
                    onRimLastStep = Map.of();
                    callSetOff = Map.of();
                });
    }

    /** One step of every dragon's routing, then the messages to their owners. */
    public static void step(MinecraftServer server) {
        VoidDragons dragons = SavedVoidDragons.of(server);
        // The order matters: this reading must be compared with the last one before that one is
        // replaced below. Overwriting first would make everyone on a rim count as calling at once.
        // As it is, a player calls only after standing on the same rim at two steps in a row, so
        // at least a second.
        Map<UUID, Place> standing = DragonRouting.standingOnRims(server);
        ServerOwners owners = new ServerOwners(server, DragonRouting.stillStanding(standing));
        DragonRouting.onRimLastStep = standing;
        Routing routing = routing(server, owners);
        // Dragons that died in this step lose their hatchery and their presence.
        for (VoidDragonRecord died : routing.step(dragons, server.overworld().getGameTime())) {
            SavedHatchery.of(server).lose(died.owner());
            DragonPresences.die(server, died);
        }

        // Read after the routing step, but in the same tick, so it is the time the step used.
        long now = server.overworld().getGameTime();
        // Rebuilt every step from the dragons still on a trip to a call, so a finished trip drops
        // out and the next one gets a fresh time.
        Map<UUID, Long> setOff = new HashMap<>();
        for (VoidDragonRecord dragon : dragons.all()) {
            Optional<Place> waiting =
                    dragon.trip()
                            .filter(leg -> leg.leg() == Trip.Leg.WAITING)
                            .flatMap(Trip::added);
            // Both must be present: an owner who calls nowhere never matches an empty wait.
            if (waiting.isPresent()
                    && owners.calling(dragon.owner()).equals(waiting)) {
                // The owner calls at the place their dragon already waits at.
                DragonRouting.player(server, dragon.owner())
                        .ifPresent(player -> player.sendOverlayMessage(
                                Component.translatable("voidworks.dragon.waits")));
            }

            // A trip to a call keeps the time it was first seen for as long as it runs.
            Optional<Trip> trip =
                    dragon.trip().filter(leg -> leg.leg() == Trip.Leg.TO_CALL);
            if (trip.isEmpty()) {
                continue;
            }
            // A trip not seen at the last step starts now; one already seen keeps its first time.
            long from = callSetOff.getOrDefault(dragon.id(), now);
            setOff.put(dragon.id(), from);
            // A trip to a call is taken to always carry its place; one without throws here.
            Place coming = trip.get().added().orElseThrow();
            // Told only while the owner still calls at the place the dragon heads for.
            if (owners.calling(dragon.owner()).equals(Optional.of(coming))) {
                player(server, dragon.owner()).ifPresent(player -> {
                    player.sendOverlayMessage(Component.translatable("voidworks.dragon.coming"));
                    // The call payload goes to the caller alone.
                    if (player instanceof ServerPlayer caller) {
                        PacketDistributor.sendToPlayer(
                                caller,
                                new CallPayload(
                                        from,
                                        trip.get().until(),
                                        DiveColour.of(server, coming.dimension())));
                    }
                });
            }
        }
        DragonRouting.callSetOff = setOff;
    }

    /** Rides dragon {@code id} to the picked place, with nobody counted as calling. */
    public static Routing.Ride ride(MinecraftServer server, UUID id, Place picked) {
        // An empty calling map, so nobody counts as calling during the ride.
        return routing(server, new ServerOwners(server, Map.of()))
                .ride(SavedVoidDragons.of(server), id, picked, server.overworld().getGameTime());
    }

    /** The places of an owner's wells that sit in a network. */
    public static List<Place> wellsOf(MinecraftServer server, UUID owner) {
        return new ServerWells(server).of(owner).stream().map(Wells.Well::place).toList();
    }

    /**
     * What a delivery to the hatch is worth, when the hatch belongs to a well and both have the
     * same owner.
     *
     * @param hatch the hatch asked about
     */
    public static Optional<Payable> payable(MinecraftServer server, WellHatches.Hatch hatch) {
        // Empty when the hatch is on no well, the well is not saved, the hatch has no owner, or
        // its owner is not the well's owner.
        return hatch.well()
                .flatMap(
                        well ->
                                SavedVoidWells.of(server)
                                        .at(well)
                                        .filter(
                                                entry ->
                                                        hatch.owner()
                                                                .map(NameAndId::id)
                                                                .filter(entry.owner()::equals)
                                                                .isPresent())
                                        .flatMap(
                                                entry ->
                                                        routing(
                                                                        server,
                                                                        new ServerOwners(
                                                                                server, Map.of()))
                                                                .payable(
                                                                        entry.owner(),
                                                                        well,
                                                                        hatch.place())));
    }

    /**
     * The first level holding the player wins; empty when the owner is offline.
     */
    private static Optional<Player> player(MinecraftServer server, UUID owner) {
        // Searched across every dimension.
        for (ServerLevel level : server.getAllLevels()) {
            Player player = level.getPlayerByUUID(owner);
            if (player != null) {
                return Optional.of(player);
            }
        }
        return Optional.empty();
    }

    /** A fresh routing engine over the server's wells, hatches and config. */
    private static Routing routing(MinecraftServer server, Owners owners) {
        Dive dive =
                new Dive(
                        VoidworksConfig.dragonDiveTicks(),
                        VoidworksConfig.dragonDiveBlocksPerSecond(),
                        VoidworksConfig.dragonRiddenDiveTicks(),
                        dimension -> {
                            ServerLevel level =
                                    server.getLevel(
                                            ResourceKey.create(Registries.DIMENSION, dimension));
                            // A dimension the server does not have counts at scale 1.0.
                            return level == null ? 1.0 : level.dimensionType().coordinateScale();
                        });
        return new Routing(
                new ServerWells(server),
                new ServerHatches(server),
                owners,
                dive,
                DragonRouting.harm(server),
                VoidworksConfig.dragonLoad(),
                VoidworksConfig.dragonMatterLoad(),
                Toll.of(VoidworksBlocks.WELL_HATCH.get().defaultBlockState()),
                VoidworksConfig.dragonStopTicks(),
                VoidworksConfig.life(Line.MOTE),
                VoidworksConfig.life(Line.MATTER));
    }

    /**
     * The harm a dragon takes by dimension: how far that dimension's well pressure falls short of
     * the End's, never below zero.
     */
    private static Harm harm(MinecraftServer server) {
        // The End's pressure is read once, when the harm is built; each other dimension is read on
        // every asking.
        int end = DragonRouting.wellPressure(server, Level.END);
        return new Harm(
                dimension ->
                        Math.max(
                                0,
                                end
                                        - DragonRouting.wellPressure(
                                                server,
                                                ResourceKey.create(Registries.DIMENSION, dimension))),
                VoidworksConfig.dragonWeakenTicks(),
                VoidworksConfig.dragonHealMotes());
    }

    /**
     * A dimension's pressure as the wells there read it.
     *
     * @param dimension the dimension asked about
     */
    private static int wellPressure(MinecraftServer server, ResourceKey<Level> dimension) {
        return VoidPressure.dimension(server.registryAccess(), dimension).pressure(() -> false);
    }

    /**
     * The players calling now: those standing on the same rim as at the last step.
     *
     * @param standing this step's reading
     */
    private static Map<UUID, Place> stillStanding(Map<UUID, Place> standing) {
        java.util.HashMap<UUID, Place> calling = new java.util.HashMap<>();
        standing.forEach(
                (owner, place) -> {
                    // An owner absent from the last reading gives null, which never equals a
                    // place, so a first step on a rim never calls.
                    if (place.equals(DragonRouting.onRimLastStep.get(owner))) {
                        calling.put(owner, place);
                    }
                });
        return calling;
    }

    /**
     * Where each player who is neither spectating nor riding stands on the rim of one of their
     * own loaded wells.
     */
    private static Map<UUID, Place> standingOnRims(MinecraftServer server) {
        Map<UUID, Place> standing = new HashMap<>();
        VoidWells wells = SavedVoidWells.of(server);
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                // Spectators and players riding something never count as standing on a rim.
                if (player.isSpectator() || player.isPassenger()) {
                    continue;
                }
                BlockPos feet = player.blockPosition();
                // Only the player's own wells in this level whose position is loaded. When a
                // player is on several rims, the first well listed wins.
                wells.owned(player.getUUID()).stream()
                        .map(VoidWells.Entry::place)
                        .filter(
                                place ->
                                        place.dimension().equals(level.dimension().identifier())
                                                && level.isLoaded(place.pos()))
                        .filter(
                                place -> {
                                    BlockState core = level.getBlockState(place.pos());
                                    // The block must still be a void well before FACING is read,
                                    // since reading it is only done on that block; the order of
                                    // the two tests matters.
                                    return core.is(VoidworksBlocks.VOID_WELL.get())
                                            && WellStructure.onRim(
                                                    place.pos(),
                                                    core.getValue(VoidWellBlock.FACING),
                                                    feet);
                                })
                        .findFirst()
                        .ifPresent(place -> standing.put(player.getUUID(), place));
            }
        }
        return standing;
    }

    /** Owners as the server sees them: who calls where, and which dragons are ridden. */
    private record ServerOwners(MinecraftServer server, Map<UUID, Place> calling)
            implements Owners {
        @Override
        public Optional<Place> calling(UUID owner) {
            return Optional.ofNullable(calling.get(owner));
        }

        @Override
        public boolean riding(UUID dragonId) {
            return DragonPresences.ridden(server, dragonId);
        }
    }

    /** The hatches on a well, read fresh from the saved hatches on every asking. */
    private record ServerHatches(MinecraftServer server) implements Hatches {
        @Override
        public List<Hatch> on(Place well) {
            Optional<UUID> owner = SavedVoidWells.of(server).at(well).map(VoidWells.Entry::owner);
            // A well that is not saved has no hatches.
            if (owner.isEmpty()) {
                return List.of();
            }
            return SavedWellHatches.of(server).on(well).stream()
                    .filter(hatch -> hatch.owner().map(NameAndId::id).equals(owner))
                    .map(this::seen)
                    .toList();
        }

        @Override
        public long take(Place hatch, Ware ware) {
            return SavedWellHatches.of(server)
                    .at(hatch)
                    .map(found -> move(ware, found.contents()::extract))
                    .orElse(0L);
        }

        @Override
        public long put(Place hatch, Ware ware) {
            return SavedWellHatches.of(server)
                    .at(hatch)
                    .map(found -> move(ware, found.contents()::insert))
                    .orElse(0L);
        }

        /** A hatch as the engine sees it: whether it requests, what it asks for, what it holds. */
        private Hatch seen(WellHatches.Hatch hatch) {
            RegistryAccess.Frozen registries = server.registryAccess();
            List<Ware> contents = new ArrayList<>();
            int empty = 0;
            // Empty slots are counted apart and never become wares.
            for (ItemStack stack : hatch.contents().copyToList()) {
                if (stack.isEmpty()) {
                    empty++;
                } else {
                    contents.add(StackWares.of(stack, registries));
                }
            }
            Optional<Request> request =
                    hatch.request()
                            .map(
                                    asked ->
                                            new Request(
                                                    BuiltInRegistries.ITEM.getKey(asked.item()),
                                                    new ItemStack(asked.item()).getMaxStackSize(),
                                                    asked.stacks()));
            return new Hatch(
                    hatch.place(),
                    hatch.mode() == WellHatches.Mode.REQUESTER,
                    request,
                    new MatterLoad(contents).wares(),
                    empty);
        }

        /** Moves up to an int's worth of the ware in one committed transaction. */
        private long move(Ware ware, ItemMove move) {
            // Nothing to move opens no transaction.
            if (ware.count() == 0) {
                return 0;
            }
            try (Transaction transaction = Transaction.openRoot()) {
                long moved =
                        move.of(
                                StackWares.resource(ware, server.registryAccess()),
                                (int) Math.min(Integer.MAX_VALUE, ware.count()),
                                transaction);
                // Always committed; what was moved is returned as the count moved.
                transaction.commit();
                return moved;
            }
        }

        /** An extract from or insert into a hatch's contents. */
        private interface ItemMove {
            int of(ItemResource resource, int amount, TransactionContext transaction);
        }
    }

    private record ServerWells(MinecraftServer server) implements Wells {
        @Override
        public List<Well> of(UUID owner) {
            List<Well> wells = new ArrayList<>();
            for (VoidWells.Entry entry : SavedVoidWells.of(server).owned(owner)) {
                ServerLevel level = entry.place().level(server);
                // Wells in a dimension the server does not have are skipped.
                if (level == null) {
                    continue;
                }
                // A well that is not a well store in a network is left out.
                networks(entry.place())
                        .flatMap(networks -> networks.at(entry.place().pos()))
                        .ifPresent(
                                network ->
                                        wells.add(
                                                new Well(
                                                        entry.place(),
                                                        entry.target().motes(network.capacity()),
                                                        DragonRouting.wellPressure(
                                                                server, level.dimension()),
                                                        network.capacity(),
                                                        network.countByGrade(),
                                                        ServerWells.wellsOn(network, level))));
            }
            return wells;
        }

        /** The wells in a network. */
        private static Set<Place> wellsOn(MoteNetwork network, ServerLevel level) {
            return network.stores().stream()
                    .filter(store -> store.kind() == StoreKind.WELL)
                    .map(store -> Place.of(level, store.pos()))
                    .collect(Collectors.toSet());
        }

        @Override
        public long take(Place place, int grade, long count) {
            // No well store at the place moves nothing and returns 0.
            return networks(place)
                    .map(
                            networks ->
                                    ServerWells.move(
                                            count,
                                            (amount, transaction) ->
                                                    networks.draw(
                                                            place.pos(),
                                                            MoteResource.of(grade),
                                                            amount,
                                                            transaction)))
                    .orElse(0L);
        }

        @Override
        public long put(Place place, int grade, long count) {
            return networks(place)
                    .map(
                            networks ->
                                    ServerWells.move(
                                            count,
                                            (amount, transaction) ->
                                                    networks.deposit(
                                                            place.pos(),
                                                            MoteResource.of(grade),
                                                            amount,
                                                            transaction)))
                    .orElse(0L);
        }

        /** Loaded while the well's position is entity-ticking and dragons show there. */
        @Override
        public boolean loaded(Place place) {
            ServerLevel level = place.level(server);
            // All three must hold; a dimension the server does not have is never loaded.
            return level != null
                    && level.isPositionEntityTicking(place.pos())
                    && DragonPresences.showsAt(level, place.pos());
        }

        /** Drops the egg the line lays at the well's shaft. */
        @Override
        public boolean lay(Place place, Line line) {
            ServerLevel level = place.level(server);
            // False tells the caller no egg was dropped: the position is not entity-ticking, or
            // the block is no longer a void well.
            if (level == null || !level.isPositionEntityTicking(place.pos())) {
                return false;
            }
            BlockState core = level.getBlockState(place.pos());
            if (!core.is(VoidworksBlocks.VOID_WELL.get())) {
                return false;
            }
            Vec3 shaft = Vec3.atCenterOf(WellStructure.shaft(place.pos(), core.getValue(VoidWellBlock.FACING)));
            ItemEntity egg =
                    new ItemEntity(level, shaft.x, shaft.y, shaft.z, new ItemStack(EggKind.laidBy(line).block()));
            // So the egg is not picked up the moment it appears.
            egg.setDefaultPickUpDelay();
            // False when the level refuses the entity.
            return level.addFreshEntity(egg);
        }

        /** The networks at a place, if a well store sits there. */
        private Optional<VoidNetworks> networks(Place place) {
            ServerLevel level = place.level(server);
            if (level == null) {
                return Optional.empty();
            }
            VoidNetworks networks = VoidstoneNetworks.of(level);
            // The networks are returned only when the store at the position is a well.
            return networks
                    .store(place.pos())
                    .filter(store -> store.kind() == StoreKind.WELL)
                    .map(store -> networks);
        }

        /** Moves up to an int's worth of motes in one committed transaction. */
        private static long move(long motes, Move move) {
            try (Transaction transaction = Transaction.openRoot()) {
                // Clamped to an int as for hatches; the amount moved is returned after the commit.
                long moved = move.of((int) Math.min(Integer.MAX_VALUE, motes), transaction);
                transaction.commit();
                return moved;
            }
        }

        /** A draw from or deposit into a well's networks. */
        private interface Move {
            int of(int amount, TransactionContext transaction);
        }
    }
}
