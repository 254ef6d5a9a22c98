package com.renribex.client;

import com.renribex.entity.ProfessorTalkEvent;
import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side "camera-turn then reveal" for Professor events: while the
 * countdown runs the camera is aimed at the Professor's eyes, and when it
 * ends the player's rotation is set to that framing and the event dialogue
 * screen opens.
 *
 * If the Professor is missing during the first GRACE_TICKS of the countdown,
 * the dialogue waits; if it goes missing later, the dialogue opens at once.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class ProfessorCinematicHandler {
    /**
     * Countdown length. Ticks count down whether or not the Professor is present.
     */
    private static final int TOTAL_TICKS = 30;  // 1.5s at 20 TPS
    private static final int GRACE_TICKS = 8;   // early ticks during which a missing Professor is waited for

    /**
     * Static state allows one cinematic at a time, and start() overwrites a running one. An id of
     * -1 means idle.
     */
    private static int entityId = -1;
    private static ProfessorTalkEvent event = null;
    private static String lineKey = null;
    private static String[] choiceKeys = new String[0];
    private static int ticksLeft = 0;

    /**
     * Angles from the latest camera frame, copied onto the player at the end so the view stays on
     * the Professor.
     */
    private static float lastYaw = 0;
    private static float lastPitch = 0;

    private ProfessorCinematicHandler() {}

    public static void start(int id, ProfessorTalkEvent ev, String key, String[] opts) {
        entityId = id;
        event = ev;
        lineKey = key;
        // Null choices become an empty array so the dialogue screen always gets an array.
        choiceKeys = opts != null ? opts : new String[0];
        ticksLeft = TOTAL_TICKS;
    }

    private static void openScreen(Minecraft mc, int id, ProfessorTalkEvent ev, String key, String[] opts) {
        // Opens only if no other screen is up. If the player has opened one meanwhile, the
        // dialogue is not shown.
        if (mc.screen == null)
            mc.setScreen(new ProfessorEventTalkScreen(id, ev, key, opts));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post tickEvent) {
        // ticksLeft 0 means idle.
        if (ticksLeft <= 0) return;
        var mc = Minecraft.getInstance();
        // Leaving the world cancels the cinematic.
        if (mc.level == null || mc.player == null) { reset(); return; }

        var ent = mc.level.getEntity(entityId);
        if (ent instanceof SmilingProfessorEntity prof && !prof.isRemoved()) {
            if (--ticksLeft <= 0) {
                // Copied before reset() clears the fields.
                int id = entityId;
                ProfessorTalkEvent ev = event;
                String line = lineKey;
                String[] opts = choiceKeys;
                // Hand the camera back to normal at the exact frame the dialogue opens.
                if (mc.player != null) {
                    mc.player.setYRot(lastYaw);
                    mc.player.setXRot(lastPitch);
                    mc.player.yHeadRot = lastYaw;
                    mc.player.yBodyRot = lastYaw;
                }
                reset();
                openScreen(mc, id, ev, line, opts);
            }
            return;
        }

        // Professor missing: keep waiting early on, otherwise open the dialogue now.
        if (ticksLeft > TOTAL_TICKS - GRACE_TICKS) { ticksLeft--; return; }
        int id = entityId;
        ProfessorTalkEvent ev = event;
        String line = lineKey;
        String[] opts = choiceKeys;
        reset();
        openScreen(mc, id, ev, line, opts);
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles camEvent) {
        if (ticksLeft <= 0) return;
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        var ent = mc.level.getEntity(entityId);
        // Any living entity with this id is aimed at.
        if (!(ent instanceof LivingEntity target)) return;

        var cam = camEvent.getCamera().getPosition();
        var lookAt = target.getEyePosition((float) camEvent.getPartialTick());
        double dx = lookAt.x - cam.x, dy = lookAt.y - cam.y, dz = lookAt.z - cam.z;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Straight above or below, yaw is undefined, so the vanilla angles are kept.
        if (horiz < 1e-4) return;
        // Yaw 0 faces +Z, hence the -90. A target due +Z gives atan2(1, 0) = 90°, so yaw 0. Pitch
        // is positive downward, hence the negation.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horiz));
        lastYaw = yaw;
        lastPitch = pitch;
        // Only the camera turns; the player's rotation is set once, when the countdown ends.
        camEvent.setYaw(yaw);
        camEvent.setPitch(pitch);
    }

    private static void reset() {
        entityId = -1;
        event = null;
        lineKey = null;
        choiceKeys = new String[0];
        ticksLeft = 0;
    }
}
