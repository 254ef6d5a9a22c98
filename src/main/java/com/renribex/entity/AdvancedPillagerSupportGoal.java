package com.renribex.entity;

import com.renribex.ModEffects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Support behaviour for advanced pillagers. Three independent decision branches:
 *
 * <ol>
 *   <li><b>Painkiller</b> — when the Pillager is below 50% HP <i>and</i> has no active
 *       {@link ModEffects#PAINKILLER} effect, take a single 5-min painkiller and mark
 *       the cooldown.
 *   <li><b>Grenade</b> — when the target is within range and has ≥3 hostiles within a
 *       4-block bubble, lob a {@link GrenadeEntity}.
 *   <li><b>Cover</b> — when there is no front cover block and no nearby
 *       {@link ProfessorCoverEntity} between the Pillager and its target, deploy a
 *       {@link ProfessorCoverEntity}.
 * </ol>
 *
 * Each branch has its own cooldown stored on the mob's persistent NBT, so the painkiller
 * timer doesn't get reset by the cover cooldown etc.
 */
public class AdvancedPillagerSupportGoal extends Goal {

    /** 3 minutes — painkiller and grenade cooldown. */
    public static final int ITEM_COOLDOWN_TICKS = 20 * 60 * 3;

    /** HP fraction below which the Pillager takes a painkiller. */
    private static final float PAINKILLER_HEALTH_FRACTION = 0.5f;

    /** Cluster-detection radius for the grenade branch. */
    private static final double CLUSTER_RADIUS = 4.0;
    /** Minimum hostiles in the cluster to justify a grenade. */
    private static final int CLUSTER_MIN = 3;
    /** Max grenade throw range in blocks. */
    private static final double MAX_THROW_RANGE = 20.0;

    /** Grenade launch velocity and upward arc compensation. */
    private static final float THROW_VELOCITY = 0.8f;
    private static final double ARC_COMPENSATION = 0.2;

    /** Decision tick interval — keeps goal cheap. */
    private static final int SCAN_INTERVAL = 10;

    /** Per-branch cooldown timestamps on the mob's persistent NBT. */
    private static final String TAG_PAINKILLER_READY = "AdvSupportPainkillerReady";
    private static final String TAG_GRENADE_READY = "AdvSupportGrenadeReady";
    private static final String TAG_COVER_READY = "AdvSupportCoverReady";

    /** Cover deploy cooldowns. */
    private static final int COVER_COOLDOWN_TICKS = 20 * 45; // 45 s
    private static final int COVER_RETRY_TICKS = 20 * 5; // 5 s — retry after a deploy fail
    /**
     * Radius scanned for existing {@link ProfessorCoverEntity}s in front of the mob.
     */
    private static final double COVER_SCAN_RADIUS = 4.5;

    /** Action decided in {@link #canUse} and executed in {@link #start}. */
    private static final int ACT_NONE = 0;
    private static final int ACT_PAINKILLER = 1;
    private static final int ACT_GRENADE = 2;
    private static final int ACT_COVER = 3;

    private final Mob mob;
    private int scanTimer = 0;
    private int pending = ACT_NONE;
    @Nullable private LivingEntity pendingAnchor = null;

    public AdvancedPillagerSupportGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        // Throttle: after a scan the timer is reset to SCAN_INTERVAL, so the next 10 calls only
        // count down and real decisions run once every 11 calls.
        if (scanTimer > 0) {
            scanTimer--;
            return false;
        }
        scanTimer = SCAN_INTERVAL;

        var mob = this.mob;
        if (!(mob.level() instanceof ServerLevel serverLevel) || !mob.isAlive()) return false;
        // Cooldowns are stored as absolute game times. A mob with no stored tag reads 0, so every
        // branch starts ready.
        long now = serverLevel.getGameTime();

        // Branch 1 — painkiller when below 50% HP and not already under its effect.
        if (now >= readyTime(mob, TAG_PAINKILLER_READY)
                && mob.getHealth() <= mob.getMaxHealth() * PAINKILLER_HEALTH_FRACTION
                && !mob.hasEffect(ModEffects.PAINKILLER)) {
            pending = ACT_PAINKILLER;
            pendingAnchor = null;
            return true;
        }

        // Branch 2 — grenade when a cluster in range is observable.
        if (now >= readyTime(mob, TAG_GRENADE_READY)) {
            // The anchor is always the mob's own target. The grenade is aimed at it, not at the
            // centre of the cluster.
            LivingEntity anchor = findClusterAnchor(serverLevel, mob);
            if (anchor != null) {
                pending = ACT_GRENADE;
                pendingAnchor = anchor;
                return true;
            }
        }

        // Branch 3 — cover when cooldown clear and no cover in front of us.
        if (now >= readyTime(mob, TAG_COVER_READY)) {
            LivingEntity enemy = mob.getTarget();
            // An absent or dead target skips cover entirely, and no cooldown is set in that case.
            if (enemy != null && enemy.isAlive() && !hasCoverInFront(mob, enemy)) {
                pending = ACT_COVER;
                pendingAnchor = enemy;
                return true;
            }
        }

        // Clear any earlier decision so that start() can never act on a stale choice.
        pending = ACT_NONE;
        pendingAnchor = null;
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        // start() runs exactly once per successful canUse(); the goal never stays active.
        return false; // single-shot decision then exit
    }

    @Override
    public void start() {
        if (!(mob.level() instanceof ServerLevel serverLevel)) {
            pending = ACT_NONE;
            return;
        }
        switch (pending) {
            case ACT_PAINKILLER -> usePainkiller(serverLevel);
            case ACT_GRENADE -> {
                // Recheck the target here because it can have died since canUse() picked it.
                if (pendingAnchor != null && pendingAnchor.isAlive()) {
                    throwGrenade(serverLevel, pendingAnchor);
                }
            }
            case ACT_COVER -> {
                if (pendingAnchor != null && pendingAnchor.isAlive()) {
                    placeCover(serverLevel, pendingAnchor);
                }
            }
            default -> {}
        }
        pending = ACT_NONE;
        pendingAnchor = null;
    }

    /**
     * Take a painkiller: apply the effect, mark the cooldown and play the eat sound.
     */
    private void usePainkiller(ServerLevel serverLevel) {
        var mob = this.mob;
        // The effect lasts 6000 ticks (5 min), longer than the 3-min cooldown. The hasEffect check
        // in canUse() stops a second dose while the first is still active.
        mob.addEffect(new MobEffectInstance(ModEffects.PAINKILLER, 6000, 0));
        markUsed(mob, TAG_PAINKILLER_READY, serverLevel.getGameTime());
        mob.playSound(SoundEvents.GENERIC_EAT, 1.0F, 1.0F + mob.getRandom().nextFloat() * 0.1F);
    }

    /**
     * Spawn a {@link GrenadeEntity} aimed at the cluster, mark the cooldown, and play the
     * throw feedback.
     */
    private void throwGrenade(ServerLevel serverLevel, LivingEntity anchor) {
        var mob = this.mob;
        GrenadeEntity grenade = new GrenadeEntity(serverLevel, mob);
        grenade.setPos(mob.getX(), mob.getEyeY() - 0.1, mob.getZ());

        double dx = anchor.getX() - grenade.getX();
        // Aim at the anchor's mid-height, not at its feet.
        double dy = anchor.getY() + anchor.getBbHeight() * 0.5 - grenade.getY();
        double dz = anchor.getZ() - grenade.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Lift the aim in proportion to distance to offset the drop. For example, a 10-block
        // horizontal gap adds 2 blocks of height to the aim.
        grenade.shoot(dx, dy + horizontal * ARC_COMPENSATION, dz, THROW_VELOCITY, 1.0f);

        mob.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        mob.playSound(SoundEvents.SNOWBALL_THROW, 1.0F, 0.85F);
        // Added to the world only after shoot() has set its velocity.
        serverLevel.addFreshEntity(grenade);

        markUsed(mob, TAG_GRENADE_READY, serverLevel.getGameTime());
    }

    /**
     * Deploy a cover entity against the target. On success the 45 s cooldown applies; if
     * placement fails, retry sooner via {@link #COVER_RETRY_TICKS}.
     */
    private void placeCover(ServerLevel serverLevel, LivingEntity enemy) {
        var mob = this.mob;
        long now = serverLevel.getGameTime();
        // A successful placement locks cover for 900 ticks; a failure locks it for only 100.
        if (ProfessorCoverEntity.placeFor(mob, enemy, serverLevel)) {
            markUsedFor(mob, TAG_COVER_READY, now, COVER_COOLDOWN_TICKS);
        } else {
            // Placement failed — back off briefly so we don't re-evaluate every 10 ticks.
            markUsedFor(mob, TAG_COVER_READY, now, COVER_RETRY_TICKS);
        }
    }

    /**
     * "Cover already in front of us" = either the front-cover block check succeeded, OR a
     * deployed {@link ProfessorCoverEntity} sits between us and the enemy.
     */
    private static boolean hasCoverInFront(Mob mob, LivingEntity enemy) {
        // Block-based check first.
        if (CoverAttackGoal.hasFrontCover(mob.level(), mob.blockPosition(), enemy.position())) {
            return true;
        }
        // Entity check — is there a deployed cover entity between us and the enemy?
        Vec3 toEnemy = new Vec3(enemy.getX() - mob.getX(), 0, enemy.getZ() - mob.getZ());
        // With the enemy straight above or below there is no horizontal direction to test, so this
        // reports no cover.
        if (toEnemy.lengthSqr() < 1e-6) return false;
        Vec3 unit = toEnemy.normalize();
        var box = mob.getBoundingBox().inflate(COVER_SCAN_RADIUS);
        for (var cover : mob.level().getEntitiesOfClass(ProfessorCoverEntity.class, box)) {
            Vec3 to = new Vec3(cover.getX() - mob.getX(), 0, cover.getZ() - mob.getZ());
            double dist = to.length();
            // The inflated box is square; this keeps only covers inside the 4.5-block circle and
            // skips one at the mob's exact spot.
            if (dist <= 0.0001 || dist > COVER_SCAN_RADIUS) continue;
            // 0.5 dot → ~60° forward cone
            if (to.normalize().dot(unit) > 0.5) return true;
        }
        return false;
    }

    /**
     * The mob's current target, if it is within throw range and its 4-block bubble contains
     * at least {@link #CLUSTER_MIN} hostiles.
     */
    @Nullable
    private LivingEntity findClusterAnchor(ServerLevel serverLevel, Mob mob) {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return null;
        if (mob.distanceToSqr(target) > MAX_THROW_RANGE * MAX_THROW_RANGE) return null;

        // Cube of ±4 blocks around the target's box. Which entities count is decided entirely by
        // isHostileTarget.
        var area = target.getBoundingBox().inflate(CLUSTER_RADIUS);
        int count = serverLevel
                .getEntitiesOfClass(LivingEntity.class, area, e -> ProfessorFactionGoals.isHostileTarget(mob, e))
                .size();
        return count >= CLUSTER_MIN ? target : null;
    }

    /** Read the per-branch cooldown timestamp from the mob's persistent NBT. */
    private static long readyTime(Mob mob, String tag) {
        // A missing tag reads as 0, meaning ready since game time 0.
        return mob.getPersistentData().getLong(tag);
    }

    /**
     * Mark a per-branch cooldown for the default {@link #ITEM_COOLDOWN_TICKS} interval.
     * Used by the painkiller and grenade branches.
     */
    private static void markUsed(Mob mob, String tag, long now) {
        markUsedFor(mob, tag, now, ITEM_COOLDOWN_TICKS);
    }

    /** Same, but caller chooses the cooldown length in ticks. Used by the cover branch. */
    private static void markUsedFor(Mob mob, String tag, long now, int cooldownTicks) {
        // Store the unlock time rather than a countdown, so nothing has to tick the cooldown down.
        mob.getPersistentData().putLong(tag, now + cooldownTicks);
    }

    /** Remaining cooldown ticks. */
    public static long painkillerCooldownLeft(Mob mob, long now) {
        // Clamped so an expired cooldown reports 0, never a negative value.
        return Math.max(0, readyTime(mob, TAG_PAINKILLER_READY) - now);
    }

    public static long grenadeCooldownLeft(Mob mob, long now) {
        return Math.max(0, readyTime(mob, TAG_GRENADE_READY) - now);
    }
}
