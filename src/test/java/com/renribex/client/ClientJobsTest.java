/*
 * Drives the mod's client-side features end to end through the shared Launcher host, acting
 * through screens, packets and ticks and asserting on what the client shows or plays. Most tests
 * start with enter, which puts the player in a distant x band of their own so one test's blocks
 * and entities do not reach another. Recording stands in for GuiGraphics so a test can count a
 * frame's fills and blits and read its strings, and layer finds a registered GUI layer by id so it
 * can be drawn into a Recording. Config, affection, day time, respawn point, inventory and
 * equipment are all global state shared with later tests, so each test saves what it changes and
 * puts it back in finally.
 */
package com.renribex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.ModBlocks;
import com.renribex.ModEffects;
import com.renribex.ModEntities;
import com.renribex.ModItems;
import com.renribex.ModMenuTypes;
import com.renribex.block.CinematicBeaconBlockEntity;
import com.renribex.block.OrcOutpostBlock;
import com.renribex.block.OrcOutpostBlockEntity;
import com.renribex.config.CinematicBeaconConfig;
import com.renribex.config.StructureCinematicConfig;
import com.renribex.entity.GoblinEntity;
import com.renribex.entity.JetboardEntity;
import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.menu.OrcTradeMenu;
import com.renribex.network.CameraShakePacket;
import com.renribex.network.InvasionHudPacket;
import com.renribex.network.ModNetwork;
import com.renribex.world.OrcOutpostType;
import com.renribex.world.ProfessorGlobalData;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.minecraft.client.DeltaTracker;

import org.junit.jupiter.api.Test;

/** J38 to J42: the client-only jobs, in the region x 600000..700000. */
class ClientJobsTest {

    /** A frame's GUI drawing, recorded (the host's GuiGraphics draws nothing). */
    static final class Recording extends GuiGraphics {
        /**
         * Holds every string passed to either drawString overload, in draw order. Component text
         * is stored through getString().
         */
        final List<String> texts = new ArrayList<>();
        /**
         * Counts fill calls. The override does not pass them on to the base class.
         */
        int fills;
        /**
         * Counts calls to this nine-argument blit overload only. Calls to other blit overloads are
         * not counted.
         */
        int blits;

        @Override
        public void fill(int minX, int minY, int maxX, int maxY, int color) {
            fills++;
        }

        @Override
        public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                int textureWidth, int textureHeight) {
            blits++;
        }

