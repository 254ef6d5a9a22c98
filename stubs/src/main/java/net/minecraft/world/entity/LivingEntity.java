// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/** A living entity: health, attributes, effects, equipment, damage and death. */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Integer> lastCounts = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemAttributeModifiers> appliedModifiers = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float speed;
    private float lastHurt;
    private boolean dead;
    @Nullable private LivingEntity lastHurtByMob;
    @Nullable private Player lastHurtByPlayer;
    @Nullable private BlockPos sleepingPos;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float attackAnim;
    public boolean swinging;
    /** Ticks into the current swing: -1 when it has just begun, then 0, 1, ... */
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) supplier = createLivingAttributes().build();
        this.attributes = new AttributeMap(supplier);
        this.health = getMaxHealth();
        this.yBodyRot = getYRot();
    }

    /**
     * Minecraft's list for living entities is longer, adding attributes such as gravity, safe fall
     * distance, jump strength and scale; here only these seven are registered.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT);
    }

    /**
     * Empty here, so health lives in a plain field rather than in synched data as in Minecraft.
     */
    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    // ---- attributes ----

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance inst = attributes.getInstance(attribute);
        return inst != null ? inst.getValue() : attribute.value().getDefaultValue();
    }

    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    @Override
    public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }

    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }

    // ---- health ----

    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, getMaxHealth()));
    }

    public void heal(float amount) {
        if (getHealth() > 0.0f) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() { return health <= 0.0f; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0f; }

    public float getAbsorptionAmount() { return absorption; }

    public void setAbsorptionAmount(float amount) {
        this.absorption = (float) Math.max(0.0, Math.min(amount, getAttributeValue(Attributes.MAX_ABSORPTION)));
    }

    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
        if (mob instanceof Player p) this.lastHurtByPlayer = p;
    }

    // Kept for the target goals (HurtByTargetGoal, OwnerHurt*TargetGoal).
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }

    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = tickCount;
    }

    // ---- damage and death ----

    /** Posts LivingIncomingDamageEvent, applies the invulnerability frames, then actuallyHurt; dies at 0. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(incoming).isCanceled()) return false;
        amount = incoming.getAmount();
        if (isSleeping()) stopSleeping();

        boolean fresh = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = 10;
        }

        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        if (fresh) {
            Entity direct = source.getDirectEntity();
            if (direct != null && direct != this) {
                double dx = direct.getX() - getX();
                double dz = direct.getZ() - getZ();
                if (dx * dx + dz * dz > 1.0e-8) knockback(0.4, dx, dz);
            }
            this.hurtMarked = true;
        }
        // No Totem of Undying check happens before dying here, unlike Minecraft.
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Armour and resistance, LivingDamageEvent.Pre, absorption, then the health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        hurtArmor(source, amount);
        // Armour and Resistance reduce every source here, with no bypass damage tags and no
        // enchantment protection, unlike Minecraft.
        amount = getDamageAfterArmorAbsorb(amount);
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            amount = Math.max(amount * (1.0f - (resistance.getAmplifier() + 1) * 0.2f), 0.0f);
        }
        LivingDamageEvent.Pre pre = new LivingDamageEvent.Pre(this, source, amount);
        NeoForge.EVENT_BUS.post(pre);
        amount = Math.max(pre.getNewDamage(), 0.0f);
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        amount -= absorbed;
        if (amount > 0.0f) setHealth(getHealth() - amount);
    }

    /** Worn armour loses durability from a hit (players only; see Player). */
    protected void hurtArmor(DamageSource source, float damage) {
    }

    private float getDamageAfterArmorAbsorb(float damage) {
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0f + toughness / 4.0f;
        float reduced = Math.max(Math.min(armor - damage / f, 20.0f), armor * 0.2f);
        return damage * (1.0f - reduced / 25.0f);
    }

    /** Posts LivingDeathEvent; unless cancelled the entity is dead, drops its loot and goes after 20 ticks. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (isDeadOrDying()) setHealth(1.0f);
            return;
        }
        this.dead = true;
        if (health > 0.0f) this.health = 0.0f;
        if (level() instanceof ServerLevel serverLevel) {
            // Only the custom drops run here, with no loot table, equipment or experience drops as
            // in Minecraft. recentlyHit stays true once a player has ever hit the entity, where
            // Minecraft lets that expire.
            dropCustomDeathLoot(serverLevel, source, lastHurtByPlayer != null);
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    public boolean shouldDropExperience() { return true; }

    protected void tickDeath() {
        deathTime++;
        // Removal happens on the client too and without the death smoke Minecraft sends; Minecraft
        // removes only on the server.
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, fallDistance, multiplier);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        // A fixed 3-block safe distance with no Jump Boost, where Minecraft reads the safe fall
        // distance attribute; e.g. an 8-block fall with multiplier 1 gives ceil(5) = 5 damage.
        int damage = (int) Math.ceil((event.getDistance() - 3.0f) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    public void animateHurt(float yaw) {
        hurtDuration = 10;
        hurtTime = 10;
    }

    public void handleDamageEvent(DamageSource source) { animateHurt(0.0f); }

    public void knockback(double strength, double x, double z) {
        // No NeoForge knockback event is posted here.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        this.hasImpulse = true;
        Vec3 v = getDeltaMovement();
        double len = Math.sqrt(x * x + z * z);
        double kx = x / len * strength, kz = z / len * strength;
        setDeltaMovement(v.x / 2.0 - kx, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - kz);
    }

    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && !isSpectator() && isAlive(); }

    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }

    /** Samples the line between the eyes every half block for a solid block. */
    public boolean hasLineOfSight(Entity target) {
        if (target.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = target.getEyePosition();
        double dist = from.distanceTo(to);
        int steps = (int) Math.ceil(dist / 0.5);
        // Points are tested only every half block, so a thin block or a corner between two samples
        // does not block sight, unlike Minecraft's ray against collision shapes.
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.lerp(to, i / (double) steps);
            if (isSolidAt(BlockPos.containing(p.x, p.y, p.z))) return false;
        }
        return dist < 128.0;
    }

    /** Drops to the ground below the spot and goes there if the spot is free. */
    public boolean randomTeleport(double x, double y, double z, boolean broadcast) {
        BlockPos pos = BlockPos.containing(x, y, z);
        int min = level().getMinBuildHeight();
        while (pos.getY() > min && !isSolidAt(pos.below())) pos = pos.below();
        if (pos.getY() <= min || isSolidAt(pos) || isSolidAt(pos.above())) return false;
        // The broadcast flag is ignored here; Minecraft sends the teleport particles when it is
        // set.
        teleportTo(x, pos.getY(), z);
        setDeltaMovement(Vec3.ZERO);
        return true;
    }

    // ---- effects ----

    /** Posts MobEffectEvent.Applicable; a weaker or shorter instance does not replace a stronger one. */
    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, instance);
        NeoForge.EVENT_BUS.post(event);
        if (event.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = effects.get(effect);
        if (old == null) {
            effects.put(effect, instance);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
            effect.onEffectStarted(this, instance.getAmplifier());
            return true;
        }
        if (!old.update(instance)) return false;
        effect.addAttributeModifiers(attributes, old.getAmplifier());
        effect.onEffectStarted(this, old.getAmplifier());
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        if (effects.remove(effect.value()) == null) return false;
        effect.value().removeAttributeModifiers(attributes);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        for (MobEffect effect : new ArrayList<>(effects.keySet())) {
            effects.remove(effect);
            effect.removeAttributeModifiers(attributes);
        }
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** Runs each effect's tick and drops the ones that ran out. */
    private void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(effects.values())) {
            if (!inst.tick(this, () -> { })) removeEffect(inst.getEffect());
        }
    }

    // ---- equipment ----

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract Iterable<ItemStack> getArmorSlots();

    public abstract HumanoidArm getMainArm();

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /**
     * Posts LivingEquipmentChangeEvent for each slot whose item changed since the last tick, and
     * keeps the attribute modifiers of the equipped items applied.
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            updateEquipmentModifiers(slot, now);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (before.isEmpty() && now.isEmpty()) continue;
            // Stacks are compared by identity and count, so a changed component on the same stack
            // posts no event, where Minecraft compares contents.
            if (before != now || lastCounts.getOrDefault(slot, 0) != now.getCount()) {
                NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, now));
                lastEquipment.put(slot, now);
                lastCounts.put(slot, now.getCount());
            }
        }
    }

    private void updateEquipmentModifiers(EquipmentSlot slot, ItemStack stack) {
        ItemAttributeModifiers mods = stack.isEmpty() ? ItemAttributeModifiers.EMPTY
                : stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, stack.getItem().getDefaultAttributeModifiers(stack));
        ItemAttributeModifiers old = appliedModifiers.getOrDefault(slot, ItemAttributeModifiers.EMPTY);
        if (mods.equals(old)) return;
        old.forEach(slot, (attribute, modifier) -> {
            AttributeInstance inst = getAttribute(attribute);
            if (inst != null) inst.removeModifier(modifier.id());
        });
        mods.forEach(slot, (attribute, modifier) -> {
            AttributeInstance inst = getAttribute(attribute);
            if (inst != null) {
                inst.removeModifier(modifier.id());
                inst.addTransientModifier(modifier);
            }
        });
        appliedModifiers.put(slot, mods);
    }

    public void swing(InteractionHand hand) {
        if (!this.swinging) this.swingTime = -1;
        this.swinging = true;
        this.swingingArm = hand;
    }

    private boolean isUsingItem() { return !useItem.isEmpty(); }

    /**
     * Posts LivingEntityUseItemEvent.Start; the use finishes after its duration (Finish is posted
     * then). Food takes 32 ticks; other items are not used over time here.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        // Minecraft asks the item for its use duration; here food always takes 32 ticks, even fast
        // food, and bows, shields or potions never start.
        int duration = stack.has(DataComponents.FOOD) ? 32 : 0;
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, duration);
        if (NeoForge.EVENT_BUS.post(start).isCanceled() || start.getDuration() <= 0) return;
        this.useItem = stack;
        this.usedItemHand = hand;
        this.useItemRemaining = start.getDuration();
    }

    private void updateUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedItemHand) != useItem) {
            useItem = ItemStack.EMPTY;
            return;
        }
        if (--useItemRemaining <= 0 && !level().isClientSide()) {
            ItemStack used = useItem;
            ItemStack result = used.getItem().finishUsingItem(used, level(), this);
            FoodProperties food = used.get(DataComponents.FOOD);
            if (food != null && result == used) {
                eat(food);
                used.shrink(1);
            }
            LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, used, 0, result);
            NeoForge.EVENT_BUS.post(finish);
            useItem = ItemStack.EMPTY;
            if (finish.getResultStack() != used) setItemInHand(usedItemHand, finish.getResultStack());
        }
    }

    /** Eating food: players fill their food bar. */
    protected void eat(FoodProperties food) { }

    /**
     * Always false here, so shields never block, unlike Minecraft.
     */
    public boolean isBlocking() { return false; }

    // ---- sleeping ----

    public boolean isSleeping() { return sleepingPos != null; }

    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        this.sleepingPos = pos;
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        this.sleepingPos = null;
        setPose(Pose.STANDING);
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        super.baseTick();
        this.yBodyRotO = yBodyRot;
        this.yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (health > getMaxHealth()) health = getMaxHealth();
        if (!level().isClientSide()) tickEffects();
        if (isDeadOrDying()) tickDeath();
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            detectEquipmentUpdates();
            updateUsingItem();
        }
        if (!isRemoved()) aiStep();
        double dx = getX() - xo, dz = getZ() - zo;
        if (dx * dx + dz * dz > 0.0025) this.yBodyRot = getYRot(); // the body turns to where it walks
        if (swinging) {
            swingTime++;
            // A fixed six-tick swing here; Minecraft lengthens or shortens it with Mining Fatigue
            // and Haste.
            attackAnim += 1.0f / 6.0f;
            if (attackAnim >= 1.0f) {
                attackAnim = 0.0f;
                swinging = false;
                swingTime = 0;
            }
        }
        if (onGround() && fallDistance > 0) fallDistance = 0;
    }

    /** Decays the input, runs the server AI, then travels and pushes. */
    public void aiStep() {
        xxa *= 0.98f;
        zza *= 0.98f;
        if (isDeadOrDying() || isSleeping()) {
            xxa = 0;
            zza = 0;
            jumping = false;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        if (jumping && isInWater()) {
            // Swimming up: a jump in water adds a little lift each tick.
            setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
        } else if (jumping && onGround()) {
            // A fixed 0.42 jump on every grounded tick while jumping, without Minecraft's Jump
            // Boost, jump strength attribute or ten-tick delay between jumps.
            setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
            hasImpulse = true;
        }
        if (!isPassenger()) travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void serverAiStep() { }

    /**
     * Empty here, so nothing is pushed, unlike Minecraft.
     */
    protected void pushEntities() { }

    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void setXxa(float xxa) { this.xxa = xxa; }
    public void setZza(float zza) { this.zza = zza; }

    /**
     * Turns the input (strafe, up, forward) by the yaw, adds gravity, moves, then applies friction.
     * In water the push is 0.02, the drag 0.8 each way and gravity a sixteenth, and a fall ends.
     */
    public void travel(Vec3 input) {
        float f = speed > 0 ? speed : (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
        Vec3 v = getDeltaMovement();
        double len = input.lengthSqr();
        boolean water = isInWater();
        if (len > 1.0e-7) {
            Vec3 in = (len > 1.0 ? input.normalize() : input).scale(water ? 0.02 : onGround() ? f : f * 0.2);
            float s = (float) Math.sin(getYRot() * Math.PI / 180.0);
            float c = (float) Math.cos(getYRot() * Math.PI / 180.0);
            v = v.add(in.x * c - in.z * s, in.y, in.z * c + in.x * s);
        }
        if (water) {
            this.fallDistance = 0;
            setDeltaMovement(v);
            move(MoverType.SELF, v);
            v = getDeltaMovement().scale(0.8);
            setDeltaMovement(isNoGravity() ? v : v.add(0, -0.08 / 16.0, 0));
            return;
        }
        if (!isNoGravity() && !onGround()) v = v.add(0, -0.08, 0);
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        v = getDeltaMovement();
        if (onGround() && v.y < 0) v = new Vec3(v.x, 0, v.z);
        // Fixed ground friction: 0.546 is 0.6 times 0.91, the product for an ordinary block, so
        // ice or slime are no more slippery here, unlike Minecraft.
        double friction = onGround() ? 0.546 : 0.91;
        setDeltaMovement(v.x * friction, v.y * 0.98, v.z * friction);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }

    protected EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float rot) { this.yHeadRot = rot; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    // ---- save ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Effects, attributes and the sleeping position are not saved here, unlike Minecraft.
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorption);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        this.absorption = tag.getFloat("AbsorptionAmount");
        if (tag.contains("Health")) this.health = tag.getFloat("Health");
        this.hurtTime = tag.getShort("HurtTime");
        this.deathTime = tag.getShort("DeathTime");
    }
}
