/*
 * Defines a hostile orc with GeckoLib animations that fights in three ways. It fires a psionic
 * bolt barrage at its target every few ticks, it has a priority list of shield, blink and burst
 * skills run through the public tickSkills, and it has a summon skill fired from hurt when a hit
 * lands. Each tick advances the summon cooldown, runs the barrage on the server, switches the
 * target to a marked player once per second, and counts down the shield with orbiting particles.
 * The shield skill sets shieldTicks, which hurt reads to cut incoming damage. The power value kept
 * in persistent data scales health and attack.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PsionicOrcEntity extends OrcBaseEntity implements PrimitiveOrcMob, GeoEntity {
    public static final String POWER_TAG = "orc_power";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int shieldTicks;

    /**
     * List order is priority: tickSkills fires only the first ready skill whose condition holds,
     * so shield beats blink and blink beats burst.
     */
    private final List<PsionicSkill> skills = List.of(
            new PsionicShieldSkill(),
            new PsionicBlinkSkill(),
            new PsionicBurstSkill());

    /**
     * Kept out of skills, so tickSkills never runs it; its cooldown advances in tick and it fires
     * from hurt with the attacker as target.
     */
    private final PsionicSummonSkill summonSkill = new PsionicSummonSkill();

    // ── 心灵烈焰技能 ──
    private static final int   BARRAGE_START_INTERVAL = 14;  // 初始齐射间隔（tick）
    private static final int   BARRAGE_MIN_INTERVAL   = 4;   // 加速后的最小间隔
    private static final double BARRAGE_RANGE          = 16.0; // 目标在此距离内才触发
    private static final float  BOLT_DAMAGE            = 2.0f; // 每支心灵弹伤害

    /**
     * barrageTimer is not reset when the target changes or is lost, so a new target can be fired
     * at on the very next tick if the timer had already run out.
     */
    private int barrageTimer = 0;
    private int barrageCombo = 0; // 当前 combo 层数（加速用）
    /**
     * -1 means no locked target; it is compared with the target's getId to detect a switch.
     */
    private int barrageLockedId = -1; // 当前锁定目标 id

    public PsionicOrcEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.ATTACK_SPEED, 0.8D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4D);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OrcScavengeGoal(this));
        goalSelector.addGoal(1, new PsionicAttackGoal(this, 1.0, 30, 16.0F));
        goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Mob targets are limited to Enemy types that are not OrcMob, so the orc hunts other
        // monsters but not orcs.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override public boolean isSunBurnTick() { return false; }
    public boolean hasShield() { return shieldTicks > 0; }
    public void setShieldTicks(int ticks) { this.shieldTicks = ticks; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Self-caused damage skips the shield; with the shield up, a 10-point hit becomes 4 before
        // the base hurt sees it.
        if (hasShield() && source.getEntity() != this) {
            amount = PsionicShieldSkill.applyReduction(amount);
        }
        boolean result = super.hurt(source, amount);
        // Summon is tried only when the base hurt returned true and the source has a living
        // causing entity; canUse then checks the cooldown and nearby allies.
        if (result && source.getEntity() instanceof LivingEntity attacker && summonSkill.canUse(this, attacker)) {
            summonSkill.activate(this, attacker);
        }
        return result;
    }

    @Override
    public void tick() {
        super.tick();
        // The summon cooldown advances here every tick, whether or not tickSkills is ever called.
        summonSkill.tickCooldown();

        if (!level().isClientSide) {
            tickPsionicBarrage();
        }

        // 每秒将目标切换为首个被标记的玩家
        if (!level().isClientSide && tickCount % 20 == 0 && level() instanceof ServerLevel sl) {
            for (Player player : sl.players()) {
                if (TacticalMarks.isMarked(player, sl)) {
                    this.setTarget(player);
                    break;
                }
            }
        }

        // A 160-tick shield draws particles every fourth tick. Six points spaced 60 degrees apart
        // form a slightly tilted ring of radius 0.8, and baseAngle grows by 0.4 radians per tick,
        // so the ring turns.
        if (shieldTicks > 0) {
            shieldTicks--;
            if (shieldTicks % 4 == 0 && level() instanceof ServerLevel sl) {
                DustParticleOptions p = new DustParticleOptions(new Vector3f(0.4F, 1.0F, 0.5F), 1.0F);
                double baseAngle = tickCount * 0.4;
                double cy = getY() + getBbHeight() * 0.5;
                for (int i = 0; i < 6; i++) {
                    double ang = baseAngle + i / 6.0 * Math.PI * 2;
                    sl.sendParticles(p,
                            getX() + Math.cos(ang) * 0.8, cy + Math.sin(ang) * 0.15, getZ() + Math.sin(ang) * 0.8,
                            0, 0, 0, 0, 0);
                }
            }
        }
    }

    public List<PsionicSkill> getSkills() { return skills; }

    /**
     * Every skill's cooldown drops by one first, then the list is scanned in order and at most one
     * skill fires per call.
     */
    public void tickSkills(LivingEntity target) {
        for (PsionicSkill s : skills) s.tickCooldown();
        for (PsionicSkill s : skills) {
            if (s.canUse(this, target)) { s.activate(this, target); break; }
        }
    }

    @Override
    public void applyPower(int power) {
        getPersistentData().putInt(POWER_TAG, power);
        if (!level().isClientSide) {
            if (getAttribute(Attributes.MAX_HEALTH) != null) {
                getAttribute(Attributes.MAX_HEALTH).setBaseValue(50.0 + power * 3.0);
            }
            if (getAttribute(Attributes.ATTACK_DAMAGE) != null) {
                getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(6.0 + power * 0.5);
            }
            setHealth(getMaxHealth());
        }
    }

    public int getPower() { return getPersistentData().getInt(POWER_TAG); }

    /** 法杖顶端位置（心灵弹发射点） */
    public Vec3 getStaffTipPosition(Vec3 facing) {
        double fx = facing.x;
        double fz = facing.z;
        double rx = -fz;
        double rz = fx;
        return new Vec3(getX() + fx * 0.6 + rx * 0.45,
                getEyeY() - 0.15,
                getZ() + fz * 0.6 + rz * 0.45);
    }

    /**
     * 心灵烈焰：持续对当前目标发射加速心灵弹。
     * combo 随时间累积，间隔从 BARRAGE_START_INTERVAL 降到 BARRAGE_MIN_INTERVAL。
     * 丢失目标超过 BARRAGE_RANGE 则重置 combo。
     */
    private void tickPsionicBarrage() {
        net.minecraft.world.entity.LivingEntity target = getTarget();

        // 无目标或距离过远 → 重置 combo
        if (target == null || !target.isAlive() || distanceTo(target) > BARRAGE_RANGE) {
            barrageCombo = 0;
            barrageLockedId = -1;
            return;
        }

        // 切换目标时重置 combo
        if (target.getId() != barrageLockedId) {
            barrageLockedId = target.getId();
            barrageCombo = 0;
        }

        // 当前 combo 对应间隔
        int interval = Math.max(BARRAGE_MIN_INTERVAL, BARRAGE_START_INTERVAL - barrageCombo);

        // The timer drops each tick while a valid target exists; at zero or below a bolt fires and
        // the timer restarts at the current interval.
        if (--barrageTimer > 0) return;
        barrageTimer = interval;

        // 发射一枚心灵弹
        barrageCombo++;
        if (!(level() instanceof ServerLevel sl)) return;

        net.minecraft.world.phys.Vec3 toTarget = new net.minecraft.world.phys.Vec3(
                target.getX() - getX(), 0, target.getZ() - getZ());
        // When the target stands straight above or below, there is no horizontal direction, so +Z
        // is used only to place the staff tip.
        if (toTarget.lengthSqr() < 1.0E-4) toTarget = new net.minecraft.world.phys.Vec3(0, 0, 1);
        net.minecraft.world.phys.Vec3 start = getStaffTipPosition(toTarget.normalize());
        // Aims from the staff tip to the target's mid-height, so bolts fly at the body centre
        // rather than the feet.
        net.minecraft.world.phys.Vec3 aim = target.position()
                .add(0, target.getBbHeight() * 0.5, 0)
                .subtract(start).normalize();

        // If create returns null this bolt is skipped, but the timer and combo have already
        // advanced.
        PsionicBoltEntity bolt = ModEntities.PSIONIC_BOLT.get().create(sl);
        if (bolt != null) {
            bolt.shoot(this, start, aim, target, BOLT_DAMAGE);
            sl.addFreshEntity(bolt);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The three controllers run side by side: walk and attack stop and reset when their
        // condition fails, while blink loops all the time.
        controllers.add(new AnimationController<>(this, "walk", 4, this::walkAnim));
        controllers.add(new AnimationController<>(this, "attack", 2, this::attackAnim));
        controllers.add(new AnimationController<>(this, "blink", 0, this::blinkAnim));
    }

    private <E extends PsionicOrcEntity> PlayState walkAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // Walking plays only on the ground with horizontal speed squared above 0.001, that is,
        // faster than about 0.032 blocks per tick.
        if (entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("向前走路2"));
            return PlayState.CONTINUE;
        }
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    private <E extends PsionicOrcEntity> PlayState attackAnim(AnimationState<E> state) {
        if ((state.getAnimatable()).isAggressive()) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("攻击"));
            return PlayState.CONTINUE;
        }
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    private <E extends PsionicOrcEntity> PlayState blinkAnim(AnimationState<E> state) {
        state.getController().setAnimation(RawAnimation.begin().thenLoop("眨眼"));
        return PlayState.CONTINUE;
    }

    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level,
                                        net.minecraft.world.damagesource.DamageSource source,
                                        boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        this.dropOrcScrap(1, 3);
    }
}
