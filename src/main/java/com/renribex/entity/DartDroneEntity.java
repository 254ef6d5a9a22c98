package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.entity.ai.ExoRangedAttackGoal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A lightly-armed tamed drone that rides on its owner's shoulder.
 *
 * Attacks hostiles from range with darts and follows the owner. Doesn't despawn.
 */
public class DartDroneEntity extends TamableAnimal implements RangedAttackMob, GeoEntity {

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    // Shoulder seat relative to the owner: height above the owner's feet and sideways
    // offset perpendicular to the owner's view direction.
    private static final double SHOULDER_HEIGHT = 1.4;
    private static final double SHOULDER_BACK   = 0.0;
    private static final double SHOULDER_SIDE   = 0.6; // outward from spine

    private static final float  ATTACK_DAMAGE = 6.0F;
    private static final double FOLLOW_SPEED  = 1.0;
    private static final float  FOLLOW_START  = 10.0F;
    private static final float  FOLLOW_STOP   = 2.0F;
    private static final double RANGED_SPEED  = 1.0;
    private static final int    RANGED_INTERVAL_MIN = 20; // ticks (~1 sec)
    private static final float  RANGED_RADIUS   = 20.0F;

    /** Upgrade values applied to fired darts. Defaults are baseline (no upgrades). */
    private double dartSpeedMult  = 1.0;
    private float  dartDamage     = ATTACK_DAMAGE;

    /**
     * The speed multiplier is floored at 0.5. Zero or negative damage keeps the current damage.
     */
    public void setDartUpgrades(double speedMult, float damage) {
        this.dartSpeedMult = Math.max(0.5, speedMult);
        this.dartDamage    = damage > 0 ? damage : this.dartDamage;
    }

