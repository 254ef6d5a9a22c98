package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.MeleeOrcMob;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Afterimage (dodge trail) rendering. A small position ring buffer is captured once per entity
 * tick (keyed on {@code tickCount}); while a trail is active, the trailing poses are re-rendered
 * through GeckoLib's {@link GeoRenderer#reRender} in translucent space, dimmer going back.
 *
 * <p>A trail is triggered whenever the {@code serial} passed to {@link #capture} changes. The
 * first serial seen only seeds the tracker, so an already-running cast does not draw a trail.
 */
public final class DodgeAfterimage {
    public static final int CAPACITY = 10;

    private final double[] xs = new double[CAPACITY];
    private final double[] ys = new double[CAPACITY];
    private final double[] zs = new double[CAPACITY];
    private int size; // captured frames so far (maxes at CAPACITY)
    private int head = -1; // newest frame slot
    private int lastTick = Integer.MIN_VALUE;
    private int lastSerial = Integer.MIN_VALUE;
    /**
     * Checked against Integer.MIN_VALUE first in isActive. Otherwise tickCount - MIN_VALUE would
     * overflow negative and read as active forever.
     */
    private int triggerTick = Integer.MIN_VALUE; // tickCount of the last observed serial change

    /**
     * Capture the current interpolated render pose — once per entity tick — and update the
     * trigger from {@code serial}. Call every frame before drawing.
     */
    public void capture(Entity entity, float partialTick, int serial) {
        // The trigger is checked every frame; the first serial seen only seeds it.
        if (lastSerial == Integer.MIN_VALUE) {
            lastSerial = serial;
        } else if (serial != lastSerial) {
            lastSerial = serial;
            // The trail's lifetime counts from this tick.
            triggerTick = entity.tickCount;
        }
        // Only one captured frame per tick.
        if (entity.tickCount == lastTick) return;
        lastTick = entity.tickCount;
        // Head starts at -1, so the first capture lands in slot 0. After 10 captures it wraps and
        // overwrites the oldest frame.
        head = (head + 1) % CAPACITY;
        // Sampled at the partial tick of the first frame drawn in this tick, i.e. the position
        // shown on screen then.
        xs[head] = Mth.lerp(partialTick, entity.xo, entity.getX());
        ys[head] = Mth.lerp(partialTick, entity.yo, entity.getY());
        zs[head] = Mth.lerp(partialTick, entity.zo, entity.getZ());
        if (size < CAPACITY) size++;
    }

    /** True while a trigger fired and {@code lifetimeTicks} hasn't elapsed since it. */
    public boolean isActive(Entity entity, int lifetimeTicks) {
        // Inclusive window. Example: trigger at tick 100 with lifetime 8 → active for tickCount
        // 100..108.
        return triggerTick != Integer.MIN_VALUE && entity.tickCount - triggerTick <= lifetimeTicks;
    }

    /** Captured frame count, capped at {@link #CAPACITY} — 0..1 frames is "no trail yet". */
    public int size() { return size; }

    private int slot(int age) {
        // Age 0 is the newest frame. Adding 2*CAPACITY keeps the left operand non-negative so %
        // never yields a negative slot. Example: head 2, age 5 → (2 - 5 + 20) % 10 = 7.
        return (head - age + CAPACITY * 2) % CAPACITY;
    }

    public double frameX(int age) { return xs[slot(age)]; }
    public double frameY(int age) { return ys[slot(age)]; }
    public double frameZ(int age) { return zs[slot(age)]; }

    /**
     * Re-render the trail: up to {@link MeleeOrcMob#afterimageFrames()} captured poses behind the
     * newest one, each drawn with alpha {@code alpha0 * (0.4 + 0.6 * (1 - (age - 1) / count))}.
     * Does nothing when the config wants no frames, when {@code buffer} is null, when fewer than
     * two frames are captured, when the trail is not active, or when the entity is invisible.
     *
     * <p>{@code scaleWidth}/{@code scaleHeight} are applied to each copy when not 1.
     * {@code colorTint}'s RGB channels are kept and its alpha byte is replaced by each copy's alpha.
     */
    public static <T extends Entity & GeoAnimatable> void render(GeoRenderer<T> renderer, BakedGeoModel model,
                                                                 PoseStack poseStack, MultiBufferSource bufferSource,
                                                                 T entity, DodgeAfterimage buffer, MeleeOrcMob config,
                                                                 float partialTick, int packedLight, int packedOverlay,
                                                                 ResourceLocation texture, float scaleWidth,
                                                                 float scaleHeight, int colorTint) {
        int frames = config.afterimageFrames();
        if (frames <= 0) return;
        if (buffer == null) return;
        if (buffer.size() < 2) return;
        if (!buffer.isActive(entity, config.afterimageLifetimeTicks())) return;
        if (entity.isInvisible()) return;
        // One translucent buffer is fetched once and shared by every ghost copy.
        RenderType ghost = RenderType.entityTranslucentCull(texture);
        VertexConsumer ghostBuf = bufferSource.getBuffer(ghost);
        double lerpX = Mth.lerp(partialTick, entity.xo, entity.getX());
        double lerpY = Mth.lerp(partialTick, entity.yo, entity.getY());
        double lerpZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
        float alpha0 = config.afterimageStartAlpha();
        // Example: 6 configured frames but size 4 → last 3. Ages 1..3 are drawn and age 0 is
        // skipped, because the live model is already drawn there.
        int last = Math.min(frames, buffer.size() - 1); // newest frame is age 0 — don't re-draw the body
        for (int age = 1; age <= last; age++) {
            // Freshness runs from 1 at age 1 down to 1/last at the oldest. Example: last 5, alpha0
            // 0.5 → age 1 is 0.5 and age 5 is 0.5 * (0.4 + 0.12) = 0.26.
            float freshness = 1f - (float) (age - 1) / last;
            float alpha = alpha0 * (0.4f + 0.6f * freshness);
            poseStack.pushPose();
            // Offsets are relative to the current interpolated position, the origin the pose stack
            // sits at while the entity is rendered.
            poseStack.translate(buffer.frameX(age) - lerpX, buffer.frameY(age) - lerpY, buffer.frameZ(age) - lerpZ);
            // Z takes scaleWidth so both horizontal axes scale alike.
            if (scaleWidth != 1f || scaleHeight != 1f) poseStack.scale(scaleWidth, scaleHeight, scaleWidth);
            // Alpha is scaled to 0..255 and masked into the top byte. Example: 0.26 → 66 → 0x42
            // alpha over the tint's RGB.
            int ghostColor = (colorTint & 0x00FFFFFF) | ((int) (alpha * 255f) & 0xFF) << 24;
            renderer.reRender(model, poseStack, bufferSource, entity, ghost, ghostBuf, partialTick,
                    packedLight, packedOverlay, ghostColor);
            poseStack.popPose();
        }
    }
}
