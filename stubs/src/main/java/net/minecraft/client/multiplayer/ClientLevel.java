// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;

/**
 * The client's copy of a level. In the integrated game it is a view of the server level (what the
 * server would send): blocks, block entities, entities and the clock are read from there.
 */
public class ClientLevel extends Level {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7);
    private final Level source;

    public ClientLevel(Level source) {
        super((ServerLevelData) source.getLevelData(), source.dimension(), true);
        this.source = source;
    }

    public Iterable<Entity> entitiesForRendering() {
        return source.getEntities(null, EVERYWHERE, e -> true);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source.getBlockEntity(pos);
    }

    @Override
    public Entity getEntity(int id) {
        return source.getEntity(id);
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return source.getEntities(except, box, predicate);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return source.getEntitiesOfClass(type, box, predicate);
    }

    @Override
    public List<? extends Player> players() {
        return source.players();
    }

    @Override
    public Player getPlayerByUUID(UUID uuid) {
        return source.getPlayerByUUID(uuid);
    }
}
