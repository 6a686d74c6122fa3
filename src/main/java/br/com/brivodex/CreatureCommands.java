/*
 * Builds the creatures command: bare `creatures` and `creatures list` both count every live
 * creature in the source's level by kind, and `creatures clear` removes creatures near the calling
 * player within 64 blocks or a given radius of at least 1. Clearing goes through the kind-specific
 * teardown for remnants and corrupted mobs and discards the rest. When a scripted scene or library
 * event is active, nothing is removed and each match is counted as skipped.
 */
package br.com.brivodex;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** The creatures command: census and cleanup of every live creature. */
final class CreatureCommands {
    private CreatureCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("creatures")
                .executes(ctx -> list(ctx.getSource()))
                .then(Commands.literal("list").executes(ctx -> list(ctx.getSource())))
                .then(Commands.literal("clear")
                        .executes(ctx -> clear(ctx.getSource(), 64))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1))
                                .executes(ctx -> clear(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius")))));
    }

    /**
     * Because && binds tighter than ||, only the last test needs both Mob and corruption; the
     * first three kinds count whatever their state.
     */
    private static boolean creature(Entity entity) {
        return entity instanceof Apparition
                || entity instanceof FriendEntity
                || entity instanceof CorruptedPlayer
                || entity instanceof Mob && MobCorruption.isCorrupted(entity);
    }

    private static int list(CommandSourceStack source) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        int caedes = 0, davi = 0, lia = 0, rafa = 0, remnants = 0, corrupted = 0, night = 0;
        for (Entity entity : level.getAllEntities()) {
            // Removed entities can still be returned for a moment, so they are left out of every
            // count.
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof Apparition) {
                caedes++;
            } else if (entity instanceof FriendEntity) {
                // Friends are told apart by their registered entity type; a FriendEntity of any
                // other type lands in none of the three counters.
                if (entity.getType() == LastSeen.DAVI.get()) {
                    davi++;
                } else if (entity.getType() == LastSeen.LIA.get()) {
                    lia++;
                } else if (entity.getType() == LastSeen.RAFA_07.get()) {
                    rafa++;
                }
            } else if (entity instanceof CorruptedPlayer) {
                remnants++;
            } else if (entity instanceof Mob && MobCorruption.isCorrupted(entity)) {
                corrupted++;
                CorruptionState state = MobCorruption.state(entity);
                // Night counts only corrupted mobs whose state has the night flag, so night never
                // exceeds corrupted.
                if (state != null && state.night) {
                    night++;
                }
            }
        }
        // Console sources have no player, so they get the fixed label; an empty player-specific
        // name is shown as "???".
        String caedesLabel = source.getPlayer() == null
                ? "Caedes"
                : CaedesName.forChat(source.getPlayer()).getString();
        String text = (caedesLabel.isEmpty() ? "???" : caedesLabel) + ": " + caedes
                + " | Davi: " + davi
                + " | Lia: " + lia
                + " | Rafa_07: " + rafa
                + " | Remnants: " + remnants
                + " | Corrupted mobs: " + corrupted + " (night: " + night + ")";
        source.sendSuccess(() -> Component.literal(text), false);
        // Night is left out of the result because it is already inside corrupted: 1 apparition
        // plus 2 corrupted mobs, 1 of them night, returns 3.
        return caedes + davi + lia + rafa + remnants + corrupted;
    }

    private static int clear(CommandSourceStack source, int radius) throws CommandSyntaxException {
        // Fails with a command error when the source is not a player.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        // Checked once before the loop; if any scene is active, every nearby creature is skipped
        // and none is removed.
        boolean protectedScene = LibrarySystem.anyEventActive()
                || FinaleDirector.sceneActive()
                || RelicPortalScene.sceneActive()
                || player.server.getPlayerList().getPlayers().stream().anyMatch(HorrorScenes::scripted);
        int removed = 0;
        int skipped = 0;
        // Matches are gathered into a separate list first, so nothing is discarded or reverted
        // while the level's entity iteration is still running.
        ArrayList<Entity> nearby = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (!entity.isRemoved() && creature(entity)
                    && entity.distanceToSqr(player) <= (double) radius * radius) {
                nearby.add(entity);
            }
        }
        for (Entity entity : nearby) {
            if (protectedScene) {
                skipped++;
                continue;
            }
            // Remnants and corrupted mobs go through their own teardown instead of discard, and
            // each still counts as removed.
            if (entity instanceof CorruptedPlayer remnant) {
                RemnantDirector.disconnectCreature(remnant);
            } else if (entity instanceof Mob mob && MobCorruption.isCorrupted(mob)) {
                MobCorruption.revertNow(mob);
            } else {
                entity.discard();
            }
            removed++;
        }
        String text = "Cleared creatures: " + removed + " | Skipped for active scripted scenes: " + skipped;
        source.sendSuccess(() -> Component.literal(text), false);
        return removed;
    }
}
