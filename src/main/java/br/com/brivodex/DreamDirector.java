/*
 * Runs a sleep-triggered dream feature: it notes overworld players whose bed check passed,
 * confirms real sleep on the server tick, rolls a chance and teleports the player into an arena in
 * the dream level, then brings them back by timeout, by leaving the level, or when an apparition
 * wakes them. Heavy construction is queued in maps keyed by arena index and advanced one entry per
 * tick, while waiting maps keyed by player hold dream starts until their arena's build version is
 * recorded. Per-player session data lives in DreamSavedData. A static reference to the last
 * constructed director lets static hooks reach the instance's queues.
 */
package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.LoggerFactory;

/**
 * Event subscriber whose in-memory queues are server-local and are cleared on server stop, while
 * every per-player fact that must survive a restart goes through DreamSavedData.
 */
public final class DreamDirector {
    public static final ResourceKey<Level> DREAM_LEVEL = DreamDimension.LEVEL;
    public static final ResourceKey<Level> OLD_WORLD_LEVEL = DreamDimension.OLD_WORLD_LEVEL;
    /**
     * Custom-data key holding the dream session UUID as a string; readDreamBook compares it to the
     * player's current session, and pickedUp only checks that it is present.
     */
    static final String BOOK_SESSION = "sv_dream_session";
    /**
     * Custom-data key holding the owner's UUID string; both readDreamBook and pickedUp require it
     * to match the player.
     */
    private static final String BOOK_OWNER = "sv_dream_owner";
    /**
     * Key stored in the item entity's persistent data, not on the stack, so the fragment is
     * recognised only through the entity handed to pickedUp.
     */
    static final String FRAGMENT_OWNER = "ls_dream_fragment";
    /**
     * 20 × 20 = 400 ticks, about twenty seconds at the normal tick rate, counted from readAt
     * before ambushFallback spawns the figure on its own.
     */
    static final long BOOK_CLOSE_FALLBACK_TICKS = 20L * 20L;
    static final String BOOK_TITLE = "if you find this";
    static final String BOOK_AUTHOR = "?";
    /**
     * Page texts copied in this order into the written book made by dreamBook, one string per
     * page.
     */
    static final List<String> BOOK_PAGES = List.of(
            "i dont know how long ive been in here. i fell asleep in my bed and woke up in this house. every door leads to another room",
            "theres a way out. not out of here. somewhere else. the old world. i found it in a chest at the end of a tunnel, a broken disc. it hums if you hold it",
            "you need to fix it. four planks from this house and four cobble around it. it doesnt look fixed after. it just looks less broken",
            "then use it on a bed. the bed sinks and theres dark water. step in. dont think about it",
            "i went through once. theres a server there. three names on the list. they couldnt see me. i could see them",
            "if you hear it running dont turn around. or do. i dont think it matters.\n\n- m");
    /**
     * Spacing in blocks between arena origins on both horizontal axes, so each arena owns a
     * 512-block square.
     */
    private static final int PLATFORM_SIZE = 512;
    /**
     * Y level shared by every arena origin.
     */
    private static final int FLOOR_Y = 64;

    /**
     * One full day of ticks, added to nextReminderAt each time the tired message is shown.
     */
    private static final int AWAKE_REMINDER_PERIOD = 24_000;
    /**
     * Largest ring radius searched by safeSpawn, covering a 33 × 33 block area around the world
     * spawn.
     */
    private static final int SAFE_SPAWN_RADIUS = 16;

    /**
     * Bed positions recorded by canSleep; an entry only means the bed check passed, and tick
     * decides whether sleep really began.
     */
    private final Map<UUID, BlockPos> pendingSleep = new HashMap<>();
    /**
     * Queued house builds for story dreams, keyed by arena index; one job is stepped per tick and
     * finished early by startDream if the player arrives first.
     */
    private final Map<Integer, DreamSceneBuilder.BuildJob> prebuilds = new HashMap<>();
    /**
     * Delayed cleanup of an arena: at game time due, leftovers near origin are discarded except
     * the entity whose UUID is keep.
     */
    private record Sweep(BlockPos origin, UUID keep, long due) {
    }

    /**
     * Build maps are keyed by arena index and waiting maps by player UUID. The Boolean in a waiting
     * map is the forced flag to pass to startDream.
     */
    private final List<Sweep> sweeps = new ArrayList<>();
    /**
     * Template builds for SERVER arenas; each job is released when it completes, fails, or the
     * server stops.
     */
    private final Map<Integer, TemplateBuild> stationBuilds = new HashMap<>();
    private final Map<UUID, Boolean> stationWaiting = new HashMap<>();
    /**
     * Field builds for HOUSE_FIELD arenas, handled the same way as the station builds.
     */
    private final Map<Integer, HouseDream.Build> fieldBuilds = new HashMap<>();
    private final Map<UUID, Boolean> fieldWaiting = new HashMap<>();
    /**
     * Tick counter that wraps at 20 to give tick a once-per-second flag.
     */
    private int awakeTickDivider;
    /**
     * Instance reached by the static hooks bookClosed and wakeFromApparition; when it is null
     * those hooks do nothing.
     */
    private static DreamDirector activeDirector;

    /**
     * Each new director replaces the one the static hooks call into.
     */
    public DreamDirector() {
        activeDirector = this;
    }

