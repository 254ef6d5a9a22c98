// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Names of the vanilla HUD layers that mod layers are placed next to. */
public final class VanillaGuiLayers {
    public static final ResourceLocation BOSS_OVERLAY = ResourceLocation.withDefaultNamespace("boss_overlay");
    public static final ResourceLocation SUBTITLE_OVERLAY = ResourceLocation.withDefaultNamespace("subtitle_overlay");

    /** The vanilla layers above, bottom first. */
    public static final List<ResourceLocation> ORDER = List.of(BOSS_OVERLAY, SUBTITLE_OVERLAY);

    private VanillaGuiLayers() {
    }
}
