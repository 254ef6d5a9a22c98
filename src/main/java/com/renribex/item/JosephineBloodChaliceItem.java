package com.renribex.item;

import com.renribex.ModEffects;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Josephine's Blood Chalice - a reusable artifact infused with blood magic.
 *
 * Drinking it restores health, grants absorption and applies the Chalice Ward and
 * Blood Frenzy effects. The potency scales with how many souls the chalice has
 * absorbed - see {@link ChaliceSouls}. Every magnitude used at use-time and on the
 * tooltip is multiplied by {@link ChaliceSouls#multiplier} (+5% per 100 souls).
 */
public class JosephineBloodChaliceItem extends ArtifactItem {

    /**
     * 20 ticks per second, so 600 ticks is 30 seconds. The tooltip divides by 20 to show seconds.
     */
    public static final int COOLDOWN_TICKS = 20 * 30; // 30s cooldown

    private static final String KEY = "item.renribex.josephine_blood_chalice";
    private static final String HEART = "❤";
    private static final String DOT = "•";

    public JosephineBloodChaliceItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The client reports success only for the hand animation. Healing, effects and cooldown
        // happen only on the server.
        if (level.isClientSide) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }

        // A use during cooldown fails before anything changes, so health, effects and the cooldown
        // timer stay untouched.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }

        // Read once so every magnitude below uses the same value. The ward lasts round(160 * mult)
        // ticks and frenzy round(600 * mult) ticks; at 1.10 that is 176 and 660.
        float mult = ChaliceSouls.multiplier(stack);

        // 1. Blood Full - restore HP
        player.setHealth(player.getMaxHealth());
        // 2. Strong Absorption - scales with soul rank, capped at max health times the multiplier.
        float absorbCap = player.getMaxHealth() * 1.0f * mult;
        // Absorption is held only up to MAX_ABSORPTION, so that limit is raised to the cap first.
        AttributeInstance absMax = player.getAttribute(Attributes.MAX_ABSORPTION);
        absMax.setBaseValue(Math.max(absMax.getBaseValue(), absorbCap));
        // Adds max health * mult but never exceeds that same amount. With 20 max health at 1.10
        // the result is at most 22, and leftover absorption above the cap is lowered to it.
        player.setAbsorptionAmount(Math.min(absorbCap, player.getAbsorptionAmount() + player.getMaxHealth() * mult));
        // 3. Chalice Ward
        player.addEffect(new MobEffectInstance(ModEffects.CHALICE_WARD, Math.round(160 * mult), 0, false, true, true));
        // 4. Blood Frenzy
        player.addEffect(new MobEffectInstance(ModEffects.BLOOD_FRENZY, Math.round(600 * mult), 0, false, true, true));

        // Effects
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.HONEY_DRINK, SoundSource.PLAYERS, 0.8f, 0.7f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.4f, 1.6f);
        // The pattern match gives access to sendParticles, which sends the particles to nearby
        // clients.
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    24, 0.45, 0.6, 0.45, 0.02);
        }

        // Set only after a successful use. Cooldowns are keyed by item, so every chalice stack
        // shares this timer.
        player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        return InteractionResultHolder.consume(stack);
    }

    private static Component loreLine(String subKey) {
        return Component.translatable(KEY + subKey).withStyle(ChatFormatting.GOLD);
    }

    private static Component bullet(String subKey, Object... args) {
        return Component.literal(HEART + " ").withStyle(ChatFormatting.RED)
                .append(Component.translatable(KEY + subKey, args).withStyle(ChatFormatting.WHITE));
    }

    private static Component subBullet(String subKey) {
        return Component.literal("    " + DOT + " ").withStyle(ChatFormatting.DARK_RED)
                .append(Component.translatable(KEY + subKey).withStyle(ChatFormatting.WHITE));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        // Must match the multiplier used in use() so the tooltip shows the values actually
        // applied.
        float mult = ChaliceSouls.multiplier(stack);

        // Lore
        tooltip.add(loreLine(".desc.1"));
        tooltip.add(loreLine(".desc.2"));
        tooltip.add(loreLine(".desc.3"));
        tooltip.add(loreLine(".desc.4"));
        tooltip.add(Component.empty());

        // Effect block -- magnitudes scale with the soul multiplier.
        tooltip.add(Component.literal(HEART + " ").withStyle(ChatFormatting.RED)
                .append(Component.translatable(KEY + ".effect.title").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)));
        tooltip.add(bullet(".effect.1"));
        // Base values mirror use(): 100% absorption, 8 s ward (160 ticks) and 30 s frenzy (600
        // ticks). At 1.10 they read 110, 9 and 33; change both places together.
        tooltip.add(bullet(".effect.2", Math.round(100 * mult)));
        tooltip.add(bullet(".effect.3", Math.round(8 * mult)));
        tooltip.add(bullet(".effect.4", Math.round(30 * mult)));
        tooltip.add(subBullet(".frenzy.1"));
        tooltip.add(subBullet(".frenzy.2"));
        tooltip.add(subBullet(".frenzy.3"));
        tooltip.add(subBullet(".frenzy.4"));

        // Soul progression line -- current souls + the live effect-strength bonus from them.
        String bonus = ChaliceSouls.bonusPercent(stack) + "%";
        // The same percent string fills two format arguments of the souls translation.
        tooltip.add(Component.literal(HEART + " ").withStyle(ChatFormatting.RED)
                .append(Component.translatable(KEY + ".souls",
                        ChaliceSouls.kills(stack), bonus, bonus).withStyle(ChatFormatting.DARK_RED)));

        // Cooldown
        tooltip.add(Component.empty());
        // Integer seconds: 600 / 20 = 30.
        tooltip.add(Component.translatable(KEY + ".cooldown", COOLDOWN_TICKS / 20).withStyle(ChatFormatting.DARK_GRAY));
    }
}