    @SubscribeEvent
    public void canSleep(CanPlayerSleepEvent event) {
        if (event.getProblem() == null && event.getEntity() instanceof ServerPlayer player
                && event.getLevel() instanceof ServerLevel level
                && level.dimension().equals(Level.OVERWORLD)) {
            pendingSleep.put(player.getUUID(), event.getPos().immutable());
        }
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Pre event) {
        MinecraftServer server = event.getServer();
        if (ShowcaseData.active(server))
            return;
        DreamSavedData data = DreamSavedData.get(server);

        if (!stationBuilds.isEmpty()) {
            // Only the first entry in HashMap order is stepped, so one arena at a time is built
            // and its work is spread across many ticks; step returns true once the build is
            // complete.
            var next = stationBuilds.entrySet().iterator().next();
            try {
                if (next.getValue().step()) {
                    StationCrowd.invalidate(next.getValue().level, arenaOrigin(next.getKey()));
                    // Recording the variant version is what lets the waiting loop below start the
                    // players queued for this arena.
                    data.markArenaVariant(next.getKey(), DreamKind.SERVER, DreamKind.SERVER.version);
                    next.getValue().release();
                    stationBuilds.remove(next.getKey());
                }
            } catch (RuntimeException failure) {
                // On failure the job is released and dropped, and the whole waiting map is
                // cleared, so players queued for any station arena stop waiting.
                next.getValue().release();
                stationBuilds.remove(next.getKey()); stationWaiting.clear();
                LoggerFactory.getLogger(DreamDirector.class).error("Station construction failed", failure);
            }
        }
        // Iterates a copy of the keys because entries are removed inside the loop.
        for (UUID id : new ArrayList<>(stationWaiting.keySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null) {
                stationWaiting.remove(id);
                continue;
            }
            DreamSavedData.PlayerDream state = data.player(id);
            // The player keeps waiting until their allocated arena reports the current SERVER
            // version.
            if (data.arenaVariantVersion(state.arenaIndex, DreamKind.SERVER) != DreamKind.SERVER.version)
                continue;
            // Removing the entry returns the forced flag stored by startVariant.
            boolean forced = stationWaiting.remove(id);
            // With the version now recorded, startVariant skips the build branch and moves the
            // player in; a player who died or already started another dream is just dropped.
            if (!state.active() && player.isAlive()) startDream(player, forced, DreamKind.SERVER);
        }

        if (!fieldBuilds.isEmpty()) {
            var next = fieldBuilds.entrySet().iterator().next();
            try {
                if (next.getValue().step()) {
                    data.markArenaVariant(next.getKey(), DreamKind.HOUSE_FIELD, DreamKind.HOUSE_FIELD.version);
                    // Same flow as the station builds, but a finished field build also bumps the
                    // shared build counter.
                    DreamVariants.BUILDS.incrementAndGet();
                    next.getValue().release();
                    fieldBuilds.remove(next.getKey());
                }
            } catch (RuntimeException failure) {
                next.getValue().release();
                fieldBuilds.remove(next.getKey()); fieldWaiting.clear();
                LoggerFactory.getLogger(DreamDirector.class).error("House dream construction failed", failure);
            }
        }
        for (UUID id : new ArrayList<>(fieldWaiting.keySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null) {
                fieldWaiting.remove(id);
                continue;
            }
            DreamSavedData.PlayerDream state = data.player(id);
            if (data.arenaVariantVersion(state.arenaIndex, DreamKind.HOUSE_FIELD) != DreamKind.HOUSE_FIELD.version)
                continue;
            boolean forced = fieldWaiting.remove(id);
            if (!state.active() && player.isAlive()) startDream(player, forced, DreamKind.HOUSE_FIELD);
        }

        // True on every twentieth tick, which is once per second at 20 ticks per second.
        boolean oneSecond = ++awakeTickDivider >= 20;
        if (oneSecond)
            awakeTickDivider = 0;
        // Marks saved data dirty once per second while anyone is online, so the awake counters
        // updated below get written.
        if (oneSecond && !server.getPlayerList().getPlayers().isEmpty())
            data.setDirty();
        if (!prebuilds.isEmpty()) {
            // One house prebuild is stepped per tick, again taking the first entry in map order.
            var next = prebuilds.entrySet().iterator().next();
            try {
                if (DreamSceneBuilder.step(next.getValue())) {
                    // Arena house version HOUSE_VERSION means the house is built. startDream and
                    // prebuildHouse check for this value.
                    data.markArenaHouse(next.getKey(), DreamSceneBuilder.HOUSE_VERSION);
                    prebuilds.remove(next.getKey());
                }
            } catch (RuntimeException failure) {
                // A failed build (a missing template) is dropped, as the station and field builds are.
                prebuilds.remove(next.getKey());
                LoggerFactory.getLogger(DreamDirector.class).error("Dream house construction failed", failure);
            }
        }
        if (!sweeps.isEmpty()) {
            // Sweeps whose due time has passed are run and removed; earlier ones stay. If the
            // dream level is missing, due sweeps are dropped without running.
            long now = server.overworld().getGameTime();
            ServerLevel dream = server.getLevel(DREAM_LEVEL);
            sweeps.removeIf(s -> {
                if (now < s.due())
                    return false;
                if (dream != null)
                    DreamSceneBuilder.discardLeftovers(dream, s.origin(), s.keep());
                return true;
            });
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            DreamSavedData.PlayerDream state = data.player(player.getUUID());
            // A dead dreamer is skipped rather than returned; onRespawn calls recover for them.
            if (state.active()) {
                if (!player.isAlive())
                    continue;
                // An active session outside the dream level, for example after another mod moved
                // the player, is ended at once.
                if (!player.serverLevel().dimension().equals(DREAM_LEVEL)) {
                    returnPlayer(player, state, false);
                    continue;
                }
                long now = server.overworld().getGameTime();
                // returnAt is in overworld game time, so the timeout keeps counting whatever the
                // dream level's own clock does.
                if (now >= state.returnAt) {
                    returnPlayer(player, state, false);
                    continue;
                }
                // May spawn the ambush if the book was read 400 ticks ago, then lets the variant
                // run its own per-tick logic.
                ambushFallback(player, state, now);
                DreamVariants.tick(player, state, now);
                continue;
            }
            BlockPos sleepPos = pendingSleep.get(player.getUUID());
            // Sleep counts as confirmed only once the sleep timer has started; right after
            // entering the bed the timer is 0, the entry stays, and the check repeats next tick.
            boolean confirmedSleep = sleepPos != null && player.isSleeping() && player.getSleepTimer() > 0;
            // The pending entry goes away once sleep is confirmed or the player has left the bed
            // without it.
            if (sleepPos != null && (!player.isSleeping() || confirmedSleep))
                pendingSleep.remove(player.getUUID());
            if (confirmedSleep)
                data.confirmedSleep(state);
            // The roll takes a value from 0 to 99, so a percentage of 25 succeeds on 25 of the 100
            // outcomes. The percentage comes from OpeningScript using the player's horror state
            // and the reduced chance from dreamChance.
            if (confirmedSleep && HorrorConfig.DREAM_ENABLED.get() && HorrorConfig.ENABLED.get()
                    && !FinaleSavedData.ended(server) && state.naturalDreamReady()
                    && player.serverLevel().dimension().equals(Level.OVERWORLD)
                    && server.getLevel(DREAM_LEVEL) != null
                    && player.getRandom().nextInt(100) < OpeningScript.firstDreamChancePercent(
                    HorrorSavedData.get(server).player(player.getUUID()), dreamChance(state))) {
                // The player is taken out of bed before the teleport; if startDream fails they
                // stay awake and go on through the awake checks below.
                player.stopSleeping();
                if (startDream(player, false)) {
                    data.applyNaturalCooldown(state);
                    continue;
                }
            }
            // Everything after this runs once per second per player.
            if (!oneSecond) continue;
            // From tick 9,000 of the day through its end, an awake overworld player has their
            // arena house queued ahead of bedtime.
            if (!player.isSleeping() && player.serverLevel().dimension().equals(Level.OVERWORLD)
                    && Math.floorMod(player.serverLevel().getDayTime(), 24_000L)
                    >= 9_000L) {
                prebuildHouse(player, server, data, state);
            }
            if (!player.isSleeping())
                data.tickAwake(state);
            if (!player.isSleeping() && !state.active() && state.reminderDue()
                    && player.serverLevel().dimension().equals(Level.OVERWORLD) && isNight(player.serverLevel())) {
                player.displayClientMessage(Component.literal("You feel tired. Some sleep might help."), true);
                // Pushes the next reminder back by one day period so the message does not repeat
                // every second.
                state.nextReminderAt += AWAKE_REMINDER_PERIOD;
                data.setDirty();
            }
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            recover(player);
    }

    @SubscribeEvent
    public void onStopping(ServerStoppingEvent event) {
        for (TemplateBuild job : stationBuilds.values())
            job.release();
        stationBuilds.clear();
        stationWaiting.clear();
        for (HouseDream.Build job : fieldBuilds.values())
            job.release();
        fieldBuilds.clear();
        fieldWaiting.clear();
        // House prebuilds and sweeps belong to this server's levels; the director outlives it.
        prebuilds.clear();
        sweeps.clear();
        DreamVariants.releaseStationTickets(event.getServer());
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        pendingSleep.remove(event.getEntity().getUUID());
        stationWaiting.remove(event.getEntity().getUUID());
        fieldWaiting.remove(event.getEntity().getUUID());
        if (event.getEntity() instanceof ServerPlayer player)
            DreamVariants.prune(player.server);
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            recover(player);
    }

    @SubscribeEvent
    public void onUseDreamBook(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide())
            readDreamBook(player, event.getItemStack());
    }

