// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package com.mojang.blaze3d.shaders;

// Stores the last values it was given.
public class AbstractUniform {
    private final String name;
    private float[] values = new float[0];

    public AbstractUniform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void set(float value) {
        values = new float[] {value};
    }

    public void set(float x, float y) {
        values = new float[] {x, y};
    }

    public void set(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    public float[] values() {
        return values.clone();
    }
}
