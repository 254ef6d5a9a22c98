/*
 * Defines a witch that sides with players and the professor faction. It stays persistent and
 * counts faction mobs, smiling professors and players as allies while rejecting illagers. Its
 * inherited targeting and ranged attack are swapped for support, mount, follow and patrol goals.
 * The professor id and home village set through the faction interface feed the follow and patrol
 * goals through method references, and they are stored in save data under ProfessorId and
 * HomeVillageX/Y/Z.
 */
package com.renribex.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.level.Level;

/**
 * Professor-faction Witch. Plays the support role of the crew by tossing
 * beneficial potions at the player and their allies, harming potions at
 * hostile Monsters and Healing splash at undead ones.
 */
public class ProfessorWitchEntity extends Witch implements ProfessorFactionMob {

    /**
     * Both fields stay null until assigned, and a null field is left out of the save tag.
     */
    private UUID professorId = null;
    private BlockPos homeVillage = null;

    public ProfessorWitchEntity(EntityType<? extends ProfessorWitchEntity> type, Level level) {
        super(type, level);
        // Marking persistence stops the witch from despawning naturally like an ordinary hostile
        // witch.
        this.setPersistenceRequired();
    }

    @Override public boolean isPreventingPlayerRest(net.minecraft.world.entity.player.Player player) { return false; }

    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity entity) {
        // The ally test runs first, so players and faction members are allies before the illager
        // check. The inherited rule is only consulted for everything else.
        if (entity instanceof ProfessorFactionMob || entity instanceof com.renribex.entity.SmilingProfessorEntity
                || entity instanceof net.minecraft.world.entity.player.Player) return true;
        // This Witch is a FRIENDLY professor: never an ally of an illager.
        if (entity instanceof net.minecraft.world.entity.LivingEntity living
                && living.getType().is(net.minecraft.tags.EntityTypeTags.ILLAGER)) return false;
        return super.isAlliedTo(entity);
    }

    @Override public UUID getProfessorId() { return professorId; }
    @Override public void setProfessorId(UUID id) { this.professorId = id; }
    @Override public BlockPos getHomeVillage() { return homeVillage; }
    /**
     * Stores an immutable copy, so a mutable BlockPos the caller changes later cannot move the
     * stored home.
     */
    @Override public void setHomeVillage(BlockPos pos) { this.homeVillage = pos == null ? null : pos.immutable(); }

    @Override
    protected void registerGoals() {
        // The vanilla goals are registered first so the filters below have something to remove.
        // Goals added afterwards are not affected by those filters.
        super.registerGoals();
        // Strip the inherited target chain and the vanilla ranged attack;
        // potion delivery is handled by ProfessorWitchSupportGoal.
        this.targetSelector.removeAllGoals(g -> true);
        // Only ranged-attack and random-stroll goals leave the goal selector; any other inherited
        // goal stays.
        this.goalSelector.removeAllGoals(g ->
            g instanceof net.minecraft.world.entity.ai.goal.RangedAttackGoal
                || g instanceof net.minecraft.world.entity.ai.goal.RandomStrollGoal);
        this.goalSelector.addGoal(2, new ProfessorWitchSupportGoal(this));
        this.targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        this.targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this));
        // Mount-rider behaviour.
        this.goalSelector.addGoal(1,
            new ProfessorMountGoal(this));
        // The getters are passed as method references, so ids and homes assigned after
        // registration, such as from a save load, still reach the goals.
        this.goalSelector.addGoal(8, ProfessorFactionGoals.follow(this, this::getProfessorId, this::getHomeVillage, 1.0, 6.0f, 24.0f));
        this.goalSelector.addGoal(9, ProfessorFactionGoals.patrolHome(this, this::getHomeVillage, 1.0, 64.0));
    }

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (professorId != null) tag.putUUID("ProfessorId", professorId);
        if (homeVillage != null) {
            tag.putInt("HomeVillageX", homeVillage.getX());
            tag.putInt("HomeVillageY", homeVillage.getY());
            tag.putInt("HomeVillageZ", homeVillage.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("ProfessorId")) professorId = tag.getUUID("ProfessorId");
        // HomeVillageX alone stands for the whole position, because the write side always stores
        // X, Y and Z together.
        if (tag.contains("HomeVillageX")) {
            homeVillage = new BlockPos(
                tag.getInt("HomeVillageX"),
                tag.getInt("HomeVillageY"),
                tag.getInt("HomeVillageZ"));
        }
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createProfessorAttributes() {
        return Witch.createAttributes();
    }
}
