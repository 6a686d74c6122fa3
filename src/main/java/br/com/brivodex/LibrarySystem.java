package br.com.brivodex;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * The Library: once a player has spent enough time in the Old World or found
 * enough tracked structures, a site about 1000 blocks from spawn is chosen and
 * the house is placed there, together with the farm, the wrong house and a
 * bridge. Reading the final book near it starts the Library event.
 */
@EventBusSubscriber(modid = "last_seen")
public final class LibrarySystem {

    /**
     * Reports missing templates and failed placements; those cases return false and are retried on
     * the next placement pass.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The Library structure-template id. */
    public static final ResourceLocation TEMPLATE =
            ResourceLocation.fromNamespaceAndPath("last_seen", "old_library");

    /** Time in the Old World that unlocks the Library (one hour). */
    public static final long UNLOCK_TICKS = 72_000L;

    /** Distinct tracked structures that also unlock it. */
    public static final int UNLOCK_STRUCTURES = 3;

    /** The Library's distance band from spawn. */
    public static final int SITE_DISTANCE = 1_000;
    /**
     * The distance is SITE_DISTANCE - 49 plus nextInt(99), so candidates fall between 951 and 1049
     * blocks from spawn.
     */
    public static final int SITE_JITTER = 49;

    /** Number of random candidate directions tried. */
    public static final int SITE_ANGLES = 24;

    /** The house's footprint, relative to the site. */
    static final int FLOOR_Y = 4;
    /**
     * Offset from the site to the template origin on X, also used as the rotation pivot; originFor
     * subtracts it, so the site sits at the footprint's centre column.
     */
    static final int HALF_X = 9;
    /**
     * The Z counterpart of HALF_X: origin offset and pivot. chooseSite's height samples use HALF_X
     * on both axes instead.
     */
    static final int HALF_Z = 7;

    /** Margin cleared around the footprint. */
    static final int PLACE_MARGIN = 2;

    // Old farm: about 80 blocks north of the Library, 23x17.
    public static final ResourceLocation FARM_TEMPLATE =
            ResourceLocation.fromNamespaceAndPath("last_seen", "old_farm");
    // The wrong house: about 500 blocks east of the Library.
    public static final ResourceLocation WRONG_TEMPLATE =
            ResourceLocation.fromNamespaceAndPath("last_seen", "old_wrong_house");

    /**
     * The farm's centre is 70 to 90 blocks toward negative Z (north) of the Library site: 80 - 10
     * + nextInt(21).
     */
    static final int FARM_DISTANCE = 80;
    /**
     * Half-width of the farm's distance band; the X offset uses its own fixed range of -12 to +12.
     */
    static final int FARM_JITTER = 10;
    /**
     * The wrong house's centre is 460 to 540 blocks toward positive X, with a Z offset of -40 to
     * +40.
     */
    static final int STRANGE_DISTANCE = 500;
    /**
     * Half-width of both the X band and the Z spread for the wrong house.
     */
    static final int STRANGE_JITTER = 40;
    /**
     * Candidates tried for each extra structure; since the first candidate always beats
     * Double.MAX_VALUE, chooseExtra returns a site whenever this is positive.
     */
    static final int EXTRA_ATTEMPTS = 16;
    /**
     * The farm template's size in blocks; the last corner (22, 4, 16) bounds its box, and the Y of
     * 5 feeds the build-height test.
     */
    static final net.minecraft.core.Vec3i FARM_SIZE = new net.minecraft.core.Vec3i(23, 5, 17);
    /**
     * The wrong house template's size; with 12 layers, a candidate counts as out of range when y +
     * 12 passes the build top minus 2.
     */
    static final net.minecraft.core.Vec3i WRONG_SIZE = new net.minecraft.core.Vec3i(19, 12, 17);

    /**
     * Half of the farm's 23-block width, rounded down: the origin offset and rotation pivot, and
     * the sample spacing in chooseExtra.
     */
    static final int FARM_HALF_X = 11;
    /**
     * Half of the farm's 17-block depth, rounded down.
     */
    static final int FARM_HALF_Z = 8;
    /**
     * Half of the wrong house's 19-block width, rounded down.
     */
    static final int WRONG_HALF_X = 9;
    /**
     * Half of the wrong house's 17-block depth, rounded down.
     */
    static final int WRONG_HALF_Z = 7;

    /** The building box, relative to the template origin. */
    static final BlockPos BUILDING_MIN = new BlockPos(0, 0, 0);
    /**
     * An inclusive corner; buildingBox adds 1 to each max, so an unrotated box spans 19 by 20 by
     * 15 blocks.
     */
    static final BlockPos BUILDING_MAX = new BlockPos(18, 19, 14);

    /** The spot just outside the door, relative to the template origin. */
    static final BlockPos DOOR_OUTSIDE = new BlockPos(9, 5, 15);

    /** Davi's mine: revealed 3 to 5 minutes into the Old World. */
    static final int MINE_DELAY_MIN = 3_600;
    /**
     * nextInt(2401) yields 0 to 2400, so the mine delay is 3600 to 6000 Old World ticks, 3 to 5
     * minutes at 20 ticks a second.
     */
    static final int MINE_DELAY_SPREAD = 2_401;

    /** The Library reveal: 2 to 4 minutes after the mine is found. */
    static final int LIBRARY_DELAY_MIN = 2_400;
    /**
     * Like the mine spread: the Library reveal waits 2400 to 4800 ticks.
     */
    static final int LIBRARY_DELAY_SPREAD = 2_401;

    /** Ticks outside the house before the caedes may appear. */
    static final int COUNTDOWN_TICKS = 200;
    /**
     * While the player is within 5 blocks of the door's centre horizontally, spawning is held
     * until they have been outside 600 ticks.
     */
    static final double MIN_DOOR_DISTANCE = 5.0D;
    /** Ticks a player may stay inside before the caedes appears. */
    static final int STALL_INSIDE_TICKS = 900;
    static final int STALL_NEAR_TICKS = 400;

    /** How close to the Library the final book must be read. */
    static final double READ_RANGE = 64.0D;

    /** Ticks after spawning before the caedes strikes regardless. */
    static final int STRIKE_DEADLINE_TICKS = 900;

    /** The book that opens the event: raw title "2011", author "?". */
    static final String FINAL_BOOK_TITLE = "2011";

    /** Tag on animals frozen by an event. */
    static final String FROZEN_TAG = "last_seen_library_frozen";

    /** Day time set while an event runs. */
    private static final long NIGHT = 18_000L;

    /**
     * Keys in the last_seen namespace, resolved against the live structure registry each sample; a
     * key missing from the registry is skipped, not an error.
     */
    private static final List<ResourceKey<Structure>> TRACKED_STRUCTURES = List.of(
            "abandoned_wood_house", "abandoned_modern_house", "old_wood_cabin",
            "old_cobble_house", "old_two_story_house",
            "old_davi_mine", "old_rafa_tower", "old_lia_dock").stream()
            .map(name -> ResourceKey.create(Registries.STRUCTURE,
                    ResourceLocation.fromNamespaceAndPath("last_seen", name)))
            .toList();

    /** A chat line due at a given tick. */
    private record PendingLine(java.util.UUID player, long due, String text) {}

    /** An open Library event. The figure is tracked by entity uuid. */
    static final class LibraryEvent {
        /**
         * The owning player's uuid, also the event's key in ACTIVE.
         */
        final java.util.UUID playerId;
        /**
         * The level the event started in; being in any other level ends the event.
         */
        final ServerLevel level;
        /**
         * The Library box grown by one block in startEvent, so the walls and doorway count as
         * inside.
         */
        final net.minecraft.world.phys.AABB building;
        /**
         * Where the caedes spawns and the point the near-door test measures from.
         */
        final BlockPos doorFeet;
        /**
         * Tick the event opened; the inside stall is measured from here, not from when the player
         * went in.
         */
        long startTick;
        /**
         * Tick the player was first seen outside in the current stretch; -1 while inside, so going
         * back in restarts the outside countdown.
         */
        long outsideSince = -1L;
        /**
         * Tick the caedes spawned, used for the 5-tick grace and the strike deadline; -1 until
         * then.
         */
        long spawnTick = -1L;
        /**
         * Set once the caedes spawns; tickEvents then stops stalling and watches for the strike.
         */
        boolean spawned;
        /**
         * Set by the strike in tickEvents or by onCaedesHit; the next pass ends the event as
         * completed.
         */
        boolean hit;
        /**
         * The caedes' entity uuid, looked up in the level each tick instead of holding the entity.
         */
        java.util.UUID caedes;
        /**
         * Animals whose AI this event turned off; endEvent turns it back on for those still
         * loaded.
         */
        final List<java.util.UUID> frozen = new ArrayList<>();

