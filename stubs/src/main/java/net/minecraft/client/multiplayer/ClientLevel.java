// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of the level its player is in.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.CardinalLighting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

/** Holds what the server has sent: blocks, block entities and entities, whose client sides it ticks. */
public class ClientLevel extends Level {
    private final Set<ChunkPos> loadedChunks = new HashSet<>();

    /** Host side: the client level of {@code dimension}, reached through {@code connection}. */
    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, Holder<DimensionType> dimensionType) {
        super(dimension, dimensionType, connection.registryAccess(), true);
    }

    /** Whether the server has sent the block's chunk. */
    @Override
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && loadedChunks.contains(ChunkPos.containing(pos));
    }

    /** Host side: the chunks the server has sent and not yet taken back, kept by the client host. */
    public Set<ChunkPos> loadedChunks() {
        return loadedChunks;
    }

    public CardinalLighting cardinalLighting() {
        return CardinalLighting.DEFAULT;
    }

    /** Host side: the server's game time, as it sends it. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** Particles are made by the client's particle engine. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) {
            entity.setRemoved(reason);
            removeEntity(entity);
        }
    }

    /** Shows the blocks' own effects around the player: 667 blocks picked at random within 16, and as many within 32. */
    public void animateTick(int centerX, int centerY, int centerZ) {
        for (int i = 0; i < 667; i++) {
            animateAt(centerX, centerY, centerZ, 16);
            animateAt(centerX, centerY, centerZ, 32);
        }
    }

    private void animateAt(int centerX, int centerY, int centerZ, int range) {
        BlockPos pos = new BlockPos(centerX + random.nextInt(range) - random.nextInt(range),
                centerY + random.nextInt(range) - random.nextInt(range), centerZ + random.nextInt(range) - random.nextInt(range));
        BlockState state = getBlockState(pos);
        state.getBlock().animateTick(state, this, pos, random);
    }

    /** Runs the client tickers of the block entities. */
    public void tick(BooleanSupplier haveTime) {
        for (BlockEntity entity : blockEntities()) {
            if (!entity.isRemoved()) tickBlockEntity(entity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        var state = entity.getBlockState();
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) entity.getType());
            if (ticker != null) ticker.tick(this, entity.getBlockPos(), state, entity);
        }
    }

    /** Ticks every entity that rides nothing, passengers with their vehicles. */
    @Override
    public void tickEntities() {
        super.tickEntities();
    }

    @Override
    public String toString() {
        return "ClientLevel[" + dimension().identifier() + "]";
    }
}
