// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// Entries by id, by value and by numeric id; tags as named holder sets. A default id (like "air")
// answers lookups of unknown ids, as the game's defaulted registries do.
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
        MappedRegistry<T> self = this;
        this.lookup = new HolderLookup.RegistryLookup<>() {
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return self.key; }
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return self.getHolder(k); }
            @Override public Optional<HolderSet.Named<T>> get(TagKey<T> t) { return Optional.of(self.getOrCreateTag(t)); }
            @Override public Stream<Holder.Reference<T>> listElements() { return self.holders(); }
            @Override public Stream<HolderSet.Named<T>> listTags() { return self.tags.values().stream(); }
        };
    }

    /**
     * Accepts registrations at any time, since nothing here freezes the registry; the game's
     * registries reject new entries once frozen.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        Holder.Reference<T> ref = byLocation.get(k.location());
        if (ref != null && ref.isBound()) throw new IllegalStateException("Adding duplicate key '" + k + "' to registry");
        if (ref == null) { ref = new Holder.Reference<>(this, k, value); byLocation.put(k.location(), ref); } else ref.bindValue(value);
        byValue.put(value, ref);
        byId.add(ref);
        return ref;
    }

    private Holder.Reference<T> ref(ResourceLocation id) {
        Holder.Reference<T> r = id == null ? null : byLocation.get(id);
        return r == null && defaultId != null ? byLocation.get(defaultId) : r;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public T get(ResourceLocation id) { Holder.Reference<T> r = ref(id); return r != null && r.isBound() ? r.value() : null; }
    @Override public T get(ResourceKey<T> k) { return k == null ? null : get(k.location()); }
    @Override public ResourceLocation getKey(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r.key().location() : defaultId; }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public int getId(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? -1 : byId.indexOf(r); }
    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : defaultId != null ? get(defaultId) : null; }
    @Override public int size() { return byValue.size(); }
    @Override public boolean containsKey(ResourceLocation id) { Holder.Reference<T> r = byLocation.get(id); return r != null && r.isBound(); }
    @Override public Set<ResourceLocation> keySet() { return bound().map(r -> r.key().location()).collect(Collectors.toCollection(LinkedHashSet::new)); }
    @Override public Set<ResourceKey<T>> registryKeySet() { return bound().map(Holder.Reference::key).collect(Collectors.toCollection(LinkedHashSet::new)); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return bound().<Map.Entry<ResourceKey<T>, T>>map(r -> new AbstractMap.SimpleImmutableEntry<>(r.key(), r.value())).collect(Collectors.toCollection(LinkedHashSet::new));
    }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byLocation.get(k.location())).filter(Holder.Reference::isBound); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r : Holder.direct(value); }
    @Override public Stream<Holder.Reference<T>> holders() { return bound(); }
    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    @Override public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) { return tags.computeIfAbsent(tag, HolderSet.Named::new); }
    @Override public Stream<TagKey<T>> getTagNames() { return tags.keySet().stream(); }
    @Override public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }
    @Override public Iterator<T> iterator() { return bound().map(Holder.Reference::value).iterator(); }

    private Stream<Holder.Reference<T>> bound() { return new ArrayList<>(byLocation.values()).stream().filter(Holder.Reference::isBound); }

    @Override public String toString() { return "Registry[" + key.location() + " (" + size() + ")]"; }
}
