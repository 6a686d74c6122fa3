/*
 * A furnace block entity registered under OLD_FURNACE_ENTITY that smelts with the vanilla smelting
 * recipes and shows the vanilla furnace screen and name.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The old furnace's block entity: plain smelting; old fuels come from DreamFurnaceFuels. */
public class DreamFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public DreamFurnaceBlockEntity(BlockPos pos, BlockState state) {
        // This type must be the one DreamFurnaceBlock's ticker checks against, or the furnace
        // would not tick.
        super(OldBlocks.OLD_FURNACE_ENTITY.get(), pos, state, RecipeType.SMELTING);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.furnace");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // dataAccess carries burn and cook progress to the menu, so the vanilla furnace screen can
        // draw its flame and arrow.
        return new FurnaceMenu(id, inventory, this, this.dataAccess);
    }
}
