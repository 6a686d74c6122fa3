/*
 * Packet sent to one player carrying their sanity, fatigue, recovery flag and cozy byte. The codec
 * writes and reads the four fields in the order listed (float, float, boolean, byte), so the
 * record and codec must keep that order.
 */
package br.com.brivodex.mind;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record MindStatePayload(float sanity, float fatigue, boolean recovering, byte cozy)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MindStatePayload> TYPE =
            new CustomPacketPayload.Type<>(Mind.id("mind_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MindStatePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, MindStatePayload::sanity,
            ByteBufCodecs.FLOAT, MindStatePayload::fatigue,
            ByteBufCodecs.BOOL, MindStatePayload::recovering,
            ByteBufCodecs.BYTE, MindStatePayload::cozy,
            MindStatePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Sanity and fatigue come from the given data, while recovering and cozy are queried from
     * MindSystem at send time. A RuntimeException from sending is swallowed, so the caller carries
     * on.
     */
    static void send(ServerPlayer player, MindData data) {
        try {
            PacketDistributor.sendToPlayer(player, new MindStatePayload(data.sanity, data.fatigue,
                    MindSystem.isRecovering(player), MindSystem.cozy(player)));
        } catch (RuntimeException ignored) {
            // Send failures are ignored.
        }
    }
}
