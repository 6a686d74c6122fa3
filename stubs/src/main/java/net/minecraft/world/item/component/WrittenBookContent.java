// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Objects;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;

public final class WrittenBookContent {
    // Pages are kept as their plain text.
    private static final Codec<Filterable<Component>> PAGE = Codec.STRING.xmap(s -> Filterable.passThrough(Component.literal(s)), p -> p.raw().getString());
    /**
     * The title keeps only its raw string, and neither title length nor generation is checked; the
     * game's codec caps titles at 32 characters and generation at 0 to 3.
     */
    public static final Codec<WrittenBookContent> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.xmap(Filterable::passThrough, Filterable::raw).fieldOf("title").forGetter(WrittenBookContent::title),
            Codec.STRING.fieldOf("author").forGetter(WrittenBookContent::author),
            Codec.INT.optionalFieldOf("generation", 0).forGetter(WrittenBookContent::generation),
            PAGE.listOf().optionalFieldOf("pages", List.of()).forGetter(WrittenBookContent::pages),
            Codec.BOOL.optionalFieldOf("resolved", false).forGetter(WrittenBookContent::resolved)
    ).apply(i, WrittenBookContent::new));

    private final Filterable<String> title;
    private final String author;
    private final int generation;
    private final List<Filterable<Component>> pages;
    private final boolean resolved;

    // Takes pages of any component subtype (the mod passes lists of literal components).
    public WrittenBookContent(Filterable<String> title, String author, int generation, List<? extends Filterable<? extends Component>> pages, boolean resolved) {
        this.title = title;
        this.author = author;
        this.generation = generation;
        // Each page is rebuilt from its raw text alone, so a filtered variant is dropped, whereas
        // the game keeps the Filterable pages as given.
        this.pages = pages.stream().map(p -> Filterable.<Component>passThrough(p.raw())).toList();
        this.resolved = resolved;
    }

    public Filterable<String> title() {
        return title;
    }

    public String author() {
        return author;
    }

    public int generation() {
        return generation;
    }

    public List<Filterable<Component>> pages() {
        return pages;
    }

    public boolean resolved() {
        return resolved;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WrittenBookContent w && w.title.equals(title) && w.author.equals(author) && w.generation == generation
                && w.pages.equals(pages) && w.resolved == resolved;
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, author, generation, pages, resolved);
    }
}
