package com.renribex.entity;

import com.renribex.ModItems;
import com.renribex.item.SpatialEnergyWeapon;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Player-aligned Vindicator. It keeps its professor id and home village in memory and saves both
 * to NBT.
 */
public class ProfessorVindicatorEntity extends Vindicator implements ProfessorFactionMob {

    private UUID professorId = null;
    private BlockPos homeVillage = null;

    public ProfessorVindicatorEntity(EntityType<? extends ProfessorVindicatorEntity> type, Level level) {
        super(type, level);
        // Required persistence stops it despawning when no player is near.
        this.setPersistenceRequired();
        // Player-aligned like other professor mobs: never joins raids.
        this.setCanJoinRaid(false);
    }

    /**
     * Returns false whatever the flag says, so raid code can never recruit this mob.
     */
    @Override
    public boolean canJoinRaid() { return false; }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Never target players.
        if (target instanceof net.minecraft.world.entity.player.Player) {
            return;
        }
        // Never target the professor faction.
        if (target instanceof ProfessorFactionMob || target instanceof com.renribex.entity.SmilingProfessorEntity) {
            return;
        }
        super.setTarget(target);
    }

    @Override
    public boolean canBeLeader() { return false; }

    @Override
    public boolean isPreventingPlayerRest(net.minecraft.world.entity.player.Player player) { return false; }

    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity entity) {
        if (entity instanceof ProfessorFactionMob || entity instanceof com.renribex.entity.SmilingProfessorEntity
                || entity instanceof net.minecraft.world.entity.player.Player) return true;
        // This Vindicator is a FRIENDLY professor: never an ally of anything
        // that is an illager.
        if (entity instanceof net.minecraft.world.entity.LivingEntity living
                && living.getType().is(net.minecraft.tags.EntityTypeTags.ILLAGER)) return false;
        return super.isAlliedTo(entity);
    }

    @Override public UUID getProfessorId() { return professorId; }
    @Override public void setProfessorId(UUID id) { this.professorId = id; }
    @Override public BlockPos getHomeVillage() { return homeVillage; }
    @Override public void setHomeVillage(BlockPos pos) { this.homeVillage = pos == null ? null : pos.immutable(); }

    @Override
    protected void registerGoals() {
        // Strip the vanilla Vindicator AI and replace it with the same
        // ProfessorFactionGoals used by the rest of the faction.
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);

        // Re-add safety + the slow-melee override.
        this.goalSelector.addGoal(0,
            new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        this.goalSelector.addGoal(2,
            new ProfessorVindicatorMeleeGoal(this, 1.0, false));

        // Mount-rider behaviour takes priority over normal melee.
        this.goalSelector.addGoal(1,
            new ProfessorMountGoal(this));

        this.goalSelector.addGoal(8,
            ProfessorFactionGoals.follow(this,
                this::getProfessorId, this::getHomeVillage, 1.1, 5.0f, 22.0f));
        this.goalSelector.addGoal(9,
            ProfessorFactionGoals.patrolHome(this,
                this::getHomeVillage, 1.0, 64.0));
        // Idle wandering and looking at players.
        this.goalSelector.addGoal(10, new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(11, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this,
            net.minecraft.world.entity.player.Player.class, 8.0f));

        // Only these two target goals exist, so it picks targets by retaliation and hostile
        // clearing alone.
        this.targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        this.targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this));
    }

    @Override
    public void tick() {
        // A Vindicator is the professor faction's melee fighter: it must ALWAYS carry the
        // Spatial Energy Axe. Re-equip whenever it isn't holding a spatial weapon.
        if (!level().isClientSide) {
            ItemStack main = getMainHandItem();
            // An empty hand or any other item fails this check. The old item is overwritten, not
            // dropped.
            if (!(main.getItem() instanceof SpatialEnergyWeapon)) {
                ItemStack axe = new ItemStack(ModItems.SPATIAL_ENERGY_AXE.get());
                // Unbreakable so it never wears down.
                axe.set(net.minecraft.core.component.DataComponents.UNBREAKABLE,
                    new net.minecraft.world.item.component.Unbreakable(false));
                setItemSlot(EquipmentSlot.MAINHAND, axe);
            }
            // Pin the attack speed to 2.0 per second. Re-applied each tick
            // (cheap) so save/load can't lose the override.
            net.minecraft.world.entity.ai.attributes.AttributeInstance atkSpeed =
                getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED);
            // getAttribute returns null if the type lacks the attribute, and then nothing is
            // pinned. The exact compare works because 2.0 is the only value ever written, so the
            // base value is set only when it differs.
            if (atkSpeed != null && atkSpeed.getBaseValue() != 2.0) {
                atkSpeed.setBaseValue(2.0);
            }
        }
        // The weapon and attack speed are fixed before super.tick, so this tick's AI already sees
        // them.
        super.tick();
    }

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Keys are written only when set. readAdditionalSaveData mirrors these exact names.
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
        // The X key alone decides whether a home is read. A missing Y or Z reads as 0.
        if (tag.contains("HomeVillageX")) {
            homeVillage = new BlockPos(
                tag.getInt("HomeVillageX"),
                tag.getInt("HomeVillageY"),
                tag.getInt("HomeVillageZ"));
        }
    }

    /** Don't save units that are mid-march. */
    @Override
    public boolean save(net.minecraft.nbt.CompoundTag tag) {
        // Returning false keeps a marching unit out of the chunk save, so it is gone after unload
        // or reload.
        if (getPersistentData().getBoolean("renribex_marching")) return false;
        return super.save(tag);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createProfessorAttributes() {
        // Same base attributes as a vanilla Vindicator.
        return Vindicator.createAttributes();
    }
}
