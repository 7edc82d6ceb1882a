package io.github.quavotor.voidworks.network;

import io.github.quavotor.voidworks.VoidworksConfig;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** A level's voidstone networks, kept as {@link SavedData} and marked dirty whenever they change. */
public final class VoidstoneNetworks extends SavedData {
	/**
	 * Capacities are passed as method references, so a config change reaches both new and loaded
	 * networks.
	 */
	private static final SavedDataType<VoidstoneNetworks> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("voidworks", "voidstone_networks"),
			() -> new VoidstoneNetworks(
					new VoidNetworks(VoidworksConfig::voidstoneCapacity, VoidworksConfig::wellCapacity)),
			VoidNetworks.codec(VoidworksConfig::voidstoneCapacity, VoidworksConfig::wellCapacity)
					.xmap(VoidstoneNetworks::new, saved -> saved.networks)
	);

	private final VoidNetworks networks;

	private VoidstoneNetworks(VoidNetworks networks) {
		this.networks = networks;
		// Set for both new and loaded networks, so every change marks the level's data to be
		// saved.
		networks.onChange(this::setDirty);
	}

	/** The level's networks, created empty the first time the level asks. */
	public static VoidNetworks of(ServerLevel level) {
		// Loads the saved networks the first time, or creates empty ones when none are saved.
		return level.getDataStorage().computeIfAbsent(TYPE).networks;
	}
}
