/*
 * Defines the catalogue of exoskeleton modules for the four body parts and records which ones are
 * installed on an item stack. Installed modules are kept as a separate list of id strings for each
 * part inside the CUSTOM_DATA component. The fixed registry ALL is the lookup source: stored ids
 * are turned back into Module records through byId, and the energy sums skip ids that have no
 * match. Installing goes through addModule, which appends, or through addModuleExclusive, which
 * first drops same-category modules on that part and then calls addModule. Energy totals walk
 * every part's stored list and add the per-module values from energyProvide and energyConsume.
 */
package com.renribex.item.exoskeleton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * All Exoskeleton modules, their costs, and NBT helpers.
 * Stored via the CustomData data component.
 */
public final class ExoskeletonModules {

    private ExoskeletonModules() {}

    // ── Part ─────────────────────────────────────────────────────────────────

    public enum Part {
        /**
         * Each part's nbtKey names its own list tag in the custom data, so modules on different
         * parts never share storage; nameKey is only a translation key for display.
         */
        HEAD ("exo_head",  "gui.renribex.exo_mod_bench.part.head"),
        CHEST("exo_chest", "gui.renribex.exo_mod_bench.part.chest"),
        LEGS ("exo_legs",  "gui.renribex.exo_mod_bench.part.legs"),
        FEET ("exo_feet",  "gui.renribex.exo_mod_bench.part.feet");

        /**
         * Key of the ListTag of string ids that getModules reads and that addModule and
         * addModuleExclusive write for this part.
         */
        public final String nbtKey;
        /** Translation key for this part's display name. */
        public final String nameKey;

        Part(String nbtKey, String nameKey) { this.nbtKey = nbtKey; this.nameKey = nameKey; }
    }

    // ── Category ─────────────────────────────────────────────────────────────

    /**
     * Mutually-exclusive groups within a body part.
     * At most one module per category may be installed on a given part.
     */
    public enum Category {
        /**
         * Only addModuleExclusive acts on categories: plain addModule appends regardless, so the
         * at-most-one rule holds only when installs go through the exclusive path.
         */
        ARMOR   ("gui.renribex.exo_cat.armor"),
        OPTICS  ("gui.renribex.exo_cat.optics"),
        SUPPORT ("gui.renribex.exo_cat.support"),
        WEAPON  ("gui.renribex.exo_cat.weapon"),
        REACTOR ("gui.renribex.exo_cat.reactor"),
        POWER   ("gui.renribex.exo_cat.power");

        public final String nameKey;
        Category(String nameKey) { this.nameKey = nameKey; }
    }

    // ── Module ───────────────────────────────────────────────────────────────

    /**
     * A single Exoskeleton module.
     *
     * <p>Display name is resolved via {@code Component.translatable(nameKey)}.
     * Description key follows the convention {@code "exo.module." + id + ".desc"}.
     *
     * @param id          unique stable identifier
     * @param nameKey     translation key used as the display name
     * @param category    mutual-exclusivity group within the part
     * @param costItem    primary crafting ingredient
     * @param costCount   how many of costItem are consumed per module
     * @param costItem2   optional secondary ingredient (null = none)
     * @param costCount2  how many of costItem2 are consumed (0 = none)
     */
    public record Module(String id, String nameKey, Part part, Item costItem, int costCount,
                         Item costItem2, int costCount2, Category category) {

        /** Convenience constructor — no secondary cost. */
        public Module(String id, String nameKey, Part part, Item costItem, int costCount, Category category) {
            // Fills the secondary cost with null and 0, which is the record's convention for no
            // second ingredient; leg_jetboard is the registry entry that uses the full canonical
            // constructor instead.
            this(id, nameKey, part, costItem, costCount, null, 0, category);
        }

        /** Minimal constructor — no category. */
        public Module(String id, String nameKey, Part part, Item costItem, int costCount) {
            // Leaves category null; such a module matches only inCategory(null), and
            // addModuleExclusive never clears anything for it. Every entry in ALL passes a
            // category, so none currently uses this form.
            this(id, nameKey, part, costItem, costCount, null, 0, null);
        }

        /** Resolved display name. */
        public String name() {
            // Looks up the translation on every call and flattens it to a plain String, so the
            // result follows whatever language is active where this runs.
            return Component.translatable(nameKey).getString();
        }

        /** Translation key for this module's tooltip description. */
        public String descKey() {
            // Built from id, not nameKey, so modules that share a name key still get separate
            // descriptions: chest_mech_drive shows exo.module.mechanical_drive as its name but
            // uses exo.module.chest_mech_drive.desc.
            return "exo.module." + id + ".desc";
        }

        /**
         * Identity comparison on the enum; a null argument matches modules created without a
         * category.
         */
        public boolean inCategory(Category cat) { return this.category == cat; }
    }

