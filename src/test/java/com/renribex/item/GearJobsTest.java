/*
 * Tests for the exoskeleton gear, run against a live client and server through Launcher. They
 * cover module attributes, effects and ammo recharge, the mod bench through its screen and through
 * raw button ids, the weapon wheel and F-key firing, the jetboard's client driver, the entity each
 * weapon makes, and the spatial energy weapons' bonus damage. The helper at empties the inventory
 * into the static saved list, clears the chest slot, effects and weapon selections, and closes any
 * client screen; putBackTheInventory writes the saved stacks back after each test. Key presses are
 * simulated by posting InputEvent.Key on the NeoForge bus through key and pressF. Screens are
 * driven by calling their handlers directly, and server state is checked after l.tick. Each test
 * works at its own x position from 400000 upward.
 */
package com.renribex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModItems;
import com.renribex.client.ExoskeletonAmmoClient;
import com.renribex.client.ExoskeletonModBenchScreen;
import com.renribex.client.GrappleWheelScreen;
import com.renribex.entity.DartDroneEntity;
import com.renribex.entity.ExoBoomerangShieldEntity;
import com.renribex.entity.ExoThrowingKnifeEntity;
import com.renribex.entity.JetboardEntity;
import com.renribex.entity.OrcGrappleHookEntity;
import com.renribex.entity.OrcLandmineEntity;
import com.renribex.network.ExoWeaponPacket;
import com.renribex.network.ModNetwork;
import com.renribex.network.ThrownModePacket;
import com.renribex.item.exoskeleton.ExoskeletonAmmo;
import com.renribex.item.exoskeleton.ExoBoomerangShieldItem;
import com.renribex.item.exoskeleton.ExoskeletonDroneUpgrades;
import com.renribex.item.exoskeleton.ExoskeletonModules;

import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J23 to J26: the exoskeleton, its bench, its weapons and the spatial energy weapons. */
class GearJobsTest {

    /** The player's inventory before the test, put back after it (the starter exoskeleton stays). */
    static final List<ItemStack> saved = new ArrayList<>();

    /**
     * Runs after every test and puts stack i of saved back into slot i. The list is then cleared,
     * so a later test that never calls at does not restore stale stacks.
     */
    @AfterEach
    void putBackTheInventory() throws Exception {
        ServerPlayer p = Launcher.get().player();
        for (int i = 0; i < saved.size(); i++) p.getInventory().setItem(i, saved.get(i));
        saved.clear();
    }

