package br.com.brivodex.mind;

import net.minecraft.util.RandomSource;

/**
 * Presentation math for the mind effects.
 */
public final class MindEffects {
    /** Full pulse length in ticks (a subtle heartbeat beat). */
    public static final int PULSE_TICKS = 12;
    /** Tick (from the pulse start) where the flash peaks, before fading. */
    public static final int PULSE_PEAK_TICK = 2;
    /** Peak alpha for the low-sanity white flash pulse. */
    public static final float PULSE_MAX = 0.38F;
    /** Sanity below which the screen-shake effect can kick in. */
    public static final float SHAKE_FROM = 25F;
    /** Upper bound applied to the shake strength setting. */
    public static final float SHAKE_MAX_STRENGTH = 2F;

    private MindEffects() {
    }

    /**
     * Ticks between heartbeat sounds. Gets faster as sanity falls and slows
     * down slightly while recovering.
     *
     * @param sanity 0..100
     * @param recovery recovery intensity, 0..1
     * @return interval in ticks
     */
    public static float heartbeatInterval(float sanity, float recovery) {
        // Stress is 0 at sanity 70 or above and 1 at sanity 0. The base runs from 70 down to 22
        // ticks. For example, sanity 35 gives stress 0.5 and a base of 46. Full recovery
        // multiplies that by 1.65, giving about 75.9.
        float stress = Math.max(0F, Math.min(1F, (70F - sanity) / 70F));
        float base = 70F - 48F * stress;
        return base * (1F + 0.65F * Math.max(0F, Math.min(1F, recovery)));
    }

    /**
     * Heartbeat volume: growing quadratically toward 0.22 at sanity 0,
     * fading with recovery and the effects factor.
     *
     * @param sanity 0..100
     * @param recovery recovery intensity, 0..1
     * @param effects effects factor, 0..1
     * @return volume 0..1 (0 when not audible)
     */
    public static float heartbeatVolume(float sanity, float recovery, float effects) {
        float stress = Math.max(0F, Math.min(1F, (70F - sanity) / 70F));
        // At stress 1 this is 0.06 + 0.16 = 0.22. At stress 0.5 it is 0.03 + 0.04 = 0.07.
        float volume = 0.06F * stress + 0.16F * stress * stress;
        // Full recovery leaves 65% of the volume. An effects factor of 0 mutes it.
        return volume * (1F - 0.35F * Math.max(0F, Math.min(1F, recovery)))
                * Math.max(0F, Math.min(1F, effects));
    }

    /**
     * Vignette target alpha. Starts below sanity 50, reaching 0.9 at sanity 0.
     *
     * @param sanity 0..100
     * @return target alpha 0..0.9
     */
    public static float vignetteTarget(float sanity) {
        if (sanity >= 50F) {
            return 0F;
        }
        float t = (50F - Math.max(0F, sanity)) / 50F;
        // At sanity 25, t = 0.5, and 0.5^1.15 ≈ 0.45 gives about 0.41. The min keeps the result at
        // or below 0.9.
        return Math.min(0.9F, 0.9F * (float) Math.pow(t, 1.15));
    }

    /**
     * Dim overlay target alpha: starts below sanity 20, reaching 0.28 at sanity 0.
     *
     * @param sanity 0..100
     * @return target alpha 0..0.28
     */
    public static float dimTarget(float sanity) {
        if (sanity >= 20F) {
            return 0F;
        }
        // Linear. Sanity 10 gives 0.14.
        return 0.28F * (20F - Math.max(0F, sanity)) / 20F;
    }

    /**
     * Alpha of the low-sanity flash pulse over its lifetime: a quick rise and a
     * quadratic fade.
     *
     * @param age ticks since the pulse started (0-based)
     * @return alpha 0..{@link #PULSE_MAX}
     */
    public static float pulseAlpha(float age) {
        // Only ages 0 up to but not including 12 produce a flash.
        if (age < 0F || age >= PULSE_TICKS) {
            return 0F;
        }
        if (age < PULSE_PEAK_TICK) {
            // Rises linearly. Age 1 gives 0.19.
            return PULSE_MAX * age / PULSE_PEAK_TICK;
        }
        // Float division, since age is a float. Age 2 gives fall 1. Age 7 gives fall 0.5 and alpha
        // 0.095.
        float fall = 1F - (age - PULSE_PEAK_TICK) / (PULSE_TICKS - PULSE_PEAK_TICK);
        return PULSE_MAX * fall * fall;
    }

