package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModItems;
import com.renribex.client.DodgeAfterimage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.joml.Vector3f;

/**
 * Shared base for orcs. The shield lives in synced data so clients can draw it, and all decay,
 * healing, pack calls, investigation and mount driving run only on the server, after super.tick().
 */
public abstract class OrcBaseEntity extends Monster implements OrcMob {

    // photosynthesis heal interval (ticks)
    private static final int PHOTO_INTERVAL_TICKS = 40;
    // Synced shield pool (0 == no shield).
    private static final EntityDataAccessor<Integer> DATA_SHIELD =
            SynchedEntityData.defineId(OrcBaseEntity.class, EntityDataSerializers.INT);
    // Color of the shield particle ring.
    private static final Vector3f SHIELD_COLOR = new Vector3f(0.4f, 1.0f, 0.5f);
    private static final int SHIELD_DECAY_TICKS = 100; // 5s between shield decay steps

    // Bumps once per dodge; client reads it to fire a one-shot afterimage.
    private static final EntityDataAccessor<Integer> DATA_AFTERIMAGE_SERIAL =
            SynchedEntityData.defineId(OrcBaseEntity.class, EntityDataSerializers.INT);
    private DodgeAfterimage afterimage = null;

    // Death-site investigation: walks to the site, lingers 3s,
    // then gives up for a period.
    private BlockPos investigatePos = null;
    private int investigateTicks = 0;
    private int investigateRepath = 0;
    private int investigateCooldown = 0;

    private static final double ALLY_CALL_RADIUS = 16.0;
    // How often (ticks) an engaged orc calls nearby orcs onto its target.
    private static final int ALLY_CALL_INTERVAL = 40;

    /** Mount-control state. lastMount remembers the last ridden mount so it can be
     *  released; mountWanderDir is an idle mount's heading. */
    private Mob lastMount = null;
    // Which side this orc rides on; set via setSide().
    private int passengerSide = 0;

    public void setSide(int side) {
        this.passengerSide = side;
    }

    public int getSide() {
        return this.passengerSide;
    }

    private float mountWanderDir = 0.0F;
    // NBT tag storing the game-time of the last mobility skill use.
    private static final String NBT_MOBILITY = "renribex_last_mobility";
    // ── Horde tags ───────────────────────────────────────────────────────
    public static final String TAG_HORDE_MEMBER = "orc_horde_member";
    public static final String TAG_HORDE_EXPIRE = "orc_horde_expire";
    public static final String TAG_HORDE_FAR_SINCE = "orc_horde_far_since";
    /** Persistent-data flag set on a summoned mount. */
    public static final String TAG_SUMMONED_MOUNT = "orc_summoned_mount";

