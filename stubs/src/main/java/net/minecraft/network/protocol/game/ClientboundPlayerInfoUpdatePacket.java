// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<Entry> entries) implements Packet<ClientGamePacketListener> {
    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this(EnumSet.copyOf(actions), players.stream().map(Entry::new).toList());
    }

    public enum Action { ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME }

    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode, Component displayName) {
        Entry(ServerPlayer player) {
            // A player with no connection gets latency 0 here, where the game reads the
            // connection's latency directly; entries also hold no chat session, unlike the game's.
            this(player.getUUID(), player.getGameProfile(), true, player.connection == null ? 0 : player.connection.latency(),
                    player.gameMode.getGameModeForPlayer(), player.getTabListDisplayName());
        }
    }
}
