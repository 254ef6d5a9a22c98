/*
 * A server-side state machine in tick() drives both attacks and publishes the current stage as one
 * synced action code, which animPredicate reads to pick an animation clip. Each tick handles the
 * first case that applies: a running fire window, then a running reload, then a melee swing in
 * progress, then a choice by target distance between starting a melee swing, aiming, or resetting.
 * The ranged cycle is aim, fire, reload. advanceRanged counts down the aim and calls fireBolt, and
 * fireTicks and reloadTicks then play out even if the target is gone. The melee cycle runs
 * startMelee, then advanceMelee each tick; advanceMelee calls dealMeleeHit on a fixed spacing and
 * then sets a gap before the next swing.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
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
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Orc Bloodline Hunter — GeckoLib mob that shoots crossbow bolts at range and
 * switches to a multi-hit melee flurry up close: 10 hits of 3 damage, one every
 * 2 ticks, with the sweep effect on the first hit.
 */
public class OrcBloodlineHunterEntity extends OrcBaseEntity
        implements MeleeOrcMob, WastelandOrc, GeoEntity {

    // ---- Stats -----------------------------------------------------------
    private static final double BASE_MAX_HEALTH = 50.0;
    /**
     * Fed into createAttributes, along with the two values below it.
     */
    private static final double BASE_ARMOR = 0.0;
    private static final double MOVEMENT_SPEED = 0.35;
    private static final double FOLLOW_RANGE = 32.0;

    /**
     * Hitbox handed to sized() in entityTypeBuilder; fireBolt launches from 0.6 of this height,
     * 1.44 blocks above the feet.
     */
    private static final float BB_WIDTH = 0.85f;
    private static final float BB_HEIGHT = 2.4f;

    // ---- Combat ranges & timing (ticks) ----------------------------------
    /** Ranged range: within this distance the orc shoots bolts. */
    public static final double RANGED_REACH = 16.0;
    /** Melee gate: within this distance the orc switches to melee. */
    public static final double MELEE_RANGE = 6.0;

    /** Melee animation length. */
    public static final int MELEE_ANIM_TICKS = 20;      // 1 second
    /** Melee: 10 hits of 3 damage, one every MELEE_HIT_INTERVAL_TICKS. */
    public static final int MELEE_HITS = 10;
    /**
     * Evaluates to 2; the floor of 1 keeps the cooldown reset in advanceMelee positive if the
     * second argument is changed.
     */
    public static final int MELEE_HIT_INTERVAL_TICKS = Math.max(1, 2);   // 2 ticks
    public static final float MELEE_HIT_DAMAGE = 3.0f;
    /** Gap after the swing before the next one. */
    public static final int MELEE_GAP_TICKS = 10;        // 0.5 second
    /**
     * Added to MELEE_RANGE only in dealMeleeHit, so a hit still lands up to 6.5 blocks away (42.25
     * squared) after a target drifts past the 6-block gate mid-swing.
     */
    private static final double MELEE_GRACE = 0.5;

    // ---- Ranged timing ----------------------------------------------------
    /** Draw-and-aim dwell (0.5s). */
    public static final int AIM_TICKS = 10;              // 0.5 second
    /** Fire animation window (0.5s). */
    public static final int FIRE_ANIM_TICKS = 10;        // 0.5 second
    /** Reload window (~1s). */
    public static final int RELOAD_TICKS = 20;           // 1 second

    // ---- Mode ------------------------------------------------------------
    public static final int ACTION_IDLE = 0;
    /**
     * Values of DATA_ACTION; isAiming treats AIM and FIRE alike, and animPredicate maps each one
     * to a clip.
     */
    public static final int ACTION_AIM = 1;
    public static final int ACTION_FIRE = 2;
    public static final int ACTION_RELOAD = 3;
    public static final int ACTION_MELEE = 4;

    // ---- Synced data -----------------------------------------------------
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.defineId(OrcBloodlineHunterEntity.class, EntityDataSerializers.INT);

    // ---- GeckoLib --------------------------------------------------------
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Ticks remaining in the current ranged wind-up/fire/reload. */
    private int actionTicks = 0;
    /** After firing, keep the fire window playing for FIRE_ANIM_TICKS. */
    private int fireTicks = 0;
    /** After firing, run a reload cycle before the next aim. */
    private int reloadTicks = 0;
    /** Ticks until the next melee hit lands. */
    private int meleeHitCooldown = 0;
    /** Hits delivered in the current melee swing (gates the sweep). */
    private int meleeHitsDone = 0;
    /** Gap ticks before the next melee swing. */
    private int meleeGap = 0;

    /**
     * Last clip name handed to the controller; animPredicate calls setAnimation only when its
     * choice differs, so a playing clip is not restarted every frame.
     */
    private String currentAnim = "";

    /**
     * Clip names the controller plays, chosen by animPredicate from the synced action or from
     * movement.
     */
    private static final String ANIM_FIRE = "射击";
    private static final String ANIM_RELOAD = "换弹";
    private static final String ANIM_AIM = "举弩";
    private static final String ANIM_MELEE = "近战攻击";
    private static final String ANIM_WALK = "向前走路";
    private static final String ANIM_IDLE = "眨眼";

    /**
     * The constructor also empties both hands, so nothing is shown or used as a held weapon.
     */
    public OrcBloodlineHunterEntity(EntityType<? extends OrcBaseEntity> type, Level level) {
        super(type, level);
        // No held items — melee is bare-handed.
        setItemSlot(EquipmentSlot.MAINHAND, net.minecraft.world.item.ItemStack.EMPTY);
        setItemSlot(EquipmentSlot.OFFHAND, net.minecraft.world.item.ItemStack.EMPTY);
    }

    // ----- Synced data --------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Registers the action with the idle default, so clients read idle until the server first
        // changes it.
        builder.define(DATA_ACTION, ACTION_IDLE);
    }

    // ----- Attributes ----------------------------------------------------

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        // ATTACK_DAMAGE matches MELEE_HIT_DAMAGE, but dealMeleeHit passes the constant directly
        // rather than reading this attribute.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ARMOR, BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ATTACK_SPEED, 1.0)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    public static net.minecraft.world.entity.EntityType.Builder<OrcBloodlineHunterEntity> entityTypeBuilder() {
        return net.minecraft.world.entity.EntityType.Builder
                .of(OrcBloodlineHunterEntity::new, net.minecraft.world.entity.MobCategory.MONSTER)
                .sized(BB_WIDTH, BB_HEIGHT);
    }

    // ----- Goals ---------------------------------------------------------

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence: swimming first, then the attack goal, then scavenging,
        // strolling and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new BloodlineHunterAttackGoal(this, 1.0D));
        goalSelector.addGoal(2, new OrcScavengeGoal(this));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // Retaliating against whatever hurt the orc comes before any player, hostile-mob or
        // iron-golem targeting.
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Hunts hostile mobs (those implementing Enemy) but excludes OrcMob, so orcs never pick
        // each other as targets.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.Mob.class, true,
                target -> target instanceof net.minecraft.world.entity.monster.Enemy
                        && !(target instanceof com.renribex.entity.OrcMob)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this,
                net.minecraft.world.entity.animal.IronGolem.class, true));
    }

    // ----- Combat flags --------------------------------------------------

    @Override
    public boolean isSunBurnTick() { return false; }

    /** Orcs dodge — see OrcBaseEntity.hasDodge(). */
    @Override
    public boolean hasDodge() { return true; }

    // ----- Action sync ---------------------------------------------------

    public int getAction() { return entityData.get(DATA_ACTION); }

    /**
     * Skips the write when the value is unchanged; tick calls this on nearly every server tick.
     */
    private void setAction(int action) {
        if (entityData.get(DATA_ACTION) != action) entityData.set(DATA_ACTION, action);
    }

    public boolean isMeleeing() { return getAction() == ACTION_MELEE; }

    /**
     * True through the wind-up and the fire window, false during reload.
     */
    public boolean isAiming() {
        int a = getAction();
        return a == ACTION_AIM || a == ACTION_FIRE;
    }

    // ----- Server tick --------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server; clients learn the state solely through
        // DATA_ACTION.
        if (level().isClientSide()) return;

        // Post-fire reload cycle runs unconditionally — keeps running even
        // if the target dies after the shot.
        if (fireTicks > 0) {
            // Mirrors the remaining fire ticks into actionTicks; after FIRE_ANIM_TICKS ticks (10)
            // the reload is armed for the following tick.
            setAction(ACTION_FIRE);
            actionTicks = fireTicks;
            if (--fireTicks <= 0) reloadTicks = RELOAD_TICKS;
            return;
        }
        // Together with the fire window this locks the orc for 30 ticks after each shot, ignoring
        // the target even at melee range.
        if (reloadTicks > 0) {
            setAction(ACTION_RELOAD);
            actionTicks = reloadTicks;
            if (--reloadTicks <= 0) {
                // Played once, on the tick the reload counter reaches zero.
                level().playSound(null, getX(), getY(), getZ(),
                        net.minecraft.sounds.SoundEvents.CROSSBOW_LOADING_END,
                        net.minecraft.sounds.SoundSource.HOSTILE, 0.9f, 1.0f);
            }
            return;
        }

        // Distances are compared squared: 36 for melee, 256 for ranged.
        LivingEntity target = getTarget();
        boolean valid = target != null && target.isAlive();
        boolean inMelee = valid && distanceToSqr(target) <= MELEE_RANGE * MELEE_RANGE;
        boolean inRanged = valid && distanceToSqr(target) <= RANGED_REACH * RANGED_REACH;

        // Mid-swing: keep the staged hits landing no matter where the target is.
        if (getAction() == ACTION_MELEE && actionTicks > 0) {
            // Checked before the range tests, so a started swing always runs its full 20 ticks;
            // dealMeleeHit checks distance for each hit.
            advanceMelee();
            return;
        }

        // Entering melee range drops any aim in progress, since actionTicks is cleared and the
        // action becomes idle.
        if (inMelee) {
            // Up close: swing once the gap after the last swing has elapsed.
            setAction(ACTION_IDLE);
            actionTicks = 0;
            // Starting from meleeGap 0, the first decrement gives -1 and the swing starts at once;
            // after a swing the gap of 10 takes 10 ticks in range to run out.
            if (--meleeGap <= 0) startMelee(target);
            return;
        }
        // Leaving melee range clears the gap, so the next approach swings immediately.
        meleeGap = 0;

        if (inRanged) {
            advanceRanged(target);
            return;
        }

        // Out of both ranges: hold fire / reset.
        resetAction();
    }

    // ----- Melee ---------------------------------------------------------
    // Ten hits land over the swing; the sweep effect fires on the first hit.

    private void startMelee(LivingEntity target) {
        // The hit cooldown starts at the interval, so the first hit waits for the second
        // advanceMelee call rather than landing on the start tick.
        actionTicks = MELEE_ANIM_TICKS;
        meleeHitCooldown = MELEE_HIT_INTERVAL_TICKS;
        meleeHitsDone = 0;
        setAction(ACTION_MELEE);
        level().playSound(null, getX(), getY(), getZ(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 0.9f);
    }

    /**
     * Trace over 20 calls: the cooldown goes 2→1 (no hit), then 1→0 (hit, reset to 2), repeating,
     * so hits land on calls 2, 4, …, 20. That makes 10 hits, the last on the same call where
     * actionTicks reaches zero and the gap of 10 is set.
     */
    private void advanceMelee() {
        if (meleeHitCooldown > 0) meleeHitCooldown--;
        // Land the next hit when due.
        if (meleeHitCooldown <= 0 && meleeHitsDone < MELEE_HITS) {
            meleeHitCooldown = MELEE_HIT_INTERVAL_TICKS;
            meleeHitsDone++;
            dealMeleeHit();
        }
        if (--actionTicks <= 0) {
            actionTicks = 0;
            meleeGap = MELEE_GAP_TICKS;
            setAction(ACTION_IDLE);
        }
    }

    /**
     * Reads the current target each time, so a swing can strike a new target set mid-swing;
     * meleeHitsDone has already been incremented, so the first hit sees 1 and gets the sweep.
     */
    private void dealMeleeHit() {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        double reach = MELEE_RANGE + MELEE_GRACE;
        if (distanceToSqr(target) > reach * reach) return;
        // Clearing the damage-immunity window lets hits 2 ticks apart all register instead of
        // being absorbed.
        target.invulnerableTime = 0;
        com.renribex.util.NoKnockback.hurt(target,
                level().damageSources().mobAttack(this), MELEE_HIT_DAMAGE);
        // The sweep fires only on the first hit of the swing, not on every hit.
        if (meleeHitsDone <= 1) com.renribex.util.MeleeSweep.trigger(this, target);
    }

    // ----- Ranged --------------------------------------------------------
    // Aim, fire, reload, repeat.

    private void advanceRanged(LivingEntity target) {
        // The call that enters AIM sets 10 ticks; the next 10 calls count down, and the bolt is
        // fired on the tenth. The action stays AIM for that tick, and the fire branch of tick
        // switches it to FIRE on the next one.
        if (getAction() == ACTION_AIM) {
            if (--actionTicks <= 0) {
                fireBolt(target);
                fireTicks = FIRE_ANIM_TICKS;
            }
            return;
        }
        // Reached from idle, or right after a reload finishes with the target still in range.
        setAction(ACTION_AIM);
        actionTicks = AIM_TICKS;
    }

    /** Fire a bolt aimed at the target's centre. */
    private void fireBolt(LivingEntity target) {
        if (!(level() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        BloodlineBoltEntity bolt = ModEntities.BLOODLINE_BOLT.get().create(sl);
        if (bolt == null) return;
        // Launch point at 0.6 of the hunter's height; the aim vector points at the target's
        // mid-height.
        net.minecraft.world.phys.Vec3 from =
                new net.minecraft.world.phys.Vec3(getX(), getY() + getBbHeight() * 0.6, getZ());
        net.minecraft.world.phys.Vec3 aim = new net.minecraft.world.phys.Vec3(
                target.getX() - from.x,
                target.getY() + target.getBbHeight() * 0.5 - from.y,
                target.getZ() - from.z);
        // Guards against normalizing a zero vector when the target sits at the launch point; the
        // sound and arm swing still play without a bolt.
        if (aim.lengthSqr() > 1.0e-6) {
            bolt.shoot(this, from, aim.normalize(), 0.0);
            sl.addFreshEntity(bolt);
        }
        // Crossbow release sound.
        playSound(net.minecraft.sounds.SoundEvents.CROSSBOW_SHOOT, 1.0f,
                0.95f + getRandom().nextFloat() * 0.1f);
        swing(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    // ----- Reset ---------------------------------------------------------

    private void resetAction() {
        // Fire and reload counters are not touched here; they are already zero, because their
        // branches return earlier in tick.
        if (getAction() != ACTION_IDLE) setAction(ACTION_IDLE);
        actionTicks = 0;
        meleeHitCooldown = 0;
        meleeHitsDone = 0;
    }

    // ----- Loot ----------------------------------------------------------

    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level,
                                       net.minecraft.world.damagesource.DamageSource src, boolean killed) {
        super.dropCustomDeathLoot(level, src, killed);
        dropOrcScrap(2, 4);
        // Up to four arrows.
        int arrows = random.nextInt(5);
        if (arrows > 0) spawnAtLocation(new net.minecraft.world.item.ItemStack(
                net.minecraft.world.item.Items.ARROW, arrows));
    }

    // ----- GeckoLib ------------------------------------------------------

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllers) {
        // The third argument is the transition length in ticks between clips.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    /**
     * Priority runs melee, reload, fire, aim, then walking when on the ground with horizontal
     * speed above about 0.032 blocks per tick (0.001 squared), else idle.
     */
    private <E extends OrcBloodlineHunterEntity> PlayState animPredicate(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // Reads the synced action directly, so on the client this reflects what the server last
        // sent.
        int action = entity.entityData.get(DATA_ACTION);
        String next;
        if (action == ACTION_MELEE) next = ANIM_MELEE;
        else if (action == ACTION_RELOAD) next = ANIM_RELOAD;
        else if (action == ACTION_FIRE) next = ANIM_FIRE;
        else if (action == ACTION_AIM) next = ANIM_AIM;
        else if (entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 0.001)
            next = ANIM_WALK;
        else next = ANIM_IDLE;
        if (!next.equals(currentAnim)) {
            currentAnim = next;
            // Action clips are played once with thenPlay, while walking and idle loop with
            // thenLoop.
            if (ANIM_MELEE.equals(next))
                state.getController().setAnimation(software.bernie.geckolib.animation.RawAnimation.begin().thenPlay(ANIM_MELEE));
            else if (ANIM_RELOAD.equals(next))
                state.getController().setAnimation(software.bernie.geckolib.animation.RawAnimation.begin().thenPlay(ANIM_RELOAD));
            else if (ANIM_FIRE.equals(next))
                state.getController().setAnimation(software.bernie.geckolib.animation.RawAnimation.begin().thenPlay(ANIM_FIRE));
            else if (ANIM_AIM.equals(next))
                state.getController().setAnimation(software.bernie.geckolib.animation.RawAnimation.begin().thenPlay(ANIM_AIM));
            else if (ANIM_WALK.equals(next))
                state.getController().setAnimation(software.bernie.geckolib.animation.RawAnimation.begin().thenLoop(ANIM_WALK));
            else
                state.getController().setAnimation(software.bernie.geckolib.animation.RawAnimation.begin().thenLoop(ANIM_IDLE));
        }
        // Always continues, so the controller never stops; the chosen clip simply persists until a
        // different one is selected.
        return PlayState.CONTINUE;
    }
}
