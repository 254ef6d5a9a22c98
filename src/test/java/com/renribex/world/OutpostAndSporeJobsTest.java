/*
 * Drives orc outposts, orc spores and the beds that mark homes through the running game from
 * Launcher.get(), inside x 200000 to 300000, with each test in its own spot. Placing goes through
 * the server game mode; clickBlock and press go through the client game mode and the open client
 * screen, so screen tests click, tick once for the server's answer, then press a widget. tick()
 * heals the player every tick during long waits, and orcsNear finds the living orcs the checks
 * count. Each test undoes what it changed: outposts and their saved entries, blocks, orcs and, in
 * one test, the world's game time.
 */
package com.renribex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModBlocks;
import com.renribex.ModFeatures;
import com.renribex.ModItems;
import com.renribex.block.OrcSporeBlock;
import com.renribex.client.OrcOutpostScreen;
import com.renribex.client.SporeCleanupScreen;
import com.renribex.entity.OrcMob;

import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J09 orc outposts and J14 orc spores, in the region x 200000..300000. */
class OutpostAndSporeJobsTest {

    private static ServerPlayer at(Launcher l, double x) {
        // The loop ends as soon as the player is alive, and waits at most 40 ticks.
        for (int i = 0; i < 40 && !l.player().isAlive(); i++) l.tick(); // a player killed before comes back first
        ServerPlayer p = l.player();
        p.teleportTo(l.server.overworld(), x + 0.5, 64, 0.5, 0, 0);
        p.setHealth(p.getMaxHealth());
        // Unlike the item tests, the inventory is emptied without being saved.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) p.getInventory().setItem(i, ItemStack.EMPTY);
        Minecraft.getInstance().setScreen(null);
        // One tick so the teleport, the reset and the closed screen settle before the test acts.
        l.tick();
        return p;
    }