    // ── Module registry ──────────────────────────────────────────────────────

    public static final List<Module> ALL = List.of(
        // ── HEAD — ARMOR ──────────────────────────────────────────
        new Module("head_armor_steel",    "exo.module.head_armor_steel",    Part.HEAD, Items.IRON_INGOT,        6,  Category.ARMOR),
        new Module("head_armor_netherite","exo.module.head_armor_netherite",Part.HEAD, Items.NETHERITE_INGOT,   4,  Category.ARMOR),
        // ── HEAD — OPTICS ─────────────────────────────────────────
        new Module("head_optic",           "exo.module.head_optic",           Part.HEAD, Items.EMERALD,       4, Category.OPTICS),
        new Module("head_dmg_analyzer",    "exo.module.head_dmg_analyzer",    Part.HEAD, Items.EMERALD,       4, Category.OPTICS),
        new Module("head_night_vision",    "exo.module.head_night_vision",    Part.HEAD, Items.EMERALD,       3, Category.OPTICS),
        new Module("head_target_tracker",  "exo.module.head_target_tracker",  Part.HEAD, Items.EMERALD,       5, Category.OPTICS),
        new Module("head_clock",           "exo.module.head_clock",           Part.HEAD, Items.EMERALD,       2, Category.OPTICS),
        new Module("head_weakness_analyzer","exo.module.head_weakness_analyzer",Part.HEAD,Items.DIAMOND,      2, Category.OPTICS),
        new Module("head_reach_boost",     "exo.module.head_reach_boost",     Part.HEAD, Items.EMERALD,       4, Category.OPTICS),
        // ── HEAD — SUPPORT ────────────────────────────────────────
        new Module("head_reactor",         "exo.module.head_reactor",         Part.HEAD, Items.DIAMOND,       2, Category.SUPPORT),
        new Module("head_visor",           "exo.module.head_visor",           Part.HEAD, Items.EMERALD,       6, Category.SUPPORT),
        new Module("head_oxygen",          "exo.module.head_oxygen",          Part.HEAD, Items.EMERALD,       4, Category.SUPPORT),
        new Module("head_shock_absorb",    "exo.module.head_shock_absorb",    Part.HEAD, Items.SLIME_BALL,    4, Category.SUPPORT),
        new Module("head_berserk",         "exo.module.head_berserk",         Part.HEAD, Items.EMERALD,       5, Category.SUPPORT),
        new Module("head_gas_filter",      "exo.module.head_gas_filter",      Part.HEAD, Items.EMERALD,       3, Category.SUPPORT),

        // ── CHEST — ARMOR ─────────────────────────────────────────
        new Module("chest_armor_steel",     "exo.module.chest_armor_steel",    Part.CHEST, Items.IRON_INGOT,     6, Category.ARMOR),
        new Module("chest_armor_netherite", "exo.module.chest_armor_netherite",Part.CHEST, Items.NETHERITE_INGOT, 4, Category.ARMOR),
        // ── CHEST — SUPPORT ───────────────────────────────────────
        new Module("power_servo",           "exo.module.power_servo",          Part.CHEST, Items.EMERALD,       4, Category.SUPPORT),
        new Module("hydraulic_arm",         "exo.module.hydraulic_arm",        Part.CHEST, Items.EMERALD,       6, Category.SUPPORT),
        new Module("force_field",           "exo.module.force_field",          Part.CHEST, Items.DIAMOND,       2, Category.SUPPORT),
        new Module("chest_shock_absorb",    "exo.module.head_shock_absorb",    Part.CHEST, Items.SLIME_BALL,    4, Category.SUPPORT),
        new Module("chest_hardened_armor",  "exo.module.chest_hardened_armor", Part.CHEST, Items.DIAMOND,       4, Category.SUPPORT),
        new Module("chest_grapple",         "exo.module.chest_grapple",        Part.CHEST, Items.EMERALD,       5, Category.SUPPORT),
        // ── CHEST — WEAPON ────────────────────────────────────────
        new Module("reactor_overload",      "exo.module.reactor_overload",     Part.CHEST, Items.NETHERITE_SCRAP, 2, Category.WEAPON),
        new Module("chest_dart",            "exo.module.chest_dart",           Part.CHEST, Items.EMERALD,        5, Category.WEAPON),
        new Module("chest_dart_sonar",      "exo.module.chest_dart_sonar",     Part.CHEST, Items.DIAMOND,        3, Category.WEAPON),
        new Module("chest_phantom",         "exo.module.chest_phantom",        Part.CHEST, Items.ECHO_SHARD,     2, Category.WEAPON),
        new Module("chest_shield",          "exo.module.chest_shield",         Part.CHEST, Items.SHIELD,         1, Category.WEAPON),
        // ── CHEST — REACTOR ───────────────────────────────────────
        new Module("fuel_reactor",          "exo.module.fuel_reactor",         Part.CHEST, Items.EMERALD,       3, Category.REACTOR),
        // ── CHEST — POWER (mutual-exclusive power source) ─────────
        new Module("chest_mech_drive",      "exo.module.mechanical_drive",     Part.CHEST, Items.IRON_INGOT,     2, Category.POWER),
        new Module("chest_hyd_drive",       "exo.module.hydraulic_drive",      Part.CHEST, Items.EMERALD,        3, Category.POWER),

        // ── LEGS — ARMOR ──────────────────────────────────────────
        new Module("legs_armor_steel",     "exo.module.legs_armor_steel",     Part.LEGS, Items.IRON_INGOT,     6, Category.ARMOR),
        new Module("legs_armor_netherite", "exo.module.legs_armor_netherite", Part.LEGS, Items.NETHERITE_INGOT,4, Category.ARMOR),
        // ── LEGS — SUPPORT ────────────────────────────────────────
        new Module("leg_boost",            "exo.module.leg_boost",            Part.LEGS, Items.EMERALD,        4, Category.SUPPORT),
        new Module("leg_dash",             "exo.module.leg_dash",             Part.LEGS, Items.EMERALD,        6, Category.SUPPORT),
        new Module("leg_glide",            "exo.module.leg_glide",            Part.LEGS, Items.DIAMOND,        3, Category.SUPPORT),
        new Module("legs_shock_absorb",    "exo.module.head_shock_absorb",    Part.LEGS, Items.SLIME_BALL,     4, Category.SUPPORT),
        new Module("leg_jetboard",         "exo.module.leg_jetboard",         Part.LEGS, Items.BLAZE_POWDER,   4, Items.NETHERITE_SCRAP, 1, Category.SUPPORT),
        // ── LEGS — WEAPON ─────────────────────────────────────────
        new Module("legs_mine",            "exo.module.legs_mine",            Part.LEGS, Items.GUNPOWDER,      4, Category.WEAPON),
        new Module("legs_throw_bag",       "exo.module.legs_throw_bag",       Part.LEGS, Items.LEATHER,        4, Category.WEAPON),
        new Module("legs_boomerang_shield","exo.module.legs_boomerang_shield",Part.LEGS, Items.SHIELD,         2, Category.WEAPON),
        // ── LEGS — POWER ──────────────────────────────────────────
        new Module("legs_mech_drive",      "exo.module.mechanical_drive",     Part.LEGS, Items.IRON_INGOT,     2, Category.POWER),
        new Module("legs_hyd_drive",       "exo.module.hydraulic_drive",      Part.LEGS, Items.EMERALD,        3, Category.POWER),

        // ── FEET — ARMOR ──────────────────────────────────────────
        new Module("feet_armor_steel",     "exo.module.feet_armor_steel",     Part.FEET, Items.IRON_INGOT,     6, Category.ARMOR),
        new Module("feet_armor_netherite", "exo.module.feet_armor_netherite", Part.FEET, Items.NETHERITE_INGOT,4, Category.ARMOR),
        // ── FEET — SUPPORT ────────────────────────────────────────
        new Module("feet_magnet",          "exo.module.feet_magnet",          Part.FEET, Items.EMERALD,        6, Category.SUPPORT),
        new Module("feet_cushion_sole",    "exo.module.feet_cushion_sole",    Part.FEET, Items.SLIME_BALL,     4, Category.SUPPORT),
        new Module("feet_spring_device",   "exo.module.feet_spring_device",   Part.FEET, Items.SLIME_BALL,     3, Category.SUPPORT),
        new Module("feet_frost_device",    "exo.module.feet_frost_device",    Part.FEET, Items.SNOWBALL,       4, Category.SUPPORT),
        new Module("feet_rocket",          "exo.module.feet_rocket",          Part.FEET, Items.GUNPOWDER,      4, Category.SUPPORT),
        new Module("feet_shock_absorb",    "exo.module.head_shock_absorb",    Part.FEET, Items.SLIME_BALL,     4, Category.SUPPORT),
        new Module("feet_cruel_claws",     "exo.module.feet_cruel_claws",     Part.FEET, Items.IRON_INGOT,     4, Category.SUPPORT),
        // ── FEET — POWER ──────────────────────────────────────────
        new Module("feet_mech_drive",      "exo.module.mechanical_drive",     Part.FEET, Items.IRON_INGOT,     2, Category.POWER),
        new Module("feet_hyd_drive",       "exo.module.hydraulic_drive",      Part.FEET, Items.EMERALD,        3, Category.POWER)
    );

