/*
 * Empties a player's mana in an optional spellbook mod through reflection. init runs lazily once,
 * looking up the magic-data class and two of its methods. After any failure there, isAvailable
 * reports false and clearMana returns without doing anything.
 */
package com.renribex.compat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Optional reflection bridge to Iron's Spellbooks. No compile-time dependency. */
public final class IronsSpellbooksCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger(IronsSpellbooksCompat.class);
    private static final String MAGIC_DATA = "io.redspace.ironsspellbooks.api.magic.MagicData";

    private static Class<?> magicDataClass;
    private static Method getPlayerMagicData;
    private static Method setMana;
    private static boolean initialized = false;
    private static boolean available = false;

    private IronsSpellbooksCompat() {}

    private static void init() {
        if (initialized) return;
        // Set before the lookup, so a failed lookup is not retried on later calls.
        initialized = true;
        try {
            magicDataClass = Class.forName(MAGIC_DATA);
            getPlayerMagicData = magicDataClass.getMethod("getPlayerMagicData", LivingEntity.class);
            setMana = magicDataClass.getMethod("setMana", float.class);
            available = true;
        } catch (Throwable t) {
            available = false;
        }
    }

    public static boolean isAvailable() {
        init();
        return available;
    }

    /** Sets the player's mana to zero. */
    public static void clearMana(Player player) {
        init();
        if (!available) return;
        try {
            // The lookup method is invoked static, hence the null receiver; any reflective failure
            // here is swallowed silently.
            Object md = getPlayerMagicData.invoke(null, player);
            if (md != null) setMana.invoke(md, 0f);
        } catch (Throwable ignored) {
        }
    }
}
