/*
 * A primitive ranged orc: it fires spread-out bullets at its target, plays GeckoLib animations
 * driven by a synced shooting flag, and eventually replaces itself with a stronger orc. Evolution
 * starts either after enough kill credits or once its life clock runs out. Nearby orcs make that
 * clock run faster. Both paths go through tryEvolve, and the evolving flag keeps the replacement
 * from happening twice. Kill count and life ticks are written to and read from save data, so
 * progress survives a reload.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;
import com.renribex.util.OrcAim;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

public class PrimitiveOrcShooterEntity extends OrcRangedMob implements PrimitiveOrcMob, GeoEntity, KillEvolvable {
    private static final double BASE_MAX_HEALTH     = 50.0;
    private static final double BASE_ATTACK_DAMAGE  = 8.0;
    private static final double MOVEMENT_SPEED      = 0.35;
    private static final double FOLLOW_RANGE        = 24.0;
    /**
     * The shooting flag stays set for this many ticks after each shot. The client's animation
     * predicate reads it to hold the bow-raise pose.
     */
    private static final int SHOOT_ANIM_TICKS       = 14;

    /** Kills needed before evolving. */
    private static final int KILLS_TO_EVOLVE = 3;

    /** ~5 minutes of life (sped up by nearby orcs) before {@link #tryEvolve()} is triggered. */
    private static final int EVOLVE_TICKS = 20 * 60 * 5;

    /**
     * This is synced entity data, so the server-side shooting state reaches the client, where
     * animPredicate reads it.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHOOTING =
            SynchedEntityData.defineId(PrimitiveOrcShooterEntity.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int shootAnimTicks = 0;

    // Kill-based evolution progress.
    private int kills = 0;
    private boolean evolving = false;
    // Time-based evolution: nearby orcs add extra ticks to the clock.
    private int lifeTicks = 0;
    /**
     * evoAura is the last nearby-orc count, evoAuraTimer counts down to the next refresh, and
     * evoAccelTicks is the bonus time those orcs have added so far.
     */
    private int evoAura = 0, evoAuraTimer = 0, evoAccelTicks = 0;

    public PrimitiveOrcShooterEntity(EntityType<? extends OrcRangedMob> type, Level level) {
        super(type, level);
        // The main hand is cleared at construction, so the shooter spawns holding nothing.
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SHOOTING, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            if (shootAnimTicks > 0) {
                shootAnimTicks--;
                // The flag is cleared only on the tick the countdown reaches zero. A new shot
                // resets the countdown to 14 and keeps the flag set.
                if (shootAnimTicks == 0) entityData.set(DATA_SHOOTING, false);
            }
            // Time-based evolution; the nearby-orc count is refreshed every 60 ticks.
            if (!evolving) {
                lifeTicks++;
                // evoAuraTimer starts at 0, so the first server tick refreshes the count at once.
                // After that it refreshes every 60 ticks.
                if (--evoAuraTimer <= 0) { evoAuraTimer = 60; evoAura = WastelandOrc.countNearby(this, 24); }
                if (evoAura > 0) evoAccelTicks += evoAura;
                // With 3 nearby orcs, each tick adds 1 life tick plus 3 bonus ticks. The 6000-tick
                // threshold is then reached after 1500 ticks instead of 6000.
                if (lifeTicks + evoAccelTicks >= EVOLVE_TICKS) tryEvolve();
            }
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,        BASE_MAX_HEALTH)
                .add(Attributes.ARMOR,             0.0)
                .add(Attributes.MOVEMENT_SPEED,    MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE,     BASE_ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED,      1.2D)
                .add(Attributes.FOLLOW_RANGE,      FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    public static EntityType.Builder<PrimitiveOrcShooterEntity> entityTypeBuilder() {
        // The hitbox is 0.6 blocks wide and 2.0 blocks tall.
        return EntityType.Builder.of(PrimitiveOrcShooterEntity::new, MobCategory.MONSTER).sized(0.6f, 2.0f);
    }

    // --- OrcRangedMob ---
    @Override protected int getRangedInterval() { return 60; }   // 3s per shot

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Bullets are only spawned on the server. A client-side call returns before any sound or
        // animation.
        if (!(level() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        net.minecraft.world.phys.Vec3 eye = this.getEyePosition();
        // The shot aims from the eye to the target's mid-height (getY(0.5)), not its feet.
        net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(
                target.getX() - eye.x, target.getY(0.5) - eye.y, target.getZ() - eye.z);
        // Spread the shot within a cone around the aim direction.
        net.minecraft.world.phys.Vec3 dir = OrcAim.cone(to.normalize(), this.getRandom());
        OrcBulletEntity bullet = ModEntities.ORC_BULLET.get().create(sl);
        // If create returns null, no bullet is fired, but the sound, swing and shooting flag below
        // still happen.
        if (bullet != null) {
            bullet.shoot(this, eye, dir, 8.0);
            sl.addFreshEntity(bullet);
        }
        // The pitch is randomised between 0.9 and 1.1 so repeated shots don't sound identical.
        this.playSound(ModSounds.SHOOTER_FIRE.get(), 1.0f, 0.9f + this.getRandom().nextFloat() * 0.2f);
        this.swing(InteractionHand.MAIN_HAND);
        shootAnimTicks = SHOOT_ANIM_TICKS;
        entityData.set(DATA_SHOOTING, true);
    }

    // --- PrimitiveOrcMob ---
    @Override
    public void applyPower(int amount) {
        // Intentionally a no-op.
    }

    /** applyPower keeps nothing, so the shooter's power stays 0. */
    public int getPower() { return 0; }

    // --- Evolution ---
    public void onKillCredit() {
        // Kills arriving after evolution has begun, or on the client, are ignored.
        if (evolving || level().isClientSide) return;
        kills++;
        if (kills >= KILLS_TO_EVOLVE) tryEvolve();
    }

    /** Evolve into a Bloodline Hunter (elite chance) or otherwise a Ghost Orc; horde members never evolve. */
    private void tryEvolve() {
        // A true "orc_horde_member" flag in persistent data blocks evolution from both the kill
        // path and the timer path.
        if (getPersistentData().getBoolean("orc_horde_member")) return;
        if (evolving || level().isClientSide) return;
        // The flag is set before the spawn, so a kill credit and the timer firing together cannot
        // create two successors.
        evolving = true;
        if (!(level() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        // If eliteEvolveChance() returns 0.25, about one roll in four yields a Bloodline Hunter.
        // Otherwise a Ghost Orc is spawned.
        EntityType<?> next = random.nextFloat() < eliteEvolveChance()
                ? ModEntities.ORC_BLOODLINE_HUNTER.get() : ModEntities.ORC_GHOST.get();
        OrcBaseEntity fresh = (OrcBaseEntity) next.create(sl);
        // Clearing the flag on a failed create lets a later kill or tick try again.
        if (fresh == null) { evolving = false; return; }
        fresh.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        fresh.setYHeadRot(getYHeadRot());
        // The successor starts at full health, regardless of the shooter's current damage.
        fresh.setHealth(fresh.getMaxHealth());
        net.minecraft.world.entity.LivingEntity tgt = getTarget();
        if (tgt != null) fresh.setTarget(tgt);
        sl.addFreshEntity(fresh);
        // The shooter is removed only after its successor has been added, so the position,
        // rotation and target copied above stay valid.
        discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("OrcGhostEvoKills", kills);
        // evoAura, evoAuraTimer and evoAccelTicks are not written here.
        tag.putInt("OrcGhostEvoLife", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getInt returns 0 for a missing key, so older saves without these tags start with fresh
        // progress.
        kills   = tag.getInt("OrcGhostEvoKills");
        lifeTicks = tag.getInt("OrcGhostEvoLife");
    }

    // --- GeckoLib ---
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
        // The blink controller has a zero-tick transition and loops the same animation forever,
        // independent of the main controller.
        controllers.add(new AnimationController<>(this, "blink", 0, state -> state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))));
    }

    private <E extends PrimitiveOrcShooterEntity> PlayState animPredicate(AnimationState<E> event) {
        E e = event.getAnimatable();
        // Taking damage (hurtTime > 0) shows the same bow-raise animation as shooting.
        if (e.entityData.get(DATA_SHOOTING) || e.hurtTime > 0) {
            event.getController().setAnimation(RawAnimation.begin().thenPlay("举弓"));
        } else if (e.onGround() && e.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            event.getController().setAnimation(RawAnimation.begin().thenLoop("原始兽人射手向前走路"));
        } else {
            event.getController().setAnimation(RawAnimation.begin().thenPlay("举弓"));
        }
        return PlayState.CONTINUE;
    }

    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean hurtByPlayer) {
        super.dropCustomDeathLoot(level, source, hurtByPlayer);
        dropOrcScrap(1, 3);                                      // orc scrap
        // nextInt(3) yields 0 to 2, so 1 to 3 gunpowder drops.
        this.spawnAtLocation(new ItemStack(Items.GUNPOWDER, 1 + random.nextInt(3)));
    }
}
