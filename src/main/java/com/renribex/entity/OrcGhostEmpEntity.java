package com.renribex.entity;

import com.renribex.ModEffects;
import com.renribex.compat.IronsSpellbooksCompat;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * An EMP bolt.
 * <ul>
 *   <li>On impact it detonates: clears all effects and mana ({@code IronsSpellbooksCompat#clearMana})
 *       of players in the blast area, and gives {@link ModEffects#INDUCED_CURRENT} to those
 *       wearing iron or netherite armor.</li>
 *   <li><b>Cleanse mode</b> ({@link #setCleanseCaster(boolean)}): it does not fly; after a short
 *       fuse it detonates at its own position and only clears the owner's effects.</li>
 * </ul>
 * It deals no damage.
 */
public class OrcGhostEmpEntity extends OrcBulletEntity implements GeoEntity {

    /**
     * Always replaces the speed given to shoot.
     */
    private static final double EMP_SPEED = 2.0;
    private static final double EMP_RADIUS = 4.0;

    /** Cleanse mode: no flight — the EMP detonates in place and cleanses the owner. */
    private boolean cleanseCaster = false;
    /** Cleanse fuse: ticks until the in-place detonation (only counted when cleanseCaster). */
    private int fuse = -1;

    public OrcGhostEmpEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * Switches this EMP into cleanse mode: it detonates on its own position after a short
     * fuse instead of flying.
     */
    public void setCleanseCaster(boolean value) {
        this.cleanseCaster = value;
        if (value) {
            // tick() pre-decrements, so detonation falls on the second server tick (2→1, then
            // 1→0).
            this.fuse = 2;
        }
    }

    /* ---------------- GeckoLib ---------------- */

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("idle"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return empCache;
    }

    private final AnimatableInstanceCache empCache =
            GeckoLibUtil.createInstanceCache(this);

    /** Launches with no damage at the fixed EMP_SPEED. */
    @Override
    public void shoot(Entity shooter, Vec3 from, Vec3 dir,
                      double damage) {
        super.shoot(shooter, from, dir, 0.0);
        // Set after super.shoot so EMP_SPEED overrides whatever velocity the parent applied.
        this.setDeltaMovement(dir.normalize().scale(EMP_SPEED));
    }

    @Override
    protected float computeDamage(LivingEntity target) {
        return 0.0f;   // pure effect bolt
    }

    /**
     * In cleanse mode the bolt never flies: it counts down the fuse on the server and then
     * detonates at its own position.
     */
    @Override
    public void tick() {
        if (cleanseCaster) {
            // Only the server counts the fuse and detonates. In cleanse mode the client copy skips
            // super.tick() and never moves.
            if (!this.level().isClientSide && --fuse <= 0) {
                detonate(this.position());
                // Discarded straight after, so the detonation runs once.
                discard();
            }
            return;
        }
        super.tick();
    }

    /** Detonates wherever the bolt hit. */
    @Override
    protected void onImpact(Vec3 hitPos, @Nullable LivingEntity entityHit) {
        // entityHit is ignored. The blast box decides who is affected, the struck entity included
        // if it is a player.
        detonate(hitPos);
    }

    /**
     * EMP burst at {@code center}: spark particles and an explosion sound, then either the
     * owner cleanse (cleanse mode) or the area strip + induced current on players.
     * @param center impact point, or the bolt's own position in cleanse mode.
     */
    private void detonate(Vec3 center) {
        Level level = this.level();
        double ix = center.x, iy = center.y, iz = center.z;
        // Particles and sound are sent from the server only. The effects below also run on a
        // client copy.
        if (level instanceof ServerLevel server) {
            // Spark burst across the blast.
            for (int i = 0; i < 70; i++) {
                double dx = (level.random.nextDouble() - 0.5) * 2.4;
                double dy = level.random.nextDouble() * 2.0;
                double dz = (level.random.nextDouble() - 0.5) * 2.4;
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, ix + dx, iy + dy, iz + dz, 1, 0, 0, 0, 0.0);
            }
            // Inner pulse.
            for (int i = 0; i < 30; i++) {
                double dx = (level.random.nextDouble() - 0.5) * 1.8;
                double dy = level.random.nextDouble() * 1.6;
                double dz = (level.random.nextDouble() - 0.5) * 1.8;
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, ix + dx, iy + dy, iz + dz, 1, 0, 0, 0, 0.0);
            }
            // A flat ground ring.
            for (int i = 0; i < 56; i++) {
                double ang = (i / 56.0) * Math.PI * 2.0;
                // The ring radius is 1.6–2.2 blocks (0.4 to 0.55 of EMP_RADIUS).
                double r = EMP_RADIUS * 0.4 + level.random.nextDouble() * (EMP_RADIUS * 0.15);
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, ix + Math.cos(ang) * r, iy + 0.12, iz + Math.sin(ang) * r,
                        1, 0, 0.05, 0, 0.0);
            }
            level.playSound(null, ix, iy, iz, SoundEvents.GENERIC_EXPLODE,
                    SoundSource.HOSTILE, 1.0f, 0.7f);
        }

        // Cleanse mode: strip the owner's effects and affect nobody else.
        if (cleanseCaster) {
            Entity owner = this.getOwner();
            // The owner may be null, non-living or dead. Then nothing is removed, but the sparks
            // still show.
            if (owner instanceof LivingEntity casterLiving && casterLiving.isAlive()) {
                casterLiving.removeAllEffects();
            }
            if (level instanceof ServerLevel sv) {
                // Spark column over the owner's position.
                for (int i = 0; i < 60; i++) {
                    double ang = level.random.nextDouble() * Math.PI * 2.0;
                    double r = 0.5 + level.random.nextDouble() * 0.9;
                    double h = level.random.nextDouble() * 2.1;
                    sv.sendParticles(ParticleTypes.ELECTRIC_SPARK, ix + Math.cos(ang) * r, iy + h,
                            iz + Math.sin(ang) * r, 1, 0, 0, 0, 0.0);
                }
                for (int i = 0; i < 24; i++) {
                    double ang = level.random.nextDouble() * Math.PI * 2.0;
                    double r = level.random.nextDouble() * 0.5;
                    sv.sendParticles(ParticleTypes.ELECTRIC_SPARK, ix + Math.cos(ang) * r, iy + 0.2 + level.random.nextDouble() * 2.2,
                            iz + Math.sin(ang) * r, 1, 0, 0.06, 0, 0.0);
                }
            }
            return;   // no area effect in cleanse mode
        }

        // An 8×3×8 box from 1 below to 2 above the centre. Only players are gathered, so the owner
        // is included if it is a player.
        AABB blast = new AABB(ix - EMP_RADIUS, iy - 1.0, iz - EMP_RADIUS,
                ix + EMP_RADIUS, iy + 2.0, iz + EMP_RADIUS);
        for (Player player : level.getEntitiesOfClass(Player.class, blast)) {
            // Removes beneficial effects as well as harmful ones.
            player.removeAllEffects();
            IronsSpellbooksCompat.clearMana(player);
            if (wearsMetalArmor(player)) {
                // 20 × 30 = 600 ticks (30 s) at amplifier 0, not ambient, particles shown.
                player.addEffect(new MobEffectInstance(ModEffects.INDUCED_CURRENT, 20 * 30, 0, false, true));
            }
        }
    }

    /** True if any equipped armor piece is iron or netherite. */
    private static boolean wearsMetalArmor(Player player) {
        // Any single qualifying piece is enough. Hand slots are not checked.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.getItem() instanceof ArmorItem armor
                    && (armor.getMaterial() == ArmorMaterials.IRON
                        || armor.getMaterial() == ArmorMaterials.NETHERITE)) {
                return true;
            }
        }
        return false;
    }
}
