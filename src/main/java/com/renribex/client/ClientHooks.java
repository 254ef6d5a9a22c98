/*
 * Opens this mod's client screens, each reached from a block position or an entity id. Most
 * professor and emperor paths open a screen only when no other screen is showing and a level is
 * loaded. Entity-based paths also require the id to resolve, in the client level, to the expected
 * entity class, and otherwise silently do nothing. Four methods queue their work on the client
 * thread through execute, while the others call setScreen on whichever thread invokes them.
 */
package com.renribex.client;

import com.renribex.entity.ProfessorQuartermasterEntity;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.ProfessorDialogueOpenPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public final class ClientHooks {
    private ClientHooks() {}

    public static void openCinematicBeacon(BlockPos pos) {
        Minecraft.getInstance().setScreen(new CinematicBeaconConfigScreen(pos));
    }

    public static void openOrcOutpost(BlockPos pos) {
        Minecraft.getInstance().setScreen(new OrcOutpostScreen(pos));
    }

    public static void openSporeCleanup(BlockPos pos, int cost) {
        Minecraft mc = Minecraft.getInstance();
        // The checks run when the queued task executes, not when this is called, so a screen
        // opened in between still blocks this one.
        mc.execute(() -> {
            if (mc.screen == null && mc.level != null) {
                mc.setScreen(new SporeCleanupScreen(pos, cost));
            }
        });
    }

    public static void openProfessorFlag(BlockPos pos) {
        Minecraft.getInstance().setScreen(new ProfessorFlagScreen(pos));
    }

    public static void openEmperor() {
        Minecraft mc = Minecraft.getInstance();
        if (NearDeathDialogueHandler.suppressed) return;
        if (mc.screen != null) return;
        if (mc.level == null) return;
        if (mc.player == null) return;
        // Creative and spectator players cannot die normally, so they never get the near-death
        // dialogue.
        if (mc.player.isCreative() || mc.player.isSpectator()) return;
        // Only shown when the player is close to death
        if (mc.player.getHealth() > 4.0f) return;
        mc.setScreen(new EmperorDialogueScreen());
    }

    public static void openProfessorBeg(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return;
        if (mc.level == null) return;
        // An id that is not loaded on the client yields no entity, and the instanceof test below
        // then fails, so nothing opens.
        var entity = mc.level.getEntity(entityId);
        if (!(entity instanceof SmilingProfessorEntity)) return;
        mc.setScreen(new ProfessorBegScreen(entityId));
    }

    public static void openProfessorCombat(int entityId, int typeId) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (mc.screen != null) return;
            if (mc.level == null) return;
            var entity = mc.level.getEntity(entityId);
            if (!(entity instanceof SmilingProfessorEntity)) return;
            mc.setScreen(new ProfessorCombatScreen(entityId,
                    com.renribex.network.ProfessorCombatOpenPacket.Type.fromId(typeId)));
        });
    }

    public static void openProfessorDialogue(int entityId, int typeId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return;
        if (mc.level == null) return;
        var entity = mc.level.getEntity(entityId);
        ProfessorDialogueOpenPacket.Type type = ProfessorDialogueOpenPacket.Type.fromId(typeId);
        // The quartermaster's screen needs the quartermaster, every other one the professor.
        if (type == ProfessorDialogueOpenPacket.Type.QUARTERMASTER) {
            if (entity instanceof ProfessorQuartermasterEntity) {
                mc.setScreen(new ProfessorQuartermasterScreen(entityId));
            }
            // Returning here keeps a quartermaster request from falling through to the professor
            // screens when the entity is of the wrong class.
            return;
        }
        if (!(entity instanceof SmilingProfessorEntity)) return;
        mc.setScreen(switch (type) {
            case FAREWELL -> new ProfessorFarewellScreen(entityId);
            case FIRST_DIALOGUE -> new ProfessorFirstDialogueScreen(entityId);
            // Only types other than farewell and first dialogue reach this branch, since
            // quartermaster has already returned above.
            default -> new ProfessorCharacterScreen(entityId);
        });
    }

    public static void openProfessorFeedResult(int entityId, int type, String lineKey) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (mc.screen != null) return;
            if (mc.level == null) return;
            if (!(mc.level.getEntity(entityId) instanceof SmilingProfessorEntity)) return;
            mc.setScreen(new ProfessorFeedResultScreen(entityId, type, lineKey));
        });
    }
}
