package io.github.quavotor.voidworks.network;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.quavotor.voidworks.energy.MoteResource;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.IntSupplier;
import java.util.function.ToIntBiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ExtraCodecs;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * The voidstone networks of a world: every store, the network each one belongs to, and the flow
 * of motes between touching stores.
 *
 * <p>The capacities are read at the moment they are needed, never frozen at construction, so a
 * config change reaches every store already made.
 */
public final class VoidNetworks {
	/** How many steps a want lasts after it was last made. */
	static final int WANTED_STEPS = 4;
	static final int EVERY_GRADE = 1;
	private final IntSupplier perVoidstone;
	private final IntSupplier perWell;
	private final Map<BlockPos, MoteStore> stores = new HashMap<>();
	/** Every offset a store covers besides its own position, with the stores that cover it. */
	private final Map<BlockPos, List<MoteStore>> parts = new HashMap<>();
	private final Map<MoteStore, MoteNetwork> networkOf = new IdentityHashMap<>();
	/** Every store that asked for motes, with the step its wish runs out and the grade it asked up to. */
	private final Map<MoteStore, Wanted> wanted = new IdentityHashMap<>();
	/** The number of {@link #conduct} steps taken so far. */
	private long step;
	/** Called whenever what is saved changes. */
	private Runnable changed = () -> {};

	/** The capacity each {@linkplain StoreKind kind} holds, read whenever it is needed. */
	public VoidNetworks(IntSupplier perVoidstone, IntSupplier perWell) {
		this.perVoidstone = perVoidstone;
		this.perWell = perWell;
	}

	void onChange(Runnable changed) {
		this.changed = changed;
	}

	void changed() {
		changed.run();
	}

	/** The room one store of a given {@code kind} gives. */
	long capacity(StoreKind kind) {
		return switch (kind) {
			case VOIDSTONE -> perVoidstone.getAsInt();
			case WELL -> perWell.getAsInt();
		};
	}

	/** A voidstone store that belongs to no network. */
	MoteStore empty() {
		return new MoteStore(BlockPos.ZERO, StoreKind.VOIDSTONE, this);
	}

	/** The store whose position is {@code pos}, if there is one. */
	public Optional<MoteStore> store(BlockPos pos) {
		return Optional.ofNullable(this.stores.get(pos));
	}

	/** The network {@code pos} belongs to, if it is on one. */
	public Optional<MoteNetwork> at(BlockPos pos) {
		return store(pos).map(networkOf::get);
	}

	/** Ties {@code pos} into the network it touches, or a new network of it standing alone. */
	public void join(BlockPos pos) {
		join(pos, StoreKind.VOIDSTONE);
	}

	public void join(BlockPos pos, StoreKind kind) {
		join(pos, kind, Set.of());
	}

	/**
	 * Ties {@code pos} into the network it touches, or a new network of it standing alone, with
	 * {@code parts} as its {@linkplain MoteStore#parts offsets}. Networks it touches are merged
	 * into the largest of them. A position that already holds a store is left as it is.
	 */
	public void join(BlockPos pos, StoreKind kind, Set<BlockPos> parts) {
		pos = pos.immutable();
		if (this.stores.containsKey(pos)) return;
		MoteStore store = new MoteStore(pos, kind, parts, this);
		// Computed before the store is registered; faces() leaves the store itself out either way.
		List<MoteNetwork> touching = touching(store);
		MoteNetwork network;
		if (touching.isEmpty()) {
			network = new MoteNetwork();
		} else {
			// Merging into the largest network moves the fewest stores to a new network.
			network = touching.stream().max(Comparator.comparingInt(MoteNetwork::size)).orElseThrow();
			for (MoteNetwork other : touching) {
				if (other != network) {
					network.stores.addAll(other.stores);
					other.stores.forEach(moved -> this.networkOf.put(moved, network));
				}
			}
		}
		network.stores.add(store);
		this.stores.put(pos, store);
		// Each offset lists every store that covers it, so neighbours can find the store from any
		// of its offsets.
		store.parts().forEach(part -> this.parts.computeIfAbsent(part, k -> new ArrayList<>()).add(store));
		this.networkOf.put(store, network);
		changed.run();
	}

