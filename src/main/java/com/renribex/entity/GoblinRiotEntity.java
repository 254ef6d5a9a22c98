/*
 * Defines the riot goblin, a shotgun mob whose server tick runs its own chase, aim and fire loop
 * on top of the usual target goals. The target goals pick the target, and tick moves toward it,
 * stops in range, turns, fires and reloads with its own counters. Each shot spawns several bullet
 * entities and sets a synced flag that the client animation controller reads. A hit from a living
 * direct attacker is cancelled outright at most once per 60 ticks. On death it drops scrap and
 * gunpowder.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;
import com.renribex.util.OrcAim;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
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
 * 地精暴乱：持霰弹枪的地精。
 *
 * 行为：
 *  - 目标距离 > 8 格时追击；距离 ≤ 8 格时停步并转向瞄准
 *  - 朝向对准后开火，每发散射 PELLET_COUNT 颗弹丸；每 SHOTS_PER_RELOAD 发装填一次
 *  - 开火状态经 DATA_FIRING 同步 → 动画据此切换
 */
public class GoblinRiotEntity extends OrcBaseEntity implements GoblinMob, WastelandOrc, GeoEntity {

    // ===== 属性 =====
    private static final double BASE_MAX_HEALTH   = 16.0D;
    private static final double BASE_ARMOR        = 2.0D;
    private static final double MOVEMENT_SPEED    = 0.35D;
    private static final double ATTACK_DAMAGE     = 4.0D;
    private static final double FOLLOW_RANGE      = 32.0D;
    /**
     * Compared squared in tick, so the chase stops once the target is within 64 squared blocks,
     * which is 8 blocks.
     */
    private static final double ATTACK_RANGE      = 8.0D;

    private static final int    PELLET_COUNT       = 8;
    /**
     * All 8 pellets landing would deal 24 damage in one shot.
     */
    private static final double PELLET_DAMAGE     = 3.0D;
    /**
     * fireCooldown is set to this on the firing tick and must count down to 0 on a later tick, so
     * shots land 11 ticks apart while in range.
     */
    private static final int    FIRE_INTERVAL      = 10;
    private static final int    SHOTS_PER_RELOAD   = 8;
    /**
     * Decremented every server tick, even while chasing or with no target. fireCooldown stays
     * frozen while reloading, though, so the first shot after a reload waits about 11 more
     * in-range ticks.
     */
    private static final int    RELOAD_TICKS       = 70;     // 3.5 秒
    /**
     * This outlasts the 11-tick shot spacing, so DATA_FIRING stays true through a whole volley and
     * only drops 12 ticks after the last shot.
     */
    private static final int    FIRING_WINDOW      = 12;     // 客户端动画同步用
    /**
     * A 90 degree turn needs 6 ticks (72 degrees) before the remaining 18 degrees fall inside
     * ALIGN_DEG.
     */
    private static final float  TURN_SPEED         = 12.0F;  // 每刻最大转向角度
    private static final float  ALIGN_DEG          = 20.0F;
    // 受击格挡冷却
    private static final int    BLOCK_COOLDOWN_TICKS = 60;
    private int blockCooldown = 0;
    /**
     * Called once per axis for each pellet, so a changing OrcAim.spreadBonus takes effect on the
     * very next pellet.
     */
    private static float spread() { return 11.0F + OrcAim.spreadBonus(); }

    private final AnimatableInstanceCache cache  = GeckoLibUtil.createInstanceCache(this);

    /**
     * Registered in defineSynchedData and set only on the server; clients read it in
     * animPredicate.
     */
    private static final EntityDataAccessor<Boolean> DATA_FIRING =
            SynchedEntityData.defineId(GoblinRiotEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * These counters are private and not written to any save tag, so a reloaded riot goblin starts
     * ready to fire with a full magazine.
     */
    private int fireCooldown     = 0;
    private int firingTimer      = 0;
    private int reloadTimer      = 0;
    private int shotsSinceReload = 0;

    public GoblinRiotEntity(EntityType<? extends OrcBaseEntity> type, Level level) {
        // An empty main hand means no vanilla held-item model shows; the gun is part of the
        // animated model.
        super(type, level);
        // 清空主手
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    /**
     * DATA_FIRING has to be defined here before any get or set, or the entity data lookup fails.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FIRING,   false);
    }

    /**
     * Reads the synced flag, so it gives the server's firing state on either side.
     */
    public boolean isFiring() { return this.entityData.get(DATA_FIRING); }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,      BASE_MAX_HEALTH)
                .add(Attributes.ARMOR,           BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED,  MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE,   ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED,    1.0D)
                .add(Attributes.FOLLOW_RANGE,    FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);
    }

