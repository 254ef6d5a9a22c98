package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.util.Ballistics;
import com.renribex.util.OrcAim;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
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
 * The Wave Breaker — an amphibious war machine. It glides across the water, lobs artillery bombs
 * at its target from a standoff position and drops mines behind it. It has no melee attack.
 */
public class OrcWavebreakerEntity extends OrcRangedMob implements SeaOrcMob, WarMachine, GeoEntity {

    /** Arc muzzle speed of the bomb — slow, lobbed artillery. */
    private static final double MUZZLE_SPEED = 1.5;
    /** Damage of each bomb. */
    private static final double BOMB_DAMAGE = 28.0;
    /** A mine roughly every 10 seconds. */
    private static final int MINE_INTERVAL = 200;
    private static final int MAX_MINES = 8;
    /** Fixed horizontal glide speed while in water. */
    private static final double SURFACE_CRUISE = 0.75;
    /** If the target closes within this distance, retreat. */
    private static final double RETREAT_DIST = 8.0;
    /**
     * Distance of each flee destination from the current position.
     */
    private static final double RETREAT_SAFE = 16.0;
    private static final double FLEE_REPATH_DIST = 0.5;
    /** Bombing tick cadence and the max engagement range it will fire from. */
    private static final int ATTACK_INTERVAL = 40;
    /**
     * Also the distance beyond which it stops moving toward nothing.
     */
    private static final double FIRE_RANGE = 16.0;
    /** Radius scanned for hostiles when picking a flee direction. */
    private static final double THREAT_RADIUS = 12.0;
    /** Flees its own mines when within this range. */
    private static final double MINE_AVOID_RADIUS = 6.0;
    /**
     * The mine-flee destination lies this far plus 5 blocks away.
     */
    private static final double MINE_AVOID_SAFE = 9.0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Mines it has dropped and still alive — capped at {@link #MAX_MINES} (oldest removed). */
    private final List<OrcMineEntity> mines = new ArrayList<>();
    /**
     * Starts full, so the first mine comes 200 ticks after spawning.
     */
    private int mineTimer = MINE_INTERVAL;
    private int attackCooldown = 0;
    // Last flee destination — only repath when it drifts meaningfully.
    private double fleeTargetX, fleeTargetZ;

    public OrcWavebreakerEntity(EntityType<? extends OrcRangedMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return OrcBaseEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 175.0)
                .add(Attributes.MOVEMENT_SPEED, 0.675)
                .add(Attributes.ATTACK_DAMAGE, BOMB_DAMAGE)
                .add(Attributes.ATTACK_SPEED, 1.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    @Override
    protected void registerGoals() {
        // Deliberately NO MeleeAttackGoal / RangedAttackGoal — tick() drives the bombing and flee logic.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OrcScavengeGoal(this)); // loot-seeking
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        // Supplies the target that tick() bombards. No melee.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false, false));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, false,
                t -> t instanceof Enemy && !(t instanceof OrcMob)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, false, false));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // Predictive solve so the mortar lobs to where the target will be at impact.
        Ballistics.Result r = Ballistics.solvePredictiveGround(this, target, MUZZLE_SPEED, 2, false);
        // A null result means no solution at this range; the caller's cooldown still restarts.
        if (r == null) return; // no firing solution right now — hold fire, try again next cycle
        OrcMortarBombEntity bomb = ModEntities.ORC_MORTAR_BOMB.get().create(level());
        if (bomb == null) return;
        bomb.setExplodeOnImpact(true);
        // Launch along the solved direction, with a small random spread.
        Vec3 from = getEyePosition();
        bomb.shoot(this, from, OrcAim.cone(r.direction(), getRandom()), BOMB_DAMAGE, MUZZLE_SPEED);
        level().addFreshEntity(bomb);
        playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.0F);
        swing(InteractionHand.MAIN_HAND);
    }

    @Override
    public void applyPower(int power) {
        // No scaling mechanic on this unit.
    }

    @Override
    public void tick() {
        super.tick();
        // Movement, bombing and mines run on the server only.
        if (level().isClientSide) return;

        // Always cruising while in water — even cooling off between bombardments.
        if (isInWaterOrBubble()) {
            // Patrol turns the yaw first and cruise reads it in the same tick; the turns made
            // later by mine avoidance or fleeing only reach the glide on the next tick.
            patrolNearShore();
            amphibiousCruise();
        }

        // Step away from its own mines first, else run the flee-and-fire cycle against its target.
        if (!avoidOwnMines()) {
            updateAttackAndRetreat();
        }

        // Lay mines on a timer.
        mineTimer--;
        if (mineTimer <= 0) {
            // Reset before deploying, so a failed spawn still waits the full interval.
            mineTimer = MINE_INTERVAL;
            deployMine();
        }
        // Prune dead mines, and cap the laid field (drop the oldest).
        Iterator<OrcMineEntity> it = mines.iterator();
        // Dead mines are pruned before the cap, so they never count toward the 8.
        while (it.hasNext()) { OrcMineEntity m = it.next(); if (m == null || !m.isAlive()) it.remove(); }
        while (mines.size() > MAX_MINES) {
            // Mines are appended in laying order, so index 0 is always the oldest.
            OrcMineEntity old = mines.remove(0);
            // The displaced mine is removed from the world, not just from the list.
            if (old != null && old.isAlive()) old.discard();
        }
    }

    /** Slowly turns toward the nearest shore (first non-water block), searching further out if none is close. */
    private void patrolNearShore() {
        int bestAngle = -1; double bestDist = 1.0E9;
        int y = blockPosition().getY();
        for (int ang = 0; ang < 360; ang += 30) {
            double rad = ang * (Math.PI / 180.0);
            for (int dist = 2; dist <= 12; dist++) {
                // -sin for X and cos for Z match the entity yaw convention, so ang can be passed
                // straight to setYRot below.
                int bx = (int) Math.floor(getX() - Math.sin(rad) * dist);
                int bz = (int) Math.floor(getZ() + Math.cos(rad) * dist);
                // Only the mob's own block height is probed, so land above or below it isn't
                // found.
                if (!level().getBlockState(new BlockPos(bx, y, bz)).getFluidState().is(Fluids.WATER)) {
                    // Each ray stops at its first non-water block; strict < keeps the lowest angle
                    // on ties.
                    if (dist < bestDist) { bestDist = dist; bestAngle = ang; }
                    break;
                }
            }
        }
        // -1 means no ray hit land within 12 blocks.
        if (bestAngle >= 0) {
            setYRot(Mth.approachDegrees(getYRot(), bestAngle, 6.0F));
            return;
        }
        // No shore nearby: search further out.
        int farBestAngle = -1; double farBestDist = 1.0E9;
        for (int ang = 0; ang < 360; ang += 30) {
            double rad = ang * (Math.PI / 180.0);
            for (int dist = 16; dist <= 40; dist += 2) {
                int bx = (int) Math.floor(getX() - Math.sin(rad) * dist);
                int bz = (int) Math.floor(getZ() + Math.cos(rad) * dist);
                if (!level().getBlockState(new BlockPos(bx, y, bz)).getFluidState().is(Fluids.WATER)) {
                    if (dist < farBestDist) { farBestDist = dist; farBestAngle = ang; }
                    break;
                }
            }
        }
        if (farBestAngle >= 0) {
            setYRot(Mth.approachDegrees(getYRot(), farBestAngle, 3.0F));
        } else if (tickCount % 100 == 0) {
            setYRot(getYRot() + (random.nextBoolean() ? 30.0F : -30.0F));
        }
    }

    /** Hold a depth just under the surface, then cruise forward at a fixed steady pace. */
    private void amphibiousCruise() {
        BlockPos bp = blockPosition();
        boolean inWater = level().getBlockState(bp).getFluidState().is(Fluids.WATER);
        double dy;
        if (inWater) {
            // Gentle leveling toward a shallow depth, so it doesn't breach or bob.
            double targetY = bp.getY() + 1.0 + 0.30;
            // Eases toward 1.3 above the block's floor at a quarter of the gap per tick, clamped
            // to -0.1..0.12; e.g. a gap of 1.3 gives 0.325, clamped to 0.12.
            dy = Math.max(-0.1, Math.min(0.12, (targetY - getY()) * 0.25));
        } else {
            // Block at the feet isn't water: adds 0.05 downward per tick.
            dy = getDeltaMovement().y - 0.05; // out of water — fall
        }
        double yaw = getYRot() * Mth.DEG_TO_RAD;
        double dx = -Math.sin(yaw) * SURFACE_CRUISE;
        double dz = Math.cos(yaw) * SURFACE_CRUISE;
        // Fixed glide speed, always. Only the vertical follows the water surface.
        setDeltaMovement(dx, dy, dz);
    }

    /**
     * Moves away from the nearest of its own laid mines within {@link #MINE_AVOID_RADIUS}. While it
     * flees it still fires at a target within range. Returns true while it's fleeing so the caller
     * can skip the attack/retreat logic.
     */
    private boolean avoidOwnMines() {
        // Starting at the radius squared (36) means only mines inside 6 blocks can be picked.
        OrcMineEntity nearest = null; double nearSq = MINE_AVOID_RADIUS * MINE_AVOID_RADIUS;
        for (OrcMineEntity m : mines) {
            if (m == null || !m.isAlive()) continue;
            double d = distanceToSqr(m);
            if (d < nearSq) { nearSq = d; nearest = m; }
        }
        if (nearest == null) return false; // no nearby mine — not fleeing
        setSprinting(true); // full sprint while clearing the mine

        // Run directly AWAY from the nearest mine — the shortest way out.
        Vec3 away = position().subtract(nearest.position());
        // A near-zero offset has no usable direction, so a random horizontal one is used.
        if (away.lengthSqr() < 0.01) away = new Vec3(random.nextDouble() - 0.5, 0, random.nextDouble() - 0.5);
        away = away.normalize();
        // Flee point is 14 blocks (9 + 5) out along the escape direction.
        double tx = getX() + away.x * (MINE_AVOID_SAFE + 5);
        double tz = getZ() + away.z * (MINE_AVOID_SAFE + 5);
        getNavigation().moveTo(tx, getY(), tz, 1.3);
        // Inverse of the -sin/cos yaw convention: turns the escape vector back into a yaw in
        // degrees.
        float yaw = (float) (Mth.atan2(-away.x, away.z) * (180.0 / Math.PI));
        setYRot(Mth.approachDegrees(getYRot(), yaw, 10.0F));
        // Body and head are forced to the same yaw so the model faces where it runs.
        yBodyRot = getYRot();
        yHeadRot = getYRot();

        // Keep bombarding while clearing the mine field.
        LivingEntity target = getTarget();
        // attackCooldown only counts down in updateAttackAndRetreat, which is skipped while this
        // method returns true, so a shot fired here blocks further shots until no mine is within 6
        // blocks.
        if (attackCooldown <= 0 && target != null && target.isAlive()
                && distanceToSqr(target) <= FIRE_RANGE * FIRE_RANGE) {
            attackCooldown = ATTACK_INTERVAL;
            performRangedAttack(target, 0);
        }
        return true;
    }

    private void updateAttackAndRetreat() {
        LivingEntity target = getTarget();
        // Resetting here lets a newly acquired target be bombed on the first eligible tick.
        if (target == null || !target.isAlive()) { attackCooldown = 0; setSprinting(false); return; }
        if (attackCooldown > 0) attackCooldown--;

        double distSqr = distanceToSqr(target);
        double fleeDist = RETREAT_DIST;
        boolean fleeing = distSqr < fleeDist * fleeDist;

        if (fleeing) {
            setSprinting(true); // fleeing a threat — full sprint
            // Flee away from ALL nearby non-orc entities (weighted by closeness), not just the target.
            Vec3 away = Vec3.ZERO;
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(THREAT_RADIUS))) {
                if (e == this || !e.isAlive() || e instanceof OrcMob || e.isSpectator()) continue;
                Vec3 diff = position().subtract(e.position());
                double l = diff.length();
                if (l < 0.01) continue;
                // Each threat adds a unit vector weighted by 1/distance, floored at 1 block; e.g.
                // an entity 2 blocks away adds 0.5 and one 8 blocks away adds 0.125.
                away = away.add(diff.normalize().scale(1.0 / Math.max(l, 1.0)));
            }
            // Threats on opposite sides can cancel out; fall back to running straight away from
            // the target.
            if (away.lengthSqr() < 0.01) away = position().subtract(target.position());
            away = away.normalize();
            double tx = getX() + away.x * RETREAT_SAFE, tz = getZ() + away.z * RETREAT_SAFE;
            double fleeDrift = (tx - fleeTargetX) * (tx - fleeTargetX) + (tz - fleeTargetZ) * (tz - fleeTargetZ);
            // Repaths only when the new flee point has moved more than 0.5 blocks (0.25 squared)
            // or the path finished, so navigation isn't restarted every tick.
            if (fleeDrift > FLEE_REPATH_DIST * FLEE_REPATH_DIST || getNavigation().isDone()) {
                fleeTargetX = tx; fleeTargetZ = tz;
                getNavigation().moveTo(tx, getY(), tz, 1.3);
            }
            // Rotate smoothly toward the flee direction while fleeing.
            float fleeYaw = (float) (Mth.atan2(-away.x, away.z) * (180.0 / Math.PI));
            setYRot(Mth.approachDegrees(getYRot(), fleeYaw, 10.0F));
            yBodyRot = getYRot();
            yHeadRot = getYRot();
            // Keep firing at the target while retreating.
            if (attackCooldown <= 0) { attackCooldown = ATTACK_INTERVAL; performRangedAttack(target, 0); }
        } else if (distSqr > FIRE_RANGE * FIRE_RANGE) {
            setSprinting(false); // out of firing range — stop
            getNavigation().stop();
        } else {
            setSprinting(false); // holding a firing position
            // In a safe firing position — bombard on cadence.
            if (distSqr > FIRE_RANGE * FIRE_RANGE || attackCooldown > 0) {
                // Still cooling down — wait.
            } else {
                attackCooldown = ATTACK_INTERVAL;
                performRangedAttack(target, 0);
            }
        }
    }

    private void deployMine() {
        if (!(level() instanceof ServerLevel sl)) return;
        OrcMineEntity mine = ModEntities.MINE.get().create(sl);
        if (mine == null) return;
        BlockPos bp = blockPosition();
        boolean waterAtFeet = level().getBlockState(bp).getFluidState().is(Fluids.WATER);
        double mx = getX(), mz = getZ(), my;
        if (waterAtFeet) {
            // Place the mine just above the block at its feet.
            BlockPos surface = bp.above();
            // Same height as the cruise depth target, 1.3 above the block's floor.
            my = surface.getY() + 0.30;
        } else {
            // Out of water: drop the mine just below it.
            my = getY() - 0.5;
        }
        mine.setPos(mx, my, mz);
        sl.addFreshEntity(mine);
        mines.add(mine);
        // A small "deploying" cue — a puff plus a soft squish at the mine.
        sl.sendParticles(ParticleTypes.SMOKE, mx, my + 0.3, mz, 8, 0.2, 0.1, 0.2, 0.02);
        sl.playSound(null, mx, my, mz, SoundEvents.SLIME_SQUISH, SoundSource.NEUTRAL, 0.8F, 0.8F);
    }

    // ---- GeckoLib ----
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "attack", 0, this::attackAnim));
        controllers.add(new AnimationController<>(this, "default", 0, this::moveAnim));
    }

    private <E extends OrcWavebreakerEntity> PlayState attackAnim(AnimationState<E> state) {
        // Both controllers key on isAggressive, so only one of the two loops plays at a time.
        if (isAggressive()) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("破浪车手攻击"));
            return PlayState.CONTINUE;
        }
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    private <E extends OrcWavebreakerEntity> PlayState moveAnim(AnimationState<E> state) {
        if (isAggressive()) {
            // While aggressive only the attack animation plays.
            state.getController().forceAnimationReset();
            return PlayState.STOP;
        }
        state.getController().setAnimation(RawAnimation.begin().thenLoop("破浪车手移动"));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level,
            DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Drops iron, copper and gunpowder.
        spawnAtLocation(new ItemStack(
                Items.IRON_INGOT, 8 + random.nextInt(3)));
        spawnAtLocation(new ItemStack(
                Items.COPPER_INGOT, 5 + random.nextInt(6)));
        spawnAtLocation(new ItemStack(
                Items.GUNPOWDER, 2 + random.nextInt(4)));
    }
}
