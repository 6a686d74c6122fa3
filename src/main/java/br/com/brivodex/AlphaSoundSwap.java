/*
 * Listens for client sound playback and, when the current client level's dimension passes
 * FinaleClientState.oldWorld, replaces any sound that AlphaSoundMap can map with a new instance at
 * the same place and settings. The map returns null for anything it leaves alone, which lets the
 * original play unchanged.
 */
package br.com.brivodex;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/**
 * Client half: while in the old world, replaces vanilla sounds with the
 * alpha ones given by {@link AlphaSoundMap}.
 */
@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class AlphaSoundSwap {
    private AlphaSoundSwap() {}

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance original = event.getSound();
        if (original == null) return;
        // Without a loaded level, such as on the title screen, every sound is left as is.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !FinaleClientState.oldWorld(level.dimension())) return;
        ResourceLocation replacement = AlphaSoundMap.replacementFor(original.getLocation());
        // A null from the map means no replacement, so the event keeps its original sound.
        if (replacement == null) return;
        // only swap sounds that resolve to an actual sound
        if (original.resolve(Minecraft.getInstance().getSoundManager()) == null
                || original.getSound() == null) return;
        // Copies source, volume, pitch, attenuation, position and relative flag from the original,
        // but always builds a non-looping instance with zero delay and a fresh random source.
        event.setSound(new SimpleSoundInstance(
                replacement, original.getSource(), original.getVolume(),
                original.getPitch(), RandomSource.create(), false, 0,
                original.getAttenuation(), original.getX(), original.getY(),
                original.getZ(), original.isRelative()));
    }
}
