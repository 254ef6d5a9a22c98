/*
 * Runs a mortar shell that flies on an arc, driven entirely by the server, and explodes with
 * damage that falls off with distance. shoot places the shell and sets its velocity. Each server
 * tick then adds gravity, traces blocks between the current and next position, and either moves on
 * or stops at the hit point. On a hit the shell explodes at once if setExplodeOnImpact(true) was
 * called earlier; otherwise it becomes grounded and explodes after a delay. The grounded state is
 * mirrored into synced entity data so clients can read it through isGrounded.
 */
package com.renribex.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 迫击炮榴弹。抛物线飞行，命中后触发爆炸伤害。
 */
public class OrcMortarBombEntity extends Projectile implements GeoEntity {

    /**
     * Initial speed in blocks per tick, used by the four-argument shoot.
     */
    private static final double LAUNCH_SPEED = 1.2D;
    /**
     * Subtracted from vertical velocity each flight tick; a shell fired straight up at 1.2 peaks
     * after 24 ticks.
     */
    private static final double GRAVITY = 0.05D;       // 每 tick 竖直方向减速
    /**
     * Once life exceeds this, the shell is discarded without exploding.
     */
    private static final int MAX_LIFE = 200;           // 10 秒未命中自毁
    private static final int GROUNDED_DELAY = 100;     // 落地后 5 秒再爆
    /**
     * Used twice: for the cube entity query and for the spherical distance cutoff.
     */
    private static final double EXPLOSION_RADIUS = 5.0D;
    /**
     * Default damage; shoot overwrites it with the caller's value.
     */
    private static final float MAX_DAMAGE = 12.0F;
    /**
     * Resolved from the registry at each explosion; the lookup throws if this damage type is not
     * registered.
     */
    private static final ResourceKey<DamageType> MORTAR_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("renribex", "mortar_explosion"));

    /**
     * Flight ticks, counted only on the server.
     */
    private int life = 0;
    private int groundedTicks = 0;
    // 未 grounded 时 = 飞行中；grounded=true 后走"落地延时爆炸"分支（只有 explodeOnImpact=false 时会走到）
    private boolean grounded = false;
    /**
     * Damage at distance zero, before falloff.
     */
    private double damage = MAX_DAMAGE;
    /**
     * Read only at the moment of a block hit, so it must be set before the shell lands.
     */
    private boolean explodeOnImpact = false;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Synced copy of the grounded state; the private field is only set on the server.
     */
    private static final EntityDataAccessor<Boolean> DATA_GROUNDED =
            SynchedEntityData.defineId(OrcMortarBombEntity.class, EntityDataSerializers.BOOLEAN);

    public OrcMortarBombEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<OrcMortarBombEntity>(this, "default", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("default"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_GROUNDED, false);
    }

    public boolean isGrounded() {
        // Reads the synced value, so it is also correct on clients.
        return this.entityData.get(DATA_GROUNDED);
    }

    private void setGrounded(boolean g) {
        this.grounded = g;
        // Writing the synced data is what lets clients learn of the landing.
        this.entityData.set(DATA_GROUNDED, g);
    }

    public void shoot(Entity owner, Vec3 from, Vec3 direction, double damage) {
        shoot(owner, from, direction, damage, LAUNCH_SPEED);
    }

    /**
     * @param speed 初速度（格/tick），默认 1.2。
     */
    public void shoot(Entity owner, Vec3 from, Vec3 direction, double damage, double speed) {
        setOwner(owner);
        setPos(from.x, from.y, from.z);
        // Direction is normalised, so only its heading matters and speed alone sets the magnitude.
        setDeltaMovement(direction.normalize().scale(speed));
        this.damage = damage;
    }

    /** 设置碰炸模式（命中即炸，不再落地延迟）。 */
    public void setExplodeOnImpact(boolean explode) {
        this.explodeOnImpact = explode;
    }

    @Override
    public void tick() {
        // Only the base entity tick runs; movement, gravity and collision are all handled below.
        super.baseTick();

        // Grounded shells stay still and count to 100 on the server, then explode at their
        // position.
        if (grounded) {
            if (!level().isClientSide()) {
                groundedTicks++;
                if (groundedTicks >= GROUNDED_DELAY && level() instanceof ServerLevel sl) {
                    explode(sl, position());
                    discard();
                }
            }
            return;
        }

        if (!(level() instanceof ServerLevel serverLevel)) return;

        life++;
        if (life > MAX_LIFE) {
            discard();
            return;
        }

        // 抛物线：施加重力
        Vec3 v = getDeltaMovement();
        // Gravity is applied before the trace, so the traced segment already bends downward.
        setDeltaMovement(v.x, v.y - GRAVITY, v.z);

        Vec3 pos = position();
        Vec3 next = pos.add(getDeltaMovement());

        // Only block colliders are traced and fluids are ignored, so entities in the path are
        // never struck in flight.
        BlockHitResult hit = serverLevel.clip(new ClipContext(pos, next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        if (hit.getType() != HitResult.Type.MISS) {
            // Snapping to the hit point keeps the explosion or grounded countdown at the surface.
            setPos(hit.getLocation());
            setDeltaMovement(Vec3.ZERO);
            if (explodeOnImpact) {
                // 碰炸模式：保持现位无位移，原地引爆
                explode(serverLevel, hit.getLocation());
                discard();
            } else {
                // 落地状态：停住的炮弹原地倒计时
                setGrounded(true);
                groundedTicks = 0;
            }
            return;
        }

        setPos(next);
        // Yaw comes from the pre-gravity velocity; 57.29577951308232 is 180/π, converting radians
        // to degrees, and near-zero velocity leaves yaw unchanged.
        if (v.lengthSqr() > 1.0E-6) {
            setYRot((float)(Mth.atan2(-v.x, v.z) * 57.29577951308232));
        }
        serverLevel.sendParticles(ParticleTypes.FLAME, next.x, next.y, next.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        // A flame trails every tick and smoke every third tick.
        if (life % 3 == 0) {
            serverLevel.sendParticles(ParticleTypes.SMOKE, next.x, next.y, next.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private void explode(ServerLevel level, Vec3 p) {
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 40, 2.0, 2.0, 2.0, 0.08);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y, p.z, 30, 2.0, 1.5, 2.0, 0.05);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, p.x, p.y, p.z, 12, 1.5, 1.0, 1.5, 0.03);
        level.playSound(null, BlockPos.containing(p), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE,
                2.0F, 0.9F + random.nextFloat() * 0.2F);

        double r = EXPLOSION_RADIUS;
        AABB area = new AABB(p.x - r, p.y - r, p.z - r, p.x + r, p.y + r, p.z + r);
        // The owner and the three orc machine types are excluded, so a firing turret cannot hurt
        // itself or its allies.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area, e ->
                e != getOwner()
                        && !(e instanceof OrcSubmarineEntity)
                        && !(e instanceof OrcTurretEntity)
                        && !(e instanceof OrcTurretWeaponEntity))) {
            double dist = Math.sqrt(e.distanceToSqr(p));
            if (dist > r) continue;
            // Linear falloff: with damage 12 at distance 2.5, ratio is 0.5 and dmg is 6; at 4.8,
            // ratio is 0.04, dmg is 0.48, and the entity gets neither damage nor knockback.
            float ratio = (float)(1.0D - dist / r);
            float dmg = (float)damage * ratio;
            if (dmg <= 0.5F) continue;

            // Damage needs a living owner; without one the loop still applies the knockback below.
            if (getOwner() instanceof LivingEntity owner) {
                Holder<DamageType> holder = level.registryAccess()
                        .registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(MORTAR_DAMAGE);
                e.hurt(new DamageSource(holder, owner, owner), dmg);
            }

            // Push points away from the blast with length 1.5×ratio, plus an extra 0.3×ratio
            // upward.
            Vec3 push = e.position().subtract(p).normalize().scale(1.5D * ratio);
            e.setDeltaMovement(e.getDeltaMovement().add(push.x, push.y + 0.3D * ratio, push.z));
        }
    }

    /**
     * Registers a 0.2-block cubic hitbox in the MISC category.
     */
    public static EntityType.Builder<OrcMortarBombEntity> entityTypeBuilder() {
        return EntityType.Builder.<OrcMortarBombEntity>of(OrcMortarBombEntity::new, MobCategory.MISC)
                .sized(0.2F, 0.2F);
    }
}