        LibraryEvent(java.util.UUID playerId, ServerLevel level,
                     net.minecraft.world.phys.AABB building, BlockPos doorFeet, long startTick) {
            this.playerId = playerId;
            this.level = level;
            this.building = building;
            this.doorFeet = doorFeet;
            this.startTick = startTick;
        }
    }

    /** Whether the column at (x, z) is covered by water. */
    @FunctionalInterface
    interface Wet {
        /**
         * Lets bridgeColumns work from any water test; tryBridge passes a live heightmap
         * comparison.
         */
        boolean at(int x, int z);
    }

    /**
     * Live events keyed by player uuid; the linked map keeps start order for tickEvents. Memory
     * only, cleared on server stop.
     */
    private static final Map<java.util.UUID, LibraryEvent> ACTIVE = new LinkedHashMap<>();
    /**
     * Queued chat lines in insertion order; flushLines relies on that order to hold a player's
     * later lines behind an earlier one.
     */
    private static final List<PendingLine> PENDING = new ArrayList<>();

    /**
     * Counts server ticks that passed the showcase check, not world time; reset to 0 on server
     * stop, so line due ticks and event timings only make sense within one run.
     */
    private static long tickCounter;
    /**
     * Overworld day time captured by the first concurrent event; restored when the last event
     * ends.
     */
    private static long savedDayTime;

    /**
     * Static-only holder; never instantiated.
     */
    private LibrarySystem() {
    }

    /** Test seam: advances the internal tick clock without running a server. */
    static void skipClock(long ticks) {
        tickCounter += ticks;
    }

