// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();
    private final List<Component> chat = new ArrayList<>();
    private Component overlayMessage;
    private boolean animateOverlayMessageColor;

    public Map<ResourceLocation, LayeredDraw.Layer> layers() {
        return layers;
    }

    public List<Component> getChat() {
        return chat;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        // Also prints to standard output, and the message has no display timer, so it stays until
        // replaced, whereas the game shows it only for a limited number of ticks.
        System.out.println("[client actionbar] " + message.getString());
        this.animateOverlayMessageColor = animateColor;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }

    public void render(GuiGraphics graphics, DeltaTracker delta) {
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> layer : layers.entrySet()) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, delta, layer.getKey())).isCanceled()) continue;
            layer.getValue().render(graphics, delta);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, delta, layer.getKey()));
        }
    }
}
