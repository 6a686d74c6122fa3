package br.com.brivodex.mind;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** A blink: the screen fades to black, holds, and fades back. */
public record MindBlinkPayload(int fadeIn, int hold, int fadeOut) implements CustomPacketPayload
{
    public static final Type<MindBlinkPayload> TYPE = new Type<>(Mind.id("mind_blink"));

    /**
     * Field order here is wire order: fadeIn, hold, fadeOut. Changing it breaks peers on the same
     * protocol version.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MindBlinkPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, MindBlinkPayload::fadeIn,
        ByteBufCodecs.VAR_INT, MindBlinkPayload::hold,
        ByteBufCodecs.VAR_INT, MindBlinkPayload::fadeOut,
        MindBlinkPayload::new);

    // A short blink, and a long one that stays closed for a while.
    public static final int SHORT_IN = 5, SHORT_HOLD = 0, SHORT_OUT = 5;
    /**
     * A short blink lasts 5 + 0 + 5 = 10 and never holds. A long one lasts 10 + 12 + 10 = 32.
     */
    public static final int LONG_IN = 10, LONG_HOLD = 12, LONG_OUT = 10;

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    /**
     * Only RuntimeException is caught, so callers need no guard around a blink.
     */
    static void send(ServerPlayer player, int fadeIn, int hold, int fadeOut)
    {
        try
        {
            PacketDistributor.sendToPlayer(player, new MindBlinkPayload(fadeIn, hold, fadeOut));
        }
        catch (RuntimeException ignored)
        {
            // cosmetic only; failures are ignored.
        }
    }
}
