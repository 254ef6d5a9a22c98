// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.util.GoalUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Opens a door the mob bumps into, and closes it again after a short while when asked to. */
public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;
    private BlockPos doorPos = BlockPos.ZERO;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean canUse() {
        // Unlike Minecraft, which looks for a wooden door among the next nodes of the mob's path,
        // this stub checks only the two blocks in the facing direction and accepts any door block.
        if (!GoalUtils.hasGroundPathNavigation(mob) || !mob.horizontalCollision) return false;
        BlockPos ahead = mob.blockPosition().relative(mob.getDirection());
        for (BlockPos pos : new BlockPos[] {ahead, ahead.above()}) {
            if (mob.level().getBlockState(pos).getBlock() instanceof DoorBlock) {
                doorPos = pos;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        return closeDoor && forgetTime > 0;
    }

    @Override
    public void start() {
        forgetTime = 20;
        setOpen(true);
    }

    @Override
    public void stop() {
        // This closes the door even when closeDoor is false; Minecraft closes it only when
        // closeDoor is set.
        setOpen(false);
    }

    @Override
    public void tick() {
        forgetTime--;
    }

    private void setOpen(boolean open) {
        Level level = mob.level();
        BlockState state = level.getBlockState(doorPos);
        if (state.getBlock() instanceof DoorBlock door) {
            door.setOpen(mob, level, state, doorPos, open);
        }
    }
}
