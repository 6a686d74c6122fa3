package br.com.brivodex;

import br.com.brivodex.mind.MindApi;
import br.com.brivodex.mind.photo.PhotoRef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tracks which unique early photographs have already been found in this world
 * and where, so a find attempt can roll for a photo that hasn't shown up yet.
 *
 * <p>Records both the photo id and the block position of the find, so
 * {@link #produce} can space discoveries out -- a photograph can't be found
 * again within {@value #MIN_SPACING_BLOCKS} blocks of where one has already
 * been found, and {@link #REWARD_CHANCE} is low enough that even an eligible
 * find only sometimes produces one.
 */
public final class OldPhotoSavedData extends SavedData {
    /**
     * A photograph can't be produced within this many blocks (on the horizontal
     * plane; Y is irrelevant to finding things) of where one has already been
     * found -- keeps the discoveries spread across a landscape rather than
     * clustered on the player's first find.
     */
    private static final double MIN_SPACING_BLOCKS = 64.0;

    /** Chance that an eligible find actually produces a photograph. */
    private static final float REWARD_CHANCE = 0.30F;

    /**
     * Keyed by photo id, valued by where it was found. After a reload, only ids still listed in
     * PhotoRef.OLD_IDS are kept.
     */
    private final Map<String, BlockPos> produced = new HashMap<>();

    static OldPhotoSavedData get(MinecraftServer server) {
        Factory<OldPhotoSavedData> factory = new Factory<>(OldPhotoSavedData::new, OldPhotoSavedData::load, null);
        // There is one instance per server, stored in the overworld's data storage. Finds are
        // therefore shared across every dimension.
        return server.overworld().getDataStorage().computeIfAbsent(factory, "last_seen_old_photos");
    }

    /**
     * Rolls for a first-time discovery. Returns the photograph item to drop, or
     * {@link ItemStack#EMPTY} if there's nothing to give -- either every
     * photograph has been found already, this spot is too close to an earlier
     * find, or the roll failed. Records and saves on success, so the same
     * photo is never produced twice.
     */
    ItemStack produce(BlockPos pos, RandomSource random) {
        List<String> remaining = PhotoRef.OLD_IDS.stream()
                .filter(photoId -> !produced.containsKey(photoId))
                .toList();
        if (remaining.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The spacing check runs before the chance roll. A spot that is too close returns empty
        // without drawing any random numbers.
        for (BlockPos other : produced.values()) {
            // Casting to double before subtracting keeps the squares from overflowing int.
            double dx = (double) pos.getX() - other.getX();
            double dz = (double) pos.getZ() - other.getZ();
            // Squared distances are compared to avoid a square root. For example, dx=40 and dz=50
            // give 4100, which is not below 4096, so the spot is far enough.
            if (dx * dx + dz * dz < MIN_SPACING_BLOCKS * MIN_SPACING_BLOCKS) {
                return ItemStack.EMPTY;
            }
        }
        // nextFloat is in [0,1), so only rolls below 0.30 go on to produce a photo.
        if (random.nextFloat() >= REWARD_CHANCE) {
            return ItemStack.EMPTY;
        }

        String id = remaining.get(random.nextInt(remaining.size()));
        ItemStack photo = MindApi.oldPhoto(id);
        // The find is recorded only when an item was actually built. An id that yields an empty
        // stack stays in the pool.
        if (!photo.isEmpty()) {
            // An immutable copy is stored because the caller's position may be a mutable one that
            // changes later.
            produced.put(id, pos.immutable());
            setDirty();
        }
        return photo;
    }

    static OldPhotoSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        OldPhotoSavedData data = new OldPhotoSavedData();
        CompoundTag saved = tag.getCompound("produced");
        for (String id : PhotoRef.OLD_IDS) {
            // Entries of any type other than long, and ids not in OLD_IDS, are dropped on load.
            if (saved.contains(id, Tag.TAG_LONG)) {
                data.produced.put(id, BlockPos.of(saved.getLong(id)));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag saved = new CompoundTag();
        this.produced.forEach((id, pos) -> saved.putLong(id, pos.asLong()));
        tag.put("produced", saved);
        return tag;
    }
}
