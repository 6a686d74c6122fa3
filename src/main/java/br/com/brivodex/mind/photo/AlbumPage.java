package br.com.brivodex.mind.photo;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/**
 * One album page with an optional photo reference and up to 256 characters of text.
 */
public record AlbumPage(Optional<PhotoRef> photo, String text) {
    public static final AlbumPage EMPTY = new AlbumPage(Optional.empty(), "");
    /**
     * The 256 limit matches PhotoAlbums.edit. A missing text field decodes as empty.
     */
    public static final Codec<AlbumPage> CODEC = RecordCodecBuilder.create(i -> i.group(
            PhotoRef.CODEC.optionalFieldOf("photo").forGetter(AlbumPage::photo),
            Codec.string(0, 256).optionalFieldOf("text", "").forGetter(AlbumPage::text)
    ).apply(i, AlbumPage::new));
}
