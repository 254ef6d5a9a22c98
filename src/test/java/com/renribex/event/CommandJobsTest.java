/*
 * Drives the mod's chat commands (orchorde, orcday, summonprofessor and professor, marchtest,
 * orcwave) through the shared Launcher, which runs a server and a client together. Each test
 * checks the translation keys with arguments that `l.run` returns, or that arrive later through
 * `messagesSince`. Each test teleports the player to its own far x slot (100000, 110000 and so on)
 * so spawns from one test do not fall in another's search radius. Every test saves the world data
 * it changes and writes it back at the end, then clears spawned entities around the player. The
 * static helpers are public or package-level and take the level or launcher as an argument, so
 * they hold no state of their own.
 */
package com.renribex.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.client.InvasionHudOverlay;
import com.renribex.client.ProfessorEventTalkScreen;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.ProfessorTalkEvent;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorEventTalkPacket;
import com.renribex.world.FlagType;
import com.renribex.world.OrcHordeData;
import com.renribex.world.OrcTruceData;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;

import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

import org.junit.jupiter.api.Test;

/** The commands J02-J06, typed by the player as in chat. */
class CommandJobsTest {

    /**
     * Puts the player at the centre of block (x, 64, 0) in the overworld, facing yaw 0 and pitch
     * 0, and returns that same player. The +0.5 makes `flat` distances measure from the block
     * centre.
     */
    public static ServerPlayer at(Launcher l, double x) {
        ServerPlayer p = l.player();
        p.teleportTo(l.server.overworld(), x + 0.5, 64, 0.5, 0, 0);
        return p;
    }

    /**
     * Walks every loaded entity of the level and keeps only living `Mob`s that pass the predicate.
     * Killed or discarded mobs drop out this way, so a count taken after `discard` excludes them.
     */
    public static List<Mob> mobs(ServerLevel level, java.util.function.Predicate<Mob> which) {
        List<Mob> out = new ArrayList<>();
        for (Entity e : level.getAllEntities()) if (e instanceof Mob m && m.isAlive() && which.test(m)) out.add(m);
        return out;
    }

