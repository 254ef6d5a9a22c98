/*
 * Scores how threatening a player looks, from their health fraction and armor, and decides how
 * orcs react to them. The score is compared with THRESHOLD, and isThreatening also requires that
 * no hostile buffer is active. All timing state is kept in the player's persistent data as
 * absolute game-time deadlines under four tags: the buffer end, the taunt cooldown, and separate
 * neutral and hostile talk cooldowns. Each talk or taunt method checks its own deadline, pushes it
 * forward, picks a random translation key and sends a coloured system message. A tag that is
 * absent reads as 0, so the first call always passes.
 */
package com.renribex.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * 玩家威胁等级计算 + 兽人反应分发。
 * 威胁值 = 生命占比*20 + 盔甲值。
 */
public final class OrcThreat {

    /** 威胁阈值：达到此值兽人会主动攻击 */
    public static final double THRESHOLD = 12.0;

    /* ---------- 台词池 ---------- */

    private static final String[] NEUTRAL_LINES = {
        "message.renribex.threat.neutral1",
        "message.renribex.threat.neutral2",
        "message.renribex.threat.neutral3",
        "message.renribex.threat.neutral4",
        "message.renribex.threat.neutral5",
    };

    private static final String[] HOSTILE_LINES = {
        "message.renribex.threat.hostile1",
        "message.renribex.threat.hostile2",
        "message.renribex.threat.hostile3",
        "message.renribex.threat.hostile4",
        "message.renribex.threat.hostile5",
    };

    private static final String[] TAUNT_LINES = {
        "message.renribex.threat.taunt1",
        "message.renribex.threat.taunt2",
        "message.renribex.threat.taunt3",
    };

    /* ---------- 冷却 ---------- */

    private static final String TAUNT_COOLDOWN_TAG = "orc_taunt_cooldown";
    /** game time at which the hostile buffer ends */
    private static final String BUFFER_TAG = "orc_hostile_buffer";
    /** 10-min hostile buffer window in ticks */
    public static final int BUFFER_TICKS = 10 * 60 * 20; // 12000
    /** throttle axes — neutral/hostile talk each roll their own 60s cooldown */
    private static final String NEUTRAL_CD_TAG = "orc_talk_neutral_cd";
    /**
     * The neutral and hostile tags share TALK_CD_TICKS but count down independently, so one kind
     * of line does not block the other.
     */
    private static final String HOSTILE_CD_TAG = "orc_talk_hostile_cd";
    private static final int TALK_CD_TICKS = 60 * 20;   // 1200 ticks = 60s

    private OrcThreat() {
    }

    /**
     * 计算玩家的威胁等级。
     * 生命占比越高 → 越高；盔甲值越高 → 越高。
     */
    public static double threatLevel(Player player) {
        // At 15 of 20 health the result is 15 / 20 * 20 = 15. Full health with no armor gives 20,
        // which is already above the threshold, while 10 of 20 health needs 2 armor to reach 12.
        double healthPct = player.getHealth() / player.getMaxHealth() * 20.0;
        // If the player has no armor attribute, the armor term counts as 0.
        double armor = player.getAttribute(Attributes.ARMOR) != null
            ? player.getAttribute(Attributes.ARMOR).getValue()
            : 0;
        return healthPct + armor;
    }

    /** 玩家威胁等级是否达到阈值（且不在缓冲期）→ 兽人应攻击 */
    public static boolean isThreatening(Player player) {
        // While the buffer is running the player is treated as non-threatening, whatever their
        // score.
        return threatLevel(player) >= THRESHOLD && !isBuffering(player);
    }

    /** 玩家是否处于 10 分钟攻击缓冲期 */
    public static boolean isBuffering(Player player) {
        // A missing tag reads as 0, which means the buffer was never started.
        long until = player.getPersistentData().getLong(BUFFER_TAG);
        return until > 0 && until > player.level().getGameTime();
    }

    /** 进入 10 分钟攻击缓冲期 */
    public static void startHostileBuffer(ServerPlayer player) {
        // The stored value is an end time of now + 12000. Calling this again restarts the window
        // from the current time rather than extending the old one.
        player.getPersistentData().putLong(BUFFER_TAG, player.level().getGameTime() + BUFFER_TICKS);
    }

    /**
     * 中立反应：灰色台词，60 秒冷却。
     */
    public static void sendNeutralTalk(ServerPlayer player) {
        if (!checkTalkCooldown(player, NEUTRAL_CD_TAG)) return;
        int idx = player.getRandom().nextInt(NEUTRAL_LINES.length);
        sendLine(player, NEUTRAL_LINES[idx], "§7");
    }

    /**
     * 仇恨反应：红色威胁台词，60 秒冷却。
     */
    public static void sendHostileTalk(ServerPlayer player) {
        if (!checkTalkCooldown(player, HOSTILE_CD_TAG)) return;
        int idx = player.getRandom().nextInt(HOSTILE_LINES.length);
        sendLine(player, HOSTILE_LINES[idx], "§c");
    }

    /** 检查某根台词轴的 60s 冷却；未冷却则登记并放行，否则吞掉 */
    private static boolean checkTalkCooldown(ServerPlayer player, String tag) {
        long now = player.level().getGameTime();
        // For example, with now at 5000 and a stored value of 5600 the line is suppressed. At 5600
        // it passes and stores 6800.
        if (now < player.getPersistentData().getLong(tag)) return false;
        player.getPersistentData().putLong(tag, now + TALK_CD_TICKS);
        return true;
    }

    /**
     * 随机喊话：兽人向玩家喊一句威胁/嘲讽。10 分钟冷却。
     */
    public static void tryTaunt(ServerPlayer player) {
        long now = player.level().getGameTime();
        long cooldownEnd = player.getPersistentData().getLong(TAUNT_COOLDOWN_TAG);
        // Taunts have their own tag, separate from the hostile buffer, even though both use the
        // same length.
        if (now < cooldownEnd) return;

        // The cooldown reuses BUFFER_TICKS, so taunts are at least 12000 ticks apart.
        player.getPersistentData().putLong(TAUNT_COOLDOWN_TAG, now + BUFFER_TICKS);

        // The line is chosen uniformly from the three taunt keys.
        int idx = player.getRandom().nextInt(TAUNT_LINES.length);
        sendLine(player, TAUNT_LINES[idx], "§4");
    }

    /* ---------- 内部工具 ---------- */

    private static void sendLine(ServerPlayer player, String langKey, String color) {
        // The colour is given as a legacy § code and applied as the component style so the
        // appended line inherits it; the line is a translation key resolved on the client.
        player.sendSystemMessage(Component.literal(color)
            .append(Component.translatable(langKey))
            .withStyle(ChatFormatting.getByCode(color.charAt(1))));
    }
}
