/*
 * Declares every entity type the mod adds and registers each one under the renribex namespace
 * through a single deferred register. Each public field pairs a registry path with a supplier that
 * configures an EntityType.Builder. Some suppliers build inline from a constructor reference, a
 * MobCategory and a hitbox; others start from a static builder that the entity class provides.
 * Every supplier then sets network tracking, sometimes the sync interval, and calls build with the
 * same path string. The suppliers run only when the register fires during registry loading, and
 * other code reaches the finished types through each holder's get().
 */
package com.renribex;

import com.renribex.entity.ArcherArrowEntity;
import com.renribex.entity.BlindingSmokeBombEntity;
import com.renribex.entity.BlockSmashEntity;
import com.renribex.entity.BloodlineBoltEntity;
import com.renribex.entity.BloodlineHunterFeignEntity;
import com.renribex.entity.BulletproofGlassEntity;
import com.renribex.entity.CannonBallEntity;
import com.renribex.entity.DartDroneEntity;
import com.renribex.entity.DartEntity;
import com.renribex.entity.DartSonarDroneEntity;
import com.renribex.entity.DoomGrenadeEntity;
import com.renribex.entity.DustSmokeBombEntity;
import com.renribex.entity.ExoBoomerangShieldEntity;
import com.renribex.entity.ExoThrowingKnifeEntity;
import com.renribex.entity.GatlingHermitCrabRiderEntity;
import com.renribex.entity.GoblinAssaultEntity;
import com.renribex.entity.GoblinBazookaEntity;
import com.renribex.entity.GoblinBomberEntity;
import com.renribex.entity.GoblinCaptainEntity;
import com.renribex.entity.GoblinEntity;
import com.renribex.entity.GoblinRiotEntity;
import com.renribex.entity.GoblinThrowerEntity;
import com.renribex.entity.GrenadeEntity;
import com.renribex.entity.HighExplosiveGrenadeEntity;
import com.renribex.entity.HolyGrenadeEntity;
import com.renribex.entity.JetboardEntity;
import com.renribex.entity.LandShipEntity;
import com.renribex.entity.LaserBeamEntity;
import com.renribex.entity.OrbPodEntity;
import com.renribex.entity.OrcBloodlineHunterEntity;
import com.renribex.entity.OrcBulletEntity;
import com.renribex.entity.OrcButcherEntity;
import com.renribex.entity.OrcFirstMateBarrelEntity;
import com.renribex.entity.OrcFirstMateEntity;
import com.renribex.entity.OrcGhostEmpEntity;
import com.renribex.entity.OrcGhostEntity;
import com.renribex.entity.OrcGhostSniperBulletEntity;
import com.renribex.entity.OrcGrappleHookEntity;
import com.renribex.entity.OrcHarpoonEntity;
import com.renribex.entity.OrcHiveEntity;
import com.renribex.entity.OrcLandmineEntity;
import com.renribex.entity.OrcMarauderEntity;
import com.renribex.entity.OrcMarauderShellEntity;
import com.renribex.entity.OrcMineEntity;
import com.renribex.entity.OrcMortarBombEntity;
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
import com.renribex.entity.OrcTorpedoEntity;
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
import com.renribex.entity.ProfessorFlameBulletEntity;
import com.renribex.entity.ProfessorIllusionerEntity;
import com.renribex.entity.ProfessorIronGolemEntity;
import com.renribex.entity.ProfessorLaserCarbineEntity;
import com.renribex.entity.ProfessorMagicBoltEntity;
import com.renribex.entity.ProfessorPillagerAssaultEngineerEntity;
import com.renribex.entity.ProfessorPillagerEntity;
import com.renribex.entity.ProfessorPillagerFlameEngineerEntity;
import com.renribex.entity.ProfessorPillagerRiflemanEntity;
import com.renribex.entity.ProfessorPillagerWarriorEntity;
import com.renribex.entity.ProfessorQuartermasterEntity;
import com.renribex.entity.ProfessorRavagerEntity;
import com.renribex.entity.ProfessorVindicatorEntity;
import com.renribex.entity.ProfessorWitchEntity;
import com.renribex.entity.PsionicBoltEntity;
import com.renribex.entity.PsionicOrcEntity;
import com.renribex.entity.RiceCookerBombEntity;
import com.renribex.entity.ShieldDroneEntity;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.entity.SpaceBladeEntity;
import com.renribex.entity.SpaceFragment2Entity;
import com.renribex.entity.SpaceFragmentEntity;
import com.renribex.entity.TacticalOrcEntity;
import com.renribex.entity.ThrowingKnifeEntity;
import com.renribex.entity.TrollEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static fields initialize top to bottom, so ENTITY_TYPES must stay declared above every holder;
 * otherwise register would be invoked on a null field during class initialization. Touching
 * ENTITY_TYPES loads the class and runs every register call below it, in field order, so all
 * holders exist before the register is attached to the bus. Registering two holders under the same
 * path makes DeferredRegister throw IllegalArgumentException while the class loads.
 */
public class ModEntities {

