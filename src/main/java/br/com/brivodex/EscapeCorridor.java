package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The escape corridor: a chase through a fixed corridor built in the Old World level.
 *
 * The geometry (see {@link EscapeCorridorLayout}) is built once, chunk by chunk, from
 * stone and structure template pieces. This class runs the enter / death / wake /
 * recapture flow, the checkpoints and taunts, the apparition's spawn, the lamp and
 * torch atmosphere, the exit portal and the rules that apply inside the box.
 */
@EventBusSubscriber(modid = "last_seen")
public final class EscapeCorridor {
    private EscapeCorridor() {}

    static final int BUILD_VERSION = 1;

    static final ResourceKey<Level> LEVEL = DreamDimension.OLD_WORLD_LEVEL;

    /** Lowest corner of the corridor box. */
    static final BlockPos ORIGIN = new BlockPos(250_000, 30, 250_000);

    /** Text shown on arrival. */
    static final String ARRIVAL_TEXT = "Everything in your body was screaming at you to run.";

    // ---- director tunables (server ticks) ----
    static final int WAKE_DELAY_TICKS = 80;       // between a corridor death and the wake
    static final int RECAPTURE_MIN_TICKS = 60;    // grace before recapture can fire
    static final int BUILD_SLICES_PER_TICK = 2;   // incremental corridor build: chunks placed per tick
    static final double RECAPTURE_RANGE = 10.0;
    static final double CATCH_RANGE = 1.6;

    // ---- chase tuning ----
    /** Player sprint speed, blocks per second. */
    static final double SPRINT_BPS = 5.6;
    /** The apparition's speed goes from MIN_BPS at NEAR to MAX_BPS at FAR, by distance. */
    static final double NEAR = 8.0;
    static final double FAR = 26.0;
    static final double MIN_BPS = 5.45;   // just under SPRINT_BPS
    static final double MAX_BPS = 7.4;    // faster than a sprint

    /** Block update flags for the build. */
    static final int WORLD_FLAGS = 18;

    // ---- taunt lines, one row per checkpoint ----
    static final String[][] TAUNTS = {
            {"it was quiet before", "you came back", "stay"},
            {"i kept the lights on", "everyone leaves", "so long"},
            {"this was a house once", "they had rooms", "i remember the doors"},
            {"i was down here first", "it hums", "dont dig"},
            {"it was holding", "it keeps coming apart", "i tried"},
            {"almost", "the lights go", "dont look"},
            {"dont go", "you always leave", "go on then"},
    };

    /** Block cells of the exit portal. */
    private static final Set<BlockPos> PORTAL = new HashSet<>();

    static {
        for (int[] c : EscapeCorridorLayout.PORTAL_CELLS) PORTAL.add(at(c));
    }

    // ---- the corridor path ----
    /**
     * The walkable path through the corridor: a polyline through the route cells with
     * arclength, nearest-sample queries and interpolation.
     */
    static final class Route {
        final int n;
        final double[] x, y, z, s; // per-cell sample, arclength

        Route(BlockPos origin) {
            int[] r = EscapeCorridorLayout.ROUTE;
            n = r.length / 3;
            x = new double[n]; y = new double[n]; z = new double[n]; s = new double[n];
            for (int i = 0; i < n; i++) {
                // X and Z are centred in the cell with +0.5. Y stays on the block floor so the
                // samples sit at foot height.
                x[i] = origin.getX() + r[3 * i] + 0.5;
                y[i] = origin.getY() + r[3 * i + 1];
                z[i] = origin.getZ() + r[3 * i + 2] + 0.5;
                // s[0] stays 0, and each s[i] adds the straight-line distance from the previous
                // cell. The route must hold at least one cell, or length() and pointAt fail.
                if (i > 0) s[i] = s[i - 1] + Math.sqrt(sq(x[i] - x[i - 1]) + sq(y[i] - y[i - 1])
                        + sq(z[i] - z[i - 1]));
            }
        }

        double length() { return s[n - 1]; }

        /** Distance to path sample i; height differences count double. */
        double dist(Vec3 p, int i) {
            // Height counts double so that a sample on a floor above or below ranks behind a
            // sample on the same floor. For example, 1 block up and 1 across gives sqrt(1 + 4) ≈
            // 2.24 instead of 1.41.
            return Math.sqrt(sq(p.x - x[i]) + sq(p.z - z[i]) + sq(2.0 * (p.y - y[i])));
        }

        /** Nearest sample, searching from 12 behind to 80 ahead of the hint first. */
        int nearest(Vec3 p, int hint) {
            int best = -1;
            double bestD = Double.MAX_VALUE;
            // The window runs from hint - 12 (inclusive) to hint + 80 (exclusive), clamped to the
            // route. With hint 0 that is samples 0 to 79.
            for (int i = Math.max(0, hint - 12); i < Math.min(n, hint + 80); i++) {
                double d = dist(p, i);
                if (d < bestD) { bestD = d; best = i; }
            }
            if (best < 0 || bestD > 6.0) {
                // The full sweep keeps bestD from the window, so it can only improve on the window
                // result. The result is -1 only when the route has no samples.
                for (int i = 0; i < n; i++) { // genuinely elsewhere: full sweep
                    double d = dist(p, i);
                    if (d < bestD) { bestD = d; best = i; }
                }
            }
            return best;
        }

        /** Point at arclength sv; floor height changes only over the second half of each segment. */
        Vec3 pointAt(double sv) {
            if (sv <= 0) return new Vec3(x[0], y[0], z[0]);
            if (sv >= s[n - 1]) return new Vec3(x[n - 1], y[n - 1], z[n - 1]);
            // The binary search keeps s[lo] <= sv < s[hi]. The two early returns above guarantee
            // this holds at the start.
            int lo = 0, hi = n - 1;
            while (hi - lo > 1) {
                int mid = (lo + hi) >>> 1;
                if (s[mid] <= sv) lo = mid; else hi = mid;
            }
            double len = s[lo + 1] - s[lo];
            // A zero-length segment (a repeated cell) uses f = 0 and avoids dividing by zero.
            double f = len < 1.0E-6 ? 0.0 : (sv - s[lo]) / len;
            // The height step lands in the second half of a segment. At f = 0.5 y is unchanged, at
            // f = 0.75 it is halfway, and at f = 1 it reaches the next cell, so the point climbs
            // only near the next cell.
            return new Vec3(x[lo] + (x[lo + 1] - x[lo]) * f,
                    y[lo] + (y[lo + 1] - y[lo]) * Mth.clamp((f - 0.5) * 2.0, 0.0, 1.0),
                    z[lo] + (z[lo + 1] - z[lo]) * f);
        }

