// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.ServerLevelData;

/** A level on the server: its server, its players, its saved data and chunk access. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerLevelData serverLevelData;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage(new net.minecraft.core.HolderLookup.Provider() { });
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager();
    private final Set<Long> forcedChunks = new HashSet<>();
    private final List<Raid> raids = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, new PrimaryLevelData(new BlockPos(0, 64, 0)));
    }

    private ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ServerLevelData data) {
        super(data, dimension, false);
        this.server = server;
        this.serverLevelData = data;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public void setDayTime(long time) {
        serverLevelData.setDayTime(time);
    }

    @Override
    public void tick(BooleanSupplier hasTimeLeft) {
        super.tick(hasTimeLeft);
    }

    /** Host: a joining player enters this level. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getEntities().getAll()) {
            if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    @Override
    public LevelEntityGetter<Entity> getEntities() {
        return super.getEntities();
    }

    public Iterable<Entity> getAllEntities() {
        return getEntities().getAll();
    }

    public Entity getEntity(UUID id) {
        Entity e = getEntities().get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    /** Every chunk of the flat world is always loaded, and so are its entities. */
    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
    }

    /** Every chunk of the flat world is always loaded; the forced set is only kept. */
    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = ChunkPos.asLong(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Host: a raid starts in this level (the stand-in has no raid manager of its own). */
    public void addRaid(Raid raid) {
        raids.add(raid);
    }

    /** The nearest active raid whose centre is within 96 blocks, or null. */
    public Raid getRaidAt(BlockPos pos) {
        Raid best = null;
        double bestDist = 96.0 * 96.0;
        for (Raid r : raids) {
            double d = r.getCenter().distSqr(pos);
            if (r.isActive() && d < bestDist) {
                best = r;
                bestDist = d;
            }
        }
        return best;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /** Particles are drawn by clients only; answers how many would be sent (one per player here). */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return players().size();
    }
}
