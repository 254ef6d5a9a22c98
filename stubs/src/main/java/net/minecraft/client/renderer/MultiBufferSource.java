// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        public VertexConsumer getBuffer(RenderType renderType) {
            return VertexConsumer.NONE;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType renderType) {
        }
    }
}
