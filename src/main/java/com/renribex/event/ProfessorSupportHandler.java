package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.ModEntities;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorGlobalData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Support: the professor teleports next to a player and brings a handful of escort mobs.
 *
 * <ul>
 *   <li>A player in the overworld within 64 blocks of the professor gets no support.</li>
 *   <li>Otherwise the professor is moved to a spot near the player's position in the
 *       overworld and the escort spawns around it.</li>
 * </ul>
 *
 * Escort mobs get a {@link #TAG_SUPPORT_UNTIL} tag and are despawned
 * {@value #SUPPORT_DURATION} ticks (5 minutes) later.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorSupportHandler {

    public static final String TAG_SUPPORT_PROF = "renribex_support_prof";
    /** Support time of the professor and lifetime of escort mobs (5 minutes). */
    private static final long SUPPORT_DURATION = 6000L;
    /** Overworld players closer than this to the professor get no support. */
    private static final double NEARBY_DIST = 64.0;
    /** Escort spawn offset from the summoning player. */
    private static final double SPAWN_MIN = 4, SPAWN_MAX = 10;
    private static final String TAG_SUPPORT_UNTIL = "renribex_support_until";

    private static final String[] SUPPORT_LINES = {
        "professor.renribex.support.line.2",
        "professor.renribex.support.line.3",
    };

    /**
     * Static handlers only; not meant to be instantiated.
     */
    private ProfessorSupportHandler() {}

    /**
     * Send support to {@code player}: move the professor next to them and field an escort
     * sized by {@code waveLevel}.
     */
    public static void maybeSendSupport(ServerPlayer player, int waveLevel) {
        if (player.level().isClientSide()) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        ProfessorGlobalData data = ProfessorGlobalData.get(overworld);
        // No support until the farewell has happened and a faction base exists.
        if (!data.isFarewellDone()) return;
        if (data.getFactionTarget() == null) return;

        SmilingProfessorEntity prof = findProfessor(overworld);
        if (prof == null) return;

        // Players outside the overworld always qualify. Their block coordinates are reused as-is
        // in the overworld.
        boolean nearby = player.level().dimension() == Level.OVERWORLD
                && player.distanceToSqr(prof) < NEARBY_DIST * NEARBY_DIST;
        if (nearby) return;
        BlockPos ground = findGroundNear(overworld, player.blockPosition());
        if (ground == null) return;
        prof.teleportTo(overworld, ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5,
                EnumSet.noneOf(RelativeMovement.class), prof.getYRot(), prof.getXRot());
        // Stores the absolute game tick at which the professor's support ends.
        prof.getPersistentData().putLong(TAG_SUPPORT_PROF, overworld.getGameTime() + SUPPORT_DURATION);
        player.sendSystemMessage(Component.translatable(
                SUPPORT_LINES[player.getRandom().nextInt(SUPPORT_LINES.length)]));

        // E.g. waveLevel 5 gives 17 / 3 = 5, so 5 or 6 mobs.
        int mobCount = supportCount(player.getRandom(), waveLevel);
        long fadeAt = overworld.getGameTime() + SUPPORT_DURATION;
        for (int i = 0; i < mobCount; i++) {
            Mob support = createSupportMob(overworld, player.getRandom());
            if (support == null) continue;
            double ang = player.getRandom().nextDouble() * Math.PI * 2;
            double dist = SPAWN_MIN + player.getRandom().nextDouble() * (SPAWN_MAX - SPAWN_MIN);
            BlockPos at = player.blockPosition().offset(
                    (int) (Math.cos(ang) * dist), 0, (int) (Math.sin(ang) * dist));
            BlockPos spot = findGround(overworld, at);
            // Mobs without ground are dropped, so the escort can be smaller than mobCount.
            if (spot == null) continue;
            support.setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
            support.getPersistentData().putLong(TAG_SUPPORT_UNTIL, fadeAt);
            overworld.addFreshEntity(support);
        }
    }

    /** Despawn escort mobs when their support time ends and let the professor return. */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()
                || !(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD) return;
        long t = level.getGameTime();
        if (t % 1000 == 0) {
            LogUtils.getLogger().info("[SupportHandler] level tick alive t={}", t);
        }
        // Escorts are checked every 100 ticks, so despawn can lag the end tick by up to 5 seconds.
        if (t % 100L != 0) return;
        List<Entity> all = new ArrayList<>();
        level.getAllEntities().forEach(all::add);
        for (Entity e : all) {
            CompoundTag pd = e.getPersistentData();
            // Only escort mobs carry the until tag.
            long until = pd.getLong(TAG_SUPPORT_UNTIL);
            // A missing tag reads as 0, which the check treats as no escort.
            if (until > 0 && t >= until) {
                pd.remove(TAG_SUPPORT_UNTIL);
                e.remove(Entity.RemovalReason.DISCARDED);
                continue;
            }
            if (e instanceof SmilingProfessorEntity p) {
                // Every live professor is handed the level on each 100-tick scan, whether or not
                // support is active.
                p.returnFromSupport(level);
            }
        }
    }

    /**
     * Mob count for the escort, derived from the wave size {@code waveLevel * 3 + 2}: a third
     * of that, clamped to {@code [3, 14]}, plus zero or one extra mob.
     *
     * @param waveLevel the summoner's wave number
     */
    private static int supportCount(RandomSource rand, int waveLevel) {
        int totalWave = 3 * Math.max(0, waveLevel) + 2;
        // waveLevel 0 gives 2 / 3 = 0, raised to 3. waveLevel 20 gives 62 / 3 = 20, capped at 14.
        int base = Math.max(3, Math.min(14, totalWave / 3));
        return base + rand.nextInt(2);
    }

    private static Mob createSupportMob(ServerLevel level, RandomSource rand) {
        EntityType<?> type = rand.nextBoolean()
                ? ModEntities.PROFESSOR_PILLAGER_WARRIOR.get()
                : ModEntities.PROFESSOR_VINDICATOR.get();
        Entity e = type.create(level);
        // Types that do not create a Mob yield null, and the caller skips that slot.
        return e instanceof Mob m ? m : null;
    }

    private static SmilingProfessorEntity findProfessor(ServerLevel overworld) {
        for (Entity e : overworld.getAllEntities()) {
            // Returns the first living professor in iteration order. With several, the others are
            // never moved.
            if (e instanceof SmilingProfessorEntity p && p.isAlive()) return p;
        }
        return null;
    }

    private static BlockPos findGroundNear(ServerLevel level, BlockPos base) {
        for (int r = 0; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Visits square shells outward: the centre, then the 8 cells at r = 1, up to
                    // 49 columns at r = 3.
                    if (r != 0 && Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    BlockPos g = findGround(level, base.offset(dx, 0, dz));
                    if (g != null) return g;
                }
            }
        }
        return findGround(level, base);
    }

    private static BlockPos findGround(ServerLevel level, BlockPos column) {
        int y = column.getY();
        // Searches at most 24 blocks downward from the given height, never upward.
        for (int i = 0; i < 24; i++) {
            BlockPos check = new BlockPos(column.getX(), y - i, column.getZ());
            BlockState below = level.getBlockState(check);
            BlockState above = level.getBlockState(check.above());
            BlockState above2 = level.getBlockState(check.above(2));
            // Needs an occluding block with two air blocks above, so water or plants at the feet
            // do not count.
            if (!below.isAir() && below.canOcclude()
                    && above.isAir() && above2.isAir()) {
                return check.above();
            }
        }
        return null;
    }
}
