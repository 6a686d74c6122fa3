/*
 * Declares an empty custom packet that the server sends to make the client show the trap taunt,
 * and registers it with a handler that starts TrapTauntOverlay.
 */
package br.com.brivodex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Empty server-to-client signal that shows the trap taunt overlay. */
public record TrapTauntPayload() implements CustomPacketPayload {
    public static final TrapTauntPayload INSTANCE = new TrapTauntPayload();
    public static final Type<TrapTauntPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("last_seen", "trap_taunt"));
    /**
     * A unit codec writes no bytes and decodes every packet to INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrapTauntPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @EventBusSubscriber(modid = "last_seen")
    public static final class Registration {
        @SubscribeEvent
        public static void register(RegisterPayloadHandlersEvent event) {
            // Registered under protocol version 1 and marked optional, so peers without this
            // channel can still connect.
            event.registrar("1").optional().playToClient(TrapTauntPayload.TYPE, TrapTauntPayload.CODEC,
                    (TrapTauntPayload payload, IPayloadContext context) -> context.enqueueWork(() -> {
                        if (FMLEnvironment.dist == Dist.CLIENT) {
                            TrapTauntOverlay.show();
                        }
                    }));
        }
    }
}
