package com.renribex.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Rice cooker bomb, lobbed by the Orc Reaper.
 *
 * <p>It flies as a plain ballistic body, and once it lands its fuse burns for
 * {@link #FUSE_TICKS}; then it blows up, hurting every non-orc living thing within
 * {@link #BLAST_RADIUS} with damage falling off to nothing at the edge. It can be shot down
 * before that (professor shots and players can hurt it); a destroyed bomb does not explode.</p>
 */
public class RiceCookerBombEntity extends LivingEntity implements GeoEntity {
    /** 40 ticks = 2 s between landing and the blast. */
    private static final int FUSE_TICKS = 40;
    /** A bomb that never lands blows up after this many ticks anyway. */
    private static final int MAX_FLIGHT_TICKS = 200;
    private static final double BLAST_RADIUS = 4.0D;
    /** Damage at the centre of the blast. */
    private static final float BLAST_DAMAGE = 14.0f;

    /** The thrower, credited with the blast. Empty when there is none. */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
        SynchedEntityData.defineId(RiceCookerBombEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** -1 = still flying; else counts down to detonation. */
    private int fuseTimer = -1;

    public RiceCookerBombEntity(EntityType<? extends RiceCookerBombEntity> type, Level level) {
        super(type, level);
    }

    public UUID getOwnerUUID() {
        return this.entityData.get(DATA_OWNER).orElse(null);
    }

    public void setOwnerUUID(UUID uuid) {
        this.entityData.set(DATA_OWNER, Optional.ofNullable(uuid));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.getOwnerUUID() != null) {
            tag.putUUID("Owner", this.getOwnerUUID());
        }
        tag.putInt("Fuse", this.fuseTimer);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            this.setOwnerUUID(tag.getUUID("Owner"));
        }
        if (tag.contains("Fuse")) {
            this.fuseTimer = tag.getInt("Fuse");
        }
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

    /** Suffocation damage should not break the bomb. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypes.IN_WALL)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
            .add(Attributes.MAX_HEALTH, 10.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.0D);
    }

    // --------------------------------------------------------------------
    // Tick – landing, fuse, detonation
    // --------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // A destroyed bomb burns no fuse through its death animation.
        if (this.level().isClientSide || this.isDeadOrDying()) {
            return;
        }
        if (this.fuseTimer < 0) {
            // The fuse is lit on landing, or at the end of a flight that never lands.
            if (this.onGround() || this.tickCount > MAX_FLIGHT_TICKS) {
                this.fuseTimer = FUSE_TICKS;
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.TNT_PRIMED, SoundSource.HOSTILE, 1.0f, 1.2f);
            }
            return;
        }
        // A landed bomb stays where it came down.
        if (this.onGround()) {
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        }
        this.fuseTimer--;
        if (this.fuseTimer % 4 == 0 && this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.6, this.getZ(),
                3, 0.1, 0.1, 0.1, 0.02);
        }
        if (this.fuseTimer <= 0) {
            this.explode();
        }
    }

    private void explode() {
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                this.getX(), this.getY() + 0.3, this.getZ(), 1, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE,
                this.getX(), this.getY() + 0.3, this.getZ(),
                16, 1.0, 0.4, 1.0, 0.02);
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.2f, 1.0f);

            UUID ownerId = this.getOwnerUUID();
            Entity owner = ownerId != null ? sl.getEntity(ownerId) : null;
            DamageSource ds = this.damageSources().explosion(this, owner);
            Vec3 centre = this.position();
            AABB box = this.getBoundingBox().inflate(BLAST_RADIUS);
            for (LivingEntity le : sl.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != this && e.isAlive() && !(e instanceof OrcMob))) {
                double dist = le.position().distanceTo(centre);
                if (dist > BLAST_RADIUS) continue;
                // Full damage at the centre, falling off linearly to 0 at the edge.
                float dmg = (float) (BLAST_DAMAGE * (1.0 - dist / BLAST_RADIUS));
                if (dmg > 0.0f) le.hurt(ds, dmg);
            }
        }
        this.discard();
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
