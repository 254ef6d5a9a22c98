/*
 * Integration tests that run the orc horde and the scout and raid events on a live server by
 * stepping its ticks, then check the event messages sent to the player, mob counts and `flat`
 * distances. Each test moves the player to its own x coordinate and saves the game time and horde
 * trigger count. It then jumps the clock to the day boundaries the events react to, and at the end
 * restores those values and clears the area, so the shared server is left as it was for other
 * tests.
 */
package com.renribex.event;

import static com.renribex.event.CommandJobsTest.at;
import static com.renribex.event.CommandJobsTest.clearAround;
import static com.renribex.event.CommandJobsTest.flat;
import static com.renribex.event.CommandJobsTest.mobs;
import static com.renribex.event.CommandJobsTest.setGameTime;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModEntities;
import com.renribex.entity.TacticalOrcEntity;
import com.renribex.world.OrcHordeData;

import java.util.List;
import java.util.function.Predicate;

import launcher.Launcher;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

/** The world events J07-J08, driven by the server's ticks. */
class WorldEventJobsTest {

    /**
     * Horde mobs are found by this persistent boolean tag, not by entity type, so every horde mob
     * counts whatever its kind.
     */
    private static final Predicate<Mob> HORDE = m -> m.getPersistentData().getBoolean("orc_horde_member");

