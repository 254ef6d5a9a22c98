/*
 * Records which drone upgrades an exoskeleton stack has unlocked, as a list of upgrade id strings
 * under one key in the stack's custom data component, and turns that list into per-drone effect
 * values. addUpgrade appends an id, getUpgrades reads the list back, and hasUpgrade checks
 * membership in it. Every per-type helper goes through hasUpgrade, so each query re-reads and
 * copies the stack's custom data. The Upgrade constants carry their cost and numeric effects,
 * which the helpers read either directly or by folding over all constants.
 */
package com.renribex.item.exoskeleton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Drone upgrades — modify the behavior of the exoskeleton's drones.
 *
 * Unlocked upgrades are stored as a list of ids in the exoskeleton stack's
 * custom data.
 */
public class ExoskeletonDroneUpgrades {

    private static final String NBT_KEY = "exo_drone_upgrades";

    public enum DroneType { DART, SONAR, PHANTOM, SHIELD }

    /**
     * Each constant's id is the string stored on the stack, so renaming an id makes stacks that
     * already hold it stop matching. Effect fields of 1.0 or 0 are neutral for the helpers: a 1.0
     * speed multiplier leaves the dart product unchanged, and a damage of 0 is skipped by
     * getDartDamage.
     */
    public enum Upgrade {
        // ── DART family ──────────────────────────────────────────────────────
        PROPULSION("drone_propulsion", "exo.upgrade.drone_propulsion",
                "exo.upgrade.drone_propulsion.desc",
                DroneType.DART, Items.GUNPOWDER, 3,
                /* dartSpeedMult */ 1.5, /* targetDamage */ 0.0f,
                /* infrasoundPct */ 0.0, /* infrasoundFlat */ 0.0f, /* healthBonus */ 0),
        STEEL_BLADE("drone_steel_blade", "exo.upgrade.drone_steel_blade",
                "exo.upgrade.drone_steel_blade.desc",
                DroneType.DART, Items.IRON_INGOT, 4,
                1.0, 8.0f,
                0.0, 0.0f, 0),

        // ── SONAR family ─────────────────────────────────────────────────────
        INFRASOUND("sonar_infrasound", "exo.upgrade.sonar_infrasound",
                "exo.upgrade.sonar_infrasound.desc",
                DroneType.SONAR, Items.ECHO_SHARD, 2,
                1.0, 0.0f,
                /* infrasoundPct  */ 0.30, /* infrasoundFlat */ 3.0f, 0),
        SONIC_BARRIER("sonar_barrier", "exo.upgrade.sonar_barrier",
                "exo.upgrade.sonar_barrier.desc",
                DroneType.SONAR, Items.IRON_BLOCK, 2,
                1.0, 0.0f, 0.0, 0.0f, /* healthBonus */ 25),

        // ── PHANTOM family ───────────────────────────────────────────────────
        GROUP_PHANTOM("phantom_group", "exo.upgrade.phantom_group",
                "exo.upgrade.phantom_group.desc",
                DroneType.PHANTOM, Items.ECHO_SHARD, 3,
                1.0, 0.0f, 0.0, 0.0f, 0),
        SELF_DESTRUCT("phantom_self_destruct", "exo.upgrade.phantom_self_destruct",
                "exo.upgrade.phantom_self_destruct.desc",
                DroneType.PHANTOM, Items.TNT, 2,
                1.0, 0.0f, 0.0, 0.0f, 0),

        // ── SHIELD family ────────────────────────────────────────────────────
        SHOCK_SHIELD("shield_shock", "exo.upgrade.shield_shock",
                "exo.upgrade.shield_shock.desc",
                DroneType.SHIELD, Items.REDSTONE_BLOCK, 2,
                1.0, 0.0f, 0.0, 0.0f, 0),
        SHIELD_PAIR("shield_pair", "exo.upgrade.shield_pair",
                "exo.upgrade.shield_pair.desc",
                DroneType.SHIELD, Items.IRON_INGOT, 6,
                1.0, 0.0f, 0.0, 0.0f, 0);

        public final String id;
        public final String nameKey;
        public final String descKey;
        public final DroneType droneType;
        public final Item costItem;
        public final int costCount;
        public final double dartSpeedMult;
        public final float targetDamage;
        public final double infrasoundPercent;
        public final float infrasoundFlat;
        public final int healthBonus;

        Upgrade(String id, String nameKey, String descKey, DroneType droneType,
                Item costItem, int costCount, double dartSpeedMult, float targetDamage,
                double infrasoundPercent, float infrasoundFlat, int healthBonus) {
            this.id = id;
            this.nameKey = nameKey;
            this.descKey = descKey;
            this.droneType = droneType;
            this.costItem = costItem;
            this.costCount = costCount;
            this.dartSpeedMult = dartSpeedMult;
            this.targetDamage = targetDamage;
            this.infrasoundPercent = infrasoundPercent;
            this.infrasoundFlat = infrasoundFlat;
            this.healthBonus = healthBonus;
        }
    }

