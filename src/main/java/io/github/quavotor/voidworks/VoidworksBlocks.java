/*
 * Registers every Voidworks block, block item and block entity type in three deferred registers
 * under the "voidworks" namespace, then wires up their capabilities. Each block entity supplier
 * calls its block holder's get() only when NeoForge fires the block entity type registry, which it
 * does after blocks are registered. Nothing reaches the game until register(bus) attaches the
 * registers to the mod event bus and adds the capability listener. That listener exposes item and
 * fluid handlers from the machine block entities, and a mote handler on voidstone and the void
 * well. Several light levels are computed from block state properties (DORMANT, WORKING, STAGE),
 * so those blocks must declare the property they read.
 */
package io.github.quavotor.voidworks;

import io.github.quavotor.voidworks.displacer.EndDisplacerBlock;
import io.github.quavotor.voidworks.displacer.EndDisplacerBlockEntity;
import io.github.quavotor.voidworks.displacer.NetherDisplacerBlock;
import io.github.quavotor.voidworks.displacer.NetherDisplacerBlockEntity;
import io.github.quavotor.voidworks.displacer.OverworldDisplacerBlock;
import io.github.quavotor.voidworks.displacer.OverworldDisplacerBlockEntity;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.dragon.SoakingEggBlock;
import io.github.quavotor.voidworks.dragon.SoakingEggBlockEntity;
import io.github.quavotor.voidworks.mutation.MutationChamberBlock;
import io.github.quavotor.voidworks.mutation.MutationChamberBlockEntity;
import io.github.quavotor.voidworks.mutation.UnmakingChamberBlock;
import io.github.quavotor.voidworks.mutation.UnmakingChamberBlockEntity;
import io.github.quavotor.voidworks.mutation.VoidCrucibleBlock;
import io.github.quavotor.voidworks.mutation.VoidCrucibleBlockEntity;
import io.github.quavotor.voidworks.network.VoidstoneBlock;
import io.github.quavotor.voidworks.network.VoidstoneMotes;
import io.github.quavotor.voidworks.well.VoidWellBlock;
import io.github.quavotor.voidworks.well.VoidWellBlockEntity;
import io.github.quavotor.voidworks.well.WellHatchBlock;
import io.github.quavotor.voidworks.well.WellHatchBlockEntity;
import io.github.quavotor.voidworks.well.WellHatchItem;
import io.github.quavotor.voidworks.well.WellHatches;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DragonEggBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Block/item/block-entity/capability registration. */
public final class VoidworksBlocks {

  /**
   * Holds only static registration fields, so it is never instantiated.
   */
  private VoidworksBlocks() {}

  /** Blocks counted as overworld terrain. */
  public static final TagKey<Block> OVERWORLD_TERRAIN = TagKey.create(Registries.BLOCK,
      Identifier.fromNamespaceAndPath("voidworks", "overworld_terrain"));

