/*
 * A liquid block for the portal fluid. On the server, a bucket pickup also passes the filled
 * bucket and its position to ForgottenPortalSystem.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

public final class ForgottenPortalBlock extends LiquidBlock {
    public ForgottenPortalBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    @Override
    public ItemStack pickupBlock(Player player, LevelAccessor level, BlockPos pos, BlockState state) {
        ItemStack bucket = super.pickupBlock(player, level, pos, state);
        // Only a non-empty result means something was picked up, so failed pickups and non-server
        // levels skip the stamping and the queued removal.
        if (!bucket.isEmpty() && level instanceof ServerLevel server) {
            ForgottenPortalSystem.stampBucket(server, pos, bucket);
            ForgottenPortalSystem.queueBucketRemoval(server, pos);
        }
        return bucket;
    }
}
