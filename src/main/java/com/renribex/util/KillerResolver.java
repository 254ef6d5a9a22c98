package com.renribex.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Resolves the player behind a damage source for kill credit. Handles direct
 * player damage, projectiles owned by a player, and any
 * {@link OwnableEntity} owned by one. Null when the
 * damage wasn't player-attributed.
 */
public final class KillerResolver {

    private KillerResolver() {
    }

    /** Resolve the {@link Player} responsible for {@code killer}, or null. */
    public static Player resolve(Entity killer) {
        if (killer == null) {
            return null;
        }
        // A direct player is returned as-is and is never resolved through an owner.
        if (killer instanceof Player p) {
            return p;
        }
        // Only one level of ownership is followed. A projectile fired by a pet resolves to null,
        // not to the pet's owner.
        if (killer instanceof Projectile pr && pr.getOwner() instanceof Player projectileOwner) {
            return projectileOwner;
        }
        if (killer instanceof OwnableEntity oe && oe.getOwner() instanceof Player ownableOwner) {
            return ownableOwner;
        }
        return null;
    }
}
