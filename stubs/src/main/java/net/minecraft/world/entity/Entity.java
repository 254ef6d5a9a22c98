// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A plain entity: position, rotation, motion, flags, synched and persistent data, its level. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean glowingTag;
    private boolean sprinting;
    private boolean swimming;
    private boolean customNameVisible;
    @Nullable private Component customName;
    private int remainingFireTicks;
    private int airSupply = 300;
    @Nullable private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;

    public int tickCount;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;
    public float fallDistance;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public int invulnerableTime;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity and level ----

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) { }

    @Nullable
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public DamageSources damageSources() { return level.damageSources(); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public void setCustomNameVisible(boolean v) { this.customNameVisible = v; }

    // ---- position, rotation, motion ----

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getY(double heightScale) { return y + getBbHeight() * heightScale; }
    public double getEyeY() { return y + getEyeHeight(); }
    public int getBlockX() { return Mth.floor(x); }
    public int getBlockY() { return Mth.floor(y); }
    public int getBlockZ() { return Mth.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }

    public float getEyeHeight() { return getDimensions(pose).height() * 0.85f; }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public Vec3 getEyePosition(float partialTick) {
        double px = Mth.lerp(partialTick, xo, x);
        double py = Mth.lerp(partialTick, yo, y) + getEyeHeight();
        double pz = Mth.lerp(partialTick, zo, z);
        return new Vec3(px, py, pz);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }

    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
                              float yRot, float xRot) {
        if (level != this.level) {
            // to another dimension: leave this level, then join the other one
            remove(RemovalReason.CHANGED_DIMENSION);
            this.level = level;
            this.removalReason = null;
            moveTo(x, y, z, yRot, xRot);
            level.addFreshEntity(this);
            return true;
        }
        moveTo(x, y, z, yRot, xRot);
        return true;
    }

    /** Moves this entity to the transition's level and spot; the same instance arrives. */
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        // Minecraft moves an ordinary entity by creating a fresh one of the same type in the
        // target level, copying this one into it and removing the old one; here teleportTo carries
        // this instance across instead.
        ServerLevel target = transition.newLevel();
        Vec3 pos = transition.pos();
        teleportTo(target, pos.x, pos.y, pos.z, Set.of(), transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float rot) { }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { this.deltaMovement = new Vec3(dx, dy, dz); }

    public void lerpMotion(double dx, double dy, double dz) { setDeltaMovement(dx, dy, dz); }

    public void push(double dx, double dy, double dz) {
        this.deltaMovement = deltaMovement.add(dx, dy, dz);
        this.hasImpulse = true;
    }

    /** Unit look vector from the pitch and yaw. */
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    /**
     * The partial tick is ignored here; Minecraft interpolates pitch and yaw between the previous
     * and the current tick for this vector.
     */
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cy = Mth.cos(yaw), sy = Mth.sin(yaw);
        float cp = Mth.cos(pitch), sp = Mth.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public Direction getDirection() { return Direction.from2DDataValue(Mth.floor(getYRot() / 90.0 + 0.5) & 3); }
    public Direction getHorizontalDirection() { return getDirection(); }

    public void lookAt(Entity target, float maxYaw, float maxPitch) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double dy = target.getEyeY() - getEyeY();
        double h = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0f;
        float pitch = (float) (-(Mth.atan2(dy, h) * Mth.RAD_TO_DEG));
        setXRot(rotlerp(getXRot(), pitch, maxPitch));
        setYRot(rotlerp(getYRot(), yaw, maxYaw));
    }

    private static float rotlerp(float from, float to, float max) {
        float d = Mth.wrapDegrees(to - from);
        return from + Mth.clamp(d, -max, max);
    }

    public double distanceTo(Entity e) { return Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.getX(), e.getY(), e.getZ()); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public float maxUpStep() { return 0.6f; }

    /** Moves by the delta, with the flat world's ground as the only obstacle. */
    public void move(MoverType type, Vec3 delta) {
        // Unlike Minecraft, which sweeps the whole bounding box against the collision shapes of
        // every block it crosses, this stub tests only the single block holding the new position,
        // so width, ceilings and partial-height blocks are ignored: a falling move lands on top of
        // that block, while a level or rising move either steps up onto it or loses its horizontal
        // part.
        double nx = x + delta.x, ny = y + delta.y, nz = z + delta.z;
        boolean landed = false;
        this.verticalCollision = false;
        this.horizontalCollision = false;
        if (!noPhysics && level != null) {
            if (delta.y < 0) {
                BlockPos below = BlockPos.containing(nx, ny, nz);
                if (isSolidAt(below)) {
                    ny = below.getY() + 1.0;
                    landed = true;
                    this.verticalCollision = true;
                }
            } else if (isSolidAt(BlockPos.containing(nx, ny, nz))) {
                // walking into a step: climb it when low enough, else stop
                BlockPos feet = BlockPos.containing(nx, ny, nz);
                double top = feet.getY() + 1.0;
                if (top - y <= maxUpStep() && !isSolidAt(feet.above())) {
                    ny = top;
                    landed = true;
                } else {
                    nx = x;
                    nz = z;
                    this.horizontalCollision = true;
                }
            }
        }
        if (landed || (delta.y == 0 && onGround)) {
            if (landed && fallDistance > 0) {
                float fell = fallDistance;
                this.fallDistance = 0;
                if (level != null && !level.isClientSide()) causeFallDamage(fell, 1.0f, damageSources().fall());
            }
            this.onGround = true;
        } else {
            this.onGround = false;
            if (delta.y < 0) this.fallDistance -= (float) delta.y;
        }
        setPos(nx, ny, nz);
    }

    boolean isSolidAt(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && state.blocksMotion();
    }

    // ---- size and box ----

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public void setPose(Pose pose) { this.pose = pose; refreshDimensions(); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
        this.bb = makeBoundingBox();
    }

    public final AABB getBoundingBox() { return bb; }
    public final void setBoundingBox(AABB bb) { this.bb = bb; }

    protected AABB makeBoundingBox() {
        EntityDimensions d = dimensions != null ? dimensions : type.getDimensions();
        double hw = d.width() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + d.height(), z + hw);
    }

    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }
    public boolean shouldRenderAtSqrDistance(double distSqr) { return true; }

    // ---- ticking ----

    public void tick() { baseTick(); }

    public void baseTick() {
        // Here this only stores the previous position and rotation and counts the tick and the
        // timers down; Minecraft's baseTick also handles fluids, portals and fire damage, so in
        // this stub remainingFireTicks runs out without ever hurting the entity.
        this.xOld = this.xo = x;
        this.yOld = this.yo = y;
        this.zOld = this.zo = z;
        this.yRotO = yRot;
        this.xRotO = xRot;
        this.tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public int getTickCount() { return tickCount; }

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void handleEntityEvent(byte id) { }

    /** The server level asks each entity this before ticking it; mobs may despawn. */
    public void checkDespawn() { }

    // ---- life ----

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    /** A plain entity takes no damage; living entities and the mod's entities override this. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerable() { return invulnerable; }

    public boolean isInvulnerableTo(DamageSource source) {
        // The source is ignored here; Minecraft lets sources tagged to bypass invulnerability
        // through and treats creative players apart, while this stub refuses every source for a
        // removed or invulnerable entity.
        return isRemoved() || invulnerable;
    }

    public boolean fireImmune() { return type.fireImmune(); }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }

    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    // ---- flags ----

    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setGlowingTag(boolean glowing) { this.glowingTag = glowing; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isAttackable() { return true; }

    /**
     * Any non-empty fluid in the entity's own block counts here, lava included, and the rest of
     * the box is not checked; Minecraft reads a flag it updates each tick from water alone.
     */
    public boolean isInWater() { return level != null && !level.getFluidState(blockPosition()).isEmpty(); }
    public boolean isInWaterOrBubble() { return isInWater(); }
    /**
     * Always false in this stub, unlike Minecraft, which checks the entity's box for lava.
     */
    public boolean isInLava() { return false; }

    public boolean isAlliedTo(Entity other) { return false; }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (level != null) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    // ---- riding ----

    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    @Nullable public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity v = vehicle;
            this.vehicle = null;
            v.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    protected void addPassenger(Entity passenger) { passengers.add(passenger); }
    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }

    protected void positionRider(Entity passenger, MoveFunction move) {
        move.accept(passenger, x, y + dimensions.height(), z);
    }

    public void onPassengerTurned(Entity passenger) { }
    public boolean shouldRiderSit() { return true; }

    /** Keeps the passengers on their vehicle; the level calls this after the vehicle ticks. */
    public void rideTick() {
        if (vehicle != null) vehicle.positionRider(this);
    }

    // ---- drops and effects ----

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0f); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level == null || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ---- save ----

    public boolean save(CompoundTag tag) {
        if (isRemoved() || isPassenger()) return false;
        tag.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type)));
        saveWithoutId(tag);
        return true;
    }

    private void saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putDouble("MX", deltaMovement.x);
        tag.putDouble("MY", deltaMovement.y);
        tag.putDouble("MZ", deltaMovement.z);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putInt("Air", airSupply);
        tag.putInt("Fire", remainingFireTicks);
        tag.putFloat("FallDistance", fallDistance);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(tag.getFloat("YRot"));
        setXRot(tag.getFloat("XRot"));
        this.deltaMovement = new Vec3(tag.getDouble("MX"), tag.getDouble("MY"), tag.getDouble("MZ"));
        if (tag.hasUUID("UUID")) this.uuid = tag.getUUID("UUID");
        this.onGround = tag.getBoolean("OnGround");
        this.noGravity = tag.getBoolean("NoGravity");
        this.invulnerable = tag.getBoolean("Invulnerable");
        this.airSupply = tag.getInt("Air");
        this.remainingFireTicks = tag.getInt("Fire");
        this.fallDistance = tag.getFloat("FallDistance");
        if (tag.contains("NeoForgeData")) this.persistentData = tag.getCompound("NeoForgeData");
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + String.format("%.1f, %.1f, %.1f", x, y, z) + "]";
    }

    /** Puts a passenger at a position. */
    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    /**
     * Only three reasons exist in this stub; Minecraft also has reasons for unloading an entity,
     * which do not destroy it.
     */
    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        /** True when the entity is gone for good, not merely unloaded or moved. */
        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
