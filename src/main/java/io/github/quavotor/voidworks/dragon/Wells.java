package io.github.quavotor.voidworks.dragon;

import java.util.Collections;
import java.util.List;
import java.util.OptionalLong;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

/// The wells dragons take motes from and put them into.
public interface Wells {

  /// A well at `place`, with an optional `target`, its `pressure` and
  /// `capacity`, the `motes` it holds by key, and the places in its
  /// `network`.
  record Well(Place place, OptionalLong target, int pressure, long capacity,
              SortedMap<Integer, Long> motes, Set<Place> network) {
    /**
     * Copied so later changes to the caller's map or set don't show; `Set.copyOf` throws on a null
     * place.
     */
    public Well {
      motes = Collections.unmodifiableSortedMap(new TreeMap<>(motes));
      network = Set.copyOf(network);
    }
  }

  /// The wells of `owner`.
  List<Well> of(UUID owner);

  /// Takes `amount` motes of grade `grade` from `well`; returns the motes taken.
  long take(Place well, int grade, long amount);

  /// Puts `amount` motes of grade `grade` into `well`; returns the motes put.
  long put(Place well, int grade, long amount);

  /// Whether `well` is loaded.
  boolean loaded(Place well);

  /// Lays at `well` for `line`; returns whether it did.
  boolean lay(Place well, Line line);
}
