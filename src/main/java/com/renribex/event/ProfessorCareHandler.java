/*
 * Every server second, checks overworld survival players at 4 health or less and responds based on
 * professor affection. At affection 50 or more, the professor (found by findProfessor, which may
 * briefly force base chunks) gives the player golden-apple-like effects, may first move the player
 * away from hostiles, and then teleports to the player. If the professor has no target, it also
 * speaks a CARE line and stamps a leave tick, which leaveAfterCare later turns into a go-home
 * time. Below 50, an EmperorOpenPacket is sent instead. Each branch has its own per-player
 * cooldown tag, stored as an absolute game tick. Every minute it also calls ProfessorSpawnHandler
 * to ensure the professor is alive.
 */
package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.ProfessorTalkEvent;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.EmperorOpenPacket;
import com.renribex.network.ModNetwork;
import com.renribex.world.ProfessorGlobalData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "renribex")
public class ProfessorCareHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final float LOW_HEALTH = 4.0f;
    private static final long CARE_COOLDOWN = 6000L; // ticks
    private static final String CD_TAG = "renribex_care_cd";

    /**
     * Unlike CD_TAG, this cooldown is not cleared at login.
     */
    private static final String EMPEROR_CD_TAG = "orc_emperor_cd";

    /**
     * Set when care dialogue starts; leaveAfterCare consumes it.
     */
    public static final String TAG_CARE_LEAVE = "renribex_care_leave";

    private ProfessorCareHandler() {}

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only the professor care cooldown is cleared, so a freshly joined player at low health
        // can be helped again at once.
        if (event.getEntity() instanceof ServerPlayer p) p.getPersistentData().remove(CD_TAG);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        // The server tick counter drives the schedule, while the cooldowns below use overworld
        // game time.
        int tick = server.getTickCount();
        // Every 200 ticks, i.e. every 10 seconds, a heartbeat line is logged.
        if (tick % 200 == 0) {
            LOGGER.info("[CareHandler] server tick alive tick={} players={}", tick,
                    server.getPlayerList().getPlayers().size());
        }
        // Every minute: make sure the professor exists
        if (tick % 1200 == 0) ProfessorSpawnHandler.ensureProfessorAlive(server.overworld());
        // Every second
        if (tick % 20 == 0) checkPlayers(server);
    }

    private static void checkPlayers(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        ProfessorGlobalData gd = ProfessorGlobalData.get(overworld);
        // 50 is the threshold between the professor flow and the emperor flow for every player in
        // this pass.
        boolean highFavor = gd.getAffection() >= 50.0F;

        // Only look up the professor when favor is high
        SmilingProfessorEntity prof = highFavor ? findProfessor(overworld) : null;
        // While favor is high and no professor is found, this logs once per second.
        if (prof == null && highFavor) {
            LOGGER.info("[CareHandler] professor NOT FOUND spawned={} dead={} farewell={} favor={}",
                    gd.isSpawned(), gd.isProfessorDead(), gd.isFarewellDone(), gd.getAffection());
        }

        long now = overworld.getGameTime();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.level().dimension() != Level.OVERWORLD) continue;
            if (p.isCreative() || p.isSpectator()) continue;
            // Only players at 4.0 health (two hearts) or below go further.
            if (p.getHealth() > LOW_HEALTH) continue;
            LOGGER.info("[CareHandler] LOW HP hit player={} hp={} favor={} highFavor={} prof={}",
                p.getName().getString(), p.getHealth(), gd.getAffection(), highFavor, prof != null);

            CompoundTag pd = p.getPersistentData();

            if (highFavor) {
                // Professor flow
                if (now < pd.getLong(CD_TAG)) continue; // per-player cooldown
                // The professor lookup happens before the loop, so every low-health player in the
                // same pass shares the same result.
                if (prof == null) continue;
                if (prof.isConversing()) continue;                     // mid-talk

                // A positive value in the professor's support tag skips care for everyone during
                // this pass.
                if (prof.getPersistentData().getLong("renribex_support_prof") > 0L) continue; // busy supporting
                giveGoldenAppleEffects(p);
                // Cooldown is 6000 ticks, i.e. 5 minutes; for example, care at tick 100000 blocks
                // further care until tick 106000.
                pd.putLong(CD_TAG, now + CARE_COOLDOWN);
                // Runs before the teleport so the professor arrives at the player's new position;
                // the boolean result is not used here.
                relocateIfDangerous(p, overworld);
                prof.safeTeleportTo(overworld, p.blockPosition());
                // Only talk and schedule leaving when the professor has no target
                boolean busy = prof.getTarget() != null;
                if (!busy) {
                    // The leave tick is 2400 ticks, i.e. 2 minutes, ahead; without this tag
                    // leaveAfterCare does nothing.
                    prof.getPersistentData().putLong(TAG_CARE_LEAVE, now + 2400L);
                    // The chosen line key also decides which reply choices are offered.
                    String lineKey = ProfessorTalkEvents.randomLineKey(ProfessorTalkEvent.CARE, prof.getRandom());
                    ProfessorTalkEvents.sendTalk(prof, p, ProfessorTalkEvent.CARE, lineKey,
                            ProfessorTalkEvents.choicesFor(lineKey));
                }
            } else {
                // Emperor dialog at low HP while favor is below 50
                if (now < pd.getLong(EMPEROR_CD_TAG)) continue;
                // A 1200-tick (1 minute) cooldown is set before sending, so the dialog opens at
                // most once per minute per player.
                pd.putLong(EMPEROR_CD_TAG, now + 1200L);
                LOGGER.info("[CareHandler] sending EmperorOpenPacket to {}", p.getName().getString());
                ModNetwork.sendToPlayer(p,
                        new EmperorOpenPacket());
            }
        }
    }

    /** Golden Apple effect (without consuming the item). */
    private static void giveGoldenAppleEffects(ServerPlayer p) {
        // Absorption level IV for 2400 ticks (2 minutes); applying it again replaces the timer
        // rather than stacking.
        p.addEffect(new MobEffectInstance(
            MobEffects.ABSORPTION, 2400, 3));   // Absorption IV 2 min
        p.addEffect(new MobEffectInstance(
            MobEffects.REGENERATION, 400, 1));  // Regeneration II 20 s
        p.addEffect(new MobEffectInstance(
            MobEffects.DAMAGE_RESISTANCE, 6000, 0));
        p.addEffect(new MobEffectInstance(
            MobEffects.FIRE_RESISTANCE, 6000, 0));
        // Moves hunger bar up without consuming an item
        p.getFoodData().eat(12, 14.4f);
    }

    /** Moves the player to a safe spot if out of base and hostile mobs are nearby.
     *  Returns true if moved. Within 32 blocks of the professor's base nothing is moved. */
    private static boolean relocateIfDangerous(ServerPlayer p, ServerLevel sl) {
        BlockPos home = ProfessorGlobalData.get(sl).getFactionTarget();
        // Squared 3D block distance to the faction target; with no target set, this exemption does
        // not apply.
        if (home != null && p.blockPosition().distSqr(home) < 32.0 * 32.0) return false;

        // Any Monster within 16 blocks of the player's bounding box counts as danger unless it
        // belongs to the professor faction.
        boolean danger = !sl.getEntitiesOfClass(Monster.class,
            p.getBoundingBox().inflate(16.0),
            m -> !(m instanceof ProfessorFactionMob)).isEmpty();
        if (!danger) return false;

        // With no usable spot the player stays where they are; the professor still teleports to
        // them.
        BlockPos safe = findSafeSpot(sl, p.blockPosition());
        if (safe == null) return false;
        // Centres the player on the block while keeping their facing.
        p.teleportTo(sl, safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5, p.getYRot(), p.getXRot());
        return true;
    }

    /** Ground position 16-40 blocks away with no hostiles nearby, else null. */
    private static BlockPos findSafeSpot(ServerLevel sl, BlockPos base) {
        // Search rings from 16 to 40 blocks in steps of 4
        for (int r = 16; r <= 40; r += 4) {
            // Steps of 4 over a square; the next check keeps only perimeter points. For r = 16
            // that gives 9 x 9 - 7 x 7 = 32 points, over 7 rings (radius 16 to 40).
            for (int dx = -r; dx <= r; dx += 4) {
                for (int dz = -r; dz <= r; dz += 4) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue; // only ring edge
                    // Candidates keep the player's Y, and findGround only searches downward, so
                    // ground higher than the player is never found.
                    BlockPos cand = new BlockPos(base.getX() + dx, base.getY(), base.getZ() + dz);
                    BlockPos ground = findGround(sl, cand);
                    if (ground == null) continue;
                    // Rejects ground with a non-faction Monster within 16 blocks; the first
                    // acceptable point in scan order is returned.
                    if (hasEnemiesNear(sl, ground, 16.0)) continue; // do not dump to spot with enemies
                    return ground;
                }
            }
        }
        return null;
    }

    private static boolean hasEnemiesNear(ServerLevel sl, BlockPos pos, double distance) {
        return !sl.getEntitiesOfClass(Monster.class,
            new AABB(pos).inflate(distance),
            m -> !(m instanceof ProfessorFactionMob)).isEmpty();
    }

    private static BlockPos findGround(ServerLevel level, BlockPos column) {
        int y = column.getY();
        // Tests 24 heights downward from the column's Y; a match needs an occluding block with two
        // air blocks above it, and the result is the position above that block.
        for (int i = 0; i < 24; i++) {
            BlockPos check = new BlockPos(column.getX(), y - i, column.getZ());
            BlockState below = level.getBlockState(check);
            BlockState above = level.getBlockState(check.above());
            BlockState above2 = level.getBlockState(check.above(2));
            if (below.isAir()) continue;
            // Non-occluding blocks such as glass panes or slabs are not accepted as a floor.
            if (!below.canOcclude()) continue;
            if (!above.isAir() || !above2.isAir()) continue;
            return check.above();
        }
        return null;
    }

    /** Clears the care-leave flag and schedules the professor to go home 30 seconds later. */
    public static void leaveAfterCare(SmilingProfessorEntity prof, ServerLevel sl) {
        CompoundTag pd = prof.getPersistentData();
        // Without a pending care-leave tag nothing happens, so each care event schedules at most
        // one trip home.
        if (!pd.contains(TAG_CARE_LEAVE)) return;
        pd.remove(TAG_CARE_LEAVE);
        pd.putLong("renribex_go_home_at", sl.getGameTime() + 600L);
    }

    public static SmilingProfessorEntity findProfessor(ServerLevel overworld) {
        // Tries the cheap scan of already-loaded entities first.
        SmilingProfessorEntity prof = scanProfessor(overworld);
        if (prof != null) return prof;
        // Base chunks may be unloaded -> force-load them briefly to search
        BlockPos home = ProfessorGlobalData.get(overworld).getFactionTarget();
        if (home == null) return null;
        // Forcing is turned off in the finally block, so it is undone even if the second scan
        // throws.
        ProfessorSpawnHandler.setBaseChunksForced(overworld, home, true);
        try {
            prof = scanProfessor(overworld);
            if (prof != null) LOGGER.info("[CareHandler] professor found after force-loading base chunk");
        } finally {
            ProfessorSpawnHandler.setBaseChunksForced(overworld, home, false);
        }
        return prof;
    }

    private static SmilingProfessorEntity scanProfessor(ServerLevel overworld) {
        // Only the overworld is searched, and the first living professor found is returned.
        for (Entity e : overworld.getAllEntities()) {
            if (e instanceof SmilingProfessorEntity p && p.isAlive()) return p;
        }
        return null;
    }
}
