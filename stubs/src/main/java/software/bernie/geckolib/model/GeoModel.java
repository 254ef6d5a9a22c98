// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package software.bernie.geckolib.model;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final BakedGeoModel EMPTY = new BakedGeoModel(List.of());
    /** Geo and animation files read so far (a missing one is not kept: it fails each time). */
    private static final Set<ResourceLocation> READ = ConcurrentHashMap.newKeySet();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The geo JSON is read from the client's resources; its bones are not read: the baked model has none. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        read(location);
        return EMPTY;
    }

    /** Reads the animatable's animation file, then runs every controller of this instance once with the given state. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        read(getAnimationResource(animatable));
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(new AnimationState<>(state.getAnimatable(), state.getLimbSwing(),
                    state.getLimbSwingAmount(), state.getPartialTick(), state.isMoving()));
        }
    }

    /** A missing or unreadable file fails as GeckoLib does when it is first drawn. */
    private static void read(ResourceLocation location) {
        if (READ.contains(location)) return;
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(location)
                .orElseThrow(() -> new IllegalStateException("GeckoLib file not found: " + location));
        try (Reader in = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read " + location, e);
        }
        READ.add(location);
    }
}
