package io.github.quavotor.voidworks.dragon;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.well.SavedVoidWells;
import io.github.quavotor.voidworks.well.VoidWellBlock;
import io.github.quavotor.voidworks.well.VoidWells;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Riding a Void Dragon: the owner mounts it, steers the pick between their
 * wells, jumps to dive, and is set down or handed over when the dive ends.
 */
public final class DragonRiding {
    private DragonRiding() {}

    /**
     * Hooks the events that keep a held rider in the saddle and lets a rider
     * off when they log out.
     */
    public static void register() {
        // While the dragon holds its riders they cannot dismount; only the
        // dragon lets them off.
        NeoForge.EVENT_BUS.addListener((EntityMountEvent event) -> {
            // Once the dragon is removed, the dismount is allowed, so riders are not stuck on a
            // dead entity.
            if (event.isDismounting()
                    && event.getEntityBeingMounted() instanceof VoidDragon presence
                    && presence.holding()
                    && !presence.isRemoved()) {
                event.setCanceled(true);
            }
        });
        // While held, a rider's attacks and clicks on entities, blocks and items are all
        // cancelled.
        NeoForge.EVENT_BUS.addListener((AttackEntityEvent event) -> holdStill(event));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> holdStill(event));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteractSpecific event) -> holdStill(event));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> holdStill(event));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem event) -> holdStill(event));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickBlock event) -> holdStill(event));
        // A logged-out rider is set down or let off at once, so the dragon does not keep holding
        // them.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity().getVehicle() instanceof VoidDragon presence
                    && event.getEntity().level() instanceof ServerLevel level) {
                leave(level.getServer(), presence);
            }
        });
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> {
            if (held(event.getEntity())) event.setCanceled(true);
        });
    }

    /**
     * The bound admits only player events that can be cancelled, which covers every listener
     * above.
     */
    private static <E extends PlayerEvent & ICancellableEvent> void holdStill(E event) {
        if (held(event.getEntity())) event.setCanceled(true);
    }

    private static boolean held(Entity entity) {
        return entity.getVehicle() instanceof VoidDragon presence && presence.holding();
    }

    /**
     * The rider left. An empty dragon just lets them off; a carrying one sets
     * them down at the trip's set-down or where it was shown, else lets them off.
     */
    private static void leave(MinecraftServer server, VoidDragon presence) {
        if (!presence.carrying()) {
            presence.release();
            presence.ejectPassengers();
            return;
        }
        // The trip's set-down place takes priority, then the place the dive was shown at.
        Optional<Place> to = record(server, presence)
                .flatMap(VoidDragonRecord::trip)
                .flatMap(Trip::added)
                .or(presence::shownAt);
        if (to.isPresent()) {
            setDown(server, presence, to.get());
        } else {
            presence.release();
            presence.ejectPassengers();
        }
    }

    /** Whether the entity rides a dragon that is carrying it through a dive. */
    public static boolean inTheDive(Entity entity) {
        return entity.getVehicle() instanceof VoidDragon presence && presence.carrying();
    }

    /**
     * The owner takes the saddle of their own idle dragon, resting at one of
     * their wells and not on a leg in flight.
     */
    static boolean mount(ServerLevel level, VoidDragon presence, Player player) {
        var server = level.getServer();
        Optional<VoidDragonRecord> dragon = record(server, presence);
        // Each check refuses the mount: no saved record, not the owner, passing, already ridden,
        // rider already mounted, diving somewhere, or resting at a well the player does not own.
        if (dragon.isEmpty()
                || !dragon.get().owner().equals(player.getUUID())
                || presence.passing()
                || presence.isVehicle()
                || player.isPassenger()
                || dragon.get().trip().flatMap(Trip::divingTo).isPresent()
                || !DragonRouting.wellsOf(server, player.getUUID()).contains(dragon.get().rest())) {
            return false;
        }
        if (!player.startRiding(presence, false, true)) return false;
        // Start from the rider's current input so only later presses count,
        // and nothing is picked until the player picks something.
        presence.input = player instanceof ServerPlayer rider
                ? rider.getLastClientInput()
                : Input.EMPTY;
        presence.picked = null;
        player.sendOverlayMessage(Component.translatable("voidworks.dragon.ride.mounted"));
        return true;
    }

    /**
     * Reads the rider's input: a fresh left or right press cycles the picked
     * well, a fresh jump starts the dive.
     */
    static void steer(ServerLevel level, VoidDragon presence, ServerPlayer rider) {
        Input input = rider.getLastClientInput();
        Input before = presence.input;
        presence.input = input;
        // Only fresh presses count. Right is +1 and left is -1, so pressing both in one tick gives
        // 0 and falls through to the jump check.
        int step = (input.right() && !before.right() ? 1 : 0)
                - (input.left() && !before.left() ? 1 : 0);
        // A pick in the same tick wins over a jump, so one tick never both changes the well and
        // dives.
        if (step != 0) {
            pick(level.getServer(), presence, rider, step);
        } else if (input.jump() && !before.jump()) {
            dive(level.getServer(), presence, rider);
        }
    }

    // Steps through the rider's wells other than the dragon's rest, wrapping at the ends.
    private static void pick(MinecraftServer server, VoidDragon presence, ServerPlayer rider, int step) {
        Optional<VoidDragonRecord> dragon = record(server, presence);
        if (dragon.isEmpty()) return;
        List<Place> wells = DragonRouting.wellsOf(server, rider.getUUID()).stream()
                .filter(well -> !well.equals(dragon.get().rest()))
                .toList();
        if (wells.isEmpty()) {
            presence.picked = null;
            rider.sendOverlayMessage(Component.translatable("voidworks.dragon.ride.nowhere"));
            return;
        }
        // A pick that is no longer among the wells, for example a removed well, counts as no pick.
        int at = presence.picked == null ? -1 : wells.indexOf(presence.picked);
        // The first press takes the first well (right) or the last (left). After that the pick
        // wraps: at 0 with step -1 over 3 wells gives floorMod(-1, 3) = 2.
        presence.picked = wells.get(at == -1 ? (step > 0 ? 0 : wells.size() - 1) : Math.floorMod(at + step, wells.size()));
        rider.sendOverlayMessage(Component.translatable(
                "voidworks.dragon.ride.picked", label(server, presence.picked)));
    }

    private static void dive(MinecraftServer server, VoidDragon presence, ServerPlayer rider) {
        // With nothing picked, a jump only repeats the mount hint.
        if (presence.picked == null) {
            rider.sendOverlayMessage(Component.translatable("voidworks.dragon.ride.mounted"));
            return;
        }
        Routing.Ride ride = presence.dragonId()
                .map(dragon -> DragonRouting.ride(server, dragon, presence.picked))
                .orElse(Routing.Ride.CANNOT);
        if (ride != Routing.Ride.DIVING) {
            // Refused: tell the rider why, naming the picked well.
            String key = ride == Routing.Ride.NO_ROOM
                    ? "voidworks.dragon.ride.no_room"
                    : "voidworks.dragon.ride.cannot";
            rider.sendOverlayMessage(Component.translatable(key, label(server, presence.picked)));
            return;
        }
        // The dive started: show it from the saved trip.
        Trip trip = record(server, presence).flatMap(VoidDragonRecord::trip).orElseThrow();
        presence.carry(new DiveShown(
                label(server, presence.picked),
                trip.countedTo(),
                trip.until(),
                DiveColour.of(server, presence.picked.dimension())));
    }

    /** Makes a rider briefly invisible, without particles or icon. */
    static void hide(Entity rider) {
        if (rider instanceof LivingEntity living) {
            // 40 ticks is two seconds at 20 ticks per second. Ambient, particles and icon are all
            // off.
            living.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, VOID_TICKS, 0, false, false, false));
        }
    }

    /** How long one {@link #hide} lasts. */
    private static final int VOID_TICKS = 40;

    static void setDown(MinecraftServer server, VoidDragon presence, Place place) {
        setRidersDown(server, presence, place);
        // Riders are let off before the dragon is discarded.
        presence.discard();
    }

    /**
     * The riders part of {@link #setDown}: lets them off at the rim of the
     * place's well, without discarding the dragon.
     */
    static void setRidersDown(MinecraftServer server, VoidDragon presence, Place place) {
        // Release comes first, because while holding() is true the mount listener cancels each
        // dismount, including stopRiding below.
        presence.release();
        ServerLevel level = place.level(server);
        // The passengers are copied because stopRiding changes the passenger list during the loop.
        for (Entity rider : List.copyOf(presence.getPassengers())) {
            rider.stopRiding();
            seeAgain(rider);
            // When the place's level is not loaded, riders are let off where they are, without a
            // teleport.
            if (level != null) {
                Rim rim = rim(level, place.pos());
                rider.teleport(new TeleportTransition(level, rim.at(), Vec3.ZERO, rim.yRot(), 0, TeleportTransition.DO_NOTHING));
                rider.resetFallDistance();
            }
        }
    }

    /**
     * Moves the riders of {@code carried} onto {@code presence}, which emerges
     * at {@code emerges}, then discards {@code carried}.
     */
    static void handOver(VoidDragon carried, VoidDragon presence, ServerLevel level, BlockPos emerges) {
        carried.release();
        // The passengers are copied because the teleport and remount change this list. A rider
        // whose teleport returns null is not remounted.
        for (Entity rider : List.copyOf(carried.getPassengers())) {
            seeAgain(rider);
            Entity moved = rider.teleport(new TeleportTransition(level, Vec3.atBottomCenterOf(emerges), Vec3.ZERO, rider.getYRot(), 0, TeleportTransition.DO_NOTHING));
            if (moved != null) {
                moved.resetFallDistance();
                moved.startRiding(presence, true, false);
            }
        }
        // The old dragon goes only after its riders are moved.
        carried.discard();
        presence.bring();
    }

    private static void seeAgain(Entity rider) {
        if (rider instanceof LivingEntity living) {
            living.removeEffect(MobEffects.INVISIBILITY);
        }
    }

    /** Where riders stand: three blocks above the core, facing away from the well's front. */
    static Rim rim(ServerLevel level, BlockPos core) {
        // For example, a core at y 64 puts riders at the bottom centre of y 67.
        Vec3 on = Vec3.atBottomCenterOf(core.above(3));
        BlockState state = level.getBlockState(core);
        // A block that is not a well has no facing, so yaw 0 is used.
        return state.is(VoidworksBlocks.VOID_WELL.get())
                ? new Rim(on, state.getValue(VoidWellBlock.FACING).getOpposite().toYRot())
                : new Rim(on, 0);
    }

    private static Optional<VoidDragonRecord> record(MinecraftServer server, VoidDragon presence) {
        return presence.dragonId().flatMap(id -> SavedVoidDragons.of(server).get(id));
    }

    public static Component label(MinecraftServer server, Place place) {
        return SavedVoidWells.of(server)
                .at(place)
                .map(VoidWells.Entry::label)
                .orElseGet(() -> VoidWells.label(Optional.empty(), place.dimension().toString(), place.pos()));
    }

    record Rim(Vec3 at, float yRot) {}

}
