/*
 * Turns the server's sanity state into client-side presentation: screen overlays, overlay feedback
 * messages, a relief chime and two pocket-watch model properties. Network handlers write the
 * received values into the player's data and into static flags. The tick handler eases the
 * displayed strengths toward targets derived from sanity, and every 20 ticks it feeds a
 * SanityTrend whose events pick a message. The GUI layers read each value together with its
 * previous-tick copy and interpolate by the partial tick. All state is static and shared by these
 * paths, and it is cleared when logging in or out.
 */
package br.com.brivodex.mind.client;

import br.com.brivodex.mind.Mind;
import br.com.brivodex.mind.MindApi;
import br.com.brivodex.mind.MindBlinkPayload;
import br.com.brivodex.mind.MindClientConfig;
import br.com.brivodex.mind.MindData;
import br.com.brivodex.mind.MindEffects;
import br.com.brivodex.mind.MindLogic;
import br.com.brivodex.mind.MindRegistry;
import br.com.brivodex.mind.MindStatePayload;
import br.com.brivodex.mind.SanityTrend;
import br.com.brivodex.mind.client.photo.PhotoClient;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client-side sanity effects: screen overlays, feedback messages and watch model properties. */
@OnlyIn(Dist.CLIENT)
public final class MindClient {

    /**
     * Side length in pixels of the generated vignette image; blit also uses it as the source
     * region and texture size, so the whole image is stretched over the screen.
     */
    private static final int VIGNETTE_SIZE = 64;
    private static ResourceLocation vignetteTexture;
    /**
     * Set after a RuntimeException while building the texture, so the build is never retried and
     * no vignette is drawn; reset() does not clear it.
     */
    private static boolean vignetteFailed;

    /**
     * State that arrived before a local player existed; the next tick with a player applies it and
     * clears it.
     */
    private static MindStatePayload waiting;
    /**
     * Each eased value is kept with its previous-tick copy so renderers can lerp between them by
     * the partial tick.
     */
    private static float shown;
    private static float shownBefore;
    private static float dim;
    private static float dimBefore;
    private static float recovery;
    private static float recoveryBefore;
    private static boolean recovering;
    private static boolean cozy;
    private static float cozyShown;
    private static float cozyBefore;
    /** Tick of the last relief chime. */
    private static long lastRelief = -1200L;
    /**
     * While true, the next tick jumps the overlays straight to their targets instead of easing
     * them up from zero.
     */
    private static boolean snap = true;
    /**
     * Integer.MAX_VALUE means no drop pulse is running; a DROP event sets it to 0 and ticks count
     * it up.
     */
    private static int pulseAge = Integer.MAX_VALUE;
    private static long ticks;

    private MindClient() {}

