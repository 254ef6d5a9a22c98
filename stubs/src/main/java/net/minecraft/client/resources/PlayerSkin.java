// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.resources;

public class PlayerSkin {
    public static class Model {
    }
}
