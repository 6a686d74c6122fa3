/*
 * Runs the server side of the non-story dream kinds, keeping one mutable Run per session in the
 * static RUNS map, keyed by session id. begin builds a run and does the setup for its kind, such
 * as spawning figures, carts, items or a tree. tick is then called with the game time, runs at
 * most once per game tick, and dispatches to the handler for the run's kind. A handler ends its
 * dream by setting wakeAt; from then on only the finale step runs until the wake. end and prune
 * remove runs, free their forced chunk tickets and clear entities, while ensureBuilt, place,
 * prepare and sweep stamp and reset the arena blocks.
 */
package br.com.brivodex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Server logic for the non-story dream variants. */
public final class DreamVariants {
    /**
     * Sends the block changes to clients but skips neighbour shape updates, so stamped template
     * blocks keep the states the template gives them.
     */
    static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
    /** Number of arena placements performed. */
    public static final AtomicInteger BUILDS = new AtomicInteger();

    // --- House and Field -----------------------------------------------------

    // House center, bed head, and the chest, furnace and crafting blocks.
    static final int[] HOUSE_CENTER = { 22, 1, 22 };
    /**
     * Arena-relative offset of the bed head; showSleeper lays the figure at this cell's centre,
     * 0.6875 above its floor.
     */
    static final int[] BED_HEAD = { 22, 1, 23 };
    /**
     * Index 0 is the chest, 1 the furnace and 2 the crafting block; resetHouse uses the same chest
     * and furnace offsets, and the station numbers in houseVisits index this array.
     */
    static final int[][] HOUSE_BLOCKS = { { 19, 1, 25 }, { 25, 1, 19 }, { 19, 1, 19 } };
    /** Standing points at the chest, furnace and crafting blocks, then the final spot. */
    static final int[][] HOUSE_STATIONS = { { 20, 1, 25 }, { 25, 1, 20 }, { 19, 1, 20 }, { 23, 1, 23 } };

    // Center of the plaza the crowd faces.
    static final int[] PLAZA_CENTER = { 43, 15, 119 };
    /** Ticks after which the crowd closes in regardless. */
    static final long SERVER_SCARE_TICKS = 4800;

    // --- The quarry ----------------------------------------------------------

    static final int MINE_X = 10;
    /**
     * The cart rail lies at MINE_FLOOR + 1 and the finale cameo rises from MINE_FLOOR - 2.
     */
    static final int MINE_FLOOR = 10;
    /**
     * The cart shuttles between z offsets CART_Z0 and CART_Z1. A player whose z falls to END_Z's
     * block plus one has reached the end, and MINE_CAMEO_Z is where the cameo appears in the
     * water.
     */
    static final int CART_Z0 = 32, CART_Z1 = 46, END_Z = 4, MINE_CAMEO_Z = 14;

    // --- Dark room -----------------------------------------------------------

    static final int[] LANTERN = { 10, 13, 1 };
    /** Wall torches along the left and right walls, then the far wall. */
    static final int[][] ROOM_TORCHES = { { 1, 3, 3 }, { 1, 3, 6 }, { 1, 3, 9 },
            { 9, 3, 3 }, { 9, 3, 6 }, { 9, 3, 9 }, { 5, 3, 1 } };
    /**
     * Parallel to ROOM_TORCHES: entry i gives the facing of torch i, so both arrays must keep the
     * same length and order.
     */
    static final Direction[] ROOM_TORCH_FACING = { Direction.EAST, Direction.EAST, Direction.EAST,
            Direction.WEST, Direction.WEST, Direction.WEST, Direction.SOUTH };
    /**
     * The cameo appears at this corner once every torch is out.
     */
    static final int[] ROOM_CORNER = { 9, 1, 1 };
    /**
     * Fifty ticks after darkness a level-8 light block goes here; prepare and end remove it.
     */
    static final int[] ROOM_LIGHT = { 8, 3, 1 };

    // --- Endless field -------------------------------------------------------

    static final int[] FIELD_CENTER = { 45, 1, 45 };
    /**
     * Half-width of the square around the field centre that the tree is clamped to.
     */
    static final int FIELD_TREE_LIMIT = 41;
    /**
     * A player farther than this from the field centre is moved back to radius 16 on the same
     * bearing.
     */
    static final double FIELD_WRAP = 24;
    /**
     * The tree moves once the player comes within TREE_NEAR, or TREE_NEAR - 6 while looking at it,
     * and is placed TREE_FAR blocks away.
     */
    static final double TREE_NEAR = 36, TREE_FAR = 46;
    /** Follow distances behind the player, by stage. */
    static final double[] FOLLOW = { 9, 6, 3.5 };

    /**
     * Mutable state of one session; only the fields for the run's kind are used. lastTick starts
     * at Long.MIN_VALUE so the first tick is always processed, and wakeAt stays -1 until a handler
     * schedules the wake.
     */
    static final class Run {
        final UUID session; final DreamKind kind; final BlockPos arena; final long start;
        long lastTick = Long.MIN_VALUE;
        long wakeAt = -1; boolean finale;
        /** The latest in-bounds position; used to pull an errant player back in. */
        Vec3 lastInBounds;
        /**
         * UUIDs of every entity this run spawned through spawnFigure, spawnCameo and the cart and
         * item setup.
         */
        final List<UUID> entities = new ArrayList<>();
        // outside
        final List<BlockPos> housePath = new ArrayList<>();
        /**
         * Station order of the figure's rounds: a shuffle of 0, 1 and 2 plus a fourth entry that
         * differs from the third.
         */
        final List<Integer> houseVisits = new ArrayList<>();
        /**
         * pathStep indexes housePath and visit indexes houseVisits; both advance together when a
         * station's work ends.
         */
        int pathStep, visit, workTicks, seenTicks;
        /** Consecutive watched ticks, stares so far, and the remaining head-turn pause. */
        int stareTicks, stareCount, starePause;
        /**
         * furnaceUntil is -1 until the figure first works the furnace; afterwards the furnace
         * stays lit while the game time is below it.
         */
        boolean working, chestOpen; long furnaceUntil = -1; boolean sleeperShown;
        UUID sleeper;
        // server
        final List<UUID> crowd = new ArrayList<>();
        /** Walkable cells of the station, built on first use. */
        StationCrowd station;
        /** Who each figure watches, and until when. */
        final Map<UUID, UUID> gaze = new HashMap<>();
        /**
         * Game time at which each figure picks a new neighbour to watch.
         */
        final Map<UUID, Long> gazeUntil = new HashMap<>();
        /** Where the player stands when the crowd closes in — fixed for the whole surround. */
        Vec3 frozenAt;
        /**
         * Each crowd member's last position on a walk cell, first its spawn spot; a stray is sent
         * back to it.
         */
        final Map<UUID, Vec3> safeCrowd = new HashMap<>();
        /**
         * Chunks this run holds with FORCED tickets; releaseTickets removes them with the same
         * distance and value they were added with.
         */
        final List<ChunkPos> held = new ArrayList<>();
        /**
         * Direction of the mine cart along z, +1 or -1; it starts toward -z.
         */
        UUID cart; double cartDir = -1;
        // room: whether each torch still burns, the player's turn integral, and the pacing stamps
        final boolean[] lit = new boolean[ROOM_TORCHES.length];
        /**
         * lastYaw is NaN until the first room tick so no turn is counted then. darkAt stays -1
         * until the last torch goes out.
         */
        float lastYaw = Float.NaN; double turn; long lastRemoval, darkAt = -1; boolean pendingRemoval;
        // field: where the tree stands and the follower's progress.
        BlockPos tree; Vec3 lastPos; Vec3 moveDir; double stepDist, walked; int stage; long lastTurn;
        /**
         * -1 means the player is currently facing the follower, or no follower exists.
         */
        long awaySince = -1; // when the player stopped facing the current follower
        /**
         * figureAt is the game time the current follower appeared.
         */
        long figureAt; UUID figure;
        /**
         * fieldCameoEntity caches the field cameo; fieldCameo is its UUID and is used for the
         * lookup once the cached entity is removed.
         */
        UUID fieldCameo; Apparition fieldCameoEntity; boolean fieldCameoShown;
        Run(UUID session, DreamKind kind, BlockPos arena, long start) {
            this.session = session; this.kind = kind; this.arena = arena; this.start = start;
        }
        /**
         * Counts the torches still marked lit; zero means the room has gone dark.
         */
        int litCount() { int n = 0; for (boolean b : lit) if (b) n++; return n; }
    }

    /**
     * Filled by begin and emptied by end and prune; entries whose session no longer exists stay
     * until prune runs.
     */
    static final Map<UUID, Run> RUNS = new HashMap<>();
    /** How far a player may stray from the arena before it counts as out of bounds. */
    static final double BOUNDS_MARGIN = 48, BOUNDS_UP = 50, BOUNDS_DOWN = 40;
    private DreamVariants() { }

    /**
     * Looks up the player's current session id in the saved data; returns null when there is no
     * session or when no run is stored for it.
     */
    static Run run(ServerPlayer player) {
        UUID id = DreamSavedData.get(player.server).player(player.getUUID()).sessionId();
        return id == null ? null : RUNS.get(id);
    }

    // --- Arena stamping ------------------------------------------------------

    /** Stamp the arena once per variant version; returns whether it was placed. */
    static boolean ensureBuilt(ServerLevel level, DreamSavedData data, int arenaIndex,
            DreamKind kind, BlockPos arena) {
        // A matching stored version means the arena already holds this variant, so nothing is
        // placed.
        if (data.arenaVariantVersion(arenaIndex, kind) == kind.version) {
            return false;
        }
        // Placing before marking means that if placement throws, the version is not recorded and
        // the next call tries again.
        place(level, kind, arena);
        data.markArenaVariant(arenaIndex, kind, kind.version);
        return true;
    }

