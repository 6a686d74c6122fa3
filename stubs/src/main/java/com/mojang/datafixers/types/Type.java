// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
