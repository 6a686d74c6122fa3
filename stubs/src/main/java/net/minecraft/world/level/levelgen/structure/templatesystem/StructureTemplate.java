// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

// Blocks and entities read from the usual template NBT (size, palette, blocks, entities).
public class StructureTemplate {
    private Vec3i size = Vec3i.ZERO;
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<CompoundTag> entities = new ArrayList<>();

    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        entities.clear();
        ListTag s = tag.getList("size", 3);
        size = s.size() == 3 ? new Vec3i(s.getInt(0), s.getInt(1), s.getInt(2)) : Vec3i.ZERO;
        // Only the single palette list is read, while the game also reads a palettes list of
        // alternatives and picks one for each placement.
        ListTag paletteTag = tag.getList("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(NbtUtils.readBlockState(blockLookup, paletteTag.getCompound(i)));
        ListTag list = tag.getList("blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.getCompound(i);
            ListTag p = b.getList("pos", 3);
            int state = b.getInt("state");
            // A state index outside the palette drops the block here, while the game's palette
            // maps such an index to air.
            if (state < 0 || state >= palette.size()) continue;
            blocks.add(new StructureBlockInfo(new BlockPos(p.getInt(0), p.getInt(1), p.getInt(2)), palette.get(state),
                    b.contains("nbt") ? b.getCompound("nbt") : null));
        }
        ListTag ents = tag.getList("entities", 10);
        for (int i = 0; i < ents.size(); i++) {
            CompoundTag e = ents.getCompound(i);
            if (e.contains("nbt")) entities.add(e);
        }
    }

    public Vec3i getSize() { return size; }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos origin) {
        BlockPos a = calculateRelativePosition(settings, BlockPos.ZERO).offset(origin);
        BlockPos b = calculateRelativePosition(settings, new BlockPos(
                Math.max(0, size.getX() - 1), Math.max(0, size.getY() - 1), Math.max(0, size.getZ() - 1))).offset(origin);
        return BoundingBox.fromCorners(a, b);
    }

    // Rotation of a template-local position about the settings' pivot (mirroring is not applied).
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getRotation(), settings.getRotationPivot());
    }

    private static BlockPos transform(BlockPos p, Rotation rotation, BlockPos pivot) {
        int x = p.getX(), y = p.getY(), z = p.getZ(), px = pivot.getX(), pz = pivot.getZ();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            default -> p;
        };
    }

    // Template blocks of one kind, at placed positions, with their unrotated states and NBT.
    public List<StructureBlockInfo> filterBlocks(BlockPos offset, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.state().is(block)) {
                out.add(new StructureBlockInfo(calculateRelativePosition(settings, info.pos()).offset(offset), info.state(),
                        info.nbt() == null ? null : info.nbt().copy()));
            }
        }
        return out;
    }

    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        BoundingBox clip = settings.getBoundingBox();
        // Each block is only rotated, run through the processors and set, while the game's
        // placement also mirrors states, applies waterlogging, clears old block-entity contents
        // and updates neighbouring shapes.
        for (StructureBlockInfo original : blocks) {
            StructureBlockInfo info = new StructureBlockInfo(calculateRelativePosition(settings, original.pos()).offset(offset),
                    original.state().rotate(settings.getRotation()), original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                if (info == null) break;
                info = processor.processBlock(original, info, settings);
            }
            if (info == null || (clip != null && !clip.isInside(info.pos()))) continue;
            if (level.setBlock(info.pos(), info.state(), flags) && info.nbt() != null) {
                BlockEntity be = level.getBlockEntity(info.pos());
                if (be != null) {
                    CompoundTag tag = info.nbt().copy();
                    tag.putInt("x", info.pos().getX());
                    tag.putInt("y", info.pos().getY());
                    tag.putInt("z", info.pos().getZ());
                    be.loadWithComponents(tag, level.registryAccess());
                }
            }
        }
        if (!settings.isIgnoreEntities()) placeEntities(level, offset, settings);
        return true;
    }

    private void placeEntities(ServerLevelAccessor level, BlockPos offset, StructurePlaceSettings settings) {
        BoundingBox clip = settings.getBoundingBox();
        float turn = switch (settings.getRotation()) {
            case CLOCKWISE_90 -> 90f;
            case CLOCKWISE_180 -> 180f;
            case COUNTERCLOCKWISE_90 -> 270f;
            default -> 0f;
        };
        for (CompoundTag e : entities) {
            ListTag p = e.getList("pos", 6);
            double x = p.getDouble(0), y = p.getDouble(1), z = p.getDouble(2);
            BlockPos block = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            BlockPos placed = calculateRelativePosition(settings, block).offset(offset);
            if (clip != null && !clip.isInside(placed)) continue;
            double fx = x - block.getX(), fz = z - block.getZ();
            double rx = switch (settings.getRotation()) {
                case CLOCKWISE_90 -> 1 - fz;
                case CLOCKWISE_180 -> 1 - fx;
                case COUNTERCLOCKWISE_90 -> fz;
                default -> fx;
            };
            double rz = switch (settings.getRotation()) {
                case CLOCKWISE_90 -> fx;
                case CLOCKWISE_180 -> 1 - fz;
                case COUNTERCLOCKWISE_90 -> 1 - fx;
                default -> fz;
            };
            CompoundTag nbt = e.getCompound("nbt").copy();
            nbt.remove("UUID");
            EntityType.create(nbt, level.getLevel()).ifPresent(entity -> {
                entity.moveTo(placed.getX() + rx, y - block.getY() + placed.getY(), placed.getZ() + rz,
                        entity.getYRot() + turn, entity.getXRot());
                // Only the entity itself is added, while the game adds it together with its
                // passengers and can also finalize mob spawns when the settings ask for it.
                level.addFreshEntity(entity);
            });
        }
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {}
}
