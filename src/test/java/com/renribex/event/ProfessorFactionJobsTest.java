/*
 * Tests the professor faction: members raising killed illagers as new members, territory flags
 * with their patrols, upgrades and spacing rules, the base talk, village occupation, recruitment
 * and station vouchers, quartermaster orders, spawner denial and squad posts. Steps are driven
 * both on the server (`interactOn`, `hurt`, direct data calls) and through the client: `click`
 * presses a button on the open screen by its label, and `rightClickBlock` goes through the client
 * game mode. Screens and chat lines are checked after `l.tick()` has let packets pass. Each test
 * uses its own x slot, saves the global data it changes, writes it back, and ends with
 * `discardNear` for that slot.
 */
package com.renribex.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModEntities;
import com.renribex.ModItems;
import com.renribex.client.ProfessorBaseTalkScreen;
import com.renribex.client.ProfessorCharacterScreen;
import com.renribex.client.ProfessorFlagScreen;
import com.renribex.client.ProfessorQuartermasterScreen;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.ProfessorJobsTest;
import com.renribex.entity.ProfessorPillagerEntity;
import com.renribex.entity.ProfessorQuartermasterEntity;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.FlagType;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;
import com.renribex.world.RecruitData;
import com.renribex.world.StationData;

import java.util.List;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J34 to J37: the professor's faction units, territory flags, vouchers and quartermaster orders. */
public class ProfessorFactionJobsTest {

    /**
     * Also empties the main inventory and closes any screen, so item counts and screen checks
     * start from nothing.
     */
    static ServerPlayer at(Launcher l, double x) {
        ServerPlayer p = l.player();
        p.teleportTo(l.server.overworld(), x + 0.5, 64, 0.5, 0, 0);
        p.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
        Minecraft.getInstance().setScreen(null);
        return p;
    }