    // ── Lookup helpers ────────────────────────────────────────────────────────

    public static Module byId(String id) {
        // Linear scan of ALL that returns the first id match, so registry ids must be unique for a
        // lookup to be unambiguous. An unknown or stale stored id yields null, which every caller
        // here checks.
        for (Module m : ALL) if (m.id().equals(id)) return m;
        return null;
    }

    /**
     * Returns a new mutable list in registry order, e.g. for HEAD the two armor entries first,
     * then the optics, then the support modules; callers can modify it without touching ALL.
     */
    public static List<Module> byPart(Part part) {
        List<Module> result = new ArrayList<>();
        for (Module m : ALL) if (m.part() == part) result.add(m);
        return result;
    }

    /**
     * Filters on both part and category; because every registry entry carries a category, passing
     * null returns an empty list.
     */
    public static List<Module> byCategory(Part part, Category cat) {
        List<Module> result = new ArrayList<>();
        for (Module m : ALL) if (m.part() == part && m.inCategory(cat)) result.add(m);
        return result;
    }

    // ── NBT helpers (CustomData API) ─────────────────────────────────────────

    public static boolean hasModule(ItemStack stack, Part part, Module mod) {
        // Matches by id string against the stored list, so it reads the stack's data afresh on
        // every call.
        return getModules(stack, part).contains(mod.id());
    }