    /**
     * Horizontal distance only, with Y ignored; for example, entities 3 blocks apart in x and 4 in
     * z give 5.
     */
    public static double flat(Entity a, Entity b) {
        return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ());
    }

    /** Discards every non-player entity within r blocks of the player (what the test spawned there). */
    public static void clearAround(ServerPlayer p, double r) {
        // `getEntities(p, box)` already leaves out `p` itself; the check also keeps other players
        // and the professor, because the tests look the professor up again with `professor()` and
        // move him back.
        for (Entity e : p.serverLevel().getEntities(p, p.getBoundingBox().inflate(r))) {
            if (!(e instanceof ServerPlayer) && !(e instanceof SmilingProfessorEntity)) e.discard();
        }
    }

    /**
     * Writes the game time straight into the level data through a cast to `ServerLevelData`; one
     * day is 24000 ticks, as in `setGameTime(level, 5 * 24000L)`.
     */
    public static void setGameTime(ServerLevel level, long t) {
        ((ServerLevelData) level.getLevelData()).setGameTime(t);
    }

    /**
     * Returns the first living professor in load order, or null when there is none; the tests
     * below dereference it without a check, so one must be loaded.
     */
    static SmilingProfessorEntity professor(ServerLevel level) {
        for (Entity e : level.getAllEntities()) if (e instanceof SmilingProfessorEntity s && s.isAlive()) return s;
        return null;
    }

    @Test
    void orchordeCommandRunsAHorde() throws Exception {
        // J02
        Launcher l = Launcher.get();
        // Horde test slot at x 100000.
        ServerPlayer p = at(l, 100000);
        ServerLevel level = l.server.overworld();
        // Stops any horde still running so that "orchorde 1" below gets a start reply rather than
        // the busy one.
        OrcHordeHandler.forceStop(l.server);
        OrcHordeData data = OrcHordeData.get(level);
        // Saved and written back at the end, since the reset step below zeroes it.
        long triggered = data.getTriggeredCount();

        // One reply announces horde 1 and the other confirms it with the arguments (1, 70).
        assertEquals(List.of("message.renribex.horde.start(1)", "message.renribex.orchorde.started(1, 70)"),
                l.run("orchorde 1"));
        // While horde 1 runs, asking for horde 2 is refused, and the reply names the running
        // ordinal 1.
        assertTrue(l.run("orchorde 2").get(0).startsWith("message.renribex.orchorde.busy(1)"));
        l.tick(600); // the warning; the first wave lands on its last tick
        // Horde members carry the persistent boolean tag "orc_horde_member".
        List<Mob> horde = mobs(level, m -> m.getPersistentData().getBoolean("orc_horde_member"));
        assertEquals(3, horde.size());
        // Every member of the first wave lands 50 to 102 blocks from the player horizontally.
        for (Mob m : horde) assertTrue(flat(m, p) >= 50 && flat(m, p) <= 102, "ring " + flat(m, p));
        assertTrue(l.run("orchorde status").get(0).startsWith("message.renribex.orchorde.status.active(1, 1170, 70,"));
        assertEquals(List.of("message.renribex.horde.end", "message.renribex.orchorde.stopped"), l.run("orchorde stop"));
        // "clear" reports how many members it removed (the 3 counted above), and none are left
        // alive afterwards.
        assertEquals(List.of("message.renribex.orchorde.cleared(3)"), l.run("orchorde clear"));
        assertTrue(mobs(level, m -> m.getPersistentData().getBoolean("orc_horde_member")).isEmpty());

        // Idle: stop fails; reset zeroes the saved count; an ordinal out of range is refused.
        assertTrue(l.run("orchorde stop").get(0).startsWith("message.renribex.orchorde.idle"));
        // Gives the saved count a nonzero value so that the reset is seen to zero it.
        data.markTriggered(3);
        assertEquals(List.of("message.renribex.orchorde.reset"), l.run("orchorde reset"));
        assertEquals(0, data.getTriggeredCount());
        assertFalse(OrcHordeHandler.isActive());
        // An out-of-range ordinal starts nothing; only the resulting state is checked, not the
        // reply.
        l.run("orchorde 100");
        assertFalse(OrcHordeHandler.isActive());
        // Puts back the count saved at the start and removes what the test spawned.
        data.markTriggered(triggered);
        clearAround(p, 128);
    }

    @Test
    void orcdayCommandMovesTheOrcCalendar() throws Exception {
        // J03
        Launcher l = Launcher.get();
        // Calendar test slot at x 110000.
        ServerPlayer p = at(l, 110000);
        ServerLevel level = l.server.overworld();
        // Both clocks are saved; the test jumps days and moves the time of day, and both are
        // written back at the end.
        long time = level.getGameTime(), dayTime = level.getDayTime();
        OrcHordeData data = OrcHordeData.get(level);
        long triggered = data.getTriggeredCount();
        OrcHordeHandler.forceStop(l.server);
        // Starts from a triggered count of zero, so the status below shows horde 1 as the next
        // one.
        data.resetForTesting();
        // Day 5 is game time 5 * 24000 = 120000, which the first status line reports as (5,
        // 120000).
        setGameTime(level, 5 * 24000L);

        // Bare "orcday" answers four status lines in this order: day, hive, horde, truce.
        assertEquals(List.of("message.renribex.orcday.status.day(5, 120000)",
                "message.renribex.orcday.status.hive.wait(2, 8)",
                "message.renribex.orcday.status.horde.idle(1, 9, 0)",
                "message.renribex.orcday.status.truce.none"), l.run("orcday"));
        // Moving to day 3 while at day 5 is refused as behind, and the time does not change.
        assertTrue(l.run("orcday 3").get(0).startsWith("message.renribex.orcday.behind(3, 5)"));
        // "orcday hive" jumps from day 5 to day 7 and clears any truce; the game time becomes 7 *
        // 24000 = 168000.
        assertEquals(List.of("message.renribex.orcday.jumped(5, 7)", "message.renribex.orcday.truce_cleared"),
                l.run("orcday hive"));
        assertEquals(7 * 24000L, level.getGameTime());
        // "orcday horde 2" jumps from day 7 to day 28.
        assertEquals(List.of("message.renribex.orcday.jumped(7, 28)", "message.renribex.orcday.truce_cleared"),
                l.run("orcday horde 2"));
        // The day of the second horde has come: the next tick starts it.
        int from = p.receivedMessages.size();
        // The index taken just above lets `messagesSince` read only lines that arrive from this
        // tick on.
        l.tick();
        assertTrue(l.messagesSince(from).contains("message.renribex.horde.start(2)"));
        // The start of horde 2 raises the saved triggered count to 2.
        assertEquals(2, data.getTriggeredCount());
        OrcHordeHandler.forceStop(l.server);

        // Truce: a horde that comes due waits; /orcday truce ends the truce and the horde comes.
        // (Truces come on day rollovers at random, so one is started here by hand.)
        OrcTruceData truce = OrcTruceData.get(level);
        // A truce starts only at random on a rollover, so a second rollover is tried if the first
        // one gives none; the assert holds only if one of the two attempts starts a truce.
        truce.onDayRollover(1_000_000L, level.getRandom(), l.server);
        if (!truce.isTruceActive()) truce.onDayRollover(1_000_100L, level.getRandom(), l.server);
        assertTrue(truce.isTruceActive());
        // While the truce holds, status reports the day it ends.
        assertTrue(l.run("orcday").contains("message.renribex.orcday.status.truce.active(" + truce.getTruceEndDay() + ")"));
        // One tick before day 42 begins, so the two ticks below cross into a day when a horde is
        // due; the truce keeps it from starting.
        setGameTime(level, 42 * 24000L - 1);
        from = p.receivedMessages.size();
        l.tick(2);
        assertFalse(OrcHordeHandler.isActive());
        // "orcday truce" ends the truce; the next tick then starts horde 3.
        assertEquals(List.of("message.renribex.truce.end", "message.renribex.orcday.truce_done"), l.run("orcday truce"));
        l.tick();
        assertTrue(l.messagesSince(from).contains("message.renribex.horde.start(3)"));
        OrcHordeHandler.forceStop(l.server);

        // "orcday morning" sets the time of day to 1000 and does not jump a day.
        assertEquals(List.of("message.renribex.orcday.morning"), l.run("orcday morning"));
        assertEquals(1000L, level.getDayTime());
        // With no truce left, "orcday truce" has nothing to end.
        assertTrue(l.run("orcday truce").get(0).startsWith("message.renribex.orcday.truce_absent"));
        long now = level.getGameTime();
        // A target of day 100001 is refused and the game time stays the same.
        l.run("orcday 100001");
        assertEquals(now, level.getGameTime());

        // Puts back the horde data, both clocks, and the area around the player.
        data.resetForTesting();
        data.markTriggered(triggered);
        setGameTime(level, time);
        level.setDayTime(dayTime);
        clearAround(p, 128);
    }

    @Test
    void professorCommandsBringTheProfessor() throws Exception {
        // J04
        Launcher l = Launcher.get();
        // Professor command test slot at x 120000.
        ServerPlayer p = at(l, 120000);
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        // Closes any screen so the check below sees the one that the talk opens.
        mc.setScreen(null);
        ProfessorGlobalData data = ProfessorGlobalData.get(level);
        // Target, skill kills and the professor's position are saved here and written back at the
        // end.
        BlockPos target = data.getFactionTarget();
        int kills = data.getSkillKills();
        SmilingProfessorEntity prof = professor(level);
        double px = prof.getX(), py = prof.getY(), pz = prof.getZ();

        // "summonprofessor" brings the professor within 6 blocks of the player.
        assertEquals(List.of("professor.renribex.command.summoned"), l.run("summonprofessor"));
        assertTrue(prof.distanceTo(p) < 6, "summoned to " + prof.position());

        // Moves the player 200 blocks away, so "professor talk" must bring the professor over
        // again.
        at(l, 120200);
        // "professor talk" sends no chat reply; it brings the professor over and starts a
        // conversation.
        assertTrue(l.run("professor talk").isEmpty());
        assertTrue(prof.distanceTo(p) < 6);
        assertTrue(prof.isConversing());
        // The talk screen opens on the client within 31 ticks.
        l.tick(31);
        assertInstanceOf(ProfessorEventTalkScreen.class, mc.screen);
        mc.setScreen(null);
        // Ends the conversation so that the professor is free for the steps below.
        prof.stopConversing();
        // A talk from a professor the client does not have (no entity has this id) opens once the
        // short wait is over.
        ModNetwork.sendToPlayer(p, new ProfessorEventTalkPacket(Integer.MAX_VALUE, ProfessorTalkEvent.GREET,
                "professor.event.greet.line.1", null));
        // The talk screen opens within 12 ticks even though no entity has the packet's id.
        l.tick(12);
        assertInstanceOf(ProfessorEventTalkScreen.class, mc.screen);
        mc.setScreen(null);

        // Without a faction base there is nothing to visit or invite to.
        data.setFactionTarget(null);
        // Both "visit" and "invite" need a faction target; with null set, each answers visit_none.
        assertTrue(l.run("professor visit").get(0).startsWith("professor.renribex.command.visit_none"));
        assertTrue(l.run("professor invite").get(0).startsWith("professor.renribex.command.visit_none"));
        // The target is at y 70, yet the player lands at y 64 on the same x and z, as the next
        // assert checks.
        data.setFactionTarget(new BlockPos(120400, 70, 0));
        assertTrue(l.run("professor visit").get(0).startsWith("professor.renribex.command.visited"));
        assertEquals(new BlockPos(120400, 64, 0), p.blockPosition());

        // "professor skill 3" sets the kill count to 200; bare "skill" then shows (200, 3, 1.30).
        assertEquals(List.of("professor.renribex.command.skill.set(3, 200)"), l.run("professor skill 3"));
        assertEquals(200, data.getSkillKills());
        assertEquals(List.of("professor.renribex.command.skill.show(200, 3, 1.30)"), l.run("professor skill"));
        // Level 10 is refused and the count stays at 200.
        l.run("professor skill 10");
        assertEquals(200, data.getSkillKills());
        // A kill by the professor counts towards his skill.
        net.minecraft.world.entity.animal.Pig prey = net.minecraft.world.entity.EntityType.PIG.create(level);
        // A pig is put one block from the professor and given 1000 damage attributed to him, which
        // kills it as his kill.
        prey.moveTo(prof.getX() + 1, prof.getY(), prof.getZ(), 0, 0);
        level.addFreshEntity(prey);
        prey.hurt(level.damageSources().mobAttack(prof), 1000f);
        // The kill is counted both in the global data and on the entity, raising each from 200 to
        // 201.
        assertEquals(201, data.getSkillKills());
        assertEquals(201, prof.getSkillKills());

        // Writes back the saved kills, target and position, and closes any screen.
        data.setSkillKills(kills);
        data.setFactionTarget(target);
        prof.teleportTo(px, py, pz);
        mc.setScreen(null);
    }

    @Test
    void marchtestSendsProfessorSquadsMarching() throws Exception {
        // J05
        Launcher l = Launcher.get();
        // March test slot at x 130000.
        ServerPlayer p = at(l, 130000);
        ServerLevel level = l.server.overworld();
        ProfessorGlobalData data = ProfessorGlobalData.get(level);
        BlockPos target = data.getFactionTarget();
        ProfessorFlagData flags = ProfessorFlagData.get(level);
        // Copies the flag map so it can be put back, then empties it so the test flag below is the
        // only destination.
        var savedFlags = new java.util.HashMap<>(flags.getFlags());
        flags.getFlags().clear();
        data.setFactionTarget(null);
        // The no_destination reply is checked only when no occupied village exists, because one
        // would serve as a destination.
        boolean noOther = data.getOccupiedVillages().isEmpty();
        if (noOther) assertTrue(l.run("marchtest").get(0).startsWith("message.renribex.march.no_destination"));

        // A flag 100 blocks off is the destination; the faction base lies 400 blocks behind the player.
        BlockPos to = new BlockPos(130000, 64, 100);
        // An OUTPOST flag is added straight into the data, with no block placed.
        flags.getFlags().put(to, new ProfessorFlagData.FlagEntry(to, FlagType.OUTPOST, null));
        data.setFactionTarget(new BlockPos(130000, 64, -400));
        // "marchtest 2" answers forced with the squad argument 2 and the destination flag's
        // coordinates.
        String said = l.run("marchtest 2").get(0);
        assertTrue(said.startsWith("message.renribex.march.forced(2, 130000, 64, 100)"), said);
        // Marching mobs carry the persistent boolean "renribex_marching"; only those within 40
        // blocks count, so squads from elsewhere are left out.
        List<Mob> squad = mobs(level, m -> m.getPersistentData().getBoolean("renribex_marching") && flat(m, p) < 40);
        // The squad has 4 to 6 members, each a faction mob standing 7 to 27 blocks from the
        // player.
        assertTrue(squad.size() >= 4 && squad.size() <= 6, "squad " + squad.size());
        for (Mob m : squad) {
            assertInstanceOf(ProfessorFactionMob.class, m);
            assertTrue(flat(m, p) >= 7 && flat(m, p) <= 27, "ring " + flat(m, p));
        }
        // The squad marches on to its flag; no faction recall pulls it back to the base.
        boolean arrived = false;
        // Ticks in steps of 100, up to 4000 ticks, and stops as soon as any member is within 16
        // blocks of the flag's centre.
        for (int i = 0; i < 4000 && !arrived; i += 100) {
            l.tick(100);
            arrived = squad.stream().anyMatch(m -> m.distanceToSqr(to.getX() + 0.5, to.getY(), to.getZ() + 0.5) < 16 * 16);
        }
        assertTrue(arrived, squad.toString());

        // Puts back the target and the saved flags, then removes the squad.
        data.setFactionTarget(target);
        flags.getFlags().clear();
        flags.getFlags().putAll(savedFlags);
        for (Mob m : squad) m.discard();
        // Also removes faction mobs within 64 blocks of the temporary base.
        mobs(level, m -> m instanceof ProfessorFactionMob && m.distanceToSqr(130000, 64, -400) < 64 * 64).forEach(Mob::discard); // the base's garrison
        clearAround(p, 128);
    }

    @Test
    void orcwaveLandsWaveThirteenWithHudAndSupport() throws Exception {
        // J06
        Launcher l = Launcher.get();
        // Wave test slot at x 140000.
        ServerPlayer p = at(l, 140000);
        // Resistance amplifier 4 lasting 1,000,000 ticks, shown with no particles and no icon.
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1_000_000, 4, false, false)); // kept alive among the orcs
        ServerLevel level = l.server.overworld();
        ProfessorGlobalData data = ProfessorGlobalData.get(level);
        BlockPos target = data.getFactionTarget();
        boolean farewell = data.isFarewellDone();
        SmilingProfessorEntity prof = professor(level);
        double px = prof.getX(), py = prof.getY(), pz = prof.getZ();
        // Sets the professor 300 blocks east, at the temporary base set just below, with the
        // farewell marked done before "orcwave" runs.
        prof.teleportTo(140300.5, 64, 0.5);
        data.setFarewellDone(true);
        data.setFactionTarget(new BlockPos(140300, 64, 0));

        List<String> said = l.run("orcwave");
        // The reply includes spawned with the argument "Dev" and at least one professor support
        // line.
        assertTrue(said.contains("message.renribex.orcwave.spawned(Dev)"), said.toString());
        assertTrue(said.stream().anyMatch(s -> s.startsWith("professor.renribex.support.line.")), said.toString());
        // Put back at once, so the professor builds nothing at this base while the wave stands.
        data.setFarewellDone(farewell);
        data.setFactionTarget(target);
        // After the command the professor stands within 8 blocks of the player.
        assertTrue(prof.distanceTo(p) < 8);
        // The wave is every glowing mob within 30 blocks that is not a faction mob; its size must
        // match the count for wave 13.
        List<Mob> wave = mobs(level, m -> m.hasEffect(MobEffects.GLOWING) && flat(m, p) < 30 && !(m instanceof ProfessorFactionMob));
        assertEquals(PrimitiveRenriBexHandler.getWaveOrcCount(13), wave.size());
        // The player glows as well while the wave stands.
        assertTrue(p.hasEffect(MobEffects.GLOWING));
        // At least 7 mobs carry the "renribex_support_until" key.
        assertTrue(mobs(level, m -> m.getPersistentData().contains("renribex_support_until")).size() >= 7);

        // The HUD heartbeat reaches the invasion overlay, which then draws its deco.
        l.tick(20);
        // Records the texture of each call to the nine-argument `blit` and draws nothing, so the
        // overlay's output can be compared as a list.
        List<ResourceLocation> drawn = new ArrayList<>();
        GuiGraphics g = new GuiGraphics() {
            @Override
            public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int tw, int th) {
                drawn.add(tex);
            }
        };
        // Renders only the layer registered under the invasion overlay's id, with
        // `DeltaTracker.ONE`.
        for (RegisterGuiLayersEvent.NamedLayer layer : l.guiLayers) {
            if (layer.name().equals(InvasionHudOverlay.OVERLAY_ID)) layer.layer().render(g, DeltaTracker.ONE);
        }
        // Exactly one blit is made, of the deco texture.
        assertEquals(List.of(ResourceLocation.fromNamespaceAndPath("renribex", "textures/gui/invasion_bar_deco.png")), drawn);

        // A second /orcwave while the wave stands adds nothing; killing it drops the rewards.
        java.util.function.Predicate<Mob> glowingOrc = m -> m.hasEffect(MobEffects.GLOWING) && flat(m, p) < 30 && !(m instanceof ProfessorFactionMob);
        // Counts the glowing orcs before the second command, to show that the command adds none.
        int standing = mobs(level, glowingOrc).size();
        l.run("orcwave Dev");
        assertEquals(standing, mobs(level, glowingOrc).size());
        int from = p.receivedMessages.size();
        // Damage of 100000 from the player kills each member that is still alive.
        for (Mob m : wave) if (m.isAlive()) m.hurt(p.damageSources().playerAttack(p), 100000f);
        assertTrue(l.messagesSince(from).contains("message.renribex.wave.victory"), l.messagesSince(from).toString());
        int diamonds = 0;
        // Sums the stack counts of every diamond item entity within 40 blocks, which must total 5.
        for (ItemEntity it : level.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(40))) {
            if (it.getItem().is(Items.DIAMOND)) diamonds += it.getItem().getCount();
        }
        assertEquals(5, diamonds);
        // Twenty ticks after the victory the player no longer glows.
        l.tick(20);
        assertFalse(p.hasEffect(MobEffects.GLOWING));

        // Puts the professor back, clears the area and removes the resistance effect.
        prof.teleportTo(px, py, pz);
        clearAround(p, 128);
        p.removeEffect(MobEffects.DAMAGE_RESISTANCE);
    }
}
