// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/** GL state calls do nothing; the projection matrix is kept so screen maths works. */
public class RenderSystem {
    private static final Matrix4f PROJECTION =
            new Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 1024f);

    public static void depthMask(boolean flag) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }
}