	/** Takes {@code pos} out of its network, splitting the network when the store held it together. */
	public void leave(BlockPos pos) {
		MoteStore store = this.stores.remove(pos);
		if (store == null) return;
		for (BlockPos part : store.parts()) {
			List<MoteStore> sharing = this.parts.get(part);
			sharing.remove(store);
			// An offset no store covers any more is removed, so the map holds only covered
			// offsets.
			if (sharing.isEmpty()) this.parts.remove(part);
		}
		MoteNetwork network = networkOf.remove(store);
		network.stores.remove(store);
		// The store is already gone from `stores` and `parts`, so the walk in split() cannot cross
		// it.
		split(network);
		changed.run();
	}

	/** Takes {@code pos} out of its network and hands over what it held by grade, for the block to carry in its item. */
	public SortedMap<Integer, Long> withdraw(BlockPos pos) {
		TreeMap<Integer, Long> held = new TreeMap<>();
		MoteStore store = this.stores.get(pos);
		if (store == null)
			return held;
		for (int slot = 0; slot < MoteStore.SLOTS; slot++) {
			// Read before leave(), which removes the store.
			if (store.motes[slot] > 0) held.put(MoteStore.grade(slot), store.motes[slot]);
		}
		leave(pos);
		return held;
	}

	/** Joins a store back into the network, seeded with what it held by grade, each grade capped at the store's room. */
	public void rejoin(BlockPos pos, StoreKind kind, Set<BlockPos> parts, Map<Integer, Long> motes) {
		join(pos, kind, parts);
		// join() leaves an existing store as it is, so the motes are then added to that store.
		MoteStore store = this.stores.get(pos.immutable());
		motes.forEach((grade, count) ->
				store.motes[MoteStore.slot(grade)] += Math.min(count, store.room()));
		changed.run();
	}

	/** Splits {@code network} into its connected parts: the first part keeps the network, every
	 * other part gets a network of its own. */
	private void split(MoteNetwork network) {
		// Insertion order keeps the choice of which part keeps the network repeatable.
		LinkedHashSet<MoteStore> unvisited = new LinkedHashSet<>(network.stores);
		boolean first = true;
		while (!unvisited.isEmpty()) {
			List<MoteStore> part = component(unvisited.iterator().next());
			unvisited.removeAll(part);
			if (first) {
				// The first part keeps the existing network object, so its stores need no new
				// mapping in networkOf.
				network.stores.retainAll(part);
				first = false;
			} else {
				MoteNetwork moved = new MoteNetwork();
				moved.stores.addAll(part);
				for (MoteStore store : part) {
					this.networkOf.put(store, moved);
				}
			}
		}
	}

	/** The stores reachable from {@code start} right now, in breadth-first order. */
	private List<MoteStore> component(MoteStore start) {
		List<MoteStore> reached = new ArrayList<>();
		Set<MoteStore> seen = new HashSet<>();
		ArrayDeque<MoteStore> queue = new ArrayDeque<>();
		queue.add(start);
		seen.add(start);
		while (!queue.isEmpty()) {
			MoteStore store = queue.poll();
			reached.add(store);
			// A store touching at several faces or offsets shows up more than once; `seen` keeps
			// it to one visit.
			for (Face face : faces(store)) {
				if (seen.add(face.store())) queue.add(face.store());
			}
		}
		return reached;
	}

