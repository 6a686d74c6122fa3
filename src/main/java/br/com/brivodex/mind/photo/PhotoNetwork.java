/*
 * Carries photo traffic between server and client as one generic Packet, wrapped as a Request
 * (client to server) or a Message (server to client). Incoming requests go to PhotoServer.handle,
 * and incoming messages go to the replaceable client consumer, both on the game thread. Large
 * images are split by chunks into CHUNK-sized packets that share an id and total length and are
 * ordered by index. Album-opening messages get a fresh random token and are bound on the server
 * through PhotoServer.bindAlbum as they are sent.
 */
package br.com.brivodex.mind.photo;

import br.com.brivodex.mind.Mind;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PhotoNetwork {
    /**
     * These action codes are written as the packet's first varint, so both sides must agree on
     * each number.
     */
    public static final int CAPTURE = 0, UPLOAD = 1, FETCH = 2, IMAGE = 3, VIEW = 4, ALBUM = 5,
            EDIT = 6, INSERT = 7, REMOVE = 8, MISSING = 9, SYNC_ALBUM = 10;
    public static final UUID ZERO = new UUID(0, 0);
    /**
     * Receives every decoded Message on the client; it starts as a no-op, so messages are dropped
     * until something assigns it.
     */
    public static Consumer<Message> client = message -> {};

    private PhotoNetwork() {
    }

    public static Packet packet(int action, UUID id, int index, int total, CompoundTag tag) {
        // Control packets carry an empty byte array; only chunks fills it.
        return new Packet(action, id, index, total, new byte[0], tag);
    }

    public static Packet simple(int action, UUID id) {
        return packet(action, id, 0, 0, new CompoundTag());
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both payload types are registered under protocol version "1".
        PayloadRegistrar r = event.registrar("1");
        // enqueueWork moves handling from the network thread onto the main game thread.
        r.playToServer(Request.TYPE, Request.CODEC, (p, c) -> c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer player && p.packet.tag != null)
                PhotoServer.handle(player, p.packet);
        }));
        r.playToClient(Message.TYPE, Message.CODEC, (p, c) -> c.enqueueWork(() -> {
            if (p.packet.tag != null) client.accept(p);
        }));
    }

    public static void send(ServerPlayer player, Message message) {
        // The album binding is recorded before the channel check, so it happens even when the
        // client cannot receive the message.
        if (message.packet.action == ALBUM) PhotoServer.bindAlbum(player, message.packet);
        // The message is skipped for clients that have not negotiated this payload channel.
        if (player.connection.hasChannel(message))
            PacketDistributor.sendToPlayer(player, message);
    }

    /**
     * total is the whole image length, not the chunk count. With 2.5 chunks of data, three packets
     * go out with indices 0, 1 and 2, and the last slice is half length; an empty array sends
     * none.
     */
    public static void chunks(byte[] bytes, UUID id, int action, Consumer<Packet> send) {
        int index = 0;
        for (int i = 0; i < bytes.length; i += PhotoChunks.CHUNK, index++)
            send.accept(new Packet(action, id, index, bytes.length, Arrays.copyOfRange(bytes, i, Math.min(i + PhotoChunks.CHUNK, bytes.length)), new CompoundTag()));
    }

    public record Packet(int action, UUID id, int index, int total, byte[] bytes, CompoundTag tag) {
        /**
         * Field order on the wire is action, id, index, total, bytes, tag, and the reader below
         * must match it.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Packet> CODEC = StreamCodec.of((b, p) -> {
            b.writeVarInt(p.action);
            b.writeUUID(p.id);
            b.writeVarInt(p.index);
            b.writeVarInt(p.total);
            b.writeByteArray(p.bytes);
            b.writeNbt(p.tag);
        }, b -> new Packet(b.readVarInt(), b.readUUID(), b.readVarInt(), b.readVarInt(),
                b.readByteArray(PhotoChunks.CHUNK), readTag(b)));

        private static CompoundTag readTag(RegistryFriendlyByteBuf b) {
            // The NBT read is capped at 64 KiB and must be a compound; anything else throws and
            // fails the decode.
            Tag tag = b.readNbt(NbtAccounter.create(64 * 1024));
            if (tag instanceof CompoundTag compound) return compound;
            throw new IllegalArgumentException("Expected photo packet compound");
        }
    }

    public record Request(Packet packet) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(Mind.id("photo_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC =
                Packet.CODEC.map(Request::new, Request::packet);

        @Override
        public Type<Request> type() {
            return TYPE;
        }
    }

    public record Message(Packet packet) implements CustomPacketPayload {
        public static final Type<Message> TYPE = new Type<>(Mind.id("photo_message"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Message> CODEC =
                Packet.CODEC.map(Message::new, Message::packet);

        @Override
        public Type<Message> type() {
            return TYPE;
        }

        /**
         * Sends a photo reference to view under "photo", with no payload bytes.
         */
        public static Message view(PhotoRef ref) {
            CompoundTag tag = new CompoundTag();
            tag.put("photo", PhotoRef.CODEC.encodeStart(NbtOps.INSTANCE, ref).getOrThrow());
            return new Message(PhotoNetwork.packet(VIEW, ZERO, 0, 0, tag));
        }

        public static Message openAlbum(InteractionHand hand, ItemStack s) {
            // A fresh token for each opening goes out as the ALBUM packet id.
            UUID token = UUID.randomUUID();
            CompoundTag tag = new CompoundTag();
            tag.putString("hand", hand.name());
            // Pages come from the album component, or an empty list when the stack has none.
            tag.put("pages", AlbumPage.CODEC.listOf().encodeStart(NbtOps.INSTANCE,
                    s.getOrDefault(PhotoRegistry.ALBUM.get(), List.of())).getOrThrow());
            return new Message(PhotoNetwork.packet(ALBUM, token, 0, 0, tag));
        }
    }
}
