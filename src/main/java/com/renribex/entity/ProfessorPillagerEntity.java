/*
 * A Pillager subclass for the Professor faction: it keeps a re-enchanted crossbow in hand, ignores
 * raids, and evolves into one of two other faction mob types. There are three triggers for
 * evolving: enough ticks with a tech-inspiring player nearby, enough kill credits, or a 25% roll
 * on each scrap trigger. All three call tryEvolve. It spawns the replacement, copies allegiance,
 * home, armor bonus and target, updates the global roster and discards this entity. The evolving
 * flag stops a second attempt while one is in progress. A persistent "renribex_marching" flag
 * blocks inspiration evolution and makes save refuse to write the entity.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/**
 * Professor-faction Pillager. A squad pillager that gains points from
 * nearby tech inspiration, enemy kills or scrap and then evolves into
 * a rifleman or laser carbine.
 */
public class ProfessorPillagerEntity
        extends Pillager
        implements ProfessorFactionMob, ScrapEvolvable, KillEvolvable {

    /**
     * Kill credits needed before onKillCredit attempts evolution; the count is saved as
     * "EvolveKills", so it survives reloads.
     */
    private static final int KILLS_TO_EVOLVE    = 5;
    /**
     * Raised by one on each server tick with an inspiring player in range and lowered by one
     * otherwise; for example, 150 ticks in range then 50 out leaves 100. This counter is not
     * written to save data, so it restarts at zero after a reload.
     */
    private static final int INSPIRE_TICKS_TO_EVOLVE = 200; // ~10s of active inspiration
    /**
     * Radius passed to WastelandOrc.countTechInspirePlayers when checking for inspiring players.
     */
    private static final double INSPIRE_AURA_RANGE   = 24.0;
    /**
     * nextFloat gives a value in [0, 1), so values below 0.5 pick the rifleman and the rest pick
     * the laser carbine.
     */
    private static final float RIFLEMAN_EVOLVE_CHANCE = 0.50f;

    /**
     * Stays null until setProfessorId is called; the follow goal reads it through a method
     * reference, so later changes take effect.
     */
    private UUID professorId = null;
    private BlockPos homeVillage = null;
    private int kills = 0;
    private int inspireTicks = 0;
    /**
     * Set at the start of tryEvolve and reset only on its failure paths; after a successful
     * evolution it stays true while the entity is discarded.
     */
    private boolean evolving = false;

    public ProfessorPillagerEntity(
            EntityType<? extends ProfessorPillagerEntity> type, Level level) {
        super(type, level);
        // Marks the mob so it is not despawned for being far from players.
        this.setPersistenceRequired();
        this.setCanJoinRaid(false);
    }

    @Override
    public boolean canJoinRaid() {
        return false;
    }

    /**
     * A null target passes the instanceof tests and reaches super, so clearing the target still
     * works.
     */
    @Override
    public void setTarget(@javax.annotation.Nullable LivingEntity target) {
        // Refuse to ever target the player, a faction mob, or a Professor.
        if (target instanceof net.minecraft.world.entity.player.Player
                || target instanceof ProfessorFactionMob
                || target instanceof com.renribex.entity.SmilingProfessorEntity) {
            return;
        }
        super.setTarget(target);
    }

    @Override
    public boolean canBeLeader() {
        return false;
    }

    @Override
    public boolean isPreventingPlayerRest(net.minecraft.world.entity.player.Player player) {
        return false;
    }

    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity entity) {
        // Faction mobs, Professors and players are checked first, so they count as allies even if
        // they also carry the illager tag; any other illager-tagged entity is refused before the
        // inherited check runs.
        if (entity instanceof ProfessorFactionMob
                || entity instanceof com.renribex.entity.SmilingProfessorEntity
                || entity instanceof net.minecraft.world.entity.player.Player) return true;
        if (entity instanceof net.minecraft.world.entity.LivingEntity le
                && le.getType().is(net.minecraft.tags.EntityTypeTags.ILLAGER)) return false;
        return super.isAlliedTo(entity);
    }

    // -------------------------------------------------- allegiance + home

    @Override public UUID getProfessorId() { return professorId; }
    @Override public void setProfessorId(UUID id) { this.professorId = id; }
    @Override public BlockPos getHomeVillage() { return homeVillage; }
    /**
     * Stores an immutable copy, so later changes to a mutable position passed in cannot move the
     * home.
     */
    @Override public void setHomeVillage(BlockPos pos) { this.homeVillage = pos == null ? null : pos.immutable(); }

    // -------------------------------------------------- goals

    @Override
    protected void registerGoals() {
        // Starts from empty selectors so only the goals added below run.
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);

        // Lower numbers win, whatever the insertion order, so the mount goal at 1 outranks the
        // attacks at 2 and 3.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Crossbow attack (vanilla RangedCrossbowAttackGoal)
        this.goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal<>(this, 1.0, 8.0f));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2, false));
        // Mounting behaviour.
        this.goalSelector.addGoal(1, new ProfessorMountGoal(this));
        this.goalSelector.addGoal(8, ProfessorFactionGoals.follow(
                this, this::getProfessorId, this::getHomeVillage, 1.0, 6.0F, 24.0F));
        this.goalSelector.addGoal(9, ProfessorFactionGoals.patrolHome(
                this, this::getHomeVillage, 1.0, 8.0 * 8.0));
        this.goalSelector.addGoal(10, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(11, new LookAtPlayerGoal(this, Player.class, 8.0f));

        // Retaliation at priority 3 outranks the hostile-clearing target goal at 4.
        this.targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        this.targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this));
    }

    // -------------------------------------------------- inspiration aura evolve

    @Override
    public void tick() {
        // On the client, the crossbow upkeep and the aura are skipped and only super.tick runs.
        if (!this.level().isClientSide) {
            // Keep an enchanted Quick Charge crossbow in the main hand.
            ItemStack mainHand = this.getMainHandItem();
            Holder<Enchantment> quickCharge = this.level().registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.QUICK_CHARGE);
            // A crossbow that already has Quick Charge is kept even if it lacks Punch or
            // Multishot; anything else in the main hand is replaced.
            if (!mainHand.is(Items.CROSSBOW)
                    || EnchantmentHelper.getItemEnchantmentLevel(quickCharge, mainHand) <= 0) {
                ItemStack bow = new ItemStack(Items.CROSSBOW);
                bow.enchant(quickCharge, 5);
                bow.enchant(this.level().registryAccess()
                        .registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.PUNCH), 2);
                bow.enchant(this.level().registryAccess()
                        .registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.MULTISHOT), 1);
                this.setItemSlot(EquipmentSlot.MAINHAND, bow);
            }
            // A true result skips super.tick for this tick. It comes back true even when tryEvolve
            // failed; then the counter stays at or above the threshold and the attempt repeats on
            // the next tick.
            if (tickInspirationAura()) {
                return;
            }
        }
        super.tick();
    }

    @Override
    public void performCrossbowAttack(LivingEntity target, float velocity) {
        super.performCrossbowAttack(target, velocity);
    }

    /**
     * Counts up while tech-inspiring players are nearby and counts down otherwise.
     * Returns true once an evolution was attempted, so the tick stops there.
     */
    private boolean tickInspirationAura() {
        // During an evolution this returns false, so the caller still runs super.tick.
        if (this.evolving) {
            return false;
        }
        if (this.getPersistentData().getBoolean("renribex_marching")) {
            // Marching units never evolve from inspiration.
            return false;
        }
        // Any count above zero is enough; more inspiring players do not raise the count faster.
        if (WastelandOrc.countTechInspirePlayers(this, INSPIRE_AURA_RANGE) > 0) {
            this.inspireTicks++;
            if (this.inspireTicks >= INSPIRE_TICKS_TO_EVOLVE) {
                tryEvolve();
                return true;
            }
        } else if (this.inspireTicks > 0) {
            this.inspireTicks--;
        }
        return false;
    }

    @Override
    public void onKillCredit() {
        // The kill count is not reset when tryEvolve fails, so every later kill above the
        // threshold retries.
        if (this.evolving || this.level().isClientSide) return;
        this.kills++;
        if (this.kills >= KILLS_TO_EVOLVE) {
            tryEvolve();
        }
    }

    /** Read-only kill counter. */
    public int getEvolveKills() {
        return kills;
    }

    /** Read-only inspiration counter. */
    public int getInspireTicks() {
        return inspireTicks;
    }

    private boolean tryEvolve() {
        if (this.evolving || this.level().isClientSide) return false;
        this.evolving = true;
        // The client case was refused above, but the pattern match also provides the ServerLevel
        // that spawning and roster data need.
        if (!(this.level() instanceof ServerLevel sl)) {
            this.evolving = false;
            return false;
        }

        EntityType<? extends Mob> nextType;
        if (this.random.nextFloat() < RIFLEMAN_EVOLVE_CHANCE) {
            nextType = ModEntities.PROFESSOR_PILLAGER_RIFLEMAN.get();
        } else {
            nextType = ModEntities.PROFESSOR_LASER_CARBINE.get();
        }

        // create can return null; evolving is reset so a later trigger can try again.
        Mob evolved = nextType.create(sl);
        if (evolved == null) { this.evolving = false; return false; }
        evolved.moveTo(this.getX(), this.getY(), this.getZ(),
                this.getYRot(), this.getXRot());
        evolved.setYHeadRot(this.getYHeadRot());
        // The new mob starts at full health, whatever damage this one had taken.
        evolved.setHealth(evolved.getMaxHealth());
        // Allegiance and home are copied only when the new type implements ProfessorFactionMob.
        if (evolved instanceof ProfessorFactionMob pm) {
            pm.setProfessorId(this.professorId);
            pm.setHomeVillage(this.homeVillage);
        }
        // Carry the armor bonus over to the evolved mob.
        int armorBonus = this.getPersistentData().getInt("renribex_armor_bonus");
        // The bonus is copied only when positive, so a missing key (read as 0) writes nothing.
        if (armorBonus > 0) {
            evolved.getPersistentData().putInt("renribex_armor_bonus", armorBonus);
        }
        var curTarget = this.getTarget();
        if (curTarget != null && curTarget.isAlive()) {
            // This goes through the evolved mob's own setTarget, which may refuse the target.
            evolved.setTarget(curTarget);
        }
        // The replacement is spawned before the roster update and before this entity is discarded.
        sl.addFreshEntity(evolved);

        com.renribex.world.ProfessorGlobalData data =
                com.renribex.world.ProfessorGlobalData.get(sl);
        // The "pillager" roster count always drops by one, but the new type is counted only if
        // rosterKey gives a key for it.
        data.rosterChange("pillager", -1);
        String evolvedKey = ProfessorFactionMob.rosterKey(evolved.getType());
        if (evolvedKey != null) data.rosterChange(evolvedKey, 1);

        // After discard, the evolving flag remains true, so any call made later in the same tick
        // returns early.
        this.discard();
        return true;
    }

    // -------------------------------------------------- ScrapEvolvable

    @Override
    public boolean canScrapEvolve() {
        // The isRemoved check stops an entity that has already been discarded from evolving again.
        return !this.level().isClientSide && !this.evolving && !this.isRemoved();
    }

    @Override
    public boolean tryScrapEvolve() {
        if (!canScrapEvolve()) return false;
        // 25% chance per trigger.
        if (this.random.nextFloat() >= 0.25f) return false;
        return tryEvolve();
    }

    // -------------------------------------------------- save / load

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The ID is left out when null; on load, a missing ID leaves the field unchanged.
        if (this.professorId != null) tag.putUUID("ProfessorId", this.professorId);
        tag.putInt("EvolveKills", this.kills);
        if (this.homeVillage != null) {
            tag.putInt("HomeVillageX", this.homeVillage.getX());
            tag.putInt("HomeVillageY", this.homeVillage.getY());
            tag.putInt("HomeVillageZ", this.homeVillage.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("ProfessorId")) this.professorId = tag.getUUID("ProfessorId");
        // getInt returns 0 when the key is absent, so older saves start with no kills.
        this.kills = tag.getInt("EvolveKills");
        // Only X is checked; if Y or Z were missing they would load as 0.
        if (tag.contains("HomeVillageX")) {
            this.homeVillage = new BlockPos(
                    tag.getInt("HomeVillageX"),
                    tag.getInt("HomeVillageY"),
                    tag.getInt("HomeVillageZ"));
        }
    }

    @Override
    public boolean save(CompoundTag tag) {
        // Marching units return false without writing anything, so they are not stored through
        // this path.
        if (this.getPersistentData().getBoolean("renribex_marching")) {
            return false;
        }
        return super.save(tag);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createProfessorAttributes() {
        // Uses the same attribute set as a vanilla Pillager.
        return Pillager.createAttributes();
    }
}
