package io.github.quavotor.voidworks.well;

import com.mojang.serialization.Codec;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.dragon.Place;
import io.github.quavotor.voidworks.network.StoreKind;
import io.github.quavotor.voidworks.network.VoidNetworks;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * The well's core block entity. It keeps the well's dormancy, its owner (claimed
 * by the first player to touch an unowned well), its fill target and name, and
 * the shaft fill the client renders.
 */
public final class VoidWellBlockEntity extends BlockEntity implements Dormancy.Holder {
  private static final String KEPT_KEY = "kept";
  private static final String OWNER_KEY = "owner";
  private static final String TARGET_KEY = "target";
  private static final String NAME_KEY = "name";
  private static final String SHAFT_KEY = "shaft";
  private static final int EASE_TICKS = 20;

  /** Set through onWatcherTick; does nothing until then. */
  private static Consumer<VoidWellBlockEntity> watcherTick = well -> {};

  /**
   * Map keys go through the codec as strings; the TreeMap holding the decoded map keeps them
   * ordered by their integer value, so saves list them in a stable order.
   */
  private static final Codec<Map<Integer, Long>> KEPT_CODEC =
      Codec.unboundedMap(Codec.STRING.xmap(Integer::parseInt, String::valueOf), Codec.LONG);

  private final Dormancy dormancy = new Dormancy(this);
  // Store contents held by the well while it is out of the network.
  private Map<Integer, Long> kept = new TreeMap<>();

  // `whole` is checked on the slow look cadence, not every tick.
  private boolean whole;
  private @Nullable NameAndId owner;
  private FillTarget target = FillTarget.NONE;
  private @Nullable Component name;

  // Starts just below the interval so the first server tick looks at once.
  private int sinceLook = Integer.MAX_VALUE - 1;
  // Whether the store has been rejoined with this well's parts since load.
  private boolean joinedWithParts;
  // Listed on the first server tick rather than in the constructor, where level is null.
  private boolean listed;
  // `shaft` is what the server last sent, `easedFrom` where the drawn fill left off.
  private ShaftFill shaft = ShaftFill.EMPTY;
  private double easedFrom;
  private long easingSince;

  public VoidWellBlockEntity(BlockPos pos, BlockState state) {
    super(VoidworksBlocks.VOID_WELL_ENTITY.get(), pos, state);
  }

  @Override
  public Dormancy dormancy() {
    return dormancy;
  }

  public Optional<NameAndId> owner() {
    return Optional.ofNullable(owner);
  }

  public FillTarget target() {
    return target;
  }

  public ShaftFill shaft() {
    return shaft;
  }

  /**
   * Where the level is on screen right now, eased from the last shown level to the
   * server's over EASE_TICKS. `partialTick` is 0 for text.
   */
  public double shownLevel(long gameTime, float partialTick) {
    // With EASE_TICKS 20: 10 ticks in gives t 0.5 and a smoothstep of 0.5, halfway; 5 ticks in
    // gives 0.25 and then 0.15625. Past 20 ticks t stays 1, the server's level.
    double t = Mth.clamp((gameTime - easingSince + partialTick) / EASE_TICKS, 0.0F, 1.0F);
    t = t * t * (3.0 - 2.0 * t); // smoothstep: eases in and settles, never snaps
    return Mth.lerp(t, easedFrom, shaft.level());
  }

  /** the inside of this well's shaft, for the render to fill */
  public AABB fluidRoom() {
    return WellStructure.fluid(worldPosition, getBlockState().getValue(VoidWellBlock.FACING));
  }

  /** Sets what watcherTick runs for each well. */
  public static void onWatcherTick(Consumer<VoidWellBlockEntity> tick) {
    watcherTick = tick;
  }

  void watcherTick() {
    watcherTick.accept(this);
  }

  /** Empty when the well has not been named. */
  public Optional<Component> name() {
    return Optional.ofNullable(name);
  }

  /** The well's name, or where it is. */
  public Component label() {
    return VoidWells.label(
        Optional.ofNullable(name),
        level == null ? "" : level.dimension().identifier().toString(),
        worldPosition);
  }

