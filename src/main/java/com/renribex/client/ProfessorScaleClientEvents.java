package com.renribex.client;

import com.renribex.entity.ProfessorQuartermasterEntity;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorDialogueOpenPacket;
import com.renribex.world.ProfessorGlobalData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Handles right-clicks on professor entities on the logical server side,
 * cancels the default interaction and tells the clicking player's client
 * which GUI to open.
 *
 * Screen selection:
 *   affection >= 25 and farewell not done → ProfessorFarewellScreen
 *   first dialogue not done               → ProfessorFirstDialogueScreen
 *   otherwise                             → ProfessorCharacterScreen
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorScaleClientEvents {

    /**
     * The event fires on both logical sides. Each branch acts only on the server pass and reads
     * server-side state there. It then sends the clicking player a ProfessorDialogueOpenPacket,
     * from which that player's client opens the screen.
     */
    @SubscribeEvent
    public static void onRightClickProfessor(PlayerInteractEvent.EntityInteract event) {
        // Field quartermaster opens its own dialogue screen.
        if (event.getTarget() instanceof ProfessorQuartermasterEntity qm) {
            if (qm.level().isClientSide) return;
            // The client looks the entity up by id in its level. Nothing opens if a screen is
            // already shown or the entity is gone.
            ModNetwork.sendToPlayer((ServerPlayer) event.getEntity(), new ProfessorDialogueOpenPacket(
                    qm.getId(), ProfessorDialogueOpenPacket.Type.QUARTERMASTER));
            // Cancelled so the default entity interaction does not run. The quartermaster gets no
            // busy check and no startConversing.
            event.setCanceled(true);
            return;
        }

        if (!(event.getTarget() instanceof SmilingProfessorEntity prof)) return;
        if (prof.level().isClientSide) return;

        if (!(prof.level() instanceof ServerLevel sl)) return;

        // A professor already in a conversation refuses other players.
        if (prof.isBusy()) {
            event.getEntity().sendSystemMessage(
                    Component.translatable("professor.renribex.first.busy"));
            event.setCanceled(true);
            return;
        }

        final int profId = prof.getId();

        ProfessorGlobalData data = ProfessorGlobalData.get(sl);

        // ── Farewell dialogue (affection ≥25) ───────────────────────────────
        if (!data.isFarewellDone() && data.getAffection() >= 25f) {
            // The professor is marked as conversing on the server before the screen opens, so a
            // second player gets the busy message.
            prof.startConversing(event.getEntity());
            ModNetwork.sendToPlayer((ServerPlayer) event.getEntity(), new ProfessorDialogueOpenPacket(
                    profId, ProfessorDialogueOpenPacket.Type.FAREWELL));
            event.setCanceled(true);
            return;
        }

        // ── First or normal Professor dialogue ─────────────────────────────
        prof.startConversing(event.getEntity());
        // Read at click time and sent in the packet, so the screen chosen reflects the flag as it
        // stood when clicked.
        boolean first = !ProfessorGlobalData.get(sl).isFirstDialogueDone();
        ModNetwork.sendToPlayer((ServerPlayer) event.getEntity(), new ProfessorDialogueOpenPacket(
                profId, first ? ProfessorDialogueOpenPacket.Type.FIRST_DIALOGUE
                        : ProfessorDialogueOpenPacket.Type.CHARACTER));
        event.setCanceled(true);
    }
}
