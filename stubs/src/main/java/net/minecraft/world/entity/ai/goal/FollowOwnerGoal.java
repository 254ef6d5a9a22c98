// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** Walks after the owner once it is farther than startDistance; teleports next to it when 12+ blocks away. */
public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    @Nullable
    private LivingEntity owner;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity o = tamable.getOwner();
        if (o == null || o.isSpectator() || tamable.isPassenger()) return false;
        if (tamable.distanceToSqr(o) < startDistance * startDistance) return false;
        this.owner = o;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return owner != null && !tamable.getNavigation().isDone()
                && tamable.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    @Override
    public void start() {
        timeToRecalcPath = 0;
    }

    @Override
    public void stop() {
        owner = null;
        tamable.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (owner == null) return;
        tamable.getLookControl().setLookAt(owner, 10.0F, 40.0F);
        if (--timeToRecalcPath <= 0) {
            timeToRecalcPath = 10;
            if (tamable.distanceToSqr(owner) >= 144.0) {
                // The game teleports to a random free spot near the owner, or not at all if none
                // is found; this stub moves straight onto the owner.
                tamable.moveTo(owner.getX(), owner.getY(), owner.getZ(), tamable.getYRot(), tamable.getXRot());
                tamable.getNavigation().stop();
            } else {
                tamable.getNavigation().moveTo(owner, speedModifier);
            }
        }
    }
}
