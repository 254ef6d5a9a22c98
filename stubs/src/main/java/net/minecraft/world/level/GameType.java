// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL("survival"),
    CREATIVE("creative"),
    ADVENTURE("adventure"),
    SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The mode of that name, or SURVIVAL. */
    public static GameType byName(String name) {
        for (GameType t : values()) {
            if (t.name.equals(name)) return t;
        }
        return SURVIVAL;
    }
}
