package br.com.brivodex;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;

/**
 * The old crafting table's menu: vanilla 3x3 crafting, except that it stays valid
 * only against the old crafting table block.
 */
public final class DreamCraftingMenu extends CraftingMenu {
    /**
     * A copy of the access is kept here so stillValid can check against the old table.
     */
    private final ContainerLevelAccess access;

    public DreamCraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId, inventory, access);
        this.access = access;
    }

    @Override
    public boolean stillValid(Player player) {
        // Checking the old crafting table block instead of the vanilla table keeps this menu from
        // closing at once.
        return stillValid(access, player, OldBlocks.OLD_CRAFTING_TABLE.get());
    }
}
