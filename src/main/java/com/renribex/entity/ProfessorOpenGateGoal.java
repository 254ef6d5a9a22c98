/*
 * Lets a ground-navigating mob that can open doors open a door or fence gate it is pressed
 * against, then close it again. canUse looks through the mob's path nodes near its current
 * position, and falls back to checking the blocks straight ahead. It records the match in gatePos
 * and hasGate. start opens that block, tick counts down a 20-tick timer, and stop closes the block
 * once canContinueToUse fails.
 */
package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.util.GoalUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class ProfessorOpenGateGoal extends Goal {
    private final Mob mob;
    /**
     * gatePos and hasGate are written during the search and read by setOpen and canContinueToUse.
     * hasGate stays false until a real door or gate is confirmed.
     */
    private BlockPos gatePos = BlockPos.ZERO;
    private boolean hasGate = false;
    private int forgetTime;

    public ProfessorOpenGateGoal(Mob mob) {
        this.mob = mob;
        // With no flags, this goal runs alongside movement and look goals instead of replacing
        // them.
        this.setFlags(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean canUse() {
        if (!GoalUtils.hasGroundPathNavigation(this.mob)) return false;
        // The goal only triggers while the mob is blocked sideways.
        if (!this.mob.horizontalCollision) return false;
        GroundPathNavigation nav = (GroundPathNavigation) this.mob.getNavigation();
        if (!nav.canOpenDoors()) return false;
        Path path = nav.getPath();
        if (path == null || path.isDone()) return findNearbyGate();
        if (!nav.canPassDoors()) return findNearbyGate();
        // This scans path nodes from the first up to two past the next node. For example, with
        // next index 3 and 10 nodes, it checks nodes 0 to 4.
        for (int i = 0; i < Math.min(path.getNextNodeIndex() + 2, path.getNodeCount()); i++) {
            Node node = path.getNode(i);
            net.minecraft.world.level.pathfinder.PathType type = node.type;
            if (type != net.minecraft.world.level.pathfinder.PathType.WALKABLE_DOOR
                    && type != net.minecraft.world.level.pathfinder.PathType.DOOR_OPEN
                    && type != net.minecraft.world.level.pathfinder.PathType.DOOR_WOOD_CLOSED
                    && type != net.minecraft.world.level.pathfinder.PathType.FENCE) continue;
            gatePos = new BlockPos(node.x, node.y + 1, node.z);
            // This compares horizontal distance at the mob's own height to the block corner. The
            // limit of 2.25 is 1.5 blocks squared, and farther nodes are skipped.
            if (this.mob.distanceToSqr(gatePos.getX(), this.mob.getY(), gatePos.getZ()) > 2.25) continue;
            hasGate = isGate(gatePos);
            if (hasGate) return true;
        }
        return findNearbyGate();
    }

    @Override
    public boolean canContinueToUse() {
        // The goal ends after 20 ticks, or as soon as the block at gatePos stops being a door or
        // gate.
        return hasGate && forgetTime > 0 && isGate(gatePos);
    }

    @Override
    public void start() {
        forgetTime = 20;
        setOpen(true);
    }

    @Override
    public void stop() {
        setOpen(false);
    }

    @Override
    public void tick() {
        forgetTime--;
    }

    private boolean findNearbyGate() {
        BlockPos base = this.mob.blockPosition();
        Direction facing = this.mob.getDirection();
        // This tries one block ahead and then two blocks ahead in the facing direction, each at
        // foot level and then one block up. The first door or gate found wins.
        for (int step = 1; step <= 2; step++) {
            BlockPos candidate = base.relative(facing, step);
            if (isWithinReach(candidate) && isGate(candidate)) {
                gatePos = candidate;
                hasGate = true;
                return true;
            }
            candidate = candidate.above();
            if (isWithinReach(candidate) && isGate(candidate)) {
                gatePos = candidate;
                hasGate = true;
                return true;
            }
        }
        return false;
    }

    private boolean isWithinReach(BlockPos pos) {
        // The limit of 4.0 is 2 blocks squared, measured horizontally to the block centre, so a
        // candidate two steps ahead can fall outside it.
        return this.mob.distanceToSqr(pos.getX() + 0.5, this.mob.getY(), pos.getZ() + 0.5) <= 4.0;
    }

    private boolean isGate(BlockPos pos) {
        BlockState state = this.mob.level().getBlockState(pos);
        return state.getBlock() instanceof DoorBlock || state.getBlock() instanceof FenceGateBlock;
    }

    private void setOpen(boolean open) {
        if (!hasGate) return;
        Level level = this.mob.level();
        BlockState state = level.getBlockState(gatePos);
        if (state.getBlock() instanceof DoorBlock door) {
            door.setOpen(this.mob, level, state, gatePos, open);
        } else if (state.getBlock() instanceof FenceGateBlock && state.getValue(FenceGateBlock.OPEN) != open) {
            level.setBlock(gatePos, state.setValue(FenceGateBlock.OPEN, open), 10);
        }
    }
}
