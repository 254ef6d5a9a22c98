package com.renribex.entity;

/**
 * 标记接口：玩家一方的盟友实体 / Marker for player-side allies.
 */
public interface PlayerAlly {}
