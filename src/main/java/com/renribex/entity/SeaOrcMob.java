package com.renribex.entity;

/**
 * 海上兽人（海盗、船只）的标记接口
 */
public interface SeaOrcMob extends OrcMob {}