    /** Place the arena's structure. */
    static void place(ServerLevel level, DreamKind kind, BlockPos arena) {
        // The house-field kind is built by its own job instead of a template; release runs in
        // finally so it happens even when finish throws.
        if (kind == DreamKind.HOUSE_FIELD) {
            HouseDream.Build job = new HouseDream.Build(level, arena);
            try { job.finish(); } finally { job.release(); }
            BUILDS.incrementAndGet();
            return;
        }
        // Every other kind needs a template, and a missing one aborts with an exception rather
        // than leaving a half-built arena.
        Optional<StructureTemplate> template = level.getStructureManager().get(kind.template);
        if (template.isEmpty()) {
            throw new IllegalStateException("Dream template is missing: " + kind.template);
        }
        BlockPos corner = kind.at(arena, 0, 0, 0);
        // The station's walkable cells depend on its blocks, so the cached cells are invalidated
        // before the blocks are replaced.
        if (kind == DreamKind.SERVER) {
            // Drop cached station data before rebuilding.
            StationCrowd.invalidate(level, arena);
            TemplateBuild job = new TemplateBuild(level, kind.template, corner);
            try { job.finish(); } finally { job.release(); }
        } else {
            // Entities stored in the template are ignored, so the arena only gets its blocks; the
            // dream entities are spawned by begin.
            template.get().placeInWorld(level, corner, corner,
                    new StructurePlaceSettings().setIgnoreEntities(true), level.getRandom(), FLAGS);
        }
        // Counted for both the template kinds and the house-field job.
        BUILDS.incrementAndGet();
    }

    /**
     * Clear leftover dream entities before a fresh session and restore interiors that a prior
     * run changed in place (house furnace and chest, room torches and light).
     */
    static void prepare(ServerLevel level, DreamKind kind, BlockPos arena) {
        // Entities are cleared first, then the blocks that an earlier run changed in place are
        // restored.
        sweep(level, kind, arena);
        if (kind == DreamKind.OUTSIDE) {
            resetHouse(level, kind, arena);
        }
        // All torches are put back and the dark-room light is taken out, so a new room run always
        // starts lit.
        if (kind == DreamKind.ROOM) {
            for (int i = 0; i < ROOM_TORCHES.length; i++) {
                setRoomTorch(level, kind, arena, i, true);
            }
            removeRoomLight(level, kind, arena);
        }
    }

    /**
     * Discard every dream entity (figures, apparitions, items, carts) near the arena and return
     * how many were removed.
     */
    static int sweep(ServerLevel level, DreamKind kind, BlockPos arena) {
        // The field uses a 70-block margin around its footprint and every other kind uses 6.
        int margin = kind == DreamKind.FIELD ? 70 : 6;
        // The box is widened by the margin and then clipped so its x and z never drop below the
        // arena origin or pass origin + 512, and it spans from 24 below to 40 above the arena's y.
        BlockPos min = kind.at(arena, -margin, -4, -margin);
        AABB box = new AABB(Math.max(min.getX(), arena.getX()), arena.getY() - 24,
                Math.max(min.getZ(), arena.getZ()),
                Math.min(min.getX() + kind.sizeX + 2 * margin, arena.getX() + 512),
                arena.getY() + 40, Math.min(min.getZ() + kind.sizeZ + 2 * margin, arena.getZ() + 512));
        // Any run still ticking on this arena has its chest and furnace flags cleared, so it does
        // not light the furnace again after the reset.
        if (kind == DreamKind.OUTSIDE) {
            resetHouse(level, kind, arena);
            for (Run run : RUNS.values()) {
                if (run.kind == kind && run.arena.equals(arena)) {
                    run.chestOpen = false;
                    run.furnaceUntil = -1;
                }
            }
        }
        int removed = 0;
        // Only the four matched classes are removed, so players and other mobs in the box are
        // untouched, while any item entity there goes, dream-spawned or not.
        for (Entity e : level.getEntitiesOfClass(Entity.class, box, candidate ->
                candidate instanceof FriendEntity || candidate instanceof Apparition
                        || candidate instanceof ItemEntity || candidate instanceof AbstractMinecart)) {
            e.discard();
            removed++;
        }
        return removed;
    }

    /**
     * getChunkAt loads the chunk, or generates it, synchronously, so the block reads and entity
     * adds that follow act on a loaded chunk.
     */
    private static void loadChunk(ServerLevel level, BlockPos pos) {
        level.getChunkAt(pos);
    }

    // --- In-place blocks -----------------------------------------------------

    private static BlockState roomTorchState(int i) {
        // Each torch is the old wall torch turned to the facing stored at the same index.
        return OldBlocks.OLD_WALL_TORCH.get().defaultBlockState().setValue(WallTorchBlock.FACING, ROOM_TORCH_FACING[i]);
    }

    static BlockPos roomTorchPos(DreamKind kind, BlockPos arena, int i) {
        return kind.at(arena, ROOM_TORCHES[i][0], ROOM_TORCHES[i][1], ROOM_TORCHES[i][2]);
    }

    /**
     * Block states are shared instances, so comparing references detects a difference; the block
     * is only set when it must change.
     */
    private static void setRoomTorch(ServerLevel level, DreamKind kind, BlockPos arena, int i, boolean on) {
        BlockPos pos = roomTorchPos(kind, arena, i);
        BlockState wanted = on ? roomTorchState(i) : Blocks.AIR.defaultBlockState();
        if (level.getBlockState(pos) != wanted) {
            level.setBlock(pos, wanted, Block.UPDATE_ALL);
        }
    }

