package com.renribex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModEntities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import launcher.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * J17-J22: each orc family is spawned as a summon would spawn it, ticked with its goals against the player, attacks
 * (the player loses health, the family's projectiles and helpers appear), dies, and evolves.
 */
class OrcFamilyJobsTest {
    private static final double X = 340000;

    private Launcher l;
    private ServerLevel level;
    private double x;
    private float lost;
    private final Set<Class<?>> seen = new HashSet<>();
    private final Set<Entity> aimed = new HashSet<>();

    private void start(double at) throws Exception {
        l = Launcher.get();
        level = l.server.overworld();
        x = at;
        ServerPlayer p = l.player();
        p.teleportTo(level, x, 64, 0, 0, 0);
        p.setGameMode(GameType.SURVIVAL);
        // A tough player, so that no tick of blows kills him (some bolts set health directly).
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        p.setHealth(p.getMaxHealth());
        lost = 0;
        seen.clear();
        aimed.clear();
    }

    /** What the fights bring or leave (the player and his professor are no part of it). */
    private static boolean spawnedHere(Entity e) {
        return !(e instanceof ServerPlayer || e instanceof SmilingProfessorEntity);
    }

    private AABB area() {
        return new AABB(x - 80, 0, -80, x + 80, 200, 100);
    }

    private <T extends Entity> T spawn(EntityType<T> type, double dx, double y, double dz) {
        T e = type.create(level);
        e.moveTo(x + dx, y, dz, 0, 0);
        if (e instanceof Mob m) {
            m.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(x + dx, y, dz)), MobSpawnType.MOB_SUMMONED, null);
        }
        level.addFreshEntity(e);
        return e;
    }

    /** Ticks the world; the player is healed after each tick, the health he lost and the entities around are noted. */
    private void fight(int ticks) {
        for (int i = 0; i < ticks; i++) {
            ServerPlayer p = l.player();
            float before = p.getHealth();
            l.tick();
            assertSame(p, l.player(), "the player died");
            lost += Math.max(0, before - p.getHealth());
            p.setHealth(p.getMaxHealth());
            for (Entity e : level.getEntities((Entity) null, area(), e -> !(e instanceof ServerPlayer))) {
                seen.add(e.getClass());
                // The player's professor and his units come to him by themselves: an orc may take them on first.
                if (e instanceof Mob m && m.getTarget() != null && (m.getTarget() == p
                        || m.getTarget() instanceof SmilingProfessorEntity || m.getTarget() instanceof ProfessorFactionMob)) aimed.add(m);
            }
        }
    }

    private void assertAimed(List<Mob> fighters) {
        // A bomber that blew itself up by its target went by itself (discarded).
        List<String> not = fighters.stream().filter(m -> !aimed.contains(m) && m.getRemovalReason() != Entity.RemovalReason.DISCARDED).map(m -> m + " " + m.getRemovalReason()
                + " t" + m.tickCount + " h" + m.getHealth() + " tg" + m.getTarget() + " last" + m.getLastHurtByMob()).toList();
        assertTrue(not.isEmpty(), "not aimed at the player: " + not);
    }

    private void assertSeen(Set<Class<?>> expected) {
        Set<Class<?>> missing = new HashSet<>(expected);
        missing.removeAll(seen);
        assertTrue(missing.isEmpty(), "never seen: " + missing);
    }

    /** The player kills each of them; 25 ticks later every one is gone from the level. */
    private void killAll(List<? extends LivingEntity> mobs) {
        for (LivingEntity m : mobs) {
            // A goblin riot blocks the first blow of a melee attacker.
            for (int i = 0; i < 2 && m.isAlive(); i++) m.hurt(level.damageSources().playerAttack(l.player()), 100000f);
            // The hermit crab's shell takes blows from behind: magic has no side.
            if (m.isAlive()) m.hurt(level.damageSources().magic(), 100000f);
            assertTrue(m.isDeadOrDying() || m.isRemoved(), m + " survived");
        }
        l.tick(25);
        for (LivingEntity m : mobs) assertTrue(m.isRemoved(), m + " still in the level");
    }

    /**
     * Each in turn: spawned 8 blocks from the player (put back in place first), ticked with its goals, then killed by
     * the player unless it went by itself (a bomber blows up). Returns them in order.
     */
    private List<Mob> engageEach(int ticks, EntityType<?>... types) {
        List<Mob> out = new ArrayList<>();
        for (EntityType<?> type : types) {
            clearArea();
            l.player().teleportTo(level, x, 64, 0, 0, 0);
            Mob m = (Mob) spawn(type, 8, 64, 0);
            fight(1);
            if (m.isRemoved()) {
                // Replaced on its first tick (a scimitar orc may turn into a mad dog): its successor fights on.
                m = around(Mob.class, m, 1).stream().filter(o -> o instanceof OrcMob).findFirst().orElse(m);
            }
            out.add(m);
            fight(ticks - 1);
            if (!aimed.contains(m) && !m.isRemoved()) {
                // Something else came between them (a world event's orcs, a blast that threw the player off): once more.
                l.player().teleportTo(level, x, 64, 0, 0, 0);
                fight(ticks);
            }
            if (!m.isRemoved()) killAll(List.of(m));
        }
        return out;
    }

    /** What the last fight left (shells, mines, mounts) is cleared. */
    private void clearArea() {
        for (Entity e : level.getEntities((Entity) null, area(), OrcFamilyJobsTest::spawnedHere)) e.discard();
    }

    /** A healer's turn: a hurt orc stands by it, and gets health back. */
    private void healsNearbyOrc(EntityType<? extends Mob> healer) {
        clearArea();
        l.player().teleportTo(level, x, 64, 40, 0, 0);
        Mob m = spawn(healer, 0, 64, 0);
        PrimitiveOrcEntity hurt = spawn(ModEntities.PRIMITIVE_ORC.get(), 1.5, 64, 0);
        hurt.setHealth(10);
        boolean healed = false;
        for (int i = 0; i < 240 && !healed; i++) {
            fight(1);
            healed = hurt.getHealth() > 10;
        }
        assertTrue(healed, healer + " healed nobody");
        killAll(List.of(m, hurt));
    }

    /** Loads a mob from saved data (as a chunk would) close to its evolution time. */
    private <T extends Mob> T loadWith(EntityType<T> type, String key, int value) {
        T e = type.create(level);
        CompoundTag tag = new CompoundTag();
        e.moveTo(x + 4, 64, 12, 0, 0);
        e.save(tag);
        tag.putInt(key, value);
        e.load(tag);
        level.addFreshEntity(e);
        return e;
    }

    private <T extends Entity> List<T> around(Class<T> c, Entity e, double r) {
        return level.getEntitiesOfClass(c, e.getBoundingBox().inflate(r));
    }

    @AfterEach
    void cleanUp() {
        if (level == null) return;
        for (Entity e : level.getEntities((Entity) null, area(), OrcFamilyJobsTest::spawnedHere)) e.discard();
        ServerPlayer p = l.player();
        p.setHealth(p.getMaxHealth());
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20);
        p.setHealth(p.getMaxHealth());
    }

    // J17
    @Test
    void primitiveOrcsFightTheirWayAndEvolve() throws Exception {
        start(X);
        // Three kills: the primitive orc becomes a zombie slayer or a reaper where it stood.
        PrimitiveOrcEntity orc = spawn(ModEntities.PRIMITIVE_ORC.get(), 4, 64, 8);
        for (int i = 0; i < 3; i++) {
            Pig prey = spawn(EntityType.PIG, 5, 64, 8);
            prey.hurt(level.damageSources().mobAttack(orc), 1000f);
        }
        l.tick();
        assertTrue(orc.isRemoved());
        List<OrcBaseEntity> next = around(OrcBaseEntity.class, orc, 1);
        assertEquals(1, next.size());
        assertTrue(next.get(0) instanceof OrcZombieSlayerEntity || next.get(0) instanceof OrcReaperEntity, "evolved " + next);

        List<Mob> fighters = engageEach(120, ModEntities.PRIMITIVE_ORC.get(), ModEntities.PRIMITIVE_ORC_SCIMITAR.get(),
                ModEntities.PRIMITIVE_ORC_SCIMITAR_MADDOG.get(), ModEntities.PRIMITIVE_ORC_SHOOTER.get(),
                ModEntities.PRIMITIVE_ORC_CANNONEER.get(), ModEntities.TROLL.get(), ModEntities.PSIONIC_ORC.get());
        assertTrue(lost > 0);
        assertAimed(fighters);
        assertSeen(Set.of(OrcBulletEntity.class, CannonBallEntity.class, PsionicBoltEntity.class));
        // The shaman heals; the tactical orc keeps away from the player and dies like the rest.
        healsNearbyOrc(ModEntities.PRIMITIVE_ORC_SHAMAN.get());
        engageEach(60, ModEntities.TACTICAL_ORC.get());

        // In a pit three blocks deep, the goblins the tactical orc calls land on the ground around it, not in it.
        clearArea();
        BlockPos pit = BlockPos.containing(x, 64, 30);
        List<BlockPos> walls = new ArrayList<>();
        for (BlockPos b : BlockPos.betweenClosed(pit.offset(-12, 0, -12), pit.offset(12, 2, 12))) {
            if (Math.abs(b.getX() - pit.getX()) > 2 || Math.abs(b.getZ() - pit.getZ()) > 2) walls.add(b.immutable());
        }
        walls.forEach(b -> level.setBlock(b, Blocks.STONE.defaultBlockState(), 3));
        TacticalOrcEntity tactical = spawn(ModEntities.TACTICAL_ORC.get(), 0.5, 64, 30.5);
        List<Mob> called = List.of();
        for (int i = 0; i < 620 && called.isEmpty(); i++) {
            fight(1);
            called = around(Mob.class, tactical, 12).stream().filter(m -> m != tactical && m instanceof GoblinMob).toList();
        }
        assertFalse(called.isEmpty(), "no goblins called");
        for (Mob m : called) assertTrue(level.getBlockState(m.blockPosition()).isAir(), m + " in the ground");
        walls.forEach(b -> level.setBlock(b, Blocks.AIR.defaultBlockState(), 3));
    }

    // J18
    @Test
    void wastelandOrcsAttackDieAndRiseFromShooters() throws Exception {
        start(X + 1000);
        // A killed bloodline hunter leaves a feigned corpse, which rises again as a hunter 200 ticks later.
        OrcBloodlineHunterEntity hunter = spawn(ModEntities.ORC_BLOODLINE_HUNTER.get(), 4, 64, 30);
        killAll(List.of(hunter));
        List<BloodlineHunterFeignEntity> bodies = around(BloodlineHunterFeignEntity.class, hunter, 1);
        assertEquals(1, bodies.size());
        l.tick(180);
        assertTrue(bodies.get(0).isRemoved(), "the corpse is still there");
        assertEquals(1, around(OrcBloodlineHunterEntity.class, bodies.get(0), 1).size());
        // A shooter at the end of its time becomes a ghost or a bloodline hunter; a cannoneer a marauder or wolfpelt.
        PrimitiveOrcShooterEntity shooter = loadWith(ModEntities.PRIMITIVE_ORC_SHOOTER.get(), "OrcGhostEvoLife", 6000);
        l.tick();
        assertTrue(shooter.isRemoved(), "the shooter is still there");
        List<OrcBaseEntity> next = around(OrcBaseEntity.class, shooter, 1);
        assertTrue(next.size() == 1 && (next.get(0) instanceof OrcGhostEntity || next.get(0) instanceof OrcBloodlineHunterEntity), "evolved " + next);
        next.get(0).discard();
        PrimitiveOrcCannoneerEntity cannoneer = loadWith(ModEntities.PRIMITIVE_ORC_CANNONEER.get(), "OrcMarauderEvoLife", 6000);
        l.tick();
        assertTrue(cannoneer.isRemoved(), "the cannoneer is still there");
        next = around(OrcBaseEntity.class, cannoneer, 1);
        assertTrue(next.size() == 1 && (next.get(0) instanceof OrcMarauderEntity || next.get(0) instanceof OrcWolfpeltEntity), "evolved " + next);

        // A reaper beyond kiting range lobs its rice-cooker bomb first (from 8 blocks it backs off).
        clearArea();
        Mob reaper = spawn(ModEntities.ORC_REAPER.get(), 12, 64, 0);
        fight(20);
        killAll(List.of(reaper));

        List<Mob> fighters = engageEach(240, ModEntities.ORC_REAPER.get(), ModEntities.ORC_GHOST.get(), ModEntities.ORC_ZOMBIE_SLAYER.get(),
                ModEntities.ORC_WOLFPELT.get(), ModEntities.ORC_BLOODLINE_HUNTER.get(), ModEntities.ORC_MARAUDER.get());
        assertTrue(lost > 0);
        assertAimed(fighters);
        assertSeen(Set.of(RiceCookerBombEntity.class, OrcBulletEntity.class, BloodlineBoltEntity.class,
                OrcMarauderShellEntity.class));
        healsNearbyOrc(ModEntities.ORC_BUTCHER.get());

        // A rice-cooker bomb shot down in its fuse's last second does not blow up.
        RiceCookerBombEntity bomb = spawn(ModEntities.RICE_COOKER_BOMB.get(), 40, 64, 30);
        Pig pig = spawn(EntityType.PIG, 41, 64, 30);
        l.tick(25);
        bomb.hurt(level.damageSources().playerAttack(l.player()), 100f);
        l.tick(25);
        assertTrue(bomb.isRemoved());
        assertEquals(pig.getMaxHealth(), pig.getHealth());
    }

    // J19
    @Test
    void goblinsRideThrowShootAndGrowIntoRiots() throws Exception {
        start(X + 2000);
        // A goblin at the end of its time turns into a goblin riot.
        GoblinEntity goblin = loadWith(ModEntities.GOBLIN.get(), "GoblinRiotEvoLife", 6000);
        l.tick();
        assertTrue(goblin.isRemoved());
        assertEquals(1, around(GoblinRiotEntity.class, goblin, 1).size());
        // So does a goblin credited with three kills.
        GoblinEntity killer = spawn(ModEntities.GOBLIN.get(), 4, 64, -12);
        for (int i = 0; i < 3; i++) spawn(EntityType.PIG, 5, 64, -12).hurt(level.damageSources().mobAttack(killer), 1000f);
        l.tick();
        assertTrue(killer.isRemoved());
        assertEquals(1, around(GoblinRiotEntity.class, killer, 1).size());
        // A bomber launched by a bazooka blows up by a pig: the blast is the bazooka's.
        GoblinBazookaEntity bazooka = spawn(ModEntities.GOBLIN_BAZOOKA.get(), 8, 64, -20);
        GoblinBomberEntity bomb = spawn(ModEntities.GOBLIN_BOMBER.get(), 4, 64, -20);
        bomb.setLastHurtByMob(bazooka);
        Pig pig = spawn(EntityType.PIG, 5, 64, -20);
        bomb.hurt(level.damageSources().magic(), 1f);
        assertSame(bazooka, pig.getLastHurtByMob());

        List<Mob> fighters = engageEach(120, ModEntities.GOBLIN.get(), ModEntities.GOBLIN_THROWER.get(), ModEntities.GOBLIN_ASSAULT.get(),
                ModEntities.GOBLIN_RIOT.get(), ModEntities.GOBLIN_CAPTAIN.get(), ModEntities.GOBLIN_BAZOOKA.get(),
                ModEntities.GOBLIN_BOMBER.get());
        assertTrue(lost > 0);
        assertAimed(fighters);
        assertSeen(Set.of(Pig.class, ThrowingKnifeEntity.class, OrcBulletEntity.class,
                OrcSailorSwingRopeEntity.class, GoblinBomberEntity.class));
    }

    // J20
    @Test
    void seaOrcsSailRaftsAndBoatsAtTheShore() throws Exception {
        start(X + 3000);
        // A lake east of the player, six blocks deep.
        for (int dx = 4; dx <= 60; dx++) {
            for (int dz = -30; dz <= 30; dz++) {
                for (int y = 58; y < 64; y++) level.setBlockAndUpdate(BlockPos.containing(x + dx, y, dz), Blocks.WATER.defaultBlockState());
            }
        }
        List<Mob> family = new ArrayList<>();
        EntityType<?>[] types = {ModEntities.ORC_SAILOR.get(), ModEntities.SEA_INVADER.get(),
                ModEntities.ORC_WATER_GHOST.get(), ModEntities.ORC_RAFT.get(), ModEntities.ORC_SPEEDBOAT.get(),
                ModEntities.GATLING_HERMIT_CRAB_RIDER.get()};
        for (int i = 0; i < types.length; i++) family.add((Mob) spawn(types[i], 14 + i * 4, 62, i * 5 - 15));
        // The first mate throws its barrels from the shore.
        family.add(spawn(ModEntities.ORC_FIRST_MATE.get(), -8, 64, -10));
        // A wooden boat with a sailor aboard, run onto land: the boat is scuttled, the sailor goes ashore.
        OrcWoodenBoatEntity boat = spawn(ModEntities.ORC_WOODEN_BOAT.get(), -10, 64, 20);
        OrcSailorEntity crew = spawn(ModEntities.ORC_SAILOR.get(), -10, 64, 20);
        crew.startRiding(boat, true);
        // The speedboat keeps an anchor fore and aft of its hull.
        fight(20);
        assertEquals(2, around(OrcShipAnchorEntity.class, family.get(4), 24).size());
        fight(30);
        assertTrue(boat.isRemoved());
        assertTrue(crew.isAlive() && !crew.isPassenger());
        fight(150);
        // The sailor put in the lake swims up and keeps afloat (or has gone ashore), off the floor at 58.
        assertTrue(family.get(0).getY() > 62, "the sailor is at y " + family.get(0).getY());
        // The raft has run ashore and put its crew off: nobody but its gunner is left aboard.
        assertTrue(family.get(3).getPassengers().stream().allMatch(p -> p instanceof OrcRaftGunnerEntity),
                "still aboard the raft: " + family.get(3).getPassengers());
        assertTrue(lost > 0);
        assertSeen(Set.of(OrcFirstMateBarrelEntity.class, OrcRaftGunnerEntity.class, OrcShipAnchorEntity.class,
                PrimitiveOrcMortarPassengerEntity.class, OrcBulletEntity.class));
        family.add(crew);
        family.removeIf(m -> m.isRemoved());
        killAll(family);
    }

    // J21
    @Test
    void warMachinesMountGunsFireAndFall() throws Exception {
        start(X + 4000);
        // The submarine mounts a turret that carries its weapon and fires bursts at the player.
        OrcSubmarineEntity sub = spawn(ModEntities.ORC_SUBMARINE.get(), 12, 64, 0);
        fight(100);
        List<OrcTurretEntity> turrets = around(OrcTurretEntity.class, sub, 8);
        assertEquals(1, turrets.size());
        assertSame(sub, turrets.get(0).getVehicle());
        assertTrue(turrets.get(0).getPassengers().stream().anyMatch(w -> w instanceof OrcTurretWeaponEntity), "turret without its weapon");
        assertTrue(level.getEntitiesOfClass(OrcBulletEntity.class, area()).stream().anyMatch(b -> b.getOwner() == turrets.get(0)),
                "the turret fired no bullet");
        // Torpedoes, cannon balls and the wavebreaker's bombs go out against the player.
        LandShipEntity ship = spawn(ModEntities.LAND_SHIP.get(), -12, 64, 0);
        OrcWavebreakerEntity breaker = spawn(ModEntities.ORC_WAVEBREAKER.get(), 0, 64, 14);
        fight(200);
        assertTrue(lost > 0);
        assertSeen(Set.of(OrcTorpedoEntity.class, CannonBallEntity.class, OrcMortarBombEntity.class));
        killAll(List.of(sub, ship, breaker));
        // With the submarine gone its turrets leave too.
        l.tick(2);
        for (OrcTurretEntity t : turrets) assertTrue(t.isRemoved());

        // A submarine spawned on the floor of a lake six blocks deep (away from the player) surfaces, and only
        // then mounts its turret.
        for (int dx = 4; dx <= 16; dx++) {
            for (int dz = 40; dz <= 52; dz++) {
                for (int y = 58; y < 64; y++) level.setBlockAndUpdate(BlockPos.containing(x + dx, y, dz), Blocks.WATER.defaultBlockState());
            }
        }
        OrcSubmarineEntity diver = spawn(ModEntities.ORC_SUBMARINE.get(), 10, 58, 46);
        fight(100);
        assertTrue(diver.getY() > 61, "the submarine is at y " + diver.getY());
        assertEquals(1, around(OrcTurretEntity.class, diver, 8).size());
    }

    // J22
    @Test
    void portalsPodsAndHivesBringOrcsAndFall() throws Exception {
        start(X + 5000);
        // A pod falls from the sky, lands and hatches orcs; a portal sends orcs out.
        OrbPodEntity pod = spawn(ModEntities.ORB_POD.get(), -12, 90, 0);
        for (int i = 0; i < 600 && !pod.isHatchOpened(); i++) fight(1);
        assertTrue(pod.isHatchOpened(), "the pod never opened");
        assertTrue(around(Mob.class, pod, 16).stream().anyMatch(m -> m instanceof OrcMob && m != pod), "the pod hatched no orc");
        // The player kills an orc by a hive: the hive marks him as its threat.
        OrcHiveEntity hive = spawn(ModEntities.ORC_HIVE.get(), 0, 64, 20);
        PrimitiveOrcEntity victim = spawn(ModEntities.PRIMITIVE_ORC.get(), 2, 64, 18);
        victim.hurt(level.damageSources().playerAttack(l.player()), 100000f);
        assertTrue(hive.isThreat(l.player()), "the hive did not mark the player");
        OrcPortalEntity portal = spawn(ModEntities.ORC_PORTAL.get(), 12, 64, 0);
        fight(200);
        assertTrue(around(Mob.class, portal, 24).stream().anyMatch(m -> m instanceof OrcMob && !(m instanceof OrbPodEntity) && m != portal), "the portal brought no orc");

        killAll(List.of(portal, pod, hive));
        assertFalse(around(ItemEntity.class, hive, 4).isEmpty(), "the hive dropped nothing");
    }
}
