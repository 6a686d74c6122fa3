// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.levelgen;

// Noise state of a level; the stand-in generates no terrain, so it carries nothing.
public final class RandomState {
}
