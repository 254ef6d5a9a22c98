// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.neoforge.network;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Sends payloads. Delivery is local: the payload is encoded with its registered StreamCodec into a
 * FriendlyByteBuf, decoded again, and the decoded copy goes to the handler registered for its type
 * on the receiving side: on the server at once, on the client at its next tick.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Client to server: handled with the server player of this client. */
    public static void sendToServer(CustomPacketPayload payload) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = server == null ? null : clientServerPlayer(server);
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: not connected");
        }
        deliver(payload, false, sender);
    }

    /** Server to the client of one player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(payload, true, player);
    }

    /** Server to every player's client. */
    public static void sendToAllPlayers(CustomPacketPayload payload) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("Cannot send clientbound payloads with no server running");
        }
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            deliver(payload, true, p);
        }
    }

    /** Server to the clients of the players in the entity's level (the entity itself excluded). */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalStateException("Cannot send clientbound payloads on the client");
        }
        for (ServerPlayer p : List.copyOf(level.players())) {
            if (p != entity) {
                deliver(payload, true, p);
            }
        }
    }

    /** Server to the clients of the players within radius of (x, y, z) in the level, but excluded. */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z,
            double radius, CustomPacketPayload payload) {
        for (ServerPlayer p : List.copyOf(level.players())) {
            if (p != excluded && p.distanceToSqr(x, y, z) < radius * radius) {
                deliver(payload, true, p);
            }
        }
    }

    /** The server player that this process's client plays as: the one with the client player's UUID, else the first one. */
    private static ServerPlayer clientServerPlayer(MinecraftServer server) {
        Player local = clientPlayer();
        if (local != null) {
            ServerPlayer match = server.getPlayerList().getPlayer(local.getUUID());
            if (match != null) {
                return match;
            }
        }
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        return players.isEmpty() ? null : players.get(0);
    }

    private static Player clientPlayer() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.player;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toClient,
            ServerPlayer target) {
        PayloadRegistrar.Registration<T> reg =
                (PayloadRegistrar.Registration<T>) PayloadRegistrar.getRegistration(payload.type().id());
        if (reg == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        if (toClient ? !reg.toClient() : !reg.toServer()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent "
                    + (toClient ? "to the client" : "to the server"));
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        reg.codec().encode(buf, (T) payload);
        T copy = reg.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes()
                    + " bytes unread when decoded");
        }
        if (toClient) {
            // The client reads what it was sent on its next tick, not inside the sender's call.
            Minecraft.getInstance().receive(() -> handle(reg, copy, true, target));
        } else {
            handle(reg, copy, false, target);
        }
    }

    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> reg, T copy,
            boolean toClient, ServerPlayer target) {
        Player receiver = target;
        if (toClient) {
            Player local = clientPlayer();
            if (local != null) {
                // This process has one client: a payload for another player's client is not seen here.
                if (!local.getUUID().equals(target.getUUID())) {
                    return;
                }
                receiver = local;
            }
        }
        Player ctxPlayer = receiver;
        reg.handler().handle(copy, new IPayloadContext() {
            @Override
            public Player player() {
                return ctxPlayer;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
