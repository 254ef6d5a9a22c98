package com.renribex.item.exoskeleton;

import com.renribex.event.ExoskeletonGrappleHandler;
import com.renribex.network.AmmoSyncPacket;
import com.renribex.network.ModNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side ammo bookkeeping for exoskeleton modules that use limited supplies:
 *   • SPIDER + PRESSURE mines  — recharge every 1800 ticks (90s), max 3
 *   • KNIFE pool               — recharge every 60 ticks  (3s),  max 300
 *   • SHIELD (boomerang)       — recharge every 1800 ticks (90s), max 1
 *
 * Storage: PersistentData under {@code Player.getPersistentData().renribex_ammo}.
 * Fires AmmoSyncPacket on every change so the player's HUD updates immediately.
 */
public final class ExoskeletonAmmo {

    private ExoskeletonAmmo() {}

    public static final int MAX_PRESSURE  = 3;
    public static final int MAX_SPIDER    = 3;
    public static final int MAX_KNIFE     = 300;
    public static final int MAX_SHIELD    = 1;

    /**
     * Ticks per recharged unit. An empty pool refills in max × interval ticks, e.g. 3 × 1800 =
     * 5400 for mines and 300 × 60 = 18000 for knives.
     */
    public static final int CHARGE_PRESSURE = 1800;   // 90s
    public static final int CHARGE_SPIDER   = 1800;
    public static final int CHARGE_KNIFE    = 60;     // 3s
    public static final int CHARGE_SHIELD   = 1800;

    private static final String ROOT_KEY = "renribex_ammo";

    /**
     * A missing root or key reads as 0, so pools that were never filled start empty.
     */
    public static int getPressure(Player p) {
        return p.getPersistentData().getCompound(ROOT_KEY).getInt("pressure");
    }
    public static int getSpider(Player p) {
        return p.getPersistentData().getCompound(ROOT_KEY).getInt("spider");
    }
    public static int getKnife(Player p) {
        return p.getPersistentData().getCompound(ROOT_KEY).getInt("knife");
    }
    public static int getShield(Player p) {
        return p.getPersistentData().getCompound(ROOT_KEY).getInt("shield");
    }

    /**
     * Per-tick recharge on the server side. Increments pressure/spider/knife/shield
     * by 1 whenever their cooldown elapses, capped at the per-pool max.
     *
     * <p>Recharge only runs while the player still has the relevant module
     * equipped — unequipping leaves the stored counts intact but freezes growth.
     */
    public static void tick(ServerPlayer sp) {
        if (sp.level() == null || sp.level().getServer() == null) return;
        ItemStack exo = ExoskeletonGrappleHandler.getExo(sp);
        boolean hasMine  = !exo.isEmpty() && ExoskeletonModules.hasModule(exo,
                ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("legs_mine"));
        boolean hasThrow = !exo.isEmpty() && ExoskeletonModules.hasModule(exo,
                ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("legs_throw_bag"));
        boolean hasShield = !exo.isEmpty() && ExoskeletonModules.hasModule(exo,
                ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("legs_boomerang_shield"));
        // With no ammo module equipped, nothing is read or written, so counts and anchors stay as
        // they were.
        if (!hasMine && !hasThrow && !hasShield) return;

        int now = sp.level().getServer().getTickCount();
        CompoundTag root = sp.getPersistentData();
        // getCompound returns a new empty tag when the key is absent, so the tag is put back below
        // once anything has changed.
        CompoundTag t = root.getCompound(ROOT_KEY);

        // A sync is sent only on change. Setting or clearing an anchor also counts, so a packet
        // can go out with unchanged counts.
        boolean dirty = false;
        if (hasMine) {
            dirty |= charge(t, "pressure", now, CHARGE_PRESSURE, MAX_PRESSURE);
            dirty |= charge(t, "spider",   now, CHARGE_SPIDER,   MAX_SPIDER);
        }
        if (hasThrow) {
            dirty |= charge(t, "knife", now, CHARGE_KNIFE, MAX_KNIFE);
        }
        if (hasShield) {
            dirty |= charge(t, "shield", now, CHARGE_SHIELD, MAX_SHIELD);
        }

        if (dirty) {
            root.put(ROOT_KEY, t);
            sendSync(sp);
        }
    }

