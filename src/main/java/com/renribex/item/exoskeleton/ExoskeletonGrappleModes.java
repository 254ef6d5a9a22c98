/*
 * Keeps the exoskeleton's selected weapon and each module's sub-mode as string entries in the
 * stack's custom-data compound, and builds the lists a selection wheel offers from the modules
 * that are installed. Each enum maps a stored id to a language key, and its byId falls back to its
 * first constant on null or unknown input, so a missing or stale entry still resolves.
 * getSwitchableModules asks ExoskeletonModules which modules are present, getModulePages splits
 * that list into a primary page and a drone page, and moduleIdForWeapon and weaponForModule
 * translate between Weapon constants and module ids. Each getter reads a copy of the tag and
 * returns a default id when its key is absent, and each setter writes through CustomData.update
 * and does nothing on an empty stack.
 */
package com.renribex.item.exoskeleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * 外骨骼武器/模式 NBT + 枚举
 */
public class ExoskeletonGrappleModes {
    /**
     * Equals Mode.PULL.id and is what getGrappleMode returns when the stack has no grapple_mode
     * entry.
     */
    public static final String DEFAULT = "pull";
    /**
     * Each selection has its own key (exo_weapon, grapple_mode, thrown_mode, shield_mode,
     * foot_device_mode, mine_mode), so writing one leaves the others untouched.
     */
    private static final String NBT_KEY = "grapple_mode";

    // ===== Weapon Enum =====
    public enum Weapon {
        GRAPPLE("grapple", "exo.module.chest_grapple"),
        DART("dart", "exo.module.chest_dart"),
        SONAR("sonar", "exo.module.chest_dart_sonar"),
        PHANTOM("phantom", "exo.module.chest_phantom"),
        SHIELD("shield", "exo.module.chest_shield"),
        JETBOARD("jetboard", "exo.module.leg_jetboard"),
        MINE("mine", "exo.module.legs_mine"),
        THROW("throw", "exo.module.legs_throw_bag"),
        FOOT_DEVICE("foot_device", "exo.module.foot_device");
        public final String id;
        public final String moduleLangKey;
        Weapon(String id, String moduleLangKey) {
            this.id = id;
            this.moduleLangKey = moduleLangKey;
        }
        /**
         * Linear search over the constants; null or an id that matches none, e.g. "rocket",
         * returns GRAPPLE rather than throwing.
         */
        public static Weapon byId(String s) {
            if (s != null) {
                for (Weapon w : values()) {
                    if (w.id.equals(s)) return w;
                }
            }
            return GRAPPLE;
        }
    }

    public enum Mode {
        PULL("pull", "exo.grapple.mode.pull"),
        BIND("bind", "exo.grapple.mode.bind"),
        LINK("link", "exo.grapple.mode.link"),
        FENCE("fence", "exo.grapple.mode.fence");

        public final String id;
        public final String langKey;

        Mode(String id, String langKey) {
            this.id = id;
            this.langKey = langKey;
        }

        /**
         * Same lookup rule as Weapon.byId: null or an unknown id gives PULL.
         */
        public static Mode byId(String s) {
            if (s != null) {
                for (Mode m : values()) {
                    if (m.id.equals(s)) return m;
                }
            }
            return PULL;
        }
    }

    /** 胸甲盾牌模块的防御模式（全防御 / 背后防御） */
    public enum ShieldMode {
        ALL("all", "exo.shield.mode.all", "全防御模式"),
        BACK("back", "exo.shield.mode.back", "背后防御模式");

        public final String id;
        public final String langKey;
        /**
         * Holds a fixed display string next to langKey, so the text is available without a
         * translation lookup.
         */
        public final String cnName;

        ShieldMode(String id, String langKey, String cnName) {
            this.id = id;
            this.langKey = langKey;
            this.cnName = cnName;
        }

