// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.item;

import java.util.function.BiConsumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

/**
 * Only two songs are defined here. The game registers a song for every disc.
 */
public interface JukeboxSongs {
    ResourceKey<JukeboxSong> THIRTEEN = create("13");
    ResourceKey<JukeboxSong> CAT = create("cat");

    static void bootstrap(BiConsumer<ResourceKey<JukeboxSong>, JukeboxSong> sink) {
        sink.accept(THIRTEEN, new JukeboxSong(SoundEvents.MUSIC_DISC_13, Component.translatable("jukebox_song.minecraft.13"), 178.0F, 1));
        sink.accept(CAT, new JukeboxSong(SoundEvents.MUSIC_DISC_CAT, Component.translatable("jukebox_song.minecraft.cat"), 185.0F, 2));
    }

    private static ResourceKey<JukeboxSong> create(String name) {
        return ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.withDefaultNamespace(name));
    }
}
