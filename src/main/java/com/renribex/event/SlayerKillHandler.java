package com.renribex.event;

import com.renribex.entity.OrcZombieSlayerEntity;

import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Grants an Orc Zombie Slayer absorption whenever it kills an undead mob.
 *
 * <p>
 * Hooks {@link LivingDeathEvent} so ranged kills count too: a projectile kill
 * is traced back to the projectile's owner.
 */
@EventBusSubscriber(modid = "renribex")
public class SlayerKillHandler {

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		LivingEntity victim = event.getEntity();
		// Server side only.
		if (victim.level().isClientSide())
			return;

		// Only undead count.
		if (!victim.getType().is(EntityTypeTags.UNDEAD))
			return;

		// Resolve the killer: a ranged kill came through a projectile, so fall
		// back to its owner (e.g. an arrow shot by the slayer).
		Entity killer = event.getSource().getEntity();
		// A projectile with no owner leaves killer null, so the instanceof test below fails and
		// nothing is granted.
		if (killer instanceof Projectile projectile)
			killer = projectile.getOwner();

		// A slayer that is itself undead gains nothing from its own death.
		if (killer instanceof OrcZombieSlayerEntity slayer && slayer != victim)
			slayer.grantUndeadKillAbsorption();
	}
}
