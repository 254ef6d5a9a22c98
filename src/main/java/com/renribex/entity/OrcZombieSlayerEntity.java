/*
 * Defines a melee mob that swings for 35 ticks and cuts up to eight times in that swing. Each cut
 * hits every player, iron golem or non-orc Enemy within 7 m, provided its current target is within
 * reach. Projectile hits are halved and put it into a short block. On the server, startAttack arms
 * the counters, tick counts them down and calls dealComboHit at each interval, and hurt calls
 * triggerBlock, which cancels any swing in progress. The attacking and blocking flags are synced
 * to clients, where animPredicate reads them to pick the GeckoLib clip, and blocking takes
 * precedence over attacking in both places.
 */
package com.renribex.entity;

import com.renribex.util.MeleeSweep;
import com.renribex.util.NoKnockback;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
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
 * 兽人猎僵士 / Orc Zombie Slayer —— 近战连击 + 格挡者。
 *
 * <p>机制 / Mechanics:
 * <ul>
 *   <li><strong>八连斩 / 8-hit combo</strong> - 攻击动画期间按固定间隔出 8 次斩击。每击对 7m 内
 *       "可攻击目标"（玩家 / {@link net.minecraft.world.entity.animal.IronGolem} / 敌对 Mob，
 *       不伤兽人阵营）造成 {@code 8 + 目标当前生命 * 15%}。</li>
 *   <li><strong>攻距 7m / reach 7 m</strong> - 当前目标超出 7.5m 时该击不出刃。</li>
 *   <li><strong>吸收值 / Absorption</strong> - {@link #grantUndeadKillAbsorption()} 增加 5 点吸收值，
 *       上限为最大生命值。</li>
 *   <li><strong>格挡弹丸 / Projectile shield</strong> - 受到任何抛射物伤害时触发"格挡"（20t）并减伤 50%；
 *       格挡中再次受击只刷新时长。</li>
 *   <li><strong>声音 / Sounds</strong>：
 *       {@code startAttack()} → {@link SoundEvents#PLAYER_ATTACK_SWEEP}；
 *       {@code triggerBlock()} → {@link SoundEvents#SHIELD_BLOCK}。</li>
 * </ul>
 *
 * <p>动画 / Animations：眨眼（待机，循环）/ 向前走路（移动，循环）/ 攻击 / 格挡。
 */
public class OrcZombieSlayerEntity extends OrcBaseEntity
        implements MeleeOrcMob, WastelandOrc, GeoEntity {

    // === 属性 / Stats ===

    private static final double BASE_MAX_HEALTH = 50.0D;
    /**
     * Armor and knockback resistance are both set to zero in createAttributes.
     */
    private static final double BASE_ARMOR = 0.0D;
    private static final double MOVEMENT_SPEED = 0.35D;
    private static final double BASE_ATTACK_DAMAGE = 20.0D;
    private static final double FOLLOW_RANGE = 32.0D;

    /**
     * Hitbox size passed to sized() in entityTypeBuilder: 0.8 wide and 2.3 tall.
     */
    private static final float BB_WIDTH = 0.8F;
    private static final float BB_HEIGHT = 2.3F;

    // === 攻距 / Reach ===

    /** 攻距 7m / Reach 7 m. */
    public static final double ATTACK_REACH = 7.0D;

    // === 攻击动画 / Attack animation —— 八连斩 / 8-hit combo ===

    /** 攻击动画 35 tick / Attack animation length = 35 ticks. */
    public static final int ATTACK_ANIM_TICKS = 35;
    /** 连斩 8 次 / 8 slashes per attack. */
    public static final int ATTACK_HITS = 8;
    /** 每击间隔 ticks = {@code 35 / 8 ≈ 4} / Per-slash interval (~4 ticks). */
    public static final int HIT_INTERVAL_TICKS = Math.max(1, ATTACK_ANIM_TICKS / ATTACK_HITS);

    /** 每击基础伤害 / Each slash's base damage 8. */
    public static final float HIT_BASE_DAMAGE = 8.0F;
    /** 每击附加"目标当前生命 * 15%" / Per-slash add-on = target's current health × 15%. */
    public static final float HIT_CURRENT_HEALTH_RATIO = 0.15F;

    // === 判定半径 / Hit radius ===

    public static final double HIT_RADIUS = 7.0D;
    /**
     * Slack for the current-target check only: the target may be up to 7.5 m away for a slash to
     * fire, but the victims themselves must still be within ATTACK_REACH.
     */
    private static final double HIT_GRACE = 0.5D;

    // === 格挡 / Projectile shield ===

    /** 格挡时长 20 tick / Block duration = 20 ticks. */
    public static final int BLOCK_TICKS = 20;
    /** 抛射物减伤系数：50% / Damage factor for projectiles = 50% reduction. */
    public static final float BLOCK_PROJECTILE_DAMAGE_FACTOR = 0.5F;

    // === 吸收值奖励 / Undead-kill bonus ===

    /**
     * 每次增加的吸收值 / Absorption added per grant.
     * 叠加到当前吸收值上，总量不超过最大生命值。
     */
    public static final float UNDEAD_KILL_ABSORPTION = 5.0F;

    // === SynchedEntityData / 同步数据 ===

    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.defineId(OrcZombieSlayerEntity.class, EntityDataSerializers.BOOLEAN);
    /** 格挡状态（客户端以此驱动格挡动画）。 */
    private static final EntityDataAccessor<Boolean> DATA_BLOCKING =
            SynchedEntityData.defineId(OrcZombieSlayerEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * GeckoLib animation state for this entity, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** 攻击动画余下 ticks；0 = 未在攻击. */
    private int attackTicks = 0;
    /** 攻击动画中下一次连斩的倒计时；归零时出刃. */
    private int hitCooldown = 0;
    /** 本次攻击已斩刃次数 / 0..ATTACK_HITS. */
    private int hitsDone = 0;
    /**
     * Remaining server-side block time, reset to BLOCK_TICKS on every projectile hit;
     * DATA_BLOCKING clears on the tick it counts down to zero.
     */
    private int blockTicks = 0;

    /**
     * Key of the clip last handed to the controller; animPredicate compares the chosen key against
     * it so a clip is set only when the choice changes, not restarted every frame, and the empty
     * start forces a clip on the first evaluation.
     */
    private String currentAnim = "";

    // === 动画 key / Animation keys ===

    /** 8 连斩 / 8-slash combo. */
    private static final String ANIM_ATTACK = "攻击";
    /** 格挡 / Block. */
    private static final String ANIM_BLOCK = "格挡";
    /** 向前走路 / Walk. */
    private static final String ANIM_WALK = "向前走路";
    /** 眨眼（待机循环）/ Idle. */
    private static final String ANIM_IDLE = "眨眼";


    // === 构造 / Constructor ===

    public OrcZombieSlayerEntity(EntityType<? extends OrcBaseEntity> entityType, Level level) {
        super(entityType, level);
        // Clears the main hand, so the mob spawns unarmed; slash damage below is fixed and does
        // not read a held item.
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    /**
     * Registers both sync flags with false defaults; they must be defined here before
     * entityData.get or set can use them.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACKING, false);
        builder.define(DATA_BLOCKING, false);
    }


    // === 属性工厂 / Attribute factory ===

    public static AttributeSupplier.Builder createAttributes() {
        // MAX_HEALTH and MAX_ABSORPTION both use BASE_MAX_HEALTH, the same bound
        // grantUndeadKillAbsorption applies through getMaxHealth.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                // Absorption is held only up to MAX_ABSORPTION; the undead-kill reward is capped at max health.
                .add(Attributes.MAX_ABSORPTION, BASE_MAX_HEALTH)
                .add(Attributes.ARMOR, BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED, 1.0D)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);
    }

    public static EntityType.Builder<OrcZombieSlayerEntity> entityTypeBuilder() {
        // Binds the constructor reference to the MONSTER category and the hitbox constants above.
        return EntityType.Builder.of(OrcZombieSlayerEntity::new, MobCategory.MONSTER)
                .sized(BB_WIDTH, BB_HEIGHT);
    }


    // === AI / Goals ===

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence when goals compete for the same controls: staying afloat
        // first, then the combo melee goal, scavenging, wandering and idle looking.
        goalSelector.addGoal(0, new FloatGoal(this));
        // 自定义近战 / Custom melee goal.
        goalSelector.addGoal(1, new SlayerMeleeAttackGoal(this, 1.0D));
        goalSelector.addGoal(2, new OrcScavengeGoal(this));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // Targets in priority order: the retaliation goal, then players, then any Enemy mob that
        // is not an OrcMob, then iron golems; the true argument makes each nearest-target goal
        // require line of sight.
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }


    /**
     * Returning false means daylight never counts as a burn tick for this mob.
     */
    @Override
    public boolean isSunBurnTick() { return false; }

    @Override
    public boolean hasDodge() {
        return true;
    }

    @Override
    public double lungeMinDistance() { return 8.0D; }

    @Override
    public double lungeMaxDistance() { return 16.0D; }


    // === 攻击接口 / Attack API（供 SlayerMeleeAttackGoal）===

    public boolean isAttacking() { return this.entityData.get(DATA_ATTACKING); }
    /**
     * Both getters read synced data, so client and server give the same answer.
     */
    public boolean isBlocking() { return this.entityData.get(DATA_BLOCKING); }

    /**
     * 启动攻击动画 + 连击计数器。{@code hitCooldown=HIT_INTERVAL_TICKS} 意味着第一击在
     * 倒计时结束后才出刃.
     */
    public boolean startAttack() {
        // Server only; on the client it returns false without touching the counters or flags.
        if (level().isClientSide()) return false;
        // A swing cannot start or restart while one is running or while blocking, so a combo runs
        // to its end unless triggerBlock cancels it.
        if (isAttacking() || isBlocking()) return false;
        attackTicks = ATTACK_ANIM_TICKS;
        // Delays the first slash by one full interval: with HIT_INTERVAL_TICKS = 4 (35 / 8 rounded
        // down), tick counts 4, 3, 2, 1, 0, so slashes land on the 4th, 8th and so on up to the
        // 32nd tick of the 35-tick swing.
        hitCooldown = HIT_INTERVAL_TICKS;
        hitsDone = 0;
        this.entityData.set(DATA_ATTACKING, true);
        // 攻击开始时播放一次横扫音效.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0F, 0.85F);
        // True tells the caller that the swing actually started.
        return true;
    }

    /** 触发或续期格挡；首次进入格挡时播放盾击音效 / Start or refresh the block. */
    private void triggerBlock() {
        // Captured before blockTicks is refreshed, so a repeat hit while already blocking only
        // extends the 20 ticks and skips the cancel and sound below.
        boolean already = isBlocking();
        blockTicks = BLOCK_TICKS;
        if (already) return;
        // 格挡时中断当前攻击.
        attackTicks = 0;
        hitCooldown = 0;
        hitsDone = 0;
        // Clearing the counters and DATA_ATTACKING ends the swing at once, so no further slashes
        // fire during the block and startAttack is accepted again once blocking ends.
        this.entityData.set(DATA_ATTACKING, false);
        this.entityData.set(DATA_BLOCKING, true);
        // Stops pathing now; tick keeps stopping it and zeroing horizontal motion for as long as
        // the block lasts.
        this.getNavigation().stop();
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.0F, 1.1F);
    }


    // === 受伤与 Tick / Damage & ticks ===

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // 任何抛射物命中都触发格挡并减半伤害.
        if (source.getDirectEntity() instanceof Projectile) {
            // Any projectile as direct source counts, whoever fired it; the block timer is set
            // before the damage is passed on.
            triggerBlock();
            // Example: a 10-point arrow hit reaches super.hurt as 5.
            amount *= BLOCK_PROJECTILE_DAMAGE_FACTOR;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        // The block countdown, swing and slashes are all driven on the server; clients only see
        // the synced flags.
        if (level().isClientSide()) return;

        // Decrements only while positive; the flag clears on the tick the count reaches zero, 20
        // ticks after the last projectile hit.
        if (blockTicks > 0 && --blockTicks <= 0) {
            this.entityData.set(DATA_BLOCKING, false);
        }

        // 格挡中：停止移动并面向目标.
        if (isBlocking()) {
            this.getNavigation().stop();
            // Keeps the vertical component so the mob can still fall or float while rooted in
            // place.
            Vec3 v = this.getDeltaMovement();
            if (v.x != 0 || v.z != 0) {
                this.setDeltaMovement(0, v.y, 0);
            }
            LivingEntity t = this.getTarget();
            // Turns only toward a living target; with none, it just stands still.
            if (t != null && t.isAlive()) {
                this.lookAt(t, 30.0F, 30.0F);
            }
        }

        if (attackTicks > 0) {
            // 倒计时归零时出一刃并重置为 HIT_INTERVAL_TICKS，最多 ATTACK_HITS 次.
            if (hitCooldown > 0) hitCooldown--;
            // hitsDone < ATTACK_HITS caps the combo at eight; after the 8th slash on tick 32 the
            // last 3 ticks of the swing pass with no slash.
            if (hitCooldown <= 0 && hitsDone < ATTACK_HITS) {
                hitCooldown = HIT_INTERVAL_TICKS;
                // Incremented before dealComboHit, so that call sees 1 on the first slash, which
                // is what the sweep check at its end relies on.
                hitsDone++;
                dealComboHit();
            }
            // The swing ends when the 35-tick count reaches zero, however many slashes actually
            // dealt damage.
            if (--attackTicks <= 0) {
                this.entityData.set(DATA_ATTACKING, false);
            }
        }
    }

    /**
     * 单次连斩 / One combo slash.
     * 当前目标在 {@code ATTACK_REACH + HIT_GRACE} 内时，对 7m 内所有可攻击目标造成
     * {@code 8 + 当前生命*15%} 伤害（按各自实时血量计算）.
     */
    private void dealComboHit() {
        LivingEntity target = getTarget();
        // A slash with no living target does nothing, yet it has already been counted toward the
        // eight.
        if (target == null || !target.isAlive()) return;
        // 目标不在 7+0.5m 内时不出刃.
        double reach = ATTACK_REACH + HIT_GRACE;
        // Compared squared: reach 7.5 gives a limit of 56.25.
        if (this.distanceToSqr(target) > reach * reach) return;

        // The box is inflated by 7 on every side, so its corners admit entities farther than 7 m;
        // the squared-distance check in the loop trims the set to a 7 m sphere (49).
        List<LivingEntity> victims = level().getEntitiesOfClass(
                LivingEntity.class, getBoundingBox().inflate(ATTACK_REACH),
                e -> e != this && e.isAlive() && isComboVictim(e));

        for (LivingEntity victim : victims) {
            if (this.distanceToSqr(victim) > ATTACK_REACH * ATTACK_REACH) continue;
            // Uses each victim's own current health: at 40 health a slash deals 8 + 6 = 14, and as
            // health falls, each later slash in the combo deals less.
            float damage = HIT_BASE_DAMAGE + victim.getHealth() * HIT_CURRENT_HEALTH_RATIO;
            // 重置无敌帧 / Reset invulnerableTime so combo isn't swallowed by i-frames.
            victim.invulnerableTime = 0;
            // Crit particles depend on this result; only victims that NoKnockback.hurt reports as
            // hit get them.
            boolean landed = NoKnockback.hurt(victim, level().damageSources().mobAttack(this), damage);
            // Sent through ServerLevel so nearby clients see them, placed at 60% of the victim's
            // height.
            if (landed && level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.CRIT,
                        victim.getX(), victim.getY() + victim.getBbHeight() * 0.6D, victim.getZ(),
                        4, 0.25D, 0.25D, 0.25D, 0.1D);
            }
        }
        // 首击时触发扫击效果 / Sweep on first slash of combo.
        if (hitsDone <= 1) {
            // Reached only when the target passed the reach check, so if the first slash finds the
            // target out of range, that combo gets no sweep at all.
            MeleeSweep.trigger(this, target);
        }
    }

    /**
     * 八连斩可攻击目标过滤 / Combo victim filter.
     *
     * <ul>
     *   <li>玩家 / IronGolem / 任意 {@link Enemy 敌对 Mob} ✓</li>
     *   <li>排除兽族（{@link OrcMob}）</li>
     * </ul>
     */
    private static boolean isComboVictim(LivingEntity e) {
        // OrcMob is rejected first, so an orc that also counts as Enemy is never hit; players,
        // iron golems and other Enemy mobs pass.
        if (e instanceof OrcMob) return false;
        return e instanceof Player
                || e instanceof IronGolem
                || e instanceof Enemy;
    }


    /**
     * 增加 {@link #UNDEAD_KILL_ABSORPTION} 点吸收值，总量不超过最大生命值.
     */
    public void grantUndeadKillAbsorption() {
        // The total after a grant never exceeds max health: with 50 max health, 48 absorption
        // becomes 50 rather than 53.
        float cap = getMaxHealth();
        setAbsorptionAmount(Math.min(cap, getAbsorptionAmount() + UNDEAD_KILL_ABSORPTION));
    }


    // === GeckoLib ===

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named anim, with a 4-tick transition between clips, chosen by
        // animPredicate.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    private <E extends OrcZombieSlayerEntity> PlayState animPredicate(
            AnimationState<E> state) {
        E entity = state.getAnimatable();
        String next;
        // Block beats attack and attack beats walking; walking needs ground contact and horizontal
        // speed squared above 0.001 (about 0.032 blocks per tick), and anything else falls to the
        // idle blink.
        if (entity.entityData.get(DATA_BLOCKING)) next = ANIM_BLOCK;
        else if (entity.entityData.get(DATA_ATTACKING)) next = ANIM_ATTACK;
        else if (entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 0.001D) next = ANIM_WALK;
        else next = ANIM_IDLE;

        if (!next.equals(currentAnim)) {
            currentAnim = next;
            // Attack and block play once via thenPlay; walk and idle loop via thenLoop.
            if (ANIM_ATTACK.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_ATTACK));
            } else if (ANIM_BLOCK.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_BLOCK));
            } else if (ANIM_WALK.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_WALK));
            } else {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_IDLE));
            }
        }
        // CONTINUE keeps the controller running in every state.
        return PlayState.CONTINUE;
    }


    // === 掉落物 / Loot ===

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        dropOrcScrap(2, 5);
        // 额外掉落 0~2 个火药 / 0-2 gunpowder.
        int powder = this.random.nextInt(3);
        if (powder > 0) {
            this.spawnAtLocation(new ItemStack(Items.GUNPOWDER, powder));
        }
    }
}
