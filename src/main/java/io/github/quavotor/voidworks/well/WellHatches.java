package io.github.quavotor.voidworks.well;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.quavotor.voidworks.dragon.Place;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

/**
 * Every hatch in the world: where it sits, the well it is tied to, who owns that well, its
 * mode and what it carries. Every change is reported through {@link #onChange(Runnable)}.
 */
public final class WellHatches {

    /**
     * A provider gives away what it holds; a requester asks for an item.
     */
    public enum Mode implements StringRepresentable {
        PROVIDER, REQUESTER;

        static final Codec<Mode> CODEC = StringRepresentable.fromEnum(Mode::values);

        public Mode other() {
            return this == PROVIDER ? REQUESTER : PROVIDER;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The item a requester has asked for, and how many stacks of it. */
    public record Request(Item item, int stacks) {

        static final Codec<Request> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(Request::item),
                Codec.INT.fieldOf("stacks").forGetter(Request::stacks)).apply(instance, Request::new));

        public Component itemName() {
            return new ItemStack(item).getItemName();
        }
    }

    /** The sound every change of mode makes. */
    public static final SoundEvent SWITCH_SOUND = SoundEvents.SHULKER_BOX_OPEN;

    /**
     * Hatches are saved as a flat list in map order. Each map key is rebuilt from its entry's
     * place.
     */
    public static final Codec<WellHatches> CODEC = Entry.CODEC.listOf().xmap(WellHatches::read,
            hatches -> hatches.hatches.values().stream().map(Entry::of).toList());

    /**
     * Insertion order keeps both the save order and the order of on() stable.
     */
    private final Map<Place, Hatch> hatches = new LinkedHashMap<>();
    /**
     * This is a no-op until a holder registers. read() never calls it, so loading reports no
     * change.
     */
    private Runnable onChange = () -> {};

    public void onChange(Runnable onChange) {
        this.onChange = onChange;
    }

    /**
     * Put a new, empty hatch at {@code place}, replacing whatever hatch sat in that spot before.
     * {@code well} is {@code Optional.empty()} while no well has claimed it.
     */
    public Hatch put(Place place, Optional<Place> well, Optional<NameAndId> owner, Mode mode, int slots) {
        // A replaced hatch's contents are discarded here. Callers that need them must remove the
        // hatch and drop them first.
        Hatch hatch = new Hatch(place, well, owner, mode, Optional.empty(), NonNullList.withSize(slots, ItemStack.EMPTY), this);
        hatches.put(place, hatch);
        onChange.run();
        return hatch;
    }

    /** Remove the hatch at {@code place}, handing it and its contents to the caller. */
    public Optional<Hatch> remove(Place place) {
        Optional<Hatch> hatch = Optional.ofNullable(hatches.remove(place));
        // Removing a place with no hatch reports no change.
        hatch.ifPresent(removed -> onChange.run());
        return hatch;
    }

    public Optional<Hatch> at(Place place) {
        return Optional.ofNullable(hatches.get(place));
    }

    /** The hatches tied to the well at {@code well}. */
    public List<Hatch> on(Place well) {
        // Unclaimed hatches have an empty well and never match.
        return hatches.values().stream().filter(hatch -> hatch.well.equals(Optional.of(well))).toList();
    }

    private static WellHatches read(List<Entry> entries) {
        WellHatches hatches = new WellHatches();
        // Each hatch is built against the new instance, so its later changes reach that instance's
        // onChange.
        entries.forEach(entry -> hatches.hatches.put(entry.place(), entry.hatch(hatches)));
        return hatches;
    }

    /**
     * One hatch's state: its place in the world, its mode, the well it is tied to and its
     * contents.
     */
    public static final class Hatch {

        private final Place place;
        private final Optional<Place> well;
        private final Optional<NameAndId> owner;
        private Mode mode;
        private Optional<Request> request;
        private final ItemStacksResourceHandler contents;
        private final WellHatches hatches;

        private Hatch(Place place, Optional<Place> well, Optional<NameAndId> owner, Mode mode,
                Optional<Request> request, NonNullList<ItemStack> stacks, WellHatches hatches) {
            this.place = place;
            this.well = well;
            this.owner = owner;
            this.mode = mode;
            this.request = request;
            // Contents reads onChange when a change happens, so a callback set after loading still
            // fires.
            this.contents = new Contents(stacks, hatches);
            this.hatches = hatches;
        }

        // contents that report every change to the hatches they belong to
        private static final class Contents extends ItemStacksResourceHandler {
            private final WellHatches hatches;

            Contents(NonNullList<ItemStack> stacks, WellHatches hatches) {
                super(stacks);
                this.hatches = hatches;
            }

            @Override
            protected void onContentsChanged(int index, ItemStack previousContents) {
                hatches.onChange.run();
            }
        }

        public Place place() {
            return place;
        }

        /** The well this hatch is tied to, or nothing while the door stands unclaimed. */
        public Optional<Place> well() {
            return well;
        }

        public Optional<NameAndId> owner() {
            return owner;
        }

        public ItemStacksResourceHandler contents() {
            return contents;
        }

        public Mode mode() {
            return mode;
        }

        /** The item a requester is waiting on — none until one is asked for. */
        public Optional<Request> request() {
            return request;
        }

        /** Flip the mode and clear any request. */
        public Mode switchMode() {
            mode = mode.other();
            request = Optional.empty();
            hatches.onChange.run();
            return mode;
        }

        /** Asking again for the same item asks for one more stack, up to the slot count; a different item starts over from one. */
        public Request ask(Item item) {
            // Only requesters hold a request, and switchMode clears it on the way to provider.
            if (mode != Mode.REQUESTER) throw new IllegalStateException("a provider asks for nothing");
            // With four slots, asking for the same item gives 1, 2, 3 and then 4 stacks, and
            // further asks stay at 4. A different item, or no request yet, starts at 1.
            int stacks = request.filter(asked -> asked.item() == item)
                    .map(asked -> Math.min(asked.stacks() + 1, contents.size())).orElse(1);
            Request asked = new Request(item, stacks);
            request = Optional.of(asked);
            hatches.onChange.run();
            return asked;
        }

        /** Clear the request. */
        public void clearRequest() {
            request = Optional.empty();
            hatches.onChange.run();
        }
    }

    private record Entry(Place place, Optional<Place> well, Optional<NameAndId> owner, Mode mode,
            Optional<Request> request, List<ItemStack> stacks) {

        static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Place.CODEC.fieldOf("place").forGetter(Entry::place),
                Place.CODEC.optionalFieldOf("well").forGetter(Entry::well),
                NameAndId.CODEC.optionalFieldOf("owner").forGetter(Entry::owner),
                Mode.CODEC.optionalFieldOf("mode", Mode.PROVIDER).forGetter(Entry::mode),
                Request.CODEC.optionalFieldOf("request").forGetter(Entry::request),
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("stacks").forGetter(Entry::stacks))
                .apply(instance, Entry::new));

        static Entry of(Hatch hatch) {
            return new Entry(hatch.place, hatch.well, hatch.owner, hatch.mode, hatch.request, hatch.contents.copyToList());
        }

        Hatch hatch(WellHatches hatches) {
            // The slot count comes from the saved list, not the current config, so existing
            // hatches keep their size.
            NonNullList<ItemStack> slots = NonNullList.withSize(stacks.size(), ItemStack.EMPTY);
            // The saved list is copied into a NonNullList, the form the handler is built from.
            for (int slot = 0; slot < stacks.size(); slot++) slots.set(slot, stacks.get(slot));
            return new Hatch(place, well, owner, mode, request, slots, hatches);
        }
    }
}
