/*
 * Registers attribute sets for the mod's entity types, adjusts living entities on the server each
 * time they join a level, and runs player login and respawn steps for a starter exoskeleton. On
 * join, professor-faction types get faction stat multipliers and door-opening navigation first,
 * then every living entity gets a per-type max health multiplier read from OrcConfig. All
 * attribute changes are permanent modifiers keyed by fixed ids, so the same entity joining again
 * replaces its modifiers rather than stacking them. The starter kit is guarded by a boolean in the
 * player's persistent data, which the login handler sets and the clone handler carries over.
 */
package com.renribex.event;

import com.renribex.ModEntities;
import com.renribex.ModItems;
import com.renribex.config.OrcConfig;
import com.renribex.entity.BloodlineHunterFeignEntity;
import com.renribex.entity.BulletproofGlassEntity;
import com.renribex.entity.DartDroneEntity;
import com.renribex.entity.DartSonarDroneEntity;
import com.renribex.entity.GatlingHermitCrabRiderEntity;
import com.renribex.entity.GoblinAssaultEntity;
import com.renribex.entity.GoblinBazookaEntity;
import com.renribex.entity.GoblinBomberEntity;
import com.renribex.entity.GoblinCaptainEntity;
import com.renribex.entity.GoblinEntity;
import com.renribex.entity.GoblinRiotEntity;
import com.renribex.entity.GoblinThrowerEntity;
import com.renribex.entity.LandShipEntity;
import com.renribex.entity.OrbPodEntity;
import com.renribex.entity.OrcBloodlineHunterEntity;
import com.renribex.entity.OrcButcherEntity;
import com.renribex.entity.OrcFirstMateEntity;
import com.renribex.entity.OrcGhostEntity;
import com.renribex.entity.OrcHiveEntity;
import com.renribex.entity.OrcLandmineEntity;
import com.renribex.entity.OrcMarauderEntity;
import com.renribex.entity.OrcMineEntity;
import com.renribex.entity.OrcPortalEntity;
import com.renribex.entity.OrcRaftEntity;
import com.renribex.entity.OrcRaftGunnerEntity;
import com.renribex.entity.OrcReaperEntity;
import com.renribex.entity.OrcSailorEntity;
import com.renribex.entity.OrcSailorSwingRopeEntity;
import com.renribex.entity.OrcSeaInvaderEntity;
import com.renribex.entity.OrcShipAnchorEntity;
import com.renribex.entity.OrcSpeedboatEntity;
import com.renribex.entity.OrcSubmarineEntity;
import com.renribex.entity.OrcTurretEntity;
import com.renribex.entity.OrcTurretWeaponEntity;
import com.renribex.entity.OrcWaterGhostEntity;
import com.renribex.entity.OrcWavebreakerEntity;
import com.renribex.entity.OrcWolfpeltEntity;
import com.renribex.entity.OrcWoodenBoatEntity;
import com.renribex.entity.OrcZombieSlayerEntity;
import com.renribex.entity.PhantomDroneEntity;
import com.renribex.entity.PrimitiveOrcCannoneerEntity;
import com.renribex.entity.PrimitiveOrcEntity;
import com.renribex.entity.PrimitiveOrcMortarPassengerEntity;
import com.renribex.entity.PrimitiveOrcScimitarEntity;
import com.renribex.entity.PrimitiveOrcScimitarMadDogEntity;
import com.renribex.entity.PrimitiveOrcShamanEntity;
import com.renribex.entity.PrimitiveOrcShooterEntity;
import com.renribex.entity.ProfessorConstructEntity;
import com.renribex.entity.ProfessorCoverEntity;
import com.renribex.entity.ProfessorEvokerEntity;
import com.renribex.entity.ProfessorIllusionerEntity;
import com.renribex.entity.ProfessorIronGolemEntity;
import com.renribex.entity.ProfessorLaserCarbineEntity;
import com.renribex.entity.ProfessorOpenGateGoal;
import com.renribex.entity.ProfessorPillagerAssaultEngineerEntity;
import com.renribex.entity.ProfessorPillagerEntity;
import com.renribex.entity.ProfessorPillagerFlameEngineerEntity;
import com.renribex.entity.ProfessorPillagerRiflemanEntity;
import com.renribex.entity.ProfessorPillagerWarriorEntity;
import com.renribex.entity.ProfessorQuartermasterEntity;
import com.renribex.entity.ProfessorRavagerEntity;
import com.renribex.entity.ProfessorVindicatorEntity;
import com.renribex.entity.ProfessorWitchEntity;
import com.renribex.entity.PsionicOrcEntity;
import com.renribex.entity.RiceCookerBombEntity;
import com.renribex.entity.ShieldDroneEntity;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.entity.TacticalOrcEntity;
import com.renribex.entity.TrollEntity;
import com.renribex.item.exoskeleton.ExoskeletonAmmo;
import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.item.exoskeleton.OrcExoskeletonItem;
import com.renribex.network.ModNetwork;
import com.renribex.network.SelectionSyncPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Only static handlers sit here; each nested class carries its own annotation, so it is subscribed
 * separately.
 */
