// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Posted around drawing a player. */
public abstract class RenderPlayerEvent extends PlayerEvent {
    private final PoseStack poseStack;

    protected RenderPlayerEvent(Player player, PoseStack poseStack) {
        super(player);
        this.poseStack = poseStack;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** Before the player is drawn; cancelling skips drawing it. */
    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(Player player, PoseStack poseStack) {
            super(player, poseStack);
        }
    }
}
