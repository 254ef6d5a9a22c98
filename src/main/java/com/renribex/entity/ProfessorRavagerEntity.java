/*
 * A Professor-faction ravager that keeps Ravager's own goals apart from raid-seeking and random
 * strolling. It swaps every target goal for the faction's hurt-by and clear-hostiles goals, and
 * adds the faction follow and home-patrol goals. setTarget ignores players, faction mobs and the
 * professor. On the server it heals a fixed amount each tick. It is not saved while the
 * renribex_marching persistent flag is set, and its attributes are Ravager's plus 8 armor.
 */
package com.renribex.entity;

import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

/**
 * Professor-faction ravager. Uses the same faction conventions as
 * ProfessorPillagerWarriorEntity: setTarget() drops Player/faction/professor
 * targets, and patrol+follow goals are keyed on professorId/homeVillage.
 * Regenerates health every tick on the server.
 */
public class ProfessorRavagerEntity extends Ravager implements ProfessorFactionMob {

    public static final float DAMAGE_REDUCTION = 3.0f;
    /**
     * Per second of game time, which is split into per-tick steps below.
     */
    public static final float REGEN_PER_SECOND = 6.0f;

    /**
     * 6.0 / 20 = 0.3 health per tick at 20 ticks per second.
     */
    private static final float REGEN_PER_TICK = REGEN_PER_SECOND / 20f;

    /**
     * Raid-related goal classes removed from the inherited goal set, matched by
     * class name.
     */
    private static final Set<String> RAID_GOALS = Set.of(
            "net.minecraft.world.entity.raid.Raider$ObtainRaidLeaderBannerGoal",
            "net.minecraft.world.entity.raid.Raider$RaiderMoveThroughVillageGoal",
            "net.minecraft.world.entity.raid.Raider$RaiderCelebration",
            "net.minecraft.world.entity.ai.goal.PathfindToRaidGoal");

    /**
     * Null until assigned, and saved only when non-null.
     */
    @Nullable private UUID professorId = null;
    @Nullable private BlockPos homeVillage = null;

    /**
     * The constructor and the canJoinRaid override both keep it out of raids.
     */
    public ProfessorRavagerEntity(EntityType<? extends ProfessorRavagerEntity> type, Level level) {
        super(type, level);
        // Stops the ravager from despawning normally.
        this.setPersistenceRequired();
        this.setCanJoinRaid(false);
    }

    // ── Anti-raid immunity (mirrors ProfessorPillagerWarriorEntity) ──────────

    @Override
    public boolean canJoinRaid() { return false; }

    /**
     * The ravager is kept from attacking its allies through this method.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // The method returns without calling super, so the current target stays. For example,
        // setTarget(player) leaves whatever target was set before.
        if (target instanceof Player
                || target instanceof ProfessorFactionMob
                || target instanceof SmilingProfessorEntity) {
            return;
        }
        super.setTarget(target);
    }

    @Override
    public boolean canBeLeader() { return false; }

    @Override
    public boolean isPreventingPlayerRest(Player player) { return false; }

    /**
     * Unlike the pillager warrior and the quartermaster, it has no illager exclusion, so other
     * illagers fall through to Ravager's inherited rule.
     */
    @Override
    public boolean isAlliedTo(Entity entity) {
        if (entity instanceof ProfessorFactionMob
                || entity instanceof SmilingProfessorEntity
                || entity instanceof Player) return true;
        // Every other entity is left to the inherited check.
        return super.isAlliedTo(entity);
    }

    // ── ProfessorFactionMob ──────────────────────────────────────────────────

    @Override public UUID getProfessorId() { return professorId; }
    /**
     * Stored as given, and null is accepted.
     */
    @Override public void setProfessorId(UUID id) { this.professorId = id; }
    @Override @Nullable public BlockPos getHomeVillage() { return homeVillage; }
    @Override public void setHomeVillage(@Nullable BlockPos pos) {
        // An immutable copy, so a mutable position the caller still holds cannot change it later.
        this.homeVillage = pos == null ? null : pos.immutable();
    }

    // ── AI ───────────────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        // Keep Ravager's own goals, but strip raid-seeking and random strolling,
        // and replace all target goals with the faction ones.
        super.registerGoals();
        // Raid goals are matched by their fully qualified runtime class name, with $ before nested
        // classes. The instanceof test also removes subclasses of RandomStrollGoal such as
        // WaterAvoidingRandomStrollGoal.
        this.goalSelector.removeAllGoals(g -> RAID_GOALS.contains(g.getClass().getName())
                || g instanceof RandomStrollGoal);
        // All target goals are dropped, including inherited ones, so only the two faction target
        // goals below choose targets.
        this.targetSelector.removeAllGoals(g -> true);

        // Follow at priority 8 outranks the priority-9 patrol.
        this.goalSelector.addGoal(8, ProfessorFactionGoals.follow(this,
                this::getProfessorId, this::getHomeVillage, 1.0, 6.0f, 24.0f));
        // The patrol uses a 64-block radius around the home village.
        this.goalSelector.addGoal(9, ProfessorFactionGoals.patrolHome(this,
                this::getHomeVillage, 1.0, 64.0));

        // Retaliation at priority 3 runs ahead of clearing hostiles at priority 4.
        this.targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        this.targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this));
    }

    /** Goals keep movement, look and target control regardless of passengers;
     *  only jumping is disabled while in a boat. */
    @Override
    protected void updateControlFlags() {
        // Jumping is switched off only while the vehicle is a Boat.
        boolean canJump = !(this.getVehicle() instanceof Boat);
        // The inherited version turns these flags off when a mob passenger is in control, but here
        // a rider never stops the ravager's own movement, look or targeting goals.
        goalSelector.setControlFlag(Goal.Flag.MOVE, true);
        goalSelector.setControlFlag(Goal.Flag.JUMP, canJump);
        goalSelector.setControlFlag(Goal.Flag.LOOK, true);
        goalSelector.setControlFlag(Goal.Flag.TARGET, true);
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Ravager data is written first, and the faction fields are appended after it.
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
        // A missing id leaves the field unchanged.
        if (tag.hasUUID("ProfessorId")) professorId = tag.getUUID("ProfessorId");
        if (tag.contains("HomeVillageX")) {
            // Y and Z are read as 0 if only the X key is present.
            homeVillage = new BlockPos(tag.getInt("HomeVillageX"),
                    tag.getInt("HomeVillageY"), tag.getInt("HomeVillageZ"));
        }
    }

    // ── Per-tick health regen ────────────────────────────────────────────────

    @Override
    public void tick() {
        // Healing runs only on the server and only below max health, and heal caps the result. For
        // example, 99.8 of 100 ends at 100, not 100.1.
        if (!this.level().isClientSide && this.getHealth() < this.getMaxHealth()) {
            // Runs before super.tick so this tick's movement and AI already see the new health.
            this.heal(REGEN_PER_TICK);
        }
        super.tick();
    }

    // ── Save guard ───────────────────────────────────────────────────────────

    @Override
    public boolean save(CompoundTag tag) {
        // While the marching flag is set, save returns false and the ravager is not written out.
        if (this.getPersistentData().getBoolean("renribex_marching")) return false;
        return super.save(tag);
    }

    // ── Attributes ───────────────────────────────────────────────────────────

    public static AttributeSupplier.Builder createProfessorAttributes() {
        // Ravager's base attributes plus an ARMOR value of 8.0.
        return Ravager.createAttributes().add(Attributes.ARMOR, 8.0);
    }
}
