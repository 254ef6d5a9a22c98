package com.renribex.item;

import com.renribex.ModEntities;
import com.renribex.entity.BulletproofGlassEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Bulletproof glass. Used on a block it stands a {@link BulletproofGlassEntity} panel on the clicked
 * face, across the placer's view; the panel drops the item back when its lifetime ends.
 */
public class BulletproofGlassItem extends Item {

    public BulletproofGlassItem() {
        super(new Item.Properties());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        // Stands on the clicked face, centred on that block.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        BulletproofGlassEntity panel = ModEntities.BULLETPROOF_GLASS.get().create(level);
        if (panel == null) return InteractionResult.FAIL;
        panel.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // The panel spans across the placer's view: looking along Z it runs along X.
        panel.setPlacementFacing(context.getHorizontalDirection().getAxis() == Direction.Axis.Z);
        // A panel that would clip a block or an entity is not placed.
        if (!level.noCollision(panel) || !level.getEntities(panel, panel.getBoundingBox()).isEmpty()) {
            return InteractionResult.FAIL;
        }
        level.addFreshEntity(panel);
        level.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.8F, 1.0F);
        Player player = context.getPlayer();
        // Creative players (instabuild) keep the item.
        if (player == null || !player.getAbilities().instabuild) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
