/*
 * A support orc that never attacks. On the server it runs two tick countdowns: one refreshes a
 * Speed II aura on nearby orcs, the other summons goblins and goblin throwers unless too many orcs
 * are already around. Each summon is placed on a random ring around the orc and dropped onto
 * ground found by a vertical block scan. Power is kept in persistent data and in the save tag, and
 * it sets the maximum health. On death, the resolved killing player has a long effect stacked onto
 * any time they already have.
 */
package com.renribex.entity;

import com.renribex.ModEffects;
import com.renribex.ModEntities;
import com.renribex.util.KillerResolver;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 战术兽人：不攻击的辅助型兽人
 * - 徒手 0 攻击，躲避玩家
 * - 被动：每 4 秒给 16 格内其他兽人速度 II（5 秒）
 * - 每 60 秒召唤哥布林 + 哥布林投石手
 * - 力量血量：base(50) + power * 3
 */
public class TacticalOrcEntity extends OrcBaseEntity implements PrimitiveOrcMob, GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** 力量存于 PersistentData */
    public static final String POWER_TAG = "orc_power";

    // ===== 被动：速度光环 =====
    private static final int SPEED_AURA_RADIUS = 16;
    /**
     * Durations are in ticks at 20 per second. The refresh (80) is shorter than the effect (100),
     * so an orc that stays in range keeps Speed without a gap.
     */
    private static final int SPEED_AURA_REFRESH = 80;   // 每 4 秒
    private static final int SPEED_AURA_DURATION = 100;  // 持续 5 秒

    /**
     * The first aura fires 40 ticks after the entity starts ticking, and later ones every 80
     * ticks.
     */
    private int speedAuraTimer = 40;

    public TacticalOrcEntity(EntityType<? extends Monster> type, Level level) { super(type, level); }

    /**
     * The 50 health here is only the default; applyPower replaces the base value with 50 + 3 ×
     * power.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OrcScavengeGoal(this));
        // Flees players within 8 blocks (16 / 2), at walk speed modifier 0.35 and sprint modifier
        // 0.42.
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Player.class, SPEED_AURA_RADIUS / 2F, 0.35, 0.42));
        goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // 无攻击、无目标：战术兽人纯被动辅助
    }

    /**
     * Returning false means the orc never burns in daylight.
     */
    @Override
    public boolean isSunBurnTick() { return false; }

    // ===== 召唤 =====
    private static final int SUMMON_INTERVAL = 1200;     // 每 60 秒召唤一次
    /**
     * Counts only other living orcs, not this one.
     */
    private static final int SUMMON_GLOBAL_MAX = 24;     // 48 格内兽人总数上限
    private int summonTimer = 600;                       // 首次 30 秒后
    /**
     * Written and read only inside summonReinforcements.
     */
    private int summonCount = 0;                         // 缓存 48 格内兽人数

    @Override
    public void tick() {
        super.tick();
        // Both timers count down only on the server, so the client never applies effects or spawns
        // mobs.
        if (level().isClientSide) return;

        // Pre-decrement fires on the tick the counter reaches zero, then resets it to the full
        // interval.
        if (--speedAuraTimer <= 0) {
            speedAuraTimer = SPEED_AURA_REFRESH;
            applySpeedAura();
        }

        // 低频召唤（60 秒）：哥布林 + 哥布林投石手
        if (--summonTimer <= 0) {
            // The timer resets before the cap check, so a summon skipped because of the cap still
            // waits another full 1200 ticks.
            summonTimer = SUMMON_INTERVAL;
            summonReinforcements();
        }
    }

    private void applySpeedAura() {
        if (!(level() instanceof ServerLevel sl)) return;
        // inflate grows the box 16 blocks on every axis, so the aura covers a cube, not a sphere.
        // Amplifier 1 is Speed II.
        for (Mob m : sl.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(SPEED_AURA_RADIUS),
                m -> m instanceof OrcMob && m != this && m.isAlive())) {
            m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, SPEED_AURA_DURATION, 1));
        }
        // Particles appear every refresh, even when no orc was in range.
        sl.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.2, getZ(),
                6, 0.8, 0.1, 0.8, 0.02);
    }

    // ===== 低频召唤（60 秒）：哥布林 + 哥布林投石手 =====

    private void summonReinforcements() {
        if (!(level() instanceof ServerLevel sl)) return;
        // 48 格内兽人总数硬上限 24
        summonCount = sl.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(48),
                m -> m instanceof OrcMob && m != this && m.isAlive()).size();
        // The cap is checked once, before spawning. With 23 orcs nearby, a batch of up to 8 still
        // spawns and brings the count to 31.
        if (summonCount >= SUMMON_GLOBAL_MAX) return;
        sl.playSound(null, blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                getSoundSource(), 1.0F, 1.0F);
        sl.sendParticles(ParticleTypes.CRIT, getX(), getY() + getBbHeight() * 0.5, getZ(),
                30, 2.0, 0.5, 2.0, 0.08);
        // 固定哥布林 2~4 个 + 哥布林投石手 2~4 个，合计 4~8
        int gC = 2 + random.nextInt(3);
        int tC = 2 + random.nextInt(3);
        // create can return null, and spawnSummon skips null mobs.
        for (int i = 0; i < gC; i++) spawnSummon(sl, ModEntities.GOBLIN.get().create(sl));
        for (int i = 0; i < tC; i++) spawnSummon(sl, ModEntities.GOBLIN_THROWER.get().create(sl));
    }

    private void spawnSummon(ServerLevel sl, Mob mob) {
        if (mob == null) return;
        // A uniform angle and a distance of 3 to 9 blocks place the summon on a flat ring. For
        // example, angle 0 and distance 5 give x + 5 at the same z.
        double ang = random.nextDouble() * Math.PI * 2.0;
        double dist = 3.0 + random.nextDouble() * 6.0;
        double ox = getX() + Math.cos(ang) * dist;
        double oz = getZ() + Math.sin(ang) * dist;
        // 贴地扫描，避免悬空或埋入地下
        double y = findSummonGroundY(sl, ox, oz, getY());
        mob.setPos(ox, y, oz);
        // The position is set before the entity is added, so it spawns at the scanned spot.
        sl.addFreshEntity(mob);
        sl.sendParticles(ParticleTypes.SMOKE, ox, y + 0.5, oz, 6, 0.3, 0.3, 0.3, 0.02);
    }

    /**
     * 从 startY 起（若该处被方块占据，则先上移到首个空气或水所在格）向下扫描 40 格，找到首个非空气方块或水面，返回其 +1。
     * 下方 40 格内都是空气时，返回扫描起点所在方块 +1。
     */
    private double findSummonGroundY(ServerLevel sl, double x, double z, double startY) {
        // floor before the int cast keeps negative coordinates in the right block: x = -0.5 gives
        // -1, where a bare cast would give 0.
        int top = (int) Math.floor(startY);
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        // Climbs out of solid blocks to the first air or water cell, stopping at build height.
        while (top < sl.getMaxBuildHeight()
                && !sl.getBlockState(new BlockPos(bx, top, bz)).isAir()
                && !sl.getFluidState(new BlockPos(bx, top, bz)).is(Fluids.WATER)) {
            top++;
        }
        int groundBlockY = top;
        // The scan includes top itself, so a water cell at top gives top + 1. Example: the orc
        // stands at 64.3 and blocks 64 and 65 at the point are solid. Top climbs to 66, the scan
        // finds 65 solid, and the result is 66.0.
        for (int wy = top; wy > top - 40; wy--) {
            BlockPos bp = new BlockPos((int) Math.floor(x), wy, (int) Math.floor(z));
            // 非空气方块或水面即视为落脚面
            if (!sl.getBlockState(bp).isAir() || sl.getFluidState(bp).is(Fluids.WATER)) {
                groundBlockY = wy;
                break;
            }
        }
        // 返回"在该方块顶端站立"的 Y（方块面 +1）
        return groundBlockY + 1.0;
    }

    // ===== 力量 =====
    @Override
    public void applyPower(int p) {
        // Power is written before the side check, so getPower reads it on either side. Health is
        // changed only on the server, e.g. p = 10 gives max 80 and full health.
        getPersistentData().putInt(POWER_TAG, p);
        if (!level().isClientSide) {
            if (getAttribute(Attributes.MAX_HEALTH) != null)
                getAttribute(Attributes.MAX_HEALTH).setBaseValue(50.0 + p * 3.0);
            setHealth(getMaxHealth());
        }
    }
    /**
     * A missing tag reads as 0.
     */
    public int getPower() { return getPersistentData().getInt(POWER_TAG); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Power is also copied into the save tag, which readAdditionalSaveData reads back.
        tag.putInt(POWER_TAG, getPower());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        int p = tag.getInt(POWER_TAG);
        // applyPower also sets health to the maximum, so the saved health is put back after it.
        // Power 0 or a missing tag keeps the base 50.
        if (p > 0) {
            float savedHealth = getHealth();
            applyPower(p);
            // setHealth clamps to the maximum that applyPower has just raised.
            setHealth(savedHealth);
        }
    }

    // ===== GeckoLib 动画：走路 + 眨眼 =====
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The walk controller blends over 4 ticks when it switches animations.
        controllers.add(new AnimationController<>(this, "walk", 4, this::walkAnim));
        // 眨眼动画：永久循环
        controllers.add(new AnimationController<>(this, "blink", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))));
    }

    /**
     * Walks only on the ground with horizontal speed squared above 0.001, about 0.032 blocks per
     * tick.
     */
    private <E extends TacticalOrcEntity> PlayState walkAnim(AnimationState<E> state) {
        E e = state.getAnimatable();
        if (e.onGround() && e.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("向前走路2"));
            return PlayState.CONTINUE;
        }
        // Resetting on stop makes the next walk start its loop from the beginning.
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    // ===== 死亡：兽人残片 1~3 =====
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        dropOrcScrap(1, 3);
        // 摩克的祝福·暴食：击杀者获得该效果，时长在剩余时长上叠加 90 分钟
        Player killer = KillerResolver.resolve(source.getEntity());
        if (killer != null && !killer.level().isClientSide) {
            MobEffectInstance cur = killer.getEffect(ModEffects.MORKS_BLESSING_GLUTTONY);
            int curDuration = cur != null ? cur.getDuration() : 0;
            // 108000 ticks are added to what remains. For example, 36000 ticks left become 144000.
            int nextDuration = 108000 + curDuration;
            killer.addEffect(new MobEffectInstance(ModEffects.MORKS_BLESSING_GLUTTONY,
                    nextDuration, 0));
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        killer.getX(), killer.getY() + 1.0, killer.getZ(), 30, 0.5, 0.8, 0.5, 0.1);
                sl.playSound(null, killer.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                        killer.getSoundSource(), 0.7F, 1.2F);
            }
            Component blessingMsg = Component.literal("☠ ")
                    .append(Component.translatable(
                            "effect.renribex.morks_blessing_gluttony").withStyle(Style.EMPTY.withColor(ChatFormatting.DARK_GREEN)))
                    .append(Component.translatable(
                            "message.renribex.mork.eat_desc").withStyle(Style.EMPTY.withColor(ChatFormatting.GOLD)));
            // The same message goes to chat and, through the true flag, to the action bar.
            killer.sendSystemMessage(blessingMsg);
            killer.displayClientMessage(blessingMsg, true);
        }
    }

}
