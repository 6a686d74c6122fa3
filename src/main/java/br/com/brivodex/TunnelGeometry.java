/*
 * Expands a tunnel variant's route table into the ordered world positions it occupies. cells walks
 * each segment one block at a time in local coordinates, starting toward local +z. It turns a
 * quarter after each segment with a nonzero turn. Each step goes through rotate and is then offset
 * from the entrance.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

/** Deterministic local coordinates of the fifteen tunnel variants. */
public final class TunnelGeometry {
    // Each segment is {length, turnAfterSegment}; positive turns are to the right.
    private static final int[][][] ROUTES = {
        {{17, 0}}, {{18, 0}}, {{19, 0}}, {{20, 0}}, {{21, 0}},
        {{9, 1}, {9, 0}}, {{10, -1}, {9, 0}},
        {{8, 1}, {10, 0}}, {{9, -1}, {10, 0}},
        {{8, 1}, {8, -1}, {8, 0}}, {{9, -1}, {8, 1}, {8, 0}},
        {{8, 1}, {9, 1}, {8, 0}}, {{9, -1}, {8, 0}, {8, -1}},
        {{8, 1}, {9, -1}, {9, 0}}, {{8, -1}, {9, 1}, {9, 0}}
    };

    private TunnelGeometry() {}

    public static int count() { return ROUTES.length; }

    /** Lists the path cells, starting with the entrance, rotated around and offset from the entrance. */
    public static List<BlockPos> cells(int variant, BlockPos entrance, Rotation rotation) {
        // Variants are 0-based indexes into the route table; any other value throws.
        if (variant < 0 || variant >= ROUTES.length) throw new IllegalArgumentException("Unknown tunnel variant: " + variant);
        List<BlockPos> result = new ArrayList<>();
        int localX = 0, localZ = 0;
        int dx = 0, dz = 1;
        result.add(entrance);
        for (int[] segment : ROUTES[variant]) {
            // Example, variant 5: nine steps reach local (0, 9), then a right turn gives direction
            // (-1, 0), and nine more steps reach (-9, 9). That makes 19 cells counting the
            // entrance.
            int length = segment[0], turn = segment[1];
            for (int i = 0; i < length; i++) {
                localX += dx; localZ += dz;
                BlockPos relative = rotate(localX, localZ, rotation);
                result.add(entrance.offset(relative));
            }
            if (turn != 0) {
                int oldDx = dx;
                dx = turn > 0 ? -dz : dz;
                dz = turn > 0 ? oldDx : -oldDx;
            }
        }
        // Every cell keeps the entrance's y, and the returned list cannot be modified.
        return List.copyOf(result);
    }

    private static BlockPos rotate(int x, int z, Rotation rotation) {
        return switch (rotation) {
            case NONE -> new BlockPos(x, 0, z);
            case CLOCKWISE_90 -> new BlockPos(-z, 0, x);
            case CLOCKWISE_180 -> new BlockPos(-x, 0, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, 0, -x);
        };
    }
}