  /** The well's owner, by name. */
  Component ownedBy() {
    return Component.translatable("voidworks.well.owned_by", owner == null ? "" : owner.name());
  }

  /** Makes the player the owner and lists the well. */
  void claim(Player player) {
    owner = new NameAndId(player.getGameProfile());
    setChanged();
    list();
  }

  /** Claims an unowned well for the player; true if the player owns it. */
  boolean ownsOrClaims(Player player) {
    if (owner == null) claim(player);
    // Never null here: an unowned well has just been claimed by this player, so this returns true.
    return owner.id().equals(player.getUUID());
  }

  /** Sets the target, claims the well, pays its dormancy and ticks it once right away. */
  public void ready(ServerLevel level, Player owner, FillTarget target) {
    this.target = target;
    claim(owner);
    dormancy.payInFull();
    // Makes that immediate tick recheck `whole` and send the shaft instead of waiting out the
    // interval.
    lookNow();
    serverTick(level);
  }

  /** Makes the next server tick look at the well instead of waiting out the interval. */
  private void lookNow() {
    // The next ++sinceLook gives interval + 1, which passes the check; in ready() that is the
    // serverTick right after.
    sinceLook = VoidworksConfig.soakInterval();
  }

  void cycleTarget() {
    target = target.next();
    setChanged();
    list();
  }

  /** Records this well in the server's list of wells, once it has an owner. */
  private void list() {
    if (owner != null && level instanceof ServerLevel server) {
      SavedVoidWells.of(server.getServer())
          .put(new VoidWells.Entry(Place.of(server, worldPosition), owner.id(), target, Optional.ofNullable(name)));
      listed = true;
    }
  }

  void rename(Component name) {
    this.name = name;
    setChanged();
    list();
  }

  /** The dormancy status, or that the well is not whole. */
  public Component status(Level level) {
    return whole(level) ? dormancy.status() : Component.translatable("voidworks.well.not_whole");
  }

  @Override
  public Set<BlockPos> parts() {
    Direction facing = getBlockState().getValue(VoidWellBlock.FACING);
    // Only casing and rim count as parts; open shaft blocks are left out.
    return WellStructure.layout(worldPosition, facing).entrySet().stream()
        .filter(e -> e.getValue() == WellStructure.Part.CASING || e.getValue() == WellStructure.Part.RIM)
        .map(Map.Entry::getKey)
        .collect(Collectors.toSet());
  }

  /** A damaged well takes no payment. */
  @Override
  public Optional<Component> refusesPayment() {
    // With no level yet, payment is not refused.
    return (level != null && !whole(level))
        ? Optional.of(Component.translatable("voidworks.well.not_whole"))
        : Optional.empty();
  }

  public boolean whole(Level level) {
    Direction facing = getBlockState().getValue(VoidWellBlock.FACING);
    return WellStructure.whole(worldPosition, facing, p -> part(level.getBlockState(p)));
  }

  private static WellStructure.Part part(BlockState state) {
    if (state.is(VoidworksBlocks.WELL_CASING.get())) return WellStructure.Part.CASING;
    if (state.is(VoidworksBlocks.WELL_RIM.get())) return WellStructure.Part.RIM;
    // Air is the open shaft; any other block counts as NONE.
    return state.isAir() ? WellStructure.Part.OPEN : WellStructure.Part.NONE;
  }

  void serverTick(ServerLevel level) {
    // Retried every tick until the well has an owner and a server level.
    if (!listed) list();
    // The structure check and the shaft update run only every soak interval.
    boolean look = ++sinceLook >= VoidworksConfig.soakInterval();
    if (look) {
      sinceLook = 0;
      whole = whole(level);
    }
    // The store is kept awake every tick; only the shown shaft waits for a look.
    var networks = VoidstoneNetworks.of(level);
    // Runs every tick, but reads `whole` as of the last look, so a break is noticed up to one soak
    // interval late.
    boolean connected = keepStoreAwake(level, networks);
    if (look) {
      show(
          level,
          connected ? networks.at(worldPosition).map(ShaftFill::of).orElse(ShaftFill.EMPTY) : ShaftFill.EMPTY);
    }
  }

