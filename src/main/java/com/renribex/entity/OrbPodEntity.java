/*
 * Runs a stationary mob that falls in a trail of fire, hits the ground with a shockwave, opens a
 * hatch after a short delay to release up to three orcs, and then vanishes once its lifetime ends.
 * All of this runs in the server tick as three phases, chosen by hasLanded and hatchOpened, with
 * landedTicks timing the last two. landedTicks is copied into synced entity data each tick so the
 * client can work out whether the hatch is open. A spawn-egg spawn skips the fall, and killing the
 * pod drops iron and copper.
 */
package com.renribex.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

public class OrbPodEntity extends PathfinderMob implements OrcMob {

    /**
     * Large health pool, paired with full knockback resistance below, so the pod is slow to
     * destroy.
     */
    private static final double BASE_MAX_HEALTH  = 1000.0;
    /**
     * Landed ticks before openHatch runs; the client-side isHatchOpened check compares against the
     * same value.
     */
    private static final int    HATCH_DELAY_TICKS = 20;
    /**
     * Counted on landedTicks, which starts at landing and includes the hatch delay, so the open
     * pod idles for 2380 ticks, about two minutes at twenty ticks per second.
     */
    private static final int    LIFETIME_TICKS   = 2400;

    // Radius around impact point to push nearby entities
    private static final double IMPACT_RADIUS = 3.0;

    // ── Client-visible state sync ─────────────────────────────────────────────
    private static final EntityDataAccessor<Integer> DATA_LANDED_TICKS =
            SynchedEntityData.defineId(OrbPodEntity.class, EntityDataSerializers.INT);

    /**
     * Phase flags and counter, written only by the server tick, finalizeSpawn and openHatch.
     */
    private boolean hasLanded    = false;
    private boolean hatchOpened  = false;
    private int     landedTicks  = 0;

