/*
 * Records which mod structures have already given out a fragment, as a set of string keys kept in
 * the overworld's saved data. structureKey turns a position into a key for the "last_seen"
 * structure piece containing it, tagged with the start's chunk. claim records a key only once,
 * which lets loot code refuse repeat drops.
 */
package br.com.brivodex;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;

public final class FragmentStructureData extends SavedData {
    /**
     * Insertion-ordered, so the saved list keeps claim order.
     */
    private final Set<String> claimed = new LinkedHashSet<>();
    public static FragmentStructureData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(FragmentStructureData::new, FragmentStructureData::load, null), "last_seen_fragment_structures");
    }
    /**
     * Returns true only the first time a key is added, and marks the data dirty only then.
     */
    public boolean claim(String key) {
        if (!claimed.add(key)) return false;
        setDirty(); return true;
    }
    public boolean has(String key) { return claimed.contains(key); }
    /**
     * Package-private undo of claim; the data is marked dirty only when the key was present.
     */
    void release(String key) {
        if (claimed.remove(key)) setDirty();
    }

    public static String structureKey(ServerLevel level, BlockPos pos) {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (StructureStart start : level.structureManager().startsForStructure(new ChunkPos(pos), structure -> true)) {
            if (!start.isValid()) continue;
            ResourceLocation key = registry.getKey(start.getStructure());
            if (key == null || !"last_seen".equals(key.getNamespace())) continue;
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) return key + "@" + start.getChunkPos().x + "," + start.getChunkPos().z;
            }
        }
        return null;
    }
    /**
     * Restores the keys as stored, with no validation.
     */
    static FragmentStructureData load(CompoundTag tag, HolderLookup.Provider lookup) {
        FragmentStructureData data = new FragmentStructureData();
        ListTag list = tag.getList("claimed", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) data.claimed.add(list.getString(i));
        return data;
    }
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        claimed.forEach(key -> list.add(StringTag.valueOf(key)));
        tag.put("claimed", list);
        return tag;
    }
}
