/*
 * Plays a black full-screen sequence with centred, wrapped translated text, then hands off to a
 * cinematic. Each render call advances a frame counter, and three phases follow from it: the text
 * fades in, holds, then the black backdrop and the text fade out together. When the hold ends, a
 * counter in the integrated server's player data rises and the client moves to the cinematic's
 * first point. At the last frame a CinematicScreen opens with a spec whose end callback gives
 * buffs, sets the time to morning and sends a message.
 */
package com.renribex.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class FateScreen extends Screen {

    // 총 290 프레임
    //   fateText 페이드인 70 + 유지 150 + fateText 페이드아웃 70
    private static final int FADE_IN  = 70;
    private static final int HOLD     = 150;
    private static final int FADE_OUT = 70;
    private static final int TOTAL    = FADE_IN + HOLD + FADE_OUT; // 290

    private int frames = 0;
    private boolean teleported = false;

    private final java.util.UUID pid;

    /**
     * Filled by init, which runs before the first render and again on every resize, so the wrap
     * always matches the current width.
     */
    private List<FormattedCharSequence> lines;

    public FateScreen(java.util.UUID pid) {
        super(Component.literal("Fate"));
        this.pid = pid;
    }

    @Override
    public void init() {
        super.init();
        Component text = Component.translatable("emperor.renribex.fate_text");
        // 좌우 40px 여백을 두고 줄바꿈
        lines = font.split(text, width - 80);
    }

    /**
     * Returning true pauses an integrated singleplayer game while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return true; }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        frames++;
        int W = width, H = height;

        // 전체 배경: 완전 검정 (게임 세계 안 보이게)
        float blackA;
        if (frames <= FADE_IN) {
            blackA = 1.0F; // 즉시 암전
        } else if (frames <= FADE_IN + HOLD) {
            blackA = 1.0F;
        } else {
            int t = frames - FADE_IN - HOLD;
            // Example: at frame 255, t = 35 and blackA = 1 - 35/70 = 0.5; it reaches 0 at frame
            // 290, and Math.max keeps any later frame at 0.
            blackA = Math.max(0, 1.0F - t / (float) FADE_OUT);
        }

        // Only the alpha byte is set on pure black, so 0.5 gives (int)127.5 = 127 and black =
        // 0x7F000000.
        int black = ((int)(blackA * 255) & 0xFF) << 24;
        g.fill(0, 0, W, H, black);

        // 텍스트: 페이드 알파
        float textA;
        if (frames <= FADE_IN) {
            // Example: frame 1 gives 1/70 and a = 3, so nothing is drawn; frame 2 gives a = 7, the
            // first visible text.
            textA = frames / (float) FADE_IN;
        } else if (frames <= FADE_IN + HOLD) {
            textA = 1.0F;
        } else {
            int t = frames - FADE_IN - HOLD;
            textA = Math.max(0, 1.0F - t / (float) FADE_OUT);
        }

        // The fade lowers the alpha byte while the colour stays 0xE8, 0xD8, 0xB0. At 0.5 the alpha
        // is 0x7F. The font draws alpha below 4 as opaque, so such frames skip the text.
        int a = (int)(0xFF * textA);
        int r = 0xE8, gg = 0xD8, b = 0xB0;
        int col = a << 24 | r << 16 | gg << 8 | b;

        int lineH = font.lineHeight + 10;
        int totalH = lines.size() * lineH;
        // Integer division centres the block: three rows of 19 pixels on a 240-pixel screen give
        // totalH = 57 and ty = 120 - 28 = 92.
        int ty = H / 2 - totalH / 2;
        int cx = W / 2;
        for (var line : lines) {
            int lw = font.width(line);
            if (a >= 4) g.drawString(font, line, cx - lw / 2, ty, col);
            ty += lineH;
        }

        // 유지 구간이 끝나는 시점에 grant + teleport 1회만
        if (!teleported && frames >= FADE_IN + HOLD) {
            grantService();
            // 시네마틱 첫 지점으로 미리 이동
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // These three numbers match the first stations row below and must change together with
            // it.
            com.renribex.client.CinematicScreen.enterSpectatorAt(mc, 14, 16, 35);
            teleported = true;
            prepared = true;
        }

        // 끝나면 리스폰 지점 기준 시네마틱을 한 번 연다
        if (!closed && frames >= TOTAL) {
            closed = true;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            net.minecraft.core.BlockPos bed = computeRespawn(mc);
            CinematicSpec spec = CinematicSpec.builder()
                    .center(bed)
                    .returnPos(bed)
                    .stations(new double[][]{
                            {14.0, 16.0, 35.0},
                            {20.0,  9.0, 150.0},
                            {11.0, 24.0, 265.0}})
                    .subtitleKey("emperor.renribex.cinematic_text")
                    .durationTicks(360)
                    .timeStep(700L)
                    .advanceTime(true)
                    .introBlackFrames(0)
                    .bringCompanions(true)
                    .onEnd((srv, sp) -> {
                        // 승천 보상 버프 (7200틱)
                        sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 7200, 1));
                        // Amplifier 1 means level II, and 7200 ticks is six minutes at 20 ticks
                        // per second.
                        sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 7200, 1));
                        sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.REGENERATION, 7200, 1));
                        sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                                com.renribex.ModEffects.BATTLE_HARDENED_VETERAN, 7200, 0));
                        // 오버월드 시간을 아침으로
                        net.minecraft.server.level.ServerLevel ow = srv.getLevel(net.minecraft.world.level.Level.OVERWORLD);
                        if (ow != null) ow.setDayTime(1000L);
                        sp.sendSystemMessage(Component.translatable("emperor.renribex.msg.home_warhammer"));
                    })
                    .build();
            mc.setScreen(new com.renribex.client.CinematicScreen(spec));
        }
    }

    /**
     * Falls back in order: without an integrated server, BlockPos.ZERO; then the player's
     * overworld respawn point; then the overworld shared spawn; then the client player's block
     * position, or ZERO if there is no player.
     */
    private static net.minecraft.core.BlockPos computeRespawn(net.minecraft.client.Minecraft mc) {
        var srv = mc.getSingleplayerServer();
        if (srv == null) return net.minecraft.core.BlockPos.ZERO;
        var sp = mc.player != null
                ? srv.getPlayerList().getPlayer(mc.player.getUUID())
                : null;
        if (sp != null && sp.getRespawnPosition() != null
                && net.minecraft.world.level.Level.OVERWORLD.equals(sp.getRespawnDimension())) {
            return sp.getRespawnPosition();
        }
        net.minecraft.server.level.ServerLevel srvOw =
                srv.getLevel(net.minecraft.world.level.Level.OVERWORLD);
        if (srvOw != null) return srvOw.getSharedSpawnPos();
        return mc.player != null ? mc.player.blockPosition() : net.minecraft.core.BlockPos.ZERO;
    }

    private boolean prepared = false; // grant+teleport 완료 후 TOTAL 틱 기다림
    private boolean closed   = false; // CinematicScreen 한 번만 열기

    /**
     * Adds one to the player's "emperor_service" integer, and getInt reads a missing key as 0, so
     * the first grant stores 1. It acts only in singleplayer when the server-side player is found;
     * otherwise nothing is recorded.
     */
    private void grantService() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.getSingleplayerServer() != null && mc.player != null) {
            var srv = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
            if (srv != null) {
                // persistent은 main thread어야
                mc.getSingleplayerServer().execute(() -> {
                    var tag = srv.getPersistentData();
                    tag.putInt("emperor_service", tag.getInt("emperor_service") + 1);
                });
            }
        }
    }

    /**
     * Both input handlers swallow every key and click without calling super, so Escape cannot
     * close the screen and the sequence cannot be skipped.
     */
    @Override
    public boolean keyPressed(int key, int scan, int mods) { return true; }

    @Override
    public boolean mouseClicked(double mx, double my, int button) { return true; }
}
