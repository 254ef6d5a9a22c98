// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType(SoundEvents.STONE_BREAK);
    public static final SoundType GLASS = new SoundType(SoundEvents.GLASS_BREAK);
    public static final SoundType WOOD = new SoundType(SoundEvents.WOOD_BREAK);
    public static final SoundType METAL = new SoundType(SoundEvents.METAL_BREAK);
    public static final SoundType SLIME_BLOCK = new SoundType(SoundEvents.SLIME_BLOCK_BREAK);

    /**
     * Only a break sound is kept, while vanilla sound types also hold volume, pitch and four more
     * sounds.
     */
    private final SoundEvent breakSound;

    public SoundType(SoundEvent breakSound) {
        this.breakSound = breakSound;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }
}
