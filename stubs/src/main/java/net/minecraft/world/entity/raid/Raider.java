// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A mob that can take part in a raid and lead a patrol. */
public abstract class Raider extends Monster {
    private boolean canJoinRaid;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public boolean canJoinRaid() {
        return canJoinRaid;
    }

    public void setCanJoinRaid(boolean canJoinRaid) {
        this.canJoinRaid = canJoinRaid;
    }

    public boolean canBeLeader() {
        return true;
    }
}
