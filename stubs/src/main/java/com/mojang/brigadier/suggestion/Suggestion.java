// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String getText) {
}
