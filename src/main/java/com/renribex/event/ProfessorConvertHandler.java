package com.renribex.event;

import com.renribex.ModEntities;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.util.OrcTransform;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * When a professor's member kills a convertible illager, the corpse rises as
 * one of their own, credited to the killer's professor and home village. The
 * converted mob gets the faction's base armor bonus and is recorded in the
 * professor faction's roster. {@link #convertLiving} does the same for a
 * living mob without waiting for its death.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorConvertHandler {

    private static final String TAG_ARMOR_BONUS = "renribex_armor_bonus";

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide) return;
        if (dead instanceof ProfessorFactionMob || dead instanceof SmilingProfessorEntity) return;
        if (!(dead.level() instanceof ServerLevel sl)) return;
        if (!(dead instanceof Mob corpse)) return;
        DamageSource src = event.getSource();
        Entity killer = src.getEntity() != null ? src.getEntity() : src.getDirectEntity();
        if (!(killer instanceof ProfessorFactionMob killerMember)) return;
        EntityType<? extends Mob> bornType = convertTarget(corpse);
        if (bornType == null) return;
        Mob born = OrcTransform.transformTo(corpse, bornType, null, 1.0F);
        if (born == null) return;
        if (born instanceof ProfessorFactionMob member) {
            member.setProfessorId(killerMember.getProfessorId());
            member.setHomeVillage(killerMember.getHomeVillage());
        }
        int baseBonus = ProfessorFlagData.get(sl).baseArmorBonus;
        if (baseBonus > 0) {
            born.getPersistentData().putInt(TAG_ARMOR_BONUS, baseBonus);
        }
        String key = ProfessorFactionMob.rosterKey(born.getType());
        if (key != null) ProfessorGlobalData.get(sl).rosterChange(key, +1);
    }

    /** Maps a convertible illager to its professor-faction counterpart, or
     *  null if the mob has none. */
    private static EntityType<? extends Mob> convertTarget(LivingEntity corpse) {
        if (corpse instanceof Pillager) return ModEntities.PROFESSOR_PILLAGER.get();
        if (corpse instanceof Vindicator) return ModEntities.PROFESSOR_VINDICATOR.get();
        if (corpse instanceof Witch) return ModEntities.PROFESSOR_WITCH.get();
        if (corpse instanceof Evoker) return ModEntities.PROFESSOR_EVOKER.get();
        if (corpse instanceof Illusioner) return ModEntities.PROFESSOR_ILLUSIONER.get();
        if (corpse instanceof Ravager) return ModEntities.PROFESSOR_RAVAGER.get();
        return null;
    }

    /**
     * Converts an already-alive non-professor mob into a
     * {@link ProfessorFactionMob} in place, assigned to {@code professorId}
     * and {@code homeVillage}, and records it in the roster. Returns the new
     * mob, or {@code null} if {@code source} is missing, dead, already in the
     * faction or has no conversion mapping.
     */
    @Nullable
    public static Mob convertLiving(Mob source, UUID professorId, BlockPos homeVillage, ServerLevel sl) {
        if (source == null || !source.isAlive()) return null;
        if (source instanceof ProfessorFactionMob || source instanceof SmilingProfessorEntity) return null;
        EntityType<? extends Mob> bornType = convertTarget(source);
        if (bornType == null) return null;
        Mob born = OrcTransform.transformTo(source, bornType, null);
        if (born == null) return null;
        if (born instanceof ProfessorFactionMob member) {
            member.setProfessorId(professorId);
            member.setHomeVillage(homeVillage);
        }
        int baseBonus = ProfessorFlagData.get(sl).baseArmorBonus;
        if (baseBonus > 0) {
            born.getPersistentData().putInt(TAG_ARMOR_BONUS, baseBonus);
        }
        String key = ProfessorFactionMob.rosterKey(born.getType());
        if (key != null) ProfessorGlobalData.get(sl).rosterChange(key, +1);
        return born;
    }
}
