package io.github.quavotor.voidworks;

import io.github.quavotor.voidworks.energy.MoteResource;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.transfer.ResourceHandler;

import org.jspecify.annotations.Nullable;

/** NeoForge capabilities exposed by Voidworks content. */
public final class VoidworksCapabilities {

  /**
   * This class holds constants only. MOTES is keyed voidworks:motes, and its Direction context may
   * be null for queries that name no side.
   */
  private VoidworksCapabilities() {}

  /** Sided block capability handing out a mote resource handler. */
  public static final BlockCapability<ResourceHandler<MoteResource>, @Nullable Direction> MOTES =
      BlockCapability.createSided(Identifier.fromNamespaceAndPath("voidworks", "motes"),
          ResourceHandler.asClass());
}
