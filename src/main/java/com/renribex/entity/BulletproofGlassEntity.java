package com.renribex.entity;

import com.renribex.ModItems;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Bulletproof glass panel entity.
 *
 * Placed by a player from the "Bulletproof Glass" item. It stands as a friendly
 * barrier for LIFETIME_TICKS, then drops back as an item and despawns.
 *
 * It behaves like a glass panel: friendly to the player (PlayerAlly), it cannot be
 * hurt by the player, allies, Professor-faction mobs or the Smiling Professor;
 * enemies can destroy it, and projectile damage against it is reduced. Enemy
 * projectiles that end up inside the panel or cross it are destroyed and damage
 * the panel instead, so they cannot hurt anything on the other side. It is
 * rendered with GeckoLib, looping the "idle" animation.
 */
public class BulletproofGlassEntity extends Mob implements PlayerAlly, GeoEntity {

    // ---- Slab dimensions ----
    // The panel is 3 blocks long, 2 blocks high and 0.25 blocks (1/4 block) thick.
    public static final float PANEL_LENGTH = 3.0F;   // along the panel, blocks
    public static final float PANEL_HEIGHT = 2.0F;   // vertical (Y), blocks
    public static final float PANEL_THICKNESS = 0.25F; // glass depth, blocks

    /** Hit points. Glass fits a lot of punishment. */
    public static final double MAX_HEALTH = 75.0;
    /** Lifetime, in ticks (20 ticks = 1 second). After this it drops as an item. */
    public static final int LIFETIME_TICKS = 300;

    /**
     * Projectiles hitting a glass panel do a fixed 5 damage.
     */
    private static final float PROJECTILE_BLOCK_DAMAGE = 5.0F;
    /**
     * Projectile damage is scaled to a quarter. A blocked projectile deals PROJECTILE_BLOCK_DAMAGE
     * through a thrown source, so it lands as 5 × 0.25 = 1.25, and about 60 blocked projectiles
     * use up the 75 hit points.
     */
    private static final float PROJECTILE_DAMAGE_MULTIPLIER = 0.25F;

    /**
     * Radius (blocks) around the panel that is searched for enemy projectiles.
     */
    private static final double INTERCEPT_RADIUS = 6.0;

    /**
     * Synced so clients build the same thin bounding box as the server. Without it, a client would
     * keep the default Z-running box.
     */
    private static final EntityDataAccessor<Boolean> DATA_ALONG_X =
            SynchedEntityData.defineId(BulletproofGlassEntity.class, EntityDataSerializers.BOOLEAN);

    private static final String NBT_ALONG_X = "AlongX";
    private static final String NBT_LIFE_TICKS = "LifeTicks";

    /** True when the slab runs along the X axis (faces Z); false when it runs along Z. */
    private boolean panelAlongX = false;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Ticks this entity has been alive. Counts up; when it reaches LIFETIME_TICKS we despawn. */
    private int lifeTicks = 0;

    private static final float YAW_ALONG_X = 0.0F;
    private static final float YAW_ALONG_Z = 90.0F;

    public BulletproofGlassEntity(EntityType<? extends BulletproofGlassEntity> type, Level level) {
        super(type, level);
        // No AI, no gravity and persistence keep the panel fixed in place until its lifetime ends.
        this.setNoAi(true);
        this.setNoGravity(true);
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                // Full knockback resistance: impacts and explosions should not shove
                // the fixed barrier around. Direct damage can still break it.
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** Sets the slab direction when it is placed, and syncs it to clients. */
    public void setPlacementFacing(boolean alongX) {
        // Current and previous rotations all get the same yaw, so the model does not interpolate
        // from the old facing when it is first rendered.
        float yaw = alongX ? YAW_ALONG_X : YAW_ALONG_Z;
        this.panelAlongX = alongX;
        this.entityData.set(DATA_ALONG_X, alongX);
        this.setYRot(yaw);
        this.yRotO = yaw;
        this.yBodyRot = yaw;
        this.yBodyRotO = yaw;
        this.yHeadRot = yaw;
        this.yHeadRotO = yaw;
        // The box depends on panelAlongX, so it must be rebuilt after the field changes.
        this.setBoundingBox(this.makeBoundingBox());
    }

    public boolean isAlongX() {
        return this.panelAlongX;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ALONG_X, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_ALONG_X.equals(key)) {
            // Clients only learn the orientation here, so the field and box are refreshed whenever
            // the synced value arrives.
            this.panelAlongX = this.entityData.get(DATA_ALONG_X);
            this.setBoundingBox(this.makeBoundingBox());
        }
    }

