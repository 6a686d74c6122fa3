/*
 * Runs two corruption loops per player, once every 20 server ticks. The regular loop corrupts an
 * eligible living mob near the player through MobCorruption.begin. The night loop spawns a
 * corrupted zombie, skeleton or spider out of the player's view. Each loop keeps its own schedule
 * in a static map keyed by player UUID: TRACKS for the regular loop and NIGHTS for the night loop,
 * which also holds that player's night mobs. Entries are dropped when the player leaves. The Mind
 * sanity tier sets cadence and caps, and early pacing, Apparitions, Remnants and placeAllowed gate
 * or delay each step.
 */
package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Seleciona um mob vivo perto do player e o corrompe, com cadencia e caps
 * por tier de Mind Sanity; a noite tambem gera hostis vanilla corrompidos.
 */
public final class MobCorruptionDirector {
    // Raio em que uma Apparition viva bloqueia a corrupcao.
    static final double APPARITION_RANGE = 24.0;
    /**
     * Minimum ticks (160, so 8 seconds) between successful starts for one player below tier 3,
     * checked against Track.lastStart.
     */
    static final long GLOBAL_GAP = 160L;
    private MobCorruptionDirector() {}

    /**
     * Schedule for the regular loop. nextAt is the game time of the next attempt, where 0 means
     * not yet scheduled, and lastStart is the time of the last successful corruption.
     */
    private static final class Track {
        long nextAt;
        long lastStart;
    }

    private static final Map<UUID, Track> TRACKS = new HashMap<>();

    /**
     * Night schedule plus the corrupted mobs spawned for one player; the map size is that player's
     * night count, and the entries are what gets dissolved.
     */
    private static final class NightTrack {
        long nextAt;
        final Map<UUID, Mob> mobs = new HashMap<>();
    }

