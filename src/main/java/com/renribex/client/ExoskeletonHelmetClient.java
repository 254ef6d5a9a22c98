package com.renribex.client;

import com.renribex.entity.OrcGrappleHookEntity;
import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.item.exoskeleton.OrcExoskeletonItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Client side of the exoskeleton HUD:
 *  - floating damage popups when the head_dmg_analyzer module is installed;
 *  - world time when the head_clock module is installed;
 *  - QTE prompts (slam, kick, flying kick, stomp) with a countdown bar;
 *  - grapple reel, slam charge and link prompts.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class ExoskeletonHelmetClient {

    private static final List<Popup> popups = new ArrayList<>();
    /** Entity id of the current QTE target (-1 = none). Used by {@link #hasSlamTarget}. */
    private static int qteTargetId = -1;
    /** Type of QTE currently armed: 0=SLAM, 1=KICK, 2=FLYING_KICK, 3=STOMP. */
    private static int qteType = 0;
    /**
     * Grace countdown after a QTE disarms — prevents instant re-fire on a
     * target that's still nearby, but doesn't lock the player out for long.
     */
    private static int qteCooldown = 0;
    /** Remaining ticks of the armed QTE; drives the bar UI. */
    private static int qteTimer = 0;
    /** Maximum QTE lifetime in ticks (5 s @ 20 TPS). */
    public static final int QTE_TICKS = 100;
    /** Max distance to a bound hooked target for the slam QTE. */
    public static final double QTE_RANGE = 3.5;
    /** Max distance to the kick target for the kick QTE. */
    public static final double KICK_RANGE = 4.0;

    /** True iff any QTE target is currently armed. */
    public static boolean hasSlamTarget() { return qteTargetId != -1; }

    /** True iff the armed QTE is a FLYING_KICK (airborne sprinting). */
    public static boolean isFlyingKickQte() { return qteTargetId != -1 && qteType == 2; }
    /** Max range for flying kick QTE. */
    public static final double FLYING_KICK_RANGE = 4.0;

    /** True iff the armed QTE is a STOMP. */
    public static boolean isStompQte() { return qteTargetId != -1 && qteType == 3; }

    /** True iff one of the player's hooks has an armed link. */
    private static boolean linkArmed = false;

    /** Clear the QTE state. Also drops a brief cooldown so the same target
     *  can't instantly re-arm. */
    public static void clearQte() {
        // The cooldown only holds while a target stays in range, because a tick with no candidate
        // zeroes it. qteTimer is left as is; arming a new target resets it.
        setQteState(-1, 0);
        qteCooldown = 60; // 3 s
    }

    /** Unified setter for the QTE target and type. */
    private static void setQteState(int targetId, int type) {
        // Sole writer of target and type, so the two always change together.
        qteTargetId = targetId;
        qteType = type;
    }

    /**
     * Position is fixed at spawn; vertical drift comes from age at render time.
     */
    private static final class Popup {
        final Vec3 pos;
        final float amount;
        final int color;
        int age;

        Popup(Vec3 pos, float amount, int color) {
            this.pos = pos;
            this.amount = amount;
            this.color = color;
            this.age = 0;
        }
    }

    // ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Capture only once per frame, at the stage after entities have been drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Camera cam = event.getCamera();
        Vec3 camPos = cam.getPosition();
        // The camera translation is baked into the view matrix so project() can take absolute
        // world coordinates. Both matrices stay null until the first AFTER_ENTITIES pass, and the
        // GUI layer reuses the latest pair.
        modelViewMatrix = new Matrix4f(event.getModelViewMatrix())
            .translate((float) -camPos.x, (float) -camPos.y, (float) -camPos.z);
        projectionMatrix = new Matrix4f(event.getProjectionMatrix());
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world drops all pending popups.
        if (mc.level == null || mc.player == null) { popups.clear(); return; }
        Player player = mc.player;

        // Link — armed if any of our hooks has an armed link.
        linkArmed = false;
        // Recomputed every tick, and only hooks owned by this player within a 16-block box count.
        for (OrcGrappleHookEntity h : mc.level.getEntitiesOfClass(OrcGrappleHookEntity.class, player.getBoundingBox().inflate(16.0))) {
            if (h.getOwner() == player && h.isLinkArmed()) { linkArmed = true; break; }
        }
        {
            // Track nearest valid slam/kick target from any of our entity hooks
            // that have no first target yet:
            //  - SLAM:  binding hook, range 3.5
            //  - KICK:  non-binding hook, range 4.0
            // Slam target is preferred over kick target if both are in range.
            int slamTarget = -1, kickTarget = -1;
            // The range is the starting "best", so only targets strictly closer than it qualify.
            double slamBest = QTE_RANGE, kickBest = KICK_RANGE;
            boolean anchorPull = false; // True iff pulling while a hook is stuck in a block
            for (OrcGrappleHookEntity h : mc.level.getEntitiesOfClass(OrcGrappleHookEntity.class, player.getBoundingBox().inflate(16.0))) {
                if (h.getOwner() != player) continue;
                // Block-mode hooks never yield a slam or kick target; they only flag an anchor
                // pull while pulling.
                if (h.isBlockMode()) {
                    if (ExoskeletonGrappleInput.pulling) anchorPull = true;
                    continue;
                }
                // Skips hooks with nothing hooked, and hooks that already have a first target.
                if (h.getHookedEntityId() == -1 || h.getFirstTargetId() != -1) continue;
                Entity t = mc.level.getEntity(h.getHookedEntityId());
                if (t == null || !t.isAlive()) continue;
                double d = player.distanceTo(t);
                if (h.isBinding()) {
                    if (d < slamBest) { slamBest = d; slamTarget = t.getId(); }
                } else {
                    if (d < kickBest) { kickBest = d; kickTarget = t.getId(); }
                }
            }
            // While pulling on a block anchor or with the rocket guard active,
            // the nearest living entity in kick range becomes the kick target.
            boolean rocketActive = player.getPersistentData().getInt("renribex_rocket_guard") > 0;
            // Fallback used only when no hook supplied a kick target. Unlike flying kick and
            // stomp, other players are eligible here.
            if ((anchorPull || rocketActive) && kickTarget == -1) {
                LivingEntity near = null;
                double best = KICK_RANGE;
                for (LivingEntity e : mc.level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(KICK_RANGE))) {
                    if (e == player || !e.isAlive()) continue;
                    double d = player.distanceTo(e);
                    if (d < best) { best = d; near = e; }
                }
                if (near != null) kickTarget = near.getId();
            }
            // FLYING_KICK QTE — airborne + sprinting + leg_dash module, only
            // when there is no kick target.
            int flyKickTarget = -1;
            if (kickTarget == -1 && !player.onGround() && player.isSprinting() && hasLegModule(player, "leg_dash")) {
                LivingEntity near = null;
                double best = FLYING_KICK_RANGE;
                for (LivingEntity e : mc.level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(FLYING_KICK_RANGE))) {
                    // Players are never flying-kick targets.
                    if (e == player || !e.isAlive() || e instanceof Player) continue;
                    double d = player.distanceTo(e);
                    if (d < best) { best = d; near = e; }
                }
                if (near != null) flyKickTarget = near.getId();
            }
            // STOMP QTE — grounded + cruel_claws installed, standing on top of
            // a shorter non-player mob.
            int stompTarget = -1;
            // Picks the first match, not the nearest. The mob must be shorter than the player, the
            // player's feet must be at or above the mob's top (0.05 tolerance), and the horizontal
            // distance must be at most 1 block (squared ≤ 1.0).
            if (kickTarget == -1 && flyKickTarget == -1 && player.onGround() && hasFeetModule(player, "feet_cruel_claws")) {
                for (LivingEntity e : mc.level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(1.5))) {
                    if (e == player || !e.isAlive() || e instanceof Player) continue;
                    if (e.getBbHeight() >= player.getBbHeight()) continue;
                    if (player.getY() < e.getY() + e.getBbHeight() - 0.05) continue;
                    double dx = player.getX() - e.getX(), dz = player.getZ() - e.getZ();
                    if (dx * dx + dz * dz <= 1.0) { stompTarget = e.getId(); break; }
                }
            }
            int foundTarget = -1, foundType = 0;
            // Priority is slam, kick, flying kick, stomp. The type codes match qteType's
            // documented values.
            if (slamTarget != -1)              { foundTarget = slamTarget; foundType = 0; }
            else if (kickTarget != -1)         { foundTarget = kickTarget; foundType = 1; }
            else if (flyKickTarget != -1)      { foundTarget = flyKickTarget; foundType = 2; }
            else if (stompTarget != -1)        { foundTarget = stompTarget; foundType = 3; }
            if (foundTarget != -1) {
                // Cooldown only counts down on ticks where some target is found, and keeps the QTE
                // disarmed meanwhile. Ticks with no target reset it to 0 (below).
                if (qteCooldown > 0) {
                    qteCooldown--;
                    setQteState(-1, 0);
                } else if (qteTargetId == foundTarget) {
                    // Same target: count down, disarm with cooldown when expired.
                    qteTimer--;
                    // The same target stays armed for up to QTE_TICKS (100) ticks, then disarms
                    // and gets a 60-tick cooldown. The type is not refreshed while the id stays
                    // the same.
                    if (qteTimer <= 0) { setQteState(-1, 0); qteCooldown = 60; }
                } else {
                    setQteState(foundTarget, foundType);
                    qteTimer = QTE_TICKS;
                }
            } else {
                // With no candidate at all, everything resets, including cooldown, so stepping
                // away clears the grace period.
                setQteState(-1, 0); qteTimer = 0; qteCooldown = 0;
            }
        }

        // Without the analyzer module, popups are discarded instead of aging.
        if (!hasHeadModule(player, "head_dmg_analyzer")) { popups.clear(); return; }

        // Age rises before the test, so a popup is drawn at ages 0–30 and removed when it reaches
        // 31.
        popups.removeIf(p -> { p.age++; return p.age > 30; });
        // New popups are appended, so this keeps the 60 newest and drops the oldest.
        if (popups.size() > 60) popups.subList(0, popups.size() - 60).clear();
    }

    // ---------------------------------------------------------------------
    // Render

    private static Matrix4f modelViewMatrix;
    private static Matrix4f projectionMatrix;

    private static void renderOverlay(GuiGraphics gui, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // The whole HUD is hidden while any screen is open.
        if (mc.screen != null) return;
        Player player = mc.player;
        int gw = mc.getWindow().getGuiScaledWidth();
        if (hasHeadModule(player, "head_clock")) {
            long dayTime = mc.level.getDayTime();
            long time = dayTime % 24000L;
            // Day time 0 shows as 06:00. For example, time 18000 gives (18 + 6) % 24 = 0, so
            // 00:00.
            int hour = (int) (((time / 1000L) + 6) % 24);
            // Each 1000-tick hour is scaled to 60 minutes; for example, time % 1000 = 500 gives
            // 30.
            int minute = (int) ((time % 1000L / 1000.0) * 60);
            String label = net.minecraft.network.chat.Component.translatable("gui.renribex.exo_clock").getString();
            String text = label + " " + String.format("%02d:%02d", hour, minute);
            int w = mc.font.width(text);
            gui.drawString(mc.font, text, gw / 2 - w / 2, 4, 0xFFD700);
        }
        // Popups need matrices from at least one level render.
        if (!popups.isEmpty() && modelViewMatrix != null && projectionMatrix != null) {
            for (Popup p : popups) {
                // Rises 0.03 blocks per tick of age, about 0.9 blocks over a popup's life.
                double wy = p.pos.y + p.age * 0.03;
                int[] scr = project(p.pos.x, wy, p.pos.z);
                if (scr == null) continue;
                // Values within 0.05 of a whole number print as integers. For example, 4.02 shows
                // "4" and 4.3 shows "4.3".
                String text = Math.abs(p.amount - Math.round(p.amount)) < 0.05f ? Integer.toString(Math.round(p.amount)) : String.format("%.1f", p.amount);
                int w = mc.font.width(text);
                gui.drawString(mc.font, text, scr[0] - w / 2, scr[1], p.color);
            }
        }

        // QTE prompt + countdown bar — visible whenever a QTE is armed.
        // The prompt text depends on the QTE type.
        if (qteTargetId != -1) {
            int gh = mc.getWindow().getGuiScaledHeight();
            String key = switch (qteType) {
                case 1  -> "gui.renribex.qte_kick";
                case 2  -> "gui.renribex.flying_kick";
                case 3  -> "gui.renribex.stomp";
                default -> "gui.renribex.qte_slam";
            };
            String qte = net.minecraft.network.chat.Component.translatable(key).getString();
            int w = mc.font.width(qte);
            int x = gw / 2 - w / 2;
            int y = gh / 2 + 18;
            // The black shadow is drawn first, offset by 1 pixel, so the text sits on top.
            gui.drawString(mc.font, qte, x + 1, y + 1, 0xFF000000);
            gui.drawString(mc.font, qte, x, y, 0xFFFFD700);

            int barW = 120;
            int bx = gw / 2 - barW / 2;
            int by = y + 12;
            gui.fill(bx, by, bx + barW, by + 4, 0x88000000);
            // Fill shrinks with the timer; for example, qteTimer 50 gives 60 of 120 pixels.
            int fill = (int) ((float) barW * qteTimer / QTE_TICKS);
            // Stomp uses light blue; the other QTEs use orange.
            gui.fill(bx, by, bx + fill, by + 4, qteType == 3 ? 0xFF55CCFF : 0xFFFF5500);
        }

        // Slam charge bar — visible while the slam is ready. 0% empty,
        // 100% full.
        if (ExoskeletonGrappleInput.slamReady) {
            int gh = mc.getWindow().getGuiScaledHeight();
            String slam = net.minecraft.network.chat.Component.translatable("gui.renribex.exo_slam_hint").getString();
            int w = mc.font.width(slam);
            int x = gw / 2 - w / 2;
            int y = gh / 2 + 46;
            gui.drawString(mc.font, slam, x + 1, y + 1, 0xFF000000);
            gui.drawString(mc.font, slam, x, y, 0xFFFFD700);

            int barW = 120;
            int bx = gw / 2 - barW / 2;
            int by = y + 12;
            gui.fill(bx, by, bx + barW, by + 4, 0x88000000);
            int charge = ExoskeletonGrappleInput.slamCharge;
            // A charge of 100 or more fills the bar; for example, 50 gives 60 pixels.
            int fill = (int) (barW * Math.min(1f, charge / 100f));
            // Orange while charging; light blue with no charge.
            int fillColor = charge > 0 ? 0xFFFF5522 : 0xFF88AAFF;
            gui.fill(bx, by, bx + fill, by + 4, fillColor);
        }

        // Hook-reel bar — shows the reel progress while pulling is ready.
        // Empty at 0%, full at 100%.
        if (ExoskeletonGrappleInput.pullReady) {
            int gh = mc.getWindow().getGuiScaledHeight();
            String hold = net.minecraft.network.chat.Component.translatable("gui.renribex.hold_f_reel").getString();
            int w = mc.font.width(hold);
            int x = gw / 2 - w / 2;
            int y = gh / 2 + 30;
            gui.drawString(mc.font, hold, x + 1, y + 1, 0xFF000000);
            gui.drawString(mc.font, hold, x, y, 0xFFFFD700);

            int barW = 120;
            int bx = gw / 2 - barW / 2;
            int by = y + 12;
            gui.fill(bx, by, bx + barW, by + 4, 0x88000000);
            // pullProgress is treated as a 0–1 fraction and is not clamped here.
            int fill = (int) (barW * ExoskeletonGrappleInput.pullProgress);
            int fillColor = ExoskeletonGrappleInput.pullLocked ? 0xFF55CCFF : 0xFF55FF55;
            gui.fill(bx, by, bx + fill, by + 4, fillColor);

            // Legend under the bar: locked text or the reel controls.
            String ctrl = net.minecraft.network.chat.Component.translatable(
                ExoskeletonGrappleInput.pullLocked
                    ? "gui.renribex.reel_locked"
                    : "gui.renribex.reel_controls").getString();
            int cw = mc.font.width(ctrl);
            int cx = gw / 2 - cw / 2;
            int cy = by + 7;
            gui.drawString(mc.font, ctrl, cx + 1, cy + 1, 0xFF000000);
            gui.drawString(mc.font, ctrl, cx, cy, 0xFFCCCCCC);
        }

        // Link prompt — shown while one of the player's hooks has an armed link.
        if (linkArmed) {
            int gh = mc.getWindow().getGuiScaledHeight();
            String link = net.minecraft.network.chat.Component
                .translatable("gui.renribex.link_armed").getString();
            int w = mc.font.width(link);
            int x = gw / 2 - w / 2;
            int y = gh / 2 + 44;
            gui.drawString(mc.font, link, x + 1, y + 1, 0xFF000000);
            gui.drawString(mc.font, link, x, y, 0xFF66CCFF);
        }
    }

    /** Project a world position to GUI pixel coordinates. Returns null if
     *  the point is behind the camera. */
    private static int[] project(double wx, double wy, double wz) {
        // Projection times model-view, applied to a point in world coordinates.
        Matrix4f mvp = new Matrix4f(projectionMatrix).mul(modelViewMatrix);
        org.joml.Vector4f v = new org.joml.Vector4f((float) wx, (float) wy, (float) wz, 1f);
        v.mul(mvp);
        // A w of 0 or less puts the point behind the camera, where dividing by w would flip or
        // blow up the result.
        if (v.w <= 0) return null;
        Minecraft mc = Minecraft.getInstance();
        int gw = mc.getWindow().getGuiScaledWidth();
        int gh = mc.getWindow().getGuiScaledHeight();
        float ndcX = v.x / v.w;
        float ndcY = v.y / v.w;
        // NDC −1..1 is mapped to GUI pixels, with y flipped because NDC y points up. For example,
        // ndcX 0 gives gw/2. Off-screen points are not culled.
        int sx = (int) ((ndcX * 0.5f + 0.5f) * gw);
        int sy = (int) ((1f - (ndcY * 0.5f + 0.5f)) * gh);
        return new int[]{ sx, sy };
    }

    /**
     * Returns false unless the chest slot holds an exoskeleton, or if the id is unknown. The leg
     * and feet variants below follow the same rule.
     */
    private static boolean hasHeadModule(Player player, String id) {
        ItemStack exo = findExo(player);
        if (!(exo.getItem() instanceof OrcExoskeletonItem)) return false;
        com.renribex.item.exoskeleton.ExoskeletonModules.Module m = com.renribex.item.exoskeleton.ExoskeletonModules.byId(id);
        return m != null && com.renribex.item.exoskeleton.ExoskeletonModules.hasModule(exo, com.renribex.item.exoskeleton.ExoskeletonModules.Part.HEAD, m);
    }

    private static boolean hasLegModule(Player player, String id) {
        ItemStack exo = findExo(player);
        if (!(exo.getItem() instanceof OrcExoskeletonItem)) return false;
        com.renribex.item.exoskeleton.ExoskeletonModules.Module m = com.renribex.item.exoskeleton.ExoskeletonModules.byId(id);
        return m != null && com.renribex.item.exoskeleton.ExoskeletonModules.hasModule(exo, com.renribex.item.exoskeleton.ExoskeletonModules.Part.LEGS, m);
    }

    private static boolean hasFeetModule(Player player, String id) {
        ItemStack exo = findExo(player);
        if (!(exo.getItem() instanceof OrcExoskeletonItem)) return false;
        com.renribex.item.exoskeleton.ExoskeletonModules.Module m = com.renribex.item.exoskeleton.ExoskeletonModules.byId(id);
        return m != null && com.renribex.item.exoskeleton.ExoskeletonModules.hasModule(exo, com.renribex.item.exoskeleton.ExoskeletonModules.Part.FEET, m);
    }

    /**
     * Only the chest slot is checked. EMPTY makes the callers' instanceof test fail.
     */
    private static ItemStack findExo(Player player) {
        ItemStack chest = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
        if (chest.getItem() instanceof OrcExoskeletonItem) return chest;
        return ItemStack.EMPTY;
    }

    /** Spawn a small floating damage number at the given position, slightly
     *  jittered horizontally. */
    public static void addDamagePopup(double x, double y, double z, float amount) {
        // Popups are added whether or not the analyzer is installed; the next tick clears them if
        // it is missing.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Horizontal jitter is up to ±0.2 blocks on x and z; y is unchanged.
        Vec3 p = new Vec3(x + (mc.level.random.nextDouble() - 0.5) * 0.4,
            y,
            z + (mc.level.random.nextDouble() - 0.5) * 0.4);
        // Big hits = red, medium = orange, small = yellow.
        int color = amount >= 6f ? 0xFF3333 : (amount >= 2f ? 0xFF7733 : 0xFFCC44);
        popups.add(new Popup(p, amount, color));
    }

    public static final ResourceLocation OVERLAY_ID = ResourceLocation.fromNamespaceAndPath("renribex", "exoskeleton_helmet_overlay");
    public static final LayeredDraw.Layer OVERLAY = ExoskeletonHelmetClient::renderOverlay;

    @EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
    public static final class LayerRegistration {
        @SubscribeEvent
        public static void onAddLayers(RegisterGuiLayersEvent event) {
            // Drawn above the vanilla subtitle layer.
            event.registerAbove(VanillaGuiLayers.SUBTITLE_OVERLAY, OVERLAY_ID, OVERLAY);
        }
    }
}
