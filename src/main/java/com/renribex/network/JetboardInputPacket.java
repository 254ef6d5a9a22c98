/*
 * Carries one snapshot of a rider's jetboard controls and position from client to server. It holds
 * the up and boost flags, movement axes zza and xxa, look yaw and pitch, and an x/y/z position. On
 * the main server thread all nine values go to JetboardEntity.receiveInput, but only while the
 * sender rides a JetboardEntity. The codec is hand-written, so the encoder and decoder must list
 * the fields in the same order.
 */
package com.renribex.network;

import com.renribex.entity.JetboardEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class JetboardInputPacket implements CustomPacketPayload {

	private final boolean up;
	private final boolean boost;
	private final float zza;
	private final float xxa;
	private final float yaw;
	private final float pitch;
	private final double posX;
	private final double posY;
	private final double posZ;

	public static final CustomPacketPayload.Type<JetboardInputPacket> TYPE =
			new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "jetboard_input"));

	public static final StreamCodec<FriendlyByteBuf, JetboardInputPacket> STREAM_CODEC =
			StreamCodec.of(
					(buf, p) -> {
						buf.writeBoolean(p.up);
						buf.writeBoolean(p.boost);
						buf.writeFloat(p.zza);
						buf.writeFloat(p.xxa);
						buf.writeFloat(p.yaw);
						buf.writeFloat(p.pitch);
						buf.writeDouble(p.posX);
						buf.writeDouble(p.posY);
						buf.writeDouble(p.posZ);
					},
					buf -> new JetboardInputPacket(
							buf.readBoolean(), buf.readBoolean(),
							buf.readFloat(), buf.readFloat(),
							buf.readFloat(), buf.readFloat(),
							buf.readDouble(), buf.readDouble(), buf.readDouble()));

	@Override
	public CustomPacketPayload.Type<JetboardInputPacket> type() {
		return TYPE;
	}

	public JetboardInputPacket(boolean up, boolean boost, float zza, float xxa,
							  float yaw, float pitch,
							  double posX, double posY, double posZ) {
		this.up   = up;
		this.boost = boost;
		this.zza  = zza;
		this.xxa  = xxa;
		this.yaw  = yaw;
		this.pitch = pitch;
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
	}

	public void handle(IPayloadContext ctx) {
		ctx.enqueueWork(() -> {
			ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
			if (player == null) return;
			// The vehicle is checked when the work runs, not when the packet was sent; if the
			// player has dismounted or rides something else, the input is dropped.
			Entity vehicle = player.getVehicle();
			if (vehicle instanceof JetboardEntity jet) {
				jet.receiveInput(up, boost, zza, xxa, yaw, pitch, posX, posY, posZ);
			}
		});
	}
}
