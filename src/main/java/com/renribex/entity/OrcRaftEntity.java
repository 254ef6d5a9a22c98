/*
 * A self-steering raft mob that sails the water surface on the server, finds or spawns its own
 * crew, and runs aground when it meets land. Each tick it keeps itself afloat and calls
 * ensurePassengers to seat a gunner and two paddlers. It then either runs the beached countdown to
 * discard, or steers: updateTargetYaw picks a heading toward the current target or a random wander
 * heading, velocity is set along the present yaw, and the yaw turns toward that heading.
 * isWaterAhead and isNearShore decide when it beaches. positionRider places riders on seat offsets
 * rotated by the raft's yaw.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

public class OrcRaftEntity extends PathfinderMob implements SeaOrcMob, WarMachine {

    // ── Movement tuning ───────────────────────────────────────────────────────
    private static final double CRUISE_SPEED = 0.45;   // blocks/tick forward
    /**
     * Caps the yaw change per tick through Mth.approachDegrees, so a 120° swing takes 20 ticks.
     */
    private static final float  TURN_SPEED   = 6.0F;   // degrees/tick max
    /**
     * Wander re-roll period in ticks, used by updateTargetYaw only when there is no target to
     * chase.
     */
    private static final int    RETARGET_INTERVAL = 80;
    /**
     * Serves both as the FOLLOW_RANGE attribute for the target goals and as the chase cutoff in
     * updateTargetYaw, where it is compared squared (1600).
     */
    private static final double FOLLOW_RANGE      = 40.0;
    private static final int    WAKE_INTERVAL     = 3; // wake particle cadence

    // ── Passenger seat offsets (local space, rotated by boat yaw) ─────────────
    // Gunner at the center, two paddlers on the port and starboard sides.
    private static final double GUNNER_LOCAL_Y     = 0.50;
    private static final double GUNNER_LOCAL_X     = 0.0;
    private static final double GUNNER_LOCAL_Z     = 0.0;
    private static final double PASSENGER_LOCAL_Y  = 0.0;
    /**
     * The paddler seats sit 0.9 blocks either side of the centre line in local X; positionRider
     * picks PASSENGER2 when the rider's side is 1 and PASSENGER1 for any other value.
     */
    private static final double PASSENGER1_LOCAL_X = -0.9;
    private static final double PASSENGER1_LOCAL_Z = 0.0;
    private static final double PASSENGER2_LOCAL_X = 0.9;
    private static final double PASSENGER2_LOCAL_Z = 0.0;

    // ── Beach detection ───────────────────────────────────────────────────────
    private static final double BEACH_RANGE      = 6.0;
    /** How often (ticks) to check for beaching. */
    private static final int    CHECK_INTERVAL   = 20;
    /** Ticks after beaching before discard (20 s). */
    private static final int    BEACHED_LIFETIME_TICKS = 400;

    // ── State ─────────────────────────────────────────────────────────────────
    private float   targetYaw;
    /**
     * Starts at 0, so the first wandering tick picks a heading at once.
     */
    private int     retargetTimer = 0;
    /**
     * Set when the shore is hit; nothing in this class clears it, so a beached raft never steers
     * again.
     */
    private boolean beached       = false;
    private int     beachedTimer  = 0;
    private int     beachCheckTimer = 0;
    /**
     * Crew references kept across ticks; ensurePassengers replaces any that are null or dead.
     */
    private OrcRaftGunnerEntity attachedGunner;
    private OrcSeaInvaderEntity attachedPassenger1; // port side
    private PrimitiveOrcScimitarEntity attachedPassenger2; // starboard side

    // =========================================================================

    public OrcRaftEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * The hitbox is 2.0 wide and 0.8 tall, registered in the MISC category.
     */
    public static EntityType.Builder<OrcRaftEntity> entityTypeBuilder() {
        return EntityType.Builder.<OrcRaftEntity>of(OrcRaftEntity::new, MobCategory.MISC)
                .sized(2.0f, 0.8f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Movement speed is 0 because tick writes the velocity directly; no movement goal drives
        // the raft.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,        100.0)
                .add(Attributes.ARMOR,               2.0)
                .add(Attributes.MOVEMENT_SPEED,     0.0)
                .add(Attributes.ATTACK_DAMAGE,      0.0)   // rams don't damage — gun does
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE,       FOLLOW_RANGE);
    }

    // ── Goals ─────────────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        // Only target selectors are registered; the chosen target feeds updateTargetYaw and
        // nothing else.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false, true));
        // Hostile mobs are picked unless they are orc mobs, so the raft never chases a fellow orc.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class, false,
                t -> t instanceof Enemy && !(t instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, false, true));
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();

        // Steering, crew handling and beaching all run only on the server.
        if (level().isClientSide()) return;

        if (!(level() instanceof ServerLevel serverLevel)) return;

        // Never run out of air
        this.setAirSupply(this.getMaxAirSupply());

        // Keep at water surface — rise if submerged, sink toward water if dropped above it
        if (this.isInWater()) {
            // A fixed upward 0.08 while in water lifts a submerged raft until it is no longer in
            // water.
            this.setDeltaMovement(this.getDeltaMovement().x, 0.08, this.getDeltaMovement().z);
        } else if (this.getDeltaMovement().y < 0
                && this.level().getBlockState(this.blockPosition().below()).getFluidState().is(Fluids.WATER)) {
            // Above water and falling, this adds 0.03 to the vertical speed, capped at 0, so it
            // only brakes the fall. For example, -0.10 becomes -0.07, and -0.02 becomes 0.0
            // instead of rising.
            this.setDeltaMovement(this.getDeltaMovement().x,
                    Math.min(this.getDeltaMovement().y + 0.03, 0.0),
                    this.getDeltaMovement().z);
        }

        // Spawn/re-bind passengers, then keep them facing the same direction as the raft
        ensurePassengers(serverLevel);
        // Paddlers still riding this raft get its yaw on body and head each tick so they face
        // forward. A dismounted one is left alone, and the gunner aims on its own.
        if (attachedPassenger1 != null && attachedPassenger1.getVehicle() == this) {
            attachedPassenger1.setYRot(this.getYRot());
            attachedPassenger1.yBodyRot = this.getYRot();
            attachedPassenger1.yHeadRot = this.getYRot();
        }
        if (attachedPassenger2 != null && attachedPassenger2.getVehicle() == this) {
            attachedPassenger2.setYRot(this.getYRot());
            attachedPassenger2.yBodyRot = this.getYRot();
            attachedPassenger2.yHeadRot = this.getYRot();
        }

        // The beached branch returns early, skipping steering, beach detection and the wake.
        if (beached) {
            // Hold still, run the discard timer
            this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
            beachedTimer++;
            // 400 ticks after beaching the raft releases splash and smoke particles and removes
            // itself.
            if (beachedTimer >= BEACHED_LIFETIME_TICKS) {
                if (serverLevel != null) {
                    serverLevel.sendParticles(ParticleTypes.SPLASH,
                            this.getX(), this.getY() + 0.5, this.getZ(),
                            12, 0.6, 0.3, 0.6, 0.05);
                    serverLevel.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                            this.getX(), this.getY() + 0.8, this.getZ(),
                            8, 0.4, 0.2, 0.4, 0.02);
                }
                this.discard();
            }
            return;
        }

        // ── Steering ──────────────────────────────────────────────────────────
        updateTargetYaw();

        // Move in current heading
        // yRot 0 = south = +Z  (forward when vehicle spawned with yRot 0)
        double vy = this.getDeltaMovement().y * 0.8; // bleed any falling motion
        // Horizontal speed is forced to CRUISE_SPEED along the current yaw before the turn below,
        // so this tick moves on last tick's heading. Yaw 0 gives (0, vy, 0.45) and yaw 90 gives
        // (-0.45, vy, ~0), while vy keeps 80% of the previous vertical speed.
        this.setDeltaMovement(
                -Mth.sin(this.getYRot() * Mth.DEG_TO_RAD) * CRUISE_SPEED,
                vy,
                Mth.cos(this.getYRot() * Mth.DEG_TO_RAD) * CRUISE_SPEED
        );

        // Turn toward target (vanilla-style smooth rotation)
        float currentYaw = this.getYRot();
        // approachDegrees turns at most 6° along the shorter arc, so targetYaw never needs
        // wrapping into [-180, 180).
        this.setYRot(Mth.approachDegrees(currentYaw, targetYaw, TURN_SPEED));

        // ── Beach detection ───────────────────────────────────────────────────
        beachCheckTimer++;
        // No water 3 blocks ahead, or enough land nearby
        boolean hitShore = !isWaterAhead(3) || isNearShore(serverLevel);
        // Both probes run every tick; beaching needs hitShore, and the counter just wraps to 0 on
        // a hit or after CHECK_INTERVAL ticks.
        if (hitShore || beachCheckTimer >= CHECK_INTERVAL) {
            beachCheckTimer = 0;
            if (hitShore) {
                // Setting beached also stops ensurePassengers from remounting the two paddlers, so
                // they stay ashore, while the gunner is still forced back on.
                beached = true;
                // Sea invader jumps off as a foot landing troop
                if (attachedPassenger1 != null) attachedPassenger1.startBeachLanding();
                // Scimitar dismounts onto the beach
                if (attachedPassenger2 != null) attachedPassenger2.stopRiding();
                serverLevel.sendParticles(ParticleTypes.SPLASH,
                        this.getX(), this.getY() + 0.5, this.getZ(),
                        10, 0.5, 0.2, 0.5, 0.04);
            }
        }

        // ── Wake particles behind stern ───────────────────────────────────────
        if (this.tickCount % WAKE_INTERVAL == 0) {
            // Stern is behind the bow — approx 1.5 blocks in -forward direction
            double sternX = this.getX() + Mth.sin(this.getYRot() * Mth.DEG_TO_RAD) * 1.5;
            // The stern lies 1.5 blocks against the forward vector (-sin, cos), hence the signs
            // flipped from the movement code.
            double sternZ = this.getZ() - Mth.cos(this.getYRot() * Mth.DEG_TO_RAD) * 1.5;
            serverLevel.sendParticles(ParticleTypes.SPLASH,
                    sternX, this.getY() + 0.8, sternZ,
                    2, 0.3, 0.1, 0.3, 0.02);
        }
    }

    // ── Steering helpers ─────────────────────────────────────────────────────

    private void updateTargetYaw() {
        LivingEntity target = this.getTarget();
        // Chases only a live target within FOLLOW_RANGE; otherwise it falls through to wandering.
        if (target != null && target.isAlive() && this.distanceToSqr(target) <= FOLLOW_RANGE * FOLLOW_RANGE) {
            // Steer toward target
            float toTargetYaw = (float) (Mth.atan2(
                    -(target.getX() - this.getX()),
                    target.getZ() - this.getZ()) * 57.29577951308232);
            // atan2(-dx, dz) in degrees follows the yaw convention (0 = +Z, 90 = -X); a target due
            // east (dx 1, dz 0) gives -90.
            this.targetYaw = toTargetYaw;
            return;
        }

        // Wander: pick a new random heading every RETARGET_INTERVAL ticks
        retargetTimer--;
        // retargetTimer counts down only on wandering ticks, and each expiry rolls a new heading.
        if (retargetTimer <= 0) {
            retargetTimer = RETARGET_INTERVAL;
            // The offset is 30 to 150 degrees to a random side of the current yaw; nextFloat 0.5
            // with nextBoolean false gives 90, so targetYaw = yaw - 90.
            float bias = 30f + this.random.nextFloat() * 120f;
            this.targetYaw = this.getYRot() + (this.random.nextBoolean() ? bias : -bias);
        }
    }

    /** True when there is open water N blocks ahead. */
    private boolean isWaterAhead(int dist) {
        // Probes the point dist blocks along the heading, at the block under the raft's y - 0.5.
        // With yaw 0 and dist 3 it checks floor(x), floor(y - 0.5), floor(z + 3).
        double ax = -Mth.sin(this.getYRot() * Mth.DEG_TO_RAD) * dist;
        double az =  Mth.cos(this.getYRot() * Mth.DEG_TO_RAD)  * dist;
        int wx = (int) Math.floor(this.getX() + ax);
        int wz = (int) Math.floor(this.getZ() + az);
        int wy = (int) Math.floor(this.getY() - 0.5);
        return this.level().getBlockState(new BlockPos(wx, wy, wz))
                .getFluidState().is(Fluids.WATER);
    }

    /** True when more than 35% of a square grid around the raft is not water (fast shore check). */
    private boolean isNearShore(ServerLevel level) {
        // Samples a 7×7 grid of 49 columns at the same layer as isWaterAhead. More than 35% means
        // at least 18 non-water blocks, since 17/49 is about 0.347.
        int radius = 3;
        int land = 0, total = 0;
        int wy = (int) Math.floor(this.getY() - 0.5);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                total++;
                BlockState state =
                        level.getBlockState(new BlockPos(
                                (int) Math.floor(this.getX() + dx), wy, (int) Math.floor(this.getZ() + dz)));
                if (!state.getFluidState().is(Fluids.WATER)) land++;
            }
        }
        return total > 0 && (double) land / total > 0.35;
    }

    // ── Passenger management ─────────────────────────────────────────────────

    private void ensurePassengers(ServerLevel level) {
        // ── Gunner ────────────────────────────────────────────────────────────
        if (attachedGunner == null || !attachedGunner.isAlive()) {
            // A missing or dead gunner is first replaced by the first live gunner returned within
            // 4 blocks of the bounding box that is unmounted or already on this raft. Only if none
            // exists is a new one created 1 block above the raft; if create returns null the slot
            // stays empty until the next tick.
            attachedGunner = level.getEntitiesOfClass(
                            OrcRaftGunnerEntity.class,
                            this.getBoundingBox().inflate(4.0),
                            e -> e.isAlive() && (e.getVehicle() == null || e.getVehicle() == this))
                    .stream().findFirst().orElse(null);
            if (attachedGunner == null) {
                attachedGunner = ModEntities.RAFT_GUNNER.get().create(level);
                if (attachedGunner != null) {
                    attachedGunner.setPos(this.getX(), this.getY() + 1.0, this.getZ());
                    level.addFreshEntity(attachedGunner);
                }
            }
        }
        // Forced mounting is retried every tick, so a gunner that leaves the raft is put back on
        // the next tick.
        if (attachedGunner != null && attachedGunner.getVehicle() != this) {
            // Forced mount
            attachedGunner.startRiding(this, true);
        }

        // ── Passenger 1 — Sea Invader (port paddler) ──────────────────────────
        if (attachedPassenger1 == null || !attachedPassenger1.isAlive()) {
            // The same find-or-create rule as the gunner, so a killed paddler is replaced by the
            // next tick, even while beached.
            attachedPassenger1 = level.getEntitiesOfClass(
                            OrcSeaInvaderEntity.class,
                            this.getBoundingBox().inflate(4.0),
                            e -> e.isAlive() && (e.getVehicle() == null || e.getVehicle() == this))
                    .stream().findFirst().orElse(null);
            if (attachedPassenger1 == null) {
                attachedPassenger1 = ModEntities.SEA_INVADER.get().create(level);
                if (attachedPassenger1 != null) {
                    attachedPassenger1.setPos(this.getX(), this.getY() + 1.0, this.getZ());
                    level.addFreshEntity(attachedPassenger1);
                }
            }
        }
        if (attachedPassenger1 != null) {
            // Side is set again every tick; 0 maps to the PASSENGER1 seat in positionRider.
            attachedPassenger1.setSide(0);
            // Once beached, the paddler is never remounted, so the landing party stays on land.
            if (!beached && attachedPassenger1.getVehicle() != this) {
                attachedPassenger1.startRiding(this, true);
            }
        }

        // ── Passenger 2 — Scimitar (starboard paddler) ────────────────────────
        if (attachedPassenger2 == null || !attachedPassenger2.isAlive()) {
            attachedPassenger2 = level.getEntitiesOfClass(
                            PrimitiveOrcScimitarEntity.class,
                            this.getBoundingBox().inflate(4.0),
                            e -> e.isAlive() && (e.getVehicle() == null || e.getVehicle() == this))
                    .stream().findFirst().orElse(null);
            if (attachedPassenger2 == null) {
                attachedPassenger2 = ModEntities.PRIMITIVE_ORC_SCIMITAR.get().create(level);
                if (attachedPassenger2 != null) {
                    attachedPassenger2.setPos(this.getX(), this.getY() + 1.0, this.getZ());
                    level.addFreshEntity(attachedPassenger2);
                }
            }
        }
        if (attachedPassenger2 != null) {
            // Side 1 is the value positionRider maps to the PASSENGER2 offset.
            attachedPassenger2.setSide(1);
            if (!beached && attachedPassenger2.getVehicle() != this) {
                attachedPassenger2.startRiding(this, true);
            }
        }
    }

    @Override
    public void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        // Ignores entities that are not riding this raft.
        if (!this.hasPassenger(passenger)) return;

        // Rotate local offset by the raft's current yaw so seats stay
        // correct when the boat turns.
        float yawRad = this.getYRot() * Mth.DEG_TO_RAD;

        double lx, ly, lz;
        if (passenger instanceof OrcRaftGunnerEntity) {
            lx = GUNNER_LOCAL_X; ly = GUNNER_LOCAL_Y; lz = GUNNER_LOCAL_Z;
        } else if (passenger instanceof OrcSeaInvaderEntity p1) {
            lx = p1.getSide() == 1 ? PASSENGER2_LOCAL_X : PASSENGER1_LOCAL_X;
            lz = p1.getSide() == 1 ? PASSENGER2_LOCAL_Z : PASSENGER1_LOCAL_Z;
            ly = PASSENGER_LOCAL_Y;
        } else {
            return;
        }

        // Vec3.yRot rotates the local seat by the raft's yaw before adding the raft's position; at
        // yaw 90° the side-0 seat (-0.9, 0, 0) lands at +0.9 in Z.
        Vec3 pos = new Vec3(lx, ly, lz).yRot(yawRad).add(this.getX(), this.getY(), this.getZ());
        moveFunction.accept(passenger, pos.x, pos.y, pos.z);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Ordinary mounting accepts only gunner and OrcSeaInvaderEntity types, and
        // ensurePassengers mounts with the force flag set.
        return passenger instanceof OrcRaftGunnerEntity
                || passenger instanceof OrcSeaInvaderEntity;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return super.hurt(source, amount);
    }

}