        private static double sq(double v) { return v * v; }
    }

    static final Route ROUTE = new Route(ORIGIN);

    static BlockPos at(int[] local) {
        return ORIGIN.offset(local[0], local[1], local[2]);
    }

    static Vec3 centre(int[] local) {
        return Vec3.atBottomCenterOf(at(local));
    }

    static Vec3 arrival() {
        return centre(EscapeCorridorLayout.ARRIVAL);
    }

    /** The full corridor box. */
    static AABB box() {
        int[] s = EscapeCorridorLayout.SIZE;
        return new AABB(ORIGIN.getX(), ORIGIN.getY(), ORIGIN.getZ(),
                ORIGIN.getX() + s[0], ORIGIN.getY() + s[1], ORIGIN.getZ() + s[2]);
    }

    /** Where a player's lost items are laid out. */
    static AABB dropArea() {
        BlockPos a = at(EscapeCorridorLayout.DROP_MIN);
        BlockPos b = at(EscapeCorridorLayout.DROP_MAX);
        // The drop corners are inclusive cells, so the max side gets +1.
        return new AABB(a.getX(), a.getY(), a.getZ(), b.getX() + 1, b.getY() + 1, b.getZ() + 1);
    }

    static double speedBps(double distance) {
        double t = Mth.clamp((distance - NEAR) / (FAR - NEAR), 0.0, 1.0);
        // For example, distance 17 gives t = 0.5, smoothstep 0.5, and 5.45 + 1.95 * 0.5 = 6.425
        // bps. Up to NEAR the speed is 5.45; from FAR on it is 7.4.
        return MIN_BPS + (MAX_BPS - MIN_BPS) * t * t * (3.0 - 2.0 * t); // smoothstep
    }

    /** Ramps from 0.55x to full chase speed over the first 60 chase ticks. */
    static double speedBps(double distance, int chaseTicks) {
        double t = Mth.clamp(chaseTicks / 60.0, 0.0, 1.0);
        // The factor is 0.55 at tick 0, 0.775 at tick 30 and 1.0 from tick 60. For example, at
        // distance 26 on tick 0 the speed is 7.4 * 0.55 = 4.07 bps.
        return speedBps(distance) * (0.55 + 0.45 * t * t * (3.0 - 2.0 * t));
    }

    public static boolean isRunning(Player player) {
        // Only a server player in the RUNNING stage counts.
        return player instanceof ServerPlayer sp
                && !sp.level().isClientSide() && state(sp).stage == EscapeCorridorSavedData.Stage.RUNNING;
    }

    static EscapeCorridorSavedData.PlayerState state(ServerPlayer player) {
        return EscapeCorridorSavedData.get(player.server).player(player.getUUID());
    }

    static boolean insideBox(Entity entity) {
        return entity.level().dimension().equals(LEVEL) && box().contains(entity.position());
    }

    // ---- geometry build ----

    /** Whether the current version of the corridor geometry has been placed. */
    static boolean isBuilt(MinecraftServer server) {
        return EscapeCorridorSavedData.get(server).builtVersion == BUILD_VERSION;
    }

    static boolean isDying(ServerPlayer player) {
        return dying.containsKey(player.getUUID());
    }

    static boolean hasRun(ServerPlayer player) {
        return RUNS.containsKey(player.getUUID());
    }

    static Run run(ServerPlayer player) {
        return RUNS.get(player.getUUID());
    }

