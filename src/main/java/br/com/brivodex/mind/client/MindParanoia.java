package br.com.brivodex.mind.client;

import br.com.brivodex.mind.MindEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Paranoia: occasional client-only scares at low sanity. Phantom sounds are
 * played locally at points around the player; the other effects are a
 * peripheral flash and a camera flinch. Also drives the low-sanity heartbeat.
 */
@OnlyIn(Dist.CLIENT)
final class MindParanoia {
    /** A sound scheduled to play on a later client tick. */
    private record Scheduled(long due, Runnable action) {}

    private static final RandomSource RANDOM = RandomSource.create();
    /** Pending secondary sounds, checked every tick. */
    private static final List<Scheduled> QUEUE = new ArrayList<>();
    /**
     * -1 means no effect is scheduled; the first active tick only picks a delay and fires nothing.
     */
    private static long next = -1L;
    private static float heartbeatPhase;
    /**
     * Kind of the previous effect, passed to paranoiaPick; cleared on reset so a new world starts
     * without it.
     */
    private static MindEffects.Paranoia last;

    /** Peripheral flash: a brief edge pulse of ~2.5s. */
    private static final int PERIPHERAL_TICKS = 50;
    /**
     * -1 means no flash; otherwise it counts 0..PERIPHERAL_TICKS and the overlay reads it through
     * peripheralAlpha.
     */
    private static int peripheralAge = -1;
    private static int peripheralSide = 1;

    private MindParanoia() {}

    /** Fresh world: no schedule carried over, and a clean beat phase. */
    static void reset() {
        QUEUE.clear();
        next = -1L;
        heartbeatPhase = 0F;
        last = null;
        peripheralAge = -1;
    }

    /**
     * Per client tick: heartbeat, peripheral flash aging, scheduled sounds and
     * picking the next paranoia effect. Nothing here touches the server.
     */
    static void tick(Minecraft mc, long tick, float sanity) {
        // No player or level (menu, world change) clears every schedule, so nothing from the old
        // world plays in the next.
        if (mc.player == null || mc.level == null) {
            reset();
            return;
        }
        // Pause: the counters below would otherwise keep advancing and fire
        // effects the instant the game unpauses (and drift the heartbeat).
        if (mc.isPaused()) {
            return;
        }

        float calm = MindClient.recovery(1.0F);
        // Heartbeat runs independently of the paranoia schedule.
        float volume = MindEffects.heartbeatVolume(sanity, calm, MindClient.effectsScale());
        if (volume <= 0.0F || !mc.player.isAlive() || mc.player.isSleeping() || mc.screen != null) {
            heartbeatPhase = 0.0F;
        } else {
            // The phase gains 1/interval per tick, so an interval of 25 gives a beat every 25
            // ticks; subtracting 1 instead of zeroing keeps the remainder for non-integer
            // intervals.
            heartbeatPhase += 1.0F / MindEffects.heartbeatInterval(sanity, calm);
            if (heartbeatPhase >= 1.0F) {
                heartbeatPhase -= 1.0F;
                mc.level.playLocalSound(
                        mc.player.getX(), mc.player.getEyeY(), mc.player.getZ(),
                        SoundEvents.WARDEN_HEARTBEAT, SoundSource.AMBIENT, volume, 0.9F, false);
            }
        }
        // Advances only while a flash is running; the tick after it passes 50 it drops back to -1.
        if (peripheralAge >= 0 && ++peripheralAge > PERIPHERAL_TICKS) {
            peripheralAge = -1;
        }

        // Secondary sounds drain even when paranoia is no longer active, so a
        // schedule never sticks.
        if (!QUEUE.isEmpty()) {
            // Reverse iteration: removing the current element leaves earlier
            // indices intact.
            for (int i = QUEUE.size() - 1; i >= 0; i--) {
                Scheduled item = QUEUE.get(i);
                if (tick >= item.due) {
                    // Removed before running, so an action that throws is not retried every tick;
                    // anything an action queues lands past index i and waits for the next pass.
                    QUEUE.remove(i);
                    item.action.run();
                }
            }
        }

        // Leaving the active range drops the pending time, so coming back waits a fresh random
        // delay instead of firing at once.
        if (!MindEffects.paranoiaActive(sanity) || !mc.player.isAlive()) {
            next = -1L;
            return;
        }
        if (next < 0L) {
            next = tick + MindEffects.paranoiaDelay(RANDOM);
            return;
        }

        // Not yet due, or the player is in a screen or asleep: wait.
        if (tick < next || mc.screen != null || mc.player.isSleeping()) {
            // While a screen is open or the player sleeps, next stays in the past, so the effect
            // fires on the first tick this clears.
            return;
        }
        MindEffects.Paranoia kind = MindEffects.paranoiaPick(last, RANDOM);
        last = kind;
        // The next delay is set before perform, so every pick is followed by a full delay.
        next = tick + MindEffects.paranoiaDelay(RANDOM);
        perform(mc, tick, kind);
    }

