/*
 * Keeps a saved index of generated tunnels, mapping each id to its entrance, path cells, dimension
 * string and consumed flag. Entries are added by registerGenerated, looked up by nearestAvailable
 * or nearestKnown within a distance cap, marked used by consume, and checked against a position by
 * isAlongTunnel. A second map groups ids by the chunk of their entrance, so the unconsumed lookup
 * only reads chunks near the query. consumedIds records used ids apart from the entries, so load
 * can merge both sources. Every change calls setDirty so the storage writes it out through save.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent index of generated tunnels and their one-time consumption state. */
public final class TunnelSavedData extends SavedData {
    /**
     * path is the first cell past the entrance.
     */
    public record TunnelReference(String id, BlockPos entrance, BlockPos path) {}

    /**
     * Dimensions are stored and compared as resource-location strings; entries without one default
     * to this value.
     */
    private static final String OVERWORLD = Level.OVERWORLD.location().toString();

    private static final String DATA_NAME = "last_seen_tunnels";
    private final Map<String, TunnelEntry> tunnels = new HashMap<>();
    /**
     * Keys are ChunkPos.asLong of the entrance's chunk. Only the entrance chunk is indexed, not
     * the cells.
     */
    private final Map<Long, Set<String>> knownByChunk = new HashMap<>();
    /**
     * Consumed ids are also kept here so that the consumed state outlives its entry;
     * registerGenerated and load both consult this set.
     */
    private final Set<String> consumedIds = new HashSet<>();

    private static final class TunnelEntry {
        final BlockPos entrance;
        final List<BlockPos> cells;
        boolean consumed;
        String dimension = OVERWORLD;

        TunnelEntry(BlockPos entrance, List<BlockPos> cells, boolean consumed) {
            this.entrance = entrance.immutable();
            this.cells = cells.stream().map(BlockPos::immutable).toList();
            this.consumed = consumed;
        }

        TunnelReference reference(String id) {
            BlockPos inside = cells.size() > 1 ? cells.get(1) : entrance;
            return new TunnelReference(id, entrance, inside);
        }
    }

    public boolean isConsumed(String id) {
        TunnelEntry entry = tunnels.get(id);
        // An unknown id reports as consumed.
        return entry == null || entry.consumed;
    }

    public static TunnelSavedData get(MinecraftServer server) {
        // Stored on the Overworld data storage as one index shared by all dimensions.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TunnelSavedData::new, TunnelSavedData::load, null), DATA_NAME);
    }

    public void registerGenerated(String id, BlockPos entrance, List<BlockPos> cells) {
        registerGenerated(OVERWORLD, id, entrance, cells);
    }

    public void registerGenerated(String dimension, String id, BlockPos entrance, List<BlockPos> cells) {
        // Null or blank ids, a missing entrance and paths shorter than two cells are ignored
        // without error.
        if (id == null || id.isBlank() || entrance == null || cells == null || cells.size() < 2) return;
        TunnelEntry old = tunnels.get(id);
        if (old != null) {
            // Registering the same id again keeps the first entrance and cells and only updates
            // the dimension.
            if (!old.dimension.equals(dimension)) { old.dimension = dimension; setDirty(); }
            return;
        }
        // An id that was consumed earlier comes back already consumed.
        TunnelEntry entry = new TunnelEntry(entrance, cells, consumedIds.contains(id));
        entry.dimension = dimension;
        tunnels.put(id, entry);
        addToChunkIndex(id, entry);
        setDirty();
    }

    public TunnelReference nearestAvailable(ServerLevel level, BlockPos position, int maxDistance) {
        return nearest(level, position, maxDistance, false);
    }

    public TunnelReference nearestKnown(ServerLevel level, BlockPos position, int maxDistance) {
        return nearest(level, position, maxDistance, true);
    }

