package com.renribex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Projects world positions to GUI-scaled screen coordinates.
 *
 * The projection matrix's m11 is captured at AFTER_ENTITIES each frame and used for the vertical FOV.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public final class WorldToScreen {

    private WorldToScreen() {}

    /** Minimum forward depth (blocks) to emit. */
    private static final float MIN_FORWARD = 0.05f;

    /** Fallback vertical FOV (deg) if a projection frame never arrives. */
    private static final float FALLBACK_FOV_DEG = 70f;

    /** tan(fovY/2). 0 until the first AFTER_ENTITIES frame. */
    private static volatile float tanHalfFovY = 0f;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Other stages are ignored, so the stored value comes from this frame's world projection.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Matrix4f p = RenderSystem.getProjectionMatrix();
        // For a perspective projection m11 = cot(fovY/2) = 1/tan(fovY/2).
        float m11 = p == null ? 0f : p.m11();
        // Out-of-range values, such as from an orthographic or unset matrix, store 0 and force the
        // fallback. Example: 70° FOV gives m11 ≈ 1.428 and tan ≈ 0.700.
        tanHalfFovY = (m11 > 1e-4f && m11 < 1e4f) ? (1f / m11) : 0f;
    }

    /** True once there is a level and a game renderer. */
    public static boolean ready() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.gameRenderer != null;
    }

    /**
     * Projects the world point (wx,wy,wz) using the current camera state.
     * @return {screenX, screenY}, or null when the point is behind the camera plane.
     */
    public static float[] project(double wx, double wy, double wz) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.gameRenderer == null) return null;
        Camera cam = mc.gameRenderer.getMainCamera();
        Vec3 camPos = cam.getPosition(); // eye position

        Vector3f cc = new Vector3f((float) (wx - camPos.x), (float) (wy - camPos.y), (float) (wz - camPos.z));
        // The camera looks down -z, so visible points end up with negative z.
        cam.rotation().conjugate(new Quaternionf()).transform(cc); // world -> camera

        // Points less than 0.05 blocks in front of the camera, or behind it, give null, which
        // avoids dividing by near-zero depth.
        if (cc.z >= -MIN_FORWARD) return null;

        // perspective divide, scaled by the vertical FOV and the window aspect ratio
        float tanHalf = tanHalfFov();
        // Aspect uses framebuffer pixels. Height is clamped to 1 so a zero-height window cannot
        // divide by zero.
        float aspect = mc.getWindow().getWidth() / Math.max(1f, (float) mc.getWindow().getHeight());

        float ndcX = (cc.x / -cc.z) / (aspect * tanHalf);
        float ndcY = (cc.y / -cc.z) / tanHalf;

        float gw = mc.getWindow().getGuiScaledWidth();
        float gh = mc.getWindow().getGuiScaledHeight();
        float screenX = (ndcX * 0.5f + 0.5f) * gw;
        // NDC y points up and GUI y points down, hence the flip. Off-view points return
        // coordinates outside 0..gw / 0..gh rather than null.
        float screenY = (1f - (ndcY * 0.5f + 0.5f)) * gh;
        return new float[]{screenX, screenY};
    }

    /** tan(fovY/2) from the last projection frame; falls back to the player's FOV setting before the first frame. */
    public static float tanHalfFov() {
        float t = tanHalfFovY;
        if (t > 0f) return t;
        // Uses the raw FOV setting, so FOV changes made while rendering are not reflected until a
        // frame is captured.
        Integer fov = Minecraft.getInstance().options.fov().get();
        double deg = fov == null ? FALLBACK_FOV_DEG : fov;
        return (float) Math.tan(Math.toRadians(deg) * 0.5);
    }
}
