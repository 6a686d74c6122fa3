// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;
    private final Connection connection;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public Connection getConnection() {
        return connection;
    }

    // Printed one line each, like what the player is told.
    public void send(Packet<?> packet) {
        if (!connection.isConnected()) return;
        System.out.println("[" + player.getScoreboardName() + " packet] " + packet);
        connection.send(packet);
    }

    public void send(CustomPacketPayload payload) {
        send(new ClientboundCustomPayloadPacket(payload));
    }

    public boolean hasChannel(CustomPacketPayload payload) {
        return connection.payloadChannels.contains(payload.type().id());
    }

    // The client reports the player's position every tick it moves and at least once a second; the server moves the
    // player by it (here: where it already is), which lets the blocks it stands in act on it. A rider, sleeper or dead
    // player is not moved so.
    public void handleMovePlayer() {
        if (player.isPassenger() || player.isSleeping() || player.isDeadOrDying()) return;
        player.move(net.minecraft.world.entity.MoverType.PLAYER, net.minecraft.world.phys.Vec3.ZERO);
    }

    // The link is in this process, so no round trip delay.
    public int latency() {
        return 0;
    }

    public void disconnect(Component reason) {
        send(new ClientboundDisconnectPacket(reason));
        connection.disconnect(reason);
        if (server.getPlayerList().getPlayers().contains(player)) server.getPlayerList().remove(player);
    }
}
