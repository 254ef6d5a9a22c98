// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;

/** The attribute instances of one living entity. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    public AttributeMap(AttributeSupplier supplier) {
        this.instances = supplier.createInstances();
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute);
    }
}
