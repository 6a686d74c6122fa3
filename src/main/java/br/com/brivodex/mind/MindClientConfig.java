/*
 * Declares the client comfort options: screen shake on or off, shake strength from 0 to 2, and a
 * screen effects intensity from 0 to 1. Each getter reads its value and falls back to the matching
 * default if the config is not loaded yet, which shows up as an IllegalStateException.
 */
package br.com.brivodex.mind;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client comfort options. */
public final class MindClientConfig
{
    /**
     * Passed to the container in Mind.init as the CLIENT config.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SCREEN_SHAKE;
    public static final ModConfigSpec.DoubleValue SHAKE_STRENGTH;
    public static final ModConfigSpec.DoubleValue SCREEN_EFFECTS;

    /** Defaults used by the define calls and by the fallbacks in the getters. */
    public static final boolean DEFAULT_SCREEN_SHAKE = true;
    public static final double DEFAULT_SHAKE_STRENGTH = 1.0;

    static
    {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        SCREEN_SHAKE = b
            .comment("At low sanity (25 and below) the camera and the aim tremble slightly. Turn off if you are sensitive to motion.")
            .define("screenShake", DEFAULT_SCREEN_SHAKE);

        // The spec keeps stored values within 0 to 2, so the getter never returns anything outside
        // that range.
        SHAKE_STRENGTH = b
            .comment("How strong the tremble is: 0 = none, 1 = normal, 2 = double.")
            .defineInRange("shakeStrength", DEFAULT_SHAKE_STRENGTH, 0.0, 2.0);

        // This default is written inline, and screenEffects repeats 1.0f as its fallback, so the
        // two must be changed together.
        SCREEN_EFFECTS = b
            .comment("Screen effect intensity: 0 disables the camera shutter overlay.")
            .defineInRange("screenEffects", 1.0, 0.0, 1.0);

        SPEC = b.build();
    }

    private MindClientConfig() {}

    /**
     * A value of 0 turns the shutter overlay off.
     */
    public static float screenEffects()
    {
        try { return SCREEN_EFFECTS.get().floatValue(); } catch (IllegalStateException notLoaded) { return 1.0f; }
    }

    public static boolean screenShake()
    {
        try { return SCREEN_SHAKE.get(); } catch (IllegalStateException notLoaded) { return DEFAULT_SCREEN_SHAKE; }
    }

    public static float shakeStrength()
    {
        try { return SHAKE_STRENGTH.get().floatValue(); } catch (IllegalStateException notLoaded) { return (float) DEFAULT_SHAKE_STRENGTH; }
    }
}
