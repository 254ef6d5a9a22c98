/*
 * Client-side container screen that draws its own centered 320×240 panel and lets the player move
 * through layered pages: home, body part, category, then the modules not yet installed on the worn
 * exoskeleton, plus a separate drone-upgrade branch (drone type, then a paged upgrade list). The
 * navigation fields hold the only page state. Each click handler changes those fields and calls
 * rebuildExoButtons, which clears every widget and runs exactly one build method chosen from that
 * state. Install and purchase buttons change no local state; they send an inventory button click
 * carrying an encoded id to the server. render draws the panel and state-specific text, then the
 * widgets through super.render, then a tooltip for the hovered module button.
 */
package com.renribex.client;

import com.renribex.item.exoskeleton.ExoskeletonDroneUpgrades;
import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.menu.ExoskeletonModBenchMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 外骨骼模块工作台界面
 *
 * 分层导航：
 *   模块工作台：
 *     主页 → 部位选择 → 分类选择 → 模块列表
 */
@OnlyIn(Dist.CLIENT)
public class ExoskeletonModBenchScreen extends AbstractContainerScreen<ExoskeletonModBenchMenu> {

    // ── 面板区域 ───────────────────────────────────────────────────────────────
    private int panelX, panelY, panelW, panelH;

    // ── 当前导航状态 ───────────────────────────────────────────────────────────
    /** null = 主页；非null = 已选大部位 */
    private ExoskeletonModules.Part currentPart = null;
    /** null = 分类选择页；非null = 已选分类，显示模块列表 */
    private ExoskeletonModules.Category currentCategory = null;

    /** 当前是否处于无人机升级导航 */
    private boolean inDroneUpgrade = false;
    /** 当前选中的无人机类型（null = 仍在选类型） */
    private ExoskeletonDroneUpgrades.DroneType droneUpgradeType = null;

    /** 无人机升级列表分页（每页 4 条） */
    private int upgradePage = 0;

    /**
     * Holds only the buttons built on the module list page, so render can find the hovered one for
     * its tooltip. It is cleared together with the widgets on every rebuild, so it never keeps
     * buttons from an earlier page.
     */
    private final List<ModuleButton> moduleButtons = new ArrayList<>();

    public ExoskeletonModBenchScreen(ExoskeletonModBenchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Set in the constructor because init centers the panel with these sizes before any page
        // is built.
        imageWidth  = 320;
        imageHeight = 240;
    }

    @Override
    public void init() {
        super.init();
        panelX = (width  - imageWidth)  / 2;
        panelY = (height - imageHeight) / 2;
        panelW = imageWidth;
        panelH = imageHeight;
        rebuildExoButtons();
    }

    // ── 按钮构建（导航逻辑）──────────────────────────────────────────────────

    private void rebuildExoButtons() {
        // clearWidgets also drops the hint and page-label widgets, so nothing from the previous
        // page survives.
        clearWidgets();
        moduleButtons.clear();
        // The drone flag is tested first because the drone branch sets currentPart to null, which
        // would otherwise select the home page.
        if (inDroneUpgrade) {
            buildDroneUpgradePage();
        } else if (currentPart == null) {
            buildMainButtons();
        } else if (currentCategory == null) {
            buildCategoryButtons();
        } else {
            buildModuleButtons(currentPart, currentCategory);
        }
    }

    /**
     * One full-width button per Part, stacked 44 px apart (30 px high plus 14 px gap) and
     * centered: startX is panelX + (320 − 180) / 2 = panelX + 70.
     */
    private void buildMainButtons() {
        ExoskeletonModules.Part[] parts = ExoskeletonModules.Part.values();
        int btnW = 180, btnH = 30, gap = 14;
        int startX = panelX + (panelW - btnW) / 2;
        int startY = panelY + 66;
        for (int i = 0; i < parts.length; i++) {
            ExoskeletonModules.Part p = parts[i];
            int bx = startX;
            int by = startY + i * (btnH + gap);
            // Capture p for lambda
            ExoskeletonModules.Part fp = p;
            addRenderableWidget(exoButton(
                Component.translatable(p.nameKey),
                bx, by, btnW, btnH,
                b -> { currentPart = fp; currentCategory = null; rebuildExoButtons(); },
                true
            ));
        }
        // 无人机升级入口
        int upY = startY + parts.length * (btnH + gap) - gap + 6;
        // The drone entry sits 6 px below the last part button. With four parts, upY = startY +
        // 4·44 − 14 + 6 = startY + 168. Its handler resets part, category, drone type and page, so
        // the branch always opens on the type selector at page 0.
        addRenderableWidget(exoButton(
            Component.translatable("gui.renribex.exo_mod_bench.drone_upgrade_entry"),
            startX, upY, btnW, btnH,
            b -> { inDroneUpgrade = true; currentPart = null; currentCategory = null; droneUpgradeType = null; upgradePage = 0; rebuildExoButtons(); },
            true
        ));
    }

