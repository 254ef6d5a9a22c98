// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

/** Closes in to range and, while it sees the target, loads for a second and fires. */
public class RangedCrossbowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private static final int LOAD_TICKS = 20;
    private final T mob;
    private final double speedModifier;
    private final float attackRadiusSqr;
    @Nullable
    private LivingEntity target;
    private int seeTime;
    private int loadTime;

    public RangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Unlike Minecraft, which also requires a crossbow in hand and charges the item before
        // firing, this stub needs only a live target and fires on a timer.
        LivingEntity t = mob.getTarget();
        if (t == null || !t.isAlive()) return false;
        target = t;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        mob.setAggressive(true);
        seeTime = 0;
        loadTime = LOAD_TICKS;
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        mob.setTarget(null);
        target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (target == null) return;
        boolean seen = mob.getSensing().hasLineOfSight(target);
        seeTime = seen ? seeTime + 1 : 0;
        double dist = mob.distanceToSqr(target);
        if (dist > attackRadiusSqr || seeTime < 5) {
            mob.getNavigation().moveTo(target, speedModifier);
        } else {
            mob.getNavigation().stop();
        }
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (loadTime > 0) loadTime--;
        if (loadTime <= 0 && seen && dist <= attackRadiusSqr) {
            mob.performRangedAttack(target, 1.0F);
            loadTime = LOAD_TICKS + mob.getRandom().nextInt(20);
        }
    }
}
