/*
 * Declares the mod's deferred content: a saved per-player mind attachment, the pocket watch, two
 * calming items and a creative tab that also lists the photo items. register must be called with
 * the mod event bus before any holder field is read, because the static fields stay null until
 * then. Each holder resolves its value only after the bus has run the registry events.
 */
package br.com.brivodex.mind;

import br.com.brivodex.mind.photo.PhotoRef;
import br.com.brivodex.mind.photo.PhotoRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class MindRegistry {
    public static DeferredHolder<AttachmentType<?>, AttachmentType<MindData>> DATA;
    public static DeferredHolder<Item, PocketWatchItem> POCKET_WATCH;
    public static DeferredHolder<Item, CalmingItem> CALMING_TEA;
    public static DeferredHolder<Item, CalmingItem> CALMING_PILLS;
    public static DeferredHolder<CreativeModeTab, CreativeModeTab> TAB;

    private MindRegistry() {
    }

    static void register(IEventBus bus, String namespace) {
        // Photo content is registered from the same call, since the tab below lists
        // PhotoRegistry's camera, print, book and frame.
        PhotoRegistry.register(bus, namespace);
        DeferredRegister<AttachmentType<?>> attachments =
                DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, namespace);
        DeferredRegister.Items items = DeferredRegister.createItems(namespace);
        DeferredRegister<CreativeModeTab> tabs = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, namespace);

        // Every player gets a MindData from its no-argument constructor. The codec saves it with
        // the player, and copyOnDeath carries it over to the respawned player instead of resetting
        // it.
        DATA = attachments.register("mind", () -> AttachmentType.builder(MindData::new)
                .serialize(MindData.CODEC)
                .copyOnDeath()
                .build());
        // The watch does not stack, while tea and pills below stack to 16.
        POCKET_WATCH = items.register("pocket_watch",
                () -> new PocketWatchItem(new Item.Properties().stacksTo(1)));
        CALMING_TEA = items.register("calming_tea",
                () -> new CalmingItem(new Item.Properties().stacksTo(16), CalmingItem.Kind.TEA));
        CALMING_PILLS = items.register("calming_pills",
                () -> new CalmingItem(new Item.Properties().stacksTo(16), CalmingItem.Kind.PILLS));
        // The icon and the contents are suppliers, so the item holders are only read when the tab
        // is built or shown, after registration.
        TAB = tabs.register("mind", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup." + namespace + ".mind"))
                .icon(() -> new ItemStack(POCKET_WATCH.get()))
                .displayItems((parameters, output) -> {
                    output.accept(POCKET_WATCH.get());
                    output.accept(CALMING_TEA.get());
                    output.accept(CALMING_PILLS.get());
                    output.accept(PhotoRegistry.CAMERA.get());
                    output.accept(PhotoRegistry.PRINT.get());
                    for (String id : PhotoRef.OLD_IDS) {
                        output.accept(MindApi.oldPhoto(id));
                    }
                    output.accept(PhotoRegistry.BOOK.get());
                    output.accept(PhotoRegistry.FRAME.get());
                }).build());

        // The registers are attached to the bus only after every entry above has been added to
        // them.
        attachments.register(bus);
        items.register(bus);
        tabs.register(bus);
    }
}
