/*
 * Replaces vanilla music with its own randomly chosen tracks while the client is in the
 * OLD_WORLD_LEVEL dimension, driven by a per-tick client event handler. Each tick it silences
 * vanilla music and polls for Apparition entities near the player; when one is near, the current
 * track fades out. A track counts as ended when it stops, or goes inactive after having played, or
 * never plays within a timeout. A new track starts only after the area has stayed clear for a
 * while and any between-track wait has run out.
 */
package br.com.brivodex;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class BeforeMusicController {
    /**
     * Inflation, in blocks, applied to the player's bounding box when searching for Apparitions.
     */
    private static final double CAEDES_RADIUS = 64.0;
    /**
     * Ticks to wait after a track ends naturally; a faded-out track waits zero ticks here because
     * the clear-area delay already applies.
     */
    private static final int NEXT_TRACK_DELAY = 60;
    private static final int RESUME_DELAY = 80;
    /**
     * Ticks a track may go without ever becoming active before it is abandoned as failed to load.
     */
    private static final int LOAD_TIMEOUT = 400;
    private static final String[] TRACKS = new String[]{
            "sweden",
            "wet_hands",
            "subwoofer_lullaby",
            "living_mice",
            "haggstrom",
            "mice_on_venus",
            "danny",
            "minecraft",
            "clark",
            "dry_hands"};

    private static BeforeMusicInstance current;
    private static boolean seenActive;
    private static int age;
    private static int waitTicks;
    /**
     * Starts at RESUME_DELAY so the first entry can start music without the clear-area wait.
     */
    private static int clearTicks = RESUME_DELAY;
    /**
     * Stays -1 until the first pick, so no index gets shifted on that pick.
     */
    private static int lastTrack = -1;
    private static int caedesPoll;
    private static boolean caedesNear;
    /**
     * Compared by reference only, to detect a level change.
     */
    private static Object lastLevel;

    private BeforeMusicController() {}

    /**
     * Leaves lastTrack alone, so the next pick still avoids the previously played track.
     */
    private static void reset(Minecraft mc) {
        if (current != null) {
            mc.getSoundManager().stop(current);
            current = null;
        }
        seenActive = false;
        waitTicks = 0;
        caedesPoll = 0;
        caedesNear = false;
        clearTicks = RESUME_DELAY;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        boolean inBefore = mc.level != null && player != null
                && mc.level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL);
        // A level swap stops the playing track even if the new level is still the before.
        if (mc.level != lastLevel) {
            if (current != null) reset(mc);
            lastLevel = mc.level;
        }
        if (!inBefore) {
            reset(mc);
            return;
        }

        // Vanilla music is kept off every tick while in the before.
        mc.getMusicManager().stopPlaying();

        // Checks one tick in ten: when the counter reads 0 it scans and resets to 9, then counts 9
        // down to 1 over the next nine ticks without scanning.
        if (caedesPoll-- <= 0) {
            caedesPoll = 9;
            caedesNear = !mc.level.getEntitiesOfClass(Apparition.class,
                    player.getBoundingBox().inflate(CAEDES_RADIUS)).isEmpty();
        }
        boolean caedes = caedesNear;
        if (caedes) {
            clearTicks = 0;
            if (current != null) current.fadeOut();
        } else if (clearTicks < Integer.MAX_VALUE) {
            clearTicks++;
        }

        if (current != null) {
            age++;
            if (!seenActive && mc.getSoundManager().isActive(current)) seenActive = true;
            // Before the sound manager first reports the track active, only the timeout ends it;
            // for example, a track still not active at age 401 is dropped.
            boolean ended = current.isStopped()
                    || (seenActive ? !mc.getSoundManager().isActive(current)
                                   : age > LOAD_TIMEOUT);
            if (ended) {
                mc.getSoundManager().stop(current);
                boolean faded = current.fadingOut;
                current = null;
                seenActive = false;
                waitTicks = faded ? 0 : NEXT_TRACK_DELAY;
            }
            // While a track exists, nothing else in the handler runs.
            return;
        }
        if (caedes || clearTicks < RESUME_DELAY) return;
        if (waitTicks > 0) {
            waitTicks--;
            return;
        }
        start(mc);
    }

    private static void start(Minecraft mc) {
        // Picks a random track other than the one played last.
        int index = mc.level.random.nextInt(TRACKS.length - 1);
        if (index >= lastTrack && lastTrack >= 0) index++;
        lastTrack = index;
        // Stops any other music still playing.
        mc.getSoundManager().stop(null, SoundSource.MUSIC);
        BeforeMusicInstance instance = new BeforeMusicInstance(
                ResourceLocation.withDefaultNamespace("music/game/" + TRACKS[index]));
        current = instance;
        seenActive = false;
        age = 0;
        mc.getSoundManager().play(instance);
    }

    private static final class BeforeMusicInstance extends AbstractTickableSoundInstance {
        private final ResourceLocation track;
        private boolean fadingOut;
        private int fadeInTicks;
        private float gain = 0.01F;

        BeforeMusicInstance(ResourceLocation track) {
            // Plays through a single sound event; resolve narrows it to the variant matching
            // track.
            super(LastSeenSounds.THE_BEFORE_MUSIC.get(), SoundSource.MUSIC,
                    SoundInstance.createUnseededRandom());
            this.track = track;
            this.looping = false;
            this.delay = 0;
            this.volume = 0.01F;
            this.pitch = FinaleClientState.musicPitchMultiplier(FinaleClientState.ended);
            this.relative = true;
            this.attenuation = Attenuation.NONE;
        }

        @Override
        public WeighedSoundEvents resolve(SoundManager manager) {
            WeighedSoundEvents events = super.resolve(manager);
            if (events != null) {
                RandomSource random = RandomSource.create();
                for (int i = 0; i < 300 && (this.sound == null
                        || !this.track.equals(this.sound.getLocation())); i++) {
                    Sound candidate = events.getSound(random);
                    if (candidate != null) this.sound = candidate;
                }
            }
            return events;
        }

        void fadeOut() {
            this.fadingOut = true;
        }

        @Override
        public void tick() {
            if (this.fadingOut) {
                // Drops gain by 0.05 per tick, so a fully faded-in track stops after 20 ticks.
                this.gain = Mth.clamp(this.gain - 0.05F, 0.0F, 1.0F);
                if (this.gain <= 0.0F) this.stop();
            } else if (this.fadeInTicks < 40) {
                this.fadeInTicks++;
                // Ramps gain linearly to 1.0 over 40 ticks, never below 0.01.
                this.gain = Math.max(0.01F, this.fadeInTicks / 40.0F);
            }
            // Volume and pitch are recomputed each tick so the finale multipliers take effect
            // mid-track.
            this.volume = this.gain * FinaleClientState.musicVolumeMultiplier(FinaleClientState.ended);
            this.pitch = FinaleClientState.musicPitchMultiplier(FinaleClientState.ended);
        }

        @Override
        public boolean canStartSilent() {
            return true; // starts even while its volume is near zero
        }
    }
}
