package io.github.quavotor.voidworks.siphon;

import io.github.quavotor.voidworks.VoidworksItems;
import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.energy.VoidEnergy;

import net.neoforged.neoforge.transfer.ItemAccessResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * The motes a Siphon carries, as a resource handler over the item: one slot per grade,
 * starting at grade 2.
 */
final class SiphonMoteHandler extends ItemAccessResourceHandler<MoteResource> {

    /**
     * Fifteen slots cover grades 2 through 16.
     */
    private static final int SLOTS = 15;

    /** Total motes the Siphon holds across all grades. */
    private final long capacity;

    SiphonMoteHandler(ItemAccess siphon, long capacity) {
        super(siphon, SLOTS);
        this.capacity = capacity;
    }

    private static SiphonMotes motes(ItemResource siphon) {
        return siphon.getOrDefault(VoidworksItems.SIPHON_MOTES.get(), SiphonMotes.EMPTY);
    }

    private static int grade(int slot) {
        // Slot 0 holds grade 2, and slot 14 holds grade 16.
        return slot + VoidEnergy.LOWEST_GRADE;
    }

    @Override
    protected MoteResource getResourceFrom(ItemResource resource, int slot) {
        // A grade held at zero shows as an empty slot.
        return motes(resource).count(grade(slot)) > 0 ? MoteResource.of(grade(slot)) : MoteResource.EMPTY;
    }

    @Override
    protected int getAmountFrom(ItemResource resource, int slot) {
        return motes(resource).count(grade(slot));
    }

    @Override
    protected ItemResource update(ItemResource resource, int slot, MoteResource newResource, int newAmount) {
        // Setting a count of zero removes the grade, so an emptied slot leaves nothing stored.
        return resource.with(VoidworksItems.SIPHON_MOTES.get(), motes(resource).with(grade(slot), newAmount));
    }

    @Override
    public boolean isValid(int slot, MoteResource resource) {
        // A slot takes only its own grade, and only while the accessed item is still a Siphon.
        return itemAccess.getResource().getItem() instanceof VoidSiphonItem && resource.grade() == grade(slot);
    }

    @Override
    protected int getCapacity(int slot, MoteResource resource) {
        var motes = motes(itemAccess.getResource());
        // A grade's slot holds what it has plus whatever room is left in the whole Siphon
        long room = Math.max(0, capacity - motes.total());
        // For example, with a capacity of 256 and 200 held, 50 of them this grade, the slot holds
        // 50 + 56 = 106. The sum is a long and is capped at int range.
        return (int) Math.min(Integer.MAX_VALUE, motes.count(grade(slot)) + room);
    }

}
