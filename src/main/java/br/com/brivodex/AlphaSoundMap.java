/*
 * Translates namespaced vanilla sound names into replacement sound locations under the last_seen
 * namespace. replacementFor is the entry point: it filters to the minecraft namespace, then
 * consults a cache that remembers both hits and misses, computing new keys via compute. compute
 * first tries the fixed mob table built once at class load, then parses block sound paths with a
 * regex and picks a family and a category from the group text.
 */
package br.com.brivodex;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;

/**
 * Maps vanilla sound names to their alpha replacements:
 *   block.<group>.step  -> alpha.step.<category>
 *   block.<group>.fall  -> alpha.step.<category>
 *   block.<group>.break -> alpha.dig.<category>
 *   block.<group>.place -> alpha.dig.<category>
 *   block.<group>.hit   -> alpha.dig.<category>
 *   block.<group>.open|close -> alpha.door.<open|close> (door/gate),
 *                               else alpha.chest.<open|close> (chest/barrel)
 *   entity.<zombie|skeleton|spider>.ambient|hurt|death|step
 *                        -> last_seen:old_mob.<mob>.<kind>
 *   entity.creeper.hurt|death -> last_seen:old_mob.creeper.<kind>
 *   entity.generic.explode    -> alpha.explode
 * Returns null when there is no replacement.
 */
public final class AlphaSoundMap {
    private AlphaSoundMap() {}

    /**
     * Group 1 is the block group and cannot contain dots, so a path like block.a.b.step does not
     * match; group 2 is the event, which decides the sound family.
     */
    private static final Pattern BLOCK_SOUND =
            Pattern.compile("^block\\.([a-z0-9_]+)\\.(step|break|place|hit|fall|open|close)$");

    /**
     * Keyed by path alone, without a namespace, because replacementFor has already required the
     * minecraft namespace.
     */
    private static final Map<String, ResourceLocation> MOB_SOUNDS = mobSounds();

    /**
     * Yields twelve entries for three mobs times four kinds, two for the creeper and one for the
     * explosion, fifteen in all; for example entity.spider.step maps to
     * last_seen:old_mob.spider.step.
     */
    private static Map<String, ResourceLocation> mobSounds() {
        Map<String, ResourceLocation> map = new HashMap<>();
        for (String mob : new String[]{"zombie", "skeleton", "spider"}) {
            for (String kind : new String[]{"ambient", "hurt", "death", "step"}) {
                map.put(
                        "entity." + mob + "." + kind,
                        ResourceLocation.fromNamespaceAndPath(
                                "last_seen", "old_mob." + mob + "." + kind));
            }
        }
        // the creeper only gets hurt/death replaced
        for (String kind : new String[]{"hurt", "death"}) {
            map.put(
                    "entity.creeper." + kind,
                    ResourceLocation.fromNamespaceAndPath(
                            "last_seen", "old_mob.creeper." + kind));
        }
        map.put("entity.generic.explode", alpha("explode"));
        // Map.copyOf yields an unmodifiable map, so the shared table cannot change after class
        // load.
        return java.util.Map.copyOf(map);
    }

    public static ResourceLocation replacementFor(ResourceLocation vanilla) {
        // Sounds from other namespaces are neither computed nor cached.
        if (!vanilla.getNamespace().equals("minecraft")) return null;
        var cached = CACHE.get(vanilla);
        if (cached == null) {
            // Optional wraps a null result because ConcurrentHashMap rejects null values; storing
            // Optional.empty caches misses, so unmatched sounds are not parsed again.
            CACHE.put(vanilla, cached = Optional.ofNullable(compute(vanilla)));
        }
        return cached.orElse(null);
    }

    private static final Map<ResourceLocation, Optional<ResourceLocation>> CACHE =
            new ConcurrentHashMap<>();

    private static ResourceLocation compute(ResourceLocation vanilla) {
        // Mob and explosion paths start with entity. and are looked up directly; only paths
        // missing from the table reach the block regex.
        ResourceLocation mob = MOB_SOUNDS.get(vanilla.getPath());
        if (mob != null) return mob;
        Matcher m = BLOCK_SOUND.matcher(vanilla.getPath());
        if (!m.matches()) return null;
        String group = m.group(1);
        String event = m.group(2);
        // Open and close never use the category heuristics: block.fence_gate.close gives
        // alpha.door.close via gate, block.chest.open gives alpha.chest.open, and
        // block.shulker_box.open falls through to null.
        if (event.equals("open") || event.equals("close")) {
            if (group.contains("door") || group.contains("gate")) {
                return alpha("door." + event);
            }
            // barrel must be the whole group, while chest only needs to appear in it, so
            // ender_chest also qualifies.
            if (group.contains("chest") || group.equals("barrel")) {
                return alpha("chest." + event);
            }
            return null;
        }
        // Step and fall share the step family while break, place and hit use dig;
        // block.grass_block.step becomes alpha.step.grass and block.stone.break becomes
        // alpha.dig.stone.
        String family = (event.equals("step") || event.equals("fall")) ? "step" : "dig";
        return alpha(family + "." + category(group));
    }

    /** dig-category heuristics based on the block group name */
    public static String category(String group) {
        // Checks run in order and the first substring hit wins, so moss_carpet is cloth rather
        // than grass, and a group matching nothing, such as deepslate, falls back to stone.
        if (has(group, "wool", "carpet", "cobweb", "cloth")) return "cloth";
        if (has(group, "glass")) return "glass";
        if (has(group, "snow")) return "snow";
        if (has(group, "sand")) return "sand";
        if (has(group, "gravel", "dirt", "mud", "soul_soil", "clay")) return "gravel";
        if (has(
                group, "grass", "vine", "moss", "leaves", "azalea", "roots", "berry", "fern",
                "crop", "nylium", "fungus", "sprouts", "wart", "sapling", "lily", "spore",
                "dripleaf", "bush")) return "grass";
        if (has(
                group, "wood", "bamboo", "chest", "barrel", "ladder", "scaffolding", "composter",
                "bookshelf", "note_block", "sign", "stem", "campfire", "beehive", "bee_nest",
                "hyphae", "planks")) return "wood";
        return "stone";
    }

    /**
     * A plain substring test, so a short needle matches inside longer names; sandstone counts as
     * sand.
     */
    private static boolean has(String group, String... needles) {
        for (String n : needles) {
            if (group.contains(n)) return true;
        }
        return false;
    }

    /**
     * Every block and explosion replacement lives under last_seen:alpha.<path>.
     */
    private static ResourceLocation alpha(String path) {
        return ResourceLocation.fromNamespaceAndPath("last_seen", "alpha." + path);
    }
}
