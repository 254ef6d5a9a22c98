/*
 * Defines an orc sailor that shoots targets at range and fights up close. Each server tick, if a
 * living target is more than 6 and at most 24 blocks away, it stops navigation, raises a synced
 * gun-pose flag and runs updateGun, which turns the body toward the target, gates firing on
 * reload, cooldown, aim and player line of sight, and spawns a bullet with random spread. Nearer
 * than that, or with no target, the flag is cleared and the melee and movement goals from
 * registerGoals act unhindered. On clients, the synced flag drives the GeckoLib controllers:
 * walking stops and the attack controller loops the gun or blade animation. Death always drops
 * gunpowder and cooked salmon.
 */
package com.renribex.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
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

public class OrcSailorEntity extends OrcBaseEntity implements MeleeOrcMob, SeaOrcMob, GeoEntity {

    /**
     * Per-instance GeckoLib animation state, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ===== 远程枪击 =====
    /** 最大射程 */
    private static final double GUN_RANGE = 24.0;
    /** >6格用枪，≤6格换成近战 */
    private static final double MELEE_SWITCH_DIST = 6.0;
    /** 子弹伤害 */
    private static final double GUN_DAMAGE = 6.0;
    /** 射击冷却（0.5s） */
    private static final int GUN_INTERVAL = 10;
    /** 射击后的装填时间（tick） */
    private static final int RELOAD_TICKS = 15;
    /** 散布角度（度） */
    private static final float SPREAD() {
        // This is evaluated on each call, so every jitter draw uses 6.5 degrees plus whatever
        // OrcAim.spreadBonus returns at that moment.
        return 6.5f + com.renribex.util.OrcAim.spreadBonus();
    }
    /** 玩家目标的反应延迟（tick） */
    private static final int PLAYER_REACTION_TICKS = 7;

    /** 远程射击冷却 */
    private int gunCooldown = 0;
    /** 装填计时 */
    private int reloadTimer = 0;
    /** 玩家连续被看见 tick 数 */
    private int playerSightTicks = 0;

    public OrcSailorEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // FOLLOW_RANGE is set to GUN_RANGE, so target tracking reaches exactly as far as the gun.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0) // ≤6格近战时使用
                .add(Attributes.ATTACK_SPEED, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.FOLLOW_RANGE, GUN_RANGE) // 与射程一致
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    /** 判断近战是否命中：距离 ≤ 4 格即可 */
    public boolean isWithinMeleeAttackRange(net.minecraft.world.entity.LivingEntity target) {
        return this.distanceToSqr(target) <= 16.0; // 4格平方
    }

    // ===== tick：远程射击逻辑 =====

