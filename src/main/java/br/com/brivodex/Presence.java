/*
 * Tracks which of three fictional friends are online for each player and filters the gray chat
 * lines they speak. Online state is a bitmask saved per player in HorrorSavedData, where bit i
 * stands for FRIENDS index i. join and leave set and clear those bits, mark the data dirty, and
 * ask PresenceDirector to announce the change and refresh the tab list. READY is memory-only and
 * holds back a just-joined friend's lines for a short while; PresenceDirector clears it on logout
 * and on server stop. Davi counts as gone once flagged missing or once the progression phase
 * reaches 3.
 */
package br.com.brivodex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Text-only fake presence for the three friends. Their messages are ordinary
 * gray system chat.
 */
final class Presence {
    /**
     * List order is load-bearing, because the index is the friend's bit in fakeJoinedMask and
     * PresenceDirector builds its tab ids from this list.
     */
    static final List<String> FRIENDS = List.of("Rafa_07", "Lia", "Davi");

    /**
     * Maps player UUID to friend name to the overworld game time from which that friend's lines
     * may be sent.
     */
    private static final Map<UUID, Map<String, Long>> READY = new HashMap<>();

    private Presence() {}

    static boolean online(ServerPlayer player, String friend) {
        HorrorSavedData.Progress p = HorrorSavedData.get(player.server).player(player.getUUID());
        // Lia has index 1, so her online test checks bit value 2. An unknown name gives -1 and is
        // never online.
        int i = FRIENDS.indexOf(friend);
        return i >= 0 && !FinaleSavedData.ended(player.server)
                && (!friend.equals("Davi") || (!p.daviMissing && ProgressionPhases.phase(p) < 3))
                && (p.fakeJoinedMask & (1 << i)) != 0;
    }

    static String speaker(String line) {
        int end = line.indexOf('>');
        // "<Lia> hi" gives "Lia". Lines without a leading "<", and "<>" (end == 1), give an empty
        // speaker.
        return line.startsWith("<") && end > 1 ? line.substring(1, end) : "";
    }

    static void join(ServerPlayer player, String friend) {
        var data = HorrorSavedData.get(player.server);
        HorrorSavedData.Progress p = data.player(player.getUUID());
        int i = FRIENDS.indexOf(friend);
        // Nothing happens for unknown names, friends already online, after the finale, or for Davi
        // once he is gone.
        if (i < 0 || online(player, friend) || FinaleSavedData.ended(player.server)
                || (friend.equals("Davi") && (p.daviMissing || ProgressionPhases.phase(p) >= 3))) return;
        p.fakeJoinedMask |= 1 << i;
        data.setDirty();
        // The friend's lines are held for 60 game ticks after joining.
        READY.computeIfAbsent(player.getUUID(), id -> new HashMap<>())
                .put(friend, player.server.overworld().getGameTime() + 60L);
        PresenceDirector.announce(player, new PresenceDirector.PresenceLine(friend, true));
        PresenceDirector.refresh(player);
    }

    static void leave(ServerPlayer player, String friend, boolean announce) {
        var data = HorrorSavedData.get(player.server);
        int i = FRIENDS.indexOf(friend);
        if (i < 0) return;
        // This is read before the bit is cleared, so the leave message only shows for a friend who
        // was really online. The bit is cleared either way.
        boolean wasOnline = online(player, friend);
        data.player(player.getUUID()).fakeJoinedMask &= ~(1 << i);
        data.setDirty();
        if (announce && wasOnline) {
            PresenceDirector.announce(player, new PresenceDirector.PresenceLine(friend, false));
        }
        PresenceDirector.refresh(player);
    }

    static void missing(ServerPlayer player) {
        // The flag is set before leave, which then saves it through setDirty and refreshes the tab
        // list.
        HorrorSavedData.get(player.server).player(player.getUUID()).daviMissing = true;
        leave(player, "Davi", false);
    }

    static boolean ready(ServerPlayer player, String line) {
        HorrorSavedData.Progress p = HorrorSavedData.get(player.server).player(player.getUUID());
        // Enforces Davi's disappearance before this line is judged.
        if (ProgressionPhases.phase(p) >= 3 && !p.daviMissing) missing(player);
        String friend = speaker(line);
        // Lines with no friend speaker, lines from Davi once he is gone, and all lines after the
        // finale pass as ready.
        if (!FRIENDS.contains(friend) || (friend.equals("Davi") && (p.daviMissing || ProgressionPhases.phase(p) >= 3))
                || FinaleSavedData.ended(player.server)) return true;
        // Joining an offline friend sets READY 60 ticks ahead, so that first line returns false.
        if (!online(player, friend)) join(player, friend);
        // With no READY entry, for example after a restart, the default of 0 makes the friend
        // ready at once.
        return player.server.overworld().getGameTime()
                >= READY.getOrDefault(player.getUUID(), Map.of()).getOrDefault(friend, 0L);
    }

    static void send(ServerPlayer player, String line) {
        String friend = speaker(line);
        // Friend lines are dropped unless the friend is online and ready. Because online is tested
        // first, ready never joins anyone on this path. Lines from anyone else always go through.
        if (FRIENDS.contains(friend) && (!online(player, friend) || !ready(player, line))) return;
        // Sending this exact Lia line marks Davi missing before it is shown.
        if (line.equals("<Lia> wheres davi? i dint see him those days")) missing(player);
        player.sendSystemMessage(Component.literal(line).withStyle(ChatFormatting.GRAY));
    }

    static void clear(UUID player) {
        READY.remove(player);
    }

    static void clear() {
        READY.clear();
    }
}
