/*
 * Throwable grenade that explodes once, at its impact point on hit or wherever it is after 60
 * ticks of flight, hurting and pushing living entities inside a sphere with linear falloff. tick
 * and onHit both lead into detonate, which does its work on the server and ends with discard, so a
 * later trigger finds the entity removed and returns. Subclasses change radius, damage, knockback,
 * particle scale, damage type and an after-blast hook through protected methods, while the blast
 * algorithm stays in detonate.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.util.PlayerSide;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 垃圾手雷 — 投掷物（ThrowableProjectile）。落地 / 命中 / 飞行满
 * {@code FUSE_TICKS} 引信到时即起爆：以当前位置为中心的球形范围伤害，
 * 伤害 = {@link #baseDamage} 按距离线性衰减。
 */
public class GrenadeEntity extends ThrowableProjectile {

    /** 爆炸影响半径（格）。 */
    protected static final double JUNK_RADIUS = 6.0;
    /** 固定伤害。 */
    protected static final float JUNK_DAMAGE = 15.0f;

    /** 引信：20 刻/秒，60 刻 = 飞行 3 秒后自爆（未中途命中时）。 */
    private static final int FUSE_TICKS = 60;
    /** 低于此伤害不调用 hurt()，但仍施加击退。 */
    private static final float MIN_DAMAGE = 0.5f;

