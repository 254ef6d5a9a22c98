package com.renribex.item;

/**
 * Marker for the Spatial Energy weapon line.
 *
 * Bonus is a multiplicative ratio so it scales with any base health.
 */
public interface SpatialEnergyWeapon {

    /** Max-health bonus ratio (0.15 = +15%). */
    float HP_BONUS_RATIO = 0.15f;
}
