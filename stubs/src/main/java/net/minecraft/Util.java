// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft;

import java.util.function.Consumer;

public final class Util {
    private Util() {}

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
    public static <T> T make(T object, Consumer<? super T> init) { init.accept(object); return object; }
}
