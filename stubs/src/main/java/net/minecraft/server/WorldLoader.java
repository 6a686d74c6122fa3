// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.JukeboxSongs;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Builds the server's registries and levels from the built-in registries and the classpath data,
// as the host does when it loads a world. Call registries() after the mod's registration events.
public final class WorldLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("WorldLoader");
    private static final ResourceManager DATA = ResourceManager.SERVER_DATA;
    private static final long SEED = 0L; // the stand-in world has one fixed seed
    private static final int SURFACE_Y = 71; // grass of the flat terrain, 8 above the sea
    private static final Map<String, Map<ResourceLocation, List<String>>> DEFAULT_TAGS = new LinkedHashMap<>();

    // Vanilla tag membership for the stand-in's own vanilla content; "?" marks an optional entry.
    static {
        StringBuilder wool = new StringBuilder(), beds = new StringBuilder();
        for (DyeColor color : DyeColor.values()) {
            wool.append(color.getName()).append("_wool ");
            beds.append(color.getName()).append("_bed ");
        }
        tags("block", "logs", "oak_log spruce_log birch_log dark_oak_log");
        tags("block", "planks", "oak_planks spruce_planks birch_planks");
        tags("block", "saplings", "oak_sapling spruce_sapling birch_sapling");
        tags("block", "leaves", "oak_leaves spruce_leaves birch_leaves dark_oak_leaves");
        tags("block", "wool", wool.toString());
        tags("block", "beds", beds.toString());
        tags("block", "walls", "cobblestone_wall");
        tags("block", "wooden_doors", "oak_door spruce_door birch_door");
        tags("block", "fences", "oak_fence");
        tags("block", "flowers", "dandelion poppy wither_rose");
        tags("block", "dirt", "dirt grass_block coarse_dirt podzol rooted_dirt mud mycelium moss_block");
        tags("block", "fire", "fire soul_fire");
        tags("block", "campfires", "campfire soul_campfire");
        tags("block", "coal_ores", "coal_ore");
        tags("block", "iron_ores", "iron_ore");
        tags("block", "copper_ores", "copper_ore");
        // Empty here, while the vanilla gold_ores tag lists the gold ore blocks; diamond_ores
        // below is empty too, unlike vanilla, so needs_iron_tool resolves to no blocks.
        tags("block", "gold_ores", "");
        tags("block", "diamond_ores", "");
        tags("block", "c:ores", "#coal_ores #iron_ores #copper_ores #gold_ores #diamond_ores");
        tags("block", "replaceable_by_trees", "#leaves short_grass fern dead_bush vine glow_lichen tall_grass large_fern water");
        tags("block", "wither_immune", "barrier bedrock end_portal end_portal_frame structure_block light");
        tags("block", "dragon_immune", "barrier bedrock end_portal end_portal_frame structure_block crying_obsidian");
        tags("block", "mineable/pickaxe", "stone granite diorite andesite cobblestone coal_ore iron_ore copper_ore furnace "
                + "stone_bricks magma_block crying_obsidian tuff calcite deepslate iron_door rail lantern stone_button");
        tags("block", "mineable/axe", "oak_planks oak_log chest crafting_table oak_sign oak_wall_sign jukebox oak_fence "
                + "pumpkin melon barrel lectern composter campfire soul_campfire");
        tags("block", "mineable/shovel", "grass_block dirt coarse_dirt podzol rooted_dirt mud mycelium dirt_path farmland "
                + "sand red_sand gravel soul_sand powder_snow");
        tags("block", "mineable/hoe", "moss_block");
        tags("block", "needs_stone_tool", "iron_ore copper_ore");
        tags("block", "needs_iron_tool", "#gold_ores #diamond_ores");
        tags("block", "needs_diamond_tool", "crying_obsidian");
        tags("block", "incorrect_for_wooden_tool", "#needs_stone_tool #needs_iron_tool #needs_diamond_tool");
        tags("block", "incorrect_for_gold_tool", "#needs_stone_tool #needs_iron_tool #needs_diamond_tool");
        tags("block", "incorrect_for_stone_tool", "#needs_iron_tool #needs_diamond_tool");
        tags("block", "incorrect_for_iron_tool", "#needs_diamond_tool");
        tags("block", "incorrect_for_diamond_tool", "");
        for (String copied : List.of("logs", "planks", "saplings", "leaves", "wool", "beds", "flowers", "dirt", "fences"))
            DEFAULT_TAGS.computeIfAbsent("item", d -> new LinkedHashMap<>()).put(ResourceLocation.withDefaultNamespace(copied), DEFAULT_TAGS.get("block").get(ResourceLocation.withDefaultNamespace(copied)));
        tags("fluid", "water", "water flowing_water");
        tags("fluid", "lava", "lava flowing_lava");
        tags("damage_type", "is_fall", "fall");
        tags("damage_type", "is_fire", "in_fire on_fire lava");
        tags("damage_type", "is_projectile", "arrow");
        tags("damage_type", "is_explosion", "explosion");
        tags("damage_type", "bypasses_armor", "on_fire in_wall drown generic starve fall magic out_of_world generic_kill");
        tags("worldgen/biome", "is_overworld", "plains forest birch_forest dark_forest taiga savanna desert swamp jungle "
                + "meadow snowy_plains river beach ocean deep_ocean");
        tags("worldgen/biome", "is_nether", "nether_wastes soul_sand_valley crimson_forest warped_forest basalt_deltas");
        tags("worldgen/biome", "is_end", "the_end end_highlands end_midlands small_end_islands end_barrens");
    }

    private WorldLoader() {}

    private static void tags(String dir, String name, String entries) {
        List<String> list = new ArrayList<>();
        for (String e : entries.split(" ")) if (!e.isEmpty()) list.add("?" + e);
        DEFAULT_TAGS.computeIfAbsent(dir, d -> new LinkedHashMap<>()).put(ResourceLocation.parse(name), list);
    }

    public static RegistryAccess.Frozen registries() {
        for (Class<?> c : List.of(Blocks.class, Fluids.class, Items.class, EntityType.class, SoundEvents.class, ParticleTypes.class,
                DataComponents.class, BlockEntityType.class, GameEvent.class)) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);

        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        load(damageTypes, "damage_type", j -> new DamageType(j.get("message_id").getAsString(), j.get("exhaustion").getAsFloat()));
        DamageTypes.bootstrap((key, value) -> vanilla(damageTypes, key, value));

        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap((key, value) -> vanilla(enchantments, key, value));

        MappedRegistry<DimensionType> dimensionTypes = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        load(dimensionTypes, "dimension_type", j -> new DimensionType(j.has("fixed_time") ? OptionalLong.of(j.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                j.get("has_skylight").getAsBoolean(), j.get("has_ceiling").getAsBoolean(), j.get("min_y").getAsInt(), j.get("height").getAsInt()));
        vanilla(dimensionTypes, Level.OVERWORLD.location(), new DimensionType(OptionalLong.empty(), true, false, -64, 384));
        vanilla(dimensionTypes, Level.NETHER.location(), new DimensionType(OptionalLong.of(18000L), false, true, 0, 256));
        vanilla(dimensionTypes, Level.END.location(), new DimensionType(OptionalLong.of(6000L), false, false, 0, 256));

        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);
        load(structures, "worldgen/structure", j -> {
            ResourceLocation type = ResourceLocation.parse(j.get("type").getAsString());
            StructureType<?> structureType = BuiltInRegistries.STRUCTURE_TYPE.get(type);
            if (structureType == null) throw new IllegalArgumentException("unknown structure type " + type);
            return structureType.codec().codec().parse(JsonOps.INSTANCE, j).getOrThrow();
        });

        MappedRegistry<ConfiguredFeature<?, ?>> features = new MappedRegistry<>(Registries.CONFIGURED_FEATURE);
        java.util.Objects.requireNonNull(Feature.TREE); // loading Feature registers the built-in feature types
        load(features, "worldgen/configured_feature", j -> {
            ResourceLocation type = ResourceLocation.parse(j.get("type").getAsString());
            Feature<?> feature = BuiltInRegistries.FEATURE.get(type);
            if (feature == null) throw new IllegalArgumentException("unknown feature " + type);
            return configured(feature, j.has("config") ? j.get("config") : new JsonObject());
        });
        // The vanilla trees the mod places by key, plain as the mod's old_tree: a straight trunk and a blob of leaves on dirt.
        tree(features, TreeFeatures.OAK, Blocks.OAK_LOG, Blocks.OAK_LEAVES, 4, 2);
        tree(features, TreeFeatures.SPRUCE, Blocks.SPRUCE_LOG, Blocks.SPRUCE_LEAVES, 6, 2);
        tree(features, TreeFeatures.DARK_OAK, Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_LEAVES, 6, 3);
        tree(features, TreeFeatures.MEGA_SPRUCE, Blocks.SPRUCE_LOG, Blocks.SPRUCE_LEAVES, 13, 3);

        MappedRegistry<JukeboxSong> songs = new MappedRegistry<>(Registries.JUKEBOX_SONG);
        JukeboxSongs.bootstrap((key, value) -> vanilla(songs, key, value));

        all.addAll(List.of(damageTypes, enchantments, dimensionTypes, structures, features, songs));
        for (Registry<?> registry : all) bindTags(registry);
        return new RegistryAccess.ImmutableRegistryAccess(all);
    }

    public static void createLevels(MinecraftServer server) {
        Registry<Structure> structures = server.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Map<ResourceLocation, Map<ResourceLocation, Boolean>> biomeTags = readTags("worldgen/biome");

        // Each structure set entry becomes a (structure, weight, placement, biomes) candidate for the levels.
        Map<ResourceLocation, JsonElement> structureJson = readJson("worldgen/structure");
        List<Placed> placed = new ArrayList<>();
        each("worldgen/structure_set", (id, set) -> {
            JsonObject p = set.getAsJsonObject("placement");
            // Only random_spread sets are kept; the game also places sets with concentric_rings
            // (the vanilla strongholds), and such sets are skipped here with a warning.
            if (!ResourceLocation.parse(p.get("type").getAsString()).getPath().equals("random_spread")) {
                LOGGER.warn("Structure set {}: placement {} is not supported, skipped", id, p.get("type").getAsString());
                return;
            }
            // Only spacing, separation and salt are read; other random_spread fields the game
            // uses, such as spread_type, frequency and exclusion_zone, are ignored.
            StructurePlacement placement = new RandomSpreadStructurePlacement(p.get("spacing").getAsInt(), p.get("separation").getAsInt(), p.get("salt").getAsInt());
            for (JsonElement e : set.getAsJsonArray("structures")) {
                ResourceLocation sid = ResourceLocation.parse(e.getAsJsonObject().get("structure").getAsString());
                Structure structure = structures.get(sid);
                JsonElement sj = structureJson.get(sid);
                int weight = e.getAsJsonObject().has("weight") ? e.getAsJsonObject().get("weight").getAsInt() : 1;
                if (structure == null || sj == null) LOGGER.warn("Structure set {}: unknown structure {}", id, sid);
                else placed.add(new Placed(structure, weight, placement, biomeIds(sj.getAsJsonObject().get("biomes"), biomeTags)));
            }
        });

        Map<ResourceLocation, JsonObject> stems = new LinkedHashMap<>();
        stems.put(Level.OVERWORLD.location(), stem("overworld", "{\"type\":\"minecraft:multi_noise\",\"preset\":\"minecraft:overworld\"}"));
        stems.put(Level.NETHER.location(), stem("the_nether", "{\"type\":\"minecraft:multi_noise\",\"preset\":\"minecraft:nether\"}"));
        stems.put(Level.END.location(), stem("the_end", "{\"type\":\"minecraft:the_end\"}"));
        each("dimension", stems::put);

        for (Map.Entry<ResourceLocation, JsonObject> e : stems.entrySet()) {
            try {
                createLevel(server, e.getKey(), e.getValue(), placed, biomeTags);
            } catch (RuntimeException ex) {
                LOGGER.error("Dimension {}: {}, no level", e.getKey(), ex.toString());
            }
        }
    }

    private record Placed(Structure structure, int weight, StructurePlacement placement, Set<ResourceLocation> biomes) {}

    private static void createLevel(MinecraftServer server, ResourceLocation id, JsonObject stem, List<Placed> placed,
            Map<ResourceLocation, Map<ResourceLocation, Boolean>> biomeTags) {
        ResourceLocation typeId = ResourceLocation.parse(stem.get("type").getAsString());
        DimensionType type = server.registryAccess().registryOrThrow(Registries.DIMENSION_TYPE).get(typeId);
        if (type == null) throw new IllegalArgumentException("unknown dimension type " + typeId);
        JsonObject generator = stem.has("generator") ? stem.getAsJsonObject("generator") : new JsonObject();
        List<BlockState> layers = layers(generator, type);
        int seaLevel = Math.max(type.minY(), type.minY() + layers.size() - 1 - 8);
        Set<ResourceLocation> biomes = levelBiomes(generator, biomeTags);
        Map<StructurePlacement, List<Structure>> sets = new LinkedHashMap<>();
        for (Placed p : placed)
            if (!Collections.disjoint(p.biomes(), biomes)) sets.computeIfAbsent(p.placement(), s -> new ArrayList<>()).addAll(Collections.nCopies(p.weight(), p.structure()));
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        // Every dimension but the overworld keeps its data under dimensions/<namespace>/<path>,
        // the nether and the end included, which the game stores in DIM-1 and DIM1.
        Path dataDir = key == Level.OVERWORLD ? server.getWorldPath(LevelResource.DATA)
                : server.getWorldPath(LevelResource.ROOT).resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
        ServerLevel level = new ServerLevel(server, key, type, new ChunkGenerator(new BiomeSource(), seaLevel, layers), new RandomState(),
                new ChunkGeneratorStructureState(SEED, sets), new DimensionDataStorage(dataDir, server.registryAccess()), SEED);
        level.setFlatLayers(layers);
        // Chunks are kept in a single chunks.dat in the dimension's region folder, unlike the
        // game's region/r.<x>.<z>.mca files.
        level.loadChunks(dataDir.resolveSibling("region").resolve("chunks.dat")); // a reopened world's chunks
        // a new world's spawn is on its surface (setInitialSpawn); new players start there
        if (key == Level.OVERWORLD) level.setDefaultSpawnPos(new BlockPos(0, type.minY() + layers.size(), 0), 0.0f);
        server.addLevel(level);
        LOGGER.info("Level {}: surface y {}, sea level {}, {} structure set(s)", id, type.minY() + layers.size() - 1, seaLevel, sets.size());
    }

    // ---- data files ----

    private static Map<ResourceLocation, JsonElement> readJson(String dir) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        DATA.listResources(dir, id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring(dir.length() + 1, path.length() - 5));
            try (Reader reader = res.openAsReader()) {
                out.put(id, JsonParser.parseReader(reader));
            } catch (Exception ex) {
                LOGGER.error("Skipping {} {}: {}", dir, id, ex.toString());
            }
        });
        return out;
    }

    // Data entries go in first, so a data file overrides the vanilla entry of the same id.
    private static <T> void load(MappedRegistry<T> registry, String dir, Function<JsonObject, T> parse) {
        each(dir, (id, json) -> registry.register(ResourceKey.create(registry.key(), id), parse.apply(json)));
    }

    // Runs the action on each data/<ns>/<dir>/**.json object; a file the action cannot take is skipped with a warning.
    private static void each(String dir, BiConsumer<ResourceLocation, JsonObject> action) {
        readJson(dir).forEach((id, json) -> {
            try {
                action.accept(id, json.getAsJsonObject());
            } catch (RuntimeException ex) {
                LOGGER.warn("Skipping {} {}: {}", dir, id, ex.toString());
            }
        });
    }

    private static <T> void vanilla(MappedRegistry<T> registry, ResourceKey<T> key, T value) {
        if (!registry.containsKey(key)) registry.register(key, value);
    }

    private static <T> void vanilla(MappedRegistry<T> registry, ResourceLocation id, T value) {
        vanilla(registry, ResourceKey.create(registry.key(), id), value);
    }

    private static void tree(MappedRegistry<ConfiguredFeature<?, ?>> features, ResourceKey<ConfiguredFeature<?, ?>> key, Block log, Block leaves, int height, int radius) {
        vanilla(features, key, new ConfiguredFeature<>(Feature.TREE, new TreeConfiguration(log.defaultBlockState(), leaves.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), false, true, height, 2, 0, radius, 0, 3, 1, 0, 1)));
    }

    private static <FC extends FeatureConfiguration> ConfiguredFeature<?, ?> configured(Feature<FC> feature, JsonElement config) {
        return new ConfiguredFeature<>(feature, feature.configuredCodec().parse(JsonOps.INSTANCE, config).getOrThrow());
    }

    // ---- tags ----

    private static String tagDir(ResourceLocation registry) {
        return registry.getNamespace().equals("minecraft") ? registry.getPath() : registry.getNamespace() + "/" + registry.getPath();
    }

    // Tag id -> element id -> required, merged from the defaults and data/<ns>/tags/<dir>/**.json.
    private static Map<ResourceLocation, Map<ResourceLocation, Boolean>> readTags(String dir) {
        Map<ResourceLocation, List<String>> raw = new LinkedHashMap<>();
        DEFAULT_TAGS.getOrDefault(dir, Map.of()).forEach((id, list) -> raw.put(id, new ArrayList<>(list)));
        each("tags/" + dir, (id, o) -> {
            List<String> list = o.has("replace") && o.get("replace").getAsBoolean() ? new ArrayList<>() : raw.getOrDefault(id, new ArrayList<>());
            for (JsonElement e : o.getAsJsonArray("values")) {
                if (!e.isJsonObject()) list.add(e.getAsString());
                else list.add((e.getAsJsonObject().has("required") && !e.getAsJsonObject().get("required").getAsBoolean() ? "?" : "")
                        + e.getAsJsonObject().get("id").getAsString());
            }
            raw.put(id, list);
        });
        Map<ResourceLocation, Map<ResourceLocation, Boolean>> out = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) resolve(dir, id, raw, out, new HashSet<>());
        return out;
    }

    private static Map<ResourceLocation, Boolean> resolve(String dir, ResourceLocation tag, Map<ResourceLocation, List<String>> raw,
            Map<ResourceLocation, Map<ResourceLocation, Boolean>> done, Set<ResourceLocation> visiting) {
        Map<ResourceLocation, Boolean> found = done.get(tag);
        if (found != null) return found;
        Map<ResourceLocation, Boolean> members = new LinkedHashMap<>();
        if (!visiting.add(tag)) {
            LOGGER.error("Tag #{} ({}) refers to itself", tag, dir);
            return members;
        }
        for (String entry : raw.get(tag)) {
            boolean required = !entry.startsWith("?");
            String ref = required ? entry : entry.substring(1);
            if (ref.startsWith("#")) {
                ResourceLocation sub = ResourceLocation.parse(ref.substring(1));
                if (raw.containsKey(sub)) resolve(dir, sub, raw, done, visiting).forEach((k, v) -> members.merge(k, v && required, Boolean::logicalOr));
                else if (required) LOGGER.warn("Tag #{} ({}): unknown tag #{}", tag, dir, sub);
            } else {
                members.merge(ResourceLocation.parse(ref), required, Boolean::logicalOr);
            }
        }
        visiting.remove(tag);
        done.put(tag, members);
        return members;
    }

    private static <T> void bindTags(Registry<T> registry) {
        String dir = tagDir(registry.key().location());
        readTags(dir).forEach((tag, members) -> {
            List<Holder<T>> holders = new ArrayList<>();
            members.forEach((id, required) -> registry.getHolder(ResourceKey.create(registry.key(), id)).ifPresentOrElse(holders::add, () -> {
                // the stand-in has part of the vanilla content only: unknown vanilla ids are expected
                if (required && !id.getNamespace().equals("minecraft")) LOGGER.warn("Tag #{} ({}): unknown entry {}", tag, dir, id);
                else if (required) LOGGER.debug("Tag #{} ({}): no vanilla {} in the stand-in", tag, dir, id);
            }));
            registry.getOrCreateTag(TagKey.create(registry.key(), tag)).bind(holders);
        });
    }

    // ---- levels ----

    private static JsonObject stem(String type, String biomeSource) {
        return JsonParser.parseString("{\"type\":\"minecraft:" + type + "\",\"generator\":{\"type\":\"minecraft:noise\",\"biome_source\":" + biomeSource + "}}").getAsJsonObject();
    }

    // A "minecraft:flat" generator's own layers; otherwise bedrock, stone and (under a sky) dirt and grass at SURFACE_Y.
    private static List<BlockState> layers(JsonObject generator, DimensionType type) {
        List<BlockState> layers = new ArrayList<>();
        JsonObject settings = generator.has("settings") && generator.get("settings").isJsonObject() ? generator.getAsJsonObject("settings") : null;
        if (id(generator, "type").getPath().equals("flat") && settings != null && settings.has("layers")) {
            for (JsonElement e : settings.getAsJsonArray("layers")) {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(e.getAsJsonObject().get("block").getAsString()));
                for (int i = 0; i < e.getAsJsonObject().get("height").getAsInt(); i++) layers.add(block.defaultBlockState());
            }
            return layers;
        }
        // Any generator other than flat, noise included, gets this fixed column whose top is at
        // SURFACE_Y, or at mid-height when that is lower, instead of the game's generated terrain.
        int top = Math.min(SURFACE_Y, type.minY() + type.height() / 2) - type.minY();
        layers.add(Blocks.BEDROCK.defaultBlockState());
        while (layers.size() <= top) {
            int below = top - layers.size();
            layers.add(!type.hasSkyLight() || below > 3 ? Blocks.STONE.defaultBlockState() : below > 0 ? Blocks.DIRT.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState());
        }
        return layers;
    }

    private static Set<ResourceLocation> levelBiomes(JsonObject generator, Map<ResourceLocation, Map<ResourceLocation, Boolean>> tags) {
        if (id(generator, "type").getPath().equals("flat")) {
            JsonObject settings = generator.has("settings") && generator.get("settings").isJsonObject() ? generator.getAsJsonObject("settings") : new JsonObject();
            return Set.of(settings.has("biome") ? ResourceLocation.parse(settings.get("biome").getAsString()) : ResourceLocation.withDefaultNamespace("plains"));
        }
        if (!generator.has("biome_source")) return Set.of();
        JsonObject source = generator.getAsJsonObject("biome_source");
        String type = id(source, "type").getPath();
        if (type.equals("fixed")) return biomeIds(source.get("biome"), tags);
        if (type.equals("checkerboard")) return biomeIds(source.get("biomes"), tags);
        if (type.equals("the_end")) return biomeIds(new JsonPrimitive("#minecraft:is_end"), tags);
        if (source.has("preset")) {
            String preset = ResourceLocation.parse(source.get("preset").getAsString()).getPath();
            return biomeIds(new JsonPrimitive(preset.equals("nether") ? "#minecraft:is_nether" : "#minecraft:is_overworld"), tags);
        }
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (source.has("biomes") && source.get("biomes").isJsonArray())
            for (JsonElement e : source.getAsJsonArray("biomes")) out.addAll(biomeIds(e.isJsonObject() ? e.getAsJsonObject().get("biome") : e, tags));
        return out;
    }

    // A biome list as data writes it: "id", "#tag" or a list of ids.
    private static Set<ResourceLocation> biomeIds(JsonElement value, Map<ResourceLocation, Map<ResourceLocation, Boolean>> tags) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (value == null) return out;
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) out.addAll(biomeIds(e, tags));
        } else if (value.getAsString().startsWith("#")) {
            ResourceLocation tag = ResourceLocation.parse(value.getAsString().substring(1));
            if (tags.containsKey(tag)) out.addAll(tags.get(tag).keySet());
            else LOGGER.warn("Unknown biome tag #{}", tag);
        } else {
            out.add(ResourceLocation.parse(value.getAsString()));
        }
        return out;
    }

    private static ResourceLocation id(JsonObject o, String field) {
        return o.has(field) ? ResourceLocation.parse(o.get(field).getAsString()) : ResourceLocation.withDefaultNamespace("none");
    }
}
