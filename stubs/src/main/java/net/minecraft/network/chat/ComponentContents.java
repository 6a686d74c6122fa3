// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    // The text this contents shows, translations resolved.
    String resolve();
}
