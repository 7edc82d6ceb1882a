package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

/// Every dragon, keyed by id. `onChange` runs after each change made here.
public final class VoidDragons {
  /**
   * Saved as a list in insertion order; on reading, a repeated id keeps its last record.
   */
  public static final Codec<VoidDragons> CODEC =
      VoidDragonRecord.CODEC.listOf().xmap(VoidDragons::read, dragons -> List.copyOf(dragons.all()));

  private final Map<UUID, VoidDragonRecord> dragons = new LinkedHashMap<>();
  /**
   * A no-op until set, so changes made before `onChange` is called are safe to run.
   */
  private Runnable onChange = () -> {};

  /// Sets what runs after each change.
  public void onChange(Runnable onChange) {
    // Replaces any earlier callback; only one runs.
    this.onChange = onChange;
  }

  /// Adds a new dragon on the mote line, resting at `rest`.
  public VoidDragonRecord add(UUID owner, Place rest) {
    return add(owner, Line.MOTE, rest);
  }

  /// Adds a new dragon of `line`, resting at `rest`.
  public VoidDragonRecord add(UUID owner, Line line, Place rest) {
    var dragon = VoidDragonRecord.grown(owner, line, rest);
    dragons.put(dragon.id(), dragon);
    onChange.run();

    return dragon;
  }

  public void update(VoidDragonRecord dragon) {
    // Only a dragon already held is replaced; an unknown id is ignored and `onChange` doesn't run.
    if (dragons.replace(dragon.id(), dragon) != null) {
      onChange.run();
    }
  }

  public void remove(UUID id) {
    if (dragons.remove(id) != null) {
      onChange.run();
    }
  }

  /// Removes every dragon resting at a place matching `at`, or on a trip
  /// whose destination, source or extra stop matches it, and returns them.
  public List<VoidDragonRecord> removeAt(Predicate<Place> at) {
    // Collected into a list first so removing doesn't change `dragons` while its values are
    // streamed.
    var gone = dragons.values().stream()
        .filter(dragon -> at.test(dragon.rest()) || dragon.trip()
            .map(trip -> at.test(trip.destination())
                || trip.source().filter(at).isPresent()
                || trip.added().filter(at).isPresent())
            .orElse(false))
        .toList();

    if (!gone.isEmpty()) {
      gone.forEach(dragon -> dragons.remove(dragon.id()));
      // Runs once for the whole batch, not per dragon.
      onChange.run();
    }

    return gone;
  }

  public Optional<VoidDragonRecord> get(UUID id) {
    return Optional.ofNullable(dragons.get(id));
  }

  public Collection<VoidDragonRecord> all() {
    // A live read-only view that shows later changes, not a snapshot.
    return Collections.unmodifiableCollection(dragons.values());
  }

  private static VoidDragons read(List<VoidDragonRecord> records) {
    var dragons = new VoidDragons();
    records.forEach(dragon -> dragons.dragons.put(dragon.id(), dragon));
    return dragons;
  }
}
