/*
 * Implements a summoned, invulnerable, no-clip flying mob that hunts Enemy mobs, grabs one and
 * holds it spinning in orbit around itself until the target is lost or the drone's 600-tick life
 * ends. Two goals split the work on the shared boundTarget field: HoverAttackGoal runs while it is
 * null, flies toward the nearest unclaimed Enemy and calls bind within 2.2 m, then BindHoldGoal
 * pulls the target to an orbit point each tick. A static UUID set records claimed targets across
 * all drones so two drones do not grab the same one; removal, owner death, lifespan end and a lost
 * target all call unbind to release it. With selfDestruct set, the lifespan end first runs
 * detonate.
 */
package com.renribex.entity;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 幻影无人机 / Phantom Drone —— 悬浮、无碰撞、不可伤害的召唤实体.
 *
 * <p>行为 / Behavior:
 * <ol>
 *   <li><strong>悬空 / Hover</strong>：{@code noPhysics = true} + 无重力 → 不下落、穿过方块.</li>
 *   <li><strong>扫敌 / Target Acquisition</strong>：当前目标无效时扫描 24m 内最近的、未被绑定的
 *       {@link Enemy}，并飞向它.</li>
 *   <li><strong>绑定 / Bind</strong>：距离 ≤ 2.2m 时绑定目标，每 tick 把目标拉到自身周围环绕旋转，
 *       直到目标死亡、离开维度或被移除.</li>
 *   <li><strong>寿命 / Lifetime</strong>：600 tick 后消失；开启自爆时消失前引爆.</li>
 * </ol>
 */
public class PhantomDroneEntity extends TamableAnimal {

    // === 悬停 / Hovering ===

    private static final double HOVER_HEIGHT = 1.4D;

    /** 存活 600 tick（30s）后自行移除 / 30-second lifespan. */
    private static final int LIFETIME = 600;

    /**
     * 全局状态：当前被任一无人机绑定的目标 UUID 集合 / Global bound-target registry.
     * 使用并发集合.
     */
    private static final Set<UUID> BOUND_TARGETS =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** 绑定距离（此距离内开始绑定） / Bind range. */
    private static final double GRAB_RANGE = 2.2D;

    /** 被绑定目标环绕无人机的半径 / Orbit radius of the bound target around the drone. */
    private static final double GRAB_RADIUS = 0.6D;
    /** 被绑定目标每 tick 的偏航旋转角度 / Yaw spin of the bound target (degrees per tick). */
    private static final float GRAB_SPIN = 12.0F;
    /** 被绑定目标环绕无人机的角速度（弧度/tick）/ Orbit speed of the bound target (radians/tick). */
    private static final double GRAB_ORBIT = 0.25D;
    /** 绑定后超过此距离时无人机向目标靠近 / Distance beyond which the drone closes in on its bound target. */
    private static final double HOLD_DIST = 1.3D;

    /** 当前绑定的目标 / Currently bound target. */
    private LivingEntity boundTarget = null;
    /**
     * Ticks since the current bind, reset to 0 by bind; BindHoldGoal multiplies it by GRAB_ORBIT
     * to get the orbit angle in radians.
     */
    private int orbitTick = 0;

    // 引爆参数 / Explosion parameters
    /** 引爆半径 3m / Explosion radius. */
    private static final double EXPLODE_RADIUS = 3.0D;

    /** 寿命结束时是否引爆 / Detonate when the lifespan ends. */
    private boolean selfDestruct = false;
    /**
     * Latches after the first detonate call so the explosion can run only once.
     */
    private boolean exploded = false;

