/*
 * Runs exoskeleton module effects on the server, reading every module from the single exoskeleton
 * stack worn in the chest slot. Each post-tick pass counts down per-player timers kept in the
 * persistent data tag, applies the spring and frost foot toggles, and then grants head buffs,
 * strips debuffs and marks nearby monsters every 20 ticks. Separate event handlers speed up owned
 * projectiles, cancel or scale fall damage, cut explosion and physical damage per installed shock
 * layer, and send damage popups to attackers. The two toggle methods only flip the persistent
 * flags, and the tick handler acts on them and clears them once the matching foot module is gone.
 */
package com.renribex.event;

import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.item.exoskeleton.OrcExoskeletonItem;
import com.renribex.network.DamagePopupPacket;
import com.renribex.network.ModNetwork;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Apply pro ticku helmovÃ© efekty exoskeletonu v zÃ¡vislosti na instalovanÃ½ch modulech.
 * PoÄÃ­tÃ¡ moduly uloÅ¾enÃ© v chest slotu exoskeletonu.
 */
@EventBusSubscriber(modid = "renribex")
public class ExoskeletonHelmetEffects {

    /**
     * Block radius for monster highlighting; the bounding-box query is a cube, so a distance check
     * narrows it to a sphere of this radius.
     */
    private static final double TRACK_RANGE = 16.0;
    /**
     * Block radius for applying vulnerability to monsters, narrowed the same way as the tracking
     * range.
     */
    private static final double WEAK_RANGE = 12.0;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
            // The rocket guard is counted once per tick. While it is positive, fall distance is
            // reset every tick, so a guard of 40 covers 40 ticks.
            if (player == null || player.level().isClientSide()) return;
            // Persistent rocket fall guard
            int guard = player.getPersistentData().getInt("renribex_rocket_guard");
            if (guard > 0) {
                player.fallDistance = 0f;
                player.getPersistentData().putInt("renribex_rocket_guard", guard - 1);
        }

        // Holds ItemStack.EMPTY when the chest item is not an exoskeleton. The spring and frost
        // checks below still run with it before the empty-stack return.
        ItemStack exo = getExo(player);

        // Spring toggle -> JUMP boost effect
        boolean spring = player.getPersistentData().getBoolean("renribex_spring_active");
        // The 20-tick jump effect is refreshed every tick while active. Amplifier 1 means Jump
        // Boost II.
        if (hasFeet(exo, "feet_spring_device") && spring) {
            // Intenzivnější Jump Boost (vyšší level)
            player.addEffect(new MobEffectInstance(MobEffects.JUMP, 20, 1, false, true, true));
        } else if (spring) {
            // Clears the flag when the device is gone, so putting the module back does not
            // silently reactivate the spring.
            player.getPersistentData().putBoolean("renribex_spring_active", false);
        }

        // Frost toggle -> freeze water if exo has frost device and toggle is active
        boolean frost = player.getPersistentData().getBoolean("renribex_frost_active");
        if (hasFeet(exo, "feet_frost_device") && frost) {
                // Level 2 gives a freeze radius of min(16, 2 + 2) = 4 blocks.
                freezeWater(player, 2);
            } else if (frost) {
                // Same self-clearing rule as the spring toggle.
                player.getPersistentData().putBoolean("renribex_frost_active", false);
            }

        if (exo.isEmpty()) {
            return;
        }

        // Berserk helmet: apply strong buffs periodically
        if (has(exo, "head_berserk")) {
            var data = player.getPersistentData();
            // This timer is decremented on every tick, before the 20-tick gate. A missing key
            // reads as 0, so the first tick with the module fires at once.
            int timer = data.getInt("renribex_berserk_timer");
            if (timer <= 0) {
                // Speed III and Haste III last 600 ticks. The timer then waits 1200 ticks, so the
                // buffs are off for about the second half of each cycle.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 2, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 600, 2, false, true, true));
                data.putInt("renribex_berserk_timer", 1200); // 60s
            } else {
                data.putInt("renribex_berserk_timer", timer - 1);
            }
        }

