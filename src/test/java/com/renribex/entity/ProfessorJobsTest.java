package com.renribex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.renribex.ModEntities;
import com.renribex.client.EmperorDialogueScreen;
import com.renribex.client.NearDeathDialogueHandler;
import com.renribex.client.ProfessorArtifactScreen;
import com.renribex.client.ProfessorBegScreen;
import com.renribex.client.ProfessorModelVariants;
import com.renribex.client.ProfessorScaleScreen;
import com.renribex.client.ProfessorSkillScreen;
import com.renribex.client.ProfessorCharacterScreen;
import com.renribex.client.ProfessorCombatScreen;
import com.renribex.client.ProfessorEventTalkScreen;
import com.renribex.client.ProfessorFarewellScreen;
import com.renribex.client.ProfessorFeedResultScreen;
import com.renribex.client.ProfessorFirstDialogueScreen;
import com.renribex.event.ProfessorSpawnHandler;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorBegPacket;
import com.renribex.world.ProfessorGlobalData;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J32 and J33: the professor's lifecycle and his conversation screens. */
public class ProfessorJobsTest {

    /** The world's professor; if another test lost him, the mod's upkeep rebuilds him. */
    public static SmilingProfessorEntity professor(Launcher l) {
        ServerLevel level = l.server.overworld();
        ProfessorGlobalData data = ProfessorGlobalData.get(level);
        if (data.getProfessorId() == null || !(level.getEntity(data.getProfessorId()) instanceof SmilingProfessorEntity)) {
            data.setProfessorDead(false);
            data.setSpawned(true);
            ProfessorSpawnHandler.ensureProfessorAlive(level);
        }
        return (SmilingProfessorEntity) level.getEntity(data.getProfessorId());
    }

    /** Clicks the button of the open screen whose label is key (or the only one when key is null). */
    static void click(String key) {
        Minecraft mc = Minecraft.getInstance();
        AbstractWidget w = mc.screen.children().stream()
                .filter(c -> c instanceof AbstractWidget b && (key == null || b.getMessage().getString().equals(key)))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow(() -> new AssertionError("no button " + key));
        mc.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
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
        prof.stopConversing();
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
        boolean suppressed = NearDeathDialogueHandler.suppressed;
        NearDeathDialogueHandler.suppressed = false;
        long emperorCd = p.getPersistentData().getLong("orc_emperor_cd");
        p.getPersistentData().remove("orc_emperor_cd");
        data.setAffection(10f);
        // (Not on the tick before a check: the client learns the new health at the end of a tick.)
        while (l.server.getTickCount() % 20 != 1) l.tick();
        p.setHealth(3f);
        l.tick(21);
        assertInstanceOf(EmperorDialogueScreen.class, mc.screen);
        mc.setScreen(null);

        // Low health, high favour: the professor comes, heals and talks.
        data.setAffection(60f);
        p.getPersistentData().remove("renribex_care_cd");
        p.setHealth(3f);
        // He talks only when he has no target of his own.
        prof.setTarget(null);
        l.tick(21);
        // His golden apple: Absorption IV, 16 points of it.
        assertTrue(p.hasEffect(MobEffects.ABSORPTION));
        assertEquals(16f, p.getAbsorptionAmount());
        assertTrue(prof.distanceTo(p) < 8);
        l.tick(40);
        assertInstanceOf(ProfessorEventTalkScreen.class, mc.screen);
        // Any reply but "take me home" ends the talk; he leaves 30 s later.
        click(null);
        assertNull(mc.screen);
        assertFalse(prof.isConversing());
        assertTrue(prof.getPersistentData().contains("renribex_go_home_at"));

        NearDeathDialogueHandler.suppressed = suppressed;
        p.getPersistentData().putLong("orc_emperor_cd", emperorCd);
        p.getPersistentData().remove("renribex_care_cd");
        prof.getPersistentData().remove("renribex_go_home_at");
        p.removeAllEffects();
        p.setAbsorptionAmount(0);
        p.setHealth(p.getMaxHealth());
        data.setAffection(affection);
        prof.teleportTo(home.x, home.y, home.z);
    }