  /**
   * Entries collect here while the class initialises, but they stay unregistered until
   * register(bus) attaches the register to the bus.
   */
  private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("voidworks");
  private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("voidworks");
  /**
   * Unlike blocks and items, block entity types use the generic register, keyed by the block
   * entity type registry.
   */
  private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
      DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "voidworks");

  // --- The mote network ------------------------------------------------------

  public static final DeferredBlock<VoidstoneBlock> VOIDSTONE = BLOCKS.registerBlock("voidstone",
      VoidstoneBlock::new, p -> p.mapColor(MapColor.COLOR_BLACK).strength(-1.0f, 3_600_000.0f)
          .noLootTable().pushReaction(PushReaction.BLOCK).sound(SoundType.DEEPSLATE)
          .isValidSpawn((state, level, pos, type) -> false));

  // --- Overworld Void Displacer ----------------------------------------------

  public static final DeferredBlock<OverworldDisplacerBlock> OVERWORLD_DISPLACER = BLOCKS.registerBlock(
      "overworld_void_displacer", OverworldDisplacerBlock::new, p -> p
          .mapColor(MapColor.COLOR_PURPLE).strength(-1.0f, 3_600_000.0f).noLootTable()
          .pushReaction(PushReaction.BLOCK).sound(SoundType.STONE).lightLevel(s -> 7));
  /**
   * The displacer block above has negative hardness, which Minecraft treats as unbreakable, and it
   * has no loot table. Placing this item is therefore how the block gets into a world.
   */
  public static final DeferredItem<BlockItem> OVERWORLD_DISPLACER_ITEM = ITEMS
      .registerSimpleBlockItem(OVERWORLD_DISPLACER);
  /**
   * The type lists one valid block, so this block entity only validates on OVERWORLD_DISPLACER.
   * The supplier defers get() so it runs after blocks are registered; calling get() eagerly would
   * fail because the block would not be bound yet.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OverworldDisplacerBlockEntity>>
      OVERWORLD_DISPLACER_ENTITY = BLOCK_ENTITIES.register("overworld_void_displacer",
          () -> new BlockEntityType<>(OverworldDisplacerBlockEntity::new, OVERWORLD_DISPLACER.get()));

  // --- End Void Displacer ----------------------------------------------------

  public static final DeferredBlock<EndDisplacerBlock> END_DISPLACER = BLOCKS.registerBlock(
      "end_void_displacer", EndDisplacerBlock::new, p -> p.mapColor(MapColor.SAND)
          .strength(-1.0f, 3_600_000.0f).noLootTable().pushReaction(PushReaction.BLOCK)
          .sound(SoundType.STONE)
          .lightLevel(s -> s.getValue(Dormancy.DORMANT) ? 0 : 7));
  /**
   * The block above emits light 7 while awake and 0 when DORMANT is true. Since the light function
   * calls getValue, the block's state definition must include Dormancy.DORMANT, or the lookup
   * throws.
   */
  public static final DeferredItem<BlockItem> END_DISPLACER_ITEM = ITEMS.registerSimpleBlockItem(END_DISPLACER);
  /**
   * Same deferred pattern as the overworld displacer; valid only on END_DISPLACER.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EndDisplacerBlockEntity>>
      END_DISPLACER_ENTITY = BLOCK_ENTITIES.register("end_void_displacer",
          () -> new BlockEntityType<>(EndDisplacerBlockEntity::new, END_DISPLACER.get()));

  // --- Nether Void Displacer -------------------------------------------------

  public static final DeferredBlock<NetherDisplacerBlock> NETHER_DISPLACER = BLOCKS.registerBlock(
      "nether_void_displacer", NetherDisplacerBlock::new, p -> p.mapColor(MapColor.NETHER)
          .strength(-1.0f, 3_600_000.0f).noLootTable().pushReaction(PushReaction.BLOCK)
          .sound(SoundType.NETHER_BRICKS)
          .lightLevel(s -> s.getValue(Dormancy.DORMANT) ? 0 : 7));
  /**
   * The Nether displacer shares the unbreakable, loot-free setup of the other displacers, and its
   * light also follows DORMANT.
   */
  public static final DeferredItem<BlockItem> NETHER_DISPLACER_ITEM = ITEMS
      .registerSimpleBlockItem(NETHER_DISPLACER);
  /**
   * This is the only type given both an item handler and a fluid handler in registerCapabilities.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NetherDisplacerBlockEntity>>
      NETHER_DISPLACER_ENTITY = BLOCK_ENTITIES.register("nether_void_displacer",
          () -> new BlockEntityType<>(NetherDisplacerBlockEntity::new, NETHER_DISPLACER.get()));

  // --- Mutation Chamber ------------------------------------------------------

  public static final DeferredBlock<MutationChamberBlock> MUTATION_CHAMBER = BLOCKS.registerBlock(
      "mutation_chamber", MutationChamberBlock::new, p -> p.mapColor(MapColor.COLOR_PURPLE)
          .strength(5.0f, 1200.0f).requiresCorrectToolForDrops().sound(SoundType.AMETHYST)
          .lightLevel(s -> s.getValue(Dormancy.DORMANT) ? 0 : 7));
  /**
   * Unlike the displacers, the chamber has finite strength (hardness 5, resistance 1200) and keeps
   * its loot table. It only drops when broken with the correct tool, and it has no PushReaction
   * override.
   */
  public static final DeferredItem<BlockItem> MUTATION_CHAMBER_ITEM = ITEMS
      .registerSimpleBlockItem(MUTATION_CHAMBER);
  /**
   * Bound to MUTATION_CHAMBER alone; its item face is exposed in registerCapabilities.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MutationChamberBlockEntity>>
      MUTATION_CHAMBER_ENTITY = BLOCK_ENTITIES.register("mutation_chamber",
          () -> new BlockEntityType<>(MutationChamberBlockEntity::new, MUTATION_CHAMBER.get()));

  // --- Unmaking Chamber ------------------------------------------------------

  public static final DeferredBlock<UnmakingChamberBlock> UNMAKING_CHAMBER = BLOCKS.registerBlock(
      "unmaking_chamber", UnmakingChamberBlock::new, p -> p.mapColor(MapColor.COLOR_PURPLE)
          .strength(5.0f, 1200.0f).requiresCorrectToolForDrops().sound(SoundType.AMETHYST)
          .lightLevel(s -> s.getValue(Dormancy.DORMANT) ? 0 : 7));
  /**
   * Same strength, sound and DORMANT-driven light as the mutation chamber.
   */
  public static final DeferredItem<BlockItem> UNMAKING_CHAMBER_ITEM = ITEMS
      .registerSimpleBlockItem(UNMAKING_CHAMBER);
  /**
   * Bound to UNMAKING_CHAMBER alone.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<UnmakingChamberBlockEntity>>
      UNMAKING_CHAMBER_ENTITY = BLOCK_ENTITIES.register("unmaking_chamber",
          () -> new BlockEntityType<>(UnmakingChamberBlockEntity::new, UNMAKING_CHAMBER.get()));

  // --- Void Crucible ---------------------------------------------------------

  public static final DeferredBlock<VoidCrucibleBlock> VOID_CRUCIBLE = BLOCKS.registerBlock(
      "void_crucible", VoidCrucibleBlock::new, p -> p.mapColor(MapColor.COLOR_PURPLE)
          .strength(5.0f, 1200.0f).requiresCorrectToolForDrops().sound(SoundType.AMETHYST)
          .lightLevel(s -> s.getValue(VoidCrucibleBlock.WORKING) ? 7 : 0));
  /**
   * The crucible's light follows its own WORKING property, not dormancy: 7 while WORKING is true,
   * 0 otherwise. This is the reverse of the DORMANT mapping used elsewhere.
   */
  public static final DeferredItem<BlockItem> VOID_CRUCIBLE_ITEM = ITEMS
      .registerSimpleBlockItem(VOID_CRUCIBLE);
  /**
   * Bound to VOID_CRUCIBLE alone.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VoidCrucibleBlockEntity>>
      VOID_CRUCIBLE_ENTITY = BLOCK_ENTITIES.register("void_crucible",
          () -> new BlockEntityType<>(VoidCrucibleBlockEntity::new, VOID_CRUCIBLE.get()));

  // --- Void Well -------------------------------------------------------------

  public static final DeferredBlock<VoidWellBlock> VOID_WELL = BLOCKS.registerBlock("void_well",
      VoidWellBlock::new, p -> p.mapColor(MapColor.COLOR_PURPLE).strength(22.5f, 600.0f)
          .requiresCorrectToolForDrops().pushReaction(PushReaction.BLOCK).sound(SoundType.STONE)
          .lightLevel(s -> s.getValue(Dormancy.DORMANT) ? 0 : 7));
  /**
   * The well is much harder than the chambers (hardness 22.5, resistance 600), and
   * PushReaction.BLOCK stops pistons from moving it.
   */
  public static final DeferredItem<BlockItem> VOID_WELL_ITEM = ITEMS.registerSimpleBlockItem(VOID_WELL);
  /**
   * The mote capability on VOID_WELL is registered per block, not per block entity, so this type
   * is not needed for the mote lookup.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VoidWellBlockEntity>>
      VOID_WELL_ENTITY = BLOCK_ENTITIES.register("void_well",
          () -> new BlockEntityType<>(VoidWellBlockEntity::new, VOID_WELL.get()));

  /**
   * A plain Block with no state properties, block entity or capability. It matches the well's
   * strength but has no PushReaction override, so it keeps the default piston behaviour.
   */
  public static final DeferredBlock<Block> WELL_CASING = BLOCKS.registerSimpleBlock("void_well_casing",
      p -> p.mapColor(MapColor.COLOR_PURPLE).strength(22.5f, 600.0f).requiresCorrectToolForDrops()
          .sound(SoundType.STONE));
  /**
   * Registered with the same id as its block, like the other simple block items.
   */
  public static final DeferredItem<BlockItem> WELL_CASING_ITEM = ITEMS.registerSimpleBlockItem(WELL_CASING);

  /**
   * Configured identically to WELL_CASING; only the registry id differs.
   */
  public static final DeferredBlock<Block> WELL_RIM = BLOCKS.registerSimpleBlock("void_well_rim",
      p -> p.mapColor(MapColor.COLOR_PURPLE).strength(22.5f, 600.0f).requiresCorrectToolForDrops()
          .sound(SoundType.STONE));
  /**
   * Simple block item for WELL_RIM.
   */
  public static final DeferredItem<BlockItem> WELL_RIM_ITEM = ITEMS.registerSimpleBlockItem(WELL_RIM);

  // --- Well Hatch ------------------------------------------------------------

  public static final DeferredBlock<WellHatchBlock> WELL_HATCH = BLOCKS.registerBlock("well_hatch",
      WellHatchBlock::new, p -> p.mapColor(MapColor.COLOR_PURPLE).strength(5.0f, 600.0f)
          .requiresCorrectToolForDrops().pushReaction(PushReaction.BLOCK).sound(SoundType.STONE));
  /** Provider form of the hatch. */
  public static final DeferredItem<WellHatchItem> WELL_HATCH_ITEM = ITEMS.registerItem("well_hatch",
      p -> new WellHatchItem(WELL_HATCH.get(), WellHatches.Mode.PROVIDER, p),
      Item.Properties::useItemDescriptionPrefix);
  /** Requester form of the hatch. */
  public static final DeferredItem<WellHatchItem> WELL_HATCH_REQUESTER_ITEM = ITEMS.registerItem(
      "well_hatch_requester",
      p -> new WellHatchItem(WELL_HATCH.get(), WellHatches.Mode.REQUESTER, p),
      Item.Properties::useItemDescriptionPrefix);
  /**
   * Both hatch items place the same WELL_HATCH block, and the WellHatches.Mode is passed in
   * through each item's constructor. One block entity type therefore serves both the provider and
   * requester forms.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WellHatchBlockEntity>>
      WELL_HATCH_ENTITY = BLOCK_ENTITIES.register("well_hatch",
          () -> new BlockEntityType<>(WellHatchBlockEntity::new, WELL_HATCH.get()));

  // --- Dragon Egg forms ------------------------------------------------------

  public static final DeferredBlock<DragonEggBlock> DRAINED_DRAGON_EGG = BLOCKS.registerBlock(
      "drained_dragon_egg", DragonEggBlock::new, p -> p.mapColor(MapColor.TERRACOTTA_WHITE)
          .strength(3.0f, 9.0f).lightLevel(s -> 1).noOcclusion().pushReaction(PushReaction.DESTROY));
  /**
   * The egg block above reuses the vanilla DragonEggBlock class. PushReaction.DESTROY makes
   * pistons break it, and noOcclusion keeps neighbouring faces rendered. The item only adds EPIC
   * rarity.
   */
  public static final DeferredItem<BlockItem> DRAINED_DRAGON_EGG_ITEM = ITEMS.registerSimpleBlockItem(
      DRAINED_DRAGON_EGG, p -> p.rarity(Rarity.EPIC));

  /**
   * Same class, strength, light and piston behaviour as the drained egg; only the map colour and
   * id differ.
   */
  public static final DeferredBlock<DragonEggBlock> MATTER_DRAGON_EGG = BLOCKS.registerBlock(
      "matter_dragon_egg", DragonEggBlock::new, p -> p.mapColor(MapColor.COLOR_ORANGE)
          .strength(3.0f, 9.0f).lightLevel(s -> 1).noOcclusion().pushReaction(PushReaction.DESTROY));
  /**
   * EPIC rarity, like the drained egg item.
   */
  public static final DeferredItem<BlockItem> MATTER_DRAGON_EGG_ITEM = ITEMS.registerSimpleBlockItem(
      MATTER_DRAGON_EGG, p -> p.rarity(Rarity.EPIC));

  // --- Soaking dragon egg ----------------------------------------------------

  /** Light grows with the soaking stage. */
  public static final DeferredBlock<SoakingEggBlock> SOAKING_EGG = BLOCKS.registerBlock(
      "soaking_dragon_egg", SoakingEggBlock::new, p -> p.mapColor(MapColor.COLOR_BLACK)
          .strength(3.0f, 9.0f).lightLevel(s -> 1 + 3 * s.getValue(SoakingEggBlock.STAGE))
          .noOcclusion().pushReaction(PushReaction.DESTROY));

  /**
   * No block item is registered for SOAKING_EGG in this class. Its light is 1 + 3 * STAGE, so
   * stage 0 gives 1 and stage 2 gives 7.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoakingEggBlockEntity>>
      SOAKING_EGG_ENTITY = BLOCK_ENTITIES.register("soaking_dragon_egg",
          () -> new BlockEntityType<>(SoakingEggBlockEntity::new, SOAKING_EGG.get()));

  /**
   * Must be given the mod event bus while the mod is being constructed, before the registry events
   * fire. Calling it twice would attach the same registers again.
   */
  public static void register(IEventBus bus) {
    BLOCKS.register(bus);
    ITEMS.register(bus);
    BLOCK_ENTITIES.register(bus);
    // The listener runs when RegisterCapabilitiesEvent fires after registration, so the get()
    // calls inside it resolve to bound types and blocks.
    bus.addListener(VoidworksBlocks::registerCapabilities);
  }

  /**
   * Every provider ignores the side argument, so all six faces (and the null side) return the same
   * handler.
   */
  private static void registerCapabilities(RegisterCapabilitiesEvent event) {
    // Item and fluid faces of the machine block entities.
    event.registerBlockEntity(Capabilities.Item.BLOCK, OVERWORLD_DISPLACER_ENTITY.get(),
        (be, side) -> be.itemFace());
    event.registerBlockEntity(Capabilities.Item.BLOCK, END_DISPLACER_ENTITY.get(),
        (be, side) -> be.itemFace());
    event.registerBlockEntity(Capabilities.Item.BLOCK, NETHER_DISPLACER_ENTITY.get(),
        (be, side) -> be.itemFace());
    // A second registration on the same type adds a fluid handler next to the item handler already
    // registered above.
    event.registerBlockEntity(Capabilities.Fluid.BLOCK, NETHER_DISPLACER_ENTITY.get(),
        (be, side) -> be.fluidFace());
    event.registerBlockEntity(Capabilities.Item.BLOCK, MUTATION_CHAMBER_ENTITY.get(),
        (be, side) -> be.itemFace());
    event.registerBlockEntity(Capabilities.Item.BLOCK, UNMAKING_CHAMBER_ENTITY.get(),
        (be, side) -> be.itemFace());
    event.registerBlockEntity(Capabilities.Item.BLOCK, VOID_CRUCIBLE_ENTITY.get(),
        (be, side) -> be.itemFace());
    event.registerBlockEntity(Capabilities.Item.BLOCK, WELL_HATCH_ENTITY.get(),
        (be, side) -> be.itemFace());
    // Mote capability, server side only: voidstone always, the well only while not dormant.
    event.registerBlock(VoidworksCapabilities.MOTES, (level, pos, state, be, side) ->
        level instanceof ServerLevel sl ? VoidstoneMotes.at(sl, pos) : null, VOIDSTONE.get());
    // The DORMANT value is read from the state at each lookup. A dormant well therefore answers
    // null, while voidstone at the same kind of position still gets a handler from
    // VoidstoneMotes.at.
    event.registerBlock(VoidworksCapabilities.MOTES, (level, pos, state, be, side) ->
        level instanceof ServerLevel sl && !state.getValue(Dormancy.DORMANT)
            ? VoidstoneMotes.at(sl, pos) : null, VOID_WELL.get());
  }
}
