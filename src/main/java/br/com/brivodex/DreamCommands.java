/*
 * Adds dream commands under a root supplied by the caller: "test dream" with an optional dream
 * name, "dream return" and "dream status". Each executor needs a player source, since
 * getPlayerOrException fails otherwise. It calls the matching DreamDirector method and turns the
 * boolean into chat text and a result of 1 or 0. Dream names are suggested from DreamKind.ids()
 * and resolved with DreamKind.byId.
 */
package br.com.brivodex;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The dream-test commands. Every one of these delegates to DreamDirector.
 */
public final class DreamCommands {

    private DreamCommands() {
    }

    public static void register(LiteralArgumentBuilder<CommandSourceStack> root, DreamDirector dreams) {
        // Bare "test dream" calls testDream without a kind. Adding the word argument picks a
        // specific dream through the two-argument overload.
        root.then(Commands.literal("test")
                .then(Commands.literal("dream")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            boolean started = dreams.testDream(player);
                            context.getSource().sendSuccess(() -> Component.literal(started
                                    ? "Dream scene started. Find the book inside the house, read it, then turn toward the sound."
                                    : "Dream scene unavailable, or you are already dreaming."), false);
                            return started ? 1 : 0;
                        })
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        DreamKind.ids(), builder))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(context, "name");
                                    DreamKind kind = DreamKind.byId(name);
                                    // An unknown name fails with every known id joined by ", " and
                                    // returns 0, so nothing is started.
                                    if (kind == null) {
                                        context.getSource().sendFailure(Component.literal(
                                                "Unknown dream \"" + name + "\". Dreams: "
                                                        + String.join(", ", DreamKind.ids()) + "."));
                                        return 0;
                                    }
                                    boolean started = dreams.testDream(player, kind);
                                    // kind.id is echoed rather than the typed name, so the reply
                                    // shows the canonical id.
                                    context.getSource().sendSuccess(() -> Component.literal(started
                                            ? "Dream started: " + kind.id + "."
                                            : "Dream scene unavailable, or you are already dreaming."), false);
                                    return started ? 1 : 0;
                                }))));
        root.then(Commands.literal("dream")
                .then(Commands.literal("return")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // returnNow reports false when the player has no active dream, and
                            // that becomes result 0.
                            boolean returned = dreams.returnNow(player);
                            context.getSource().sendSuccess(() -> Component.literal(returned
                                    ? "Returned from the dream." : "You do not have an active dream."), false);
                            return returned ? 1 : 0;
                        }))
                .then(Commands.literal("status")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            context.getSource().sendSuccess(() -> Component.literal(dreams.status(player)), false);
                            // status only reports, so it returns 1 whatever the text says.
                            return 1;
                        })));
    }
}
