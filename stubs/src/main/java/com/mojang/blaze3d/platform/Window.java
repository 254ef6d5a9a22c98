// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package com.mojang.blaze3d.platform;

/** A window of fixed size (no GL): 1920x1080 at gui scale 2. */
public class Window {
    private final int width = 1920;
    private final int height = 1080;
    private final int guiScale = 2;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
