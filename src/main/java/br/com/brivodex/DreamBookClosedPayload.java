/*
 * Defines an empty client-to-server packet sent when the book screen closes, and registers its
 * handler. The unit codec writes no bytes and always decodes to the shared INSTANCE. On receipt,
 * the handler moves onto the main thread through enqueueWork. It then calls
 * DreamDirector.bookClosed only when the sender is a ServerPlayer.
 */
package br.com.brivodex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Client -> server: the dream-scene book screen closed.
 */
public record DreamBookClosedPayload() implements CustomPacketPayload {

    public static final DreamBookClosedPayload INSTANCE = new DreamBookClosedPayload();

    public static final Type<DreamBookClosedPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("last_seen", "dream_book_closed"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DreamBookClosedPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @EventBusSubscriber(modid = "last_seen")
    public static final class Registration {
        @SubscribeEvent
        public static void register(RegisterPayloadHandlersEvent event) {
            // optional() lets a connection go ahead when the other side has no such payload
            // registered. The channel version "1" is what both sides compare.
            event.registrar("1").optional().playToServer(TYPE, CODEC, (payload, context) ->
                    context.enqueueWork(() -> {
                        // The pattern match skips any context player that is not a ServerPlayer,
                        // so bookClosed never sees a client-side player.
                        if (context.player() instanceof ServerPlayer serverPlayer) {
                            DreamDirector.bookClosed(serverPlayer);
                        }
                    }));
        }
    }
}
