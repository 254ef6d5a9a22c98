package com.renribex.event;

import com.renribex.entity.ProfessorFactionGoals;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.SmilingProfessorEntity;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Professor faction members call on one another: when a member (or the
 * professor) picks a new hostile target or is struck by one, nearby faction
 * members without a living target take it on as well.
 */
@EventBusSubscriber(modid = "renribex")
public final class ProfessorHiveHandler {

	/**
	 * Half-width of the box around the source's bounding box.
	 */
	private static final double HIVE_RADIUS = 32.0D;

	private ProfessorHiveHandler() {
	}

	@SubscribeEvent
	public static void onTargetChange(LivingChangeTargetEvent event) {
		LivingEntity self = event.getEntity();
		if (self.level().isClientSide() || !(self instanceof Mob mob) || !isBroadcaster(self)) {
			return;
		}
		LivingEntity next = event.getNewAboutToBeSetTarget();
		// A null or unchanged target is not rebroadcast, nor one taken from the attacker or a hive
		// share (shareHive sets the last hurt-by mob first), which ends the cascade.
		if (next == null || next == mob.getTarget() || next == mob.getLastHurtByMob()
				|| !ProfessorFactionGoals.isHostileTarget(self, next)) {
			return;
		}
		shareHive(mob, next);
	}

	@SubscribeEvent
	public static void onProfessorHurt(LivingIncomingDamageEvent event) {
		if (event.getEntity().level().isClientSide()
				|| !(event.getEntity() instanceof Mob mob)
				|| !isBroadcaster(event.getEntity())) {
			return;
		}
		// Only a living attacker counts, and self-damage is ignored.
		if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == event.getEntity()) {
			return;
		}
		// Skipped when already targeting the attacker, since that target was already shared.
		if (mob.getTarget() == attacker || !ProfessorFactionGoals.isHostileTarget(event.getEntity(), attacker)) {
			return;
		}
		shareHive(mob, attacker);
	}

	private static void shareHive(Mob source, LivingEntity target) {
		AABB area = source.getBoundingBox().inflate(HIVE_RADIUS);
		List<Mob> allies = source.level().getEntitiesOfClass(Mob.class, area,
				entity -> entity != source && isHiveMember(entity));
		for (Mob ally : allies) {
			LivingEntity current = ally.getTarget();
			// Allies holding a living target keep it.
			if (current != null && current.isAlive()) continue;
			ally.setLastHurtByMob(target);
			ally.setTarget(target);
		}
	}

	// Only faction mobs are drafted; the professor broadcasts but never joins.
	private static boolean isHiveMember(Entity entity) {
		return entity instanceof ProfessorFactionMob;
	}

	private static boolean isBroadcaster(Entity entity) {
		return entity instanceof ProfessorFactionMob || entity instanceof SmilingProfessorEntity;
	}
}
