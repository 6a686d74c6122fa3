// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package team.lodestar.lodestone.systems.screenshake;

import net.minecraft.world.phys.Vec3;
import team.lodestar.lodestone.systems.easing.Easing;

/**
 * Intensity eases from start to middle over the first half of the duration, then from middle to
 * end; at progress 5 of 20 with linear easing it is halfway between start and middle.
 */
public class ScreenshakeInstance {
    public int progress;
    public int duration = 20;
    public float intensity1;
    public float intensity2;
    public float intensity3;
    public Easing easing = Easing.LINEAR;
    public Vec3 position;
    public float falloffDistance;

    public ScreenshakeInstance setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ScreenshakeInstance setStrength(float start, float middle, float end) {
        this.intensity1 = start;
        this.intensity2 = middle;
        this.intensity3 = end;
        return this;
    }

    public ScreenshakeInstance setEasing(Easing easing) {
        this.easing = easing;
        return this;
    }

    public ScreenshakeInstance placedAt(Vec3 position, float falloffDistance) {
        this.position = position;
        this.falloffDistance = falloffDistance;
        return this;
    }

    public float intensity() {
        float t = duration <= 0 ? 1 : (float) progress / duration;
        if (t < 0.5f) return intensity1 + (intensity2 - intensity1) * easing.ease(t * 2);
        return intensity2 + (intensity3 - intensity2) * easing.ease(t * 2 - 1);
    }
}
