package com.renribex.entity;

/** 标记接口：战争机械类实体 */
public interface WarMachine {
}
