/*
 * Handles exoskeleton actions on the server for a player wearing one in the chest slot. fire()
 * resolves the selected weapon and gates most weapons with a per-player tick cooldown. It then
 * dispatches to one spawner (hooks, drones, a jetboard, mines, knives, a boomerang shield or a
 * foot device), falling back by which modules are fitted. The public melee entry points remove a
 * percentage of current health and then deal a flat hit. Selections are mirrored between the stack
 * and persistent data under one prefix, and the resolved* lookups prefer the persistent copy.
 */
package com.renribex.event;

import com.renribex.ModEntities;
import com.renribex.entity.DartDroneEntity;
import com.renribex.entity.DartSonarDroneEntity;
import com.renribex.entity.ExoBoomerangShieldEntity;
import com.renribex.entity.ExoThrowingKnifeEntity;
import com.renribex.entity.JetboardEntity;
import com.renribex.entity.OrcGrappleHookEntity;
import com.renribex.entity.OrcLandmineEntity;
import com.renribex.entity.PhantomDroneEntity;
import com.renribex.entity.ShieldDroneEntity;
import com.renribex.item.exoskeleton.ExoBoomerangShieldItem;
import com.renribex.item.exoskeleton.ExoskeletonAmmo;
import com.renribex.item.exoskeleton.ExoskeletonDroneUpgrades;
import com.renribex.item.exoskeleton.ExoskeletonGrappleModes;
import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.item.exoskeleton.OrcExoskeletonItem;
import com.renribex.network.CameraShakePacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.LoggerFactory;

/**
 * 外骨骼武器发射与相关近战动作的服务端处理：
 * 钩索、各类无人机、悬浮板、地雷、飞刀、回旋护盾、脚部装置，以及 QTE 摔投、飞踢、踩踏和落地重击。
 */
@EventBusSubscriber(modid = "renribex")
public class ExoskeletonGrappleHandler {

    /**
     * Holds, per player, the server tick count before which fire() refuses cooldown-gated shots;
     * fire() stores now plus COOLDOWN_TICKS after each accepted shot.
     */
    private static final Map<UUID, Integer> COOLDOWN = new HashMap<>();
    /**
     * Ten ticks, so at the normal 20 ticks per second a gated weapon fires at most twice a second.
     */
    private static final int COOLDOWN_TICKS = 10;

    /** 每名玩家地雷上限 */
    public static final int MAX_MINES = 15;
    /** BIND 钩索同时存在上限 */
    public static final int MAX_BIND_HOOKS = 3;

    /** 飞踢索敌范围 */
    private static final double FLYING_KICK_RANGE = 4.0;

    // === 落地重击参数（需装 leg_boost）===
    private static final String SLAM_ACTIVE_KEY = "renribex_slam_active";
    /**
     * Persistent-data key holding the game time of the last ground slam. An absent key reads as 0,
     * so the first slam passes the cooldown check once game time is at least SLAM_COOLDOWN.
     */
    private static final String SLAM_CD_KEY = "renribex_slam_cd";
    /**
     * Serves both as the box inflation for finding slam victims and as the distance at which
     * knockback reaches its floor. The box is square, so corner victims can lie farther than 6
     * blocks away; their force is clamped to the floor.
     */
    private static final double SLAM_RADIUS = 6.0;
    private static final float SLAM_BASE_DMG = 10.0f;
    /**
     * Fraction of a victim's current health removed before the flat hit; a 40-health victim loses
     * 10.
     */
    private static final float SLAM_PERCENT = 0.25f;
    /**
     * Each point of charge adds 0.15 flat damage, counted up to SLAM_CHARGE_CAP, so the bonus tops
     * out at 15 and the flat hit at 25.
     */
    private static final float SLAM_CHARGE_PER_TICK = 0.15f;
    /**
     * Charge beyond 100 adds no damage; the camera shake already saturates at a charge of 60.
     */
    private static final int SLAM_CHARGE_CAP = 100;
    /**
     * Minimum gap in game-time ticks between two slams, measured against the time stored under
     * SLAM_CD_KEY.
     */
    private static final long SLAM_COOLDOWN = 40L;
    /**
     * Radius around the impact point within which players are sent a CameraShakePacket.
     */
    private static final double SLAM_SHAKE_RANGE = 48.0;
    /**
     * Prefix for the six selection keys written by persistSelections and read by
     * restoreSelections, pdSel and getSelectionForSync.
     */
    private static final String SEL_PREFIX = "renribex_sel_";

