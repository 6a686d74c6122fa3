/*
 * Drives the overworld corruption each server tick, mixing three kinds of work: trees near players
 * are flood-filled into a shared queue and converted a bounded number of blocks per tick, and one
 * chunk job at a time either rewrites a chunk's surface one 16-block row per tick or raises a 3x3
 * pillar one layer per tick. A ramp derived from the time since corruption began shortens the gaps
 * between jobs and scans and makes pillars more likely and taller. Starting a job plays a sound
 * and particle cue, whose later particle bursts are replayed from the cue list on following ticks.
 * All state is static and shared across calls, so reset must run before a fresh run begins.
 */
package br.com.brivodex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The overworld corruption process.  A random loaded chunk near a player is chosen
 * and either converted to Old Blocks one row per tick or given a rising pillar.
 * Vanilla trees near players are converted to their old counterparts as well.
 */
final class OverworldCorruption {
    /**
     * Declared budget for terrain work per tick; a row step here changes at most 16 columns of up
     * to nine blocks each.
     */
    static final int MAX_BLOCKS_PER_TICK = 200;
    /** Bounds tree conversion per tick independently from terrain work. */
    static final int TREE_BLOCKS_PER_TICK = 40;
    /**
     * Checked only when a scan begins, so one scan can still push the queue past this size.
     */
    static final int TREE_QUEUE_CAP = 1500;
    /**
     * Per-tree flood-fill limit on tree blocks collected in queueTree.
     */
    static final int TREE_SEARCH_LIMIT = 320;
    /** Ticks until the ramp reaches full strength. */
    static final long RAMP_TICKS = 36_000L;
    /** Job interval at the start and at full ramp. */
    static final int SLOW_INTERVAL = 300, FAST_INTERVAL = 100;
    /**
     * Pillar height bounds before jitter; the height is interpolated by the ramp and then gets 0
     * to 23 extra blocks.
     */
    static final int PILLAR_MIN = 36, PILLAR_MAX = 120;

    /**
     * Tree positions waiting for drainTrees, oldest first.
     */
    private static final ArrayDeque<BlockPos> TREE_QUEUE = new ArrayDeque<>();
    /**
     * Mirrors TREE_QUEUE as packed longs so a block is queued at most once; drainTrees removes
     * each entry when it is polled, which lets the block be queued again later.
     */
    private static final Set<Long> QUEUED = new HashSet<>();
    /**
     * The single active chunk job, or null; while it is set, no new job is chosen.
     */
    private static Job job;
    /**
     * Cues whose first burst has already played and which still have delayed bursts pending.
     */
    private static final List<Cue> CUES = new ArrayList<>();
    /**
     * Game-time thresholds for the next job choice and the next tree scan.
     */
    private static long nextJobAt = 0, nextScanAt = 0;
    /**
     * Counters exposed to callers: work done in the last tick, the highest value seen, and the
     * number of jobs started.
     */
    static int lastWork = 0, maxWork = 0, jobsStarted = 0;
    private OverworldCorruption() {}
    /**
     * Clears every piece of static state, including the timers, so the next tick may choose a job
     * and scan immediately.
     */
    static void reset() {
        TREE_QUEUE.clear();
        QUEUED.clear();
        CUES.clear();
        job = null;
        nextJobAt = nextScanAt = 0;
        lastWork = maxWork = jobsStarted = 0;
    }

    /** 0 when corruption starts, 1 after RAMP_TICKS. */
    static float ramp(long elapsed) {
        // For example, 18,000 elapsed ticks give 0.5, and a negative elapsed value clamps to 0.
        return Mth.clamp(elapsed / (float) RAMP_TICKS, 0f, 1f);
    }

    /** Ticks between jobs (300 -> 100); the caller adds a little jitter. */
    static int interval(float ramp) { return Math.round(Mth.lerp(ramp, SLOW_INTERVAL, FAST_INTERVAL)); }

    /**
     * One chunk's work: terrain jobs use row (0 to 16), while pillar jobs use px/pz for the
     * footprint centre, base for the floor height, height for the layer count and layer for
     * progress.
     */
    static final class Job {
        final ChunkPos chunk; final boolean pillar;
        boolean cueStarted;
        int row, px, pz, base, height, layer;
        Job(ChunkPos chunk, boolean pillar) { this.chunk = chunk; this.pillar = pillar; }
        /**
         * stepJob forces both counters past their limits when the chunk unloads, so this reports
         * done for either kind of job.
         */
        boolean done() { return pillar ? layer >= height : row >= 16; }
    }

