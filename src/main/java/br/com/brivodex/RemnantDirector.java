package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The corrupted remnants: up to {@value #MAX_ALIVE} ghosts per player, driven by a once-per-second
 * clock. A spawn roll runs every 60–150s at sanity tier 3 (or when early pacing makes one due), and
 * a chat roll every 40–90s while ghosts are alive. Ghosts that leave the leash or make no progress
 * for a minute disconnect; sanity recovering to tier 1 or lower disconnects all but test ghosts.
 * Killing one schedules its index to return after one to two in-game days. Ghosts spawn only where
 * the player can't see them.
 */
public final class RemnantDirector {
    /**
     * Hard cap on ghosts per player; the test spawn honours it too.
     */
    static final int MAX_ALIVE = 2;
    static final int MIN_DISTANCE = 18;
    static final int MAX_DISTANCE = 32;
    /**
     * Compared squared (80 * 80 = 6400) against distanceToSqr in reconcile.
     */
    static final double LEASH = 80.0;
    static final double CHAT_RANGE = 48.0;
    static final double APPARITION_RANGE = 48.0;
    /**
     * Ticks: a return lands 24000 to 48000 ticks after death, one to two in-game days.
     */
    static final int RETURN_MIN = 24000;
    static final int RETURN_SPAN = 24000;

    private static final class Track {
        final Map<Integer, UUID> alive = new LinkedHashMap<>();
        final Map<Integer, Progress> progress = new LinkedHashMap<>();
        /**
         * Indices whose ghosts were spawned by the test command.
         */
        final Set<Integer> forced = new TreeSet<>(); // test-spawned ghosts: exempt from the sanity release
        long nextSpawnAt;
        long nextChatAt;
        int lastSpeaker = -1;
        int lastLine = -1;
        /**
         * Pruned to CHAT_WINDOW on each chat roll; at most CHAT_CAP entries count.
         */
        final List<Long> chats = new ArrayList<>(); // times of chat lines within the chat window
    }

    private static final class Progress {
        double distance;
        Vec3 anchor;
        long at;

        Progress(double distance, Vec3 anchor, long at) {
            this.distance = distance;
            this.anchor = anchor;
            this.at = at;
        }
    }

    private static final int CHAT_CAP = 5;
    /**
     * 12000 ticks, ten minutes: CHAT_CAP lines per ten minutes per player.
     */
    private static final long CHAT_WINDOW = 12000L;

    private static final Map<UUID, Track> TRACKS = new ConcurrentHashMap<>();
    /** Lines said per player while capturing is on. */
    private static final Map<UUID, List<Component>> CAPTURE = new ConcurrentHashMap<>();
    private static volatile boolean capturing;

    /**
     * Counts server ticks; every 20th runs the per-second work for all players.
     */
    private static int divider;

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        // Nothing runs while the showcase is active.
        if (ShowcaseData.active(event.getServer())) {
            // Returning before the increment freezes the divider while the showcase runs.
            return;
        }
        if (++divider < 20) {
            return;
        }
        divider = 0;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            secondTick(player);
        }
    }

    @SubscribeEvent
    public void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The track leaves first, so the discards below post no chat line or tab removal to a
            // player who is already gone.
            Track tracker = TRACKS.remove(player.getUUID());
            if (tracker == null) {
                return;
            }
            for (UUID id : tracker.alive.values()) {
                Entity e = find(player.server, id);
                if (e != null) {
                    e.discard();
                }
            }
        }
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        // These are statics, so without this reset they would carry into the next server started
        // in the same JVM.
        TRACKS.clear();
        CAPTURE.clear();
        capturing = false;
        divider = 0;
    }

    // ── policy ────────────────────────────────────────────────────────

    /** Only the overworld and the old world level are haunted. */
    static boolean dimensionAllowed(ResourceKey<Level> dimension) {
        return dimension.equals(Level.OVERWORLD) || dimension.equals(DreamDimension.OLD_WORLD_LEVEL);
    }

    static boolean allowed(ServerPlayer player) {
        return HorrorConfig.ENABLED.get() && HorrorConfig.REMNANTS_ENABLED.get()
                && !FinaleSavedData.ended(player.server)
                && dimensionAllowed(player.level().dimension())
                && !MindBridge.inScriptedPlace(player) && !LibrarySystem.isEventActive(player);
    }

    private static Track track(ServerPlayer player) {
        return TRACKS.computeIfAbsent(player.getUUID(), id -> new Track());
    }

    // ── read-only accessors ───────────────────────────────────────────

    static int aliveCount(ServerPlayer player) {
        Track tracker = TRACKS.get(player.getUUID());
        return tracker == null ? 0 : tracker.alive.size();
    }

    static Set<Integer> aliveIndices(ServerPlayer player) {
        Track tracker = TRACKS.get(player.getUUID());
        // A sorted copy, so callers can't modify the tracked map.
        return tracker == null ? Set.of() : new TreeSet<>(tracker.alive.keySet());
    }

    /** The live ghost for this player's index, or null. */
    static CorruptedPlayer entityOf(ServerPlayer player, int index) {
        Track tracker = TRACKS.get(player.getUUID());
        UUID id = tracker == null ? null : tracker.alive.get(index);
        // A tracked id whose entity is gone, dead or not a remnant yields null.
        return id != null && find(player.server, id) instanceof CorruptedPlayer c && c.isAlive() ? c : null;
    }

    private static Entity find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static long randomTicks(RandomSource random, int minSeconds, int maxSeconds) {
        // Inclusive on both ends, in ticks: (60, 150) gives 1200 to 3000.
        return 20L * (minSeconds + random.nextInt(maxSeconds - minSeconds + 1));
    }

    // ── the clock and the stalk ───────────────────────────────────────

    /** One player-second: policy gates, spawn rolls, leash checks, the chat roll. */
    static void secondTick(ServerPlayer player) {
        // The overworld game time is the single clock for spawn, chat and progress times.
        secondTick(player, player.server.overworld().getGameTime());
    }

    /** As above with an explicit clock. */
    static void secondTick(ServerPlayer player, long now) {
        boolean allowed = player.isAlive() && !player.isSpectator() && allowed(player);
        int tier = MindApi.sanityTier(player);
        Track tracker = TRACKS.get(player.getUUID());
        HorrorSavedData.Progress pacing = HorrorSavedData.get(player.server).player(player.getUUID());
        boolean early = EarlyPacing.early(pacing);
        // Hard stops (dead, spectator, structure, event, toggles, finale, wrong dimension) despawn
        // all. Non-test ghosts also leave once sanity recovers to tier 1 or lower, or in early
        // pacing 90s after the last early event.
        if (tracker != null && !tracker.alive.isEmpty()) {
            if (!allowed) {
                disconnectAll(player);
            } else {
                if ((early && pacing.seconds - pacing.earlyLastAt >= 90L)
                        || (!early && tier <= 1)) {
                    for (int index : new ArrayList<>(tracker.alive.keySet())) {
                        if (!tracker.forced.contains(index)) {
                            disconnect(player, index, false);
                        }
                    }
                }
                // The release above may have emptied the map; reconcile just walks what is left.
                reconcile(player, tracker, now);
            }
        }
        // Outside early pacing, spawn rolls only run at sanity tier 3.
        if (allowed && (early ? EarlyPacing.remnantDue(pacing) : tier == 3)) {
            tracker = track(player);
            // A zero timer only arms: the first roll falls 60 to 150 s after rolls start.
            if (tracker.nextSpawnAt == 0L) {
                tracker.nextSpawnAt = now + randomTicks(player.getRandom(), 60, 150);
            } else if (now >= tracker.nextSpawnAt) {
                // A failed roll waits another 60 to 150 s; a spawn pushes the next roll to 120 to
                // 240 s.
                tracker.nextSpawnAt = now + randomTicks(player.getRandom(), 60, 150);
                if (trySpawn(player, tracker, now)) {
                    tracker.nextSpawnAt = now + randomTicks(player.getRandom(), 120, 240);
                }
            }
        } else if (tracker != null && tracker.alive.isEmpty()) {
            // Kept while ghosts remain, so a brief dip doesn't restart the wait.
            tracker.nextSpawnAt = 0L; // the entry roll re-arms fresh next time
        }
        // Read again because the spawn branch may have just created the track.
        tracker = TRACKS.get(player.getUUID());
        if (tracker != null && !tracker.alive.isEmpty()) {
            chat(player, tracker, now);
        }
    }

    /** Test hook: the next spawn roll is due right now. */
    static void makeSpawnDue(ServerPlayer player) {
        track(player).nextSpawnAt = player.server.overworld().getGameTime();
    }

    /** Test hook: the next chat roll is due right now. */
    static void makeChatDue(ServerPlayer player) {
        // Zero means "unarmed" and would only arm the chat clock, so a game time of 0 is lifted to
        // 1.
        track(player).nextChatAt = Math.max(1L, player.server.overworld().getGameTime());
    }

    /** Ghosts that vanished, changed level or left the leash disconnect, as do ones stuck for a minute. */
    private static void reconcile(ServerPlayer player, Track tracker, long now) {
        // A copy, because disconnect removes entries from the live map.
        for (var entry : new ArrayList<>(tracker.alive.entrySet())) {
            Entity e = find(player.server, entry.getValue());
            // Any vanish, death, level change or leash break (over 80 blocks) untracks the index.
            if (!(e instanceof CorruptedPlayer c) || !c.isAlive() || c.level() != player.level()
                    || c.distanceToSqr(player) > LEASH * LEASH) {
                disconnect(player, entry.getKey(), false);
                continue;
            }
            // Progress means being within 3m, closing in by 1m, or moving 3m from the anchor;
            // without any of these for 1200 ticks the ghost disconnects.
            if (c.isEmerging()) {
                // Emergence doesn't count against the stall; the record restarts once it ends.
                tracker.progress.remove(entry.getKey());
                continue;
            }
            double distance = c.distanceTo(player);
            Progress progress = tracker.progress.computeIfAbsent(entry.getKey(),
                    k -> new Progress(distance, c.position(), now));
            // Example: at 20 m, 19.5 m isn't progress but 19 m is; moving 3 m (9 = 3 squared) from
            // the anchor also counts.
            if (distance <= 3.0 || distance <= progress.distance - 1.0
                    || c.position().distanceToSqr(progress.anchor) >= 9.0) {
                progress.distance = distance;
                progress.anchor = c.position();
                progress.at = now;
            } else if (now - progress.at >= 1_200L) {
                disconnect(player, entry.getKey(), false);
                continue;
            }
            // Targets are reapplied within 35 blocks, never for a creative player.
            if (c.getTarget() != player && !player.isCreative() && c.distanceToSqr(player) < 35.0 * 35.0) {
                c.setTarget(player);
            }
        }
    }

    /** Spawn roll gates: early pacing, cap, difficulty, nearby apparitions, a free index. */
    private static boolean trySpawn(ServerPlayer player, Track tracker, long now) {
        ServerLevel level = player.serverLevel();
        HorrorSavedData.Progress pacing = HorrorSavedData.get(player.server).player(player.getUUID());
        // The day number is dayTime / 24000 rounded down, so it stays correct for negative times.
        if (EarlyPacing.early(pacing)
                && (!EarlyPacing.remnantAllowed(pacing, Math.floorDiv(level.getDayTime(), 24_000L))
                        || !EarlyPacing.available(player, EarlyPacing.REMNANT))) {
            return false;
        }
        // A spawn adds one ghost, so at MAX_ALIVE the roll is refused outright.
        if (tracker.alive.size() >= MAX_ALIVE || level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // No ghost while an apparition is near.
        if (!level.getEntitiesOfClass(Apparition.class, player.getBoundingBox().inflate(APPARITION_RANGE),
                LivingEntity::isAlive).isEmpty()) {
            return false;
        }
        RemnantSavedData data = RemnantSavedData.get(player.server);
        List<Integer> free = new ArrayList<>();
        // Indices 0 to 7; a killed index stays out until its return time in RemnantSavedData.
        for (int i = 0; i < Remnants.POOL; i++) {
            if (!tracker.alive.containsKey(i) && data.canReturn(player.getUUID(), i, now)) {
                free.add(i);
            }
        }
        if (free.isEmpty()) {
            return false;
        }
        // No spot found is a failed roll, leaving the 60 to 150 s retry in place.
        boolean spawned = spawn(player, free.get(player.getRandom().nextInt(free.size()))) != null;
        // Early pacing is stamped only on a real spawn, never on a failed roll.
        if (spawned && EarlyPacing.early(pacing)) {
            pacing.earlyRemnantAt = pacing.seconds;
            pacing.earlyRemnantDay = Math.floorDiv(level.getDayTime(), 24_000L);
            EarlyPacing.record(player, EarlyPacing.REMNANT);
        }
        return spawned;
    }

    /** Spawns a ghost for {@code index} at a spot found by {@link #findSpot}. */
    static CorruptedPlayer spawn(ServerPlayer player, int index) {
        ServerLevel level = player.serverLevel();
        BlockPos spot = findSpot(level, player, player.getRandom());
        return spot == null ? null : spawnAt(player, index, spot);
    }

    /** Spawns the ghost now at a known-good spot: track it, announce it, list it, shock the player. */
    static CorruptedPlayer spawnAt(ServerPlayer player, int index, BlockPos spot) {
        ServerLevel level = player.serverLevel();
        Track tracker = track(player);
        // One ghost per index; a duplicate spawn yields null and leaves the live one.
        if (tracker.alive.containsKey(index)) {
            return null;
        }
        CorruptedPlayer remnant = LastSeen.CORRUPTED_PLAYER.get().create(level);
        if (remnant == null) {
            return null;
        }
        remnant.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                player.getRandom().nextFloat() * 360.0f, 0.0f);
        remnant.setIndex(index);
        remnant.haunted = player.getUUID();
        remnant.setTarget(player);
        remnant.beginEmergence();
        // Nothing is tracked, listed or announced unless the level took the entity.
        if (!level.addFreshEntity(remnant)) {
            return null;
        }
        tracker.alive.put(index, remnant.getUUID());
        // Progress starts at spawn so the stall clock counts from now.
        tracker.progress.put(index, new Progress(remnant.distanceTo(player), remnant.position(),
                player.server.overworld().getGameTime()));
        tabAdd(player, index);
        say(player, Remnants.presenceLine(index, true));
        MindApi.shock(player, 2.0f);
        return remnant;
    }

    // ── death, vanish, disconnect ─────────────────────────────────────

    /** Death: schedule the index's next return and untrack, without discarding. */
    static void killed(CorruptedPlayer remnant) {
        UUID owner = remnant.haunted;
        MinecraftServer server = remnant.getServer();
        if (owner == null || server == null) {
            return;
        }
        int index = remnant.index();
        long now = server.overworld().getGameTime();
        // The return is scheduled before the tracking check, so every kill sets one.
        RemnantSavedData.get(server).setReturnAt(owner, index,
                now + RETURN_MIN + remnant.getRandom().nextInt(RETURN_SPAN + 1));
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        Track tracker = TRACKS.get(owner);
        // An untracked index was already disconnected; its line and tab removal must not repeat.
        if (tracker == null || !tracker.alive.containsKey(index)) {
            return;
        }
        if (player != null) {
            // alreadyDead keeps disconnect from discarding the dying entity.
            disconnect(player, index, true);
        } else {
            // Owner offline: untrack quietly, as there's no one to message.
            tracker.alive.remove(index);
            tracker.progress.remove(index);
            tracker.forced.remove(index);
        }
    }

    /** Untrack {@code index}: discard if alive, say the disconnect line, remove the tab entry. */
    static void disconnect(ServerPlayer player, int index, boolean alreadyDead) {
        Track tracker = TRACKS.get(player.getUUID());
        if (tracker == null) {
            return;
        }
        // Removal comes first so a second call finds null and does nothing.
        UUID id = tracker.alive.remove(index);
        tracker.progress.remove(index);
        tracker.forced.remove(index);
        if (id == null) {
            return;
        }
        // A dead ghost is left to the death sequence instead of being discarded.
        if (!alreadyDead && find(player.server, id) instanceof Entity e) {
            e.discard();
        }
        say(player, Remnants.presenceLine(index, false));
        tabRemove(player, index);
    }

    /** Untrack the ghost by its index and discard it. */
    static void disconnectCreature(CorruptedPlayer remnant) {
        UUID owner = remnant.haunted;
        MinecraftServer server = remnant.getServer();
        if (owner != null && server != null) {
            ServerPlayer player = server.getPlayerList().getPlayer(owner);
            if (player != null) {
                disconnect(player, remnant.index(), false);
            } else {
                Track tracker = TRACKS.get(owner);
                if (tracker != null) {
                    tracker.alive.remove(remnant.index());
                    tracker.progress.remove(remnant.index());
                    tracker.forced.remove(remnant.index());
                }
            }
        }
        // The entity is discarded even when it had no owner or tracking entry.
        if (!remnant.isRemoved()) {
            remnant.discard();
        }
    }

    static void disconnectAll(ServerPlayer player) {
        Track tracker = TRACKS.get(player.getUUID());
        if (tracker == null) {
            return;
        }
        for (int index : new ArrayList<>(tracker.alive.keySet())) {
            disconnect(player, index, false);
        }
    }

    /** A standable 2-block spot 18 to 32 blocks out that the player can't see. */
    static BlockPos findSpot(ServerLevel level, ServerPlayer player, RandomSource random) {
        Vec3 eyes = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // A spot counts if it lies outside the view cone or the sightline to it is blocked;
        // the first standable spot in a column that is in plain view ends that attempt.
        for (int attempt = 0; attempt < 40; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Uniform over 18 to 32 blocks, at any angle around the player.
            double distance = MIN_DISTANCE + random.nextDouble() * (MAX_DISTANCE - MIN_DISTANCE);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            // Unloaded columns are skipped so the block lookups stay in loaded chunks.
            if (!level.hasChunkAt(new BlockPos(x, player.getBlockY(), z))) {
                continue;
            }
            // Scans from 6 above to 10 below the player; the highest standable block wins.
            for (int dy = 6; dy >= -10; dy--) {
                BlockPos pos = new BlockPos(x, player.getBlockY() + dy, z);
                if (!standable(level, pos)) {
                    continue;
                }
                // The test point sits 0.6 above the block centre, about a standing body's height.
                Vec3 point = Vec3.atCenterOf(pos).add(0.0, 0.6, 0.0);
                Vec3 dir = point.subtract(eyes).normalize();
                // A dot below 0.25 is more than about 75.5 degrees off the look direction; a
                // blocked sightline hides the spot too.
                if (look.dot(dir) < 0.25 || !SightLine.clear(level, eyes, point)) {
                    return pos;
                }
                // A visible standable spot ends the column; lower blocks aren't tried.
                break;
            }
        }
        return null;
    }

    /** Solid floor under two columns of empty, non-hazard space. */
    static boolean standable(ServerLevel level, BlockPos pos) {
        // Positions outside the build height or world border never count.
        if (!level.isInWorldBounds(pos) || !level.getWorldBorder().isWithinBounds(pos)) {
            return false;
        }
        BlockPos floor = pos.below();
        BlockState floorState = level.getBlockState(floor);
        if (!floorState.isFaceSturdy(level, floor, Direction.UP)
                || !floorState.getFluidState().isEmpty()
                || floorState.is(Blocks.MAGMA_BLOCK) || floorState.is(Blocks.CACTUS)
                || floorState.is(Blocks.CAMPFIRE)) {
            return false;
        }
        // Both the feet and head blocks must be free of collision, fluid and fire.
        for (BlockPos p : new BlockPos[]{pos, pos.above()}) {
            BlockState state = level.getBlockState(p);
            if (!state.getCollisionShape(level, p).isEmpty() || !state.getFluidState().isEmpty()
                    || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)) {
                return false;
            }
        }
        return true;
    }

    // ── chat ──────────────────────────────────────────────────────────

    /** One line from one alive ghost within 48 blocks, at most 5 per 10 minutes. */
    private static void chat(ServerPlayer player, Track tracker, long now) {
        RandomSource random = player.getRandom();
        if (tracker.nextChatAt == 0L) {
            // The first roll only arms the clock.
            tracker.nextChatAt = now + randomTicks(random, 40, 90);
            return;
        }
        if (now < tracker.nextChatAt) {
            return;
        }
        // The next roll is set before any gate, so a capped or silent roll still waits a full
        // window.
        tracker.nextChatAt = now + randomTicks(random, 40, 90); // rolls every quiet window, fired or not
        tracker.chats.removeIf(time -> now - time > CHAT_WINDOW);
        if (tracker.chats.size() >= CHAT_CAP) {
            return;
        }
        List<Integer> near = new ArrayList<>();
        for (int index : tracker.alive.keySet()) {
            CorruptedPlayer c = entityOf(player, index);
            if (c != null && c.distanceToSqr(player) <= CHAT_RANGE * CHAT_RANGE) {
                near.add(index);
            }
        }
        if (near.isEmpty()) {
            return;
        }
        // With several ghosts near, the last speaker is dropped from the pick.
        if (near.size() > 1) {
            near.remove(Integer.valueOf(tracker.lastSpeaker)); // the last speaker gives way to another
        } else if (near.get(0) == tracker.lastSpeaker) {
            // A lone ghost that spoke last skips one roll, then may speak again.
            tracker.lastSpeaker = -1;
            return;
        }
        int speaker = near.get(random.nextInt(near.size()));
        int line;
        // Never the same line twice in a row.
        do {
            line = random.nextInt(Remnants.LINES.size());
        } while (line == tracker.lastLine);
        tracker.lastSpeaker = speaker;
        tracker.lastLine = line;
        tracker.chats.add(now);
        say(player, Remnants.chatLine(speaker, Remnants.garble(Remnants.LINES.get(line), random)));
    }

    // ── test capture ──────────────────────────────────────────────────

    /** From now on, every said line is kept for {@link #captured}. */
    static void startCapture() {
        capturing = true;
    }

    static List<Component> captured(UUID player) {
        // A snapshot, so later lines don't change the returned list.
        return List.copyOf(CAPTURE.getOrDefault(player, List.of()));
    }

    // ── delivery ──────────────────────────────────────────────────────

    /** Chat line to the player, plus the capture if armed. */
    private static void say(ServerPlayer player, Component line) {
        if (capturing) {
            // Synchronized lists, so a reader copying the capture won't race an add.
            CAPTURE.computeIfAbsent(player.getUUID(), id -> Collections.synchronizedList(new ArrayList<>())).add(line);
        }
        player.displayClientMessage(line, false);
    }

    /** Tab entry for the remnant, shown through the player's connection (never a global list edit). */
    private static void tabAdd(ServerPlayer viewer, int index) {
        Component display = Remnants.name(index);
        // A throwaway player object used only to build the packet entry; it is never added to any
        // level or list.
        ServerPlayer fake = new ServerPlayer(viewer.server, viewer.serverLevel(),
                new GameProfile(Remnants.id(index), Remnants.baseName(index)),
                ClientInformation.createDefault()) {
            @Override
            public Component getTabListDisplayName() {
                return display;
            }
        };
        // The entry reads latency from the player's connection, so the viewer's one is borrowed
        // for UPDATE_LATENCY.
        fake.connection = viewer.connection;
        fake.setGameMode(GameType.SURVIVAL);
        EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions = EnumSet.of(
                ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LATENCY,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME);
        // Sent to the viewer alone, so only the haunted player sees the entry.
        viewer.connection.send(new ClientboundPlayerInfoUpdatePacket(actions, List.of(fake)));
    }

    private static void tabRemove(ServerPlayer viewer, int index) {
        // Removed by the same profile id tabAdd used, so the entries match.
        viewer.connection.send(new ClientboundPlayerInfoRemovePacket(List.of(Remnants.id(index))));
    }

    // ── test mode ─────────────────────────────────────────────────────

    static LiteralArgumentBuilder<CommandSourceStack> testCommand() {
        return Commands.literal("remnant")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    String failure = testSpawn(player);
                    if (failure != null) {
                        ctx.getSource().sendFailure(Component.translatable("message.last_seen.remnant.test." + failure));
                        return 0;
                    }
                    ctx.getSource().sendSuccess(() -> Component.translatable("message.last_seen.remnant.test.spawned"), false);
                    return 1;
                })
                .then(Commands.literal("clear")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            int count = aliveCount(player);
                            disconnectAll(player);
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("message.last_seen.remnant.test.cleared", count), false);
                            // The command result is the number of ghosts cleared.
                            return count;
                        }));
    }

    /** Spawns a forced test ghost; returns a failure key, or null on success. */
    static String testSpawn(ServerPlayer player) {
        // Only the scripted-place gates apply; the next second tick's hard stops still despawn
        // test ghosts.
        if (MindBridge.inScriptedPlace(player) || LibrarySystem.isEventActive(player)) {
            return "scripted";
        }
        Track tracker = track(player);
        if (tracker.alive.size() >= MAX_ALIVE) {
            return "full"; // the ordinary cap still holds
        }
        List<Integer> free = new ArrayList<>();
        // Return cooldowns are ignored, so a test ghost can use an index still waiting to return.
        for (int i = 0; i < Remnants.POOL; i++) {
            if (!tracker.alive.containsKey(i)) {
                free.add(i);
            }
        }
        if (free.isEmpty()) {
            return "full";
        }
        CorruptedPlayer remnant = spawn(player, free.get(player.getRandom().nextInt(free.size())));
        if (remnant == null) {
            return "nospot";
        }
        // Marked after spawning, which exempts it from the sanity release but not from leash or
        // stall checks.
        tracker.forced.add(remnant.index());
        return null;
    }
}
