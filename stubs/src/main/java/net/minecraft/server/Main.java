// Stand-in for Minecraft's dedicated server net.minecraft.server.Main together with FML's loading of the mods:
// finds the mods on the class path, builds their buses, fires the loading events in the host's order, starts a
// world of three dimensions and runs its ticks, handing each line typed on standard input to the commands.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import dev.emi.emi.api.EmiEntrypoint;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHost;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.CapabilityHooks;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.InsertableLinkedOpenCustomHashSet;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.network.InProcessNetwork;
import net.neoforged.neoforge.registries.RegistryHost;
import net.neoforged.neoforge.registries.TagHost;
import net.neoforged.neoforge.registries.datamaps.DataMapHost;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import snownee.jade.api.WailaPlugin;

public final class Main {
    private static final int TICKS_PER_SECOND = 20;

    private Main() {}

    /** A started world: its server, the mods' buses and the console that commands are typed at. */
    public record Running(MinecraftServer server, Map<String, IEventBus> modBuses, Commands commands, CommandSourceStack console,
            List<GameTestHost> gameTests) {
        /** Runs one line as if typed at the console. */
        public void run(String command) {
            commands.performPrefixedCommand(console, command);
        }

        /**
         * A player logs in at {@code pos} of the overworld, and the client beside the server joins as them: the
         * server's half of a login, and the client's.
         */
        public net.minecraft.server.level.ServerPlayer join(String name, net.minecraft.core.BlockPos pos) {
            var profile = new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
            var player = new net.minecraft.server.level.ServerPlayer(server, server.overworld(), profile,
                    net.minecraft.server.level.ClientInformation.createDefault());
            player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            server.overworld().addFreshEntity(player);
            server.getPlayerList().placeNewPlayer(player);
            net.minecraft.client.ClientHost.current().join(player);
            // The login's data-pack sync, to the player alone, before the logged-in event.
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), player));
            net.minecraft.client.ClientHost.current().synced();
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
            return player;
        }

        /** The player logs out: the mods are told, the client playing as them leaves, and the player is gone from the server. */
        public void leave(net.minecraft.server.level.ServerPlayer player) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
            var client = net.minecraft.client.ClientHost.current();
            if (client.joinedAs(player)) client.leave();
            player.stopRiding();
            server.getPlayerList().remove(player);
            player.level().removeEntity(player);
        }

        /** Stops the world: saves each level into the world folder, and tells the mods. */
        public void stop() {
            for (ServerLevel level : server.getAllLevels()) level.save();
            ServerLifecycleHooks.handleServerStopped(server);
        }
    }

    public static void main(String[] args) throws IOException {
        Running running = start(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println("Started: " + running.modBuses().keySet() + " with " + registered(running));
        System.out.println("Type a command (e.g. voidworks showcase); end the input to stop.");
        var typed = new LinkedBlockingQueue<Optional<String>>();
        Thread.ofPlatform().daemon().start(() -> {
            try (var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) typed.add(Optional.of(line));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            typed.add(Optional.empty());
        });
        while (true) {
            running.server().tickServer();
            Optional<String> line;
            try {
                line = typed.poll(1000 / TICKS_PER_SECOND, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (line == null) continue;
            if (line.isEmpty()) break;
            if (!line.get().isBlank()) running.run(line.get().strip());
        }
        running.stop();
        System.out.println("Stopped after " + running.server().getTickCount() + " ticks.");
    }

    // What each mod registered, by registry, for the start's report.
    private static String registered(Running running) {
        var counts = new LinkedHashMap<String, Integer>();
        for (MappedRegistry<?> registry : BuiltInRegistries.REGISTRIES) {
            long ours = registry.keySet().stream().filter(id -> running.modBuses().containsKey(id.getNamespace())).count();
            if (ours > 0) counts.put(registry.key().identifier().getPath(), (int) ours);
        }
        return counts.toString();
    }

    /** Loads the mods on the class path and starts a world whose files live in {@code worldDir}. */
    public static Running start(Path worldDir) {
        // The vanilla content exists before any mod is constructed.
        List.of(Blocks.AIR, Items.AIR, Fluids.EMPTY, net.minecraft.core.particles.ParticleTypes.BLOCK,
                net.minecraft.core.component.DataComponents.CUSTOM_NAME).forEach(Object::hashCode);
        NeoForge.EVENT_BUS.start();

        var scanned = scan(List.of(Mod.class, WailaPlugin.class, EmiEntrypoint.class));
        var modBuses = new LinkedHashMap<String, IEventBus>();
        for (var mod : findMods(scanned.get(Mod.class))) {
            IEventBus bus = modBuses.computeIfAbsent(mod.id(), _ -> BusBuilder.builder().markerType(IModBusEvent.class).build());
            construct(mod.entry(), bus, new ModContainer(mod.id(), bus));
        }
        modBuses.values().forEach(IEventBus::start);

        // Registration, in the loader's order.
        var dataPackRegistries = new ArrayList<RegistryHost.DataPackRegistry<?>>();
        var dataMaps = new ArrayList<net.neoforged.neoforge.registries.datamaps.DataMapType<?, ?>>();
        for (IEventBus bus : modBuses.values()) RegistryHost.postRegisterEvents(bus, BuiltInRegistries.REGISTRIES);
        for (IEventBus bus : modBuses.values()) {
            CommonHooks.modifyAttributes(bus);
            CapabilityHooks.init(bus);
            dataMaps.addAll(DataMapHost.postRegisterEvent(bus));
            dataPackRegistries.addAll(RegistryHost.postNewDataPackRegistries(bus));
        }
        var gameTests = modBuses.values().stream().map(GameTestHost::load).toList();
        InProcessNetwork.setup(modBuses.values());
        buildTabs(modBuses.values());

        // The world: its registries, its data packs, its config and its levels.
        RegistryAccess.Frozen registries = registries(dataPackRegistries);
        var data = new ResourceManager("data");
        TagHost.load(registries);
        DataMapHost.load(registries, dataMaps);
        var recipes = new RecipeManager(registries);
        recipes.load(jsonFiles(data, "recipe"));
        var resources = new ReloadableServerResources(recipes, ReloadableServerRegistries.Holder.load(data));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        var server = new MinecraftServer(registries, recipes, resources.loot());
        ServerLifecycleHooks.handleServerAboutToStart(server);
        var types = registries.lookupOrThrow(Registries.DIMENSION_TYPE);
        for (var dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            Path folder = worldDir.resolve("dimensions").resolve(dimension.identifier().getNamespace()).resolve(dimension.identifier().getPath());
            server.addLevel(new ServerLevel(server, dimension, types.getOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, dimension.identifier())), folder));
        }
        var reload = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent(resources, registries));
        reload.getRegistry().values().forEach(listener -> listener.reloadNow(data, registries));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent.ServerDataLoad(resources, registries));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
        // A saved world's chunks load once its data is in.
        for (ServerLevel level : server.getAllLevels()) {
            String loaded = level.load();
            if (loaded != null) System.out.println("Loaded " + level.dimension().identifier() + ": " + loaded);
        }
        // One process: the client runs beside the server, joined by a player when one logs in, with the Jade and
        // EMI plugins the scan found.
        net.minecraft.client.ClientHost.start(modBuses.values(), registries,
                scanned.get(WailaPlugin.class), scanned.get(EmiEntrypoint.class));
        var commands = new Commands();
        var console = new CommandSourceStack(server, server.overworld(), Vec3.ZERO, new Vec2(0, 0), 4, null);
        return new Running(server, modBuses, commands, console, gameTests);
    }

    private record FoundMod(String id, Class<?> entry) {}

    // FML's scan of the mod files: the classes of every class-path root that holds a mods.toml, by which of
    // {@code annotations} they bear (the mods' entries, and the plugins that other mods find by theirs).
    private static Map<Class<? extends Annotation>, List<Class<?>>> scan(List<Class<? extends Annotation>> annotations) {
        var found = new HashMap<Class<? extends Annotation>, List<Class<?>>>();
        annotations.forEach(annotation -> found.put(annotation, new ArrayList<>()));
        try {
            var loader = Main.class.getClassLoader();
            for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                String root = toml.toString().substring(0, toml.toString().length() - "META-INF/neoforge.mods.toml".length());
                for (String file : ResourceManager.filesUnder(new URL(root))) {
                    if (!file.endsWith(".class") || file.contains("-")) continue;
                    Class<?> type = Class.forName(file.replace('/', '.').replaceAll("\\.class$", ""), false, loader);
                    for (var annotation : annotations) if (type.isAnnotationPresent(annotation)) found.get(annotation).add(type);
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("could not scan the mods", e);
        }
        return found;
    }

    // The mods of the @Mod classes found, the entries for both sides before those for one side only (the client's).
    private static List<FoundMod> findMods(List<Class<?>> entries) {
        return entries.stream().map(entry -> new FoundMod(entry.getAnnotation(Mod.class).value(), entry))
                .sorted(java.util.Comparator.comparingInt(mod -> -mod.entry().getAnnotation(Mod.class).dist().length)).toList();
    }

    private static void construct(Class<?> entry, IEventBus bus, ModContainer container) {
        try {
            for (var constructor : entry.getDeclaredConstructors()) {
                if (!Modifier.isPublic(constructor.getModifiers())) continue;
                Object[] args = switch (constructor.getParameterCount()) {
                    case 0 -> new Object[0];
                    case 1 -> new Object[] {bus};
                    default -> new Object[] {bus, container};
                };
                constructor.newInstance(args);
                return;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not construct " + entry, e);
        }
        throw new IllegalStateException(entry + " has no public constructor");
    }

    // Each creative tab's contents, as the mods list them.
    private static void buildTabs(Iterable<IEventBus> buses) {
        for (var entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            CreativeModeTab tab = entry.getValue();
            var listed = new InsertableLinkedOpenCustomHashSet<ItemStack>();
            var searched = new InsertableLinkedOpenCustomHashSet<ItemStack>();
            for (IEventBus bus : buses) {
                bus.post(new BuildCreativeModeTabContentsEvent(tab, entry.getKey(), new CreativeModeTab.ItemDisplayParameters(), listed, searched));
            }
            tab.setDisplayItems(listed);
        }
    }

    // The built-in registries and the data-pack ones: the vanilla dimensions and enchantment the mod names, and
    // each registry a mod asked for, read from its data files.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RegistryAccess.Frozen registries(List<RegistryHost.DataPackRegistry<?>> asked) {
        var all = new LinkedHashMap<ResourceKey<? extends Registry<?>>, Registry<?>>();
        BuiltInRegistries.REGISTRIES.forEach(registry -> all.put(registry.key(), registry));
        var dimensionTypes = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        var stems = new MappedRegistry<>(Registries.LEVEL_STEM);
        for (var dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            var type = dimension == Level.OVERWORLD ? new DimensionType(1.0, -64, 384)
                    : dimension == Level.NETHER ? new DimensionType(8.0, 0, 256) : new DimensionType(1.0, 0, 256);
            Holder<DimensionType> holder = dimensionTypes.register(ResourceKey.create(Registries.DIMENSION_TYPE, dimension.identifier()), type);
            stems.register(Registries.levelToLevelStem(dimension), new LevelStem(holder));
        }
        var enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        enchantments.register(Enchantments.SHARPNESS, new Enchantment(Component.translatable("enchantment.minecraft.sharpness")));
        List.of(dimensionTypes, stems, enchantments).forEach(registry -> all.put(registry.key(), registry));
        RegistryAccess.Frozen access = new RegistryAccess.Frozen() {
            @Override
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) all.get(key));
            }
        };
        var data = new ResourceManager("data");
        for (var registry : asked) {
            var mapped = new MappedRegistry(registry.key());
            Identifier name = registry.key().identifier();
            String folder = name.getNamespace().equals("minecraft") ? name.getPath() : name.getNamespace() + "/" + name.getPath();
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
            jsonFiles(data, folder).forEach((id, json) -> mapped.register(
                    ResourceKey.create(registry.key(), id), registry.codec().parse(ops, json).getOrThrow()));
            all.put(registry.key(), mapped);
        }
        return access;
    }

    // The JSON files of a data folder, by their id within it ("ns:path" without folder or ".json").
    private static Map<Identifier, JsonElement> jsonFiles(ResourceManager data, String folder) {
        var files = new HashMap<Identifier, JsonElement>();
        data.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            try (var reader = resource.openAsReader()) {
                String path = id.getPath().substring(folder.length() + 1, id.getPath().length() - ".json".length());
                files.put(Identifier.fromNamespaceAndPath(id.getNamespace(), path), JsonParser.parseReader(reader));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return files;
    }
}
