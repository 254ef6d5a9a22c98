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
import com.renribex.config.CinematicBeaconConfig;
import com.renribex.config.StructureCinematicConfig;
import com.renribex.entity.GoblinEntity;
import com.renribex.entity.JetboardEntity;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.menu.OrcTradeMenu;
import com.renribex.network.CameraShakePacket;
import com.renribex.network.InvasionHudPacket;
import com.renribex.network.ModNetwork;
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
        final List<String> texts = new ArrayList<>();
        int fills;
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
        Minecraft.getInstance().setScreen(null);
        ServerPlayer p = l.player();
        p.setGameMode(GameType.SURVIVAL);
        p.setHealth(p.getMaxHealth());
        p.teleportTo(l.server.overworld(), x + 0.5, 64, z + 0.5, 0, 0);
        l.tick();
        return p;
    }

    private static void click(AbstractWidget w) {
        Minecraft.getInstance().screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
    }

    private static AbstractWidget button(String key) {
        for (GuiEventListener c : Minecraft.getInstance().screen.children()) {
            if (c instanceof AbstractWidget w && w.getMessage().toString().equals(key)) return w;
        }
        throw new AssertionError("no button " + key + " on " + Minecraft.getInstance().screen);
    }

    @SuppressWarnings("unchecked")
    private static List<SoundInstance> playing() throws ReflectiveOperationException {
        Field f = Minecraft.getInstance().getSoundManager().getClass().getDeclaredField("playing");
        f.setAccessible(true);
        return (List<SoundInstance>) f.get(Minecraft.getInstance().getSoundManager());
    }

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
            if (n.name().equals(id)) return g -> n.layer().render(g, DeltaTracker.ONE);
        }
        throw new AssertionError("GUI layer " + id + " not registered");
    }

    private interface LayeredDrawLayer {
        void render(GuiGraphics g);
    }

    @Test
    void beaconScreenSavesAndApproachPlaysTheCinematic() throws Exception {
        // J38
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        CinematicBeaconConfig.Config before = copy(CinematicBeaconConfig.getConfig());
        ServerPlayer p = enter(l, 600000, 0);
        BlockPos beacon = new BlockPos(600000, 64, 30);
        level.setBlockAndUpdate(beacon, ModBlocks.CINEMATIC_BEACON.get().defaultBlockState());
        try {
            // The right click runs on the client first, where the block opens its screen.
            p.gameMode.useItemOn(p, mc.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(beacon), Direction.UP, beacon, false));
            assertInstanceOf(CinematicBeaconConfigScreen.class, mc.screen);
            List<EditBox> boxes = mc.screen.children().stream()
                    .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
            boxes.get(0).setValue("Gate of Dawn");
            boxes.get(1).setValue("40");
            boxes.get(2).setValue("0");
            boxes.get(3).setValue("5");
            boxes.get(4).setValue("gun_shot");
            click(button("gui.renribex.beacon.redstone_off"));
            click(button("gui.renribex.beacon.redstone_on"));
            click(button("gui.renribex.beacon.save"));
            assertNull(mc.screen);
            l.tick();

            CinematicBeaconBlockEntity be = (CinematicBeaconBlockEntity) level.getBlockEntity(beacon);
            assertEquals("Gate of Dawn", be.getName());
            assertFalse(be.getRedstoneMode());
            assertEquals("gun_shot", be.getMusic());
            assertEquals(40, CinematicBeaconConfig.getConfig().durationTicks);
            assertEquals(5, CinematicBeaconConfig.getConfig().proximity);

            // Walking up to 3 blocks of it plays the cinematic with its name and music.
            p.teleportTo(level, 600000.5, 64, 27.5, 0, 0);
            l.tick();
            assertInstanceOf(CinematicScreen.class, mc.screen);
            Recording frame = new Recording();
            mc.screen.render(frame, 0, 0, 1f);
            assertTrue(frame.texts.contains("Gate of Dawn"), frame.texts.toString());
            assertTrue(playing().stream().anyMatch(s -> s.getLocation().toString().equals("renribex:gun_shot")));
            l.tick();
            assertEquals(GameType.SPECTATOR, p.gameMode.getGameModeForPlayer());

            l.tick(45);
            assertNull(mc.screen);
            assertEquals(GameType.SURVIVAL, p.gameMode.getGameModeForPlayer());
            assertEquals(new BlockPos(600000, 64, 27), p.blockPosition());
            assertTrue(playing().isEmpty());
        } finally {
            mc.setScreen(null);
            level.setBlockAndUpdate(beacon, Blocks.AIR.defaultBlockState());
            CinematicBeaconConfig.save(before);
        }
    }

    @Test
    void beaconRulesRadiusCooldownRedstoneMusicAndConfig() throws Exception {
        // J38: the rules the trigger, the screen, the music and the config file rest on.
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        CinematicBeaconConfig.Config before = copy(CinematicBeaconConfig.getConfig());
        Path file = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("renribex").resolve("cinematic_beacon.json");
        Path ogg = CinematicMusicPacks.MUSIC_DIR.resolve("Battle Theme.ogg");
        ServerPlayer p = enter(l, 610000, 0);
        BlockPos beacon = new BlockPos(610000, 64, 30);
        level.setBlockAndUpdate(beacon, ModBlocks.CINEMATIC_BEACON.get().defaultBlockState());
        CinematicBeaconBlockEntity be = (CinematicBeaconBlockEntity) level.getBlockEntity(beacon);
        try {
            // Out-of-range and empty entries keep the previous values.
            p.gameMode.useItemOn(p, mc.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(beacon), Direction.UP, beacon, false));
            List<EditBox> boxes = mc.screen.children().stream()
                    .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
            boxes.get(1).setValue("5");
            boxes.get(2).setValue("");
            boxes.get(3).setValue("99");
            boxes.get(4).setValue("Battle Theme");
            click(button("gui.renribex.beacon.save"));
            l.tick();
            CinematicBeaconConfig.Config cfg = CinematicBeaconConfig.getConfig();
            assertEquals(before.durationTicks, cfg.durationTicks);
            assertEquals(before.cooldownTicks, cfg.cooldownTicks);
            assertEquals(before.proximity, cfg.proximity);
            cfg.durationTicks = 20;
            cfg.cooldownTicks = 0;
            cfg.endSuppressTicks = 0;
            cfg.proximity = 4;

            // Outside the radius nothing fires; inside it the beacon plays the pack's music file.
            Files.createDirectories(ogg.getParent());
            Files.write(ogg, new byte[0]);
            p.teleportTo(level, 610000.5, 64, 25.5, 0, 0);
            l.tick();
            assertNull(mc.screen);
            p.teleportTo(level, 610000.5, 64, 27.5, 0, 0);
            l.tick();
            assertInstanceOf(CinematicScreen.class, mc.screen);
            assertTrue(playing().stream().anyMatch(s -> s.getLocation().toString().equals("renribex:music_battletheme")));
            l.tick(25);
            assertNull(mc.screen);

            // Within the cooldown a new approach is blocked.
            cfg.cooldownTicks = 1000;
            p.teleportTo(level, 610000.5, 64, 10.5, 0, 0);
            l.tick();
            p.teleportTo(level, 610000.5, 64, 28.5, 0, 0);
            l.tick();
            assertNull(mc.screen);

            // Redstone mode: approach alone does nothing, the rising edge fires (cooldown off).
            cfg.cooldownTicks = 0;
            be.setRedstoneMode(true);
            be.setMusic("no_such_sound");
            p.teleportTo(level, 610000.5, 64, 10.5, 0, 0);
            l.tick();
            p.teleportTo(level, 610000.5, 64, 27.5, 0, 0);
            l.tick();
            assertNull(mc.screen);
            level.setBlockAndUpdate(beacon.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState());
            l.tick();
            assertInstanceOf(CinematicScreen.class, mc.screen);
            assertTrue(playing().isEmpty());
            l.tick(25);

            // The config file: missing keys keep defaults, short stations are skipped, broken JSON
            // gives all defaults.
            Files.writeString(file, "{\"proximity\": 3, \"enabled\": false, \"stations\": [[1, 2], [4, 5, 6]]}");
            CinematicBeaconConfig.load();
            cfg = CinematicBeaconConfig.getConfig();
            assertEquals(3, cfg.proximity);
            assertFalse(cfg.enabled);
            assertEquals(320, cfg.durationTicks);
            assertEquals(1, cfg.stations.length);
            assertEquals(6.0, cfg.stations[0][2]);
            Files.writeString(file, "{ not json");
            CinematicBeaconConfig.load();
            assertTrue(CinematicBeaconConfig.getConfig().enabled);
            assertEquals(8, CinematicBeaconConfig.getConfig().proximity);
        } finally {
            mc.setScreen(null);
            Files.deleteIfExists(ogg);
            level.setBlockAndUpdate(beacon.relative(Direction.EAST), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(beacon, Blocks.AIR.defaultBlockState());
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
        int duration = cfg.duration;
        cfg.duration = 30;
        Structure outpost = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
                .get(ResourceLocation.withDefaultNamespace("pillager_outpost"));
        ServerPlayer p = enter(l, 650000, 0);
        try {
            level.structureManager().addStart(new StructureStart(outpost,
                    new BoundingBox(650010, 60, -10, 650040, 80, 10)));
            p.teleportTo(level, 650020.5, 64, 0.5, 0, 0);
            l.tick();
            assertInstanceOf(CinematicScreen.class, mc.screen);
            Recording frame = new Recording();
            mc.screen.render(frame, 0, 0, 1f);
            assertTrue(frame.texts.contains("structure.minecraft.pillager_outpost"), frame.texts.toString());
            l.tick(35);
            assertNull(mc.screen);
            assertEquals(new BlockPos(650020, 64, 0), p.blockPosition());
            assertEquals(GameType.SURVIVAL, p.gameMode.getGameModeForPlayer());
        } finally {
            cfg.duration = duration;
            mc.setScreen(null);
        }
    }
}
