/*
 * Schedules four kinds of ambient scare sounds for each online player (footsteps, breathing, a
 * distant scare and far-off mining) and decides where each one plays. The server calls tick every
 * game tick. Each call drops state for players who left, refreshes a cached combat flag and
 * cancels running effects for ineligible players. It then advances the breath and mining beats
 * every tick, but rolls for new events only once per second. Each player's Mem holds per-event due
 * times, lifetime caps, a shared gap that keeps events apart, and the running breath and mining
 * state. recordBreak feeds in block-break times, which gate both breathing and mining.
 */
package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Timed ambient sound events for eligible players. The server schedules them and picks where each
 * sound plays.
 */
public final class AmbientEvents {
    /**
     * Durations are in game ticks, so FOOTSTEP_MIN is 3200 ticks and FOOTSTEP_MAX is 6000.
     */
    static final int SECOND = 20;
    static final int MINUTE = 60 * SECOND;
    /**
     * After any event starts, every other event waits at least this long through Mem.nextAny.
     */
    static final int GLOBAL_GAP = 80 * SECOND;
    static final int FOOTSTEP_MIN = 160 * SECOND;
    static final int FOOTSTEP_MAX = 300 * SECOND;
    static final int FOOTSTEP_CAP = 6;
    static final int BREATH_MIN = 200 * SECOND;
    static final int BREATH_MAX = 400 * SECOND;
    static final int BREATH_CAP = 8;
    static final int BREATH_STATIONARY = 60 * SECOND;
    /**
     * This is a squared block distance, so moving more than 4 blocks from the anchor resets the
     * stationary timer.
     */
    static final int BREATH_RADIUS_SQR = 16;
    /**
     * Five breaks inside BREATH_WINDOW also make breathing eligible without standing still.
     */
    static final int BREATH_BREAKS = 5;
    static final int BREATH_WINDOW = 20 * SECOND;
    static final int DISTANT_MIN = 120 * SECOND;
    static final int DISTANT_MAX = 240 * SECOND;
    static final int DISTANT_CAP = 10;
    static final int MINING_MIN = 300 * SECOND;
    static final int MINING_MAX = 600 * SECOND;
    static final int MINING_CAP = 6;
    static final int QUIET_TICKS = 3 * SECOND;
    static final int FINAL_MIN = 3 * SECOND;
    static final int FINAL_MAX = 4 * SECOND;
    /**
     * Mining stops after this many hits even if the player keeps digging.
     */
    static final int MINING_HITS_MAX = 30;
    static final int RETRY_TICKS = 20 * SECOND;
    static final int DARK_LIGHT = 4;
    /**
     * Combat is re-evaluated at most every 10 ticks, and tick uses the cached result in between.
     */
    static final int COMBAT_CHECK_TICKS = SECOND / 2;
    static final double ORE_CHANCE = 0.2;
    /**
     * Half-width of the cube around a distant source that must hold no living mob.
     */
    static final int NEARBY_MOB_RADIUS = 10;

