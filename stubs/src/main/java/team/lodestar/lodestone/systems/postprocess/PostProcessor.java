// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package team.lodestar.lodestone.systems.postprocess;

import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public abstract class PostProcessor {
    protected EffectInstance[] effects;
    private boolean active;

    public abstract ResourceLocation getPostChainLocation();

    public abstract void beforeProcess(Matrix4f viewModelMatrix);

    public abstract void afterProcess();

    // No shader files are read: the chain is one effect named after its location.
    public void init() {
        effects = new EffectInstance[] {new EffectInstance(getPostChainLocation().toString())};
    }

    public void applyPostProcess(Matrix4f viewModelMatrix) {
        if (!active) return;
        if (effects == null) init();
        beforeProcess(viewModelMatrix);
        if (active) afterProcess();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
