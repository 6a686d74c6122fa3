// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action;

// The client's side of the connection: the tab list it was told about.
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.putIfAbsent(info.getProfile().getId(), info);
    }

    public void removePlayerInfo(UUID id) {
        playerInfoMap.remove(id);
    }

    // A packet from the server: the tab-list ones add entries (with their game mode) or remove them.
    public void handle(Packet<?> packet) {
        if (packet instanceof ClientboundPlayerInfoUpdatePacket update) {
            for (ClientboundPlayerInfoUpdatePacket.Entry entry : update.entries()) {
                if (update.actions().contains(Action.ADD_PLAYER)) addPlayerInfo(new PlayerInfo(entry.profile(), false));
                PlayerInfo info = getPlayerInfo(entry.profileId());
                if (info != null && update.actions().contains(Action.UPDATE_GAME_MODE)) info.setGameMode(entry.gameMode());
            }
        } else if (packet instanceof ClientboundPlayerInfoRemovePacket remove) {
            remove.profileIds().forEach(this::removePlayerInfo);
        }
    }
}
