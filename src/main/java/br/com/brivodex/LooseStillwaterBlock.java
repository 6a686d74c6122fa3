package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Portal water poured from a stamped bucket. It opens no portal: a player who steps in is sent
 * back to the overworld site the bucket carried, or the usual fallbacks without one.
 */
public class LooseStillwaterBlock extends Block implements EntityBlock {
    public LooseStillwaterBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LooseStillwaterBlockEntity(pos, state);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.isClientSide || !(entity instanceof ServerPlayer player) || player.isOnPortalCooldown()) return;
        if (level.getBlockEntity(pos) instanceof LooseStillwaterBlockEntity loose && loose.hasSite()) {
            ForgottenPortalSystem.sendToOverworld(player, loose.siteDimension(), loose.sitePos());
        } else {
            ForgottenPortalSystem.sendToOverworld(player, null, null);
        }
        player.setPortalCooldown();
    }
}
