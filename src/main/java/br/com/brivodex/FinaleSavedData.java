/*
 * Stores server-wide finale progress as saved data attached to the overworld under the name
 * "last_seen_finale". It holds corruption state, timers, build sites with flags for whether their
 * height is settled and whether they are built, a set of UUIDs and a set of packed longs. get
 * creates or loads the one instance. load and save map each field to an NBT key of the same name.
 * reset clears the state and marks it dirty so the cleared state gets written.
 */
package br.com.brivodex;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class FinaleSavedData extends SavedData {
    boolean corruption;
    long corruptionStart;
    UUID owner;

    long liaDue;
    boolean liaSent;

    BlockPos portalSite;
    boolean portalSiteYFinal;
    boolean portalBuilt;

    boolean spareChecked;
    boolean spareGiven;

    boolean ritualDone;
    long ritualAt;
    boolean thanksSent;

    BlockPos house;
    boolean houseYFinal;
    boolean houseBuilt;

    boolean ended;
    boolean portalsMessageShown;

    /**
     * Saved as the relicReturns list of UUID tags; being a HashSet, each UUID appears at most
     * once.
     */
    final Set<UUID> relicReturns = new HashSet<>();
    boolean mineSearched;
    BlockPos mineShed;

    /**
     * Primitive long set saved as a long array, so iteration order is not kept across saves.
     */
    final LongSet corrupted = new LongOpenHashSet();

    /**
     * computeIfAbsent returns the already held instance, loads one through load if saved data
     * exists, or builds an empty one; the null data-fix type means no upgrade pass runs on the
     * tag.
     */
    public static FinaleSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FinaleSavedData::new, FinaleSavedData::load, null),
                "last_seen_finale");
    }

    /**
     * Returns false for a null server instead of reaching get.
     */
    public static boolean ended(MinecraftServer server) {
        return server != null && get(server).ended;
    }

    /**
     * mineSearched and mineShed are not touched here, so they survive a reset.
     */
    void reset() {
        corruption = false; corruptionStart = 0L; owner = null;
        liaDue = 0L; liaSent = false;
        portalSite = null; portalSiteYFinal = false; portalBuilt = false;
        spareChecked = false; spareGiven = false;
        ritualDone = false; ritualAt = 0L; thanksSent = false;
        house = null; houseYFinal = false; houseBuilt = false;
        ended = false; portalsMessageShown = false;
        corrupted.clear();
        relicReturns.clear();
        setDirty();
    }

    /**
     * Missing keys read as false or 0, so a partial tag yields defaults; positions and owner are
     * only set when their key exists and stay null otherwise.
     */
    static FinaleSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        FinaleSavedData d = new FinaleSavedData();
        d.corruption = tag.getBoolean("corruption");
        d.corruptionStart = tag.getLong("corruptionStart");
        if (tag.hasUUID("owner")) d.owner = tag.getUUID("owner");
        d.liaDue = tag.getLong("liaDue"); d.liaSent = tag.getBoolean("liaSent");
        // Positions are packed into one long by BlockPos.asLong in save and unpacked here with
        // BlockPos.of.
        if (tag.contains("portalSite")) d.portalSite = BlockPos.of(tag.getLong("portalSite"));
        d.portalSiteYFinal = tag.getBoolean("portalSiteYFinal");
        d.portalBuilt = tag.getBoolean("portalBuilt");
        d.spareChecked = tag.getBoolean("spareChecked"); d.spareGiven = tag.getBoolean("spareGiven");
        d.ritualDone = tag.getBoolean("ritualDone"); d.ritualAt = tag.getLong("ritualAt");
        d.thanksSent = tag.getBoolean("thanksSent");
        if (tag.contains("house")) d.house = BlockPos.of(tag.getLong("house"));
        d.houseYFinal = tag.getBoolean("houseYFinal"); d.houseBuilt = tag.getBoolean("houseBuilt");
        // 11 is the NBT int-array tag id, the form NbtUtils uses for UUIDs; getList returns an
        // empty list if the stored list holds another element type.
        for (Tag entry : tag.getList("relicReturns", 11))
            d.relicReturns.add(NbtUtils.loadUUID(entry));
        d.ended = tag.getBoolean("ended");
        d.portalsMessageShown = tag.getBoolean("portalsMessageShown");
        for (long c : tag.getLongArray("corrupted")) d.corrupted.add(c);
        d.mineSearched = tag.getBoolean("mineSearched");
        if (tag.contains("mineShed")) d.mineShed = BlockPos.of(tag.getLong("mineShed"));
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putBoolean("corruption", corruption); tag.putLong("corruptionStart", corruptionStart);
        if (owner != null) tag.putUUID("owner", owner);
        tag.putLong("liaDue", liaDue); tag.putBoolean("liaSent", liaSent);
        if (portalSite != null) tag.putLong("portalSite", portalSite.asLong());
        tag.putBoolean("portalSiteYFinal", portalSiteYFinal);
        tag.putBoolean("portalBuilt", portalBuilt);
        tag.putBoolean("spareChecked", spareChecked); tag.putBoolean("spareGiven", spareGiven);
        tag.putBoolean("ritualDone", ritualDone); tag.putLong("ritualAt", ritualAt);
        tag.putBoolean("thanksSent", thanksSent);
        if (house != null) tag.putLong("house", house.asLong());
        tag.putBoolean("houseYFinal", houseYFinal); tag.putBoolean("houseBuilt", houseBuilt);
        ListTag returns = new ListTag();
        for (UUID id : relicReturns) returns.add(NbtUtils.createUUID(id));
        tag.put("relicReturns", returns);
        tag.putBoolean("ended", ended); tag.putBoolean("portalsMessageShown", portalsMessageShown);
        tag.putLongArray("corrupted", corrupted.toLongArray());
        tag.putBoolean("mineSearched", mineSearched);
        if (mineShed != null) tag.putLong("mineShed", mineShed.asLong());
        return tag;
    }
}
