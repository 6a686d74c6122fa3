/*
 * Saves one boolean under "last_seen_showcase" in the overworld data storage, set once a showcase
 * build starts. active reports true when that flag is saved, or when dev mode has the
 * lastseen.buildShowcase system property set.
 */
package br.com.brivodex;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists whether the per-world structure showcase has started. */
final class ShowcaseData extends SavedData {
    /**
     * Only ShowcaseBuilder sets this, and only to true. load restores the saved value.
     */
    boolean showcase;

    static ShowcaseData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ShowcaseData::new, ShowcaseData::load, null), "last_seen_showcase");
    }

    /**
     * A null server counts as inactive and never touches storage; the property check comes before
     * the storage read.
     */
    static boolean active(MinecraftServer server) {
        return server != null && ((LastSeen.DEV && Boolean.getBoolean("lastseen.buildShowcase"))
                || get(server).showcase);
    }

    static ShowcaseData load(CompoundTag tag, HolderLookup.Provider lookup) {
        ShowcaseData data = new ShowcaseData();
        // A tag without the key reads as false.
        data.showcase = tag.getBoolean("showcase");
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putBoolean("showcase", showcase);
        return tag;
    }
}
