/*
 * Runs a small explosive mob that GoblinBazookaEntity spawns and throws, and that then chases a
 * target and blows up. For its first 30 ticks of life it only falls under gravity and cannot be
 * pushed. After that, each server tick checks the current target and calls detonate when it is
 * within 2 blocks. Any damage taken before detonating also calls detonate instead of hurting the
 * mob. detonate runs once: it damages every living non-OrcMob in the blast box, using the launcher
 * recorded by setLastHurtByMob as the attacker, then discards the entity.
 */
package com.renribex.entity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 地精炸弹 — explosive goblin bomber.
 * <p>
 * - 16 HP, very fast (0.60) bomber orc.
 * - Runs at its target; detonates within 2.0 of it.
 * - Hostile to all non-orc mobs including players and iron golems.
 * - Cannot be pushed for the first 30 ticks while in flight.
 * - Detonates as soon as it is hurt.
 * - On detonating: explosion applies <em>both</em> 2.5% max-HP instant
 *   damage and 9.0 flat direct damage.
 */
public class GoblinBomberEntity extends PathfinderMob implements OrcMob, GeoEntity {

    /**
     * The flight window, counted by age; tick, isPushable and bodyAnim all check against it.
     */
    private static final int    FLIGHT_TICKS     = 30;
    /**
     * Compared with distanceTo between the two entities' positions, not between their hitboxes.
     */
    private static final double DETONATE_RANGE   = 2.0;
    /**
     * Grows the bomber's hitbox by 3 on every side, so the blast covers a box rather than a
     * sphere.
     */
    private static final double BLAST_RADIUS     = 3.0;
    private static final float  EXPLOSION_DAMAGE = 9.0f;
    /**
     * 2.5 percent of max health: 0.5 from 20 max health, 2.5 from 100.
     */
    private static final double MAX_HEALTH_PERCENT = 0.025;

    /**
     * Incremented on both sides before the client return in tick, so the client's animation choice
     * sees its own count.
     */
    int age = 0;
    /**
     * Set once by detonate. It blocks a second blast and lets hurt fall through to normal damage.
     */
    boolean detonated = false;
    /**
     * The last non-null mob passed to setLastHurtByMob. While it is null, the bomber itself counts
     * as the attacker.
     */
    private LivingEntity launcher;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("地精炸弹人走路");
    /**
     * Chosen once flight is over and the mob is not aggressive; WALK covers every other case.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("地精炸弹人待机");

    public GoblinBomberEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    // ── Attributes ─────────────────────────────────────────────────────────

    public static AttributeSupplier.Builder createAttributes() {
        // Zero attack damage: the melee goal only brings the mob close, and the harm comes from
        // detonate.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,          16.0)
                .add(Attributes.ATTACK_DAMAGE,       0.0)
                .add(Attributes.MOVEMENT_SPEED,      0.60)
                .add(Attributes.FOLLOW_RANGE,        32.0)
                .add(Attributes.ARMOR,               0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    public static EntityType.Builder<GoblinBomberEntity> entityTypeBuilder() {
        return EntityType.Builder.of(GoblinBomberEntity::new, MobCategory.MONSTER)
                .sized(0.8f, 1.4f);
    }

    // ── Goals ──────────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // A 1.4 speed modifier on the 0.60 base speed for the chase; true keeps it following a
        // target it cannot see.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.4, true));
        // Unlike the bazooka's target goals, these require line of sight.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Hostile mobs — excluding other orcs, unified under OrcMob
        this.targetSelector.addGoal(2,
                new NearestAttackableTargetGoal<>(this, LivingEntity.class, true,
                        target -> target instanceof Enemy && !(target instanceof OrcMob)));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    // ── Tick ───────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        age++;
        if (level().isClientSide) return;
        // Once detonated, tick does nothing more, even in the ticks before removal takes effect.
        if (detonated) return;

        if (age < FLIGHT_TICKS) {
            // Gravity is switched back on every flight tick, so no earlier setting can leave the
            // bomb floating during those 30 ticks.
            setNoGravity(false); // still in flight: keep gravity on
            return;
        }

        LivingEntity target = getTarget();
        // Without a live target there is no proximity check, so the bomber only goes off if it is
        // hurt.
        if (target == null || !target.isAlive() || target.isDeadOrDying()) return;
        if (distanceTo(target) <= DETONATE_RANGE) {
            detonate();
        }
    }

    /** Detonates the bomber: area % + direct damage to all non-orcs in BLAST_RADIUS. */
    private void detonate() {
        // Both hurt and tick can reach here; only the first call on the server does anything.
        if (detonated || level().isClientSide) return;
        // Set before any damage is dealt, so any re-entry through hurt returns early.
        detonated = true;

        if (!(level() instanceof ServerLevel sl)) {
            // Without a ServerLevel the bomber is discarded with no damage and no effects.
            remove(RemovalReason.DISCARDED);
            return;
        }

        LivingEntity attacker = launcher;
        // OrcMob entities, other bombers included, are excluded, so one blast never damages or
        // sets off another bomber.
        List<LivingEntity> victims = sl.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(BLAST_RADIUS),
                e -> e.isAlive() && !(e instanceof OrcMob) && e != this);

