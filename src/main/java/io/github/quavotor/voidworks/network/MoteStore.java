/*
 * Holds one block's motes as a count per grade and offers them as a transfer resource handler, so
 * that moves happen inside transactions. Insert and extract call updateSnapshots before they
 * change the array, so the journal can put back a cloned copy if the transaction is aborted. Room
 * is one pool: the owning networks' capacity for this kind, minus the sum over all slots. So
 * filling one grade shrinks what every other grade can take. When an outermost transaction
 * commits, the owning networks are told something changed.
 */
package io.github.quavotor.voidworks.network;

import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.energy.VoidEnergy;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * One block's motes, in slot{@code =}grade{@code -}2 order: grades 2 through 16. Capacity is taken
 * from the network for the store's {@linkplain StoreKind kind}.
 *
 * <p>All slots share one capacity; a slot only accepts motes of its own grade.
 */
public final class MoteStore extends SnapshotJournal<long[]> implements ResourceHandler<MoteResource> {
    static final int SLOTS = 15;

    private final BlockPos pos;
    /** Further positions that belong to this store. */
    private final Set<BlockPos> parts;
    private final StoreKind kind;
    private final VoidNetworks networks;

    /**
     * Indexed by slot and left package-private so MoteNetwork can read counts directly. Reverting
     * swaps in a whole new array, so a reference kept from before a revert goes stale.
     */
    long[] motes = new long[SLOTS];

    MoteStore(BlockPos pos, StoreKind kind, VoidNetworks networks) {
        this(pos, kind, Set.of(), networks);
    }

    MoteStore(BlockPos pos, StoreKind kind, Set<BlockPos> parts, VoidNetworks networks) {
        this.pos = pos;
        this.kind = kind;
        // Positions are made immutable and the set unmodifiable, so later changes to the caller's
        // positions do not change what belongs to this store.
        this.parts = parts.stream().map(BlockPos::immutable).collect(Collectors.toUnmodifiableSet());
        this.networks = networks;
    }

    public BlockPos pos() {
        return pos;
    }

    Set<BlockPos> parts() {
        return parts;
    }

    public StoreKind kind() {
        return kind;
    }

    public long capacity() {
        return networks.capacity(kind);
    }

    public long total() {
        long total = 0;
        for (long count : motes) {
            total += count;
        }
        return total;
    }

    public long room() {
        // Clamped so that a store holding more than its current capacity reports no room rather
        // than a negative amount.
        return Math.max(0, capacity() - total());
    }

    /** The kind's pressure at the given count, as a fraction of this store's capacity. */
    double pressure(int slot, long count) {
        // For example, 50 motes in a store of capacity 100 is a fill of 0.5. A voidstone reports
        // 0.5; a well reports 0.5 to the eighth power, about 0.0039.
        return kind.pressure((double) count / capacity());
    }

    @Override
    public int size() {
        return SLOTS;
    }

    @Override
    public MoteResource getResource(int index) {
        return motes[index] > 0 ? MoteResource.of(grade(index)) : MoteResource.EMPTY;
    }

    @Override
    public long getAmountAsLong(int index) {
        return motes[index];
    }

    @Override
    public long getCapacityAsLong(int index, MoteResource resource) {
        if (!resource.isEmpty() && !isValid(index, resource)) {
            return 0;
        }
        // Each slot may grow by the whole shared room, so the capacities of different slots
        // overlap and cannot be added together.
        return motes[index] + room();
    }

    @Override
    public boolean isValid(int index, MoteResource resource) {
        return !resource.isEmpty() && resource.grade() == grade(index);
    }

    @Override
    public int insert(int index, MoteResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        if (!isValid(index, resource)) {
            return 0;
        }
        // Bounded by the shared room. With capacity 100 and 90 motes across all slots, asking for
        // 20 of any grade inserts 10.
        int inserted = (int) Math.min(amount, room());
        if (inserted > 0) {
            updateSnapshots(transaction);
            motes[index] += inserted;
        }
        return inserted;
    }

    @Override
    public int extract(int index, MoteResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        if (!isValid(index, resource)) {
            return 0;
        }
        int extracted = (int) Math.min(amount, motes[index]);
        if (extracted > 0) {
            updateSnapshots(transaction);
            motes[index] -= extracted;
        }
        return extracted;
    }

    @Override
    protected long[] createSnapshot() {
        // Cloned so that later changes to the live array leave the saved state untouched.
        return motes.clone();
    }

    @Override
    protected void revertToSnapshot(long[] snapshot) {
        motes = snapshot;
    }

    @Override
    protected void onRootCommit(long[] originalState) {
        networks.changed();
    }

    static int grade(int slot) {
        return slot + VoidEnergy.LOWEST_GRADE;
    }

    static int slot(int grade) {
        return VoidEnergy.requireGrade(grade) - VoidEnergy.LOWEST_GRADE;
    }
}
