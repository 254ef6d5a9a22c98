package com.renribex.client;

import com.renribex.block.ExoskeletonModBenchBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * GeckoLib renderer for the placed bench, over {@link ExoskeletonModBenchGeoModel}.
 */
public class ExoskeletonModBenchRenderer extends GeoBlockRenderer<ExoskeletonModBenchBlockEntity> {

    public ExoskeletonModBenchRenderer() {
        super(new ExoskeletonModBenchGeoModel());
    }
}
