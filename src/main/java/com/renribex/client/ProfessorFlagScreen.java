/*
 * Shows a flag core's type, level, patrol counts, upgrade cost and last result while the game
 * keeps running. init reads the block at the position to pick the type, builds two buttons and
 * sends a query. Replies land in a static map keyed by position, and tick copies a fresh entry
 * into the screen, so render shows a reply from the tick after it is stored.
 */
package com.renribex.client;

import com.renribex.block.ProfessorFlagBlock;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorFlagInfoPacket;
import com.renribex.network.ProfessorFlagQueryPacket;
import com.renribex.world.FlagType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * In-world professor-flag GUI.  A query packet is sent on init; the
 * server's {@link ProfessorFlagInfoPacket} replies arrive through
 * {@link #onInfo} and are cached per position.  The upgrade button
 * resends the query with the upgrade flag set.
 *
 * Title, info panel and buttons are centred horizontally; the buttons
 * sit near the bottom edge.
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorFlagScreen extends Screen {

	/**
	 * Block position this screen describes; it is both the key into the reply cache and the target
	 * of each query packet.
	 */
	private final BlockPos pos;
	/**
	 * Stays OUTPOST unless init finds a ProfessorFlagBlock at the position, so a missing client
	 * level or a different block falls back to the outpost name.
	 */
	private FlagType type = FlagType.OUTPOST;
	/**
	 * Null until tick finds a fresh cache entry; once set it keeps its last value even after that
	 * entry ages past the TTL, so render stops showing the loading line.
	 */
	private FlagInfo info;

	public ProfessorFlagScreen(BlockPos pos) {
		super(Component.translatable("gui.renribex.flag.title"));
		this.pos = pos;
	}

	@Override
	public void init() {
		super.init();
		if (this.minecraft != null && this.minecraft.level != null) {
			BlockState st = this.minecraft.level.getBlockState(this.pos);
			Block b = st.getBlock();
			if (b instanceof ProfessorFlagBlock fb) {
				this.type = fb.getFlagType();
			}
		}
		// Fixed-width buttons, centred near the bottom edge.
		int W = this.width;
		int bw = 260;
		// Example: a 480-wide screen gives bx = (480 - 260) / 2 = 110; with height 270 the upgrade
		// button sits at y 158 and the close button at 200, 8 pixels below it.
		int bx = (W - bw) / 2;
		int by = this.height - 112;
		upgradeButton = new UpgradeButton(bx, by, bw, 34,
			Component.translatable("gui.renribex.flag.upgrade"),
			this::upgrade);
		this.addRenderableWidget(upgradeButton);
		this.addRenderableWidget(new ActionButton(bx, by + 42, bw, 34,
			Component.translatable("gui.renribex.flag.close"),
			() -> { if (this.minecraft != null) this.minecraft.setScreen(null); }));
		// Ask the server for current state.
		ModNetwork.sendToServer(new ProfessorFlagQueryPacket(this.pos, false));
	}

	private UpgradeButton upgradeButton;

	/**
	 * Nothing changes locally here; any new level or result message appears only once a reply
	 * reaches the cache and tick picks it up.
	 */
	private void upgrade() {
		// Same query packet, with the upgrade flag set.
		ModNetwork.sendToServer(new ProfessorFlagQueryPacket(this.pos, true));
	}

	public boolean isPauseScreen() { return false; }

	@Override
	public void tick() {
		super.tick();
		// Take info from the shared cache filled by the
		// ProfessorFlagInfoPacket receiver, but only while it's fresh.
		FlagInfo cached = LATEST.get(this.pos);
		// Entries older than CACHE_TTL_MS are ignored, so an old reply for the same position is
		// not shown as current.
		if (cached != null && System.currentTimeMillis() - cached.time < CACHE_TTL_MS) {
			info = cached;
		}
		// Keep the upgrade button's active-state in sync with the
		// max level.
		if (upgradeButton != null && info != null) {
			// Example: level 3 of max 3 disables the button, and UpgradeButton then ignores clicks
			// and draws it grey.
			upgradeButton.active = info.level < info.maxLevel;
		}
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// The dim is drawn in render instead.
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float partial) {
		Font font = Minecraft.getInstance().font;
		if (font == null) { super.render(g, mx, my, partial); return; }
		int W = this.width;
		int H = this.height;
		// Full-screen dim.
		g.fill(0, 0, W, H, 0x55000000);

		// Title at ~18 % of height.
		int cx = W / 2;
		Component title = Component.translatable("gui.renribex.flag.title");
		// Example: with height 270 the title's y is (int) 48.6 = 48.
		g.drawString(font, title, cx - font.width(title) / 2, (int)(H * 0.18f), 0xFFEEDDBB);

		// Panel background — rough rectangle around the info lines.
		int panelTop = (int)(H * 0.27f);
		int panelW = 300;
		int panelH = 170;
		// The panel is a fixed 300 by 170 pixels centred on cx, starting at 27 % of height; it
		// does not grow with the text.
		g.fill(cx - panelW / 2, panelTop, cx + panelW / 2, panelTop + panelH, 0x66000000);
		g.renderOutline(cx - panelW / 2, panelTop, panelW, panelH, 0x66554433);

		String typeName = (type == FlagType.EXTENDED)
			? Component.translatable("block.renribex.professor_extended_core").getString()
			: Component.translatable("block.renribex.professor_outpost_core").getString();
		int ty = panelTop + 26;
		drawLine(g, font, cx, ty, Component.literal(typeName));
		ty += 28;
		FlagInfo i = this.info;
		if (i != null) {
			drawLine(g, font, cx, ty,
				Component.translatable("gui.renribex.flag.level", i.level, i.maxLevel));
			ty += 28;
			drawLine(g, font, cx, ty,
				Component.translatable("gui.renribex.flag.patrol", i.alive, i.desired));
			ty += 28;
			drawLine(g, font, cx, ty,
				Component.translatable("gui.renribex.flag.cost", i.cost));
			ty += 32;
			if (i.msg != null) {
				// msg is appended to a translation key, so each result code needs its own
				// message.renribex.flag.result entry; with no message the line is skipped.
				drawLine(g, font, cx, ty, Component.translatable("message.renribex.flag.result." + i.msg));
			}
		} else {
			drawLine(g, font, cx, ty, Component.translatable("gui.renribex.flag.loading"));
		}

		super.render(g, mx, my, partial);
	}

	private void drawLine(GuiGraphics g, Font font, int cx, int y, Component text) {
		g.drawString(font, text, cx - font.width(text) / 2, y, 0xF2E8D5);
	}

	// ---- cache ------------------------------------------------------------

	private static final Map<BlockPos, FlagInfo> LATEST = new HashMap<>();
	/**
	 * Five seconds, measured on the wall clock from when onInfo stored the reply.
	 */
	private static final long CACHE_TTL_MS = 5000L;

	private static class FlagInfo {
		int level, alive, desired, cost, maxLevel;
		String msg;
		long time;
	}

	/**
	 * Copies a reply into a new FlagInfo stamped with the current time and replaces any earlier
	 * entry for the same position; screens read it only on tick.
	 */
	public static void onInfo(ProfessorFlagInfoPacket pkt) {
		FlagInfo i = new FlagInfo();
		i.level = pkt.getLevel();
		i.alive = pkt.getAlive();
		i.desired = pkt.getDesired();
		i.cost = pkt.getCost();
		i.maxLevel = pkt.getMaxLevel();
		i.msg = pkt.getMsg();
		i.time = System.currentTimeMillis();
		LATEST.put(pkt.getPos(), i);
	}

	// ---- widgets ----------------------------------------------------------

	/** Button for the upgrade action; drawn greyed out while inactive. */
	private static class UpgradeButton extends AbstractWidget {
		private final Runnable action;
		UpgradeButton(int x, int y, int w, int h, Component msg, Runnable action) {
			super(x, y, w, h, msg);
			this.action = action;
		}
		/**
		 * Inactive wins over hover: a disabled button keeps its grey fill, outline and text even
		 * under the cursor.
		 */
		public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
			int bg = !this.active
				? 0x66444444
				: (this.isHovered() ? 0xCC3A3A6A : 0x992A2A50);
			g.fill(getX(), getY(), getX() + width, getY() + height, bg);
			g.renderOutline(getX(), getY(), width, height,
				!this.active ? 0xFF555555 : (this.isHovered() ? 0xFFCCAA66 : 0xFF554433));
			g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
				getX() + width / 2, getY() + (height - 8) / 2,
				!this.active ? 0xAA888888 : 0xFFEEDDBB);
		}
		/**
		 * Only a left click (button 0) on an active button runs the action; any other click
		 * returns false so the event can go elsewhere.
		 */
		public boolean mouseClicked(double mx, double my, int button) {
			if (button == 0 && this.active && this.isMouseOver(mx, my)) {
				action.run();
				return true;
			}
			return false;
		}
		protected void updateWidgetNarration(NarrationElementOutput output) {
			this.defaultButtonNarrationText(output);
		}
	}

	private static class ActionButton extends AbstractWidget {
		private final Runnable action;
		ActionButton(int x, int y, int w, int h, Component msg, Runnable action) {
			super(x, y, w, h, msg);
			this.action = action;
		}
		public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
			int bg = this.isHovered() ? 0xCC223344 : 0x99101822;
			g.fill(getX(), getY(), getX() + width, getY() + height, bg);
			g.renderOutline(getX(), getY(), width, height,
				this.isHovered() ? 0xFFCCAA66 : 0xFF554433);
			g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
				getX() + width / 2, getY() + (height - 8) / 2,
				this.isHovered() ? 0xFFEEDDBB : 0xE8DCC8);
		}
		public boolean mouseClicked(double mx, double my, int button) {
			if (button == 0 && this.isMouseOver(mx, my)) {
				action.run();
				return true;
			}
			return false;
		}
		protected void updateWidgetNarration(NarrationElementOutput output) {
			this.defaultButtonNarrationText(output);
		}
	}
}
