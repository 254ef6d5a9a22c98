package com.renribex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModEffects;
import com.renribex.ModEntities;
import com.renribex.ModItems;
import com.renribex.client.OrcMarkerOverlay;
import com.renribex.config.OrcConfig;
import com.renribex.network.OrcAggroPacket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import launcher.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J16: the orc combat rules, run on orcs spawned in the world and hits dealt through the host's damage path. */
class OrcRuleJobsTest {
    private static final double X = 320000;

    private Launcher l;
    private ServerLevel level;
    private ServerPlayer p;
    private final List<Entity> spawned = new ArrayList<>();
    private static final EquipmentSlot[] ARMOUR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /** The armour the player wore before, put back afterwards. */
    private final Map<EquipmentSlot, ItemStack> worn = new java.util.EnumMap<>(EquipmentSlot.class);

    private void start(double x) throws Exception {
        l = Launcher.get();
        level = l.server.overworld();
        p = l.player();
        p.teleportTo(level, x, 64, 0, 0, 0);
        p.setGameMode(GameType.SURVIVAL);
        // Effects left by other jobs (the professor's care gives Resistance) would change the hits measured here.
        p.removeAllEffects();
        for (EquipmentSlot slot : ARMOUR) {
            worn.put(slot, p.getItemBySlot(slot));
            p.setItemSlot(slot, ItemStack.EMPTY);
        }
        p.setHealth(p.getMaxHealth());
        p.invulnerableTime = 0;
    }