        for (LivingEntity victim : victims) {
            // A fresh explosion source per victim, with the bomber as the direct cause and the
            // launcher, or the bomber itself, as the attacker.
            DamageSource ds = level().damageSources().explosion(
                    this, attacker != null ? attacker : this);
            // Instant damage as a share of max health
            float percentDmg = (float) (victim.getMaxHealth() * MAX_HEALTH_PERCENT);
            // Example: with 20 max health the cut is 0.5. A victim at 6 health drops to 5.5 and
            // then takes the 9.0 hit through hurt. A victim at 0.4 health would reach -0.1 and
            // takes the lethal branch.
            float newHealth = victim.getHealth() - percentDmg;
            boolean wasAlive = victim.isAlive();
            // Invulnerable victims, and players whose abilities are set to invulnerable, skip the
            // percentage cut but still get the flat hurt call below.
            boolean shielded = victim.isInvulnerableTo(ds)
                    || (victim instanceof Player p && p.getAbilities().invulnerable);
            // Protected victims take no share of max health. If the percentage alone empties
            // health, the lethal blow goes through hurt() and the 9.0 flat hit is skipped.
            // Otherwise hurt() follows with the usual reductions.
            if (!shielded) {
                if (newHealth <= 0f) {
                    if (wasAlive) victim.hurt(ds, Float.MAX_VALUE);
                    continue;
                }
                // setHealth applies the cut directly, without the armour and resistance steps that
                // hurt goes through.
                victim.setHealth(newHealth);
            }
            // Flat direct damage
            victim.hurt(ds, EXPLOSION_DAMAGE);
        }

        // Visual burst — smoke + flame + tiny explosion (no block destruction)
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION,
                getX(), getY() + 0.5, getZ(), 2, 0.4, 0.3, 0.4, 0.05);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                getX(), getY() + 0.3, getZ(), 8, 0.6, 0.3, 0.6, 0.1);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                getX(), getY() + 0.2, getZ(), 4, 0.4, 0.2, 0.4, 0.02);
        // Two sounds are layered; only the second one has a random pitch, between 0.9 and 1.1.
        sl.playSound(null, getX(), getY(), getZ(),
                net.minecraft.sounds.SoundEvents.TNT_PRIMED,
                SoundSource.HOSTILE, 1.8f, 1.0f);
        sl.playSound(null, getX(), getY(), getZ(),
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE,
                SoundSource.HOSTILE, 1.6f, 0.9f + random.nextFloat() * 0.2f);

        // DISCARDED removes the entity without the normal death handling, so a detonation leaves
        // no drops.
        remove(RemovalReason.DISCARDED);
    }

    @Override
    public void setLastHurtByMob(LivingEntity livingEntity) {
        super.setLastHurtByMob(livingEntity);
        // Null calls are ignored so that the launcher is not forgotten; a later non-null mob does
        // replace it.
        if (livingEntity != null) launcher = livingEntity;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // On the server, any damage of any amount before detonation blows the bomber up and
        // reports the hit as taken, while its own health stays unchanged.
        if (!detonated && !level().isClientSide) {
            detonate();
            return true;
        }
        // Reached only on the client or after detonation.
        return super.hurt(source, amount);
    }

    @Override
    public boolean isPushable() {
        // Returns false until age reaches 30, then true.
        return age >= FLIGHT_TICKS;
    }

    // ── Animation ──────────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One body controller with a 2-tick transition, the same layout as the bazooka's.
        controllers.add(new AnimationController<>(this, "body", 2, this::bodyAnim));
    }

    private <E extends GoblinBomberEntity> PlayState bodyAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // STOP halts the controller once the bomber has detonated.
        if (entity.detonated) return PlayState.STOP;
        // During flight the walk cycle plays whether or not the mob is aggressive; after flight
        // the idle loop plays only while it is not aggressive.
        if (entity.age >= FLIGHT_TICKS && !entity.isAggressive()) {
            state.getController().setAnimation(IDLE);
        } else {
            state.getController().setAnimation(WALK);
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
