// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.Camera;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

// Keeps the fog values the viewport events leave; nothing is drawn with them.
public class FogRenderer {
    public static float fogRed = 0.75F;
    public static float fogGreen = 0.85F;
    public static float fogBlue = 1.0F;
    public static float fogStart;
    public static float fogEnd;
    public static FogShape fogShape = FogShape.SPHERE;

    /**
     * Takes the starting colour from its caller, where the game works it out from the level, biome
     * and camera before posting the event.
     */
    public static void setupColor(Camera camera, float partialTick, float red, float green, float blue) {
        ViewportEvent.ComputeFogColor event = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, red, green, blue));
        fogRed = event.getRed();
        fogGreen = event.getGreen();
        fogBlue = event.getBlue();
    }

    public static void setupFog(Camera camera, FogMode mode, float farPlaneDistance, float partialTick) {
        float start = mode == FogMode.FOG_SKY ? 0.0F : farPlaneDistance - Math.clamp(farPlaneDistance / 10.0F, 4.0F, 64.0F);
        ViewportEvent.RenderFog event = NeoForge.EVENT_BUS.post(
                new ViewportEvent.RenderFog(mode, camera, partialTick, start, farPlaneDistance, FogShape.CYLINDER));
        boolean applied = event.isCanceled();
        fogStart = applied ? event.getNearPlaneDistance() : start;
        fogEnd = applied ? event.getFarPlaneDistance() : farPlaneDistance;
        fogShape = applied ? event.getFogShape() : FogShape.CYLINDER;
    }

    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
