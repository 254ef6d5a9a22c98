/*
 * Tamed sonar drone that is moved every tick to a fixed point behind and beside its living owner,
 * and that attacks through the ranged-attack hook instead of moving on its own. registerGoals sets
 * the target priorities and adds ExoRangedAttackGoal with the ranged tunables. performRangedAttack
 * applies the blast damage, Armor Break, particles and sound, then the optional infrasound health
 * cut. The upgrade values come in through setSonarUpgrades, are written to and read from the save
 * data, and the infrasound values are used only in the blast. The side sign is the drone's own
 * synced value, so tick works out the same hover offset on client and server.
 */
package com.renribex.entity;

import com.renribex.ModEffects;
import com.renribex.entity.ai.ExoRangedAttackGoal;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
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
 * Tameable, non-physical sonar drone that hovers at a fixed offset beside its owner
 * and fires a sonic blast that damages the target and applies Armor Break.
 */
public class DartSonarDroneEntity extends TamableAnimal implements RangedAttackMob, GeoEntity {

    /* ===== Tunables ===== */
    private static final float  SONAR_DAMAGE         = 3.0f;     // 1.5 hearts per blast
    /**
     * Amplifier 4 is effect level 5, because amplifiers count from zero.
     */
    private static final int    ARMOR_BREAK_AMPLIFIER = 4;
    private static final int    ARMOR_BREAK_DURATION  = 200;     // 10 seconds
    private static final double RANGED_SPEED         = 1.0;
    /**
     * Passed to ExoRangedAttackGoal as its interval; 30 ticks is 1.5 seconds at 20 ticks per
     * second.
     */
    private static final int    RANGED_INTERVAL_MIN  = 30;
    /**
     * Range in blocks, passed to ExoRangedAttackGoal.
     */
    private static final float  RANGED_RADIUS        = 18.0f;

    // Hover offset relative to owner (in owner's local frame): behind + to one side.
    private static final double HOVER_HEIGHT     = 0.7;
    /**
     * Distance behind the owner along the reversed look direction; the look vector includes pitch,
     * so this shrinks as the owner looks up or down.
     */
    private static final double HOVER_BACK_DIST  = 1.4;
    /**
     * Multiplied by the side sign, so -1 puts the drone 0.9 blocks to the owner's left.
     */
    private static final double HOVER_SIDE_DIST  = 0.9;

    /**
     * Also the base that setSonarUpgrades adds the health bonus to, so a bonus of 20 gives 60 max
     * health.
     */
    private static final double BASE_MAX_HEALTH = 40.0;

    /* ===== Synced state ===== */
    /** Side sign relative to owner: negative = left, +1 = right. Synced so the client places the drone correctly. */
    private static final EntityDataAccessor<Integer> DATA_SIDE =
            SynchedEntityData.defineId(DartSonarDroneEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /* ===== Server-side ability data ===== */
    private boolean infrasound       = false;
    /**
     * Fraction of the target's current health that infrasound removes, for example 0.1 for ten
     * percent.
     */
    private double  infraPercent     = 0;
    private float   infraFlat        = 0;
    /**
     * Kept only so it can be saved and reapplied on load.
     */
    private int     healthBonus      = 0;

    /* ============================================================ */
    /*  Lifecycle                                                   */
    /* ============================================================ */

    public DartSonarDroneEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // Set here and set again each tick, so the drone never collides while it is being
        // positioned.
        this.noPhysics = true; // we hover steadily; no collision
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New drones start on the right until setSideSign is called.
        builder.define(DATA_SIDE, 1); // default right
    }

    /** Set which side of the owner this drone hovers on. Non-negative values become +1. */
    public void setSideSign(int sign) {
        // Only negative values are kept as given; 0 and 5 both become 1, and -1 stays -1.
        this.entityData.set(DATA_SIDE, sign >= 0 ? 1 : sign);
    }

    public int getSideSign() {
        return this.entityData.get(DATA_SIDE);
    }

