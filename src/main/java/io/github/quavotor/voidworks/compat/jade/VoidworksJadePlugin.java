/*
 * Feeds Jade tooltips for the mod's machines and its dragon by pairing, for each target, a
 * server-side measuring function with a client-side painter. Each report constant holds an id, the
 * class it applies to, a measuring method that turns a live block entity or entity into a payload,
 * and a stream codec that carries that payload to the client. A null payload means the tooltip box
 * is not drawn, so the measuring methods return null whenever their target should stay silent. The
 * client components in Client wrap the same constants, which ties each painter to the payload type
 * its report produces.
 */
package io.github.quavotor.voidworks.compat.jade;

import io.github.quavotor.libworks.machine.jade.MachineReport;
import io.github.quavotor.voidworks.displacer.DisplacerBlock;
import io.github.quavotor.voidworks.displacer.DisplacerBlockEntity;
import io.github.quavotor.voidworks.displacer.DisplacerReport;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.dragon.DragonReport;
import io.github.quavotor.voidworks.dragon.DragonlingReport;
import io.github.quavotor.voidworks.dragon.StackWares;
import io.github.quavotor.voidworks.dragon.VoidDragon;
import io.github.quavotor.voidworks.dragon.VoidDragonRecord;
import io.github.quavotor.voidworks.dragon.Ware;
import io.github.quavotor.voidworks.energy.TouchingMotes;
import io.github.quavotor.voidworks.mutation.ChamberReport;
import io.github.quavotor.voidworks.mutation.CrucibleReport;
import io.github.quavotor.voidworks.mutation.MutationChamberBlock;
import io.github.quavotor.voidworks.mutation.MutationChamberBlockEntity;
import io.github.quavotor.voidworks.mutation.UnmakingChamberBlock;
import io.github.quavotor.voidworks.mutation.UnmakingChamberBlockEntity;
import io.github.quavotor.voidworks.mutation.UnmakingReport;
import io.github.quavotor.voidworks.mutation.VoidCrucibleBlock;
import io.github.quavotor.voidworks.mutation.VoidCrucibleBlockEntity;
import io.github.quavotor.voidworks.network.VoidstoneBlock;
import io.github.quavotor.voidworks.well.HatchReport;
import io.github.quavotor.voidworks.well.VoidWellBlock;
import io.github.quavotor.voidworks.well.VoidWellBlockEntity;
import io.github.quavotor.voidworks.well.WellHatchBlock;
import io.github.quavotor.voidworks.well.WellHatchBlockEntity;
import io.github.quavotor.voidworks.well.WellReport;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.ui.JadeUI;

/**
 * Jade integration through {@code libworks.machine.jade}'s {@link MachineReport}: a
 * {@link MachineReport} is server-measured and client-painted, and a {@code null} payload means
 * "show nothing", so a report is registered always, its payload decided per live block entity.
 */
