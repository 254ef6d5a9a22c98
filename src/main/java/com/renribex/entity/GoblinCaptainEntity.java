/*
 * Server-side boss behaviour for a melee goblin captain, driven from tick after the base class has
 * run. A 100-tick then 1200-tick timer finds the nearest hostile non-orc within 32 blocks. It
 * rings that target with six swing-rope sailors the first time, and places one sailor near it on
 * later cycles. The first time health falls below 40 percent, it knocks nearby non-orcs away and
 * airdrops a bazooka goblin if no live one is within range. A separate 1800-tick timer repeats
 * that airdrop check, and death spawns two more sailors.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements GeoEntity so GeckoLib renders the model through the cache and the two controllers
 * registered near the end.
 */
public class GoblinCaptainEntity extends OrcBaseEntity implements MeleeOrcMob, GoblinMob, SeaOrcMob, GeoEntity {

    // ── 炸弹客召唤 ──────────────────────────────────────────────────────
    private static final int    BAZOOKA_SUMMON_INTERVAL = 1_800;
    /**
     * The airdropped bazooka spawns this many blocks above the captain's feet and falls from
     * there.
     */
    private static final double BAZOOKA_SUMMON_HEIGHT   = 40.0;
    /**
     * Used to inflate the bounding box on every side, so the search area is a box, not a sphere.
     */
    private static final double BAZOOKA_MAX_RANGE       = 128.0;
    /**
     * Boolean key set to true in the spawned bazooka's persistent data to mark it as airdropped.
     */
    private static final String BAZOOKA_AIRDROP_TAG     = "orc_bazooka_airdrop";
    /**
     * Counts down once per server tick from the full interval, so the first periodic airdrop check
     * comes 1800 ticks after the entity starts ticking.
     */
    private int bazookaSummonTimer = BAZOOKA_SUMMON_INTERVAL;

    // ── 低血量推退 + 召唤炸弹客 ──────────────────────────────────────────
    private static final double LOW_HP_RATIO        = 0.4;
    /**
     * Pushed entities are taken from the bounding box inflated by this amount, and push force
     * falls to zero at this distance.
     */
    private static final double LOW_HP_PUSH_RADIUS  = 12.0;
    private static final double LOW_HP_PUSH_FORCE   = 2.4;
    /**
     * One-shot latch for the low-health blast; nothing in this class clears it.
     */
    private boolean lowHpSummoned = false;

    // ── 死亡时摇绳小怪 ──────────────────────────────────────────────────
    private static final int    SWING_SAILOR_COUNT = 2;
    /**
     * Offsets are drawn from [-4, 4) on each horizontal axis around the death position.
     */
    private static final double SWING_SPREAD       = 8.0;

    // ── 摇绳小怪召唤 ────────────────────────────────────────────────────
    /** 后方召唤间隔（60秒） */
    private static final int    BACK_SUMMON_INTERVAL   = 1_200;
    /** 后方偏移距离（目标背后 5 格）*/
    private static final double BACK_SUMMON_BACK_DIST  = 5.0;
    /** 后方横向展开散布 */
    private static final double BACK_SUMMON_SPREAD     = 3.0;
    /**
     * Both the inflation of the search box and the squared-distance cut-off used when choosing a
     * summon target.
     */
    private static final double BACK_SUMMON_RANGE      = 32.0;
    /**
     * Starts at 100 instead of the full interval, so the opening summon comes about five seconds
     * in.
     */
    private int backSummonTimer = 100;
    /** 首次召唤用环绕，之后用后方 */
    private boolean firstBackSummon = true;
    /** 首次环绕召唤数量（战场造势） */
    private static final int    FIRST_BACK_SUMMON_COUNT = 6;
    /** 环绕半径范围 */
    private static final double CIRCLE_DIST_MIN = 5.0;
    /**
     * Each ring spawn lands between 5 and 7 blocks from the target horizontally.
     */
    private static final double CIRCLE_DIST_MAX = 7.0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GoblinCaptainEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();

        // Summoning, pushing and airdrops only run on the server, and a dying captain starts none
        // of them.
        if (level().isClientSide) return;
        if (isDeadOrDying())      return;

        if (!(level() instanceof ServerLevel level)) return;

