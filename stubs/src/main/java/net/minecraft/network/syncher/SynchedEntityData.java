// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final SyncedDataHolder holder;
    private final Map<Integer, Object> values;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, Map<Integer, Object> values) {
        this.holder = holder;
        this.values = values;
    }

    // ids count up along the class chain, so a subclass never reuses a superclass id
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        int next = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer n = COUNTS.get(c);
            if (n != null) {
                next = n;
                break;
            }
        }
        // No upper bound is checked on ids here, whereas the game throws once an id passes 254.
        COUNTS.put(owner, next + 1);
        return new EntityDataAccessor<>(next, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown data id " + accessor.id());
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        Object old = values.put(accessor.id(), value);
        if (force || !java.util.Objects.equals(old, value)) {
            dirty = true;
            holder.onSyncedDataUpdated(accessor);
        }
    }

    // What the entity-data packet carries to the client's copy: every value.
    public void assignValues(SynchedEntityData from) {
        // Copies the values without calling the holder's onSyncedDataUpdated, which the game calls
        // for each value it assigns.
        values.putAll(from.values);
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Object> values = new LinkedHashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(holder, values);
        }
    }
}
