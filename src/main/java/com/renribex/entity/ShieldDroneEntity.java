/*
 * Moves a player's shield drone on the server each tick. It looks up its owner by UUID and removes
 * itself if that player is not found or is dead. Otherwise it eases toward a post computed from
 * the owner's eyes and look vector, copies the owner's yaw (turned round when rear), then runs the
 * shock check. Owner, shock, rear and lateral come in through the setters and are saved in NBT, so
 * a reloaded drone keeps its post and upgrade; the shock cooldown is not saved and restarts at
 * zero.
 */
package com.renribex.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Shield drone of the exoskeleton's chest slot.
 *
 * <p>It hovers {@link #HOLD_DISTANCE} blocks in front of its owner's eyes, or behind them when
 * {@link #setRear rear}, shifted sideways by {@link #setLateral lateral}, and faces the same way as
 * its post. ExoskeletonGrappleHandler stops every projectile that hits it except the owner's.
 * With the shock upgrade it also zaps enemies that come within {@link #SHOCK_RANGE}.
 * It vanishes when its owner is gone or dead.</p>
 */
public class ShieldDroneEntity extends LivingEntity implements GeoEntity {
    /**
     * Measured along the owner's full look vector, so looking up or down raises or lowers the post
     * as well.
     */
    private static final double HOLD_DISTANCE = 2.0D;
    /** Share of the gap to its post closed each tick. */
    private static final double FOLLOW_RATE = 0.4D;

    /**
     * Added to each side of the drone's own bounding box, so reach is counted from its edges
     * rather than its centre.
     */
    private static final double SHOCK_RANGE = 1.5D;
    private static final float SHOCK_DAMAGE = 4.0f;
    /** 20 ticks = 1 s between shocks. */
    private static final int SHOCK_INTERVAL = 20;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Null until setOwnerUUID or a loaded tag supplies it; a drone without one discards itself on
     * its first server tick.
     */
    private UUID ownerUUID;
    private boolean shockEnabled = false;
    private boolean rear = false;
    /**
     * Blocks along the owner's flat right-hand vector; a negative value puts the drone to the
     * left.
     */
    private float lateral = 0.0f;
    /**
     * Changes only inside tickShock, so it counts down only while shock is enabled.
     */
    private int shockCooldown = 0;

    public ShieldDroneEntity(EntityType<? extends ShieldDroneEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(UUID uuid) { this.ownerUUID = uuid; }
    public void setShockEnabled(boolean shock) { this.shockEnabled = shock; }
    public void setRear(boolean rear) { this.rear = rear; }
    public void setLateral(float lateral) { this.lateral = lateral; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("Shock", shockEnabled);
        tag.putBoolean("Rear", rear);
        tag.putFloat("Lateral", lateral);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner");
        // Missing keys read back as false and 0, so a tag without them gives a front, centred
        // drone with no shock.
        shockEnabled = tag.getBoolean("Shock");
        rear = tag.getBoolean("Rear");
        lateral = tag.getFloat("Lateral");
    }

    // --------------------------------------------------------------------
    // Living entity boilerplate – purely inert
    // --------------------------------------------------------------------

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return List.of();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
            .add(Attributes.MAX_HEALTH, 40.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    // --------------------------------------------------------------------
    // Tick – follow the owner, shock
    // --------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) return;
        // The lookup covers only players in this drone's level, so an owner in another dimension
        // also ends the drone.
        Player owner = ownerUUID != null ? this.level().getPlayerByUUID(ownerUUID) : null;
        if (owner == null || !owner.isAlive()) {
            this.discard();
            return;
        }

        Vec3 look = owner.getLookAngle();
        // Right-hand side of the view, flat.
        Vec3 side = new Vec3(-look.z, 0.0D, look.x);
        // Looking straight up or down leaves x and z near zero; the guard skips normalising that
        // tiny vector, so the lateral shift all but vanishes.
        if (side.lengthSqr() > 1.0E-6D) side = side.normalize();
        Vec3 post = owner.getEyePosition()
            .add(look.scale(rear ? -HOLD_DISTANCE : HOLD_DISTANCE))
            .add(side.scale(lateral));
        // Position is set directly with velocity cleared, so movement never carries it off. At
        // FOLLOW_RATE 0.4, a drone 5 blocks off moves 2 blocks this tick and 1.2 the next.
        this.setDeltaMovement(Vec3.ZERO);
        this.setPos(this.getX() + (post.x - this.getX()) * FOLLOW_RATE,
            this.getY() + (post.y - this.getY()) * FOLLOW_RATE,
            this.getZ() + (post.z - this.getZ()) * FOLLOW_RATE);
        // Body and head yaw are set too, so every rotation the entity holds agrees.
        float yaw = owner.getYRot() + (rear ? 180.0f : 0.0f);
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;

        if (shockEnabled) tickShock();
    }

    private void tickShock() {
        // Cooldown only falls from a value above zero, so a ready drone stays ready and shocks the
        // first enemy that arrives.
        if (shockCooldown > 0) {
            shockCooldown--;
            return;
        }
        List<LivingEntity> hit = this.level().getEntitiesOfClass(LivingEntity.class,
            this.getBoundingBox().inflate(SHOCK_RANGE),
            e -> e.isAlive() && (e instanceof Enemy || e instanceof OrcMob));
        // Leaving the cooldown at zero repeats the search every tick until something is in range.
        if (hit.isEmpty()) return;
        // Every entity found takes SHOCK_DAMAGE in this one tick and shares a single sound and
        // cooldown.
        for (LivingEntity e : hit) {
            e.hurt(this.damageSources().magic(), SHOCK_DAMAGE);
            if (this.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, e.getX(), e.getY(0.5), e.getZ(),
                    8, 0.2, 0.3, 0.2, 0.05);
            }
        }
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
            SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.3f, 1.8f);
        // Set to 20, then counted down over the next 20 ticks, so the next shock comes 21 ticks
        // after this one.
        shockCooldown = SHOCK_INTERVAL;
    }

    // --------------------------------------------------------------------
    // GeckoLib – no animations; just satisfy the interface
    // --------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "default", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
