/*
 * Keeps every player's dream progress and live session, plus arena and chunk bookkeeping, in one
 * SavedData stored in the overworld's data storage under "last_seen_dreams". get() returns that
 * instance and player() creates PlayerDream records lazily. Mutating methods call setDirty so that
 * save() writes the data back, and load() rebuilds it from NBT. A PlayerDream counts as in a dream
 * exactly while its session string is non-empty: startSession fills that string and clearSession
 * empties it. Reminder and cooldown thresholds are measured against the awake-tick counter that
 * tickAwake advances, not against world time.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent, server-wide dream records, keyed by player UUID.
 */
public final class DreamSavedData extends SavedData {
    /**
     * One full Minecraft day-night cycle, so REMINDER_DELAY is 48000 ticks, or two cycles.
     */
    private static final long TICKS_PER_NIGHT = 24_000;
    private static final long REMINDER_DELAY = 2 * TICKS_PER_NIGHT;

    /** Per-player dream progress and the state of the current session. */
    public static final class PlayerDream {
        /**
         * Advanced only by tickAwake and only outside a session, so time spent dreaming never
         * counts toward reminders or cooldown.
         */
        long awakeTicks;
        /**
         * Starts at REMINDER_DELAY, so a new player's first reminder is due once awakeTicks
         * reaches 48000.
         */
        long nextReminderAt = REMINDER_DELAY;
        /**
         * Zero by default, so a new player is ready for a natural dream at once.
         */
        long cooldownUntil;
        /** Arena assigned to this player; -1 until allocated. */
        int arenaIndex = -1;

        // ----- live session; empty string means no active dream -----
        String session = "";
        String originDimension = "";
        double originX, originY, originZ;
        float originYaw, originPitch;
        /**
         * Stored as an ordinal so it fits an int NBT tag; originalGameMode maps it back.
         */
        int originGameMode = GameType.SURVIVAL.ordinal();
        long returnAt;
        boolean firstContact;
        boolean wakeRead;
        long readAt;
        boolean ambushed;
        boolean bookTaken;
        String kind = "";

        /** Last dream kinds this player had, oldest first. */
        final java.util.List<String> history = new java.util.ArrayList<>();

        /**
         * An empty or unknown kind falls back to HOUSE, so after clearSession resets kind to ""
         * this still yields HOUSE.
         */
        public DreamKind dreamKind() {
            DreamKind k = DreamKind.byId(kind);
            return k == null ? DreamKind.HOUSE : k;
        }

        public boolean active() {
            return !session.isEmpty();
        }

        /**
         * Returns null instead of throwing when the stored text is empty or not a UUID, so callers
         * can test for it.
         */
        public UUID sessionId() {
            if (session.isEmpty()) return null;
            try {
                return UUID.fromString(session);
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }

        /**
         * With the defaults, awakeTicks 48000 against nextReminderAt 48000 is due. While a session
         * is active it is never due.
         */
        public boolean reminderDue() {
            return !active() && awakeTicks >= nextReminderAt;
        }

        public boolean naturalDreamReady() {
            return !active() && awakeTicks >= cooldownUntil;
        }

        /**
         * An out-of-range ordinal, such as a negative value read from damaged data, falls back to
         * SURVIVAL.
         */
        public GameType originalGameMode() {
            GameType[] modes = GameType.values();
            return originGameMode >= 0 && originGameMode < modes.length
                    ? modes[originGameMode] : GameType.SURVIVAL;
        }

        /**
         * At awakeTicks 50000 the next reminder moves to 98000.
         */
        void confirmSleep() {
            // Sleeping pushes the next reminder back by the full delay.
            nextReminderAt = awakeTicks + REMINDER_DELAY;
        }
    }

