/*
 * Registers the mod's custom payloads with NeoForge under one protocol version and offers thin
 * wrappers for sending them. Each registration pairs a payload's type id with its stream codec and
 * routes each received instance to that payload's own handle method, so decoding and game logic
 * stay in the payload classes. Most payloads may travel in both directions; a few are restricted
 * to server-to-client and one to client-to-server. The send helpers only choose recipients and
 * leave encoding to the codec registered here for the payload's type.
 */
package com.renribex.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetwork {

    /**
     * Version string given to the registrar and compared with the peer's during connection, so a
     * peer with a different wire format is refused instead of misreading bytes; change it whenever
     * any registered codec's layout changes.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Handles the payload registration event, which runs before any connection exists; a payload
     * type not registered here has no codec on either side and cannot be sent or received.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below goes through this one registrar and so shares the single version
        // string.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        // playBidirectional lets either side send this payload, and the lambda runs on whichever
        // side receives it, so each handle method must check for itself which side it is on, as
        // MineModePacket does by requiring a ServerPlayer.
        registrar.playBidirectional(
            SetBeaconPacket.TYPE, SetBeaconPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            GrappleFirePacket.TYPE, GrappleFirePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            GrappleModePacket.TYPE, GrappleModePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ShieldModePacket.TYPE, ShieldModePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ExoWeaponPacket.TYPE, ExoWeaponPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            JetboardInputPacket.TYPE, JetboardInputPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            FootDeviceModePacket.TYPE, FootDeviceModePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        // The mine-mode id is decoded from its string codec and applied only on the server; a copy
        // that reaches a client returns early in its handler.
        registrar.playBidirectional(
            MineModePacket.TYPE, MineModePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ThrownModePacket.TYPE, ThrownModePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ShieldThrowPacket.TYPE, ShieldThrowPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            GrappleQteSlamPacket.TYPE, GrappleQteSlamPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            DamagePopupPacket.TYPE, DamagePopupPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            AmmoSyncPacket.TYPE, AmmoSyncPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            GroundSlamChargePacket.TYPE, GroundSlamChargePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            GroundSlamPacket.TYPE, GroundSlamPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            CameraShakePacket.TYPE, CameraShakePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            SelectionSyncPacket.TYPE, SelectionSyncPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            FlyingKickPacket.TYPE, FlyingKickPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            StompPacket.TYPE, StompPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            SetProfessorScalePacket.TYPE, SetProfessorScalePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            EndProfessorDialoguePacket.TYPE, EndProfessorDialoguePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorFirstDialogueDonePacket.TYPE, ProfessorFirstDialogueDonePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorCombatOpenPacket.TYPE, ProfessorCombatOpenPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorFarewellDonePacket.TYPE, ProfessorFarewellDonePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorFeedPacket.TYPE, ProfessorFeedPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorFeedResultPacket.TYPE, ProfessorFeedResultPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorSetHomeSelectPacket.TYPE, ProfessorSetHomeSelectPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));
        registrar.playBidirectional(
            ProfessorSetBaseSelectPacket.TYPE, ProfessorSetBaseSelectPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));
        registrar.playBidirectional(
            ProfessorEscortStartPacket.TYPE, ProfessorEscortStartPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));
        registrar.playBidirectional(
            ProfessorEscortEndPacket.TYPE, ProfessorEscortEndPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorBegPacket.TYPE, ProfessorBegPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));
        registrar.playBidirectional(
            ProfessorBegFeedPacket.TYPE, ProfessorBegFeedPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            QuartermasterEventPacket.TYPE, QuartermasterEventPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorFlagQueryPacket.TYPE, ProfessorFlagQueryPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));
        registrar.playBidirectional(
            ProfessorFlagInfoPacket.TYPE, ProfessorFlagInfoPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));
        registrar.playBidirectional(
            ProfessorClaimFlagPacket.TYPE, ProfessorClaimFlagPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        // playToClient registers the handler for server-to-client delivery only, so a copy sent by
        // a client is not dispatched to this handler on the server.
        registrar.playToClient(
            ProfessorEventTalkPacket.TYPE, ProfessorEventTalkPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));
        registrar.playBidirectional(
            ProfessorEventChoicePacket.TYPE, ProfessorEventChoicePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            EmperorOpenPacket.TYPE, EmperorOpenPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        // Orc outposts: removal actions (query / start / cancel), outpost info, aggro markers.
        registrar.playBidirectional(
            OrcOutpostActionPacket.TYPE, OrcOutpostActionPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));
        registrar.playBidirectional(
            OrcOutpostInfoPacket.TYPE, OrcOutpostInfoPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));
        // Unlike the outpost action and info payloads just above, aggro ids may only travel from
        // server to client, matching the client overlay its handler updates.
        registrar.playToClient(
            OrcAggroPacket.TYPE, OrcAggroPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorRecruitRequestPacket.TYPE, ProfessorRecruitRequestPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));


        registrar.playBidirectional(
            ProfessorStationRequestPacket.TYPE, ProfessorStationRequestPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorTravelRequestPacket.TYPE, ProfessorTravelRequestPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playBidirectional(
            ProfessorAmmoTogglePacket.TYPE, ProfessorAmmoTogglePacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playToClient(
            InvasionHudPacket.TYPE, InvasionHudPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playToClient(
            SporeCleanupOpenPacket.TYPE, SporeCleanupOpenPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        registrar.playToClient(
            ProfessorDialogueOpenPacket.TYPE, ProfessorDialogueOpenPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));

        // The one payload limited to client-to-server; the server has no route to send it back.
        registrar.playToServer(
            SporeCleanupConfirmPacket.TYPE, SporeCleanupConfirmPacket.STREAM_CODEC,
            (pkt, ctx) -> pkt.handle(ctx));
    }

    /**
     * Client-side only: sends to the connected server, encoded by the codec registered above for
     * the payload's type.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    /**
     * Delivers to the connection of this one player only.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * Sends the same payload to every player connected to this server.
     */
    public static void sendToAll(CustomPacketPayload payload) {
        PacketDistributor.sendToAllPlayers(payload);
    }

    /**
     * Sends to the players currently tracking the entity; when the entity is itself a player, that
     * player is not among the recipients.
     */
    public static void sendToTracking(Entity entity, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayersTrackingEntity(entity, payload);
    }
}
