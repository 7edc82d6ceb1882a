package io.github.quavotor.voidworks.dragon;

import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.butterfly.MoteFlight;
import io.github.quavotor.voidworks.energy.VoidEnergy;
import io.github.quavotor.voidworks.energy.VoidSpender;
import io.github.quavotor.voidworks.siphon.SiphonMode;
import io.github.quavotor.voidworks.siphon.VoidSiphonItem;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.boss.enderdragon.DragonFlightHistory;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The void dragon. Out in the world one is a dragonling that grows up when its owner feeds it
 *  motes; grown, it is shown as a presence of its {@link VoidDragonRecord} that flies about its
 *  spot, perches on its seat, and dives into the void carrying its rider. */
public final class VoidDragon extends PathfinderMob {

    public static final String DRAGONLING_KEY = "entity.voidworks.dragonling";

    /** How far from where it hatched a dragonling may stray. */
    public static final int HOME_RADIUS = 6;
    public static final int RESTING_RADIUS = 16;
    public static final int WORKING_RADIUS = 6;

    private static final double EMERGE_SPEED = 0.25;
    private static final double DIVE_SPEED = 0.6;
    /** Ticks its rider has to spend below the mouth before the void takes it. */
    public static final int VOID_DELAY_TICKS = 10;
    /** Safety valve for a passage that never arrives. */
    private static final int MOST_PASSAGE_TICKS = 100;
    /** The size of a grown dragon, relative to a dragonling. */
    public static final float GROWN_SCALE = 2.5F;
    /** Ticks from the start of dying to removal. */
    public static final int DEATH_TICKS = 100;
    /** How far it rises each tick while dying. */
    private static final double DEATH_RISE = 0.1;
    /** The ridden point, in the dragon's frame. */
    private static final Vec3 SEAT = new Vec3(0.0, 1.6, 0.45);
    /** The flap phase the wings come to rest at while sitting. */
    private static final float WINGS_DOWN = 0.75F;

    /** The chance per tick and grade that a follower rises from the body. */
    private static final float FOLLOWER_CHANCE = 0.1F;

    /** Most the recorded flight heading turns per tick, in degrees. */
    private static final float MAX_TURN = 3.0F;

    /** A landing's speed onto the seat. */
    private static final double LAND_SPEED = 0.25;
    /** A take-off's climb back to the risen height. */
    private static final double TAKE_OFF_SPEED = 0.3;
    /** Blocks above the seat a landing heads for first — so the descent always comes
     *  straight down onto it. */
    private static final int LANDING_HEIGHT = 2;
    /** How close over the seat, horizontally, counts as over it. */
    private static final double OVER_THE_SEAT = 0.5;
    /** Abandon a landing that never arrives. */
    private static final int MOST_LANDING_TICKS = 200;
    /** Abandon a take-off that never reaches its height. */
    private static final int MOST_TAKE_OFF_TICKS = 40;
    /** Top speed while holding still over its spot. */
    private static final double HOLD_SPEED = 0.25;