    /**
     * Per-player scheduling state. It is created on the first tick or break, and discarded when
     * the player leaves or the feature is disabled, which also resets the caps.
     */
    static final class Mem {
        /**
         * Shared earliest time for any new event; each *Started method pushes it GLOBAL_GAP ahead.
         */
        long nextAny;
        long nextFootsteps;
        long nextBreath;
        long nextDistant;
        long nextMining;
        /**
         * Cooldown divisor, refreshed once per second from MindApi; scaled treats values below 1
         * as 1.
         */
        double rate = 1.0;
        /**
         * Far in the past so the first tick always runs the combat check.
         */
        long combatAt = -1_000_000L;
        boolean combat;
        /**
         * Lifetime counts compared against the *_CAP constants; nothing in this class decrements
         * them.
         */
        int footsteps;
        int breaths;
        int distants;
        int mines;
        /**
         * Times of recent block breaks, oldest first, pruned to BREATH_WINDOW.
         */
        final ArrayDeque<Long> breaks = new ArrayDeque<>();
        /**
         * The last two distant scare kinds, newest first, which chooseScare uses to avoid repeats.
         */
        final ArrayDeque<HorrorScenes.Scare> scares = new ArrayDeque<>();
        // Breathing state.
        BlockPos anchor;
        /**
         * When the player last moved more than 4 blocks from anchor.
         */
        long anchorSince;
        /**
         * Breaths still to play in the current burst; a nonzero value blocks a new breath roll.
         */
        int breathLeft;
        /**
         * Either 1 or -1, flipped after each breath so they alternate left and right.
         */
        int breathSide = 1;
        long nextBreathAt;
        // Mining-in-distance state.
        boolean mining;
        Vec3 mineSource;
        /**
         * Far in the past so no break counts as recent before the first real one.
         */
        long lastBreak = -1_000_000L;
        long nextHitAt;
        int mineHits;
        /**
         * finalSource and finalAt describe the single closer hit queued by endMining; a finalAt of
         * 0 means none is pending.
         */
        Vec3 finalSource;
        long finalAt;

        /**
         * First due times come from the unscaled ranges, so a new player waits at least each
         * event's minimum, for example 2400 ticks for a distant scare. nextAny starts open.
         */
        Mem(long now, RandomSource random) {
            nextAny = now;
            nextFootsteps = now + between(random, FOOTSTEP_MIN, FOOTSTEP_MAX);
            nextBreath = now + between(random, BREATH_MIN, BREATH_MAX);
            nextDistant = now + between(random, DISTANT_MIN, DISTANT_MAX);
            nextMining = now + between(random, MINING_MIN, MINING_MAX);
        }

        /**
         * Cancels a running breath burst and mining, including any queued final hit, without
         * touching schedules or counts.
         */
        void stop() {
            breathLeft = 0;
            mining = false;
            mineSource = null;
            finalSource = null;
            finalAt = 0L;
        }
    }

    private final HorrorScenes scenes;
    /**
     * Keyed by player UUID; entries are added lazily and removed in tick once the player is no
     * longer online.
     */
    private final Map<UUID, Mem> players = new HashMap<>();

    public AmbientEvents(HorrorScenes scenes) {
        this.scenes = scenes;
    }

    void clear() {
        players.clear();
    }

    Mem memOf(ServerPlayer player) {
        return players.get(player.getUUID());
    }

    /**
     * Looks up the original state recorded for an ore swapped out by replaceExposedOre.
     */
    BlockState originalOre(ServerLevel level, BlockPos pos) {
        return BlockRestorations.get(level.getServer()).originalOre(level, pos);
    }

    /**
     * Ignored after the finale. The timestamp drives both the breath break count and the mining
     * rule that a break happened within the last second.
     */
    public void recordBreak(ServerPlayer player, long now) {
        if (FinaleSavedData.ended(player.server)) return;
        Mem m = players.computeIfAbsent(player.getUUID(), id -> new Mem(now, player.getRandom()));
        m.lastBreak = now;
        m.breaks.addLast(now);
        prune(m, now);
    }

    /**
     * Drops breaks older than BREATH_WINDOW from the front, relying on times being appended in
     * order.
     */
    private static void prune(Mem m, long now) {
        while (!m.breaks.isEmpty() && now - m.breaks.peekFirst() > BREATH_WINDOW) {
            m.breaks.pollFirst();
        }
    }

