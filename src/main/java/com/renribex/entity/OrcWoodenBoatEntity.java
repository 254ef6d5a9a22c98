package com.renribex.entity;

import com.renribex.ModEntities;

import java.util.ArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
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
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class OrcWoodenBoatEntity extends PathfinderMob implements SeaOrcMob, WarMachine, GeoEntity {
    // Cruise speed in blocks/tick.
    private static final double CRUISE_SPEED = 0.4;
    private static final double FOLLOW_RANGE = 64.0;
    private static final int RETARGET_INTERVAL = 100;
    private static final int WAKE_INTERVAL = 3;
    // Subtracted from the water surface height to get the hull's target Y;
    // a negative value lifts the boat slightly above the surface.
    private static final double BOAT_DRAFT = -0.15;
    // Turn physics — maximum degrees per tick the boat can rotate.
    private static final float TURN_MAX_RATE = 6.0F;
    // Yaw chase gain — fraction of the yaw error applied per tick.
    private static final double TURN_KP = 0.08;
    // Yaw errors inside this band do not turn at all (prevents micro-oscillation).
    private static final float TURN_DEADBAND = 10.0F;
    // Fraction of forward speed shed at a full 180° yaw error, scaled linearly.
    private static final double TURN_DECEL = 0.35;
    private static final int SHORE_PROBE_DIST = 3;
    private static final int LANDING_SEARCH_RADIUS = 6;

    /**
     * Degrees in getYRot's convention. It may be unwrapped because every comparison goes through
     * wrapDegrees.
     */
    private float targetYaw;
    private int retargetTimer = 0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("移动");

    // Passenger layout — offsets are in local boat coordinates and get rotated
    // by the boat's yaw in positionRider.
    private static final double CREW_LOCAL_Y = 0.5;
    private static final double CAPTAIN_LOCAL_X = 0.0;
    private static final double CAPTAIN_LOCAL_Z = 0.0;  // center
    private static final double SAILOR_X_OFFSET = 0.8;  // port/starboard
    private static final double SAILOR_Z_OFFSET = 0.55; // fore/aft

    public OrcWoodenBoatEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    protected SoundEvent getHurtSound(DamageSource damagesource) {
        return SoundEvents.ANVIL_PLACE;
    }

    protected void registerGoals() {
        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false, false));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, false,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, false, false));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Suffocation damage is ignored; every other source goes through the normal path.
        if (source.is(DamageTypes.IN_WALL)) return false;
        return super.hurt(source, amount);
    }

    // Only our crew may mount; every other entity is rejected.
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return passenger instanceof OrcSailorEntity || passenger instanceof GoblinCaptainEntity;
    }

    // Rotate the local seat offset by our yaw so each rider keeps its place
    // on deck no matter which way the boat faces.
    @Override
    public void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        // Entities not riding this boat are left where they are.
        if (!this.hasPassenger(passenger)) return;
        double lx, lz;
        if (passenger instanceof GoblinCaptainEntity) {
            lx = CAPTAIN_LOCAL_X;
            lz = CAPTAIN_LOCAL_Z;
        } else {
            // Orc sailor — count index so each gets its own deck slot; the four
            // corner slots cycle and repeat.
            int sailorIdx = 0;
            for (Entity e : this.getPassengers()) {
                if (e == passenger) break;
                if (e instanceof OrcSailorEntity) sailorIdx++;
            }
            // Only sailors boarded earlier are counted, so the captain never shifts a sailor's
            // slot. A fifth sailor shares slot 0 with the first.
            switch (sailorIdx % 4) {
                case 0 -> { lx = -SAILOR_X_OFFSET; lz = -SAILOR_Z_OFFSET; }
                case 1 -> { lx =  SAILOR_X_OFFSET; lz = -SAILOR_Z_OFFSET; }
                case 2 -> { lx = -SAILOR_X_OFFSET; lz =  SAILOR_Z_OFFSET; }
                default -> { lx =  SAILOR_X_OFFSET; lz =  SAILOR_Z_OFFSET; }
            }
        }

        // Rotate local XZ by boat yaw so the deck goes with the hull even mid-turn.
        float yawRad = -this.getYRot() * ((float) Math.PI / 180F);
        Vec3 local = new Vec3(lx, CREW_LOCAL_Y, lz).yRot(yawRad);
        Vec3 pos = local.add(this.getX(), this.getY(), this.getZ());
        moveFunction.accept(passenger, pos.x, pos.y, pos.z);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Loot only drops on the server.
        if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
            dropLoot(Items.IRON_INGOT, 8, 16);
            dropLoot(Items.COPPER_INGOT, 8, 16);
            dropLoot(Items.GUNPOWDER, 10, 20);
            dropLoot(Items.COOKED_BEEF, 4, 8);
        }
    }

    private void dropLoot(Item item, int min, int max) {
        // Inclusive range: min 8, max 16 gives nextInt(9), which is 8..16. max must be at least
        // min, or nextInt rejects the bound.
        int count = min + this.random.nextInt(max - min + 1);
        this.spawnAtLocation(new ItemStack(item, count));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Movement speed is 0 because motion comes only from the velocity set in tick().
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 250.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    public static EntityType.Builder<OrcWoodenBoatEntity> entityTypeBuilder() {
        return EntityType.Builder.of(OrcWoodenBoatEntity::new, MobCategory.MONSTER)
                .sized(2.0F, 0.9F);
    }

    // When spawned from a spawn egg the crew is mounted immediately, so the
    // boat floats out with 1 captain + 4 sailors riding.
    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        // Only spawn-egg spawns get a crew; other spawn types start empty.
        if (spawnType == MobSpawnType.SPAWN_EGG && level instanceof ServerLevel serverLevel) {
            mountCrew(serverLevel);
        }
        return data;
    }

    private void mountCrew(ServerLevel level) {
        Mob captain = ModEntities.GOBLIN_CAPTAIN.get().create(level);
        if (captain != null) {
            // Each member is seated before joining the level. A null create skips that member, so
            // the crew can end up short.
            captain.startRiding(this);
            level.addFreshEntity(captain);
        }
        // Four sailors fill exactly the four deck slots.
        for (int i = 0; i < 4; i++) {
            Mob sailor = ModEntities.ORC_SAILOR.get().create(level);
            if (sailor != null) {
                sailor.startRiding(this);
                level.addFreshEntity(sailor);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Steering, buoyancy and beaching run only on the server.
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        // A dying boat stops steering and stops probing for shore.
        if (this.isDeadOrDying()) return;

        // Infinite air — no drowning
        this.setAirSupply(this.getMaxAirSupply());

        // Pick a new heading target
        updateTargetYaw();

        // Speed scales with how far off-target the yaw is: sharp turn = slow down.
        float turnErr = Mth.wrapDegrees(targetYaw - this.getYRot());
        // Speed drops linearly with heading error; at 90° off the multiplier is 1 - 0.5 * 0.35 =
        // 0.825 (cruise 0.33), and at 180° it is 0.65 (cruise 0.26).
        double speedMul = 1.0 - (Math.abs(turnErr) / 180.0) * TURN_DECEL;
        double cruise = CRUISE_SPEED * speedMul;

        // Forward vector for the game's yaw convention: yaw 0 points to +Z and yaw 90 points to
        // -X.
        double dx = -Mth.sin(this.getYRot() * Mth.DEG_TO_RAD) * cruise;
        double dz =  Mth.cos(this.getYRot() * Mth.DEG_TO_RAD) * cruise;

        // Ease toward the water surface, with the vertical speed clamped so the
        // hull doesn't bob.
        double dy;
        if (this.level().getBlockState(this.blockPosition()).getFluidState().is(Fluids.WATER)
                || this.level().getBlockState(this.blockPosition().below()).getFluidState().is(Fluids.WATER)) {
            double surfaceY = findWaterSurface();
            double targetY = surfaceY - BOAT_DRAFT;
            // Closes a quarter of the height gap per tick, capped at 0.12. A 0.4 gap gives 0.1; a
            // 1.0 gap is clamped to 0.12.
            dy = Mth.clamp((targetY - this.getY()) * 0.25, -0.12, 0.12);
        } else {
            // Gravity fall when out of water.
            dy = this.getDeltaMovement().y - 0.08;
        }

        // This replaces the velocity rather than adding to it, so any knockback is overwritten on
        // the next tick.
        this.setDeltaMovement(dx, dy, dz);
        // Turn toward the target heading
        updateTurning();

        // Detect grounding — if the water 3 blocks ahead is gone, beach and scuttle.
        // Skipped during the first 40 ticks after spawning.
        if (this.tickCount > 40 && !isWaterAhead(SHORE_PROBE_DIST)) {
            beachAndScuttle(serverLevel);
            // Returns at once so the wake and rotation sync don't run on a removed entity.
            return;
        }

        // Periodic wake — purely decorative water disturbance at the stern.
        if (this.tickCount % WAKE_INTERVAL == 0) {
            // Stern point one block behind the centre, opposite the forward vector.
            double backX = this.getX() + Mth.sin(this.getYRot() * Mth.DEG_TO_RAD) * 1.0;
            double backZ = this.getZ() - Mth.cos(this.getYRot() * Mth.DEG_TO_RAD) * 1.0;
            serverLevel.sendParticles(ParticleTypes.SPLASH,
                    backX, this.getY() + 0.5, backZ, 2, 0.2, 0.1, 0.2, 0.02);
        }

        // Keep body and head aligned with the hull's heading.
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
    }

    private void updateTargetYaw() {
        // Prefer the nearest real player within 60 blocks
        Player nearest = this.level().getNearestPlayer(this, 60.0D);
        if (nearest != null && nearest.isAlive() && this.hasLineOfSight(nearest)) {
            double dx = nearest.getX() - this.getX();
            double dz = nearest.getZ() - this.getZ();
            // atan2(-dx, dz) yields a yaw in the same convention as getYRot.
            targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            return;
        }

        // Otherwise head for our own attack target
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            double dx = target.getX() - this.getX();
            double dz = target.getZ() - this.getZ();
            targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            return;
        }

        // No player, no target — wander by gentle yaw offset.
        if (--retargetTimer <= 0) {
            targetYaw = this.getYRot() + (random.nextFloat() - 0.5F) * 120F;
            retargetTimer = RETARGET_INTERVAL;
        }
    }

    private void updateTurning() {
        float err = Mth.wrapDegrees(targetYaw - this.getYRot());
        if (Math.abs(err) <= TURN_DEADBAND) return;
        // Proportional turn capped at 6°/tick. A 30° error turns 2.4°, and a 100° error would give
        // 8° but is clamped to 6°. Because of the deadband, the heading settles anywhere within
        // 10° of the target.
        float turn = (float) Mth.clamp(err * TURN_KP, -TURN_MAX_RATE, TURN_MAX_RATE);
        this.setYRot(this.getYRot() + turn);
    }

    // Find the world Y of the surface water block at our current XZ. Returns our
    // current Y if no water found within 4 blocks up or down.
    private double findWaterSurface() {
        int x = (int) Math.floor(this.getX());
        int z = (int) Math.floor(this.getZ());
        // Scans top-down from Y+4 to Y-4, so the highest water block in that span wins. The
        // returned y + 1.0 is that block's top face.
        for (int y = (int) this.getY() + 4; y >= (int) this.getY() - 4; y--) {
            if (this.level().getBlockState(new BlockPos(x, y, z)).getFluidState().is(Fluids.WATER)) {
                return y + 1.0;
            }
        }
        // With no water found, the target becomes our Y + 0.15, so the hull drifts up by 0.0375
        // per tick.
        return this.getY();
    }

    private boolean isWaterAhead(int len) { return isWaterAheadAt(len, 0F); }

    private boolean isWaterAheadAt(int len, float yawOffset) {
        double yaw = (this.getYRot() + yawOffset) * Mth.DEG_TO_RAD;
        double fx = this.getX() - Math.sin(yaw) * len;
        double fz = this.getZ() + Math.cos(yaw) * len;
        // Checks four layers, Y-1 to Y+2, at one XZ column; one water block there counts as water
        // ahead.
        for (int dy = -1; dy <= 2; dy++) {
            if (this.level().getBlockState(new BlockPos(
                    (int) Math.floor(fx),
                    (int) Math.floor(this.getY()) + dy,
                    (int) Math.floor(fz))).getFluidState().is(Fluids.WATER)) {
                return true;
            }
        }
        return false;
    }

    // Boat has run aground. Disembark every passenger onto the nearest dry block,
    // splash/smoke burst, scuttle the hull.
    private void beachAndScuttle(ServerLevel serverLevel) {
        Vec3 landing = findLandingPos();
        // Iterates a copy because stopRiding removes the rider from this boat's passenger list
        // while the loop runs.
        for (Entity passenger : new ArrayList<>(this.getPassengers())) {
            passenger.stopRiding();
            // With no landing spot found, riders are dismounted where they are.
            if (landing != null) {
                passenger.moveTo(landing.x, landing.y, landing.z,
                        passenger.getYRot(), passenger.getXRot());
            }
        }
        serverLevel.sendParticles(ParticleTypes.SPLASH,
                this.getX(), this.getY() + 0.5, this.getZ(), 12, 0.6, 0.3, 0.6, 0.05);
        serverLevel.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                this.getX(), this.getY() + 0.8, this.getZ(), 8, 0.4, 0.2, 0.4, 0.02);
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.WOOD_BREAK, SoundSource.HOSTILE, 1.0F, 0.9F);
        // discard() removes the boat without calling die(), so a beached boat drops no loot.
        this.discard();
    }

    private Vec3 findLandingPos() {
        int bx = (int) Math.floor(this.getX());
        int bz = (int) Math.floor(this.getZ());
        int by = (int) Math.floor(this.getY());
        for (int r = 1; r <= LANDING_SEARCH_RADIUS; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only the ring at Chebyshev distance r, so nearer rings are tried
                    // first. Ring r holds 8r cells, which is at most 168 cells across radius 6.
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    BlockPos ground = new BlockPos(bx + dx, by, bz + dz);
                    if (this.level().getBlockState(ground).isAir()) ground = ground.below();
                    // The test is a block that is neither water nor air at the boat's own block Y
                    // (or one below when that is air) plus air one block above. The returned point
                    // sits centred on top of that block.
                    if (!this.level().getBlockState(ground).getFluidState().is(Fluids.WATER)
                            && !this.level().getBlockState(ground).isAir()
                            && this.level().getBlockState(ground.above()).isAir()) {
                        return new Vec3(ground.getX() + 0.5, ground.getY() + 1.0, ground.getZ() + 0.5);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "move", 0, this::movePredicate));
    }

    private PlayState movePredicate(AnimationState<OrcWoodenBoatEntity> state) {
        if (state.isMoving()) {
            state.setAnimation(MOVE_ANIM);
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
