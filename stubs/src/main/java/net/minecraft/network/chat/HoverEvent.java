// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.network.chat;

public record HoverEvent(HoverEvent.Action action, Component text) {
    public enum Action { SHOW_TEXT, SHOW_ITEM, SHOW_ENTITY }
}
