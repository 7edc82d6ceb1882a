package io.github.quavotor.voidworks.well;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.quavotor.voidworks.dragon.Place;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/**
 * The server's list of void wells, by place: who owns each, what it fills to
 * and what it is called.
 */
public final class VoidWells {
  public static final Codec<VoidWells> CODEC =
      Entry.CODEC.listOf().xmap(VoidWells::read, wells -> List.copyOf(wells.wells.values()));

  private final Map<Place, Entry> wells = new LinkedHashMap<>();
  // Run whenever an entry is added, changed or removed.
  private Runnable onChange = () -> {};

  public void onChange(Runnable onChange) {
    this.onChange = onChange;
  }

  public void put(Entry well) {
    // Records compare by value, so putting an equal entry again does not fire onChange; a new
    // place, or any change to owner, target or name, does.
    if (!well.equals(wells.put(well.place(), well))) onChange.run();
  }

  public void remove(Place place) {
    // Removing a place that is not listed fires nothing.
    if (wells.remove(place) != null) onChange.run();
  }

  public Optional<Entry> at(Place place) {
    return Optional.ofNullable(wells.get(place));
  }

  /** Every well this player owns. */
  public List<Entry> owned(UUID owner) {
    // A scan over every well, in insertion order.
    return wells.values().stream().filter(w -> w.owner().equals(owner)).toList();
  }

  /**
   * One well as the server last knew it.
   *
   * @param target what the well fills to.
   * @param name the player's name for the well; absent until they name it.
   */
  public record Entry(Place place, UUID owner, FillTarget target, Optional<Component> name) {
    static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Place.CODEC.fieldOf("place").forGetter(Entry::place),
            UUIDUtil.CODEC.fieldOf("owner").forGetter(Entry::owner),
            FillTarget.CODEC.fieldOf("target").forGetter(Entry::target),
            ComponentSerialization.CODEC.optionalFieldOf("name").forGetter(Entry::name))
        .apply(i, Entry::new));

    public Entry(Place place, UUID owner, FillTarget target) {
      this(place, owner, target, Optional.empty());
    }

    public Component label() {
      return VoidWells.label(name, place.dimension().toString(), place.pos());
    }
  }

  /** The well's name, or where it is: every place a well is talked about says it the same way. */
  public static Component label(Optional<Component> name, String dimension, BlockPos pos) {
    return name.orElseGet(() ->
        Component.translatable("voidworks.well.unnamed", dimension, pos.getX(), pos.getY(), pos.getZ()));
  }

  private static VoidWells read(List<Entry> entries) {
    var wells = new VoidWells();
    // If two entries share a place, the later one wins and the place keeps its first spot in the
    // order. No onChange runs while reading.
    entries.forEach(w -> wells.wells.put(w.place(), w));
    return wells;
  }
}