        @Override
        public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
            texts.add(text);
            // Still calls the base method, so callers get its return value as usual.
            return super.drawString(font, text, x, y, color, dropShadow);
        }

        @Override
        public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
            texts.add(text.getString());
            return super.drawString(font, text, x, y, color, dropShadow);
        }
    }

    /** Puts the player, in survival and at full health, at (x, 64, z) with no screen open. */
    private static ServerPlayer enter(Launcher l, int x, int z) {
        // Closing any open screen first keeps a screen left by an earlier test from catching the
        // clicks and assertions that follow.
        Minecraft.getInstance().setScreen(null);
        ServerPlayer p = l.player();
        p.setGameMode(GameType.SURVIVAL);
        p.setHealth(p.getMaxHealth());
        // Centring the player on the block makes blockPosition() later read back exactly (x, 64,
        // z), which the tests compare against.
        p.teleportTo(l.server.overworld(), x + 0.5, 64, z + 0.5, 0, 0);
        l.tick();
        return p;
    }

    private static void click(AbstractWidget w) {
        // Presses the left button (0) one pixel inside the widget's top-left corner, through the
        // open screen's mouseClicked, so the screen's own routing decides which child receives the
        // click.
        Minecraft.getInstance().screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
    }

    private static AbstractWidget button(String key) {
        // Returns the first child widget whose message toString() equals the key. A missing button
        // throws an AssertionError naming the screen, instead of returning null.
        for (GuiEventListener c : Minecraft.getInstance().screen.children()) {
            if (c instanceof AbstractWidget w && w.getMessage().toString().equals(key)) return w;
        }
        throw new AssertionError("no button " + key + " on " + Minecraft.getInstance().screen);
    }

    @SuppressWarnings("unchecked")
    private static List<SoundInstance> playing() throws ReflectiveOperationException {
        // Reads the sound manager's private playing field by reflection. getDeclaredField only
        // finds the field if the manager's runtime class declares it itself.
        Field f = Minecraft.getInstance().getSoundManager().getClass().getDeclaredField("playing");
        f.setAccessible(true);
        return (List<SoundInstance>) f.get(Minecraft.getInstance().getSoundManager());
    }

    /**
     * Takes a snapshot of the live beacon config before a test edits it. The scalar fields are
     * copied by value, and stations keeps the same array reference.
     */
    private static CinematicBeaconConfig.Config copy(CinematicBeaconConfig.Config c) {
        CinematicBeaconConfig.Config o = new CinematicBeaconConfig.Config();
        o.enabled = c.enabled;
        o.durationTicks = c.durationTicks;
        o.cooldownTicks = c.cooldownTicks;
        o.proximity = c.proximity;
        o.introBlack = c.introBlack;
        o.endSuppressTicks = c.endSuppressTicks;
        o.stations = c.stations;
        return o;
    }

    private static LayeredDrawLayer layer(Launcher l, ResourceLocation id) {
        for (RegisterGuiLayersEvent.NamedLayer n : l.guiLayers) {
            // Wraps the layer so a test draws it with one argument, using DeltaTracker.ONE for its
            // timing. An unregistered id fails the test.
            if (n.name().equals(id)) return g -> n.layer().render(g, DeltaTracker.ONE);
        }
        throw new AssertionError("GUI layer " + id + " not registered");
    }

    private interface LayeredDrawLayer {
        void render(GuiGraphics g);
    }

    /**
     * Edits a beacon through its screen, then walks up to the beacon and checks the whole
     * cinematic: the title, the music, the camera aim, spectator mode while it runs, and the
     * return to survival afterwards.
     */
    @Test
    void beaconScreenSavesAndApproachPlaysTheCinematic() throws Exception {
        // J38
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        // The screen below writes to the live config, so this copy is what finally saves back.
        CinematicBeaconConfig.Config before = copy(CinematicBeaconConfig.getConfig());
        // No pause after an earlier cinematic (endSuppressTicks is not on the screen).
        CinematicBeaconConfig.getConfig().endSuppressTicks = 0;
        ServerPlayer p = enter(l, 600000, 0);
        // The beacon stands 30 blocks from the start point, so the player begins outside any
        // trigger radius.
        BlockPos beacon = new BlockPos(600000, 64, 30);
        level.setBlockAndUpdate(beacon, ModBlocks.CINEMATIC_BEACON.get().defaultBlockState());
        try {
            // The right click runs on the client first, where the block opens its screen; it comes
            // from within reach, and the player steps back before the next tick.
            p.teleportTo(level, 600000.5, 64, 25.5, 0, 0);
            p.gameMode.useItemOn(p, mc.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(beacon), Direction.UP, beacon, false));
            assertInstanceOf(CinematicBeaconConfigScreen.class, mc.screen);
            List<EditBox> boxes = mc.screen.children().stream()
                    .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
            // The boxes are filled in on-screen order. The asserts after saving show that box 0 is
            // the name, box 1 the duration, box 3 the proximity and box 4 the music id.
            boxes.get(0).setValue("Gate of Dawn");
            boxes.get(1).setValue("40");
            boxes.get(2).setValue("0");
            boxes.get(3).setValue("5");
            boxes.get(4).setValue("gun_shot");
            click(button("gui.renribex.beacon.redstone_off"));
            click(button("gui.renribex.beacon.redstone_on"));
            click(button("gui.renribex.beacon.save"));
            // The beacon centre is at z 30.5, so stepping back to z 0.5 puts the player 30 blocks
            // away before the tick that applies the new proximity of 5.
            p.teleportTo(level, 600000.5, 64, 0.5, 0, 0);
            assertNull(mc.screen);
            // One tick lets the server apply the save.
            l.tick();

            CinematicBeaconBlockEntity be = (CinematicBeaconBlockEntity) level.getBlockEntity(beacon);
            assertEquals("Gate of Dawn", be.getName());
            assertFalse(be.getRedstoneMode());
            assertEquals("gun_shot", be.getMusic());
            assertEquals(40, CinematicBeaconConfig.getConfig().durationTicks);
            assertEquals(5, CinematicBeaconConfig.getConfig().proximity);

            // Walking up to 3 blocks of it plays the cinematic with its name and music.
            p.teleportTo(level, 600000.5, 64, 27.5, 0, 0);
            // At z 27.5 the player is 3 blocks from the beacon centre at z 30.5, inside the
            // proximity of 5 saved above, and a single tick is enough to trigger.
            l.tick();
            assertInstanceOf(CinematicScreen.class, mc.screen);
            // The camera looks at the beacon it circles.
            Vec3 aim = Vec3.atCenterOf(beacon).subtract(mc.player.position()).normalize();
            // A dot product of 1 (within 1e-3) between the look vector and the unit vector to the
            // beacon centre means the camera points straight at the beacon.
            assertEquals(1.0, mc.player.getLookAngle().dot(aim), 1e-3);
            Recording frame = new Recording();
            mc.screen.render(frame, 0, 0, 1f);
            assertTrue(frame.texts.contains("Gate of Dawn"), frame.texts.toString());
            // The music box value gun_shot is played under the sound id renribex:gun_shot.
            assertTrue(playing().stream().anyMatch(s -> s.getLocation().toString().equals("renribex:gun_shot")));
            l.tick();
            // Spectator mode only shows after one more tick.
            assertEquals(GameType.SPECTATOR, p.gameMode.getGameModeForPlayer());

            // 45 ticks run past the 40-tick duration saved above, so by now the cinematic has
            // ended.
            l.tick(45);
            assertNull(mc.screen);
            assertEquals(GameType.SURVIVAL, p.gameMode.getGameModeForPlayer());
            // The player is back on the block they walked up to, not where the camera finished.
            assertEquals(new BlockPos(600000, 64, 27), p.blockPosition());
            assertTrue(playing().isEmpty());
        } finally {
            mc.setScreen(null);
            level.setBlockAndUpdate(beacon, Blocks.AIR.defaultBlockState());
            // Saving the snapshot writes it back, so this test's duration and proximity cannot
            // carry into a later one.
            CinematicBeaconConfig.save(before);
        }
    }

    @Test
    void beaconRulesRadiusCooldownRedstoneAndMusic() throws Exception {
        // J38: the rules the trigger, the screen and the music rest on.
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        CinematicBeaconConfig.Config before = copy(CinematicBeaconConfig.getConfig());
        // The music file's name has a space and capitals. Later the played id is
        // renribex:music_battletheme, so the name is lower-cased and the space dropped.
        Path ogg = CinematicMusicPacks.MUSIC_DIR.resolve("Battle Theme.ogg");
        ServerPlayer p = enter(l, 610000, 0);
        BlockPos beacon = new BlockPos(610000, 64, 30);
        level.setBlockAndUpdate(beacon, ModBlocks.CINEMATIC_BEACON.get().defaultBlockState());
        CinematicBeaconBlockEntity be = (CinematicBeaconBlockEntity) level.getBlockEntity(beacon);
        try {
            // Out-of-range and empty entries keep the previous values. The right click comes from
            // within reach, and the player steps back before the next tick.
            p.teleportTo(level, 610000.5, 64, 25.5, 0, 0);
            p.gameMode.useItemOn(p, mc.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(beacon), Direction.UP, beacon, false));
            List<EditBox> boxes = mc.screen.children().stream()
                    .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
            // The asserts after saving show that duration, cooldown and proximity all keep their
            // earlier values with these entries.
            boxes.get(1).setValue("5");
            boxes.get(2).setValue("");
            boxes.get(3).setValue("99");
            boxes.get(4).setValue("Battle Theme");
            click(button("gui.renribex.beacon.save"));
            p.teleportTo(level, 610000.5, 64, 0.5, 0, 0);
            l.tick();
            CinematicBeaconConfig.Config cfg = CinematicBeaconConfig.getConfig();
            assertEquals(before.durationTicks, cfg.durationTicks);
            assertEquals(before.cooldownTicks, cfg.cooldownTicks);
            assertEquals(before.proximity, cfg.proximity);
            // From here on the live config is set directly, not through the screen: a 20-tick
            // cinematic, no cooldown, no pause after a cinematic, and a radius of 4.
            cfg.durationTicks = 20;
            cfg.cooldownTicks = 0;
            cfg.endSuppressTicks = 0;
            cfg.proximity = 4;

            // Outside the radius nothing fires; inside it the beacon plays the pack's music file.
            Files.createDirectories(ogg.getParent());
            // The test only needs the file to exist; it is written with no contents.
            Files.write(ogg, new byte[0]);
            // At z 25.5 the player is 5 blocks from the beacon centre, just outside the radius of
            // 4.
            p.teleportTo(level, 610000.5, 64, 25.5, 0, 0);
            l.tick();
            assertNull(mc.screen);
            // At z 27.5 the distance is 3, inside the radius.
            p.teleportTo(level, 610000.5, 64, 27.5, 0, 0);
            l.tick();
            assertInstanceOf(CinematicScreen.class, mc.screen);
            assertTrue(playing().stream().anyMatch(s -> s.getLocation().toString().equals("renribex:music_battletheme")));
            // 25 ticks run past the 20-tick duration.
            l.tick(25);
            assertNull(mc.screen);

            // Within the cooldown a new approach is blocked.
            cfg.cooldownTicks = 1000;
            // Stepping away to z 10.5 and back makes a fresh approach, which the 1000-tick
            // cooldown then blocks.
            p.teleportTo(level, 610000.5, 64, 10.5, 0, 0);
            l.tick();
            p.teleportTo(level, 610000.5, 64, 28.5, 0, 0);
            l.tick();
            assertNull(mc.screen);

            // Redstone mode: approach alone does nothing, the rising edge fires (cooldown off).
            cfg.cooldownTicks = 0;
            be.setRedstoneMode(true);
            // With a music id that matches no sound, the cinematic still runs but plays nothing,
            // as the empty playing list shows below.
            be.setMusic("no_such_sound");
            // With redstone mode on, this walk in and out does not trigger, even with the cooldown
            // at 0.
            p.teleportTo(level, 610000.5, 64, 10.5, 0, 0);
            l.tick();
            p.teleportTo(level, 610000.5, 64, 27.5, 0, 0);
            l.tick();
            assertNull(mc.screen);
            // A redstone block on the east neighbour powers the beacon, and that rising edge
            // starts the cinematic.
            level.setBlockAndUpdate(beacon.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState());
            l.tick();
            assertInstanceOf(CinematicScreen.class, mc.screen);
            assertTrue(playing().isEmpty());
            // Lets the 20-tick cinematic finish before cleanup.
            l.tick(25);
        } finally {
            mc.setScreen(null);
            Files.deleteIfExists(ogg);
            level.setBlockAndUpdate(beacon.relative(Direction.EAST), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(beacon, Blocks.AIR.defaultBlockState());
            CinematicBeaconConfig.save(before);
        }
    }

    @Test
    void beaconConfigFileKeepsDefaultsForWhatItLacks() throws Exception {
        // J38: missing keys keep defaults, short stations are skipped, broken JSON gives all defaults.
        Launcher.get();
        CinematicBeaconConfig.Config before = copy(CinematicBeaconConfig.getConfig());
        // This is the file CinematicBeaconConfig.load reads. The test overwrites it and relies on
        // save(before) in finally to write it back.
        Path file = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("renribex").resolve("cinematic_beacon.json");
        try {
            // The station [1, 2] has only two numbers, so it is skipped. [4, 5, 6] is kept, which
            // leaves one station whose third value is 6.0.
            Files.writeString(file, "{\"proximity\": 3, \"enabled\": false, \"stations\": [[1, 2], [4, 5, 6]]}");
            CinematicBeaconConfig.load();
            CinematicBeaconConfig.Config cfg = CinematicBeaconConfig.getConfig();
            assertEquals(3, cfg.proximity);
            assertFalse(cfg.enabled);
            // durationTicks is not in the file, so it keeps its default of 320.
            assertEquals(320, cfg.durationTicks);
            assertEquals(1, cfg.stations.length);
            assertEquals(6.0, cfg.stations[0][2]);
            // Text that does not parse resets every field, so enabled goes back to true and
            // proximity to 8, even though the previous load had changed both.
            Files.writeString(file, "{ not json");
            CinematicBeaconConfig.load();
            assertTrue(CinematicBeaconConfig.getConfig().enabled);
            assertEquals(8, CinematicBeaconConfig.getConfig().proximity);
        } finally {
            CinematicBeaconConfig.save(before);
        }
    }

    @Test
    void enteringAStructurePlaysItsCinematic() throws Exception {
        // J38: structure cinematic
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        StructureCinematicConfig.Config cfg = StructureCinematicConfig.getConfig();
        // The live structure config is shortened to 30 ticks, and finally puts the old duration
        // back.
        int duration = cfg.duration;
        cfg.duration = 30;
        Structure outpost = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
                .get(ResourceLocation.withDefaultNamespace("pillager_outpost"));
        ServerPlayer p = enter(l, 650000, 0);
        try {
            // Registers a pillager outpost start directly in the structure manager, spanning x
            // 650010 to 650040 and z -10 to 10, so no world generation is needed. The player at x
            // 650020.5, z 0.5 stands inside it.
            level.structureManager().addStart(new StructureStart(outpost,
                    new BoundingBox(650010, 60, -10, 650040, 80, 10)));
            p.teleportTo(level, 650020.5, 64, 0.5, 0, 0);
            l.tick();
            assertInstanceOf(CinematicScreen.class, mc.screen);
            Recording frame = new Recording();
            mc.screen.render(frame, 0, 0, 1f);
            // The title text comes from the outpost's structure id.
            assertTrue(frame.texts.contains("structure.minecraft.pillager_outpost"), frame.texts.toString());
            // 35 ticks run past the 30-tick duration.
            l.tick(35);
            assertNull(mc.screen);
            // The player is left on the block where they entered, in survival.
            assertEquals(new BlockPos(650020, 64, 0), p.blockPosition());
            assertEquals(GameType.SURVIVAL, p.gameMode.getGameModeForPlayer());
        } finally {
            cfg.duration = duration;
            mc.setScreen(null);
        }
    }

    /** Brings the player near death with the professor's favour low, and ticks until a screen opens. */
    private static void nearDeath(Launcher l, ServerPlayer p) {
        // Removes the orc_emperor_cd entry from the player's persistent data first, so a value
        // left by an earlier call does not affect this one.
        p.getPersistentData().remove("orc_emperor_cd");
        p.setHealth(3f);
        // Ticks at most 21 times and stops as soon as any screen is open. A caller that expects no
        // screen finds out only after all 21 ticks.
        for (int i = 0; i < 21 && Minecraft.getInstance().screen == null; i++) l.tick();
    }

    @Test
    void nearDeathOpensTheEmperorThenFateThenTheCinematic() throws Exception {
        // J39
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        ProfessorGlobalData gd = ProfessorGlobalData.get(level);
        float affection = gd.getAffection();
        long dayTime = level.getDayTime();
        ServerPlayer p = enter(l, 620000, 0);
        BlockPos bed = new BlockPos(620000, 64, 20);
        BlockPos oldBed = p.getRespawnPosition();
        net.minecraft.resources.ResourceKey<Level> oldDim = p.getRespawnDimension();
        // The bed position is set with the forced flag on and no chat message. This is where the
        // player is expected to end up.
        p.setRespawnPosition(Level.OVERWORLD, bed, 0f, true, false);
        try {
            // Zero affection gives the low favour the near-death dialogue needs.
            gd.setAffection(0f);
            // suppressed is static, so a LEAVE from an earlier test would otherwise keep the
            // dialogue away.
            NearDeathDialogueHandler.suppressed = false;
            // Starts with no service points, which is why HOME does nothing below.
            p.getPersistentData().remove("emperor_service");
            nearDeath(l, p);
            assertInstanceOf(EmperorDialogueScreen.class, mc.screen);
            // HOME costs a service point the player does not have yet: the click does nothing.
            click(button("emperor.renribex.choice.home"));
            assertInstanceOf(EmperorDialogueScreen.class, mc.screen);
            click(button("emperor.renribex.choice.serve"));
            Screen fate = assertInstanceOf(FateScreen.class, mc.screen);
            int from = p.receivedMessages.size();
            // FateScreen moves on through render calls, not ticks. 290 frames drawn into a plain
            // GuiGraphics bring it to the cinematic.
            for (int i = 0; i < 290; i++) fate.render(new GuiGraphics(), 0, 0, 1f);
            assertInstanceOf(CinematicScreen.class, mc.screen);
            // 365 ticks let the cinematic and its reward run to the end.
            l.tick(365);

            assertNull(mc.screen);
            // Choosing SERVE earned one service point.
            assertEquals(1, p.getPersistentData().getInt("emperor_service"));
            assertTrue(p.hasEffect(ModEffects.BATTLE_HARDENED_VETERAN));
            assertEquals(GameType.SURVIVAL, p.gameMode.getGameModeForPlayer());
            assertEquals(bed, p.blockPosition());
            // The reward sets the morning (1000); the few ticks since have moved it on.
            assertTrue(level.getDayTime() >= 1000L && level.getDayTime() < 1020L, "" + level.getDayTime());
            // messagesSince(from) covers only messages received after the fate screen opened.
            assertTrue(l.messagesSince(from).contains("emperor.renribex.msg.home_warhammer"));
        } finally {
            mc.setScreen(null);
            gd.setAffection(affection);
            level.setDayTime(dayTime);
            p.removeAllEffects();
            p.setRespawnPosition(oldDim, oldBed, 0f, false, false);
            p.setHealth(p.getMaxHealth());
        }
    }

    @Test
    void emperorHomeSpendsAServicePointAndLeaveKeepsHimAway() throws Exception {
        // J39: HOME with a service point; LEAVE suppresses the dialogue.
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        ProfessorGlobalData gd = ProfessorGlobalData.get(level);
        float affection = gd.getAffection();
        ServerPlayer p = enter(l, 630000, 0);
        BlockPos bed = new BlockPos(630000, 64, 40);
        BlockPos oldBed = p.getRespawnPosition();
        net.minecraft.resources.ResourceKey<Level> oldDim = p.getRespawnDimension();
        p.setRespawnPosition(Level.OVERWORLD, bed, 0f, true, false);
        try {
            gd.setAffection(0f);
            NearDeathDialogueHandler.suppressed = false;
            // One service point, so HOME can be paid for this time.
            p.getPersistentData().putInt("emperor_service", 1);
            nearDeath(l, p);
            int from = p.receivedMessages.size();
            // HOME closes the dialogue at once, and the next tick moves the player to the bed at z
            // 40.
            click(button("emperor.renribex.choice.home"));
            assertNull(mc.screen);
            l.tick();
            assertEquals(bed, p.blockPosition());
            // The point was spent, so the count is back to 0.
            assertEquals(0, p.getPersistentData().getInt("emperor_service"));
            assertTrue(l.messagesSince(from).contains("emperor.renribex.msg.home"));

            nearDeath(l, p);
            click(button("emperor.renribex.choice.leave"));
            assertNull(mc.screen);
            // With suppressed now set by LEAVE, the helper runs all 21 ticks and no screen opens.
            nearDeath(l, p);
            assertNull(mc.screen);
        } finally {
            // suppressed outlives the test, so finally clears it whatever happened.
            NearDeathDialogueHandler.suppressed = false;
            mc.setScreen(null);
            gd.setAffection(affection);
            p.setRespawnPosition(oldDim, oldBed, 0f, false, false);
            p.setHealth(p.getMaxHealth());
        }
    }

    @Test
    void everyRendererRendersOnceWithABalancedPoseStack() throws Exception {
        // J41
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        enter(l, 640000, 0);
        // One buffer source takes every draw and is never flushed; only the pose stack is checked.
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        List<Entity> spawned = new ArrayList<>();
        // x moves 4 blocks for each entity and block, so none overlap.
        int x = 640000;
        try {
            // Every entity type of the mod has a renderer, and each renders one frame.
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("renribex")) continue;
                @SuppressWarnings("unchecked")
                EntityRenderer<Entity> r = (EntityRenderer<Entity>) l.renderers.get(type);
                assertTrue(r != null, "no renderer for " + type);
                // Made, not added: a frame needs no ticking entities (and no grenades near the player).
                Entity e = type.create(level);
                e.moveTo(x += 4, 64, 10, 0, 0);
                spawned.add(e);
                PoseStack pose = new PoseStack();
                // top is the pose at the base of the stack. If a renderer's pushes and pops do not
                // pair up, last() ends on a different object.
                PoseStack.Pose top = pose.last();
                // Renders with yaw 0 and partial tick 0.5 at full brightness.
                r.render(e, 0f, 0.5f, pose, buffers, LightTexture.FULL_BRIGHT);
                assertSame(top, pose.last(), "pose stack left unbalanced by " + r);
                // Nothing is left moved for the shadow and fire drawn after it.
                assertEquals(new org.joml.Vector3f(), top.pose().getTranslation(new org.joml.Vector3f()),
                        "pose left moved by " + r);
            }
            // Every block with a block entity renderer, placed and rendered.
            java.util.Set<Object> renderedTypes = new java.util.HashSet<>();
            boolean strongholdCentred = false;
            for (Block block : BuiltInRegistries.BLOCK) {
                if (!(block instanceof EntityBlock)) continue;
                BlockPos pos = new BlockPos(x += 4, 64, 20);
                level.setBlockAndUpdate(pos, block.defaultBlockState());
                BlockEntity be = level.getBlockEntity(pos);
                @SuppressWarnings("unchecked")
                BlockEntityRenderer<BlockEntity> r = be == null ? null : (BlockEntityRenderer<BlockEntity>) l.renderers.get(be.getType());
                // Blocks that made no block entity, or whose type has no registered renderer, are
                // placed and removed without drawing.
                if (r != null) {
                    // The model is drawn in the innermost pose: the one the first pop leaves.
                    org.joml.Matrix4f[] drawn = new org.joml.Matrix4f[1];
                    PoseStack pose = new PoseStack() {
                        @Override
                        public void popPose() {
                            // Only the first pop is recorded; every later pop passes straight
                            // through.
                            if (drawn[0] == null) drawn[0] = new org.joml.Matrix4f(last().pose());
                            super.popPose();
                        }
                    };
                    PoseStack.Pose top = pose.last();
                    r.render(be, 0.5f, pose, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                    assertSame(top, pose.last(), "pose stack left unbalanced by " + r);
                    renderedTypes.add(be.getType());
                    // A stronghold core, placed facing north, is turned and still has its centre (4, 10.5 px)
                    // on the block's centre, as it has facing south.
                    if (be instanceof OrcOutpostBlockEntity core && core.getOutpostType() == OrcOutpostType.STRONGHOLD) {
                        assertEquals(Direction.NORTH, be.getBlockState().getValue(OrcOutpostBlock.FACING));
                        // The model point (0.25, 0, 0.65625) in block units is mapped through the
                        // recorded matrix. Both x and z must land on 0.5, within 1e-5.
                        org.joml.Vector3f centre = drawn[0].transformPosition(
                                new org.joml.Vector3f(4 / 16f, 0, 10.5f / 16f));
                        assertEquals(0.5f, centre.x, 1e-5f, "stronghold centre x");
                        assertEquals(0.5f, centre.z, 1e-5f, "stronghold centre z");
                        strongholdCentred = true;
                    }
                }
                // Each block is cleared right after its check, so the next placement starts from
                // air.
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            }
            // Every block entity renderer the host registered must have been reached through some
            // placed block. Entity renderer keys are skipped because the first loop covers them.
            for (Object key : l.renderers.keySet()) {
                if (!(key instanceof EntityType)) assertTrue(renderedTypes.contains(key), "not rendered: " + key);
            }
            // Exactly four block entity types were drawn.
            assertEquals(4, renderedTypes.size());
            assertTrue(strongholdCentred);
            // Every item with its own (GeckoLib) renderer, asked for it as the client does.
            int renderedItems = 0;
            for (Item item : BuiltInRegistries.ITEM) {
                List<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> ext = new ArrayList<>();
                // A collecting consumer gathers every extensions object the item hands over. Items
                // that add none, or whose custom renderer is null, are skipped.
                item.initializeClient(ext::add);
                for (var x1 : ext) {
                    if (x1.getCustomRenderer() == null) continue;
                    PoseStack pose = new PoseStack();
                    PoseStack.Pose top = pose.last();
                    x1.getCustomRenderer().renderByItem(new ItemStack(item), ItemDisplayContext.GROUND, pose, buffers,
                            LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                    assertSame(top, pose.last(), "pose stack left unbalanced by " + x1.getCustomRenderer());
                    renderedItems++;
                }
            }
            // The mod bench, the boomerang shield and the two professor flag items.
            assertEquals(4, renderedItems);
        } finally {
            // The made entities were never added to the level; discard marks each one removed.
            spawned.forEach(Entity::discard);
        }
    }

    @Test
    void hudLayersAndCosmeticsDrawForTheirState() throws Exception {
        // J40
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer p = enter(l, 660000, 0);
        // The chest item is kept so finally can put it back after the exoskeleton test.
        ItemStack chest = p.getItemBySlot(EquipmentSlot.CHEST);
        List<Entity> spawned = new ArrayList<>();
        try {
            // Orc marker: a goblin 6 blocks ahead gets a diamond; behind the camera it gets none.
            GoblinEntity goblin = ModEntities.GOBLIN.get().create(level);
            // With yaw 0 the camera faces +z, so the goblin at z 6.5 is in front of it.
            goblin.moveTo(660000.5, 64, 6.5, 0, 0);
            level.addFreshEntity(goblin);
            spawned.add(goblin);
            Recording frame = new Recording();
            layer(l, OrcMarkerOverlay.OVERLAY_ID).render(frame);
            // A visible marker draws as two fills.
            assertEquals(2, frame.fills);
            goblin.moveTo(660000.5, 64, -5.5, 0, 0);
            // The old coordinates are set to the new spot as well, so neither the current nor the
            // previous position is the earlier one at z 6.5.
            goblin.xOld = goblin.getX(); goblin.yOld = goblin.getY(); goblin.zOld = goblin.getZ();
            frame = new Recording();
            layer(l, OrcMarkerOverlay.OVERLAY_ID).render(frame);
            assertEquals(0, frame.fills);
            // The goblin is brought back in front, 3 blocks ahead, for the hit below.
            goblin.moveTo(660000.5, 64, 3.5, 0, 0);

            // Helmet HUD: the clock module shows the time; the analyzer turns a hit into a popup.
            ItemStack exo = new ItemStack(ModItems.ORC_EXOSKELETON.get());
            ExoskeletonModules.addModule(exo, ExoskeletonModules.Part.HEAD, ExoskeletonModules.byId("head_clock"));
            ExoskeletonModules.addModule(exo, ExoskeletonModules.Part.HEAD, ExoskeletonModules.byId("head_dmg_analyzer"));
            // Both head modules sit on a fresh exoskeleton stack worn in the chest slot.
            p.setItemSlot(EquipmentSlot.CHEST, exo);
            long time = level.getDayTime();
            // Per the assert below, the clock reads 18000 as 00:00.
            level.setDayTime(18000L);
            // A 3-point player attack gives the analyzer a hit to show, and the tick that follows
            // carries it to the client.
            goblin.hurt(level.damageSources().playerAttack(p), 3f);
            l.tick();
            net.minecraft.client.Camera cam = mc.gameRenderer.getMainCamera();
            // The AFTER_ENTITIES render stage is posted by hand before the HUD is drawn. Its view
            // matrix is the inverse camera rotation, and its projection is a 70-degree, 16:9
            // perspective from 0.05 to 1000 blocks.
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(
                    net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                    new org.joml.Matrix4f().rotation(cam.rotation().conjugate(new org.joml.Quaternionf())),
                    new org.joml.Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 1000f), cam));
            frame = new Recording();
            layer(l, ExoskeletonHelmetClient.OVERLAY_ID).render(frame);
            // Day time is restored right after the draw, before any assert can throw.
            level.setDayTime(time);
            assertTrue(frame.texts.contains("gui.renribex.exo_clock 00:00"), frame.texts.toString());
            // The popup shows the damage as it came in (after the mod's own damage rules).
            assertEquals(2, frame.texts.size(), frame.texts.toString());
            // The second string is made of digits and dots only; its exact value is not checked.
            assertTrue(frame.texts.get(1).matches("[0-9.]+"), frame.texts.toString());

            // Invasion HUD: drawn while the server says a wave is on, not after it says off.
            ModNetwork.sendToPlayer(p, new InvasionHudPacket(true));
            // The tick delivers the packet to the client before the layer is drawn.
            l.tick();
            frame = new Recording();
            layer(l, InvasionHudOverlay.OVERLAY_ID).render(frame);
            // While the wave flag is on, the HUD draws as one blit.
            assertEquals(1, frame.blits);
            ModNetwork.sendToPlayer(p, new InvasionHudPacket(false));
            l.tick();
            frame = new Recording();
            layer(l, InvasionHudOverlay.OVERLAY_ID).render(frame);
            // Once the server says off, the layer draws nothing.
            assertEquals(0, frame.blits);

            // Jetboard: riding it inverted rolls the camera over and shows the invert tip.
            JetboardEntity jet = ModEntities.JETBOARD.get().create(level);
            jet.moveTo(660000.5, 64, 0.5, 0, 0);
            level.addFreshEntity(jet);
            spawned.add(jet);
            // Passing true as the force argument mounts the player without the usual checks.
            p.startRiding(jet, true);
            jet.setInverted(true);
            // The event starts with partial tick 1 and yaw, pitch and roll all 0, so any roll
            // afterwards comes from the mod's handlers.
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(cam, 1, 0, 0, 0);
            NeoForge.EVENT_BUS.post(angles);
            // Riding inverted rolls the camera a half turn, to 180 degrees.
            assertEquals(180f, angles.getRoll());
            frame = new Recording();
            layer(l, JetboardRenderHandler.OVERLAY_ID).render(frame);
            assertTrue(frame.texts.contains("gui.renribex.invert_on"), frame.texts.toString());
            p.stopRiding();

            // Camera shake: the server's shake packet tilts the next camera.
            ModNetwork.sendToPlayer(p, new CameraShakePacket(1f));
            l.tick();
            angles = new ViewportEvent.ComputeCameraAngles(cam, 1, 0, 0, 0);
            NeoForge.EVENT_BUS.post(angles);
            // A change in either roll or pitch is enough to pass.
            assertTrue(angles.getRoll() != 0f || angles.getPitch() != 0f);

            // Professor faction name tags show only under the crosshair; artifact tooltips get gold borders.
            Entity prof = ModEntities.PROFESSOR_IRON_GOLEM.get().create(level);
            // The golem was made but not added, and it is not under the crosshair, so canRender is
            // FALSE.
            RenderNameTagEvent tag = NeoForge.EVENT_BUS.post(new RenderNameTagEvent(prof));
            assertEquals(TriState.FALSE, tag.canRender());
            // Setting the client's crosshair target directly is enough for the tag to show.
            mc.crosshairPickEntity = prof;
            tag = NeoForge.EVENT_BUS.post(new RenderNameTagEvent(prof));
            assertEquals(TriState.TRUE, tag.canRender());
            // The event starts with border colours 1 and 2. The artifact item replaces them with
            // the handler's gold pair, while the emerald below keeps 1 as its start colour.
            RenderTooltipEvent.Color color = NeoForge.EVENT_BUS.post(
                    new RenderTooltipEvent.Color(new ItemStack(ModItems.JOSEPHINE_BLOOD_CHALICE.get()), 1, 2));
            assertEquals(ArtifactTooltipHandler.BORDER_TOP, color.getBorderStart());
            assertEquals(ArtifactTooltipHandler.BORDER_BOTTOM, color.getBorderEnd());
            color = NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Color(new ItemStack(Items.EMERALD), 1, 2));
            assertEquals(1, color.getBorderStart());
        } finally {
            // The crosshair target is a client field the test set, so it is cleared along with the
            // riding, the chest slot and the spawned entities.
            mc.crosshairPickEntity = null;
            p.stopRiding();
            p.setItemSlot(EquipmentSlot.CHEST, chest);
            spawned.forEach(Entity::discard);
        }
    }

    @Test
    void orcTradeMenuOpensItsScreenAndTrades() throws Exception {
        // J42: registered only; the host opens the menu here (the mod has no route to it).
        Launcher l = Launcher.get();
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer p = enter(l, 670000, 0);
        // A copy of the main inventory list, written back slot by slot in finally.
        List<ItemStack> saved = new ArrayList<>(p.getInventory().items);
        try {
            // Every slot is emptied so that only the 16 rotten flesh count toward the trades.
            for (int i = 0; i < p.getInventory().items.size(); i++) p.getInventory().items.set(i, ItemStack.EMPTY);
            p.getInventory().items.set(0, new ItemStack(Items.ROTTEN_FLESH, 16));
            assertTrue(ModMenuTypes.ORC_TRADE.get() != null);
            // Opening through openMenu runs the server's usual open path, and the client shows
            // OrcTradeScreen for the menu.
            p.openMenu(new SimpleMenuProvider((id, inv, pl) -> new OrcTradeMenu(id, inv, null),
                    Component.literal("Orc trade")));
            assertInstanceOf(OrcTradeScreen.class, mc.screen);
            List<AbstractWidget> trades = mc.screen.children().stream()
                    .filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
            // The six child widgets are the trade buttons, in trade order.
            assertEquals(6, trades.size());
            // A frame draws the panel (three fills) once.
            Recording frame = new Recording();
            mc.screen.render(frame, 0, 0, 1f);
            // One frame draws the panel as three fills.
            assertEquals(3, frame.fills);
            int from = p.receivedMessages.size();
            // Trade 1: 16 rotten flesh for an emerald. Trade 2 (a cooked beef) the player cannot pay.
            click(trades.get(0));
            // Both clicks go in before one tick. After that tick the first trade has taken all 16
            // flesh for one emerald, and the second could not be paid.
            click(trades.get(1));
            l.tick();
            assertEquals(1, p.getInventory().countItem(Items.EMERALD));
            assertEquals(0, p.getInventory().countItem(Items.ROTTEN_FLESH));
            // Two messages arrive, one per click, and the second must contain the text checked on
            // the next line.
            assertEquals(2, l.messagesSince(from).size());
            assertTrue(l.messagesSince(from).get(1).contains("材料不足"), l.messagesSince(from).toString());
        } finally {
            mc.setScreen(null);
            // Writes the saved stacks back into the same slots.
            for (int i = 0; i < saved.size(); i++) p.getInventory().items.set(i, saved.get(i));
        }
    }
}