    /** Returns true if the tag was changed (so caller can mark dirty). */
    private static boolean charge(CompoundTag t, String key, int now, int interval, int max) {
        int cur = t.getInt(key);
        // Clearing the anchor while full means time spent full never counts toward the next unit.
        if (cur >= max) {
            // Pool is full: clear the cooldown anchor.
            if (t.getLong(key + "_last") != 0L) {
                t.putLong(key + "_last", 0L);
                return true;
            }
            return false;
        }
        long last = t.getLong(key + "_last");
        // An anchor ahead of now, as when the server tick count starts over, is reset rather than
        // waited out.
        if (last == 0L || last > now) {
            t.putLong(key + "_last", now);
            return true;
        }
        // At most one unit is added per call and the anchor moves to now, so time passed with the
        // module off yields one unit, not several.
        if (now - last >= interval) {
            t.putInt(key, cur + 1);
            t.putLong(key + "_last", now);
            return true;
        }
        return false;
    }

    // ── consume ────────────────────────────────────────────────────────────────

    public static boolean consumeMine(ServerPlayer sp, boolean spider) {
        String key = spider ? "spider" : "pressure";
        int max = spider ? MAX_SPIDER : MAX_PRESSURE;
        CompoundTag root = sp.getPersistentData();
        CompoundTag t = root.getCompound(ROOT_KEY);
        int cur = t.getInt(key);
        if (cur <= 0) return false;
        t.putInt(key, cur - 1);
        // Anchor the recharge so the next charge starts the timer.
        if (cur - 1 < max) t.putLong(key + "_last", sp.level().getServer().getTickCount());
        else               t.putLong(key + "_last", 0L);
        root.put(ROOT_KEY, t);
        sendSync(sp);
        return true;
    }

    public static boolean consumeKnife(ServerPlayer sp, int n) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag t = root.getCompound(ROOT_KEY);
        int cur = t.getInt("knife");
        // All or nothing: with fewer than n knives the pool is left untouched and false is
        // returned.
        if (cur < n) return false;
        t.putInt("knife", cur - n);
        if (cur - n < MAX_KNIFE) t.putLong("knife_last", sp.level().getServer().getTickCount());
        else                     t.putLong("knife_last", 0L);
        root.put(ROOT_KEY, t);
        sendSync(sp);
        return true;
    }

    public static boolean consumeShield(ServerPlayer sp) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag t = root.getCompound(ROOT_KEY);
        int cur = t.getInt("shield");
        if (cur < 1) return false;
        t.putInt("shield", cur - 1);
        if (cur - 1 < MAX_SHIELD) t.putLong("shield_last", sp.level().getServer().getTickCount());
        else                      t.putLong("shield_last", 0L);
        root.put(ROOT_KEY, t);
        sendSync(sp);
        return true;
    }

    /** Fill all four pools to their max. Use on login. */
    public static void fillOnLogin(ServerPlayer sp) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag t = root.getCompound(ROOT_KEY);
        t.putInt("pressure", MAX_PRESSURE);
        t.putInt("spider",   MAX_SPIDER);
        t.putInt("knife",    MAX_KNIFE);
        t.putInt("shield",   MAX_SHIELD);
        t.putLong("pressure_last", 0L);
        t.putLong("spider_last",   0L);
        t.putLong("knife_last",    0L);
        t.putLong("shield_last",   0L);
        root.put(ROOT_KEY, t);
        sendSync(sp);
    }

    /**
     * Reads the stored counts, so call it only after the tag has been put back.
     */
    public static void sendSync(ServerPlayer sp) {
        ModNetwork.sendToPlayer(sp, new AmmoSyncPacket(
                getPressure(sp), getSpider(sp), getKnife(sp), getShield(sp)));
    }
}
