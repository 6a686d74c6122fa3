/*
 * Runs the server side of the finale as a static state machine driven by the server tick. After
 * corruption starts, a delayed conversation reveals a portal site that is searched off the tick,
 * then verified and built in steps. A fragment thrown into that portal starts a ritual that
 * freezes the thrower, and a second conversation then reveals a house whose lectern, or a minute
 * spent inside, ends the story. Lasting flags live in FinaleSavedData, while queued lines, holds,
 * kicks, searches and builds sit in static fields that are rebuilt from those flags after a
 * restart. Other event handlers keep Nether and End travel, portal lighting and Ender eyes locked
 * until the ending.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The whole finale: the Overworld corruption, Lia's coordinates to the
 * friends' portal site, the ritual there, the thanks with the house
 * coordinates, and the ending in the final house.
 *
 * Data lives in {@link FinaleSavedData}; the sites are searched and built
 * through {@link FinaleSites}.
 */
@EventBusSubscriber(modid = "last_seen")
public final class FinaleDirector {
    /**
     * The first conversation falls due 4800 ticks after corruption starts, which is four minutes
     * at 20 ticks a second; startCorruption adds this to corruptionStart.
     */
    static final long LIA_DELAY = 4800L;
    /**
     * Ticks between the ritual and the second conversation: 400 ticks, twenty seconds, counted
     * from ritualAt in thanksStep.
     */
    static final long THANKS_DELAY = 400L;
    /**
     * How long the ritual holds the player and runs the apparition's ritual: 230 ticks, eleven and
     * a half seconds.
     */
    static final int RITUAL_TICKS = 230;
    /**
     * Sent to nearby clients as the length, in ticks, of the glitch effect when the ritual starts.
     */
    static final int GLITCH_TICKS = 260;
    /**
     * Ticks a player must stay inside the house in one stretch; perSecond adds 20 per call, so 60
     * consecutive seconds reach it.
     */
    static final int HOUSE_TICKS_TO_END = 1200;
    /**
     * Milliseconds, not ticks: kick sends this to the client as the freeze duration.
     */
    static final int FREEZE_MS = 4500;
    /**
     * Ticks between the freeze and the disconnect; kick stores now plus this as the deadline that
     * kicks checks each tick.
     */
    static final int KICK_DELAY = 100;
    /**
     * Shown on the action bar by lockMessage for every refused travel, portal lighting or eye
     * placement.
     */
    static final String LOCK_TEXT = "Something doesn't allow this.";
    /**
     * Sent together with the jump spot teleport when a player tries to pass through the friends'
     * portal.
     */
    static final String JUMP_TEXT = "Something is keeping you from escaping.";
    /**
     * Sent once per world, by welcome, to the first player whose greeting falls due after the
     * ending.
     */
    static final String PORTALS_TEXT = "The portals work again.";
    /**
     * The disconnect reason, also handed to kickObserver when one is set.
     */
    static final String KICK_TEXT = "You shouldn't have done that.";

    private FinaleDirector() {
    }

    /** Optional hooks that observe chat lines and kicks; a kick observer replaces the disconnect. */
    static volatile java.util.function.BiConsumer<net.minecraft.server.level.ServerPlayer, String> chatObserver;
    static volatile java.util.function.BiConsumer<net.minecraft.server.level.ServerPlayer, net.minecraft.network.chat.Component> kickObserver;

    /**
     * A chat line due at a game tick; after, when not null, runs right after the line is spoken,
     * and queue attaches it only to a conversation's last line.
     */
    private record Line(long due, String text, Runnable after) {}

    /**
     * Pending chat lines in the order they were queued; kept only in memory, so they are lost on
     * restart, and liaStep or thanksStep queue them again while the matching saved flag is still
     * false.
     */
    private static final java.util.List<Line> LINES = new ArrayList<>();
    /**
     * In-flight site searches, one per kind, null when none runs; each keeps the Heights it was
     * started with so a retry reuses them.
     */
    private static FinaleSites.Search portalSearch;
    private static FinaleSites.Search houseSearch;
    private static FinaleSites.Heights portalHeights;
    private static FinaleSites.Heights houseHeights;
    /**
     * Builds in progress; stepBuilds recreates one from the saved site whenever a site is stored
     * but not yet built, so a restart resumes building.
     */
    private static FinaleSites.Build portalBuild;
    private static FinaleSites.Build houseBuild;
    /**
     * Stop the same conversation from being queued twice while it is still being spoken; the saved
     * liaSent and thanksSent flags only turn true once its last line is out.
     */
    private static boolean liaQueued;
    private static boolean thanksQueued;
    /**
     * Counts processed server ticks; used only to run the ritual scan on even ticks and perSecond
     * on every twentieth.
     */
    private static long tickCounter;

    /* ------------------------------------------------------------------
     * Gating: one check used by every overworld hook.
     * ------------------------------------------------------------------ */

    /** True while Beta transformations are active for this level. */
    public static boolean betaOverworld(net.minecraft.server.level.ServerLevel level) {
        // False in showcase mode and for every dimension but the Overworld; otherwise true from
        // the start of corruption until the ending.
        if (ShowcaseData.active(level.getServer()) || !level.dimension().equals(Level.OVERWORLD)) {
            return false;
        }
        FinaleSavedData data = FinaleSavedData.get(level.getServer());
        return data.corruption && !data.ended;
    }

    public static boolean ended(MinecraftServer server) {
        // Delegates to the saved data, so the answer survives restarts.
        return FinaleSavedData.ended(server);
    }

