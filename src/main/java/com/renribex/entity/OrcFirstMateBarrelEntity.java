/*
 * A barrel projectile with two phases, chosen by grabTimer. While grabTimer is below 0, the barrel
 * flies under the ThrowableProjectile tick with gravity and keeps its rotation aligned with its
 * path. When it hits a living entity on the server, it deals 8 damage and enters the grab phase.
 * During the grab phase tick moves the barrel itself with drag and gravity, pins the victim on a
 * circle around it and counts 60 ticks. explode then damages the victim and nearby non-OrcMob
 * entities with falloff, applies a stacking drunken effect, plays particles and a sound, and
 * removes the barrel. Blocks and non-living targets just remove it. shoot sets the owner, position
 * and velocity.
 */
package com.renribex.entity;

import com.renribex.ModEffects;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 大副投出的酒桶炸弹。
 *
 * 行为：
 *   - 受重力沿抛物线飞行
 *   - 击中活体：造成 8 点伤害，并让目标绕桶旋转 GRAB_TICKS 个 tick（3s）
 *   - 3s 后（或目标死亡 / 消失）爆炸：被抓目标 12 点，周围按距离衰减最多 8 点，
 *     兽人不受伤害；并叠加醉酒易伤 Effect
 *   - 打到方块或非活体 → 直接消失
 */
public class OrcFirstMateBarrelEntity extends ThrowableProjectile implements GeoEntity {

    // ===== 数值常量 =====
    /** 命中实体的物理伤害 */
    private static final float HIT_DAMAGE = 8.0F;
    /** 抓持 + 飞行时长（tick）= 3 秒 */
    private static final int GRAB_TICKS = 60;
    /** 被抓实体绕桶的轨道半径（方块） */
    private static final double GRAB_RADIUS = 0.85;
    /** 抓持期内被抓实体每 tick 的 yaw 增量（度） */
    private static final float GRAB_SPIN = 18.0F;
    /** 旋转轨道每 tick 的角度增量（弧度），控制绕桶一圈的速度 */
    private static final float GRAB_ORBIT = 0.3F;
    /** 爆炸半径 */
    private static final double BLAST_RADIUS = 3.0;
    /** 爆炸对被抓实体的伤害 */
    private static final float BLAST_TARGET_DAMAGE = 12.0F;
    /** 爆炸对周围的最大伤害（中心点） */
    private static final float BLAST_SPLASH_DAMAGE = 8.0F;

    // ===== 动画 =====
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The only animation; bodyAnim sets it on every call.
     */
    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("地精炸弹人待机");

    // ===== 内部状态 =====
    /** 抓持剩余 tick；&lt; 0 表示非抓持状态 */
    private int grabTimer = -1;
    /** 当前抓持目标 */
    private Entity grabbedTarget = null;