    /**
     * The hitbox is 0.7 wide and 1.85 tall.
     */
    public static EntityType.Builder<GoblinRiotEntity> entityTypeBuilder() {
        return EntityType.Builder.of(GoblinRiotEntity::new, MobCategory.MONSTER)
                .sized(0.7F, 1.85F);
    }

    /**
     * No melee or approach goal is added: moving to the target and attacking happen in tick.
     */
    @Override protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                t -> t instanceof Enemy && !(t instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    /**
     * Returning false means the riot goblin never catches fire in daylight.
     */
    @Override public boolean isSunBurnTick() { return false; }

    @Override
    public boolean hurt(DamageSource src, float amount) {
        // Unlike the basic goblin there is no random roll or fall check. Fall damage and
        // projectiles still pass, because they have no living direct entity.
        if (blockCooldown <= 0 && src.getDirectEntity() instanceof LivingEntity attacker && attacker != this) {
            blockCooldown = BLOCK_COOLDOWN_TICKS;
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.0F, 1.1F + random.nextFloat() * 0.2f);
            if (this.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + this.getBbHeight() * 0.6,
                        this.getZ(), 8, 0.4, 0.4, 0.4, 0.05);
            }
            // Returning false cancels the whole hit, so there is no damage, knockback or hurt
            // animation.
            return false;
        }
        return super.hurt(src, amount);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // The ServerLevel binding is needed for fireShotgun's particles and for spawning pellets.
        if (!(level() instanceof ServerLevel sl)) return;

        // 开火窗口计时（动画读 DATA_FIRING）
        if (firingTimer > 0 && --firingTimer <= 0) {
            this.entityData.set(DATA_FIRING, false);
        }

        if (blockCooldown > 0) blockCooldown--;
        if (reloadTimer > 0)   reloadTimer--;

        LivingEntity target = this.getTarget();
        // No target means the timers above still tick, but the goblin neither moves nor fires.
        if (target == null || !target.isAlive()) return;
        double distSqr = this.distanceToSqr(target);

        // ── 阶段 1：追击（distSqr > ATTACK_RANGE²）────────────────────
        if (distSqr > ATTACK_RANGE * ATTACK_RANGE) {
            // The path is refreshed only every 10 ticks at 1.15 times speed, so a moving target is
            // re-pathed twice a second.
            if (tickCount % 10 == 0) {
                getNavigation().moveTo(target, 1.15D);
            }
            // Returning here skips aiming, so fireCooldown does not count down while chasing.
            return;
        }

        // ── 阶段 2：瞄准 + 开火（距离 ≤ 8） ─────────────────────
        getNavigation().stop();

        // 转向目标
        double ddx = target.getX() - this.getX();
        double ddz = target.getZ() - this.getZ();
        // Uses Minecraft's yaw convention: a target straight at +z gives 0 degrees and one at -x
        // gives 90.
        float aimYaw = (float)(Mth.atan2(-ddx, ddz) * (180D / Math.PI));
        // The turn is capped at TURN_SPEED degrees per tick along the shorter way round.
        this.setYRot(Mth.approachDegrees(this.getYRot(), aimYaw, TURN_SPEED));
        // Body and head are forced to the same yaw so the model and the alignment check agree.
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();

        // 装填中
        if (reloadTimer > 0) return;

        // 射击间隔
        if (fireCooldown > 0) { fireCooldown--; return; }

        // 角度对齐
        float diff = Mth.wrapDegrees(this.getYRot() - aimYaw);
        // wrapDegrees keeps the difference in -180..180, so 350 against 10 counts as 20 degrees
        // apart and passes.
        if (Math.abs(diff) > ALIGN_DEG) {
            return;   // 角未对齐，不射
        }

