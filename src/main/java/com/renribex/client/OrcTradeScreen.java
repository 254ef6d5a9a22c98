/*
 * Draws a 210×178 shop panel with up to six trade rows, each showing the cost item, an arrow, the
 * result item and how many of the cost item the player currently holds. The menu's trade list is
 * read every frame by both render and renderLabels, so the visible rows and buttons always follow
 * it. init builds six fixed buttons, and render hides those past the trade count. A click sends
 * only the row index to the server through the container's button-click channel.
 */
package com.renribex.client;

import com.renribex.menu.OrcTradeMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * 兽人杂货铺交易界面。6 行交易,每行:
 * <p>消耗物品 → 产出物品 + "持有 X" 标签 + 一个"交易"按钮。</p>
 */
public class OrcTradeScreen extends AbstractContainerScreen<OrcTradeMenu> {

    /**
     * Row pitch shared by buttons (topPos + 20 + i * 24) and labels (20 + i * 24), which keeps
     * each button beside its row; for example, row 2 sits 68 px below the panel top.
     */
    private static final int LINE_H = 24;
    private static final int PANEL_W = 210;
    private static final int PANEL_H = 178;

    /** 6 个交易按钮,保留引用用于每帧显示 / 隐藏判断。 */
    private final List<Button> tradeButtons = new ArrayList<>();

    public OrcTradeScreen(OrcTradeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These must be set before init runs, because the base screen centres leftPos and topPos
        // using imageWidth and imageHeight.
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again whenever the screen is resized, so clearing here stops the list from
        // collecting stale buttons.
        tradeButtons.clear();
        for (int i = 0; i < 6; i++) {
            // Each lambda captures its own copy of the row number, so button i always reports
            // index i.
            final int index = i;
            Button button = Button.builder(Component.literal("交易"), b -> onTrade(index))
                    .bounds(leftPos + 148, topPos + 20 + i * LINE_H, 52, 18)
                    .build();
            addRenderableWidget(button);
            tradeButtons.add(button);
        }
    }

    private void onTrade(int index) {
        if (minecraft == null || minecraft.gameMode == null) {
            return;
        }
        // The row index is sent as the button id for this container, and the menu on the server
        // decides whether the trade goes ahead.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, index);
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        super.render(gui, mouseX, mouseY, partialTick);

        // 只显示有对应配方的行的按钮。
        List<OrcTradeMenu.Trade> trades = menu.getTrades();
        for (int i = 0; i < tradeButtons.size(); i++) {
            // With four trades, buttons 0 to 3 are shown and buttons 4 and 5 are hidden.
            tradeButtons.get(i).visible = i < trades.size();
        }
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // 边框 + 底板 + 分隔线。
        gui.fill(x - 2, y - 2, x + PANEL_W + 2, y + PANEL_H + 2, 0xFF3A2E1E);
        gui.fill(x, y, x + PANEL_W, y + PANEL_H, 0xFF241C10);
        gui.fill(x + 4, y + 30, x + PANEL_W - 4, y + 32, 0xFF6B5237);
        gui.drawCenteredString(font, "兽人杂货铺", x + PANEL_W / 2, y + 8, 0xFFFFE9A8);
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mouseX, int mouseY) {
        // 读取玩家背包存量,用于"持有 X"展示。
        Inventory inv = this.minecraft.player.getInventory();

        // Label coordinates are relative to the panel's top-left corner, not the screen.
        int x = 12;
        List<OrcTradeMenu.Trade> trades = menu.getTrades();
        for (int i = 0; i < trades.size(); i++) {
            OrcTradeMenu.Trade trade = trades.get(i);
            int lineY = 20 + i * LINE_H;

            ItemStack cost = trade.cost();
            ItemStack result = trade.result();

            // 消耗物品 → 产出物品
            gui.renderItem(cost, x, lineY);
            gui.renderItemDecorations(font, cost, x, lineY);
            gui.drawString(font, "→", x + 42, lineY + 5, 0xFFC8B08A);
            gui.renderItem(result, x + 56, lineY);
            gui.renderItemDecorations(font, result, x + 56, lineY);

            // "持有 X":量足绿、缺料红
            int held = OrcTradeMenu.countItem(inv, cost.getItem());
            // The count turns green once held reaches the cost amount; for example, a cost of 8
            // with 5 held shows red.
            int color = held >= cost.getCount() ? 0xFF9BE564 : 0xFFC87A5A;
            gui.drawString(font, "持有 " + held, x + 86, lineY + 5, color);
        }
    }
}
