/*
 * Keeps the library's world state in the overworld's data storage under the name
 * "last_seen_library": three optional building sites, their placement flags, a pending day time
 * and a progress record per player UUID. get returns the single shared instance, building it with
 * the constructor or with load. The site setters and clearSite call setDirty so the storage later
 * writes the data through save. save and load mirror each other key for key, and a key missing on
 * load falls back to the field's default (false, 0, -1 or Long.MIN_VALUE).
 */
package br.com.brivodex;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/**
 * Overworld saved data for the library: the placed building sites and the per-player progress.
 *
 * Players are only created on first touch, so a save with no entry for a player simply has none.
 */
public final class LibrarySavedData extends SavedData {

    /** A placed building: its pivot position, rotation and bounding box. */
    public record Site(BlockPos pos, Rotation rotation, AABB building) {
    }

    /**
     * Mutable progress for one player, changed in place by code holding the instance returned by
     * player(); every field is written by save and restored by load.
     */
    public static final class PlayerState {
        long oldWorldTicks;
        /** Ids of the structures recorded for this player, in insertion order. */
        final Set<String> structures = new LinkedHashSet<>();
        boolean unlocked;
        /** Reveal countdown; &lt; 0 when not queued. */
        int revealCountdown = -1;
        boolean revealDelivered;
        boolean eventDone;
        boolean caught;
        /** Mine countdown; &lt; 0 when not running. */
        int mineCountdown = -1;
        boolean mineRevealed;
        boolean mineGateFound;
        boolean mineUnavailable;
        /** Game time the mine was revealed; &lt; 0 if never. */
        long mineRevealedAt = -1;
        /** Game time the mine gate was found; &lt; 0 if not yet. */
        long mineGateAt = -1;
    }

    /**
     * Keyed by player UUID; save stores each entry under the UUID's string form.
     */
    private final Map<UUID, PlayerState> players = new HashMap<>();
    private Site site;
    /**
     * Set by markPlaced and reset by clearSite.
     */
    boolean placed;
    /** The farm building site. */
    private Site farm;
    /** The wrong house building site. */
    private Site strange;
    boolean farmPlaced;
    boolean strangePlaced;
    boolean bridgeDone;
    /** Day time waiting to be applied; {@link Long#MIN_VALUE} when none is pending. */
    long pendingDayTime = Long.MIN_VALUE;

