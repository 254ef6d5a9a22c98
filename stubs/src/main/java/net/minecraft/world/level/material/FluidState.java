// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    /** The vanilla fluid tags hold their fluid of the same name; only water exists here. */
    public boolean is(TagKey<Fluid> tag) {
        return tag == FluidTags.WATER && type == Fluids.WATER;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source;
    }
}
