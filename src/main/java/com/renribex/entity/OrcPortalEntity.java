/*
 * Runs a stationary portal mob that spawns orc-type mobs on a timer and removes itself after a
 * fixed lifetime. Each server tick checks the lifetime, emits ambient particles and sounds, then
 * counts down spawnTimer. When the timer runs out, the interval is recomputed from the portal's
 * age and one mob is spawned, unless the area already holds 20 OrcMob entities. Overrides block
 * knockback, pushing, hurt animation and fire, drowning and in-wall damage. Death, unlike expiry,
 * drops loot and experience.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 兽人传送门：固定不动，周期性刷出兽人与哥布林。
 */
public class OrcPortalEntity extends PathfinderMob implements OrcMob, GeoEntity {

    private static final double BASE_MAX_HEALTH = 300.0D;
    /**
     * 2400 ticks is two minutes; on expiry the portal is discarded rather than killed, so die and
     * its loot never run.
     */
    private static final long LIFETIME_TICKS = 2400L;
    /**
     * spawnTimer starts here, so the first spawn comes 100 ticks after creation.
     */
    private static final int INITIAL_INTERVAL = 100;   // 0 分钟刚生成的间隔
    private static final int MIN_INTERVAL = 40;
    /**
     * 每多活 1 分钟间隔缩短 12 ticks：100 → 88 → ... → 40（约 5 分钟）封顶。
     */
    private static final int INTERVAL_DECAY_PER_MINUTE = 12;
    /**
     * The count includes the portal itself, which is also an OrcMob, so at most 19 other orc mobs
     * may be nearby.
     */
    private static final int MAX_NEARBY_ORCS = 20;
    /**
     * Inflates the portal's own bounding box, so the counted area is a box rather than a sphere.
     */
    private static final double NEARBY_RADIUS = 16.0D;

    private int spawnTimer = INITIAL_INTERVAL;
    private long bornTime = 0L;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Must match an animation name in the model's animation file.
     */
    private static final String ANIM_SWING = "摆动";

