// Part of the host stand-in: the launcher, which starts the mod as FML and the game would.
package launcher;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Does what FML and the game do to start a mod, and no more: reads META-INF/neoforge.mods.toml,
 * constructs the {@code @Mod} class with its mod bus and container, joins every
 * {@code @EventBusSubscriber} class (each listener on the bus its event type belongs to), posts the
 * registry, attribute, payload, setup and client registration events, loads the client's
 * resources (bakes every layer, creates every renderer), loads the SERVER config, starts the
 * integrated server with one overworld and one operator player, and ticks. {@link #main} runs each
 * line of standard input as a command of that player and prints what the player is sent. Tests
 * start the mod through {@link #get()}.
 */
public final class Launcher {
    private static Launcher instance;

    public final String modId;
    public final IEventBus modBus;
    public final ModContainer container;
    public final Object mod;
    /** The mod's @EventBusSubscriber classes, with the number of listeners each one got. */
    public final Map<Class<?>, Integer> subscribers = new LinkedHashMap<>();
    public final Map<ModelLayerLocation, Object> bakedLayers = new LinkedHashMap<>();
    public final Map<Object, Object> renderers = new LinkedHashMap<>();
    public final List<RegisterGuiLayersEvent.NamedLayer> guiLayers = new ArrayList<>();
    public final MinecraftServer server;
    private final UUID playerId = UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8));
    private int printed;

    private Launcher(String modId, Class<?> modClass, List<Class<?>> classes) throws ReflectiveOperationException {
        this.modId = modId;
        this.modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        this.container = new ModContainer(modId);
        this.mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && sub.modid().equals(modId)) subscribers.put(c, join(c));
        }

        // Registries: blocks first, then every other registry, as NeoForge orders them.
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>();
        for (Field f : Registries.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == ResourceKey.class) {
                @SuppressWarnings("unchecked")
                ResourceKey<? extends Registry<?>> key = (ResourceKey<? extends Registry<?>>) f.get(null);
                if (key.equals(Registries.BLOCK)) keys.add(0, key); else keys.add(key);
            }
        }
        for (ResourceKey<? extends Registry<?>> key : keys) {
            modBus.post(new RegisterEvent(RegistryAccess.host().registryOrThrow(key)));
        }
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        modBus.post(new RegisterPayloadHandlersEvent());
        loadClientResources();
        modBus.post(new FMLClientSetupEvent());

        this.server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ServerLifecycleHooks.handleServerStarted(server);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(playerId, "Dev"));
        server.getPlayerList().op(player);
        server.getPlayerList().placeNewPlayer(player);
        Minecraft mc = Minecraft.getInstance();
        mc.setSingleplayerServer(server);
        mc.level = new ClientLevel(server.overworld());
        mc.player = new LocalPlayer(mc.level, player);
    }

    /** The player (a new object after each respawn, as in the game). */
    public ServerPlayer player() {
        return server.getPlayerList().getPlayer(playerId);
    }

    /**
     * Registers the class c on the bus its static @SubscribeEvent methods' events belong to (so a
     * class the mod registers again itself is joined once: the bus ignores a second registration).
     */
    private int join(Class<?> c) {
        int n = 0;
        boolean modEvents = false, gameEvents = false;
        for (Method m : c.getDeclaredMethods()) {
            if (m.getAnnotation(SubscribeEvent.class) == null || !Modifier.isStatic(m.getModifiers())
                    || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            n++;
            if (IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0])) modEvents = true; else gameEvents = true;
        }
        if (modEvents && gameEvents) throw new IllegalStateException(c + " listens on both the mod bus and the game bus");
        if (n > 0) (modEvents ? modBus : NeoForge.EVENT_BUS).register(c);
        return n;
    }

    /** The client's resource load: packs are found, layers baked and every renderer created. */
    private void loadClientResources() {
        Minecraft mc = Minecraft.getInstance();
        List<RepositorySource> sources = new ArrayList<>();
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, sources::add));
        PackRepository packs = new PackRepository(sources);
        packs.reload();
        mc.setResources(mc.getResourceManager(), packs);
        EntityRenderersEvent.RegisterLayerDefinitions layers = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        for (Map.Entry<ModelLayerLocation, java.util.function.Supplier<LayerDefinition>> e : layers.getLayerDefinitions().entrySet()) {
            mc.getEntityModels().register(e.getKey(), e.getValue().get());
        }
        for (ModelLayerLocation location : layers.getLayerDefinitions().keySet()) {
            bakedLayers.put(location, mc.getEntityModels().bakeLayer(location));
        }
        EntityRenderersEvent.RegisterRenderers regs = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.getEntityModels());
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : regs.getEntityRenderers().entrySet()) {
            renderers.put(e.getKey(), e.getValue().create(context));
        }
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context();
        for (Map.Entry<net.minecraft.world.level.block.entity.BlockEntityType<?>, BlockEntityRendererProvider<?>> e
                : regs.getBlockEntityRenderers().entrySet()) {
            renderers.put(e.getKey(), e.getValue().create(blockContext));
        }
        // The creative tabs are filled as the client fills them for its inventory screen.
        for (CreativeModeTab tab : RegistryAccess.host().registryOrThrow(Registries.CREATIVE_MODE_TAB)) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true));
        }
        modBus.post(new RegisterMenuScreensEvent()).getScreens().forEach(MenuScreens::register);
        modBus.post(new RegisterParticleProvidersEvent());
        guiLayers.addAll(modBus.post(new RegisterGuiLayersEvent()).getLayers());
    }

    /** The mod started once in this process (a game starts its mods once). */
    public static synchronized Launcher get() throws IOException, ReflectiveOperationException {
        // The game directory (configs, saved files) is ./run unless fml.gameDir says otherwise.
        if (System.getProperty("fml.gameDir") == null) System.setProperty("fml.gameDir", "run");
        if (instance == null) instance = start();
        return instance;
    }

    /** Reads META-INF/neoforge.mods.toml and starts the mod it names. */
    static Launcher start() throws IOException, ReflectiveOperationException {
        URL toml = Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("no META-INF/neoforge.mods.toml on the classpath");
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        if (!m.find()) throw new IllegalStateException("mods.toml names no modId");
        String modId = m.group(1);
        List<Class<?>> classes = modClasses(toml);
        Class<?> modClass = null;
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = c;
        }
        if (modClass == null) {
            throw new IllegalStateException("the @Mod(\"" + modId + "\") class is not built yet");
        }
        return new Launcher(modId, modClass, classes);
    }

    /** Every class in the classpath entry that holds the mods.toml. */
    static List<Class<?>> modClasses(URL toml) throws IOException {
        Path root;
        try {
            root = Paths.get(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (!rel.endsWith(".class")) continue;
                out.add(Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false,
                        Launcher.class.getClassLoader()));
            }
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        return out;
    }

    /** One game tick: the server, then the client (its tick events and one frame of the GUI). */
    public void tick() {
        server.tickServer(() -> true);
        Minecraft mc = Minecraft.getInstance();
        mc.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        GuiGraphics graphics = new GuiGraphics();
        DeltaTracker delta = DeltaTracker.ONE;
        for (RegisterGuiLayersEvent.NamedLayer layer : guiLayers) layer.layer().render(graphics, delta);
        if (mc.screen != null) mc.screen.render(graphics, 0, 0, 1.0f);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Runs a command as the player (an operator) and returns what the player was sent since. */
    public List<String> run(String command) {
        int from = player().receivedMessages.size();
        server.getCommands().performPrefixedCommand(player().createCommandSourceStack(), command);
        return messagesSince(from);
    }

    /** What the player was sent from index from on: translation keys with their arguments. */
    public List<String> messagesSince(int from) {
        List<String> out = new ArrayList<>();
        List<Component> all = player().receivedMessages;
        for (int i = from; i < all.size(); i++) out.add(all.get(i).toString());
        return out;
    }

    private void printNew() {
        if (printed > player().receivedMessages.size()) printed = 0;
        for (String line : messagesSince(printed)) System.out.println("[chat] " + line);
        printed = player().receivedMessages.size();
    }

    public static void main(String[] args) throws Exception {
        Launcher l;
        try {
            l = get();
        } catch (IllegalStateException e) {
            System.out.println("launcher: " + e.getMessage());
            return;
        }
        l.tick(20);
        System.out.println("started " + l.modId + ": " + l.subscribers.size() + " subscriber classes, "
                + l.bakedLayers.size() + " layers, " + l.renderers.size() + " renderers, "
                + l.guiLayers.size() + " GUI layers; " + l.player().getName().getString() + " is in the overworld");
        l.printNew();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            l.run(line.startsWith("/") ? line.substring(1) : line);
            l.printNew();
            l.tick();
            l.printNew();
        }
        // The end of the input quits the game, which stops the server as the host does.
        ServerLifecycleHooks.handleServerStopping(l.server);
        ServerLifecycleHooks.handleServerStopped(l.server);
    }
}
