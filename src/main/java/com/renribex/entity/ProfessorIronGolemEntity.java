/*
 * Turns an iron golem into a melee fighter on the professor's side, animated through GeckoLib.
 * registerGoals replaces every vanilla goal. The custom melee goal reports each real swing to
 * triggerAttackAnim, which starts a 10-tick timer and broadcasts entity event 4 from the server.
 * handleEntityEvent sets the same timer on clients, and tick counts it down on both sides, so the
 * attack animation controller plays only while it is positive. The server tick also drops any
 * target that is a player, faction mob or the professor. The professor link and home village are
 * saved and loaded under the same NBT keys as the other faction mobs.
 */
package com.renribex.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Profesör hizbine bağlı demir golem. Yakın dövüşle saldırır, profesörü takip eder, köyünde
 * devriye gezer; GeckoLib animasyonları kullanır.
 */
public class ProfessorIronGolemEntity extends IronGolem implements ProfessorFactionMob, GeoEntity {

    /**
     * Null until assigned. It is read by the follow goal through a method reference and written to
     * NBT only when set.
     */
    private UUID professorId = null;
    private BlockPos homeVillage = null;
    /**
     * One cache per golem, handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Yakın dövüş saldırı menzili (blok). */
    private static final double ATTACK_RANGE = 5.0;

    /** Saldırı animasyonunun kalan tick sayısı. */
    private int attackAnimTimer = 0;

    public ProfessorIronGolemEntity(EntityType<? extends ProfessorIronGolemEntity> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
    }

    /** Oyuncunun uyumasını engellemez. */
    public boolean isPreventingPlayerRest(Player player) {
        return false;
    }

    /** Hizip üyeleri, profesör ve oyuncular dosttur; illager'lar dost değildir. */
    @Override
    public boolean isAlliedTo(Entity entity) {
        // Checked in order: faction mobs and the professor, then players, count as allies,
        // illager-tagged mobs never do, and everything else falls back to the vanilla golem rule.
        if (entity instanceof ProfessorFactionMob || entity instanceof SmilingProfessorEntity) {
            return true;
        }
        if (entity instanceof Player) {
            return true;
        }
        if (entity instanceof LivingEntity living && living.getType().is(EntityTypeTags.ILLAGER)) {
            return false;
        }
        return super.isAlliedTo(entity);
    }

    @Override
    public UUID getProfessorId() {
        return professorId;
    }

    @Override
    public void setProfessorId(UUID id) {
        this.professorId = id;
    }

    @Override
    public BlockPos getHomeVillage() {
        return homeVillage;
    }

    @Override
    public void setHomeVillage(BlockPos pos) {
        this.homeVillage = pos == null ? null : pos.immutable();
    }

    /**
     * super.registerGoals is not called. Both selectors are cleared first so that only the goals
     * added below remain.
     */
    protected void registerGoals() {
        // Vanilla golem hedefleri tamamen değiştirilir
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);

