/*
 * From the server tick, drives the fake friends' scheduled joins and leaves and keeps each
 * viewer's fake tab entries current. Every TAB_REFRESH_TICKS ticks, for a player whose narrative
 * is active, presenceStep reads the saved schedule and may pick one friend to toggle;
 * Presence.join or Presence.leave then applies it. updateTab builds the entries the viewer should
 * see: online friends, plus DreamCrowd entries during a server-kind dream. It diffs them against a
 * static per-viewer mirror and sends only the add and remove packets needed. Login drops the
 * mirror and queues an immediate refresh; logout and server stop discard per-player state.
 */
package br.com.brivodex;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Schedules the friends' fake joins and leaves, and keeps the fictional
 * entries of each player's tab list in sync.
 */
public final class PresenceDirector {
    private static final int TAB_REFRESH_TICKS = 20;
    private static final int MINUTE = 20 * 60;
    private static final List<String> NAMES = Presence.FRIENDS;
    /**
     * With three names this is 0b111, or 7.
     */
    private static final int ALL_JOINED = (1 << NAMES.size()) - 1;
    /**
     * Built the way vanilla makes offline-mode UUIDs from "OfflinePlayer:" plus the name, so the
     * ids stay stable across restarts.
     */
    private static final List<UUID> IDS = NAMES.stream()
            .map(name -> UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)))
            .toList();

    record PresenceLine(String name, boolean joined) {}

    /**
     * An empty list removes every friend from the wanted tab set.
     */
    static List<UUID> fictionalIds(boolean listed) { return listed ? IDS : List.of(); }

    /**
     * One minute is 1200 ticks.
     */
    static long gapTicks(int sent, RandomSource random) {
        // 0: 4–6 min, 1: 3–5 min, 2+: 25–45 min.
        return switch (sent) {
            case 0 -> between(random, 4 * MINUTE, 6 * MINUTE);
            case 1 -> between(random, 3 * MINUTE, 5 * MINUTE);
            default -> between(random, 25 * MINUTE, 45 * MINUTE);
        };
    }

    private static long between(RandomSource random, int min, int max) {
        // Both ends are included: 4 to 6 minutes gives 4800 + nextInt(2401), which ranges over
        // 4800..7200 ticks.
        return min + random.nextInt(max - min + 1);
    }

    static PresenceLine presenceStep(HorrorSavedData.Progress p, long now, RandomSource random) {
        // Zero means nothing is scheduled yet. The first call only schedules the first event, 4–6
        // minutes ahead.
        if (p.fakeJoinNextAt == 0L) {
            p.fakeJoinNextAt = now + gapTicks(0, random);
            return null;
        }
        if (now < p.fakeJoinNextAt) return null;
        // With nobody online this is always a join, and with all three bits set always a leave.
        // Otherwise a coin flip decides, so with Davi gone and the other two online, a join can
        // find no candidate.
        boolean join = p.fakeJoinedMask == 0 || (p.fakeJoinedMask != ALL_JOINED && random.nextBoolean());
        List<Integer> options = new ArrayList<>();
        for (int i = 0; i < NAMES.size(); i++) {
            if (NAMES.get(i).equals("Davi") && (p.daviMissing || ProgressionPhases.phase(p) >= 3)) continue;
            boolean active = (p.fakeJoinedMask >> i & 1) != 0;
            // A friend is a candidate when its current state differs from the chosen direction.
            if (active != join) options.add(i);
        }
        if (options.isEmpty()) {
            // When there is nothing to toggle, it reschedules without counting an event.
            p.fakeJoinNextAt = now + gapTicks(p.fakeJoinEvents, random);
            return null;
        }
        int index = options.get(random.nextInt(options.size()));
        // Flips the chosen bit and counts the event. The next gap is 3–5 minutes after the first
        // event and 25–45 minutes after later ones.
        p.fakeJoinedMask ^= 1 << index;
        p.fakeJoinEvents++;
        p.fakeJoinNextAt = now + gapTicks(p.fakeJoinEvents, random);
        return new PresenceLine(NAMES.get(index), join);
    }

    /**
     * Viewers to refresh on the next tick, whatever the divider says.
     */
    private final Set<UUID> tabRefreshNow = new HashSet<>();
    /**
     * Per viewer, the fake ids their client was last sent as listed.
     */
    private static final Map<UUID, Set<UUID>> fictionalTabVisible = new HashMap<>();
    private int tabTickDivider;

    @SubscribeEvent
    public void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Relog recreates the vanilla tab list; forget the now-stale mirror of
        // fictional entries so the next refresh sends fresh ADD_PLAYER packets.
        fictionalTabVisible.remove(player.getUUID());
        tabRefreshNow.add(player.getUUID());
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        tick(event.getServer());
    }

    public void tick(MinecraftServer server) {
        if (ShowcaseData.active(server)) return;
        // tabPeriod is true on every 20th call, when the divider wraps back to 0.
        boolean tabPeriod = ++tabTickDivider >= TAB_REFRESH_TICKS;
        if (tabPeriod) tabTickDivider = 0;
        var data = HorrorSavedData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            var state = data.player(id);
            // Davi's disappearance is enforced for every online player on every tick.
            if (ProgressionPhases.phase(state) >= 3 && !state.daviMissing) Presence.missing(player);
            if (tabPeriod && ProgressionPhases.narrativeActive(data.player(id))
                    && HorrorConfig.ENABLED.get() && !FinaleSavedData.ended(server)) {
                HorrorSavedData.Progress progress = data.player(id);
                long scheduled = progress.fakeJoinNextAt;
                // Time comes from progress.seconds × 20, so the schedule follows the player's own
                // tracked seconds, not server time. No step runs unless EarlyPacing allows chat.
                PresenceLine line = EarlyPacing.available(player, EarlyPacing.CHAT)
                        ? presenceStep(progress, progress.seconds * 20L, player.getRandom()) : null;
                if (line != null) {
                    // presenceStep has already flipped the bit, so this undoes it. Presence.join
                    // would return early for a friend it sees online, and leave announces only a
                    // friend who was online.
                    if (line.joined()) {
                        progress.fakeJoinedMask &= ~(1 << NAMES.indexOf(line.name()));
                        Presence.join(player, line.name());
                    } else {
                        progress.fakeJoinedMask |= 1 << NAMES.indexOf(line.name());
                        Presence.leave(player, line.name(), true);
                    }
                    progress.fakeLastSeconds = progress.seconds;
                    EarlyPacing.record(player, EarlyPacing.CHAT);
                }
                // Also saves when only the schedule moved, such as the first scheduling or a
                // reschedule with no candidate.
                if (line != null || scheduled != progress.fakeJoinNextAt) data.setDirty();
            }
            // remove both reads and clears the one-off flag.
            boolean refreshNow = tabRefreshNow.remove(id);
            if (tabPeriod || refreshNow) updateTab(player, data);
        }
    }

    static void announce(ServerPlayer player, PresenceLine line) {
        // Shown as chat (false means not the action bar) in the vanilla joined/left wording.
        player.displayClientMessage(Component.translatable(line.joined()
                ? "multiplayer.player.joined" : "multiplayer.player.left", line.name())
                .withStyle(ChatFormatting.YELLOW), false);
    }

    /**
     * Brings the viewer's fictional tab entries up to date immediately.
     */
    static void refresh(ServerPlayer viewer) {
        updateTab(viewer, HorrorSavedData.get(viewer.server));
    }

    private static void updateTab(ServerPlayer viewer, HorrorSavedData data) {
        UUID viewerId = viewer.getUUID();
        // The friends are hidden from the tab during the showcase and after the finale.
        boolean listed = !ShowcaseData.active(viewer.server)
                && !FinaleSavedData.ended(viewer.server);
        Map<UUID, String> wanted = new LinkedHashMap<>();
        for (UUID fakeId : fictionalIds(listed)) {
            // Friends are added in FRIENDS order before any crowd entries, and the LinkedHashMap
            // keeps that order.
            String name = NAMES.get(IDS.indexOf(fakeId));
            if (Presence.online(viewer, name)) wanted.put(fakeId, name);
        }
        if (inServerDream(viewer)) {
            for (DreamCrowd.Entry entry : DreamCrowd.entries()) {
                // Crowd entries named like a friend are skipped so the friend keeps
                // its stable placeholder id.
                if (!NAMES.contains(entry.name())) wanted.put(entry.id(), entry.name());
            }
        }
        Set<UUID> desiredIds = new HashSet<>();
        for (var fake : wanted.entrySet()) {
            String fakeName = fake.getValue();
            // The name clash check ignores case.
            boolean nameTaken = viewer.server.getPlayerList().getPlayers().stream()
                .anyMatch(online -> online.getGameProfile().getName().equalsIgnoreCase(fakeName));
            // Skip entries whose id or name belongs to a real online player.
            if (viewer.server.getPlayerList().getPlayer(fake.getKey()) == null && !nameTaken) {
                desiredIds.add(fake.getKey());
            }
        }
        // Desired minus current is added, and current minus desired is removed.
        Set<UUID> currentIds = fictionalTabVisible.getOrDefault(viewerId, Set.of());
        Set<UUID> toAdd = new HashSet<>(desiredIds);
        toAdd.removeAll(currentIds);
        Set<UUID> toRemove = new HashSet<>(currentIds);
        toRemove.removeAll(desiredIds);
        // Never remove a tab entry that now belongs to a real online player.
        toRemove.removeIf(id -> viewer.server.getPlayerList().getPlayer(id) != null);
        if (!toAdd.isEmpty()) {
            // These ServerPlayer objects exist only to build the packet and are not added to the
            // level here.
            List<ServerPlayer> fakePlayers = wanted.entrySet().stream()
                .filter(e -> toAdd.contains(e.getKey()))
                .map(e -> makeProfilePlayer(viewer, e.getValue(), e.getKey()))
                .toList();
            EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions = EnumSet.of(
                ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LATENCY);
            // The profiles carry no properties, so no skin textures are sent.
            viewer.connection.send(new ClientboundPlayerInfoUpdatePacket(actions, fakePlayers));
        }
        if (!toRemove.isEmpty()) viewer.connection.send(new ClientboundPlayerInfoRemovePacket(List.copyOf(toRemove)));
        // The mirror stores a copy of the desired set, and an empty set removes the viewer's
        // entry.
        if (desiredIds.isEmpty()) fictionalTabVisible.remove(viewerId);
        else fictionalTabVisible.put(viewerId, Set.copyOf(desiredIds));
        // Granted when all three friend ids are listed at once, which needs listed to be true.
        if (listed && desiredIds.containsAll(IDS)) LastSeenAdvancements.grant(viewer, "three_joined");
    }

    static boolean inServerDream(ServerPlayer player) {
        var dream = DreamSavedData.get(player.server).player(player.getUUID());
        return dream.active() && dream.dreamKind() == DreamKind.SERVER;
    }

    private static ServerPlayer makeProfilePlayer(ServerPlayer viewer, String name, UUID id) {
        ServerPlayer fake = new ServerPlayer(viewer.server, viewer.serverLevel(),
                new GameProfile(id, name), ClientInformation.createDefault());
        // The info packet reads latency from the player's connection, so the fake shows the
        // viewer's own ping.
        fake.connection = viewer.connection;
        fake.setGameMode(GameType.SURVIVAL);
        return fake;
    }

    @SubscribeEvent
    public void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        fictionalTabVisible.remove(id);
        Presence.clear(id);
        tabRefreshNow.remove(id);
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        // Along with the instance state below, this resets everything so a later server start in
        // the same process begins empty.
        fictionalTabVisible.clear();
        Presence.clear();
        tabRefreshNow.clear();
        tabTickDivider = 0;
    }
}