    /** Apply upgrade values; a positive health bonus raises max health and refills it. */
    public void setSonarUpgrades(double infraPercent, float infraFlat, int hpBonus) {
        // Infrasound switches on only for a positive percent, so a flat value alone never triggers
        // it.
        this.infrasound   = infraPercent > 0;
        this.infraPercent = infraPercent;
        this.infraFlat    = infraFlat;
        this.healthBonus  = hpBonus;
        // A zero or negative bonus leaves max health and current health untouched.
        if (hpBonus > 0 && this.getAttribute(Attributes.MAX_HEALTH) != null) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(BASE_MAX_HEALTH + hpBonus);
            // Loading also goes through here after super restores health; readAdditionalSaveData
            // puts the saved health back afterwards.
            this.setHealth(this.getMaxHealth());
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stored as the synced value, which is already normalised by setSideSign.
        tag.putInt("sonar_side",        getSideSign());
        tag.putBoolean("sonar_infrasound", infrasound);
        tag.putDouble("sonar_infra_pct", infraPercent);
        tag.putFloat("sonar_infra_flat", infraFlat);
        tag.putInt("sonar_hp_bonus",     healthBonus);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Old saves without the key keep the default side of 1.
        if (tag.contains("sonar_side")) setSideSign(tag.getInt("sonar_side"));
        double pct  = tag.contains("sonar_infra_pct")  ? tag.getDouble("sonar_infra_pct")  : 0;
        float  flat = tag.contains("sonar_infra_flat") ? tag.getFloat("sonar_infra_flat"): 0f;
        int    hp   = tag.contains("sonar_hp_bonus")   ? tag.getInt("sonar_hp_bonus")     : 0;
        // Health is captured after super has restored it, because the refill inside
        // setSonarUpgrades would otherwise overwrite it with full health. Max health is raised
        // first, so a saved value above 40 is not clamped down when it is restored.
        float savedHealth = this.getHealth();
        setSonarUpgrades(pct, flat, hp);
        this.setHealth(savedHealth);
    }

