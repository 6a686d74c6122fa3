package br.com.brivodex;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

import org.slf4j.Logger;

/**
 * Davi's mine: a structure in The Before. Its underground part holds marked crossings and a
 * gate; the shed is found by a background search, once per world, and shown by a locate command.
 */
public final class DaviMine {
    /**
     * Registry path of the structure. Its template is old_hill_mine, whose floor offset
     * underground uses.
     */
    static final String NAME = "old_davi_mine";
    private static final String MARKER_PREFIX = "davi_cross_";

    /** Crossings resolved per structure start. */
    private static final Map<StructureStart, List<Crossing>> CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private DaviMine() {
    }

    /** A crossing: the feet position and the axes along which it may be passed. */
    record Crossing(BlockPos feet, boolean x, boolean z) {
        /**
         * Any axis other than X, including Y, reads the z flag.
         */
        boolean allows(Direction.Axis axis) {
            return axis == Direction.Axis.X ? x : z;
        }
    }

    /**
     * A marker's metadata -> Crossing, or null when it is not a crossing marker
     * (swap exchanges the x and z axes).
     */
    static Crossing parseMarker(BlockPos marker, String metadata, boolean swap) {
        // "davi_cross_xz" allows both axes and "davi_cross_x" allows X only. contains() makes
        // letter order and extra characters irrelevant. The feet are two blocks above the marker.
        if (!metadata.startsWith(MARKER_PREFIX)) {
            return null;
        }
        String axes = metadata.substring(MARKER_PREFIX.length());
        boolean x = axes.contains("x");
        boolean z = axes.contains("z");
        if (!x && !z) {
            return null;
        }
        // With swap, "davi_cross_x" yields a crossing passable along Z only.
        return swap
                ? new Crossing(marker.above(2), z, x)
                : new Crossing(marker.above(2), x, z);
    }

    private static Structure structure(ServerLevel level) {
        return level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .get(ResourceLocation.fromNamespaceAndPath("last_seen", NAME));
    }

    /** The valid start whose piece contains the block, or null. */
    static StructureStart startAt(ServerLevel level, BlockPos pos) {
        Structure structure = structure(level);
        if (structure == null) {
            return null;
        }
        // A position with no piece gives an invalid start, which is mapped to null here.
        StructureStart start = level.structureManager().getStructureWithPieceAt(pos, structure);
        return start.isValid() ? start : null;
    }

    /** The block lies below the mine's floor level. */
    private static boolean underground(StructureStart start, BlockPos pos) {
        // Strictly below minY + floorOffset - 1. For example, with minY 10 and an offset of 5,
        // only Y ≤ 13 counts as underground.
        return pos.getY() < start.getBoundingBox().minY()
                + AbandonedHouseStructure.floorOffset("old_hill_mine") - 1;
    }

    /** Crossings of the mine around the block; empty unless the block is underground in the mine. */
    static List<Crossing> crossingsAround(ServerLevel level, BlockPos pos) {
        StructureStart start = startAt(level, pos);
        if (start == null || !underground(start, pos)) {
            return List.of();
        }
        // Crossings are resolved once per start. Weak keys let an entry go away once its start is
        // no longer referenced.
        return CACHE.computeIfAbsent(start, AbandonedHouseStructure::crossingsOf);
    }

    /** The block is underground inside the mine. */
    static boolean insideMine(ServerLevel level, BlockPos pos) {
        StructureStart start = startAt(level, pos);
        return start != null && underground(start, pos);
    }

    // ---- command (in The Before) ----

