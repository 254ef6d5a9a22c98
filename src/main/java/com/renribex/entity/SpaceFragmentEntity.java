/*
 * A first-stage fragment homes on hostile creatures until it first touches an entity or block. It
 * pierces entities, lets each victim be hit again after a 10-tick cooldown, disappears after its
 * 10th entity hit and sticks in a struck block for 100 ticks. On the server, each tick either runs
 * the stuck countdown or steers. Steering uses a locked target id, which findTarget keeps until
 * the target dies, disappears or is more than 40 blocks away. After locking, the direct hit and
 * block hit set released, which turns homing off for good. onImpact writes the recentHits map of
 * per-entity cooldown deadlines, and hasAlreadyHit reads it.
 */
package com.renribex.entity;

import com.renribex.world.ProfessorSkillProgress;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * 第一阶碎片：不命中则持续追踪敌对生物，10 次有效敲击后消失；命中方块固定 5 秒。
 */
public class SpaceFragmentEntity extends OrcBulletEntity {
    private static final double FRAGMENT_SPEED = 1.2;
    private static final float FRAGMENT_DAMAGE = 12.0F;

    /**
     * The target search box extends 20 blocks around the bounding box; a lock is dropped beyond
     * twice this distance.
     */
    private static final double SEARCH_RADIUS = 20.0;
    /**
     * Lerp weight toward the target each tick; higher values turn more sharply.
     */
    private static final double HOMING = 0.45;

    private static final int MAX_HITS = 10;
    /**
     * Ticks during which the same entity cannot be hit again.
     */
    private static final int HIT_COOLDOWN = 10;
    private static final int STUCK_TICKS = 100;
    private static final double STUCK_OFFSET = 0.15;

    /**
     * Maps entity id to the tickCount until which that entity is ignored.
     */
    private final Map<Integer, Integer> recentHits = new HashMap<>();
    private int hits = 0;
    /**
     * -1 means no target is locked.
     */
    private int lockedTargetId = -1;
    /**
     * Set by the first entity or block hit; it ends homing permanently.
     */
    private boolean released = false;
    private boolean stuck = false;
    private int stuckTimer = 0;
    @Nullable
    private Vec3 stuckPos = null;

    public SpaceFragmentEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void launch(Entity owner, Vec3 from, Vec3 dir) {
        shoot(owner, from, dir, FRAGMENT_DAMAGE);
        setDeltaMovement(dir.normalize().scale(FRAGMENT_SPEED));
    }

    @Override
    public void tick() {
        if (!level().isClientSide) {
            if (stuck) {
                if (stuckPos != null) {
                    setPos(stuckPos.x, stuckPos.y, stuckPos.z);
                }
                setDeltaMovement(Vec3.ZERO);
                stuckTimer--;
                // Counts down from STUCK_TICKS, so the fragment is discarded on the 100th stuck
                // tick.
                if (stuckTimer <= 0) this.discard();
            } else {
                // Steering runs only on the server and only while the fragment is not stuck.
                steer();
            }
        }
        super.tick();
        if (stuck) return;

        double dx = getX() - xo;
        double dy = getY() - yo;
        double dz = getZ() - zo;
        // Only horizontal motion updates facing; purely vertical movement keeps the previous
        // rotation. Pitch here is not negated.
        if (dx * dx + dz * dz > 1.0e-8) {
            setYRot((float) Math.toDegrees(Mth.atan2(-dx, dz)));
            setXRot((float) Math.toDegrees(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        }
    }

    private void steer() {
        if (released) return;
        Vec3 cur = getDeltaMovement();
        // A nearly stationary fragment is not steered, which avoids normalizing a zero vector.
        if (cur.lengthSqr() < 1.0e-6) return;
        LivingEntity target = findTarget();
        if (target == null) return;
        Vec3 want = target.getEyePosition().subtract(position()).normalize();
        // Only the direction changes; speed is reset to FRAGMENT_SPEED. For example, current
        // (1,0,0) and wanted (0,0,1) blend to (0.55,0,0.45), which normalizes to about
        // (0.774,0,0.633).
        Vec3 dir = cur.normalize().lerp(want, HOMING).normalize();
        setDeltaMovement(dir.scale(FRAGMENT_SPEED));
    }

    @Nullable
    private LivingEntity findTarget() {
        LivingEntity locked = getLockedTarget();
        if (locked != null) return locked;

        // Hostility is judged against the owner, so without a living owner there is no homing.
        if (!(getOwner() instanceof LivingEntity self)) return null;
        LivingEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(SEARCH_RADIUS))) {
            if (e == self || !e.isAlive()) continue;
            if (!ProfessorFactionGoals.isHostileTarget(self, e)) continue;
            double sq = e.distanceToSqr(this);
            // Picks the nearest hostile entity; on equal distance, the first one found is kept.
            if (sq < bestSq) {
                bestSq = sq;
                best = e;
            }
        }
        // Locking the result means later ticks reuse it instead of re-searching.
        if (best != null) lockedTargetId = best.getId();
        return best;
    }

