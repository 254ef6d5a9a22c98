/*
 * Defines a GeckoLib-animated orc shaman that never fights: it runs from whoever last hurt it or
 * from the nearest player, and otherwise walks to wounded or under-shielded orcs and heals them.
 * On the server it counts lifetime ticks plus a bonus scaled by nearby WastelandOrc numbers, and
 * once the total reaches 6000 it replaces itself with an orc butcher. ShamanHealGoal turns the
 * synced casting flag on and off, and the client-side cast controller reads that flag to play or
 * stop the spell loop. ShamanFleeGoal outranks the heal goal and shares its MOVE and LOOK flags,
 * so a threat interrupts healing.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PrimitiveOrcShamanEntity extends OrcBaseEntity implements PrimitiveOrcMob, GeoEntity {

    private static final double BASE_MAX_HEALTH      = 50.0;
    private static final double BASE_ARMOR           = 5.0;

    private static final double BASE_MOVEMENT_SPEED  = 0.32;

    private static final double FOLLOW_RANGE         = 16.0;

    private static final float BB_WIDTH = 0.8f;

    /**
     * Holds the GeckoLib animation state for this entity; getAnimatableInstanceCache hands it to
     * the library.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Synced to clients so the cast animation controller, which runs client side, can read the
     * flag the server-side heal goal sets.
     */
    private static final EntityDataAccessor<Boolean> DATA_CASTING =
            SynchedEntityData.defineId(PrimitiveOrcShamanEntity.class, EntityDataSerializers.BOOLEAN);

    public boolean isCasting()            { return this.entityData.get(DATA_CASTING); }
    public void setCasting(boolean value) { this.entityData.set(DATA_CASTING, value); }

    public PrimitiveOrcShamanEntity(EntityType<? extends OrcBaseEntity> type, Level level) {
        super(type, level);

        // Clears the main hand so the shaman spawns empty-handed, matching its zero attack damage.
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The parent must define its own data first, then this flag is registered with false as
        // the default, so a freshly spawned shaman is not casting.
        builder.define(DATA_CASTING, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Attack damage is 0 and no melee goal is registered, so the shaman deals no direct
        // damage; follow range 16 bounds how far its navigation searches.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,       BASE_MAX_HEALTH)
                .add(Attributes.ARMOR,            BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED,   BASE_MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE,    0.0)
                .add(Attributes.FOLLOW_RANGE,     FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    public static EntityType.Builder<PrimitiveOrcShamanEntity> entityTypeBuilder() {
        return EntityType.Builder
                .of(PrimitiveOrcShamanEntity::new, MobCategory.MONSTER)
                .sized(BB_WIDTH, 2.0f);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win; flee (1), player avoidance (2) and healing (3) all claim movement, so
        // a nearby threat or player within 6 blocks takes over from healing.
        this.goalSelector.addGoal(0, new FloatGoal(this));

        // 逃跑：远离威胁
        this.goalSelector.addGoal(1, new ShamanFleeGoal(this));

        // 游荡：怕人 + 闲逛
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(
                this, Player.class, 6.0f, 0.4, 0.5));
        this.goalSelector.addGoal(3, new ShamanHealGoal(this));

        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isSunBurnTick() {
        // Always false, so daylight never sets the shaman on fire.
        return false;
    }

    

    /** 野外存活累计 tick（>= EVOLVE_TICKS 后变身） */
    private int lifeTicks = 0;
    /**
     * 6000 is the progress target, reached by lifeTicks plus evoAccelTicks together.
     */
    private static final int EVOLVE_TICKS = 20 * 300;   // 300 秒 × 20 tick = 6000 tick
    private boolean evolving = false;

    /** 周围 24 格内的 WastelandOrc 计数 */
    private int evoAura = 0;
    /** 下次刷新 evoAura 的计时 */
    private int evoAuraTimer = 0;
    /** 加速累计 tick（每 tick += evoAura），总目标 = EVOLVE_TICKS */
    private int evoAccelTicks = 0;

    @Override
    public void tick() {
        super.tick();
        // Runs only on the server and stops counting once evolution has begun, so the entity is
        // not replaced twice.
        if (!level().isClientSide && !evolving) {
            lifeTicks++;

            // 每 60 tick 刷新一次周围计数
            if (--evoAuraTimer <= 0) {
                // The timer starts at 0, so the first server tick refreshes the count at once;
                // after that the 24-block scan runs every 60 ticks instead of every tick.
                evoAuraTimer = 60;
                evoAura = WastelandOrc.countNearby(this, 24.0);
            }
            // 加速进度：每 tick 加 (1 + evoAura)
            if (evoAura > 0) evoAccelTicks += evoAura;

            // Example: with 3 counted orcs nearby, progress grows by 4 per tick (1 from lifeTicks,
            // 3 from evoAccelTicks), so 6000 is reached after 1500 ticks instead of 6000.
            if (lifeTicks + evoAccelTicks >= EVOLVE_TICKS) tryEvolve();
        }
    }

    private void tryEvolve() {
        // 带 orc_horde_member 持久标签的个体永不进化
        if (getPersistentData().getBoolean("orc_horde_member")) return;

        // evolving is set before the spawn so a repeated call during the same tick cannot create a
        // second butcher.
        if (this.evolving || level().isClientSide) return;
        this.evolving = true;
        if (!(level() instanceof ServerLevel serverLevel)) return;
        var butcher = ModEntities.ORC_BUTCHER.get().create(serverLevel);
        // If creation fails the flag is cleared, so tick calls tryEvolve again on the next tick.
        if (butcher == null) { this.evolving = false; return; }
        // The butcher takes over the shaman's position, body and head rotation, and starts at full
        // health; the shaman is discarded only after the butcher is added to the world.
        butcher.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        butcher.setYHeadRot(getYHeadRot());
        butcher.setHealth(butcher.getMaxHealth());
        serverLevel.addFreshEntity(butcher);
        discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only lifetime progress is stored; evoAura and evoAccelTicks are not written, so after a
        // reload the aura bonus starts again from zero.
        tag.putInt("OrcButcherEvoLife", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, so older or fresh saves start lifetime progress from the
        // beginning.
        lifeTicks = tag.getInt("OrcButcherEvoLife");
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The number is the transition length in ticks when switching animations; walk blends over
        // 4 ticks and cast over 2.
        controllers.add(new AnimationController<>(this, "walk", 4, this::walkAnim));
        controllers.add(new AnimationController<>(this, "cast", 2, this::castAnim));
        // 眨眼：永远循环播放
        controllers.add(new AnimationController<>(this, "blink", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))));
    }

    private <E extends PrimitiveOrcShamanEntity> PlayState walkAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        double dx = entity.getX() - entity.xOld;
        double dz = entity.getZ() - entity.zOld;
        // Horizontal movement since the previous tick must exceed 0.001 blocks (squared, 1e-6) and
        // the entity must be on the ground, so standing, falling or swimming stops the walk loop.
        if (entity.onGround() && (dx * dx + dz * dz) > 1.0e-6) {
            state.getController().setAnimation(
                    RawAnimation.begin().thenLoop("萨满走路动画"));
            return PlayState.CONTINUE;
        }
        // Resetting makes the next walk start from the first frame instead of resuming mid-cycle.
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    private <E extends PrimitiveOrcShamanEntity> PlayState castAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // Reads the synced flag, so it follows the heal goal's start and stop on the server.
        if (entity.isCasting()) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("萨满施法动作"));
            return PlayState.CONTINUE;
        }
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    /**
     * 治疗 Goal：寻找附近需要护理的兽人，靠近后周期性治疗并叠加护甲。
     *
     *  - 自己维护 target 引用，目标失效时每 SEARCH_INTERVAL tick 重新扫描
     *  - 目标死亡、超出 ABANDON_RANGE 或不再需要护理时放弃
     *  - flag 占用 MOVE | LOOK
     */
    static class ShamanHealGoal extends Goal {
        /**
         * canUse waits this many failed calls between scans; it is also the delay before the first
         * heal pulse after start.
         */
        private static final int    SEARCH_INTERVAL = 20;
        private static final double SEARCH_RANGE    = 36.0;
        private static final double FOLLOW_RANGE    = 7.5;
        private static final double ABANDON_RANGE   = 40.0;

        private static final int    HEAL_INTERVAL    = 13;   // ~0.65 秒
        private static final float  HEAL_AMOUNT      = 2.0f; // 1 心
        private static final int    DEFENSE_DURATION_TICKS = 60;   // 3 秒
        private static final int    DEFENSE_AMPLIFIER      = 0;    // I 级 = 减伤 20%（DAMAGE_RESISTANCE 公式）
        private static final int    SHIELD_PER_HEAL        = 4;    // 护甲层数
        private static final int    SHIELD_MAX             = 12;   // 护甲池最大值

        private final PrimitiveOrcShamanEntity shaman;
        private LivingEntity target;
        private int searchTimer = 0;
        /**
         * Keeps the current target while it stays valid, so a patient is not re-chosen every call.
         */
        private int healTickTimer = SEARCH_INTERVAL;

        ShamanHealGoal(PrimitiveOrcShamanEntity shaman) {
            this.shaman = shaman;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // An existing target is kept while it is alive, within 40 blocks and still needs care,
            // which skips the area scan.
            if (target != null && target.isAlive()
                    && shaman.distanceToSqr(target) < ABANDON_RANGE * ABANDON_RANGE
                    && needsCare(target)) {
                return true;
            }
            target = null;
            // searchTimer starts at 0, so the first call scans immediately; after an empty scan
            // the next one comes 20 calls later.
            if (--searchTimer > 0) return false;
            searchTimer = SEARCH_INTERVAL;
            target = findPatient();
            return target != null;
        }

        @Override
        public boolean canContinueToUse() {
            return target != null && target.isAlive()
                    && shaman.distanceToSqr(target) < ABANDON_RANGE * ABANDON_RANGE
                    && needsCare(target);
        }

        /** 需要护理的目标 = HP 不满 OR 护甲池不满 */
        private boolean needsCare(LivingEntity m) {
            if (m.getHealth() < m.getMaxHealth()) return true;
            // A full-health orc still counts as a patient while its shield is below 12, so
            // shielding continues after healing is done.
            if (m instanceof OrcMob o && o.getShieldHealth() < SHIELD_MAX) return true;
            return false;
        }

        @Override
        public void start() {
            shaman.setCasting(true);
            // The first pulse comes after 20 tick calls, then every 13 calls after that.
            healTickTimer = SEARCH_INTERVAL;
        }

        @Override
        public void stop() {
            target = null;
            shaman.setCasting(false);
            // Stopping navigation keeps the shaman from walking on toward a dropped patient.
            shaman.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (target == null) return;
            shaman.getLookControl().setLookAt(target, 30.0f, 30.0f);
            double distSqr = shaman.distanceToSqr(target);
            // The shaman walks toward the target only while farther than 7.5 blocks and halts
            // inside that radius, so pulses land from a short distance.
            if (distSqr > FOLLOW_RANGE * FOLLOW_RANGE) {
                shaman.getNavigation().moveTo(target, 1.0);
            } else {
                shaman.getNavigation().stop();
            }
            if (--healTickTimer <= 0) {
                healTickTimer = HEAL_INTERVAL;
                pulseHeal();
            }
        }

        private void pulseHeal() {
            LivingEntity t = target;
            // The target may have died between tick and pulse; nothing is applied then.
            if (t == null || t.isDeadOrDying()) return;
            if (!(shaman.level() instanceof ServerLevel level)) return;

            System.out.println("[Shaman] 治疗脉冲 目标=" + t.getName().getString()
                    + " 血=" + t.getHealth() + "/" + t.getMaxHealth());

            // 给护甲（如果是 OrcMob）
            if (t instanceof OrcMob orc) {
                int before = orc.getShieldHealth();
                // Shield grows by 4 and is capped at 12; for example 10 becomes 12 and 12 stays
                // 12, and particles show only when the value actually rose.
                orc.setShieldHealth(Math.min(SHIELD_MAX, before + SHIELD_PER_HEAL));
                if (orc.getShieldHealth() > before) {
                    level.sendParticles(
                            ParticleTypes.HAPPY_VILLAGER,
                            t.getX(), t.getY() + t.getBbHeight() * 0.5, t.getZ(),
                            4, 0.3, 0.4, 0.3, 0.02);
                }
            }

            // 治疗（HP 不满时）
            if (t.getHealth() < t.getMaxHealth()) {
                t.heal(HEAL_AMOUNT);
                t.addEffect(new MobEffectInstance(
                        MobEffects.DAMAGE_RESISTANCE, DEFENSE_DURATION_TICKS, DEFENSE_AMPLIFIER));
                level.playSound(null,
                        shaman.getX(), shaman.getY(), shaman.getZ(),
                        SoundEvents.EVOKER_PREPARE_SUMMON,
                        SoundSource.HOSTILE, 0.8f, 1.3f);
                level.sendParticles(
                        ParticleTypes.HAPPY_VILLAGER,
                        t.getX(), t.getY() + t.getBbHeight() * 0.5, t.getZ(),
                        8, 0.3, 0.4, 0.3, 0.05);
                level.sendParticles(
                        ParticleTypes.HEART,
                        t.getX(), t.getY() + t.getBbHeight() + 0.3, t.getZ(),
                        2, 0.25, 0.25, 0.25, 0.0);
            }
        }

        /** 优先级：未满血兽人（按血量比例最低）> 护甲未满兽人（按护甲最低） */
        private LivingEntity findPatient() {
            if (!(shaman.level() instanceof ServerLevel level)) return null;
            // 加 +1000 惩罚让其它萨满排在队尾
            Comparator<Mob> shamanLast = Comparator.comparingDouble(m ->
                    (m instanceof PrimitiveOrcShamanEntity) ? 1000.0 : 0.0);
            // 优先未满血的兽人
            Mob injured = level.getEntitiesOfClass(Mob.class,
                            shaman.getBoundingBox().inflate(SEARCH_RANGE),
                            m -> m instanceof OrcMob && m != shaman && m.isAlive()
                                    && m.getHealth() < m.getMaxHealth())
                    .stream()
                    .min(shamanLast.thenComparingDouble(m ->
                            (double) m.getHealth() / m.getMaxHealth()))
                    .orElse(null);
            // Shield top-ups are considered only when no orc in range is missing health.
            if (injured != null) return injured;
            // 没人缺血 → 给护甲最低的
            return level.getEntitiesOfClass(Mob.class,
                            shaman.getBoundingBox().inflate(SEARCH_RANGE),
                            m -> m instanceof OrcMob && m != shaman && m.isAlive()
                                    && ((OrcMob) m).getShieldHealth() < SHIELD_MAX)
                    .stream()
                    .min(shamanLast.thenComparingDouble(m -> ((OrcMob) m).getShieldHealth()))
                    .orElse(null);
        }
    }

    /**
     * 萨满逃跑 Goal — 威胁进入 RETREAT_DIST 内时逃跑，不反击，一直逃到 RETREAT_SAFE 距离外。
     * 优先级高于 HealGoal。
     */
    static class ShamanFleeGoal extends Goal {
        /**
         * Fleeing starts inside 8 blocks but lasts until the threat is 16 blocks away, so the
         * shaman does not toggle between fleeing and healing at one edge.
         */
        private static final double RETREAT_DIST = 8.0;
        private static final double RETREAT_SAFE = 16.0;
        private static final float  RETREAT_SPEED = 1.1f;  // 跑起来更快
        private static final double FLEE_REPATH_DIST = 0.5;  // 逃跑目标偏移超过 0.5 格重路径
        private static final float  TURN_SPEED    = 10.0f;

        private final PrimitiveOrcShamanEntity shaman;
        // 节流：上次逃跑目标位置
        private double fleeTargetX, fleeTargetZ;

        ShamanFleeGoal(PrimitiveOrcShamanEntity shaman) {
            this.shaman = shaman;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = threat();
            return t != null && t.isAlive() && shaman.distanceToSqr(t) < RETREAT_DIST * RETREAT_DIST;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity t = threat();
            return t != null && t.isAlive() && shaman.distanceToSqr(t) < RETREAT_SAFE * RETREAT_SAFE;
        }

        @Override
        public void start() {
            // NaN means no earlier flee point exists; every comparison with NaN is false, so the
            // first path is sent once the navigation reports it is done.
            fleeTargetX = fleeTargetZ = Double.NaN;
        }

        @Override public void stop() {
            shaman.setSprinting(false);
            shaman.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity t = threat();
            // Without a live threat the tick does nothing; canContinueToUse ends the goal on a
            // later check.
            if (t == null || !t.isAlive()) return;
            shaman.setSprinting(true);  // 逃跑时启动冲刺

            // 节流：只在目标位置变化超阈值时重新调用 moveTo
            double dx = shaman.getX() - t.getX();
            double dz = shaman.getZ() - t.getZ();
            // dx and dz point from the threat to the shaman; when the two stand almost on the same
            // spot there is no direction, so no new path is sent.
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > 1e-4) {
                // The flee point is 12 blocks from the shaman, straight away from the threat.
                double fx = shaman.getX() + dx / len * 12.0;
                double fz = shaman.getZ() + dz / len * 12.0;
                double moved = (fx - fleeTargetX) * (fx - fleeTargetX)
                             + (fz - fleeTargetZ) * (fz - fleeTargetZ);
                // A new path is sent only when the flee point shifts more than 0.5 blocks or the
                // old path finished, which avoids recomputing a path every tick.
                if (moved > FLEE_REPATH_DIST * FLEE_REPATH_DIST || shaman.getNavigation().isDone()) {
                    fleeTargetX = fx; fleeTargetZ = fz;
                    shaman.getNavigation().moveTo(fx, shaman.getY(), fz, RETREAT_SPEED);
                }
            }

            // Yaw from atan2(-dx, dz) points along the away-from-threat direction in the game's
            // rotation convention.
            float fleeYaw = (float) (Mth.atan2(-dx, dz) * (180f / Math.PI));
            // The body turns at most 10 degrees per tick toward that heading, and body and head
            // are set to match it.
            shaman.setYRot(Mth.approachDegrees(shaman.getYRot(), fleeYaw, TURN_SPEED));
            shaman.yBodyRot = shaman.getYRot();
            shaman.yHeadRot = shaman.getYRot();
        }

        private LivingEntity threat() {
            // The last attacker takes priority while alive; otherwise the nearest player within 32
            // blocks counts as the threat.
            LivingEntity attacker = shaman.getLastHurtByMob();
            if (attacker != null && attacker.isAlive()) return attacker;
            return shaman.level().getNearestPlayer(shaman, 32.0);
        }
    }

    // ── 死亡掉落 ─────────────────────────────────────────────────────────

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Adds the orc scrap drop with bounds 1 and 3 after the parent's death loot.
        dropOrcScrap(1, 3);
    }
}