    static boolean busy() { return job != null; }
    /** Returns blocks changed this tick, tree conversions included. */
    static int tick(ServerLevel level, FinaleSavedData data, long now, List<ServerPlayer> players) {
        // Reset first so that early returns report zero work.
        lastWork = 0;
        if (!data.corruption || data.ended || players.isEmpty()) return 0;
        tickCues(level, now);
        // Elapsed time is measured from the saved corruption start, so the ramp carries on across
        // reloads.
        float ramp = ramp(now - data.corruptionStart);
        // Trees drain before the scan, so blocks queued this tick convert on a later tick.
        lastWork += drainTrees(level);
        if (now >= nextScanAt) {
            // The scan period goes from 40 ticks at ramp 0 to 12 at full ramp, and each scan
            // probes 1 to 4 columns per player.
            nextScanAt = now + Math.round(Mth.lerp(ramp, 40f, 12f));
            scanTrees(level, players, 1 + Math.round(ramp * 3f));
        }
        // A job chosen on this tick is not stepped until the next one.
        if (job != null) lastWork += stepJob(level, job, now);
        else if (now >= nextJobAt) {
            job = chooseJob(level, data, players, ramp);
            // The timer moves on even when no chunk qualified, so a failed choice waits a full
            // interval; at ramp 0.5 that is 200 ticks plus 0 to 39 of jitter.
            nextJobAt = now + interval(ramp) + level.getRandom().nextInt(40);
            if (job != null) {
                startCue(level, job, now);
                jobsStarted++;
                // The chunk is recorded as corrupted when the job starts rather than when it
                // finishes, so an interrupted job is never picked again.
                data.corrupted.add(job.chunk.toLong());
                data.setDirty();
            }
        }
        // Clearing the job here lets the next choice wait for nextJobAt.
        if (job != null && jobDone(job)) job = null;
        maxWork = Math.max(maxWork, lastWork);
        return lastWork;
    }

