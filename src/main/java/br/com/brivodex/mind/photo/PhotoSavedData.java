/*
 * Keeps the server's photo index in the overworld's saved data and stores the image bytes as files
 * in a last_seen_photos folder in the world. Entries are kept in NBT. Image files are written
 * atomically and read back through a 32-entry recently-used cache after their type and size are
 * checked again. PNG bytes that older saves kept inline are loaded into legacy, moved out to files
 * by attach, and written back inline by save only while they have not been moved. Files can be
 * reached only after attach has set the folder, which get does.
 */
package br.com.brivodex.mind.photo;

import br.com.brivodex.mind.Mind;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

public final class PhotoSavedData extends SavedData {
    /**
     * CAP is the most photos indexed; load reads at most this many and add refuses more.
     */
    public static final int CAP = 2_000;
    /**
     * Insertion order is kept so save writes entries in the order they were added.
     */
    private final Map<UUID, Entry> photos = new LinkedHashMap<>();
    /**
     * Holds inline PNGs from older saves that are still waiting to be written to files.
     */
    private final Map<UUID, byte[]> legacy = new LinkedHashMap<>();
    /**
     * The cache uses access order: the first key is the least recently read, which bytes evicts
     * once the cache exceeds 32.
     */
    private final Map<UUID, byte[]> cache = new LinkedHashMap<>(32, .75F, true);
    private Path folder;

    public record Entry(String extension, String author, long time, String dimension,
                        double x, double y, double z) {
    }

    public static PhotoSavedData get(MinecraftServer server) {
        // The data is stored under the name namespace + "_photos", and no data fixer is given.
        PhotoSavedData data = server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(PhotoSavedData::new, PhotoSavedData::load, null), Mind.namespace() + "_photos");
        // attach runs on every get, so legacy images that failed to move are retried each time.
        data.attach(server);
        return data;
    }

    void attach(MinecraftServer server) {
        folder = server.getWorldPath(LevelResource.ROOT).resolve("last_seen_photos").toAbsolutePath().normalize();
        // Move photos stored inline in older saves out to files.
        var iterator = legacy.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (write(entry.getKey(), "png", entry.getValue())) {
                iterator.remove();
                // Marking the data dirty makes the next save drop the inline bytes for moved
                // photos.
                setDirty();
            }
        }
    }

    public Path path(UUID id, String extension) {
        // path fails before attach and for any extension other than jpg or png.
        if (folder == null || (!"jpg".equals(extension) && !"png".equals(extension)))
            throw new IllegalArgumentException("Photo extension");
        Path path = folder.resolve(id + "." + extension).normalize();
        // This keeps the resolved file inside the folder after normalizing.
        if (!path.startsWith(folder)) throw new IllegalArgumentException("Photo path");
        return path;
    }

    private boolean write(UUID id, String extension, byte[] bytes) {
        try {
            Files.createDirectories(folder);
            Path target = path(id, extension);
            // Symbolic links at the folder or at the target are refused.
            if (Files.isSymbolicLink(folder) || Files.isSymbolicLink(target)) return false;
            Path temp = folder.resolve(id + ".tmp").normalize();
            if (!temp.startsWith(folder) || Files.isSymbolicLink(temp)) return false;
            Files.write(temp, bytes);
            // Writing to a temp file and then renaming means the target holds either the old file
            // or the whole new one, never a partial write.
            Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | IllegalArgumentException ignored) {
            return false;
        }
    }

    public boolean full() {
        return photos.size() >= CAP;
    }

    public Entry find(UUID id) {
        return photos.get(id);
    }

    public byte[] bytes(UUID id) {
        Entry entry = find(id);
        if (entry == null) return null;
        byte[] hot = cache.get(id);
        // Cache hits return the cached array itself, not a copy.
        if (hot != null) return hot;
        try {
            Path file = path(id, entry.extension());
            // The PhotoChunks.MAX limit (512 KiB) equals the upper bound in PhotoImages.
            if (Files.isSymbolicLink(folder) || Files.isSymbolicLink(file) || !Files.isRegularFile(file) || Files.size(file) > PhotoChunks.MAX)
                return null;
            byte[] bytes = Files.readAllBytes(file);
            // The file is checked as the image type its extension claims before it is cached.
            if (!(entry.extension().equals("jpg") ? PhotoImages.valid(bytes) : PhotoImages.legacy(bytes))) return null;
            cache.put(id, bytes);
            // After the put the map can hold 33 entries; removing the first key drops the least
            // recently used.
            if (cache.size() > 32) cache.remove(cache.keySet().iterator().next());
            return bytes;
        } catch (IOException | IllegalArgumentException ignored) {
            return null;
        }
    }

    public boolean add(UUID id, Entry entry, byte[] bytes) {
        // Only JPEG photos are accepted here, and the file is written before the entry is
        // recorded, so a failed write leaves no index entry.
        if (full() || photos.containsKey(id) || !"jpg".equals(entry.extension()) || !PhotoImages.valid(bytes)
                || !write(id, "jpg", bytes)) return false;
        return add(id, entry);
    }

    /**
     * Records an entry without writing or checking any file.
     */
    boolean add(UUID id, Entry entry) {
        if (full() || photos.containsKey(id)) return false;
        photos.put(id, entry);
        setDirty();
        return true;
    }

    static PhotoSavedData load(CompoundTag nbt, HolderLookup.Provider ignored) {
        PhotoSavedData data = new PhotoSavedData();
        ListTag list = nbt.getList("photos", Tag.TAG_COMPOUND);
        // Entries past CAP in the list are ignored.
        for (int i = 0; i < Math.min(CAP, list.size()); i++) {
            CompoundTag p = list.getCompound(i);
            if (!p.hasUUID("id")) continue;
            UUID id = p.getUUID("id");
            // A non-empty inline png marks an old-format entry: it must pass PhotoImages.legacy or
            // the whole entry is skipped, and it overrides any stored extension.
            byte[] png = p.getByteArray("png");
            String extension = p.getString("extension");
            if (png.length > 0) {
                if (!PhotoImages.legacy(png)) continue;
                extension = "png";
                data.legacy.put(id, png);
            }
            // Entries with any other extension, such as an empty one, are dropped, and a repeated
            // id keeps the later entry.
            if ("jpg".equals(extension) || "png".equals(extension))
                data.photos.put(id, new Entry(extension, p.getString("author"), p.getLong("time"),
                        p.getString("dimension"), p.getDouble("x"), p.getDouble("y"), p.getDouble("z")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider ignored) {
        ListTag list = new ListTag();
        photos.forEach((id, e) -> {
            CompoundTag p = new CompoundTag();
            p.putUUID("id", id);
            p.putString("extension", e.extension());
            p.putString("author", e.author());
            // Inline bytes are written only for photos not yet moved to files.
            if (legacy.containsKey(id)) p.putByteArray("png", legacy.get(id));
            p.putLong("time", e.time());
            p.putString("dimension", e.dimension());
            p.putDouble("x", e.x());
            p.putDouble("y", e.y());
            p.putDouble("z", e.z());
            list.add(p);
        });
        nbt.put("photos", list);
        return nbt;
    }
}