	/** The room of the network {@code pos} is on, or the room it would have if a voidstone joined there. */
	public long roomIfJoined(BlockPos pos) {
		Optional<MoteNetwork> already = at(pos);
		if (already.isPresent()) return already.get().room();
		List<Face> faces = new ArrayList<>();
		// There is no store at `pos` yet, so none to exclude.
		faces(null, pos, faces);
		// Counted once per network: with 1000 per voidstone and networks of room 500 and 300
		// touching, the result is 1800.
		return this.perVoidstone.getAsInt()
				+ faces.stream()
				.map(face -> this.networkOf.get(face.store()))
				.distinct()
				.mapToLong(MoteNetwork::room)
				.sum();
	}

	/** Stores {@code amount} motes of {@code mote} into {@code pos}'s network, taking as many as it fits. */
	public int deposit(BlockPos pos, MoteResource mote, int amount, TransactionContext transaction) {
		int slot = MoteStore.slot(mote.grade());
		return nearestFirst(pos, amount, (store, left) -> store.insert(slot, mote, left, transaction));
	}

	/** Takes {@code amount} motes of {@code mote} from {@code pos}'s network, as many as it holds. */
	public int draw(BlockPos pos, MoteResource mote, int amount, TransactionContext transaction) {
		int slot = MoteStore.slot(mote.grade());
		return nearestFirst(pos, amount, (store, left) -> store.extract(slot, mote, left, transaction));
	}

	/** Applies {@code move} to the store at {@code pos}, then the next nearest, and so on through the
	 * network until {@code amount} is moved; returns how much was moved. */
	private int nearestFirst(BlockPos pos, int amount, ToIntBiFunction<MoteStore, Integer> move) {
		MoteStore start = this.stores.get(pos);
		if (start == null) return 0;
		int left = amount;
		// Breadth-first order serves nearer stores first; every store works in the same
		// transaction, so a rollback undoes all of them.
		for (MoteStore store : component(start)) {
			if (left == 0) break;
			left -= move.applyAsInt(store, left);
		}
		return amount - left;
	}

	/**
	 * Moves motes one step across every face, each grade evening out the
	 * {@linkplain MoteStore#pressure pressure} on both sides, at most {@code rate} per face and grade.
	 * Motes that arrived at a store during this step are not passed on again in the same step.
	 * Every move made is returned.
	 */
	public List<Flow> conduct(int rate) {
		// The step advances before wants are read, so a want made at step 10 runs until 14: steps
		// 11 to 14 see it and step 15 drops it, which is WANTED_STEPS steps.
		step++;
		Map<MoteStore, Toward> toWanted = distancesToWanted();
		List<Flow> flows = new ArrayList<>();
		// Counts per receiving store and slot how much it was given this step.
		java.util.IdentityHashMap<MoteStore, long[]> arrived = new java.util.IdentityHashMap<>();
		for (MoteStore from : java.util.List.copyOf(this.stores.values())) {
			List<Face> faces = faces(from);
			// Grades are the outer loop, so each face gets at most `rate` per grade, and earlier
			// faces see more of the source than later ones.
			for (int slot = 0; slot < MoteStore.SLOTS; slot++) {
				for (Face face : faces) {
					final MoteStore to = face.store();
					// Motes that reached `from` earlier in this step stay put: a store holding 10,
					// 4 of which just arrived, can give at most 6.
					long committed = arrived.containsKey(from) ? arrived.get(from)[slot] : 0L;
					long available = from.motes[slot] - committed;
					if (available <= 0L) continue;
					// The cast is in range because `rate` is itself an int.
					final int want = (int) Math.min(rate, available);
					int count = flow(from, to, slot, want, toWanted);
					if (count > 0) {
						from.motes[slot] -= count;
						to.motes[slot] += count;
						arrived.computeIfAbsent(to, ignored -> new long[MoteStore.SLOTS])[slot] += count;
						flows.add(new Flow(face.from(), face.to(), MoteStore.grade(slot), count));
					}
				}
			}
		}
		// Marks a change only when something moved.
		if (!flows.isEmpty()) changed.run();
		return flows;
	}