    /** The apparition chasing this player, or null. */
    static Apparition caedesOf(ServerPlayer player) {
        Run run = RUNS.get(player.getUUID());
        if (run == null || run.caedes == null) return null;
        // A UUID that resolves to anything other than an Apparition gives null.
        return player.serverLevel().getEntity(run.caedes) instanceof Apparition ap ? ap : null;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        tickCounter++;

        // incremental build: bounded work per tick
        if (build != null) stepBuild(server);

        ServerLevel level = server.getLevel(LEVEL);
        if (level != null) {
            // the player guard: portal crossing and entering the box, every tick
            for (ServerPlayer sp : List.copyOf(server.getPlayerList().getPlayers())) {
                if (sp.serverLevel() == level) guard(sp);
            }
        }

        // with no runs and nobody dying, only every 10 ticks
        if (RUNS.isEmpty() && dying.isEmpty() && tickCounter % 10 != 0) return;

        EscapeCorridorSavedData data = EscapeCorridorSavedData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            EscapeCorridorSavedData.PlayerState state = data.player(player.getUUID());
            if (state.stage == EscapeCorridorSavedData.Stage.NONE) continue;
            if (state.stage == EscapeCorridorSavedData.Stage.WAKE) {
                if (tickCounter % 10 == 0) tickWake(server, player);
                continue;
            }
            // RUNNING: a dying player wakes once the delay is up
            Long wakeAt = dying.get(player.getUUID());
            if (wakeAt != null) {
                // A dying player is skipped by tickRunning until the wake, which lands on the
                // first tick at or after the stored tick.
                if (tickCounter >= wakeAt) wake(player);
                continue;
            }
            if (!player.isAlive() || player.isSpectator()) continue;
            tickRunning(server, data, state, player);
        }
    }

    /** WAKE stage: recapture the player once they come near the library door (or after a while). */
    private static void tickWake(MinecraftServer server, ServerPlayer player) {
        if (!player.isAlive() || !player.serverLevel().dimension().equals(LEVEL)) return;
        // A missing WAKE_AT entry counts from tick 0, so after a restart the grace period is
        // measured from server start.
        long since = tickCounter - WAKE_AT.getOrDefault(player.getUUID(), 0L);
        if (since < RECAPTURE_MIN_TICKS) return;
        LibrarySavedData.Site site = LibrarySavedData.get(server).site();
        if (site == null) {
            // With no library site, recapture comes after more than 200 ticks instead of by
            // distance to the door.
            if (since > 200L) recapture(player);
            return;
        }
        BlockPos door = LibrarySystem.doorFeet(site);
        double dx = player.getX() - (door.getX() + 0.5);
        double dz = player.getZ() - (door.getZ() + 0.5);
        // The distance check is horizontal only: within 10 blocks, compared as squared distance
        // against 100.
        if (dx * dx + dz * dz <= RECAPTURE_RANGE * RECAPTURE_RANGE) recapture(player);
    }

    /** RUNNING stage: route progress, containment, checkpoints, spawn trigger, atmosphere. */
    private static void tickRunning(MinecraftServer server, EscapeCorridorSavedData data,
                                    EscapeCorridorSavedData.PlayerState state, ServerPlayer player) {
        ServerLevel level = server.getLevel(LEVEL);
        if (level == null) return;
        if (player.serverLevel() != level) {
            // left the corridor's level: abandon the run (checked every 20 ticks)
            if (tickCounter % 20 == 0) abandon(player);
            return;
        }

        Run run = RUNS.computeIfAbsent(player.getUUID(), id -> new Run());
        // The previous index is the hint, so the search normally stays within a short window of
        // where the player was.
        run.idx = ROUTE.nearest(player.position(), run.idx);

        if (player.isFallFlying()) {
            recover(level, player, state, run); // no gliding: back onto the route
            player.stopFallFlying();
            return;
        }

        // left the box or fell well below the route: back onto the route
        if (!insideBox(player) || player.getY() < ROUTE.y[run.idx] - 3.0) {
            recover(level, player, state, run);
            return;
        }

        // checkpoints: within c[4] blocks horizontally and 3 blocks vertically
        Vec3 here = player.position();
        for (int i = 0; i < EscapeCorridorLayout.CHECKPOINTS.length; i++) {
            int[] c = EscapeCorridorLayout.CHECKPOINTS[i];
            // Checkpoints are bits of an int, which caps them at 32. c[1] to c[3] are the local
            // position and c[4] the horizontal radius. Several checkpoints can fire in one tick.
            if ((state.checkpoints & (1 << i)) != 0) continue;
            Vec3 p = centre(new int[] {c[1], c[2], c[3]});
            if (Math.abs(here.y - p.y) <= 3.0 && sq(here.x - p.x) + sq(here.z - p.z) <= c[4] * c[4]) {
                fireCheckpoint(player, state, i);
                data.setDirty();
            }
        }

        // The trigger waits for the player to pass the first dead end.
        if (!run.triggered && run.idx >= run.triggerIdx) {
            spawnCaedes(level, player, run);
        }

        if (run.triggered) {
            Entity existing = run.caedes == null ? null : level.getEntity(run.caedes);
            // The 10-tick wait after the last spawn keeps a missing entity lookup right after
            // spawning from replacing the apparition at once.
            if ((existing == null || existing.isRemoved())
                    && tickCounter - run.spawnTick > 10L) {
                // the apparition is gone and was not just spawned: spawn it again
                spawnCaedes(level, player, run);
            } else if (existing instanceof Apparition ap) {
                followUp(ap, run);
            }
            atmosphere(level, player, run);
        }
    }

    /** Index of the highest checkpoint reached; -1 if none. */
    static int lastCheckpoint(EscapeCorridorSavedData.PlayerState state) {
        int last = -1;
        for (int i = 0; i < EscapeCorridorLayout.CHECKPOINTS.length; i++) {
            // This returns the highest index reached, not the count. Skipping a checkpoint still
            // restores to the furthest one.
            if ((state.checkpoints & (1 << i)) != 0) last = i;
        }
        return last;
    }

    /**
     * Containment recovery: puts the player back at the route cell of their last checkpoint,
     * facing along the route. Before the first checkpoint: back to arrival.
     */
    static void recover(ServerLevel level, ServerPlayer player, EscapeCorridorSavedData.PlayerState state,
                        Run run) {
        int last = lastCheckpoint(state);
        int cell;
        float yaw;
        if (last < 0) {
            Vec3 a = arrival();
            player.teleportTo(level, a.x, a.y, a.z, Set.of(), EscapeCorridorLayout.ARRIVAL_YAW, 0f);
            cell = ROUTE.nearest(a, 0);
            yaw = EscapeCorridorLayout.ARRIVAL_YAW;
        } else {
            int[] c = EscapeCorridorLayout.CHECKPOINTS[last];
            cell = ROUTE.nearest(centre(new int[] {c[1], c[2], c[3]}), 0);
            int next = Math.min(cell + 1, ROUTE.n - 1);
            // Minecraft yaw 0 faces +Z, so the atan2 heading is shifted by -90. A route heading
            // along +X gives atan2(0, 1) - 90 = -90, the same yaw used at arrival.
            yaw = (float) Math.toDegrees(Math.atan2(
                    ROUTE.z[next] - ROUTE.z[cell], ROUTE.x[next] - ROUTE.x[cell])) - 90.0f;
            player.teleportTo(level, ROUTE.x[cell], ROUTE.y[cell], ROUTE.z[cell], Set.of(), yaw, 0f);
        }
        run.idx = cell;
        // Resetting frozen keeps the teleport from counting as part of an apparition stall.
        run.frozen = 0;
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0f;
        EscapeCorridorSavedData.get(player.server).setDirty();
    }

    /** Completes the run at the portal and enters players found inside the box. */
    private static void guard(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) return;
        // The portal is checked before the box, so stepping onto a portal cell completes the run
        // instead of starting one.
        if (PORTAL.contains(player.blockPosition())) {
            complete(player);
            return;
        }
        // Dying players are left out so the corridor death cannot restart the run before the wake.
        // The caller only passes players already in the corridor's level, which is why no
        // dimension check is made here.
        if (box().contains(player.position())
                && !dying.containsKey(player.getUUID())) {
            // inside the box without a running chase: start one
            if (state(player).stage != EscapeCorridorSavedData.Stage.RUNNING) enter(player, false);
        }
    }

    // ---- lifecycle ----

    static final class Run {
        int idx;
        boolean triggered;
        UUID caedes;
        long spawnTick;
        int taunts;
        double lastProgress;
        int frozen;
        /** Route index where the chase starts: a few cells past the first dead end. */
        final int triggerIdx;
        /** Route index nearest each torch. */
        final int[] torchIdx;

        Run() {
            // 3 route cells past the first dead end
            triggerIdx = ROUTE.nearest(centre(EscapeCorridorLayout.DEAD_ENDS[0]), 0) + 3;
            torchIdx = new int[EscapeCorridorLayout.TORCHES.length];
            for (int i = 0; i < torchIdx.length; i++) {
                torchIdx[i] = ROUTE.nearest(centre(EscapeCorridorLayout.TORCHES[i]), 0);
            }
        }
    }

    /** Active runs by player (memory only). */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    /** Player → tick at which they wake after a corridor death. */
    private static final Map<UUID, Long> dying = new HashMap<>();

    /** Player → tick at which they woke. */
    private static final Map<UUID, Long> WAKE_AT = new HashMap<>();

    /**
     * This counts server ticks since start and is not saved. The wake and spawn times are measured
     * against it.
     */
    private static long tickCounter;

    // ---- incremental geometry build ----

    private static final class Build {
        final ServerLevel level;
        final ArrayDeque<ChunkPos> pending = new ArrayDeque<>();
        final List<ChunkPos> held = new ArrayList<>();

        Build(ServerLevel level) {
            this.level = level;
            int[] s = EscapeCorridorLayout.SIZE;
            for (int cz = ORIGIN.getZ() >> 4; cz <= (ORIGIN.getZ() + s[2] - 1) >> 4; cz++) {
                for (int cx = ORIGIN.getX() >> 4; cx <= (ORIGIN.getX() + s[0] - 1) >> 4; cx++) {
                    ChunkPos pos = new ChunkPos(cx, cz);
                    pending.add(pos);
                    held.add(pos);
                    // keep the chunk loaded until the build is done
                    level.getChunkSource().addRegionTicket(TicketType.FORCED, pos, 1, pos);
                }
            }
        }
    }

    private static Build build;

    /** Starts the one-time build unless it is done or already underway. */
    static void startBuild(MinecraftServer server) {
        ServerLevel level = server.getLevel(LEVEL);
        if (level == null || build != null || isBuilt(server)) return;
        build = new Build(level);
    }

    /** Builds everything right now. Returns false if the build could not be started. */
    static boolean ensureBuilt(ServerLevel level) {
        if (isBuilt(level.getServer())) return true;
        startBuild(level.getServer());
        if (build == null) return false;
        // This builds synchronously: every pending chunk is fetched, generated if needed, and
        // placed in this call. If an incremental build is already underway, this drains its
        // remaining queue instead of starting a new one.
        while (!build.pending.isEmpty()) {
            ChunkPos pos = build.pending.poll();
            level.getChunk(pos.x, pos.z); // force-generate
            placeColumn(level, pos);
        }
        finishBuild(level.getServer());
        return true;
    }

    /** Places up to BUILD_SLICES_PER_TICK loaded chunks; finishes on the tick the queue empties. */
    private static void stepBuild(MinecraftServer server) {
        int budget = BUILD_SLICES_PER_TICK;
        int scans = build.pending.size();
        // The scans counter limits the loop to one pass over the queue. A chunk that is not loaded
        // goes back to the tail, so without this limit a tick with no loaded chunks would never
        // end. The budget counts only chunks actually placed.
        while (budget > 0 && scans-- > 0) {
            ChunkPos pos = build.pending.poll();
            // not loaded yet: try again later
            if (build.level.getChunkSource().getChunkNow(pos.x, pos.z) == null) {
                build.pending.add(pos);
                continue;
            }
            placeColumn(build.level, pos);
            budget--;
        }
        if (build.pending.isEmpty()) finishBuild(server);
    }

    private static void finishBuild(MinecraftServer server) {
        // These are the same tickets, with the same radius and value, that the Build constructor
        // added. A different ticket would not be removed.
        for (ChunkPos pos : build.held) {
            build.level.getChunkSource().removeRegionTicket(TicketType.FORCED, pos, 1, pos);
        }
        build = null;
        EscapeCorridorSavedData data = EscapeCorridorSavedData.get(server);
        // BUILD_VERSION is stored only after the last chunk is placed. Raising the constant makes
        // isBuilt false and causes the next build to replace the geometry.
        data.builtVersion = BUILD_VERSION;
        data.setDirty();
    }

    /**
     * Builds the corridor's part of one chunk: fills it with stone, then places every
     * template piece that overlaps the chunk, clipped to it.
     */
    static void placeColumn(ServerLevel level, ChunkPos cp) {
        int[] size = EscapeCorridorLayout.SIZE;
        int minX = Math.max(ORIGIN.getX(), cp.getMinBlockX());
        int maxX = Math.min(ORIGIN.getX() + size[0] - 1, cp.getMaxBlockX());
        int minZ = Math.max(ORIGIN.getZ(), cp.getMinBlockZ());
        int maxZ = Math.min(ORIGIN.getZ() + size[2] - 1, cp.getMaxBlockZ());

        // solid stone first; only changed blocks are written
        BlockState stone = OldBlocks.OLD_STONE.get().defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = ORIGIN.getY(); y < ORIGIN.getY() + size[1]; y++) {
                    pos.set(x, y, z);
                    // Block states are shared instances, so identity comparison is enough here.
                    // Chunks that are already stone cost a read and no write.
                    if (level.getBlockState(pos) != stone) {
                        level.setBlock(pos, stone, WORLD_FLAGS);
                    }
                }
            }
        }

        BoundingBox clip = new BoundingBox(minX, ORIGIN.getY(), minZ,
                maxX, ORIGIN.getY() + size[1] - 1, maxZ);
        for (int i = 0; i < EscapeCorridorLayout.PIECES.length; i++) {
            BlockPos corner = ORIGIN.offset(
                    EscapeCorridorLayout.PIECE_OFFSETS[i][0],
                    EscapeCorridorLayout.PIECE_OFFSETS[i][1],
                    EscapeCorridorLayout.PIECE_OFFSETS[i][2]);
            int[] ps = EscapeCorridorLayout.PIECE_SIZES[i];
            // Pieces are tested against the chunk on X and Z only. The clip box always spans the
            // full corridor height, so Y cannot exclude a piece.
            if (corner.getX() > maxX || corner.getX() + ps[0] - 1 < minX
                    || corner.getZ() > maxZ || corner.getZ() + ps[2] - 1 < minZ) continue;
            Optional<StructureTemplate> t = level.getStructureManager().get(
                    ResourceLocation.fromNamespaceAndPath("last_seen",
                            "escape/" + EscapeCorridorLayout.PIECES[i]));
            if (t.isEmpty()) {
                // A missing template throws instead of leaving a stone gap in the path.
                throw new IllegalStateException("Escape corridor piece is missing: "
                        + EscapeCorridorLayout.PIECES[i]);
            }
            // The clip bounding box limits placement to this chunk. A piece spanning several
            // chunks is placed one slice per call, and the stone fill above runs first so the
            // pieces carve the open space out of it.
            t.get().placeInWorld(level, corner, corner,
                    new StructurePlaceSettings().setIgnoreEntities(true).setBoundingBox(clip),
                    level.getRandom(), WORLD_FLAGS);
        }
    }

    // ---- enter / wake / run state machine ----

    /**
     * Enters (or re-enters) the corridor. {@code fresh} resets deaths, lost items and
     * completion; otherwise the lost items are laid out again. Returns false if the level
     * is missing, the build could not be done or the player could not be moved.
     */
    public static boolean enter(ServerPlayer player, boolean fresh) {
        MinecraftServer server = player.server;
        ServerLevel level = server.getLevel(LEVEL);
        // The build is ensured before any state changes, so a false return here leaves the saved
        // state as it was.
        if (level == null || !ensureBuilt(level)) return false;

        EscapeCorridorSavedData data = EscapeCorridorSavedData.get(server);
        EscapeCorridorSavedData.PlayerState state = data.player(player.getUUID());
        if (fresh) {
            state.deaths = 0;
            state.drops.clear();
            state.completed = false;
        }
        dying.remove(player.getUUID());
        WAKE_AT.remove(player.getUUID());
        // The player's own run ends first so that RUNS.isEmpty below reflects only other
        // players.
        endRun(level, player.getUUID());
        // no one else is running: clear stray apparitions and relight the corridor
        // Lamps, torches and apparitions are shared by everyone in the box. They are reset only
        // when no other run is active, so another player's corridor is left as it is.
        if (RUNS.isEmpty()) {
            for (Apparition stray : level.getEntitiesOfClass(Apparition.class, box())) {
                stray.discard();
            }
            resetBlocks(level);
        }
        // Without fresh, the items lost in earlier deaths are laid out again here, and the drop
        // list is emptied.
        layDrops(level, state, player.getUUID());
        state.stage = EscapeCorridorSavedData.Stage.RUNNING;
        state.checkpoints = 0;
        data.setDirty();

        RUNS.put(player.getUUID(), new Run());
        Vec3 a = arrival();
        // The arrival chunk is loaded before the teleport.
        level.getChunkAt(BlockPos.containing(a));
        if (!player.teleportTo(level, a.x, a.y, a.z, Set.of(), EscapeCorridorLayout.ARRIVAL_YAW, 0f)) return false;
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0f;
        CorridorFxPayload.send(player, CorridorFxPayload.MESSAGE, ARRIVAL_TEXT);
        level.playSound(null, a.x, a.y, a.z, SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 2.0f, 0.6f);
        return true;
    }

    /** Relights every lamp and puts every torch back. */
    static void resetBlocks(ServerLevel level) {
        for (int[] l : EscapeCorridorLayout.LAMPS) setLamp(level, at(l), true);
        BlockState torch = OldBlocks.OLD_TORCH.get().defaultBlockState();
        for (int[] t : EscapeCorridorLayout.TORCHES) {
            BlockPos p = at(t);
            if (level.getBlockState(p) != torch) level.setBlock(p, torch, WORLD_FLAGS);
        }
    }

    /** Switches a redstone lamp; any other block is left alone. */
    private static void setLamp(ServerLevel level, BlockPos pos, boolean lit) {
        BlockState now = level.getBlockState(pos);
        if (now.is(net.minecraft.world.level.block.Blocks.REDSTONE_LAMP)
                && now.getValue(net.minecraft.world.level.block.RedstoneLampBlock.LIT) != lit) {
            // Only clients are updated. No neighbour update is sent, and the write happens only
            // when the lit state actually changes.
            level.setBlock(pos, now.setValue(net.minecraft.world.level.block.RedstoneLampBlock.LIT, lit),
                    Block.UPDATE_CLIENTS);
        }
    }

    /** Lays a player's lost items out in the drop area, reserved for that player. Returns the number laid. */
    static int layDrops(ServerLevel level, EscapeCorridorSavedData.PlayerState state, UUID owner) {
        AABB area = dropArea();
        int count = 0;
        for (net.minecraft.world.item.ItemStack stack : state.drops) {
            if (stack.isEmpty()) continue;
            ItemEntity item = new ItemEntity(level,
                    area.minX + level.random.nextDouble() * (area.maxX - area.minX),
                    area.minY,
                    area.minZ + level.random.nextDouble() * (area.maxZ - area.minZ),
                    stack.copy());
            item.setDeltaMovement(Vec3.ZERO);
            // reserved for the owner
            item.setTarget(owner);
            // never despawns
            item.setUnlimitedLifetime();
            level.addFreshEntity(item);
            count++;
        }
        // After this the items exist only as entities on the floor.
        state.drops.clear();
        EscapeCorridorSavedData.get(level.getServer()).setDirty();
        return count;
    }

    private static void endRun(ServerLevel level, UUID id) {
        Run run = RUNS.remove(id);
        if (run != null && run.caedes != null && level.getEntity(run.caedes) != null) {
            // Ending a run always removes its apparition from the level.
            level.getEntity(run.caedes).discard();
        }
    }

    /** Ends the player's run and clears a RUNNING stage. */
    static void abandon(ServerPlayer player) {
        ServerLevel level = player.server.getLevel(LEVEL);
        if (level != null) {
            endRun(level, player.getUUID());
            if (RUNS.isEmpty()) resetBlocks(level);
        }
        dying.remove(player.getUUID());
        WAKE_AT.remove(player.getUUID());
        EscapeCorridorSavedData data = EscapeCorridorSavedData.get(player.server);
        EscapeCorridorSavedData.PlayerState state = data.player(player.getUUID());
        // Only a RUNNING stage is cleared. WAKE and NONE are left as they are.
        if (state.stage == EscapeCorridorSavedData.Stage.RUNNING) {
            state.stage = EscapeCorridorSavedData.Stage.NONE;
            data.setDirty();
        }
    }

    // ---- the portal ----

    /**
     * Sends the player out through the portal, hands them the floor items they may take
     * and marks the corridor completed.
     */
    static boolean complete(ServerPlayer player) {
        MinecraftServer server = player.server;
        ServerLevel level = server.getLevel(LEVEL);
        // If the player cannot be sent out, nothing else changes and false is returned.
        if (!LibrarySystem.sendOut(player)) return false;
        dying.remove(player.getUUID());
        WAKE_AT.remove(player.getUUID());
        // the completion callback fires on the first completion only
        boolean first = !state(player).completed;

        if (level != null) {
            endRun(level, player.getUUID());
            // With the last run ended, stray apparitions are removed and the blocks reset. Unowned
            // floor items also become collectable in the loop below.
            if (RUNS.isEmpty()) {
                for (Apparition stray : level.getEntitiesOfClass(Apparition.class, box())) {
                    stray.discard();
                }
                resetBlocks(level);
            }
        }
        // pick up the floor items this player may take
        EscapeCorridorSavedData data = EscapeCorridorSavedData.get(server);
        EscapeCorridorSavedData.PlayerState state = data.player(player.getUUID());
        if (level != null) {
            List<ItemEntity> floor = List.copyOf(level.getEntitiesOfClass(ItemEntity.class, box()));
            for (ItemEntity item : floor) {
                if (!mayCollect(item, player.getUUID())) continue; // someone else's stays on the floor
                net.minecraft.world.item.ItemStack copy = item.getItem().copy();
                // The add shrinks the copy by whatever fits. The remainder goes back to the drop
                // list and is laid out on the next non-fresh enter.
                player.getInventory().add(copy);
                if (!copy.isEmpty()) state.drops.add(copy); // what didn't fit is kept for later
                item.discard();
            }
            if (!floor.isEmpty()) data.setDirty();
        }
        state.stage = EscapeCorridorSavedData.Stage.NONE;
        state.completed = true;
        state.checkpoints = 0;
        data.setDirty();
        if (first) ProgressionPhases.onCorridorCompleted(player);
        return true;
    }

    /** May this player take this floor item? */
    static boolean mayCollect(ItemEntity item, UUID player) {
        // unowned items only once no run is active
        return item.getTarget() == null ? RUNS.isEmpty() : player.equals(item.getTarget());
    }

    // ---- death and wake ----

    /** Corridor death: the player keeps living, loses their items to the drop list and wakes after a delay. */
    static void die(ServerPlayer player) {
        // Repeated deaths during the wake delay are ignored.
        if (dying.containsKey(player.getUUID())) return;
        MinecraftServer server = player.server;
        ServerLevel level = server.getLevel(LEVEL);
        EscapeCorridorSavedData data = EscapeCorridorSavedData.get(server);
        EscapeCorridorSavedData.PlayerState state = data.player(player.getUUID());

        // With keepInventory on, nothing is moved to the drop list. Deaths still count and the
        // player still wakes.
        if (!player.serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            // The container is closed before the inventory is copied and cleared.
            player.closeContainer();
            Inventory inv = player.getInventory();
            for (NonNullList<net.minecraft.world.item.ItemStack> list
                    : List.of(inv.items, inv.armor, inv.offhand)) {
                for (net.minecraft.world.item.ItemStack stack : list) {
                    if (!stack.isEmpty()) state.drops.add(stack.copy());
                }
            }
            // Stacks are copied into drops before the inventory is cleared, so each stack is
            // recorded once.
            inv.clearContent();
        }
        state.deaths++;
        data.setDirty();
        if (level != null) endRun(level, player.getUUID());

        // restore the player for the wake
        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        player.removeAllEffects();
        player.clearFire();
        player.stopUsingItem();
        player.setDeltaMovement(Vec3.ZERO);
        // The wake tick is tickCounter-relative and lives only in memory.
        dying.put(player.getUUID(), tickCounter + WAKE_DELAY_TICKS);
        CorridorFxPayload.send(player, CorridorFxPayload.DISCONNECT, "");
    }

    /** Wakes the player near the library door (or the world spawn) and starts the WAKE stage. */
    static boolean wake(ServerPlayer player) {
        MinecraftServer server = player.server;
        ServerLevel before = server.getLevel(LEVEL);
        if (before == null) return false;
        dying.remove(player.getUUID());
        LibrarySavedData.Site site = LibrarySavedData.get(server).site();
        // Both the library door and the fallback spawn are taken from the corridor's level, so the
        // wake never changes dimension.
        BlockPos anchor = site != null ? LibrarySystem.doorFeet(site) : before.getSharedSpawnPos();
        Vec3 spot = wakeSpot(before, anchor, site == null ? null : site.building());
        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        player.fallDistance = 0f;
        if (!player.teleportTo(before, spot.x, spot.y, spot.z, Set.of(), player.getYRot(), 0f)) {
            return false;
        }

        EscapeCorridorSavedData data = EscapeCorridorSavedData.get(server);
        data.player(player.getUUID()).stage = EscapeCorridorSavedData.Stage.WAKE;
        data.setDirty();
        WAKE_AT.put(player.getUUID(), tickCounter);
        return true;
    }

    /** A safe standing spot 20 to 40 blocks from the anchor, outside the building; falls back to the anchor. */
    static Vec3 wakeSpot(ServerLevel level, BlockPos anchor, AABB building) {
        RandomSource random = level.getRandom();
        for (int attempt = 0; attempt < 80; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double dist = 20.0 + random.nextDouble() * 20.0;
            // For example, angle 0 and distance 30 put the spot 30 blocks east of the anchor.
            int x = anchor.getX() + (int) Math.round(Math.cos(angle) * dist);
            int z = anchor.getZ() + (int) Math.round(Math.sin(angle) * dist);
            // For the first 40 attempts, unloaded chunks are skipped. After that getChunk may load
            // or generate them.
            if (attempt < 40 && !level.hasChunk(x >> 4, z >> 4)) continue; // loaded chunks only for the first 40 tries
            level.getChunk(x >> 4, z >> 4);
            BlockPos feet = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            // The building box is inflated by 2 so the wake spot never lands against its walls.
            if (building != null && building.inflate(2.0).contains(Vec3.atBottomCenterOf(feet))) continue;
            if (DreamDirector.safeStanding(level, feet) && level.getBlockState(feet.below()).isSolid()) {
                return Vec3.atBottomCenterOf(feet);
            }
        }
        return Vec3.atBottomCenterOf(anchor);
    }

    /** The apparition strikes the woken player and drags them back into the corridor. */
    static void recapture(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(),
                40, 0.5, 0.8, 0.5, 0.03);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.HOSTILE,
                1.0f, 0.9f);
        level.playSound(null, player.blockPosition(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE,
                3.0f, 0.55f);
        Apparition.hitCaedes(level, player, null, 3.0f);
        // This is a non-fresh enter, so deaths are kept and lost items are laid out again.
        enter(player, false);
    }

    private static double sq(double v) {
        return v * v;
    }

    /** Jumps the apparition forward when its progress has stalled far behind the player. */
    private static void followUp(Apparition ap, Run run) {
        double s = ap.corridorProgress();
        // Any change in progress, or direct mode, resets the stall count.
        run.frozen = (s == run.lastProgress && !ap.isCorridorDirect()) ? run.frozen + 1 : 0;
        run.lastProgress = s;
        // followUp runs every tick while the run is triggered. A stall therefore needs 60
        // consecutive calls with identical progress outside direct mode, and the apparition must
        // trail by more than FAR along the route before it jumps.
        if (run.frozen < 60 || ROUTE.s[run.idx] - s <= FAR) return;
        // The jump lands 40 blocks of route behind the player, clamped to the start. For example,
        // a player at s = 100 and an apparition stuck at s = 50 move the apparition to s = 60.
        ap.corridorJump(Math.max(0.0, ROUTE.s[run.idx] - 40.0));
        run.frozen = 0;
    }

    /** Marks a checkpoint as reached and maybe taunts the player. */
    static void fireCheckpoint(ServerPlayer player, EscapeCorridorSavedData.PlayerState state, int index) {
        state.checkpoints |= 1 << index;
        Run run = RUNS.get(player.getUUID());
        if (run == null) return;
        // Overworld game time is used because it keeps counting across restarts, so the 800-tick
        // gap stored in lastTauntAt stays meaningful. tickCounter restarts at 0.
        maybeTaunt(player, state, run, index, player.server.overworld().getGameTime(), player.getRandom());
    }

    /** Sometimes sends the checkpoint's taunt line in chat. */
    static void maybeTaunt(ServerPlayer player, EscapeCorridorSavedData.PlayerState state, Run run,
                           int index, long now, RandomSource random) {
        // TAUNTS must have a row for every checkpoint index that can fire, or TAUNTS[index]
        // throws. The per-run count resets with each new Run, while lastTaunt and lastTauntAt
        // persist in saved data.
        if (index < 1 || run.taunts >= 3) return;           // at most 3 per run, none at the first checkpoint
        if (now - state.lastTauntAt < 800L) return;         // at least 40 s between
        if (random.nextFloat() >= 0.35f) return;
        // never the same line twice in a row
        java.util.ArrayList<String> choices = new java.util.ArrayList<>();
        for (String candidate : TAUNTS[index]) {
            if (!candidate.equals(state.lastTaunt)) choices.add(candidate);
        }
        // This is empty only if every line in the row equals the last taunt.
        if (choices.isEmpty()) return;
        String line = choices.get(random.nextInt(choices.size()));
        state.lastTaunt = line;
        EscapeCorridorSavedData.get(player.server).setDirty();
        run.taunts++;
        state.lastTauntAt = now;
        String fractured = CaedesName.prefix(player) + Remnants.lightGarble(line, random);
        player.sendSystemMessage(Component.literal(fractured).withStyle(ChatFormatting.GRAY));
        // The volatile field is read once so that the null check and the call see the same
        // observer.
        BiConsumer<ServerPlayer, String> observer = tauntObserver;
        if (observer != null) observer.accept(player, fractured);
    }

    /** Hook called with every taunt sent. */
    static volatile BiConsumer<ServerPlayer, String> tauntObserver;

    /** (Re)spawns the apparition at its start point and begins the chase. */
    static Apparition spawnCaedes(ServerLevel level, ServerPlayer player, Run run) {
        // An earlier apparition for this run is discarded first, so a run never has two.
        if (run.caedes != null && level.getEntity(run.caedes) != null) {
            level.getEntity(run.caedes).discard();
        }
        Apparition ap = LastSeen.APPARITION.get().create(level);
        // When create fails, run.triggered stays false, so the trigger check tries again on the
        // next tick.
        if (ap == null) return null;
        Vec3 spawn = centre(EscapeCorridorLayout.CAEDES_SPAWN);
        ap.moveTo(spawn.x, spawn.y, spawn.z, -90.0f, 0f);
        ap.setYHeadRot(-90.0f);
        ap.setYBodyRot(-90.0f);
        ap.beginCorridorChase(player.getUUID(), ROUTE);
        MindApi.shock(player, 10f);
        level.addFreshEntity(ap);
        run.triggered = true;
        run.caedes = ap.getUUID();
        run.spawnTick = tickCounter;
        // a slam at the spawn point and cave ambience at the player
        level.playSound(null, spawn.x, spawn.y + 1.0, spawn.z,
                SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 6.0f, 0.5f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 2.0f, 0.7f);
        return ap;
    }

    // ---- atmosphere ----

    /** Flickers lamps near the player and snuffs torches the player has run past. */
    private static void atmosphere(ServerLevel level, ServerPlayer player, Run run) {
        // lamps within 48 blocks flip now and then
        for (int[] l : EscapeCorridorLayout.LAMPS) {
            BlockPos p = at(l);
            // 2304 is 48 squared. Each lamp in range flips with a 12% chance per tick, and only in
            // loaded chunks so no chunk is loaded for it.
            if (sq(p.getX() - player.getX()) + sq(p.getZ() - player.getZ()) <= 2304.0 && level.hasChunkAt(p)
                    && level.random.nextFloat() < 0.12f) {
                BlockState now = level.getBlockState(p);
                if (now.is(Blocks.REDSTONE_LAMP)) setLamp(level, p, !now.getValue(RedstoneLampBlock.LIT));
            }
        }
        // torches go out once the player is 6 route cells past them
        BlockState torch = OldBlocks.OLD_TORCH.get().defaultBlockState();
        for (int i = 0; i < run.torchIdx.length; i++) {
            BlockPos p = at(EscapeCorridorLayout.TORCHES[i]);
            // A torch goes out once the player is 6 route cells past its nearest cell. It stays
            // out until resetBlocks, including for other players in the box.
            if (run.idx >= run.torchIdx[i] + 6 && level.getBlockState(p) == torch) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.sendParticles(ParticleTypes.SMOKE, p.getX() + 0.5, p.getY() + 0.7, p.getZ() + 0.5,
                        6, 0.05, 0.1, 0.05, 0.01);
                level.playSound(null, p, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.6f, 1.0f);
            }
        }
    }

    // ---- rules inside the box ----

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only deaths inside the box during RUNNING are cancelled and turned into corridor deaths.
        // HIGHEST priority runs this before other handlers see the death.
        if (state(player).stage != EscapeCorridorSavedData.Stage.RUNNING || !insideBox(player)) return;
        event.setCanceled(true);
        die(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // While dying, all damage is cancelled wherever the player is. During RUNNING, fall damage
        // is cancelled anywhere in the corridor's level.
        if (dying.containsKey(player.getUUID())) {
            event.setCanceled(true);
        } else if (event.getSource().is(DamageTypeTags.IS_FALL)
                && player.serverLevel().dimension().equals(LEVEL)
                && state(player).stage == EscapeCorridorSavedData.Stage.RUNNING) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() != null && !event.getPlayer().isCreative()
                && event.getPlayer().level().dimension().equals(LEVEL)
                && box().contains(Vec3.atCenterOf(event.getPos()))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !player.isCreative()
                && player.level().dimension().equals(LEVEL)
                && box().contains(Vec3.atCenterOf(event.getPos()))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!event.getEntity().isCreative() && event.getEntity().level().dimension().equals(LEVEL)
                && box().contains(event.getPosition().map(Vec3::atCenterOf).orElse(event.getEntity().position()))) {
            event.setNewSpeed(0.0f);
            event.setCanceled(true);
        }
    }

    /** Items that could skip or leave the corridor. */
    static boolean blockedItemInBox(ItemStack stack) {
        return stack.is(Items.ENDER_PEARL) || stack.is(Items.CHORUS_FRUIT) || stack.getItem() instanceof BucketItem
                || stack.getItem() instanceof BoatItem || stack.getItem() instanceof OldBoatItem
                || stack.getItem() instanceof MinecartItem || stack.is(Items.FIREWORK_ROCKET);
    }

    static boolean refusesItems(Entity entity) {
        // Any non-creative player inside the box is affected, whatever their stage.
        return entity instanceof ServerPlayer player && !player.isCreative() && insideBox(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemUse(PlayerInteractEvent.RightClickItem event) {
        if (refusesItems(event.getEntity()) && blockedItemInBox(event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockUse(PlayerInteractEvent.RightClickBlock event) {
        if (refusesItems(event.getEntity()) && blockedItemInBox(event.getItemStack())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPearlTeleport(EntityTeleportEvent.EnderPearl event) {
        if (refusesItems(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onChorusTeleport(EntityTeleportEvent.ChorusFruit event) {
        if (refusesItems(event.getEntity())) event.setCanceled(true);
    }

    /** No mobs but the apparition inside the box. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client-side joins and the apparition are let through. Every other mob is refused inside
        // the box, spawned or moved.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob) || mob instanceof Apparition) {
            return;
        }
        if (event.getLevel().dimension().equals(LEVEL) && box().contains(mob.position())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.server.getLevel(LEVEL);
        // A dying player is woken at logout because the dying map is memory only. A saved RUNNING
        // stage is re-entered on the next login.
        if (dying.containsKey(player.getUUID())) {
            wake(player);
        } else if (level != null) {
            endRun(level, player.getUUID());
        }
        RUNS.remove(player.getUUID());
        WAKE_AT.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A saved RUNNING stage restarts at arrival without a fresh reset. If that fails, the
        // stage is cleared.
        if (state(player).stage == EscapeCorridorSavedData.Stage.RUNNING && !enter(player, false)) {
            abandon(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static maps and the counter would otherwise carry over to the next server started in
        // the same process. builtVersion is not touched, so an unfinished build starts again.
        RUNS.clear();
        dying.clear();
        WAKE_AT.clear();
        build = null;
        tickCounter = 0L;
    }

    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.literal("test").then(Commands.literal("corridor").executes(ctx -> {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            // A fresh enter clears deaths, lost items and completion.
            if (!enter(player, true)) {
                ctx.getSource().sendFailure(
                        Component.literal("The escape corridor could not be entered (The Before is missing)."));
                return 0;
            }
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "Escape corridor: fresh chase. The apparition starts running once you pass the first dead end."),
                    false);
            return 1;
        })));
    }
}
