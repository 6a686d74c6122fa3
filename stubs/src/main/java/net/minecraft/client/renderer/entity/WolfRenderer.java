// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Wolf;

public class WolfRenderer extends MobRenderer<Wolf, HierarchicalModel<Wolf>> {
    private static final ResourceLocation WILD = ResourceLocation.withDefaultNamespace("textures/entity/wolf/wolf.png");
    private static final ResourceLocation TAME = ResourceLocation.withDefaultNamespace("textures/entity/wolf/wolf_tame.png");
    private static final ResourceLocation ANGRY = ResourceLocation.withDefaultNamespace("textures/entity/wolf/wolf_angry.png");

    public WolfRenderer(EntityRendererProvider.Context context) {
        super(context, new HierarchicalModel<>(context.bakeLayer(ModelLayers.WOLF)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(Wolf entity) {
        return entity.isTame() ? TAME : entity.isAngry() ? ANGRY : WILD;
    }
}