    @Nullable
    private LivingEntity getLockedTarget() {
        if (lockedTargetId < 0) return null;
        // The lock clears when the entity is no longer present, not living or dead, and a fresh
        // search follows.
        if (!(level().getEntity(lockedTargetId) instanceof LivingEntity living) || !living.isAlive()) {
            lockedTargetId = -1;
            return null;
        }
        // Compared squared: the lock is dropped beyond 40 blocks, or 1600 in squared distance.
        double giveUp = SEARCH_RADIUS * 2.0;
        if (living.distanceToSqr(this) > giveUp * giveUp) {
            lockedTargetId = -1;
            return null;
        }
        return living;
    }

    private boolean isRecentlyHit(int entityId) {
        Integer until = recentHits.get(entityId);
        // For example, a hit at tick 50 stores 60, so the entity is skipped for ticks 50 to 59 and
        // is hittable again from tick 60.
        return until != null && this.tickCount < until;
    }

    @Override
    protected boolean hasAlreadyHit(int entityId) {
        // Uses only the cooldown map, so an entity counts as already hit just during its 10-tick
        // window.
        return isRecentlyHit(entityId);
    }

    @Override
    protected boolean onBlockImpact(ServerLevel level, Vec3 impact, BlockHitResult hit) {
        // Repeated block hits while stuck leave the timer and position unchanged.
        if (stuck) return true;
        Vec3 normal = new Vec3(
                hit.getDirection().getStepX(),
                hit.getDirection().getStepY(),
                hit.getDirection().getStepZ());
        this.stuckPos = impact.add(normal.scale(STUCK_OFFSET));
        this.stuck = true;
        this.stuckTimer = STUCK_TICKS;
        // Marks the fragment released so that no homing applies once it is stuck.
        this.released = true;
        setDeltaMovement(Vec3.ZERO);
        level.playSound(null, BlockPos.containing(impact),
                SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.HOSTILE, 0.6F, 1.1F);
        return true;
    }

    @Override
    protected void onImpact(Vec3 impactPos, @Nullable LivingEntity hitEntity) {
        // Only living-entity hits count toward MAX_HITS.
        if (hitEntity == null) return;
        recentHits.put(hitEntity.getId(), this.tickCount + HIT_COOLDOWN);
        hits++;
        released = true;
        // Clearing the lock together with released ensures no further target is chased after the
        // first hit.
        lockedTargetId = -1;
        // The fragment is discarded on its 10th counted hit.
        if (hits >= MAX_HITS) {
            this.discard();
        }
    }

    @Override
    protected float computeDamage(LivingEntity victim) {
        // A flat 12 times the skill multiplier, with no health scaling.
        return FRAGMENT_DAMAGE * ProfessorSkillProgress.damageMultiplier(level());
    }

    @Override
    protected boolean piercesEntities() {
        return true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "fly", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("飞行"))));
    }
}
