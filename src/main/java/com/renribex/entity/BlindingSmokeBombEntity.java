package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Blinding smoke bomb — throwable that bursts on impact into a 6-block-radius green
 * smoke cloud for 45 s. The cloud discards projectiles that enter it, with a green
 * particle puff and a fizzle sound.
 *
 * <p>Flight phase: a short 5 s auto-detonate timer if the throw misses everything.
 */
public class BlindingSmokeBombEntity extends ThrowableProjectile {

    public static final int  CLOUD_TICKS         = 900; // 45 s
    public static final double CLOUD_RADIUS      = 6.0;
    public static final double CLOUD_HEIGHT      = 4.0;
    private static final int CLOUD_PARTICLES_PER_TICK = 26;
    private static final int TRAIL_PARTICLES_PER_TICK = 2;
    private static final int MAX_FLIGHT_TICKS    = 100; // 5 s in the air before self-detonating
    private static final int FIZZLE_SOUND_COOLDOWN = 4; // once every ~0.2 s caps the cloud's fizzle to ~5 sounds/s even in heavy fire

    // Green dust palette for the trail and cloud.
    private static final Vector3f GREEN         = new Vector3f(0.30F, 0.70F, 0.30F);
    private static final float    GREEN_SCALE   = 2.6F;
    private static final Vector3f GREEN_BRIGHT  = new Vector3f(0.45F, 0.85F, 0.40F);

    private static final String NBT_CLOUD_MODE  = "CloudMode";
    private static final String NBT_CLOUD_TICKS = "CloudTicks";

    private boolean cloudMode = false;
    private int     cloudTicks = 0;
    /** cloudTicks value of the last fizzle sound. Cooldown keeps the cloud audible without spamming. */
    private int     lastFizzleTick = -FIZZLE_SOUND_COOLDOWN;

