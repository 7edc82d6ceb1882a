package io.github.quavotor.voidworks.dragon;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/** What a dragon carries, as the trip planning sees it. */
interface Cargo {
	/** The amount this cargo counts. */
	long load();

	/** How much {@code target} still lacks, with the {@code bound} trips counted. */
	long shortfall(Stop target, List<Trip> bound);

	/** How much room the storage at {@code stop} has to spare. */
	long room(Stop stop);

	/** What {@code stop} offers toward an order at {@code to}, with the loading and bound trips counted against it. */
	long offer(Stop stop, Stop to, List<Trip> loading, List<Trip> bound);

	/** The order in which sources are tried for {@code target}. */
	Comparator<Stop> sources(Stop target);

	/** Whether {@code stop} wants what {@code load} carries. */
	boolean wants(Stop stop, Load load);

	/** Plans the leg of {@code trip} from {@code from} toward {@code to}. */
	Trip planning(Trip trip, Stop from, Stop to, long most, List<Trip> loading, List<Trip> bound);

	/** Takes {@code amount} at {@code stop}, seen at {@code at}, toward {@code target}. */
	Handled take(Stop stop, Place at, Stop target, long amount, List<Trip> loading, List<Trip> bound);

	/** Puts {@code amount} of what {@code carrying} holds into the storage at {@code stop}, seen at {@code at}. */
	Handled put(Load carrying, Place at, Stop stop, long amount, boolean stow);

	/** Sheds what {@code carrying} holds at {@code stop}, returning the load left or nothing. */
	Optional<Load> shed(Load carrying, Place at, Stop stop, long keep, long healing);

	/** The load after handling, and the passings it caused. */
	record Handled(Load load, List<Passing> passing) {
		/**
		 * A handling that caused no passings.
		 */
		static Handled unseen(Load load) {
			return new Handled(load, List.of());
		}

		/**
		 * Copied to an immutable list, so later changes to the caller's list do not show.
		 * List.copyOf throws on a null list or null elements.
		 */
		public Handled {
			passing = List.copyOf(passing);
		}
	}
}