        // 开火
        fireCooldown = FIRE_INTERVAL;
        // The cooldown is set before firing, so each aligned tick fires at most once.
        fireShotgun(sl, target);
        shotsSinceReload++;
        // On the 8th shot the counter resets and the 70-tick reload starts.
        if (shotsSinceReload >= SHOTS_PER_RELOAD) {
            shotsSinceReload = 0;
            reloadTimer = RELOAD_TICKS;
        }
    }

    /**
     * 从离地 0.95 格处向目标身体中心发射 PELLET_COUNT 颗弹丸，
     * 每颗按 ±spread 度随机散布。
     */
    private void fireShotgun(ServerLevel sl, LivingEntity target) {
        // Pellets start 0.95 above the feet at the entity's horizontal centre.
        final double originX = this.getX();
        final double originY = this.getY() + 0.95D;
        final double originZ = this.getZ();

        // 准心对准目标身体中心
        double dx = target.getX() - originX;
        // Aims at half the target's height, so tall and short targets are both hit at mid-body.
        double dy = (target.getY() + target.getBbHeight() * 0.5D) - originY;
        double dz = target.getZ() - originZ;
        Vec3 center = new Vec3(dx, dy, dz).normalize();

        // 角度散布基准
        double dH = Math.sqrt(center.x * center.x + center.z * center.z);
        // Converts the aim vector back to yaw and pitch, so the random spread can be added in
        // degrees.
        float baseYaw   = (float)(Mth.atan2(-center.x, center.z) * (180D / Math.PI));
        // The horizontal length is kept above zero, so a target straight above or below still
        // gives a defined pitch of about plus or minus 90.
        float basePitch = (float)(Mth.atan2(center.y, Math.max(dH, 1e-6)) * (180D / Math.PI));

        Vec3 from = new Vec3(originX, originY, originZ);

        for (int i = 0; i < PELLET_COUNT; i++) {
            // Each offset is uniform in ±spread degrees; with spread 11 a pellet's yaw lies within
            // 11 degrees of the aim line.
            float yaw   = (baseYaw   + (random.nextFloat() * 2f - 1f) * spread()) * Mth.DEG_TO_RAD;
            float pitch = (basePitch + (random.nextFloat() * 2f - 1f) * spread()) * Mth.DEG_TO_RAD;
            // The inverse of the yaw and pitch conversion above, giving a unit direction vector
            // for the pellet.
            double dirX = -Mth.sin(yaw) * Mth.cos(pitch);
            double dirY =  Mth.sin(pitch);
            double dirZ =  Mth.cos(yaw) * Mth.cos(pitch);

            OrcBulletEntity pellet = ModEntities.ORC_BULLET.get().create(sl);
            // A failed create skips only that pellet; the rest of the shot still fires.
            if (pellet == null) continue;
            // The shooter passed here is this goblin, and each pellet carries PELLET_DAMAGE.
            pellet.shoot(this, from, new Vec3(dirX, dirY, dirZ), PELLET_DAMAGE);
            sl.addFreshEntity(pellet);
        }

        // 枪口烟 + 开火音 + 手挥
        sl.sendParticles(ParticleTypes.SMOKE, originX, originY, originZ, 8, 0.2D, 0.1D, 0.2D, 0.02D);
        sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.SHOTGUN_FIRE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        // The swing is sent to clients as the arm motion for the shot.
        this.swing(InteractionHand.MAIN_HAND);

        // Restarting the window on every shot keeps the firing animation running through a volley.
        this.firingTimer = FIRING_WINDOW;
        this.entityData.set(DATA_FIRING, true);
    }

    // ===== 动画 =====
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 4-tick blend between animations.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    /**
     * The last animation name set; it starts empty so the first predicate call always sets an
     * animation.
     */
    private String currentAnim = "";

    private static final String ANIM_WALK = "地精走路";
    private static final String ANIM_HOLD = "举枪";
    private static final String ANIM_FIRE = "开火";

    private <E extends GoblinRiotEntity> PlayState animPredicate(AnimationState<E> state) {
        var e = state.getAnimatable();
        String next;
        // Firing takes priority over walking, and walking over holding, so the goblin shows the
        // firing pose even while still moving.
        if (e.entityData.get(DATA_FIRING)) {
            next = ANIM_FIRE;
        } else if (e.onGround() && e.getDeltaMovement().horizontalDistanceSqr() > 0.001D) {
            next = ANIM_WALK;
        } else {
            next = ANIM_HOLD;
        }

        // 仅在动画切换时重设，避免重复重启
        if (!next.equals(currentAnim)) {
            // Setting the animation only when the choice changes keeps a looping walk or fire from
            // restarting every frame.
            currentAnim = next;
            // Fire and walk loop, while the hold pose plays once and stays on its last frame.
            if (ANIM_FIRE.equals(next))
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_FIRE));
            else if (ANIM_WALK.equals(next))
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_WALK));
            else
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_HOLD));
        }
        return PlayState.CONTINUE;
    }

    // ===== 掉落 =====
    @Override protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean lootingHit) {
        // The parent's custom drops run first, and this class adds its own.
        super.dropCustomDeathLoot(level, source, lootingHit);
        int looting = 0;
        ItemStack weapon = source.getWeaponItem();
        if (weapon != null) {
            Holder<Enchantment> looting_h = level.registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.LOOTING);
            looting = EnchantmentHelper.getItemEnchantmentLevel(looting_h, weapon);
        }
        // The scrap range here is 1 to 3, where the basic goblin passes 0 to 1.
        dropOrcScrap(1, 3);
        // 火药 1-3
        spawnAtLocation(new ItemStack(Items.GUNPOWDER, 1 + random.nextInt(3)));
    }
}