    // J32
    @Test
    void aPlayerLongAwayIsInvitedAndTakenToTheBase() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        ServerPlayer p = l.player();
        p.teleportTo(level, 530000.5, 64, 0.5, 0, 0);
        ProfessorGlobalData data = ProfessorGlobalData.get(level);
        SmilingProfessorEntity prof = professor(l);
        prof.stopConversing();
        Vec3 home = prof.position();
        boolean farewell = data.isFarewellDone();
        BlockPos target = data.getFactionTarget();
        long outpostDay = data.getOutpostDay();
        // He built an outpost today, so none takes him near the player while the invite is awaited.
        data.setOutpostDay(level.getGameTime() / 24000L);
        data.setFarewellDone(true);
        BlockPos base = new BlockPos(530200, 64, 0);
        data.setFactionTarget(base);
        // Last talked to him two hours ago, no invite pending.
        p.getPersistentData().putLong("professor_last_talk", level.getGameTime() - 144_000L);
        p.getPersistentData().remove("professor_invite_cd");
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);

        // Within 400 ticks he comes in person; after his entrance the invite screen opens.
        for (int i = 0; i < 440 && !(mc.screen instanceof ProfessorEventTalkScreen); i++) l.tick();
        assertInstanceOf(ProfessorEventTalkScreen.class, mc.screen);
        assertTrue(prof.distanceTo(p) < 6);
        // "Go": the player and the professor go to the base.
        click(null);
        assertTrue(p.blockPosition().distSqr(base) < 4);
        assertTrue(prof.blockPosition().distSqr(base) < 4);
        assertFalse(prof.isConversing());

        p.getPersistentData().remove("professor_last_talk");
        p.getPersistentData().remove("professor_invite_cd");
        data.setFactionTarget(target);
        data.setFarewellDone(farewell);
        data.setOutpostDay(outpostDay);
        prof.getPersistentData().remove("renribex_out_task");
        prof.teleportTo(home.x, home.y, home.z);
        // The base garrison and any outpost he built meanwhile (up to 1024 blocks out) go.
        com.renribex.event.ProfessorFactionJobsTest.discardNear(level, base.getX());
    }

    // J33
    @Test
    void rightClickingTheProfessorOpensHisScreensAndTheirButtonsReachTheServer() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        ServerPlayer p = l.player();
        p.teleportTo(level, 520000.5, 64, 0.5, 0, 0);
        ProfessorGlobalData data = ProfessorGlobalData.get(level);
        SmilingProfessorEntity prof = professor(l);
        Vec3 home = prof.position();
        prof.teleportTo(520002.5, 64, 0.5);
        boolean first = data.isFirstDialogueDone(), farewell = data.isFarewellDone();
        float affection = data.getAffection(), trust = data.getTrust();
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);

        // First talk: four answers, the last one sends ProfessorFirstDialogueDonePacket.
        data.setFirstDialogueDone(false);
        data.setFarewellDone(false);
        data.setAffection(10f);
        p.interactOn(prof, InteractionHand.MAIN_HAND);
        l.tick();
        assertInstanceOf(ProfessorFirstDialogueScreen.class, mc.screen);
        assertTrue(prof.isConversing());
        for (int i = 0; i < 4; i++) click(null);
        assertNull(mc.screen);
        assertTrue(data.isFirstDialogueDone());
        assertFalse(prof.isConversing());

        // A second player's click marks him conversing, but the host's client opens no screen.
        ServerPlayer guest = new ServerPlayer(l.server, level,
                new GameProfile(UUID.nameUUIDFromBytes("Guest".getBytes(StandardCharsets.UTF_8)), "Guest"));
        l.server.getPlayerList().placeNewPlayer(guest);
        guest.teleportTo(level, 520004.5, 64, 0.5, 0, 0);
        guest.interactOn(prof, InteractionHand.MAIN_HAND);
        l.tick();
        assertNull(mc.screen);
        assertTrue(prof.isConversing());
        prof.stopConversing();
        l.server.getPlayerList().remove(guest);

        // Then the character hub; its feed button feeds him bread and ends the talk; on the client's
        // next tick the server's answer opens the feed result.
        p.getInventory().items.set(0, new ItemStack(Items.BREAD, 3));
        p.interactOn(prof, InteractionHand.MAIN_HAND);
        l.tick();
        assertInstanceOf(ProfessorCharacterScreen.class, mc.screen);
        click("gui.renribex.professor.feed");
        assertEquals(2, p.getInventory().items.get(0).getCount());
        assertEquals(12f, data.getAffection());
        assertFalse(prof.isConversing());
        l.tick();
        assertInstanceOf(ProfessorFeedResultScreen.class, mc.screen);
        mc.setScreen(null);

        // Server-pushed: his begging opens the beg screen, whose feed button feeds him too and
        // brings the feed result.
        ModNetwork.sendToPlayer(p, new ProfessorBegPacket(prof.getId()));
        l.tick();
        assertInstanceOf(ProfessorBegScreen.class, mc.screen);
        click("professor.renribex.beg.feed");
        assertEquals(1, p.getInventory().items.get(0).getCount());
        assertEquals(14f, data.getAffection());
        l.tick();
        assertInstanceOf(ProfessorFeedResultScreen.class, mc.screen);
        mc.setScreen(null);

        // Hit by the player below 30% health, he begs for mercy: the combat screen opens.
        float health = prof.getHealth();
        prof.setHealth(50f);
        prof.hurt(level.damageSources().playerAttack(p), 1f);
        l.tick();
        assertInstanceOf(ProfessorCombatScreen.class, mc.screen);
        mc.setScreen(null);
        prof.setHealth(health);

        // At 25 affection the farewell comes first; its last answer marks it done.
        data.setAffection(30f);
        p.interactOn(prof, InteractionHand.MAIN_HAND);
        l.tick();
        assertInstanceOf(ProfessorFarewellScreen.class, mc.screen);
        for (int i = 0; i < 4 && mc.screen != null; i++) click(null);
        assertTrue(data.isFarewellDone());

        // Hub -> skill, artifact and model pages (each leads back to the hub); scale reset reaches him.
        prof.teleportTo(520002.5, 64, 0.5);
        prof.syncFromGlobalData(level);
        p.interactOn(prof, InteractionHand.MAIN_HAND);
        l.tick();
        click("gui.renribex.professor.skill");
        assertInstanceOf(ProfessorSkillScreen.class, mc.screen);
        click("gui.renribex.professor.skill.back");
        click("gui.renribex.professor.artifact");
        assertInstanceOf(ProfessorArtifactScreen.class, mc.screen);
        click("gui.renribex.professor.artifact.back");
        click("gui.renribex.professor.model");
        click(ProfessorModelVariants.defaultVariant().displayNameKey());
        assertInstanceOf(ProfessorCharacterScreen.class, mc.screen);
        float scale = prof.getModelScale();
        click("gui.renribex.professor.scale");
        assertInstanceOf(ProfessorScaleScreen.class, mc.screen);
        click("gui.renribex.professor_scale.reset");
        assertEquals(0.65f, prof.getModelScale());
        prof.setModelScale(scale);
        click("gui.renribex.professor_scale.done");
        assertNull(mc.screen);

        // Hub -> talk options: stop his ammo support, then have him escort the player.
        boolean exempt = data.isAmmoExempt();
        p.interactOn(prof, InteractionHand.MAIN_HAND);
        l.tick();
        click("gui.renribex.professor.talk");
        click(exempt ? "gui.renribex.professor.ammo_give" : "gui.renribex.professor.ammo_stop");
        assertEquals(!exempt, data.isAmmoExempt());
        click("gui.renribex.professor.escort_start");
        assertTrue(prof.isEscortingFor(p));
        p.interactOn(prof, InteractionHand.MAIN_HAND);
        l.tick();
        click("gui.renribex.professor.talk");
        click("gui.renribex.professor.escort_end");
        assertFalse(prof.isEscorting());
        data.setAmmoExempt(exempt);

        mc.setScreen(null);
        p.getInventory().items.set(0, ItemStack.EMPTY);
        data.setFirstDialogueDone(first);
        data.setFarewellDone(farewell);
        data.setAffection(affection);
        data.setTrust(trust);
        prof.syncFromGlobalData(level);
        prof.stopConversing();
        prof.teleportTo(home.x, home.y, home.z);
    }
}
