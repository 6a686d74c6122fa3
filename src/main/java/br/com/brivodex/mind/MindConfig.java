/*
 * Declares the server options: a master switch, three feature toggles (displacement, forced dream,
 * blink), the minutes for fatigue to make a full turn, the minutes before a forced dream, and a
 * sanity drain multiplier. Each getter reads through the bool or integer helper, or a try block of
 * its own, and returns the matching default if the config is not loaded yet.
 */
package br.com.brivodex.mind;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MindConfig
{
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue DISPLACEMENT_ENABLED;
    public static final ModConfigSpec.BooleanValue FORCED_DREAM_ENABLED;
    public static final ModConfigSpec.BooleanValue BLINK_ENABLED;

    public static final ModConfigSpec.IntValue FATIGUE_FULL_MINUTES;
    public static final ModConfigSpec.IntValue FORCED_DREAM_MINUTES;
    public static final ModConfigSpec.DoubleValue SANITY_DRAIN_MULTIPLIER;

    public static final boolean DEFAULT_ENABLED = true;
    public static final int DEFAULT_FATIGUE_FULL_MINUTES = 60;
    public static final int DEFAULT_FORCED_DREAM_MINUTES = 5;
    public static final double DEFAULT_SANITY_DRAIN = 1.0;

    static
    {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // MindApi's mutators check this switch and return early when it is off;
        // eventRateMultiplier then returns 1.
        ENABLED = b
            .comment("Master switch. When false the values are frozen and nothing has an effect.")
            .define("enabled", DEFAULT_ENABLED);

        // The upper bound of 1440 minutes is one real day. With the default of 60, one real hour
        // awake makes a full turn.
        FATIGUE_FULL_MINUTES = b
            .comment("Real minutes awake for the watch hand to make a full 24h turn.")
            .defineInRange("fatigueFullMinutes", DEFAULT_FATIGUE_FULL_MINUTES, 1, 1440);

        // A value of 0 removes sanity drains entirely and 20 makes them twenty times stronger.
        SANITY_DRAIN_MULTIPLIER = b
            .comment("Multiplier on every sanity drain.")
            .defineInRange("sanityDrainMultiplier", DEFAULT_SANITY_DRAIN, 0.0, 20.0);

        // The three toggles use literal defaults, and their getters repeat true as the fallback.
        DISPLACEMENT_ENABLED = b
            .comment("Exhausted players sometimes wake up a few blocks away (waking elsewhere).")
            .define("displacementEnabled", true);

        FORCED_DREAM_ENABLED = b
            .comment("A player who stays exhausted long enough collapses into a dream.")
            .define("forcedDreamEnabled", true);

        // Ranges from 1 minute to 600 minutes (ten hours) at full exhaustion.
        FORCED_DREAM_MINUTES = b
            .comment("Minutes at full exhaustion before the forced dream.")
            .defineInRange("forcedDreamMinutes", DEFAULT_FORCED_DREAM_MINUTES, 1, 600);

        BLINK_ENABLED = b
            .comment("Tired players blink: the screen fades to black and back.")
            .define("blinkEnabled", true);

        SPEC = b.build();
    }

    private MindConfig() {}

    public static boolean enabled()
    {
        return bool(ENABLED, DEFAULT_ENABLED);
    }

    public static boolean displacement()
    {
        return bool(DISPLACEMENT_ENABLED, true);
    }

    public static boolean forcedDream()
    {
        return bool(FORCED_DREAM_ENABLED, true);
    }

    public static boolean blink()
    {
        return bool(BLINK_ENABLED, true);
    }

    public static int fatigueFullMinutes()
    {
        return integer(FATIGUE_FULL_MINUTES, DEFAULT_FATIGUE_FULL_MINUTES);
    }

    public static int forcedDreamMinutes()
    {
        return integer(FORCED_DREAM_MINUTES, DEFAULT_FORCED_DREAM_MINUTES);
    }

    public static float drainMultiplier()
    {
        try
        {
            // The boxed Double is unboxed before it is narrowed to float.
            return (float) (double) SANITY_DRAIN_MULTIPLIER.get();
        }
        catch (IllegalStateException notLoaded)
        {
            return (float) DEFAULT_SANITY_DRAIN;
        }
    }

    /**
     * An IllegalStateException means the config was read before it was loaded. Each caller passes
     * the same default that its define call uses.
     */
    private static boolean bool(ModConfigSpec.BooleanValue value, boolean fallback)
    {
        try
        {
            return value.get();
        }
        catch (IllegalStateException notLoaded)
        {
            return fallback;
        }
    }

    /**
     * Same fallback pattern for integer options; values within range come from the spec.
     */
    private static int integer(ModConfigSpec.IntValue value, int fallback)
    {
        try
        {
            return value.get();
        }
        catch (IllegalStateException notLoaded)
        {
            return fallback;
        }
    }
}
