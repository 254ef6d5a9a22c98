// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The integrated server: the overworld and the nether, the player list, the command tree, a task queue and the
 * tick counter. The launcher constructs it, places the player and calls tickServer; a dead
 * player is respawned (as a new ServerPlayer) 20 ticks after death.
 */
public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands;
    // Other threads (timers) may hand tasks in, so the queue is a concurrent one.
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    /** Makes the overworld, the player list and the commands (RegisterCommandsEvent is posted then). */
    public MinecraftServer() {
        // The world's data holds the vanilla structure kinds; the flat world places none of them.
        net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure> structures =
                registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE);
        net.minecraft.resources.ResourceLocation outpost =
                net.minecraft.resources.ResourceLocation.withDefaultNamespace("pillager_outpost");
        if (!structures.containsKey(outpost)) {
            structures.register(outpost, new net.minecraft.world.level.levelgen.structure.Structure());
        }
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        playerList = new PlayerList(this);
        commands = new Commands();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.host();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues work for the server thread (from any thread); it runs at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tell(TickTask task) {
        tasks.add(task);
    }

    /**
     * One server tick: runs the queued tasks (the real server runs them as soon as it has
     * time), ticks every level with its tick events, then posts ServerTickEvent.Post.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Only the tasks queued before this tick began run now; those they queue wait a tick.
        for (int n = tasks.size(); n > 0; n--) {
            Runnable r = tasks.poll();
            if (r == null) break;
            r.run();
        }
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        playerList.joinRespawned();
        // No client presses "Respawn" here: a dead player comes back once its death has played.
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) {
            if (p.isDeadOrDying() && p.deathTime >= 20) playerList.respawn(p, false);
        }
    }
}
