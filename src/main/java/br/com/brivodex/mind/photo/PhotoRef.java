/*
 * Identifies a photo stored on an item: either one of the fixed old photos named in old, or a
 * photo named by a UUID string in id with its author and date. The codec fills any missing field
 * with an empty string or 0, and valid decides which form a value has and whether it is well
 * formed.
 */
package br.com.brivodex.mind.photo;

import br.com.brivodex.mind.Mind;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;

public record PhotoRef(String id, String old, String author, long date) {
    public static final List<String> OLD_IDS = List.of("old_1", "old_2", "old_3", "old_4");
    public static final Codec<PhotoRef> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("id", "").forGetter(PhotoRef::id),
            Codec.STRING.optionalFieldOf("old", "").forGetter(PhotoRef::old),
            Codec.STRING.optionalFieldOf("author", "").forGetter(PhotoRef::author),
            Codec.LONG.optionalFieldOf("date", 0L).forGetter(PhotoRef::date)
    ).apply(i, PhotoRef::new));

    public boolean isOld() {
        return OLD_IDS.contains(old);
    }

    public boolean valid() {
        // Old photos must have no id.
        if (isOld()) return id.isEmpty();
        try {
            // The round trip rejects non-canonical UUID text: "1-2-3-4-5" parses but prints as
            // "00000001-0002-0003-0004-000000000005", so it fails. An old value that is not in
            // OLD_IDS also fails, through old.isEmpty().
            return old.isEmpty() && UUID.fromString(id).toString().equals(id) && author.length() <= 64;
        } catch (IllegalArgumentException invalid) {
            return false;
        }
    }

    public Component title() {
        return isOld() ? Component.translatable("photo." + Mind.namespace() + ".old." + old + ".title")
                : Component.translatable("photo." + Mind.namespace() + ".title");
    }

    public Component caption() {
        return Component.translatable("photo." + Mind.namespace() + ".old." + old + ".caption");
    }
}
