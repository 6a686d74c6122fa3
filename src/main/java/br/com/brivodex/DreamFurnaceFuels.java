/*
 * Gives old-world fuels burn times in ticks: coal and charcoal 1600, sticks 100, old planks and
 * logs 300; other items are left untouched. onFuel is an instance method on a class without
 * @EventBusSubscriber, so an instance must be registered on the event bus.
 */
package br.com.brivodex;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.furnace.FurnaceFuelBurnTimeEvent;

public final class DreamFurnaceFuels {
    @SubscribeEvent
    public void onFuel(FurnaceFuelBurnTimeEvent event) {
        Item item = event.getItemStack().getItem();
        if (item == OldItems.COAL.get()) {
            event.setBurnTime(1_600);
        } else if (item == OldClassicContent.CHARCOAL.get()) {
            event.setBurnTime(1_600);
        } else if (item == OldItems.STICK.get()) {
            event.setBurnTime(100);
        } else if (item == OldBlocks.OLD_PLANKS.get().asItem() || item == OldBlocks.OLD_LOG.get().asItem()) {
            event.setBurnTime(300);
        }
    }
}