@WailaPlugin
public final class VoidworksJadePlugin implements IWailaPlugin {
	/**
	 * The payload is a bare list of text lines, encoded as a list of serialized components. The
	 * report is bound to BlockEntity, so every block entity is measured, and dormancy() alone
	 * decides which ones get a box.
	 */
	private static final MachineReport<BlockEntity, List<Component>> DORMANT = new MachineReport<>(
			id("dormant"), BlockEntity.class, VoidworksJadePlugin::dormancy,
			ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()));

	/**
	 * The machine reports below share one pattern: a static method measures the block entity
	 * through its report type's of(...) factory, and returns null when the entity has no server
	 * level.
	 */
	private static final MachineReport<DisplacerBlockEntity, DisplacerReport> DISPLACER =
			new MachineReport<>(id("displacer"), DisplacerBlockEntity.class,
					VoidworksJadePlugin::displacer, DisplacerReport.STREAM_CODEC);

	private static final MachineReport<MutationChamberBlockEntity, ChamberReport> CHAMBER =
			new MachineReport<>(id("chamber"), MutationChamberBlockEntity.class,
					VoidworksJadePlugin::chamber, ChamberReport.STREAM_CODEC);

	private static final MachineReport<UnmakingChamberBlockEntity, UnmakingReport> UNMAKING =
			new MachineReport<>(id("unmaking"), UnmakingChamberBlockEntity.class,
					VoidworksJadePlugin::unmaking, UnmakingReport.STREAM_CODEC);

	private static final MachineReport<VoidCrucibleBlockEntity, CrucibleReport> CRUCIBLE =
			new MachineReport<>(id("crucible"), VoidCrucibleBlockEntity.class,
					VoidworksJadePlugin::crucible, CrucibleReport.STREAM_CODEC);

	private static final MachineReport<VoidWellBlockEntity, WellReport> WELL =
			new MachineReport<>(id("well"), VoidWellBlockEntity.class,
					VoidworksJadePlugin::well, WellReport.STREAM_CODEC);

	private static final MachineReport<WellHatchBlockEntity, HatchReport> HATCH =
			new MachineReport<>(id("hatch"), WellHatchBlockEntity.class,
					VoidworksJadePlugin::hatch, HatchReport.STREAM_CODEC);

	/** The grown dragon: head lines, its hoard with contents, tail lines and a health bar. */
	private static final CreatureReport<VoidDragon, DragonReport> DRAGON =
			new CreatureReport<>(id("dragon"), VoidDragon.class,
					VoidworksJadePlugin::dragon, DragonReport.STREAM_CODEC);

	/** The dragonling: plain lines only. */
	private static final CreatureReport<VoidDragon, DragonlingReport> DRAGONLING =
			new CreatureReport<>(id("dragonling"), VoidDragon.class,
					VoidworksJadePlugin::dragonling, DragonlingReport.STREAM_CODEC);

	/** A {@code voidworks:} id. */
	static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("voidworks", path);
	}

	/**
	 * Both conditions must hold. The entity must be a Dormancy.Holder, and its level must be a
	 * ServerLevel, which a null level also fails. Any other block entity yields null and gets no
	 * box.
	 */
	private static @Nullable List<Component> dormancy(BlockEntity machine) {
		if (!(machine instanceof Dormancy.Holder holder)
				|| !(machine.getLevel() instanceof ServerLevel level)) {
			return null;
		}
		var dormancy = holder.dormancy();
		// An awake holder reports only its status line. A dormant one adds a second line: the
		// described total worth that TouchingMotes computes for the machine's position and the
		// holder's parts.
		return dormancy.awake() ? List.of(dormancy.status()) : List.of(dormancy.status(),
				TouchingMotes.describe(TouchingMotes.totalWorth(
						level, machine.getBlockPos(), holder.parts())));
	}

	private static @Nullable DisplacerReport displacer(DisplacerBlockEntity displacer) {
		// Fails for a null level as well as for a client level, so the report is built only on the
		// server.
		return displacer.getLevel() instanceof ServerLevel level
				? DisplacerReport.of(displacer, level)
				: null;
	}

	private static @Nullable ChamberReport chamber(MutationChamberBlockEntity chamber) {
		return chamber.getLevel() instanceof ServerLevel level
				? ChamberReport.of(chamber, level)
				: null;
	}

	private static @Nullable UnmakingReport unmaking(UnmakingChamberBlockEntity chamber) {
		return chamber.getLevel() instanceof ServerLevel level
				? UnmakingReport.of(chamber, level)
				: null;
	}

	private static @Nullable CrucibleReport crucible(VoidCrucibleBlockEntity crucible) {
		return crucible.getLevel() instanceof ServerLevel level
				? CrucibleReport.of(crucible, level)
				: null;
	}

	private static @Nullable WellReport well(VoidWellBlockEntity well) {
		return well.getLevel() instanceof ServerLevel level ? WellReport.of(well, level) : null;
	}

	private static @Nullable HatchReport hatch(WellHatchBlockEntity hatch) {
		// Two paths give null: no server level, or an empty hatch() Optional. Only a present value
		// is turned into a report, and that report uses the level's server, not the level itself.
		return hatch.getLevel() instanceof ServerLevel level
				? hatch.hatch()
						.map(found -> HatchReport.of(found, level.getServer()))
						.orElse(null)
				: null;
	}

	/** Only a grown dragon on the server gets the full report. */
	private static @Nullable DragonReport dragon(VoidDragon presence) {
		// DragonReport.of returns an Optional, and an empty one becomes null. Because dragonling()
		// requires !grown(), a given dragon never yields both payloads at once.
		return presence.grown() && presence.level() instanceof ServerLevel level
				? DragonReport.of(presence, level.getServer()).orElse(null)
				: null;
	}

	private static @Nullable DragonlingReport dragonling(VoidDragon dragonling) {
		return !dragonling.grown() && dragonling.level() instanceof ServerLevel level
				? DragonlingReport.of(dragonling, level.getServer())
				: null;
	}

	@Override
	public void register(IWailaCommonRegistration registration) {
		// The voidstone report is registered for the well block as well as for voidstone, so a
		// well's tooltip carries the voidstone data next to its own well report.
		registration.registerBlockDataProvider(VoidstoneReport.INSTANCE, VoidstoneBlock.class);
		registration.registerBlockDataProvider(VoidstoneReport.INSTANCE, VoidWellBlock.class);
		// Registered against the widest block entity type, which lets dormancy reach any holder
		// without listing each machine class.
		registration.registerBlockDataProvider(DORMANT, BlockEntity.class);
		registration.registerBlockDataProvider(DISPLACER, DisplacerBlockEntity.class);
		registration.registerBlockDataProvider(CHAMBER, MutationChamberBlockEntity.class);
		registration.registerBlockDataProvider(UNMAKING, UnmakingChamberBlockEntity.class);
		registration.registerBlockDataProvider(CRUCIBLE, VoidCrucibleBlockEntity.class);
		registration.registerBlockDataProvider(WELL, VoidWellBlockEntity.class);
		registration.registerBlockDataProvider(HATCH, WellHatchBlockEntity.class);
		// Both dragon reports target VoidDragon. The grown() checks in dragon() and dragonling()
		// choose which one carries data.
		registration.registerEntityDataProvider(DRAGON, VoidDragon.class);
		registration.registerEntityDataProvider(DRAGONLING, VoidDragon.class);
	}

	@Override
	public void registerClient(IWailaClientRegistration registration) {
		Client.register(registration);
	}

	/** Client-side component registration, kept apart from the common registration. */
	static final class Client {
		private Client() {
		}

		static void register(IWailaClientRegistration registration) {
			// These mirror the common registration. Voidstone and well blocks both get the
			// voidstone painter, matching the two server providers above.
			registration.registerBlockComponent(VoidstoneReport.Client.INSTANCE, VoidstoneBlock.class);
			registration.registerBlockComponent(VoidstoneReport.Client.INSTANCE, VoidWellBlock.class);
			// Registered for every block, but only dormancy holders report;
			// a null payload means no box.
			registration.registerBlockComponent(
					new MachineReport.Client<>(DORMANT, lines(Function.identity())), Block.class);
			// The plain machines paint through lines(...), which adds each line its report's
			// lines() method returns. Only the hatch has a custom painter.
			registration.registerBlockComponent(
					new MachineReport.Client<>(DISPLACER, lines(DisplacerReport::lines)),
					DisplacerBlock.class);
			registration.registerBlockComponent(
					new MachineReport.Client<>(CHAMBER, lines(ChamberReport::lines)),
					MutationChamberBlock.class);
			registration.registerBlockComponent(
					new MachineReport.Client<>(UNMAKING, lines(UnmakingReport::lines)),
					UnmakingChamberBlock.class);
			registration.registerBlockComponent(
					new MachineReport.Client<>(CRUCIBLE, lines(CrucibleReport::lines)),
					VoidCrucibleBlock.class);
			registration.registerBlockComponent(
					new MachineReport.Client<>(WELL, lines(WellReport::lines)),
					VoidWellBlock.class);
			registration.registerBlockComponent(
					new MachineReport.Client<>(HATCH, (report, tooltip) -> {
						// Each hatch line becomes its own centred row. An optional request is then
						// appended to the last row as an icon of the asked item with the stack
						// count as its label; asking for 3 stacks shows the item with "3".
						report.lines().forEach(line -> tooltip.add(JadeUI.text(line).alignSelfCenter()));
						report.request().ifPresent(asked -> tooltip.append(JadeUI.item(
								new ItemStack(asked.item()), 1, Integer.toString(asked.stacks()))));
					}),
					WellHatchBlock.class);
			// The grown dragon: custom layout under a health bar with a maximum of 100.
			registration.registerEntityComponent(
					new CreatureReport.Client<>(DRAGON, Client::showDragon,
							report -> Optional.of(new CreatureReport.Health(report.health(), VoidDragonRecord.FULL_HEALTH))),
					VoidDragon.class);
			// The dragonling: its lines only, no health bar and no hoard.
			registration.registerEntityComponent(
					new CreatureReport.Client<>(DRAGONLING, DragonlingReport::lines),
					VoidDragon.class);
		}

		/** Head lines, then each hoarded stack with its contents, then tail lines. */
		private static void showDragon(DragonReport report, ITooltip tooltip, EntityAccessor accessor) {
			report.head().forEach(tooltip::add);
			// Ware data is turned back into item stacks against the client level's registries,
			// which must be available before the loop.
			RegistryAccess registries = accessor.getLevel().registryAccess();
			for (Ware ware : report.items()) {
				// Each ware is rebuilt into a full ItemStack so that its name and data components
				// can be read.
				ItemStack stack = StackWares.stack(ware, registries);
				// The icon is drawn with a count of 1, because the real count is shown in the
				// translated text appended beside it. A ware of 64 shows one icon and the count 64
				// in the text.
				tooltip.add(JadeUI.item(stack.copyWithCount(1)));
				tooltip.append(JadeUI.text(Component.translatable("voidworks.jade.dragon.item",
						stack.getHoverName(), ware.count())).alignSelfCenter());
				// What a container stack holds, drawn a notch smaller.
				List<ItemStack> held = stack
						.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
						.nonEmptyItemCopyStream().toList();
				// Held items are appended on the same row as the hoarded stack, after its text,
				// rather than on rows of their own.
				held.forEach(inside -> tooltip.append(JadeUI.item(inside, 0.75f)));
			}
			// Tail lines follow the whole hoard, so they always sit below the last item row.
			report.tail().forEach(tooltip::add);
		}

		/** Adds each component line of a report to the tooltip, one per entry. */
		private static <D> BiConsumer<D, ITooltip> lines(Function<D, List<Component>> lines) {
			// Applies the given extractor, then adds each component as a separate tooltip row in
			// list order. An extractor that returns two lines produces two rows.
			return (report, tooltip) -> lines.apply(report).forEach(tooltip::add);
		}
	}
}
