package com.renribex.event;

import com.renribex.ModEffects;
import com.renribex.ModEntities;
import com.renribex.effect.DrunkenVulnerabilityEffect;
import com.renribex.entity.AdvancedMob;
import com.renribex.entity.KillEvolvable;
import com.renribex.entity.OrbPodEntity;
import com.renribex.entity.OrcMob;
import com.renribex.entity.OrcPortalEntity;
import com.renribex.entity.OrcRaftEntity;
import com.renribex.entity.OrcSpeedboatEntity;
import com.renribex.entity.OrcSubmarineEntity;
import com.renribex.entity.OrcTurretEntity;
import com.renribex.entity.OrcTurretWeaponEntity;
import com.renribex.entity.PrimitiveOrcEntity;
import com.renribex.entity.PrimitiveOrcShooterEntity;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.WastelandOrc;
import com.renribex.world.HomeGuard;
import com.renribex.world.ProfessorGlobalData;
import com.renribex.world.StationData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side orc behaviour hooks: kill rewards, group reactions, damage rules, effect immunities,
 * the per-player Whaaagh timer and Mork's Blessing food perks. Several methods subscribe to the
 * same event type and each filters its own entities.
 */
@EventBusSubscriber(modid = "renribex")
public class OrcEventHandler {

    /**
     * One Minecraft day in ticks, used to space out the per-player daily roll timestamps.
     */
    private static final long DAY_TICKS = 24000L;
    private static final double DAILY_PORTAL_CHANCE = 0.05;
    private static final String PORTAL_NEXT_DAY_TAG = "orc_next_roll_day";

    // Height range above the player searched for the portal drop.
    private static final int DROP_HEIGHT_MIN = 30;
    private static final int DROP_HEIGHT_MAX = 80;
    // Horizontal offset range (per axis) of the portal drop.
    private static final int DROP_HORIZONTAL_SPREAD = 10;

    private static final double DAILY_POD_CHANCE = 0.02;
    private static final String POD_NEXT_DAY_TAG = "orc_next_roll_pod";
    // Radius checked for existing portals or pods.
    private static final double POD_PROTECT_RADIUS = 256.0;

    // Meteor shower: number of pods and ring distance range around the player.
    private static final int METEOR_MIN_COUNT = 6;
    private static final int METEOR_MAX_COUNT = 10;
    private static final double METEOR_RING_MIN = 15.0;
    private static final double METEOR_RING_MAX = 35.0;

    private static final double DAILY_RAFT_CHANCE = 0.35;
    private static final String RAFT_NEXT_DAY_TAG = "orc_next_roll_raft";
    /**
     * 2400 ticks, two minutes at 20 ticks per second.
     */
    private static final long WAAAGH_DURATION_TICKS = 1200L * 2L;
    private static final int WAAAGH_PULSE_INTERVAL = 200; // 10 seconds
    private static final int WAAAGH_REINFORCE_COUNT = 3;
    private static final String WAAAGH_X_TAG = "whaaagh_x";
    private static final String WAAAGH_Y_TAG = "whaaagh_y";
    private static final String WAAAGH_Z_TAG = "whaaagh_z";
    private static final String WAAAGH_UNTIL_TAG = "whaaagh_until";
    private static final String WAAAGH_LAST_PULSE_TAG = "whaaagh_last_pulse";
    /**
     * Effect id from the Spore mod. Matched by registry key, so this class needs no compile-time
     * link to Spore.
     */
    private static final ResourceLocation SPORE_MYCELIUM_EFFECT =
            ResourceLocation.fromNamespaceAndPath("spore", "mycelium_ef");
    private static final int RAFT_MIN_COUNT = 2;
    private static final int RAFT_MAX_COUNT = 3;
    // Water search radius and raft spawn distance range.
    private static final double RAFT_SEARCH_RADIUS = 48.0;
    private static final double RAFT_SPAWN_DIST_MIN = 20.0;
    private static final double RAFT_SPAWN_DIST_MAX = 48.0;

    // Infantry landed with a raft flotilla: count and distance range from
    // the player.
    private static final int INFANTRY_COUNT = 7;
    private static final double INFANTRY_DIST_MIN = 8.0;
    private static final double INFANTRY_DIST_MAX = 32.0;
    // Clearance passed to HomeGuard when placing infantry.
    private static final double INFANTRY_HOME_CLEARANCE = 16.0;
    // Radius in which orcs join the fight when one of them is hurt.
    private static final double AGGRO_RADIUS = 16.0;

    // Orc vehicles (boat + submarine) are armoured: every incoming hit is
    // reduced by this many points before damage is applied.
    private static final float VEHICLE_DAMAGE_REDUCTION = 6.0f;

