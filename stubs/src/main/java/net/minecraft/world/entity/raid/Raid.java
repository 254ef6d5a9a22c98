// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.raid;

import net.minecraft.core.BlockPos;

/** A raid on a village: its id, centre, spawned groups and whether it still runs. */
public class Raid {
    private final int id;
    private final BlockPos center;
    private final int groupsSpawned = 0;
    private final boolean active = true;

    public Raid(int id, BlockPos center) {
        this.id = id;
        this.center = center;
    }

    public int getId() {
        return id;
    }

    public BlockPos getCenter() {
        return center;
    }

    public boolean isActive() {
        return active;
    }

    public int getGroupsSpawned() {
        return groupsSpawned;
    }
}
