// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

// node: the last node fully read; cursor: where the unread rest of input starts; exception: why reading stopped.
public record ParseResults<S>(S source, String input, CommandNode<S> node, int cursor, Map<String, Object> arguments,
        CommandSyntaxException exception) {
    public boolean isComplete() {
        return exception == null && cursor >= input.length();
    }
}
