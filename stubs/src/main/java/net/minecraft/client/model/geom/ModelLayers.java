// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Names twelve layers, each the default-namespace model with layer main, while the game defines
 * many more.
 */
public class ModelLayers {
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation ZOMBIE = main("zombie");
    public static final ModelLayerLocation SKELETON = main("skeleton");
    public static final ModelLayerLocation SPIDER = main("spider");
    public static final ModelLayerLocation PIG = main("pig");
    public static final ModelLayerLocation COW = main("cow");
    public static final ModelLayerLocation SHEEP = main("sheep");
    public static final ModelLayerLocation CHICKEN = main("chicken");
    public static final ModelLayerLocation WOLF = main("wolf");
    public static final ModelLayerLocation VILLAGER = main("villager");
    public static final ModelLayerLocation CREEPER = main("creeper");

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
    }
}
