/*
 * Renders the bench item through GeckoLib with the item geo model, drawn at half scale with an
 * entity cutout render type. Each render call is logged, and an exception thrown while rendering
 * is caught and logged instead of reaching the caller.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.item.ExoskeletonModBenchItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class ExoskeletonModBenchItemRenderer extends GeoItemRenderer<ExoskeletonModBenchItem> {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ExoskeletonModBenchItemRenderer.class);

    public ExoskeletonModBenchItemRenderer() {
        super(new ExoskeletonModBenchItemGeoModel());
        // Render the block model at half size as an item.
        this.withScale(0.5f);
    }

    /**
     * With a cutout type, texture pixels are either drawn fully or discarded by alpha test, with
     * no blending.
     */
    @Override
    public RenderType getRenderType(ExoskeletonModBenchItem animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityCutout(texture);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // This runs on every render call, so the line repeats for each frame the item is drawn.
        LOGGER.info("[ORC] ExoModBench item renderByItem called (perspective={})", transformType);
        // If the parent render throws, the item is simply not drawn for that call and the error
        // goes to the log.
        try {
            super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        } catch (Exception e) {
            LOGGER.error("[ORC] ExoModBench item renderByItem EXCEPTION", e);
        }
    }
}
