// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    public static class Builder {
    }
    public static class ConfigValue {
    }
    public static class DoubleValue {
    }
}