    /** Whether the player has a live Library event. */
    public static boolean isEventActive(Player player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** Whether any Library event is live. */
    static boolean anyEventActive() {
        return !ACTIVE.isEmpty();
    }

    /** Whether either unlock threshold is met. */
    static boolean shouldUnlock(LibrarySavedData.PlayerState state) {
        // Either test suffices: 72,000 ticks in the Old World alone, or three distinct structure
        // starts with no time at all.
        return state.oldWorldTicks >= UNLOCK_TICKS
                || state.structures.size() >= UNLOCK_STRUCTURES;
    }

    /** Records a tracked structure start; true when newly discovered. */
    static boolean recordStructure(LibrarySavedData.PlayerState state,
                                   ResourceLocation structure, ChunkPos start) {
        // The key joins the structure id and its start chunk, e.g.
        // "last_seen:old_davi_mine@12,-4". Set.add returns false for a repeat, so revisiting one
        // start never counts twice, while two starts of one type count as two.
        return state.structures.add(structure + "@" + start.x + "," + start.z);
    }

    /**
     * Each tick advances players first, then retries placement every 40 ticks, then delivers due
     * lines and runs events. The showcase check returns before tickCounter++, so the clock pauses
     * during a showcase.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (ShowcaseData.active(server)) {
            return;
        }
        tickCounter++;
        LibrarySavedData data = LibrarySavedData.get(server);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            tickPlayer(server, data, player);
        }

        // Placement is retried every 40 ticks (two seconds) rather than every tick.
        if (tickCounter % 40L == 0L) {
            tryPlaceSite(server, data);
        }
        // Lines queued by advance earlier in this tick with a due of tickCounter go out on this
        // same tick.
        flushLines(server);
        tickEvents(server, data);
    }

    private static void tickPlayer(MinecraftServer server, LibrarySavedData data,
                                   ServerPlayer player) {
        // Spectators, dead players and everyone after the finale stop progressing: no Old World
        // time, no unlock, no reveals.
        if (player.isSpectator() || !player.isAlive() || FinaleSavedData.ended(server)) {
            return;
        }
        // inBefore is true only in the Old World dimension.
        advance(server, data, player, player.serverLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL));
    }

    /** The per-player tick; inBefore tells whether the player is in the Old World. */
    static void advance(MinecraftServer server, LibrarySavedData data,
                        ServerPlayer player, boolean inBefore) {
        LibrarySavedData.PlayerState state = data.player(player.getUUID());

        if (inBefore) {
            state.oldWorldTicks++;
            // 1024 is a power of two, so the mask marks the data dirty once every 1024 ticks
            // (about 51 seconds) instead of on every increment.
            if ((state.oldWorldTicks & 1023L) == 0L) {
                data.setDirty();
            }
            // Runs before the unlock check, since reaching the mine gate is itself an unlock
            // route.
            tickMine(server, data, player, state);
        }

        if (!state.unlocked) {
            // Spreads sampling: each player samples once every 20 ticks, on the tick where
            // tickCounter % 20 matches their entity id % 20, e.g. id 43 samples on ticks ending in
            // 3.
            if (tickCounter % 20L == player.getId() % 20
                    && sampleStructures(player, state)) {
                data.setDirty();
            }
            if (shouldUnlock(state)) {
                unlock(server, data, state);
            }
            // Until unlocked, the Library reveal below does not run.
            return;
        }

        // The reveal keeps counting down in any dimension.
        if (!state.revealDelivered && (state.mineGateFound || state.mineUnavailable)) {
            // A negative countdown means not yet drawn; it is drawn once and then saved.
            if (state.revealCountdown < 0) {
                state.revealCountdown = LIBRARY_DELAY_MIN
                        + player.getRandom().nextInt(LIBRARY_DELAY_SPREAD);
                data.setDirty();
            } else if (state.revealCountdown > 0) {
                state.revealCountdown--;
            }
            // At zero the countdown stays there, and this check repeats every tick until a site
            // exists and the horror stage reaches 1.
            if (state.revealCountdown == 0 && data.site() != null) {
                int stage = HorrorDirector.stage(
                        HorrorSavedData.get(server).player(player.getUUID()));
                // Below stage 1, revealDelivered stays false, so the reveal keeps waiting without
                // redrawing the delay.
                if (stage >= 1) {
                    state.revealDelivered = true;
                    data.setDirty();
                    startReveal(player, stage, data.site().pos());
                }
            }
        }
    }

    /** Davi's mine: gate detection and the delayed coordinates reveal; runs only in the Old World. */
    private static void tickMine(MinecraftServer server, LibrarySavedData data,
                                 ServerPlayer player, LibrarySavedData.PlayerState state) {
        // The gate ends all mine logic, including a pending reveal.
        if (state.mineGateFound) {
            return;
        }
        // Checked every 20 Old World ticks of this player. Finding the gate unlocks the Library
        // directly, whatever the thresholds.
        if (state.oldWorldTicks % 20L == 0L
                && DaviMine.atGate(player.serverLevel(), player.blockPosition())) {
            state.mineGateFound = true;
            state.mineGateAt = state.oldWorldTicks;
            if (!state.unlocked) {
                unlock(server, data, state);
            }
            data.setDirty();
            return;
        }
        // Once revealed or ruled out, nothing more is done until the gate is found.
        if (state.mineRevealed || state.mineUnavailable) {
            return;
        }
        // The countdown only moves while tickMine runs, i.e. on Old World ticks; time elsewhere
        // does not shorten it.
        if (state.mineCountdown < 0) {
            state.mineCountdown = MINE_DELAY_MIN
                    + player.getRandom().nextInt(MINE_DELAY_SPREAD);
            data.setDirty();
        } else if (state.mineCountdown > 0) {
            state.mineCountdown--;
        } else {
            // The locator can answer PENDING (compared by identity), null for no mine, or a result
            // holding the shed. The countdown stays at 0, so it is asked again every Old World
            // tick until it settles.
            DaviMine.Found found = DaviMine.locator.apply(
                    player.serverLevel(), player.blockPosition());
            if (found == DaviMine.PENDING) {
                return; // retry on a later tick
            }
            if (found == null) {
                state.mineUnavailable = true;
            } else {
                state.mineRevealed = true;
                state.mineRevealedAt = state.oldWorldTicks;
                HorrorSavedData.Progress progress =
                        HorrorSavedData.get(player.server).player(player.getUUID());
                // The Lia version is used when Davi is missing or the progression phase is 3 or
                // higher; otherwise Davi gives the coordinates himself.
                queueLines(player, mineLines(found.shed(),
                        progress.daviMissing || ProgressionPhases.phase(progress) >= 3));
            }
            data.setDirty();
        }
    }

    /** Records the tracked structures the player stands in; true when any is new. */
    private static boolean sampleStructures(ServerPlayer player, LibrarySavedData.PlayerState state) {
        // Tests the player's block position against the pieces of each tracked structure; an
        // invalid start means the player stands in none of that structure's pieces.
        ServerLevel level = player.serverLevel();
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        BlockPos pos = player.blockPosition();
        boolean changed = false;
        for (ResourceKey<Structure> key : TRACKED_STRUCTURES) {
            Structure structure = registry.get(key);
            if (structure == null) {
                continue;
            }
            StructureStart start = level.structureManager().getStructureWithPieceAt(pos, structure);
            // Tries every tracked structure even after a hit, so overlapping structures are all
            // recorded on one sample.
            if (start.isValid() && recordStructure(state, key.location(), start.getChunkPos())) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Called at most once per player by the normal path, since unlocked is set first. If the Old
     * World level is absent, the site stays null and only a later unlock or forceUnlock calls
     * ensureSite again.
     */
    private static void unlock(MinecraftServer server, LibrarySavedData data,
                               LibrarySavedData.PlayerState state) {
        state.unlocked = true;
        ensureSite(server, data);
        data.setDirty();
    }

    /** Test seam: unlocks the Library for the player and ensures its site exists. */
    static LibrarySavedData.Site forceUnlock(ServerPlayer player) {
        MinecraftServer server = player.server;
        LibrarySavedData data = LibrarySavedData.get(server);
        LibrarySavedData.PlayerState state = data.player(player.getUUID());
        if (!state.unlocked) {
            unlock(server, data, state);
        }
        // Returns the current site even when the player was already unlocked.
        return ensureSite(server, data);
    }

    /** Chooses the Library, farm and wrong-house sites once; placement is handled separately. */
    static LibrarySavedData.Site ensureSite(MinecraftServer server, LibrarySavedData data) {
        // Without the Old World level nothing is chosen, and whatever site is saved, possibly
        // null, is returned.
        ServerLevel before = server.getLevel(DreamDimension.OLD_WORLD_LEVEL);
        if (before == null) {
            return data.site();
        }
        // Each of the three sites is chosen at most once and then saved, so the positions stay
        // fixed across restarts.
        if (data.site() == null) {
            LibrarySavedData.Site site = chooseSite(before, before.getRandom());
            if (site != null) {
                data.setSite(site);
            }
        }
        // The farm and wrong house are placed relative to the Library site, so they can only be
        // chosen after it.
        if (data.site() != null && data.farm() == null) {
            data.setFarm(chooseExtra(before, before.getRandom(), data.site().pos(), true));
        }
        if (data.site() != null && data.strange() == null) {
            data.setStrange(chooseExtra(before, before.getRandom(), data.site().pos(), false));
        }
        return data.site();
    }

    /** Scores candidate sites for the farm (north of the Library) or the wrong house (east of it). */
    static LibrarySavedData.Site chooseExtra(ServerLevel level, RandomSource random,
                                             BlockPos from, boolean farm) {
        // Heights come from the generator (the WG heightmaps), so candidates can be scored before
        // their chunks are generated or loaded.
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState randomState = level.getChunkSource().randomState();
        int sea = generator.getSeaLevel();
        int halfX = farm ? FARM_HALF_X : WRONG_HALF_X;
        int halfZ = farm ? FARM_HALF_Z : WRONG_HALF_Z;
        net.minecraft.core.Vec3i size = farm ? FARM_SIZE : WRONG_SIZE;
        LibrarySavedData.Site best = null;
        double bestScore = Double.MAX_VALUE;
        // Each candidate costs nine samples on two heightmaps. A score of 3 or less is taken at
        // once; otherwise the lowest score wins, and ties keep the earlier candidate.
        for (int attempt = 0; attempt < EXTRA_ATTEMPTS; attempt++) {
            int cx;
            int cz;
            if (farm) {
                // nextInt(25) - 12 gives an X offset of -12 to +12; subtracting from Z puts the
                // farm north of the Library.
                cx = from.getX() + random.nextInt(25) - 12;
                cz = from.getZ() - (FARM_DISTANCE - FARM_JITTER + random.nextInt(FARM_JITTER * 2 + 1));
            } else {
                // 500 - 40 + nextInt(81) puts the wrong house 460 to 540 blocks east.
                cx = from.getX() + STRANGE_DISTANCE - STRANGE_JITTER
                        + random.nextInt(STRANGE_JITTER * 2 + 1);
                cz = from.getZ() + (random.nextInt(STRANGE_JITTER * 2 + 1) - STRANGE_JITTER);
            }
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            int sum = 0;
            boolean wet = false;
            // The step equals the bound, so each loop visits -half, 0 and +half: a 3 by 3 grid of
            // nine samples over the footprint.
            for (int dx = -halfX; dx <= halfX; dx += halfX) {
                for (int dz = -halfZ; dz <= halfZ; dz += halfZ) {
                    int floor = generator.getBaseHeight(cx + dx, cz + dz,
                            Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
                    int surface = generator.getBaseHeight(cx + dx, cz + dz,
                            Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
                    // WORLD_SURFACE_WG counts any non-air block while OCEAN_FLOOR_WG counts only
                    // motion-blocking ones, so a higher surface means something like water lies
                    // over the ground there.
                    if (surface > floor) {
                        wet = true;
                    }
                    min = Math.min(min, floor);
                    max = Math.max(max, floor);
                    sum += floor;
                }
            }
            // Averages the nine floors and sinks the base one block; floors summing to 630 give y
            // = 69.
            int y = Math.round(sum / 9.0F) - 1;
            boolean outOfRange = y < level.getMinBuildHeight() + 3
                    || y + size.getY() > level.getMaxBuildHeight() - 2;
            // Worked example: dry floors 70 to 72 with sea level 63 score 2 and are accepted; a
            // single wet sample adds 100, and reaching past the build limits adds 1000.
            double score = (max - min)
                    + (wet ? 100 : 0) + (min < sea + 2 ? 100 : 0)
                    + (outOfRange ? 1000 : 0);
            // The farm is never rotated; the wrong house gets a random rotation, which its box
            // accounts for.
            Rotation rotation = farm ? Rotation.NONE : Rotation.getRandom(random);
            BlockPos pos = new BlockPos(cx, y, cz);
            LibrarySavedData.Site candidate = new LibrarySavedData.Site(pos, rotation,
                    extraBox(pos, rotation, halfX, halfZ, size));
            if (score <= 3.0D) {
                return candidate;
            }
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /** The world box of an extra structure with the given footprint, centred on its site. */
    static net.minecraft.world.phys.AABB extraBox(BlockPos pos, Rotation rotation,
                                                  int halfX, int halfZ, net.minecraft.core.Vec3i size) {
        // Uses the same settings and origin as placeExtra, so the box matches the placed blocks.
        StructurePlaceSettings settings = placeSettings(rotation, halfX, halfZ);
        BlockPos origin = pos.offset(-halfX, 0, -halfZ);
        // Rotates both template corners about the pivot; the min and max below re-sort them,
        // because a rotation can swap which corner is lower. Example: an unrotated wrong house at
        // (100, 70, 200) has origin (91, 70, 193) and a box from (91, 70, 193) to (110, 82, 210).
        BlockPos a = StructureTemplate.calculateRelativePosition(settings, BlockPos.ZERO).offset(origin);
        BlockPos b = StructureTemplate.calculateRelativePosition(
                settings, new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1)).offset(origin);
        return new net.minecraft.world.phys.AABB(
                Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }

    /** Picks a flat, dry site about 1000 blocks from spawn, or the best candidate found. */
    static LibrarySavedData.Site chooseSite(ServerLevel level, RandomSource random) {
        // The Old World's own spawn point is the centre of the distance band.
        BlockPos spawn = level.getSharedSpawnPos();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState randomState = level.getChunkSource().randomState();
        int sea = generator.getSeaLevel();
        LibrarySavedData.Site best = null;
        double bestScore = Double.MAX_VALUE;
        for (int attempt = 0; attempt < SITE_ANGLES; attempt++) {
            // Angle and distance are drawn per candidate; angle 0 at distance 1000 from spawn (0,
            // y, 0) gives centre (1000, 0).
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int distance = SITE_DISTANCE - SITE_JITTER + random.nextInt(SITE_JITTER * 2 + 1);
            int cx = spawn.getX() + (int) Math.round(Math.cos(angle) * distance);
            int cz = spawn.getZ() + (int) Math.round(Math.sin(angle) * distance);

            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            int sum = 0;
            boolean wet = false;
            for (int dx = -HALF_X; dx <= HALF_X; dx += HALF_X) {
                // Both loops step by HALF_X, so the samples sit at -9, 0 and 9 on each axis.
                for (int dz = -HALF_X; dz <= HALF_X; dz += HALF_X) {
                    int floor = generator.getBaseHeight(cx + dx, cz + dz,
                            Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
                    int surface = generator.getBaseHeight(cx + dx, cz + dz,
                            Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
                    if (surface > floor) {
                        wet = true;
                    }
                    min = Math.min(min, floor);
                    max = Math.max(max, floor);
                    sum += floor;
                }
            }
            // The site's y becomes the house's floor level: one block below the average ground,
            // with the template origin FLOOR_Y blocks lower still.
            int y = Math.round(sum / 9.0F) - 1;
            boolean tooLow = min < sea + 2;
            // The origin (y - FLOOR_Y) must keep 3 blocks above the bottom of the build range, and
            // y + 16 must keep 2 blocks below its top.
            boolean outOfRange = y - FLOOR_Y < level.getMinBuildHeight() + 3
                    || y + 16 > level.getMaxBuildHeight() - 2;
            // A single wet sample makes the whole footprint lose, like ground
            // too close to sea level.
            double score = (max - min)
                    + (wet ? 100 : 0) + (tooLow ? 100 : 0) + (outOfRange ? 1000 : 0);

            // Drawn for every candidate, so the stored box is already rotated the way the house
            // will be placed.
            Rotation rotation = Rotation.getRandom(random);
            BlockPos pos = new BlockPos(cx, y, cz);
            LibrarySavedData.Site candidate = new LibrarySavedData.Site(pos, rotation,
                    buildingBox(originFor(pos), rotation));

            // A score of 3 or less needs dry ground at least two blocks above sea level with a
            // height spread of at most 3.
            if (score <= 3.0D) {
                return candidate;
            }
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /** The template origin for a site. */
    static BlockPos originFor(BlockPos site) {
        // E.g. site (1000, 70, 0) gives origin (991, 66, -7).
        return site.offset(-HALF_X, -FLOOR_Y, -HALF_Z);
    }

    static StructurePlaceSettings placeSettings(Rotation rotation) {
        // The Library's pivot is its own footprint centre (9, 0, 7).
        return placeSettings(rotation, HALF_X, HALF_Z);
    }

    static StructurePlaceSettings placeSettings(Rotation rotation, int halfX, int halfZ) {
        // The pivot at the footprint centre makes rotation turn the structure about its site.
        // Structure blocks in the template are skipped, and placed blocks keep the template's
        // waterlogging rather than taking it from water already there.
        return new StructurePlaceSettings()
                .setRotation(rotation)
                .setMirror(Mirror.NONE)
                .setRotationPivot(new BlockPos(halfX, 0, halfZ))
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK)
                .setLiquidSettings(LiquidSettings.IGNORE_WATERLOGGING);
    }

    /** The building box in the world. */
    static net.minecraft.world.phys.AABB buildingBox(BlockPos origin, Rotation rotation) {
        // Must use the same settings and origin as tryPlace, or the stored box would not cover the
        // placed house. Unrotated with origin (991, 66, -7) it spans (991, 66, -7) to (1010, 86,
        // 8).
        StructurePlaceSettings settings = placeSettings(rotation);
        BlockPos a = StructureTemplate.calculateRelativePosition(settings, BUILDING_MIN).offset(origin);
        BlockPos b = StructureTemplate.calculateRelativePosition(settings, BUILDING_MAX).offset(origin);
        return new net.minecraft.world.phys.AABB(
                Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }

    /** The spot outside the door in the world, where the caedes appears. */
    static BlockPos doorFeet(LibrarySavedData.Site site) {
        // Rotates the door spot like the house; unrotated with origin (991, 66, -7) it is (1000,
        // 71, 8), one block above the site's floor level.
        return StructureTemplate.calculateRelativePosition(placeSettings(site.rotation()), DOOR_OUTSIDE)
                .offset(originFor(site.pos()));
    }

    /** Retries the pending placements until the Library, farm, wrong house and bridge are done. */
    private static void tryPlaceSite(MinecraftServer server, LibrarySavedData data) {
        // With no site there is nothing to place; once all four flags are set, the pass stops
        // early.
        if (data.site() == null
                || (data.placed() && data.farmPlaced && data.strangePlaced && data.bridgeDone)) {
            return;
        }
        ServerLevel before = server.getLevel(DreamDimension.OLD_WORLD_LEVEL);
        if (before == null) {
            return;
        }
        // Re-chooses only the missing extras; an existing site is kept.
        if (data.farm() == null || data.strange() == null) {
            ensureSite(server, data);
        }
        // Each try returns early once its own work is done, so calling all four each pass only
        // repeats unfinished work. The bridge goes last because it needs the Library and farm
        // placed, which lets it run in the same pass.
        tryPlace(before, data);
        tryPlaceFarm(before, data);
        tryPlaceStrange(before, data);
        tryBridge(before, data);
    }

    /** Whether the chunks around the site are all loaded; never loads them. */
    static boolean areaLoaded(ServerLevel level, BlockPos site) {
        // Checks the 3 by 3 chunks around the site's chunk; getChunkNow returns null for chunks
        // that are not fully loaded, so placement waits until players have loaded them.
        ChunkPos centre = new ChunkPos(site);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (level.getChunkSource().getChunkNow(centre.x + dx, centre.z + dz) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Places the Library once its area is loaded, then writes the coordinates
     * book and puts the diary on its shelf.
     */
    static boolean tryPlace(ServerLevel level, LibrarySavedData data) {
        LibrarySavedData.Site site = data.site();
        // A missing site, an earlier placement or unloaded chunks return false, and the next
        // 40-tick pass tries again.
        if (site == null || data.placed() || !areaLoaded(level, site.pos())) {
            return false;
        }

        Optional<StructureTemplate> found = level.getStructureManager().get(TEMPLATE);
        // A missing template is logged and retried every pass, so the error repeats every two
        // seconds.
        if (found.isEmpty()) {
            LOGGER.error("The Library template {} is missing", TEMPLATE);
            return false;
        }

        StructureTemplate template = found.get();
        BlockPos origin = originFor(site.pos());
        StructurePlaceSettings settings = placeSettings(site.rotation());
        // Clears and fills around the template's rotated world box before placing, with stone
        // below the site's floor level.
        prepareGround(level, template.getBoundingBox(settings, origin),
                site.pos().getY(), OldBlocks.OLD_STONE.get().defaultBlockState());

        // placed stays false on failure, so the next pass clears the ground and tries the whole
        // placement again.
        boolean ok = template.placeInWorld(level, origin, origin, settings,
                level.getRandom(), Block.UPDATE_CLIENTS);
        if (ok) {
            // Marked before the book steps, so the house is never placed twice even if they change
            // nothing.
            data.markPlaced();
            // Needs the shelves just placed: it rewrites the coordinates book now that the final
            // site positions are known.
            writeCoordsBook(level, data);
            ensureDiary(level, template, origin, settings);
        } else {
            LOGGER.error("The Library could not be placed at {}", site.pos());
        }
        return ok;
    }

    /**
     * Puts the template's diary on its reading shelf, restoring the shelf if
     * needed, unless the shelf already holds a book. Returns whether it was placed.
     */
    static boolean ensureDiary(ServerLevel level, StructureTemplate template,
                               BlockPos origin, StructurePlaceSettings settings) {
        // Reads the template's own shelf blocks at local positions (default settings at ZERO),
        // then maps each one into the world with the real settings.
        for (StructureTemplate.StructureBlockInfo info : template.filterBlocks(
                BlockPos.ZERO, new StructurePlaceSettings(), OldBlocks.OLD_READING_SHELF.get())) {
            // Only a shelf whose template data holds a book titled "diary" is used; the first such
            // shelf decides the result.
            if (info.nbt() == null || !info.nbt().contains("Book")) {
                continue;
            }
            ItemStack book = ItemStack.parse(level.registryAccess(), info.nbt().getCompound("Book"))
                    .orElse(ItemStack.EMPTY);
            net.minecraft.world.item.component.WrittenBookContent content =
                    book.get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
            if (content == null || !"diary".equals(content.title().raw())) {
                continue;
            }
            BlockPos pos = StructureTemplate.calculateRelativePosition(settings, info.pos()).offset(origin);
            // A book already on the shelf, any book, means nothing is replaced and false is
            // returned.
            if (level.getBlockEntity(pos) instanceof OldReadingShelfBlockEntity shelf && shelf.hasBook()) {
                return false;
            }
            if (!level.getBlockState(pos).is(OldBlocks.OLD_READING_SHELF.get())) {
                // Restores the shelf block, turned by the placement rotation, when something else
                // now stands there.
                level.setBlock(pos, info.state().rotate(settings.getRotation()), Block.UPDATE_CLIENTS);
            }
            // If no shelf block entity appears at the spot, the loop moves on to any further diary
            // shelf.
            if (level.getBlockEntity(pos) instanceof OldReadingShelfBlockEntity placedShelf) {
                placedShelf.setBook(book);
                return true;
            }
        }
        return false;
    }

    /** Places the farm once. */
    static boolean tryPlaceFarm(ServerLevel level, LibrarySavedData data) {
        // Retried every pass until placeExtra succeeds; a null farm means no site has been chosen
        // yet.
        if (data.farm() == null || data.farmPlaced) {
            return false;
        }
        if (!placeExtra(level, data.farm(), FARM_TEMPLATE, FARM_HALF_X, FARM_HALF_Z)) {
            return false;
        }
        // A plain field on the saved data, so setDirty is needed for the flag to persist.
        data.farmPlaced = true;
        data.setDirty();
        return true;
    }

    /** Places the wrong house once. */
    static boolean tryPlaceStrange(ServerLevel level, LibrarySavedData data) {
        // Same retry rule as the farm, for the wrong house.
        if (data.strange() == null || data.strangePlaced) {
            return false;
        }
        if (!placeExtra(level, data.strange(), WRONG_TEMPLATE, WRONG_HALF_X, WRONG_HALF_Z)) {
            return false;
        }
        data.strangePlaced = true;
        data.setDirty();
        return true;
    }

    /** Places an extra structure centred on its site, on ground filled with dirt. */
    private static boolean placeExtra(ServerLevel level, LibrarySavedData.Site site,
                                      ResourceLocation id, int halfX, int halfZ) {
        // Extras share the Library's loaded-area rule: no chunk is ever loaded to place them.
        if (!areaLoaded(level, site.pos())) {
            return false;
        }
        Optional<StructureTemplate> found = level.getStructureManager().get(id);
        if (found.isEmpty()) {
            LOGGER.error("Template {} is missing", id);
            return false;
        }
        StructureTemplate template = found.get();
        // For extras, the site's y is the template's bottom layer, not a floor offset as with the
        // Library.
        BlockPos origin = site.pos().offset(-halfX, 0, -halfZ);
        StructurePlaceSettings settings = placeSettings(site.rotation(), halfX, halfZ);
        // Fills gaps below with dirt instead of the Library's stone.
        prepareGround(level, template.getBoundingBox(settings, origin),
                site.pos().getY(), OldBlocks.OLD_DIRT.get().defaultBlockState());
        boolean ok = template.placeInWorld(level, origin, origin, settings,
                level.getRandom(), Block.UPDATE_CLIENTS);
        if (!ok) {
            LOGGER.error("{} could not be placed at {}", id, site.pos());
        }
        return ok;
    }

    /** Raw title of the coordinates book. */
    static final String COORDS_TITLE = "coords";

    /** Davi's coordinates book. */
    static ItemStack coordsBook(LibrarySavedData data) {
        // Needs a chosen site; the farm and wrong-house coordinates fall back to "north of here"
        // and an empty line while unchosen.
        BlockPos base = data.site().pos();
        String farm = data.farm() == null ? "north of here"
                : "x " + data.farm().pos().getX() + " z " + data.farm().pos().getZ();
        String strange = data.strange() == null ? ""
                : "x " + data.strange().pos().getX() + " z " + data.strange().pos().getZ() + "\n";
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
        // Title "coords", author Davi, generation 0, two pages, marked as resolved.
        stack.set(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT,
                new net.minecraft.world.item.component.WrittenBookContent(
                        net.minecraft.server.network.Filterable.passThrough(COORDS_TITLE),
                        "Davi", 0,
                        List.of(net.minecraft.server.network.Filterable.passThrough(
                                net.minecraft.network.chat.Component.literal(
                                        "base: x " + base.getX() + " z " + base.getZ()
                                        + "\nfarm: " + farm
                                        + "\nthe tunnels: dont")),
                                net.minecraft.server.network.Filterable.passThrough(
                                net.minecraft.network.chat.Component.literal(
                                        "theres a second house far east.\n" + strange
                                        + "we didnt build it."))),
                        true));
        return stack;
    }

    /**
     * Replaces every coordinates book on the Library's reading shelves with
     * the current one. Returns the number of shelves written.
     */
    static int writeCoordsBook(ServerLevel level, LibrarySavedData data) {
        // Scans every block position of the stored building box (19 by 20 by 15 unrotated, 5700
        // positions), so it is meant for rare calls such as just after placement.
        net.minecraft.world.phys.AABB box = data.site().building();
        int count = 0;
        for (int x = (int) box.minX; x < box.maxX; x++) {
            for (int y = (int) box.minY; y < box.maxY; y++) {
                for (int z = (int) box.minZ; z < box.maxZ; z++) {
                    if (level.getBlockEntity(new BlockPos(x, y, z))
                            instanceof OldReadingShelfBlockEntity shelf && shelf.hasBook()) {
                        WrittenBookContent content = shelf.book()
                                .get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
                        if (content != null && COORDS_TITLE.equals(content.title().raw())) {
                            shelf.setBook(coordsBook(data));
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * The bridge columns between two points: the points of the line that lie
     * within two steps of a wet one, so the deck reaches onto the banks.
     */
    static List<BlockPos> bridgeColumns(int x0, int z0, int x1, int z1,
                                        Wet wet) {
        // Takes as many steps as the longer axis, so each step moves at most one block on each
        // axis.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        int[][] line = new int[steps + 1][];
        boolean[] isWet = new boolean[steps + 1];
        for (int i = 0; i <= steps; i++) {
            // Math.round on a float rounds halves up; from (0, 0) to (3, 10), step 5 lands on x 2,
            // z 5. steps == 0 avoids dividing by zero for a single point.
            int x = steps == 0 ? x0 : x0 + Math.round((float) (x1 - x0) * i / steps);
            int z = steps == 0 ? z0 : z0 + Math.round((float) (z1 - z0) * i / steps);
            line[i] = new int[]{x, z};
            isWet[i] = wet.at(x, z);
        }
        List<BlockPos> columns = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            boolean near = false;
            // Any wet point within two steps keeps a point: wet steps 4 to 6 keep steps 2 to 8, so
            // the deck reaches two blocks onto each bank.
            for (int k = Math.max(0, i - 2); k <= Math.min(steps, i + 2); k++) {
                near |= isWet[k];
            }
            if (near) {
                // Y is a placeholder; buildBridge decides the deck height.
                columns.add(new BlockPos(line[i][0], 0, line[i][1]));
            }
        }
        return columns;
    }

    /** Lays a three-wide plank deck over the columns; returns the planks placed. */
    static int buildBridge(ServerLevel level, List<BlockPos> columns, int deckY,
                           boolean alongX) {
        BlockState planks = OldBlocks.OLD_PLANKS.get().defaultBlockState();
        int placed = 0;
        for (BlockPos column : columns) {
            // Three blocks across the path: Z varies for a bridge along X, X varies for one along
            // Z.
            for (int w = -1; w <= 1; w++) {
                BlockPos deck = new BlockPos(
                        column.getX() + (alongX ? 0 : w), deckY, column.getZ() + (alongX ? w : 0));
                BlockState there = level.getBlockState(deck);
                // Only air, fluid or replaceable blocks become planks, so terrain and structures
                // the path crosses are kept.
                if (there.isAir() || !there.getFluidState().isEmpty() || there.canBeReplaced()) {
                    level.setBlock(deck, planks, Block.UPDATE_CLIENTS);
                    placed++;
                    // Clear replaceable blocks in the 2 blocks above so the deck stays walkable.
                    for (int up = 1; up <= 2; up++) {
                        BlockPos above = deck.above(up);
                        // Only replaceable non-air blocks above the deck are cleared; solid blocks
                        // overhead stay.
                        if (!level.getBlockState(above).isAir()
                                && level.getBlockState(above).canBeReplaced()) {
                            level.setBlock(above, net.minecraft.world.level.block.Blocks.AIR
                                    .defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
        return placed;
    }

    /** One-shot bridge from the Library to the farm, once both are placed. */
    static boolean tryBridge(ServerLevel level, LibrarySavedData data) {
        // Runs only after both the Library and the farm are placed, and at most once.
        if (data.bridgeDone || !data.placed() || !data.farmPlaced
                || data.site() == null || data.farm() == null) {
            return false;
        }
        int x0 = data.site().pos().getX();
        // Starts just beyond the site's north footprint edge and ends just beyond the farm's south
        // edge, offsets taken without rotation.
        int z0 = data.site().pos().getZ() - HALF_Z - 1;
        int x1 = data.farm().pos().getX();
        int z1 = data.farm().pos().getZ() + FARM_HALF_Z + 1;
        // Wait until every chunk along the path exists (never load).
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        // Probes every 8th step with offsets of -2, 0 and 2 on both axes and waits for the next
        // pass if any chunk is missing. With steps 0 the float division gives NaN, which
        // Math.round turns into 0, so the single point is still probed.
        for (int i = 0; i <= steps; i += 8) {
            int x = x0 + Math.round((float) (x1 - x0) * i / steps);
            int z = z0 + Math.round((float) (z1 - z0) * i / steps);
            for (int dx = -2; dx <= 2; dx += 2) {
                for (int dz = -2; dz <= 2; dz += 2) {
                    if (level.getChunkSource().getChunkNow((x + dx) >> 4, (z + dz) >> 4) == null) {
                        return false;
                    }
                }
            }
        }
        // Uses the live heightmaps of the now-loaded chunks, unlike the WG heightmaps used when
        // choosing sites.
        List<BlockPos> columns = bridgeColumns(x0, z0, x1, z1,
                (x, z) -> level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z)
                        > level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z));
        if (!columns.isEmpty()) {
            // The deck sits at sea level, and its direction follows the longer axis of the path.
            buildBridge(level, columns, level.getChunkSource().getGenerator().getSeaLevel(),
                    Math.abs(x1 - x0) > Math.abs(z1 - z0));
        }
        // Marked done even when no water lay on the path, so a dry path never gets a bridge later.
        data.bridgeDone = true;
        data.setDirty();
        return true;
    }

    /**
     * Prepares the ground for a structure: clears everything above the floor
     * inside the box (and a low band around it), fills gaps under the
     * footprint with the given block, and removes tree blocks near it.
     */
    private static void prepareGround(ServerLevel level, BoundingBox box, int floorY, BlockState fill) {
        BlockState air = Blocks.AIR.defaultBlockState();
        // Clearing is capped one block below the build limit.
        int top = Math.min(box.maxY(), level.getMaxBuildHeight() - 1);
        for (int x = box.minX() - PLACE_MARGIN; x <= box.maxX() + PLACE_MARGIN; x++) {
            for (int z = box.minZ() - PLACE_MARGIN; z <= box.maxZ() + PLACE_MARGIN; z++) {
                boolean inside = x >= box.minX() && x <= box.maxX() && z >= box.minZ() && z <= box.maxZ();
                // Inside the box everything above the floor is cleared up to the top; in the
                // 2-block margin ring only the four blocks above the floor.
                int clearTop = inside ? top : Math.min(top, floorY + 4);
                for (int y = floorY + 1; y <= clearTop; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, air, Block.UPDATE_CLIENTS);
                    }
                }
                if (inside) {
                    // Fill down until solid ground, at most 24 blocks.
                    for (int y = floorY - 1; y >= Math.max(level.getMinBuildHeight(), floorY - 24); y--) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = level.getBlockState(pos);
                        if (!state.isAir() && !state.canBeReplaced() && state.getFluidState().isEmpty()) {
                            break;
                        }
                        level.setBlock(pos, fill, Block.UPDATE_CLIENTS);
                    }
                } else {
                    // Remove overhanging logs and leaves above the margin.
                    for (int y = clearTop + 1; y <= Math.min(top, floorY + 16); y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = level.getBlockState(pos);
                        if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)
                                || state.is(OldBlocks.OLD_LOG.get())
                                || state.is(OldBlocks.OLD_LEAVES.get())) {
                            level.setBlock(pos, air, Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }

    /** The chat exchange that reveals the Library's coordinates. */
    static String[] revealLines(int stageIndex, BlockPos site) {
        // Stages up to 1 get the early version, where Rafa adds the distance; later stages get the
        // one where Rafa asks why.
        String[] lines = stageIndex <= 1 ? new String[]{
                "<Lia> whats the coords of the old base again? the one with the library",
                "<Rafa_07> x {x} z {z}, like 1000 blocks out",
                "<Davi> why do u want to go back there",
                "<Lia> i left my stuff in the rooms downstairs"
        } : new String[]{
                "<Lia> rafa where was the library base? i forgot the coords",
                "<Rafa_07> x {x} z {z}",
                "<Rafa_07> why",
                "<Lia> i left my stuff in the rooms downstairs",
                "<Rafa_07> davi left some stuff there too"
        };
        for (int i = 0; i < lines.length; i++) {
            // Both placeholders are replaced in every line, though only Rafa's line contains them.
            lines[i] = lines[i].replace("{x}", Integer.toString(site.getX()))
                    .replace("{z}", Integer.toString(site.getZ()));
        }
        return lines;
    }

    /** The chat exchange that reveals Davi's mine. */
    static String[] mineLines(BlockPos shed) {
        // The five-line version in which Davi gives the coordinates himself.
        String[] lines = {
                "<Rafa_07> davi can u grab the rails i left at ur mine",
                "<Davi> which one",
                "<Rafa_07> the one with the shed, i forgot where it is lol",
                "<Davi> x {x} z {z}",
                "<Davi> dont go all the way down tho"
        };
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].replace("{x}", Integer.toString(shed.getX()))
                    .replace("{z}", Integer.toString(shed.getZ()));
        }
        return lines;
    }

    /** Once Davi is missing, Lia asks Rafa for the coords instead. */
    static String[] mineLines(BlockPos shed, boolean daviMissing) {
        // With Davi present the plain exchange is used; otherwise Lia asks and Rafa gives the
        // shed's coordinates.
        if (!daviMissing) {
            return mineLines(shed);
        }
        return new String[]{
                "<Lia> rafa where was davis mine? the one with the shed",
                "<Rafa_07> x " + shed.getX() + " z " + shed.getZ(),
                "<Rafa_07> dont go all the way down tho"
        };
    }

    /** Queues the Library reveal exchange. */
    static void startReveal(ServerPlayer player, int stageIndex, BlockPos site) {
        queueLines(player, revealLines(stageIndex, site));
    }

    /** Queues lines for the player, 2 to 3.5 seconds apart. */
    static void queueLines(ServerPlayer player, String[] lines) {
        // The first line is due at once and each later one 40 to 70 ticks after the previous; four
        // lines queued at tick 1000 could fall due at 1000, 1052, 1093 and 1140.
        long due = tickCounter;
        for (String line : lines) {
            PENDING.add(new PendingLine(player.getUUID(), due, line));
            due += 40L + player.getRandom().nextInt(31);
        }
    }

    /** Test seam: the player's pending lines, in order. */
    static List<String> pendingTexts(java.util.UUID player) {
        // Filters the shared queue, so the relative order of the player's lines is kept.
        return PENDING.stream().filter(line -> line.player().equals(player))
                .map(PendingLine::text).toList();
    }

    /**
     * Delivers due lines. Lines for absent or dead players are dropped; while
     * one line of a player is held back, the player's later lines wait too.
     */
    private static void flushLines(MinecraftServer server) {
        // Walks the whole queue on each tick, with per-player decisions applied in queue order.
        if (PENDING.isEmpty()) {
            return;
        }
        Set<java.util.UUID> gone = new HashSet<>();
        Set<java.util.UUID> waiting = new HashSet<>();
        java.util.Iterator<PendingLine> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingLine line = it.next();
            // Once a player is found absent, every later line of theirs in this pass is dropped,
            // due or not.
            if (gone.contains(line.player())) {
                it.remove();
                continue;
            }
            // A line that is not due yet does not block the player's later lines, but those are
            // queued later with later due ticks anyway.
            if (line.due() > tickCounter || waiting.contains(line.player())) {
                continue; // not due, or an earlier line is still queued
            }
            ServerPlayer player = server.getPlayerList().getPlayer(line.player());
            // Dead players lose their queued lines just like offline ones.
            if (player == null || !player.isAlive()) {
                gone.add(line.player());
                it.remove();
            } else if (!Presence.ready(player, line.text())) {
                waiting.add(line.player());
            } else {
                Presence.send(player, line.text());
                it.remove();
            }
        }
    }

    /** Whether the stack is the final book. */
    static boolean isFinalBook(ItemStack stack) {
        // Needs a written book whose raw title is "2011" and whose author is "?"; either missing
        // or different makes it an ordinary book.
        if (!stack.is(Items.WRITTEN_BOOK)) {
            return false;
        }
        net.minecraft.world.item.component.WrittenBookContent content =
                stack.get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
        return content != null && FINAL_BOOK_TITLE.equals(content.title().raw())
                && "?".equals(content.author());
    }

    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        // The showcase check comes first and only for server players; client-side uses and
        // non-server players are dropped next.
        if (event.getEntity() instanceof ServerPlayer viewer && ShowcaseData.active(viewer.server)) {
            return;
        }
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The diary check runs on every use, independent of the final book; the advancement below
        // is granted only when an event actually starts.
        onDiaryRead(player, event.getItemStack());
        if (onBookRead(player, event.getItemStack()) != null) {
            LastSeenAdvancements.grant(player, "been_a_while");
        }
    }

    /** Returns whether the book was Lia's diary (advancement day_unknown). */
    static boolean onDiaryRead(ServerPlayer player, ItemStack stack) {
        // Requires a written book titled "diary" by "Lia"; only then is day_unknown granted.
        if (!stack.is(Items.WRITTEN_BOOK)) {
            return false;
        }
        net.minecraft.world.item.component.WrittenBookContent content =
                stack.get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
        if (content == null || !"diary".equals(content.title().raw())
                || !"Lia".equals(content.author())) {
            return false;
        }
        LastSeenAdvancements.grant(player, "day_unknown");
        return true;
    }

    /** Whether the player stands inside the placed wrong house. */
    static boolean insideStrangeHouse(ServerPlayer player) {
        // The box is the one stored when the site was chosen, and it counts only after the house
        // is placed.
        LibrarySavedData data = LibrarySavedData.get(player.server);
        return data.strangePlaced && data.strange() != null
                && data.strange().building().contains(player.position());
    }

    /** Returns the started event, or null when this read does not start one. */
    static LibraryEvent onBookRead(ServerPlayer player, ItemStack stack) {
        if (!isFinalBook(stack)) {
            return null;
        }
        // A player named like the book's author does not trigger it.
        net.minecraft.world.item.component.WrittenBookContent content =
                stack.get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
        // content cannot be null here, because isFinalBook already required it.
        if (player.getGameProfile().getName().equals(content.author())) {
            return null;
        }
        // A player with a live event cannot start another by reading again.
        if (ACTIVE.containsKey(player.getUUID())) {
            return null;
        }
        MinecraftServer server = player.server;
        LibrarySavedData data = LibrarySavedData.get(server);
        LibrarySavedData.Site site = data.site();
        // eventDone makes the event once per player; the Library must also be placed, not merely
        // chosen.
        if (site == null || !data.placed() || data.player(player.getUUID()).eventDone) {
            return null;
        }
        // Reading elsewhere does nothing, even if the Library's coordinates were copied to another
        // level.
        if (!player.serverLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)) {
            return null;
        }
        // Grows the box by READ_RANGE (64 blocks) on every axis, height included.
        if (!site.building().inflate(READ_RANGE).contains(player.position())) {
            return null;
        }
        // The event uses the stored box and the rotated door spot of the saved site.
        return startEvent(server, player, site.building(), doorFeet(site));
    }

    static LibraryEvent startEvent(MinecraftServer server, ServerPlayer player,
                                   net.minecraft.world.phys.AABB building, BlockPos doorFeet) {
        // Starting twice for one player returns the first event unchanged.
        LibraryEvent existing = ACTIVE.get(player.getUUID());
        if (existing != null) {
            return existing;
        }
        ServerLevel level = player.serverLevel();
        LibraryEvent event = new LibraryEvent(player.getUUID(), level,
                building.inflate(1.0D), doorFeet, tickCounter);
        // Only the first concurrent event saves the day time, also as pendingDayTime so
        // onServerStarted can restore it if the server stops mid-event; later events leave the
        // saved time alone.
        if (ACTIVE.isEmpty()) {
            // One saved day time covers every simultaneous event.
            savedDayTime = server.overworld().getDayTime();
            LibrarySavedData data = LibrarySavedData.get(server);
            data.pendingDayTime = savedDayTime;
            data.setDirty();
            setDayTime(server, level, NIGHT);
        }
        LibrarySavedData.PlayerState state = LibrarySavedData.get(server).player(player.getUUID());
        // Clears any owed capture, since the player is in a live event again.
        state.caught = false;
        LibrarySavedData.get(server).setDirty();
        ACTIVE.put(player.getUUID(), event);
        EscapeCorridor.startBuild(server);
        // Pushes the new night to this player's client at once.
        sendTime(player);

        // Freeze every animal within 64 blocks of the player.
        for (Animal animal : level.getEntitiesOfClass(Animal.class,
                player.getBoundingBox().inflate(64.0D),
                a -> !a.isNoAi() && a.distanceToSqr(player) <= 4096.0D)) {
            animal.setNoAi(true);
            animal.addTag(FROZEN_TAG);
            event.frozen.add(animal.getUUID());
        }
        // Apparitions already around the player are removed before the chase.
        level.getEntitiesOfClass(Apparition.class, player.getBoundingBox().inflate(96.0D))
                .forEach(Entity::discard);
        return event;
    }

    /** Sets the day time in the overworld and in the event's level. */
    private static void setDayTime(MinecraftServer server, ServerLevel level, long time) {
        // The overworld always changes; the event's level changes too when it is a separate level.
        server.overworld().setDayTime(time);
        if (level != server.overworld()) {
            level.setDayTime(time);
        }
    }

    private static void sendTime(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Sends game time, day time and the daylight rule flag of the player's current level.
        player.connection.send(new ClientboundSetTimePacket(level.getGameTime(),
                level.getDayTime(), level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)));
    }

    /**
     * Runs the live events. Leaving the level or being struck ends the event
     * and sends the player through the corridor; otherwise the caedes appears
     * at the door after a stall and strikes once gone or after a deadline.
     */
    static void tickEvents(MinecraftServer server, LibrarySavedData data) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        // Iterates a copy because endEvent removes entries from ACTIVE during the loop.
        for (LibraryEvent event : new ArrayList<>(ACTIVE.values())) {
            ServerPlayer player = server.getPlayerList().getPlayer(event.playerId);
            // A player missing from the list gets an owed capture, as on logout.
            if (player == null) {
                oweCapture(server, event);
                continue;
            }
            // The player is marked done and taken into the corridor, or sent to the Overworld when
            // the corridor does not take them.
            if (player.serverLevel() != event.level) {
                // Leaving the level by any means ends the event.
                endEvent(server, event, false);
                LibrarySavedData.PlayerState state = data.player(event.playerId);
                state.eventDone = true;
                state.caught = false;
                data.setDirty();
                if (!EscapeCorridor.enter(player, false)) {
                    sendOut(player);
                }
                continue;
            }
            // Death ends the event without setting eventDone, so reading the final book again can
            // start a new one.
            if (!player.isAlive()) {
                endEvent(server, event, false);
                continue;
            }
            // The hit flag set by a strike or by onCaedesHit is handled on the next pass, which
            // closes the event and sends the player on.
            if (event.hit) {
                endEvent(server, event, true); // struck: the corridor, then out
                LibrarySavedData.PlayerState state = data.player(event.playerId);
                state.eventDone = true;
                state.caught = false;
                data.setDirty();
                if (!EscapeCorridor.enter(player, false)) {
                    sendOut(player);
                }
                continue;
            }
            if (!event.spawned) {
                boolean inside = event.building.contains(player.position());
                // Inside, the caedes waits out the inside stall; outside, it
                // waits a while, and longer while the player stays near the door.
                if (inside) {
                    event.outsideSince = -1L;
                    // Staying inside spawns the caedes 900 ticks (45 seconds) after the event
                    // started; coming back in after that spawns it at once.
                    if (tickCounter - event.startTick < STALL_INSIDE_TICKS) {
                        continue;
                    }
                } else {
                    if (event.outsideSince < 0L) {
                        event.outsideSince = tickCounter;
                    }
                    // Outside, it waits 200 ticks from when the player last stepped out.
                    if (tickCounter - event.outsideSince < COUNTDOWN_TICKS) {
                        continue;
                    }
                    double dx = player.getX() - (event.doorFeet.getX() + 0.5D);
                    double dz = player.getZ() - (event.doorFeet.getZ() + 0.5D);
                    // Within 5 blocks of the door, the spawn is held until the player has been
                    // outside 600 ticks.
                    if (dx * dx + dz * dz < MIN_DOOR_DISTANCE * MIN_DOOR_DISTANCE
                            && tickCounter - event.outsideSince < 600L) {
                        continue; // too close to the door
                    }
                }
                Apparition figure = spawnAtDoor(event.level, player, event.doorFeet);
                if (figure == null) {
                    // A failed spawn ends the event without marking it done, restoring time and
                    // animals.
                    endEvent(server, event, false); // the spawn failed: free the world
                    continue;
                }
                event.spawned = true;
                event.spawnTick = tickCounter;
                event.caedes = figure.getUUID();
                continue;
            }
            Entity figure = event.level.getEntity(event.caedes);
            // A figure missing from the level counts as gone, e.g. removed or in an unloaded
            // chunk.
            boolean gone = figure == null || figure.isRemoved();
            // Strike once the figure is gone or the deadline has passed.
            if ((gone && tickCounter - event.spawnTick > 5L)
                    || tickCounter - event.spawnTick > STRIKE_DEADLINE_TICKS) {
                if (figure != null) {
                    figure.discard();
                }
                Apparition.hitCaedes(event.level, player, null, 6.0F);
                event.hit = true;
            }
        }
    }

    /** Marks the player's live event as struck. */
    static void onCaedesHit(ServerPlayer player) {
        // Only sets the flag; tickEvents ends the event on its next pass.
        LibraryEvent event = ACTIVE.get(player.getUUID());
        if (event != null) {
            event.hit = true;
        }
    }

    static void endEvent(MinecraftServer server, LibraryEvent event, boolean completed) {
        // Removing first makes a second call for the same event do nothing.
        if (ACTIVE.remove(event.playerId) == null) {
            return;
        }
        if (event.caedes != null) {
            Entity figure = event.level.getEntity(event.caedes);
            if (figure != null) {
                figure.discard();
            }
        }
        // Animals in unloaded chunks keep their tag here; onAnimalLoaded frees them once no live
        // event claims them.
        for (java.util.UUID id : event.frozen) {
            if (event.level.getEntity(id) instanceof Animal animal) {
                unfreeze(animal);
            }
        }
        // The day time returns only when the last concurrent event ends, so other live events stay
        // at night.
        if (ACTIVE.isEmpty()) {
            restoreTime(server, event.level);
        }
    }

    private static void restoreTime(MinecraftServer server, ServerLevel level) {
        // Also clears pendingDayTime so a later start does not restore again, and updates every
        // online player's clock.
        setDayTime(server, level, savedDayTime);
        LibrarySavedData data = LibrarySavedData.get(server);
        data.pendingDayTime = Long.MIN_VALUE;
        data.setDirty();
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            sendTime(other);
        }
    }

    /**
     * Turns the AI back on and drops the tag.
     */
    private static void unfreeze(Animal animal) {
        animal.setNoAi(false);
        animal.removeTag(FROZEN_TAG);
    }

    /** Whether any live event still claims the animal. */
    static boolean frozenByActiveEvent(java.util.UUID animal) {
        // Scans every live event's list; an animal claimed by any of them stays frozen.
        for (LibraryEvent event : ACTIVE.values()) {
            if (event.frozen.contains(animal)) {
                return true;
            }
        }
        return false;
    }

    /** Spawns the caedes just outside the front door, chasing the player. */
    static Apparition spawnAtDoor(ServerLevel level, ServerPlayer player, BlockPos feet) {
        // A null from create makes the caller end the event.
        Apparition figure = LastSeen.APPARITION.get().create(level);
        if (figure == null) {
            return null;
        }
        double x = feet.getX() + 0.5D;
        double z = feet.getZ() + 0.5D;
        // Converts the direction to the player into a yaw where 0 faces +Z; a player due +Z of the
        // door gives atan2 of 90 degrees, yaw 0.
        double yaw = Math.toDegrees(Math.atan2(player.getZ() - z, player.getX() - x)) - 90.0D;
        figure.moveTo(x, feet.getY(), z, (float) yaw, 0.0F);
        figure.setYHeadRot((float) yaw);
        figure.setYBodyRot((float) yaw);
        // The chase target is set before the entity joins the level.
        figure.beginLibraryChase(player.getUUID());
        level.addFreshEntity(figure);
        // A door-break sound, then a cave ambience, both at volume 3 and lowered pitch.
        level.playSound(null, x, feet.getY() + 1, z,
                SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 3.0F, 0.55F);
        level.playSound(null, x, feet.getY() + 1, z,
                SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 3.0F, 0.8F);
        return figure;
    }

    /** Sends the player back to the Overworld, at the portal they crossed when known. */
    static boolean sendOut(ServerPlayer player) {
        // A portal site is passed together with the overworld id; without one both arguments are
        // null.
        BlockPos portal = crossedPortalSite(player);
        boolean sent = portal != null
                ? ForgottenPortalSystem.sendToOverworld(player, Level.OVERWORLD.location().toString(), portal)
                : ForgottenPortalSystem.sendToOverworld(player, null, null);
        // The progression step runs only when the transfer succeeded.
        if (sent) {
            ProgressionPhases.onLibraryEventCompleted(player);
        }
        return sent;
    }

    /**
     * The Overworld end of a forgotten portal pair this player traveled
     * through, or null when none is recorded.
     */
    static BlockPos crossedPortalSite(ServerPlayer player) {
        // Takes the first pair in portals.all() with a travel record for this player.
        ForgottenPortalSavedData portals = ForgottenPortalSavedData.get(player.server);
        String overworld = Level.OVERWORLD.location().toString();
        for (ForgottenPortalSavedData.Pair pair : portals.all()) {
            ForgottenPortalSavedData.TravelOrigin origin = portals.traveler(pair, player.getUUID());
            if (origin == null) {
                continue;
            }
            // A pair end in the overworld is preferred over where the player stood.
            if (pair.sourceDimension.equals(overworld)) {
                return pair.sourceCenter;
            }
            if (pair.destinationDimension.equals(overworld)) {
                return pair.destinationCenter;
            }
            // Otherwise the travel origin is used when it was in the overworld, as the block just
            // below the recorded feet.
            if (origin.dimension().equals(overworld)) {
                return net.minecraft.core.BlockPos.containing(origin.x(), origin.y() - 1.0D, origin.z());
            }
        }
        return null;
    }

    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onBreak(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent event) {
        // Runs first among listeners and cancels any block break by a player in a live event.
        if (event.getPlayer() != null && isEventActive(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    /** Logging out during an event owes a capture on the next login. */
    @SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Ends the event right away and owes the capture for the next login.
        if (event.getEntity() instanceof ServerPlayer player) {
            LibraryEvent running = ACTIVE.get(player.getUUID());
            if (running != null) {
                oweCapture(player.server, running);
            }
        }
    }

    /** Marks the capture as owed, then ends the event. */
    private static void oweCapture(MinecraftServer server, LibraryEvent event) {
        // caught is saved, so the capture survives a restart until the player returns.
        LibrarySavedData data = LibrarySavedData.get(server);
        data.player(event.playerId).caught = true;
        data.setDirty();
        endEvent(server, event, false);
    }

    /** Delivers an owed capture on returning: the corridor, or straight out. */
    @SubscribeEvent
    public static void onLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        LibrarySavedData data = LibrarySavedData.get(player.server);
        LibrarySavedData.PlayerState state = data.player(player.getUUID());
        // Only players with an owed capture go on.
        if (!state.caught) {
            return;
        }
        state.caught = false;
        // Past the finale or with the corridor done, the owed capture is dropped without marking
        // the event done.
        if (FinaleSavedData.ended(player.server) || HorrorSavedData.get(player.server)
                .player(player.getUUID()).corridorDone) {
            data.setDirty();
            return; // after the finale or the corridor: nothing owed
        }
        state.eventDone = true;
        state.caught = false;
        data.setDirty();
        // Otherwise the event counts as done and the player goes into the corridor, or to the
        // Overworld when the corridor does not take them.
        if (!EscapeCorridor.enter(player, false)) {
            sendOut(player);
        }
    }

    /** Animals loaded outside a live event lose the frozen state. */
    @SubscribeEvent
    public static void onAnimalLoaded(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Only server-side animals are checked.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Animal animal)) {
            return;
        }
        // The tag stays on the saved entity, so an animal left frozen by a stop or by an event
        // ended while it was unloaded is woken on load.
        if (animal.getTags().contains(FROZEN_TAG) && !frozenByActiveEvent(animal.getUUID())) {
            unfreeze(animal);
        }
    }

    /** Restores the day time saved by an event the server stopped during. */
    @SubscribeEvent
    public static void onServerStarted(net.neoforged.neoforge.event.server.ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        LibrarySavedData data = LibrarySavedData.get(server);
        // A saved time means an event's night was never undone; only the overworld is reset here.
        if (data.pendingDayTime != Long.MIN_VALUE && ACTIVE.isEmpty()) {
            server.overworld().setDayTime(data.pendingDayTime);
            data.pendingDayTime = Long.MIN_VALUE;
            data.setDirty();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        // Clears the in-memory events, lines and clock; frozen animals and the pending day time
        // are handled on the next load and start.
        ACTIVE.clear();
        PENDING.clear();
        tickCounter = 0L;
    }

    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onBreakSpeed(net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed event) {
        // During a live event, mining speed drops to zero and the speed event is cancelled, so
        // blocks cannot be broken.
        if (!isEventActive(event.getEntity())) {
            return;
        }
        event.setNewSpeed(0.0F);
        event.setCanceled(true);
    }

}
