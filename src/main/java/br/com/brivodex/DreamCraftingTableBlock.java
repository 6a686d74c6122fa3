/*
 * A crafting table block that opens DreamCraftingMenu in place of the vanilla crafting menu, under
 * the vanilla crafting title, with the menu bound to this block's level and position through a
 * ContainerLevelAccess.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The old crafting table: opens DreamCraftingMenu, which stays valid on this block. */
public class DreamCraftingTableBlock extends CraftingTableBlock {
    public DreamCraftingTableBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // A new menu is built for each opening from the window id and player inventory the caller
        // supplies, and the title reuses the vanilla crafting table's translation key.
        return new SimpleMenuProvider((id, inventory, player) ->
                new DreamCraftingMenu(id, inventory, ContainerLevelAccess.create(level, pos)),
                Component.translatable("container.crafting"));
    }
}