        /**
         * Null or an unknown id gives ALL, which is also the default getShieldMode returns.
         */
        public static ShieldMode byId(String s) {
            if (s != null) {
                for (ShieldMode m : values()) {
                    if (m.id.equals(s)) return m;
                }
            }
            return ALL;
        }
    }

    /** 脚部设备模块的子模式 */
    public enum FootDeviceMode {
        SPRING("spring", "exo.module.feet_spring_device"),
        FROST("frost", "exo.module.feet_frost_device"),
        ROCKET("rocket", "exo.module.feet_rocket");

        public final String id;
        public final String langKey;

        FootDeviceMode(String id, String langKey) {
            this.id = id;
            this.langKey = langKey;
        }

        /**
         * Null or an unknown id gives SPRING, the same default getFootDeviceMode uses.
         */
        public static FootDeviceMode byId(String s) {
            if (s != null) {
                for (FootDeviceMode m : values()) {
                    if (m.id.equals(s)) return m;
                }
            }
            return SPRING;
        }
    }

    /** 腿部地雷模块的地雷模式（压力型/蜘蛛型） */
    public enum MineMode {
        /**
         * Cooldowns are in game ticks, so at the standard 20 ticks per second PRESSURE waits 8
         * seconds and SPIDER 12; SPIDER also carries the smaller percent and flat values.
         */
        PRESSURE("pressure", "exo.mine.mode.pressure", 160, 0.12, 50.0F),
        SPIDER("spider", "exo.mine.mode.spider", 240, 0.08, 30.0F);

        public final String id;
        public final String langKey;
        public final int cooldownTicks;   // 冷却 ticks
        public final double percent;
        public final float flat;

        MineMode(String id, String langKey, int cooldownTicks, double percent, float flat) {
            this.id = id;
            this.langKey = langKey;
            this.cooldownTicks = cooldownTicks;
            this.percent = percent;
            this.flat = flat;
        }

        public boolean isSpider() {
            return this == SPIDER;
        }

        /**
         * Null or an unknown id gives PRESSURE.
         */
        public static MineMode byId(String s) {
            if (s != null) {
                for (MineMode m : values()) {
                    if (m.id.equals(s)) return m;
                }
            }
            return PRESSURE;
        }
    }

    /** 裤腿投掷背包的投掷类型（飞刀 / 回旋盾牌） */
    public enum ThrownType {
        KNIFE("knife", "exo.thrown.knife"),
        SHIELD("shield", "exo.thrown.shield");

        public final String id;
        public final String langKey;

        ThrownType(String id, String langKey) {
            this.id = id;
            this.langKey = langKey;
        }

        /**
         * Null or an unknown id gives KNIFE.
         */
        public static ThrownType byId(String s) {
            if (s != null) {
                for (ThrownType t : values()) {
                    if (t.id.equals(s)) return t;
                }
            }
            return KNIFE;
        }
    }

