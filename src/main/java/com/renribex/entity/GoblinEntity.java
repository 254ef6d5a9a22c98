/*
 * Defines a small spear-wielding melee mob that blocks some hits and can evolve into the shotgun
 * riot goblin. Each server tick adds one life tick plus one bonus tick per nearby companion, where
 * the companion count is refreshed every 60 ticks. Kill credit adds to a separate counter. Either
 * total crossing its threshold calls tryEvolve, which hands the entity to OrcTransform and sets
 * the evolving flag to freeze further counting. A power value kept in persistent data raises max
 * health. Power, kills and life ticks survive saving, and the bonus ticks do not.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.util.OrcTransform;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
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
 * Besides the orc marker interfaces, it implements GeoEntity for GeckoLib animation and
 * KillEvolvable for the kill-driven evolution path.
 */
public class GoblinEntity extends OrcBaseEntity implements MeleeOrcMob, PrimitiveOrcMob, GoblinMob, GeoEntity, KillEvolvable {

    /**
     * The same key is used in the entity's persistent data and in its save tag, so applyPower,
     * getPower and the save methods all read one value.
     */
    public static final String POWER_TAG = "orc_power";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GoblinEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    public float maxUpStep() {
        return 0.6f; // 地精身形小，可轻松跨越台阶/半格
    }

    /* ===================== 属性：脆弱 ===================== */

