/*
 * A hostile mob whose melee attack is a timed, server-side combo of several hits. The attack goal
 * calls startAttack, which arms the countdown fields and raises a synced flag. Each server tick
 * then counts the fields down and lands one hit per interval until the combo ends. Incoming damage
 * is scaled in hurt, and a hit that lands grants speed and jump effects. On the client, the
 * GeckoLib predicate reads the synced flag and the entity's motion to pick which animation to
 * play.
 */
package com.renribex.entity;

import com.renribex.util.MeleeSweep;
import com.renribex.util.NoKnockback;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
 * 狼皮兽人 —— 荒野兽人的一员。
 *
 *  - 不持握武器，不佩戴盔甲，不会被日晒点燃。
 *  - 一次攻击内连续命中 ATTACK_HITS 次，每次命中伤害为
 *    “基础伤害 + 目标当前血量 × 35%”。
 *  - 每损失 1 点生命：造成的伤害 +1%，受到的伤害 -1%（键常量 RAGE_PER_LOST_HEALTH）。
 *  - 受到投射物的伤害降低（PROJECTILE_DAMAGE_FACTOR）。
 *  - 受击后获得约 30 秒的亢奋：速度与跳跃提升（键常量 FRENZY_TICKS）。
 */
public class OrcWolfpeltEntity extends OrcBaseEntity implements MeleeOrcMob, WastelandOrc, GeoEntity {

    // ── 属性参数（集中定义，便于调参）──────────────────────────────────
    private static final double BASE_MAX_HEALTH = 50.0;   // 血量
    private static final double BASE_ARMOR = 0.0;         // 不穿盔甲
    private static final double MOVEMENT_SPEED = 0.35;    // 追击速度较高
    private static final double BASE_ATTACK_DAMAGE = 8.0; // 基础近战伤害（属性）
    private static final double FOLLOW_RANGE = 32.0;
    private static final float BB_WIDTH = 0.9f;
    private static final float BB_HEIGHT = 2.6f;

    // 近战判定距离
    public static final double ATTACK_REACH = 4.0;

    // ── 攻击参数 ───────────────────────────────────────────────
    public static final int ATTACK_ANIM_TICKS = 25;       // 攻击动画时长 ≈1.25 秒
    // 一次攻击内的命中次数
    public static final int ATTACK_HITS = 4;
    /**
     * Integer division gives 25 / 4 = 6 ticks. Hits land on combo ticks 6, 12, 18 and 24, so all
     * four fit before attackTicks reaches zero on tick 25. The max keeps the interval at least one
     * tick if ATTACK_HITS ever exceeds ATTACK_ANIM_TICKS.
     */
    public static final int HIT_INTERVAL_TICKS = Math.max(1, ATTACK_ANIM_TICKS / ATTACK_HITS);
    // 连击单次命中伤害：基础伤害 + 目标当前血量 × 比例
    public static final float HIT_BASE_DAMAGE = 8.0f;
    /**
     * Example: a target at 20 health takes 8 + 20 × 0.35 = 15 per hit before the rage bonus. Each
     * hit reads the target's health afresh, so later hits in a combo shrink as the target loses
     * health.
     */
    public static final float HIT_CURRENT_HEALTH_RATIO = 0.35f;
    // 命中判定在攻击距离之外额外容许的距离
    private static final double HIT_GRACE = 0.5;
    // 受到的投射物伤害系数
    public static final float PROJECTILE_DAMAGE_FACTOR = 0.75f;
    // 每损失 1 点生命：造成的伤害 +1%、受到的伤害 -1%
    public static final float RAGE_PER_LOST_HEALTH = 0.01f;
    // 受击后的亢奋：约 30 秒，速度与跳跃提升
    private static final int FRENZY_SPEED_AMPLIFIER = 4;
    private static final int FRENZY_JUMP_AMPLIFIER = 1;
    /**
     * 600 ticks, at the game's 20 ticks per second.
     */
    public static final int FRENZY_TICKS = 30 * 20;

