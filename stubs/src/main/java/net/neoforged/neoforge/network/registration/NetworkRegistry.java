// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// The payload channels registered by mods, one table per direction, and their delivery within this process.
public final class NetworkRegistry {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version, boolean optional) {
    }

    public static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new LinkedHashMap<>();
    public static final Map<ResourceLocation, Registration<?>> TO_SERVER = new LinkedHashMap<>();

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    private NetworkRegistry() {}

    // Host: called when a player's client joins; its link then accepts every client-bound channel and hands
    // custom payloads to their handlers before passing packets on to the previous receiver.
    public static void connect(ServerPlayer player) {
        Connection connection = player.connection.getConnection();
        connection.payloadChannels.addAll(TO_CLIENT.keySet());
        Consumer<Packet<?>> next = connection.receiver;
        connection.receiver = packet -> {
            if (packet instanceof ClientboundCustomPayloadPacket custom) handle(custom.payload(), true, player);
            next.accept(packet);
        };
    }

    // Encodes and decodes the payload with its channel's codec and runs the receiving side's handler.
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(T payload, boolean toClient, Player player) {
        var registration = (Registration<T>) (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (registration == null) throw new IllegalStateException("No " + (toClient ? "client" : "server") + "-bound channel " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        registration.codec().encode(buf, payload);
        registration.handler().handle(registration.codec().decode(buf), new Context(player));
    }
}
