/*
 * A slow second-stage fragment deals health-scaled damage and, on impact, sprays 48 glow particles
 * over a sphere, plays an explosion sound and splashes damage onto living entities near the impact
 * point. Both the direct damage and the splash use 10 plus 15% of the victim's current health,
 * times the skill multiplier. The splash needs a living owner, skips the entity passed as
 * hitEntity, dead entities and anyone the shooter counts as friendly, and it clears each victim's
 * invulnerability window first.
 */
package com.renribex.entity;

import com.renribex.ModParticles;
import com.renribex.util.NoKnockback;
import com.renribex.world.ProfessorSkillProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * 第二阶碎片：击中实体 / 方块后 3.5 格冲击伤害，**纯 Java 程序粒子爆炸**。
 */
public class SpaceFragment2Entity extends OrcBulletEntity {
    /**
     * Velocity magnitude in blocks per tick after launch.
     */
    private static final double FRAGMENT_SPEED = 0.50;
    private static final float BASE_DAMAGE = 10.0F;
    private static final float CURRENT_HP_RATIO = 0.15F;
    /**
     * Half-width of the splash box; the box is a cube 7 blocks across, so its corners reach
     * farther than 3.5 blocks.
     */
    private static final double BLAST_RADIUS = 3.5;

    private static final int GLOW_COUNT = 48;
    private static final double GLOW_SPEED_MIN = 0.28;
    private static final double GLOW_SPEED_MAX = 0.58;
    private static final double GLOW_DOWN_SCALE = 0.55;
    private static final double GLOW_UP_LIFT = 0.06;
    private static final double GLOW_SPAWN_LIFT = 0.25;

    public SpaceFragment2Entity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void launch(Entity owner, Vec3 from, Vec3 dir) {
        // Velocity is overwritten after shoot with this fragment's slow speed; no facing is set
        // here.
        shoot(owner, from, dir, BASE_DAMAGE);
        setDeltaMovement(dir.normalize().scale(FRAGMENT_SPEED));
    }

    @Override
    protected float computeDamage(LivingEntity victim) {
        // For example, a victim at 40 health takes 10 + 40 × 0.15 = 16 before the multiplier.
        return (BASE_DAMAGE + victim.getHealth() * CURRENT_HP_RATIO)
                * ProfessorSkillProgress.damageMultiplier(level());
    }

    @Override
    protected void onImpact(Vec3 impactPos, LivingEntity hitEntity) {
        // Particles, sound and splash happen only on the server.
        if (!(level() instanceof ServerLevel sl)) return;
        for (int i = 0; i < GLOW_COUNT; i++) {
            double theta = this.random.nextDouble() * Math.PI * 2.0;
            // Uniform theta together with cosPhi drawn uniformly from [-1, 1] spreads the
            // directions evenly over a sphere.
            double cosPhi = this.random.nextDouble() * 2.0 - 1.0;
            double sinPhi = Math.sqrt(1.0 - cosPhi * cosPhi);
            // Speed falls in [0.28, 0.58).
            double speed = GLOW_SPEED_MIN + this.random.nextDouble() * (GLOW_SPEED_MAX - GLOW_SPEED_MIN);
            double vx = Math.cos(theta) * sinPhi * speed;
            // Downward components are shrunk to 55%, and 0.06 is added to every vertical speed
            // below, so the blast leans upward.
            double vy = cosPhi > 0 ? cosPhi * speed : cosPhi * speed * GLOW_DOWN_SCALE;
            double vz = Math.sin(theta) * sinPhi * speed;
            sl.sendParticles(ModParticles.SPACE_GLOW.get(),
                    impactPos.x, impactPos.y + GLOW_SPAWN_LIFT, impactPos.z, 0, vx, vy + GLOW_UP_LIFT, vz, 1);
        }
        sl.playSound(null, BlockPos.containing(impactPos),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.9F, 1.35F);
        Entity owner = getOwner();
        // Without a living owner, the impact gives only visuals and sound.
        if (!(owner instanceof LivingEntity shooter)) {
            return;
        }
        AABB aoe = new AABB(impactPos, impactPos).inflate(BLAST_RADIUS);
        for (LivingEntity victim : sl.getEntitiesOfClass(LivingEntity.class, aoe)) {
            // The entity given as hitEntity is left out of the splash.
            if (victim == hitEntity) {
                continue;
            }
            if (!victim.isAlive() || isFriendlyToShooter(shooter, victim)) {
                continue;
            }
            // Clearing the invulnerability window lets the splash land even on a victim damaged
            // moments earlier.
            victim.invulnerableTime = 0;
            // Each victim's damage uses its own current health.
            float dmg = (BASE_DAMAGE + victim.getHealth() * CURRENT_HP_RATIO)
                    * ProfessorSkillProgress.damageMultiplier(level());
            NoKnockback.hurt(victim, level().damageSources().mobAttack(shooter), dmg);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller loops the flight animation with no transition time.
        controllers.add(new AnimationController<>(this, "fly", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("飞行"))));
    }
}
