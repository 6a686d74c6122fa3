/*
 * Runs the server side of a camera and photo album feature. begin checks the held camera, a
 * cooldown, storage capacity and paper, then records pending metadata for the player and tells the
 * client to send the image. upload reassembles the client's chunks, checks the image, takes paper,
 * stores it and gives back a photo item. handle routes other packets to rate-limited image fetches
 * or to album actions, which need a session registered earlier by bindAlbum. Per-player state sits
 * in static maps that are cleared on logout and server stop, and expired pending uploads are swept
 * every tick.
 */
package br.com.brivodex.mind.photo;

import br.com.brivodex.mind.Mind;
import br.com.brivodex.mind.MindHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class PhotoServer {
    /**
     * chunks starts null and is set by the first upload packet; since records are immutable,
     * chunks(value) returns a copy that must be put back into the map.
     */
    private record Capture(UUID id, long expires, PhotoSavedData.Entry metadata, PhotoChunks chunks) {
        Capture chunks(PhotoChunks value) { return new Capture(id, expires, metadata, value); }
    }
    /**
     * token must match the packet id, and stack is compared by identity to the item still in hand.
     */
    private record Album(UUID token, InteractionHand hand, ItemStack stack) {}
    private record Budget(long tick, int count) {}
    /**
     * Keyed by player, so each player has at most one pending capture and a new begin replaces the
     * old one.
     */
    private static final Map<UUID, Capture> uploads = new HashMap<>();
    private static final Map<UUID, Long> nextCapture = new HashMap<>();
    private static final Map<UUID, Long> nextFetch = new HashMap<>();
    private static final Map<UUID, Budget> actionBudgets = new HashMap<>();
    private static final Map<UUID, Album> albums = new HashMap<>();

    private PhotoServer() {}

    public static void init(IEventBus bus) {
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> clear(event.getEntity().getUUID()));
        bus.addListener((ServerStoppedEvent event) -> { uploads.clear(); albums.clear(); nextCapture.clear(); nextFetch.clear(); actionBudgets.clear(); });
        // Uses strict greater-than like upload does, so a capture is still accepted on its exact
        // expiry tick.
        bus.addListener((ServerTickEvent.Post event) -> { long now = event.getServer().overworld().getGameTime(); uploads.values().removeIf(capture -> now > capture.expires); });
    }

    private static void clear(UUID id) {
        uploads.remove(id);
        albums.remove(id);
        nextCapture.remove(id);
        nextFetch.remove(id);
        actionBudgets.remove(id);
    }

    /**
     * Creative players pass without losing anything; otherwise one sheet comes from the first
     * paper stack in slot order, and false means none was found.
     */
    public static boolean consumePaper(Player player) {
        if (player.getAbilities().instabuild) return true;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(Items.PAPER)) { stack.shrink(1); player.getInventory().setChanged(); return true; }
        }
        return false;
    }

    /**
     * Only checks for paper; it is taken later, after the upload succeeds.
     */
    private static boolean hasPaper(ServerPlayer player) {
        return player.getAbilities().instabuild || player.getInventory().contains(new ItemStack(Items.PAPER));
    }

    public static void begin(ServerPlayer player) {
        long now = player.server.overworld().getGameTime();
        UUID who = player.getUUID();
        if (!player.getMainHandItem().is(PhotoRegistry.CAMERA.get()) && !player.getOffhandItem().is(PhotoRegistry.CAMERA.get()) || !player.isAlive() || now < nextCapture.getOrDefault(who, Long.MIN_VALUE)) return;
        // Set before the capacity and paper checks, so a refused attempt also waits: a try at tick
        // 1000 blocks the next until tick 1040.
        nextCapture.put(who, now + 40L);
        if (PhotoSavedData.get(player.server).full()) { hint(player, "full"); return; }
        if (!hasPaper(player)) { hint(player, "paper"); return; }
        player.level().playSound(null, player.blockPosition(), SoundEvents.DISPENSER_DISPENSE, SoundSource.PLAYERS, 0.12f, 1.8f);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.PLAYERS, 0.10f, 1.4f);
        UUID id = UUID.randomUUID();
        PhotoSavedData.Entry metadata = new PhotoSavedData.Entry("jpg", player.getGameProfile().getName(), now, player.level().dimension().location().toString(), player.getX(), player.getY(), player.getZ());
        // The client has 200 ticks to upload the image for this capture id
        uploads.put(who, new Capture(id, now + 200L, metadata, null));
        player.getCooldowns().addCooldown(PhotoRegistry.CAMERA.get(), 40);
        PhotoNetwork.send(player, new PhotoNetwork.Message(PhotoNetwork.simple(PhotoNetwork.CAPTURE, id)));
    }

    public static void bindAlbum(ServerPlayer player, PhotoNetwork.Packet packet) {
        // Any value other than "OFF_HAND", including a missing tag, selects the main hand.
        InteractionHand hand = "OFF_HAND".equals(packet.tag().getString("hand")) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        // Holding anything but the album book leaves any earlier session in place.
        if (stack.is(PhotoRegistry.BOOK.get())) albums.put(player.getUUID(), new Album(packet.id(), hand, stack));
    }

    public static void handle(ServerPlayer player, PhotoNetwork.Packet packet) {
        if (!player.isAlive() || player.isSpectator()) return;
        long now = player.server.overworld().getGameTime();
        UUID who = player.getUUID();
        if (packet.action() == PhotoNetwork.UPLOAD) { upload(player, packet, now); return; }
        if (packet.action() == PhotoNetwork.FETCH) {
            if (now < nextFetch.getOrDefault(who, Long.MIN_VALUE)) return;
            // Allows one fetch every 2 ticks; a request inside that window gets no reply at all.
            nextFetch.put(who, now + 2L);
            byte[] bytes = PhotoSavedData.get(player.server).bytes(packet.id());
            if (bytes == null) PhotoNetwork.send(player, new PhotoNetwork.Message(PhotoNetwork.simple(PhotoNetwork.MISSING, packet.id())));
            else PhotoNetwork.chunks(bytes, packet.id(), PhotoNetwork.IMAGE, part -> PhotoNetwork.send(player, new PhotoNetwork.Message(part)));
            return;
        }
        // Album actions are the codes from EDIT to REMOVE inclusive; other codes are dropped.
        if (packet.action() < PhotoNetwork.EDIT || packet.action() > PhotoNetwork.REMOVE) return;
        // At most 8 album actions per player per tick
        Budget budget = actionBudgets.get(who);
        // The count restarts when the tick changes; a dropped ninth action does not raise it, but
        // an action that later fails the session check still uses budget.
        int count = budget != null && budget.tick == now ? budget.count : 0;
        if (count >= 8) return;
        actionBudgets.put(who, new Budget(now, count + 1));
        Album session = albums.get(who);
        // The identity check ends the session once the bound stack leaves that hand or is
        // replaced.
        if (session == null || !session.token.equals(packet.id()) || player.getItemInHand(session.hand) != session.stack || !session.stack.is(PhotoRegistry.BOOK.get())) return;
        if (packet.action() == PhotoNetwork.EDIT) {
            List<AlbumPage> pages = session.stack.getOrDefault(PhotoRegistry.ALBUM.get(), List.of());
            // An index outside the page list compares against empty text.
            String before = packet.index() >= 0 && packet.index() < pages.size() ? pages.get(packet.index()).text() : "";
            String text = packet.tag().getString("text");
            // Counts only a successful edit that grows the text by at least 20 characters, e.g. 5
            // to 30 characters is a growth of 25.
            if (PhotoAlbums.edit(session.stack, packet.index(), text) && text.length() - before.length() >= 20) MindHelpers.remember(player);
        } else if (packet.action() == PhotoNetwork.INSERT) PhotoAlbums.insert(player, session.stack, packet.index(), packet.total());
        else PhotoAlbums.remove(player, session.stack, packet.index());
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        // Edits get no reply; insert and remove send the whole page list back with the hand.
        if (packet.action() == PhotoNetwork.EDIT) return;
        CompoundTag tag = new CompoundTag();
        tag.putString("hand", session.hand.name());
        tag.put("pages", AlbumPage.CODEC.listOf().encodeStart(NbtOps.INSTANCE, session.stack.getOrDefault(PhotoRegistry.ALBUM.get(), List.of())).getOrThrow());
        PhotoNetwork.send(player, new PhotoNetwork.Message(PhotoNetwork.packet(PhotoNetwork.SYNC_ALBUM, session.token, packet.index(), 0, tag)));
    }

    private static void upload(ServerPlayer player, PhotoNetwork.Packet packet, long now) {
        UUID who = player.getUUID();
        Capture capture = uploads.get(who);
        if (capture == null || !capture.id.equals(packet.id()) || now > capture.expires) return;
        // The total from the first packet sets how many chunks this capture expects.
        if (capture.chunks == null) { capture = capture.chunks(new PhotoChunks(packet.id(), packet.total())); uploads.put(who, capture); }
        // A rejected chunk drops the whole pending capture, so the player has to capture again.
        if (!capture.chunks.add(packet.id(), packet.index(), packet.total(), packet.bytes())) { uploads.remove(who); return; }
        byte[] jpeg = capture.chunks.finish();
        // Null means more chunks are still expected.
        if (jpeg == null) return;
        // Removed before validation, so bad data cannot be sent again under the same id.
        uploads.remove(who);
        if (!PhotoImages.valid(jpeg)) return;
        PhotoSavedData data = PhotoSavedData.get(player.server);
        // Capacity is checked again because storage may have filled since begin.
        if (data.full()) { hint(player, "full"); return; }
        if (!consumePaper(player)) { hint(player, "paper"); return; }
        PhotoSavedData.Entry entry = capture.metadata;
        // If storing fails after paper was taken, one sheet is returned; creative players never
        // lost one.
        if (!data.add(capture.id, entry, jpeg)) { if (!player.getAbilities().instabuild) PhotoAlbums.give(player, new ItemStack(Items.PAPER)); return; }
        PhotoAlbums.give(player, PhotoRegistry.stack(new PhotoRef(capture.id.toString(), "", entry.author(), entry.time())));
    }

    private static void hint(ServerPlayer player, String key) {
        // Passing true shows the message on the action bar instead of in chat.
        player.displayClientMessage(Component.translatable("photo." + Mind.namespace() + "." + key), true);
    }
}
