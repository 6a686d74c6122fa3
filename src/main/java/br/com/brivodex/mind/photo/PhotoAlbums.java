/*
 * Each operation copies the album's page list through pages, changes one entry and stores an
 * immutable copy, so the stored component is replaced rather than changed in place. Old photos
 * carry no page text: placing or removing one blanks the text, and edit refuses pages that hold
 * one.
 */
package br.com.brivodex.mind.photo;

import br.com.brivodex.mind.MindHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Edits the pages of a photo album item: page text, and inserting or removing photos.
 * An album holds at most 50 pages; a page one past the end is created on demand.
 */
public final class PhotoAlbums {
    private PhotoAlbums() {
    }

    /**
     * Returns null for a non-album stack, a page outside 0 to 49, or a page more than one past the
     * end. With 3 stored pages, page 3 yields a copy with an empty page appended, and page 4
     * yields null.
     */
    private static ArrayList<AlbumPage> pages(ItemStack album, int page) {
        if (!album.is(PhotoRegistry.BOOK.get()) || page < 0 || page >= 50) return null;
        ArrayList<AlbumPage> pages = new ArrayList<>(album.getOrDefault(PhotoRegistry.ALBUM.get(), List.of()));
        if (page > pages.size()) return null;
        if (page == pages.size()) pages.add(AlbumPage.EMPTY);
        return pages;
    }

    public static boolean edit(ItemStack album, int page, String text) {
        // Text is rejected if it is longer than 256 characters or holds any control character
        // other than newline, DEL, or the section sign.
        if (text.length() > 256 || text.chars().anyMatch(c -> c != '\n' && (c < 32 || c == 127 || c == '\u00a7'))) return false;
        ArrayList<AlbumPage> pages = pages(album, page);
        if (pages == null) return false;
        AlbumPage current = pages.get(page);
        if (current.photo().filter(PhotoRef::isOld).isPresent()) return false;
        pages.set(page, new AlbumPage(current.photo(), text));
        album.set(PhotoRegistry.ALBUM.get(), List.copyOf(pages));
        return true;
    }

    public static boolean insert(Player player, ItemStack album, int page, int inventorySlot) {
        ArrayList<AlbumPage> pages = pages(album, page);
        // The slot must index the main inventory list, and the source stack loses one item only
        // after it resolves to a photo.
        if (pages == null || pages.get(page).photo().isPresent() || inventorySlot < 0
                || inventorySlot >= player.getInventory().items.size()) return false;
        ItemStack source = player.getInventory().getItem(inventorySlot);
        PhotoRef ref = PhotoRegistry.ref(source);
        if (ref == null) return false;
        pages.set(page, new AlbumPage(Optional.of(ref), ref.isOld() ? "" : pages.get(page).text()));
        source.shrink(1);
        album.set(PhotoRegistry.ALBUM.get(), List.copyOf(pages));
        if (player instanceof ServerPlayer serverPlayer) MindHelpers.remember(serverPlayer);
        player.getInventory().setChanged();
        return true;
    }

    public static boolean remove(Player player, ItemStack album, int page) {
        ArrayList<AlbumPage> pages = pages(album, page);
        if (pages == null || pages.get(page).photo().isEmpty()) return false;
        PhotoRef ref = pages.get(page).photo().get();
        pages.set(page, new AlbumPage(Optional.empty(), ref.isOld() ? "" : pages.get(page).text()));
        album.set(PhotoRegistry.ALBUM.get(), List.copyOf(pages));
        // The photo comes back as a new stack; give drops it at the player when the inventory
        // cannot take it.
        give(player, PhotoRegistry.stack(ref));
        return true;
    }

    public static void give(Player player, ItemStack stack) {
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }
}
