/*
 * Runs a slow turret mob that, on the server each tick, turns toward its current target and, once
 * it is in range, aligned and off cooldown, spawns a GoblinBomberEntity at its muzzle and throws
 * it in a jittered direction. Two synced booleans carry state to the client. The firing flag,
 * driven by the fireAnimTicks countdown, picks between the two animations in bodyAnim. The impact
 * flag is raised by the one-time airdrop landing effect and cleared by a tick counter. The airdrop
 * path keys off a persistent-data flag: while it is set the entity trails smoke, and its first
 * tick on the ground removes the flag and plays the landing blast and knockback.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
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
 * Goblin Bazooka — a grounded, tank-like bomb launcher.
 * <p>
 * - Tall resilient frame (100 HP, 15 armor).
 * - Slow tracked advance (0.10).
 * - Locks onto players, non-orc hostile mobs and iron golems within 48 blocks.
 * - When aligned with a target it launches a {@link GoblinBomberEntity}
 *   bomb on a gravity arc toward the target.
 * - While firing, plays the 开火 (fire) animation.
 */
public class GoblinBazookaEntity extends PathfinderMob implements SeaOrcMob, WarMachine, GeoEntity {

    /**
     * Both firing and the FOLLOW_RANGE attribute use this distance; tick compares squared
     * distances, so the test is distSqr <= 2304.
     */
    private static final double AIM_RANGE      = 48.0;
    /**
     * Ticks of cooldown after a shot. Because tick returns on the very tick the counter reaches
     * zero, shots come at most once every 21 ticks while the target stays in range.
     */
    private static final int    FIRE_INTERVAL  = 20;
    /**
     * Degrees of yaw error allowed before firing. At the 6-degree turn rate, a target 90 degrees
     * off becomes shootable after 13 ticks (75 / 6 rounded up).
     */
    private static final float  ALIGN_TOLERANCE = 15f;
    /** Launch-cone half-angle; base turret spread plus the bonus from OrcAim. */
    private static float spread() { return 8.0f + com.renribex.util.OrcAim.spreadBonus(); }

    /**
     * Ticks until the next shot may be tried. It only counts down while a live target is within
     * AIM_RANGE, so it holds its value while no target is in range.
     */
    int fireCooldown = 0;
    /** Counts down after each shot; while >0 the entity plays the fire animation. */
    int fireAnimTicks = 0;

    /** Whether the bazooka is currently firing (propagates to the animation controller). */
    private static final EntityDataAccessor<Boolean> DATA_FIRING =
            SynchedEntityData.defineId(GoblinBazookaEntity.class, EntityDataSerializers.BOOLEAN);

    /** Whether the bazooka just landed from an airdrop and is playing the impact effect. */
    private static final EntityDataAccessor<Boolean> DATA_IMPACT =
            SynchedEntityData.defineId(GoblinBazookaEntity.class, EntityDataSerializers.BOOLEAN);

    /** Number of ticks the impact flag stays set after landing. */
    private static final int IMPACT_DURATION_TICKS = 30;
    /**
     * Ticks the impact flag has been up; reset to zero both when the landing effect raises the
     * flag and when tick clears it.
     */
    private int impactTicks = 0;

    /**
     * Reads the synced flag, so it gives the same answer on the client, where bodyAnim calls it.
     */
    public boolean isFiring() {
        return entityData.get(DATA_FIRING);
    }

    /**
     * Only tick writes this, from the fireAnimTicks countdown.
     */
    private void setFiring(boolean firing) {
        entityData.set(DATA_FIRING, firing);
    }

    /**
     * Synced, so the client sees the flag that the server raised in playAirdropImpact.
     */
    public boolean isImpacting() {
        return entityData.get(DATA_IMPACT);
    }

    /**
     * One GeckoLib cache per entity, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Looped for as long as the entity is not firing, so it also plays while the entity stands
     * still.
     */
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("向前移动");
    /**
     * Played once rather than looped; bodyAnim re-selects it on every update while the firing flag
     * stays up.
     */
    private static final RawAnimation FIRE_ANIM = RawAnimation.begin().thenPlay("开火");

