package com.renribex.event;

import com.renribex.ModEffects;
import com.renribex.effect.DustVeilEffect;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Reduces projectile damage taken while the Dust Veil effect is present, via
 * {@link DustVeilEffect#reduce}.
 *
 * Projectile damage means either a direct projectile entity or a damage source tagged
 * IS_PROJECTILE.
 */
@EventBusSubscriber(modid = "renribex")
public class DustVeilHandler {

    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // Damage is only reduced on the server.
        if (entity.level().isClientSide) return;
        // Only the presence of the effect is checked; its amplifier and remaining duration play no
        // part.
        if (entity.getEffect(ModEffects.DUST_VEIL) == null) return;
        if (!isProjectileDamage(event)) return;
        event.setAmount(DustVeilEffect.reduce(event.getAmount()));
    }

    private static boolean isProjectileDamage(LivingIncomingDamageEvent event) {
        // Either test is enough. The first covers a projectile entity whose damage type lacks the
        // tag. The second covers a tagged source with no projectile entity.
        return event.getSource().getDirectEntity() instanceof Projectile
                || event.getSource().is(DamageTypeTags.IS_PROJECTILE);
    }
}