    /**
     * Returns true only on the first valid read of a session's book: the dream must be active, in
     * the dream level and not yet read, and the stack's session and owner tags must match. It only
     * starts the timer; the ambush comes later from handleBookClosed or from ambushFallback.
     */
    boolean readDreamBook(ServerPlayer player, ItemStack held) {
        DreamSavedData.PlayerDream state = DreamSavedData.get(player.server).player(player.getUUID());
        if (!state.active() || state.wakeRead || !player.serverLevel().dimension().equals(DREAM_LEVEL))
            return false;
        CustomData custom = held.get(DataComponents.CUSTOM_DATA);
        if (custom == null)
            return false;
        CompoundTag tag = custom.copyTag();
        UUID session = state.sessionId();
        if (session == null || !session.toString().equals(tag.getString(BOOK_SESSION))
                || !player.getUUID().toString().equals(tag.getString(BOOK_OWNER)))
            return false;
        DreamSavedData data = DreamSavedData.get(player.server);
        state.wakeRead = true;
        state.readAt = player.server.overworld().getGameTime();
        state.bookTaken = true;
        data.setDirty();
        return true;
    }

    /**
     * Example: a book read at readAt 1,000 makes the fallback eligible from game time 1,400 on;
     * the ambushed flag set by spawnAmbush stops it from repeating.
     */
    boolean ambushFallback(ServerPlayer player, DreamSavedData.PlayerDream state, long now) {
        return state.wakeRead && !state.ambushed
                && now >= state.readAt + BOOK_CLOSE_FALLBACK_TICKS && spawnAmbush(player, state);
    }

