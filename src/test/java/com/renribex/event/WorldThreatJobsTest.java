/*
 * Tests that drive the running game through Launcher and check that orc threats turn up in a band
 * of the overworld from x 200000 to 300000. They cover hives and their answering waves, coast
 * landings and open-sea speedboats, a pirate wave on a vanilla raid, spawner garrisons and their
 * refill rule, threat talk with its grace buffer, and the daily portal, pod and raft rolls. Every
 * test uses the same Launcher instance and player, and most jump the game clock past day seven
 * with setGameTime. The tests that read the clocks at the start pass them to restore in a finally
 * block, so the clocks go back and leftovers are cleared whether or not the asserts hold. The
 * helpers at and tick keep the player alive and in place while the world runs.
 */
package com.renribex.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModEntities;
import com.renribex.entity.GoblinCaptainEntity;
import com.renribex.entity.OrbPodEntity;
import com.renribex.entity.OrcHiveEntity;
import com.renribex.entity.OrcMob;
import com.renribex.entity.OrcPortalEntity;
import com.renribex.entity.OrcRaftEntity;
import com.renribex.entity.OrcSpeedboatEntity;
import com.renribex.entity.OrcWavebreakerEntity;
import com.renribex.entity.OrcWoodenBoatEntity;
import com.renribex.util.OrcThreat;
import com.renribex.world.OrcOutpostData;

import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** J10-J13 and J15: the world's orc threats, in the region x 200000..300000. */
class WorldThreatJobsTest {

    /**
     * Ticks in one game day. 7 * DAY + 100 gives 168100, a hundred ticks into day seven.
     */
    private static final long DAY = 24000L;
    /**
     * Spans the whole build height and z from -3000 to 3000. restore discards entities only inside
     * this box and removes outposts only in the same x range, so nothing outside the band is
     * touched.
     */
    private static final AABB REGION = new AABB(200000, -64, -3000, 300000, 320, 3000);

    /** World generation: a dungeon structure round a mob spawner. */
    private static void dungeon(ServerLevel lvl, BlockPos spawner) {
        // The monster_room entry is added only when it is missing, so a second call reuses the
        // entry made by the first call.
        Registry<Structure> structures = lvl.registryAccess().registryOrThrow(Registries.STRUCTURE);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("monster_room");
        if (structures.get(id) == null) structures.register(id, new Structure());
        // The structure start covers a box 21 blocks wide on x and z and runs from y 60 to 70,
        // centred on the spawner. A spawner at x 260000 gives x 259990 to 260010, so the spawner
        // at y 64 lies inside the structure.
        lvl.structureManager().addStart(new StructureStart(structures.get(id), new BoundingBox(
                spawner.getX() - 10, 60, spawner.getZ() - 10, spawner.getX() + 10, 70, spawner.getZ() + 10)));
        lvl.setBlock(spawner, Blocks.SPAWNER.defaultBlockState(), 3);
    }

