/*
 * Classifies an entity as friendly when it is a professor-faction mob, the professor entity
 * itself, or an ownable entity with a player owner; isFriendly is true if either check passes.
 */
package com.renribex.util;

import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

/** Centralizes "which side is friendly?" for Orc Invasion player-fight mobs. */
public final class PlayerSide {

    private PlayerSide() {}

    public static boolean isProfessorSide(Entity e) {
        return e instanceof ProfessorFactionMob
                || e instanceof SmilingProfessorEntity;
    }

    public static boolean isPlayerPet(Entity e) {
        // An ownable with no owner, or with a non-player owner, does not count as a pet, because
        // the instanceof check fails on null.
        return e instanceof OwnableEntity oe
                && oe.getOwner() instanceof Player;
    }

    public static boolean isFriendly(Entity e) {
        return isProfessorSide(e) || isPlayerPet(e);
    }
}
