/*
 * A stationary gunner mob that rides an OrcRaftEntity or OrcSpeedboatEntity and fires bursts of
 * bullets at its target. Each server tick it zeroes its motion and removes itself when it lacks a
 * usable vehicle. updateGun then turns it toward a live target within RANGE and, once the cooldown
 * is spent and its yaw is within ALIGN_DEG, arms a burst. aiStep, which vanilla runs inside
 * super.tick, spends that burst through fire, sharing the target, burstShots and burstTick fields
 * with updateGun.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;
import com.renribex.util.OrcAim;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Fixed swivel gun operator seated on the Orc Raft or Orc Speedboat.
 *
 * Fires bursts at targets in range and despawns once its vehicle is gone.
 */
public class OrcRaftGunnerEntity extends PathfinderMob implements OrcMob {

    // ── Stats ─────────────────────────────────────────────────────────────────
    private static final double BASE_MAX_HEALTH    = 25.0;
    private static final double BASE_ATTACK_DAMAGE = 6.0;

    // ── Swivel gun ────────────────────────────────────────────────────────────
    private static final int    FIRE_INTERVAL  = 60;    // 3s between bursts
    /**
     * At one shot per tick a burst spans 8 ticks, inside the roughly 60-tick wait before the next
     * one.
     */
    private static final int    BURST_COUNT    = 8;     // shots per burst
    private static final int    BURST_GAP      = 1;     // ticks between shots in burst
    private static final double RANGE          = 28.0;
    private static final float  TURN_SPEED     = 12.0f; // degrees per tick
    /**
     * Largest yaw error in degrees at which a burst may start.
     */
    private static final float  ALIGN_DEG      = 10.0f;
    /**
     * Half-width in degrees of the random jitter applied to both yaw and pitch: 8 plus
     * OrcAim.spreadBonus().
     */
    private static float spread() { return 8.0f + OrcAim.spreadBonus(); }

    /**
     * Counts down only on ticks where updateGun holds a valid target, so the wait pauses while
     * nothing is in range.
     */
    private int fireCooldown = 0;
    private int burstShots   = 0;
    private int burstTick    = 0;
    /**
     * Written by updateGun and read by aiStep and fire; null when there is no valid target.
     */
    private LivingEntity target;

    // =========================================================================

    public OrcRaftGunnerEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // No weapon — swivel gun is the weapon
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    /** Disables physics while pinned inside a vessel. */
    public void setMountedCrew(boolean mounted) {
        // Only toggles noPhysics, and unlike setMountedByBoat it leaves the no-vehicle discard in
        // tick active.
        this.noPhysics = mounted;
    }

    // True while seated by a boat — keeps the gunner from despawning off a valid vehicle
    private boolean mountedByBoat = false;

    /**
     * A true value also exempts the gunner from the no-vehicle discard in tick, though a dead
     * vehicle still removes it.
     */
    public void setMountedByBoat(boolean mounted) {
        this.mountedByBoat = mounted;
        this.noPhysics = mounted;
    }

    // ── Attributes ────────────────────────────────────────────────────────────

    public static EntityType.Builder<OrcRaftGunnerEntity> entityTypeBuilder() {
        return EntityType.Builder.<OrcRaftGunnerEntity>of(OrcRaftGunnerEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 1.6f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,           BASE_MAX_HEALTH)
                .add(Attributes.ARMOR,                4.0)
                .add(Attributes.MOVEMENT_SPEED,       0.0)
                .add(Attributes.ATTACK_DAMAGE,        BASE_ATTACK_DAMAGE)
                .add(Attributes.FOLLOW_RANGE,         RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    // ── Goals ─────────────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, false,
                t -> t instanceof Enemy && !(t instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, false, true));
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;

        if (!(level() instanceof ServerLevel serverLevel)) return;

        // Stationary crew that never drowns
        this.setDeltaMovement(0.0, 0.0, 0.0);
        this.setAirSupply(this.getMaxAirSupply());

        Entity vehicle = this.getVehicle();
        // && binds tighter than ||, so the isAlive test applies only to the speedboat; a dead raft
        // is caught by the check below.
        boolean onValidVehicle = vehicle instanceof OrcRaftEntity
                || vehicle instanceof OrcSpeedboatEntity && vehicle.isAlive();
        // Despawn when not seated on a raft or speedboat
        if (!onValidVehicle && !mountedByBoat) {
            this.discard();
            return;
        }
        // Despawn once the vehicle is destroyed
        if (vehicle != null && !vehicle.isAlive()) {
            this.discard();
            return;
        }

        // ── Swivel gun ────────────────────────────────────────────────────────
        updateGun(serverLevel);
    }

