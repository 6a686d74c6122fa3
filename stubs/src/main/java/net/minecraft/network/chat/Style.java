// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

// Unset fields are null; color is a format name such as "gray".
public record Style(String color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
        Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public Style withBold(Boolean v) {
        return new Style(color, v, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean v) {
        return new Style(color, bold, v, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withUnderlined(Boolean v) {
        return new Style(color, bold, italic, v, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent v) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, v, hoverEvent);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format.name()) {
            case "BOLD" -> withBold(true);
            case "ITALIC" -> withItalic(true);
            case "UNDERLINE" -> withUnderlined(true);
            case "STRIKETHROUGH" -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent, hoverEvent);
            case "OBFUSCATED" -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent, hoverEvent);
            case "RESET" -> EMPTY;
            default -> new Style(format.name().toLowerCase(java.util.Locale.ROOT), bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style out = this;
        for (ChatFormatting format : formats) out = out.applyFormat(format);
        return out;
    }

    // Fields set here win; unset ones come from the parent.
    public Style applyTo(Style parent) {
        // Merges only the eight fields kept here, whereas the game's Style also carries an
        // insertion text and a font, merged the same way.
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
