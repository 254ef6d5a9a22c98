// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;

/** A thrown splash potion: on impact its effects go to the living entities within 4 blocks, weaker farther away. */
public class ThrownPotion extends ThrowableProjectile {
    private ItemStack item = ItemStack.EMPTY;

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity shooter) {
        super(EntityType.POTION, shooter, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack.copy();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) return;
        PotionContents contents = item.get(DataComponents.POTION_CONTENTS);
        if (contents != null) {
            AABB area = getBoundingBox().inflate(4.0, 2.0, 4.0);
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, area, e -> true)) {
                double distSqr = distanceToSqr(living);
                if (distSqr >= 16.0) continue;
                double scale = 1.0 - Math.sqrt(distSqr) / 4.0;
                // Instant effects are added here as timed effects, while Minecraft applies them at
                // once scaled by distance and gives the entity hit directly full strength.
                for (MobEffectInstance effect : contents.getAllEffects()) {
                    int duration = (int) (scale * effect.getDuration() + 0.5);
                    if (duration > 20 || effect.getDuration() <= 1) {
                        living.addEffect(new MobEffectInstance(effect.getEffect(), Math.max(duration, 1),
                                effect.getAmplifier()), getOwner());
                    }
                }
            }
        }
        discard();
    }
}
