/*
 * Keeps per-player mod progress in one SavedData object stored in the overworld's data storage
 * under "last_seen". Callers fetch the object with get(server), then fetch or create a player's
 * record with player(uuid) and change its fields directly. load rebuilds the UUID-to-Progress map
 * from NBT, and save writes it back, one compound per player keyed by the UUID string. The two
 * methods must agree on key names and the houseBox index order. Changing a Progress does not mark
 * this object dirty; SavedData is written only after setDirty has been called on it.
 */
package br.com.brivodex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class HorrorSavedData extends SavedData {
    /**
     * A mutable per-player record with package-private fields. Most fields start at Java defaults;
     * the ones given -1 or "" use that value to mean "not set yet".
     */
    public static final class Progress {
        long seconds;
        long nextEvent;
        long nextPresence;
        /**
         * -1 means no stage. load restores -1 when the key is absent, because 0 is a real stage.
         */
        int presenceStage = -1;
        String presenceDimension = "";
        long presenceGraceUntil;
        /**
         * save never writes this field and load never reads it, so it is 0 each time the data is
         * loaded. The same holds for huntsSession and tunnelCooldownUntil.
         */
        long nextHunter;
        int huntsSession;
        long tunnelCooldownUntil;
        /**
         * -1 means no forced stage, with the same absent-key handling as presenceStage.
         */
        int forcedStage = -1;
        boolean firstDreamDone;
        long fakeJoinNextAt; // when the next fake join fires
        int fakeJoinEvents; // count of fake events fired, per player
        int fakeJoinedMask; // seats currently shown as joined
        // The early revelation arc.
        int phase; // 0-4
        boolean fragmentSeen; // the fragment has been delivered
        boolean beforeEntered; // the entry cutscene played
        boolean libraryDone; // the library sequence
        boolean corridorDone; // the corridor dialogue sequence
        long phase1Start; // when phase 1 began
        boolean daviLostDone;
        boolean daviMissing;
        boolean houseVisited; // the player walked into Davi's house
        // Early-event cadence.
        long earlyLastAt; // when the last early event fired
        int earlyLastKind; // kind of the last early event (anti-repeat)
        long earlyRemnantAt; // last early remnant spawn
        /**
         * -1 marks "no day recorded". load keeps that sentinel when the key is missing instead of
         * reading 0.
         */
        long earlyRemnantDay = -1L;
        long earlyNightDay = -1; // night bucket of the last night remnant
        int earlyNightSpawns; // remnant spawns during the current night
        long nextFarObserve; // next far-figure event for this player
        long nextEarlyFriend; // next friend approach in the early game
        int openingStep; // 0-3
        long openingDueAt; // firing time of the step in flight
        long openingLastAt; // cadence timestamp for the opening sequence
        /**
         * Like nextHunter, these four fields down to presenceSpawnsSession are not persisted and
         * start at their defaults after a load.
         */
        long fakeLastSeconds;
        long lostRetryAt;
        int lastMainKind; // anti-repeat for the main scheduler
        int presenceSpawnsSession;
        boolean fragmentHouse;
        boolean fragmentHouseServed;
        // The house where the fragment was found.
        int houseX, houseZ;
        // The whole house's bounding box.
        int houseMinX, houseMinY, houseMinZ, houseMaxX, houseMaxY, houseMaxZ;
        /**
         * Sets ignore duplicate ids and lines. save writes them sorted.
         */
        final Set<String> playedDialogueIds = new HashSet<>();
        final Set<String> playedDialogueLines = new HashSet<>();
    }

    private final Map<UUID, Progress> players = new HashMap<>();

    public static HorrorSavedData get(MinecraftServer server) {
        // Loads the record from the file the first time, or builds an empty one if there is none.
        // The null argument means no data fixer is applied. It is always stored in the overworld,
        // whatever dimension the player is in.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(HorrorSavedData::new, HorrorSavedData::load, null), "last_seen");
    }

    public Progress player(UUID id) {
        // The first lookup for an id creates a default Progress and keeps it in the map, so later
        // saves include it.
        return players.computeIfAbsent(id, ignored -> new Progress());
    }

    static HorrorSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        HorrorSavedData data = new HorrorSavedData();
        // getCompound returns an empty tag when "players" is missing, so a fresh world loads with
        // no entries.
        CompoundTag entries = tag.getCompound("players");
        for (String key : entries.getAllKeys()) {
            // UUID.fromString throws IllegalArgumentException on a bad key. Because the put comes
            // last, a failing entry is never half-added.
            try {
                CompoundTag e = entries.getCompound(key);
                Progress p = new Progress();
                // A missing key reads as 0, false or "", which matches each field's default except
                // the -1 fields handled below.
                p.seconds = e.getLong("seconds");
                p.nextEvent = e.getLong("nextEvent");
                p.nextPresence = e.getLong("nextPresence");
                p.presenceStage = e.contains("presenceStage") ? e.getInt("presenceStage") : -1;
                p.presenceDimension = e.getString("presenceDimension");
                p.presenceGraceUntil = e.getLong("presenceGraceUntil");
                p.forcedStage = e.contains("forcedStage") ? e.getInt("forcedStage") : -1;
                p.firstDreamDone = e.getBoolean("firstDreamDone");
                p.fakeJoinNextAt = e.getLong("fakeJoinNextAt");
                p.fakeJoinEvents = e.getInt("fakeJoinEvents");
                p.fakeJoinedMask = e.getInt("fakeJoinedMask");
                // Clamped into 0..MAX_PHASE; for example, a stored -2 loads as 0.
                p.phase = Math.max(0, Math.min(ProgressionPhases.MAX_PHASE, e.getInt("phase")));
                p.fragmentSeen = e.getBoolean("fragmentSeen");
                p.beforeEntered = e.getBoolean("beforeEntered");
                p.libraryDone = e.getBoolean("libraryDone");
                p.corridorDone = e.getBoolean("corridorDone");
                p.phase1Start = e.getLong("phase1Start");
                p.daviLostDone = e.getBoolean("daviLostDone");
                p.daviMissing = e.getBoolean("daviMissing");
                p.houseVisited = e.getBoolean("houseVisited");
                p.earlyLastAt = e.getLong("earlyLastAt");
                p.earlyLastKind = e.getInt("earlyLastKind");
                p.earlyRemnantAt = e.getLong("earlyRemnantAt");
                p.earlyRemnantDay = e.contains("earlyRemnantDay") ? e.getLong("earlyRemnantDay") : -1;
                p.earlyNightDay = e.contains("earlyNightDay") ? e.getLong("earlyNightDay") : -1;
                p.earlyNightSpawns = e.getInt("earlyNightSpawns");
                p.nextFarObserve = e.getLong("nextFarObserve");
                p.nextEarlyFriend = e.getLong("nextEarlyFriend");
                // Clamped into 0..3; for example, a stored 7 loads as 3.
                p.openingStep = Math.max(0, Math.min(3, e.getInt("openingStep")));
                p.openingDueAt = e.getLong("openingDueAt");
                p.openingLastAt = e.getLong("openingLastAt");
                p.fragmentHouse = e.getBoolean("fragmentHouse");
                p.fragmentHouseServed = e.getBoolean("fragmentHouseServed");
                // Without the array the box stays at 0 and fragmentHouse keeps its stored value.
                // The index order must match the array written in save.
                if (e.contains("houseBox", Tag.TAG_INT_ARRAY)) {
                    int[] hb = e.getIntArray("houseBox");
                    // Exactly eight ints are needed for the house position and the two box corners
                    // in save's order.
                    if (hb.length == 8) {
                        p.houseX = hb[0]; p.houseZ = hb[1];
                        p.houseMinX = hb[2]; p.houseMinY = hb[3]; p.houseMinZ = hb[4];
                        p.houseMaxX = hb[5]; p.houseMaxY = hb[6]; p.houseMaxZ = hb[7];
                    } else {
                        p.fragmentHouse = false; // malformed box: drop the house fragment
                    }
                }
                if (e.contains("playedDialogueIds", Tag.TAG_LIST)) {
                    // getList returns an empty list if the stored elements are not strings, so a
                    // mismatched list adds nothing.
                    ListTag list = e.getList("playedDialogueIds", Tag.TAG_STRING);
                    for (int i = 0; i < list.size(); i++) p.playedDialogueIds.add(list.getString(i));
                }
                if (e.contains("playedDialogueLines", Tag.TAG_LIST)) {
                    ListTag list = e.getList("playedDialogueLines", Tag.TAG_STRING);
                    for (int i = 0; i < list.size(); i++) p.playedDialogueLines.add(list.getString(i));
                }
                // Keys must be UUID strings, as written by save through id.toString().
                data.players.put(UUID.fromString(key), p);
            } catch (IllegalArgumentException ignored) {
                // Discard only a damaged entry; keep every valid progress record.
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        // A fresh compound, so players no longer in the map leave no stale entries.
        CompoundTag entries = new CompoundTag();
        players.forEach((id, p) -> {
            CompoundTag e = new CompoundTag();
            e.putLong("seconds", p.seconds);
            e.putLong("nextEvent", p.nextEvent);
            e.putLong("nextPresence", p.nextPresence);
            e.putInt("presenceStage", p.presenceStage);
            e.putString("presenceDimension", p.presenceDimension);
            e.putLong("presenceGraceUntil", p.presenceGraceUntil);
            e.putInt("forcedStage", p.forcedStage);
            e.putBoolean("firstDreamDone", p.firstDreamDone);
            e.putLong("fakeJoinNextAt", p.fakeJoinNextAt);
            e.putInt("fakeJoinEvents", p.fakeJoinEvents);
            e.putInt("fakeJoinedMask", p.fakeJoinedMask);
            e.putInt("phase", p.phase);
            e.putBoolean("fragmentSeen", p.fragmentSeen);
            e.putBoolean("beforeEntered", p.beforeEntered);
            e.putBoolean("libraryDone", p.libraryDone);
            e.putBoolean("corridorDone", p.corridorDone);
            e.putLong("phase1Start", p.phase1Start);
            e.putBoolean("daviLostDone", p.daviLostDone);
            e.putBoolean("daviMissing", p.daviMissing);
            e.putBoolean("houseVisited", p.houseVisited);
            e.putLong("earlyLastAt", p.earlyLastAt);
            e.putInt("earlyLastKind", p.earlyLastKind);
            e.putLong("earlyRemnantAt", p.earlyRemnantAt);
            e.putLong("earlyRemnantDay", p.earlyRemnantDay);
            e.putLong("earlyNightDay", p.earlyNightDay);
            e.putInt("earlyNightSpawns", p.earlyNightSpawns);
            e.putLong("nextFarObserve", p.nextFarObserve);
            e.putLong("nextEarlyFriend", p.nextEarlyFriend);
            e.putInt("openingStep", p.openingStep);
            e.putLong("openingDueAt", p.openingDueAt);
            e.putLong("openingLastAt", p.openingLastAt);
            e.putBoolean("fragmentHouse", p.fragmentHouse);
            e.putBoolean("fragmentHouseServed", p.fragmentHouseServed);
            // Always written, even when fragmentHouse is false, so every saved entry has an 8-int
            // houseBox for load.
            e.putIntArray("houseBox", new int[] { p.houseX, p.houseZ,
                    p.houseMinX, p.houseMinY, p.houseMinZ, p.houseMaxX, p.houseMaxY, p.houseMaxZ });
            ListTag ids = new ListTag();
            // Sorting gives a stable on-disk order, because HashSet iteration order can vary
            // between runs.
            p.playedDialogueIds.stream().sorted().forEach(dialogueId -> ids.add(StringTag.valueOf(dialogueId)));
            e.put("playedDialogueIds", ids);
            ListTag lines = new ListTag();
            p.playedDialogueLines.stream().sorted().forEach(line -> lines.add(StringTag.valueOf(line)));
            e.put("playedDialogueLines", lines);
            entries.put(id.toString(), e);
        });
        // Replaces any existing "players" entry in the tag passed in.
        tag.put("players", entries);
        return tag;
    }
}
