/*
 * Renders the zombie slayer via MeleeOrcGeoRenderer with its own model and a 0.5-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.OrcZombieSlayerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class OrcZombieSlayerGeoRenderer extends MeleeOrcGeoRenderer<OrcZombieSlayerEntity> {

    public OrcZombieSlayerGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcZombieSlayerGeoModel());
        this.shadowRadius = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcZombieSlayerEntity entity) {
        // Duplicates the model's texture path; keep both strings in step whenever the texture file
        // moves or is renamed.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/zombie_slayer.png");
    }
}
