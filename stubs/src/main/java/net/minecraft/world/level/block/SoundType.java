// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType WOOD = vanilla("wood", 1.0F, 1.0F);
    public static final SoundType GRAVEL = vanilla("gravel", 1.0F, 1.0F);
    public static final SoundType GRASS = vanilla("grass", 1.0F, 1.0F);
    public static final SoundType STONE = vanilla("stone", 1.0F, 1.0F);
    public static final SoundType METAL = vanilla("metal", 1.0F, 1.5F);
    public static final SoundType GLASS = vanilla("glass", 1.0F, 1.0F);
    public static final SoundType WOOL = vanilla("wool", 1.0F, 1.0F);
    public static final SoundType SAND = vanilla("sand", 1.0F, 1.0F);
    public static final SoundType HANGING_SIGN = vanilla("hanging_sign", 1.0F, 1.0F);

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    // A vanilla type plays minecraft:block.<name>.break|step|place|hit|fall.
    private static SoundType vanilla(String name, float volume, float pitch) {
        SoundEvent[] e = new SoundEvent[5];
        String[] kinds = {"break", "step", "place", "hit", "fall"};
        // Builds its own events from the names, where the game's sound types use the registered
        // SoundEvents constants; the ids match, for example block.metal.step.
        for (int i = 0; i < 5; i++) e[i] = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + kinds[i]));
        return new SoundType(volume, pitch, e[0], e[1], e[2], e[3], e[4]);
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }

    public SoundEvent getFallSound() {
        return fallSound;
    }
}
