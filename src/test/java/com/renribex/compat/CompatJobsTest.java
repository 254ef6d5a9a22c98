/*
 * Checks in the shared test server that the hooks for four optional mods (TACZ, Iron's Spellbooks,
 * Spore and Curios) stay inert when none of them is loaded. One survival player kills goblins,
 * holds a plain item under the ammo effect and is hit by an EMP burst; the compat classes are then
 * queried directly. The finally block undoes the player's effects, held item and health for later
 * tests.
 */
package com.renribex.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.ModEffects;
import com.renribex.ModEntities;
import com.renribex.compat.curios.CuriosCompat;
import com.renribex.compat.tacz.TaczAmmoCompat;
import com.renribex.entity.GoblinEntity;
import com.renribex.entity.OrcGhostEmpEntity;

import launcher.Launcher;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

/** J43: TACZ, Iron's Spellbooks, Spore and Curios are absent here; their hooks must do nothing harmful. */
class CompatJobsTest {

    @Test
    void optionalModHooksDoNothingWhenTheModsAreAbsent() throws Exception {
        // J43
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        ServerPlayer p = l.player();
        p.setGameMode(GameType.SURVIVAL);
        p.setHealth(p.getMaxHealth());
        // An x of 690000 keeps this test's mobs well away from the areas the orc family tests use.
        p.teleportTo(level, 690000.5, 64, 0.5, 0, 0);
        // Saved so the finally block can hand the player back whatever he held.
        ItemStack held = p.getItemInHand(InteractionHand.MAIN_HAND);
        // Created but never added to the level; it only serves as the owner of the EMP shot.
        GoblinEntity shooter = ModEntities.GOBLIN.get().create(level);
        try {
            assertFalse(ModList.get().isLoaded(TaczAmmoCompat.MOD_ID));

            // TACZ: orc kills never grant the ammo effect, and with it the held item is untouched.
            for (int i = 0; i < 12; i++) {
                GoblinEntity g = ModEntities.GOBLIN.get().create(level);
                g.moveTo(690003.5, 64, 0.5, 0, 0);
                level.addFreshEntity(g);
                g.hurt(level.damageSources().playerAttack(p), 10000f);
                assertFalse(g.isAlive());
            }
            assertTrue(p.hasEffect(ModEffects.RECKON_YER_STRONG));
            assertFalse(p.hasEffect(ModEffects.RECKON_YER_GOT_AMMO));
            // Applied directly for 200 ticks, so a change to the 5 emeralds would come only from
            // the ammo hook.
            p.addEffect(new MobEffectInstance(ModEffects.RECKON_YER_GOT_AMMO, 200, 0));
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD, 5));
            l.tick(3);
            assertEquals(5, p.getItemInHand(InteractionHand.MAIN_HAND).getCount());
            // A stack that is no gun gives the sentinels: null gun, -1 ammo and "?" as key.
            assertNull(TaczAmmoCompat.gunOf(p.getItemInHand(InteractionHand.MAIN_HAND)));
            assertEquals(-1, TaczAmmoCompat.ammo(p.getItemInHand(InteractionHand.MAIN_HAND)));
            assertEquals("?", TaczAmmoCompat.gunKey(p.getItemInHand(InteractionHand.MAIN_HAND)));

            // Iron's Spellbooks: an EMP burst on the player strips its effects; the mana clear is a no-op.
            p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
            OrcGhostEmpEntity emp = ModEntities.ORC_GHOST_EMP.get().create(level);
            level.addFreshEntity(emp);
            // Aimed straight down from three blocks above the player; moveTo then pins it exactly
            // over him.
            emp.shoot(shooter, new Vec3(690000.5, 67, 0.5), new Vec3(0, -1, 0), 0);
            emp.moveTo(690000.5, 67, 0.5, 0, 0);
            l.tick(5);
            assertFalse(p.hasEffect(MobEffects.REGENERATION));
            assertFalse(IronsSpellbooksCompat.isAvailable());

            // Spore: the crusade's check finds no hivemind to hunt.
            assertFalse(SporeCompat.isAvailable());
            assertTrue(SporeCompat.hiveminds().isEmpty());
            assertFalse(SporeCompat.hasHivemind());

            // Curios: no curio slot ever holds the exoskeleton.
            CuriosCompat.init(l.modBus);
            assertTrue(CuriosCompat.findExoInCurios(p).isEmpty());
        } finally {
            p.removeAllEffects();
            p.setItemInHand(InteractionHand.MAIN_HAND, held);
            p.setHealth(p.getMaxHealth());
        }
    }
}
