// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies with gravity, hurts the entity it hits (damage grows with speed), sticks in blocks and despawns after a minute. */
public abstract class AbstractArrow extends Projectile {
    private static final int LIFE_IN_GROUND = 1200;
    protected boolean inGround;
    private int life;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = ItemStack.EMPTY;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickup, @Nullable ItemStack weapon) {
        // The weapon argument is ignored here, while Minecraft uses it for the weapon's
        // enchantment effects.
        this(type, level);
        this.pickupItemStack = pickup.copy();
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            if (!level().isClientSide && ++life >= LIFE_IN_GROUND) discard();
            return;
        }
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            hitTargetOrDeflectSelf(hit);
        }
        if (isRemoved() || inGround) return;
        Vec3 motion = getDeltaMovement();
        double x = getX() + motion.x;
        double y = getY() + motion.y;
        double z = getZ() + motion.z;
        updateRotation();
        setDeltaMovement(motion.scale(isInWater() ? 0.6 : 0.99));
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.05, 0.0));
        setPos(x, y, z);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        float damage = (float) Math.ceil(Math.max(getDeltaMovement().length() * baseDamage, 0.0));
        Entity owner = getOwner();
        boolean hurt = target.hurt(level().damageSources().mobProjectile(this,
                owner instanceof LivingEntity living ? living : null), damage);
        if (hurt && target instanceof LivingEntity living) {
            doPostHurtEffects(living);
        }
        // Any entity hit removes the arrow here, unlike Minecraft, where an arrow that fails to
        // hurt bounces back and a piercing arrow flies on.
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 at = result.getLocation();
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        life = 0;
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("inGround", inGround);
        tag.putDouble("damage", baseDamage);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inGround = tag.getBoolean("inGround");
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
    }
}
