package com.renribex.event;

import com.renribex.entity.OrcBaseEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Cleans up the two mount mobs orcs ride -- the pig and the horse -- once they
 * no longer carry a live rider: summoned mounts are discarded after a short
 * grace, and other no-AI mounts are released.
 */
@EventBusSubscriber(modid = "renribex")
public class OrcMountCleanupHandler {

    /** Scan cadence, in ticks. */
    private static final long SCAN_INTERVAL = 40L;

    /** Age, in ticks, up to which an unridden summoned mount is kept. */
    private static final int SUMMON_GRACE_TICKS = 100;

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;

        // Each level is scanned on its own game time. With 40-tick scans, a summoned mount is
        // discarded at an age between 101 and 140 ticks.
        if (sl.getGameTime() % SCAN_INTERVAL != 0L) return;

        List<Mob> expired = new ArrayList<>();
        for (Entity e : sl.getAllEntities()) {
            if (!(e instanceof Mob mount)) continue;
            if (!(mount instanceof Pig) && !(mount instanceof AbstractHorse)) continue;

            // Ridden: left alone.
            if (OrcBaseEntity.hasLiveRider(mount)) continue;

            // tickCount restarts when an entity is loaded again, so a summoned mount reloaded from
            // disk gets a fresh grace period.
            if (OrcBaseEntity.isSummonedMount(mount)) {
                // Still young -> hold.
                if (mount.tickCount <= SUMMON_GRACE_TICKS) continue;

                // Past the grace age and riderless -> reap.
                expired.add(mount);
                continue;
            }

            // Not a summoned mount: a no-AI one is released.
            if (mount.isNoAi()) {
                // Non-summoned mounts that still have AI are left untouched.
                OrcBaseEntity.releaseMount(mount);
            }
        }
        for (Mob mount : expired) {
            mount.discard();
        }
    }
}
