/*
 * Drives the horror events on the server tick. Every tick it advances the shared scene, friend,
 * mob-corruption and block-restoration systems. While the config is enabled and the finale has not
 * ended, it also runs ambient events, a mine step every 10 ticks, tunnel encounters every 5 ticks
 * and a per-player pass once a second. That pass counts play seconds in each player's saved
 * Progress, then runs either the early-pacing step (the opening script plus at most one distant
 * event) or a main-event pick, followed by presence figures and, in the Old World, aggressive
 * hunters. Progress is changed in place and the saved data is marked dirty so the changes persist,
 * while the event handlers reset session counters, clear running state, record block breaks and
 * build the /horror command tree.
 */
package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class HorrorDirector {
    /**
     * One scenes instance is shared: the friend and ambient directors are built around it, and the
     * constructor hands the friend director back to it, so all three work on the same running
     * scenes.
     */
    private final HorrorScenes scenes = new HorrorScenes();
    private final FriendDirector friends = new FriendDirector(scenes);
    private final AmbientEvents ambient = new AmbientEvents(scenes);
    private final DreamDirector dreams;
    /**
     * Tick counters: ticks gates the once-a-second pass at 20, tunnelPollTicks the tunnel check at
     * 5 and mineTicks the mine step at 10. stopped() zeroes all three.
     */
    private int ticks;
    private int tunnelPollTicks;
    private int mineTicks;
    private boolean endCleaned;

    /**
     * Values kept in Progress.lastMainKind to remember the last main event, with 0 meaning none;
     * MAIN_SOUND is what keeps two sound events from running back to back.
     */
    static final int MAIN_FRIEND = 1;
    static final int MAIN_NIGHT = 3;
    static final int MAIN_SOUND = 4;
    static final int MAIN_MESSAGE = 5;
    /**
     * Most stage 0 and 1 presence apparitions per session, counted in presenceSpawnsSession and
     * zeroed by resetSession on logout; stage 2 stalkers are not counted.
     */
    static final int PRESENCE_SESSION_CAP = 12;
    /**
     * Bounds in seconds for the next far observation after an opening sighting: 240 + nextInt(121)
     * gives 240 to 360.
     */
    static final int FAR_OBSERVE_MIN_SECONDS = 240;
    static final int FAR_OBSERVE_MAX_SECONDS = 360;
    static final int FAR_OBSERVE_RETRY_SECONDS = 60;

    /**
     * The public constructor always puts the friend director on the NeoForge event bus.
     */
    public HorrorDirector(DreamDirector dreams) {
        this(dreams, true);
    }

    /**
     * With registerFriendListener false, the friend director is still built and linked to the
     * scenes, but it is not put on the event bus, so it gets no bus events.
     */
    HorrorDirector(DreamDirector dreams, boolean registerFriendListener) {
        this.dreams = dreams;
        this.scenes.setFriends(friends);
        if (registerFriendListener) {
            NeoForge.EVENT_BUS.register(friends);
        }
    }

    /**
     * Order matters here. The showcase check returns before anything ticks. The four shared
     * systems tick before the ENABLED check, so turning the config off stops new events while
     * those systems keep running.
     */
    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        if (ShowcaseData.active(event.getServer())) {
            return;
        }
        scenes.tick(event.getServer());
        friends.tick(event.getServer());
        MobCorruptionDirector.tick(event.getServer());
        BlockRestorations.tick(event.getServer());
        if (!HorrorConfig.ENABLED.get()) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (FinaleSavedData.ended(server)) {
            // The cleanup runs once per ended state. Clearing the flag below lets it run again if
            // the finale is ended a second time.
            if (!endCleaned) {
                endCleaned = true;
                friends.clear(server);
                MobCorruption.revertAll();
                scenes.clear();
                ambient.clear();
            }
            return;
        }
        endCleaned = false;
        ambient.tick(server);
        // mineTicks reaches 10 on every tenth tick, so the mine step runs twice a second at 20
        // ticks per second.
        if (++mineTicks >= 10) {
            mineTicks = 0;
            friends.tickMine(server);
        }
        // Tunnels are polled four times a second, more often than the per-second pass, so a player
        // walking through a tunnel is checked at several positions along it.
        if (++tunnelPollTicks >= 5) {
            tunnelPollTicks = 0;
            HorrorSavedData data = HorrorSavedData.get(server);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // && binds tighter than ||, so a dreaming player is skipped only when outside the
                // Old World; a dreaming player inside the Old World is still polled.
                if (player.isSpectator() || !player.isAlive() || HorrorScenes.scripted(player)
                        || DreamDirector.isDreaming(server, player.getUUID())
                        && !player.serverLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)) {
                    continue;
                }
                HorrorSavedData.Progress progress = data.player(player.getUUID());
                // Data is marked dirty only when an encounter spawned, because tunnelEncounter
                // changes Progress, by setting the cooldown, only on success.
                if (ProgressionPhases.narrativeActive(progress) && tunnelEncounter(player, progress)) {
                    data.setDirty();
                }
            }
        }
        // Everything below runs once every 20 ticks. p.seconds only advances for players that pass
        // the skip test, so it counts active play seconds rather than wall time.
        if (++ticks < 20) {
            return;
        }
        ticks = 0;
        HorrorSavedData data = HorrorSavedData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator() || !player.isAlive() || HorrorScenes.scripted(player)
                    || DreamDirector.isDreaming(server, player.getUUID())
                    && !player.serverLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)) {
                continue;
            }
            HorrorSavedData.Progress p = data.player(player.getUUID());
            // seconds is the clock for every Progress schedule used below: nextEvent,
            // nextPresence, nextHunter and nextFarObserve.
            p.seconds++;
            // Durante o ritmo inicial só roda o passo inicial; os eventos
            // principais e a presença ficam para depois.
            if (EarlyPacing.early(p)) {
                earlyStep(player, p);
                data.setDirty();
                continue;
            }
            // The first main event after the early phase comes after the grace minutes plus 0 to
            // 180 s; for example, GRACE 5 puts it 300 to 480 seconds ahead.
            if (p.nextEvent == 0) {
                p.nextEvent = p.seconds + HorrorConfig.GRACE.get() * 60L + player.getRandom().nextInt(181);
            }
            if (p.seconds >= p.nextEvent) {
                // One roll is shared by the night, stage-3 and sound branches, so every threshold
                // tests the same number. For example, at stage 1 with roll 15, a failed
                // nightEncounter falls through to the sound branch because 15 < 60.
                int roll = player.getRandom().nextInt(100);
                int stage = stage(p);
                int phase = ProgressionPhases.phase(p);
                // The lost-friend conversation is tried first on its own separate roll; if
                // playDaviLost fails, the chain goes on to the friend branch.
                if (ProgressionPhases.daviLostEligible(p) && player.getRandom().nextInt(100) < ProgressionPhases.DAVI_LOST_CHANCE_PERCENT
                        && ProgressionPhases.playDaviLost(player, p, scenes)) {
                    // Conversa do Davi perdido iniciada (25% por evento principal).
                } else if (friends.natural(player, phase)) {
                    p.lastMainKind = MAIN_FRIEND;
                } else if (stage >= 1 && roll < 20 && scenes.nightEncounter(player)) {
                    p.lastMainKind = MAIN_NIGHT;
                } else if (stage == 3 && roll < 40) {
                    if (!apparition(player)) {
                        sound(player);
                    }
                } else if (roll < 60) {
                    if (p.lastMainKind == MAIN_SOUND) {
                        // Nunca dois sons seguidos: este evento passa em silêncio.
                        p.lastMainKind = 0;
                    } else {
                        sound(player);
                        p.lastMainKind = MAIN_SOUND;
                    }
                } else {
                    // Reached only with roll 60 or more, because any lower roll that gets past the
                    // earlier branches is taken by the sound branch.
                    message(player, p);
                    p.lastMainKind = MAIN_MESSAGE;
                }
                // The next main event is scheduled after every due check, whichever branch ran and
                // even when nothing was shown.
                scheduleNextEvent(player, p);
            }
            // Presence and hunter schedules run every second, whether or not a main event was due.
            updatePresence(player, p);
            updateHunter(player, p);
            data.setDirty();
        }
    }

    /**
     * Logout resets only the session counters; timers, stage and other Progress stay saved.
     */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            resetSession(player);
        }
    }

    /**
     * Zeroes the two per-session counters: the presence spawn count capped by
     * PRESENCE_SESSION_CAP, and the hunt count that lengthens hunterCooldown.
     */
    static void resetSession(ServerPlayer player) {
        HorrorSavedData data = HorrorSavedData.get(player.server);
        HorrorSavedData.Progress p = data.player(player.getUUID());
        p.presenceSpawnsSession = 0;
        p.huntsSession = 0;
        data.setDirty();
    }

    /** Acesso ao diretor de amigos. */
    FriendDirector friends() {
        return friends;
    }

    /** Executa o passo da fase inicial. */
    void phaseZero(ServerPlayer player, HorrorSavedData.Progress p) {
        earlyStep(player, p);
    }

    /**
     * Passo da fase inicial: o roteiro de abertura e, no máximo, um evento
     * distante por vez — aparição, amigo, fala ou som — conforme o ritmo
     * inicial do jogador permitir.
     */
    private void earlyStep(ServerPlayer player, HorrorSavedData.Progress p) {
        // The opening script only advances in phase 0 and until all OpeningScript.STEPS are done;
        // schedule() runs on each call before due() is checked.
        if (ProgressionPhases.phase(p) == 0 && p.openingStep < OpeningScript.STEPS) {
            OpeningScript.schedule(p, player.getRandom());
            // Saved so the SOUND pacing charge below happens only when openingStep moved the
            // script forward; a retry leaves openingStep unchanged.
            int step = p.openingStep;
            // due(p, false) is only a pre-check; openingStep asks again, passing the real finale
            // state.
            if (OpeningScript.due(p, false) >= 0
                    && EarlyPacing.available(player, EarlyPacing.SOUND)) {
                openingStep(player, p);
                // Pacing for SOUND is charged only when the opening step actually advanced.
                if (p.openingStep != step) {
                    EarlyPacing.record(player, EarlyPacing.SOUND);
                }
            }
        }
        // Zero means unscheduled, so the first far observation is placed firstDelay seconds ahead.
        if (p.nextFarObserve == 0L) {
            p.nextFarObserve = p.seconds + EarlyPacing.firstDelay(player.getRandom());
        }
        if (p.seconds < p.nextFarObserve) {
            return;
        }
        // Kinds alternate: after FIGURE the step starts from CHAT, otherwise from FIGURE. Only that
        // first kind goes through available(). The fallbacks FRIEND, CHAT and SOUND are gated by
        // ready() instead.
        int kind = p.earlyLastKind == EarlyPacing.FIGURE
                ? EarlyPacing.CHAT : EarlyPacing.FIGURE;
        if (!EarlyPacing.available(player, kind)) {
            return;
        }
        boolean shown = false;
        if (kind == EarlyPacing.FIGURE
                && player.serverLevel().dimension().equals(Level.OVERWORLD)) {
            shown = apparition(player);
        }
        // The friend fallback needs either a visited house or an active narrative, and natural()
        // is called with phase 1 whatever the real phase is.
        if (!shown && (p.houseVisited || ProgressionPhases.narrativeActive(p))
                && EarlyPacing.ready(p, EarlyPacing.FRIEND)) {
            kind = EarlyPacing.FRIEND;
            shown = friends.natural(player, 1);
        }
        if (!shown && EarlyPacing.ready(p, EarlyPacing.CHAT)) {
            kind = EarlyPacing.CHAT;
            // Chat tries three things in order, all at stage 0: the lost-friend conversation on
            // its percentage roll, narrative dialogue when the narrative is active, then ambient
            // dialogue.
            if (ProgressionPhases.daviLostEligible(p) && player.getRandom().nextInt(100) < ProgressionPhases.DAVI_LOST_CHANCE_PERCENT) {
                shown = ProgressionPhases.playDaviLost(player, p, scenes);
            }
            if (!shown && ProgressionPhases.narrativeActive(p)) {
                shown = DialogueLibrary.play(player, p, 0, scenes);
            }
            if (!shown) {
                shown = DialogueLibrary.playAmbient(player, p, 0, scenes);
            }
        }
        if (!shown && EarlyPacing.ready(p, EarlyPacing.SOUND)) {
            kind = EarlyPacing.SOUND;
            shown = openingSound(player);
        }
        // kind was reassigned at each fallback, so pacing is charged for the kind that actually
        // ran. The next observation is then a full interval ahead; if nothing was shown, it
        // retries in 20 s.
        if (shown) {
            EarlyPacing.record(player, kind);
            OpeningScript.bigEventHappened(p);
            p.nextFarObserve = p.seconds
                    + EarlyPacing.interval(player.getRandom());
        } else {
            p.nextFarObserve = p.seconds + 20L;
        }
    }

    /**
     * Runs whichever opening step is due. Step 0 plays a distant door or chest sound, step 1 a
     * sighting that can fall back to sound, and later steps ambient dialogue or sound. A negative
     * step means nothing is due; success calls complete() and failure calls retry().
     */
    private void openingStep(ServerPlayer player, HorrorSavedData.Progress p) {
        int step = OpeningScript.due(p, FinaleSavedData.ended(player.server));
        if (step < 0) {
            return;
        }
        boolean done = switch (step) {
            case 0 -> openingSound(player);
            case 1 -> openingSighting(player, p);
            default -> DialogueLibrary.playAmbient(player, p, 0, scenes)
                    || openingSound(player);
        };
        if (done) {
            OpeningScript.complete(p, step, player.getRandom());
        } else {
            OpeningScript.retry(p);
        }
    }

    /**
     * A sighting needs a successful Overworld apparition, which also pushes out the far-observe
     * timer; in other dimensions or on failure, a distant sound counts as the step.
     */
    private boolean openingSighting(ServerPlayer player, HorrorSavedData.Progress p) {
        if (player.serverLevel().dimension().equals(Level.OVERWORLD)
                && apparition(player)) {
            // Aparição vista: a próxima observação distante vem em 4 a 6 min.
            p.nextFarObserve = p.seconds + FAR_OBSERVE_MIN_SECONDS
                    + player.getRandom().nextInt(FAR_OBSERVE_MAX_SECONDS
                    - FAR_OBSERVE_MIN_SECONDS + 1);
            return true;
        }
        return openingSound(player);
    }

    /**
     * Picks door or chest on a coin flip. A null source from distantSource means no place was
     * found, and callers then treat false as not done.
     */
    private boolean openingSound(ServerPlayer player) {
        HorrorScenes.Scare kind = player.getRandom().nextBoolean()
                ? HorrorScenes.Scare.DOOR : HorrorScenes.Scare.CHEST;
        Vec3 source = AmbientEvents.distantSource(player, kind);
        if (source == null) {
            return false;
        }
        scenes.distantScare(player, kind, source);
        return true;
    }

    private static void scheduleNextFriend(ServerPlayer player,
            HorrorSavedData.Progress progress) {
        int min = HorrorConfig.MIN_INTERVAL.get() * 60;
        int max = Math.max(min, HorrorConfig.MAX_INTERVAL.get() * 60);
        double multiplier = Math.max(1.0F, MindApi.eventRateMultiplier(player));
        progress.nextEarlyFriend = progress.seconds + Math.max(min,
                (int) Math.round((min + player.getRandom().nextInt(max - min + 1))
                / multiplier));
    }

    /**
     * Schedules and spawns presence figures for stages 0 to 2 in the Overworld and the Old World.
     * Other dimensions, stage 3 and above, and negative stages return without touching the
     * schedule.
     */
    private void updatePresence(ServerPlayer player, HorrorSavedData.Progress progress) {
        var dimension = player.serverLevel().dimension();
        boolean overworld = dimension.equals(Level.OVERWORLD);
        boolean oldWorld = dimension.equals(DreamDimension.OLD_WORLD_LEVEL);
        if (!overworld && !oldWorld) {
            return;
        }
        int currentStage = stage(progress);
        if (currentStage < 0 || currentStage > 2) {
            return;
        }
        String dimensionId = dimension.location().toString();
        // Changing dimension resets the presence schedule and returns without spawning. In the Old
        // World the short cadence starts at once. In the Overworld nextPresence is 0, so a later
        // tick schedules it afresh in the nextPresence == 0 branch below.
        if (!dimensionId.equals(progress.presenceDimension)) {
            // An empty presenceDimension means no dimension has been recorded yet, so the first
            // arrival gets no extra grace; only a real return from another dimension does.
            boolean returningToOverworld = overworld
                    && !progress.presenceDimension.isEmpty();
            progress.presenceDimension = dimensionId;
            progress.presenceStage = currentStage;
            progress.nextPresence = oldWorld ? progress.seconds
                    + randomBeforePresenceCooldown(player.getRandom(), currentStage) : 0L;
            // Ao voltar ao Overworld, a presença espera a carência mais 3 minutos.
            progress.presenceGraceUntil = returningToOverworld
                    ? progress.seconds + HorrorConfig.GRACE.get() * 60L + 180L : 0L;
            return;
        }
        // Two waits must pass in the Overworld: grace minutes plus 180 s from phase1Start, and any
        // post-return grace. For example, GRACE 5 with phase1Start 1000 keeps presence off until
        // second 1480.
        if (overworld && (progress.seconds < progress.phase1Start
                + HorrorConfig.GRACE.get() * 60L + 180L
                || progress.seconds < progress.presenceGraceUntil)) {
            return;
        }
        // Sem agenda para o estágio atual: agenda a próxima presença.
        if (progress.nextPresence == 0 || progress.presenceStage != currentStage) {
            // A stage change also reschedules, so a new stage starts on its own cooldown instead
            // of the old one, and this tick spawns nothing.
            progress.presenceStage = currentStage;
            progress.nextPresence = progress.seconds
                    + randomPresenceCooldown(player.getRandom(), currentStage, oldWorld);
            return;
        }
        if (progress.seconds < progress.nextPresence) {
            return;
        }
        // Example: nextEvent 1000 and seconds 950 are 50 apart, so presence waits until 1061, just
        // outside the 60-second window after the event.
        if (progress.nextEvent != 0L && Math.abs(progress.nextEvent - progress.seconds) <= 60) {
            // Nenhuma presença a 60 segundos ou menos de um evento principal.
            progress.nextPresence = progress.nextEvent + 61L;
            return;
        }
        // Stage 2 places a stalker behind the player with no cap; stages 0 and 1 place a forward
        // apparition, and only successful spawns count toward the session cap.
        if (currentStage == 2) {
            stalker(player);
        } else if (progress.presenceSpawnsSession < PRESENCE_SESSION_CAP
                && apparition(player)) {
            progress.presenceSpawnsSession++;
        }
        // The next presence is scheduled whether or not a figure spawned, so a failed spot costs a
        // full cooldown.
        progress.nextPresence = progress.seconds
                + randomPresenceCooldown(player.getRandom(), currentStage, oldWorld);
    }

    /**
     * A aparição agressiva só surge no Mundo Antigo e nunca para jogadores em
     * modo criativo ou espectador.
     */
    private void updateHunter(ServerPlayer player, HorrorSavedData.Progress progress) {
        if (!player.serverLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)) {
            // Fora do Mundo Antigo a espera é descartada; o contador da sessão fica.
            progress.nextHunter = 0L;
            return;
        }
        // Creative or spectator players keep the current nextHunter; it is neither reached nor
        // reset while they are in that mode.
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        // On the first eligible second in the Old World, the cooldown uses the current hunt count;
        // for example, 0 hunts gives 300 to 600 s.
        if (progress.nextHunter == 0L) {
            progress.nextHunter = progress.seconds + hunterCooldown(
                    player.getRandom(), progress.huntsSession);
        }
        if (progress.seconds < progress.nextHunter) {
            return;
        }
        boolean spawned = hunter(player);
        // On success, huntsSession is incremented before the cooldown is computed, so even the
        // first hunt adds 120 s (420 to 720 s); on failure it retries in 20 s.
        progress.nextHunter = progress.seconds + (spawned
                ? hunterCooldown(player.getRandom(), ++progress.huntsSession) : 20L);
    }

    /**
     * O ritmo da caçada: 5 a 10 minutos, mais 2 minutos por caçada da mesma
     * sessão, até no máximo 10 minutos a mais. O contador da sessão só volta a
     * zero no logout.
     */
    static int hunterCooldown(RandomSource random, int sessionHunts) {
        // Example: sessionHunts 3 gives 300 + 0..300 + 360, which is 660 to 960 s; from 5 hunts
        // on, it stays at 900 to 1200 s.
        return 300 + random.nextInt(301) + Math.min(sessionHunts, 5) * 120;
    }

    /**
     * Cria uma aparição agressiva a 16-24 blocos do jogador, até 8 blocos acima
     * ou abaixo dele, preferindo um ponto com caminho até ele.
     */
    private boolean hunter(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!canHostFigure(level, player)) {
            return false;
        }
        RandomSource random = player.getRandom();
        // Reserva: a figura com menos blocos sólidos entre ela e o jogador.
        Apparition fallback = null;
        int fallbackSolid = Integer.MAX_VALUE;
        // Computed once per call, so the below-player rule and the open-spot rule both compare
        // against the player's own sky access.
        boolean playerUnderground = !level.canSeeSky(player.blockPosition());
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            // 16 + nextInt(9) gives 16 to 24 blocks; the Y of horizontal is ignored and replaced
            // by the vertical search.
            double distance = 16 + random.nextInt(9);
            BlockPos horizontal = BlockPos.containing(player.getX() + Math.cos(angle) * distance,
                    0.0D, player.getZ() + Math.sin(angle) * distance);
            if (!withinPresenceChunks(player, horizontal) || !level.hasChunkAt(horizontal)) {
                continue;
            }
            BlockPos feet = null;
            // Search order is the player's Y first (checked twice, since dy 0 gives the same block
            // for both signs), then Y-1, Y+1, Y-2, Y+2 and so on out to ±8, always trying below
            // before above.
            for (int dy = 0; dy <= 8 && feet == null; dy++) {
                for (int sign = -1; sign <= 1; sign += 2) {
                    BlockPos candidate = new BlockPos(horizontal.getX(),
                            player.getBlockY() + dy * sign, horizontal.getZ());
                    if (standable(level, candidate)) {
                        feet = candidate;
                        break;
                    }
                }
            }
            if (feet == null) {
                continue;
            }
            Apparition figure = placeFacing(level, player, feet);
            if (figure == null) {
                continue;
            }
            // Nas primeiras 20 tentativas a figura não nasce à frente do olhar.
            Vec3 toFigure = figure.getEyePosition().subtract(player.getEyePosition()).normalize();
            // A dot above 0.30 means within about 72.5° of the look direction. From attempt 20 on
            // this rule is dropped, so a spot in view can still be used.
            if (attempt < 20 && player.getLookAngle().dot(toFigure) > 0.30D) {
                continue;
            }
            // Abaixo do jogador só vale com céu aberto ou com o jogador no subsolo.
            boolean skyAccess = level.canSeeSky(feet.above());
            if (!skyAccess && !playerUnderground && feet.getY() < player.getBlockY()) {
                continue;
            }
            // The first spot with a reached path spawns at once and ends the loop; no fallback is
            // considered after that.
            if (CaedesPath.search(level, feet, player.blockPosition(), 400, 32).reached()) {
                figure.beginHunter(player.getUUID());
                return level.addFreshEntity(figure);
            }
            // Sem caminho: vira reserva se o local for aberto (céu aberto, ou
            // subsolo na altura do jogador) e houver poucos sólidos no meio.
            boolean open = skyAccess
                    || (Math.abs(feet.getY() - player.getBlockY()) <= 4 && playerUnderground);
            int solid = CaedesPath.solidBetween(level, figure.getEyePosition(), player.getEyePosition());
            // Keeps the open spot with the fewest solid blocks on the eye-to-eye line, at most 6;
            // on a tie the earlier spot stays because the comparison is strict.
            if (open && solid <= 6 && solid < fallbackSolid) {
                fallback = figure;
                fallbackSolid = solid;
            }
        }
        // Only after all 32 attempts fail to find a reachable spot is the best fallback used.
        if (fallback == null) {
            return false;
        }
        fallback.beginHunter(player.getUUID());
        return level.addFreshEntity(fallback);
    }

    /**
     * Overworld presence cooldown bounds in minutes per stage; any other stage gives 0 for both
     * bounds.
     */
    static int presenceCooldownMinutes(int stage, boolean maximum) {
        return switch (stage) {
            case 0 -> maximum ? 18 : 10;
            case 1 -> maximum ? 14 : 8;
            case 2, 3, 4 -> maximum ? 10 : 5;
            default -> 0;
        };
    }

    /**
     * Turns minutes into seconds; for example, stage 1 gives 480 + nextInt(361), which is 480 to
     * 840 s. A 0 minimum returns 0 without touching the random source.
     */
    static int randomPresenceCooldown(RandomSource random, int stage) {
        int minMinutes = presenceCooldownMinutes(stage, false);
        int maxMinutes = presenceCooldownMinutes(stage, true);
        return minMinutes == 0 ? 0
                : minMinutes * 60 + random.nextInt((maxMinutes - minMinutes) * 60 + 1);
    }

    /** Cadência mais curta da presença no Mundo Antigo, em segundos. */
    static int randomBeforePresenceCooldown(RandomSource random, int stage) {
        int minimum = switch (stage) {
            case 0 -> 120;
            case 1 -> 90;
            case 2 -> 60;
            default -> 0;
        };
        int maximum = switch (stage) {
            case 0 -> 240;
            case 1 -> 180;
            case 2 -> 120;
            default -> 0;
        };
        // Stage 0 gives 120 + nextInt(121), which is 120 to 240 s; stages outside 0 to 2 return 0.
        return minimum == 0 ? 0
                : minimum + random.nextInt(maximum - minimum + 1);
    }

    /**
     * The Old World uses the shorter seconds table and the Overworld uses the minute table.
     */
    private static int randomPresenceCooldown(RandomSource random, int stage, boolean oldWorld) {
        return oldWorld ? randomBeforePresenceCooldown(random, stage)
                : randomPresenceCooldown(random, stage);
    }

    /**
     * Tries 32 spots 8 to 12 blocks behind the player, within ±25° of straight behind, and spawns
     * a stalker on the first spot that is standable, free of collisions and outside the player's
     * view.
     */
    private boolean stalker(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!canHostFigure(level, player)) {
            return false;
        }
        RandomSource random = player.getRandom();
        // The horizontal look is reversed. A near-vertical look leaves a near-zero vector, so +Z
        // is used in that case.
        Vec3 behind = new Vec3(player.getLookAngle().x, 0.0D, player.getLookAngle().z)
                .normalize().scale(-1.0D);
        if (behind.lengthSqr() < 0.01D) {
            behind = new Vec3(0.0D, 0.0D, 1.0D);
        }
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = Math.toRadians(random.nextInt(51) - 25);
            Vec3 guess = player.position().add(behind.yRot((float) angle).scale(8 + random.nextInt(5)));
            BlockPos horizontal = BlockPos.containing(guess);
            if (!withinPresenceChunks(player, horizontal) || !level.hasChunkAt(horizontal)) {
                continue;
            }
            BlockPos feet = null;
            // Vertical search runs from 3 below to 3 above the player, so the lowest standable
            // block wins.
            for (int dy = -3; dy <= 3; dy++) {
                BlockPos candidate = new BlockPos(horizontal.getX(), player.getBlockY() + dy, horizontal.getZ());
                if (standable(level, candidate)) {
                    feet = candidate;
                    break;
                }
            }
            // If no spot fits, the heightmap surface is tried, but only when it lies within 4
            // blocks of the player's Y.
            if (feet == null && Math.abs(level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, horizontal.getX(),
                    horizontal.getZ()) - player.getBlockY()) <= 4) {
                BlockPos surface = new BlockPos(horizontal.getX(), level.getHeight(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, horizontal.getX(),
                        horizontal.getZ()), horizontal.getZ());
                if (standable(level, surface)) {
                    feet = surface;
                }
            }
            if (feet == null) {
                continue;
            }
            Apparition figure = placeFacing(level, player, feet);
            if (figure == null) {
                continue;
            }
            Vec3 toFigure = figure.getEyePosition().subtract(player.getEyePosition()).normalize();
            // A dot above 0.15 is within about 81° of the look, so the stalker must appear roughly
            // beside or behind the player.
            if (player.getLookAngle().dot(toFigure) > 0.15D) {
                continue;
            }
            // nextInt(5) == 0 passes true to beginStalker for about one stalker in five.
            figure.beginStalker(player.getUUID(), random.nextInt(5) == 0);
            return level.addFreshEntity(figure);
        }
        return false;
    }

    /**
     * The presence, apparition, main-event and command thresholds all read this one stage index.
     */
    static int stage(HorrorSavedData.Progress p) {
        return ProgressionPhases.stageIndex(p);
    }

    /**
     * Half the time ambient dialogue is tried first. Otherwise, or if that fails, story dialogue
     * is tried, with ambient as the last fallback, so ambient can be tried twice in one call.
     */
    private void message(ServerPlayer player, HorrorSavedData.Progress p) {
        if (player.getRandom().nextBoolean() && DialogueLibrary.playAmbient(player, p, stage(p), scenes)) {
            return;
        }
        if (!DialogueLibrary.play(player, p, stage(p), scenes)) {
            DialogueLibrary.playAmbient(player, p, stage(p), scenes);
        }
    }

    private void sound(ServerPlayer player) {
        scenes.ambient(player);
    }

    /**
     * Example: MIN_INTERVAL 10 and MAX_INTERVAL 20 give 600 to 1200 s; a draw of 300 gives 900,
     * and a multiplier of 1.5 makes that 600, with the floor keeping it at 600 or more.
     * Multipliers below 1 count as 1, and a MAX below MIN fixes the interval at MIN.
     */
    private static void scheduleNextEvent(ServerPlayer p, HorrorSavedData.Progress progress) {
        int min = HorrorConfig.MIN_INTERVAL.get() * 60;
        int max = Math.max(min, HorrorConfig.MAX_INTERVAL.get() * 60);
        double multiplier = Math.max(1.0F, MindApi.eventRateMultiplier(p));
        progress.nextEvent = progress.seconds + Math.max(min,
                (int) Math.round((min + p.getRandom().nextInt(max - min + 1)) / multiplier));
    }

    /**
     * Shows a brief figure at a tunnel entrance when the player is along the tunnel, 5 to 10
     * blocks from the entrance and not facing it.
     */
    private boolean tunnelEncounter(ServerPlayer player, HorrorSavedData.Progress progress) {
        ServerLevel level = player.serverLevel();
        // && binds tighter than ||, so the cooldown applies in both allowed dimensions, and any
        // other dimension returns false.
        if (!level.dimension().equals(Level.OVERWORLD)
                && !level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL)
                || level.getGameTime() < progress.tunnelCooldownUntil) {
            return false;
        }
        if (LibrarySystem.isEventActive(player) || !EarlyPacing.available(player, EarlyPacing.FIGURE)) {
            return false;
        }
        TunnelSavedData tunnels = TunnelSavedData.get(player.server);
        TunnelSavedData.TunnelReference tunnel = tunnels.nearestAvailable(level,
                player.blockPosition(), 10);
        if (tunnel == null) {
            return false;
        }
        BlockPos entrance = tunnel.entrance();
        // O jogador precisa estar ao longo do túnel.
        if (!tunnels.isAlongTunnel(level, tunnel, player.blockPosition(), 1)) {
            return false;
        }
        Vec3 entranceCenter = Vec3.atCenterOf(entrance);
        // Só entre 5 e 10 blocos da entrada.
        double distanceSq = player.position().distanceToSqr(entranceCenter);
        if (distanceSq < 25.0D || distanceSq > 100.0D) {
            return false;
        }
        Vec3 towardEntrance = entranceCenter.subtract(player.getEyePosition()).normalize();
        // A dot above 0.68 means looking within about 47° of the entrance; the figure has to
        // appear where the player is not already looking.
        if (player.getLookAngle().dot(towardEntrance) > 0.68D) {
            return false;
        }
        // Sem hostis por perto e com a entrada livre sobre chão sólido.
        if (hostileNearby(level, player)
                || !level.hasChunkAt(entrance) || !level.hasChunkAt(tunnel.path())
                || !level.getBlockState(entrance).isAir()
                || !level.getBlockState(entrance.above()).isAir()
                || !level.getBlockState(entrance.below()).isCollisionShapeFullBlock(level, entrance.below())) {
            return false;
        }
        Apparition figure = LastSeen.APPARITION.get().create(level);
        if (figure == null) {
            return false;
        }
        // atan2(dz, dx) - 90 turns the direction from entrance to path into Minecraft yaw, where 0
        // faces +Z, so the figure faces into the tunnel.
        double yaw = Math.toDegrees(Math.atan2(tunnel.path().getZ() - entrance.getZ(),
                tunnel.path().getX() - entrance.getX())) - 90.0D;
        figure.moveTo(entrance.getX() + 0.5D, entrance.getY(), entrance.getZ() + 0.5D, (float) yaw, 0.0F);
        figure.setYHeadRot((float) yaw);
        figure.setYBodyRot((float) yaw);
        // A figure that collides or cannot be seen is dropped here, before the tunnel is used up.
        if (!level.noCollision(figure) || !player.hasLineOfSight(figure)) {
            return false;
        }
        // O túnel é consumido mesmo quando a chance de 75% falha.
        if (!tunnels.consume(level, tunnel)
                || player.getRandom().nextInt(100) >= 75) {
            return false;
        }
        figure.beginTunnelFlash(player.getUUID());
        if (!level.addFreshEntity(figure)) {
            return false;
        }
        EarlyPacing.record(player, EarlyPacing.FIGURE);
        // 3600 game ticks is three minutes at 20 ticks per second, measured in level game time
        // rather than Progress seconds.
        progress.tunnelCooldownUntil = level.getGameTime() + 3_600L;
        return true;
    }

    /**
     * Any living Enemy mob within 8 blocks of the player's box blocks the encounter.
     */
    private static boolean hostileNearby(ServerLevel level, ServerPlayer player) {
        return !level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(8.0D),
                mob -> mob.isAlive() && mob instanceof Enemy).isEmpty();
    }

    /**
     * Counts any living mob within radius of the player's box other than the given figure.
     */
    static boolean hasNearbyMob(ServerLevel level, ServerPlayer player, Apparition figure, double radius) {
        return !level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(radius),
                mob -> mob != figure && mob.isAlive()).isEmpty();
    }

    /**
     * Places an observing figure ahead of the player, off to the side of view: at stages 0 and 1
     * it is far and 50 to 70° off, and at higher stages nearer and 18 to 35° off.
     */
    private boolean apparition(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!canHostFigure(level, player)) {
            return false;
        }
        RandomSource random = player.getRandom();
        HorrorSavedData.Progress progress = HorrorSavedData.get(player.server).player(player.getUUID());
        int currentStage = stage(progress);
        // Distance bands: 48 to 72 blocks at stage 0, 28 to 44 at stage 1, and 22 to 34 above
        // that.
        int min = currentStage == 0 ? 48
                : currentStage == 1 ? 28 : 22;
        int max = currentStage == 0 ? 72
                : currentStage == 1 ? 44 : 34;
        // Direção horizontal do olhar do jogador.
        Vec3 forward = new Vec3(player.getLookAngle().x, 0.0D, player.getLookAngle().z).normalize();
        if (forward.lengthSqr() < 0.01D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        Apparition fallback = null;
        for (int attempt = 0; attempt < 32; attempt++) {
            int cone = currentStage <= 1 ? 50 + random.nextInt(21)
                    : 18 + random.nextInt(18);
            double angle = Math.toRadians(cone * (random.nextBoolean() ? 1 : -1));
            // Clamped to the presence range. A view distance of 4 gives 48, so stage 0 can only
            // use 48; below 4, every attempt is skipped at stage 0.
            int maxLoadedDistance = Math.max(0, player.server.getPlayerList().getViewDistance() * 16 - 16);
            int allowedMaxDistance = Math.min(max, maxLoadedDistance);
            if (allowedMaxDistance < min) {
                continue;
            }
            int distance = min + random.nextInt(allowedMaxDistance - min + 1);
            Vec3 candidate = player.position().add(forward.yRot((float) angle).scale(distance));
            BlockPos horizontal = BlockPos.containing(candidate);
            if (!withinPresenceChunks(player, horizontal) || !level.hasChunkAt(horizontal)) {
                continue;
            }
            int surface = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, horizontal.getX(), horizontal.getZ());
            // Primeiro a superfície, depois de 5 blocos abaixo a 5 acima do jogador.
            for (int yTry = 0; yTry < 12; yTry++) {
                int y = yTry == 0 ? surface : player.getBlockY() + yTry - 6;
                BlockPos feet = new BlockPos(horizontal.getX(), y, horizontal.getZ());
                if (!standable(level, feet)) {
                    continue;
                }
                Apparition figure = placeFacing(level, player, feet);
                if (figure == null) {
                    continue;
                }
                double viewDot = player.getLookAngle().dot(
                        figure.getEyePosition().subtract(player.getEyePosition()).normalize());
                // viewDot 0.34 to 0.65 is roughly 49° to 70° off the look, and 0.70 is about 46°.
                // The look includes pitch, so looking up or down changes which spots pass.
                if (!player.hasLineOfSight(figure)
                        || currentStage <= 1
                                && (viewDot < 0.34D || viewDot > 0.65D)
                        || currentStage >= 2 && viewDot < 0.70D) {
                    continue;
                }
                // observe runs before planCover, so a kept fallback is already observing the
                // player.
                figure.observe(player.getUUID());
                // Prefere uma figura que achou cobertura; a primeira sem ela fica de reserva.
                if (figure.planCover(player)) {
                    return spawnFigure(player, figure);
                }
                if (fallback == null) {
                    fallback = figure;
                }
            }
        }
        // Only the first figure without cover is kept, and it is spawned only if no figure found
        // cover in any attempt.
        return fallback != null && spawnFigure(player, fallback);
    }

    /**
     * Só no Overworld ou no Mundo Antigo, sem evento da biblioteca ativo e sem
     * outra aparição a 96 blocos do jogador.
     */
    static boolean canHostFigure(ServerLevel level, ServerPlayer player) {
        // The 96-block check uses an inflated box, so along diagonals it reaches farther than 96
        // blocks.
        return (level.dimension().equals(Level.OVERWORLD)
                        || level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL))
                && !LibrarySystem.isEventActive(player)
                && level.getEntitiesOfClass(Apparition.class, player.getBoundingBox().inflate(96.0D)).isEmpty();
    }


    /** Chão sólido embaixo e espaço vazio para os pés e a cabeça. */
    static boolean standable(ServerLevel level, BlockPos feet) {
        // Only a full collision block counts as floor, so slabs and stairs do not; light blocks
        // count as empty space for feet and head.
        return level.isInWorldBounds(feet)
                && level.isInWorldBounds(feet.above())
                && level.getBlockState(feet.below()).isCollisionShapeFullBlock(level, feet.below())
                && empty(level.getBlockState(feet))
                && empty(level.getBlockState(feet.above()));
    }

    /** Ar ou bloco de luz contam como vazio. */
    static boolean empty(BlockState state) {
        return state.isAir() || state.is(Blocks.LIGHT);
    }

    /**
     * Builds a figure centred on the block and turned toward the player without adding it to the
     * level; null means creation failed or the figure would collide.
     */
    private static Apparition placeFacing(ServerLevel level, ServerPlayer player, BlockPos feet) {
        Apparition figure = LastSeen.APPARITION.get().create(level);
        if (figure == null) {
            return null;
        }
        // Yaw from the figure's centre (feet + 0.5) to the player via atan2(dz, dx) - 90.
        double yaw = Math.toDegrees(Math.atan2(
                player.getZ() - feet.getZ() - 0.5D, player.getX() - feet.getX() - 0.5D)) - 90.0D;
        figure.moveTo(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D, (float) yaw, 0.0F);
        figure.setYHeadRot((float) yaw);
        figure.setYBodyRot((float) yaw);
        return level.noCollision(figure) ? figure : null;
    }

    /** Dentro da distância de visão do servidor, menos um chunk. */
    static boolean withinPresenceChunks(ServerPlayer player, BlockPos pos) {
        // A view distance of 10 gives 144 blocks; the long cast keeps the square from overflowing
        // int.
        int maxDistance = Math.max(0, player.server.getPlayerList().getViewDistance() * 16 - 16);
        return player.blockPosition().distSqr(pos) <= (long) maxDistance * maxDistance;
    }

    private boolean spawnFigure(ServerPlayer player, Apparition figure) {
        return player.serverLevel().addFreshEntity(figure);
    }

    /**
     * Clears every running system and zeroes the tick counters, so the next server session starts
     * its cadences from zero.
     */
    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        scenes.clear();
        friends.clear(event.getServer());
        MobCorruption.revertAll();
        MobCorruptionDirector.clear();
        ambient.clear();
        ticks = 0;
        tunnelPollTicks = 0;
        mineTicks = 0;
    }

    /** Registra os blocos quebrados pelo jogador para os eventos ambientes. */
    @SubscribeEvent
    public void blockMined(BlockEvent.BreakEvent event) {
        // Cancelled breaks are ignored; ambient events get the break together with the level's
        // game time.
        if (!event.isCanceled() && event.getPlayer() instanceof ServerPlayer player) {
            ambient.recordBreak(player, player.serverLevel().getGameTime());
        }
    }

    /**
     * A non-null failure message wins: it is sent as a failure and the command returns 0;
     * otherwise the success text is sent and it returns 1.
     */
    private static int friendTest(CommandSourceStack source, String failure, String success) {
        if (failure != null) {
            source.sendFailure(Component.literal(failure));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(success), false);
        return 1;
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        // LastSeen.DEV decides whether the test tree is built or only the creature commands.
        event.getDispatcher().register(buildCommands(LastSeen.DEV));
    }

    /** Os comandos de teste só existem em desenvolvimento. */
    LiteralArgumentBuilder<CommandSourceStack> buildCommands(boolean development) {
        // Outside development only the creature commands are exposed.
        if (!development) {
            return Commands.literal("horror")
                    .requires(source -> source.hasPermission(2))
                    .then(CreatureCommands.build());
        }
        // The development tree adds status, the test subcommands, stage and resume, plus
        // subcommands from other registrars, all behind permission level 2.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("horror")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("status").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    HorrorSavedData.Progress p = HorrorSavedData.get(player.server).player(player.getUUID());
                    // Shows minutes played and seconds until nextEvent, clamped at 0; outside the
                    // narrative phase it reports that no event is scheduled.
                    ctx.getSource().sendSuccess(() -> Component.literal(ProgressionPhases.statusText(p)
                            + " | Tempo: " + (p.seconds / 60) + " min | Próximo evento: "
                            + (ProgressionPhases.narrativeActive(p)
                                    ? p.nextEvent == 0L ? "aguardando início"
                                            : Math.max(0L, p.nextEvent - p.seconds) + " s"
                                    : "nenhum (fase 0)")), false);
                    return 1;
                }))
                .then(Commands.literal("test")
                        .then(Commands.literal("davi").executes(ctx -> friendTest(ctx.getSource(),
                                friends.startDavi(ctx.getSource().getPlayerOrException()),
                                "Davi está minerando por perto; aproxime-se (10 blocos) ou olhe para ele.")))
                        .then(Commands.literal("lia").executes(ctx -> friendTest(ctx.getSource(),
                                friends.startLia(ctx.getSource().getPlayerOrException(), true),
                                "Lia está colhendo em uma vila; aproxime-se (12 blocos) ou olhe para ela.")))
                        .then(Commands.literal("rafa").executes(ctx -> friendTest(ctx.getSource(),
                                friends.startRafaFar(ctx.getSource().getPlayerOrException(), true),
                                "Rafa_07 está ao longe, olhando para você; chegue a 40 blocos ou espere 20 s.")))
                        .then(RemnantDirector.testCommand())
                        .then(Commands.literal("davilost").executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            HorrorSavedData data = HorrorSavedData.get(player.server);
                            HorrorSavedData.Progress progress = data.player(player.getUUID());
                            boolean ok = ProgressionPhases.playDaviLost(player, progress, scenes);
                            ctx.getSource().sendSuccess(() -> Component.literal(ok
                                    ? "Conversa do Davi perdido iniciada; casa com fragmento marcada "
                                            + "(primeiro baú aberto nela dá 1 Forgotten Fragment)."
                                    : "Nenhuma casa abandonada encontrada em ~100 chunks (Overworld)."), false);
                            return ok ? 1 : 0;
                        }))
                        .then(Commands.literal("message").executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            HorrorSavedData data = HorrorSavedData.get(player.server);
                            message(player, data.player(player.getUUID()));
                            data.setDirty();
                            return 1;
                        }))
                        .then(Commands.literal("sound").executes(ctx -> {
                            sound(ctx.getSource().getPlayerOrException());
                            return 1;
                        }))
                        .then(Commands.literal("steps").executes(ctx -> {
                            scenes.footsteps(ctx.getSource().getPlayerOrException());
                            return 1;
                        }))
                        .then(Commands.literal("blocks").executes(ctx -> {
                            scenes.breaking(ctx.getSource().getPlayerOrException());
                            return 1;
                        }))
                        .then(Commands.literal("night").executes(ctx -> {
                            boolean ok = scenes.nightEncounter(ctx.getSource().getPlayerOrException());
                            ctx.getSource().sendSuccess(() -> Component.literal(ok
                                    ? "Combate distante iniciado; procure os restos na direção do som."
                                    : "Use à noite no Overworld, sob um teto sólido (casa ou caverna), "
                                            + "com terreno seguro e um ponto oculto por perto."), false);
                            return ok ? 1 : 0;
                        }))
                        .then(Commands.literal("apparition").executes(ctx -> {
                            boolean ok = apparition(ctx.getSource().getPlayerOrException());
                            ctx.getSource().sendSuccess(() -> Component.literal(ok
                                    ? "Aparição criada na periferia da visão."
                                    : "Sem local visível e seguro na faixa de presença desta fase."), false);
                            return ok ? 1 : 0;
                        }))
                        .then(Commands.literal("caedes").executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            int currentStage = stage(HorrorSavedData.get(player.server).player(player.getUUID()));
                            // Uses the same choice as the presence schedule: a stalker at stage 2,
                            // an apparition otherwise.
                            boolean ok = currentStage == 2 ? stalker(player) : apparition(player);
                            ctx.getSource().sendSuccess(() -> Component.literal(ok
                                    ? "Teste da aparição iniciado na fase atual."
                                    : "Sem local carregado e seguro para o teste da aparição nesta dimensão."), false);
                            return ok ? 1 : 0;
                        }))
                        .then(Commands.literal("hunter").executes(ctx -> {
                            boolean ok = hunter(ctx.getSource().getPlayerOrException());
                            ctx.getSource().sendSuccess(() -> Component.literal(ok
                                    ? "Aparição agressiva criada; acerte-o para dissipá-lo."
                                    : "Sem local carregado e seguro, ou outra aparição por perto."), false);
                            return ok ? 1 : 0;
                        }))
                        .then(Commands.literal("mob")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    boolean ok = MobCorruptionDirector.testCorrupt(player);
                                    ctx.getSource().sendSuccess(() -> Component.literal(ok
                                            ? "A mob is being corrupted (3 s). It reverts by itself; use /horror test mob revert to end it now."
                                            : "Could not start a corruption here (a cow could not be placed)."), false);
                                    return ok ? 1 : 0;
                                })
                                .then(Commands.literal("revert").executes(ctx -> {
                                    int n = MobCorruptionDirector.testRevert(
                                            ctx.getSource().getPlayerOrException());
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            n + " corrupted mob(s) reverting."), false);
                                    return n;
                                }))))
                .then(Commands.literal("stage")
                        .then(Commands.argument("number", IntegerArgumentType.integer(1, 4)).executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            HorrorSavedData data = HorrorSavedData.get(player.server);
                            data.player(player.getUUID()).forcedStage =
                                    IntegerArgumentType.getInteger(ctx, "number") - 1;
                            data.setDirty();
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Estágio de teste definido. Use /horror resume para voltar à progressão natural."), false);
                            return 1;
                        })))
                .then(Commands.literal("resume").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    HorrorSavedData data = HorrorSavedData.get(player.server);
                    data.player(player.getUUID()).forcedStage = -1;
                    data.setDirty();
                    ctx.getSource().sendSuccess(() -> Component.literal("Progressão natural retomada."), false);
                    return 1;
                }));
        // Other systems add their subcommands under the same root, after the built-in ones.
        TunnelCommands.register(root);
        LibraryCommands.register(root);
        EscapeCorridor.register(root);
        FinaleDirector.register(root);
        DaviMine.register(root);
        DreamCommands.register(root, dreams);
        root.then(CreatureCommands.build());
        ShowcaseBuilder.commands(root);
        return root;
    }

}