    /**
     * Every entity type of the mod goes through this one register under the "renribex"
     * namespace, so each path below becomes an id such as renribex:goblin. Nothing here exists
     * until this register is attached to the mod event bus. Until the registry event has run,
     * calling get() on any holder below fails. Saved entities store the full id, so renaming a
     * path orphans entities of that type already in existing worlds.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "renribex");

    // ===== ORCS =====
    public static final DeferredHolder<EntityType<?>, EntityType<PsionicOrcEntity>> PSIONIC_ORC =
            ENTITY_TYPES.register("primitive_orc_psionic", () ->
                    EntityType.Builder.of(PsionicOrcEntity::new, MobCategory.MONSTER)
                            .sized(0.8F, 1.9F)
                            .clientTrackingRange(8)
                            .build("primitive_orc_psionic")
            );

    /**
     * Uses the same 0.8 by 1.9 box as the psionic orc above, 0.2 wider than a player's 0.6. The
     * tracking range is counted in chunks: 8 chunks times 16 gives a 128-block radius for sending
     * this mob to clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TacticalOrcEntity>> TACTICAL_ORC =
            ENTITY_TYPES.register("primitive_orc_tactical", () ->
                    EntityType.Builder.of(TacticalOrcEntity::new, MobCategory.MONSTER)
                            .sized(0.8F, 1.9F)
                            .clientTrackingRange(8)
                            .build("primitive_orc_tactical")
            );

    /**
     * The box is 0.5 wide and 1.2 tall, so this mob fits under a ceiling 1.5 blocks high, such as
     * a slab, where a 1.8-tall player cannot stand.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinEntity>> GOBLIN =
            ENTITY_TYPES.register("goblin", () ->
                    EntityType.Builder.of(GoblinEntity::new, MobCategory.MONSTER)
                            .sized(0.5F, 1.2F)
                            .clientTrackingRange(8)
                            .build("goblin")
            );

    /**
     * Shares the plain goblin's 0.5 by 1.2 box and its 8-chunk range, so swapping one variant for
     * the other does not change which gaps it can path through.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinThrowerEntity>> GOBLIN_THROWER =
            ENTITY_TYPES.register("goblin_thrower", () ->
                    EntityType.Builder.of(GoblinThrowerEntity::new, MobCategory.MONSTER)
                            .sized(0.5F, 1.2F)
                            .clientTrackingRange(8)
                            .build("goblin_thrower")
            );

    /**
     * The factory, category and hitbox all come from GoblinAssaultEntity.entityTypeBuilder(), so a
     * size change belongs in that class. This line only sets tracking to 10 chunks, a 160-block
     * radius, and builds.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinAssaultEntity>> GOBLIN_ASSAULT =
            ENTITY_TYPES.register("goblin_assault", () ->
                    GoblinAssaultEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("goblin_assault")
            );

    /**
     * On a standard builder the last call to a setter wins, so the 10-chunk range set here
     * replaces any range the class builder may have chosen.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinRiotEntity>> GOBLIN_RIOT =
            ENTITY_TYPES.register("goblin_riot", () ->
                    GoblinRiotEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("goblin_riot")
            );

    /**
     * At 0.6 by 1.5, the captain's box is larger than the 0.5 by 1.2 box of the goblins above. Its
     * 10-chunk range also reaches 32 blocks farther than their 8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinCaptainEntity>> GOBLIN_CAPTAIN =
            ENTITY_TYPES.register("goblin_captain", () ->
                    EntityType.Builder.of(GoblinCaptainEntity::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.5F)
                            .clientTrackingRange(10)
                            .build("goblin_captain")
            );

    /**
     * The explicit type witness fixes the builder's type parameter, so build returns
     * EntityType<ThrowingKnifeEntity> and matches the holder's second type argument. MISC keeps
     * this type out of natural spawning, because the spawner skips that category entirely.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrowingKnifeEntity>> THROWING_KNIFE =
            ENTITY_TYPES.register("throwing_knife", () ->
                    EntityType.Builder.<ThrowingKnifeEntity>of(ThrowingKnifeEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(8)
                            .build("throwing_knife")
            );

    /**
     * Same 0.25 cube and 8-chunk range as the plain throwing knife. Only the constructed class
     * differs, and it is stored under its own id, renribex:exo_throwing_knife.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ExoThrowingKnifeEntity>> EXO_THROWING_KNIFE =
            ENTITY_TYPES.register("exo_throwing_knife", () ->
                    EntityType.Builder.<ExoThrowingKnifeEntity>of(ExoThrowingKnifeEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(8)
                            .build("exo_throwing_knife")
            );

    /**
     * The 1.0 by 1.0 box makes a 1 by 1 by 1 block volume. Tracking at 10 chunks keeps it visible
     * to clients out to 160 blocks, compared with 128 for the knives.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ExoBoomerangShieldEntity>> EXO_BOOMERANG_SHIELD =
            ENTITY_TYPES.register("exo_boomerang_shield", () ->
                    EntityType.Builder.<ExoBoomerangShieldEntity>of(ExoBoomerangShieldEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(10)
                            .build("exo_boomerang_shield")
            );

    /**
     * The width applies to both horizontal axes, so the box is a 2 by 2 footprint that is 3 blocks
     * tall. With MISC, natural spawning never creates it, so instances appear only when code
     * spawns them.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcPortalEntity>> ORC_PORTAL =
            ENTITY_TYPES.register("orc_portal", () ->
                    EntityType.Builder.of(OrcPortalEntity::new, MobCategory.MISC)
                            .sized(2.0F, 3.0F)
                            .clientTrackingRange(10)
                            .build("orc_portal")
            );

    /**
     * Box of 1.0 by 1.5 in the MISC category, so it is neither spawned nor counted by the natural
     * spawner.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcHiveEntity>> ORC_HIVE =
            ENTITY_TYPES.register("orc_hive", () ->
                    EntityType.Builder.of(OrcHiveEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.5F)
                            .clientTrackingRange(10)
                            .build("orc_hive")
            );

    /**
     * At 3.4 blocks, this is the tallest of the boxes sized directly in this file. The 1.6 width
     * gives a 1.6 by 1.6 footprint.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrbPodEntity>> ORB_POD =
            ENTITY_TYPES.register("orb_pod", () ->
                    EntityType.Builder.of(OrbPodEntity::new, MobCategory.MISC)
                            .sized(1.6F, 3.4F)
                            .clientTrackingRange(10)
                            .build("orb_pod")
            );


    // ===== ORC VEHICLES / ENTITIES =====
    public static final DeferredHolder<EntityType<?>, EntityType<OrcSubmarineEntity>> ORC_SUBMARINE =
            ENTITY_TYPES.register("orc_submarine", () ->
                    OrcSubmarineEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("orc_submarine")
            );

    /**
     * Category and hitbox come from OrcSpeedboatEntity.entityTypeBuilder(); this supplier adds
     * only a 10-chunk range, a 160-block radius.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcSpeedboatEntity>> ORC_SPEEDBOAT =
            ENTITY_TYPES.register("orc_speedboat", () ->
                    OrcSpeedboatEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("orc_speedboat")
            );

    /**
     * Same pattern as the speedboat. The class builder decides the size, and this line sets
     * tracking to 160 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcWoodenBoatEntity>> ORC_WOODEN_BOAT =
            ENTITY_TYPES.register("orc_wooden_boat", () ->
                    OrcWoodenBoatEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("orc_wooden_boat")
            );

    /**
     * Built from GoblinBazookaEntity's own builder, with tracking widened to 10 chunks before
     * build.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinBazookaEntity>> GOBLIN_BAZOOKA =
            ENTITY_TYPES.register("goblin_bazooka", () ->
                    GoblinBazookaEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("goblin_bazooka")
            );

    /**
     * As with the bazooka, size and category live in GoblinBomberEntity; here only the 10-chunk
     * range is added.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinBomberEntity>> GOBLIN_BOMBER =
            ENTITY_TYPES.register("goblin_bomber", () ->
                    GoblinBomberEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("goblin_bomber")
            );

    /**
     * No tracking range is set here, so the value is whatever the class builder holds. If that
     * builder never sets one, the EntityType.Builder default of 5 chunks, an 80-block radius,
     * applies.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcSailorSwingRopeEntity>> ORC_SAILOR_SWING_ROPE =
            ENTITY_TYPES.register("orc_sailor_swing_rope", () ->
                    OrcSailorSwingRopeEntity.entityTypeBuilder()
                            .build("orc_sailor_swing_rope")
            );

    /**
     * Class-provided builder, plus a 10-chunk range set here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcFirstMateEntity>> ORC_FIRST_MATE =
            ENTITY_TYPES.register("orc_first_mate", () ->
                    OrcFirstMateEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("orc_first_mate")
            );

    /**
     * Like the swing rope, it has no range call, so its tracking radius comes entirely from
     * OrcFirstMateBarrelEntity.entityTypeBuilder() or the builder default.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcFirstMateBarrelEntity>> ORC_FIRST_MATE_BARREL =
            ENTITY_TYPES.register("orc_first_mate_barrel", () ->
                    OrcFirstMateBarrelEntity.entityTypeBuilder()
                            .build("orc_first_mate_barrel")
            );

    /**
     * Uses the rider class's own builder, with a 10-chunk range set here before build.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GatlingHermitCrabRiderEntity>> GATLING_HERMIT_CRAB_RIDER =
            ENTITY_TYPES.register("gatling_hermit_crab_rider", () ->
                    GatlingHermitCrabRiderEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("gatling_hermit_crab_rider")
            );

    /**
     * A MONSTER-category box of 1.2 by 1.4: wider than it is tall, unlike the humanoid orcs. Its
     * 12-chunk range sends it to clients out to 192 blocks, the widest range among the inline
     * monster entries.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcWavebreakerEntity>> ORC_WAVEBREAKER =
            ENTITY_TYPES.register("orc_wavebreaker", () ->
                    EntityType.Builder.of(OrcWavebreakerEntity::new, MobCategory.MONSTER)
                            .sized(1.2F, 1.4F)
                            .clientTrackingRange(12)
                            .build("orc_wavebreaker")
            );

    /**
     * Tracking at 12 chunks, 192 blocks, layered on LandShipEntity's builder. The hitbox is set in
     * that class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LandShipEntity>> LAND_SHIP =
            ENTITY_TYPES.register("land_ship", () ->
                    LandShipEntity.entityTypeBuilder()
                            .clientTrackingRange(12)
                            .build("land_ship")
            );

    /**
     * Same 0.8 by 1.9 MONSTER box as the psionic and tactical orcs, but tracked at 10 chunks
     * instead of 8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcSailorEntity>> ORC_SAILOR =
            ENTITY_TYPES.register("orc_sailor", () ->
                    EntityType.Builder.of(OrcSailorEntity::new, MobCategory.MONSTER)
                            .sized(0.8F, 1.9F)
                            .clientTrackingRange(10)
                            .build("orc_sailor")
            );

    /**
     * This type is MONSTER while the landmine type further down is MISC. Natural spawning tallies
     * MONSTER-category entities against its hostile cap and ignores MISC. The 0.5 by 0.3 box lies
     * almost flat.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcMineEntity>> MINE =
            ENTITY_TYPES.register("mine", () ->
                    EntityType.Builder.of(OrcMineEntity::new, MobCategory.MONSTER)
                            .sized(0.5F, 0.3F)
                            .clientTrackingRange(8)
                            .build("mine")
            );

    /**
     * A box width of 4.5 makes a 4.5 by 4.5 square footprint only 1.5 tall. Collision boxes are
     * axis-aligned, so any long shape still collides as that square.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcShipAnchorEntity>> SHIP_ANCHOR =
            ENTITY_TYPES.register("ship_anchor", () ->
                    EntityType.Builder.of(OrcShipAnchorEntity::new, MobCategory.MISC)
                            .sized(4.5F, 1.5F)
                            .clientTrackingRange(8)
                            .build("ship_anchor")
            );

    /**
     * Collides as a 3 by 3 by 2 block volume, because the single width value covers both the x and
     * z axes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BulletproofGlassEntity>> BULLETPROOF_GLASS =
            ENTITY_TYPES.register("bulletproof_glass", () ->
                    EntityType.Builder.of(BulletproofGlassEntity::new, MobCategory.MISC)
                            .sized(3.0F, 2.0F)
                            .clientTrackingRange(10)
                            .build("bulletproof_glass")
            );

    /**
     * Box of 2.5 by 1.3, so its 2.5 by 2.5 footprint is a little higher than one block.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorCoverEntity>> PROFESSOR_COVER =
            ENTITY_TYPES.register("professor_cover", () ->
                    EntityType.Builder.of(ProfessorCoverEntity::new, MobCategory.MISC)
                            .sized(2.5F, 1.3F)
                            .clientTrackingRange(10)
                            .build("professor_cover")
            );

    /**
     * updateInterval(1) sends position and motion to clients every tick, which is every 0.05
     * seconds. The builder default is every 3 ticks, 0.15 seconds, so fast movers look less jumpy
     * at the cost of more packets.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpaceFragmentEntity>> SPACE_FRAGMENT =
            ENTITY_TYPES.register("space_fragment", () ->
                    EntityType.Builder.of(SpaceFragmentEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .updateInterval(1)
                            .clientTrackingRange(10)
                            .build("space_fragment")
            );

    /**
     * Its configuration matches space_fragment field for field. As a separate type with its own
     * id, it can still be told apart by type, for example for its own renderer or saved data.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpaceFragment2Entity>> SPACE_FRAGMENT_2 =
            ENTITY_TYPES.register("space_fragment_2", () ->
                    EntityType.Builder.of(SpaceFragment2Entity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .updateInterval(1)
                            .clientTrackingRange(10)
                            .build("space_fragment_2")
            );

    /**
     * A smaller 0.5 cube, also synced every tick and tracked out to 160 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpaceBladeEntity>> SPACE_BLADE =
            ENTITY_TYPES.register("space_blade", () ->
                    EntityType.Builder.of(SpaceBladeEntity::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .updateInterval(1)
                            .clientTrackingRange(10)
                            .build("space_blade")
            );

    /**
     * A 1.0 cube that is synced every tick, like the space fragments above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlockSmashEntity>> BLOCK_SMASH =
            ENTITY_TYPES.register("block_smash", () ->
                    EntityType.Builder.of(BlockSmashEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .updateInterval(1)
                            .clientTrackingRange(10)
                            .build("block_smash")
            );

    /**
     * Uses the explicit type witness like the knives. The 0.35 cube is a little larger than the
     * 0.25 grenades below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DustSmokeBombEntity>> DUST_SMOKE_BOMB =
            ENTITY_TYPES.register("dust_smoke_bomb", () ->
                    EntityType.Builder.<DustSmokeBombEntity>of(DustSmokeBombEntity::new, MobCategory.MISC)
                            .sized(0.35F, 0.35F)
                            .clientTrackingRange(8)
                            .build("dust_smoke_bomb")
            );

    /**
     * Same 0.35 cube and 8-chunk range as the dust smoke bomb; only the class and the id differ.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlindingSmokeBombEntity>> BLINDING_SMOKE_BOMB =
            ENTITY_TYPES.register("blinding_smoke_bomb", () ->
                    EntityType.Builder.<BlindingSmokeBombEntity>of(BlindingSmokeBombEntity::new, MobCategory.MISC)
                            .sized(0.35F, 0.35F)
                            .clientTrackingRange(8)
                            .build("blinding_smoke_bomb")
            );

    /**
     * The field and class names do not decide the id; the path string does, so this type is saved
     * and looked up as renribex:junk_grenade even though its class is GrenadeEntity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GrenadeEntity>> JUNK_GRENADE =
            ENTITY_TYPES.register("junk_grenade", () ->
                    EntityType.Builder.<GrenadeEntity>of(GrenadeEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(8)
                            .build("junk_grenade")
            );

    /**
     * Grenade configuration: a 0.25 cube, MISC, and an 8-chunk range, so clients within 128 blocks
     * see it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HighExplosiveGrenadeEntity>> HIGH_EXPLOSIVE_GRENADE =
            ENTITY_TYPES.register("high_explosive_grenade", () ->
                    EntityType.Builder.<HighExplosiveGrenadeEntity>of(HighExplosiveGrenadeEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(8)
                            .build("high_explosive_grenade")
            );

    /**
     * Same grenade settings as the two above, with the type bound to DoomGrenadeEntity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DoomGrenadeEntity>> DOOM_GRENADE =
            ENTITY_TYPES.register("doom_grenade", () ->
                    EntityType.Builder.<DoomGrenadeEntity>of(DoomGrenadeEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(8)
                            .build("doom_grenade")
            );

    /**
     * The fourth grenade type has the identical 0.25 box and 8-chunk range. The grenades differ
     * only in the class each supplier constructs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HolyGrenadeEntity>> HOLY_GRENADE =
            ENTITY_TYPES.register("holy_grenade", () ->
                    EntityType.Builder.<HolyGrenadeEntity>of(HolyGrenadeEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(8)
                            .build("holy_grenade")
            );

    /**
     * Hitbox and category come from OrcTurretEntity's builder, and the range here is 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcTurretEntity>> ORC_TURRET =
            ENTITY_TYPES.register("orc_turret", () ->
                    OrcTurretEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("orc_turret")
            );

    /**
     * Registered as its own type apart from the turret, with its own class builder and 10-chunk
     * range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcTurretWeaponEntity>> ORC_TURRET_WEAPON =
            ENTITY_TYPES.register("orc_turret_weapon", () ->
                    OrcTurretWeaponEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("orc_turret_weapon")
            );

    /**
     * The bullet's size and factory come from OrcBulletEntity's builder. It has no updateInterval
     * call here, so any sync rate is set in that class or left at the default.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcBulletEntity>> ORC_BULLET =
            ENTITY_TYPES.register("orc_bullet", () ->
                    OrcBulletEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("orc_bullet")
            );

    /**
     * The box is a thin 0.2 cube. With no updateInterval call, it keeps the builder default of a
     * sync every 3 ticks, unlike the per-tick bolts further down.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LaserBeamEntity>> LASER_BEAM =
            ENTITY_TYPES.register("laser_beam", () ->
                    EntityType.Builder.of(LaserBeamEntity::new, MobCategory.MISC)
                            .sized(0.2F, 0.2F)
                            .clientTrackingRange(10)
                            .build("laser_beam")
            );

    /**
     * Neither range nor interval is set here, so both come from
     * OrcHarpoonEntity.entityTypeBuilder() or fall back to builder defaults.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcHarpoonEntity>> ORC_HARPOON =
            ENTITY_TYPES.register("orc_harpoon", () ->
                    OrcHarpoonEntity.entityTypeBuilder()
                            .build("orc_harpoon")
            );

    /**
     * Like the harpoon, everything except the id comes from the class builder.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcGrappleHookEntity>> ORC_GRAPPLE_HOOK =
            ENTITY_TYPES.register("orc_grapple_hook", () ->
                    OrcGrappleHookEntity.entityTypeBuilder()
                            .build("orc_grapple_hook")
            );

    /**
     * Class builder plus a 10-chunk range, so the ball is tracked out to 160 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CannonBallEntity>> CANNON_BALL =
            ENTITY_TYPES.register("cannon_ball", () ->
                    CannonBallEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("cannon_ball")
            );

    /**
     * ArcherArrowEntity supplies the builder; this supplier sets only the 10-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArcherArrowEntity>> ARCHER_ARROW =
            ENTITY_TYPES.register("archer_arrow", () ->
                    ArcherArrowEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("archer_arrow")
            );

    /**
     * The class builder sets size and category, and tracking here reaches 160 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcTorpedoEntity>> ORC_TORPEDO =
            ENTITY_TYPES.register("orc_torpedo", () ->
                    OrcTorpedoEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("orc_torpedo")
            );

    /**
     * Tracked at 8 chunks, 128 blocks, which is narrower than most class-built projectiles in this
     * file.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PsionicBoltEntity>> PSIONIC_BOLT =
            ENTITY_TYPES.register("psionic_bolt", () ->
                    PsionicBoltEntity.entityTypeBuilder()
                            .clientTrackingRange(8)
                            .build("psionic_bolt")
            );

    /**
     * Builder calls each set a separate field, so calling updateInterval after clientTrackingRange
     * gives the same result as the reverse order. The bomb ends up tracked at 160 blocks and
     * synced every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcMortarBombEntity>> ORC_MORTAR_BOMB =
            ENTITY_TYPES.register("orc_mortar_bomb", () ->
                    OrcMortarBombEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .build("orc_mortar_bomb")
            );

    /**
     * 64 chunks is 1024 blocks, but the server caps each tracking radius at its own view distance
     * times 16. At a view distance of 10, the dart is effectively tracked out to 160 blocks, so
     * the large value means as far as the server loads.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DartEntity>> ORC_DART =
            ENTITY_TYPES.register("orc_dart", () ->
                    DartEntity.entityTypeBuilder()
                            .clientTrackingRange(64)
                            .build("orc_dart")
            );

    /**
     * No range or interval is set here, so both come from DartDroneEntity's builder or the
     * defaults.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DartDroneEntity>> ORC_DART_DRONE =
            ENTITY_TYPES.register("orc_dart_drone", () ->
                    DartDroneEntity.entityTypeBuilder()
                            .build("orc_dart_drone")
            );

    /**
     * Built exactly as the dart drone is: only the id is chosen here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DartSonarDroneEntity>> ORC_DART_SONAR_DRONE =
            ENTITY_TYPES.register("orc_dart_sonar_drone", () ->
                    DartSonarDroneEntity.entityTypeBuilder()
                            .build("orc_dart_sonar_drone")
            );

    /**
     * Class builder with a 10-chunk, 160-block tracking range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcRaftEntity>> ORC_RAFT =
            ENTITY_TYPES.register("orc_raft", () ->
                    OrcRaftEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("orc_raft")
            );

    /**
     * The path has no orc_ prefix, so the saved id is renribex:raft_gunner even though the field
     * and class carry other names.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcRaftGunnerEntity>> RAFT_GUNNER =
            ENTITY_TYPES.register("raft_gunner", () ->
                    OrcRaftGunnerEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("raft_gunner")
            );

    /**
     * The id is renribex:sea_invader. Size comes from OrcSeaInvaderEntity, and the range is 10
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcSeaInvaderEntity>> SEA_INVADER =
            ENTITY_TYPES.register("sea_invader", () ->
                    OrcSeaInvaderEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("sea_invader")
            );

    /**
     * The base primitive orc takes its hitbox from its own class rather than from an inline sized
     * call.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrimitiveOrcEntity>> PRIMITIVE_ORC =
            ENTITY_TYPES.register("primitive_orc", () ->
                    PrimitiveOrcEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("primitive_orc")
            );

    /**
     * Class-built, with tracking at 160 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrollEntity>> TROLL =
            ENTITY_TYPES.register("troll", () ->
                    TrollEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("troll")
            );

    /**
     * Class builder plus a 10-chunk range, like the other primitive variants that provide
     * entityTypeBuilder().
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrimitiveOrcShooterEntity>> PRIMITIVE_ORC_SHOOTER =
            ENTITY_TYPES.register("primitive_orc_shooter", () ->
                    PrimitiveOrcShooterEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("primitive_orc_shooter")
            );

    /**
     * Same pattern: size from the class, and 10-chunk tracking set here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrimitiveOrcCannoneerEntity>> PRIMITIVE_ORC_CANNONEER =
            ENTITY_TYPES.register("primitive_orc_cannoneer", () ->
                    PrimitiveOrcCannoneerEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("primitive_orc_cannoneer")
            );

    /**
     * Class-provided builder with a 10-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrimitiveOrcMortarPassengerEntity>> PRIMITIVE_ORC_MORTAR_PASSENGER =
            ENTITY_TYPES.register("primitive_orc_mortar_passenger", () ->
                    PrimitiveOrcMortarPassengerEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("primitive_orc_mortar_passenger")
            );

    /**
     * Class-provided builder with a 10-chunk range; the id is renribex:primitive_orc_shaman.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrimitiveOrcShamanEntity>> PRIMITIVE_ORC_SHAMAN =
            ENTITY_TYPES.register("primitive_orc_shaman", () ->
                    PrimitiveOrcShamanEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("primitive_orc_shaman")
            );

    /**
     * Unlike the neighbouring primitive variants, this one is sized inline: 0.6 by 1.8, the same
     * box as a player, in the MONSTER category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrimitiveOrcScimitarEntity>> PRIMITIVE_ORC_SCIMITAR =
            ENTITY_TYPES.register("primitive_orc_scimitar", () ->
                    EntityType.Builder.of(PrimitiveOrcScimitarEntity::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(10)
                            .build("primitive_orc_scimitar")
            );

    /**
     * MISC, so natural spawning never places it even though it is sized like a humanoid at 0.6 by
     * 1.95.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmilingProfessorEntity>> SMILING_PROFESSOR =
            ENTITY_TYPES.register("smiling_professor", () ->
                    EntityType.Builder.of(SmilingProfessorEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("smiling_professor")
            );

    /**
     * The bolt's builder comes from its class, and it is tracked at 8 chunks, 128 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorMagicBoltEntity>> PROFESSOR_MAGIC_BOLT =
            ENTITY_TYPES.register("professor_magic_bolt", () ->
                    ProfessorMagicBoltEntity.entityTypeBuilder()
                            .clientTrackingRange(8)
                            .build("professor_magic_bolt")
            );

    /**
     * Box of 0.6 by 1.95, the vanilla illager size. Because it is MISC, it neither spawns
     * naturally nor counts toward a spawn cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorPillagerEntity>> PROFESSOR_PILLAGER =
            ENTITY_TYPES.register("professor_pillager", () ->
                    EntityType.Builder.of(ProfessorPillagerEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(8)
                            .build("professor_pillager")
            );

    /**
     * Same humanoid 0.6 by 1.95 MISC setup and 8-chunk range as the professor pillager.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorVindicatorEntity>> PROFESSOR_VINDICATOR =
            ENTITY_TYPES.register("professor_vindicator", () ->
                    EntityType.Builder.of(ProfessorVindicatorEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(8)
                            .build("professor_vindicator")
            );

    /**
     * Also 0.6 by 1.95 and MISC, tracked out to 128 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorWitchEntity>> PROFESSOR_WITCH =
            ENTITY_TYPES.register("professor_witch", () ->
                    EntityType.Builder.of(ProfessorWitchEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(8)
                            .build("professor_witch")
            );

    /**
     * Matches the other 8-chunk professor humanoids in size and category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorPillagerWarriorEntity>> PROFESSOR_PILLAGER_WARRIOR =
            ENTITY_TYPES.register("professor_pillager_warrior", () ->
                    EntityType.Builder.of(ProfessorPillagerWarriorEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(8)
                            .build("professor_pillager_warrior")
            );

    /**
     * The 1.4 by 2.7 box matches the vanilla iron golem. It is tracked at 10 chunks, while most
     * professor humanoids use 8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorIronGolemEntity>> PROFESSOR_IRON_GOLEM =
            ENTITY_TYPES.register("professor_iron_golem", () ->
                    EntityType.Builder.of(ProfessorIronGolemEntity::new, MobCategory.MISC)
                            .sized(1.4F, 2.7F)
                            .clientTrackingRange(10)
                            .build("professor_iron_golem")
            );

    /**
     * Humanoid box of 0.6 by 1.95 with an 8-chunk range, like the pillager and vindicator entries.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorQuartermasterEntity>> PROFESSOR_QUARTERMASTER =
            ENTITY_TYPES.register("professor_quartermaster", () ->
                    EntityType.Builder.of(ProfessorQuartermasterEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(8)
                            .build("professor_quartermaster")
            );

    /**
     * Shorter than the professor humanoids at 1.5 tall, and tracked out to 160 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorConstructEntity>> PROFESSOR_CONSTRUCT =
            ENTITY_TYPES.register("professor_construct", () ->
                    EntityType.Builder.of(ProfessorConstructEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.5F)
                            .clientTrackingRange(10)
                            .build("professor_construct")
            );

    /**
     * Box of 0.6 by 1.95, MISC, and an 8-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorEvokerEntity>> PROFESSOR_EVOKER =
            ENTITY_TYPES.register("professor_evoker", () ->
                    EntityType.Builder.of(ProfessorEvokerEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(8)
                            .build("professor_evoker")
            );

    /**
     * Same configuration as the evoker entry; only the class and the id differ.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorIllusionerEntity>> PROFESSOR_ILLUSIONER =
            ENTITY_TYPES.register("professor_illusioner", () ->
                    EntityType.Builder.of(ProfessorIllusionerEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(8)
                            .build("professor_illusioner")
            );

    /**
     * The 1.95 by 2.2 box gives a footprint almost 2 by 2 blocks, so it cannot pass through a
     * one-block-wide gap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorRavagerEntity>> PROFESSOR_RAVAGER =
            ENTITY_TYPES.register("professor_ravager", () ->
                    EntityType.Builder.of(ProfessorRavagerEntity::new, MobCategory.MISC)
                            .sized(1.95F, 2.2F)
                            .clientTrackingRange(10)
                            .build("professor_ravager")
            );

    /**
     * Humanoid box, but tracked at 10 chunks, 160 blocks, rather than the 8 used by the earlier
     * professor humanoids.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorPillagerRiflemanEntity>> PROFESSOR_PILLAGER_RIFLEMAN =
            ENTITY_TYPES.register("professor_pillager_rifleman", () ->
                    EntityType.Builder.of(ProfessorPillagerRiflemanEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("professor_pillager_rifleman")
            );

    /**
     * Same 0.6 by 1.95 MISC box and 10-chunk range as the rifleman.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorLaserCarbineEntity>> PROFESSOR_LASER_CARBINE =
            ENTITY_TYPES.register("professor_laser_carbine", () ->
                    EntityType.Builder.of(ProfessorLaserCarbineEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("professor_laser_carbine")
            );

    /**
     * Same size and range as the rifleman and laser carbine entries.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorPillagerAssaultEngineerEntity>> PROFESSOR_PILLAGER_ASSAULT_ENGINEER =
            ENTITY_TYPES.register("professor_pillager_assault_engineer", () ->
                    EntityType.Builder.of(ProfessorPillagerAssaultEngineerEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("professor_pillager_assault_engineer")
            );

    /**
     * The last of the 10-chunk professor humanoids: 0.6 by 1.95 and MISC.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorPillagerFlameEngineerEntity>> PROFESSOR_PILLAGER_FLAME_ENGINEER =
            ENTITY_TYPES.register("professor_pillager_flame_engineer", () ->
                    EntityType.Builder.of(ProfessorPillagerFlameEngineerEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("professor_pillager_flame_engineer")
            );

    /**
     * The static builder here is flameBulletTypeBuilder, not the entityTypeBuilder name the other
     * class-built entries call, so renaming that method means changing this call too.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ProfessorFlameBulletEntity>> PROFESSOR_FLAME_BULLET =
            ENTITY_TYPES.register("professor_flame_bullet", () ->
                    ProfessorFlameBulletEntity.flameBulletTypeBuilder()
                            .clientTrackingRange(10)
                            .build("professor_flame_bullet")
            );


    /**
     * The path drops the orc_ prefix that the field carries, so the saved id is renribex:reaper.
     * Renaming the path would orphan reapers already saved in worlds.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcReaperEntity>> ORC_REAPER =
            ENTITY_TYPES.register("reaper", () ->
                    OrcReaperEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("reaper")
            );

    /**
     * Saved as renribex:ghost. The hitbox comes from OrcGhostEntity's builder, and the range is 10
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcGhostEntity>> ORC_GHOST =
            ENTITY_TYPES.register("ghost", () ->
                    OrcGhostEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("ghost")
            );

    /**
     * The id is renribex:zombie_slayer, and the class builder sets size and category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcZombieSlayerEntity>> ORC_ZOMBIE_SLAYER =
            ENTITY_TYPES.register("zombie_slayer", () ->
                    OrcZombieSlayerEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("zombie_slayer")
            );

    /**
     * The id is renribex:wolfpelt, built from the class builder with a 160-block tracking radius.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcWolfpeltEntity>> ORC_WOLFPELT =
            ENTITY_TYPES.register("wolfpelt", () ->
                    OrcWolfpeltEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("wolfpelt")
            );

    /**
     * The id is renribex:bloodline_hunter, built from the class builder with a 10-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcBloodlineHunterEntity>> ORC_BLOODLINE_HUNTER =
            ENTITY_TYPES.register("bloodline_hunter", () ->
                    OrcBloodlineHunterEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("bloodline_hunter")
            );

    /**
     * Its own type, apart from the hunter, so the two can be told apart by type. It uses its own
     * class builder and a 10-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodlineHunterFeignEntity>> BLOODLINE_HUNTER_FEIGN =
            ENTITY_TYPES.register("bloodline_hunter_feign", () ->
                    BloodlineHunterFeignEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("bloodline_hunter_feign")
            );

    /**
     * A 0.15 cube, the smallest box in this file, synced every tick so its position on clients
     * lags by at most one tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodlineBoltEntity>> BLOODLINE_BOLT =
            ENTITY_TYPES.register("bloodline_bolt", () ->
                    EntityType.Builder.of(BloodlineBoltEntity::new, MobCategory.MISC)
                            .sized(0.15F, 0.15F)
                            .updateInterval(1)
                            .clientTrackingRange(10)
                            .build("bloodline_bolt")
            );

    /**
     * Same tiny 0.15 box and per-tick sync as the bloodline bolt; the id is
     * renribex:ghost_sniper_bullet.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcGhostSniperBulletEntity>> ORC_GHOST_SNIPER_BULLET =
            ENTITY_TYPES.register("ghost_sniper_bullet", () ->
                    EntityType.Builder.of(OrcGhostSniperBulletEntity::new, MobCategory.MISC)
                            .sized(0.15F, 0.15F)
                            .updateInterval(1)
                            .clientTrackingRange(10)
                            .build("ghost_sniper_bullet")
            );

    /**
     * Same 0.15 per-tick box, but tracked at 12 chunks, so clients see it out to 192 blocks
     * instead of 160.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcGhostEmpEntity>> ORC_GHOST_EMP =
            ENTITY_TYPES.register("ghost_emp", () ->
                    EntityType.Builder.of(OrcGhostEmpEntity::new, MobCategory.MISC)
                            .sized(0.15F, 0.15F)
                            .updateInterval(1)
                            .clientTrackingRange(12)
                            .build("ghost_emp")
            );

    /**
     * Saved as renribex:marauder. The class builder sets the hitbox, and the range is 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcMarauderEntity>> ORC_MARAUDER =
            ENTITY_TYPES.register("marauder", () ->
                    OrcMarauderEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("marauder")
            );

    /**
     * No range call, so tracking comes from OrcMarauderShellEntity's builder or the 5-chunk
     * builder default.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcMarauderShellEntity>> ORC_MARAUDER_SHELL =
            ENTITY_TYPES.register("marauder_shell", () ->
                    OrcMarauderShellEntity.entityTypeBuilder()
                            .build("marauder_shell")
            );

    /**
     * The id is renribex:butcher. The class builder sets the hitbox, and the range is 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcButcherEntity>> ORC_BUTCHER =
            ENTITY_TYPES.register("butcher", () ->
                    OrcButcherEntity.entityTypeBuilder()
                            .clientTrackingRange(10)
                            .build("butcher")
            );

    /**
     * Configured exactly like the plain scimitar orc: MONSTER, a player-sized 0.6 by 1.8 box, and
     * a 10-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrimitiveOrcScimitarMadDogEntity>> PRIMITIVE_ORC_SCIMITAR_MADDOG =
            ENTITY_TYPES.register("primitive_orc_scimitar_maddog", () ->
                    EntityType.Builder.of(PrimitiveOrcScimitarMadDogEntity::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(10)
                            .build("primitive_orc_scimitar_maddog")
            );

    /**
     * Only the id is set here; range, size and category all come from OrcWaterGhostEntity's
     * builder.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcWaterGhostEntity>> ORC_WATER_GHOST =
            ENTITY_TYPES.register("orc_water_ghost", () ->
                    OrcWaterGhostEntity.entityTypeBuilder()
                            .build("orc_water_ghost")
            );

    /**
     * Although it is player-sized at 0.6 by 1.8, it is MISC, so it is never placed by natural
     * spawning.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PhantomDroneEntity>> ORC_PHANTOM_DRONE =
            ENTITY_TYPES.register("orc_phantom_drone", () ->
                    EntityType.Builder.of(PhantomDroneEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(10)
                            .build("orc_phantom_drone")
            );

    /**
     * The 2.0 by 2.2 box gives a 2 by 2 footprint 2.2 tall, so this entity blocks a two-block-wide
     * passage.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShieldDroneEntity>> ORC_SHIELD_DRONE =
            ENTITY_TYPES.register("orc_shield_drone", () ->
                    EntityType.Builder.of(ShieldDroneEntity::new, MobCategory.MISC)
                            .sized(2.0F, 2.2F)
                            .clientTrackingRange(10)
                            .build("orc_shield_drone")
            );

    /**
     * The field is LANDSMINE but the path is landmine, so the id is renribex:landmine. The 0.6 by
     * 0.2 box is synced every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrcLandmineEntity>> LANDSMINE =
            ENTITY_TYPES.register("landmine", () ->
                    EntityType.Builder.of(OrcLandmineEntity::new, MobCategory.MISC)
                            .sized(0.6F, 0.2F)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .build("landmine")
            );

    /**
     * A 0.6 cube, tracked out to 160 blocks and synced every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RiceCookerBombEntity>> RICE_COOKER_BOMB =
            ENTITY_TYPES.register("rice_cooker_bomb", () ->
                    EntityType.Builder.of(RiceCookerBombEntity::new, MobCategory.MISC)
                            .sized(0.6F, 0.6F)
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .build("rice_cooker_bomb")
            );

    /**
     * The 2.0 by 0.4 box makes a 2 by 2 footprint only 0.4 tall, and per-tick sync keeps its
     * position current on clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JetboardEntity>> JETBOARD =
            ENTITY_TYPES.register("jetboard", () ->
                    EntityType.Builder.of(JetboardEntity::new, MobCategory.MISC)
                            .sized(2.0F, 0.4F)
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .build("jetboard")
            );

}
