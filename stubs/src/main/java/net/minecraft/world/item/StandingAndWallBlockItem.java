// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Item.Properties properties, Direction attachmentDirection) {
        super(block, properties);
        this.wallBlock = wallBlock;
        BY_BLOCK.putIfAbsent(wallBlock, this);
    }

    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        // Unlike the game, only the clicked face is tried here. Look order and attachmentDirection
        // are ignored.
        BlockState state = context.getClickedFace().getAxis().isHorizontal() ? wallBlock.getStateForPlacement(context) : null;
        if (state != null && state.canSurvive(context.getLevel(), context.getClickedPos())) return state;
        return super.getPlacementState(context);
    }
}
