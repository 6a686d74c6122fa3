// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// Holds a 16-wide column of block states, its block entities and its structure starts/references.
public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    protected final int minY;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> references = new HashMap<>();

    protected ChunkAccess(ChunkPos chunkPos, int minY, int height) {
        this.chunkPos = chunkPos;
        this.minY = minY;
        this.sections = new LevelChunkSection[Math.max(1, (height + 15) >> 4)];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return chunkPos; }
    public LevelChunkSection[] getSections() { return sections; }
    public int getMinBuildHeight() { return minY; }
    public int getMaxBuildHeight() { return minY + (sections.length << 4); }
    public int getSectionIndex(int y) { return (y >> 4) - (minY >> 4); }
    public int getSectionYFromSectionIndex(int index) { return (minY >> 4) + index; }

    public BlockState getBlockState(BlockPos pos) {
        int i = getSectionIndex(pos.getY());
        if (i < 0 || i >= sections.length) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[i].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    public net.minecraft.world.level.material.FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    // Returns the previous state, or null when the position is outside the build height.
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        // The moved flag is ignored and no block entity or heightmap changes here; the previous
        // state is returned even when it equals the new one, where the game's LevelChunk returns
        // null in that case.
        int i = getSectionIndex(pos.getY());
        if (i < 0 || i >= sections.length) return null;
        return sections[i].setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
    }

    // Y of the highest block that stops the column for this type, or minY - 1 when none does.
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].neverWritten()) continue;
            int base = getSectionYFromSectionIndex(i) << 4;
            for (int y = base + 15; y >= base; y--) if (type.isOpaque().test(sections[i].getBlockState(x, y, z))) return y;
        }
        return minY - 1;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    /**
     * Stores the entity as given, unlike the game's LevelChunk, which first requires the block at
     * that position to have a block entity, sets the entity's level and marks a replaced entity
     * removed.
     */
    public void setBlockEntity(BlockEntity be) { blockEntities.put(be.getBlockPos().immutable(), be); }
    public BlockEntity removeBlockEntity(BlockPos pos) { return blockEntities.remove(pos); }
    public Set<BlockPos> getBlockEntitiesPos() { return Collections.unmodifiableSet(blockEntities.keySet()); }

    public StructureStart getStartForStructure(Structure structure) { return starts.get(structure); }
    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); }
    public Map<Structure, StructureStart> getAllStarts() { return Collections.unmodifiableMap(starts); }

    public void addReferenceForStructure(Structure structure, long startChunk) {
        references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(startChunk);
    }
    public Map<Structure, LongSet> getAllReferences() { return Collections.unmodifiableMap(references); }
}