    /**
     * Peripheral-flash intensity for the overlay: a sine window over
     * PERIPHERAL_TICKS — fade in, crest, fade out.
     */
    static float peripheralAlpha(float partial) {
        if (peripheralAge < 0) {
            return 0.0F;
        }
        // The cap keeps t at 1 on the last tick plus partial. At age 25 with partial 0, t = 0.5
        // and alpha peaks at 0.55.
        float t = Math.min(1.0F, (peripheralAge + partial) / PERIPHERAL_TICKS);
        return 0.55F * (float) Math.sin(Math.PI * t);
    }

    /** Screen side of the pulse: -1 left edge, +1 right edge. */
    static int peripheralSide() {
        return peripheralSide;
    }

    private static void perform(Minecraft mc, long tick, MindEffects.Paranoia kind) {
        switch (kind) {
            case FOOTSTEPS -> footsteps(mc, tick);
            case DOOR -> far(mc, tick, SoundEvents.WOODEN_DOOR_OPEN, SoundEvents.WOODEN_DOOR_CLOSE,
                    12.0, 18.0, 0.35F, 28);
            case CHEST -> far(mc, tick, SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE,
                    9.0, 15.0, 0.30F, 32);
            case WHISPER -> {
                // Soft, low-pitched cave ambience from a few blocks away.
                Vec3 at = around(mc, 6.0, 10.0);
                mc.level.playLocalSound(at.x, at.y, at.z, SoundEvents.AMBIENT_CAVE.value(),
                        SoundSource.AMBIENT, 0.3F, 0.6F, false);
            }
            case PERIPHERAL -> {
                // A new flash restarts from zero even if one is already showing.
                peripheralAge = 0;
                peripheralSide = RANDOM.nextBoolean() ? 1 : -1;
            }
            case FLINCH -> MindShake.flinch(RANDOM.nextBoolean());
        }
    }

    private static void later(long due, Runnable action) {
        QUEUE.add(new Scheduled(due, action));
    }

    /** Point at a random angle and distance in [min,max] around the player, feet-level. */
    private static Vec3 around(Minecraft mc, double min, double max) {
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        double distance = min + RANDOM.nextDouble() * (max - min);
        LocalPlayer p = mc.player;
        return new Vec3(
                p.getX() + Math.cos(angle) * distance,
                p.getY(),
                p.getZ() + Math.sin(angle) * distance);
    }

    /** Faint open then close at a fixed spot: "someone went into the chest". */
    private static void far(Minecraft mc, long tick, net.minecraft.sounds.SoundEvent open,
            net.minecraft.sounds.SoundEvent close, double min, double max,
            float volume, int gap) {
        Vec3 at = around(mc, min, max);
        mc.level.playLocalSound(at.x, at.y, at.z, open, SoundSource.BLOCKS,
                volume, 0.9F + RANDOM.nextFloat() * 0.1F, false);
        // The close reuses the captured point, so both sounds come from the same spot gap ticks
        // apart.
        later(tick + gap, () -> {
            // The level is read again when the sound plays, because the world may have been left
            // since.
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null) {
                level.playLocalSound(at.x, at.y, at.z, close, SoundSource.BLOCKS,
                        volume, 0.9F + RANDOM.nextFloat() * 0.1F, false);
            }
        });
    }

    private static void footsteps(Minecraft mc, long tick) {
        // A few step sounds behind the player (opposite the look direction),
        // slightly offset sideways, each one a little closer than the last.
        int steps = 4 + RANDOM.nextInt(2);
        // Sideways offset in [-0.6, 0.6) blocks, shared by every step so they follow one line.
        float side = (RANDOM.nextFloat() - 0.5F) * 1.2F;
        for (int i = 0; i < steps; i++) {
            // Distances run 4.6, 4.15, 3.7, 3.25 and, for a fifth step, 2.8 blocks.
            final double distance = 4.6 - 0.45 * i; // starts farther, closing in
            // Each step draws its own gap of 9-11, yet the times stay in order: step 1 is at
            // +10..12, step 2 at +19..23, step 3 at +28..34.
            final long due = tick + 1 + i * (9 + RANDOM.nextInt(3));
            final float pitch = 0.88F + RANDOM.nextFloat() * 0.12F;
            later(due, () -> {
                // Position and look are read when the step plays, so the steps keep coming from
                // behind as the player turns.
                Minecraft current = Minecraft.getInstance();
                LocalPlayer p = current.player;
                if (p == null || current.level == null) {
                    return;
                }
                // Step sound of the block under the player; air falls back
                // to stone.
                BlockState below = current.level.getBlockState(p.blockPosition().below());
                if (below.isAir()) {
                    below = Blocks.STONE.defaultBlockState();
                }
                // Horizontal look direction: the step comes from behind.
                Vec3 look = p.getLookAngle();
                double len = Math.hypot(look.x, look.z);
                // Looking straight up or down leaves almost no horizontal length; the fallback
                // puts "behind" toward negative Z.
                double bx = len < 1.0E-4 ? 0.0 : -look.x / len;
                double bz = len < 1.0E-4 ? -1.0 : -look.z / len;
                // (-bz, bx) is perpendicular to the back direction, so side moves the step left or
                // right of the line behind the player.
                double x = p.getX() + bx * distance - bz * side;
                double z = p.getZ() + bz * distance + bx * side;
                current.level.playLocalSound(x, p.getY(), z,
                        below.getSoundType().getStepSound(),
                        SoundSource.NEUTRAL, 0.28F, pitch, false);
            });
        }
    }
}
