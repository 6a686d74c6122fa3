/*
 * Client-only fog and sky for the dream. It registers DreamSkyEffects under
 * DreamDimension.EFFECTS. While the client level is DreamDimension.LEVEL, the fog colour and
 * terrain fog distances come from the Fog of the DreamKind at the player's x/z. With no kind they
 * fall back to a fixed pale blue and an 8-to-88 block range. Only LEVEL is matched here, not
 * OLD_WORLD_LEVEL.
 */
package br.com.brivodex;

import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class DreamClientEffects {

    private DreamClientEffects() {
    }

    @SubscribeEvent
    public static void registerEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(DreamDimension.EFFECTS, new DreamSkyEffects());
    }

    @SubscribeEvent
    public static void renderFogColor(ViewportEvent.ComputeFogColor event) {
        if (!isDreamClient()) {
            return;
        }
        DreamKind.Fog fog = variantFog();
        // Without a variant the colour is 0.49, 0.64, 0.81, the same base that DreamSkyEffects
        // scales.
        event.setRed(fog != null ? fog.r() : 0.49F);
        event.setGreen(fog != null ? fog.g() : 0.64F);
        event.setBlue(fog != null ? fog.b() : 0.81F);
    }

    /** The fog of the dream kind at the player's position, or null if there is none. */
    private static DreamKind.Fog variantFog() {
        var player = Minecraft.getInstance().player;
        DreamKind kind = player == null ? null : DreamKind.atPosition(player.getX(), player.getZ());
        return kind == null ? null : kind.fog;
    }

    @SubscribeEvent
    public static void renderFogDistance(ViewportEvent.RenderFog event) {
        // Only terrain fog is replaced; other fog modes such as sky fog stay vanilla.
        if (!isDreamClient() || event.getMode() != FogRenderer.FogMode.FOG_TERRAIN) {
            return;
        }
        // When the camera is inside a fluid or similar medium, the vanilla fog for it is kept.
        if (event.getCamera().getFluidInCamera() != FogType.NONE) {
            return;
        }
        DreamKind.Fog fog = variantFog();
        event.setNearPlaneDistance(fog != null
                ? fog.near() : 8.0F);
        event.setFarPlaneDistance(fog != null
                ? fog.far() : 88.0F);
        event.setFogShape(FogShape.SPHERE);
        // The renderer applies the distances and shape set here only when the event is canceled;
        // without this line they are ignored.
        event.setCanceled(true);
    }

    private static boolean isDreamClient() {
        Minecraft client = Minecraft.getInstance();
        return client.level != null && client.level.dimension().equals(DreamDimension.LEVEL);
    }

    private static final class DreamSkyEffects extends DimensionSpecialEffects {
        private DreamSkyEffects() {
            // Cloud height 128, ground true, normal sky type, and both the bright-lightmap and
            // constant-ambient-light flags off.
            super(128.0F, true, DimensionSpecialEffects.SkyType.NORMAL, false, false);
        }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 original, float brightness) {
            var player = Minecraft.getInstance().player;
            DreamKind kind = player == null
                    ? null : DreamKind.atPosition(player.getX(), player.getZ());
            if (kind == DreamKind.HOUSE_FIELD) {
                return new Vec3(kind.fog.r(), kind.fog.g(), kind.fog.b())
                        .scale(0.72 + 0.28 * brightness);
            }
            return new Vec3(0.49, 0.64, 0.81).scale(0.72 + 0.28 * brightness);
        }

        @Override
        public boolean isFoggyAt(int x, int z) {
            // Returning false means no column gets the thick close-up fog.
            return false;
        }

        @Override
        public float[] getSunriseColor(float timeOfDay, float partialTicks) {
            // null means no sunrise or sunset band is drawn.
            return null;
        }
    }
}
