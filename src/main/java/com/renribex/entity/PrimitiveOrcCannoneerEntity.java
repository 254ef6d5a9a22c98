/*
 * A cannon-carrying ranged orc that fires one spread-aimed cannon ball per ranged attack and can
 * later be replaced by a stronger orc. On the server, tick counts lifetime, adds bonus progress
 * from nearby wasteland orcs, and calls tryEvolve once the total reaches the threshold;
 * onKillCredit feeds the kill path into the same method. tryEvolve spawns one of two orc types in
 * this mob's place, passes on its target and discards this mob. Only the kill and lifetime
 * counters go into NBT, and three GeckoLib controllers choose walk, fire and blink clips from
 * movement and aggression.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;
import com.renribex.util.OrcAim;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 原始兽人火炮手 - 远程炮击单位。
 *
 * 战斗：远程炮击（CANNON_FIRE，击退倍率 1 + 破甲）。
 * 进化：击杀达标或存活足够时间 → 狼皮掠夺者 / 掠夺者。
 */
public class PrimitiveOrcCannoneerEntity extends OrcRangedMob implements PrimitiveOrcMob, GeoEntity, KillEvolvable {

    // ==================== 属性常量 ====================
    private static final double BASE_MAX_HEALTH    = 50.0;
    private static final double BASE_ATTACK_DAMAGE = 12.0;  // 炮弹直击基础伤害
    private static final double MOVEMENT_SPEED     = 0.35;
    private static final double FOLLOW_RANGE       = 24.0;