	/**
	 * How many motes of one grade cross from {@code from} to {@code to} this step, at most {@code most}.
	 * A well on the way to a want is not filled with grades above the wanted one. When the pressures
	 * are already even, a single mote still moves toward a want: out of a well, or to a store nearer
	 * the want when that does not raise its pressure above the giver's.
	 */
	private int flow(MoteStore from, MoteStore to, int slot, int most, Map<MoteStore, Toward> toWanted) {
		// `from` stands nearer the want than the well `to`, so the well takes no grade above the
		// wanted one.
		if (to.kind() == StoreKind.WELL && onTheirWay(from, to, slot, toWanted)) return 0;
		// Evening out comes first; the single nudge below is tried only when not one mote can move
		// that way.
		int even = evening(from, to, slot, most);
		if (even > 0) return even;
		else if (most > 0 && to.room() > 0
				&& (wellGives(from, to, slot, toWanted)
				|| nearer(to, from, toWanted)
				&& from.pressure(slot, from.motes[slot]) >= to.pressure(slot, to.motes[slot] + 1))) {
			return 1;
		} else return even;
	}

	/** {@code from} is a well and {@code to} stands between it and a want asking below this grade. */
	private static boolean wellGives(MoteStore from, MoteStore to, int slot, Map<MoteStore, Toward> toWanted) {
		// Only a well lets go of a grade that `to` may not pass on, and only toward a store nearer
		// the want.
		return from.kind() == StoreKind.WELL
				&& onTheirWay(to, from, slot, toWanted);
	}

	/** {@code at} stands closer to a want than {@code from}, and the grade is above the one wanted. */
	private static boolean onTheirWay(MoteStore at, MoteStore from, int slot, Map<MoteStore, Toward> toWanted) {
		return nearer(at, from, toWanted)
				&& MoteStore.grade(slot) > toWanted.get(at).pressure();
	}

	private static boolean nearer(MoteStore to, MoteStore from, Map<MoteStore, Toward> toWanted) {
		Toward toward = toWanted.get(to);
		Toward away = toWanted.get(from);
		// A store without an entry cannot reach any want, so it is never nearer; any store that
		// reaches one is nearer than a store that reaches none.
		return toward != null && (away == null || toward.distance() < away.distance());
	}

	/** Ask for motes at the baseline grade: same as {@link #want(BlockPos, int)} with grade 1. */
	public void want(BlockPos pos) {
		want(pos, EVERY_GRADE);
	}

	/** A wish for motes: the step it runs out after, and the grade it asks up to. */
	private record Wanted(long until, int pressure) {}

	/** How many faces away the nearest want is, and the grade that want asks up to. */
	private record Toward(int distance, int pressure) {}

	/**
	 * Asks for motes at {@code pos} for the next {@link #WANTED_STEPS} steps, up to grade {@code pressure}.
	 * Has no effect where there is no store.
	 */
	public void want(BlockPos pos, int pressure) {
		MoteStore store = this.stores.get(pos);
		// A repeated want replaces the earlier one, resetting its end and its grade.
		if (store != null) wanted.put(store, new Wanted(step + WANTED_STEPS, pressure));
	}

	/** Every store's distance in faces to its nearest live want, with the grade that want asks up to. */
	private Map<MoteStore, Toward> distancesToWanted() {
		if (this.wanted.isEmpty()) return Map.of();
		// Drop wants that ran out and wants whose store is gone.
		this.wanted.values().removeIf(want -> want.until() < this.step);
		// A store that was replaced at the same position is a different object, so its old want is
		// dropped.
		this.wanted.keySet().removeIf(store -> this.stores.get(store.pos()) != store);
		Map<MoteStore, Toward> distances = new java.util.IdentityHashMap<>();
		ArrayDeque<MoteStore> queue = new ArrayDeque<>();
		// Every want starts at distance 0, so each store keeps the first want that reaches it in
		// breadth-first order.
		wanted.forEach((store, want) -> {
			distances.put(store, new Toward(0, want.pressure()));
			queue.add(store);
		});
		while (!queue.isEmpty()) {
			MoteStore store = queue.poll();
			Toward toward = distances.get(store);
			for (Face face : faces(store)) {
				if (!distances.containsKey(face.store())) {
					distances.put(face.store(), new Toward(toward.distance() + 1, toward.pressure()));
					queue.add(face.store());
				}
			}
		}
		return distances;
	}

