/*
 * Builds the Brigadier tree under /mind, gated at permission level 2. Only show exists without the
 * dev flag. With it there are also setters for sanity and fatigue, item gifts, a blink and a
 * displacement. withPlayer gives every leaf a self-targeted form and a form with an explicit
 * player, and both run the same Action. Handlers read or write through MindApi and MindSystem,
 * mark the state changed, and reply with translation keys built by Mind.key.
 */
package br.com.brivodex.mind;

import br.com.brivodex.mind.photo.PhotoAlbums;
import br.com.brivodex.mind.photo.PhotoRef;
import br.com.brivodex.mind.photo.PhotoRegistry;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The cheat console. Without dev only {@code /mind show} is registered; the
 * rest are developer commands.
 */
public final class MindCommand
{
    private MindCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        // Mind.DEV is fixed when the class loads, so every command registration builds the same
        // tree.
        dispatcher.register(build(Mind.DEV));
    }

    static LiteralArgumentBuilder<CommandSourceStack> build(boolean dev)
    {
        // The requirement on the root applies to every subcommand beneath it.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("mind")
            .requires(source -> source.hasPermission(2));

        root.then(withPlayer(Commands.literal("show"), MindCommand::show));

        // Everything that changes state exists only in dev.
        if (!dev) return root;

        // The parser rejects values outside 0 to 100 before setSanity runs.
        root.then(Commands.literal("sanity")
            .then(withPlayer(Commands.argument("value", FloatArgumentType.floatArg(0f, 100f)),
                (c, p) -> setSanity(c, p, FloatArgumentType.getFloat(c, "value")))));

        // Hours are limited to 0 to 24 at parse time and stored later as a fraction of a day.
        root.then(Commands.literal("fatigue")
            .then(withPlayer(Commands.argument("hours", FloatArgumentType.floatArg(0f, 24f)),
                (c, p) -> setFatigue(c, p, FloatArgumentType.getFloat(c, "hours")))));

        LiteralArgumentBuilder<CommandSourceStack> give = Commands.literal("give");
        // Each item is wrapped in a supplier, so the registry entry is only looked up when the
        // command runs.
        give.then(withPlayer(Commands.literal("watch"), (c, p) -> give(c, p, () -> MindRegistry.POCKET_WATCH.get())));
        give.then(withPlayer(Commands.literal("tea"), (c, p) -> give(c, p, () -> MindRegistry.CALMING_TEA.get())));
        give.then(withPlayer(Commands.literal("pills"), (c, p) -> give(c, p, () -> MindRegistry.CALMING_PILLS.get())));
        give.then(withPlayer(Commands.literal("camera"), (c, p) -> give(c, p, () -> PhotoRegistry.CAMERA.get())));
        give.then(withPlayer(Commands.literal("album"), (c, p) -> give(c, p, () -> PhotoRegistry.BOOK.get())));
        give.then(withPlayer(Commands.literal("frame"), (c, p) -> give(c, p, () -> PhotoRegistry.FRAME.get())));
        // Suggestions come from PhotoRef.OLD_IDS, but any single word is accepted. An id with no
        // photo gives an empty stack, returns 0 and sends no message.
        give.then(Commands.literal("oldphoto")
            .then(withPlayer(Commands.argument("id", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(PhotoRef.OLD_IDS, b)),
                (c, p) ->
                {
                    ItemStack photo = MindApi.oldPhoto(StringArgumentType.getString(c, "id"));
                    if (photo.isEmpty()) return 0;
                    PhotoAlbums.give(p, photo);
                    return 1;
                })));
        root.then(give);

        root.then(withPlayer(Commands.literal("blink"), MindCommand::blink));
        root.then(withPlayer(Commands.literal("displace"), MindCommand::displace));

        return root;
    }

    /**
     * Works like a Brigadier command with the target player already resolved. It may throw
     * CommandSyntaxException so that player lookup failures reach Brigadier as command errors.
     */
    private interface Action
    {
        int run(CommandContext<CommandSourceStack> ctx, ServerPlayer player) throws CommandSyntaxException;
    }

    /** Adds both forms every node gets: alone, and with an explicit target player. */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T withPlayer(T node, Action action)
    {
        // With no player argument the target is the sender's own player; from the console this
        // throws and the command fails.
        node.executes(c -> action.run(c, c.getSource().getPlayerOrException()));
        node.then(Commands.argument("player", EntityArgument.player())
            .executes(c -> action.run(c, EntityArgument.getPlayer(c, "player"))));
        return node;
    }

    private static int show(CommandContext<CommandSourceStack> ctx, ServerPlayer player)
    {
        float sanity = MindApi.sanity(player);
        float fatigue = MindApi.fatigue(player);
        // Sanity and fatigue hours are shown to one decimal with their tier and stage. Passing
        // false keeps the reply from being broadcast to other operators.
        ctx.getSource().sendSuccess(() -> Component.translatable(Mind.key("cmd.show"),
            player.getDisplayName(), String.format("%.1f", sanity), MindApi.sanityTier(player),
            String.format("%.1f", MindLogic.hours(fatigue)), MindApi.fatigueStage(player)), false);
        return 1;
    }

    private static int setSanity(CommandContext<CommandSourceStack> ctx, ServerPlayer player, float value)
    {
        MindSystem.data(player).sanity = MindLogic.clampSanity(value);
        MindSystem.changed(player);
        // Passing true also reports the change to other operators.
        ctx.getSource().sendSuccess(() -> Component.translatable(Mind.key("cmd.sanity"),
            player.getDisplayName(), String.format("%.1f", value)), true);
        return 1;
    }

    private static int setFatigue(CommandContext<CommandSourceStack> ctx, ServerPlayer player, float hours)
    {
        MindData data = MindSystem.data(player);
        // For example 12 hours becomes 0.5. Resetting exhaustedSeconds restarts the count toward a
        // forced dream.
        data.fatigue = MindLogic.clampFatigue(hours / 24f);
        data.exhaustedSeconds = 0;
        MindSystem.changed(player);
        ctx.getSource().sendSuccess(() -> Component.translatable(Mind.key("cmd.fatigue"),
            player.getDisplayName(), String.format("%.1f", hours)), true);
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> ctx, ServerPlayer player,
        Supplier<Item> item)
    {
        // Inventory.add can use up the stack it is given, so the reply builds a fresh stack for
        // the item name. Anything that does not fit is dropped at the player.
        ItemStack stack = new ItemStack(item.get());
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        ctx.getSource().sendSuccess(() -> Component.translatable(Mind.key("cmd.give"),
            new ItemStack(item.get()).getDisplayName(), player.getDisplayName()), true);
        return 1;
    }

    private static int blink(CommandContext<CommandSourceStack> ctx, ServerPlayer player)
    {
        // Always sends the short blink (fade in 5, hold 0, fade out 5), even when blinking is
        // turned off in the config.
        MindBlinkPayload.send(player, MindBlinkPayload.SHORT_IN, MindBlinkPayload.SHORT_HOLD, MindBlinkPayload.SHORT_OUT);
        ctx.getSource().sendSuccess(() -> Component.translatable(Mind.key("cmd.blink"), player.getDisplayName()), false);
        return 1;
    }

    private static int displace(CommandContext<CommandSourceStack> ctx, ServerPlayer player)
    {
        // The safety problem names the reason; without one it is reported as "busy".
        MindSystem.Result result = MindSystem.beginDisplacement(player);
        // The safety problem is checked after the attempt, and is also checked when the
        // displacement started. No problem means the reason key ends in "busy".
        String problem = MindSystem.safetyProblem(player, MindSystem.runtime(player));
        Component reason = Component.translatable(Mind.key("cmd.reason." + (problem == null ? "busy" : problem)));
        // The result picks the key; for example STARTED gives "cmd.displace.started" under the
        // namespace.
        ctx.getSource().sendSuccess(() -> Component.translatable(
            Mind.key("cmd.displace." + result.name().toLowerCase()), player.getDisplayName(), reason), false);
        return result == MindSystem.Result.STARTED ? 1 : 0;
    }
}
