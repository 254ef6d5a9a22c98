/*
 * Defines a small goblin mob that walks toward targets and throws knives, is drawn by a GeckoLib
 * body animation, and can turn into a goblin assault entity. Its goals drive movement and
 * targeting, and the knife goal calls performRangedAttack, which records lastThrowTick. On the
 * server, tick adds life ticks plus a bonus from a nearby count refreshed every 60 ticks, and
 * onKillCredit adds kills. Either path calls tryEvolve, which the evolving flag guards against
 * running twice. Power, kills and life ticks pass through the save methods, and power also raises
 * max health.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.util.OrcAim;
import com.renribex.util.OrcTransform;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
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

public class GoblinThrowerEntity extends OrcBaseEntity implements GoblinMob, RangedAttackMob, PrimitiveOrcMob, GeoEntity, KillEvolvable {

    public static final String POWER_TAG = "orc_power";

    /** tickCount of the most recent ranged throw. -100 means no throw yet. */
    private int lastThrowTick = -100;

    /**
     * Created once per instance and handed back by getAnimatableInstanceCache, so GeckoLib keeps
     * this mob's animation state in one place.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public float maxUpStep() {
        // 小兵 0.6：与玩家同阈值，整砖仍要跳。
        return 0.6F;
    }

    public int getLastThrowTick() { return lastThrowTick; }

    public GoblinThrowerEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.38)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                // 哥布林体格较小，护甲/击退抗性较轻
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    /**
     * A lower number means higher priority, so scavenging and knife attacks share priority 1 ahead
     * of mounting, strolling and looking around.
     */
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // 拾取武器/护甲（见 OrcScavengeGoal）。
        goalSelector.addGoal(1, new OrcScavengeGoal(this));
        // 走近在 12 格内投匕首。
        goalSelector.addGoal(1, new OrcKnifeAttackGoal(this, 1.3, 4, 12.0F));
        goalSelector.addGoal(2, new OrcMountGoal(this));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // 目标：玩家、非兽人敌对怪物、铁傀儡；被攻击时反击。
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    /**
     * Returning false means daylight never sets this mob on fire.
     */
    @Override
    public boolean isSunBurnTick() { return false; }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        ThrowingKnifeEntity knife = new ThrowingKnifeEntity(level(), this);
        knife.setDamage((float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        double dx = target.getX() - getX();
        // Aims at the target's mid-height, measured from the knife's spawn height rather than the
        // goblin's feet.
        double dy = target.getY() + target.getBbHeight() * 0.5 - knife.getY();
        double dz = target.getZ() - getZ();
        double hdist = Math.sqrt(dx * dx + dz * dz);
        // Raising the aim by 12% of horizontal distance offsets drop over range: at 10 blocks the
        // aim point sits 1.2 blocks higher. The vector then goes through OrcAim.cone with this
        // mob's random source.
        Vec3 dir = OrcAim.cone(new Vec3(dx, dy + hdist * 0.12, dz), getRandom());
        // Launch speed 2.0 with inaccuracy 1.0; knife damage was taken from ATTACK_DAMAGE, which
        // is 1.0 unless modified.
        knife.shoot(dir.x, dir.y, dir.z, 2.0F, 1.0F);
        playSound(SoundEvents.SKELETON_SHOOT, 0.7F, 1.4F);
        swing(InteractionHand.MAIN_HAND);
        // getLastThrowTick exposes this value so it can be compared against the current tickCount.
        lastThrowTick = this.tickCount;
        level().addFreshEntity(knife);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "body" with a 2-tick transition asks bodyAnim which clip to
        // play.
        controllers.add(new AnimationController<>(this, "body", 2, this::bodyAnim));
    }

    /**
     * Checked in order: hurt beats aggression, aggression beats walking, and anything else is
     * idle. Hurt plays once, while attack, walk and idle loop.
     */
    private <E extends GoblinThrowerEntity> PlayState bodyAnim(AnimationState<E> state) {
        E e = state.getAnimatable();
        if (e.hurtTime > 0) {
            state.getController().setAnimation(RawAnimation.begin().thenPlay("受击"));
            return PlayState.CONTINUE;
        }
        if (e.isAggressive()) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("地精飞刀攻击"));
            return PlayState.CONTINUE;
        }
        // Horizontal movement since the previous tick; vertical motion is ignored.
        double vx = e.getX() - e.xOld;
        double vz = e.getZ() - e.zOld;
        // A squared distance above 1.0E-6 means more than 0.001 blocks per tick; moving in the air
        // falls through to idle.
        if (e.onGround() && (vx * vx + vz * vz) > 1.0E-6) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("地精走路"));
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(RawAnimation.begin().thenLoop("待机"));
        return PlayState.CONTINUE;
    }

    // ---- 进化：地精投手 → 地精突击手（击杀累积 + 存活时间）----
    private int kills = 0;
    /**
     * Server-side ticks lived since spawn or load; saved with the entity.
     */
    private int lifeTicks = 0;
    /**
     * Set before the transform starts so tick, onKillCredit and tryEvolve stop re-entering; reset
     * only if the transform returns null.
     */
    private boolean evolving = false;
    private int evoAura = 0;        // 附近计数（降采样刷新）
    private int evoAuraTimer = 0;
    /**
     * Not written to the save tag, so accumulated acceleration starts again from zero after a
     * reload.
     */
    private int evoAccelTicks = 0;  // 累计加速的额外 tick

    private static final int KILLS_TO_EVOLVE = 3;
    // 满 5 分钟的存活基线（tick）。
    private static final int EVOLVE_TICKS = 6000;

    @Override
    public void tick() {
        super.tick();
        // Evolution bookkeeping runs only on the server and stops once an evolution is under way.
        if (level().isClientSide || evolving) return;
        lifeTicks++;
        // The nearby count is refreshed every 60 ticks rather than each tick; the value from the
        // last refresh is reused in between.
        if (--evoAuraTimer <= 0) {
            evoAuraTimer = 60; // 每 3 秒刷新一次附近计数
            evoAura = WastelandOrc.countNearby(this, 24.0);
        }
        if (evoAura > 0) {
            // With a count of 2, progress grows by 3 per tick, so the 6000 threshold is reached
            // after 2000 ticks instead of 6000.
            evoAccelTicks += evoAura;   // 每个计数 +1 tick/tick
        }
        // After the threshold, tryEvolve is attempted every tick; horde members return early each
        // time and stay as they are.
        if (lifeTicks + evoAccelTicks >= EVOLVE_TICKS) {
            tryEvolve();
        }
    }

    /** 自己亲手击杀时调用：每次击杀 +1，附近每名科技激励玩家再额外 +1。 */
    public void onKillCredit() {
        if (evolving || level().isClientSide) return;
        // Example: two qualifying players nearby make one kill worth 3, which meets
        // KILLS_TO_EVOLVE at once.
        int toPlayer = WastelandOrc.countTechInspirePlayers(this, 24.0);
        kills += 1 + toPlayer;
        if (kills >= KILLS_TO_EVOLVE) tryEvolve();
    }

    private void tryEvolve() {
        // 部落成员不进化。
        if (this.getPersistentData().getBoolean("orc_horde_member")) return;
        // Repeats the server and evolving guards because tick and onKillCredit both call this
        // method.
        if (evolving || level().isClientSide) return;
        evolving = true;
        GoblinAssaultEntity prom = OrcTransform.transformTo(
                this, ModEntities.GOBLIN_ASSAULT.get(), null);
        // A null result means no transform took place, so clearing the flag lets later ticks or
        // kills try again.
        if (prom == null) { evolving = false; return; }
        // The new entity starts at full health regardless of this goblin's remaining health.
        prom.setHealth(prom.getMaxHealth());
    }

    @Override
    public void applyPower(int power) {
        // Power is stored in persistent data before the server check, so getPower reads the same
        // value on both sides.
        this.getPersistentData().putInt(POWER_TAG, power);
        if (!level().isClientSide) {
            if (getAttribute(Attributes.MAX_HEALTH) != null) {
                // One extra max health per power level: power 4 gives a base of 20.
                getAttribute(Attributes.MAX_HEALTH).setBaseValue(16.0 + power * 1.0);
            }
            // Refills to the new maximum; readAdditionalSaveData undoes this refill when loading.
            setHealth(getMaxHealth());
        }
    }

    public int getPower() { return this.getPersistentData().getInt(POWER_TAG); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Power is also written under the same key in the save tag, which is where
        // readAdditionalSaveData reads it.
        tag.putInt(POWER_TAG, getPower());
        tag.putInt("GoblinAssaultEvoKills", kills);
        tag.putInt("GoblinAssaultEvoLife", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        int p = tag.getInt(POWER_TAG);
        // Captured before applyPower, which would otherwise refill health to the new maximum on
        // every load.
        float loadedHealth = getHealth();
        // A power of 0 or a missing tag leaves the default attributes untouched.
        if (p > 0) { applyPower(p); setHealth(loadedHealth); }
        kills = tag.getInt("GoblinAssaultEvoKills");
        lifeTicks = tag.getInt("GoblinAssaultEvoLife");
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHitIn) {
        super.dropCustomDeathLoot(level, damageSource, recentlyHitIn);
        // Adds orc scrap after the inherited custom drops.
        dropOrcScrap(0, 1);
    }
}
