// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The camera, placed at the local player's eyes. */
    public Camera getMainCamera() {
        if (minecraft.player != null) mainCamera.setup(minecraft.player, 1.0F);
        return mainCamera;
    }
}
