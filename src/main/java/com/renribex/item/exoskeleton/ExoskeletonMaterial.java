/*
 * Registers one armor material named "exoskeleton" in the renribex namespace through a deferred
 * register whose supplier builds it when registration runs. INSTANCE resolves only after REGISTRY
 * has been registered with the mod event bus.
 */
package com.renribex.item.exoskeleton;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 外骨骼装甲材质（四件套共用）。
 */
public final class ExoskeletonMaterial {
    public static final DeferredRegister<ArmorMaterial> REGISTRY =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "renribex");

    /**
     * Only the chestplate gives defense (12), and the other three pieces give 0. The other
     * arguments are enchantability 15, the iron equip sound, netherite ingots as the repair item,
     * a single texture layer at renribex:exoskeleton, toughness 4 and knockback resistance 0.3.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> INSTANCE = REGISTRY.register("exoskeleton",
            () -> new ArmorMaterial(
                    new EnumMap<>(Map.of(
                            ArmorItem.Type.HELMET, 0,
                            ArmorItem.Type.CHESTPLATE, 12, //防御值
                            ArmorItem.Type.LEGGINGS, 0,
                            ArmorItem.Type.BOOTS, 0 //防御值
                    )),
                    15,
                    SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(Tags.Items.INGOTS_NETHERITE),
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath("renribex", "exoskeleton")
                    )),
                    4.0F,   // toughness
                    0.3F    // knockback resistance
            )
    );

    /**
     * The class only holds static registry fields, so it is never instantiated.
     */
    private ExoskeletonMaterial() {}
}