    public void tick(MinecraftServer server) {
        // When disabled or finished, all state is dropped, so a later re-enable starts every
        // player with fresh schedules and zeroed caps.
        if (!HorrorConfig.ENABLED.get() || FinaleSavedData.ended(server)) {
            players.clear();
            return;
        }
        long now = server.overworld().getGameTime();
        // True on one tick in 20. New events are rolled only then, while beats run every tick so
        // their spacing stays tick-accurate.
        boolean roll = now % SECOND == 0;
        HorrorSavedData data = HorrorSavedData.get(server);
        // Forget players who logged off before iterating the online list.
        players.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Mem m = players.computeIfAbsent(player.getUUID(), id -> new Mem(now, player.getRandom()));
            // The second condition rechecks if now is ever below combatAt; otherwise the negative
            // difference would keep the cached flag frozen.
            if (now - m.combatAt >= COMBAT_CHECK_TICKS || now < m.combatAt) {
                m.combat = inCombat(player);
                m.combatAt = now;
            }
            // Uses the cached combat flag. Ineligible players have breath and mining cancelled but
            // keep their schedules.
            if (m.combat || !eligibleBase(server, player, data.player(player.getUUID()))) {
                m.stop();
                continue;
            }
            if (roll) {
                m.rate = MindApi.eventRateMultiplier(player);
            }
            // Leaving the underground ends mining early, which still queues the final closer hit.
            if (m.mining && !underground(player.serverLevel(), player.blockPosition())) {
                endMining(m, now, player.getRandom());
            }
            // Beats run before rolls, so a burst started this tick plays its first breath on the
            // next tick.
            beatBreath(player, m, now);
            beatMining(player, m, now);
            if (roll) {
                rolls(server, player, m, now);
            }
        }
    }

    /**
     * Full check for callers outside tick, using a fresh combat scan instead of the cached flag.
     */
    static boolean eligible(MinecraftServer server, ServerPlayer player, HorrorSavedData.Progress progress) {
        return eligibleBase(server, player, progress) && !inCombat(player);
    }

    private static boolean eligibleBase(MinecraftServer server, ServerPlayer player,
            HorrorSavedData.Progress progress) {
        // Spectators, dead players and players in a running escape corridor get no ambient events.
        if (player.isSpectator() || !player.isAlive() || EscapeCorridor.isRunning(player)) {
            return false;
        }
        if (!ProgressionPhases.narrativeActive(progress)) {
            return false;
        }
        // A dreaming player stays eligible only while in the OLD_WORLD_LEVEL dimension.
        return !DreamDirector.isDreaming(server, player.getUUID())
                || player.serverLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL);
    }

    static boolean inCombat(ServerPlayer player) {
        // The player counts as in combat if recently hurt, or if any living Enemy mob is inside
        // the bounding box grown by 16 blocks on each side.
        return player.hurtTime > 0 || !player.serverLevel().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(16.0),
                mob -> mob instanceof Enemy && mob.isAlive()).isEmpty();
    }

    /**
     * In the overworld this needs Y below 50 and no sky access; OLD_WORLD_LEVEL needs only no sky
     * access; other dimensions never count.
     */
    static boolean underground(ServerLevel level, BlockPos pos) {
        if (level.dimension().equals(Level.OVERWORLD)) {
            return pos.getY() < 50 && !level.canSeeSky(pos);
        }
        return level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL) && !level.canSeeSky(pos);
    }

    /**
     * Percent chance: 30 base, 65 when dark, 55 at night, 90 when both.
     */
    static int footstepsChance(boolean dark, boolean night) {
        return 30 + (dark ? 35 : 0) + (night ? 25 : 0);
    }

    /**
     * Each *Due check needs the event's own due time, room under its cap, and the shared gap to
     * have passed.
     */
    static boolean footstepsDue(Mem m, long now) {
        return now >= m.nextFootsteps && m.footsteps < FOOTSTEP_CAP && now >= m.nextAny;
    }

    /**
     * Each *Started method counts the event, reschedules it with a rate-scaled interval, and
     * blocks all events for GLOBAL_GAP.
     */
    static void footstepsStarted(Mem m, long now, RandomSource random) {
        m.footsteps++;
        m.nextFootsteps = now + scaled(random, FOOTSTEP_MIN, FOOTSTEP_MAX, m.rate);
        m.nextAny = now + GLOBAL_GAP;
    }

    static boolean distantDue(Mem m, long now) {
        return now >= m.nextDistant && m.distants < DISTANT_CAP && now >= m.nextAny;
    }

    static void distantStarted(Mem m, long now, RandomSource random) {
        m.distants++;
        m.nextDistant = now + scaled(random, DISTANT_MIN, DISTANT_MAX, m.rate);
        m.nextAny = now + GLOBAL_GAP;
    }

    /**
     * Also waits until the previous burst has finished playing.
     */
    static boolean breathDue(Mem m, long now) {
        return now >= m.nextBreath
                && m.breaths < BREATH_CAP
                && now >= m.nextAny
                && m.breathLeft == 0;
    }

    static void breathStarted(Mem m, long now, RandomSource random) {
        m.breaths++;
        m.nextBreath = now + scaled(random, BREATH_MIN, BREATH_MAX, m.rate);
        m.nextAny = now + GLOBAL_GAP;
    }

    /**
     * A running mining sequence blocks a new one.
     */
    static boolean miningDue(Mem m, long now) {
        return !m.mining && now >= m.nextMining && m.mines < MINING_CAP && now >= m.nextAny;
    }

    static void miningStarted(Mem m, long now, RandomSource random) {
        m.mines++;
        m.nextMining = now + scaled(random, MINING_MIN, MINING_MAX, m.rate);
        m.nextAny = now + GLOBAL_GAP;
    }

    /**
     * Picks uniformly among kinds not in the recent list, with ANIMAL only when allowAnimal. If
     * every allowed kind was recent, it retries excluding only the newest. It returns null only
     * when no kind is allowed.
     */
    static HorrorScenes.Scare chooseScare(ArrayDeque<HorrorScenes.Scare> recent, RandomSource random,
                                          boolean allowAnimal) {
        List<HorrorScenes.Scare> pool = new ArrayList<>();
        for (HorrorScenes.Scare kind : HorrorScenes.Scare.values()) {
            if ((kind != HorrorScenes.Scare.ANIMAL || allowAnimal) && !recent.contains(kind)) {
                pool.add(kind);
            }
        }
        if (pool.isEmpty()) {
            for (HorrorScenes.Scare kind : HorrorScenes.Scare.values()) {
                // peekFirst is the newest kind because rememberScare adds at the front.
                if ((kind != HorrorScenes.Scare.ANIMAL || allowAnimal) && !kind.equals(recent.peekFirst())) {
                    pool.add(kind);
                }
            }
        }
        return pool.isEmpty() ? null : pool.get(random.nextInt(pool.size()));
    }

    static void rememberScare(Mem m, HorrorScenes.Scare kind) {
        m.scares.addFirst(kind);
        // Keeps at most the two newest kinds.
        while (m.scares.size() > 2) {
            m.scares.pollLast();
        }
    }

    /**
     * Inclusive on both ends: between(r, 60, 80) returns 60..80.
     */
    static int between(RandomSource random, int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Scaled cooldown: a higher rate divides the interval, but never below the minimum.
     */
    static int scaled(RandomSource random, int min, int max, double rate) {
        // Example: a footstep draw of 4000 with rate 2.0 gives 2000, which is raised to
        // FOOTSTEP_MIN, 3200. A rate of 0.5 is treated as 1.0, giving 4000.
        return Math.max(min, (int) Math.round(between(random, min, max) / Math.max(1.0, rate)));
    }

    private void rolls(MinecraftServer server, ServerPlayer player, Mem m, long now) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        // Re-anchor when the player moves more than 4 blocks; anchorSince then measures how long
        // they have stayed near one spot.
        if (m.anchor == null || player.blockPosition().distSqr(m.anchor) > BREATH_RADIUS_SQR) {
            m.anchor = player.blockPosition();
            m.anchorSince = now;
        }
        // Pruned here too, since breaks stop arriving once the player stops digging.
        prune(m, now);
        // The early pacing gate blocks all four sound kinds at once, while the anchor tracking
        // above still runs.
        if (!EarlyPacing.available(player, EarlyPacing.SOUND)) return;
        if (footstepsDue(m, now) && !player.isInWater()) {
            boolean dark = level.getMaxLocalRawBrightness(player.blockPosition()) <= DARK_LIGHT;
            // The scene call can fail. A failed chance or a failed scene retries after RETRY_TICKS
            // without using up the cap.
            if (random.nextInt(100) < footstepsChance(dark, HorrorScenes.isNight(level))
                    && scenes.footsteps(player)) {
                footstepsStarted(m, now, random);
                EarlyPacing.record(player, EarlyPacing.SOUND);
                MindApi.shock(player, 1.0F);
            } else {
                m.nextFootsteps = now + RETRY_TICKS;
            }
        }
        if (breathDue(m, now)
                && (now - m.anchorSince >= BREATH_STATIONARY || m.breaks.size() >= BREATH_BREAKS)) {
            if (random.nextInt(100) < 35) {
                // Plays 2 to 4 breaths, starting on the next tick's beat.
                m.breathLeft = 2 + random.nextInt(3);
                m.nextBreathAt = now;
                m.breathSide = random.nextBoolean() ? 1 : -1;
                breathStarted(m, now, random);
                EarlyPacing.record(player, EarlyPacing.SOUND);
                MindApi.shock(player, 1.0F);
            } else {
                m.nextBreath = now + RETRY_TICKS;
            }
        }
        // Distant scares need no other player within 128 blocks in the same level.
        if (distantDue(m, now) && !player.isInWater() && alone(server, player)) {
            if (random.nextInt(100) < 30) {
                HorrorScenes.Scare kind = chooseScare(m.scares, random,
                        underground(level, player.blockPosition()));
                // A missing kind or no valid source counts as a failed roll and retries later.
                Vec3 source = kind == null ? null : distantSource(player, kind);
                if (source != null) {
                    scenes.distantScare(player, kind, source);
                    rememberScare(m, kind);
                    distantStarted(m, now, random);
                    EarlyPacing.record(player, EarlyPacing.SOUND);
                    MindApi.shock(player, 1.0F);
                } else {
                    m.nextDistant = now + RETRY_TICKS;
                }
            } else {
                m.nextDistant = now + RETRY_TICKS;
            }
        }
        if (miningDue(m, now)
                && now - m.lastBreak <= SECOND
                && underground(level, player.blockPosition())) {
            if (random.nextInt(100) < 25 && startMining(player, m, now)) {
                miningStarted(m, now, random);
                EarlyPacing.record(player, EarlyPacing.SOUND);
                MindApi.shock(player, 1.0F);
            } else {
                m.nextMining = now + RETRY_TICKS;
            }
        }
    }

    static boolean alone(MinecraftServer server, ServerPlayer player) {
        // Compares squared distances against 128 squared to avoid a square root.
        return server.getPlayerList().getPlayers().stream().noneMatch(other ->
                other != player
                        && other.serverLevel() == player.serverLevel()
                        && other.distanceToSqr(player) < 128.0 * 128.0);
    }

    /** An occluded spot 16..40 blocks away with no living mobs nearby (and no animals for animal scares). */
    static Vec3 distantSource(ServerPlayer player, HorrorScenes.Scare kind) {
        ServerLevel level = player.serverLevel();
        // Non-solid search: any loaded, fluid-free spot.
        Vec3 source = occludedSpot(player, 16, 40, false);
        if (source == null) return null;
        int r = NEARBY_MOB_RADIUS;
        // AABB.ofSize takes full widths, so this is a 20-block cube centred on the source.
        if (!level.getEntitiesOfClass(Mob.class, AABB.ofSize(source, 2 * r, 2 * r, 2 * r),
                LivingEntity::isAlive).isEmpty()) {
            return null;
        }
        // Animal scares also need no living animal within a 48-block cube, 24 blocks each way.
        if (kind == HorrorScenes.Scare.ANIMAL && !level.getEntitiesOfClass(Animal.class,
                AABB.ofSize(source, 48.0, 48.0, 48.0), LivingEntity::isAlive).isEmpty()) {
            return null;
        }
        return source;
    }

    /** A loaded, non-fluid position min..max blocks away that is hidden from the player's eyes. */
    private static Vec3 occludedSpot(ServerPlayer player, int min, int max, boolean solid) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        Vec3 eye = player.getEyePosition();
        // Up to 16 random tries; returns null if none passes.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Horizontal distance is uniform in [min, max), and height is the player's Y offset by
            // -2..+2 blocks.
            double distance = min + random.nextDouble() * (max - min);
            BlockPos pos = BlockPos.containing(
                    player.getX() + Math.cos(angle) * distance,
                    player.getY() + random.nextInt(5) - 2.0,
                    player.getZ() + Math.sin(angle) * distance);
            // Skips unloaded chunks, spots outside the presence chunks, fluids, and, when solid is
            // requested, blocks without solid render.
            if (!level.hasChunkAt(pos)
                    || !HorrorDirector.withinPresenceChunks(player, pos)
                    || !level.getFluidState(pos).isEmpty()
                    || (solid && !level.getBlockState(pos).isSolidRender(level, pos))) {
                continue;
            }
            Vec3 center = Vec3.atCenterOf(pos);
            // The spot counts only if something opaque lies between the eye and the block centre.
            if (HorrorScenes.hasOpaqueOcclusion(level, eye, center)) {
                return center;
            }
        }
        return null;
    }

    /** Plays the pending breaths just behind the player, alternating sides. */
    private void beatBreath(ServerPlayer player, Mem m, long now) {
        // Runs each tick but does nothing until a burst is pending and its next breath is due.
        if (m.breathLeft <= 0 || now < m.nextBreathAt) return;
        RandomSource random = player.getRandom();
        Vec3 back = HorrorScenes.behind(player);
        // Turning the back vector 90 degrees in the horizontal plane gives a sideways vector,
        // scaled to 0.7 blocks toward the current side.
        Vec3 side = new Vec3(-back.z, 0.0, back.x).scale(m.breathSide * 0.7);
        // 0.8 blocks behind the player, at 80% of eye height.
        Vec3 at = player.position().add(back.scale(0.8)).add(side)
                .add(0.0, player.getEyeHeight() * 0.8, 0.0);
        HorrorScenes.breath(player, at, 0.6F + random.nextFloat() * 0.1F);
        m.breathLeft--;
        m.breathSide = -m.breathSide;
        // The next breath comes 50..79 ticks later.
        m.nextBreathAt = now + 50 + random.nextInt(30);
    }

    /** Starts mining sounds from a hidden solid block 10..15 blocks away; sometimes hides an ore. */
    private boolean startMining(ServerPlayer player, Mem m, long now) {
        Vec3 source = occludedSpot(player, 10, 15, true);
        if (source == null) return false;
        m.mining = true;
        m.mineSource = source;
        // The first hit comes one second after the start.
        m.nextHitAt = now + SECOND;
        m.mineHits = 0;
        // With ORE_CHANCE 0.2, about one start in five also tries to hide an ore.
        if (player.getRandom().nextDouble() < ORE_CHANCE) {
            replaceExposedOre(player);
        }
        return true;
    }

    /** Temporarily swaps one exposed, hidden ore 8..12 blocks away, outside structures, for old stone. */
    private void replaceExposedOre(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        Vec3 eye = player.getEyePosition();
        // Up to 40 tries at 8..12 blocks; gives up without effect if none qualifies.
        for (int attempt = 0; attempt < 40; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = 8.0 + random.nextDouble() * 4.0;
            BlockPos pos = BlockPos.containing(
                    player.getX() + Math.cos(angle) * distance,
                    player.getY() + random.nextInt(5) - 2.0,
                    player.getZ() + Math.sin(angle) * distance);
            if (!level.hasChunkAt(pos)
                    || !HorrorDirector.withinPresenceChunks(player, pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // Only an ore with an air neighbour, hidden from the eye and outside any structure, is
            // replaced.
            if (isOre(state)
                    && exposed(level, pos)
                    && HorrorScenes.hasOpaqueOcclusion(level, eye, Vec3.atCenterOf(pos))
                    && !level.structureManager().hasAnyStructureAt(pos)) {
                // The original state is recorded before the block is overwritten so it can be
                // restored. UPDATE_CLIENTS sends the change to clients without neighbour updates.
                BlockRestorations.get(level.getServer()).temporaryOre(level, pos, state,
                        OldBlocks.OLD_STONE.get().defaultBlockState());
                level.setBlock(pos, OldBlocks.OLD_STONE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                return;
            }
        }
    }

    /**
     * Covers only the coal, iron, copper, gold and diamond ore tags.
     */
    static boolean isOre(BlockState state) {
        return state.is(BlockTags.COAL_ORES)
                || state.is(BlockTags.IRON_ORES)
                || state.is(BlockTags.COPPER_ORES)
                || state.is(BlockTags.GOLD_ORES)
                || state.is(BlockTags.DIAMOND_ORES);
    }

    /**
     * True if any of the six neighbours is air.
     */
    private static boolean exposed(ServerLevel level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            if (level.getBlockState(pos.relative(dir)).isAir()) return true;
        }
        return false;
    }

    /** Hits continue while the player digs; after three quiet seconds or at the cap, one closer hit follows. */
    private void beatMining(ServerPlayer player, Mem m, long now) {
        RandomSource random = player.getRandom();
        if (m.mining) {
            // Hits continue only while the last break is within QUIET_TICKS (60 ticks) and the
            // count is under MINING_HITS_MAX.
            if (now - m.lastBreak <= QUIET_TICKS && m.mineHits < MINING_HITS_MAX) {
                if (now >= m.nextHitAt) {
                    HorrorScenes.play(player, SoundEvents.STONE_HIT, m.mineSource,
                            0.55F, 0.9F + random.nextFloat() * 0.2F);
                    m.mineHits++;
                    // The next hit comes 12..16 ticks later.
                    m.nextHitAt = now + 12 + random.nextInt(5);
                }
            } else {
                endMining(m, now, random);
            }
        }
        // The closer hit is separate from mining, so it still plays after endMining; stop clears
        // finalSource and cancels it.
        if (m.finalAt != 0L && now >= m.finalAt && m.finalSource != null) {
            Vec3 toward = m.finalSource.subtract(player.position());
            // Skipped when the player stands on the source, where normalize would have no
            // direction.
            if (toward.lengthSqr() > 1.0E-4) {
                // Plays 5 blocks from the player toward the old source, louder and lower-pitched
                // than the distant hits.
                Vec3 close = player.position().add(toward.normalize().scale(5.0));
                HorrorScenes.play(player, SoundEvents.STONE_HIT, close, 0.8F, 0.85F);
            }
            m.finalAt = 0L;
            m.finalSource = null;
        }
    }

    /**
     * Does nothing when not mining. Otherwise it moves the source to finalSource and queues the
     * closer hit 60..80 ticks later.
     */
    private static void endMining(Mem m, long now, RandomSource random) {
        if (!m.mining) return;
        m.mining = false;
        m.finalSource = m.mineSource;
        m.mineSource = null;
        m.finalAt = now + between(random, FINAL_MIN, FINAL_MAX);
    }

    /**
     * Sets the mining state directly with the first hit due immediately, bypassing startMining's
     * search and ore swap.
     */
    void beginMiningForTest(Mem m, Vec3 source, long now) {
        m.mining = true;
        m.mineSource = source;
        m.nextHitAt = now;
        m.mineHits = 0;
    }

    /**
     * Runs one mining beat outside tick.
     */
    void mineTick(ServerPlayer player, Mem m, long now) {
        beatMining(player, m, now);
    }
}
