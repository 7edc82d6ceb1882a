package io.github.quavotor.voidworks.dragon;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ARGB;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * The colour a Call is drawn in, read from the dimension it leaves from: each dimension type may
 * carry its own colour in the {@link #DATA_MAP_ID} data map; a dimension without one gets {@link #VOID}.
 */
public final class DiveColour {
	/** The data map id carrying each dimension type's Call colour. */
	public static final Identifier DATA_MAP_ID = Identifier.fromNamespaceAndPath("voidworks", "dive_colour");

	/**
	 * Entries give only RGB; of() forces full alpha.
	 */
	public static final DataMapType<DimensionType, Integer> DATA_MAP =
			DataMapType.builder(DATA_MAP_ID, Registries.DIMENSION_TYPE, ExtraCodecs.STRING_RGB_COLOR).build();

	/** The Call colour of a dimension the data map does not reach. */
	public static final int VOID = ARGB.color(0xff, 0x78, 0x28, 0xc8);

	private DiveColour() {}

	/** Registers {@link #DATA_MAP} on the mod bus. */
	public static void register(IEventBus modBus) {
		modBus.addListener((RegisterDataMapTypesEvent event) -> event.register(DATA_MAP));
	}

	/** The colour of the Call leaving {@code dimension}, made opaque; {@link #VOID} when unloaded or unmapped. */
	public static int of(MinecraftServer server, Identifier dimension) {
		// Null when no level is loaded under that id, which yields VOID.
		ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
		Integer colour = level == null ? null : level.dimensionTypeRegistration().getData(DATA_MAP);
		return colour == null ? VOID : ARGB.opaque(colour);
	}
}
