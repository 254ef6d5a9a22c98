// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

/** The vanilla armour materials the mod compares against. */
public class ArmorMaterials {
    public static final Holder<ArmorMaterial> IRON = register("iron",
            defense(2, 6, 5, 2), 9, SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, Items.IRON_INGOT);
    public static final Holder<ArmorMaterial> NETHERITE = register("netherite",
            defense(3, 8, 6, 3), 15, SoundEvents.ARMOR_EQUIP_NETHERITE, 3.0F, 0.1F, Items.NETHERITE_INGOT);

    /**
     * Only the four worn pieces get a value; vanilla's map for these materials also has a BODY
     * entry, for animal armour.
     */
    private static Map<ArmorItem.Type, Integer> defense(int helmet, int chest, int legs, int boots) {
        Map<ArmorItem.Type, Integer> map = new EnumMap<>(ArmorItem.Type.class);
        map.put(ArmorItem.Type.HELMET, helmet);
        map.put(ArmorItem.Type.CHESTPLATE, chest);
        map.put(ArmorItem.Type.LEGGINGS, legs);
        map.put(ArmorItem.Type.BOOTS, boots);
        return map;
    }

    private static Holder<ArmorMaterial> register(String name, Map<ArmorItem.Type, Integer> defense, int enchantability,
            Holder<net.minecraft.sounds.SoundEvent> sound, float toughness, float knockbackResistance, Item repair) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        ArmorMaterial material = new ArmorMaterial(defense, enchantability, sound, () -> Ingredient.of(repair),
                List.of(new ArmorMaterial.Layer(id)), toughness, knockbackResistance);
        // Vanilla registers straight into BuiltInRegistries.ARMOR_MATERIAL rather than looking a
        // registry up through RegistryAccess.
        Registry<ArmorMaterial> registry = RegistryAccess.host().registryOrThrow(Registries.ARMOR_MATERIAL);
        registry.register(id, material);
        return registry.getHolderOrThrow(ResourceKey.create(Registries.ARMOR_MATERIAL, id));
    }
}
