/*
 * Walks an orc to the dropped item entity held in target and eats from it to regain health. Within
 * 2 blocks, each bite heals 4 HP for items in the four spore tags, or 1 plus half the nutrition
 * for other food, and removes one item, with at least 40 ticks between bites. The entity is
 * discarded when its stack is empty. Out of range, it re-paths at 1.2 times speed each tick. The
 * goal continues while the target lives and the orc is below max health. canUse always returns
 * false, so running it depends on being started by other means. findFood picks the nearest living,
 * pick-up-ready food or spore item.
 */
package com.renribex.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 觅食 Goal：找地上掉落物食用恢复血量（canUse 始终返回 false，不会自行启动）。
 *
 * <p>
 * 原版掉落物食物（有 DataComponents.FOOD）→ 恢复 1 + nutrition*0.5 HP
 * <br>
 * spore 有机物料（跳过食物判定）→ 固定恢复 4 HP
 * <br>
 * 躺在草地上的熟肉/三文鱼掉落物，兽人可以走过去吃掉回血。
 * </p>
 */
public class OrcScavengeGoal extends Goal {

    private static final double SEARCH_RADIUS = 16.0;
    private static final double EAT_DISTANCE = 2.0;
    private static final int EAT_COOLDOWN_TICKS = 40;

    /** spore 有机物料恢复的 HP */
    private static final float SPORE_ORGANIC_HEAL = 4f;

    /** spore 有机物料标签 */
    private static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item>[] SPORE_ORGANIC_TAGS = new net.minecraft.tags.TagKey[] {
            net.minecraft.tags.ItemTags.create(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("spore", "biomass")),
            net.minecraft.tags.ItemTags.create(net.minecraft.resources.ResourceLocation
                    .fromNamespaceAndPath("spore", "amalgamated_biomass")),
            net.minecraft.tags.ItemTags.create(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("spore", "body_parts")),
            net.minecraft.tags.ItemTags.create(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("spore", "putrid_parts")) };

    /** 判断物品是否为 spore 有机物料（跳过食物判定，固定恢复 4HP） */
    private static boolean isSporeOrganic(net.minecraft.world.item.ItemStack stack) {
        // Returns on the first of the four tags the stack matches.
        for (var tag : SPORE_ORGANIC_TAGS)
            if (stack.is(tag))
                return true;
        return false;
    }

    private final OrcBaseEntity orc;
    private net.minecraft.world.entity.item.ItemEntity target;

    /**
     * Starting at -100 leaves the first bite unblocked: with tickCount at 0, the gap is 100, which
     * exceeds 40.
     */
    private int lastEatTick = -100;

    public OrcScavengeGoal(OrcBaseEntity orc) {
        this.orc = orc;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    private net.minecraft.world.entity.item.ItemEntity findFood() {
        // The box grows 16 blocks on every side, so the search area is a cube rather than a
        // sphere. Items still under pickup delay are skipped.
        List<net.minecraft.world.entity.item.ItemEntity> items = orc.level()
                .getEntitiesOfClass(
                        net.minecraft.world.entity.item.ItemEntity.class,
                        orc.getBoundingBox().inflate(SEARCH_RADIUS),
                        e -> e.isAlive()
                                && !e.hasPickUpDelay()
                                && (e.getItem().has(DataComponents.FOOD)
                                        || isSporeOrganic(e.getItem())));
        net.minecraft.world.entity.item.ItemEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // The nearest item wins by squared distance, and ties keep the first found. An empty list
        // returns null.
        for (var e : items) {
            double d = e.distanceToSqr(orc);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    @Override
    public boolean canUse() {
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        // Reaching full health or losing the item ends the goal.
        return target != null && target.isAlive() && orc.getHealth() < orc.getMaxHealth();
    }

    @Override
    public void start() {
        if (target != null)
            orc.getNavigation().moveTo(target, 1.2);
    }

    @Override
    public void tick() {
        if (target == null || !target.isAlive())
            return;

        double dist = orc.distanceToSqr(target);
        if (dist <= EAT_DISTANCE * EAT_DISTANCE) {
            // Example: after a bite at tick 200, the next bite can happen at tick 240 at the
            // earliest.
            if (orc.tickCount - lastEatTick < EAT_COOLDOWN_TICKS)
                return;
            // 吃掉食物：恢复血量
            net.minecraft.world.item.ItemStack stack = target.getItem();
            float heal;
            if (isSporeOrganic(stack)) {
                // spore 有机物料：固定恢复 4HP
                heal = SPORE_ORGANIC_HEAL;
            } else {
                // 原版食物：1 + 营养值的一半
                heal = 2f;
                // The value 2 applies only when a non-spore stack has no food component. Cooked
                // salmon, with nutrition 6, heals 1 + 3 = 4 HP.
                var food = stack.get(DataComponents.FOOD);
                if (food != null)
                    heal = 1f + food.nutrition() * 0.5f;
            }
            target.moveTo(orc.getX(), orc.getEyeY(), orc.getZ());
            orc.playSound(net.minecraft.sounds.SoundEvents.GENERIC_EAT, 1f, 1f);
            orc.heal(heal);
            // One item is eaten per bite while in range, waiting EAT_COOLDOWN_TICKS between bites. This
            // continues until the stack runs out or health is full.
            stack.shrink(1);
            // Discarding the entity makes target.isAlive() false, which ends the goal at the next
            // canContinueToUse check.
            if (stack.isEmpty())
                target.discard();
            lastEatTick = orc.tickCount;
        } else {
            // The path is re-issued every tick while out of range, so it follows an item that
            // moves.
            orc.getNavigation().moveTo(target, 1.2);
        }
    }
}