    static ServerPlayer at(Launcher l, double x) {
        ServerPlayer p = l.player();
        ServerLevel level = l.server.overworld();
        // Gets the player off any vehicle left from an earlier test, such as a jetboard, before
        // the teleport.
        p.stopRiding();
        p.teleportTo(level, x + 0.5, 64, 0.5, 0, 0);
        p.setDeltaMovement(Vec3.ZERO);
        saved.clear();
        // Each slot is saved before it is emptied, in slot order, so index i in saved matches
        // inventory slot i.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            saved.add(p.getInventory().getItem(i));
            p.getInventory().setItem(i, ItemStack.EMPTY);
        }
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        p.removeAllEffects();
        p.setHealth(p.getMaxHealth());
        // Clears the renribex_sel_ key of all six weapon groups, so a selection made in an earlier
        // test does not carry over.
        for (String k : List.of("weapon", "grapple", "shield", "foot", "mine", "thrown")) {
            p.getPersistentData().remove("renribex_sel_" + k);
        }
        // Closes the client screen, so a wheel or bench left open does not catch the next clicks.
        Minecraft.getInstance().setScreen(null);
        return p;
    }

    /**
     * Builds an exoskeleton and fits each module id into the part that the module itself reports.
     * With no ids it gives a bare suit.
     */
    static ItemStack exo(String... modules) {
        ItemStack exo = new ItemStack(ModItems.ORC_EXOSKELETON.get());
        for (String id : modules) {
            ExoskeletonModules.Module m = ExoskeletonModules.byId(id);
            ExoskeletonModules.addModule(exo, m.part(), m);
        }
        return exo;
    }

    /**
     * A click on the upper face of the given block, aimed at its centre, as when placing something
     * on top of it.
     */
    static BlockHitResult top(BlockPos below) {
        return new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false);
    }

    /** Clicks the screen's widget whose message is the given translation key. */
    static void press(String key) {
        for (var w : Minecraft.getInstance().screen.children()) {
            // Matches the first Button whose message text contains the translation key. If none
            // matches, an AssertionError naming the screen is thrown.
            if (w instanceof Button b && b.getMessage().toString().contains(key)) {
                b.onPress();
                return;
            }
        }
        throw new AssertionError("no button " + key + " on " + Minecraft.getInstance().screen);
    }

    /** Moves the recharge anchor of a stock back, as if its last use was that many ticks ago. */
    static void thrownTicksAgo(ServerPlayer p, String stock, int ticks) {
        CompoundTag ammo = p.getPersistentData().getCompound("renribex_ammo");
        // The anchor is the current tick count minus ticks. With 1798 the stock is 1798 ticks into
        // its 1800-tick recharge.
        ammo.putLong(stock + "_last", p.server.getTickCount() - ticks);
        p.getPersistentData().put("renribex_ammo", ammo);
    }

    // J23
    @Test
    void theExoskeletonGivesItsModulesAttributesAndRechargesAmmo() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 400000);
        l.tick();
        // The baseline armor, read after one tick with the chest slot empty.
        double armor = p.getAttributeValue(Attributes.ARMOR);
        p.setAbsorptionAmount(0);
        p.getPersistentData().remove("renribex_force_field_timer");
        p.setItemSlot(EquipmentSlot.CHEST, exo("head_armor_steel", "chest_armor_steel", "legs_mine", "head_night_vision",
                "force_field"));
        l.tick();
        // 3.5 of the suit, 4 + 5 of the head and chest plates.
        assertEquals(armor + 3.5 + 4 + 5, l.player().getAttributeValue(Attributes.ARMOR), 1e-6);
        // The force field gives Absorption I and raises the amount to 6.
        assertTrue(p.hasEffect(MobEffects.ABSORPTION));
        assertEquals(6, p.getAbsorptionAmount(), 1e-6);

        // A spent mine is given back 1800 ticks after it was thrown, and the client hears of it.
        ExoskeletonAmmo.fillOnLogin(p);
        // Takes one mine from the full stock of 3, leaving 2.
        assertTrue(ExoskeletonAmmo.consumeMine(p, false));
        thrownTicksAgo(p, "pressure", 1798);
        l.tick();
        // After one tick, 1799 ticks have passed, so the stock is still 2. The next tick reaches
        // 1800 and gives it back, and the client value matches on the same tick.
        assertEquals(2, ExoskeletonAmmo.getPressure(p));
        assertEquals(2, ExoskeletonAmmoClient.getPressure());
        l.tick();
        assertEquals(3, ExoskeletonAmmo.getPressure(p));
        assertEquals(3, ExoskeletonAmmoClient.getPressure());
        // The night vision helmet module keeps its effect on.
        l.tick(20);
        assertTrue(p.hasEffect(MobEffects.NIGHT_VISION));
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        p.removeAllEffects();
        p.setAbsorptionAmount(0);
    }

    // J24
    @Test
    void theBenchInstallsAModuleAndTakesItsCost() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 400100);
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        p.setItemSlot(EquipmentSlot.CHEST, exo());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EXO_MOD_BENCH_ITEM.get()));
        p.getInventory().add(new ItemStack(Items.IRON_INGOT, 10));
        BlockPos bench = new BlockPos(400102, 64, 0);
        // Uses the bench item on top of the block below the bench position, placing the bench
        // there.
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND, top(bench.below()));
        assertFalse(level.getBlockState(bench).isAir());

        // A second use, aimed at the placed bench, makes the client show the bench screen.
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND, top(bench));
        assertInstanceOf(ExoskeletonModBenchScreen.class, mc.screen);
        int from = p.receivedMessages.size();
        // Part, then category, then module, in the order the screen offers them.
        press("gui.renribex.exo_mod_bench.part.head");
        press("gui.renribex.exo_cat.armor");
        press("exo.module.head_armor_steel");

        l.tick();
        ItemStack worn = p.getItemBySlot(EquipmentSlot.CHEST);
        assertEquals(List.of("head_armor_steel"), ExoskeletonModules.getModules(worn, ExoskeletonModules.Part.HEAD));
        // 10 iron ingots minus 6 for the steel head plate leaves 4.
        assertEquals(4, p.getInventory().countItem(Items.IRON_INGOT));
        // The first message after the clicks must report the install.
        assertTrue(l.messagesSince(from).get(0).contains("message.renribex.exo.installed_to"), l.messagesSince(from).toString());

        mc.setScreen(null);
        level.setBlock(bench, Blocks.AIR.defaultBlockState(), 3);
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }
    static void key(int key, int action) {
        // A key event with scancode 0 and no modifiers; action is GLFW_PRESS or GLFW_RELEASE.
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, action, 0));
    }

    // J25
    @Test
    void theWheelPicksAWeaponAndTheKeysFireIt() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 400200);
        ServerLevel level = l.server.overworld();
        Minecraft mc = Minecraft.getInstance();
        p.setItemSlot(EquipmentSlot.CHEST, exo("chest_grapple", "legs_mine", "leg_boost"));
        ExoskeletonAmmo.fillOnLogin(p);
        l.tick();

        // Tab opens the wheel: mines at the bottom of the ring, then the spider mode on the left.
        key(GLFW.GLFW_KEY_TAB, GLFW.GLFW_PRESS);
        assertInstanceOf(GrappleWheelScreen.class, mc.screen);
        // Wheel clicks are offsets from the screen centre, in GUI pixels.
        int cx = mc.screen.width / 2, cy = mc.screen.height / 2;
        // The first click is 88 pixels below the centre, which picks mines; the second is 60 to
        // the left, which picks the spider mode and closes the wheel.
        mc.screen.mouseClicked(cx, cy + 88, 0);
        mc.screen.mouseClicked(cx - 60, cy, 0);
        assertNull(mc.screen);
        l.tick();
        // F throws a spider mine from the stock.
        key(GLFW.GLFW_KEY_F, GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_F, GLFW.GLFW_RELEASE);
        l.tick();
        // The spider stock drops from 3 to 2 while the pressure stock stays at 3, so the two mine
        // kinds have separate stocks.
        assertEquals(2, ExoskeletonAmmo.getSpider(p));
        assertEquals(3, ExoskeletonAmmo.getPressure(p));
        AABB box = p.getBoundingBox().inflate(16);
        assertEquals(1, level.getEntitiesOfClass(OrcLandmineEntity.class, box).size());

        // The grapple with its first mode: F shoots a hook.
        key(GLFW.GLFW_KEY_TAB, GLFW.GLFW_PRESS);
        // 88 pixels above the centre picks the grapple, and 60 to the right picks its first mode.
        mc.screen.mouseClicked(cx, cy - 88, 0);
        mc.screen.mouseClicked(cx + 60, cy, 0);
        l.tick(11); // past the half-second cooldown of the weapons
        key(GLFW.GLFW_KEY_F, GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_F, GLFW.GLFW_RELEASE);
        l.tick();
        // Only hooks owned by this player are counted.
        assertEquals(1, level.getEntitiesOfClass(OrcGrappleHookEntity.class, box, h -> h.getOwner() == p).size());
        // Through a portal and back: his hooks are gone.
        Vec3 spot = p.position();
        // A trip to the Nether and straight back; the hooks must be gone within 16 blocks.
        p.teleportTo(l.server.getLevel(Level.NETHER), spot.x, spot.y, spot.z, 0, 0);
        p.teleportTo(level, spot.x, spot.y, spot.z, 0, 0);
        assertTrue(level.getEntitiesOfClass(OrcGrappleHookEntity.class, box).isEmpty());
        level.getEntitiesOfClass(OrcLandmineEntity.class, box).forEach(Entity::discard);

        // Falling with leg_boost, Shift charges a slam that lands on the pig.
        Pig pig = EntityType.PIG.create(level);
        pig.moveTo(400203.5, 64, 0.5, 0, 0);
        level.addFreshEntity(pig);
        // Eight blocks above the ground, at x 400200.5, already falling at 0.5 blocks a tick, with
        // the pig 3 blocks east.
        p.teleportTo(level, 400200.5, 72, 0.5, 0, 0);
        p.setDeltaMovement(0, -0.5, 0);
        l.tick();
        key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_PRESS);
        // Shift is held for up to 60 ticks, until the player touches the ground, and is then
        // released.
        for (int i = 0; i < 60 && !p.onGround(); i++) l.tick();
        key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_RELEASE);
        l.tick(2);
        assertTrue(pig.getHealth() < pig.getMaxHealth(), "pig health " + pig.getHealth());
        pig.discard();
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }
    // J26
    @Test
    void spatialEnergyWeaponsAddFifteenPercentOfTheTargetsHealth() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 400300);
        ServerLevel level = l.server.overworld();
        Pig pig = EntityType.PIG.create(level);
        pig.moveTo(400302.5, 64, 0.5, 0, 0);
        // A 100-health pig makes the 15% bonus a round 15 on the first hit.
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        pig.setHealth(100);
        level.addFreshEntity(pig);
        for (var weapon : List.of(ModItems.SPATIAL_ENERGY_SWORD, ModItems.SPATIAL_ENERGY_AXE)) {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(weapon.get()));
            // Twenty ticks pass after each switch, so the attack attribute follows the new weapon
            // and the pig's hurt cooldown from the last hit has run out.
            l.tick(20);
            float before = pig.getHealth();
            float dealt = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
            // The player's melee hit, as the game deals it.
            pig.hurt(p.damageSources().playerAttack(p), dealt);
            // Sword, 8 damage: 100 - 8 - 15 = 77. Axe, 10 damage: 77 - 10 - 11.55 = 55.45.
            assertEquals(before - dealt - before * 0.15f, pig.getHealth(), 1e-3);
        }
        // Sword 1 + 3 + 4, axe 1 + 5 + 4.
        assertEquals(10, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        pig.discard();
    }
    static int button(ExoskeletonModules.Part part, String id) {
        // The button id is the part's ordinal times 1000 plus the module's index in that part's
        // list. A part of ordinal 1 with the module at index 3 gives 1003.
        return part.ordinal() * 1000 + ExoskeletonModules.byPart(part).indexOf(ExoskeletonModules.byId(id));
    }

    /** Presses a bench button as its screen does, and returns what the player was told. */
    static String click(Launcher l, int id) {
        int from = l.player().receivedMessages.size();
        // Sends the id through the client game mode for the player's open container, as the bench
        // screen does, then ticks once so the server acts on it.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(l.player().containerMenu.containerId, id);
        l.tick();
        return l.messagesSince(from).toString();
    }

    // J24: the bench's rules: a suit to work on, materials, energy, one module per exclusive category, drone upgrades.
    @Test
    void theBenchRefusesWhatItCannotInstall() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 400400);
        ServerLevel level = l.server.overworld();
        BlockPos bench = new BlockPos(400402, 64, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EXO_MOD_BENCH_ITEM.get()));
        // The first use places the bench and the second opens its menu, so containerMenu is the
        // bench's when click runs.
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND, top(bench.below()));
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND, top(bench));
        ExoskeletonModules.Part chest = ExoskeletonModules.Part.CHEST;

        // With no suit worn the bench refuses first; a bare suit then fails on materials.
        assertTrue(click(l, button(chest, "chest_armor_steel")).contains("message.renribex.exo.need_exo"));
        p.setItemSlot(EquipmentSlot.CHEST, exo());
        assertTrue(click(l, button(chest, "chest_armor_steel")).contains("message.renribex.exo.not_enough_mat"));
        p.getInventory().add(new ItemStack(Items.EMERALD, 10));
        p.getInventory().add(new ItemStack(Items.IRON_INGOT, 6));
        p.getInventory().add(new ItemStack(Items.NETHERITE_INGOT, 4));
        // A hydraulic drive needs 2 energy: refused with nothing taken, then fed by a fuel reactor.
        assertTrue(click(l, button(chest, "chest_hyd_drive")).contains("message.renribex.exo.energy_negative"));
        // The energy refusal takes nothing: all 10 emeralds are still there.
        assertEquals(10, p.getInventory().countItem(Items.EMERALD));
        click(l, button(chest, "fuel_reactor"));
        assertTrue(click(l, button(chest, "chest_hyd_drive")).contains("message.renribex.exo.installed_to"));
        // The reactor and the drive together took 6 of the 10 emeralds.
        assertEquals(4, p.getInventory().countItem(Items.EMERALD));
        assertEquals(13, ExoskeletonModules.getNetEnergy(p.getItemBySlot(EquipmentSlot.CHEST)));
        // A second plate replaces the first; the same module twice is refused.
        click(l, button(chest, "chest_armor_steel"));
        click(l, button(chest, "chest_armor_netherite"));
        // Netherite replaced steel in the exclusive slot, so a third click, for netherite again,
        // is refused as already installed.
        assertTrue(click(l, button(chest, "chest_armor_netherite")).contains("message.renribex.exo.mod_installed"));
        // The new plate comes after the reactor and the drive, and no steel plate is left in the
        // list.
        assertEquals(List.of("fuel_reactor", "chest_hyd_drive", "chest_armor_netherite"),
                ExoskeletonModules.getModules(p.getItemBySlot(EquipmentSlot.CHEST), chest));
        // All four netherite ingots went on the netherite plate.
        assertEquals(0, p.getInventory().countItem(Items.NETHERITE_INGOT));
        // Drone upgrades need their drone.
        int propulsion = 99000 + ExoskeletonDroneUpgrades.Upgrade.PROPULSION.ordinal();
        assertTrue(click(l, propulsion).contains("gui.renribex.exo_mod_bench.upgrade_missing_drone"));
        p.setItemSlot(EquipmentSlot.CHEST, exo("chest_dart"));
        p.getInventory().add(new ItemStack(Items.GUNPOWDER, 3));
        // The same click succeeds once the worn suit has chest_dart and the player carries 3
        // gunpowder.
        assertTrue(click(l, propulsion).contains("gui.renribex.exo_mod_bench.upgraded"));
        assertEquals(1.5, ExoskeletonDroneUpgrades.getDartSpeedMultiplier(p.getItemBySlot(EquipmentSlot.CHEST)), 1e-9);
        // The upgrade used all 3 gunpowder.
        assertEquals(0, p.getInventory().countItem(Items.GUNPOWDER));

        Minecraft.getInstance().setScreen(null);
        level.setBlock(bench, Blocks.AIR.defaultBlockState(), 3);
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }

    // J25: ammo weapons fire only from their stock, and stock does not grow without its module.
    @Test
    void ammoWeaponsNeedTheirStock() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 400500);
        ServerLevel level = l.server.overworld();
        p.setItemSlot(EquipmentSlot.CHEST, exo("legs_mine", "legs_throw_bag"));
        ExoskeletonAmmo.fillOnLogin(p);
        // Three consumes empty the full stock of 3, and a fourth returns false.
        for (int i = 0; i < 3; i++) ExoskeletonAmmo.consumeMine(p, false);
        assertFalse(ExoskeletonAmmo.consumeMine(p, false));
        // Selects the mine from the client side, as the wheel would.
        ModNetwork.sendToServer(new ExoWeaponPacket("mine"));
        int from = p.receivedMessages.size();
        key(GLFW.GLFW_KEY_F, GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_F, GLFW.GLFW_RELEASE);
        l.tick();
        // F with an empty stock sends the insufficient message and places no mine.
        assertTrue(l.messagesSince(from).toString().contains("message.renribex.exo.mine_insufficient"));
        AABB box = p.getBoundingBox().inflate(16);
        assertTrue(level.getEntitiesOfClass(OrcLandmineEntity.class, box).isEmpty());
        // With the grapple picked but not fitted, F falls back to the mine: still from the stock.
        ModNetwork.sendToServer(new ExoWeaponPacket("grapple"));
        pressF(l);
        assertTrue(level.getEntitiesOfClass(OrcLandmineEntity.class, box).isEmpty());
        // Knives go three a throw, all or nothing.
        assertTrue(ExoskeletonAmmo.consumeKnife(p, ExoskeletonAmmo.MAX_KNIFE - 2));
        // A throw of 3 with 2 in stock fails and takes nothing, so 2 remain.
        assertFalse(ExoskeletonAmmo.consumeKnife(p, 3));
        assertEquals(2, ExoskeletonAmmo.getKnife(p));
        // Without the mine module the empty stock stays empty.
        p.setItemSlot(EquipmentSlot.CHEST, exo());
        // The anchor is set 5000 ticks back, well past the 1800-tick recharge, yet with no mine
        // module the stock stays at 0.
        thrownTicksAgo(p, "pressure", 5000);
        l.tick(2);
        assertEquals(0, ExoskeletonAmmo.getPressure(p));
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }
    // J25: F with an armed QTE: standing over a shorter mob with cruel claws, the stomp goes instead of the weapon.
    @Test
    void anArmedStompTakesTheFKeyFromTheWeapon() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 400600);
        ServerLevel level = l.server.overworld();
        BlockPos hole = new BlockPos(400600, 63, 0);
        // The stone at y 63 is removed, so the pig stands in a hole below the player's feet and is
        // the shorter mob.
        level.setBlock(hole, Blocks.AIR.defaultBlockState(), 3);
        Pig pig = EntityType.PIG.create(level);
        pig.moveTo(400600.5, 63, 0.5, 0, 0);
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        pig.setHealth(100);
        level.addFreshEntity(pig);
        // The player stands 0.9 blocks east of the pig's centre, on the ground next to the hole.
        p.teleportTo(level, 400601.4, 64, 0.5, 0, 0);
        p.setItemSlot(EquipmentSlot.CHEST, exo("chest_grapple", "feet_cruel_claws"));
        l.tick(3);
        key(GLFW.GLFW_KEY_F, GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_F, GLFW.GLFW_RELEASE);
        l.tick();
        // 15% of 100, then 10.
        assertEquals(75, pig.getHealth(), 1e-3);
        // The stomp took the F press: no hook was fired, though the grapple is fitted.
        assertTrue(level.getEntitiesOfClass(OrcGrappleHookEntity.class, p.getBoundingBox().inflate(16)).isEmpty());
        pig.discard();
        level.setBlock(hole, Blocks.STONE.defaultBlockState(), 3);
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }
    static void pressF(Launcher l) {
        key(GLFW.GLFW_KEY_F, GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_F, GLFW.GLFW_RELEASE);
        l.tick();
    }

    // J25: the client drives the board its player rides (JetboardClientDriver) and the server takes the input.
    @Test
    void theRiderDrivesTheJetboardFromTheClient() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 400500);
        p.setItemSlot(EquipmentSlot.CHEST, exo("leg_jetboard"));
        // Waits out the 10-tick weapon cooldown.
        l.tick(11);
        ModNetwork.sendToServer(new ExoWeaponPacket("jetboard"));
        // With the jetboard selected, F puts the player on a board.
        pressF(l);
        JetboardEntity jet = (JetboardEntity) p.getVehicle();
        Minecraft mc = Minecraft.getInstance();
        double y0 = jet.getY();
        // The board's client tick, as the client runs it for the board its player rides: jump climbs.
        mc.options.keyJump.setDown(true);
        // Five client ticks with jump held must lift the board by more than one block.
        for (int i = 0; i < 5; i++) com.renribex.client.JetboardClientDriver.tick(jet);
        mc.options.keyJump.setDown(false);
        assertTrue(com.renribex.client.JetboardClientDriver.isLocallyDriven(jet));
        assertTrue(jet.getY() > y0 + 1.0);
        // The server took the sent input: its own tick keeps climbing while the input is fresh.
        double y1 = jet.getY();
        l.tick();
        // One server tick must not pull the board below where the client left it.
        assertTrue(jet.getY() >= y1);
        l.tick(11);
        // After the cooldown, F again takes the player off the board.
        pressF(l);
        assertNull(p.getVehicle());
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }

    // J25: each selected weapon makes its entity: dart drone, jetboard (ridden, then sent away), knives, boomerang shield.
    @Test
    void eachWeaponMakesItsEntity() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 400700);
        ServerLevel level = l.server.overworld();
        p.setItemSlot(EquipmentSlot.CHEST, exo("chest_dart", "leg_jetboard", "legs_throw_bag", "legs_boomerang_shield"));
        ExoskeletonAmmo.fillOnLogin(p);
        AABB box = p.getBoundingBox().inflate(16);
        // Each F below comes 11 or more ticks after the last, past the 10-tick cooldown.
        l.tick(11); // past the half-second cooldown of the weapons

        ModNetwork.sendToServer(new ExoWeaponPacket("dart"));
        pressF(l);
        assertEquals(1, level.getEntitiesOfClass(DartDroneEntity.class, box).size());
        l.tick(11);
        ModNetwork.sendToServer(new ExoWeaponPacket("jetboard"));
        pressF(l);
        assertInstanceOf(JetboardEntity.class, p.getVehicle());
        l.tick(11);
        pressF(l);
        assertNull(p.getVehicle());
        // The board is sent away, not left in the world: none remains within 16 blocks.
        assertTrue(level.getEntitiesOfClass(JetboardEntity.class, box).isEmpty());

        ModNetwork.sendToServer(new ExoWeaponPacket("throw"));
        pressF(l);
        // One throw makes three knife entities and takes three from the stock.
        assertEquals(3, level.getEntitiesOfClass(ExoThrowingKnifeEntity.class, box).size());
        assertEquals(ExoskeletonAmmo.MAX_KNIFE - 3, ExoskeletonAmmo.getKnife(p));
        // The shield mode hands a boomerang shield, which F then throws.
        ModNetwork.sendToServer(new ThrownModePacket("shield"));
        // The first F puts a boomerang shield in the main hand; the second throws it and leaves
        // the hand empty.
        pressF(l);
        assertInstanceOf(ExoBoomerangShieldItem.class, p.getMainHandItem().getItem());
        pressF(l);
        assertTrue(p.getMainHandItem().isEmpty());
        assertEquals(1, level.getEntitiesOfClass(ExoBoomerangShieldEntity.class, box).size());
        // With both hands and the whole inventory full, the shield that comes back drops at his feet.
        for (int i = 0; i < p.getInventory().items.size(); i++) p.getInventory().items.set(i, new ItemStack(Items.BONE));
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BONE));
        // Calls the shield back, then gives it 10 ticks to arrive.
        level.getEntitiesOfClass(ExoBoomerangShieldEntity.class, box).get(0).recall();
        l.tick(10);
        assertTrue(level.getEntitiesOfClass(ExoBoomerangShieldEntity.class, box).isEmpty());
        // The shield entity is gone, and exactly one boomerang shield lies on the ground as an
        // item.
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, box,
                e -> e.getItem().getItem() instanceof ExoBoomerangShieldItem).size());

        // Clears the drone, knives, shield and dropped items that the test left within 16 blocks.
        level.getEntitiesOfClass(Entity.class, box, e -> e instanceof DartDroneEntity || e instanceof ExoThrowingKnifeEntity
                || e instanceof ExoBoomerangShieldEntity || e instanceof ItemEntity).forEach(Entity::discard);
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }
}
