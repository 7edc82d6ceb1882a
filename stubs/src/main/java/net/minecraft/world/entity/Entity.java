// Stand-in for Minecraft's net.minecraft.world.entity.Entity: anything in a level that has a position and ticks.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import org.jspecify.annotations.Nullable;

/**
 * Plain movement: {@link #move} adds the motion to the position, with no collisions. Each {@link #tick}
 * remembers the old position and rotation, counts {@link #tickCount} and ticks the passengers, so the level
 * ticks only entities that ride nothing.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** Three doubles, as positions and motions are saved. */
    private static final Codec<Vec3> VEC3 = Codec.DOUBLE.listOf().xmap(
            list -> new Vec3(list.get(0), list.get(1), list.get(2)), vec -> List.of(vec.x, vec.y, vec.z));
    private static final Codec<List<Double>> ROTATION = Codec.DOUBLE.listOf();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    private List<Entity> passengers = List.of();
    private @Nullable Entity vehicle;
    public double xo;
    public double yo;
    public double zo;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private @Nullable RemovalReason removalReason;
    public double fallDistance;
    public boolean noPhysics;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    protected final SynchedEntityData entityData;
    protected UUID uuid = UUID.randomUUID();
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean noGravity;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder entityData);

    public EntityType<?> getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level().registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    // --- ticking -------------------------------------------------------------------------------

    public void tick() {
        baseTick();
    }

    /** Remembers where it was, counts the tick, and ticks what rides it. */
    public void baseTick() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (isPassenger() && getVehicle().isRemoved()) stopRiding();
        for (Entity passenger : List.copyOf(passengers)) {
            if (!passenger.isRemoved() && passenger.getVehicle() == this) passenger.rideTick();
        }
    }

    /** A passenger's tick: it does not move itself, and ends where its vehicle seats it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) getVehicle().positionRider(this);
    }

    // --- removal -------------------------------------------------------------------------------

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /** Killed outright, as by {@code /kill}. */
    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Marks it gone for good: it gets off what it rides and lets its passengers off. */
    public final void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        stopRiding();
        List.copyOf(passengers).forEach(Entity::stopRiding);
    }

    public final boolean isRemoved() {
        return removalReason != null;
    }

    public @Nullable RemovalReason getRemovalReason() {
        return removalReason;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    /** Whether the level should keep it when saving: gone, or riding, it is not kept on its own. */
    public boolean shouldBeSaved() {
        return !isRemoved() && !isPassenger();
    }

    // --- position and rotation -----------------------------------------------------------------

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public final double getX() {
        return position.x;
    }

    public final double getY() {
        return position.y;
    }

    public final double getZ() {
        return position.z;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public final float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public final Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.containing(blockPosition);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(new Vec3(x, y, z));
    }

    /** Where it was between the last tick and this one. */
    public final Vec3 getPosition(float partialTicks) {
        return new Vec3(lerp(partialTicks, xo, getX()), lerp(partialTicks, yo, getY()), lerp(partialTicks, zo, getZ()));
    }

    /** The block it stands on: the one just below its feet. */
    public BlockPos getOnPos() {
        return blockAt(position.x, position.y - 1.0E-5, position.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = blockAt(x, y, z);
        bb = dimensions.makeBoundingBox(position);
    }

    /** Puts it at a place and rotation, as if it had always been there. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** Pitch, kept within ±90. */
    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }

    public void setYHeadRot(float yHeadRot) {}

    public void setYBodyRot(float yBodyRot) {}

    /** The unit vector of a look at pitch {@code xRot} and yaw {@code yRot}; yaw 0 faces +z. */
    public final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double flat = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * flat, -Math.sin(pitch), Math.cos(yaw) * flat);
    }

    /** The unit vector of where it looks. */
    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    // --- motion --------------------------------------------------------------------------------

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** Moves it by {@code delta}: blocks do not stop it. */
    public void move(MoverType type, Vec3 delta) {
        setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
    }

    /** Adds {@code input}, turned by its yaw and scaled to {@code speed}, to its motion. */
    public void moveRelative(float speed, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) return;
        Vec3 scaled = (lengthSqr > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement(getDeltaMovement().add(
                scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    public boolean isPushable() {
        return false;
    }

    /** Pushes it and {@code other} apart, when both may be pushed and they ride nothing together. */
    public void push(Entity other) {
        if (noPhysics || other.noPhysics || getRootVehicle() == other.getRootVehicle()) return;
        Vec3 apart = new Vec3(other.getX() - getX(), 0.0, other.getZ() - getZ());
        if (apart.lengthSqr() < 1.0E-4) return;
        Vec3 step = apart.normalize().scale(0.05);
        if (!isVehicle() && isPushable()) push(-step.x, 0.0, -step.z);
        if (!other.isVehicle() && other.isPushable()) other.push(step.x, 0.0, step.z);
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
    }

    // --- flags ---------------------------------------------------------------------------------

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    // --- size ----------------------------------------------------------------------------------

    public final AABB getBoundingBox() {
        return bb;
    }

    public final float getBbHeight() {
        return dimensions.height();
    }

    public Pose getPose() {
        return Pose.STANDING;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    /** Takes up the size its pose now gives it, around where it stands. */
    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        setPos(getX(), getY(), getZ());
    }

    // --- synched data --------------------------------------------------------------------------

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}

    // --- names ---------------------------------------------------------------------------------

    protected Component getTypeName() {
        return type.getDescription();
    }

    // --- interaction and damage ----------------------------------------------------------------

    /** A player uses it; plain entities take no use. */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    /** The makers of its level's damage sources. */
    public DamageSources damageSources() {
        return new DamageSources(level().registryAccess());
    }

    /** Hurts it on the server; true when the damage was taken. */
    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float damage);

    public boolean canUsePortal(boolean ignorePassenger) {
        return (ignorePassenger || !isPassenger()) && isAlive();
    }

    // --- riding --------------------------------------------------------------------------------

    public final List<Entity> getPassengers() {
        return passengers;
    }

    public @Nullable Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    public boolean hasPassenger(Predicate<Entity> test) {
        return passengers.stream().anyMatch(test);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.isPassenger()) root = root.getVehicle();
        return root;
    }

    public @Nullable LivingEntity getControllingPassenger() {
        return null;
    }

    /**
     * Gets on {@code ride}. Unless {@code force}, it must want to ride and {@code ride} must take it; with
     * {@code sendEvent}, NeoForge's mount event may refuse.
     */
    public boolean startRiding(Entity ride, boolean force, boolean sendEvent) {
        if (ride == vehicle) return false;
        for (Entity up = ride; up != null; up = up.vehicle) {
            if (up == this) return false;
        }
        if (!force && !(canRide(ride) && ride.canAddPassenger(this))) return false;
        if (sendEvent && !EventHooks.canMountEntity(this, ride, true)) return false;
        if (isPassenger()) stopRiding();
        if (isPassenger()) return false;
        vehicle = ride;
        ride.addPassenger(this);
        ride.positionRider(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        return !isShiftKeyDown();
    }

    /** Gets off, unless NeoForge's dismount event is cancelled. */
    public void stopRiding() {
        if (vehicle == null) return;
        Entity old = vehicle;
        if (!EventHooks.canMountEntity(this, old, false)) return;
        vehicle = null;
        old.removePassenger(this);
    }

    public void ejectPassengers() {
        for (int i = passengers.size() - 1; i >= 0; i--) {
            passengers.get(i).stopRiding();
        }
    }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        var next = new ArrayList<>(passengers);
        // A player rides in front of whatever else rides.
        if (passenger instanceof Player && !(getFirstPassenger() instanceof Player)) next.addFirst(passenger);
        else next.add(passenger);
        passengers = List.copyOf(next);
    }

    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this) throw new IllegalStateException("Use x.stopRiding(y), not y.removePassenger(x)");
        passengers = passengers.stream().filter(p -> p != passenger).toList();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    /** Puts {@code passenger} where it rides: its feet at the riding position less its own attachment. */
    public final void positionRider(Entity passenger) {
        if (!passengers.contains(passenger)) return;
        Vec3 at = getPassengerRidingPosition(passenger);
        Vec3 offset = passenger.getVehicleAttachmentPoint(this);
        passenger.setPos(at.x - offset.x, at.y - offset.y, at.z - offset.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F));
    }

    /** Where a passenger attaches, from its feet: on top of it by default. */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, dimensions.height() * scale, 0.0);
    }

    /** Where it attaches to a vehicle, from its feet, as its type says (a player sits 0.6 up). */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return type.vehicleAttachment();
    }

    /** Where a passenger that gets off is put: on top of it. */
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    // --- teleporting ---------------------------------------------------------------------------

    /**
     * Moves it to the transition's level, place and rotation; into another level it goes as the same object,
     * with its passengers teleported along and seated again. Returns it, or null when it cannot go.
     */
    public @Nullable Entity teleport(TeleportTransition transition) {
        if (!(level() instanceof ServerLevel from) || isRemoved()) return null;
        ServerLevel to = transition.newLevel();
        stopRiding();
        if (to == from) {
            placeAfterTeleport(transition);
            passengers.forEach(this::positionRider);
        } else {
            List<Entity> riders = List.copyOf(passengers);
            ejectPassengers();
            Vec3 before = position();
            from.removeEntity(this);
            setLevel(to);
            placeAfterTeleport(transition);
            if (!to.addFreshEntity(this)) return null;
            for (Entity rider : riders) {
                Vec3 offset = rider.position().subtract(before);
                Entity moved = rider.teleport(new TeleportTransition(to, transition.position().add(offset),
                        Vec3.ZERO, rider.getYRot(), rider.getXRot(), TeleportTransition.DO_NOTHING));
                if (moved != null) moved.startRiding(this, true, false);
            }
        }
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    private void placeAfterTeleport(TeleportTransition transition) {
        Vec3 at = transition.position();
        snapTo(at.x, at.y, at.z, transition.yRot(), transition.xRot());
        setYHeadRot(transition.yRot());
        setDeltaMovement(transition.deltaMovement());
    }

    // --- saving --------------------------------------------------------------------------------

    /** Writes its state, then what its kind adds. */
    public void saveWithoutId(ValueOutput output) {
        output.store("Pos", VEC3, position());
        output.store("Motion", VEC3, getDeltaMovement());
        output.store("Rotation", ROTATION, List.of((double) getYRot(), (double) getXRot()));
        output.store("UUID", UUIDUtil.CODEC, getUUID());
        if (noGravity) output.putBoolean("NoGravity", true);
        addAdditionalSaveData(output);
    }

    /** Reads what {@link #saveWithoutId} wrote. */
    public void load(ValueInput input) {
        Vec3 pos = input.read("Pos", VEC3).orElse(Vec3.ZERO);
        List<Double> rotation = input.read("Rotation", ROTATION).orElse(List.of(0.0, 0.0));
        setDeltaMovement(input.read("Motion", VEC3).orElse(Vec3.ZERO));
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        snapTo(pos.x, pos.y, pos.z, rotation.get(0).floatValue(), rotation.get(1).floatValue());
        setYHeadRot(getYRot());
        setYBodyRot(getYRot());
        setNoGravity(input.getBooleanOr("NoGravity", false));
        readAdditionalSaveData(input);
    }

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    private static BlockPos blockAt(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    private static double lerp(double delta, double from, double to) {
        return from + delta * (to - from);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type.getDescriptionId() + "/" + id + ", " + level + ", "
                + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ())
                + (removalReason == null ? "" : ", removed=" + removalReason) + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
