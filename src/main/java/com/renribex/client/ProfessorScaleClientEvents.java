package com.renribex.client;

import com.renribex.entity.ProfessorQuartermasterEntity;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorGlobalData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Handles right-clicks on professor entities on the logical server side,
 * cancels the default interaction and opens the matching GUI on the client.
 *
 * Screen selection:
 *   affection >= 25 and farewell not done → ProfessorFarewellScreen
 *   first dialogue not done               → ProfessorFirstDialogueScreen
 *   otherwise                             → ProfessorCharacterScreen
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class ProfessorScaleClientEvents {

    /**
     * The event fires on both logical sides. Each branch acts only on the server pass and reads
     * server-side state there. It then queues screen opening onto the client thread through
     * Minecraft.execute.
     */
    @SubscribeEvent
    public static void onRightClickProfessor(PlayerInteractEvent.EntityInteract event) {
        // Field quartermaster opens its own dialogue screen.
        if (event.getTarget() instanceof ProfessorQuartermasterEntity qm) {
            if (qm.level().isClientSide) return;
            Minecraft mc = Minecraft.getInstance();
            final int qmId = qm.getId();
            // The queued task looks the entity up by id in the client level. Nothing opens if a
            // screen is already shown or the entity is gone.
            mc.execute(() -> {
                if (mc.screen == null && mc.level != null) {
                    Entity e = mc.level.getEntity(qmId);
                    if (e instanceof ProfessorQuartermasterEntity) {
                        mc.setScreen(new ProfessorQuartermasterScreen(qmId));
                    }
                }
            });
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

        Minecraft mc = Minecraft.getInstance();
        final int profId = prof.getId();

        ProfessorGlobalData data = ProfessorGlobalData.get(sl);

        // ── Farewell dialogue (affection ≥25) ───────────────────────────────
        if (!data.isFarewellDone() && data.getAffection() >= 25f) {
            // The professor is marked as conversing on the server before the screen opens, so a
            // second player gets the busy message.
            prof.startConversing(event.getEntity());
            mc.execute(() -> {
                if (mc.screen == null && mc.level != null) {
                    Entity e = mc.level.getEntity(profId);
                    if (e instanceof SmilingProfessorEntity) {
                        mc.setScreen(new ProfessorFarewellScreen(profId));
                    }
                }
            });
            event.setCanceled(true);
            return;
        }

        // ── First or normal Professor dialogue ─────────────────────────────
        prof.startConversing(event.getEntity());
        // Read at click time and captured in the queued task, so the screen chosen reflects the
        // flag as it stood when clicked.
        boolean first = !ProfessorGlobalData.get(sl).isFirstDialogueDone();
        mc.execute(() -> {
            if (mc.screen == null && mc.level != null) {
                Entity e = mc.level.getEntity(profId);
                if (e instanceof SmilingProfessorEntity) {
                    mc.setScreen(first
                            ? new ProfessorFirstDialogueScreen(profId)
                            : new ProfessorCharacterScreen(profId));
                }
            }
        });
        event.setCanceled(true);
    }
}
