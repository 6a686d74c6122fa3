/*
 * A sapling that grows its tree from the last_seen:old_tree configured feature and, on the server,
 * replaces itself with an ordinary oak sapling when placed in a level that OldBlocks.isOldWorld
 * rejects.
 */
package br.com.brivodex;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class OldSaplingBlock extends SaplingBlock {
    /**
     * The TreeGrower's optional slots are the mega-tree, normal-tree and flowering-tree features,
     * so only the normal tree slot is filled here.
     */
    private static final TreeGrower GROWER = new TreeGrower(
            "last_seen_old_tree",
            Optional.empty(),
            Optional.of(ResourceKey.create(Registries.CONFIGURED_FEATURE,
                    ResourceLocation.fromNamespaceAndPath("last_seen", "old_tree"))),
            Optional.empty()
    );

    public OldSaplingBlock(BlockBehaviour.Properties properties) {
        super(GROWER, properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The swap runs only on the server, and the early return keeps super.onPlace from running
        // for a block that has just been replaced.
        if (!level.isClientSide && !OldBlocks.isOldWorld(level)) {
            level.setBlock(pos, Blocks.OAK_SAPLING.defaultBlockState(), Block.UPDATE_ALL);
            return;
        }

        super.onPlace(state, level, pos, oldState, movedByPiston);
    }
}