    private static List<ServerPlayer> overworldPlayers(MinecraftServer server) {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only living, non-spectator players in the Overworld count as present for site
            // searches, corruption and the house timer.
            if (player.serverLevel().dimension().equals(Level.OVERWORLD) && player.isAlive() && !player.isSpectator()) {
                list.add(player);
            }
        }
        return list;
    }

    /** The corruption's owner if in the Overworld, or the first player there. */
    private static ServerPlayer pickPlayer(MinecraftServer server, FinaleSavedData data) {
        // Prefers the owner of the corruption; otherwise the first present player in the server's
        // list order, or null when nobody is in the Overworld, in which case callers simply try
        // again next tick.
        List<ServerPlayer> players = overworldPlayers(server);
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(data.owner)) {
                return p;
            }
        }
        return players.isEmpty() ? null : players.get(0);
    }

    /* ------------------------------------------------------------------
     * Chat lines: queued and spoken in order.
     * ------------------------------------------------------------------ */

    private static void say(MinecraftServer server, String text) {
        // Every online player receives the line, whatever dimension they are in.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Presence.send(player, text);
            // The volatile field is read once into a local, so the null check and the call use the
            // same value even if the field changes in between.
            java.util.function.BiConsumer<ServerPlayer, String> observer = chatObserver;
            if (observer != null) {
                observer.accept(player, text);
            }
        }
    }

    /** Queues a natural conversation, starting at {@code start}; returns the time the last line is due. */
    private static long queue(MinecraftServer server, long start, Runnable after, String... lines) {
        // The first line is due at start and each later one 40 to 70 ticks after the one before;
        // e.g. start 1000 with three lines gives 1000, then about 1055, then about 1110.
        long due = start;
        for (int i = 0; i < lines.length; i++) {
            LINES.add(new Line(due, lines[i], i == lines.length - 1 ? after : null));
            due += 40 + server.overworld().getRandom().nextInt(31); // 2.0-3.5 s between lines
        }
        return due;
    }

    static void flushLines(MinecraftServer server, long now) {
        if (LINES.isEmpty()) {
            return;
        }
        Iterator<Line> it = LINES.iterator();
        while (it.hasNext()) {
            Line line = it.next();
            // Lines not yet due are skipped rather than ending the pass, so a line further down
            // the list with an earlier time can still go out.
            if (line.due() > now) {
                continue;
            }
            // A due line that some online player is not ready for ends the whole pass, so nothing
            // after it is spoken this tick and the order holds; with nobody online the check
            // passes and the line is removed unheard.
            if (server.getPlayerList().getPlayers().stream().anyMatch(player -> !Presence.ready(player, line.text()))) {
                break; // wait until every player is ready for this line
            }
            // Removed through the iterator, the only way to drop an entry from the list in the
            // middle of this loop.
            it.remove();
            say(server, line.text());
            // Runs after the line is sent, so the liaSent or thanksSent flag set by a
            // conversation's callback only turns true once all of its lines are out.
            if (line.after() != null) {
                line.after().run();
            }
        }
    }

    /**
     * A snapshot of the queued texts in order; toList returns an unmodifiable list.
     */
    static List<String> pendingLines() {
        return LINES.stream().map(Line::text).toList();
    }

    /* ------------------------------------------------------------------
     * Phase flags sent to the clients.
     * ------------------------------------------------------------------ */

    static void sendState(ServerPlayer player) {
        // Encodes three flags as 1 or 0 separated by commas, in the order corruption, ended,
        // portals message shown; e.g. active corruption before the ending sends 1,0,0.
        FinaleSavedData data = FinaleSavedData.get(player.server);
        CorridorFxPayload.send(player, CorridorFxPayload.STATE,
                (data.corruption ? "1" : "0") + "," + (data.ended ? "1" : "0") + ","
                        + (data.portalsMessageShown ? "1" : "0"));
    }

    static void broadcastState(MinecraftServer server) {
        // Called after any of the three flags changes, so every client in any dimension learns the
        // new phase.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendState(player);
        }
    }

    /* ------------------------------------------------------------------
     * Trigger.
     * ------------------------------------------------------------------ */

    /**
     * Called when the corridor is completed: starts the corruption (with Lia
     * scheduled) unless it already runs, and grants the advancement. Does
     * nothing once the finale has ended.
     */
    static void onCorridorCompleted(ServerPlayer player) {
        FinaleSavedData data = FinaleSavedData.get(player.server);
        // After the ending the corridor neither restarts corruption nor grants the advancement
        // again.
        if (data.ended) {
            return;
        }
        // A corruption already running keeps its start time, owner and due time; only the
        // advancement is granted again.
        if (!data.corruption) {
            startCorruption(player, true);
        }
        LastSeenAdvancements.grant(player, "run");
    }

    /**
     * Begins the Overworld corruption (the completed corridor, or
     * /test overworldcorruption). With {@code scheduleLia}, Lia's message is
     * due {@link #LIA_DELAY} ticks later unless it was already sent.
     */
    static void startCorruption(ServerPlayer owner, boolean scheduleLia) {
        MinecraftServer server = owner.server;
        FinaleSavedData data = FinaleSavedData.get(server);
        // Calling this again restarts the ramp: corruptionStart moves to now and the owner becomes
        // this player.
        data.corruption = true;
        data.corruptionStart = server.overworld().getGameTime();
        data.owner = owner.getUUID();
        // With scheduleLia and no conversation sent yet, the due time is the start plus 4800
        // ticks; otherwise the earlier due time stays, and liaStep treats 0 as not scheduled.
        data.liaDue = scheduleLia && !data.liaSent
                ? data.corruptionStart + LIA_DELAY : data.liaDue;
        data.setDirty();
        OverworldCorruption.reset();
        broadcastState(server);
    }

    /* ------------------------------------------------------------------
     * The tick of the whole phase.
     * ------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // In showcase mode nothing in the finale advances, not even the tick counter.
        if (ShowcaseData.active(server)) {
            return;
        }
        tickCounter++;
        FinaleSavedData data = FinaleSavedData.get(server);
        ServerLevel overworld = server.overworld();
        // Every deadline in this class is Overworld game time, so all steps below share this one
        // clock.
        long now = overworld.getGameTime();

        // Lines are spoken first, so a callback that saves liaSent on this tick is already seen by
        // ritualScan further down.
        flushLines(server, now);
        RelicPortalScene.tick(server);
        releaseHolds(server, now);
        // The kick and redirect maps are checked for entries first, so quiet ticks skip the
        // iteration.
        if (!KICKS.isEmpty()) {
            kicks(server, now);
        }
        if (!REDIRECTS.isEmpty()) {
            redirects(server);
        }
        stepBuilds(server, data, overworld);
        // Corruption and the first conversation only advance between the start of corruption and
        // the ending.
        if (data.corruption && !data.ended) {
            OverworldCorruption.tick(overworld, data, now, overworldPlayers(server));
            liaStep(server, data, overworld, now);
        }
        // The fragment scan runs on even ticks only, ten times a second at normal speed, and stops
        // once the ritual is done.
        if ((tickCounter & 1) == 0 && data.portalBuilt && !data.ritualDone) {
            ritualScan(server, data, overworld);
        }
        // After the ritual, thanksStep runs every tick until the second conversation has been
        // fully spoken.
        if (data.ritualDone && !data.thanksSent) {
            thanksStep(server, data, overworld, now);
        }
        // Once every 20 processed ticks, which is once a second at normal speed.
        if (tickCounter % 20 == 0) {
            perSecond(server, data, overworld);
        }
        if (!WELCOME.isEmpty()) {
            welcome(server, data, now);
        }
    }

    /** Advances the site builds; reacts when a build finishes. */
    static void stepBuilds(MinecraftServer server, FinaleSavedData data, ServerLevel overworld) {
        // A saved site without a running build means the build has not started yet or the server
        // restarted mid-build; a new Build resumes from the saved origin and whether its Y is
        // already final.
        if (data.portalSite != null && !data.portalBuilt && portalBuild == null) {
            portalBuild = new FinaleSites.Build(overworld, FinaleSites.Kind.PORTAL, data.portalSite,
                    data.portalSiteYFinal);
        }
        // stepBuild returns true once the build has finished or was rejected; the callback saves
        // the origin with its settled height, so a restart keeps that Y.
        if (portalBuild != null && FinaleSites.stepBuild(portalBuild, origin -> {
            data.portalSite = origin;
            data.portalSiteYFinal = true;
            data.setDirty();
        })) {
            if (portalBuild.rejected) {
                // The site was rejected: search again, away from it.
                BlockPos from = FinaleSites.refPos(FinaleSites.Kind.PORTAL, portalBuild.origin);
                // The rejected build is released and its site cleared from the saved data; the new
                // search starts at the rejected site's reference point and lists that same point
                // as the one position to avoid.
                FinaleSites.release(portalBuild);
                portalBuild = null;
                data.portalSite = null;
                data.portalSiteYFinal = false;
                data.setDirty();
                portalSearch = new FinaleSites.Search(FinaleSites.Kind.PORTAL, from,
                        RandomSource.create(overworld.getRandom().nextLong()),
                        java.util.List.of(from), 328, 428);
                portalHeights = FinaleSites.generatorHeights(overworld);
                FinaleSites.searchAsync(overworld, portalSearch, portalHeights);
                // Returning here skips the house step for this tick; it runs on the next one.
                return;
            }
            // The built flag is saved before books are placed, because ensureBooks only fills the
            // lecterns of sites marked built.
            data.portalBuilt = true;
            data.setDirty();
            ensureBooks(data, overworld);
            FinaleSites.release(portalBuild);
            portalBuild = null;
        }
        // The house follows the same lifecycle, independent of the portal site.
        if (data.house != null && !data.houseBuilt && houseBuild == null) {
            houseBuild = new FinaleSites.Build(overworld, FinaleSites.Kind.HOUSE, data.house, data.houseYFinal);
        }
        if (houseBuild != null && FinaleSites.stepBuild(houseBuild, origin -> {
            data.house = origin;
            data.houseYFinal = true;
            data.setDirty();
        })) {
            if (houseBuild.rejected) {
                // The site was rejected: search again, away from it and from the portal site.
                BlockPos from = FinaleSites.refPos(FinaleSites.Kind.HOUSE, houseBuild.origin);
                FinaleSites.release(houseBuild);
                houseBuild = null;
                data.house = null;
                data.houseYFinal = false;
                data.setDirty();
                // The house retry lists both the rejected spot and, when a portal site exists, the
                // portal's reference point as positions to avoid.
                java.util.ArrayList<BlockPos> avoid = new java.util.ArrayList<>();
                avoid.add(from);
                if (data.portalSite != null) {
                    avoid.add(FinaleSites.refPos(FinaleSites.Kind.PORTAL, data.portalSite));
                }
                houseSearch = new FinaleSites.Search(FinaleSites.Kind.HOUSE, from,
                        RandomSource.create(overworld.getRandom().nextLong()), avoid, 278, 428);
                houseHeights = FinaleSites.generatorHeights(overworld);
                FinaleSites.searchAsync(overworld, houseSearch, houseHeights);
                return;
            }
            data.houseBuilt = true;
            data.setDirty();
            ensureBooks(data, overworld);
            FinaleSites.release(houseBuild);
            houseBuild = null;
        }
    }

    /** Puts the books on the lecterns of whichever sites are built. */
    static void ensureBooks(FinaleSavedData data, ServerLevel level) {
        // Each site gets its book only once it is built and its origin is known; this is called
        // from several places: a finished build, the first visit near the portal, and placeNear.
        if (data.portalBuilt && data.portalSite != null) {
            FinaleSites.ensureBook(level,
                    FinaleSites.at(data.portalSite, FriendsPortalLayout.LECTERN), FinaleSites.forYouBook());
        }
        if (data.houseBuilt && data.house != null) {
            FinaleSites.ensureBook(level,
                    FinaleSites.at(data.house, FinalHouseLayout.LECTERN), FinaleSites.firstDaysBook());
        }
    }

    /** Once Lia is due: finds and verifies the portal site, then, once it is built, queues her lines. */
    static void liaStep(MinecraftServer server, FinaleSavedData data, ServerLevel overworld, long now) {
        // Nothing happens before the due time; once liaSent is saved, this step never runs again.
        if (data.liaSent || data.liaDue == 0 || now < data.liaDue) {
            return;
        }
        if (data.portalSite == null) {
            // The search starts once, around the chosen player's position when it falls due; with
            // nobody in the Overworld it waits.
            if (portalSearch == null) {
                ServerPlayer player = pickPlayer(server, data);
                if (player == null) {
                    return; // nobody to choose around yet; try again next tick
                }
                portalSearch = new FinaleSites.Search(FinaleSites.Kind.PORTAL, player.blockPosition(),
                        RandomSource.create(overworld.getRandom().nextLong()), java.util.List.of());
                portalHeights = FinaleSites.generatorHeights(overworld);
                FinaleSites.searchAsync(overworld, portalSearch, portalHeights);
            }
            // The scan runs off the tick; only its verdict comes back here.
            if (portalSearch.done()) {
                // A finished search is checked on the tick thread with cleanSite; a site that
                // fails is retried from the previous search, with that rejected result passed to
                // retry.
                if (!FinaleSites.cleanSite(overworld, FinaleSites.Kind.PORTAL, portalSearch.result)) {
                    FinaleSites.Search previous = portalSearch;
                    portalSearch = FinaleSites.retry(previous, previous.result);
                    FinaleSites.searchAsync(overworld, portalSearch, portalHeights);
                    return;
                }
                // The site is stored with a Y that is not final yet; stepBuilds picks it up on the
                // next tick and settles the height while building.
                data.portalSite = portalSearch.result;
                data.portalSiteYFinal = false;
                data.setDirty();
                portalSearch = null;
            }
            return;
        }
        // The conversation waits until the site is built, so its coordinates lead to a finished
        // structure.
        if (!data.portalBuilt || liaQueued) {
            return; // lines are queued once
        }
        liaQueued = true;
        // The coordinates in chat are the site's reference position from FinaleSites.refPos, not
        // its origin, and only x and z are given.
        BlockPos at = FinaleSites.refPos(FinaleSites.Kind.PORTAL, data.portalSite);
        // The lines start 20 ticks from now; liaSent is saved only after the last one is spoken,
        // and that is what lets ritualScan begin.
        queue(server, now + 20, () -> { data.liaSent = true; data.setDirty(); },
                "<Lia> hey... are you still there?",
                "<Lia> i found something. x " + at.getX() + " z " + at.getZ(),
                "<Lia> please hurry");
    }

    /* ------------------------------------------------------------------
     * The ritual.
     * ------------------------------------------------------------------ */

    /** The player who threw this item, if they are in the same level and within the radius. */
    static ServerPlayer culprit(ServerLevel level, ItemEntity item, double radius) {
        // Only a thrower in this same level and within radius blocks of the item counts; e.g.
        // radius 48 is compared as a squared distance of at most 2304.
        if (item.getOwner() instanceof ServerPlayer thrower && thrower.level() == level
                && thrower.distanceToSqr(item) <= radius * radius) {
            return thrower;
        }
        return null;
    }

    /** Looks for a fragment inside the built portal's volume. */
    static void ritualScan(MinecraftServer server, FinaleSavedData data, ServerLevel level) {
        if (!data.liaSent) {
            return; // Lia hasn't sent the coordinates yet
        }
        // The portal volume is widened by a quarter block on x and z, so an item resting against
        // its sides is still found.
        AABB volume = FinaleSites.portalVolume(data.portalSite);
        // The scan is skipped while the chunk at the portal's centre is not loaded.
        if (!level.hasChunkAt(BlockPos.containing(volume.getCenter()))) {
            return;
        }
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, volume.inflate(0.25, 0, 0.25),
                i -> i.isAlive() && FinaleSites.isFragment(i.getItem()))) {
            // Fragments whose thrower is gone, in another level or more than 48 blocks away are
            // ignored; the first fragment that starts the ritual ends the scan.
            ServerPlayer player = culprit(level, item, 48);
            if (player != null && startRitual(level, player, item)) {
                return;
            }
        }
    }

    /**
     * Runs once. {@code item} is the fragment that triggered it (null when the
     * command forces the ritual); one of it is consumed here.
     */
    static boolean startRitual(ServerLevel overworld, ServerPlayer player, ItemEntity item) {
        MinecraftServer server = overworld.getServer();
        FinaleSavedData data = FinaleSavedData.get(server);
        // Keeps the run-once rule; the /test ritual command clears ritualDone to allow another
        // run.
        if (data.ritualDone) {
            return false;
        }
        long now = overworld.getGameTime();
        // The flags are saved first, with thanksSent cleared and thanksQueued reset, so the second
        // conversation is scheduled again from this ritual's time.
        data.ritualDone = true;
        data.ritualAt = now;
        data.thanksSent = false;
        data.setDirty();
        thanksQueued = false;

        if (item != null) {
            ItemStack stack = item.getItem();
            // Consumes one fragment: a stack of three becomes two and is written back to the
            // entity, while a single fragment removes the entity.
            if (stack.getCount() > 1) {
                stack.shrink(1);
                item.setItem(stack);
            } else {
                item.discard();
            }
        }
        // The glitch goes to every Overworld player within 80 blocks of the thrower, compared
        // squared as 6400.
        for (ServerPlayer near : overworld.players()) {
            if (near.distanceToSqr(player) < 80 * 80) {
                CorridorFxPayload.send(near, CorridorFxPayload.GLITCH,
                        Integer.toString(GLITCH_TICKS));
            }
        }
        overworld.playSound(null, player.blockPosition(), SoundEvents.AMBIENT_CAVE.value(),
                SoundSource.AMBIENT, 3.0f, 0.5f);
        spawnRitualCaedes(overworld, player, data);
        // The hold's deadline is in game time; releaseHolds lifts it 230 ticks later.
        hold(player, now + RITUAL_TICKS);
        LastSeenAdvancements.grant(player, "let_him_go");
        return true;
    }

    /* ------------------------------------------------------------------
     * The hold: while the ritual runs, the player cannot move. It is a
     * transient attribute modifier, released at a server-side deadline.
     * ------------------------------------------------------------------ */

    static final ResourceLocation HOLD_ID =
            ResourceLocation.fromNamespaceAndPath("last_seen", "finale_hold");
    /**
     * Player id to the game tick at which their hold ends; kept only in memory, and onLogout and
     * resetTransient clear it along with the modifiers.
     */
    private static final java.util.Map<UUID, Long> HOLDS = new java.util.HashMap<>();

    /**
     * Freezes the player: a modifier of -1 on the total multiplies speed and jump strength by 1 -
     * 1, which is zero. Holding someone already held only replaces the deadline, since an existing
     * modifier with this id is skipped rather than added again.
     */
    static void hold(ServerPlayer player, long until) {
        HOLDS.put(player.getUUID(), until);
        for (var attribute : java.util.List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH)) {
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance != null && !instance.hasModifier(HOLD_ID)) {
                instance.addTransientModifier(new AttributeModifier(HOLD_ID, -1.0,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        // Also zeroes the velocity the player already has, which zero speed alone would not
        // cancel.
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        player.hurtMarked = true; // push the zeroed motion to the client now
    }

    /**
     * Removes the deadline and both modifiers; for a player who was never held this only removes
     * absent entries.
     */
    static void release(ServerPlayer player) {
        HOLDS.remove(player.getUUID());
        for (var attribute : java.util.List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH)) {
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(HOLD_ID);
            }
        }
    }

    /** True if anyone is held, a line is pending, or a kick is pending. */
    static boolean sceneActive() {
        return !HOLDS.isEmpty() || !LINES.isEmpty() || !KICKS.isEmpty();
    }

    static boolean held(ServerPlayer player) {
        return HOLDS.containsKey(player.getUUID());
    }

    private static void releaseHolds(MinecraftServer server, long now) {
        if (HOLDS.isEmpty()) {
            return;
        }
        // Iterates over a copy because release removes entries from HOLDS.
        for (java.util.Map.Entry<UUID, Long> entry : List.copyOf(HOLDS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // A held player who went offline loses only the map entry; transient modifiers are not
            // saved with the player.
            if (player == null) {
                HOLDS.remove(entry.getKey());
                continue;
            }
            // Dying also ends a hold early.
            if (now >= entry.getValue() || !player.isAlive()) {
                release(player);
            }
        }
    }

    /**
     * Text describing the last spawn attempt's outcome, either the chosen spot or why none was
     * used; nothing in this class reads it.
     */
    static String ritualNote = "";
    /** The last ritual figure spawned, kept for inspection; never drives the logic. */
    static Apparition ritualFigure;

    /**
     * Places the apparition in the hall: on the stair top if it can stand
     * there, otherwise on a random spot around the player inside the hall and
     * away from the portal's centre, preferring one the player can see; the
     * layout's fallback cell last.
     */
    static Apparition spawnRitualCaedes(ServerLevel level, ServerPlayer player, FinaleSavedData data) {
        // The hall box adds 1 to each max corner so the last layout block lies inside; e.g. a
        // HALL_MAX x of 10 puts the box edge at origin x plus 11.
        BlockPos origin = data.portalSite;
        net.minecraft.world.phys.AABB hall = new net.minecraft.world.phys.AABB(
                origin.getX() + FriendsPortalLayout.HALL_MIN[0], origin.getY() + FriendsPortalLayout.HALL_MIN[1],
                origin.getZ() + FriendsPortalLayout.HALL_MIN[2],
                origin.getX() + FriendsPortalLayout.HALL_MAX[0] + 1, origin.getY() + FriendsPortalLayout.HALL_MAX[1] + 1,
                origin.getZ() + FriendsPortalLayout.HALL_MAX[2] + 1);
        // The portal centre, taken from PORTAL_CELLS[4], is the point a random spot must keep away
        // from.
        net.minecraft.world.phys.Vec3 centre = net.minecraft.world.phys.Vec3.atBottomCenterOf(
                FinaleSites.at(origin, FriendsPortalLayout.PORTAL_CELLS[4]));
        net.minecraft.util.RandomSource random = level.getRandom();
        // The stair top first.
        BlockPos spot = null;
        // The stair top wins whenever its chunk is loaded and it can be stood on; the random
        // search below runs only otherwise.
        BlockPos top = FinaleSites.at(origin, FriendsPortalLayout.CAEDES_STAIR_TOP);
        if (level.hasChunkAt(top) && HorrorDirector.standable(level, top)) {
            spot = top;
        }
        // Ninety attempts in two phases: the first 60 sample a ring 18 to 22 blocks from the
        // player and need a clear line of sight, while the last 30 widen to 10 to 22 blocks and
        // take any valid spot.
        for (int attempt = 0; attempt < 90 && spot == null; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = attempt < 60 ? 18 + random.nextDouble() * 4 : 10 + random.nextDouble() * 12;
            BlockPos feet = BlockPos.containing(player.getX() + Math.cos(angle) * distance,
                    player.getY(), player.getZ() + Math.sin(angle) * distance);
            // Each sample also tries one block up and one block down, to follow small steps in the
            // floor.
            for (int dy : new int[] {0, 1, -1}) {
                BlockPos candidate = feet.above(dy);
                // A candidate must lie in the hall and pass HorrorDirector.standable.
                if (!hall.contains(net.minecraft.world.phys.Vec3.atBottomCenterOf(candidate))
                        || !HorrorDirector.standable(level, candidate)) {
                    continue;
                }
                // Keep clear of the portal's centre.
                if (Math.abs(candidate.getX() + 0.5 - centre.x) < 8
                        && Math.abs(candidate.getZ() + 0.5 - centre.z) < 8) {
                    // A spot within 8 blocks of the centre on both x and z, a 16 by 16 square, is
                    // skipped.
                    continue;
                }
                if (attempt >= 60) {
                    spot = candidate;
                    break; // acceptance fallback: any valid spot
                }
                // Eyes-to-eyes first: prefer a spot the player can see.
                net.minecraft.world.phys.BlockHitResult clear = level.clip(new net.minecraft.world.level.ClipContext(
                        player.getEyePosition(),
                        net.minecraft.world.phys.Vec3.atBottomCenterOf(candidate).add(0, 1.0, 0),
                        net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, player));
                // The ray from the player's eyes to one block above the spot's floor, tested
                // against block colliders with fluids ignored, must hit nothing.
                if (clear.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
                    spot = candidate;
                    break;
                }
            }
        }
        // The fallback cell is tried only when all 90 attempts fail; if it cannot be stood on
        // either, no figure spawns and ritualNote records the block states.
        if (spot == null) {
            // Last resort: the layout's fallback cell.
            BlockPos fallback = FinaleSites.at(origin, FriendsPortalLayout.CAEDES_FALLBACK);
            if (level.hasChunkAt(fallback) && HorrorDirector.standable(level, fallback)) {
                spot = fallback;
            } else {
                ritualNote = "no spot, fallback " + fallback + " "
                        + level.getBlockState(fallback) + " over " + level.getBlockState(fallback.below());
                return null;
            }
        }
        Apparition figure = LastSeen.APPARITION.get().create(level);
        if (figure == null) {
            ritualNote = "create returned null";
            return null;
        }
        // Turns the figure toward the player: atan2 of the z and x offsets gives the math angle,
        // and subtracting 90 gives Minecraft's yaw, where 0 faces +z; e.g. a player straight to
        // the +z side gives 90 - 90 = 0.
        double yaw = Math.toDegrees(Math.atan2(player.getZ() - spot.getZ() - 0.5,
                player.getX() - spot.getX() - 0.5)) - 90.0;
        figure.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, (float) yaw, 0);
        figure.setYHeadRot((float) yaw);
        figure.setYBodyRot((float) yaw);
        // The ritual is started on the figure before it is added, with the player's id and the
        // same 230-tick length as the hold.
        figure.beginRitual(player.getUUID(), RITUAL_TICKS);
        boolean added = level.addFreshEntity(figure);
        ritualNote = "spot " + spot + " added " + added;
        // Kept even when adding fails; the return value is null in that case.
        ritualFigure = figure;
        return added ? figure : null;
    }

    /* ------------------------------------------------------------------
     * After the ritual: the thanks and the house coordinates.
     * ------------------------------------------------------------------ */

    static void thanksStep(MinecraftServer server, FinaleSavedData data, ServerLevel overworld, long now) {
        // The wait applies only before queueing; once thanksQueued is set, the step runs every
        // tick but stops at the guard below.
        if (now < data.ritualAt + THANKS_DELAY && !thanksQueued) {
            return; // give the ritual time before anyone speaks
        }
        if (data.house == null) {
            // Same search, verify and retry flow as for the portal site, around a present player,
            // with the portal's reference point listed as a position to avoid.
            if (houseSearch == null) {
                ServerPlayer player = pickPlayer(server, data);
                if (player == null) {
                    return;
                }
                java.util.List<BlockPos> avoid = new java.util.ArrayList<>();
                if (data.portalSite != null) {
                    avoid.add(FinaleSites.refPos(FinaleSites.Kind.PORTAL, data.portalSite));
                }
                houseSearch = new FinaleSites.Search(FinaleSites.Kind.HOUSE, player.blockPosition(),
                        RandomSource.create(overworld.getRandom().nextLong()), avoid);
                houseHeights = FinaleSites.generatorHeights(overworld);
                FinaleSites.searchAsync(overworld, houseSearch, houseHeights);
            }
            if (houseSearch.done()) {
                if (!FinaleSites.cleanSite(overworld, FinaleSites.Kind.HOUSE, houseSearch.result)) {
                    FinaleSites.Search previous = houseSearch;
                    houseSearch = FinaleSites.retry(previous, previous.result);
                    FinaleSites.searchAsync(overworld, houseSearch, houseHeights);
                    return;
                }
                // Saved with a Y that is not final; stepBuilds builds the house and settles it.
                data.house = houseSearch.result;
                data.houseYFinal = false;
                data.setDirty();
                houseSearch = null;
            }
            return;
        }
        // The conversation waits for the finished house and is queued once.
        if (!data.houseBuilt || thanksQueued) {
            return;
        }
        thanksQueued = true;
        BlockPos at = FinaleSites.refPos(FinaleSites.Kind.HOUSE, data.house);
        // Starts 10 ticks from now; thanksSent is saved after the fifth line, which stops
        // thanksStep from running.
        queue(server, now + 10, () -> { data.thanksSent = true; data.setDirty(); },
                "<Lia> you did it",
                "<Rafa_07> its quiet now",
                "<Lia> everything feels calmer. i can feel it",
                "<Rafa_07> come to the house. x " + at.getX() + " z " + at.getZ(),
                "<Lia> we'll be there");
    }

    /* ------------------------------------------------------------------
     * Once a second: the spare fragment at the portal site, and the
     * one-minute stay in the house that ends it.
     * ------------------------------------------------------------------ */

    static void perSecond(MinecraftServer server, FinaleSavedData data, ServerLevel overworld) {
        List<ServerPlayer> players = overworldPlayers(server);
        // Forgets the house time of anyone no longer present in the Overworld, whether they left,
        // died or became a spectator.
        HOUSE_TIME.keySet().removeIf(id -> players.stream().noneMatch(player -> player.getUUID().equals(id)));

        // The first player near the built portal site triggers the one-time check.
        if (data.portalBuilt && data.portalSite != null && !players.isEmpty()) {
            // The nearby zone is the portal site's box widened by 24 blocks on x and z and by 64
            // up and down.
            net.minecraft.world.phys.AABB near = FinaleSites.box(FinaleSites.Kind.PORTAL, data.portalSite)
                    .inflate(24, 64, 24);
            for (ServerPlayer player : players) {
                if (!near.contains(player.position())) {
                    continue;
                }
                // The check runs once per world: spareChecked is set even when the first visitor
                // already holds a fragment, so no later visitor gets a spare.
                if (!data.spareChecked) {
                    ensureBooks(data, overworld); // the books first
                    data.spareChecked = true;
                    // A spare fragment only for a player who holds none.
                    if (!ProgressionPhases.holdsFragment(player)
                            && FinaleSites.putSpareFragment(overworld, data.portalSite)) {
                        // spareGiven records only that a spare was actually placed.
                        data.spareGiven = true;
                    }
                    data.setDirty();
                }
                break; // one player out there is all it takes
            }
        }

        // The house timer starts once the house is built and stops after the ending.
        if (!data.houseBuilt || data.house == null || data.ended) {
            return;
        }
        // Time spent inside the house counts toward the ending.
        net.minecraft.world.phys.AABB inside = houseInterior(data.house);
        for (ServerPlayer player : players) {
            if (!inside.contains(player.position())) {
                HOUSE_TIME.remove(player.getUUID());
                continue;
            }
            // Adds 20 ticks per second spent inside, so after 60 straight seconds the total
            // reaches 1200 and the ending fires; a check spent outside clears the count. If two
            // players get there in one pass, only the first call ends the story.
            if (HOUSE_TIME.merge(player.getUUID(), 20, Integer::sum) >= HOUSE_TICKS_TO_END) {
                completeEnding(server, player);
            }
        }
    }

    /** The house interior, from the layout's interior corners. */
    static net.minecraft.world.phys.AABB houseInterior(BlockPos origin) {
        // Corners are offsets from the house origin; each max gets 1 added so the last interior
        // block is inside the box.
        int[] a = FinalHouseLayout.INTERIOR_MIN;
        int[] b = FinalHouseLayout.INTERIOR_MAX;
        return new net.minecraft.world.phys.AABB(origin.getX() + a[0], origin.getY() + a[1], origin.getZ() + a[2],
                origin.getX() + b[0] + 1, origin.getY() + b[1] + 1, origin.getZ() + b[2] + 1);
    }

    /** Using the house's lectern ends the finale. */
    @SubscribeEvent
    public static void onLectern(PlayerInteractEvent.RightClickBlock event) {
        // Handled only on the server, for a server player in a server level.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        FinaleSavedData data = FinaleSavedData.get(level.getServer());
        // Only the built house's lectern in the Overworld counts, and only before the ending.
        if (!data.houseBuilt || data.house == null || data.ended
                || !level.dimension().equals(Level.OVERWORLD)) {
            return;
        }
        if (!event.getPos().equals(FinaleSites.at(data.house, FinalHouseLayout.LECTERN))) {
            return;
        }
        // Make sure the book is in it, then end it.
        FinaleSites.ensureBook(level, event.getPos(), FinaleSites.firstDaysBook());
        // The event is not canceled, so the usual lectern interaction goes on after the ending is
        // recorded.
        completeEnding(level.getServer(), player);
    }

    /** Finishes the story: the world is plain Minecraft now. */
    static boolean completeEnding(MinecraftServer server, ServerPlayer player) {
        FinaleSavedData data = FinaleSavedData.get(server);
        // Runs once: a second call returns false and changes nothing.
        if (data.ended) {
            return false;
        }
        data.ended = true;
        data.setDirty();
        // A null player is accepted; only the advancement needs one.
        if (player != null) {
            LastSeenAdvancements.grant(player, "the_first_days");
        }
        OverworldCorruption.reset();
        // Drops every queued line that begins with "<", which covers every line this class queues.
        LINES.removeIf(line -> line.text().startsWith("<"));
        // Every apparition in every level is removed, watching ones included; onJoin then keeps
        // all but the watching ones from joining again.
        for (ServerLevel level : server.getAllLevels()) {
            for (Apparition figure : level.getEntities(net.minecraft.world.level.entity.EntityTypeTest
                    .forClass(Apparition.class), a -> true)) {
                figure.discard();
            }
        }
        broadcastState(server);
        return true;
    }

    /** After the ending no apparitions (except watching ones) or friends join a level. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only apparitions and friends are filtered; every other entity joins as usual.
        if (!(event.getEntity() instanceof Apparition)
                && !(event.getEntity() instanceof FriendEntity)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // After the ending, every friend and every apparition that is not watching is refused.
        if (ended(level.getServer())
                && !(event.getEntity() instanceof Apparition figure && figure.isWatch())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A player marked by a kick is moved back to the Overworld before the client receives its
        // phase flags.
        returnRelicPlayer(player);
        sendState(player);
        FinaleSavedData data = FinaleSavedData.get(player.server);
        // While the message has not been shown in this world, a greeting is scheduled 80 ticks,
        // four seconds, after login.
        if (data.ended && !data.portalsMessageShown) {
            WELCOME.put(player.getUUID(), player.server.overworld().getGameTime() + 80);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops every per-player entry, so nothing is left waiting for a player who is gone;
        // pending kicks are dropped too.
        java.util.UUID id = event.getEntity().getUUID();
        WELCOME.remove(id);
        REDIRECTS.remove(id);
        HOUSE_TIME.remove(id);
        KICKS.remove(id);
        LAST_LOCK.remove(id);
        if (event.getEntity() instanceof ServerPlayer player) {
            release(player); // the hold ends with the session
            RelicPortalScene.logout(player);
        }
    }

    /* ------------------------------------------------------------------
     * After the end: the portals message.
     * ------------------------------------------------------------------ */

    /** Shows "the portals work again" once, a beat after a player joins the ended world. */
    private static final java.util.Map<java.util.UUID, Long> WELCOME = new java.util.HashMap<>();
    /** Players who stepped into the friends' portal, sent to its jump spot on the next tick. */
    private static final java.util.Set<java.util.UUID> REDIRECTS = new java.util.HashSet<>();
    private static final java.util.Map<java.util.UUID, Integer> HOUSE_TIME = new java.util.HashMap<>();

    /**
     * Greets players whose delay has passed; the first one greeted sets the saved flag, so every
     * later entry is dropped without a message.
     */
    static void welcome(MinecraftServer server, FinaleSavedData data, long now) {
        java.util.Iterator<java.util.Map.Entry<java.util.UUID, Long>> it = WELCOME.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<java.util.UUID, Long> entry = it.next();
            if (entry.getValue() > now) {
                continue;
            }
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // Entries for players who went offline, or who come after the flag was set, are
            // removed silently.
            if (player == null || data.portalsMessageShown) {
                continue;
            }
            data.portalsMessageShown = true;
            data.setDirty();
            CorridorFxPayload.send(player, CorridorFxPayload.MESSAGE, PORTALS_TEXT);
            sendState(player); // the client learns the portalsMessageShown flag too
        }
    }

    /* ------------------------------------------------------------------
     * The friends' portal: players stepping in are sent back to its jump spot.
     * ------------------------------------------------------------------ */

    /** True for an entity inside the friends' portal in the Overworld, on the server. */
    static boolean insideFriendsPortal(Entity entity) {
        // Client levels and other dimensions never count, and without a saved site the answer is
        // false.
        if (entity.level().isClientSide() || !entity.level().dimension().equals(Level.OVERWORLD)) {
            return false;
        }
        FinaleSavedData data = FinaleSavedData.get(entity.level().getServer());
        return data.portalSite != null && FinaleSites.insidePortal(data.portalSite, entity.position());
    }

    /** Moves the player to the portal site's jump spot. */
    static boolean jumpIn(ServerPlayer player) {
        MinecraftServer server = player.server;
        FinaleSavedData data = FinaleSavedData.get(server);
        // Without a saved site there is no jump spot, so nothing happens.
        if (data.portalSite == null) {
            return false;
        }
        ServerLevel level = server.overworld();
        BlockPos spot = FinaleSites.at(data.portalSite, FriendsPortalLayout.JUMP_SPOT);
        // Loads the destination chunk before the teleport.
        level.getChunkAt(spot);
        // An empty relative set makes all coordinates absolute, with the player facing JUMP_YAW at
        // level pitch; a failed teleport sends no message and plays no sound.
        if (!player.teleportTo(level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                java.util.Set.of(), FriendsPortalLayout.JUMP_YAW, 0.0f)) {
            return false;
        }
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Clears fall distance so the drop onto the spot deals no damage.
        player.fallDistance = 0;
        CorridorFxPayload.send(player, CorridorFxPayload.MESSAGE, JUMP_TEXT);
        level.playSound(null, spot, SoundEvents.ENDERMAN_TELEPORT, SoundSource.AMBIENT, 0.6f, 0.6f);
        return true;
    }

    static void redirects(MinecraftServer server) {
        // Iterates over a copy because each id is removed as it is handled; an offline player's
        // entry is simply dropped.
        for (java.util.UUID id : new ArrayList<>(REDIRECTS)) {
            REDIRECTS.remove(id);
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) {
                jumpIn(player);
            }
        }
    }

    /* ------------------------------------------------------------------
     * The gate rules, as pure functions.
     * ------------------------------------------------------------------ */

    enum FragmentRule { NONE, LOCKED, KICK }

    /** What a change between the Overworld and the End does to a dropped fragment. */
    static FragmentRule fragmentRule(boolean ended, ResourceKey<Level> from, ResourceKey<Level> to) {
        // Only a move between the Overworld and the End, in either direction, is ruled: LOCKED
        // before the ending and KICK after it; e.g. Nether to End gives NONE.
        if (from.equals(Level.OVERWORLD) && to.equals(Level.END)) {
            return ended ? FragmentRule.KICK : FragmentRule.LOCKED;
        }
        if (from.equals(Level.END) && to.equals(Level.OVERWORLD)) {
            return ended ? FragmentRule.KICK : FragmentRule.LOCKED;
        }
        return FragmentRule.NONE;
    }

    /** Nether and End travel stays closed until the ending. */
    static boolean travelLocked(boolean ended, ResourceKey<Level> to) {
        // Before the ending the Nether and the End are locked as destinations, while returns from
        // them are not; e.g. ended false with NETHER as target gives true, and after the ending
        // nothing is locked.
        return !ended
                && (to.equals(Level.NETHER) || to.equals(Level.END));
    }

    /* ------------------------------------------------------------------
     * Refusals.
     * ------------------------------------------------------------------ */

    /** Game time of the last refusal message for each player. */
    private static final java.util.Map<java.util.UUID, Long> LAST_LOCK = new java.util.HashMap<>();

    /** At most one refusal message every 10 ticks per player. */
    static void lockMessage(ServerPlayer player) {
        long now = player.server.overworld().getGameTime();
        // A player never refused before counts as last refused at tick -100, so their first
        // message always passes; a second one within 10 ticks is dropped.
        if (now - LAST_LOCK.getOrDefault(player.getUUID(), -100L) < 10) {
            return;
        }
        LAST_LOCK.put(player.getUUID(), now);
        // The true flag puts the text on the action bar rather than in chat.
        player.displayClientMessage(net.minecraft.network.chat.Component.literal(LOCK_TEXT), true);
    }

    /** Locks portal travel before the ending; the friends' portal sends players to its jump spot. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTravel(EntityTravelToDimensionEvent event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide() || entity.getServer() == null) {
            return;
        }
        MinecraftServer server = entity.getServer();
        ResourceKey<Level> to = event.getDimension();
        // The ending flag is read once and used by every rule below.
        boolean ended = ended(server);
        // Only a dropped fragment after the ending may go through the friends' portal.
        if (to.equals(Level.END) && insideFriendsPortal(entity)
                && !(ended && entity instanceof ItemEntity item && FinaleSites.isFragment(item.getItem()))) {
            // Anything heading for the End from inside the friends' portal is stopped, except a
            // fragment after the ending, which falls through to the fragment rule; a stopped
            // player is queued and sent to the jump spot on the next tick.
            event.setCanceled(true);
            if (entity instanceof ServerPlayer player) {
                REDIRECTS.add(player.getUUID());
            }
            return;
        }
        // Players face only the travel lock; items that are not fragments and other entities are
        // left alone.
        if (entity instanceof ServerPlayer player) {
            if (travelLocked(ended, to)) {
                event.setCanceled(true);
                lockMessage(player);
            }
        } else if (entity instanceof ItemEntity item && FinaleSites.isFragment(item.getItem())) {
            // A fragment's travel is canceled whenever its move falls under a rule; moves between
            // other dimensions go through.
            if (!applyFragmentRule(item, entity.level().dimension(), to, ended)) {
                return;
            }
            event.setCanceled(true);
        }
    }

    /**
     * Applies the fragment rule to a dropped fragment: before the ending it is
     * refused, after it the relic portal scene starts for its thrower.
     * Returns {@code true} when the travel must be canceled.
     */
    static boolean applyFragmentRule(ItemEntity item, ResourceKey<Level> from, ResourceKey<Level> to, boolean ended) {
        FragmentRule rule = fragmentRule(ended, from, to);
        if (rule == FragmentRule.NONE) {
            return false;
        }
        ServerLevel level = (ServerLevel) item.level();
        // The thrower must be within 24 blocks; a LOCKED refusal runs even without one, while KICK
        // needs a thrower to start the scene.
        ServerPlayer player = culprit(level, item, 24);
        if (rule == FragmentRule.LOCKED) {
            RelicPortalScene.refuse(item, player);
        } else if (player != null) {
            RelicPortalScene.start(player, item.blockPosition(), item);
        }
        // True for both LOCKED and KICK, even when no thrower was found.
        return true;
    }

    /** Freezes the player's screen, then disconnects them {@link #KICK_DELAY} ticks later. */
    static void kick(ServerPlayer player) {
        // The freeze duration is sent in milliseconds and the disconnect follows 100 ticks later
        // from kicks; a second kick before then only moves the deadline.
        CorridorFxPayload.send(player, CorridorFxPayload.FREEZE, Integer.toString(FREEZE_MS));
        KICKS.put(player.getUUID(), player.server.overworld().getGameTime() + KICK_DELAY);
    }

    /** Game time at which each pending kick disconnects its player. */
    private static final java.util.Map<java.util.UUID, Long> KICKS = new java.util.HashMap<>();

    static void kicks(MinecraftServer server, long now) {
        java.util.Iterator<java.util.Map.Entry<java.util.UUID, Long>> it = KICKS.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<java.util.UUID, Long> entry = it.next();
            if (entry.getValue() > now) {
                continue;
            }
            // Removed before handling, so each kick runs once.
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                continue;
            }
            // The next login sends a kicked player back to the Overworld.
            FinaleSavedData data = FinaleSavedData.get(server);
            // Saved first, so the return on the next login holds across a restart.
            data.relicReturns.add(player.getUUID());
            data.setDirty();
            RelicPortalScene.logout(player);
            release(player); // a kick mid-ritual must not leave the hold behind
            net.minecraft.network.chat.Component reason =
                    net.minecraft.network.chat.Component.literal(KICK_TEXT);
            // Read once into a local so the check and the call use the same value; when an
            // observer is set, the player stays connected.
            java.util.function.BiConsumer<ServerPlayer, net.minecraft.network.chat.Component> observer = kickObserver;
            if (observer != null) {
                observer.accept(player, reason);
            } else {
                player.connection.disconnect(reason);
            }
        }
    }

    /** A fragment touching an End portal is refused before the ending, or starts the relic scene after it. */
    @SubscribeEvent
    public static void onItemTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Pre event) {
        // Runs for every ticking entity, so the cheap type and level checks come first; only live
        // fragments in server levels pass.
        if (!(event.getEntity() instanceof ItemEntity item) || !(item.level() instanceof ServerLevel level)
                || !item.isAlive() || !FinaleSites.isFragment(item.getItem())
                // Before the ending, a fragment inside the friends' portal is left to the travel rule.
                || (!ended(level.getServer()) && insideFriendsPortal(item))) {
            return;
        }
        // Nothing happens unless RelicPortalScene reports an End portal that the item touches.
        BlockPos portal = RelicPortalScene.touchingPortal(item);
        if (portal == null) {
            return;
        }
        ServerPlayer player = culprit(level, item, 24);
        // Same split as the travel rule: a refusal before the ending, and after it the scene for a
        // thrower within 24 blocks.
        if (!ended(level.getServer())) {
            RelicPortalScene.refuse(item, player);
        } else if (player != null) {
            RelicPortalScene.start(player, portal, item);
        }
    }

    /**
     * Returns a kicked player to the Overworld on login: to their Overworld
     * respawn point if they have one, otherwise to a safe spot near the world
     * spawn's surface. Returns false when no place was found or the teleport
     * failed.
     */
    static boolean returnRelicPlayer(ServerPlayer player) {
        FinaleSavedData data = FinaleSavedData.get(player.server);
        // Only players marked by a kick are moved.
        if (!data.relicReturns.contains(player.getUUID())) {
            return false;
        }
        ServerLevel level = player.server.overworld();
        net.minecraft.world.phys.Vec3 arrival = null;

        // An Overworld respawn point first.
        net.minecraft.core.BlockPos respawn = player.getRespawnPosition();
        // A respawn point counts only when its dimension is the Overworld, and its chunk is loaded
        // before a spot is looked for.
        if (respawn != null && player.getRespawnDimension().equals(Level.OVERWORLD)) {
            level.getChunkAt(respawn);
            arrival = player.findRespawnPositionAndUseSpawnBlock(true,
                    net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING).pos();
        }
        if (arrival == null) {
            BlockPos spawn = level.getSharedSpawnPos();
            level.getChunkAt(spawn);
            // Otherwise the top surface at world spawn, with leaves ignored, is the base from
            // which ForgottenPortalSystem.safeArrivalNear looks for an arrival.
            BlockPos surface = level.getHeightmapPos(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn);
            arrival = ForgottenPortalSystem.safeArrivalNear(level, surface);
            if (arrival == null) {
                return false; // no safe spot near spawn
            }
        }

        // Arrives facing the player's respawn angle at level pitch.
        if (!player.teleportTo(level, arrival.x, arrival.y, arrival.z,
                java.util.Set.of(), player.getRespawnAngle(), 0.0F)) {
            return false;
        }
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        player.fallDistance = 0;
        // The mark is removed only after a successful teleport, so a failure leaves it in place
        // for the next login.
        data.relicReturns.remove(player.getUUID());
        data.setDirty();
        return true;
    }

    /** No portal may light before the ending. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPortalSpawn(net.neoforged.neoforge.event.level.BlockEvent.PortalSpawnEvent event) {
        // Before the ending, every portal lighting in every server level is canceled.
        if (!(event.getLevel() instanceof ServerLevel level) || ended(level.getServer())) {
            return;
        }
        event.setCanceled(true);
        // The nearest player within 12 blocks of the portal block's centre, if any, gets the
        // refusal.
        Player near = level.getNearestPlayer(event.getPos().getX() + 0.5, event.getPos().getY(),
                event.getPos().getZ() + 0.5, 12, false);
        if (near instanceof ServerPlayer player) {
            lockMessage(player);
        }
    }

    /** Eyes of Ender cannot go into empty End portal frames before the ending. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEye(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()
                || !(event.getEntity() instanceof ServerPlayer player)
                || !event.getItemStack().is(Items.ENDER_EYE)) {
            return;
        }
        BlockState state = event.getLevel().getBlockState(event.getPos());
        // Only an empty End portal frame is guarded; a frame that already holds an eye, other
        // blocks, and every click after the ending pass through.
        if (!state.is(Blocks.END_PORTAL_FRAME)
                || state.getValue(net.minecraft.world.level.block.EndPortalFrameBlock.HAS_EYE)
                || ended(player.server)) {
            return;
        }
        event.setCanceled(true);
        // Canceled with FAIL as the result, so the click ends there and no eye is placed.
        event.setCancellationResult(InteractionResult.FAIL);
        lockMessage(player);
    }

    /**
     * Clears every in-memory part of the finale and leaves the saved data alone; afterwards the
     * tick rebuilds searches and builds from the saved flags.
     */
    static void resetTransient() {
        RelicPortalScene.reset();
        HOLDS.clear();
        LINES.clear();
        KICKS.clear();
        WELCOME.clear();
        REDIRECTS.clear();
        HOUSE_TIME.clear();
        LAST_LOCK.clear();
        houseSearch = null;
        portalSearch = null;
        houseHeights = null;
        portalHeights = null;
        houseBuild = null;
        portalBuild = null;
        thanksQueued = false;
        liaQueued = false;
        OverworldCorruption.reset();
    }

    @SubscribeEvent
    public static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        // Static fields outlive a stopped server in the same JVM, as when a single-player world is
        // closed and another opened, so they are cleared here and the tick counter restarts.
        resetTransient();
        tickCounter = 0;
    }

    /* ------------------------------------------------------------------
     * /test
     * ------------------------------------------------------------------ */

    private static int fail(CommandSourceStack source, String message) {
        source.sendFailure(net.minecraft.network.chat.Component.literal(message));
        return 0;
    }

    private static int ok(CommandSourceStack source, String message) {
        // The false argument keeps the success message from being broadcast to other operators.
        source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(message), false);
        return 1;
    }

    /**
     * Finds and builds a site right now near the player, and saves it as the
     * finale's site. Returns null outside the Overworld or when building fails.
     */
    static BlockPos placeNear(ServerPlayer player, FinaleSites.Kind kind) {
        if (!player.serverLevel().dimension().equals(Level.OVERWORLD)) {
            return null;
        }
        ServerLevel level = player.serverLevel();
        FinaleSavedData data = FinaleSavedData.get(player.server);
        // Takes the saved site and built flag that match the kind.
        BlockPos existing = kind == FinaleSites.Kind.PORTAL ? data.portalSite : data.house;
        boolean built = kind == FinaleSites.Kind.PORTAL ? data.portalBuilt : data.houseBuilt;
        if (existing != null && built) {
            return existing; // idempotent: re-running the test does not build another copy
        }
        // A search started from the player's position, with nothing to avoid, the level's own
        // random, and 40 and 70 as its last two arguments.
        FinaleSites.Search search = new FinaleSites.Search(kind, player.blockPosition(),
                level.getRandom(), java.util.List.of(), 40, 70);
        FinaleSites.Heights heights = FinaleSites.generatorHeights(level);
        // Steps 64 at a time until done, all inside this command call, so the server waits for the
        // whole search.
        while (!FinaleSites.step(level, search, heights, 64)) {
            // a test never waits a tick
        }
        // Builds the whole site at once; a null origin means building failed.
        BlockPos origin = FinaleSites.buildNow(level, kind, search.result, false);
        if (origin == null) {
            return null;
        }
        if (kind == FinaleSites.Kind.PORTAL) {
            // Any build in progress for this kind is released and dropped, since the saved site is
            // replaced by the one just built.
            if (portalBuild != null) {
                FinaleSites.release(portalBuild);
            }
            portalBuild = null;
            data.portalSite = origin;
            data.portalSiteYFinal = true;
            data.portalBuilt = true;
        } else {
            if (houseBuild != null) {
                FinaleSites.release(houseBuild);
            }
            houseBuild = null;
            data.house = origin;
            data.houseYFinal = true;
            data.houseBuilt = true;
        }
        // Saved once for either kind, then the lectern gets its book.
        data.setDirty();
        ensureBooks(data, level);
        return origin;
    }

    private static void teleportTo(ServerPlayer player, BlockPos feet, float yaw) {
        // Loads the chunk, teleports to the block centre, stops motion and clears fall distance,
        // like jumpIn but without a message, a sound or a check of the result.
        player.serverLevel().getChunkAt(feet);
        player.teleportTo(player.serverLevel(), feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5,
                java.util.Set.of(), yaw, 0.0f);
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        player.fallDistance = 0;
    }

    public static void register(com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> root) {
        // Every subcommand needs a player as the source; getPlayerOrException fails the command
        // for any other source.
        root.then(Commands.literal("test")
                .then(Commands.literal("relicportal")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            BlockPos portal = RelicPortalScene.nearestPortal(player);
                            if (portal == null) {
                                return fail(ctx.getSource(), "No End portal within 16 blocks.");
                            }
                            return RelicPortalScene.start(player, portal, null)
                                    ? ok(ctx.getSource(), "Relic portal scene started.")
                                    : fail(ctx.getSource(), "Relic portal scene already running.");
                        }))
                .then(Commands.literal("overworldcorruption")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // Starts corruption without scheduling the conversation.
                            startCorruption(player, false);
                            return ok(ctx.getSource(), "Overworld corruption started: trees, mobs and "
                                    + "chunks turn Beta around you in the Overworld (it ramps up over 30 minutes).");
                        }))
                .then(Commands.literal("liacoords")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            FinaleSavedData data = FinaleSavedData.get(player.server);
                            if (!data.corruption) {
                                startCorruption(player, false);
                            }
                            // Makes the first conversation due now: clearing liaSent and liaQueued
                            // lets liaStep search, build and queue again.
                            data.liaSent = false;
                            data.liaDue = player.server.overworld().getGameTime(); // due from now on
                            data.setDirty();
                            liaQueued = false;
                            return ok(ctx.getSource(), "Lia will write now" + (data.portalSite == null
                                    ? " (the portal site is chosen and built first, 200-300 blocks away)." : "."));
                        }))
                .then(Commands.literal("portalsite")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            BlockPos origin = placeNear(player, FinaleSites.Kind.PORTAL);
                            if (origin == null) {
                                return fail(ctx.getSource(), "Use it in the Overworld.");
                            }
                            teleportTo(player, FinaleSites.at(origin, FriendsPortalLayout.JUMP_SPOT), FriendsPortalLayout.JUMP_YAW);
                            BlockPos hut = FinaleSites.refPos(FinaleSites.Kind.PORTAL, origin);
                            return ok(ctx.getSource(), "Friends' portal site placed; you are in its hall. "
                                    + "The hut is at x " + hut.getX() + " z " + hut.getZ() + ".");
                        }))
                .then(Commands.literal("ritual")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            BlockPos origin = placeNear(player, FinaleSites.Kind.PORTAL);
                            if (origin == null) {
                                return fail(ctx.getSource(), "Use it in the Overworld.");
                            }
                            FinaleSavedData data = FinaleSavedData.get(player.server);
                            // Clearing ritualDone and thanksSent lets startRitual run again at the
                            // portal just placed; a null item means no fragment is consumed.
                            data.ritualDone = false;
                            data.thanksSent = false;
                            data.setDirty();
                            teleportTo(player, FinaleSites.at(origin, FriendsPortalLayout.JUMP_SPOT), FriendsPortalLayout.JUMP_YAW);
                            startRitual(player.serverLevel(), player, null);
                            return ok(ctx.getSource(), "The ritual starts: glitches, an apparition in the hall, "
                                    + "then Lia's thanks and the house coordinates.");
                        }))
                .then(Commands.literal("finalhouse")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            BlockPos origin = placeNear(player, FinaleSites.Kind.HOUSE);
                            if (origin == null) {
                                return fail(ctx.getSource(), "Use it in the Overworld.");
                            }
                            teleportTo(player, FinaleSites.at(origin, FinalHouseLayout.DOORSTEP), FinalHouseLayout.DOORSTEP_YAW);
                            return ok(ctx.getSource(), "Final house placed; you stand at its door. Read the book "
                                    + "upstairs (or stay inside for a minute) to end it.");
                        }))
                .then(Commands.literal("ending")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // completeEnding returns false when the story has already ended.
                            return completeEnding(player.server, player)
                                    ? ok(ctx.getSource(), "Ending marked complete: the world is plain Minecraft now. "
                                    + "Rejoin to see the portals message.")
                                    : fail(ctx.getSource(), "The ending is already complete.");
                        }))
                .then(Commands.literal("reset")
                        .then(Commands.literal("ending")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    FinaleSavedData data = FinaleSavedData.get(player.server);
                                    // Only the ended and message flags are cleared; site and
                                    // ritual progress stay.
                                    data.ended = false;
                                    data.portalsMessageShown = false;
                                    data.setDirty();
                                    broadcastState(player.server);
                                    return ok(ctx.getSource(), "Ending reset: the finale is active again "
                                            + "(Nether and End locked).");
                                }))
                        .then(Commands.literal("finale")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // Clears both the saved and the in-memory state, then sends
                                    // every client the new flags.
                                    FinaleSavedData.get(player.server).reset();
                                    resetTransient();
                                    broadcastState(player.server);
                                    return ok(ctx.getSource(), "The whole finale state was cleared "
                                            + "(buildings and converted blocks stay in the world).");
                                }))));
    }
}