    /**
     * Static entry point used where no director instance is at hand; it is a no-op before any
     * director exists.
     */
    static void bookClosed(ServerPlayer player) {
        if (activeDirector != null)
            activeDirector.handleBookClosed(player);
    }

    /**
     * Closing the book spawns the ambush straight away, provided it was read in this dream and no
     * ambush has happened yet.
     */
    boolean handleBookClosed(ServerPlayer player) {
        DreamSavedData.PlayerDream state = DreamSavedData.get(player.server).player(player.getUUID());
        return state.active() && state.wakeRead && !state.ambushed
                && player.serverLevel().dimension().equals(DREAM_LEVEL) && spawnAmbush(player, state);
    }

    /**
     * Puts the apparition at the centre of the closet block, facing yaw 0, and hands it the
     * trigger position plus the two routes built with false and true. The ambushed flag is set
     * only after the entity joins the level, so a failed creation or add lets ambushFallback try
     * again on a later tick.
     */
    boolean spawnAmbush(ServerPlayer player, DreamSavedData.PlayerDream state) {
        if (state.ambushed || !state.active() || !player.serverLevel().dimension().equals(DREAM_LEVEL))
            return false;
        ServerLevel level = player.serverLevel();
        BlockPos arena = arenaOrigin(state.arenaIndex);
        if (!(LastSeen.APPARITION.get().create(level) instanceof Apparition figure))
            return false;
        BlockPos spot = DreamSceneBuilder.closetSpot(arena);
        figure.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
        figure.setYHeadRot(0);
        figure.setYBodyRot(0);
        figure.beginDreamAmbush(player.getUUID(), DreamSceneBuilder.ambushTrigger(arena),
                DreamSceneBuilder.ambushRoute(arena, false), DreamSceneBuilder.ambushRoute(arena, true));
        if (!level.addFreshEntity(figure))
            return false;
        state.ambushed = true;
        DreamSavedData.get(player.server).setDirty();
        return true;
    }

    /**
     * After the book is taken, the configured chance drops to a quarter, with a minimum of 2 but
     * never above the configured value: 40 gives 10, 5 gives 2, 1 stays 1, and 0 stays 0.
     */
    static int dreamChance(DreamSavedData.PlayerDream state) {
        int chance = HorrorConfig.DREAM_CHANCE.get();
        return state.bookTaken && chance > 0 ? Math.min(chance, Math.max(2, chance / 4)) : chance;
    }

    @SubscribeEvent
    public void onItemPickup(ItemEntityPickupEvent.Post event) {
        if (event.getPlayer() instanceof ServerPlayer player && !player.level().isClientSide())
            pickedUp(player, event.getItemEntity(), event.getOriginalStack());
    }

    /**
     * A pickup of the player's own dream book only marks bookTaken and returns false. A fragment
     * item tagged for this player, picked up during an active, not yet ambushed dream in the dream
     * level, counts as reading: it sets wakeRead and readAt, then spawns the ambush at once and
     * returns its result.
     */
    boolean pickedUp(ServerPlayer player, ItemEntity item, ItemStack original) {
        DreamSavedData data = DreamSavedData.get(player.server);
        DreamSavedData.PlayerDream state = data.player(player.getUUID());
        CustomData custom = original.get(DataComponents.CUSTOM_DATA);
        if (custom != null && custom.contains(BOOK_SESSION)
                && player.getUUID().toString().equals(custom.copyTag().getString(BOOK_OWNER))) {
            if (!state.bookTaken) {
                state.bookTaken = true;
                data.setDirty();
            }
            return false;
        }
        if (player.getUUID().toString().equals(item.getPersistentData().getString(FRAGMENT_OWNER))
                && state.active() && !state.ambushed
                && player.serverLevel().dimension().equals(DREAM_LEVEL)) {
            state.wakeRead = true;
            state.readAt = player.server.overworld().getGameTime();
            data.setDirty();
            return spawnAmbush(player, state);
        }
        return false;
    }

    private static void prepareArrivalChunks(ServerLevel level, Vec3 target, int radius) {
        // A shift by 4 turns block coordinates into chunk coordinates (x = -1 gives chunk -1), and
        // a shift back by 4 gives each chunk's corner block. Radius 0 loads one chunk and radius 1
        // loads the 3 × 3 square around it.
        int chunkX = Mth.floor(target.x) >> 4, chunkZ = Mth.floor(target.z) >> 4;
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                level.getChunkAt(new BlockPos((chunkX + dx) << 4, level.getMinBuildHeight(), (chunkZ + dz) << 4));
    }

    /**
     * An active session is kept while the player is in the dream level and has either read the
     * book or not reached returnAt; in any other case the player is returned.
     */
    void recover(ServerPlayer player) {
        DreamSavedData.PlayerDream state = DreamSavedData.get(player.server).player(player.getUUID());
        if (!state.active())
            return;
        if (player.serverLevel().dimension().equals(DREAM_LEVEL) && state.wakeRead
                || player.serverLevel().dimension().equals(DREAM_LEVEL)
                && player.server.overworld().getGameTime() < state.returnAt)
            return;
        returnPlayer(player, state, false);
    }

