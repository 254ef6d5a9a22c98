/*
 * Marauder shell that the entity moves itself on the server each tick under constant gravity.
 * Along each step it checks for entity hits first, then block hits, and on contact runs an area
 * effect that breaks no blocks. explode damages living entities inside a 3-block sphere, skipping
 * the owner, orcs, the submarine and the turrets; damage doubles for armored or high-health
 * targets. Each hit also applies a speed modifier, and its removal is scheduled on the server
 * executor by re-checking the server tick count. A shell that hits nothing is discarded after
 * MAX_LIFE ticks.
 */
package com.renribex.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * 兽人之掠夺者的炮弹：弧线飞行 + 爆炸造成伤害 + 减速
 *
 * 行为：
 *  - 抛物线下落（重力0.05/tick）
 *  - 命中方块/实体 → 爆炸
 *  - 爆炸范围内活体：20点爆炸伤害（满足条件时翻倍）+ 50 tick 移动速度-75%
 */
public class OrcMarauderShellEntity extends Projectile {

    // === 弧线常数 ===
    public static final double LAUNCH_SPEED = 1.4D;
    /** 每 tick 竖直速度减少 0.05 */
    public static final double GRAVITY = 0.05D;

    /**
     * After 200 server ticks without a hit, the shell vanishes without exploding.
     */
    private static final int MAX_LIFE = 200;
    /**
     * Serves both as the half-width of the search box and as the spherical cutoff in explode.
     */
    private static final double EXPLOSION_RADIUS = 3.0D;
    private static final float  BASE_DAMAGE = 12.0F;
    private static final float EXPLOSION_DAMAGE = 8.0F;
    /** 伤害翻倍门槛：护甲≥10 或当前生命>50 */
    private static final double ARMOR_DOUBLE_THRESHOLD = 10.0;
    private static final float  HEALTH_DOUBLE_THRESHOLD = 50.0F;
    /** 爆炸减速：移动速度 -75% */
    private static final double SLOW_AMOUNT = 0.75D;
    private static final int SLOW_TICKS = 50;
    /**
     * A fixed modifier id, so applySlow replaces an existing slow on the target rather than
     * stacking a second one.
     */
    private static final ResourceLocation SLOW_UUID = ResourceLocation.fromNamespaceAndPath("renribex", "marauder_shell_slow");

    /**
     * Counts server ticks only; the client returns before incrementing it.
     */
    private int life = 0;

