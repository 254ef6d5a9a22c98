package com.renribex.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * "Souls" progression for the Josephine Chalice. Each recorded kill adds +1 to the
 * stack's soul count; the chalice's abilities then scale with it:
 *
 * <ul>
 *   <li>+5% effect strength per 100 souls gained (read live as a multiplier at use time)</li>
 * </ul>
 *
 * The soul count is stored on the item stack itself (DataComponents.CUSTOM_DATA), so it
 * survives the item being dropped or traded.
 */
public final class ChaliceSouls {

    /** Kills needed per +{@link #BONUS_PER_RANK} of effect strength. */
    public static final int KILLS_PER_RANK = 100;

    /** Effect-strength bonus gained per {@link #KILLS_PER_RANK} kills (0.05 = +5%). */
    public static final float BONUS_PER_RANK = 0.05f;

    private static final String TAG_KILLS = "renribex_chalice_souls";

    private ChaliceSouls() {}

    /** Total souls gained on this specific chalice stack (0 if it has none yet). */
    public static int kills(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing tag reads as 0; a negative stored value is clamped to 0.
        return Math.max(0, tag.getInt(TAG_KILLS));
    }

    /** Completed rank tiers (each = {@link #KILLS_PER_RANK} kills). */
    public static int rank(ItemStack stack) {
        // Integer division drops partial progress: 250 kills gives rank 2, and 99 kills gives rank
        // 0.
        return kills(stack) / KILLS_PER_RANK;
    }

    /** Current effect-strength bonus in whole percent, e.g. {@code 5} for +5%. */
    public static int bonusPercent(ItemStack stack) {
        // Rank 3 gives round(0.05 * 100 * 3) = 15. The rounding keeps small float error out of the
        // percent.
        return Math.round(BONUS_PER_RANK * 100f * rank(stack));
    }

    /**
     * Multiplier to apply to a chalice ability's base magnitude (effect duration,
     * absorption, etc.). Returns 1.0x with a fresh chalice,
     * growing +5% per 100 souls.
     */
    public static float multiplier(ItemStack stack) {
        // Built from the whole-percent value, so multiplier and tooltip always agree: 250 kills
        // gives 1.10.
        return 1.0f + bonusPercent(stack) / 100f;
    }

    /**
     * Records one kill on this stack. Returns the new rank so the caller
     * can react to ranking up.
     */
    public static int addKill(ItemStack stack) {
        // copyTag returns a copy, so the change only takes effect once the new CustomData is set
        // back on the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int kills = tag.getInt(TAG_KILLS) + 1;
        tag.putInt(TAG_KILLS, kills);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Same formula as rank(), taken from the count just written, so no second read is needed.
        return kills / KILLS_PER_RANK;
    }

    /**
     * The chalice the player is currently carrying in their main inventory or offhand, if
     * any. Returns {@link ItemStack#EMPTY} when they don't carry one.
     */
    public static ItemStack findInInventory(Player player) {
        // The main inventory is scanned before the offhand, so if several chalices are carried,
        // the first main-inventory one wins.
        for (ItemStack s : player.getInventory().items) {
            if (s.getItem() instanceof JosephineBloodChaliceItem) return s;
        }
        ItemStack off = player.getOffhandItem();
        if (off.getItem() instanceof JosephineBloodChaliceItem) return off;
        return ItemStack.EMPTY;
    }
}