    public static List<String> getModules(ItemStack stack, Part part) {
        List<String> result = new ArrayList<>();
        // A stack with no custom data falls back to the empty component, so a fresh item reads as
        // having no modules instead of failing.
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag gives a detached copy, so the list built here never writes back to the stack.
        CompoundTag tag   = custom.copyTag();
        // Requires the key to hold a list tag; a missing key or a key of another type returns the
        // empty result.
        if (tag == null || !tag.contains(part.nbtKey, Tag.TAG_LIST)) return result;
        ListTag list = tag.getList(part.nbtKey, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) result.add(list.getString(i));
        return result;
    }

    /**
     * Counts stored entries, including any repeated id, since addModule does not check for
     * duplicates.
     */
    public static int installedCount(ItemStack stack, Part part) {
        return getModules(stack, part).size();
    }

    public static void addModule(ItemStack stack, Part part, Module mod) {
        // CustomData.update hands the lambda a copy of the current tag and stores the edited tag
        // back on the stack, which is what makes the append persistent.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // Reuses the existing list if there is one, otherwise starts a new one, then appends
            // mod's id at the end without checking whether it is already there.
            ListTag list = tag.contains(part.nbtKey, Tag.TAG_LIST)
                    ? tag.getList(part.nbtKey, Tag.TAG_STRING) : new ListTag();
            list.add(StringTag.valueOf(mod.id()));
            // Put back explicitly because a freshly created list is not yet attached to the tag.
            tag.put(part.nbtKey, list);
        });
    }

    /**
     * Remove all modules on {@code part} that share {@code mod}'s category, then
     * install {@code mod}. This enforces mutual exclusivity.
     * Call this instead of {@link #addModule} whenever the new module has a category.
     */
    public static void addModuleExclusive(ItemStack stack, Part part, Module mod) {
        // Snapshot of the part's ids taken before any change; both passes below iterate this same
        // list.
        List<String> existing = getModules(stack, part);
        // Only clear same-category modules if one is already installed
        boolean needClear = false;
        // First pass: decide whether any installed module shares mod's non-null category. With a
        // null category nothing matches, so the module is simply appended.
        for (String id : existing) {
            Module m = byId(id);
            if (m != null && m.category() == mod.category() && m.category() != null) {
                needClear = true; break;
            }
        }
        // Second pass rebuilds the list, keeping unknown ids and every module of another category.
        // Example: HEAD holds [head_optic, head_reactor]; installing head_night_vision (OPTICS)
        // drops head_optic and writes [head_reactor], then the append gives [head_reactor,
        // head_night_vision].
        if (needClear) {
            ListTag kept = new ListTag();
            for (String id : existing) {
                Module m = byId(id);
                if (m == null || m.category() != mod.category()) kept.add(StringTag.valueOf(id));
            }
            // This write must come before addModule, which reads the stored list back and appends
            // to it. Reinstalling a module that is already present removes it here, so it ends up
            // in the list once, at the end.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(part.nbtKey, kept));
        }
        addModule(stack, part, mod);
    }

    // ── Energy providers ──────────────────────────────────────────────────────

    /** Energy generated by each energy-providing module. */
    public static int energyProvide(Module m) {
        // fuel_reactor is the only provider, at 15; every other id, including unrecognised ones,
        // provides nothing.
        return switch (m.id()) {
            case "fuel_reactor" -> 15;
            default -> 0;
        };
    }

    /** Energy consumed by each energy-consuming module. */
    public static int energyConsume(Module m) {
        return switch (m.id()) {
            // Each hydraulic drive costs 2 whatever its part; the mechanical drives fall to the
            // default and cost nothing.
            case "chest_hyd_drive", "legs_hyd_drive", "feet_hyd_drive" -> 2;
            default -> 0;
        };
    }

    /** Sum of energy generated by all installed generators on this suit. */
    public static int getEnergyProvided(ItemStack exo) {
        int sum = 0;
        // Walks all four parts and sums the providers on each, skipping ids that byId cannot
        // resolve.
        for (Part p : Part.values())
            for (String id : getModules(exo, p)) {
                Module m = byId(id);
                if (m != null) sum += energyProvide(m);
            }
        return sum;
    }

    /** Sum of energy required by all installed consumers on this suit. */
    public static int getEnergyConsumed(ItemStack exo) {
        int sum = 0;
        // Same walk as getEnergyProvided but using energyConsume, so hydraulic drives on chest,
        // legs and feet give 6.
        for (Part p : Part.values())
            for (String id : getModules(exo, p)) {
                Module m = byId(id);
                if (m != null) sum += energyConsume(m);
            }
        return sum;
    }

    /**
     * Net energy generation (provide − consume), floored at zero.
     */
    public static int getNetEnergy(ItemStack exo) {
        // Example: fuel_reactor plus chest_hyd_drive and legs_hyd_drive gives 15 − 4 = 11;
        // hydraulic drives with no reactor give 0 − 2, which is floored to 0, so a deficit is
        // never reported as negative.
        return Math.max(0, getEnergyProvided(exo) - getEnergyConsumed(exo));
    }

    /** Legacy helper — returns all module IDs (flat) from the old "exo_modules" list. */
    @Deprecated
    public static List<String> getModulesLegacy(ItemStack stack) {
        // Reads the single flat exo_modules list with the same fallbacks as getModules; it returns
        // ids from all parts together and does not look at the per-part keys.
        List<String> result = new ArrayList<>();
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag   = custom.copyTag();
        if (tag == null || !tag.contains("exo_modules", Tag.TAG_LIST)) return result;
        ListTag list = tag.getList("exo_modules", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) result.add(list.getString(i));
        return result;
    }
}
