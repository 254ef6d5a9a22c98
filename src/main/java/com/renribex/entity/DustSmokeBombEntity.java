package com.renribex.entity;

import com.renribex.ModEffects;
import com.renribex.ModEntities;
import com.renribex.util.PlayerSide;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Thrown smoke bomb.
 *
 * On impact (or after a max flight time) it turns into a stationary smoke cloud for
 * 30 seconds. Players and friendly entities inside the cloud get the Dust Veil effect.
 * Nearby enemies get Dust Blind and drop any player they were targeting.
 */
public class DustSmokeBombEntity extends ThrowableProjectile {

    /* ===== Tunables ===== */
    public static final int    CLOUD_TICKS         = 30 * 20;        // 30 seconds
    public static final double CLOUD_RADIUS        = 5.0;
    public static final double CLOUD_HEIGHT        = 4.0;
    /**
     * With refreshes every 5 ticks, Dust Veil lasts up to 30 ticks after an entity leaves or the
     * cloud ends.
     */
    public static final int    EFFECT_DURATION_TICKS = 30;          // refreshed while in cloud

    private static final int    EFFECT_REFRESH_INTERVAL = 5;        // re-apply every 5 ticks
    private static final int    CLOUD_PARTICLES_PER_TICK = 24;
    private static final int    TRAIL_PARTICLES_PER_TICK = 2;
    /**
     * tickCount has to exceed 100, so an unlanded bomb becomes a cloud on tick 101 wherever it is,
     * even in midair.
     */
    private static final int    MAX_FLIGHT_TICKS   = 100;           // 5s fallback if it floats

    // Enemy blinding reaches BLIND_EXTRA_RANGE past the cloud edge.
    private static final double BLIND_EXTRA_RANGE = 4.0;
    private static final int    BLIND_EFFECT_TICKS = 40;

    private static final Vector3f DUST_COLOR = new Vector3f(0.86f, 0.72f, 0.24f); // warm tan
    private static final float  DUST_SCALE     = 2.4f;

    private static final String NBT_CLOUD_MODE = "CloudMode";
    private static final String NBT_CLOUD_TICKS = "CloudTicks";

    private boolean cloudMode = false;
    private int     cloudTicks = 0;

