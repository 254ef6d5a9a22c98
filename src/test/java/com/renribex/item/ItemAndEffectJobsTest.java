/*
 * Exercises the mod's items and effects on a running game reached through Launcher.get(), one test
 * per job from J27 to J31, each in its own stretch of the overworld (x 450000 to 490000) so
 * entities from one test do not meet another's. Every test begins with at(), which moves the
 * player and empties the inventory into the shared saved list; putBackTheInventory restores that
 * list after each test, so at() must run before a test touches the inventory. use() and
 * useOnGround() drive the server game mode as a right click would, pig() spawns targets of a
 * chosen health, and clear() discards what a test spawned.
 */
package com.renribex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModEffects;
import com.renribex.ModEntities;
import com.renribex.ModItems;
import com.renribex.client.GrenadeTrajectoryOverlay;
import com.renribex.entity.BlindingSmokeBombEntity;
import com.renribex.entity.BulletproofGlassEntity;
import com.renribex.entity.DoomGrenadeEntity;
import com.renribex.entity.DustSmokeBombEntity;
import com.renribex.entity.GrenadeEntity;
import com.renribex.entity.HighExplosiveGrenadeEntity;
import com.renribex.entity.HolyGrenadeEntity;
import com.renribex.entity.PrimitiveOrcEntity;
import com.renribex.entity.ProfessorCoverEntity;
import com.renribex.entity.ProfessorPillagerEntity;
import com.renribex.entity.SmilingProfessorEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J27 to J31: the blood chalice, grenades and smoke bombs, consumables, spawn eggs and the mob effects. */
class ItemAndEffectJobsTest {

    /** The player's inventory before the test, put back after it (the starter exoskeleton stays). */
    static final List<ItemStack> saved = new ArrayList<>();

    @AfterEach
    void putBackTheInventory() throws Exception {
        ServerPlayer p = Launcher.get().player();
        // Slot i gets back what at() copied from slot i; clearing the list afterwards keeps a
        // later restore from putting back stale stacks.
        for (int i = 0; i < saved.size(); i++) p.getInventory().setItem(i, saved.get(i));
        saved.clear();
    }

