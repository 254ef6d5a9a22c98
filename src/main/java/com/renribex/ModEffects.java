/*
 * Registers the mod's status effects in the mob effect registry under the mod's namespace, each
 * built from its no-argument effect constructor when registration runs. Other code refers to these
 * effects through the public holders. Calling get() on a holder before registration completes
 * fails, because the effect does not exist yet.
 */
package com.renribex;

import com.renribex.effect.AccusationEffect;
import com.renribex.effect.ArmorBreakEffect;
import com.renribex.effect.BattleHardenedVeteranEffect;
import com.renribex.effect.BloodFrenzyEffect;
import com.renribex.effect.ChaliceWardEffect;
import com.renribex.effect.DrunkenVulnerabilityEffect;
import com.renribex.effect.DustBlindEffect;
import com.renribex.effect.DustVeilEffect;
import com.renribex.effect.InducedCurrentEffect;
import com.renribex.effect.MorksBlessingGluttonyEffect;
import com.renribex.effect.PainkillerEffect;
import com.renribex.effect.ReckonYerGotAmmoEffect;
import com.renribex.effect.ReckonYerStrongEffect;
import com.renribex.effect.TechnologicalInspirationEffect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {
    /**
     * Entries exist only after this register is attached to the mod event bus and the registry
     * event fires.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, RenriBexMod.MODID);

    /**
     * The strings here are the persistent ids. Renaming one changes the renribex:<name> that saves
     * and commands refer to.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DRUNKEN_VULNERABILITY =
            EFFECTS.register("drunken_vulnerability", DrunkenVulnerabilityEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> MORKS_BLESSING_GLUTTONY =
            EFFECTS.register("morks_blessing_gluttony", MorksBlessingGluttonyEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> BATTLE_HARDENED_VETERAN =
            EFFECTS.register("battle_hardened_veteran", BattleHardenedVeteranEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> ARMOR_BREAK =
            EFFECTS.register("armor_break", ArmorBreakEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> INDUCED_CURRENT =
            EFFECTS.register("induced_current", InducedCurrentEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> TECHNOLOGICAL_INSPIRATION =
            EFFECTS.register("technological_inspiration", TechnologicalInspirationEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> PAINKILLER =
            EFFECTS.register("painkiller", PainkillerEffect::new);

    /**
     * Each constructor reference is invoked at registration, and the holder then returns that
     * single shared instance.
     */
    public static final DeferredHolder<MobEffect, MobEffect> RECKON_YER_STRONG =
            EFFECTS.register("reckon_yer_strong", ReckonYerStrongEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> RECKON_YER_GOT_AMMO =
            EFFECTS.register("reckon_yer_got_ammo", ReckonYerGotAmmoEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> DUST_VEIL =
            EFFECTS.register("dust_veil", DustVeilEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> DUST_BLIND =
            EFFECTS.register("dust_blind", DustBlindEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> BLOOD_FRENZY =
            EFFECTS.register("blood_frenzy", BloodFrenzyEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> CHALICE_WARD =
            EFFECTS.register("chalice_ward", ChaliceWardEffect::new);

    /**
     * New effects take the same form: a name unique within this register and a supplier of a fresh
     * effect instance. A duplicate name makes the register call fail.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ACCUSATION =
            EFFECTS.register("accusation", AccusationEffect::new);
}