    public OrcFirstMateBarrelEntity(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public static EntityType.Builder<OrcFirstMateBarrelEntity> entityTypeBuilder() {
        // Tracking range 8 is counted in chunks.
        return EntityType.Builder.<OrcFirstMateBarrelEntity>of(OrcFirstMateBarrelEntity::new, MobCategory.MISC)
                .sized(0.5F, 0.6F)
                .clientTrackingRange(8);
    }

    /**
     * 从 from 点沿 dir 方向以 speed 发射；spread 为 yaw / pitch 的随机偏移上限（度）。
     */
    public void shoot(LivingEntity shooter, Vec3 from, Vec3 dir, float speed, float spread) {
        this.setOwner(shooter);
        this.setPos(from.x, from.y, from.z);
        Vec3 d = dir.normalize();
        double hDist = Math.sqrt(d.x * d.x + d.z * d.z);
        float yaw   = (float) (Mth.atan2(-d.x, d.z) * (180.0 / Math.PI));
        // The floor on the horizontal length keeps the second argument positive, so a straight-up
        // throw gives a pitch near 90 degrees.
        float pitch = (float) (Mth.atan2(d.y, Math.max(hDist, 1.0e-6)) * (180.0 / Math.PI));
        if (spread > 0) {
            // Each angle moves by a uniform offset in [-spread, spread).
            yaw   += (this.random.nextFloat() * 2.0F - 1.0F) * spread;
            pitch += (this.random.nextFloat() * 2.0F - 1.0F) * spread;
        }
        // 0.017453292 is pi/180, which converts degrees to radians.
        float sy = yaw * 0.017453292F;
        float sp = pitch * 0.017453292F;
        Vec3 finalDir = new Vec3(-Mth.sin(sy) * Mth.cos(sp),
                Mth.sin(sp),
                Mth.cos(sy) * Mth.cos(sp));
        this.setDeltaMovement(finalDir.scale(speed));
        // 启用重力（抛物线效果）
        this.setNoGravity(false);
    }

    @Override
    public void tick() {
        // The grab phase replaces super.tick, so no collision checks run and the barrel cannot hit
        // anything else while holding a victim.
        if (grabTimer >= 0) {
            // 抓持状态：目标绕桶旋转 + 倒计时
            this.baseTick();

            // 客户端只做 baseTick
            if (this.level().isClientSide) return;

            // 重力 + 水平 0.9 衰减
            Vec3 mv = this.getDeltaMovement();
            // Horizontal speed keeps 0.9 of its value each tick and 0.05 is taken from vertical
            // speed for gravity.
            this.setDeltaMovement(mv.x * 0.9, mv.y - 0.05, mv.z * 0.9);
            this.move(MoverType.SELF, this.getDeltaMovement());

            if (grabbedTarget != null && grabbedTarget.isAlive()) {
                // 目标绕桶圆周运动：角度由已经过 ticks 累计得到
                float ang = (GRAB_TICKS - grabTimer) * GRAB_ORBIT;
                Entity t = grabbedTarget;
                t.setPos(this.getX() + Math.cos(ang) * GRAB_RADIUS,
                        this.getY() + 0.15,
                        this.getZ() + Math.sin(ang) * GRAB_RADIUS);
                // The victim takes the barrel's velocity so that its own motion does not pull it
                // off the orbit between repositionings.
                t.setDeltaMovement(this.getDeltaMovement());
                // 目标自身也在转
                float yaw = t.getYRot() + GRAB_SPIN;
                t.setYRot(yaw);
                // Setting the previous yaw as well stops the renderer from blending the spin
                // between ticks.
                t.yRotO = yaw;

                // 每 4 tick 一次溅射粒子
                if ((this.tickCount % 4) == 0 && this.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.SPLASH,
                            this.getX(), this.getY() + 0.4, this.getZ(),
                            4, 0.3, 0.1, 0.3, 0.05);
                }
                // The countdown runs only while the victim lives; going from 60 down to 0 explodes
                // on the 60th such tick.
                grabTimer--;
                if (grabTimer <= 0) {
                    explode();
                }
            } else {
                // 目标已死亡或消失：立刻引爆
                explode();
            }
            return;
        }
        // 飞行
        super.tick();

        // 飞行中桶身朝向对齐运动方向
        Vec3 vel = this.getDeltaMovement();
        // The barrel is rotated only when its speed is above 0.1 blocks per tick, which avoids
        // jitter near rest.
        if (vel.lengthSqr() > 0.01) {
            float yaw = (float) (Mth.atan2(-vel.x, vel.z) * (180.0 / Math.PI));
            this.setYRot(yaw);
            this.yRotO = yaw;
            double h = Math.sqrt(vel.x * vel.x + vel.z * vel.z);
            // Pitch is negated because Minecraft's xRot is positive when facing downward.
            if (h > 0.1) {
                float pitch = (float) (Mth.atan2(vel.y, h) * (180.0 / Math.PI));
                this.setXRot(-pitch);
                this.xRotO = -pitch;
            }
        }
    }

    /** 击中实体：造成 HIT_DAMAGE + 进入抓持状态 */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (this.level().isClientSide) return;
        // Once grabbing, a second entity hit cannot restart the timer or switch the target.
        if (grabTimer >= 0) return; // 已经在抓持状态就忽略二次命中
        if (!(result.getEntity() instanceof LivingEntity victim) || !victim.isAlive()) {
            // 打到非活体 -> 直接消失
            this.discard();
            return;
        }

