// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

// Combines several boxed parts into one box whose value is built from the parts' values, in order.
public interface Applicative<F extends K1, Mu> {
    <R> App<F, R> combine(List<App<F, ?>> parts, Function<Object[], R> build);

    <A> App<F, A> point(A value);
}
