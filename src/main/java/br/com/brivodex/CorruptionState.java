package br.com.brivodex;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

/** The corruption state machine stored on each mob. The codec persists the non-transient fields. */
public final class CorruptionState {
    /**
     * Phase codes are stored as plain ints by CODEC and sent in CorruptionSyncPayload, so
     * renumbering them changes the meaning of saved and in-flight data.
     */
    public static final int NONE = 0;
    public static final int TRANSFORMING = 1;
    public static final int CORRUPTED = 2;
    public static final int REVERTING = 3;

    /**
     * Phase lengths in ticks; intensity divides elapsed time by these, so they set how fast
     * rendering fades in and out.
     */
    public static final int TRANSFORM_TICKS = 60;
    public static final int REVERT_TICKS = 24;

    /**
     * Every field is optional, so an empty tag decodes to NONE with origin 2. The player is stored
     * as a string, and null is written as an empty string.
     */
    public static final Codec<CorruptionState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("phase", NONE).forGetter(s -> s.phase),
            Codec.INT.optionalFieldOf("progress", 0).forGetter(s -> s.progress),
            Codec.INT.optionalFieldOf("age", 0).forGetter(s -> s.age),
            Codec.INT.optionalFieldOf("origin", 2).forGetter(s -> s.origin),
            Codec.STRING.optionalFieldOf("player", "")
                    .forGetter(s -> s.player == null ? "" : s.player.toString()),
            Codec.BOOL.optionalFieldOf("night", false).forGetter(s -> s.night),
            Codec.BOOL.optionalFieldOf("seen", false).forGetter(s -> s.seen)
    ).apply(i, CorruptionState::new));

    public int phase;
    /** Ticks accumulated in the current phase, as last reported by the server. */
    public int progress;
    public int age;
    /** Where the corruption came from. */
    public int origin = 2;
    public UUID player;
    public boolean night;

    transient int riseTicks;
    transient long dissolveAt;
    /** Whether a player has seen this mob corrupted. */
    boolean seen;
    transient MobCorruption.CorruptedMelee melee;

    /** Game time of the last synchronization; interpolation advances from here. */
    transient long syncedAt;

    public CorruptionState() {
    }

    CorruptionState(int phase, int progress, int age, int origin, String player, boolean night, boolean seen) {
        this.phase = phase;
        this.progress = progress;
        this.age = age;
        this.origin = origin;
        this.night = night;
        this.seen = seen;
        try {
            // An empty or malformed UUID string becomes null instead of failing the whole decode.
            this.player = player.isEmpty() ? null : UUID.fromString(player);
        } catch (IllegalArgumentException ignored) {
            this.player = null;
        }
    }

    /** Intensity 0..1 for rendering, interpolated from the last synchronized progress by the
     *  time elapsed since {@link #syncedAt}. */
    public float intensity(long now, float partialTick) {
        // Clamped so a clock behind syncedAt never rewinds progress. For example, progress 30,
        // synced 15 ticks ago, partialTick 0.5 gives 45.5, and TRANSFORMING then yields 45.5 / 60
        // ≈ 0.76.
        float elapsed = progress + Math.max(0, now - syncedAt) + partialTick;
        return switch (phase) {
            case TRANSFORMING -> Math.min(1f, elapsed / TRANSFORM_TICKS);
            case CORRUPTED -> 1f;
            // Fades from 1 to 0 over REVERT_TICKS; at elapsed 12 it is 0.5, and after 24 it is
            // held at 0.
            case REVERTING -> Math.max(0f, 1f - elapsed / REVERT_TICKS);
            default -> 0f;
        };
    }
}