        // The timer resets even when no target is found, which costs a full 1200-tick wait.
        // firstBackSummon only flips once a target exists, so the ring is never skipped.
        if (--backSummonTimer <= 0) {
            backSummonTimer = BACK_SUMMON_INTERVAL;
            LivingEntity target = findNearestEnemy(level);
            if (target != null) {
                if (firstBackSummon) {
                    firstBackSummon = false;
                    summonSwingSailorCircle(target, level);
                } else {
                    summonSwingSailorBehind(target, level);
                }
            }
        }

        // ── 低血量推退 + 召唤炸弹客 ────────────────────────────────────────
        if (!lowHpSummoned && getHealth() < getMaxHealth() * LOW_HP_RATIO) {
            // Latched before the bazooka check, so the blast fires only once even when a bazooka
            // already exists and none is summoned.
            lowHpSummoned = true;
            // Counts only live bazooka goblins inside the 128-block box, which keeps a second
            // airdrop from stacking on one already present.
            boolean hasBazookaNearby = !level.getEntitiesOfClass(
                    GoblinBazookaEntity.class,
                    getBoundingBox().inflate(BAZOOKA_MAX_RANGE),
                    m -> m.isAlive()
            ).isEmpty();
            if (!hasBazookaNearby) summonBazooka(level);
            pushEnemiesAway(level);
        }

        // This timer keeps running during the low-health phase. The early return ends the tick
        // until it reaches zero.
        if (--bazookaSummonTimer > 0) return;
        bazookaSummonTimer = BAZOOKA_SUMMON_INTERVAL;