    private static final Map<UUID, NightTrack> NIGHTS = new HashMap<>();
    /**
     * Counts server ticks so the body below runs once per 20 ticks; clear resets it.
     */
    private static int divider;
    public static void tick(MinecraftServer server) {
        if (ShowcaseData.active(server)) return;
        // Pre-increment means the body runs on the 20th call, then the counter restarts.
        if (++divider < 20) return;
        divider = 0;
        // Overworld game time is the single clock for every player, whatever their dimension, so
        // nextAt and lastStart values stay comparable.
        long now = server.overworld().getGameTime();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The night pass runs before the regular pass for each player.
            nightSecond(player, now);
            second(player, now);
        }
        // Player saiu: dissolve os inimigos da noite dele.
        for (UUID id : new ArrayList<>(NIGHTS.keySet())) {
            if (server.getPlayerList().getPlayer(id) == null)
                dissolveNight(NIGHTS.remove(id));
        }
        if (!TRACKS.isEmpty())
            TRACKS.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
    }

    /**
     * Only forgets schedules and tracked mobs; nothing already corrupted is dissolved or reverted
     * here.
     */
    public static void clear() { TRACKS.clear(); NIGHTS.clear(); divider = 0; }

    // --- Pressao de noite: mobs vanilla hostis, corrompidos, um por um ---

    /** Noite (13000-23000) em dimensao com ciclo de dia. */
    static boolean night(ServerLevel level) {
        // floorMod keeps the value in 0 to 23999 even for negative day time; for example, day time
        // 37000 becomes 13000, which counts as night.
        long t = Math.floorMod(level.getDayTime(), 24000L);
        return !level.dimensionType().hasFixedTime() && t >= 13000L && t < 23000L;
    }

    /**
     * Tiers 0 and 1 give 3, tier 2 gives 4, tier 3 and above give 6.
     */
    static int nightTarget(int tier) { return tier >= 3 ? 6 : tier == 2 ? 4 : 3; }

    /** 60-120s; 40-80s no tier 3 ou acima. */
    static long nightInterval(int tier, RandomSource random) {
        // nextInt(41) yields 0 to 40, so tier 3 waits 40 to 80 seconds, which is 800 to 1600
        // ticks.
        return 20L * (tier >= 3 ? 40 + random.nextInt(41) : 60 + random.nextInt(61));
    }

    static int nightCount(ServerPlayer player) {
        NightTrack track = NIGHTS.get(player.getUUID());
        return track == null ? 0 : track.mobs.size();
    }

    /** Registra o mob corrompido no cap da noite do seu player. */
    static void loadedNight(Mob mob, CorruptionState st) {
        // Mobs with no owning player are not tracked, so they never count toward any cap.
        if (st.player != null)
            NIGHTS.computeIfAbsent(st.player, id -> new NightTrack()).mobs.put(mob.getUUID(), mob);
    }

    /** Offline nao caca: dissolve toda a pressao deste player. */
    static void logoutNight(ServerPlayer player) {
        NightTrack track = NIGHTS.remove(player.getUUID());
        if (track != null) dissolveNight(track);
        TRACKS.remove(player.getUUID());
    }

    /**
     * Staggers the dissolves 10 ticks apart: the first mob at offset 1, the second at 11, the
     * third at 21.
     */
    private static void dissolveNight(NightTrack track) {
        int offset = 1;
        for (Mob mob : track.mobs.values()) {
            MobCorruption.queueDissolve(mob, mob.level().getGameTime(), offset);
            offset += 10;
        }
    }

    static boolean nightAllowed(ServerPlayer player) {
        return player.isAlive()
            && !player.isSpectator()
            && placeAllowed(player)
            && night(player.serverLevel())
            && !apparitionNear(player);
    }

    /** Um segundo da pressao de noite: limpa, dissolve e agenda spawns. */
    static void nightSecond(ServerPlayer player, long now) {
        NightTrack track = NIGHTS.get(player.getUUID());
        boolean allowed = nightAllowed(player);
        if (track != null) {
            int offset = 1;
            Iterator<Mob> iterator = track.mobs.values().iterator();
            while (iterator.hasNext()) {
                Mob mob = iterator.next();
                CorruptionState st = MobCorruption.state(mob);
                // Removes through the iterator so the map can shrink during the loop without a
                // concurrent-modification failure.
                if (mob.isRemoved() || !mob.isAlive() || st == null) {
                    iterator.remove(); // morto/removido: libera o slot do cap.
                    continue;
                }
                // A mob is kept only while night pressure is allowed, it shares the player's
                // level, and it is within 64 blocks. Otherwise a dissolve is queued, but the entry
                // stays until a later pass finds the mob dead or removed.
                boolean keep = allowed && mob.level() == player.level()
                    && mob.distanceToSqr(player) <= 64.0 * 64.0;
                if (!keep) {
                    MobCorruption.queueDissolve(mob, mob.level().getGameTime(), offset);
                    offset += 10;
                }
            }
        }
        if (!allowed) {
            // Clearing nextAt makes the next allowed second schedule a fresh interval instead of
            // spawning at once.
            if (track != null) track.nextAt = 0L; // reagenda quando voltar a ser permitido.
            return;
        }
        track = NIGHTS.computeIfAbsent(player.getUUID(), id -> new NightTrack());
        int tier = MindApi.sanityTier(player);
        if (track.nextAt == 0L) {
            // Primeiro intervalo: nunca spawna logo no inicio.
            track.nextAt = now + nightInterval(tier, player.getRandom());
            return;
        }
        if (now < track.nextAt) return;
        // The next time is set before spawning, so a failed spawn still waits a full interval.
        track.nextAt = now + nightInterval(tier, player.getRandom());
        var pacing = HorrorSavedData.get(player.server).player(player.getUUID());
        // Early phase: at most 2 spawns per in-game day, only after 480 pacing seconds, and gated
        // by EarlyPacing (kind MOB). nightTarget is not applied here.
        if (EarlyPacing.early(pacing)) {
            // Day index; for example, day time 50000 falls in day 2.
            long day = Math.floorDiv(player.serverLevel().getDayTime(), 24000L);
            // On a new day the early spawn counter restarts at zero.
            if (pacing.earlyNightDay != day) { pacing.earlyNightDay = day; pacing.earlyNightSpawns = 0; }
            if (pacing.seconds < 480L || pacing.earlyNightSpawns >= 2
                || !EarlyPacing.available(player, EarlyPacing.MOB)) return;
            // The counter and EarlyPacing record change only when a mob was actually added.
            if (spawnNight(player, tier) != null) {
                pacing.earlyNightSpawns++;
                EarlyPacing.record(player, EarlyPacing.MOB);
            }
        } else if (track.mobs.size() < nightTarget(tier)) spawnNight(player, tier);
    }

    /** Um hostil vanilla corrompido a 24-40 blocos, fora da vista do player. */
    static Mob spawnNight(ServerPlayer player, int tier) {
        ServerLevel level = player.serverLevel();
        if (!nightAllowed(player) || level.getDifficulty() == Difficulty.PEACEFUL)
            return null;
        RandomSource random = player.getRandom();
        // The roll maps to zombie for 0 to 49 (50%), skeleton for 50 to 79 (30%) and spider for 80
        // to 99 (20%).
        int roll = random.nextInt(100);
        EntityType<? extends Mob> type = roll < 50 ? EntityType.ZOMBIE
            : roll < 80 ? EntityType.SKELETON : EntityType.SPIDER;
        Mob mob = type.create(level);
        if (mob == null) return null;
        // Up to 40 random angles are tried; if none yields a spot, the created mob is never added
        // and null is returned.
        for (int attempt = 0; attempt < 40; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The horizontal radius is drawn from 24 to 40 blocks.
            double distance = 24.0 + random.nextDouble() * 16.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            // Skips this column unless the chunk at the player's height is loaded.
            if (!level.hasChunkAt(new BlockPos(x, player.getBlockY(), z))) continue;
            // Scans from 10 blocks above to 10 below the player's Y and stops at the first foot
            // position that passes every check.
            for (int dy = 10; dy >= -10; dy--) {
                BlockPos foot = new BlockPos(x, player.getBlockY() + dy, z);
                // Also requires the diagonal neighbour positions to be loaded, so a column at a
                // chunk edge is not used beside unloaded terrain.
                if (!level.hasChunkAt(foot.offset(-1, 0, -1))
                    || !level.hasChunkAt(foot.offset(1, 0, 1))) continue;
                if (!RemnantDirector.standable(level, foot)) continue;
                mob.moveTo(x + 0.5, foot.getY(), z + 0.5, 0.0F, 0.0F);
                double distanceSqr = mob.distanceToSqr(player);
                // Re-checks the true 3D distance after snapping to the block centre, since the
                // vertical offset dy can push it outside 24 to 40.
                if (distanceSqr < 24.0 * 24.0 || distanceSqr > 40.0 * 40.0
                    || !level.noCollision(mob) || level.containsAnyLiquid(mob.getBoundingBox()))
                    continue;
                Vec3 eye = mob.getEyePosition();
                // Visivel ao player (no cone e com visada livre): tenta outro angulo.
                if (player.getLookAngle().dot(eye.subtract(player.getEyePosition()).normalize()) >= 0.25
                    && SightLine.clear(level, player.getEyePosition(), eye)) break;
                // Esqueleto recebe um arco.
                if (mob instanceof Skeleton skeleton) {
                    skeleton.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(Items.BOW));
                    skeleton.reassessWeaponGoal();
                }
                // If beginNight refuses, the whole spawn is abandoned without trying another spot.
                if (!MobCorruption.beginNight(mob, player, tier)) return null;
                // If the world rejects the entity, its corruption state is undone right away.
                if (!level.addFreshEntity(mob)) { MobCorruption.revertNow(mob); return null; }
                loadedNight(mob, MobCorruption.state(mob));
                return mob;
            }
        }
        return null;
    }

    /** Config ligada, finale nao encerrado, dimensao permitida e sem cena roteirizada ou evento. */
    static boolean placeAllowed(ServerPlayer player) {
        return HorrorConfig.ENABLED.get()
            && HorrorConfig.CORRUPTION_ENABLED.get()
            && !FinaleSavedData.ended(player.server)
            && RemnantDirector.dimensionAllowed(player.level().dimension())
            && !MindBridge.inScriptedPlace(player)
            && !LibrarySystem.isEventActive(player);
    }

    /**
     * These arrays are indexed by tier clamped to 0 to 3; for example, tier 2 allows 4 corruptions
     * with 60 to 120 seconds between attempts.
     */
    static final int[] CAPS = {1, 2, 4, 8};
    static final int[] MIN_SECONDS = {240, 180, 60, 20};
    static final int[] MAX_SECONDS = {420, 300, 120, 45};

    static int cap(int tier) { return CAPS[Math.max(0, Math.min(3, tier))]; }

    static long interval(int tier, RandomSource random) {
        int t = Math.max(0, Math.min(3, tier));
        // For tier 1 this is 180 + nextInt(121) seconds, so 180 to 300 seconds, which is 3600 to
        // 6000 ticks.
        return 20L * (MIN_SECONDS[t] + random.nextInt(MAX_SECONDS[t] - MIN_SECONDS[t] + 1));
    }

    static void second(ServerPlayer player, long now) {
        // Dropping the track means a fresh first interval is scheduled once the player qualifies
        // again.
        if (!player.isAlive() || player.isSpectator() || !placeAllowed(player)) {
            TRACKS.remove(player.getUUID());
            return;
        }
        int tier = MindApi.sanityTier(player);
        var pacing = HorrorSavedData.get(player.server).player(player.getUUID());
        if (EarlyPacing.early(pacing)) {
            // Fase inicial: reverte corrupcoes deste player com idade >= 1800 ticks.
            for (Mob mob : new ArrayList<>(MobCorruption.ACTIVE.values())) {
                CorruptionState state = MobCorruption.state(mob);
                if (state != null && player.getUUID().equals(state.player)
                    && state.age >= 1800) MobCorruption.revert(mob);
            }
            // Before 480 pacing seconds, the early phase only does the reverting above.
            if (pacing.seconds < 480L) return;
        }
        Track track = TRACKS.computeIfAbsent(player.getUUID(), id -> new Track());
        RandomSource r = player.getRandom();
        if (track.nextAt == 0L) {
            // The early first delay is 0 to 240 whole seconds; after that, the tier interval is
            // used.
            track.nextAt = now + (EarlyPacing.early(pacing) ? 20L * r.nextInt(241)
                : interval(tier, r));
            return;
        }
        if (now < track.nextAt) return;
        // When unavailable, nextAt is not advanced, so the attempt repeats every second until
        // EarlyPacing allows it.
        if (!EarlyPacing.available(player, EarlyPacing.MOB)) return;
        // The early phase always uses the tier 0 interval of 240 to 420 seconds.
        track.nextAt = now + interval(EarlyPacing.early(pacing) ? 0 : tier, r);
        // Room is the cap minus this player's active corruptions, with a cap of 1 in the early
        // phase; for example, tier 3 with 5 active gives 8 - 5 = 3.
        int room = (EarlyPacing.early(pacing) ? 1 : cap(tier)) - MobCorruption.countFor(player.getUUID());
        if (room <= 0) return;
        // Apparition perto: adia 10s.
        if (apparitionNear(player)) { track.nextAt = now + 200L; return; }
        // Remnant vivo bloqueia, exceto no tier 3.
        if (tier < 3 && RemnantDirector.aliveCount(player) > 0) return;
        // lastStart starts at 0, so this check passes once game time reaches 160.
        if (tier < 3 && now - track.lastStart < GLOBAL_GAP) return;
        // Two mobs are attempted only outside the early phase at tier 3 or above, on a 1-in-4
        // roll, and never more than room allows.
        int count = Math.min(room, !EarlyPacing.early(pacing)
            && tier >= 3 && r.nextInt(4) == 0 ? 2 : 1);
        for (int i = 0; i < count; i++) {
            // Each success updates lastStart and records in EarlyPacing; a failure is simply
            // skipped.
            if (startOne(player, tier)) {
                track.lastStart = now;
                EarlyPacing.record(player, EarlyPacing.MOB);
            }
        }
    }

    /** Alguma Apparition viva dentro de APPARITION_RANGE do player. */
    private static boolean apparitionNear(ServerPlayer player) {
        // The box is inflated by 24 on every axis, so the check is a cube, not a sphere.
        return !player.serverLevel()
            .getEntitiesOfClass(Apparition.class, player.getBoundingBox().inflate(APPARITION_RANGE),
                LivingEntity::isAlive).isEmpty();
    }

    static boolean startOne(ServerPlayer player, int tier) {
        Mob mob = pick(player);
        // begin is called only when pick found a candidate.
        return mob != null && MobCorruption.begin(mob, player, tier);
    }

    /** Mob elegivel a 4-32 blocos; alem de 16 exige linha de visao. */
    static final double SCAN_RANGE = 32.0;
    static final double MIN_DISTANCE = 4.0;
    static final double NEAR_WITHOUT_SIGHT = 16.0;

    static Mob pick(ServerPlayer player) {
        double min2 = MIN_DISTANCE * MIN_DISTANCE;
        double max2 = SCAN_RANGE * SCAN_RANGE;
        double sight2 = NEAR_WITHOUT_SIGHT * NEAR_WITHOUT_SIGHT;
        // The box reaches 32 blocks horizontally and 16 vertically. The filter keeps squared
        // distances from 16 to 1024, and above 256 (beyond 16 blocks) line of sight is required.
        List<Mob> candidates = new ArrayList<>(player.serverLevel().getEntitiesOfClass(Mob.class,
            player.getBoundingBox().inflate(SCAN_RANGE, 16.0, SCAN_RANGE), mob -> {
                double distance = mob.distanceToSqr(player);
                return distance >= min2 && distance <= max2
                    && MobCorruption.eligible(mob)
                    && (distance <= sight2 || player.hasLineOfSight(mob));
            }));
        // Picks uniformly among the candidates.
        return candidates.isEmpty() ? null
            : candidates.get(player.getRandom().nextInt(candidates.size()));
    }

    // --- Gatilhos de teste ---

    /** Mob elegivel mais perto (ate 24 blocos) ou uma vaca criada; corrompe no tier 3. */
    static boolean testCorrupt(ServerPlayer player) {
        Mob best = null;
        double bestDistance = Double.MAX_VALUE;
        // Keeps the eligible mob with the smallest squared distance within the 24-block box.
        for (Mob mob : player.serverLevel().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(24.0), MobCorruption::eligible)) {
            double distance = mob.distanceToSqr(player);
            if (distance < bestDistance) { bestDistance = distance; best = mob; }
        }
        // With no eligible mob, a cow is added 6 blocks along the player's horizontal look and
        // turned 180 degrees to face the player.
        if (best == null) {
            Vec3 look = player.getLookAngle();
            best = EntityType.COW.create(player.serverLevel());
            if (best == null) return false;
            best.moveTo(player.getX() + look.x * 6.0, player.getY(),
                player.getZ() + look.z * 6.0, player.getYRot() + 180.0F, 0.0F);
            if (!player.serverLevel().addFreshEntity(best)) return false;
        }
        // Tier 3 is always used, whatever the player's sanity.
        return MobCorruption.begin(best, player, 3);
    }

    /**
     * Reverts every active corruption owned by the player and returns how many it reverted.
     */
    static int testRevert(ServerPlayer player) {
        int reverted = 0;
        for (Mob mob : new ArrayList<>(MobCorruption.ACTIVE.values())) {
            CorruptionState state = MobCorruption.state(mob);
            if (state != null && player.getUUID().equals(state.player)) {
                MobCorruption.revert(mob);
                reverted++;
            }
        }
        return reverted;
    }

    /**
     * Clears only the regular schedule; night mobs stay tracked.
     */
    static void forget(ServerPlayer player) {
        TRACKS.remove(player.getUUID());
    }
}
