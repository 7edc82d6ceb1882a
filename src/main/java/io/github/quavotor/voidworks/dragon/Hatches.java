package io.github.quavotor.voidworks.dragon;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/// The hatches a dragon reaches at a well: what they hold and ask for, and taking from and putting
/// into them.
public interface Hatches {
    /// No hatches anywhere; nothing is taken or put.
    Hatches NONE = new Hatches() {
        @Override
        public List<Hatch> on(Place well) {
            return List.of();
        }

        @Override
        public long take(Place hatch, Ware ware) {
            return 0;
        }

        @Override
        public long put(Place hatch, Ware ware) {
            return 0;
        }
    };

    /// The hatches at `well`.
    List<Hatch> on(Place well);

    /// Takes `ware` out of `hatch`, returning a count.
    long take(Place hatch, Ware ware);

    /// Puts `ware` into `hatch`, returning a count.
    long put(Place hatch, Ware ware);

    /// A hatch as seen: whether it requests or provides, its request, what it holds and its empty
    /// slots.
    record Hatch(Place place, boolean requester, Optional<Request> request, List<Ware> contents, int emptySlots) {
        /**
         * Copies contents so the hatch does not change with the caller's list.
         */
        public Hatch {
            contents = List.copyOf(contents);
        }

        boolean provider() {
            return !requester;
        }

        /// Units of `item` held.
        long holds(Identifier item) {
            // Sums every stack of the item, however many slots it fills.
            return contents.stream().filter(ware -> ware.item().equals(item)).mapToLong(Ware::count).sum();
        }

        /// How much of the request is still missing; zero without a request.
        long lacks() {
            // Two stacks of 64 ask for 128. Holding 100 lacks 28, and holding 200 lacks 0 rather
            // than a negative.
            return request.map(asked -> Math.max(0L, asked.count() - holds(asked.item()))).orElse(0L);
        }
    }

    /// A request for `stacks` stacks of `stackSize` of `item`.
    record Request(Identifier item, int stackSize, int stacks) {
        public long count() {
            // Widened before multiplying, so a large request does not overflow int.
            return (long) stacks * stackSize;
        }
    }
}