    /** 无人机升级列表页：先选类型，再显示该类型可用升级（分页） */
    private void buildDroneUpgradePage() {
        // When no exoskeleton is worn, the stack is empty and every flag below is false.
        ItemStack exo = menu.getWornExoskeleton();
        // Each drone type is unlocked by one chest module; droneTypeLabel uses the same four ids.
        boolean hasDart    = !exo.isEmpty() && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_dart"));
        boolean hasSonar   = !exo.isEmpty() && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_dart_sonar"));
        boolean hasPhantom = !exo.isEmpty() && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_phantom"));
        boolean hasShield  = !exo.isEmpty() && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_shield"));

        // A null type means the player is still choosing a drone, so the selector page is shown
        // instead of the list.
        if (droneUpgradeType == null) {
            buildDroneTypeSelector(hasDart, hasSonar, hasPhantom, hasShield);
        } else {
            buildDroneUpgradeList(exo, hasDart, hasSonar, hasPhantom, hasShield);
        }
    }

    /**
     * Only drone types whose chest module is installed get a button, always in the order DART,
     * SONAR, PHANTOM, SHIELD. For example, with only sonar and shield installed, sonar sits at
     * startY and shield at startY + 44.
     */
    private void buildDroneTypeSelector(boolean hasDart, boolean hasSonar, boolean hasPhantom, boolean hasShield) {
        int btnW = 180, btnH = 30, gap = 14;
        int startX = panelX + (panelW - btnW) / 2;
        int startY = panelY + 66;
        List<ExoskeletonDroneUpgrades.DroneType> types = new ArrayList<>();
        if (hasDart)    types.add(ExoskeletonDroneUpgrades.DroneType.DART);
        if (hasSonar)   types.add(ExoskeletonDroneUpgrades.DroneType.SONAR);
        if (hasPhantom) types.add(ExoskeletonDroneUpgrades.DroneType.PHANTOM);
        if (hasShield)  types.add(ExoskeletonDroneUpgrades.DroneType.SHIELD);
        // With no drone module, a hint widget is added instead; the back button below is still
        // added so the player can leave.
        if (types.isEmpty()) {
            drawCenteredHint(Component.translatable("gui.renribex.exo_mod_bench.upgrade_missing_drone").getString());
        }
        for (int i = 0; i < types.size(); i++) {
            ExoskeletonDroneUpgrades.DroneType dt = types.get(i);
            String label = droneTypeLabel(dt);
            addRenderableWidget(exoButton(
                Component.literal(label),
                startX, startY + i * (btnH + gap), btnW, btnH,
                b -> { droneUpgradeType = dt; upgradePage = 0; rebuildExoButtons(); },
                true
            ));
        }
        // Leaving the branch does not clear droneUpgradeType, but the home-page entry button
        // resets it on the next visit.
        addBackButton(() -> { inDroneUpgrade = false; currentPart = null; currentCategory = null; rebuildExoButtons(); });
    }

