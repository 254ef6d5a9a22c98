/*
 * Defines a ranged orc mob that carries no melee weapon, fires arcing shells at its target, soaks
 * a flat amount off every hit and drops scrap and gunpowder on death. The ranged goal built in
 * createRangedGoal drives performRangedAttack, which solves a ballistic elevation, spreads the aim
 * through OrcAim.cone and spawns an OrcMarauderShellEntity. Each shot starts firingTimer, sets the
 * synced DATA_FIRING flag and counts toward a reload. The server-side tick counts both timers down
 * and clears the flag when the firing window ends. The GeckoLib predicate reads that flag to
 * choose between the fire, walk and hold animations.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModItems;
import com.renribex.ModSounds;
import com.renribex.util.OrcAim;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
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

/**
 * 兽人之掠夺者：
 *  - 无近战，主手为空
 *  - 反应式射击，间隔 25 tick，射程 18 格
 *  - 受到的所有伤害 -3.0
 *  - 按抛物线瞄准目标半身，再附加 cone 散布
 *  - 每 5 发进入 44 tick 装填，期间不能开火
 *  - GeckoLib 动画：开火 / 向前走路 / 举枪
 *  - 死亡掉落 18~36 废铁（抢夺额外 0~等级 个）+ 8~16 火药
 */
public class OrcMarauderEntity extends OrcRangedMob implements GeoEntity, WastelandOrc {

    // ========== 数值常数 ==========

    /** 最大生命 */
    private static final double BASE_MAX_HEALTH = 50.0D;
    /** 基础护甲 */
    private static final double BASE_ARMOR = 20.0D;
    /**
     * Movement speed and follow range only take effect through createAttributes below.
     */
    private static final double MOVEMENT_SPEED = 0.35D;
    private static final double FOLLOW_RANGE = 32.0D;
    /** 攻击伤害属性 */
    private static final double ATTACK_DAMAGE = 12.0D;

    /** 射击间隔（tick）= 25 */
    private static final int RANGED_INTERVAL = 25;
    /** 射程：18 格 */
    private static final float RANGED_REACH = 18.0F;
    /** 伤害减免：-3.0 */
    private static final double FLAT_DAMAGE_REDUCTION = 3.0D;

    /** 开火动画持续时间（tick） */
    private static final int FIRING_WINDOW = 20;
    /** 每 5 发进入装填 */
    private static final int RELOAD_SHOTS = 5;
    /** 装填时长（tick） */
    private static final int RELOAD_TICKS = 44;

    // ========== 同步数据 ==========

    /** 是否处于开火动画窗口（服务端写入，客户端读取触发动画） */
    private static final EntityDataAccessor<Boolean> DATA_FIRING =
            SynchedEntityData.defineId(OrcMarauderEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Per-entity GeckoLib state, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** 开火动画计时 */
    private int firingTimer = 0;
    /** 当前动画，避免每 tick 无意义重触发 */
    private String currentAnim = "";

    /**
     * The main hand is emptied at construction, so the swing in performRangedAttack animates an
     * empty hand.
     */
    public OrcMarauderEntity(EntityType<? extends OrcRangedMob> type, Level level) {
        super(type, level);
        // 无近战：主手为空
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    // ========== 实体数据 ==========

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The flag starts false, so a newly spawned marauder shows walk or hold until its first
        // shot.
        builder.define(DATA_FIRING, false);
    }

    // ========== 伤害减免与属性 ==========

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // -3.0 伤害减免
        float reduced = Math.max(0, amount - (float) FLAT_DAMAGE_REDUCTION);
        // The reduction is applied before the normal damage pipeline: a 10-point hit arrives as 7,
        // and any hit of 3 or less arrives as 0.
        return super.hurt(source, reduced);
    }

    /**
     * Counts shots since the last reload; the fifth shot resets it and starts reloadTimer.
     */
    private int shotsSinceReload = 0;
    /**
     * While above zero, performRangedAttack returns before firing, so no shot is spawned or
     * counted.
     */
    private int reloadTimer = 0;

