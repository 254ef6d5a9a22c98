package com.renribex.entity;

import net.minecraft.world.entity.LivingEntity;

/**
 * 持枪生物接口。
 */
public interface GunMob {
    /** 朝目标开一枪。 */
    void fireGunAt(LivingEntity target);

    /** 是否正在重装填。 */
    boolean isGunReloading();

    /** 开火间隔（tick）。 */
    int getGunIntervalTicks();

    /** 开火距离（格）。 */
    float getGunRange();
}