    private void prebuildHouse(ServerPlayer player, MinecraftServer server, DreamSavedData data,
                               DreamSavedData.PlayerDream state) {
        // Players whose connection is missing or is an EmbeddedChannel get no prebuild, matching
        // the synchronous path startVariant uses for them.
        if (player.connection == null || player.connection.getConnection().channel() instanceof EmbeddedChannel)
            return;
        ServerLevel dreamLevel = server.getLevel(DREAM_LEVEL);
        if (dreamLevel == null || !HorrorConfig.DREAM_ENABLED.get() || !HorrorConfig.ENABLED.get()
                || FinaleSavedData.ended(server) || !state.naturalDreamReady())
            return;
        int index = data.allocateArena(state);
        // A house already at HOUSE_VERSION, or already queued, is left alone, so repeated calls
        // every second add at most one job per arena.
        if (data.arenaHouseVersion(index) == DreamSceneBuilder.HOUSE_VERSION || prebuilds.containsKey(index))
            return;
        prebuilds.put(index, DreamSceneBuilder.newBuildJob(dreamLevel, arenaOrigin(index)));
    }

    static BlockPos arenaOrigin(int index) {
        // Arenas form a grid 256 wide: index 0 is at (0, 64, 0), and index 257 is at (512, 64,
        // 512).
        return new BlockPos((index % 256) * PLATFORM_SIZE, FLOOR_Y, (index / 256) * PLATFORM_SIZE);
    }

    boolean startDream(ServerPlayer player, boolean forced) {
        // A null kind lets startDream pick one.
        return startDream(player, forced, null);
    }