    public DartDroneEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence: floating first, then the ranged attack, then following
        // the owner.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(4, new ExoRangedAttackGoal(this, RANGED_SPEED, RANGED_INTERVAL_MIN, RANGED_RADIUS));
        this.goalSelector.addGoal(6, new FollowOwnerGoal(this, FOLLOW_SPEED, FOLLOW_START, FOLLOW_STOP));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Defending the owner comes before its own retaliation; the nearest monsters come last.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // Darts are spawned only on the server.
        if (level().isClientSide) return;
        DartEntity dart = ModEntities.ORC_DART.get().create(level());
        // When create returns null, nothing is fired.
        if (dart == null) return;
        dart.setOwner(this);
        dart.setDamage(this.dartDamage);                // upgrade-aware damage
        dart.setSpeedMultiplier(this.dartSpeedMult);    // upgrade-aware speed
        // Spawn at the drone's mid-height.
        dart.setPos(this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ());
        Vec3 from = dart.position();
        Vec3 to   = target.position().add(0, target.getBbHeight() * 0.5, 0);
        // Compute a ballistic launch velocity that accounts for the dart's per-tick gravity.
        Vec3 delta = to.subtract(from);
        double dy  = delta.y;
        // Below 1e-4 of horizontal distance the target is straight above or below, and the arc
        // math would divide by zero.
        double d   = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        if (d < 1e-4) {
            // Target directly above or below — fire straight up.
            dart.setVelocity(new Vec3(0, 1.0, 0));
        } else {
            // Only the direction of the vector built here matters, because DartEntity.setVelocity
            // normalizes it and rescales it to 1.8 × the speed multiplier. The flight time treats
            // the full speed sp as horizontal. Example: d = 18, dy = 0, multiplier 1 gives t = 10,
            // vy = 0.25 and vx ≈ 1.78.
            double g   = 0.05; // dart gravity per tick
            // Launch speed including the upgrade multiplier.
            double sp  = 1.8 * this.dartSpeedMult;
            // Time to cover horizontal distance at speed sp.
            double t   = d / sp;
            // Required vy such that vy·t − ½·g·t² = dy → vy = (dy + ½·g·t²) / t.
            double vy  = (dy + 0.5 * g * t * t) / t;
            // Horizontal component solves vx² + vy² = sp² → vx = sqrt(sp² − vy²).
            double vx  = Math.sqrt(Math.max(0, sp * sp - vy * vy));
            // vx drops below 0.01 once the needed vy reaches about sp, for example with a target
            // far above at close range.
            if (Double.isNaN(vx) || vx < 0.01) {
                // Arc too steep — fire in a straight line instead.
                dart.setVelocity(delta.normalize().scale(sp));
            } else {
                // Horizontal direction UNIT vector (xz plane only) so we can scale by vx.
                Vec3 dirH = new Vec3(delta.x, 0, delta.z).normalize();
                Vec3 dir  = new Vec3(dirH.x * vx, vy, dirH.z * vx);
                dart.setVelocity(dir);
            }
        }
        level().addFreshEntity(dart);
        playSound(SoundEvents.CROSSBOW_SHOOT, 0.6F, 1.4F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, 0.3) // hover-slow
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3);
    }

    public static EntityType.Builder<DartDroneEntity> entityTypeBuilder() {
        // A 0.5 by 0.5 box in the CREATURE category.
        return EntityType.Builder.of(DartDroneEntity::new, MobCategory.CREATURE)
                .sized(0.5F, 0.5F)
                .clientTrackingRange(10);
    }

    // No breeding.
    @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) { return null; }
    @Override public boolean isFood(ItemStack stack) { return false; }

    /** Drones have no gravity and no physics, and snap to the owner's shoulder each tick
     *  based on the owner's view direction. */
    @Override
    public void tick() {
        // super.tick runs AI and movement first. Pinning afterwards overrides whatever they moved,
        // so while the owner lives the position comes from the owner alone. No gravity and
        // noPhysics are reasserted every tick.
        super.tick();
        setNoGravity(true);
        this.noPhysics = true;
        LivingEntity owner = getOwner();
        if (owner != null && owner.isAlive()) {
            // Pin to shoulder — offset SHOULDER_SIDE along the horizontal perpendicular
            // of the owner's view vector.
            Vec3 fwd = owner.getViewVector(1.0F);
            // The offset is SHOULDER_SIDE × cos(pitch). Looking along +z puts the drone 0.6 toward
            // -x. Looking 60° up or down halves that to 0.3, and looking straight up or down puts
            // the drone directly above the owner.
            double rx = -fwd.z, rz = fwd.x; // perpendicular to fwd on XZ plane
            double sx = owner.getX() + rx * SHOULDER_SIDE;
            double sy = owner.getY() + SHOULDER_HEIGHT;
            double sz = owner.getZ() + rz * SHOULDER_SIDE;
            this.setPos(sx, sy, sz);
            // Zeroing velocity stops motion accumulating between ticks.
            this.setDeltaMovement(0, 0, 0);
            // Keep the drone level and facing the same way as the owner.
            this.setXRot(0F);
            this.yBodyRot = owner.getYRot();
            this.yHeadRot = owner.getYRot();
        } else if (owner != null && !owner.isAlive()) {
            // Owner dead — remove the drone.
            this.discard();
        }
    }

    // Drone doesn't push or collide with anything.
    @Override public boolean isPushable() { return false; }               // doesn't shove the player off the shoulder
    @Override protected void pushEntities() { /* no-op — don't push anything around us */ }
    @Override public boolean canBeCollidedWith() { return false; }        // doesn't take player collisions
    @Override public boolean isPickable() { return false; }               // can't be left-clicked / raycast-targeted
    @Override public boolean isPersistenceRequired() { return true; } // doesn't despawn by itself

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Ignore damage from the owning player and from other drones.
        if (source.getEntity() instanceof Player p
                && p == this.getOwner()) return true;
        if (source.getEntity() instanceof DartDroneEntity
                || source.getEntity() instanceof DartSonarDroneEntity) return true;
        return super.isInvulnerableTo(source);
    }

    /**
     * Only superclass state is written. dartSpeedMult and dartDamage are back at their defaults
     * after loading.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
    }
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
    }
}
