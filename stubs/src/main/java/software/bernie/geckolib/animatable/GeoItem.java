// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package software.bernie.geckolib.animatable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public interface GeoItem extends GeoAnimatable {
    /** Items whose animations the server may trigger. */
    Set<GeoAnimatable> SYNCED = Collections.synchronizedSet(new LinkedHashSet<>());

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED.add(animatable);
    }

    @Override
    default double getTick(Object itemStack) {
        return 0;
    }
}
