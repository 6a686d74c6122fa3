// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();
    Stream<HolderSet.Named<T>> listTags();

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {
        Stream<ResourceKey<? extends Registry<?>>> listRegistries();
        <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Registry " + key.location() + " not found"));
        }
        default <T> Holder.Reference<T> holderOrThrow(ResourceKey<T> key) { return this.<T>lookupOrThrow(key.registryKey()).getOrThrow(key); }
        default <T> Optional<Holder.Reference<T>> holder(ResourceKey<T> key) { return this.<T>lookup(key.registryKey()).flatMap(l -> l.get(key)); }

        static Provider create(Stream<RegistryLookup<?>> lookups) {
            List<RegistryLookup<?>> all = lookups.toList();
            return new Provider() {
                @Override public Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return all.stream().map(l -> (ResourceKey<? extends Registry<?>>) l.key()); }
                @SuppressWarnings("unchecked")
                @Override public <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                    // Lookups are matched by identity and the first one with the key wins, unlike
                    // the game, which collects them into a map keyed by registry key that rejects
                    // duplicate keys.
                    return all.stream().filter(l -> l.key() == key).findFirst().map(l -> (RegistryLookup<T>) l);
                }
            };
        }
    }
}
