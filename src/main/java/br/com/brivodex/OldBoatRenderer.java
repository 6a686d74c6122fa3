package br.com.brivodex;

import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Draws the old boat with the plain boat model (no chest). */
public class OldBoatRenderer extends BoatRenderer {
    public OldBoatRenderer(EntityRendererProvider.Context context) {
        super(context, false);
    }
}
