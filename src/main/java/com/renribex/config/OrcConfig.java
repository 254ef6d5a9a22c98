/*
 * Builds the server config spec in a static initializer and exposes its values plus small helpers
 * that read them. Settings are grouped by push and pop into the sections health (with nested
 * entities), invasion, professor_faction and combat. Each push needs its matching pop before the
 * next section starts, or later keys would nest under the wrong path. Per-entity health values are
 * made by iterating HEALTH_KEYS and kept in a map by name, which healthMultiplier consults.
 */
package com.renribex.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public class OrcConfig {

    public static final ModConfigSpec SERVER_SPEC;

    // ── Health multipliers ─────────────────────────────────────────────────────
    // 各实体血量倍率。实际血量 = 基础血量 × global × 该实体倍率。
    // 默认 1.0，调大 = 更肉，调小 = 更脆。
    public static final ModConfigSpec.DoubleValue GLOBAL_HEALTH_MULTIPLIER;
    /**
     * Filled only in the static block, with one entry per HEALTH_KEYS name.
     */
    public static final Map<String, ModConfigSpec.DoubleValue> HEALTH_MULTIPLIERS = new HashMap<>();

    /** 可配置血量倍率的实体注册名。 */
    private static final String[] HEALTH_KEYS = {
            "goblin",
            "goblin_thrower",
            "goblin_captain",
            "goblin_bazooka",
            "goblin_bomber",
            "primitive_orc",
            "primitive_orc_shooter",
            "primitive_orc_cannoneer",
            "primitive_orc_shaman",
            "primitive_orc_psionic",
            "primitive_orc_tactical",
            "troll",
            "primitive_orc_scimitar",
            "primitive_orc_scimitar_maddog",
            "primitive_orc_mortar_passenger",
            "orc_sailor",
            "sea_invader",
            "orc_water_ghost",
            "orc_wavebreaker",
            "orc_speedboat",
            "orc_submarine",
            "orc_wooden_boat",
            "orc_raft",
            "raft_gunner"
    };

    // ── Invasion dimensions ────────────────────────────────────────────────────
    // 允许原始兽人活动的维度白名单（维度 id 列表），默认只开主世界。
    public static final ModConfigSpec.ConfigValue<List<? extends String>> INVASION_DIMENSIONS;

    // ── 教授势力单位共同属性倍率 ───────────────────────────────────────────────
    // 作用于 #renribex:professor_faction 类型标签内的全部单位（掠夺者 / 卫道士
    // / 女巫 / 掠夺者战士 / 铁傀儡），单位出生时即套用——改这里一处即全员生效。
    // 默认 1.0 = 维持现有默认行为。
    public static final ModConfigSpec.DoubleValue PROFESSOR_FACTION_HEALTH_MULT;
    /**
     * Like the health multiplier, each of these is bounded to 0.01..100 with a default of 1.0.
     */
    public static final ModConfigSpec.DoubleValue PROFESSOR_FACTION_ATTACK_DAMAGE_MULT;
    public static final ModConfigSpec.DoubleValue PROFESSOR_FACTION_ATTACK_SPEED_MULT;
    public static final ModConfigSpec.DoubleValue PROFESSOR_FACTION_FOLLOW_RANGE_MULT;

    // ── 远程准头（SERVER 配置，开档生效）──────────────────────────────────────
    // 所有远程兽人的额外弹道散布角（度）——越大越飘、越小越准。默认 1.5，填 0 = 完全精准。
    // 对幽灵 OrcGhost **不适用**（刻意保持狙击精度）。
    public static final ModConfigSpec.DoubleValue RANGED_SPREAD_BONUS_DEG;

    // ── 伤害倍率（SERVER 配置）────────────────────────────────────────────────
    // 兽人阵营造成的伤害倍率。作用于所有 OrcMob 单位（兽人 / 地精 / 海洋兽人 /
    // 废土兽人…）。教授势力（玩家友军）与玩家自己不受影响。默认 1.0 = 不变。
    public static final ModConfigSpec.DoubleValue ORC_DAMAGE_MULTIPLIER;

    static {
        // One builder defines everything below; the order of comment, push and define calls sets
        // where each key sits in the file.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment(
                "兽人血量倍率：实际血量 = 基础血量 × global × 对应实体倍率",
                "适用于可配置的作战实体（地精系 / 原始兽人系 / 海洋兽人系）",
                "范围 0.01 ~ 100，默认 1.0"
        ).push("health");

        // A lower bound of 0.01 keeps the combined multiplier above zero: the smallest product is
        // 0.01 × 0.01 = 0.0001.
        GLOBAL_HEALTH_MULTIPLIER = builder
                .comment("全局兽人血量倍率（与各实体倍率相乘，1.0 = 不变）")
                .defineInRange("global", 1.0, 0.01, 100.0);

        builder.comment("各实体独立血量倍率（1.0 = 默认）").push("entities");
        // Each key becomes health.entities.<key>, for example health.entities.goblin, with a
        // default of 1.0.
        for (String key : HEALTH_KEYS) {
            HEALTH_MULTIPLIERS.put(key, builder
                    .comment("实体 " + key + " 的血量倍率")
                    .defineInRange(key, 1.0, 0.01, 100.0));
        }
        // Two pops close entities and then health, returning the builder to the top level before
        // the invasion section.
        builder.pop();
        builder.pop();

        // ── Invasion ──────────────────────────────────────────────────────────
        builder.comment(
                "原始兽人活动维度（段名是「入侵事件」的遗留命名）：允许出现探子巡逻队与原始兽人的维度",
                "（写 \"命名空间:路径\"，如 minecraft:overworld）；默认仅主世界"
        ).push("invasion");

        // The validator accepts only String elements; isDimensionAllowed later matches them as
        // exact text.
        INVASION_DIMENSIONS = builder
                .comment("允许原始兽人活动的维度列表，默认 [\"minecraft:overworld\"]")
                .defineList("allowed_dimensions", List.of("minecraft:overworld"), o -> o instanceof String);

        builder.pop();

        // ── Professor-faction unit multipliers ────────────────────────────────
        builder.comment(
                "教授势力单位共同属性倍率：作用于 #renribex:professor_faction 实体类型标签内的全部单位",
                "（掠夺者 / 卫道士 / 女巫 / 掠夺者战士 / 铁傀儡）",
                "单位出生时即套用，改这里一处即全员生效；1.0 = 维持现有默认行为"
        ).push("professor_faction");

        PROFESSOR_FACTION_HEALTH_MULT = builder
                .comment("血量倍率（1.0 = 不变）")
                .defineInRange("health_multiplier", 1.0, 0.01, 100.0);

        PROFESSOR_FACTION_ATTACK_DAMAGE_MULT = builder
                .comment("攻击力倍率（1.0 = 不变）")
                .defineInRange("attack_damage_multiplier", 1.0, 0.01, 100.0);

        PROFESSOR_FACTION_ATTACK_SPEED_MULT = builder
                .comment("攻击速度倍率（1.0 = 不变）")
                .defineInRange("attack_speed_multiplier", 1.0, 0.01, 100.0);

        PROFESSOR_FACTION_FOLLOW_RANGE_MULT = builder
                .comment("索敌 / 追击半径倍率（1.0 = 不变）")
                .defineInRange("follow_range_multiplier", 1.0, 0.01, 100.0);

        builder.pop();

        // ── Combat tuning（远程准头 · 兽人伤害倍率）──────────────────────────
        builder.comment(
                "战斗数值调节：远程准头 与 兽人伤害倍率",
                "两项都是 SERVER 配置 ⇒ **开档后才生效**；改完重进世界（或服务端 /reload）即刷新"
        ).push("combat");

        // Range 0..30 degrees, where 0 adds no extra spread.
        RANGED_SPREAD_BONUS_DEG = builder
                .comment(
                        "所有远程兽人额外的弹道散布角（度）—— **越大越飘，越小越准**",
                        "默认 1.5（2026-09-13 那次「远程太强」的整体削弱）；填 0 = 完全精准（原本的指哪打哪）",
                        "对**幽灵 OrcGhost 不适用**（刻意保持狙击精度）",
                        "范围 0 ~ 30"
                )
                .defineInRange("ranged_spread_bonus_deg", 1.5, 0.0, 30.0);

        // Unlike the health multipliers, the lower bound here is 0, so orc damage can be set to
        // nothing.
        ORC_DAMAGE_MULTIPLIER = builder
                .comment(
                        "兽人阵营造成的伤害倍率（1.0 = 不变）",
                        "作用于**所有实现 OrcMob 的单位**（兽人 / 地精 / 海洋兽人 / 废土兽人…）造成的伤害：",
                        "近战、枪械子弹、投掷物、爆炸都算；教授势力（玩家友军）与玩家自己不受影响。",
                        "⚠ 走 LivingIncomingDamageEvent 结算 ⇒ 绕过 hurt() 的「硬伤害」（如兽人地雷的现场引爆）不计入。",
                        "范围 0 ~ 10（0 = 兽人完全打不出伤害，2.0 = 双倍）"
                )
                .defineInRange("orc_damage_multiplier", 1.0, 0.0, 10.0);

        builder.pop();

        // Built only after the last pop, so every pushed section has been closed.
        SERVER_SPEC = builder.build();
    }

    /** 指定实体(注册名)的最终血量倍率：global × 该实体专属倍率；未收录返回 1.0。 */
    public static double healthMultiplier(String registryName) {
        // Lookup uses the bare name as listed in HEALTH_KEYS, such as "goblin", with no namespace.
        ModConfigSpec.DoubleValue perEntity = HEALTH_MULTIPLIERS.get(registryName);
        if (perEntity == null) {
            // Unlisted names get 1.0 without the global factor, so the global multiplier scales
            // only listed entities.
            return 1.0;
        }
        // Example: global 2.0 and goblin_captain 1.5 give 1.5 × 2.0 = 3.0.
        return perEntity.get() * GLOBAL_HEALTH_MULTIPLIER.get();
    }

    /** 当前配置的远程额外散布角（度）。 */
    public static float rangedSpreadBonusDeg() {
        // The stored double is narrowed to float; values are limited to 0..30.
        return RANGED_SPREAD_BONUS_DEG.get().floatValue();
    }

    /** 当前配置的兽人伤害倍率（1.0 = 不变）。 */
    public static float orcDamageMultiplier() {
        return ORC_DAMAGE_MULTIPLIER.get().floatValue();
    }

    /** 该维度是否允许原始兽人活动（白名单准入）。 */
    public static boolean isDimensionAllowed(ResourceLocation dimension) {
        // The id text has the form namespace:path and is compared for exact, case-sensitive
        // equality, so "minecraft:overworld" matches but "Minecraft:overworld" does not; an empty
        // list allows no dimension.
        String dim = dimension.toString();
        for (String allowed : INVASION_DIMENSIONS.get()) {
            if (allowed.equals(dim)) return true;
        }
        return false;
    }
}
