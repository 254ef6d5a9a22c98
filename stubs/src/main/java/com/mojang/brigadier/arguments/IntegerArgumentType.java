// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
