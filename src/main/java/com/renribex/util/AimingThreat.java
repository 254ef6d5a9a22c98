package com.renribex.util;

import com.renribex.entity.GunMob;
import com.renribex.entity.OrcMob;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.Vec3;

/**
 * Finds a nearby living entity (OrcMob excluded) that is pointing at {@code self} and is
 * within shooting range.
 *
 * <p>Threat gates (all must hold):</p>
 * <ul>
 *   <li>Within the caller's detection radius.</li>
 *   <li>Within the shooter's OWN range, derived from its follow-range (or its explicit
 *       {@code GunMob#getGunRange} for GunMobs).</li>
 *   <li>Horizontal view direction roughly faces {@code self} — threshold ~cos30° so a
 *       back-facing entity isn't treated as aiming.</li>
 *   <li>If the shooter is a {@link Mob}, its current target is {@code self}.</li>
 *   <li>Not an OrcMob — no infighting.</li>
 * </ul>
 */
public final class AimingThreat {

    /** cos(30°) — fairly wide cone so the detection isn't brittle. */
    private static final double AIM_COS_THRESHOLD = 0.866D;
    /** Fraction of follow-range used as a non-gun shooter's range. */
    private static final double NON_GUN_RANGE_RATIO = 0.75D;
    /** Range for shooters without a follow-range attribute that hold a ranged weapon. */
    private static final double FALLBACK_SHOOTER_RANGE = 32.0D;

    private AimingThreat() {}

    /**
     * Nearest shooter pointing at {@code self}, or null if there isn't one.
     *
     * <p>Any {@link LivingEntity} except OrcMob subtypes is a candidate. It qualifies as a
     * threat ONLY if its range, target state and aim geometry say it's targeting the caller.</p>
     */
    @Nullable
    public static LivingEntity findAiming(LivingEntity self, double detectRadius) {
        if (detectRadius <= 0) return null;
        List<LivingEntity> nearby = self.level().getEntitiesOfClass(
                LivingEntity.class, self.getBoundingBox().inflate(detectRadius));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity shooter : nearby) {
            if (!isShooter(self, shooter)) continue;
            double range = gunRange(shooter, self);
            double dist = self.distanceTo(shooter);
            if (range <= 0 || dist > range || dist > detectRadius) continue;
            if (!isAimingAt(self, shooter)) continue;
            if (shooter instanceof Mob mob && mob.getTarget() != self) continue;
            if (dist < bestDist) { bestDist = dist; best = shooter; }
        }
        return best;
    }

    /** Eligible shooter filter — cheap rejections first. */
    private static boolean isShooter(LivingEntity self, LivingEntity shooter) {
        if (shooter == self || shooter == null) return false;
        if (shooter.isRemoved() || !shooter.isAlive()) return false;
        // Never scan ourselves for threats, and OrcMob-inheritor counts as same-team (infighting).
        if (shooter instanceof OrcMob) return false;
        if (shooter.level() != self.level()) return false;
        return true;
    }

    /** Threat range: explicit GunMob range or an estimate from the shooter's follow-range. */
    private static double gunRange(LivingEntity shooter, LivingEntity self) {
        if (shooter instanceof GunMob gun) return gun.getGunRange();
        AttributeInstance attr = shooter.getAttribute(Attributes.FOLLOW_RANGE);
        if (attr == null) return looksLikeRangedShooter(shooter) ? FALLBACK_SHOOTER_RANGE : 0;
        return attr.getValue() * NON_GUN_RANGE_RATIO;
    }

    /** True if either hand holds something treated as a ranged weapon. */
    private static boolean looksLikeRangedShooter(LivingEntity shooter) {
        return isRangedWeapon(shooter.getMainHandItem()) || isRangedWeapon(shooter.getOffhandItem());
    }

    private static boolean isRangedWeapon(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        Item item = stack.getItem();
        if (item instanceof ProjectileWeaponItem || item instanceof TridentItem) return true;
        // Any non-vanilla held item is treated as a possible ranged weapon.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return !"minecraft".equals(id.getNamespace());
    }

    /**
     * True if {@code shooter}'s head direction roughly faces {@code self}.
     */
    private static boolean isAimingAt(LivingEntity self, LivingEntity shooter) {
        float partialTick = 1.0F;
        float headYaw = shooter.yHeadRotO + (shooter.yHeadRot - shooter.yHeadRotO) * partialTick;
        float pitch = shooter.xRotO + (shooter.getXRot() - shooter.xRotO) * partialTick;
        Vec3 view = viewVector(pitch, headYaw);

        Vec3 from = shooter.getEyePosition(partialTick);
        Vec3 to = self.getEyePosition(partialTick);
        Vec3 toSelf = to.subtract(from);

        // Horizontal-only dot product: pitch is ignored.
        double horizLen = Math.sqrt(toSelf.x * toSelf.x + toSelf.z * toSelf.z);
        if (horizLen < 1e-6) return true;  // near-collocated — treat as aiming
        Vec3 viewHoriz = new Vec3(view.x, 0, view.z).normalize();
        Vec3 toSelfHoriz = new Vec3(toSelf.x, 0, toSelf.z).normalize();
        return viewHoriz.dot(toSelfHoriz) >= AIM_COS_THRESHOLD;
    }

    /** Yaw/pitch in degrees → forward unit vector (Minecraft's standard decomposition). */
    private static Vec3 viewVector(float pitchDeg, float yawDeg) {
        float pitch = pitchDeg * ((float) Math.PI / 180.0F);
        float yaw = -yawDeg * ((float) Math.PI / 180.0F);
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }
}