        // Force field: core absorpce (CHEST part only id 'force_field')
        if (hasPart(exo, "force_field", ExoskeletonModules.Part.CHEST)) {
            var data = player.getPersistentData();
            // Follows the same countdown pattern as berserk. The absorption effect lasts 1200
            // ticks, and the timer resets to 1200, so coverage roughly repeats back to back.
            int timer = data.getInt("renribex_force_field_timer");
            if (timer <= 0) {
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 1200, 0, false, true, true)); // 60s
                if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                    // Absorption is held only up to MAX_ABSORPTION, so that limit is raised to 6 first.
                    AttributeInstance absMax = sp.getAttribute(Attributes.MAX_ABSORPTION);
                    // The base value is only ever raised, never lowered, so a larger maximum from
                    // elsewhere is kept.
                    absMax.setBaseValue(Math.max(absMax.getBaseValue(), 6f));
                    sp.setAbsorptionAmount(Math.max(sp.getAbsorptionAmount(), 6f));
                }
                data.putInt("renribex_force_field_timer", 1200);
            } else data.putInt("renribex_force_field_timer", timer - 1);
        }

        // Pasivní helmet bonusy
        if (player.tickCount % 20 != 0) return; // efekty prodluÅ¾ujeme každých 20 ticků

        if (has(exo, "head_night_vision")) {
            // These 240-tick effects are renewed every 20 ticks, so they never run out while the
            // module stays installed. Night vision is flagged ambient with no particles.
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 240, 0, true, false, true));
        }
        if (has(exo, "head_oxygen")) {
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 240, 0, false, false, true));
        }
        if (has(exo, "head_gas_filter") && player.hasEffect(MobEffects.POISON)) {
            player.removeEffect(MobEffects.POISON);
        }
        // Either of the two head modules removes Darkness.
        if ((has(exo, "head_reactor") || has(exo, "head_darkness_guard")) && player.hasEffect(MobEffects.DARKNESS)) {
            player.removeEffect(MobEffects.DARKNESS);
        }
        if (has(exo, "head_visor") && player.hasEffect(MobEffects.BLINDNESS)) {
            player.removeEffect(MobEffects.BLINDNESS);
        }

        if (has(exo, "head_target_tracker")) {
            // The 60-tick glow outlasts the 20-tick refresh, so monsters in range stay outlined
            // until they leave, then fade within 3 seconds.
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(TRACK_RANGE))) {
                if (isHostile(e) && player.distanceTo(e) <= TRACK_RANGE) {
                    e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0, false, false));
                }
            }
        }

        if (has(exo, "head_weakness_analyzer")) {
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(WEAK_RANGE))) {
                if (isHostile(e) && player.distanceTo(e) <= WEAK_RANGE) {
                    // Amplifier 1 for 600 ticks, re-applied every 20 ticks while the monster stays
                    // within 12 blocks.
                    e.addEffect(new MobEffectInstance(com.renribex.ModEffects.DRUNKEN_VULNERABILITY, 600, 1, false, false));
                }
            }
        }
    }
    @SubscribeEvent
    public static void onEntityJoinLevel(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.projectile.Projectile p)) return;
        // Apply acceleration only once (on first server tick after spawn)
        if (p.tickCount > 1) return;
        if (!(p.getOwner() instanceof Player player)) return;
        ItemStack exo = getExo(player);
        if (exo.isEmpty()) return;
        if (!has(exo, "head_optic")) return;
        // All velocity components are multiplied, e.g. (0, 0.2, 2.0) becomes (0, 0.25, 2.5), which
        // keeps the direction and raises the speed by 25 %.
        p.setDeltaMovement(p.getDeltaMovement().scale(1.25));
    }

    /**
     * Called with a server player and flips the stored flag only when the spring module is fitted.
     * The tick handler turns the flag into the jump effect.
     */
    public static void toggleSpringDevice(net.minecraft.server.level.ServerPlayer player) {
        ItemStack exo = getExo(player);
        if (exo.isEmpty() || !hasFeet(exo, "feet_spring_device")) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("exo.msg.spring_missing"));
            return;
        }
        // A missing key reads as false, so the first toggle turns the device on.
        boolean newState = !player.getPersistentData().getBoolean("renribex_spring_active");
        player.getPersistentData().putBoolean("renribex_spring_active", newState);
        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(newState ? "exo.msg.spring_active" : "exo.msg.spring_inactive"));
    }

    /**
     * Mirrors toggleSpringDevice for the frost flag that the tick handler uses to call
     * freezeWater.
     */
    public static void toggleFrostDevice(net.minecraft.server.level.ServerPlayer player) {
        ItemStack exo = getExo(player);
        if (exo.isEmpty() || !hasFeet(exo, "feet_frost_device")) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("exo.msg.frost_missing"));
            return;
        }
        boolean newState = !player.getPersistentData().getBoolean("renribex_frost_active");
        player.getPersistentData().putBoolean("renribex_frost_active", newState);
        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(newState ? "exo.msg.frost_active" : "exo.msg.frost_inactive"));
    }

    // === LEGOVÃ‰ MODULY ===
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        LivingEntity victim = event.getEntity();
        if (!(victim instanceof Player player)) return;
        // Jetboard: žádný pád nikdy
        if (player.getVehicle() instanceof com.renribex.entity.JetboardEntity) {
            event.setCanceled(true); return;
        }
        ItemStack exo = getExo(player);
        if (exo.isEmpty()) return;
        // Leg boost slam no-fall (pokud aktivován nedávno – persistentní příznak slam_active)
        if (hasPart(exo, "leg_boost", ExoskeletonModules.Part.LEGS)) {
            // This is a game-time stamp written elsewhere. A missing key reads as 0, so the window
            // then only matches while world game time is at most 30.
            long ts = player.getPersistentData().getLong("renribex_slam_active");
            long now = player.level().getGameTime();
            if (now - ts <= 30) { // do 1.5 s po slamu (30 ticků)
                event.setCanceled(true); return;
            }
        }
        // Cushion sole vícenásobný větší bonus proti pádu
        if (!hasFeet(exo, "feet_cushion_sole")) return;
        // Multiplies whatever multiplier other handlers have already set. A 20-damage fall at 1.0
        // becomes 5.
        event.setDamageMultiplier(event.getDamageMultiplier() * 0.25f); // silnější 75% redukce
    }

    @SubscribeEvent
    public static void onLivingDamage(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) return;
        LivingEntity victim = event.getEntity();
        if (!(victim instanceof Player player)) return;
        // Jetboard: kolize se zdí/pády na JetboardEntity = žádné poškození
        if (player.getVehicle() instanceof com.renribex.entity.JetboardEntity) {
            var jetSrc = event.getSource();
            // Only suffocation and fall damage are zeroed while riding the jetboard. Other sources
            // go on to the shock-absorb logic.
            if (jetSrc.is(net.minecraft.world.damagesource.DamageTypes.IN_WALL)
                    || jetSrc.is(net.minecraft.world.damagesource.DamageTypes.FALL)) {
                event.setNewDamage(0f); // úplně zrušit (ne jen snížit)
                return;
            }
        }
        ItemStack exo = getExo(player);
        if (exo.isEmpty()) return;
        // Counts one layer per body part that has its own shock-absorb module, from 0 to 4.
        int layers = 0;
        if (hasPart(exo, "head_shock_absorb", ExoskeletonModules.Part.HEAD)) layers++;
        if (hasPart(exo, "chest_shock_absorb", ExoskeletonModules.Part.CHEST)) layers++;
        if (hasPart(exo, "legs_shock_absorb", ExoskeletonModules.Part.LEGS)) layers++;
        if (hasPart(exo, "feet_shock_absorb", ExoskeletonModules.Part.FEET)) layers++;
        if (layers <= 0) return;
        var source = event.getSource();
        boolean explosion = source.is(net.minecraft.world.damagesource.DamageTypes.EXPLOSION)
                || source.is(net.minecraft.world.damagesource.DamageTypes.PLAYER_EXPLOSION);
        // Counts as physical when something directly dealt the hit or when the type is tagged as a
        // projectile.
        boolean physical = source.getDirectEntity()!=null || source.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE);
        if (!(explosion || physical)) return;
        // Each layer keeps 95 %: one layer gives 0.95, four give about 0.8145, so 10 damage
        // becomes about 8.15.
        float reduction = (float) Math.pow(0.95, layers);
        event.setNewDamage(event.getNewDamage() * reduction);
    }

    // Damage analyzer: send a floating damage popup to the attacking player.
    @SubscribeEvent
    public static void onLivingHurt(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        var attacker = event.getSource().getEntity();
        // Only player attackers get popups, found through the source's causing entity, so a
        // projectile's shooter also counts.
        if (!(attacker instanceof net.minecraft.server.level.ServerPlayer sp)) return;
        ItemStack exo = getExo(sp);
        if (exo.isEmpty()) return;
        if (!has(exo, "head_dmg_analyzer")) return;
        LivingEntity victim = event.getEntity();
        // Use the incoming amount.
        double x = victim.getX();
        // Places the popup at 85 % of the victim's height, e.g. 1.8 × 0.85 = 1.53 blocks above its
        // feet.
        double y = victim.getY() + victim.getBbHeight() * 0.85;
        double z = victim.getZ();
        ModNetwork.sendToPlayer(sp, new DamagePopupPacket(x,y,z, event.getAmount()));
    }

    // === HELPERS ===
    private static boolean isHostile(LivingEntity e){
        // Only Monster subclasses count, so mobs outside that hierarchy are never tracked or
        // weakened.
        if (e instanceof net.minecraft.world.entity.monster.Monster) return true;
        return false;
    }

    private static void freezeWater(Player player, int level){
        // Only freeze water when player is on ground
        if (!player.onGround()) return;
        net.minecraft.world.level.Level w = player.level();
        net.minecraft.core.BlockPos pos = player.blockPosition();
        // With level 2 the radius is 4. The loop covers y-2, and dy reaches one block higher,
        // giving y-2 to y-1, below the player's feet.
        float f = Math.min(16, 2 + level);
        int r = (int)f;
        net.minecraft.core.BlockPos.MutableBlockPos mut = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (net.minecraft.core.BlockPos bp : net.minecraft.core.BlockPos.betweenClosed(pos.offset(-r,-2,-r), pos.offset(r,-2,r))) {
            // Keeps only blocks whose centre lies strictly within r of the player, trimming the
            // square layer to a disc.
            if (!bp.closerToCenterThan(player.position(), r)) continue;
            // Current and one-above water can freeze
            for (int dy = 0; dy <= 1; dy++) {
                mut.set(bp.getX(), bp.getY() + dy, bp.getZ());
                var bs = w.getBlockState(mut);
                if (bs.is(net.minecraft.world.level.block.Blocks.WATER)) {
                    // Replaces only source-state water matching the plain water block state check.
                    w.setBlockAndUpdate(mut, net.minecraft.world.level.block.Blocks.FROSTED_ICE.defaultBlockState());
                    // The tick scheduled 60 to 120 ticks ahead lets frosted ice run its own melt
                    // logic, so the path thaws behind the player.
                    w.scheduleTick(mut, net.minecraft.world.level.block.Blocks.FROSTED_ICE, net.minecraft.util.Mth.nextInt(player.getRandom(), 60, 120));
                }
            }
        }
    }

    private static ItemStack getExo(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Every part check reads this one stack, so head, leg and foot modules all count only
        // while this chest item is worn.
        return (chest.getItem() instanceof OrcExoskeletonItem) ? chest : ItemStack.EMPTY;
    }

    private static boolean has(ItemStack exo, String id) {
        ExoskeletonModules.Module m = ExoskeletonModules.byId(id);
        // Unknown ids give null from byId and count as absent. This helper checks only the HEAD
        // part.
        return m != null && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.HEAD, m);
    }

    private static boolean hasFeet(ItemStack exo, String id) {
        ExoskeletonModules.Module m = ExoskeletonModules.byId(id);
        // Same as has, but for the FEET part.
        return m != null && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET, m);
    }
    private static boolean hasPart(ItemStack exo, String id, ExoskeletonModules.Part part){
        ExoskeletonModules.Module m = ExoskeletonModules.byId(id);
        // General form used when the part must be named explicitly, e.g. force_field on CHEST.
        return m != null && ExoskeletonModules.hasModule(exo, part, m);
    }
}
