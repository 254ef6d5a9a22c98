/*
 * Lets the player pick a conversation topic with the Professor and shows a translated line for it,
 * without pausing the game. init reads the affection tier and builds six topic buttons and a
 * reroll button; a press stores the topic and rollLine builds a key from topic, tier and a random
 * variant, with weather also keyed by the client's current weather. render redraws the panel every
 * frame and shows the guide prompt until a key exists. Closing the screen sends the end-dialogue
 * packet to the server.
 */
package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.EndProfessorDialoguePacket;
import com.renribex.network.ModNetwork;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Topic-menu popup — 6 topic buttons (weather, population, etc.)
 * plus a reroll button.
 *
 * Pressing a topic rolls a random line for it based on the Professor's
 * affection tier; reroll rolls a new line for the current topic, or for a
 * random topic if none was chosen yet.
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorTopicScreen extends Screen {

    /**
     * Order fixes the grid: entry i goes to row i / 2, column i % 2, so six entries fill three
     * rows; each name also forms its title and line keys.
     */
    private static final String[] TOPICS = {
            "weather", "population", "food", "flower", "crop", "book"
    };

    /**
     * Network id of the Professor, resolved again on every lookup rather than holding the entity.
     */
    private final int entityId;

    private int dialogueY;

    /** Which topic is currently lit (null = guide prompt). */
    private String currentTopic = null;
    /** Affection tier (1-3) used in line keys. */
    private int currentTier = 1;
    /** Line key for the active topic — rerolled on each press. */
    private String currentLineKey = null;
    /**
     * Reassigned on every frame in render from the current line.
     */
    private List<FormattedCharSequence> wrapped = List.of();

    public ProfessorTopicScreen(int entityId) {
        super(Component.translatable("professor.renribex.topic.title"));
        this.entityId = entityId;
    }

    private SmilingProfessorEntity getEntity() {
        if (minecraft == null || minecraft.level == null) return null;
        Entity e = minecraft.level.getEntity(entityId);
        return e instanceof SmilingProfessorEntity p ? p : null;
    }

    /**
     * Affection below 50 gives tier 1, 50 up to under 100 gives 2, 100 and above gives 3; e.g. 75
     * gives 2. A missing entity counts as 0, so tier 1.
     */
    private int currentStage() {
        SmilingProfessorEntity prof = getEntity();
        float aff = prof != null ? prof.getAffection() : 0f;
        if (aff >= 100f) return 3;
        if (aff >= 50f) return 2;
        return 1;
    }

    /** Returns a weather type string used for translation keys. */
    private String weatherType() {
        // Falls back to sunny with no level; thunder is checked before rain so a storm reports
        // thunder.
        if (this.minecraft == null || this.minecraft.level == null) return "sunny";
        net.minecraft.client.multiplayer.ClientLevel level = this.minecraft.level;
        if (level.isThundering()) return "thunder";
        if (level.isRaining()) {
            // Precipitation depends on biome and position, so the player's block is used, or world
            // spawn without a player; where the biome yields snow there, rain becomes snow.
            net.minecraft.core.BlockPos pos = this.minecraft.player != null
                    ? this.minecraft.player.blockPosition()
                    : level.getSharedSpawnPos();
            net.minecraft.world.level.biome.Biome biome = level.getBiome(pos).value();
            net.minecraft.world.level.biome.Biome.Precipitation p =
                    biome.getPrecipitationAt(pos);
            if (p == net.minecraft.world.level.biome.Biome.Precipitation.SNOW) return "snow";
            return "rain";
        }
        return "sunny";
    }

    @Override
    public void init() {
        super.init();
        dialogueY = (int) (this.height * 0.72f);
        // Read here so a tier exists before any press; rollLine refreshes it on each roll.
        currentTier = currentStage();

        rebuildButtons();
    }

    private void rebuildButtons() {
        // Removes every widget before re-adding, so each call leaves exactly seven buttons: six
        // topics and one reroll.
        this.clearWidgets();

        final int W = this.width;

        // Topic buttons — laid out in two columns above the dialogue panel.
        int bw = Math.min(300, W - 120);
        int bh = 34;
        int cols = 2;
        int gap = 8;
        // Two columns share the width minus one gap: at bw 300 each button is (300 - 8) / 2 = 146
        // wide.
        int btnW = (bw - gap) / cols;
        int btnH = bh;
        int bx = (W - bw) / 2;
        // Grid starts 36% down the screen and spans 3 * 34 + 2 * 8 = 118 pixels in height.
        int by = (int) (this.height * 0.36f);

        for (int i = 0; i < TOPICS.length; i++) {
            int row = i / cols;
            int col = i % cols;
            int x = bx + col * (btnW + gap);
            int y = by + row * (btnH + gap);
            String topic = TOPICS[i];
            // topic is a fresh local each iteration, so each lambda captures its own entry.
            this.addRenderableWidget(new TopicButton(x, y, btnW, btnH,
                    Component.translatable("professor.renribex.topic." + topic + ".title"),
                    () -> askTopic(topic)));
        }

        // Reroll button — small, top right of the dialogue panel.
        int rw = 64;
        // Placed 16 pixels in from the right edge, roughly level with the name tag at dialogueY +
        // 12.
        this.addRenderableWidget(new TopicButton(W - rw - 16, dialogueY + 14, rw, 18,
                Component.translatable("professor.renribex.topic.reroll"),
                this::reroll));
    }

    private void askTopic(String topic) {
        currentTopic = topic;
        rollLine();
    }

    /**
     * Picks a topic uniformly when none is set, so after the first reroll the guide prompt does
     * not return.
     */
    private void reroll() {
        if (currentTopic == null) {
            // No topic yet — pick a random one.
            currentTopic = TOPICS[ThreadLocalRandom.current().nextInt(TOPICS.length)];
        }
        rollLine();
    }

    private void rollLine() {
        // Re-reading the tier on each roll lets affection changes made while the screen is open
        // reach the next line.
        currentTier = currentStage();
        // A null topic clears the key, which makes currentLine show the guide prompt.
        if (currentTopic == null) { currentLineKey = null; return; }

        // Weather keys add the weather type and have two variants: rain at tier 2 yields
        // professor.renribex.topic.weather.rain.2.1 or .2.2.
        if (currentTopic.equals("weather")) {
            String wt = weatherType();
            currentLineKey = "professor.renribex.topic.weather."
                    + wt + "." + currentTier + "."
                    + (ThreadLocalRandom.current().nextInt(2) + 1);
            return;
        }

        // Other topics have four variants: crop at tier 1 yields professor.renribex.topic.crop.1.N
        // with N from 1 to 4.
        currentLineKey = "professor.renribex.topic." + currentTopic
                + "." + currentTier + "."
                + (ThreadLocalRandom.current().nextInt(4) + 1);
    }

    /**
     * Until a line has been rolled, the guide prompt stands in.
     */
    private Component currentLine() {
        if (currentLineKey == null) {
            return Component.translatable("professor.renribex.topic.guide");
        }
        return Component.translatable(currentLineKey);
    }

    @Override
    public void removed() {
        super.removed();
        // Every close, including Escape, tells the server the dialogue with this entity id is
        // over.
        if (this.minecraft != null) {
            ModNetwork.sendToServer(new EndProfessorDialoguePacket(entityId));
        }
    }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * The panel fills in render draw this screen's own backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        // Without a font only the buttons are drawn.
        if (font == null) { super.render(g, mouseX, mouseY, partial); return; }

        final int W = this.width;
        final int H = this.height;

        // Dim overlay
        g.fill(0, 0, W, H, 0x55000000);

        // Dialogue panel
        g.fill(0, dialogueY, W, H, 0xBF000000);
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);

        // "Professor" name tag
        Component name = Component.translatable("professor.renribex.name");
        int nameY = dialogueY + 12;
        int namePad = 8;
        int nameW = font.width(name) + namePad * 2;
        g.fill(20, nameY, 20 + nameW, nameY + 22, 0xAA1A1A1A);
        g.drawString(font, name, 20 + namePad, nameY + 6, 0xFFD8A0);

        // Line body
        Component line = currentLine();
        // Re-split every frame with a 120-pixel allowance, so a new roll or resize shows at once.
        wrapped = font.split(line, W - 120);
        int ty = dialogueY + 48;
        for (FormattedCharSequence ln : wrapped) {
            g.drawString(font, ln, 30, ty, 0xF2E8D5);
            ty += font.lineHeight + 4;
        }

        // Buttons are drawn after the panel so they stay on top.
        super.render(g, mouseX, mouseY, partial);
    }

    // ---- Topic button ----

    private static class TopicButton extends AbstractWidget {
        private final Runnable action;
        TopicButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }
        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // Same hover scheme as the taunt screen's button but with bluish fills.
            int bg = isHovered ? 0xCC223344 : 0x99101822;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            g.renderOutline(getX(), getY(), width, height, isHovered ? 0xFFCCAA66 : 0xFF554433);
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2,
                    isHovered ? 0xFFEEDDBB : 0xE8DCC8);
        }
        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Only a left click inside the bounds runs the action; returning true consumes it.
            if (button == 0 && isMouseOver(mx, my)) { action.run(); return true; }
            return false;
        }
        @Override protected void updateWidgetNarration(NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }
}