    protected OrcBaseEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // register any flagged exclusive abilities at PRIORITY 0
        if (this instanceof MeleeOrcMob m) {
            // In the goal selector, priority 0 is the highest priority.
            if (m.hasDodge()) this.goalSelector.addGoal(0, new OrcDodgeGoal(this));
            if (m.hasLunge()) this.goalSelector.addGoal(0, new OrcLungeGoal(this));
        }
    }

    /** Clears the private persistenceRequired flag so this orc can despawn again. */
    public void markDespawnable() {
        try {
            // The private field is reached by name. If it cannot be found or set, the exception is
            // swallowed and the flag keeps its current value.
            java.lang.reflect.Field f = Mob.class.getDeclaredField("persistenceRequired");
            f.setAccessible(true);
            f.setBoolean(this, false);
        } catch (ReflectiveOperationException ignored) {}
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SHIELD, 0);
        builder.define(DATA_AFTERIMAGE_SERIAL, 0);
    }

    /** read side of triggerAfterimage(); client polls to spot bumps */
    public int afterimageSerial() {
        return this.entityData.get(DATA_AFTERIMAGE_SERIAL);
    }

    /** lazily created afterimage state of this entity (client) */
    public DodgeAfterimage afterimage() {
        if (this.afterimage == null) this.afterimage = new DodgeAfterimage();
        return this.afterimage;
    }

    /** server-side: bump the serial so every tracking client fires its echo */
    public void triggerAfterimage() {
        if (this.level().isClientSide()) return;
        // Every call changes the value, which is what lets tracking clients notice a new dodge.
        // Calls on the client are ignored because only the server writes synced data.
        this.entityData.set(DATA_AFTERIMAGE_SERIAL, this.afterimageSerial() + 1);
    }

    /** game-time of the last mobility skill use */
    public long lastMobilityTime() {
        return this.getPersistentData().getLong(NBT_MOBILITY);
    }

    /** true once the given cooldown has elapsed since lastMobilityTime() */
    public boolean mobilityReady(int cooldownTicks) {
        return this.level().getGameTime() - this.lastMobilityTime() >= cooldownTicks;
    }

    /** stamp the given time as the latest mobility use */
    public void markMobilityUsed(long gameTime) {
        this.getPersistentData().putLong(NBT_MOBILITY, gameTime);
    }

    @Override
    public int getShieldHealth() {
        return this.entityData.get(DATA_SHIELD);
    }

    @Override
    public void setShieldHealth(int h) {
        // Negative values are clamped to 0, which means no shield.
        this.entityData.set(DATA_SHIELD, Math.max(0, h));
    }

    @Override
    public void investigate(BlockPos pos) {
        // Already on a case, or lying low after giving up - ignore new reports.
        if (this.investigatePos != null || this.investigateCooldown > 0) return;
        this.investigatePos = pos;
    }

    /** Step-up height shared by all orcs; subclasses may override. */
    public float maxUpStep() {
        return 2.0f;
    }

    /** Drops a random amount of orc scrap in the min..max range. */
    protected void dropOrcScrap(int min, int max) {
        if (max < min) return;
        // With min 1 and max 3, nextInt(3) yields 0..2, so n is 1..3. When max equals min, exactly
        // min drops with no roll. A max below min, or an n of 0 or less, drops nothing.
        int n = min + (max > min ? this.random.nextInt(max - min + 1) : 0);
        if (n > 0) this.spawnAtLocation(new net.minecraft.world.item.ItemStack(ModItems.ORC_SCRAP.get(), n));
    }

    /** Creates a primitive orc of a uniformly random type. */
    public static Mob createPrimitiveOrc(net.minecraft.server.level.ServerLevel l, RandomSource rnd) {
        // Each of the six types has a 1/6 chance. The array is rebuilt per call, so registry
        // values are read at call time.
        EntityType<?>[] pool = {
            ModEntities.PRIMITIVE_ORC.get(), ModEntities.PRIMITIVE_ORC_SHOOTER.get(),
            ModEntities.PRIMITIVE_ORC_CANNONEER.get(), ModEntities.PRIMITIVE_ORC_MORTAR_PASSENGER.get(),
            ModEntities.PRIMITIVE_ORC_SCIMITAR.get(), ModEntities.ORC_WAVEBREAKER.get() };
        EntityType<?> type = pool[rnd.nextInt(pool.length)];
        return (Mob) type.create(l);
    }

    /** Uniformly random primitive goblin type. */
    public static EntityType<?> randomPrimitiveGoblin(RandomSource rnd) {
        EntityType<?>[] pool = { ModEntities.GOBLIN.get(), ModEntities.GOBLIN_THROWER.get() };
        return pool[rnd.nextInt(pool.length)];
    }

    /** Uniformly random wasteland goblin type. */
    public static EntityType<?> randomWastelandGoblin(RandomSource rnd) {
        EntityType<?>[] pool = { ModEntities.GOBLIN_ASSAULT.get(), ModEntities.GOBLIN_RIOT.get() };
        return pool[rnd.nextInt(pool.length)];
    }

    // Only spawn-egg, command, event and mob-summoned spawns are kept (with +0.4
    // knockback resistance); any other spawn reason discards the orc.
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, SpawnGroupData spawnData) {
        // The +0.4 is added to the current base value, so it stacks if finalizeSpawn runs more
        // than once. For any other spawn reason the orc is discarded and spawnData is returned
        // without calling super.
        if (reason == MobSpawnType.SPAWN_EGG || reason == MobSpawnType.COMMAND
                || reason == MobSpawnType.EVENT || reason == MobSpawnType.MOB_SUMMONED) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance kb =
                    this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
            if (kb != null) kb.setBaseValue(kb.getBaseValue() + 0.4); // horde-wide base
            return super.finalizeSpawn(level, difficulty, reason, spawnData);
        }
        // any other spawn reason is not allowed
        this.discard();
        return spawnData;
    }

    @Override
    public void tick() {
        super.tick();
        this.tickShield();
        if (this.level().isClientSide) return;
        this.photoSynthesis();
        this.tickMountControl();
        this.tickInvestigate();
        this.tickAllyCall();
    }

    /** pack mentality: an engaged orc wakes nearby orcs that have nothing
     *  better to do and pushes them onto its target. */
    private void tickAllyCall() {
        // The call timing keys off each orc's own tickCount, so nearby orcs call on different
        // ticks.
        if (this.tickCount % ALLY_CALL_INTERVAL != 0) return;
        LivingEntity t = this.getTarget();
        // Riding orcs never call allies.
        if (t == null || !t.isAlive() || this.isPassenger()) return;
        for (Mob other : this.level().getEntitiesOfClass(Mob.class,
                this.getBoundingBox().inflate(ALLY_CALL_RADIUS))) {
            if (other == this || !(other instanceof OrcMob) || !other.isAlive()) continue;
            // Only orcs without a live target are redirected. An ongoing fight is never
            // overridden.
            if (other.getTarget() == null || !other.getTarget().isAlive())
                other.setTarget(t);
        }
    }

    /** Investigation: walk to the death site, wait 3s, then disperse for a
     *  while (cooldown). Any orc carrying a target or riding drops the investigation. */
    private void tickInvestigate() {
        // The cooldown runs down even while nothing is being investigated.
        if (this.investigateCooldown > 0) this.investigateCooldown--;
        if (this.investigatePos == null) return;
        if (this.getTarget() != null || this.isPassenger()) { // fighting or mounted: forget it
            this.investigatePos = null;
            this.investigateTicks = 0;
            this.investigateRepath = 0;
            this.getNavigation().stop();
            return;
        }
        double distSqr = this.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(this.investigatePos));
        // Being within 3 blocks of the block centre counts as arrived. Squared distances are
        // compared, so 9.0 is the threshold.
        if (distSqr < 3.0 * 3.0) {
            // arrived: lingers 3 seconds, then gives up and pulls back
            if (++this.investigateTicks >= 60) {
                this.investigatePos = null;
                this.investigateTicks = 0;
                this.investigateCooldown = 200; // ~10s before the next report is honored
            }
        } else {
            this.investigateTicks = 0;
            // The repath counter starts at 0, so the first out-of-range tick paths at once, then
            // again every 20 ticks.
            if (--this.investigateRepath <= 0) {
                this.investigateRepath = 20;
                this.getNavigation().moveTo(this.investigatePos.getX() + 0.5,
                                            this.investigatePos.getY(),
                                            this.investigatePos.getZ() + 0.5, 1.0);
            }
        }
    }

    // Server decays the shield; client draws the particle ring while it lasts.
    private void tickShield() {
        if (this.level().isClientSide) {
            int shield = this.getShieldHealth();
            // Particles are drawn every 4th tick: 4 layers × 4 particles = 16 dust particles per
            // burst.
            if (shield <= 0 || this.tickCount % 4 != 0) return;
            // spinning ring at varied heights/radii so the field reads as volume
            // not a single hoop
            double baseR = this.getBbWidth() * 0.8 + 0.45;
            double h = this.getBbHeight();
            // Each layer holds a height fraction, a radius factor and a phase offset in radians.
            // With a bbWidth of 0.6, baseR is 0.93 and the top layer radius is 0.465.
            double[][] layers = {{0.30, 0.80, 0.0}, {0.52, 1.00, 1.05}, {0.72, 0.85, 2.09}, {0.92, 0.50, 3.14}};
            // The ring turns 0.09 rad per tick, about 1.8 rad per second.
            double angleBase = this.tickCount * 0.09;
            for (double[] l : layers) {
                double y = this.getY() + h * l[0], r = baseR * l[1], phase = l[2];
                for (int i = 0; i < 4; i++) {
                    double a = angleBase + phase + i * (Math.PI / 2);
                    this.level().addParticle(new DustParticleOptions(SHIELD_COLOR, 0.9f),
                                             this.getX() + Math.cos(a) * r, y, this.getZ() + Math.sin(a) * r, 0, 0, 0);
                }
            }
        } else {
            // A shield of 10 lasts about 1000 ticks. Because decay keys off tickCount, the first
            // step may come sooner than 100 ticks after the shield is set.
            if (this.getShieldHealth() > 0 && this.tickCount % SHIELD_DECAY_TICKS == 0) {
                this.setShieldHealth(this.getShieldHealth() - 1);
            }
        }
    }

    // Heals 1 HP every PHOTO_INTERVAL_TICKS while in daylight under open sky.
    private void photoSynthesis() {
        // At full health nothing is checked further.
        if (this.getHealth() >= this.getMaxHealth()) return;
        if (this.tickCount % PHOTO_INTERVAL_TICKS != 0) return;
        // Sky access is tested at the orc's own block position.
        if (this.level().isDay() && this.level().canSeeSky(this.blockPosition())) {
            this.heal(1.0F);
        }
    }

    /* An orc driving a Pig/Horse steers it manually: with a target it charges
     straight at it, otherwise it wanders in a random heading. The mount's AI is
     switched off and it gets speed/jump boosts while driven. When the orc is no
     longer riding, the last mount is released once nobody alive rides it. */
    private void tickMountControl() {
        boolean onBetterMount = this.isPassenger()
            && this.getVehicle() instanceof Mob m
            && (m instanceof net.minecraft.world.entity.animal.Pig
                || m instanceof net.minecraft.world.entity.animal.horse.AbstractHorse);
        if (onBetterMount) {
            Mob mount = (Mob) this.getVehicle();
            this.lastMount = mount;
            // driver seat only
            if (mount.getPassengers().isEmpty() || mount.getPassengers().get(0) != this) return; // gunner/passenger

            // The effects last 20 ticks and are reapplied every tick while driving, so they run
            // out about a second after driving stops even if releaseMount is never reached.
            mount.setNoAi(true); // driver replaces the vanilla AI
            mount.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 20, 3, false, false));
            mount.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.JUMP, 20, 4, false, false));

            LivingEntity target = this.getTarget();
            if (target != null && target.isAlive()) {
                double dx = target.getX() - mount.getX();
                double dz = target.getZ() - mount.getZ();
                // atan2 gives the heading in degrees from +X, and subtracting 90 turns it into
                // Minecraft yaw, where 0 faces +Z. For a target due +Z (dx 0, dz 1), atan2 is 90
                // and yaw is 0, so the move vector below is (0, vy, 0.55).
                float yaw = (float)(Mth.atan2(dz, dx) * (180F / Math.PI)) - 90F;
                mount.setYRot(yaw);
                mount.setYHeadRot(yaw);
                mount.yBodyRot = yaw;

                // 0.08 per tick is the downward pull. A grounded mount's downward speed is clamped
                // to 0.
                double vy = mount.getDeltaMovement().y - 0.08; // gravity
                if (mount.onGround() && vy < 0) vy = 0;

                // OBSTACLE AVOIDANCE: wall in front - jump
                if (mount.horizontalCollision || isFrontBlocked(mount)) {
                    vy = 0.9; // jump
                }

                double yawRad = Math.toRadians(yaw);
                double speed = 0.55;
                net.minecraft.world.phys.Vec3 vel = new net.minecraft.world.phys.Vec3(-Math.sin(yawRad) * speed, vy, Math.cos(yawRad) * speed);
                mount.move(net.minecraft.world.entity.MoverType.SELF, vel);
                // Delta movement is zeroed after the manual step, so the next tick rebuilds vy
                // from 0 - 0.08 rather than carrying the previous velocity.
                mount.setDeltaMovement(0, 0, 0);
            } else {
                // no target: pick a new random heading every 3 seconds and wander
                if (this.tickCount % 60 == 0) this.mountWanderDir = this.getRandom().nextFloat() * 2F * (float)Math.PI;
                float yaw = this.mountWanderDir * (180F / (float)Math.PI);
                mount.setYRot(yaw);
                mount.setYHeadRot(yaw);
                mount.yBodyRot = yaw;
                double vy = mount.getDeltaMovement().y - 0.08;
                if (mount.onGround() && vy < 0) vy = 0;

                // Wandering uses a lower jump (0.6) and reacts only to actual collisions, not the
                // forward probe.
                if (mount.horizontalCollision) vy = 0.6;

                net.minecraft.world.phys.Vec3 vel = new net.minecraft.world.phys.Vec3(-Math.sin(this.mountWanderDir) * 0.3, vy, Math.cos(this.mountWanderDir) * 0.3);
                mount.move(net.minecraft.world.entity.MoverType.SELF, vel);
                mount.setDeltaMovement(0, 0, 0);
            }
        } else {
            // Dismounted: release the last mount once nobody alive rides it
            if (this.lastMount != null && this.lastMount.isAlive() && !hasLiveRider(this.lastMount)) {
                releaseMount(this.lastMount);
            }
            this.lastMount = null;
        }
    }

    /** true if the block two ahead of the mount at head level is not air */
    private static boolean isFrontBlocked(LivingEntity mount) {
        // The probe offset is floor(look * 2). A look.x of 0.4 gives floor(0.8) = 0 and -0.4 gives
        // -1, so shallow headings probe the mount's own column on that axis.
        net.minecraft.world.phys.Vec3 look = mount.getLookAngle();
        net.minecraft.core.BlockPos front = mount.blockPosition();
        // 2 blocks ahead along the look direction
        net.minecraft.core.BlockPos ahead = front.offset(
            net.minecraft.util.Mth.floor(look.x * 2),
            1, // head level
            net.minecraft.util.Mth.floor(look.z * 2)
        );
        // Any non-air block counts as blocked, including non-solid ones.
        return !mount.level().getBlockState(ahead).isAir();
    }

    /** Marks a mob as a summoned mount (persistent-data flag). */
    public static void markSummonedMount(Mob mount) {
        mount.getPersistentData().putBoolean(TAG_SUMMONED_MOUNT, true);
    }

    public static boolean isSummonedMount(Mob mount) {
        return mount.getPersistentData().getBoolean(TAG_SUMMONED_MOUNT);
    }

    /** Gives the mount its AI back and strips the speed/jump effects.
     *  Shared by the dismount path and die(). */
    public static void releaseMount(Mob mount) {
        // Null and dead mounts are ignored.
        if (mount == null || !mount.isAlive()) return;
        mount.setNoAi(false);
        mount.removeEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED);
        mount.removeEffect(net.minecraft.world.effect.MobEffects.JUMP);
    }

    /** true if another live orc rides this mount */
    private static boolean hasOtherOrcRider(Mob mount, OrcBaseEntity self) {
        for (net.minecraft.world.entity.Entity p : mount.getPassengers()) {
            if (p != self && p instanceof OrcMob && p.isAlive()) return true;
        }
        return false;
    }

    /** true if any passenger of the mount is alive and not removed */
    public static boolean hasLiveRider(Mob mount) {
        for (net.minecraft.world.entity.Entity p : mount.getPassengers())
            if (!p.isRemoved() && p.isAlive()) return true;
        return false;
    }

    // On death, release the last mount unless another orc still rides it.
    @Override
    public void die(DamageSource source) {
        // The dying orc may still be listed as a passenger, so hasOtherOrcRider skips self when
        // deciding whether to release.
        super.die(source);
        Mob mount = this.lastMount;
        this.lastMount = null;
        if (mount != null && !hasOtherOrcRider(mount, this)) releaseMount(mount);
    }

    // Successful melee hits on living targets trigger a sweep.
    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity target) {
        // The sweep runs only when the base attack reports a hit.
        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity le) {
            com.renribex.util.MeleeSweep.trigger(this, le);
        }
        return hit;
    }
}
