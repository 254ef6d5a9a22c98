/*
 * Drives the witch's potion throwing. On every tick it counts a cooldown down, scans a cube
 * reaching 24 blocks around the witch for visible living entities, ranks them and looks at the
 * winner. Once the cooldown reaches zero, it throws a matching splash potion and resets the
 * cooldown to 20 ticks. Allies get regeneration, strong healing or a strength or swiftness buff.
 * Undead monsters get healing, which hurts undead, and other monsters get strong harming.
 */
package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.AABB;

/**
 * Custom faction-aware delivery for {@link ProfessorWitchEntity}. Picks one
 * visible target per scan and throws the corresponding splash potion when the
 * cooldown elapses: healing and buffs for allies, harming for monsters and
 * healing for undead monsters.
 */
public class ProfessorWitchSupportGoal extends Goal {

    private final ProfessorWitchEntity witch;
    private int cooldown = 0;
    private static final int INTERVAL = 20;
    /**
     * 20 * 60 * 60 = 72000 ticks, one hour at 20 ticks per second.
     */
    private static final int REGEN_DURATION = 20 * 60 * 60;
    /**
     * Amplifier 1 is effect level II.
     */
    private static final int REGEN_AMPLIFIER = 1;

    public ProfessorWitchSupportGoal(ProfessorWitchEntity witch) {
        this.witch = witch;
        // Claiming only LOOK lets this goal run alongside goals that need movement.
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Always active; target selection happens every tick.
        return true;
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        // The count drops even when no target is found. With INTERVAL 20, a throw is followed by
        // 20 decrements before the next one, so a witch with a steady target throws once per
        // second.
        if (cooldown > 0) cooldown--;

        LivingEntity target = findTarget();
        if (target == null) return;

        witch.getLookControl().setLookAt(target);
        if (cooldown <= 0) {
            throwPotion(target);
            cooldown = INTERVAL;
        }
    }

    private LivingEntity findTarget() {
        // Distances below are squared, so the best fields hold squared block distances.
        AABB box = new AABB(witch.blockPosition()).inflate(24.0);
        LivingEntity bestAlly = null;
        double bestAllyDist = Double.MAX_VALUE;
        LivingEntity needBuffAlly = null;
        double bestBuffDist = Double.MAX_VALUE;
        LivingEntity bestUndead = null;
        double bestUndeadDist = Double.MAX_VALUE;
        LivingEntity bestMonster = null;
        double bestMonsterDist = Double.MAX_VALUE;

        for (LivingEntity e : witch.level().getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == witch || !e.isAlive()) continue;
            if (!witch.hasLineOfSight(e)) continue;
            double d = witch.distanceToSqr(e);
            if (isAlly(e)) {
                // A hurt ally is one under 85% health that is also under half health or missing a
                // buff. With max 20 and health 15, it qualifies only if it lacks a buff. At health
                // 9, it qualifies regardless.
                if (e.getHealth() < e.getMaxHealth() * 0.85
                        && (e.getHealth() < e.getMaxHealth() * 0.5f || needsBuff(e))) {
                    if (d < bestAllyDist) { bestAllyDist = d; bestAlly = e; }
                } else if (needsBuff(e) && d < bestBuffDist) {
                    bestBuffDist = d; needBuffAlly = e;
                }
            } else if (e instanceof Monster) {
                // Non-ally entities that are not Monsters, such as animals, fall through and are
                // never targeted.
                if (e.getType().is(EntityTypeTags.UNDEAD)) {
                    if (d < bestUndeadDist) { bestUndeadDist = d; bestUndead = e; }
                } else {
                    if (d < bestMonsterDist) { bestMonsterDist = d; bestMonster = e; }
                }
            }
        }
        // Priority: hurt ally > nearest undead monster (heal it back) >
        // nearest hostile monster (harm it) > buff a healthy ally.
        if (bestAlly != null) return bestAlly;
        if (bestUndead != null) return bestUndead;
        if (bestMonster != null) return bestMonster;
        return needBuffAlly;
    }

    private boolean isAlly(LivingEntity e) {
        return e instanceof ProfessorFactionMob
            || e instanceof SmilingProfessorEntity
            || e instanceof net.minecraft.world.entity.player.Player;
    }

    private boolean needsBuff(LivingEntity e) {
        // Returns true if any one of the three effects is missing.
        return !e.hasEffect(MobEffects.REGENERATION)
            || !e.hasEffect(MobEffects.MOVEMENT_SPEED)
            || !e.hasEffect(MobEffects.DAMAGE_BOOST);
    }

    private void throwPotion(LivingEntity target) {
        ItemStack stack;
        if (isAlly(target)) {
            // Regeneration goes first whatever the health. Strong healing is used only when
            // regeneration is already present and health is below half.
            if (!target.hasEffect(MobEffects.REGENERATION)) {
                stack = makeSplash(Potions.REGENERATION);
            } else if (target.getHealth() < target.getMaxHealth() * 0.5f) {
                stack = makeSplash(Potions.STRONG_HEALING);
            } else {
                stack = makeBuff(target);
                // If makeBuff finds nothing to give, nothing is thrown, but tick still resets the
                // cooldown to 20.
                if (stack == null) return;
            }
        } else if (target.getType().is(EntityTypeTags.UNDEAD)) {
            stack = makeSplash(Potions.HEALING);
        } else {
            stack = makeSplash(Potions.STRONG_HARMING);
        }

        ThrownPotion pot = new ThrownPotion(witch.level(), witch);
        pot.setItem(stack);
        double dx = target.getX() - witch.getX();
        // Aims 0.2 below the target's eye height.
        double dy = target.getEyeY() - 0.2 - witch.getEyeY();
        double dz = target.getZ() - witch.getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Adds upward lift proportional to distance: at 10 blocks, dy gains 1.5. The potion flies
        // at speed 0.75 with 8.0 inaccuracy.
        pot.shoot(dx, dy + dist * 0.15, dz, 0.75f, 8.0f);
        witch.level().addFreshEntity(pot);
    }

    private ItemStack makeBuff(LivingEntity target) {
        boolean needsSpeed = !target.hasEffect(MobEffects.MOVEMENT_SPEED);
        boolean needsStrength = !target.hasEffect(MobEffects.DAMAGE_BOOST);
        if (!needsSpeed && !needsStrength) return null;
        Holder<Potion> p;
        if (!needsSpeed) p = Potions.STRONG_STRENGTH;
        else if (!needsStrength) p = Potions.STRONG_SWIFTNESS;
        else {
            // When both buffs are missing, one is chosen at random. Otherwise the missing one is
            // chosen.
            p = witch.getRandom().nextBoolean() ? Potions.STRONG_SWIFTNESS : Potions.STRONG_STRENGTH;
        }
        ItemStack s = new ItemStack(Items.SPLASH_POTION);
        s.set(DataComponents.POTION_CONTENTS, new PotionContents(p));
        return s;
    }

    private static ItemStack makeSplash(Holder<Potion> potion) {
        ItemStack s = new ItemStack(Items.SPLASH_POTION);
        PotionContents pc = new PotionContents(potion);
        // This matches the Potions.REGENERATION holder by identity and adds a 72000-tick level II
        // regeneration on top of the base potion's own effect.
        if (potion == Potions.REGENERATION) {
            pc = pc.withEffectAdded(new MobEffectInstance(MobEffects.REGENERATION, REGEN_DURATION, REGEN_AMPLIFIER));
        }
        s.set(DataComponents.POTION_CONTENTS, pc);
        return s;
    }
}
