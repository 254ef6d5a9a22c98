/*
 * Runs a gun-armed orc on the server through a timed aim-then-fire pistol cycle, an eight-round
 * magazine with a reload pause, a periodic EMP thrown at its target, and a self-cleansing EMP
 * whenever it carries potion effects. The ranged goal only arms an aim through
 * performRangedAttack. tick then counts that aim down and calls fireNormalShot, which counts
 * rounds and may start a reload. A separate sniper goal shares synced flags with the entity. While
 * the sniper flag is set or a reload runs, the ranged goal stands down, and while a pistol aim
 * runs, the sniper goal will not start. The synced shooting flag also picks the client-side
 * animation.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModItems;
import com.renribex.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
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
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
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

public class OrcGhostEntity extends OrcRangedMob implements GeoEntity, WastelandOrc {

    // --- 基础属性 ---
    private static final double BASE_MAX_HEALTH = 50.0;
    private static final double BASE_ARMOR      = 8.0;
    private static final double BASE_ATTACK_DAMAGE = 15.0;
    private static final double MOVEMENT_SPEED  = 0.35;
    private static final double FOLLOW_RANGE    = 40.0;

    /**
     * The synced shooting flag stays true for this many server ticks after a shot, which keeps the
     * fire animation selected on the client.
     */
    private static final int SHOOT_ANIM_TICKS  = 5;
    // 普通射击瞄准时长：9 tick = 0.45s（比狙击的 45 tick 短得多）
    private static final int NORMAL_AIM_TICKS  = 9;
    /**
     * These are passed as the ranged goal's attack range and the sniper goal's range. The sniper
     * range matches the 40-block follow range.
     */
    private static final double COMBAT_RANGE   = 32.0;
    private static final double SNIPER_RANGE   = 40.0;

    /**
     * 弹匣系统：
     * - 一次最多发射 8 枚子弹（shotsSinceReload 累加）。
     * - 打完 8 枚后进入换弹 60 tick（3 秒）。
     * - 换弹结束后 shotsSinceReload 重置为 0，再凑不满 8 枚不会触发下一次换弹。
     */
    private static final int MAGAZINE_SIZE = 8;
    /**
     * After the eighth round, the reload lasts 60 ticks, and tick only resets the round counter
     * once this countdown reaches zero.
     */
    private static final int RELOAD_TICKS = 60;

    /**
     * There are 600 ticks between EMP throw attempts, which is 30 seconds at 20 ticks per second.
     */
    private static final int EMP_INTERVAL = 600;
    private static final double EMP_RANGE = 48.0;
    /**
     * The ghost checks for potion effects every 100 ticks. After a cleanse, it checks again in 40
     * ticks instead.
     */
    private static final int SELF_EMP_INTERVAL = 100;
    private static final int SELF_EMP_RECHECK = 40;

    private static final EntityDataAccessor<Boolean> DATA_SHOOTING =
            SynchedEntityData.defineId(OrcGhostEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_AIMING =
            SynchedEntityData.defineId(OrcGhostEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the entity id of the sniper goal's locked target, with -1 meaning none.
     */
    private static final EntityDataAccessor<Integer> DATA_SNIPER_TARGET =
            SynchedEntityData.defineId(OrcGhostEntity.class, EntityDataSerializers.INT);
    // 普通射击瞄准状态同步
    private static final EntityDataAccessor<Boolean> DATA_NORMAL_AIMING =
            SynchedEntityData.defineId(OrcGhostEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the entity id locked by performRangedAttack. tick compares it with getTarget on every
     * aim tick.
     */
    private static final EntityDataAccessor<Integer> DATA_NORMAL_AIM_TARGET =
            SynchedEntityData.defineId(OrcGhostEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int shootAnimTicks = 0;
    /** 自上次换弹以来已发射的枚数；达到 MAGAZINE_SIZE 后开始换弹。 */
    private int shotsSinceReload = 0;
    /** 换弹剩余时间（tick），期间停火。 */
    private int reloadTicks = 0;
    /**
     * This starts at the full interval, so a fresh ghost waits 600 ticks before its first EMP
     * attempt.
     */
    private int empCooldown = EMP_INTERVAL;
    private int selfEmpCooldown = SELF_EMP_INTERVAL;
    private int normalAimTimer = 0;

    // GeckoLib 动画状态
    private String currentAnim = "";
    private static final String ANIM_SHOOT = "开火";
    private static final String ANIM_WALK  = "向前走路";
    private static final String ANIM_IDLE  = "举枪"; // 待机复用举枪动画

    public OrcGhostEntity(EntityType<? extends OrcRangedMob> entityType, Level level) {
        super(entityType, level);
        // 强制主手为空
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    /**
     * Both target-id entries start at -1, the "no target" value that the getters and
     * cancelNormalAim rely on.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SHOOTING, false);
        builder.define(DATA_AIMING, false);
        builder.define(DATA_SNIPER_TARGET, -1);
        builder.define(DATA_NORMAL_AIMING, false);
        builder.define(DATA_NORMAL_AIM_TARGET, -1);
    }

    @Override
    public void tick() {
        super.tick();
        // Every timer runs only on the server; the client sees only the synced entries.
        if (!level().isClientSide) {
            // 射击动画计时
            if (shootAnimTicks > 0) {
                shootAnimTicks--;
                if (shootAnimTicks == 0) entityData.set(DATA_SHOOTING, false);
            }
            // 换弹计时：归零后重置计数器，允许再打 8 枚
            if (reloadTicks > 0) {
                reloadTicks--;
                // Zeroing the count only when the reload ends means isReloading stays true for the
                // whole 60 ticks.
                if (reloadTicks == 0) shotsSinceReload = 0;
            }

            // 普通射击瞄准计时
            if (normalAimTimer > 0) {
                // The decrement comes before the lock check, so a lost target cancels the aim on
                // the same tick it is noticed.
                normalAimTimer--;
                LivingEntity aimTarget = getTarget();
                int lockId = entityData.get(DATA_NORMAL_AIM_TARGET);
                // 目标流失 → 取消本次瞄准，防止幽灵击发
                if (aimTarget == null || !aimTarget.isAlive() || aimTarget.getId() != lockId) {
                    cancelNormalAim();
                } else if (normalAimTimer == 0) {
                    // With NORMAL_AIM_TICKS at 9, the bullet leaves on the ninth server tick after
                    // the aim was armed, provided the same living target stayed locked throughout.
                    fireNormalShot(aimTarget);
                }
            }

            if (empCooldown > 0) empCooldown--;
            // The cooldown resets to 600 whether or not an EMP was thrown. No target, a dead one,
            // or one beyond 48 blocks (squared distance above 2304) therefore costs a full
            // interval.
            if (empCooldown == 0) {
                LivingEntity t = getTarget();
                if (t != null && t.isAlive() && distanceToSqr(t) <= 48 * 48) {
                    throwEmp(t);
                }
                empCooldown = EMP_INTERVAL;
            }
            if (selfEmpCooldown > 0) selfEmpCooldown--;
            if (selfEmpCooldown == 0) {
                // Each time the ghost is found carrying effects, it fires a cleanse and rechecks
                // in 40 ticks. With no effects, it waits the full 100.
                if (hasActiveEffects()) {
                    selfCleanseEmp();
                    selfEmpCooldown = SELF_EMP_RECHECK;
                } else {
                    selfEmpCooldown = SELF_EMP_INTERVAL;
                }
            }
        }
    }

    /** 向脚下发射 EMP，清除自身药水效果。 */
    private void selfCleanseEmp() {
        OrcGhostEmpEntity emp = new OrcGhostEmpEntity(ModEntities.ORC_GHOST_EMP.get(), level());
        emp.setOwner(this);
        emp.setCleanseCaster(true);
        // The cleanse EMP is flagged for its caster and launched from eye height along (0, -1, 0),
        // straight down.
        emp.shoot(this, this.getEyePosition(), new Vec3(0, -1, 0), 0f);
        level().addFreshEntity(emp);
    }

    private boolean hasActiveEffects() {
        return !this.getActiveEffects().isEmpty();
    }

    private void throwEmp(LivingEntity target) {
        OrcGhostEmpEntity emp = new OrcGhostEmpEntity(ModEntities.ORC_GHOST_EMP.get(), level());
        Vec3 from = this.getEyePosition();
        Vec3 to   = target.getEyePosition();
        // The throw direction runs from the ghost's eyes to the target's eyes, normalized.
        Vec3 dir  = to.subtract(from).normalize();
        emp.shoot(this, from, dir, 0f);
        emp.setOwner(this);
        level().addFreshEntity(emp);
    }

    // --- 护甲：受到远程伤害减免 20% ---
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only hits whose direct entity is a projectile are scaled, so 10 damage becomes 8 before
        // super.hurt applies armor. Melee hits pass unchanged.
        if (source.getDirectEntity() instanceof Projectile) {
            amount *= 0.8f; // 远程伤害减免 20%
        }
        return super.hurt(source, amount);
    }

    /**
     * Starts from the monster defaults and sets health 50, armor 8, speed 0.35, damage 15 and
     * follow range 40. Knockback resistance is 0, so the ghost takes full knockback.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,      BASE_MAX_HEALTH)
                .add(Attributes.ARMOR,           BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED,  MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE,   BASE_ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED,    1.0D)
                .add(Attributes.FOLLOW_RANGE,    FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);
    }

    /**
     * The 2.0 height feeds the muzzle offset: 0.6 × 2.0 puts the muzzle 1.2 blocks above the feet.
     */
    public static EntityType.Builder<OrcGhostEntity> entityTypeBuilder() {
        return EntityType.Builder.of(OrcGhostEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 2.0f);
    }

    /**
     * The sniper goal sits at priority 1 but holds no flags, so it runs alongside movement goals
     * instead of replacing them. It coordinates with the ranged goal only through the synced
     * aiming flag. Retaliation against an attacker outranks every other target choice.
     */
    @Override
    protected void registerGoals() {
        // 不调用 super.registerGoals()，全部 AI 在此注册。
        // ── 移动优先级 ──────────────────────────────────────────────
        goalSelector.addGoal(0, new FloatGoal(this));
        // 狙击（目标血量高于阈值且在射程内）
        goalSelector.addGoal(1, new OrcGhostSniperGoal(this, SNIPER_RANGE));
        // 拾荒
        goalSelector.addGoal(2, new OrcScavengeGoal(this));
        // 远程战斗
        goalSelector.addGoal(3, createRangedGoal());
        // 漫游
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // ── 目标优先级 ──────────────────────────────────────────────
        // 先被攻击的还击 > 就近玩家
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        // The true argument requires line of sight before a player is chosen.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Player.class, true));
        // 其它敌对怪物——但排除所有 OrcMob（兽人不打兽人）
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this, Mob.class, true,
                target -> target instanceof Enemy
                        && !(target instanceof OrcMob)));
        // 铁傀儡
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
                this, IronGolem.class, true));
    }

    /** 狙击瞄准或换弹时不进入远程攻击。 */
    @Override
    protected Goal createRangedGoal() {
        // Both checks are repeated in canContinueToUse, so a sniper aim or reload that begins
        // mid-fight also stops a running ranged goal, not just a new one.
        return new OrcReactionRangedGoal(this, 1.0, getRangedInterval(), (float) COMBAT_RANGE) {
            @Override
            public boolean canUse() {
                if (OrcGhostEntity.this.isAiming()) return false;
                if (OrcGhostEntity.this.isReloading()) return false;
                return super.canUse();
            }
            @Override
            public boolean canContinueToUse() {
                if (OrcGhostEntity.this.isAiming()) return false;
                if (OrcGhostEntity.this.isReloading()) return false;
                return super.canContinueToUse();
            }
        };
    }

    @Override
    protected int getRangedInterval() {
        // The ranged goal waits 20 ticks between calls, and each call only arms the 9-tick aim.
        return 20;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        if (!(level() instanceof ServerLevel)) return;
        if (isAiming()) return;                  // 狙击子目标排他——让出
        if (normalAimTimer > 0) return;          // 正在瞄准，避免重复触发
        if (target == null || !target.isAlive()) return;
        normalAimTimer = NORMAL_AIM_TICKS;
        entityData.set(DATA_NORMAL_AIMING, true);
        entityData.set(DATA_NORMAL_AIM_TARGET, target.getId());
    }

    /** 最终击发：向目标发射 OrcBullet。 */
    private void fireNormalShot(LivingEntity target) {
        // The aim flags are cleared before anything else, so the sniper goal's normal-aim block
        // lifts even if the level check below returns.
        cancelNormalAim();
        if (!(level() instanceof ServerLevel sl)) return;

        // 子弹起点取 bbHeight 60% 作为枪口高度
        Vec3 from = new Vec3(getX(), getY() + getBbHeight() * 0.6, getZ());
        // 目标轴心高度取 50%
        Vec3 aim = new Vec3(target.getX() - from.x,
                target.getY() + target.getBbHeight() * 0.5 - from.y,
                target.getZ() - from.z);

        // 3D 方向向量（含 pitch），由 yaw/pitch 重新构造
        Vec3 dir = aim.normalize();
        // Rebuilds the same unit vector through yaw and pitch. For example, aim (3, 0, 4)
        // normalizes to (0.6, 0, 0.8), giving yaw atan2(-0.6, 0.8) ≈ -36.87° and pitch 0, which
        // rebuilds as (0.6, 0, 0.8). A near-zero vector skips the rebuild.
        if (dir.lengthSqr() > 1.0E-6) {
            double hDist = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
            float aimYaw   = (float)(Mth.atan2(-dir.x, dir.z) * (180.0 / Math.PI));
            float aimPitch = (float)(Mth.atan2(dir.y, Math.max(hDist, 1E-6)) * (180.0 / Math.PI));
            float sy = aimYaw * 0.017453292F, sp = aimPitch * 0.017453292F;
            dir = new Vec3(-Mth.sin(sy) * Mth.cos(sp), Mth.sin(sp), Mth.cos(sy) * Mth.cos(sp));
        }

        // If create returns null, no bullet spawns, but the sound, animation and round count below
        // still happen.
        OrcBulletEntity bullet = ModEntities.ORC_BULLET.get().create(sl);
        if (bullet != null) {
            bullet.shoot(this, from, dir, 15.0);
            sl.addFreshEntity(bullet);
        }
        // 播放枪声与挥臂
        playSound(ModSounds.GHOST_PISTOL_SHOT.get(), 1.0F, 0.9F + getRandom().nextFloat() * 0.2F);
        swing(InteractionHand.MAIN_HAND);
        shootAnimTicks = SHOOT_ANIM_TICKS;
        entityData.set(DATA_SHOOTING, true);

        // 弹匣计数：凑满 8 枚才触发换弹，之后计数器恢复 0，下一次需要重新凑 8 枚
        shotsSinceReload++;
        // Example: the eighth shot sets 60 reload ticks. The ranged goal yields until tick counts
        // them down and resets the count to 0.
        if (shotsSinceReload >= MAGAZINE_SIZE) {
            reloadTicks = RELOAD_TICKS;
        }
    }

    /**
     * Returns the timer and both synced entries to their idle values: 0, false and -1.
     */
    private void cancelNormalAim() {
        normalAimTimer = 0;
        entityData.set(DATA_NORMAL_AIMING, false);
        entityData.set(DATA_NORMAL_AIM_TARGET, -1);
    }

    // 不接受强化
    @Override
    public void applyPower(int power) {}

    // 更换仇恨目标时，取消旧目标的狙击瞄准
    @Override
    public void setTarget(@Nullable LivingEntity newTarget) {
        // The old target is read before super.setTarget. Re-setting the same target is an identity
        // match and leaves any aim running.
        LivingEntity prev = getTarget();
        super.setTarget(newTarget);
        if (newTarget != prev) {
            // Clearing the flag and id here releases the ranged goal at once. The sniper goal sees
            // the target change in its own canContinueToUse.
            if (isAiming()) {
                setAiming(false);
                setSniperTargetId(-1);
            }
            // 普通瞄准同样要在目标切换时取消，避免锁定已消失的目标
            if (normalAimTimer > 0) cancelNormalAim();
        }
    }

    // --- 狙击 Goal 通信接口 ---
    public boolean isReloading() { return reloadTicks > 0; }
    public boolean isAiming() { return entityData.get(DATA_AIMING); }
    public void setAiming(boolean aiming) { entityData.set(DATA_AIMING, aiming); }
    public void setSniperTargetId(int id) { entityData.set(DATA_SNIPER_TARGET, id); }
    /**
     * Resolves the synced id on whichever side calls it. An id of -1, an entity missing from the
     * level, or a non-living entity all give null.
     */
    public LivingEntity getSniperTarget() {
        int id = entityData.get(DATA_SNIPER_TARGET);
        if (id == -1) return null;
        var e = level().getEntity(id);
        return e instanceof LivingEntity le ? le : null;
    }

    /** 是否处于普通射击瞄准期。 */
    public boolean isNormalAiming() { return entityData.get(DATA_NORMAL_AIMING); }
    /** 本次普通瞄准锁定的目标；未锁定时为 null。 */
    public LivingEntity getNormalAimTarget() {
        int id = entityData.get(DATA_NORMAL_AIM_TARGET);
        if (id == -1) return null;
        var e = level().getEntity(id);
        return e instanceof LivingEntity le ? le : null;
    }
    /**
     * Restarts the 5-tick shooting window. The sniper goal uses it, since its shot does not pass
     * through fireNormalShot.
     */
    public void triggerShootAnim() {
        shootAnimTicks = SHOOT_ANIM_TICKS;
        entityData.set(DATA_SHOOTING, true);
    }

    // ========== GeckoLib 动画 ==========

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The single controller named "anim" blends between clips over 4 ticks.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    private <E extends OrcGhostEntity> PlayState animPredicate(AnimationState<E> state) {
        E entity = state.getAnimatable();
        String next;
        // Shooting outranks walking. Walking needs ground contact and a horizontal speed squared
        // above 0.001; anything else is idle.
        if (entity.entityData.get(DATA_SHOOTING)) next = ANIM_SHOOT;
        else if (entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 0.001) next = ANIM_WALK;
        else next = ANIM_IDLE;

        // The controller is only re-set when the choice changes, so the walk loop is not restarted
        // every frame. currentAnim starts as "", so the first call always sets one.
        if (!next.equals(currentAnim)) {
            currentAnim = next;
            if (ANIM_SHOOT.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_SHOOT));
            } else if (ANIM_WALK.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_WALK));
            } else {
                // Idle uses thenPlay rather than thenLoop, so the aim clip plays through instead
                // of looping.
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_IDLE));
            }
        }
        return PlayState.CONTINUE;
    }

    // --- 掉落：废铁 3-8 + 火药 1-3 ---
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Looting stays 0 when the damage source carries no weapon item.
        int looting = 0;
        ItemStack weapon = source.getWeaponItem();
        if (weapon != null) {
            var lootingHolder = level.registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.LOOTING);
            looting = EnchantmentHelper
                    .getItemEnchantmentLevel(lootingHolder, weapon);
        }
        // Scrap ranges from 3 to 8. Looting adds 0 to its level, so Looting III can reach 11, and
        // gunpowder is 1 to 3.
        int count = 3 + random.nextInt(6);
        if (looting > 0) count += random.nextInt(looting + 1);
        this.spawnAtLocation(new ItemStack(ModItems.ORC_SCRAP.get(), count));
        this.spawnAtLocation(new ItemStack(Items.GUNPOWDER, 1 + random.nextInt(3)));

        // 治疗针：概率 0-1 枚
        int needle = random.nextInt(2); // 0~1
        // Each of the two medical items drops a single unit half the time, rolled independently.
        if (needle > 0) spawnAtLocation(new ItemStack(ModItems.HEALING_NEEDLE.get(), needle));
        // 止痛药：概率 0-1 枚
        int pill = random.nextInt(2); // 0~1
        if (pill > 0) spawnAtLocation(new ItemStack(ModItems.PAINKILLER.get(), pill));
    }
}
