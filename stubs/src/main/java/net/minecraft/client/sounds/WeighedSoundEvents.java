// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final List<Sound> list = new ArrayList<>();

    public WeighedSoundEvents(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public void addSound(Sound sound) {
        list.add(sound);
    }

    @Nullable
    public Sound getSound(RandomSource random) {
        return list.isEmpty() ? null : list.get(random.nextInt(list.size()));
    }
}
