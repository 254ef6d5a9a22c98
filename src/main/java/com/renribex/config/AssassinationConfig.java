/*
 * Exposes the assassination settings from OrcConfig under shorter names and turns its string lists
 * into usable data. Team lines become name-to-count maps, reward lines become item stacks looked
 * up in the item registry, and dimensions are checked by exact id match. Malformed entries are
 * skipped rather than raising errors, and only team entries that parse to nothing are logged.
 */
package com.renribex.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 暗杀任务配置 —— 引用 {@link OrcConfig} 中的暗杀相关配置项,并提供队伍 / 奖励 / 维度的解析。
 */
public class AssassinationConfig {

    private static final Logger LOG = LogManager.getLogger("renribex/AssassinationConfig");

    /**
     * These fields are the same config value objects held in OrcConfig, so reads through either
     * class return the same setting.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLED = OrcConfig.ASSASSINATION_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALLOWED_DIMENSIONS = OrcConfig.ASSASSINATION_ALLOWED_DIMENSIONS;
    public static final ForgeConfigSpec.DoubleValue DAILY_CHANCE = OrcConfig.ASSASSINATION_DAILY_CHANCE;
    public static final ForgeConfigSpec.DoubleValue SPAWN_MIN_DISTANCE = OrcConfig.ASSASSINATION_SPAWN_MIN_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue SPAWN_MAX_DISTANCE = OrcConfig.ASSASSINATION_SPAWN_MAX_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue GLOWING = OrcConfig.ASSASSINATION_GLOWING;
    /** 任务超时自动消散的秒数。 */
    public static final ForgeConfigSpec.IntValue DESPAWN_SECONDS = OrcConfig.ASSASSINATION_DESPAWN_SECONDS;
    /** 完成暗杀的奖励("itemid:count" 与/或 "modid:itemid:count")。 */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> REWARD = OrcConfig.ASSASSINATION_REWARD;
    /** 刺客队伍(每行一个,"名称:数量,名称:数量")。 */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TEAMS = OrcConfig.ASSASSINATION_TEAMS;

    /** 所有配置的队伍("名称→数量"映射),跳过语法错误/空条目。无队伍时返回空列表。 */
    public static List<Map<String, Integer>> getTeams() {
        List<Map<String, Integer>> out = new ArrayList<>();
        // Teams keep the order of the config lines, and an empty config gives an empty list.
        for (String s : TEAMS.get()) {
            Map<String, Integer> team = parseTeam(s);
            if (!team.isEmpty()) {
                out.add(team);
            } else {
                LOG.warn("刺客队伍配置无效（已忽略）：{}", s);
            }
        }
        return out;
    }

    public static Map<String, Integer> parseTeam(String s) {
        Map<String, Integer> team = new HashMap<>();
        // A blank line yields an empty map, which getTeams logs and drops.
        if (s == null || s.isBlank()) return team;
        for (String part : s.split(",")) {
            String[] kv = part.split(":");
            // Only pieces with exactly one colon count, so "mod:orc:2" is skipped; names therefore
            // cannot contain a namespace.
            if (kv.length != 2) continue;
            String mat = kv[0].trim();
            int count;
            try {
                count = Integer.parseInt(kv[1].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            // Zero or negative counts are ignored, so "a:0" adds nothing.
            if (count <= 0) continue;
            // Repeated names are summed; for example, "a:2,b:3,a:1" gives {a=3, b=3}.
            team.put(mat, team.getOrDefault(mat, 0) + count);
        }
        return team;
    }

    /** 任务完成奖励物品列表(解析失败的条目跳过)。 */
    public static List<ItemStack> getReward() {
        List<ItemStack> out = new ArrayList<>();
        for (String s : REWARD.get()) {
            ItemStack stack = parseItem(s);
            if (!stack.isEmpty()) out.add(stack);
        }
        return out;
    }

    /** 解析 "itemid:count" 或 "modid:itemid:count" 为 ItemStack;格式错误/物品不存在返回 EMPTY。 */
    private static ItemStack parseItem(String s) {
        if (s == null || s.isBlank()) return ItemStack.EMPTY;
        String[] parts = s.split(":");
        if (parts.length < 2) return ItemStack.EMPTY;
        // "diamond:3" becomes minecraft:diamond with count 3, and "mymod:gem:2" becomes mymod:gem
        // with count 2. Pieces after the third are ignored.
        String itemId = (parts.length >= 3) ? parts[0] + ":" + parts[1] : "minecraft:" + parts[0];
        // A count that is not a number falls back to 1. A count of zero or less makes an empty
        // stack, which getReward drops.
        int count = (parts.length >= 3) ? safeInt(parts[2], 1) : safeInt(parts[1], 1);
        ResourceLocation rl = ResourceLocation.tryParse(itemId);
        // tryParse returns null for ids with illegal characters, so these are rejected instead of
        // throwing.
        if (rl == null) return ItemStack.EMPTY;
        Item item = ForgeRegistries.ITEMS.getValue(rl);
        // Unknown ids can resolve to air, so both null and air are treated as missing items.
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, count);
    }

    private static int safeInt(String s, int def) {
        try {
            // Surrounding whitespace is trimmed, so " 5" parses as 5.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean isDimensionAllowed(ResourceLocation dim) {
        // Entries must match the full id text, such as "minecraft:overworld". Nothing is trimmed
        // and no namespace is added, and an empty list allows no dimension.
        String id = dim.toString();
        for (String allowed : ALLOWED_DIMENSIONS.get()) {
            if (allowed.equals(id)) return true;
        }
        return false;
    }
}
