/*
 * Holds the resource keys for the two mod dimensions, "dream" and "old_world", and the id under
 * which the dream's sky effects are registered. Client code compares the current level with these
 * keys to decide when dream fog and shakes apply.
 */
package br.com.brivodex;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * The dream dimension keys and the id of the dream's sky effects.
 */
public final class DreamDimension {
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("last_seen", "dream"));
    public static final ResourceKey<Level> OLD_WORLD_LEVEL = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("last_seen", "old_world"));

    /**
     * Shares the path "dream" with LEVEL but names the special-effects registration, not a level.
     */
    public static final ResourceLocation EFFECTS = ResourceLocation.fromNamespaceAndPath("last_seen", "dream");

    private DreamDimension() {
    }
}
