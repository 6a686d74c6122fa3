// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class GameNarrator {
    public static final Component NO_TITLE = Component.empty();
    private Component lastSaid;

    public void sayNow(Component message) {
        lastSaid = message;
    }

    public Component lastSaid() {
        return lastSaid;
    }
}
