/*
 * Professor-faction evoker built on the vanilla evoker. It strips raid behaviour, fleeing, random
 * wandering and vex summoning from the goals the superclass registers, then adds mounting,
 * following the Professor and patrolling a home village. Targeting is narrowed in two places:
 * setTarget ignores players and faction members, and the replacement target goals never choose
 * them. The Professor id and home village are plain fields that the follow and patrol goals read
 * through method references, so later assignments reach those goals, and both fields are written
 * to NBT alongside the vanilla data.
 */
package com.renribex.entity;

import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Evoker belonging to the Professor faction.
 */
public class ProfessorEvokerEntity extends Evoker implements ProfessorFactionMob {
    /**
     * Goals are matched by their exact runtime class name, so only these four classes are removed;
     * a subclass with a different name would stay.
     */
    private static final Set<String> RAID_GOALS = Set.of(
            "net.minecraft.world.entity.raid.Raider$ObtainRaidLeaderBannerGoal",
            "net.minecraft.world.entity.raid.Raider$RaiderMoveThroughVillageGoal",
            "net.minecraft.world.entity.raid.Raider$RaiderCelebration",
            "net.minecraft.world.entity.ai.goal.PathfindToRaidGoal"
    );

    /**
     * Matched the same way, so only the vex-summoning spell goal is dropped and the evoker's other
     * inherited spell goals remain.
     */
    private static final String SUMMON_VEX_GOAL = "net.minecraft.world.entity.monster.Evoker$EvokerSummonSpellGoal";

    /**
     * Both fields stay null until they are assigned or loaded; a null value is simply not written
     * on save.
     */
    private UUID professorId = null;
    private BlockPos homeVillage = null;

    public ProfessorEvokerEntity(EntityType<? extends ProfessorEvokerEntity> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        // Clears the inherited raid flag as well, while canJoinRaid below reports false regardless
        // of that flag.
        this.setCanJoinRaid(false);
    }

    @Override public boolean canJoinRaid() { return false; }

    /**
     * For an excluded target this returns without calling super, so the current target is kept
     * rather than cleared; null still passes through, so clearing a target works.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        if (target instanceof Player
                || target instanceof ProfessorFactionMob
                || target instanceof SmilingProfessorEntity) {
            return;
        }
        super.setTarget(target);
    }

    @Override public boolean canBeLeader() { return false; }

    @Override public boolean isPreventingPlayerRest(Player player) { return false; }

    /**
     * The faction, Professor and player checks come first, so a faction mob that also carries the
     * illager tag still counts as allied. Any other illager is reported as not allied before the
     * inherited rule is consulted.
     */
    @Override
    public boolean isAlliedTo(Entity entity) {
        if (entity instanceof ProfessorFactionMob
                || entity instanceof SmilingProfessorEntity
                || entity instanceof Player) {
            return true;
        }
        if (entity instanceof LivingEntity living
                && living.getType().is(EntityTypeTags.ILLAGER)) {
            return false;
        }
        return super.isAlliedTo(entity);
    }

    @Override public UUID getProfessorId() { return professorId; }

    @Override public void setProfessorId(UUID id) { this.professorId = id; }

    @Override public BlockPos getHomeVillage() { return homeVillage; }

    @Override public void setHomeVillage(BlockPos pos) {
        // Stores an immutable copy, so a mutable position that the caller later reuses cannot move
        // the home village.
        this.homeVillage = pos == null ? null : pos.immutable();
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // This must run after super.registerGoals so the inherited goals exist to be filtered.
        // Every inherited target goal is removed, leaving only the two target goals added below.
        goalSelector.removeAllGoals(ProfessorEvokerEntity::isUnwantedGoal);
        targetSelector.removeAllGoals(g -> true);

        // Priority 1: mount up — highest priority
        goalSelector.addGoal(1, new ProfessorMountGoal(this));

        // Common: follow the Professor, patrol around the home village
        goalSelector.addGoal(8, ProfessorFactionGoals.follow(this, this::getProfessorId, this::getHomeVillage, 1.0, 6.0F, 24.0F));
        goalSelector.addGoal(9, ProfessorFactionGoals.patrolHome(this, this::getHomeVillage, 1.0, 64.0));

        targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this));
    }

    private static boolean isUnwantedGoal(Goal goal) {
        return RAID_GOALS.contains(goal.getClass().getName())
                || goal instanceof AvoidEntityGoal
                || goal instanceof RandomStrollGoal
                || SUMMON_VEX_GOAL.equals(goal.getClass().getName());
    }

    @Override
    public void tick() {
        // Runs once on the server. The flag lives in persistent data, so it survives reloads. It
        // is set only when mountOrSummon returns true, so a failed attempt is retried on the next
        // tick.
        if (!level().isClientSide && !getPersistentData().getBoolean("renribex_mount_resolved")) {
            if (ProfessorMountGoal.mountOrSummon(this)) {
                getPersistentData().putBoolean("renribex_mount_resolved", true);
            }
        }
        super.tick();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (professorId != null) tag.putUUID("ProfessorId", professorId);
        if (homeVillage != null) {
            tag.putInt("HomeVillageX", homeVillage.getX());
            tag.putInt("HomeVillageY", homeVillage.getY());
            tag.putInt("HomeVillageZ", homeVillage.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("ProfessorId")) professorId = tag.getUUID("ProfessorId");
        // Only the X key is checked; a missing Y or Z reads as 0.
        if (tag.contains("HomeVillageX")) {
            homeVillage = new BlockPos(tag.getInt("HomeVillageX"), tag.getInt("HomeVillageY"), tag.getInt("HomeVillageZ"));
        }
    }

    @Override
    public boolean save(CompoundTag tag) {
        // While the marching flag is set, save writes nothing and returns false, so the evoker is
        // not stored with its chunk.
        if (getPersistentData().getBoolean("renribex_marching")) return false;
        return super.save(tag);
    }

    public static AttributeSupplier.Builder createProfessorAttributes() {
        return Evoker.createAttributes();
    }
}
