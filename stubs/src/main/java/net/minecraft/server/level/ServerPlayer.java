// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.level;

import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.MenuProvider;
import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Player;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * A player on the server: its server, game mode and respawn point. What it is sent stays in
 * receivedMessages (Player's), so the launcher can print it.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
    }

    /** The game's open-screen packet: the client opens the screen registered for the menu's type. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent()) MenuScreens.open(containerMenu.getType(), containerMenu, provider.getDisplayName());
        return id;
    }

    /** The game's bed use: the sleep check is posted, then the player lies down. */
    public void startSleepInBed(BlockPos pos) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent(this, pos));
        startSleeping(pos);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
    }

    /** The bed or anchor it set, or null (then the world spawn is used). */
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        this.respawnDimension = pos == null ? Level.OVERWORLD : dimension;
        this.respawnPosition = pos;
    }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        getAbilities().instabuild = type == GameType.CREATIVE;
        getAbilities().invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, java.util.Set.of(), yRot, xRot);
    }

    /** Moves the player; to another level, PlayerChangedDimensionEvent is posted once he is there. */
    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z,
                              java.util.Set<net.minecraft.world.entity.RelativeMovement> relative, float yRot, float xRot) {
        ResourceKey<Level> from = level().dimension();
        super.teleportTo(level, x, y, z, relative, yRot, xRot);
        if (level.dimension() != from) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from, level.dimension()));
        }
        return true;
    }

    /** This player as a command source, at operator level 4 when it is an operator. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, server.getPlayerList().isOp(this) ? 4 : 0);
    }
}