    private static final EntityDataAccessor<Boolean> DATA_GROWN =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_CARRYING =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_IN_THE_VOID =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.BOOLEAN);
    /** A {@link Perch}'s ordinal. */
    private static final EntityDataAccessor<Byte> DATA_PERCH =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.BYTE);
    /** The yaw it faces while perched. */
    private static final EntityDataAccessor<Float> DATA_PERCH_YAW =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.FLOAT);
    /** The position of the seat it perches on, if any. */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_SEAT =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /** This dragon's {@link LifeStage}'s ordinal. */
    private static final EntityDataAccessor<Byte> DATA_STAGE =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.BYTE);
    /** Whether it is dying — synced so the death plays on the client too. */
    private static final EntityDataAccessor<Boolean> DATA_DYING =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.BOOLEAN);
    /** The label of a {@link #carry carried dive}. */
    private static final EntityDataAccessor<Component> DATA_DIVE_LABEL =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.COMPONENT);
    /** The span and colour of a carried dive. */
    private static final EntityDataAccessor<Long> DATA_DIVE_FROM =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> DATA_DIVE_UNTIL =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> DATA_DIVE_COLOUR =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.INT);
    /** What the dragon carries — an empty stack when nothing's aboard. */
    private static final EntityDataAccessor<ItemStack> DATA_HUNG =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.ITEM_STACK);
    /** The {@linkplain Line line}'s ordinal. */
    private static final EntityDataAccessor<Byte> DATA_LINE =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.BYTE);
    /** The {@linkplain Followers followers}' bits — synced so the client can show them. */
    private static final EntityDataAccessor<Integer> DATA_FOLLOWERS =
            SynchedEntityData.defineId(VoidDragon.class, EntityDataSerializers.INT);

    /** Who shows a rising follower — a no-op until set through {@link #onFollower}. */
    @FunctionalInterface
    public interface Follower {
        void show(VoidDragon dragon, int grade, Vec3 offset);
    }

    /**
     * One handler is shared by every dragon.
     */
    private static Follower follower = (dragon, grade, offset) -> {};

    /** Who shows one passing — {@link PassingShown} unless replaced through {@link #onPassing}. */
    @FunctionalInterface
    public interface Passer {
        void show(VoidDragon dragon, Passing passing, boolean loading, int since);
    }

    /**
     * One handler is shared by every dragon.
     */
    private static Passer passer = PassingShown::send;

    private static final String OWNER_KEY = "owner";
    private static final String LINE_KEY = "line";
    private static final String TICKS_TO_GROW_KEY = "ticks_to_grow";

    /** Ticks since it started dying. */
    private int deathTicks;

    /** The recorded heading and height of its flight. */
    public final DragonFlightHistory flightHistory = new DragonFlightHistory();
    /** The flap's phase this tick and the last. */
    public float oFlapTime;
    public float flapTime;

    /** How far settled it is this tick and the last — NaN until first stepped. */
    private float oSettled = Float.NaN;
    private float settled = Float.NaN;

    /** The recorded heading, turning toward the body's by at most {@link #MAX_TURN} a tick, and
     *  the eased height. NaN until first recorded. */
    private float flightYaw = Float.NaN;
    private double flightY;

    @Nullable private UUID owner;
    private long ticksToGrow;
    /** The id of the record this shows. */
    @Nullable private UUID dragon;
    /** Where the dragon it shows rests. {@code null} for a dragonling. */
    @Nullable private Place shownAt;
    /** The spot it is shown at. */
    private DragonPresences.Spot spot = DragonPresences.Spot.NOWHERE;
    private Showing showing = Showing.RESTING;
    /** Ticks spent in {@link Showing#EMERGING}/{@link Showing#DIVING}. */
    private int passageTicks;
    /** Ticks its rider has been below the dive mouth. {@code -1} while the rider is still above it. */
    private int belowTheMouth = -1;
    /** Ticks spent landing or taking off. */
    private int perchTicks;
    /** Whether a take-off ends in a dive rather than flight. */
    private boolean diveOnceUp;
    /** The seat it perches on. */
    @Nullable private Seat seat;
    /** The heading it takes on the seat. NaN until known. */
    private float seatYaw = Float.NaN;
    /** The stop whose handling it shows, if any. */
    @Nullable private StopShown stopShown;
    /** How many of {@link #stopShown}'s passings were already shown. */
    private int passingsShown;
    /** What it carries this stop. */
    private Optional<Ware> carried = Optional.empty();
    /** Whether it holds still over its spot, as its handling asks. */
    private boolean holdingStill;
    /** Whether it is bringing a rider back up. */
    private boolean bringing;
    @Nullable Place picked;
    /** Its rider's input while ridden. */
    Input input = Input.EMPTY;

    public VoidDragon(EntityType<? extends VoidDragon> type, Level level) {
        super(type, level);
        // 20 is the most it turns per tick, in degrees; true lets it hover in place, which with no
        // gravity keeps it aloft while idle.
        moveControl = new FlyingMoveControl(this, 20, true);
        setNoGravity(true);
        // Persistence is required so it is not despawned; removeWhenFarAway also refuses.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.FLYING_SPEED, 0.1)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.TEMPT_RANGE, 16.0);
    }

    /** Flies on its own only while flying free; passing, perched or holding still it just moves
     *  by its set motion. */
    @Override
    public void travel(Vec3 input) {
        // Here the motion set by passOn, keepPerch or holdStill is applied as it stands.
        if (passing() || perch() != Perch.FLYING || holdingStill) {
            move(MoverType.SELF, getDeltaMovement());
        } else {
            travelFlying(input, getSpeed());
        }
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        return navigation;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_GROWN, false);
        entityData.define(DATA_CARRYING, false);
        entityData.define(DATA_IN_THE_VOID, false);
        entityData.define(DATA_PERCH, (byte) Perch.FLYING.ordinal());
        entityData.define(DATA_PERCH_YAW, 0.0F);
        entityData.define(DATA_SEAT, Optional.empty());
        entityData.define(DATA_STAGE, (byte) LifeStage.YOUNG.ordinal());
        entityData.define(DATA_DYING, false);
        entityData.define(DATA_DIVE_LABEL, Component.empty());
        entityData.define(DATA_DIVE_FROM, 0L);
        entityData.define(DATA_DIVE_UNTIL, 0L);
        entityData.define(DATA_DIVE_COLOUR, DiveColour.VOID);
        entityData.define(DATA_HUNG, ItemStack.EMPTY);
        entityData.define(DATA_LINE, (byte) Line.MOTE.ordinal());
        entityData.define(DATA_FOLLOWERS, Followers.NONE.bits());
    }

    @Override
    protected void registerGoals() {
        // A dragonling follows a held siphon.
        goalSelector.addGoal(1, new YoungGoal(new TemptGoal(
                this, 1.0, stack -> stack.getItem() instanceof VoidSiphonItem, false, 3.0)));
        // Stray outside its patch of home and it turns for home.
        goalSelector.addGoal(2, new ReturnHomeGoal(this));
        goalSelector.addGoal(3, new Ghast.RandomFloatAroundGoal(this, 16));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }

    /** Hatches it for {@code owner} on the mote line. */
    public void hatchFor(UUID owner) {
        hatchFor(owner, Line.MOTE);
    }

    /** Hatches it for {@code owner} on {@code line}, homed where it stands. */
    public void hatchFor(UUID owner, Line line) {
        this.owner = owner;
        setLine(line);
        holdForLine();
        setHomeTo(blockPosition(), HOME_RADIUS);
        this.ticksToGrow = VoidworksConfig.dragonlingGrowTicks();
    }

    /** Becomes a showing of {@code record} at {@code spot}, at {@code stage}: emerging from the
     *  spot's mouth, sitting on a free seat while resting, or otherwise following
     *  {@code showing}. */
    void showPresenceOf(VoidDragonRecord record, Showing showing, DragonPresences.Spot spot, LifeStage stage) {
        showStage(stage);
        // What it carries is shown from the record first.
        showLoad(record);
        this.dragon = record.id();
        this.owner = record.owner();
        setLine(record.line());
        this.shownAt = record.rest();
        this.spot = spot;
        this.entityData.set(DATA_GROWN, true);
        // An emerging one starts at the spot's mouth and any other at the spot's over point. The
        // yaw is random in [0, 360).
        Vec3 at = Vec3.atBottomCenterOf(showing == Showing.EMERGING ? spot.emerges() : spot.over());
        snapTo(at.x, at.y, at.z, getRandom().nextFloat() * 360.0F, 0.0F);
        // An emerging one starts at the mouth and passes up from it.
        if (showing == Showing.EMERGING) {
            pass(Showing.EMERGING);
        } else {
            // Resting with room on the seat, it is sat there at once; otherwise it follows.
            Optional<Seat> free = spot.seat().filter(this::roomToSit);
            if (showing == Showing.RESTING && free.isPresent()) {
                settle(Showing.RESTING);
                perchOn(free.get(), Perch.SITTING);
                // The seat decides the heading from the current yaw. It is placed already sitting,
                // with no landing.
                seatYaw = free.get().headWay(getYRot()).toYRot();
                Vec3 on = Vec3.atBottomCenterOf(free.get().pos());
                snapTo(on.x, on.y, on.z, seatYaw, 0.0F);
                face(seatYaw);
            } else {
                follow(showing);
            }
        }
    }

    /** Where the dragon it shows rests, if it shows one. */
    Optional<Place> shownAt() {
        return Optional.ofNullable(shownAt);
    }

    /** Whether it shows the dragon resting at {@code place}. */
    boolean shows(Place place) {
        return place.equals(shownAt);
    }

    /** Follows the wanted showing. A dive leaves from flight, or once it has taken off its seat;
     *  otherwise it settles to rest or work, landing on a free seat while resting and taking off
     *  when there is none. An emerging one is left to finish. */
    void follow(Showing next) {
        // Once diving, follow changes nothing. A dive wanted while on the seat goes through a
        // take-off that dives once it is up.
        if (showing == Showing.DIVING || next == Showing.DIVING) {
            if (showing != Showing.DIVING) {
                if (perch() == Perch.FLYING) {
                    pass(Showing.DIVING);
                } else {
                    takeOff(true);
                }
            }
            return;
        }
        if (showing == Showing.EMERGING) {
            return;
        }
        // Any wanted showing other than RESTING settles as WORKING.
        settle(next == Showing.RESTING ? Showing.RESTING : Showing.WORKING);
        // Resting with room on the seat it lands there, unless ridden; otherwise it leaves the seat.
        boolean room = showing == Showing.RESTING && spot.seat().filter(this::roomToSit).isPresent();
        // It does not start a landing while ridden. With no room, or while working, one that is
        // landing or sitting takes off without a dive.
        if (perch() == Perch.FLYING && room && !isVehicle()) {
            perchOn(spot.seat().get(), Perch.LANDING);
        } else if (perch().onTheSeat() && !room) {
            takeOff(false);
        }
    }

    public Showing showing() {
        return showing;
    }

    boolean passing() {
        return showing == Showing.EMERGING || showing == Showing.DIVING;
    }

    public Perch perch() {
        return Perch.values()[entityData.get(DATA_PERCH)];
    }

    /** The yaw it faces while perched. */
    public float perchYaw() {
        return entityData.get(DATA_PERCH_YAW);
    }

    /** The position of the seat it perches on, if any. */
    public Optional<BlockPos> seatPos() {
        return entityData.get(DATA_SEAT);
    }

    /** Distance from {@code at} to the seat — infinite without one. */
    public double fromSeat(Vec3 at) {
        return seatPos().map(seat -> Vec3.atBottomCenterOf(seat).distanceTo(at)).orElse(Double.POSITIVE_INFINITY);
    }

    private void setPerch(Perch perch) {
        entityData.set(DATA_PERCH, (byte) perch.ordinal());
    }

    /**
     * Every block the body would fill, standing on the seat at its current pose and scale, must be
     * replaceable. Shrinking the box by 1.0E-4 keeps a box that lies exactly on block faces from
     * taking in the neighbouring blocks.
     */
    private boolean roomToSit(Seat seat) {
        AABB body = getDimensions(getPose())
                .makeBoundingBox(Vec3.atBottomCenterOf(seat.pos()))
                .deflate(1.0E-4);
        return BlockPos.betweenClosedStream(body).allMatch(pos -> level().getBlockState(pos).canBeReplaced());
    }

    /** Perches on {@code seat}, with the move goals off. */
    private void perchOn(Seat seat, Perch perch) {
        this.seat = seat;
        this.seatYaw = Float.NaN;
        this.perchTicks = 0;
        entityData.set(DATA_SEAT, Optional.of(seat.pos()));
        setPerch(perch);
        getNavigation().stop();
        moveControl.setWait();
        goalSelector.disableControlFlag(Goal.Flag.MOVE);
    }

    /** Starts a climb off the seat, diving once up if {@code dive}. A take-off already under way
     *  keeps a dive it was asked for earlier. */
    private void takeOff(boolean dive) {
        // A repeated call during a take-off keeps its tick count, and the OR below keeps an
        // earlier dive request. A fresh take-off starts with no dive.
        if (perch() != Perch.TAKING_OFF) {
            this.perchTicks = 0;
            this.diveOnceUp = false;
        }
        this.diveOnceUp |= dive;
        setPerch(Perch.TAKING_OFF);
    }

    /** Moves it through landing on, sitting on and taking off from its seat. */
    private void keepPerch() {
        if (seat == null) return;
        Vec3 on = Vec3.atBottomCenterOf(seat.pos());
        switch (perch()) {
            case LANDING -> {
                if (++perchTicks > MOST_LANDING_TICKS) {
                    fly();
                    return;
                }
                // Above the seat first, then straight down onto it.
                boolean over = position().subtract(on).horizontalDistance() < OVER_THE_SEAT;
                // Until it is within OVER_THE_SEAT horizontally, it heads for LANDING_HEIGHT above
                // the seat. Once over, it heads straight at the seat, so the last part of the
                // descent is vertical.
                Vec3 way = over ? on.subtract(position()) : on.add(0, LANDING_HEIGHT, 0).subtract(position());
                // The seat heading is fixed on the first tick it is over the seat and kept for the
                // rest of the landing; perchOn clears it to NaN. The yaw from motion follows
                // Minecraft's convention, where 0 faces +z: heading south, atan2(1, 0) is 90°, and
                // minus 90 gives 0.
                if (over && Float.isNaN(seatYaw)) seatYaw = seat.headWay(getYRot()).toYRot();
                // Face the way it is heading until over the seat, then the seat's heading.
                face(over || way.horizontalDistanceSqr() < 1.0E-6
                        ? seatYaw
                        : (float) (Mth.atan2(way.z, way.x) * Mth.RAD_TO_DEG) - 90.0F);
                // It sits once it is over the seat and within 0.01 of it, that is, lengthSqr under
                // 1.0E-4.
                if (over && way.lengthSqr() < 1.0E-4) {
                    setDeltaMovement(Vec3.ZERO);
                    setPerch(Perch.SITTING);
                } else {
                    // Steps are capped at LAND_SPEED and the last one is the exact remainder, so
                    // it ends on the seat without overshooting.
                    setDeltaMovement(way.length() > LAND_SPEED ? way.normalize().scale(LAND_SPEED) : way);
                }
            }
            case SITTING -> {
                face(seatYaw);
                setDeltaMovement(Vec3.ZERO);
            }
            case TAKING_OFF -> {
                // Straight up to the spot's risen height.
                if (!Float.isNaN(seatYaw)) face(seatYaw);
                double up = spot.risen().getY() - getY();
                // It climbs at TAKE_OFF_SPEED until within one step of the risen height.
                // perchTicks counts only climbing ticks, so after 40 of them (12 blocks at 0.3) it
                // ends the take-off wherever it is.
                if (up > TAKE_OFF_SPEED && ++perchTicks <= MOST_TAKE_OFF_TICKS) {
                    setDeltaMovement(0.0, TAKE_OFF_SPEED, 0.0);
                } else {
                    setDeltaMovement(Vec3.ZERO);
                    if (diveOnceUp) pass(Showing.DIVING); else fly();
                }
            }
            default -> {}
        }
    }

    private void face(float yaw) {
        entityData.set(DATA_PERCH_YAW, yaw);
        setYRot(yaw);
        setYBodyRot(yaw);
    }

    private void fly() {
        leaveTheSeat();
        // A rider's input owns the controls — restoring MOVE mid-ride would let the goals
        // fight it for the motion.
        if (!isVehicle()) this.goalSelector.enableControlFlag(Goal.Flag.MOVE);
    }

    /** Back to flying, off any seat. */
    private void leaveTheSeat() {
        // Clearing seatYaw and diveOnceUp here makes a later perch or take-off start fresh.
        setPerch(Perch.FLYING);
        entityData.set(DATA_SEAT, Optional.empty());
        this.seat = null;
        this.seatYaw = Float.NaN;
        this.diveOnceUp = false;
    }

    /** Takes up {@code showing}, homed over its spot — closer while working. */
    private void settle(Showing showing) {
        this.showing = showing;
        // It is homed at the spot's over point: within 6 blocks while working, 16 while resting.
        setHomeTo(spot.over(), showing == Showing.WORKING ? WORKING_RADIUS : RESTING_RADIUS);
    }

    private void pass(Showing passage) {
        this.showing = passage;
        this.passageTicks = 0;
        this.belowTheMouth = -1;
        leaveTheSeat();
        // Physics is off for the passage, so it passes through blocks on its way. In this class
        // only a finished emergence turns physics back on.
        this.noPhysics = true;
        getNavigation().stop();
        moveControl.setWait();
        goalSelector.disableControlFlag(Goal.Flag.MOVE);
        goalSelector.disableControlFlag(Goal.Flag.LOOK);
        if (level() instanceof ServerLevel level) {
            if (passage == Showing.EMERGING) burst(level);
            else level.playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_FLAP,
                    SoundSource.NEUTRAL, 2.0F, 0.8F);
        }
    }

    private void passOn(ServerLevel level) {
        // A dive carrying its rider takes them down into the void.
        if (showing == Showing.DIVING && carrying() && isVehicle() && !inTheVoid()) {
            diveIntoTheVoid();
            return;
        }
        Vec3 way = Vec3.atBottomCenterOf(showing == Showing.DIVING ? spot.under() : spot.risen())
                .subtract(position());
        double speed = showing == Showing.DIVING ? DIVE_SPEED : EMERGE_SPEED;
        // Because of the short-circuit, passageTicks advances only while more than one step
        // remains. With the pre-increment, at most 99 ticks move it before it stops wherever it
        // is, arrived or not.
        if (way.length() > speed && ++passageTicks < MOST_PASSAGE_TICKS) {
            setDeltaMovement(way.normalize().scale(speed));
            return;
        }
        // The final partial step is not taken, so it comes to rest up to one step short of the
        // mouth or the risen point.
        setDeltaMovement(Vec3.ZERO);
        if (showing == Showing.DIVING) {
            // Still carrying its rider it stays, hidden; otherwise it bursts and is gone.
            if (carrying() && isVehicle()) {
                setInvisible(true);
            } else {
                burst(level);
                discard();
            }
            return;
        }
        // Only a finished emergence reaches here. It gets its physics and goals back and settles
        // as WORKING, whatever was wanted before.
        this.noPhysics = false;
        this.goalSelector.enableControlFlag(Goal.Flag.MOVE);
        this.goalSelector.enableControlFlag(Goal.Flag.LOOK);
        settle(Showing.WORKING);
        // Bringing a rider back up, it sets them down once it has emerged.
        if (bringing) {
            bringing = false;
            ejectPassengers();
        }
    }

    /** The scale of a {@code stage}, on top of {@link #GROWN_SCALE}. */
    public static float size(LifeStage stage) {
        return switch (stage) {
            case YOUNG -> 0.8F;
            case ADULT -> 1.0F;
            case SENIOR -> 1.1F;
            case OLD -> 1.2F;
        };
    }

    public LifeStage stage() {
        return LifeStage.values()[entityData.get(DATA_STAGE)];
    }

    /** Shows {@code stage}; a change resizes it. */
    void showStage(LifeStage stage) {
        if (stage() != stage) entityData.set(DATA_STAGE, (byte) stage.ordinal());
    }

    /** Shows what {@code record} carries — its followers, its first stack and the stop it is
     *  handling, if any — and, on the server, hangs what that shows now. */
    void showLoad(VoidDragonRecord record) {
        this.entityData.set(DATA_FOLLOWERS, record.load().followers().bits());
        this.carried = record.load().firstStack();
        // A trip with divingTo set shows no stop.
        StopShown stop = record.trip()
                .filter(trip -> trip.divingTo().isEmpty())
                .flatMap(trip -> trip.handling().map(handling ->
                        new StopShown(trip.began(VoidworksConfig.dragonStopTicks()), handling)))
                .orElse(null);
        // StopShown is a record, so an equal stop from a resync keeps passingsShown. A different
        // stop, or none, starts the count again at zero.
        if (!Objects.equals(stop, stopShown)) {
            this.stopShown = stop;
            this.passingsShown = 0;
        }
        if (level() instanceof ServerLevel level) {
            // Only the server sets what it hangs; the client gets it through DATA_HUNG.
            hang(stopShown == null ? carried : stopShown.handling().hangs(
                    into(level), carried, VoidworksConfig.dragonStopTicks()));
        }
    }

    /** Shows the handling of the stop in progress: hangs what it holds by now, shows each passing
     *  as its tick comes round, and holds still while the handling asks for it. */
    private void showHandling(ServerLevel level) {
        if (stopShown == null) {
            hang(carried);
            holdingStill = false;
            return;
        }
        Handling handling = stopShown.handling();
        int stopTicks = VoidworksConfig.dragonStopTicks();
        long into = into(level);
        hang(handling.hangs(into, carried, stopTicks));
        List<Passing> passing = handling.passing();
        // The loop runs until the next passing has yet to start, so after a gap several passings
        // are handled in one tick. None are drawn while it is invisible.
        while (passingsShown < passing.size() && handling.start(passingsShown, stopTicks) <= into) {
            // Only passings that started within the last second are drawn; older ones are skipped.
            long since = into - handling.start(passingsShown, stopTicks);
            if (since < 20L && !isInvisible()) {
                passer.show(this, passing.get(passingsShown), handling.loading(), (int) since);
            }
            passingsShown++;
        }
        // Holding still is asked only of a working one that is flying free and unridden. In any
        // other state this clears it each tick.
        holdingStill = handling.holdsStill(into, stopTicks)
                && showing == Showing.WORKING && perch() == Perch.FLYING && !isVehicle();
    }

    /** Ticks into the shown stop, by the overworld's clock. */
    private long into(ServerLevel level) {
        // The overworld's clock is used whatever dimension it is in. It is called only while a
        // stop is shown; requireNonNull throws otherwise.
        return level.getServer().overworld().getGameTime() - Objects.requireNonNull(stopShown).began();
    }

    /** Holds over its spot, facing as the spot's seat would have it. */
    private void holdStill() {
        getNavigation().stop();
        Vec3 way = Vec3.atBottomCenterOf(spot.over()).subtract(position());
        setDeltaMovement(way.length() > HOLD_SPEED ? way.normalize().scale(HOLD_SPEED) : way);
        this.spot.seat().ifPresent(seat -> {
            float yaw = seat.headWay(getYRot()).toYRot();
            setYRot(yaw);
            setYBodyRot(yaw);
        });
    }

    /** The mouth it emerges from and dives into. */
    Vec3 mouth() {
        return Vec3.atBottomCenterOf(spot.emerges());
    }

    /** The show that draws one passing. */
    public static Passer passer() {
        return passer;
    }

    public static void onPassing(Passer show) {
        passer = show;
    }

    /** A shown stop — compared by value, so a resync of the same stop is not shown again. */
    private record StopShown(long began, Handling handling) {}

    /** The current {@linkplain Followers followers}, read off its synced bits. */
    public Followers followers() {
        return new Followers(this.entityData.get(DATA_FOLLOWERS));
    }

    /** Gives each follower grade a chance to show one rising from somewhere in the body. */
    private void gainFollowers() {
        // This is called only on the client. At 0.1 per tick, each grade shows about two followers
        // a second on average. Offsets are relative to the entity's position.
        if (isInvisible() || dying()) return;
        AABB box = getBoundingBox();
        for (int grade : followers().grades()) {
            if (random.nextFloat() < FOLLOWER_CHANCE) {
                Vec3 offset = new Vec3(
                        box.minX + random.nextDouble() * box.getXsize(),
                        box.minY + random.nextDouble() * box.getYsize(),
                        box.minZ + random.nextDouble() * box.getZsize()).subtract(position());
                follower.show(this, grade, offset);
            }
        }
    }

    /** Sets who shows a rising follower. */
    public static void onFollower(Follower show) {
        follower = show;
    }

    /** What it carries for its {@linkplain #line line} — a matter dragon a chest, a mote dragon
     *  nothing. */
    private void holdForLine() {
        hang(line() == Line.MATTER ? new ItemStack(Items.CHEST) : ItemStack.EMPTY);
    }

    /** Hangs {@code ware}, or nothing. */
    private void hang(Optional<Ware> ware) {
        hang(ware
                .map(hung -> StackWares.stack(hung, registryAccess()))
                .orElse(ItemStack.EMPTY));
    }

    /** Sets what it carries — only when that changed. */
    private void hang(ItemStack stack) {
        // hang runs on every server tick from showHandling. Comparing with matches (item, count
        // and components) keeps a freshly built but matching stack from being set again.
        if (!ItemStack.matches(hung(), stack)) {
            entityData.set(DATA_HUNG, stack);
        }
    }

    /** What it carries. */
    public ItemStack hung() {
        return entityData.get(DATA_HUNG);
    }

    /** Whether it is dying. */
    public boolean dying() {
        return entityData.get(DATA_DYING);
    }

    /** How far settled it is between ticks — read straight from the perch until first stepped. */
    public float settled(float partialTicks) {
        // Before the first step, the value comes straight from the perch and the seat distance
        // instead of lerping NaNs.
        return Float.isNaN(settled)
                ? Settling.toward(perch(), fromSeat(position()))
                : Mth.lerp(partialTicks, oSettled, settled);
    }

    /** Ticks into dying — {@code 0} while it lives. */
    public float deathTime(float partialTicks) {
        return dying() ? deathTicks + partialTicks : 0.0F;
    }

    /** Starts dying of old age: lets its riders off, leaves the seat and stops where it is. */
    void dieOfOldAge() {
        entityData.set(DATA_DYING, true);
        // Riders are let off before it leaves the seat and stops.
        ejectPassengers();
        leaveTheSeat();
        noPhysics = true;
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        goalSelector.disableControlFlag(Goal.Flag.MOVE);
        goalSelector.disableControlFlag(Goal.Flag.LOOK);
        if (level() instanceof ServerLevel level) {
            level.playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_DEATH,
                    SoundSource.NEUTRAL, 5.0F, 1.0F);
        }
    }

    /** Rises a little each tick while dying, then is removed on the server. */
    private void dieOn() {
        // At 0.1 a tick over 100 ticks it rises 10 blocks before removal. The position is set
        // directly, not moved, so blocks do not stop the rise. Both sides rise, but only the
        // server discards.
        deathTicks++;
        setDeltaMovement(Vec3.ZERO);
        setPos(getX(), getY() + DEATH_RISE, getZ());
        if (deathTicks >= DEATH_TICKS && level() instanceof ServerLevel) {
            discard();
        }
    }

    /** Takes on a dive to show and dives with it. */
    void carry(DiveShown shown) {
        entityData.set(DATA_DIVE_LABEL, shown.label());
        entityData.set(DATA_DIVE_FROM, shown.from());
        entityData.set(DATA_DIVE_UNTIL, shown.until());
        entityData.set(DATA_DIVE_COLOUR, shown.colour());
        // DATA_CARRYING is set before pass, so the next passOn already takes the carried path.
        entityData.set(DATA_CARRYING, true);
        // Its riders are hidden while carried.
        getPassengers().forEach(DragonRiding::hide);
        pass(Showing.DIVING);
    }

    /** Marks it as bringing its rider back up. */
    void bring() {
        bringing = true;
    }

    /** Lets go of a carried dive. */
    void release() {
        // Releasing clears the flags and any bringing; it does not end a passage itself.
        entityData.set(DATA_CARRYING, false);
        entityData.set(DATA_IN_THE_VOID, false);
        bringing = false;
    }

    /** Whether it is carrying a rider down or bringing one back. */
    boolean holding() {
        return carrying() || bringing;
    }

    public boolean carrying() {
        return entityData.get(DATA_CARRYING);
    }

    /** Whether it has taken its rider into the void. */
    public boolean inTheVoid() {
        return entityData.get(DATA_IN_THE_VOID);
    }

    /** Dives toward the depth below the mouth. Once its rider's eyes have been below the mouth for
     *  {@link #VOID_DELAY_TICKS}, or the passage runs out, it is in the void and hidden. */
    private void diveIntoTheVoid() {
        // The dip is looked for only until it is first seen. Once counting has started, the rider
        // rising back above the mouth does not reset it.
        if (belowTheMouth < 0 && getFirstPassenger() instanceof Entity rider) {
            double eyes = eyesOf(rider);
            if (eyes < spot.emerges().getY()) belowTheMouth = 0;
        }
        // && binds tighter than ||, so the delay test runs first and ++passageTicks counts only
        // the ticks where that test fails. The post-increment checks the count before raising it.
        // On the tick the eyes dip it goes from 0 to 1, and it is in the void on the eleventh
        // tick, counting that one.
        if (belowTheMouth >= 0 && belowTheMouth++ >= VOID_DELAY_TICKS
                || ++passageTicks >= MOST_PASSAGE_TICKS) {
            entityData.set(DATA_IN_THE_VOID, true);
            setDeltaMovement(Vec3.ZERO);
            setInvisible(true);
            return;
        }
        Vec3 way = Vec3.atBottomCenterOf(spot.under()).subtract(position());
        // Within one step of the depth it keeps sinking straight down instead of stopping, so the
        // dive goes on until the delay or the time-out ends it.
        setDeltaMovement(way.length() > DIVE_SPEED ? way.normalize().scale(DIVE_SPEED) : new Vec3(0, -DIVE_SPEED, 0));
    }

    /** The height of the rider's eyes as seated on it. */
    private double eyesOf(Entity rider) {
        // The riding position minus the rider's own attachment gives the rider's feet; adding the
        // eye height gives its eyes.
        return getPassengerRidingPosition(rider).y - rider.getVehicleAttachmentPoint(this).y + rider.getEyeHeight();
    }

    /** The dive it shows. */
    public DiveShown diveShown() {
        return new DiveShown(entityData.get(DATA_DIVE_LABEL), entityData.get(DATA_DIVE_FROM),
                entityData.get(DATA_DIVE_UNTIL), entityData.get(DATA_DIVE_COLOUR));
    }

    /** Seats a rider at {@link #SEAT}, turned with the recorded flight heading. In the void the
     *  rider is left where it attaches. */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        if (inTheVoid()) return passenger.getVehicleAttachmentPoint(this);
        // Before the first recorded flight it takes the body's yaw with the same 180 flip that
        // recordFlight applies.
        float heading = Float.isNaN(flightYaw) ? yBodyRot + 180.0F : flightYaw;
        // The seat turns with the lagging recorded heading, so a rider swings round with the
        // flight instead of snapping with the body's yaw.
        return SEAT.yRot(-heading * Mth.DEG_TO_RAD);
    }

    /** Whether its owner rides it, outside a passage. */
    boolean ridden() {
        // Only the owner as first passenger counts, and never during a passage.
        return !passing() && owner != null
                && getFirstPassenger() instanceof Player rider && rider.getUUID().equals(owner);
    }

    private void burst(ServerLevel level) {
        level.playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.NEUTRAL, 2.0F, 0.5F);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 1.0, getZ(),
                96, 1.5, 1.0, 1.5, 0.1);
    }

    public Optional<UUID> owner() {
        return Optional.ofNullable(owner);
    }

    public Line line() {
        return Line.values()[entityData.get(DATA_LINE)];
    }

    private void setLine(Line line) {
        entityData.set(DATA_LINE, (byte) line.ordinal());
    }

    public boolean grown() {
        return entityData.get(DATA_GROWN);
    }

    /** The id of the {@link VoidDragonRecord} this shows, if any. */
    public Optional<UUID> dragonId() {
        return Optional.ofNullable(dragon);
    }

    public long ticksToGrow() {
        return ticksToGrow;
    }

    public void setTicksToGrow(long ticks) {
        // Negative values clamp to 0.
        this.ticksToGrow = Math.max(0L, ticks);
    }

    /** Steps the flap, the settle and the flight record everywhere, and followers on the client.
     *  On the server it then dies on, passes, perches, holds still, is steered by its rider, or
     *  grows. */
    @Override
    public void aiStep() {
        super.aiStep();
        oFlapTime = flapTime;
        flapTime = flap(flapTime, perch() == Perch.SITTING);
        // oSettled takes last tick's value, or on the first step the value read straight from the
        // perch, so the lerp never sees NaN.
        oSettled = settled(1.0F);
        settled = Settling.settle(oSettled, perch(), fromSeat(position()));
        recordFlight();
        if (level().isClientSide()) gainFollowers();
        // A dying one skips everything below, on both sides.
        if (dying()) {
            dieOn();
            return;
        }
        if (!(level() instanceof ServerLevel level)) return;
        // Riders stay hidden while carried.
        if (carrying()) getPassengers().forEach(DragonRiding::hide);
        // Handling is shown only for a grown one, and before holdStill reads holdingStill.
        if (grown()) showHandling(level);
        // A passage owns its motion, so perching, holding, steering and growing are all skipped.
        if (passing()) {
            passOn(level);
            return;
        }
        keepPerch();
        // A take-off may have just started a dive.
        if (passing()) return;
        if (holdingStill) holdStill();
        // A player rider steers. Growth runs only for an owned dragonling with no player aboard.
        if (getFirstPassenger() instanceof ServerPlayer rider) {
            DragonRiding.steer(level, this, rider);
        } else if (!grown() && owner != null) {
            // An owned dragonling grows with time while not ridden.
            ticksToGrow -= 1L;
            // growUp discards it, so the count does not run on below zero.
            if (ticksToGrow <= 0L) growUp(level);
        }
    }

    /** How far the flap advances each tick. */
    private static final float GLIDE_FLAP_SPEED = 0.10F;

    /** The wings' next phase — advancing steadily in flight, and while sitting coming to rest at
     *  {@link #WINGS_DOWN} of the stroke. */
    static float flap(float time, boolean sitting) {
        if (!sitting) return time + GLIDE_FLAP_SPEED;
        // While sitting, the phase still advances by GLIDE_FLAP_SPEED but is capped at the next
        // point WINGS_DOWN past a whole stroke. From 3.2 it goes to 3.3. From 3.7 the cap is
        // ceil(2.95) + 0.75 = 3.75, so it stops at 3.75, and from 3.75 it stays there. Just past
        // that point, at 3.76, the cap becomes 4.75, so the wings finish one more stroke first.
        return Math.min(time + GLIDE_FLAP_SPEED, Mth.ceil(time - WINGS_DOWN) + WINGS_DOWN);
    }

    /** Records the heading and height of its flight: the heading turns toward the body's (or the
     *  perch's) by at most {@link #MAX_TURN} a tick, and the height eases toward the body's. */
    private void recordFlight() {
        // The recorded heading is the body's yaw turned by 180. The seat offset in
        // getPassengerAttachmentPoint and its fallback there rely on the same flip.
        float heading = Mth.wrapDegrees((perch() == Perch.FLYING ? yBodyRot : perchYaw()) + 180.0F);
        if (Float.isNaN(flightYaw)) {
            // Seeded at the body the first time.
            flightYaw = heading;
            flightY = getY();
        }
        // The turn goes the short way across ±180 and is capped at MAX_TURN. From 170 toward -170
        // the wrapped difference is 20, so the recorded heading moves to 173 rather than turning
        // round through zero.
        flightYaw = Mth.wrapDegrees(flightYaw + Mth.clamp(Mth.wrapDegrees(heading - flightYaw), -MAX_TURN, MAX_TURN));
        // The height closes a fifth of the gap each tick: 1.0 block below becomes 0.8, then 0.64.
        flightY += (getY() - flightY) * 0.2;
        flightHistory.record(flightY, flightYaw);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (dying()) return InteractionResult.PASS;
        // A plain use mounts a grown one. The client answers SUCCESS at once; the server does only
        // if DragonRiding.mount accepts.
        if (grown() && !player.isSecondaryUseActive()) {
            return level() instanceof ServerLevel level
                    ? (DragonRiding.mount(level, this, player) ? InteractionResult.SUCCESS : InteractionResult.PASS)
                    : InteractionResult.SUCCESS;
        }
        // Sneaking with a siphon falls through to the default interaction. The client answers
        // SUCCESS before the owner and siphon checks, which only the server makes.
        if (!grown() && stack.getItem() instanceof VoidSiphonItem && !player.isSecondaryUseActive()) {
            if (!(level() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
            // Only its owner feeds it.
            if (!player.getUUID().equals(owner)) return InteractionResult.PASS;
            // Only an empty siphon feeds it.
            if (VoidSiphonItem.mode(stack) != SiphonMode.EMPTY) {
                player.sendOverlayMessage(Component.translatable("voidworks.dragonling.feed.charging"));
                return InteractionResult.FAIL;
            }
            if (feed(level, player, hand) == 0L) {
                player.sendOverlayMessage(Component.translatable("voidworks.siphon.pay.nothing"));
                return InteractionResult.FAIL;
            }
            // Minutes left round up at 1200 ticks a minute, so 1201 ticks shows 2.
            player.sendOverlayMessage(ticksToGrow > 0L
                    ? Component.translatable("voidworks.dragonling.grows_in", Mth.ceil(ticksToGrow / 1200.0F))
                    : Component.translatable("voidworks.dragonling.grown"));
            if (ticksToGrow <= 0L) growUp(level);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /** Feeds it from the motes of the siphon in hand, up to what it still needs to grow, and sends
     *  the spent motes flying to it. Returns the energy spent. */
    private long feed(ServerLevel level, Player player, InteractionHand hand) {
        // The energy asked for is capped at what finishes growth, and only the released amount
        // shortens the wait.
        long perMinute = VoidworksConfig.dragonlingFeedEnergy();
        VoidEnergy.Spend spend = VoidSpender.spendUpTo(
                VoidSiphonItem.motesInHand(player, hand), level, blockPosition(),
                Growth.energyToFinish(ticksToGrow, perMinute));
        // With nothing released no motes fly, and the caller reports that nothing was paid.
        if (spend.released() > 0L) {
            setTicksToGrow(ticksToGrow - Growth.ticksOff(spend.released(), perMinute));
            Vec3 from = MoteFlight.aimAt(player);
            spend.motes().forEach((grade, count) ->
                    MoteFlight.toEntity(level, from, this, grade, count));
        }
        return spend.released();
    }

    /** Grows it up: a grown dragon is recorded for its owner and line where it stands, and the
     *  dragonling is removed. */
    private void growUp(ServerLevel level) {
        // The record is added before the dragonling is discarded. The presence is then snapped to
        // this entity's last position and yaw.
        VoidDragonRecord record = SavedVoidDragons.of(level.getServer())
                .add(owner, line(), Place.of(level, blockPosition()));
        discard();
        level.playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.NEUTRAL, 1.0F, 1.4F);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 1.0, getZ(),
                128, 2.0, 1.0, 2.0, 0.1);
        // Show the presences now so the new dragon appears at once.
        DragonPresences.show(level.getServer());
        // Its presence starts where the dragonling stood.
        DragonPresences.presence(level.getServer(), record.id()).ifPresent(presence ->
                presence.snapTo(getX(), getY(), getZ(), getYRot(), 0.0F));
    }

    /** Only damage that bypasses invulnerability can hurt it. */
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Only BYPASSES_INVULNERABILITY damage gets through, and even then the checks in super
        // still apply.
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) || super.isInvulnerableTo(level, source);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Only a grown one takes riders.
        return grown() && super.canAddPassenger(passenger);
    }

    @Override
    protected void addPassenger(Entity passenger) {
        super.addPassenger(passenger);
        // A rider takes over: the goals stop moving it.
        getNavigation().stop();
        moveControl.setWait();
        setDeltaMovement(Vec3.ZERO);
        goalSelector.disableControlFlag(Goal.Flag.MOVE);
        // Mounted on the seat, it takes off.
        if (perch().onTheSeat()) takeOff(false);
    }

    /** Goals move it only while it flies free, unridden and not holding still, and turn its
     *  look only outside a passage; neither while it dies. */
    @Override
    protected void updateControlFlags() {
        super.updateControlFlags();
        // This rule is reapplied each time it runs, overriding the flags that fly, pass, perchOn
        // and removePassenger set in between.
        goalSelector.setControlFlag(Goal.Flag.MOVE,
                !dying() && !passing() && perch() == Perch.FLYING && !isVehicle() && !holdingStill);
        goalSelector.setControlFlag(Goal.Flag.LOOK, !dying() && !passing());
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        // The goals move it again once it is flying outside a passage.
        if (!passing() && perch() == Perch.FLYING) {
            goalSelector.enableControlFlag(Goal.Flag.MOVE);
        }
    }

    /** In the dimension its dragon rests in, a rider gets off at the rim of that resting place. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Without a resting place, or outside its dimension, the usual dismount applies.
        if (shownAt == null || !(level() instanceof ServerLevel level)
                || !level.dimension().identifier().equals(shownAt.dimension())) {
            return super.getDismountLocationForPassenger(passenger);
        }
        return DragonRiding.rim(level, shownAt.pos()).at();
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /** Only a dragonling uses portals. */
    @Override
    public boolean canUsePortal(boolean ignorePassenger) {
        return !grown() && super.canUsePortal(ignorePassenger);
    }

    /** Never pushed by others; only a dragonling pushes. */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void pushEntities() {
        if (!grown()) super.pushEntities();
    }

    /** Never despawns. */
    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    /** Only a dragonling is saved; a grown one is shown from its record. */
    @Override
    public boolean shouldBeSaved() {
        return !grown() && super.shouldBeSaved();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions dimensions = super.getDefaultDimensions(pose);
        // A grown OLD one is 2.5 × 1.2 = 3.0 times the base size; a grown YOUNG one is 2.5 × 0.8 =
        // 2.0.
        return grown() ? dimensions.scale(GROWN_SCALE * size(stage())) : dimensions;
    }

    /** Resizes when it grows or changes stage. */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_GROWN.equals(key) || DATA_STAGE.equals(key)) {
            refreshDimensions();
        }
    }

    /** A grown one is named as its type; a dragonling as a dragonling. */
    @Override
    protected Component getTypeName() {
        return grown() ? super.getTypeName() : Component.translatable(DRAGONLING_KEY);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (owner != null) {
            output.store(OWNER_KEY, UUIDUtil.CODEC, owner);
        }
        output.store(LINE_KEY, Line.CODEC, line());
        // The carried stack is not written.
        output.putLong(TICKS_TO_GROW_KEY, ticksToGrow);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing owner reads as null and a missing line as MOTE.
        this.owner = input.read(OWNER_KEY, UUIDUtil.CODEC).orElse(null);
        setLine(input.read(LINE_KEY, Line.CODEC).orElse(Line.MOTE));
        // What it carries is not saved, so it is set again from the line.
        holdForLine();
        // Missing, it has the whole growing time left.
        this.ticksToGrow = input.getLong(TICKS_TO_GROW_KEY)
                .orElseGet(() -> (long) VoidworksConfig.dragonlingGrowTicks());
    }

    /** Where it is with its seat. */
    public enum Perch {
        /**
         * Perch is synced as a byte ordinal, so reordering the constants changes what each stored
         * byte means, and Perch.values()[...] throws on an unknown one.
         */
        FLYING, LANDING, SITTING, TAKING_OFF;

        /** Landing on or sitting on the seat. */
        public boolean onTheSeat() {
            return this == LANDING || this == SITTING;
        }

        /** Landing on or taking off from the seat. */
        public boolean settling() {
            return this == LANDING || this == TAKING_OFF;
        }
    }

    /** Runs {@code goal} only while the dragon is not grown. */
    private final class YoungGoal extends Goal {
        private final Goal goal;

        YoungGoal(Goal goal) {
            this.goal = goal;
            // Copying the wrapped goal's flags makes the wrapper claim the same controls in the
            // goal selector.
            setFlags(EnumSet.copyOf(goal.getFlags()));
        }

        @Override
        public boolean canUse() {
            return !grown() && goal.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return !grown() && goal.canContinueToUse();
        }

        @Override
        public void start() {
            goal.start();
        }

        @Override
        public void stop() {
            goal.stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return goal.requiresUpdateEveryTick();
        }

        @Override
        public void tick() {
            goal.tick();
        }
    }

    /** Flies home whenever it is outside its home radius, until its path is done. */
    private static final class ReturnHomeGoal extends Goal {
        private final VoidDragon dragonling;

        ReturnHomeGoal(VoidDragon dragonling) {
            this.dragonling = dragonling;
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return dragonling.hasHome() && !dragonling.isWithinHome();
        }

        @Override
        public boolean canContinueToUse() {
            // Once started it runs until the path is done, even after it is back within its home.
            return !dragonling.getNavigation().isDone();
        }

        @Override
        public void start() {
            BlockPos home = dragonling.getHomePosition();
            // It aims one block above the centre of the home block.
            dragonling.getNavigation().moveTo(
                    home.getX() + 0.5, home.getY() + 1.0, home.getZ() + 0.5, 1.0);
        }
    }
}
