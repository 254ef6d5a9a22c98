// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The game's static registries; filled by register (DeferredRegister) and answering by key. */
public final class BuiltInRegistries {
    /**
     * Unlike the game's class, which creates its registries itself and has one for each key, these
     * fields fetch seven from the host RegistryAccess.
     */
    public static final Registry<Block> BLOCK = RegistryAccess.host().registryOrThrow(Registries.BLOCK);
    public static final Registry<Item> ITEM = RegistryAccess.host().registryOrThrow(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = RegistryAccess.host().registryOrThrow(Registries.ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = RegistryAccess.host().registryOrThrow(Registries.SOUND_EVENT);
    public static final Registry<MobEffect> MOB_EFFECT = RegistryAccess.host().registryOrThrow(Registries.MOB_EFFECT);
    public static final Registry<MenuType<?>> MENU = RegistryAccess.host().registryOrThrow(Registries.MENU);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = RegistryAccess.host().registryOrThrow(Registries.BLOCK_ENTITY_TYPE);

    private BuiltInRegistries() {
    }
}
