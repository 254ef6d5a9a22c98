package com.renribex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModEntities;
import com.renribex.client.EmperorDialogueScreen;
import com.renribex.client.ProfessorEventTalkScreen;
import com.renribex.world.ProfessorGlobalData;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J32 and J33: the professor's lifecycle and his conversation screens. */
class ProfessorJobsTest {

    static SmilingProfessorEntity professor(Launcher l) {
        ServerLevel level = l.server.overworld();
        return (SmilingProfessorEntity) level.getEntity(ProfessorGlobalData.get(level).getProfessorId());
    }

    // J32
    @Test
    void theProfessorIsKeptOneAndCaresForALowPlayer() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        ServerPlayer p = l.player();
        p.teleportTo(level, 510000.5, 64, 0.5, 0, 0);
        ProfessorGlobalData data = ProfessorGlobalData.get(level);
        SmilingProfessorEntity prof = professor(l);
        assertNotNull(prof);
        Vec3 home = prof.position();
        float affection = data.getAffection();

        // A stray second professor is removed by the minute's upkeep.
        SmilingProfessorEntity stray = ModEntities.SMILING_PROFESSOR.get().create(level);
        stray.setPos(510010.5, 64, 0.5);
        level.addFreshEntity(stray);
        l.tick(1200 - l.server.getTickCount() % 1200 + 1);
        assertTrue(stray.isRemoved());
        assertTrue(prof.isAlive());

        // Low health, low favour: the emperor dialogue opens.
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        data.setAffection(10f);
        p.setHealth(3f);
        l.tick(21);
        assertInstanceOf(EmperorDialogueScreen.class, mc.screen);
        mc.setScreen(null);

        // Low health, high favour: the professor comes, heals and talks.
        data.setAffection(60f);
        p.getPersistentData().remove("renribex_care_cd");
        l.tick(21);
        assertTrue(p.hasEffect(MobEffects.ABSORPTION));
        assertTrue(prof.distanceTo(p) < 8);
        l.tick(40);
        assertInstanceOf(ProfessorEventTalkScreen.class, mc.screen);

        mc.setScreen(null);
        p.setHealth(p.getMaxHealth());
        data.setAffection(affection);
        prof.teleportTo(home.x, home.y, home.z);
    }
}
