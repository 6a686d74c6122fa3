// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.GameNarrator;
import net.minecraft.client.gui.screens.Screen;

public class BookViewScreen extends Screen {
    public BookViewScreen() {
        super(GameNarrator.NO_TITLE);
    }
}