    public OrcPortalEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Age is measured from world game time at construction.
        this.bornTime = level.getGameTime();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero speed and follow range plus full knockback resistance keep the mob in place.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 0.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 0.0D);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "anim", 0, state -> {
            state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_SWING));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public void knockback(double strength, double x, double z) {
        // 免疫击退
    }

    @Override
    public void push(double x, double y, double z) {
        // 免疫推挤
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // 免疫火焰、溺水和窒息伤害
        if (source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypes.IN_WALL)) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Clearing the timers after super.hurt undoes the hurt timing the base damage handling
        // just set, on the server.
        boolean damaged = super.hurt(source, amount);
        // 清除受击动画计时
        this.hurtTime = 0;
        this.hurtDuration = 0;
        return damaged;
    }

    @Override
    public void handleDamageEvent(DamageSource source) {
        // Same reset on the client when it receives the damage event.
        super.handleDamageEvent(source);
        this.hurtTime = 0;
        this.hurtDuration = 0;
    }

    @Override
    public void animateHurt(float yaw) {
        // 不播放受击动画
    }

    @Override
    protected void registerGoals() {
        // 不需要任何 AI 目标
    }

    @Override
    public void tick() {
        // The inherited tick runs first on both sides; the portal's own logic below is server
        // only.
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        if (!(level() instanceof ServerLevel serverLevel)) return;

        if (serverLevel.getGameTime() - bornTime >= LIFETIME_TICKS) {
            serverLevel.sendParticles(ParticleTypes.PORTAL,
                    getX(), getY() + getBbHeight() * 0.5, getZ(), 60, 1.0, 1.5, 1.0, 0.1);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    getX(), getY() + getBbHeight() * 0.5, getZ(), 24, 0.8, 1.0, 0.8, 0.15);
            serverLevel.playSound(null, this.blockPosition(),
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 1.4F);
            discard();
            return;
        }

        // 传送门周围持续的电弧粒子
        RandomSource rand = serverLevel.getRandom();
        if (this.tickCount % 2 == 0) {
            // 每 2 tick 在周围 0.8-1.5 格的随机位置生成 3 个电火花
            for (int i = 0; i < 3; i++) {
                // Polar placement: height 0.2–2.4, angle 0–2π and radius 0.8–1.5 around the
                // centre.
                double h = 0.2 + rand.nextDouble() * 2.2;
                double a = rand.nextDouble() * Math.PI * 2.0;
                double r = 0.8 + rand.nextDouble() * 0.7;
                double px = getX() + Math.cos(a) * r;
                double pz = getZ() + Math.sin(a) * r;
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        px, getY() + h, pz, 1,
                        0.0, 0.0, 0.0, 0.08 + rand.nextDouble() * 0.12);
            }
        }
        // 每 6 tick 喷出末地烛粒子
        if (this.tickCount % 6 == 0) {
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    getX(), getY() + 1.2, getZ(), 2,
                    0.0, 0.0, 0.0, 0.25 + rand.nextDouble() * 0.3);
        }
        // 每秒一次大放电
        if (this.tickCount % 20 == 0) {
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    getX(), getY() + 1.2, getZ(), 36,
                    1.4, 1.6, 1.4, 0.3);
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    getX(), getY() + 1.2, getZ(), 10,
                    1.0, 1.4, 1.0, 0.08);
            serverLevel.playSound(null, this.blockPosition(),
                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 1.2F,
                    1.2F + rand.nextFloat() * 0.6F);
        }

        // Decrements each tick; execution continues only when the timer reaches zero.
        if (--spawnTimer > 0) return;

        // Integer division by 1200 ticks gives whole minutes alive.
        long aliveMinutes = Math.max(0L, (serverLevel.getGameTime() - bornTime) / 1200L);
        int interval = Math.max(MIN_INTERVAL,
                INITIAL_INTERVAL - (int) (aliveMinutes * INTERVAL_DECAY_PER_MINUTE));
        // The timer is reset before the crowd check, so a full area still waits a whole interval
        // before checking again.
        spawnTimer = interval;

        int nearby = serverLevel.getEntitiesOfClass(Mob.class,
                getBoundingBox().inflate(NEARBY_RADIUS),
                m -> m instanceof OrcMob).size();
        if (nearby >= MAX_NEARBY_ORCS) return;

        // The portal's whole minutes alive become the spawned mob's power.
        spawnOrc(serverLevel, (int) aliveMinutes);
    }

    private void spawnOrc(ServerLevel level, int power) {
        // One roll against cumulative thresholds: 0.70, 0.90 and 0.97 give 70%, 20%, 7% and 3%.
        double roll = level.getRandom().nextDouble();
        Mob spawned;
        if (roll < 0.70) {
            spawned = ModEntities.GOBLIN.get().create(level);       // 哥布林 70%
        } else if (roll < 0.90) {
            spawned = ModEntities.PRIMITIVE_ORC.get().create(level); // 原始兽人 20%
        } else if (roll < 0.97) {
            spawned = ModEntities.PRIMITIVE_ORC_SHOOTER.get().create(level); // 原始兽人射手 7%
        } else {
            spawned = ModEntities.PSIONIC_ORC.get().create(level);            // 灵能兽人 3%
        }
        // create can return null, in which case nothing spawns this round.
        if (spawned == null) return;

        double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
        // Spawns on a ring 1.5–3 blocks out at the portal's own height, with no ground or space
        // check.
        double dist = 1.5D + level.getRandom().nextDouble() * 1.5D;
        double x = getX() + Math.cos(angle) * dist;
        double z = getZ() + Math.sin(angle) * dist;

        spawned.moveTo(x, getY(), z, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (spawned instanceof OrcMob orc) {
            // Power is applied before the mob is added to the world.
            orc.applyPower(power);
        }
        level.addFreshEntity(spawned);
        level.sendParticles(ParticleTypes.PORTAL, x, getY() + 1.0, z, 12, 0.3, 0.5, 0.3, 0.1);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, getY() + 1.0, z, 20, 0.5, 0.5, 0.5, 0.2);
        level.playSound(null, this.blockPosition(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    @Override
    public void die(DamageSource source) {
        // Base death handling runs first; the effects and drops below are server only.
        super.die(source);
        if (!(level() instanceof ServerLevel serverLevel)) return;
        BlockPos pos = this.blockPosition();
        serverLevel.sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5,
                80, 1.2, 1.2, 1.2, 0.2);
        serverLevel.sendParticles(ParticleTypes.EXPLOSION, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5,
                1, 0, 0, 0, 0);
        serverLevel.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.5F, 0.8F);

        // Each death drops 42 iron ingots, 42 copper ingots and 12 gold ingots, plus a zombie head
        // 20% of the time.
        dropItem(serverLevel, pos, new ItemStack(Items.IRON_INGOT, 42));
        dropItem(serverLevel, pos, new ItemStack(Items.COPPER_INGOT, 42));
        dropItem(serverLevel, pos, new ItemStack(Items.GOLD_INGOT, 12));
        if (serverLevel.getRandom().nextDouble() < 0.20) {
            dropItem(serverLevel, pos, new ItemStack(Items.ZOMBIE_HEAD));
        }
        // nextInt(21) returns 0–20, so experience ranges from 20 to 40.
        int xp = 20 + serverLevel.getRandom().nextInt(21);
        serverLevel.addFreshEntity(new ExperienceOrb(serverLevel,
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, xp));
    }

    private static void dropItem(ServerLevel level, BlockPos pos, ItemStack stack) {
        // Items spawn at the block centre, one block above its base.
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, stack));
    }
}