    private final Map<UUID, PlayerDream> players = new HashMap<>();
    /** Chunks waiting for the old-world palette conversion. */
    private final Set<Long> oldWorldPalettePending = new HashSet<>();
    /** Chunks whose old-world palette conversion is finished. */
    private final Set<Long> oldWorldPaletteApplied = new HashSet<>();
    /**
     * Only ever incremented, so arena indices handed out are never reused. load() also raises it
     * past every loaded player's arena.
     */
    private int nextArenaIndex;
    /** arena index -> house version applied there. */
    private final Map<Integer, Integer> arenaHouse = new HashMap<>();
    /** arena*16 + kind ordinal -> variant version applied in that niche. */
    private final Map<Integer, Integer> arenaVariants = new HashMap<>();

    public static DreamSavedData get(MinecraftServer server) {
        // computeIfAbsent builds an empty instance through the constructor when nothing is stored,
        // and otherwise deserializes it through load. No data-fixer type is given.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DreamSavedData::new, DreamSavedData::load, null),
                "last_seen_dreams");
    }

    public PlayerDream player(UUID id) {
        // Creating a record does not mark the data dirty, so a fresh entry is written only when
        // some other change calls setDirty.
        return this.players.computeIfAbsent(id, ignored -> new PlayerDream());
    }

    /** Whether any player currently has an active dream with this session id. */
    boolean sessionActive(UUID session) {
        // Scans every player linearly and compares the parsed session id, so a record whose
        // session string fails to parse never matches.
        return this.players.values().stream().anyMatch(state ->
                state.active() && session.equals(state.sessionId()));
    }

    public boolean isActive(UUID id) {
        PlayerDream state = this.players.get(id);
        return state != null && state.active();
    }

    /** Gives the player an arena index the first time one is needed. */
    public int allocateArena(PlayerDream state) {
        // A player who already has an arena keeps it. Only the first call takes the next counter
        // value and marks the data dirty.
        if (state.arenaIndex < 0) {
            state.arenaIndex = this.nextArenaIndex++;
            setDirty();
        }
        return state.arenaIndex;
    }

    /** Arena index -> house version, 0 if none was placed. */
    public int arenaHouseVersion(int arena) {
        return this.arenaHouse.getOrDefault(arena, 0);
    }

    public void markArenaHouse(int arena, int version) {
        this.arenaHouse.put(arena, version);
        setDirty();
    }

    public int arenaVariantVersion(int arena, DreamKind kind) {
        // Packs arena and kind into one key: arena 3 with kind ordinal 2 gives 3*16+2 = 50. Keys
        // stay distinct only while kind ordinals are below 16.
        return this.arenaVariants.getOrDefault(arena * 16 + kind.ordinal(), 0);
    }

    public void markArenaVariant(int arena, DreamKind kind, int version) {
        this.arenaVariants.put(arena * 16 + kind.ordinal(), version);
        setDirty();
    }

    /** The dream kinds this player recently had. */
    public java.util.List<DreamKind> recentDreams(PlayerDream state) {
        java.util.ArrayList<DreamKind> out = new java.util.ArrayList<>();
        for (String id : state.history) {
            // Ids that DreamKind no longer recognises are skipped here, but they stay in the
            // stored history.
            DreamKind k = DreamKind.byId(id);
            if (k != null) out.add(k);
        }
        return out;
    }

    /** Remember the dream kind just used, keeping only the last four. */
    public void recordDream(PlayerDream state, DreamKind kind) {
        state.history.add(kind.id);
        // Trims from the oldest end: [a,b,c,d] plus e becomes [b,c,d,e].
        while (state.history.size() > 4) {
            state.history.remove(0);
        }
        setDirty();
    }

    public boolean oldWorldPalettePending(ChunkPos pos) {
        return this.oldWorldPalettePending.contains(pos.toLong());
    }

    /** @return true only when the chunk was newly marked as pending. */
    public boolean markOldWorldPalettePending(ChunkPos pos) {
        long key = pos.toLong();
        // A chunk that is already converted can never become pending again, so this returns false
        // for it.
        if (this.oldWorldPaletteApplied.contains(key)) return false;
        boolean added = this.oldWorldPalettePending.add(key);
        if (added) setDirty();
        return added;
    }

