// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.item;

/** Whether tooltips are shown in advanced form (tooltips are not drawn here). */
public interface TooltipFlag {
}
