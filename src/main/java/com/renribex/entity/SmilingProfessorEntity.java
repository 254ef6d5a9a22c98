/*
 * Implements the professor as a pathfinding, GeckoLib-animated mob whose server tick runs a fixed
 * chain of handlers. Upkeep comes first (forced chunk, identity sync, running, regen, hunger,
 * begging, faction upkeep), then mode logic (mock, flee, lava, water, escort, stalk or faction,
 * sleep, home and base selection, stuck escape, return home, outposts, golem conversion), then the
 * mind shield, melee evacuation, constructs and the ferry, and last the mind control over nearby
 * hostiles. World-wide state such as affection, trust, faction phase, home village and roster
 * counts lives in ProfessorGlobalData, and the entity copies part of it into synched data for
 * clients. Modes are chosen by which player UUIDs and phase counters are set, and most behaviours
 * are throttled by per-entity countdown fields. Incoming damage goes through hurt, which scales it
 * by source and can open beg or mock dialogs over the network.
 */
package com.renribex.entity;

import com.mojang.logging.LogUtils;
import com.renribex.ModEntities;
import com.renribex.ModParticles;
import com.renribex.event.ProfessorOutpostHandler;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorBegPacket;
import com.renribex.network.ProfessorCombatOpenPacket;
import com.renribex.world.ProfessorAffectionTier;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;
import com.renribex.world.ProfessorSkillProgress;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 微笑·教授 — 核心 boss 实体。
 */
public class SmilingProfessorEntity extends PathfinderMob implements GeoEntity, KillEvolvable {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Per-instance GeckoLib animation cache, handed back by getAnimatableInstanceCache for the
     * controllers registered in registerControllers.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ---------- 愤怒 ----------
    private static final int ANGER_TICKS = 600;
    /**
     * Countdown that tick decrements once per server tick. It is set to ANGER_TICKS (600 ticks, 30
     * seconds at 20 ticks per second) by escortRetaliate and by non-player hits in hurt, and the
     * current target is cleared on the tick it reaches zero.
     */
    private int angerTime = 0;

    private static final double BOLT_RANGE = 16.0;
    private static final double FRAGMENT_SPAWN_HEIGHT = 0.6;

    // ---------- 微笑波动剑波 ----------
    private static final double MIND_RANGE = 16.0;
    /**
     * Mind-control damage pulses fire every 20 ticks, counted by mindTimer in
     * tickMindControlServer.
     */
    private static final int MIND_TICK_INTERVAL = 20;
    /**
     * Each pulse deals (MIND_BASE_DAMAGE + target health × MIND_HP_RATIO) × skill multiplier. For
     * a 40 HP target at multiplier 1.0 that is 1 + 40 × 0.025 = 2 damage, so the hit scales with
     * the victim's remaining health.
     */
    private static final float MIND_BASE_DAMAGE = 1.0f;
    private static final float MIND_HP_RATIO = 0.025f;

    // ---------- 超能力粒子常量 ----------
    public static final int MIND_PARTICLE_INTERVAL = 3;
    /**
     * Only the three interval constants in this block are read here: shell particles every 2
     * ticks, orbit particles every 3, veil particles every 3, each counted by its own timer in
     * tickMindControlServer. The shape values are public so the particle helper can read them.
     */
    public static final int MIND_SHELL_INTERVAL = 2;
    public static final double MIND_SHELL_MARGIN = 0.22;
    public static final double MIND_SHELL_DRIFT = 0.014;
    public static final double MIND_SHELL_TOP_CHANCE = 0.20;
    public static final double MIND_SHELL_SPIN = 0.3;
    public static final int MIND_VEIL_INTERVAL = 3;
    public static final double MIND_VEIL_OUTSET = 0.95;
    public static final double MIND_VEIL_SPIN = -0.18;
    public static final double MIND_VEIL_SWIRL = 0.07;
    public static final double MIND_VEIL_DRIFT = 0.02;
    public static final double MIND_VEIL_TOP_EXTRA = 0.35;

    /**
     * Cage tuning for ranged targets. A target more than 32 blocks above the heightmap keeps its
     * height, the drag moves at most 0.12 blocks per tick, the sink depth is capped at 0.55
     * blocks, and findCageBlock samples 24 cells in a box of ±3 horizontally.
     */
    private static final double MIND_CAGE_MAX_DROP = 32.0;
    private static final double MIND_DRAG_SPEED = 0.12;
    private static final double MIND_CAGE_DEPTH = 0.55;
    private static final int MIND_CAGE_SEARCH = 3;
    private static final int MIND_CAGE_SAMPLES = 24;
    /**
     * Maps a held entity's network id to its chosen cage point. Entries are created lazily in
     * dragIntoCage and dropped in tickMindControl once the entity is no longer in the locked list,
     * so a target that leaves and comes back gets a new cage.
     */
    private final java.util.Map<Integer, Vec3> mindCages = new java.util.HashMap<>();

    public static final double MIND_ORBIT_OUTSET = 0.55;
    public static final double MIND_ORBIT_SWIRL = 0.055;
    public static final double MIND_ORBIT_SPIN = 0.18;
    public static final double MIND_ORBIT_RISE_MIN = 0.045;
    public static final double MIND_ORBIT_RISE_MAX = 0.085;
    public static final double MIND_ORBIT_SPAWN_LIFT_MIN = 0.15;

    // ---------- 波动驱动近战 ----------
    private static final int MIND_MELEE_INTERVAL = 20;
    /**
     * A driven melee mob moves 0.22 blocks per tick by direct setPos until it is within 2.4 blocks
     * of its victim. It then strikes when (game time + mob id) % MIND_MELEE_INTERVAL is zero,
     * which spreads the strikes of different mobs across the 20-tick cycle.
     */
    private static final double MIND_DRIVE_SPEED = 0.22;
    private static final double MIND_MELEE_REACH = 2.4;
    /**
     * Shared timers for the mind-control pulses; all four are reset to zero when no hostile is
     * locked, so the next engagement fires damage and particles on its first tick.
     */
    private int mindTimer = 0;
    private int mindParticleTimer = 0;
    private int mindShellTimer = 0;
    private int mindVeilTimer = 0;

    // ---------- 微笑护盾弹道吸收 ----------
    /** Radius around the professor in which projectiles are captured. */
    private static final double MIND_SHIELD_RADIUS = 10.0;
    /**
     * After each reflected shot the next one waits 2 ticks. Captured projectiles that are not
     * OrcBulletEntity are stored with the fallback damage of 8.
     */
    private static final int MIND_REFLECT_INTERVAL = 2;
    private static final double MIND_REFLECT_FALLBACK_DAMAGE = 8.0;
    /**
     * Persistent-data flag written on every projectile the shield re-launches as its original
     * type, so other code can tell reflected rounds apart.
     */
    public static final String MIND_REFLECT_KEY = "renribex_mind_reflected";

    /** One reflectable round of ammo captured by the shield. */
    private record StoredAmmo(String typeId, double damage, double speed) {}

    /**
     * FIFO queue of captured rounds. captureProjectile appends, tickMindReflect removes from the
     * front, and the whole list is written to and read from NBT under MindAmmo.
     */
    private final java.util.List<StoredAmmo> mindAmmo = new java.util.ArrayList<>();
    private int mindReflectTimer = 0;

    /**
     * After the shield takes a player's shot, that player gets no further notice for 60 ticks;
     * extra captures in that window are batched into one count.
     */
    private static final int MIND_SHIELD_NOTICE_COOLDOWN = 60;

    /**
     * shieldNoticePending holds the batched capture count per shooter, and shieldNoticeCooldown
     * the ticks left before the next notice; tickShieldNotices drains both.
     */
    private final java.util.Map<java.util.UUID, Integer> shieldNoticePending = new java.util.HashMap<>();
    private final java.util.Map<java.util.UUID, Integer> shieldNoticeCooldown = new java.util.HashMap<>();

    // ---------- 近战压制撤离 ----------
    private static final double MIND_EVAC_RADIUS = 8.0;
    /**
     * The evac is checked every 10 ticks and starts when more than MIND_EVAC_MIN_MELEE (so at
     * least 6) non-ranged hostiles stand within 8 blocks. It lasts at most 400 ticks and then
     * waits 6000 ticks (5 minutes) before it can fire again.
     */
    private static final int MIND_EVAC_MIN_MELEE = 5;
    private static final int MIND_EVAC_COOLDOWN = 6000;
    private static final double MIND_EVAC_SPEED = 0.28;
    private static final double MIND_EVAC_RISE = 0.25;
    private static final int MIND_EVAC_MAX_TICKS = 400;
    /**
     * An entity within 2.5 blocks of the landing spot counts as arrived. The landing is 20 blocks
     * away from the swarm, or failing that, the nearest of 40 random columns within ±16 that is at
     * least 4 blocks higher.
     */
    private static final double MIND_EVAC_ARRIVE = 2.5;
    private static final double MIND_EVAC_RAISE_MIN = 4.0;
    private static final int MIND_EVAC_HIGH_SEARCH = 16;
    private static final int MIND_EVAC_HIGH_SAMPLES = 40;
    private static final double MIND_EVAC_BACKTRACK = 20.0;
    private static final int MIND_EVAC_CHECK_INTERVAL = 10;
    /**
     * mindEvacTicks > 0 means a lift is running; the cooldown is armed when the lift starts and
     * keeps counting down during the lift.
     */
    private int mindEvacCooldown = 0;
    private int mindEvacTicks = 0;
    private int mindEvacCheckTimer = 0;
    private net.minecraft.core.BlockPos mindEvacTarget = null;

    // ---------- 长途载运 (Mind Ferry) ----------
    private static final double TRAVEL_Y = 120.0;
    /**
     * The ferry cruises at 1.5 blocks per tick horizontally and climbs at up to 0.5 per tick. The
     * flight ends with a teleport once within 32 blocks horizontally, and faction units within 16
     * and players within 64 are taken along.
     */
    private static final double TRAVEL_CRUISE = 1.5;
    private static final double TRAVEL_RISE = 0.5;
    private static final double TRAVEL_ARRIVE = 2.0;
    private static final double TRAVEL_TELEPORT_NEAR = 32.0;
    private static final double TRAVEL_PICKUP = 16.0;
    private static final double TRAVEL_COHESION = 24.0;
    /**
     * When the requesting player trails by more than 24 blocks the cruise speed is multiplied by
     * 0.2, from 1.5 down to 0.3 blocks per tick.
     */
    private static final double TRAVEL_WAIT_SCALE = 0.2;
    private static final double TRAVEL_REACH = 64.0;
    /**
     * Flight budget of 2400 ticks (2 minutes). A stall is 60 ticks with under 3 blocks of
     * horizontal movement; each stall raises the cruise altitude to 120, then 240, then forces
     * arrival. Altitude never exceeds 300 (TRAVEL_Y × 2.5).
     */
    private static final int TRAVEL_MAX_TICKS = 2400;
    private static final int TRAVEL_STUCK_TICKS = 60;
    private static final double TRAVEL_MOVE_MIN = 3.0;
    private static final double TRAVEL_RAISE_Y1 = TRAVEL_Y;
    private static final double TRAVEL_RAISE_Y2 = TRAVEL_Y * 2.0;
    private static final double TRAVEL_Y_MAX = TRAVEL_Y * 2.5;
    /**
     * A new flight cannot start for 200 ticks after the previous one began. Cross-dimension hops
     * land 48 blocks along +x from the destination before the flight starts.
     */
    private static final int TRAVEL_COOLDOWN = 200;
    private static final int TRAVEL_DIM_HOP = 48;
    private static final double TRAVEL_CLIENT_ARRIVE = 0.6;

    /**
     * Static map shared by every professor instance: entity UUID to the game time until which that
     * entity counts as carried. markCarried refreshes it with a 40-tick TTL each flight tick, and
     * endTravel clears the whole map.
     */
    private static final java.util.Map<UUID, Long> TRAVEL_CARRIED = new java.util.HashMap<>();
    private static final int TRAVEL_CARRIED_TTL = 40;

    /**
     * Flight state. travelTicks > 0 means flying; travelPhase is 0 while climbing to travelSkyY
     * and 1 while cruising.
     */
    private int travelTicks = 0;
    private int travelCooldown = 0;
    private int travelPhase = 0;
    private net.minecraft.core.BlockPos travelDest = null;
    private double travelSkyY = TRAVEL_Y;
    private UUID travelRequester = null;
    private int travelStuck = 0;
    /**
     * Position at the last sign of progress; tickTravel measures horizontal movement from here to
     * detect a stall.
     */
    private double travelAnchorX = 0.0, travelAnchorY = 0.0, travelAnchorZ = 0.0;
    /**
     * UUIDs of players seen within TRAVEL_REACH during the flight; landAndEnd teleports them to
     * the destination.
     */
    private final java.util.Set<UUID> travelRiders = new java.util.HashSet<>();

    // ---------- Fragment-2 AoE 气浪 ----------
    private static final int FRAGMENT2_COOLDOWN = 600;
    /**
     * Fragment-2 fires when at least 3 locked hostiles are within 8 blocks, then waits 600 ticks.
     */
    private static final double FRAGMENT2_CLUSTER_RADIUS = 8.0;
    private static final int FRAGMENT2_CLUSTER_MIN = 3;
    private int fragment2Cooldown = 0;

    // ---------- 刃海弹幕 ----------
    private static final int BLADE_VOLLEY_COOLDOWN = 300;
    /**
     * A volley is 25 blades. The first leaves at once and the rest drip out in tickBladeVolley;
     * the skill needs skill level 1, a target within 16 blocks, and afterwards a 300-tick
     * cooldown.
     */
    private static final int BLADE_VOLLEY_COUNT = 25;
    private static final int BLADE_VOLLEY_UNLOCK_LEVEL = 1;
    private static final double BLADE_VOLLEY_RANGE = 16.0;
    private static final double BLADE_VOLLEY_SPREAD = 0.13;
    private static final double BLADE_SPAWN_RADIUS = 1.3;
    /**
     * The ticker is set to 2 and tickBladeVolley only fires once it has reached zero, so blades
     * leave every 3 ticks: 24 follow-up blades take 72 ticks.
     */
    private static final int BLADE_VOLLEY_INTERVAL = 2;
    private int bladeVolleyCooldown = 0;
    private int bladeVolleyRemaining = 0;
    private int bladeVolleyTicker = 0;
    /**
     * Network id of the volley's target, or -1 when no volley is running.
     */
    private int bladeVolleyTargetId = -1;
    /**
     * Blades left unfired when a volley lost its target. They are fired by fireReserveVolley while
     * the volley cooldown is still running, and cleared on the tick that cooldown reaches zero.
     */
    private int bladeReserve = 0;

    // ---------- 铺方块范围 ----------
    private static final int BLOCK_SMASH_FIELD_TICKS = 80;
    /**
     * Block smash needs skill level 2 and a target within 16 blocks. blockSmashFieldTicks acts as
     * its 80-tick cooldown.
     */
    private static final int BLOCK_SMASH_UNLOCK_LEVEL = 2;
    private static final double BLOCK_SMASH_RANGE = 16.0;
    private static final double BLOCK_SMASH_SPREAD = 0.6;
    /**
     * The mass is dropped from between 6 and 14 blocks above the target, plus up to 3 blocks of
     * random jitter, and within 0.6 blocks horizontally of it.
     */
    private static final double BLOCK_SMASH_DROP_MIN = 6.0;
    private static final double BLOCK_SMASH_DROP_MAX = 14.0;
    private static final double BLOCK_SMASH_DROP_JITTER = 3.0;
    private int blockSmashFieldTicks = 0;

    // ---------- 挥砸攻击动画 ----------
    private int attackAnimTimer = 0;
    /**
     * Value of attackAnimTimer on the previous animation call. mainAnim restarts the attack
     * animation when the timer has gone up, which means a new attack was triggered.
     */
    private int lastAttackAnimTimer = 0;
    /**
     * Yaw captured when sleep starts, exposed through getSleepYaw.
     */
    private float sleepYaw = 0f;

    private static final int ATTACK_ANIM_TICKS = 15;

    private static final String[] IDLE_ANIMS = {"待机", "待机2"};
    /**
     * Idle animation state for mainAnim: -1 while moving or on carpet or bed, and idleCooldown
     * delays replaying the idle clip.
     */
    private int idleIndex = -1;
    private int idleCooldown = 0;

    // ---------- 模型缩放 ----------
    public static final float DEFAULT_SCALE = 0.65f;
    /**
     * setModelScale clamps the synched model scale to [0.1, 1.5]; a new entity starts at 0.65.
     */
    public static final float MIN_SCALE = 0.1f;
    public static final float MAX_SCALE = 1.5f;

