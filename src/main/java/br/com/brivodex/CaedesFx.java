package br.com.brivodex;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Matrix4f;
import org.slf4j.Logger;

import team.lodestar.lodestone.handlers.ScreenshakeHandler;
import team.lodestar.lodestone.systems.easing.Easing;
import team.lodestar.lodestone.systems.postprocess.PostProcessHandler;
import team.lodestar.lodestone.systems.postprocess.PostProcessor;

/** The presence near Caedes the player can physically feel: a continuous desaturated,
 *  vignetted, noisy frame whose intensity follows the nearest Caedes's distance (with a
 *  discrete burst on getting hit), a pulsing warden heartbeat and a faint, occasional
 *  jolt of screen-shake. */
@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class CaedesFx {
    private static final double RANGE = 32;      // nearest-figure search range
    private static final double FAR = 24;        // dread builds from here…
    private static final double NEAR = 4;        // …to full at this distance
    private static final int FLASH_TICKS = 6;    // damage aberration burst length
    private static final boolean FX_TEST = System.getProperty("lastseen.fxtest") != null;

    private static final Logger LOGGER = LogUtils.getLogger();
    private static Processor processor;
    private static boolean disabled;

    private static ClientLevel lastLevel;
    private static float target;   // dread targeted at the nearest Caedes's distance, then eased
    private static float current;
    private static float flash;           // 1 → 0 over the damage burst
    private static int pollTicks;
    private static int flashTicks;
    private static int beatCooldown;
    private static int shakeCooldown;
    private static int lastHurt;
    private static int testTicks; // fxtest sweep clock
    private static float polledT; // distance dread, held between polls

    // Timed screen glitch.
    private static float glitchLevel;
    private static float glitchStrength = 1f;
    private static int glitchTicks;
    private static int glitchTotal;
    private static long lastNanos;

    /** Glitches the whole frame hard for `ticks`, restarting any glitch in progress. */
    static void glitch(int ticks) {
        glitch(ticks, 1f);
    }

    /** Scales how hard the frame tears — strength 1 is the full tear. */
    static void glitch(int ticks, float strength) {
        // Clamps to 1..600 ticks and starts both counters equal, so `age` begins at 0; a second
        // call restarts the fade-in.
        glitchTotal = glitchTicks = Math.max(1, Math.min(ticks, 600));
        glitchStrength = Mth.clamp(strength, 0f, 1f);
    }

    private CaedesFx() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            try {
                processor = new Processor();
                PostProcessHandler.addInstance(processor);
            } catch (Throwable t) { // be harmless against any post-chain mismatch
                disabled = true;
                LOGGER.warn("Caedes screen effect disabled", t);
            }
        });
    }

    /** Never let the effect leak into the title screen. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    private static void reset() {
        current = target = flash = 0f;
        glitchLevel = polledT = 0f;
        glitchTicks = glitchTotal = 0;
        pollTicks = lastHurt = shakeCooldown = beatCooldown = flashTicks = 0;
        lastLevel = null;
        if (processor != null) processor.setActive(false);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // `processor` stays null when setup failed, so nothing runs before or without a registered
        // post chain.
        if (disabled || processor == null) return;
        try {
            tick(Minecraft.getInstance());
        } catch (Throwable t) {
            // Once set, `disabled` is never cleared, so the effect stays off for the rest of the
            // session.
            disabled = true; // never let an fx error repeat every tick
            reset();
            LOGGER.warn("Caedes screen effect disabled after error", t);
        }
    }

    private static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null) {
            if (lastLevel != null) reset();
            return;
        }
        // A different level object means old distances, cooldowns and the hurt baseline no longer
        // apply.
        if (level != lastLevel) { // rejoined / changed dimension
            reset();
            lastLevel = level;
        }
        // Returning after the level check freezes all dread state while paused rather than letting
        // it decay.
        if (mc.isPaused()) return;

        // Distance dread, polled every five ticks from the nearest figure.
        if (FX_TEST) { // dev: sweep 0..1 so the frame can be inspected on demand
            // Cosine sweep with a 400-tick period: 0 at tick 0, 1 at tick 200, back to 0 at tick
            // 400.
            polledT = (float) (0.5 - 0.5 * Math.cos(++testTicks * (Math.PI / 200.0)));
        } else if (pollTicks++ % 5 == 0) {
            // Starting at RANGE means that with no figure found, `best` stays 32 and the dread
            // clamps to 0.
            double best = RANGE;
            for (Apparition m : level.getEntitiesOfClass(Apparition.class, player.getBoundingBox().inflate(RANGE)))
                best = Math.min(best, m.distanceTo(player));
            // Example: nearest figure at 14 gives (24 - 14) / 20 = 0.5, so `polledT` = 0.25; 4 or
            // closer gives 1.
            float t = (float) Mth.clamp((FAR - best) / (FAR - NEAR), 0.0, 1.0);
            polledT = t * t; // slow-burn curve: barely anything until it is close
        }

        // Timed screen tear: fades in over 10 ticks and out over the last 30, with random
        // sharp tears at full strength and a camera jolt every third tick.
        if (glitchTicks > 0) {
            int age = glitchTotal - glitchTicks--;
            // `glitchTicks` is already decremented here. For 60 ticks, age 5 gives 0.5 and the
            // last 30 ticks fall to 0; a 1-tick glitch has age 0 and shows nothing.
            float fade = Mth.clamp(Math.min(age / 10f, glitchTicks / 30f), 0f, 1f);
            glitchLevel = glitchStrength * fade;
            // Only a full-strength glitch fires the sharp tears; weaker glitches only shake.
            if (glitchStrength >= 1f && level.random.nextInt(5) == 0) flashTicks = FLASH_TICKS; // a sharp tear
            if (age % 3 == 0) {
                float jolt = (0.04f + 0.12f * level.random.nextFloat() * glitchLevel) * glitchStrength;
                ScreenshakeHandler.addScreenshake(shake -> shake.setDuration(6)
                        .setStrength(0, jolt, 0).setEasing(Easing.SINE_IN_OUT));
            }
        } else {
            glitchLevel = 0f;
        }
        // While a glitch shows, its strength replaces the distance dread as the target.
        target = glitchLevel > 0f ? glitchStrength : polledT;

        // Getting struck makes the world tear for a heartbeat.
        int hurt = player.hurtTime;
        // `hurtTime` jumps up on a new hit, so a rise over last tick marks a fresh hit; bursts
        // only fire when dread is above 0.6.
        if (hurt > lastHurt && target > 0.6f) flashTicks = FLASH_TICKS;
        lastHurt = hurt;
        // Post-decrement gives 6/6, 5/6 … 1/6 over six ticks, then 0.
        flash = flashTicks > 0 ? (flashTicks-- / (float) FLASH_TICKS) : 0f;

        // Keep the frame running while anything is still showing.
        if (target > 0.001f || current > 0.001f || flash > 0f) processor.setActive(true);

        if (target > 0.55f) {
            float t = target;
            // Faint periodic screen-shake.
            if (shakeCooldown-- <= 0) {
                shakeCooldown = 8;
                float strength = 0.015f + 0.04f * t;
                ScreenshakeHandler.addScreenshake(shake -> shake.setDuration(12)
                        .setStrength(0, strength, 0).setEasing(Easing.SINE_IN_OUT));
            }
            // Warden heartbeat, quicker as the dread rises.
            if (beatCooldown-- <= 0) {
                // Beat interval falls from 24 ticks at dread 0.55 to 10 at 1; at 0.775 it is 24 -
                // 7 = 17.
                beatCooldown = Math.round(24 - 14 * Mth.clamp((t - 0.55f) / 0.45f, 0f, 1f));
                mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.WARDEN_HEARTBEAT, 1f, 0.35f));
            }
        } else {
            // Zeroed cooldowns make the first shake and beat fire on the tick dread crosses 0.55
            // again.
            beatCooldown = shakeCooldown = 0;
        }
    }

    private static final class Processor extends PostProcessor {
        @Override
        public ResourceLocation getPostChainLocation() {
            return ResourceLocation.fromNamespaceAndPath("last_seen", "caedes_fx");
        }

        @Override
        public void beforeProcess(Matrix4f viewModelMatrix) {
            long now = System.nanoTime();
            // The first frame after activation assumes about 60 fps; long gaps are capped at 0.1 s
            // so `current` never jumps.
            float dt = lastNanos == 0 ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
            lastNanos = now;
            // Exponential ease toward the polled target: fades in fast enough to feel, out
            // slowly enough that leaving view never reads as a camera cut.
            current += (target - current) * Math.min(1f, dt * 4f);

            if (target <= 0.001f && current < 0.002f && flash <= 0f) {
                current = 0f;
                // Clearing the clock makes the next activation start from the default dt, not the
                // dormant gap.
                lastNanos = 0;
                setActive(false); // dormant again
                return;
            }
            if (effects == null) return;
            float t = current;
            boolean glitching = glitchLevel > 0f;
            for (EffectInstance fx : effects) {
                if (fx == null) continue;
                // Glitch tears cross every channel erratically: vignette, colour loss,
                // grain and aberration all jitter with the glitch level.
                float shim = glitching ? (float) Math.random() : 0f; // random per pass
                fx.safeGetUniform("Vignette").set(Math.min(1f, 0.7f * t + 0.25f * glitchLevel * shim));
                fx.safeGetUniform("Desat").set(Math.min(1f, 0.6f * t + 0.3f * glitchLevel * (1f - shim)));
                fx.safeGetUniform("Grain").set(0.08f * t + 0.35f * glitchLevel * shim);
                // Not clamped: full dread plus a fresh burst gives 3 + 6 = 9 before any glitch
                // term.
                fx.safeGetUniform("Aberration").set(3f * t + 6f * flash + glitchLevel * (4f + 16f * shim));
            }
        }

        @Override
        public void afterProcess() {}
    }
}
