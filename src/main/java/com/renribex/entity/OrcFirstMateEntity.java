package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;
import com.renribex.util.Ballistics;
import com.renribex.util.OrcAim;

import net.minecraft.core.Holder;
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
 * The 兽人大副: a ranged orc that throws barrels at its target, backs away when the target
 * gets close, and calls down an artillery barrage when many hostiles crowd the target.
 */
public class OrcFirstMateEntity extends OrcBaseEntity implements SeaOrcMob, GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation BLINK = RawAnimation.begin().thenPlay("眨眼");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("兽人大副走路");
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("兽人大副待机");
    private static final RawAnimation THROW = RawAnimation.begin().thenLoop("兽人大副攻击");

    /** Speed used when solving the barrel's ballistic arc. */
    private static final double BARREL_SPEED = 1.2;

    /** Ticks between consecutive barrel throws. */
    private static final int ATTACK_INTERVAL = 30;

    /** Maximum distance at which the barrel throw is used. */
    private static final double FIRE_RANGE = 16.0;

    /** Targets closer than this make it back away while throwing. */
    private static final double RETREAT_DIST = 4.0;

    private static final double RETREAT_SAFE = 10.0;

    /** Throw inaccuracy: a base spread plus the configured bonus. */
    private static float spread() {
        return 4.0F + OrcAim.spreadBonus();
    }

    /**
     * Shared by the retreat branch and updateThrow. It only counts down while the target is within
     * FIRE_RANGE, so beyond that range it holds its value.
     */
    private int attackCooldown = 0;

    /** Current flee destination. */
    private double fleeTargetX, fleeTargetZ;

    /* ── Artillery call-down ── */
    private static final int ARTILLERY_COOLDOWN = 400;
    private static final double ARTILLERY_HOSTILE_RADIUS = 16.0;
    /** Call artillery only once more than this many hostiles are around the target. */
    private static final int ARTILLERY_HOSTILE_THRESHOLD = 5;
    /** Barrage from high up over the target: vertical drop height. */
    private static final double ARTILLERY_HEIGHT = 35.0;
    /** Horizontal standoff of the barrage origin ring. */
    private static final double ARTILLERY_OFFSET = 80.0;
    /** Cannonballs per barrage. */
    private static final int ARTILLERY_SHELLS = 24;
    /** Cluster spread around the impact point (blocks). */
    private static final double ARTILLERY_SPREAD = 6.0;

    /**
     * Counts down on every server tick whether or not there is a target. After a barrage it blocks
     * another for 400 ticks (20 s).
     */
    private int artilleryCooldown = 0;
    /** Remaining ticks the barrage pose is held. */
    private int artilleryAnimTicks = 0;

    /** Synced flag: true while the throw pose is raised. */
    private static final EntityDataAccessor<Boolean> DATA_THROW_POSE =
            SynchedEntityData.defineId(OrcFirstMateEntity.class, EntityDataSerializers.BOOLEAN);

    public OrcFirstMateEntity(EntityType<? extends OrcBaseEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return OrcBaseEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    public static EntityType.Builder<OrcFirstMateEntity> entityTypeBuilder() {
        return EntityType.Builder.of(OrcFirstMateEntity::new, MobCategory.MONSTER).sized(0.6f, 1.95f);
    }

    @Override
    protected void registerGoals() {
        // FloatGoal at 0 keeps it swimming first. Retreat and scavenge share priority 1.
        // Approaching, fleeing and aiming at the target are driven from tick(), not by a goal.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OrcRetreatGoal(this));
        goalSelector.addGoal(1, new OrcScavengeGoal(this));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.35));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        // Retaliation (1) comes before players (2), then hostile mobs (3), then iron golems (4).
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
        // Hostile mobs — but never other orcs.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, false,
                t -> t instanceof Enemy && !(t instanceof OrcMob)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, false));
    }

    /* ── Throw pose ── */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent's entries must be defined first. DATA_THROW_POSE needs a default here or
        // entityData.get fails.
        super.defineSynchedData(builder);
        builder.define(DATA_THROW_POSE, false);
    }

    public boolean getThrowPose() {
        return entityData.get(DATA_THROW_POSE);
    }

    public void setThrowPose(boolean v) {
        entityData.set(DATA_THROW_POSE, v);
    }

    @Override
    public void tick() {
        super.tick();
        // All behaviour below runs server-side only. Clients see the pose through the synced
        // DATA_THROW_POSE flag.
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        LivingEntity target = getTarget();

        // Barrage pose countdown.
        if (artilleryAnimTicks > 0) artilleryAnimTicks--;

        // Call artillery once enough hostiles crowd the target.
        if (artilleryCooldown > 0) {
            // The hostile scan runs only once the cooldown has reached zero, so it does not query
            // the world on every tick.
            artilleryCooldown--;
        } else if (target != null && target.isAlive()
                && countHostilesAround(target) > ARTILLERY_HOSTILE_THRESHOLD) {
            // The cooldown is reset before the barrage, so the 400-tick wait applies even if no
            // shell gets spawned.
            artilleryCooldown = ARTILLERY_COOLDOWN;
            callArtillery(serverLevel, target);
        }

        if (target != null && target.isAlive()) {
            final double distSqr = this.distanceToSqr(target);
            // Squared distances avoid a square root. RETREAT_DIST 4 compares against 16,
            // FIRE_RANGE 16 against 256.
            if (distSqr <= RETREAT_DIST * RETREAT_DIST) {
                // Target too close: back away from it while still throwing.
                setThrowPose(true);
                setSprinting(true);
                Vec3 away = this.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
                // Standing on the target's position leaves no usable direction to normalize, so a
                // random horizontal one is used instead.
                if (away.lengthSqr() < 0.01) {
                    away = new Vec3(this.random.nextDouble() - 0.5, 0, this.random.nextDouble() - 0.5);
                }
                Vec3 dir = away.normalize();
                // The flee point lies 10 blocks out along the away direction, at the current
                // height.
                double tx = this.getX() + dir.x * 10.0;
                double tz = this.getZ() + dir.z * 10.0;
                // Squared horizontal distance between the new flee point and the last one.
                double drift = (tx - fleeTargetX) * (tx - fleeTargetX)
                        + (tz - fleeTargetZ) * (tz - fleeTargetZ);
                // 0.25 is 0.5 squared. It re-paths only when the flee point moves more than half a
                // block or the previous path is done, not on every tick.
                if (drift > 0.25 || this.getNavigation().isDone()) {
                    fleeTargetX = tx; fleeTargetZ = tz;
                    this.getNavigation().moveTo(tx, this.getY(), tz, 1.3);
                }
                // Face the flee direction, turning at most 10° per tick.
                float fleeYaw = (float)(Mth.atan2(-dir.x, dir.z) * (180.0 / Math.PI));
                // The body faces away while fleeing. Barrels are still aimed by the ballistic
                // solution, not by facing.
                this.setYRot(Mth.approachDegrees(this.getYRot(), fleeYaw, 10f));
                this.yBodyRot = this.getYRot();
                this.yHeadRot = this.getYRot();
                // Unlike updateThrow, no alignment check here, so it keeps throwing every 30 ticks
                // while backing off.
                if (attackCooldown > 0) {
                    attackCooldown--;
                } else {
                    attackCooldown = ATTACK_INTERVAL;
                    performBarrelThrow(serverLevel, target);
                }
            } else if (distSqr <= FIRE_RANGE * FIRE_RANGE) {
                // Within throwing range: stand still, aim and throw.
                setSprinting(false);
                // Clears any flee path left over from the retreat branch.
                this.getNavigation().stop();
                setThrowPose(true);
                updateThrow(serverLevel, target);
            } else {
                setSprinting(false);
                // Out of range, the pose stays up until the 20-tick barrage hold has run out.
                if (getThrowPose() && artilleryAnimTicks <= 0) setThrowPose(false);
            }
        } else {
            // No target: lower the pose once the barrage pose has ended.
            if (getThrowPose() && artilleryAnimTicks <= 0) setThrowPose(false);
        }
    }

    /* ── Artillery barrage ── */

    /** Counts living hostile mobs within ARTILLERY_HOSTILE_RADIUS of the target, excluding the target itself. */
    private int countHostilesAround(LivingEntity target) {
        // A box, not a sphere: the target's bounds grown 16 blocks each way. Horizontal corners
        // reach about 22.6 blocks.
        return target.level().getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(ARTILLERY_HOSTILE_RADIUS),
                e -> e != target && e.isAlive() && (e instanceof Enemy) && !e.isSpectator()).size();
    }

    /** Spawns visual-only cannonballs on a high ring around the target, each aimed at a point
     *  scattered around the target's centre; plays the cannon sound and raises the throw pose. */
    private void callArtillery(ServerLevel level, LivingEntity target) {
        // Impact point: the target's centre.
        Vec3 impact = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());

        // Origins are spaced 360/24 = 15° apart round the ring, with up to about ±5.7° (±0.1 rad)
        // jitter each.
        for (int i = 0; i < ARTILLERY_SHELLS; i++) {
            // Origin on a ring around the impact point so shells approach from different angles.
            double ring = (i / (double) ARTILLERY_SHELLS) * Math.PI * 2.0
                    + (random.nextDouble() - 0.5) * 0.2;
            // Scatter around the impact point.
            double dx = (random.nextDouble() - 0.5) * ARTILLERY_SPREAD * 2.0;
            // Each shell lands within ±6 blocks of the target centre on x and z, at the same
            // height.
            double dz = (random.nextDouble() - 0.5) * ARTILLERY_SPREAD * 2.0;
            Vec3 impactJ = new Vec3(impact.x + dx, impact.y, impact.z + dz);
            // 80 blocks out and 35 up gives a descent of about atan(35/80) ≈ 23.6° below
            // horizontal.
            Vec3 from = new Vec3(impactJ.x + Math.cos(ring) * ARTILLERY_OFFSET,
                    impactJ.y + ARTILLERY_HEIGHT,
                    impactJ.z + Math.sin(ring) * ARTILLERY_OFFSET);
            Vec3 dir = impactJ.subtract(from).normalize();

            // create may return null. That shell is skipped and the rest still spawn.
            CannonBallEntity shell = ModEntities.CANNON_BALL.get().create(level);
            if (shell != null) {
                shell.shoot(this, from, dir, 0.0);
                shell.setVisualOnly(true);
                level.addFreshEntity(shell);
            }
        }
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.CANNON_FIRE.get(), SoundSource.HOSTILE, 1.0f, 0.9f);
        // Hold the throw pose for the barrage.
        artilleryAnimTicks = 20;
        // With artilleryAnimTicks set, the lowering checks in tick() keep the pose up for 20
        // ticks.
        setThrowPose(true);
    }

    /** Turns toward the target and throws once the cooldown has run out and the aim is aligned. */
    private void updateThrow(ServerLevel level, LivingEntity target) {
        // Minecraft yaw has 0 facing +Z. A target due east (+X) gives atan2(-1, 0) = -90°.
        float aimYaw = (float)(Mth.atan2(-(target.getX() - this.getX()),
                target.getZ() - this.getZ()) * (180.0 / Math.PI));
        // At 6° per tick, a 90° turn takes 15 ticks.
        this.setYRot(Mth.approachDegrees(this.getYRot(), aimYaw, 6f));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();

        // The cooldown drains even while still turning. Alignment only matters once it has reached
        // zero.
        if (attackCooldown > 0) {
            attackCooldown--;
            return;
        }
        // wrapDegrees maps the difference into -180..180, so 359° against 1° counts as 2°, not
        // 358°.
        float alignDiff = Math.abs(Mth.wrapDegrees(this.getYRot() - aimYaw));
        // The 12° tolerance is wider than the 6° step, so turning always ends inside it.
        if (alignDiff > 12.0f) return;  // still turning

        attackCooldown = ATTACK_INTERVAL;
        performBarrelThrow(level, target);
    }

    /**
     * Throws an {@code OrcFirstMateBarrelEntity} from the eye position along a predictive
     * ballistic solution ({@link Ballistics#solvePredictive}); skips the throw when no
     * solution exists.
     */
    private void performBarrelThrow(ServerLevel level, LivingEntity target) {
        // Both callers reset attackCooldown first. A failed solution therefore still waits the
        // full 30 ticks before the next try.
        Ballistics.Result r = Ballistics.solvePredictive(this, target, BARREL_SPEED, 2, false);
        if (r == null) return;   // no solution — hold fire
        OrcFirstMateBarrelEntity barrel = ModEntities.ORC_FIRST_MATE_BARREL.get().create(level);
        if (barrel == null) return;
        Vec3 spawnPos = this.getEyePosition();
        // Spread is read afresh on every throw, so changes to the OrcAim bonus apply at once.
        barrel.shoot(this, spawnPos, r.direction(), 1.2f, spread());
        level.addFreshEntity(barrel);
        this.playSound(SoundEvents.SLIME_SQUISH, 1.0f, 0.9f);
        this.swing(InteractionHand.MAIN_HAND);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The attack and body controllers run together. bodyAnim stops while the pose is up,
        // leaving the attack controller in charge.
        controllers.add(new AnimationController<>(this, "attack", 2, this::attackAnim));
        controllers.add(new AnimationController<>(this, "body", 2,
                this::bodyAnim));
        controllers.add(new AnimationController<>(this, "blink", 8,
                this::blinkAnim));
            }

    private <E extends OrcFirstMateEntity> PlayState attackAnim(AnimationState<E> state) {
                                    if (this.getThrowPose()) {
                                    state.getController().setAnimation(THROW);
            return PlayState.CONTINUE;

        }
                            // Reset so THROW starts from its first frame the next time the pose
                            // rises.
                            state.getController().forceAnimationReset();
            return PlayState.STOP;

        }
    private <E extends OrcFirstMateEntity> PlayState bodyAnim(AnimationState<E> state) {
        E self = state.getAnimatable();
        if (self.getThrowPose()) {
                                    // The body animation yields entirely while the throw pose is
                                    // up.
                                    return PlayState.STOP;

        }
        // BLINK doubles as the hurt reaction.
        if (self.hurtTime > 0) {
                                    state.getController().setAnimation(BLINK);
            return PlayState.CONTINUE;

        }
        // Movement since last tick. The 1.0E-6 squared threshold is 0.001 blocks.
        double dx = self.getX() - self.xOld;
        double dz = self.getZ() - self.zOld;
        if (self.onGround() && (dx * dx + dz * dz) > 1.0E-6) {
                                    state.getController().setAnimation(WALK);
            return PlayState.CONTINUE;

        }
                            state.getController().setAnimation(IDLE);
            return PlayState.CONTINUE;

        }

    private <E extends OrcFirstMateEntity> PlayState blinkAnim(AnimationState<E> state) {
            // The divisor is redrawn on every call (60–179), so blinks come at irregular intervals
            // rather than a fixed period.
            if (state.getAnimatable().tickCount % (60 + state.getAnimatable().getRandom().nextInt(120)) == 0) {

                                state.getController().setAnimation(BLINK);
                return PlayState.CONTINUE;

            }
                                state.getController().forceAnimationReset();
            return PlayState.STOP;

    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        int lootingLevel = 0;
        ItemStack weapon = source.getWeaponItem();
        if (weapon != null) {
            Holder<Enchantment> lootingHolder = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.LOOTING);
            lootingLevel = EnchantmentHelper.getItemEnchantmentLevel(lootingHolder, weapon);
        }
        // Gunpowder 10–30, gold ingots 2–5, cooked salmon 2–5, as nextInt's bound is exclusive.
        spawnAtLocation(new ItemStack(Items.GUNPOWDER, 10 + random.nextInt(21)));
        spawnAtLocation(new ItemStack(Items.GOLD_INGOT, 2 + random.nextInt(4)));
        spawnAtLocation(new ItemStack(Items.COOKED_SALMON, 2 + random.nextInt(4)));
    }
}
