package com.renribex.client;

import com.renribex.entity.PrimitiveOrcArcherEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 原始兽人弓箭手 GeckoLib 模型:几何 / 贴图 / 动画资源的定位表。
 * <p>对应资源文件:
 * <ul>
 *     <li>{@code assets/renribex/geo/primitive_orc_archer.geo.json}       —— 模型几何</li>
 *     <li>{@code assets/renribex/textures/entity/primitive_orc_archer.png} —— 模型贴图</li>
 *     <li>{@code assets/renribex/animations/primitive_orc_archer.animation.json} —— 动画片段</li>
 * </ul>
 * 动画名:
 * <ul>
 *     <li>{@code 原始兽人弓箭手向前走路} —— 行走时 anim 层</li>
 *     <li>{@code 举弓} —— 静止时 anim 层</li>
 *     <li>{@code 眨眼} —— 独立 blink 层常驻循环</li>
 * </ul>
 */
public class PrimitiveOrcArcherGeoModel extends GeoModel<PrimitiveOrcArcherEntity> {

    /**
     * These three paths must match the asset files exactly. The animation names used by the
     * entity's controllers must exist in the animation file.
     */
    @Override
    public ResourceLocation getModelResource(PrimitiveOrcArcherEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/primitive_orc_archer.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PrimitiveOrcArcherEntity entity) {
        // The renderer's override returns this same texture path, so a rename has to be made in
        // both places.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/primitive_orc_archer.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PrimitiveOrcArcherEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/primitive_orc_archer.animation.json");
    }
}
