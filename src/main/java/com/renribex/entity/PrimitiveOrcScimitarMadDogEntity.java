/*
 * Mad-dog variant of the scimitar orc that keeps its hit behaviour and goals, raises movement
 * speed to 0.6, swaps the walk for a run and adds a blink that always loops. On the server, each
 * tick counts down a shared talk cooldown, sends a low-health line once and sends a retreat line
 * each time the retreating persistent flag turns on. Successful hits have a 30% chance of an
 * attack line. Every line goes through tryBattleTalk, which drops the line while the cooldown runs
 * and otherwise sends the name-prefixed, translated message to living players within 24 blocks.
 */
package com.renribex.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * 原初兽人·狂犬 — 原初兽人·弯刀的概率变体
 * 由 PrimitiveOrcScimitarEntity 以25%概率转化
 *
 * 专属改动:
 *   - 移动速度更快（原0.4→0.6）
 *   - 战斗中向附近玩家发送台词（攻击、低血量、撤退）
 *   - 眨眼动画
 */
public class PrimitiveOrcScimitarMadDogEntity extends PrimitiveOrcScimitarEntity
        implements SeaOrcMob, GeoEntity {

    // ── 台词 ──────────────────────────────────────────────────────────
    private static final String[] ATTACK_LINES = {
            "message.renribex.maddog.attack1",
            "message.renribex.maddog.attack2",
            "message.renribex.maddog.attack3",
    };
    /**
     * These are translation keys, resolved through Component.translatable.
     */
    private static final String LOW_HP_LINE = "message.renribex.maddog.lowhp";
    private static final String[] RETREAT_LINES = {
            "message.renribex.maddog.retreat1",
            "message.renribex.maddog.retreat2",
            "message.renribex.maddog.retreat3",
    };

    // ── 台词参数 ──────────────────────────────────────────────────────
    private static final double TALK_RADIUS = 24.0;
    /**
     * Measured in ticks, so 100 ticks is five seconds at 20 ticks per second.
     */
    private static final int TALK_COOLDOWN = 100;

    private int talkCooldown = 0;
    /**
     * Nothing here resets this flag, so healing does not rearm the low-health line.
     */
    private boolean lowHpTalked = false;
    /**
     * Records whether the current retreat has been announced, so the line fires only on the
     * off-to-on change.
     */
    private boolean retreatTalked = false;

    public PrimitiveOrcScimitarMadDogEntity(EntityType<? extends PrimitiveOrcEntity> type,
                                            Level level) {
        super(type, level);
    }

    /**
     * 在弯刀属性基础上叠加狂犬专属移速 0.6（更快）
     */
    public static AttributeSupplier.Builder createAttributes() {
        // The later 0.6 replaces the parent's 0.4 for the same attribute, while armor, damage and
        // attack speed carry over.
        return PrimitiveOrcScimitarEntity.createAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.6);
    }

    @Override
    public void applyPower(int howMany) {
        // 狂犬无额外能力值效果
    }

    // ── 动画 ──────────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Replaces the parent's controllers entirely, so the attack pose is repeated here.
        controllers.add(new AnimationController<>(this, "attack", 0, state -> {
            if (this.isAggressive()) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("举刀"));
            }
            return PlayState.STOP;
        }));
        controllers.add(new AnimationController<>(this, "walk", 0, state -> {
            // 狂犬专属：跑动
            if (!this.isAggressive() && this.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("狂奔"));
            }
            return PlayState.STOP;
        }));
        // Has no condition, so blinking continues in every state.
        controllers.add(new AnimationController<>(this, "blink", 0, state ->
                state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))));
    }

    // ── 专属行为：战斗台词 ────────────────────────────────────────────

    @Override
    public void tick() {
        // The parent tick still runs its variant roll, which returns early for this class.
        super.tick();
        if (this.level().isClientSide) return;

        // The countdown runs before the talk checks, so a line sent at cooldown 100 blocks others
        // for exactly 100 ticks.
        if (talkCooldown > 0) talkCooldown--;

        // 低血量台词（只触发一次）
        if (!lowHpTalked && this.getHealth() < this.getMaxHealth() * 0.2f) {
            // With a max health of 20 the threshold is 4. The flag is set even if the cooldown
            // drops the line, so a blocked low-health line is never retried.
            lowHpTalked = true;
            tryBattleTalk(LOW_HP_LINE);
        }

        // 撤退台词（每次进入撤退时触发一次）
        boolean retreating = this.getPersistentData().getBoolean("renribex_retreating");
        if (retreating && !retreatTalked) {
            retreatTalked = true;
            // Picks one of the three retreat keys uniformly.
            tryBattleTalk(RETREAT_LINES[this.random.nextInt(RETREAT_LINES.length)]);
        } else if (!retreating) {
            // Clearing the flag when retreat ends rearms the line for the next retreat.
            retreatTalked = false;
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Super runs first, so the timer reset and sweep sound come before any talk.
        boolean hit = super.doHurtTarget(target);
        // Talk only follows a successful hit, and then 30% of the time.
        if (hit && this.random.nextFloat() < 0.3f) {
            tryBattleTalk(ATTACK_LINES[this.random.nextInt(ATTACK_LINES.length)]);
        }
        return hit;
    }

    /** 战斗台词通用发送方法：冷却结束时向半径内的玩家发送 */
    private void tryBattleTalk(String langKey) {
        // A line sent during the cooldown is dropped, not queued.
        if (talkCooldown > 0) return;
        if (!(this.level() instanceof ServerLevel sl)) return;
        // The cooldown starts even when no player is in range.
        talkCooldown = TALK_COOLDOWN;
        Component prefix = Component.literal(this.getDisplayName().getString() + "：");
        Component msg = prefix.copy().append(Component.translatable(langKey));
        // The squared distance is compared with 576 (24 squared), which avoids a square root.
        for (Player p : sl.players()) {
            if (p != null && p.isAlive()
                    && p.distanceToSqr(this) < TALK_RADIUS * TALK_RADIUS) {
                // Each player gets a fresh copy, and false sends it to chat rather than the action
                // bar.
                p.displayClientMessage(msg.copy(), false);
            }
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Only delegates to the parent drop logic.
        super.dropCustomDeathLoot(level, source, recentlyHit);
    }
}
