/*
 * Registers the photo data components, the photo frame entity and the camera, photo, old photo,
 * album and frame items through NeoForge deferred registers, and converts between item stacks and
 * PhotoRef. The static holders stay null until register runs, so it must run before any other
 * method here. stack and ref both pass through PhotoRef.valid, so an invalid reference never
 * becomes a stack and is never read back from one.
 */
package br.com.brivodex.mind.photo;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PhotoRegistry {
    public static DeferredHolder<DataComponentType<?>, DataComponentType<PhotoRef>> PHOTO;
    public static DeferredHolder<DataComponentType<?>, DataComponentType<List<AlbumPage>>> ALBUM;
    public static DeferredHolder<Item, PhotoItem> CAMERA, PRINT, OLD_PRINT, BOOK;
    public static DeferredHolder<Item, PhotoFrameItem> FRAME;
    public static DeferredHolder<EntityType<?>, EntityType<PhotoFrame>> FRAME_ENTITY;

    private PhotoRegistry() {
    }

    public static void register(IEventBus bus, String namespace) {
        DeferredRegister.DataComponents components = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, namespace);
        // The component is saved to disk and synced to clients with the same codec.
        PHOTO = components.registerComponentType("photo", b -> b.persistent(PhotoRef.CODEC)
                .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(PhotoRef.CODEC)));
        // An album holds at most 50 pages; a longer list fails decoding, and a valid one is copied
        // into an immutable list.
        Codec<List<AlbumPage>> pages = AlbumPage.CODEC.listOf().validate(list ->
                list.size() <= 50 ? DataResult.success(List.copyOf(list)) : DataResult.error(() -> "Too many album pages"));
        ALBUM = components.registerComponentType("photo_album", b -> b.persistent(pages)
                .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(pages)));
        DeferredRegister<EntityType<?>> entities = DeferredRegister.create(Registries.ENTITY_TYPE, namespace);
        FRAME_ENTITY = entities.register("photo_frame", () -> EntityType.Builder.<PhotoFrame>of(PhotoFrame::new, MobCategory.MISC)
                .sized(2, 1).clientTrackingRange(10).updateInterval(20).build(namespace + ":photo_frame"));
        DeferredRegister.Items items = DeferredRegister.createItems(namespace);
        CAMERA = items.register("camera", () -> new PhotoItem(new Item.Properties().stacksTo(1), PhotoItem.Kind.CAMERA));
        PRINT = items.register("photo", () -> new PhotoItem(new Item.Properties().stacksTo(1), PhotoItem.Kind.PHOTO));
        // OLD_PRINT is the same kind as PRINT; stack chooses between the two items by whether the
        // ref is old.
        OLD_PRINT = items.register("old_photo", () -> new PhotoItem(new Item.Properties().stacksTo(1), PhotoItem.Kind.PHOTO));
        BOOK = items.register("photo_album", () -> new PhotoItem(new Item.Properties().stacksTo(1), PhotoItem.Kind.ALBUM));
        FRAME = items.register("photo_frame", () -> new PhotoFrameItem(new Item.Properties().stacksTo(16)));
        // Each deferred register is attached to the mod bus so its entries are created at
        // registration time.
        components.register(bus);
        entities.register(bus);
        items.register(bus);
    }

    public static ItemStack oldPhoto(String id) {
        // Null or unknown ids give ItemStack.EMPTY rather than an invalid old photo.
        return id == null || !PhotoRef.OLD_IDS.contains(id) ? ItemStack.EMPTY : stack(new PhotoRef("", id, "", 0));
    }

    public static ItemStack stack(PhotoRef ref) {
        // Invalid refs yield ItemStack.EMPTY, so callers must check isEmpty.
        if (!ref.valid()) return ItemStack.EMPTY;
        ItemStack s = new ItemStack(ref.isOld() ? OLD_PRINT.get() : PRINT.get());
        s.set(PHOTO.get(), ref);
        return s;
    }

    public static PhotoRef ref(ItemStack s) {
        // Only the two print items carry a usable photo; any other stack, including an album or
        // camera, gives null.
        if (!s.is(PRINT.get()) && !s.is(OLD_PRINT.get())) return null;
        PhotoRef ref = s.get(PHOTO.get());
        return ref == null || !ref.valid() ? null : ref;
    }
}