    /**
     * 统一发射入口（服务端）：按当前所选武器与已装部件发射；未装任何武器部件则无效果。
     */
    public static void fire(ServerPlayer player) {
        // An empty stack means no exoskeleton is in the chest slot, which makes hasWeapon false
        // and stops the method.
        ItemStack exo = getExo(player);
        // Only these ten modules let fire() proceed. An exoskeleton fitted with only
        // chest_dart_sonar or legs_boomerang_shield does nothing here, even though later branches
        // can use those modules.
        boolean hasWeapon = !exo.isEmpty() && (
                ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST,
                        ExoskeletonModules.byId("chest_grapple"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST,
                        ExoskeletonModules.byId("chest_dart"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST,
                        ExoskeletonModules.byId("chest_phantom"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST,
                        ExoskeletonModules.byId("chest_shield"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS,
                        ExoskeletonModules.byId("leg_jetboard"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET,
                        ExoskeletonModules.byId("feet_spring_device"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET,
                        ExoskeletonModules.byId("feet_frost_device"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET,
                        ExoskeletonModules.byId("feet_rocket"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS,
                        ExoskeletonModules.byId("legs_mine"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS,
                        ExoskeletonModules.byId("legs_throw_bag")));
        if (!(!exo.isEmpty() && hasWeapon)) return;

        // A selection saved in persistent data wins over the stack's own value; see
        // resolvedWeapon.
        ExoskeletonGrappleModes.Weapon weapon = resolvedWeapon(player, exo);
        org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("renribex-Mid");
        LOGGER.info("[MID-S] fire() weapon=" + weapon.id
                + " hasWeapon=" + hasWeapon
                + " chest=" + (exo.isEmpty() ? "empty" : ExoskeletonModules.getModules(exo, ExoskeletonModules.Part.CHEST).toString()));
        // The server tick count, not level game time, is the clock that COOLDOWN is measured
        // against.
        int now = player.level().getServer().getTickCount();
        // 地雷/投掷由弹药库存限制，不走全局冷却
        boolean isAmmoWeapon = (weapon == ExoskeletonGrappleModes.Weapon.MINE
                && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("legs_mine")))
                || (weapon == ExoskeletonGrappleModes.Weapon.THROW
                && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("legs_throw_bag")));
        // Example: a shot at tick 1000 stores 1010, so a call at tick 1009 returns and one at tick
        // 1010 goes through. Mines and thrown items with their leg module skip this gate and are
        // limited only by ammo. A THROW selection that ends up summoning the boomerang shield also
        // skips it.
        int cdTicks = COOLDOWN_TICKS;
        if (!isAmmoWeapon) {
            if (COOLDOWN.getOrDefault(player.getUUID(), 0) > now) return;
            // The cooldown is stored before dispatch, so it is spent even when the chosen branch
            // later declines, for example when the fallback mine branch finds no mines.
            COOLDOWN.put(player.getUUID(), now + cdTicks);
        }

        // These flags drive the dispatch below. hasSonar and hasBoomerang can pick a branch only
        // when another qualifying module has already let the call through.
        boolean hasGrapple = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_grapple"));
        boolean hasDart    = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_dart"));
        boolean hasSonar   = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_dart_sonar"));
        boolean hasPhantom = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_phantom"));
        boolean hasShield  = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_shield"));
        boolean hasJetboard= ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("leg_jetboard"));
        boolean hasMine      = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("legs_mine"));
        boolean hasThrow     = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("legs_throw_bag"));
        boolean hasBoomerang = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("legs_boomerang_shield"));
        boolean hasFootDevice = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET, ExoskeletonModules.byId("feet_spring_device"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET, ExoskeletonModules.byId("feet_frost_device"))
                || ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET, ExoskeletonModules.byId("feet_rocket"));

        // 优先发射所选武器；所选武器对应部件未装时按已装部件依次回退
        if (weapon == ExoskeletonGrappleModes.Weapon.FOOT_DEVICE && hasFootDevice) {
            // The mode stored for the feet alone picks the action; which of the three foot modules
            // is actually fitted is not checked here.
            fireFootDevice(player);
        } else if (weapon == ExoskeletonGrappleModes.Weapon.JETBOARD && hasJetboard) {
            fireJetboard(player, exo);
        } else if (weapon == ExoskeletonGrappleModes.Weapon.MINE && hasMine) {
            // 按所选地雷类型(压力/蜘蛛)消耗库存，再投掷
            ExoskeletonGrappleModes.MineMode mm = resolvedMineMode(player, exo);
            // consumeMine is asked for the selected kind, spider or pressure. On false, the chat
            // message names the kind that is lacking and no mine is thrown.
            if (!ExoskeletonAmmo.consumeMine(player, mm.isSpider())) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                        "message.renribex.exo.mine_insufficient",
                        net.minecraft.network.chat.Component.translatable(
                                mm.isSpider() ? "message.renribex.exo.mine_spider"
                                              : "message.renribex.exo.mine_pressure")));
                return;
            }
            fireMine(player, exo);
        } else if (weapon == ExoskeletonGrappleModes.Weapon.THROW && hasThrow) {
            ExoskeletonGrappleModes.ThrownType tt = resolvedThrownType(player, exo);
            // SHIELD with legs_boomerang_shield goes to the shield. SHIELD without that module, or
            // any other thrown type, falls back to knives.
            if (tt == ExoskeletonGrappleModes.ThrownType.SHIELD && hasBoomerang) {
                // 回旋护盾：召回飞出的盾，或生成一面新盾
                summonShieldItem(player);
            } else {
                // The argument 3 matches the three knives fireThrowingKnife launches; a false
                // return leaves nothing thrown.
                if (!ExoskeletonAmmo.consumeKnife(player, 3)) {
                    player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                            "message.renribex.exo.knife_insufficient"));
                    return;
                }
                fireThrowingKnife(player, exo);
            }
        } else if (weapon == ExoskeletonGrappleModes.Weapon.SHIELD && hasShield) {
            fireShieldDrone(player, exo);
        } else if (weapon == ExoskeletonGrappleModes.Weapon.PHANTOM && hasPhantom) {
            firePhantomDrone(player, exo);
        } else if (weapon == ExoskeletonGrappleModes.Weapon.SONAR && hasSonar) {
            fireSonarDrone(player, exo);
        } else if (weapon == ExoskeletonGrappleModes.Weapon.DART && hasDart) {
            fireDartDrone(player, exo);
        } else if (weapon != ExoskeletonGrappleModes.Weapon.DART && hasGrapple) {
            fireGrapple(player, exo);
        } else if (hasShield) {
            fireShieldDrone(player, exo);
        } else if (hasPhantom) {
            firePhantomDrone(player, exo);
        } else if (hasSonar) {
            fireSonarDrone(player, exo);
        } else if (hasDart) {
            fireDartDrone(player, exo);
        } else if (hasJetboard) {
            fireJetboard(player, exo);
        } else if (hasMine) {
            // Unlike the selected-mine branch, a failed consume here returns without a chat
            // message.
            if (!ExoskeletonAmmo.consumeMine(player, resolvedMineMode(player, exo).isSpider())) return;
            fireMine(player, exo);
        } else if (hasFootDevice) {
            fireFootDevice(player);
        } else {
            // Reached when DART is selected without chest_dart and chest_grapple is the only other
            // match, or when legs_throw_bag is the only qualifying module and THROW is not
            // selected.
            fireGrapple(player, exo);
        }
    }

    /**
     * 脚部装置：按所选模式切换寒霜/弹簧装置，或发射火箭
     */
    private static void fireFootDevice(ServerPlayer player) {
        // Re-reads the chest stack instead of receiving it from fire().
        ItemStack exo = getExo(player);
        ExoskeletonGrappleModes.FootDeviceMode mode = resolvedFootMode(player, exo);
        // Any mode other than FROST or ROCKET toggles the spring device.
        if (mode == ExoskeletonGrappleModes.FootDeviceMode.FROST) {
            ExoskeletonHelmetEffects.toggleFrostDevice(player);
        } else if (mode == ExoskeletonGrappleModes.FootDeviceMode.ROCKET) {
            fireRocket(player);
        } else {
            ExoskeletonHelmetEffects.toggleSpringDevice(player);
        }
    }

    /**
     * 脚部火箭：沿视线方向加速并进入鞘翅滑翔，清零摔落距离并写入 rocket_guard 计时。
     */
    private static void fireRocket(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        double speed = 1.9;
        // On the ground, the player is first moved up just under 1.2 blocks with normal collision,
        // so the glide starts in the air.
        if (player.onGround()) {
            // 在地面时先抬离地面
            player.move(MoverType.SELF, new Vec3(0, 1.1999999, 0));
        }
        // The impulse is added to the current velocity rather than replacing it: looking level
        // along +X adds 1.9 to X on top of any existing motion.
        player.setDeltaMovement(player.getDeltaMovement().add(
                look.x * speed, look.y * speed, look.z * speed));
        player.startFallFlying();
        // Clearing fall distance keeps the height built up before launch from counting toward fall
        // damage. The value 60 is stored under renribex_rocket_guard; nothing in this class reads
        // it.
        player.fallDistance = 0.0f;
        player.getPersistentData().putInt("renribex_rocket_guard", 60);
    }

    /** 生成悬浮板并骑上；已有自己的悬浮板则收起 */
    private static void fireJetboard(ServerPlayer player, ItemStack exo) {
        org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("renribex-Mid");
        // Ownership is matched by stored UUID inside a 64-block box, so an owned board farther
        // away is not found and a new one is spawned instead.
        List<JetboardEntity> existing = player.level().getEntitiesOfClass(JetboardEntity.class,
                player.getBoundingBox().inflate(64),
                board -> board.getOwnerUUID() != null && board.getOwnerUUID().equals(player.getUUID()));
        if (!existing.isEmpty()) {
            for (JetboardEntity j : existing) {
                j.setDismountLocked(false);
                // 放下乘客并清摔落距离
                for (Entity p : new java.util.ArrayList<>(j.getPassengers())) {
                    p.stopRiding();
                    p.fallDistance = 0.0f;
                }
                j.discard();
            }
            LOGGER.info("[MID-S] jetboard dismissed count=" + existing.size());
            return;
        }
        // create may return null; the method then logs and spawns nothing.
        JetboardEntity jet = ModEntities.JETBOARD.get().create(player.level());
        if (jet == null) {
            LOGGER.error("[MID-S] jetboard type.create returned null");
            return;
        }
        Vec3 look = player.getLookAngle();
        // The board is placed 0.6 ahead along the horizontal look at foot height; look.y is
        // ignored.
        jet.setPos(player.getX() + look.x * 0.6, player.getY(), player.getZ() + look.z * 0.6);
        jet.setOwnerUUID(player.getUUID());
        player.level().addFreshEntity(jet);
        // 骑乘失败则不保留悬浮板
        if (player.startRiding(jet, true)) {
            LOGGER.info("[MID-S] jetboard spawned id=" + jet.getId() + " riding=yes");
        } else {
            jet.discard();
            LOGGER.warn("[MID-S] jetboard spawn ok but riding failed, discarded");
        }
    }

    /**
     * 沿视线扇形发射 3 把飞刀。
     */
    private static void fireThrowingKnife(ServerPlayer player, ItemStack exo) {
        org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("renribex-Mid");
        // Normalising the look keeps every knife direction a unit vector before shoot scales it by
        // speed.
        Vec3 look = player.getLookAngle().normalize();
        double speed = 1.8;
        final float dmg = 8.0f;
        for (int i = 0; i < 3; i++) {
            // The offsets -0.14, 0 and 0.14 radians (about 8 degrees) rotate the look around the
            // vertical axis. Looking along +Z, the first knife leans toward +X (x about 0.14, z
            // about 0.99) and the third toward -X.
            double yaw = (i - 1) * 0.14;
            double cos = Math.cos(yaw);
            double sin = Math.sin(yaw);
            // The vertical part is kept and the horizontal part only rotated, so all three knives
            // share the look's pitch.
            Vec3 dir = new Vec3(
                    look.x * cos - look.z * sin,
                    look.y,
                    look.x * sin + look.z * cos).normalize();
            ExoThrowingKnifeEntity knife = new ExoThrowingKnifeEntity(player.level(), player);
            // Each knife starts 0.4 along its own direction from the eyes, so the three spawn
            // slightly apart.
            Vec3 eye = player.getEyePosition().add(dir.scale(0.4));
            knife.setPos(eye.x, eye.y, eye.z);
            knife.setDamage(dmg);
            // Zero inaccuracy means the spread comes only from the fixed yaw offsets.
            knife.shoot(dir.x, dir.y, dir.z, (float) speed, 0f);
            player.level().addFreshEntity(knife);
        }
        LOGGER.info("[MID-S] throwing knife x3 dmg=" + dmg);
    }

    /**
     * 召回飞出的回旋护盾；若手上和背包里都没有护盾，则消耗一次充能生成一面新盾。
     */
    private static void summonShieldItem(ServerPlayer player) {
        org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("renribex-Mid");
        // 1) 已飞出的回旋盾 → 召回
        List<ExoBoomerangShieldEntity> flying = player.level().getEntitiesOfClass(
                ExoBoomerangShieldEntity.class, player.getBoundingBox().inflate(64),
                e -> player.equals(e.getOwner()));
        // Any flying shield of this owner within 64 blocks turns the press into a recall only; no
        // charge is used and nothing else happens.
        if (!flying.isEmpty()) {
            flying.forEach(ExoBoomerangShieldEntity::recall);
            LOGGER.info("[MID-S] boomerang shield recalled count=" + flying.size());
            return;
        }
        // 2) 已持有护盾则不做任何事
        if (ExoBoomerangShieldItem.is(player.getMainHandItem(), player)
                || ExoBoomerangShieldItem.is(player.getOffhandItem(), player)
                || hasShieldInInventory(player)) {
            // No charge is spent while a shield is held in either hand or carried in the main
            // inventory.
            return;
        }
        // The charge is consumed only after both checks pass. On false the player is told, and no
        // stack is created.
        if (!ExoskeletonAmmo.consumeShield(player)) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                    "message.renribex.exo.shield_no_charge"));
            return;
        }
        // 3) 生成新盾到空闲的主/副手，都占用则掉落在脚下
        ItemStack stack = ExoBoomerangShieldItem.createFor(player);
        // The main hand is preferred. With both hands full, the stack drops as an item entity half
        // a block above the feet.
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, stack);
        } else if (player.getOffhandItem().isEmpty()) {
            player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, stack);
        } else {
            player.level().addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(
                    player.level(), player.getX(), player.getY() + 0.5, player.getZ(), stack));
        }
        LOGGER.info("[MID-S] boomerang shield summoned for " + player.getName().getString());
    }

    /**
     * Scans only the main inventory list, which does not include the offhand; summonShieldItem
     * checks the offhand separately.
     */
    private static boolean hasShieldInInventory(ServerPlayer player) {
        for (ItemStack s : player.getInventory().items) {
            if (ExoBoomerangShieldItem.is(s, player)) return true;
        }
        return false;
    }

    /**
     * 把手中的回旋护盾沿视线扔出。
     */
    public static void throwShield(ServerPlayer player) {
        org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("renribex-Mid");
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        InteractionHand hand;
        ItemStack held;
        // The main hand is tried first, so with shields in both hands only the main-hand one is
        // thrown.
        if (ExoBoomerangShieldItem.is(main, player)) {
            held = main; hand = InteractionHand.MAIN_HAND;
        } else if (ExoBoomerangShieldItem.is(off, player)) {
            held = off; hand = InteractionHand.OFF_HAND;
        } else {
            return;
        }
        // The hand is emptied before the entity spawns, and every flying shield of this owner
        // within 64 blocks is discarded just below, so only the new throw remains in flight
        // nearby.
        player.setItemInHand(hand, ItemStack.EMPTY);
        // 同主人只允许一面在飞
        player.level().getEntitiesOfClass(ExoBoomerangShieldEntity.class,
                player.getBoundingBox().inflate(64),
                e -> player.equals(e.getOwner())).forEach(net.minecraft.world.entity.Entity::discard);
        // A null create logs and stops without spawning a shield.
        ExoBoomerangShieldEntity shield = ModEntities.EXO_BOOMERANG_SHIELD.get().create(player.level());
        if (shield == null) {
            LOGGER.error("[MID-S] boomerang shield type.create returned null");
            return;
        }
        Vec3 look = player.getLookAngle().normalize();
        // The shield starts 0.6 ahead of the eyes and moves 1.15 blocks per tick along the look.
        Vec3 eye = player.getEyePosition().add(look.scale(0.6));
        shield.setPos(eye.x, eye.y, eye.z);
        shield.setOwner(player);
        shield.setDeltaMovement(look.scale(1.15));
        player.level().addFreshEntity(shield);
        LOGGER.info("[MID-S] boomerang shield thrown id=" + shield.getId());
    }

    /**
     * 投掷地雷。最多 15 颗，超上限回收最旧。
     */
    private static void fireMine(ServerPlayer player, ItemStack exo) {
        org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("renribex-Mid");
        // The mode is read again here only to tag the mine; fire() has already consumed ammo for
        // the same mode.
        ExoskeletonGrappleModes.MineMode mode = resolvedMineMode(player, exo);
        List<OrcLandmineEntity> owned = player.level().getEntitiesOfClass(
                OrcLandmineEntity.class, player.getBoundingBox().inflate(128),
                m -> m.getOwnerUUID() != null && m.getOwnerUUID().equals(player.getUUID()));
        // Owned mines are counted inside a 128-block box. Sorting by tickCount in descending order
        // puts the longest-lived mine first, and only that one is discarded, so 15 owned mines
        // drop to 14 before the new one brings the count back to 15.
        if (owned.size() >= MAX_MINES) {
            owned.sort(Comparator.comparingInt((OrcLandmineEntity e) -> e.tickCount).reversed());
            owned.get(0).discard();
        }

        OrcLandmineEntity mine = ModEntities.LANDSMINE.get().create(player.level());
        if (mine == null) {
            LOGGER.error("[MID-S] landmine type.create returned null");
            return;
        }
        Vec3 look = player.getLookAngle();
        Vec3 origin = player.getEyePosition(1.0f).add(look.scale(0.6));
        mine.setPos(origin.x, origin.y, origin.z);
        final double THROW_SPEED = 0.6, THROW_UP = 0.35;
        // The mine is lobbed at 0.6 times the look plus 0.35 upward; a level look along +X gives a
        // velocity of (0.6, 0.35, 0).
        mine.setDeltaMovement(look.x * THROW_SPEED, look.y * THROW_SPEED + THROW_UP, look.z * THROW_SPEED);
        mine.setOwnerUUID(player.getUUID());
        // Id 1 tags a spider mine and 0 a pressure mine.
        mine.setMineModeId(mode.isSpider() ? 1 : 0);
        player.level().addFreshEntity(mine);
        LOGGER.info("[MID-S] landmine thrown id=" + mine.getId()
                + " mode=" + mode.id + " cd=" + mode.cooldownTicks + " owned=" + (owned.size() + 1));
    }

    /**
     * 清除该玩家已有的点射无人机，生成一只带升级数值的新无人机。
     */
    private static void fireDartDrone(ServerPlayer player, ItemStack exo) {
        org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("renribex-Mid");
        // Any dart drone of this owner within 64 blocks is removed first, so each call leaves one
        // fresh drone nearby.
        player.level().getEntitiesOfClass(DartDroneEntity.class,
                player.getBoundingBox().inflate(64),
                d -> d.getOwnerUUID() != null && d.getOwnerUUID().equals(player.getUUID()))
                .forEach(net.minecraft.world.entity.Entity::discard);
        // Failures during creation or setup are logged rather than thrown, so fire() still returns
        // normally.
        try {
            DartDroneEntity drone = ModEntities.ORC_DART_DRONE.get().create(player.level());
            if (drone == null) { LOGGER.error("[MID-S] drone type.create returned null"); return; }
            // The drone spawns half a block to +X of the player, 0.2 above eye height.
            drone.setPos(player.getX() + 0.5, player.getY() + player.getEyeHeight() + 0.2, player.getZ());
            // Marking it tamed and giving it the owner UUID lets the UUID checks in this class,
            // such as the discard above and isExoOwned, recognise it.
            drone.setTame(true, false);
            drone.setOwnerUUID(player.getUUID());
            double mult = ExoskeletonDroneUpgrades.getDartSpeedMultiplier(exo);
            float dmg = ExoskeletonDroneUpgrades.getDartDamage(exo);
            LOGGER.info("[MID-S] drone upgrades: speedMult=" + mult + " damage=" + dmg + " upgrades=" + ExoskeletonDroneUpgrades.getUpgrades(exo));
            // The upgrade values are read from the stack passed in at spawn time, so later
            // upgrades reach only drones spawned afterward.
            drone.setDartUpgrades(mult, dmg);
            player.level().addFreshEntity(drone);
            LOGGER.info("[MID-S] drone spawned id=" + drone.getId());
        } catch (Throwable t) {
            LOGGER.error("[MID-S] drone spawn FAILED", t);
        }
    }

    /**
     * 清除该玩家已有的声纳无人机，在左右两侧各生成一只带升级数值的新无人机。
     */
    private static void fireSonarDrone(ServerPlayer player, ItemStack exo) {
        org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("renribex-Mid");
        player.level().getEntitiesOfClass(DartSonarDroneEntity.class,
                player.getBoundingBox().inflate(64),
                d -> d.getOwnerUUID() != null && d.getOwnerUUID().equals(player.getUUID()))
                .forEach(net.minecraft.world.entity.Entity::discard);
        // The side signs 1 and -1 give one drone per side. Both start at the same point, and only
        // the sign tells them apart.
        for (int side : new int[]{1, -1}) {
            DartSonarDroneEntity drone = ModEntities.ORC_DART_SONAR_DRONE.get().create(player.level());
            // A null create skips only that side; the other side still spawns.
            if (drone == null) { LOGGER.error("[MID-S] sonar drone type.create returned null (side=" + side + ")"); continue; }
            drone.setPos(player.getX() + 0.5, player.getY() + player.getEyeHeight() + 0.2, player.getZ());
            drone.setTame(true, false);
            drone.setOwnerUUID(player.getUUID());
            drone.setSideSign(side);
            // The upgrades are read from the same stack for each drone, so both drones get the
            // same values.
            double infraPct = ExoskeletonDroneUpgrades.getSonarInfrasoundPercent(exo);
            float infraFlat = ExoskeletonDroneUpgrades.getSonarInfrasoundFlat(exo);
            int hpBonus = ExoskeletonDroneUpgrades.getSonarHealthBonus(exo);
            drone.setSonarUpgrades(infraPct, infraFlat, hpBonus);
            LOGGER.info("[MID-S] sonar upgrades: infraPct=" + infraPct
                    + " infraFlat=" + infraFlat + " hpBonus=" + hpBonus);
            player.level().addFreshEntity(drone);
            LOGGER.info("[MID-S] sonar drone spawned id=" + drone.getId() + " side=" + side);
        }
    }

    /**
     * 清除该玩家已有的幻影无人机，按升级给出的数量在玩家周围环形生成新无人机。
     */
    private static void firePhantomDrone(ServerPlayer player, ItemStack exo) {
        org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("renribex-Mid");
        player.level().getEntitiesOfClass(PhantomDroneEntity.class,
                player.getBoundingBox().inflate(64),
                d -> d.getOwnerUUID() != null && d.getOwnerUUID().equals(player.getUUID()))
                .forEach(net.minecraft.world.entity.Entity::discard);

        // The count comes from the upgrades. With 0 the loop body never runs, so the division by
        // COUNT is never evaluated.
        int COUNT = ExoskeletonDroneUpgrades.getPhantomCount(exo);
        boolean selfDestruct = ExoskeletonDroneUpgrades.isPhantomSelfDestruct(exo);
        // 生成环形半径：≤8 只 r=1.6，更多则 r=3.0
        double r = (COUNT <= 8) ? 1.6 : 3.0;
        for (int i = 0; i < COUNT; i++) {
            PhantomDroneEntity drone = ModEntities.ORC_PHANTOM_DRONE.get().create(player.level());
            // A null create leaves a gap at that angle instead of respacing the other drones.
            if (drone == null) { LOGGER.error("[MID-S] phantom drone type.create returned null (i=" + i + ")"); continue; }
            // Drones are spaced evenly around a circle. Four drones sit at 0, 90, 180 and 270
            // degrees at radius 1.6; ten drones sit 36 degrees apart at radius 3.0. All spawn 1.4
            // above the feet.
            double ang = i * (2 * Math.PI / COUNT);
            double sx = player.getX() + Math.cos(ang) * r;
            double sy = player.getY() + 1.4;
            double sz = player.getZ() + Math.sin(ang) * r;
            drone.setPos(sx, sy, sz);
            drone.setTame(true, false);
            drone.setOwnerUUID(player.getUUID());
            drone.setSelfDestruct(selfDestruct);
            player.level().addFreshEntity(drone);
            LOGGER.info("[MID-S] phantom drone spawned id=" + drone.getId() + " i=" + i
                    + " count=" + COUNT + " selfDestruct=" + selfDestruct);
        }
    }

    /**
     * 护盾无人机：已有则全部收回；否则按升级生成一只或两只。
     * BACK 模式下全部在身后，否则第二只在身后。
     */
    private static void fireShieldDrone(ServerPlayer player, ItemStack exo) {
        org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("renribex-Mid");
        // Any owned shield drone within 64 blocks turns this call into a dismissal only, so
        // repeated presses alternate between spawning and recalling.
        List<ShieldDroneEntity> existing = player.level().getEntitiesOfClass(ShieldDroneEntity.class,
                player.getBoundingBox().inflate(64),
                s -> s.getOwnerUUID() != null && s.getOwnerUUID().equals(player.getUUID()));
        // 再按一次 = 全部收回
        if (!existing.isEmpty()) {
            existing.forEach(net.minecraft.world.entity.Entity::discard);
            LOGGER.info("[MID-S] shield drone dismissed count=" + existing.size());
            return;
        }
        boolean shock = ExoskeletonDroneUpgrades.isShieldShock(exo);
        boolean pair = ExoskeletonDroneUpgrades.isShieldPair(exo);
        boolean backMode = resolvedShieldMode(player, exo) == ExoskeletonGrappleModes.ShieldMode.BACK;
        // Placement by case. A single drone goes behind only in BACK mode, with lateral 0. A pair
        // outside BACK puts drone 0 in front and drone 1 behind, both with lateral 0. A pair in
        // BACK puts both behind, with lateral -1 and +1.
        int count = pair ? 2 : 1;
        for (int i = 0; i < count; i++) {
            boolean rear = backMode || (count == 2 && i == 1);
            // BACK 模式双盾时左右分开
            float lateral = 0.0f;
            if (backMode && count == 2) lateral = (i == 0) ? -1.0f : 1.0f;
            ShieldDroneEntity shield = ModEntities.ORC_SHIELD_DRONE.get().create(player.level());
            if (shield == null) { LOGGER.error("[MID-S] shield drone type.create returned null (i=" + i + ")"); continue; }
            // The full look vector is used, so looking down puts a front drone below eye level.
            net.minecraft.world.phys.Vec3 eye = player.getEyePosition(1.0f);
            // 身后的盾生成在视线反方向 2 格，其余在视线前方 2 格
            net.minecraft.world.phys.Vec3 pos = rear ? eye.subtract(player.getLookAngle().scale(2.0))
                                                : eye.add(player.getLookAngle().scale(2.0));
            shield.setPos(pos.x, pos.y, pos.z);
            shield.setOwnerUUID(player.getUUID());
            shield.setShockEnabled(shock);
            shield.setRear(rear);
            shield.setLateral(lateral);
            player.level().addFreshEntity(shield);
            LOGGER.info("[MID-S] shield drone spawned id=" + shield.getId() + " rear=" + rear + " shock=" + shock
                    + " count=" + count + " backMode=" + backMode + " lateral=" + lateral);
        }
    }

    /**
     * 按所选钩索模式发射钩索。LINK/FENCE 为两击配对：已有待配对的第一击则发第二击；
     * BIND 最多同时保留 3 个，超出回收最旧；其它模式先清掉已有钩索。
     */
    private static void fireGrapple(ServerPlayer player, ItemStack exo) {
        // Hooks are matched by reference equality with the owner entity inside a 64-block box.
        ExoskeletonGrappleModes.Mode mode = resolvedGrappleMode(player, exo);
        List<OrcGrappleHookEntity> existing = player.level().getEntitiesOfClass(OrcGrappleHookEntity.class,
                player.getBoundingBox().inflate(64),
                hook -> hook.getOwner() == player);
        // LINK and FENCE take two shots. An armed first hook of the same mode makes the next press
        // a second shot, and nothing is discarded then.
        if (mode == ExoskeletonGrappleModes.Mode.LINK) {
            boolean hasArmed = false;
            for (OrcGrappleHookEntity h : existing) {
                if (h.getMode() == ExoskeletonGrappleModes.Mode.LINK && h.isLinkArmed()) { hasArmed = true; break; }
            }
            if (hasArmed) {
                spawnGrappleHook(player, mode, true);
                LOGGER_LINK(player,
                        "LINK \u7b2c\u4e8c\u51fb\u5df2\u53d1\u5c04\uff08\u547d\u4e2d\u540e\u81ea\u52a8\u5bf9\u63a5\u6700\u8fd1\u7684\u5df2\u9489\u751f\u7269\uff09");
                return;
            }
            // On a first shot only hooks of other modes are removed. Earlier LINK hooks stay, so
            // several pairs can exist at once.
            existing.stream().filter(hook -> hook.getMode() != ExoskeletonGrappleModes.Mode.LINK).forEach(Entity::discard);
            spawnGrappleHook(player, mode, false);
            LOGGER_LINK(player,
                    "LINK \u7b2c\u4e00\u51fb\u5df2\u53d1\u5c04\uff08\u751f\u7269\u5bf9\u63a5\uff0c\u53ef\u591a\u5bf9\u5e76\u5b58\uff09");
            return;
        }
        if (mode == ExoskeletonGrappleModes.Mode.FENCE) {
            boolean hasArmed = false;
            for (OrcGrappleHookEntity h : existing) {
                if (h.getMode() == ExoskeletonGrappleModes.Mode.FENCE && h.isLinkArmed()) { hasArmed = true; break; }
            }
            if (hasArmed) {
                spawnGrappleHook(player, mode, true);
                LOGGER_LINK(player,
                        "FENCE \u7b2c\u4e8c\u51fb\u5df2\u53d1\u5c04\uff08\u547d\u4e2d\u540e\u81ea\u52a8\u914d\u5bf9\u6700\u8fd1\u7684\u5df2\u9489\u65b9\u5757\uff09");
                return;
            }
            // FENCE follows the same rule as LINK: earlier FENCE hooks survive a new first shot.
            existing.stream().filter(hook -> hook.getMode() != ExoskeletonGrappleModes.Mode.FENCE).forEach(Entity::discard);
            spawnGrappleHook(player, mode, false);
            LOGGER_LINK(player,
                    "FENCE \u7b2c\u4e00\u51fb\u5df2\u53d1\u5c04\uff08\u65b9\u5757\u7eca\u7ef3\uff0c1\u5bf91\u53ef\u591a\u5bf9\u5e76\u5b58\uff09");
            return;
        }
        if (mode == ExoskeletonGrappleModes.Mode.BIND) {
            // Hooks of other modes are discarded; BIND hooks are collected for the cap below.
            List<OrcGrappleHookEntity> binds = new ArrayList<>();
            for (OrcGrappleHookEntity h : existing) {
                if (h.getMode() == ExoskeletonGrappleModes.Mode.BIND) {
                    binds.add(h);
                    continue;
                }
                h.discard();
            }
            // Descending tickCount puts the longest-lived hook first. Removal continues while
            // three or more remain, leaving at most two before the new hook: with three binds the
            // oldest goes, and the new one makes three again.
            binds.sort(Comparator.comparingInt((OrcGrappleHookEntity hook) -> hook.tickCount).reversed());
            while (binds.size() >= MAX_BIND_HOOKS) {
                binds.remove(0).discard();
            }
            spawnGrappleHook(player, mode, false);
            return;
        }
        // Every other mode replaces all of this player's hooks, including armed LINK or FENCE
        // ones.
        existing.forEach(Entity::discard);
        spawnGrappleHook(player, mode, false);
    }

    private static void spawnGrappleHook(ServerPlayer player, ExoskeletonGrappleModes.Mode mode, boolean second) {
        // The hook starts half a block along the look from the eyes, and shoot receives the same
        // look as its direction.
        Vec3 origin = player.getEyePosition().add(player.getLookAngle().scale(0.5));
        OrcGrappleHookEntity hook = new OrcGrappleHookEntity(ModEntities.ORC_GRAPPLE_HOOK.get(), player.level());
        hook.setOwner(player);
        hook.setMode(mode);
        // The second-shot flag is set only when pairing; a first shot leaves the entity's default
        // value.
        if (second) hook.setSecondShot(true);
        hook.shoot(origin, player.getLookAngle());
        player.level().addFreshEntity(hook);
    }

    /**
     * Writes to the renribex-Link logger, which is separate from the renribex-Mid logger used
     * elsewhere in this class.
     */
    private static void LOGGER_LINK(ServerPlayer player, String msg) {
        LoggerFactory.getLogger("renribex-Link").info("[LINK] player=" + player.getName().getString() + " " + msg);
    }

    /**
     * QTE 摔投：优先选取近身的 PULL/BIND 钩中目标，否则取 4 格内最近的生物。
     * BIND 目标拉到身前并向身后摔出，其余向视线方向踢飞；按当前生命比例扣血并附加伤害。
     */
    public static void performQteSlam(ServerPlayer player) {
        // Only PULL or BIND hooks of this owner that hold an entity (id not -1) within 64 blocks
        // are candidates.
        List<OrcGrappleHookEntity> hooks = player.level().getEntitiesOfClass(
                OrcGrappleHookEntity.class, player.getBoundingBox().inflate(64),
                hook -> hook.getOwner() == player && hook.getHookedEntityId() != -1
                        && (hook.getMode() == ExoskeletonGrappleModes.Mode.PULL
                        || hook.getMode() == ExoskeletonGrappleModes.Mode.BIND));
        OrcGrappleHookEntity bestHook = null;
        Entity bestTarget = null;
        // A hooked target must be nearer than both bestDist and its mode's limit. Because bestDist
        // starts at 3.5, BIND and PULL targets alike are accepted only under 3.5 blocks, and each
        // accepted target tightens bestDist further.
        double bestDist = 3.5;
        for (OrcGrappleHookEntity h : hooks) {
            Entity t = player.level().getEntity(h.getHookedEntityId());
            // Targets that are missing or dead are skipped, and the hooks holding them are left
            // untouched.
            if (t == null || !t.isAlive()) continue;
            double limit = h.getMode() == ExoskeletonGrappleModes.Mode.BIND ? 3.5 : 4.0;
            double d = player.distanceTo(t);
            if (d < bestDist && d < limit) { bestDist = d; bestHook = h; bestTarget = t; }
        }
        boolean noHook = bestHook == null || bestTarget == null;
        Entity target;
        // Without a usable hook, the nearest living entity under 4 blocks is taken, players
        // included. If there is none, nothing happens and no hook is discarded.
        if (noHook) {
            LivingEntity near = null;
            double best = 4.0;
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(4.0))) {
                if (e == player || !e.isAlive()) continue;
                double d = player.distanceTo(e);
                if (d < best) { best = d; near = e; }
            }
            if (near == null) return;
            target = near;
        } else {
            target = bestTarget;
        }

        Vec3 look = player.getLookAngle();
        // BIND moves the target to 0.8 ahead of the player at 0.9 above the feet, then throws it
        // opposite the horizontal look at 2.6 with 0.9 lift. When the look is straight up or down,
        // the horizontal part is near zero and +Z is used.
        if (!noHook && bestHook.getMode() == ExoskeletonGrappleModes.Mode.BIND) {
            target.setPos(player.getX() + look.x * 0.8, player.getY() + 0.9, player.getZ() + look.z * 0.8);
            Vec3 back = new Vec3(-look.x, 0, -look.z);
            if (back.lengthSqr() < 1e-6) back = new Vec3(0, 0, 1);
            back = back.normalize();
            target.setDeltaMovement(back.x * 2.6, 0.9, back.z * 2.6);
        } else {
            // A kick scales only look.x and look.z by 2.8 with a fixed 0.55 lift, so looking
            // steeply up or down shortens the horizontal push.
            target.setDeltaMovement(look.x * 2.8, 0.55, look.z * 2.8);
        }

        if (target instanceof LivingEntity le) {
            DamageSource ds = player.damageSources().playerAttack(player);
            boolean kick = noHook || bestHook.getMode() != ExoskeletonGrappleModes.Mode.BIND;
            // 15% of current health is taken by setHealth before the flat 8-point hurt.
            float percent = (float) (le.getHealth() * 0.15);
            if (kick) {
                // 踢飞时按双方速度放大比例伤害
                double speed = player.getDeltaMovement().length() + target.getDeltaMovement().length();
                percent *= (float) Math.pow(1.5, speed);
            }
            float newHealth = le.getHealth() - percent;
            // Aliveness is captured before setHealth, so die still runs for a target that was
            // alive before its health was set to 0.
            boolean wasAlive = le.isAlive();
            le.setHealth(Math.max(newHealth, 0));
            if (newHealth <= 0) { if (wasAlive) le.die(ds); }
            else le.hurt(ds, 8.0f);
            // Fall distance is cleared after the launch, so falling counts from the throw onward.
            le.fallDistance = 0.0f;
        }
        // The hook used is consumed by the slam; a fallback target consumes no hook.
        if (!noHook) bestHook.discard();

        if (player.level() instanceof ServerLevel sl) {
            // Crit particles appear at 60% of the target's height and one explosion puff at the
            // player, with a low-pitched knockback sound.
            sl.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.6), target.getZ(), 14, 0.25, 0.25, 0.25, 0.03);
            sl.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 1.0, player.getZ(), 1, 0, 0, 0, 0);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.PLAYERS, 1.0f, 0.7f);
        }
    }

    /**
     * 疾跑飞踢（需装 leg_dash）：把范围内最近的非玩家生物向视线水平方向踢飞。
     */
    public static void onFlyingKick(ServerPlayer player) {
        // Requires sprinting and leg_dash. Players are never chosen, only other living entities
        // closer than 4 blocks.
        if (!player.isSprinting()) return;
        ItemStack exo = getExo(player);
        if (exo.isEmpty() || !ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("leg_dash"))) return;
        LivingEntity target = null;
        double best = FLYING_KICK_RANGE;
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(FLYING_KICK_RANGE))) {
            if (e == player || !e.isAlive() || e instanceof Player) continue;
            double d = player.distanceTo(e);
            if (d < best) { best = d; target = e; }
        }
        if (target == null) return;

        Vec3 look = player.getLookAngle();
        Vec3 dir = new Vec3(look.x, 0, look.z);
        // Uses only the horizontal look; a straight up or down look falls back to +X.
        if (dir.lengthSqr() < 1e-6) dir = new Vec3(1, 0, 0);
        dir = dir.normalize();
        // The target is launched at 1.5 horizontally with 0.9 lift.
        target.setDeltaMovement(dir.x * 1.5, 0.9, dir.z * 1.5);
        target.fallDistance = 0.0f;

        DamageSource ds = player.damageSources().playerAttack(player);
        boolean cruelClaws = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET, ExoskeletonModules.byId("feet_cruel_claws"));
        // feet_cruel_claws raises the flat hit from 8 to 15.
        float flat = cruelClaws ? 15.0f : 8.0f;
        // 5% of current health is removed first: a 40-health target drops to 38, then takes the
        // flat hit.
        float percent = (float) (target.getHealth() * 0.05);
        float newHealth = target.getHealth() - percent;
        target.setHealth(Math.max(newHealth, 0));
        if (newHealth <= 0) { if (target.isAlive()) target.die(ds); }
        else target.hurt(ds, flat);
        target.fallDistance = 0.0f;

        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.6), target.getZ(), 14, 0.25, 0.25, 0.25, 0.03);
            sl.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 1.0, player.getZ(), 1, 0, 0, 0, 0);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
        }
    }

    /**
     * 踩踏（需装 feet_cruel_claws）：对脚下比玩家矮的最近非玩家生物造成伤害。
     */
    public static void onStomp(ServerPlayer player) {
        ItemStack exo = getExo(player);
        if (exo.isEmpty() || !ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.FEET, ExoskeletonModules.byId("feet_cruel_claws"))) return;
        LivingEntity target = null;
        // The nearest target is chosen by squared 3D distance among entities inside a 1.5-block
        // inflation of the player's box.
        double best = Double.MAX_VALUE;
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(1.5))) {
            if (e == player || !e.isAlive() || e instanceof Player) continue;
            // Only targets shorter than the player qualify.
            if (e.getBbHeight() >= player.getBbHeight()) continue;
            // 玩家须站在目标顶部附近
            if (player.getY() < e.getY() + e.getBbHeight() - 0.05) continue;
            double dx = player.getX() - e.getX();
            double dz = player.getZ() - e.getZ();
            // The horizontal offset must be within 1 block, compared as a squared distance of at
            // most 1.
            if (dx * dx + dz * dz > 1.0) continue;
            double d = e.distanceToSqr(player);
            if (d < best) { best = d; target = e; }
        }
        if (target == null) return;

        DamageSource ds = player.damageSources().playerAttack(player);
        // 15% of current health is removed first, then a flat 10.
        float percent = (float) (target.getHealth() * 0.15);
        float newHealth = target.getHealth() - percent;
        target.setHealth(Math.max(newHealth, 0));
        if (newHealth <= 0) { if (target.isAlive()) target.die(ds); }
        else target.hurt(ds, 10.0f);
        target.fallDistance = 0.0f;

        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY(), player.getZ(), 1, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.5), target.getZ(), 12, 0.3, 0.3, 0.3, 0.03);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.PLAYERS, 1.0f, 0.9f);
        }
    }

    /** 空中下落且装有 leg_boost 时记录重击激活时间 */
    public static void markSlamActive(ServerPlayer player) {
        // Acts only while airborne and moving downward; standing or rising leaves the key
        // untouched.
        if (player.onGround() || player.getDeltaMovement().y >= 0) return;
        ItemStack exo = getExo(player);
        if (exo.isEmpty() || !ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("leg_boost"))) return;
        // Stores the current game time under SLAM_ACTIVE_KEY; handleGroundSlam resets it to 0 but
        // does not read it.
        player.getPersistentData().putLong(SLAM_ACTIVE_KEY, player.level().getGameTime());
    }

    /** 落地重击：对范围内生物按当前生命比例与蓄力造成伤害并向外击退，附近玩家镜头震动。 */
    public static void handleGroundSlam(ServerPlayer player, int charge) {
        ItemStack exo = getExo(player);
        if (exo.isEmpty() || !ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.LEGS, ExoskeletonModules.byId("leg_boost"))) return;
        // Zero or negative charge does nothing and does not start the cooldown.
        if (charge <= 0) return;
        long now = player.level().getGameTime();
        long cd = player.getPersistentData().getLong(SLAM_CD_KEY);
        // Example: with the last slam at game time 1000, a call at 1039 is refused and one at 1040
        // goes through.
        if (now - cd < SLAM_COOLDOWN) return;
        // While riding, a slam needs at least 2 blocks of fall distance.
        if (player.isPassenger() && player.fallDistance < 2.0f) return;
        // The cooldown is written before any effect, so the rest of the method runs at most once
        // per 40 ticks for each player.
        player.getPersistentData().putLong(SLAM_CD_KEY, now);
        player.getPersistentData().putLong(SLAM_ACTIVE_KEY, 0);
        player.setPose(net.minecraft.world.entity.Pose.STANDING);
        player.setSwimming(false);

        double x = player.getX(), y = player.getY() + 0.2, z = player.getZ();
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 1, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 4, 0.4, 0.2, 0.4, 0.05);
            // 24 cloud bursts sit evenly on a ring of radius 2.6, one every 15 degrees.
            for (int i = 0; i < 24; i++) {
                double a = i * Math.PI * 2 / 24;
                sl.sendParticles(ParticleTypes.CLOUD, x + Math.cos(a) * 2.6, y + 0.15, z + Math.sin(a) * 2.6, 2, 0.12, 0.08, 0.12, 0.02);
            }
            sl.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 0.7f);
            sl.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.4f, 0.6f);
        }

        // Example: a charge of 60 gives a bonus of 9; a charge of 200 is capped at 100 and gives
        // 15.
        float chargeBonus = Math.min(charge, SLAM_CHARGE_CAP) * SLAM_CHARGE_PER_TICK;
        DamageSource ds = player.damageSources().playerAttack(player);
        for (LivingEntity le : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(SLAM_RADIUS))) {
            if (le == player || !le.isAlive()) continue;
            // 25% of current health is removed first, then the flat 10 plus the charge bonus.
            float percent = le.getHealth() * SLAM_PERCENT;
            float newHealth = le.getHealth() - percent;
            le.setHealth(Math.max(newHealth, 0));
            if (newHealth <= 0) { if (le.isAlive()) le.die(ds); }
            else le.hurt(ds, SLAM_BASE_DMG + chargeBonus);
            Vec3 away = le.position().subtract(player.position());
            away = new Vec3(away.x, 0, away.z);
            double dist = away.length();
            // An entity at the player's exact horizontal position is pushed along +X instead of
            // getting no direction.
            if (dist < 0.01) away = new Vec3(0.01, 0, 0);
            away = away.normalize();
            // 越近击退越强
            double force = 1.15 * (1.0 - Math.min(dist, SLAM_RADIUS) / SLAM_RADIUS) + 0.25;
            // push adds to the victim's current velocity, with a fixed 0.42 lift.
            le.push(away.x * force, 0.42, away.z * force);
        }
        // Shake grows with charge up to 60: a charge of 30 gives 0.85, and any charge of 60 or
        // more gives 1.35.
        float shake = (float) (0.35 + Math.min(1.0, (double) charge / 60.0));
        // The cast holds because a ServerPlayer's level is a ServerLevel.
        PacketDistributor.sendToPlayersNear((ServerLevel) player.level(), player, x, y, z, SLAM_SHAKE_RANGE,
                new CameraShakePacket(shake));
    }

    /** 胸甲槽为外骨骼时返回它，否则返回空 */
    public static ItemStack getExo(Player player) {
        // Only the chest slot counts; an exoskeleton worn anywhere else yields EMPTY.
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (chest.getItem() instanceof OrcExoskeletonItem) return chest;
        return ItemStack.EMPTY;
    }

    /** 把外骨骼上的各项选择写入玩家持久数据 */
    public static void persistSelections(ServerPlayer player) {
        ItemStack exo = getExo(player);
        // Nothing is saved without an exoskeleton, and any selection saved earlier stays in place.
        if (exo.isEmpty()) return;
        CompoundTag pd = player.getPersistentData();
        // All six keys are written together, which lets restoreSelections test only the grapple
        // key.
        pd.putString(SEL_PREFIX + "weapon", ExoskeletonGrappleModes.getWeapon(exo).id);
        pd.putString(SEL_PREFIX + "grapple", ExoskeletonGrappleModes.getGrappleMode(exo));
        pd.putString(SEL_PREFIX + "shield", ExoskeletonGrappleModes.getShieldMode(exo));
        pd.putString(SEL_PREFIX + "foot", ExoskeletonGrappleModes.getFootDeviceMode(exo));
        pd.putString(SEL_PREFIX + "mine", ExoskeletonGrappleModes.getMineMode(exo));
        pd.putString(SEL_PREFIX + "thrown", ExoskeletonGrappleModes.getThrownMode(exo));
    }

    /** 从玩家持久数据把各项选择写回外骨骼 */
    public static void restoreSelections(ServerPlayer player) {
        CompoundTag pd = player.getPersistentData();
        // The grapple key marks that persistSelections has run; without it the stack keeps its own
        // values.
        if (!pd.contains(SEL_PREFIX + "grapple")) return;
        ItemStack exo = getExo(player);
        if (exo.isEmpty()) return;
        ExoskeletonGrappleModes.setWeapon(exo, pd.getString(SEL_PREFIX + "weapon"));
        ExoskeletonGrappleModes.setGrappleMode(exo, pd.getString(SEL_PREFIX + "grapple"));
        ExoskeletonGrappleModes.setShieldMode(exo, pd.getString(SEL_PREFIX + "shield"));
        ExoskeletonGrappleModes.setFootDeviceMode(exo, pd.getString(SEL_PREFIX + "foot"));
        ExoskeletonGrappleModes.setMineMode(exo, pd.getString(SEL_PREFIX + "mine"));
        ExoskeletonGrappleModes.setThrownMode(exo, pd.getString(SEL_PREFIX + "thrown"));
        // The inventory is marked changed after the stack's selections were edited.
        player.getInventory().setChanged();
    }

    private static String pdSel(ServerPlayer p, String key) {
        CompoundTag pd = p.getPersistentData();
        // Null means no saved value, which every resolved* method turns into a read from the
        // stack.
        return pd.contains(SEL_PREFIX + key) ? pd.getString(SEL_PREFIX + key) : null;
    }

    // 以下 resolved* 优先取玩家持久数据中的选择，没有则取外骨骼物品上的

    public static ExoskeletonGrappleModes.Weapon resolvedWeapon(ServerPlayer p, ItemStack exo) {
        String v = pdSel(p, "weapon");
        // The id passes through byId even when it came from the stack's own Weapon.
        return ExoskeletonGrappleModes.Weapon.byId(v != null ? v : ExoskeletonGrappleModes.getWeapon(exo).id);
    }

    public static ExoskeletonGrappleModes.Mode resolvedGrappleMode(ServerPlayer p, ItemStack exo) {
        String v = pdSel(p, "grapple");
        return ExoskeletonGrappleModes.Mode.byId(v != null ? v : ExoskeletonGrappleModes.getGrappleMode(exo));
    }

    public static ExoskeletonGrappleModes.ShieldMode resolvedShieldMode(ServerPlayer p, ItemStack exo) {
        String v = pdSel(p, "shield");
        return ExoskeletonGrappleModes.ShieldMode.byId(v != null ? v : ExoskeletonGrappleModes.getShieldMode(exo));
    }

    public static ExoskeletonGrappleModes.FootDeviceMode resolvedFootMode(ServerPlayer p, ItemStack exo) {
        String v = pdSel(p, "foot");
        return ExoskeletonGrappleModes.FootDeviceMode.byId(v != null ? v : ExoskeletonGrappleModes.getFootDeviceMode(exo));
    }

    public static ExoskeletonGrappleModes.MineMode resolvedMineMode(ServerPlayer p, ItemStack exo) {
        String v = pdSel(p, "mine");
        return ExoskeletonGrappleModes.MineMode.byId(v != null ? v : ExoskeletonGrappleModes.getMineMode(exo));
    }

    public static ExoskeletonGrappleModes.ThrownType resolvedThrownType(ServerPlayer p, ItemStack exo) {
        String v = pdSel(p, "thrown");
        return ExoskeletonGrappleModes.ThrownType.byId(v != null ? v : ExoskeletonGrappleModes.getThrownMode(exo));
    }

    /** 当前各项选择：武器、钩索、护盾、脚部、地雷、投掷 */
    public static String[] getSelectionForSync(ServerPlayer player) {
        ItemStack exo = getExo(player);
        // The order is weapon, grapple, shield, foot, mine, thrown. Each entry follows the same
        // persistent-data-first rule as the resolved* methods, but is returned as a raw string.
        return new String[]{
            pdSel(player, "weapon") != null ? pdSel(player, "weapon") : ExoskeletonGrappleModes.getWeapon(exo).id,
            pdSel(player, "grapple") != null ? pdSel(player, "grapple") : ExoskeletonGrappleModes.getGrappleMode(exo),
            pdSel(player, "shield") != null ? pdSel(player, "shield") : ExoskeletonGrappleModes.getShieldMode(exo),
            pdSel(player, "foot") != null ? pdSel(player, "foot") : ExoskeletonGrappleModes.getFootDeviceMode(exo),
            pdSel(player, "mine") != null ? pdSel(player, "mine") : ExoskeletonGrappleModes.getMineMode(exo),
            pdSel(player, "thrown") != null ? pdSel(player, "thrown") : ExoskeletonGrappleModes.getThrownMode(exo) };
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only impacts on a shield drone are handled; all other hits return unchanged.
        if (!(event.getRayTraceResult() instanceof EntityHitResult ehr) ||
            !(ehr.getEntity() instanceof ShieldDroneEntity shield)) return;

        if (shield.level().isClientSide()) return; // 仅服务端执行

        net.minecraft.world.entity.projectile.Projectile projectile = event.getProjectile();
        Entity shooter = projectile.getOwner();
        java.util.UUID ownerUUID = shield.getOwnerUUID();

        // A drone without an owner UUID, or a projectile without an owner, is treated as foreign.
        if (ownerUUID != null && shooter != null && shooter.getUUID().equals(ownerUUID)) {
            // 主人射出的弹幕不与护盾无人机碰撞
            event.setCanceled(true);
        } else {
            // 其它弹幕被护盾拦下并移除
            projectile.discard();
            // Both branches cancel the impact, so projectiles never hit the drone itself; foreign
            // projectiles are also removed.
            event.setCanceled(true);
        }
    }

    /**
     * 移除当前维度内该玩家拥有的外骨骼伴随实体（无人机、悬浮板、回旋护盾、飞刀），
     * 如正骑乘悬浮板则先下来。
     */
    public static void reclaimExoEntities(ServerPlayer player) {
        // Only the player's current level is scanned, unlike discardPlayerGrapples, which covers
        // every level.
        ServerLevel level = player.serverLevel();
        java.util.UUID pid = player.getUUID();
        // The player is dismounted before their board is discarded in the loop below.
        if (player.getVehicle() instanceof JetboardEntity) player.stopRiding();
        List<Entity> all = new ArrayList<>();
        // Entities are copied into a list first, so discarding does not disturb iteration over the
        // level's entities.
        level.getAllEntities().forEach(all::add);
        for (Entity e : all) {
            if (isExoCompanion(e) && isExoOwned(e, pid)) e.discard();
        }
    }

    /**
     * 移除所有维度中该玩家的钩索。
     */
    public static void discardPlayerGrapples(ServerPlayer player) {
        // Returns without action when the player has no server reference.
        net.minecraft.server.MinecraftServer server = player.server;
        if (server == null) return;
        for (ServerLevel level : server.getAllLevels()) {
            List<Entity> all = new ArrayList<>();
            level.getAllEntities().forEach(all::add);
            for (Entity e : all) {
                // Ownership is decided by reference equality with this player object.
                if (e instanceof OrcGrappleHookEntity h && h.getOwner() == player) h.discard();
            }
        }
    }

    /**
     * Seven companion types are listed; grapple hooks and landmines are not among them, so
     * reclaimExoEntities leaves those in place.
     */
    private static boolean isExoCompanion(Entity e) {
        return e instanceof ShieldDroneEntity
                || e instanceof JetboardEntity
                || e instanceof PhantomDroneEntity
                || e instanceof DartDroneEntity
                || e instanceof DartSonarDroneEntity
                || e instanceof ExoBoomerangShieldEntity
                || e instanceof ExoThrowingKnifeEntity;
    }

    private static boolean isExoOwned(Entity e, java.util.UUID pid) {
        // The drones and the jetboard compare a stored UUID. The boomerang shield and the knife
        // compare the UUID of their owner entity, so a null owner entity never matches.
        java.util.UUID o = null;
        if (e instanceof ShieldDroneEntity sd) o = sd.getOwnerUUID();
        else if (e instanceof JetboardEntity jb) o = jb.getOwnerUUID();
        else if (e instanceof PhantomDroneEntity pd) o = pd.getOwnerUUID();
        else if (e instanceof DartDroneEntity dd) o = dd.getOwnerUUID();
        else if (e instanceof DartSonarDroneEntity ds) o = ds.getOwnerUUID();
        else if (e instanceof ExoBoomerangShieldEntity bs) {
            net.minecraft.world.entity.Entity x = bs.getOwner();
            return x != null && x.getUUID().equals(pid);
        }
        else if (e instanceof ExoThrowingKnifeEntity tk) {
            net.minecraft.world.entity.Entity x = tk.getOwner();
            return x != null && x.getUUID().equals(pid);
        }
        else return false;
        return o != null && o.equals(pid);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Ammo ticks after each server player's tick and never runs for client-side players.
        if (event.getEntity() instanceof ServerPlayer sp) {
            ExoskeletonAmmo.tick(sp);
        }
    }
}
