// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

// Holds the registered providers and, once baked, one renderer per entity type.
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final EntityModelSet modelSet = new EntityModelSet();
    private final Font font;

    public EntityRenderDispatcher(Font font) {
        this.font = font;
    }

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
    }

    public EntityModelSet getModelSet() {
        return modelSet;
    }

    public Map<EntityType<?>, EntityRenderer<?>> renderers() {
        return renderers;
    }

    public void bakeRenderers() {
        renderers.clear();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, modelSet, font);
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    /**
     * Players get no special case, unlike the game, which picks a player renderer by skin model;
     * an unregistered type gives null.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }
}
