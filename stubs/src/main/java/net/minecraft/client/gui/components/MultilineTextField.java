// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class MultilineTextField {
    public static final int NO_CHARACTER_LIMIT = Integer.MAX_VALUE;
    private final Font font;
    private final int width;
    private final List<StringView> displayLines = new ArrayList<>();
    private String value = "";
    private int cursor;
    private int selectCursor;
    private boolean selecting;
    private int characterLimit = NO_CHARACTER_LIMIT;
    private Runnable cursorListener = () -> {};

    public MultilineTextField(Font font, int width) {
        this.font = font;
        this.width = width;
        reflowDisplayLines();
    }

    public int characterLimit() {
        return characterLimit;
    }

    public void setCharacterLimit(int limit) {
        if (limit < 0) throw new IllegalArgumentException("Character limit cannot be negative");
        characterLimit = limit;
    }

    public void setCursorListener(Runnable listener) {
        cursorListener = listener;
    }

    public void setValue(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        cursor = value.length();
        selectCursor = cursor;
        onValueChange();
    }

    public String value() {
        return value;
    }

    public int cursor() {
        return cursor;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public boolean hasSelection() {
        return selectCursor != cursor;
    }

    public StringView getSelected() {
        return new StringView(Math.min(selectCursor, cursor), Math.max(selectCursor, cursor));
    }

    public void insertText(String text) {
        if (text.isEmpty() && !hasSelection()) return;
        StringBuilder filtered = new StringBuilder();
        for (char c : text.toCharArray()) if (c == '\n' || c >= ' ' && c != 127) filtered.append(c);
        StringView selected = getSelected();
        int room = characterLimit - value.length() + (selected.endIndex() - selected.beginIndex());
        String inserted = filtered.length() > room ? filtered.substring(0, Math.max(0, room)) : filtered.toString();
        value = value.substring(0, selected.beginIndex()) + inserted + value.substring(selected.endIndex());
        cursor = selected.beginIndex() + inserted.length();
        selectCursor = cursor;
        onValueChange();
    }

    public void deleteText(int length) {
        if (!hasSelection()) selectCursor = Math.max(0, Math.min(value.length(), cursor + length));
        insertText("");
    }

    public boolean keyPressed(int keyCode) {
        // Screen.hasShiftDown is always false in this stub, so arrow, Home and End keys never
        // extend a selection here.
        selecting = Screen.hasShiftDown();
        // Handles only these keys; the game's field also handles Ctrl+A, copy, cut and paste, the
        // up and down arrows, page keys, and Ctrl word and document jumps, all of which return
        // false here.
        switch (keyCode) {
            case 257, 335 -> insertText("\n");
            case 259 -> deleteText(-1);
            case 261 -> deleteText(1);
            case 262 -> seekCursor(cursor + 1);
            case 263 -> seekCursor(cursor - 1);
            case 268 -> seekCursor(getCursorLineView().beginIndex());
            case 269 -> seekCursor(getCursorLineView().endIndex());
            default -> {
                return false;
            }
        }
        return true;
    }

    public Iterable<StringView> iterateLines() {
        return displayLines;
    }

    public int getLineCount() {
        return displayLines.size();
    }

    public int getLineAtCursor() {
        for (int i = 0; i < displayLines.size(); i++) {
            StringView line = displayLines.get(i);
            if (cursor >= line.beginIndex() && cursor <= line.endIndex()) return i;
        }
        return -1;
    }

    public StringView getLineView(int line) {
        return displayLines.get(Math.max(0, Math.min(displayLines.size() - 1, line)));
    }

    private StringView getCursorLineView() {
        return getLineView(getLineAtCursor());
    }

    public void seekCursorToPoint(double x, double y) {
        StringView line = getLineView((int) Math.floor(y / font.lineHeight));
        String text = value.substring(line.beginIndex(), line.endIndex());
        seekCursor(line.beginIndex() + font.plainSubstrByWidth(text, (int) x).length());
    }

    private void seekCursor(int position) {
        cursor = Math.max(0, Math.min(value.length(), position));
        if (!selecting) selectCursor = cursor;
        cursorListener.run();
    }

    private void onValueChange() {
        reflowDisplayLines();
        cursorListener.run();
    }

    // Wraps each paragraph at the last space that fits, or mid-word when none does.
    private void reflowDisplayLines() {
        displayLines.clear();
        int start = 0;
        while (true) {
            int newline = value.indexOf('\n', start);
            int end = newline < 0 ? value.length() : newline;
            int from = start;
            while (font.width(value.substring(from, end)) > width) {
                int fit = from + Math.max(1, font.plainSubstrByWidth(value.substring(from, end), width).length());
                int space = value.lastIndexOf(' ', fit);
                int cut = space > from ? space : fit;
                displayLines.add(new StringView(from, cut));
                from = space > from ? cut + 1 : cut;
            }
            displayLines.add(new StringView(from, end));
            if (newline < 0) break;
            start = newline + 1;
        }
    }

    public record StringView(int beginIndex, int endIndex) {
    }
}
