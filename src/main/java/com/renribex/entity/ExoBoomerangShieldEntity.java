package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.item.exoskeleton.ExoBoomerangShieldItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Exo Boomerang Shield: a thrown disc without gravity, steered each tick toward the nearest
 * enemy. It strikes enemies and bounces off blocks; after too many hits, bounces or flight ticks
 * it returns to its owner, who receives a fresh shield item. {@link #recall()} forces the return.
 */
public class ExoBoomerangShieldEntity extends ThrowableProjectile implements GeoEntity {

    /**
     * Ordinals are persisted in save data; reordering these constants changes what saved discs
     * load as.
     */
    public enum State { FLY, RETURN }

    public static final double SPEED = 1.15;          // flight speed, blocks/tick (non-parabolic)
    public static final double RETURN_SPEED = 1.6;    // speed while heading back to the owner
    private static final double SEARCH_RADIUS = 24.0; // target search range
    private static final double HOMING = 0.42;        // 0..1 turn toward the target when steering
    private static final int MAX_BOUNCES = 8;         // then it stops giving chase and returns
    private static final int MAX_HITS = 10;           // enemies by direct strike, then returns
    private static final int MAX_FLY_TICKS = 200;     // fly cap before it always comes home
    private static final int HARD_LIFE = 600;         // absolute lifetime in ticks before discard
    private static final float DAMAGE = 12f;          // per enemy struck
    private static final double CATCH_DIST = 1.8;     // distance to the owner's eyes at which it's caught
    private static final ResourceKey<DamageType> SHIELD_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("renribex", "knife_no_knockback"));

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private State state = State.FLY;
    private int bounces = 0;
    private int hits = 0;
    private int flyTicks = 0;
    private final Set<Integer> hitIds = new HashSet<>();
    private int lastHitId = -1;
    private int hitCooldown = 0;        // anti double-hit on fast discs
    private int bounceCooldown = 0;     // ticks during which further block hits are ignored

    public ExoBoomerangShieldEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    public ExoBoomerangShieldEntity(Level level, LivingEntity owner) {
        super(ModEntities.EXO_BOOMERANG_SHIELD.get(), owner, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /** Non-ballistic — zero gravity; the disc carries itself, aimed each tick instead. */
    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        // Steering runs before super.tick() so that this tick's movement and collision checks use
        // the newly aimed velocity.
        if (!this.level().isClientSide) steer();
        super.tick(); // collision detection + apply movement
        // The cooldowns tick down after super.tick(), so a value set during this tick's collision
        // is already one lower next tick. With hitCooldown = 3, the same entity is ignored for the
        // next two ticks. With bounceCooldown = 2, blocks are ignored for one tick.
        if (this.hitCooldown > 0) this.hitCooldown--;
        if (this.bounceCooldown > 0) this.bounceCooldown--;

        // Face the movement so the disc banks into its turns.
        Vec3 v = this.getDeltaMovement();
        if (v.lengthSqr() > 1.0E-6) {
            // Uses Minecraft's yaw convention: moving toward +z gives 0°, and moving toward +x
            // gives -90°.
            this.setYRot((float) (Mth.atan2(-v.x, v.z) * (180D / Math.PI)));
            this.setXRot((float) (Mth.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z)) * (180D / Math.PI)));
        }

        // Trail particles are sent on even ticks only, one per pulse.
        if (this.level() instanceof ServerLevel sl && this.tickCount % 2 == 0) {
            sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(), 1,
                    0.02, 0.02, 0.02, 0.0);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // Dispatch to the block/entity handlers only; the disc is never consumed on impact.
        if (result.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) result);
        else if (result.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) result);
    }

    /** Per-tick steering: chase a target while FLY, beeline home while RETURN. */
    private void steer() {
        // tickCount covers both states. Past 600 ticks the disc is removed even mid-return, and no
        // item is handed back.
        if (this.tickCount > HARD_LIFE) { this.discard(); return; }
        Entity owner = this.getOwner();

        if (this.state == State.RETURN) {
            // If the owner is not a living Player in the same level, the disc is removed without
            // returning an item.
            if (!(owner instanceof Player player) || !player.isAlive()
                    || player.level() != this.level()) { this.discard(); return; }
            Vec3 to = player.getEyePosition().subtract(this.position());
            double dist = to.length();
            // The catch point is the eyes. A 1.6-block step is shorter than the 1.8 catch radius,
            // so a straight approach to a still player cannot step past the catch sphere.
            if (dist <= CATCH_DIST) { giveBackTo(player); return; }
            Vec3 dir = to.normalize();
            this.setDeltaMovement(dir.scale(RETURN_SPEED));
        } else {
            flyTicks++;
            // Thresholds differ. The disc returns on the 201st FLY tick, on the 9th bounce
            // (bounces > 8), or on the 10th hit (hits >= 10).
            if (flyTicks > MAX_FLY_TICKS || this.bounces > MAX_BOUNCES || this.hits >= MAX_HITS) {
                beginReturn();
                return;
            }
            LivingEntity target = findTarget();
            Vec3 cur = this.getDeltaMovement();
            // A stalled disc falls back to its look angle. Normalizing a near-zero vector would
            // keep it stalled.
            if (cur.lengthSqr() < 1.0E-6) cur = this.getLookAngle();
            if (target != null) {
                Vec3 want = target.getEyePosition().subtract(this.position()).normalize();
                // Blends the current heading with the direction to the target, then normalizes.
                // Example: heading (1,0,0) toward a target at (0,0,1) with HOMING 0.42 gives about
                // (0.81,0,0.59), a turn of roughly 36° this tick.
                Vec3 dir = cur.normalize().lerp(want, HOMING).normalize();
                this.setDeltaMovement(dir.scale(SPEED));
            } else {
                this.setDeltaMovement(cur.normalize().scale(SPEED));
            }
        }
    }

    private void beginReturn() {
        this.state = State.RETURN;
        this.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.7f, 1.4f);
    }

    /** Force-recall — head home unless already returning. */
    public void recall() {
        // Calling this while already returning does nothing, so the chime is not replayed.
        if (this.state != State.RETURN) beginReturn();
    }

    /** Give a fresh shield to the player (hand, inventory, or dropped at their feet) and remove the disc. */
    private void giveBackTo(Player player) {
        ItemStack stack = ExoBoomerangShieldItem.createFor(player);
        boolean ok;
        // Priority is main hand, then off hand, then inventory. The message is sent only when the
        // inventory add reports failure.
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            ok = true;
        } else if (player.getOffhandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.OFF_HAND, stack);
            ok = true;
        } else {
            ok = player.getInventory().add(stack);
        }
        this.level().playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS, 0.8f, 1.6f);
        if (!ok) {
            player.sendSystemMessage(Component.translatable(
                    "message.renribex.exo.shield_backpack_full"));
            player.drop(stack, false);
        }
        this.discard();
    }

    /** Nearest living enemy within range, preferring ones not yet struck this throw. */
    private LivingEntity findTarget() {
        Entity owner = this.getOwner();
        List<LivingEntity> candidates = this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(SEARCH_RADIUS),
                e -> e.isAlive() && e != owner && !(e instanceof Player) && (e instanceof Enemy
                        || (e instanceof Mob mob && mob.getTarget() != null && mob.getTarget() == owner)));
        if (candidates.isEmpty()) return null;
        List<LivingEntity> fresh = new ArrayList<>();
        for (LivingEntity e : candidates) if (!hitIds.contains(e.getId())) fresh.add(e);
        // Only once every enemy in range has been struck does the throw allow repeat strikes. It
        // resets the whole record, not a single entry.
        if (fresh.isEmpty()) { hitIds.clear(); fresh = candidates; } // all hit — allow repeats
        LivingEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (LivingEntity e : fresh) {
            double sq = e.distanceToSqr(this);
            if (sq < bestSq) { bestSq = sq; best = e; }
        }
        return best;
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        if (this.hitCooldown > 0 && target.getId() == this.lastHitId) return false;
        if (this.state == State.RETURN) return false; // it's heading back — pass through enemies
        return super.canHitEntity(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        if (this.level().isClientSide || !(target instanceof LivingEntity living)) return;
        Entity owner = this.getOwner();
        if (target == owner) return;

        Holder<DamageType> holder = this.level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(SHIELD_DAMAGE);
        // A living owner is credited as both the direct and causing entity. Otherwise the disc is
        // direct and the owner, which may be null, is the cause.
        DamageSource src = owner instanceof LivingEntity o
                ? new DamageSource(holder, o, o) : new DamageSource(holder, this, owner);
        living.invulnerableTime = 0; // ignore the target's hurt cooldown so every strike lands
        living.hurt(src, DAMAGE);

        this.hits++;
        this.hitIds.add(target.getId());
        this.lastHitId = target.getId();
        this.hitCooldown = 3;

        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CRIT, result.getLocation().x, result.getLocation().y,
                    result.getLocation().z, 10, 0.15, 0.15, 0.15, 0.06);
        }
        this.playSound(SoundEvents.SHIELD_BLOCK, 0.9f, 1.2f);

        // Redirect at the next enemy right away; with no other target, bounce back off the struck body.
        if (this.hits >= MAX_HITS) { beginReturn(); return; }
        LivingEntity next = findTarget();
        Vec3 dir;
        // The struck target is already in hitIds here. But if every candidate was struck,
        // findTarget clears hitIds and may return this same target, so it is excluded explicitly.
        if (next != null && next != target) {
            dir = next.getEyePosition().subtract(this.position()).normalize();
        } else {
            // With no other target, the disc reverses along its incoming direction at SPEED.
            dir = this.getDeltaMovement().normalize().scale(-1.0);
        }
        this.setDeltaMovement(dir.scale(SPEED));
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (this.state == State.RETURN) return; // returning — pass through walls toward the player
        if (this.bounceCooldown > 0) return;    // fresh off a bounce — ignore further blocks for a moment
        if (this.level().isClientSide) return;
        // Reflect the velocity across the impacted face.
        Direction face = result.getDirection();
        Vec3 n = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        Vec3 v = this.getDeltaMovement();
        // Mirrors v across the face normal. Example: v = (0.8,-0.6,0) hitting an UP face gives v·n
        // = -0.6, so the result is (0.8,0.6,0).
        Vec3 reflected = v.subtract(n.scale(2.0 * v.dot(n)));
        if (reflected.lengthSqr() < 1.0E-6) reflected = n; // dead-on impact — push off the wall

        this.bounces++;
        this.bounceCooldown = 2; // grace so the disc doesn't bounce again off the same block

        // Chase a new target from this bounce point when one is close; otherwise keep bouncing.
        LivingEntity target = findTarget();
        Vec3 dir = reflected.normalize();
        if (target != null) {
            Vec3 want = target.getEyePosition().subtract(this.position()).normalize();
            Vec3 blended = dir.lerp(want, 0.6).normalize();
            // The blend must point away from the face (positive dot with the normal). Otherwise
            // the disc keeps the pure reflection instead of chasing into the block.
            if (blended.dot(n) > 0.05) dir = blended; // only chase if it doesn't drive into the wall
        }
        this.setDeltaMovement(dir.scale(SPEED));

        // Moves the disc 0.2 blocks out along the face normal so the next tick starts clear of the
        // block it hit.
        Vec3 hit = result.getLocation().add(n.scale(0.2));
        this.setPos(hit.x, hit.y, hit.z);

        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CRIT, hit.x, hit.y, hit.z, 6, 0.1, 0.1, 0.1, 0.03);
        }
        this.playSound(SoundEvents.SHIELD_BLOCK, 0.7f, 0.9f);

        if (this.bounces > MAX_BOUNCES) beginReturn();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("ShieldState", (byte) this.state.ordinal());
        tag.putInt("ShieldBounces", this.bounces);
        tag.putInt("ShieldHits", this.hits);
        tag.putInt("ShieldFlyTicks", this.flyTicks);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The state is stored by ordinal. Only 1 reads back as RETURN, and any other value becomes
        // FLY, so the enum order in State must stay FLY, RETURN.
        this.state = tag.getByte("ShieldState") == 1 ? State.RETURN : State.FLY;
        this.bounces = tag.getInt("ShieldBounces");
        this.hits = tag.getInt("ShieldHits");
        this.flyTicks = tag.getInt("ShieldFlyTicks");
    }

    public State getState() { return this.state; }

    // ---- visuals ----

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "fly", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("fly"))));
    }
}