        this.goalSelector.addGoal(0, new FloatGoal(this));
        // ATTACK_RANGE içinde ve görüş hattındaysa vurur, her vuruşta saldırı animasyonunu tetikler
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.5, true) {
            // Requires the attack cooldown to have elapsed, the target within ATTACK_RANGE
            // compared squared, and line of sight. For example, 4.9 blocks gives 24.01, which
            // passes against 25, while 5.1 blocks gives 26.01, which fails.
            protected boolean canPerformAttack(LivingEntity pTarget) {
                return this.isTimeToAttack()
                    && this.mob.distanceToSqr(pTarget) <= ATTACK_RANGE * ATTACK_RANGE
                    && this.mob.getSensing().hasLineOfSight(pTarget);
            }

            @Override
            protected void checkAndPerformAttack(LivingEntity pTarget) {
                // Evaluated before super, because the super call carries out the attack and resets
                // the cooldown, after which the check would no longer pass. The animation
                // therefore fires only on ticks where a swing actually happened.
                boolean attacking = this.canPerformAttack(pTarget);
                super.checkAndPerformAttack(pTarget);
                if (attacking) {
                    ProfessorIronGolemEntity.this.triggerAttackAnim();
                }
            }
        });
        // Priority 1 puts mounting ahead of the melee goal at 2 and all movement goals. The
        // floating goal at 0 stays first.
        this.goalSelector.addGoal(1, new ProfessorMountGoal(this));
        // Follow, patrol and random stroll all move at 0.85, slower than the 1.5 used when closing
        // in to attack.
        this.goalSelector.addGoal(8, ProfessorFactionGoals.follow(this, this::getProfessorId,
            this::getHomeVillage, 0.85, 6.0F, 24.0F));
        this.goalSelector.addGoal(9, ProfessorFactionGoals.patrolHome(this, this::getHomeVillage,
            0.85, 64.0));
        this.goalSelector.addGoal(10, new WaterAvoidingRandomStrollGoal(this, 0.85));
        this.goalSelector.addGoal(11, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // With the vanilla golem targeting removed, these two goals are the only source of
        // targets.
        this.targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        this.targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this));
    }

    /**
     * Exposes the same 5-block range that the melee goal checks.
     */
    public double getAttackRange() {
        return ATTACK_RANGE;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (professorId != null) {
            tag.putUUID("ProfessorId", professorId);
        }
        if (homeVillage != null) {
            tag.putInt("HomeVillageX", homeVillage.getX());
            tag.putInt("HomeVillageY", homeVillage.getY());
            tag.putInt("HomeVillageZ", homeVillage.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("ProfessorId")) {
            professorId = tag.getUUID("ProfessorId");
        }
        if (tag.contains("HomeVillageX")) {
            // Only the X key is checked. A missing Y or Z reads as 0 through getInt.
            homeVillage = new BlockPos(tag.getInt("HomeVillageX"),
                tag.getInt("HomeVillageY"), tag.getInt("HomeVillageZ"));
        }
    }

    /** Saldırı animasyonunu başlatır; sunucuda istemcilere varlık olayı (4) ile bildirir. */
    public void triggerAttackAnim() {
        // Ten ticks is how long the attack controller keeps looping the animation.
        this.attackAnimTimer = 10;
        if (!this.level().isClientSide) {
            this.level().broadcastEntityEvent(this, (byte) 4);
        }
    }

    @Override
    public void handleEntityEvent(byte pEventId) {
        // On clients this mirrors the server's timer. The event is still passed to super so the
        // vanilla handling of that event id also runs.
        if (pEventId == 4) {
            this.attackAnimTimer = 10;
        }
        super.handleEntityEvent(pEventId);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide) {
            // Dost hedefleri bırak
            LivingEntity target = this.getTarget();
            // A server-side safety net that clears any friendly target that reached the golem by
            // some path other than the faction targeting goals.
            if (target != null && (target instanceof ProfessorFactionMob
                || target instanceof Player
                || target instanceof SmilingProfessorEntity)) {
                this.setTarget(null);
            }
        }
        // Runs on both sides, so the client copy also reaches 0 about 10 ticks after the event and
        // the attack controller stops.
        if (this.attackAnimTimer > 0) {
            this.attackAnimTimer--;
        }
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Uses a 5-tick transition. It loops the movement animation while the golem is moving or
        // its path is unfinished, and stops otherwise.
        controllers.add(new AnimationController<>(this, "move_controller", 5, state -> {
            if (state.isMoving() || !this.getNavigation().isDone()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("移动"));
            }
            return PlayState.STOP;
        }));
        // Has no transition argument. It loops the attack animation only while attackAnimTimer is
        // above zero.
        controllers.add(new AnimationController<>(this, "attack_controller", state -> {
            if (this.attackAnimTimer > 0) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("攻击"));
            }
            return PlayState.STOP;
        }));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public static AttributeSupplier.Builder createProfessorAttributes() {
        // Uses the vanilla iron golem attributes unchanged.
        return IronGolem.createAttributes();
    }
}