    public BlindingSmokeBombEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    public BlindingSmokeBombEntity(Level level, LivingEntity owner) {
        super(ModEntities.BLINDING_SMOKE_BOMB.get(), owner, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { /* no synced state */ }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Players and the thrower are never hit, so the bomb passes through them.
        if (target == this.getOwner() || target instanceof Player) return false;
        return super.canHitEntity(target);
    }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean canBeHitByProjectile() { return false; }

    @Override
    public void tick() {
        // In cloud mode the projectile tick is skipped, so there is no movement and no collision,
        // and onHit cannot fire again. baseTick keeps the ordinary entity upkeep running.
        if (cloudMode) {
            this.baseTick();
            if (!this.level().isClientSide) tickCloud();
            return;
        }
        super.tick();
        if (!this.level().isClientSide) {
            spawnTrailParticles();
            // With no impact, the bomb bursts on tick 101 wherever it happens to be.
            if (this.tickCount > MAX_FLIGHT_TICKS) becomeCloud();
        }
    }

    @Override
    protected void onHit(HitResult result) {
        if (this.level().isClientSide) return;
        if (cloudMode) return;
        Vec3 p = result.getLocation();
        // Snap to the exact impact point so the cloud centres there.
        this.setPos(p.x, p.y, p.z);
        becomeCloud();
    }

    private void becomeCloud() {
        cloudMode = true;
        // Reset so the cloud always lasts the full 900 ticks from the moment it bursts.
        cloudTicks = 0;
        this.setDeltaMovement(Vec3.ZERO);
        // With zero motion and no gravity the cloud stays where it burst.
        this.setNoGravity(true);

        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, this.blockPosition(),
                    SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.PLAYERS,
                    0.5F, 0.6F);
            serverLevel.sendParticles(new DustParticleOptions(GREEN, 3.6F),
                    this.getX(), this.getY() + 0.4, this.getZ(),
                    70, CLOUD_RADIUS * 0.6, CLOUD_HEIGHT * 0.2, CLOUD_RADIUS * 0.6, 0.02);
        }
    }

    private void tickCloud() {
        cloudTicks++;
        if (this.level() instanceof ServerLevel serverLevel) {
            // Dense cloud spread over most of the radius, with brighter accents every 3 ticks.
            serverLevel.sendParticles(new DustParticleOptions(GREEN, GREEN_SCALE),
                    this.getX(), this.getY() + 0.6, this.getZ(),
                    CLOUD_PARTICLES_PER_TICK,
                    CLOUD_RADIUS * 0.75, CLOUD_HEIGHT * 0.5, CLOUD_RADIUS * 0.75,
                    0.01);
            // Accent particles are sent on every third cloud tick.
            if (cloudTicks % 3 == 0) {
                serverLevel.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                        this.getX(), this.getY() + 0.5, this.getZ(),
                        3, CLOUD_RADIUS * 0.5, 0.6, CLOUD_RADIUS * 0.5, 0);
                serverLevel.sendParticles(new DustParticleOptions(GREEN_BRIGHT, 1.4F),
                        this.getX(), this.getY() + 0.8, this.getZ(),
                        4, CLOUD_RADIUS * 0.6, 0.8, CLOUD_RADIUS * 0.6, 0.01);
            }
            neutralizeProjectiles(serverLevel);
            // The cloud ends on its 900th tick, 45 s after it bursts.
            if (cloudTicks >= CLOUD_TICKS) {
                serverLevel.playSound(null, this.blockPosition(),
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.7F, 0.6F);
                this.discard();
            }
        }
    }

    private void neutralizeProjectiles(ServerLevel serverLevel) {
        // ±6 blocks horizontally and ±4 vertically around the bomb. The circle test below trims
        // the corners.
        AABB box = new AABB(
                this.getX() - CLOUD_RADIUS, this.getY() - CLOUD_HEIGHT, this.getZ() - CLOUD_RADIUS,
                this.getX() + CLOUD_RADIUS, this.getY() + CLOUD_HEIGHT, this.getZ() + CLOUD_RADIUS
        );
        var nearby = serverLevel.getEntitiesOfClass(Projectile.class, box);
        for (var p : nearby) {
            // Never removes itself or any smoke bomb, so overlapping clouds do not erase each
            // other.
            if (!isNeutralizable(p)) continue;
            // Cylindrical radius check (XZ only) — keeps the bubble cloud-shaped, not box-shaped,
            // so projectiles in the box corners don't count.
            double dx = p.getX() - this.getX();
            double dz = p.getZ() - this.getZ();
            if (dx * dx + dz * dz > CLOUD_RADIUS * CLOUD_RADIUS) continue;

            serverLevel.sendParticles(new DustParticleOptions(GREEN_BRIGHT, 1.6F),
                    p.getX(), p.getY(), p.getZ(), 8,
                    0.15, 0.15, 0.15, 0.02);
            // Throttled fizzle — only play if a cooldown has elapsed, so heavy fire through
            // the cloud doesn't stack dozens of sounds per second. 4-tick spacing → ~5
            // sounds/sec worst case.
            if (cloudTicks - lastFizzleTick >= FIZZLE_SOUND_COOLDOWN) {
                // The cooldown is shared by every projectile in the cloud, so at most one fizzle
                // plays per tick.
                lastFizzleTick = cloudTicks;
                serverLevel.playSound(null, p.blockPosition(),
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
                        0.25F, 1.6F);
            }
            // Every projectile in the cloud is removed, whether or not its fizzle sound played.
            p.discard();
        }
    }

    private boolean isNeutralizable(Projectile p) {
        if (p == this) return false;
        // Never discard smoke bombs of the dust/blinding family.
        if (p instanceof DustSmokeBombEntity) return false;
        if (p instanceof BlindingSmokeBombEntity) return false;
        return true;
    }

    private void spawnTrailParticles() {
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(new DustParticleOptions(GREEN, 1.3F),
                    this.getX(), this.getY(), this.getZ(),
                    TRAIL_PARTICLES_PER_TICK, 0.1, 0.1, 0.1, 0.0);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The elapsed cloud time is saved, so a reloaded cloud lasts only what remains.
        // lastFizzleTick is not saved.
        tag.putBoolean(NBT_CLOUD_MODE, cloudMode);
        tag.putInt(NBT_CLOUD_TICKS, cloudTicks);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        cloudMode = tag.getBoolean(NBT_CLOUD_MODE);
        cloudTicks = tag.getInt(NBT_CLOUD_TICKS);
        // Reapply the stationary state after loading so a restored cloud does not fall or drift.
        if (cloudMode) {
            this.setDeltaMovement(Vec3.ZERO);
            this.setNoGravity(true);
        }
    }
}
