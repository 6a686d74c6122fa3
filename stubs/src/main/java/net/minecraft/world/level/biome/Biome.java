// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.biome;

// The stand-in simulates no climate; a biome is only an identity held in its registry.
public class Biome {
}