    /**
     * Creates the mob, places it at the centre of block (x, 64, z) and, for faction mobs, sets the
     * current professor id before `addFreshEntity`, so it joins the world already bound to him.
     */
    static <T extends Mob> T spawn(ServerLevel level, EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.setPos(x + 0.5, 64, z + 0.5);
        if (mob instanceof ProfessorFactionMob m) m.setProfessorId(ProfessorGlobalData.get(level).getProfessorId());
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Chat lines the player received from index `from` on.
     */
    static List<String> said(Launcher l, int from) {
        return l.messagesSince(from);
    }

    /** Clicks the button of the open screen whose label is key. */
    static void click(String key) {
        Minecraft mc = Minecraft.getInstance();
        // Matches the widget whose label text equals `key` exactly and takes the first match; none
        // found fails the test with an `AssertionError`.
        AbstractWidget w = mc.screen.children().stream()
                .filter(c -> c instanceof AbstractWidget b && b.getMessage().getString().equals(key))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow(() -> new AssertionError("no button " + key));
        // Clicks one pixel inside the widget's top-left corner with mouse button 0.
        mc.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
    }

    /** A right click of the client on a block's top face (the client's use, then the server's). */
    static void rightClickBlock(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        // The hit is aimed at the block centre on the UP face, with inside set to false.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Discards what a test left around x (entities, flags and their cores). */
    public static void discardNear(ServerLevel level, double x) {
        // Works on a copy of the keys, because `removeFlag` changes the map during the loop.
        ProfessorFlagData flags = ProfessorFlagData.get(level);
        for (BlockPos f : List.copyOf(flags.getFlags().keySet())) {
            // Covers flags within 1100 blocks in x at any z; each one's block is set to air with
            // flag 3 before its entry is removed.
            if (Math.abs(f.getX() - x) < 1100) {
                level.setBlock(f, Blocks.AIR.defaultBlockState(), 3);
                flags.removeFlag(f);
            }
        }
        // The entity box spans 1100 blocks each way in x and z over the full height from -64 to
        // 320, and leaves players and the professor in place.
        for (Entity e : level.getEntitiesOfClass(Entity.class, new AABB(x - 1100, -64, -1100, x + 1100, 320, 1100),
                e -> !(e instanceof ServerPlayer) && !(e instanceof SmilingProfessorEntity))) {
            e.discard();
        }
    }

    // J34
    @Test
    void aMemberKillingAnIllagerRaisesItAsANamedMemberWhoTakesNoFriendlyOrFallDamage() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        // Member test slot at x 540000.
        ServerPlayer p = at(l, 540000);
        ProfessorGlobalData gd = ProfessorGlobalData.get(level);
        // The pillager roster is saved so that the +1 from the new member can be checked and then
        // undone.
        int roster = gd.rosterOf("pillager");

        // A faction pillager spawns already carrying a custom name.
        ProfessorPillagerEntity killer = spawn(level, ModEntities.PROFESSOR_PILLAGER.get(), 540003, 0);
        assertNotNull(killer.getCustomName());
        // A plain `Pillager` type built here (0.6 by 1.95) serves as the victim; it is not a
        // faction mob, so `spawn` gives it no professor id.
        EntityType<Pillager> pillagerType =
                EntityType.Builder.<Pillager>of(Pillager::new, MobCategory.MONSTER).sized(0.6f, 1.95f).build("pillager");
        Pillager illager = spawn(level, pillagerType, 540006, 0);
        // Damage of 1000 credited to the member kills the victim outright.
        illager.hurt(level.damageSources().mobAttack(killer), 1000f);

        // Searches around the victim's position inflated by 2 and leaves out the killer, so only
        // the raised member is found.
        List<ProfessorPillagerEntity> members = level.getEntitiesOfClass(ProfessorPillagerEntity.class,
                new AABB(540006, 60, 0, 540007, 70, 1).inflate(2), m -> m != killer);
        assertEquals(1, members.size());
        ProfessorPillagerEntity born = members.get(0);
        // The new member takes the killer's professor id and has a name, and the roster grows by
        // one.
        assertEquals(killer.getProfessorId(), born.getProfessorId());
        assertNotNull(born.getCustomName());
        assertEquals(roster + 1, gd.rosterOf("pillager"));

        // Friendly fire and falls don't hurt members; the player is spared too.
        float hp = born.getHealth();
        // Neither the member's attack nor fall damage lowers the member's health.
        born.hurt(level.damageSources().mobAttack(killer), 5f);
        born.hurt(level.damageSources().fall(), 5f);
        assertEquals(hp, born.getHealth());
        float php = p.getHealth();
        // The member's attack leaves the player's health unchanged too.
        p.hurt(level.damageSources().mobAttack(killer), 5f);
        assertEquals(php, p.getHealth());

        // A member riding a ravager gets off when the player right-clicks it.
        Mob ravager = spawn(level, ModEntities.PROFESSOR_RAVAGER.get(), 540010, 0);
        // The member is forced onto the ravager (force true), so it rides even if the ravager
        // would not normally accept it.
        born.startRiding(ravager, true);
        assertTrue(born.isPassenger());
        p.interactOn(born, InteractionHand.MAIN_HAND);
        assertFalse(born.isPassenger());

        // Undoes the roster growth before clearing the slot.
        gd.rosterChange("pillager", -1);
        discardNear(level, 540000);
    }

    // J35
    @Test
    void aPlacedOutpostFlagIsGarrisonedAndUpgradedFromItsScreen() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        // Outpost flag test slot at x 550000.
        ServerPlayer p = at(l, 550000);
        ProfessorFlagData flags = ProfessorFlagData.get(level);
        // The core is used on the ground at y 63; the flag goes on top of it at y 64.
        BlockPos ground = new BlockPos(550003, 63, 0);
        BlockPos flagPos = ground.above();

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PROFESSOR_OUTPOST_CORE_ITEM.get()));
        rightClickBlock(ground);
        ProfessorFlagData.FlagEntry flag = flags.getFlag(flagPos);
        assertNotNull(flag);
        assertEquals(FlagType.OUTPOST, flag.type);

        // The scan every 100 ticks raises a patrol (at most one per 30 s) while the player is near.
        for (int i = 0; i < 800 && flag.patrols.isEmpty(); i++) l.tick();
        assertEquals(1, flag.patrols.size());
        // `patrols` holds entity UUIDs, looked up through the level.
        Entity patrol = level.getEntity(flag.patrols.get(0));
        assertInstanceOf(ProfessorFactionMob.class, patrol);
        // The patrol stands within 24 blocks of the flag's centre.
        assertTrue(patrol.distanceToSqr(Vec3.atCenterOf(flagPos)) < 24 * 24);

        // A second flag 10 blocks away is refused.
        int from = p.receivedMessages.size();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PROFESSOR_OUTPOST_CORE_ITEM.get()));
        // A second outpost 10 blocks away is refused with too_close, and its spot stays air.
        rightClickBlock(ground.offset(10, 0, 0));
        assertTrue(said(l, from).contains("message.renribex.flag.too_close"));
        assertTrue(level.getBlockState(flagPos.offset(10, 0, 0)).isAir());

        // Right-clicking the flag opens its screen; upgrading costs 8 emeralds.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD, 8));
        // A right click on the flag block with emeralds in hand opens the flag screen instead of
        // spending them.
        rightClickBlock(flagPos);
        assertInstanceOf(ProfessorFlagScreen.class, Minecraft.getInstance().screen);
        click("gui.renribex.flag.upgrade");
        // One upgrade raises the level from 0 to 1.
        assertEquals(1, flag.level);
        assertEquals(0, p.getInventory().countItem(Items.EMERALD));

        Minecraft.getInstance().setScreen(null);
        // Breaking the flag block removes its entry from the flag data.
        level.setBlock(flagPos, Blocks.AIR.defaultBlockState(), 3);
        assertNull(flags.getFlag(flagPos));
        discardNear(level, 550000);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    // J35
    @Test
    void theBaseTalkClaimsAFlagAndSetsTheBaseWhereThePlayerClicks() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        // Base talk test slot at x 580000.
        ServerPlayer p = at(l, 580000);
        ProfessorGlobalData gd = ProfessorGlobalData.get(level);
        ProfessorFlagData flags = ProfessorFlagData.get(level);
        // The professor is fetched with the lookup of `ProfessorJobsTest`.
        SmilingProfessorEntity prof = ProfessorJobsTest.professor(l);
        Vec3 home = prof.position();
        prof.teleportTo(580002.5, 64, 0.5);
        // Dialogue, farewell, affection, target, occupied villages and phase are all saved and
        // written back at the end.
        boolean first = gd.isFirstDialogueDone(), farewell = gd.isFarewellDone();
        float affection = gd.getAffection();
        BlockPos target = gd.getFactionTarget();
        List<BlockPos> villages = List.copyOf(gd.getOccupiedVillages());
        int phase = gd.getFactionPhase();
        // These values are set before the talk and copied onto the entity through
        // `syncFromGlobalData`.
        gd.setFirstDialogueDone(true);
        gd.setFarewellDone(true);
        gd.setAffection(30f);
        prof.syncFromGlobalData(level);
        // Clears any earlier claim, so the outpost claim below is not refused.
        p.getPersistentData().remove("renribex_claim_outpost");

        // Base talk: claim an outpost core.
        p.interactOn(prof, InteractionHand.MAIN_HAND);
        // One tick lets the character screen open on the client before its buttons are clicked.
        l.tick();
        click("gui.renribex.professor.base_talk");
        click("professor.renribex.base.choose_outpost");
        // Choosing an outpost gives exactly one outpost core.
        assertEquals(1, p.getInventory().countItem(ModItems.PROFESSOR_OUTPOST_CORE_ITEM.get()));

        // Choose base, then right-click a block: it becomes the faction's garrisoned home.
        click("professor.renribex.base.choose");
        // After "choose" the professor waits for this player's next block click.
        assertTrue(prof.isBaseSelectingFor(p));
        BlockPos clicked = new BlockPos(580020, 63, 0);
        // The clicked block itself (y 63) becomes the target, and the base selection ends.
        rightClickBlock(clicked);
        // The base also becomes an EXTENDED flag whose patrol count already equals
        // `desiredCount()`, with one quartermaster within 32 blocks.
        assertEquals(clicked, gd.getFactionTarget());
        assertEquals(ProfessorGlobalData.FACTION_GUARDING, gd.getFactionPhase());
        assertFalse(prof.isBaseSelectingFor(p));
        ProfessorFlagData.FlagEntry homeFlag = flags.getFlag(clicked);
        assertEquals(FlagType.EXTENDED, homeFlag.type);
        assertEquals(homeFlag.desiredCount(), homeFlag.patrols.size());
        assertEquals(1, level.getEntitiesOfClass(ProfessorQuartermasterEntity.class,
                new AABB(clicked).inflate(32)).size());

        // Removes the home flag, then writes back every value saved above and puts the professor
        // back.
        flags.removeFlag(clicked);
        p.getPersistentData().remove("renribex_claim_outpost");
        gd.setFactionTarget(target);
        gd.clearOccupiedVillages();
        // Occupied villages are cleared and then re-added from the saved copy.
        villages.forEach(gd::addOccupiedVillage);
        gd.setFactionPhase(phase);
        gd.setFirstDialogueDone(first);
        gd.setFarewellDone(farewell);
        gd.setAffection(affection);
        prof.syncFromGlobalData(level);
        prof.stopConversing();
        prof.teleportTo(home.x, home.y, home.z);
        p.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
        discardNear(level, 580000);
    }

    // J35
    @Test
    void theProfessorOccupiesAVillageNearThePlayerAndAbsorbsItsPillagers() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        // Village test slot at x 587000.
        ServerPlayer p = at(l, 587000);
        ProfessorGlobalData gd = ProfessorGlobalData.get(level);
        ProfessorFlagData flags = ProfessorFlagData.get(level);
        SmilingProfessorEntity prof = ProfessorJobsTest.professor(l);
        // Ends any talk left from an earlier test before he is watched.
        prof.stopConversing();
        Vec3 home = prof.position();
        boolean farewell = gd.isFarewellDone();
        float affection = gd.getAffection();
        BlockPos target = gd.getFactionTarget();
        long outpostDay = gd.getOutpostDay();
        gd.setFarewellDone(true);
        gd.setAffection(30f);
        // A faction target is set 400 blocks south of the player.
        gd.setFactionTarget(new BlockPos(587000, 64, 400));
        // The villager marks the village, and the plain pillager 4 blocks past it is the one to be
        // taken in.
        Villager villager = spawn(level, EntityType.Builder.<Villager>of(Villager::new, MobCategory.MISC)
                .sized(0.6f, 1.95f).build("villager"), 587010, 0);
        Pillager illager = spawn(level, EntityType.Builder.<Pillager>of(Pillager::new, MobCategory.MONSTER)
                .sized(0.6f, 1.95f).build("pillager"), 587014, 0);

        // Within two seconds he plants an extended core at the village and takes its pillager in.
        l.tick(41);
        // The village position is read from the villager after the 41 ticks.
        BlockPos village = villager.blockPosition();
        assertTrue(gd.isVillageOccupied(village));
        // The core is the first flag found within 16 blocks of the village.
        BlockPos core = flags.getFlags().keySet().stream().filter(b -> b.distSqr(village) < 16 * 16)
                .findFirst().orElseThrow();
        assertEquals(FlagType.EXTENDED, flags.getFlag(core).type);
        // He stands within 8 blocks of the core, the pillager is removed, and one faction pillager
        // stands within 80 blocks.
        assertTrue(prof.distanceToSqr(Vec3.atCenterOf(core)) < 8 * 8);
        assertTrue(illager.isRemoved());
        assertEquals(1, level.getEntitiesOfClass(ProfessorPillagerEntity.class, new AABB(village).inflate(80)).size());

        // Removes the core and the occupation, writes back the saved values, and undoes the roster
        // growth from the absorbed pillager.
        level.setBlock(core, Blocks.AIR.defaultBlockState(), 3);
        flags.removeFlag(core);
        gd.getOccupiedVillages().remove(village);
        gd.setFactionTarget(target);
        gd.setFarewellDone(farewell);
        gd.setAffection(affection);
        gd.setOutpostDay(outpostDay);
        gd.rosterChange("pillager", -1);
        // Clears the professor's task tag, if any, before he is put back.
        prof.getPersistentData().remove("renribex_out_task");
        prof.teleportTo(home.x, home.y, home.z);
        discardNear(level, 587000);
    }

    // J36
    @Test
    void theBaseTalkGivesVouchersThatRecruitAndStationMembers() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        // Voucher test slot at x 560000.
        ServerPlayer p = at(l, 560000);
        ProfessorGlobalData gd = ProfessorGlobalData.get(level);
        SmilingProfessorEntity prof = ProfessorJobsTest.professor(l);
        Vec3 home = prof.position();
        prof.teleportTo(560002.5, 64, 0.5);
        boolean first = gd.isFirstDialogueDone(), farewell = gd.isFarewellDone();
        float affection = gd.getAffection();
        gd.setFirstDialogueDone(true);
        gd.setFarewellDone(true);
        gd.setAffection(30f);
        prof.syncFromGlobalData(level);
        // A fresh world (game time 100): a player who never claimed has no cooldown running.
        long time = level.getGameTime();
        ((ServerLevelData) level.getLevelData()).setGameTime(100);
        // Removes both claim tags so neither cooldown applies.
        p.getPersistentData().remove("renribex_recruit_claim");
        p.getPersistentData().remove("renribex_station_claim");
        // Saved so the roster can be set back by difference at the end.
        int roster = gd.rosterOf("pillager");

        // Character hub -> base talk -> recruit and station buttons.
        p.interactOn(prof, InteractionHand.MAIN_HAND);
        // One tick lets the character screen open.
        l.tick();
        assertInstanceOf(ProfessorCharacterScreen.class, Minecraft.getInstance().screen);
        click("gui.renribex.professor.base_talk");
        assertInstanceOf(ProfessorBaseTalkScreen.class, Minecraft.getInstance().screen);
        click("professor.renribex.base.recruit");
        click("professor.renribex.base.station");
        // Recruit gives 3 recruitment vouchers and station gives 16 station vouchers.
        assertEquals(3, p.getInventory().countItem(ModItems.RECRUITMENT_VOUCHER.get()));
        assertEquals(16, p.getInventory().countItem(ModItems.STATION_VOUCHER.get()));
        // Claiming again within 10 minutes gives a cooldown line and nothing more.
        int from = p.receivedMessages.size();
        // A repeat recruit claim gives nothing, and its first new line is a polite cooldown line.
        click("professor.renribex.base.recruit");
        assertEquals(3, p.getInventory().countItem(ModItems.RECRUITMENT_VOUCHER.get()));
        assertTrue(said(l, from).get(0).startsWith("professor.renribex.recruit.cooldown.polite."), said(l, from).toString());
        Minecraft.getInstance().setScreen(null);

        // A recruitment voucher used on a member recruits it for the player.
        ProfessorPillagerEntity recruit = spawn(level, ModEntities.PROFESSOR_PILLAGER.get(), 560005, 0);
        // Three vouchers are in hand; recruiting the member uses one, leaving 2.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RECRUITMENT_VOUCHER.get(), 3));
        p.interactOn(recruit, InteractionHand.MAIN_HAND);
        RecruitData recruits = RecruitData.get(level);
        // The recruit is stored under the player's UUID as recruiter.
        assertEquals(p.getUUID(), recruits.recruiterOf(recruit.getUUID()));
        assertEquals(2, p.getMainHandItem().getCount());

        // A station voucher: pick the member, then the block; it is stationed next to the face.
        ProfessorPillagerEntity guard = spawn(level, ModEntities.PROFESSOR_PILLAGER.get(), 560007, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STATION_VOUCHER.get(), 2));
        // Choosing the member first, then the block at y 63, stations it at y 64 above the top
        // face; one voucher is used.
        p.interactOn(guard, InteractionHand.MAIN_HAND);
        rightClickBlock(new BlockPos(560010, 63, 0));
        StationData stations = StationData.get(level);
        assertEquals(new BlockPos(560010, 64, 0), stations.posOf(guard.getUUID()));
        assertEquals(1, p.getMainHandItem().getCount());
        // Outside the professor's territory the station is detached and frees a roster slot.
        assertTrue(stations.isRosterDetached(guard.getUUID()));
        assertEquals(Math.max(0, roster - 1), gd.rosterOf("pillager"));
        // Stationed elsewhere outside again, it frees no second slot.
        gd.rosterChange("pillager", 1);
        int count = gd.rosterOf("pillager");
        // Restationing at another outside block moves the post but leaves the roster as it was.
        p.interactOn(guard, InteractionHand.MAIN_HAND);
        rightClickBlock(new BlockPos(560012, 63, 0));
        assertEquals(new BlockPos(560012, 64, 0), stations.posOf(guard.getUUID()));
        assertEquals(count, gd.rosterOf("pillager"));

        recruits.release(recruit.getUUID());
        stations.release(guard.getUUID());
        // Sets the roster back by the difference; for example, saved 4 and now 3 gives +1.
        gd.rosterChange("pillager", roster - gd.rosterOf("pillager"));
        ((ServerLevelData) level.getLevelData()).setGameTime(time);
        // Removes claim tags, items and talk state, and puts the professor and game time back.
        p.getPersistentData().remove("renribex_recruit_claim");
        p.getPersistentData().remove("renribex_station_claim");
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
        gd.setFirstDialogueDone(first);
        gd.setFarewellDone(farewell);
        gd.setAffection(affection);
        prof.syncFromGlobalData(level);
        prof.stopConversing();
        prof.teleportTo(home.x, home.y, home.z);
        discardNear(level, 560000);
    }

    // J37
    @Test
    void aQuartermasterOrderFeedsNearbyMembersAndTheNextOrderWaitsForTheCooldown() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        // Quartermaster test slot at x 570000.
        ServerPlayer p = at(l, 570000);
        // The quartermaster and a member spawn 2 blocks apart.
        ProfessorQuartermasterEntity qm = spawn(level, ModEntities.PROFESSOR_QUARTERMASTER.get(), 570002, 0);
        ProfessorPillagerEntity member = spawn(level, ModEntities.PROFESSOR_PILLAGER.get(), 570004, 0);
        // Four bread in the first slot pay for the order.
        p.getInventory().items.set(0, new ItemStack(Items.BREAD, 4));

        p.interactOn(qm, InteractionHand.MAIN_HAND);
        l.tick();
        assertInstanceOf(ProfessorQuartermasterScreen.class, Minecraft.getInstance().screen);
        int from = p.receivedMessages.size();
        click("gui.renribex.quartermaster.feed");
        // The feed order uses 2 of the 4 bread and gives the nearby member regeneration.
        assertEquals(2, p.getInventory().countItem(Items.BREAD));
        assertTrue(member.hasEffect(MobEffects.REGENERATION));
        assertTrue(said(l, from).get(0).startsWith("message.renribex.quartermaster.feed_ok"), said(l, from).toString());

        // Another order at once is refused.
        p.interactOn(qm, InteractionHand.MAIN_HAND);
        l.tick();
        click("gui.renribex.quartermaster.report");
        // Index 1 since the same `from` is the refusal that follows feed_ok.
        assertEquals("message.renribex.quartermaster.cooldown", said(l, from).get(1));

        Minecraft.getInstance().setScreen(null);
        p.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
        discardNear(level, 570000);
    }

    // J35: a spawner within 128 blocks of a professor flag spawns nothing; one further out does.
    @Test
    void spawnersNearAFlagAreDenied() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        // Spawner test slot at x 595000.
        ServerPlayer p = at(l, 595000);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PROFESSOR_OUTPOST_CORE_ITEM.get()));
        // The outpost flag lands at (595000, 64, 0).
        rightClickBlock(new BlockPos(595000, 63, 0));
        // The near spawner is 120 blocks from the flag, inside 128; the far one is 136 blocks
        // away, beyond it.
        BlockPos near = new BlockPos(595120, 64, 0), far = new BlockPos(595136, 64, 0);
        for (BlockPos s : List.of(near, far)) {
            level.setBlock(s, Blocks.SPAWNER.defaultBlockState(), 3);
            ((SpawnerBlockEntity) level.getBlockEntity(s)).setEntityId(EntityType.PIG, level.random);
        }
        // The player stands 8 blocks from each spawner, so both count as having a player near.
        p.teleportTo(level, 595128.5, 64, 0.5, 0, 0);
        // Twenty-one ticks run just past the vanilla spawner's first delay of 20 ticks.
        l.tick(21);
        assertEquals(0, level.getEntitiesOfClass(Pig.class, new AABB(near).inflate(5)).size());
        assertFalse(level.getEntitiesOfClass(Pig.class, new AABB(far).inflate(5)).isEmpty());

        // Removes both spawners, the item in hand and the flag.
        level.setBlock(near, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(far, Blocks.AIR.defaultBlockState(), 3);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        discardNear(level, 595000);
    }

    // J34: a squad leader away from its post is moved onto it at the next squad scan.
    @Test
    void aSquadLeaderFarFromItsPostIsMovedThere() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        // Squad test slot at x 598000.
        at(l, 598000);
        ProfessorGlobalData gd = ProfessorGlobalData.get(level);
        BlockPos target = gd.getFactionTarget();
        gd.setFactionTarget(new BlockPos(598000, 64, 0));
        Mob leader = spawn(level, ModEntities.PROFESSOR_PILLAGER_RIFLEMAN.get(), 598040, 0);
        // Role 0 and a post 30 blocks west are written as persistent tags; the post is stored as a
        // packed long.
        leader.getPersistentData().putInt("renribex_squad_role", 0);
        leader.getPersistentData().putLong("renribex_squad_post", new BlockPos(598010, 64, 0).asLong());
        long time = level.getGameTime();
        ((ServerLevelData) level.getLevelData()).setGameTime(time - time % 600 + 599);
        l.tick(2);
        // A squared distance under 2 puts the leader within about 1.4 blocks of the post centre.
        assertTrue(leader.distanceToSqr(598010.5, 64, 0.5) < 2, leader.position().toString());

        ((ServerLevelData) level.getLevelData()).setGameTime(time);
        gd.setFactionTarget(target);
        discardNear(level, 598000);
    }

    // J35: spacing, upgrade cost, and a broken flag keeping its level.
    @Test
    void flagRules() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        // Flag rules test slot at x 590000.
        ServerPlayer p = at(l, 590000);
        ProfessorFlagData flags = ProfessorFlagData.get(level);
        ProfessorGlobalData gd = ProfessorGlobalData.get(level);
        BlockPos ground = new BlockPos(590000, 63, 0);
        BlockPos flagPos = ground.above();

        // The first EXTENDED flag goes on top of the ground at y 64.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PROFESSOR_EXTENDED_CORE_ITEM.get()));
        rightClickBlock(ground);
        assertNotNull(flags.getFlag(flagPos));

        // Extended flags keep 128 blocks apart; a flag near the faction base is refused.
        int from = p.receivedMessages.size();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PROFESSOR_EXTENDED_CORE_ITEM.get()));
        // A second extended core 100 blocks east is refused, since extended flags keep 128 blocks
        // apart.
        rightClickBlock(ground.offset(100, 0, 0));
        BlockPos target = gd.getFactionTarget();
        // The temporary base is 200 blocks south; an outpost 180 blocks south, 20 from it, is
        // refused as in_base.
        gd.setFactionTarget(new BlockPos(590000, 64, 200));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PROFESSOR_OUTPOST_CORE_ITEM.get()));
        rightClickBlock(ground.offset(0, 0, 180));
        gd.setFactionTarget(target);
        // Exactly these two refusals arrive, in this order.
        assertEquals(List.of("message.renribex.flag.extended_too_close", "message.renribex.flag.in_base"), said(l, from));
        // Only the first flag exists within 200 blocks.
        assertEquals(1, flags.getFlags().keySet().stream().filter(b -> b.distSqr(flagPos) < 200 * 200).count());

        // Upgrading with too few emeralds changes nothing.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD, 16 + 15));
        rightClickBlock(flagPos);
        click("gui.renribex.flag.upgrade");
        click("gui.renribex.flag.upgrade");
        assertEquals(1, flags.getFlag(flagPos).level);
        assertEquals(15, p.getInventory().countItem(Items.EMERALD));
        Minecraft.getInstance().setScreen(null);

        // Broken, it drops a core that keeps its level; placed again, the level comes back.
        level.setBlock(flagPos, Blocks.AIR.defaultBlockState(), 3);
        assertNull(flags.getFlag(flagPos));
        // The dropped core is the first item entity within 2 blocks of the broken flag.
        ItemStack dropped = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new AABB(flagPos).inflate(2)).get(0).getItem();
        p.setItemInHand(InteractionHand.MAIN_HAND, dropped.copy());
        // Placing a copy 3 blocks east brings back level 1.
        rightClickBlock(ground.offset(3, 0, 0));
        assertEquals(1, flags.getFlag(flagPos.offset(3, 0, 0)).level);

        // Removes the replaced flag and the item in hand, then clears the slot.
        level.setBlock(flagPos.offset(3, 0, 0), Blocks.AIR.defaultBlockState(), 3);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        discardNear(level, 590000);
    }

    // J36: vouchers on the wrong target, a taken member, a vanished member, and an expired recruit.
    @Test
    void voucherRules() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        // Shares the spawner test's x slot.
        ServerPlayer p = at(l, 595000);
        RecruitData recruits = RecruitData.get(level);
        int from = p.receivedMessages.size();

        // Two vouchers: the pig is refused as not_minion and costs nothing; the first member use
        // succeeds and costs one; the second is already_mine and costs nothing.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RECRUITMENT_VOUCHER.get(), 2));
        net.minecraft.world.entity.animal.Pig pig = spawn(level, EntityType.PIG, 595003, 0);
        p.interactOn(pig, InteractionHand.MAIN_HAND);
        ProfessorPillagerEntity member = spawn(level, ModEntities.PROFESSOR_PILLAGER.get(), 595005, 0);
        p.interactOn(member, InteractionHand.MAIN_HAND);
        p.interactOn(member, InteractionHand.MAIN_HAND);
        assertEquals(1, p.getMainHandItem().getCount());
        List<String> lines = said(l, from);
        // The three replies arrive in this order.
        assertEquals("message.renribex.recruit.not_minion", lines.get(0));
        assertTrue(lines.get(1).startsWith("message.renribex.recruit.success("), lines.toString());
        assertTrue(lines.get(2).startsWith("message.renribex.recruit.already_mine("), lines.toString());

        // When the recruitment runs out, the unit is released and says goodbye.
        recruits.recruit(member.getUUID(), p.getUUID(), level.getGameTime());
        from = p.receivedMessages.size();
        l.tick(20);
        assertFalse(recruits.isRecruited(member.getUUID()));
        assertTrue(said(l, from).stream().anyMatch(m -> m.startsWith("message.renribex.recruit.leave.")));

        // A station voucher whose chosen member is gone keeps the voucher.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STATION_VOUCHER.get(), 1));
        // The member is chosen for the station voucher, then discarded before a block is picked.
        p.interactOn(member, InteractionHand.MAIN_HAND);
        member.discard();
        from = p.receivedMessages.size();
        rightClickBlock(new BlockPos(595008, 63, 0));
        // The voucher is kept, the only reply is station.gone, and the pending tag is cleared.
        assertEquals(List.of("message.renribex.station.gone"), said(l, from));
        assertEquals(1, p.getMainHandItem().getCount());
        assertFalse(p.getPersistentData().contains("renribex_station_pending"));

        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        discardNear(level, 595000);
    }
}