    public PhantomDroneEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        this.noPhysics = true; // 穿墙穿方块 / pass through blocks & walls
        // Set here so both flags hold from the first tick; tick reasserts them afterward.
        this.setNoGravity(true);
    }

    @Override
    protected void registerGoals() {
        // BindHoldGoal sits ahead of HoverAttackGoal, and their canUse tests are opposite on
        // boundTarget, so the two never run together; the target selector after them only admits
        // Enemy targets.
        this.goalSelector.addGoal(0, new BindHoldGoal(this)); // 已绑定时：贴近 + 拉住目标
        this.goalSelector.addGoal(1, new HoverAttackGoal(this)); // 未绑定时：锁敌并飞向目标
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        // 目标选择：只锁 Enemy.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 30, true, false,
                t -> t instanceof Enemy));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The huge max health together with isInvulnerable keeps it alive; attack damage is zero,
        // and knockback resistance 1.0 means hits do not push it.
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1_000_000.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    @Override
    public void tick() {
        super.tick();
        // Noclip + free-flight enforced every tick.
        this.noPhysics = true;
        this.setNoGravity(true);
        // 寿命结束：开启自爆时先引爆，然后移除 / Lifespan over: detonate if enabled, then remove.
        if (this.tickCount > LIFETIME) {
            if (selfDestruct) detonate();
            unbind();
            this.discard();
            // Returning skips the owner and target checks once the drone is gone.
            return;
        }
        // 主人死亡 → 移除自身.
        LivingEntity owner = this.getOwner();
        // A null owner does not trigger removal; only a known owner that is no longer alive does.
        if (owner != null && !owner.isAlive()) {
            unbind();
            this.discard();
        }
        // 目标死亡、换维度或被移除 → 解绑 / Unbind as soon as the target dies or is unloaded.
        if (boundTarget != null && (!boundTarget.isAlive() || boundTarget.level() != this.level() || boundTarget.isRemoved())) {
            // Releases the claim as soon as the target dies, changes dimension or is removed;
            // BindHoldGoal simply returns in those cases and relies on this.
            unbind();
        }
    }

    // 不可伤害 / Always invulnerable.
    @Override
    public boolean isInvulnerable() { return true; }

    // 防止被其他实体 / 方块推挤.
    @Override
    public boolean isPushable() { return false; }

    @Override
    protected void pushEntities() { /* 不推挤其他实体. */ }

    @Override
    public boolean canBeCollidedWith() { return false; }

    /**
     * With canBeCollidedWith and isPickable both false, other entities do not collide with the
     * drone and player clicks and crosshair picks pass through it.
     */
    @Override
    public boolean isPickable() { return false; }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Unbinding before super.remove keeps a removed drone from leaving its target marked as
        // claimed.
        unbind();
        super.remove(reason);
    }

    public LivingEntity getBoundTarget() { return boundTarget; }
    /**
     * Only sets the flag; the explosion happens at lifespan end in tick.
     */
    public void setSelfDestruct(boolean v) { selfDestruct = v; }

    /** 该目标是否已被某个无人机绑定 / Whether some drone is already bound to this target. */
    public static boolean isTargetBound(LivingEntity t) {
        // A null target returns false; membership is by UUID, so a claim is seen by every drone.
        return t != null && BOUND_TARGETS.contains(t.getUUID());
    }

    /** 绑定目标 / Bind to the target. */
    public void bind(LivingEntity target) {
        // A null target is ignored and leaves any current binding untouched.
        if (target == null) return;
        this.boundTarget = target;
        this.orbitTick = 0;
        // bind does not test isTargetBound itself; HoverAttackGoal filters claimed targets before
        // calling it.
        BOUND_TARGETS.add(target.getUUID());
        this.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * Does nothing when nothing is bound, so tick and remove can both call it on the same drone.
     */
    private void unbind() {
        if (boundTarget != null) {
            BOUND_TARGETS.remove(boundTarget.getUUID());
            this.boundTarget = null;
        }
    }

    /**
     * 自爆 / Self-destruct — 对 {@link #EXPLODE_RADIUS} 内的 {@link Enemy}（主人除外）
     * 先削去 25% 当前生命，存活者再受 15 点爆炸伤害. 只触发一次.
     */
    private void detonate() {
        if (exploded) return;
        exploded = true;
        Level level = this.level();
        LivingEntity owner = this.getOwner();
        // Explosion source with the drone as direct entity and its owner as causing entity.
        DamageSource ds =
                level.damageSources().explosion(this, owner);
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION,
                    this.getX(), this.getY(), this.getZ(), 1, 0, 0, 0, 0);
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                    (Holder<net.minecraft.sounds.SoundEvent>)
                            SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 2.0F, 1.0F);
        }
        // The box is inflated by 3 on every side with no further distance check, so entities in
        // its corners beyond 3 m are included too.
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(EXPLODE_RADIUS),
                e -> e instanceof Enemy
                        && e.isAlive() && e != owner && e != this);
        for (LivingEntity v : victims) {
            // 直接削去 25% 当前生命，再补 15 点爆炸伤害.
            float hp = v.getHealth();
            // Example: 20 health drops to 15, then a 15-point explosion hit follows; the cut goes
            // through setHealth directly rather than a damage event.
            v.setHealth(hp * 0.75F);
            // Only targets still alive after the cut take the follow-up hit.
            if (v.isAlive()) {
                v.hurt(ds, 15.0F);
            }
        }
    }

    @Override
    public boolean isFood(ItemStack stack) { return false; }

    @Override
    public boolean isPersistenceRequired() { return true; } // 不自然消失 / never despawn

    @Override
    public AgeableMob getBreedOffspring(ServerLevel serverLevel,
                                        AgeableMob otherParent) {
        return null;
    }

    /**
     * 扫敌 Goal / Scan-for-enemy goal —— 未绑定时寻找最近的未绑定 Enemy，飞向它并在
     * {@link #GRAB_RANGE} 内绑定.
     */
    static class HoverAttackGoal extends Goal {
        private final PhantomDroneEntity drone;
        HoverAttackGoal(PhantomDroneEntity drone) {
            this.drone = drone;
            // Claims only MOVE; it still drives the look control directly while chasing.
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        /**
         * Runs only while unbound; on the tick after bind succeeds, canContinueToUse fails and the
         * goal stops.
         */
        @Override public boolean canUse() { return drone.boundTarget == null; } // 未绑定时找敌
        @Override public boolean canContinueToUse() { return drone.boundTarget == null; }

        @Override
        public void tick() {
            LivingEntity t = drone.getTarget();
            // Retargets when the current target is missing, dead, not an Enemy, or claimed by any
            // drone; setTarget may store null when nothing is found.
            if (t == null || !t.isAlive() || !(t instanceof Enemy)
                    || PhantomDroneEntity.isTargetBound(t)) {
                t = findNearestEnemy();
                drone.setTarget(t);
            }
            if (t != null && t.isAlive()) {
                // Aims at half the target's eye height above its feet, measured from the drone's
                // own position.
                Vec3 to = new Vec3(
                        t.getX() - drone.getX(),
                        t.getY() + t.getEyeHeight() * 0.5D - drone.getY(),
                        t.getZ() - drone.getZ());
                double dist = to.length();
                if (dist > GRAB_RANGE) {
                    // Flies at 0.28 blocks per tick toward the target with vertical speed halved;
                    // velocity is set rather than added, so it never builds up.
                    Vec3 dir = to.normalize().scale(0.28D);
                    drone.setDeltaMovement(dir.x, dir.y * 0.5D, dir.z);
                } else {
                    // Within 2.2 m it stops and binds on the same tick.
                    drone.setDeltaMovement(0.0D, 0.0D, 0.0D);
                    drone.bind(t); // 绑定后由 BindHoldGoal 接管.
                }
                drone.getLookControl().setLookAt(t, 30.0F, 30.0F);
                return;
            }
            // With no target it stays in place.
            drone.setDeltaMovement(0.0D, 0.0D, 0.0D);
        }

        private LivingEntity findNearestEnemy() {
            // The search box extends 24 on every side; the nearest is chosen by squared distance,
            // and null comes back when no candidate is found.
            List<LivingEntity> list = drone.level().getEntitiesOfClass(LivingEntity.class,
                    drone.getBoundingBox().inflate(24.0D),
                    e -> e instanceof Enemy && e.isAlive()
                            && e != drone && !PhantomDroneEntity.isTargetBound(e));
            LivingEntity nearest = null;
            double best = Double.MAX_VALUE;
            for (LivingEntity e : list) {
                double d = e.distanceToSqr(drone);
                if (d < best) { best = d; nearest = e; }
            }
            return nearest;
        }
    }

    /**
     * 绑定后拉住目标 Goal / Post-bind hold goal — 无人机靠近目标并注视它，同时把目标
     * 摆到自身周围环绕、清空其移动并使其原地旋转.
     */
    static class BindHoldGoal extends Goal {
        private final PhantomDroneEntity drone;
        BindHoldGoal(PhantomDroneEntity drone) {
            this.drone = drone;
            // Claims MOVE and LOOK; requiresUpdateEveryTick makes the pull run on every tick.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override public boolean canUse() { return drone.boundTarget != null && drone.boundTarget.isAlive(); }
        @Override public boolean canContinueToUse() { return drone.boundTarget != null && drone.boundTarget.isAlive(); }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            LivingEntity t = drone.boundTarget;
            if (t == null || !t.isAlive()) return; // 目标失效时由实体 tick 解绑

            Vec3 to = new Vec3(
                    t.getX() - drone.getX(),
                    t.getY() + t.getEyeHeight() * 0.5D - drone.getY(),
                    t.getZ() - drone.getZ());
            double dist = to.length();
            // 超出 HOLD_DIST 时向目标靠近，否则停住.
            if (dist > HOLD_DIST) {
                // Closes in at 0.25 blocks per tick when farther than 1.3 m, with vertical speed
                // halved, and otherwise holds still.
                Vec3 dir = to.normalize().scale(0.25D);
                drone.setDeltaMovement(dir.x, dir.y * 0.5D, dir.z);
            } else {
                drone.setDeltaMovement(0.0D, 0.0D, 0.0D);
            }

            // 一直直视目标
            drone.getLookControl().setLookAt(t, 30.0F, 30.0F);

            // 把目标摆到无人机周围的环绕位置
            drone.orbitTick++;
            // The angle advances 0.25 rad per tick, so one loop takes about 25 ticks (2π / 0.25 ≈
            // 25.1); the target sits 0.6 from the drone's centre and 0.1 above its Y.
            double ang = drone.orbitTick * GRAB_ORBIT;
            t.setPos(
                    drone.getX() + Math.cos(ang) * GRAB_RADIUS,
                    drone.getY() + 0.1D,
                    drone.getZ() + Math.sin(ang) * GRAB_RADIUS);
            // Zeroing its velocity, and stopping a mob's navigation and jumping, keep the target
            // from moving on its own between pulls.
            t.setDeltaMovement(0.0D, 0.0D, 0.0D);

            // 停止目标的寻路与跳跃
            if (t instanceof Mob mob) {
                mob.getNavigation().stop();
                mob.setJumping(false);
            }

            // spin target yaw
            float yaw = t.getYRot() + GRAB_SPIN;
            t.setYRot(yaw);
            // Setting yRotO to the same value as yRot leaves no previous-rotation gap to
            // interpolate, so each 12° step is applied directly.
            t.yRotO = yaw;

            // splash particles around the target every 5 ticks
            if (drone.level() instanceof ServerLevel sl && drone.tickCount % 5 == 0) {
                sl.sendParticles(ParticleTypes.SPLASH,
                        t.getX(), t.getY() + 0.4D, t.getZ(), 3, 0.25D, 0.1D, 0.25D, 0.04D);
            }
        }
    }
}
