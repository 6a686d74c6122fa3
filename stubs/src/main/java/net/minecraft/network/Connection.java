// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.network;

import io.netty.channel.Channel;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

// One player's link; receiver is the other side in this process, payloadChannels the payload ids it accepts.
public class Connection {
    private final Channel channel;
    public final Set<ResourceLocation> payloadChannels = new HashSet<>();
    public Consumer<Packet<?>> receiver = packet -> {};
    private Component disconnectedReason;

    public Connection(Channel channel) {
        this.channel = channel;
    }

    public Channel channel() {
        return channel;
    }

    public void send(Packet<?> packet) {
        if (isConnected()) receiver.accept(packet);
    }

    public boolean isConnected() {
        return disconnectedReason == null;
    }

    public void disconnect(Component reason) {
        if (disconnectedReason == null) disconnectedReason = reason;
    }
}