    /**
     * Synched to clients. Scale, affection, trust, hunger, escort flag, kill count and ammo
     * exemption mirror server state, and the three EVAC fields drive the lift and ferry visuals.
     */
    private static final EntityDataAccessor<Float> DATA_MODEL_SCALE = SynchedEntityData.defineId(SmilingProfessorEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> DATA_AFFECTION = SynchedEntityData.defineId(SmilingProfessorEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_TRUST = SynchedEntityData.defineId(SmilingProfessorEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_HUNGER = SynchedEntityData.defineId(SmilingProfessorEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_ESCORTING = SynchedEntityData.defineId(SmilingProfessorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_SKILL_KILLS = SynchedEntityData.defineId(SmilingProfessorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_AMMO_EXEMPT = SynchedEntityData.defineId(SmilingProfessorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_EVAC_ACTIVE = SynchedEntityData.defineId(SmilingProfessorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<java.util.Optional<net.minecraft.core.BlockPos>> DATA_EVAC_TARGET = SynchedEntityData.defineId(SmilingProfessorEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Boolean> DATA_EVAC_FERRY = SynchedEntityData.defineId(SmilingProfessorEntity.class, EntityDataSerializers.BOOLEAN);

    // ---------- 谈话锁定 ----------
    private static final int CONVERSING_MAX_TICKS = 1200;
    /**
     * Conversation lock lasts at most 1200 ticks and breaks when the player is farther than 48
     * blocks.
     */
    private static final double CONVERSING_RANGE = 48.0;
    /**
     * Non-null while a conversation lock is active; tick faces this player each tick and stops
     * navigation.
     */
    private UUID conversingPlayerId = null;
    private int conversingTicks = 0;

    // ---------- 支援结束后回家 ----------
    public static final String TAG_GO_HOME_AT = "renribex_go_home_at";
    /**
     * Persistent-data key holding the game time at which tickReturnHome teleports home;
     * returnFromSupport sets it 600 ticks after support ends.
     */
    public static final int HOME_DELAY_TICKS = 600;

    // ---------- 忙碌标记 ----------
    private int busyTicks = 0;
    /**
     * busyTicks counts down by one per server tick in tick, so setBusyTicks(n) marks the professor
     * busy for n ticks; negative input becomes zero.
     */
    public boolean isBusy() { return busyTicks > 0; }
    public void setBusyTicks(int ticks) { this.busyTicks = Math.max(0, ticks); }
    public boolean stalkActive() { return stalkPhase == 1; }
    public void endStalkServer(ServerLevel sl) { endStalk(sl); }

    private UUID homeSelectPlayerId = null;
    private int homeSelectTicks = 0;

    /** 这位玩家是否正等着选家 */
    public boolean isHomeSelectingFor(Player player) {
        // Compares against the player who started home selection; false when no selection is
        // running.
        return homeSelectPlayerId != null && homeSelectPlayerId.equals(player.getUUID());
    }

    /** 开启选家等待态 */
    public void startHomeSelect(ServerPlayer player) {
        homeSelectPlayerId = player.getUUID();
        // 240 × 50 = 12000 ticks, ten minutes at 20 ticks per second, after which tickHomeSelect
        // stops waiting.
        homeSelectTicks = 240 * 50;
    }

    /** 结束选家等待态 */
    public void stopHomeSelect() {
        homeSelectPlayerId = null;
        homeSelectTicks = 0;
    }

    /**
     * While a home selection is pending, keeps the professor near the selecting player. Each tick
     * it decrements the timeout, cancels if the player is missing from this level or dead, and
     * once the player is more than 6 blocks away (36 squared) teleports to ground within ±2 blocks
     * of them, walking instead when no ground is found.
     */
    private void tickHomeSelect(ServerLevel sl) {
        if (homeSelectPlayerId == null) return;
        if (--homeSelectTicks <= 0) { stopHomeSelect(); return; }
        Player target = level().getPlayerByUUID(homeSelectPlayerId);
        if (target == null || !target.isAlive()) { stopHomeSelect(); return; }
        double d = distanceToSqr(target);
        // Compares squared distances: 36.0 is 6 blocks.
        if (d > 36.0) {
            BlockPos spot = findGroundPos(sl, target.blockPosition().offset(
                    sl.random.nextInt(5) - 2, 0, sl.random.nextInt(5) - 2));
            if (spot != null) safeTeleportTo(sl, spot);
            else getNavigation().moveTo(target, 1.0);
        }
    }

    private UUID baseSelectPlayerId = null;
    private int baseSelectTicks = 0;

    private static final double ESCORT_TELEPORT_DIST = 10.0;
    private static final double ESCORT_TELEPORT_MIN = 3.0;
    private static final double ESCORT_TELEPORT_MAX = 6.0;
    private static final double ESCORT_NEAR_DIST = 6.0;

    /**
     * Teleports while following are at least 10 ticks apart, and 60 ticks apart when the last
     * teleport still left him more than 3 blocks off the player's height.
     */
    private static final int ESCORT_TELEPORT_COOLDOWN = 10;

    /**
     * When the escorted player is not in this level, the escort waits this many ticks (200) before
     * giving up, unless the player is online elsewhere, which refills the grace every tick.
     */
    private static final int ESCORT_RECALL_GRACE_TICKS = 200;

    /**
     * After a world load, the escort waits up to 6000 ticks (5 minutes) for the saved player to
     * join before the grace countdown starts.
     */
    private static final int ESCORT_AWAIT_JOIN_MAX_TICKS = 300 * 20;

    /** 这位玩家是否正等着选「哨兵位置」 */
    public boolean isBaseSelectingFor(Player player) {
        return baseSelectPlayerId != null && baseSelectPlayerId.equals(player.getUUID());
    }

    /** 开启选基地等待态。 */
    public void startBaseSelect(ServerPlayer player) {
        baseSelectPlayerId = player.getUUID();
        // Same 12000-tick timeout as home selection.
        baseSelectTicks = 240 * 50;
    }

    /** 结束选基地等待态 */
    public void stopBaseSelect() {
        baseSelectPlayerId = null;
        baseSelectTicks = 0;
    }

    /**
     * Same follow-the-player logic as tickHomeSelect, driven by the base-selection fields.
     */
    private void tickBaseSelect(ServerLevel sl) {
        if (baseSelectPlayerId == null) return;
        if (--baseSelectTicks <= 0) { stopBaseSelect(); return; }
        Player target = level().getPlayerByUUID(baseSelectPlayerId);
        if (target == null || !target.isAlive()) { stopBaseSelect(); return; }
        double d = distanceToSqr(target);
        if (d > 36.0) {
            BlockPos spot = findGroundPos(sl, target.blockPosition().offset(
                    sl.random.nextInt(5) - 2, 0, sl.random.nextInt(5) - 2));
            if (spot != null) safeTeleportTo(sl, spot);
            else getNavigation().moveTo(target, 1.0);
        }
    }

    // ---------- 跟班 ----------
    private UUID escortPlayerId = null;
    /**
     * escortPathTimer re-plans the follow path every 10 ticks; escortSpot is the last ground cell
     * chosen around the player.
     */
    private int escortPathTimer = 0;
    private BlockPos escortSpot = null;
    private int escortTeleportCooldown = 0;
    /**
     * Grace, await-join and diagnostic timers used by tickEscort while the escorted player is
     * away; escortDiagCooldown limits lag logs to one per 100 ticks.
     */
    private int escortGraceTicks = 0;
    private boolean escortAwaitingJoin = false;
    private int escortAwaitJoinTicks = 0;
    /**
     * banterCooldownTicks is set to 600 by playerHurtBanter and decremented in tick.
     */
    private int escortDiagCooldown = 0;
    private int banterCooldownTicks = 0;

    private static final int BANTER_LINE_COUNT = 3;

    /**
     * Begging is checked every 600 ticks, only when hunger is below 70 and no hostile monster is
     * within 16 blocks of the escorted player.
     */
    private static final int BEG_CHECK_INTERVAL = 600;
    private static final int BEG_REQUEST_COOLDOWN_TICKS = 600;
    private static final float BEG_HUNGER_THRESHOLD = 70.0f;
    private static final double BEG_SAFE_RADIUS = 16.0;

    public boolean isEscorting() { return entityData.get(DATA_ESCORTING); }
    private void setEscorting(boolean v) { entityData.set(DATA_ESCORTING, v); }
    public boolean isEscortingFor(Player player) {
        return escortPlayerId != null && escortPlayerId.equals(player.getUUID());
    }

    /**
     * True when the player is being escorted or is the one picking a home or base, the three modes
     * in which the professor tracks a specific player.
     */
    public boolean isFollowingPlayer(UUID playerId) {
        if (playerId == null) return false;
        return playerId.equals(escortPlayerId)
                || playerId.equals(homeSelectPlayerId)
                || playerId.equals(baseSelectPlayerId);
    }

    /**
     * Starting an escort wakes the professor and ends any conversation lock. The grace counter is
     * cleared so an earlier wait does not carry over.
     */
    public void startEscort(ServerPlayer player) {
        escortPlayerId = player.getUUID();
        setEscorting(true);
        escortGraceTicks = 0;
        stopSleeping();
        stopConversing();

    }

    public void stopEscort(ServerLevel sl) { stopEscort(sl, "request"); }

    /**
     * Ends the escort and sends the professor back to the faction home. The landing column is
     * picked at random within ±4 blocks of the home (nextInt(9) − 4), and nothing moves when there
     * is no home or no ground.
     */
    public void stopEscort(ServerLevel sl, String reason) {
        if (escortPlayerId == null) return;
        LOGGER.info("[Escort] escort ended (reason={}) — returning to base", reason);
        escortPlayerId = null;
        setEscorting(false);
        escortGraceTicks = 0;
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        BlockPos home = data.getFactionTarget();
        if (home != null) {
            BlockPos spot = findGroundPos(sl, home.offset(
                    sl.random.nextInt(9) - 4, 0, sl.random.nextInt(9) - 4));
            if (spot != null) safeTeleportTo(sl, spot);
        }
    }

    /** While escorting, turn on whoever attacked; never on the escorted player or faction units. */
    public void escortRetaliate(LivingEntity attacker) {
        // Ignored when not escorting, for dead or missing attackers, for itself, and for faction
        // members.
        if (escortPlayerId == null || attacker == null || !attacker.isAlive()
                || attacker == this || attacker instanceof ProfessorFactionMob) return;
        Player escorted = level().getPlayerByUUID(escortPlayerId);

        // The escorted player may be in another level, in which case escorted is null and only the
        // faction check protects them.
        if (escorted != null && attacker == escorted) return;
        stopConversing();
        // Full anger is set together with the target so the target survives 600 ticks before tick
        // clears it.
        angerTime = ANGER_TICKS;
        setTarget(attacker);
        if (escorted instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.translatable(
                    "professor.renribex.escort.guard." + (getRandom().nextInt(3) + 1)));
        }
    }

    /**
     * Sends the escorted player a quip when they are hurt, at most once every 600 ticks. The key
     * suffix follows the damage tags in a fixed order, fall then fire then drowning, and the
     * concrete line is chosen from BANTER_LINE_COUNT lines by the affection tier.
     */
    public void playerHurtBanter(ServerPlayer player, DamageSource source) {
        if (escortPlayerId == null || !escortPlayerId.equals(player.getUUID())) return;
        if (banterCooldownTicks > 0) return;
        if (!(level() instanceof ServerLevel sl)) return;
        banterCooldownTicks = 600;
        String base = "professor.renribex.escort.banter";
        if (source.is(DamageTypeTags.IS_FALL)) base += ".fall";
        else if (source.is(DamageTypeTags.IS_FIRE)) base += ".fire";
        else if (source.is(DamageTypeTags.IS_DROWNING)) base += ".drown";
        player.sendSystemMessage(Component.translatable(
                ProfessorAffectionTier.lineKey(
                        ProfessorGlobalData.get(sl).getAffection(),
                        base, BANTER_LINE_COUNT, getRandom())));
    }

    /**
     * Per-tick escort step. It keeps the escort alive while the player is away, teleports when the
     * player is far or on another height, attacks enemies near the player, and otherwise walks to
     * a cell 3–6 blocks from them. Travel flights suspend it entirely.
     */
    private void tickEscort(ServerLevel sl) {
        if (isTravelling()) return;
        Player target = escortPlayerId == null ? null : level().getPlayerByUUID(escortPlayerId);
        // Player not found in this level or dead: decide between waiting and ending the escort.
        if (target == null || !target.isAlive()) {
            // Online anywhere on the server, including another dimension or on the death screen,
            // counts as present; the escort holds still and refills its grace every tick, so it
            // never ends while the player stays online.
            ServerPlayer online = sl.getServer() == null ? null
                    : sl.getServer().getPlayerList().getPlayer(escortPlayerId);
            if (online != null) {

                escortAwaitingJoin = false;
                getNavigation().stop();
                escortGraceTicks = ESCORT_RECALL_GRACE_TICKS;
                return;
            }

            // Set by readAdditionalSaveData: after a load, wait for the saved player to rejoin
            // before starting the normal grace countdown.
            if (escortAwaitingJoin) {
                if (--escortAwaitJoinTicks > 0) {
                    getNavigation().stop();
                    return;
                }
                escortAwaitingJoin = false;
            }
            if (escortGraceTicks > 0) {
                escortGraceTicks--;
                getNavigation().stop();
                return;
            }
            // Both the join wait and the 200-tick grace have run out with the player offline.
            stopEscort(sl, "offline");
            return;
        }

        // Player present again: clear the away-state so a later absence starts a fresh grace.
        if (escortGraceTicks != 0) escortGraceTicks = 0;
        escortAwaitingJoin = false;

        getLookControl().setLookAt(target, 20.0f, 20.0f);

        if (escortTeleportCooldown > 0) escortTeleportCooldown--;
        double dist = distanceTo(target);

        // A mounted player moves fast, so the teleport threshold widens from 10 to 32 blocks.
        double teleportDist = target.getVehicle() != null ? 32.0 : ESCORT_TELEPORT_DIST;
        boolean farAway = dist > teleportDist;

        // More than 3 blocks of height difference, for example the player on another floor or in a
        // cave below, also triggers a teleport because walking may not reach them.
        boolean wrongLevel = Math.abs(getY() - target.getY()) > 3.0;
        // Teleports are throttled by escortTeleportCooldown; without it a failed landing search
        // would run every tick.
        if ((farAway || wrongLevel) && escortTeleportCooldown <= 0) {

            BlockPos spot = findAnySpot(sl, target,
                    ESCORT_TELEPORT_MIN, ESCORT_TELEPORT_MAX);
            if (spot != null) {
                double before = dist;
                safeTeleportTo(sl, spot);

                // The landing may still be on a different level, for example a roof above the
                // player; the cooldown is then six times longer (60 ticks) so it does not keep
                // hopping.
                boolean stillWrongLevel = Math.abs(getY() - target.getY()) > 3.0;
                escortTeleportCooldown = stillWrongLevel
                        ? ESCORT_TELEPORT_COOLDOWN * 6 : ESCORT_TELEPORT_COOLDOWN;
                LOGGER.info("[FollowTp] professor teleported to player ({} m -> {} m, reason={})",
                        (int) before, (int) distanceTo(target), farAway ? "far" : "wrong-level");
                return;
            }

            // No landing was found: arm the normal cooldown and fall through to walking.
            escortTeleportCooldown = ESCORT_TELEPORT_COOLDOWN;
            LOGGER.info("[FollowTp] professor NO landing spot findable ({} m away, reason={}) — fall back to walking",
                    (int) dist, farAway ? "far" : "wrong-level");
        }

        // Within 10 blocks the professor fights for the player. Pathing toward the enemy is only
        // restarted when navigation is done, so the path is not rebuilt every tick.
        if (dist <= ESCORT_TELEPORT_DIST) {
            LivingEntity enemy = ProfessorFactionGoals.engageTarget(this, target);
            if (enemy != null) {
                if (getNavigation().isDone()) getNavigation().moveTo(enemy, 1.2);
                return;
            }
        }

        // Beyond 6 blocks he re-plans every 10 ticks toward the ground cell 3–6 blocks from the
        // player that is nearest to himself, and paths at the player directly when no cell exists.
        if (dist > ESCORT_NEAR_DIST) {
            if (--escortPathTimer <= 0) {
                escortPathTimer = ESCORT_TELEPORT_COOLDOWN;
                escortSpot = findSpotAround(sl, target,
                        (int) ESCORT_TELEPORT_MIN, (int) ESCORT_TELEPORT_MAX);
                if (escortSpot != null) {
                    getNavigation().moveTo(escortSpot.getX() + 0.5, escortSpot.getY(),
                            escortSpot.getZ() + 0.5, 1.3);
                } else {
                    getNavigation().moveTo(target, 1.3);
                }

                // isDone right after moveTo means no path could be built; this is logged through
                // the rate-limited diagnostic.
                if (getNavigation().isDone()) {
                    diagEscortLag(sl, escortSpot == null ? "no-spot-no-path" : "no-path");
                }
            }
        } else {
            escortSpot = null;
            getNavigation().stop();
        }
    }

    /**
     * Logs why the escort is not following. It stays silent unless an escort is active, the player
     * is in this level and farther than 6 blocks, and the 100-tick diagnostic cooldown has lapsed.
     */
    private void diagEscortLag(ServerLevel sl, String reason) {
        if (escortPlayerId == null || escortDiagCooldown > 0) return;
        Player p = sl.getPlayerByUUID(escortPlayerId);
        if (p == null) return;
        double d = distanceTo(p);
        if (d <= ESCORT_NEAR_DIST) return;
        escortDiagCooldown = 100;
        LOGGER.info("[Escort] not following: {} (dist={} m, target={}, navDone={}, escorting={})",
                reason, (int) d,
                getTarget() == null ? "none" : getTarget().getType().toString(),
                getNavigation().isDone(), isEscorting());
    }

    /**
     * Searches square rings around the player from radius rMin to rMax. Within the first ring that
     * has any ground cell it returns the cell nearest the professor, so he closes in from his own
     * side. For rMin 3 that ring has 24 columns.
     */
    private BlockPos findSpotAround(ServerLevel sl, Player target, int rMin, int rMax) {
        BlockPos base = target.blockPosition();
        for (int r = rMin; r <= rMax; r++) {
            BlockPos best = null;
            double bestSq = Double.MAX_VALUE;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only cells on the ring's edge (Chebyshev distance exactly r), so inner
                    // cells are not scanned again.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    BlockPos spot = findGroundPos(sl, base.offset(dx, 0, dz));
                    if (spot == null) continue;
                    double sq = distanceToSqr(spot.getX() + 0.5, spot.getY(),
                            spot.getZ() + 0.5);
                    if (sq < bestSq) { bestSq = sq; best = spot; }
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    // ---------- 睡床 ----------

    @Override
    public void startSleeping(BlockPos pPos) {
        // Beds are two blocks; sleeping is anchored on the head part so the pose lines up no
        // matter which half was passed.
        BlockPos head = getBedHead(pPos, level());
        super.startSleeping(head);
        // Recorded after super.startSleeping so it captures the yaw the sleep pose leaves.
        sleepYaw = getYRot();
    }

    /**
     * For the foot half of a bed, returns the block one step in the bed's FACING direction, which
     * is the head. Head halves, non-bed blocks and null inputs come back unchanged.
     */
    private static BlockPos getBedHead(BlockPos pPos, net.minecraft.world.level.Level level) {
        if (level == null || pPos == null) return pPos;
        net.minecraft.world.level.block.state.BlockState st = level.getBlockState(pPos);
        if (st.getBlock() instanceof net.minecraft.world.level.block.BedBlock
                && st.getValue(net.minecraft.world.level.block.BedBlock.PART)
                == net.minecraft.world.level.block.state.properties.BedPart.FOOT) {
            return pPos.relative(st.getValue(net.minecraft.world.level.block.BedBlock.FACING));
        }
        return pPos;
    }

    public float getSleepYaw() {
        return sleepYaw;
    }

    /**
     * Nightly bed routine. While asleep it wakes at daytime or when the saved bed is gone or
     * replaced, and otherwise stays still looking at the bed. While awake at night with nothing
     * else going on it walks to the bed head and lies down once within 1.6 blocks.
     */
    private void tickSleep(ServerLevel sl) {
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        BlockPos bed = data.getSleepPos();
        if (isSleeping()) {
            // Staying asleep is judged with isDay while going to sleep uses isNight, so the two
            // tests can disagree around dusk.
            boolean night = !sl.isDay();
            if (!night || bed == null || !isBedStill(sl, data)) {
                stopSleeping();
                return;
            }

            getNavigation().stop();

            getLookControl().setLookAt(
                    bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5, 15.0f, 15.0f);

            // One END_ROD particle above the head every 20 game ticks as the sleep marker.
            if (sl.getGameTime() % 20 == 0) {
                sl.sendParticles(ParticleTypes.END_ROD, getX(),
                        getY() + getBbHeight() + 0.2, getZ(),
                        1, 0.15, 0.1, 0.15, 0.02);
            }
            return;
        }
        if (bed == null || !isBedStill(sl, data)) return;
        if (!sl.isNight()) return;
        // Any target, stalk, conversation, home or base selection, or escort keeps him out of bed.
        if (getTarget() != null || stalkPhase == 1 || conversingTicks > 0
                || homeSelectPlayerId != null || baseSelectPlayerId != null
                || escortPlayerId != null) return;
        double d = distanceToSqr(bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5);
        BlockPos head = getBedHead(bed, sl);
        // The distance is measured to the saved bed position while the walk goes to the head;
        // within 1.6 blocks (squared 2.56) he lies down.
        if (d > 1.6 * 1.6) {
            getNavigation().moveTo(head.getX() + 0.5, head.getY(), head.getZ() + 0.5, 1.0);
        } else {
            getNavigation().stop();
            startSleeping(head);
        }
    }

    /**
     * The saved sleep position must still hold a bed. If a block id was recorded with it, the
     * bed's registry key must match, so swapping a bed for a different bed type stops the routine;
     * with no recorded id any bed is accepted.
     */
    private boolean isBedStill(ServerLevel sl, ProfessorGlobalData data) {
        BlockPos bed = data.getSleepPos();
        if (bed == null) return false;
        net.minecraft.world.level.block.state.BlockState st = sl.getBlockState(bed);
        if (!(st.getBlock() instanceof net.minecraft.world.level.block.BedBlock)) return false;
        String id = data.getSleepBlockId();
        if (id == null) return true;
        return id.equals(net.minecraft.core.registries.BuiltInRegistries.BLOCK
                .getKey(st.getBlock()).toString());
    }

    /**
     * Teleports near the player, within ±3 blocks on x and z. Fails only on the client or across
     * dimensions; it returns true even when safeTeleportTo finds no landing and leaves him in
     * place.
     */
    public boolean summonToPlayer(ServerPlayer player) {
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) return false;
        if (player.level().dimension() != level().dimension()) return false;
        BlockPos target = player.blockPosition().offset(
                sl.random.nextInt(7) - 3, 0, sl.random.nextInt(7) - 3);
        safeTeleportTo(sl, target);
        return true;
    }

    /**
     * During a stalk he keeps between 24 and 32 blocks from the player and re-teleports into that
     * band when farther.
     */
    private static final double STALK_DIST_MIN = 24.0;
    private static final double STALK_DIST_MAX = 32.0;

    /**
     * A stalk target is picked every 200 ticks. A stalk lasts at most 36000 ticks (30 minutes) and
     * is followed by a 200-tick cooldown.
     */
    private static final double STALK_FLEE_DOT = 0.3;
    private static final int TRACK_INTERVAL = 200;

    private static final int STALK_MAX_TICKS = 1800 * 20;
    private static final int STALK_COOLDOWN_TICKS = 200;

    // ---------- 强制加载区块 ----------
    private ChunkPos forcedChunk = null;
    /**
     * Radius of forced chunks around forcedChunk; updateForcedChunk keeps it at zero, so one chunk
     * is forced at a time.
     */
    private int forcedRadius = 0;

    /** 是否正在谈话锁定 */
    public boolean isConversing() { return conversingPlayerId != null; }

    /**
     * Locks the professor in place facing this player for up to 1200 ticks; tick releases the lock
     * early when the player leaves or dies.
     */
    public void startConversing(Player player) {
        conversingPlayerId = player.getUUID();
        conversingTicks = CONVERSING_MAX_TICKS;
    }

    public void stopConversing() {
        conversingPlayerId = null;
        conversingTicks = 0;
    }

    /**
     * Fixed id so updateRunState can remove and re-add the run bonus without stacking modifiers.
     */
    private static final ResourceLocation RUN_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("renribex", "professor_run");

    /**
     * Flat bonus added to base movement speed: 0.18 + 0.17 = 0.35 while running.
     */
    private static final double RUN_SPEED_BONUS = 0.17;

    /**
     * stalkPhase 1 means stalking; stalkHomePos is only set when a stalk began with a teleport,
     * and endStalk returns there.
     */
    private int stalkPhase = 0;
    private int stalkTicks = 0;
    private UUID stalkPlayerId = null;
    private Vec3 stalkHomePos = null;
    private int trackTimer = 0;
    private int stalkCooldownTicks = 0;
    private int stalkPathTimer = 0;
    private BlockPos stalkTargetPos = null;

    // ---------- 卡住逃脱 ----------
    private static final int STUCK_CHECK_INTERVAL = 20;
    /**
     * Every 20 ticks of active navigation, a move shorter than 0.5 blocks counts as a miss. Two
     * consecutive misses trigger a teleport escape; a single miss only recomputes the path.
     */
    private static final double STUCK_MIN_MOVE_SQ = 0.5 * 0.5;
    private static final int STUCK_RETRY_LIMIT = 2;
    private int stuckTimer = 0;
    private int stuckCount = 0;
    private Vec3 stuckLastPos = null;

    // ---------- 视线跟踪 ----------
    private static final int SIGHT_CHECK_INTERVAL = 20;
    /**
     * The nearest player is looked up within 96 blocks, but tickKeepInSight acts only when that
     * player is within 32.
     */
    private static final double SIGHT_RANGE = 96.0;
    private int sightTimer = 0;

    // ---------- 恢复 ----------
    private static final int HEAL_DELAY_TICKS = 100;
    /**
     * No regen for 100 ticks after damage, then 1 HP every 40 ticks; from 100 to 200 HP that is
     * 4000 ticks.
     */
    private static final int HEAL_INTERVAL_TICKS = 40;
    private int healDelay = 0;
    private int healTimer = 0;

    // ---------- 避岩浆 ----------
    private static final int LAVA_CHECK_INTERVAL = 10;
    /**
     * Every 10 ticks lava is searched within 4 blocks, and he walks about 12 blocks away from the
     * first lava found.
     */
    private static final double LAVA_DETECT_RANGE = 4.0;
    private static final double LAVA_FLEE_DIST = 12.0;
    private int lavaCheckTimer = 0;

    // ---------- 逃跑 ----------
    private static final float FLEE_HEALTH_RATIO = 0.3f;
    /**
     * Below 30% health (60 of 200) he looks for threats within 32 blocks every 100 ticks. After
     * fleeing, the 600-tick cooldown is counted down in 100-tick steps, so six checks pass before
     * the next flight.
     */
    private static final int FLEE_CHECK_INTERVAL = 100;
    private static final double FLEE_THREAT_RANGE = 32.0;
    private static final int FLEE_COOLDOWN_TICKS = 600;
    private int fleeTimer = 0;
    private int fleeCooldownTicks = 0;

    /**
     * Water cruising speed, and how far above the current block's top the surface target sits.
     */
    private static final double SURFACE_CRUISE = 0.55;
    private static final double SURFACE_OFFSET = 0.3;

    /**
     * A player target below 30% of their max health is mocked, at most once per 600 ticks.
     */
    private static final float PLAYER_MOCK_HEALTH_RATIO = 0.3f;
    private static final int MOCK_COOLDOWN_TICKS = 600;
    // ---------- 饥饿/乞食 ----------
    private static final int BEG_COOLDOWN_TICKS = 600;
    /**
     * mockCooldown gates tickPlayerCombat; begCooldown is set by hurt when the beg dialog opens
     * and counted down in tickPlayerCombat.
     */
    private int mockCooldown = 0;
    private int begCooldown = 0;

    /**
     * Hunger ranges 0–100 and drops 1 point every 400 ticks, so a full bar empties in 40000 ticks.
     */
    private static final float HUNGER_MAX = 100.0f;
    private static final int HUNGER_DRAIN_INTERVAL = 400;
    /**
     * At zero hunger starveDamageTimer grows by 400 per drain cycle and starvation deals 1 damage
     * once it reaches 1200, every third cycle.
     */
    private static final int HUNGER_STARVE_DAMAGE_INTERVAL = 1200;
    /**
     * Eaten food restores nutrition × 4 hunger; a food with nutrition 5 gives 20 points.
     */
    private static final float HUNGER_FEED_MULT = 4.0f;
    private static final float STARVING_THRESHOLD = 20.0f;

    private static final int STARVING_LINE_COUNT = 4;
    private static final int FEED_TIER_LINE_COUNT = 8;
    private int hungerDrainTimer = 0;
    private int starveDamageTimer = 0;
    // ---------- 部队管理 ----------
    private static final int FACTION_RECRUIT_INTERVAL = 240 * 20;
    /**
     * Recruitment runs every 4800 ticks while fewer than 12 members are counted; only the five
     * types in countMembers count toward that cap.
     */
    private static final int FACTION_MAX_MEMBERS = 12;
    private static final int FACTION_PILLAGER_TARGET = 3;
    private static final int FACTION_VINDICATOR_TARGET = 2;
    private static final int FACTION_WITCH_TARGET = 2;
    private static final int FACTION_GOLEM_TARGET = 1;

    /**
     * Per-type roster targets; summonMember fills the first type below its target in the order
     * pillager, vindicator, witch, warrior, golem, evoker, illusioner, ravager.
     */
    private static final int FACTION_WARRIOR_TARGET = 1;

    private static final int FACTION_EVOKER_TARGET = 1;
    private static final int FACTION_ILLUSIONER_TARGET = 1;
    private static final int FACTION_RAVAGER_TARGET = 1;
    private static final int FACTION_WITCH_CHECK_INTERVAL = 200;
    private static final int FACTION_QUARTERMASTER_TARGET = 1;
    private static final int FACTION_QUARTERMASTER_CHECK_INTERVAL = 200;

    /**
     * Members spawn and gather within ±8 blocks of the village, a 17 × 17 area.
     */
    private static final int FACTION_SPAWN_RADIUS = 8;
    /**
     * While marching, a village is searched every 1200 ticks.
     */
    private static final int FACTION_MARCH_INTERVAL = 60 * 20;

    /**
     * Villagers are searched in a box inflated by 512 blocks around the bed. After 72000 ticks
     * (one hour) without a village, a random fallback camp is used instead.
     */
    private static final double FACTION_VILLAGE_SEARCH = 512.0;
    private static final long FACTION_MARCH_FALLBACK_TICKS = 20 * 60 * 60;

    /**
     * Beyond 128 blocks from home he teleports back when canRecallHome allows it;
     * findVillageNearBed uses the same distance for jumping to the bed.
     */
    private static final double HOME_RECALL_DIST = 128.0;
    private int factionRecruitTimer = 0;
    private int witchCheckTimer = 0;
    private int quartermasterCheckTimer = 0;
    private int factionMarchTimer = 0;
    /**
     * Game time of the first march attempt, -1 until set; the fallback camp is measured from it.
     */
    private long factionMarchStart = -1L;
    private int guardWanderTimer = 0;
    private int golemConvertTimer = 0;

    private static final int CONSTRUCT_MAX = 3;
    private static final int CONSTRUCT_COOLDOWN_TICKS = 400;
    private static final int CONSTRUCT_CHECK_INTERVAL = 20;
    /**
     * Enemies within 16 blocks allow construct summoning. At most 3 constructs, with a 400-tick
     * cooldown between summons and a check every 20 ticks.
     */
    public static final double CONSTRUCT_ENEMY_RANGE = 16.0;
    private int constructCooldown = 0;
    private int constructCheckTimer = 0;

    // ---------- 构造 ----------
    public SmilingProfessorEntity(EntityType<? extends PathfinderMob> type, Level level) {
        // Persistence is required so the professor is not despawned like an ordinary mob.
        super(type, level);
        setPersistenceRequired();
        // The first stalk pick waits a full 200-tick interval after creation instead of firing on
        // the first tick.
        trackTimer = TRACK_INTERVAL;
    }

    // ---------- 强制加载区块 / 全局身份 ----------

    private void updateForcedChunk() {
        // Keeps the chunk the professor stands in force-loaded. It runs every server tick and
        // after each teleport, returns early while the chunk is unchanged, and otherwise releases
        // the old chunk before forcing the new one.
        if (!(level() instanceof ServerLevel sl)) return;
        ChunkPos pos = new ChunkPos(blockPosition());
        if (pos.equals(forcedChunk) && forcedRadius == 0) return;
        releaseForcedChunk();
        forcedRadius = 0;
        sl.setChunkForced(pos.x, pos.z, true);
        forcedChunk = pos;
    }

    /**
     * Every 200 ticks, records this entity in the world data. The first professor to sync claims
     * the global id if none is set, and only the entity whose UUID matches that id writes its
     * position.
     */
    private void syncIdentityToGlobal() {
        if (tickCount % 200 != 0 || !(level() instanceof ServerLevel sl)) return;
        ProfessorGlobalData gd = ProfessorGlobalData.get(sl);
        UUID id = gd.getProfessorId();
        if (id == null) {
            gd.setProfessorId(getUUID());
            id = getUUID();
        }
        if (id.equals(getUUID())) gd.setProfessorPos(blockPosition());
    }

    /**
     * Un-forces every chunk in the square of forcedRadius around forcedChunk, then forgets it; a
     * no-op when nothing is forced.
     */
    private void releaseForcedChunk() {
        if (forcedChunk == null || !(level() instanceof ServerLevel sl)) return;
        for (int dx = -forcedRadius; dx <= forcedRadius; dx++) {
            for (int dz = -forcedRadius; dz <= forcedRadius; dz++) {
                sl.setChunkForced(forcedChunk.x + dx, forcedChunk.z + dz, false);
            }
        }
        forcedChunk = null;
        forcedRadius = 0;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        // Runs for every removal reason (death, discard, unload), so the forced chunk does not
        // stay loaded after the entity is gone.
        releaseForcedChunk();
    }

    // ---------- 奔跑 ----------

    private void updateRunState() {
        // Running means navigating while stalking, escorting, or under 30% health. The modifier is
        // only touched when the sprint state flips, and the old one is removed first so the bonus
        // is applied once.
        boolean moving = getNavigation().isInProgress();
        boolean running = moving && (stalkPhase == 1 || escortPlayerId != null
                || getHealth() < getMaxHealth() * FLEE_HEALTH_RATIO);
        if (isSprinting() == running) return;
        setSprinting(running);
        AttributeInstance attr = getAttribute(Attributes.MOVEMENT_SPEED);
        if (attr == null) return;
        attr.removeModifier(RUN_MODIFIER_ID);
        if (running) {
            attr.addTransientModifier(new AttributeModifier(RUN_MODIFIER_ID, RUN_SPEED_BONUS,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // ---------- 恢复 / 饥饿 ----------

    private void tickRegen() {
        // No regen when dead, at full health, or with zero hunger; the interval timer is reset so
        // a later heal starts from a fresh 40-tick count.
        if (getHealth() <= 0.0f || getHealth() >= getMaxHealth() || getHunger() <= 0.0f) {
            healTimer = 0;
            return;
        }
        if (healDelay > 0) { healDelay--; return; }
        if (++healTimer >= HEAL_INTERVAL_TICKS) {
            healTimer = 0;
            heal(1.0f);
        }
    }

    /**
     * Runs every 400 ticks. With affection at least 25 and no escort, hunger rises by 2 instead of
     * draining and starvation progress resets. Otherwise it drains 1, and at zero the starvation
     * counter builds toward 1 damage per 1200 ticks.
     */
    private void tickHunger() {
        if (--hungerDrainTimer > 0) return;
        hungerDrainTimer = HUNGER_DRAIN_INTERVAL;
        // 高好感且未跟班时，饥饿值缓慢回升
        if (level() instanceof ServerLevel sl) {
            ProfessorGlobalData data = ProfessorGlobalData.get(sl);
            if (data.getAffection() >= 25.0f && escortPlayerId == null) {
                setHunger(getHunger() + 2.0f);
                starveDamageTimer = 0;
                return;
            }
        }
        if (getHunger() > 0.0f) setHunger(getHunger() - 1.0f);
        if (getHunger() <= 0.0f) {
            // The counter grows by the full drain interval, 400, on each cycle, so 1200 is reached
            // on the third empty cycle.
            if ((starveDamageTimer += HUNGER_DRAIN_INTERVAL) >= HUNGER_STARVE_DAMAGE_INTERVAL) {
                starveDamageTimer = 0;
                hurt(damageSources().starve(), 1.0f);
            }
        } else {
            starveDamageTimer = 0;
        }
    }

    private int begTimer = 0;

    /**
     * Periodically asks the escorted player for food. It needs an escort, no conversation and no
     * sleep. Every 600 ticks, if hunger is under 70 and no monster other than faction members is
     * within 16 blocks of the player, there is a 30% chance to send a ProfessorBegPacket.
     */
    private void tickBeg() {
        if (level().isClientSide || !(level() instanceof ServerLevel)) return;
        // Leaving the eligible state zeroes the timer, so the first check after resuming happens
        // on the next tick.
        if (escortPlayerId == null || conversingTicks > 0 || isSleeping()) {
            begTimer = 0;
            return;
        }
        if (--begTimer > 0) return;
        begTimer = BEG_CHECK_INTERVAL;
        if (getHunger() >= BEG_HUNGER_THRESHOLD) return;
        Player p = level().getPlayerByUUID(escortPlayerId);
        if (p == null || !p.isAlive()) return;
        // 附近有敌对怪物时不讨食
        if (!p.level().getEntitiesOfClass(Monster.class, p.getBoundingBox().inflate(BEG_SAFE_RADIUS),
                m -> m.isAlive() && !(m instanceof ProfessorFactionMob)).isEmpty()) return;
        // nextInt(10) < 3 passes 30% of the time.
        if (random.nextInt(10) >= 3) return;
        if (p instanceof ServerPlayer sp) {
            ModNetwork.sendToPlayer(sp, new ProfessorBegPacket(getId()));
            // After a request the timer is set to BEG_REQUEST_COOLDOWN_TICKS instead of the check
            // interval; both are 600.
            begTimer = BEG_REQUEST_COOLDOWN_TICKS;
        }
    }

    /** Eats one random food item from the player's inventory; returns the reply line key or null. */
    public String feedFood(ServerPlayer player) {
        // Only runs on the server; null means nothing was eaten.
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) return null;
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        // Taken before eating, so the reply tier reflects how hungry he was when fed.
        boolean starving = getHunger() < STARVING_THRESHOLD;
        Inventory inv = player.getInventory();
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (!st.isEmpty() && isFoodForProfessor(st)) slots.add(i);
        }
        if (slots.isEmpty()) return null;
        // Picks uniformly among slots holding edible food, so a slot with one item is as likely as
        // a full stack.
        int slot = slots.get(random.nextInt(slots.size()));
        ItemStack stack = inv.getItem(slot);
        int nutrition = nutritionOf(stack);
        inv.removeItem(slot, 1);
        // Hunger gains nutrition × 4 and setHunger clamps the sum at 100.
        setHunger(getHunger() + nutrition * HUNGER_FEED_MULT);
        playSound(SoundEvents.GENERIC_EAT, 1.0f, random.nextFloat() * 0.2f + 0.9f);
        // Each feeding adds 2 affection and 2 trust to the world data, then syncFromGlobalData
        // pushes the new values to the synched fields.
        data.addAffection(2.0f);
        data.addTrust(2.0f);
        syncFromGlobalData(sl);
        // Builds a key like professor.renribex.feed.starving.3 (1–4) or the affection tier
        // followed by 1–8.
        String tier = feedLineTier(starving, data.getAffection());
        return "professor.renribex.feed." + tier + "." + (random.nextInt(feedLineCount(tier)) + 1);
    }

    private static String feedLineTier(boolean starving, float affection) {
        return starving ? "starving" : ProfessorAffectionTier.key(affection);
    }

    private static int feedLineCount(String tier) {
        return "starving".equals(tier) ? STARVING_LINE_COUNT : FEED_TIER_LINE_COUNT;
    }

    /**
     * Reads the FOOD data component; items without one report 0 nutrition.
     */
    private static int nutritionOf(ItemStack st) {
        FoodProperties fp = st.get(DataComponents.FOOD);
        return fp != null ? fp.nutrition() : 0;
    }

    /**
     * Any item with a FOOD component counts, except rotten flesh and spider eye.
     */
    private static boolean isFoodForProfessor(ItemStack st) {
        Item item = st.getItem();
        if (item == Items.ROTTEN_FLESH || item == Items.SPIDER_EYE) return false;
        return st.get(DataComponents.FOOD) != null;
    }

    // ---------- 避岩浆 / 水面巡游 / 逃跑 ----------

    private void tickAvoidLava(ServerLevel sl) {
        // Runs every 10 ticks; r is the 4-block search radius.
        if (--lavaCheckTimer > 0) return;
        lavaCheckTimer = LAVA_CHECK_INTERVAL;
        int r = (int) LAVA_DETECT_RANGE;
        // Already in lava: push toward the open side. The offsets of every non-lava cell in the 9
        // × 9 layer at his feet are summed, so the push points toward where most safe cells lie.
        if (isInLava()) {
            // 已在岩浆中：朝没有岩浆的方向跳出
            Vec3 push = Vec3.ZERO;
            // If every cell is lava, push stays zero and he is only thrown straight up by the 0.45
            // vertical speed.
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    BlockPos p = new BlockPos(getBlockX() + x, getBlockY(), getBlockZ() + z);
                    if (!sl.getFluidState(p).is(FluidTags.LAVA)) push = push.add(x, 0.0, z);
                }
            }
            // The push is normalised to a horizontal speed of 0.45; hurtMarked makes the server
            // send the new velocity to clients.
            if (push.lengthSqr() > 1.0e-4) push = push.normalize().scale(0.45);
            setDeltaMovement(push.x, 0.45, push.z);
            hurtMarked = true;
            return;
        }
        BlockPos me = blockPosition();
        BlockPos lava = null;
        // Not in lava: scan a 9 × 4 × 9 box from one block below to two above and stop at the
        // first lava cell found.
        for (BlockPos p : BlockPos.betweenClosed(me.offset(-r, -1, -r), me.offset(r, 2, r))) {
            if (sl.getFluidState(p).is(FluidTags.LAVA)) { lava = p; break; }
        }
        if (lava == null) return;
        // Flee direction points from that lava cell to him; standing on its exact column falls
        // back to +X.
        Vec3 dir = new Vec3(me.getX() - lava.getX(), 0.0, me.getZ() - lava.getZ());
        if (dir.lengthSqr() < 1.0e-4) dir = new Vec3(1.0, 0.0, 0.0);
        dir = dir.normalize();
        // Target column 12 blocks along the flee direction. With lava directly east, the walk goes
        // to ground 12 blocks west; nothing happens when that column has no ground.
        BlockPos dest = findGroundPos(sl, new BlockPos(
                me.getX() + (int) (dir.x * LAVA_FLEE_DIST), me.getY(),
                me.getZ() + (int) (dir.z * LAVA_FLEE_DIST)));
        if (dest != null) getNavigation().moveTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5, 1.0);
    }

    /** Keeps him swimming along the surface toward where he wants to go. */
    private void tickWaterCruise(ServerLevel sl) {
        // Replaces the swim velocity every tick in water to keep him at the surface heading where
        // he wants to go.
        if (!isInWater()) return;
        BlockPos bp = blockPosition();
        // Surface target is 1.3 blocks above the floor of the block he is in.
        double surfaceY = bp.getY() + 1.0 + SURFACE_OFFSET;
        // Vertical speed is a quarter of the gap, clamped to [-0.1, 0.12]: at y 62.0 the target is
        // 63.3, the gap 1.3 gives 0.325, and the result is capped to 0.12.
        double dy = Mth.clamp((surfaceY - getY()) * 0.25, -0.1, 0.12);
        Vec3 dir = Vec3.ZERO;
        // Heading comes from the move controller's wanted position, else from the stalked player,
        // else none.
        if (getMoveControl().hasWanted()) {
            dir = new Vec3(getMoveControl().getWantedX() - getX(), 0.0, getMoveControl().getWantedZ() - getZ());
        } else if (stalkPhase == 1 && stalkPlayerId != null) {
            Player p = level().getPlayerByUUID(stalkPlayerId);
            if (p != null && p.isAlive()) dir = new Vec3(p.getX() - getX(), 0.0, p.getZ() - getZ());
        }
        // With a heading he swims at 0.55 blocks per tick; without one the current horizontal
        // velocity is damped to 15%.
        Vec3 horiz = dir.lengthSqr() > 1.0e-6
                ? dir.normalize().scale(SURFACE_CRUISE)
                : new Vec3(getDeltaMovement().x, 0.0, getDeltaMovement().z).scale(0.15);
        setDeltaMovement(horiz.x, dy, horiz.z);
    }

    /**
     * Low-health escape. Every 100 ticks under 30% health, outside the cooldown, he picks the
     * nearest threat within 32 blocks (current target or any monster) and walks away from it at
     * speed 1.3, dropping his target, conversation and stalk.
     */
    private void tickFlee(ServerLevel sl) {
        if (--fleeTimer > 0) return;
        fleeTimer = FLEE_CHECK_INTERVAL;
        if (getHealth() > getMaxHealth() * FLEE_HEALTH_RATIO) return;
        // The cooldown counts down by 100 per check, so after fleeing six checks pass before he
        // flees again.
        if (fleeCooldownTicks > 0) { fleeCooldownTicks -= FLEE_CHECK_INTERVAL; return; }

        LivingEntity threat = null;
        double best = FLEE_THREAT_RANGE * FLEE_THREAT_RANGE;
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            double d = distanceToSqr(target);
            if (d < best) { threat = target; best = d; }
        }
        // Monsters within the box can replace the current target as the threat if they are closer.
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(FLEE_THREAT_RANGE),
                o -> o != this && o.isAlive() && o instanceof Monster)) {
            double d = distanceToSqr(e);
            if (d < best) { threat = e; best = d; }
        }
        if (threat == null) return;

        Vec3 dir = new Vec3(getX() - threat.getX(), 0.0, getZ() - threat.getZ());
        if (dir.lengthSqr() < 1.0e-4) dir = new Vec3(1.0, 0.0, 0.0);
        dir = dir.normalize();
        BlockPos away = null;
        // Tries ground 24, 19 and 14 blocks away in the flee direction and takes the first found.
        for (double d = 24.0; d >= 14.0; d -= 5.0) {
            BlockPos spot = findGroundPos(sl, new BlockPos(
                    getBlockX() + (int) (dir.x * d), getBlockY(), getBlockZ() + (int) (dir.z * d)));
            if (spot != null) { away = spot; break; }
        }
        if (away != null) {
            getNavigation().moveTo(away.getX() + 0.5, away.getY(), away.getZ() + 0.5, 1.3);
        } else {
            // No ground found: head 12 blocks straight away and let pathfinding get as close as it
            // can.
            getNavigation().moveTo(getX() + dir.x * 12.0, getY(), getZ() + dir.z * 12.0, 1.3);
        }
        fleeCooldownTicks = FLEE_COOLDOWN_TICKS;
        setTarget(null);
        stopConversing();
        if (stalkPhase == 1) endStalk(sl);
    }

    /**
     * Mocks a weakened player instead of finishing them. When his target is a player, affection is
     * under 25 and the player is below 30% health, he drops the target, locks a conversation and
     * sends the MOCK dialog, then waits 600 ticks before mocking again.
     */
    private void tickPlayerCombat(ServerLevel sl) {
        if (mockCooldown > 0) mockCooldown--;
        if (begCooldown > 0) begCooldown--;
        if (mockCooldown > 0) return;
        if (!(getTarget() instanceof Player player)) return;
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        // At affection 25 or more players are not mocked; hurt also ignores their attacks at that
        // level.
        if (data.getAffection() >= 25.0f) return;
        // 玩家残血时停手并嘲讽
        if (player.getHealth() < player.getMaxHealth() * PLAYER_MOCK_HEALTH_RATIO) {
            setTarget(null);
            angerTime = 0;
            startConversing(player);
            // The target is a Player and this runs on the server, so the cast reaches the player's
            // connection.
            ModNetwork.sendToPlayer((ServerPlayer) player,
                    new ProfessorCombatOpenPacket(getId(), ProfessorCombatOpenPacket.Type.MOCK));
            mockCooldown = MOCK_COOLDOWN_TICKS;
        }
    }

    // ---------- 日常行为 ----------

    private void tickGhostBehavior() {
        // Mode dispatcher for the daily routine. Selection modes take priority; after the farewell
        // the escort or the faction logic runs; before it the stalk or keep-in-sight logic runs,
        // and a new stalk target is looked for every 200 ticks.
        if (!(level() instanceof ServerLevel sl)) return;
        if (escortDiagCooldown > 0) escortDiagCooldown--;
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        // Home or base selection suspends everything else here; tickHomeSelect and tickBaseSelect
        // drive movement instead.
        if (homeSelectPlayerId != null || baseSelectPlayerId != null) return;

        // An escort after the farewell overrides stalking and sleep, and no other routine runs
        // that tick.
        if (data.isFarewellDone() && escortPlayerId != null) {
            if (stalkPhase == 1) endStalk(sl);
            if (isSleeping()) {
                stopSleeping();
                LOGGER.info("[Escort] woke up — escorting must not sleep");
            }
            tickEscort(sl);
            return;
        }
        // Sleeping, fighting a monster and low health each pause the routine; diagEscortLag only
        // logs when an escort is active.
        if (isSleeping()) { diagEscortLag(sl, "sleeping"); return; }
        if (getTarget() instanceof Monster) { diagEscortLag(sl, "monster-target"); return; }
        if (getHealth() < getMaxHealth() * FLEE_HEALTH_RATIO) { diagEscortLag(sl, "low-health"); return; }

        if (stalkCooldownTicks > 0) stalkCooldownTicks--;
        // After the farewell the professor no longer stalks and runs the faction instead.
        if (data.isFarewellDone()) {
            if (stalkPhase == 1) endStalk(sl);
            tickFaction(sl);
            return;
        }
        // Stalking and keeping in sight are exclusive; tracking keeps its own 200-tick timer
        // either way.
        if (stalkPhase == 1) {
            tickStalk(sl);
        } else {
            tickKeepInSight(sl);
        }
        if (--trackTimer <= 0) {
            trackTimer = TRACK_INTERVAL;
            locateTrackTarget(sl);
        }
    }

    /** Faction phases: 0/1 setup, 2 march to a village, 3 occupy it, 4 guard and recruit. */
    private void tickFaction(ServerLevel sl) {
        // Reads and writes the phase in the world data, so the faction's progress survives reloads
        // and is shared by whichever professor instance runs it.
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        int phase = data.getFactionPhase();
        if (phase == 0 || phase == 1) {
            // A home already chosen (for example by base selection) skips marching and goes
            // straight to guarding, with recruitment due within 1200 ticks.
            if (data.getFactionTarget() != null) {
                data.setFactionPhase(4);
                factionMarchTimer = 0;
                factionRecruitTimer = Math.min(factionRecruitTimer, 1200);
                return;
            }
            // No home yet: start marching, with the march timer due now and the fallback clock
            // reset.
            data.setFactionPhase(2);
            factionMarchTimer = 0;
            factionMarchStart = -1L;
            return;
        }
        if (phase == 2) {
            if (--factionMarchTimer > 0) return;
            factionMarchTimer = FACTION_MARCH_INTERVAL;
            // Starts the one-hour fallback clock on the first march attempt only.
            if (factionMarchStart < 0L) factionMarchStart = sl.getGameTime();
            BlockPos village = findVillageNearBed(sl, data);
            // The random camp is only used after FACTION_MARCH_FALLBACK_TICKS have passed without
            // any free village.
            if (village == null && sl.getGameTime() - factionMarchStart >= FACTION_MARCH_FALLBACK_TICKS) {
                village = findFallbackCamp(sl, data);
            }
            if (village == null) return;
            data.setFactionTarget(village);
            // Villages farther than 64 blocks are reached by teleporting to ground within ±8
            // blocks of them rather than walking.
            if (distanceToSqr(village.getX() + 0.5, village.getY(), village.getZ() + 0.5) > 64.0 * 64.0) {
                BlockPos spot = findGroundPos(sl, village.offset(
                        sl.random.nextInt(FACTION_SPAWN_RADIUS * 2 + 1) - FACTION_SPAWN_RADIUS, 0,
                        sl.random.nextInt(FACTION_SPAWN_RADIUS * 2 + 1) - FACTION_SPAWN_RADIUS));
                if (spot != null) safeTeleportTo(sl, spot);
            }
            // Moves the members along and advances to occupation on the next tick.
            moveMembersTo(sl, village);
            data.setFactionPhase(3);
            return;
        }
        // Occupation runs once: banner, bookkeeping, member homes, then guarding with the first
        // recruit in 1200 ticks.
        if (phase == 3) {
            occupyVillage(sl, data, data.getFactionTarget());
            data.setFactionPhase(4);
            factionRecruitTimer = 1200;
            return;
        }
        if (phase != 4) return;

        // Guarding: teleport home from beyond 128 blocks when allowed, walk back from beyond 32,
        // and otherwise wander.
        BlockPos home = data.getFactionTarget();
        if (home != null) {
            double homeSq = distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
            if (homeSq > HOME_RECALL_DIST * HOME_RECALL_DIST && canRecallHome()) {
                safeTeleportTo(sl, home);
                return;
            }
            if (homeSq > 32.0 * 32.0) {
                getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 1.0);
            } else if (--guardWanderTimer <= 0) {
                // Every 240 ticks he wanders to random ground within ±32 blocks of home, skipping
                // spots within 6 blocks of where he stands.
                guardWanderTimer = 240;
                BlockPos spot = findGroundPos(sl, home.offset(
                        sl.random.nextInt(65) - 32, 0, sl.random.nextInt(65) - 32));
                if (spot != null && distanceToSqr(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5) > 36.0) {
                    getNavigation().moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.8);
                }
            }
        }
        if (--factionRecruitTimer <= 0) {
            factionRecruitTimer = FACTION_RECRUIT_INTERVAL;
            // The member count includes roster entries for unloaded members, so the 12-member cap
            // holds across unloaded chunks.
            if (countMembers(sl) < FACTION_MAX_MEMBERS) summonMember(sl);
        }
    }

    /**
     * The recall teleport is blocked while he is busy with anything player-facing, or while any
     * support, out-task, care-leave or go-home record is in persistent data.
     */
    private boolean canRecallHome() {
        if (isSleeping() || isConversing() || getTarget() != null) return false;
        if (homeSelectPlayerId != null || baseSelectPlayerId != null || escortPlayerId != null) return false;
        CompoundTag pd = getPersistentData();
        // getLong returns 0 for a missing key, so absent records pass the <= 0 test.
        return pd.getLong("renribex_support_prof") <= 0L
                && pd.getLong("renribex_out_task") <= 0L
                && !pd.contains("renribex_care_leave")
                && !pd.contains(TAG_GO_HOME_AT);
    }

    /**
     * Keeps the faction stocked with witches. It runs only after the farewell with a home set and
     * no escort, checks every 200 ticks and summons one witch while fewer than
     * FACTION_WITCH_TARGET are counted.
     */
    private void tickWitchEnsure() {
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) return;
        if (escortPlayerId != null) return;
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        if (!data.isFarewellDone() || data.getFactionTarget() == null) return;
        if (--witchCheckTimer > 0) return;
        witchCheckTimer = FACTION_WITCH_CHECK_INTERVAL;
        if (effectiveCount(sl, ProfessorWitchEntity.class, "witch") < FACTION_WITCH_TARGET) {
            summonMember(sl, ModEntities.PROFESSOR_WITCH.get());
        }
    }

    /** Turns a nearby vanilla iron golem into a faction golem, keeping its health ratio. */
    private void tickGolemConvert() {
        // Active only once the faction has a home after the farewell; checks every 100 ticks.
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) return;
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        if (!data.isFarewellDone() || data.getFactionTarget() == null) return;
        if (--golemConvertTimer > 0) return;
        golemConvertTimer = 100;
        List<IronGolem> golems = sl.getEntitiesOfClass(IronGolem.class, getBoundingBox().inflate(16.0),
                g -> g.isAlive() && !(g instanceof ProfessorIronGolemEntity));
        if (golems.isEmpty()) return;
        IronGolem src = golems.get(sl.random.nextInt(golems.size()));
        ProfessorIronGolemEntity golem = ModEntities.PROFESSOR_IRON_GOLEM.get().create(sl);
        if (golem == null) return;
        golem.setPos(src.getX(), src.getY(), src.getZ());
        golem.setYRot(src.getYRot());
        golem.setXRot(src.getXRot());
        golem.setProfessorId(getUUID());
        golem.setHomeVillage(data.getFactionTarget());
        // Keeps the health ratio: a vanilla golem at 50 of 100 HP becomes a faction golem at half
        // of its own max; a source with zero max health counts as full.
        float ratio = src.getMaxHealth() > 0.0f ? src.getHealth() / src.getMaxHealth() : 1.0f;
        golem.setHealth(golem.getMaxHealth() * ratio);
        sl.addFreshEntity(golem);
        sl.sendParticles(ParticleTypes.ENCHANT, src.getX(), src.getY() + src.getBbHeight() / 2.0, src.getZ(),
                40, 1.0, 1.5, 1.0, 0.0);
        // The source is removed after the replacement is added, so there is no gap in which
        // neither golem exists.
        src.remove(Entity.RemovalReason.DISCARDED);
    }

    /** Builds constructs from nearby material while enemies are around, capped at CONSTRUCT_MAX. */
    private void tickConstructSummon(ServerLevel sl) {
        // The cooldown counts down every tick, while the rest of the check runs only every 20
        // ticks.
        if (constructCooldown > 0) constructCooldown--;
        if (--constructCheckTimer > 0) return;
        constructCheckTimer = CONSTRUCT_CHECK_INTERVAL;
        if (constructCooldown > 0) return;
        // No summoning during a ferry flight or a lift.
        if (isTravelling() || mindEvacTicks > 0) return;

        // Summoning needs at least one hostile within 16 blocks.
        List<LivingEntity> foes = sl.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(CONSTRUCT_ENEMY_RANGE),
                e -> ProfessorFactionGoals.isHostileTarget(this, e));
        if (foes.isEmpty()) return;

        List<ProfessorConstructEntity> mine = new ArrayList<>();
        // Gathers this professor's living constructs by scanning every loaded entity in the level.
        for (Entity ent : sl.getAllEntities()) {
            if (ent instanceof ProfessorConstructEntity c && c.isAlive()
                    && getUUID().equals(c.getProfessorId())) {
                mine.add(c);
            }
        }
        // Sorted ascending by tier so the lowest tiers are discarded; with 5 constructs and a cap
        // of 3 the two weakest go, then the cooldown is armed.
        if (mine.size() > CONSTRUCT_MAX) {
            // Over the cap: discard the lowest tiers first.
            mine.sort(Comparator.comparingInt(ProfessorConstructEntity::getTier));
            int surplus = mine.size() - CONSTRUCT_MAX;
            for (int i = 0; i < surplus; i++) {
                LOGGER.info("[Construct] culled surplus construct: tier {} (had {} > cap {})",
                        mine.get(i).getTier(), mine.size(), CONSTRUCT_MAX);
                mine.get(i).discard();
            }
            constructCooldown = CONSTRUCT_COOLDOWN_TICKS;
            return;
        }

        // findMaterial decides what can be built near him; without material nothing happens.
        ProfessorConstructEntity.Material mat = ProfessorConstructEntity.findMaterial(sl, this);
        if (mat == null) return;
        // At the cap a new construct only replaces the weakest when the material's tier is
        // strictly higher.
        if (mine.size() >= CONSTRUCT_MAX) {
            // At the cap: only replace the weakest with a higher-tier material.
            ProfessorConstructEntity weakest = null;
            for (ProfessorConstructEntity c : mine) {
                if (weakest == null || c.getTier() < weakest.getTier()) weakest = c;
            }
            if (weakest == null || mat.tier() <= weakest.getTier()) return;
            // Spawns first and discards the old construct only on success, so a failed spawn keeps
            // the old one.
            if (ProfessorConstructEntity.spawnFrom(sl, this, mat) == null) return;
            LOGGER.info("[Construct] swapping out tier {} for tier {} material", weakest.getTier(), mat.tier());
            weakest.discard();
        } else if (ProfessorConstructEntity.spawnFrom(sl, this, mat) == null) {
            return;
        }
        constructCooldown = CONSTRUCT_COOLDOWN_TICKS;
    }

