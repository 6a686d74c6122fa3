/*
 * Adds the tunnel test and locate subcommands to a given command root. The test branch finds a
 * cave entrance near the player or near given coordinates and builds a tunnel there through
 * findAndGenerate. That method tries columns, heights, rotations and variants in a fixed order and
 * registers the built tunnel in TunnelSavedData. The locate branch only reads that saved index and
 * replies with a clickable coordinate. Both branches refuse to run outside the Overworld, and both
 * return 1 on success and 0 on failure.
 */
package br.com.brivodex;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

public final class TunnelCommands {
    /**
     * Search radius for the test command. It bounds both the horizontal rings and the vertical
     * offsets checked in each column.
     */
    private static final int TEST_RADIUS = 8;
    /**
     * Default and upper bound for the locate range argument, in blocks.
     */
    private static final int LOCATE_RADIUS = 100_000;

    private TunnelCommands() {}

    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        // Players give 1-based variant numbers, which are converted to 0-based here; -1 asks
        // findAndGenerate to try every variant.
        root.then(Commands.literal("test").then(Commands.literal("tunnel")
                .executes(context -> test(context.getSource(), context.getSource().getPlayerOrException().blockPosition(), -1))
                .then(Commands.argument("variant", IntegerArgumentType.integer(1, TunnelGeometry.count()))
                        .executes(context -> test(context.getSource(), context.getSource()
                                .getPlayerOrException().blockPosition(), IntegerArgumentType.getInteger(context, "variant") - 1)))
                .then(Commands.literal("at").then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer()).then(Commands.argument("z", IntegerArgumentType.integer())
                                .executes(context -> test(context.getSource(), coordinate(context), -1))
                                .then(Commands.literal("variant").then(Commands.argument("variant", IntegerArgumentType.integer(1, TunnelGeometry.count()))
                                        .executes(context -> test(context.getSource(), coordinate(context),
                                                IntegerArgumentType.getInteger(context, "variant") - 1))))))))));
        LiteralArgumentBuilder<CommandSourceStack> locateTunnel = Commands.literal("tunnel")
                .executes(context -> locate(context.getSource(), LOCATE_RADIUS))
                .then(Commands.argument("range", IntegerArgumentType.integer(0, LOCATE_RADIUS))
                        .executes(context -> locate(context.getSource(), IntegerArgumentType.getInteger(context, "range"))));
        root.then(Commands.literal("locate").then(locateTunnel));
    }

    private static int test(CommandSourceStack source, BlockPos target, int selectedVariant) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(Level.OVERWORLD)) {
            source.sendFailure(Component.literal("Tunnel testing is only available in the Overworld."));
            return 0;
        }

        TunnelSavedData.TunnelReference generated = findAndGenerate(level, player.getRandom(), target, selectedVariant, TEST_RADIUS);
        if (generated != null) {
            source.sendSuccess(() -> Component.literal("Test tunnel generated. Entrance: ").append(coordinateLink(generated.entrance())), false);
            return 1;
        }

        source.sendFailure(Component.literal("No safe, dry cave entrance found within " + TEST_RADIUS + " blocks of "
                + format(target) + ". Try another cave or target coordinate."));
        return 0;
    }

    /**
     * Expands outward from the target column, checking offsets above and below it, and records
     * nothing until a tunnel has actually been built.
     */
    static TunnelSavedData.TunnelReference findAndGenerate(ServerLevel level, RandomSource random, BlockPos target,
                                                           int selectedVariant, int radius) {
        // A selected variant narrows the loop to that one: selectedVariant 4 gives the range 4 to
        // 5, while -1 gives 0 to count().
        int firstVariant = selectedVariant >= 0 ? selectedVariant : 0;
        int afterVariant = selectedVariant >= 0 ? selectedVariant + 1 : TunnelGeometry.count();
        // An out-of-range variant or a negative radius returns null before any position is
        // examined.
        if (firstVariant >= TunnelGeometry.count() || radius < 0) return null;

        for (BlockPos column : columns(target, radius)) {
            // Heights go nearest first: offset 0, then +1, -1, +2, -2 and so on up to radius.
            // Because this loop sits inside the column loop, every height of a nearer column is
            // tried before any farther column.
            for (int dy = 0; dy <= radius; dy++) {
                int[] offsets = dy == 0 ? new int[]{0} : new int[]{dy, -dy};
                for (int yOffset : offsets) {
                    BlockPos entrance = column.offset(0, yOffset, 0);
                    // Positions in unloaded chunks are skipped rather than loaded.
                    if (!level.hasChunkAt(entrance)) continue;
                    // Try every horizontal orientation at this entrance.
                    for (Rotation rotation : Rotation.values()) {
                        // forward gives the world direction the rotated tunnel runs, so the cave
                        // check faces the same way the tunnel will be built.
                        if (!CaveTunnelFeature.isAccessibleCave(level, entrance, forward(rotation))) continue;
                        for (int variant = firstVariant; variant < afterVariant; variant++) {
                            if (CaveTunnelFeature.placeAt(level, random, entrance, variant, rotation, true)) {
                                List<BlockPos> cells = TunnelGeometry.cells(variant, entrance, rotation);
                                String id = CaveTunnelFeature.tunnelId(entrance, variant, rotation);
                                TunnelSavedData.get(level.getServer()).registerGenerated(id, entrance, cells);
                                // cells.get(1) is the first cell past the entrance. Every route
                                // has at least 17 steps, so that index always exists.
                                return new TunnelSavedData.TunnelReference(id, entrance, cells.get(1));
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static Iterable<BlockPos> columns(BlockPos center, int radius) {
        // The capacity (2r + 1)² equals the final size. For radius 1 that is the centre, six cells
        // from the two z rows and two from the x sides, nine in all.
        ArrayList<BlockPos> positions = new ArrayList<>((radius * 2 + 1) * (radius * 2 + 1));
        positions.add(center);
        for (int ring = 1; ring <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                positions.add(center.offset(dx, 0, -ring));
                positions.add(center.offset(dx, 0, ring));
            }
            // Side columns stop short of ±ring because the corners were already added by the rows
            // above.
            for (int dz = -ring + 1; dz < ring; dz++) {
                positions.add(center.offset(-ring, 0, dz));
                positions.add(center.offset(ring, 0, dz));
            }
        }
        return positions;
    }

    private static int locate(CommandSourceStack source, int maxDistance) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!player.level().dimension().equals(Level.OVERWORLD)) {
            source.sendFailure(Component.literal("Tunnel lookup is only available in the Overworld."));
            return 0;
        }
        // nearestKnown includes tunnels that were already encountered, so the reply can still
        // report them with a note.
        TunnelSavedData.TunnelReference tunnel = TunnelSavedData.get(player.server)
                .nearestKnown(player.serverLevel(), player.blockPosition(), maxDistance);
        if (tunnel == null) {
            source.sendFailure(Component.literal("No indexed tunnel entrance found within " + maxDistance
                    + " blocks. Tunnels generate as new Overworld chunks are created; this lookup does not scan or load the world."));
            return 0;
        }

        boolean consumed = TunnelSavedData.get(player.server).isConsumed(tunnel.id());
        // Straight-line distance from the entrance block's centre to the player, truncated: a
        // squared distance of 150 is reported as 12.
        int distance = (int) Math.sqrt(tunnel.entrance().distToCenterSqr(player.getX(), player.getY(), player.getZ()));
        source.sendSuccess(() -> Component.literal("Nearest tunnel entrance " + format(tunnel.entrance())
                + " (about " + distance + " blocks" + (consumed ? ", already encountered" : "") + ")."
                + " Click to suggest teleport: ").append(coordinateLink(tunnel.entrance())), false);
        return 1;
    }

    private static Component coordinateLink(BlockPos pos) {
        // Clicking only fills the chat box with a /tp command; the player still has to send it.
        return Component.literal(format(pos)).withStyle(Style.EMPTY.withUnderlined(true).withClickEvent(
                new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                        "/tp " + pos.getX() + " " + pos.getY() + " " + pos.getZ())));
    }

    private static BlockPos coordinate(CommandContext<CommandSourceStack> context) {
        return new BlockPos(IntegerArgumentType.getInteger(context, "x"),
                IntegerArgumentType.getInteger(context, "y"), IntegerArgumentType.getInteger(context, "z"));
    }

    private static String format(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static Direction forward(Rotation rotation) {
        // This matches TunnelGeometry.rotate applied to the route's first local +z step. NONE
        // keeps (0, 0, 1), which is south, and CLOCKWISE_90 gives (-1, 0, 0), which is west.
        return switch (rotation) {
            case NONE -> Direction.SOUTH;
            case CLOCKWISE_90 -> Direction.WEST;
            case CLOCKWISE_180 -> Direction.NORTH;
            case COUNTERCLOCKWISE_90 -> Direction.EAST;
        };
    }
}
