/*
 * Persists linked portal pairs in the overworld's saved data. Each pair records two dimension and
 * center endpoints, one shared portal axis, block snapshots of both sites and per-player travel
 * origins. Callers get the single shared instance through get and register pairs with create. They
 * find pairs by position with at or protectsFloor, and mark them with queueRemoval until remove
 * drops them. queueRecoveries copies a pair's travelers into a server-wide recovery map, so a
 * return point outlives the pair, and takeRecovery drains that map one player at a time. Changes
 * mark the data dirty so save writes NBT, and load rebuilds it while skipping unreadable entries.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class ForgottenPortalSavedData extends SavedData {
    /**
     * One captured block: its position, its state and optional block-entity NBT. The compact
     * constructor stores an immutable position and its own copy of the tag, so later edits to the
     * caller's mutable BlockPos or tag do not alter the snapshot. A null tag stays null, meaning
     * there is no block entity.
     */
    public record SavedBlock(BlockPos pos, BlockState state, CompoundTag blockEntity) {
        public SavedBlock { pos = pos.immutable(); blockEntity = blockEntity == null ? null : blockEntity.copy(); }
    }
    /**
     * Where a player stood before travelling, as a dimension id string, coordinates and facing. It
     * is stored through writeOrigin and readOrigin.
     */
    public record TravelOrigin(String dimension, double x, double y, double z, float yaw, float pitch) {}
    /**
     * Both endpoints share one portal axis. Travelers are keyed by player UUID in insertion order
     * and are changed only through the outer class, which refuses to mutate a pair that is no
     * longer the registered instance for its id.
     */
    public static final class Pair {
        public final String id, sourceDimension, destinationDimension;
        public final BlockPos sourceCenter, destinationCenter;
        public final Direction.Axis portalAxis;
        public final List<SavedBlock> sourceSnapshot, destinationSnapshot;
        private final Map<UUID, TravelOrigin> travelers = new LinkedHashMap<>();
        /**
         * Package-private, so pairs come only from create or load. Positions are made immutable
         * and the snapshot lists become unmodifiable copies, so callers cannot change a stored
         * snapshot through their own list.
         */
        Pair(String id, String sourceDim, BlockPos source, String destDim, BlockPos destination, Direction.Axis axis, List<SavedBlock> source_snapshot, List<SavedBlock> destination_snapshot) {
            this.id = id; this.sourceDimension = sourceDim; this.sourceCenter = source.immutable(); this.destinationDimension = destDim;
            this.destinationCenter = destination.immutable(); portalAxis = axis;
            this.sourceSnapshot = List.copyOf(source_snapshot); this.destinationSnapshot = List.copyOf(destination_snapshot);
        }
        /**
         * && binds tighter than ||, so each dimension test guards only its own center. A cell
         * matches when it lies in the portal structure around either endpoint in the matching
         * dimension.
         */
        public boolean contains(String dimension, BlockPos pos) {
            return sourceDimension.equals(dimension) && ForgottenPortalSystem.isPortalStructureCell(sourceCenter, pos, portalAxis)
                    || destinationDimension.equals(dimension) && ForgottenPortalSystem.isPortalStructureCell(destinationCenter, pos, portalAxis);
        }
        /**
         * Any dimension that differs from the source dimension maps to the source side, so an
         * unrelated dimension also returns the source. When both endpoints share one dimension,
         * this method and otherCenter always return the destination side.
         */
        public String otherDimension(String dimension) { return sourceDimension.equals(dimension) ? destinationDimension : sourceDimension; }
        public BlockPos otherCenter(String dimension) { return sourceDimension.equals(dimension) ? destinationCenter : sourceCenter; }
    }

    /**
     * Keyed by pair id in insertion order, so at returns the earliest-created pair when structures
     * overlap.
     */
    private final Map<String, Pair> pairs = new LinkedHashMap<>();
    /**
     * Return points of players whose pair had its recoveries queued. This map is independent of
     * pairs, so entries survive remove.
     */
    private final Map<UUID, TravelOrigin> recoveries = new LinkedHashMap<>();
    /**
     * Ids waiting for teardown. The set ignores duplicates, and remove clears the entry.
     */
    private final Set<String> pendingRemovals = new LinkedHashSet<>();

    /**
     * Stored in the overworld's data storage, so every dimension shares one instance. The first
     * call either loads the file or builds an empty object.
     */
    public static ForgottenPortalSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(ForgottenPortalSavedData::new, ForgottenPortalSavedData::load, null), "last_seen_forgotten_portals");
    }
    /**
     * A random UUID string serves as the id and map key.
     */
    public Pair create(String sourceDim, BlockPos source, String destinationDim, BlockPos destination, Direction.Axis axis, List<SavedBlock> source_snapshot, List<SavedBlock> destination_snapshot) {
        Pair pair = new Pair(UUID.randomUUID().toString(), sourceDim, source, destinationDim, destination, axis, source_snapshot, destination_snapshot);
        pairs.put(pair.id, pair); setDirty(); return pair;
    }
    /**
     * Linear scan over all pairs; returns null when no pair's structure covers the cell.
     */
    public Pair at(String dimension, BlockPos pos) {
        for (Pair pair : pairs.values()) if (pair.contains(dimension, pos)) return pair;
        return null;
    }
    /**
     * Tests pos.above(), so this is true for the block directly beneath a portal structure cell.
     * For example, pos at y=63 is protected when the cell at y=64 belongs to a pair in that
     * dimension.
     */
    public boolean protectsFloor(String dimension, BlockPos pos) {
        for (Pair pair : pairs.values()) {
            if (pair.sourceDimension.equals(dimension) && ForgottenPortalSystem.isPortalStructureCell(pair.sourceCenter, pos.above(), pair.portalAxis)
                    || pair.destinationDimension.equals(dimension) && ForgottenPortalSystem.isPortalStructureCell(pair.destinationCenter, pos.above(), pair.portalAxis)) return true;
        }
        return false;
    }
    /**
     * Returns a copy, so callers can call remove while iterating over the result.
     */
    public List<Pair> all() { return List.copyOf(pairs.values()); }
    public void queueRemoval(Pair pair) {
        // The identity check ignores a stale Pair object whose id is missing or maps to another
        // instance. The data is marked dirty only when the id is newly queued.
        if (pairs.get(pair.id) == pair && pendingRemovals.add(pair.id)) setDirty();
    }
    /**
     * Resolves queued ids in queue order and drops any id whose pair is gone.
     */
    public List<Pair> pendingRemovals() { return pendingRemovals.stream().map(pairs::get).filter(Objects::nonNull).toList(); }
    /**
     * Reads straight from the pair without checking that it is still registered.
     */
    public TravelOrigin traveler(Pair pair, UUID player) { return pair.travelers.get(player); }
    /**
     * Ignores unregistered or stale pairs and overwrites any earlier origin stored for the same
     * player.
     */
    public void setTraveler(Pair pair, UUID player, TravelOrigin origin) {
        if (pairs.get(pair.id) != pair) return;
        pair.travelers.put(player, origin);
        setDirty();
    }
    public void clearTraveler(Pair pair, UUID player) {
        if (pairs.get(pair.id) != pair) return;
        if (pair.travelers.remove(player) != null) setDirty();
    }
    /**
     * Copies every traveler into recoveries, overwriting an existing recovery for the same player.
     * The travelers also stay on the pair.
     */
    public void queueRecoveries(Pair pair) {
        if (pairs.get(pair.id) != pair) return;
        recoveries.putAll(pair.travelers);
        setDirty();
    }
    /**
     * Removes and returns the player's origin, or null when none is stored. Only an actual removal
     * marks the data dirty.
     */
    public TravelOrigin takeRecovery(UUID player) {
        TravelOrigin origin = recoveries.remove(player);
        if (origin != null) setDirty();
        return origin;
    }
    public TravelOrigin recovery(UUID player) { return recoveries.get(player); }
    public void clearRecovery(UUID player) { takeRecovery(player); }
    /**
     * Matches by id rather than identity. The data is marked dirty only if the pair map or the
     * pending set actually changed.
     */
    public void remove(Pair pair) {
        boolean changed = pairs.remove(pair.id) != null;
        changed |= pendingRemovals.remove(pair.id);
        if (changed) setDirty();
    }

    /**
     * Each pair is parsed inside its own try, so an invalid dimension id, an unknown axis name or
     * a similar error drops only that entry.
     */
    static ForgottenPortalSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ForgottenPortalSavedData data = new ForgottenPortalSavedData();
        HolderLookup.RegistryLookup<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);
        ListTag list = tag.getList("pairs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag p = list.getCompound(i);
            try {
                String id = p.getString("id"), source = p.getString("source_dimension"), destination = p.getString("destination_dimension");
                // The parse results are discarded; these calls only make malformed dimension ids
                // throw. A blank id skips the entry.
                ResourceLocation.parse(source); ResourceLocation.parse(destination); if (id.isBlank()) continue;
                BlockPos sourcePos = BlockPos.of(p.getLong("source_center")), destinationPos = BlockPos.of(p.getLong("destination_center"));
                // valueOf throws IllegalArgumentException for an empty or unknown name, which the
                // outer catch absorbs.
                Direction.Axis axis = Direction.Axis.valueOf(p.getString("portal_axis"));
                List<SavedBlock> source_snapshot = readSnapshot(p.getList("source_snapshot", Tag.TAG_COMPOUND), blocks, registries);
                List<SavedBlock> destination_snapshot = readSnapshot(p.getList("destination_snapshot", Tag.TAG_COMPOUND), blocks, registries);
                // Unreadable blocks are skipped inside readSnapshot, so a pair left with an empty
                // snapshot on either side is not restored.
                if (source_snapshot.isEmpty() || destination_snapshot.isEmpty()) continue;
                data.pairs.put(id, new Pair(id, source, sourcePos, destination, destinationPos, axis, source_snapshot, destination_snapshot));
                Pair pair = data.pairs.get(id);
                ListTag players = p.getList("travelers", Tag.TAG_COMPOUND);
                for (int t = 0; t < players.size(); t++) {
                    CompoundTag traveler = players.getCompound(t);
                    // A malformed UUID string makes UUID.fromString throw
                    // IllegalArgumentException, which skips just that traveler.
                    try { pair.travelers.put(UUID.fromString(traveler.getString("uuid")), readOrigin(traveler)); } catch (IllegalArgumentException ignored) {}
                }
            } catch (RuntimeException ignored) {}
        }
        ListTag pending = tag.getList("pending_removals", Tag.TAG_STRING);
        for (int i = 0; i < pending.size(); i++) {
            String id = pending.getString(i);
            // Pending ids are kept only when their pair was restored above, so this list must be
            // read after pairs.
            if (data.pairs.containsKey(id)) data.pendingRemovals.add(id);
        }
        ListTag recoveryTags = tag.getList("recoveries", Tag.TAG_COMPOUND);
        for (int i = 0; i < recoveryTags.size(); i++) {
            CompoundTag recovery = recoveryTags.getCompound(i);
            // As with travelers, a malformed UUID skips only that recovery entry.
            try { data.recoveries.put(UUID.fromString(recovery.getString("uuid")), readOrigin(recovery)); } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }
    /**
     * Positions are packed with BlockPos.asLong and the axis is written by enum name, matching
     * what load reads back. Pending ids whose pair is gone are not written.
     */
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        pairs.values().forEach(pair -> {
            CompoundTag p = new CompoundTag();
            p.putString("id", pair.id); p.putString("source_dimension", pair.sourceDimension); p.putLong("source_center", pair.sourceCenter.asLong());
            p.putString("destination_dimension", pair.destinationDimension); p.putLong("destination_center", pair.destinationCenter.asLong()); p.putString("portal_axis", pair.portalAxis.name());
            p.put("source_snapshot", writeSnapshot(pair.sourceSnapshot, registries)); p.put("destination_snapshot", writeSnapshot(pair.destinationSnapshot, registries));
            ListTag travelers = new ListTag(); pair.travelers.forEach((player, origin) -> { CompoundTag t = writeOrigin(origin); t.putString("uuid", player.toString()); travelers.add(t); });
            p.put("travelers", travelers); list.add(p);
        });
        tag.put("pairs", list);
        ListTag pending = new ListTag(); pendingRemovals.forEach(id -> { if (pairs.containsKey(id)) pending.add(StringTag.valueOf(id)); }); tag.put("pending_removals", pending);
        ListTag recoveryTags = new ListTag(); recoveries.forEach((player, origin) -> { CompoundTag recovery = writeOrigin(origin); recovery.putString("uuid", player.toString()); recoveryTags.add(recovery); });
        tag.put("recoveries", recoveryTags);
        return tag;
    }

    private static CompoundTag writeOrigin(TravelOrigin origin) {
        CompoundTag tag = new CompoundTag(); tag.putString("dimension", origin.dimension()); tag.putDouble("x", origin.x()); tag.putDouble("y", origin.y()); tag.putDouble("z", origin.z()); tag.putFloat("yaw", origin.yaw()); tag.putFloat("pitch", origin.pitch());
        return tag;
    }
    private static TravelOrigin readOrigin(CompoundTag tag) {
        String dimension = tag.getString("dimension"); ResourceLocation.parse(dimension);
        return new TravelOrigin(dimension, tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"), tag.getFloat("yaw"), tag.getFloat("pitch"));
    }
    /**
     * Block-entity tags are copied so the written NBT does not share objects with the stored
     * records.
     */
    private static ListTag writeSnapshot(List<SavedBlock> snapshot, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (SavedBlock saved : snapshot) {
            CompoundTag entry = new CompoundTag(); entry.putLong("pos", saved.pos.asLong()); entry.put("state", NbtUtils.writeBlockState(saved.state));
            if (saved.blockEntity != null) entry.put("block_entity", saved.blockEntity.copy()); list.add(entry);
        }
        return list;
    }
    /**
     * Each entry is parsed in its own try, so one bad entry is skipped without losing the rest. A
     * missing block_entity compound yields a null tag.
     */
    private static List<SavedBlock> readSnapshot(ListTag list, HolderLookup<Block> blocks, HolderLookup.Provider registries) {
        List<SavedBlock> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            try {
                BlockPos pos = BlockPos.of(entry.getLong("pos"));
                BlockState state = NbtUtils.readBlockState(blocks, entry.getCompound("state"));
                CompoundTag blockEntity = entry.contains("block_entity", Tag.TAG_COMPOUND) ? entry.getCompound("block_entity").copy() : null;
                out.add(new SavedBlock(pos, state, blockEntity));
            } catch (RuntimeException ignored) {}
        }
        return out;
    }
}