    /**
     * Same pattern as tickWitchEnsure: keeps one quartermaster once the faction has a home.
     */
    private void tickQuartermasterEnsure() {
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) return;
        if (escortPlayerId != null) return;
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        if (!data.isFarewellDone() || data.getFactionTarget() == null) return;
        if (--quartermasterCheckTimer > 0) return;
        quartermasterCheckTimer = FACTION_QUARTERMASTER_CHECK_INTERVAL;
        if (effectiveCount(sl, ProfessorQuartermasterEntity.class, "quartermaster") < FACTION_QUARTERMASTER_TARGET) {
            summonMember(sl, ModEntities.PROFESSOR_QUARTERMASTER.get());
        }
    }

    /**
     * Summons whichever roster type is short first.
     */
    public void summonMember(ServerLevel sl) {
        summonMember(sl, null);
    }

    /** Summons one faction member: the forced type, or the first roster slot still below its target. */
    public void summonMember(ServerLevel sl, EntityType<?> forcedType) {
        // Each count is the larger of the saved roster and the loaded members, so unloaded members
        // still count as present.
        int pillagers = effectiveCount(sl, ProfessorPillagerEntity.class, "pillager");
        int vindicators = effectiveCount(sl, ProfessorVindicatorEntity.class, "vindicator");
        int witches = effectiveCount(sl, ProfessorWitchEntity.class, "witch");
        int warriors = effectiveCount(sl, ProfessorPillagerWarriorEntity.class, "pillager_warrior");
        int golems = effectiveCount(sl, ProfessorIronGolemEntity.class, "iron_golem");
        int evokers = effectiveCount(sl, ProfessorEvokerEntity.class, "evoker");
        int illusioners = effectiveCount(sl, ProfessorIllusionerEntity.class, "illusioner");
        int ravagers = effectiveCount(sl, ProfessorRavagerEntity.class, "ravager");

        // A forced type bypasses the targets. Otherwise the first type below its target wins, and
        // with every target met nothing is summoned.
        EntityType<?> type;
        if (forcedType != null) type = forcedType;
        else if (pillagers < FACTION_PILLAGER_TARGET) type = ModEntities.PROFESSOR_PILLAGER.get();
        else if (vindicators < FACTION_VINDICATOR_TARGET) type = ModEntities.PROFESSOR_VINDICATOR.get();
        else if (witches < FACTION_WITCH_TARGET) type = ModEntities.PROFESSOR_WITCH.get();
        else if (warriors < FACTION_WARRIOR_TARGET) type = ModEntities.PROFESSOR_PILLAGER_WARRIOR.get();
        else if (golems < FACTION_GOLEM_TARGET) type = ModEntities.PROFESSOR_IRON_GOLEM.get();
        else if (evokers < FACTION_EVOKER_TARGET) type = ModEntities.PROFESSOR_EVOKER.get();
        else if (illusioners < FACTION_ILLUSIONER_TARGET) type = ModEntities.PROFESSOR_ILLUSIONER.get();
        else if (ravagers < FACTION_RAVAGER_TARGET) type = ModEntities.PROFESSOR_RAVAGER.get();
        else return;

        // Types that do not create a faction mob are dropped before anything is spawned.
        Entity e = type.create(sl);
        if (!(e instanceof ProfessorFactionMob member)) return;
        member.setProfessorId(getUUID());
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        BlockPos base = data.getFactionTarget();
        if (base != null) member.setHomeVillage(base);
        if (e instanceof Mob mob) {
            // The flag data's base armour bonus is copied into the mob's persistent data at spawn.
            int baseBonus = ProfessorFlagData.get(sl).baseArmorBonus;
            if (baseBonus > 0) mob.getPersistentData().putInt("renribex_armor_bonus", baseBonus);
        }

        BlockPos center = base != null ? base : blockPosition();
        BlockPos spot = null;
        // Up to 8 random columns within ±8 blocks of home; the centre itself is the fallback.
        for (int i = 0; i < 8 && spot == null; i++) {
            spot = findGroundPos(sl, center.offset(
                    sl.random.nextInt(FACTION_SPAWN_RADIUS * 2 + 1) - FACTION_SPAWN_RADIUS, 0,
                    sl.random.nextInt(FACTION_SPAWN_RADIUS * 2 + 1) - FACTION_SPAWN_RADIUS));
        }
        if (spot == null) spot = center;

        Mob spawned = (Mob) e;
        spawned.setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        // finalizeSpawn runs before addFreshEntity so the mob is equipped when it enters the
        // world.
        spawned.finalizeSpawn(sl, sl.getCurrentDifficultyAt(spot), MobSpawnType.MOB_SUMMONED, null);
        sl.addFreshEntity(e);
        String key = ProfessorFactionMob.rosterKey(type);
        // Records the new member in the saved roster under its roster key, which keeps
        // effectiveCount right after the chunk unloads.
        if (key != null) data.rosterChange(key, 1);
        sl.sendParticles(ParticleTypes.ENCHANT, e.getX(), e.getY() + 1.5, e.getZ(), 30, 0.5, 0.5, 0.5, 0.3);
        sl.playSound(null, e.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    /**
     * Counts this professor's living members of one class by scanning every loaded entity in the
     * level.
     */
    private int countOf(ServerLevel sl, Class<? extends ProfessorFactionMob> type) {
        int n = 0;
        for (Entity e : sl.getAllEntities()) {
            if (type.isInstance(e) && e instanceof Mob m && m.isAlive()
                    && getUUID().equals(((ProfessorFactionMob) e).getProfessorId())) {
                n++;
            }
        }
        return n;
    }

    /** Larger of the saved roster count and the members currently loaded. */
    private int effectiveCount(ServerLevel sl, Class<? extends ProfessorFactionMob> type, String rosterKey) {
        // Example: roster 2 with 3 loaded gives 3; roster 2 with 0 loaded gives 2.
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        return Math.max(data.rosterOf(rosterKey), countOf(sl, type));
    }

    /**
     * Sums only pillagers, vindicators, witches, warriors and golems; evokers, illusioners,
     * ravagers and the quartermaster are not counted toward FACTION_MAX_MEMBERS.
     */
    private int countMembers(ServerLevel sl) {
        int n = 0;
        n += effectiveCount(sl, ProfessorPillagerEntity.class, "pillager");
        n += effectiveCount(sl, ProfessorVindicatorEntity.class, "vindicator");
        n += effectiveCount(sl, ProfessorWitchEntity.class, "witch");
        n += effectiveCount(sl, ProfessorPillagerWarriorEntity.class, "pillager_warrior");
        n += effectiveCount(sl, ProfessorIronGolemEntity.class, "iron_golem");
        return n;
    }

    /**
     * Teleports every loaded member owned by this professor to ground within ±8 blocks of the
     * village and sets its home there; the home is updated even when no ground is found.
     */
    public void moveMembersTo(ServerLevel sl, BlockPos village) {
        for (Entity e : sl.getAllEntities()) {
            if (!(e instanceof ProfessorFactionMob m) || !(e instanceof Mob mob)) continue;
            if (!mob.isAlive() || !getUUID().equals(m.getProfessorId())) continue;
            // Quartermasters keep their position and home.
            if (e instanceof ProfessorQuartermasterEntity) continue;
            BlockPos spot = findGroundPos(sl, village.offset(
                    sl.random.nextInt(FACTION_SPAWN_RADIUS * 2 + 1) - FACTION_SPAWN_RADIUS, 0,
                    sl.random.nextInt(FACTION_SPAWN_RADIUS * 2 + 1) - FACTION_SPAWN_RADIUS));
            if (spot != null) mob.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
            m.setHomeVillage(village);
        }
    }

    /** Nearest unoccupied villager position around the first overworld respawn point found. */
    private BlockPos findVillageNearBed(ServerLevel sl, ProfessorGlobalData data) {
        // Takes the respawn point of the first online player whose respawn dimension is the
        // overworld.
        BlockPos bed = null;
        for (ServerPlayer p : sl.getServer().getPlayerList().getPlayers()) {
            if (p.getRespawnPosition() != null && p.getRespawnDimension() != null
                    && p.getRespawnDimension().equals(Level.OVERWORLD)) {
                bed = p.getRespawnPosition();
                break;
            }
        }
        // Without such a respawn point the search centres on the professor; a respawn point beyond
        // 128 blocks makes him teleport there first.
        if (bed == null) {
            bed = blockPosition();
        } else if (distanceToSqr(bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5) > HOME_RECALL_DIST * HOME_RECALL_DIST) {
            BlockPos spot = findGroundPos(sl, bed);
            if (spot != null) safeTeleportTo(sl, spot);
        }

        // Load the chunks around the bed for the search; the ring is released afterwards.
        ChunkPos bedCp = new ChunkPos(bed);
        // Forces the 3 × 3 chunks around the bed so entity lookups near it can see loaded
        // villagers.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                sl.setChunkForced(bedCp.x + dx, bedCp.z + dz, true);
            }
        }
        try {
            List<Villager> vs = sl.getEntitiesOfClass(Villager.class,
                    new AABB(bed).inflate(FACTION_VILLAGE_SEARCH), v -> v.isAlive());
            if (vs.isEmpty()) return null;
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            for (Villager v : vs) {
                double d = v.blockPosition().distSqr(bed);
                if (d < bestDist) { bestDist = d; best = v.blockPosition(); }
            }
            // Only the single nearest villager is considered; if its position is already occupied
            // the search returns null rather than trying the next villager.
            return best != null && !data.isVillageOccupied(best) ? best : null;
        } finally {
            // The finally block releases the ring even when the search returns early, except the
            // professor's own forced chunk, which must stay loaded.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (!new ChunkPos(bedCp.x + dx, bedCp.z + dz).equals(forcedChunk)) sl.setChunkForced(bedCp.x + dx, bedCp.z + dz, false);
                }
            }
        }
    }

    /**
     * Camp site used when no village turns up: random columns within ±64 blocks of the first
     * overworld respawn point, or of the professor.
     */
    private BlockPos findFallbackCamp(ServerLevel sl, ProfessorGlobalData data) {
        BlockPos anchor = null;
        for (ServerPlayer p : sl.getServer().getPlayerList().getPlayers()) {
            if (p.getRespawnPosition() != null && p.getRespawnDimension() != null
                    && p.getRespawnDimension().equals(Level.OVERWORLD)) {
                anchor = p.getRespawnPosition();
                break;
            }
        }
        if (anchor == null) anchor = blockPosition();
        // Up to 24 tries; a spot needs air at feet and head and solid ground below, and the anchor
        // itself is returned when every try fails.
        for (int attempt = 0; attempt < 24; attempt++) {
            BlockPos cand = anchor.offset(sl.random.nextInt(129) - 64, 0, sl.random.nextInt(129) - 64);
            BlockPos spot = findGroundPos(sl, cand);
            if (spot != null && sl.getBlockState(spot).isAir()
                    && sl.getBlockState(spot.below()).isSolid()
                    && sl.getBlockState(spot.above()).isAir()) {
                return spot;
            }
        }
        return anchor;
    }

    /**
     * Marks the village as taken: a black banner on the ground at its column, the position
     * recorded as occupied, every loaded member rehomed, and a message to the nearest player
     * within 96 blocks.
     */
    private void occupyVillage(ServerLevel sl, ProfessorGlobalData data, BlockPos village) {
        if (village == null) return;
        BlockPos flagSpot = findGroundPos(sl, village);
        // Flag 3 sends a block update and syncs the change to clients.
        if (flagSpot != null) sl.setBlock(flagSpot, Blocks.BLACK_BANNER.defaultBlockState(), 3);
        data.addOccupiedVillage(village);
        for (Entity e : sl.getAllEntities()) {
            if (e instanceof ProfessorFactionMob m && e instanceof Mob mob
                    && mob.isAlive() && getUUID().equals(m.getProfessorId())) {
                m.setHomeVillage(village);
            }
        }
        Player nearby = sl.getNearestPlayer(this, 96.0);
        if (nearby != null) {
            nearby.displayClientMessage(Component.translatable("professor.renribex.faction.occupy"), false);
        }
    }

    // ---------- 视线 / 跟踪 ----------

    private void tickKeepInSight(ServerLevel sl) {
        // Keeps a nearby player in view when not stalking. Every 20 ticks, if the player within 32
        // blocks can see him he just looks back; otherwise, when not already walking, he moves to
        // a spot the player can see.
        if (stalkPhase == 1) return;
        if (--sightTimer > 0) return;
        sightTimer = SIGHT_CHECK_INTERVAL;
        Player target = level().getNearestPlayer(this, SIGHT_RANGE);
        if (target == null || !target.isAlive()) return;
        // 32 squared; the 96-block lookup range is wider than this.
        if (distanceToSqr(target) > 32.0 * 32.0) return;
        Vec3 profEye = getEyePosition();
        Vec3 pEye = target.getEyePosition();
        // Checks the line from the player's eyes to his, the direction the player would look.
        if (!isLineBlocked(sl, pEye, profEye)) {
            getLookControl().setLookAt(target, 20.0f, 20.0f);
            return;
        }
        // An existing path is left to finish instead of being replaced every check.
        if (getNavigation().isInProgress()) return;
        BlockPos spot = findVisibleSpot(sl, target);
        if (spot != null) getNavigation().moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 1.0);
    }

    /**
     * Samples 24 random columns 8 to 40 blocks from the player and returns the first ground spot
     * whose head height, 1.4 blocks up, has a clear line to the player's eyes.
     */
    private BlockPos findVisibleSpot(ServerLevel sl, Player target) {
        Vec3 pEye = target.getEyePosition();
        for (int i = 0; i < 24; i++) {
            double ang = sl.random.nextDouble() * Math.PI * 2;
            double dist = 8.0 + sl.random.nextDouble() * 32.0;
            int x = target.getBlockX() + (int) Math.round(Math.cos(ang) * dist);
            int z = target.getBlockZ() + (int) Math.round(Math.sin(ang) * dist);
            BlockPos spot = findGroundPos(sl, new BlockPos(x, target.getBlockY(), z));
            if (spot == null) continue;
            Vec3 spotEye = new Vec3(spot.getX() + 0.5, spot.getY() + 1.4, spot.getZ() + 0.5);
            if (!isLineBlocked(sl, pEye, spotEye)) return spot;
        }
        return null;
    }

    /**
     * Samples the segment every 0.5 blocks and reports blocked at the first solid block; segments
     * shorter than one block count as clear.
     */
    private boolean isLineBlocked(ServerLevel sl, Vec3 from, Vec3 to) {
        Vec3 dir = to.subtract(from);
        double len = dir.length();
        if (len < 1.0) return false;
        dir = dir.normalize();
        // Stepping at 0.5 blocks can miss the corner of a block the segment only clips.
        for (double d = 0.5; d < len; d += 0.5) {
            BlockPos p = BlockPos.containing(from.x + dir.x * d, from.y + dir.y * d, from.z + dir.z * d);
            if (sl.getBlockState(p).isSolid()) return true;
        }
        return false;
    }

    private void locateTrackTarget(ServerLevel sl) {
        // Outside a stalk, picked from all players on the server, whatever their dimension. During
        // a stalk, the stalked player in this level.
        ServerPlayer target = stalkPhase == 1
                ? (sl.getPlayerByUUID(stalkPlayerId) instanceof ServerPlayer sp ? sp : null)
                : randomOnlinePlayer(sl);
        if (target == null) return;
        // Already stalking: just re-teleport into the 24–32 block band if the player got farther
        // than 32 blocks.
        if (stalkPhase == 1) {
            if (distanceToSqr(target) > STALK_DIST_MAX * STALK_DIST_MAX) {
                BlockPos spot = findAnySpot(sl, target, STALK_DIST_MIN, STALK_DIST_MAX);
                if (spot != null) safeTeleportTo(sl, spot);
            }
            return;
        }
        // A randomly chosen player in another dimension makes startStalk return without doing
        // anything.
        if (stalkCooldownTicks <= 0) startStalk(target);
    }

    /**
     * Begins a stalk unless the player is in another dimension, the farewell is done, a stalk is
     * running or the cooldown is active. From beyond 32 blocks he first teleports into the 24–32
     * band and remembers where he stood, and he gives up if no spot is found.
     */
    public void startStalk(ServerPlayer player) {
        if (player.level().dimension() != level().dimension()) return;
        if (!(level() instanceof ServerLevel sl)) return;
        if (ProfessorGlobalData.get(sl).isFarewellDone()) return;
        if (stalkPhase == 1) return;
        if (stalkCooldownTicks > 0) return;
        if (distanceToSqr(player) > STALK_DIST_MAX * STALK_DIST_MAX) {
            BlockPos spot = findAnySpot(sl, player, STALK_DIST_MIN, STALK_DIST_MAX);
            if (spot == null) return;
            // The home position is only recorded for stalks that begin with a teleport; endStalk
            // returns him there.
            stalkHomePos = position();
            safeTeleportTo(sl, spot);
        }
        stalkPlayerId = player.getUUID();
        stalkTicks = STALK_MAX_TICKS;
        stalkPhase = 1;
    }

    /**
     * Stalk step. The stalk ends when the player is gone or the time budget runs out, he
     * re-teleports when the player is beyond 32 blocks, and otherwise he creeps up while
     * unobserved.
     */
    private void tickStalk(ServerLevel sl) {
        Player target = stalkPlayerId == null ? null : level().getPlayerByUUID(stalkPlayerId);
        if (target == null || !target.isAlive()) { endStalk(sl); return; }
        if (--stalkTicks <= 0) { endStalk(sl); return; }

        double dist = distanceTo(target);
        // Uses the real distance here, while locateTrackTarget compares squares.
        if (dist > STALK_DIST_MAX) {
            BlockPos spot = findAnySpot(sl, target, STALK_DIST_MIN, STALK_DIST_MAX);
            if (spot != null) safeTeleportTo(sl, spot);
            return;
        }
        // The approach spot next to the player is recomputed every 10 ticks.
        if (--stalkPathTimer <= 0) {
            stalkPathTimer = 10;
            stalkTargetPos = findSpotNear(sl, target);
        }
        // Only creeps closer while the player is not looking his way.
        Vec3 lookH = horizontalLook(target);
        // Unit vector from the player to the professor on the horizontal plane.
        Vec3 toProf = new Vec3(getX() - target.getX(), 0.0, getZ() - target.getZ()).normalize();
        double dot = lookH.dot(toProf);
        getLookControl().setLookAt(target, 30.0f, 30.0f);
        // A dot of 0.3 or less means he is more than about 72.5 degrees away from where the player
        // looks; he then closes in until 2.5 blocks away and freezes when watched.
        if (dot <= STALK_FLEE_DOT && dist > 2.5) {
            if (stalkTargetPos != null) {
                getNavigation().moveTo(stalkTargetPos.getX() + 0.5, stalkTargetPos.getY(),
                        stalkTargetPos.getZ() + 0.5, 1.0);
            } else {
                getNavigation().moveTo(target, 1.0);
            }
        } else {
            getNavigation().stop();
        }
    }

    /**
     * Returns the first ground cell found in rings 1 to 3 around the player in scan order, not the
     * nearest one.
     */
    private BlockPos findSpotNear(ServerLevel sl, Player target) {
        BlockPos base = target.blockPosition();
        for (int r = 1; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    BlockPos spot = findGroundPos(sl, base.offset(dx, 0, dz));
                    if (spot != null) return spot;
                }
            }
        }
        return null;
    }

    /** Recomputes the path when barely moving; after repeated failures teleports ahead. */
    private void tickStuckEscape(ServerLevel sl) {
        // Flights move him by velocity, not navigation, so stuck checks are skipped.
        if (isTravelling()) return;
        // Without an active path the stuck state is reset, so only consecutive misses within one
        // walk count.
        if (!getNavigation().isInProgress()) {
            stuckTimer = 0;
            stuckCount = 0;
            stuckLastPos = null;
            return;
        }
        if (--stuckTimer > 0) return;
        stuckTimer = STUCK_CHECK_INTERVAL;
        Vec3 now = position();
        // The first sample, or a move of at least 0.5 blocks since the last sample, clears the
        // miss count.
        if (stuckLastPos == null || now.distanceToSqr(stuckLastPos) >= STUCK_MIN_MOVE_SQ) {
            stuckCount = 0;
        } else if (++stuckCount >= STUCK_RETRY_LIMIT) {
            // Two misses: teleport to a fresh spot near the stalked or escorted player, else to
            // the end node of the current path.
            stuckCount = 0;
            BlockPos dest = null;
            if (stalkPhase == 1 && stalkPlayerId != null) {
                Player p = level().getPlayerByUUID(stalkPlayerId);
                if (p != null && p.isAlive()) dest = findAnySpot(sl, p, STALK_DIST_MIN, STALK_DIST_MAX);
            } else if (escortPlayerId != null) {
                Player p = level().getPlayerByUUID(escortPlayerId);
                if (p != null && p.isAlive()) dest = findAnySpot(sl, p, ESCORT_TELEPORT_MIN, ESCORT_TELEPORT_MAX);
            }
            // Only a path that is not yet done gives an end node to jump to.
            if (dest == null) {
                Path path = getNavigation().getPath();
                if (path != null && !path.isDone()) {
                    Node end = path.getEndNode();
                    dest = new BlockPos(end.x, end.y, end.z);
                }
            }
            getNavigation().stop();
            if (dest != null) safeTeleportTo(sl, dest);
        } else {
            // A single miss only asks the navigator to rebuild the path.
            getNavigation().recomputePath();
        }
        stuckLastPos = now;
    }

    private void endStalk(ServerLevel sl) {
        // Returns to where the stalk started when a teleport began it; the coordinates are cast to
        // int.
        if (stalkHomePos != null) {
            BlockPos home = new BlockPos((int) stalkHomePos.x, (int) stalkHomePos.y, (int) stalkHomePos.z);
            safeTeleportTo(sl, home);
        }
        stalkHomePos = null;
        stalkPlayerId = null;
        stalkPhase = 0;
        stalkTicks = 0;
        // A new stalk can start 200 ticks after this one ends.
        stalkCooldownTicks = STALK_COOLDOWN_TICKS;
    }

    /**
     * Horizontal part of the player's view; looking straight up or down leaves it empty, and +Z is
     * used instead.
     */
    private Vec3 horizontalLook(Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 h = new Vec3(look.x, 0.0, look.z);
        return h.lengthSqr() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : h.normalize();
    }

    // ---------- 落脚点 / 传送 ----------

    private BlockPos findAnySpot(ServerLevel sl, Player target, double minDist, double maxDist) {
        // Samples up to 20 random points at a distance between minDist and maxDist around the
        // player and returns the first with ground below. The span has a floor of 0.5 so equal
        // bounds still sample a thin band.
        double span = Math.max(0.5, maxDist - minDist);
        for (int i = 0; i < 20; i++) {
            double ang = sl.random.nextDouble() * Math.PI * 2;
            double dist = minDist + sl.random.nextDouble() * span;
            int x = target.getBlockX() + (int) Math.round(Math.cos(ang) * dist);
            int z = target.getBlockZ() + (int) Math.round(Math.sin(ang) * dist);
            BlockPos spot = findGroundPos(sl, new BlockPos(x, target.getBlockY(), z));
            if (spot != null) return spot;
        }
        return null;
    }

    /** Scans down the column for solid ground with two air blocks above; returns the feet position. */
    private BlockPos findGroundPos(ServerLevel sl, BlockPos column) {
        // Scans downward only, 48 cells starting at the column's Y. A cell counts when it is solid
        // with two air blocks above, and the cell above it is returned as the feet position:
        // starting at y 70 over ground at 64 gives 65.
        int y = column.getY();
        // A column starting below the surface, or more than 47 blocks above the ground, returns
        // null because the scan never goes up.
        for (int i = 0; i < 48; i++) {
            BlockPos check = new BlockPos(column.getX(), y - i, column.getZ());
            if (sl.getBlockState(check).isSolid()
                    && sl.getBlockState(check.above()).isAir()
                    && sl.getBlockState(check.above(2)).isAir()) {
                return check.above();
            }
        }
        return null;
    }

    /**
     * Takes a feet position: the block below must be solid and the feet and head blocks must not
     * be.
     */
    private boolean isSafeStand(ServerLevel sl, BlockPos ground) {
        if (!sl.getBlockState(ground.below()).isSolid()) return false;
        for (int dy = 0; dy <= 1; dy++) {
            if (sl.getBlockState(ground.offset(0, dy, 0)).isSolid()) return false;
        }
        return true;
    }

    /**
     * Teleports to standing ground at the target column, or the first in scan order within rings
     * 1–3 around it; when none is found he stays where he is.
     */
    public void safeTeleportTo(ServerLevel sl, BlockPos target) {
        BlockPos spot = null;
        // findGroundPos only scans down, so a target inside terrain falls through to the ring
        // search, which also fails on those columns.
        BlockPos direct = findGroundPos(sl, target);
        if (direct != null && isSafeStand(sl, direct)) {
            spot = direct;
        } else {
            search:
            for (int r = 1; r <= 3; r++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        BlockPos cand = findGroundPos(sl, target.offset(dx, 0, dz));
                        if (cand != null && isSafeStand(sl, cand)) {
                            spot = cand;
                            break search;
                        }
                    }
                }
            }
        }
        if (spot == null) return;
        teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        // Teleporting may change chunks, so the forced chunk follows right away instead of waiting
        // for the next tick.
        updateForcedChunk();
    }

    /**
     * Ends a support assignment when its stored expiry game time has passed and schedules the trip
     * home 600 ticks later.
     */
    public void returnFromSupport(ServerLevel sl) {
        CompoundTag pd = getPersistentData();
        long until = pd.getLong("renribex_support_prof");
        // A missing key reads as 0, so no support record means nothing to do.
        if (until <= 0L || sl.getGameTime() < until) return;
        pd.remove("renribex_support_prof");
        pd.putLong(TAG_GO_HOME_AT, sl.getGameTime() + HOME_DELAY_TICKS);
    }

    /**
     * Once the scheduled go-home time arrives the key is removed and he teleports to the faction
     * home; a flight postpones it.
     */
    public void tickReturnHome(ServerLevel sl) {
        if (isTravelling()) return;
        CompoundTag pd = getPersistentData();
        long at = pd.getLong(TAG_GO_HOME_AT);
        if (at <= 0L || sl.getGameTime() < at) return;
        pd.remove(TAG_GO_HOME_AT);
        BlockPos home = ProfessorGlobalData.get(sl).getFactionTarget();
        if (home != null) safeTeleportTo(sl, home);
    }

    /**
     * Chooses among all online players on the server, whatever their dimension.
     */
    private ServerPlayer randomOnlinePlayer(ServerLevel sl) {
        List<ServerPlayer> players = sl.getServer().getPlayerList().getPlayers();
        if (players.isEmpty()) return null;
        return players.get(sl.random.nextInt(players.size()));
    }

    // ---------- 模型缩放 ----------

    public float getModelScale() {
        return entityData.get(DATA_MODEL_SCALE);
    }

    public void setModelScale(float scale) {
        // Out-of-range scales are clamped to [0.1, 1.5] before they are synced.
        entityData.set(DATA_MODEL_SCALE, net.minecraft.util.Mth.clamp(scale, MIN_SCALE, MAX_SCALE));
    }

    // ---------- 好感/信任 ----------

    public float getAffection() {
        return entityData.get(DATA_AFFECTION);
    }

    public void setAffection(float v) {
        // Affection clamps to [0, 100] on the entity copy; the authoritative value is in
        // ProfessorGlobalData.
        entityData.set(DATA_AFFECTION, net.minecraft.util.Mth.clamp(v, 0.0f, 100.0f));
    }

    public float getTrust() {
        return entityData.get(DATA_TRUST);
    }

    public void setTrust(float v) {
        // Trust clamps to [0, 25].
        entityData.set(DATA_TRUST, net.minecraft.util.Mth.clamp(v, 0.0f, 25.0f));
    }

    // ---------- 饥饿 ----------

    public float getHunger() {
        return entityData.get(DATA_HUNGER);
    }

    public void setHunger(float v) {
        // Hunger clamps to [0, 100], so overfeeding is capped and draining stops at zero.
        entityData.set(DATA_HUNGER, net.minecraft.util.Mth.clamp(v, 0.0f, HUNGER_MAX));
    }

    // ---------- 同步 Global → Entity ----------

    public void syncFromGlobalData(ServerLevel level) {
        // Copies affection, trust, kill count and ammo exemption from the world data into synched
        // data. It runs after feeding and on load; other changes to the world data appear on the
        // entity only after such a call.
        ProfessorGlobalData data = ProfessorGlobalData.get(level);
        setAffection(data.getAffection());
        setTrust(data.getTrust());
        entityData.set(DATA_SKILL_KILLS, data.getSkillKills());
        setAmmoExempt(data.isAmmoExempt());
    }

    public int getSkillKills() { return entityData.get(DATA_SKILL_KILLS); }

    public boolean isAmmoExempt() { return entityData.get(DATA_AMMO_EXEMPT); }

    public void setAmmoExempt(boolean v) { entityData.set(DATA_AMMO_EXEMPT, v); }

    @Override
    public void onKillCredit() {
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) return;
        ProfessorGlobalData data = ProfessorGlobalData.get(sl);
        // The world data holds the authoritative kill count; the entity only mirrors it for
        // clients.
        int kills = data.addSkillKill();
        entityData.set(DATA_SKILL_KILLS, kills);
        int level = ProfessorSkillProgress.levelOf(kills);
        // Logs only when the count equals the milestone of its level exactly, which happens on the
        // kill that reaches that level.
        if (level > 0 && kills == ProfessorSkillProgress.MILESTONES[level - 1]) {
            LOGGER.info("[SkillProgress] milestone {} reached - level {} (skill damage x{})",
                    kills, level, ProfessorSkillProgress.damageMultiplier(level));
        }
    }

    // ---------- SynchedEntityData ----------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor must be defined here with its default, or get and set fail at runtime;
        // hunger starts full at 100.
        super.defineSynchedData(builder);
        builder.define(DATA_MODEL_SCALE, DEFAULT_SCALE);
        builder.define(DATA_AFFECTION, 0.0f);
        builder.define(DATA_TRUST, 0.0f);
        builder.define(DATA_HUNGER, HUNGER_MAX);
        builder.define(DATA_ESCORTING, false);
        builder.define(DATA_EVAC_ACTIVE, false);
        builder.define(DATA_EVAC_TARGET, java.util.Optional.empty());
        builder.define(DATA_EVAC_FERRY, false);
        builder.define(DATA_SKILL_KILLS, 0);
        builder.define(DATA_AMMO_EXEMPT, false);
    }

    // ---------- AI 属性 ----------

    public static AttributeSupplier.Builder createAttributes() {
        // 200 max health, no armour, base speed 0.18 (0.35 with the run bonus) and a follow range
        // of 16.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.18)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    // ---------- AI 目标 ----------

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence. Floating keeps him from drowning, and the ranged goal
        // claims MOVE and LOOK, pausing the stroll and look goals while a target is near.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new ProfessorRangedGoal(this, 1.0, 16.0f));
        goalSelector.addGoal(2, new OpenDoorGoal(this, true));
        goalSelector.addGoal(3, new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // The talk approach goal has the lowest priority, so it only runs when nothing above is
        // using its flags.
        goalSelector.addGoal(6, new ProfessorApproachTalkGoal(this));

        // Retaliation against attackers comes first; otherwise the nearest mob that
        // ProfessorFactionGoals counts as hostile is targeted, with a line of sight required.
        targetSelector.addGoal(1, new ProfessorFactionHurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class,
                true, m -> ProfessorFactionGoals.isHostileTarget(this, m)));

    }

    @Override
    protected net.minecraft.world.entity.ai.navigation.PathNavigation createNavigation(net.minecraft.world.level.Level level) {
        net.minecraft.world.entity.ai.navigation.GroundPathNavigation nav =
                new net.minecraft.world.entity.ai.navigation.GroundPathNavigation(this, level);
        // Door opening must be enabled on the navigator for paths through doors; OpenDoorGoal then
        // opens them along the way.
        nav.setCanOpenDoors(true);
        return nav;
    }

    // ---------- tick ----------

    @Override
    public void tick() {
        // super.tick runs movement and AI first; the handlers below react to the state it leaves.
        super.tick();

        // Decremented on both sides, because the client sets this timer from entity event 4 to
        // drive the attack animation.
        if (attackAnimTimer > 0) attackAnimTimer--;

        // Everything after this is server-only behaviour.
        if (level().isClientSide) return;

            if (banterCooldownTicks > 0) banterCooldownTicks--;
            // The handler order matters: upkeep first, then mode logic, then abilities, with mind
            // control last so it sees the final target and position of this tick.
            updateForcedChunk();
            syncIdentityToGlobal();
            updateRunState();
            tickRegen();
            tickHunger();
            tickBeg();

            tickWitchEnsure();
            tickQuartermasterEnsure();

            // level() is a ServerLevel here; the pattern binding just gives the handlers a typed
            // reference.
            if (level() instanceof ServerLevel sl) {
                tickPlayerCombat(sl);
                tickFlee(sl);
                tickAvoidLava(sl);
                tickWaterCruise(sl);
                // Runs before tickSleep so an escort that started this tick wakes him before the
                // sleep routine looks at the bed.
                tickGhostBehavior();
                tickSleep(sl);

                tickHomeSelect(sl);
                tickBaseSelect(sl);
                tickStuckEscape(sl);
                returnFromSupport(sl);
                tickReturnHome(sl);
                ProfessorOutpostHandler.returnFromOutTask(this, sl);
                ProfessorOutpostHandler.maybeBuildOutpost(this, sl);
                tickGolemConvert();

                tickMindShield(sl);
                tickMindEvac(sl);

                tickConstructSummon(sl);

                // The ferry runs last among these handlers, so its velocity overrides what the
                // earlier handlers set this tick.
                tickTravel(sl);
            }

            // busyTicks is set through setBusyTicks and counts down here.
            if (busyTicks > 0) busyTicks--;

            // 谈话锁定: lock in place, face player, auto-expire
            if (conversingTicks > 0) {
                // The conversation lock runs out after CONVERSING_MAX_TICKS unless stopConversing
                // ends it earlier.
                conversingTicks--;

                Player cp = conversingPlayerId != null
                        ? level().getPlayerByUUID(conversingPlayerId) : null;
                // Breaks the lock when the player leaves the level, dies or moves beyond 48 blocks
                // (squared 2304).
                if (cp == null || !cp.isAlive() || distanceToSqr(cp) > 48 * 48) {
                    stopConversing();
                } else {

                    // Yaw convention where 0 faces +Z: a player due east (+X) gives atan2(0, 1) =
                    // 0 degrees, and subtracting 90 yields −90, which faces +X.
                    float yaw = (float) (Math.toDegrees(Math.atan2(
                            cp.getZ() - getZ(), cp.getX() - getX())) - 90.0);
                    setYRot(yaw);
                    yBodyRot = yaw;
                    yHeadRot = yaw;
                    getNavigation().stop();
                }
            }

            // When anger runs out the target is dropped, so hits from non-players keep his
            // attention for 30 seconds.
            if (angerTime > 0) {
                angerTime--;
                if (angerTime == 0 && getTarget() != null) setTarget(null);
            }

                                    // Mind control runs every server tick and works on every
                                    // hostile in range, whatever the current goal.
                                    tickMindControl();
        }

    // =========================================================
    // 微笑护盾 (Mind Shield) — captures incoming projectiles and fires them back
    // =========================================================

    /** Server: scan nearby projectiles and capture the ones crossing the shield sphere. */
    private void tickMindShield(ServerLevel sl) {
        // Every projectile within the box inflated by 10 blocks is tested each tick.
        java.util.List<net.minecraft.world.entity.projectile.Projectile> nearby =
                sl.getEntitiesOfClass(net.minecraft.world.entity.projectile.Projectile.class,
                        getBoundingBox().inflate(MIND_SHIELD_RADIUS));

        // With ammo exemption on, player shots pass through; projectiles from faction members or
        // any professor are never captured.
        boolean ammoExempt = ProfessorGlobalData.get(sl).isAmmoExempt();
        for (net.minecraft.world.entity.projectile.Projectile p : nearby) {
            if (p.isRemoved() || isAllyProjectile(p.getOwner())
                    || (ammoExempt && p.getOwner() instanceof net.minecraft.world.entity.player.Player)) continue;
            // Tests the projectile's travel since the last tick, from its previous to its current
            // position, so a fast shot that crosses the sphere in one tick is still caught.
            if (segmentHitsSphere(new net.minecraft.world.phys.Vec3(p.xo, p.yo, p.zo), p.position(),
                    getBoundingBox().getCenter(), MIND_SHIELD_RADIUS)) {
                captureProjectile(sl, p);
            }
        }
        // Reflection and notices run every tick after the scan, even when nothing was captured
        // this tick.
        tickMindReflect(sl);
        tickShieldNotices(sl);
    }

    /**
     * Projectiles shot by faction members or any professor count as friendly.
     */
    private static boolean isAllyProjectile(Entity shooter) {
        return shooter instanceof ProfessorFactionMob || shooter instanceof SmilingProfessorEntity;
    }

    /**
     * Segment–sphere test. True when either end lies inside, otherwise it projects the centre onto
     * the segment, clamps the parameter to [0, 1] and compares that closest point's distance with
     * r.
     */
    private static boolean segmentHitsSphere(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to,
                                             net.minecraft.world.phys.Vec3 center, double r) {
        // An end point inside the sphere is a hit without further maths.
        if (from.distanceToSqr(center) <= r * r || to.distanceToSqr(center) <= r * r) return true;
        net.minecraft.world.phys.Vec3 seg = to.subtract(from);
        double lenSq = seg.lengthSqr();
        // A near-zero-length segment has no direction; with both ends already outside it is a
        // miss.
        if (lenSq <= 1.0e-7) return false;
        // Example: from (−20,0,0) to (20,0,0) with the centre at the origin and r = 10, both ends
        // are outside, t = 0.5, the closest point is the origin, and it is a hit.
        double t = net.minecraft.util.Mth.clamp(center.subtract(from).dot(seg) / lenSq, 0.0, 1.0);
        return from.add(seg.scale(t)).distanceToSqr(center) <= r * r;
    }

    /**
     * Capture an inbound projectile: store its type+damage+speed, remove it,
     * and play the capture effect where it was caught.
     */
    private void captureProjectile(ServerLevel sl, net.minecraft.world.entity.projectile.Projectile p) {
        // The entity type's registry id is stored so the round can be recreated later; a type
        // without a key is removed and not stored.
        net.minecraft.resources.ResourceLocation key =
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(p.getType());
        if (key == null) { p.discard(); return; }

        // OrcBulletEntity keeps its own damage; every other projectile is stored with the 8-damage
        // fallback.
        double dmg = p instanceof com.renribex.entity.OrcBulletEntity b
                ? b.bulletDamage() : MIND_REFLECT_FALLBACK_DAMAGE;
        mindAmmo.add(new StoredAmmo(key.toString(), dmg, p.getDeltaMovement().length()));

        // Only player shooters are notified, and at most every 60 ticks.
        if (p.getOwner() instanceof ServerPlayer shooter) queueShieldNotice(shooter);

        net.minecraft.world.phys.Vec3 pos = p.position();
        // The position is taken before discard so the effects play where the projectile was
        // caught.
        p.discard();
        sl.sendParticles(ModParticles.SPACE_GLOW.get(),
                pos.x, pos.y, pos.z, 10, 0.25, 0.25, 0.25, 0.05);
        sl.playSound(null, pos.x, pos.y, pos.z, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.HOSTILE, 0.5f, 1.7f);
    }

    /** Re-launch one stored round toward a nearby hostile every {@link #MIND_REFLECT_INTERVAL} ticks. */
    private void tickMindReflect(ServerLevel sl) {
        // After a shot the timer runs 2 ticks; rounds stay stored while no hostile is within 16
        // blocks.
        if (mindReflectTimer > 0) { mindReflectTimer--; return; }
        if (mindAmmo.isEmpty()) return;

        LivingEntity target = nearestHostile(MIND_RANGE);
        if (target == null) return;

        // The oldest round is fired first.
        StoredAmmo ammo = mindAmmo.remove(0);
        fireStoredAmmo(sl, ammo, target);
        mindReflectTimer = MIND_REFLECT_INTERVAL;
    }

    /**
     * Nearest living, non-spectator entity within range that ProfessorFactionGoals counts as
     * hostile; the squared range is the starting best, so anything farther is ignored.
     */
    private LivingEntity nearestHostile(double range) {
        LivingEntity best = null;
        double bestSq = range * range;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(range))) {
            if (e == this || !e.isAlive() || e.isSpectator()) continue;
            // Only entities the faction logic marks as hostile are candidates.
            if (!ProfessorFactionGoals.isHostileTarget(this, e)) continue;
            double d = distanceToSqr(e);
            if (d < bestSq) { bestSq = d; best = e; }
        }
        return best;
    }

    /**
     * Rebuild a captured round and fire it at {@code target}. Our own bullets keep their
     * stored damage; other projectiles from the {@code minecraft} or {@code renribex}
     * namespace are respawned with the stored speed and tagged {@link #MIND_REFLECT_KEY}.
     * Anything else, or any failure, falls back to {@link #fireFallbackBullet}.
     */
    private void fireStoredAmmo(ServerLevel sl, StoredAmmo ammo, LivingEntity target) {
        // Fired from 0.6 blocks above his head toward the target's eyes.
        net.minecraft.world.phys.Vec3 from = new net.minecraft.world.phys.Vec3(
                getX(), getY() + getBbHeight() + 0.6, getZ());
        net.minecraft.world.phys.Vec3 dir = target.getEyePosition().subtract(from).normalize();

        net.minecraft.world.entity.Entity spawned = null;
        try {
            net.minecraft.world.entity.EntityType<?> type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                    .get(net.minecraft.resources.ResourceLocation.tryParse(ammo.typeId()));
            // tryParse gives null for a malformed id, and the registry lookup inside the try
            // decides whether a type exists.
            spawned = type == null ? null : type.create(sl);
            if (spawned instanceof OrcBulletEntity bullet) {
                bullet.shoot(this, from, dir, ammo.damage());
                sl.addFreshEntity(bullet);
                playReflectSound(sl, from);
                return;
            }
            // Other projectiles are only rebuilt for the minecraft or renribex namespaces;
            // anything else goes to the fallback.
            if (spawned instanceof net.minecraft.world.entity.projectile.Projectile proj
                    && isReproducible(proj)) {
                proj.setOwner(this);
                proj.setPos(from.x, from.y, from.z);
                // Speed has a floor of 0.5, so a round captured nearly at rest still leaves with
                // some speed.
                double speed = Math.max(0.5, ammo.speed());

                proj.setDeltaMovement(dir.scale(speed));
                // lerpMotion sets the client-facing motion as well as the server velocity, so the
                // re-launched projectile starts with the stored speed on clients too.
                proj.lerpMotion(dir.x * speed, dir.y * speed, dir.z * speed);
                // Reflected rounds are tagged so other handlers can recognise them.
                proj.getPersistentData().putBoolean(MIND_REFLECT_KEY, true);
                sl.addFreshEntity(proj);
                playReflectSound(sl, from);
                return;
            }
            // An entity that was created but cannot be fired is discarded before the fallback.
            if (spawned != null) spawned.discard();
        } catch (Exception ex) {
            LOGGER.warn("[MindShield] captured projectile {} could not be reproduced — "
                    + "falling back to our own bullet", ammo.typeId(), ex);
        }
        // Reached for unknown types, unusable entities and exceptions, so every dequeued round
        // produces a shot.
        fireFallbackBullet(sl, ammo, from, dir);
    }

    /** Only rounds from the {@code minecraft} or {@code renribex} namespace are respawned as-is. */
    private static boolean isReproducible(net.minecraft.world.entity.projectile.Projectile p) {
        net.minecraft.resources.ResourceLocation key = net.minecraft.core.registries
                .BuiltInRegistries.ENTITY_TYPE.getKey(p.getType());
        // A type without a registry key is never rebuilt as itself.
        if (key == null) return false;
        String ns = key.getNamespace();
        return ns.equals(net.minecraft.resources.ResourceLocation.DEFAULT_NAMESPACE)
                || ns.equals("renribex");
    }

    /** Fallback round: one of our own bullets carrying the stored damage. */
    private void fireFallbackBullet(ServerLevel sl, StoredAmmo ammo, net.minecraft.world.phys.Vec3 from,
                                    net.minecraft.world.phys.Vec3 dir) {
        // Spawns one of the mod's bullets with the stored damage; when the bullet type cannot be
        // created the round is lost.
        OrcBulletEntity bullet = ModEntities.ORC_BULLET.get().create(sl);
        if (bullet == null) return;
        bullet.shoot(this, from, dir, ammo.damage());
        sl.addFreshEntity(bullet);
        playReflectSound(sl, from);
    }

    /**
     * Shared reflect sound, played at the launch point.
     */
    private void playReflectSound(ServerLevel sl, net.minecraft.world.phys.Vec3 from) {
        sl.playSound(null, from.x, from.y, from.z, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.HOSTILE, 0.6f, 0.8f);
    }

    /** Per-player debounce: first shot arms the cooldown, extras accumulate a count. */
    private void queueShieldNotice(ServerPlayer shooter) {
        // Example: the first capture shows the notice and arms 60 ticks; four more captures within
        // those ticks bring pending to 4, and tickShieldNotices then sends one count of 4.
        java.util.UUID id = shooter.getUUID();
        if (shieldNoticeCooldown.getOrDefault(id, 0) <= 0) {
            shooter.displayClientMessage(Component.translatable(
                    "message.renribex.mind_shield.taken"), true);
            shieldNoticeCooldown.put(id, MIND_SHIELD_NOTICE_COOLDOWN);

            // A fresh notice clears any leftover batch for that player.
            shieldNoticePending.remove(id);
        } else {
            // Within the cooldown each extra capture adds 1 to the pending count.
            shieldNoticePending.merge(id, 1, Integer::sum);
        }
    }

    /** Each tick: tick down cooldowns and flush any batched rounds once a cooldown lapses. */
    private void tickShieldNotices(ServerLevel sl) {
        // Cooldowns tick down here, once per server tick.
        if (shieldNoticeCooldown.isEmpty()) return;
        java.util.List<java.util.UUID> expired = null;
        // Expired ids are collected first and removed after the loop, so the map is not changed
        // structurally while it is being iterated.
        for (java.util.Map.Entry<java.util.UUID, Integer> e : shieldNoticeCooldown.entrySet()) {
            int left = e.getValue() - 1;
            if (left > 0) { e.setValue(left); continue; }
            if (expired == null) expired = new java.util.ArrayList<>(2);
            expired.add(e.getKey());
        }
        if (expired == null) return;

        MinecraftServer srv = sl.getServer();
        // On expiry a pending batch is sent as one message and re-arms the cooldown; with nothing
        // pending the player's entry is simply removed.
        for (java.util.UUID id : expired) {
            shieldNoticeCooldown.remove(id);
            Integer pending = shieldNoticePending.remove(id);
            if (pending == null || pending <= 0) continue;
            ServerPlayer sp = srv == null ? null : srv.getPlayerList().getPlayer(id);
            if (sp == null) continue;
            sp.displayClientMessage(Component.translatable(
                    "message.renribex.mind_shield.taken_many", pending), true);
            // Re-arming after a batch keeps later captures batching instead of each sending its
            // own notice.
            shieldNoticeCooldown.put(id, MIND_SHIELD_NOTICE_COOLDOWN);
        }
    }

    // =========================================================
    // 近战压制撤离 (Mind Evac) — melee swarm -> lift away to a landing spot
    // =========================================================

    private void tickMindEvac(ServerLevel sl) {
        // A ferry flight suspends evacuation, including its cooldown countdown.
        if (isTravelling()) return;
        // During a lift only the lift runs, while the cooldown armed at lift-off keeps counting
        // down.
        if (mindEvacTicks > 0) {
            tickMindEvacActive(sl);
            if (mindEvacCooldown > 0) mindEvacCooldown--;
            return;
        }
        // Outside a lift the trigger is checked every 10 ticks once the cooldown has run out.
        if (mindEvacCooldown > 0) { mindEvacCooldown--; return; }
        if (--mindEvacCheckTimer > 0) return;
        mindEvacCheckTimer = MIND_EVAC_CHECK_INTERVAL;
        // More than 5 melee threats are needed, so 6 hostiles trigger the lift and 5 do not.
        if (countMeleeThreats() <= MIND_EVAC_MIN_MELEE) return;
        startMindEvac(sl);
    }

    /** Count non-ranged hostiles within the evac radius. */
    private int countMeleeThreats() {
        // Counts hostiles within 8 blocks that do not use ranged attacks; the distance test trims
        // the corners of the box query to a sphere.
        int n = 0;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(MIND_EVAC_RADIUS))) {
            if (e == this || !e.isAlive() || e.isSpectator()) continue;
            if (!ProfessorFactionGoals.isHostileTarget(this, e)) continue;
            // Ranged attackers are left out, because the lift answers melee swarms.
            if (e instanceof RangedAttackMob) continue;
            if (distanceToSqr(e) > MIND_EVAC_RADIUS * MIND_EVAC_RADIUS) continue;
            n++;
        }
        return n;
    }

    /**
     * Average position of the same melee threats; null when there are none.
     */
    private net.minecraft.world.phys.Vec3 meleeCentroid() {
        double sx = 0.0, sy = 0.0, sz = 0.0;
        int n = 0;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(MIND_EVAC_RADIUS))) {
            if (e == this || !e.isAlive() || !ProfessorFactionGoals.isHostileTarget(this, e)) continue;
            if (e instanceof RangedAttackMob) continue;
            if (distanceToSqr(e) > MIND_EVAC_RADIUS * MIND_EVAC_RADIUS) continue;
            sx += e.getX(); sy += e.getY(); sz += e.getZ(); n++;
        }
        return n == 0 ? null : new net.minecraft.world.phys.Vec3(sx / n, sy / n, sz / n);
    }

    /** Pick a landing spot away from the melee swarm and start the lift. */
    private void startMindEvac(ServerLevel sl) {
        // Without a landing spot the lift does not start and the cooldown stays unarmed, so the
        // next check 10 ticks later tries again.
        net.minecraft.core.BlockPos landing = findEvacLandingSpot(sl);
        if (landing == null) return;
        mindEvacTarget = landing;
        mindEvacTicks = MIND_EVAC_MAX_TICKS;
        // The cooldown is armed at lift-off, so an early release still waits the full 6000 ticks.
        mindEvacCooldown = MIND_EVAC_COOLDOWN;
        getNavigation().stop();
        // The synched active flag and target let clients draw the lift toward the landing spot.
        entityData.set(DATA_EVAC_ACTIVE, true);
        entityData.set(DATA_EVAC_TARGET, java.util.Optional.of(landing));
        sl.sendParticles(ModParticles.SPACE_GLOW.get(),
                getX(), getY() + 1.0, getZ(), 24, 1.0, 1.0, 1.0, 0.06);
        sl.playSound(null, getX(), getY(), getZ(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.HOSTILE, 1.0f, 0.6f);
        LOGGER.info("[MindEvac] lift-off: {} melee threats within {} blocks -> landing {}",
                countMeleeThreats(), (int) MIND_EVAC_RADIUS, landing);
    }

    /** Pick a spot to climb to: past the melee mass if open, else nearby high ground. */
    private net.minecraft.core.BlockPos findEvacLandingSpot(ServerLevel sl) {
        // Away from the swarm: a point 20 blocks past him on the side opposite the melee centroid.
        net.minecraft.world.phys.Vec3 center = meleeCentroid();
        if (center != null) {
            net.minecraft.world.phys.Vec3 away = position().subtract(center);
            net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(away.x, 0.0, away.z);
            if (flat.lengthSqr() > 1.0e-4) {
                net.minecraft.world.phys.Vec3 dir = flat.normalize();
                net.minecraft.core.BlockPos col = net.minecraft.core.BlockPos.containing(
                        getX() + dir.x * MIND_EVAC_BACKTRACK, getY(), getZ() + dir.z * MIND_EVAC_BACKTRACK);
                net.minecraft.core.BlockPos back = findGroundPos(sl, col);
                // The retreat point is accepted if it lies no more than 4 blocks above him;
                // otherwise high ground is searched.
                if (back != null && back.getY() <= getY() + 4.0) return back;
            }
        }
        // Also used when there is no centroid or he stands exactly on it.
        return findHighGround(sl);
    }

    /**
     * Samples 40 random columns within ±16 blocks and keeps the nearest ground that is at least 4
     * blocks above his feet; null when none qualifies.
     */
    private net.minecraft.core.BlockPos findHighGround(ServerLevel sl) {
        net.minecraft.core.BlockPos best = null;
        double bestSq = Double.MAX_VALUE;
        for (int i = 0; i < MIND_EVAC_HIGH_SAMPLES; i++) {
            int dx = sl.random.nextInt(MIND_EVAC_HIGH_SEARCH * 2 + 1) - MIND_EVAC_HIGH_SEARCH;
            int dz = sl.random.nextInt(MIND_EVAC_HIGH_SEARCH * 2 + 1) - MIND_EVAC_HIGH_SEARCH;
            net.minecraft.core.BlockPos col = net.minecraft.core.BlockPos.containing(getX() + dx, getY(), getZ() + dz);
            net.minecraft.core.BlockPos p = findGroundPos(sl, col);
            // Columns whose ground is not at least MIND_EVAC_RAISE_MIN higher are skipped.
            if (p == null || p.getY() < getY() + MIND_EVAC_RAISE_MIN) continue;
            double d = blockPosition().distSqr(p);
            if (d < bestSq) { bestSq = d; best = p; }
        }
        return best;
    }

    /** Carry the professor + nearby faction units to the landing spot; ends once all have arrived. */
    private void tickMindEvacActive(ServerLevel sl) {
        // The lift ends when its target is gone or the 400-tick budget is spent.
        net.minecraft.core.BlockPos target = mindEvacTarget;
        if (target == null || --mindEvacTicks <= 0) { endMindEvac(); return; }
        // Every 5 ticks the swarm is recounted; when it has thinned to 5 or fewer the lift is
        // released early.
        if (mindEvacTicks % 5 == 0 && countMeleeThreats() <= MIND_EVAC_MIN_MELEE) {
            LOGGER.info("[MindEvac] threats gone — releasing telekinesis early");
            endMindEvac();
            return;
        }
        net.minecraft.world.phys.Vec3 dest = new net.minecraft.world.phys.Vec3(
                target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
        // allArrived starts from his own position, and the loop below also runs him through the
        // lift.
        boolean allArrived = position().distanceToSqr(dest) <= MIND_EVAC_ARRIVE * MIND_EVAC_ARRIVE;
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(MIND_EVAC_RADIUS))) {
            if (!e.isAlive() || e.isSpectator()) continue;
            // Only the professor himself and faction units are carried; other entities in range
            // are skipped.
            if (e != this && !(e instanceof ProfessorFactionMob)) continue;
            if (distanceToSqr(e) > MIND_EVAC_RADIUS * MIND_EVAC_RADIUS) continue;
            if (applyMindEvacLift(e, dest)) allArrived = false;
        }
        // Ends once no carried entity is still more than 2.5 blocks from the landing spot.
        if (allArrived) endMindEvac();
    }

    /** One tick of lift for a single grabbed entity. Returns true if still in transit. */
    private boolean applyMindEvacLift(LivingEntity e, net.minecraft.world.phys.Vec3 dest) {
        // Example: landing 1 block lower than the entity gives vy = −min(0.25, 1 × 0.15) = −0.15,
        // a gentle descent.
        net.minecraft.world.phys.Vec3 delta = dest.subtract(e.position());
        // Inside the arrival radius the entity is left alone and reports arrived.
        if (delta.lengthSqr() <= MIND_EVAC_ARRIVE * MIND_EVAC_ARRIVE) return false;
        net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(delta.x, 0.0, delta.z);
        double vx = 0.0, vz = 0.0;
        if (flat.lengthSqr() > 1.0e-4) {
            net.minecraft.world.phys.Vec3 move = flat.normalize().scale(MIND_EVAC_SPEED);
            vx = move.x; vz = move.z;
        }
        double vy = 0.0;
        // Climbs at 0.25 when the landing is more than half a block higher, and descends at 15% of
        // the gap, at most 0.25, when it is more than half a block lower.
        if (delta.y > 0.5) vy = MIND_EVAC_RISE;
        else if (delta.y < -0.5) vy = -Math.min(MIND_EVAC_RISE, -delta.y * 0.15);

        e.setDeltaMovement(vx, vy, vz);
        e.fallDistance = 0.0f;
        if (e instanceof Mob mob) mob.getNavigation().stop();
        e.hurtMarked = true;
        return true;
    }

    /**
     * Clears the lift state and the synched flags so clients stop drawing it.
     */
    private void endMindEvac() {
        mindEvacTicks = 0;
        mindEvacTarget = null;
        entityData.set(DATA_EVAC_ACTIVE, false);
        entityData.set(DATA_EVAC_TARGET, java.util.Optional.empty());
    }

    /** Client render hook: is the lift currently running? */
    public boolean isMindEvacActive() { return entityData.get(DATA_EVAC_ACTIVE); }

    /** Client render hook: where the lift is carrying to (empty when idle). */
    public java.util.Optional<net.minecraft.core.BlockPos> mindEvacTarget() {
        // Empty while no lift or flight is running; during a flight it holds the climb waypoint
        // from publishTravelWaypoint.
        return entityData.get(DATA_EVAC_TARGET);
    }

    /**
     * Static tuning values exposed for client-side drawing; the 14-block reach is fixed here
     * rather than stored in a constant.
     */
    public static double mindEvacSpeed() { return MIND_EVAC_SPEED; }
    public static double mindEvacRise() { return MIND_EVAC_RISE; }
    public static double mindEvacArrive() { return MIND_EVAC_ARRIVE; }
    public static double mindEvacReach() { return 14.0; }

    // =========================================================
    // 长途载运 (Mind Ferry)
    // =========================================================

    /**
     * Starts a ferry flight to {@code destPos} in {@code destDim}, carrying nearby faction
     * units and players. Ignored while a flight or lift is running or still cooling down.
     */
    public void startTravel(ServerPlayer requester, net.minecraft.resources.ResourceKey<Level> destDim,
                            net.minecraft.core.BlockPos destPos) {
        // Ignored on the client, while flying or lifting, or within 200 ticks of the last
        // lift-off.
        if (!(level() instanceof ServerLevel sl)) return;
        if (travelTicks > 0 || mindEvacTicks > 0) return;
        if (travelCooldown > 0) return;

        // Same-dimension destinations use this level; otherwise the server's level for that key,
        // and an unknown key aborts.
        ServerLevel destLevel = destDim.equals(sl.dimension())
                ? sl : sl.getServer().getLevel(destDim);
        if (destLevel == null) return;

        // The landing is resolved in the destination level before any move, so cross-dimension
        // trips have their target ready.
        net.minecraft.core.BlockPos landing = resolveTravelLanding(destLevel, destPos);
        if (destLevel != sl) {
            // Cross-dimension: itself + group + riders first, lift-off happens on arrival.
            hopToOtherDimension(requester, destLevel, destPos, landing);
            return;
        }
        // Same dimension: lift off right away from here.
        beginTravel(requester, landing);
    }

    /**
     * Moves the professor, nearby faction units and nearby players into the destination level 48
     * blocks along +x from the destination, then starts the flight there. changeDimension yields a
     * new entity, so the flight is started on that copy, np, and this instance is not used
     * afterwards.
     */
    private void hopToOtherDimension(ServerPlayer requester, ServerLevel destLevel,
                                     net.minecraft.core.BlockPos destPos,
                                     net.minecraft.core.BlockPos landing) {
        // The hop lands 48 blocks off so the following flight has distance to cover.
        net.minecraft.core.BlockPos hopSpot = resolveTravelLanding(destLevel, destPos.offset(TRAVEL_DIM_HOP, 0, 0));
        // Group and riders are collected in the source level before the hop, because afterwards
        // this entity is no longer there.
        java.util.List<LivingEntity> group = collectTravelGroup();
        java.util.List<ServerPlayer> riders = collectTravelPlayers();
        try {
            // The transition keeps position, velocity and rotation; the professor is then
            // teleported to the hop spot.
            Entity moved = changeDimension(new DimensionTransition(
                    destLevel, position(), getDeltaMovement(), getYRot(), getXRot(), true,
                    entity -> { }));
            if (!(moved instanceof SmilingProfessorEntity np)) {
                LOGGER.warn("[Travel] dimension hop produced no entity — aborted");
                return;
            }

            // safeTeleportTo is called on np because this instance is the copy left behind by the
            // move.
            np.safeTeleportTo(destLevel, hopSpot);
            for (LivingEntity g : group) {
                try {
                    if (!g.isAlive()) continue;
                    Entity gm = g.changeDimension(new DimensionTransition(
                            destLevel, g.position(), g.getDeltaMovement(), g.getYRot(), g.getXRot(), true,
                            entity -> { }));
                    if (gm != null) {
                        double sx = destLevel.random.nextInt(5) - 2;
                        double sz = destLevel.random.nextInt(5) - 2;
                        // Followers spread within ±2 blocks of the hop spot; a failure for one
                        // follower is logged and the rest continue.
                        gm.teleportTo(hopSpot.getX() + 0.5 + sx, hopSpot.getY(), hopSpot.getZ() + 0.5 + sz);
                    }
                } catch (Exception ex) {
                    LOGGER.warn("[Travel] follower failed the dimension hop", ex);
                }
            }
            // Players are moved with the player-specific teleport, one block above the hop spot.
            for (ServerPlayer r : riders) {
                r.teleportTo(destLevel, hopSpot.getX() + 0.5, hopSpot.getY() + 1.0, hopSpot.getZ() + 0.5,
                        r.getYRot(), r.getXRot());
            }
            // Any exception in the hop is caught and logged, and no flight starts.
            np.beginTravel(requester, landing);
        } catch (Exception ex) {
            LOGGER.warn("[Travel] cross-dimension transport failed — nothing started", ex);
        }
    }

    /** Nearby faction units the ferry carries (proximity cohesion), self excluded. */
    private java.util.List<LivingEntity> collectTravelGroup() {
        // Living faction units within 16 blocks; the distance test trims the box query to a
        // sphere.
        java.util.List<LivingEntity> out = new java.util.ArrayList<>();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(TRAVEL_PICKUP))) {
            if (e == this || !e.isAlive() || e.isSpectator()) continue;
            if (!(e instanceof ProfessorFactionMob)) continue;
            // Players are not part of the group; collectTravelPlayers gathers them separately.
            if (distanceToSqr(e) > TRAVEL_PICKUP * TRAVEL_PICKUP) continue;
            out.add(e);
        }
        return out;
    }

    /** Living, non-spectator players within {@link #TRAVEL_REACH}. */
    private java.util.List<ServerPlayer> collectTravelPlayers() {
        // Living, non-spectating players within a 64-block sphere.
        java.util.List<ServerPlayer> out = new java.util.ArrayList<>();
        for (ServerPlayer p : level().getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(TRAVEL_REACH))) {
            if (!p.isAlive() || p.isSpectator()) continue;
            if (distanceToSqr(p) > TRAVEL_REACH * TRAVEL_REACH) continue;
            out.add(p);
        }
        return out;
    }

    /**
     * Starts a flight to landing in the current level.
     */
    private void beginTravel(ServerPlayer requester, net.minecraft.core.BlockPos landing) {
        travelDest = landing.immutable();
        travelPhase = 0;
        travelTicks = TRAVEL_MAX_TICKS;

        // Sky altitude is 10 above the higher of landing and current height, clamped to [120,
        // 300]: from y 64 to a landing at 70 gives 80, raised to 120; a landing at 295 gives 305,
        // capped at 300.
        travelSkyY = Math.min(TRAVEL_Y_MAX, Math.max(TRAVEL_Y, Math.max(landing.getY(), getY()) + 10.0));
        travelRequester = requester == null ? null : requester.getUUID();
        travelStuck = 0;
        travelAnchorX = getX(); travelAnchorY = getY(); travelAnchorZ = getZ();
        travelRiders.clear();
        // The cooldown starts at lift-off, so it also covers the flight itself.
        travelCooldown = TRAVEL_COOLDOWN;

        getNavigation().stop();
        setTarget(null);
        // A pending go-home is cancelled so tickReturnHome does not pull him back once the flight
        // ends.
        getPersistentData().remove(TAG_GO_HOME_AT);

        // Both flags are set so clients use the lift visuals in ferry mode.
        entityData.set(DATA_EVAC_FERRY, true);
        entityData.set(DATA_EVAC_ACTIVE, true);
        publishTravelWaypoint();
        LOGGER.info("[Travel] lift-off: dest={} skyY={}", landing, (int) travelSkyY);
    }

    /**
     * Per-tick server flight: climb to skyY, then cruise straight toward dest. When no x/z
     * progress is made for {@link #TRAVEL_STUCK_TICKS} ticks the cruise altitude steps up,
     * and at the highest step the ferry teleports to the arrival spot instead.
     * The {@link #TRAVEL_MAX_TICKS} budget is a last-resort safety valve.
     */
    private void tickTravel(ServerLevel sl) {
        // The cooldown counts down every tick, in flight or not.
        if (travelCooldown > 0) travelCooldown--;
        if (travelTicks <= 0) return;

        net.minecraft.core.BlockPos dest = travelDest;
        if (dest == null) { endTravel(); return; }

        double dx = dest.getX() + 0.5 - getX();
        double dz = dest.getZ() + 0.5 - getZ();
        double horizDist = Math.sqrt(dx * dx + dz * dz);
        // Arrival is horizontal only: within 32 blocks on x and z he teleports to the landing
        // regardless of height.
        if (horizDist <= TRAVEL_TELEPORT_NEAR) { landAndEnd(sl); return; }

        // Spending the whole 2400-tick budget forces the arrival teleport.
        if (--travelTicks <= 0) {
            LOGGER.info("[Travel] budget exhausted — forcing arrival");
            landAndEnd(sl);
            return;
        }

        // Switch to cruising once the sky target is reached.
        if (travelPhase == 0 && getY() >= travelSkyY - 1.0) travelPhase = 1;

        // Stuck detection: horizontal movement since the anchor.
        // Ignore the lift-off climb (Y rise) so reaching sky doesn't count as "stuck";
        // count only pure horizontal non-movement while cruising.
        boolean climbing = travelPhase == 0 && getY() >= travelAnchorY + 3.0;
        // Horizontal distance since the last anchor, used for stall detection.
        double movedX = getX() - travelAnchorX, movedZ = getZ() - travelAnchorZ;
        double moved = Math.sqrt(movedX * movedX + movedZ * movedZ);
        // Progress of at least 3 blocks, or a climb of 3 blocks while in phase 0, moves the anchor
        // and resets the stall count.
        if (moved >= TRAVEL_MOVE_MIN || climbing) {
            // Making x/z progress (or still rising) — re-anchor, reset stuck count.
            travelAnchorX = getX(); travelAnchorY = getY(); travelAnchorZ = getZ();
            travelStuck = 0;
        } else if (++travelStuck >= TRAVEL_STUCK_TICKS) {
            // A stall re-anchors before changing altitude so the next 60 ticks are measured fresh.
            travelStuck = 0;
            travelAnchorX = getX(); travelAnchorY = getY(); travelAnchorZ = getZ();
            // No x/z progress: climb to the next altitude step.
            if (travelSkyY < TRAVEL_RAISE_Y1) {
                // Changing the altitude drops back to phase 0, so he climbs to it before cruising
                // again. A flight starting at 200 jumps straight to 240 on its first stall,
                // skipping 120.
                travelSkyY = TRAVEL_RAISE_Y1; travelPhase = 0;
                LOGGER.info("[Travel] no x/z progress for {} ticks — climbing to y={}",
                        TRAVEL_STUCK_TICKS, (int) travelSkyY);
            } else if (travelSkyY < TRAVEL_RAISE_Y2) {
                travelSkyY = TRAVEL_RAISE_Y2; travelPhase = 0;
                LOGGER.info("[Travel] still no x/z progress at y={} — climbing to y={}",
                        (int) TRAVEL_RAISE_Y1, (int) travelSkyY);
            } else {
                // Already at the highest step and still blocked: teleport to dest.
                LOGGER.info("[Travel] still no x/z progress at y={} — teleporting to arrival",
                        (int) travelSkyY);
                landAndEnd(sl);
                return;
            }
        }

        // The destination centre is the goal of this tick's drive for every carried entity.
        net.minecraft.world.phys.Vec3 destCenter = new net.minecraft.world.phys.Vec3(
                dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5);

        // A status log line every 100 budget ticks.
        if (travelTicks % 100 == 0) {
            LOGGER.info("[Travel] phase={} y={} horiz={} skyY={} stuck={} moved={}",
                    travelPhase, (int) getY(), (int) horizDist,
                    (int) travelSkyY, travelStuck, (int) moved);
        }

        // Phase 0 rises at 0.5 per tick. While cruising, vy pulls toward skyY at 20% of the gap,
        // capped at ±0.5: 3 blocks below gives 0.5, 1 block below gives 0.2.
        double vy = travelPhase == 0
                ? TRAVEL_RISE
                : net.minecraft.util.Mth.clamp((travelSkyY - getY()) * 0.2, -TRAVEL_RISE, TRAVEL_RISE);
        double speed = TRAVEL_CRUISE;
        // A lagging requester slows everyone from 1.5 to 0.3 blocks per tick so they can catch up.
        if (requesterLags()) speed *= TRAVEL_WAIT_SCALE;

        // He and each nearby faction unit get the same velocity and so fly in formation.
        driveTravel(this, destCenter, speed, vy);
        // Each carried unit is marked for 40 ticks, refreshed every flight tick, so isBeingCarried
        // stays true for the whole flight.
        for (LivingEntity e : collectTravelGroup()) {
            markCarried(e);
            driveTravel(e, destCenter, speed, vy);
        }

        // Players are not driven; they are only recorded so landAndEnd can teleport them to the
        // destination.
        for (ServerPlayer r : collectTravelPlayers()) travelRiders.add(r.getUUID());
        // Republished every tick because the sky altitude can change during the flight.
        publishTravelWaypoint();
    }

    /**
     * Teleport the professor, nearby faction units and the recorded riders to safe spots
     * around dest (dest itself when none is found), then end the flight.
     */
    private void landAndEnd(ServerLevel sl) {
        // Teleports himself, nearby faction units and recorded riders to standing spots around the
        // destination, then clears the flight.
        net.minecraft.core.BlockPos dest = travelDest;
        if (dest != null) {
            // The professor aims at the destination column itself (offset 0, 0).
            net.minecraft.core.BlockPos mine = safeSpotNear(sl, dest, 0, 0);
            if (mine != null) {
                safeTeleportTo(sl, mine);
            }

            // If he is still more than 8 blocks from the destination, for example because no
            // standing spot was found, he is placed on the destination directly.
            if (blockPosition().distSqr(dest) > 8 * 8) {
                teleportTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5);
                updateForcedChunk();
                LOGGER.info("[Travel] safe teleport declined (indoor?) — snapped to dest {}", dest);
            }

            // Units get random offsets within ±2 blocks, falling back to the destination itself;
            // fall distance is reset so the landing does no harm.
            for (LivingEntity e : collectTravelGroup()) {
                net.minecraft.core.BlockPos spot = safeSpotNear(sl, dest,
                        sl.random.nextInt(5) - 2, sl.random.nextInt(5) - 2);
                if (spot == null) spot = dest;
                e.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                e.fallDistance = 0.0f;
                if (e instanceof Mob mob) mob.getNavigation().stop();
                e.hurtMarked = true;
            }
            // Riders are only moved while still online, alive and in this level.
            if (sl.getServer() != null) {
                for (UUID id : travelRiders) {
                    ServerPlayer r = sl.getServer().getPlayerList().getPlayer(id);
                    // Riders who changed level or died during the flight are skipped.
                    if (r == null || r.level() != sl || !r.isAlive()) continue;
                    net.minecraft.core.BlockPos spot = safeSpotNear(sl, dest,
                            sl.random.nextInt(5) - 2, sl.random.nextInt(5) - 2);
                    if (spot == null) spot = dest;
                    r.teleportTo(sl, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                            r.getYRot(), r.getXRot());
                    r.fallDistance = 0.0f;
                }
            }
        }
        LOGGER.info("[Travel] arrival teleport done → ferry finished (dest={})", dest);
        // endTravel clears state whether or not a destination was set.
        endTravel();
    }

    /**
     * Safe standing spot at {@code center} offset by (ox, oz): the ground of that column,
     * else headroom at the column itself, else the ground of the centre column.
     */
    private net.minecraft.core.BlockPos safeSpotNear(ServerLevel sl, net.minecraft.core.BlockPos center, int ox, int oz) {
        // Tries ground in the offset column, then a standing cell at that column's own height,
        // then ground in the centre column; null when all three fail.
        net.minecraft.core.BlockPos col = center.offset(ox, 0, oz);
        net.minecraft.core.BlockPos spot = findGroundPos(sl, col);
        if (spot != null && isSafeStand(sl, spot)) return spot;

        // findHeadroomNear covers spots under a roof, where the downward ground scan from the
        // column's Y fails.
        net.minecraft.core.BlockPos indoor = findHeadroomNear(sl, col);
        if (indoor != null) return indoor;

        // Last resort is the centre column's ground.
        net.minecraft.core.BlockPos mid = findGroundPos(sl, center);
        return (mid != null && isSafeStand(sl, mid)) ? mid : null;
    }

    /** Landing for a flight: headroom at {@code center}, else ground below it, else {@code center} itself. */
    private net.minecraft.core.BlockPos resolveTravelLanding(ServerLevel sl, net.minecraft.core.BlockPos center) {
        // Prefers a standing cell near the given height, then ground below it, and returns the raw
        // position when neither exists.
        net.minecraft.core.BlockPos indoor = findHeadroomNear(sl, center);
        if (indoor != null) return indoor;
        net.minecraft.core.BlockPos ground = findGroundPos(sl, center);
        if (ground != null) return ground;
        return center;
    }

    /**
     * Scan a short vertical window at {@code center} for a cell with solid floor under it
     * and clear headroom above it.
     */
    private net.minecraft.core.BlockPos findHeadroomNear(ServerLevel sl, net.minecraft.core.BlockPos center) {
        // Checks the given height first, then one above, one below, two above and two below.
        final int[] dys = {0, 1, -1, 2, -2};
        for (int dy : dys) {
            net.minecraft.core.BlockPos cand = center.offset(0, dy, 0);
            if (canStandAt(sl, cand)) return cand;
        }
        return null;
    }

    /** True if {@code pos} is a clean indoor stand: solid floor below, air at feet and 1 above. */
    private boolean canStandAt(ServerLevel sl, net.minecraft.core.BlockPos pos) {
        // Uses blocksMotion instead of isSolid, so anything that stops movement counts as floor
        // and anything that does not counts as headroom.
        if (!sl.getBlockState(pos.below()).blocksMotion()) return false;
        if (sl.getBlockState(pos).blocksMotion()) return false;
        return !sl.getBlockState(pos.above()).blocksMotion();
    }

    /**
     * Drive a single entity one ferry-flight step toward {@code dest} in full 3-D:
     * horizontal cruise toward the target plus a vertical glide {@code vy}. Returns true
     * while still en route. Used for the professor himself and his faction units.
     */
    private boolean driveTravel(LivingEntity e, net.minecraft.world.phys.Vec3 dest, double speed, double vy) {
        // TRAVEL_REACH × 0.0625 = 64 × 0.0625 = 4, compared with a squared distance.
        net.minecraft.world.phys.Vec3 delta = dest.subtract(e.position());
        if (delta.lengthSqr() <= TRAVEL_REACH * 0.0625) { // arrived (within 2 blocks)
            return false;
        }
        net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(delta.x, 0.0, delta.z);
        double vx = 0.0, vz = 0.0;
        if (flat.lengthSqr() > 1.0e-4) {
            net.minecraft.world.phys.Vec3 move = flat.normalize().scale(speed);
            vx = move.x; vz = move.z;
        }
        e.setDeltaMovement(vx, vy, vz);
        e.fallDistance = 0.0f;
        // Navigation is stopped each step so the mob's pathing does not fight the imposed
        // velocity.
        if (e instanceof Mob mob) mob.getNavigation().stop();
        e.hurtMarked = true;
        return true;
    }

    /** True when the requester has strayed far enough behind that the ferry should lag. */
    private boolean requesterLags() {
        // Without a requester, or with the requester in another level or dead, the ferry never
        // slows.
        if (travelRequester == null) return false;
        Player p = level().getPlayerByUUID(travelRequester);
        // 24 blocks, compared as 576 squared.
        return p != null && p.isAlive() && distanceToSqr(p) > 24.0 * 24.0;
    }

    /** Show the live climb waypoint: (destX, skyY, destZ) so the client draws it from anywhere. */
    private void publishTravelWaypoint() {
        // Shows the point above the destination at the current sky altitude.
        if (travelDest == null) return;
        // BlockPos.containing floors the coordinates, giving the block that holds the destination
        // centre at skyY.
        entityData.set(DATA_EVAC_TARGET, java.util.Optional.of(
                net.minecraft.core.BlockPos.containing(travelDest.getX() + 0.5, travelSkyY, travelDest.getZ() + 0.5)));
    }

    public void endTravel() {
        travelTicks = 0;
        travelDest = null;
        travelPhase = 0;
        travelStuck = 0; travelAnchorX = 0; travelAnchorY = 0; travelAnchorZ = 0;
        travelRequester = null;
        travelRiders.clear();
        // TRAVEL_CARRIED is static, so this clears the carried marks of every professor's flight,
        // not only this one's.
        TRAVEL_CARRIED.clear();
        entityData.set(DATA_EVAC_ACTIVE, false);
        entityData.set(DATA_EVAC_TARGET, java.util.Optional.empty());
        entityData.set(DATA_EVAC_FERRY, false);
    }

    /** Is the ferry currently flying? */
    public boolean isTravelling() { return travelTicks > 0; }

    /** True if {@code e} is currently being carried by a ferry flight. */
    public static boolean isBeingCarried(Entity e) {
        // Carried while the stored expiry game time has not passed; an unknown UUID is not
        // carried.
        Long until = TRAVEL_CARRIED.get(e.getUUID());
        return until != null && until >= e.level().getGameTime();
    }

    /** Mark an entity as carried for a short TTL. */
    private static void markCarried(Entity e) {
        // Expiry is the current game time plus 40 ticks.
        TRAVEL_CARRIED.put(e.getUUID(), e.level().getGameTime() + TRAVEL_CARRIED_TTL);
    }

    /** Client render hook: visual lift reuse. */
    public boolean isMindFerry() { return entityData.get(DATA_EVAC_FERRY); }

    /**
     * Static tuning values exposed for client-side ferry drawing; travelArrive is the client
     * arrival distance of 0.6, not the server's.
     */
    public static double travelReach() { return TRAVEL_REACH; }
    public static double travelSpeed() { return TRAVEL_CRUISE; }
    public static double travelRise() { return TRAVEL_RISE; }
    public static double travelArrive() { return TRAVEL_CLIENT_ARRIVE; }

    // =========================================================
    // 超能力 (Mind Control)
    // =========================================================

    private void tickMindControl() {
        // Skill cooldowns count down every tick whether or not anything is locked.
        if (fragment2Cooldown > 0) fragment2Cooldown--;
        if (bladeVolleyCooldown > 0) {
            bladeVolleyCooldown--;
            // The unfired blade reserve expires on the tick the volley cooldown reaches zero.
            if (bladeVolleyCooldown == 0) bladeReserve = 0;
        }
        if (blockSmashFieldTicks > 0) blockSmashFieldTicks--;

        // A running volley keeps firing even when nothing is currently locked.
        if (level() instanceof ServerLevel slVolley) tickBladeVolley(slVolley);

        // Locked targets are every hostile within the 16-block box, with no sphere trim.
        List<LivingEntity> locked = findMindTargets();
        // With nothing locked he stops looking aggressive and the pulse and particle timers reset
        // so the next lock acts at once.
        if (locked.isEmpty()) {
            setAggressive(false);
            mindTimer = 0;
            mindParticleTimer = 0;
            mindShellTimer = 0;
            mindVeilTimer = 0;
            return;
        }

        setAggressive(true);
        // The attack animation is kept running on the server side for as long as anything is
        // locked.
        attackAnimTimer = ATTACK_ANIM_TICKS;
        if (level() instanceof ServerLevel sl) {
            // Entity event 4 every 10 ticks makes clients replay the attack animation through
            // handleEntityEvent.
            if (tickCount % 10 == 0) level().broadcastEntityEvent(this, (byte) 4);

            // Drops cage points for entities no longer locked, so a target that comes back picks a
            // new cage.
            if (!mindCages.isEmpty()) {
                mindCages.keySet().removeIf(id ->
                        locked.stream().noneMatch(e -> e.getId() == id));
            }

            // The pool of free hostiles is built once per tick and shared by every driven mob.
            List<LivingEntity> proxyPool = buildMindProxyPool(locked);
            for (LivingEntity t : locked) applyMindHold(sl, t, proxyPool);

            tickMindControlServer(sl, locked);
        }
    }

    private void tickMindControlServer(ServerLevel sl, List<LivingEntity> locked) {

        // Particle timers run on separate intervals, so the three layers do not all spawn on the
        // same tick.
        if (--mindShellTimer <= 0) {
            mindShellTimer = MIND_SHELL_INTERVAL;
            for (LivingEntity t : locked) spawnMindShellParticles(sl, t);
        }

        if (--mindParticleTimer <= 0) {
            mindParticleTimer = MIND_PARTICLE_INTERVAL;
            for (LivingEntity t : locked) spawnMindParticles(sl, t);
        }

        if (--mindVeilTimer <= 0) {
            mindVeilTimer = MIND_VEIL_INTERVAL;
            for (LivingEntity t : locked) spawnMindVeilParticles(sl, t);
        }
        if (tickCount % 10 == 0) spawnCastParticles(sl);

        // Damage lands every 20 ticks; invulnerableTime is zeroed first so the pulse is not
        // swallowed by the hurt cooldown of earlier hits.
        if (--mindTimer <= 0) {
            mindTimer = MIND_TICK_INTERVAL;

            // The skill multiplier follows the world's skill progress.
            float skillMult = ProfessorSkillProgress.damageMultiplier(sl);
            for (LivingEntity t : locked) {
                // NoKnockback.hurt keeps held targets from being knocked out of their hold.
                t.invulnerableTime = 0;
                com.renribex.util.NoKnockback.hurt(t, sl.damageSources().mobAttack(this),
                        (MIND_BASE_DAMAGE + t.getHealth() * MIND_HP_RATIO) * skillMult);
            }
        }

        // Fragment-2 needs 3 or more locked hostiles within 8 blocks; its cooldown is only armed
        // when the launch succeeds.
        if (fragment2Cooldown <= 0) {
            List<LivingEntity> cluster = new java.util.ArrayList<>();
            for (LivingEntity t : locked) {
                if (distanceTo(t) <= FRAGMENT2_CLUSTER_RADIUS) cluster.add(t);
            }
            if (cluster.size() >= FRAGMENT2_CLUSTER_MIN && fireFragment2(sl, cluster)) {
                fragment2Cooldown = FRAGMENT2_COOLDOWN;
            }
        }

        // A new volley or a reserve volley is considered only when none is dripping; the current
        // target is preferred, else the first locked hostile.
        if (bladeVolleyRemaining <= 0) {
            LivingEntity volleyTarget = getTarget();
            // Falls back to the first locked hostile when no target is set.
            if (volleyTarget == null && !locked.isEmpty()) volleyTarget = locked.get(0);
            if (volleyTarget != null && volleyTarget.isAlive()
                    && distanceTo(volleyTarget) <= BLADE_VOLLEY_RANGE) {
                // A fresh volley needs the cooldown done and skill level 1; the reserve is fired
                // only while the cooldown is still running.
                if (bladeVolleyCooldown <= 0
                        && ProfessorSkillProgress.levelOf(sl) >= BLADE_VOLLEY_UNLOCK_LEVEL) {
                    if (fireBladeVolley(sl, volleyTarget)) bladeVolleyCooldown = BLADE_VOLLEY_COOLDOWN;
                } else if (bladeReserve > 0) {

                    // The stockpile from a lost target goes to whichever target is now in range.
                    fireReserveVolley(sl, volleyTarget);
                }
            }
        }

        // Block smash needs skill level 2, its 80-tick cooldown over and a target within 16
        // blocks.
        if (blockSmashFieldTicks <= 0
                && ProfessorSkillProgress.levelOf(sl) >= BLOCK_SMASH_UNLOCK_LEVEL) {
            LivingEntity smashTarget = getTarget();
            if (smashTarget == null && !locked.isEmpty()) smashTarget = locked.get(0);
            if (smashTarget != null && smashTarget.isAlive()
                    && distanceTo(smashTarget) <= BLOCK_SMASH_RANGE) {
                if (fireBlockSmash(sl, smashTarget)) blockSmashFieldTicks = BLOCK_SMASH_FIELD_TICKS;
            }
        }
    }

    /**
     * Every living, non-spectating entity in the 16-block box that ProfessorFactionGoals marks
     * hostile; the hold applies to all of them at once.
     */
    private List<LivingEntity> findMindTargets() {
        List<LivingEntity> list = new java.util.ArrayList<>();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(MIND_RANGE))) {
            if (e == this || !e.isAlive() || e.isSpectator()) continue;
            // Faction members and neutral entities are never held.
            if (!ProfessorFactionGoals.isHostileTarget(this, e)) continue;
            list.add(e);
        }
        return list;
    }

    /**
     * One tick of hold for a single grabbed entity, by kind:
     * <ul>
     *   <li>ranged/projectile users — dragged into a cage spot;</li>
     *   <li>melee attackers (Mob) — mind-driven to fight another hostile via
     *       {@link #driveMindMelee}; if no one is near they are held in place;</li>
     *   <li>non-Mobs — held in place.</li>
     * </ul>
     */
    private void applyMindHold(ServerLevel sl, LivingEntity t, List<LivingEntity> proxyPool) {
        // Ranged attackers are held in place in cages.
        if (t instanceof RangedAttackMob) {
            dragIntoCage(sl, t);
            return;
        }
        // A melee mob that finds a free hostile to fight is handled entirely by driveMindMelee.
        if (t instanceof Mob driven && driveMindMelee(sl, driven, proxyPool)) return;
        if (t instanceof Mob mob) mob.getNavigation().stop();
        // Otherwise horizontal motion is zeroed and vertical motion kept, so a held target can
        // still fall.
        t.setDeltaMovement(0.0, t.getDeltaMovement().y, 0.0);
        t.fallDistance = 0.0f;
    }

    /**
     * Hostiles in range that are not in the held set, built once per tick and shared by
     * {@link #driveMindMelee} as the victims driven mobs are sent at.
     */
    private List<LivingEntity> buildMindProxyPool(List<LivingEntity> locked) {
        List<LivingEntity> pool = new java.util.ArrayList<>();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(MIND_RANGE))) {
            if (e == this || !e.isAlive() || e.isSpectator()) continue;
            // The pool excludes held entities, so driven mobs only fight hostiles that are in
            // range but not held.
            if (locked.contains(e)) continue;
            if (!ProfessorFactionGoals.isHostileTarget(this, e)) continue;
            pool.add(e);
        }
        return pool;
    }

    /**
     * Mind-drive a melee attacker: walk it (by direct position, no pathfinding) toward
     * the nearest other hostile, then make it strike. Returns true once a victim is being
     * pursued; false when no one is around (caller falls back to a plain hold).
     */
    private boolean driveMindMelee(ServerLevel sl, Mob mob, List<LivingEntity> proxyPool) {
        // Picks the nearest living entity from the pool; an empty pool means the caller holds the
        // mob instead.
        LivingEntity victim = pickMindProxy(mob, proxyPool);
        if (victim == null) return false;

        faceMindProxy(mob, victim);

        net.minecraft.world.phys.Vec3 delta = victim.position().subtract(mob.position());
        // Beyond 2.4 blocks the mob is moved directly with setPos, bypassing pathfinding and
        // collisions.
        if (delta.lengthSqr() > MIND_MELEE_REACH * MIND_MELEE_REACH) {
            net.minecraft.world.phys.Vec3 flat =
                    new net.minecraft.world.phys.Vec3(delta.x, 0.0, delta.z);
            if (flat.lengthSqr() > 1.0e-4) {
                net.minecraft.world.phys.Vec3 move = flat.normalize().scale(MIND_DRIVE_SPEED);
                // The vertical step follows the height difference, clamped to ±0.35 per tick.
                mob.setPos(mob.getX() + move.x,
                        mob.getY() + net.minecraft.util.Mth.clamp(delta.y, -0.35, 0.35),
                        mob.getZ() + move.z);
            }
        } else if ((sl.getGameTime() + mob.getId()) % MIND_MELEE_INTERVAL == 0L) {
            // Inside reach the mob swings and hits on its own staggered 20-tick beat.
            mob.swing(InteractionHand.MAIN_HAND);
            mob.doHurtTarget(victim);
        }

        // Zeroing velocity and stopping navigation each tick keeps the mob's AI from moving it
        // away.
        mob.setDeltaMovement(Vec3.ZERO);
        mob.getNavigation().stop();
        mob.fallDistance = 0.0f;
        mob.hurtMarked = true;
        return true;
    }

    /** Nearest other hostile worth mind-driving at, from a pre-built pool (no queries). */
    private LivingEntity pickMindProxy(Mob mob, List<LivingEntity> pool) {
        // Linear scan of the pool, skipping entries that died earlier in the same tick.
        LivingEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (LivingEntity e : pool) {
            if (!e.isAlive()) continue;
            double d = mob.distanceToSqr(e);
            if (d < bestSq) { bestSq = d; best = e; }
        }
        return best;
    }

    /** Rotate a driven mob to face its victim. */
    private static void faceMindProxy(Mob mob, LivingEntity victim) {
        // Same yaw convention as in tick: atan2 in degrees minus 90.
        float yaw = (float) (net.minecraft.util.Mth.atan2(
                victim.getZ() - mob.getZ(), victim.getX() - mob.getX())
                * (180.0 / Math.PI)) - 90.0f;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        mob.yHeadRot = yaw;
    }

    /**
     * Drag a grabbed entity toward its cage spot, at most {@link #MIND_DRAG_SPEED} per tick,
     * and hold it there. The cage spot is chosen once per entity.
     */
    private void dragIntoCage(ServerLevel sl, LivingEntity t) {
        // The cage point is computed once per entity id and reused on later ticks.
        Vec3 cage = mindCages.get(t.getId());
        if (cage == null) {
            cage = computeMindCage(sl, t);
            mindCages.put(t.getId(), cage);
        }

        Vec3 cur = t.position();
        Vec3 delta = cage.subtract(cur);
        double dist = delta.length();
        // Moves 0.12 blocks per tick toward the cage and snaps onto it once closer than that; a
        // cage 1.2 blocks away is reached in 10 ticks.
        Vec3 next = dist <= MIND_DRAG_SPEED ? cage : cur.add(delta.scale(MIND_DRAG_SPEED / dist));

        if (t instanceof Mob mob) mob.getNavigation().stop();
        t.setDeltaMovement(Vec3.ZERO);
        t.fallDistance = 0.0f;
        // The position is set directly, so the drag passes through blocks.
        t.setPos(next.x, next.y, next.z);
    }

    /**
     * Cage spot: half the time a random nearby solid block, otherwise just below the surface
     * (or the current height when far above the ground).
     */
    private Vec3 computeMindCage(ServerLevel sl, LivingEntity t) {
        // Half of the picks use a random nearby solid block as the cage; the other half sink the
        // target into the ground below it.
        double bx = t.getX();
        double bz = t.getZ();
        net.minecraft.core.BlockPos base = net.minecraft.core.BlockPos.containing(bx, t.getY(), bz);

        // nextBoolean gives the 50/50 split; when no solid block is found the ground cage is used.
        if (getRandom().nextBoolean()) {
            net.minecraft.core.BlockPos hit = findCageBlock(sl, base);
            if (hit != null) return new Vec3(hit.getX() + 0.5, hit.getY(), hit.getZ() + 0.5);
        }

        // Ground height is the heightmap top ignoring leaves.
        int groundY = sl.getHeight(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.util.Mth.floor(bx), net.minecraft.util.Mth.floor(bz));
        // Targets more than 32 blocks above the ground are held at their current height instead of
        // being pulled down.
        if (t.getY() - groundY > MIND_CAGE_MAX_DROP) return new Vec3(bx, t.getY(), bz);
        // Sinks by at most 0.55 blocks and by no more than 45% of the target's height, so a
        // 0.6-tall target sinks 0.27 blocks.
        double depth = Math.min(MIND_CAGE_DEPTH, t.getBbHeight() * 0.45);
        return new Vec3(bx, groundY - depth, bz);
    }

    /** Randomly sample a small box around {@code center} for a solid, fluid-free block. */
    private net.minecraft.core.BlockPos findCageBlock(ServerLevel sl, net.minecraft.core.BlockPos center) {
        // Reused mutable position; immutable() copies the hit before it is returned.
        net.minecraft.core.BlockPos.MutableBlockPos m =
                new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int i = 0; i < MIND_CAGE_SAMPLES; i++) {
            // Random offsets within ±3 horizontally and ±2 vertically, 24 samples.
            int ox = getRandom().nextInt(MIND_CAGE_SEARCH * 2 + 1) - MIND_CAGE_SEARCH;
            int oy = getRandom().nextInt(5) - 2;
            int oz = getRandom().nextInt(MIND_CAGE_SEARCH * 2 + 1) - MIND_CAGE_SEARCH;
            m.set(center.getX() + ox, center.getY() + oy, center.getZ() + oz);
            net.minecraft.world.level.block.state.BlockState state = sl.getBlockState(m);
            // Needs a full-render solid block without fluid; null when none of the 24 samples
            // qualifies.
            if (state.isSolidRender(sl, m) && state.getFluidState().isEmpty()) return m.immutable();
        }
        return null;
    }

    // ---------- Particles ----------

    /** Shell particles around a held mob. */
    private void spawnMindShellParticles(ServerLevel sl, LivingEntity t) {
        // All three particle layers are drawn by MindFx using this entity's tick count and random
        // source.
        com.renribex.util.MindFx.shell(sl, t, tickCount, getRandom());
    }

    /** Veil particles around a held mob. */
    private void spawnMindVeilParticles(ServerLevel sl, LivingEntity t) {
        com.renribex.util.MindFx.veil(sl, t, tickCount, getRandom());
    }

    /** Orbit particles around a held mob. */
    private void spawnMindParticles(ServerLevel sl, LivingEntity t) {
        com.renribex.util.MindFx.orbit(sl, t, tickCount, getRandom());
    }

    // =========================================================
    // Fragment-2 AoE
    // =========================================================

    /** Launches one Fragment-2 projectile from above his head at the centre of a hostile cluster. */
    private boolean fireFragment2(ServerLevel sl, List<LivingEntity> cluster) {
        // Launched from 0.6 blocks above his head.
        Vec3 start = new Vec3(getX(), getY() + getBbHeight() + 0.6, getZ());
        // Find cluster center
        double cx = 0, cy = 0, cz = 0;
        // Aims at the average mid-body point of the cluster.
        for (LivingEntity t : cluster) {
            cx += t.getX(); cy += t.getY() + t.getBbHeight() * 0.5; cz += t.getZ();
        }
        int n = cluster.size();
        Vec3 center = new Vec3(cx / n, cy / n, cz / n);
        Vec3 aim = center.subtract(start);
        // An aim point at the launch point gives no direction, and the launch is skipped.
        if (aim.lengthSqr() < 1.0e-6) return false;

        com.renribex.entity.SpaceFragment2Entity frag =
                ModEntities.SPACE_FRAGMENT_2.get().create(sl);
        if (frag == null) return false;
        frag.launch(this, start, aim.normalize());
        sl.addFreshEntity(frag);

        // Triggers the attack animation and the cast sound only when the projectile was actually
        // added.
        triggerAttackAnim();
        sl.playSound(null, getX(), getY(), getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 0.9f, 0.85f);
        return true;
    }

    // ---------- Skill: blade volley ----------

    private boolean fireBladeVolley(ServerLevel sl, LivingEntity target) {

        // The volley only starts if the first blade spawns.
        if (!spawnOneBlade(sl, target)) return false;

        // The first blade is already out, so 24 remain queued.
        bladeVolleyRemaining = BLADE_VOLLEY_COUNT - 1;

        // The next blade waits for the ticker to reach zero, three ticks later.
        bladeVolleyTicker = BLADE_VOLLEY_INTERVAL;
        bladeVolleyTargetId = target.getId();

        triggerAttackAnim();
        sl.playSound(null, getX(), getY(), getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.0f, 1.35f);
        return true;
    }

    /** Fire the whole stockpile at a target that re-acquired in range. */
    private void fireReserveVolley(ServerLevel sl, LivingEntity target) {
        // The count is read before firing because it is cleared on success.
        int stored = bladeReserve;
        if (!spawnOneBlade(sl, target)) return;
        // The reserve is only consumed when the first blade spawns.
        bladeReserve = 0;

        // Example: a reserve of 10 fires one now and queues 9 on the usual three-tick rhythm.
        bladeVolleyRemaining = stored - 1;
        bladeVolleyTicker = BLADE_VOLLEY_INTERVAL;
        bladeVolleyTargetId = target.getId();
        triggerAttackAnim();
        sl.playSound(null, getX(), getY(), getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 0.85f, 1.1f);
    }

    /** Server tick: drip out the remaining wave, one blade every few ticks. */
    private void tickBladeVolley(ServerLevel sl) {
        // Nothing to drip when the queue is empty.
        if (bladeVolleyRemaining <= 0) return;
        // The tick that brings the ticker to zero fires nothing; the next one fires.
        if (bladeVolleyTicker > 0) { bladeVolleyTicker--; return; }

        // The target is looked up by network id; a missing, non-living or dead entity counts as
        // lost.
        LivingEntity target = bladeVolleyTargetId >= 0
                && sl.getEntity(bladeVolleyTargetId) instanceof LivingEntity le
                && le.isAlive() ? le : null;
        // Unfired blades move to the reserve and wait for a new target while the cooldown lasts.
        if (target == null) {
            // Target lost: keep the unfired blades in reserve.
            bladeReserve += bladeVolleyRemaining;
            bladeVolleyRemaining = 0;
            bladeVolleyTargetId = -1;
            return;
        }

        spawnOneBlade(sl, target);

        // The queue empties after the last blade; otherwise the next blade waits another three
        // ticks.
        if (--bladeVolleyRemaining <= 0) bladeVolleyTargetId = -1;
        else bladeVolleyTicker = BLADE_VOLLEY_INTERVAL;
    }

    /**
     * Spawn and launch one blade at a target from a random point in a ring above the
     * professor's head, with a small random spread. Returns false if the blade entity
     * couldn't be created.
     */
    private boolean spawnOneBlade(ServerLevel sl, LivingEntity target) {
        // Blades aim at the target's eyes.
        Vec3 aimAt = target.getEyePosition();

        double angle = getRandom().nextDouble() * Math.PI * 2;
        // Ring radius 1.3 × (0.35 to 1.0), so blades appear between about 0.46 and 1.3 blocks out.
        double radius = BLADE_SPAWN_RADIUS * (0.35 + getRandom().nextDouble() * 0.65);
        // Spawn height is 0.6 to 1.5 blocks above his head.
        Vec3 from = new Vec3(
                getX() + Math.cos(angle) * radius,
                getY() + getBbHeight() + 0.6 + getRandom().nextDouble() * 0.9,
                getZ() + Math.sin(angle) * radius);
        Vec3 aim = aimAt.subtract(from);
        if (aim.lengthSqr() < 1.0e-6) return false;
        // Each axis gets up to ±0.13 of random spread before the direction is renormalised.
        Vec3 dir = aim.normalize().add(
                (getRandom().nextDouble() - 0.5) * 2.0 * BLADE_VOLLEY_SPREAD,
                (getRandom().nextDouble() - 0.5) * 2.0 * BLADE_VOLLEY_SPREAD,
                (getRandom().nextDouble() - 0.5) * 2.0 * BLADE_VOLLEY_SPREAD)
                .normalize();
        com.renribex.entity.SpaceBladeEntity blade =
                ModEntities.SPACE_BLADE.get().create(sl);
        if (blade == null) return false;
        blade.launch(this, from, dir);
        sl.addFreshEntity(blade);
        return true;
    }

    // ---------- Skill: block smash ----------

    /**
     * Unlocked at skill level {@link #BLOCK_SMASH_UNLOCK_LEVEL}. Drops one block mass, sized
     * by the target's health, from above onto the target. Returns false if it couldn't be made.
     */
    private boolean fireBlockSmash(ServerLevel sl, LivingEntity target) {

        // The mass size follows the target's current health, as decided by BlockSmashEntity.
        int count = BlockSmashEntity.countFor(target.getHealth());

        // BlockSmashEntity picks the block state near the target.
        BlockState state = BlockSmashEntity.pickBlockState(sl, target);

        double angle = getRandom().nextDouble() * Math.PI * 2;
        // The drop point lies within 0.6 blocks horizontally of the target.
        double radius = BLOCK_SMASH_SPREAD * getRandom().nextDouble();
        // The drop height comes from findBlockSmashDropY plus up to 3 blocks of jitter.
        Vec3 from = new Vec3(
                target.getX() + Math.cos(angle) * radius,
                findBlockSmashDropY(sl, target, count) + getRandom().nextDouble() * BLOCK_SMASH_DROP_JITTER,
                target.getZ() + Math.sin(angle) * radius);
        // Aims at the target's mid-height.
        Vec3 aimAt = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());
        Vec3 aim = aimAt.subtract(from);
        if (aim.lengthSqr() < 1.0e-6) return false;
        BlockSmashEntity mass = ModEntities.BLOCK_SMASH.get().create(sl);
        if (mass == null) return false;
        mass.launch(this, from, aim.normalize(), count, state);
        sl.addFreshEntity(mass);
        triggerAttackAnim();
        sl.playSound(null, getX(), getY(), getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.3f, 0.6f);
        return true;
    }

    /**
     * Highest drop height between {@link #BLOCK_SMASH_DROP_MAX} and {@link #BLOCK_SMASH_DROP_MIN}
     * above the target whose column is clear for the mass; falls back to the minimum.
     */
    private double findBlockSmashDropY(ServerLevel sl, LivingEntity target, int count) {
        // Mass dimensions come from packDims for this count; the column is probed for dims[0] + 1
        // blocks from each candidate height.
        int[] dims = BlockSmashEntity.packDims(count);

        int probe = dims[0] + 1;
        // Candidates are 14, 12, 10, 8 and 6 blocks above the target, highest first.
        for (double y = target.getY() + BLOCK_SMASH_DROP_MAX;
             y >= target.getY() + BLOCK_SMASH_DROP_MIN;
             y -= 2.0) {
            boolean clear = true;
            for (int i = 0; i < probe; i++) {
                if (sl.getBlockState(net.minecraft.core.BlockPos.containing(
                        target.getX(), y + i, target.getZ())).blocksMotion()) {
                    clear = false;
                    break;
                }
            }
            if (clear) return y;
        }

        // When no candidate column is clear the minimum height is used anyway.
        return target.getY() + BLOCK_SMASH_DROP_MIN;
    }

    private Vec3 getHandTipPosition(Vec3 facing) {
        double fx = facing.x, fz = facing.z;
        double rx = -fz, rz = fx;
        return new Vec3(
                getX() + fx * 0.4 + rx * 0.35,
                getEyeY() - 0.1,
                getZ() + fz * 0.4 + rz * 0.35
        );
    }

    // ---------- Particles ----------

    private void spawnCastParticles(ServerLevel level) {
        // Ring of 8 dust particles, 0.35 blocks in radius, at 55% of his height.
        net.minecraft.world.phys.Vec3 p = position().add(0, getBbHeight() * 0.55, 0);
        for (int i = 0; i < 8; i++) {
            double ang = (i / 8.0) * Math.PI * 2;
            level.sendParticles(
                    new net.minecraft.core.particles.DustParticleOptions(
                            new org.joml.Vector3f(0.45f, 0.72f, 1.0f), 0.9f),
                    p.x + Math.cos(ang) * 0.35, p.y, p.z + Math.sin(ang) * 0.35,
                    1, 0, 0.05, 0, 0);
        }
    }

    // ---------- Animation events ----------

    private void triggerAttackAnim() {
        // Sets the server timer and sends entity event 4 so clients restart the attack animation
        // too.
        attackAnimTimer = ATTACK_ANIM_TICKS;
        level().broadcastEntityEvent(this, (byte) 4); // byte 4 = attack
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Event 4 restarts the attack animation timer on the client; other events go to the
        // vanilla handling.
        if (id == 4) {
            attackAnimTimer = ATTACK_ANIM_TICKS;
        } else {
            super.handleEntityEvent(id);
        }
    }

    // ---------- 受击 ----------

    /**
     * Damage reduction: projectiles deal 1%, explosions and direct hits from living
     * entities 25%, everything else full damage.
     */
    private float applyAuraDamageReduction(DamageSource source, float amount) {
        // Projectile damage is cut to 1%, explosions to 25% and direct hits from living entities
        // to 25; a 10-damage arrow does 0.1, and an 8-damage melee hit does 2.
        if (source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.Projectile
                || source.is(DamageTypeTags.IS_PROJECTILE)) {
            return amount * 0.01f;
        } else if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            return amount * 0.25f;
        } else if (source.getDirectEntity() instanceof LivingEntity) {
            // This test matches any living direct entity, so melee hits from mobs and players
            // alike are reduced.
            return amount * 0.25f;
        }
        return amount;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide) return super.hurt(source, amount);
        if (!(level() instanceof ServerLevel sl)) return super.hurt(source, amount);

        // Reduction is applied before any lethal or threshold check, so those use the reduced
        // amount.
        amount = applyAuraDamageReduction(source, amount);

        // Player attacks have their own rules: immune at high affection, a scripted death, and a
        // beg dialog at low health.
        if (source.getEntity() instanceof Player player) {
            ProfessorGlobalData data = ProfessorGlobalData.get(sl);

            // At affection 25 or more, player damage is refused outright.
            if (data.getAffection() >= 25.0f) return false;

            // A hit that would kill marks the professor dead in the world data.
            if (getHealth() - amount <= 0.0f) {

                data.setProfessorDead(true);
                data.setSpawned(false);
                // discard removes him without the normal death path, so nothing dies through
                // super.hurt.
                discard();
                player.sendSystemMessage(Component.translatable(
                        "professor.renribex.combat.dead"));
                return true;
            }

            // The threshold uses health before this hit: under 30% of max (60 of 200) the beg
            // dialog opens.
            if (getHealth() < getMaxHealth() * PLAYER_MOCK_HEALTH_RATIO) {

                // Opening the beg dialog stops the fight: anger, target and stalk are dropped and
                // a conversation is locked before the damage is applied.
                begCooldown = BEG_COOLDOWN_TICKS;
                angerTime = 0;
                setTarget(null);
                startConversing(player);
                if (stalkPhase == 1) endStalk(sl);
                // Source is a Player on the server, so the cast reaches the player's connection.
                ModNetwork.sendToPlayer((ServerPlayer) player,
                        new ProfessorCombatOpenPacket(getId(), ProfessorCombatOpenPacket.Type.BEG));
                // Damage still goes through here; the healing delay and interruptions apply only
                // when the hit landed.
                boolean result = super.hurt(source, amount);
                if (result) {
                    healDelay = HEAL_DELAY_TICKS;
                    angerTime = 0;
                    stopSleeping();
                    stopHomeSelect();
                    stopBaseSelect();
                }
                return result;
            }

            // An ordinary player hit interrupts everything but does not make him fight back: the
            // player target is dropped and anger cleared.
            boolean result = super.hurt(source, amount);
            if (result) {
                healDelay = HEAL_DELAY_TICKS;
                stopConversing();
                stopSleeping();
                stopHomeSelect();
                stopBaseSelect();
                if (stalkPhase == 1) endStalk(sl);
                // Drops the attacking player only when they are the current target.
                if (getTarget() == player) setTarget(null);
                angerTime = 0;
            }
            return result;
        }

        // Non-player damage makes him retaliate against the living attacker for the 600-tick anger
        // window.
        boolean result = super.hurt(source, amount);
        if (result) {
            healDelay = HEAL_DELAY_TICKS;
            stopConversing();
            stopSleeping();
            stopHomeSelect();
            stopBaseSelect();
            if (stalkPhase == 1) endStalk(sl);
            // Environmental damage without a living attacker only interrupts him.
            if (source.getEntity() instanceof LivingEntity attacker) {
                angerTime = ANGER_TICKS;
                setTarget(attacker);
            }
        }
        return result;
    }

    // ---------- save/read data ----------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Persisted: scale, hunger, escort player, skill cooldowns, captured ammo, evac and
        // construct cooldowns; stalk, travel and conversation state are not written here.
        super.addAdditionalSaveData(tag);
        tag.putFloat("ModelScale", getModelScale());
        tag.putFloat("ProfessorHunger", getHunger());
        if (escortPlayerId != null) tag.putUUID("EscortPlayerId", escortPlayerId);
        tag.putInt("Fragment2Cooldown", fragment2Cooldown);
        tag.putInt("BladeVolleyCooldown", bladeVolleyCooldown);
        tag.putInt("BlockSmashField", blockSmashFieldTicks);
        // Each stored round becomes a compound with Type, Damage and Speed, kept in queue order.
        net.minecraft.nbt.ListTag ammoTag = new net.minecraft.nbt.ListTag();
        for (StoredAmmo a : mindAmmo) {
            CompoundTag c = new CompoundTag();
            c.putString("Type", a.typeId());
            c.putDouble("Damage", a.damage());
            c.putDouble("Speed", a.speed());
            ammoTag.add(c);
        }
        tag.put("MindAmmo", ammoTag);
        tag.putInt("MindEvacCooldown", mindEvacCooldown);
        tag.putInt("ConstructCooldown", constructCooldown);

    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Every field is read only when its key is present, so saves without them keep the
        // defaults.
        if (tag.contains("ModelScale")) setModelScale(tag.getFloat("ModelScale"));
        if (tag.contains("ProfessorHunger")) setHunger(tag.getFloat("ProfessorHunger"));
        if (tag.contains("Fragment2Cooldown")) fragment2Cooldown = tag.getInt("Fragment2Cooldown");
        if (tag.contains("BladeVolleyCooldown")) bladeVolleyCooldown = tag.getInt("BladeVolleyCooldown");
        if (tag.contains("BlockSmashField")) blockSmashFieldTicks = tag.getInt("BlockSmashField");
        // The queue is cleared first so loading onto an existing entity does not double the
        // rounds.
        mindAmmo.clear();
        // Type 10 is the NBT compound tag id, so list entries of any other type are skipped.
        net.minecraft.nbt.ListTag ammoTag = tag.getList("MindAmmo", 10);
        for (int i = 0; i < ammoTag.size(); i++) {
            CompoundTag c = ammoTag.getCompound(i);
            String type = c.getString("Type");
            // Entries with an empty type are dropped.
            if (!type.isEmpty()) mindAmmo.add(new StoredAmmo(type, c.getDouble("Damage"), c.getDouble("Speed")));
        }
        if (tag.contains("MindEvacCooldown")) mindEvacCooldown = tag.getInt("MindEvacCooldown");
        if (tag.contains("ConstructCooldown")) constructCooldown = tag.getInt("ConstructCooldown");
        // A restored escort waits up to 6000 ticks for the player to rejoin, then 200 more ticks
        // of grace, before tickEscort gives up.
        if (tag.hasUUID("EscortPlayerId")) {
            escortPlayerId = tag.getUUID("EscortPlayerId");
            setEscorting(true);
            escortGraceTicks = ESCORT_RECALL_GRACE_TICKS;
            escortAwaitingJoin = true;
            escortAwaitJoinTicks = ESCORT_AWAIT_JOIN_MAX_TICKS;
        }
        // Synched affection, trust, kills and ammo exemption are refreshed from the world data,
        // which may have changed while this entity was unloaded.
        if (!level().isClientSide && level() instanceof ServerLevel sl) {
            syncFromGlobalData(sl);
        }
    }

    // ---------- 生成 ----------

    public static boolean checkSpawnRules(EntityType<SmilingProfessorEntity> type,
                                          ServerLevelAccessor level, MobSpawnType reason,
                                          BlockPos pos, RandomSource random) {
        // Natural spawns need a solid block below and raw brightness above 8.
        return level.getBlockState(pos.below()).isSolid()
                && level.getRawBrightness(pos, 0) > 8;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, SpawnGroupData spawnData) {
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    // ---------- GeckoLib 动画 ----------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // "main" carries the state-driven animation with a 5-tick transition; "blink" loops
        // independently and stops while sleeping.
        controllers.add(new AnimationController<>(this, "main", 5, this::mainAnim));
        controllers.add(new AnimationController<>(this, "blink", 0, state -> {
            if (state.getAnimatable().isSleeping()) {
                return PlayState.STOP;
            }
            return state.setAndContinue(
                    software.bernie.geckolib.animation.RawAnimation.begin().thenLoop("眨眼"));
        }));
    }

    /**
     * Runs on the client for each animation update. Priority is sleep, then attack, then movement,
     * then idle, and the first match decides the clip.
     */
    private <E extends SmilingProfessorEntity> PlayState mainAnim(
            software.bernie.geckolib.animation.AnimationState<E> state) {
        E entity = state.getAnimatable();

        // Sleeping stops the main controller and resets it, so waking starts from a clean state.
        if (entity.isSleeping()) {
            state.getController().forceAnimationReset();
            lastAttackAnimTimer = 0;
            return PlayState.STOP;
        }

        // While the timer runs the attack clip is played and held.
        if (attackAnimTimer > 0) {

            // A timer that went up, for example from 3 back to 15, means a new attack; the clip is
            // restarted from its first frame.
            if (attackAnimTimer > lastAttackAnimTimer) {
                state.getController().forceAnimationReset();
            }
            lastAttackAnimTimer = attackAnimTimer;
            state.getController().setAnimationSpeed(1.0);
            return state.setAndContinue(
                    software.bernie.geckolib.animation.RawAnimation.begin().thenPlayAndHold("普通攻击"));
        }

        // Not attacking: the next attack counts as fresh.
        lastAttackAnimTimer = 0;

        // Moving resets the idle state so idle restarts cleanly when he stops.
        if (state.isMoving()) {
            idleIndex = -1;
            idleCooldown = 0;

            state.getController().setAnimation(RawAnimation.begin().thenLoop("移动"));

            double hv = Math.sqrt(entity.getDeltaMovement().x * entity.getDeltaMovement().x
                    + entity.getDeltaMovement().z * entity.getDeltaMovement().z);
            // Playback speed follows horizontal speed, at 1.0 for 0.06 blocks per tick and clamped
            // to [0.4, 3.5]: 0.12 per tick plays at 2.0.
            float factor = (float) net.minecraft.util.Mth.clamp(hv / 0.06, 0.4, 3.5);
            state.getController().setAnimationSpeed(factor);
        } else {

            // On carpet or a bed the second idle clip loops instead of the timed idle.
            if (isOnCarpetOrBed()) {
                state.getController().setAnimation(
                        RawAnimation.begin().thenLoop("待机2"));
                idleIndex = -1;
                idleCooldown = 0;
            } else {
                // The idle countdown drops once per call of this handler, not once per game tick.
                if (idleCooldown > 0) {
                    idleCooldown--;
                } else {
                    idleIndex = 0;
                    state.getController().setAnimation(
                            RawAnimation.begin().thenPlay(IDLE_ANIMS[idleIndex]));
                    // After starting, the next idle restart waits between 60 and 139 handler
                    // calls.
                    idleCooldown = 60 + entity.getRandom().nextInt(80);
                }
            }
            state.getController().setAnimationSpeed(1.0);
        }
        return PlayState.CONTINUE;
    }

    private boolean isOnCarpetOrBed() {
        // getOnPos is the block he stands on, the one checked for carpet or bed.
        BlockPos onPos = getOnPos();
        BlockState onState = level().getBlockState(onPos);
        Block onBlock = onState.getBlock();
        return onBlock instanceof net.minecraft.world.level.block.CarpetBlock
                || onBlock instanceof net.minecraft.world.level.block.BedBlock;
    }

    /**
     * GeckoLib reads the per-entity animation state from this cache.
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ================= helper class =================

    static class ProfessorRangedGoal extends Goal {

        /**
         * Movement goal that walks toward the target until within reach and faces it, claiming
         * MOVE and LOOK while active.
         */
        private final SmilingProfessorEntity mob;
        private final double speed;

        /**
         * Within reach he stops walking; the goal stays active while the target is within 1.5 ×
         * reach, 24 blocks for a reach of 16.
         */
        private final float reach;

        ProfessorRangedGoal(SmilingProfessorEntity mob, double speed, float reach) {
            this.mob = mob;
            this.speed = speed;
            this.reach = reach;
            // Claiming MOVE and LOOK keeps lower-priority goals that use them, such as strolling
            // and looking around, from running at the same time.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = mob.getTarget();
            // Usable for a living target within 1.5 × reach; it continues under the same test.
            return t != null && t.isAlive() && mob.distanceTo(t) <= reach * 1.5;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            mob.setAggressive(true);
        }

        @Override
        public void stop() {
            mob.setAggressive(false);
        }

        /**
         * Each tick it paths toward a target beyond reach, stops within it, and keeps looking at
         * the target either way.
         */
        @Override
        public void tick() {
            LivingEntity target = mob.getTarget();
            if (target == null) return;
            double d = mob.distanceTo(target);
            // Between reach and 1.5 × reach he walks closer; within reach he stands.
            if (d > reach) {
                mob.getNavigation().moveTo(target, speed);
            } else {
                mob.getNavigation().stop();
            }
            mob.getLookControl().setLookAt(target, 30.0f, 30.0f);
        }
    }

}
