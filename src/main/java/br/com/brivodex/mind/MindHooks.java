/*
 * Per-player callbacks that the mind system is given through MindApi.setHooks; every method has a
 * default, so implementations override only what they change.
 */
package br.com.brivodex.mind;

import net.minecraft.server.level.ServerPlayer;

public interface MindHooks {
    default boolean allowsDisplacement(ServerPlayer player) {
        return true;
    }

    default boolean allowsForcedDream(ServerPlayer player) {
        return true;
    }

    default boolean tryForcedDream(ServerPlayer player) {
        return false;
    }

    default float sanityDrainMultiplier(ServerPlayer player) {
        return 1F;
    }

    default boolean frozen(ServerPlayer player) {
        return false;
    }
}
