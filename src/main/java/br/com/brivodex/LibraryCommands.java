/*
 * Adds a test branch and a locate branch, each followed by the literal library, under a root
 * literal that the caller supplies. The test command forces the Library to unlock for the calling
 * player and reports its site with clickable coordinates. The locate command only reads the saved
 * state and prints plain coordinates. Both report the optional farm and strange house when they
 * are set. Both need a player as source: getPlayerOrException throws a CommandSyntaxException
 * otherwise, which Brigadier reports to the sender.
 */
package br.com.brivodex;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/** Commands for the old world / Library feature. */
public final class LibraryCommands {
    /**
     * Attaches both branches to the given root, so the full command path depends on the literal
     * the caller built.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.literal("test")
                .then(Commands.literal("library")
                        .executes(ctx -> test(ctx.getSource()))));
        root.then(Commands.literal("locate")
                .then(Commands.literal("library")
                        .executes(ctx -> locate(ctx.getSource()))));
    }

    /**
     * Returns 1 on success and 0 when no site could be chosen, as the Brigadier result value.
     */
    private static int test(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // A null site ends the command with a failure message that blames an unavailable The
        // Before dimension.
        LibrarySavedData.Site site = LibrarySystem.forceUnlock(player);
        if (site == null) {
            source.sendFailure(Component.literal(
                    "The Library could not choose a site (The Before is not available)."));
            return 0;
        }
        // The saved data is read after forceUnlock, so the built flags reflect the state after the
        // unlock.
        LibrarySavedData data = LibrarySavedData.get(player.server);
        // The message is built lazily by the supplier. The false argument keeps it from being
        // broadcast to admins.
        source.sendSuccess(() -> Component.literal("Library unlocked. Site (The Before): ")
                        .append(link(site.pos()))
                        .append(Component.literal(data.placed()
                                ? " - built"
                                : " - not built yet: it appears once its chunks are loaded")),
                false);
        // The farm and the strange house are optional. Each line is sent only when its entry is
        // set.
        if (data.farm() != null) {
            source.sendSuccess(() -> Component.literal("Farm (The Before): ")
                            .append(link(data.farm().pos()))
                            .append(Component.literal(data.farmPlaced ? " - built" : " - not built yet")),
                    false);
        }
        if (data.strange() != null) {
            source.sendSuccess(() -> Component.literal("Strange house (The Before): ")
                            .append(link(data.strange().pos()))
                            .append(Component.literal(data.strangePlaced ? " - built" : " - not built yet")),
                    false);
        }
        return 1;
    }

    /**
     * Unlike test, this only reads the saved data and never unlocks anything. It returns 0 while
     * no site exists.
     */
    private static int locate(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        LibrarySavedData data = LibrarySavedData.get(player.server);
        LibrarySavedData.Site site = data.site();
        if (site == null) {
            source.sendFailure(Component.literal("Library: not unlocked yet"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Library (The Before): "
                + site.pos().getX() + " " + site.pos().getY() + " " + site.pos().getZ())
                .append(Component.literal(data.placed() ? " - built" : " - not built yet")), false);
        if (data.farm() != null) {
            source.sendSuccess(() -> Component.literal("Farm (The Before): "
                    + data.farm().pos().getX() + " " + data.farm().pos().getY() + " "
                    + data.farm().pos().getZ() + (data.farmPlaced ? " - built" : " - not built yet")), false);
        }
        if (data.strange() != null) {
            source.sendSuccess(() -> Component.literal("Strange house (The Before): "
                    + data.strange().pos().getX() + " " + data.strange().pos().getY() + " "
                    + data.strange().pos().getZ() + (data.strangePlaced ? " - built" : " - not built yet")), false);
        }
        return 1;
    }

    private static Component link(BlockPos pos) {
        String text = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        return Component.literal(text).withStyle(Style.EMPTY
                .withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                        "/execute in last_seen:old_world run tp @s " + text)));
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private LibraryCommands() {
    }
}
