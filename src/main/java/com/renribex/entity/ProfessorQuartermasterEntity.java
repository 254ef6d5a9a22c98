/*
 * A passive Professor-faction mob that stays near its home village and takes part in no combat. It
 * counts faction mobs, the Smiling Professor and players as allies, and rejects all other
 * illagers. Its goals are floating, door use, looking around, a slow stroll and a short-radius
 * home patrol, with no attack or target goals. The professor id and home village go into NBT, and
 * GeckoLib plays one looping move animation while the mob is moving or pathing.
 */
package com.renribex.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A passive GeckoLib quartermaster of the Professor faction. Has no combat
 * goals and only wanders a short distance around her home village.
 */
public class ProfessorQuartermasterEntity extends PathfinderMob implements ProfessorFactionMob, GeoEntity {

    /**
     * Null until a caller assigns one, and written to NBT only when non-null.
     */
    @Nullable private UUID professorId = null;
    @Nullable private BlockPos homeVillage = null;

    /**
     * Built once from this instance and handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ProfessorQuartermasterEntity(EntityType<? extends ProfessorQuartermasterEntity> type, Level level) {
        super(type, level);
        // Keeps the quartermaster from despawning like an ordinary mob.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createProfessorAttributes() {
        // Reuses the Pillager attribute set, so health, speed and follow range match a pillager's.
        return Pillager.createAttributes();
    }

    // ── Faction allegiance ───────────────────────────────────────────────────
    // Same allegiance rules as the other faction mobs.
    @Override
    public boolean isAlliedTo(Entity entity) {
        // These checks run before the illager test, so a faction mob that is also tagged as an
        // illager still counts as an ally.
        if (entity instanceof ProfessorFactionMob
                || entity instanceof SmilingProfessorEntity
                || entity instanceof Player) return true;
        // Any other illager is refused before the inherited team-based check can call it an ally.
        if (entity instanceof LivingEntity le
                && le.getType().is(EntityTypeTags.ILLAGER)) return false;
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
        // An immutable copy, so later changes to a mutable BlockPos the caller still holds cannot
        // move the home point.
        this.homeVillage = pos == null ? null : pos.immutable();
    }

    // ── AI: stay near her post ────────────────────────────────────────────────
    // No follow goal; patrol radius is kept small so she stays close to home.
    @Override
    protected void registerGoals() {
        // The number sets priority and a lower value wins, so only the numbers matter, not the
        // order of the addGoal calls.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The true argument makes her close the door again after passing through.
        this.goalSelector.addGoal(1, new OpenDoorGoal(this, true));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // At priority 9 this stroll gives way to the priority-8 home patrol added below.
        this.goalSelector.addGoal(9, new WaterAvoidingRandomStrollGoal(this, 0.6));
        // Walks at 0.6 speed within an 8-block radius, which keeps her close to the village.
        this.goalSelector.addGoal(8, ProfessorFactionGoals.patrolHome(this,
                this::getHomeVillage, 0.6, 8.0));
    }

    // ── Persistence ───────────────────────────────────────────────────────────
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The base entity data is written first, and the faction fields are added after it.
        super.addAdditionalSaveData(tag);
        if (professorId != null) tag.putUUID("ProfessorId", professorId);
        // The position is stored as three separate ints, and reading it back checks only the X
        // key.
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
        // If only HomeVillageX were present, getInt would return 0 for the missing Y and Z.
        if (tag.contains("HomeVillageX")) {
            homeVillage = new BlockPos(tag.getInt("HomeVillageX"),
                    tag.getInt("HomeVillageY"), tag.getInt("HomeVillageZ"));
        }
    }

    // ── GeckoLib ─────────────────────────────────────────────────────────────
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A controller named move_controller with a 5-tick blend between animation states.
        controllers.add(new AnimationController<>(this, "move_controller", 5, state -> {
            // The animation stops only when she is not moving and her navigation has finished, so
            // a path still in progress keeps it playing.
            if (!state.isMoving() && this.getNavigation().isDone()) {
                return PlayState.STOP;
            }
            // Loops the animation whose name is in the string for as long as the predicate keeps
            // returning here.
            return state.setAndContinue(RawAnimation.begin().thenLoop("移动"));
        }));

    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
