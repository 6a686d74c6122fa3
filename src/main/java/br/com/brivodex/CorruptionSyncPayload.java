/*
 * Carries a mob's corruption phase and progress from server to client, naming the mob by both its
 * network id and its UUID. The two static senders wrap the values in a payload and pass it to the
 * network distributor, dropping any runtime exception. The nested Registration subscriber
 * registers the type and codec, and on receipt moves handling onto the main thread and on to the
 * client handler.
 */
package br.com.brivodex;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Server -> client: a mob's corruption phase and progress. */
public record CorruptionSyncPayload(int entityId, UUID entityUuid, int phase, int progress)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CorruptionSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("last_seen", "corruption_sync"));

    /**
     * Fields are written in this order (id, UUID, phase, progress) and read back into the record
     * constructor in the same order. Var-ints keep small values short; phase 2, for example, takes
     * one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CorruptionSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CorruptionSyncPayload::entityId,
            UUIDUtil.STREAM_CODEC, CorruptionSyncPayload::entityUuid,
            ByteBufCodecs.VAR_INT, CorruptionSyncPayload::phase,
            ByteBufCodecs.VAR_INT, CorruptionSyncPayload::progress,
            CorruptionSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Broadcasts to all who track the entity; send failures are ignored. */
    public static void sendTracking(Entity mob, int phase, int progress) {
        try {
            // Only players tracking the mob receive it; the mob itself is not a player and gets
            // nothing.
            PacketDistributor.sendToPlayersTrackingEntity(mob,
                    new CorruptionSyncPayload(mob.getId(), mob.getUUID(), phase, progress));
        } catch (RuntimeException ignored) {
        }
    }

    /** Sends to only one player; send failures are ignored. */
    public static void sendTo(ServerPlayer player, Entity mob, int phase, int progress) {
        try {
            PacketDistributor.sendToPlayer(player,
                    new CorruptionSyncPayload(mob.getId(), mob.getUUID(), phase, progress));
        } catch (RuntimeException ignored) {
        }
    }

    @EventBusSubscriber(modid = "last_seen")
    public static final class Registration {
        @SubscribeEvent
        public static void register(RegisterPayloadHandlersEvent event) {
            // The registrar's version string is "2", and optional() keeps connections working when
            // the other side has no handler for this payload.
            event.registrar("2")
                    .optional()
                    .playToClient(TYPE, CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
                        // The dist check means the client-only handler is reached only on a
                        // client.
                        if (FMLEnvironment.dist == Dist.CLIENT) {
                            CorruptionClient.handle(payload);
                        }
                    }));
        }
    }
}
