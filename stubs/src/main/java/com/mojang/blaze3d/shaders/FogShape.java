// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
