/*
 * Runs a hostile boat mob whose movement is computed on the server each tick rather than by
 * navigation goals. Each tick it picks a heading: toward a visible player within 40 blocks, or
 * toward the nearest shore. It eases its yaw toward that heading, sets its velocity along the yaw
 * while holding a fixed depth below the water surface, and turns aside when land lies ahead. A
 * player seen within 16 blocks parks it and starts a countdown to landing-raft and water-ghost
 * spawns, and a separate timer spawns reinforcement waves. It keeps a mortar passenger and two
 * anchor entities alive and placed relative to the hull, and drops random loot on death.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class OrcSpeedboatEntity extends PathfinderMob implements SeaOrcMob, WarMachine, GeoEntity {

    /**
     * Horizontal blocks per tick, written straight into the velocity each tick and only reduced by
     * the turn slowdown; the MOVEMENT_SPEED attribute plays no part.
     */
    private static final double CRUISE_SPEED = 0.4;
    private static final double FOLLOW_RANGE = 32.0;
    private static final int RETARGET_INTERVAL = 100;
    /**
     * Wake particles are sent on every third tick.
     */
    private static final int WAKE_INTERVAL = 3;
    /**
     * Depth of the hull below the water surface; a surface at Y 63 gives a target Y of 62.4.
     */
    private static final double BOAT_DRAFT = 0.6;

    /**
     * Turn controller: rate is error times TURN_KP, clamped to 6 degrees per tick. Errors under 10
     * degrees are ignored. A 180 degree error cuts speed by TURN_DECEL, that is 35 percent.
     */
    private static final float TURN_MAX_RATE = 6.0f;
    private static final double TURN_KP = 0.08;
    private static final float TURN_DEADBAND = 10.0f;
    private static final double TURN_DECEL = 0.35;
    /**
     * Used in tick as the cooldown between shore-avoidance checks.
     */
    private static final int EVADE_TICKS = 40;

    private int retargetTimer = 0;
    /**
     * Desired heading in degrees. updateTargetYaw and the shore check in tick write it, and
     * updateTurning reads it.
     */
    private float targetYaw;
    private int evadeTicks = 0;
    private float evadeYaw = 0;
    private int orbitTimer = 0;
    private float orbitDirection = 1.0f;
    private int avoidShoreCooldown = 0;
    private PrimitiveOrcMortarPassengerEntity attachedPassenger;

    private static final double SPOT_RANGE = 16.0;
    /**
     * Chase range for steering, search range for the raft's target player, and the distance all
     * players must leave before a parked boat moves again.
     */
    private static final double RESUME_RANGE = 40.0;
    private static final int RAFT_SPAWN_TICKS = 60;
    private boolean parked = false;
    /**
     * Nothing here sets this back to false, so the raft countdown started by spotting a player
     * runs at most once per instance.
     */
    private boolean raftTriggered = false;
    private int raftSpawnCountdown = 0;

    private static final int REINFORCE_INTERVAL = 2400;
    /**
     * Starts full, so the first reinforcement wave comes 2400 ticks after the boat is created.
     */
    private int reinforceTimer = REINFORCE_INTERVAL;

    private OrcShipAnchorEntity bowAnchor;
    private OrcShipAnchorEntity sternAnchor;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public OrcSpeedboatEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);

    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ANVIL_PLACE;
    }

    /**
     * Only target selectors are registered, in priority order: retaliation, players, hostile mobs
     * that are not OrcMob, then iron golems. Steering in tick ignores the chosen target and
     * follows the nearest player instead.
     */
    @Override
    protected void registerGoals() {
        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false, false));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, false,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, false, false));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Suffocation damage is refused, so the large hull never takes damage from overlapping
        // blocks.
        if (source.is(DamageTypes.IN_WALL)) return false;
        return super.hurt(source, amount);
    }


    @Override
    public void die(DamageSource source) {
        // Death handling runs first; the broadcast, cooldown and loot below are server-side
        // extras.
        super.die(source);
        if (!level().isClientSide && level() instanceof ServerLevel sl) {
            if (source.getEntity() instanceof OrcMineEntity) {
                sl.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§c§l雷电战斗快艇被兽人自己的水雷击沉了！"),
                        false);
            }
            if (source.getEntity() instanceof ServerPlayer killer) {
                // Stores the game time at which the cooldown ends: 72000 ticks later, one hour at
                // 20 ticks per second.
                killer.getPersistentData().putLong("orc_speedboat_kill_cooldown", sl.getGameTime() + 72000L);
            }

            dropLoot(Items.IRON_INGOT, 32, 50);
            dropLoot(Items.COPPER_INGOT, 32, 50);
            dropLoot(Items.IRON_BLOCK, 2, 8);
            dropLoot(Items.GUNPOWDER, 30, 50);
            dropLoot(Items.COOKED_BEEF, 10, 20);
            dropLoot(Items.BREAD, 10, 40);
        }
    }

    /**
     * Count is uniform over min to max inclusive: (32, 50) gives nextInt(19), so 0 to 18, plus 32.
     * max below min would make nextInt throw.
     */
    private void dropLoot(Item item, int min, int max) {
        int count = min + random.nextInt(max - min + 1);
        spawnAtLocation(new ItemStack(item, count));
    }

    /**
     * Movement speed and attack damage are zero because tick sets velocity by hand and the boat
     * deals no melee damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 800.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    public static EntityType.Builder<OrcSpeedboatEntity> entityTypeBuilder() {
        return EntityType.Builder.of(OrcSpeedboatEntity::new, MobCategory.MONSTER)
                .sized(4.5f, 2.2f);
    }

    @Override
    public void tick() {
        super.tick();
        // All steering, buoyancy and spawning below are server-only; clients just receive the
        // resulting position.
        if (level().isClientSide) return;
        if (!(level() instanceof ServerLevel serverLevel) || isDeadOrDying()) return;

        // Refilling air every tick keeps the partly submerged hull from drowning.
        setAirSupply(getMaxAirSupply());

        if (evadeTicks > 0) {
            evadeTicks--;
        }

        // The heading is chosen and the parked state updated before speed is computed, so this
        // tick's velocity already reflects both.
        updateTargetYaw();
        updatePatrol(serverLevel);

        // Slow down while turning sharply
        float turnErr = Mth.wrapDegrees(targetYaw - getYRot());
        // A 90 degree error gives 1 - 0.5 * 0.35 = 0.825, so cruising speed falls from 0.4 to 0.33
        // blocks per tick.
        double speedMul = 1.0 - (Math.abs(turnErr) / 180.0) * TURN_DECEL;
        double cruise = (parked ? 0 : CRUISE_SPEED) * speedMul;
        // Yaw 0 faces +Z, so the forward vector is (-sin, cos) of the yaw, the same convention
        // used by every offset in this class.
        double dx = -Mth.sin(getYRot() * ((float) Math.PI / 180f)) * cruise;
        double dz = Mth.cos(getYRot() * ((float) Math.PI / 180f)) * cruise;

        double dy;
        // In water, the boat moves a quarter of the gap to the target depth, capped at 0.12 per
        // tick. With the hull at 62.0 and air at 63, the target is 62.4 and dy is 0.1. Out of
        // water it falls with 0.08 gravity added to its existing vertical speed.
        if (level().getBlockState(blockPosition()).getFluidState().is(Fluids.WATER)) {
            double surfaceY = findWaterSurface();
            double targetY = surfaceY - BOAT_DRAFT;
            dy = Mth.clamp((targetY - getY()) * 0.25, -0.12, 0.12);
        } else {
            dy = getDeltaMovement().y - 0.08;
        }
        setDeltaMovement(dx, dy, dz);

        // Turning comes after the velocity is set, so this tick's motion uses the yaw from before
        // the turn.
        updateTurning();

        // Steer away when there is no water ahead
        if (avoidShoreCooldown > 0) avoidShoreCooldown--;
        else if (!isWaterAhead(8)) {
            boolean waterLeft = isWaterAheadAt(8, 90);
            boolean waterRight = isWaterAheadAt(8, -90);
            if (waterLeft && !waterRight) targetYaw = getYRot() + 90;
            else if (waterRight && !waterLeft) targetYaw = getYRot() - 90;
            else targetYaw = getYRot() + 180;
            avoidShoreCooldown = EVADE_TICKS;
        }

        if (tickCount % WAKE_INTERVAL == 0) {
            // The splash point sits 1.8 blocks behind the centre, opposite the forward vector.
            double backX = getX() + Mth.sin(getYRot() * ((float) Math.PI / 180f)) * 1.8;
            double backZ = getZ() - Mth.cos(getYRot() * ((float) Math.PI / 180f)) * 1.8;
            serverLevel.sendParticles(ParticleTypes.SPLASH, backX, getY() + 0.8, backZ, 3, 0.4, 0.1, 0.4, 0.02);
            serverLevel.sendParticles(ParticleTypes.BUBBLE, getX(), getY() + 0.3, getZ(), 2, 0.3, 0.1, 0.3, 0.01);
        }

        // The passenger and anchors are re-created here whenever they are missing or dead, so
        // killing them is only temporary.
        ensurePassenger(serverLevel);
        ensureAnchors(serverLevel);
        // Body and head are forced to the movement yaw so the model faces where it travels.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    /**
     * Each anchor chases a point 18 blocks ahead of or behind the hull, 2 blocks up. It covers 40
     * percent of the remaining gap per tick, so an anchor 10 blocks off target moves 4 blocks.
     */
    private void ensureAnchors(ServerLevel level) {
        if (bowAnchor == null || !bowAnchor.isAlive()) {
            bowAnchor = ModEntities.SHIP_ANCHOR.get().create(level);
            if (bowAnchor != null) { bowAnchor.setBoat(this); bowAnchor.moveTo(getX(), getY(), getZ()); level.addFreshEntity(bowAnchor); }
        }
        if (sternAnchor == null || !sternAnchor.isAlive()) {
            sternAnchor = ModEntities.SHIP_ANCHOR.get().create(level);
            if (sternAnchor != null) { sternAnchor.setBoat(this); sternAnchor.moveTo(getX(), getY(), getZ()); level.addFreshEntity(sternAnchor); }
        }
        double yawRad = getYRot() * ((float) Math.PI / 180f);
        double bowZ = 18.0, sternZ = -18.0;
        if (bowAnchor != null) {
            double tx = getX() + bowZ * -Math.sin(yawRad);
            double tz = getZ() + bowZ * Math.cos(yawRad);
            bowAnchor.setPos(bowAnchor.getX() + (tx - bowAnchor.getX()) * 0.4, getY() + 2.0,
                    bowAnchor.getZ() + (tz - bowAnchor.getZ()) * 0.4);
        }
        if (sternAnchor != null) {
            double tx = getX() + sternZ * -Math.sin(yawRad);
            double tz = getZ() + sternZ * Math.cos(yawRad);
            sternAnchor.setPos(sternAnchor.getX() + (tx - sternAnchor.getX()) * 0.4, getY() + 2.0,
                    sternAnchor.getZ() + (tz - sternAnchor.getZ()) * 0.4);
        }
    }

    /**
     * The atan2 form matches the yaw convention, so toPlayerYaw is the yaw pointing at the player.
     * Turning toward it is limited to 3 degrees per tick, and this still happens while parked even
     * though speed is zero.
     */
    private void updateTargetYaw() {
        Player spot = this.level().getNearestPlayer(this, RESUME_RANGE);
        if (spot != null && this.hasLineOfSight(spot)) {
            float toPlayerYaw = (float) (Mth.atan2(-(spot.getX() - this.getX()),
                    spot.getZ() - this.getZ()) * (180f / Math.PI));
            targetYaw = Mth.approachDegrees(targetYaw, toPlayerYaw, 3.0f);
        } else {
            patrolNearShore();
        }
    }

    // Heads toward the closest shore found by sampling directions in 30 degree steps
    private void patrolNearShore() {
        // Twelve rays at 30 degree steps are probed at the hull's block height. On each ray, the
        // first non-water block within 2 to 12 blocks is its shore distance. Rays that stay wet
        // are ignored, and the strict comparison keeps the lower angle on ties.
        int y = blockPosition().getY();
        int bestAngle = -1;
        double bestDist = 1e9;

        for (int ang = 0; ang < 360; ang += 30) {
            double rad = ang * (Math.PI / 180);
            int dist = 2;
            while (dist <= 12) {
                int bx = (int) Math.floor(getX() - Math.sin(rad) * dist);
                int bz = (int) Math.floor(getZ() + Math.cos(rad) * dist);
                if (this.level().getBlockState(new BlockPos(bx, y, bz)).getFluidState().is(Fluids.WATER)) {
                    dist++;
                } else {
                    if (dist < bestDist) { bestDist = dist; bestAngle = ang; }
                    break;
                }
            }
        }

        if (bestAngle >= 0) {
            // The heading drifts toward the nearest shore at 1.5 degrees per tick, keeping the
            // boat cruising along coastlines.
            targetYaw = Mth.approachDegrees(targetYaw, bestAngle, 1.5f);
            return;
        }

        // If no shore is within 12 blocks, a coarser pass probes 16 to 40 blocks out in steps of 2
        // blocks.
        int farBestAngle = -1;
        double farBestDist = 1e9;
        for (int ang = 0; ang < 360; ang += 30) {
            double rad = ang * (Math.PI / 180);
            int dist = 16;
            while (dist <= 40) {
                int bx = (int) Math.floor(getX() - Math.sin(rad) * dist);
                int bz = (int) Math.floor(getZ() + Math.cos(rad) * dist);
                if (this.level().getBlockState(new BlockPos(bx, y, bz)).getFluidState().is(Fluids.WATER)) {
                    dist += 2;
                } else {
                    if (dist < farBestDist) { farBestDist = dist; farBestAngle = ang; }
                    break;
                }
            }
        }
        if (farBestAngle >= 0) {
            targetYaw = Mth.approachDegrees(targetYaw, farBestAngle, 1.5f);
        } else if (tickCount % 200 == 0) {
            targetYaw = Mth.wrapDegrees(targetYaw + (random.nextBoolean() ? 15 : -15));
        }
    }

    /**
     * A 50 degree error turns 4 degrees this tick, and a 100 degree error is clamped to 6. A 9
     * degree error sits inside the deadband, so the heading can settle up to 10 degrees off
     * target.
     */
    private void updateTurning() {
        float err = Mth.wrapDegrees(targetYaw - getYRot());
        if (Math.abs(err) < TURN_DEADBAND) return;
        float rate = (float) Mth.clamp(err * TURN_KP, -TURN_MAX_RATE, TURN_MAX_RATE);
        setYRot(getYRot() + rate);
    }

    private boolean isWaterAhead(int len) { return isWaterAheadAt(len, 0); }

    /**
     * The probe block is taken at the hull's own Y, so it tests water at hull level, not at the
     * surface.
     */
    private boolean isWaterAheadAt(int len, float yawOffset) {
        double yaw = (getYRot() + yawOffset) * ((float) Math.PI / 180f);
        double fx = getX() - Math.sin(yaw) * len;
        double fz = getZ() + Math.cos(yaw) * len;
        return this.level().getBlockState(new BlockPos((int) Math.floor(fx), (int) Math.floor(getY()), (int) Math.floor(fz)))
                .getFluidState().is(Fluids.WATER);
    }

    private boolean isWaterAt(BlockPos pos) {
        return this.level().getBlockState(pos).getFluidState().is(Fluids.WATER);
    }

    /**
     * The only caller runs it when the hull's block is water, so the result is at least one above
     * the hull block.
     */
    private double findWaterSurface() {
        BlockPos bp = blockPosition();
        // The scan starts at the hull's own block. It returns the Y of the first non-water block,
        // or ten above when all ten are water.
        for (int i = 0; i < 10; i++) {
            if (!this.level().getBlockState(bp.above(i)).getFluidState().is(Fluids.WATER))
                return bp.getY() + i;
        }
        return bp.getY() + 10.0;
    }

    /**
     * The passenger is not mounted; it is teleported each tick to 0.5 blocks behind the centre and
     * 4.5 blocks up, with its rotations matched to the hull.
     */
    private void ensurePassenger(ServerLevel level) {
        if (isDeadOrDying()) return;

        if (attachedPassenger == null || !attachedPassenger.isAlive()) {
            attachedPassenger = null;
            attachedPassenger = ModEntities.PRIMITIVE_ORC_MORTAR_PASSENGER.get().create(level);
            if (attachedPassenger != null) {
                level.addFreshEntity(attachedPassenger);
            }
        }

        if (attachedPassenger == null) return;

        double localZ = -0.5;
        double localY = 4.5;
        double yawRad = getYRot() * ((float) Math.PI / 180f);
        double worldX = getX() + (-Math.sin(yawRad)) * localZ;
        double worldZ = getZ() + (Math.cos(yawRad)) * localZ;
        attachedPassenger.setPos(worldX, getY() + localY, worldZ);
        attachedPassenger.setYRot(getYRot());
        attachedPassenger.yBodyRot = getYRot();
        attachedPassenger.yHeadRot = getYRot();
    }

    /**
     * Spotting a visible player within 16 blocks parks the boat and, the first time, starts a
     * 60-tick raft countdown. The reinforcement timer below counts down whether or not the boat is
     * parked.
     */
    private void updatePatrol(ServerLevel level) {
        LivingEntity player = this.level().getNearestPlayer(this, SPOT_RANGE);
        if (player != null && this.hasLineOfSight(player)) {
            parked = true;
            if (!raftTriggered) {
                raftTriggered = true;
                raftSpawnCountdown = RAFT_SPAWN_TICKS;
            }
        } else if (parked) {
            LivingEntity far = this.level().getNearestPlayer(this, RESUME_RANGE);
            if (far == null) parked = false;
        }

        if (raftSpawnCountdown > 0) {
            raftSpawnCountdown--;
            // After 60 ticks, three seconds at 20 ticks per second, one raft and two ghosts spawn.
            if (raftSpawnCountdown == 0) {
                spawnLandingRaft(level);
                spawnWaterGhosts(level, 2);
            }
        }

        reinforceTimer--;
        if (reinforceTimer <= 0) {
            reinforceTimer = REINFORCE_INTERVAL;
            spawnReinforceWave(level);
        }
    }

    private void spawnReinforceWave(ServerLevel level) {
        for (int i = 0; i < 2; i++) {
            // i * 2 - 1 yields sides -1 and +1, so one wavebreaker is placed on each flank.
            spawnWavebreakerAround(level, i * 2 - 1);
        }
        spawnLandingRaft(level);
        spawnWaterGhosts(level, 2);
    }

    private void spawnWavebreakerAround(ServerLevel level, int side) {
        double yawRad = getYRot() * ((float) Math.PI / 180f);
        // The yaw is rotated by a quarter turn to either side, putting the spawn point 10 blocks
        // abeam.
        double offX = -Math.sin(yawRad + side * Math.PI / 2) * 10.0;
        double offZ = Math.cos(yawRad + side * Math.PI / 2) * 10.0;
        int bx = (int) Math.floor(getX() + offX);
        int bz = (int) Math.floor(getZ() + offZ);
        BlockPos water = findRiverSurface(level, bx, bz);
        // No water column with air above at that spot means nothing spawns on that side.
        if (water == null) return;
        OrcWavebreakerEntity wb = ModEntities.ORC_WAVEBREAKER.get().create(level);
        if (wb == null) return;
        wb.setPos(water.getX() + 0.5, water.getY() + 1.0, water.getZ() + 0.5);
        level.addFreshEntity(wb);
    }

    private void spawnWaterGhosts(ServerLevel level, int count) {
        level().getNearestPlayer(this, RESUME_RANGE);
        for (int i = 0; i < count; i++) {
            double yawRad = getYRot() * (double) ((float) Math.PI / 180f);
            // Spreads the ghosts sideways 4 blocks apart and centred on the hull: count 2 gives
            // offsets -2 and +2.
            double spread = (i - (count - 1) / 2.0) * 4.0;
            double offX = -Math.sin(yawRad + Math.PI / 2) * spread;
            double offZ = Math.cos(yawRad + Math.PI / 2) * spread;
            int bx = (int) Math.floor(getX() + offX);
            int bz = (int) Math.floor(getZ() + offZ);
            BlockPos water = findRiverSurface(level, bx, bz);
            if (water == null) continue;
            OrcWaterGhostEntity ghost = ModEntities.ORC_WATER_GHOST.get().create(level);
            if (ghost == null) continue;
            ghost.setPos(water.getX() + 0.5, water.getY() + 1.0, water.getZ() + 0.5);
            level.addFreshEntity(ghost);
        }
    }

    /**
     * Steps outward toward the nearest player within 40 blocks, from 6 to 16 blocks in 2-block
     * steps. The first surface-water spot found gets a single raft facing the player, and that
     * player gets a chat message.
     */
    private void spawnLandingRaft(ServerLevel level) {
        Player player = level().getNearestPlayer(this, RESUME_RANGE);
        if (player == null) return;

        double dx = player.getX() - getX();
        double dz = player.getZ() - getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        // Skips when the player is almost directly overhead, where normalizing the direction would
        // divide by nearly zero.
        if (len < 0.1) return;
        double nx = dx / len, nz = dz / len;

        for (int i = 6; i <= 16; i += 2) {
            int bx = (int) Math.floor(getX() + nx * i);
            int bz = (int) Math.floor(getZ() + nz * i);
            BlockPos water = findRiverSurface(level, bx, bz);
            if (water == null) continue;
            OrcRaftEntity raft = ModEntities.ORC_RAFT.get().create(level);
            if (raft == null) return;
            raft.setPos(water.getX() + 0.5, water.getY() + 1.0, water.getZ() + 0.5);
            float yaw = (float) (Mth.atan2(-(player.getX() - raft.getX()),
                    player.getZ() - raft.getZ()) * (180f / Math.PI));
            raft.setYRot(yaw);
            level.addFreshEntity(raft);
            if (player instanceof ServerPlayer sp)
                sp.displayClientMessage(Component.literal("一艘雷电战斗快艇发现了你！"), false);
            return;
        }
    }

    // Finds a water block with air above it near sea level
    private BlockPos findRiverSurface(ServerLevel level, int x, int z) {
        // Scans 17 levels, from six above sea level down to ten below it, top first. It returns
        // the highest water block that has air directly above.
        for (int y = level.getSeaLevel() + 6; y >= level.getSeaLevel() - 10; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.getBlockState(pos).getFluidState().is(Fluids.WATER)
                    && level.getBlockState(pos.above()).isAir()) {
                return pos;
            }
        }
        return null;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "move", 0, this::moveAnim));
    }

    /**
     * The move loop plays only in water above a squared horizontal speed of 0.0001, which is 0.01
     * blocks per tick. A parked boat has zero horizontal speed, so its animation is reset and
     * stopped.
     */
    private <E extends OrcSpeedboatEntity> PlayState moveAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        if (entity.isInWater() && entity.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("移动"));
            return PlayState.CONTINUE;
        }
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }
}
