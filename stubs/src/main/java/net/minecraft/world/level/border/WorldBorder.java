// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

// A fixed border of the default size around the origin.
public class WorldBorder {
    private final double size = 5.9999968E7;

    public double getSize() {
        return size;
    }

    public double getMinX() {
        return -size / 2.0;
    }

    public double getMaxX() {
        return size / 2.0;
    }

    public double getMinZ() {
        return -size / 2.0;
    }

    public double getMaxZ() {
        return size / 2.0;
    }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1.0, pos.getZ() + 1.0);
    }
}
