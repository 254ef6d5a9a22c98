package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModItems;
import com.renribex.item.SpatialEnergySwordItem;
import com.renribex.world.ProfessorGlobalData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/**
 * Professor-faction pillager armed with an unbreakable Spatial Energy Sword and
 * an Unbreaking III shield. Blocks part of incoming direct hits with the shield.
 * Evolves into a Pillager Assault Engineer or a Pillager Flame Engineer (50/50)
 * after enough kills, after enough ticks near tech-inspire players, or by chance
 * through scrap evolution.
 */
public class ProfessorPillagerWarriorEntity extends Pillager
        implements ProfessorFactionMob, ScrapEvolvable, KillEvolvable {

    /**
     * Null until a professor is assigned. It is saved only when set, and copied to the evolved
     * mob.
     */
    @Nullable private UUID professorId = null;
    @Nullable private BlockPos homeVillage = null;

    // ── Shield-block passive ─────────────────────────────────────────────────
    // Probability a hit from a living direct attacker is blocked, and the damage
    // fraction remaining when it is (0.2 = 20% damage still gets through).
    private static final float BLOCK_CHANCE = 0.5f;
    /**
     * Multiplier for a blocked hit, applied before super.hurt(), so a 10-damage hit arrives as 2
     * before armor and other reductions.
     */
    private static final float BLOCK_REDUCTION = 0.2f;
    /**
     * At most one block per 20 ticks. hurt() sets this, and only the server-side tick() counts it
     * down.
     */
    private static final int BLOCK_COOLDOWN_TICKS = 20;
    private int blockCooldown = 0;

    // ── Evolution ────────────────────────────────────────────────────────────
    private static final int KILLS_TO_EVOLVE = 5;
    /** Ticks spent near tech-inspire players that trigger evolution. */
    private static final int INSPIRE_TICKS_TO_EVOLVE = 200;
    private static final double INSPIRE_AURA_RANGE = 24.0;
    /** Chance an evolution picks the assault engineer rather than the flame engineer. */
    private static final float ASSAULT_ENGINEER_EVOLVE_CHANCE = 0.5f;
    /** Chance a scrap evolution attempt actually evolves. */
    private static final float SCRAP_EVOLVE_CHANCE = 0.25f;
    private int kills = 0;
    private int inspireTicks = 0;
    /**
     * Set as soon as an evolution starts, so later kill credits, aura ticks and scrap attempts
     * cannot spawn a second replacement before discard().
     */
    private boolean evolving = false;

    public ProfessorPillagerWarriorEntity(EntityType<? extends ProfessorPillagerWarriorEntity> type, Level level) {
        super(type, level);
        // Faction mobs never despawn by distance.
        this.setPersistenceRequired();
        // Together with the canJoinRaid() override, this keeps the warrior out of raids.
        this.setCanJoinRaid(false);
    }

    // ── Anti-raid immunity ───────────────────────────────────────────────────
    @Override
    public boolean canJoinRaid() { return false; }

    /**
     * A rejected target leaves the current target unchanged. Null still reaches super, so clearing
     * the target works.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Never target players, faction mobs or the professor.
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

    // ── Faction allegiance ──────────────────────────────────────────────────
    @Override
    public boolean isAlliedTo(Entity entity) {
        // Players are checked before the illager rule, so they always count as allies.
        if (entity instanceof ProfessorFactionMob
                || entity instanceof SmilingProfessorEntity
                || entity instanceof Player) return true;
        // Illagers outside the faction are never allies.
        if (entity instanceof LivingEntity le
                && le.getType().is(EntityTypeTags.ILLAGER)) return false;
        return super.isAlliedTo(entity);
    }

    // ── Shield-block passive ────────────────────────────────────────────────

    /**
     * Chance to block a hit whose direct source is another living entity
     * (fall damage excluded), reducing the damage and playing a shield sound.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The random draw only happens when every earlier condition holds. Projectiles are the
        // direct entity for ranged hits, so arrows never trigger a block; only melee from a living
        // attacker does.
        if (blockCooldown <= 0
                && !source.is(DamageTypes.FALL)
                && source.getDirectEntity() instanceof LivingEntity attacker
                && attacker != this
                && random.nextFloat() < BLOCK_CHANCE) {
            blockCooldown = BLOCK_COOLDOWN_TICKS;
            level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.0F, 1.1F + random.nextFloat() * 0.2F);
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.CRIT,
                        getX(), getY() + getBbHeight() * 0.7, getZ(),
                        8, 0.4, 0.4, 0.4, 0.05);
            }
            // Scaling the amount rather than cancelling keeps knockback and hurt handling in
            // super.hurt().
            amount *= BLOCK_REDUCTION;
        }
        return super.hurt(source, amount);
    }

    // ── ProfessorFactionMob ─────────────────────────────────────────────────
    @Override public UUID getProfessorId() { return professorId; }
    @Override public void setProfessorId(UUID id) { this.professorId = id; }
    @Override @Nullable public BlockPos getHomeVillage() { return homeVillage; }
    @Override public void setHomeVillage(@Nullable BlockPos pos) {
        // An immutable copy means a mutable position passed in cannot later move the home.
        this.homeVillage = pos == null ? null : pos.immutable();
    }

    // ── AI ──────────────────────────────────────────────────────────────────
    @Override
    protected void registerGoals() {
        // Drop all of Pillager's goals and rebuild the set from scratch.
        this.goalSelector.removeAllGoals(g -> true);
        // Every inherited target goal is cleared, so only the faction target goals below pick
        // targets.
        this.targetSelector.removeAllGoals(g -> true);

        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        // Priority, not insertion order, decides precedence: mounting (1) outranks melee (2).
        this.goalSelector.addGoal(1, new ProfessorMountGoal(this));
        // follow outranks patrol: if a Professor/player is nearby, follow them
        this.goalSelector.addGoal(8, ProfessorFactionGoals.follow(this,
                this::getProfessorId, this::getHomeVillage, 1.0, 6.0f, 24.0f));
        // patrol: only when no one is being followed
        this.goalSelector.addGoal(9, ProfessorFactionGoals.patrolHome(this,
                this::getHomeVillage, 1.0, 64.0));
        this.goalSelector.addGoal(10, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(11, new LookAtPlayerGoal(this, Player.class, 8.0f));

        this.targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        this.targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this));
    }

    @Override
    public void tick() {
        // Equipment upkeep, block cooldown and evolution run on the server only. The client always
        // reaches super.tick().
        if (!this.level().isClientSide) {
            // Keep an unbreakable spatial-energy sword in the main hand.
            ItemStack mh = this.getMainHandItem();
            // Anything else in the main hand, including an empty hand, is replaced every tick.
            if (!(mh.getItem() instanceof SpatialEnergySwordItem)) {
                ItemStack fresh = new ItemStack(ModItems.SPATIAL_ENERGY_SWORD.get());
                fresh.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
                this.setItemSlot(EquipmentSlot.MAINHAND, fresh);
            }

            // Keep an Unbreaking III shield in the off hand.
            ItemStack oh = this.getOffhandItem();
            // Throws if the enchantment registry lacks Unbreaking.
            Holder<Enchantment> unbreaking = this.level().registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.UNBREAKING);
            // Any shield with Unbreaking at any level is kept. Only a non-shield or an unenchanted
            // shield is replaced by a level-3 one.
            if (!oh.is(Items.SHIELD)
                    || EnchantmentHelper.getItemEnchantmentLevel(unbreaking, oh) <= 0) {
                ItemStack shield = new ItemStack(Items.SHIELD);
                shield.enchant(unbreaking, 3);
                this.setItemSlot(EquipmentSlot.OFFHAND, shield);
            }

            if (blockCooldown > 0) blockCooldown--;
            // tryEvolve() has already discarded this entity, so super.tick() is skipped.
            if (tickInspirationAura()) return; // evolved this tick
        }
        super.tick();
    }

    // ── Smiling Professor evolution ───────────────────────────────────────────

    @Override
    public void onKillCredit() {
        // Kills are not counted while an evolution is under way.
        if (evolving || level().isClientSide()) return;
        kills++;
        // If evolution fails, kills stays at or above 5, so every later kill retries it.
        if (kills >= KILLS_TO_EVOLVE) tryEvolve();
    }

    public int getEvolveKills() { return kills; }
    public int getInspireTicks() { return inspireTicks; }

    /**
     * Counts ticks near tech-inspire players and decays the count otherwise.
     * Returns true when the evolution threshold was reached this tick, so the
     * caller skips super.tick().
     */
    private boolean tickInspirationAura() {
        if (evolving) return false;
        // No inspiration progress while marching.
        if (this.getPersistentData().getBoolean("renribex_marching")) return false;
        if (WastelandOrc.countTechInspirePlayers(this, INSPIRE_AURA_RANGE) > 0) {
            inspireTicks++;
            // Progress decays one per tick away from players. For example, 150 ticks near and then
            // 50 away leaves 100.
            if (inspireTicks >= INSPIRE_TICKS_TO_EVOLVE) { tryEvolve(); return true; }
        } else if (inspireTicks > 0) {
            inspireTicks--;
        }
        return false;
    }

    private boolean tryEvolve() {
        if (evolving || level().isClientSide()) return false;
        // Set before the ServerLevel check. Every failure path below resets it so a later attempt
        // can retry.
        evolving = true;
        if (!(level() instanceof ServerLevel sl)) { evolving = false; return false; }
        boolean assault = random.nextFloat() < ASSAULT_ENGINEER_EVOLVE_CHANCE;
        EntityType<?> targetType = assault
                ? ModEntities.PROFESSOR_PILLAGER_ASSAULT_ENGINEER.get()
                : ModEntities.PROFESSOR_PILLAGER_FLAME_ENGINEER.get();

        // Assumes both engineer types create a Mob.
        Mob apprentice = (Mob) targetType.create(sl);
        if (apprentice == null) { evolving = false; return false; }

        apprentice.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        apprentice.setYHeadRot(getYHeadRot());
        // The engineer starts at full health whatever the warrior's health was.
        apprentice.setHealth(apprentice.getMaxHealth());
        if (apprentice instanceof ProfessorFactionMob pfm) {
            pfm.setProfessorId(professorId);
            pfm.setHomeVillage(homeVillage);
        }

        // Carry any armor bonus over to the evolved mob.
        int armorBonus = this.getPersistentData().getInt("renribex_armor_bonus");
        if (armorBonus > 0) {
            apprentice.getPersistentData().putInt("renribex_armor_bonus", armorBonus);
        }

        LivingEntity curTarget = getTarget();
        // Only a living target is handed over, so the engineer continues the current fight.
        if (curTarget != null && curTarget.isAlive()) apprentice.setTarget(curTarget);

        // The engineer is spawned before discard(), so the slot is never empty for a tick.
        sl.addFreshEntity(apprentice);
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        // The warrior count always drops by one. The engineer count rises only when its type has a
        // roster key.
        data.rosterChange("pillager_warrior", -1);
        String engineerKey = ProfessorFactionMob.rosterKey(apprentice.getType());
        if (engineerKey != null) data.rosterChange(engineerKey, 1);
        discard();
        return true;
    }

    @Override
    public boolean canScrapEvolve() {
        return !level().isClientSide() && !evolving && !isRemoved();
    }

    /** Chance-based evolution through {@code tryEvolve()}. */
    @Override
    public boolean tryScrapEvolve() {
        if (!canScrapEvolve()) return false;
        // With 0.25, about one attempt in four evolves. A failed roll does not set evolving, so
        // later attempts stay possible.
        if (random.nextFloat() >= SCRAP_EVOLVE_CHANCE) return false;
        return tryEvolve();
    }

    // ── Persistence ─────────────────────────────────────────────────────────
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (professorId != null) tag.putUUID("ProfessorId", professorId);
        // inspireTicks is not written, so aura progress restarts at 0 after a reload.
        tag.putInt("EvolveKills", kills);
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
        // getInt yields 0 for a tag without EvolveKills.
        kills = tag.getInt("EvolveKills");
        // Only X is tested. Missing Y or Z read as 0.
        if (tag.contains("HomeVillageX")) {
            homeVillage = new BlockPos(tag.getInt("HomeVillageX"),
                    tag.getInt("HomeVillageY"), tag.getInt("HomeVillageZ"));
        }
    }

    @Override
    public boolean save(CompoundTag tag) {
        // Returning false keeps a marching mob from being written with its chunk.
        if (this.getPersistentData().getBoolean("renribex_marching")) return false;
        return super.save(tag);
    }

    // ── Attributes ──────────────────────────────────────────────────────────
    public static AttributeSupplier.Builder createProfessorAttributes() {
        // Same base attributes as a vanilla pillager.
        return Pillager.createAttributes();
    }
}
