// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.item;

public class DyeItem extends Item {
    public DyeItem(DyeColor dyeColor, Item.Properties properties) {
        super(properties);
    }
}