    // Kills made by primitive orcs make them stronger.
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dying = event.getEntity();
        if (dying.level().isClientSide) return;

        // PrimitiveOrcShooter kills make it more powerful
        net.minecraft.world.damagesource.DamageSource source = event.getSource();
        // The dying != shooter check keeps a shooter that kills itself from gaining power. Each
        // kill adds 1 power and heals 6 health (three hearts).
        if (source != null && source.getEntity() instanceof PrimitiveOrcShooterEntity shooter && dying != shooter) {
            shooter.applyPower(shooter.getPower() + 1);
            shooter.heal(6.0f);
        }
        
        // PrimitiveOrc kills count towards its evolution
        if (source != null && source.getEntity() instanceof PrimitiveOrcEntity killer && dying != killer) {
            killer.onEvolutionKill();
        }

        // A killer that evolves or levels up by kills is credited with this one
        if (source != null && source.getEntity() instanceof KillEvolvable killer && dying != killer) {
            killer.onKillCredit();
        }
    }

    // When an orc (not a vehicle) is killed, every other orc within 32 blocks
    // goes to investigate the death site.
    @SubscribeEvent
    public static void onOrcDeathInvestigate(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide) return;
        if (!(dead instanceof OrcMob) || isVehicleLike(dead)) return;

        BlockPos deathPos = dead.blockPosition();
        for (Mob nearby : dead.level().getEntitiesOfClass(Mob.class,
                dead.getBoundingBox().inflate(32.0))) {
            if (nearby == dead) continue;
            if (nearby instanceof OrcMob orc) orc.investigate(deathPos);
        }
    }

    // A dying faction member frees one roster slot of its kind. Roster-detached
    // entities are skipped, since they never took a roster slot.
    @SubscribeEvent
    public static void onFactionMemberDeath(LivingDeathEvent event) {
        LivingEntity dying = event.getEntity();
        if (dying.level().isClientSide) return;
        // A member with no professor id belongs to no roster and frees nothing.
        if (!(dying instanceof ProfessorFactionMob fm) || fm.getProfessorId() == null) return;
        if (!(dying.level() instanceof ServerLevel sl) || sl.getServer() == null) return;
        String key = ProfessorFactionMob.rosterKey(dying.getType());
        if (key == null) return;
        StationData stations = StationData.of(sl);
        // Detached members never held a slot, so decrementing for them would push the count below
        // the real number of members.
        if (stations != null && stations.isRosterDetached(dying.getUUID())) return;
        // Roster counts live in the overworld's saved data, whichever dimension the member died
        // in.
        ProfessorGlobalData.get(sl.getServer().overworld()).rosterChange(key, -1);
    }

    // Wasteland orcs and advanced mobs never despawn naturally.
    @SubscribeEvent
    public static void onAllowDespawn(MobDespawnEvent event) {
        // DENY keeps these mobs in the world until they are killed or removed some other way.
        if (event.getEntity() instanceof WastelandOrc
                || event.getEntity() instanceof AdvancedMob) {
            event.setResult(MobDespawnEvent.Result.DENY);
        }
    }

    // Vehicles take no effects at all; orcs are immune to Spore's mycelium effect.
    @SubscribeEvent
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity target = event.getEntity();
        // Vehicle-like entities are checked before the orc test, so they reject every effect, not
        // only the mycelium one.
        if (isVehicleLike(target)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        if (!(target instanceof OrcMob)) return;

        net.minecraft.resources.ResourceLocation key =
                BuiltInRegistries.MOB_EFFECT.getKey(event.getEffectInstance().getEffect().value());
        // If Spore is not installed, no effect has this key and the check never matches.
        if (key != null && key.equals(SPORE_MYCELIUM_EFFECT)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    // Orc shield: while an orc has shield health, incoming damage is absorbed
    // by the shield first and only the rest reaches its health.
    private static final org.joml.Vector3f SHIELD_COLOR =
            new org.joml.Vector3f(0.4f, 1.0f, 0.5f);

    /**
     * Runs on the server only. Hits are absorbed by the shield first, and the block sound and
     * particles play on every absorbed hit, partial or full.
     */
    @SubscribeEvent
    public static void onShieldAbsorb(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        LivingEntity hurt = event.getEntity();
        if (!(hurt instanceof OrcMob orc)) return;
        int shield = orc.getShieldHealth();
        if (shield <= 0) return;
        if (!(hurt.level() instanceof ServerLevel level)) return;

        float amount = event.getAmount();
        // The cast truncates, so only whole points are absorbed: shield 3 against a 2.5 hit
        // absorbs 2 and lets 0.5 through, leaving shield 1.
        int absorbed = (int) Math.min(shield, amount);
        orc.setShieldHealth(shield - absorbed);
        // Zero or less only when the shield covered the whole hit, which the branch below turns
        // into a cancelled hit rather than a zero-damage one.
        float remaining = amount - absorbed;

        // Block sound and dust burst.
        level.playSound(null, hurt.getX(), hurt.getY(), hurt.getZ(),
                SoundEvents.SHIELD_BLOCK, hurt.getSoundSource(), 1.0F, 1.2F);
        level.sendParticles(new DustParticleOptions(SHIELD_COLOR, 1.2f),
                hurt.getX(), hurt.getY() + hurt.getBbHeight() * 0.5, hurt.getZ(),
                8, 0.3, 0.3, 0.3, 0.05);

        if (remaining <= 0.0F) {
            // Fully absorbed: cancel the hit, with a break effect once the
            // shield is used up.
            event.setCanceled(true);
            // Read back after the set above, so this is true only when this hit used up the last
            // shield points.
            if (orc.getShieldHealth() == 0) {
                level.playSound(null, hurt.getX(), hurt.getY(), hurt.getZ(),
                        SoundEvents.GLASS_BREAK, hurt.getSoundSource(), 1.0F, 0.8F);
                level.sendParticles(new DustParticleOptions(SHIELD_COLOR, 2.0f),
                        hurt.getX(), hurt.getY() + hurt.getBbHeight() * 0.5, hurt.getZ(),
                        24, 0.5, 0.5, 0.5, 0.1);
            }
        } else {
            event.setAmount(remaining);
        }
    }

    // Orc boats and submarines are heavily armoured — all incoming damage is
    // reduced before it's applied, however it arrives.
    @SubscribeEvent
    public static void onVehicleHit(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target instanceof OrcSpeedboatEntity
                || target instanceof OrcSubmarineEntity) {
            // A flat reduction applied to every hit: 10 damage becomes 4, and anything up to 6
            // becomes 0.
            float reduced = event.getAmount() - VEHICLE_DAMAGE_REDUCTION;
            event.setAmount(Math.max(reduced, 0.0f));
        }
    }

    // When an orc is hurt by a non-orc, nearby orcs turn on the attacker.
    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        LivingEntity hurt = event.getEntity();
        if (!(hurt instanceof OrcMob) || isVehicleLike(hurt)) return;
        Entity source = event.getSource().getEntity();
        // Orc-on-orc damage never rallies the group, so friendly fire cannot start infighting.
        if (!(source instanceof LivingEntity attacker)
                || attacker instanceof OrcMob) return;

        // A box grown by AGGRO_RADIUS on each side, so diagonal orcs more than 16 blocks away
        // still react.
        AABB box = hurt.getBoundingBox().inflate(AGGRO_RADIUS);
        for (Mob nearby : hurt.level().getEntitiesOfClass(Mob.class, box)) {
            if (nearby == hurt) continue;
            // Vehicles and other non-orc mobs are skipped; only orc infantry take up the fight.
            if (!(nearby instanceof OrcMob) || isVehicleLike(nearby)) continue;
            // Remember the attacker for retaliation.
            nearby.setLastHurtByMob(attacker);
            // Keep a target that is already set to someone other than the hurt orc.
            if (nearby.getTarget() != null && nearby.getTarget() != hurt) continue;
            nearby.setTarget(attacker);
        }
    }

    // Drunken Vulnerability scales all incoming damage to any entity that has
    // the effect.
    @SubscribeEvent
    public static void onDrunkenVulnerability(LivingIncomingDamageEvent event) {
        LivingEntity hurt = event.getEntity();
        if (hurt.level().isClientSide) return;
        MobEffectInstance effect = hurt.getEffect(ModEffects.DRUNKEN_VULNERABILITY);
        if (effect == null) return;
        float mult = DrunkenVulnerabilityEffect.damageMultiplier(effect.getAmplifier());
        // Multipliers of 1.0 or less are ignored, so the effect can only raise damage, never lower
        // it.
        if (mult > 1.0f) event.setAmount(event.getAmount() * mult);
    }

    // Orcs are immune to Drunken Vulnerability; instead they get 30 seconds
    // of Damage Resistance (server side only).
    @SubscribeEvent
    public static void onDrunkenApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof OrcMob)) return;
        if (event.getEffectInstance().getEffect() != ModEffects.DRUNKEN_VULNERABILITY) return;
        // The effect is blocked on both sides so the client does not show it either. Only the
        // server adds the resistance, 600 ticks = 30 s, and every blocked application sets it to
        // 30 s again.
        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        if (!event.getEntity().level().isClientSide) {
            event.getEntity().addEffect(new MobEffectInstance(
                    MobEffects.DAMAGE_RESISTANCE, 600, 0));
        }
    }

    /**
     * Used to keep orc machines, mines, pods and portals out of the infantry logic: death
     * investigation, aggro and effect handling.
     */
    private static boolean isVehicleLike(LivingEntity e) {
        return e instanceof OrcRaftEntity
                || e instanceof OrcSubmarineEntity
                || e instanceof OrcSpeedboatEntity
                || e instanceof OrbPodEntity
                || e instanceof OrcPortalEntity
                || e instanceof OrcTurretEntity
                || e instanceof OrcTurretWeaponEntity
                || e instanceof com.renribex.entity.PrimitiveOrcMortarPassengerEntity
                || e instanceof com.renribex.entity.OrcMineEntity
                || e instanceof com.renribex.entity.OrcShipAnchorEntity;
    }

    // Per-player timers: the daily portal, pod and raft rolls come once per
    // in-game day, and an active Whaaagh spawns reinforcements every pulse interval.
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        if (!(player.level() instanceof ServerLevel serverLevel)) return;

        CompoundTag data = player.getPersistentData();
        long gameTime = serverLevel.getGameTime();

        // A missing tag reads as 0, so the first server tick for a new player stores a timestamp
        // one day ahead and rolls nothing.
        long nextRoll = data.getLong(PORTAL_NEXT_DAY_TAG);
        if (gameTime >= nextRoll) {
            data.putLong(PORTAL_NEXT_DAY_TAG, gameTime + DAY_TICKS);
            if (nextRoll != 0 && serverLevel.getRandom().nextDouble() < DAILY_PORTAL_CHANCE
                    && !hasActivePortal(serverLevel, player)) dropPortalAbove(serverLevel, player);
        }

        long nextPodRoll = data.getLong(POD_NEXT_DAY_TAG);
        if (gameTime >= nextPodRoll) {
            data.putLong(POD_NEXT_DAY_TAG, gameTime + DAY_TICKS);
            if (nextPodRoll != 0 && serverLevel.getRandom().nextDouble() < DAILY_POD_CHANCE
                    && !hasActivePod(serverLevel, player)) meteorShower(serverLevel, player);
        }

        long nextRaftRoll = data.getLong(RAFT_NEXT_DAY_TAG);
        if (gameTime >= nextRaftRoll) {
            data.putLong(RAFT_NEXT_DAY_TAG, gameTime + DAY_TICKS);
            if (nextRaftRoll != 0 && serverLevel.getRandom().nextDouble() < DAILY_RAFT_CHANCE
                    && hasWaterNearby(serverLevel, player)) raftFlotilla(serverLevel, player);
        }

        long whaaaghUntil = data.getLong(WAAAGH_UNTIL_TAG);
        if (gameTime < whaaaghUntil) {
            long lastPulse = data.getLong(WAAAGH_LAST_PULSE_TAG);
            // startWhaaagh stamps the last pulse at the start time, so the first wave comes one
            // interval later: a 2400-tick Whaaagh pulses at +200 … +2200, eleven waves of up to 3
            // each.
            if (gameTime - lastPulse >= WAAAGH_PULSE_INTERVAL) {
                data.putLong(WAAAGH_LAST_PULSE_TAG, gameTime);
                // Called only while the Whaaagh is active, but it checks again through
                // getWhaaaghPosition and does nothing if the rally point is gone.
                spawnWhaaaghReinforcement(serverLevel, player);
            }
        }
    }

    // Samples columns 4 blocks apart within a 48-block circle at the
    // player's Y, looking for water.
    private static boolean hasWaterNearby(ServerLevel level, Player player) {
        final int px = player.getBlockX(), py = player.getBlockY(), pz = player.getBlockZ();
        final int r = (int) RAFT_SEARCH_RADIUS;
        for (int dx = -r; dx <= r; dx += 4) {
            for (int dz = -r; dz <= r; dz += 4) {
                if (dx * dx + dz * dz > r * r) continue;
                BlockPos pos = new BlockPos(px + dx, py, pz + dz);
                if (level.getBlockState(pos).getFluidState().is(Fluids.WATER)) return true;
            }
        }
        return false;
    }

    // Spawns 2-3 rafts on water 20-48 blocks from the player, then lands
    // infantry.
    private static void raftFlotilla(ServerLevel level, Player player) {
        RandomSource rand = level.getRandom();
        int count = RAFT_MIN_COUNT + rand.nextInt(RAFT_MAX_COUNT - RAFT_MIN_COUNT + 1);
        int spawned = 0;
        for (int i = 0; i < count * 3 && spawned < count; i++) {
            // Random angle and distance around the player.
            double angle = rand.nextDouble() * Math.PI * 2.0;
            double dist = RAFT_SPAWN_DIST_MIN
                    + rand.nextDouble() * (RAFT_SPAWN_DIST_MAX - RAFT_SPAWN_DIST_MIN);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            // Scan ±10 blocks from the player's Y, top down, for the highest water
            // block and spawn the raft one block above it.
            int y = player.getBlockY();
            int waterY = Integer.MIN_VALUE;
            for (int dy = 10; dy >= -10; dy--) {
                BlockPos pos = new BlockPos(x, y + dy, z);
                if (level.getBlockState(pos).getFluidState().is(Fluids.WATER)) {
                    waterY = y + dy + 1; // one above the water block
                    break;
                }
            }
            if (waterY == Integer.MIN_VALUE) continue;
            OrcRaftEntity raft = ModEntities.ORC_RAFT.get().create(level);
            if (raft == null) continue;
            raft.moveTo(x + 0.5, waterY, z + 0.5,
                    (float)(angle * 180.0 / Math.PI + 180.0), 0.0f);
            level.addFreshEntity(raft);
            spawned++;
        }
        if (spawned > 0 && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(
                    Component.translatable("message.renribex.raft_incoming"), true);
        }
        // Infantry lands along with the rafts.
        spawnLandingInfantry(level, player);
    }

    // Lands up to 7 infantry on dry ground 8-32 blocks away, in a 120-degree
    // arc derived from the player's yaw, outside home areas.
    private static void spawnLandingInfantry(ServerLevel level, Player player) {
        RandomSource rand = level.getRandom();
        int spawned = 0;
        double baseRad = (player.getYRot() + 180.0f) * 0.017453292f;
        for (int i = 0; i < INFANTRY_COUNT * 4 && spawned < INFANTRY_COUNT; i++) {
            double angle = baseRad + (rand.nextDouble() - 0.5) * (Math.PI * 2.0 / 3.0);
            double dist = INFANTRY_DIST_MIN
                    + rand.nextDouble() * (INFANTRY_DIST_MAX - INFANTRY_DIST_MIN);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            BlockPos ground = findLandSurface(level, x, player.getBlockY(), z);
            if (ground == null) continue;
            if (HomeGuard.isHomeArea(level, ground, INFANTRY_HOME_CLEARANCE)) continue;
            Mob infantry = rollInfantry(level, rand);
            if (infantry == null) continue;
            infantry.moveTo(x + 0.5, ground.getY() + 1, z + 0.5,
                    rand.nextFloat() * 360.0f, 0.0f);
            level.addFreshEntity(infantry);
            spawned++;
        }
        if (spawned > 0 && player instanceof ServerPlayer sp) {
            sp.displayClientMessage(
                    Component.translatable("message.renribex.infantry_landing"), true);
        }
    }

    // One infantry roll shared by raft landings and Whaaagh reinforcements:
    // primitive orc 40%, shooter 20%, goblin 15%, goblin thrower 15%,
    // cannoneer 10%. Returns null if the entity could not be created.
    private static Mob rollInfantry(ServerLevel level, RandomSource rand) {
        // One roll against cumulative thresholds: below 0.40 primitive orc, 0.40–0.60 shooter,
        // 0.60–0.75 goblin, 0.75–0.90 thrower, the rest cannoneer.
        double roll = rand.nextDouble();
        if (roll < 0.40) {
            return ModEntities.PRIMITIVE_ORC.get().create(level);
        } else if (roll < 0.60) {
            return ModEntities.PRIMITIVE_ORC_SHOOTER.get().create(level);
        } else if (roll < 0.75) {
            return ModEntities.GOBLIN.get().create(level);
        } else if (roll < 0.90) {
            return ModEntities.GOBLIN_THROWER.get().create(level);
        }
        return ModEntities.PRIMITIVE_ORC_CANNONEER.get().create(level);
    }

    private static void startWhaaagh(ServerLevel level, Player player) {
        CompoundTag data = player.getPersistentData();
        // Positions are floored, so a player at x = -0.5 marks block -1.
        data.putInt(WAAAGH_X_TAG, (int) Math.floor(player.getX()));
        data.putInt(WAAAGH_Y_TAG, (int) Math.floor(player.getY()));
        data.putInt(WAAAGH_Z_TAG, (int) Math.floor(player.getZ()));
        // Ends 2400 ticks (two minutes) from now. A second trigger replaces both the end time and
        // the rally point.
        data.putLong(WAAAGH_UNTIL_TAG, level.getGameTime() + WAAAGH_DURATION_TICKS);
        data.putLong(WAAAGH_LAST_PULSE_TAG, level.getGameTime());
    }

    // Starts a Whaaagh at the player's position, sounds the raid horn and
    // announces it. Overwrites any active Whaaagh rally point.
    public static void triggerWhaaagh(ServerLevel level, Player player) {
        if (player == null || player.level().isClientSide) return;
        startWhaaagh(level, player);
        level.playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 3.0f, 1.0f);
        if (player instanceof ServerPlayer sp) {
            sp.displayClientMessage(
                    Component.translatable("message.renribex.whaaagh")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                    false);
        }
    }

    // Whether the player currently has an active Whaaagh (server side only).
    public static boolean isWhaaaghActive(Player player) {
        // The Whaaagh state exists only in server-side persistent data, so the client always sees
        // no active Whaaagh.
        if (player == null || player.level().isClientSide) return false;
        return player.level().getGameTime()
                < player.getPersistentData().getLong(WAAAGH_UNTIL_TAG);
    }

    public static BlockPos getWhaaaghPosition(Player player) {
        // Null whenever no Whaaagh is active or on the client, so the stored coordinates are never
        // read after expiry.
        if (!isWhaaaghActive(player)) return null;
        CompoundTag data = player.getPersistentData();
        return new BlockPos(
                data.getInt(WAAAGH_X_TAG),
                data.getInt(WAAAGH_Y_TAG),
                data.getInt(WAAAGH_Z_TAG));
    }

    // Each pulse spawns up to WAAAGH_REINFORCE_COUNT infantry 10-20 blocks
    // around the rally point.
    private static void spawnWhaaaghReinforcement(ServerLevel level, Player player) {
        BlockPos mark = getWhaaaghPosition(player);
        if (mark == null) return;
        RandomSource rand = level.getRandom();
        int spawned = 0;
        // Up to 12 tries for 3 spawns, so water, air columns and home areas can reduce a wave to
        // fewer or none.
        for (int i = 0; i < 12 && spawned < WAAAGH_REINFORCE_COUNT; i++) {
            double angle = rand.nextDouble() * Math.PI * 2.0;
            double dist = 10.0 + rand.nextDouble() * 10.0;
            // The offset is floored before it is added to the rally point, so an offset of -10.3
            // lands at x - 11.
            int x = mark.getX() + (int) Math.floor(Math.cos(angle) * dist);
            int z = mark.getZ() + (int) Math.floor(Math.sin(angle) * dist);
            BlockPos ground = findLandSurface(level, x, mark.getY(), z);
            if (ground == null) continue;
            // Never spawn inside a home area.
            if (HomeGuard.isHomeArea(level, ground, 16.0)) continue;
            Mob m = rollInfantry(level, rand);
            if (m == null) continue;
            m.moveTo(x + 0.5, ground.getY() + 1, z + 0.5, rand.nextFloat() * 360.0f, 0.0f);
            level.addFreshEntity(m);
            spawned++;
        }
    }

    private static BlockPos findLandSurface(ServerLevel level, int x, int py, int z) {
        // Scans bottom-up over 33 blocks, so it returns the lowest solid, non-water block with air
        // above it within 16 blocks of py. Under an overhang or cave that can be below the open
        // surface.
        for (int dy = -16; dy <= 16; dy++) {
            BlockPos pos = new BlockPos(x, py + dy, z);
            BlockState below = level.getBlockState(pos);
            if (!below.isAir() && !below.getFluidState().is(Fluids.WATER)
                    && level.getBlockState(pos.above()).isAir()) {
                return pos;
            }
        }
        return null;
    }

    // Meteor shower: 6-10 orb pods fall from high above, 15-35 blocks around
    // the player.
    private static void meteorShower(ServerLevel level, Player player) {
        RandomSource rand = level.getRandom();
        int count = METEOR_MIN_COUNT + rand.nextInt(METEOR_MAX_COUNT - METEOR_MIN_COUNT + 1);
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            double angle = rand.nextDouble() * Math.PI * 2.0;
            double dist = METEOR_RING_MIN + rand.nextDouble() * (METEOR_RING_MAX - METEOR_RING_MIN);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            // Start 60-110 blocks above the player and climb until the
            // column is clear.
            int y = player.getBlockY() + 60 + rand.nextInt(51);
            int topY = player.getBlockY() + 110;
            while (y < topY && !isClearPodColumn(level, x, y, z)) y++;
            if (y >= topY) continue;
            OrbPodEntity pod = ModEntities.ORB_POD.get().create(level);
            if (pod == null) continue;
            pod.moveTo(x + 0.5, y, z + 0.5, rand.nextFloat() * 360.0f, 0.0f);
            pod.setDeltaMovement(0.0, -1.2 - rand.nextDouble() * 0.4, 0.0);
            level.addFreshEntity(pod);
            spawned++;
            // Flame trail at the spawn point.
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                    x + 0.5, y + 1, z + 0.5, 16, 0.4, 2.0, 0.4, 0.03);
        }
        if (player instanceof ServerPlayer sp) {
            sp.displayClientMessage(
                    Component.translatable("message.renribex.meteor"), true);
        }
    }

    // True if a live portal is within 128 blocks.
    private static boolean hasActivePortal(ServerLevel level, Player player) {
        for (OrcPortalEntity portal : level.getEntitiesOfClass(
                OrcPortalEntity.class,
                player.getBoundingBox().inflate(128.0))) {
            if (portal.isAlive()) return true;
        }
        return false;
    }

    // True if a live portal or pod is within POD_PROTECT_RADIUS.
    private static boolean hasActivePod(ServerLevel level, Player player) {
        AABB box = player.getBoundingBox().inflate(POD_PROTECT_RADIUS);
        for (OrcPortalEntity portal : level.getEntitiesOfClass(OrcPortalEntity.class, box)) {
            if (portal.isAlive()) return true;
        }
        for (OrbPodEntity pod : level.getEntitiesOfClass(OrbPodEntity.class, box)) {
            if (pod.isAlive()) return true;
        }
        return false;
    }

    // True if the 4 blocks from y upward are all air.
    private static boolean isClearPodColumn(ServerLevel level, int x, int y, int z) {
        for (int i = 0; i < 4; i++) {
            if (!level.getBlockState(new BlockPos(x, y + i, z)).isAir()) return false;
        }
        return true;
    }

    // Spawns a portal 30-80 blocks above the player, within 10 blocks
    // horizontally, moving downward.
    private static void dropPortalAbove(ServerLevel level, Player player) {
        RandomSource rand = level.getRandom();
        int x = player.getBlockX() + rand.nextInt(DROP_HORIZONTAL_SPREAD * 2 + 1) - DROP_HORIZONTAL_SPREAD;
        int z = player.getBlockZ() + rand.nextInt(DROP_HORIZONTAL_SPREAD * 2 + 1) - DROP_HORIZONTAL_SPREAD;
        // Climb from the minimum height until two stacked air blocks are found.
        int y = player.getBlockY() + DROP_HEIGHT_MIN;
        int topY = player.getBlockY() + DROP_HEIGHT_MAX;
        while (y < topY) {
            BlockPos at = new BlockPos(x, y, z);
            if (level.getBlockState(at).isAir()
                    && level.getBlockState(at.above()).isAir()) break;
            y++;
        }
        if (y >= topY) return; // no clear spot found
        OrcPortalEntity portal = ModEntities.ORC_PORTAL.get().create(level);
        if (portal == null) return;
        portal.moveTo(x + 0.5, y, z + 0.5, 0, 0);
        // Initial downward motion.
        portal.setDeltaMovement(0, -0.7, 0);
        level.addFreshEntity(portal);
        // Portal particles at the spawn point.
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                x + 0.5, y + 1, z + 0.5, 120, 0.5, 3.0, 0.5, 0.05);
        if (player instanceof ServerPlayer sp) {
            sp.displayClientMessage(
                    Component.translatable("message.renribex.portal_opened"), true);
        }
    }

    // Mork's Blessing (Gluttony): eating food is 1.5x faster.
    @SubscribeEvent
    public static void onGluttonyEatStart(net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Start event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) return;
        if (entity.getEffect(com.renribex.ModEffects.MORKS_BLESSING_GLUTTONY) == null) return;
        if (event.getItem().get(net.minecraft.core.component.DataComponents.FOOD) == null) return;
        // Integer division after scaling: 32 ticks become 21. The floor of 1 keeps very short uses
        // from becoming 0.
        int newDuration = Math.max(1, (int) (event.getDuration() / 1.5f));
        event.setDuration(newDuration);
    }

    // Mork's Blessing (Gluttony): keep eating food at full hunger.
    @SubscribeEvent
    public static void onGluttonyRightClick(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().level().isClientSide) return;
        Player player = event.getEntity();
        if (player.getEffect(com.renribex.ModEffects.MORKS_BLESSING_GLUTTONY) == null) return;
        net.minecraft.world.item.ItemStack stack = event.getItemStack();
        if (stack.get(net.minecraft.core.component.DataComponents.FOOD) == null) return;
        // Vanilla refuses to start eating on a full food bar (20); starting the use here lets
        // eating go ahead anyway. Below 20 the normal path handles it.
        if (player.getFoodData().getFoodLevel() >= 20) {
            player.startUsingItem(event.getHand());
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.GENERIC_EAT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, player.level().random.nextFloat() * 0.1f + 0.9f);
        }
    }

    // A player killing an orc (directly or with a projectile) is healed and
    // granted kill effects.
    @SubscribeEvent
    public static void onPlayerKillOrcHeal(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide) return;
        if (!(dead instanceof com.renribex.entity.OrcMob)) return;
        var source = event.getSource();
        Entity killer = source.getEntity();
        Player player = null;
        // A projectile kill counts for its owner only when that owner is a player; other indirect
        // kills grant nothing.
        if (killer instanceof Player p) {
            player = p;
        } else if (killer instanceof net.minecraft.world.entity.projectile.Projectile proj
                && proj.getOwner() instanceof Player op) {
            player = op;
        }
        if (player == null || player.level().isClientSide) return;
        player.heal(1.0f);
        if (player.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    3, 0.4, 0.4, 0.4, 0.02);
        }
        // Both effects last 300 ticks. Reckon Yer Strong stacks its duration;
        // Reckon Yer Got Ammo (only with TaCZ) has a 30% chance per kill and
        // is not granted while already active.
        grantStackingEffect(player, com.renribex.ModEffects.RECKON_YER_STRONG, 300);
        if (com.renribex.compat.tacz.TaczAmmoCompat.available()) {
            grantChanceNonStackingEffect(player, com.renribex.ModEffects.RECKON_YER_GOT_AMMO,
                    300, 0.3);
        }

        // Wasteland orc kills extend Technological Inspiration by 5 minutes,
        // capped at 25 minutes.
        if (dead instanceof com.renribex.entity.WastelandOrc) {
            var cur = player.getEffect(ModEffects.TECHNOLOGICAL_INSPIRATION);
            // Minutes are 1200 ticks: 5 minutes adds 6000 and the cap is 30000, so 27000 remaining
            // becomes 30000, not 33000.
            int base = cur != null ? cur.getDuration() : 0;
            int add = 5 * 1200;
            int cap = 25 * 1200;
            player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    ModEffects.TECHNOLOGICAL_INSPIRATION,
                    Math.min(cap, base + add), 0));
        }
    }

    // Grants the effect, extending any remaining duration by addTicks.
    private static void grantStackingEffect(Player player,
                                            net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect,
                                            int addTicks) {
        var cur = player.getEffect(effect);
        // Durations add up: 120 ticks left plus 300 gives 420. The instance is created with
        // amplifier 0, ambient off and particles hidden.
        int base = cur != null ? cur.getDuration() : 0;
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                effect, base + addTicks, 0, false, false, true));
    }

    // Grants the effect only when the player doesn't already have it and
    // the chance roll succeeds.
    private static void grantChanceNonStackingEffect(Player player,
                                                     net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect,
                                                     int durationTicks,
                                                     double chance) {
        // An active instance blocks the roll, so repeated kills never extend this effect.
        if (player.hasEffect(effect)) return;
        // Succeeds when the roll is below chance, e.g. 30% of kills for 0.3.
        if (player.getRandom().nextDouble() >= chance) return;
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                effect, durationTicks, 0, false, false, true));
    }

    // Mork's Blessing (Gluttony): eating heals 25% of food value (50% for vanilla),
    // at most once every 60 ticks.
    @SubscribeEvent
    public static void onGluttonyEatFinish(net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Finish event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) return;
        if (!(entity instanceof Player player)) return;
        if (player.getEffect(com.renribex.ModEffects.MORKS_BLESSING_GLUTTONY) == null) return;
        net.minecraft.world.item.ItemStack stack = event.getItem();
        net.minecraft.world.food.FoodProperties food = stack.get(net.minecraft.core.component.DataComponents.FOOD);
        if (food == null) return;
        // Cooldown between heals
        CompoundTag pd = player.getPersistentData();
        long now = player.level().getGameTime();
        // A missing tag reads as 0, so the first meal heals. During the cooldown the timestamp is
        // not refreshed, so the window runs from the last heal, not the last meal.
        if (now - pd.getLong("orc_gluttony_heal_cd") < 60) return;
        pd.putLong("orc_gluttony_heal_cd", now);
        // Check if this is vanilla Minecraft food
        var itemKey = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only items in the "minecraft" namespace get the 50% ratio; all other food gets 25%.
        boolean vanilla = itemKey != null && "minecraft".equals(itemKey.getNamespace());
        float ratio = vanilla ? 0.50f : 0.25f;
        // Rounded up with a minimum of 1: vanilla nutrition 8 heals 4, modded nutrition 3 heals 1,
        // and nutrition 0 still heals 1.
        int heal = Math.max(1, (int) Math.ceil(food.nutrition() * ratio));
        player.heal(heal);
        if (player.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    2, 0.3, 0.3, 0.3, 0.01);
        }
    }
}
