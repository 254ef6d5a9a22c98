// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    /**
     * The offset is ignored in this stub, unlike the game, which uses it to map the textures of
     * the boxes added after it.
     */
    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return addBox(x, y, z, w, h, d, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation def) {
        cubes.add(new ModelPart.Cube(x - def.growX, y - def.growY, z - def.growZ,
                x + w + def.growX, y + h + def.growY, z + d + def.growZ));
        return this;
    }

    List<ModelPart.Cube> getCubes() {
        return cubes;
    }
}