    @Test
    void hordeComesOnDayFourteen() throws Exception {
        // J07
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 150000);
        p.setHealth(p.getMaxHealth());
        // Resistance at amplifier 4 (level V) blocks all normal damage, and a million ticks
        // outlasts the test.
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1_000_000, 4, false, false)); // kept alive among the orcs
        ServerLevel level = l.server.overworld();
        long time = level.getGameTime();
        OrcHordeData data = OrcHordeData.get(level);
        long triggered = data.getTriggeredCount();
        // Stopping any running horde, removing its mobs and resetting the data makes the trigger
        // count start from zero, so the count of 1 checked below comes from this day alone.
        OrcHordeHandler.forceStop(l.server);
        OrcHordeHandler.forceClearMobs(l.server);
        data.resetForTesting();
        // 14 * 24000 - 1 = 335999, so the next tick is 336000, the first tick of day fourteen.
        setGameTime(level, 14 * 24000L - 1);

        int from = p.receivedMessages.size();
        l.tick();
        assertTrue(l.messagesSince(from).contains("message.renribex.horde.start(1)"), l.messagesSince(from).toString());
        assertEquals(1, data.getTriggeredCount());
        // Warning: nothing lands for 600 ticks; a player who respawns just before is spared.
        l.tick(598);
        assertTrue(mobs(level, HORDE).isEmpty());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        l.tick(2);
        assertTrue(mobs(level, HORDE).isEmpty());
        // The wave must have landed 400 ticks after the warning ends: three tagged mobs, each 50
        // to 102 from the player by `flat`.
        l.tick(400);
        List<Mob> wave = mobs(level, HORDE);
        assertEquals(3, wave.size());
        for (Mob m : wave) assertTrue(flat(m, p) >= 50 && flat(m, p) <= 102, "ring " + flat(m, p));

        // Patrol drives the wave toward the player until it engages him.
        boolean engaged = false;
        // Polls every 20 ticks for up to 1800 ticks, until some horde mob targets the player
        // within 33.
        for (int i = 0; i < 90 && !engaged; i++) {
            l.tick(20);
            engaged = mobs(level, HORDE).stream().anyMatch(m -> m.getTarget() == p && flat(m, p) < 33);
        }
        assertTrue(engaged, "no horde mob engaged the player");

        // The day is over: the horde ends and its mobs, past their lifetime, are retired.
        setGameTime(level, 14 * 24000L + 24000L - 1);
        from = p.receivedMessages.size();
        l.tick(20);
        assertTrue(l.messagesSince(from).contains("message.renribex.horde.end"), l.messagesSince(from).toString());
        assertFalse(OrcHordeHandler.isActive());
        assertTrue(mobs(level, HORDE).isEmpty(), "horde mobs past their lifetime");

        // A horde mob left in the world is cleared when the server starts.
        Mob leftover = ModEntities.PRIMITIVE_ORC.get().create(level);
        leftover.moveTo(p.getX() + 5, 64, p.getZ(), 0, 0);
        leftover.getPersistentData().putBoolean("orc_horde_member", true);
        level.addFreshEntity(leftover);
        // Posting the event by hand runs the startup cleanup without restarting the server.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(l.server));
        assertTrue(leftover.isRemoved());

        // Puts back the saved trigger count and time.
        data.resetForTesting();
        data.markTriggered(triggered);
        setGameTime(level, time);
        clearAround(p, 200);
        p.removeEffect(MobEffects.DAMAGE_RESISTANCE);
    }

    @Test
    void scoutsAndTheDailyRaid() throws Exception {
        // J08
        Launcher l = Launcher.get();
        // A different x than the horde test keeps its leftovers out of these counts.
        ServerPlayer p = at(l, 160000);
        p.setHealth(p.getMaxHealth());
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1_000_000, 4, false, false)); // kept alive among the orcs
        ServerLevel level = l.server.overworld();
        long time = level.getGameTime(), dayTime = level.getDayTime();
        OrcHordeData data = OrcHordeData.get(level);
        long triggered = data.getTriggeredCount();
        // A very large trigger count holds the horde off while the test runs on day 90000 and
        // later.
        data.markTriggered(1_000_000L); // no horde on these far days
        // Scouts carry an expiry key and an owner UUID, and only those owned by this player are
        // counted.
        Predicate<Mob> scouts = m -> m.getPersistentData().contains("orc_scout_until")
                && p.getUUID().equals(m.getPersistentData().getUUID("orc_scout_owner"));
        long day = 90_000L;

        // Morning of a day past the first week: a tactical scout with its escort, 24-40 blocks out.
        setGameTime(level, day * 24000L + 2999);
        level.setDayTime(day * 24000L + 2999);
        l.tick();
        List<Mob> group = mobs(level, scouts);
        List<Mob> scout = group.stream().filter(m -> m instanceof TacticalOrcEntity).toList();
        assertEquals(1, scout.size());
        // One block of slack on each side of the 24 to 40 ring.
        assertTrue(flat(scout.get(0), p) >= 23 && flat(scout.get(0), p) <= 41);
        assertTrue(group.size() >= 5 && group.size() <= 9, "group " + group.size());
        // They leave once their player is more than 64 blocks away.
        at(l, 160200);
        l.tick(20);
        assertTrue(mobs(level, scouts).isEmpty());

        // Dusk: a half chance each evening.
        at(l, 160000);
        boolean dusk = false;
        // With a half chance each evening, all 40 tries fail with odds of 0.5^40.
        for (int i = 0; i < 40 && !dusk; i++) {
            level.setDayTime(day * 24000L + 9999);
            l.tick();
            dusk = !mobs(level, scouts).isEmpty();
        }
        assertTrue(dusk);
        clearAround(p, 100);

        // Dawn rolls the daily raid (5%); once it passes the raid starts that day.
        boolean raid = false;
        // Each try sets both clocks to the last tick of a day and ticks across dawn to roll the
        // raid. It then jumps game time near the day's end and ticks again so a raid rolled for
        // that day can start. At 5%, 300 days all fail with odds of about 2e-7.
        for (int i = 1; i <= 300 && !raid; i++) {
            int from = p.receivedMessages.size();
            setGameTime(level, (day + i) * 24000L - 1);
            level.setDayTime((day + i) * 24000L - 1);
            l.tick();
            setGameTime(level, (day + i) * 24000L + 23990);
            l.tick();
            raid = l.messagesSince(from).contains("message.renribex.raid.start");
        }
        assertTrue(raid);
        // Raid mobs are told apart by glowing and by being within 30.
        Predicate<Mob> waveMob = m -> m.hasEffect(MobEffects.GLOWING) && flat(m, p) < 30;
        List<Mob> wave1 = mobs(level, waveMob);
        assertTrue(wave1.size() >= 3 && wave1.size() <= 5, "wave 1: " + wave1.size());
        assertTrue(p.hasEffect(MobEffects.GLOWING));
        int from = p.receivedMessages.size();
        // 100000 damage kills each wave mob at once, which should bring the cleared message and a
        // stack of 8 iron ingots.
        for (Mob m : wave1) m.hurt(p.damageSources().playerAttack(p), 100000f);
        assertTrue(l.messagesSince(from).contains("message.renribex.raid.wave_cleared(1)"), l.messagesSince(from).toString());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(40))
                .stream().anyMatch(it -> it.getItem().is(Items.IRON_INGOT) && it.getItem().getCount() == 8));
        List<Mob> wave2 = List.of();
        // The second wave gets up to 160 ticks to appear.
        for (int i = 0; i < 160 && wave2.isEmpty(); i++) {
            l.tick();
            wave2 = mobs(level, waveMob);
        }
        assertTrue(wave2.size() >= 3 && wave2.size() <= 5, "wave 2: " + wave2.size());
        // Leaving the raid's ring ends it.
        at(l, 160200);
        from = p.receivedMessages.size();
        l.tick(20);
        assertTrue(l.messagesSince(from).contains("message.renribex.raid.fled"));
        assertTrue(wave2.stream().noneMatch(Mob::isAlive));
        assertFalse(p.hasEffect(MobEffects.GLOWING));

        // Restores both clocks and the trigger count, then clears 250 around the player after
        // moving them back.
        data.resetForTesting();
        data.markTriggered(triggered);
        setGameTime(level, time);
        level.setDayTime(dayTime);
        clearAround(at(l, 160000), 250);
        p.removeEffect(MobEffects.DAMAGE_RESISTANCE);
    }
}
