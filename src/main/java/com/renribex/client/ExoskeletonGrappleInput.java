package com.renribex.client;

import com.renribex.entity.OrcGrappleHookEntity;
import com.renribex.item.exoskeleton.ExoBoomerangShieldItem;
import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.network.FlyingKickPacket;
import com.renribex.network.GrappleFirePacket;
import com.renribex.network.GrappleQteSlamPacket;
import com.renribex.network.GroundSlamChargePacket;
import com.renribex.network.GroundSlamPacket;
import com.renribex.network.ModNetwork;
import com.renribex.network.ShieldThrowPacket;
import com.renribex.network.StompPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side keys of the exoskeleton weapons, read as raw GLFW keys like the Tab wheel:
 *  - F: the armed QTE (slam, flying kick or stomp) if there is one, else a thrown boomerang shield
 *    when one is held, else the selected weapon fires. Held while one of the player's hooks is
 *    out, F reels it in (the reel bar of the HUD).
 *  - Left Shift while falling with leg_boost: charges the ground slam, released on landing.
 * The public fields are the state the helmet HUD draws.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class ExoskeletonGrappleInput {

    /** F is held while a hook is out. */
    public static boolean pulling = false;
    /** One of the player's hooks is out, so the reel bar shows. */
    public static boolean pullReady = false;
    /** Reel progress, 0..1. */
    public static float pullProgress = 0f;
    /** The reel is fully drawn in. */
    public static boolean pullLocked = false;
    /** Falling with leg_boost, so a slam can be charged. */
    public static boolean slamReady = false;
    /** Ticks of slam charge, up to SLAM_CHARGE_CAP. */
    public static int slamCharge = 0;

    private static final int REEL_TICKS = 40;
    private static final int SLAM_CHARGE_CAP = 100;

    private static boolean reelHeld = false;
    private static boolean slamHeld = false;

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        int action = event.getAction();
        if (mc.screen != null) {
            // A release while a screen is shown still ends the reel or the slam charge.
            if (event.getKey() == GLFW.GLFW_KEY_F && action == GLFW.GLFW_RELEASE) reelHeld = false;
            if (event.getKey() == GLFW.GLFW_KEY_LEFT_SHIFT && action == GLFW.GLFW_RELEASE) slamHeld = false;
            return;
        }
        if (event.getKey() == GLFW.GLFW_KEY_F) {
            reelHeld = action != GLFW.GLFW_RELEASE;
            // Only the initial press fires; repeats of a held key only keep reeling.
            if (action != GLFW.GLFW_PRESS) return;
            if (ExoskeletonHelmetClient.hasSlamTarget()) {
                if (ExoskeletonHelmetClient.isFlyingKickQte()) ModNetwork.sendToServer(new FlyingKickPacket());
                else if (ExoskeletonHelmetClient.isStompQte()) ModNetwork.sendToServer(new StompPacket());
                else ModNetwork.sendToServer(new GrappleQteSlamPacket());
                ExoskeletonHelmetClient.clearQte();
            } else if (ExoBoomerangShieldItem.is(player.getMainHandItem(), player)
                    || ExoBoomerangShieldItem.is(player.getOffhandItem(), player)) {
                ModNetwork.sendToServer(new ShieldThrowPacket());
            } else {
                ModNetwork.sendToServer(new GrappleFirePacket());
            }
        } else if (event.getKey() == GLFW.GLFW_KEY_LEFT_SHIFT) {
            slamHeld = action != GLFW.GLFW_RELEASE;
            // The server stamps the slam as active only while the player falls.
            if (action == GLFW.GLFW_PRESS && slamReady) ModNetwork.sendToServer(new GroundSlamChargePacket());
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        pullReady = !mc.level.getEntitiesOfClass(OrcGrappleHookEntity.class,
                player.getBoundingBox().inflate(64.0), h -> h.getOwner() == player).isEmpty();
        pulling = pullReady && reelHeld;
        if (pulling) pullProgress = Math.min(1f, pullProgress + 1f / REEL_TICKS);
        else if (!pullReady) pullProgress = 0f;
        pullLocked = pullProgress >= 1f;

        if (player.onGround()) {
            // Landing releases the charged slam.
            if (slamCharge > 0) ModNetwork.sendToServer(new GroundSlamPacket(slamCharge));
            slamCharge = 0;
            slamReady = false;
        } else {
            slamReady = player.getDeltaMovement().y < 0 && hasLegBoost(player.getItemBySlot(
                    net.minecraft.world.entity.EquipmentSlot.CHEST));
            if (slamReady && slamHeld) slamCharge = Math.min(SLAM_CHARGE_CAP, slamCharge + 1);
        }
    }

    private static boolean hasLegBoost(ItemStack exo) {
        ExoskeletonModules.Module m = ExoskeletonModules.byId("leg_boost");
        return !exo.isEmpty() && m != null && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, m);
    }
}