    public static boolean hasUpgrade(ItemStack exo, Upgrade u) {
        return getUpgrades(exo).contains(u.id);
    }

    public static List<String> getUpgrades(ItemStack exo) {
        List<String> out = new ArrayList<>();
        var cd = exo.get(DataComponents.CUSTOM_DATA);
        // copyTag works on a copy, so nothing done to the returned data reaches the stack.
        var tag = cd == null ? null : cd.copyTag();
        // 9 and 8 are the NBT type ids for list and string tags. A missing key, or a key holding
        // another tag type, gives an empty list instead of failing.
        if (tag == null || !tag.contains(NBT_KEY, 9)) return out;
        var list = tag.getList(NBT_KEY, 8);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    /**
     * Empty stacks are left untouched. The tag comes from copyTag, so the change only reaches the
     * stack through the set call with a new CustomData at the end. The id is appended without a
     * membership check, so adding the same upgrade twice stores it twice; hasUpgrade still reports
     * it once as held.
     */
    public static void addUpgrade(ItemStack exo, Upgrade u) {
        if (exo.isEmpty()) return;
        var tag = exo.getOrDefault(DataComponents.CUSTOM_DATA,
                CustomData.EMPTY).copyTag();
        ListTag list = tag.contains(NBT_KEY, 9)
                ? tag.getList(NBT_KEY, 8) : new ListTag();
        list.add(StringTag.valueOf(u.id));
        tag.put(NBT_KEY, list);
        exo.set(DataComponents.CUSTOM_DATA,
                CustomData.of(tag));
    }

    // ── per-type helpers ──────────────────────────────────────────────────────

    /** DART: product of the speed multipliers of all held upgrades. */
    public static double getDartSpeedMultiplier(ItemStack exo) {
        // Starting from 1.0 means a stack with no upgrades gets 1.0. With PROPULSION held, 1.0 ×
        // 1.5 gives 1.5, since every other constant multiplies by 1.0.
        double mult = 1.0;
        for (Upgrade u : Upgrade.values()) {
            if (hasUpgrade(exo, u)) mult *= u.dartSpeedMult;
        }
        return mult;
    }

    /** DART: per-target damage override. Returns the first applicable upgrade's damage, else base 6.0. */
    public static float getDartDamage(ItemStack exo) {
        // Declaration order decides which upgrade wins if several have positive damage. Only
        // STEEL_BLADE has one, so holding it gives 8.0 and any other case falls through to 6.0.
        for (Upgrade u : Upgrade.values()) {
            if (hasUpgrade(exo, u) && u.targetDamage > 0) return u.targetDamage;
        }
        return 6.0f;
    }

    /** SONAR: infrasound flag. */
    public static boolean isSonarInfrasound(ItemStack exo) {
        return hasUpgrade(exo, Upgrade.INFRASOUND);
    }

    public static double getSonarInfrasoundPercent(ItemStack exo) {
        // Both infrasound values come from the INFRASOUND constant: 0.30 and 3.0 when it is held,
        // zero otherwise.
        return isSonarInfrasound(exo) ? Upgrade.INFRASOUND.infrasoundPercent : 0.0;
    }

    public static float getSonarInfrasoundFlat(ItemStack exo) {
        return isSonarInfrasound(exo) ? Upgrade.INFRASOUND.infrasoundFlat : 0.0f;
    }

    /** SONAR: extra health from the sonic barrier upgrade. */
    public static int getSonarHealthBonus(ItemStack exo) {
        return hasUpgrade(exo, Upgrade.SONIC_BARRIER) ? Upgrade.SONIC_BARRIER.healthBonus : 0;
    }

    /** PHANTOM: total number of phantoms spawned. */
    public static int getPhantomCount(ItemStack exo) {
        // Holding GROUP_PHANTOM raises the count from 5 to 20.
        return hasUpgrade(exo, Upgrade.GROUP_PHANTOM) ? 20 : 5;
    }

    public static boolean isPhantomSelfDestruct(ItemStack exo) {
        return hasUpgrade(exo, Upgrade.SELF_DESTRUCT);
    }

    /** SHIELD: shock-shield flag. */
    public static boolean isShieldShock(ItemStack exo) {
        return hasUpgrade(exo, Upgrade.SHOCK_SHIELD);
    }

    /** SHIELD: shield-pair flag. */
    public static boolean isShieldPair(ItemStack exo) {
        return hasUpgrade(exo, Upgrade.SHIELD_PAIR);
    }

    /** Get the list of upgrades applicable for a given drone type, in declaration order. */
    public static List<Upgrade> upgradesFor(DroneType type) {
        List<Upgrade> out = new ArrayList<>();
        // Filtering Upgrade.values() keeps enum declaration order, so DART gives PROPULSION then
        // STEEL_BLADE. A type with no constants gives an empty list.
        for (Upgrade u : Upgrade.values()) if (u.droneType == type) out.add(u);
        return out;
    }
}
