package com.renribex.entity;

import com.renribex.item.exoskeleton.ExoskeletonGrappleModes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Exoskeleton grapple hook. The fall timer of a held or hauled entity is cleared every
 * tick while attached, so it takes no fall damage.
 *
 *   PULL  — a hooked mob is hauled toward the owner; a hit block becomes an anchor.
 *   BIND  — a hooked mob is held in place at the catch point while the grip closes
 *           over BIND_ANIM_TICKS.
 *   LINK  — the first hit arms the hook on an entity; a second shot ties it to another
 *           entity or to a block.
 *   FENCE — blocks are chained together (up to MAX_CHAIN); mobs are pushed away from
 *           each chain segment.
 */
public class OrcGrappleHookEntity extends Projectile implements GeoEntity {

    private static final double SPEED = 4.4;
    private static final int MAX_LIFE = 100;
    private static final double GRAVITY = 0.02;
    public static final double PULL_MAX = 2.6;
    public static final double PULL_ACCEL = 0.3;
    public static final double PULL_ACCEL_DAMP = 0.99;
    public static final double ARRIVE = 1.0;

    // Entity haul speed: clamp(distance * ENTITY_K, 0.2, ENTITY_MAX).
    private static final double ENTITY_MAX = 0.8;
    /**
     * Hauling only runs while d >= ENTITY_ARRIVE, so speed starts at 1.6 * 0.25 = 0.4 and reaches
     * ENTITY_MAX at d = 3.2. For example, d = 2 gives 0.5 blocks per tick.
     */
    private static final double ENTITY_K = 0.25;
    /**
     * The same distance decides when a kind 1 LINK target has reached its block.
     */
    private static final double ENTITY_ARRIVE = 1.6;  // catch distance
    private static final int MAX_BIND_LIFE = 600;     // ~30 s of binding

    private static final EntityDataAccessor<Optional<BlockPos>> DATA_ANCHOR = SynchedEntityData.defineId(
            OrcGrappleHookEntity.class,
            EntityDataSerializers.OPTIONAL_BLOCK_POS
    );
    private static final EntityDataAccessor<Boolean> DATA_BLOCK_MODE = SynchedEntityData.defineId(
            OrcGrappleHookEntity.class,
            EntityDataSerializers.BOOLEAN
    );
    // True while a BIND (or armed LINK) holds its target: drives the grip anim on the client.
    private static final EntityDataAccessor<Boolean> DATA_BINDING = SynchedEntityData.defineId(
            OrcGrappleHookEntity.class,
            EntityDataSerializers.BOOLEAN
    );
    // BIND grip progress 0..1 (ticks since attach / BIND_ANIM_TICKS), set by the server.
    private static final EntityDataAccessor<Float> DATA_BIND_PROGRESS = SynchedEntityData.defineId(
            OrcGrappleHookEntity.class,
            EntityDataSerializers.FLOAT
    );
    // Synced hooked-entity id (-1 = none).
    private static final EntityDataAccessor<Integer> DATA_HOOKED_ENTITY = SynchedEntityData.defineId(
            OrcGrappleHookEntity.class,
            EntityDataSerializers.INT
    );

    // LINK first-hit entity id, synced for the client.
    private static final EntityDataAccessor<Integer> DATA_FIRST_TARGET = SynchedEntityData.defineId(
            OrcGrappleHookEntity.class,
            EntityDataSerializers.INT
    );

