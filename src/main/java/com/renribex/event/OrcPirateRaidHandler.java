/*
 * Adds a band of pirate mobs to each active vanilla raid that has a player inside it, spawning a
 * new wave whenever the raid's spawned-group count changes and showing the current wave's
 * survivors on a boss bar. The server tick handler drives everything: per player it maps a raid id
 * to shared state in STATES, records the group count last acted on in LAST_WAVE and the raid bar
 * each player is on in PLAYER_RAID, then refreshes or discards every state. spawnPirateWave resets
 * the wave lists and fills them through spawnUnit. A separate damage handler makes raiders fight
 * back against sea orcs that hit them.
 */
package com.renribex.event;

import com.renribex.ModEntities;
import com.renribex.entity.SeaOrcMob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = "renribex")
public class OrcPirateRaidHandler {

    /**
     * Per-raid record: wavePirates holds the current wave, allPirates every pirate from every
     * wave, and waveTotal how many of the current wave spawned, which is the denominator of the
     * bar's progress.
     */
    private static final class PirateRaidState {
        final List<Entity> wavePirates = new ArrayList<>();
        int waveTotal = 0;
        int currentWave = 1;
        final List<Entity> allPirates = new ArrayList<>();
        ServerBossEvent bar;

        /**
         * Drops dead or removed entities so list sizes count only survivors; it runs each tick
         * before the sizes are read.
         */
        void purgeDead() {
            wavePirates.removeIf(e -> e == null || !e.isAlive());
            allPirates.removeIf(e -> e == null || !e.isAlive());
        }
    }

