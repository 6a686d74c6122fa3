// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import java.util.HashMap;
import java.util.Map;

// Uniforms are created on first use and keep the values set on them.
public class EffectInstance implements AutoCloseable {
    private final String name;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    public EffectInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AbstractUniform safeGetUniform(String name) {
        return uniforms.computeIfAbsent(name, AbstractUniform::new);
    }

    @Override
    public void close() {
        uniforms.clear();
    }
}
