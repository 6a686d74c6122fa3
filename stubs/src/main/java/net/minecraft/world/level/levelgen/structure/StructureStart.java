// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final PiecesContainer pieces;

    /**
     * The references count is ignored here, while the game keeps it and saves it with the start.
     */
    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = pieces;
    }

    public boolean isValid() { return !pieces.isEmpty(); }
    public BoundingBox getBoundingBox() { return pieces.calculateBoundingBox(); }
    public List<StructurePiece> getPieces() { return pieces.pieces(); }
    public ChunkPos getChunkPos() { return chunkPos; }
    public Structure getStructure() { return structure; }

    // Places the pieces that reach into the box (one chunk's column), each clipped to it.
    public void placeInChunk(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunk) {
        // The game takes the reference from the first piece's box, at its centre X and Z and its
        // minimum Y, and then runs the structure's after-place step; here it is the centre of the
        // whole start's box, and no such step runs.
        BlockPos reference = getBoundingBox().getCenter();
        for (StructurePiece piece : getPieces())
            if (piece.getBoundingBox().intersects(box)) piece.postProcess(level, structures, generator, random, box, chunk, reference);
    }

    // A valid start as saved with its chunk: the structure's id, the start chunk and the pieces.
    public CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", context.registryAccess().registryOrThrow(Registries.STRUCTURE).getKey(structure).toString());
        tag.putInt("ChunkX", chunkPos.x);
        tag.putInt("ChunkZ", chunkPos.z);
        ListTag children = new ListTag();
        for (StructurePiece piece : getPieces()) children.add(piece.createTag(context));
        tag.put("Children", children);
        return tag;
    }

    // The saved start, or null when its structure or a piece type is no longer known.
    public static StructureStart loadStaticStart(StructurePieceSerializationContext context, CompoundTag tag) {
        Structure structure = context.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse(tag.getString("id")));
        List<StructurePiece> list = new ArrayList<>();
        ListTag children = tag.getList("Children", Tag.TAG_COMPOUND);
        for (int i = 0; i < children.size(); i++) {
            StructurePieceType type = BuiltInRegistries.STRUCTURE_PIECE.get(ResourceLocation.parse(children.getCompound(i).getString("id")));
            if (type == null) return null;
            list.add(type.load(context, children.getCompound(i)));
        }
        return structure == null ? null : new StructureStart(structure, new ChunkPos(tag.getInt("ChunkX"), tag.getInt("ChunkZ")), 0, new PiecesContainer(list));
    }
}
