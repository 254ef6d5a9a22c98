package com.renribex.client;

import com.renribex.util.CompanionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Spectator-style camera sequence: letterbox overlay + a series of camera
 * stations around the chosen center, each held for an equal share of the duration.
 *
 * <p>Each station is a (radius, height, angle) tuple; the camera sits on a circle
 * around the target and always looks at the center. On open we drop the player into
 * spectator mode and reposition the local and server player every tick. On close we
 * restore game mode and teleport the player back to {@link CinematicSpec#returnPos}.
 */
@OnlyIn(Dist.CLIENT)
public class CinematicScreen extends Screen {

    private final CinematicSpec spec;
    private final Minecraft mc = Minecraft.getInstance();

    private BlockPos target;

    /** Y of the terrain beneath target — used as the camera height origin. */
    private int camCenterY = 0;

    private GameType originalGameType;
    private boolean restored = false;
    private int ticks = 0;

    public CinematicScreen(CinematicSpec spec) {
        super(Component.literal("Cinematic"));
        this.spec = spec;
    }

    // ---- init ----

    @Override
    public void init() {
        super.init();
        MinecraftServer srv = mc.getSingleplayerServer();
        ServerLevel ow = srv != null ? srv.getLevel(Level.OVERWORLD) : null;
        this.target = spec.center;

        // Camera flies at the terrain height of the dimension the player is in.
        // Fall back to the client level if the server level can't be fetched,
        // and to the target's own Y if there is no level at all.
        ServerLevel pLevel = srv != null ? srv.getLevel(mc.level.dimension()) : null;
        Level scanLevel = pLevel != null ? pLevel : mc.level;
        if (scanLevel != null) {
            // Station heights are measured from this ground level at the target's column, not from
            // the target's own Y.
            this.camCenterY = findSurfaceY(scanLevel, target.getX(), target.getZ());
        } else {
            this.camCenterY = target.getY();
        }

        // Capture original game type for restore on close. If the player is already
        // in spectator, recover the real type from their persistent data tag.
        GameType og = null;
        if (srv != null && mc.player != null) {
            ServerPlayer sp = srv.getPlayerList().getPlayer(mc.player.getUUID());
            if (sp != null) {
                // init also runs again when the window is resized; by then the player may already
                // be spectator, and only the saved tag still holds the real mode.
                if (sp.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
                    String saved = sp.getPersistentData().getString("emperor_cine_orig");
                    if (!saved.isEmpty()) og = GameType.byName(saved);
                } else {
                    og = sp.gameMode.getGameModeForPlayer();
                    // The mode is saved before spectator is queued, so a later init reads the real
                    // mode even after the switch.
                    sp.getPersistentData().putString("emperor_cine_orig", og.getName());
                    // Force spectator (fly/noclip)
                    srv.execute(() -> sp.setGameMode(GameType.SPECTATOR));
                }
            }
        }
        // Without an integrated server, or with no saved mode, restore falls back to survival.
        this.originalGameType = og != null ? og : GameType.SURVIVAL;

        // Snap local camera to first station immediately
        double[] s0 = spec.stations[0];
        // stations must hold at least one entry, or this throws.
        applyCamera(s0[0], s0[1], s0[2]);
    }

    /** Y just above the highest non-air block at (x, z), or sea level if there is none. */
    public static int findSurfaceY(Level level, int x, int z) {
        // The scan stops above the bottom layer, so a block only at the lowest Y is not found.
        // Example: grass topping out at Y 63 gives 64.
        int top = level.getMaxBuildHeight() - 1;
        int bottom = level.getMinBuildHeight();
        for (int y = top; y > bottom; y--) {
            if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        // A column of only air returns sea level.
        return level.getSeaLevel();
    }

    // ---- static enter ----

    /** Put the player into spectator at the given orbit point around their overworld home. */
    public static void enterSpectatorAt(Minecraft mc, double radius, double height, double angDeg) {
        MinecraftServer srv = mc.getSingleplayerServer();
        if (srv == null || mc.player == null) return;
        ServerPlayer sp = srv.getPlayerList().getPlayer(mc.player.getUUID());
        if (sp == null) return;

        // Try player's respawn (bed) position in OW; fall back to OW shared spawn.
        BlockPos home;
        // A bed spawn counts only when it is in the overworld, since the orbit is always placed
        // around an overworld point.
        if (sp.getRespawnPosition() != null && Level.OVERWORLD.equals(sp.getRespawnDimension())) {
            home = sp.getRespawnPosition();
        } else {
            ServerLevel ow = srv.getLevel(Level.OVERWORLD);
            home = ow != null ? ow.getSharedSpawnPos() : sp.blockPosition();
        }

        // Camera center = surface Y at home XZ
        Level lvl = srv.getLevel(Level.OVERWORLD);
        int camY = lvl != null ? findSurfaceY(lvl, home.getX(), home.getZ()) : home.getY();

        double centerX = home.getX() + 0.5;
        double centerZ = home.getZ() + 0.5;
        // Angle 0 puts the camera radius blocks along +X from the center, 90 along +Z.
        double a = Math.toRadians(angDeg);
        double cx = centerX + radius * Math.cos(a);
        double cz = centerZ + radius * Math.sin(a);
        double cy = camY + height;
        double dx = centerX - cx, dz = centerZ - cz;
        // The aim point is one block above the ground. Example: height 16 and radius 14 give dy of
        // -15 and a pitch of about 47 degrees downward.
        double dy = (camY + 1) - cy;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(Math.atan2(-dy, Math.hypot(dx, dz)));

        GameType og = sp.gameMode.getGameModeForPlayer();
        // Stores the current mode so a CinematicScreen opened afterwards can restore it even
        // though the player is then a spectator.
        sp.getPersistentData().putString("emperor_cine_orig", og.getName());
        final double fcx = cx, fcy = cy, fcz = cz;
        final float fy = yaw, fp = pitch;
        // Server changes are queued onto the server thread; the local player is moved right away
        // so the view jumps without waiting for sync.
        srv.execute(() -> {
            sp.setGameMode(GameType.SPECTATOR);
            sp.setPos(fcx, fcy, fcz);
            sp.setYRot(fy);
            sp.setXRot(fp);
            sp.setDeltaMovement(0, 0, 0);
        });
        mc.player.setPos(cx, cy, cz);
        mc.player.setYRot(yaw);
        mc.player.setXRot(pitch);
        mc.player.setDeltaMovement(0, 0, 0);
    }

    // ---- per-tick camera applier ----

    /** Place local + server player at (r, h, θ) — auto-yaw/pitch toward target center. */
    private void applyCamera(double radius, double height, double angDeg) {
        double centerX = target.getX() + 0.5;
        double centerZ = target.getZ() + 0.5;
        double a = Math.toRadians(angDeg);
        double cx = centerX + radius * Math.cos(a);
        double cz = centerZ + radius * Math.sin(a);
        double cy = camCenterY + height;
        double dx = centerX - cx, dz = centerZ - cz;
        // Camera height follows the ground but the aim follows the target's own Y. Example: target
        // Y 70, ground 64, height 16, radius 14 put the camera at Y 80 with a pitch of about 34
        // degrees down.
        double dy = (target.getY() + 0.5) - cy;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(Math.atan2(-dy, Math.hypot(dx, dz)));

        if (mc.player != null) {
            mc.player.setPos(cx, cy, cz);
            mc.player.setYRot(yaw);
            mc.player.setXRot(pitch);
            mc.player.setDeltaMovement(0, 0, 0);
        }

        MinecraftServer srv = mc.getSingleplayerServer();
        if (srv != null && mc.player != null) {
            final double fcx = cx, fcy = cy, fcz = cz;
            final float fyaw = yaw, fpitch = pitch;
            ServerPlayer sp = srv.getPlayerList().getPlayer(mc.player.getUUID());
            if (sp != null) {
                // Queued every tick so the server copy of the player follows the camera as well.
                srv.execute(() -> {
                    sp.setPos(fcx, fcy, fcz);
                    sp.setYRot(fyaw);
                    sp.setXRot(fpitch);
                    sp.setDeltaMovement(0, 0, 0);
                });
            }
        }
    }

    // ---- tick ----

    @Override
    public void tick() {
        // After restore the screen may still get ticks; this keeps it from moving the player back
        // into the orbit.
        if (restored) return;
        ticks++;
        int stCount = spec.stations.length;
        // Example: 360 ticks over 3 stations gives 120 each; since ticks is incremented first,
        // station 0 shows for ticks 1 to 119. The floor of 1 avoids a zero divisor when duration
        // is shorter than the station count, and the clamp holds the last station.
        int stationFrames = Math.max(1, spec.durationTicks / stCount);
        int st = Math.min(stCount - 1, ticks / stationFrames);
        double[] s = spec.stations[st];
        applyCamera(s[0], s[1], s[2]);

        if (spec.advanceTime) {
            MinecraftServer srv = mc.getSingleplayerServer();
            if (srv != null && mc.player != null) {
                Level dim = mc.player.level();
                ServerLevel sl = srv.getLevel(dim.dimension());
                // Day time moves by timeStep on every tick while the sequence runs.
                if (sl != null) srv.execute(() -> sl.setDayTime(sl.getDayTime() + spec.timeStep));
            }
        }

        if (ticks >= spec.durationTicks) {
            // Restore runs before closing; the restored flag makes any later call do nothing.
            restoreCamera();
            mc.setScreen(null);
        }
    }

    @Override
    public void onClose() {
        restoreCamera();
    }

    /** Restore game mode + teleport back to the return position. */
    private void restoreCamera() {
        if (restored) return;
        // Set before any work so a second call from tick or onClose cannot restore twice.
        restored = true;
        // Stop any BGM that was started for this cinematic.
        CinematicMusic.stop();
        MinecraftServer srv = mc.getSingleplayerServer();
        if (srv != null && mc.player != null) {
            ServerPlayer sp = srv.getPlayerList().getPlayer(mc.player.getUUID());
            if (sp != null) {
                // Copied into a local so the queued task uses the mode captured in init.
                GameType og = originalGameType;
                final double sx = spec.returnPos.getX() + 0.5;
                final double sy = spec.returnPos.getY();
                final double sz = spec.returnPos.getZ() + 0.5;
                srv.execute(() -> {
                    sp.setGameMode(og);
                    // Teleport into the server level matching the client's current dimension,
                    // falling back to the overworld, then to the player's own level.
                    ServerLevel dest = srv.getLevel(mc.level.dimension());
                    if (dest == null) dest = srv.getLevel(Level.OVERWORLD);
                    if (dest == null) dest = sp.serverLevel();
                    // Current rotation is kept, so the player faces where the last station looked.
                    sp.teleportTo(dest, sx, sy, sz, sp.getYRot(), sp.getXRot());
                    sp.setInvisible(false);
                    sp.setDeltaMovement(0, 0, 0);
                    // Let callers clean up per-mode state.
                    if (spec.onEnd != null) {
                        spec.onEnd.accept(srv, sp);
                    }
                    // Bring the player's companions along to the return position.
                    if (spec.bringCompanions) {
                        CompanionHelper.bringCompanionsHome(
                                srv, sp.getUUID(), dest, spec.returnPos);
                    }
                });
            }
        }

        // Move the local player back as well.
        if (mc.player != null) {
            // The local player is moved at once so the view leaves the orbit before the server
            // update arrives.
            mc.player.setPos(spec.returnPos.getX() + 0.5, spec.returnPos.getY(), spec.returnPos.getZ() + 0.5);
            mc.player.setInvisible(false);
        }
    }

    // ---- render ----

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Letterbox bars
        int bar = (int)(this.height * 0.09);
        // Each bar takes 9 percent of the height, e.g. 43 pixels on a 480 pixel tall screen.
        g.fill(0, 0, this.width, bar, 0xFF000000);
        g.fill(0, this.height - bar, this.width, this.height, 0xFF000000);

        // Fade in/out subtitle alpha
        int fa;
        if (ticks < 40) fa = ticks;
        else if (ticks > spec.durationTicks - 40) fa = spec.durationTicks - ticks;
        else fa = 40;
        // The fade spans 40 ticks at each end and is clamped to 0..40.
        fa = Math.max(0, Math.min(40, fa));
        float a = fa / 40f;
        // Alpha stays opaque; the subtitle fades by darkening toward black. Example: halfway
        // through the fade-in, red is 0x70.
        int r = (int)(0xE0 * a), gg = (int)(0xD0 * a), b = (int)(0xB0 * a);
        int col = 0xFF000000 | (r << 16) | (gg << 8) | b;

        // Draw subtitle: prefer raw text, else translation key.
        boolean hasSub = !spec.subtitleKey.isEmpty()
                || (spec.subtitleRaw != null && !spec.subtitleRaw.isEmpty());
        // subtitleKey must not be null, since isEmpty is called on it.
        if (hasSub) {
            Component sub = (spec.subtitleRaw != null && !spec.subtitleRaw.isEmpty())
                    ? Component.literal(spec.subtitleRaw)
                    : Component.translatable(spec.subtitleKey);
            int sw = this.font.width(sub);
            int sx = this.width / 2 - sw / 2;
            int sy = (int)(this.height * 0.80);
            g.drawString(this.font, sub, sx, sy, col);
        }

        // Intro blackout, fading out over its last 4 frames
        int ib = spec.introBlackFrames - ticks;
        if (ib > 0) {
            // Example: with 20 intro frames the screen is fully black through tick 15, then at 1,
            // 0.75, 0.5 and 0.25 opacity for ticks 16 to 19, and clear from tick 20.
            float ba = ticks < spec.introBlackFrames - 4
                    ? 1f : Math.max(0f, (spec.introBlackFrames - ticks) / 4f);
            // Only the alpha byte is set, so the fill is black at that opacity.
            int black = ((int)(ba * 255) & 0xFF) << 24;
            g.fill(0, 0, this.width, this.height, black);
        }
    }

    // ---- screen options ----

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Input is swallowed, Escape included, so only the timer in tick ends the sequence. Not
     * pausing keeps the integrated server running the queued moves.
     */
    @Override public boolean keyPressed(int k, int s, int m) { return true; }
    @Override public boolean charTyped(char c, int m) { return true; }
    @Override public boolean mouseClicked(double x, double y, int b) { return true; }
    @Override public boolean mouseDragged(double x, double y, int b, double dx, double dy) { return true; }
    @Override public boolean mouseScrolled(double x, double y, double scrollX, double d) { return true; }
}
