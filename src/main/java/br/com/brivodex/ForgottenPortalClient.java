/*
 * Client-only event handlers that give the portal fluid its look. The fluid type reuses vanilla
 * water textures with a purple tint, the source, flowing and loose blocks render translucent, and
 * the loose block gets a fixed block colour.
 */
package br.com.brivodex;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class ForgottenPortalClient {
    private static final ResourceLocation STILL =
            ResourceLocation.withDefaultNamespace("block/water_still");
    private static final ResourceLocation FLOWING =
            ResourceLocation.withDefaultNamespace("block/water_flow");

    private ForgottenPortalClient() {}

    @SubscribeEvent
    public static void registerFluid(RegisterClientExtensionsEvent event) {
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override public ResourceLocation getStillTexture() { return STILL; }
            @Override public ResourceLocation getFlowingTexture() { return FLOWING; }
            // ARGB tint: the top byte 0xE6 makes the fluid mostly opaque, and 0x2B0755 is the same
            // RGB the loose block uses.
            @Override public int getTintColor() { return 0xE62B0755; }
        }, ForgottenPortalFluids.PORTAL_TYPE);
    }

    @SubscribeEvent
    public static void setFluidRenderLayer(FMLClientSetupEvent event) {
        // Render-layer changes are queued with enqueueWork so they run on the main thread after
        // parallel setup, not on the event's worker thread.
        event.enqueueWork(() -> {
            ItemBlockRenderTypes.setRenderLayer(ForgottenPortalFluids.SOURCE.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(ForgottenPortalFluids.FLOWING.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(ForgottenPortalFluids.LOOSE_BLOCK.get(), RenderType.translucent());
        });
    }

    @SubscribeEvent
    public static void looseColor(RegisterColorHandlersEvent.Block event) {
        // Returns the same colour whatever the state, position or tint index.
        event.register((state, level, pos, tint) -> 0x2B0755,
                ForgottenPortalFluids.LOOSE_BLOCK.get());
    }
}
