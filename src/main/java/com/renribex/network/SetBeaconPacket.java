/*
 * Carries a client's edits to a cinematic beacon (position, dimension id, name, redstone-mode
 * flag, music string) to the server. handle re-checks the sender's location and permissions on the
 * server thread, then writes the values into the block entity.
 */
package com.renribex.network;

import com.renribex.block.CinematicBeaconBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 客户端 → 服务端：编辑信标名字 / 模式 / 触发音乐 后发送，服务端写入 BE 持久化。
 */
public class SetBeaconPacket implements CustomPacketPayload {

    private final BlockPos pos;
    private final ResourceLocation dim;
    private final String name;
    private final boolean redstoneMode;
    private final String music;

    public static final CustomPacketPayload.Type<SetBeaconPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "set_beacon"));

    /**
     * Field order here must match the constructor's parameter order. The name is limited to 64
     * characters and the music string to 128; a longer string fails encoding or decoding rather
     * than being cut short.
     */
    public static final StreamCodec<FriendlyByteBuf, SetBeaconPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.pos,
            ResourceLocation.STREAM_CODEC, p -> p.dim,
            ByteBufCodecs.stringUtf8(64), p -> p.name,
            ByteBufCodecs.BOOL, p -> p.redstoneMode,
            ByteBufCodecs.stringUtf8(128), p -> p.music,
            SetBeaconPacket::new
    );

    public SetBeaconPacket(BlockPos pos, ResourceLocation dim, String name, boolean redstoneMode, String music) {
        this.pos = pos;
        this.dim = dim;
        this.name = name;
        this.redstoneMode = redstoneMode;
        this.music = music;
    }

    @Override
    public CustomPacketPayload.Type<SetBeaconPacket> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // The checks and writes are queued onto the server thread, so level and block entity
        // access happens there and not on the network thread.
        ctx.enqueueWork(() -> {
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv == null) return;
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            ResourceKey<Level> key =
                    ResourceKey.create(Registries.DIMENSION, dim);
            ServerLevel level = srv.getLevel(key);
            if (level == null) return;
            // Rejects a dimension other than the sender's own, and rejects an unloaded position,
            // so the block entity lookup below does not force a chunk load.
            if (player.level() != level || !level.isLoaded(pos)) return;
            // The block must be within the player's reach plus a 1.0-block margin, and the level
            // must allow interaction there; any failed check drops the packet silently.
            if (!player.canInteractWithBlock(pos, 1.0) || !level.mayInteract(player, pos)) return;
            BlockEntity be = level.getBlockEntity(pos);
            // Any other block entity at the position is ignored. All three values are passed to
            // the setters as received, including empty strings.
            if (be instanceof CinematicBeaconBlockEntity cb) {
                cb.setName(name);
                cb.setRedstoneMode(redstoneMode);
                cb.setMusic(music);
            }
        });
    }
}