    boolean startDream(ServerPlayer player, boolean forced, DreamKind requested) {
        // Returns false without side effects when the dream cannot start; the forced flag only
        // adds chat explanations and skips the natural cooldown and history.
        if (!player.isAlive() || ShowcaseData.active(player.server))
            return false;
        MinecraftServer server = player.server;
        ServerLevel dreamLevel = server.getLevel(DREAM_LEVEL);
        if (dreamLevel == null) {
            if (forced)
                player.displayClientMessage(Component.literal("The dream world is unavailable."), false);
            return false;
        }
        DreamSavedData data = DreamSavedData.get(server);
        DreamSavedData.PlayerDream state = data.player(player.getUUID());
        // An active session blocks a second start, so one player never holds two sessions.
        if (state.active())
            return false;
        // The kind is picked from recent dreams, whether the book was taken, and the player's
        // progression phase, using the player's random source.
        DreamKind kind = requested != null ? requested : DreamKind.pick(
                data.recentDreams(state), state.bookTaken,
                ProgressionPhases.phase(HorrorSavedData.get(server).player(player.getUUID())),
                player.getRandom());
        // Kinds that are not story kinds, including SERVER and HOUSE_FIELD, take the variant path.
        if (!kind.story())
            return startVariant(player, forced, kind, dreamLevel, data, state);
        UUID session = UUID.randomUUID();
        int index = data.allocateArena(state);
        BlockPos origin = new BlockPos((index % 256) * PLATFORM_SIZE, FLOOR_Y, (index / 256) * PLATFORM_SIZE);
        // Clear weather for 2,000,000 ticks with no rain or thunder.
        dreamLevel.setWeatherParameters(2_000_000, 0, false, false);
        boolean buildHouse = data.arenaHouseVersion(index) != DreamSceneBuilder.HOUSE_VERSION;
        // A prebuild still running for this arena is taken out of the queue. If the house is not
        // yet recorded it is finished synchronously here, so createScene is told not to build it
        // again.
        DreamSceneBuilder.BuildJob running = prebuilds.remove(index);
        if (running != null && buildHouse) {
            DreamSceneBuilder.finish(running);
            buildHouse = false;
            data.markArenaHouse(index, DreamSceneBuilder.HOUSE_VERSION);
        }
        DreamSceneBuilder.Scene scene = DreamSceneBuilder.createScene(dreamLevel, origin, session, buildHouse);
        // The house version is recorded as soon as createScene was asked to build, before its
        // result is checked.
        if (buildHouse)
            data.markArenaHouse(index, DreamSceneBuilder.HOUSE_VERSION);
        if (scene == null || scene.dreamSpawn() == null
                || scene.bookPos() == null || scene.chestPos() == null) {
            if (forced)
                player.displayClientMessage(Component.literal("The dream scene could not be prepared."), false);
            return false;
        }
        // Clears leftovers in the arena with nothing kept, before the new book or fragment exists.
        DreamSceneBuilder.discardLeftovers(dreamLevel, origin, null);
        // Origin dimension, position, rotation, game mode and return time are stored by
        // startSession so returnPlayer can restore them. For example, a 300-second timeout gives
        // returnAt = now + 6,000 ticks.
        String originalDimension = player.serverLevel().dimension().location().toString();
        net.minecraft.world.level.GameType oldMode = player.gameMode.getGameModeForPlayer();
        long returnAt = server.overworld().getGameTime() + HorrorConfig.DREAM_TIMEOUT_SECONDS.get() * 20L;
        data.startSession(session, state, originalDimension, player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(), oldMode, returnAt);
        // Story dreams are always recorded as HOUSE, whatever kind was requested.
        state.kind = DreamKind.HOUSE.id;
        // Once the book has been taken, a fragment replaces it and carries the owner tag on the
        // entity, which pickedUp uses to trigger the ambush.
        boolean fragment = state.bookTaken;
        ItemStack book = fragment ? new ItemStack(ForgotItems.FRAGMENT.get())
                : dreamBook(player.getUUID(), session);
        BlockPos bookPos = scene.bookPos();
        ItemEntity item = new ItemEntity(dreamLevel, bookPos.getX() + 0.5, bookPos.getY() + 0.12,
                bookPos.getZ() + 0.5, book);
        if (fragment)
            item.getPersistentData().putString(FRAGMENT_OWNER, player.getUUID().toString());
        // No pickup delay, no despawn and no motion, so the item stays where the scene placed it.
        item.setPickUpDelay(0);
        item.setUnlimitedLifetime();
        item.setDeltaMovement(Vec3.ZERO);
        prepareArrivalChunks(dreamLevel, new Vec3(bookPos.getX() + 0.5, bookPos.getY(), bookPos.getZ() + 0.5), 0);
        // If the item cannot be added, the session just started is cleared before returning.
        if (!dreamLevel.addFreshEntity(item)) {
            data.clearSession(state);
            if (forced)
                player.displayClientMessage(Component.literal("The dream book could not be placed."), false);
            return false;
        }
        // Two later sweeps, 20 and 60 ticks from now, clear the arena again while keeping this
        // book entity.
        long sweepAt = server.overworld().getGameTime();
        sweeps.add(new Sweep(origin, item.getUUID(), sweepAt + 20L));
        sweeps.add(new Sweep(origin, item.getUUID(), sweepAt + 60L));
        BlockPos spawn = scene.dreamSpawn();
        prepareArrivalChunks(dreamLevel, new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5), 1);
        // The player is switched to adventure mode before the teleport; if the move fails the old
        // mode is restored and the session cleared.
        player.setGameMode(net.minecraft.world.level.GameType.ADVENTURE);
        boolean moved = player.teleportTo(dreamLevel, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                java.util.Set.of(), 180, 0);
        if (!moved) {
            player.setGameMode(oldMode);
            data.clearSession(state);
            return false;
        }
        // Only natural dreams apply the cooldown and go into the dream history.
        if (!forced) {
            data.applyNaturalCooldown(state);
            data.recordDream(state, DreamKind.HOUSE);
        }
        if (forced)
            player.displayClientMessage(Component.literal("The room feels strangely familiar."), false);
        data.setDirty();
        ProgressionPhases.onDreamStarted(player);
        return true;
    }

    private boolean startVariant(ServerPlayer player, boolean forced, DreamKind kind, ServerLevel dimension,
                                 DreamSavedData data, DreamSavedData.PlayerDream state) {
        MinecraftServer server = player.server;
        UUID session = UUID.randomUUID();
        int index = data.allocateArena(state);
        BlockPos arena = arenaOrigin(index);
        dimension.setWeatherParameters(2_000_000, 0, false, false);
        if (kind == DreamKind.HOUSE_FIELD && data.arenaVariantVersion(index, kind) != kind.version
                && !(player.connection.getConnection().channel() instanceof EmbeddedChannel)) {
            fieldWaiting.put(player.getUUID(), forced);
            // computeIfAbsent keeps one build per arena, however many players wait on it.
            fieldBuilds.computeIfAbsent(index, i -> new HouseDream.Build(dimension, arena));
            return true;
        }
        if (kind == DreamKind.SERVER && data.arenaVariantVersion(index, kind) != kind.version
                && !(player.connection.getConnection().channel() instanceof EmbeddedChannel)) {
            stationWaiting.put(player.getUUID(), forced);
            stationBuilds.computeIfAbsent(index,
                    i -> new TemplateBuild(dimension, kind.template, kind.at(arena, 0, 0, 0)));
            return true;
        }
        // A synchronous build failure ends the attempt, with a chat message only when forced.
        try {
            DreamVariants.ensureBuilt(dimension, data, index, kind, arena);
        } catch (RuntimeException failure) {
            if (forced) player.displayClientMessage(Component.literal("The dream scene could not be prepared."), false);
            return false;
        }
        DreamVariants.prepare(dimension, kind, arena);
        String originalDimension = player.serverLevel().dimension().location().toString();
        net.minecraft.world.level.GameType oldMode = player.gameMode.getGameModeForPlayer();
        long now = server.overworld().getGameTime();
        // SERVER and HOUSE_FIELD ignore the configured timeout and use maxSeconds + 30. Other
        // kinds take the smaller of the two: with a config of 90 and maxSeconds 120, the timeout
        // is min(90, 150) = 90 seconds, or 1,800 ticks.
        long timeout = kind == DreamKind.SERVER || kind == DreamKind.HOUSE_FIELD
                ? kind.maxSeconds + 30L : Math.min(HorrorConfig.DREAM_TIMEOUT_SECONDS.get(), kind.maxSeconds + 30L);
        long returnAt = now + timeout * 20L;
        data.startSession(session, state, originalDimension, player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(), oldMode, returnAt);
        state.kind = kind.id;
        BlockPos spawn = kind.spawn(arena);
        prepareArrivalChunks(dimension, new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5), 1);
        player.setGameMode(net.minecraft.world.level.GameType.ADVENTURE);
        // Arrival yaw depends on the kind: -135 for SERVER, -90 for HOUSE_FIELD, 180 for the rest.
        boolean moved = player.teleportTo(dimension, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                java.util.Set.of(), kind == DreamKind.SERVER ? -135 : kind == DreamKind.HOUSE_FIELD ? -90 : 180, 0);
        if (!moved) {
            player.setGameMode(oldMode);
            data.clearSession(state);
            return false;
        }
        if (!forced) {
            data.applyNaturalCooldown(state);
            data.recordDream(state, kind);
        }
        // The variant is started only after the teleport succeeded and the session was saved.
        DreamVariants.begin(player, state, kind, arena, now);
        data.setDirty();
        return true;
    }

    /**
     * Builds a written book of BOOK_PAGES with generation 0 and the resolved flag set, and tags
     * its custom data with the session and owner strings that readDreamBook and pickedUp compare.
     */
    private static ItemStack dreamBook(UUID owner, UUID session) {
        ItemStack book = new ItemStack(net.minecraft.world.item.Items.WRITTEN_BOOK);
        java.util.ArrayList<net.minecraft.server.network.Filterable<Component>> pages = new java.util.ArrayList<>();
        for (String page : BOOK_PAGES)
            pages.add(net.minecraft.server.network.Filterable.passThrough(Component.literal(page)));
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                net.minecraft.server.network.Filterable.passThrough(BOOK_TITLE),
                BOOK_AUTHOR, 0, pages, true));
        CompoundTag marker = new CompoundTag();
        marker.putString(BOOK_SESSION, session.toString());
        marker.putString(BOOK_OWNER, owner.toString());
        book.set(DataComponents.CUSTOM_DATA, CustomData.of(marker));
        return book;
    }

    /**
     * Returns false when no director exists or the player has no active session; otherwise it
     * returns the player with the wake message.
     */
    static boolean wakeFromApparition(ServerPlayer player) {
        DreamSavedData.PlayerDream state = DreamSavedData.get(player.server).player(player.getUUID());
        return activeDirector != null && state.active() && activeDirector.returnPlayer(player, state, true);
    }

    /**
     * Resolves the stored origin dimension and falls back to the overworld when it is missing,
     * fails to parse or is not loaded. Rotation is restored only when the resolved level is the
     * stored one. When no standable spot is found there, the overworld spawn is searched, and as a
     * last resort the top of the spawn column is used. On failure the session is kept and false is
     * returned, so the tick loop tries again next tick.
     */
    private boolean returnPlayer(ServerPlayer player, DreamSavedData.PlayerDream state, boolean wokenByApparition) {
        MinecraftServer server = player.server;
        ServerLevel origin = null;
        try {
            if (!state.originDimension.isEmpty())
                origin = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.parse(state.originDimension)));
        } catch (IllegalArgumentException ignored) {
        }
        if (origin == null)
            origin = server.overworld();
        // Rotation is restored only when the level really is the stored one, not the overworld
        // fallback.
        boolean returningToOrigin = origin.dimension().location().toString().equals(state.originDimension);
        Vec3 target = safeOrigin(origin, state);
        if (target == null) {
            origin = server.overworld();
            returningToOrigin = false;
            target = safeSpawn(origin);
        }
        if (target == null) {
            BlockPos spawn = origin.getSharedSpawnPos();
            BlockPos top = origin.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn);
            // Clamping keeps the feet at least one block above the minimum height and leaves room
            // for the head below the maximum build height.
            target = new Vec3(top.getX() + 0.5, Mth.clamp(top.getY(), origin.getMinBuildHeight() + 1,
                    origin.getMaxBuildHeight() - 2), top.getZ() + 0.5);
        }
        float yaw = returningToOrigin ? state.originYaw : 0;
        float pitch = returningToOrigin ? state.originPitch : 0;
        ServerLevel selectedOrigin = origin;
        Vec3 selectedTarget = target;
        prepareArrivalChunks(selectedOrigin, selectedTarget, 1);
        boolean teleported = player.teleportTo(selectedOrigin, selectedTarget.x, selectedTarget.y, selectedTarget.z,
                java.util.Set.of(), yaw, pitch);
        if (!teleported) {
            // A failed teleport to the chosen spot gets one more try at the overworld spawn
            // search, without a heightmap fallback.
            ServerLevel fallback = server.overworld();
            Vec3 fallbackTarget = safeSpawn(fallback);
            if (fallbackTarget != null) {
                teleported = player.teleportTo(fallback, fallbackTarget.x, fallbackTarget.y,
                        fallbackTarget.z, java.util.Set.of(), 0, 0);
            }
        }
        if (!teleported)
            return false;
        // Game mode is restored and the variant ended before clearing the session, since both read
        // fields from it.
        player.setGameMode(state.originalGameMode());
        boolean story = state.dreamKind().story();
        if (state.arenaIndex >= 0)
            DreamVariants.end(server, state, arenaOrigin(state.arenaIndex));
        DreamSavedData.get(server).clearSession(state);
        // Story and variant dreams pass different values to MindApi.slept: -5 for story dreams and
        // -8 for variants.
        MindApi.slept(player, 0.0f, story ? -5.0f : -8.0f);
        if (wokenByApparition)
            player.displayClientMessage(Component.literal("You wake in your bed."), false);
        if (story)
            ProgressionPhases.onDreamEnded(player);
        return true;
    }

    /**
     * Tries the exact stored position first, keeping its fractional coordinates. It then walks
     * square rings of radius 1 to 4 on the layers one block below, level with and one block above,
     * testing only each ring's edge so no cell is checked twice; a radius-2 ring has 16 cells per
     * layer. The first hit is returned at its block bottom centre, otherwise this falls back to
     * the spawn search in the same level.
     */
    private static Vec3 safeOrigin(ServerLevel level, DreamSavedData.PlayerDream state) {
        BlockPos original = new BlockPos((int) Math.floor(state.originX), (int) Math.floor(state.originY),
                (int) Math.floor(state.originZ));
        if (safeStanding(level, original))
            return new Vec3(state.originX, state.originY, state.originZ);
        for (int radius = 1; radius <= 4; radius++) {
            for (int y = -1; y <= 1; y++)
                for (int x = -radius; x <= radius; x++)
                    for (int z = -radius; z <= radius; z++) {
                        if (Math.max(Math.abs(x), Math.abs(z)) != radius)
                            continue;
                        BlockPos candidate = original.offset(x, y, z);
                        if (safeStanding(level, candidate))
                            return Vec3.atBottomCenterOf(candidate);
                    }
        }
        return safeSpawn(level);
    }

    /**
     * Walks square rings of radius 0 to 16 around the world spawn. For each column it takes the
     * heightmap surface, clamps it into the build range, tests it, then tests two blocks above and
     * below. Returns null when no position in the 33 × 33 area passes.
     */
    private static Vec3 safeSpawn(ServerLevel level) {
        BlockPos spawn = level.getSharedSpawnPos();
        for (int radius = 0; radius <= SAFE_SPAWN_RADIUS; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius)
                        continue;
                    BlockPos column = new BlockPos(spawn.getX() + x,
                            level.getMinBuildHeight(), spawn.getZ() + z);
                    BlockPos surface = level.getHeightmapPos(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
                    int y = Mth.clamp(surface.getY(), level.getMinBuildHeight() + 1,
                            level.getMaxBuildHeight() - 2);
                    BlockPos candidate = new BlockPos(surface.getX(), y, surface.getZ());
                    if (safeStanding(level, candidate))
                        return Vec3.atBottomCenterOf(candidate);
                    for (int vertical = -2; vertical <= 2; vertical++) {
                        BlockPos nearby = candidate.offset(0, vertical, 0);
                        if (safeStanding(level, nearby))
                            return Vec3.atBottomCenterOf(nearby);
                    }
                }
            }
        }
        return null;
    }

    /**
     * A position passes when feet and head are inside the world, neither has a collision shape,
     * the block below does, none of the three holds fluid, and none is in the hazardous list.
     */
    static boolean safeStanding(ServerLevel level, BlockPos feet) {
        if (!level.isInWorldBounds(feet) || !level.isInWorldBounds(feet.above()))
            return false;
        BlockState block = level.getBlockState(feet);
        BlockState head = level.getBlockState(feet.above());
        BlockState ground = level.getBlockState(feet.below());
        return block.getCollisionShape(level, feet).isEmpty()
                && head.getCollisionShape(level, feet.above()).isEmpty()
                && !ground.getCollisionShape(level, feet.below()).isEmpty()
                && block.getFluidState().isEmpty() && head.getFluidState().isEmpty()
                && ground.getFluidState().isEmpty() && !hazardous(block.getBlock())
                && !hazardous(head.getBlock()) && !hazardous(ground.getBlock());
    }

    /**
     * Blocks that hurt, burn or trap a player standing in or on them; any match rejects the
     * position.
     */
    private static boolean hazardous(net.minecraft.world.level.block.Block block) {
        return block == Blocks.LAVA || block == Blocks.FIRE || block == Blocks.SOUL_FIRE
                || block == Blocks.MAGMA_BLOCK || block == Blocks.CACTUS
                || block == Blocks.POWDER_SNOW || block == Blocks.WITHER_ROSE
                || block == Blocks.SWEET_BERRY_BUSH || block == Blocks.CAMPFIRE
                || block == Blocks.SOUL_CAMPFIRE;
    }

    private static boolean isNight(ServerLevel level) {
        // floorMod keeps the time of day within 0 to 23,999 even for negative day times; day time
        // 36,000 gives 12,000, which is not night, and night runs from 12,542 up to 23,459.
        long time = Math.floorMod(level.getDayTime(), 24_000L);
        return time >= 12_542L && time < 23_460L;
    }

    static boolean isDreaming(MinecraftServer server, UUID playerId) {
        return DreamSavedData.get(server).isActive(playerId);
    }

    boolean testDream(ServerPlayer player) {
        // Forced start: explains failures in chat and skips the natural cooldown.
        return startDream(player, true);
    }

    boolean testDream(ServerPlayer player, DreamKind kind) {
        // Forced start of a chosen kind; SERVER and HOUSE_FIELD may return true while the player
        // only waits for an arena build.
        return startDream(player, true, kind);
    }

    boolean returnNow(ServerPlayer player) {
        // Returns false when no session is active; otherwise returns the player at once, without
        // the apparition message.
        DreamSavedData.PlayerDream state = DreamSavedData.get(player.server).player(player.getUUID());
        if (!state.active())
            return false;
        return returnPlayer(player, state, false);
    }

    String status(ServerPlayer player) {
        DreamSavedData.PlayerDream state = DreamSavedData.get(player.server).player(player.getUUID());
        if (state.active())
            return "Dream active (" + state.dreamKind().id + "). Auto-return in "
                    + Math.max(0, state.returnAt - player.server.overworld().getGameTime()) / 20L + " seconds.";
        // The cooldown is shown in nights as the integer quotient by 24,000, so 30,000 remaining
        // awake ticks reads as 1 night.
        if (state.awakeTicks < state.cooldownUntil)
            return "No active dream. Natural dream cooldown: "
                    + (state.cooldownUntil - state.awakeTicks) / 24_000L + " nights.";
        return "No active dream. Natural dreams may occur when you fall asleep at night.";
    }
}