    /**
     * Only a light block is removed; anything else at that position is left alone.
     */
    private static void removeRoomLight(ServerLevel level, DreamKind kind, BlockPos arena) {
        BlockPos pos = kind.at(arena, ROOM_LIGHT[0], ROOM_LIGHT[1], ROOM_LIGHT[2]);
        if (level.getBlockState(pos).is(Blocks.LIGHT)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    // --- Per-session setup ---------------------------------------------------

    static Run begin(ServerPlayer player, DreamSavedData.PlayerDream state, DreamKind kind, BlockPos arena, long now) {
        // The run is registered before the kind-specific setup, so it stays in RUNS even when that
        // setup returns early, for example when the outside figure fails to spawn.
        ServerLevel level = player.serverLevel();
        Run run = new Run(state.sessionId(), kind, arena, now);
        RUNS.put(run.session, run);
        switch (kind) {
            case OUTSIDE -> beginOutside(level, run);
            case SERVER -> beginServer(level, player, run);
            case MINE -> beginMine(level, run);
            // The first torch removal is timed from the start of the run, and every torch begins
            // marked lit.
            case ROOM -> { run.lastRemoval = now; Arrays.fill(run.lit, true); }
            case FIELD -> beginField(level, player, run);
            case HOUSE_FIELD -> HouseDream.begin(level, player, run);
            default -> { }
        }
        return run;
    }

    /** Release every run's forced chunk tickets. */
    static void releaseStationTickets(MinecraftServer server) {
        // Without the dream level there are no tickets to release.
        ServerLevel level = server.getLevel(DreamDirector.DREAM_LEVEL);
        if (level == null) {
            return;
        }
        // The runs stay in RUNS; only their tickets are dropped, and since held is cleared a
        // second call does nothing.
        for (Run run : RUNS.values()) {
            releaseTickets(level, run);
        }
    }

    /** Release one run's forced chunk tickets. */
    private static void releaseTickets(ServerLevel level, Run run) {
        // The distance 2 and the chunk used as ticket value match every addRegionTicket call in
        // this class, which removeRegionTicket needs to find the same ticket.
        for (ChunkPos chunk : run.held) {
            level.getChunkSource().removeRegionTicket(TicketType.FORCED, chunk, 2, chunk);
        }
        run.held.clear();
    }

    /** Drop runs whose session is no longer active, releasing their tickets. */
    static void prune(MinecraftServer server) {
        // removeIf on the values view removes entries from RUNS itself. Runs of inactive sessions
        // are dropped even when the dream level is missing, just without releasing their tickets.
        ServerLevel level = server.getLevel(DreamDirector.DREAM_LEVEL);
        DreamSavedData data = DreamSavedData.get(server);
        RUNS.values().removeIf(run -> {
            if (data.sessionActive(run.session)) {
                return false;
            }
            if (level != null) {
                releaseTickets(level, run);
            }
            return true;
        });
    }

    /** Tear down a finished session: the tree, entities, tickets and the room light. */
    static void end(MinecraftServer server, DreamSavedData.PlayerDream state, BlockPos arena) {
        // The run is removed from RUNS before the story check, so story sessions also lose any run
        // stored under their id.
        DreamKind kind = state.dreamKind();
        UUID id = state.sessionId();
        Run run = id == null ? null : RUNS.remove(id);
        if (kind.story()) {
            return;
        }
        ServerLevel level = server.getLevel(DreamDirector.DREAM_LEVEL);
        if (level == null) {
            return;
        }
        if (run != null && run.kind == DreamKind.OUTSIDE) {
            run.chestOpen = false;
            run.furnaceUntil = -1;
        }
        // The tree blocks are cleared before the entity sweep, since the tree is made of blocks
        // and the sweep only removes entities.
        if (run != null && run.kind == DreamKind.FIELD && run.tree != null) {
            setTree(level, run.tree, false);
        }
        // The sweep uses the state's kind, so it also runs when no run was stored.
        sweep(level, kind, arena);
        if (run != null) {
            releaseTickets(level, run);
        }
        // The room light is removed here, but torches are only restored by prepare before the next
        // session.
        if (kind == DreamKind.ROOM) {
            removeRoomLight(level, kind, arena);
        }
    }

    // --- The tick ------------------------------------------------------------

    static void tick(ServerPlayer player, DreamSavedData.PlayerDream state, long now) {
        // Nothing happens for story dreams, inactive sessions, players outside the dream dimension
        // or sessions with no arena.
        DreamKind kind = state.dreamKind();
        if (kind.story() || !state.active() || !player.serverLevel().dimension().equals(DreamDirector.DREAM_LEVEL)
                || state.arenaIndex < 0) {
            return;
        }
        Run run = RUNS.get(state.sessionId());
        // The rebuilt run starts at the current game time, so its elapsed time restarts from zero;
        // leftover entities are swept first so the fresh setup does not duplicate them.
        if (run == null) { // Runtime state was lost; rebuild the run.
            BlockPos arena = DreamDirector.arenaOrigin(state.arenaIndex);
            sweep(player.serverLevel(), kind, arena);
            run = begin(player, state, kind, arena, now);
        }
        // Process each game tick at most once per run.
        if (now <= run.lastTick) {
            return;
        }
        run.lastTick = now;
        // Once a wake is scheduled only the finale step runs. For example, finale at 1000 with 50
        // ticks wakes the player on the tick where now reaches 1050.
        if (run.wakeAt >= 0) {
            continueFinale(player, run);
            if (now >= run.wakeAt) {
                DreamDirector.wakeFromApparition(player);
            }
            return;
        }
        // The field wakes as soon as the player passes its outer bounds with no margin, instead of
        // being pulled back.
        if (kind == DreamKind.FIELD && outOfBounds(kind, run.arena, player.position())) {
            run.wakeAt = now;
            return;
        }
        // The field and the station handle leaving themselves; other dreams pull the player back.
        if (kind != DreamKind.SERVER && kind != DreamKind.FIELD) {
            // A margin of 3 shrinks the outer bounds, so the player is pulled back 3 blocks before
            // the full limit, and only positions inside that smaller box are stored as
            // lastInBounds.
            if (outOfBounds(kind, run.arena, player.position(), 3)) {
                // Return to the last in-bounds position, or the spawn if there is none yet.
                Vec3 position = run.lastInBounds == null ? Vec3.atBottomCenterOf(kind.spawn(run.arena))
                        : run.lastInBounds;
                // Gliding stops, velocity is zeroed and fall distance reset so the teleport does
                // not carry momentum or cause fall damage.
                player.stopFallFlying();
                player.teleportTo(player.serverLevel(), position.x, position.y, position.z,
                        player.getYRot(), player.getXRot());
                player.setDeltaMovement(Vec3.ZERO);
                player.fallDistance = 0;
                return;
            }
            // Recorded only after the bounds check passes, so the stored point always lies inside
            // the shrunk bounds.
            run.lastInBounds = player.position();
        }
        // elapsed counts from the run's start, which a rebuilt run resets to the rebuild tick.
        long elapsed = now - run.start;
        ServerLevel level = player.serverLevel();
        switch (kind) {
            case OUTSIDE -> tickOutside(level, player, run, now, elapsed);
            case SERVER -> tickServer(level, player, run, now, elapsed);
            case MINE -> tickMine(level, player, run, now, elapsed);
            case ROOM -> tickRoom(level, player, run, now, elapsed);
            case FIELD -> tickField(level, player, run, now, elapsed);
            case HOUSE_FIELD -> HouseDream.tick(player, run, now, elapsed);
            default -> { }
        }
    }

    /** Whether a position lies outside the arena and its margins. */
    static boolean outOfBounds(DreamKind kind, BlockPos arena, Vec3 p) {
        return outOfBounds(kind, arena, p, 0);
    }

    /**
     * House-field positions outside its own footprint, shrunk by the margin, are out at once.
     * Every kind is also checked against the footprint widened by BOUNDS_MARGIN and the vertical
     * limits. For example, with min x 1000, sizeX 64 and margin 3, x below 955 or above 1109 is
     * out.
     */
    private static boolean outOfBounds(DreamKind kind, BlockPos arena, Vec3 p, double margin) {
        BlockPos min = kind.at(arena, 0, 0, 0);
        if (kind == DreamKind.HOUSE_FIELD && (p.x < min.getX() + margin || p.x >= min.getX() + kind.sizeX - margin
                || p.z < min.getZ() + margin || p.z >= min.getZ() + kind.sizeZ - margin)) {
            return true;
        }
        return p.x < min.getX() - BOUNDS_MARGIN + margin
                || p.x > min.getX() + kind.sizeX + BOUNDS_MARGIN - margin
                || p.z < min.getZ() - BOUNDS_MARGIN + margin
                || p.z > min.getZ() + kind.sizeZ + BOUNDS_MARGIN - margin
                || p.y > arena.getY() + kind.sizeY + BOUNDS_UP - margin
                || p.y < arena.getY() - BOUNDS_DOWN + margin;
    }

    /** During the station finale, hold the player in place and keep the crowd facing them. */
    private static void continueFinale(ServerPlayer player, Run run) {
        // Only the station has a finale hold. Each tick the player is dismounted, stopped and put
        // back on frozenAt, and the crowd is snapped to face them.
        if (run.kind == DreamKind.SERVER) {
            player.stopRiding();
            player.setDeltaMovement(Vec3.ZERO);
            if (run.frozenAt != null) {
                player.teleportTo(run.frozenAt.x, run.frozenAt.y, run.frozenAt.z);
            }
            trackCrowd(player.serverLevel(), player, run, true, 0);
        }
    }

    /** Schedule waking after the given number of ticks. */
    private static void finale(Run run, long now, int ticks) {
        // The finale flag is set here; tick sees wakeAt and runs only continueFinale until the
        // wake.
        run.finale = true;
        run.wakeAt = now + ticks;
    }

    /**
     * Block centre horizontally, at the block's bottom y.
     */
    private static Vec3 flat(BlockPos pos) { return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5); }

    /** Minecraft yaw for a horizontal direction (yaw 0 faces +Z). */
    private static double yawTo(double dx, double dz) { return Math.toDegrees(Math.atan2(dz, dx)) - 90; }

    /** Set rotation, head and body yaw together. */
    private static void face(Entity e, float yaw) {
        // Setting rotation, head and body yaw together stops a living entity's body from lagging
        // behind its head.
        e.setYRot(yaw);
        e.setYHeadRot(yaw);
        if (e instanceof LivingEntity living) {
            living.setYBodyRot(yaw);
        }
    }

    /** Spawn a statue figure of the given kind and skin; null if it could not be added. */
    private static FriendEntity spawnFigure(ServerLevel level, Run run, FriendEntity.Kind kind, int skin,
            double x, double y, double z, float yaw) {
        // Each figure kind maps to its own registered entity type.
        DeferredHolder<EntityType<?>, EntityType<FriendEntity>> type = switch (kind) {
            case DAVI -> LastSeen.DAVI;
            case LIA -> LastSeen.LIA;
            case RAFA -> LastSeen.RAFA_07;
        };
        // create can return null, in which case nothing is spawned.
        FriendEntity figure = type.get().create(level);
        if (figure == null) {
            return null;
        }
        // The statue state, skin and facing are set before the entity is added, so it enters the
        // world already configured.
        figure.makeStatue();
        figure.setSkin(skin);
        figure.moveTo(x, y, z, yaw, 0);
        face(figure, yaw);
        // The chunk is loaded first so addFreshEntity has a loaded chunk to put the figure in.
        loadChunk(level, BlockPos.containing(x, y, z));
        if (!level.addFreshEntity(figure)) {
            return null;
        }
        // Only successfully added figures are recorded in the run.
        run.entities.add(figure.getUUID());
        return figure;
    }

    private static Apparition spawnCameo(ServerLevel level, ServerPlayer player, Run run,
            double x, double y, double z, int displayTicks) {
        // Returns null if creation or adding fails; the yaw is toward the player at spawn time.
        Apparition caedes = LastSeen.APPARITION.get().create(level);
        if (caedes == null) {
            return null;
        }
        caedes.moveTo(x, y, z, (float) yawTo(player.getX() - x, player.getZ() - z), 0);
        // Binds the cameo to this player for the given number of display ticks.
        caedes.beginDreamCameo(player.getUUID(), displayTicks);
        face(caedes, caedes.getYRot());
        loadChunk(level, BlockPos.containing(x, y, z));
        // A FORCED ticket keeps the cameo's chunk loaded; the held check adds it at most once per
        // chunk per run. It is taken before the add, so a failed add still leaves the ticket in
        // held, where releaseTickets frees it.
        ChunkPos chunk = new ChunkPos(BlockPos.containing(x, y, z));
        if (!run.held.contains(chunk)) {
            level.getChunkSource().addRegionTicket(TicketType.FORCED, chunk, 2, chunk);
            run.held.add(chunk);
        }
        if (!level.addFreshEntity(caedes)) {
            return null;
        }
        run.entities.add(caedes.getUUID());
        return caedes;
    }

    /**
     * A null id or an entity that is already gone is ignored.
     */
    private static void discard(ServerLevel level, UUID id) {
        if (id == null) {
            return;
        }
        Entity e = level.getEntity(id);
        if (e != null) {
            e.discard();
        }
    }

    /**
     * A null player argument means no player is excluded, so every listener in range hears it, in
     * the ambient category.
     */
    private static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.AMBIENT, volume, pitch);
    }

    /**
     * Heartbeat and cave ambience at the player's position; the dream endings that use it play it
     * once.
     */
    private static void heartbeat(ServerLevel level, ServerPlayer player) {
        sound(level, player.position(), SoundEvents.WARDEN_HEARTBEAT, 2.4f, 0.72f);
        sound(level, player.position(), SoundEvents.AMBIENT_CAVE.value(), 1.6f, 0.7f);
    }

    // --- Outside the house ---------------------------------------------------

    static BlockPos houseBlock(Run run, int station) {
        // Uses y = 1 rather than the array's y, which is 1 for every entry.
        return run.kind.at(run.arena, HOUSE_BLOCKS[station][0], 1, HOUSE_BLOCKS[station][2]);
    }

    static BlockPos houseStation(Run run, int station) {
        return run.kind.at(run.arena, HOUSE_STATIONS[station][0], 1, HOUSE_STATIONS[station][2]);
    }

    /**
     * Does nothing unless the block is a furnace whose LIT value differs, so calling it every tick
     * only writes on a change.
     */
    private static void furnace(ServerLevel level, BlockPos pos, boolean lit) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof AbstractFurnaceBlock
                && state.getValue(AbstractFurnaceBlock.LIT) != lit) {
            level.setBlock(pos, state.setValue(AbstractFurnaceBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    /**
     * The furnace is put out and the old chest re-checks its open state; these are the blocks the
     * outside run changes.
     */
    private static void resetHouse(ServerLevel level, DreamKind kind, BlockPos arena) {
        furnace(level, kind.at(arena, 25, 1, 19), false);
        BlockPos chest = kind.at(arena, 19, 1, 25);
        if (level.getBlockEntity(chest) instanceof OldChestBlockEntity old) old.recheckOpen();
    }

    /** A cell the figure can stand in: no collision at feet or head. */
    private static boolean freeHouseCell(ServerLevel level, BlockPos pos) {
        // Both the cell and the cell above must have empty collision shapes so a two-block-tall
        // figure fits.
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty();
    }

    /** Breadth-first path between two cells of the 7x7 house interior; empty if unreachable. */
    private static List<BlockPos> housePath(ServerLevel level, Run run, BlockPos from, BlockPos to) {
        // Breadth-first search in which parents doubles as the visited set; from maps to itself so
        // the walk back stops there.
        HashMap<BlockPos, BlockPos> parents = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        parents.put(from, from);
        queue.add(from);
        BlockPos min = run.kind.at(run.arena, 19, 1, 19);
        // The search ends early once the target is reached, or when no cells are left to expand.
        while (!queue.isEmpty() && !parents.containsKey(to)) {
            BlockPos p = queue.remove();
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos q = p.relative(dir);
                // Only cells inside the 7x7 square from offset (19,1,19) to (25,1,25) are
                // expanded, and the target itself must be a free cell.
                if (q.getX() >= min.getX() && q.getX() <= min.getX() + 6
                        && q.getZ() >= min.getZ() && q.getZ() <= min.getZ() + 6
                        && !parents.containsKey(q) && freeHouseCell(level, q)) {
                    parents.put(q, p);
                    queue.add(q);
                }
            }
        }
        // The path excludes from and includes to. When from equals to, the walk-back loop stops at
        // once and the path is empty.
        ArrayList<BlockPos> path = new ArrayList<>();
        if (!parents.containsKey(to)) {
            return path;
        }
        for (BlockPos p = to; !p.equals(from); p = parents.get(p)) {
            path.add(p);
        }
        Collections.reverse(path);
        return path;
    }

    private static void beginOutside(ServerLevel level, Run run) {
        // Seeding from the session UUID makes the visit order the same for a session each time its
        // run is rebuilt.
        Random random = new Random(run.session.getMostSignificantBits() ^ run.session.getLeastSignificantBits());
        run.houseVisits.addAll(List.of(0, 1, 2));
        Collections.shuffle(run.houseVisits, random);
        int last = run.houseVisits.get(2);
        // The fourth visit never repeats the third. For example, with a third station of 2 and
        // nextInt giving 1, it is (2+1+1)%3 = 1.
        run.houseVisits.add((last + 1 + random.nextInt(2)) % 3);
        // The figure spawns at offset (22,1,21) and each path leg starts where the previous one
        // ended.
        BlockPos from = run.kind.at(run.arena, 22, 1, 21);
        Vec3 p = flat(from);
        // Starts standing; it lies down in bed once its rounds are done.
        FriendEntity figure = spawnFigure(level, run, FriendEntity.Kind.DAVI, 0, p.x, p.y, p.z, 0);
        // Without the figure, sleeper stays null and tickOutside does nothing until the time limit
        // wakes the player.
        if (figure == null) {
            return;
        }
        run.sleeper = figure.getUUID();
        // Each station cell is appended a second time right after the path that ends on it; that
        // repeated cell is how tickOutside detects arrival and starts work.
        for (int station : run.houseVisits) {
            BlockPos to = houseStation(run, station);
            run.housePath.addAll(housePath(level, run, from, to));
            run.housePath.add(to);
            from = to;
        }
        // The last leg to the final spot gets no repeated cell, so no work starts there.
        run.housePath.addAll(housePath(level, run, from, houseStation(run, 3)));
    }

    /**
     * Visible means within 9 blocks, within about 28 degrees of the look direction (dot 0.88), and
     * with no occluding block between the eye and the target.
     */
    private static boolean seesHouseFigure(ServerLevel level, ServerPlayer player, Vec3 target) {
        Vec3 eye = player.getEyePosition();
        return eye.distanceTo(target) <= 9 && player.getLookAngle().dot(target.subtract(eye).normalize()) >= 0.88
                && clearLine(level, eye, target);
    }

    private static void tickOutside(ServerLevel level, ServerPlayer player, Run run, long now, long elapsed) {
        // The outside dream wakes when its time limit is reached, whatever stage it is in.
        if (elapsed >= run.kind.maxTicks()) {
            run.wakeAt = now;
            return;
        }
        Entity entity = run.sleeper == null ? null : level.getEntity(run.sleeper);
        if (!(entity instanceof FriendEntity figure)) {
            return;
        }
        // After the furnace was first worked, it is kept lit until furnaceUntil and turned off
        // after that.
        if (run.furnaceUntil >= 0) {
            furnace(level, houseBlock(run, 1), now < run.furnaceUntil);
        }
        if (!run.sleeperShown) {
            if (run.working) {
                int station = run.houseVisits.get(run.visit);
                // While pausing, only the head turns toward the player.
                if (run.starePause > 0) {
                    float yaw = (float) yawTo(player.getX() - figure.getX(), player.getZ() - figure.getZ());
                    figure.setYHeadRot(Mth.approachDegrees(figure.getYHeadRot(), yaw, 3));
                    run.starePause--;
                    return;
                }
                // Face the block it is working at.
                Vec3 block = flat(houseBlock(run, station));
                face(figure, (float) yawTo(block.x - figure.getX(), block.z - figure.getZ()));
                // At most two stares: being watched for 60 ticks pauses the work.
                boolean watching = run.stareCount < 2
                        && seesHouseFigure(level, player, figure.getEyePosition());
                // Any tick without a sighting resets the count, so a stare needs 60 consecutive
                // watched ticks.
                run.stareTicks = watching ? run.stareTicks + 1 : 0;
                if (run.stareTicks >= 60) {
                    run.stareTicks = 0;
                    run.stareCount++;
                    run.starePause = 40;
                    return;
                }
                // Each working tick at the furnace moves the deadline forward, so the furnace
                // stays lit 400 ticks after the work ends.
                if (station == 1) {
                    run.furnaceUntil = now + 400;
                    furnace(level, houseBlock(run, 1), true);
                }
                // Swings happen at work ticks 0, 45, 90 and 135, which is four swings over the
                // 180-tick job.
                if (run.workTicks % 45 == 0) {
                    figure.swing(InteractionHand.MAIN_HAND, true);
                    if (station == 1) sound(level, block, SoundEvents.FURNACE_FIRE_CRACKLE, 0.12f, 1);
                    if (station == 2) sound(level, block, SoundEvents.WOOD_HIT, 0.12f, 1);
                }
                // Ending the work also advances pathStep past the repeated station cell, so
                // walking resumes with the next leg.
                if (++run.workTicks >= 180) {
                    if (station == 0) {
                        run.chestOpen = false;
                        sound(level, block, LastSeenSounds.ALPHA_CHEST_CLOSE.get(), 0.18f, 1);
                    }
                    run.working = false;
                    run.visit++;
                    run.pathStep++;
                    run.stareTicks = 0;
                }
                return;
            }
            // The figure moves at most 0.11 blocks per tick straight toward the next cell; a tiny
            // distance skips the move so the yaw is not taken from a zero vector.
            if (run.pathStep < run.housePath.size()) {
                Vec3 target = flat(run.housePath.get(run.pathStep));
                Vec3 delta = target.subtract(figure.position());
                double distance = delta.length();
                if (distance > 1.0E-6) {
                    face(figure, (float) yawTo(delta.x, delta.z));
                    Vec3 step = delta.scale(Math.min(0.11, distance) / distance);
                    figure.setPos(figure.getX() + step.x, figure.getY() + step.y, figure.getZ() + step.z);
                }
                // Reaching within one step counts as arrival at the cell.
                if (distance <= 0.11) {
                    run.pathStep++;
                    // A repeated path cell marks arrival at a station and starts the work loop.
                    if (run.visit < run.houseVisits.size() && run.pathStep < run.housePath.size()
                            && run.housePath.get(run.pathStep).equals(run.housePath.get(run.pathStep - 1))) {
                        run.working = true;
                        run.workTicks = 0;
                        if (run.houseVisits.get(run.visit) == 0) {
                            run.chestOpen = true;
                            sound(level, flat(houseBlock(run, 0)), LastSeenSounds.ALPHA_CHEST_OPEN.get(), 0.18f, 1);
                        }
                    }
                }
                return;
            }
            // After its rounds the figure goes to bed only once at least 1,200 ticks have passed
            // since the start.
            if (elapsed >= 1_200) {
                showSleeper(level, run);
            }
            return;
        }
        // Keep the sleeping pose every tick.
        if (figure.getPose() != Pose.SLEEPING) {
            figure.setPose(Pose.SLEEPING);
        }
        // The target is 0.4 above the sleeping figure; the count resets on any tick without a
        // sighting.
        run.seenTicks = seesHouseFigure(level, player, figure.position().add(0, 0.4, 0)) ? run.seenTicks + 1 : 0;
        // After 20 watched ticks the cameo appears 2.5 blocks behind the player's horizontal look,
        // and the wake follows 50 ticks later; the cameo's 70 display ticks outlast that.
        if (run.seenTicks >= 20) {
            Vec3 behind = player.position().subtract(new Vec3(player.getLookAngle().x, 0,
                    player.getLookAngle().z).normalize().scale(2.5));
            spawnCameo(level, player, run, behind.x, behind.y, behind.z, 70);
            heartbeat(level, player);
            player.displayClientMessage(Component.translatable("message.last_seen.dream.outside_seen"), true);
            finale(run, now, 50);
        }
    }

    /**
     * Moves the figure onto the bed at the bed-head position and marks the sleeper as shown, which
     * switches tickOutside to the watch-for-sighting stage.
     */
    private static void showSleeper(ServerLevel level, Run run) {
        if (!(level.getEntity(run.sleeper) instanceof FriendEntity sleeper)) {
            return;
        }
        BlockPos head = run.kind.at(run.arena, BED_HEAD[0], BED_HEAD[1], BED_HEAD[2]);
        sleeper.setSleepingPos(head);
        sleeper.setPose(Pose.SLEEPING);
        sleeper.setPos(head.getX() + 0.5, head.getY() + 0.6875, head.getZ() + 0.5);
        run.sleeperShown = true;
    }

    /** Sampled line of sight, blocked by any occluding block. */
    static boolean clearLine(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // Samples about every 0.2 blocks and skips both endpoints. For a 3-block line, steps is 15
        // and points 1 to 14 are tested.
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.2));
        for (int i = 1; i < steps; i++) {
            Vec3 at = from.add(delta.scale((double) i / steps));
            BlockState state = level.getBlockState(BlockPos.containing(at));
            if (!state.isAir() && state.canOcclude()) {
                return false;
            }
        }
        return true;
    }

    // --- The abandoned station -----------------------------------------------

    /** Whether the cell is in the station's walkable set, built on first use. */
    static boolean stationCell(ServerLevel level, Run run, BlockPos p) {
        // The walkable set is built on first use and then reused for the rest of the run.
        if (run.station == null) {
            run.station = new StationCrowd(level, run);
        }
        return run.station.cells.walk().containsKey(p);
    }

    /** A walkable cell whose four horizontal neighbours are walkable too. */
    private static boolean wideStationCell(ServerLevel level, Run run, BlockPos p) {
        // The cell and all four of its horizontal neighbours must be walkable.
        if (!stationCell(level, run, p)) {
            return false;
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!stationCell(level, run, p.relative(d))) {
                return false;
            }
        }
        return true;
    }

    /** Let the station move its crowd. */
    private static void wanderCrowd(ServerLevel level, Run run, long now) {
        // No crowd movement happens until the station data exists.
        if (run.station != null) {
            run.station.tick(level, run, now);
        }
    }

    private static void beginServer(ServerLevel level, ServerPlayer player, Run run) {
        BlockPos min = run.kind.at(run.arena, 0, 0, 0);
        // A FORCED ticket is taken on every chunk covering the arena footprint. For example, min x
        // 1000 with sizeX 128 covers chunk x 62 to 70.
        for (int z = min.getZ() >> 4; z <= (min.getZ() + run.kind.sizeZ - 1) >> 4; z++) {
            for (int x = min.getX() >> 4; x <= (min.getX() + run.kind.sizeX - 1) >> 4; x++) {
                ChunkPos chunk = new ChunkPos(x, z);
                level.getChunkSource().addRegionTicket(TicketType.FORCED, chunk, 2, chunk);
                run.held.add(chunk);
            }
        }
        // The cart waits on its rail; riding it starts the surround.
        BlockPos rail = run.kind.at(run.arena, 36, 12, 70);
        // The cart sits 0.0625 above the rail block and cannot be damaged.
        Minecart cart = new Minecart(level, rail.getX() + 0.5, rail.getY() + 0.0625, rail.getZ() + 0.5);
        cart.setInvulnerable(true);
        if (level.addFreshEntity(cart)) {
            run.cart = cart.getUUID();
            run.entities.add(cart.getUUID());
        }
        // Named figures on every spawn spot but the last; Caedes takes the last.
        run.station = new StationCrowd(level, run);
        List<Vec3> spots = run.station.spawns(level);
        Vec3 center = flat(run.kind.at(run.arena, PLAZA_CENTER[0], PLAZA_CENTER[1], PLAZA_CENTER[2]));
        for (int i = 0; i < spots.size() - 1; i++) {
            Vec3 p = spots.get(i);
            // Every spawn spot must lie on a walkable cell.
            if (!stationCell(level, run, run.station.cell(run, p.x, p.z))) {
                throw new IllegalStateException("Unsafe station crowd cell: " + p);
            }
            // The spots named by DreamCrowd get their own kinds; every other spot uses the DAVI
            // kind with the skin DreamCrowd gives for that spot.
            FriendEntity.Kind kind = i == DreamCrowd.DAVI_SPOT ? FriendEntity.Kind.DAVI
                    : i == DreamCrowd.LIA_SPOT ? FriendEntity.Kind.LIA
                    : i == DreamCrowd.RAFA_SPOT ? FriendEntity.Kind.RAFA
                    : FriendEntity.Kind.DAVI;
            int skin = DreamCrowd.skinOfSpot(i);
            FriendEntity figure = spawnFigure(level, run, kind, skin, p.x, p.y, p.z,
                    (float) yawTo(center.x - p.x, center.z - p.z));
            if (figure != null) {
                // AI is turned back on after makeStatue so the station can move the figure.
                figure.setNoAi(false);
                // The spawn spot is the first safe position a stray figure is sent back to.
                run.safeCrowd.put(figure.getUUID(), p);
                figure.setCustomName(Component.literal(DreamCrowd.figureName(i)));
                figure.setCustomNameVisible(true);
                run.crowd.add(figure.getUUID());
            }
        }
        // The last spot holds the cameo. Its display time of Integer.MAX_VALUE / 2 ticks is far
        // beyond the 4800-tick surround deadline.
        Vec3 c = spots.get(spots.size() - 1);
        // Caedes hides in the crowd; its name is revealed at the surround.
        Apparition caedes = spawnCameo(level, player, run, c.x, c.y, c.z, Integer.MAX_VALUE / 2);
        if (caedes != null) {
            caedes.beginStationCrowd();
            run.safeCrowd.put(caedes.getUUID(), c);
            caedes.setMurderLook(true);
            run.crowd.add(caedes.getUUID());
        }
    }

    /** Turn crowd heads, and bodies past a limit, toward the player when snapping, else toward
     *  idle targets or neighbours. */
    private static void trackCrowd(ServerLevel level, ServerPlayer player, Run run, boolean snap, long now) {
        // Each crowd member is handled independently; entities that are missing or not mobs are
        // skipped.
        for (UUID id : run.crowd) {
            Entity e = level.getEntity(id);
            if (!(e instanceof Mob figure)) {
                continue;
            }
            // When snapping the target is the player's eyes. Otherwise it is the station's idle
            // look point for that figure if one is set, else the neighbour it watches; with no
            // target the figure is left unchanged.
            Vec3 at = snap ? player.getEyePosition()
                    : run.station != null && run.station.idleLook.containsKey(id)
                        ? run.station.idleLook.get(id) : neighbourGaze(level, run, figure, now);
            if (at == null) continue;
            float target = (float) yawTo(at.x - figure.getX(), at.z - figure.getZ());
            // The head approaches the target; the body follows once the head turns past 50 degrees.
            float head = snap ? target : Mth.approachDegrees(figure.getYHeadRot(), target, 5);
            figure.setYHeadRot(head);
            if (snap) {
                figure.setYRot(target);
                figure.setYBodyRot(target);
            }
            // The body turns 4 degrees per tick only while the head is more than 50 degrees off
            // it; when snapping it has already been set to the target.
            if (Math.abs(Mth.wrapDegrees(head - figure.yBodyRot)) > 50 || snap) {
                figure.setYBodyRot(Mth.approachDegrees(figure.yBodyRot, head, snap ? 90 : 4));
            }
            // Pitch is set from the vertical angle between the figure's eyes and the target, so
            // figures look up or down at it.
            Vec3 look = at.subtract(figure.getEyePosition());
            figure.setXRot((float) -Math.toDegrees(Math.atan2(look.y,
                    Math.sqrt(look.x * look.x + look.z * look.z))));
        }
    }

    /** Eye position of a nearby crowd member this figure watches, re-picked every 100-240 ticks. */
    private static Vec3 neighbourGaze(ServerLevel level, Run run, Mob figure, long now) {
        UUID partner = run.gaze.get(figure.getUUID());
        Entity other = partner == null ? null : level.getEntity(partner);
        // A new partner is picked when the old one is gone or its time is up.
        if (other == null || now >= run.gazeUntil.getOrDefault(figure.getUUID(), 0L)) {
            ArrayList<Entity> near = new ArrayList<>();
            for (UUID id : run.crowd) {
                Entity e = level.getEntity(id);
                // Candidates exclude the figure itself and the previous partner, so a re-pick
                // always changes partner when anyone else is available.
                if (e != null && e != figure && e != other) {
                    near.add(e);
                }
            }
            // With no other candidate the old partner is kept if it still exists; otherwise there
            // is nothing to watch.
            if (near.isEmpty()) {
                return other == null ? null : other.getEyePosition();
            }
            // One of the nearest three is chosen at random and kept for 100 to 240 ticks, since
            // nextInt(141) gives 0 to 140.
            near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(figure)));
            other = near.get(level.random.nextInt(Math.min(3, near.size())));
            run.gaze.put(figure.getUUID(), other.getUUID());
            run.gazeUntil.put(figure.getUUID(), now + 100 + level.random.nextInt(141));
        }
        return other.getEyePosition();
    }

    /** The crowd idles and looks around; riding the cart, leaving the station or running out of
     *  time starts the surround. */
    private static void tickServer(ServerLevel level, ServerPlayer player, Run run, long now, long elapsed) {
        // Crowd movement runs first, then head tracking.
        wanderCrowd(level, run, now);
        trackCrowd(level, player, run, false, now);
        Entity cart = run.cart == null ? null : level.getEntity(run.cart);
        BlockPos min = run.kind.at(run.arena, 0, 0, 0);
        // Leaving uses the exact footprint with no margin, plus 2 blocks below and sizeY above.
        // tick skips its pull-back for the station, so this check handles a player who walks out.
        boolean leaving = player.getX() < min.getX() || player.getX() >= min.getX() + run.kind.sizeX
                || player.getZ() < min.getZ() || player.getZ() >= min.getZ() + run.kind.sizeZ
                || player.getY() < min.getY() - 2 || player.getY() > min.getY() + run.kind.sizeY;
        // surround runs once, because it always sets wakeAt, and tick then runs only the finale
        // step.
        if ((cart != null && player.getVehicle() == cart) || leaving || elapsed >= SERVER_SCARE_TICKS) {
            surround(level, player, run, now);
        }
    }

    /** Standing spot for the surround: inside the arena, clear at feet and head, no fluid, on a
     *  sturdy or slab floor; null if unusable. */
    static Vec3 endingSpot(ServerLevel level, Run run, BlockPos p) {
        // A spot outside the arena footprint is rejected.
        BlockPos min = run.kind.at(run.arena, 0, 0, 0);
        if (p.getX() < min.getX() || p.getX() >= min.getX() + run.kind.sizeX
                || p.getZ() < min.getZ() || p.getZ() >= min.getZ() + run.kind.sizeZ) {
            return null;
        }
        if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                || !level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
                || !level.getFluidState(p).isEmpty()) {
            return null;
        }
        // A bottom slab counts as a floor even though its top face is not sturdy.
        BlockState floor = level.getBlockState(p.below());
        if (!floor.isFaceSturdy(level, p.below(), Direction.UP)
                && !(floor.getBlock() instanceof SlabBlock)) {
            return null;
        }
        VoxelShape shape = floor.getCollisionShape(level, p.below());
        if (shape.isEmpty()) return null;
        // The standing height is the top of the floor's collision shape. For a bottom slab under
        // p.y = 15, that is 15 - 1 + 0.5 = 14.5.
        double y = p.getY() - 1 + shape.max(Direction.Axis.Y);
        Vec3 at = new Vec3(p.getX() + 0.5, y, p.getZ() + 0.5);
        // Finally a player-sized 0.6 by 1.8 box must fit at that height.
        return level.noCollision(new AABB(at.x - 0.3, y, at.z - 0.3, at.x + 0.3, y + 1.8, at.z + 0.3))
                ? at : null;
    }

    static void surround(ServerLevel level, ServerPlayer player, Run run, long now) {
        // The position comes from the vehicle when riding; the cart is then dismounted and
        // discarded.
        BlockPos near = player.getVehicle() == null ? player.blockPosition() : player.getVehicle().blockPosition();
        player.stopRiding();
        discard(level, run.cart);
        // Search on the plaza floor level.
        BlockPos feet = run.kind.at(run.arena, 0, 15, 0);
        BlockPos wanted = new BlockPos(player.getBlockX(), feet.getY(), player.getBlockZ());
        BlockPos center = null;
        int nearby = 0;
        // Counts usable spots in the ring 2 to 5 blocks from the player's own position.
        for (int dz = -5; dz <= 5; dz++) {
            for (int dx = -5; dx <= 5; dx++) {
                double radius = Math.hypot(dx, dz);
                if (radius >= 2 && radius <= 5 && endingSpot(level, run, near.offset(dx, 0, dz)) != null)
                    nearby++;
            }
        }
        // Use the player's own spot if the ring around it fits the crowd; otherwise search the
        // station for the nearest open cell.
        if (endingSpot(level, run, near) != null && nearby >= run.crowd.size()) center = near;
        double best = Double.MAX_VALUE;
        // Otherwise every cell of the plaza area is scanned at y 15. Cells no nearer than the best
        // so far are skipped before the costlier checks.
        if (center == null) for (int z = 50; z <= 214; z++) {
            for (int x = 14; x <= 115; x++) {
                BlockPos p = run.kind.at(run.arena, x, 15, z);
                double d = p.distSqr(wanted);
                if (d >= best || !wideStationCell(level, run, p)) {
                    continue;
                }
                int ring = 0;
                boolean open = true;
                for (int dz = -5; dz <= 5; dz++) {
                    for (int dx = -5; dx <= 5; dx++) {
                        double radius = Math.hypot(dx, dz);
                        boolean safe = stationCell(level, run, p.offset(dx, 0, dz));
                        // A candidate needs every cell within radius 4 walkable and at least one
                        // ring cell per crowd member.
                        if (radius <= 4 && !safe) open = false;
                        if (radius >= 2 && radius <= 5 && safe) ring++;
                    }
                }
                if (open && ring >= run.crowd.size() && d < best) {
                    center = p;
                    best = d;
                }
            }
        }
        // With no suitable centre, the player wakes right away without a surround.
        if (center == null) {
            run.wakeAt = now; // no room for the surround: wake instead
            return;
        }
        Vec3 c = endingSpot(level, run, center);
        if (c == null) {
            run.wakeAt = now;
            return;
        }
        // The player is moved to the centre and that point is stored, so continueFinale holds them
        // there every tick.
        player.teleportTo(c.x, c.y, c.z);
        run.frozenAt = c;
        HashSet<BlockPos> used = new HashSet<>();
        for (int i = 0; i < run.crowd.size(); i++) {
            Entity e = level.getEntity(run.crowd.get(i));
            if (e == null) continue;
            // Member i aims at angle i/n of a full turn, 3 blocks out. With four members the aims
            // are (3,0), (0,3), (-3,0) and (0,-3), and each takes the nearest free usable ring
            // cell.
            double a = (i * Math.PI * 2) / run.crowd.size();
            BlockPos spot = null;
            double score = Double.MAX_VALUE;
            for (int dz = -5; dz <= 5; dz++) for (int dx = -5; dx <= 5; dx++) {
                double radius = Math.hypot(dx, dz);
                if (radius < 2 || radius > 5) continue;
                BlockPos p = center.offset(dx, 0, dz);
                if (used.contains(p) || endingSpot(level, run, p) == null) continue;
                double d = Math.pow(dx - 3 * Math.cos(a), 2) + Math.pow(dz - 3 * Math.sin(a), 2);
                if (d < score) {
                    score = d;
                    spot = p;
                }
            }
            // A member with no free spot left stays where it is; used keeps two members off the
            // same cell.
            if (spot == null) continue;
            used.add(spot);
            // Navigation stops and AI is turned off so the figure stays on its ring spot.
            if (e instanceof Mob mob) {
                mob.getNavigation().stop();
                mob.setNoAi(true);
            }
            e.setDeltaMovement(Vec3.ZERO);
            Vec3 at = endingSpot(level, run, spot);
            if (at != null) e.teleportTo(at.x, at.y, at.z);
        }
        // The name is revealed, the wake is scheduled 50 ticks later, and the hold is applied this
        // tick too.
        revealCaedes(level, run);
        finale(run, now, 50);
        continueFinale(player, run);
    }

    /**
     * Only the Apparition in the crowd is renamed; the named figures keep their names.
     */
    static void revealCaedes(ServerLevel level, Run run) {
        for (UUID id : run.crowd) {
            if (!(level.getEntity(id) instanceof Apparition caedes)) {
                continue;
            }
            caedes.setCustomName(Component.literal("Caedes"));
            caedes.setCustomNameVisible(true);
        }
    }

    // --- Minecart mine -------------------------------------------------------

    private static void beginMine(ServerLevel level, Run run) {
        // The cart starts at z offset 39, between the shuttle bounds 32 and 46.
        BlockPos rail = run.kind.at(run.arena, MINE_X, MINE_FLOOR + 1, 39);
        loadChunk(level, rail);
        Minecart cart = new Minecart(level, rail.getX() + 0.5, rail.getY(), rail.getZ() + 0.5);
        cart.setInvulnerable(true);
        if (level.addFreshEntity(cart)) {
            run.cart = cart.getUUID();
            run.entities.add(cart.getUUID());
        }
        // The pickaxe lies near the far end at z offset 2; it cannot be picked up and does not
        // despawn.
        BlockPos pick = run.kind.at(run.arena, MINE_X, MINE_FLOOR + 1, 2);
        ItemEntity item = new ItemEntity(level, pick.getX() + 0.5, pick.getY() + 0.1, pick.getZ() + 0.5,
                new ItemStack(Items.IRON_PICKAXE));
        item.setNeverPickUp();
        item.setUnlimitedLifetime();
        item.setDeltaMovement(Vec3.ZERO);
        if (level.addFreshEntity(item)) {
            run.entities.add(item.getUUID());
        }
    }

    private static void tickMine(ServerLevel level, ServerPlayer player, Run run, long now, long elapsed) {
        // The cart shuttles between its z bounds and stops while the player is near.
        Entity cart = run.cart == null ? null : level.getEntity(run.cart);
        if (cart != null) {
            double z0 = run.kind.at(run.arena, 0, 0, CART_Z0).getZ() + 0.5;
            double z1 = run.kind.at(run.arena, 0, 0, CART_Z1).getZ() + 0.5;
            // Direction flips only at the bounds, so between them the cart keeps its last
            // direction.
            if (cart.getZ() <= z0) {
                run.cartDir = 1;
            } else if (cart.getZ() >= z1) {
                run.cartDir = -1;
            }
            boolean near = Math.hypot(player.getX() - cart.getX(), player.getZ() - cart.getZ()) < 9;
            // Horizontal motion is set every tick: 0.07 blocks per tick along z, or stopped while
            // the player is within 9 blocks. Vertical motion is kept.
            cart.setDeltaMovement(0, cart.getDeltaMovement().y, near ? 0 : run.cartDir * 0.07);
            if (!near && now % 10 == 0) {
                sound(level, cart.position(), SoundEvents.MINECART_RIDING, 0.3f, 0.6f);
            }
        }
        // The end line is the far edge of the END_Z block row.
        double endZ = run.kind.at(run.arena, 0, 0, END_Z).getZ() + 1;
        // Reaching it counts only within 3 blocks of the rail's centre line; the time limit also
        // ends the dream.
        if ((player.getZ() <= endZ && Math.abs(player.getX() - (run.kind.at(run.arena, MINE_X, 0, 0).getX() + 0.5)) < 3)
                || elapsed >= run.kind.maxTicks()) {
            // Past the end line, even if off the centre line when time runs out, the cameo rises
            // from the water and the wake follows 60 ticks later; otherwise the player wakes at
            // once.
            if (player.getZ() <= endZ) {
                BlockPos water = run.kind.at(run.arena, MINE_X, MINE_FLOOR - 2, MINE_CAMEO_Z);
                spawnCameo(level, player, run, water.getX() + 0.5, water.getY(), water.getZ() + 0.5, 70);
                sound(level, flat(water), SoundEvents.PLAYER_SPLASH, 1.2f, 0.7f);
                heartbeat(level, player);
                finale(run, now, 60);
            } else {
                run.wakeAt = now;
            }
        }
    }

    // --- Dark room -----------------------------------------------------------

    private static boolean inView(ServerPlayer player, Vec3 point) {
        // In view means within about 57 degrees of the look direction (dot 0.55); a point at the
        // eye counts as in view.
        Vec3 to = point.subtract(player.getEyePosition());
        return to.lengthSqr() < 1.0E-6 || player.getLookAngle().dot(to.normalize()) > 0.55;
    }

    private static void tickRoom(ServerLevel level, ServerPlayer player, Run run, long now, long elapsed) {
        // Turning the view builds up a pending torch removal.
        float yaw = player.getYRot();
        if (!Float.isNaN(run.lastYaw)) {
            // Each tick the total decays by 4 percent and the absolute yaw change is added. Steady
            // turning at 3 degrees per tick only approaches 75, so slower turning never sets a
            // removal.
            run.turn = run.turn * 0.96 + Math.abs(Mth.wrapDegrees(yaw - run.lastYaw));
        }
        run.lastYaw = yaw;
        if (run.turn >= 75) {
            run.pendingRemoval = true;
            run.turn = 0;
        }
        if (run.litCount() > 0) {
            // Only torches out of view go out, until time runs short; then any torch may.
            boolean timeUp = elapsed >= run.kind.maxTicks() - 400;
            // && binds before ||. A removal is due 60 ticks after the last one once a turn set it
            // pending, after 280 ticks in any case, and every 20 ticks in the last 400 ticks of
            // the run.
            boolean due = run.pendingRemoval && now - run.lastRemoval >= 60
                    || now - run.lastRemoval >= 280
                    || timeUp && now - run.lastRemoval >= 20;
            if (due) {
                ArrayList<Integer> candidates = new ArrayList<>();
                // Only torches outside the view qualify until time runs short. The tested point is
                // half a block above the torch block's bottom.
                for (int i = 0; i < run.lit.length; i++) {
                    if (run.lit[i] && (timeUp || !inView(player, flat(roomTorchPos(run.kind, run.arena, i))
                            .add(0, 0.5, 0)))) {
                        candidates.add(i);
                    }
                }
                // If every lit torch is in view nothing goes out, and due stays true so the next
                // tick tries again.
                if (!candidates.isEmpty()) {
                    int i = candidates.get(level.random.nextInt(candidates.size()));
                    run.lit[i] = false;
                    setRoomTorch(level, run.kind, run.arena, i, false);
                    sound(level, flat(roomTorchPos(run.kind, run.arena, i)), SoundEvents.FIRE_EXTINGUISH, 0.5f, 0.6f);
                    run.lastRemoval = now;
                    run.pendingRemoval = false;
                    // The last torch going out records when the darkness began.
                    if (run.litCount() == 0) run.darkAt = now;
                }
            }
            return;
        }
        // Falls back to the first dark tick if darkAt was never set.
        if (run.darkAt < 0) {
            run.darkAt = now;
        }
        // Fifty ticks after darkness a dim light shows the cameo in the corner and the wake
        // follows 70 ticks later; finale stops later ticks from repeating this.
        if (now >= run.darkAt + 50) {
            BlockPos light = run.kind.at(run.arena, ROOM_LIGHT[0], ROOM_LIGHT[1], ROOM_LIGHT[2]);
            level.setBlock(light, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 8), Block.UPDATE_ALL);
            Vec3 corner = flat(run.kind.at(run.arena, ROOM_CORNER[0], ROOM_CORNER[1], ROOM_CORNER[2]));
            spawnCameo(level, player, run, corner.x, corner.y, corner.z, 80);
            heartbeat(level, player);
            finale(run, now, 70);
        }
    }

    // --- Endless field -------------------------------------------------------

    private static BlockPos fieldGround(Run run, double x, double z) {
        // Field ground uses the y that kind.at gives for offset 1.
        return BlockPos.containing(x, run.kind.at(run.arena, 0, 1, 0).getY(), z);
    }

    private static Vec3 fieldCenter(Run run) {
        return flat(run.kind.at(run.arena, FIELD_CENTER[0], FIELD_CENTER[1], FIELD_CENTER[2]));
    }

    /** Block positions of the field tree: its five-log trunk, or its leaf canopy. */
    static List<BlockPos> treeBlocks(BlockPos base, boolean logs) {
        // The trunk is five logs, base to base + 4.
        ArrayList<BlockPos> out = new ArrayList<>();
        if (logs) {
            for (int y = 0; y <= 4; y++) {
                out.add(base.above(y));
            }
            return out;
        }
        // Layers 3 and 4 are 5x5 without corners and without the trunk column: 20 leaves each.
        for (int y = 3; y <= 4; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (Math.abs(dx) == 2 && Math.abs(dz) == 2 || dx == 0 && dz == 0) {
                        continue;
                    }
                    out.add(base.offset(dx, y, dz));
                }
            }
        }
        // Layer 5 is a full 3x3 over the trunk top, and layer 6 is a plus of 5 leaves, so the
        // canopy has 54 leaves.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                out.add(base.offset(dx, 5, dz));
            }
        }
        out.add(base.above(6));
        for (Direction d : Direction.Plane.HORIZONTAL) {
            out.add(base.above(6).relative(d));
        }
        return out;
    }

    /**
     * Writes with client updates only, so neighbours get no block updates; the leaves are
     * persistent so they do not decay.
     */
    static void setTree(ServerLevel level, BlockPos base, boolean on) {
        loadChunk(level, base);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState log = OldBlocks.OLD_LOG.get().defaultBlockState();
        BlockState leaves = OldBlocks.OLD_LEAVES.get().defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        for (BlockPos pos : treeBlocks(base, true)) {
            level.setBlock(pos, on ? log : air, Block.UPDATE_CLIENTS);
        }
        for (BlockPos pos : treeBlocks(base, false)) {
            level.setBlock(pos, on ? leaves : air, Block.UPDATE_CLIENTS);
        }
    }

    private static void beginField(ServerLevel level, ServerPlayer player, Run run) {
        // Walking is measured from the spawn position, and the follower cooldown starts at the
        // run's start.
        run.lastPos = player.position();
        run.lastTurn = run.start;
        // The first tree goes TREE_FAR blocks toward -Z of the player, then is clamped.
        run.tree = clampTree(run, fieldGround(run, player.getX(), player.getZ() - TREE_FAR), player.position());
        setTree(level, run.tree, true);
    }

    /** The clamped position, pushed to a corner when the clamp still sits inside the player's ring. */
    private static BlockPos clampTree(Run run, BlockPos wanted, Vec3 player) {
        // The tree is first clamped to the square around the field centre.
        Vec3 c = fieldCenter(run);
        int x = (int) Mth.clamp(wanted.getX(), c.x - FIELD_TREE_LIMIT, c.x + FIELD_TREE_LIMIT);
        int z = (int) Mth.clamp(wanted.getZ(), c.z - FIELD_TREE_LIMIT, c.z + FIELD_TREE_LIMIT);
        BlockPos tree = new BlockPos(x, wanted.getY(), z);
        // If the clamped spot is still within TREE_NEAR of the player, the farthest of the four
        // square corners is used. For a player 20 blocks toward -z from the centre, the +z corners
        // are about 73.5 blocks away.
        if (flatDist(player, tree) >= TREE_NEAR) {
            return tree;
        }
        BlockPos best = tree;
        double bestDist = -1;
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                BlockPos corner = new BlockPos((int) (c.x + sx * FIELD_TREE_LIMIT), wanted.getY(),
                        (int) (c.z + sz * FIELD_TREE_LIMIT));
                double d = flatDist(player, corner);
                if (d > bestDist) {
                    bestDist = d;
                    best = corner;
                }
            }
        }
        return best;
    }

    private static double flatDist(Vec3 a, BlockPos b) {
        // Horizontal distance to the block's centre.
        return Math.hypot(a.x - (b.getX() + 0.5), a.z - (b.getZ() + 0.5));
    }

    private static void tickField(ServerLevel level, ServerPlayer player, Run run, long now, long elapsed) {
        // The field wakes at its time limit whatever stage it is in.
        if (elapsed >= run.kind.maxTicks()) {
            run.wakeAt = now;
            return;
        }
        Vec3 pos = player.position();
        Vec3 center = fieldCenter(run);
        boolean teleported = false;
        double fromCenter = Math.hypot(pos.x - center.x, pos.z - center.z);
        // A player farther than 24 blocks from the centre is moved to radius 16 on the same
        // bearing, keeping rotation and height; 30 blocks east becomes 16 east.
        if (fromCenter > FIELD_WRAP) {
            double nx = center.x + (pos.x - center.x) * (16 / fromCenter);
            double nz = center.z + (pos.z - center.z) * (16 / fromCenter);
            // teleported is set only when the teleport succeeds, and the position is read again
            // afterwards.
            if (player.teleportTo(level, nx, pos.y, nz, Set.of(), player.getYRot(), player.getXRot())) {
                pos = player.position();
                teleported = true;
            }
        }
        // The tree moves away whenever the player gets close; while watched it lets them a bit closer.
        double treeDist = flatDist(pos, run.tree);
        Vec3 look = player.getLookAngle();
        Vec3 toTree = new Vec3(run.tree.getX() + 0.5 - pos.x, 0, run.tree.getZ() + 0.5 - pos.z);
        // Watching means the tree is within about 37 degrees of the look direction (dot 0.8).
        boolean watching = toTree.lengthSqr() > 1.0E-6 && look.dot(toTree.normalize()) > 0.8;
        // The tree moves under 36 blocks, under 30 while watched, and under 36 right after a wrap.
        // It is placed 46 blocks beyond the player in the tree's direction, or toward -z when the
        // player stands on it.
        if (treeDist < TREE_NEAR - (watching ? 6 : 0) || teleported && treeDist < TREE_NEAR) {
            Vec3 away = toTree.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, -1) : toTree.normalize();
            BlockPos moved = clampTree(run, fieldGround(run, pos.x + away.x * TREE_FAR, pos.z + away.z * TREE_FAR), pos);
            // The old tree is cleared before the new one is set, which matters when the two
            // overlap.
            setTree(level, run.tree, false);
            run.tree = moved;
            setTree(level, run.tree, true);
        }
        // Caedes appears once beside the tree and vanishes when the player comes within 20 blocks.
        if (!run.fieldCameoShown && elapsed >= 600) {
            BlockPos p = run.tree.offset(3, 0, 0);
            Apparition caedes = spawnCameo(level, player, run, p.getX() + 0.5, p.getY(), p.getZ() + 0.5, run.kind.maxTicks());
            if (caedes != null) {
                run.fieldCameo = caedes.getUUID(); run.fieldCameoEntity = caedes; run.fieldCameoShown = true;
            }
        }
        // The cached entity is used while it is still present; otherwise it is looked up by UUID.
        Apparition cameo = run.fieldCameoEntity != null && !run.fieldCameoEntity.isRemoved() ? run.fieldCameoEntity
                : run.fieldCameo == null ? null : level.getEntity(run.fieldCameo) instanceof Apparition a ? a : null;
        // 400 is 20 squared, so the cameo vanishes once the player is within 20 blocks.
        if (cameo != null && cameo.distanceToSqr(player) < 400) {
            cameo.discard();
            run.fieldCameo = null; run.fieldCameoEntity = null;
        }
        Vec3 mv = new Vec3(pos.x - run.lastPos.x, 0, pos.z - run.lastPos.z);
        double speed = mv.length();
        run.lastPos = pos;
        // Wraps, near-still ticks under 0.02 and jumps of 1.5 blocks or more are ignored, so
        // moveDir and the distance counters track only walking.
        if (!teleported && speed > 0.02 && speed < 1.5) {
            Vec3 dir = mv.scale(1 / speed);
            // moveDir is a smoothed heading: 80 percent old and 20 percent new direction each
            // sample.
            run.moveDir = run.moveDir == null ? dir : run.moveDir.scale(0.8).add(dir.scale(0.2)).normalize();
            run.stepDist += speed;
            run.walked += speed;
            // Footsteps sound behind the player.
            if (run.stepDist >= 1.25) {
                run.stepDist = 0;
                Vec3 behind = followPoint(run, pos);
                sound(level, behind, SoundEvents.GRASS_STEP, 1, 0.9f + level.random.nextFloat() * 0.2f);
            }
        }
        // A follower vanishes once the player looks away from it for 10 ticks, or after 160 ticks.
        Entity figure = run.figure == null ? null : level.getEntity(run.figure);
        if (figure != null && run.stage < FOLLOW.length) {
            Vec3 toFigure = new Vec3(figure.getX() - pos.x, 0, figure.getZ() - pos.z);
            // Away means the figure is more than about 72 degrees off the look direction (dot
            // below 0.3).
            boolean away = toFigure.lengthSqr() > 1.0E-6 && look.dot(toFigure.normalize()) < 0.3;
            if (away && run.awaySince < 0) run.awaySince = now;
            if (!away) run.awaySince = -1;
            // Ten ticks of looking away, or 160 ticks since it appeared, removes the follower and
            // moves to the next stage, resetting the cooldown and the walked distance.
            if (run.awaySince >= 0 && now - run.awaySince >= 10 || now - run.figureAt > 160) {
                figure.discard();
                run.figure = null;
                run.stage++;
                run.lastTurn = now;
                run.walked = 0;
                run.awaySince = -1;
            }
            // While a follower exists, no new one is considered.
            return;
        }
        // The next follower appears at the follow point once the player turns to face it.
        if (run.figure == null && run.moveDir != null && run.stage < FOLLOW.length && now - run.lastTurn >= 60
                && run.walked >= 6) {
            Vec3 behind = followPoint(run, pos);
            Vec3 toBehind = behind.subtract(pos);
            Vec3 flatLook = new Vec3(look.x, 0, look.z);
            // It appears only when the player's horizontal look is within about 37 degrees of the
            // follow point.
            if (flatLook.lengthSqr() > 1.0E-6 && flatLook.normalize().dot(toBehind.normalize()) > 0.8) {
                double y = run.kind.at(run.arena, 0, 1, 0).getY();
                float yaw = (float) yawTo(pos.x - behind.x, pos.z - behind.z);
                // Stages 0 and 1 spawn plain figures with a random skin from 1 to CROWD_SKINS; the
                // last stage is the cameo.
                if (run.stage < FOLLOW.length - 1) {
                    FriendEntity made = spawnFigure(level, run, FriendEntity.Kind.DAVI,
                            1 + level.random.nextInt(FriendEntity.CROWD_SKINS), behind.x, y, behind.z, yaw);
                    if (made != null) {
                        run.figure = made.getUUID();
                        run.figureAt = now;
                        run.awaySince = -1;
                    }
                } else {
                    // If the cameo was already shown beside the tree, the dream ends 55 ticks
                    // later without a second cameo.
                    if (run.fieldCameoShown) { // Caedes was already shown in this field; just end
                        finale(run, now, 55);
                        return;
                    }
                    Apparition caedes = spawnCameo(level, player, run, behind.x, y, behind.z, 80);
                    if (caedes != null) {
                        run.figure = caedes.getUUID();
                        run.fieldCameoShown = true;
                        heartbeat(level, player);
                        finale(run, now, 55);
                    }
                }
            }
        }
    }

    private static Vec3 followPoint(Run run, Vec3 player) {
        // The distance comes from FOLLOW for the stage, capped at the last entry. The point is
        // that far behind the walking direction, or on the +z side before any movement.
        double d = FOLLOW[Math.min(run.stage, FOLLOW.length - 1)];
        Vec3 dir = run.moveDir == null ? new Vec3(0, 0, -1) : run.moveDir;
        return new Vec3(player.x - dir.x * d, player.y, player.z - dir.z * d);
    }

}
