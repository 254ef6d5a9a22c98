// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Optional;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/**
 * The client of the integrated game: one local player in one level, a screen, no window.
 * The launcher sets the server, level and player when the player joins.
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public Entity crosshairPickEntity;
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public MultiPlayerGameMode gameMode;
    private final Window window = new Window();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private MinecraftServer singleplayerServer;
    private ResourceManager resourceManager;
    private PackRepository resourcePackRepository;

    private Minecraft() {
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** The launcher joins the client to its integrated server. */
    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
        this.gameMode = server == null ? null : new MultiPlayerGameMode(this);
    }

    /** The launcher hands over the client's resources and packs. */
    public void setResources(ResourceManager resourceManager, PackRepository resourcePackRepository) {
        this.resourceManager = resourceManager;
        this.resourcePackRepository = resourcePackRepository;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Replaces the screen: the old one is removed, the new one is initialised at the gui size. */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (old != null && old != newScreen) old.removed();
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Runs the task now on the client thread, else queues it for the next client tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            receive(task);
        }
    }

    /** Host hook: what reaches the client from its connection is handled on its next tick. */
    public void receive(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** One client tick: the server's view of the player, queued tasks and payloads, then the screen. */
    public void tick() {
        if (player != null) player.syncFromServer();
        while (true) {
            Runnable r;
            synchronized (tasks) {
                r = tasks.poll();
            }
            if (r == null) break;
            r.run();
        }
        if (screen != null) screen.tick();
    }

    public Window getWindow() {
        return window;
    }

    /** The model layers; the launcher adds those the mod registers. */
    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        if (resourceManager == null) resourceManager = Minecraft::classpathResource;
        return resourceManager;
    }

    /** Client resources are the assets/ files on the classpath. */
    private static Optional<Resource> classpathResource(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        URL url = Minecraft.class.getClassLoader().getResource(path);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    public PackRepository getResourcePackRepository() {
        if (resourcePackRepository == null) resourcePackRepository = new PackRepository(new ArrayList<>());
        return resourcePackRepository;
    }
}
