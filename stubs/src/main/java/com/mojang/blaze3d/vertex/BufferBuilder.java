// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package com.mojang.blaze3d.vertex;

/** Counts vertices and keeps nothing else. */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode) {
        this.mode = mode;
    }

    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    public VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }
}
