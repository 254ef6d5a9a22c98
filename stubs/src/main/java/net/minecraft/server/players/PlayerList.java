// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.players;

import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;

/** The players online, and which of them are operators. */
public class PlayerList {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The key under a player's persistent data that survives death (NeoForge's rule). */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private final List<ServerPlayer> respawned = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Host: the player joins: into the list, into their level, then the login event. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        LOGGER.info("{} joined the game", player.getName().getString());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Host: the player leaves: the logout event, then out of their level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.discard();
        players.remove(player);
    }

    /**
     * Host: a dead player comes back as a new ServerPlayer with the same profile, at its respawn
     * point or the world spawn; the "PlayerPersisted" part of its persistent data, its respawn
     * point and operator status carry over, then PlayerEvent.Clone is posted. The new player
     * enters the level (and PlayerRespawnEvent is posted) once the level has let the old one go,
     * at joinRespawned.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        if (old.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            fresh.getPersistentData().put(PERSISTED_NBT_TAG, old.getPersistentData().getCompound(PERSISTED_NBT_TAG).copy());
        }
        BlockPos bed = old.getRespawnPosition();
        fresh.setRespawnPosition(old.getRespawnDimension(), bed, 0.0F, false, false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old));
        BlockPos at = bed != null ? bed.above() : level.getSharedSpawnPos();
        fresh.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        old.remove(Entity.RemovalReason.KILLED);
        players.set(players.indexOf(old), fresh);
        respawned.add(fresh);
        return fresh;
    }

    /** Host: puts respawned players into their level (after it ticked the old ones out). */
    public void joinRespawned() {
        List<ServerPlayer> joining = new ArrayList<>(respawned);
        respawned.clear();
        for (ServerPlayer p : joining) {
            p.serverLevel().addNewPlayer(p);
            // The client of that player gets a new local player for it, as the respawn packet gives.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.player != null && mc.player.getUUID().equals(p.getUUID())) {
                mc.player = new net.minecraft.client.player.LocalPlayer(mc.level, p);
            }
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        }
    }

    public void op(ServerPlayer player) {
        ops.add(player.getUUID());
    }

    public boolean isOp(ServerPlayer player) {
        return ops.contains(player.getUUID());
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getName().getString().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        LOGGER.info("[System] {}", message.getString());
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }
}
