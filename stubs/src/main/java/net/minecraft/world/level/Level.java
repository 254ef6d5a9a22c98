// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * A flat world: stone below y=64, air from y=64 up, and every block set since kept in a sparse
 * map. It holds its entities and block entities and ticks them, keeps game and day time, and
 * answers the usual queries (boxes, heights, rays) from that state. Sound and particles do
 * nothing.
 */
public abstract class Level implements CollisionGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    /** The flat rule: the lowest air layer; stone fills everything below it. */
    private static final int SURFACE_Y = 64;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final int SEA_LEVEL = 63;

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;

    private final ResourceKey<Level> dimension;
    private final ServerLevelData levelData;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final LevelEntityGetter<Entity> entityGetter = new LevelEntityGetter<>() {
        @Override
        public Entity get(int id) {
            return entities.get(id);
        }

        @Override
        public Entity get(UUID uuid) {
            return entitiesByUuid.get(uuid);
        }

        @Override
        public Iterable<Entity> getAll() {
            return new ArrayList<>(entities.values());
        }
    };

    protected Level(ServerLevelData levelData, ResourceKey<Level> dimension, boolean isClientSide) {
        this.levelData = levelData;
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    // ---- identity, clock, weather ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /** The server of a server level; null here (ServerLevel answers it). */
    public MinecraftServer getServer() {
        return null;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public long getDayTime() {
        return levelData.getDayTime();
    }

    /** Day from time of day 23000 through 12999, night between. */
    public boolean isDay() {
        // This decides from time of day alone: 23500 or 5000 count as day, and 13000 as night.
        // Minecraft's Level uses sky darkening instead, so rain, thunder and fixed-time dimensions
        // change its answer but not this one.
        long t = Math.floorMod(getDayTime(), 24000L);
        return t < 13000L || t >= 23000L;
    }

    public boolean isNight() {
        return !isDay();
    }

    public boolean isRaining() {
        // The raining flag is read directly; Minecraft compares a rain level that fades in and out
        // over ticks, so its answer can lag the flag.
        return levelData.isRaining();
    }

    public boolean isThundering() {
        return levelData.isRaining() && levelData.isThundering();
    }

    public Difficulty getDifficulty() {
        return levelData.getDifficulty();
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time is fixed at 0 and the moon factor at 1, where Minecraft reads the chunk's
        // inhabited time and the moon's brightness, so only difficulty and day time vary the
        // result here.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 1.0f);
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.host();
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public BlockPos getSharedSpawnPos() {
        return levelData.getSpawnPos();
    }

    // ---- heights ----

    public int getMinBuildHeight() {
        return MIN_Y;
    }

    public int getMaxBuildHeight() {
        return MAX_Y;
    }

    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() >= MAX_Y;
    }

    /** The y just above the highest block of the column that counts for the heightmap. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        Predicate<BlockState> opaque = type.isOpaque();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (opaque.test(getBlockState(p.set(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Nothing above the position stops the sky. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    /** Sky light (15 under open sky, else 0) less the darkening; no block emits light here. */
    public int getRawBrightness(BlockPos pos, int amount) {
        // Block light is never counted and sky light is either 15 or 0 with no falloff; Minecraft
        // takes the larger of block and sky light, and its sky light fades under overhangs.
        // Example: under open sky with amount 11 this gives 4.
        return Math.max(0, (canSeeSky(pos) ? 15 : 0) - amount);
    }

    // ---- chunks: the whole flat world is loaded ----

    /** No spawn protection or world border here: every player may change every block. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public LevelChunk getChunk(int x, int z) {
        // A new chunk object comes back on every call, where Minecraft returns the loaded chunk
        // itself, so two calls for the same position give different objects.
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    /** Plains, but ocean in a column whose sea-level block is water (a sea dug into the flat world). */
    public Holder<Biome> getBiome(BlockPos pos) {
        Registry<Biome> biomes = registryAccess().registryOrThrow(Registries.BIOME);
        boolean sea = getBlockState(new BlockPos(pos.getX(), SEA_LEVEL, pos.getZ())).getFluidState().is(net.minecraft.world.level.material.Fluids.WATER);
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(sea ? "ocean" : "plains"));
        // Biomes are created and registered on first request from the blocks now at sea level;
        // Minecraft's biomes come from world generation and do not follow blocks placed later.
        synchronized (biomes) {
            if (biomes.get(key) == null) biomes.register(key, new Biome(sea ? 0.5f : 0.8f, true));
        }
        return biomes.getHolderOrThrow(key);
    }

    // ---- blocks ----

    private static long key(BlockPos pos) {
        return BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ());
    }

    /** The flat rule for a position never set. */
    private static BlockState generated(int y) {
        return y < SURFACE_Y && y >= MIN_Y ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(key(pos));
        return set != null ? set : generated(pos.getY());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /**
     * Puts the state at pos. On the server the old block's onRemove and the new block's onPlace
     * run; an EntityBlock gets its block entity. Flags (updates, client sync) change nothing here.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, true);
    }

    /** Host hook for WorldGenRegion: a block written by generation runs no onRemove or onPlace. */
    public boolean setBlock(BlockPos pos, BlockState state, boolean blockHooks) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockPos at = pos.immutable();
        if (state == generated(at.getY())) blocks.remove(key(at));
        else blocks.put(key(at), state);

        if (!isClientSide && blockHooks) {
            old.onRemove(this, at, state, false);
        } else if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            removeBlockEntity(at);
        }
        if (!isClientSide && blockHooks) {
            state.getBlock().onPlace(state, this, at, old, false);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(at);
            if (be == null || be.isRemoved()) {
                be = entityBlock.newBlockEntity(at, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        return true;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!(getBlockState(pos).getBlock() instanceof EntityBlock)) return;
        blockEntity.setLevel(this);
        blockEntity.setBlockState(getBlockState(pos));
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        if (old != blockEntity) blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Host hook for LevelChunk: the block entities whose position lies in that chunk. */
    public List<BlockEntity> blockEntitiesInChunk(int chunkX, int chunkZ) {
        List<BlockEntity> out = new ArrayList<>();
        for (BlockEntity be : blockEntities.values()) {
            BlockPos p = be.getBlockPos();
            if (p.getX() >> 4 == chunkX && p.getZ() >> 4 == chunkZ && !be.isRemoved()) out.add(be);
        }
        return out;
    }

    /** Client sync of a block change: nothing to send in the stand-in. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Redstone power reaching pos from its neighbours: 15 next to a block of redstone, else 0. */
    public int getBestNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (getBlockState(pos.relative(d)).is(Blocks.REDSTONE_BLOCK)) return 15;
        }
        return 0;
    }

    /** Runs the block's tick after delay game ticks, if the block is still there then. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Each call adds an entry, so scheduling the same block at the same position twice ticks
        // it twice; Minecraft keeps one pending tick per block type and position.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, getGameTime() + delay));
    }

    /** A world event (sound and particles of a block break etc.): nothing is drawn or played. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /** True when no block collision box intersects the entity's box. */
    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    public boolean noCollision(Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    p.set(x, y, z);
                    VoxelShape shape = getBlockState(p).getCollisionShape(this, p);
                    // Only the outer bounds of each block's collision shape are tested, so a stair
                    // blocks its whole cell box; Minecraft tests the exact shape and also lets
                    // entities such as boats, and the world border, collide.
                    if (!shape.isEmpty() && shape.bounds().move(x, y, z).intersects(box)) return false;
                }
            }
        }
        return true;
    }

    /**
     * March along the ray block by block; the first block whose shape (collision shape for
     * COLLIDER, outline for OUTLINE) the ray enters is the hit. Fluids are not hit.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(d.x), stepY = (int) Math.signum(d.y), stepZ = (int) Math.signum(d.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : ((stepX > 0 ? x + 1 - from.x : from.x - x) * tDeltaX);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : ((stepY > 0 ? y + 1 - from.y : from.y - y) * tDeltaY);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : ((stepZ > 0 ? z + 1 - from.z : from.z - z) * tDeltaZ);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int guard = 0; guard < 100000; guard++) {
            p.set(x, y, z);
            BlockState state = getBlockState(p);
            VoxelShape shape = context.getBlockShape(state, this, p);
            if (!shape.isEmpty()) {
                // The ray is tested against each shape's bounding box only, so it can stop in the
                // empty part of a stair where Minecraft's clip, which follows the exact shape,
                // would pass on.
                AABB box = shape.bounds().move(x, y, z);
                if (box.contains(from)) {
                    return new BlockHitResult(from, nearest(d).getOpposite(), p.immutable(), true);
                }
                Optional<Vec3> hit = box.clip(from, to);
                if (hit.isPresent()) {
                    return new BlockHitResult(hit.get(), face(box, hit.get()), p.immutable(), false);
                }
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                if (tMaxX > 1) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                if (tMaxY > 1) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, nearest(d), BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction nearest(Vec3 d) {
        double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
        if (ax >= ay && ax >= az) return d.x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return d.y >= 0 ? Direction.UP : Direction.DOWN;
        return d.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** The face of box that the point lies on. */
    private static Direction face(AABB box, Vec3 hit) {
        double e = 1.0E-7;
        if (Math.abs(hit.x - box.minX) < e) return Direction.WEST;
        if (Math.abs(hit.x - box.maxX) < e) return Direction.EAST;
        if (Math.abs(hit.y - box.minY) < e) return Direction.DOWN;
        if (Math.abs(hit.y - box.maxY) < e) return Direction.UP;
        if (Math.abs(hit.z - box.minZ) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }

    // ---- entities ----

    /** Adds the entity unless NeoForge's EntityJoinLevelEvent is canceled or its UUID is taken. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** This level's entity storage (ServerLevel makes it public). */
    protected LevelEntityGetter<Entity> getEntities() {
        return entityGetter;
    }

    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e instanceof Player p && !e.isRemoved()) out.add(p);
        }
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return null;
    }

    /** The nearest non-spectator player within maxDistance (any distance when negative). */
    public Player getNearestPlayer(Entity entity, double maxDistance) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players()) {
            if (p.isSpectator()) continue;
            double sq = p.distanceToSqr(entity.getX(), entity.getY(), entity.getZ());
            if ((maxDistance < 0 || sq < maxDistance * maxDistance) && sq < bestSq) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    /** Entity status bytes go to watching clients; there is no separate client copy here. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // ---- sound and particles: nothing is played or drawn ----

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void playSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // ---- ticking ----

    /**
     * One game tick: the clock, due block ticks, every entity (vehicles before their passengers),
     * then the block entities with a ticker. Removed entities leave the level afterwards.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Only the clocks, scheduled block ticks, entities and block entities run; Minecraft's
        // server tick also advances weather, random block ticks and mob spawning, which do not
        // happen here.
        levelData.setGameTime(levelData.getGameTime() + 1);
        // Day time advances on every tick here; Minecraft's server level advances it only while
        // the daylight-cycle game rule is on.
        levelData.setDayTime(levelData.getDayTime() + 1);
        runScheduledTicks();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.isRemoved() || ridesHere(e)) continue;
            e.tick();
            tickPassengers(e);
        }
        removeGoneEntities();
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (!be.isRemoved()) tickBlockEntity(be);
        }
    }

    private boolean ridesHere(Entity e) {
        Entity v = e.getVehicle();
        return v != null && !v.isRemoved() && entities.get(v.getId()) == v;
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : new ArrayList<>(vehicle.getPassengers())) {
            if (p.isRemoved() || p.getVehicle() != vehicle || entities.get(p.getId()) != p) continue;
            p.tick();
            p.rideTick();
            tickPassengers(p);
        }
    }

    private void removeGoneEntities() {
        for (Iterator<Entity> it = entities.values().iterator(); it.hasNext(); ) {
            Entity e = it.next();
            if (e.isRemoved() || e.level() != this) { // gone, or moved to another dimension
                it.remove();
                entitiesByUuid.remove(e.getUUID(), e);
                NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
            }
        }
    }

    private void runScheduledTicks() {
        if (!(this instanceof ServerLevel server)) return;
        long now = getGameTime();
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(t -> t.due <= now && due.add(t));
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos);
            if (state.is(t.block)) state.tick(server, t.pos, random);
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState state = getBlockState(be.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) return;
        @SuppressWarnings("unchecked")
        BlockEntityType<T> type = (BlockEntityType<T>) be.getType();
        BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, type);
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }
}
