package io.github.quavotor.voidworks.dormant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.energy.TouchingMotes;

import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;

/**
 * A dormant machine: it sleeps until its waking cost is paid.
 * The waking cost is the machine block's registered {@code voidworks:dormant_cost} data-map entry,
 * making it datapack-tunable; a block with no entry costs nothing and wakes at once.
 */
public final class Dormancy {
	/** The block property a dormant block shows as true; waking sets it false. */
	public static final BooleanProperty DORMANT = BooleanProperty.create("dormant");

	/** One registered waking price, read from the block's {@code voidworks:dormant_cost} data map entry. */
	public record Cost(long cost) {
		/**
		 * The codec rejects a negative cost when the data map loads, and setPrice rejects one too,
		 * so cost() is never negative.
		 */
		public static final Codec<Cost> CODEC = RecordCodecBuilder.create(i -> i
				.group(ExtraCodecs.NON_NEGATIVE_LONG.fieldOf("cost").forGetter(Cost::cost))
				.apply(i, Cost::new));
	}

	/** The data map id carrying each block's waking cost. */
	public static final Identifier DATA_MAP_ID = Identifier.fromNamespaceAndPath("voidworks", "dormant_cost");

	public static final DataMapType<Block, Cost> DATA_MAP =
			DataMapType.builder(DATA_MAP_ID, Registries.BLOCK, Cost.CODEC).build();

	/**
	 * These are the saved keys; renaming one makes existing saves load as unpaid and asleep.
	 */
	private static final String KEY = "dormancy";
	private static final String PAID_KEY = "paid";
	private static final String AWAKE_KEY = "awake";
	private static final String PRICE_KEY = "price";

	private final BlockEntity machine;
	/** The motes put in so far, kept across saves so a sleeper never asks twice. */
	private long paid;
	private boolean awake;
	/** A cost set on the machine itself, overriding the registered one. */
	private OptionalLong price = OptionalLong.empty();

	/** Ticks since the last soak, so it is sensed on a {@linkplain VoidworksConfig#soakInterval() cadence} rather than every tick. */
	private int sinceSoak;

	public Dormancy(BlockEntity machine) {
		this.machine = machine;
	}

	/** Registers {@link #DATA_MAP} on the mod bus. */
	public static void register(IEventBus modBus) {
		modBus.addListener(Dormancy::registerDataMap);
	}

	private static void registerDataMap(RegisterDataMapTypesEvent event) {
		event.register(DATA_MAP);
	}

	/**
	 * Tries to wake the machine: while it sleeps, soaks motes from touching neighbours on a
	 * {@linkplain VoidworksConfig#soakInterval() cadence} (at once when already paid), and wakes once
	 * the cost is covered. Returns whether the machine is awake.
	 */
	public boolean soak(ServerLevel level) {
		if (!awake) {
			// The cadence only holds a sleeper that still owes. Once paid (by payFrom or
			// payInFull), the next call goes straight on and wakes it without waiting out the
			// interval.
			if (++sinceSoak < VoidworksConfig.soakInterval() && paid < cost()) {
				return false;
			}
			sinceSoak = 0;
			soakFromNeighbours(level);
			// Checked again after soaking, since that soak may have covered the rest.
			if (paid < cost()) {
				return false;
			}
			awake = true;
			machine.setChanged();
		}
		// Runs on every call while awake, so a block state that shows dormant again is set back to
		// awake.
		showAwake(level);
		return true;
	}

	/** Soaks at most what is still owed from the motes touching the machine or its parts. */
	private void soakFromNeighbours(ServerLevel level) {
		// Only the remainder, cost minus paid, is offered as the limit to draw.
		addPaid(TouchingMotes.soak(level, machine.getBlockPos(), parts(), cost() - paid));
	}

	private void addPaid(long released) {
		// A release of zero or less changes nothing and does not mark the block entity changed.
		if (released > 0) {
			paid += released;
			machine.setChanged();
		}
	}

