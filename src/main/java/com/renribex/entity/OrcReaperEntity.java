/*
 * Defines a ranged hostile mob that alternates between bullets and a rice-cooker bomb, and can
 * hover above nearby blocks. Its goals, including OrcReaperFlightGoal and the anonymous ground
 * ranged goal, call performRangedAttack. That method picks a bomb when the bomb cooldown has
 * expired and the mob is on the ground, and a spread-adjusted bullet otherwise. Server-side
 * counters in tick drive the bomb cooldown, the 18-attack reload window and the shooting flag. The
 * two synced booleans carry shooting and flying state to the client, where animPredicate chooses
 * the body animation from them.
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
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
 * Orc Reaper.
 *
 * - Base: 50 HP / 15 armor / 9 attack / 0.35 speed
 * - Flies up to a nearby perch when boxed in by blocks (see OrcReaperFlightGoal)
 * - Fires OrcBulletEntity shots with a small random spread
 * - Signature skill: throws a rice-cooker bomb toward the target.
 *   Cooldown: 30 seconds (600 ticks), only thrown while on the ground.
 * - After 18 total attacks (fire + rice-cooker), enters 50-tick reload window
 */
public class OrcReaperEntity extends OrcRangedMob implements GeoEntity, WastelandOrc {

    /**
     * Read only by createAttributes; changing these alters every newly created reaper's base
     * stats.
     */
    private static final double BASE_MAX_HEALTH = 50.0;
    private static final double BASE_ARMOR = 15.0;
    private static final double BASE_ATTACK_DAMAGE = 9.0;
    private static final double MOVEMENT_SPEED = 0.35;
    private static final double FOLLOW_RANGE = 32.0;

    /**
     * How many server ticks DATA_SHOOTING stays true after a bullet or bomb, which is how long the
     * client keeps choosing the shoot animation.
     */
    private static final int SHOOT_ANIM_TICKS = 5;
    // 30 seconds between rice-cooker bombs
    private static final int BOMB_COOLDOWN_TICKS = 20 * 30;

    /**
     * Spread is recomputed on every call, so any change in OrcAim.spreadBonus applies to the next
     * shot; with a zero bonus both yaw and pitch vary by up to ±5 degrees.
     */
    private static float spread() { return 5.0f + OrcAim.spreadBonus(); }

    /**
     * Synced to clients so animPredicate can see when a shot was fired; only server code sets it.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHOOTING =
        SynchedEntityData.defineId(OrcReaperEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set by OrcReaperFlightGoal through setFlying; tick turns it into no-gravity on the server,
     * and the client reads it to pick the flight animation.
     */
    private static final EntityDataAccessor<Boolean> DATA_FLYING =
        SynchedEntityData.defineId(OrcReaperEntity.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int shootAnimTicks = 0;
    /**
     * Starts at 0, so the first ground attack after spawning is always a bomb.
     */
    private int bombCooldown = 0;
    private static final int RELOAD_AFTER = 18;
    private static final int RELOAD_TICKS = 50;
    /**
     * Counts bullets and bombs together; onAttackFired resets it when a reload starts, and tick
     * resets it again when the reload ends.
     */
    private int attackCount = 0;
    private boolean reloading = false;
    private int reloadTimer = 0;
    /**
     * Client-side memory of the last animation chosen, so the controller is only given a new
     * animation when the choice changes.
     */
    private String currentAnim = "";
    private boolean blinkStarted = false;

    private static final String ANIM_SHOOT = "开火";
    private static final String ANIM_FLY = "飞行";
    private static final String ANIM_WALK = "收割者向前走路";
    private static final String ANIM_IDLE = "举枪瞄准";

    /**
     * Clears the main-hand slot, so the mob spawns with no held item.
     */
    public OrcReaperEntity(EntityType<? extends OrcRangedMob> type, Level level) {
        super(type, level);
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SHOOTING, false);
        builder.define(DATA_FLYING, false);
    }