    private TunnelReference nearest(ServerLevel level, BlockPos position,
                                    int maxDistance, boolean includeConsumed) {
        if (maxDistance < 0) return null;
        String dimension = level.dimension().location().toString();
        double maxDistanceSquared = (double) maxDistance * maxDistance;
        // Shifting right by 4 rounds toward negative infinity, so the chunk square covers the
        // whole search circle. For example, x = 20 with range 100 spans chunks -5 to 7.
        int minChunkX = (position.getX() - maxDistance) >> 4;
        int maxChunkX = (position.getX() + maxDistance) >> 4;
        int minChunkZ = (position.getZ() - maxDistance) >> 4;
        int maxChunkZ = (position.getZ() + maxDistance) >> 4;
        String nearestId = null;
        TunnelEntry nearest = null;
        // Starting the best distance at the squared limit enforces the range. Because the
        // comparison uses <=, a tunnel exactly at the limit still matches, and among equal
        // distances whichever is visited last wins.
        double nearestDistance = maxDistanceSquared;

        if (includeConsumed) {
            // The lookup that includes consumed tunnels walks every indexed id instead of the
            // chunk square; the range still applies through nearestDistance.
            for (Set<String> ids : knownByChunk.values()) {
                for (String id : ids) {
                    TunnelEntry candidate = tunnels.get(id);
                    if (candidate == null || !candidate.dimension.equals(dimension)) continue;
                    double distance = candidate.entrance.distToCenterSqr(
                            position.getX() + .5, position.getY() + .5, position.getZ() + .5);
                    if (distance <= nearestDistance) {
                        nearestDistance = distance; nearestId = id; nearest = candidate;
                    }
                }
            }
            return nearest == null ? null : nearest.reference(nearestId);
        }

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                Set<String> ids = knownByChunk.get(ChunkPos.asLong(chunkX, chunkZ));
                if (ids == null) continue;
                for (String id : ids) {
                    TunnelEntry candidate = tunnels.get(id);
                    if (candidate == null || candidate.consumed || !candidate.dimension.equals(dimension)) continue;
                    double distance = candidate.entrance.distToCenterSqr(
                            position.getX() + .5, position.getY() + .5, position.getZ() + .5);
                    if (distance <= nearestDistance) {
                        nearestDistance = distance; nearestId = id; nearest = candidate;
                    }
                }
            }
        }
        return nearest == null ? null : nearest.reference(nearestId);
    }

    public boolean consume(ServerLevel level, TunnelReference reference) {
        if (reference == null) return false;
        TunnelEntry entry = tunnels.get(reference.id());
        // The reference must also match the entry's dimension and entrance. A second call returns
        // false because the entry is already consumed.
        if (entry == null || entry.consumed || !entry.dimension.equals(level.dimension().location().toString())
                || !entry.entrance.equals(reference.entrance())) return false;
        entry.consumed = true;
        consumedIds.add(reference.id());
        setDirty();
        return true;
    }

    public boolean isAlongTunnel(ServerLevel level, TunnelReference reference, BlockPos position, int maxBlockDistance) {
        if (reference == null || maxBlockDistance < 0) return false;
        TunnelEntry entry = tunnels.get(reference.id());
        if (entry == null || entry.consumed || !entry.dimension.equals(level.dimension().location().toString())
                || !entry.entrance.equals(reference.entrance())) return false;
        int limit = maxBlockDistance * maxBlockDistance;
        for (BlockPos cell : entry.cells) {
            // Cells in unloaded chunks never count as nearby.
            if (!level.hasChunkAt(cell)) continue;
            // The differences are widened to long so that squaring them cannot overflow int. A
            // cell 3 blocks away in x and 4 in z counts as 5 blocks away.
            long dx = (long) cell.getX() - position.getX(), dy = (long) cell.getY() - position.getY(), dz = (long) cell.getZ() - position.getZ();
            if (dx * dx + dy * dy + dz * dz <= limit) return true;
        }
        return false;
    }

    static TunnelSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        TunnelSavedData data = new TunnelSavedData();
        // Consumed ids are read first, so each entry can take its flag either from its own
        // consumed field or from this list.
        ListTag consumed = tag.getList("consumed", Tag.TAG_STRING);
        for (int i = 0; i < consumed.size(); i++) data.consumedIds.add(consumed.getString(i));
        ListTag entries = tag.getList("tunnels", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            String id = entry.getString("id");
            BlockPos entrance = readPos(entry.getCompound("entrance"));
            ListTag savedCells = entry.getList("cells", Tag.TAG_COMPOUND);
            List<BlockPos> cells = new ArrayList<>();
            for (int j = 0; j < savedCells.size(); j++) cells.add(readPos(savedCells.getCompound(j)));
            // Entries with a blank id or fewer than two cells are dropped, which matches what
            // registerGenerated accepts.
            if (!id.isBlank() && cells.size() >= 2) {
                boolean consumedFlag = entry.getBoolean("consumed") || data.consumedIds.contains(id);
                if (consumedFlag) data.consumedIds.add(id);
                TunnelEntry loaded = new TunnelEntry(entrance, cells, consumedFlag);
                // Entries saved without a dimension keep the Overworld default.
                if (entry.contains("dimension")) loaded.dimension = entry.getString("dimension");
                data.tunnels.put(id, loaded);
                data.addToChunkIndex(id, loaded);
            }
        }
        return data;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag entries = new ListTag();
        // Entries and consumed ids are written sorted by id, so the same data always produces the
        // same tag order.
        tunnels.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(item -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", item.getKey());
            entry.put("entrance", writePos(item.getValue().entrance));
            entry.putBoolean("consumed", item.getValue().consumed);
            entry.putString("dimension", item.getValue().dimension);
            ListTag cells = new ListTag();
            item.getValue().cells.forEach(pos -> cells.add(writePos(pos)));
            entry.put("cells", cells);
            entries.add(entry);
        });
        ListTag consumed = new ListTag();
        consumedIds.stream().sorted().forEach(id -> consumed.add(StringTag.valueOf(id)));
        tag.put("tunnels", entries);
        tag.put("consumed", consumed);
        return tag;
    }

    private static CompoundTag writePos(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        return tag;
    }

    private static BlockPos readPos(CompoundTag tag) {
        return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }

    private void addToChunkIndex(String id, TunnelEntry entry) {
        // This uses the same floor shift as nearest, so an entrance at x = -1 lands in chunk -1,
        // under the same key a lookup computes.
        long chunkKey = ChunkPos.asLong(entry.entrance.getX() >> 4, entry.entrance.getZ() >> 4);
        knownByChunk.computeIfAbsent(chunkKey, ignored -> new HashSet<>()).add(id);
    }
}
