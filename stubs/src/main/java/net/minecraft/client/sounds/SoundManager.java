// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

// No audio: keeps the playing instances. Without a sound index, every event holds one sound of its own name.
// A one-shot sound is over after the next tick; tickable and looping ones play until stopped.
public class SoundManager {
    public static final Sound EMPTY_SOUND = new Sound(ResourceLocation.withDefaultNamespace("empty"));
    private final Map<ResourceLocation, WeighedSoundEvents> registry = new HashMap<>();
    private final List<SoundInstance> playing = new ArrayList<>();
    private boolean paused;

    public void register(WeighedSoundEvents events) {
        registry.put(events.getLocation(), events);
    }

    /**
     * The game gives null for a location it does not know; this stub creates and keeps an entry
     * instead, so null never comes back.
     */
    @Nullable
    public WeighedSoundEvents getSoundEvent(ResourceLocation location) {
        return registry.computeIfAbsent(location, key -> {
            WeighedSoundEvents events = new WeighedSoundEvents(key);
            events.addSound(new Sound(key));
            return events;
        });
    }

    public void play(SoundInstance sound) {
        SoundInstance replaced = NeoForge.EVENT_BUS.post(new PlaySoundEvent(this, sound)).getSound();
        if (replaced == null || replaced.resolve(this) == null) return;
        if (replaced.getSound() == EMPTY_SOUND) return;
        // The game tests the volume after scaling it by the category and master settings; this
        // stub tests only the instance's own volume.
        if (replaced.getVolume() <= 0.0F && !replaced.canStartSilent()) return;
        playing.add(replaced);
        System.out.println("[client sound] " + replaced.getLocation());
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public List<SoundInstance> playing() {
        return playing;
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void stop(@Nullable ResourceLocation location, @Nullable SoundSource source) {
        playing.removeIf(sound -> (location == null || location.equals(sound.getLocation()))
                && (source == null || source == sound.getSource()));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void tick(boolean gamePaused) {
        if (paused) return;
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!gamePaused) tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            } else if (!sound.isLooping()) {
                playing.remove(sound);
            }
        }
    }
}