    @Override
    public void tick() {
        // The parent tick, including AI goals, runs first. Gun logic and the pose flag are then
        // handled only on the server, and the flag reaches clients through synced entity data.
        super.tick();
        if (this.level().isClientSide)
            return;
        // The pattern binding provides the ServerLevel that fireGun needs for particles and
        // spawning.
        if (!(this.level() instanceof ServerLevel sl))
            return;

        // 装填计时
        if (reloadTimer > 0)
            reloadTimer--;

        // 远距离（>6格, ≤24格）用枪
        net.minecraft.world.entity.LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            // reloadTimer is decremented above on every server tick whatever the range, but
            // gunCooldown only counts down inside updateGun.
            double distSqr = this.distanceToSqr(target);
            // Squared bounds are 36 and 576. A target 10 blocks away (100) is in gun mode; one
            // exactly 6 blocks away (36) stays in melee; one 25 blocks away (625) gets neither.
            if (distSqr > MELEE_SWITCH_DIST * MELEE_SWITCH_DIST
                    && distSqr <= GUN_RANGE * GUN_RANGE) {
                // 停止寻路，进入持枪模式，站定瞄准
                this.getNavigation().stop();
                setGunPose(true);
                updateGun(sl, target);
                // Navigation is cleared on every server tick while the target stays in the band,
                // so movement goals cannot close the distance. Returning here skips the pose reset
                // below.
                return;
            }
        }
        // 离开射程/无目标 → 恢复正常行走
        if (getGunPose()) {
            // Clearing the flag hands animation back to the walk and blade logic.
            setGunPose(false);
        }
    }

    // ===== 枪械状态同步 =====
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_GUN_POSE = net.minecraft.network.syncher.SynchedEntityData
            .defineId(OrcSailorEntity.class, net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);

    /**
     * The flag is registered with a default of false. getGunPose and setGunPose depend on this
     * definition existing.
     */
    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_GUN_POSE, false);
    }

    public boolean getGunPose() {
        return this.entityData.get(DATA_GUN_POSE);
    }

    public void setGunPose(boolean b) {
        this.entityData.set(DATA_GUN_POSE, b);
    }

    /**
     * Runs each server tick while the target is in the gun band. It turns toward the target, then
     * fires only if four conditions hold: reload is done, cooldown is zero, facing is within 12
     * degrees, and a player target has been visible for 7 consecutive ticks.
     */
    private void updateGun(ServerLevel sl, net.minecraft.world.entity.LivingEntity target) {
        // 水平转身：瞄准目标（使用 Mth.approachDegrees，每 tick 最多 6 度）
        float desiredYaw = (float) (net.minecraft.util.Mth.atan2(-(target.getX() - this.getX()),
                target.getZ() - this.getZ()) * (180f / Math.PI));
        // Body and head yaw are copied from the entity yaw so the model and gun point the same way
        // as the turn.
        this.setYRot(net.minecraft.util.Mth.approachDegrees(this.getYRot(), desiredYaw, 6.0f));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();

        // 玩家目标：需要视线可见并经过反应延迟
        boolean ownerTarget = target instanceof net.minecraft.world.entity.player.Player;

        if (ownerTarget) {
            // The sight counter climbs by one per visible tick and is capped at
            // PLAYER_REACTION_TICKS.
            if (getSensing().hasLineOfSight(target)) {
                if (playerSightTicks < PLAYER_REACTION_TICKS)
                    playerSightTicks++;
            } else {
                playerSightTicks = 0;
                // Returning before the timer checks means gunCooldown does not count down while a
                // player is hidden, although reloadTimer still does in tick.
                return; // 射线被遮挡，不锁定
            }
        } else {
            // 非玩家目标无需反应延迟
            playerSightTicks = 0;
        }

        // 装填未完成
        if (reloadTimer > 0)
            return;
        // 冷却中
        if (gunCooldown > 0) {
            // The two timers run one after the other. After a shot, reloadTimer takes 15 ticks to
            // reach 0, then this branch spends 10 more ticks, so a target that stays eligible is
            // shot every 25 ticks.
            gunCooldown--;
            return;
        }

        // 水平转身尚未对准时不开火
        float yawDiff = Math.abs(net.minecraft.util.Mth.wrapDegrees(desiredYaw - this.getYRot()));
        // Example: facing 90 degrees off at 6 degrees per tick, the gap drops to 12 after 13
        // ticks, which is the first tick firing is allowed.
        if (yawDiff > 12.0f)
            return;

        // 玩家目标需连续可见 PLAYER_REACTION_TICKS 后才开火
        if (ownerTarget && playerSightTicks < PLAYER_REACTION_TICKS)
            return;

        // 射击
        gunCooldown = GUN_INTERVAL;
        // Both timers are armed before the bullet spawns, so the next shot waits even if bullet
        // creation fails.
        reloadTimer = RELOAD_TICKS; // 射击后装填15游戏tick
        fireGun(sl, target);
    }

    private void fireGun(ServerLevel sl, net.minecraft.world.entity.LivingEntity target) {
        // The muzzle is 0.9 blocks above the feet, and the shot aims at the target's vertical
        // midpoint.
        double sx = this.getX(), sy = this.getY() + 0.9, sz = this.getZ();
        net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(
                target.getX() - sx,
                target.getY() + target.getBbHeight() * 0.5 - sy,
                target.getZ() - sz).normalize();

        // 散布扰动
        double hLen2d = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        // Yaw uses the same atan2(-x, z) convention as desiredYaw. Pitch is positive upward,
        // matching the sin(pr) used for y below.
        float yaw = (float) (net.minecraft.util.Mth.atan2(-dir.x, dir.z) * (180f / Math.PI));
        float pitch = (float) (net.minecraft.util.Mth.atan2(dir.y, Math.max(hLen2d, 1e-6)) * (180f / Math.PI));
        // Each jitter is uniform in [-SPREAD, SPREAD] and drawn independently. With a zero bonus
        // that is ±6.5 degrees on each axis.
        float yawJitter = (this.random.nextFloat() * 2f - 1f) * SPREAD();
        float pitchJitter = (this.random.nextFloat() * 2f - 1f) * SPREAD();
        float finalYaw = yaw + yawJitter, finalPitch = pitch + pitchJitter;
        float yr = finalYaw * net.minecraft.util.Mth.DEG_TO_RAD;
        float pr = finalPitch * net.minecraft.util.Mth.DEG_TO_RAD;
        // This rebuilds a unit vector from the jittered angles, inverting the yaw and pitch
        // formulas above.
        net.minecraft.world.phys.Vec3 fdir = new net.minecraft.world.phys.Vec3(
                -net.minecraft.util.Mth.sin(yr) * net.minecraft.util.Mth.cos(pr),
                net.minecraft.util.Mth.sin(pr),
                net.minecraft.util.Mth.cos(yr) * net.minecraft.util.Mth.cos(pr));

        // 枪口粒子
        sl.sendParticles(ParticleTypes.FLAME, sx, sy, sz, 2, 0.1, 0.08, 0.1, 0.03);
        // Both particle bursts go out on every shot, before and regardless of whether the bullet
        // can be created.
        sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, sx, sy, sz, 1, 0.06, 0.06, 0.06, 0.02);

        // 创建子弹实体（ORC_BULLET）
        var bullet = com.renribex.ModEntities.ORC_BULLET.get().create(sl);
        // create can return null. In that case nothing is spawned, but the particles and the swing
        // still happen.
        if (bullet != null) {
            // The bullet receives the shooter, the muzzle position, the jittered direction and
            // GUN_DAMAGE of 6.
            bullet.shoot(this, new net.minecraft.world.phys.Vec3(sx, sy, sz), fdir, GUN_DAMAGE);
            sl.addFreshEntity(bullet);
        }

        // 触发枪击动画
        this.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    // ===== Goals =====

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence. Retreat, scavenge and spear attack share priority 1, and
        // a running goal is not displaced by another at the same priority. OrcScavengeGoal's
        // canUse returns false, so it never starts through this selector on its own.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new OrcRetreatGoal(this));
        this.goalSelector.addGoal(1, new OrcScavengeGoal(this));
        this.goalSelector.addGoal(1, new OrcSpearAttackGoal(this, 1.4D));
        this.goalSelector.addGoal(2, new OrcMountGoal(this));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // Targeting order: whoever hurt the orc, then players, then hostile mobs, then iron
        // golems. The boolean passed to each goal requires line of sight when choosing a target.
        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // The predicate keeps hostile mobs that implement Enemy but skips any OrcMob, so orcs do
        // not target each other here.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.Mob.class, true,
                e -> e instanceof net.minecraft.world.entity.monster.Enemy && !(e instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.animal.IronGolem.class, true));
    }

    @Override
    public boolean isSunBurnTick() {
        // Returning false means daylight never sets this mob on fire.
        return false;
    }

    // ===== Geckolib =====

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The numbers are transition lengths in ticks: 4 for walk, 2 for attack and 8 for eye. The
        // three controllers run side by side.
        controllers.add(new AnimationController<>(this, "walk", 4, this::walkAnim));
        controllers.add(new AnimationController<>(this, "attack", 2, this::attackAnim));
        controllers.add(new AnimationController<>(this, "eye", 8, this::eyeAnim));
    }

    @SuppressWarnings("unchecked")
    private <E extends OrcSailorEntity> PlayState walkAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // 远距离持枪站定时，禁止走路动画（由 attackAnim 接管持枪瞄准）
        if (entity.getGunPose())
            return PlayState.STOP;
        // 战斗状态时由 attackAnim 接管，停止走路动画
        if (entity.isAggressive())
            return PlayState.STOP;
        // Walking loops only on the ground at a horizontal speed above about 0.032 blocks per tick
        // (the square root of 0.001).
        if (entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("向前走路2"));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    /** 判断是否处于远程模式：目标在 6~24 格之间 */
    protected boolean isRangedMode() {
        // This repeats the band test from tick using the current target directly, rather than
        // reading the synced flag.
        net.minecraft.world.entity.LivingEntity t = getTarget();
        if (t == null || !t.isAlive()) return false;
        double sq = distanceToSqr(t);
        // 只要在射程内就要显示持枪举手
        return sq > MELEE_SWITCH_DIST * MELEE_SWITCH_DIST && sq <= GUN_RANGE * GUN_RANGE;
    }

    @SuppressWarnings("unchecked")
    private <E extends OrcSailorEntity> PlayState attackAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // The gun pose outranks the aggressive state, so the gun animation wins whenever both are
        // true.
        if (entity.getGunPose()) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("举枪射击"));
            return PlayState.CONTINUE;
        }
        if (entity.isAggressive()) {
            // 纯近战模式：举刀攻击
            state.getController().setAnimation(RawAnimation.begin().thenLoop("举刀攻击"));
            return PlayState.CONTINUE;
        }
        // Resetting makes the next gun or blade animation start from its first frame instead of
        // resuming.
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    @SuppressWarnings("unchecked")
    private <E extends OrcSailorEntity> PlayState eyeAnim(AnimationState<E> state) {
        // A blink already playing is allowed to finish. Only a stopped controller rolls a 1 in 120
        // chance per evaluation to play one blink.
        if (state.getController().getAnimationState() != AnimationController.State.STOPPED)
            return PlayState.CONTINUE;
        if (state.getAnimatable().getRandom().nextInt(120) == 0) {
            state.getController().setAnimation(RawAnimation.begin().thenPlay("眨眼"));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    // ===== 掉落 =====

    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.damagesource.DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        int looting = 0;
        net.minecraft.world.item.ItemStack weapon = source.getWeaponItem();
        if (weapon != null) {
            net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> lholder = level.registryAccess()
                    .registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                    .getHolderOrThrow(net.minecraft.world.item.enchantment.Enchantments.LOOTING);
            looting = net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(lholder, weapon);
        }
        // nextInt(3) gives 0 to 2, so 1 to 3 gunpowder. The salmon count is 2 or 3. Neither
        // depends on the killer or the weapon.
        spawnAtLocation(new net.minecraft.world.item.ItemStack(
                net.minecraft.world.item.Items.GUNPOWDER, 1 + random.nextInt(3)));
        spawnAtLocation(new net.minecraft.world.item.ItemStack(
                net.minecraft.world.item.Items.COOKED_SALMON, 2 + random.nextInt(2)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The same cache created at construction is returned every time.
        return cache;
    }
}
