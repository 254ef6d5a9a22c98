/*
 * On each death on the server, it looks up the level's StationData and frees the station if the
 * dead entity's UUID is stationed.
 */
package com.renribex.event;

import com.renribex.world.StationData;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Releases a {@linkplain com.renribex.world.StationData stationed} unit's
 * station when that unit dies.
 */
@EventBusSubscriber(modid = "renribex")
public final class StationHandler {

    private StationHandler() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel sl)) return;
        // When no station data is returned for this level, the death is ignored.
        StationData d = StationData.of(sl);
        if (d != null && d.isStationed(event.getEntity().getUUID())) d.release(event.getEntity().getUUID());
    }
}