    /* ============================================================ */
    /*  GeckoLib                                                    */
    /* ============================================================ */

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    /**
     * No controllers are registered, so the cache is only what GeoEntity requires.
     */
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }

    /* ============================================================ */
    /*  AI                                                          */
    /* ============================================================ */

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Movement speed matters little here, because tick overwrites the position whenever an
        // owner is alive.
        this.goalSelector.addGoal(4, new ExoRangedAttackGoal(this, RANGED_SPEED, RANGED_INTERVAL_MIN, RANGED_RADIUS));

        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Lower numbers run first: whoever hit the owner, then whatever the owner hit, then
        // whoever hit the drone, then the nearest Monster.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    /* ============================================================ */
    /*  RangedAttackMob — sonar blast                               */
    /* ============================================================ */

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // Returns early so damage, effects and the health cut happen once, on the server.
        if (level().isClientSide) return; // server only; particles are broadcast to clients

        // Damage is the constant SONAR_DAMAGE, not the ATTACK_DAMAGE attribute.
        target.hurt(damageSources().mobAttack(this), SONAR_DAMAGE);
        target.addEffect(new MobEffectInstance(ModEffects.ARMOR_BREAK, ARMOR_BREAK_DURATION, ARMOR_BREAK_AMPLIFIER));

        // VFX at the target.
        if (level() instanceof ServerLevel serverLevel) {
            // Effects are centred at half the target's bounding-box height.
            double tx = target.getX(), ty = target.getY() + target.getBbHeight() * 0.5, tz = target.getZ();

            // Sonic boom particle on the target itself
            serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, tx, ty, tz, 1, 0.0, 0.0, 0.0, 0.0);

            // Ring of sparks around the target
            for (int i = 0; i < 16; i++) {
                // Sixteen steps of pi/8 cover one full turn, giving a ring of radius 1.2 around
                // the target.
                double ang = i * (Math.PI / 8.0);
                double px = tx + Math.cos(ang) * 1.2;
                double pz = tz + Math.sin(ang) * 1.2;
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, px, ty, pz, 2, 0.05, 0.05, 0.05, 0.02);
            }
            // Crit burst at the target
            serverLevel.sendParticles(ParticleTypes.CRIT, tx, ty, tz, 8, 0.5, 0.3, 0.5, 0.05);
        }

        // Sound — sonic boom short
        this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 0.7f, 1.4f);

        // Infrasound: cut a share of current health plus a flat amount; below 30% health only the flat part applies.
        if (infrasound && target.isAlive()) {
            // Health is read after the blast damage. Math.max guards the division for a max health
            // below 1. Example: 5 of 20 is 0.25, which is below 0.30, so only the flat part
            // applies.
            boolean execute = target.getHealth() / Math.max(1f, target.getMaxHealth()) < 0.30f;
            // Example without the threshold: at 20 health with 0.1 percent, this part is 2; with a
            // flat value of 2 the total is 4 and health drops to 16.
            float pctComponent = execute ? 0f : (float) (target.getHealth() * infraPercent);
            float total = pctComponent + infraFlat;
            float newHp = target.getHealth() - total;
            // Health is set directly rather than through hurt, so armor and resistances do not
            // reduce this part. It is clamped at 0.
            target.setHealth(Math.max(newHp, 0f));
            // Setting health to 0 alone does not run the death logic, so die is called explicitly,
            // but only if the target has not already been removed.
            if (newHp <= 0f && !target.isRemoved()) {
                target.die(damageSources().mobAttack(this));
            }
        }
    }

    /* ============================================================ */
    /*  Attributes                                                  */
    /* ============================================================ */

    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH,        BASE_MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE,     SONAR_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED,    0.30)
                .add(Attributes.FOLLOW_RANGE,      32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3);
    }

    /* ============================================================ */
    /*  Hover/follow — pin to fixed offset next to owner            */
    /* ============================================================ */

    public static EntityType.Builder<DartSonarDroneEntity> entityTypeBuilder() {
        // Hitbox is 0.9 wide and 1.0 tall; the tracking range is counted in chunks.
        return EntityType.Builder.of(DartSonarDroneEntity::new, MobCategory.CREATURE)
                .sized(0.9f, 1.0f)
                .clientTrackingRange(10);
    }

    @Override
    public void tick() {
        super.tick();

        // Defeat gravity & collision — sonar drone is non-physical.
        this.setNoGravity(true);
        // Reapplied each tick, after super.tick, in case anything reset it.
        this.noPhysics = true;

        LivingEntity owner = getOwner();
        if (owner != null && owner.isAlive()) {
            Vec3 look = owner.getViewVector(1f);
            // Right vector perpendicular to look in XZ plane
            double rx = -look.z;
            double rz =  look.x;
            double s = HOVER_SIDE_DIST * getSideSign();
            // Looking straight up or down makes look.x and look.z zero, so both offsets vanish and
            // the drone sits 0.7 above the owner.
            double backX = -look.x * HOVER_BACK_DIST;
            double backZ = -look.z * HOVER_BACK_DIST;

            double tx = owner.getX() + backX + rx * s;
            double ty = owner.getY() + HOVER_HEIGHT;
            double tz = owner.getZ() + backZ + rz * s;

            this.setPos(tx, ty, tz);
            // Velocity is cleared so nothing carries the drone away from the computed spot before
            // the next tick.
            this.setDeltaMovement(0, 0, 0);
            this.setXRot(0f);
            // Mirror owner facing so the drone "looks" the same direction the player does.
            float yaw = owner.getYRot();
            this.yBodyRot = yaw;
            this.yHeadRot = yaw;
        } else if (owner != null && !owner.isAlive()) {
            // A drone with no owner at all is neither moved nor discarded.
            this.discard();
        }
    }

    /* ============================================================ */
    /*  Misc                                                        */
    /* ============================================================ */

    @Override public boolean isPersistenceRequired()  { return true; }
    /**
     * Together with pushEntities and canBeCollidedWith, this stops the drone from shoving or
     * blocking the owner it hovers against.
     */
    @Override public boolean isPushable()             { return false; }
    @Override protected void pushEntities()           {} // never push anything
    @Override public boolean canBeCollidedWith()      { return false; }
    @Override public boolean isPickable()             { return false; }
    @Override public boolean isInvulnerableTo(DamageSource source) {
        // Damage whose source entity is the owner, or any DartSonarDroneEntity or DartDroneEntity,
        // is ignored before the normal checks run.
        if (source.getEntity() instanceof Player player && player == getOwner()) return true;
        // Immune to other companion drone blasts — avoids friendly fire between the owner's units.
        if (source.getEntity() instanceof DartSonarDroneEntity
                || source.getEntity() instanceof DartDroneEntity) return true;
        return super.isInvulnerableTo(source);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel world, AgeableMob mate) {
        // Returning null together with isFood false means the drone can be neither bred nor fed.
        return null;
    }

    @Override public boolean isFood(ItemStack stack) { return false; }
}
