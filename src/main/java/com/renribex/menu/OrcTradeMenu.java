/*
 * Runs orc trading through a menu that has no slots, where each button index picks one trade. The
 * server constructor maps the merchant mob to a trade-list index with tradeIdFor and stores it in
 * a DataSlot registered through addDataSlot. That lets the client copy, built with a null
 * merchant, read the same index. getTrades turns the index into a list. On the server,
 * clickMenuButton checks the cost against the whole inventory, removes it slot by slot, hands over
 * a copy of the result, then plays a sound and sends a chat message.
 */
package com.renribex.menu;

import com.renribex.ModMenuTypes;
import com.renribex.entity.PrimitiveOrcEntity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 兽人交易菜单（服务端 + 客户端共用）。
 * 用按钮索引驱动交易，无槽位。
 */
public class OrcTradeMenu extends AbstractContainerMenu {

    /** 交易条目：玩家提供 cost，得到 result */
    public record Trade(ItemStack cost, ItemStack result) {}

    /** 通用兽人交易 */
    public static final List<Trade> GENERIC_TRADES = List.of(
        new Trade(new ItemStack(Items.ROTTEN_FLESH, 16), new ItemStack(Items.EMERALD, 1)),
        new Trade(new ItemStack(Items.COOKED_BEEF, 1), new ItemStack(Items.IRON_INGOT, 2)),
        new Trade(new ItemStack(Items.EMERALD, 1), new ItemStack(Items.BONE, 4)),
        new Trade(new ItemStack(Items.EMERALD, 2), new ItemStack(Items.IRON_INGOT, 1)),
        new Trade(new ItemStack(Items.EMERALD, 4), new ItemStack(Items.GOLD_INGOT, 1)),
        new Trade(new ItemStack(Items.EMERALD, 8), new ItemStack(Items.DIAMOND, 1))
    );

    /** 原始兽人交易（primitive_orc，粗陋物资交换） */
    public static final List<Trade> PRIMITIVE_TRADES = List.of(
        new Trade(new ItemStack(Items.ROTTEN_FLESH, 16), new ItemStack(Items.EMERALD, 1)),
        new Trade(new ItemStack(Items.BONE, 16), new ItemStack(Items.IRON_INGOT, 1)),
        new Trade(new ItemStack(Items.IRON_INGOT, 1), new ItemStack(Items.COOKED_BEEF, 12)),
        new Trade(new ItemStack(Items.BONE, 2), new ItemStack(Items.SPIDER_EYE, 1)),
        new Trade(new ItemStack(Items.GOLD_INGOT, 1), new ItemStack(Items.IRON_INGOT, 4))
    );

    /**
     * The position in this list is the trade id: 0 selects GENERIC_TRADES and 1 selects
     * PRIMITIVE_TRADES, matching the values tradeIdFor returns.
     */
    private static final List<List<Trade>> TRADE_LISTS = List.of(GENERIC_TRADES, PRIMITIVE_TRADES);

    private final Mob merchant;

    /** 把 mob 类映射为同步给客户端的 tradeId（客户端菜单没有 merchant） */
    public static int tradeIdFor(Mob mob) {
        // The check compares the exact class, so a subclass of PrimitiveOrcEntity gets id 0. A
        // null mob also falls through to 0.
        if (mob != null && mob.getClass() == PrimitiveOrcEntity.class) return 1;
        return 0;
    }
    /**
     * The standalone slot holds a plain int that is not backed by the entity, which is what allows
     * it to be synced to a client menu that has no merchant.
     */
    private final DataSlot tradeIdSlot = DataSlot.standalone();

    public OrcTradeMenu(int containerId, Inventory playerInv, Mob merchant) {
        super(ModMenuTypes.ORC_TRADE.get(), containerId);
        this.merchant = merchant;
        // On the client the merchant is null, so this stores 0 until the synced value from the
        // server replaces it.
        this.tradeIdSlot.set(tradeIdFor(merchant));
        this.addDataSlot(this.tradeIdSlot);
    }

    /** 客户端用：从网络包创建（merchant 为 null） */
    public OrcTradeMenu(int containerId, Inventory playerInv) {
        this(containerId, playerInv, null);
    }

    public int getTradeId() {
        return this.tradeIdSlot.get();
    }

    public List<Trade> getTrades() {
        // The id is clamped into the valid range, so an id of 5 gives min(5, 1) = 1 (primitive)
        // and an id of -3 gives 0 (generic).
        return TRADE_LISTS.get(Math.min(Math.max(getTradeId(), 0), TRADE_LISTS.size() - 1));
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        List<Trade> trades = getTrades();
        System.out.println("[OrcTrade] clickMenuButton button=" + id + " trades=" + trades.size() + " tradeId=" + getTradeId());
        // Out-of-range buttons are rejected on both sides, and the inventory is changed only on
        // the server.
        if (id < 0 || id >= trades.size() || player.level().isClientSide) return false;

        Trade trade = trades.get(id);
        Inventory inv = player.getInventory();

        // 检查并扣除物资
        int needed = trade.cost().getCount();
        // The count covers every slot holding this item type, so stacks of 10 and 8 rotten flesh
        // together meet a cost of 16.
        int found = countItem(inv, trade.cost().getItem());
        if (found < needed) {
            player.sendSystemMessage(Component.literal("§c材料不足！还差 " + (needed - found) + " 个 " + trade.cost().getHoverName().getString()));
            return false;
        }

        // 扣除
        for (int i = 0; i < inv.getContainerSize() && needed > 0; i++) {
            // Slots are drained from index 0 upward until the cost is met. With stacks of 10 and 8
            // against a cost of 16, the first slot gives 10, the second gives 6 and keeps 2.
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.is(trade.cost().getItem())) {
                int take = Math.min(needed, stack.getCount());
                stack.shrink(take);
                needed -= take;
                // A slot left with zero items is reset to the shared empty stack.
                if (stack.isEmpty()) inv.setItem(i, ItemStack.EMPTY);
            }
        }

        // 给予物品
        ItemStack reward = trade.result().copy();
        // The result is copied because the stacks in the static lists are shared by every menu. If
        // addItem reports failure, the copy is dropped at the player instead.
        if (!player.addItem(reward)) {
            player.drop(reward, false);
        }

        // 交易音效
        if (merchant != null && merchant.isAlive()) {
            // The sound plays only when a live merchant exists, which never happens in the
            // client-built menu.
            merchant.playSound(SoundEvents.VILLAGER_TRADE, 1.0F, 1.0F);
        }

        // The message reports the count from the list entry, not from the copy handed to the
        // player.
        player.sendSystemMessage(Component.literal("§a交易成功！获得 " + trade.result().getCount() + " 个 " + trade.result().getHoverName().getString()));
        return true;
    }

    public static int countItem(Container container, Item item) {
        // This sums the counts of all non-empty stacks of the item in the container and returns 0
        // when none are found.
        int count = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty() && stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // The menu has no slots, so shift-clicking has nothing to move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open regardless of where the player is or what state the merchant is in.
        return true;
    }
}