    @Override
    public void tick() {
        super.tick();
        // The timers run only on the server; the client learns the firing state solely through
        // DATA_FIRING.
        if (!this.level().isClientSide) {
            // 开火动画计时
            if (firingTimer > 0) {
                firingTimer--;
                // Clearing the flag here lets animPredicate fall back to walk or hold once
                // FIRING_WINDOW ticks have passed since the last shot.
                if (firingTimer <= 0) {
                    this.entityData.set(DATA_FIRING, false);
                }
            }
            // 装填计时
            if (reloadTimer > 0) reloadTimer--;
        }
    }

    /**
     * Starts from the vanilla monster attribute set and overrides it with this class's constants.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ARMOR, BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED, 1.0D)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);
    }

    /**
     * The 2.0 height is what getBbHeight returns, which puts the muzzle in performRangedAttack at
     * 1.2 blocks above the feet.
     */
    public static EntityType.Builder<OrcMarauderEntity> entityTypeBuilder() {
        return EntityType.Builder.of((EntityType.EntityFactory<OrcMarauderEntity>) OrcMarauderEntity::new, MobCategory.MONSTER)
                .sized(0.7F, 2.0F);
    }

    // ========== 战斗覆写 ==========

    @Override
    protected int getRangedInterval() { return RANGED_INTERVAL; }

    @Override
    protected Goal createRangedGoal() {
        // The goal receives the same 25-tick interval that getRangedInterval reports, plus the
        // 18-block reach.
        return new OrcReactionRangedGoal(this, 1.0, RANGED_INTERVAL, RANGED_REACH);
    }

    @Override
    public void applyPower(int power) {
        // power 不影响掠夺者
    }

    /**
     * 发射炮弹：按抛物线求仰角瞄准目标半身，再施加散布。
     * 装填期间不开火。
     */
    @Override
    public void performRangedAttack(LivingEntity target, float distanceFactor) {
        // Shells are spawned only on the server; a client-side call does nothing.
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        // 装填中不能开炮
        if (reloadTimer > 0) return;

        // The muzzle sits at 60% of the bounding-box height, centred horizontally on the mob.
        Vec3 from = new Vec3(this.getX(), this.getY() + this.getBbHeight() * 0.6, this.getZ());

        // ========== 抛物线瞄准 ==========
        // 水平距离 H，高度差 ΔY，初速 v，每 tick 重力 g：
        //   L = 0.5·g·H²/v²
        //   L·tan²θ - H·tanθ + (L + ΔY) = 0
        //   tanθ = (H - √(H² - 4·L·(L + ΔY))) / (2·L)
        // 判别式 ≤ 0（够不着）时取 tanθ = 1.0
        final double vMs      = 1.4;    // 初速度，与炮弹一致
        // Both constants mirror the shell's LAUNCH_SPEED and GRAVITY. The shell subtracts g before
        // each move, so the formula closely approximates its stepped path rather than matching it
        // exactly.
        final double g        = 0.05;   // 每 tick 重力，与炮弹一致
        // 瞄准目标半身（0.5×bb 高度）
        double hDx = target.getX() - from.x;
        double hDz = target.getZ() - from.z;
        // Flooring H keeps hDx/H, hDz/H and the 2·L divisor finite when the target stands directly
        // above or below.
        double H   = Math.max(1e-4, Math.sqrt(hDx * hDx + hDz * hDz));
        // Aims at the target's vertical midpoint, not its feet.
        double dY  = (target.getY() + target.getBbHeight() * 0.5) - from.y;

        // L is the drop coefficient: the shell falls L·(1+tan²θ) below its launch line over
        // distance H. Worked example with H=10 and ΔY=0: L≈1.2755, disc≈93.49,
        // tanθ≈(10−9.669)/2.551≈0.13, a shallow shot of about 7°. The smaller root picks the
        // flatter of the two arcs. When disc≤0 the aim falls back to 45°, and the result is then
        // clamped to [−0.6, 1.0]. Because the direction vector has a horizontal length of 1 and a
        // vertical component of tanθ, its pitch is θ.
        double L = 0.5 * g * H * H / (vMs * vMs);
        // 判别式 = H² - 4·L·(L + ΔY)
        double disc = H * H - 4.0 * L * (L + dY);

        // tan θ 的实数解
        double tanTheta = (disc <= 0) ? 1.0
                                     : (H - Math.sqrt(disc)) / (2.0 * L);
        // 夹限在 [-0.6, 1.0]
        tanTheta = Math.max(-0.6, Math.min(1.0, tanTheta));

        // 反算方向向量
        Vec3 direction = new Vec3(hDx / H, tanTheta, hDz / H);

        // 施加散布
        direction = OrcAim.cone(direction, this.getRandom());

        // If creation returns null, no shell spawns, yet the sound, animation and shot count below
        // still run.
        OrcMarauderShellEntity shell = ModEntities.ORC_MARAUDER_SHELL.get().create(serverLevel);
        if (shell != null) {
            // shoot normalizes the direction, so the cone output's length does not matter; the
            // speed is always vMs.
            shell.shoot(this, from, direction, vMs);
            serverLevel.addFreshEntity(shell);
        }

        // The pitch is randomized within 0.9–1.1 so repeated shots do not sound identical.
        this.playSound(ModSounds.SHOOTER_FIRE.get(), 1.0F, 0.9F + this.getRandom().nextFloat() * 0.2F);
        this.swing(InteractionHand.MAIN_HAND);

        // 触发开火动画窗口
        firingTimer = FIRING_WINDOW;
        // Setting the synced flag here is what starts the fire animation on clients.
        this.entityData.set(DATA_FIRING, true);

        // 每 5 发进入装填
        if (++shotsSinceReload >= RELOAD_SHOTS) {
            // Example: shots 1 to 4 leave the counter at 1 to 4, and shot 5 resets it to 0 and
            // starts a 44-tick reload during which calls return early without counting.
            shotsSinceReload = 0;
            reloadTimer = RELOAD_TICKS;
        }
    }