    // ── Swivel gun ────────────────────────────────────────────────────────────

    private void updateGun(ServerLevel level) {
        target = this.getTarget();
        // A dead or out-of-range target clears the field, which halts any burst in progress
        // because aiStep needs a non-null target. Leftover burstShots fire once a target is valid
        // again.
        if (target == null || !target.isAlive() || this.distanceToSqr(target) > RANGE * RANGE) {
            target = null;
            return;
        }

        // Rotate body toward target
        float toTargetYaw = (float)(Mth.atan2(
                -(target.getX() - this.getX()),
                target.getZ() - this.getZ()) * 57.29577951308232);
        // Turns up to 12° a tick toward the target and copies the yaw to body and head so the
        // model faces its aim.
        this.setYRot(Mth.approachDegrees(this.getYRot(), toTargetYaw, TURN_SPEED));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();

        // After arming, 60 decrementing ticks pass before the alignment test runs again, so bursts
        // start at least 61 valid-target ticks apart.
        if (fireCooldown > 0) { fireCooldown--; return; }

        // wrapDegrees gives the shortest signed gap; yaw 175 against a target yaw of -178 differs
        // by 7, which is within ALIGN_DEG.
        float diff = Math.abs(Mth.wrapDegrees(this.getYRot() - toTargetYaw));
        if (diff > ALIGN_DEG) return;

        fireCooldown = FIRE_INTERVAL;
        burstShots   = BURST_COUNT;
        burstTick    = 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) return;
        // Runs inside the next tick's super.tick, so the first shot comes one tick after updateGun
        // arms the burst; with BURST_GAP 1, each call fires once.
        if (burstShots > 0 && target != null && target.isAlive()) {
            burstTick++;
            if (burstTick >= BURST_GAP) {
                burstTick = 0;
                fire((ServerLevel) level());
                burstShots--;
            }
        }
    }

    private void fire(ServerLevel level) {
        // Muzzle 1.2 blocks above the gunner's feet
        double sx = this.getX(), sy = this.getY() + 1.2, sz = this.getZ();
        // Aims from the muzzle at the target's mid-height, then splits the unit vector into yaw
        // and pitch so each can be jittered on its own.
        Vec3 dir = new Vec3(
                target.getX() - sx,
                target.getY() + target.getBbHeight() * 0.5 - sy,
                target.getZ() - sz).normalize();

        double hDist = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        float aimYaw   = (float)(Mth.atan2(-dir.x, dir.z) * 57.29577951308232);
        float aimPitch = (float)(Mth.atan2(dir.y, Math.max(hDist, 1e-6)) * 57.29577951308232);

        // Each angle shifts by a uniform random amount within ±spread() degrees before conversion
        // to radians; with spread 8 and nextFloat 0.75 the yaw moves +4°.
        float sy2 = (aimYaw   + (random.nextFloat() * 2.0f - 1.0f) * spread()) * Mth.DEG_TO_RAD;
        float sp2 = (aimPitch + (random.nextFloat() * 2.0f - 1.0f) * spread()) * Mth.DEG_TO_RAD;
        // Rebuilds a unit direction from the jittered angles in the same yaw convention, where 0
        // is +Z.
        dir = new Vec3(
                -Mth.sin(sy2) * Mth.cos(sp2),
                Mth.sin(sp2),
                Mth.cos(sy2) * Mth.cos(sp2));

        level.sendParticles(ParticleTypes.FLAME,
                sx, sy, sz, 4, 0.12, 0.10, 0.12, 0.03);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                sx, sy, sz, 2, 0.08, 0.08, 0.08, 0.02);

        OrcBulletEntity bullet =
                ModEntities.ORC_BULLET.get().create(level);
        if (bullet != null) {
            // The muzzle point, jittered direction and speed 6.0 go to OrcBulletEntity.shoot; if
            // create returns null, only the flash and sound happen.
            bullet.shoot(this, new Vec3(sx, sy, sz), dir, 6.0);
            level.addFreshEntity(bullet);
        }

        // Pitch varies from 0.9 to 1.1 per shot.
        this.playSound(ModSounds.HEAVY_GUN_SHOT.get(), 1.0F, 0.9F + this.getRandom().nextFloat() * 0.2F);
        this.swing(InteractionHand.MAIN_HAND);
    }
}
