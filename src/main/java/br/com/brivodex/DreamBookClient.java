/*
 * Runs on the client: when a book screen closes while either hand holds an item whose custom data
 * has the dream-book session key, it sends the server one closed-book payload.
 */
package br.com.brivodex;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Notifies the server when a book screen closes while the player holds a dream book. */
@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class DreamBookClient {
    private DreamBookClient() {
    }

    @SubscribeEvent
    public static void onClosing(ScreenEvent.Closing event) {
        if (!(event.getScreen() instanceof BookViewScreen)) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // Both hands are checked, so a dream book in the offhand also counts; with no local player
        // nothing is sent.
        if (player == null || !(isDreamBook(player.getMainHandItem())
                || isDreamBook(player.getOffhandItem()))) {
            return;
        }
        try {
            // Send failures are ignored so that closing the screen is never interrupted.
            PacketDistributor.sendToServer(DreamBookClosedPayload.INSTANCE);
        } catch (RuntimeException ignored) {
        }
    }

    private static boolean isDreamBook(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack without a custom data component yields null and is not a dream book.
        return data != null && data.contains(DreamDirector.BOOK_SESSION);
    }
}
