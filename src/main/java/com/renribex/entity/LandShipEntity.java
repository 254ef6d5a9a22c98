/*
 * Drives a large hostile siege vehicle that fights at two ranges from one server-side loop. Each
 * server tick lowers the shared cannon cooldown. For a live target more than 7 and at most 32
 * blocks away, it stops pathing and calls updateCannon. That method turns the hull toward the
 * target and, when the cooldown is zero and the target is in the ±30° front arc, calls fireCannon
 * to spawn a cannon ball. Closer targets are left to the melee goal, whose hits go through
 * doHurtTarget and the same front-arc test. The firing flag is rewritten every server tick and
 * synced, while the GeckoLib controller picks the animation from horizontal movement.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;
import com.renribex.util.MeleeSweep;
import com.renribex.util.OrcAim;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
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

/**
 * 陆行船：带重炮的攻城载具。
 *
 * <ul>
 *   <li><b>炮击</b>：目标距离在 (7, 32] 之间时停车、车体转向目标（每 tick 最多 2°，
 *       反向超过 90° 时降到 1°），目标落在车头 ±30° 扇形内才开炮（带破甲效果的重炮弹）</li>
 *   <li><b>近战</b>：目标距离 ≤ 7（{@link #CANNON_DEAD_ZONE}）时由 MeleeAttackGoal 冲撞，
 *       车头前方的目标被直接击杀</li>
 * </ul>
 *
 * 视觉：单动画「陆行船移动」，移动时循环播放，静止时 {@code forceAnimationReset} 复位。
 *
 * HP 800 / 护甲 0 / 减伤 3（{@link #hurt}：原伤 ≤3 免疫、&gt;3 减 3）/ 近战 24。
 */
public class LandShipEntity extends PathfinderMob implements MeleeOrcMob, SeaOrcMob, WarMachine, GeoEntity {
    /*
     * ===== 炮击参数 =====
     * - 开炮上限（≤ 32）：距离 > 32 不开炮。
     * - 近战分界（≤ 7，= {@link #CANNON_DEAD_ZONE}）：距离 ≤ 7 不开炮，转入近战。
     */
    private static final double CANNON_DAMAGE = 28.0;
    /**
     * Compared squared against distanceToSqr in tick, so the test is against 1024; the value
     * matches FOLLOW_RANGE in createAttributes.
     */
    private static final double CANNON_RANGE = 32.0;
    /**
     * Shares its boundary with isWithinMeleeAttackRange (49 = 7²): at exactly 7 blocks tick skips
     * the cannon while the melee range test passes, so up to 32 blocks every distance is covered
     * by exactly one of the two.
     */
    private static final double CANNON_DEAD_ZONE = 7.0;
    /** 开炮间隔（tick）：60 = 3 秒。 */
    private static final int CANNON_INTERVAL = 60;
    /** 炮口高度（格）。 */
    private static final double MUZZLE_HEIGHT = 2.6;

    /*
     * ===== 转向速度 =====
     * 开炮时车体每 tick 最多转 2° 对准目标。
     */
    private static final float TURN_SPEED = 2.0F;
    /** 目标在身后（偏角 &gt; 90°）时降到此转速（度/tick）。 */
    private static final float TURN_SPEED_REVERSE = 1.0F;

    /**
     * Counts down once per server tick in tick, whatever the range or target, and is set to
     * CANNON_INTERVAL only when a shot is fired; zero means ready.
     */
    private int cannonCooldown = 0;