    public static AttributeSupplier.Builder createAttributes() {
        // The health base here is also the base that applyPower adds power to, so changing one
        // without the other shifts powered goblins.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0D)               // HP 16(8颗心)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)             // 4 伤害
                .add(Attributes.ATTACK_SPEED, 1.0D)              // 攻速 1.0
                .add(Attributes.MOVEMENT_SPEED, 0.35D)           // 比僵尸快
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);     // 易击飞
    }

    /* ===================== Goals ===================== */

    @Override
    protected void registerGoals() {
        // Priority 0 keeps swimming ahead of every other movement goal.
        this.goalSelector.addGoal(0, new FloatGoal(this));

        // 撤退、拾荒
        this.goalSelector.addGoal(1, new OrcRetreatGoal(this));
        this.goalSelector.addGoal(1, new OrcScavengeGoal(this));
        // 长矛近战
        this.goalSelector.addGoal(1, new OrcSpearAttackGoal(this, 1.4D));
        // 尝试骑乘坐骑
        this.goalSelector.addGoal(2, new OrcMountGoal(this));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));          // 反击伤害来源
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));  // 主动攻击玩家
        // The predicate skips any OrcMob, so goblins pick fights with other hostile mobs but not
        // with orcs.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                t -> t instanceof Enemy && !(t instanceof OrcMob)));            // 攻击其它怪物
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true)); // 攻击铁傀儡
    }

    /**
     * Returning false means the goblin never catches fire in daylight.
     */
    @Override public boolean isSunBurnTick() { return false; }

    /* ===================== 近战 + 格挡 ===================== */

    @Override public boolean isWithinMeleeAttackRange(LivingEntity target) { return this.distanceToSqr(target) <= 16.0D; }

    // 格挡：约 30% 概率将伤害降至 25%
    private static final float BLOCK_CHANCE = 0.30f;
    private static final float BLOCK_REDUCTION = 0.25f;
    private static final int BLOCK_COOLDOWN_TICKS = 20; // 1 秒
    /**
     * Ticks until the next block is allowed; it is set by hurt and decremented in aiStep.
     */
    private int blockCooldown = 0;

    @Override
    public boolean hurt(DamageSource src, float amount) {
        // Fall damage is excluded, and a block needs a living direct entity. Projectile hits carry
        // the projectile as direct entity, so arrows are never blocked.
        if (blockCooldown <= 0 && !src.is(DamageTypes.FALL) && src.getDirectEntity() instanceof LivingEntity) {
            LivingEntity attacker = (LivingEntity) src.getDirectEntity();
            if (attacker != this && random.nextFloat() < BLOCK_CHANCE) {
                // The cooldown starts on a successful roll, so at most one block happens per 20
                // ticks even under rapid hits.
                blockCooldown = BLOCK_COOLDOWN_TICKS;
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.0F, 1.1F + random.nextFloat() * 0.2f);
                // Particles can only be sent from the server level, while the sound call runs on
                // whichever side this is.
                if (this.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + this.getBbHeight() * 0.7, this.getZ(),
                            8, 0.4, 0.4, 0.4, 0.05);
                }
                // The damage is scaled rather than cancelled, so an 8-point hit becomes 2 and
                // super.hurt still applies knockback and hurt time.
                amount *= BLOCK_REDUCTION;
            }
        }
        return super.hurt(src, amount);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Counts down after the parent AI step, one tick per aiStep call.
        if (blockCooldown > 0) blockCooldown--;
    }

    /* ===================== 进化计数 ===================== */

    // ===== 进化计数：击杀/存活计时，达成后替换为“地精暴乱” =====
    private static final int KILLS_TO_EVOLVE = 3;   // 击杀阈值（每次+1+受科技启发的玩家数）
    /**
     * This is compared against lifeTicks plus evoAccelTicks, so companions shorten the real wait.
     */
    private static final int EVOLVE_TICKS = 6000;  // 存活计时阈值（5 分钟）
    /**
     * The search radius for companions that speed up evolution.
     */
    private static final double EVO_DIST = 24.0D;
    private static final int EVO_REFRESH = 60;      // 周边计算频率(ticks)

    /**
     * Credited kills, including tech-inspire bonuses; tryEvolve is called once this reaches
     * KILLS_TO_EVOLVE.
     */
    private int kills = 0;
    private int lifeTicks = 0;
    /**
     * Set while a transform is attempted, and it stops tick and onKillCredit from counting. It is
     * only reset if the transform returns null.
     */
    private boolean evolving = false;

    private int evoAura = 0;   // 周边同伴数量
    private int evoAuraTimer = 0;   // 刷新计时
    private int evoAccelTicks = 0;   // 累计“加速的ticks”（不含自然 tick 的1）

    @Override
    public void tick() {
        super.tick();
        // Evolution runs only on the server, and counting stops once a transform has started.
        if (level().isClientSide || evolving) return;

        lifeTicks++;

        // 周边支援：每 EVO_REFRESH ticks 刷新一次
        if (--evoAuraTimer <= 0) {
            // The timer starts at 0, so the first server tick already refreshes the count.
            evoAuraTimer = EVO_REFRESH;
            evoAura = WastelandOrc.countNearby(this, EVO_DIST);
        }

        // 计加速值：每个队友等同于多走 1 tick
        if (evoAura > 0) {
            // With 2 companions each tick adds 1 + 2 = 3 progress, so 6000 is reached after 2000
            // ticks instead of 6000.
            evoAccelTicks += evoAura;
        }

        // 触发判定：自然计时 + 加速计时
        if (lifeTicks + evoAccelTicks >= EVOLVE_TICKS) {
            // Once the threshold is passed this is reached every tick until evolving is set, so a
            // failed transform is retried on the next tick.
            tryEvolve();
        }
    }

    /**
     * 获得击杀时调用：击杀数 += 1 + 周边受科技启发的玩家数量
     */
    public void onKillCredit() {
        // Called from outside this class when the goblin is credited with a kill.
        if (evolving || level().isClientSide) return;

        int techBonus = WastelandOrc.countTechInspirePlayers(this, 24.0D);
        // With 2 inspired players nearby one kill adds 3, which reaches KILLS_TO_EVOLVE at once.
        kills += 1 + techBonus;

        if (kills >= KILLS_TO_EVOLVE) {
            tryEvolve();
        }
    }

    /**
     * Both the tick timer and kill credit call this method.
     */
    private void tryEvolve() {
        // 暴乱成员：永不进化
        if (this.getPersistentData().getBoolean("orc_horde_member")) return;

        if (evolving || level().isClientSide) return;
        // The flag is set before the transform, so re-entrant calls during it return early.
        evolving = true;

        // transformTo returns the replacement entity, or null when the swap did not happen.
        var riot = OrcTransform.transformTo(this, ModEntities.GOBLIN_RIOT.get(), null);
        if (riot != null) {
            // 进化后补满血
            riot.setHealth(riot.getMaxHealth());
        } else {
            evolving = false; // 转换失败，下次再试
        }
    }

    /* ===================== 力量系统 ===================== */

    @Override public void applyPower(int power) {
        // Stored first, so getPower and the save tag see the new value even on the client, where
        // attributes are left alone.
        this.getPersistentData().putInt(POWER_TAG, power);
        if (!level().isClientSide) {
            AttributeInstance maxHp = this.getAttribute(Attributes.MAX_HEALTH);
            // Max health is 16 plus one per power point; power 5 gives 21.
            if (maxHp != null) maxHp.setBaseValue(16.0D + 1.0D * power);
            // Refills to the new maximum, which is why readAdditionalSaveData restores the saved
            // health afterwards.
            this.setHealth(this.getMaxHealth());
        }
    }
    /**
     * Returns 0 when no power was ever applied, because a missing int key reads as 0.
     */
    public int getPower() { return this.getPersistentData().getInt(POWER_TAG); }

    /* ===================== 保存数据 ===================== */

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        // evoAccelTicks and the aura timer are not written, so after a reload companion-speeded
        // progress restarts from zero.
        super.addAdditionalSaveData(tag);
        tag.putInt(POWER_TAG, getPower());
        tag.putInt("GoblinRiotEvoKills", kills);
        tag.putInt("GoblinRiotEvoLife", lifeTicks);
    }
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        int p = tag.getInt(POWER_TAG);
        // Power 0 is skipped, leaving the attribute at its base of 16.
        if (p > 0) {
            // applyPower heals to full, so the loaded health is kept and put back afterwards.
            float savedHealth = this.getHealth();
            applyPower(p);
            this.setHealth(savedHealth);
        }
        // Missing keys read as 0, so older saves start the counters fresh.
        kills = tag.getInt("GoblinRiotEvoKills");
        lifeTicks = tag.getInt("GoblinRiotEvoLife");
    }

    /* ===================== 动画 ===================== */

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "body" with a 2-tick transition between animations.
        controllers.add(new AnimationController<>(this, "body", 2, this::bodyAnim));
    }

    /**
     * Checked in priority order: hurt, then aggressive, then walking on the ground, then idle. A
     * hurt goblin therefore shows the hit animation even while attacking.
     */
    private <E extends GoblinEntity> PlayState bodyAnim(AnimationState<E> state) {
        var e = state.getAnimatable();
        if (e.hurtTime > 0) {
            state.getController().setAnimation(RawAnimation.begin().thenPlay("受击"));
            return PlayState.CONTINUE;
        }
        if (e.isAggressive()) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("地精长矛攻击"));
            return PlayState.CONTINUE;
        }
        // Squared horizontal speed above 0.001, about 0.03 blocks per tick, counts as walking, so
        // small drift stays idle.
        if (e.onGround() && e.getDeltaMovement().horizontalDistanceSqr() > 0.001D) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("地精走路"));
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(RawAnimation.begin().thenLoop("待机"));
        return PlayState.CONTINUE;
    }

    /* ===================== 掉落 ===================== */

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        dropOrcScrap(0, 1); // 地精：0-1 块
    }
}