    /**
     * Shows at most four upgrades of the chosen drone type per page, each as a purchase button,
     * with paging controls when there is more than one page.
     */
    private void buildDroneUpgradeList(ItemStack exo, boolean hasDart, boolean hasSonar, boolean hasPhantom, boolean hasShield) {
        int btnW = 180, btnH = 30, gap = 14;
        int startX = panelX + (panelW - btnW) / 2;
        int startY = panelY + 66;
        final int PER_PAGE = 4;  // 每页显示条数
        List<ExoskeletonDroneUpgrades.Upgrade> list = ExoskeletonDroneUpgrades.upgradesFor(droneUpgradeType);
        // Ceiling division: 9 upgrades give (9 + 3) / 4 = 3 pages. An empty list still counts as 1
        // page, so from and to are both 0 and no buttons are built.
        int pages = Math.max(1, (list.size() + PER_PAGE - 1) / PER_PAGE);
        // Clamps a page index that is out of range for the current list, keeping from within the
        // list.
        if (upgradePage >= pages) upgradePage = pages - 1;
        int from = upgradePage * PER_PAGE;
        // On the last of three pages with 9 upgrades, from = 8 and to = 9, so one button is shown.
        int to   = Math.min(list.size(), from + PER_PAGE);

        for (int i = from; i < to; i++) {
            ExoskeletonDroneUpgrades.Upgrade up = list.get(i);
            // An upgrade already on the stack is marked with a check and its button is built
            // inactive, so it cannot be bought twice from here.
            boolean owned = !exo.isEmpty() && ExoskeletonDroneUpgrades.hasUpgrade(exo, up);
            // The § codes color the cost red and then reset the style before the check mark.
            String label = Component.translatable(up.nameKey).getString()
                + " (§c" + up.costCount + " " + up.costItem.getDescription().getString() + "§r)"
                + (owned ? " ✓" : "");
            final int ordinal = up.ordinal();
            int by = startY + (i - from) * (btnH + gap);
            // A click only sends id 99000 + the upgrade's ordinal to the server; screen state is
            // left unchanged.
            addRenderableWidget(exoButton(
                Component.literal(label),
                startX, by, btnW, btnH,
                b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 99000 + ordinal),
                !owned
            ));
        }

