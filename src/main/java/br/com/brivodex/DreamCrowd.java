package br.com.brivodex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * The shared crowd identity: a name, offline id and skin for each figure spot.
 * Deterministic, so an entity's name and skin can be re-derived from its stable id
 * at any time with no per-entity storage.
 *
 * The composition: three friends (Davi, Rafa, Lia) planted at fixed spots, the
 * generic crowd at the rest, and one extra entry for Caedes after the figures.
 */
public final class DreamCrowd {
    /** The name of the extra entry appended after the figures. */
    public static final String CAEDES = "Caedes";
    /** The spot each friend stands at. */
    static final int DAVI_SPOT = 2;
    /**
     * The friend spots must be distinct and below FIGURES.
     */
    static final int LIA_SPOT = 12;
    static final int RAFA_SPOT = 6;
    /** The player figures: the generic crowd plus the three friends; Caedes is NOT among them. */
    public static final int FIGURES = 17;

    /**
     * A crowd member's display identity: name, derived offline id, and the texture it
     * wears.
     */
    public record Entry(String name, UUID id, net.minecraft.resources.ResourceLocation texture, boolean slim) {}

    /** The generic names, dealt in order to the spots no friend takes. */
    static final List<String> GENERIC = List.of(
            "xXmiller_99", "bruno_br", "SkyWalker07", "pixelkat", "nathy", "Dudu2010", "the_real_jp",
            "mineiro", "lucas_mc", "ghostt", "gabi_gg", "Th3Kid", "vitoria.mc", "Pedrinho_x");

    private static final ResourceLocation MURDER_TAB =
            tex("murder_tab");

    // Skin indices 7 and 8 are vanilla Steve and Alex; the friends' spots hold 0 and
    // wear their own textures instead.
    public static final int SKIN_STEVE = 7;
    public static final int SKIN_ALEX = 8;
    /** The vanilla Steve/Alex textures for skins 7 and 8. */
    public static final ResourceLocation VANILLA_STEVE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    public static final ResourceLocation VANILLA_ALEX = ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png");
    /**
     * Holds exactly FIGURES entries, one per spot. Friend spots hold 0, which is never read.
     */
    private static final int[] SPOT_SKIN = {
            1, // 0
            2, // 1
            0, // 2 DAVI
            3, // 3
            5, // 4
            8, // 5
            0, // 6 RAFA
            7, // 7
            4, // 8
            6, // 9
            1, // 10
            3, // 11
            0, // 12 LIA
            2, // 13
            6, // 14
            5, // 15
            7, // 16
    };

    private static final List<Entry> ENTRIES;
    private static final Map<UUID, Entry> BY_ID = new HashMap<>();

    static {
        List<Entry> list = new ArrayList<>();
        int generic = 0;
        // GENERIC must hold at least FIGURES minus 3 names. It holds exactly 14, so one more
        // generic spot would run off its end.
        for (int i = 0; i < FIGURES; i++) {
            Entry e;
            if (i == DAVI_SPOT) {
                e = friend(FriendEntity.Kind.DAVI);
            } else if (i == LIA_SPOT) {
                e = friend(FriendEntity.Kind.LIA);
            } else if (i == RAFA_SPOT) {
                e = friend(FriendEntity.Kind.RAFA);
            } else {
                // Names are dealt in spot order, skipping friends: spot 0 gets xXmiller_99, spot 1
                // bruno_br, spot 3 SkyWalker07.
                String name = GENERIC.get(generic++);
                int skin = SPOT_SKIN[i];
                e = new Entry(name, idOf(name), skinTexture(skin), isSlim(skin));
            }
            list.add(e);
        }
        // Caedes gets its own entry and texture after the figures.
        list.add(new Entry(CAEDES, idOf(CAEDES), MURDER_TAB, false));
        // The roster is immutable, so entries() can hand it out directly.
        ENTRIES = List.copyOf(list);
        // Ids come from names, so two entries with the same name would share an id, and the later
        // one would win here.
        for (Entry e : ENTRIES) {
            BY_ID.put(e.id(), e);
        }
    }

    private DreamCrowd() {
    }

    /** One of the 8 skins by index, wrapping around; 7 and 8 are vanilla Steve and Alex, the rest the mod's crowd textures. */
    public static ResourceLocation skinTexture(int skin) {
        // Any int wraps into 1..8. For example 9 becomes 1, 0 becomes 8 (Alex), and -1 becomes 7
        // (Steve). Indices 1 to 6 map to crowd_0 through crowd_5.
        int s = Math.floorMod(skin - 1, FriendEntity.CROWD_SKINS) + 1;
        if (s == SKIN_STEVE) {
            return VANILLA_STEVE;
        }
        if (s == SKIN_ALEX) {
            return VANILLA_ALEX;
        }
        return tex("crowd_" + (s - 1));
    }

    /** Whether a positive skin index is the slim-armed Alex. */
    public static boolean isSlim(int skin) {
        // Zero and negative indices are never slim. Positive ones are slim when they wrap to 8,
        // such as 8 and 16.
        return skin > 0 && Math.floorMod(skin - 1, FriendEntity.CROWD_SKINS) + 1 == SKIN_ALEX;
    }

    /** The skin an indexed spot's crowd member wears. */
    public static int skinOfSpot(int spot) {
        // Throws for spots outside 0..16. Friend spots return 0.
        return SPOT_SKIN[spot];
    }

    /** Canonical dream-player texture path. */
    private static ResourceLocation tex(String file) {
        return ResourceLocation.fromNamespaceAndPath("last_seen", "textures/entity/player/" + file + ".png");
    }

    private static Entry friend(FriendEntity.Kind kind) {
        return new Entry(kind.displayName, idOf(kind.displayName), kind.texture, false);
    }

    /** The deterministic id an offline-mode server gives a name. */
    public static UUID idOf(String name) {
        // A name-based, MD5 (version 3) UUID of "OfflinePlayer:" plus the name, so the same name
        // always gives the same id.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The full roster in spot order (the 17 figures, then Caedes' own row). */
    public static List<Entry> entries() {
        return ENTRIES;
    }

    /** The player-figure name of an indexed spot. */
    public static String figureName(int spot) {
        // Spot FIGURES returns Caedes; any higher spot throws.
        return ENTRIES.get(spot).name();
    }

    /** A roster entry by its deterministic id (which also covers Caedes' row), or null. */
    public static Entry byId(UUID id) {
        return BY_ID.get(id);
    }
}
