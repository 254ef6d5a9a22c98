/*
 * Grenade variant that builds on DoomGrenadeEntity, changing the damage type and particle scale
 * and adding an after-blast effect. Once the inherited detonation has applied damage,
 * afterDetonate shows light particles and a sound. If the thrower is a living player, it then
 * restores their health and sets their absorption through grantAbsorption.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 圣光手雷 — 在 {@link DoomGrenadeEntity} 之上：起爆后若投掷者为存活玩家，
 * 为其回满生命并给予吸收护盾（上限 {@link #ABSORPTION_CAP}）。
 */
public class HolyGrenadeEntity extends DoomGrenadeEntity {

    /** 回满生命后额外获得的吸收量。 */
    private static final float ABSORPTION_BONUS = 75.0f;
    /** 吸收量上限。 */
    private static final float ABSORPTION_CAP = 75.0f;
    /** 吸收上限修饰符 id（每次先移除再添加，永远只有一个）。 */
    private static final ResourceLocation ABSORPTION_CAP_ID =
            ResourceLocation.fromNamespaceAndPath("renribex", "holy_grenade_absorption_cap");

    /**
     * Scales the inherited blast particles: 6 explosion particles become 11 after rounding.
     */
    private static final float VISUAL_SCALE = 1.75f;

    private static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("renribex", "holy_grenade"));

    public HolyGrenadeEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    public HolyGrenadeEntity(Level level, LivingEntity owner) {
        super(ModEntities.HOLY_GRENADE.get(), owner, level);
    }

    @Override
    protected ResourceKey<DamageType> damageType() {
        return DAMAGE_TYPE;
    }

    @Override
    protected float visualScale() {
        return VISUAL_SCALE;
    }

    @Override
    protected void afterDetonate(ServerLevel server, Vec3 c) {
        // 白色闪光 + 末地烛 + 图腾粒子
        server.sendParticles(ParticleTypes.FLASH, c.x, c.y + 1.0, c.z, 1, 0, 0, 0, 0.0);
        server.sendParticles(ParticleTypes.END_ROD, c.x, c.y + 0.5, c.z, 60, 1.6, 1.6, 1.6, 0.06);
        server.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, c.x, c.y + 0.5, c.z, 90, 2.0, 1.5, 2.0, 0.45);
        server.playSound(null, BlockPos.containing(c), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.4f, 1.5f);

        // 投掷者存活时：回满生命并给予吸收护盾
        if (getOwner() instanceof Player player && player.isAlive()) {
            // Health is restored before absorption is granted, and both happen after the blast has
            // dealt its damage.
            player.setHealth(player.getMaxHealth());
            grantAbsorption(player);
            server.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0, player.getZ(),
                    40, 0.6, 1.0, 0.6, 0.5);
            server.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 0.8f, 1.6f);
        }
    }

    /** 把吸收上限补到 ABSORPTION_CAP，再增加吸收量（不超过上限）。 */
    private static void grantAbsorption(Player player) {
        AttributeInstance absCap = player.getAttribute(Attributes.MAX_ABSORPTION);
        if (absCap != null) {
            // 先移除旧修饰符，再按差额补足上限。
            absCap.removeModifier(ABSORPTION_CAP_ID);
            // Example: a base cap of 0 gets a +75 modifier; if other sources already give 80, add
            // is negative and no modifier is applied.
            double add = ABSORPTION_CAP - absCap.getValue();
            if (add > 0) absCap.addPermanentModifier(new AttributeModifier(ABSORPTION_CAP_ID, add, AttributeModifier.Operation.ADD_VALUE));
        }
        // 在现有吸收量上累加，结果钳到上限。
        player.setAbsorptionAmount(Math.min(ABSORPTION_CAP, player.getAbsorptionAmount() + ABSORPTION_BONUS));
    }
}
