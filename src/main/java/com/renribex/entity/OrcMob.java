package com.renribex.entity;

import net.minecraft.core.BlockPos;

/**
 * 兽人标记接口，方法均带默认实现。
 */
public interface OrcMob {

    /**
     * 给兽人补充力量，默认不处理。
     */
    default void applyPower(int power) {}

    /**
     * 当前护盾值，默认 0。
     */
    default int getShieldHealth() { return 0; }

    /**
     * 设置护盾值，默认不处理。
     */
    default void setShieldHealth(int shieldHealth) {}

    /**
     * 让兽人调查死亡位置，默认不处理。
     */
    default void investigate(BlockPos deathPos) {}
}