    // 播放攻击动画的同步标志（客户端据此播放）
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.defineId(OrcWolfpeltEntity.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Server-only combo state. attackTicks is the number of ticks left in the current combo,
     * hitCooldown is the number of ticks until the next hit, and hitsDone counts the hits already
     * attempted. startAttack resets all three.
     */
    private int attackTicks = 0;
    private int hitCooldown = 0;
    private int hitsDone = 0;
    /**
     * Client-side cache of the last animation handed to the controller, so animPredicate only
     * calls setAnimation when the choice changes.
     */
    private String currentAnim = "";   // 当前播放的动画名

    // 动画名
    private static final String ANIM_ATTACK = "攻击";
    private static final String ANIM_WALK = "奔跑";
    private static final String ANIM_IDLE = "待机";

    public OrcWolfpeltEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // 狼皮兽人本身不持握武器
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to false so a freshly spawned or loaded entity is not shown mid-attack. Only
        // the server writes this value.
        builder.define(DATA_ATTACKING, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ARMOR, BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED, 1.0D)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);
    }

    public static EntityType.Builder<OrcWolfpeltEntity> entityTypeBuilder() {
        return EntityType.Builder.of(OrcWolfpeltEntity::new, MobCategory.MONSTER)
                .sized(BB_WIDTH, BB_HEIGHT);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // 由 WolfpeltMeleeAttackGoal 负责接敌与发动连击
        this.goalSelector.addGoal(1, new WolfpeltMeleeAttackGoal(this, 1.0));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Targets hostile mobs but excludes any OrcMob, so orcs do not pick each other as targets.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                target -> target instanceof Enemy && !(target instanceof com.renribex.entity.OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    // 不会被日晒点燃。
    @Override
    public boolean isSunBurnTick() {
        return false;
    }

    // 已损失的整数生命值。
    public int lostHealthPoints() {
        // Floors the missing health to whole points and clamps it at zero. Example: max 50 with
        // 37.4 health gives 12.6, which floors to 12.
        return Math.max(0, Mth.floor(this.getMaxHealth() - this.getHealth()));
    }

    /** 受到伤害的减免比例：每损失 1 点生命 1%（0~1）。 */
    public float rageDamageReduction() {
        // The cap keeps the multiplier 1 - reduction in hurt from going negative. With the base 50
        // max health, a living entity stays below 0.5.
        return Math.min(1.0F, lostHealthPoints() * RAGE_PER_LOST_HEALTH);
    }

    /** 造成伤害的加成比例：每损失 1 点生命 +1%。 */
    public float rageDamageBonus() {
        // Uncapped, unlike the reduction. At 12 lost points, outgoing hits are multiplied by 1.12.
        return lostHealthPoints() * RAGE_PER_LOST_HEALTH;
    }

    @Override
    public boolean hasDodge() {
        return true;
    }

    // === 攻击状态 ====================================================

    public boolean isAttacking() {
        return this.entityData.get(DATA_ATTACKING);
    }

    /**
     * 发动一次连击攻击。
     *
     * @return 若成功发动则为 true
     */
    public boolean startAttack() {
        // Runs only on the server and only while no combo is active, so repeated calls during a
        // combo return false and do not restart the hit count.
        if (!this.level().isClientSide() && !isAttacking()) {
            attackTicks = ATTACK_ANIM_TICKS;
            hitCooldown = HIT_INTERVAL_TICKS;
            hitsDone = 0;
            this.entityData.set(DATA_ATTACKING, true);
            // 每次攻击播放一次挥剑音效标示攻击开始
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0f, 0.75f);
            return true;
        }
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        float damage = amount;
        // Example: a 10-damage arrow taken with 20 health missing becomes 10 × 0.75 = 7.5, then
        // 7.5 × 0.8 = 6.
        if (source.getDirectEntity() instanceof Projectile) {
            damage *= PROJECTILE_DAMAGE_FACTOR;
        }
        // 血量越低受到的伤害越低（每损失 1 点生命 -1%）。
        damage *= 1.0f - rageDamageReduction();
        boolean hit = super.hurt(source, damage);
        // The frenzy is granted only when super.hurt reports the damage as applied and the entity
        // survived. Blocked damage or a killing blow gives no effects.
        if (hit && !this.level().isClientSide() && this.isAlive()) {
            // 受击后的亢奋：速度与跳跃提升。
            grantFrenzy();
        }
        return hit;
    }

    private void grantFrenzy() {
        // Amplifier 4 is Speed V and amplifier 1 is Jump Boost II. The effects are not ambient and
        // show particles. Each successful hit re-adds them for the full 600 ticks.
        this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, FRENZY_TICKS,
                FRENZY_SPEED_AMPLIFIER, false, true));
        this.addEffect(new MobEffectInstance(MobEffects.JUMP, FRENZY_TICKS,
                FRENZY_JUMP_AMPLIFIER, false, true));
    }

    @Override
    public void tick() {
        super.tick();
        // The combo runs only on the server. Clients see it solely through DATA_ATTACKING.
        if (this.level().isClientSide()) {
            return;
        }
        if (attackTicks > 0) {
            if (hitCooldown > 0) {
                hitCooldown--;
            }
            // 按固定间隔出手，直到打满 ATTACK_HITS 次。
            if (hitCooldown <= 0 && hitsDone < ATTACK_HITS) {
                hitCooldown = HIT_INTERVAL_TICKS;
                hitsDone++;
                dealComboHit();
            }
            // The pre-decrement means the flag clears on the tick attackTicks hits zero. That
            // frees startAttack to begin a new combo on a later tick.
            if (--attackTicks <= 0) {
                this.entityData.set(DATA_ATTACKING, false);
            }
        }
    }

    /**
     * 连击中的一击：
     * - 伤害 = (HIT_BASE_DAMAGE + 目标当前血量 × HIT_CURRENT_HEALTH_RATIO)，再乘以自身伤害加成。
     * - 命中不造成击退。
     * - 命中前清零目标的无敌帧，使后续命中不会被拦截。
     */
    private void dealComboHit() {
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        // 目标不在攻击范围内时不造成伤害。
        double reach = ATTACK_REACH + HIT_GRACE;
        // Compares squared distances to avoid a square root. The threshold is 4.5² = 20.25 blocks
        // squared.
        if (this.distanceToSqr(target) > reach * reach) {
            return;
        }
        float extra = (HIT_BASE_DAMAGE
                + target.getHealth() * HIT_CURRENT_HEALTH_RATIO)
                * (1.0f + rageDamageBonus());
        // Without this reset, the target's invulnerability from the previous hit would swallow
        // follow-up hits spaced only six ticks apart.
        target.invulnerableTime = 0;  // 清零无敌帧，使连击的后续命中生效
        boolean landed = NoKnockback.hurt(target, level().damageSources().mobAttack(this), extra);
        // Crit particles are broadcast from the server only when the damage call reports true.
        if (landed && level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CRIT,
                    target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    4, 0.25, 0.25, 0.25, 0.1);
        }
        // 仅在第一段命中时触发横扫。
        if (hitsDone <= 1) {
            MeleeSweep.trigger(this, target);
        }
    }

    // === GeoEntity ====================================================

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 4-tick transition between animations, driven by animPredicate
        // every frame.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    private <E extends OrcWolfpeltEntity> PlayState animPredicate(AnimationState<E> event) {
        E e = event.getAnimatable();
        String next;
        // Uses the synced flag rather than attackTicks, because attackTicks is only updated on the
        // server.
        if (e.entityData.get(DATA_ATTACKING)) {
            next = ANIM_ATTACK;
        } else if (e.onGround() && e.getDeltaMovement().horizontalDistanceSqr() > 1.0e-3) {
            next = ANIM_WALK;
        } else {
            next = ANIM_IDLE;
        }
        // 仅在动画切换时重新设置，避免每帧重置
        if (!next.equals(currentAnim)) {
            currentAnim = next;
            if (ANIM_ATTACK.equals(next)) {
                // The attack animation plays once per combo, while walk and idle loop.
                event.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_ATTACK));
            } else if (ANIM_WALK.equals(next)) {
                event.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_WALK));
            } else {
                event.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_IDLE));
            }
        }
        return PlayState.CONTINUE;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        dropOrcScrap(2, 5);
        // nextInt(3) yields 0, 1 or 2 gunpowder. A roll of 0 drops nothing instead of spawning an
        // empty stack.
        int gunpowder = this.random.nextInt(3);
        if (gunpowder > 0) {
            this.spawnAtLocation(new ItemStack(Items.GUNPOWDER, gunpowder));
        }
    }
}
