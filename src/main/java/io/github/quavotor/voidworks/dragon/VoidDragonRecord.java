package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/// Everything that persists about a dragon: who owns it, the line it carries
/// for, its health, where it rests, its load and trip, how far it has got
/// toward its next egg, and the cargo it has delivered.
public record VoidDragonRecord(
    UUID id,
    UUID owner,
    /// The line this dragon carries for.
    Line line,
    int health,
    Place rest,
    Load load,
    Optional<Trip> trip,
    long towardEgg,
    long cargo
) {
  /// The health of a fully healed dragon.
  public static final int FULL_HEALTH = 100;
  public static final int WHOLE_SPEED = 100;

  /**
   * A missing `line` is read as the mote line, while `health` and `rest` must be present.
   */
  public static final Codec<VoidDragonRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
      UUIDUtil.CODEC.fieldOf("id").forGetter(VoidDragonRecord::id),
      UUIDUtil.CODEC.fieldOf("owner").forGetter(VoidDragonRecord::owner),
      Line.CODEC.optionalFieldOf("line", Line.MOTE).forGetter(VoidDragonRecord::line),
      Codec.INT.fieldOf("health").forGetter(VoidDragonRecord::health),
      Place.CODEC.fieldOf("rest").forGetter(VoidDragonRecord::rest),
      // Defaults to no load.
      Load.CODEC.optionalFieldOf("load", MoteLoad.NONE).forGetter(VoidDragonRecord::load),
      Trip.CODEC.optionalFieldOf("trip").forGetter(VoidDragonRecord::trip),
      // Defaults to nothing toward an egg.
      Codec.LONG.optionalFieldOf("toward_egg", 0L).forGetter(VoidDragonRecord::towardEgg),
      // Defaults to no cargo.
      Codec.LONG.optionalFieldOf("cargo", 0L).forGetter(VoidDragonRecord::cargo)
  ).apply(i, VoidDragonRecord::new));

  /// A new dragon: full health, no load, no trip, resting at `rest`.
  static VoidDragonRecord grown(UUID owner, Line line, Place rest) {
    // Each call draws a fresh random id, so two grown dragons never share one by construction.
    return new VoidDragonRecord(UUID.randomUUID(), owner, line, FULL_HEALTH, rest, MoteLoad.NONE, Optional.empty(), 0L, 0L);
  }

  /// The amount of the load this dragon carries.
  public long carried() {
    return load.amount();
  }

  /// This dragon with `points` less health, never below one.
  public VoidDragonRecord weakened(int points) {
    // Weakening never kills: 5 health less 10 points leaves 1.
    return new VoidDragonRecord(id, owner, line, Math.max(1, health - points), rest, load, trip, towardEgg, cargo);
  }

  /// This dragon with `points` more health, capped at full health.
  VoidDragonRecord healed(int points) {
    // For example, 95 health and 10 points heal to 100.
    return new VoidDragonRecord(id, owner, line, Math.min(FULL_HEALTH, health + points), rest, load, trip, towardEgg, cargo);
  }

  VoidDragonRecord resting(Place rest) {
    return new VoidDragonRecord(id, owner, line, health, rest, load, trip, towardEgg, cargo);
  }

  VoidDragonRecord carrying(Load load) {
    return new VoidDragonRecord(id, owner, line, health, rest, load, trip, towardEgg, cargo);
  }

  /// This dragon on `trip`, or without one when it is empty.
  VoidDragonRecord on(Optional<Trip> trip) {
    return new VoidDragonRecord(id, owner, line, health, rest, load, trip, towardEgg, cargo);
  }

  /// Adds `cargo` to the cargo delivered and `motes` toward the next egg.
  VoidDragonRecord unloaded(long cargo, long motes) {
    // Both values are added to, not replaced; the load and trip stay as they were.
    return new VoidDragonRecord(id, owner, line, health, rest, load, trip, towardEgg + motes, this.cargo + cargo);
  }

  /// This dragon with nothing toward an egg and its cargo set to `cargo`.
  public VoidDragonRecord agedTo(long cargo) {
    // Egg progress restarts at zero, whatever it was.
    return new VoidDragonRecord(id, owner, line, health, rest, load, trip, 0L, cargo);
  }

  /// This dragon after spending `carried` of what it has toward an egg.
  VoidDragonRecord laid(long carried) {
    // The difference is not floored, so `carried` above `towardEgg` leaves it negative.
    return new VoidDragonRecord(id, owner, line, health, rest, load, trip, towardEgg - carried, cargo);
  }
}
