package br.com.brivodex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.server.network.Filterable;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Site selection, placement and the finale-book fixtures, shared by both finales.
 */
final class FinaleSites {
    /**
     * Ring radii in blocks around the search start, per kind.
     */
    static final int PORTAL_MIN = 200, PORTAL_MAX = 300, HOUSE_MIN = 150, HOUSE_MAX = 300;
    /** minimum horizontal (Manhattan) distance from any avoided site */
    static final int APART = 120;
    /**
     * Counted in chunks: stepBuild stamps this many chunks per call.
     */
    static final int COLUMNS_PER_TICK = 2;
    /** pad candidates tried per step */
    static final int CANDIDATES_PER_TICK = 2;
    /**
     * After this many candidates the search settles for its best pick, and retry widens the ring.
     */
    static final int MAX_ATTEMPTS = 400;
    /** setBlock flags: send to clients, skip neighbor shape updates */
    static final int WORLD_FLAGS = 18;

    enum Kind { PORTAL, HOUSE }

    private FinaleSites() {}

    static int[] size(Kind k) { return k == Kind.PORTAL ? FriendsPortalLayout.SIZE : FinalHouseLayout.SIZE; }
    static int[] ref(Kind k) { return k == Kind.PORTAL ? FriendsPortalLayout.REF : FinalHouseLayout.REF; }
    static int[][] samples(Kind k) { return k == Kind.PORTAL ? FriendsPortalLayout.SAMPLES : FinalHouseLayout.SAMPLES; }
    static int[] pad(Kind k) { return k == Kind.PORTAL ? FriendsPortalLayout.PAD : FinalHouseLayout.PAD; }
    /**
     * Height of the pad floor inside the layout: floorY = origin Y + surface.
     */
    static int surface(Kind k) { return k == Kind.PORTAL ? FriendsPortalLayout.SURFACE : FinalHouseLayout.GROUND; }
    static ResourceLocation template(Kind k) {
        return ResourceLocation.fromNamespaceAndPath("last_seen",
                k == Kind.PORTAL ? FriendsPortalLayout.TEMPLATE : FinalHouseLayout.TEMPLATE);
    }

    /** Layout-local -> world. */
    static BlockPos at(BlockPos origin, int[] local) {
        // Local arrays are {x, y, z} offsets from the layout origin.
        return origin.offset(local[0], local[1], local[2]);
    }