        boolean hasBazookaNearby = !level.getEntitiesOfClass(
                GoblinBazookaEntity.class,
                getBoundingBox().inflate(BAZOOKA_MAX_RANGE),
                m -> m.isAlive()
        ).isEmpty();
        if (!hasBazookaNearby) summonBazooka(level);
    }

    // ── 12格内所有非兽人实体推向远处 ────────────────────────────────────
    private void pushEnemiesAway(ServerLevel level) {
        // The centre is raised half a block for the effects, but the push direction uses only
        // horizontal offsets.
        double cx = getX(), cy = getY() + 0.5, cz = getZ();

        // Any living entity that is not an OrcMob is pushed, including players, animals and
        // neutral mobs.
        for (LivingEntity e : level.getEntitiesOfClass(
                LivingEntity.class,
                getBoundingBox().inflate(LOW_HP_PUSH_RADIUS),
                ent -> ent != this && !(ent instanceof OrcMob)
        )) {
            double dx = e.getX() - cx, dz = e.getZ() - cz;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // An entity within 0.01 blocks horizontally of the centre gets no sideways push,
            // avoiding a divide by near-zero, but still gets the upward kick.
            double px = dist > 0.01 ? dx / dist : 0;
            double pz = dist > 0.01 ? dz / dist : 0;
            // Falls off linearly with distance. At 6 blocks the horizontal push is 2.4 × (1 −
            // 6/12) = 1.2 and the vertical push is 0.6 + 0.36 = 0.96. Box corners beyond 12 blocks
            // clamp to 0 force but still get 0.6 upward.
            double force = Math.max(0.0, LOW_HP_PUSH_FORCE * (1.0 - dist / LOW_HP_PUSH_RADIUS));
            e.setDeltaMovement(e.getDeltaMovement().add(px * force, 0.6 + force * 0.3, pz * force));
            // Marks the velocity for sending to clients, which players need because they move
            // themselves client-side.
            e.hurtMarked = true;
        }

        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, cx, cy, cz, 1, 0, 0, 0, 0);
        BlockParticleOption dirtParticle = new BlockParticleOption(ParticleTypes.BLOCK,
                Blocks.DIRT.defaultBlockState());
        // Three rings at radii 3, 6 and 9, each with 12 dirt particles at random angles, 36 bursts
        // in total.
        for (int r = 3; r <= 9; r += 3) {
            for (int i = 0; i < 12; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                level.sendParticles(dirtParticle,
                        cx + Math.cos(a) * r, getY() + 0.2, cz + Math.sin(a) * r,
                        1, 0, 0, 0, 0);
            }
        }
        level.playSound(null, cx, cy, cz, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.8f, 0.8f);
    }

    // ── 炸弹客空投 ───────────────────────────────────────────────────────
    private void summonBazooka(ServerLevel level) {
        // create can return null, and the airdrop is then skipped silently.
        GoblinBazookaEntity bazooka = ModEntities.GOBLIN_BAZOOKA.get().create(level);
        if (bazooka == null) return;
        // Horizontal scatter of [-8, 8) blocks on each axis around the captain.
        double ox = (random.nextDouble() - 0.5) * 16.0;
        double oz = (random.nextDouble() - 0.5) * 16.0;
        bazooka.moveTo(getX() + ox, getY() + BAZOOKA_SUMMON_HEIGHT, getZ() + oz,
                random.nextFloat() * 360f, 0f);
        bazooka.getPersistentData().putBoolean(BAZOOKA_AIRDROP_TAG, true);
        level.addFreshEntity(bazooka);
        // The sound plays above the captain's own x/z, not at the bazooka's scattered spawn point.
        level.playSound(null, getX(), getY() + BAZOOKA_SUMMON_HEIGHT, getZ(),
                SoundEvents.ELYTRA_FLYING, SoundSource.HOSTILE, 0.8f, 0.8f + random.nextFloat() * 0.4f);
    }

    // ── 死亡时召唤摇绳小怪 ──────────────────────────────────────────────
    @Override
    public void die(DamageSource source) {
        // Base death handling runs first, then sailors spawn at the captain's position.
        super.die(source);
        if (!level().isClientSide && level() instanceof ServerLevel level) {
            summonSwingSailors(level);
        }
    }

    private void summonSwingSailors(ServerLevel level) {
        for (int i = 0; i < SWING_SAILOR_COUNT; i++) {
            OrcSailorSwingRopeEntity swing = ModEntities.ORC_SAILOR_SWING_ROPE.get().create(level);
            // A failed create skips only that sailor, so fewer than two may appear.
            if (swing == null) continue;
            double ox = (random.nextDouble() - 0.5) * SWING_SPREAD;
            double oz = (random.nextDouble() - 0.5) * SWING_SPREAD;
            swing.moveTo(getX() + ox, getY(), getZ() + oz, random.nextFloat() * 360f, 0f);
            level.addFreshEntity(swing);
        }
    }

    // ── 寻找最近非兽人敌方 ───────────────────────────────────────────────
    private LivingEntity findNearestEnemy(ServerLevel level) {
        LivingEntity nearest = null;
        // Starting at the range squared means only entities strictly closer than 32 blocks can
        // win, trimming the square box to a circle.
        double best = BACK_SUMMON_RANGE * BACK_SUMMON_RANGE; // 平方距离上限

        // Candidates must be alive, not orcs, and be a player, an Enemy or an iron golem. Passive
        // animals are never chosen.
        for (LivingEntity e : level.getEntitiesOfClass(
                LivingEntity.class,
                getBoundingBox().inflate(BACK_SUMMON_RANGE),
                ent -> ent != this
                        && ent.isAlive()
                        && !(ent instanceof OrcMob)
                        && (ent instanceof Player
                            || ent instanceof net.minecraft.world.entity.monster.Enemy
                            || ent instanceof net.minecraft.world.entity.animal.IronGolem)
        )) {
            double d = distanceToSqr(e);
            if (d < best) { best = d; nearest = e; }
        }
        return nearest;
    }

    // ── 环绕敌人召唤（开场造势，6个摇绳小怪均匀分布） ───────────────────
    private void summonSwingSailorCircle(LivingEntity target, ServerLevel level) {
        for (int i = 0; i < FIRST_BACK_SUMMON_COUNT; i++) {
            // Base angles are 60 degrees apart for six spawns, each nudged by up to 0.4 radians so
            // the ring looks uneven.
            double angle = (Math.PI * 2 / FIRST_BACK_SUMMON_COUNT) * i + random.nextDouble() * 0.4;
            double dist = CIRCLE_DIST_MIN + random.nextDouble() * (CIRCLE_DIST_MAX - CIRCLE_DIST_MIN);
            double ox = target.getX() + Math.cos(angle) * dist;
            double oz = target.getZ() + Math.sin(angle) * dist;
            // The ground search starts at the target's feet, so a spawn never lands above that
            // height.
            int groundY = groundYAt(level, ox, target.getY(), oz);
            OrcSailorSwingRopeEntity swing = ModEntities.ORC_SAILOR_SWING_ROPE.get().create(level);
            if (swing == null) continue;
            // One block above the found solid block, standing on it.
            swing.moveTo(ox, groundY + 1.0, oz, random.nextFloat() * 360f, 0f);
            level.addFreshEntity(swing);
        }
    }

    // ── 目标背后召唤摇绳小怪 ────────────────────────────────────────────
    private void summonSwingSailorBehind(LivingEntity target, ServerLevel level) {
        // 计算背后方向（从兽人到目标的反方向）
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // When captain and target share a column, +z is used as the direction, placing the spawn 5
        // blocks toward −z from the target.
        if (dist < 0.01) { dx = 0; dz = 1; dist = 1; }

        // 背后位置
        double ox = target.getX() - (dx / dist) * BACK_SUMMON_BACK_DIST
                + (random.nextDouble() - 0.5) * BACK_SUMMON_SPREAD;
        // The offset is subtracted from the target's position along the captain-to-target
        // direction. With the captain at x=0 and the target at x=10, the spawn lands near x=5,
        // with ±1.5 jitter on each axis.
        double oz = target.getZ() - (dz / dist) * BACK_SUMMON_BACK_DIST
                + (random.nextDouble() - 0.5) * BACK_SUMMON_SPREAD;
        int groundY = groundYAt(level, ox, target.getY(), oz);

        OrcSailorSwingRopeEntity swing = ModEntities.ORC_SAILOR_SWING_ROPE.get().create(level);
        if (swing == null) return;
        swing.moveTo(ox, groundY + 1.0, oz, random.nextFloat() * 360f, 0f);
        level.addFreshEntity(swing);
    }

    /**
     * Scans down from the floored start position and returns the y of the first non-air block. If
     * it reaches the build floor, it returns the floored start y, so the lowest layer itself is
     * never tested.
     */
    private int groundYAt(ServerLevel level, double x, double y, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        while (pos.getY() > level.getMinBuildHeight()) {
            if (!level.getBlockState(pos).isAir()) return pos.getY();
            pos.move(Direction.DOWN);
        }
        return (int) Math.floor(y);
    }

    // ── 属性 ─────────────────────────────────────────────────────────────
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,        40.0)
                .add(Attributes.ATTACK_DAMAGE,      9.0)
                .add(Attributes.ATTACK_SPEED,       1.8)
                .add(Attributes.MOVEMENT_SPEED,     0.35)
                .add(Attributes.FOLLOW_RANGE,      24.0)
                .add(Attributes.ARMOR,              0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3);
    }

    @Override
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        // 16 is the squared distance, giving a melee reach of 4 blocks.
        return this.distanceToSqr(target) <= 16.0;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // nextInt(6) gives 0 to 5 gold ingots, so a zero roll creates an empty stack. Salmon below
        // is always 2 to 5.
        spawnAtLocation(new ItemStack(Items.GOLD_INGOT, random.nextInt(6)));
        spawnAtLocation(new ItemStack(Items.SALMON, 2 + random.nextInt(4)));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void registerGoals() {
        // Lower numbers win. The retreat, scavenge and spear attack goals share priority 1 and are
        // chosen among by their own start conditions.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OrcRetreatGoal(this));
        goalSelector.addGoal(1, new OrcScavengeGoal(this));
        goalSelector.addGoal(1, new OrcSpearAttackGoal(this, 1.4));
        goalSelector.addGoal(2, new OrcMountGoal(this));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // Retaliation outranks the player target, which outranks hostile non-orc mobs, then iron
        // golems.
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class,     true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this,
                net.minecraft.world.entity.animal.IronGolem.class, true));
    }

    /**
     * Returning false keeps daylight from counting as a burning tick for this mob.
     */
    @Override
    public boolean isSunBurnTick() { return false; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The numbers are transition lengths in ticks when animations switch: 4 for walking, 2 for
        // attacking.
        controllers.add(new AnimationController<>(this, "walk",   4, this::walkAnim));
        controllers.add(new AnimationController<>(this, "attack", 2, this::attackAnim));
    }

    private <E extends GoblinCaptainEntity> PlayState walkAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // Walking stops while aggressive so the attack loop plays alone.
        if (entity.isAggressive()) return PlayState.STOP;
        // Plays only on the ground, with squared horizontal speed above 0.001, about 0.03 blocks
        // per tick.
        if (entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("地精走路"));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private <E extends GoblinCaptainEntity> PlayState attackAnim(AnimationState<E> state) {
        if (state.getAnimatable().isAggressive()) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("地精船长攻击"));
            return PlayState.CONTINUE;
        }
        // Resets the controller when aggression ends, so the next attack loop starts from its
        // first frame.
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
