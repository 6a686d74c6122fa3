package br.com.brivodex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** The eight fake-player remnants and their bugged identities. */
public final class Remnants {
    /**
     * Must equal the size of BASE. The static block indexes BASE from 0 to POOL-1, and wrap brings
     * every index into that range.
     */
    public static final int POOL = 8;
    private static final List<String> BASE = List.of(
            "bruno_br", "SkyWalker07", "pixelkat", "nathy",
            "Dudu2010", "the_real_jp", "mineiro", "lucas_mc");
    /**
     * Shared by the name corruption and by garble.
     */
    private static final String GLITCH = "#?0$%&Ø¿Ξ";
    private static final List<Component> NAMES = new ArrayList<>();
    private static final List<UUID> IDS = new ArrayList<>();
    static final List<String> LINES = List.of(
            "help", "where is everyone", "dont look at him", "i cant log out",
            "its so cold", "he took my name", "is anyone there", "i just logged in",
            "it wont let me leave", "dont turn around", "i forgot my name", "someone let me out",
            "still here", "the list is wrong", "i was here before", "dont save my place");
    public static final double HEARTBEAT_RANGE = 24.0;
    public static final float HEARTBEAT_MAX_VOLUME = 0.5F;
    public static final int HEARTBEAT_SLOW_TICKS = 44;
    public static final int HEARTBEAT_FAST_TICKS = 18;

    static {
        for (int i = 0; i < POOL; i++) {
            NAMES.add(buggedName(i));
            // A name-based UUID from "Remnant:" plus the slot, so ids are identical across
            // restarts and worlds and indexOf keeps matching them.
            IDS.add(UUID.nameUUIDFromBytes(("Remnant:" + i).getBytes(StandardCharsets.UTF_8)));
        }
    }

    private Remnants() {}

    public static UUID id(int index) { return IDS.get(wrap(index)); }

    /** Pool slot for a fake player id, or -1 if the id is not a remnant. */
    public static int indexOf(UUID id) { return IDS.indexOf(id); }

    public static String baseName(int index) { return BASE.get(wrap(index)); }

    /**
     * Returns a copy so callers can restyle it without changing the cached name.
     */
    public static Component name(int index) { return NAMES.get(wrap(index)).copy(); }

    public static ResourceLocation texture(int index) {
        return ResourceLocation.fromNamespaceAndPath("last_seen",
                "textures/entity/player/corrupted_" + wrap(index) + ".png");
    }

    private static double closeness(double distance) {
        // 1 at distance 0 and 0 at or past the range. At 12 blocks: 1 - 12/24 = 0.5.
        return Math.max(0D, Math.min(1D, 1D - distance / Remnants.HEARTBEAT_RANGE));
    }

    /** Heartbeat volume by distance. Silent past the range, present up close. */
    public static float heartbeatVolume(double distance) {
        // The negated test also returns 0 for NaN.
        if (!(distance < Remnants.HEARTBEAT_RANGE)) return 0F;
        double c = closeness(distance);
        // Quadratic, soft near the range and full near the entity.
        return (float) (Remnants.HEARTBEAT_MAX_VOLUME * (0.16 + 0.84 * c * c));
    }

    /** Beat period in ticks. Slow when far, fast when close. */
    public static int heartbeatPeriod(double distance) {
        // 44 ticks at or past the range and 18 at contact. At 12 blocks, 44 - 26 * 0.5 = 31.
        return (int) Math.round(Remnants.HEARTBEAT_SLOW_TICKS + (Remnants.HEARTBEAT_FAST_TICKS - Remnants.HEARTBEAT_SLOW_TICKS) * closeness(distance));
    }

    /** Pitch, lower when far and higher near. */
    public static float heartbeatPitch(double distance) {
        // Ranges from 0.8 at or past the range to 1.0 at contact.
        return (float) (0.8 + 0.2 * closeness(distance));
    }

    /**
     * Wraps any index into the pool: -1 gives 7 and 9 gives 1.
     */
    private static int wrap(int index) { return Math.floorMod(index, POOL); }

    /** Build the per-resident identity glitch. Letters get a conservative corruption. Visual
        marks only on a few letters. */
    private static MutableComponent buggedName(int index) {
        // A fixed seed per slot makes each name glitch the same way on every launch and on every
        // side.
        RandomSource random = RandomSource.create(0x5EED0000L + index * 7919L);
        String base = BASE.get(index);
        int obfuscateAt = 1 + random.nextInt(Math.max(1, base.length() - 3));
        int obfuscateLen = 1 + random.nextInt(2);
        int marks = 0;
        MutableComponent out = Component.empty();
        StringBuilder run = new StringBuilder();
        boolean runObfuscated = false;
        for (int i = 0; i < base.length(); i++) {
            char c = base.charAt(i);
            // A few letters drift to look-alikes. Few enough that "lucas_mc" stays readable.
            if (i > 0 && random.nextFloat() < 0.16F) {
                c = GLITCH.charAt(random.nextInt(GLITCH.length()));
            }
            StringBuilder piece = new StringBuilder().append(c);
            // A small combining mark on the odd letter, up to five in the whole name.
            if (marks < 5 && random.nextFloat() < 0.22F) {
                int count = 1 + random.nextInt(2);
                for (int m = 0; m < count && marks < 5; m++, marks++) {
                    // Draws from U+0300 to U+036F, the combining diacritical marks block.
                    piece.append((char) (0x300 + random.nextInt(112)));
                }
            }
            boolean obfuscated = i >= obfuscateAt && i < obfuscateAt + obfuscateLen;
            if (obfuscated != runObfuscated && run.length() > 0) flush(out, run, runObfuscated);
            runObfuscated = obfuscated;
            run.append(piece);
        }
        // Emits the last run, which the loop never flushes.
        flush(out, run, runObfuscated);
        return out;
    }