    // ==================== Constructor ====================
    public PrimitiveOrcCannoneerEntity(EntityType<? extends OrcRangedMob> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the vanilla monster attribute set and overrides each listed value; armor 0 means
     * no damage reduction from armor.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH,                 BASE_MAX_HEALTH)
            .add(Attributes.ARMOR,                      0.0)
            .add(Attributes.MOVEMENT_SPEED,             MOVEMENT_SPEED)
            .add(Attributes.ATTACK_DAMAGE,              BASE_ATTACK_DAMAGE)
            .add(Attributes.ATTACK_SPEED,               0.8)   // 持炮，攻速慢
            .add(Attributes.FOLLOW_RANGE,               FOLLOW_RANGE)
            .add(Attributes.KNOCKBACK_RESISTANCE,       0.3);
    }

    /**
     * Hitbox is 0.6 blocks wide and 2.0 tall.
     */
    public static EntityType.Builder<PrimitiveOrcCannoneerEntity> entityTypeBuilder() {
        return EntityType.Builder
            .of(PrimitiveOrcCannoneerEntity::new, MobCategory.MONSTER)
            .sized(0.6F, 2.0F);
    }

    // ==================== 远程攻击 ====================

    @Override
    public void performRangedAttack(LivingEntity target, float distanceFactor) {
        // The eye position is used both as the projectile origin and as the point where muzzle
        // particles appear.
        Vec3 muzzle = getEyePosition();
        var cannonBall = ModEntities.CANNON_BALL.get().create(level());
        // If the cannon-ball type cannot be created, no projectile is fired, but the smoke, flame,
        // sound and arm swing below still play.
        if (cannonBall != null) {
            double dx = target.getX() - muzzle.x;
            // getY(fraction) gives a height measured from the target's feet, so this aims one
            // third of the way up its body; no lead is added despite the vector's name.
            double dy = target.getY(0.3333333333333333) - muzzle.y;
            double dz = target.getZ() - muzzle.z;
            Vec3 predicted = new Vec3(dx, dy, dz);
            // OrcAim.cone randomly perturbs the direction, so shots scatter around the aim point
            // instead of landing exactly.
            cannonBall.shoot(this, muzzle, OrcAim.cone(predicted, getRandom()), 12.0);
            // 标准击退 + 破甲
            cannonBall.setKnockbackMultiplier(1.0f);
            cannonBall.setAppliesArmorBreak(true);
            // Spawned only after knockback and armor break are set, so the ball enters the world
            // already configured.
            level().addFreshEntity(cannonBall);
        }
        // 火光/烟雾 + 开火音效
        if (level() instanceof ServerLevel serverLevel) {
            // sendParticles exists only on the server level; it broadcasts 10 smoke and 4 flame
            // particles to clients around the muzzle.
            serverLevel.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                muzzle.x, muzzle.y, muzzle.z, 10, 0.3, 0.2, 0.3, 0.05);
            serverLevel.sendParticles(ParticleTypes.FLAME,
                muzzle.x, muzzle.y, muzzle.z, 4, 0.2, 0.2, 0.2, 0.04);
        }
        // Pitch is 0.9 plus up to 0.2, giving a range of [0.9, 1.1) so repeated shots do not sound
        // identical.
        playSound(ModSounds.CANNON_FIRE.get(), 1.0f, 0.9f + getRandom().nextFloat() * 0.2f);
        swing(InteractionHand.MAIN_HAND);
    }

    // ==================== 装饰性能力强化 ====================
    @Override
    public void applyPower(int level) { /* 装饰 */ }

    // ==================== 进化 ====================
    private int kills = 0;
    /**
     * Server ticks lived while loaded; saved to NBT, so progress survives reloads.
     */
    private int lifeTicks = 0;
    /**
     * Set once evolution begins so tick, onKillCredit and tryEvolve stop doing work for this mob.
     */
    private boolean evolving = false;
    /**
     * Cached count of nearby wasteland orcs, refreshed every 60 ticks rather than every tick.
     */
    private int evoAura = 0;
    private int evoAuraTimer = 0;
    /**
     * Extra progress ticks from the aura; not saved, so it restarts at 0 after a reload.
     */
    private int evoAccelTicks = 0;
    private static final int KILLS_TO_EVOLVE = 3;
    private static final int EVOLVE_TICKS    = 6000;

    /**
     * Progress is lifeTicks + evoAccelTicks. Example: with 2 wasteland orcs nearby, each tick adds
     * 1 + 2 = 3, so 6000 is reached after about 2000 ticks instead of 6000.
     */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || evolving) return;
        lifeTicks++;
        // 每 60 tick 统计一次附近的荒原兽人数量并缓存；有则加速进化（每 tick 多走 n 格）
        if (--evoAuraTimer <= 0) {
            // The timer starts at 0, so the first server tick counts nearby orcs right away.
            evoAuraTimer = 60;
            evoAura = WastelandOrc.countNearby(this, 24.0);
        }
        if (evoAura > 0) evoAccelTicks += evoAura;
        if (lifeTicks + evoAccelTicks >= EVOLVE_TICKS) tryEvolve();
    }

    /**
     * Kill path of evolution. Example: with 2 tech-inspire players nearby, one kill adds 3, which
     * meets KILLS_TO_EVOLVE at once.
     */
    public void onKillCredit() {
        if (evolving || level().isClientSide) return;
        // 附近的科技鼓舞玩家每人额外计入一次击杀
        int bonus = WastelandOrc.countTechInspirePlayers(this, 24.0);
        kills += 1 + bonus;
        if (kills >= KILLS_TO_EVOLVE) tryEvolve();
    }

    /**
     * The horde check comes before evolving is set, so horde members are turned away each time
     * without being marked as evolving.
     */
    private void tryEvolve() {
        if (getPersistentData().getBoolean("orc_horde_member")) return;
        if (evolving || level().isClientSide) return;
        evolving = true;
        if (!(level() instanceof ServerLevel serverLevel)) return;
        // 按 eliteEvolveChance() 进化为狼皮掠夺者，否则为掠夺者
        OrcBaseEntity boss;
        // Example: with the default chance of 0.5, a roll of 0.3 gives the wolf-pelt form and 0.7
        // gives the marauder.
        if (random.nextFloat() < eliteEvolveChance()) {
            boss = ModEntities.ORC_WOLFPELT.get().create(serverLevel);
        } else {
            boss = ModEntities.ORC_MARAUDER.get().create(serverLevel);
        }
        // Clearing the flag lets a later tick or kill try again when creation fails.
        if (boss == null) { evolving = false; return; }
        boss.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        boss.setYHeadRot(getYHeadRot());
        // The new mob starts at full health no matter how hurt this one was.
        boss.setHealth(boss.getMaxHealth());
        LivingEntity target = getTarget();
        if (target != null) boss.setTarget(target);
        // The replacement is added before this mob is removed, so the two exist together for the
        // rest of the tick.
        serverLevel.addFreshEntity(boss);
        discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("OrcMarauderEvoKills", kills);
        tag.putInt("OrcMarauderEvoLife", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getInt returns 0 for a missing key, so older saves start with no kills and no lifetime.
        kills = tag.getInt("OrcMarauderEvoKills");
        lifeTicks = tag.getInt("OrcMarauderEvoLife");
    }

    // ==================== GeoEntity ====================
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The third argument is the transition length in ticks: 4 for walking, 2 for attacking, 0
        // for blinking.
        controllers.add(new AnimationController<>(this, "walk", 4, this::walkAnim));
        controllers.add(new AnimationController<>(this, "attack", 2, this::attackAnim));
        controllers.add(new AnimationController<>(this, "blink", 0, state ->
            state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))
        ));
    }

    private <E extends PrimitiveOrcCannoneerEntity> PlayState walkAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // Squared horizontal speed above 0.0001 means more than 0.01 blocks per tick; walking
        // while airborne does not count.
        boolean moving = entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 0.0001;
        if (moving) {
            state.getController().setAnimation(
                RawAnimation.begin().thenLoop("原始兽人炮手走路")
            );
            return PlayState.CONTINUE;
        }
        // Resetting makes the walk clip restart from its first frame the next time movement
        // begins.
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    private <E extends PrimitiveOrcCannoneerEntity> PlayState attackAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // The aggressive flag drives the fire clip, so it loops for as long as the mob is in
        // attack mode, not once per shot.
        if (!entity.isAggressive()) {
            state.getController().forceAnimationReset();
            return PlayState.STOP;
        }
        // 仅在攻击态播放开火动画
        state.getController().setAnimation(
            RawAnimation.begin().thenLoop("原始兽人开火")
        );
        return PlayState.CONTINUE;
    }

    // ==================== 掉落 ====================
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Added on top of the base loot; the gunpowder count is 1 + nextInt(3), from 1 to 3.
        this.dropOrcScrap(1, 3);
        // 额外掉落 1~3 个火药
        this.spawnAtLocation(new ItemStack(Items.GUNPOWDER, 1 + random.nextInt(3)));
    }
}
