// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (!parse.isComplete()) {
            // Brigadier rethrows a child's error only when exactly one child failed, and otherwise
            // reports an unknown command or argument; this stub keeps just the first child error
            // at the node's start and rethrows it even when several children failed.
            if (parse.exception() != null) throw parse.exception();
            String message = parse.node() == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command";
            throw new CommandSyntaxException(new LiteralMessage(message), parse.input(), parse.cursor());
        }
        Command<S> command = parse.node().getCommand();
        if (command == null)
            throw new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command, see below for error"), parse.input(), parse.cursor());
        return command.run(new CommandContext<>(parse.source(), parse.arguments()));
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), source, new LinkedHashMap<>());
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        int start = reader.getCursor();
        ParseResults<S> best = new ParseResults<>(source, reader.getString(), node, start, Collections.unmodifiableMap(args), null);
        if (!reader.canRead()) return best;
        if (node != root) {
            if (reader.peek() != ' ') return new ParseResults<>(source, reader.getString(), node, start, args, reader.error("Expected whitespace to end one argument, but found trailing data"));
            reader.skip();
        }
        int childStart = reader.getCursor();
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(childStart);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument, but found trailing data");
                if (value != null) childArgs.put(child.getName(), value);
            } catch (CommandSyntaxException e) {
                if (best.cursor() == start && best.exception() == null) best = new ParseResults<>(source, reader.getString(), node, start, best.arguments(), e);
                continue;
            }
            ParseResults<S> result = parseNodes(child, reader, source, childArgs);
            if (result.isComplete()) return result;
            if (result.cursor() > best.cursor() || result.cursor() == best.cursor() && best.exception() != null && result.exception() == null) best = result;
        }
        return best;
    }

    // A literal matching the next word is the only candidate; otherwise every argument child is tried.
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String word = reader.getRemaining();
        if (word.indexOf(' ') >= 0) word = word.substring(0, word.indexOf(' '));
        if (node.getChild(word) instanceof LiteralCommandNode<S> literal) return List.of(literal);
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) out.add(child);
        return out;
    }
}
