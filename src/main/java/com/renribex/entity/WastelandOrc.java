/*
 * Orcs that implement this share static counting helpers and constants. countNearby adds other
 * living orcs of this kind in range to 50 for each living player with the inspiration effect, so 2
 * orcs and 1 such player give 52.
 */
package com.renribex.entity;

import com.renribex.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;

/**
 * 荒原兽人：提供附近同类与带"科技激励"效果玩家的计数。
 */
public interface WastelandOrc extends OrcMob {

    /** 进化温床光环半径 */
    double EVO_AURA_RANGE = 24.0;

    /**
     * 统计范围内其他存活的荒原兽人数；
     * 每个带"科技激励"效果的存活玩家额外计 TECH_INSPIRE_FACTOR。
     * 仅服务端计算，客户端返回 0。
     */
    static int countNearby(Entity self, double range) {
        // Client calls return 0.
        if (!(self.level() instanceof ServerLevel sl)) return 0;
        // The range is an inflated bounding box, so it is a cube, not a sphere.
        int total = sl.getEntitiesOfClass(Entity.class, self.getBoundingBox().inflate(range),
                e -> e instanceof WastelandOrc && e != self && e.isAlive()).size();
        Holder<MobEffect> tech = ModEffects.TECHNOLOGICAL_INSPIRATION;
        for (ServerPlayer p : sl.getEntitiesOfClass(ServerPlayer.class, self.getBoundingBox().inflate(range))) {
            if (p.isAlive() && p.hasEffect(tech)) total += TECH_INSPIRE_FACTOR;
        }
        return total;
    }

    /** 范围内带"科技激励"效果的存活玩家数 */
    static int countTechInspirePlayers(Entity self, double range) {
        // Counts only players and applies no weight.
        if (!(self.level() instanceof ServerLevel sl)) return 0;
        Holder<MobEffect> tech = ModEffects.TECHNOLOGICAL_INSPIRATION;
        int n = 0;
        for (ServerPlayer p : sl.getEntitiesOfClass(ServerPlayer.class, self.getBoundingBox().inflate(range))) {
            if (p.isAlive() && p.hasEffect(tech)) n++;
        }
        return n;
    }

    /** 每名带"科技激励"的玩家在计数中的权重 */
    int TECH_INSPIRE_FACTOR = 50;
}
