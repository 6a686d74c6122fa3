package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The old wooden bed: a real bed (OldBedGuard and #minecraft:beds see it) drawn as a plain block
 * model. No bed block entity type or renderer is bound to it, so it has no block entity.
 */
public class OldWoodBedBlock extends BedBlock {
    public OldWoodBedBlock(DyeColor color, Properties properties) {
        super(color, properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }
}