    /** Reads a block without loading its chunk. */
    private static BlockState stateIfLoaded(ServerLevel level, BlockPos pos) {
        // Unloaded positions read as air, which makes callers treat them as holding nothing to
        // convert.
        return level.hasChunkAt(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    /** Vanilla logs and leaves that are not already old blocks. */
    static boolean isVanillaTreeBlock(BlockState state) {
        // The namespace test limits matches to base-game blocks; anything in the log tag,
        // including wood and stripped variants, passes.
        return (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES))
            && !state.is(OldBlocks.OLD_LOG.get()) && !state.is(OldBlocks.OLD_LEAVES.get())
            && state.getBlock().builtInRegistryHolder().key().location().getNamespace().equals("minecraft");
    }

    /** Old counterpart keeping axis, distance, persistence and waterlogging. */
    static BlockState oldTwin(BlockState state) {
        // Leaves keep their distance, persistence and waterlogging, so decay and water behave as
        // they did before conversion.
        if (state.is(BlockTags.LEAVES)) {
            BlockState old = OldBlocks.OLD_LEAVES.get().defaultBlockState();
            if (state.hasProperty(LeavesBlock.DISTANCE))
                old = old.setValue(LeavesBlock.DISTANCE, state.getValue(LeavesBlock.DISTANCE));
            if (state.hasProperty(LeavesBlock.PERSISTENT))
                old = old.setValue(LeavesBlock.PERSISTENT, state.getValue(LeavesBlock.PERSISTENT));
            if (state.hasProperty(LeavesBlock.WATERLOGGED))
                old = old.setValue(LeavesBlock.WATERLOGGED, state.getValue(LeavesBlock.WATERLOGGED));
            return old;
        }
        // Every non-leaf match becomes an old log, with the axis copied when present.
        BlockState old = OldBlocks.OLD_LOG.get().defaultBlockState();
        return state.hasProperty(RotatedPillarBlock.AXIS)
            ? old.setValue(RotatedPillarBlock.AXIS, state.getValue(RotatedPillarBlock.AXIS)) : old;
    }

    /** Probes random columns around each player; loaded chunks only. */
    static void scanTrees(ServerLevel level, List<ServerPlayer> players, int columns) {
        // Returns before any probing once the queue is full; the check is not repeated inside the
        // loop.
        if (TREE_QUEUE.size() >= TREE_QUEUE_CAP) return;
        RandomSource random = level.getRandom();
        for (ServerPlayer player : players) for (int i = 0; i < columns; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Columns are taken 6 to 50 blocks from the player in a random direction.
            double dist = 6.0 + random.nextDouble() * 44.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * dist);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * dist);
            // getChunkNow only returns chunks that are already loaded, so unloaded columns are
            // skipped rather than generated.
            LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
            if (chunk == null) continue;
            // MOTION_BLOCKING counts leaves, so the probe usually lands on a canopy or a trunk
            // top.
            int y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos start = new BlockPos(x, y, z);
            if (isVanillaTreeBlock(chunk.getBlockState(start))) queueTree(level, start);
        }
    }

    /** Flood-fills the connected tree blocks around start and queues them. */
    static int queueTree(ServerLevel level, BlockPos start) {
        // Breadth-first search: seen stops a position from being revisited, and found keeps only
        // the tree blocks, whose neighbours are expanded.
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        Set<Long> seen = new HashSet<>(); List<BlockPos> found = new ArrayList<>(); Map<Long, LevelChunk> chunks = new HashMap<>();
        open.add(start); seen.add(start.asLong());
        // Found can reach exactly TREE_SEARCH_LIMIT because the bound is tested before each poll.
        while (!open.isEmpty() && found.size() < TREE_SEARCH_LIMIT) {
            BlockPos pos = open.poll();
            // Per-call chunk cache keyed by packed chunk coordinates; a null result from
            // computeIfAbsent is not stored, so unloaded chunks are looked up again each time.
            LevelChunk chunk = chunks.computeIfAbsent(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4), c -> level.getChunkSource().getChunkNow(ChunkPos.getX(c), ChunkPos.getZ(c)));
            // Non-tree and unloaded positions end a branch here without being expanded.
            if (chunk == null || !isVanillaTreeBlock(chunk.getBlockState(pos))) continue;
            found.add(pos);
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                // The search stays within 9 blocks horizontally and 28 vertically of the start,
                // which keeps a single fill inside a bounded box.
                if (Math.abs(next.getX() - start.getX()) <= 9 && Math.abs(next.getZ() - start.getZ()) <= 9 && Math.abs(next.getY() - start.getY()) <= 28 && seen.add(next.asLong()))
                    open.add(next);
            }
        }
        int added = 0;
        // Blocks already waiting from an earlier fill are dropped, so the count returned covers
        // only new entries.
        for (BlockPos pos : found) if (QUEUED.add(pos.asLong())) { TREE_QUEUE.add(pos); added++; }
        return added;
    }

    /** Re-checks each queued block before converting it. */
    static int drainTrees(ServerLevel level) {
        int done = 0;
        while (done < TREE_BLOCKS_PER_TICK && !TREE_QUEUE.isEmpty()) {
            // The guard entry is removed on poll, whether or not the block gets converted.
            BlockPos pos = TREE_QUEUE.poll(); QUEUED.remove(pos.asLong());
            // Skipped positions do not count toward the 40-block budget, so one call may poll more
            // than 40 entries.
            if (!level.hasChunkAt(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (!isVanillaTreeBlock(state)) continue;
            level.setBlock(pos, oldTwin(state), Block.UPDATE_CLIENTS); done++;
        }
        return done;
    }

    static int queuedTreeBlocks() { return TREE_QUEUE.size(); }

    /**
     * Makes up to 14 random attempts around one random player and returns null if none passes.
     */
    private static Job chooseJob(ServerLevel level, FinaleSavedData data, List<ServerPlayer> players, float ramp) {
        RandomSource random = level.getRandom();
        ServerPlayer player = players.get(random.nextInt(players.size()));
        // Pillars start at ramp 0.20 with a 21% chance and rise to 45% at full ramp; this is
        // decided once for every attempt.
        boolean pillar = ramp >= .20f && random.nextInt(100) < 15 + Math.round(ramp * 30f);
        for (int attempt = 0; attempt < 14; attempt++) {
            // The offsets run from 2 to 7 chunks with a random sign on each axis, so the target is
            // never in or beside the player's own chunk row or column.
            int dx = (2 + random.nextInt(6)) * (random.nextBoolean() ? 1 : -1);
            int dz = (2 + random.nextInt(6)) * (random.nextBoolean() ? 1 : -1);
            ChunkPos chunk = new ChunkPos((player.getBlockX() >> 4) + dx, (player.getBlockZ() >> 4) + dz);
            if (data.corrupted.contains(chunk.toLong()) || level.getChunkSource().getChunkNow(chunk.x, chunk.z) == null) continue;
            // Chunks overlapping a site box widened by 32 blocks horizontally are rejected.
            if (nearSite(data, chunk)) continue;
            // Skip chunks whose centre is within 24 blocks of any player.
            boolean playerTooClose = false;
            for (ServerPlayer other : players) {
                // Each axis is tested separately, so the excluded area is a 47-block square around
                // the player, not a circle.
                if (Math.abs(other.getBlockX() - chunk.getMiddleBlockX()) < 24
                    && Math.abs(other.getBlockZ() - chunk.getMiddleBlockZ()) < 24)
                    playerTooClose = true;
            }
            if (playerTooClose) continue;
            Job job = new Job(chunk, pillar);
            if (pillar) {
                // The pillar sits near the middle of the chunk.
                job.px = chunk.getMinBlockX() + 5 + random.nextInt(6);
                job.pz = chunk.getMinBlockZ() + 5 + random.nextInt(6);
                LevelChunk loaded = level.getChunkSource().getChunkNow(chunk.x, chunk.z);
                // Lowest floor under the 3x3 footprint.
                int base = Integer.MAX_VALUE;
                // The minimum over the footprint keeps every part of the base grounded on uneven
                // terrain.
                for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
                    base = Math.min(base, loaded.getHeight(Heightmap.Types.OCEAN_FLOOR, job.px + x, job.pz + z));
                // A fluid right above the chosen floor rejects the site and uses up this attempt.
                if (!loaded.getFluidState(new BlockPos(job.px, base + 1, job.pz)).isEmpty()) continue;
                job.base = base;
                // At ramp 0.5 the height is 78 plus 0 to 23, cut so the top stays 3 blocks under
                // the build limit.
                job.height = Math.min(Math.round(Mth.lerp(ramp, PILLAR_MIN, PILLAR_MAX)) + random.nextInt(24), level.getMaxBuildHeight() - 3 - job.base);
            }
            return job;
        }
        return null;
    }

    /**
     * The portal kind uses portalSite and every other kind uses house; unset origins are skipped.
     */
    private static boolean nearSite(FinaleSavedData data, ChunkPos chunk) {
        for (FinaleSites.Kind kind : FinaleSites.Kind.values()) {
            BlockPos origin = kind == FinaleSites.Kind.PORTAL ? data.portalSite : data.house;
            if (origin == null) continue;
            // The box is inflated only in x and z, so height plays no part in the overlap test.
            AABB box = FinaleSites.box(kind, origin).inflate(32, 0, 32);
            if (box.minX < chunk.getMaxBlockX() && box.maxX > chunk.getMinBlockX()
                && box.minZ < chunk.getMaxBlockZ() && box.maxZ > chunk.getMinBlockZ()) return true;
        }
        return false;
    }

    private static boolean jobDone(Job job) { return job.done(); }

    /** Progresses one job for a tick. Returns the number of blocks changed. */
    static int stepJob(ServerLevel level, Job job, long now) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(job.chunk.x, job.chunk.z);
        // An unloaded chunk forces both counters past their limits, so tick drops the job on this
        // same tick.
        if (chunk == null) { job.row = 99; job.layer = Integer.MAX_VALUE; return 0; }
        // Guards the case where the job's cue never started.
        if (!job.cueStarted) startCue(level, job, now);
        if (!job.pillar) {
            int work = 0;
            // One z row per tick, so a terrain job ends after 16 steps.
            int z = job.chunk.getMinBlockZ() + (job.row++);
            for (int x = job.chunk.getMinBlockX(); x <= job.chunk.getMaxBlockX(); x++)
                work += convertColumn(level, chunk, x, z);
            return work;
        }
        int work = 0;
        // The layer advances before placement, so each step fills y = base+1+previous layer.
        int y = job.base + 1 + job.layer++;
        RandomSource random = level.getRandom();
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            BlockPos pos = new BlockPos(job.px + x, y, job.pz + z);
            BlockState there = chunk.getBlockState(pos);
            // Only air, replaceable blocks and tree parts are overwritten, so solid terrain and
            // structures in the footprint show up as gaps.
            if ((there.isAir() || there.canBeReplaced() || there.is(BlockTags.LEAVES) || there.is(BlockTags.LOGS)) && y < level.getMaxBuildHeight()) {
                int roll = random.nextInt(100);
                // The roll sets the mix: 0-69 gives old stone, 70-94 old cobblestone and 95-99 old
                // dirt.
                level.setBlock(pos, (roll < 70 ? OldBlocks.OLD_STONE.get() : roll < 95 ? OldBlocks.OLD_COBBLESTONE.get() : OldBlocks.OLD_DIRT.get()).defaultBlockState(), Block.UPDATE_CLIENTS);
                work++;
            }
        }
        // After the increment, layer is 1, 13, 25 and so on, so every twelfth layer plays a break
        // sound at the height just placed.
        if (job.layer % 12 == 1) level.playSound(null, job.px, job.base + job.layer, job.pz, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 2.5f, .5f);
        return work;
    }

    /**
     * players are the ids within range when the cue began, border holds the particle points, and
     * burst is the index of the next burst.
     */
    private record Cue(List<UUID> players, List<BlockPos> border, long start, int burst) {}

    /**
     * Plays a job's announcement once: the sounds go out now, burst 0 of particles plays
     * immediately, and bursts 1 to 3 go into CUES.
     */
    static void startCue(ServerLevel level, Job job, long now) {
        if (job.cueStarted) return;
        // The flag is set before the early returns, so an unloaded chunk or an empty audience
        // still counts as started.
        job.cueStarted = true;
        LevelChunk chunk = level.getChunkSource().getChunkNow(job.chunk.x, job.chunk.z);
        if (chunk == null) return;
        int cx = job.chunk.getMiddleBlockX(), cz = job.chunk.getMiddleBlockZ();
        // The cue centre sits one block above the top block at the chunk middle, ignoring leaves.
        BlockPos centre = new BlockPos(cx, chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz) + 1, cz);
        List<UUID> players = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            // Only players within 96 blocks of the centre get the sounds and are kept for the
            // particle bursts.
            if (player.distanceToSqr(Vec3.atCenterOf(centre)) > 96 * 96) continue;
            players.add(player.getUUID());
            for (SoundEvent sound : new SoundEvent[]{SoundEvents.AMBIENT_CAVE.value(), SoundEvents.SCULK_BLOCK_SPREAD, SoundEvents.WARDEN_HEARTBEAT}) {
                player.connection.send(new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvent.createFixedRangeEvent(sound.getLocation(), 96)),
                    SoundSource.AMBIENT, centre.getX() + .5, centre.getY(), centre.getZ() + .5, .8f, .5f, level.getRandom().nextLong()));
            }
            // Extra effect for players standing inside the chunk.
            if (new ChunkPos(player.blockPosition()).equals(job.chunk)) CorridorFxPayload.send(player, 2, "12,0.2");
        }
        // With no audience nothing is queued, since bursts are sent only to the players listed.
        if (players.isEmpty()) return;
        List<BlockPos> border = new ArrayList<>();
        // i steps 0, 2, ... 14 along all four edges, giving 32 points on every other edge block,
        // each lifted onto the surface.
        for (int i = 0; i < 16; i += 2) for (BlockPos pos : new BlockPos[]{
            new BlockPos(job.chunk.getMinBlockX() + i, 0, job.chunk.getMinBlockZ()), new BlockPos(job.chunk.getMaxBlockX(), 0, job.chunk.getMinBlockZ() + i),
            new BlockPos(job.chunk.getMaxBlockX() - i, 0, job.chunk.getMaxBlockZ()), new BlockPos(job.chunk.getMinBlockX(), 0, job.chunk.getMaxBlockZ() - i),
        }) border.add(pos.atY(chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) + 1));
        burst(level, new Cue(players, border, now, 0));
        // The stored cue starts at burst 1, which tickCues releases 13 ticks after start.
        CUES.add(new Cue(players, border, now, 1));
    }

    static void tickCues(ServerLevel level, long now) {
        ListIterator<Cue> it = CUES.listIterator();
        while (it.hasNext()) {
            Cue cue = it.next();
            // Burst n fires once the time reaches start + 13n, so bursts 1 to 3 land at 13, 26 and
            // 39 ticks.
            if (now < cue.start() + cue.burst() * 13L) continue;
            burst(level, cue);
            // Records are immutable, so the next burst index is stored by replacing the element;
            // the cue is removed after burst 3.
            if (cue.burst() >= 3) it.remove(); else it.set(new Cue(cue.players(), cue.border(), cue.start(), cue.burst() + 1));
        }
    }

    private static void burst(ServerLevel level, Cue cue) {
        for (UUID id : cue.players()) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
            // Players who logged out or changed dimension since the cue began are skipped.
            if (player == null || player.level() != level) continue;
            // Each border point gets one of each of three particle types, raised 0.3 blocks per
            // burst so the cloud climbs; the true flag sends them past the normal particle range.
            for (BlockPos pos : cue.border()) for (ParticleOptions type : new ParticleOptions[]{RemnantParticles.DRIP.get(), RemnantParticles.STAIN.get(), ParticleTypes.SMOKE})
                level.sendParticles(player, type, true, pos.getX() + .5, pos.getY() + .2 + cue.burst() * .3, pos.getZ() + .5, 1, .25, .3, .25, .035);
        }
    }

    // Vanilla surface blocks that convertColumn replaces, by replacement group.
    private static final Set<Block> GRASSY = Set.of(Blocks.GRASS_BLOCK, Blocks.PODZOL, Blocks.MYCELIUM);
    /**
     * Every member becomes old dirt at any depth.
     */
    private static final Set<Block> DIRTY = Set.of(Blocks.DIRT, Blocks.COARSE_DIRT, Blocks.ROOTED_DIRT,
        Blocks.DIRT_PATH, Blocks.MUD, Blocks.MOSS_BLOCK);
    private static final Set<Block> STONY = Set.of(Blocks.STONE, Blocks.ANDESITE, Blocks.DIORITE,
        Blocks.GRANITE, Blocks.DEEPSLATE, Blocks.TUFF, Blocks.CALCITE);

    /** Converts up to the top seven blocks of one column and its plant; returns blocks changed. */
    static int convertColumn(ServerLevel level, LevelChunk chunk, int x, int z) {
        // The top position is taken while ignoring leaves, so the walk starts at the ground under
        // canopies.
        int top = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Any block entity in the 3x3 area from 7 below to 3 above the top leaves the column
        // untouched.
        for (BlockPos nearby : BlockPos.betweenClosed(new BlockPos(x - 1, top - 7, z - 1), new BlockPos(x + 1, top + 3, z + 1)))
            if (level.hasChunkAt(nearby) && level.getBlockState(nearby).hasBlockEntity()) return 0;
        // Farmland at the top or one below also leaves the column alone.
        if (chunk.getBlockState(new BlockPos(x, top, z)).is(Blocks.FARMLAND)
            || chunk.getBlockState(new BlockPos(x, top - 1, z)).is(Blocks.FARMLAND)) return 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top, z);
        int work = 0;
        boolean grass = false;
        // Walks down at most seven blocks and stops at the first block that is in none of the
        // groups.
        for (int depth = 0; depth < 7; depth++) {
            pos.setY(top - depth);
            Block block = chunk.getBlockState(pos).getBlock();
            BlockState replacement;
            // Grass-type blocks become old grass only at the surface and old dirt underneath.
            if (GRASSY.contains(block)) replacement = depth == 0
                ? OldBlocks.OLD_GRASS.get().defaultBlockState() : OldBlocks.OLD_DIRT.get().defaultBlockState();
            else if (DIRTY.contains(block)) replacement = OldBlocks.OLD_DIRT.get().defaultBlockState();
            else if (STONY.contains(block)) replacement = OldBlocks.OLD_STONE.get().defaultBlockState();
            else if (block == Blocks.COBBLESTONE) replacement = OldBlocks.OLD_COBBLESTONE.get().defaultBlockState();
            else break; // any other block stops the column
            // Only the surface block decides whether a short-grass plant may turn into old short
            // grass.
            if (depth == 0) grass = replacement.is(OldBlocks.OLD_GRASS.get());
            level.setBlock(pos, replacement, Block.UPDATE_CLIENTS);
            work++;
        }
        // Plants are changed only when the ground under them was converted.
        if (work > 0) {
            pos.setY(top + 1);
            BlockState above = chunk.getBlockState(pos);
            // Only vanilla plants are replaced.
            if (above.getBlock() instanceof BushBlock
                && above.getBlock().builtInRegistryHolder().key().location().getNamespace().equals("minecraft")) {
                boolean doublePlant = above.getBlock() instanceof DoublePlantBlock;
                // Short grass on converted grass becomes old short grass; every other base-game
                // bush is removed.
                level.setBlock(pos, grass && above.is(Blocks.SHORT_GRASS)
                    ? OldBlocks.OLD_SHORT_GRASS.get().defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                work++;
                // The upper half of a double plant is cleared as well, counting as one more
                // changed block.
                if (doublePlant) {
                    pos.setY(top + 2);
                    if (chunk.getBlockState(pos).getBlock() instanceof DoublePlantBlock) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        work++;
                    }
                }
            }
        }
        return work;
    }
}