    public void markOldWorldPaletteApplied(ChunkPos pos) {
        long key = pos.toLong();
        // Moves the key from pending to applied, so a chunk is never left in both sets.
        this.oldWorldPalettePending.remove(key);
        this.oldWorldPaletteApplied.add(key);
        setDirty();
    }

    public void tickAwake(PlayerDream state) {
        // Each call adds 20 ticks. Nothing is added while a session is active. Unlike the other
        // mutators, this does not call setDirty itself.
        if (!state.active()) state.awakeTicks += 20L;
    }

    public void confirmedSleep(PlayerDream state) {
        state.confirmSleep();
        setDirty();
    }

    /** Records where the player came from and opens a new dream session. */
    public void startSession(UUID session, PlayerDream state, String dimension,
                             double x, double y, double z, float yaw, float pitch,
                             GameType gameType, long returnAt) {
        // Overwrites the origin fields and resets the per-session flags. kind and bookTaken are
        // not touched here.
        state.session = session.toString();
        state.originDimension = dimension;
        state.originX = x;
        state.originY = y;
        state.originZ = z;
        state.originYaw = yaw;
        state.originPitch = pitch;
        state.originGameMode = gameType.ordinal();
        state.returnAt = returnAt;
        state.wakeRead = false;
        state.readAt = 0L;
        state.ambushed = false;
        state.firstContact = true;
        setDirty();
    }

    public void applyNaturalCooldown(PlayerDream state) {
        // With a cooldown of 3 nights at awakeTicks 10000, the next natural dream becomes ready at
        // 10000 + 72000 = 82000.
        state.cooldownUntil = state.awakeTicks
                + HorrorConfig.DREAM_COOLDOWN_NIGHTS.get() * TICKS_PER_NIGHT;
        setDirty();
    }

    public void clearSession(PlayerDream state) {
        // Only the session fields listed are reset. The origin coordinates, rotation, game mode,
        // firstContact and bookTaken keep their last values.
        state.session = "";
        state.originDimension = "";
        state.returnAt = 0L;
        state.wakeRead = false;
        state.readAt = 0L;
        state.ambushed = false;
        state.kind = "";
        setDirty();
    }

