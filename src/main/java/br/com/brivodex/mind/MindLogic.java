package br.com.brivodex.mind;

/** Pure game rules, isolated from Minecraft. */
public final class MindLogic {
    public static final float MAX_SANITY = 100.0F;
    /** Ordinary recovery never restores sanity above this ceiling. */
    public static final float NATURAL_CAP = 70.0F;
    public static final float RESPAWN_SANITY = 50.0F;
    /** Sanity per minute gained near a lit campfire, which may go above the natural cap. */
    public static final float CAMPFIRE_PER_MINUTE = 2.0F;
    public static final float CAMPFIRE_CAP = 80.0F;
    public static final int CAMPFIRE_RADIUS = 5;
    public static final int FRAMES = 32;

    private MindLogic() {
    }

    /** Lower is calmer. */
    public static int sanityTier(float sanity) {
        // Tier 0 starts at 70, the same value as NATURAL_CAP. For example, 69.9 is tier 1, 39.9 is
        // tier 2 and 14.9 is tier 3.
        return sanity >= 70.0F ? 0 : sanity >= 40.0F ? 1 : sanity >= 15.0F ? 2 : 3;
    }

    public static int fatigueStage(float fatigue) {
        // Fatigue 0..1 maps to stages 0–3, and fatigue 1.0 gives 4, which is clamped to 3. For
        // example, 0.5 gives stage 2.
        return Math.max(0, Math.min(3, (int) Math.floor(fatigue * 4.0F)));
    }

    public static int watchFrame(float fatigue) {
        // Fatigue 1.0 gives 32, which is clamped to the last frame, 31.
        return Math.max(0, Math.min(FRAMES - 1, (int) Math.floor(fatigue * FRAMES)));
    }

    public static float eventRate(int tier) {
        // Out-of-range tiers are clamped, so -1 gives 1.0 and 7 gives 2.2.
        return switch (Math.max(0, Math.min(3, tier))) {
            case 0 -> 1.0F;
            case 1 -> 1.3F;
            case 2 -> 1.7F;
            default -> 2.2F;
        };
    }

    public static float drainPerMinute(boolean dark, boolean underground, int fatigueStage, boolean rainyNight) {
        float drain = 0.0F;
        if (dark) {
            drain += 1.5F;
        }
        if (underground) {
            drain += 0.5F;
        }
        // Stages 0 and 1 add no drain.
        if (fatigueStage == 2) {
            drain += 0.5F;
        } else if (fatigueStage >= 3) {
            drain += 1.5F;
        }
        if (rainyNight) {
            drain += 0.3F;
        }
        return drain;
    }

    public static float recoveryPerMinute(boolean daylightWithSky, boolean bright) {
        return daylightWithSky ? 1.0F : bright ? 0.5F : 0.0F;
    }

    public static float stepSanity(float sanity, float drainPerMinute, float recoveryPerMinute, float seconds) {
        return stepSanity(sanity, drainPerMinute, recoveryPerMinute, false, seconds);
    }

    /** Overload taking the cozy flag instead of a cozy rate. */
    public static float stepSanity(float sanity, float drainPerMinute, float recoveryPerMinute,
            boolean nearCampfire, float seconds) {
        return stepSanity(sanity, drainPerMinute, recoveryPerMinute,
                nearCampfire ? CAMPFIRE_PER_MINUTE : 0.0F, seconds);
    }

    /** Ordinary recovery stops at 70; a nearby lit campfire may continue to 80. */
    public static float stepSanity(float sanity, float drainPerMinute, float recoveryPerMinute,
            float cozyPerMinute, float seconds) {
        // Drain is applied first, and recovery then works from the drained value. Recovery only
        // tops up below 70, so a value already above 70 is not pulled down to it.
        float value = sanity - drainPerMinute * seconds / 60.0F;
        if (recoveryPerMinute > 0.0F && value < NATURAL_CAP) {
            value = Math.min(NATURAL_CAP, value + recoveryPerMinute * seconds / 60.0F);
        }
        // Runs after natural recovery. For example, at 69.5 over 60 s with recovery 1 and cozy 2,
        // natural recovery stops at 70 and cozy then gives 72.
        if (cozyPerMinute > 0.0F && value < CAMPFIRE_CAP) {
            value = Math.min(CAMPFIRE_CAP, value + cozyPerMinute * seconds / 60.0F);
        }
        return clampSanity(value);
    }

    /** Continuous accumulation; the fast flag makes the total fatigue rate 1.5x. */
    public static float stepFatigue(float fatigue, float seconds, int fullMinutes, boolean fast) {
        // fullMinutes is the time to go from 0 to 1, and the floor of 1 avoids dividing by zero.
        // For example, 1 s at 20 minutes adds about 0.00083, or 0.00125 with fast.
        float rate = seconds / (Math.max(1, fullMinutes) * 60.0F) * (fast ? 1.5F : 1.0F);
        return clampFatigue(fatigue + rate);
    }

    public static float clampSanity(float value) {
        // NaN sanity becomes full, while NaN fatigue below becomes zero.
        return Float.isNaN(value) ? MAX_SANITY : Math.max(0.0F, Math.min(MAX_SANITY, value));
    }

    public static float clampFatigue(float value) {
        return Float.isNaN(value) ? 0.0F : Math.max(0.0F, Math.min(1.0F, value));
    }

    public static float hours(float fatigue) {
        // For example, fatigue 0.5 gives 12 hours.
        return clampFatigue(fatigue) * 24.0F;
    }

    private static int hash(long x) {
        x ^= x >>> 33;
        x *= 0xff51afd7ed558ccdL;
        x ^= x >>> 33;
        x *= 0xc4ceb9fe1a85ec53L;
        x ^= x >>> 33;
        // Masking to 31 bits keeps the result non-negative, so the % remainders below never go
        // negative.
        return (int) (x & 0x7fffffffL);
    }

    /** No shake for calm tiers, a small tremor at tier 2, a heavier tremor and rare twitches at tier 3. */
    public static int trembleOffset(int tier, long tick) {
        if (tier < 2) {
            return 0;
        }
        if (tier >= 3) {
            // Time is split into 40-tick segments, and one in three segments holds a twitch. The
            // twitch starts at local tick 0–29 and lasts 3–5 ticks, so it ends within the segment
            // and shifts the frame by -4 to -6.
            long segment = Math.floorDiv(tick, 40L);
            int h = hash(segment * 31L + 7L);
            if (h % 3 == 0) {
                int start = (h >> 3) % 30;
                int length = 3 + (h >> 9) % 3;
                int local = (int) Math.floorMod(tick, 40L);
                if (local >= start && local < start + length) {
                    return -(4 + (h >> 12) % 3);
                }
            }
            // This value changes every 2 ticks and ranges from -2 to 2. At tier 2 below, it ranges
            // from -1 to 1.
            return hash(Math.floorDiv(tick, 2L) * 17L + 3L) % 5 - 2;
        }
        return hash(Math.floorDiv(tick, 2L) * 13L + 5L) % 3 - 1;
    }

    /** Watch frame for the fatigue, shifted by the tremble and clamped to the frame range. */
    public static int shownFrame(float fatigue, int tier, long tick) {
        // Clamping keeps frames 0 and 31 in range after a tremble.
        return Math.max(0, Math.min(FRAMES - 1, watchFrame(fatigue) + trembleOffset(tier, tick)));
    }
}
