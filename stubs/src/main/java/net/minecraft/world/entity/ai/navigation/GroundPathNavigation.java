// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    /**
     * These flags are only stored; createPath ignores them, unlike Minecraft, where they steer the
     * node evaluator.
     */
    private boolean canOpenDoors;
    private boolean canPassDoors = true;
    private boolean canWalkOverFences;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean value) {
        this.canOpenDoors = value;
    }

    public boolean canOpenDoors() {
        return canOpenDoors;
    }

    public void setCanPassDoors(boolean value) {
        this.canPassDoors = value;
    }

    public boolean canPassDoors() {
        return canPassDoors;
    }

    public void setCanWalkOverFences(boolean value) {
        this.canWalkOverFences = value;
    }
}
