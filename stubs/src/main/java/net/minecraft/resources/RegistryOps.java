// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.DelegatingOps;
import net.minecraft.core.HolderLookup;

// Ops that carry the registries they were made with; encoding itself is the delegate's.
public class RegistryOps<T> extends DelegatingOps<T> {
    private final HolderLookup.Provider registries;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) { super(delegate); this.registries = registries; }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) { return new RegistryOps<>(delegate, registries); }
    public HolderLookup.Provider registries() { return registries; }
}
