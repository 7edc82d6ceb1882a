package io.github.quavotor.voidworks.dragon;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksEntities;
import io.github.quavotor.voidworks.dormant.Dormancy;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A {@link SoakingEggBlock SoakingEgg}'s {@link Dormancy} and its owner - the account it soaks for and who it hatches for.
 * Unowned until it starts soaking.
 */
public final class SoakingEggBlockEntity extends BlockEntity implements Dormancy.Holder {
    private static final String OWNER_KEY = "owner";

    private final Dormancy dormancy = new Dormancy(this);

    // null for an unowned egg - one with no account to draw from or hatch for.
    private @Nullable UUID owner;

    public SoakingEggBlockEntity(BlockPos pos, BlockState state) {
        super(VoidworksBlocks.SOAKING_EGG_ENTITY.get(), pos, state);
    }

    @Override
    public Dormancy dormancy() {
        return dormancy;
    }

    /**
     * The account the egg soaks for; empty for an unowned egg - one with no account to draw from or hatch for.
     */
    public Optional<UUID> owner() {
        return Optional.ofNullable(owner);
    }

    /**
     * Start soaking for {@code owner}, first forgetting that owner's eggs that are gone, and take the price the hatchery sets.
     */
    void startSoaking(ServerLevel level, UUID owner) {
        Hatchery hatchery = SavedHatchery.of(level.getServer());
        // This owner's gone eggs are forgotten before the new egg is added, so they are not
        // counted with it.
        hatchery.forgetGone(owner, egg -> gone(level.getServer(), egg, owner));
        // Setting the owner is what lets serverTick start soaking this egg.
        this.owner = owner;
        dormancy.setPrice(hatchery.startSoaking(egg(level), owner, EggPrice.of(getBlockState())));
        setChanged();
    }

    // Gone if its level no longer exists, or if its loaded position no longer holds this owner's soaking egg. An egg in an
    // unloaded chunk is never counted as gone.
    private static boolean gone(MinecraftServer server, Place egg, UUID owner) {
        ServerLevel level = egg.level(server);
        if (level == null) return true;
        // An egg in an unloaded chunk stays counted, since checking its block entity would need
        // the chunk loaded.
        if (!level.isLoaded(egg.pos())) return false;
        return !(level.getBlockEntity(egg.pos()) instanceof SoakingEggBlockEntity soaking
            && soaking.owner().equals(Optional.of(owner)));
    }

    void serverTick(ServerLevel level) {
        // An unowned egg neither soaks nor changes stage.
        if (owner == null) return;
        // Once soak reports the egg hatched, the block is gone, so the stage update below must not
        // run.
        if (dormancy.soak(level)) {
            hatch(level, owner);
            return;
        }
        // The stage follows what's been paid, not time.
        int stage = SoakingEggBlock.stage(dormancy.paid(), dormancy.cost());
        // Writes only when the stage differs, so a block update is not sent every tick.
        if (getBlockState().getValue(SoakingEggBlock.STAGE) != stage) {
            level.setBlock(worldPosition, getBlockState().setValue(SoakingEggBlock.STAGE, stage), Block.UPDATE_ALL);
        }
    }

    private void hatch(ServerLevel level, UUID owner) {
        // The hatchery records the hatch before the block is removed.
        SavedHatchery.of(level.getServer()).hatch(egg(level));

        BlockPos pos = worldPosition;
        level.removeBlock(pos, false);

        // The block entity keeps its last state after removal, so the egg's line can still be read
        // below.
        VoidDragon dragonling = VoidworksEntities.VOID_DRAGON.get().create(level, EntitySpawnReason.BREEDING);
        // If create gives null, the egg is still removed and the sound and particles still play.
        if (dragonling != null) {
            // Centred on the block, at its floor, with a random yaw in 0..360.
            dragonling.snapTo(
                pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360f, 0
            );
            dragonling.hatchFor(owner, getBlockState().getValue(SoakingEggBlock.EGG).line());
            level.addFreshEntity(dragonling);
        }

        level.playSound(null, pos, SoundEvents.SNIFFER_EGG_HATCH, SoundSource.BLOCKS, 1f, 0.6f);
        level.sendParticles(
            ParticleTypes.REVERSE_PORTAL,
            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
            64, 0.5, 0.5, 0.5, 0.1
        );
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // However an owned egg's block is removed, the hatchery loses the egg.
        if (level instanceof ServerLevel level && owner != null) {
            SavedHatchery.of(level.getServer()).lose(egg(level));
        }
    }

    private Place egg(ServerLevel level) {
        return Place.of(level, worldPosition);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        dormancy.save(output);
        // An unowned egg writes no owner key; loading then reads back null.
        if (owner != null) output.store(OWNER_KEY, UUIDUtil.CODEC, owner);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        dormancy.load(input);
        owner = input.read(OWNER_KEY, UUIDUtil.CODEC).orElse(null);
    }
}
