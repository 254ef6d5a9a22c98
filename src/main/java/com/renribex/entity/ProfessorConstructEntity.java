package com.renribex.entity;

import com.mojang.logging.LogUtils;
import com.renribex.ModEntities;
import com.renribex.util.MindFx;
import com.renribex.world.ProfessorGlobalData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * A two-block construct raised by the Smiling Professor out of nearby blocks.
 * It fights for the professor's faction, stays leashed to him, and puts its
 * two source blocks back when it dies or is removed.
 *
 * <h3>Tiers ({@link #applyTier})</h3>
 * The tier follows the hardest tool tag among its two blocks:
 * <ul>
 *   <li>{@link #TIER_SOFT} (0) — no tool-tier tag.</li>
 *   <li>{@link #TIER_STONE} (1) — needs a stone tool.</li>
 *   <li>{@link #TIER_HARD}  (2) — needs an iron or diamond tool.</li>
 * </ul>
 *
 * <h3>AI</h3>
 * A small goal set (float, melee, look around, retaliate) plus a per-tick
 * brain: leash to the professor, pull the professor's engagement target, and
 * despawn when orphaned or when nothing threatens the professor for a while.
 */
public class ProfessorConstructEntity extends PathfinderMob implements Enemy, ProfessorFactionMob, KillEvolvable {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final int TIER_SOFT = 0;
    public static final int TIER_STONE = 1;
    public static final int TIER_HARD = 2;

    /**
     * Indexed by tier 0..2; each stat array needs exactly three entries.
     */
    private static final double[] TIER_HEALTH = { 12.0, 20.0, 32.0 };
    private static final double[] TIER_DAMAGE = { 3.0, 5.0, 7.0 };
    private static final double[] TIER_SPEED = { 0.32, 0.29, 0.26 };

    /** Distance-to-professor thresholds driving the leash. */
    private static final double LEASH_WALK = 12.0;       // beyond this → walk back to it
    private static final double LEASH_TELEPORT = 24.0;   // beyond this → snap to it
    private static final double FOLLOW_STOP = 5.0;       // close enough to stop walking
    private static final double MOVE_SPEED = 1.15;

    /** Consecutive ticks with no living professor found; reset as soon as the
     *  professor is found again. */
    private static final int ORPHAN_GRACE_TICKS = 100;
    /** Ticks with no threat near the professor before it clocks off on its own. */
    private static final int THREATLESS_GRACE_TICKS = 100;
    /** How often (ticks) to recompute whether the professor is under threat. */
    private static final int THREAT_CHECK_INTERVAL = 10;

    /** How often the shell layer is painted. */
    private static final int FX_SHELL_INTERVAL = 2;
    /** How often the orbit layer is painted. */
    private static final int FX_ORBIT_INTERVAL = 3;
    /** How often the veil layer is painted. */
    private static final int FX_VEIL_INTERVAL = 3;

    /** Source search: square around the professor to look for a vertical
     *  2-block column when casting the construct. */
    private static final int PICK_RANGE = 6;
    /**
     * Samples are random and may repeat a column.
     */
    private static final int PICK_ATTEMPTS = 14;
    private static final int PICK_Y_TOLERANCE = 4;

    /** The lower (feet) and upper (head) blocks of the construct body. */
    private static final EntityDataAccessor<BlockState> DATA_LOWER =
            SynchedEntityData.defineId(ProfessorConstructEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<BlockState> DATA_UPPER =
            SynchedEntityData.defineId(ProfessorConstructEntity.class, EntityDataSerializers.BLOCK_STATE);

    /** Lifecycle owner, restored on load. */
    private UUID professorId = null;

    /** Where the two source blocks come from — the reversibility contract. */
    private BlockPos lowerPos = null;
    private BlockPos upperPos = null;
    private boolean restored = false;

    /**
     * Defaults to stone, matching the registered base attributes.
     */
    private int tier = TIER_STONE;

    /** Last-logged target, so the brain logs only on a change. */
    private LivingEntity lastLoggedTarget = null;

    /** Consecutive ticks the professor has been out of reach. */
    private int orphanTicks = 0;
    /** Consecutive ticks without a threat near the professor. */
    private int threatlessTicks = 0;
    private int threatCheckTimer = THREAT_CHECK_INTERVAL;
    private boolean threatened = false;

    /** Per-layer particle cadence. */
    private int shellTimer = FX_SHELL_INTERVAL;
    private int orbitTimer = FX_ORBIT_INTERVAL;
    private int veilTimer = FX_VEIL_INTERVAL;

    public ProfessorConstructEntity(EntityType<? extends ProfessorConstructEntity> type, Level level) {
        super(type, level);
        // Vanilla distance despawning is turned off; lifetime is governed by the brain's discard
        // calls, which restore the blocks.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base stats equal the stone tier; applyTier overwrites them per construct.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, TIER_HEALTH[TIER_STONE])
                .add(Attributes.ATTACK_DAMAGE, TIER_DAMAGE[TIER_STONE])
                .add(Attributes.MOVEMENT_SPEED, TIER_SPEED[TIER_STONE])
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LOWER, Blocks.STONE.defaultBlockState());
        builder.define(DATA_UPPER, Blocks.STONE.defaultBlockState());
    }

    // ── AI ────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        // Starts from empty selectors so only the goals added below run.
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, MOVE_SPEED, true));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(11, new RandomLookAroundGoal(this));

        // Retaliate against whoever hurts it.
        this.targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
    }

    public BlockState getLowerBlock() { return this.entityData.get(DATA_LOWER); }
    public BlockState getUpperBlock() { return this.entityData.get(DATA_UPPER); }

    public void setBlocks(BlockState lower, BlockState upper, BlockPos fromLower, BlockPos fromUpper) {
        this.entityData.set(DATA_LOWER, lower);
        this.entityData.set(DATA_UPPER, upper);
        // Stored as immutable copies so a mutable position passed in cannot later move the restore
        // target.
        this.lowerPos = fromLower == null ? null : fromLower.immutable();
        this.upperPos = fromUpper == null ? null : fromUpper.immutable();
    }

    /** Clamp the tier and, on the server, apply its core stats and full health. */
    public void applyTier(int newTier) {
        // Clamps into 0..2 so the tier can index the stat arrays, for example 5 becomes 2 and -1
        // becomes 0.
        this.tier = Math.max(TIER_SOFT, Math.min(TIER_HARD, newTier));
        // On the client only the tier number is kept; stats are set on the server.
        if (!(level() instanceof ServerLevel)) return;

        AttributeInstance hp = getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) hp.setBaseValue(TIER_HEALTH[tier]);
        AttributeInstance dmg = getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) dmg.setBaseValue(TIER_DAMAGE[tier]);
        AttributeInstance spd = getAttribute(Attributes.MOVEMENT_SPEED);
        if (spd != null) spd.setBaseValue(TIER_SPEED[tier]);
        // Must come after the max-health change, because setHealth is capped at the current
        // maximum; done first, a soft-to-hard upgrade would stop at the old cap.
        setHealth((float) TIER_HEALTH[tier]);
    }

    public int getTier() { return tier; }

    // ── ProfessorFactionMob / KillEvolvable ──────────────────────

    @Override public UUID getProfessorId() { return professorId; }
    @Override public void setProfessorId(UUID id) { this.professorId = id; }
    @Override public BlockPos getHomeVillage() { return null; }
    @Override public void setHomeVillage(BlockPos pos) { /* the professor is the anchor */ }

    @Override
    public boolean isAlliedTo(Entity entity) {
        if (entity instanceof ProfessorFactionMob
                || entity instanceof SmilingProfessorEntity
                || entity instanceof Player) {
            return true;
        }
        return super.isAlliedTo(entity);
    }

    /** A kill by the construct credits the professor that raised it, if loaded;
     *  otherwise the world total. */
    @Override
    public void onKillCredit() {
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) return;
        if (findProfessor(sl) instanceof SmilingProfessorEntity prof) {
            prof.onKillCredit();
        } else {
            ProfessorGlobalData.get(sl).addSkillKill();
        }
    }

    // ── Tick: brain + fx ──────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) return;

        tickBrain(sl);
        tickFx(sl);
    }

    /** The per-tick brain: orphan despawn, threatless despawn, leash
     *  (walk home / teleport home), and the professor's engagement target. */
    private void tickBrain(ServerLevel sl) {
        LivingEntity prof = findProfessor(sl);
        if (prof == null || !prof.isAlive()) {
            // Professor not found or dead — clock toward despawn.
            getNavigation().stop();
            // Despawns after 100 consecutive ticks without a live professor; discard goes through
            // remove(DISCARDED), which restores the blocks.
            if (++orphanTicks >= ORPHAN_GRACE_TICKS) this.discard();
            return;
        }
        orphanTicks = 0;

        // Whether something threatens the professor, re-evaluated on a coarse timer.
        if (--threatCheckTimer <= 0) {
            threatCheckTimer = THREAT_CHECK_INTERVAL;
            threatened = hasThreatNear(sl, prof);
        }
        // With nothing to fight, the construct clocks off — but a fresh hit
        // (hurtTime) always resets the countdown, so it never despawns while
        // actually being struck. On despawn it restores its blocks (remove →
        // restoreBlocks).
        if (!threatened && getTarget() == null && hurtTime <= 0) {
            if (++threatlessTicks >= THREATLESS_GRACE_TICKS) {
                this.discard();
                return;
            }
        } else {
            threatlessTicks = 0;
        }

        // The checks run from the farthest threshold down, relying on FOLLOW_STOP < LEASH_WALK <
        // LEASH_TELEPORT.
        double d = distanceTo(prof);
        if (d > LEASH_TELEPORT) {
            // Snap to the professor when too far away.
            setTarget(null);
            getNavigation().stop();
            teleportTo(prof.getX(), prof.getY(), prof.getZ());
            // Clears fall distance built up before the snap so it is not charged on landing.
            fallDistance = 0.0f;
            return;
        }
        if (d > LEASH_WALK) {
            // Drop the target and walk back to the professor's side.
            setTarget(null);
            // Paths only when idle, so the route is not recomputed every tick.
            if (getNavigation().isDone()) getNavigation().moveTo(prof, MOVE_SPEED);
            return;
        }
        // Close to the professor — hold near it, then engage.
        if (d > FOLLOW_STOP && getTarget() == null && getNavigation().isDone()) {
            getNavigation().moveTo(prof, MOVE_SPEED);
        }

        // Engage the target the faction logic picks for this construct.
        LivingEntity tac = ProfessorFactionGoals.engageTarget(this, prof);
        if (tac != null && getNavigation().isDone()) {
            getNavigation().moveTo(tac, MOVE_SPEED);
        }

        LivingEntity now = getTarget();
        // Reference comparison; logs once per change of target, including a change to none.
        if (now != lastLoggedTarget) {
            lastLoggedTarget = now;
            LOGGER.info("[Construct] target -> {} (distToProfessor={} m)",
                    now == null ? "none" : now.getName().getString(), (int) d);
        }
    }

    /** Is any hostile-to-the-faction entity within 16 blocks of the
     *  professor's bounding box? One box query. */
    private boolean hasThreatNear(ServerLevel sl, LivingEntity prof) {
        // inflate(16) grows the box by 16 blocks on every side.
        return !sl.getEntitiesOfClass(LivingEntity.class,
                prof.getBoundingBox().inflate(16.0),
                e -> ProfessorFactionGoals.isHostileTarget(prof, e)).isEmpty();
    }

    // ── Visual layers ─────────────────────────────────────────────

    /**
     * Paint the animated body via the shared {@link MindFx} helper, each layer
     * on its own countdown timer.
     */
    private void tickFx(ServerLevel sl) {
        // The brain may have discarded the entity earlier this tick; painting after removal is
        // skipped.
        if (isRemoved()) return;
        if (--shellTimer <= 0) { shellTimer = FX_SHELL_INTERVAL; MindFx.shell(sl, this, tickCount, getRandom()); }
        if (--orbitTimer <= 0) { orbitTimer = FX_ORBIT_INTERVAL; MindFx.orbit(sl, this, tickCount, getRandom()); }
        if (--veilTimer <= 0) { veilTimer = FX_VEIL_INTERVAL; MindFx.veil(sl, this, tickCount, getRandom()); }
    }

    // ── Lifecycle ─────────────────────────────────────────────────

    private LivingEntity findProfessor(ServerLevel sl) {
        if (professorId == null) return null;
        // Only entities loaded in this level are found; an unloaded professor reads as absent.
        Entity e = sl.getEntity(professorId);
        return (e instanceof LivingEntity le) ? le : null;
    }

    @Override
    public void die(DamageSource source) {
        // Restores before super.die; the later remove(KILLED) is then a no-op through the restored
        // flag.
        restoreBlocks();
        super.die(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only KILLED and DISCARDED give the blocks back. Unload and dimension-change removals
        // keep them with the saved entity, so they can still be restored after a reload.
        if (reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED) {
            restoreBlocks();
        }
        super.remove(reason);
    }

    /** Put the two source blocks back where they came from. Idempotent.
     *  A block whose chunk is unloaded is dropped as an item instead; a
     *  position that is no longer air is left alone. */
    private void restoreBlocks() {
        // The flag is set before any work, so the second call (die, then remove with KILLED) does
        // nothing and blocks are never placed twice.
        if (restored) return;
        restored = true;
        if (!(level() instanceof ServerLevel sl)) return;
        restoreOne(sl, lowerPos, getLowerBlock());
        restoreOne(sl, upperPos, getUpperBlock());
    }

    private void restoreOne(ServerLevel sl, BlockPos pos, BlockState state) {
        // A position that was never recorded, or air matter, has nothing to give back.
        if (pos == null || state == null || state.isAir()) return;
        if (!sl.isLoaded(pos)) {
            // Can't safely place into an unloaded chunk — drop the matter.
            Block.popResource(sl, blockPosition(), new ItemStack(state.getBlock()));
            return;
        }
        if (sl.getBlockState(pos).isAir()) {
            // 3 = send clients the update + proper neighbour reactions.
            sl.setBlock(pos, state, 3);
        }
        // Position occupied → leave it rather than overwrite.
    }

    // ── NBT ───────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("LowerBlock", NbtUtils.writeBlockState(getLowerBlock()));
        tag.put("UpperBlock", NbtUtils.writeBlockState(getUpperBlock()));
        tag.putInt("Tier", tier);
        // Saved so that a construct reloaded after restoring cannot place its blocks a second
        // time.
        tag.putBoolean("Restored", restored);
        if (professorId != null) tag.putUUID("ProfessorId", professorId);
        if (lowerPos != null) tag.put("LowerPos", NbtUtils.writeBlockPos(lowerPos));
        if (upperPos != null) tag.put("UpperPos", NbtUtils.writeBlockPos(upperPos));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("LowerBlock"))
            entityData.set(DATA_LOWER, NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("LowerBlock")));
        if (tag.contains("UpperBlock"))
            entityData.set(DATA_UPPER, NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("UpperBlock")));
        // A missing Tier reads as 0 and loads as soft.
        tier = Math.max(TIER_SOFT, Math.min(TIER_HARD, tag.getInt("Tier")));
        restored = tag.getBoolean("Restored");
        if (tag.hasUUID("ProfessorId")) professorId = tag.getUUID("ProfessorId");
        if (tag.contains("LowerPos"))
            lowerPos = NbtUtils.readBlockPos(tag, "LowerPos").orElse(null);
        if (tag.contains("UpperPos"))
            upperPos = NbtUtils.readBlockPos(tag, "UpperPos").orElse(null);
        // Re-applies the tier's stats after loading, keeping the saved health.
        if (!restored) {
            float savedHealth = getHealth();
            applyTier(tier);
            setHealth(savedHealth);
        }
    }

    // ── Source search and cast ────────────────────────────────────

    /**
     * A picked pair of source blocks with their tier, scanned around the
     * professor's own position.
     */
    public record Material(BlockPos lower, BlockPos upper,
                           BlockState lowerState, BlockState upperState, int tier) {}

    /**
     * Sample a small square around the professor for the hardest pickable
     * two-block column. Returns it (highest tier wins) or null if none found.
     */
    public static Material findMaterial(ServerLevel sl, SmilingProfessorEntity prof) {
        BlockPos origin = prof.blockPosition();
        Material best = null;
        for (int attempt = 0; attempt < PICK_ATTEMPTS; attempt++) {
            // nextInt(13) - 6 gives an offset from -6 to 6 inclusive.
            int dx = sl.random.nextInt(PICK_RANGE * 2 + 1) - PICK_RANGE;
            int dz = sl.random.nextInt(PICK_RANGE * 2 + 1) - PICK_RANGE;
            BlockPos probe = origin.offset(dx, 0, dz);
            // Scans 9 layers, from 4 above the professor's feet down to 4 below.
            BlockPos upper = topSolidNear(sl, probe, origin.getY());
            if (upper == null) continue;
            BlockPos lower = upper.below();
            if (!isPickable(sl, upper) || !isPickable(sl, lower)) continue;

            BlockState upState = sl.getBlockState(upper);
            BlockState loState = sl.getBlockState(lower);
            // A column takes the tier of its harder block.
            int tier = Math.max(tierOf(loState), tierOf(upState));
            // Strictly greater, so among equal tiers the first sample found is kept.
            if (best == null || tier > best.tier()) {
                best = new Material(lower.immutable(), upper.immutable(),
                        loState, upState, tier);
                // Hard is the top tier, so the remaining samples are skipped.
                if (tier == TIER_HARD) return best; // can't do better
            }
        }
        return best;
    }

    /**
     * Hollow the source column and spawn the construct. Returns the spawned
     * entity, or null if the source was invalidated between search and spawn
     * or the entity could not be created.
     */
    public static ProfessorConstructEntity spawnFrom(ServerLevel sl, SmilingProfessorEntity prof, Material mat) {
        // The world may have changed since findMaterial sampled it, so both blocks are checked
        // again right before excavation.
        if (!isPickable(sl, mat.upper()) || !isPickable(sl, mat.lower())) return null;

        // Excavate the two blocks (they become the construct's matter).
        sl.setBlock(mat.upper(), Blocks.AIR.defaultBlockState(), 3);
        sl.setBlock(mat.lower(), Blocks.AIR.defaultBlockState(), 3);

        ProfessorConstructEntity c = ModEntities.PROFESSOR_CONSTRUCT.get().create(sl);
        // If creation fails the two blocks are put back, so nothing is lost.
        if (c == null) {
            sl.setBlock(mat.upper(), mat.upperState(), 3);
            sl.setBlock(mat.lower(), mat.lowerState(), 3);
            return null;
        }

        // Spawn within a block of the professor, facing a random direction.
        double ox = (sl.random.nextDouble() - 0.5) * 2.0;
        double oz = (sl.random.nextDouble() - 0.5) * 2.0;
        c.moveTo(prof.getX() + ox, prof.getY(), prof.getZ() + oz,
                sl.random.nextFloat() * 360f, 0f);
        c.setBlocks(mat.lowerState(), mat.upperState(), mat.lower(), mat.upper());
        c.applyTier(mat.tier());
        // Set before adding to the world so the first brain tick finds its owner instead of
        // counting toward orphan despawn.
        c.setProfessorId(prof.getUUID());
        sl.addFreshEntity(c);

        // Enchant particles plus stone-break and teleport sounds at the source.
        sl.sendParticles(ParticleTypes.ENCHANT,
                mat.upper().getX() + 0.5, mat.upper().getY() + 1.0, mat.upper().getZ() + 0.5,
                30, 0.6, 0.9, 0.6, 0.0);
        sl.playSound(null, mat.upper(), SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 0.9f, 0.7f);
        sl.playSound(null, mat.upper(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.5f, 0.8f);
        return c;
    }

    // ── Picking ───────────────────────────────────────────────────

    /** Find the topmost solid full-cube block near the professor's height. */
    private static BlockPos topSolidNear(ServerLevel sl, BlockPos probe, int yRef) {
        // Scanning top-down makes the first match the topmost solid block.
        for (int y = yRef + PICK_Y_TOLERANCE; y >= yRef - PICK_Y_TOLERANCE; y--) {
            BlockPos p = new BlockPos(probe.getX(), y, probe.getZ());
            // Unloaded positions are skipped rather than read.
            if (!sl.isLoaded(p)) continue;
            BlockState st = sl.getBlockState(p);
            if (!st.isAir() && st.getFluidState().isEmpty() && st.isSolidRender(sl, p)) return p;
        }
        return null;
    }

    private static boolean isPickable(ServerLevel sl, BlockPos pos) {
        if (!sl.isLoaded(pos)) return false;
        BlockState st = sl.getBlockState(pos);
        if (st.isAir() || !st.getFluidState().isEmpty()) return false;
        if (!st.isSolidRender(sl, pos)) return false;
        // Only the BlockState is carried by the construct, so a block entity's contents would not
        // survive the round trip.
        if (st.hasBlockEntity()) return false;
        // A negative destroy speed marks an unbreakable block.
        if (st.getDestroySpeed(sl, pos) < 0) return false;      // unbreakable
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(st.getBlock());
        // Blocks from this mod's own namespace are never taken.
        if (id != null && "renribex".equals(id.getNamespace())) return false;
        return true;
    }

    /** Map a block to a tier by the tool tier its tags demand; untagged blocks are soft. */
    private static int tierOf(BlockState st) {
        // Diamond and iron requirements both map to the hard tier.
        if (st.is(BlockTags.NEEDS_DIAMOND_TOOL) || st.is(BlockTags.NEEDS_IRON_TOOL)) return TIER_HARD;
        if (st.is(BlockTags.NEEDS_STONE_TOOL)) return TIER_STONE;
        return TIER_SOFT;
    }

}
