/*
 * Defines a large hostile amphibious mob that fights in two ways: melee within five blocks, with a
 * sweep on each landed hit, and six-shot bullet bursts at five to thirty-two blocks. All behaviour
 * runs in the server tick, which counts down the melee pose, regenerates health, pushes the mob
 * forward at a fixed speed in water, and then picks retreat, gunfire or idle from the target's
 * distance and the mob's health. Two synced boolean flags carry the gun and attack poses to the
 * client, where two animation controllers read them. Incoming damage is reduced by three, and
 * blocked entirely when the attacker stands in the rear arc.
 */
package com.renribex.entity;

import com.renribex.util.OrcAim;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * 枪械寄居蟹骑士 - War Machine
 */
public class GatlingHermitCrabRiderEntity extends PathfinderMob implements MeleeOrcMob, SeaOrcMob, WarMachine, GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Looped clips chosen by the animation controllers below; each is played only while its flag
     * or movement condition holds.
     */
    private static final RawAnimation WALK_ANIM   = RawAnimation.begin().thenLoop("\u8783\u87f9\u8d70\u8def");
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenLoop("\u8783\u87f9\u653b\u51fb");
    private static final RawAnimation GUN_ANIM    = RawAnimation.begin().thenLoop("\u67aa\u68b0\u5f00\u706b");

    /**
     * Gun tuning: a burst is six shots three ticks apart, followed by a forty-tick pause; each
     * bullet carries 6 damage and leaves from 1.5 blocks above the feet.
     */
    private static final double GUN_DAMAGE        = 6.0;
    private static final double GUN_RANGE          = 32.0;
    private static final double MELEE_SWITCH_DIST  = 5.0;
    private static final int    GUN_COOLDOWN        = 40;
    private static final int    BURST_SHOTS         = 6;
    private static final int    BURST_DELAY         = 3;
    private static final double MUZZLE_HEIGHT       = 1.5;

    /**
     * Spread in degrees, applied separately to yaw and pitch as a uniform random offset between
     * minus and plus this value.
     */
    private static float spread() { return 6.0f + OrcAim.spreadBonus(); }

    /**
     * Burst state driven by updateGun. gunCooldown only counts down on ticks when updateGun runs,
     * which is while a live target is inside the gun range window.
     */
    private int gunCooldown = 0;
    private int burstShots  = 0, burstDelay = 0;

    /**
     * Server-written pose flags, synced so the client-side animation controllers can read them.
     */
    private static final EntityDataAccessor<Boolean> DATA_GUN_POSE =
        SynchedEntityData.defineId(GatlingHermitCrabRiderEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_ATTACK_POSE =
        SynchedEntityData.defineId(GatlingHermitCrabRiderEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Ticks left on the melee pose; set to 15 on each landed hit and decremented in tick.
     */
    private int attackAnimTicks = 0;

    /**
     * Horizontal speed in blocks per tick set by amphibiousCruise; regen heals 8 every 20 ticks.
     */
    private static final double SURFACE_CRUISE     = 0.7;
    private static final int    REGEN_INTERVAL_TICKS = 20;
    private static final float  REGEN_AMOUNT        = 8.0f;

    public GatlingHermitCrabRiderEntity(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the standard monster attribute set and overrides the listed values.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 200.0)
            .add(Attributes.ARMOR, 20.0)
            .add(Attributes.MOVEMENT_SPEED, 0.35)
            .add(Attributes.ATTACK_DAMAGE, 16.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.7)
            .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    public static EntityType.Builder<GatlingHermitCrabRiderEntity> entityTypeBuilder() {
        // Hitbox is 1.6 blocks wide and 1.9 tall.
        return EntityType.Builder.<GatlingHermitCrabRiderEntity>of(GatlingHermitCrabRiderEntity::new, MobCategory.MONSTER)
            .sized(1.6f, 1.9f);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag keeps the mob chasing its target even after losing sight of it.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.35));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // 主动攻击玩家
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, null));
        // 主动攻击所有非兽人敌对生物
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                t -> t instanceof net.minecraft.world.entity.monster.Enemy
                        && !(t instanceof OrcMob)));
        // 主动攻击铁傀儡
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, 10, true, false, null));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Both flags must be defined here before any getter or setter touches them.
        super.defineSynchedData(builder);
        builder.define(DATA_GUN_POSE, false);
        builder.define(DATA_ATTACK_POSE, false);
    }
    public boolean getGunPose() { return entityData.get(DATA_GUN_POSE); }
    public void setGunPose(boolean v) { entityData.set(DATA_GUN_POSE, v); }
    public boolean getAttackPose() { return entityData.get(DATA_ATTACK_POSE); }
    public void setAttackPose(boolean v) { entityData.set(DATA_ATTACK_POSE, v); }

    /** 近战判定：5 格范围 */
    public boolean isWithinMeleeAttackRange(net.minecraft.world.entity.LivingEntity target) {
        return this.distanceToSqr(target) <= 25.0;  // 距离平方 <= 25 = 真实距离 5 格
    }

    /**
     * Replaces the whole velocity each call. In water, vertical speed steers toward 1.3 above the
     * feet block at a quarter of the gap, clamped to -0.1..0.12: with the mob 0.5 above the block,
     * the gap is 0.8, so 0.2 clamps to 0.12.
     */
    private void amphibiousCruise() {
        BlockPos bp = blockPosition();
        boolean inWater = level().getBlockState(bp).getFluidState().is(Fluids.WATER);
        double dy;
        if (inWater) {
            double surfaceY = bp.getY() + 1.0 + 0.3;
            dy = Math.max(-0.1, Math.min(0.12, (surfaceY - getY()) * 0.25));
        } else {
            // When the feet block holds no water, existing vertical speed is kept and lowered by
            // 0.05, so the mob sinks or falls.
            dy = getDeltaMovement().y - 0.05;
        }
        // Converts degrees to radians; yaw 0 moves along +Z and yaw 90 along -X, matching the
        // entity's facing.
        double yawRad = getYRot() * 0.017453292f;
        double dx = -Math.sin(yawRad) * SURFACE_CRUISE;
        double dz  =  Math.cos(yawRad) * SURFACE_CRUISE;
        setDeltaMovement(dx, dy, dz);
    }

    // ==================== 攻击与受伤 ====================

    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity target) {
        // Only a hit that the base call reports as landed starts the 15-tick attack pose and the
        // sweep.
        boolean result = super.doHurtTarget(target);
        if (result) {
            attackAnimTicks = 15;
            setAttackPose(true);
            if (target instanceof net.minecraft.world.entity.LivingEntity le) {
                com.renribex.util.MeleeSweep.trigger(this, le);
            }
        }
        return result;
    }

    @Override
    public double sweepRadius() { return 5.0; }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // 背后有壳：背面攻击直接挡伤
        if (isFromBehind(source)) return false;
        // 减3点伤，减完≤0直接返回false
        float reduced = amount - 3.0f;
        // A hit of 3 or less is fully absorbed; a hit of 10 reaches the base method as 7.
        if (reduced <= 0) return false;
        return super.hurt(source, reduced);
    }

    /** 判断攻击者是否从背后攻击（攻击方在后方120°扇区内） */
    private boolean isFromBehind(net.minecraft.world.damagesource.DamageSource source) {
        net.minecraft.world.entity.Entity attacker =
            source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();
        if (attacker == null || attacker == this) return false;  // 无明确攻击方则不视为背后
        double dx = attacker.getX() - getX();
        double dz = attacker.getZ() - getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        // An attacker at the same horizontal spot has no direction, so it is treated as not
        // behind.
        if (len < 1e-4) return false;
        // 构建实体前方单位向量 (x=-sin, z=cos)
        float yawRad = this.yBodyRot * 0.017453292f;
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        // 攻击方向单位向量
        double ax = dx / len;
        double az = dz / len;
        // 点积 < -0.5：与前方夹角 > 120°，即攻击方在背后
        double dot = fx * ax + fz * az;
        // A dot product below -0.5 means the attacker is within 60 degrees either side of straight
        // behind; directly behind gives -1, and directly to the side gives 0.
        return dot < -0.5;
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below mutates server state, so the client stops after the base tick.
        if (level().isClientSide) return;
        if (!(level() instanceof ServerLevel sl)) return;

        // 攻击姿势计时
        if (attackAnimTicks > 0) attackAnimTicks--;
        // Written every tick so the flag turns false on the tick the counter reaches zero.
        setAttackPose(attackAnimTicks > 0);

        // 每秒回8血
        if (getHealth() < getMaxHealth() && tickCount % REGEN_INTERVAL_TICKS == 0) {
            // With 200 max health, a full refill from empty takes 25 seconds.
            heal(REGEN_AMOUNT);
        }

        // 有水/气泡就巡航
        if (isInWaterOrBubble()) amphibiousCruise();
        // Below 30 percent health (under 60 of 200) the mob retreats; otherwise it fires only
        // inside the gun window, and any other case cancels a burst in progress.
        LivingEntity tgt = getTarget();
        if (tgt != null && tgt.isAlive()) {
            // 血量<30%：停火后退
            if (getHealth() < getMaxHealth() * 0.3) {
                burstShots = 0; if (getGunPose()) setGunPose(false);
                // 转身背对目标
                float awayYaw = (float)(net.minecraft.util.Mth.atan2(-(tgt.getX() - getX()), tgt.getZ() - getZ()) * (180.0F / Math.PI)) + 180.0f;
                // Turns at most 12 degrees per tick toward facing away from the target, then drops
                // the target and skips gunfire for this tick.
                setYRot(net.minecraft.util.Mth.approachDegrees(getYRot(), awayYaw, 12.0f));
                yBodyRot = getYRot(); yHeadRot = getYRot();
                setTarget(null); // 脱战后退
                return;
            }
            double distSqr = distanceToSqr(tgt);
            // The lower bound matches the 5-block melee range, so gunfire and melee never overlap;
            // 32 squared is 1024.
            if (distSqr > 25.0 && distSqr <= GUN_RANGE * GUN_RANGE) updateGun(sl, tgt);
            else { burstShots = 0; if (getGunPose()) setGunPose(false); }
        } else {
            burstShots = 0; if (getGunPose()) setGunPose(false);
        }
    }

    private void updateGun(ServerLevel sl, LivingEntity target) {
        // Same yaw convention as the movement code: the angle whose forward vector points from the
        // mob to the target.
        float aimYaw = (float)(net.minecraft.util.Mth.atan2(-(target.getX() - getX()), target.getZ() - getZ()) * (180.0F / Math.PI));
        // 转向目标（6°/tick）
        setYRot(net.minecraft.util.Mth.approachDegrees(getYRot(), aimYaw, 6.0f));
        yBodyRot = getYRot(); yHeadRot = getYRot();

        // A running burst fires regardless of aim. Starting with burstDelay 1, the first shot goes
        // out on the next tick and the rest every 3 ticks, six shots over 16 ticks; only a
        // completed burst starts the 40-tick cooldown.
        if (burstShots > 0) {
            setGunPose(true);
            if (--burstDelay <= 0) {
                burstDelay = BURST_DELAY;
                fireOne(sl, target);
                burstShots--;
                if (burstShots <= 0) gunCooldown = GUN_COOLDOWN;
            }
            return;
        }
        // The pose stays off during cooldown, so the attack controller can fall back to the melee
        // pose or stop.
        if (gunCooldown > 0) { gunCooldown--; setGunPose(false); return; }

        // 瞄准容差 12°
        float alignDiff = Math.abs(net.minecraft.util.Mth.wrapDegrees(getYRot() - aimYaw));
        // Turning at 6 degrees per tick, a target 30 degrees off needs 3 ticks before a burst can
        // start.
        if (alignDiff > 12.0f) { setGunPose(false); return; }

        // burstDelay 1 makes the first decrement in the next call reach zero, firing immediately.
        burstShots = BURST_SHOTS;
        burstDelay = 1;
        setGunPose(true);
    }

    private void fireOne(ServerLevel sl, LivingEntity target) {
        // Aims from the muzzle point to the target's vertical midpoint, splits the normalized
        // vector into yaw and pitch, jitters both by the spread, then rebuilds a unit direction
        // from the jittered angles.
        double sx = getX(), sy = getY() + MUZZLE_HEIGHT, sz = getZ();
        net.minecraft.world.phys.Vec3 aim = new net.minecraft.world.phys.Vec3(
            target.getX() - sx, target.getY() + target.getBbHeight() * 0.5 - sy, target.getZ() - sz).normalize();
        double hDist = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
        float aimYaw   = (float)(net.minecraft.util.Mth.atan2(-aim.x, aim.z) * (180.0F / Math.PI));
        // Positive pitch points upward, matching the sine used for the y component below.
        float aimPitch = (float)(net.minecraft.util.Mth.atan2(aim.y, Math.max(hDist, 1.0e-6)) * (180.0F / Math.PI));
        float yawS = (aimYaw   + (random.nextFloat() * 2f - 1f) * spread()) * 0.017453292f;
        float ptS  = (aimPitch + (random.nextFloat() * 2f - 1f) * spread()) * 0.017453292f;
        net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(
            -net.minecraft.util.Mth.sin(yawS) * net.minecraft.util.Mth.cos(ptS),
             net.minecraft.util.Mth.sin(ptS),
             net.minecraft.util.Mth.cos(yawS) * net.minecraft.util.Mth.cos(ptS));
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
            sx, sy, sz, 2, 0.1, 0.08, 0.1, 0.03);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
            sx, sy, sz, 1, 0.06, 0.06, 0.06, 0.02);
        com.renribex.entity.OrcBulletEntity bullet =
            com.renribex.ModEntities.ORC_BULLET.get().create(sl);
        // If the bullet type yields no entity, the particles and sound still play but nothing is
        // fired.
        if (bullet != null) {
            bullet.shoot(this, new net.minecraft.world.phys.Vec3(sx, sy, sz), dir, GUN_DAMAGE);
            sl.addFreshEntity(bullet);
        }
        // Pitch varies randomly between 0.9 and 1.1 per shot.
        sl.playSound(null, sx, sy, sz, com.renribex.ModSounds.HEAVY_GUN_SHOT.get(),
            SoundSource.HOSTILE, 1.0f, 0.9f + random.nextFloat() * 0.2f);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Zero transition ticks switch clips instantly; the two controllers run side by side.
        controllers.add(new AnimationController<>(this, "attack", 0, this::attackAnim));
        controllers.add(new AnimationController<>(this, "body", 0, this::bodyAnim));
    }

    private <E extends GatlingHermitCrabRiderEntity> PlayState attackAnim(AnimationState<E> state) {
        // The gun pose takes priority over the melee pose; with neither set, the controller resets
        // and stops.
        if (getGunPose()) { state.getController().setAnimation(GUN_ANIM); return PlayState.CONTINUE; }
        if (getAttackPose()) { state.getController().setAnimation(ATTACK_ANIM); return PlayState.CONTINUE; }
        state.getController().forceAnimationReset(); return PlayState.STOP;
    }

    private <E extends GatlingHermitCrabRiderEntity> PlayState bodyAnim(AnimationState<E> state) {
        GatlingHermitCrabRiderEntity e = state.getAnimatable();
        if (!e.getGunPose() && !e.getAttackPose()) {
            // Walking plays only when no pose is active, the mob is on the ground and it moved
            // more than 0.001 blocks horizontally since the last tick.
            double dx = e.getX() - e.xOld, dz = e.getZ() - e.zOld;
            if (e.onGround() && dx * dx + dz * dz > 1.0e-6) { state.getController().setAnimation(WALK_ANIM); return PlayState.CONTINUE; }
        }
        state.getController().forceAnimationReset(); return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    // 掉落：火药 + 铜锭 + 钻石
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, boolean recentlyHit) {
        // Extra drops are added on top of the base loot; the Looting level comes from the weapon
        // in the damage source and stays 0 without one.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // 抢夺魔咒等级
        int looting = 0;
        ItemStack weapon = source.getWeaponItem();
        if (weapon != null) {
            var enchEntry = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .getHolderOrThrow(net.minecraft.world.item.enchantment.Enchantments.LOOTING);
            looting = net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(enchEntry, weapon);
        }
        // 火药 5~15，抢夺每级额外 0~1
        int gunpowder = 5 + random.nextInt(11) + random.nextInt(looting + 1);
        // 铜锭 6~19，抢夺每级额外 0~1
        int copper = 6 + random.nextInt(14) + random.nextInt(looting + 1);
        // Looting adds 0 to its level to each stack: at Looting 3, gunpowder ranges 5 to 18 and
        // copper 6 to 22, and one diamond always drops.
        spawnAtLocation(new ItemStack(net.minecraft.world.item.Items.GUNPOWDER, gunpowder));
        spawnAtLocation(new ItemStack(net.minecraft.world.item.Items.COPPER_INGOT, copper));
        // 钻石
        spawnAtLocation(new ItemStack(net.minecraft.world.item.Items.DIAMOND, 1));
    }
}
