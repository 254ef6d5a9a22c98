/*
 * Runs a server-side ranged mob that can ride a raft, jumps ashore once when hurt there or asked
 * to land, then shoots bursts of bullets at its target while backing away from close threats and
 * walking to spots the target cannot see. Each server tick, tick() refreshes reload and air,
 * handles the one-time landing, then calls updateGun, which stores the current target and arms
 * bursts, and then updateRetreat, which reads that stored target to flee. aiStep releases the
 * armed shots through fire. The synced mode value written by these methods drives the walk and
 * shoot animation controllers on the client.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;
import com.renribex.util.OrcAim;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class OrcSeaInvaderEntity extends PathfinderMob implements SeaOrcMob, GeoEntity {

    private static final double BASE_MAX_HEALTH = 25.0;

    private static final double BASE_ATTACK_DAMAGE = 5.0;

    /**
     * Ticks between burst starts; it counts down only on ticks where updateGun reaches a cooldown
     * check, so time spent reloading, out of sight or walking to cover does not shorten it.
     */
    private static final int FIRE_INTERVAL = 40;

    /**
     * With BURST_GAP 2, aiStep fires one shot every second tick, so a burst of 6 takes 12 ticks
     * before RELOAD_TICKS begins.
     */
    private static final int BURST_COUNT = 6;

    private static final int BURST_GAP = 2;

    private static final double RANGE = 24.0;

    private static final float TURN_SPEED = 10.0f;

    /**
     * A burst may only start once facing is within this many degrees of the target's bearing; at
     * TURN_SPEED 10 degrees per tick, a 180-degree turn needs about 17 ticks before the check
     * passes.
     */
    private static final float ALIGN_DEG = 12.0f;

    private static final int RELOAD_TICKS = 30;

    /**
     * Ticks of unbroken line of sight needed before firing at a player; losing sight resets the
     * count to zero.
     */
    private static final int PLAYER_REACTION_TICKS = 7;

    /**
     * Closer than this the mob sprints away in mode 2; beyond RETREAT_SAFE it stops its path, and
     * between the two it keeps whatever navigation it already has.
     */
    private static final double RETREAT_DIST = 8.0;

    private static final double RETREAT_SAFE = 16.0;

    private static final float RETREAT_SPEED = 1.07f;

    /**
     * The flee destination is sent to navigation again only when it moves more than this far, so a
     * new path is not built every tick.
     */
    private static final double FLEE_REPATH_DIST = 0.5;

    /**
     * Last flee destination handed to navigation, compared with the new one to decide on
     * repathing.
     */
    private double fleeTargetX, fleeTargetZ;

    private static final int COVER_SCAN_INTERVAL = 40;

    private static final double COVER_MIN_DIST = 4.0;

    /**
     * Cover candidates are sampled in a ring 4 to 14 blocks around the target, not around this
     * mob.
     */
    private static final double COVER_MAX_DIST = 14.0;

    /**
     * Within this horizontal distance of coverPos the spot counts as reached and is cleared.
     */
    private static final double COVER_REACH_DIST = 1.5;

    private static final int COVER_SAMPLES = 8;

    /**
     * Half-width in degrees of the random jitter added to each shot's yaw and pitch, computed
     * again on every call.
     */
    private static float spread() { return 5.0f + OrcAim.spreadBonus(); }

    /**
     * Chosen cover block; while non-null and not yet reached, updateCover keeps walking there
     * instead of letting the mob shoot.
     */
    private BlockPos coverPos = null;
    private int coverScanCooldown = 0;

    // 0 = idle, 1 = aiming/shooting, 2 = retreating while shooting
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(OrcSeaInvaderEntity.class, EntityDataSerializers.INT);
    /**
     * Second synced integer, set and read from outside; nothing in this class reads it.
     */
    private static final EntityDataAccessor<Integer> DATA_SIDE =
            SynchedEntityData.defineId(OrcSeaInvaderEntity.class, EntityDataSerializers.INT);

    /**
     * Set when the landing runs and never cleared, so the landing happens at most once.
     */
    private boolean landed  = false;

    /**
     * Landing request, set by startBeachLanding or by a hurt taken on a raft, and handled on the
     * next server tick.
     */
    private boolean landing = false;

    /**
     * fireCooldown throttles burst starts; burstShots and burstTick are the queued shots and gap
     * counter drained by aiStep; reloadTimer blocks new bursts after one ends; playerSightTicks is
     * the reaction delay used for players.
     */
    private int fireCooldown = 0;
    private int burstShots   = 0;
    private int burstTick    = 0;
    private int reloadTimer  = 0;
    private int playerSightTicks = 0;
    /**
     * Target stored by updateGun each tick; null means out of range or dead, which also keeps
     * aiStep from firing.
     */
    private LivingEntity target;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public OrcSeaInvaderEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setItemSlot(EquipmentSlot.MAINHAND, net.minecraft.world.item.ItemStack.EMPTY);
    }

    public void setMountedCrew(boolean mounted) {
        // Crew riding a vessel ignore block collisions while mounted.
        this.noPhysics = mounted;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SIDE, 0);
        builder.define(DATA_MODE, 0);
    }

    public int getMode() { return this.entityData.get(DATA_MODE); }
    private void setMode(int mode) { this.entityData.set(DATA_MODE, mode); }
    public void setSide(int s) { this.entityData.set(DATA_SIDE, s); }
    public int getSide() { return this.entityData.get(DATA_SIDE); }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Walk and shoot controllers run side by side with 2-tick transitions; the third
        // controller loops its animation with no transition.
        controllers.add(new AnimationController<>(this, "walk",  2, this::walkAnim));
        controllers.add(new AnimationController<>(this, "shoot", 2, this::shootAnim));
        controllers.add(new AnimationController<>(this, "blink", 0,
                s -> s.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))));
    }

    /**
     * Walks whenever fleeing (mode 2) or moving on the ground, at 1.6x speed when sprinting while
     * fleeing; otherwise the animation is reset so it starts from the beginning next time.
     */
    private <E extends OrcSeaInvaderEntity> PlayState walkAnim(AnimationState<E> s) {
        E e = s.getAnimatable();
        int mode = e.getMode();
        boolean walking = (mode == 2) || isWalking(e);
        if (walking) {
            s.getController().setAnimation(RawAnimation.begin().thenLoop("向前走路2"));

            s.getController().setAnimationSpeed((mode == 2 && e.isSprinting()) ? 1.6f : 1.0);
            return PlayState.CONTINUE;
        }
        s.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    /**
     * Plays the running shot in mode 2 (at 1.35x when sprinting), the standing shot in mode 1, and
     * stops in mode 0.
     */
    private <E extends OrcSeaInvaderEntity> PlayState shootAnim(AnimationState<E> s) {
        E e = s.getAnimatable();
        int mode = e.getMode();
        if (mode == 2) {
            s.getController().setAnimation(RawAnimation.begin().thenPlay("逃跑射击"));
            s.getController().setAnimationSpeed(e.isSprinting() ? 1.35f : 1.0);
        } else if (mode == 1) {
            s.getController().setAnimation(RawAnimation.begin().thenPlay("举枪射击"));
            s.getController().setAnimationSpeed(1.0);
        } else {
            s.getController().forceAnimationReset();
            return PlayState.STOP;
        }
        return PlayState.CONTINUE;
    }

    private static <E extends OrcSeaInvaderEntity> boolean isWalking(E e) {
        if (e.isPassenger() || !e.onGround()) return false;
        Vec3 v = e.getDeltaMovement();
        // The threshold is on squared horizontal speed, about 0.055 blocks per tick; passengers
        // and airborne mobs never count as walking.
        return (v.x * v.x + v.z * v.z) > 0.003;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {

        // Same size as entityTypeBuilder gives, whatever the pose.
        return EntityDimensions.fixed(1.2f, 2.6f);
    }

    public static EntityType.Builder<OrcSeaInvaderEntity> entityTypeBuilder() {
        return EntityType.Builder.of(OrcSeaInvaderEntity::new, MobCategory.MONSTER)
                .sized(1.2f, 2.6f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,       BASE_MAX_HEALTH)
                .add(Attributes.ARMOR,            5.0)
                .add(Attributes.MOVEMENT_SPEED,   0.28)
                .add(Attributes.ATTACK_DAMAGE,    BASE_ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED,     0.9)
                .add(Attributes.FOLLOW_RANGE,     24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3);
    }

    @Override
    protected void registerGoals() {
        // No melee goal is registered: the gun code in tick does the attacking, and these goals
        // only move the mob when idle and pick the target.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.9));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Other mobs count only if they implement Enemy and not OrcMob, so OrcMob mobs are never
        // picked by this goal.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                t -> t instanceof Enemy && !(t instanceof com.renribex.entity.OrcMob)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    public void startBeachLanding() {
        this.landing = true;
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs on the server only; the pattern check also yields the ServerLevel
        // needed for particles and spawning.
        if (level().isClientSide) return;
        if (!(level() instanceof ServerLevel sl)) return;

        if (reloadTimer > 0) reloadTimer--;
        // Air is refilled every tick, so this mob never drowns.
        this.setAirSupply(this.getMaxAirSupply());

        // Runs once: dismounts and moves to a random point up to 1.5 blocks off on each horizontal
        // axis and half a block up.
        if (landing && !landed) {
            landed = true;
            landing = false;
            if (getVehicle() != null) stopRiding();
            this.setPos(getX() + (random.nextDouble() - 0.5) * 3.0,
                    getY() + 0.5,
                    getZ() + (random.nextDouble() - 0.5) * 3.0);
        }

        // While on a raft its own motion is zeroed each tick, so only the raft moves it.
        if (getVehicle() instanceof OrcRaftEntity) setDeltaMovement(0, 0, 0);

        // Order matters: updateGun refreshes the target field that updateRetreat reads.
        updateGun(sl);
        updateRetreat(sl);
    }

    private void updateRetreat(ServerLevel sl) {
        // On a raft it never flees; with no live target it drops back to idle mode.
        if (getVehicle() instanceof OrcRaftEntity) { setSprinting(false); return; }
        if (target == null || !target.isAlive()) { setSprinting(false); setMode(0); return; }
        double distSqr = distanceToSqr(target);

        boolean fleeing = distSqr < RETREAT_DIST * RETREAT_DIST;
        if (fleeing) {
            setSprinting(true);

            // The flee goal is 12 blocks out along the target-to-mob direction, so a target 3
            // blocks east gives a goal 12 blocks west of the mob; the length check skips
            // coincident positions where that direction is undefined.
            double fvx = getX() - target.getX(), fvz = getZ() - target.getZ();
            double fl = Math.sqrt(fvx * fvx + fvz * fvz);
            if (fl > 0.0001) {
                double tx = getX() + (fvx / fl) * 12.0, tz = getZ() + (fvz / fl) * 12.0;

                double mdx = tx - fleeTargetX, mdz = tz - fleeTargetZ;
                // Repaths only if the goal shifted more than 0.5 blocks or the previous path has
                // finished.
                if (mdx * mdx + mdz * mdz > FLEE_REPATH_DIST * FLEE_REPATH_DIST
                        || getNavigation().isDone()) {
                    fleeTargetX = tx; fleeTargetZ = tz;

                    getNavigation().moveTo(tx, getY(), tz, RETREAT_SPEED);
                }
            }

            // Faces straight away from the target, turning at most TURN_SPEED degrees per tick,
            // and copies yaw to body and head so all three stay in line.
            float fly = (float)(Mth.atan2(-fvx, fvz) * (180.0 / Math.PI));
            setYRot(Mth.approachDegrees(getYRot(), fly, TURN_SPEED));
            yBodyRot = getYRot(); yHeadRot = getYRot();
            setMode(2);
        } else if (distSqr > RETREAT_SAFE * RETREAT_SAFE) {
            setSprinting(false);
            getNavigation().stop();
        }
    }

    /**
     * Stores getTarget() only when it is alive and within 24 blocks, otherwise clears it and the
     * reaction count; this method only arms a burst by setting burstShots, and aiStep does the
     * firing.
     */
    private void updateGun(ServerLevel sl) {
        target = getTarget();
        if (target == null || !target.isAlive() || distanceToSqr(target) > RANGE * RANGE) {
            target = null;
            playerSightTicks = 0;
            return;
        }

        // Only players get the reaction delay; the count rises by one per tick in sight, capped at
        // 7.
        boolean currentIsPlayer = (target instanceof Player);
        if (currentIsPlayer) {
            if (hasLineOfSight(target)) {
                if (playerSightTicks < PLAYER_REACTION_TICKS) playerSightTicks++;
            } else {
                playerSightTicks = 0;
            }
        } else {

            playerSightTicks = 0;
        }

        // While fleeing inside 8 blocks a burst starts without the facing or reaction checks,
        // because the mob faces away; fire computes its aim per shot anyway.
        if (getMode() == 2 && distanceToSqr(target) < RETREAT_DIST * RETREAT_DIST) {

            if (reloadTimer > 0) return;
            if (fireCooldown > 0) { fireCooldown--; return; }
            fireCooldown = FIRE_INTERVAL;
            burstShots   = BURST_COUNT;
            burstTick    = 0;

            return;
        }

        // Without line of sight it stops moving and goes idle; shots already queued keep firing in
        // aiStep while the target lives.
        if (!hasLineOfSight(target)) { getNavigation().stop(); setMode(0); return; }

        // Mounted crew never seek cover; a true result means the mob is walking to cover this tick
        // and does not aim.
        if (!(getVehicle() instanceof OrcRaftEntity)) {
            if (updateCover(sl)) return;
        }

        // Bearing in Minecraft yaw degrees via atan2(-dx, dz): a target due south (+z) gives 0 and
        // due east (+x) gives -90.
        float yaw = (float)(Mth.atan2(-(target.getX() - getX()), target.getZ() - getZ())
                * (180.0 / Math.PI));
        setYRot(Mth.approachDegrees(getYRot(), yaw, TURN_SPEED));
        yBodyRot  = getYRot();
        yHeadRot  = getYRot();
        setMode(1);

        // Facing is updated even during reload, so the mob keeps tracking the target between
        // bursts.
        if (reloadTimer > 0) return;
        if (fireCooldown > 0) { fireCooldown--; return; }
        // wrapDegrees brings the difference into -180..180 before the 12-degree test, so headings
        // 350 and 5 count as 15 degrees apart.
        float diff = Math.abs(Mth.wrapDegrees(getYRot() - yaw));
        if (diff > ALIGN_DEG) return;
        if (currentIsPlayer && playerSightTicks < PLAYER_REACTION_TICKS) return;
        fireCooldown = FIRE_INTERVAL;
        burstShots   = BURST_COUNT;
        burstTick    = 0;
    }

    /**
     * Seeks cover only when the target has a clear view of this mob and is at least 8 blocks away,
     * otherwise dropping any remembered spot; returns true while walking to cover in mode 0, false
     * to let the caller aim and shoot.
     */
    private boolean updateCover(ServerLevel sl) {
        if (!canTargetSeeMe()) { coverPos = null; return false; }
        if (distanceToSqr(target) < RETREAT_DIST * RETREAT_DIST) { coverPos = null; return false; }

        if (coverPos != null) {
            double dx = coverPos.getX() + 0.5 - getX();
            double dz = coverPos.getZ() + 0.5 - getZ();
            // Still more than 1.5 blocks from the spot: the move is issued again each tick at
            // speed 0.95.
            if (dx * dx + dz * dz > COVER_REACH_DIST * COVER_REACH_DIST) {
                getNavigation().moveTo(coverPos.getX() + 0.5, getY(), coverPos.getZ() + 0.5, 0.95);
                setMode(0);
                return true;
            }
            coverPos = null;
        }

        // A reached spot is cleared and the next scan waits for the 40-tick cooldown; a scan that
        // finds nothing also waits a full interval.
        if (--coverScanCooldown > 0) return coverPos != null;
        coverScanCooldown = COVER_SCAN_INTERVAL;
        BlockPos spot = findCoverSpot(sl);
        if (spot == null) return false;
        coverPos = spot;
        getNavigation().moveTo(spot.getX() + 0.5, getY(), spot.getZ() + 0.5, 0.95);
        setMode(0);
        return true;
    }

    private boolean canTargetSeeMe() {
        // Ray from the target's eyes to this mob's eyes against block outlines, ignoring fluids; a
        // miss means no block lies between them.
        Vec3 from = target.getEyePosition(1.0f);
        Vec3 to = getEyePosition(1.0f);
        ClipContext ctx = new ClipContext(from, to, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, this);
        BlockHitResult hit = level().clip(ctx);
        return hit.getType() == HitResult.Type.MISS;

    }

    /**
     * Tries 8 random points 4 to 14 blocks from the target at this mob's foot level, keeps
     * standable ones whose top centre the target's eyes cannot see, and returns the lowest score,
     * or null if none qualify.
     */
    private BlockPos findCoverSpot(ServerLevel sl) {
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        double toX = target.getX(), toZ = target.getZ();
        for (int i = 0; i < COVER_SAMPLES; i++) {
            double ang = Math.random() * Math.PI * 2.0;
            double dist = COVER_MIN_DIST + Math.random() * (COVER_MAX_DIST - COVER_MIN_DIST);
            int bx = (int) Math.floor(toX + Math.cos(ang) * dist);
            int bz = (int) Math.floor(toZ + Math.sin(ang) * dist);
            int by = (int) Math.floor(getY());
            BlockPos p = new BlockPos(bx, by, bz);
            if (!isStandable(sl, p)) continue;

            Vec3 from = target.getEyePosition(1.0f);
            Vec3 to = new Vec3(bx + 0.5, by + 1.0, bz + 0.5);
            ClipContext ctx = new ClipContext(from, to, ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.NONE, this);
            BlockHitResult hit = level().clip(ctx);
            if (hit.getType() == HitResult.Type.MISS) continue;
            // Favours spots near this mob and, with less weight, near the target: a spot 6 blocks
            // from the mob and 10 from the target scores 36 + 30 = 66.
            double score = distanceToSqr(bx + 0.5, by, bz + 0.5) + dist * dist * 0.3;
            if (score < bestScore) { bestScore = score; best = p; }
        }
        return best;
    }

    private boolean isStandable(ServerLevel sl, BlockPos p) {
        // Two empty blocks for the body above a non-empty block to stand on.
        return sl.isEmptyBlock(p)
                && sl.isEmptyBlock(p.above())
                && !sl.isEmptyBlock(p.below());
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) return;
        if (burstShots <= 0 || target == null || !target.isAlive()) return;
        burstTick++;
        if (burstTick >= BURST_GAP) {
            burstTick = 0;
            fire((ServerLevel) level());
            burstShots--;
            if (burstShots <= 0) reloadTimer = RELOAD_TICKS;
        }
    }

    /**
     * Aims from 1.2 blocks above the feet at the target's mid-height, turns that direction into
     * yaw and pitch, adds independent random jitter of up to spread() degrees to each, and
     * rebuilds a unit vector for the bullet.
     */
    private void fire(ServerLevel sl) {
        double sx = getX();
        double sy = getY() + 1.2;
        double sz = getZ();

        Vec3 aim = new Vec3(
                target.getX() - sx,
                target.getY() + target.getBbHeight() * 0.5 - sy,
                target.getZ() - sz
        ).normalize();

        double hDist = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
        float baseYaw   = (float)(Mth.atan2(-aim.x, aim.z) * (180.0 / Math.PI));
        // The horizontal length is floored at 1e-6 so a target straight above or below still
        // yields a pitch near plus or minus 90 degrees.
        float basePitch = (float)(Mth.atan2(aim.y, Math.max(hDist, 1e-6)) * (180.0 / Math.PI));
        float jYaw   = (random.nextFloat() * 2f - 1f) * (spread());
        float jPitch = (random.nextFloat() * 2f - 1f) * (spread());
        // Degrees to radians; the vector below is the usual yaw/pitch look-direction conversion,
        // with positive pitch pointing up.
        float yr = (baseYaw + jYaw) * 0.017453292f;
        float pr = (basePitch + jPitch) * 0.017453292f;
        Vec3 dir = new Vec3(
                -Mth.sin(yr) * Mth.cos(pr),
                Mth.sin(pr),
                Mth.cos(yr) * Mth.cos(pr)
        );

        sl.sendParticles(ParticleTypes.FLAME, sx, sy, sz, 2, 0.1, 0.08, 0.1, 0.03);
        sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, sx, sy, sz, 1, 0.06, 0.06, 0.06, 0.02);

        OrcBulletEntity bullet = ModEntities.ORC_BULLET.get().create(sl);
        // create can return null, in which case only the effects and sound play.
        if (bullet != null) {
            bullet.shoot(this, new Vec3(sx, sy, sz), dir, 5.0);
            sl.addFreshEntity(bullet);
        }
        playSound(ModSounds.PISTOL_SHOT.get(), 1.0f, 0.9f + getRandom().nextFloat() * 0.2f);
        swing(InteractionHand.MAIN_HAND);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean r = super.hurt(source, amount);
        // A hit that lands while still on a raft and before landing queues the beach landing for
        // the next tick.
        if (r && !landed && getVehicle() instanceof OrcRaftEntity) landing = true;
        return r;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel sl, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(sl, source, recentlyHit);
        int looting = 0;
        ItemStack wield = source.getWeaponItem();
        if (wield != null) {
            Holder<Enchantment> L = sl.registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.LOOTING);
            looting = EnchantmentHelper.getItemEnchantmentLevel(L, wield);
        }
        // Adds 2 to 5 gunpowder (2 + nextInt(4)) on top of the base drops.
        spawnAtLocation(new ItemStack(Items.GUNPOWDER, 2 + random.nextInt(4)));
    }
}
