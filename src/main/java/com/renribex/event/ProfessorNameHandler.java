package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.entity.AdvancedMob;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.ProfessorUnitNames;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.slf4j.Logger;

/**
 * Assigns a roster name to every Professor faction mob when it joins a
 * server level, picked via {@link ProfessorUnitNames#pick}.
 * {@link AdvancedMob} entities are also made persistent.
 *
 * <p>Skips client levels and entities that are already named.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorNameHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob instanceof ProfessorFactionMob)) return;
        // Only faction types with a roster key get names.
        if (ProfessorFactionMob.rosterKey(mob.getType()) == null) return;
        // The join event fires again when a saved mob is reloaded, and the saved custom name stops
        // it being renamed on each load.
        if (mob.hasCustomName()) return;  // keep existing names

        ProfessorUnitNames.Picked picked = ProfessorUnitNames.pick(mob.getRandom());
        // The custom name is stored as a translation key; the log line below uses picked.name() for readability.
        mob.setCustomName(Component.translatable(picked.key()));
        // Name tag hidden by default.
        mob.setCustomNameVisible(false);

        // AdvancedMob units never despawn; other Professor mobs keep vanilla despawning.
        if (mob instanceof AdvancedMob) {
            mob.setPersistenceRequired();
        }

        // Log entity type, position and the picked name/key.
        LOGGER.info(
                "[UnitName] {} at ({}, {}, {}) named '{}' (key {})",
                mob.getType().builtInRegistryHolder().key().location(),
                (int) mob.getX(), (int) mob.getY(), (int) mob.getZ(),
                picked.name(), picked.key());
    }
}