	/**
	 * The most motes, up to {@code most} and the receiver's room, that can cross one face while the
	 * source's pressure stays at least the receiver's; found by binary search.
	 */
	private static int evening(MoteStore from, MoteStore to, int slot, int most) {
		int low = 0;
		// When `most` or the room is 0 or less, the loop never runs and the result is 0.
		int high = (int) Math.min(most, to.room());
		while (low < high) {
			// Rounding mid up lets `low = mid` always make progress: with low 0 and high 1 the
			// midpoint is 1, not 0. The unsigned shift keeps the sum from turning negative.
			int mid = (low + high + 1) >>> 1;
			// This relies on pressure falling as the source gives and rising as the receiver
			// takes, so the test changes from true to false only once.
			if (from.pressure(slot, from.motes[slot] - mid) >= to.pressure(slot, to.motes[slot] + mid)) low = mid;
			else high = mid - 1;
		}
		return low;
	}

	/**
	 * {@code count} motes of {@code grade} crossed from {@code from} to {@code to} this step.
	 */
	public record Flow(BlockPos from, BlockPos to, int grade, int count) {
	}

	/** One store touching another: {@code from} is the touching store's own position or offset,
	 * {@code to} the neighbouring block, {@code store} the store found there. */
	private record Face(BlockPos from, BlockPos to, MoteStore store) {}

	/** What touches {@code store} at its position or any of its offsets. */
	private List<Face> faces(MoteStore store) {
		List<Face> faces = new ArrayList<>();
		faces(store, store.pos(), faces);
		store.parts().forEach(part -> faces(store, part, faces));
		return faces;
	}

	/** Appends every store next to {@code from} to {@code faces}, except {@code store} itself. */
	private void faces(@Nullable MoteStore store, BlockPos from, List<Face> faces) {
		for (Direction direction : Direction.values()) {
			BlockPos to = from.relative(direction);
			for (MoteStore other : occupants(to)) {
				if (other != store) faces.add(new Face(from, to, other));
			}
		}
	}

	/** The stores at {@code pos}: the one standing there, then every store that has {@code pos} as an offset. */
	private List<MoteStore> occupants(BlockPos pos) {
		MoteStore store = this.stores.get(pos);
		List<MoteStore> sharing = this.parts.getOrDefault(pos, List.of());
		// The shared list is handed out as it is; callers only read it.
		if (store == null) return sharing;
		List<MoteStore> occupants = new ArrayList<>(sharing.size() + 1);
		occupants.add(store);
		occupants.addAll(sharing);
		return occupants;
	}

	/** Every network touching {@code store}, counted once each. */
	private List<MoteNetwork> touching(MoteStore store) {
		LinkedHashSet<MoteNetwork> networks = new LinkedHashSet<>();
		// A network touched on many faces is listed once, in the order first touched.
		faces(store).forEach(face -> networks.add(this.networkOf.get(face.store())));
		return List.copyOf(networks);
	}

