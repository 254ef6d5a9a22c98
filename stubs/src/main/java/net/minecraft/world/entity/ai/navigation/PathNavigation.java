// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;

/** Paths are straight lines of block nodes; each tick the mob's move control is pointed at the next node. */
public abstract class PathNavigation {
    private static final int STUCK_TICKS = 60;

    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    private int stuckTicks;
    private double lastX;
    private double lastZ;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    @Nullable
    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    @Nullable
    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    /**
     * Always returns a path, straight through walls or over gaps, and ignores accuracy; Minecraft
     * returns null when no route is found, which makes moveTo return false.
     */
    @Nullable
    public Path createPath(BlockPos target, int accuracy) {
        BlockPos start = mob.blockPosition();
        int dx = target.getX() - start.getX();
        int dy = target.getY() - start.getY();
        int dz = target.getZ() - start.getZ();
        int steps = Math.max(Math.abs(dx), Math.abs(dz));
        List<Node> nodes = new ArrayList<>();
        // Nodes one block apart along the straight line; the start block itself is left out.
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            nodes.add(new Node(start.getX() + (int) Math.round(dx * t),
                    start.getY() + (int) Math.round(dy * t),
                    start.getZ() + (int) Math.round(dz * t)));
        }
        if (nodes.isEmpty()) nodes.add(new Node(target.getX(), target.getY(), target.getZ()));
        for (Node node : nodes) node.type = PathType.WALKABLE;
        return new Path(nodes, target, true);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    public boolean moveTo(@Nullable Path newPath, double speed) {
        if (newPath == null) {
            this.path = null;
            return false;
        }
        this.path = newPath;
        this.speedModifier = speed;
        this.stuckTicks = 0;
        this.lastX = mob.getX();
        this.lastZ = mob.getZ();
        return true;
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    @Nullable
    public Path getPath() {
        return path;
    }

    public void recomputePath() {
        if (path != null) {
            BlockPos target = path.getTarget();
            moveTo(createPath(target, 0), speedModifier);
        }
    }

    public void tick() {
        if (isDone()) return;
        Node node = path.getNextNode();
        double nx = node.x + 0.5;
        double nz = node.z + 0.5;
        double dx = nx - mob.getX();
        double dz = nz - mob.getZ();
        double reach = Math.max(0.5, mob.getBbWidth() / 2.0);
        if (dx * dx + dz * dz < reach * reach && Math.abs(node.y - mob.getY()) < 1.5) {
            path.advance();
            if (isDone()) {
                stop();
                return;
            }
            node = path.getNextNode();
            nx = node.x + 0.5;
            nz = node.z + 0.5;
        }
        mob.getMoveControl().setWantedPosition(nx, node.y, nz, speedModifier);
        // Blocked (a wall in the straight line): give up after a while, as a failed path would.
        double moved = (mob.getX() - lastX) * (mob.getX() - lastX) + (mob.getZ() - lastZ) * (mob.getZ() - lastZ);
        lastX = mob.getX();
        lastZ = mob.getZ();
        stuckTicks = moved < 1.0E-4 ? stuckTicks + 1 : 0;
        if (stuckTicks > STUCK_TICKS) stop();
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        this.path = null;
    }
}
