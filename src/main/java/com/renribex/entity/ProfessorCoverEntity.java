package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A flat cover panel standing upright. Stationary and invulnerable, but blocks ALL
 * projectiles: any projectile whose last movement touches its AABB is discarded.
 *
 * Orientation: a panel placed against an enemy along ±X spans the Z axis (thin in X);
 * against an enemy along ±Z it spans the X axis. Yaw is locked: 0° = spans X, 90° = spans Z.
 *
 * Every panel expires after 30 s; a player-placed one drops a "simple_cover" item when it does.
 */
public class ProfessorCoverEntity extends Mob implements PlayerAlly, GeoEntity {

    /** Panel size (full extents). Thickness is the thin axis. */
    public static final float PANEL_LENGTH = 2.5F;       // Z extent when facing ±X
    /**
     * Height is full; the box grows upward from the entity's Y only, never below it.
     */
    public static final float PANEL_HEIGHT = 1.3F;
    public static final float PANEL_THICKNESS = 0.25F;

    /** A panel collapses after this many ticks (30 s). */
    public static final int LIFETIME_TICKS = 600;

    /**
     * Search margin around the panel. For a panel spanning X the searched box is 14.5 x 13.3 x
     * 12.25 blocks, so a projectile must end its tick inside that box to be tested.
     */
    private static final double INTERCEPT_RADIUS = 6.0;

    private static final float YAW_ALONG_X = 0.0F;   // spans X
    private static final float YAW_ALONG_Z = 90.0F;  // spans Z