	/**
	 * Pulls what is still owed from the carried motes into this machine, returning how much was
	 * taken. Nothing is taken once the machine is awake or fully paid.
	 */
	public long payFrom(ServerLevel level, ResourceHandler<MoteResource> motes, Vec3 from) {
		// Owed can be negative when the cost dropped below what was already paid; that counts as
		// fully paid.
		long owed = cost() - paid;
		if (awake || owed <= 0) {
			return 0;
		}
		long released = TouchingMotes.payInto(level, motes, from, machine.getBlockPos(), owed);
		addPaid(released);
		return released;
	}

	/** Settles the full price without drawing anything; the caller decides where the value came from. */
	public void payInFull() {
		if (paid < cost()) {
			paid = cost();
			machine.setChanged();
		}
	}

	/** Sets {@link #DORMANT} false on the block if it still shows dormant. */
	private void showAwake(ServerLevel level) {
		BlockState state = machine.getBlockState();
		// Blocks without the property are left alone, and the block is only set when it still
		// shows dormant, so an awake machine causes no block update per call.
		if (state.hasProperty(DORMANT) && state.getValue(DORMANT)) {
			level.setBlock(machine.getBlockPos(), state.setValue(DORMANT, false), Block.UPDATE_ALL);
		}
	}

	/** This machine's motes-touching part positions: the {@link Holder} positions, or empty. */
	private Set<BlockPos> parts() {
		return machine instanceof Holder holder ? holder.parts() : Set.of();
	}

	public boolean awake() {
		return awake;
	}

	/** The motes put in so far, clamped to the cost. */
	public long paid() {
		// Paid can exceed the cost once the cost is lowered: 50 paid against a new cost of 30
		// reads 30.
		return Math.min(paid, cost());
	}

	/** Sets the waking cost, overriding the registered {@link #DATA_MAP} price. */
	public void setPrice(long price) {
		if (price < 0) {
			throw new IllegalArgumentException("a Dormant price is never negative: " + price);
		}
		this.price = OptionalLong.of(price);
		machine.setChanged();
	}

	/** The waking cost: a price set explicitly via {@link #setPrice}, else the block's registered data-map cost. */
	public long cost() {
		// An own price wins even when it is zero. The registered cost is read afresh on each call,
		// so a changed data map reaches sleeping machines.
		return price.orElseGet(() -> cost(machine.getBlockState()));
	}

	/** The block's registered waking cost, or {@code 0} when it carries no {@link #DATA_MAP} entry. */
	public static long cost(BlockState state) {
		Cost entry = state.typeHolder().getData(DATA_MAP);
		return entry == null ? 0 : entry.cost();
	}

	/** The status read-out: awake, or how much of the cost is paid. */
	public Component status() {
		return awake
				? Component.translatable("voidworks.dormant.awake")
				: Component.translatable("voidworks.dormant.status", paid(), cost());
	}

	public void save(ValueOutput output) {
		ValueOutput child = output.child(KEY);
		child.putLong(PAID_KEY, paid);
		child.putBoolean(AWAKE_KEY, awake);
		// The price key is written only for an own price; without it, load falls back to the
		// registered cost.
		price.ifPresent(own -> child.putLong(PRICE_KEY, own));
	}

	public void load(ValueInput input) {
		// A missing child loads as asleep, nothing paid and no own price.
		ValueInput child = input.childOrEmpty(KEY);
		paid = child.getLongOr(PAID_KEY, 0L);
		awake = child.getBooleanOr(AWAKE_KEY, false);
		price = child.getLong(PRICE_KEY).map(OptionalLong::of).orElseGet(OptionalLong::empty);
	}

	/**
	 * Implemented by a machine's block entity to hand over its motes-touching part positions, and
	 * optionally to refuse payment on a condition this class cannot see.
	 */
	public interface Holder {
		Dormancy dormancy();

		/** Why the machine will not take payment just now, or empty when it would. */
		default Optional<Component> refusesPayment() {
			return Optional.empty();
		}

		default Set<BlockPos> parts() {
			return Set.of();
		}
	}
}
