package br.com.brivodex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Comandos de efeito do servidor para o cliente: o servidor manda a ordem e quem desenha é o
 * cliente, que é o único que enxerga a tela.
 */
public record CorridorFxPayload(int kind, String text) implements CustomPacketPayload {
    // Kind values must match the cases in CorridorFxClient.handle; an unknown kind is shown as a
    // message.

    /** Mostra o texto como aviso translúcido no centro da janela. */
    public static final int MESSAGE = 0;

    /** Derruba o cliente para a tela "Conexão perdida". */
    public static final int DISCONNECT = 1;

    /**
     * Dispara o glitch de CaedesFx. Texto = "valor,intensidade" — o valor vale 240 se inválido e a
     * intensidade é opcional (padrão 1).
     */
    public static final int GLITCH = 2;

    /** Congela a IMAGEM do jogo (captura + redesenho estático); texto = milissegundos, até 8000. */
    public static final int FREEZE = 3;

    /**
     * Espelha o estado do final no cliente (FinaleClientState). Texto = três flags "1"/"0"
     * separadas por vírgula.
     */
    public static final int STATE = 4;

    public static final Type<CorridorFxPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("last_seen", "corridor_fx"));

    /**
     * Kind is sent as a VarInt and text as UTF-8, in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CorridorFxPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CorridorFxPayload::kind,
                    ByteBufCodecs.STRING_UTF8, CorridorFxPayload::text,
                    CorridorFxPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Any RuntimeException while sending is dropped, so callers never see a failure; the effect
     * just doesn't appear.
     */
    public static void send(ServerPlayer player, int kind, String text) {
        try {
            PacketDistributor.sendToPlayer(player, new CorridorFxPayload(kind, text));
        } catch (RuntimeException ignored) {
            // falha no envio é ignorada: o efeito é só visual
        }
    }

    @EventBusSubscriber(modid = "last_seen")
    public static final class Registration {
        @SubscribeEvent
        public static void register(RegisterPayloadHandlersEvent event) {
            // "optional": o canal não é exigido na conexão.
            event.registrar("1").optional().playToClient(TYPE, CODEC, (payload, ctx) ->
                    ctx.enqueueWork(() -> {
                        // The dist check keeps CorridorFxClient, a client-only class, from being
                        // called outside the client.
                        if (FMLEnvironment.dist == Dist.CLIENT) {
                            CorridorFxClient.handle(payload);
                        }
                    }));
        }
    }
}
