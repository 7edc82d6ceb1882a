package io.github.quavotor.voidworks.dragon;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.VoidworksEntities;
import io.github.quavotor.voidworks.well.VoidWellBlock;
import io.github.quavotor.voidworks.well.WellStructure;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Keeps void dragon entities (presences) in step with the saved dragon records: spawns them where
 * their spot is entity-ticking, moves them with what they are showing, retires them when their record
 * is gone or they are stranded, and hands over or sets down what they carry. */
public final class DragonPresences {
	/** How many ticks pass between passes. */
	private static final int INTERVAL = 20;

	/** How many blocks above the shaft the dragon hovers over a well. */
	public static final int OVER_SHAFT = 4;

	/** How many blocks above the shaft the dragon emerges at a well. */
	public static final int MOUTH = 3;

	/** How many blocks above the mouth the rise ends. */
	public static final int RISE = 4;

	/** How many blocks below a spindle without a well the dragon emerges and dives. */
	private static final int DIVE_DEPTH = 8;

	private DragonPresences() {}

	/** Hooks the periodic pass onto the game bus. */
	public static void register() {
		NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
			// A pass runs on every 20th server tick.
			if (event.getServer().getTickCount() % INTERVAL == 0) {
				show(event.getServer());
			}
		});
	}

	/** Brings every presence in step with the saved dragons: drops presences of retired dragons,
	 * discards stranded ones, and updates, hands over or spawns the rest. */
	public static void show(MinecraftServer server) {
		SavedVoidDragons saved = SavedVoidDragons.saved(server);
		long now = server.overworld().getGameTime();
		VoidDragons dragons = SavedVoidDragons.of(server);
		// forget the presences of dragons the save no longer holds, setting down what they carry
		saved.presences.entrySet().removeIf(shown -> {
			if (dragons.get(shown.getKey()).isPresent()) {
				return false;
			}
			VoidDragon presence = shown.getValue();
			// A carrying presence with a known place is set down there; any other releases its
			// hold and drops its riders before being discarded.
			if (presence.carrying() && presence.shownAt().isPresent()) {
				DragonRiding.setDown(server, presence, presence.shownAt().get());
			} else {
				presence.release();
				presence.ejectPassengers();
			}
			presence.discard();
			return true;
		});
		// discard stranded presences that neither carry nor are ridden
		saved.presences.entrySet().removeIf(shown -> {
			VoidDragon presence = shown.getValue();
			if (!presence.isRemoved() && !presence.isVehicle() && !presence.carrying()
					&& stranded(presence, dragons.get(shown.getKey()).orElseThrow(), now)) {
				presence.discard();
				return true;
			}
			return false;
		});
		for (VoidDragonRecord dragon : dragons.all()) {
			LifeStage stage = VoidworksConfig.lifeStages(dragon.line()).of(dragon.cargo());
			Showing shown = Showing.of(dragon, now, VoidworksConfig.dragonStopTicks());
			// A removed entity counts as absent here, so a fresh presence can be spawned and put
			// over its map entry.
			Optional<VoidDragon> existing = presence(server, dragon.id());
			existing.ifPresent(presence -> {
				presence.showStage(stage);
				presence.showLoad(dragon);
			});
			// The hand-over is checked before following, so a carrying presence never just follows
			// a non-diving show.
			if (existing.isPresent() && existing.get().carrying() && shown != Showing.DIVING) {
				// a carrying presence whose dragon is no longer diving hands its load to a new presence at the rest
				bringOut(server, saved, dragon, existing.get());
				continue;
			}
			if (existing.isPresent()) {
				// a presence follows what its dragon shows while at its rest, and dives otherwise
				if (shown != Showing.DIVING && existing.get().shows(dragon.rest())) {
					existing.get().follow(shown);
				} else {
					existing.get().follow(Showing.DIVING);
				}
				continue;
			}
			if (shown == Showing.DIVING) {
				// a diving dragon without a presence gets none
				continue;
			}
			ServerLevel level = dragon.rest().level(server);
			// spot() reads the block at the rest, so only loaded positions are looked at.
			if (level != null && level.isLoaded(dragon.rest().pos())) {
				Spot spot = spot(level, dragon.rest().pos());
				// An emerging presence must tick at its emerging point; any other at its hovering
				// point.
				if (!level.isPositionEntityTicking(shown == Showing.EMERGING ? spot.emerges() : spot.over())) {
					// spawn only where the presence would tick
					continue;
				}
				spawn(level, dragon, shown, spot, stage).ifPresent(presence -> saved.presences.put(dragon.id(), presence));
			}
		}
	}

	/** Spawns the presence of a dragon showing as given; empty when the entity could not be made. */
	private static Optional<VoidDragon> spawn(ServerLevel level, VoidDragonRecord dragon,
											  Showing shown, Spot spot, LifeStage stage) {
		VoidDragon presence = VoidworksEntities.VOID_DRAGON.get().create(level, EntitySpawnReason.TRIGGERED);
		// create can return null, in which case nothing is spawned or saved.
		if (presence == null) {
			return Optional.empty();
		}
		presence.showPresenceOf(dragon, shown, spot, stage);
		level.addFreshEntity(presence);
		return Optional.of(presence);
	}

	/** Brings out a dragon whose presence is still carrying: a new presence emerges at the rest and the
	 * load is handed over to it (see {@link DragonRiding#handOver}). When none can be made, the carried
	 * presence is set down at the rest. */
	private static void bringOut(MinecraftServer server, SavedVoidDragons saved,
								 VoidDragonRecord dragon, VoidDragon carried) {
		ServerLevel level = dragon.rest().level(server);
		// With no level for the rest, or no entity made, the carried presence is set down at the
		// rest instead.
		VoidDragon presence = level == null ? null : VoidworksEntities.VOID_DRAGON.get().create(level, EntitySpawnReason.TRIGGERED);
		if (presence == null) {
			DragonRiding.setDown(server, carried, dragon.rest());
			return;
		}
		Spot spot = spot(level, dragon.rest().pos());
		presence.showPresenceOf(dragon, Showing.EMERGING, spot,
				VoidworksConfig.lifeStages(dragon.line()).of(dragon.cargo()));
		level.addFreshEntity(presence);
		// The map entry now points at the new presence, so the carried one is no longer tracked.
		saved.presences.put(dragon.id(), presence);
		DragonRiding.handOver(carried, presence, level, spot.emerges());
	}

	/** Where a dragon at {@code pos} stands: around the shaft when a void well stands there, else over
	 * the block with the emerging and diving point below it. */
	private static Spot spot(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (state.is(VoidworksBlocks.VOID_WELL.get())) {
			// the shaft and the seat follow the way the well faces
			Direction facing = state.getValue(VoidWellBlock.FACING);
			BlockPos shaft = WellStructure.shaft(pos, facing);
			// Relative to the shaft: hover at +4, emerge at +3, risen at +7, dive at -1.
			return new Spot(shaft.above(OVER_SHAFT), shaft.above(MOUTH), shaft.above(MOUTH + RISE),
					shaft.below(), Optional.of(Seat.of(pos, facing)));
		}
		// no well: the dragon emerges and dives below the block
		BlockPos below = pos.below(DIVE_DEPTH);
		// Without a well, hover and risen are the block itself; emerging and diving are 8 blocks
		// below.
		return new Spot(pos, below, pos, below, Optional.empty());
	}

	/** Where the dragon hovers ({@code over}), emerges, rests once risen, and dives ({@code under});
	 * a well carries the {@code seat} a rider docks in, anything else has none. */
	record Spot(BlockPos over, BlockPos emerges, BlockPos risen, BlockPos under, Optional<Seat> seat) {
		static final Spot NOWHERE = new Spot(BlockPos.ZERO, BlockPos.ZERO, BlockPos.ZERO, BlockPos.ZERO,
				Optional.empty());
	}

	/** Ends a dragon's presence: one at its rest and not carrying sets its riders down and dies of old
	 * age; any other is set down at the rest, and an old presence is then spawned only to die there when
	 * the spot is shown. */
	public static void die(MinecraftServer server, VoidDragonRecord dragon) {
		// Removed from the map first, so the presence is untracked whatever happens next.
		VoidDragon shown = SavedVoidDragons.saved(server).presences.remove(dragon.id());
		if (shown != null && !shown.isRemoved()) {
			if (shown.shows(dragon.rest()) && !shown.carrying()) {
				// at its rest and unburdened: the riders dismount and the presence dies where it stands
				DragonRiding.setRidersDown(server, shown, dragon.rest());
				shown.dieOfOldAge();
				return;
			}
			// anywhere else, or carrying: set down at the rest
			DragonRiding.setDown(server, shown, dragon.rest());
		}
		ServerLevel level = dragon.rest().level(server);
		if (level != null && level.isLoaded(dragon.rest().pos())) {
			Spot spot = spot(level, dragon.rest().pos());
			if (!showsAt(level, spot)) {
				// nobody would see it: no presence is spawned just to die
				return;
			}
			// The old presence spawns only to die at once, as a visible death at the rest.
			spawn(level, dragon, Showing.WORKING, spot, LifeStage.OLD).ifPresent(VoidDragon::dieOfOldAge);
		}
	}

	/** Whether a presence should be discarded: it is no longer its level's entity, or it has left its
	 * rest (or its dragon is diving) and stands where entities do not tick. */
	private static boolean stranded(VoidDragon presence, VoidDragonRecord dragon, long now) {
		// Stranded when the level no longer returns this exact entity object for its UUID.
		if (!(presence.level() instanceof ServerLevel level) || level.getEntity(presence.getUUID()) != presence) {
			return true;
		}
		boolean left = !presence.shows(dragon.rest())
				|| Showing.of(dragon, now, VoidworksConfig.dragonStopTicks()) == Showing.DIVING;
		// A presence at its rest whose dragon is not diving is never stranded, even where entities
		// do not tick.
		return left && !level.isPositionEntityTicking(presence.blockPosition());
	}

	/** Whether a dragon standing at {@code pos} would be shown: its spot's hovering point is entity-ticking. */
	static boolean showsAt(ServerLevel level, BlockPos pos) {
		return showsAt(level, spot(level, pos));
	}

	/** The above, for a spot already read. */
	private static boolean showsAt(ServerLevel level, Spot spot) {
		return level.isPositionEntityTicking(spot.over());
	}

	/** Whether a dragon's presence is ridden right now. */
	public static boolean ridden(MinecraftServer server, UUID id) {
		return presence(server, id).filter(VoidDragon::ridden).isPresent();
	}

	/** The live presence of a dragon, if one stands in the world. */
	public static Optional<VoidDragon> presence(MinecraftServer server, UUID id) {
		VoidDragon presence = SavedVoidDragons.saved(server).presences.get(id);
		return presence != null && !presence.isRemoved() ? Optional.of(presence) : Optional.empty();
	}
}
