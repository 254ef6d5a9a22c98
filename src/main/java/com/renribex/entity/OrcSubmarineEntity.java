/*
 * A large sea mob rises through water until it breaks the surface. From then on, each server tick
 * it runs turret upkeep, the mortar and torpedo cooldowns, the dive cycle and heading choice, in
 * that order. It then sets its velocity from its current rotation and turns toward the chosen
 * heading. Its only allowed passenger is a turret, which rides at a rotated offset above the hull,
 * is enraged when the hull takes damage and is discarded when the hull dies. The counters below
 * carry state between ticks and between these steps.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

public class OrcSubmarineEntity extends PathfinderMob implements SeaOrcMob, WarMachine {

    /**
     * Upward velocity, in blocks per tick, forced on every tick while the rising phase lasts.
     */
    private static final double SURFACE_RISE_SPEED = 0.05;
    private static final double CRUISE_SPEED       = 0.25;
    private static final float  TURN_SPEED         = 4.0f;
    private static final double FOLLOW_RANGE       = 40.0;

    /**
     * All four values are in ticks: the wander-turn period with no target in range, cruising time
     * before a dive, dive length, and the cadence of wake particles.
     */
    private static final int RETARGET_INTERVAL = 100;
    private static final int DIVE_INTERVAL     = 3600;
    private static final int DIVE_DURATION     = 400;
    private static final int WAKE_INTERVAL     = 4;

    /**
     * Offset rotated by hull yaw in positionRider; because X and Z are zero, the rotation leaves
     * the turret straight above the hull center at height 3.7.
     */
    private static final double TURRET_LOCAL_X = 0.0;
    private static final double TURRET_LOCAL_Y = 3.7;
    private static final double TURRET_LOCAL_Z = 0.0;

    /**
     * One volley of 8 bombs at most every 300 ticks, only at targets within 28 blocks.
     */
    private static final int    MORTAR_COUNT    = 8;
    private static final int    MORTAR_INTERVAL = 300;
    private static final double MORTAR_RANGE    = 28.0;
    private static final double MORTAR_DAMAGE   = 12.0;

    private static final int    TORPEDO_INTERVAL = 200;
    private static final double TORPEDO_RANGE    = 40.0;
    private static final double TORPEDO_DAMAGE   = 18.0;
    /**
     * Sideways offset of each torpedo tube; one torpedo is fired from each side of the hull
     * center.
     */
    private static final double TORPEDO_LOCAL_X  = 0.5;

    /**
     * Also used as the length of the terrain-avoidance turn.
     */
    private static final int EVADE_TICKS = 40;

    /**
     * Set once when the rising phase ends and never reset by this class.
     */
    private boolean hasSurfaced    = false;
    private int     hatchOpenTicks = 0;
    private int     aliveTicks     = 0;

    private int mortarCooldown  = 0;
    private int torpedoCooldown = 0;

    /**
     * Heading held after taking damage, applied inside updateTargetYaw.
     */
    private int   evadeTicks = 0;
    private float evadeYaw   = 0.0f;

    /**
     * Heading held after land is detected ahead; applied after updateTargetYaw, so it overrides
     * evasion and targeting.
     */
    private int   avoidTicks = 0;
    private float avoidYaw   = 0.0f;

    /**
     * Counts down only while circling a target; every 60 ticks the circling side flips.
     */
    private int   orbitTimer     = 0;
    private float orbitDirection = 1.0f;

    private OrcTurretEntity attachedTurret;

    /**
     * Heading that the rotation approaches by at most TURN_SPEED degrees per tick.
     */
    private float targetYaw;
    private boolean diving   = false;
    private int cruiseTimer  = 0;
    private int diveTimer    = 0;
    private int retargetTimer = 0;

    public OrcSubmarineEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ANVIL_PLACE;
    }

    @Override
    protected void registerGoals() {
        // Only target selectors are registered; all movement is computed in tick, not by goals.
        // Retaliation has the highest priority, and the hostile-mob selector skips other orc mobs.
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false, false));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, false,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, false, false));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Evasion and turret rage happen only when the damage was accepted; the hull veers 80
        // degrees to a random side for 40 ticks.
        boolean result = super.hurt(source, amount);
        if (result && attachedTurret != null && attachedTurret.isAlive()) attachedTurret.enterRage();
        if (result) {
            evadeTicks = EVADE_TICKS;
            evadeYaw   = this.getYRot() + (this.random.nextBoolean() ? 80.0f : -80.0f);
        }
        return result;
    }

    /**
     * Movement speed is 0 because tick sets velocity directly; a knockback resistance of 1.0 keeps
     * hits from pushing the hull.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,      800.0)
                .add(Attributes.ARMOR,            10.0)
                .add(Attributes.MOVEMENT_SPEED,   0.0)
                .add(Attributes.ATTACK_DAMAGE,    0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE,     FOLLOW_RANGE);
    }

    @Override
    public void tick() {
        super.tick();
        // Superclass ticking runs on both sides; all behavior below runs only on the server.
        if (this.level().isClientSide) return;
        // Server-side only from here on

        if (!(this.level() instanceof ServerLevel server)) return;

        // A dying hull removes its turret and stops updating, so aliveTicks stops counting.
        if (this.isDeadOrDying()) {
            if (attachedTurret != null) {
                attachedTurret.discard();
                attachedTurret = null;
            }
            return;
        }

        // Air is refilled every tick, so staying submerged never drowns it.
        this.setAirSupply(this.getMaxAirSupply());

        if (!hasSurfaced) {
            this.setDeltaMovement(this.getDeltaMovement().x, SURFACE_RISE_SPEED, this.getDeltaMovement().z);
            if (this.tickCount % WAKE_INTERVAL == 0) {
                server.sendParticles(ParticleTypes.BUBBLE,
                        this.getX(), this.getY() + 0.5, this.getZ(),
                        3, 0.3, 0.3, 0.3, 0.01);
            }
            // The rise ends when the block two above has no fluid or the hull's own block is not
            // water, so a hull that ends up out of water also counts as surfaced.
            if (this.level().getBlockState(this.blockPosition().above(2)).getFluidState().isEmpty()
                    || !this.level().getBlockState(this.blockPosition()).getFluidState().is(Fluids.WATER)) {
                hasSurfaced = true;
                this.setDeltaMovement(0, 0, 0);
                // Seeding targetYaw with the current rotation avoids a turn toward a stale default
                // heading.
                targetYaw = this.getYRot();
                server.sendParticles(ParticleTypes.SPLASH,
                        this.getX(), this.getY() + 1.0, this.getZ(),
                        20, 0.8, 0.2, 0.8, 0.06);
                server.sendParticles(ParticleTypes.BUBBLE_POP,
                        this.getX(), this.getY() + 1.2, this.getZ(),
                        10, 0.5, 0.1, 0.5, 0.02);
                server.playSound(null, this.blockPosition(), SoundEvents.GENERIC_SPLASH,
                        SoundSource.HOSTILE, 1.2f, 0.8f);
            }
        } else {
            // Decremented before updateTargetYaw reads it, so a 40-tick evasion steers for 39
            // ticks.
            if (evadeTicks > 0) evadeTicks--;

            ensureTurret(server);
            updateMortar(server);
            updateTorpedo(server);
            updateCruiseState();
            updateTargetYaw();
            if (avoidTicks > 0) { avoidTicks--; targetYaw = avoidYaw; }

            // Keeps 80% of the vertical speed set by updateCruiseState; for example, -0.125 while
            // sinking becomes -0.1.
            double downForward = this.getDeltaMovement().y * 0.8;
            // Horizontal speed is always 0.25 along the facing; a yaw of 0 moves toward +Z and a
            // yaw of 90 moves toward -X.
            this.setDeltaMovement(
                    -Mth.sin(this.getYRot() * Mth.DEG_TO_RAD) * CRUISE_SPEED,
                    downForward,
                    Mth.cos(this.getYRot() * Mth.DEG_TO_RAD) * CRUISE_SPEED);

            // At 4 degrees per tick, a full reversal of 180 degrees takes 45 ticks.
            this.setYRot(Mth.approachDegrees(this.getYRot(), targetYaw, TURN_SPEED));

            // If the block below water level three blocks ahead is not water, it picks a heading
            // 90 degrees left or right and holds it for 40 ticks over targeting and evasion.
            if (!isWaterAhead(3) && avoidTicks == 0) {
                avoidYaw = this.getYRot() + (this.random.nextBoolean() ? 90 : -90);
                avoidTicks = EVADE_TICKS;
                targetYaw = avoidYaw;
            }

            // Wake splashes appear 1.5 blocks behind the hull, opposite the forward vector used
            // for movement.
            if (this.tickCount % WAKE_INTERVAL == 0) {
                double back = 1.5;
                double wx = this.getX() + Mth.sin(this.getYRot() * Mth.DEG_TO_RAD) * back;
                double wz = this.getZ() - Mth.cos(this.getYRot() * Mth.DEG_TO_RAD) * back;
                server.sendParticles(ParticleTypes.SPLASH,
                        wx, this.getY() + 0.8, wz, 2, 0.3, 0.1, 0.3, 0.02);
                if (diving) {
                    server.sendParticles(ParticleTypes.BUBBLE,
                            this.getX(), this.getY() + 0.5, this.getZ(),
                            3, 0.3, 0.3, 0.3, 0.01);
                }
            }
        }

        aliveTicks++;
    }

    /**
     * After 3600 cruising ticks a 400-tick dive starts. diveTimer is incremented first, so values
     * 1 to 39 sink at 0.125 per tick, 41 to 360 hold depth, and 361 to 399 rise at the same rate.
     * Reaching 400 ends the dive, resets both timers and zeroes velocity.
     */
    private void updateCruiseState() {
        if (diving) {
            diveTimer++;
            double targetY = this.getY();
            if (diveTimer < 40)       targetY = this.getY() - 0.125;
            else if (diveTimer > 360) targetY = this.getY() + 0.125;
            this.setDeltaMovement(this.getDeltaMovement().x, targetY - this.getY(), this.getDeltaMovement().z);
            if (diveTimer >= DIVE_DURATION) {
                diving = false; diveTimer = 0; cruiseTimer = 0;
                // Only the vertical part of this reset lasts, because tick overwrites horizontal
                // speed right after.
                this.setDeltaMovement(0, 0, 0);
                if (this.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.SPLASH,
                            this.getX(), this.getY() + 1.0, this.getZ(),
                            12, 0.6, 0.2, 0.6, 0.05);
                }
            }
        } else {
            cruiseTimer++;
            if (cruiseTimer >= DIVE_INTERVAL) { diving = true; diveTimer = 0; }
        }
    }

    /**
     * Evasion takes priority. Otherwise a live target within 40 blocks picks a range band: beyond
     * 26 blocks steer at it, under 14 turn away, and in between circle at 90 degrees. With no such
     * target, every 100 ticks the hull turns 30 to 150 degrees to a random side.
     */
    private void updateTargetYaw() {
        LivingEntity target = this.getTarget();
        if (evadeTicks > 0) { targetYaw = evadeYaw; return; }

        if (target != null && target.isAlive() && !(this.distanceToSqr(target) > FOLLOW_RANGE * FOLLOW_RANGE)) {
            double dist = Math.sqrt(this.distanceToSqr(target));
            // Uses the same convention as the forward vector, so a target straight toward +Z gives
            // 0 degrees.
            float aimYaw = (float)(Mth.atan2(-(target.getX() - this.getX()), target.getZ() - this.getZ()) * (180.0 / Math.PI));
            if (dist > MORTAR_RANGE - 2.0) {
                targetYaw = aimYaw;
            } else if (dist < 14.0) {
                targetYaw = aimYaw + 180.0f;
            } else {
                orbitTimer--;
                if (orbitTimer <= 0) { orbitTimer = 60; orbitDirection = -orbitDirection; }
                targetYaw = aimYaw + 90.0f * orbitDirection;
            }
        } else {
            retargetTimer--;
            if (retargetTimer <= 0) {
                retargetTimer = RETARGET_INTERVAL;
                float turn = 30.0f + this.random.nextFloat() * 120.0f;
                targetYaw = this.getYRot() + (this.random.nextBoolean() ? turn : -turn);
            }
        }
    }

    private void updateMortar(ServerLevel server) {
        // The cooldown is not restarted while no target is in range, so a volley fires as soon as
        // one enters 28 blocks.
        if (mortarCooldown > 0) { mortarCooldown--; return; }
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.distanceToSqr(target) > MORTAR_RANGE * MORTAR_RANGE) return;

        // Bombs launch 4.5 blocks above the hull, within 10 degrees of the target bearing and at
        // 52 to 68 degrees of upward pitch.
        Vec3 launchPos = new Vec3(this.getX(), this.getY() + 4.5, this.getZ());
        float baseYaw  = (float)(Mth.atan2(-(target.getX() - this.getX()), target.getZ() - this.getZ()) * (180.0 / Math.PI));

        for (int i = 0; i < MORTAR_COUNT; i++) {
            float yawOff   = (this.random.nextFloat() * 2 - 1) * 10.0f;
            float pitchOff = (this.random.nextFloat() * 2 - 1) * 8.0f;
            float yaw   = (baseYaw + yawOff) * Mth.DEG_TO_RAD;
            float pitch = (60.0f + pitchOff) * Mth.DEG_TO_RAD;
            Vec3 dir = new Vec3(
                    -Mth.sin(yaw) * Mth.cos(pitch),
                    Mth.sin(pitch),
                    Mth.cos(yaw) * Mth.cos(pitch));
            OrcMortarBombEntity bomb = ModEntities.ORC_MORTAR_BOMB.get().create(server);
            // A null result from create skips that bomb, but the volley still counts as fired.
            if (bomb != null) { bomb.shoot(this, launchPos, dir, MORTAR_DAMAGE); server.addFreshEntity(bomb); }
        }
        mortarCooldown = MORTAR_INTERVAL;
    }

    /**
     * Once the cooldown is spent and a live target is within 40 blocks, it fires two torpedoes,
     * one from each side, then waits 200 ticks.
     */
    private void updateTorpedo(ServerLevel server) {
        if (torpedoCooldown > 0) { torpedoCooldown--; return; }
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.distanceToSqr(target) > TORPEDO_RANGE * TORPEDO_RANGE) return;

        float rad = this.getYRot() * Mth.DEG_TO_RAD;
        // Horizontal unit vector perpendicular to forward; for yaw 0 it is +X while forward is +Z.
        Vec3 right   = new Vec3( Mth.cos(rad), 0, Mth.sin(rad));
        Vec3 forward = new Vec3(-Mth.sin(rad), 0, Mth.cos(rad));

        for (int side : new int[]{-1, 1}) {
            // Each tube sits 1 block up, 2 blocks ahead and 0.5 to its side, and aims at the
            // target's vertical midpoint.
            Vec3 launchPos = new Vec3(this.getX(), this.getY() + 1.0, this.getZ())
                    .add(right.scale(side * TORPEDO_LOCAL_X))
                    .add(forward.scale(2.0));
            Vec3 aimDir = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ())
                    .subtract(launchPos).normalize();
            OrcTorpedoEntity t = ModEntities.ORC_TORPEDO.get().create(server);
            if (t != null) { t.shoot(this, launchPos, aimDir, target, TORPEDO_DAMAGE); server.addFreshEntity(t); }
        }
        torpedoCooldown = TORPEDO_INTERVAL;
    }

    private void ensureTurret(ServerLevel server) {
        // Before creating a turret, it adopts any live turret within 4 blocks of its bounding box
        // that rides nothing else.
        // The field starts null in every new instance, so without this search a fresh instance
        // would add a second turret beside an existing one.
        if (attachedTurret == null || !attachedTurret.isAlive()) {
            var nearby = server.getEntitiesOfClass(OrcTurretEntity.class,
                    this.getBoundingBox().inflate(4.0),
                    e -> e.isAlive() && (e.getVehicle() == null || e.getVehicle() == this));
            // If several turrets match, the first returned is adopted.
            attachedTurret = nearby.isEmpty() ? null : nearby.get(0);
            if (attachedTurret == null) {
                attachedTurret = ModEntities.ORC_TURRET.get().create(server);
                if (attachedTurret != null) {
                    // The new turret spawns at the hull position; positionRider moves it once it
                    // is riding.
                    attachedTurret.setPos(this.getX(), this.getY(), this.getZ());
                    server.addFreshEntity(attachedTurret);
                }
            }
        }
        if (attachedTurret == null) return;
        attachedTurret.attachTo(this);
        // Forced mounting is attempted only when the turret is not already riding this hull.
        if (attachedTurret.getVehicle() != this) attachedTurret.startRiding(this, true);
    }

    @Override
    public void positionRider(Entity passenger, Entity.MoveFunction f) {
        if (this.hasPassenger(passenger)) {
            float rad = this.getYRot() * Mth.DEG_TO_RAD;
            Vec3 pos = new Vec3(TURRET_LOCAL_X, TURRET_LOCAL_Y, TURRET_LOCAL_Z).yRot(rad)
                    .add(this.getX(), this.getY(), this.getZ());
            f.accept(passenger, pos.x, pos.y, pos.z);
        }
    }

    /**
     * Turrets are the only passengers this hull accepts.
     */
    @Override protected boolean canAddPassenger(Entity passenger) { return passenger instanceof OrcTurretEntity; }
    @Override public boolean isPushable() { return false; }

    /**
     * Samples the block one level below the hull's block, the given distance along the heading;
     * for yaw 0 and distance 3 it checks (x, y-1, z+3).
     */
    private boolean isWaterAhead(int distance) {
        double dx = -Mth.sin(this.getYRot() * Mth.DEG_TO_RAD) * distance;
        double dz =  Mth.cos(this.getYRot() * Mth.DEG_TO_RAD) * distance;
        BlockPos ahead = new BlockPos(
                (int) Math.floor(this.getX() + dx),
                this.blockPosition().getY() - 1,
                (int) Math.floor(this.getZ() + dz));
        return this.level().getBlockState(ahead).getFluidState().is(Fluids.WATER);
    }

    public boolean hasSurfaced()    { return hasSurfaced; }
    public boolean isDiving()       { return diving; }
    public int hatchOpenTicks()     { return hatchOpenTicks; }
    public int aliveTicks()         { return aliveTicks; }

    /**
     * The hull is 4.5 blocks wide and 5 tall.
     */
    public static EntityType.Builder<OrcSubmarineEntity> entityTypeBuilder() {
        return EntityType.Builder.of(OrcSubmarineEntity::new, MobCategory.MISC).sized(4.5f, 5.0f);
    }
}