    @Override
    protected void registerGoals() {
        // No AI: this entity just stands still.
    }

    // ---- GeckoLib ----

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle", 0, state ->
                state.setAndContinue(RawAnimation.begin().thenLoop("idle"))));
    }

    /** Builds the collision box for the current orientation. */
    protected AABB makeBoundingBox() {
        // Along X this gives 3.0 wide in X (±1.5), 0.25 thick in Z (±0.125) and 2.0 high, starting
        // at the entity's feet.
        double half = PANEL_LENGTH / 2.0;
        double halfThin = PANEL_THICKNESS / 2.0;
        double hx = this.panelAlongX ? half : halfThin;
        double hz = this.panelAlongX ? halfThin : half;
        return new AABB(this.getX() - hx, this.getY(), this.getZ() - hz,
                this.getX() + hx, this.getY() + PANEL_HEIGHT, this.getZ() + hz);
    }

    /**
     * Glass is just a static placeholder and can be destroyed by enemies.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Suffocation is ignored, so a box that overlaps blocks does not wear the panel down.
        if (source.is(net.minecraft.world.damagesource.DamageTypes.IN_WALL)) {
            return false;
        }

        Entity sourceEntity = source.getEntity();
        // The attacker is checked, not the direct entity. A projectile owned by an ally is
        // therefore also refused here, even after interception.
        if (sourceEntity instanceof net.minecraft.world.entity.player.Player
                || sourceEntity instanceof PlayerAlly
                || sourceEntity instanceof ProfessorFactionMob
                || sourceEntity instanceof SmilingProfessorEntity) {
            return false;
        }
        if (isProjectileDamage(source)) {
            amount *= PROJECTILE_DAMAGE_MULTIPLIER;
        }
        boolean damaged = super.hurt(source, amount);
        // These are cleared after super.hurt so no hurt timers remain running on the panel.
        this.hurtTime = 0;
        this.hurtDuration = 0;
        return damaged;
    }

    private static boolean isProjectileDamage(DamageSource source) {
        // Either test is enough: a projectile as the direct entity, or a damage type tagged as
        // projectile.
        return source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.Projectile
                || source.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE);
    }

    @Override
    public void handleDamageEvent(DamageSource source) {
        // Intentionally empty: no client-side hurt feedback.
    }

    @Override
    public void animateHurt(float yaw) {
        // No hurt tilt: the barrier should not visibly react when impacts are blocked.
    }

    @Override
    public void die(DamageSource source) {
        if (this.level() instanceof ServerLevel server) {
            BlockPos pos = this.blockPosition();
            // Level event 2001 with a block state id plays that block's break particles and sound,
            // here glass.
            server.levelEvent(2001, pos, net.minecraft.world.level.block.Block.getId(Blocks.GLASS.defaultBlockState()));
        }
        super.die(source);
    }

    /** Don't interact with it (it's a wall, not an entity you hit). */
    @Override
    public boolean isPickable() {
        // Not pickable, so it cannot be targeted or hit by players directly.
        return false;
    }

    /** Projectiles are handled by the glass-panel interception instead of normal entity hits. */
    @Override
    public boolean canBeHitByProjectile() {
        // Normal projectile hits are off, so interceptEnemyProjectiles is the only way projectiles
        // interact with the panel.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void pushEntities() {
        // Don't push things around.
    }

    /**
     * ...but entities CAN collide with it: a physical barrier.
     */
    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Keep body and head yaw locked to the panel's facing.
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
        // Lifetime and interception run on the server only.
        if (this.level().isClientSide) {
            return;
        }
        // Lifetime: when the counter hits LIFETIME_TICKS the panel drops as an item
        // and despawns.
        if (this.isAlive() && ++this.lifeTicks >= LIFETIME_TICKS) {
            // The counter is pre-incremented, so expiry happens on the 300th server tick (15 s).
            // lifeTicks is saved, so a reload resumes the count.
            this.expireIntoItem();
            return;
        }
        // Intercept enemy projectiles passing through the panel so they cannot
        // strike anything beyond the glass.
        if (this.isAlive()) {
            this.interceptEnemyProjectiles();
        }
    }

    /** Lifetime ended: return one placeable item and remove the temporary panel. */
    private void expireIntoItem() {
        if (this.level() instanceof ServerLevel server) {
            // Exactly one item is dropped, 1 block above the base.
            ItemEntity drop = new ItemEntity(server, this.getX(), this.getY() + 1.0, this.getZ(),
                    new ItemStack(ModItems.BULLETPROOF_GLASS.get()));
            drop.setDefaultPickUpDelay();
            server.addFreshEntity(drop);
            server.playSound(null, this.getX(), this.getY() + 1.0, this.getZ(),
                    SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.6F, 1.6F);
        }
        // discard rather than die: no death, no glass-break effect and no mob drops on expiry.
        this.discard();
    }

    /**
     * Finds enemy projectiles in the area around this panel and blocks them: the panel is
     * damaged once and the projectile is discarded. A projectile is intercepted only when
     * inside the glass footprint or when it would travel across it, so ordinary shots from
     * the surrounding area are ignored.
     */
    private void interceptEnemyProjectiles() {
        // Uses the synced box, so the search region follows the orientation. Along X it is 15 × 14
        // × 12.25 blocks.
        AABB panel = this.getBoundingBox();
        java.util.List<net.minecraft.world.entity.projectile.Projectile> nearby =
                this.level().getEntitiesOfClass(net.minecraft.world.entity.projectile.Projectile.class,
                        panel.inflate(INTERCEPT_RADIUS));
        for (net.minecraft.world.entity.projectile.Projectile projectile : nearby) {
            // Skips projectiles already discarded this tick, for example by another panel.
            if (projectile.isRemoved()) {
                continue;
            }
            // Projectiles shot by players pass through.
            if (projectile.getOwner() instanceof net.minecraft.world.entity.player.Player) {
                continue;
            }
            // The old position to the current one spans the projectile's last movement. A fast
            // shot that jumps across the thin panel is still caught by the clip test.
            net.minecraft.world.phys.Vec3 from = new net.minecraft.world.phys.Vec3(
                    projectile.xo, projectile.yo, projectile.zo);
            net.minecraft.world.phys.Vec3 to = projectile.position();
            // Block when the projectile is inside the panel or would intersect its box this tick.
            if (panel.contains(to) || !panel.clip(from, to).isEmpty()) {
                this.onProjectileBlocked(projectile);
            }
        }
    }

    /** Consumes the projectile, damages the panel and gives feedback. */
    private void onProjectileBlocked(net.minecraft.world.entity.projectile.Projectile projectile) {
        // Discarded first, so it is removed even when the hurt below is refused for an allied
        // owner.
        projectile.discard();
        // Clear i-frames so every blocked projectile damages the panel.
        this.invulnerableTime = 0;
        // The owner may be null; then no attacker is checked and the panel takes the scaled 1.25
        // damage.
        this.hurt(this.damageSources().thrown(projectile, projectile.getOwner()), PROJECTILE_BLOCK_DAMAGE);
        if (this.level() instanceof ServerLevel server) {
            server.playSound(null, this.getX(), this.getY() + 1.0, this.getZ(),
                    SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.8F, 1.2F);
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                    this.getX(), this.getY() + 1.0, this.getZ(), 4, 0.25, 0.8, 0.25, 0.02);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Distance never removes a placed panel; only its lifetime, death or discard does.
        return false;
    }

    @Override
    public void checkDespawn() {
        // Persistent: a placed barrier never despawns on its own.
    }

    // ---- Save/load ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean(NBT_ALONG_X, this.panelAlongX);
        tag.putInt(NBT_LIFE_TICKS, this.lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Older saves without the key keep the default Z-running orientation.
        if (tag.contains(NBT_ALONG_X)) {
            this.setPlacementFacing(tag.getBoolean(NBT_ALONG_X));
        }
        // A missing tag reads as 0, restarting the full lifetime.
        this.lifeTicks = tag.getInt(NBT_LIFE_TICKS);
    }
}
