package com.renribex.client;

import com.renribex.item.ArtifactItem;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

/**
 * Colors the tooltip border of {@link ArtifactItem} stacks gold to dark orange.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public final class ArtifactTooltipHandler {
    /** Top border tone: gold. */
    public static final int BORDER_TOP = 0xFFFFAA00;
    /** Bottom border tone: dark orange. */
    public static final int BORDER_BOTTOM = 0xFFC87F00;

    /**
     * Only the static event handler is used; no instances.
     */
    private ArtifactTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltipColor(RenderTooltipEvent.Color event) {
        // Other items keep their default tooltip colours.
        if (!(event.getItemStack().getItem() instanceof ArtifactItem)) {
            return;
        }
        // Border start and end form a vertical gradient from gold down to dark orange.
        event.setBorderStart(BORDER_TOP);
        event.setBorderEnd(BORDER_BOTTOM);
    }
}