    /** Ticks with the player healed each tick, so the orcs of his outposts can't kill him. */
    private static void tick(Launcher l, int n) {
        for (int i = 0; i < n; i++) {
            l.tick();
            l.player().setHealth(l.player().getMaxHealth());
        }
    }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        // Aims at the centre of pos on the given face.
        return new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
    }

    /** The player places the block item on the ground in front of him (server right click). */
    private static void placeOnGround(ServerPlayer p, ItemStack stack, BlockPos at) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The click is on the top face of the block below at, so the placed block lands at at.
        p.gameMode.useItemOn(p, p.level(), stack, InteractionHand.MAIN_HAND, hit(at.below(), Direction.UP));
    }

    /** The player right-clicks the block with an empty hand on his client. */
    private static void clickBlock(ServerPlayer p, BlockPos pos) {
        // The server hand is emptied so the click reaches the block itself; the click goes from
        // the client player through the client game mode, on the north face.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit(pos, Direction.NORTH));
    }

    private static void press(AbstractWidget w) {
        // Clicks 2 pixels inside the widget's top-left corner with button 0, the left button.
        Minecraft.getInstance().screen.mouseClicked(w.getX() + 2, w.getY() + 2, 0);
    }

    private static List<Mob> orcsNear(ServerLevel lvl, BlockPos pos, double r) {
        // Only living OrcMob within r of the block's box count.
        return lvl.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(r), m -> m instanceof OrcMob && m.isAlive());
    }

    private static void discardOrcs(ServerLevel lvl, BlockPos pos) {
        orcsNear(lvl, pos, 64).forEach(Mob::discard);
    }

    // J09
    @Test
    void outpostRemovalEndsWithTheFlagGoneAfterItsReinforcementsDie() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        ServerPlayer p = at(l, 210000);
        // The flag goes 4 blocks east, on the ground.
        BlockPos flag = new BlockPos(210004, 64, 0);
        placeOnGround(p, new ItemStack(ModItems.ORC_OUTPOST_ITEM.get()), flag);
        assertTrue(lvl.getBlockState(flag).is(ModBlocks.ORC_OUTPOST.get()));
        // Placing the flag also records a saved outpost entry.
        assertNotNull(OrcOutpostData.get(lvl).getOutpost(flag));

        clickBlock(p, flag);
        Minecraft mc = Minecraft.getInstance();
        OrcOutpostScreen screen = assertInstanceOf(OrcOutpostScreen.class, mc.screen);
        // A tick lets the server's reply reach the screen before its button is pressed.
        l.tick();
        // from marks the message count, so each later check sees only messages sent since the
        // removal began.
        int from = p.receivedMessages.size();
        press((AbstractWidget) screen.children().get(0)); // Remove
        assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("orc_outpost.prep_start")), l.messagesSince(from).toString());

        // 600 ticks of healed waiting cover the prep phase and the landing of the reinforcements.
        tick(l, 600); // the prep phase, then the reinforcements land around the flag
        assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("orc_outpost.defenders")));
        List<Mob> wave = orcsNear(lvl, flag, 32);
        assertFalse(wave.isEmpty());
        // Every reinforcement within 32 blocks is killed by the player; 2 ticks let the outpost
        // see the wave is dead.
        for (Mob m : wave) m.hurt(lvl.damageSources().playerAttack(p), 10000f);
        l.tick(2);

        // With the wave dead, the flag block, its saved entry and the removal all end together.
        assertTrue(lvl.getBlockState(flag).isAir());
        assertNull(OrcOutpostData.get(lvl).getOutpost(flag));
        assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("orc_outpost.removed")));
        mc.setScreen(null);
        discardOrcs(lvl, flag);
    }

    // J09: random flags settle the 4x4-chunk cells round the player after the first week and keep a garrison.
    @Test
    void randomFlagsSettleCellsAfterTheFirstWeekAndKeepAGarrison() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        // The level data is cast to reach setGameTime; t0 is put back in the finally block so
        // later tests see the old clock.
        ServerLevelData clock = (ServerLevelData) lvl.getLevelData();
        long t0 = lvl.getGameTime();
        OrcOutpostData data = OrcOutpostData.get(lvl);
        try {
            ServerPlayer p = at(l, 212000);
            // Day 6 is still inside the first week, so no flag may appear within 300 blocks.
            clock.setGameTime(6 * 24000L + 99); // day 6: still the grace week
            l.tick();
            assertTrue(flagsNear(data, p, 300).isEmpty());

            // Past the seventh day, a tick places flags round the player.
            clock.setGameTime(7 * 24000L + 199);
            l.tick();
            List<BlockPos> flags = flagsNear(data, p, 300);
            assertFalse(flags.isEmpty());
            BlockPos flag = flags.get(0);
            assertTrue(lvl.getBlockState(flag).getBlock() instanceof com.renribex.block.OrcOutpostBlock);
            // Cells are 64 blocks, 4 chunks, wide and indexed by shifting 6 bits: x 212000 >> 6 =
            // 3312.
            assertTrue(data.isCellClaimed(flag.getX() >> 6, flag.getZ() >> 6));

            // A player within 48 blocks: the next garrison pass posts a patrol at the flag.
            for (int i = 0; i < 101; i++) {
                p.teleportTo(lvl, flag.getX() + 30.5, flag.getY(), flag.getZ() + 0.5, 0, 0);
                p.setHealth(p.getMaxHealth());
                l.tick();
            }
            // patrols holds entity UUIDs; the first must resolve to a live orc.
            OrcOutpostData.OutpostEntry e = data.getOutpost(flag);
            assertFalse(e.patrols.isEmpty());
            assertTrue(lvl.getEntity(e.patrols.get(0)) instanceof OrcMob);
        } finally {
            clock.setGameTime(t0);
            // Every flag within 400 blocks loses its patrols, its saved entry and its block.
            for (BlockPos pos : flagsNear(data, l.player(), 400)) {
                OrcOutpostData.OutpostEntry e = data.getOutpost(pos);
                e.patrols.forEach(u -> { if (lvl.getEntity(u) != null) lvl.getEntity(u).discard(); });
                data.removeOutpost(pos);
                lvl.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
            // Hives and patrols of the week-old world, in this region only.
            lvl.getEntitiesOfClass(Mob.class, new AABB(200000, -64, -3000, 300000, 320, 3000), m -> m instanceof OrcMob)
                    .forEach(Mob::discard);
        }
    }

    private static List<BlockPos> flagsNear(OrcOutpostData data, ServerPlayer p, double r) {
        List<BlockPos> out = new ArrayList<>();
        // Squared distances are compared, so r 300 means below 90000; every saved outpost is
        // checked.
        for (BlockPos pos : data.getOutposts().keySet()) if (pos.distSqr(p.blockPosition()) < r * r) out.add(pos);
        return out;
    }

    // J09 rules: a flag with no saved entry only answers with info and its screen closes; a
    // cancel during the defence sends the wave home and the flag stays; walking away abandons.
    @Test
    void outpostScreenClosesOnAStrayFlagAndCancelKeepsTheFlag() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer p = at(l, 214000);
        BlockPos stray = new BlockPos(214003, 64, 0);
        // A stronghold block set directly has no saved outpost entry.
        lvl.setBlock(stray, ModBlocks.ORC_STRONGHOLD.get().defaultBlockState(), 3); // not registered
        clickBlock(p, stray);
        int from = p.receivedMessages.size();
        // Pressing the first widget of the stray flag's screen closes it after a tick, with no
        // message sent.
        press((AbstractWidget) mc.screen.children().get(0));
        l.tick();
        assertNull(mc.screen);
        assertTrue(l.messagesSince(from).isEmpty(), l.messagesSince(from).toString());
        lvl.setBlock(stray, Blocks.AIR.defaultBlockState(), 3);

        // The real flag goes 4 blocks south of the stray spot.
        BlockPos flag = new BlockPos(214003, 64, 4);
        placeOnGround(p, new ItemStack(ModItems.ORC_OUTPOST_ITEM.get()), flag);
        clickBlock(p, flag);
        l.tick();
        // The same first widget reads Remove and, once the removal is running, Cancel.
        AbstractWidget toggle = (AbstractWidget) mc.screen.children().get(0);
        press(toggle); // Remove
        tick(l, 600);
        // The reinforcements are the orcs whose follow range the removal boosted.
        ResourceLocation chase = ResourceLocation.fromNamespaceAndPath("renribex", "orc_reinforce_chase");
        List<Mob> wave = orcsNear(lvl, flag, 32).stream().filter(m -> m.getAttribute(Attributes.FOLLOW_RANGE) != null
                && m.getAttribute(Attributes.FOLLOW_RANGE).getModifier(chase) != null).toList();
        assertFalse(wave.isEmpty());
        // Cancel removes the wave after a tick while the flag block and its entry stay.
        press(toggle); // Cancel
        l.tick();
        assertTrue(wave.stream().allMatch(Mob::isRemoved), wave.toString());
        assertTrue(lvl.getBlockState(flag).is(ModBlocks.ORC_OUTPOST.get()));
        assertNotNull(OrcOutpostData.get(lvl).getOutpost(flag));

        // Walking away abandons a removal; its last info says so, so the screen opened again (before
        // the server answers its query) offers Remove, not Cancel.
        press(toggle); // Remove
        // The removal runs 40 ticks, then the player goes 200 blocks away for 2 ticks and comes
        // back.
        tick(l, 40);
        mc.setScreen(null);
        p.teleportTo(lvl, 214200.5, 64, 0.5, 0, 0);
        tick(l, 2);
        p.teleportTo(lvl, 214000.5, 64, 0.5, 0, 0);
        mc.setScreen(new OrcOutpostScreen(flag));
        mc.screen.tick();
        // The label is the translation key, compared through getString.
        assertEquals("gui.renribex.orc_outpost.remove", ((AbstractWidget) mc.screen.children().get(0)).getMessage().getString());

        mc.setScreen(null);
        // Cleanup: the saved entry, the flag block and any orcs left near it.
        OrcOutpostData.get(lvl).removeOutpost(flag);
        lvl.setBlock(flag, Blocks.AIR.defaultBlockState(), 3);
        discardOrcs(lvl, flag);
    }

    // J14
    @Test
    void sporeSpawnsOrcsAndSixteenEmeraldsCleanItUp() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        ServerPlayer p = at(l, 220000);
        // The spore goes 2 blocks east.
        BlockPos spore = new BlockPos(220002, 64, 0);
        placeOnGround(p, new ItemStack(ModItems.ORC_SPORE_ITEM.get()), spore);
        assertTrue(lvl.getBlockState(spore).getBlock() instanceof OrcSporeBlock);
        assertTrue(OrcSporeData.get(lvl).getSpores().contains(spore));

        // Every 1200 ticks the spore grows an orc beside it.
        tick(l, (int) (1200 - lvl.getGameTime() % 1200) + 1);
        assertFalse(orcsNear(lvl, spore, 4).isEmpty());
        discardOrcs(lvl, spore);

        // Right click: the cleanup screen asks 16 emeralds; without them nothing happens.
        Minecraft mc = Minecraft.getInstance();
        clickBlock(p, spore);
        l.tick();
        SporeCleanupScreen screen = assertInstanceOf(SporeCleanupScreen.class, mc.screen);
        // from is kept for both confirms, so the later checks also see the earlier message.
        int from = p.receivedMessages.size();
        // Confirm with no emeralds: the spore stays and spore.not_enough is sent.
        press((AbstractWidget) screen.children().get(0)); // confirm
        l.tick();
        assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("spore.not_enough")));
        assertTrue(lvl.getBlockState(spore).getBlock() instanceof OrcSporeBlock);

        // 20 emeralds over slots 5 and 6.
        p.getInventory().setItem(5, new ItemStack(Items.EMERALD, 10));
        p.getInventory().setItem(6, new ItemStack(Items.EMERALD, 10));
        mc.setScreen(null);
        clickBlock(p, spore);
        l.tick();
        // The second confirm takes 16 emeralds, leaving 20 - 16 = 4, removes the spore and its
        // tracking, and closes the screen.
        press((AbstractWidget) mc.screen.children().get(0));
        l.tick();
        assertTrue(lvl.getBlockState(spore).isAir());
        assertFalse(OrcSporeData.get(lvl).getSpores().contains(spore));
        assertEquals(4, p.getInventory().countItem(Items.EMERALD));
        assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("spore.cleaned")));
        assertNull(mc.screen);
        discardOrcs(lvl, spore);
    }

    // J14: the air_spore feature places the spore only in air on a floor at y <= 30, as a chunk
    // generates; the spore is tracked once it loads and grows an orc on the next pulse.
    @Test
    void airSporeFeaturePlacesSporesLowInCaves() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        at(l, 221000);
        // The feature's config provides the spore's block state.
        SimpleBlockConfiguration cfg = new SimpleBlockConfiguration(BlockStateProvider.simple(ModBlocks.ORC_SPORE.get()));
        BlockPos cave = new BlockPos(221000, 20, 0);
        BlockPos high = new BlockPos(221000, 64, 0);
        // A 7 by 7 pocket of air, three blocks high from y 20, gives the feature air on a floor.
        for (BlockPos b : BlockPos.betweenClosed(cave.offset(-3, 0, -3), cave.offset(3, 2, 3))) lvl.setBlock(b, Blocks.AIR.defaultBlockState(), 3);
        // The region wraps the live level, so what the feature places lands in the world.
        WorldGenRegion region = new WorldGenRegion(lvl);
        // At y 20 the spore is placed and place returns true; at y 64, above 30, it returns false
        // and leaves the block air.
        assertTrue(ModFeatures.AIR_SPORE.get().place(new FeaturePlaceContext<>(region, lvl.random, cave, cfg)));
        assertFalse(ModFeatures.AIR_SPORE.get().place(new FeaturePlaceContext<>(region, lvl.random, high, cfg)));
        assertTrue(lvl.getBlockState(cave).getBlock() instanceof OrcSporeBlock);
        assertTrue(OrcSporeData.get(lvl).getSpores().contains(cave));
        assertTrue(lvl.getBlockState(high).isAir());
        // Ticks to just past the next 1200 pulse, as in the spore test above.
        tick(l, (int) (1200 - lvl.getGameTime() % 1200) + 1);
        assertFalse(orcsNear(lvl, cave, 4).isEmpty());
        discardOrcs(lvl, cave);
        // Filling the pocket with stone also drops the spore from the tracked set.
        for (BlockPos b : BlockPos.betweenClosed(cave.offset(-3, 0, -3), cave.offset(3, 2, 3))) lvl.setBlock(b, Blocks.STONE.defaultBlockState(), 3);
        assertFalse(OrcSporeData.get(lvl).getSpores().contains(cave));
    }

    // J09: sleeping in a bed marks its chunks as home, where outposts keep away.
    @Test
    void aBedSleptInMarksAHome() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 297000);
        ServerLevel level = l.server.overworld();
        BlockPos bed = new BlockPos(297002, 64, 0);
        assertFalse(HomeGuard.isHomeChunk(level, bed));
        // A new BedBlock instance with fresh default properties, set in the world by its default
        // state.
        level.setBlockAndUpdate(bed, new net.minecraft.world.level.block.BedBlock(
                net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()).defaultBlockState());
        // An empty-hand click on the bed's top face puts the player to sleep, which marks the
        // chunk as home.
        p.gameMode.useItemOn(p, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(bed, Direction.UP));
        assertTrue(p.isSleeping());
        assertTrue(HomeGuard.isHomeChunk(level, bed));
        // The player wakes and the bed is removed before the second case.
        p.stopSleeping();
        level.setBlockAndUpdate(bed, Blocks.AIR.defaultBlockState());

        // A bed an odd number of blocks to the side is still found near the player.
        BlockPos foot = new BlockPos(297003, 64, 3);
        // Two bed blocks at foot and one block east of it, 3 blocks east and 3 south of the
        // player's block.
        for (BlockPos half : List.of(foot, foot.offset(1, 0, 0))) {
            level.setBlockAndUpdate(half, new net.minecraft.world.level.block.BedBlock(
                    net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()).defaultBlockState());
        }
        // The search starts from the player's block with a radius of 12.
        assertTrue(HomeGuard.hasBedNear(level, p.blockPosition(), 12.0));
        level.setBlockAndUpdate(foot, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(foot.offset(1, 0, 0), Blocks.AIR.defaultBlockState());
    }
}
