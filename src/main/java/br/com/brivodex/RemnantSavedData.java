/*
 * Keeps an array of POOL game times per player UUID, each giving when that remnant slot may come
 * back, in the overworld's saved data under "last_seen_remnants". get loads or creates the single
 * instance, and setReturnAt marks it dirty so save writes each array keyed by the UUID string. An
 * unknown player or an out-of-range slot reads as 0, so canReturn is true for any non-negative
 * time.
 */
package br.com.brivodex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player times at which each remnant of the pool may return. Saved in the overworld data
 * storage of the current world.
 */
public final class RemnantSavedData extends SavedData {

    private final Map<UUID, long[]> returnAt = new HashMap<>();

    public static RemnantSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RemnantSavedData::new, RemnantSavedData::load, null),
                "last_seen_remnants");
    }

    public long returnAt(UUID player, int index) {
        long[] times = returnAt.get(player);
        return times != null && index >= 0 && index < Remnants.POOL ? times[index] : 0L;
    }

    public void setReturnAt(UUID player, int index, long time) {
        if (index >= 0 && index < Remnants.POOL) {
            // New arrays start with all POOL slots at 0, so the player's other slots stay
            // returnable at once.
            returnAt.computeIfAbsent(player, id -> new long[Remnants.POOL])[index] = time;
            setDirty();
        }
    }

    public boolean canReturn(UUID player, int index, long now) {
        return now >= returnAt(player, index);
    }

    static RemnantSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        RemnantSavedData data = new RemnantSavedData();
        CompoundTag players = tag.getCompound("players");
        for (String key : players.getAllKeys()) {
            try {
                long[] saved = players.getLongArray(key);
                long[] times = new long[Remnants.POOL];
                // Copies at most POOL values, so every loaded array is exactly POOL long: a
                // shorter saved array leaves the rest 0 and a longer one is cut.
                System.arraycopy(saved, 0, times, 0, Math.min(saved.length, times.length));
                // A malformed key makes UUID.fromString throw IllegalArgumentException, which the
                // catch turns into a skipped entry.
                data.returnAt.put(UUID.fromString(key), times);
            } catch (IllegalArgumentException ignored) {
                // Corrupt entry, skip.
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag players = new CompoundTag();
        returnAt.forEach((id, times) -> players.putLongArray(id.toString(), times));
        tag.put("players", players);
        return tag;
    }
}