    private static void flush(MutableComponent out, StringBuilder run, boolean obfuscated) {
        // An empty run adds nothing.
        if (run.length() == 0) return;
        MutableComponent part = Component.literal(run.toString());
        out.append(obfuscated ? part.withStyle(ChatFormatting.OBFUSCATED) : part);
        run.setLength(0);
    }

    public static MutableComponent chatLine(int index, MutableComponent message) {
        // Imitates the vanilla "<name> message" chat layout.
        return Component.literal("<").append(name(index)).append(Component.literal("> ")).append(message);
    }

    public static MutableComponent presenceLine(int index, boolean joined) {
        // Uses the vanilla join and leave keys, so the line renders in the client's language like
        // a real one.
        return Component.translatable(joined ? "multiplayer.player.joined" : "multiplayer.player.left", name(index))
                .withStyle(ChatFormatting.YELLOW);
    }

    /** True for a plain text component with no interactive style anywhere. */
    public static boolean isPlainLiteral(Component component) {
        // Checks siblings recursively. Any non-literal contents anywhere, translatable for
        // example, fail.
        if (!(component.getContents() instanceof PlainTextContents)) return false;
        if (component.getStyle().getClickEvent() != null
                || component.getStyle().getHoverEvent() != null) return false;
        for (Component sibling : component.getSiblings()) {
            if (!isPlainLiteral(sibling)) return false;
        }
        return true;
    }

    /** Conservative chat corruption. Changes only a few characters. Length is preserved. */
    public static String lightGarble(String line, RandomSource random) {
        char[] text = line.toCharArray();
        List<Integer> letters = new ArrayList<>();
        for (int i = 0; i < text.length; i++) {
            if (Character.isLetter(text[i])) letters.add(i);
        }
        // One change per five letters, so fewer than 5 letters are returned unchanged. From 5 to
        // 14 letters one letter is hidden. From 15 letters two more are swapped.
        int budget = letters.size() / 5;
        if (budget == 0) return line;
        // Removed from the list so the swap never moves the hidden mark.
        int hidden = letters.remove(random.nextInt(letters.size()));
        text[hidden] = '▒';
        if (budget >= 3) {
            // a is removed before b is drawn, so b is always a different letter than a.
            int a = letters.remove(random.nextInt(letters.size()));
            int b = letters.get(random.nextInt(letters.size()));
            char swap = text[a];
            text[a] = text[b];
            text[b] = swap;
        }
        return new String(text);
    }

    /** Heavy garbling. Letters swap, repeat or turn into glitch characters, and part of a word
        goes obfuscated; the last word always does if no earlier one did. */
    public static MutableComponent garble(String line, RandomSource random) {
        MutableComponent out = Component.empty();
        String[] words = line.split(" ");
        boolean any = false;
        for (int w = 0; w < words.length; w++) {
            String word = words[w];
            char[] letters = word.toCharArray();
            float roll = random.nextFloat();
            // A word under 3 characters that rolls below 0.30 falls into the repeat branch
            // instead.
            if (roll < 0.30F && letters.length >= 3) {
                // at is at most length-2, so at+1 stays in bounds.
                int at = random.nextInt(letters.length - 1);
                char t = letters[at];
                letters[at] = letters[at + 1];
                letters[at + 1] = t;
            } else if (roll < 0.52F) {
                int at = random.nextInt(letters.length);
                // Inserts 1 to 3 extra copies after position at. "help" with at 1 and two copies
                // gives "heeelp".
                word = new String(letters, 0, at + 1) + String.valueOf(letters[at]).repeat(1 + random.nextInt(3))
                        + new String(letters, at + 1, letters.length - at - 1);
                letters = word.toCharArray();
            } else if (roll < 0.62F) {
                letters[random.nextInt(letters.length)] = GLITCH.charAt(random.nextInt(GLITCH.length()));
            }
            word = new String(letters);
            if ((w == words.length - 1 && !any) || random.nextFloat() < 0.35F) {
                // The span is 1 to 3 characters, capped at the word length. at is picked so the
                // span fits.
                int len = Math.min(word.length(), 1 + random.nextInt(3));
                int at = random.nextInt(word.length() - len + 1);
                out.append(Component.literal(word.substring(0, at)));
                out.append(Component.literal(word.substring(at, at + len)).withStyle(ChatFormatting.OBFUSCATED));
                out.append(Component.literal(word.substring(at + len)));
                any = true;
            } else {
                out.append(Component.literal(word));
            }
            if (w < words.length - 1) out.append(Component.literal(" "));
        }
        return out;
    }
}
