/*
 * Defines a mine entity, server-driven, that waits or crawls toward hostile mobs, arms a short
 * fuse when one comes close, then damages every hostile mob in a box around it and removes itself.
 * The owner UUID and the mode are synced to clients and written to the save tag. tick steers
 * spider mines before the inherited tick, so this tick's physics moves them by the new velocity.
 * Lifetime, arming and fuse handling run afterwards, on the server only. Target choice for the
 * trigger, the crawl and the blast all goes through isHostileTarget.
 */
package com.renribex.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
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
 * Deployable mine entity.
 *
 * <p>Two mode-specific behaviors:</p>
 * <ul>
 *   <li><b>Pressure (mode 0)</b> – stationary, arms its fuse when a hostile
 *       wanders within {@link #TRIGGER_RADIUS}. Larger damage payload.</li>
 *   <li><b>Spider (mode 1)</b> – each tick it scurries toward the nearest hostile
 *       within {@link #SPIDER_SEARCH_RADIUS}; once a hostile is inside the trigger
 *       radius the fuse is armed. Smaller damage payload.</li>
 * </ul>
 *
 * <p>Never targets players/owners. Gravity pulls it down to the ground.</p>
 */
public class OrcLandmineEntity extends LivingEntity implements GeoEntity {
    /**
     * Counted down from the tick after arming: the mine explodes 12 ticks after arming.
     */
    private static final int FUSE_TICKS = 12;
    /**
     * Used to inflate the bounding box, so the trigger zone is a box reaching 2.2 blocks past each
     * face, not a sphere.
     */
    private static final double TRIGGER_RADIUS = 2.2D;
    /**
     * Also a box inflation, so the blast reaches farther toward the corners than along the axes.
     */
    private static final float BLAST_RADIUS = 3.5f;

    // --- Damage profiles ---
    private static final double MAX_HEALTH_PERCENT = 0.12D;
    /**
     * Applied through hurt only to mobs that survive the percentage cut.
     */
    private static final float FLAT_DAMAGE = 50.0f;

    private static final int LIFETIME_TICKS = 6000; // 5 minutes, then despawn

    // --- Spider mine variant ---
    private static final double SPIDER_PERCENT = 0.08D;
    /**
     * Flat damage for spider mode, used the same way as FLAT_DAMAGE.
     */
    private static final float SPIDER_FLAT = 30.0f;
    /**
     * Box half-size for the crawl search; findNearestHostile also caps the squared distance at
     * this radius squared.
     */
    private static final double SPIDER_SEARCH_RADIUS = 14.0D;
    /**
     * Horizontal speed in blocks per tick. It is written straight into the velocity, so the zero
     * movement-speed attribute does not slow it.
     */
    private static final double SPIDER_SPEED = 0.45D;
    /**
     * Upward velocity given when a grounded spider runs into a wall, letting it climb a one-block
     * step.
     */
    private static final double SPIDER_HOP = 0.42D;

    /** Mode id: stationary pressure landmine. */
    private static final int MODE_PRESSURE = 0;
    /** Mode id: scuttling spider mine. */
    private static final int MODE_SPIDER = 1;

    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
        SynchedEntityData.defineId(OrcLandmineEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Stored as a byte, so setMineModeId cuts larger ints down to their low eight bits.
     */
    private static final EntityDataAccessor<Byte> DATA_MODE =
        SynchedEntityData.defineId(OrcLandmineEntity.class, EntityDataSerializers.BYTE);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Neither this counter nor fuseTimer is written to the save tag, so both start again from
     * their initial values whenever the mine is loaded.
     */
    private int ticksInExistence = 0;
    /** -1 = not armed; else counts down to detonation. */
    private int fuseTimer = -1;

    public OrcLandmineEntity(EntityType<? extends OrcLandmineEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(false);
    }

    public UUID getOwnerUUID() {
        // Returns null when no owner is set.
        return this.entityData.get(DATA_OWNER).orElse(null);
    }

    public void setOwnerUUID(UUID uuid) {
        // Passing null stores an empty Optional, which clears the owner.
        this.entityData.set(DATA_OWNER, Optional.ofNullable(uuid));
    }

    public int getMineModeId() {
        return this.entityData.get(DATA_MODE);
    }

    public void setMineModeId(int id) {
        this.entityData.set(DATA_MODE, (byte) id);
    }

    public boolean isSpider() {
        return this.getMineModeId() == MODE_SPIDER;
    }

    // --------------------------------------------------------------------
    // Name
    // --------------------------------------------------------------------

    /**
     * Display name in the player's language; the translation key depends on the mode.
     */
    @Override
    public Component getName() {
        return Component.translatable(this.isSpider()
            ? "entity.renribex.landmine_spider"
            : "entity.renribex.landmine_pressure");
    }

    // --------------------------------------------------------------------
    // Synced data persistence
    // --------------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
        // A fresh mine has no owner and is in pressure mode until it is set otherwise.
        builder.define(DATA_MODE, (byte) MODE_PRESSURE);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The Owner key is written only when an owner exists. On load, a missing key leaves the
        // empty default in place.
        if (this.getOwnerUUID() != null) {
            tag.putUUID("Owner", this.getOwnerUUID());
        }
        tag.putByte("MineMode", (byte) this.getMineModeId());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            this.setOwnerUUID(tag.getUUID("Owner"));
        }
        // An old or partial tag without MineMode keeps the pressure default.
        if (tag.contains("MineMode")) {
            this.setMineModeId(tag.getByte("MineMode"));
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

    @Override
    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack getOffhandItem() {
        return ItemStack.EMPTY;
    }

    /** Suffocation damage should not break the mine. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypes.IN_WALL)) {
            return false;
        }
        // All other damage goes through the normal living-entity path against the 10 max health
        // set in createAttributes.
        return super.hurt(source, amount);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
            .add(Attributes.MAX_HEALTH, 10.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.0D);
    }

    // --------------------------------------------------------------------
    // Tick – detonation, spider AI scuttle
    // --------------------------------------------------------------------

    @Override
    public void tick() {
        // Steering runs only on the server, where the client-side check is false. Clients only see
        // the synced result.
        boolean spider = !this.level().isClientSide && this.isSpider();
        if (spider) {
            LivingEntity target = this.findNearestHostile(SPIDER_SEARCH_RADIUS);
            if (target != null) {
                double dx = target.getX() - this.getX();
                double dz = target.getZ() - this.getZ();
                double horiz = Math.sqrt(dx * dx + dz * dz);
                // Skips steering when the target is straight above or below, which would otherwise
                // divide by zero.
                if (horiz > 1.0E-4D) {
                    double nx = dx / horiz;
                    double nz = dz / horiz;
                    Vec3 v = this.getDeltaMovement();
                    double vy = v.y;
                    if (this.horizontalCollision && this.onGround()) {
                        vy = SPIDER_HOP;
                    }
                    // The horizontal velocity is replaced each tick, not added to. Example: a
                    // target 3 blocks east and 4 south gives a horizontal distance of 5 and a
                    // velocity of (0.27, vy, 0.36).
                    this.setDeltaMovement(nx * SPIDER_SPEED, vy, nz * SPIDER_SPEED);
                }
            } else {
                // Idle scuttle damping so spiders don't slide forever when no target.
                Vec3 v = this.getDeltaMovement();
                this.setDeltaMovement(v.x * 0.5D, v.y, v.z * 0.5D);
            }
        }

        // The inherited tick applies gravity and moves the mine by the velocity set above.
        super.tick();

        if (this.level().isClientSide) {
            return;
        }

        this.ticksInExistence++;

        // A grounded pressure mine is pinned in place, so knockback or pushing cannot slide it off
        // its spot.
        if (!spider && this.onGround() && this.getDeltaMovement().lengthSqr() > 1.0E-6D) {
            this.setDeltaMovement(Vec3.ZERO);
        }

        // Despawns once it has been alive more than LIFETIME_TICKS server ticks.
        if (this.ticksInExistence > LIFETIME_TICKS) {
            this.discard();
            return;
        }

        // Once armed, the fuse never resets: a hostile that walks away does not disarm the mine.
        if (this.fuseTimer < 0) {
            if (this.anyHostileNearby()) {
                this.fuseTimer = FUSE_TICKS;
            }
        } else {
            this.fuseTimer--;
            // With a 12-tick fuse, smoke appears at 8, 4 and 0 ticks left, and flame is added at 4
            // and 0.
            if (this.fuseTimer % 4 == 0 && this.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.2, this.getZ(),
                    3, 0.1, 0.1, 0.1, 0.02);
                if (this.fuseTimer <= 4) {
                    sl.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + 0.15, this.getZ(),
                        2, 0.08, 0.05, 0.08, 0.01);
                }
            }
            if (this.fuseTimer <= 0) {
                this.explode();
            }
        }
    }

    // --------------------------------------------------------------------
    // Target search
    // --------------------------------------------------------------------

    private boolean anyHostileNearby() {
        UUID owner = this.getOwnerUUID();
        AABB box = this.getBoundingBox().inflate(TRIGGER_RADIUS);
        // getEntities leaves out the mine itself, so it never counts itself as a target.
        for (Entity e : this.level().getEntities(this, box)) {
            if (e instanceof LivingEntity le && le.isAlive() && isHostileTarget(le, owner)) {
                return true;
            }
        }
        return false;
    }

    private LivingEntity findNearestHostile(double radius) {
        UUID owner = this.getOwnerUUID();
        LivingEntity best = null;
        // The best distance starts at the squared radius, 196 for 14 blocks, so mobs in the box
        // corners beyond that radius are ignored.
        double bestD = radius * radius;
        AABB box = this.getBoundingBox().inflate(radius);
        for (Entity e : this.level().getEntities(this, box)) {
            if (e instanceof LivingEntity le && le.isAlive() && isHostileTarget(le, owner)) {
                double d = le.distanceToSqr(this);
                if (d < bestD) {
                    bestD = d;
                    best = le;
                }
            }
        }
        return best;
    }

    private static boolean isHostileTarget(LivingEntity le, UUID owner) {
        // Players are never targets, nor is the entity whose UUID matches the owner. Apart from
        // those, only Enemy or OrcMob instances count.
        if (le instanceof Player) return false;
        if (owner != null && le.getUUID().equals(owner)) return false;
        return le instanceof Enemy || le instanceof OrcMob;
    }

    // --------------------------------------------------------------------
    // Detonation
    // --------------------------------------------------------------------

    private void explode() {
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                this.getX(), this.getY() + 0.3, this.getZ(), 1, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.EXPLOSION,
                this.getX(), this.getY() + 0.3, this.getZ(),
                10, 1.2, 1.2, 1.2, 0.05);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE,
                this.getX(), this.getY() + 0.2, this.getZ(),
                16, 1.0, 0.3, 1.0, 0.02);
        }
        if (!this.level().isClientSide) {
            // A null player argument plays the sound to every nearby player.
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.GENERIC_EXPLODE, SoundSource.NEUTRAL, 1.2f, 1.0f);

            UUID owner = this.getOwnerUUID();
            // The blast is credited to the owner only while that owner is a player present in this
            // level; otherwise no player is attached to the damage source.
            Player ownerPlayer = owner != null
                ? this.level().getPlayerByUUID(owner)
                : null;
            DamageSource ds = this.damageSources().explosion(this, ownerPlayer);

            AABB box = this.getBoundingBox().inflate(BLAST_RADIUS);
            // The percentage part is taken off with setHealth, so armour and damage handling do
            // not reduce it. Example: a 40-health pressure-mode target loses 4.8 at once, and if
            // still alive it then takes 50 through hurt.
            double percent = this.isSpider() ? SPIDER_PERCENT : MAX_HEALTH_PERCENT;
            float flat = this.isSpider() ? SPIDER_FLAT : FLAT_DAMAGE;
            for (Entity e : this.level().getEntities(this, box)) {
                if (e instanceof LivingEntity le && le.isAlive() && isHostileTarget(le, owner)) {
                    float percentDmg = (float)(le.getMaxHealth() * percent);
                    float newHealth = le.getHealth() - percentDmg;
                    le.setHealth(Math.max(newHealth, 0.0f));
                    // Example: a target with 4 health and 40 max health drops to -0.8, so its
                    // health is set to 0 and it dies from the blast source without taking the flat
                    // hit.
                    if (newHealth <= 0.0f) {
                        // Health is already floored at zero, so die() is called directly, only if
                        // the entity is still in the world.
                        if (!le.isRemoved()) {
                            le.die(ds);
                        }
                    } else {
                        le.hurt(ds, flat);
                    }
                }
            }
        }
        // The mine is removed after every detonation, whether or not anything was hit.
        this.discard();
    }

    // --------------------------------------------------------------------
    // GeckoLib – no animations; just satisfy the interface
    // --------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller always returns STOP, so no animation ever plays.
        controllers.add(new AnimationController<>(this, "default", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
