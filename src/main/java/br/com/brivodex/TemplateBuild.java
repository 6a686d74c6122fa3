/*
 * Builds a structure template into the world chunk by chunk without loading chunks during
 * placement. The constructor adds forced tickets, so release() must always follow once building is
 * done or dropped. Each step() places only the front pending chunk's slice of the template and
 * returns true once none remain; finish() forces the remainder.
 */
package br.com.brivodex;

import java.util.ArrayDeque;
import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** Places a structure template one chunk at a time. Forced tickets hold the
 * covered chunks plus a one-chunk ring; a chunk is placed only once it and all
 * its neighbours are loaded. */
final class TemplateBuild {
  final ServerLevel level;
  final BlockPos origin;
  final StructureTemplate template;
  final ArrayDeque<ChunkPos> pending = new ArrayDeque<>();
  final ArrayList<ChunkPos> held = new ArrayList<>();

  TemplateBuild(ServerLevel level, ResourceLocation id, BlockPos origin) {
    this.level = level;
    this.origin = origin.immutable();
    template = level.getStructureManager().get(id)
        .orElseThrow(() -> new IllegalStateException("Missing template: " + id));
    Vec3i size = template.getSize();
    // The shift converts block to chunk coordinates with floor rounding for negatives; x1 uses the
    // last covered block, e.g. origin x 20 and size 40 give chunks 1 through 3.
    int x0 = origin.getX() >> 4, z0 = origin.getZ() >> 4;
    int x1 = (origin.getX() + size.getX() - 1) >> 4, z1 = (origin.getZ() + size.getZ() - 1) >> 4;
    for (int z = z0 - 1; z <= z1 + 1; z++)
      for (int x = x0 - 1; x <= x1 + 1; x++) {
        ChunkPos c = new ChunkPos(x, z);
        held.add(c);
        // Level 2 with the chunk itself as key; release() must pass the same arguments to remove
        // it.
        level.getChunkSource().addRegionTicket(TicketType.FORCED, c, 2, c);
        if (x >= x0 && x <= x1 && z >= z0 && z <= z1)
          pending.add(c);
      }
  }

  boolean step() {
    if (pending.isEmpty())
      return true;
    ChunkPos c = pending.peek();
    // The whole 3x3 neighbourhood must be present; otherwise the chunk stays at the head to be
    // retried on a later call.
    for (int z = c.z - 1; z <= c.z + 1; z++)
      for (int x = c.x - 1; x <= c.x + 1; x++)
        if (level.getChunkSource().getChunkNow(x, z) == null)
          return false;
    Vec3i size = template.getSize();
    // The clip is the template's box cut to this chunk's columns at full template height.
    BoundingBox clip = new BoundingBox(
        Math.max(origin.getX(), c.getMinBlockX()), origin.getY(), Math.max(origin.getZ(), c.getMinBlockZ()),
        Math.min(origin.getX() + size.getX() - 1, c.getMaxBlockX()), origin.getY() + size.getY() - 1,
        Math.min(origin.getZ() + size.getZ() - 1, c.getMaxBlockZ()));
    template.placeInWorld(level, origin, origin, new StructurePlaceSettings().setIgnoreEntities(true)
        .setBoundingBox(clip), level.random, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    // Removed only after placement, so a throw leaves the chunk pending.
    pending.remove();
    return pending.isEmpty();
  }

  /** Loads every held chunk, then places all remaining chunks at once. */
  void finish() {
    // Loads each held chunk synchronously so the following steps find every neighbour present.
    for (ChunkPos c : held)
      level.getChunk(c.x, c.z);
    while (!step())
      ;
  }

  void release() {
    for (ChunkPos c : held)
      level.getChunkSource().removeRegionTicket(TicketType.FORCED, c, 2, c);
    // Clearing the list makes a second release do nothing.
    held.clear();
  }
}
