package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A trace of the old world left in a cave: an old torch on cobblestone. The entrance variant
 * looks for a cave mouth, a floor that still sees the sky, instead of a dark one.
 */
public class CaveVestigeFeature extends Feature<NoneFeatureConfiguration> {
    private static final int ATTEMPTS = 16;
    private final boolean entrance;

    public CaveVestigeFeature() {
        this(false);
    }

    public CaveVestigeFeature(boolean entrance) {
        super(NoneFeatureConfiguration.CODEC);
        this.entrance = entrance;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        ChunkPos chunk = new ChunkPos(context.origin());
        int minY = level.getMinBuildHeight() + 8;
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            BlockPos pos = new BlockPos(chunk.getMinBlockX() + random.nextInt(16),
                    minY + random.nextInt(Math.max(1, level.getSeaLevel() + 16 - minY)), chunk.getMinBlockZ() + random.nextInt(16));
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.below()).isCollisionShapeFullBlock(level, pos.below())
                    || !level.getFluidState(pos.below()).isEmpty() || level.canSeeSky(pos) != entrance) continue;
            // A cave mouth is open to the sky but still has rock overhead within a few blocks.
            if (entrance && !rockNearbyAbove(level, pos.offset(random.nextInt(3) - 1, 0, random.nextInt(3) - 1))) continue;
            level.setBlock(pos.below(), OldBlocks.OLD_COBBLESTONE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(pos, OldBlocks.OLD_TORCH.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            return true;
        }
        return false;
    }

    private static boolean rockNearbyAbove(WorldGenLevel level, BlockPos pos) {
        for (int dy = 2; dy <= 6; dy++) {
            if (level.getBlockState(pos.above(dy)).isCollisionShapeFullBlock(level, pos.above(dy))) return true;
        }
        return false;
    }
}
