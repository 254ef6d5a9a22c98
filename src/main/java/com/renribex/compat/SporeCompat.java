/*
 * Reads the hivemind entity list from an optional mod's saved-data class through reflection. init
 * resolves a static no-argument method once; later calls reuse it or, if that failed, return empty
 * at once. hiveminds filters the raw result into a new list of live, non-removed entities.
 * hasHivemind builds that same list only to test whether it is empty.
 */
package com.renribex.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Optional reflection bridge to Spore. No compile-time dependency, rest of mod unaffected if absent. */
public final class SporeCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger(SporeCompat.class);
    private static final String SAVED_DATA_CLASS =
            "com.Harbinger.Spore.ExtremelySusThings.SporeSavedData";

    private static boolean initialized = false;
    private static boolean available = false;
    private static Method getHiveminds;

    private SporeCompat() {}

    private static void init() {
        if (initialized) return;
        initialized = true;
        try {
            Class<?> c = Class.forName(SAVED_DATA_CLASS);
            getHiveminds = c.getMethod("getHiveminds");
            available = true;
        } catch (Throwable t) {
            available = false;
            // Logged only at debug level, so the optional mod being absent stays quiet.
            LOGGER.debug("[SporeCompat] spore not available, hive-crusade disabled: {}", t.toString());
        }
    }

    public static boolean isAvailable() {
        init();
        return available;
    }

    public static List<Entity> hiveminds() {
        init();
        if (!available) return Collections.emptyList();
        try {
            Object raw = getHiveminds.invoke(null);
            // A null, non-List or empty result gives an immutable empty list, as do the failure
            // paths; a non-empty result is a fresh ArrayList.
            if (!(raw instanceof List<?> list) || list.isEmpty()) return Collections.emptyList();
            List<Entity> out = new ArrayList<>(list.size());
            for (Object o : list) {
                // Drops elements that are not entities, are dead or are removed, so the output may
                // be shorter than the raw list or empty.
                if (o instanceof Entity e && e.isAlive() && !e.isRemoved()) out.add(e);
            }
            return out;
        } catch (Throwable t) {
            LOGGER.debug("[SporeCompat] getHiveminds failed: {}", t.toString());
            return Collections.emptyList();
        }
    }

    public static boolean hasHivemind() {
        return !hiveminds().isEmpty();
    }
}
