// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;

    Fluid(boolean source) {
        this.defaultState = new FluidState(this, source);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
