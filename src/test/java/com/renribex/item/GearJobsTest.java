package com.renribex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModItems;
import com.renribex.client.ExoskeletonAmmoClient;
import com.renribex.client.ExoskeletonModBenchScreen;
import com.renribex.item.exoskeleton.ExoskeletonAmmo;
import com.renribex.item.exoskeleton.ExoskeletonModules;

import java.util.List;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J23 to J26: the exoskeleton, its bench, its weapons and the spatial energy weapons. */
class GearJobsTest {

    static ServerPlayer at(Launcher l, double x) {
        ServerPlayer p = l.player();
        ServerLevel level = l.server.overworld();
        p.teleportTo(level, x + 0.5, 64, 0.5, 0, 0);
        p.setDeltaMovement(Vec3.ZERO);
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) p.getInventory().setItem(i, ItemStack.EMPTY);
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        p.setHealth(p.getMaxHealth());
        Minecraft.getInstance().setScreen(null);
        return p;
    }

    static ItemStack exo(String... modules) {
        ItemStack exo = new ItemStack(ModItems.ORC_EXOSKELETON.get());
        for (String id : modules) {
            ExoskeletonModules.Module m = ExoskeletonModules.byId(id);
            ExoskeletonModules.addModule(exo, m.part(), m);
        }
        return exo;
    }

    static BlockHitResult top(BlockPos below) {
        return new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false);
    }

    /** Clicks the screen's widget whose message is the given translation key. */
    static void press(String key) {
        for (var w : Minecraft.getInstance().screen.children()) {
            if (w instanceof Button b && b.getMessage().toString().contains(key)) {
                b.onPress();
                return;
            }
        }
        throw new AssertionError("no button " + key + " on " + Minecraft.getInstance().screen);
    }

    // J23
    @Test
    void theExoskeletonGivesItsModulesAttributesAndRechargesAmmo() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = at(l, 400000);
        l.tick();
        double armor = p.getAttributeValue(Attributes.ARMOR);
        p.setItemSlot(EquipmentSlot.CHEST, exo("head_armor_steel", "chest_armor_steel", "legs_mine"));
        l.tick();
        // 3.5 of the suit, 4 + 5 of the head and chest plates.
        assertEquals(armor + 3.5 + 4 + 5, l.player().getAttributeValue(Attributes.ARMOR), 1e-6);

        // A spent mine is given back after 1800 ticks, and the client hears of it.
        ExoskeletonAmmo.fillOnLogin(p);
        assertTrue(ExoskeletonAmmo.consumeMine(p, false));
        assertEquals(2, ExoskeletonAmmoClient.getPressure());
        l.tick(1799);
        assertEquals(2, ExoskeletonAmmo.getPressure(p));
        l.tick(2);
        assertEquals(3, ExoskeletonAmmo.getPressure(p));
        assertEquals(3, ExoskeletonAmmoClient.getPressure());
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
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
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND, top(bench.below()));
        assertFalse(level.getBlockState(bench).isAir());

        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND, top(bench));
        assertInstanceOf(ExoskeletonModBenchScreen.class, mc.screen);
        int from = p.receivedMessages.size();
        press("gui.renribex.exo_mod_bench.part.head");
        press("gui.renribex.exo_cat.armor");
        press("exo.module.head_armor_steel");

        l.tick();
        ItemStack worn = p.getItemBySlot(EquipmentSlot.CHEST);
        assertEquals(List.of("head_armor_steel"), ExoskeletonModules.getModules(worn, ExoskeletonModules.Part.HEAD));
        assertEquals(4, p.getInventory().countItem(Items.IRON_INGOT));
        assertTrue(l.messagesSince(from).get(0).contains("message.renribex.exo.installed_to"), l.messagesSince(from).toString());

        mc.setScreen(null);
        level.setBlock(bench, Blocks.AIR.defaultBlockState(), 3);
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }
}
