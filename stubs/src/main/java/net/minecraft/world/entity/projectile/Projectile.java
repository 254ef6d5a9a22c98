// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/** An entity with an owner that hits things: onHit hands entity and block hits to onHitEntity / onHitBlock. */
public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof net.minecraft.server.level.ServerLevel server) {
            cachedOwner = server.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
    }

    /** Sets the motion along (x, y, z) at the given speed, spread by inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // The spread here is uniform within half of 0.0172275 times inaccuracy per axis, while
        // Minecraft draws a triangular spread up to the full 0.0172275 times inaccuracy.
        Vec3 dir = new Vec3(x, y, z).normalize().add(
                (getRandom().nextDouble() - 0.5) * 0.0172275 * inaccuracy,
                (getRandom().nextDouble() - 0.5) * 0.0172275 * inaccuracy,
                (getRandom().nextDouble() - 0.5) * 0.0172275 * inaccuracy).scale(velocity);
        setDeltaMovement(dir);
        double horiz = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        setYRot((float) (Mth.atan2(dir.x, dir.z) * (180.0 / Math.PI)));
        setXRot((float) (Mth.atan2(dir.y, horiz) * (180.0 / Math.PI)));
    }

    /** Shoots in the direction a shooter faces (its pitch and yaw), adding the shooter's motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * ((float) Math.PI / 180F)) * Mth.cos(xRot * ((float) Math.PI / 180F));
        float y = -Mth.sin((xRot + roll) * ((float) Math.PI / 180F));
        float z = Mth.cos(yRot * ((float) Math.PI / 180F)) * Mth.cos(xRot * ((float) Math.PI / 180F));
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 motion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(motion.x, shooter.onGround() ? 0.0 : motion.y, motion.z));
    }

    /** Posts the impact event; unless it is cancelled, the hit goes to onHit. */
    protected void hitTargetOrDeflectSelf(HitResult hit) {
        // No deflection happens here, unlike Minecraft, where the hit entity can deflect the
        // projectile before onHit runs.
        if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
            onHit(hit);
        }
    }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile() || target.isSpectator() || !target.isAlive()) return false;
        // Minecraft instead lets the owner be hit once the projectile has left the owner's box,
        // not after a fixed tick count.
        Entity owner = getOwner();
        // A projectile does not hit its owner in the first ticks of its flight.
        return owner == null || target != owner || tickCount > 5;
    }

    protected void updateRotation() {
        Vec3 v = getDeltaMovement();
        double horiz = Math.sqrt(v.x * v.x + v.z * v.z);
        setXRot((float) (Mth.atan2(v.y, horiz) * (180.0 / Math.PI)));
        setYRot((float) (Mth.atan2(v.x, v.z) * (180.0 / Math.PI)));
    }
}