@EventBusSubscriber(modid = "renribex")
public class ModEvents {

    /**
     * Each put pairs a registered type with its finished attribute set, and every living entity
     * type in ModEntities needs an entry here. Adding a new mob means adding a put with its
     * builder, or the type has no attributes to spawn with.
     */
    @SubscribeEvent
    public static void onRegisterAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.PSIONIC_ORC.get(), PsionicOrcEntity.createAttributes().build());
        event.put(ModEntities.TACTICAL_ORC.get(), TacticalOrcEntity.createAttributes().build());
        event.put(ModEntities.GOBLIN.get(), GoblinEntity.createAttributes().build());
        event.put(ModEntities.GOBLIN_THROWER.get(), GoblinThrowerEntity.createAttributes().build());
        event.put(ModEntities.GOBLIN_ASSAULT.get(), GoblinAssaultEntity.createAttributes().build());
        event.put(ModEntities.GOBLIN_RIOT.get(), GoblinRiotEntity.createAttributes().build());
        event.put(ModEntities.GOBLIN_CAPTAIN.get(), GoblinCaptainEntity.createAttributes().build());
        event.put(ModEntities.ORC_WAVEBREAKER.get(), OrcWavebreakerEntity.createAttributes().build());
        event.put(ModEntities.SHIP_ANCHOR.get(), OrcShipAnchorEntity.createAttributes().build());
        event.put(ModEntities.BULLETPROOF_GLASS.get(), BulletproofGlassEntity.createAttributes().build());
        event.put(ModEntities.PROFESSOR_COVER.get(), ProfessorCoverEntity.createAttributes().build());
        event.put(ModEntities.MINE.get(), OrcMineEntity.createAttributes().build());
        event.put(ModEntities.LANDSMINE.get(), OrcLandmineEntity.createAttributes().build());
        event.put(ModEntities.RICE_COOKER_BOMB.get(), RiceCookerBombEntity.createAttributes().build());
        event.put(ModEntities.ORC_PORTAL.get(), OrcPortalEntity.createAttributes().build());
        event.put(ModEntities.ORC_HIVE.get(), OrcHiveEntity.createAttributes().build());
        event.put(ModEntities.ORB_POD.get(), OrbPodEntity.createAttributes().build());
        event.put(ModEntities.ORC_SUBMARINE.get(), OrcSubmarineEntity.createAttributes().build());
        event.put(ModEntities.ORC_SPEEDBOAT.get(), OrcSpeedboatEntity.createAttributes().build());
        event.put(ModEntities.ORC_WOODEN_BOAT.get(), OrcWoodenBoatEntity.createAttributes().build());
        event.put(ModEntities.GOBLIN_BAZOOKA.get(), GoblinBazookaEntity.createAttributes().build());
        event.put(ModEntities.GOBLIN_BOMBER.get(), GoblinBomberEntity.createAttributes().build());
        event.put(ModEntities.ORC_SAILOR_SWING_ROPE.get(), OrcSailorSwingRopeEntity.createAttributes().build());
        event.put(ModEntities.ORC_TURRET.get(), OrcTurretEntity.createAttributes().build());
        event.put(ModEntities.ORC_TURRET_WEAPON.get(), OrcTurretWeaponEntity.createAttributes().build());
        event.put(ModEntities.ORC_RAFT.get(), OrcRaftEntity.createAttributes().build());
        event.put(ModEntities.RAFT_GUNNER.get(), OrcRaftGunnerEntity.createAttributes().build());
        event.put(ModEntities.PRIMITIVE_ORC_SCIMITAR.get(), PrimitiveOrcScimitarEntity.createAttributes().build());
        event.put(ModEntities.PRIMITIVE_ORC_SCIMITAR_MADDOG.get(), PrimitiveOrcScimitarMadDogEntity.createAttributes().build());
        event.put(ModEntities.ORC_WATER_GHOST.get(), OrcWaterGhostEntity.createAttributes().build());
        event.put(ModEntities.SEA_INVADER.get(), OrcSeaInvaderEntity.createAttributes().build());
        event.put(ModEntities.ORC_SAILOR.get(), OrcSailorEntity.createAttributes().build());
        event.put(ModEntities.ORC_FIRST_MATE.get(), OrcFirstMateEntity.createAttributes().build());
        event.put(ModEntities.GATLING_HERMIT_CRAB_RIDER.get(), GatlingHermitCrabRiderEntity.createAttributes().build());
        event.put(ModEntities.LAND_SHIP.get(), LandShipEntity.createAttributes().build());
        event.put(ModEntities.PRIMITIVE_ORC.get(), PrimitiveOrcEntity.createAttributes().build());
        event.put(ModEntities.PRIMITIVE_ORC_SHOOTER.get(), PrimitiveOrcShooterEntity.createAttributes().build());
        event.put(ModEntities.PRIMITIVE_ORC_CANNONEER.get(), PrimitiveOrcCannoneerEntity.createAttributes().build());
        event.put(ModEntities.PRIMITIVE_ORC_MORTAR_PASSENGER.get(), PrimitiveOrcMortarPassengerEntity.createAttributes().build());
        event.put(ModEntities.PRIMITIVE_ORC_SHAMAN.get(), PrimitiveOrcShamanEntity.createAttributes().build());
        event.put(ModEntities.ORC_REAPER.get(), OrcReaperEntity.createAttributes().build());
        event.put(ModEntities.ORC_GHOST.get(), OrcGhostEntity.createAttributes().build());
        event.put(ModEntities.ORC_ZOMBIE_SLAYER.get(), OrcZombieSlayerEntity.createAttributes().build());
        event.put(ModEntities.ORC_WOLFPELT.get(), OrcWolfpeltEntity.createAttributes().build());
        event.put(ModEntities.ORC_BLOODLINE_HUNTER.get(), OrcBloodlineHunterEntity.createAttributes().build());
        event.put(ModEntities.BLOODLINE_HUNTER_FEIGN.get(), BloodlineHunterFeignEntity.createAttributes().build());
        event.put(ModEntities.ORC_MARAUDER.get(), OrcMarauderEntity.createAttributes().build());
        event.put(ModEntities.ORC_BUTCHER.get(), OrcButcherEntity.createAttributes().build());
        event.put(ModEntities.TROLL.get(), TrollEntity.createAttributes().build());
        event.put(ModEntities.ORC_DART_DRONE.get(), DartDroneEntity.createAttributes().build());
        event.put(ModEntities.ORC_DART_SONAR_DRONE.get(), DartSonarDroneEntity.createAttributes().build());
        event.put(ModEntities.ORC_PHANTOM_DRONE.get(), PhantomDroneEntity.createAttributes().build());
        event.put(ModEntities.ORC_SHIELD_DRONE.get(), ShieldDroneEntity.createAttributes().build());
        event.put(ModEntities.SMILING_PROFESSOR.get(), SmilingProfessorEntity.createAttributes().build());
        // A later add on the builder sets that attribute's base, so 128 is the follow range base
        // here. The faction follow range multiplier then scales this value on join: with a
        // multiplier of 1.5 the result is 128 + 128 * 0.5 = 192.
        event.put(ModEntities.PROFESSOR_PILLAGER.get(), ProfessorPillagerEntity.createProfessorAttributes().add(Attributes.FOLLOW_RANGE, 128.0).build());
        event.put(ModEntities.PROFESSOR_VINDICATOR.get(), ProfessorVindicatorEntity.createProfessorAttributes().add(Attributes.FOLLOW_RANGE, 128.0).build());
        event.put(ModEntities.PROFESSOR_WITCH.get(), ProfessorWitchEntity.createProfessorAttributes().add(Attributes.FOLLOW_RANGE, 128.0).build());
        event.put(ModEntities.PROFESSOR_PILLAGER_WARRIOR.get(), ProfessorPillagerWarriorEntity.createProfessorAttributes().add(Attributes.FOLLOW_RANGE, 128.0).build());
        // Besides follow range, this type gets attack damage and attack speed bases, which the
        // faction multipliers also scale. For example, an attack damage multiplier of 1.2 gives 25
        // + 25 * 0.2 = 30.
        event.put(ModEntities.PROFESSOR_IRON_GOLEM.get(), ProfessorIronGolemEntity.createProfessorAttributes().add(Attributes.ATTACK_DAMAGE, 25.0).add(Attributes.ATTACK_SPEED, 2.0).add(Attributes.FOLLOW_RANGE, 128.0).build());
        event.put(ModEntities.PROFESSOR_QUARTERMASTER.get(), ProfessorQuartermasterEntity.createProfessorAttributes().add(Attributes.FOLLOW_RANGE, 128.0).build());
        event.put(ModEntities.PROFESSOR_EVOKER.get(), ProfessorEvokerEntity.createProfessorAttributes().add(Attributes.FOLLOW_RANGE, 128.0).build());
        event.put(ModEntities.PROFESSOR_ILLUSIONER.get(), ProfessorIllusionerEntity.createProfessorAttributes().add(Attributes.FOLLOW_RANGE, 128.0).build());
        event.put(ModEntities.PROFESSOR_RAVAGER.get(), ProfessorRavagerEntity.createProfessorAttributes().add(Attributes.FOLLOW_RANGE, 128.0).build());
        // This type uses createAttributes rather than createProfessorAttributes and gets no follow
        // range override.
        event.put(ModEntities.PROFESSOR_CONSTRUCT.get(), ProfessorConstructEntity.createAttributes().build());
        // This entry and the three below take createProfessorAttributes as is, with no 128 follow
        // range added, so their follow range is whatever that builder sets.
        event.put(ModEntities.PROFESSOR_PILLAGER_RIFLEMAN.get(), ProfessorPillagerRiflemanEntity.createProfessorAttributes().build());
        event.put(ModEntities.PROFESSOR_LASER_CARBINE.get(), ProfessorLaserCarbineEntity.createProfessorAttributes().build());
        event.put(ModEntities.PROFESSOR_PILLAGER_ASSAULT_ENGINEER.get(), ProfessorPillagerAssaultEngineerEntity.createProfessorAttributes().build());
        event.put(ModEntities.PROFESSOR_PILLAGER_FLAME_ENGINEER.get(), ProfessorPillagerFlameEngineerEntity.createProfessorAttributes().build());
    }

    /**
     * Applies configured health multipliers to mobs when they join a level (server side only).
     * Professor faction mobs additionally get their faction stat multipliers and navigation tweaks.
     *
     * Uses ADD_MULTIPLIED_BASE modifiers on MAX_HEALTH so that each mob's max health
     * equals its base max health * config multiplier. The modifier is added or replaced
     * on each join to keep the effect up-to-date after config changes.
     */
    @EventBusSubscriber(modid = "renribex")
    public static class HealthConfigEvents {

        /**
         * One id for the general per-type health scaling. Because addOrReplacePermanentModifier is
         * keyed by this id, a mob that joins again has its modifier replaced rather than stacked.
         */
        private static final ResourceLocation HEALTH_MODIFIER_ID =
                ResourceLocation.fromNamespaceAndPath("renribex", "health_modifier");

        /**
         * Which types count as professor faction comes from this entity type tag's data, not from
         * class checks. Both professor steps test it separately.
         */
        private static final TagKey<EntityType<?>> PROFESSOR_FACTION_TAG = TagKey.create(
                BuiltInRegistries.ENTITY_TYPE.key(),
                ResourceLocation.fromNamespaceAndPath("renribex", "professor_faction"));

        /** Dedicated modifier ids for professor faction stats — never shared with general mob health scaling. */
        private static final ResourceLocation PF_HEALTH_MOD_ID =
                ResourceLocation.fromNamespaceAndPath("renribex", "pf_health_mod");
        /**
         * Each attribute has its own id, so removing one modifier leaves the others alone. Because
         * the faction health id differs from HEALTH_MODIFIER_ID, both health modifiers stack
         * additively on the base. For example, base 40 with faction 1.5 (+0.5) and general 2.0
         * (+1.0) gives 40 + 20 + 40 = 100, not 40 * 1.5 * 2 = 120.
         */
        private static final ResourceLocation PF_ATTACK_DAMAGE_MOD_ID =
                ResourceLocation.fromNamespaceAndPath("renribex", "pf_attack_damage_mod");
        private static final ResourceLocation PF_ATTACK_SPEED_MOD_ID =
                ResourceLocation.fromNamespaceAndPath("renribex", "pf_attack_speed_mod");
        private static final ResourceLocation PF_FOLLOW_RANGE_MOD_ID =
                ResourceLocation.fromNamespaceAndPath("renribex", "pf_follow_range_mod");

        /**
         * Re-applies config every time an entity is added to a level, including loads from disk
         * and dimension changes, so a changed config takes effect the next time each mob joins.
         */
        @SubscribeEvent
        public static void onEntityJoin(EntityJoinLevelEvent event) {
            // Client-side copies are skipped; attributes and health are only changed on the server
            // level.
            if (event.getLevel().isClientSide()) return;
            // Entities that are not living have no attribute map.
            if (!(event.getEntity() instanceof LivingEntity le)) return;
            // Both professor steps run before the type key and max health lookups, so they still
            // apply when the general health step returns early.
            applyProfessorFactionAttributes(le);
            applyProfessorNavigation(le);

            // Only the path is used as the config key, with the namespace dropped. Another mod's
            // type with the same path would therefore read the same multiplier entry.
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(le.getType());
            // A type with no registry key gets the professor steps above but no general health
            // scaling.
            if (key == null) return;
            String id = key.getPath();

            // A result of exactly 1.0 selects the removal branch below; any other value is applied
            // as a modifier.
            double mult = OrcConfig.healthMultiplier(id);

            AttributeInstance maxHp = le.getAttribute(Attributes.MAX_HEALTH);
            // Living entities without a max health attribute are left unchanged.
            if (maxHp == null) return;

            if (mult == 1.0) {
                // No change needed — remove any previously-applied modifier so entities
                // revert to their intended default health if the config is reverted.
                if (maxHp.getModifier(HEALTH_MODIFIER_ID) != null) {
                    maxHp.removeModifier(HEALTH_MODIFIER_ID);
                    // Removing the modifier lowers max health, so current health is capped to it.
                    // For example, base 30 at multiplier 2 gives 60/60; after removal the max is
                    // 30 and health is set to 30.
                    le.setHealth(Math.min(le.getHealth(), le.getMaxHealth()));
                }
                return;
            }

            // Checked before the replace, because afterwards the modifier always exists and a
            // first-time add could no longer be told apart.
            boolean hadHealthMod = maxHp.getModifier(HEALTH_MODIFIER_ID) != null;
            // The amount is mult - 1 under ADD_MULTIPLIED_BASE, so the result is base * mult when
            // this is the only such modifier. For example, mult 2.5 on base 20 gives +1.5 and 20 +
            // 30 = 50; mult 0.5 gives -0.5 and 10.
            maxHp.addOrReplacePermanentModifier(new AttributeModifier(
                    HEALTH_MODIFIER_ID,
                    mult - 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // This refill runs only when the modifier is first added. A damaged mob that is added
            // to the level again keeps its current health.
            if (!hadHealthMod) le.setHealth(le.getMaxHealth());
        }

        /**
         * Reads the four faction multipliers on every join, so the values in effect are those of
         * the current config at that moment. Types outside the tag are returned from untouched.
         */
        private static void applyProfessorFactionAttributes(LivingEntity le) {
            if (!le.getType().is(PROFESSOR_FACTION_TAG)) {
                return;
            }
            double healthMult = OrcConfig.PROFESSOR_FACTION_HEALTH_MULT.get();
            double adMult = OrcConfig.PROFESSOR_FACTION_ATTACK_DAMAGE_MULT.get();
            double asMult = OrcConfig.PROFESSOR_FACTION_ATTACK_SPEED_MULT.get();
            double frMult = OrcConfig.PROFESSOR_FACTION_FOLLOW_RANGE_MULT.get();

            // Recorded before the helper runs, for the same reason as hadHealthMod: after the
            // helper, the modifier's presence no longer shows whether it was newly added.
            boolean hadPfHealth = le.getAttribute(Attributes.MAX_HEALTH) != null
                    && le.getAttribute(Attributes.MAX_HEALTH).getModifier(PF_HEALTH_MOD_ID) != null;
            // Each helper call skips an attribute the entity lacks. A faction mob without attack
            // damage still gets its health and follow range scaled.
            applyAttributeMultiplier(le, Attributes.MAX_HEALTH, PF_HEALTH_MOD_ID, healthMult);
            applyAttributeMultiplier(le, Attributes.ATTACK_DAMAGE, PF_ATTACK_DAMAGE_MOD_ID, adMult);
            applyAttributeMultiplier(le, Attributes.ATTACK_SPEED, PF_ATTACK_SPEED_MOD_ID, asMult);
            applyAttributeMultiplier(le, Attributes.FOLLOW_RANGE, PF_FOLLOW_RANGE_MOD_ID, frMult);

            // The faction refill happens only when the faction health modifier is newly added. The
            // general health step below can still refill or clamp health again afterwards.
            if (healthMult != 1.0 && le.getAttribute(Attributes.MAX_HEALTH) != null
                    && le.getAttribute(Attributes.MAX_HEALTH).getModifier(PF_HEALTH_MOD_ID) != null
                    && !hadPfHealth) {
                le.setHealth(le.getMaxHealth());
            }
        }

        /**
         * Shared by the four faction stats. A multiplier of 1.0 removes the modifier, so reverting
         * the config restores the base. Any other value replaces it with mult - 1 under
         * ADD_MULTIPLIED_BASE; for example, 0.75 on a 128 follow range gives -0.25 and 96. Unlike
         * the general health path, it never touches current health.
         */
        private static void applyAttributeMultiplier(
                LivingEntity le, Holder<Attribute> attr, ResourceLocation id, double mult) {
            AttributeInstance ai = le.getAttribute(attr);
            if (ai == null) {
                return;
            }
            if (mult == 1.0) {
                if (ai.getModifier(id) != null) {
                    ai.removeModifier(id);
                }
                return;
            }
            ai.addOrReplacePermanentModifier(new AttributeModifier(
                    id,
                    mult - 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }

        /** Professor faction: open doors and gates so ground walkers can enter buildings. */
        private static void applyProfessorNavigation(LivingEntity le) {
            // Returns for types outside the tag, like the faction attribute step.
            if (!le.getType().is(PROFESSOR_FACTION_TAG)) {
                return;
            }
            // Navigation and the goal selector exist only on Mob; other living entities in the tag
            // are skipped.
            if (!(le instanceof Mob mob)) {
                return;
            }
            // Slightly higher auto step so lips of walls / ramp leads are easier to walk up.
            AttributeInstance stepAttr =
                    mob.getAttribute(Attributes.STEP_HEIGHT);
            // The amount is computed from the current value, including other modifiers, so the
            // total lands at exactly 1.5 when added. For example, 0.6 gives +0.9. On later joins
            // the value is already 1.5, so the check keeps the same-id modifier from being added
            // again.
            if (stepAttr != null && stepAttr.getValue() < 1.5) {
                stepAttr.addPermanentModifier(new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath("renribex", "professor_step_height"),
                        1.5 - stepAttr.getValue(),
                        AttributeModifier.Operation.ADD_VALUE));
            }
            // Only ground navigation gets the door and fence flags; other navigation kinds are
            // left as they are.
            if (mob.getNavigation() instanceof GroundPathNavigation ground) {
                ground.setCanOpenDoors(true);
                ground.setCanPassDoors(true);
                ground.setCanWalkOverFences(true);
            }
            // High priority so gate opening runs ahead of most other goals.
            mob.goalSelector.addGoal(1, new ProfessorOpenGateGoal(mob));
        }
    }

    /** Starter exoskeleton: given with the chest grapple module once per player (persistent flag). */
    @EventBusSubscriber(modid = "renribex")
    public static class StarterExoEvents {

        /**
         * Key in the player's persistent data. Once true, the login handler never gives another
         * exoskeleton.
         */
        private static final String GIVEN_KEY = "renribex_exo_starter_given";

        @SubscribeEvent
        public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // After the client check, the player entity on the server side is a ServerPlayer,
            // which the cast relies on.
            if (event.getEntity().level().isClientSide()) return;
            ServerPlayer player = (ServerPlayer) event.getEntity();

            // Called on every login, before the selection restore and starter check.
            ExoskeletonAmmo.fillOnLogin(player);

            // Restore per-slot module selections and sync them to the client
            ExoskeletonGrappleHandler.restoreSelections(player);
            // The sync packet takes exactly six selections, read from indexes 0 through 5, so the
            // returned array must have at least six entries.
            String[] sel = ExoskeletonGrappleHandler.getSelectionForSync(player);
            ModNetwork.sendToPlayer(player, new SelectionSyncPacket(
                    sel[0], sel[1], sel[2], sel[3], sel[4], sel[5]));

            // The flag is read and written directly on the player's persistent tag.
            CompoundTag pd = player.getPersistentData();
            // A player who already holds an exoskeleton is marked as given without getting
            // another. This also covers players who got one before the flag existed.
            if (hasExoOnPlayer(player)) {
                pd.putBoolean(GIVEN_KEY, true);
            } else if (!pd.getBoolean(GIVEN_KEY)) {
                // The flag is set before the item is built. Whether the stack is added or dropped,
                // the player receives exactly one starter exoskeleton.
                pd.putBoolean(GIVEN_KEY, true);
                ItemStack exo = new ItemStack(ModItems.ORC_EXOSKELETON.get());
                // If no module is registered under this id, the exoskeleton is given without the
                // grapple rather than failing.
                ExoskeletonModules.Module grapple = ExoskeletonModules.byId("chest_grapple");
                if (grapple != null) {
                    ExoskeletonModules.addModule(exo, ExoskeletonModules.Part.CHEST, grapple);
                }
                // When the inventory has no room, the stack is dropped into the world at the
                // player instead.
                if (!player.addItem(exo)) {
                    player.drop(exo, false);
                }
            }

            // Exoskeleton tip shown on every login.
            player.sendSystemMessage(Component.translatable("message.renribex.exo_login_tip")
                    .withStyle(ChatFormatting.GOLD));
        }

        /**
         * Fires when a new player entity replaces the old one, as on respawn. Only a true flag is
         * copied; a player who never got the kit keeps the default false.
         */
        @SubscribeEvent
        public static void onPlayerClone(PlayerEvent.Clone event) {
            // Persistent data does not pass to the player made on respawn, so the flag is carried
            // over; without it a player who died and lost the exoskeleton would get another.
            if (event.getOriginal().getPersistentData().getBoolean(GIVEN_KEY)) {
                event.getEntity().getPersistentData().putBoolean(GIVEN_KEY, true);
            }
        }

        /**
         * The scan runs over every slot of the player inventory, which includes armor and offhand
         * slots, so a worn exoskeleton counts. The ender chest and other containers are not
         * checked.
         */
        private static boolean hasExoOnPlayer(ServerPlayer player) {
            for (int i = 0; i < player.getInventory().getContainerSize(); ++i) {
                if (player.getInventory().getItem(i).getItem() instanceof OrcExoskeletonItem) {
                    return true;
                }
            }
            return false;
        }
    }
}