  // Sends the shaft to tracking clients only when it changed.
  private void show(ServerLevel level, ShaftFill fill) {
    // Unchanged fills send nothing, so a steady well costs no traffic.
    if (fill.equals(shaft)) return;
    shaft = fill;
    level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
  }

  /**
   * Keeps the well's store in the network while the well is whole and soaked.
   * A broken well withdraws its store into `kept`; a whole one puts `kept` back,
   * or rejoins an existing store with its parts once after load.
   */
  private boolean keepStoreAwake(ServerLevel level, VoidNetworks networks) {
    // Withdrawing moves the contents into `kept` and drops the store, so the next whole, soaked
    // tick restores them through the first rejoin below.
    if (!whole) {
      if (networks.store(worldPosition).isPresent()) {
        kept = networks.withdraw(worldPosition);
        setChanged();
      }
      return false;
    }
    // An unsoaked well leaves the store as it is and reports not connected, so the shaft shows
    // empty.
    if (!dormancy.soak(level)) return false;
    if (networks.store(worldPosition).isEmpty()) {
      networks.rejoin(worldPosition, StoreKind.WELL, parts(), kept);
      // A fresh map after the rejoin, so the same contents are never handed back a second time.
      kept = new TreeMap<>();
      setChanged();
    } else if (!joinedWithParts) {
      // A store that already exists after load is rejoined with its own contents, once, so its
      // parts follow parts().
      networks.rejoin(worldPosition, StoreKind.WELL, parts(), networks.withdraw(worldPosition));
    }
    // Set on both paths, so the once-after-load rejoin cannot run after a rejoin from `kept`.
    joinedWithParts = true;
    return true;
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    dormancy.save(output);
    // An empty `kept` is not written; loading reads a missing key as an empty map.
    if (!kept.isEmpty()) output.store(KEPT_KEY, KEPT_CODEC, kept);
    output.storeNullable(OWNER_KEY, NameAndId.CODEC, owner);
    output.store(TARGET_KEY, FillTarget.CODEC, target);
    output.storeNullable(NAME_KEY, ComponentSerialization.CODEC, name);
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    dormancy.load(input);
    // Copied into a TreeMap so it can change and stays ordered.
    kept = new TreeMap<>(input.read(KEPT_KEY, KEPT_CODEC).orElse(Map.of()));
    // Saves without an owner load unowned; the next player to touch the well claims it.
    owner = input.read(OWNER_KEY, NameAndId.CODEC).orElse(null);
    target = input.read(TARGET_KEY, FillTarget.CODEC).orElse(FillTarget.NONE);
    name = parseCustomNameSafe(input, NAME_KEY);
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // Only the shaft goes to clients; owner, name, target and `kept` stay on the server. Encoding
    // problems are dropped.
    TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
    output.store(SHAFT_KEY, ShaftFill.CODEC, shaft);
    return output.buildResult();
  }

  @Override
  public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  // First sight of a well (chunk load, tracking start): show the level as-is, no easing.
  @Override
  public void handleUpdateTag(ValueInput input) {
    shaft = input.read(SHAFT_KEY, ShaftFill.CODEC).orElse(ShaftFill.EMPTY);
    // With `easedFrom` equal to the target, shownLevel returns the level whatever `easingSince`
    // holds.
    easedFrom = shaft.level();
  }

  // A fill change on the wire: ease in from wherever the shown level is now.
  @Override
  public void onDataPacket(Connection connection, ValueInput input) {
    long now = level == null ? 0 : level.getGameTime();
    // Must run before `easingSince` and `shaft` change: it reads the old easing to find where the
    // drawn fill is now. A null level gives time 0.
    easedFrom = shownLevel(now, 0f);
    easingSince = now;
    shaft = input.read(SHAFT_KEY, ShaftFill.CODEC).orElse(ShaftFill.EMPTY);
  }
}
