package com.renribex.client;

import com.renribex.item.exoskeleton.ExoskeletonGrappleModes;
import com.renribex.item.exoskeleton.OrcExoskeletonItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side key handler for the exoskeleton wheel. Pressing Tab while
 * wearing an exoskeleton with switchable modules opens the wheel screen;
 * otherwise Tab is left to vanilla.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class GrappleWheelClient {

    @SubscribeEvent
    public static void onKey(net.neoforged.neoforge.client.event.InputEvent.Key event) {
        if (event.getKey() != GLFW.GLFW_KEY_TAB) return;
        // Only the initial press counts. GLFW repeat and release events for a held Tab are
        // ignored, so one press opens the wheel once.
        if (event.getAction() != GLFW.GLFW_PRESS) return;

        Minecraft mc = Minecraft.getInstance();
        var player = mc.player;
        // There is no local player on the title screen or while a world loads.
        if (player == null) return;
        if (mc.screen != null) return; // don't stack screens

        // Open the wheel only if the player actually has installed modules.
        // Otherwise fall through to vanilla so Tab still opens the player list.
        ItemStack exo = getExo(player);
        // The short-circuit keeps getSwitchableModules from being called with an empty stack.
        boolean canOpen = !exo.isEmpty()
                && !ExoskeletonGrappleModes.getSwitchableModules(exo).isEmpty();
        if (!canOpen) return;
        // Release vanilla's Tab binding so the player list doesn't show
        // together with the wheel.
        mc.options.keyPlayerList.setDown(false);
        mc.setScreen(new GrappleWheelScreen(exo));
    }

    /**
     * Returns ItemStack.EMPTY rather than null when the chest slot holds anything else, so callers
     * test isEmpty().
     */
    public static ItemStack getExo(net.minecraft.world.entity.player.Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (chest.getItem() instanceof OrcExoskeletonItem) return chest;
        return ItemStack.EMPTY;
    }

    /**
     * Writes the given module selections onto the local player's worn
     * exoskeleton. Does nothing if there is no local player or no exoskeleton.
     */
    public static void applySyncedSelections(String weapon, String grapple,
                                              String shield, String foot,
                                              String mine, String thrown) {
        Minecraft mc = Minecraft.getInstance();
        var player = mc.player;
        if (player == null) return;
        ItemStack exo = getExo(player);
        if (exo.isEmpty()) return;
        // Each selection is written as given. Null or unrecognised strings go straight to the
        // setters without checks here.
        ExoskeletonGrappleModes.setWeapon(exo, weapon);
        ExoskeletonGrappleModes.setGrappleMode(exo, grapple);
        ExoskeletonGrappleModes.setShieldMode(exo, shield);
        ExoskeletonGrappleModes.setFootDeviceMode(exo, foot);
        ExoskeletonGrappleModes.setMineMode(exo, mine);
        ExoskeletonGrappleModes.setThrownMode(exo, thrown);
    }
}