    /** 本 tick 是否开了炮（同步到客户端）。 */
    private static final EntityDataAccessor<Boolean> DATA_FIRING =
            SynchedEntityData.defineId(LandShipEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Per-instance GeckoLib animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The only clip; bodyAnim selects it only while the ship moves horizontally.
     */
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("陆行船移动");

    public LandShipEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 800.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.45)
                .add(Attributes.ATTACK_DAMAGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                // 跟随范围 32，对应开炮上限（{@link #CANNON_RANGE}）。
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    public static EntityType.Builder<LandShipEntity> entityTypeBuilder() {
        // 碰撞箱宽 5 格、高 4 格。
        return EntityType.Builder.of(LandShipEntity::new, MobCategory.MONSTER).sized(5.0F, 4.0F);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence when goals compete, so FloatGoal at 0 keeps the ship
        // swimming in water ahead of every other goal.
        this.goalSelector.addGoal(0, new FloatGoal(this));

        // 近战冲撞：速度 1.0 贴身，攻击间隔 7。
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true) {
            // The true argument keeps the goal chasing even without line of sight; this override
            // sets 7 ticks between swings instead of the goal's default.
            @Override
            protected int getAttackInterval() {
                return 7;
            }
        });

        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.45));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // Players are targeted first; the true flag requires line of sight.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Second scan at a random interval of about 10 ticks, needing sight but not reachability:
        // any Enemy that is not an OrcMob, so other hostile mobs are attacked but orcs are not.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false, target -> target instanceof Enemy && !(target instanceof OrcMob)));
        // 铁傀儡不属于 Enemy，上面那条扫不到 —— 得显式加这条。
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts false, so a newly spawned ship reports not firing until tick writes the flag.
        builder.define(DATA_FIRING, false);
    }

    public boolean isFiring() {
        // Readable on both sides; it is true only for the tick in which a shot was fired, because
        // tick rewrites it every server tick.
        return this.entityData.get(DATA_FIRING);
    }

    private void setFiring(boolean firing) {
        this.entityData.set(DATA_FIRING, firing);
    }

    /**
     * 减伤：原伤害 ≤3 免疫、&gt;3 减免 3。
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        float reduced = amount - 3.0F;
        // Example: a 10-damage hit reaches super.hurt as 7; a 3-damage hit leaves 0, returns false
        // and never calls super.hurt, so that hit has no effect at all.
        if (reduced <= 0.0F) return false;
        return super.hurt(source, reduced);
    }

    @Override
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        // 7 格内算近战命中范围（49 = 7²）。
        return this.distanceToSqr(target) <= 49.0;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Only living targets inside the ±30° front arc take the ramming path; targets beside or
        // behind the ship fall back to the normal mob attack using ATTACK_DAMAGE 24.
        if (target instanceof LivingEntity self && isTargetInFrontArc(self)) {
            DamageSource ds = this.damageSources().mobAttack(this);
            // 冲撞伤害 = 当前生命 + 50，车头前方的目标必死。
            float dmg = self.getHealth() + 50.0F;
            // Example: a target at 20 health gets dmg 70 and newHp −50, so its health is clamped
            // to 0.
            float newHp = self.getHealth() - dmg;
            self.setHealth(Math.max(newHp, 0.0F));
            this.swing(InteractionHand.MAIN_HAND);
            // Runs after the target's health is already set, with the ship and the rammed target
            // as arguments.
            MeleeSweep.trigger(this, self);
            // 生命已清零：直接 die(ds)，不再走 hurt。
            if (newHp <= 0.0F) {
                // die is skipped for an entity already removed from the level; the attack still
                // reports a hit.
                if (!self.isRemoved()) self.die(ds);
                return true;
            }
            return self.hurt(ds, dmg);
        }
        return super.doHurtTarget(target);
    }

    /*
     * 横扫半径 7 格，与近战命中范围一致。
     */
    @Override
    public double sweepRadius() {
        // Overrides the interface default of 3 so the sweep covers the same 7 blocks as
        // isWithinMeleeAttackRange.
        return 7.0;
    }

    @Override
    public void tick() {
        // Movement and AI run in super first; everything below is server-only cannon logic.
        super.tick();
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        if (cannonCooldown > 0) {
            // Runs before the target check, so the cannon also reloads while idle or ramming.
            cannonCooldown--;
        }

        LivingEntity target = this.getTarget();

        // 没目标：停火
        if (target == null || !target.isAlive()) {
            // Clears the flag once the target is lost or dead, so clients stop seeing the ship as
            // firing.
            setFiring(false);
            return;
        }

        double distSqr = this.distanceToSqr(target);

        // 距离在 (近战分界, 开炮上限] 之间才停车开炮，否则交给近战 / 寻路。
        if (distSqr > CANNON_DEAD_ZONE * CANNON_DEAD_ZONE && distSqr <= CANNON_RANGE * CANNON_RANGE) {
            // Cancels the current path on each tick in the cannon band, so the ship holds position
            // while turning and firing.
            this.getNavigation().stop();
            setFiring(updateCannon(serverLevel, target));
        } else {
            setFiring(false);
        }
    }

    /**
     * 瞄准 + 开炮：每 tick 让车体转向目标（目标在身后时降速），冷却结束且目标在车头扇形内时开炮。
     * 返回本 tick 是否开了一炮。
     */
    private boolean updateCannon(ServerLevel level, LivingEntity target) {
        // Uses Minecraft's yaw convention, where 0 faces +Z: a target 10 blocks along +X gives
        // atan2(−10, 0) = −90°.
        float aimYaw = (float) (Mth.atan2(-(target.getX() - this.getX()),
                target.getZ() - this.getZ()) * (180.0 / Math.PI));
        // 目标偏角超过 90° 时降速转向。
        float currentAbsolute = this.getYRot();
        // wrapDegrees folds the gap into a single turn, so a 350° difference counts as −10° and is
        // not treated as reverse.
        boolean reverse = Math.abs(Mth.wrapDegrees(aimYaw - currentAbsolute)) > 90.0F;
        float maxStep = reverse ? TURN_SPEED_REVERSE : TURN_SPEED;
        // Example: facing 0° with the target at 180°, the hull turns 1°/tick for about 90 ticks
        // until the gap is 90°, then 2°/tick for about 45 more, roughly 135 ticks in all.
        this.setYRot(Mth.approachDegrees(this.getYRot(), aimYaw, maxStep));
        // body/head 跟车体朝向保持一致。
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();

        // Turning above still happens while reloading, so the hull is usually lined up by the time
        // the cooldown ends.
        if (cannonCooldown > 0) return false;

        // After a large turn the target may need several ticks to enter the arc; until then there
        // is no shot and no cooldown reset.
        if (!isTargetInFrontArc(target)) return false;

        // Set before spawning; with the decrement at the top of tick, the next shot comes at least
        // 60 ticks later.
        cannonCooldown = CANNON_INTERVAL;
        fireCannon(level, target);
        return true;
    }

    /**
     * 目标是否在车头前方 ±30° 扇形内（只看水平面）。
     */
    private boolean isTargetInFrontArc(LivingEntity target) {
        // The front unit vector (−sin yaw, cos yaw) uses the same yaw convention as aimYaw in
        // updateCannon.
        float yawRad = this.getYRot() * Mth.DEG_TO_RAD;
        double frontX = -Math.sin(yawRad);
        double frontZ = Math.cos(yawRad);
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // A target straight above or below has no horizontal direction and counts as outside the
        // arc.
        if (dist < 1.0e-6) return false;
        // dot is the cosine of the horizontal angle to the target. At yaw 0 with dx = 5, dz = 5 it
        // is 5/7.07 ≈ 0.707, that is 45°, which fails the 0.866 test.
        double dot = (frontX * dx + frontZ * dz) / dist;
        return dot > 0.866; // cos(30°)
    }

    /**
     * 重炮发射：从炮口朝目标中心射出炮弹，yaw / pitch 各带 ±(3 + 散布加成)° 随机散射，炮弹附带破甲。
     */
    private void fireCannon(ServerLevel level, LivingEntity target) {
        // The muzzle is at the ship's horizontal center, MUZZLE_HEIGHT above its feet; this one
        // point serves the ball, the particles and the sound.
        double sx = this.getX();
        double sy = this.getY() + MUZZLE_HEIGHT;
        double sz = this.getZ();

        // Aims at the target's vertical midpoint.
        Vec3 toTarget = new Vec3(target.getX() - sx,
                target.getY() + target.getBbHeight() * 0.5 - sy,
                target.getZ() - sz);
        toTarget = toTarget.normalize();

        double horizDist = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
        float yaw = (float) (Mth.atan2(-toTarget.x, toTarget.z) * (180.0 / Math.PI));
        // Positive pitch means upward, because it is reused as the y component of direction; the
        // 1e-6 floor keeps the second argument positive when aiming straight up or down.
        float pitch = (float) (Mth.atan2(toTarget.y, Math.max(horizDist, 1.0e-6)) * (180.0 / Math.PI));
        // Uniform jitter in [−1, 1) times the spread: with a bonus of 0, a 10° yaw lands anywhere
        // from 7° to 13°. Pitch gets its own independent draw.
        float yawJitter = yaw + (random.nextFloat() * 2.0f - 1.0f) * (3.0f + OrcAim.spreadBonus());
        float pitchJitter = pitch + (random.nextFloat() * 2.0f - 1.0f) * (3.0f + OrcAim.spreadBonus());
        float yawRad = yawJitter * (float) (Math.PI / 180.0);
        float pitchRad = pitchJitter * (float) (Math.PI / 180.0);

        // Turns the jittered angles back into a unit vector, the inverse of the atan2 conversion
        // above.
        Vec3 direction = new Vec3(
                -Mth.sin(yawRad) * Mth.cos(pitchRad),
                Mth.sin(pitchRad),
                Mth.cos(yawRad) * Mth.cos(pitchRad)
        );

        CannonBallEntity ball = ModEntities.CANNON_BALL.get().create(level);
        // If create returns null, no ball is spawned, but the flame, smoke and sound below still
        // play.
        if (ball != null) {
            ball.setOwner(this);
            // Launches from the muzzle along the jittered direction, with CANNON_DAMAGE 28 and the
            // ship as shooter.
            ball.shoot(this, new Vec3(sx, sy, sz), direction, CANNON_DAMAGE);
            ball.setAppliesArmorBreak(true); // 破甲
            ball.setArmorBreakAmplifier(4);  // 破甲放大等级 4
            // The ball is added to the world only after its owner and armor-break settings are
            // applied.
            level.addFreshEntity(ball);
        }

        // 视听：炮口火焰 + 大黑烟 + cannon_fire
        level.sendParticles(
                ParticleTypes.FLAME,
                sx, sy, sz, 4, 0.2, 0.15, 0.2, 0.05);
        level.sendParticles(
                ParticleTypes.LARGE_SMOKE,
                sx, sy - 0.2, sz, 3, 0.15, 0.1, 0.15, 0.02);
        // A null player lets every nearby player hear it; the pitch varies randomly between 0.8
        // and 1.0.
        level.playSound(null, sx, sy, sz,
                ModSounds.CANNON_FIRE.get(),
                SoundSource.HOSTILE, 1.0f, 0.8f + random.nextFloat() * 0.2f);
    }

    /*
     * ====== GeckoLib 动画 ======
     * 单动画：陆行船移动。移动时循环播放，静止时 forceAnimationReset 复位并停止。
     */

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with transition length 0, so switching between moving and reset is
        // immediate.
        controllers.add(new AnimationController<>(this, "body", 0, this::bodyAnim));
    }

    private <E extends LandShipEntity> PlayState bodyAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // Squared horizontal distance moved since the previous tick; vertical motion alone never
        // starts the clip.
        double moveSqr = (entity.getX() - entity.xOld) * (entity.getX() - entity.xOld)
                + (entity.getZ() - entity.zOld) * (entity.getZ() - entity.zOld);
        // 1e-6 squared means more than 0.001 blocks per tick.
        if (moveSqr > 1.0e-6) {
            state.getController().setAnimation(MOVE_ANIM);
            return PlayState.CONTINUE;
        }
        // Resetting before STOP makes the next movement start the loop from its first frame.
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
