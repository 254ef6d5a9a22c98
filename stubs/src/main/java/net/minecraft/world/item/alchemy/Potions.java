// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** The vanilla potions the mod throws. */
public class Potions {
    /**
     * Each potion is a direct holder in this stub; Minecraft's potions are registered holders that
     * carry a registry key.
     */
    public static final Holder<Potion> HEALING = Holder.direct(new Potion("healing", new MobEffectInstance(MobEffects.HEAL, 1)));
    public static final Holder<Potion> STRONG_HEALING = Holder.direct(new Potion("healing", new MobEffectInstance(MobEffects.HEAL, 1, 1)));
    public static final Holder<Potion> STRONG_HARMING = Holder.direct(new Potion("harming", new MobEffectInstance(MobEffects.HARM, 1, 1)));
    public static final Holder<Potion> REGENERATION = Holder.direct(new Potion("regeneration", new MobEffectInstance(MobEffects.REGENERATION, 900)));
    public static final Holder<Potion> STRONG_STRENGTH = Holder.direct(new Potion("strength", new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1800, 1)));
    public static final Holder<Potion> STRONG_SWIFTNESS = Holder.direct(new Potion("swiftness", new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1800, 1)));
}