    /**
     * Screen-shake amplitude. Silent at or above sanity 25; climbs below that,
     * with an extra boost under sanity 3, and is scaled by the strength
     * setting, capped at {@link #SHAKE_MAX_STRENGTH}.
     *
     * @param sanity 0..100
     * @param effects whether panic effects are enabled
     * @param strength user setting
     * @return shake amplitude, 0 when off
     */
    public static float shakeAmplitude(float sanity, boolean effects, float strength) {
        // These checks are written as negations so that NaN strength or sanity also returns 0.
        if (!effects || !(strength > 0F) || !(sanity < SHAKE_FROM)) {
            return 0F;
        }
        float s = Math.max(0F, sanity);
        float t = (SHAKE_FROM - s) / SHAKE_FROM;
        float amplitude = 0.3F * (float) Math.pow(t, 1.3);
        if (s < 3F) {
            // At sanity 0 the curve gives 0.3 and this boost adds 0.2, so the amplitude is 0.5. A
            // strength of 2 or more doubles that to 1.0.
            amplitude += 0.2F * (3F - s) / 3F;
        }
        return amplitude * Math.min(SHAKE_MAX_STRENGTH, strength);
    }

    private static final double[][] FREQ = {{5.1, 8.7, 13.3}, {6.3, 9.9, 15.1}, {4.3, 7.7, 12.1}};
    private static final double[][] PHASE = {{0.3, 2.1, 4.4}, {1.7, 3.6, 0.9}, {5.2, 0.4, 2.8}};
    public static final float AIM_SHARE = 0.55F;
    /** Length of the flinch jerk in ticks. */
    public static final int FLINCH_TICKS = 9;

    /**
     * Three summed sines per axis: irregular micro jitter that does not line
     * up quickly. Normalized to roughly -1..1.
     *
     * @param channel axis index (other values wrap modulo 3)
     * @param seconds time in seconds since the effect began
     * @return noise in roughly -1..1
     */
    public static float shakeNoise(int channel, double seconds) {
        // floorMod wraps negative channels into 0..2. For example, -1 maps to 2.
        int c = Math.floorMod(channel, 3);
        double v = Math.sin(seconds * FREQ[c][0] + PHASE[c][0])
                + 0.6 * Math.sin(seconds * FREQ[c][1] + PHASE[c][1])
                + 0.3 * Math.sin(seconds * FREQ[c][2] + PHASE[c][2]);
        // The weights sum to 1 + 0.6 + 0.3 = 1.9, so dividing by 1.9 bounds the result to -1..1.
        return (float) (v / 1.9);
    }

    /**
     * Strength of the flinch jerk: full at age 0, decaying quadratically
     * over {@link #FLINCH_TICKS}.
     *
     * @param age ticks since the flinch started (0-based)
     * @return multiplier 0..1.1
     */
    public static float flinch(float age) {
        if (age < 0F || age >= FLINCH_TICKS) {
            return 0F;
        }
        // Age 0 gives 1.1. Age 3 gives 1.1 × (2/3)² ≈ 0.49.
        float left = 1F - age / FLINCH_TICKS;
        return 1.1F * left * left;
    }

    /** Paranoia trigger types. */
    public enum Paranoia {
        FOOTSTEPS, DOOR, CHEST, WHISPER, HEARTBEAT, PERIPHERAL, FLINCH
    }

    /** Paranoia applies only below this sanity. */
    public static final float PARANOIA_BELOW = 3F;

    /** Minimum delay between paranoia scares, in ticks (~20s). */
    public static final int PARANOIA_MIN_TICKS = 400;

    /** Maximum delay between paranoia scares, in ticks (~60s). */
    public static final int PARANOIA_MAX_TICKS = 1200;

    /** Whether the paranoia layer applies for a given sanity. */
    public static boolean paranoiaActive(float sanity) {
        return sanity < PARANOIA_BELOW;
    }

    /** Next ticks-until-scare delay, uniform in {@code [400, 1200]}. */
    public static int paranoiaDelay(RandomSource random) {
        // nextInt(801) yields 0..800, so both ends, 400 and 1200, can occur.
        return PARANOIA_MIN_TICKS + random.nextInt(PARANOIA_MAX_TICKS - PARANOIA_MIN_TICKS + 1);
    }

    /** Picks a trigger different from the last one, so scares never repeat back-to-back. */
    public static Paranoia paranoiaPick(Paranoia last, RandomSource random) {
        Paranoia[] all = Paranoia.values();
        Paranoia pick = all[random.nextInt(all.length)];
        // This needs at least two enum values to finish. A null last accepts the first pick.
        while (pick == last) {
            pick = all[random.nextInt(all.length)];
        }
        return pick;
    }

}