    public DustSmokeBombEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    public DustSmokeBombEntity(Level level, LivingEntity owner) {
        super(ModEntities.DUST_SMOKE_BOMB.get(), owner, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No extra synched data — clients only render via particles.
    }

    /* ============================================================ */
    /*  Hit / lifecycle                                              */
    /* ============================================================ */

    @Override
    protected boolean canHitEntity(Entity target) {
        // The owner and all players are never hit, so the bomb passes through them and bursts only
        // on blocks or other entities.
        if (target == this.getOwner()) return false;
        if (target instanceof Player) return false;
        return super.canHitEntity(target);
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean canBeHitByProjectile() { return false; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean(NBT_CLOUD_MODE, cloudMode);
        tag.putInt(NBT_CLOUD_TICKS, cloudTicks);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as false and 0, so a save without them resumes in flight.
        cloudMode = tag.getBoolean(NBT_CLOUD_MODE);
        cloudTicks = tag.getInt(NBT_CLOUD_TICKS);
        if (cloudMode) {
            this.setDeltaMovement(Vec3.ZERO);
            // Keeps a loaded cloud stationary instead of falling.
            this.setNoGravity(true);
        }
    }

    @Override
    public void tick() {
        if (cloudMode) {
            // Cloud phase: hang at impact, tick effects, emit particles.
            baseTick(); // base entity tick without projectile movement
            if (!level().isClientSide) {
                // Clients run no cloud logic and only see the particles sent from the server.
                tickCloud();
            }
            return;
        }
        // Flight phase: vanilla projectile physics + trail particles.
        super.tick();
        if (!level().isClientSide) {
            spawnTrailParticles();
            // Fallback: if the bomb is still in flight after MAX_FLIGHT_TICKS,
            // pop it into cloud mode.
            if (this.tickCount > MAX_FLIGHT_TICKS) {
                becomeCloud();
            }
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // Ignoring hits in cloud mode keeps a second hit from resetting cloudTicks.
        if (level().isClientSide || cloudMode) return;
        // Detonate immediately as a smoke cloud.
        Vec3 loc = hit.getLocation();
        // Moves to the exact hit point so the cloud is centred where the bomb landed.
        this.setPos(loc.x, loc.y, loc.z);
        becomeCloud();
    }

    /* ============================================================ */
    /*  Cloud conversion + per-tick logic                           */
    /* ============================================================ */

    private void becomeCloud() {
        cloudMode = true;
        // The 30-second lifetime counts from conversion, not from the throw.
        cloudTicks = 0;
        this.setDeltaMovement(Vec3.ZERO);
        this.setNoGravity(true);

        if (level() instanceof ServerLevel sl) {
            // Puff sound + initial burst.
            sl.playSound(null, this.blockPosition(),
                    SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.PLAYERS,
                    0.5f, 0.7f);
            sl.sendParticles(new DustParticleOptions(DUST_COLOR, 3.2f),
                    this.getX(), this.getY() + 0.4, this.getZ(),
                    60, CLOUD_RADIUS * 0.6, 0.6, CLOUD_RADIUS * 0.6, 0.02);
        }
    }

    private void tickCloud() {
        // Incremented before any check, so the first effect pulse is on cloud tick 5 and the cloud
        // is removed on tick 600.
        cloudTicks++;
        if (!(level() instanceof ServerLevel sl)) return;

        double cx = this.getX(), cy = this.getY(), cz = this.getZ();

        // Render dust cloud.
        sl.sendParticles(new DustParticleOptions(DUST_COLOR, DUST_SCALE),
                cx, cy + 0.6, cz,
                CLOUD_PARTICLES_PER_TICK,
                CLOUD_RADIUS * 0.75, CLOUD_HEIGHT * 0.5, CLOUD_RADIUS * 0.75,
                0.01);

        // Subtle wisps every few ticks for extra texture.
        if (cloudTicks % 4 == 0) {
            sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    cx, cy + 0.5, cz,
                    3, CLOUD_RADIUS * 0.5, 0.6, CLOUD_RADIUS * 0.5, 0.01);
        }

        // Pulse Dust Veil onto allies inside.
        if (cloudTicks % EFFECT_REFRESH_INTERVAL == 0) {
            // The box reaches CLOUD_HEIGHT above and below the centre (8 blocks tall), and only XZ
            // is then trimmed to a circle.
            AABB cone = new AABB(cx - CLOUD_RADIUS, cy - CLOUD_HEIGHT, cz - CLOUD_RADIUS,
                                 cx + CLOUD_RADIUS, cy + CLOUD_HEIGHT, cz + CLOUD_RADIUS);
            for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, cone,
                    e -> e instanceof Player || PlayerSide.isFriendly(e))) {
                // Cylinder check (XZ only).
                double dx = e.getX() - cx, dz = e.getZ() - cz;
                // Box corners are dropped: dx = 4, dz = 4 gives 32 > 25.
                if (dx * dx + dz * dz > CLOUD_RADIUS * CLOUD_RADIUS) continue;
                e.addEffect(new MobEffectInstance(
                        ModEffects.DUST_VEIL, EFFECT_DURATION_TICKS, 0, false, false, true));
            }
        }

        // Blind enemies inside (slightly extended radius to "cling" to the cloud). Runs every
        // tick; the blind effect itself is refreshed on the Dust Veil interval.
        blindEnemies(sl);

        // Despawn after CLOUD_TICKS.
        if (cloudTicks >= CLOUD_TICKS) {
            sl.playSound(null, this.blockPosition(),
                    SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
                    0.7f, 0.8f);
            // Removal runs on the server, after the fade-out sound.
            this.discard();
        }
    }

    private void blindEnemies(ServerLevel sl) {
        // 5 + 4 = 9 blocks. The box below also reaches 1 block further up and down than the ally
        // box.
        double r = CLOUD_RADIUS + BLIND_EXTRA_RANGE;
        double cx = this.getX(), cy = this.getY(), cz = this.getZ();
        AABB box = new AABB(cx - r, cy - CLOUD_HEIGHT - 1, cz - r,
                            cx + r, cy + CLOUD_HEIGHT + 1, cz + r);
        // Uses the Dust Veil interval so both effects refresh on the same ticks.
        boolean refresh = (cloudTicks % EFFECT_REFRESH_INTERVAL) == 0;
        for (Mob m : sl.getEntitiesOfClass(Mob.class, box)) {
            // Only Enemy mobs that are neither PlayerAlly nor friendly are affected.
            if (!(m instanceof Enemy)) continue;
            if (m instanceof PlayerAlly) continue;
            if (PlayerSide.isFriendly(m)) continue;
            double dx = m.getX() - cx, dz = m.getZ() - cz;
            if (dx * dx + dz * dz > r * r) continue;
            // Drop a player target so they lose track of it.
            if (m.getTarget() instanceof Player) {
                // This runs every tick, so a mob in range that picks a player again loses it on
                // the next tick.
                m.setTarget(null);
                m.setLastHurtByMob(null);
                m.getNavigation().stop();
            }
            // Refresh the blind status effect on the short interval. Duration is
            // long enough to never expire between refreshes.
            if (refresh) {
                m.addEffect(new MobEffectInstance(
                        ModEffects.DUST_BLIND, BLIND_EFFECT_TICKS, 0, false, false, true));
            }
        }
    }

    private void spawnTrailParticles() {
        if (!(level() instanceof ServerLevel sl)) return;
        sl.sendParticles(new DustParticleOptions(DUST_COLOR, DUST_SCALE * 0.5f),
                this.getX(), this.getY(), this.getZ(),
                TRAIL_PARTICLES_PER_TICK, 0.1, 0.1, 0.1, 0.0);
    }
}