    static DreamSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        DreamSavedData data = new DreamSavedData();
        // A missing key reads as 0, and a negative stored value is clamped to 0.
        data.nextArenaIndex = Math.max(0, tag.getInt("nextArenaIndex"));
        for (long key : tag.getLongArray("oldWorldPalettePending")) {
            data.oldWorldPalettePending.add(key);
        }
        for (long key : tag.getLongArray("oldWorldPaletteApplied")) {
            data.oldWorldPaletteApplied.add(key);
        }
        CompoundTag houses = tag.getCompound("arenaHouse");
        for (String key : houses.getAllKeys()) {
            try {
                data.arenaHouse.put(Integer.parseInt(key), houses.getInt(key));
            } catch (NumberFormatException ignored) {}
        }
        CompoundTag variants = tag.getCompound("arenaVariants");
        for (String key : variants.getAllKeys()) {
            try {
                data.arenaVariants.put(Integer.parseInt(key), variants.getInt(key));
            } catch (NumberFormatException ignored) {}
        }
        CompoundTag entries = tag.getCompound("players");
        for (String key : entries.getAllKeys()) {
            try {
                CompoundTag entry = entries.getCompound(key);
                PlayerDream progress = new PlayerDream();
                progress.awakeTicks = Math.max(0L, entry.getLong("awakeTicks"));
                // A missing or smaller value is raised to REMINDER_DELAY, so a loaded record never
                // has a reminder due earlier than a new one's.
                progress.nextReminderAt = Math.max(REMINDER_DELAY, entry.getLong("nextReminderAt"));
                progress.cooldownUntil = Math.max(0L, entry.getLong("cooldownUntil"));
                progress.arenaIndex = entry.getInt("arenaIndex");
                progress.session = entry.getString("session");
                progress.originDimension = entry.getString("originDimension");
                progress.originX = entry.getDouble("originX");
                progress.originY = entry.getDouble("originY");
                progress.originZ = entry.getDouble("originZ");
                progress.originYaw = entry.getFloat("originYaw");
                progress.originPitch = entry.getFloat("originPitch");
                progress.originGameMode = entry.getInt("originGameMode");
                progress.returnAt = entry.getLong("returnAt");
                progress.firstContact = entry.getBoolean("firstContact");
                progress.wakeRead = entry.getBoolean("wakeRead");
                progress.readAt = entry.getLong("readAt");
                progress.ambushed = entry.getBoolean("ambushed");
                progress.bookTaken = entry.getBoolean("bookTaken");
                progress.kind = entry.getString("kind");
                // History is saved comma-joined. Splitting an empty string yields one empty
                // element, which the emptiness check drops.
                for (String id : entry.getString("history").split(",")) {
                    if (!id.isEmpty()) progress.history.add(id);
                }
                // A session string that does not parse as a UUID is cleared together with its
                // origin dimension and return time, so the player is not left marked active with
                // no usable session id.
                if (progress.session.isEmpty() || progress.sessionId() == null) {
                    progress.session = "";
                    progress.originDimension = "";
                    progress.returnAt = 0L;
                }
                // UUID.fromString throws IllegalArgumentException for a malformed key, which the
                // catch below turns into skipping just that player.
                data.players.put(UUID.fromString(key), progress);
            } catch (IllegalArgumentException ignored) {
                // Skip only the entry with an unreadable key.
            }
        }
        // If the stored counter is 2 but some player holds arena 5, the counter becomes 6. With no
        // players, max() is empty, -1 + 1 gives 0, and the stored value is kept.
        data.nextArenaIndex = Math.max(data.nextArenaIndex,
                data.players.values().stream().mapToInt(state -> state.arenaIndex).max().orElse(-1) + 1);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        // Writes the same keys that load reads, so the two must change together.
        CompoundTag entries = new CompoundTag();
        this.players.forEach((id, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("awakeTicks", state.awakeTicks);
            entry.putLong("nextReminderAt", state.nextReminderAt);
            entry.putLong("cooldownUntil", state.cooldownUntil);
            entry.putInt("arenaIndex", state.arenaIndex);
            entry.putString("session", state.session);
            entry.putString("originDimension", state.originDimension);
            entry.putDouble("originX", state.originX);
            entry.putDouble("originY", state.originY);
            entry.putDouble("originZ", state.originZ);
            entry.putFloat("originYaw", state.originYaw);
            entry.putFloat("originPitch", state.originPitch);
            entry.putInt("originGameMode", state.originGameMode);
            entry.putLong("returnAt", state.returnAt);
            entry.putBoolean("firstContact", state.firstContact);
            entry.putBoolean("wakeRead", state.wakeRead);
            entry.putLong("readAt", state.readAt);
            entry.putBoolean("ambushed", state.ambushed);
            entry.putBoolean("bookTaken", state.bookTaken);
            entry.putString("kind", state.kind);
            entry.putString("history", String.join(",", state.history));
            entries.put(id.toString(), entry);
        });
        CompoundTag houses = new CompoundTag();
        // NBT compound keys must be strings, so the integer keys are written as decimal text, and
        // load parses them back with Integer.parseInt.
        this.arenaHouse.forEach((arena, version) -> houses.putInt(Integer.toString(arena), version));
        tag.put("arenaHouse", houses);
        CompoundTag variants = new CompoundTag();
        this.arenaVariants.forEach((key, version) -> variants.putInt(Integer.toString(key), version));
        tag.put("arenaVariants", variants);
        tag.putInt("nextArenaIndex", this.nextArenaIndex);
        // Chunk sets are stored as arrays of ChunkPos.toLong values, the same keys the mark
        // methods use.
        tag.putLongArray("oldWorldPalettePending", this.oldWorldPalettePending.stream()
                .mapToLong(Long::longValue).toArray());
        tag.putLongArray("oldWorldPaletteApplied", this.oldWorldPaletteApplied.stream()
                .mapToLong(Long::longValue).toArray());
        tag.put("players", entries);
        return tag;
    }
}
