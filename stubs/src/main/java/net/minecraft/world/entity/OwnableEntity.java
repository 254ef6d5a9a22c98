// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

/** An entity with an owner (tamed animals and the like). */
public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();

    @Nullable
    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        if (id == null || !(this instanceof Entity self)) return null;
        return self.level().getPlayerByUUID(id);
    }
}
