// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Illusioner;

/** The game's own renderer for this mob; it draws nothing here. */
public class IllusionerRenderer extends EntityRenderer<Illusioner> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/illusioner.png");

    public IllusionerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(Illusioner entity) {
        return TEXTURE;
    }
}