    // ========== 动画（GeckoLib） ==========

    private static final String ANIM_WALK = "向前走路";
    /**
     * These names must match the animation names in the entity's GeckoLib animation resource,
     * because animations are looked up by name.
     */
    private static final String ANIM_HOLD = "举枪";
    private static final String ANIM_FIRE = "开火";

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "anim" blends over 4 ticks whenever the predicate switches
        // animation.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    /**
     * Priority runs: firing flag, then walking (on the ground with horizontal speed² above 0.001),
     * then holding.
     */
    private <E extends OrcMarauderEntity> PlayState animPredicate(AnimationState<E> state) {
        E entity = state.getAnimatable();
        String target;
        // 优先级：开火动画窗口 > 走路 > 举枪（空闲）
        if (entity.entityData.get(DATA_FIRING)) {
            target = ANIM_FIRE;
        } else if (entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 1e-3) {
            target = ANIM_WALK;
        } else {
            target = ANIM_HOLD;
        }

        // setAnimation is called only when the choice changes, so an animation is not restarted
        // every frame; walk loops while fire and hold play once.
        if (!target.equals(currentAnim)) {
            currentAnim = target;
            if (ANIM_FIRE.equals(target)) {
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_FIRE));
            } else if (ANIM_WALK.equals(target)) {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_WALK));
            } else {
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_HOLD));
            }
        }
        // Always CONTINUE, so the controller never stops playing.
        return PlayState.CONTINUE;
    }

    // ========== 掉落 ==========

    /**
     * 掠夺者掉落：
     *  - orc_scrap 18 - 36，抢夺额外 0 - 等级 个
     *  - 火药 8 - 16
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // The inherited drops come first, then this class's scrap and gunpowder.
        super.dropCustomDeathLoot(level, source, recentlyHit);

        // 抢夺附魔
        int looting = 0;
        // With no weapon on the damage source, looting stays 0.
        ItemStack weapon = source.getWeaponItem();
        if (weapon != null) {
            Holder<Enchantment> lootingHolder = level.registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.LOOTING);
            // Reads the Looting level from the weapon via the enchantment registry holder.
            looting = EnchantmentHelper
                    .getItemEnchantmentLevel(lootingHolder, weapon);
        }

        // 18 - 36 个废铁，抢夺额外 0 - 等级 个
        int scrap = 18 + this.random.nextInt(19);
        // nextInt(19) yields 0–18, giving 18–36 scrap; Looting III adds 0–3 more, up to 39.
        // Gunpowder below is 8–16 and ignores Looting.
        if (looting > 0) scrap += this.random.nextInt(looting + 1);
        this.spawnAtLocation(new ItemStack(ModItems.ORC_SCRAP.get(), scrap));

        // 8 - 16 火药
        this.spawnAtLocation(new ItemStack(Items.GUNPOWDER, 8 + this.random.nextInt(9)));
    }
}