    /**
     * computeIfAbsent uses the constructor when nothing is stored and load when a saved tag
     * exists; no data-fix type is passed. The data always lives in the overworld, whatever
     * dimension the caller is in.
     */
    public static LibrarySavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                LibrarySavedData::new, LibrarySavedData::load, null), "last_seen_library");
    }

    /**
     * The new state is added without setDirty, so it is written on the next save of this data.
     */
    public PlayerState player(UUID id) {
        return players.computeIfAbsent(id, u -> new PlayerState());
    }

    public Site site() {
        return site;
    }

    public boolean placed() {
        return placed;
    }

    public Site farm() {
        return farm;
    }

    public Site strange() {
        return strange;
    }

    /**
     * Each site setter stores the given record, null included, and marks the data dirty.
     */
    public void setFarm(Site farm) {
        this.farm = farm;
        setDirty();
    }

    public void setStrange(Site strange) {
        this.strange = strange;
        setDirty();
    }

    public void setSite(Site site) {
        this.site = site;
        setDirty();
    }

    /**
     * Resets the three sites and every placement flag, but leaves player progress and
     * pendingDayTime as they are.
     */
    void clearSite() {
        site = null;
        placed = false;
        farm = null;
        strange = null;
        farmPlaced = false;
        strangePlaced = false;
        bridgeDone = false;
        setDirty();
    }

    /**
     * Only sets the flag; the site itself comes from setSite.
     */
    public void markPlaced() {
        placed = true;
        setDirty();
    }

    /** Reads an optional placed-building record; absent → null. */
    private static Site readSite(CompoundTag tag, String key) {
        // A missing or non-compound entry yields null, which matches writeSite writing nothing for
        // a null site.
        if (!tag.contains(key, Tag.TAG_COMPOUND)) {
            return null;
        }
        CompoundTag s = tag.getCompound(key);
        // floorMod keeps the stored ordinal inside the four rotations: 5 maps to 1 and -1 to 3,
        // and an absent key reads 0, giving the first rotation.
        Rotation rot = Rotation.values()[Math.floorMod(s.getInt("rotation"), Rotation.values().length)];
        // The bounding box is read from its own six doubles rather than derived from the position
        // and rotation.
        return new Site(new BlockPos(s.getInt("x"), s.getInt("y"), s.getInt("z")), rot,
                new AABB(s.getDouble("minX"), s.getDouble("minY"), s.getDouble("minZ"),
                        s.getDouble("maxX"), s.getDouble("maxY"), s.getDouble("maxZ")));
    }

    private static void writeSite(CompoundTag tag, String key, Site site) {
        if (site == null) {
            return;
        }
        CompoundTag s = new CompoundTag();
        s.putInt("x", site.pos().getX());
        s.putInt("y", site.pos().getY());
        s.putInt("z", site.pos().getZ());
        // The ordinal is stored as an int and mapped back through floorMod in readSite and load.
        s.putInt("rotation", site.rotation().ordinal());
        AABB b = site.building();
        s.putDouble("minX", b.minX);
        s.putDouble("minY", b.minY);
        s.putDouble("minZ", b.minZ);
        s.putDouble("maxX", b.maxX);
        s.putDouble("maxY", b.maxY);
        s.putDouble("maxZ", b.maxZ);
        tag.put(key, s);
    }

    static LibrarySavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        LibrarySavedData data = new LibrarySavedData();
        // The main site uses the same tag layout as readSite, under the key "site".
        if (tag.contains("site", Tag.TAG_COMPOUND)) {
            CompoundTag s = tag.getCompound("site");
            Rotation rot = Rotation.values()[Math.floorMod(s.getInt("rotation"), Rotation.values().length)];
            data.site = new Site(new BlockPos(s.getInt("x"), s.getInt("y"), s.getInt("z")), rot,
                    new AABB(s.getDouble("minX"), s.getDouble("minY"), s.getDouble("minZ"),
                            s.getDouble("maxX"), s.getDouble("maxY"), s.getDouble("maxZ")));
        }
        data.farm = readSite(tag, "farm");
        data.strange = readSite(tag, "strange");
        // getBoolean returns false for an absent key, so a missing flag reads as not placed or not
        // done.
        data.farmPlaced = tag.getBoolean("farmPlaced");
        data.strangePlaced = tag.getBoolean("strangePlaced");
        data.bridgeDone = tag.getBoolean("bridgeDone");
        data.placed = tag.getBoolean("placed");
        // The key exists only when save wrote a real value; otherwise the field keeps the
        // Long.MIN_VALUE sentinel.
        if (tag.contains("pendingDayTime", Tag.TAG_LONG)) {
            data.pendingDayTime = tag.getLong("pendingDayTime");
        }
        // getCompound gives an empty tag when "players" is absent, so the loop then adds no
        // players.
        CompoundTag players = tag.getCompound("players");
        for (String key : players.getAllKeys()) {
            try {
                CompoundTag t = players.getCompound(key);
                PlayerState state = new PlayerState();
                state.oldWorldTicks = t.getLong("oldWorldTicks");
                state.unlocked = t.getBoolean("unlocked");
                // contains is checked so that a missing countdown becomes -1 (not queued) rather
                // than 0.
                state.revealCountdown = t.contains("revealCountdown") ? t.getInt("revealCountdown") : -1;
                state.revealDelivered = t.getBoolean("revealDelivered");
                state.eventDone = t.getBoolean("eventDone");
                state.caught = t.getBoolean("caught");
                state.mineCountdown = t.contains("mineCountdown") ? t.getInt("mineCountdown") : -1;
                state.mineRevealed = t.getBoolean("mineRevealed");
                state.mineGateFound = t.getBoolean("mineGateFound");
                state.mineUnavailable = t.getBoolean("mineUnavailable");
                // Absent timestamps also fall back to -1, the "never" value, instead of game time
                // 0.
                state.mineRevealedAt = t.contains("mineRevealedAt") ? t.getLong("mineRevealedAt") : -1;
                state.mineGateAt = t.contains("mineGateAt") ? t.getLong("mineGateAt") : -1;
                // getList yields an empty list if the key is absent or holds another element type;
                // the LinkedHashSet keeps list order and folds duplicates.
                ListTag structures = t.getList("structures", Tag.TAG_STRING);
                for (int i = 0; i < structures.size(); i++) {
                    state.structures.add(structures.getString(i));
                }
                // UUID.fromString throws IllegalArgumentException for a malformed key; because the
                // put comes last, such an entry leaves nothing half-added.
                data.players.put(UUID.fromString(key), state);
            } catch (IllegalArgumentException ignored) {
                // A malformed id is dropped rather than losing the rest of the data.
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Written with the same layout writeSite produces, so load and readSite can read it back.
        if (site != null) {
            CompoundTag s = new CompoundTag();
            s.putInt("x", site.pos().getX());
            s.putInt("y", site.pos().getY());
            s.putInt("z", site.pos().getZ());
            s.putInt("rotation", site.rotation().ordinal());
            AABB b = site.building();
            s.putDouble("minX", b.minX);
            s.putDouble("minY", b.minY);
            s.putDouble("minZ", b.minZ);
            s.putDouble("maxX", b.maxX);
            s.putDouble("maxY", b.maxY);
            s.putDouble("maxZ", b.maxZ);
            tag.put("site", s);
        }
        writeSite(tag, "farm", farm);
        writeSite(tag, "strange", strange);
        tag.putBoolean("farmPlaced", farmPlaced);
        tag.putBoolean("strangePlaced", strangePlaced);
        tag.putBoolean("bridgeDone", bridgeDone);
        tag.putBoolean("placed", placed);
        // The sentinel is skipped, so load leaves the field at Long.MIN_VALUE when nothing is
        // pending.
        if (pendingDayTime != Long.MIN_VALUE) {
            tag.putLong("pendingDayTime", pendingDayTime);
        }
        CompoundTag players = new CompoundTag();
        this.players.forEach((id, state) -> {
            CompoundTag t = new CompoundTag();
            t.putLong("oldWorldTicks", state.oldWorldTicks);
            t.putBoolean("unlocked", state.unlocked);
            // Countdowns and timestamps are written even when -1, and load restores them as is.
            t.putInt("revealCountdown", state.revealCountdown);
            t.putBoolean("revealDelivered", state.revealDelivered);
            t.putBoolean("eventDone", state.eventDone);
            t.putBoolean("caught", state.caught);
            t.putInt("mineCountdown", state.mineCountdown);
            t.putBoolean("mineRevealed", state.mineRevealed);
            t.putBoolean("mineGateFound", state.mineGateFound);
            t.putBoolean("mineUnavailable", state.mineUnavailable);
            t.putLong("mineRevealedAt", state.mineRevealedAt);
            t.putLong("mineGateAt", state.mineGateAt);
            ListTag structures = new ListTag();
            state.structures.forEach(structure -> structures.add(StringTag.valueOf(structure)));
            t.put("structures", structures);
            // The UUID string becomes the key that load parses back with UUID.fromString.
            players.put(id.toString(), t);
        });
        tag.put("players", players);
        return tag;
    }
}
