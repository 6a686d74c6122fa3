package br.com.brivodex;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * The no-rush rule for the early game: a long first quiet, spaced intervals,
 * one event type per slot (never the same kind twice in a row), and the
 * nightmare remnant held back. All state lives on the player's Progress, and
 * the gates only apply while ProgressionPhases.phase() <= 1.
 */
final class EarlyPacing {
    /** Minimum seconds between two events in the early game. */
    static final int GAP_SECONDS = 90;

    /**
     * Event kind ids kept in earlyLastKind. They must stay distinct for the no-repeat rule to
     * work.
     */
    static final int FIGURE = 1;
    static final int SOUND = 2;
    static final int CHAT = 3;
    static final int MOB = 4;
    static final int REMNANT = 5;
    static final int FRIEND = 6;

    private EarlyPacing() {
    }

    /** Whether the player is still in the first progression phases. */
    static boolean early(HorrorSavedData.Progress p) {
        return ProgressionPhases.phase(p) <= 1;
    }

    /** The shared first quiet: four to six minutes before anything may happen. */
    static int firstDelay(RandomSource random) {
        // nextInt(121) returns 0 to 120, so the delay is 240 to 360 seconds inclusive.
        return 240 + random.nextInt(121);
    }

    /** Early inter-event interval, uniform in the configured band. */
    static int interval(RandomSource random) {
        int min = HorrorConfig.EARLY_MIN_INTERVAL.get();
        // If the configured max is below min, max is clamped to min. Then the bound is 1 and the
        // result is always min. Example: min 60, max 45 gives 60.
        int max = Math.max(min, HorrorConfig.EARLY_MAX_INTERVAL.get());
        return min + random.nextInt(max - min + 1);
    }

    /** May an event of this kind be offered now? True outside the early game. */
    static boolean ready(HorrorSavedData.Progress p, int kind) {
        if (!early(p)) {
            return true;
        }
        // earlyLastAt of 0 means no early event yet, so the gap check is skipped. Example: last
        // event at 300 s, now 350 s, 50 < 90, so refused.
        if (p.earlyLastAt != 0L && p.seconds - p.earlyLastAt < GAP_SECONDS) {
            return false;
        }
        // Once the gap has passed, the kind that ran last is still refused.
        return p.earlyLastKind != kind;
    }

    /**
     * One gate for every event: ready() plus no scripted scene, no living friend
     * or apparition nearby, no corrupted mobs and no remnant alive.
     */
    static boolean available(ServerPlayer player, int kind) {
        HorrorSavedData.Progress p = HorrorSavedData.get(player.server).player(player.getUUID());
        if (!early(p)) {
            return true;
        }
        if (!ready(p, kind)) {
            return false;
        }
        // Friends and apparitions are searched within 96 blocks of the player on every axis.
        var box = player.getBoundingBox().inflate(96.0);
        return !HorrorScenes.scripted(player) && !MindBridge.inScriptedPlace(player)
                && player.serverLevel().getEntitiesOfClass(FriendEntity.class, box, LivingEntity::isAlive).isEmpty()
                && MobCorruption.countFor(player.getUUID()) == 0
                && RemnantDirector.aliveCount(player) == 0
                && player.serverLevel().getEntitiesOfClass(Apparition.class, box, LivingEntity::isAlive).isEmpty();
    }

    /** Stamp a started early event so spacing and kind rotation hold to the next roll. */
    static void record(ServerPlayer player, int kind) {
        HorrorSavedData data = HorrorSavedData.get(player.server);
        HorrorSavedData.Progress p = data.player(player.getUUID());
        // Once the player leaves the early phases, nothing is stamped.
        if (!early(p)) {
            return;
        }
        p.earlyLastAt = p.seconds;
        p.earlyLastKind = kind;
        data.setDirty();
    }

    /** A remnant is due and none has appeared yet on this day. */
    static boolean remnantAllowed(HorrorSavedData.Progress p, long day) {
        return remnantDue(p) && p.earlyRemnantDay != day;
    }

    /**
     * The timing gate alone (no per-day lockout): at least twenty minutes of play,
     * and twenty minutes since the last remnant.
     */
    static boolean remnantDue(HorrorSavedData.Progress p) {
        // 20 * 60 = 1200 seconds. earlyRemnantAt of 0 means no remnant yet, so only play time
        // counts.
        return early(p) && p.seconds >= 20L * 60L
                && (p.earlyRemnantAt == 0L || p.seconds - p.earlyRemnantAt >= 20L * 60L);
    }
}