    static AABB box(Kind k, BlockPos origin) {
        int[] s = size(k);
        return new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + s[0], origin.getY() + s[1], origin.getZ() + s[2]);
    }
    static BlockPos refPos(Kind k, BlockPos origin) {
        // ref is an {x, z} pair. The result keeps the origin's Y, since distance checks are XZ
        // only.
        return new BlockPos(origin.getX() + ref(k)[0], origin.getY(), origin.getZ() + ref(k)[1]);
    }

    /** The interior air the portal can be stepped into (the layout's own cell list). */
    static AABB portalVolume(BlockPos origin) {
        // Relies on the first and last cells being the minimum and maximum corners. The +1 makes
        // the far corner cover the whole last block.
        int[][] c = FriendsPortalLayout.PORTAL_CELLS;
        int[] a = c[0], b = c[c.length - 1];
        return new AABB(origin.getX() + a[0], origin.getY() + a[1], origin.getZ() + a[2],
                origin.getX() + b[0] + 1, origin.getY() + b[1] + 1, origin.getZ() + b[2] + 1);
    }
    static boolean insidePortal(BlockPos origin, Vec3 pos) {
        // Horizontal-only tolerance of 0.3; the vertical extent is unchanged.
        return portalVolume(origin).inflate(0.3, 0.0, 0.3).contains(pos);
    }

    // ---- terrain ---------------------------------------------------------------------------------

    /** Ocean-floor and surface heights of a column. */
    @FunctionalInterface
    interface Heights { int[] at(int x, int z); }

    /**
     * Heights come from the generator's noise rather than loaded chunks, so columns can be scored
     * without loading them.
     */
    static Heights generatorHeights(ServerLevel level) {
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        RandomState rs = level.getChunkSource().randomState();
        // Index 0 is the ocean floor and index 1 is the surface. Surface above floor means water
        // over the column.
        return (x, z) -> new int[] {
                gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, rs),
                gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, rs) };
    }

    /** A ring search that keeps its lowest scored pick, so exhaustion still ends with a site. */
    static final class Search {
        final Kind kind;
        final BlockPos from;
        final int min, max;
        final RandomSource random;
        final List<BlockPos> avoid;
        int attempts;
        /**
         * Starts at the maximum, so the first scored pick always becomes best.
         */
        double bestScore = Double.MAX_VALUE;
        BlockPos best;
        /**
         * Volatile because the worker thread writes the result and done() reads it from another
         * thread.
         */
        volatile BlockPos result;

        Search(Kind kind, BlockPos from, RandomSource random, List<BlockPos> avoid) {
            this(kind, from, random, avoid, kind == Kind.PORTAL ? PORTAL_MIN : HOUSE_MIN,
                    kind == Kind.PORTAL ? PORTAL_MAX : HOUSE_MAX);
        }

        Search(Kind kind, BlockPos from, RandomSource random, List<BlockPos> avoid, int min, int max) {
            this.kind = kind; this.from = from; this.random = random; this.avoid = avoid;
            this.min = min; this.max = max;
        }

        boolean done() { return result != null; }
    }

    /**
     * A pad, scored on the generator heightmaps (ocean floor + surface); lower is better. Uneven
     * ground, water over the pad and ground near sea level all add to the score, as does ground
     * too close to the world floor or ceiling for the kind's height. The portal also pays for a
     * deep dip below or high ground above its reference column.
     */
    static double score(Kind kind, Heights heights, int sea, int minY, int maxY, int refX, int refZ) {
        int[] ref = ref(kind);
        // Sample offsets are layout-local, so the origin is recovered from the reference column.
        int ox = refX - ref[0], oz = refZ - ref[1];
        int[][] pts = samples(kind);
        // lo/hi span every sample; hutLo/hutHi span only the flatness samples.
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE, hutLo = Integer.MAX_VALUE, hutHi = Integer.MIN_VALUE;
        boolean wet = false;
        int refGround = 0;
        for (int i = 0; i < pts.length; i++) {
            int[] h = heights.at(ox + pts[i][0], oz + pts[i][1]);
            if (h[1] > h[0]) wet = true;
            lo = Math.min(lo, h[0]);
            hi = Math.max(hi, h[0]);
            if (kind == Kind.HOUSE || i < 5) { // for the portal only the first five samples count toward flatness
                hutLo = Math.min(hutLo, h[0]);
                hutHi = Math.max(hutHi, h[0]);
            }
            // Heightmaps give the first free Y above the column, so minus one is the top ground
            // block. refGround stays 0 unless a sample sits exactly on the reference column.
            if (pts[i][0] == ref[0] && pts[i][1] == ref[1]) refGround = h[0] - 1;
        }
        // Lower is better. A dry pad above sea level + 2 whose flatness samples span 3 blocks
        // scores 3. Water or low ground adds 100 each, so such a pad can never reach the 3.5
        // acceptance in step and can only win as the best pick on exhaustion.
        double score = (hutHi - hutLo) + (wet ? 100 : 0) + (lo < sea + 2 ? 100 : 0);
        if (kind == Kind.PORTAL) {
            // The ground must stay 4 above the world floor after the surface offset, with 12
            // blocks of headroom kept 2 below the ceiling.
            if (refGround - surface(kind) < minY + 4
                    || refGround + 12 > maxY - 2) score += 1000; // too close to the world floor or ceiling
            // With refGround 70 and lo 64 the dip is 6, adding 26.
            if (refGround - lo > 4) score += 20 + (refGround - lo); // a deep dip inside the footprint
            if (hi - refGround > 14) score += 20 + (hi - refGround); // high ground over the footprint
        } else if (refGround - surface(kind) + size(kind)[1] > maxY - 2
                || refGround - surface(kind) < minY + 4) score += 1000; // too close to the world ceiling or floor
        return score;
    }

    // Single low-priority daemon thread that runs site searches off the server thread.
    private static final ExecutorService WORKER =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "last_seen-site-search");
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            });

    /** Drive the search to completion on the worker thread, giving up cleanly if it dies. */
    static void searchAsync(ServerLevel level, Search search, Heights heights) {
        // Searches run one at a time on the single worker, four candidates per step.
        WORKER.execute(() -> {
            try {
                while (!step(level, search, heights, 4)) { /* runs until a result is set */ }
            } catch (Throwable t) {
                // settle for the best scored pick, or a point out on the ring
                search.result = search.best != null ? search.best
                        : new BlockPos(search.from.getX() + search.min,
                                search.from.getY() - surface(search.kind), search.from.getZ());
            }
        });
    }

    /**
     * Advance the ring search by up to {@code candidates} picks; true once there's a result (a
     * good enough pick, or the best scored pick on exhaustion).
     */
    static boolean step(ServerLevel level, Search s, Heights heights, int candidates) {
        // Once a result exists, further calls return true without drawing more candidates.
        if (s.done()) return true;
        int sea = level.getChunkSource().getGenerator().getSeaLevel();
        // Crowded candidates still use up attempts, so a dense avoid list can exhaust the search
        // without scoring anything.
        for (int i = 0; i < candidates && s.attempts < MAX_ATTEMPTS; i++) {
            s.attempts++;
            double angle = s.random.nextDouble() * Math.PI * 2;
            // Distance is uniform over min..max inclusive; for the portal that is nextInt(101)
            // added to 200.
            int distance = s.min + s.random.nextInt(s.max - s.min + 1);
            // The ring is measured in straight-line distance, while APART uses Manhattan distance.
            int rx = s.from.getX() + (int) Math.round(Math.cos(angle) * distance);
            int rz = s.from.getZ() + (int) Math.round(Math.sin(angle) * distance);
            boolean crowded = false;
            for (BlockPos other : s.avoid)
                if (Math.abs(other.getX() - rx) + Math.abs(other.getZ() - rz) < APART) crowded = true;
            if (crowded) continue;

            double score = score(s.kind, heights, sea, level.getMinBuildHeight(),
                    level.getMaxBuildHeight(), rx, rz);
            // The origin Y puts the pad floor (origin Y + surface) on the generator's top ground
            // block at the reference column. stepBuild corrects this against the real world when
            // yFinal is false.
            int[] r = heights.at(rx, rz);
            BlockPos origin = new BlockPos(rx - ref(s.kind)[0],
                    r[0] - 1 - surface(s.kind), rz - ref(s.kind)[1]);
            // Portal penalties start at 20, so immediate acceptance needs a dry, above-sea pad
            // with a flatness spread of at most 3 and no penalty.
            if (score <= 3.5) {
                s.result = origin;
                return true;
            }
            // Strict comparison keeps the earliest of equally scored picks.
            if (score < s.bestScore) {
                s.bestScore = score;
                s.best = origin;
            }
        }
        // The fallback sits min blocks east of the start, with its floor at the start's Y.
        if (s.attempts >= MAX_ATTEMPTS) {
            // exhaustion: the best scored pick, or failing even that a point out on the ring
            s.result = s.best != null ? s.best
                    : new BlockPos(s.from.getX() + s.min, s.from.getY() - surface(s.kind), s.from.getZ());
            return true;
        }
        return false;
    }

    /**
     * A fresh search that avoids a site the builder refused, with the ring pushed 128 blocks
     * further out if the previous search was exhausted.
     */
    static Search retry(Search previous, BlockPos rejected) {
        ArrayList<BlockPos> avoid = new ArrayList<>(previous.avoid);
        // Avoided points are reference columns, and step compares them against rx/rz, which are
        // reference columns too.
        avoid.add(refPos(previous.kind, rejected)); // build positions carry the Y, pad checks are XZ
        // The ring moves out only after exhaustion. A portal search at 200..300 becomes 328..428
        // with a fresh budget. Otherwise the attempt count carries over, so retries share the
        // 400-attempt budget.
        boolean widen = previous.attempts >= MAX_ATTEMPTS;
        Search next = new Search(previous.kind, previous.from, previous.random, avoid,
                previous.min + (widen ? 128 : 0), previous.max + (widen ? 128 : 0));
        next.attempts = widen ? 0 : previous.attempts;
        return next;
    }

    // ---- placement -------------------------------------------------------------------------------

    /** A block that looks placed by a player rather than generated terrain. */
    static boolean playerMade(BlockState state) {
        if (state.is(BlockTags.PLANKS) || state.is(BlockTags.WOOL) || state.is(BlockTags.BEDS)) return true;
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return path.contains("glass") || path.contains("concrete") || path.contains("bricks")
                || path.endsWith("_terracotta") || path.equals("terracotta")
                || path.equals("crafting_table") || path.equals("cobblestone")
                || path.equals("polished_andesite") || path.equals("polished_diorite")
                || path.equals("polished_granite") || path.equals("iron_block")
                || path.equals("gold_block");
    }

    /**
     * False if the site volume (with a 4-block margin above and below) touches a structure,
     * holds a block entity, or contains a player-made block. Chunks that aren't loaded are skipped.
     */
    static boolean cleanSite(ServerLevel level, Kind kind, BlockPos origin) {
        int[] size = size(kind);
        // Maximum X and Z are inclusive (size - 1), unlike box(), whose AABB ends at origin +
        // size.
        int minX = origin.getX(), maxX = minX + size[0] - 1, minZ = origin.getZ(), maxZ = minZ + size[2] - 1;
        int minY = origin.getY() - 4, maxY = origin.getY() + size[1] + 4;
        BoundingBox box = new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                // false means unloaded chunks are not loaded. Their columns are not checked and
                // count as clean.
                ChunkAccess chunk = level.getChunkSource().getChunk(cx, cz, ChunkStatus.FULL, false);
                if (chunk == null) continue;
                // structure starts held by this chunk, then the starts it references
                if (chunk.getAllStarts().values().stream()
                        .anyMatch(s -> s.isValid() && s.getBoundingBox().intersects(box))) return false;
                // References catch structures whose start lies in a neighbouring chunk but whose
                // bounds reach into this one.
                if (level.structureManager().startsForStructure(new ChunkPos(cx, cz),
                        s -> true).stream()
                        .anyMatch(s -> s.isValid() && s.getBoundingBox().intersects(box))) return false;
                // Any block entity inside the box rejects the site, generated ones included.
                for (BlockPos blockEntityPos : chunk.getBlockEntitiesPos())
                    if (box.isInside(blockEntityPos)) return false;
                for (int s = 0; s < chunk.getSections().length; s++) {
                    int base = chunk.getSectionYFromSectionIndex(s) << 4;
                    if (base + 15 < minY || base > maxY) continue;
                    // The palette is tested first; only sections that pass are scanned block by
                    // block.
                    if (!chunk.getSections()[s].maybeHas(FinaleSites::playerMade)) continue; // palette gate: skip sections that can't hold one
                    // The scanned region is the intersection of the site box, this chunk and this
                    // section.
                    BlockPos lo = new BlockPos(Math.max(minX, cx << 4), Math.max(minY, base),
                            Math.max(minZ, cz << 4));
                    BlockPos hi = new BlockPos(Math.min(maxX, (cx << 4) + 15), Math.min(maxY, base + 15),
                            Math.min(maxZ, (cz << 4) + 15));
                    for (BlockPos p : BlockPos.betweenClosed(lo, hi))
                        if (playerMade(chunk.getBlockState(p))) return false;
                }
            }
        }
        return true;
    }

    /**
     * The real ground of a column: descends from the surface heightmap through air, fluids,
     * foliage, logs and replaceable plants to the first solid block.
     */
    static int groundY(ServerLevel level, int x, int z) {
        // WORLD_SURFACE is the first free Y, so minus one starts on the top non-air block.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, y, z);
        // The descent stops at min build height + 1, so the result is never lower than that.
        while (y > level.getMinBuildHeight() + 1) {
            BlockState state = level.getBlockState(m.setY(y));
            // Air, fluids, leaves, logs, replaceable blocks and tree-replaceable plants are all
            // stepped through.
            if (!state.isAir() && state.getFluidState().isEmpty()
                    && !state.is(BlockTags.LEAVES) && !state.is(BlockTags.LOGS)
                    && !state.canBeReplaced()
                    && !state.is(BlockTags.REPLACEABLE_BY_TREES)) break;
            y--;
        }
        return y;
    }

    /**
     * An in-flight placement: every chunk the site covers is ticket-held until {@link #release},
     * and the chunks are stamped a few per step as they become available.
     */
    static final class Build {
        final ServerLevel level;
        final Kind kind;
        BlockPos origin;
        /**
         * yFinal: origin Y already matches the ground. checked: the site check has run or was
         * skipped.
         */
        boolean yFinal, checked, rejected;
        int waited;
        /**
         * pending drains as chunks are stamped. held keeps every ticketed chunk until release.
         */
        final ArrayDeque<ChunkPos> pending = new ArrayDeque<>();
        final List<ChunkPos> held = new ArrayList<>();

        Build(ServerLevel level, Kind kind, BlockPos origin, boolean yFinal) {
            this.level = level; this.kind = kind; this.origin = origin; this.yFinal = yFinal;
            int[] size = size(kind);
            // Chunk ranges are inclusive of the last block's chunk on each axis.
            for (int cz = origin.getZ() >> 4; cz <= (origin.getZ() + size[2] - 1) >> 4; cz++)
                for (int cx = origin.getX() >> 4; cx <= (origin.getX() + size[0] - 1) >> 4; cx++) {
                    ChunkPos c = new ChunkPos(cx, cz);
                    pending.add(c);
                    held.add(c);
                    // FORCED region ticket at level 1. release must pass the same type, level and
                    // key, or the chunk stays loaded.
                    level.getChunkSource().addRegionTicket(TicketType.FORCED, c, 1, c);
                }
        }

        ChunkPos refChunk() { return new ChunkPos(refPos(kind, origin)); }
    }

    /** One chunk-budget of a {@link Build}; returns true when the queue is drained or the site was rejected. */
    static boolean stepBuild(Build b, Consumer<BlockPos> yFixed) {
        // before the site check, wait up to 200 steps for every held chunk to be loaded
        if (!b.checked && b.waited++ < 200) {
            for (ChunkPos c : b.held)
                if (b.level.getChunkSource().getChunkNow(c.x, c.z) == null) return false;
        }
        // Fixing Y needs only the reference column's chunk.
        if (!b.yFinal) {
            ChunkPos rc = b.refChunk();
            if (b.level.getChunkSource().getChunkNow(rc.x, rc.z) == null) return false;
            BlockPos ref = refPos(b.kind, b.origin);
            // The pad floor lands on the real ground of the reference column, found through
            // leaves, logs and plants.
            b.origin = new BlockPos(b.origin.getX(),
                    groundY(b.level, ref.getX(), ref.getZ()) - surface(b.kind), b.origin.getZ());
            b.yFinal = true;
            // Called once, with the corrected origin, before the clean-site check can reject it.
            yFixed.accept(b.origin);
        }
        if (!b.checked) {
            b.checked = true;
            if (!cleanSite(b.level, b.kind, b.origin)) {
                b.rejected = true;
                return true; // caller reroutes; nothing was placed
            }
        }
        // Each queued chunk is looked at no more than once per step, so unloaded chunks can't make
        // the loop spin.
        int budget = COLUMNS_PER_TICK, scans = b.pending.size();
        while (budget > 0 && scans-- > 0) {
            ChunkPos c = b.pending.poll();
            if (b.level.getChunkSource().getChunkNow(c.x, c.z) == null) {
                b.pending.add(c); // not loaded yet; retry on a later step
                continue;
            }
            placeColumn(b.level, b.kind, b.origin, c);
            budget--;
        }
        return b.pending.isEmpty();
    }

    /** Drop the build's placement tickets. */
    static void release(Build b) {
        for (ChunkPos c : b.held) b.level.getChunkSource().removeRegionTicket(TicketType.FORCED, c, 1, c);
        // Cleared so a second release removes nothing.
        b.held.clear();
    }

    /**
     * Synchronous placement: loads every chunk of the site and stamps it in one go, without the
     * clean-site check. Returns the final origin, or null if the build was rejected. Server thread only.
     */
    static BlockPos buildNow(ServerLevel level, Kind kind, BlockPos origin, boolean yIsFinal) {
        Build b = new Build(level, kind, origin, yIsFinal);
        b.checked = true; // an explicitly requested site skips the clean-site check
        // getChunk loads synchronously, so every getChunkNow check in stepBuild succeeds.
        for (ChunkPos c : b.pending) level.getChunk(c.x, c.z);
        while (!stepBuild(b, p -> {})) { }
        release(b);
        return b.rejected ? null : b.origin;
    }

    /** Empty a spot first: a container's contents are dropped before the block becomes air. */
    static void clearBlock(ServerLevel level, BlockPos p) {
        // The container is emptied after dropping, so its items exist only as the dropped
        // entities.
        if (level.getBlockEntity(p) instanceof Container container) {
            Containers.dropContents(level, p, container);
            container.clearContent();
        }
        level.setBlock(p, Blocks.AIR.defaultBlockState(), WORLD_FLAGS);
    }

    /**
     * One chunk's share of a site: clear the air space above the pad, put grass on the pad and
     * fill dirt under it down to solid ground, then stamp the template clipped to this chunk.
     */
    static void placeColumn(ServerLevel level, Kind kind, BlockPos origin, ChunkPos cp) {
        int[] size = size(kind);
        int[] pad = pad(kind);
        int floorY = origin.getY() + surface(kind);
        int minX = Math.max(origin.getX(), cp.getMinBlockX());
        int maxX = Math.min(origin.getX() + size[0] - 1, cp.getMaxBlockX());
        int minZ = Math.max(origin.getZ(), cp.getMinBlockZ());
        int maxZ = Math.min(origin.getZ() + size[2] - 1, cp.getMaxBlockZ());
        if (minX > maxX || minZ > maxZ) return; // site doesn't reach this chunk
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        // For the house, floorY + clear = origin Y + size Y - 1, the layout's top block row. The
        // portal clears a fixed 11 blocks above its floor.
        int clear = kind == Kind.PORTAL ? 11 : size[1] - surface(kind) - 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = Math.max(minX, origin.getX() + pad[0]);
             x <= Math.min(maxX, origin.getX() + pad[2]); x++)
            for (int z = Math.max(minZ, origin.getZ() + pad[1]);
                 z <= Math.min(maxZ, origin.getZ() + pad[3]); z++) {
                for (int y = floorY + 1; y <= Math.min(floorY + clear, level.getMaxBuildHeight() - 1); y++) {
                    m.set(x, y, z);
                    // m is reused across iterations, so clearBlock gets an immutable copy.
                    if (!level.getBlockState(m).isAir()) clearBlock(level, m.immutable());
                }
                m.set(x, floorY, z);
                BlockState under = level.getBlockState(m);
                // A solid floor block is kept. Only air, fluid, replaceable blocks, leaves or logs
                // become grass.
                if (under.isAir() || !under.getFluidState().isEmpty() || under.canBeReplaced()
                        || under.is(BlockTags.LEAVES) || under.is(BlockTags.LOGS)) level.setBlock(m, Blocks.GRASS_BLOCK.defaultBlockState(), WORLD_FLAGS);
                // Dirt fills downward at most 16 blocks and stops at the first solid block.
                for (int y = floorY - 1; y >= Math.max(level.getMinBuildHeight(), floorY - 16); y--) {
                    m.set(x, y, z);
                    BlockState b = level.getBlockState(m);
                    if (b.isAir() || b.canBeReplaced() || !b.getFluidState().isEmpty()
                            || b.is(BlockTags.LEAVES) || b.is(BlockTags.LOGS)) level.setBlock(m, dirt, WORLD_FLAGS);
                    else break;
                }
            }
        // stamp the template clipped to this chunk
        Optional<StructureTemplate> template = level.getStructureManager().get(template(kind));
        // Thrown after this chunk's pad has already been cleared and filled.
        if (template.isEmpty())
            throw new IllegalStateException("Finale structure is missing: " + template(kind));
        // Clipped to this chunk's columns and the full template height, so the per-chunk calls
        // together stamp the template exactly once.
        BoundingBox clip = new BoundingBox(minX, origin.getY(), minZ,
                maxX, origin.getY() + size[1] - 1, maxZ);
        // The origin serves as both placement position and pivot. Entities stored in the template
        // are not placed.
        template.get().placeInWorld(level, origin, origin,
                new StructurePlaceSettings().setIgnoreEntities(true).setBoundingBox(clip),
                level.getRandom(), WORLD_FLAGS);
    }

    // ---- books and fixtures -----------------------------------------------------------------------

    /** A signed written book with the given title, author and plain-text pages. */
    static ItemStack book(String title, String author, List<String> pages) {
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
        List<Filterable<Component>> content = new ArrayList<>();
        for (String page : pages) content.add(Filterable.passThrough(Component.literal(page)));
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT,
                new WrittenBookContent(Filterable.passThrough(title), author, 0, content, true));
        return stack;
    }

    /** Title of the portal's book. */
    static final String FOR_YOU = "for you";
    /** Title of the house's book. */
    static final String FIRST_DAYS = "the first days";

    static ItemStack forYouBook() {
        return book(FOR_YOU, "Lia", List.of(
                "if you're reading this, you made it out of the corridor. we never did.",
                "the disc you carry was never broken by accident. it's the last thing tying him to the old world. to this server.",
                "we found this place under the hill after davi was gone. it was already old, older than us. rafa fixed the lamps and the stairs. i wrote everything down.",
                "throw the fragment into the portal. don't jump in. it won't take you anywhere. it will only let him go.",
                "he was here before us. he was alone for a very long time. - lia"));
    }

    static ItemStack firstDaysBook() {
        return book(FIRST_DAYS, "Lia", List.of(
                "day 1. joined some random server from a list. spawn was a mess. a guy called rafa_07 was building a dirt tower and fell off it. i laughed so hard. there was already another name on the list. caedes. rafa said it was there before him too.",
                "day 2. rafa brought his friend davi. davi only talks about ores. he gave me 3 iron like it was a wedding ring.",
                "day 4. we made a base together. three beds in one room because nobody wanted to be alone at night.",
                "day 9. we saw caedes for the first time, far away at the edge of the fog. he never talked, but after that he left torches along our paths so we wouldn't get lost.",
                "day 10. i couldn't sleep. i know that name. years ago, on a huge server with hundreds of people, there was someone who stood on top of the spawn tower every night, just watching everyone play. the name over his head was caedes.",
                "day 11. rafa says he saw him on another server too, before it shut down. davi's old server had a statue nobody remembered building. no name on it. same skin. none of us ever saw him log in. he was just always there first.",
                "day 12. we built this house. one room each. rafa insisted on a room for caedes too. \"he was here first,\" he said.",
                "day ?. we saw caedes today, far away, at the edge of the fog. he was shaking. not moving, just shaking, like something was pulling at him from the inside. we called him on chat. nothing.",
                "rafa thinks he was there for every server we ever played. not playing. just keeping them alive for as long as he could. i don't know what he is. i only know every place he stayed in ended the same way.",
                "after a while he was just gone. then the server closed. but we never left. we're still in here.",
                "if you found this, you were here too. thank you for staying until the end. - lia"));
    }

    static boolean isBook(ItemStack stack, String title) {
        WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        // The item type and the exact raw title must both match; the comparison is case-sensitive.
        return stack.is(Items.WRITTEN_BOOK) && content != null
                && title.equals(content.title().raw());
    }

    /**
     * Put the book on a loaded lectern that holds none; an existing book is left alone. True if
     * the lectern and its block entity are there.
     */
    static boolean ensureBook(ServerLevel level, BlockPos lectern, ItemStack book) {
        if (!level.hasChunkAt(lectern)) return false;
        BlockState state = level.getBlockState(lectern);
        if (!state.is(Blocks.LECTERN)) return false;
        // Flags 3 update neighbours and send the change to clients. The state flag is set before
        // the block entity gets the book.
        if (!state.getValue(LecternBlock.HAS_BOOK))
            level.setBlock(lectern, state.setValue(LecternBlock.HAS_BOOK, true), 3);
        if (!(level.getBlockEntity(lectern) instanceof LecternBlockEntity be)) return false;
        // A book already on the lectern is never replaced.
        if (!be.hasBook()) be.setBook(book);
        return true;
    }

    /** A spare fragment into the first empty slot of a loaded supply chest; false if none had room. */
    static boolean putSpareFragment(ServerLevel level, BlockPos origin) {
        // Chests are tried in layout order. The first loaded chest with an empty slot takes the
        // fragment.
        for (int[] c : FriendsPortalLayout.CHESTS) {
            BlockPos p = at(origin, c);
            if (level.hasChunkAt(p)
                    && level.getBlockEntity(p) instanceof ChestBlockEntity chest)
                for (int slot = 0; slot < chest.getContainerSize(); slot++)
                    if (chest.getItem(slot).isEmpty()) {
                        chest.setItem(slot, new ItemStack(ForgotItems.FRAGMENT.get()));
                        // Marks the chest changed so the new item is saved.
                        chest.setChanged();
                        return true;
                    }
        }
        return false;
    }

    static boolean isFragment(ItemStack stack) {
        // An activator counts as a fragment here too.
        return stack.is(ForgotItems.FRAGMENT.get()) || stack.is(ForgotItems.ACTIVATOR.get());
    }
}
