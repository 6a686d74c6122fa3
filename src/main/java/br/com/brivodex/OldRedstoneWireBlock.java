/*
 * A redstone wire block that keeps vanilla wire behaviour from its superclass but reports a
 * redstone connection toward every direction, whatever the neighbouring state or position.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class OldRedstoneWireBlock extends RedStoneWireBlock {
    public OldRedstoneWireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return true;
    }
}