    /**
     * Synced so clients rebuild the same bounding box as the server; see onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Boolean> DATA_ALONG_X =
            SynchedEntityData.defineId(ProfessorCoverEntity.class, EntityDataSerializers.BOOLEAN);
    /** True when placed by a player — an expiring panel then drops its item. */
    private static final EntityDataAccessor<Boolean> DATA_PLAYER_PLACED =
            SynchedEntityData.defineId(ProfessorCoverEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * These key strings are stored in saved panels; renaming one drops that value from existing
     * saves.
     */
    private static final String NBT_ALONG_X = "AlongX";
    private static final String NBT_LIFE_TICKS = "LifeTicks";
    private static final String NBT_PLAYER_PLACED = "PlayerPlaced";

    /**
     * Local copy of DATA_ALONG_X, read by makeBoundingBox; false means the panel spans Z.
     */
    private boolean panelAlongX = false;
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Server-side age of the panel. */
    private int lifeTicks = 0;

    public ProfessorCoverEntity(EntityType<? extends ProfessorCoverEntity> type, Level level) {
        super(type, level);
        // No AI and no gravity keep the panel exactly where placePanel put it.
        setNoAi(true);
        setNoGravity(true);
        // Together with removeWhenFarAway and checkDespawn, only expiry removes a panel.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1024.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** Set orientation BEFORE addFreshEntity. Locks yaw so the mesh can't drift. */
    public void setPlacementFacing(boolean alongX) {
        // Old and current rotations are set alike so there is no interpolation from a previous yaw
        // on the first frame.
        float yaw = alongX ? YAW_ALONG_X : YAW_ALONG_Z;
        this.panelAlongX = alongX;
        this.entityData.set(DATA_ALONG_X, alongX);
        this.setYRot(yaw);
        this.yRotO = yaw;
        this.yBodyRot = yaw;
        this.yBodyRotO = yaw;
        this.yHeadRot = yaw;
        this.yHeadRotO = yaw;
        // The box depends on both orientation and position, so call this after setPos.
        this.setBoundingBox(makeBoundingBox());
    }

    public boolean isAlongX() { return panelAlongX; }

    public boolean isPlayerPlaced() { return this.entityData.get(DATA_PLAYER_PLACED); }

    public void setPlayerPlaced(boolean v) { this.entityData.set(DATA_PLAYER_PLACED, v); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default false matches panelAlongX's initial value (spans Z).
        builder.define(DATA_ALONG_X, false);
        builder.define(DATA_PLAYER_PLACED, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients learn the orientation only through this update, so the field and box are
        // refreshed here.
        if (DATA_ALONG_X.equals(key)) {
            this.panelAlongX = this.entityData.get(DATA_ALONG_X);
            this.setBoundingBox(makeBoundingBox());
        }
    }

    @Override
    protected void registerGoals() { }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("idle"))));
    }

    /**
     * Example: spanning X at (10, 64, 20) gives X 8.75..11.25, Y 64..65.3, Z 19.875..20.125.
     */
    protected AABB makeBoundingBox() {
        double halfLong = PANEL_LENGTH / 2.0;
        double halfThin = PANEL_THICKNESS / 2.0;
        double hx = panelAlongX ? halfLong : halfThin;
        double hz = panelAlongX ? halfThin : halfLong;
        return new AABB(
                getX() - hx, getY(), getZ() - hz,
                getX() + hx, getY() + PANEL_HEIGHT, getZ() + hz);
    }

    // --- Invulnerability ----------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public boolean isPickable() { return false; }

    /**
     * Vanilla projectile hits skip the panel; blocking is done by interceptAllProjectiles instead.
     */
    @Override
    public boolean canBeHitByProjectile() { return false; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    protected void pushEntities() { }

    /**
     * Lets other entities collide with the panel as a solid.
     */
    @Override
    public boolean canBeCollidedWith() { return true; }

    // --- Runtime ------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Body and head are pinned to the locked yaw on both sides each tick.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        // Lifetime and interception run on the server only.
        if (level().isClientSide) return;

        // Panels collapse after LIFETIME_TICKS.
        if (++lifeTicks >= LIFETIME_TICKS) {
            expire();
            return;
        }

        interceptAllProjectiles();
    }

    /**
     * Collapse the panel with a dust puff. A player-placed panel drops a simple_cover item
     * so it can be picked up again; other panels just vanish.
     */
    private void expire() {
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CLOUD,
                    getX(), getY() + PANEL_HEIGHT * 0.5f, getZ(), 8,
                    PANEL_LENGTH * 0.35, PANEL_HEIGHT * 0.35, PANEL_THICKNESS * 1.0, 0.02);
            if (isPlayerPlaced()) {
                ItemEntity drop = new ItemEntity(serverLevel,
                        getX(), getY() + PANEL_HEIGHT * 0.5f, getZ(),
                        new ItemStack(ModItems.SIMPLE_COVER.get()));
                // Standard delay before the drop can be picked up.
                drop.setDefaultPickUpDelay();
                serverLevel.addFreshEntity(drop);
                serverLevel.playSound(null, getX(), getY() + PANEL_HEIGHT * 0.5f, getZ(),
                        SoundEvents.SAND_PLACE, SoundSource.BLOCKS, 0.6f, 1.6f);
            }
        }
        // Discarded whether or not a drop was made.
        discard();
    }

    /**
     * Discard any nearby projectile that is inside the panel or whose movement since the
     * last tick crossed it.
     */
    private void interceptAllProjectiles() {
        // Skips the scan on a tick where the panel has already been removed.
        if (!isAlive()) return;
        AABB panel = getBoundingBox();
        List<Projectile> nearby = level().getEntitiesOfClass(
                Projectile.class, panel.inflate(INTERCEPT_RADIUS));
        for (Projectile projectile : nearby) {
            if (projectile.isRemoved()) continue;
            // Previous-tick position; the segment from it catches fast projectiles that would
            // otherwise step over the 0.25-thick panel in one tick, e.g. one moving 3 blocks per
            // tick.
            Vec3 from = new Vec3(projectile.xo, projectile.yo, projectile.zo);
            Vec3 to = projectile.position();
            // contains covers a projectile already resting inside, where from and to coincide.
            if (panel.contains(to) || panel.clip(from, to).isPresent()) {
                projectile.discard();
            }
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    @Override
    public void checkDespawn() { }

    // --- Placement helper ---------------------------------------------------------

    /**
     * Plant a panel a short distance in front of the placer, turned to face the enemy.
     * Tries a few distances and returns true once a panel was placed.
     */
    public static boolean placeFor(Mob placer, LivingEntity enemy, ServerLevel serverLevel) {
        // Decide orientation to face the ENEMY (perpendicular to the enemy approach).
        Vec3 toEnemy = new Vec3(enemy.getX() - placer.getX(), 0, enemy.getZ() - placer.getZ());
        // Enemy at the placer's X/Z gives no direction, so nothing is placed.
        if (toEnemy.lengthSqr() < 1e-6) return false;
        Vec3 dir = toEnemy.normalize();
        // Enemy lying mostly along Z gets a panel spanning X; an exact diagonal also picks X.
        // Example: dir (0.6, 0.8) spans X.
        boolean alongX = Math.abs(dir.z) >= Math.abs(dir.x);

        // Preferred distance first, then closer, then farther.
        double[] distances = { 2.0, 1.6, 2.4 };
        for (double d : distances) {
            double sx = placer.getX() + dir.x * d;
            double sz = placer.getZ() + dir.z * d;
            // Search starts at the placer's feet level and goes down from there.
            BlockPos column = BlockPos.containing(sx, placer.getY(), sz);
            BlockPos ground = findGround(serverLevel, column);
            if (ground == null) continue;
            ProfessorCoverEntity cover = ModEntities.PROFESSOR_COVER.get().create(serverLevel);
            // A failed create aborts all remaining distances.
            if (cover == null) return false;
            // Centred on the block above the found ground.
            cover.setPos(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5);
            cover.setPlacementFacing(alongX);
            // Both checks use the box set by setPlacementFacing, so its order after setPos
            // matters.
            if (!serverLevel.noCollision(cover)) continue;        // panel would clip a wall
            if (standsOn(serverLevel, cover)) continue;          // occupied by another entity
            serverLevel.addFreshEntity(cover);
            serverLevel.playSound(null, cover.getX(), cover.getY() + PANEL_HEIGHT * 0.5f, cover.getZ(),
                    SoundEvents.SAND_PLACE, SoundSource.BLOCKS, 0.8f, 0.9f);
            return true;
        }
        return false;
    }

    /** True if any other non-spectator entity overlaps the panel's (slightly grown) box. */
    private static boolean standsOn(ServerLevel serverLevel, ProfessorCoverEntity cover) {
        // The unspawned cover is excluded explicitly; the 0.05 margin also rejects entities just
        // touching it.
        return !serverLevel.getEntities(cover,
                cover.getBoundingBox().inflate(0.05),
                e -> e != cover && !e.isSpectator())
                .isEmpty();
    }

    /** Walk down from the column top to solid ground with head clearance. Null if no spot. */
    private static BlockPos findGround(ServerLevel level, BlockPos column) {
        // At most 24 levels, stopping above minY; the lowest build layer is never used as ground.
        int minY = level.getMinBuildHeight();
        for (int i = 0; i < 24; i++) {
            int y = column.getY() - i;
            if (y <= minY) break;
            BlockPos check = new BlockPos(column.getX(), y, column.getZ());
            BlockState below = level.getBlockState(check);
            // Ground must be a non-air block that occludes.
            if (below.isAir() || !below.canOcclude()) continue;
            // Two air blocks above give room for the 1.3-high panel.
            if (!level.getBlockState(check.above()).isAir()) continue;
            if (!level.getBlockState(check.above(2)).isAir()) continue;
            return check.above();
        }
        return null;
    }

    // --- Persistence --------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean(NBT_ALONG_X, panelAlongX);
        tag.putInt(NBT_LIFE_TICKS, lifeTicks);
        tag.putBoolean(NBT_PLAYER_PLACED, isPlayerPlaced());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains(NBT_ALONG_X)) {
            // Also restores yaw and box; saves without the key keep the Z-spanning default.
            setPlacementFacing(tag.getBoolean(NBT_ALONG_X));
        }
        // Missing key reads as 0, giving a full lifetime.
        lifeTicks = tag.getInt(NBT_LIFE_TICKS);
        setPlayerPlaced(tag.getBoolean(NBT_PLAYER_PLACED));
    }

    private static boolean isCover(Entity e) {
        return e instanceof ProfessorCoverEntity;
    }
}