    public OrbPodEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to 0, so the client reports a closed hatch until the first synced update
        // arrives.
        builder.define(DATA_LANDED_TICKS, 0);
    }

    /**
     * Zero speed, damage and follow range, plus full knockback resistance, keep the pod inert
     * apart from its scripted effects.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
            .add(Attributes.ATTACK_DAMAGE, 0.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.FOLLOW_RANGE, 0.0);
    }

    /**
     * Empty overrides drop knockback and entity pushing, so only gravity and other external motion
     * can move the pod.
     */
    @Override public void knockback(double strength, double x, double z) {}
    @Override public void push(double x, double y, double z) {}
    @Override protected SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource src) { return SoundEvents.ANVIL_PLACE; }

    @Override protected void registerGoals() {} // no AI goals; the pod never moves

    // ── Client accessors ──────────────────────────────────────────────────────

    public boolean isHatchOpened()       { return hatchOpened || getLandedTicksClient() >= HATCH_DELAY_TICKS; }
    /**
     * On the client hatchOpened stays false because tick returns early there, so isHatchOpened
     * relies on this synced counter; a value of 20 or more means open.
     */
    public int     getLandedTicksClient() { return this.entityData.get(DATA_LANDED_TICKS); }

    // ── Spawn hook — spawn egg ────────────────────────────────────────────────

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                         MobSpawnType reason, SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // Egg-spawned pods are marked landed immediately, so they never play the fall trail or run
        // onImpact and open after the normal 20-tick delay.
        if (reason == MobSpawnType.SPAWN_EGG) {
            hasLanded = true;
            landedTicks = 0;
            this.entityData.set(DATA_LANDED_TICKS, 0);
        }
        return data;
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();

        // Every effect and state change below is server-side; the client only receives particles,
        // sounds and the synced counter.
        if (this.level().isClientSide) return;

        if (!(this.level() instanceof ServerLevel level)) return;
        net.minecraft.util.RandomSource rand = level.getRandom();

        // ── Ambient flame and smoke above the pod ─────────────────────────────
        if (this.tickCount % 2 == 0) {
            // Flame every second tick and smoke every fourth tick, in every phase including
            // freefall.
            level.sendParticles(ParticleTypes.FLAME,
                    this.getX(), this.getY() + this.getBbHeight() + 0.5, this.getZ(),
                    2 + rand.nextInt(2), 0.25, 0.1, 0.25, 0.3);
        }
        if (this.tickCount % 4 == 0) {
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    this.getX(), this.getY() + this.getBbHeight() + 0.6, this.getZ(),
                    1, 0.25, 0.1, 0.25, 0.02);
        }

        // Sync landed tick counter to client every tick
        this.entityData.set(DATA_LANDED_TICKS, landedTicks);

        // ── Freefall state ────────────────────────────────────────────────────
        if (!hasLanded) {
            // Fall trail is emitted at half a block above the pod's feet on every airborne tick.
            double px = this.getX(), py = this.getY() + 0.5, pz = this.getZ();

            // "Burning fire" effect while falling
            level.sendParticles(ParticleTypes.FLAME,
                    px, py, pz,
                    2 + rand.nextInt(2), 0.15, 0.1, 0.15, 0.25 + rand.nextDouble() * 0.15);
            if (this.tickCount % 3 == 0) {
                level.sendParticles(ParticleTypes.SMALL_FLAME,
                        px, py, pz,
                        2 + rand.nextInt(2), 0.3, 0.2, 0.3, 0.05);
            }
            if (this.tickCount % 4 == 0) {
                level.sendParticles(ParticleTypes.END_ROD,
                        px, py, pz, 1, 0, 0, 0, 0.5 + rand.nextDouble() * 0.3);
            }
            if (this.tickCount % 10 == 0) {
                level.playSound(null, this.blockPosition(), SoundEvents.ELYTRA_FLYING,
                        SoundSource.HOSTILE, 0.8f, 0.8f + rand.nextFloat() * 0.4f);
            }

            // hasLanded is set before onImpact, so the shockwave runs only once; landedTicks stays
            // 0 on this tick and begins counting on the next.
            if (this.onGround()) {
                hasLanded = true;
                onImpact(level);
            }
            return;
        }

        // ── Landed: wait before opening the hatch ─────────────────────────────
        if (!hatchOpened) {
            if (this.tickCount % 8 == 0) {
                level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        this.getX(), this.getY() + this.getBbHeight(), this.getZ(),
                        1, 0.1, 0.05, 0.1, 0.01);
            }

            // Checked before the increment, so the piston sound plays on the eleventh waiting
            // tick, halfway to the hatch opening.
            if (landedTicks == 10) {
                level.playSound(null, this.blockPosition(),
                        SoundEvents.PISTON_EXTEND, SoundSource.HOSTILE, 1.0f, 0.9f);
            }

            // Increment then compare: on the twentieth waiting tick landedTicks reaches 20 and the
            // hatch opens. The synced value was set earlier in this tick as 19, so the client sees
            // 20 one tick later.
            landedTicks++;
            if (landedTicks >= HATCH_DELAY_TICKS) {
                openHatch(level);
            }
            return;
        }

        // ── Hatch is open: idle until the lifetime runs out ───────────────────
        landedTicks++;

        // discard removes the pod without a death, so die and its loot drops are not reached on
        // timeout.
        if (landedTicks >= LIFETIME_TICKS) {
            level.sendParticles(ParticleTypes.PORTAL,
                    this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(),
                    40, 1.0, 1.5, 1.0, 0.1);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(),
                    20, 0.8, 1.0, 0.8, 0.15);
            level.playSound(null, this.blockPosition(),
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0f, 1.2f);
            this.discard();
        }
    }

    // ── Impact effect when landing on ground ──────────────────────────────────

    private void onImpact(ServerLevel level) {
        net.minecraft.util.RandomSource rand = level.getRandom();
        // Effect origin is raised one block above the feet so bursts appear above the ground.
        double x = this.getX(), y = this.getY() + 1.0, z = this.getZ();

        // Dirt/dust burst from the crater
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                Blocks.DIRT.defaultBlockState()),
                x, y, z, 40, 1.2, 0.5, 1.2, 0.2);

        // Central explosion pop
        level.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 1, 0, 0, 0, 0);

        // Electric sparks scattered on rings around the crater
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 24, 1.0, 0.8, 1.0, 0.2);
        // Rings at radius 1, 3 and 5, each with eight sparks at random angles, give 24 ring sparks
        // on top of the central 24.
        for (int r = 1; r <= 5; r += 2) {
            for (int i = 0; i < 8; i++) {
                double a = rand.nextDouble() * Math.PI * 2;
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        x + Math.cos(a) * r, this.getY() + 0.3, z + Math.sin(a) * r,
                        1, 0, 0, 0, 0);
            }
        }

        // Impact sounds
        level.playSound(null, this.blockPosition(),
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 1.0f, 1.0f);
        level.playSound(null, this.blockPosition(),
                SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.5f, 0.7f);
        level.playSound(null, this.blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.2f, 0.7f);

        // Push nearby living entities away from impact crater
        AABB impactBox = this.getBoundingBox().inflate(IMPACT_RADIUS);
        // The search area is the pod's bounding box grown by 3 on every side, a cuboid rather than
        // a sphere, so entities near its corners are still pushed; the filter excludes the pod
        // itself.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                impactBox, e -> e != this)) {
            double dx = entity.getX() - x;
            double dz = entity.getZ() - z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Horizontal unit direction away from the pod; within 0.01 blocks there is no usable
            // direction, so such entities get only the upward boost.
            double nx = dist > 0.01 ? dx / dist : 0;
            double nz = dist > 0.01 ? dz / dist : 0;
            // The push does not fade with distance; for example, an entity 3 blocks due east has
            // nx = 1 and nz = 0 and gains (0.8, 0.35, 0).
            entity.setDeltaMovement(entity.getDeltaMovement().add(nx * 0.8, 0.35, nz * 0.8));
            // Flags the changed velocity for sending to clients, so players feel the push on their
            // side as well.
            entity.hurtMarked = true;
        }
    }

    // ── Hatch opening: burst out orcs ─────────────────────────────────────────

    private void openHatch(ServerLevel level) {
        // Set first so every later tick takes the idle branch and the orcs are released only once.
        hatchOpened = true;
        net.minecraft.util.RandomSource rand = level.getRandom();
        double x = this.getX(), y = this.getY() + this.getBbHeight() * 0.5, z = this.getZ();

        // Hatch burst particles
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 30, 0.6, 0.6, 0.6, 0.15);
        level.sendParticles(ParticleTypes.GLOW, x, y, z, 10, 0.4, 0.4, 0.4, 0.05);
        level.playSound(null, this.blockPosition(),
                SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.HOSTILE,
                1.0f, 0.7f);

        // nextInt(3) yields 0 to 2, so count is 1 to 3.
        int count = 1 + rand.nextInt(3); // 1–3 orcs from one pod
        // Power is the number of whole in-game days of world time; for example, 50000 ticks /
        // 24000 gives 2. Math.max keeps it from going below zero.
        int orcPower = (int) Math.max(0, level.getGameTime() / 24000L);

        for (int i = 0; i < count; i++) {
            Mob spawned = rollOrc(level, rand);
            // A null roll is skipped without a retry, so a pod can release fewer orcs than count.
            if (spawned == null) continue;

            double angle = rand.nextDouble() * Math.PI * 2;
            double dist  = 1.0 + rand.nextDouble() * 1.5;
            // Each orc is placed 1 to 2.5 blocks from the pod's centre at the pod's feet height,
            // with a random yaw.
            spawned.moveTo(x + Math.cos(angle) * dist, this.getY(), z + Math.sin(angle) * dist,
                    rand.nextFloat() * 360f, 0f);

            // Power is applied before addFreshEntity, so the orc joins the world already scaled.
            if (spawned instanceof OrcMob orc) orc.applyPower(orcPower);
            level.addFreshEntity(spawned);

            // Individual exit burst
            level.sendParticles(ParticleTypes.PORTAL,
                    spawned.getX(), this.getY() + 1.0, spawned.getZ(),
                    10, 0.3, 0.4, 0.3, 0.1);
        }
    }

    // Creates the orc that climbs out of the pod
    private Mob rollOrc(ServerLevel level, net.minecraft.util.RandomSource rand) {
        // Every orc comes from the same factory; the random source is passed so each pick uses the
        // level's RNG.
        return com.renribex.entity.OrcBaseEntity.createPrimitiveOrc(level, rand);
    }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        // Vanilla death handling runs first; the burst and loot below happen only on the server.
        super.die(source);
        if (this.level() instanceof ServerLevel level) {
            double x = this.getX(), y = this.getY() + 1.0, z = this.getZ();
            level.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 16, 0.8, 0.8, 0.8, 0.15);
            // Totals are 12–20 iron ingots, 3–5 iron blocks and 15–30 copper ingots.
            spawnLoot(level, x, y, z, net.minecraft.world.item.Items.IRON_INGOT,  12 + level.getRandom().nextInt(9));
            spawnLoot(level, x, y, z, net.minecraft.world.item.Items.IRON_BLOCK,  3  + level.getRandom().nextInt(3));
            spawnLoot(level, x, y, z, net.minecraft.world.item.Items.COPPER_INGOT, 15 + level.getRandom().nextInt(16));
        }
    }

    private void spawnLoot(ServerLevel level, double x, double y, double z,
                            net.minecraft.world.item.Item item, int count) {
        net.minecraft.util.RandomSource rand = level.getRandom();
        // Splits the total into stacks of at most 64, so 70 would give 64 and 6; with the counts
        // used in die, each call drops a single stack, and a count of 0 drops nothing.
        while (count > 0) {
            int stack = Math.min(count, 64);
            count -= stack;
            // Each stack lands within 0.6 blocks of the origin on each horizontal axis, so the
            // drops scatter.
            double ox = (rand.nextDouble() - 0.5) * 1.2;
            double oz = (rand.nextDouble() - 0.5) * 1.2;
            level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(
                    level, x + ox, y + 0.2, z + oz,
                    new net.minecraft.world.item.ItemStack(item, stack)));
        }
    }
}
