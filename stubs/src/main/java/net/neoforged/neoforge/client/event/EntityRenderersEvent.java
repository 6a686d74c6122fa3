// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.client.event;

import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final EntityModelSet modelSet;

        public RegisterLayerDefinitions(EntityModelSet modelSet) {
            this.modelSet = modelSet;
        }

        /**
         * The supplier runs at once; NeoForge stores it and builds the layer when models are
         * baked.
         */
        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
            modelSet.register(location, supplier.get());
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;

        public RegisterRenderers(EntityRenderDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            dispatcher.register(type, provider);
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;

        public AddLayers(EntityRenderDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public Set<EntityType<?>> getEntityTypes() {
            return dispatcher.renderers().keySet();
        }

        public EntityRenderer<?> getRenderer(EntityType<?> type) {
            return dispatcher.renderers().get(type);
        }
    }
}
