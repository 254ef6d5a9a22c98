package com.renribex.world;

/**
 * 据点来源。该枚举随 NBT 持久化（见 ProfessorFlagData）。
 */
public enum FlagSource {
    /**
     * Saved by name(); if a constant is renamed, entries saved under the old name load back as
     * AUTO.
     */
    AUTO,
    OCCUPY,
    PLAYER,
    HOME
}