    // FENCE chain blocks, up to MAX_CHAIN; index 0 is the first block.
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_CHAIN_0 = SynchedEntityData.defineId(OrcGrappleHookEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_CHAIN_1 = SynchedEntityData.defineId(OrcGrappleHookEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_CHAIN_2 = SynchedEntityData.defineId(OrcGrappleHookEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_CHAIN_3 = SynchedEntityData.defineId(OrcGrappleHookEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_CHAIN_4 = SynchedEntityData.defineId(OrcGrappleHookEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /**
     * Must equal the number of DATA_CHAIN accessors above.
     */
    private static final int MAX_CHAIN = 5;
    // Link kind: 1 = first target to a block, 2 = between two entities, 3 = block chain.
    private static final EntityDataAccessor<Integer> DATA_LINK_KIND = SynchedEntityData.defineId(OrcGrappleHookEntity.class, EntityDataSerializers.INT);
    /**
     * -1 by default; a second shot sets 0.
     */
    private static final EntityDataAccessor<Integer> DATA_LINK_PARTNER = SynchedEntityData.defineId(OrcGrappleHookEntity.class, EntityDataSerializers.INT);
    // Block target of a kind 1 link, or the block a second shot stuck to.
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_LINK_BLOCK = SynchedEntityData.defineId(OrcGrappleHookEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    // Second entity of a kind 2 link.
    private static final EntityDataAccessor<Integer> DATA_LINK_TARGET = SynchedEntityData.defineId(OrcGrappleHookEntity.class, EntityDataSerializers.INT);

    // Ticks for the BIND grip progress to go from 0 to 1.
    public static final int BIND_ANIM_TICKS = 12;

    // General attached state. The block anchor is null while hooked to an entity.
    private boolean attached = false;
    /**
     * tick's block-anchor branch reads this without a null check. It is only reached after
     * onHitBlock has set it.
     */
    private Vec3 anchor = null;
    /**
     * -1 means none. LINK's first hit also sets this field, but it syncs DATA_FIRST_TARGET instead
     * of DATA_HOOKED_ENTITY.
     */
    private int hookedEntityId = -1;
    private int life = 0;
    private ExoskeletonGrappleModes.Mode mode = ExoskeletonGrappleModes.Mode.PULL;
    /**
     * This counter is shared by several states and reset on every attach, resolve and pin. It
     * limits BIND to MAX_BIND_LIFE, the PULL catch hold to 40 ticks, and a kind 1 LINK flight to
     * 60 ticks.
     */
    private int attachedLife = 0;

    // BIND: the XZ point the bound entity is held at.
    private Vec3 bindAnchor = null;
    // LINK/FENCE: armed after the first hit, resolved by the next shot's hit.
    private boolean linkArmed = false;
    private int firstTargetId = -1;
    // FENCE: index 0 is the first block.
    private final List<Vec3> chainBlocks = new ArrayList<>();
    private int linkKind = 0;
    private int linkTargetId = -1;
    private Vec3 linkBlockPos = null;
    private int linkPartnerId = -1;
    // This hook is a LINK/FENCE second shot.
    private boolean secondShot = false;
    /**
     * Set when a kind 1 target reaches its block. Extending or re-resolving a chain clears it.
     */
    private boolean pinned = false;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public OrcGrappleHookEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Include the owner's box so the tether from the owner to the hook is not culled early.
        AABB box = super.getBoundingBoxForCulling();
        Entity owner = this.getOwner();
        if (owner != null) {
            box = box.minmax(owner.getBoundingBox());
        }
        return box;
    }

    /**
     * Without a saved copy, no half-resolved link survives a chunk unload.
     */
    @Override
    public boolean save(CompoundTag tag) {
        // Grapple state is transient: the hook is never persisted.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSqr) {
        // The tether can be long, so render up to 2048 blocks away.
        return distSqr <= 2048.0 * 2048.0;
    }

    /**
     * Places the hook at {@code origin} and launches it along {@code dir}. Yaw and pitch
     * are derived from the motion by {@link #updateFacing()}.
     */
    public void shoot(Vec3 origin, Vec3 dir) {
        this.setPos(origin.x, origin.y, origin.z);
        // The direction need not be unit length. For example, SPEED 4.4 along (0, 0, 2) gives
        // velocity (0, 0, 4.4).
        Vec3 d = dir.normalize();
        this.setDeltaMovement(d.scale(SPEED));
    }

    public void setMode(ExoskeletonGrappleModes.Mode mode) {
        this.mode = mode;
    }

    public ExoskeletonGrappleModes.Mode getMode() {
        return this.mode;
    }

    /** Sets and syncs the link partner id; a second shot sets 0. */
    public void setLinkPartnerId(int partnerId) {
        this.linkPartnerId = partnerId;
        this.getEntityData().set(DATA_LINK_PARTNER, partnerId);
    }

    /**
     * Marks this hook as a LINK/FENCE second shot: on impact it resolves an armed partner.
     */
    public void setSecondShot(boolean on) {
        // Partner id 0 marks a second shot; the default -1 marks a first shot.
        this.secondShot = on;
        if (on) {
            setLinkPartnerId(0);
        }
    }

    public int getLinkPartnerId() {
        return this.entityData.get(DATA_LINK_PARTNER);
    }

    /** Synced LINK block target. */
    public Optional<BlockPos> getLinkBlockPos() {
        return this.entityData.get(DATA_LINK_BLOCK);
    }

    /** Synced LINK entity target id (kind 2); -1 when none. */
    public int getLinkTargetId() {
        return this.entityData.get(DATA_LINK_TARGET);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults must match the field defaults: -1 for ids, empty for positions, and 0 for the
        // link kind.
        builder.define(DATA_ANCHOR, Optional.empty());
        builder.define(DATA_BLOCK_MODE, false);
        builder.define(DATA_BINDING, false);
        builder.define(DATA_BIND_PROGRESS, 0f);
        builder.define(DATA_HOOKED_ENTITY, -1);
        builder.define(DATA_FIRST_TARGET, -1);
        builder.define(DATA_CHAIN_0, Optional.empty());
        builder.define(DATA_CHAIN_1, Optional.empty());
        builder.define(DATA_CHAIN_2, Optional.empty());
        builder.define(DATA_CHAIN_3, Optional.empty());
        builder.define(DATA_CHAIN_4, Optional.empty());
        builder.define(DATA_LINK_KIND, 0);
        builder.define(DATA_LINK_PARTNER, -1);
        builder.define(DATA_LINK_BLOCK, Optional.empty());
        builder.define(DATA_LINK_TARGET, -1);
    }

    /** True while a BIND is gripping its target (client-readable for the grip anim). */
    public boolean isBinding() {
        return this.entityData.get(DATA_BINDING);
    }

    /**
     * Synced grip progress 0..1, computed by the server from the ticks since attach.
     */
    public float getBindProgress() {
        return this.entityData.get(DATA_BIND_PROGRESS);
    }

    /**
     * The synced id of the entity this hook latched onto, or -1.
     */
    public int getHookedEntityId() {
        return this.entityData.get(DATA_HOOKED_ENTITY);
    }

    /** True while a LINK/FENCE is armed (first hit landed), awaiting the resolving second hit. */
    public boolean isLinkArmed() {
        return this.linkArmed;
    }

    /** The armed LINK's first target id, or -1. */
    public int getFirstTargetId() {
        return this.entityData.get(DATA_FIRST_TARGET);
    }

    /**
     * The synced chain blocks as block centers, in order: index 0 is the first block,
     * at most MAX_CHAIN entries.
     */
    public List<Vec3> getChainBlocks() {
        // Reads the synced slots, so it works on the client. Empty slots are skipped.
        List<Vec3> out = new ArrayList<>();
        for (int i = 0; i < MAX_CHAIN; i++) {
            Optional<BlockPos> b = this.entityData.get(chainAccessor(i));
            b.ifPresent(bp -> out.add(Vec3.atCenterOf(bp)));
        }
        return out;
    }

    /** How many blocks are in the chain (server-side). */
    public int getChainLen() {
        return this.chainBlocks.size();
    }

    /**
     * True while a LINK/FENCE block chain (kind 3) still has room for another block.
     */
    public boolean isChainExtendable() {
        return (this.mode == ExoskeletonGrappleModes.Mode.LINK || this.mode == ExoskeletonGrappleModes.Mode.FENCE)
                && this.linkKind == 3 && this.chainBlocks.size() < MAX_CHAIN;
    }

    /**
     * MAX_CHAIN must match the number of DATA_CHAIN accessors; any index past 4 maps to the last
     * slot.
     */
    private EntityDataAccessor<Optional<BlockPos>> chainAccessor(int i) {
        return switch (i) {
            case 0 -> DATA_CHAIN_0;
            case 1 -> DATA_CHAIN_1;
            case 2 -> DATA_CHAIN_2;
            case 3 -> DATA_CHAIN_3;
            case 4 -> DATA_CHAIN_4;
            default -> DATA_CHAIN_4;
        };
    }

    /**
     * The list keeps the exact hit point, but the synced slot stores the containing block. Clients
     * therefore see block centers, while the server computes segments between raw hit points.
     */
    private void appendChainBlock(Vec3 blockPos) {
        if (this.chainBlocks.size() >= MAX_CHAIN) {
            return;
        }
        this.chainBlocks.add(blockPos);
        int idx = this.chainBlocks.size() - 1;
        if (idx < MAX_CHAIN) {
            this.entityData.set(chainAccessor(idx), Optional.of(BlockPos.containing(blockPos)));
        }
    }

    /**
     * Appends another block to a LINK/FENCE chain; does nothing once MAX_CHAIN blocks exist.
     */
    public void extendChain(Vec3 blockPos) {
        // Changes only the chain kind and its nodes. linkArmed is left as it is.
        if (this.mode != ExoskeletonGrappleModes.Mode.LINK && this.mode != ExoskeletonGrappleModes.Mode.FENCE) {
            return;
        }
        if (this.chainBlocks.size() >= MAX_CHAIN) {
            return;
        }
        this.linkKind = 3;
        appendChainBlock(blockPos);
        this.getEntityData().set(DATA_LINK_KIND, 3);
        this.getEntityData().set(DATA_LINK_TARGET, -1);
        this.pinned = false;
    }

    /** Synced link kind; 0 = none, 1 = to a block, 2 = between two entities, 3 = block chain. */
    public int getLinkKind() {
        return this.entityData.get(DATA_LINK_KIND);
    }

    /** True when the hook is anchored on a block rather than an entity. */
    public boolean isBlockMode() {
        return this.entityData.get(DATA_BLOCK_MODE);
    }

    /**
     * Aims the hook: along its velocity in flight, otherwise at the hooked entity or the
     * block anchor. Uses the arrow convention (yaw = atan2(-x,-z), pitch = atan2(-y,horiz)).
     * Runs on both sides.
     */
    private void updateFacing() {
        Vec3 dir;
        if (!this.attached) {
            dir = this.getDeltaMovement(); // in flight: aim along the actual trajectory
        } else if (this.hookedEntityId != -1) {
            Entity t = this.level().getEntity(this.hookedEntityId); // aim at the hooked entity
            dir = t != null ? t.position().subtract(this.position()) : Vec3.ZERO;
        } else {
            dir = this.anchor != null ? this.anchor.subtract(this.position()) : Vec3.ZERO;
        }
        // A squared length of 1e-6 means a direction shorter than 0.001 blocks.
        if (dir.lengthSqr() < 1.0E-6) {
            return; // keep last good rotation, never derive from ~0
        }
        dir = dir.normalize();
        // Straight up, (0, 1, 0), gives pitch -90; (1, 0, 0) gives yaw -90.
        this.setYRot((float) Math.toDegrees(Math.atan2(-dir.x, -dir.z)));
        double horiz = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        this.setXRot((float) Math.toDegrees(Math.atan2(-dir.y, horiz)));
    }

    public Optional<BlockPos> getAnchorPos() {
        return this.entityData.get(DATA_ANCHOR);
    }

    @Override
    public void tick() {
        // baseTick only: movement and hits are handled below, not by Projectile#tick.
        this.baseTick();
        this.updateFacing();
        if (this.level().isClientSide()) {
            return; // the client only needs the rotation above
        }

        if (!this.attached) {
            // --- Flight ---
            if (++this.life > MAX_LIFE || this.position().y < this.level().getMinBuildHeight() - 10) {
                this.discard();
                return;
            }
            // Gravity arc.
            Vec3 v = this.getDeltaMovement();
            this.setDeltaMovement(v.x, v.y - GRAVITY, v.z);
            Vec3 pos = this.position();
            Vec3 next = pos.add(this.getDeltaMovement());
            // Entities are tested before blocks, so a living target anywhere on this tick's
            // segment is hit even when a block lies in front of it. The 0.3 inflate widens the
            // search box around the swept path.
            EntityHitResult entHit = ProjectileUtil.getEntityHitResult(
                    this.level(), this, pos, next,
                    this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(0.3),
                    e -> e instanceof LivingEntity && e.isAlive() && e != this.getOwner()
                            && !e.isSpectator()
                            && !(e instanceof DartDroneEntity)
                            && !(e instanceof com.renribex.entity.PlayerAlly),
                    0.0f
            );
            if (entHit != null) {
                this.onHitEntity(entHit);
                return;
            }
            BlockHitResult blockHit = this.level().clip(new ClipContext(
                    pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
            ));
            if (blockHit.getType() != HitResult.Type.MISS) {
                this.onHitBlock(blockHit);
                return;
            }
            // The hook moves only when nothing was hit. On a hit it stays at the start of this
            // tick's segment, except for a second shot that sticks to a block.
            this.setPos(next.x, next.y, next.z);
        } else {
            // --- Attached ---
            Entity owner = this.getOwner();
            // A hook cannot hold anything without a live owner.
            if (owner == null || owner.isRemoved()) {
                this.discard();
                return;
            }
            LivingEntity livingOwner = owner instanceof LivingEntity le ? le : null;
            if (livingOwner == null) {
                this.discard();
                return;
            }
            // A LINK/FENCE second shot that stuck to a block stays there while its partner hook
            // exists, and goes with it.
            if ((this.mode == ExoskeletonGrappleModes.Mode.LINK || this.mode == ExoskeletonGrappleModes.Mode.FENCE) && this.secondShot && this.linkBlockPos != null && this.attached) {
                Entity partnerHook = this.level().getEntity(this.linkPartnerId);
                if (partnerHook == null || partnerHook.isRemoved()) {
                    this.discard();
                    return;
                }
                this.setPos(this.linkBlockPos);
                return;
            }

            // Armed first hit: hold the first target in place (or sit at the first FENCE block).
            if ((this.mode == ExoskeletonGrappleModes.Mode.LINK || this.mode == ExoskeletonGrappleModes.Mode.FENCE) && this.linkArmed) {
                // No lifetime counter runs while armed, so an armed hook lasts until its first
                // target dies or the owner is removed. For FENCE, firstTargetId stays -1 and the
                // chain branch is taken instead.
                if (this.firstTargetId != -1) {
                    Entity first = this.level().getEntity(this.firstTargetId);
                    if (first == null || !first.isAlive()) {
                        this.discard();
                        return;
                    }
                    first.setDeltaMovement(0, first.getDeltaMovement().y, 0); // freeze horizontal, KEEP y so gravity still lands them
                    if (first instanceof LivingEntity le) {
                        le.fallDistance = 0f;
                    }
                    // The hook rides at the middle of the target's height so the tether meets its
                    // body.
                    this.setPos(first.getX(), first.getY() + first.getBbHeight() * 0.5, first.getZ());
                } else if (!this.chainBlocks.isEmpty()) {
                    // FENCE: sit at the first block until the next shot.
                    this.setPos(this.chainBlocks.get(0));
                }
                return;
            }

            // Resolved link (1 = to a block, 2 = between two entities, 3 = block chain).
            if ((this.mode == ExoskeletonGrappleModes.Mode.LINK || this.mode == ExoskeletonGrappleModes.Mode.FENCE) && this.linkKind != 0) {
                // Only an entity-anchored link needs its first entity alive; a chain (kind 3) has none.
                Entity first = this.linkKind != 3 ? this.level().getEntity(this.firstTargetId) : null;
                // A kind 1 link has no pin yet when its first target dies, so the hook is
                // discarded rather than left at the block.
                if (this.linkKind != 3 && (first == null || !first.isAlive())) {
                    this.discard();
                    return;
                }
                if (this.linkKind == 1) {
                    // The first target flies to the block and is pinned there on arrival.
                    boolean arrived = this.linkBlockPos != null && first.position().subtract(this.linkBlockPos).length() < ENTITY_ARRIVE;
                    if (arrived && !this.pinned) {
                        this.pinned = true;
                        this.attachedLife = 0;
                        if (this.level() instanceof ServerLevel sl) {
                            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION, first.getX(), first.getY(0.6), first.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, first.getX(), first.getY(0.6), first.getZ(), 8, 0.3, 0.3, 0.3, 0.03);
                        }
                        this.playSound(net.minecraft.sounds.SoundEvents.ANVIL_LAND, 0.9f, 0.9f);
                    }
                    if (this.pinned) {
                        // Hold XZ at the pin, keep vertical velocity so gravity still lands it.
                        first.setDeltaMovement(0, first.getDeltaMovement().y, 0);
                        // Only reached once pinned, and pinning requires linkBlockPos to be set.
                        first.setPos(this.linkBlockPos.x, first.getY(), this.linkBlockPos.z);
                        if (first instanceof LivingEntity le3) {
                            le3.fallDistance = 0f;
                        }
                        this.setPos(first.getX(), first.getY() + first.getBbHeight() * 0.5, first.getZ());
                        return;
                    }
                    // This 60-tick limit runs only while the first target is still travelling to
                    // the block. The pinned branch above returns first, so a pinned link never
                    // times out and lasts until the first target dies or the owner is gone.
                    if (++this.attachedLife > 60) {
                        this.discard();
                        return;
                    }
                    this.setPos(first.getX(), first.getY() + first.getBbHeight() * 0.5, first.getZ());
                } else if (this.linkKind == 2) {
                    // Pull both entities toward their midpoint.
                    Entity second = this.level().getEntity(this.linkTargetId);
                    if (second == null || !second.isAlive()) {
                        this.discard();
                        return;
                    }
                    // Each entity gets a fifth of its offset to the midpoint as horizontal
                    // velocity every tick. For two entities 10 blocks apart, each is 5 from the
                    // midpoint and moves at 1.0. Vertical velocity is kept, so gravity still acts.
                    Vec3 mid = first.position().add(second.position()).scale(0.5);
                    Vec3 toMidF = mid.subtract(first.position()).scale(0.2);
                    Vec3 toMidS = mid.subtract(second.position()).scale(0.2);
                    first.setDeltaMovement(toMidF.x, first.getDeltaMovement().y, toMidF.z);
                    second.setDeltaMovement(toMidS.x, second.getDeltaMovement().y, toMidS.z);
                    if (first instanceof LivingEntity le1) {
                        le1.fallDistance = 0f;
                    }
                    if (second instanceof LivingEntity le2) {
                        le2.fallDistance = 0f;
                    }
                    this.setPos(mid.x, mid.y + 0.5, mid.z);
                } else if (this.linkKind == 3) {
                    // Block chain: push non-player mobs out of a band around each segment between
                    // consecutive chain blocks and stop their horizontal movement.
                    if (this.chainBlocks.size() < 2) {
                        this.discard();
                        return;
                    }
                    for (int ci = 0; ci < this.chainBlocks.size() - 1; ci++) {
                        Vec3 a = this.chainBlocks.get(ci);
                        Vec3 b = this.chainBlocks.get(ci + 1);
                        Vec3 ab = b.subtract(a);
                        double len = ab.length();
                        if (len < 1.0E-4) {
                            continue;
                        }
                        Vec3 dir = ab.scale(1.0 / len);
                        // Only entities near this segment.
                        AABB box = new AABB(Math.min(a.x, b.x) - 1.0, Math.min(a.y, b.y) - 16.0, Math.min(a.z, b.z) - 1.0,
                                Math.max(a.x, b.x) + 1.0, Math.max(a.y, b.y) + 16.0, Math.max(a.z, b.z) + 1.0);
                        for (LivingEntity le : this.level().getEntitiesOfClass(LivingEntity.class, box,
                                e -> e != this.getOwner() && e.isAlive() && !(e instanceof Player))) {
                            Vec3 ap = le.position().subtract(a);
                            double proj = ap.dot(dir);
                            // Mobs up to ENTITY_MAX (0.8) past either end of the segment still
                            // count. Their closest point is clamped to that end block, so the band
                            // is rounded at the chain blocks.
                            if (proj < -ENTITY_MAX || proj > len + ENTITY_MAX) {
                                continue;
                            }
                            double clamp = Math.max(0.0, Math.min(len, proj));
                            Vec3 closest = a.add(dir.scale(clamp));
                            double dx = le.getX() - closest.x;
                            double dz = le.getZ() - closest.z;
                            double hd = Math.sqrt(dx * dx + dz * dz);
                            // The barrier is a 0.9-block horizontal band around the segment. The
                            // push sets the distance to 0.96: for hd = 0.5, push = 0.46, and 0.5 +
                            // 0.46 = 0.96. A mob exactly on the line (hd at most 1e-4) has no
                            // direction to push along, so it is only stopped.
                            if (hd < 0.9) {
                                if (hd > 1.0E-4) {
                                    double push = 0.9 - hd + 0.06; // push to just outside the barrier
                                    le.setPos(le.getX() + (dx / hd) * push, le.getY(), le.getZ() + (dz / hd) * push);
                                }
                                le.setDeltaMovement(0, le.getDeltaMovement().y, 0);
                                le.fallDistance = 0f;
                            }
                        }
                    }
                    this.setPos(this.chainBlocks.get(0)); // the hook sits at the first block
                }
                return;
            }

            if (this.hookedEntityId != -1) {
                Entity e = this.level().getEntity(this.hookedEntityId);
                if (e == null || !e.isAlive()) {
                    this.discard();
                    return;
                }
                if (this.mode == ExoskeletonGrappleModes.Mode.BIND) {
                    // Hold in place: freeze horizontal, keep vertical velocity so gravity still lands it.
                    e.setDeltaMovement(0, e.getDeltaMovement().y, 0);
                    if (this.bindAnchor != null) {
                        e.setPos(this.bindAnchor.x, e.getY(), this.bindAnchor.z);
                    }
                    if (e instanceof LivingEntity le1) {
                        le1.fallDistance = 0f;
                    }
                    if (++this.attachedLife > MAX_BIND_LIFE) {
                        this.discard();
                        return;
                    }
                    // Grip progress from attached ticks (0 -> 1 across BIND_ANIM_TICKS).
                    this.getEntityData().set(DATA_BIND_PROGRESS, Math.min(1f, this.attachedLife / (float) BIND_ANIM_TICKS));
                    this.setPos(e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ());
                    return;
                }
                // The haul aims at 60% of the owner's eye height rather than the feet.
                Vec3 target = livingOwner.position().add(0, livingOwner.getEyeHeight() * 0.6, 0);
                Vec3 toPlayer = target.subtract(e.position());
                double d = toPlayer.length();
                if (d < ENTITY_ARRIVE) {
                    // PULL catch: hold the target still near the owner for a short time.
                    if (++this.attachedLife > 40) {
                        this.discard();
                        return;
                    }
                    // Unlike BIND, the catch also zeroes vertical velocity, so the target hangs in
                    // the air near the owner for up to 40 ticks.
                    e.setDeltaMovement(0, 0, 0);
                    if (e instanceof LivingEntity le1) {
                        le1.fallDistance = 0f;
                    }
                    this.setPos(e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ());
                    return;
                }
                // Haul speed scales with distance, clamped to 0.2..ENTITY_MAX, with a small upward lift.
                Vec3 st = toPlayer.normalize();
                double s = Math.min(ENTITY_MAX, Math.max(0.2, d * ENTITY_K));
                // The constant 0.08 lift is added on top of the haul so the target rises over low
                // obstacles.
                e.setDeltaMovement(st.x * s, st.y * s + 0.08, st.z * s);
                if (e instanceof LivingEntity le1) {
                    le1.fallDistance = 0f;
                }
                this.setPos(e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ());
            } else {
                // Block mode: the hook stays at the anchor until the player reaches it.
                if (!(owner instanceof Player player)) {
                    this.discard();
                    return;
                }
                if (this.anchor.subtract(player.position()).length() < 1.0) {
                    this.discard();
                    return;
                }
                this.setPos(this.anchor);
            }
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        // A second shot resolves its partner instead of attaching.
        if (this.secondShot) {
            // Any second shot that is not LINK looks for a FENCE partner.
            OrcGrappleHookEntity partner = this.mode == ExoskeletonGrappleModes.Mode.LINK ? findNearestArmedLink(this.position()) : findFencePartner(this.position());
            if (partner == null) {
                this.discard();
                return;
            }
            handleLinkSecondHit(partner, target, null);
            return;
        }
        // Only an unarmed, unresolved LINK arms on its first entity.
        if (this.mode == ExoskeletonGrappleModes.Mode.LINK && !this.linkArmed && this.linkKind == 0) {
            // LINK first target: arm and wait for the second shot.
            this.attached = true;
            this.attachedLife = 0;
            this.setNoGravity(true);
            this.noPhysics = true;
            this.linkArmed = true;
            this.firstTargetId = target.getId();
            this.hookedEntityId = target.getId();
            // Recorded here but not read by the LINK branches of tick.
            this.bindAnchor = target.position();
            this.getEntityData().set(DATA_FIRST_TARGET, target.getId());
            this.getEntityData().set(DATA_BLOCK_MODE, false);
            this.getEntityData().set(DATA_BINDING, true);
            this.getEntityData().set(DATA_BIND_PROGRESS, 0f);
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            this.playSound(net.minecraft.sounds.SoundEvents.ARROW_HIT_PLAYER, 0.6f, 1.3f);
            if (this.level() instanceof ServerLevel sl) {
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, target.getX(), target.getY(0.5), target.getZ(), 6, 0.2, 0.2, 0.2, 0.02);
            }
            return;
        }
        // FENCE only starts chains on blocks.
        if (this.mode == ExoskeletonGrappleModes.Mode.FENCE) {
            // FENCE only bites blocks.
            this.discard();
            return;
        }
        // PULL/BIND: latch onto the entity.
        this.attached = true;
        this.attachedLife = 0;
        this.setNoGravity(true);
        this.noPhysics = true;
        this.hookedEntityId = target.getId();
        this.bindAnchor = target.position();
        this.getEntityData().set(DATA_HOOKED_ENTITY, target.getId());
        this.getEntityData().set(DATA_BLOCK_MODE, false);
        // Only BIND shows the grip.
        this.getEntityData().set(DATA_BINDING, this.mode == ExoskeletonGrappleModes.Mode.BIND);
        this.getEntityData().set(DATA_BIND_PROGRESS, 0f); // fresh grip starts open
        this.setDeltaMovement(Vec3.ZERO);
        this.playSound(SoundEvents.ARROW_HIT_PLAYER, 0.6f, 1.3f);
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                    target.getX(), target.getY(0.5), target.getZ(),
                    6, 0.2, 0.2, 0.2, 0.02);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (this.secondShot) {
            OrcGrappleHookEntity partner = this.mode == ExoskeletonGrappleModes.Mode.LINK ? findNearestArmedLink(this.position()) : findFencePartner(this.position());
            if (partner == null) {
                this.discard();
                return;
            }
            handleLinkSecondHit(partner, null, result.getLocation());
            return;
        }
        // Only an unarmed FENCE hook starts a chain. An armed one is attached and no longer runs
        // hit tests.
        if (this.mode == ExoskeletonGrappleModes.Mode.FENCE && !this.linkArmed && this.linkKind == 0) {
            // FENCE first block: arm as the chain root and wait for the next shot.
            this.attached = true;
            this.attachedLife = 0;
            this.setNoGravity(true);
            this.noPhysics = true;
            this.linkArmed = true;
            appendChainBlock(result.getLocation());
            this.hookedEntityId = -1;
            this.getEntityData().set(DATA_FIRST_TARGET, -1);
            this.getEntityData().set(DATA_BLOCK_MODE, false);
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            this.playSound(net.minecraft.sounds.SoundEvents.ARROW_HIT, 0.6f, 1.4f);
            if (this.level() instanceof ServerLevel sl) {
                Vec3 p = result.getLocation();
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, p.x, p.y, p.z, 5, 0.1, 0.1, 0.1, 0.02);
            }
            return;
        }
        // Other modes latch onto the block as an anchor.
        if (this.mode != ExoskeletonGrappleModes.Mode.BIND && this.mode != ExoskeletonGrappleModes.Mode.LINK) {
            this.attached = true;
            this.setNoGravity(true);
            this.noPhysics = true;
            this.anchor = result.getLocation();
            this.hookedEntityId = -1;
            this.getEntityData().set(DATA_ANCHOR, Optional.of(BlockPos.containing(this.anchor)));
            this.getEntityData().set(DATA_BLOCK_MODE, true);
            this.setDeltaMovement(Vec3.ZERO);
            this.playSound(SoundEvents.ARROW_HIT, 0.6f, 1.4f);
            if (this.level() instanceof ServerLevel sl) {
                Vec3 p = result.getLocation();
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, p.x, p.y, p.z, 5, 0.1, 0.1, 0.1, 0.02);
            }
        } else {
            // BIND/LINK don't latch onto terrain.
            this.discard();
        }
    }

    /**
     * Resolves an armed LINK/FENCE hook with the second shot's entity or block.
     */
    public void resolveLink(Entity secondEntity, Vec3 blockPos) {
        // Does nothing unless the hook is an armed LINK or FENCE, so a partner cannot be resolved
        // twice.
        if ((this.mode != ExoskeletonGrappleModes.Mode.LINK && this.mode != ExoskeletonGrappleModes.Mode.FENCE) || !this.linkArmed) {
            return;
        }
        // Disarming first moves tick from the armed branch to the resolved-link branch on the next
        // tick.
        this.linkArmed = false;
        this.attachedLife = 0;

        if (secondEntity != null) {
            this.linkKind = 2;
            this.linkTargetId = secondEntity.getId();
            this.getEntityData().set(DATA_LINK_KIND, 2);
            this.getEntityData().set(DATA_LINK_TARGET, secondEntity.getId());
            this.getEntityData().set(DATA_LINK_BLOCK, Optional.empty());
        } else if (blockPos != null) {
            // Only a FENCE root has chain blocks. An armed LINK has a first entity and an empty
            // list, so a block hit becomes a kind 1 link instead.
            if (!this.chainBlocks.isEmpty()) {
                // Existing chain root: the block becomes the next chain node.
                this.linkKind = 3;
                appendChainBlock(blockPos);
                this.pinned = false;
                this.getEntityData().set(DATA_LINK_KIND, 3);
                this.getEntityData().set(DATA_LINK_TARGET, -1);
            } else {
                // Entity to block: launch the first target toward the block.
                this.linkKind = 1;
                this.linkBlockPos = blockPos;
                this.pinned = false;
                this.getEntityData().set(DATA_LINK_KIND, 1);
                this.getEntityData().set(DATA_LINK_BLOCK, Optional.of(BlockPos.containing(blockPos)));
                this.getEntityData().set(DATA_LINK_TARGET, -1);
                Entity first = this.level().getEntity(this.firstTargetId);
                if (first != null) {
                    Vec3 dir = blockPos.subtract(first.position()).normalize();
                    double launchSpeed = 2.4;
                    // The launch is 2.4 blocks per tick toward the block, with 0.15 extra lift so
                    // the target clears the ground at the start.
                    first.setDeltaMovement(dir.x * launchSpeed, dir.y * launchSpeed + 0.15, dir.z * launchSpeed);
                    first.fallDistance = 0f;
                }
            }
        }
    }

    /**
     * The nearest other armed LINK hook owned by the same owner, within 64 blocks of the owner.
     */
    private OrcGrappleHookEntity findNearestArmedLink(Vec3 pos) {
        // The search box is 64 blocks around the owner, not around pos. Among the matches, the
        // hook nearest pos wins, and on equal distance the first found is kept.
        Entity owner = this.getOwner();
        if (owner == null) {
            return null;
        }
        List<OrcGrappleHookEntity> list = owner.level().getEntitiesOfClass(
                OrcGrappleHookEntity.class,
                owner.getBoundingBox().inflate(64),
                h -> h != this && h.getOwner() == owner
                        && h.getMode() == ExoskeletonGrappleModes.Mode.LINK
                        && h.isLinkArmed()
        );
        OrcGrappleHookEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (OrcGrappleHookEntity h : list) {
            double d = h.distanceToSqr(pos);
            if (d < bestD) {
                bestD = d;
                best = h;
            }
        }
        return best;
    }

    /**
     * The nearest other armed FENCE hook owned by the same owner, within 64 blocks of the owner.
     */
    private OrcGrappleHookEntity findFencePartner(Vec3 pos) {
        Entity owner = this.getOwner();
        if (owner == null) {
            return null;
        }
        List<OrcGrappleHookEntity> list = owner.level().getEntitiesOfClass(
                OrcGrappleHookEntity.class,
                owner.getBoundingBox().inflate(64),
                h -> h != this && h.getOwner() == owner
                        && h.getMode() == ExoskeletonGrappleModes.Mode.FENCE
                        && h.isLinkArmed()
        );
        OrcGrappleHookEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (OrcGrappleHookEntity h : list) {
            double d = h.distanceToSqr(pos);
            if (d < bestD) {
                bestD = d;
                best = h;
            }
        }
        return best;
    }

    /**
     * Second-shot resolve: a block hit resolves an armed partner or extends its chain, and this
     * hook stays at the block; an entity hit resolves a LINK partner (a FENCE partner stays armed)
     * and this hook is removed.
     */
    private void handleLinkSecondHit(OrcGrappleHookEntity partner, Entity secondEntity, Vec3 blockPos) {
        if (partner == null) {
            this.discard();
            return;
        }
        // The second shot hit the same entity as the first: fizzle.
        if (secondEntity != null && secondEntity.getId() == partner.getFirstTargetId()) {
            this.playSound(SoundEvents.ARROW_HIT, 0.5f, 0.8f);
            this.discard();
            return;
        }
        if (blockPos != null) {
            // An armed partner has not been resolved yet, so this block resolves it. An already
            // resolved partner can only take the block as an extra chain node.
            if (partner.linkArmed) {
                // Hitting the partner's first block again fizzles.
                if (!partner.getChainBlocks().isEmpty()) {
                    Vec3 a = partner.getChainBlocks().get(0);
                    // Squared distance under 0.5 means within about 0.71 blocks of the first
                    // block's center. getChainBlocks returns block centers, while blockPos is the
                    // raw hit point.
                    if (a.distanceToSqr(blockPos) < 0.5) {
                        this.playSound(SoundEvents.ARROW_HIT, 0.5f, 0.8f);
                        this.discard();
                        return;
                    }
                }
                partner.resolveLink(null, blockPos);
            } else {
                // Extend the chain; fizzles when it can't take another block.
                if (!partner.isChainExtendable()) {
                    this.playSound(SoundEvents.ARROW_HIT, 0.5f, 0.8f);
                    this.discard();
                    return;
                }
                partner.extendChain(blockPos);
            }
            // This hook stays at the block it hit.
            this.attached = true;
            this.attachedLife = 0;
            this.setNoGravity(true);
            this.noPhysics = true;
            this.linkBlockPos = blockPos;
            this.linkPartnerId = partner.getId();
            this.getEntityData().set(DATA_LINK_BLOCK, Optional.of(BlockPos.containing(blockPos)));
            this.setDeltaMovement(Vec3.ZERO);
            this.setPos(blockPos.x, blockPos.y, blockPos.z);
        } else if (secondEntity != null && partner.getMode() == ExoskeletonGrappleModes.Mode.LINK) {
            partner.resolveLink(secondEntity, null);
            this.discard();
        } else {
            this.discard();
        }
        if (this.level() instanceof ServerLevel sl) {
            Vec3 p = secondEntity != null ? secondEntity.position() : blockPos;
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, p.x, p.y + 0.5, p.z, 10, 0.2, 0.2, 0.2, 0.03);
        }
        this.playSound(SoundEvents.ARROW_HIT_PLAYER, 0.6f, 1.2f);
    }

    /**
     * updateInterval(1) syncs the hook every tick so the tether end follows it closely.
     * clientTrackingRange is counted in chunks.
     */
    public static EntityType.Builder<OrcGrappleHookEntity> entityTypeBuilder() {
        return EntityType.Builder.<OrcGrappleHookEntity>of(OrcGrappleHookEntity::new, MobCategory.MISC)
                .sized(0.2f, 0.2f)
                .clientTrackingRange(512)
                .updateInterval(1);
    }
}
