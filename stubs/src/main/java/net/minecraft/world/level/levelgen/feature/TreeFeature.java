// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

// A straight trunk on dirt, a blob of foliage around its top; refused when the trunk's clearance is not free.
public class TreeFeature extends Feature<TreeConfiguration> {
    public TreeFeature(Codec<TreeConfiguration> codec) { super(codec); }

    private static boolean free(WorldGenLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        return s.isAir() || s.canBeReplaced() || s.is(BlockTags.LEAVES);
    }

    /**
     * Vines and decorators are not handled: ignoreVines is never read. Leaves are set exactly as
     * configured, without the distance update the game applies to the leaves of a placed tree.
     */
    @Override
    public boolean place(FeaturePlaceContext<TreeConfiguration> context) {
        TreeConfiguration c = context.config();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int height = c.baseHeight() + random.nextInt(c.heightRandA() + 1) + random.nextInt(c.heightRandB() + 1);
        int top = height + c.foliageOffset();
        if (level.isOutsideBuildHeight(origin.below()) || level.isOutsideBuildHeight(origin.above(Math.max(height, top) + 1))) return false;
        for (int dy = 0; dy <= height + 1; dy++) {
            int r = dy < c.sizeLimit() ? c.lowerSize() : c.upperSize();
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) if (!free(level, origin.offset(dx, dy, dz))) return false;
        }
        int flags = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
        BlockState ground = level.getBlockState(origin.below());
        if (c.forceDirt() || !ground.is(c.dirt().getBlock())) level.setBlock(origin.below(), c.dirt(), flags);
        for (int dy = 0; dy < height; dy++) level.setBlock(origin.above(dy), c.trunk(), flags);
        for (int dy = top - c.foliageHeight(); dy <= top; dy++) {
            int r = dy >= top - 1 ? c.foliageRadius() - 1 : c.foliageRadius();
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (r > 0 && Math.abs(dx) == r && Math.abs(dz) == r && (dy >= top - 1 || random.nextBoolean())) continue; // rounded corners
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (free(level, p)) level.setBlock(p, c.foliage(), flags);
                }
        }
        return true;
    }
}
