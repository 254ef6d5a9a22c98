/*
 * Wires the mod's client-side visuals into NeoForge's registration events: particle types get
 * sprite-set providers, entity and block entity types get renderers, menu types get screens, and
 * model layer locations get their layer builders. The game fires these registration events during
 * client startup, and each of those static handlers only maps registry entries to factories, so
 * none of them runs per frame. The nested camera shake handler is the per-frame part. On each
 * camera angle computation it combines a distance-based shake from nearby impacting bazooka
 * entities with a decaying one-shot shake whose strength and deadline sit in static fields written
 * by triggerSlamShake.
 */
package com.renribex.client;

import com.renribex.ModBlocks;
import com.renribex.ModEntities;
import com.renribex.ModMenuTypes;
import com.renribex.ModParticles;
import com.renribex.entity.GoblinBazookaEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EvokerRenderer;
import net.minecraft.client.renderer.entity.IllusionerRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.PillagerRenderer;
import net.minecraft.client.renderer.entity.RavagerRenderer;
import net.minecraft.client.renderer.entity.VindicatorRenderer;
import net.minecraft.client.renderer.entity.WitchRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Dist.CLIENT keeps this subscriber from being registered on a dedicated server, where the
 * renderer, screen and particle classes it references cannot be used.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class ClientModEvents {

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Each lambda receives the sprite set the game loads for that particle type and builds one
        // SpaceGlowParticle provider; all six types share that provider class and differ only in
        // the Mode passed, e.g. SPACE_GLOW_RISE particles run in ORBIT mode and SPACE_TRAIL in
        // TRAIL mode.
        event.registerSpriteSet(ModParticles.SPACE_GLOW.get(),   s -> new SpaceGlowParticle.Provider(s, SpaceGlowParticle.Mode.BURST));
        event.registerSpriteSet(ModParticles.SPACE_GLOW_RISE.get(), s -> new SpaceGlowParticle.Provider(s, SpaceGlowParticle.Mode.ORBIT));
        event.registerSpriteSet(ModParticles.SPACE_GLOW_SHELL.get(), s -> new SpaceGlowParticle.Provider(s, SpaceGlowParticle.Mode.SHELL));
        event.registerSpriteSet(ModParticles.SPACE_GLOW_VEIL.get(),  s -> new SpaceGlowParticle.Provider(s, SpaceGlowParticle.Mode.VEIL));
        event.registerSpriteSet(ModParticles.SPACE_TRAIL.get(),      s -> new SpaceGlowParticle.Provider(s, SpaceGlowParticle.Mode.TRAIL));
        event.registerSpriteSet(ModParticles.SPACE_DARK.get(),       s -> new SpaceGlowParticle.Provider(s, SpaceGlowParticle.Mode.DARK));
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each call binds an entity type, resolved from its registry entry by get(), to a renderer
        // constructor that takes the renderer provider context; the game then uses that
        // constructor to build the renderer for the type.
        event.registerEntityRenderer(ModEntities.PSIONIC_ORC.get(), PsionicOrcGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.TACTICAL_ORC.get(), TacticalOrcGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.GOBLIN.get(), GoblinGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.GOBLIN_THROWER.get(), GoblinThrowerGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.GOBLIN_ASSAULT.get(), GoblinAssaultGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.GOBLIN_RIOT.get(), GoblinRiotGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.GOBLIN_CAPTAIN.get(), GoblinCaptainGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.THROWING_KNIFE.get(), ThrowingKnifeGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.EXO_THROWING_KNIFE.get(), ExoThrowingKnifeGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.EXO_BOOMERANG_SHIELD.get(), ExoBoomerangShieldGeoRenderer::new);
        // NoopRenderer draws nothing, so this type and every other type given NoopRenderer below
        // has no model drawn for it by its renderer.
        event.registerEntityRenderer(ModEntities.SHIP_ANCHOR.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.BULLETPROOF_GLASS.get(), BulletproofGlassGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_COVER.get(), ProfessorCoverGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.SPACE_FRAGMENT.get(), SpaceFragmentGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.SPACE_FRAGMENT_2.get(), SpaceFragment2GeoRenderer::new);
        event.registerEntityRenderer(ModEntities.SPACE_BLADE.get(), SpaceBladeRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOCK_SMASH.get(), BlockSmashRenderer::new);
        event.registerEntityRenderer(ModEntities.DUST_SMOKE_BOMB.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.BLINDING_SMOKE_BOMB.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.JUNK_GRENADE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.HIGH_EXPLOSIVE_GRENADE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.DOOM_GRENADE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.HOLY_GRENADE.get(), NoopRenderer::new);

        event.registerEntityRenderer(ModEntities.ORC_PORTAL.get(), OrcPortalGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_HIVE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.ORB_POD.get(), OrbPodRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_SUBMARINE.get(), OrcSubmarineRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_SPEEDBOAT.get(), OrcSpeedboatGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_WOODEN_BOAT.get(), OrcWoodenBoatGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.GOBLIN_BAZOOKA.get(), GoblinBazookaGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.GOBLIN_BOMBER.get(), GoblinBomberGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_SAILOR_SWING_ROPE.get(), OrcSailorSwingRopeGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_FIRST_MATE.get(), OrcFirstMateGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_FIRST_MATE_BARREL.get(), OrcFirstMateBarrelGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.GATLING_HERMIT_CRAB_RIDER.get(), GatlingHermitCrabRiderGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.LAND_SHIP.get(), LandShipGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_WAVEBREAKER.get(), OrcWavebreakerGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.MINE.get(), OrcMineGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.LANDSMINE.get(), OrcLandmineGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.RICE_COOKER_BOMB.get(), RiceCookerBombGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_TURRET.get(), OrcTurretRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_TURRET_WEAPON.get(), OrcTurretWeaponRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_BULLET.get(), OrcBulletRenderer::new);
        event.registerEntityRenderer(ModEntities.LASER_BEAM.get(), LaserBeamRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_HARPOON.get(), OrcHarpoonGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.CANNON_BALL.get(), CannonBallRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_MORTAR_BOMB.get(), OrcMortarBombGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_TORPEDO.get(), OrcTorpedoRenderer::new);
        event.registerEntityRenderer(ModEntities.PSIONIC_BOLT.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_MAGIC_BOLT.get(), NoopRenderer::new);
        // The professor types from here on that use stock game renderers (pillager, vindicator,
        // witch, evoker, illusioner, ravager) are drawn with that mob's vanilla model and texture;
        // PillagerRenderer is shared by two types, and each pairing compiles only because the
        // entity class is one the stock renderer accepts.
        event.registerEntityRenderer(ModEntities.PROFESSOR_PILLAGER.get(), PillagerRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_VINDICATOR.get(), VindicatorRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_WITCH.get(), WitchRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_PILLAGER_WARRIOR.get(), PillagerRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_IRON_GOLEM.get(), ProfessorIronGolemGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_QUARTERMASTER.get(), ProfessorQuartermasterGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_CONSTRUCT.get(), ProfessorConstructRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_EVOKER.get(), EvokerRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_ILLUSIONER.get(), IllusionerRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_RAVAGER.get(), RavagerRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_PILLAGER_RIFLEMAN.get(), ProfessorPillagerRiflemanGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_LASER_CARBINE.get(), ProfessorLaserCarbineGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_PILLAGER_ASSAULT_ENGINEER.get(), ProfessorPillagerAssaultEngineerGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_PILLAGER_FLAME_ENGINEER.get(), ProfessorPillagerFlameEngineerGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PROFESSOR_FLAME_BULLET.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_RAFT.get(), OrcRaftRenderer::new);
        event.registerEntityRenderer(ModEntities.RAFT_GUNNER.get(), OrcRaftGunnerRenderer::new);
        event.registerEntityRenderer(ModEntities.SEA_INVADER.get(), OrcSeaInvaderGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_SAILOR.get(), OrcSailorGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ARCHER_ARROW.get(), ArcherArrowRenderer::new);
        event.registerEntityRenderer(ModEntities.PRIMITIVE_ORC.get(), PrimitiveOrcGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PRIMITIVE_ORC_SHOOTER.get(), PrimitiveOrcShooterGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PRIMITIVE_ORC_CANNONEER.get(), PrimitiveOrcCannoneerGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PRIMITIVE_ORC_SCIMITAR.get(), PrimitiveOrcScimitarGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.SMILING_PROFESSOR.get(), SmilingProfessorGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PRIMITIVE_ORC_SCIMITAR_MADDOG.get(), PrimitiveOrcScimitarMadDogGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_WATER_GHOST.get(), OrcWaterGhostGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_GRAPPLE_HOOK.get(), OrcGrappleHookRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_DART.get(), DartEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_DART_DRONE.get(), DartDroneRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_DART_SONAR_DRONE.get(), DartSonarRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_PHANTOM_DRONE.get(), PhantomDroneRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_SHIELD_DRONE.get(), ShieldDroneRenderer::new);
        event.registerEntityRenderer(ModEntities.JETBOARD.get(), JetboardRenderer::new);
        event.registerEntityRenderer(ModEntities.PRIMITIVE_ORC_MORTAR_PASSENGER.get(), PrimitiveOrcMortarPassengerGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.PRIMITIVE_ORC_SHAMAN.get(), PrimitiveOrcShamanGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_REAPER.get(), OrcReaperGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_GHOST.get(), OrcGhostGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_ZOMBIE_SLAYER.get(), OrcZombieSlayerGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_WOLFPELT.get(), OrcWolfpeltGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_BLOODLINE_HUNTER.get(), BloodlineHunterGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOODLINE_HUNTER_FEIGN.get(), BloodlineHunterFeignGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOODLINE_BOLT.get(), BloodlineBoltRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_GHOST_SNIPER_BULLET.get(), OrcGhostSniperBulletRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_GHOST_EMP.get(), OrcGhostEmpRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_MARAUDER.get(), OrcMarauderGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_MARAUDER_SHELL.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.ORC_BUTCHER.get(), OrcButcherGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.TROLL.get(), TrollGeoRenderer::new);

        // The context passed in is ignored and a fresh renderer is built per call;
        // ORC_SPORE_ENTITY gets a generic GeckoLib block renderer configured only by
        // OrcSporeGeoModel rather than a dedicated renderer class.
        event.registerBlockEntityRenderer(
                ModBlocks.EXO_MOD_BENCH_ENTITY.get(),
                ctx -> new ExoskeletonModBenchRenderer());
        event.registerBlockEntityRenderer(
                ModBlocks.PROFESSOR_CORE_ENTITY.get(),
                ctx -> new ProfessorFlagRenderer());
        event.registerBlockEntityRenderer(
                ModBlocks.ORC_OUTPOST_ENTITY.get(),
                ctx -> new OrcOutpostRenderer());
        event.registerBlockEntityRenderer(
                ModBlocks.ORC_SPORE_ENTITY.get(),
                ctx -> new GeoBlockRenderer<>(new OrcSporeGeoModel()));
    }

    @SubscribeEvent
    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Binds each menu type to the screen constructor the client calls when that menu is
        // opened, handing it the menu, the player inventory and the title.
        event.register(ModMenuTypes.EXO_MOD_BENCH.get(), ExoskeletonModBenchScreen::new);
        event.register(ModMenuTypes.ORC_TRADE.get(), OrcTradeScreen::new);
    }

    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registers the builder for each of these eleven model layer locations; a renderer that
        // bakes one of these layers from its context needs it registered here, or the layer lookup
        // fails when renderers are created.
        event.registerLayerDefinition(GoblinModel.LAYER_LOCATION, GoblinModel::createBodyLayer);
        event.registerLayerDefinition(OrcPortalModel.LAYER_LOCATION, OrcPortalModel::createBodyLayer);
        event.registerLayerDefinition(OrbPodModel.LAYER_LOCATION,         OrbPodModel::createBodyLayer);
        event.registerLayerDefinition(OrcSubmarineModel.LAYER_LOCATION,   OrcSubmarineModel::createBodyLayer);
        event.registerLayerDefinition(OrcTurretModel.LAYER_LOCATION,      OrcTurretModel::createBodyLayer);
        event.registerLayerDefinition(OrcMortarBombModel.LAYER_LOCATION,  OrcMortarBombModel::createBodyLayer);
        event.registerLayerDefinition(OrcTorpedoModel.LAYER_LOCATION,     OrcTorpedoModel::createBodyLayer);
        event.registerLayerDefinition(OrcRaftModel.LAYER_LOCATION,        OrcRaftModel::createBodyLayer);
        event.registerLayerDefinition(OrcRaftGunnerModel.LAYER_LOCATION, OrcRaftGunnerModel::createBodyLayer);
        event.registerLayerDefinition(ArcherArrowModel.LAYER_LOCATION, ArcherArrowModel::createBodyLayer);
        event.registerLayerDefinition(CannonBallModel.LAYER_LOCATION, CannonBallModel::createBodyLayer);
    }

    // ── Camera shake ──────────────────────────────────────────────────────────

    @EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
    public static class CameraShakeHandler {

        /**
         * Radius in blocks both for the entity search box and for the linear falloff: a bazooka at
         * distance d contributes 1 - d/64, so one 16 blocks away gives 0.75 and one 64 or more
         * blocks away gives nothing.
         */
        private static final double SHAKE_RANGE = 64.0;
        /**
         * Degrees added per unit of strength; at strength 1 the roll swing can reach 9 * 1.5 =
         * 13.5 degrees because the slow and fast waves add up, and the pitch swing reaches 4
         * degrees.
         */
        private static final float SHAKE_ROLL_AMP  = 9.0F;
        private static final float SHAKE_PITCH_AMP = 4.0F;

        /**
         * Wall-clock deadline in milliseconds for the slam shake, 0 until one is triggered; with
         * slamShakeStrength it is the only state shared between triggerSlamShake and the per-frame
         * handler, and being static it is global to the client.
         */
        private static long  slamShakeUntil    = 0;
        private static float slamShakeStrength = 0;
        private static final long SLAM_SHAKE_MS = 650;

        /** Starts a one-shot shake that fades out over SLAM_SHAKE_MS. */
        public static void triggerSlamShake(float strength) {
            // Taking the max keeps a weaker trigger from weakening a shake in progress, while the
            // deadline always restarts, so repeated triggers extend the shake at the highest
            // strength seen since the last one expired.
            slamShakeStrength = Math.max(slamShakeStrength, strength);
            slamShakeUntil    = System.currentTimeMillis() + SLAM_SHAKE_MS;
        }

        @SubscribeEvent
        public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
            Minecraft mc = Minecraft.getInstance();
            // Without a level and a player there is no world to search and no game clock, so the
            // camera is left as computed.
            if (mc.level == null || mc.player == null) return;

            // The final strength is the largest single contribution, not a sum, so overlapping
            // bazookas and slams do not stack.
            double strength = 0.0;

            // Shake from impacting bazookas nearby, stronger when closer
            for (GoblinBazookaEntity b : mc.level.getEntitiesOfClass(
                    GoblinBazookaEntity.class,
                    mc.player.getBoundingBox().inflate(SHAKE_RANGE),
                    e -> e.isImpacting())) {
                // The search box is a cube, so a bazooka near one of its corners can be more than
                // 64 blocks away; its negative 1 - d/64 then loses to the running max, which
                // starts at 0.
                double dist = Math.sqrt(mc.player.distanceToSqr(b));
                strength = Math.max(strength, 1.0 - dist / SHAKE_RANGE);
            }

            // One-shot slam shake, no distance dependency
            long now = System.currentTimeMillis();
            if (now < slamShakeUntil) {
                // remaining falls linearly from 1 to 0 across the 650 ms window; e.g. a slam of
                // strength 2 that is 325 ms old gives remaining 0.5 and a contribution of 1.0.
                double remaining = (slamShakeUntil - now) / (double) SLAM_SHAKE_MS;
                strength = Math.max(strength, slamShakeStrength * remaining);
            } else {
                // Clearing the stored strength once the window has passed lets the next trigger
                // start from its own strength instead of the max with an expired one.
                slamShakeStrength = 0;
            }

            // At or below 0.01 the roll offset would be at most about 0.135 degrees, so the angles
            // are left untouched; this also covers the usual case of no source at all.
            if (strength <= 0.01) return;

            // Game time counts ticks, so the wave phases change once per tick and all frames
            // within one tick get the same offset.
            long t = mc.level.getGameTime();
            // Slow heave + fast rattle
            double slow = Math.sin(t * 0.8)  * strength;
            // Rates of 0.8 and 2.3 radians per tick give periods of about 7.9 and 2.7 ticks, and
            // the fast wave has half the slow wave's amplitude.
            double fast = Math.sin(t * 2.3)  * strength * 0.5;
            // The offsets are added to the angles already in the event, so roll or pitch set
            // earlier in the same computation is kept rather than replaced.
            event.setRoll((float)(event.getRoll() + (slow + fast) * SHAKE_ROLL_AMP));
            // The pitch wave uses its own rate of 1.1 radians per tick, a period of about 5.7
            // ticks, so pitch and roll do not move in step.
            event.setPitch((float)(event.getPitch() + Math.cos(t * 1.1) * strength * SHAKE_PITCH_AMP));
        }
    }
}
