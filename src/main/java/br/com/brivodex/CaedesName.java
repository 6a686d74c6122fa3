package br.com.brivodex;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The chat name of a player: "Caedes" once the player's horror phase reaches 4, empty
 * before that. Resolved server-side only.
 */
public final class CaedesName {
    private CaedesName() {}

    /** The name the chat will show for this player, or an empty component. */
    public static Component forChat(Player player) {
        // Client-side players never resolve a name; phase 4 or above yields "Caedes".
        boolean named = player instanceof ServerPlayer sp
                && HorrorSavedData.get(sp.server).player(player.getUUID()).phase >= 4;
        return Component.literal(named ? "Caedes" : "");
    }

    /** The chat prefix for `player`; empty while there is no name. */
    static String prefix(Player player) {
        String who = forChat(player).getString();
        // A named player gets "<Caedes> "; otherwise no prefix at all.
        return who.isEmpty() ? "" : "<" + who + "> ";
    }

}
