// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.chunk.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

// A chunk as NBT: its sections that hold blocks (palette + 4096 indices, y-z-x order), its block entities, and its
// structure starts and references.
public final class ChunkSerializer {
    private ChunkSerializer() {}

    /**
     * The layout differs from the game's chunk format. Each section stores its palette and one int
     * per block directly, not a block_states compound of packed longs. Sections holding only air
     * are dropped. The starts and References sit at the top level rather than inside a structures
     * compound. No status, biomes, light or heightmaps are written.
     */
    public static CompoundTag write(ServerLevel level, LevelChunk chunk) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunk.getPos().x);
        tag.putInt("zPos", chunk.getPos().z);
        ListTag sections = new ListTag();
        for (int i = 0; i < chunk.getSections().length; i++) {
            LevelChunkSection section = chunk.getSections()[i];
            if (!section.maybeHas(s -> !s.isAir())) continue;
            Map<BlockState, Integer> ids = new HashMap<>();
            ListTag palette = new ListTag();
            int[] data = new int[4096];
            for (int n = 0; n < 4096; n++) {
                data[n] = ids.computeIfAbsent(section.getBlockState(n & 15, n >> 8, n >> 4 & 15), s -> {
                    palette.add(NbtUtils.writeBlockState(s));
                    return palette.size() - 1;
                });
            }
            CompoundTag s = new CompoundTag();
            s.putInt("Y", chunk.getSectionYFromSectionIndex(i));
            s.put("palette", palette);
            s.putIntArray("data", data);
            sections.add(s);
        }
        tag.put("sections", sections);
        ListTag blockEntities = new ListTag();
        for (BlockEntity be : chunk.getBlockEntities().values()) blockEntities.add(be.saveWithFullMetadata(level.registryAccess()));
        tag.put("block_entities", blockEntities);
        var context = new StructurePieceSerializationContext(level.registryAccess(), level.getStructureManager());
        var registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        CompoundTag starts = new CompoundTag(), references = new CompoundTag();
        chunk.getAllStarts().forEach((structure, start) -> starts.put(registry.getKey(structure).toString(), start.createTag(context)));
        chunk.getAllReferences().forEach((structure, refs) -> references.putLongArray(registry.getKey(structure).toString(), refs.toLongArray()));
        tag.put("starts", starts);
        tag.put("References", references);
        return tag;
    }

    public static LevelChunk read(ServerLevel level, CompoundTag tag) {
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(tag.getInt("xPos"), tag.getInt("zPos")));
        ListTag sections = tag.getList("sections", Tag.TAG_COMPOUND);
        var blocks = level.registryAccess().lookupOrThrow(Registries.BLOCK);
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag s = sections.getCompound(i);
            int index = chunk.getSectionIndex(s.getInt("Y") << 4);
            if (index < 0 || index >= chunk.getSections().length) continue;
            ListTag paletteTag = s.getList("palette", Tag.TAG_COMPOUND);
            BlockState[] palette = new BlockState[paletteTag.size()];
            for (int p = 0; p < palette.length; p++) palette[p] = NbtUtils.readBlockState(blocks, paletteTag.getCompound(p));
            int[] data = s.getIntArray("data");
            for (int n = 0; n < data.length; n++) chunk.getSections()[index].setBlockState(n & 15, n >> 8, n >> 4 & 15, palette[data[n]]);
        }
        ListTag blockEntities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag t = blockEntities.getCompound(i);
            BlockPos pos = new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
            BlockEntity be = BlockEntity.loadStatic(pos, chunk.getBlockState(pos), t, level.registryAccess());
            if (be == null) continue;
            be.setLevel(level);
            chunk.setBlockEntity(be);
        }
        var context = new StructurePieceSerializationContext(level.registryAccess(), level.getStructureManager());
        var registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        CompoundTag starts = tag.getCompound("starts"), references = tag.getCompound("References");
        for (String id : starts.getAllKeys()) {
            StructureStart start = StructureStart.loadStaticStart(context, starts.getCompound(id));
            if (start != null) chunk.setStartForStructure(start.getStructure(), start);
        }
        for (String id : references.getAllKeys()) {
            Structure structure = registry.get(ResourceLocation.parse(id));
            if (structure != null) for (long ref : references.getLongArray(id)) chunk.addReferenceForStructure(structure, ref);
        }
        return chunk;
    }
}
