/*
 * Defines a ranged orc mob rendered with GeckoLib, with static builders that supply its base
 * attributes and its 0.6×2.0 hitbox when it is registered. Its ranged attack spawns an arrow at
 * eye level, aims it at the target's lower third with extra lift that grows with distance, then
 * plays a sound and swings the main hand. One animation controller switches between walking and
 * raising the bow based on ground contact and horizontal speed, and a second loops blinking. On
 * death it drops cooked meat and bones on top of the superclass loot.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 原始兽人弓箭手 —— 远程单位,发射 {@link ArcherArrowEntity}。
 *
 * <p>使用 GeckoLib 模型,碰撞箱 0.6×2.0。动画两层:{@code anim}
 * 层按 onGround + 水平移速分行走/举弓;{@code blink} 层常驻循环眨眼。</p>
 */
public class PrimitiveOrcArcherEntity extends OrcRangedMob implements PrimitiveOrcMob, GeoEntity {

    /**
     * Base stats read only by createAttributes.
     */
    private static final double BASE_MAX_HEALTH       = 50.0;
    private static final double BASE_ATTACK_DAMAGE    = 6.0;
    private static final double MOVEMENT_SPEED        = 0.35;
    private static final double FOLLOW_RANGE          = 24.0;

    /**
     * Holds this instance's GeckoLib animation state; getAnimatableInstanceCache must return this
     * same object each time.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public PrimitiveOrcArcherEntity(EntityType<? extends OrcRangedMob> type, Level level) {
        super(type, level);
        // 主手不持物品。
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH,        BASE_MAX_HEALTH)
            .add(Attributes.ARMOR,             0.0)
            .add(Attributes.MOVEMENT_SPEED,    MOVEMENT_SPEED)
            .add(Attributes.ATTACK_DAMAGE,     BASE_ATTACK_DAMAGE)
            .add(Attributes.ATTACK_SPEED,      1.2)
            .add(Attributes.FOLLOW_RANGE,      FOLLOW_RANGE)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    public static EntityType.Builder<PrimitiveOrcArcherEntity> entityTypeBuilder() {
        return EntityType.Builder.<PrimitiveOrcArcherEntity>of(PrimitiveOrcArcherEntity::new, MobCategory.MONSTER)
            .sized(0.6f, 2.0f);
    }

    /** 射出 {@link ArcherArrowEntity} 投射物,并播放射击音效与挥手动作。 */
    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // create can return null, and only the arrow spawn is guarded; the sound and swing still
        // happen.
        ArcherArrowEntity arrow = ModEntities.ARCHER_ARROW.get().create(level());
        if (arrow != null) {
            Vec3 eye = this.getEyePosition();
            double dx = target.getX()             - eye.x;
            // getY(1/3) is the target's feet plus a third of its height.
            double dy = target.getY(1.0/3.0) - eye.y;  // 瞄准目标 1/3 高度处
            double dz = target.getZ()             - eye.z;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // For a target 20 blocks away on level ground, dy is 0 and the lift is 4, so the shot
            // leaves about 11° upward.
            double extraArc = horizontal * 0.20;       // 按水平距离抬高 20% 作为下坠补偿
            // Normalising makes this a unit direction, so the speed of 6.0 passed to shoot alone
            // sets how fast the arrow travels.
            Vec3 shootDir = new Vec3(dx, dy + extraArc, dz).normalize();
            arrow.shoot(this, eye, shootDir, 6.0);
            level().addFreshEntity(arrow);
        }
        // The pitch is 1 divided by a value from 0.8 to 1.2, which gives roughly 0.83 to 1.25.
        this.playSound(SoundEvents.SKELETON_SHOOT, 1.0f, 1.0f / (getRandom().nextFloat() * 0.4f + 0.8f));
        this.swing(InteractionHand.MAIN_HAND);
    }

    /** 空实现:弓箭手不做强化。 */
    @Override
    public void applyPower(int wave) { }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /** anim 层按 onGround + 水平位移分流到 走路/举弓,blink 层常驻循环。 */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 4-tick transition blends the switch between walking and raising the bow, while
        // blinking changes with no blend.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
        controllers.add(new AnimationController<>(this, "blink", 0, state ->
            state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))));
    }

    private <E extends PrimitiveOrcArcherEntity> PlayState animPredicate(AnimationState<E> state) {
        PrimitiveOrcArcherEntity e = state.getAnimatable();
        // The squared threshold of 0.001 means a horizontal speed above about 0.032 blocks per
        // tick. While airborne the archer always counts as still, so it shows the bow pose.
        boolean moving = e.onGround() && e.getDeltaMovement().horizontalDistanceSqr() > 0.001;
        if (moving) {
            // Walking loops, while the bow raise in the other branch plays once.
            state.getController().setAnimation(RawAnimation.begin().thenLoop("原始兽人弓箭手向前走路"));
        } else {
            // 静止时播放"举弓"。
            state.getController().setAnimation(RawAnimation.begin().thenPlay("举弓"));
        }
        // Returning CONTINUE in both branches keeps this controller active at all times.
        return PlayState.CONTINUE;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killed) {
        super.dropCustomDeathLoot(level, source, killed);
        // Loot comes after the superclass drops: beef 1 to 3, porkchop 1 to 3 and bones 2 to 4,
        // since nextInt(3) returns 0 to 2.
        spawnAtLocation(new ItemStack(Items.COOKED_BEEF,     1 + random.nextInt(3)));
        spawnAtLocation(new ItemStack(Items.COOKED_PORKCHOP, 1 + random.nextInt(3)));
        spawnAtLocation(new ItemStack(Items.BONE,            2 + random.nextInt(3)));
    }
}