    /**
     * Gravity is switched before super.tick, so this tick's movement already uses the current
     * flying state.
     */
    @Override
    public void tick() {
        // Flying = no gravity
        if (!this.level().isClientSide) {
            this.setNoGravity(isFlying());
        }
        super.tick();
        if (!this.level().isClientSide) {
            // After a shot, 5 ticks pass before the flag drops back to false and the client leaves
            // the shoot animation.
            if (shootAnimTicks > 0) {
                shootAnimTicks--;
                if (shootAnimTicks == 0) {
                    this.entityData.set(DATA_SHOOTING, false);
                }
            }
            if (bombCooldown > 0) {
                bombCooldown--;
            }
            // A reload that starts with 50 ticks ends on the 50th server tick after it starts;
            // performRangedAttack and the ground ranged goal are blocked until then.
            if (reloading) {
                reloadTimer--;
                if (reloadTimer <= 0) {
                    reloading = false;
                    attackCount = 0;
                }
            }
        }
    }

    public boolean isFlying() {
        return this.entityData.get(DATA_FLYING);
    }

    public void setFlying(boolean flying) {
        this.entityData.set(DATA_FLYING, flying);
    }

    /**
     * Always reports no fall damage, so landing from a perch when the flight goal stops flying
     * does not hurt the reaper.
     */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void travel(Vec3 travelVector) {
        // While flying, the input vector is ignored and the mob moves by exactly the velocity the
        // flight goal sets each tick. No gravity or drag from super.travel is applied in this
        // branch.
        if (isFlying()) {
            double dx = getDeltaMovement().x;
            double dy = getDeltaMovement().y;
            double dz = getDeltaMovement().z;
            this.move(MoverType.SELF, new Vec3(dx, dy, dz));
        } else {
            super.travel(travelVector);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ARMOR, BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED, 1.0)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    /**
     * The 2.0 height feeds getBbHeight, which performRangedAttack uses for the muzzle height and
     * throwRiceCookerBomb uses for the spawn height.
     */
    public static EntityType.Builder<OrcReaperEntity> entityTypeBuilder() {
        return EntityType.Builder.<OrcReaperEntity>of(OrcReaperEntity::new, MobCategory.MONSTER).sized(0.6F, 2.0F);
    }

    @Override
    protected void registerGoals() {
        // The flight goal at priority 1 claims the MOVE and LOOK flags, so while it runs it
        // excludes lower goals that need them. The kite and ranged goals also check isFlying
        // themselves.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new OrcReaperFlightGoal(this)); // flies to a perch and shoots from it
        // Ground ranged fallback with kiting
        this.goalSelector.addGoal(2, new OrcScavengeGoal(this));
        this.goalSelector.addGoal(3, new OrcReaperKiteGoal(this));
        this.goalSelector.addGoal(4, createRangedGoal());
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation comes first, then players, then Enemy mobs other than OrcMob (so orcs do not
        // fight each other), then iron golems.
        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Can also target hostile mobs
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this, Mob.class, true,
                target -> target instanceof Enemy
                        && !(target instanceof OrcMob)));
        // Iron golems are targeted too
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
                this, IronGolem.class, true));
    }

    @Override
    protected Goal createRangedGoal() {
        // Ground-only ranged attack, paused while reloading
        OrcReactionRangedGoal goal = new OrcReactionRangedGoal(
                this, 1.0, getRangedInterval(), 16.0f) {
            @Override
            public boolean canUse() {
                // Both checks are repeated in canContinueToUse, so a ground attack in progress
                // stops as soon as the reaper takes off or a reload begins.
                return !OrcReaperEntity.this.isFlying() && !OrcReaperEntity.this.isReloading() && super.canUse();
            }
            @Override
            public boolean canContinueToUse() {
                return !OrcReaperEntity.this.isFlying() && !OrcReaperEntity.this.isReloading() && super.canContinueToUse();
            }
        };
        return goal;
    }

    /**
     * A 5-tick interval used by the ground ranged goal and as the flight goal's attack cooldown.
     */
    @Override
    protected int getRangedInterval() {
        return 5;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float distanceFactor) {
        // Projectiles are only spawned on the server; on the client this method does nothing.
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        // Covers callers such as the flight goal that do not check isReloading. An attack
        // requested during a reload is dropped without counting toward the next reload.
        if (reloading) return;
        // A bomb is thrown only when the cooldown is 0 and the reaper is on the ground. Otherwise
        // a bullet is fired, so a flying reaper only shoots bullets.
        if (bombCooldown <= 0 && !isFlying()) {
            throwRiceCookerBomb(serverLevel, target);
            onAttackFired();
        } else {
            // Aim at the target with a random yaw/pitch spread.
            Vec3 eye = new Vec3(this.getX(),
                                this.getY() + this.getBbHeight() * 0.6,
                                this.getZ());
            // Build a direction vector at the target's center, not the feet.
            Vec3 targetCenter = new Vec3(target.getX(),
                                         target.getY() + target.getBbHeight() * 0.5,
                                         target.getZ());
            // The muzzle sits at 60% of the reaper's height (1.2 blocks for a 2.0-high hitbox) and
            // aims at the target's mid-height.
            Vec3 dir = targetCenter.subtract(eye);
            Vec3 norm = dir.normalize();
            Vec3 shooterVec = norm;
            // If the reaper and target share a point, the direction is zero and the unspread zero
            // vector is passed on; the length check avoids building angles from it.
            if (norm.lengthSqr() > 1.0e-6) {
                double horizontalDist = Math.sqrt(norm.x * norm.x + norm.z * norm.z);
                // Yaw follows the convention that the later sin/cos step inverts. For a target due
                // +X, norm is (1,0,0), yaw is atan2(-1,0) = -90 degrees, and sx = -sin(-90°) = 1
                // recovers +X.
                float yaw   = (float)(Mth.atan2(-norm.x, norm.z) * Mth.RAD_TO_DEG);
                float pitch = (float)(Mth.atan2(norm.y, Math.max(horizontalDist, 1.0e-6)) * Mth.RAD_TO_DEG);
                // Each axis gets an independent uniform offset in [-spread, +spread] degrees.
                yaw   += (this.random.nextFloat() * 2.0F - 1.0F) * spread();
                pitch += (this.random.nextFloat() * 2.0F - 1.0F) * spread();
                float rad = (float) (Math.PI / 180.0);
                float yawR = yaw * rad;
                float pitchR = pitch * rad;
                // Rebuilds a unit vector from the perturbed yaw and pitch, using the same axes as
                // the yaw/pitch computation above.
                double sx = -Mth.sin(yawR) * Mth.cos(pitchR);
                double sy = Mth.sin(pitchR);
                double sz = Mth.cos(yawR) * Mth.cos(pitchR);
                shooterVec = new Vec3(sx, sy, sz);
            }
            // If the entity type cannot create an instance, no bullet is spawned, but the sound,
            // swing and attack count still happen.
            OrcBulletEntity bullet = ModEntities.ORC_BULLET.get().create(serverLevel);
            if (bullet != null) {
                bullet.shoot(this, eye, shooterVec, 9.0);
                bullet.setDoubleVsLowArmor(true);
                serverLevel.addFreshEntity(bullet);
            }
            playSound(ModSounds.SHOOTER_FIRE.get(), 1.0f,
                0.9f + this.getRandom().nextFloat() * 0.2f);
            this.swing(InteractionHand.MAIN_HAND);
            // Starting the 5-tick shooting window here is what makes tick later clear
            // DATA_SHOOTING.
            shootAnimTicks = SHOOT_ANIM_TICKS;
            this.entityData.set(DATA_SHOOTING, true);
            onAttackFired();
        }
    }

    /**
     * On the 18th counted attack, a 50-tick reload starts and the counter returns to 0.
     */
    private void onAttackFired() {
        attackCount++;
        if (attackCount >= RELOAD_AFTER) {
            reloading = true;
            reloadTimer = RELOAD_TICKS;
            attackCount = 0;
        }
    }

    /**
     * Read by the anonymous ground ranged goal to pause while a reload is running.
     */
    public boolean isReloading() {
        return reloading;
    }

    /**
     * Orc Reaper signature skill: lobs a rice-cooker bomb toward the target.
     * Usable once every 30 seconds.
     */
    private void throwRiceCookerBomb(ServerLevel serverLevel, LivingEntity target) {
        // Purely ballistic "snowball" lob toward the current target position.
        double dx = target.getX() - this.getX();
        // Only the horizontal offset is used. The height difference to the target does not change
        // the throw.
        double dz = target.getZ() - this.getZ();
        double horizDist = Math.sqrt(dx * dx + dz * dz);
        // When the target is directly above or below, the horizontal direction falls back to zero
        // and the bomb is launched straight up at 0.35.
        double nx = horizDist > 0.0001 ? dx / horizDist : 0.0;
        double nz = horizDist > 0.0001 ? dz / horizDist : 0.0;

        // Spawn right at the Reaper, slightly in front
        Vec3 spawnPos = new Vec3(
            this.getX() + nx * 0.4,
            this.getY(1.0) + 0.5,
            this.getZ() + nz * 0.4);

        // Straight ballistic arc at horizontal + slight up-tilt.
        double speed = 1.1;
        // The velocity does not depend on distance. For a target due +X it is always (1.1, 0.35,
        // 0), so how far the bomb lands is set by the bomb's own physics, not by the target's
        // range.
        double upAngle = 0.35;
        Vec3 motion = new Vec3(nx * speed, upAngle, nz * speed);

        // The bomb is placed 0.4 blocks toward the target and 0.5 above the top of the hitbox (2.5
        // above the feet for a 2.0 height). The owner UUID is recorded on it.
        RiceCookerBombEntity bomb = ModEntities.RICE_COOKER_BOMB.get().create(serverLevel);
        if (bomb != null) {
            bomb.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            bomb.setDeltaMovement(motion);
            bomb.setOwnerUUID(this.getUUID());
            serverLevel.addFreshEntity(bomb);
        }

        playSound(SoundEvents.SNOWBALL_THROW, 1.0f, 0.85f);
        this.swing(InteractionHand.MAIN_HAND);
        shootAnimTicks = SHOOT_ANIM_TICKS;
        this.entityData.set(DATA_SHOOTING, true);
        // The cooldown is set even if bomb creation failed, so the next bomb attempt waits the
        // full 600 ticks.
        bombCooldown = BOMB_COOLDOWN_TICKS;
    }


    @Override
    public void applyPower(int level) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Body animation with a 4-tick transition
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
        // The blink loop is started once on the first evaluation, then left running with no
        // further changes.
        controllers.add(new AnimationController<OrcReaperEntity>(this, "blink", 0, state -> {
            if (!blinkStarted) {
                blinkStarted = true;
                return state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"));
            }
            return PlayState.CONTINUE;
        }));
    }

    /**
     * Priority is shooting, then flying, then walking on the ground (squared horizontal speed
     * above 0.001), then idle with the weapon raised.
     */
    private <E extends OrcReaperEntity> PlayState animPredicate(AnimationState<E> state) {
        E entity = state.getAnimatable();
        String next;
        if (entity.entityData.get(DATA_SHOOTING)) {
            next = ANIM_SHOOT;
        } else if (entity.isFlying()) {
            next = ANIM_FLY;
        } else if (entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            next = ANIM_WALK;
        } else {
            next = ANIM_IDLE;
        }

        // Animations are only replaced when the choice changes, so a looping animation is not
        // restarted every frame. Shooting plays once, while every other state loops.
        if (!next.equals(currentAnim)) {
            currentAnim = next;
            if (ANIM_SHOOT.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_SHOOT));
            } else if (ANIM_FLY.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_FLY));
            } else if (ANIM_WALK.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_WALK));
            } else {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_IDLE));
            }
        }
        return PlayState.CONTINUE;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean hitByPlayer) {
        super.dropCustomDeathLoot(level, source, hitByPlayer);

        int lootingLevel = 0;
        // Only sources with a weapon item are checked for Looting; other sources keep lootingLevel
        // at 0.
        ItemStack weapon = source.getWeaponItem();
        if (weapon != null) {
            var enchantRegistry = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            Holder<Enchantment> lootingHolder = enchantRegistry.getHolderOrThrow(Enchantments.LOOTING);
            lootingLevel = EnchantmentHelper.getItemEnchantmentLevel(lootingHolder, weapon);
        }

        // Scrap is 3 to 8. With Looting 3, nextInt(4) adds 0 to 3, for up to 11.
        int scrapCount = 3 + this.random.nextInt(6); // 3-8
        if (lootingLevel > 0) {
            scrapCount += this.random.nextInt(lootingLevel + 1);
        }
        this.spawnAtLocation(new ItemStack(ModItems.ORC_SCRAP.get(), scrapCount));

        // Gunpowder drops 1 to 3 every time, regardless of Looting.
        this.spawnAtLocation(new ItemStack(Items.GUNPOWDER, 1 + this.random.nextInt(3)));

        // Healing needle and painkiller each drop one item on an independent 50% roll.
        int needles = this.random.nextInt(2); // 0-1
        if (needles > 0) {
            this.spawnAtLocation(new ItemStack(ModItems.HEALING_NEEDLE.get(), needles));
        }
        int painkillers = this.random.nextInt(2); // 0-1
        if (painkillers > 0) {
            this.spawnAtLocation(new ItemStack(ModItems.PAINKILLER.get(), painkillers));
        }
    }
}