    /**
     * Keyed by raid id: the group count at which the last wave was spawned.
     */
    private static final Map<Integer, Integer> LAST_WAVE = new HashMap<>();
    private static final Map<Integer, PirateRaidState> STATES = new HashMap<>();
    /**
     * The raid whose bar each player was last added to, so the player can be taken off it after
     * leaving the raid area or going offline.
     */
    private static final Map<UUID, Integer> PLAYER_RAID = new HashMap<>();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Set<Integer> activeIds = new HashSet<>();
        Set<UUID> online = new HashSet<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                online.add(player.getUUID());
                Raid raid = level.getRaidAt(player.blockPosition());
                // -1 marks a player outside any active raid; real raid ids are used as map keys.
                int raidId = raid != null && raid.isActive() ? raid.getId() : -1;
                Integer prevRaid = PLAYER_RAID.get(player.getUUID());
                // Leaving or switching raids takes the player off the old bar before they may be
                // added to a new one.
                if (prevRaid != null && (prevRaid != raidId || raidId == -1)) {
                    PirateRaidState old = STATES.get(prevRaid);
                    if (old != null && old.bar != null) old.bar.removePlayer(player);
                    PLAYER_RAID.remove(player.getUUID());
                }
                if (raidId == -1) continue;
                activeIds.add(raidId);
                PirateRaidState st = STATES.computeIfAbsent(raidId, id -> new PirateRaidState());
                if (st.bar == null) {
                    st.bar = new ServerBossEvent(Component.translatable("bossbar.renribex.pirate_raid"),
                            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
                }
                // A new pirate wave accompanies each new group of the vanilla raid
                int groups = raid.getGroupsSpawned();
                Integer last = LAST_WAVE.get(raidId);
                // A raid first seen here also triggers a wave, so pirates arrive even if groups
                // were already spawned; first seen with 2 groups, it gets wave 3 at once.
                if (last == null || last != groups) {
                    LAST_WAVE.put(raidId, groups);
                    spawnPirateWave(level, raid, groups + 1, st);
                }
                st.bar.addPlayer(player);
                PLAYER_RAID.put(player.getUUID(), raidId);
            }
        }
        // Players no longer on any level lose their entry; they are matched by UUID against the
        // bar's own player list because no ServerPlayer object is at hand.
        PLAYER_RAID.entrySet().removeIf(pr -> {
            if (online.contains(pr.getKey())) return false;
            PirateRaidState old = STATES.get(pr.getValue());
            if (old != null && old.bar != null) {
                for (ServerPlayer p : new ArrayList<>(old.bar.getPlayers())) {
                    if (p.getUUID().equals(pr.getKey())) old.bar.removePlayer(p);
                }
            }
            return true;
        });
        // A state survives while any of its pirates live, even after its raid ends or no player
        // stands in it, and is dropped only when both are gone.
        Iterator<Map.Entry<Integer, PirateRaidState>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, PirateRaidState> en = it.next();
            PirateRaidState st = en.getValue();
            st.purgeDead();
            boolean allGone = st.allPirates.isEmpty();
            if (allGone && !activeIds.contains(en.getKey())) {
                if (st.bar != null) st.bar.removeAllPlayers();
                it.remove();
                continue;
            }
            if (st.bar == null) continue;
            st.bar.setName(Component.translatable("bossbar.renribex.pirate_raid_wave", st.currentWave));
            // Progress is survivors over spawned: 3 of 5 alive gives 0.6; Math.max keeps the
            // divisor at least 1.
            int waveAlive = st.wavePirates.size();
            if (waveAlive <= 0) {
                st.bar.setProgress(0.0F);
            } else {
                st.bar.setProgress((float) waveAlive / Math.max(st.waveTotal, 1));
            }
        }
    }

    @SubscribeEvent
    public static void onPirateHitsRaider(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Only server-side damage to raiders is handled.
        if ((!victim.level().isClientSide && victim instanceof Raider)) {
            
            Entity attacker = event.getSource().getEntity();
            if (attacker instanceof SeaOrcMob && attacker instanceof LivingEntity le && victim instanceof Mob vm) {
                // A raider already fighting something else keeps its target; otherwise it turns on
                // the sea orc that hit it.
                if (vm.getTarget() == null || vm.getTarget() == le) vm.setTarget(le);
            }
            return;
        }
    }

    private static void spawnPirateWave(ServerLevel level, Raid raid, int waveIdx, PirateRaidState st) {
        BlockPos center = raid.getCenter();
        // Wave size grows by one per wave from 4 and caps at 8: wave 1 spawns 4, wave 3 spawns 6,
        // wave 5 and later 8, each plus one captain.
        int count = Math.min(4 + (waveIdx - 1), 8);
        st.currentWave = waveIdx;
        // Clearing only the wave list lets earlier survivors keep the state alive while the bar
        // tracks just the new wave.
        st.wavePirates.clear();
        st.waveTotal = 0;
        EntityType<?>[] pirates = {
            ModEntities.SEA_INVADER.get(),
            ModEntities.ORC_SAILOR.get(),
            ModEntities.ORC_FIRST_MATE.get(),
            ModEntities.PRIMITIVE_ORC_SCIMITAR.get(),
            ModEntities.ORC_WATER_GHOST.get(),
            ModEntities.GATLING_HERMIT_CRAB_RIDER.get()
        };
        for (int i = 0; i < count; i++) {
            Entity e = spawnUnit(level, center, pirates[level.random.nextInt(pirates.length)]);
            // Only units that were actually created count toward waveTotal.
            if (e != null) { st.wavePirates.add(e); st.allPirates.add(e); st.waveTotal++; }
        }
        Entity captain = spawnUnit(level, center, ModEntities.GOBLIN_CAPTAIN.get());
        if (captain != null) { st.wavePirates.add(captain); st.allPirates.add(captain); st.waveTotal++; }
        // The server-wide announcement goes out only for a raid's first wave.
        if (waveIdx == 1) {
            level.getServer().getPlayerList().broadcastSystemMessage(
                Component.translatable("message.renribex.pirate_raid"), false);
        }
    }

    private static Entity spawnUnit(ServerLevel level, BlockPos center, EntityType<?> type) {
        // Picks a random point on a ring from 10 to just under 22 blocks from the raid centre; the
        // int casts truncate toward zero.
        double ang = level.random.nextDouble() * Math.PI * 2;
        double dist = 10.0 + level.random.nextDouble() * 12.0;
        int x = center.getX() + (int) (Math.cos(ang) * dist);
        int z = center.getZ() + (int) (Math.sin(ang) * dist);
        // Lifts the point to the top motion-blocking block, ignoring leaves, so units land on the
        // surface.
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, center.getY(), z));
        Entity e = type.create(level);
        if (e != null) {
            // Centres the unit on its block with a random facing before adding it to the world.
            e.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, level.random.nextFloat() * 360F, 0F);
            level.addFreshEntity(e);
        }
        return e;
    }
}
