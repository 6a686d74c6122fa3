package br.com.brivodex.mind.client;

import br.com.brivodex.mind.MindApi;
import br.com.brivodex.mind.MindClientConfig;
import br.com.brivodex.mind.MindEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Low camera shake that grows as sanity drops. Only visual, only local.
 *
 * Two layers: a small per-tick offset on the player's rotation, where each
 * tick applies only the delta so the previous offset is reverted exactly, and
 * a per-frame jitter in the camera-angles event that never touches the player.
 * The camera event also carries the flinch.
 */
@OnlyIn(Dist.CLIENT)
final class MindShake {
    /** Angle currently applied to the player (degrees). */
    private static float appliedYaw;
    /**
     * Together with appliedYaw, this is the offset to undo on the next tick.
     */
    private static float appliedPitch;

    /** Ticks since the last flinch: stops counting at 9. */
    private static float flinchAge = Float.MAX_VALUE;
    /** +1 flinches toward the floor, -1 toward the ceiling. */
    private static float flinchSign = 1.0F;

    /** Noise decorrelation between tick yaw/pitch and the frame shake. */
    private static final double CAMERA_TIME_OFFSET = 17.0;

    private MindShake() {}

    /** Fresh world: nothing to revert. */
    static void reset() {
        appliedYaw = 0.0F;
        appliedPitch = 0.0F;
        flinchAge = Float.MAX_VALUE;
    }

    /**
     * Starts a pitch flinch; a repeat restarts it. Does nothing when screen
     * shake is disabled or its strength is zero.
     */
    static void flinch(boolean down) {
        if (!MindClientConfig.screenShake() || MindClientConfig.shakeStrength() <= 0F) {
            return;
        }
        flinchAge = 0F;
        flinchSign = down ? 1.0F : -1.0F;
    }

    /** Effective amplitude now: sanity curve with config, times the tremor scale. */
    private static float amplitude(Minecraft mc) {
        return MindEffects.shakeAmplitude(
                MindApi.sanity(mc.player),
                MindClientConfig.screenShake(),
                MindClientConfig.shakeStrength()) * MindClient.tremorScale(1.0F);
    }

    static void tick(Minecraft mc, long tick) {
        LocalPlayer player = mc.player;
        // While paused, the applied offset stays on the player as it is.
        if (player == null || mc.isPaused()) {
            return;
        }

        // Counting stops at 9; a new flinch sets the age back to 0.
        if (flinchAge < 9F) {
            flinchAge++;
        }

        // No tick shake while a screen is open, or when dead, asleep or riding;
        // the applied offset is then reverted.
        boolean moving = mc.screen == null
                && player.isAlive()
                && !player.isSleeping()
                && !player.isPassenger();

        // The tick layer uses a milder share (0.55) of the amplitude.
        float amp = moving ? amplitude(mc) * 0.55F : 0F;
        // At 20 ticks per second, tick 100 gives 5.0 seconds of noise time.
        double seconds = tick / 20.0;
        float wantedYaw = amp * MindEffects.shakeNoise(0, seconds);
        float wantedPitch = amp * MindEffects.shakeNoise(1, seconds);

        // Apply only the delta, so the previous offset is reverted exactly.
        float dy = wantedYaw - appliedYaw;
        float dp = wantedPitch - appliedPitch;
        // With no change the player's rotation is left untouched, including when the offset is
        // already zero.
        if (dy == 0F && dp == 0F) {
            return;
        }
        appliedYaw = wantedYaw;
        float pitch = player.getXRot() + dp;
        // Keep the pitch within [-90, 90]; what the clamp cut off was not applied.
        float clampedPitch = Mth.clamp(pitch, -90F, 90F);
        appliedPitch = wantedPitch - (pitch - clampedPitch);

        player.setYRot(player.getYRot() + dy);
        player.setXRot(clampedPitch);
    }

    static void camera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Also skipped while viewing through another entity, so only the player's own view shakes.
        if (player == null || mc.isPaused()
                || mc.screen != null
                || mc.getCameraEntity() != player) {
            return;
        }

        float partial = (float) event.getPartialTick();
        float amp = MindEffects.shakeAmplitude(
                MindApi.sanity(player),
                MindClientConfig.screenShake(),
                MindClientConfig.shakeStrength()) * MindClient.tremorScale(partial);

        // The flinch checks only the screenShake toggle here; strength was checked when the flinch
        // started.
        float pitchFlinch = MindClientConfig.screenShake()
                ? flinchSign * MindEffects.flinch(flinchAge + partial)
                        * MindClient.tremorScale(partial)
                : 0F;
        // With no shake and no flinch, the event keeps the angles it came with.
        if (amp <= 0F && pitchFlinch == 0F) {
            return;
        }

        // Client tick time plus partial tick, offset so the frame shake does
        // not mirror the tick shake.
        double seconds = (MindClient.ticks() + partial) / 20.0 + CAMERA_TIME_OFFSET;
        event.setYaw(event.getYaw() + amp * 0.6F * MindEffects.shakeNoise(0, seconds));
        event.setPitch(event.getPitch() + amp * 0.6F * MindEffects.shakeNoise(1, seconds) + pitchFlinch);
        // Roll gets a larger share (0.8) than yaw and pitch.
        event.setRoll(event.getRoll() + amp * 0.8F * MindEffects.shakeNoise(2, seconds));
    }
}
