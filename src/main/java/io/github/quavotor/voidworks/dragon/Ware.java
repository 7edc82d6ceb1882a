package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

/// `count` of `item`, with optional data `components`, stacking at most
/// `stackSize` to a stack. `held` is a sorted map of counts by integer key.
public record Ware(
    Identifier item,
    Optional<CompoundTag> components,
    int stackSize,
    long count,
    SortedMap<Integer, Long> held
) {

  // Map keys must be strings, so the integer keys are written as text.
  private static final Codec<SortedMap<Integer, Long>> HELD_CODEC =
      Codec.unboundedMap(Codec.STRING.xmap(Integer::parseInt, String::valueOf), Codec.LONG)
          .xmap(TreeMap::new, h -> h);

  /**
   * `held` may be absent and then reads as empty.
   */
  public static final Codec<Ware> CODEC = RecordCodecBuilder.create(i -> i.group(
      Identifier.CODEC.fieldOf("item").forGetter(Ware::item),
      CompoundTag.CODEC.optionalFieldOf("components").forGetter(Ware::components),
      Codec.INT.fieldOf("stack_size").forGetter(Ware::stackSize),
      Codec.LONG.fieldOf("count").forGetter(Ware::count),
      HELD_CODEC.optionalFieldOf("held", Collections.emptySortedMap()).forGetter(Ware::held)
  ).apply(i, Ware::new));

  public Ware {
    // A zero `stackSize` would make `stacks` divide by zero.
    if (stackSize < 1 || count < 0) {
      throw new IllegalArgumentException(
          "a ware stacks by at least one, and is never fewer than none: " + stackSize + ", " + count
      );
    }

    // Copied so the record never shares a mutable tag or map with its caller.
    components = components.map(CompoundTag::copy);
    // The copy is sorted by the keys' natural order, whatever order the caller's map used.
    held = Collections.unmodifiableSortedMap(new TreeMap<>(held));
  }

  /// A ware with nothing held.
  public Ware(Identifier item, Optional<CompoundTag> components, int stackSize, long count) {
    this(item, components, stackSize, count, Collections.emptySortedMap());
  }

  /// A copy of the components, so callers can't change the ware's own.
  public Optional<CompoundTag> components() {
    // Copied again on read, since a `CompoundTag` can be changed in place.
    return components.map(CompoundTag::copy);
  }

  /// A ware without components.
  public static Ware of(Identifier item, int stackSize, long count) {
    return new Ware(item, Optional.empty(), stackSize, count);
  }

  /// The stacks this ware fills, a partial last one included.
  public long stacks() {
    return stacks(count, stackSize);
  }

  /// The stacks `count` fills at `stackSize` a stack, a partial last one
  /// included.
  static long stacks(long count, int stackSize) {
    // Rounds up; for example, 65 at 64 a stack fills 2, and 0 fills 0.
    return Math.ceilDiv(count, stackSize);
  }

  /// How much of this ware fits in `stacks` stacks, at most all of it.
  long within(long stacks) {
    // Since `stackSize` is at least one, `stacks` >= `count` always fits all of it, and skips the
    // multiplication; for example, 100 at 16 a stack in 3 stacks fits 48.
    return stacks >= count ? count : Math.min(count, stacks * stackSize);
  }

  /// This ware with `count` in place of its own.
  public Ware withCount(long count) {
    // `held` is kept, and a negative `count` still throws.
    return new Ware(item, components, stackSize, count, held);
  }

  /// Whether `other` is the same item with the same components.
  public boolean alike(Ware other) {
    // `stackSize`, `count` and `held` are ignored here.
    return item.equals(other.item) && components.equals(other.components);
  }
}