    /**
     * Leaves the player standing still and dismounted at the centre of block column x, y 64, z 0,
     * with no effects, no absorption, full health and no client screen open.
     */
    static ServerPlayer at(Launcher l, double x) {
        ServerPlayer p = l.player();
        ServerLevel level = l.server.overworld();
        p.stopRiding();
        p.teleportTo(level, x + 0.5, 64, 0.5, 0, 0);
        p.setDeltaMovement(Vec3.ZERO);
        // Cleared first, so if at() runs twice in one test, only the last snapshot is kept.
        saved.clear();
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            saved.add(p.getInventory().getItem(i));
            p.getInventory().setItem(i, ItemStack.EMPTY);
        }
        p.removeAllEffects();
        p.setAbsorptionAmount(0);
        p.setHealth(p.getMaxHealth());
        Minecraft.getInstance().setScreen(null);
        return p;
    }

    /**
     * A fresh one-item stack goes into the main hand and is used on air through the server game
     * mode; the returned result is what the item's use gave.
     */
    static InteractionResult use(ServerPlayer p, Item item) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return p.gameMode.useItem(p, p.serverLevel(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /**
     * Aims at the centre of the top face of below, so anything placed or spawned lands in the
     * block above it.
     */
    static InteractionResult useOnGround(ServerPlayer p, Item item, BlockPos below) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return p.gameMode.useItemOn(p, p.serverLevel(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false));
    }

    static Pig pig(ServerLevel level, double x, double z, float health) {
        Pig pig = EntityType.PIG.create(level);
        pig.moveTo(x, 64, z, 0, 0);
        // The base max health is raised before setHealth, because health is clamped to max health;
        // a pig of health 100 would otherwise stay at its default.
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        pig.setHealth(health);
        level.addFreshEntity(pig);
        return pig;
    }

    /** Removes what the test made around x (the professor, who follows the player, stays). */
    static void clear(ServerLevel level, double x) {
        // The box is 128 blocks wide in x and z around (x, 0) and spans heights 0 to 320; dropped
        // items are discarded too.
        level.getEntitiesOfClass(Entity.class, new AABB(x - 64, 0, -64, x + 64, 320, 64),
                e -> !(e instanceof Player) && !(e instanceof SmilingProfessorEntity)).forEach(Entity::discard);
    }

    // J27
    @Test
    void theChaliceHealsWardsAndGrowsWithSouls() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 450000);
        ServerLevel level = l.server.overworld();
        // One tick first, so the armor read here is the settled baseline that the chalice's +4 is
        // measured against.
        l.tick();
        double armor = p.getAttributeValue(Attributes.ARMOR);
        // Health 5 makes the full heal visible: afterwards health and absorption both equal max
        // health, with a 160-tick ward and a 600-tick frenzy.
        p.setHealth(5);
        use(p, ModItems.JOSEPHINE_BLOOD_CHALICE.get());
        assertEquals(p.getMaxHealth(), p.getHealth());
        assertEquals(p.getMaxHealth(), p.getAbsorptionAmount());
        assertEquals(160, p.getEffect(ModEffects.CHALICE_WARD).getDuration());
        assertEquals(600, p.getEffect(ModEffects.BLOOD_FRENZY).getDuration());
        // The ward's armor bonus shows only after a tick.
        l.tick();
        assertEquals(armor + 4, p.getAttributeValue(Attributes.ARMOR), 1e-6);
        // In its cooldown the chalice does nothing.
        p.setHealth(5);
        // A second use of the same stack, still in its cooldown, leaves health at 5.
        p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(5, p.getHealth());

        // Souls: only kills of mobs with more max health than the player count; the 100th ranks up.
        ItemStack chalice = p.getMainHandItem();
        // 99 kills written straight onto the stack, so the next counted kill is the 100th.
        for (int i = 0; i < 99; i++) ChaliceSouls.addKill(chalice);
        // A pig of max health 10, below the player's, is killed by the player; it must not count,
        // so the tally stays at 99.
        pig(level, 450003, 0.5, 10).hurt(p.damageSources().playerAttack(p), 1000);
        assertEquals(99, ChaliceSouls.kills(chalice));
        // from marks how many messages the player had, so messagesSince sees only the ones sent by
        // the next kill.
        int from = p.receivedMessages.size();
        // A pig of max health 100 does count: the tally reaches 100 and the rank-up message is
        // sent.
        pig(level, 450003, 0.5, 100).hurt(p.damageSources().playerAttack(p), 1000);
        assertEquals(100, ChaliceSouls.kills(chalice));
        assertTrue(l.messagesSince(from).toString().contains("message.renribex.chalice.soul_rank_up"));
        // Waiting out the full cooldown lets the next use take effect.
        l.tick(JosephineBloodChaliceItem.COOLDOWN_TICKS);
        p.gameMode.useItem(p, level, chalice, InteractionHand.MAIN_HAND);
        // After the rank-up the ward lasts 168 ticks instead of 160.
        assertEquals(168, p.getEffect(ModEffects.CHALICE_WARD).getDuration());

        clear(level, 450000);
        p.removeAllEffects();
        p.setAbsorptionAmount(0);
        // The absorption cap's base goes back to 0 so no raised cap reaches later tests.
        p.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(0);
    }
    // J28
    @Test
    void grenadesLandWhereTheOverlayAimsAndBombsAndCoversArePlaced() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 460000);
        ServerLevel level = l.server.overworld();
        // Pitch 20 tilts the aim below the horizon and yaw 0 faces +z, so the throw lands a short
        // way south.
        p.setXRot(20);
        p.setYRot(0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.JUNK_GRENADE.get()));
        // One tick before reading the client player, which is the player the overlay works from.
        l.tick();
        // The ring the overlay draws: its predicted impact for the held grenade.
        Player client = Minecraft.getInstance().player;
        // Both methods are private and static, so they are made accessible and invoked with a null
        // receiver; initialVelocity gives the throw's velocity and simulate traces the flight from
        // start to the block it hits.
        Method velocity = GrenadeTrajectoryOverlay.class.getDeclaredMethod("initialVelocity", Player.class);
        Method simulate = GrenadeTrajectoryOverlay.class.getDeclaredMethod("simulate", Player.class, Vec3.class, Vec3.class);
        velocity.setAccessible(true);
        simulate.setAccessible(true);
        // The trace starts 0.1 below the eye, and the hit's location is the aim the thrown grenade
        // is checked against.
        Vec3 start = new Vec3(client.getX(), client.getEyeY() - 0.1, client.getZ());
        Vec3 aim = ((BlockHitResult) simulate.invoke(null, client, start, velocity.invoke(null, client))).getLocation();
        // The pig stands half a block past the aim in z with health 100, so the blast damage shows
        // against a known total.
        Pig pig = pig(level, aim.x, aim.z + 0.5, 100);

        p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
        // The thrown grenade is the first GrenadeEntity within 4 blocks right after the throw.
        GrenadeEntity grenade = level.getEntitiesOfClass(GrenadeEntity.class, p.getBoundingBox().inflate(4)).get(0);
        Vec3 last = grenade.position();
        // At most 80 ticks; the position is read before each tick, so when the grenade is removed,
        // last holds where it was just before it burst.
        for (int i = 0; i < 80 && !grenade.isRemoved(); i++) {
            last = grenade.position();
            l.tick();
        }
        assertTrue(grenade.isRemoved());
        // Landing within 1.5 blocks of the aim counts as where the ring pointed.
        assertTrue(last.distanceTo(aim) < 1.5, "landed at " + last + ", aimed at " + aim);
        // The pig must lose more than 10 of its 100 health.
        assertTrue(pig.getHealth() < 100 - 10, "pig health " + pig.getHealth());
        clear(level, 460000);

        // Each grenade throws its own entity; the smoke bombs too.
        var throwables = List.of(
                List.of(ModItems.HIGH_EXPLOSIVE_GRENADE.get(), HighExplosiveGrenadeEntity.class),
                List.of(ModItems.DOOM_GRENADE.get(), DoomGrenadeEntity.class),
                List.of(ModItems.HOLY_GRENADE.get(), HolyGrenadeEntity.class),
                List.of(ModItems.BLINDING_SMOKE_BOMB.get(), BlindingSmokeBombEntity.class));
        // Each pair holds an item and the entity class it should throw; the casts are unchecked,
        // and clearing after each throw keeps the counts from adding up.
        for (List<Object> t : throwables) {
            use(p, (Item) t.get(0));
            assertEquals(1, level.getEntitiesOfClass((Class<? extends Entity>) t.get(1), p.getBoundingBox().inflate(4)).size(), t.toString());
            clear(level, 460000);
        }
        // A dust bomb thrown at the feet veils the player in its cloud.
        p.setXRot(90);
        use(p, ModItems.DUST_SMOKE_BOMB.get());
        assertFalse(level.getEntitiesOfClass(DustSmokeBombEntity.class, p.getBoundingBox().inflate(4)).isEmpty());
        // 20 ticks give the cloud time to reach the player.
        l.tick(20);
        assertTrue(p.hasEffect(ModEffects.DUST_VEIL));
        clear(level, 460000);

        // Glass and cover stand on the clicked face.
        p.setXRot(0);
        // Glass on the top face of the block 3 east returns CONSUME and stands one panel within 6
        // blocks.
        assertEquals(InteractionResult.CONSUME, useOnGround(p, ModItems.BULLETPROOF_GLASS.get(), new BlockPos(460003, 63, 0)));
        assertEquals(1, level.getEntitiesOfClass(BulletproofGlassEntity.class, p.getBoundingBox().inflate(6)).size());
        // Destroyed in its last second, the panel gives no item back.
        BulletproofGlassEntity glass = level.getEntitiesOfClass(BulletproofGlassEntity.class, p.getBoundingBox().inflate(6)).get(0);
        // After 290 ticks the panel is in its last second; a hit of 1000 destroys it.
        l.tick(290);
        glass.hurt(level.damageSources().generic(), 1000);
        // 20 more ticks, so any drop would have appeared before the check that there is none.
        l.tick(20);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(6),
                e -> e.getItem().is(ModItems.BULLETPROOF_GLASS.get())).isEmpty());
        // The cover goes on the block 4 south of the player.
        assertEquals(InteractionResult.CONSUME, useOnGround(p, ModItems.SIMPLE_COVER.get(), new BlockPos(460000, 63, 4)));
        assertEquals(1, level.getEntitiesOfClass(ProfessorCoverEntity.class, p.getBoundingBox().inflate(6)).size());
        clear(level, 460000);
        p.removeAllEffects();
    }
    // J29
    @Test
    void consumablesHealAndScrapEvolvesAPillager() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 470000);
        ServerLevel level = l.server.overworld();
        // A needle at full health is refused and kept.
        assertEquals(InteractionResult.FAIL, use(p, ModItems.HEALING_NEEDLE.get()));
        assertEquals(1, p.getMainHandItem().getCount());
        // With two needles and health 10, one use heals 6, to 16.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HEALING_NEEDLE.get(), 2));
        p.setHealth(10);
        p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(16, p.getHealth());
        // Inside its 20-tick cooldown the next needle is not used; after it, it heals.
        assertEquals(InteractionResult.PASS, p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND));
        assertEquals(16, p.getHealth());
        assertEquals(1, p.getMainHandItem().getCount());
        l.tick(20);
        p.setHealth(10);
        p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(16, p.getHealth());
        // Once the cooldown has passed, the last needle heals 10 to 16 again and the hand is
        // empty.
        assertTrue(p.getMainHandItem().isEmpty());

        use(p, ModItems.PAINKILLER.get());
        // The painkiller effect lasts 6000 ticks.
        assertEquals(6000, p.getEffect(ModEffects.PAINKILLER).getDuration());
        // The pearl is refused at full air; with air at 0 the same stack, still in hand, refills
        // air to the maximum.
        assertEquals(InteractionResult.FAIL, use(p, ModItems.FAKE_BUBBLE_PEARL.get()));
        p.setAirSupply(0);
        p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(p.getMaxAirSupply(), p.getAirSupply());

        // Scrap on a professor pillager: each use costs one, and one in four evolves it.
        var data = com.renribex.world.ProfessorGlobalData.get(level);
        List<String> keys = List.of("pillager",
                com.renribex.entity.ProfessorFactionMob.rosterKey(ModEntities.PROFESSOR_PILLAGER_RIFLEMAN.get()),
                com.renribex.entity.ProfessorFactionMob.rosterKey(ModEntities.PROFESSOR_LASER_CARBINE.get()));
        List<Integer> roster = keys.stream().map(data::rosterOf).toList();
        // The pillager stands 2 blocks east, within reach of the interactions.
        ProfessorPillagerEntity pillager = ModEntities.PROFESSOR_PILLAGER.get().create(level);
        pillager.moveTo(470002.5, 64, 0.5, 0, 0);
        level.addFreshEntity(pillager);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ORC_SCRAP.get(), 64));
        // The off hand's pass of a click, with scrap only in the main hand, takes none.
        p.interactOn(pillager, InteractionHand.OFF_HAND);
        assertEquals(64, p.getMainHandItem().getCount());
        int used = 0;
        // Each main-hand interaction costs one scrap; the cap of 64 ends the loop if no evolution
        // happens before the stack runs out.
        while (!pillager.isRemoved() && used < 64) {
            p.interactOn(pillager, InteractionHand.MAIN_HAND);
            used++;
        }
        assertTrue(pillager.isRemoved());
        // Exactly as many scraps as interactions are gone, with none lost to the off-hand pass.
        assertEquals(64 - used, p.getMainHandItem().getCount());
        // Exactly one rifleman or laser carbine, other than the old pillager, stands within 6
        // blocks.
        List<Mob> evolved = level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(6), m -> m != pillager
                && (m.getType() == ModEntities.PROFESSOR_PILLAGER_RIFLEMAN.get() || m.getType() == ModEntities.PROFESSOR_LASER_CARBINE.get()));
        assertEquals(1, evolved.size());
        // Each roster gets the difference back: say a roster was 3 before and is 4 now, it changes
        // by 3 - 4 = -1.
        for (int i = 0; i < keys.size(); i++) data.rosterChange(keys.get(i), roster.get(i) - data.rosterOf(keys.get(i)));
        clear(level, 470000);
        p.removeAllEffects();
    }

    // J30
    @Test
    void spawnEggsSpawnTheirMobAndAllShowInTheTab() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 480000);
        ServerLevel level = l.server.overworld();
        // The egg is used on the block below 480003, 64, 0, so the orc stands at 480003, 64, 0,
        // and the stack of one is used up.
        useOnGround(p, ModItems.PRIMITIVE_ORC_SPAWN_EGG.get(), new BlockPos(480003, 63, 0));
        List<PrimitiveOrcEntity> orcs = level.getEntitiesOfClass(PrimitiveOrcEntity.class, p.getBoundingBox().inflate(8));
        assertEquals(1, orcs.size());
        assertEquals(new BlockPos(480003, 64, 0), orcs.get(0).blockPosition());
        assertTrue(p.getMainHandItem().isEmpty());
        clear(level, 480000);

        // The items of the tab's display stacks, which the loop checks against every registered
        // item.
        List<Item> tab = ModItems.ORC_INVASION_TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        for (Item item : BuiltInRegistries.ITEM) {
            // Every registered CustomSpawnEggItem must be in the tab and return -1 from
            // getColor(0).
            if (item instanceof CustomSpawnEggItem egg) {
                assertTrue(tab.contains(egg), BuiltInRegistries.ITEM.getKey(egg) + " is not in the tab");
                assertEquals(-1, egg.getColor(0));
            }
        }
    }

    // J31
    @Test
    void theModsEffectsChangeWhatTheirBearerTakesAndHas() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 490000);
        ServerLevel level = l.server.overworld();
        // Exactly 14 mob effects are registered under the renribex namespace.
        assertEquals(14, BuiltInRegistries.MOB_EFFECT.keySet().stream().filter(k -> k.getNamespace().equals("renribex")).count());
        // A tick first, so the armor and attack read next are the baseline the effects are
        // measured against.
        l.tick();
        double armor = p.getAttributeValue(Attributes.ARMOR);
        double attack = p.getAttributeValue(Attributes.ATTACK_DAMAGE);

        // Drunken vulnerability: +25% per level on every hit.
        p.addEffect(new MobEffectInstance(ModEffects.DRUNKEN_VULNERABILITY, 200, 1));
        p.hurt(level.damageSources().generic(), 4);
        assertEquals(p.getMaxHealth() - 6, p.getHealth(), 1e-4);
        p.removeAllEffects();
        p.setHealth(p.getMaxHealth());
        // Dust veil: projectiles land at half, other hits in full.
        p.addEffect(new MobEffectInstance(ModEffects.DUST_VEIL, 200, 0));
        // A pig 4 blocks east serves as the projectile's owner.
        Pig shooter = pig(level, 490004.5, 0.5, 10);
        // 21 ticks outlast the 20 ticks of hurt immunity the last hit left, so the next hit counts
        // in full.
        l.tick(21);
        // A projectile hit of 4 is halved to 2.
        p.hurt(level.damageSources().mobProjectile(shooter, shooter), 4);
        assertEquals(p.getMaxHealth() - 2, p.getHealth(), 1e-4);
        l.tick(21);
        // A generic hit of 4 lands in full, so health ends 2 + 4 = 6 below max.
        p.hurt(level.damageSources().generic(), 4);
        assertEquals(p.getMaxHealth() - 6, p.getHealth(), 1e-4);
        p.removeAllEffects();

        // Armor break at level 5 strips all armor; reckon yer strong adds 3 attack per level.
        p.addEffect(new MobEffectInstance(ModEffects.ARMOR_BREAK, 200, 4));
        p.addEffect(new MobEffectInstance(ModEffects.RECKON_YER_STRONG, 200, 1));
        assertEquals(0, p.getAttributeValue(Attributes.ARMOR), 1e-6);
        assertEquals(attack + 6, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        // Removing the effects brings armor back to the baseline.
        p.removeAllEffects();
        assertEquals(armor, p.getAttributeValue(Attributes.ARMOR), 1e-6);

        // Induced current shocks every 20 ticks; the painkiller mends every 50.
        l.tick(21);
        p.setHealth(10);
        // Over 40 ticks the current takes health from 10 to 8.
        p.addEffect(new MobEffectInstance(ModEffects.INDUCED_CURRENT, 40, 0));
        l.tick(40);
        assertEquals(8, p.getHealth(), 1e-4);
        // Over 100 ticks, two 50-tick passes bring health from 8 back to 10.
        p.addEffect(new MobEffectInstance(ModEffects.PAINKILLER, 100, 0));
        l.tick(100);
        assertEquals(10, p.getHealth(), 1e-4);

        // Orcs shrug drunkenness off and harden instead.
        PrimitiveOrcEntity orc = ModEntities.PRIMITIVE_ORC.get().create(level);
        orc.moveTo(490010.5, 64, 0.5, 0, 0);
        level.addFreshEntity(orc);
        orc.addEffect(new MobEffectInstance(ModEffects.DRUNKEN_VULNERABILITY, 200, 0));
        assertFalse(orc.hasEffect(ModEffects.DRUNKEN_VULNERABILITY));
        assertTrue(orc.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        clear(level, 490000);
        p.removeAllEffects();
        p.setHealth(p.getMaxHealth());
    }
}
