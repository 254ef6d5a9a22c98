package com.renribex.client;

import com.renribex.block.OrcOutpostBlockEntity;
import com.renribex.world.OrcOutpostType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Shared GeckoLib model for the Orc Outpost core block — both outpost and
 * stronghold variants.
 *
 * <p>Resources are picked by the {@link OrcOutpostType} carried by the
 * {@link OrcOutpostBlockEntity}: {@link OrcOutpostType#STRONGHOLD} uses the
 * {@code orc_stronghold_core} files, every other type the
 * {@code orc_outpost_core} files.
 */
public class OrcOutpostGeoModel extends GeoModel<OrcOutpostBlockEntity> {

    @Override
    public ResourceLocation getModelResource(OrcOutpostBlockEntity entity) {
        // For a STRONGHOLD this resolves to renribex:geo/block/orc_stronghold_core.geo.json.
        return res(entity.getOutpostType(), "geo/block/", ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcOutpostBlockEntity entity) {
        return res(entity.getOutpostType(), "textures/block/", ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcOutpostBlockEntity entity) {
        return res(entity.getOutpostType(), "animations/", ".animation.json");
    }

    private ResourceLocation res(OrcOutpostType type, String dirPrefix, String dirSuffix) {
        // Only STRONGHOLD is special-cased. Any other type, including a null one, uses the
        // orc_outpost_core files, since == never throws.
        String mid = type == OrcOutpostType.STRONGHOLD
                ? "orc_stronghold_core"
                : "orc_outpost_core";
        return ResourceLocation.fromNamespaceAndPath(
                "renribex", dirPrefix + mid + dirSuffix);
    }
}
