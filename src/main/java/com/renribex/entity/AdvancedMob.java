package com.renribex.entity;

/**
 * Marker interface for advanced mobs.
 */
public interface AdvancedMob {}