        // The barrel is the direct source and the thrower is the cause of the damage.
        victim.hurt(level().damageSources().thrown(this, this.getOwner()), HIT_DAMAGE);
        grabbedTarget = victim;
        grabTimer = GRAB_TICKS;
    }

    /** 未进入抓持状态的命中（如方块）：直接消失 */
    @Override
    protected void onHit(HitResult result) {
        // super.onHit hands entity hits to onHitEntity first, so a successful grab has already set
        // grabTimer by the next check and the barrel survives.
        super.onHit(result);
        if (this.level().isClientSide) return;
        if (grabTimer >= 0) return; // 已进入抓持状态时忽略
        this.discard();
    }

    /**
     * 爆炸：被抓目标（非兽人）受 BLAST_TARGET_DAMAGE；范围内其他非兽人实体
     * 受按距离衰减的伤害。受波及者叠加醉酒易伤 effect。
     */
    private void explode() {
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel sl)) return;

        double bx = this.getX();
        double by = this.getY();
        double bz = this.getZ();

        // 1) 被抓目标：直接吃满 BLAST_TARGET_DAMAGE
        if (grabbedTarget instanceof LivingEntity victim && victim.isAlive()) {
            if (!(victim instanceof OrcMob)) {
                victim.hurt(sl.damageSources().explosion(this, this.getOwner()), BLAST_TARGET_DAMAGE);
            }
            applyDrunken(victim);
        }

        // 2) AOE 范围
        AABB box = this.getBoundingBox().inflate(BLAST_RADIUS);
        // The inflated box is a cube; the distance check below cuts the area down to a sphere of
        // radius 3.
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == grabbedTarget) continue; // 已受直接伤害
            if (e instanceof OrcMob) continue;
            // The distance runs from 0.5 above the barrel to the entity's position.
            double d = e.distanceToSqr(bx, by + 0.5, bz);
            if (d > BLAST_RADIUS * BLAST_RADIUS) continue;
            // Damage falls linearly to 0 at the blast radius. At distance 1.5 it is 8*(1-0.5) = 4;
            // beyond 2.8125 it is 0.5 or less, so no damage is dealt but the effect is still
            // applied.
            float dmg = (float) (BLAST_SPLASH_DAMAGE * (1.0 - Math.sqrt(d) / BLAST_RADIUS));
            if (dmg > 0.5F) {
                e.hurt(sl.damageSources().explosion(this, this.getOwner()), dmg);
            }
            applyDrunken(e);
        }

        // 3) 视觉效果：爆炸 + 烟雾 + 火焰 + 黄色粒子
        sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, bx, by + 0.3, bz, 1, 0, 0, 0, 0);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE, bx, by + 0.3, bz, 12, 0.4, 0.2, 0.4, 0.05);
        sl.sendParticles(ParticleTypes.FLAME, bx, by + 0.3, bz, 8, 0.4, 0.2, 0.4, 0.03);
        // 黄色大尺寸 Dust 粒子，像啤酒飞溅
        sl.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.2F), 1.2F),
                bx, by + 0.3, bz, 24, 0.6, 0.3, 0.6, 0.05);
        // 更大范围的浅黄色小粒子
        sl.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.9F, 0.4F), 0.8F),
                bx, by + 0.3, bz, 12, 1.2, 0.5, 1.2, 0.08);
        sl.playSound(null, bx, by, bz, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.5F, 1.0F);

        // Removal ends the grab phase; the tick returns right after calling explode.
        this.discard();
    }

    /** 叠加醉酒易伤 Effect（160 tick，等级最多 2） */
    private void applyDrunken(LivingEntity e) {
        MobEffectInstance cur = e.getEffect(ModEffects.DRUNKEN_VULNERABILITY);
        // Each stack raises the amplifier by one up to 2 (none to 0, 0 to 1, 1 to 2, 2 stays 2),
        // and every application resets the length to 160 ticks.
        int amp = cur == null ? 0 : Math.min(cur.getAmplifier() + 1, 2);
        e.addEffect(new MobEffectInstance(ModEffects.DRUNKEN_VULNERABILITY, 160, amp));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // 当前不需要同步数据，但基类要求实现；空 define。
    }

    // ===== GeoEntity =====
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 1-tick transition, which only ever plays IDLE.
        controllers.add(new AnimationController<>(this, "body", 1, this::bodyAnim));
    }

    private <E extends OrcFirstMateBarrelEntity> PlayState bodyAnim(
            AnimationState<E> state) {
        state.getController().setAnimation(IDLE);
        return PlayState.CONTINUE;
    }
}
