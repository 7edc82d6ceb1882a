// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: makes, keeps, ticks and extracts the client's particles.
package net.minecraft.client.particle;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterParticleGroupsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import org.jspecify.annotations.Nullable;

/**
 * Particles added during a tick join their groups at the start of the next one. A sprite-based type's sprites are
 * the textures its {@code assets/<ns>/particles/<path>.json} lists, taken from the particle atlas.
 */
public class ParticleEngine {
    private final TextureAtlas atlas;
    private final ResourceManager resources;
    private final Map<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> groupFactories = new HashMap<>();
    private final List<ParticleRenderType> renderOrder = new ArrayList<>(List.of(ParticleRenderType.SINGLE_QUADS));
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleRenderType, ParticleGroup<?>> groups = new LinkedHashMap<>();
    private final List<Particle> toAdd = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private @Nullable ClientLevel level;

    /**
     * Host side: an engine drawing from {@code atlas}, with the vanilla providers the mod's particles need; the mod
     * buses are asked for particle groups, then providers.
     */
    public ParticleEngine(Iterable<IEventBus> modBuses, TextureAtlas atlas, ResourceManager resources) {
        this.atlas = atlas;
        this.resources = resources;
        groupFactories.put(ParticleRenderType.SINGLE_QUADS, QuadParticleGroup::new);
        providers.put(ParticleTypes.BLOCK, new TerrainParticle.Provider());
        providers.put(ParticleTypes.REVERSE_PORTAL, new ReversePortalParticle.ReversePortalProvider());
        var registerGroups = new RegisterParticleGroupsEvent(groupFactories, renderOrder);
        modBuses.forEach(modBus -> modBus.post(registerGroups));
        var registerProviders = new RegisterParticleProvidersEvent(this);
        modBuses.forEach(modBus -> modBus.post(registerProviders));
    }

    /** Registers a sprite-based type: its sprites are read now and handed to {@code registration} for the provider. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(new FixedSpriteSet(sprites(type))));
    }

    private List<TextureAtlasSprite> sprites(ParticleType<?> type) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException("Unregistered particle type " + type);
        Identifier description = Identifier.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
        Resource resource = resources.getResource(description)
                .orElseThrow(() -> new IllegalStateException("Missing texture list for particle " + id));
        try (Reader reader = resource.openAsReader()) {
            var sprites = new ArrayList<TextureAtlasSprite>();
            JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures")
                    .forEach(texture -> sprites.add(atlas.getSprite(Identifier.parse(texture.getAsString()))));
            if (sprites.isEmpty()) throw new IllegalStateException("Empty texture list for particle " + id);
            return List.copyOf(sprites);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host side: the level particles are made in; a new level starts with none. */
    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        groups.clear();
        toAdd.clear();
    }

    public void add(Particle particle) {
        toAdd.add(particle);
    }

    /** Makes the particle its type's provider gives, and adds it; null (and nothing added) without one. */
    public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle particle = make(options, x, y, z, xd, yd, zd);
        if (particle != null) add(particle);
        return particle;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> @Nullable Particle make(T options, double x, double y, double z, double xd, double yd, double zd) {
        var provider = (ParticleProvider<T>) providers.get(options.getType());
        return provider == null || level == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
    }

    /** Host side: adds the waiting particles to their groups, then ticks every group. */
    public void tick() {
        for (Particle particle : toAdd) {
            groups.computeIfAbsent(particle.getGroup(), this::createParticleGroup).add(particle);
        }
        toAdd.clear();
        groups.values().forEach(ParticleGroup::tickParticles);
    }

    private ParticleGroup<?> createParticleGroup(ParticleRenderType type) {
        var factory = groupFactories.get(type);
        if (factory == null) throw new IllegalStateException("No particle group for " + type.name());
        return factory.apply(this);
    }

    /** Host side: each non-empty group's state, in render order. */
    public List<ParticleGroupRenderState> extract(Frustum frustum, Camera camera, float partialTick) {
        var states = new ArrayList<ParticleGroupRenderState>();
        for (ParticleRenderType type : renderOrder) {
            ParticleGroup<?> group = groups.get(type);
            if (group != null && !group.isEmpty()) states.add(group.extractRenderState(frustum, camera, partialTick));
        }
        return states;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private record FixedSpriteSet(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(Math.clamp(age, 0, lifetime) * (sprites.size() - 1) / Math.max(lifetime, 1));
        }

        @Override
        public TextureAtlasSprite first() {
            return sprites.getFirst();
        }
    }
}