        // 翻页按钮（有多页时才显示）
        if (pages > 1) {
            // The paging row is placed below all four slots even on a short last page: startY +
            // 4·44 − 14 + 4 = startY + 166. Each arrow button is (180 − 12) / 2 = 84 px wide, and
            // the second starts 96 px in, leaving a 12 px gap.
            int navY = startY + PER_PAGE * (btnH + gap) - gap + 4;
            // ◀ 上一页
            addRenderableWidget(exoButton(
                Component.literal("◀ " + Component.translatable("gui.renribex.exo_mod_bench.page_prev").getString()),
                startX, navY, (btnW - 12) / 2, btnH,
                b -> { upgradePage = Math.max(0, upgradePage - 1); rebuildExoButtons(); },
                upgradePage > 0
            ));
            // 下一页 ▶
            addRenderableWidget(exoButton(
                Component.literal(Component.translatable("gui.renribex.exo_mod_bench.page_next").getString() + " ▶"),
                startX + (btnW - 12) / 2 + 12, navY, (btnW - 12) / 2, btnH,
                b -> { upgradePage = Math.min(pages - 1, upgradePage + 1); rebuildExoButtons(); },
                upgradePage < pages - 1
            ));
            // 页码状态
            final int pageNumber = upgradePage + 1;
            // The page values are copied into finals because the anonymous widget reads them later
            // at draw time; each rebuild creates a new widget with fresh values.
            final int pageCount = pages;
            // The label widget is 12 px high at navY, but its text is drawn btnH (30 px) lower,
            // under the arrow buttons. Its narration is left empty.
            addRenderableWidget(new AbstractWidget(startX, navY, btnW, 12, Component.literal("")) {
                @Override
                public void renderWidget(GuiGraphics g, int mx, int my, float p) {
                    String s = pageNumber + " / " + pageCount;
                    // Centered within the 180 px button column by subtracting the text width from
                    // btnW.
                    g.drawString(font, Component.literal(s), startX + (btnW - font.width(s)) / 2, getY() + btnH, 0xFFAAAAAA);
                }
                @Override
                protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput o) {}
            });
        }
        // Going back from the list stays in the drone branch and returns to the type selector at
        // page 0.
        addBackButton(() -> { droneUpgradeType = null; upgradePage = 0; rebuildExoButtons(); });
    }

    /** 根据无人机类型返回选择按钮显示文字（使用模块映射名） */
    private String droneTypeLabel(ExoskeletonDroneUpgrades.DroneType dt) {
        // The switch covers every DroneType, so each type maps to exactly one chest module id.
        String moduleId = switch (dt) {
            case DART    -> "chest_dart";
            case SONAR   -> "chest_dart_sonar";
            case PHANTOM -> "chest_phantom";
            case SHIELD  -> "chest_shield";
        };
        ExoskeletonModules.Module m = ExoskeletonModules.byId(moduleId);
        // Falls back to the raw module id when byId returns null.
        return m != null ? Component.translatable(m.nameKey()).getString() : moduleId;
    }

    /**
     * Each part offers a fixed set of categories; ARMOR and SUPPORT appear for every part. Because
     * the switch has no default, Part must have exactly these four constants.
     */
    private void buildCategoryButtons() {
        // 根据部位返回其可用分类（含非 ARMOR 扩展）
        ExoskeletonModules.Category[] cats = switch (currentPart) {
            case HEAD -> new ExoskeletonModules.Category[]{
                ExoskeletonModules.Category.ARMOR, ExoskeletonModules.Category.OPTICS, ExoskeletonModules.Category.SUPPORT };
            case CHEST -> new ExoskeletonModules.Category[]{
                ExoskeletonModules.Category.ARMOR, ExoskeletonModules.Category.REACTOR, ExoskeletonModules.Category.SUPPORT,
                ExoskeletonModules.Category.WEAPON, ExoskeletonModules.Category.POWER };
            case LEGS  -> new ExoskeletonModules.Category[]{
                ExoskeletonModules.Category.ARMOR, ExoskeletonModules.Category.SUPPORT, ExoskeletonModules.Category.POWER, ExoskeletonModules.Category.WEAPON };
            case FEET  -> new ExoskeletonModules.Category[]{
                ExoskeletonModules.Category.ARMOR, ExoskeletonModules.Category.SUPPORT, ExoskeletonModules.Category.POWER };
        };

        int btnW = 180, btnH = 30, gap = 14;
        int startX = panelX + (panelW - btnW) / 2;
        int startY = panelY + 66;
        for (int i = 0; i < cats.length; i++) {
            ExoskeletonModules.Category c = cats[i];
            int bx = startX;
            int by = startY + i * (btnH + gap);
            ExoskeletonModules.Category fc = c;
            addRenderableWidget(exoButton(
                Component.translatable(c.nameKey),
                bx, by, btnW, btnH,
                b -> { currentCategory = fc; rebuildExoButtons(); },
                true
            ));
        }
        // 返回按钮
        addBackButton(() -> { currentPart = null; currentCategory = null; rebuildExoButtons(); });
    }

    /**
     * Lists the modules of one part and category that are not already installed, laid out in a
     * two-column grid.
     */
    private void buildModuleButtons(ExoskeletonModules.Part part, ExoskeletonModules.Category cat) {
        // 直接取对应分类的模块，跳过已安装的
        List<ExoskeletonModules.Module> all = ExoskeletonModules.byCategory(part, cat);
        ItemStack exo = menu.getWornExoskeleton();
        List<ExoskeletonModules.Module> pool = new ArrayList<>();
        for (ExoskeletonModules.Module mod : all) {
            // With no exoskeleton worn, nothing is skipped and every module of the category is
            // listed.
            if (!exo.isEmpty() && ExoskeletonModules.hasModule(exo, part, mod)) continue;
            pool.add(mod);
        }

        // Grid layout: the button at pool index 3 has row 1 and column 1, so bx = startX + 146 and
        // by = startY + 40.
        int cols = 2, btnW = 134, btnH = 30, gapX = 12, gapY = 10;
        int startX = panelX + 24;
        int startY = panelY + 62;
        for (int i = 0; i < pool.size(); i++) {
            ExoskeletonModules.Module mod = pool.get(i);
            // byPart 索引（用于按钮 ID 标识安装请求）
            int globalIdx = ExoskeletonModules.byPart(part).indexOf(mod);
            int r = i / cols, c = i % cols;
            int bx = startX + c * (btnW + gapX);
            int by = startY + r * (btnH + gapY);
            // The id uses the module's index in the whole byPart list, not in the filtered pool,
            // so skipping installed modules does not shift ids. For example, part ordinal 1 and
            // index 7 send 1007.
            int fIdx = globalIdx;
            ModuleButton btn = new ModuleButton(mod, bx, by, btnW, btnH,
                b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                    part.ordinal() * 1000 + fIdx));
            addRenderableWidget(btn);
            // Registered both as a widget and in moduleButtons, so render can find it for the
            // tooltip.
            moduleButtons.add(btn);
        }
        // 无可用模块提示
        if (pool.isEmpty()) {
            // Shown when every module in the category is installed or the category is empty.
            drawCenteredHint(Component.translatable("message.renribex.exo.no_more_modules").getString());
        }
        // Going back keeps currentPart, so the player returns to the same part's category page.
        addBackButton(() -> { currentCategory = null; rebuildExoButtons(); });
    }

    /** 通用深色背景按钮 */
    private Button exoButton(Component label, int x, int y, int w, int h, Button.OnPress onPress, boolean enabled) {
        // Replaces vanilla button drawing: hovering brightens the fill and border, and text is
        // centered assuming an 8 px glyph height, so a 30 px button starts its text 11 px down.
        // The narration supplier returns an empty component.
        Button btn = new Button(x, y, w, h, label, onPress, b -> Component.empty()) {
            @Override
            public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
                int bg     = isHovered ? 0xAA223044 : 0x88203040;
                int border = isHovered ? 0xFFCCAA66 : 0x88CCAA66;
                g.fill(getX(), getY(), getX() + width, getY() + height, bg);
                g.renderOutline(getX(), getY(), width, height, border);
                int col = active ? 0xFFE8C877 : 0x778899;
                Component msg = getMessage();
                int tw = font.width(msg);
                g.drawString(font, msg, getX() + (width - tw) / 2, getY() + (height - 8) / 2, col);
            }
        };
        // An inactive button ignores clicks, and its render override draws it with the dim text
        // color.
        btn.active = enabled;
        return btn;
    }

    /**
     * The back button sits in the panel's top-right corner at x = panelX + 320 − 116 = panelX +
     * 204, y = panelY + 10, and is 96×24.
     */
    private void addBackButton(Runnable action) {
        addRenderableWidget(exoButton(
            Component.literal("← " + Component.translatable("gui.renribex.exo_mod_bench.back").getString()),
            panelX + panelW - 20 - 96, panelY + 10, 96, 24,
            b -> action.run(), true
        ));
    }

    /**
     * The hint is a widget rather than drawn in render, so the next rebuild's clearWidgets removes
     * it. It is centered horizontally at panelY + 120.
     */
    private void drawCenteredHint(String text) {
        Component c = Component.literal(text);
        int w = font.width(c);
        addRenderableWidget(new AbstractWidget(panelX + (panelW - w) / 2, panelY + 120, w, 12, c) {
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float p) {
                g.drawString(font, getMessage(), getX(), getY(), 0x88AAAA);
            }
            @Override protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput o) {}
        });
    }

    /**
     * Both background hooks are emptied so the default container background and dimming are not
     * drawn; render paints its own overlay and panel instead.
     */
    @Override protected void renderBg(GuiGraphics g, float partial, int mx, int my) {}

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    /**
     * Order matters: the overlay and panel are drawn first, widgets through super.render on top of
     * them, and the tooltip last so nothing covers it.
     */
    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // 全屏黑幕
        g.fill(0, 0, width, height, 0x55000000);
        // 面板背景
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC0A0E14);
        g.renderOutline(panelX, panelY, panelW, panelH, 0x88CCAA66);

        // 标题
        Component title = Component.translatable("gui.renribex.exo_mod_bench.title");
        int tw = font.width(title);
        g.drawString(font, title, panelX + (panelW - tw) / 2, panelY + 12, 0xFFE8C877);

        // 穿戴状态（主页面显示）
        ItemStack exo = menu.getWornExoskeleton();
        // The header text follows the same branch order as rebuildExoButtons, with the drone flag
        // checked first.
        if (inDroneUpgrade) {
            // 无人机升级页面标题
            g.drawString(font, Component.translatable("gui.renribex.exo_mod_bench.drone_upgrade_title"),
                panelX + 20, panelY + 40, 0xFFE8C877);
            if (droneUpgradeType == null) {
                g.drawString(font, Component.translatable("gui.renribex.exo_mod_bench.drone_upgrade_select"),
                    panelX + 20, panelY + 54, 0x88AAAA);
            } else {
                g.drawString(font, Component.literal(Component.translatable("gui.renribex.exo_mod_bench.drone_upgrade_for").getString()
                    + " " + droneTypeLabel(droneUpgradeType)),
                    panelX + 20, panelY + 54, 0x88AAAA);
            }
        } else if (currentPart == null) {
            int lineY = panelY + 44;
            if (exo.isEmpty()) {
                g.drawString(font, Component.translatable("gui.renribex.exo_mod_bench.empty"),
                    panelX + 20, lineY, 0xC08888);
            } else {
                g.drawString(font, Component.translatable("gui.renribex.exo_mod_bench.worn"),
                    panelX + 20, lineY, 0x77C088);
                // The installed count comes from the menu, while net energy is computed from the
                // worn stack itself.
                g.drawString(font, Component.translatable("gui.renribex.exo_mod_bench.installed_count",
                        menu.getTotalInstalled()), panelX + 20, lineY + 16, 0x77A0C0);
                g.drawString(font, Component.translatable("gui.renribex.exo_mod_bench.energy",
                        ExoskeletonModules.getNetEnergy(exo)), panelX + 20, lineY + 32, 0xC0A060);
                // 外骨骼物品图标
                int iconX = panelX + panelW - 44, iconY = panelY + 40;
                // The item icon is drawn 44 px in from the panel's right edge, next to the status
                // lines.
                g.renderItem(exo, iconX, iconY);
                g.renderItemDecorations(font, exo, iconX, iconY);
            }
        } else {
            // 显示当前选择路径
            Component subTitle;
            // Shows the deepest selection made so far: the part name on the category page and the
            // category name on the module page.
            if (currentCategory == null) {
                subTitle = Component.translatable(currentPart.nameKey);
            } else {
                subTitle = Component.translatable(currentCategory.nameKey);
            }
            g.drawString(font, subTitle, panelX + 20, panelY + 44, 0xFFE8C877);
        }

        // Draws all widgets added by the current page's build method.
        super.render(g, mx, my, partial);

        // 自定义 tooltip：模块名 + 描述
        for (ModuleButton mb : moduleButtons) {
            // Only the first hovered module button gets a tooltip; the loop stops there.
            if (mb.isHovered()) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.literal("§e" + mb.mod.name()));
                String desc = Component.translatable(mb.mod.descKey()).getString();
                // A translatable component with no translation resolves to its own key, so
                // comparing with descKey detects a missing description and shows the fallback
                // line.
                if (!desc.isEmpty() && !desc.equals(mb.mod.descKey())) {
                    // Multi-line descriptions are split on newlines into separate gray tooltip
                    // lines.
                    for (String ln : desc.split("\n")) lines.add(Component.literal(ln).withStyle(ChatFormatting.GRAY));
                } else {
                    lines.add(Component.translatable("message.renribex.exo.no_desc").withStyle(ChatFormatting.GRAY));
                }
                // 所需材料（双材料）
                StringBuilder mat = new StringBuilder("§a" + mb.mod.costCount() + " × " + mb.mod.costItem().getDescription().getString());
                // The second material is appended only when the module defines costItem2.
                if (mb.mod.costItem2() != null) mat.append("  §7+  §a").append(mb.mod.costCount2()).append(" × ").append(mb.mod.costItem2().getDescription().getString());
                lines.add(Component.literal(mat.toString()));
                // ARMOR modules get one extra gold line from the exclusive translation key.
                if (mb.mod.category() == ExoskeletonModules.Category.ARMOR) {
                    lines.add(Component.literal("§6" + Component.translatable("gui.renribex.exo_mod_bench.exclusive").getString()));
                }
                // Tooltip lines are converted to visual-order sequences, the form this
                // renderTooltip overload takes.
                g.renderTooltip(font, lines.stream().map(Component::getVisualOrderText)
                    .collect(Collectors.toList()), mx, my);
                break;
            }
        }
    }

    // ── 模块按钮内部类 ─────────────────────────────────────────────────────────

    private class ModuleButton extends Button {
        /**
         * Keeps the module so render can build its tooltip from name, description, cost and
         * category.
         */
        final ExoskeletonModules.Module mod;
        ModuleButton(ExoskeletonModules.Module mod, int x, int y, int w, int h, Button.OnPress onPress) {
            // The label is the module's name taken as literal text, not as a translation key.
            super(x, y, w, h, Component.literal(mod.name()), onPress, b -> Component.empty());
            this.mod = mod;
        }
        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // Drawn the same way as exoButton, so module buttons match the other buttons on
            // screen.
            int bg     = isHovered ? 0xAA223044 : 0x88203040;
            int border = isHovered ? 0xFFCCAA66 : 0x88CCAA66;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            g.renderOutline(getX(), getY(), width, height, border);
            int col = active ? 0xFFE8C877 : 0x778899;
            Component msg = getMessage();
            int tw = font.width(msg);
            g.drawString(font, msg, getX() + (width - tw) / 2, getY() + (height - 8) / 2, col);
        }
    }
}
