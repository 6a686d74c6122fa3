// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

// A player selector: @s, @p, @r, a player name or a UUID.
public record EntitySelector(String selector) {
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        ServerPlayer found = switch (selector) {
            case "@s" -> source.getPlayer();
            case "@p" -> players.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition()))).orElse(null);
            case "@r" -> players.isEmpty() ? null : players.get(source.getLevel().getRandom().nextInt(players.size()));
            // Any other form, such as @a, @e or a selector with arguments, is looked up here only
            // as a player name or UUID, unlike the game, whose selectors parse those forms fully.
            default -> {
                ServerPlayer byName = source.getServer().getPlayerList().getPlayerByName(selector);
                if (byName != null || selector.length() != 36) yield byName;
                try {
                    yield source.getServer().getPlayerList().getPlayer(UUID.fromString(selector));
                } catch (IllegalArgumentException notUuid) {
                    yield null;
                }
            }
        };
        if (found == null) throw new CommandSyntaxException(new LiteralMessage("No player was found"));
        return found;
    }
}
