// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name, List.of(Boolean.FALSE, Boolean.TRUE));
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