    /** Adds `locate mine` under the given root. */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.literal("locate")
                .then(Commands.literal("mine").executes(ctx -> locate(ctx.getSource()))));
    }

    /** Search result: the shed position and, when generated by the search, its start. */
    record Found(BlockPos shed, StructureStart start) {
    }

    /** Sentinel: the search is still running in the background; the command retries. */
    static final Found PENDING = new Found(BlockPos.ZERO, null);

    /** Replaceable lookup; defaults to {@link #nearest}. */
    static BiFunction<ServerLevel, BlockPos, Found> locator = DaviMine::nearest;

    /** Search radius in chunks. */
    static final int SEARCH_RADIUS_CHUNKS = 64;

    /** Maximum candidate chunks generated per search. */
    static final int MAX_CANDIDATES = 8;

    /** Searches started in this process. */
    static volatile int searchesStarted;

    /** Candidates generated so far. */
    static volatile int candidatesExamined;

    /** One server's background search. */
    private static final class Search {
        /**
         * Both fields are volatile because the worker writes them and the server thread reads
         * them. result is written before done, so a reader that sees done also sees the result.
         */
        volatile boolean done;
        volatile Found result;
    }

    private static final Map<MinecraftServer, Search> SEARCHES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** A single low-priority daemon thread runs the searches off the server tick. */
    private static final ExecutorService WORKER =
            Executors.newSingleThreadExecutor(task -> {
                // The daemon flag keeps this thread from holding the JVM open at shutdown, and
                // minimum priority yields to the server tick.
                Thread thread = new Thread(task, "last_seen-mine-search");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            });

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Davi's mine (The Before). Returns the saved verdict if there is one; otherwise starts the
     * background search once per server and returns {@link #PENDING} until it finishes, then
     * saves its result ({@link FinaleSavedData}).
     */
    static Found nearest(ServerLevel before, BlockPos from) {
        MinecraftServer server = before.getServer();
        FinaleSavedData data = FinaleSavedData.get(server);
        // A saved verdict ends all searching, including a "none found" one (null shed). A saved
        // shed never carries its start.
        if (data.mineSearched) {
            return data.mineShed == null ? null : new Found(data.mineShed, null);
        }
        Search search;
        // The lock guarantees at most one search per server, even when calls overlap.
        synchronized (SEARCHES) {
            search = SEARCHES.get(server);
            if (search == null) {
                Search pending = new Search();
                SEARCHES.put(server, pending);
                searchesStarted++;
                Structure structure = structure(before);
                // The position is copied with immutable() because the worker reads it later on
                // another thread.
                BlockPos origin = from.immutable();
                WORKER.execute(() -> {
                    // A failure is logged and treated as "none found". done is set either way, so
                    // the command never stays pending forever.
                    try {
                        pending.result = structure == null
                                ? null : search(before, structure, origin);
                    } catch (Throwable t) {
                        LOGGER.warn("Davi's mine search failed", t);
                    }
                    pending.done = true;
                });
                search = pending;
            }
        }
        if (!search.done) {
            return PENDING;
        }
        // The verdict is persisted on the first call after completion, and then the in-memory
        // search is dropped.
        data.mineSearched = true;
        data.mineShed = search.result == null ? null : search.result.shed();
        data.setDirty();
        SEARCHES.remove(server);
        return search.result;
    }

    /** Chunks the structure's random-spread placements could use within `radius` chunks of
     *  `from`, nearest first. */
    static List<ChunkPos> candidates(ChunkGeneratorStructureState state, Holder<Structure> holder,
                                     BlockPos from, int radius) {
        List<ChunkPos> list = new ArrayList<>();
        // Arithmetic shift floors, so block X -1 lies in chunk -1, not chunk 0.
        int cx = from.getX() >> 4;
        int cz = from.getZ() >> 4;
        for (var placement : state.getPlacementsForStructure(holder)) {
            if (placement instanceof RandomSpreadStructurePlacement spread) {
                int spacing = spread.spacing();
                // Region indices covering ±radius chunks. With cx 0, radius 64 and spacing 32, rx
                // runs from -2 to 2.
                for (int rx = Math.floorDiv(cx - radius, spacing);
                     rx <= Math.floorDiv(cx + radius, spacing); rx++) {
                    for (int rz = Math.floorDiv(cz - radius, spacing);
                         rz <= Math.floorDiv(cz + radius, spacing); rz++) {
                        ChunkPos chunk = spread.getPotentialStructureChunk(
                                state.getLevelSeed(), rx, rz);
                        // Drops potential chunks outside the square of radius chunks.
                        // isStructureChunk then applies the placement's remaining checks.
                        if (Math.max(Math.abs(chunk.x - cx), Math.abs(chunk.z - cz)) > radius) {
                            continue;
                        }
                        if (placement.isStructureChunk(state, chunk.x, chunk.z)) {
                            list.add(chunk);
                        }
                    }
                }
            }
        }
        // Sorted by Euclidean chunk distance, so the nearest candidate is generated first.
        list.sort(Comparator.comparingDouble(
                (ChunkPos chunk) -> sq(chunk.x - cx) + sq(chunk.z - cz)));
        return list;
    }

    private static double sq(double value) {
        return value * value;
    }

    /** Runs on the worker: generates starts for up to MAX_CANDIDATES candidates and returns the
     *  first valid one. */
    private static Found search(ServerLevel before, Structure structure, BlockPos from) {
        Holder<Structure> holder = before.registryAccess()
                .registryOrThrow(Registries.STRUCTURE).wrapAsHolder(structure);
        ChunkGeneratorStructureState state = before.getChunkSource().getGeneratorState();
        ChunkGenerator generator = before.getChunkSource().getGenerator();
        int examined = 0;
        for (ChunkPos chunk : candidates(state, holder, from, SEARCH_RADIUS_CHUNKS)) {
            // At most MAX_CANDIDATES starts are generated. A mine beyond the eighth candidate is
            // reported as none.
            if (examined++ >= MAX_CANDIDATES) {
                break;
            }
            candidatesExamined++;
            StructureStart start = structure.generate(before.registryAccess(),
                    generator, generator.getBiomeSource(), before.getChunkSource().randomState(),
                    before.getServer().getStructureManager(), state.getLevelSeed(),
                    chunk, 0, before, structure.biomes()::contains);
            if (start.isValid()) {
                // Without an entrance, fall back to the chunk origin (Y 0).
                BlockPos shed = AbandonedHouseStructure.entranceOf(start);
                // Without an entrance, the chunk origin (Y 0) is returned with a null start.
                // locate reads Y 0 as "not generated".
                return new Found(
                        shed != null ? shed : chunk.getWorldPosition(),
                        shed != null ? start : null);
            }
        }
        return null;
    }

    /** The feet are within reach of the gate of the mine containing them. */
    static boolean atGate(ServerLevel level, BlockPos feet) {
        StructureStart start = startAt(level, feet);
        BlockPos gate = start == null ? null
                : AbandonedHouseStructure.gateOf(start);
        return withinGate(gate, feet);
    }

    /** Reach from the gate, in blocks, and the allowed vertical difference. */
    static final int GATE_RANGE = 7;

    static final int GATE_STOREY = 3;

    static boolean withinGate(BlockPos gate, BlockPos feet) {
        // Feet must be within 3 blocks vertically and within 7 blocks in straight-line distance
        // (squared distance ≤ 49, which includes the vertical part).
        return gate != null && Math.abs(feet.getY() - gate.getY()) <= GATE_STOREY
                && gate.distSqr(feet) <= GATE_RANGE * GATE_RANGE;
    }

    private static int locate(CommandSourceStack source) {
        ServerLevel before = source.getServer().getLevel(DreamDirector.OLD_WORLD_LEVEL);
        if (before == null || structure(before) == null) {
            source.sendFailure(Component
                    .literal("Davi's mine: The Before is not available."));
            return 0;
        }
        // The search starts from the caller's position inside The Before; otherwise it starts from
        // that level's spawn.
        BlockPos from = source.getLevel() == before
                ? BlockPos.containing(source.getPosition())
                : before.getSharedSpawnPos();
        Found found = locator.apply(before, from);
        // Compared by identity against the sentinel instance, not by value.
        if (found == PENDING) {
            source.sendSuccess(() -> Component.literal(
                    "Davi's mine: searching in the background (once per world). Run it again in a little while."), false);
            // Returns success while pending, so the caller is told to retry rather than that it
            // failed.
            return 1;
        }
        if (found == null) {
            source.sendFailure(Component
                    .literal("Davi's mine: none within " + SEARCH_RADIUS_CHUNKS + " chunks of "
                            + from.getX() + " " + from.getZ()));
            return 0;
        }
        // Y 0 means the shed was not generated yet (direction only).
        boolean generated = found.shed().getY() != 0;
        BlockPos shown = found.shed();
        String text = shown.getX() + " "
                + (generated ? shown.getY() : "~") + " " + shown.getZ();
        var link = Component.literal(text)
                .withStyle(Style.EMPTY
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent(
                                ClickEvent.Action.SUGGEST_COMMAND,
                                "/execute in last_seen:old_world"
                                        + " run tp @s " + shown.getX() + " "
                                        + (generated ? shown.getY() : 80) + " " + shown.getZ())));
        source.sendSuccess(() -> Component.literal("Davi's mine (The Before), shed: ")
                .append(link).append(Component.literal(
                        generated ? " - 6 levels down, the sealed hall near the bedrock" : " - not generated yet")), false);
        return 1;
    }
}
