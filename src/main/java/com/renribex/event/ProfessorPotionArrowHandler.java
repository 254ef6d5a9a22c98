package com.renribex.event;

import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.ProfessorPillagerEntity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Makes the Professor Pillager's arrows carry negative potion effects.
 *
 * <p>Each effect lasts 300 ticks (15 seconds). The effects are applied once per
 * arrow; a persistent tag prevents applying them again.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorPotionArrowHandler {

    /** 15 seconds = 300 ticks (20 ticks/sec). */
    private static final int ARROW_EFFECT_TICKS = 300;

    /** Template effects; fresh copies are added to each arrow. */
    private static final MobEffectInstance[] ARROW_EFFECTS = {
        new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ARROW_EFFECT_TICKS, 1),
        new MobEffectInstance(MobEffects.WEAKNESS, ARROW_EFFECT_TICKS, 1),
        new MobEffectInstance(MobEffects.WITHER, ARROW_EFFECT_TICKS, 1),
        new MobEffectInstance(MobEffects.POISON, ARROW_EFFECT_TICKS, 1),
        new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ARROW_EFFECT_TICKS, 1),
    };

    /**
     * Adds all arrow effects to an arrow shot by a Professor Pillager when it joins
     * the level, and tags the arrow so it is only done once.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity entity = event.getEntity();
        // Every arrow type is tagged below, so the impact filter also covers arrows that get no
        // effects.
        if (!(entity instanceof AbstractArrow arrow)) return;

        // Only arrows shot by a Professor Pillager
        if (!(arrow.getOwner() instanceof ProfessorPillagerEntity)) return;

        // Already tagged: effects were applied before
        if (arrow.getPersistentData().getBoolean("renribex_potion_arrow")) return;

        // Effects can only be added to a plain Arrow
        if (arrow instanceof Arrow plain) {
            // Copies are added so the shared templates are never handed to an arrow. Amplifier 1
            // means effect level II.
            for (MobEffectInstance eff : ARROW_EFFECTS) {
                plain.addEffect(new MobEffectInstance(eff.getEffect(),
                        eff.getDuration(), eff.getAmplifier()));
            }
        }

        arrow.getPersistentData().putBoolean("renribex_potion_arrow", true);
    }

    /**
     * A tagged potion arrow never hits its owner, other Professor faction mobs or
     * players; the impact is cancelled for them.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (!arrow.getPersistentData().getBoolean("renribex_potion_arrow")) return;
        // Only entity hits are considered
        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit)) return;
        // Cancellation is decided on the server only.
        if (arrow.level().isClientSide()) return;
        Entity hit = entityHit.getEntity();
        // Never hit the shooter itself.
        if (hit == arrow.getOwner()) {
            event.setCanceled(true);
            return;
        }
        // Faction mobs and players are spared as well.
        if (hit instanceof ProfessorFactionMob
                || hit instanceof Player) {
            // Any other entity is hit normally and receives the effects.
            event.setCanceled(true);
        }
    }
}
