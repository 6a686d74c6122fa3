/*
 * Stores, for each player, their progress through the escape corridor and the items kept aside for
 * them, together with one shared built-version number. get() fetches or creates the single
 * overworld instance under a fixed name. load() and save() turn this state into NBT and back.
 * Callers change fields on a PlayerState and must call setDirty() for the change to be saved.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent per-player state for the escape corridor. */
public final class EscapeCorridorSavedData extends SavedData {
    public enum Stage {
        NONE,
        RUNNING,
        WAKE
    }

    public static final class PlayerState {
        /**
         * NONE until the corridor starts. The stage is saved as its ordinal, so reordering these
         * values changes how old saves load.
         */
        Stage stage = Stage.NONE;
        int checkpoints;
        int deaths;
        String lastTaunt = "";
        /**
         * Halved so that subtracting it from a non-negative time cannot overflow a long, while
         * still reading as long ago.
         */
        long lastTauntAt = Long.MIN_VALUE / 2;
        boolean completed;
        /**
         * Final: the list is filled in place on load and never replaced.
         */
        final List<ItemStack> drops = new ArrayList<>();
    }

    private final Map<UUID, PlayerState> players = new HashMap<>();
    int builtVersion;

    public static EscapeCorridorSavedData get(MinecraftServer server) {
        // Stored on the overworld, so every dimension sees the same instance. No data-fixer type
        // is given.
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                EscapeCorridorSavedData::new, EscapeCorridorSavedData::load, null), "last_seen_escape_corridor");
    }

    public PlayerState player(UUID id) {
        // Creates and keeps a fresh NONE state for an unseen id, so this never returns null.
        return players.computeIfAbsent(id, ignored -> new PlayerState());
    }

    void reset() {
        players.clear();
        builtVersion = 0;
        setDirty();
    }

    static EscapeCorridorSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        var data = new EscapeCorridorSavedData();
        data.builtVersion = tag.getInt("builtVersion");
        var entries = tag.getCompound("players");
        for (String key : entries.getAllKeys()) {
            try {
                var entry = entries.getCompound(key);
                var state = new PlayerState();
                // floorMod wraps an out-of-range ordinal instead of throwing: a stored 4 becomes 1
                // (RUNNING), and -1 becomes 2 (WAKE).
                state.stage = Stage.values()[Math.floorMod(entry.getInt("stage"), Stage.values().length)];
                state.checkpoints = entry.getInt("checkpoints");
                state.deaths = entry.getInt("deaths");
                state.lastTaunt = entry.getString("lastTaunt");
                // Without this check a missing key would read as 0 rather than the far-past
                // default.
                if (entry.contains("lastTauntAt")) state.lastTauntAt = entry.getLong("lastTauntAt");
                state.completed = entry.getBoolean("completed");
                ListTag drops = entry.getList("drops", Tag.TAG_COMPOUND);
                for (int i = 0; i < drops.size(); i++) {
                    // Stacks that fail to parse are skipped and the rest of the entry still loads.
                    ItemStack.parse(lookup, drops.getCompound(i)).ifPresent(state.drops::add);
                }
                // A key that is not a UUID throws IllegalArgumentException here, and that entry is
                // dropped.
                data.players.put(UUID.fromString(key), state);
            } catch (IllegalArgumentException ignored) {
                // Discard only the unreadable player entry.
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putInt("builtVersion", builtVersion);
        var entries = new CompoundTag();
        players.forEach((id, state) -> {
            var entry = new CompoundTag();
            entry.putInt("stage", state.stage.ordinal());
            entry.putInt("checkpoints", state.checkpoints);
            entry.putInt("deaths", state.deaths);
            entry.putString("lastTaunt", state.lastTaunt);
            entry.putLong("lastTauntAt", state.lastTauntAt);
            entry.putBoolean("completed", state.completed);
            ListTag drops = new ListTag();
            for (ItemStack stack : state.drops) {
                // Empty stacks are not written, so a reloaded drops list holds only non-empty
                // stacks.
                if (!stack.isEmpty()) drops.add(stack.save(lookup));
            }
            entry.put("drops", drops);
            entries.put(id.toString(), entry);
        });
        tag.put("players", entries);
        return tag;
    }
}
