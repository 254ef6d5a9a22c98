/*
 * Draws a radial menu in the centre of the screen for picking the exoskeleton's active weapon
 * module and that module's mode, and turns clicks, keys and scrolling into those choices. Two
 * fields hold the screen's state. When subModule is null it shows one page of module buttons;
 * otherwise it shows a ring of that module's modes around a back button. render and mouseClicked
 * each compute the same button positions from the same angles and radii, so drawing and hit
 * testing only agree while both use matching formulas. Each selection writes into the exo stack
 * and sends a packet through ModNetwork, and confirming a mode closes the screen.
 */
package com.renribex.client;

import com.renribex.item.exoskeleton.ExoskeletonGrappleModes;
import com.renribex.network.ExoWeaponPacket;
import com.renribex.network.FootDeviceModePacket;
import com.renribex.network.GrappleModePacket;
import com.renribex.network.MineModePacket;
import com.renribex.network.ModNetwork;
import com.renribex.network.ShieldModePacket;
import com.renribex.network.ThrownModePacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Pantalla única de la rueda de equipamiento del exoesqueleto.
 *
 * <p>El jugador navega PÁGINAS ({@link ExoskeletonGrappleModes#getModulePages page}) con
 * clic, flechas o la rueda del ratón. Clicar un módulo:
 * <ul>
 *   <li>si tiene varios modos → abre una rueda de sub-modo;</li>
 *   <li>si no → lo equipa directamente.</li>
 * </ul>
 * Cada elección se aplica localmente y se envía al servidor.</p>
 */
public class GrappleWheelScreen extends Screen {

    /**
     * The stack that every mode getter and setter in this screen reads and writes, so the rings
     * show choices made during this session at once.
     */
    private final ItemStack exo;
    /** Páginas de módulos del exoesqueleto. */
    private final List<List<String>> pages;
    /** Página mostrada en el disco principal. */
    private int pageIndex = 0;
    /** Id del módulo elegido cuyos modos se abren, o null si seguimos en el disco principal. */
    private String subModule = null;

    /** Geometría del disco principal. */
    private static final int MAIN_R = 88;
    /**
     * Radius of each module button on the main disc; it also places the small "has modes" dot at
     * the button's upper right.
     */
    private static final int MAIN_ICON_R = 24;
    /** Geometría del sub-disco (1 anillo único de radio modesto). */
    private static final int SUB_R = 60;
    /**
     * Radius of each mode button; it is smaller than CLICK_R, so a click a few pixels outside the
     * drawn disc still counts.
     */
    private static final int SUB_ICON_R = 20;
    /** Círculo central del sub-disco (vuelve al disco principal). */
    private static final int CENTER_R = 34;
    /** Distancia del clic a la que se considera sobre un botón. */
    private static final int CLICK_R = 26;

    /**
     * The pages are fetched once here, so module changes on the stack are not picked up until the
     * screen is opened again.
     */
    protected GrappleWheelScreen(ItemStack exo) {
        super(Component.translatable("gui.renribex.grapple_wheel.title"));
        this.exo = exo;
        this.pages = ExoskeletonGrappleModes.getModulePages(exo);
        if (pages.isEmpty()) pageIndex = 0;
    }

    /** Módulos visibles en la página actual; un índice fuera de rango vuelve a la primera página. */
    private List<String> currentModules() {
        // The page index is reset rather than clamped, so any bad value falls back to the first
        // page instead of the nearest one.
        if (pageIndex < 0 || pageIndex >= pages.size()) pageIndex = 0;
        return pages.get(pageIndex);
    }

    /**
     * Returning false keeps the game running while the wheel is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // The base screen is drawn first so everything below is painted on top of it.
        super.render(g, mouseX, mouseY, partialTicks);

        int cx = this.width / 2;
        int cy = this.height / 2;

        // The dark backdrop has a radius of MAIN_R + 26 = 114, so it covers the main ring of
        // buttons (88 + 24 = 112) with a small margin.
        drawCircle(g, cx, cy, MAIN_R + 26, 0x66000000);

        if (subModule == null) {
            renderMainRing(g, cx, cy, mouseX, mouseY);
        } else {
            renderSubRing(g, cx, cy, mouseX, mouseY);
        }
        // Page arrows only make sense on the main disc and with at least two pages; mouseClicked
        // applies the same two conditions before it tests the arrows.
        if (pages.size() > 1 && subModule == null) {
            renderPageNav(g, cx, cy, mouseX, mouseY);
        }

        // Munición del arma actual bajo el disco.
        ExoskeletonGrappleModes.Weapon w = ExoskeletonGrappleModes.getWeapon(exo);
        // Only mine and thrown weapons get an ammo line; for any other weapon ammoText stays null
        // and nothing is drawn.
        String ammoText = null;
        // The mine line shows two counters from the client ammo cache, pressure and spider, in one
        // translated string.
        if (w == ExoskeletonGrappleModes.Weapon.MINE) {
            ammoText = net.minecraft.network.chat.Component.translatable(
                    "message.renribex.exo.ammo_mine",
                    ExoskeletonAmmoClient.getPressure(),
                    ExoskeletonAmmoClient.getSpider()).getString();
        } else if (w == ExoskeletonGrappleModes.Weapon.THROW
                && ExoskeletonGrappleModes.getThrownModeEnum(exo)
                   == ExoskeletonGrappleModes.ThrownType.SHIELD) {
            // Munición de escudos.
            ammoText = net.minecraft.network.chat.Component.translatable(
                    "message.renribex.exo.ammo_shield",
                    ExoskeletonAmmoClient.getShield()).getString();
        } else if (w == ExoskeletonGrappleModes.Weapon.THROW) {
            // Munición de cuchillos.
            ammoText = net.minecraft.network.chat.Component.translatable(
                    "message.renribex.exo.ammo_knife",
                    ExoskeletonAmmoClient.getKnife()).getString();
        }
        // The text is centred by hand: subtracting half its pixel width from cx puts its middle on
        // the screen centre, 8 pixels below the ring's radius.
        if (ammoText != null) {
            int aw = this.font.width(ammoText);
            g.drawString(this.font, ammoText, cx - aw / 2, cy + MAIN_R + 8, 0xFFCCFFCC);
        }
    }

    // ── Disco principal (con paginación) ──

    private void renderMainRing(GuiGraphics g, int cx, int cy, int mouseX, int mouseY) {
        // The page title sits just above the screen centre, in the middle of the ring of module
        // buttons.
        g.drawCenteredString(this.font, Component.translatable(ExoskeletonGrappleModes.getPageTitle(pageIndex)), cx, cy - 8, 0xFFFFFFFF);

        List<String> mods = currentModules();
        int n = mods.size();
        // Ángulos equiespaciados con el primer módulo arriba (12 en punto).
        double[] modAng = new double[n];
        // The first module starts at -π/2 (the top) and the rest follow clockwise in screen
        // coordinates, because y grows downward. With n = 4 the angles are -90°, 0°, 90° and 180°,
        // giving top, right, bottom and left.
        for (int i = 0; i < n; i++) modAng[i] = -Math.PI / 2 + i * (2 * Math.PI / n);

        ExoskeletonGrappleModes.Weapon current = ExoskeletonGrappleModes.getWeapon(exo);
        for (int i = 0; i < n; i++) {
            double a = modAng[i];
            String moduleId = mods.get(i);
            // The int cast truncates toward zero; mouseClicked uses the same cast, so the hit
            // centres match the drawn centres exactly.
            int mx = cx + (int) (Math.cos(a) * MAIN_R);
            int my = cy + (int) (Math.sin(a) * MAIN_R);

            boolean hi = isOver(mouseX, mouseY, mx, my, CLICK_R);
            // A module is marked current when the weapon it maps to equals the stack's weapon, so
            // two modules that map to the same weapon would both be marked.
            boolean isCurrent = ExoskeletonGrappleModes.weaponForModule(moduleId) == current;
            // Hover takes priority over the current marker, which takes priority over the default
            // outline.
            int outline = hi ? 0xFFFFCC33 : (isCurrent ? 0xFF66FF66 : 0xFFCCAA66);

            drawDisc(g, mx, my, MAIN_ICON_R, 0xFF223355, outline);
            g.drawCenteredString(this.font, Component.translatable(ExoskeletonGrappleModes.getModuleLangKey(moduleId)), mx, my - 4, 0xFFFFFFFF);

            // Punto si el módulo tiene modos (más de 1 seleccionable).
            var modes = ExoskeletonGrappleModes.getModesForModule(moduleId);
            var shieldModes = ExoskeletonGrappleModes.getShieldModesForModule(moduleId);
            var footModes = ExoskeletonGrappleModes.getFootModesForModule(moduleId);
            var mineModes = ExoskeletonGrappleModes.getMineModesForModule(moduleId);
            var thrownTypes = ExoskeletonGrappleModes.getThrownModesForModule(moduleId, exo);
            // This condition is the exact negation of the direct-equip test in mouseClicked, so a
            // dot means a click opens a sub-ring. Thrown types count even when there is only one,
            // unlike the other lists, which need more than one.
            if (modes.size() > 1 || shieldModes.size() > 1 || footModes.size() > 1 || mineModes.size() > 1
                    || !thrownTypes.isEmpty()) {
                // The dot is offset 16 pixels right and up from the button centre, has radius 5,
                // and is drawn without an outline because the outline colour is 0.
                drawDisc(g, mx + MAIN_ICON_R - 8, my - MAIN_ICON_R + 8, 5, 0xFF66AAFF, 0);
            }
        }

        // The indicator is 1-based (page index 0 shows as 1) and sits on the same row as the page
        // arrows drawn by renderPageNav.
        g.drawCenteredString(this.font, Component.translatable("gui.renribex.grapple_wheel.page_indicator", pageIndex + 1, pages.size()),
                cx, cy + MAIN_R + 36, 0xFFCCCCCC);
        g.drawCenteredString(this.font, Component.translatable("gui.renribex.grapple_wheel.tip_pages"), cx, cy + MAIN_R + 58, 0xFFAAAAAA);
        g.drawCenteredString(this.font, Component.translatable("gui.renribex.grapple_wheel.tip_activate"), cx, cy + MAIN_R + 74, 0xFFAAAAAA);
    }

    /**
     * Arrows sit 92 pixels either side of the centre on the indicator row. Their radius of 16 is
     * repeated literally in mouseClicked, so both places must change together.
     */
    private void renderPageNav(GuiGraphics g, int cx, int cy, int mouseX, int mouseY) {
        int y = cy + MAIN_R + 36;
        int arrowR = 16;
        int prevX = cx - 92;
        int nextX = cx + 92;
        boolean overPrev = isOver(mouseX, mouseY, prevX, y, arrowR);
        boolean overNext = isOver(mouseX, mouseY, nextX, y, arrowR);
        drawDisc(g, prevX, y, arrowR, 0xFF1A1A3A, overPrev ? 0xFFFFCC33 : 0xFFCCAA66);
        drawDisc(g, nextX, y, arrowR, 0xFF1A1A3A, overNext ? 0xFFFFCC33 : 0xFFCCAA66);
        g.drawCenteredString(this.font, Component.literal("<"), prevX, y - 4, 0xFFFFFFFF);
        g.drawCenteredString(this.font, Component.literal(">"), nextX, y - 4, 0xFFFFFFFF);
    }

    // ── Sub-disco (1 anillo único de modos del módulo) ──

    private void renderSubRing(GuiGraphics g, int cx, int cy, int mouseX, int mouseY) {
        // The back button is tested with CENTER_R, the same radius mouseClicked uses to return to
        // the main disc.
        boolean overCenter = isOver(mouseX, mouseY, cx, cy, CENTER_R);
        drawDisc(g, cx, cy, CENTER_R, 0xFF1A1A3A, overCenter ? 0xFFFFCC33 : 0xFFCCAA66);
        g.drawCenteredString(this.font, Component.translatable(ExoskeletonGrappleModes.getModuleLangKey(subModule)), cx, cy - 10, 0xFFFFFFFF);
        g.drawCenteredString(this.font, Component.translatable("gui.renribex.grapple_wheel.back"), cx, cy + 8, 0xFFAAAAAA);

        // These module id strings pick which mode family is shown. The same four comparisons
        // appear in mouseClicked and must stay identical there.
        boolean isShield = "chest_shield".equals(subModule);
        boolean isFootDevice = "foot_device".equals(subModule);
        boolean isMine = "legs_mine".equals(subModule);
        boolean isThrow = "legs_throw_bag".equals(subModule);
        var modes = ExoskeletonGrappleModes.getModesForModule(subModule);
        var shieldModes = ExoskeletonGrappleModes.getShieldModesForModule(subModule);
        var footModes = ExoskeletonGrappleModes.getFootModesForModule(subModule);
        var mineModes = ExoskeletonGrappleModes.getMineModesForModule(subModule);
        var thrownTypes = ExoskeletonGrappleModes.getThrownModesForModule(subModule, exo);
        // Which stored mode counts as current depends on the module. Any module that is not one of
        // the four named ones falls back to the grapple mode.
        String curModeId = isShield ? ExoskeletonGrappleModes.getShieldMode(exo)
                         : isFootDevice ? ExoskeletonGrappleModes.getFootDeviceMode(exo)
                         : isMine ? ExoskeletonGrappleModes.getMineMode(exo)
                         : isThrow ? ExoskeletonGrappleModes.getThrownMode(exo)
                         : ExoskeletonGrappleModes.getGrappleMode(exo);
        if (isShield) {
            // Sub-anillo de modos del escudo.
            renderShieldModeRing(g, cx, cy, mouseX, mouseY, shieldModes, curModeId);
            return;
        }
        if (isFootDevice) {
            // Sub-anillo de modos del dispositivo de pie.
            renderFootDeviceRing(g, cx, cy, mouseX, mouseY, footModes, curModeId);
            return;
        }
        if (isMine) {
            // Sub-anillo de modos de la caja de minas.
            renderMineModeRing(g, cx, cy, mouseX, mouseY, mineModes, curModeId);
            return;
        }
        if (isThrow) {
            // Sub-anillo de modos de la mochila de arrojadizas.
            renderThrownModeRing(g, cx, cy, mouseX, mouseY, thrownTypes, curModeId);
            return;
        }
        // The generic grapple-mode ring uses the same layout as the four specialised rings below:
        // angles start at 0 (3 o'clock, not the top) and step clockwise. With n = 3 the buttons
        // sit at 0°, 120° and 240°.
        int n = modes.size();
        for (int j = 0; j < n; j++) {
            // With an empty list the loop body never runs, so no division by n = 0 happens.
            double am = j * (2 * Math.PI / n);
            int mx = cx + (int) (Math.cos(am) * SUB_R);
            int my = cy + (int) (Math.sin(am) * SUB_R);
            boolean hm = isOver(mouseX, mouseY, mx, my, CLICK_R);
            boolean isCur = modes.get(j).id.equals(curModeId);
            int outline = hm ? 0xFFFFCC33 : (isCur ? 0xFF66FF66 : 0xFFCCAA66);
            drawDisc(g, mx, my, SUB_ICON_R, 0xFF335577, outline);
            g.drawCenteredString(this.font, Component.translatable(modes.get(j).langKey), mx, my - 4, 0xFFFFFFFF);
        }
    }

    /**
     * Same ring layout, driven by the shield modes and the stack's current shield mode id.
     */
    private void renderShieldModeRing(GuiGraphics g, int cx, int cy, int mouseX, int mouseY,
                                      List<ExoskeletonGrappleModes.ShieldMode> shieldModes, String curModeId) {
        int n = shieldModes.size();
        for (int j = 0; j < n; j++) {
            double am = j * (2 * Math.PI / n);
            int mx = cx + (int) (Math.cos(am) * SUB_R);
            int my = cy + (int) (Math.sin(am) * SUB_R);
            boolean hm = isOver(mouseX, mouseY, mx, my, CLICK_R);
            boolean isCur = shieldModes.get(j).id.equals(curModeId);
            int outline = hm ? 0xFFFFCC33 : (isCur ? 0xFF66FF66 : 0xFFCCAA66);
            drawDisc(g, mx, my, SUB_ICON_R, 0xFF335577, outline);
            g.drawCenteredString(this.font, Component.translatable(shieldModes.get(j).langKey), mx, my - 4, 0xFFFFFFFF);
        }
    }

    /**
     * Same ring layout, driven by the foot device modes.
     */
    private void renderFootDeviceRing(GuiGraphics g, int cx, int cy, int mouseX, int mouseY,
                                      List<ExoskeletonGrappleModes.FootDeviceMode> footModes, String curModeId) {
        int n = footModes.size();
        for (int j = 0; j < n; j++) {
            double am = j * (2 * Math.PI / n);
            int mx = cx + (int) (Math.cos(am) * SUB_R);
            int my = cy + (int) (Math.sin(am) * SUB_R);
            boolean hm = isOver(mouseX, mouseY, mx, my, CLICK_R);
            boolean isCur = footModes.get(j).id.equals(curModeId);
            int outline = hm ? 0xFFFFCC33 : (isCur ? 0xFF66FF66 : 0xFFCCAA66);
            drawDisc(g, mx, my, SUB_ICON_R, 0xFF335577, outline);
            g.drawCenteredString(this.font, Component.translatable(footModes.get(j).langKey), mx, my - 4, 0xFFFFFFFF);
        }
    }

    /**
     * Same ring layout, driven by the mine modes.
     */
    private void renderMineModeRing(GuiGraphics g, int cx, int cy, int mouseX, int mouseY,
                                    List<ExoskeletonGrappleModes.MineMode> mineModes, String curModeId) {
        int n = mineModes.size();
        for (int j = 0; j < n; j++) {
            double am = j * (2 * Math.PI / n);
            int mx = cx + (int) (Math.cos(am) * SUB_R);
            int my = cy + (int) (Math.sin(am) * SUB_R);
            boolean hm = isOver(mouseX, mouseY, mx, my, CLICK_R);
            boolean isCur = mineModes.get(j).id.equals(curModeId);
            int outline = hm ? 0xFFFFCC33 : (isCur ? 0xFF66FF66 : 0xFFCCAA66);
            drawDisc(g, mx, my, SUB_ICON_R, 0xFF335577, outline);
            g.drawCenteredString(this.font, Component.translatable(mineModes.get(j).langKey), mx, my - 4, 0xFFFFFFFF);
        }
    }

    /**
     * Same ring layout, driven by the thrown types that getThrownModesForModule returns for this
     * stack.
     */
    private void renderThrownModeRing(GuiGraphics g, int cx, int cy, int mouseX, int mouseY,
                                       List<ExoskeletonGrappleModes.ThrownType> thrownTypes, String curModeId) {
        int n = thrownTypes.size();
        for (int j = 0; j < n; j++) {
            double am = j * (2 * Math.PI / n);
            int mx = cx + (int) (Math.cos(am) * SUB_R);
            int my = cy + (int) (Math.sin(am) * SUB_R);
            boolean hm = isOver(mouseX, mouseY, mx, my, CLICK_R);
            boolean isCur = thrownTypes.get(j).id.equals(curModeId);
            int outline = hm ? 0xFFFFCC33 : (isCur ? 0xFF66FF66 : 0xFFCCAA66);
            drawDisc(g, mx, my, SUB_ICON_R, 0xFF335577, outline);
            g.drawCenteredString(this.font, Component.translatable(thrownTypes.get(j).langKey), mx, my - 4, 0xFFFFFFFF);
        }
    }

    /**
     * Only left clicks (button 0) are handled; other buttons, and left clicks that hit nothing, go
     * to the base Screen.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int cx = this.width / 2;
        int cy = this.height / 2;

        // On the main disc the page arrows are tested before the modules, so where an arrow and a
        // module overlap, the arrow wins.
        if (subModule == null) {
            if (pages.size() > 1) {
                int y = cy + MAIN_R + 36;
                if (isOver(mouseX, mouseY, cx - 92, y, 16)) {
                    // Adding pages.size() before the modulo keeps the result non-negative, because
                    // Java's % keeps the sign of the dividend. With 3 pages, going back from page
                    // 0 gives (0 - 1 + 3) % 3 = 2.
                    pageIndex = (pageIndex - 1 + pages.size()) % pages.size();
                    return true;
                }
                if (isOver(mouseX, mouseY, cx + 92, y, 16)) {
                    pageIndex = (pageIndex + 1) % pages.size();
                    return true;
                }
            }
            List<String> mods = currentModules();
            int n = mods.size();
            double[] modAng = new double[n];
            // The angles are recomputed with the same formula as renderMainRing so the click lands
            // on the button that was drawn there.
            for (int i = 0; i < n; i++) modAng[i] = -Math.PI / 2 + i * (2 * Math.PI / n);

            for (int i = 0; i < n; i++) {
                double a = modAng[i];
                String moduleId = mods.get(i);
                int mx = cx + (int) (Math.cos(a) * MAIN_R);
                int my = cy + (int) (Math.sin(a) * MAIN_R);
                // The loop stops at the first button within CLICK_R, so where two hit areas
                // overlap, the one earlier in the list wins.
                if (!isOver(mouseX, mouseY, mx, my, CLICK_R)) continue;
                // Si el módulo tiene varios modos → abrir su sub-disco; si no → equipar directo.
                var modes = ExoskeletonGrappleModes.getModesForModule(moduleId);
                var shieldModes = ExoskeletonGrappleModes.getShieldModesForModule(moduleId);
                var footModes = ExoskeletonGrappleModes.getFootModesForModule(moduleId);
                var mineModes = ExoskeletonGrappleModes.getMineModesForModule(moduleId);
                var thrownTypes = ExoskeletonGrappleModes.getThrownModesForModule(moduleId, exo);
                if (modes.size() <= 1 && shieldModes.size() <= 1 && footModes.size() <= 1
                        && mineModes.size() <= 1 && thrownTypes.isEmpty()) {
                    // A module with nothing to choose is equipped at once and the screen closes,
                    // with no sub-ring.
                    selectWeapon(ExoskeletonGrappleModes.weaponForModule(moduleId).id);
                    Minecraft.getInstance().setScreen(null);
                } else {
                    // Only the state changes here; the sub-ring appears on the next render call.
                    subModule = moduleId;
                }
                return true;
            }
        } else {
            // The back button is tested first. The mode buttons sit 60 pixels from the centre, and
            // 34 + 26 = 60, so the two hit areas touch exactly at one point; by being tested
            // first, the back button wins there.
            if (isOver(mouseX, mouseY, cx, cy, CENTER_R)) {
                subModule = null;
                return true;
            }
            boolean isShield = "chest_shield".equals(subModule);
            boolean isFootDevice = "foot_device".equals(subModule);
            boolean isMine = "legs_mine".equals(subModule);
            boolean isThrow = "legs_throw_bag".equals(subModule);
            if (isShield) {
                var shieldModes = ExoskeletonGrappleModes.getShieldModesForModule(subModule);
                int ns = shieldModes.size();
                for (int j = 0; j < ns; j++) {
                    double am = j * (2 * Math.PI / ns);
                    int mx = cx + (int) (Math.cos(am) * SUB_R);
                    int my = cy + (int) (Math.sin(am) * SUB_R);
                    if (isOver(mouseX, mouseY, mx, my, CLICK_R)) {
                        // The module's weapon is selected before its mode is confirmed, so the
                        // weapon packet is sent ahead of the mode packet, and the confirm call
                        // then closes the screen.
                        selectWeapon(ExoskeletonGrappleModes.weaponForModule(subModule).id);
                        confirmShieldMode(shieldModes.get(j));
                        return true;
                    }
                }
            } else if (isFootDevice) {
                // Same pattern as the shield branch: the position test matches
                // renderFootDeviceRing, then the weapon is set, then the foot device mode is set.
                var footModes = ExoskeletonGrappleModes.getFootModesForModule(subModule);
                int nf = footModes.size();
                for (int j = 0; j < nf; j++) {
                    double am = j * (2 * Math.PI / nf);
                    int mx = cx + (int) (Math.cos(am) * SUB_R);
                    int my = cy + (int) (Math.sin(am) * SUB_R);
                    if (isOver(mouseX, mouseY, mx, my, CLICK_R)) {
                        selectWeapon(ExoskeletonGrappleModes.weaponForModule(subModule).id);
                        confirmFootDeviceMode(footModes.get(j));
                        return true;
                    }
                }
            } else if (isMine) {
                // Same pattern, matching renderMineModeRing.
                var mineModes = ExoskeletonGrappleModes.getMineModesForModule(subModule);
                int nm = mineModes.size();
                for (int j = 0; j < nm; j++) {
                    double am = j * (2 * Math.PI / nm);
                    int mx = cx + (int) (Math.cos(am) * SUB_R);
                    int my = cy + (int) (Math.sin(am) * SUB_R);
                    if (isOver(mouseX, mouseY, mx, my, CLICK_R)) {
                        selectWeapon(ExoskeletonGrappleModes.weaponForModule(subModule).id);
                        confirmMineMode(mineModes.get(j));
                        return true;
                    }
                }
            } else if (isThrow) {
                // The thrown types are fetched with the stack, just as the render side does, so
                // the list and its order match what was drawn.
                var thrownTypes = ExoskeletonGrappleModes.getThrownModesForModule(subModule, exo);
                int nt = thrownTypes.size();
                for (int j = 0; j < nt; j++) {
                    double am = j * (2 * Math.PI / nt);
                    int mx = cx + (int) (Math.cos(am) * SUB_R);
                    int my = cy + (int) (Math.sin(am) * SUB_R);
                    if (isOver(mouseX, mouseY, mx, my, CLICK_R)) {
                        selectWeapon(ExoskeletonGrappleModes.weaponForModule(subModule).id);
                        confirmThrownMode(thrownTypes.get(j));
                        return true;
                    }
                }
            } else {
                // Any other module falls back to grapple modes, matching the fallback in
                // renderSubRing.
                var modes = ExoskeletonGrappleModes.getModesForModule(subModule);
                int n = modes.size();
                for (int j = 0; j < n; j++) {
                    double am = j * (2 * Math.PI / n);
                    int mx = cx + (int) (Math.cos(am) * SUB_R);
                    int my = cy + (int) (Math.sin(am) * SUB_R);
                    if (isOver(mouseX, mouseY, mx, my, CLICK_R)) {
                        selectWeapon(ExoskeletonGrappleModes.weaponForModule(subModule).id);
                        confirmMode(modes.get(j));
                        return true;
                    }
                }
            }
        }

        // Reached when no button was hit, including a click on an empty part of either disc.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * The stack is updated before the packet is sent, so the ring outline and ammo line reflect
     * the new weapon right away. Unlike the confirm methods, this one leaves the screen open.
     */
    private void selectWeapon(String weaponId) {
        ExoskeletonGrappleModes.setWeapon(exo, weaponId);
        ModNetwork.sendToServer(new ExoWeaponPacket(weaponId));
    }

    /**
     * Each confirm method follows the same three steps: write the id to the stack, send the
     * matching packet, and close the screen.
     */
    private void confirmMode(ExoskeletonGrappleModes.Mode mode) {
        ExoskeletonGrappleModes.setGrappleMode(exo, mode.id);
        ModNetwork.sendToServer(new GrappleModePacket(mode.id));
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Stores the shield mode id on the stack and sends it in a ShieldModePacket.
     */
    private void confirmShieldMode(ExoskeletonGrappleModes.ShieldMode mode) {
        ExoskeletonGrappleModes.setShieldMode(exo, mode.id);
        ModNetwork.sendToServer(new ShieldModePacket(mode.id));
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Stores the foot device mode id and sends it in a FootDeviceModePacket.
     */
    private void confirmFootDeviceMode(ExoskeletonGrappleModes.FootDeviceMode mode) {
        ExoskeletonGrappleModes.setFootDeviceMode(exo, mode.id);
        ModNetwork.sendToServer(new FootDeviceModePacket(mode.id));
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Stores the mine mode id and sends it in a MineModePacket.
     */
    private void confirmMineMode(ExoskeletonGrappleModes.MineMode mode) {
        ExoskeletonGrappleModes.setMineMode(exo, mode.id);
        ModNetwork.sendToServer(new MineModePacket(mode.id));
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Stores the thrown type id and sends it in a ThrownModePacket.
     */
    private void confirmThrownMode(ExoskeletonGrappleModes.ThrownType type) {
        ExoskeletonGrappleModes.setThrownMode(exo, type.id);
        ModNetwork.sendToServer(new ThrownModePacket(type.id));
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Page keys act only on the main disc with at least two pages; otherwise they fall through to
     * the close handling and then to the base Screen.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Flechas izq/der (y RePág/AvPág) cambian de página en el disco principal.
        if (subModule == null && pages.size() > 1) {
            // Left arrow and Page Up go back a page, wrapping from the first page to the last.
            if (keyCode == 263 || keyCode == 266) { pageIndex = (pageIndex - 1 + pages.size()) % pages.size(); return true; }
            // Right arrow and Page Down go forward a page, wrapping from the last page back to the
            // first.
            if (keyCode == 262 || keyCode == 267) { pageIndex = (pageIndex + 1) % pages.size(); return true; }
        }
        // Returning true here keeps Escape away from Screen's default handling, so in a sub-ring
        // it steps back one level instead of closing the whole screen.
        if (keyCode == 256 || keyCode == 258) {
            if (subModule != null) {
                subModule = null;   // Esc/Tab vuelve al disco principal
            } else {
                Minecraft.getInstance().setScreen(null);
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Any scroll on the main disc with several pages is consumed, even with a delta of 0, which
     * changes nothing.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // Scrolling up (positive delta) goes to the previous page and scrolling down goes to the
        // next, both wrapping.
        if (subModule == null && pages.size() > 1) {
            if (delta > 0) pageIndex = (pageIndex - 1 + pages.size()) % pages.size();
            else if (delta < 0) pageIndex = (pageIndex + 1) % pages.size();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    // ── Helpers de geometría / dibujo ──

    private static boolean isOver(double mx, double my, double cx, double cy, double radius) {
        // Squared distances are compared to avoid a square root, and the edge counts as inside.
        // The point (3, 4) from the centre with radius 5 gives 9 + 16 = 25 ≤ 25, so it is a hit.
        double dx = mx - cx;
        double dy = my - cy;
        return dx * dx + dy * dy <= radius * radius;
    }

    /**
     * The outline is a full circle of radius r with the fill of radius r - 2 painted over it,
     * leaving a 2-pixel ring. An outline colour of 0 skips the ring.
     */
    private static void drawDisc(GuiGraphics g, int cx, int cy, int r, int fillColor, int outlineColor) {
        if (outlineColor != 0) drawCircle(g, cx, cy, r, outlineColor);
        drawCircle(g, cx, cy, r - 2, fillColor);
    }

    private static void drawCircle(GuiGraphics g, int cx, int cy, int r, int color) {
        // The radius is raised to at least 1, so a disc smaller than 2 (where r - 2 ≤ 0) still
        // draws one small cross of pixels.
        int rr = Math.max(1, r);
        // The circle is drawn as 2·rr + 1 horizontal one-pixel rows, one for each dy.
        for (int dy = -rr; dy <= rr; dy++) {
            // The half width is the integer part of the circle's horizontal extent at that row.
            // With rr = 5 and dy = 3, sqrt(25 - 9) = 4, so the row spans cx - 4 to cx + 4.
            int half = (int) Math.sqrt(rr * rr - dy * dy);
            int x1 = cx - half;
            // The +1 is there because fill's second corner is exclusive, so column cx + half is
            // still painted.
            int x2 = cx + half + 1;
            int y1 = cy + dy;
            int y2 = cy + dy + 1;
            g.fill(x1, y1, x2, y2, color);
        }
    }
}