    public GoblinBazookaEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both flags start false, so a new or loaded entity shows the looping animation and no
        // impact effect.
        builder.define(DATA_FIRING, false);
        builder.define(DATA_IMPACT, false);
    }

    // ── Attributes ─────────────────────────────────────────────────────────

    public static AttributeSupplier.Builder createAttributes() {
        // Zero attack damage, because all harm comes from the launched bombs. The 0.9 knockback
        // resistance keeps it mostly in place, and the follow range equals AIM_RANGE so targets
        // are tracked as far as they can be shot.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.ARMOR, 15.0)
                .add(Attributes.MOVEMENT_SPEED, 0.10)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.FOLLOW_RANGE, AIM_RANGE);
    }

    public static EntityType.Builder<GoblinBazookaEntity> entityTypeBuilder() {
        // Hitbox 1.6 wide and 1.8 tall; fire spawns bombs 1.4 above the feet, inside this height.
        return EntityType.Builder.of(GoblinBazookaEntity::new, MobCategory.MONSTER)
                .sized(1.6f, 1.8f);
    }

    // ── Goals / Abilities ──────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        // Floating has top priority, so in water staying at the surface wins over wandering and
        // looking.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The 0.10 speed modifier multiplies the 0.10 base movement speed, so idle wandering is
        // very slow.
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.10));
        // Lower-priority looking goals; whenever a target is within range, tick overwrites the yaw
        // through turnTowards anyway.
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // Players come first. The two false arguments let a target be chosen without line of sight
        // or a reachable path.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, false, false));
        // Hostile mobs — excluding other orcs, unified under OrcMob
        this.targetSelector.addGoal(2,
                new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, false, false,
                        target -> target instanceof Enemy && !(target instanceof OrcMob)));
        // Iron golems are chosen only after players and hostile mobs.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, false, false));
    }

    // ── Sounds ─────────────────────────────────────────────────────────────

    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        // The anvil placement sound is used for every hurt, whatever the damage source.
        return net.minecraft.sounds.SoundEvents.ANVIL_PLACE;
    }

    // ── Loot ───────────────────────────────────────────────────────────────

    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level,
                                       DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        int looting = 0;
        net.minecraft.world.item.ItemStack weapon = source.getWeaponItem();
        if (weapon != null) {
            net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> lootingHolder =
                    level.registryAccess()
                            .registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                            .getHolderOrThrow(net.minecraft.world.item.enchantment.Enchantments.LOOTING);
            looting = net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(lootingHolder, weapon);
        }
        // Drops 5 to 10 gunpowder (nextInt(6) gives 0 to 5) and 5 to 15 iron ingots (nextInt(11)
        // gives 0 to 10), on top of whatever the superclass drops.
        spawnAtLocation(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.GUNPOWDER, 5 + random.nextInt(6)));
        spawnAtLocation(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_INGOT, 5 + random.nextInt(11)));
    }

    // ── Tick ───────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        // The normal entity tick runs first, so movement and goals are applied before the turret
        // logic below.
        super.tick();
        // Everything below is server-only; the client learns the result only through the two
        // synced flags.
        if (level().isClientSide) return;
        // A dying bazooka stops turning and firing, and its counters freeze where they were.
        if (isDeadOrDying()) return;

        // The ServerLevel is needed for sendParticles and for the impact effect.
        if (level() instanceof ServerLevel level) {
            // ── Airdrop landing detection
            if (getPersistentData().getBoolean("orc_bazooka_airdrop")) {
                if (onGround()) {
                    // The flag is removed before the effect runs, so the landing blast plays once
                    // for each time the flag is set.
                    getPersistentData().remove("orc_bazooka_airdrop");
                    playAirdropImpact(level);
                } else if (tickCount % 2 == 0) {
                    // Smoke and flame are sent only on even ticks while airborne, which halves the
                    // trail's particle traffic.
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                            getX(), getY() + 0.5, getZ(), 2, 0.2, 0.15, 0.2, 0.03);
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMALL_FLAME,
                            getX(), getY() + 0.5, getZ(), 1, 0.15, 0.1, 0.15, 0.05);
                }
            }

            // ── Tick down impact animation timer
            if (isImpacting() && ++impactTicks >= IMPACT_DURATION_TICKS) {
                // playAirdropImpact runs earlier in the same tick, so the counter is first
                // incremented on the landing tick itself; the flag clears when the count reaches
                // 30.
                impactTicks = 0;
                entityData.set(DATA_IMPACT, false);
            }

            LivingEntity target = getTarget();

            // Animate the fire anim (counts down from launch)
            if (fireAnimTicks > 0) fireAnimTicks--;
            // fire sets fireAnimTicks to 10 after this line has run, so the flag rises on the next
            // tick and stays up for 9 ticks (counts 9 down to 1).
            setFiring(fireAnimTicks > 0);

            if (target != null && target.isAlive()) {
                double distSqr = distanceToSqr(target);
                // Out of range, neither turning nor the cooldown countdown happens; the target is
                // kept but not acted on.
                if (distSqr <= AIM_RANGE * AIM_RANGE) {
                    // Turning happens before the cooldown check, so the turret keeps tracking the
                    // target between shots.
                    turnTowards(target);

                    // The early return skips the alignment check on every cooldown tick, including
                    // the one that brings the counter to zero.
                    if (fireCooldown > 0) { fireCooldown--; return; }

                    // wrapDegrees folds the difference into [-180, 180), so a yaw of 350 against a
                    // bearing of 10 gives an error of 20 rather than 340.
                    float yawError = Math.abs(Mth.wrapDegrees(getYRot() - aimYawOf(target)));
                    if (yawError <= ALIGN_TOLERANCE) {
                        // The cooldown is set even if the bomb then fails to spawn inside fire.
                        fireCooldown = FIRE_INTERVAL;
                        fire(target);
                    }
                }
            }
        }
    }

    // ── Aiming ─────────────────────────────────────────────────────────────

    private void turnTowards(LivingEntity target) {
        float targetYaw = aimYawOf(target);
        // approachDegrees moves at most 6 degrees per tick, going the shorter way round.
        setYRot(Mth.approachDegrees(getYRot(), targetYaw, 6.0f));
        // Body and head are pinned to the new yaw, so the rendered model turns together with it.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    private float aimYawOf(LivingEntity target) {
        // Uses the yaw convention where 0 faces +Z and the angle grows toward -X. A target 10
        // blocks away along +X gives atan2(-10, 0) = -90 degrees.
        return (float) (Mth.atan2(-(target.getX() - getX()), target.getZ() - getZ()) * (180.0 / Math.PI));
    }

    // ── Firing ─────────────────────────────────────────────────────────────

    private void fire(LivingEntity target) {
        // fire needs a ServerLevel to spawn the bomb and send the effects.
        if (!(level() instanceof ServerLevel sl)) return;

        double sx = getX();
        // The muzzle point is 1.4 above the feet, on the body's vertical axis.
        double sy = getY() + 1.4;
        double sz = getZ();

        Vec3 aim = new Vec3(target.getX() - sx,
                            target.getY() + target.getBbHeight() * 0.5 - sy,
                            target.getZ() - sz).normalize();
        // Horizontal length of the unit aim vector. The vector points at the target's mid-height,
        // which decides whether the pitch tilts up or down.
        double hDist = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
        // Positive when the target's middle is above the muzzle. The 1e-6 floor keeps the second
        // argument positive, so a target straight overhead gives +90.
        float aimPitch = (float) (Mth.atan2(aim.y, Math.max(hDist, 1.0e-6)) * (180.0 / Math.PI));

        // Spawn the bomb with random dispersion
        float yawJ   = (aimYaw() + (random.nextFloat() * 2f - 1f) * spread()) * Mth.DEG_TO_RAD;
        // Yaw and pitch each get an independent uniform jitter in [-spread, +spread], and spread()
        // is read afresh on every call. Yaw starts from the body's current yaw, which tick has
        // already checked to be within ALIGN_TOLERANCE of the target.
        float pitchJ = (aimPitch  + (random.nextFloat() * 2f - 1f) * spread()) * Mth.DEG_TO_RAD;

        // A unit direction in the same convention as aimYawOf: yaw 0 and pitch 0 give (0, 0, 1),
        // and a positive pitch points upward.
        Vec3 dir = new Vec3(
                -Mth.sin(yawJ) * Mth.cos(pitchJ),
                Mth.sin(pitchJ),
                Mth.cos(yawJ) * Mth.cos(pitchJ)
        );

        // create can return null; in that case only the effects below still play.
        GoblinBomberEntity bomb = ModEntities.GOBLIN_BOMBER.get().create(sl);
        if (bomb != null) {
            // Play the fire animation for 10 ticks
            this.fireAnimTicks = 10;

            bomb.setPos(sx, sy, sz);
            // Hands the bomb its launcher, which GoblinBomberEntity keeps as the attacker for its
            // blast damage.
            bomb.setLastHurtByMob(this);
            // An initial speed of 2.5 blocks per tick; gravity then bends the path into an arc.
            Vec3 vel = dir.scale(2.5);
            bomb.setDeltaMovement(vel);
            bomb.setNoGravity(false);
            sl.addFreshEntity(bomb);
        }

        // Muzzle smoke + sound
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, sx, sy, sz, 4, 0.2, 0.1, 0.2, 0.02);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE, sx, sy - 0.2, sz, 2, 0.1, 0.05, 0.1, 0.01);
        // The pitch varies between 0.9 and 1.1 from shot to shot.
        sl.playSound(null, sx, sy, sz,
                com.renribex.ModSounds.CANNON_FIRE.get(),
                SoundSource.HOSTILE, 1.0f, 0.9f + random.nextFloat() * 0.2f);

        swing(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /**
     * Returns the body's current yaw, which turnTowards keeps steering toward the target.
     */
    private float aimYaw() { return getYRot(); }

    // ── Airdrop ground impact ──────────────────────────────────────────────
    private void playAirdropImpact(ServerLevel level) {
        // The blast sits 0.8 above the feet; the dust ring below uses the feet level instead.
        double x = getX(), y = getY() + 0.8, z = getZ();

        // Trigger shockwave ring animation on client
        entityData.set(DATA_IMPACT, true);
        // Restarting the counter gives a full 30-tick window, even if an earlier impact flag was
        // still up.
        impactTicks = 0;

        // ── Centre blast: big explosion + flame + smoke ───────────────────
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER,
                x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION,
                x, y, z, 20, 2.0, 1.2, 2.0, 0.1);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                x, y, z, 40, 1.5, 1.2, 1.5, 0.25);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                x, y, z, 30, 1.8, 1.0, 1.8, 0.12);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                x, y, z, 80, 2.5, 1.2, 2.5, 0.05);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                x, y + 1.5, z, 50, 2.0, 1.5, 2.0, 0.04);

        // ── Terrain cracks: dirt + gravel blocks launched outward ─────────
        level.sendParticles(
                new net.minecraft.core.particles.BlockParticleOption(
                        net.minecraft.core.particles.ParticleTypes.BLOCK,
                        net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState()),
                x, y, z, 60, 2.0, 1.2, 2.0, 0.25);
        level.sendParticles(
                new net.minecraft.core.particles.BlockParticleOption(
                        net.minecraft.core.particles.ParticleTypes.BLOCK,
                        net.minecraft.world.level.block.Blocks.GRAVEL.defaultBlockState()),
                x, y + 0.5, z, 30, 1.5, 1.5, 1.5, 0.2);

        // ── Expanding dust ring (4 concentric bursts) ─────────────────────
        net.minecraft.core.particles.BlockParticleOption dirtDust = new net.minecraft.core.particles.BlockParticleOption(
                net.minecraft.core.particles.ParticleTypes.BLOCK,
                net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState());
        // r takes the values 2, 4, 6 and 8, giving four rings of 14 points each, 56 particles in
        // all. A count of 1 with zero spread places each particle exactly on its ring.
        for (int r = 2; r <= 8; r += 2) {
            for (int i = 0; i < 14; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                level.sendParticles(dirtDust,
                        x + Math.cos(a) * r, getY() + 0.15, z + Math.sin(a) * r,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // ── Outward debris burst ──────────────────────────────────────────
        for (int i = 0; i < 24; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // spd ranges over [0.5, 1.5).
            double spd = 0.5 + random.nextDouble() * 1.0;
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.ITEM_SNOWBALL,
                    x + Math.cos(a) * 0.5, y + 0.5, z + Math.sin(a) * 0.5,
                    1, Math.cos(a) * spd, 0.5 + random.nextDouble() * 0.8, Math.sin(a) * spd, 0.0);
        }

        // ── Sounds ────────────────────────────────────────────────────────
        level.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE,
                SoundSource.HOSTILE, 2.5f, 0.6f + random.nextFloat() * 0.2f);
        level.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.HOSTILE, 1.8f, 0.8f);
        level.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.ANVIL_LAND,
                SoundSource.HOSTILE, 2.0f, 0.5f);

        // ── Knockback nearby entities ─────────────────────────────────────
        double radius = 8.0;
        // The box is the hitbox grown by 8 on every side, so horizontal distances near its corners
        // can exceed 8. Entities out there get no horizontal push but still get the 0.5 lift.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(radius), ent -> ent != this)) {
            double dx = e.getX() - x, dz = e.getZ() - z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // An entity almost exactly above or below the centre gets no horizontal push, which
            // avoids dividing by a near-zero distance.
            double px = dist > 0.01 ? dx / dist : 0;
            double pz = dist > 0.01 ? dz / dist : 0;
            // Falls off linearly from 1.6 at the centre to 0 at 8 blocks. At 4 blocks the force is
            // 0.8, giving a lift of 0.5 + 0.24 = 0.74.
            double force = 1.6 * Math.max(0.0, 1.0 - dist / radius);
            e.setDeltaMovement(e.getDeltaMovement().add(px * force, 0.5 + force * 0.3, pz * force));
            // Marks the velocity change so that it is sent to clients; players only feel the push
            // this way.
            e.hurtMarked = true;
        }
    }

    // ── Animation ──────────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 2-tick transition between the two animations.
        controllers.add(new AnimationController<>(this, "body", 2, this::bodyAnim));
    }

    private <E extends GoblinBazookaEntity> PlayState bodyAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // Reads the synced flag, so the client shows the fire animation on the same ticks that the
        // server keeps fireAnimTicks above zero.
        if (entity.isFiring()) {
            state.getController().setAnimation(FIRE_ANIM);
        } else {
            state.getController().setAnimation(IDLE_ANIM);
        }
        // CONTINUE keeps the controller running in both branches.
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
