// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;

/** A mob: goal and target selectors, navigation, controls, a target and its equipment. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector;
    public final GoalSelector targetSelector;
    protected PathNavigation navigation;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    private final Sensing sensing;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<PathType, Float> pathfindingMalus = new HashMap<>();
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean aggressive;
    private boolean noAi;
    private boolean leftHanded;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() { }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    /** Mobs walk forward at their speed. */
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public Sensing getSensing() { return sensing; }

    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }

    // ---- target and state ----

    @Nullable public LivingEntity getTarget() { return target; }

    /** Posts LivingChangeTargetEvent; a cancelled event keeps the old target. */
    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        this.target = event.getNewAboutToBeSetTarget();
    }

    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { this.persistenceRequired = true; }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    /** Posts MobDespawnEvent; by default a mob far (128+) from every player goes unless persistent. */
    @Override
    public void checkDespawn() {
        if (!(level() instanceof ServerLevelAccessor accessor)) return;
        MobDespawnEvent event = new MobDespawnEvent(this, accessor);
        NeoForge.EVENT_BUS.post(event);
        if (event.getResult() == MobDespawnEvent.Result.DENY) return;
        if (event.getResult() == MobDespawnEvent.Result.ALLOW) {
            discard();
            return;
        }
        if (persistenceRequired || isPassenger()) return;
        double nearest = Double.MAX_VALUE;
        for (Player p : level().players()) {
            if (!p.isSpectator()) nearest = Math.min(nearest, p.distanceToSqr(this));
        }
        // Only the 128-block removal exists here; Minecraft also despawns mobs beyond 32 blocks at
        // random after a long idle time.
        if (nearest != Double.MAX_VALUE && nearest > 128 * 128 && removeWhenFarAway(nearest)) discard();
    }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnGroupData) {
        // Minecraft also gives the follow range a random bonus at spawn; here only handedness is
        // rolled, one in twenty.
        this.leftHanded = getRandom().nextFloat() < 0.05f;
        return spawnGroupData;
    }

    public boolean isSunBurnTick() {
        if (!level().isDay() || level().isClientSide()) return false;
        // Burns on every daytime tick under open sky here, without Minecraft's brightness roll and
        // its rain and powder snow checks.
        return level().canSeeSky(blockPosition()) && !isInWaterOrBubble();
    }

    // ---- fighting ----

    /** Hits the target with the attack damage attribute as a mob attack. */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Plain attribute damage here; Minecraft adds weapon enchantments, attack knockback and
        // fire aspect.
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) setLastHurtMob(target);
        return hurt;
    }

    /** Whether the target's box is within the attack box (the box widened by about 0.83). */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = Math.sqrt(2.04) - 0.6;
        return getBoundingBox().inflate(reach, 0.0, reach).intersects(target.getBoundingBox());
    }

    // ---- equipment ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    @Override
    public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    // ---- ticking ----

    /** Senses, ticks the target then goal selectors, navigation and controls. */
    @Override
    protected void serverAiStep() {
        if (noAi) return;
        updateControlFlags();
        sensing.tick();
        // Both selectors tick fully every tick here; Minecraft does a full pass only every other
        // tick and just updates running goals in between.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    /** Goals lose movement and look control to a mob riding this one, and jumping inside a boat. */
    protected void updateControlFlags() {
        boolean notRidden = !(getFirstPassenger() instanceof Mob);
        boolean notInBoat = !(getVehicle() instanceof net.minecraft.world.entity.vehicle.Boat);
        goalSelector.setControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE, notRidden);
        goalSelector.setControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.JUMP, notRidden && notInBoat);
        goalSelector.setControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.LOOK, notRidden);
    }

    /** The server checks despawning before each tick (the level does not call checkDespawn). */
    @Override
    public void baseTick() {
        if (!level().isClientSide()) checkDespawn();
        if (!isRemoved()) super.baseTick();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (noAi) {
            setSpeed(0);
            zza = 0;
            xxa = 0;
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Equipment and drop chances are not saved here, unlike Minecraft.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("NoAI", noAi);
        tag.putBoolean("LeftHanded", leftHanded);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.noAi = tag.getBoolean("NoAI");
        this.leftHanded = tag.getBoolean("LeftHanded");
    }
}