    private <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T e = type.create(level);
        e.moveTo(x, 64, z, 0, 0);
        if (e instanceof Mob m) m.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(x, 64, z)), MobSpawnType.MOB_SUMMONED, null);
        level.addFreshEntity(e);
        spawned.add(e);
        return e;
    }

    /** Health the player loses from one hit with the host's damage path. */
    private float hit(net.minecraft.world.damagesource.DamageSource source, float amount) {
        p.setHealth(p.getMaxHealth());
        p.invulnerableTime = 0;
        p.hurt(source, amount);
        return p.getMaxHealth() - p.getHealth();
    }

    @AfterEach
    void cleanUp() {
        OrcConfig.SERVER_SPEC.acceptConfig(Map.of());
        spawned.forEach(Entity::discard);
        if (p != null) {
            worn.forEach(p::setItemSlot);
            p.setHealth(p.getMaxHealth());
        }
    }

    // J16
    @Test
    void orcHitsAreScaledSharedWithTheGroupAndReportedToTheClient() throws Exception {
        start(X);
        PrimitiveOrcEntity a = spawn(ModEntities.PRIMITIVE_ORC.get(), X + 3, 0);
        PrimitiveOrcEntity b = spawn(ModEntities.PRIMITIVE_ORC.get(), X + 6, 0);
        assertEquals(0, p.getArmorValue());

        // OrcDamageHandler: the configured multiplier scales orc hits only.
        OrcConfig.SERVER_SPEC.acceptConfig(Map.of("combat.orc_damage_multiplier", 2.0));
        assertEquals(8.0f, hit(level.damageSources().mobAttack(a), 4.0f), 0.01f);
        // A hit that names no attacker is left as it is.
        assertEquals(4.0f, hit(level.damageSources().generic(), 4.0f), 0.01f);

        // OrcEventHandler: the player hurts one orc, the other orc takes him as its target.
        assertNull(b.getTarget());
        a.hurt(level.damageSources().playerAttack(p), 2.0f);
        assertSame(p, b.getTarget());

        // OrcAggroHandler: the orc that hit the player is sent to the client's marker overlay.
        l.tick(10);
        Field f = OrcMarkerOverlay.class.getDeclaredField("AGGRO_TICKS");
        f.setAccessible(true);
        Map<?, ?> aggro = (Map<?, ?>) f.get(null);
        assertTrue(aggro.containsKey(a.getId()), "aggro ids " + aggro.keySet());
        // The markers travel to the client only: a client cannot send them to the server.
        assertThrows(IllegalStateException.class, () -> PacketDistributor.sendToServer(new OrcAggroPacket(new int[] {a.getId()})));
    }

    // J16: OrcArmorWearHandler
    @Test
    void armourWornAgainstOrcsGetsThreeQuartersOfItsWearBack() throws Exception {
        start(X + 1000);
        PrimitiveOrcEntity orc = spawn(ModEntities.PRIMITIVE_ORC.get(), X + 1003, 0);
        ItemStack exo = new ItemStack(ModItems.ORC_EXOSKELETON.get());
        p.setItemSlot(EquipmentSlot.CHEST, exo);

        // 20 damage wears 5 points; 4 of them (round 3.75) come back after an orc's hit.
        hit(level.damageSources().mobAttack(orc), 20.0f);
        assertEquals(1, p.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
        // Wear from a hit that is not an orc's is kept.
        hit(level.damageSources().generic(), 20.0f);
        assertEquals(6, p.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
    }

    // J16: vehicle armour, the orc shield and drunkenness
    @Test
    void vehiclesShieldsAndDrunkennessChangeTheHitsOrcsTake() throws Exception {
        start(X + 2000);
        OrcSpeedboatEntity boat = spawn(ModEntities.ORC_SPEEDBOAT.get(), X + 2008, 0);
        float before = boat.getHealth();
        boat.hurt(level.damageSources().playerAttack(p), 10.0f);
        assertEquals(4.0f, before - boat.getHealth(), 0.01f);
        boat.invulnerableTime = 0;
        before = boat.getHealth();
        boat.hurt(level.damageSources().playerAttack(p), 5.0f);
        assertEquals(before, boat.getHealth(), 0.01f);

        PrimitiveOrcEntity orc = spawn(ModEntities.PRIMITIVE_ORC.get(), X + 2003, 6);
        orc.setShieldHealth(3);
        before = orc.getHealth();
        // Whole points only: 2 of a 2.5 hit are absorbed, 0.5 goes through.
        orc.hurt(level.damageSources().playerAttack(p), 2.5f);
        assertEquals(1, orc.getShieldHealth());
        assertEquals(before - 0.5f, orc.getHealth(), 0.01f);
        // A hit the shield covers whole is cancelled.
        orc.setShieldHealth(5);
        orc.invulnerableTime = 0;
        assertFalse(orc.hurt(level.damageSources().playerAttack(p), 4.0f));
        assertEquals(1, orc.getShieldHealth());
        assertEquals(before - 0.5f, orc.getHealth(), 0.01f);

        // Orcs shrug off drunken vulnerability and get resistance instead.
        assertFalse(orc.addEffect(new MobEffectInstance(ModEffects.DRUNKEN_VULNERABILITY, 200, 0)));
        assertFalse(orc.hasEffect(ModEffects.DRUNKEN_VULNERABILITY));
        assertTrue(orc.hasEffect(MobEffects.DAMAGE_RESISTANCE));
    }

    // J16: BloodlineHunterDeathHandler, the despawn rule, OrcMountCleanupHandler, health multipliers, SlayerKillHandler
    @Test
    void deathsDespawnsMountsAndHealthFollowTheOrcRules() throws Exception {
        start(X + 3000);
        OrcBloodlineHunterEntity hunter = spawn(ModEntities.ORC_BLOODLINE_HUNTER.get(), X + 3006, 0);
        hunter.hurt(level.damageSources().playerAttack(p), 100000f);
        AABB around = new AABB(X + 3000, 60, -6, X + 3012, 70, 6);
        List<BloodlineHunterFeignEntity> bodies = level.getEntitiesOfClass(BloodlineHunterFeignEntity.class, around);
        assertEquals(1, bodies.size());
        spawned.addAll(bodies);

        // Far from every player a wasteland orc stays; a primitive orc goes.
        OrcReaperEntity reaper = spawn(ModEntities.ORC_REAPER.get(), X + 3200, 0);
        PrimitiveOrcEntity primitive = spawn(ModEntities.PRIMITIVE_ORC.get(), X + 3200, 8);
        l.tick();
        assertFalse(reaper.isRemoved());
        assertTrue(primitive.isRemoved());

        // A summoned mount nobody rides is reaped once its grace is over; another no-AI mount is freed.
        Pig summoned = spawn(EntityType.PIG, X + 3004, 4);
        summoned.getPersistentData().putBoolean(OrcBaseEntity.TAG_SUMMONED_MOUNT, true);
        Pig held = spawn(EntityType.PIG, X + 3004, -4);
        held.setNoAi(true);
        l.tick(150);
        assertTrue(summoned.isRemoved());
        assertFalse(held.isRemoved());
        assertFalse(held.isNoAi());

        // HealthConfigEvents: a listed orc joins with the configured health; a value out of range keeps the default.
        OrcConfig.SERVER_SPEC.acceptConfig(Map.of("health.entities.goblin", 2.0, "health.global", 1.5));
        GoblinEntity goblin = spawn(ModEntities.GOBLIN.get(), X + 3004, 8);
        assertEquals(3.0 * goblin.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).getBaseValue(),
                goblin.getMaxHealth(), 0.01);
        assertEquals(goblin.getMaxHealth(), goblin.getHealth(), 0.01);
        OrcConfig.SERVER_SPEC.acceptConfig(Map.of("health.entities.goblin", 500.0));
        GoblinEntity plain = spawn(ModEntities.GOBLIN.get(), X + 3004, 10);
        assertEquals(plain.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).getBaseValue(),
                plain.getMaxHealth(), 0.01);

        // A torpedo's share of max health that empties an orc kills it: the orc drops its scrap.
        PrimitiveOrcEntity weak = spawn(ModEntities.PRIMITIVE_ORC.get(), X + 3010, -8);
        weak.setHealth(1);
        OrcTorpedoEntity torpedo = ModEntities.ORC_TORPEDO.get().create(level);
        torpedo.shoot(held, weak.position(), new Vec3(1, 0, 0), weak, 1);
        level.addFreshEntity(torpedo);
        l.tick();
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(weak.blockPosition()).inflate(3),
                i -> i.getItem().is(ModItems.ORC_SCRAP.get())).isEmpty());

        // SlayerKillHandler: a zombie slayer that kills a zombie (undead) gains 5 absorption.
        OrcZombieSlayerEntity slayer = spawn(ModEntities.ORC_ZOMBIE_SLAYER.get(), X + 3010, 8);
        spawn(EntityType.ZOMBIE, X + 3011, 8).hurt(level.damageSources().mobAttack(slayer), 1000f);
        assertEquals(OrcZombieSlayerEntity.UNDEAD_KILL_ABSORPTION, slayer.getAbsorptionAmount(), 1e-4);
    }
}