    /**
     * Login and logout both clear everything, while a player clone only suspends trend feedback
     * until fresh state arrives.
     */
    public static void init(IEventBus modBus) {
        PhotoClient.init(modBus);
        modBus.addListener(MindClient::clientSetup);
        modBus.addListener(MindClient::layers);
        NeoForge.EVENT_BUS.addListener(MindClient::tick);
        NeoForge.EVENT_BUS.addListener(MindShake::camera);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> reset());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> reset());

        // The eased vignette and dim are kept across the clone, but the cozy glow and pulse stop,
        // and trend pushes wait for the next state or a 100-tick timeout.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.Clone event) -> {
            awaitingState = true;
            awaitingSince = ticks;
            pulseAge = Integer.MAX_VALUE;
            cozy = false; cozyShown = 0f; cozyBefore = 0f;
            MindParanoia.reset(); });
    }

    /**
     * The trend restarts from a flat 100, and snap re-syncs the overlays on the next tick; the
     * cached vignette texture survives.
     */
    private static void reset() {
        cozy = false; cozyShown = 0f; cozyBefore = 0f;
        recovery = 0f; recoveryBefore = 0f; recovering = false; lastRelief = -1200L;
        waiting = null;
        shown = 0f;
        shownBefore = 0f;
        dim = 0f;
        dimBefore = 0f;
        snap = true;
        blinkAge = Integer.MAX_VALUE;
        pulseAge = Integer.MAX_VALUE;
        ticks = 0;
        awaitingState = false;
        TREND.reset(100f);
        lastVariant = -1;
        MindShake.reset();
        MindParanoia.reset();
    }

    /** Client ticks counted since the last reset. */
    static long ticks() {
        return ticks;
    }

    /** Recovery blend, interpolated between the last two ticks. */
    static float recovery(float partialTick) {
        // Clamping keeps a partial tick outside 0..1 from extrapolating past either stored value.
        return net.minecraft.util.Mth.lerp(Mth.clamp(partialTick, 0f, 1f), recoveryBefore, recovery);
    }

    static float effectsScale() {
        // Product of the mod setting and the vanilla screen-effect slider, e.g. 0.5 × 0.5 = 0.25
        // scales every overlay alpha to a quarter.
        return MindClientConfig.screenEffects()
                * Minecraft.getInstance().options.screenEffectScale().get().floatValue();
    }

    static float tremorScale(float partialTick) {
        // Full recovery cuts the tremor to 30% of the effect scale, e.g. recovery 1 and scale 1
        // give 0.3.
        return effectsScale() * (1f - 0.7f * recovery(partialTick));
    }

    // ---- network ----

    public static void onState(MindStatePayload payload) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player there is no data attachment to write to, so the payload is held for the
        // tick handler.
        if (player == null) {
            waiting = payload;
            return;
        }
        apply(player, payload);
    }

    /**
     * Read before the flags change, since the trend must restart only on the first state after a
     * reset or clone.
     */
    private static void apply(Player player, MindStatePayload payload) {
        MindData data = player.getData(MindRegistry.DATA.get());
        // The first state after a reset or a world change restarts the trend.
        boolean first = snap || awaitingState;
        data.sanity = MindLogic.clampSanity(payload.sanity());
        data.fatigue = MindLogic.clampFatigue(payload.fatigue());

        // Chime when recovery starts, at most once every 1200 ticks.
        if (payload.recovering() && !recovering && ticks - lastRelief >= 1200L) {
            player.level().playLocalSound(player.getX(), player.getEyeY(), player.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 0.2f, 0.5f, false);
            // lastRelief starts at -1200, so a recovery starting at tick 0 still chimes (0 -
            // (-1200) = 1200).
            lastRelief = ticks;
        }
        // Updated after the check so that the chime fires only on the transition from not
        // recovering to recovering.
        recovering = payload.recovering();
        // Only cozy levels 1 to 3 light the glow; 0 or any other value fades it out.
        cozy = payload.cozy() >= 1 && payload.cozy() <= 3;

        // Restarting from the new sanity keeps samples taken before the reset or clone from
        // producing a false drop or rise.
        if (first) {
            TREND.reset(data.sanity);
            awaitingState = false;
        }
    }

    public static void onBlink(MindBlinkPayload payload) {
        // Fade lengths are kept at least 1 because blinkAlpha divides by them; all three lengths
        // are capped at 40 ticks, and age 0 restarts any running blink.
        blinkIn = Math.max(1, Math.min(40, payload.fadeIn()));
        blinkHold = Math.max(0, Math.min(40, payload.hold()));
        blinkOut = Math.max(1, Math.min(40, payload.fadeOut()));
        blinkAge = 0;
    }

    // ---- tick ----

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // A state received before the player existed is applied now.
        if (waiting != null) {
            // Applied before the pause check, so state is stored even while paused.
            apply(mc.player, waiting);
            waiting = null;
        }

        // Nothing advances while the game is paused.
        if (mc.isPaused()) return;

        // Counts only unpaused ticks with a player, so the chime cooldown and the clone timeout
        // measure game time.
        ticks++;
        cozyBefore = cozyShown;
        // Moves 0.05 per tick, so a full fade in or out takes 20 ticks.
        cozyShown = Mth.clamp(cozyShown + (cozy && !awaitingState ? 0.05f : -0.05f), 0f, 1f);
        recoveryBefore = recovery;
        // Closes 3.3% of the remaining gap each tick, so half the way is covered after about 21
        // ticks.
        recovery += ((recovering && !awaitingState ? 1f : 0f) - recovery) * 0.033f;
        // The Integer.MAX_VALUE guard keeps an idle age from overflowing.
        if (blinkAge < Integer.MAX_VALUE) blinkAge++;
        if (pulseAge < Integer.MAX_VALUE) pulseAge++;

        float sanity = MindApi.sanity(mc.player);
        shownBefore = shown;
        dimBefore = dim;
        float target = MindEffects.vignetteTarget(sanity);
        float dimTarget = MindEffects.dimTarget(sanity);
        if (snap) {
            shown = target;
            shownBefore = target;
            dim = dimTarget;
            dimBefore = dimTarget;
            snap = false;
            // No trend history exists for the first reading.
            TREND.reset(sanity);
        } else {
            // At most 0.01 per tick, so a full 0 to 1 vignette swing takes 100 ticks; dim moves
            // half as fast and needs 200.
            shown += Math.max(-0.01f, Math.min(0.01f, target - shown));
            dim += Math.max(-0.005f, Math.min(0.005f, dimTarget - dim));
        }

        // If no state follows a clone within 100 ticks, pushes resume from the current sanity.
        if (awaitingState && ticks - awaitingSince > 100L) {
            awaitingState = false;
            TREND.reset(sanity);
        }

        // One push per 20 ticks, so the trend's windows and gaps are in pushes, e.g. DECLINE_GAP
        // 120 pushes is 2400 ticks.
        if (ticks % 20L == 0L && !awaitingState)
            feedback(mc, TREND.push(sanity), sanity);

        MindShake.tick(mc, ticks);

        MindParanoia.tick(mc, ticks, sanity);
    }

    private static void feedback(Minecraft mc, SanityTrend.Event event, float sanity) {
        String kind;
        switch (event) {
            case DROP -> {
                // The tier is clamped to 1..3, so tier 0 reads drop.1 and tier 4 reads drop.3; a
                // drop also restarts the screen pulse.
                kind = "drop." + Math.max(1, Math.min(3, MindLogic.sanityTier(sanity)));
                pulseAge = 0;
            }
            case DECLINE -> kind = "decline";
            case RISE -> kind = "rise";
            default -> { return; }
        }
        // Pick a message variant, never the same one twice in a row.
        int variants = event == SanityTrend.Event.DROP ? 2 : 3;
        int variant = RANDOM.nextInt(variants);
        // A repeat is bumped to the next index with wraparound, e.g. with 3 variants, last 2 and
        // roll 2, variant 0 is shown; lastVariant is shared by all kinds.
        if (variant == lastVariant) variant = (variant + 1) % variants;
        lastVariant = variant;
        mc.gui.setOverlayMessage(Component.translatable(Mind.key("feedback." + kind + "." + variant))
                .withStyle(ChatFormatting.ITALIC), false);
    }

    /**
     * The trend instance fed by tick and restarted by reset and apply.
     */
    private static final SanityTrend TREND = new SanityTrend();
    private static final RandomSource RANDOM = RandomSource.create();
    private static int lastVariant = -1;
    /**
     * True between a player clone and the next state or timeout; it holds back trend pushes and
     * the cozy and recovery targets.
     */
    private static boolean awaitingState;
    private static long awaitingSince;

    // ---- vignette ----

    /** Vignette strength for a sanity value. */
    public static float vignetteTarget(float sanity) {
        // Delegates to the shared effects table so this and the tick easing use one curve.
        return MindEffects.vignetteTarget(sanity);
    }

    /** Blink overlay timing, in ticks. */
    private static int blinkAge = Integer.MAX_VALUE;
    /**
     * Fade-in, hold and fade-out lengths copied from the last blink payload.
     */
    private static int blinkIn;
    private static int blinkHold;
    private static int blinkOut;

    /**
     * Alpha of the blink overlay at the given age: fade in, hold, fade out. Returns 0 for a
     * negative age.
     */
    public static float blinkAlpha(float ageTicks, int in, int hold, int out) {
        // With in 5, hold 10, out 5: age 2.5 gives 0.5, age 12 gives 1, age 17.5 gives 0.5 and age
        // 20 or more gives 0.
        if (ageTicks < 0) return 0f;
        if (ageTicks < in) return ageTicks / in;
        if (ageTicks < in + hold) return 1f;
        return Math.max(0f, 1f - (ageTicks - in - hold) / out);
    }

    // ---- model properties ----

    private static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the registrations on the main thread after parallel setup.
        event.enqueueWork(() -> {
            var watch = MindRegistry.POCKET_WATCH.get();

            // Watch frame 0..31 from fatigue, shaken by the sanity tremor.
            ItemProperties.register(watch, Mind.id("mind_frame"),
                    (stack, level, entity, seed) -> {
                LocalPlayer player = Minecraft.getInstance().player;
                if (player == null) return 0.0F;
                float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
                // The tremor phase comes from the wall clock in 50 ms steps rather than game
                // ticks.
                float raw = MindLogic.watchFrame(MindApi.fatigue(player))
                        + MindLogic.trembleOffset(MindApi.sanityTier(player), Util.getMillis() / 50L)
                                * tremorScale(partialTick);
                // Rounded to a whole frame 0..31 and divided by 32, e.g. frame 16 becomes 0.5.
                return Mth.clamp(Math.round(raw), 0, 31) / 32.0F;
            });
            // Sanity tier scaled to 0..1.
            ItemProperties.register(watch, Mind.id("mind_tier"),
                    (stack, level, entity, seed) -> {
                LocalPlayer player = Minecraft.getInstance().player;
                // Divides by 4, so tier 4 gives 1.0.
                return player == null ? 0.0F : MindApi.sanityTier(player) / 4.0F;
            });
        });
    }

    // ---- screen ----

    private static void layers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(Mind.id("mind_vignette"), MindClient::renderVignette);
        // Registered after the vignette layer, so the blink draws on top of it.
        event.registerAboveAll(Mind.id("mind_blink"), MindClient::renderBlink);
    }

    private static void renderVignette(GuiGraphics gfx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        float partialTick = delta.getGameTimeDeltaPartialTick(false);
        // Drawn first, so the cozy glow sits beneath the vignette and the dim.
        renderCozy(gfx, partialTick);

        int w = gfx.guiWidth();
        int h = gfx.guiHeight();
        float effects = effectsScale();
        float amount = net.minecraft.util.Mth.lerp(partialTick, shownBefore, shown) * effects;

        // Below 0.01 the texture draw is skipped, which also avoids building the texture while
        // sanity is high.
        if (amount >= 0.01f) {
            ResourceLocation texture = vignette();
            if (texture != null) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                gfx.setColor(1f, 1f, 1f, Math.min(1f, amount));
                // Stretch the whole texture over the screen.
                gfx.blit(texture, 0, 0, w, h, 0f, 0f, VIGNETTE_SIZE, VIGNETTE_SIZE,
                        VIGNETTE_SIZE, VIGNETTE_SIZE);
                // Restoring the color and blend keeps later GUI draws from inheriting the
                // vignette's alpha.
                gfx.setColor(1f, 1f, 1f, 1f);
                RenderSystem.disableBlend();
            }
        }

        // Dim and drop pulse combine into one overlay, capped at 0.9.
        float loss = net.minecraft.util.Mth.lerp(partialTick, dimBefore, dim);
        float pulse = pulseAge < Integer.MAX_VALUE ? MindEffects.pulseAlpha(pulseAge + partialTick) : 0f;
        // Alphas combine as 1-(1-a)(1-b), e.g. loss 0.3 and pulse 0.5 give 0.65 before scaling, so
        // neither hides the other.
        float total = (1f - (1f - Math.max(0f, loss)) * (1f - pulse)) * effects;

        // The 0.9 cap gives at most alpha 229 of black; shifting into the top byte leaves RGB at
        // zero.
        int alpha = (int) (Math.min(0.9f, total) * 255f);
        if (alpha > 0) gfx.fill(0, 0, w, h, alpha << 24);

        float peripheral = MindParanoia.peripheralAlpha(partialTick) * effects;
        if (peripheral > 0.01f) {
            // Darkening strips from one screen edge inward, fading with distance from the edge.
            int strips = 20;
            // The strips together cover 30% of the width, e.g. w 400 gives 20 strips of 6 pixels.
            int width = Math.max(1, w * 3 / 10 / strips);
            for (int i = 0; i < strips; i++) {
                float fall = 1f - (float) i / strips;
                // Quadratic falloff, so the outermost strip is darkest and inner strips fade
                // quickly.
                int a = (int) (peripheral * fall * fall * 255f);
                if (a <= 0) continue;
                // A negative side starts at the left edge and steps right; otherwise strips start
                // at the right edge and step left.
                int x0 = MindParanoia.peripheralSide() < 0 ? i * width : w - (i + 1) * width;
                gfx.fill(x0, 0, x0 + width, h, a << 24);
            }
        }
    }

    /** Warm glow around the screen edges while cozy. */
    private static void renderCozy(GuiGraphics gfx, float partial) {
        float alpha = net.minecraft.util.Mth.lerp(partial, cozyBefore, cozyShown)
                * 0.15f * effectsScale();
        if (alpha <= 0f) return;
        int w = gfx.guiWidth();
        int h = gfx.guiHeight();
        // One ring per pixel inward, up to a fifth of the smaller dimension, e.g. a 240-high
        // screen gets 48 rings.
        int rings = Math.max(1, Math.min(w, h) / 5);
        for (int i = 0; i < rings; i++) {
            float fall = 1f - (float) i / rings;
            // Alpha goes in the top byte over a fixed RGB in the low 24 bits.
            int color = ((int) (alpha * fall * fall * 255f) << 24) | 0x00c88838;
            // Top and bottom rows span the full ring width, and the side columns skip those rows
            // so corners are not blended twice.
            gfx.fill(i, i, w - i, i + 1, color);
            gfx.fill(i, h - i - 1, w - i, h - i, color);
            gfx.fill(i, i + 1, i + 1, h - i - 1, color);
            gfx.fill(w - i - 1, i + 1, w - i, h - i - 1, color);
        }
    }

    private static void renderBlink(GuiGraphics gfx, DeltaTracker delta) {
        if (blinkAge == Integer.MAX_VALUE) return;
        float age = blinkAge + delta.getGameTimeDeltaPartialTick(false);
        float alpha = blinkAlpha(age, blinkIn, blinkHold, blinkOut);
        // The alpha computed above is discarded once the integer age passes the full blink length,
        // and the blink is marked idle.
        if (blinkAge > blinkIn + blinkHold + blinkOut) {
            blinkAge = Integer.MAX_VALUE;
            return;
        }
        // Scaled by the effect settings, so a zero slider hides the blink entirely.
        int i = (int) (Math.min(1f, alpha) * effectsScale() * 255f);
        if (i > 0) gfx.fill(0, 0, gfx.guiWidth(), gfx.guiHeight(), i << 24);
    }

    /**
     * Built lazily on first use and registered with the texture manager under a fixed id.
     */
    private static ResourceLocation vignette() {
        if (vignetteTexture == null && !vignetteFailed) {
            try {
                NativeImage image = new NativeImage(NativeImage.Format.RGBA, VIGNETTE_SIZE, VIGNETTE_SIZE, false);
                double center = (VIGNETTE_SIZE - 1) / 2.0;
                for (int y = 0; y < VIGNETTE_SIZE; y++) {
                    for (int x = 0; x < VIGNETTE_SIZE; x++) {
                        // Opaque in the corners, clear inside the inner radius.
                        double r = Math.hypot((x - center) / center, (y - center) / center) / Math.sqrt(2);
                        // Ramps from 0 at r 0.3 to 1 at the corners, e.g. r 0.65 gives t 0.5 and
                        // alpha round(255 × 0.25) = 64.
                        double t = Math.max(0, Math.min(1, (r - 0.3) / 0.7));
                        int a = (int) Math.round(255 * t * t);
                        image.setPixelRGBA(x, y, a << 24);
                    }
                }
                DynamicTexture dynamic = new DynamicTexture(image);
                // Blur on and mipmaps off, so the 64-pixel image stays smooth when stretched to
                // full screen.
                dynamic.setFilter(true, false);
                vignetteTexture = Mind.id("dynamic/vignette");
                Minecraft.getInstance().getTextureManager().register(vignetteTexture, dynamic);
            } catch (RuntimeException e) {
                // Cleared so the render path sees no texture and skips the vignette.
                vignetteFailed = true;
                vignetteTexture = null;
            }
        }
        return vignetteTexture;
    }
}
