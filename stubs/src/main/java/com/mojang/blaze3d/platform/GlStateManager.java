// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static class DestFactor {
    }
    public static class SourceFactor {
    }
}
