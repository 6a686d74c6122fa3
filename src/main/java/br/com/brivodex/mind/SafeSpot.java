package br.com.brivodex.mind;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Finds a safe, loaded standing spot some distance away from a position.
 */
public final class SafeSpot {

    /** Horizontal radius band, in blocks. */
    public static final int MIN_DISTANCE = 8;
    public static final int MAX_DISTANCE = 20;
    /** How far above/below the player's feet Y we will look for a standable column. */
    public static final int MAX_DY = 6;
    public static final int ATTEMPTS = 24;

    private SafeSpot() {}

    /**
     * Picks a spot {@link #MIN_DISTANCE} to {@link #MAX_DISTANCE} blocks out, on a random bearing
     * within ±35° of the horizontal direction of {@code look}.
     *
     * @return standing position (feet), or {@code null} if no safe spot was found
     */
    public static BlockPos find(LevelReader level, Vec3 playerFeet, Vec3 look, RandomSource random) {
        // Normalize the look direction on the horizontal plane. Looking straight up or down leaves
        // no horizontal part, so the search falls back to +Z.
        double horizontal = Math.hypot(look.x, look.z);
        double forwardX = horizontal < 1.0E-4 ? 0.0 : look.x / horizontal;
        double forwardZ = horizontal < 1.0E-4 ? 1.0 : look.z / horizontal;
        // Heights are searched around the block that holds the player's feet.
        int feetY = (int) Math.floor(playerFeet.y);

        for (int i = 0; i < ATTEMPTS; i++) {
            // Rotate the direction by a random angle within ±35°.
            double spread = (random.nextDouble() - 0.5) * Math.toRadians(70);
            double sin = Math.sin(spread);
            double cos = Math.cos(spread);
            // A 2D rotation of a unit vector, so (x, z) stays unit length and distance alone sets
            // the range.
            double x = forwardX * cos - forwardZ * sin;
            double z = forwardX * sin + forwardZ * cos;

            // A whole number from 8 to 20 inclusive, since nextInt(13) yields 0..12.
            double distance = MIN_DISTANCE + random.nextInt(MAX_DISTANCE - MIN_DISTANCE + 1);
            int blockX = (int) Math.floor(playerFeet.x + x * distance);
            int blockZ = (int) Math.floor(playerFeet.z + z * distance);

            for (int step = 0; step <= MAX_DY * 2; step++) {
                // Nearest heights first: steps 0,1,2,3,4 give dy 0,+1,-1,+2,-2, up to ±MAX_DY, so
                // 13 heights per column.
                int dy = (step + 1) / 2 * (step % 2 == 1 ? 1 : -1);
                BlockPos feet = new BlockPos(blockX, feetY + dy, blockZ);
                // Stop searching this column once it reaches an unloaded chunk.
                if (!level.hasChunkAt(feet)) break;
                if (isSafe(level, feet)) return feet;
            }
        }
        // Reached after up to ATTEMPTS × 13 = 312 spot checks.
        return null;
    }

    public static boolean isSafe(LevelReader level, BlockPos feet) {
        // Feet must be at least 3 above the minimum and at least 4 below the maximum build height.
        // This keeps the floor and the ±2 scan below inside the world.
        if (feet.getY() <= level.getMinBuildHeight() + 2) return false;
        if (feet.getY() >= level.getMaxBuildHeight() - 3) return false;
        // Checked here as well because isSafe is public and can be called without find.
        if (!level.hasChunkAt(feet)) return false;
        if (!level.getWorldBorder().isWithinBounds(feet)) return false;

        BlockPos floor = feet.below();
        BlockState floorState = level.getBlockState(floor);
        if (!floorState.isCollisionShapeFullBlock(level, floor)) return false;
        if (!floorState.isFaceSturdy(level, floor, net.minecraft.core.Direction.UP)) return false;
        // Leaves pass the full-block checks but are not accepted as a floor.
        if (floorState.is(net.minecraft.tags.BlockTags.LEAVES)) return false;
        if (hazardous(floorState)) return false;
        if (!floorState.getFluidState().isEmpty()) return false;

        // Both the feet and the head block must be passable.
        if (!free(level, feet) || !free(level, feet.above())) return false;

        // At least two open sides around the spot, and no lava or hazard within two blocks.
        int open = 0;
        // Counts the four horizontal neighbours at feet level whose collision shape is empty.
        for (net.minecraft.core.Direction side : net.minecraft.core.Direction.Plane.HORIZONTAL)
            if (level.getBlockState(feet.relative(side))
                    .getCollisionShape(level, feet.relative(side)).isEmpty()) open++;
        if (open < 2) return false;

        // Scans the 5×5×5 cube around the feet, 125 blocks. Any unloaded block rejects the spot.
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos near = feet.offset(x, y, z);
                    if (!level.hasChunkAt(near)) return false;
                    BlockState state = level.getBlockState(near);
                    if (state.getFluidState().is(net.minecraft.tags.FluidTags.LAVA)) return false;
                    if (hazardous(state)) return false;
                }
            }
        }

        return true;
    }

    /** No collision, no fluid and nothing hazardous. */
    private static boolean free(LevelReader level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getCollisionShape(level, pos).isEmpty()
                && state.getFluidState().isEmpty() && !hazardous(state);
    }

    private static boolean hazardous(BlockState state) {
        net.minecraft.world.level.block.Block block = state.getBlock();
        return state.is(net.minecraft.tags.BlockTags.FIRE)
                || state.is(net.minecraft.tags.BlockTags.CAMPFIRES)
                || block == net.minecraft.world.level.block.Blocks.MAGMA_BLOCK
                || block == net.minecraft.world.level.block.Blocks.POWDER_SNOW
                || block == net.minecraft.world.level.block.Blocks.CACTUS
                || block == net.minecraft.world.level.block.Blocks.SWEET_BERRY_BUSH
                || block == net.minecraft.world.level.block.Blocks.WITHER_ROSE
                || block == net.minecraft.world.level.block.Blocks.COBWEB
                || block == net.minecraft.world.level.block.Blocks.NETHER_PORTAL
                || block == net.minecraft.world.level.block.Blocks.END_PORTAL
                || block == net.minecraft.world.level.block.Blocks.LAVA;
    }
}
