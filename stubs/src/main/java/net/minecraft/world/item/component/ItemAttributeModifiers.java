// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.item.component;

public class ItemAttributeModifiers {
    public static class Builder {
    }
}