    /** 爆炸伤害类型注册键。 */
    protected static final ResourceKey<DamageType> JUNK_DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("renribex", "junk_grenade"));
    /**
     * Server-side flight ticks counted in tick; not saved, so the fuse starts again from 0 after a
     * reload.
     */
    private int life = 0;

    public GrenadeEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    /** 以 owner 为投掷者。 */
    public GrenadeEntity(Level level, LivingEntity owner) {
        super(ModEntities.JUNK_GRENADE.get(), owner, level);
    }

    /** 子类手雷共用构造：显式传入对应 EntityType 与 owner。 */
    protected GrenadeEntity(EntityType<? extends ThrowableProjectile> type, LivingEntity owner, Level level) {
        super(type, owner, level);
    }

    // ===== 可调参数（子类覆写）—— 爆炸算法只写一份 =====

    /** 爆炸影响半径（格）。 */
    protected double explosionRadius() {
        return JUNK_RADIUS;
    }

    /** 伤害分支一：固定常量。 */
    protected float flatDamage() {
        return JUNK_DAMAGE;
    }

    /** 伤害分支二：目标当前生命比例（0 = 无）。 */
    protected float hpRatio() {
        return 0f;
    }

    /** 击退力度：该值 × 距离衰减（0 = 无击退）。 */
    protected double pushStrength() {
        return 1.5;
    }

    /** 爆炸视觉缩放：范围粒子的数量 / 散布同步放大。 */
    protected float visualScale() {
        return 1f;
    }

    /** 爆炸伤害类型注册键。 */
    protected ResourceKey<DamageType> damageType() {
        return JUNK_DAMAGE_TYPE;
    }

    /**
     * 单体基础伤害（起爆点处的满伤，距离按比例衰减）：
     * <pre>
     *   fixed = {@link #flatDamage()}
     *   hp    = {@link #hpRatio()} × victim.getHealth()
     *   伤害  = fixed + hp
     * </pre>
     */
    protected float baseDamage(LivingEntity victim) {
        return flatDamage() + hpRatio() * victim.getHealth();
    }

    /** 起爆后的附加表现钩子（在范围伤害之后、{@code discard()} 之前调用）。 */
    protected void afterDetonate(ServerLevel server, Vec3 c) {
    }

    /**
     * Declares no synced fields; the fuse and blast logic run only on the server.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();

        // 拖尾与引信仅在服务端处理
        if (level().isClientSide || isRemoved()) return;

        if (level() instanceof ServerLevel server) {
            Vec3 c = this.position();
            // 飞行拖尾：冒烟每刻一粒 + 小火焰每 3 刻一粒
            server.sendParticles(ParticleTypes.SMOKE, c.x, c.y, c.z, 1, 0.02, 0.02, 0.02, 0.0);
            // Checked before life is incremented, so flames appear on ticks 0, 3, 6 and so on.
            if (life % 3 == 0) {
                server.sendParticles(ParticleTypes.SMALL_FLAME, c.x, c.y, c.z, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }

        if (++life >= FUSE_TICKS) {
            // 引信到时在当前位置直接起爆
            detonate(this.position());
        }
    }

    /** 投出后落地 / 命中：在 result 位置起爆 — 与引信到时复用同一爆炸流程。 */
    @Override
    protected void onHit(HitResult result) {
        if (level().isClientSide || isRemoved()) return;
        // A MISS result has no useful location, so the grenade's own position is used.
        Vec3 c = (result.getType() == HitResult.Type.MISS) ? this.position() : result.getLocation();
        detonate(c);
    }

    /** 起爆：视觉 / 音效 + 球形范围伤害（半径内线性衰减），然后销毁实体。 */
    private void detonate(Vec3 c) {
        if (level() instanceof ServerLevel server) {
            double r = explosionRadius();
            float vs = visualScale();
            // ---- 视觉 / 音效 ----
            server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y, c.z, 1, 0, 0, 0, 0);
            // Counts are rounded after scaling: at scale 1.35, 6 explosion particles become 8.
            server.sendParticles(ParticleTypes.EXPLOSION, c.x, c.y, c.z,
                    Math.round(6 * vs), r * 0.3, r * 0.2, r * 0.3, 0.05);
            server.sendParticles(ParticleTypes.FLAME, c.x, c.y, c.z,
                    Math.round(40 * vs), 2.0 * vs, 2.0 * vs, 2.0 * vs, 0.08);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, c.x, c.y, c.z,
                    Math.round(30 * vs), 2.0 * vs, 1.5 * vs, 2.0 * vs, 0.05);
            server.sendParticles(ParticleTypes.CRIT, c.x, c.y, c.z,
                    Math.round(24 * vs), 2.5 * vs, 1.5 * vs, 2.5 * vs, 0.35);
            server.playSound(null, BlockPos.containing(c),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.8f,
                    0.9f + random.nextFloat() * 0.15f);

            // ---- 范围伤害 ----
            // DamageSource 带 owner：伤害归属投掷者
            Holder<DamageType> dtHolder = server.registryAccess()
                    .registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(damageType());
            // The grenade is the direct source and its owner the cause, so kills and damage are
            // credited to the thrower.
            DamageSource src = new DamageSource(dtHolder, this, getOwner());

            // The box is only a coarse query; the distance check below trims it to a sphere of
            // radius r.
            AABB box = new AABB(c.x - r, c.y - r, c.z - r, c.x + r, c.y + r, c.z + r);
            // 玩家或教授阵营投出时跳过友方目标。
            boolean playerThrown = getOwner() instanceof Player;
            boolean factionThrown = getOwner() instanceof com.renribex.entity.ProfessorFactionMob;
            for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e.isAlive() && e != getOwner())) {
                // Friendly targets are skipped only when a player or a professor-faction mob threw
                // the grenade; other owners hit everyone.
                if ((playerThrown || factionThrown) && PlayerSide.isFriendly(entity)) continue;
                double dist = Math.sqrt(entity.distanceToSqr(c));
                if (dist > r) continue;
                // ratio：中心 1.0 → 边缘 0.0。伤害与击退力度一并缩放
                float ratio = (float)(1.0 - dist / r);
                // Example with the defaults: base 15, radius 6, target 3 blocks away gives ratio
                // 0.5 and 7.5 damage.
                float dealt = baseDamage(entity) * ratio;
                // With the defaults, damage drops below 0.5 beyond 5.8 blocks (ratio under 1/30),
                // so those targets get knockback only.
                if (dealt >= MIN_DAMAGE) {
                    // 绕过无敌帧：同帧内已被其它伤害源打过的目标也能吃到本爆炸伤害
                    entity.invulnerableTime = 0;
                    entity.hurt(src, dealt);
                }
                if (ratio > 0f) {
                    // 击退：随距离衰减，并附加随 ratio 缩放的上抛分量。
                    double push = pushStrength() * ratio;
                    Vec3 outward = entity.position().subtract(c).normalize().scale(push);
                    // The vertical part is damped to 60% and given an upward lift of 0.3 times
                    // ratio, so targets near the centre are tossed upward.
                    entity.setDeltaMovement(entity.getDeltaMovement().add(outward.x, outward.y * 0.6 + 0.3 * ratio, outward.z));
                    // Flags the velocity change so it reaches the client.
                    entity.hasImpulse = true;
                }
            }
            // The hook runs after all damage and before discard, so subclasses still have a live
            // entity and owner.
            afterDetonate(server, c);
            discard();
        } else {
            // Reached only when the level is not a ServerLevel; the grenade is still removed so it
            // cannot keep flying.
            discard();
        }
    }
}
