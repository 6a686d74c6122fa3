/*
 * A furnace block wired to DreamFurnaceBlockEntity: it creates that entity, ticks it with the
 * shared furnace ticker only when the entity type matches OLD_FURNACE_ENTITY, and opens the
 * entity's menu on use.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The old furnace: a furnace whose block entity type is bound to this block. */
public class DreamFurnaceBlock extends FurnaceBlock {
    public DreamFurnaceBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DreamFurnaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createFurnaceTicker returns a ticker only when the requested type equals the old furnace
        // type, so a furnace entity of any other type at this block would not tick.
        return createFurnaceTicker(level, type, OldBlocks.OLD_FURNACE_ENTITY.get());
    }

    @Override
    protected void openContainer(Level level, BlockPos pos, Player player) {
        // The instanceof check opens nothing when the entity at pos is missing or of another
        // class.
        if (level.getBlockEntity(pos) instanceof DreamFurnaceBlockEntity furnace) {
            player.openMenu(furnace);
        }
    }
}
