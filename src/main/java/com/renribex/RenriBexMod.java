/*
 * Serves as the mod's entry point: the loader constructs it with the mod event bus, and it
 * attaches the mod's deferred registers and the network listener to that bus. It then hooks a
 * handler class onto the game event bus.
 */
package com.renribex;

import com.mojang.logging.LogUtils;
import com.renribex.config.OrcConfig;
import com.renribex.event.ProfessorCareHandler;
import com.renribex.item.exoskeleton.ExoskeletonMaterial;
import com.renribex.network.ModNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(RenriBexMod.MODID)
public class RenriBexMod {
    public static final String MODID = "renribex";
    private static final Logger LOGGER = LogUtils.getLogger();

    public RenriBexMod(IEventBus modEventBus, ModContainer modContainer) {
        // SERVER config values load per world when a server starts, not during this constructor.
        modContainer.registerConfig(ModConfig.Type.SERVER, OrcConfig.SERVER_SPEC);
        ModItems.ITEMS.register(modEventBus);
        ModItems.CREATIVE_MODE_TABS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModMenuTypes.MENUS.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        ModFeatures.FEATURES.register(modEventBus);
        // The event type that ModNetwork::register handles is taken from its parameter, so it is
        // not named here.
        modEventBus.addListener(ModNetwork::register);
        ExoskeletonMaterial.REGISTRY.register(modEventBus);

        // Passing a class rather than an instance subscribes that class's static event methods to
        // game events, not to mod lifecycle events.
        NeoForge.EVENT_BUS.register(ProfessorCareHandler.class);

        LOGGER.info("Orc Invasion mod loaded!");
    }
}
