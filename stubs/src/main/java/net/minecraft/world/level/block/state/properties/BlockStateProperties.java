// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Holds shared block state properties; this stub defines only three, unlike Minecraft's class,
 * which has many.
 */
public class BlockStateProperties {
    public static final DirectionProperty HORIZONTAL_FACING =
            DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    public static final EnumProperty<BedPart> BED_PART = EnumProperty.create("part", BedPart.class);
}
