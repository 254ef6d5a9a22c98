// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Mod-bus event: adds HUD layers, each placed next to a layer already in the ordered list. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** A named HUD layer. */
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }

    private final List<NamedLayer> layers = new ArrayList<>();

    /** Starts from the vanilla layers, in draw order, which draw nothing here. */
    public RegisterGuiLayersEvent() {
        for (ResourceLocation id : VanillaGuiLayers.ORDER) {
            layers.add(new NamedLayer(id, (graphics, deltaTracker) -> { }));
        }
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(other, id, layer, 1);
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(other, id, layer, 0);
    }

    private void insert(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer, int offset) {
        int at = -1;
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name().equals(id)) {
                throw new IllegalArgumentException("GUI layer " + id + " is already registered");
            }
            if (layers.get(i).name().equals(other)) {
                at = i;
            }
        }
        if (at < 0) {
            throw new IllegalArgumentException("GUI layer " + other + " is not registered");
        }
        layers.add(at + offset, new NamedLayer(id, layer));
    }

    /** Every layer, bottom first. */
    public List<NamedLayer> getLayers() {
        return layers;
    }
}
