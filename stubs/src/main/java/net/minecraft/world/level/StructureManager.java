// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// Reads the structure starts and references that chunks hold.
public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    /**
     * Besides following the chunk's references, as the game's version does, this stub also
     * collects the starts stored in the chunk itself.
     */
    public List<StructureStart> startsForStructure(ChunkPos pos, Predicate<Structure> filter) {
        List<StructureStart> out = new ArrayList<>();
        ChunkAccess chunk = level.getChunk(pos.x, pos.z);
        for (Map.Entry<Structure, StructureStart> e : chunk.getAllStarts().entrySet()) {
            if (filter.test(e.getKey()) && e.getValue().isValid() && !out.contains(e.getValue())) out.add(e.getValue());
        }
        for (Map.Entry<Structure, LongSet> e : chunk.getAllReferences().entrySet()) {
            if (!filter.test(e.getKey())) continue;
            for (long ref : e.getValue()) {
                StructureStart start = level.getChunk(ChunkPos.getX(ref), ChunkPos.getZ(ref)).getStartForStructure(e.getKey());
                if (start != null && start.isValid() && !out.contains(start)) out.add(start);
            }
        }
        return out;
    }

    public StructureStart getStartForStructure(ChunkPos pos, Structure structure) {
        return level.getChunk(pos.x, pos.z).getStartForStructure(structure);
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> s == structure)) {
            if (structureHasPieceAt(pos, start)) return start;
        }
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        var registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> registry.wrapAsHolder(s).is(tag))) {
            if (structureHasPieceAt(pos, start)) return start;
        }
        return StructureStart.INVALID_START;
    }

    public boolean structureHasPieceAt(BlockPos pos, StructureStart start) {
        for (StructurePiece piece : start.getPieces()) if (piece.getBoundingBox().isInside(pos)) return true;
        return false;
    }

    /**
     * Tests whether pos lies inside some start's bounding box, while the game's version only asks
     * whether the chunk holds any structure reference at all.
     */
    public boolean hasAnyStructureAt(BlockPos pos) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> true)) {
            if (start.getBoundingBox().isInside(pos)) return true;
        }
        return false;
    }
}
