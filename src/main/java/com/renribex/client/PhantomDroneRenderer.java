package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.entity.PhantomDroneEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Renders the Phantom Drone as a plain humanoid model wearing the
 * owner's skin. Picks the slim or wide variant based on the owner's
 * {@link PlayerSkin.Model}. Falls back to vanilla Steve if the owner
 * can't be resolved client-side.
 */
public class PhantomDroneRenderer extends LivingEntityRenderer<PhantomDroneEntity, PlayerModel<PhantomDroneEntity>> {

    /**
     * Two baked player models: the wide arm variant and the slim arm variant.
     */
    private final PlayerModel<PhantomDroneEntity> wide;
    private final PlayerModel<PhantomDroneEntity> slim;

    /**
     * Texture used whenever the owner can't be resolved to a client player.
     */
    private static final ResourceLocation FALLBACK =
            ResourceLocation.parse("minecraft:textures/entity/steve.png");

    /** Stashed at the top of {@link #render} so the no-arg getModel()
     *  can resolve the right owner. */
    private PhantomDroneEntity current;

    public PhantomDroneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        // Reuses the wide model already passed to super, built with slim set to false.
        this.wide = this.model;
        // Baked from the slim player layer so its arm geometry matches slim skins.
        this.slim = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
    }

    @Override
    public void render(PhantomDroneEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Set before super.render, and it keeps the last drone drawn after rendering ends.
        current = entity;
        this.model = getModel();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Gives slim only for an owner resolved as a client player with a slim skin. Every other case,
     * including no owner, gives wide.
     */
    @Override
    public PlayerModel<PhantomDroneEntity> getModel() {
        Player owner = ownerOf(current);
        if (owner instanceof AbstractClientPlayer acp
                && acp.getSkin().model() == PlayerSkin.Model.SLIM) {
            return slim;
        }
        return wide;
    }

    @Override
    public ResourceLocation getTextureLocation(PhantomDroneEntity e) {
        Player owner = ownerOf(e);
        // Owners that resolve to a non-client player, or don't resolve at all, get the Steve
        // texture.
        if (owner instanceof AbstractClientPlayer acp) {
            return acp.getSkin().texture();
        }
        return FALLBACK;
    }

    /**
     * Returns null when no client level is loaded, the drone has no owner UUID, or that player
     * isn't in the loaded level.
     */
    private static Player ownerOf(PhantomDroneEntity e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || e.getOwnerUUID() == null) return null;
        return mc.level.getPlayerByUUID(e.getOwnerUUID());
    }
}