	/** The motes of one grade a store holds. */
	private record SavedMotes(int grade, long count) {
		static final Codec<SavedMotes> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				MoteResource.CODEC.xmap(MoteResource::grade, MoteResource::of).fieldOf("grade").forGetter(SavedMotes::grade),
				Codec.LONG.fieldOf("count").forGetter(SavedMotes::count)
		).apply(instance, SavedMotes::new));
	}

	/** One saved store: where it stands, its kind, what it holds and its offsets. */
	private record SavedStore(
			BlockPos pos, StoreKind kind, List<SavedMotes> motes,
			List<BlockPos> parts
	) {
		static final Codec<SavedStore> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				BlockPos.CODEC.fieldOf("pos").forGetter(SavedStore::pos),
				StoreKind.CODEC.optionalFieldOf("kind", StoreKind.VOIDSTONE).forGetter(SavedStore::kind),
				SavedMotes.CODEC.listOf().fieldOf("motes").forGetter(SavedStore::motes),
				BlockPos.CODEC.listOf().optionalFieldOf("parts", List.of()).forGetter(SavedStore::parts)
		).apply(instance, SavedStore::new));
	}

	private record Saved(List<SavedStore> stores) {
		static final Codec<Saved> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				SavedStore.CODEC.listOf().fieldOf("stores").forGetter(Saved::stores)
		).apply(instance, Saved::new));
	}

	/**
	 * The older save format: a pool of voidstones sharing one set of motes. It is still read, and
	 * its motes are deposited into the rejoined network.
	 */
	private record SavedPool(List<BlockPos> voidstone, List<SavedMotes> motes) {
		static final Codec<SavedPool> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				ExtraCodecs.nonEmptyList(BlockPos.CODEC.listOf()).fieldOf("voidstone").forGetter(SavedPool::voidstone),
				SavedMotes.CODEC.listOf().fieldOf("motes").forGetter(SavedPool::motes)
		).apply(instance, SavedPool::new));
	}

	/** Reads both formats; always writes the per-store one. */
	public static Codec<VoidNetworks> codec(IntSupplier perVoidstone, IntSupplier perWell) {
		// The per-store format is tried first, then the list of pools.
		return Codec.either(Saved.CODEC, SavedPool.CODEC.listOf()).xmap(
				saved -> saved.map(
						stores -> read(perVoidstone, perWell, stores),
						pools -> readPools(perVoidstone, perWell, pools)
				),
				networks -> Either.left(networks.write())
		);
	}

	private static VoidNetworks read(IntSupplier perVoidstone, IntSupplier perWell, Saved saved) {
		VoidNetworks networks = new VoidNetworks(perVoidstone, perWell);
		for (SavedStore entry : saved.stores()) {
			// join() ignores a position already taken, so the motes of a repeated entry go into
			// the first store there; counts read here are not capped by room.
			networks.join(entry.pos(), entry.kind(), Set.copyOf(entry.parts()));
			MoteStore store = networks.stores.get(entry.pos());
			for (SavedMotes motes : entry.motes())
				store.motes[MoteStore.slot(motes.grade())] += motes.count();
		}
		return networks;
	}

	private static VoidNetworks readPools(IntSupplier perVoidstone, IntSupplier perWell, List<SavedPool> pools) {
		VoidNetworks networks = new VoidNetworks(perVoidstone, perWell);
		for (SavedPool pool : pools) {
			// The pool's motes are deposited into its first voidstone and spread nearest-first
			// across the network it joined.
			pool.voidstone().forEach(networks::join);
			try (Transaction transaction = Transaction.openRoot()) {
				for (SavedMotes motes : pool.motes())
					networks.deposit(pool.voidstone().getFirst(),
							MoteResource.of(motes.grade()), (int) Math.min(Integer.MAX_VALUE, motes.count()), transaction);
				transaction.commit();
			}
		}
		return networks;
	}

	private Saved write() {
		List<SavedStore> saved = new ArrayList<>();
		for (MoteStore store : this.stores.values()) {
			List<SavedMotes> motes = new ArrayList<>();
			// Only grades the store holds are written.
			for (int slot = 0; slot < MoteStore.SLOTS; slot++)
				if (store.motes[slot] > 0)
					motes.add(new SavedMotes(MoteStore.grade(slot), store.motes[slot]));
			saved.add(new SavedStore(store.pos(), store.kind(), motes, List.copyOf(store.parts())));
		}
		return new Saved(saved);
	}
}
