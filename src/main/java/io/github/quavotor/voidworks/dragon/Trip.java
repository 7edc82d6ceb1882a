package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;

/// A dragon's trip from `source` to `destination`, currently in stage `leg`.
///
/// `until` is when the current stage ends. While diving, `countedTo` is the
/// time the dive was last counted at and `toCover` the distance still left
/// from there. `claimed` and `items` describe the load the trip carries, and
/// `added` is an extra stop the trip turns to. `source` is empty for a trip
/// with nowhere to pull from.
public record Trip(
    Optional<Place> source,
    Place destination,
    long claimed,
    boolean stow,
    Leg leg,
    long until,
    long countedTo,
    long toCover,
    Optional<Place> added,
    /// The items behind `claimed`, by item, or empty where none were recorded.
    Map<Identifier, Long> items,
    /// The handling last recorded for this trip, if any.
    Optional<Handling> handling
) {

  /// The stage a trip is in.
  public enum Leg implements StringRepresentable {
    TO_SOURCE("to_source"),
    LOADING("loading"),
    TO_DESTINATION("to_destination"),
    UNLOADING("unloading"),
    TO_CALL("to_call"),
    WAITING("waiting"),
    TO_PICKED("to_picked"),
    SETTING_DOWN("setting_down");

    /**
     * Each leg is saved under its own name string, so renaming one of these strings breaks reading
     * saved trips.
     */
    static final Codec<Leg> CODEC = StringRepresentable.fromEnum(Leg::values);

    private final String name;

    Leg(String name) {
      this.name = name;
    }

    @Override
    public String getSerializedName() {
      return name;
    }
  }

  /**
   * `counted_to` is always written, and is only ever missing from data saved without it, where it
   * is read back as `until`.
   */
  public static final Codec<Trip> CODEC = RecordCodecBuilder.create(i -> i.group(
      Place.CODEC.optionalFieldOf("source").forGetter(Trip::source),
      Place.CODEC.fieldOf("destination").forGetter(Trip::destination),
      Codec.LONG.fieldOf("claimed").forGetter(Trip::claimed),
      Codec.BOOL.optionalFieldOf("stow", false).forGetter(Trip::stow),
      Leg.CODEC.fieldOf("leg").forGetter(Trip::leg),
      Codec.LONG.fieldOf("until").forGetter(Trip::until),
      // Falls back to `until` when absent.
      Codec.LONG.optionalFieldOf("counted_to").forGetter(trip -> Optional.of(trip.countedTo())),
      // Defaults to nothing left to cover.
      Codec.LONG.optionalFieldOf("to_cover", 0L).forGetter(Trip::toCover),
      Place.CODEC.optionalFieldOf("added").forGetter(Trip::added),
      // Defaults to no items.
      Codec.unboundedMap(Identifier.CODEC, Codec.LONG).optionalFieldOf("items", Map.of()).forGetter(Trip::items),
      // Defaults to no recorded handling.
      Handling.CODEC.optionalFieldOf("handling").forGetter(Trip::handling)
  ).apply(i, (source, destination, claimed, stow, leg, until, countedTo, toCover, added, items, handling) ->
      new Trip(source, destination, claimed, stow, leg, until, countedTo.orElse(until), toCover, added, items, handling)));

  /**
   * `Map.copyOf` throws on a null key or value, so `items` must hold neither.
   */
  public Trip {
    // Keeps an immutable copy, so callers can't change a trip's items afterwards.
    items = Map.copyOf(items);
  }

  // The shorter forms leave the trailing fields empty.
  public Trip(
      Optional<Place> source,
      Place destination,
      long claimed,
      boolean stow,
      Leg leg,
      long until,
      long countedTo,
      long toCover,
      Optional<Place> added,
      Map<Identifier, Long> items
  ) {
    // Any recorded handling is left empty here, so every method that goes through this form drops
    // it.
    this(source, destination, claimed, stow, leg, until, countedTo, toCover, added, items, Optional.empty());
  }

  public Trip(
      Optional<Place> source,
      Place destination,
      long claimed,
      boolean stow,
      Leg leg,
      long until,
      long countedTo,
      long toCover,
      Optional<Place> added
  ) {
    this(source, destination, claimed, stow, leg, until, countedTo, toCover, added, Map.of());
  }

  public Trip(
      Optional<Place> source,
      Place destination,
      long claimed,
      boolean stow,
      Leg leg,
      long until,
      long countedTo,
      long toCover
  ) {
    this(source, destination, claimed, stow, leg, until, countedTo, toCover, Optional.empty());
  }

  /// A newly planned trip, with all its timers at zero.
  static Trip planned(Optional<Place> source, Place destination, long claimed, boolean stow, Leg leg) {
    return new Trip(source, destination, claimed, stow, leg, 0L, 0L, 0L);
  }

  /// This trip moved on to `leg`, ending at `until`; any recorded handling is
  /// dropped.
  Trip then(Leg leg, long until) {
    // `countedTo` and `toCover` are kept, so a dive's progress carries into the next leg.
    return new Trip(source, destination, claimed, stow, leg, until, countedTo, toCover, added, items);
  }

  /// This trip turned to `leg` toward the extra stop `place`, with its timers
  /// reset.
  Trip adding(Leg leg, Place place) {
    // The claim and items are kept; only the timers and the extra stop change.
    return new Trip(source, destination, claimed, stow, leg, 0L, 0L, 0L, Optional.of(place), items);
  }

  /// This trip back on its way to `destination`, with its timers reset and
  /// the extra stop cleared.
  Trip goingOn() {
    return new Trip(source, destination, claimed, stow, Leg.TO_DESTINATION, 0L, 0L, 0L, Optional.empty(), items);
  }

  /// This trip with `claimed` and `items` replaced.
  Trip claiming(long claimed, Map<Identifier, Long> items) {
    return new Trip(source, destination, claimed, stow, leg, until, countedTo, toCover, added, items, handling);
  }

  /// This trip with `handling` recorded in place of the old one.
  Trip seen(Optional<Handling> handling) {
    return new Trip(source, destination, claimed, stow, leg, until, countedTo, toCover, added, items, handling);
  }

  /// When the current stage began, for a stage lasting `stopTicks`.
  public long began(int stopTicks) {
    // Only meaningful for a stage of fixed length; for example, `until` 200 with `stopTicks` 40
    // began at 160.
    return until - stopTicks;
  }

  /// This trip claiming the amount and items of `load`.
  Trip claiming(Load load) {
    return claiming(load.amount(), load.items());
  }

  /// This trip claiming nothing.
  Trip claimingNothing() {
    return claiming(0L, Map.of());
  }

  /// This trip's claim trimmed to what `issued` actually holds, item by item
  /// and in total; items left at nothing are dropped.
  Trip claimingAtMost(Load issued) {
    Map<Identifier, Long> given = issued.items();
    var left = new LinkedHashMap<Identifier, Long>();
    items.forEach((item, count) -> {
      // An item missing from `issued` counts as zero and is dropped, and items only in `issued`
      // are never added.
      long most = Math.min(count, given.getOrDefault(item, 0L));
      if (most > 0) {
        left.put(item, most);
      }
    });

    // The total is trimmed on its own, so it need not equal the sum of the trimmed items.
    return claiming(Math.min(claimed, issued.amount()), left);
  }

  /// This trip diving from `now` with `toCover` still to go at `speed`; the
  /// stage ends once it is covered.
  Trip diving(long now, long toCover, int speed) {
    // Rounds up so a partial last tick still counts; for example, 250 at speed 100 from tick 10
    // ends at 13. A zero `speed` throws.
    return new Trip(source, destination, claimed, stow, leg, now + Math.ceilDiv(toCover, speed), now, toCover, added, items);
  }

  /// How far the dive has got by `now`: the time it ends at `speed`, or `now`
  /// while it is still under way.
  long divedTo(long now, int speed) {
    // For example, `countedTo` 10, `toCover` 250 and speed 100 end at 13, so at tick 11 this gives
    // 11.
    return Math.min(now, countedTo + Math.ceilDiv(toCover, speed));
  }

  /// This dive counted up to time `upTo`, having moved at `oldSpeed` since
  /// `countedTo`, and going on at `speed`.
  Trip covered(long upTo, int oldSpeed, int speed) {
    // Distance moved is taken off at the old speed and floored at zero; for example, 250 at 100
    // counted from 10 to 12 leaves 50, then timed at the new `speed` from 12.
    return diving(upTo, Math.max(0L, toCover - (upTo - countedTo) * oldSpeed), speed);
  }

  /// Where the current stage is heading, or empty while the dragon stands.
  Optional<Place> divingTo() {
    // No default, so a new leg won't compile until it is placed here.
    return switch (leg) {
      case TO_SOURCE -> source;
      case TO_DESTINATION -> Optional.of(destination);
      case TO_CALL, TO_PICKED -> added;
      case UNLOADING, WAITING, LOADING, SETTING_DOWN -> Optional.empty();
    };
  }

  /// Whether this trip is heading to or waiting at `place` as its extra stop.
  boolean answering(Place place) {
    // `WAITING` counts as answering even though `divingTo` gives it no heading.
    return (leg == Leg.TO_CALL || leg == Leg.WAITING) && added.equals(Optional.of(place));
  }
}
