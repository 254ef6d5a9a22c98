package com.renribex.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Generic GeckoLib bullet base — the shared projectile behavior for every
 * round in the arsenal.
 *
 * Physics: straight line, constant speed (no gravity). A block hit removes the
 * bullet unless {@link #onBlockImpact} keeps it in place. An entity hit either
 * despawns (normal rounds) or pierces ({@link #piercesEntities()}), each
 * entity being hit at most once.
 */
public class OrcBulletEntity extends Projectile implements GeoEntity {
    /** Muzzle speed. */
    private static final double BULLET_SPEED = 2.55;   // blocks/tick
    /**
     * At 2.55 blocks per tick a round travels at most about 306 blocks before it is discarded on
     * tick 121.
     */
    private static final int MAX_LIFE = 120;   // 6 seconds

    public static EntityType.Builder<OrcBulletEntity> entityTypeBuilder() {
        // updateInterval(1) sends the position every tick, which a round this fast needs. Tracking
        // range is in chunks.
        return EntityType
            .Builder.<OrcBulletEntity>of(OrcBulletEntity::new, MobCategory.MISC)
            .sized(0.15f, 0.15f).updateInterval(1).clientTrackingRange(10);
    }

    /** GeckoLib animation cache. */
    private final AnimatableInstanceCache geoCache =
        GeckoLibUtil.createInstanceCache(this);
    /**
     * Server-side tick count since spawn. It drives MAX_LIFE and the block-collision grace.
     */
    private int life = 0;
    /** Per-round impact damage. */
    private double damage = 8.0;
    /** Double damage vs armour < 10. */
    private boolean doubleVsLowArmor = false;
    private static final double LOW_ARMOR_THRESHOLD = 10.0;

    public OrcBulletEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * Nothing is synced: damage, piercing and lifetime are read only on the server.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No synced data.
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle", 0,
            state -> state.setAndContinue(RawAnimation.begin().thenLoop("idle"))));
    }

    @Override
    public software.bernie.geckolib.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    /** Build the travel vector at the muzzle speed. */
    public void shoot(Entity shooter, Vec3 origin, Vec3 toward, double dmg) {
        setOwner(shooter);
        setPos(origin.x, origin.y, origin.z);
        // The direction is normalized, so only its heading matters and speed is always
        // BULLET_SPEED. dmg replaces the default of 8.
        setDeltaMovement(toward.normalize().scale(BULLET_SPEED));
        this.damage = dmg;
    }

    /** Impact damage passed in through shoot(). */
    public double bulletDamage() {
        return this.damage;
    }

    /** Whether the candidate is on the shooter's side: professor-faction shots
     *  spare the player side, all other shots spare orcs. */
    public static boolean isFriendlyToShooter(Entity owner, Entity e) {
        // A null owner falls through to the orc rule, so ownerless rounds still spare orcs.
        if (owner instanceof ProfessorFactionMob || owner instanceof SmilingProfessorEntity) {
            return com.renribex.util.PlayerSide.isFriendly(e) || e instanceof Player
                || e instanceof PlayerAlly;
        }
        return e instanceof OrcMob;
    }

    /** Double damage vs target armour below 10. */
    public void setDoubleVsLowArmor(boolean v) {
        this.doubleVsLowArmor = v;
    }

    /** Resolve the per-round impact damage on the victim (low-armour bonus). */
    protected float computeDamage(LivingEntity victim) {
        float dmg = (float) this.damage;
        // For example, 8 damage against 6 armour deals 16, while at exactly 10 armour it stays 8.
        // The attribute value includes worn armour.
        if (doubleVsLowArmor
            && victim.getAttributeValue(Attributes.ARMOR) < LOW_ARMOR_THRESHOLD) {
            dmg *= 2.0f;
        }
        return dmg;
    }

    /** Hook called on every block or entity impact. */
    protected void onImpact(Vec3 pos, @Nullable LivingEntity victim) {
    }

    /** The damage source an entity hit applies; subclasses may override it. */
    protected net.minecraft.world.damagesource.DamageSource damageSourceFor(
            LivingEntity victim, LivingEntity owner) {
        return level().damageSources().mobAttack(owner);
    }

    /** Whether the round keeps flying after an entity hit or is spent on it. */
    protected boolean piercesEntities() {
        return false;
    }

    protected boolean hasAlreadyHit(int id) {
        // The set stays null until the first piercing hit, so non-piercing rounds never allocate
        // it.
        return this.piercedIds != null && this.piercedIds.contains(id);
    }

    /** Fired when the bullet rides into a block face. Return true to keep the
     *  bullet in place; false removes it on the block. */
    protected boolean onBlockImpact(net.minecraft.server.level.ServerLevel sl, Vec3 p,
                                    net.minecraft.world.phys.BlockHitResult hit) {
        return false;
    }

    /** Living things this piercing round already hit. */
    @Nullable
    private java.util.Set<Integer> piercedIds = null;

    /** Spark particles at the hit point. */
    protected void spawnHitEffect(Vec3 pos) {
        if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                pos.x, pos.y, pos.z, 6, 0.2, 0.2, 0.2, 0.04);
        }
    }

    private boolean isFriendlyToOwner(Entity e) {
        return isFriendlyToShooter(getOwner(), e);
    }

    /** Whether the owner is on the professor's side. */
    private boolean isProfessorShot() {
        Entity owner = getOwner();
        return owner instanceof ProfessorFactionMob || owner instanceof SmilingProfessorEntity;
    }

    @Override
    public void tick() {
        super.tick();
        // Movement and hits are handled only on the server; clients follow the synced position.
        if (level().isClientSide) return;
        if (!(level() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        life++;
        if (life > MAX_LIFE) { discard(); return; }

        Vec3 pos = position();
        Vec3 next = pos.add(getDeltaMovement());
        // Face along the travel direction.
        Vec3 v = getDeltaMovement();
        if (v.lengthSqr() > 1.0E-6) {
            // Yaw comes from the horizontal velocity, with 0 degrees facing +Z. Pitch is left
            // unchanged.
            setYRot((float) (Mth.atan2(-v.x, v.z) * (180 / Math.PI)));
        }

        // ---- Block collision: the subclass decides whether the round stays
        // in place or is removed at the impact point.
        if (life > 2) {  // grace frame — don't eat a wall behind the muzzle
            // For the first two ticks (up to 5.1 blocks) blocks are skipped, but entities are
            // still tested. A target in front of the block on that step is hit before the block.
            BlockHitResult bhit = sl.clip(new ClipContext(
                pos, next, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
            if (bhit.getType() != HitResult.Type.MISS
                && findHitEntity(pos, bhit.getLocation()) != null) {
                next = bhit.getLocation();
            } else if (bhit.getType() != HitResult.Type.MISS) {
                Vec3 impact = bhit.getLocation();
                onImpact(impact, null);
                if (onBlockImpact(sl, impact, bhit)) {
                    // Velocity is untouched, so a kept round meets the same block again next tick
                    // and calls onImpact each time. This continues until the subclass changes it
                    // or MAX_LIFE ends it.
                    setPos(pos); // no forward travel this tick
                } else {
                    setPos(impact);
                    discard();
                }
                return;
            }
        }

        Entity hit = findHitEntity(pos, next);
        while (hit != null) {
            // Without a living owner the round deals no damage. It still counts as a hit and is
            // spent or pierces as usual.
            if (getOwner() instanceof LivingEntity owner) {
                // Clear invulnerability frames so every hit lands.
                if (hit instanceof LivingEntity l) l.invulnerableTime = 0;
                float finalDamage = 0;
                if (hit instanceof LivingEntity l) finalDamage = computeDamage(l);
                if (hit instanceof LivingEntity l) {
                    com.renribex.util.NoKnockback.hurt(l, damageSourceFor(l, owner), finalDamage);
                } else {
                    hit.hurt(level().damageSources().mobAttack(owner), finalDamage);
                }
            }
            onImpact(next, hit instanceof LivingEntity l ? l : null);
            spawnHitEffect(next);
            if (piercesEntities()) {
                if (piercedIds == null) {
                    // The body-hit sound plays only on the first piercing hit; later pierced
                    // targets are silent.
                    piercedIds = new java.util.HashSet<>();
                    sl.playSound(null, net.minecraft.core.BlockPos.containing(next),
                        com.renribex.ModSounds.BULLET_HIT_BODY.get(),
                        net.minecraft.sounds.SoundSource.HOSTILE, 1f, 1f);
                }
                // Recording the id stops the same target being hit again on following ticks while
                // the round passes through it. Every new target along this tick's step is hit.
                piercedIds.add(hit.getId());
                hit = findHitEntity(pos, next);
                continue;
            }
            sl.playSound(null, net.minecraft.core.BlockPos.containing(next),
                com.renribex.ModSounds.BULLET_HIT_BODY.get(),
                net.minecraft.sounds.SoundSource.HOSTILE, 1f, 1f);
            discard();
            return;
        }

        setPos(next);
    }

    /** Server-side: pick the nearest eligible mob/player along the segment. */
    private Entity findHitEntity(Vec3 from, Vec3 to) {
        // A coarse swept box: the hitbox stretched along this tick's travel and grown by 0.25, not
        // an exact ray test.
        AABB box = getBoundingBox().expandTowards(to.subtract(from)).inflate(0.25);
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level().getEntities(this, box, ent ->
            ent instanceof LivingEntity
            && ent != getOwner()
            && !ent.isSpectator()
            && !isFriendlyToOwner(ent)
            && !hasAlreadyHit(ent.getId())
            // Non-professor shots spare submarines, turrets and turret weapons.
            && (isProfessorShot()
                || (!(ent instanceof com.renribex.entity.OrcSubmarineEntity
                      || ent instanceof com.renribex.entity.OrcTurretEntity
                      || ent instanceof com.renribex.entity.OrcTurretWeaponEntity)
                    // Rice cooker bombs are likewise only hit by professor shots.
                    && !(ent instanceof com.renribex.entity.RiceCookerBombEntity))))) {
            // The target nearest the round's current position wins, which is the start of this
            // tick's segment.
            double d = e.distanceToSqr(this);
            if (d < bestDist) { best = e; bestDist = d; }
        }
        return best;
    }
}