    /** 获取某模块下的投掷模式列表（仅裤腿投掷背包有） */
    public static List<ThrownType> getThrownModesForModule(String moduleId, ItemStack exo) {
        // KNIFE is offered whenever the module is legs_throw_bag; SHIELD is added only if
        // legs_boomerang_shield is also installed on LEGS, and a null or empty stack skips that
        // check. Any other module id gets a new empty list.
        if ("legs_throw_bag".equals(moduleId)) {
            List<ThrownType> list = new ArrayList<>();
            list.add(ThrownType.KNIFE);
            if (exo != null && !exo.isEmpty()
                    && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS,
                            ExoskeletonModules.byId("legs_boomerang_shield"))) {
                list.add(ThrownType.SHIELD);
            }
            return list;
        }
        return new ArrayList<>();
    }

    private static final String WEAPON_KEY = "exo_weapon";
    /**
     * Equals Weapon.GRAPPLE.id, so getWeapon on a stack with no stored weapon resolves to GRAPPLE.
     */
    public static final String DEFAULT_WEAPON = "grapple";
    public static final String THROWN_MODE_KEY = "thrown_mode";

    /** 获取投掷模式 */
    public static String getThrownMode(ItemStack exo) {
        // getOrDefault with CustomData.EMPTY means a stack with no custom data still yields a tag
        // to query, and copyTag gives a copy, so reading never changes the stack.
        CompoundTag tag = exo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // The stored string is returned as is, without validation; getThrownModeEnum is the
        // variant that maps unknown values to KNIFE.
        if (tag != null && tag.contains(THROWN_MODE_KEY)) return tag.getString(THROWN_MODE_KEY);
        return ThrownType.KNIFE.id;
    }

    /** 设置投掷模式 */
    public static void setThrownMode(ItemStack exo, String mode) {
        // An empty stack is left untouched, so nothing is written to it.
        if (exo.isEmpty()) return;
        // update reads the existing component, applies the lambda and writes the result back, so
        // the other mode keys in the same compound survive.
        CustomData.update(DataComponents.CUSTOM_DATA, exo, t -> t.putString(THROWN_MODE_KEY, mode));
    }

    /** 获取投掷模式 enum */
    public static ThrownType getThrownModeEnum(ItemStack exo) {
        return ThrownType.byId(getThrownMode(exo));
    }

    // ===== 枚举所有可切换部件（基于当前穿戴） =====
    public static List<String> getSwitchableModules(ItemStack exo) {
        // Entries are added chest first, then legs, then feet, in a fixed order, and that order
        // carries over to the page lists built from this result.
        List<String> out = new ArrayList<>();
        // Returns an empty list for an empty stack or one whose item is not an OrcExoskeletonItem,
        // so no module checks run in that case.
        if (exo.isEmpty() || !(exo.getItem() instanceof OrcExoskeletonItem)) return out;
        // 胸甲
        if (ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_grapple")))
            out.add("chest_grapple");
        if (ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_dart")))
            out.add("chest_dart");
        if (ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_dart_sonar")))
            out.add("chest_dart_sonar");
        if (ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_phantom")))
            out.add("chest_phantom");
        if (ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_shield")))
            out.add("chest_shield");
        // 腿甲
        if (ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("leg_jetboard")))
            out.add("leg_jetboard");
        if (ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("legs_mine")))
            out.add("legs_mine");
        if (ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("legs_throw_bag")))
            out.add("legs_throw_bag");
        // 脚部设备（弹簧/寒霜/火箭）
        if (ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET, ExoskeletonModules.byId("feet_spring_device"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET, ExoskeletonModules.byId("feet_frost_device"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET, ExoskeletonModules.byId("feet_rocket")))
            out.add("foot_device");
        // Any one of the three feet modules adds the single combined entry "foot_device" before
        // this return, never the individual feet ids; "foot_device" is not a module id, which is
        // why getModuleLangKey special-cases it.
        return out;
    }

    // 无人机模块 ID 集合（放在第二页）
    private static final Set<String> DRONE_MODULES = Set.of(
            "chest_dart", "chest_dart_sonar", "chest_phantom", "chest_shield"
    );

    // 页切换标题 key
    public static final String PAGE_TITLE_PRIMARY = "gui.renribex.grapple_wheel.page_primary";
    /**
     * Title key for the drone page; getPageTitle picks between this key and PAGE_TITLE_PRIMARY.
     */
    public static final String PAGE_TITLE_DRONE = "gui.renribex.grapple_wheel.page_drone";

    // 分页：第一页为非无人机模块，第二页为无人机模块；空页不添加
    public static List<List<String>> getModulePages(ItemStack exo) {
        // Example: with chest_grapple, chest_dart and legs_mine installed, primary becomes
        // [chest_grapple, legs_mine] and drone becomes [chest_dart], keeping the order of
        // getSwitchableModules.
        List<String> all = getSwitchableModules(exo);
        List<String> primary = new ArrayList<>();
        List<String> drone = new ArrayList<>();
        for (String m : all) {
            if (DRONE_MODULES.contains(m)) {
                drone.add(m);
            } else {
                primary.add(m);
            }
        }
        List<List<String>> pages = new ArrayList<>();
        // Empty groups are skipped, so with only drone modules installed the result has one page
        // and it sits at index 0.
        if (!primary.isEmpty()) pages.add(primary);
        if (!drone.isEmpty()) pages.add(drone);
        return pages;
    }

    public static String getPageTitle(int pageIndex) {
        // Only index 1 maps to the drone title; every other index, including negative or
        // out-of-range ones, gets the primary title.
        return pageIndex == 1 ? PAGE_TITLE_DRONE : PAGE_TITLE_PRIMARY;
    }

    /** 获取某模块下的模式列表（仅 chest_grapple 有） */
    public static List<Mode> getModesForModule(String moduleId) {
        if ("chest_grapple".equals(moduleId)) {
            // Arrays.asList gives a fixed-size list in declaration order, while the other branch
            // returns a new empty ArrayList that can grow.
            return Arrays.asList(Mode.values());
        }
        return new ArrayList<>();
    }

    /** 获取某模块下的盾牌模式列表（仅胸甲盾牌模块有） */
    public static List<ShieldMode> getShieldModesForModule(String moduleId) {
        if ("chest_shield".equals(moduleId)) {
            // Same pattern: both shield modes in declaration order, ALL then BACK, for
            // chest_shield only.
            return Arrays.asList(ShieldMode.values());
        }
        return new ArrayList<>();
    }

    /** 获取某模块下的脚部设备模式列表（仅脚部设备有） */
    public static List<FootDeviceMode> getFootModesForModule(String moduleId) {
        if ("foot_device".equals(moduleId)) {
            // Keyed on the combined "foot_device" entry, not on the individual feet module ids.
            return Arrays.asList(FootDeviceMode.values());
        }
        return new ArrayList<>();
    }

    /** 获取某模块下的地雷模式列表（仅 legs_mine 有） */
    public static List<MineMode> getMineModesForModule(String moduleId) {
        if ("legs_mine".equals(moduleId)) {
            // Lists PRESSURE then SPIDER for legs_mine; every other id gets an empty list.
            return Arrays.asList(MineMode.values());
        }
        return new ArrayList<>();
    }

    /** 获取部件显示名 key（用于分类标题）。组合项（如脚部设备）直接返回固定 key */
    public static String getModuleLangKey(String moduleId) {
        // The combined foot entry is answered before the lookup; for other ids, if byId returns
        // null, the raw module id itself is returned as the key.
        if ("foot_device".equals(moduleId)) return "exo.module.foot_device";
        ExoskeletonModules.Module m = ExoskeletonModules.byId(moduleId);
        return m != null ? m.nameKey() : moduleId;
    }

    /** 武器 ID → 模块 ID */
    public static String moduleIdForWeapon(Weapon w) {
        // Weapon ids such as "grapple" differ from module ids such as "chest_grapple", and this
        // switch bridges them; as a switch expression with no default, it stops compiling if a
        // Weapon constant is added without a case.
        return switch (w) {
            case GRAPPLE -> "chest_grapple";
            case DART -> "chest_dart";
            case SONAR -> "chest_dart_sonar";
            case PHANTOM -> "chest_phantom";
            case SHIELD -> "chest_shield";
            case JETBOARD -> "leg_jetboard";
            case MINE -> "legs_mine";
            case THROW -> "legs_throw_bag";
            case FOOT_DEVICE -> "foot_device";
        };
    }

    /** 模块 ID → 武器 ID */
    public static Weapon weaponForModule(String moduleId) {
        // Reverse lookup by scanning moduleIdForWeapon: "legs_mine" gives MINE, while an id with
        // no mapping, e.g. "feet_rocket", falls back to GRAPPLE.
        for (Weapon w : Weapon.values()) {
            if (moduleIdForWeapon(w).equals(moduleId)) return w;
        }
        return Weapon.GRAPPLE;
    }

    // ===== Weapon helpers =====
    public static Weapon getWeapon(ItemStack exo) {
        CompoundTag tag = exo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // The stored value goes through Weapon.byId, so an unknown string also resolves to
        // GRAPPLE.
        if (tag != null && tag.contains(WEAPON_KEY)) return Weapon.byId(tag.getString(WEAPON_KEY));
        return Weapon.byId(DEFAULT_WEAPON);
    }

    public static void setWeapon(ItemStack exo, String weapon) {
        if (exo.isEmpty()) return;
        // Any string is written without validation; getWeapon normalizes it when it is read back.
        CustomData.update(DataComponents.CUSTOM_DATA, exo, t -> t.putString(WEAPON_KEY, weapon));
    }

    // ===== Mode helpers =====
    public static String getGrappleMode(ItemStack exo) {
        CompoundTag tag = exo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Returns the raw stored string; getGrappleModeEnum maps it through Mode.byId.
        if (tag != null && tag.contains(NBT_KEY)) {
            return tag.getString(NBT_KEY);
        }
        return DEFAULT;
    }

    public static void setGrappleMode(ItemStack exo, String mode) {
        if (exo.isEmpty()) return;
        // Stored without validation; an unknown mode reads back as PULL through
        // getGrappleModeEnum.
        CustomData.update(DataComponents.CUSTOM_DATA, exo, t -> t.putString(NBT_KEY, mode));
    }

    public static Mode getGrappleModeEnum(ItemStack exo) {
        return Mode.byId(getGrappleMode(exo));
    }

    // ===== Shield mode helpers =====
    public static final String SHIELD_MODE_KEY = "shield_mode";

    public static String getShieldMode(ItemStack exo) {
        CompoundTag tag = exo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag != null && tag.contains(SHIELD_MODE_KEY)) return tag.getString(SHIELD_MODE_KEY);
        // With no stored entry, this defaults to "all", the id of ShieldMode.ALL.
        return ShieldMode.ALL.id;
    }

    public static void setShieldMode(ItemStack exo, String mode) {
        if (exo.isEmpty()) return;
        CustomData.update(DataComponents.CUSTOM_DATA, exo, t -> t.putString(SHIELD_MODE_KEY, mode));
    }

    public static ShieldMode getShieldModeEnum(ItemStack exo) {
        return ShieldMode.byId(getShieldMode(exo));
    }

    // ===== Foot device mode helpers =====
    public static final String FOOT_MODE_KEY = "foot_device_mode";

    public static String getFootDeviceMode(ItemStack exo) {
        CompoundTag tag = exo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag != null && tag.contains(FOOT_MODE_KEY)) return tag.getString(FOOT_MODE_KEY);
        // With no stored entry, this defaults to "spring".
        return FootDeviceMode.SPRING.id;
    }

    public static void setFootDeviceMode(ItemStack exo, String mode) {
        if (exo.isEmpty()) return;
        CustomData.update(DataComponents.CUSTOM_DATA, exo, t -> t.putString(FOOT_MODE_KEY, mode));
    }

    public static FootDeviceMode getFootDeviceModeEnum(ItemStack exo) {
        return FootDeviceMode.byId(getFootDeviceMode(exo));
    }

    // ===== Mine mode helpers =====
    public static final String MINE_MODE_KEY = "mine_mode";

    public static String getMineMode(ItemStack exo) {
        CompoundTag tag = exo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // With no stored entry, this defaults to "pressure".
        if (tag != null && tag.contains(MINE_MODE_KEY)) return tag.getString(MINE_MODE_KEY);
        return MineMode.PRESSURE.id;
    }

    public static void setMineMode(ItemStack exo, String mode) {
        if (exo.isEmpty()) return;
        // Stored without validation; getMineModeEnum maps an unknown value back to PRESSURE.
        CustomData.update(DataComponents.CUSTOM_DATA, exo, t -> t.putString(MINE_MODE_KEY, mode));
    }

    public static MineMode getMineModeEnum(ItemStack exo) {
        return MineMode.byId(getMineMode(exo));
    }
}
