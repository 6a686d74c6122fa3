/*
 * Worldgen feature that stands a one- or two-block old cobblestone pillar with an old torch on top
 * at the surface of the origin's column, only where the surface block is dry and a full block.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** A trace of the old world on the surface: a short old cobblestone pillar topped by an old torch. */
public class OldSurfaceVestigeFeature extends Feature<NoneFeatureConfiguration> {
    public OldSurfaceVestigeFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // WORLD_SURFACE_WG gives the position just above the highest non-air block during
        // generation, so ground is the first air cell and ground.below() is the surface block.
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, origin);
        if (!level.getFluidState(ground.below()).isEmpty()
                || !level.getBlockState(ground.below()).isCollisionShapeFullBlock(level, ground.below())) {
            return false;
        }
        // nextInt(2) is 0 or 1, so height is 1 or 2; with 2 the pillar fills ground and
        // ground.above(1) and the torch goes at ground.above(2).
        int height = 1 + context.random().nextInt(2);
        for (int dy = 0; dy < height; dy++) {
            level.setBlock(ground.above(dy), OldBlocks.OLD_COBBLESTONE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        level.setBlock(ground.above(height), OldBlocks.OLD_TORCH.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        return true;
    }
}
