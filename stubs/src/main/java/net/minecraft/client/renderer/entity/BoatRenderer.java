// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

public class BoatRenderer extends EntityRenderer<Boat> {
    private final ResourceLocation texture;

    public BoatRenderer(EntityRendererProvider.Context context, boolean chestBoat) {
        super(context);
        this.shadowRadius = 0.8F;
        this.texture = ResourceLocation.withDefaultNamespace(chestBoat ? "textures/entity/chest_boat/oak.png" : "textures/entity/boat/oak.png");
    }

    @Override
    public ResourceLocation getTextureLocation(Boat entity) {
        return texture;
    }
}
