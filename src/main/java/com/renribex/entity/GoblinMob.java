package com.renribex.entity;

/**
 * 地精类怪物的标记接口
 */
public interface GoblinMob extends OrcMob {}