    /**
     * Waits for a respawn, then puts the player at the centre of block (x, 64, 0) at full health
     * with every inventory slot emptied. Nothing is saved first.
     */
    private static ServerPlayer at(Launcher l, double x) {
        for (int i = 0; i < 40 && !l.player().isAlive(); i++) l.tick(); // a player killed before comes back first
        ServerPlayer p = l.player();
        p.teleportTo(l.server.overworld(), x + 0.5, 64, 0.5, 0, 0);
        p.setHealth(p.getMaxHealth());
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) p.getInventory().setItem(i, ItemStack.EMPTY);
        return p;
    }

    /**
     * Ticks the world with the player standing where he is: each tick he is healed (no stray orc
     * kills him) and put back on his spot (nothing of the week-old world carries him off).
     */
    private static void tick(Launcher l, int n) {
        ServerPlayer p = l.player();
        // The spot is read once, before the loop, so every tick of the call holds the player where
        // he stood when tick was called.
        double x = p.getX(), y = p.getY(), z = p.getZ();
        for (int i = 0; i < n; i++) {
            l.tick();
            // The player is fetched again each tick instead of reusing p, so a replaced player
            // object is the one that gets healed and moved back.
            p = l.player();
            p.setHealth(p.getMaxHealth());
            // This is a squared distance, so any drift of more than 0.1 blocks snaps him back.
            if (p.distanceToSqr(x, y, z) > 0.01) p.teleportTo(l.server.overworld(), x, y, z, 0, 0);
        }
    }

    /**
     * Sets the game time straight through ServerLevelData, so a test can jump to a day without
     * ticking through it.
     */
    private static void setGameTime(ServerLevel lvl, long t) {
        ((ServerLevelData) lvl.getLevelData()).setGameTime(t);
    }

    /** Puts the clocks back and clears what the world threats left in the region. */
    private static void restore(Launcher l, long gameTime, long dayTime) {
        ServerLevel lvl = l.server.overworld();
        setGameTime(lvl, gameTime);
        lvl.setDayTime(dayTime);
        lvl.getEntities((Entity) null, REGION, e -> e instanceof OrcMob || e instanceof OrcWoodenBoatEntity
                || e instanceof OrcSpeedboatEntity).forEach(Entity::discard);
        OrcOutpostData data = OrcOutpostData.get(lvl);
        // The keys are copied into a list first, because removeOutpost changes the map while the
        // loop walks it.
        for (BlockPos pos : new ArrayList<>(data.getOutposts().keySet())) {
            if (pos.getX() < 200000 || pos.getX() > 300000) continue;
            data.removeOutpost(pos);
            lvl.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        // Leaves the player at x 280000, inside the band and away from the sites the tests here
        // use.
        l.player().teleportTo(lvl, 280000.5, 64, 0.5, 0, 0);
    }

    /**
     * The five persistent-data keys of the orc talk state that putTalkBack restores.
     */
    private static final String[] TALK_TAGS = {"orc_threat_raw", "orc_last_hostile", "orc_hostile_buffer",
            "orc_talk_hostile_cd", "orc_talk_neutral_cd"};

    /** Puts the player's orc talk state back as it was (the orcs' threat buffer rests on it). */
    private static void putTalkBack(CompoundTag d, CompoundTag saved) {
        for (String k : TALK_TAGS) {
            // A key missing from the saved tag is removed, so a value a test wrote does not
            // outlive the test. Saved values are put back as copies.
            if (saved.contains(k)) d.put(k, saved.get(k).copy()); else d.remove(k);
        }
    }

    /**
     * Finds living mobs within r blocks of the entity's box. isInstance lets the type be any class
     * or interface, such as OrcMob.
     */
    private static List<Mob> mobs(ServerLevel lvl, Entity around, double r, Class<?> type) {
        return lvl.getEntitiesOfClass(Mob.class, around.getBoundingBox().inflate(r), m -> type.isInstance(m) && m.isAlive());
    }

    /**
     * Fills a disc at y 63, centred on x cx and z 0, with every point where dx² + dz² ≤ radius².
     * With radius 55, the point dx 33, dz 44 is exactly on the edge (1089 + 1936 = 3025).
     */
    private static void setSea(ServerLevel lvl, int cx, int radius, BlockState state) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                if (dx * dx + dz * dz <= radius * radius) lvl.setBlock(new BlockPos(cx + dx, 63, dz), state, 3);
    }

    // J10
    @Test
    void hivesAppearFromDaySevenAndAnswerAKillWithAWave() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        long t0 = lvl.getGameTime(), d0 = lvl.getDayTime();
        try {
            // 168100: day seven has begun.
            setGameTime(lvl, 7 * DAY + 100);
            boolean wave = false;
            // A hive skips a deployment at 40%: each round is a new cluster far from the last.
            for (int round = 0; round < 6 && !wave; round++) {
                // Rounds stand at x 230000, 232000, and so on up to 240000, each 2000 blocks from
                // the last.
                ServerPlayer p = at(l, 230000 + round * 2000);
                List<Mob> hives = List.of();
                // Ticks one at a time, for up to 1300 ticks, until a hive is found within 110
                // blocks of the player.
                for (int i = 0; i < 1300 && hives.isEmpty(); i++) {
                    tick(l, 1);
                    hives = mobs(lvl, p, 110, OrcHiveEntity.class);
                }
                assertFalse(hives.isEmpty(), "no hive near the player on day 7");

                // The orc is placed 3 blocks from the player and killed with player-attack damage,
                // so the kill counts as the player's.
                Mob orc = ModEntities.PRIMITIVE_ORC.get().create(lvl);
                orc.moveTo(p.getX() + 3, 64, p.getZ(), 0, 0);
                lvl.addFreshEntity(orc);
                orc.hurt(lvl.damageSources().playerAttack(p), 10000f);
                assertTrue(orc.isDeadOrDying());
                assertTrue(((OrcHiveEntity) hives.get(0)).isThreat(p));

                // 1200 ticks on, the wave lands 72-110 blocks from the kill site, clear of the player.
                for (int i = 0; i < 1300 && !wave; i++) {
                    tick(l, 1);
                    // The kill site is 3 blocks from the player. A mob 72 blocks from the site is
                    // at least 69 from the player, beyond the 66 cut, and one 110 from the site is
                    // at most 113 away, within the 115 box. Hives do not count as a wave.
                    wave = !lvl.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(115), m -> m instanceof OrcMob
                            && !(m instanceof OrcHiveEntity) && m.isAlive() && m.distanceTo(p) > 66).isEmpty();
                }
            }
            assertTrue(wave);
        } finally {
            restore(l, t0, d0);
        }
    }

    // J11
    @Test
    void aBoatLandsOnTheCoastAndASpeedboatPatrolsOpenSea() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        long t0 = lvl.getGameTime(), d0 = lvl.getDayTime();
        // A water disc of radius 55 centred on x 250060 ends at x 250005. The player at 249995.5
        // stands on dry land about 9.5 blocks from the water's edge.
        setSea(lvl, 250060, 55, Blocks.WATER.defaultBlockState());
        try {
            ServerPlayer p = at(l, 249995);
            lvl.setDayTime(1000);
            // The landing schedule lives in memory only: start it as a fresh server does.
            java.lang.reflect.Field next = CoastPatrolHandler.class.getDeclaredField("nextCoastDay");
            next.setAccessible(true);
            // setLong takes null because the field is static. -1 is the value the comment above
            // treats as a fresh server's.
            next.setLong(null, -1L);
            // The message count before the test, so messagesSince sees only what arrives
            // afterwards.
            int from = p.receivedMessages.size();
            List<Mob> boats = List.of();
            for (int k = 1; k <= 15 && boats.isEmpty(); k++) { // one 40% roll a minute
                // Each round ends on a minute mark. For k = 1 the clock is set to 169199 and one
                // tick brings it to 169200. For k = 2 it is set to 170398 and two ticks bring it
                // to 170400.
                setGameTime(lvl, 7 * DAY + k * 1200L - k); // up to it by k ticks, so the rolls are no fixed stride apart in the level's random
                tick(l, k);
                boats = mobs(lvl, p, 40, OrcWoodenBoatEntity.class);
            }
            assertEquals(1, boats.size());
            // The landing boat carries five passengers, and one of them is a goblin captain.
            assertEquals(5, boats.get(0).getPassengers().size());
            assertTrue(boats.get(0).getPassengers().stream().anyMatch(e -> e instanceof GoblinCaptainEntity));
            assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("coast.landed")));

            List<Mob> speedboats = List.of();
            for (int i = 0; i < 800 && speedboats.isEmpty(); i++) { // one 2% roll a day
                // Zeroing the stamp makes the daily roll due on every tick. At 2% a roll, 800
                // tries all miss with a chance of about 0.98^800, roughly e^-16.
                p.getPersistentData().putLong("orc_speedboat_next_roll", 0L);
                tick(l, 1);
                speedboats = mobs(lvl, p, 60, OrcSpeedboatEntity.class);
            }
            assertEquals(1, speedboats.size());
            // The speedboat comes escorted by at least two wavebreakers within 8 blocks.
            assertTrue(mobs(lvl, speedboats.get(0), 8, OrcWavebreakerEntity.class).size() >= 2);
            assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("speedboat.far")));
        } finally {
            // The disc is turned to stone afterwards.
            setSea(lvl, 250060, 55, Blocks.STONE.defaultBlockState());
            restore(l, t0, d0);
        }
    }

    // J12
    @Test
    void aVanillaRaidBringsAPirateWave() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        long t0 = lvl.getGameTime(), d0 = lvl.getDayTime();
        try {
            ServerPlayer p = at(l, 290000);
            int from = p.receivedMessages.size();
            lvl.addRaid(new Raid(290000, new BlockPos(290010, 64, 0)));
            // Two ticks are enough for the first wave to appear.
            tick(l, 2);
            // Wave 1: four pirates and a goblin captain 10-22 blocks from the raid centre.
            assertEquals(1, mobs(lvl, p, 40, GoblinCaptainEntity.class).size());
            // Four pirates and the captain make at least five orc mobs within 40 blocks.
            assertTrue(mobs(lvl, p, 40, OrcMob.class).size() >= 5);
            assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("message.renribex.pirate_raid")));
            // Forty more ticks pass, and the raid message must still have been sent just once.
            tick(l, 40);
            assertEquals(1, l.messagesSince(from).stream().filter(m -> m.contains("message.renribex.pirate_raid")).count(),
                    "one wave per raid group");
        } finally {
            restore(l, t0, d0);
        }
    }

    // J13
    @Test
    void aStructureSpawnerGetsAnOrcGarrison() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        long t0 = lvl.getGameTime(), d0 = lvl.getDayTime();
        BlockPos spawner = new BlockPos(260000, 64, 0);
        try {
            dungeon(lvl, spawner);

            // The player stands 30 blocks east of the spawner.
            at(l, 260030);
            setGameTime(lvl, 7 * DAY + 10);
            // Ticks up to the next multiple of 1200 on the server tick counter. A count of 5000
            // gives 5000 % 1200 = 200, so 1000 ticks run up to 6000; a count already on a multiple
            // runs a full 1200.
            tick(l, (int) (1200 - l.server.getTickCount() % 1200));
            // Garrison members are the mobs within 33 blocks of the spawner whose persistent data
            // has orc_garrison set.
            int guards = lvl.getEntitiesOfClass(Mob.class, new AABB(spawner).inflate(33),
                    m -> m.getPersistentData().getBoolean("orc_garrison")).size();
            assertTrue(guards > 0 && guards <= 25, "guards: " + guards);
        } finally {
            lvl.setBlock(spawner, Blocks.AIR.defaultBlockState(), 3);
            restore(l, t0, d0);
        }
    }

    // J13 rules: a lost garrison is refilled on a later beat, but never while a player is within 48 blocks.
    @Test
    void aGarrisonRefillsOnlyWithNoPlayerNear() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        long t0 = lvl.getGameTime(), d0 = lvl.getDayTime();
        BlockPos spawner = new BlockPos(262000, 64, 0);
        AABB site = new AABB(spawner).inflate(33);
        try {
            dungeon(lvl, spawner);
            at(l, 262030);
            setGameTime(lvl, 7 * DAY + 10);
            tick(l, (int) (1200 - l.server.getTickCount() % 1200));
            List<Mob> guards = lvl.getEntitiesOfClass(Mob.class, site, m -> m.getPersistentData().getBoolean("orc_garrison"));
            assertFalse(guards.isEmpty());
            guards.forEach(Mob::discard); // the player wipes them out

            // He is still 30 blocks from the spawner, inside 48, so the next beat must leave the
            // site empty.
            tick(l, 1200); // next beat: the player stands by the spawner
            assertTrue(lvl.getEntitiesOfClass(Mob.class, site, m -> m.getPersistentData().getBoolean("orc_garrison")).isEmpty());
            // The move comes before tick, so tick holds him at x 262100, 100 blocks away.
            l.player().teleportTo(lvl, 262100.5, 64, 0.5, 0, 0);
            tick(l, 1200); // he has gone: the site fills up again
            assertFalse(lvl.getEntitiesOfClass(Mob.class, site, m -> m.getPersistentData().getBoolean("orc_garrison")).isEmpty());
        } finally {
            lvl.setBlock(spawner, Blocks.AIR.defaultBlockState(), 3);
            restore(l, t0, d0);
        }
    }

    // J15
    @Test
    void orcsTalkWhenThePlayersThreatTurns() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        ServerPlayer p = at(l, 270000);
        CompoundTag d = p.getPersistentData();
        // A copy of the player's data, so the talk keys can be put back in finally.
        CompoundTag saved = d.copy();
        try {
            // At full health the player is a threat; his buffer is over, so the orcs turn hostile.
            d.putBoolean("orc_threat_raw", true);
            d.putBoolean("orc_last_hostile", false);
            d.putLong("orc_hostile_buffer", 0L);
            d.putLong("orc_talk_hostile_cd", 0L);
            d.putLong("orc_talk_neutral_cd", 0L);
            int from = p.receivedMessages.size();
            // One tick lets the threat check read the state set above.
            l.tick();
            assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("threat.hostile")), l.messagesSince(from).toString());

            // Badly hurt he is no threat any more: the orcs go back to neutral talk.
            p.setHealth(1.0f);
            // At 1 health the threat level drops below OrcThreat.THRESHOLD, so the raw threat flag
            // turns off on the next tick.
            assertTrue(OrcThreat.threatLevel(p) < OrcThreat.THRESHOLD);
            from = p.receivedMessages.size();
            l.tick();
            assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("threat.neutral")), l.messagesSince(from).toString());
        } finally {
            p.setHealth(p.getMaxHealth());
            putTalkBack(d, saved);
            // The current clocks are passed in, so restore clears the region without moving time
            // back.
            restore(l, lvl.getGameTime(), lvl.getDayTime());
        }
    }

    // J15 rules: a player who turns into a threat gets ten minutes' grace before the orcs turn hostile.
    @Test
    void aNewThreatIsGivenTenMinutesGrace() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        long t0 = lvl.getGameTime(), d0 = lvl.getDayTime();
        ServerPlayer p = at(l, 272000);
        CompoundTag d = p.getPersistentData();
        CompoundTag saved = d.copy();
        try {
            p.setHealth(1.0f);
            // The hostile cooldown is zeroed, so only the buffer can hold the hostile talk back.
            d.putLong("orc_talk_hostile_cd", 0L);
            l.tick();
            assertFalse(d.getBoolean("orc_threat_raw"));

            p.setHealth(p.getMaxHealth());
            int from = p.receivedMessages.size();
            l.tick();
            // On the tick the player turns into a threat, the buffer end is set to the game time
            // plus BUFFER_TICKS, and no hostile talk comes on that tick.
            assertEquals(lvl.getGameTime() + OrcThreat.BUFFER_TICKS, d.getLong("orc_hostile_buffer"));
            assertTrue(l.messagesSince(from).stream().noneMatch(m -> m.contains("threat.hostile")));

            // The clock is set one tick short of the buffer end, and the next tick reaches it, so
            // the hostile talk arrives then.
            setGameTime(lvl, lvl.getGameTime() + OrcThreat.BUFFER_TICKS - 1);
            l.tick();
            assertTrue(l.messagesSince(from).stream().anyMatch(m -> m.contains("threat.hostile")));
        } finally {
            putTalkBack(d, saved);
            restore(l, t0, d0);
        }
    }

    private static void lake(ServerLevel lvl, BlockState state) {
        // Fills a 97 × 97 square at y 64, from x 261952 to 262048 and z -48 to 48, around the
        // player at x 262000.
        for (BlockPos b : BlockPos.betweenClosed(new BlockPos(261952, 64, -48), new BlockPos(262048, 64, 48))) lvl.setBlock(b, state, 3);
    }

    // J16/J22: the daily rolls drop a portal, a pod shower and a raft flotilla; a portal standing
    // near keeps new portals and pods away.
    @Test
    void theDailyRollsBringPortalsPodsAndRafts() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel lvl = l.server.overworld();
        long t0 = lvl.getGameTime(), d0 = lvl.getDayTime();
        ServerPlayer p = at(l, 262000);
        CompoundTag d = p.getPersistentData();
        // A 128-block box around the player's start; every arrival and absence is checked inside
        // it.
        AABB near = p.getBoundingBox().inflate(128);
        String[] stamps = {"orc_next_roll_pod", "orc_next_roll_raft", "orc_next_roll_day"};
        try {
            for (String stamp : stamps) {
                // The stamp's suffix picks what must arrive: day brings a portal, pod brings an
                // orb pod, and anything else brings a raft.
                Class<? extends Entity> comes = stamp.endsWith("day") ? OrcPortalEntity.class
                        : stamp.endsWith("pod") ? OrbPodEntity.class : OrcRaftEntity.class;
                if (comes == OrcRaftEntity.class) lake(lvl, Blocks.WATER.defaultBlockState()); // at the player's feet
                List<? extends Entity> came = List.of();
                for (int i = 0; i < 600 && came.isEmpty(); i++) { // the roll held due every tick
                    // A stamp of 1 is behind the current time, which keeps the roll due on every
                    // tick until something arrives.
                    d.putLong(stamp, 1L);
                    tick(l, 1);
                    came = lvl.getEntitiesOfClass(comes, near);
                }
                assertFalse(came.isEmpty(), stamp);
                // The portal is kept so that the loop below can check that it keeps new portals
                // and pods away.
                if (comes != OrcPortalEntity.class) came.forEach(Entity::discard);
            }
            // For 400 ticks the portal and pod rolls are kept due. At the end there must still be
            // one portal and no pods nearby.
            for (int i = 0; i < 400; i++) {
                d.putLong("orc_next_roll_day", 1L);
                d.putLong("orc_next_roll_pod", 1L);
                tick(l, 1);
            }
            assertEquals(1, lvl.getEntitiesOfClass(OrcPortalEntity.class, near).size());
            assertTrue(lvl.getEntitiesOfClass(OrbPodEntity.class, near).isEmpty());
        } finally {
            lake(lvl, Blocks.AIR.defaultBlockState());
            // The stamps are pushed a day ahead, so no roll falls due right after the test.
            for (String stamp : stamps) d.putLong(stamp, lvl.getGameTime() + DAY);
            lvl.getEntities((Entity) null, near, e -> e instanceof OrcPortalEntity || e instanceof OrbPodEntity
                    || e instanceof OrcRaftEntity).forEach(Entity::discard);
            restore(l, t0, d0);
        }
    }
}

