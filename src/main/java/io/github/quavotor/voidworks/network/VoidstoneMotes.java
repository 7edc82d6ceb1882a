package io.github.quavotor.voidworks.network;

import io.github.quavotor.voidworks.energy.MoteResource;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A voidstone as a transfer handler: every call goes to the store at {@code pos}, looked up at the
 * moment of the call.
 */
public record VoidstoneMotes(ServerLevel level, BlockPos pos) implements ResourceHandler<MoteResource> {
	/** Answers for a place that holds no store. */
	private static final ResourceHandler<MoteResource> EMPTY = new VoidNetworks(() -> 0, () -> 0).empty();

	/**
	 * Looked up on every call, so stores that join or leave after this handler is made are seen; a
	 * position with no store answers as a store with room 0.
	 */
	public ResourceHandler<MoteResource> store() {
		return VoidstoneNetworks.of(level).store(pos).<ResourceHandler<MoteResource>>map(store -> store).orElse(EMPTY);
	}

	@Override public int size() { return store().size(); }
	@Override public MoteResource getResource(int index) { return store().getResource(index); }
	@Override public long getAmountAsLong(int index) { return store().getAmountAsLong(index); }
	@Override public long getCapacityAsLong(int index, MoteResource resource) { return store().getCapacityAsLong(index, resource); }
	@Override public boolean isValid(int index, MoteResource resource) { return store().isValid(index, resource); }
	@Override public int insert(int index, MoteResource resource, int amount, TransactionContext transaction) { return store().insert(index, resource, amount, transaction); }
	@Override public int extract(int index, MoteResource resource, int amount, TransactionContext transaction) { return store().extract(index, resource, amount, transaction); }

	/** The handler for the store at {@code pos} in {@code level}. */
	public static ResourceHandler<MoteResource> at(ServerLevel level, BlockPos pos) {
		// Kept immutable so a mutable position passed in cannot move the handler later.
		return new VoidstoneMotes(level, pos.immutable());
	}
}
