package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The old chest's 27 slots, bound to the old chest block. */
public class OldChestBlockEntity extends ChestBlockEntity {
    public OldChestBlockEntity(BlockPos pos, BlockState state) {
        super(OldBlocks.OLD_CHEST_ENTITY.get(), pos, state);
    }
}
