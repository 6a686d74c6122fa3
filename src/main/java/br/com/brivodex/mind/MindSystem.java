/*
 * Tracks per-player fatigue and sanity on the server and turns them into effects: slower walking,
 * slower mining at stage 3, client blinks, delayed teleports to a nearby spot and forced dreams.
 * Event handlers feed a per-player Runtime held in a static map by UUID. The player tick advances
 * that Runtime's tick counter and runs pending actions when they come due. Every 20 ticks it calls
 * tickSecond, which steps the persistent MindData, refreshes the speed modifier, schedules blinks
 * and actions, and syncs to the client. Runtime is dropped on login, logout and respawn and
 * rebuilt fresh on next use, while MindData stays on the player.
 */
package br.com.brivodex.mind;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class MindSystem {
    /**
     * Minimum tick spacing between unforced syncs whose only reason is a sanity or fatigue change;
     * a cozy or recovering change ignores it.
     */
    static final int SYNC_GAP = 40;
    static final float SYNC_SANITY_STEP = 0.25f;
    /**
     * Equals 1/64, so fatigue must move at least that much between sends, for example from 0.5 to
     * 0.515625.
     */
    static final float SYNC_FATIGUE_STEP = 0.015625f;
    /**
     * 200 player ticks, that is 10 seconds at 20 ticks per second, after damage before
     * safetyProblem stops reporting hurt.
     */
    static final int HURT_QUIET_TICKS = 200;
    static final int HOSTILE_RADIUS = 12;
    static final int ACTION_DELAY = 10;
    /**
     * Used by runPending. A refused forced dream sets exhaustedSeconds to the threshold minus this
     * value, so the threshold is reached again after 60 more handled seconds at full fatigue.
     */
    static final int FORCED_RETRY_SECONDS = 60;
    static final int DISPLACE_MIN_SECONDS = 480;
    static final int DISPLACE_MAX_SECONDS = 900;
    static final int RECHECK_SECONDS = 30;
    /**
     * Cap of the shock pool in takeShockBudget; the pool refills by one unit per 20 game ticks.
     */
    static final float SHOCK_BUDGET = 30f;

    /**
     * Order matters: stepSanity gives the flat mood bonus to every value from COZY_FISHING upward.
     * Fishing, pets and music earn it, and the campfire value does not.
     */
    public static final byte COZY_NONE = 0;
    public static final byte COZY_CAMPFIRE = 1;
    public static final byte COZY_FISHING = 2;
    public static final byte COZY_PET = 3;
    public static final byte COZY_MUSIC = 4;

    /**
     * Added with ADD_MULTIPLIED_TOTAL, so stage 2 multiplies movement speed by 0.92 and stage 3 by
     * 0.85.
     */
    static final float STAGE2_SPEED = -0.08f;
    static final float STAGE3_SPEED = -0.15f;
    /**
     * Multiplier for block breaking speed at fatigue stage 3, which cuts mining speed by 20
     * percent.
     */
    static final float STAGE3_BREAK = 0.8f;

    /**
     * Transient per-player state held only in memory. The tick field counts this player's ticks,
     * not world time, and second counts the 20-tick intervals handled by tickSecond.
     */
    static final class Runtime {
        long tick;
        /**
         * Tick stamps start far in the past so that, on a fresh Runtime, the recent-break,
         * recent-hurt, sync-gap and cozy-message checks all see them as stale.
         */
        long lastBreakTick = -100_000L;
        long lastHurtTick = -100_000L;
        long second;
        long lastSyncTick = -100_000L;
        float shockBudget = SHOCK_BUDGET;
        /**
         * Long.MIN_VALUE marks that no shock has been taken yet, which makes takeShockBudget start
         * from a full pool.
         */
        long shockTime = Long.MIN_VALUE;
        /**
         * NaN means nothing has been sent yet, which sync treats as a reason to send.
         */
        float sentSanity = Float.NaN;
        float sentFatigue = Float.NaN;
        boolean recovering;
        boolean sentRecovering;
        /**
         * tickSecond folds this flag into recovering and then clears it, so a raised flag counts
         * for one second only.
         */
        boolean gained;
        byte cozy;
        byte sentCozy;
        long lastCozyMessage = -100_000L;
        long nextMeal = Long.MIN_VALUE;
        long nextMemory = Long.MIN_VALUE;
        long lastHelperMessage = Long.MIN_VALUE;
        final ArrayDeque<Long> harvests = new ArrayDeque<>();
        final List<MindHelpers.Harvest> pendingHarvests = new ArrayList<>();
        // movimento
        long nextBlink = -1L;
        long nextDisplace = -1L;
        int blinkStage = -1;
        /**
         * Holds the player's position from each of the last ten handled seconds, oldest first;
         * movementDirection measures against the oldest one.
         */
        final ArrayDeque<Vec3> trail = new ArrayDeque<>();
        /**
         * Actions waiting for their due tick. runPending removes each one once it is due, whether
         * or not it actually runs.
         */
        final List<Pending> pending = new ArrayList<>();
    }

    private enum Action {
        DISPLACE,
        DREAM
    }

    /**
     * The target is set for DISPLACE and null for DREAM.
     */
    private record Pending(Action action, long dueTick, BlockPos target) {
    }

    /**
     * Keyed by UUID. runtime() recreates a missing entry on demand, so removing an entry acts as a
     * reset.
     */
    private static final Map<UUID, Runtime> RUNTIME = new HashMap<>();

    static Runtime runtime(Player player) {
        return RUNTIME.computeIfAbsent(player.getUUID(), id -> new Runtime());
    }

    public static byte cozy(Player player) {
        return runtime(player).cozy;
    }

    public static boolean isRecovering(Player player) {
        return runtime(player).recovering;
    }

    static MindData data(Player player) {
        return player.getData(MindRegistry.DATA.get());
    }

    /**
     * Grants at most the remaining shock budget and spends it. The pool refills at one unit per 20
     * game ticks since the last call, capped at SHOCK_BUDGET, and resets to full on first use or
     * if game time went backwards. Example: taking 20 from 30 leaves 10; 100 ticks later the pool
     * is 10 + 5 = 15, so asking for 20 grants 15 and leaves 0.
     */
    static float takeShockBudget(ServerPlayer player, float amount) {
        Runtime runtime = runtime(player);
        long now = player.level().getGameTime();
        if (runtime.shockTime == Long.MIN_VALUE || now < runtime.shockTime) {
            runtime.shockBudget = SHOCK_BUDGET;
        } else {
            runtime.shockBudget = Math.min(SHOCK_BUDGET,
                    runtime.shockBudget + (now - runtime.shockTime) / 20f);
        }
        runtime.shockTime = now;
        float granted = Math.min(amount, runtime.shockBudget);
        runtime.shockBudget -= granted;
        return granted;
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Only the server side runs this logic; client ticks are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            Runtime runtime = runtime(player);
            runtime.tick++;
            // Pending actions are checked every tick, so they fire on their exact due tick rather
            // than on the next second.
            if (!runtime.pending.isEmpty()) {
                runPending(player, runtime);
            }
            // Every 20th counted tick runs the once-per-second update, so second advances at one
            // twentieth the rate of tick.
            if (runtime.tick % 20L == 0L) {
                tickSecond(player);
            }
        }
    }

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            // Records the break in the player's own tick count; tickSecond treats a break within
            // the last 100 ticks as exertion.
            runtime(player).lastBreakTick = runtime(player).tick;
        }
    }

    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // cansaço no stage 3 deixa a mineração mais lenta
        if (!MindConfig.enabled()
                || MindApi.fatigueStage(event.getEntity()) < 3) {
            return;
        }
        // congelado não sofre a penalidade
        if (event.getEntity() instanceof ServerPlayer p && MindApi.hooks().frozen(p)) {
            return;
        }
        // For example, a speed of 10 becomes 8.
        event.setNewSpeed(event.getNewSpeed() * STAGE3_BREAK);
    }

    @SubscribeEvent
    public void onHurt(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Stamps the damage so safetyProblem reports hurt for the next HURT_QUIET_TICKS ticks.
            runtime(player).lastHurtTick = runtime(player).tick;
        }
    }

    @SubscribeEvent
    public void onSleepFinished(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        for (ServerPlayer player : level.players()) {
            // Only players who slept long enough to count for the night skip get the sleep credit.
            if (player.isSleeping() && player.isSleepingLongEnough()) {
                MindApi.slept(player, 0f, 15f);
            }
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A fresh Runtime followed by a forced sync sends the client the full state on join,
            // whatever was sent before.
            RUNTIME.remove(player.getUUID());
            giveNote(player);
            changed(player);
        }
    }

    private static void giveNote(ServerPlayer player) {
        // The noteGiven flag lives in MindData, so each player gets the note once, not on every
        // login.
        if (!MindConfig.enabled() || data(player).noteGiven) {
            return;
        }
        List<String> pages = List.of(
                "hey. if youre reading this you just got here. a few things i wish someone had told me.",
                "you get tired here. like, really tired. sleep in a bed when you can. stay up too long and everything gets slow and blurry. once i blinked and woke up somewhere else.",
                "the dark gets to you too. caves, nights alone, seeing stuff that isnt there. sunlight helps. torches help. sitting by a campfire helps more than youd think.",
                "make a pocket watch if you can. clock in the middle, diamonds on the sides, iron in the corners.\n\nthe hand is how tired you are. the face is how your head is doing. white is good, red is bad. if it goes dark, stop and rest.",
                "tea helps. a bottle, sugar cane and sugar. sometimes theres pills in old chests too. no idea who leaves them there.",
                "and keep a light on. please."
        );
        ItemStack note = new ItemStack(Items.WRITTEN_BOOK);
        note.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough("note"),
                "?",
                0,
                pages.stream().map(text -> Filterable.passThrough(Component.literal(text))).toList(),
                true));
        // When the inventory is full, add fails and the book is dropped at the player instead.
        if (!player.getInventory().add(note)) {
            player.drop(note, false);
        }
        data(player).noteGiven = true;
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Discards the transient state, including any pending actions and the trail.
        RUNTIME.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clears queued actions and timers from the previous life. It then raises sanity to at
            // least the respawn floor and restarts the exhaustion count.
            RUNTIME.remove(player.getUUID());
            MindData data = data(player);
            data.sanity = Math.max(data.sanity, MindLogic.RESPAWN_SANITY);
            data.exhaustedSeconds = 0;
            changed(player);
        }
    }

    @SubscribeEvent
    public void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // colheitas pendentes da dimensão antiga são descartadas
            runtime(player).pendingHarvests.clear();
            // Refreshes the modifier and forces a sync after the move.
            changed(player);
        }
    }

    /**
     * Reapplies the speed modifier and sends state unconditionally. Used after events that change
     * the player outside the regular per-second step.
     */
    static void changed(ServerPlayer player) {
        applyModifiers(player);
        sync(player, true);
    }

    /**
     * Runs once per 20 player ticks. It picks the current cozy source, steps fatigue and sanity
     * while awake, and counts seconds spent at full fatigue. It then refreshes the speed modifier,
     * records the trail, schedules blinks and displacement while awake, and syncs if needed.
     */
    static void tickSecond(ServerPlayer player) {
        Runtime runtime = runtime(player);
        runtime.second++;
        // When the system is off, the player is dead or spectating, or a hook freezes them, every
        // effect stops and the per-second flags are cleared; second still advances.
        if (!MindConfig.enabled() || !player.isAlive() || player.isSpectator()
                || MindApi.hooks().frozen(player)) {
            runtime.cozy = COZY_NONE;
            runtime.recovering = false;
            runtime.gained = false;
            sync(player, false);
            // desligado ou congelado: tira a lentidão de cansaço
            clearModifiers(player);
            return;
        }
        MindHooks hooks = MindApi.hooks();
        MindData data = data(player);
        ServerLevel level = player.serverLevel();
        float sanityBefore = data.sanity;
        byte previousCozy = runtime.cozy;
        runtime.cozy = cozySource(player);
        // The action bar hint shows when the source changes and otherwise repeats every 20 seconds
        // while the source holds.
        if (runtime.cozy != COZY_NONE
                && (previousCozy != runtime.cozy || runtime.second - runtime.lastCozyMessage >= 20L)) {
            String key = switch (runtime.cozy) {
                case COZY_CAMPFIRE -> "campfire";
                case COZY_FISHING -> "fishing";
                case COZY_PET -> "pet";
                default -> "music";
            };
            player.displayClientMessage(Component.translatable(Mind.key("cozy." + key))
                    .withStyle(ChatFormatting.GRAY), true);
            runtime.lastCozyMessage = runtime.second;
        }
        // Sleeping players keep their fatigue and sanity unchanged here.
        if (!player.isSleeping()) {
            // sprint ou quebra recente cansa mais rápido
            boolean exerting = player.isSprinting()
                    || runtime.tick - runtime.lastBreakTick < 100L;
            // The exerting check counts a break within the last 100 player ticks, which is five
            // seconds.
            data.fatigue = MindLogic.stepFatigue(data.fatigue, 1f,
                    MindConfig.fatigueFullMinutes(), exerting);
            stepSanity(player, data, level, hooks);
        }
        // Recovering is true if sanity rose during this second or the gained flag was raised since
        // the last second.
        runtime.recovering = data.sanity > sanityBefore || runtime.gained;
        runtime.gained = false;
        int stage = MindLogic.fatigueStage(data.fatigue);
        // Counts consecutive seconds at full fatigue. Any drop below 1 resets it, which restarts
        // the forced dream countdown.
        data.exhaustedSeconds = data.fatigue >= 1f ? data.exhaustedSeconds + 1 : 0;
        applyModifiers(player);
        runtime.trail.addLast(player.position());
        // Capped at ten entries, so the oldest entry is nine handled seconds older than the
        // newest.
        while (runtime.trail.size() > 10) {
            runtime.trail.removeFirst();
        }
        // Blinks and displacement are not scheduled while asleep, so their timers keep their old
        // values until the player wakes.
        if (!player.isSleeping()) {
            blinks(player, runtime, stage);
            displacement(player, runtime, data, stage);
        }
        sync(player, false);
    }

    /**
     * Computes this second's sanity change from where the player stands. The drain comes from
     * darkness (light 4 or less), being below Y 50 without sky view, fatigue stage, and rain at
     * night under open sky. It is scaled by the config multiplier and by a hook multiplier floored
     * at zero. Daylight under the sky and light of 12 or more feed recovery.
     */
    private static void stepSanity(ServerPlayer player, MindData data,
                                   ServerLevel level, MindHooks hooks) {
        BlockPos eyePos = BlockPos.containing(player.getEyePosition());
        int light = level.getMaxLocalRawBrightness(eyePos);
        boolean sky = level.dimensionType().hasSkyLight() && level.canSeeSky(eyePos);
        boolean deep = level.dimensionType().hasSkyLight()
                && !level.canSeeSky(eyePos) && player.getY() < 50;
        boolean exposed = level.dimensionType().hasSkyLight()
                && sky && level.isRaining() && !level.isDay();
        float drain = MindLogic.drainPerMinute(
                light <= 4, deep, MindLogic.fatigueStage(data.fatigue), exposed)
                * MindConfig.drainMultiplier()
                * Math.max(0f, hooks.sanityDrainMultiplier(player));
        float recovery = MindLogic.recoveryPerMinute(sky && level.isDay(), light >= 12);
        // The campfire rate applies only while sanity is below CAMPFIRE_CAP and a lit campfire is
        // within the default radius. Otherwise fishing, a pet or music give a mood of 1, using the
        // cozy value already set this second.
        boolean safeZone = data.sanity < MindLogic.CAMPFIRE_CAP
                && nearLitCampfire(level, player.getX(), player.getY(), player.getZ());
        byte cozy = runtime(player).cozy;
        float mood = safeZone ? MindLogic.CAMPFIRE_PER_MINUTE : (cozy >= COZY_FISHING ? 1f : 0f);
        data.sanity = MindLogic.stepSanity(data.sanity, drain, recovery, mood, 1f);
    }

    /** Fonte de calma atual: fogueira acesa, pesca, pet próprio por perto ou música. */
    private static byte cozySource(ServerPlayer player) {
        // Checks run in a fixed priority: a lit campfire within 4 blocks beats fishing, which
        // beats pets, which beat music.
        if (nearLitCampfire(player.level(), player.getX(), player.getY(), player.getZ(), 4)) {
            return COZY_CAMPFIRE;
        }
        if (player.fishing != null) {
            return COZY_FISHING;
        }
        // The box inflated by 5 only narrows the search. The squared distance limit of 25 keeps
        // pets within 5 blocks, and only living, tame pets owned by this player count.
        List<TamableAnimal> pets = player.level().getEntitiesOfClass(TamableAnimal.class,
                player.getBoundingBox().inflate(5),
                pet -> pet.isAlive() && pet.isTame()
                        && pet.isOwnedBy(player) && pet.distanceToSqr(player) <= 25);
        if (!pets.isEmpty()) {
            return COZY_PET;
        }
        return MindHelpers.nearMusic(player) ? COZY_MUSIC : COZY_NONE;
    }

    static boolean nearLitCampfire(Level level, double x, double y, double z) {
        return nearLitCampfire(level, x, y, z, MindLogic.CAMPFIRE_RADIUS);
    }

    /**
     * Scans a sphere of block centers around the point for a lit campfire. Columns outside the
     * horizontal circle are skipped before any block lookup, columns whose chunk is not loaded are
     * skipped, and the vertical range is clamped to the build limits. Example with radius 4 and
     * the point at a block center: the limit is 16, so a column 4 blocks east passes with flat
     * equal to 16, and in that column only the block at the same height is then within range.
     */
    private static boolean nearLitCampfire(Level level, double x, double y, double z, int radius) {
        double limit = (double) radius * radius;
        int centerX = Mth.floor(x);
        int centerY = Mth.floor(y);
        int centerZ = Mth.floor(z);
        int bottom = Math.max(level.getMinBuildHeight(), centerY - radius);
        int top = Math.min(level.getMaxBuildHeight() - 1, centerY + radius);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int bx = centerX - radius; bx <= centerX + radius; bx++) {
            double dx = bx + 0.5 - x;
            for (int bz = centerZ - radius; bz <= centerZ + radius; bz++) {
                double dz = bz + 0.5 - z;
                double flat = dx * dx + dz * dz;
                if (flat > limit) {
                    continue;
                }
                at.set(bx, centerY, bz);
                // The chunk is tested once per column at the center height, since x and z alone
                // decide the chunk.
                if (!level.hasChunkAt(at)) {
                    continue;
                }
                for (int by = bottom; by <= top; by++) {
                    double dy = by + 0.5 - y;
                    if (flat + dy * dy > limit) {
                        continue;
                    }
                    at.setY(by);
                    if (CampfireBlock.isLitCampfire(level.getBlockState(at))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ===== movimento: pisca e deslocamento (stage 2+)

    private static void blinks(ServerPlayer player, Runtime runtime, int stage) {
        // Below stage 2, or with blinks off, the schedule is cleared so it restarts on the next
        // qualifying second.
        if (stage < 2 || !MindConfig.blink()) {
            runtime.blinkStage = -1;
            runtime.nextBlink = -1L;
            return;
        }
        RandomSource random = player.getRandom();
        // Entering a new stage, or starting fresh, only schedules the next blink and does not
        // blink this second. Stage 2 waits 90 to 150 seconds, and stage 3 or above waits 35 to 70.
        if (runtime.blinkStage != stage || runtime.nextBlink < 0L) {
            runtime.blinkStage = stage;
            runtime.nextBlink = runtime.second + (stage == 2
                    ? between(random, 90, 150)
                    : between(random, 35, 70));
            return;
        }
        if (runtime.second < runtime.nextBlink) {
            return;
        }
        // pisca e agenda o próximo
        MindBlinkPayload.send(player, MindBlinkPayload.SHORT_IN, MindBlinkPayload.SHORT_HOLD, MindBlinkPayload.SHORT_OUT);
        runtime.nextBlink = runtime.second + (stage == 2
                ? between(random, 90, 150)
                : between(random, 35, 70));
    }

    /**
     * Runs two schedules. At stage 3 or above with displacement enabled, a countdown of 480 to 900
     * seconds leads to beginDisplacement, and leaving that state clears the countdown. Separately,
     * a forced dream is queued once fatigue has stayed at 1 for forcedDreamMinutes, unless one is
     * already pending or a hook or the safety check refuses.
     */
    private static void displacement(ServerPlayer player, Runtime runtime, MindData data, int stage) {
        RandomSource random = player.getRandom();
        if (stage >= 3 && MindConfig.displacement()) {
            if (runtime.nextDisplace < 0L) {
                // primeira contagem logo após entrar no stage do efeito
                runtime.nextDisplace = runtime.second
                        + between(random, DISPLACE_MIN_SECONDS, DISPLACE_MAX_SECONDS);
            } else if (runtime.second >= runtime.nextDisplace) {
                Result result = beginDisplacement(player);
                // bloqueado tenta de novo logo; senão sorteia o próximo intervalo
                runtime.nextDisplace = runtime.second + (result == Result.BLOCKED
                        ? RECHECK_SECONDS
                        : between(random, DISPLACE_MIN_SECONDS, DISPLACE_MAX_SECONDS));
            }
        } else {
            runtime.nextDisplace = -1L;
        }

        // Example: with forcedDreamMinutes at 5, the threshold is 300 consecutive seconds at full
        // fatigue.
        int forcedDreamSeconds = MindConfig.forcedDreamMinutes() * 60;
        if (MindConfig.forcedDream()
                && data.fatigue >= 1f
                && data.exhaustedSeconds >= forcedDreamSeconds
                && !hasPending(runtime, Action.DREAM)
                && MindApi.hooks().allowsForcedDream(player)
                && safetyProblem(player, runtime) == null) {
            // The dream is queued ACTION_DELAY ticks ahead with the same long blink used for
            // displacement. While it waits, hasPending stops later seconds from queueing a second
            // one.
            runtime.pending.add(new Pending(Action.DREAM,
                    runtime.tick + ACTION_DELAY, null));
            MindBlinkPayload.send(player, ACTION_DELAY, MindBlinkPayload.LONG_HOLD, ACTION_DELAY);
        }
    }

    private static boolean hasPending(Runtime runtime, Action action) {
        for (Pending item : runtime.pending) {
            if (item.action == action) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inclusive on both ends, so between(random, 90, 150) picks from 61 values; max must be at
     * least min.
     */
    private static int between(RandomSource random, int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    enum Result {
        STARTED,
        NO_SPOT,
        BLOCKED
    }

    /** Motivo pelo qual deslocar ou forçar sono agora não é seguro, ou null. */
    static String safetyProblem(ServerPlayer player, Runtime runtime) {
        // Checks run in order and the first failure names the reason. The order is: not the
        // Overworld, a hook veto, any unsteady movement state or item use, damage in the last 200
        // ticks, then any living hostile mob within 12 blocks of the bounding box.
        if (!player.serverLevel().dimension().equals(Level.OVERWORLD)) {
            return "dimension";
        }
        if (!MindApi.hooks().allowsDisplacement(player)) {
            return "host";
        }
        if (!player.onGround() || player.isInWaterOrBubble()
                || player.isSwimming() || player.getAbilities().flying
                || player.isPassenger() || player.isFallFlying() || player.isSleeping()
                || player.isDeadOrDying()) {
            return "movement";
        }
        if (player.isUsingItem() || player.isBlocking()) {
            return "movement";
        }
        if (runtime.tick - runtime.lastHurtTick < HURT_QUIET_TICKS) {
            return "hurt";
        }
        AABB area = player.getBoundingBox().inflate(HOSTILE_RADIUS);
        if (!player.serverLevel().getEntitiesOfClass(Mob.class, area,
                mob -> mob instanceof Enemy && mob.isAlive()).isEmpty()) {
            return "hostile";
        }
        return null;
    }

    /**
     * Called by the per-second countdown and callable directly. An already queued displacement or
     * an unsafe moment gives BLOCKED, and no spot from SafeSpot gives NO_SPOT. Otherwise the
     * target is queued ACTION_DELAY ticks ahead behind a long blink.
     */
    static Result beginDisplacement(ServerPlayer player) {
        Runtime runtime = runtime(player);
        if (hasPending(runtime, Action.DISPLACE)) {
            return Result.BLOCKED;
        }
        if (safetyProblem(player, runtime) != null) {
            return Result.BLOCKED;
        }
        BlockPos target = SafeSpot.find(player.serverLevel(), player.position(),
                movementDirection(player, runtime), player.getRandom());
        if (target == null) {
            return Result.NO_SPOT;
        }
        runtime.pending.add(new Pending(Action.DISPLACE,
                runtime.tick + ACTION_DELAY, target));
        MindBlinkPayload.send(player, ACTION_DELAY, MindBlinkPayload.LONG_HOLD, ACTION_DELAY);
        return Result.STARTED;
    }

    /**
     * Uses the horizontal distance covered since the oldest trail entry when it is at least 2
     * blocks, otherwise the flattened look direction; neither result is normalized. Example: an
     * oldest entry at (0, 64, 0) and a current position of (3, 70, 4) give a length of 5 and
     * return (3, 0, 4).
     */
    static Vec3 movementDirection(ServerPlayer player, Runtime runtime) {
        if (!runtime.trail.isEmpty()) {
            Vec3 movement = player.position().subtract(runtime.trail.peekFirst());
            if (Math.hypot(movement.x, movement.z) >= 2.0) {
                return new Vec3(movement.x, 0.0, movement.z);
            }
        }
        Vec3 look = player.getLookAngle();
        return new Vec3(look.x, 0.0, look.z);
    }

    /** Avança os ticks até as ações pendentes rodarem, sem esperar tempo real. */
    static void flushPending(ServerPlayer player) {
        Runtime runtime = runtime(player);
        // Eleven steps are enough because every entry is queued ACTION_DELAY ticks ahead. This
        // advances runtime.tick itself, so tick-based windows such as the hurt window move forward
        // too.
        for (int i = 0; i < ACTION_DELAY + 1 && !runtime.pending.isEmpty(); i++) {
            runtime.tick++;
            runPending(player, runtime);
        }
    }

    /**
     * Walks a copy so entries can be removed mid-loop. A due entry is removed before any check, so
     * one that fails the alive, enabled or safety check is dropped rather than retried. For a
     * dream this leaves exhaustedSeconds untouched, so a later second can queue it again.
     */
    private static void runPending(ServerPlayer player, Runtime runtime) {
        for (Pending pending : List.copyOf(runtime.pending)) {
            if (runtime.tick < pending.dueTick) {
                continue;
            }
            runtime.pending.remove(pending);
            if (!player.isAlive() || !MindConfig.enabled()) {
                continue;
            }
            if (safetyProblem(player, runtime) != null) {
                continue;
            }
            if (pending.action == Action.DISPLACE) {
                ServerLevel level = player.serverLevel();
                // The target is checked again because the world can change during the delay; an
                // unsafe target is dropped without a teleport.
                if (pending.target != null && SafeSpot.isSafe(level, pending.target)) {
                    // Lands on the block's horizontal center at the target's Y and keeps the
                    // current rotation.
                    player.teleportTo(level, pending.target.getX() + 0.5,
                            pending.target.getY(), pending.target.getZ() + 0.5,
                            Set.of(), player.getYRot(), player.getXRot());
                    // Clearing fall distance and velocity stops momentum or fall damage carrying
                    // over to the new spot; hurtMarked makes the server send the new velocity to
                    // the client.
                    player.resetFallDistance();
                    player.setDeltaMovement(Vec3.ZERO);
                    player.hurtMarked = true;
                }
            } else {
                MindData data = data(player);
                if (MindApi.hooks().tryForcedDream(player)) {
                    // sono forçado aconteceu: zera a contagem
                    data.exhaustedSeconds = 0;
                } else {
                    // hook recusou: tenta de novo depois de FORCED_RETRY_SECONDS
                    data.exhaustedSeconds = Math.max(0,
                            MindConfig.forcedDreamMinutes() * 60 - FORCED_RETRY_SECONDS);
                }
            }
        }
    }

    static ResourceLocation speedId() {
        return Mind.id("mind_fatigue_speed");
    }

    /**
     * Keeps one speed modifier under speedId that matches the fatigue stage, or none when the
     * system is off, the player is frozen, or the stage is below 2. It is left alone when the
     * amount already matches. Otherwise it is removed before a new one is added, since the
     * attribute holds one modifier per id.
     */
    static void applyModifiers(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        int stage = MindConfig.enabled() && !MindApi.hooks().frozen(player)
                ? MindApi.fatigueStage(player) : 0;
        // Stage 3 and above share the larger penalty.
        double amount = stage >= 3 ? STAGE3_SPEED : stage == 2 ? STAGE2_SPEED : 0.0;
        AttributeModifier current = speed.getModifier(speedId());
        if (amount == 0) {
            if (current != null) {
                speed.removeModifier(speedId());
            }
            return;
        }
        if (current != null && current.amount() == amount) {
            return;
        }
        speed.removeModifier(speedId());
        speed.addTransientModifier(new AttributeModifier(speedId(), amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /** Remove a lentidão de cansaço do movimento. */
    static void clearModifiers(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Removes only this system's modifier and leaves any others on the attribute.
        if (speed != null && speed.getModifier(speedId()) != null) {
            speed.removeModifier(speedId());
        }
    }

    /**
     * Sends MindData to the client when forced, or when something worth showing changed. Unforced,
     * a cozy or recovering change sends at once. Otherwise at least SYNC_GAP ticks must pass and
     * sanity must have moved 0.25 or fatigue 1/64 since the last send. Example: last sent sanity
     * 50.0, now 50.2 with fatigue unchanged, so nothing is sent.
     */
    static void sync(ServerPlayer player, boolean force) {
        Runtime runtime = runtime(player);
        MindData data = data(player);
        if (!force) {
            if (runtime.cozy == runtime.sentCozy
                    && runtime.recovering == runtime.sentRecovering
                    && runtime.tick - runtime.lastSyncTick < SYNC_GAP) {
                return;
            }
            boolean needed = runtime.cozy != runtime.sentCozy
                    || runtime.recovering != runtime.sentRecovering
                    || Float.isNaN(runtime.sentSanity)
                    || Math.abs(data.sanity - runtime.sentSanity) >= SYNC_SANITY_STEP
                    || Math.abs(data.fatigue - runtime.sentFatigue) >= SYNC_FATIGUE_STEP;
            if (!needed) {
                return;
            }
        }
        // Records what was sent so later calls compare against it.
        runtime.lastSyncTick = runtime.tick;
        runtime.sentSanity = data.sanity;
        runtime.sentFatigue = data.fatigue;
        runtime.sentRecovering = runtime.recovering;
        runtime.sentCozy = runtime.cozy;
        MindStatePayload.send(player, data);
    }
}