    public OrcMarauderShellEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // 无同步字段
    }

    /**
     * The owner is excluded from hits in findHitEntity and becomes the attacker in explode's
     * damage source.
     */
    public void shoot(Entity owner, Vec3 from, Vec3 dir, double speed) {
        this.setOwner(owner);
        this.setPos(from.x, from.y, from.z);
        this.setDeltaMovement(dir.normalize().scale(speed));
    }

    @Override
    public void tick() {
        super.tick();
        // All movement, collision and damage run server-side; the client only renders the tracked
        // entity.
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        if (++life > MAX_LIFE) {
            this.discard();
            return;
        }

        Vec3 cur = this.position();
        Vec3 motion = this.getDeltaMovement();
        // 重力下坠
        this.setDeltaMovement(motion.x, motion.y - GRAVITY, motion.z);

        // Gravity is applied before the move. Example: launched with vy=0.5, the shell rises 0.45
        // on its first tick.
        Vec3 next = cur.add(this.getDeltaMovement());

        // 检查实体撞击
        Entity hitEntity = this.findHitEntity(cur, next);
        // Entity hits take priority over blocks within the same step, and the blast centres on the
        // victim's position rather than the contact point.
        if (hitEntity != null) {
            explode(hitEntity.position());
            this.discard();
            return;
        }

        // 检查方块撞击
        BlockHitResult blockHit = serverLevel.clip(new ClipContext(
                cur, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Any block collider along the step counts as a hit, while fluids are ignored.
        if (blockHit.getType() != HitResult.Type.MISS) {
            explode(blockHit.getLocation());
            this.discard();
            return;
        }

        // Reached only when nothing was hit, so the shell never moves past a collision.
        this.setPos(next);

        // 飞行火焰/烟雾粒子
        serverLevel.sendParticles(ParticleTypes.FLAME, next.x, next.y, next.z, 1, 0, 0, 0, 0);
        // Flame is emitted every tick, and smoke every third tick.
        if (life % 3 == 0) {
            serverLevel.sendParticles(ParticleTypes.SMOKE, next.x, next.y, next.z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * 找出炮弹沿路径上命中的最近活体（排除自己与发射者）
     */
    private Entity findHitEntity(Vec3 from, Vec3 to) {
        // The box is swept along the whole step and padded by 0.3, so entities grazing the path
        // count; the nearest to the shell's current position wins.
        AABB box = this.getBoundingBox().expandTowards(to.subtract(from)).inflate(0.3D);
        return this.level().getEntities(this, box, e -> {
            if (!(e instanceof LivingEntity)) return false;
            if (e == this.getOwner() || e.isSpectator()) return false;
            // 兽人自家不炸，潜艇/炮塔也排除
            if (e instanceof OrcMob) return false;
            // Orcs, the submarine and the turrets are skipped, so the shell passes through them.
            if (e instanceof OrcSubmarineEntity || e instanceof OrcTurretEntity || e instanceof OrcTurretWeaponEntity) return false;
            return true;
        }).stream().min((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this))).orElse(null);
    }

    /**
     * 爆炸：伤害 + 减速（无视无敌帧 + 不破坏方块）
     *  - 伤害：20 基础，护甲≥10 或 当前生命>50 则 ×2（=40）
     *  - 移动速度 -75%，持续 50 tick
     *  - 兽人、潜艇、炮塔免疫
     */
    private void explode(Vec3 center) {
        // Particles and sound are sent from the server to the watching clients.
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0, 0, 0, 0);
            serverLevel.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z, 24, 1.5, 1.5, 1.5, 0.06);
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y, center.z, 16, 1.2, 1.0, 1.2, 0.03);
            serverLevel.playSound(null, BlockPos.containing(center), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.HOSTILE, 1.6F, 1.0F);
        }
        // Damage is settled only on the server.
        if (this.level().isClientSide) return;

        Entity owner = this.getOwner();
        DamageSource damageSource;
        // With a living owner, the kill is credited to that owner; otherwise the explosion has no
        // attacker.
        if (owner instanceof LivingEntity livingOwner) {
            damageSource = this.level().damageSources().explosion(livingOwner, livingOwner);
        } else {
            damageSource = this.level().damageSources().explosion(null, null);
        }

        // 不破坏方块：只对范围内活体结算伤害
        AABB area = new AABB(
                center.x - EXPLOSION_RADIUS, center.y - EXPLOSION_RADIUS, center.z - EXPLOSION_RADIUS,
                center.x + EXPLOSION_RADIUS, center.y + EXPLOSION_RADIUS, center.z + EXPLOSION_RADIUS);
        // Uses the same exclusions as findHitEntity, and also skips dead entities.
        for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, area,
                e -> e != owner && !(e instanceof OrcMob) && !(e instanceof OrcSubmarineEntity)
                        && !(e instanceof OrcTurretEntity) && !(e instanceof OrcTurretWeaponEntity)
                        && e.isAlive() && !e.isSpectator())) {
            // The box corners lie up to about 5.2 blocks away, so this distance check trims the
            // area to a true 3-block sphere measured from the target's position.
            double dist = Math.sqrt(target.distanceToSqr(center));
            if (dist > EXPLOSION_RADIUS) continue;

            // 伤害：20 基础，护甲≥10 或 当前生命>50 则 ×2
            float dmg = 20.0F;
            // Example: a target with 20 health and 4 armor takes 20, one with 12 armor takes 40,
            // and one with 60 health takes 40.
            boolean shouldDouble = target.getAttributeValue(Attributes.ARMOR) >= ARMOR_DOUBLE_THRESHOLD
                    || target.getHealth() > HEALTH_DOUBLE_THRESHOLD;
            if (shouldDouble) dmg *= 2.0F;
            // 无敌帧归零，每发都能造成伤害
            target.invulnerableTime = 0;
            // The slow is applied before hurt, so it lands even if hurt refuses the damage.
            applySlow(target);
            target.hurt(damageSource, dmg);
        }
    }

    /** 给目标加 50 tick 的 -75% 移动速度 debuff（到期移除）*/
    private void applySlow(LivingEntity target) {
        // Entities without a movement-speed attribute are not slowed.
        AttributeInstance attr = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attr == null) return;
        attr.removeModifier(SLOW_UUID);
        // ADD_MULTIPLIED_TOTAL with −0.75 scales the final speed to a quarter; for example, 0.35
        // becomes 0.0875.
        attr.addTransientModifier(new AttributeModifier(SLOW_UUID, -SLOW_AMOUNT, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        if (target.getServer() != null) {
            int targetTick = target.getServer().getTickCount() + SLOW_TICKS;
            // Removal is keyed to an absolute server tick, 50 ticks from now.
            scheduleSlowRemoval(target.getServer(), target, targetTick);
        }
    }

    /**
     * The remaining ticks are converted at 50 ms per tick and run on the server's own executor.
     * The tick count is then re-checked, and removal is rescheduled if the server has fallen
     * behind, so the modifier is never removed before the target tick.
     */
    private static void scheduleSlowRemoval(MinecraftServer server, LivingEntity target, int targetTick) {
        int remaining = targetTick - server.getTickCount();
        if (remaining > 0) {
            CompletableFuture.delayedExecutor(remaining * 50L, TimeUnit.MILLISECONDS, server)
                    .execute(() -> scheduleSlowRemoval(server, target, targetTick));
            return;
        }
        AttributeInstance a = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (a != null) a.removeModifier(SLOW_UUID);
    }

    /**
     * An update interval of 1 sends position to clients every tick, since the server moves the
     * shell itself; the tracking range is counted in chunks.
     */
    public static EntityType.Builder<OrcMarauderShellEntity> entityTypeBuilder() {
        return EntityType.Builder.of((EntityType.EntityFactory<OrcMarauderShellEntity>) OrcMarauderShellEntity::new, MobCategory.MISC)
                .sized(0.3F, 0.3F)
                .updateInterval(1)
                .clientTrackingRange(10);
    }
}
