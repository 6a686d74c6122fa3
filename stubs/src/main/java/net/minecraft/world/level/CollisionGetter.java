// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    // Only blocks collide here: a box is free when no block collision shape overlaps it.
    default boolean noCollision(Entity entity, AABB box) {
        int x0 = Mth.floor(box.minX - 1.0E-7), y0 = Mth.floor(box.minY - 1.0E-7), z0 = Mth.floor(box.minZ - 1.0E-7);
        int x1 = Mth.floor(box.maxX + 1.0E-7), y1 = Mth.floor(box.maxY + 1.0E-7), z1 = Mth.floor(box.maxZ + 1.0E-7);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(this, pos);
                    if (!shape.isEmpty() && shape.bounds().move(pos).intersects(box)) return false;
                }
            }
        }
        return true;
    }
}
