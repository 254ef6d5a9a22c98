package com.renribex.client;

import com.renribex.entity.ProfessorFactionMob;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

/**
 * Shows name tags above professor faction mobs only while the player's
 * crosshair is on them; otherwise their tags are hidden.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public final class ProfessorNameTagHandler {

    /**
     * Non-professor entities return early and keep the default name-tag decision. For professors
     * the result is forced either way, so a custom name alone never shows the tag.
     */
    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof ProfessorFactionMob)) return;

        // When nothing is targeted, crosshairPickEntity is null, the comparison fails and the tag
        // is hidden.
        Minecraft mc = Minecraft.getInstance();
        // Only render a nametag if the professor is the entity we're aiming at.
        // (Aiming at another NPC drops the tag from this one automatically.)
        event.setCanRender(mc.crosshairPickEntity == entity ? TriState.TRUE : TriState.FALSE);
    }
}
