// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;

// The tree subset the mod's data uses: simple state providers, a straight trunk, a blob of foliage, a two-layer size.
public record TreeConfiguration(BlockState trunk, BlockState foliage, BlockState dirt, boolean forceDirt, boolean ignoreVines,
        int baseHeight, int heightRandA, int heightRandB, int foliageRadius, int foliageOffset, int foliageHeight,
        int sizeLimit, int lowerSize, int upperSize) implements FeatureConfiguration {
    /**
     * Decoding fails for any trunk placer other than straight, any foliage placer other than blob,
     * any size other than two-layer, any provider other than the simple one, or a non-empty
     * decorator list, where the game accepts every registered kind. A provider whose state reads
     * back as air is also refused.
     */
    public static final Codec<TreeConfiguration> CODEC = Codec.simple(new Codec.Enc<>() {
        public <T> T encode(DynamicOps<T> ops, TreeConfiguration c) { return JsonOps.INSTANCE.convertTo(ops, c.toJson()); }
    }, new Codec.Dec<>() {
        public <T> DataResult<TreeConfiguration> decode(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(fromJson(ops.convertTo(JsonOps.INSTANCE, input).getAsJsonObject()));
            } catch (RuntimeException e) {
                return DataResult.error(e::toString);
            }
        }
    });

    private static JsonObject typed(JsonObject parent, String key, String type) {
        JsonObject o = parent.getAsJsonObject(key);
        if (!o.get("type").getAsString().equals(type)) throw new IllegalArgumentException("unsupported " + key + " " + o.get("type"));
        return o;
    }

    private static BlockState state(JsonObject parent, String key) {
        JsonElement s = typed(parent, key, "minecraft:simple_state_provider").get("state");
        BlockState state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), (CompoundTag) JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, s));
        if (state.isAir()) throw new IllegalArgumentException("unknown block " + s);
        return state;
    }

    /**
     * Foliage radius and offset must be plain integers here; the game also accepts int-provider
     * objects for them.
     */
    private static TreeConfiguration fromJson(JsonObject j) {
        JsonObject trunk = typed(j, "trunk_placer", "minecraft:straight_trunk_placer"), foliage = typed(j, "foliage_placer", "minecraft:blob_foliage_placer");
        JsonObject size = typed(j, "minimum_size", "minecraft:two_layers_feature_size");
        if (j.has("decorators") && !j.getAsJsonArray("decorators").isEmpty()) throw new IllegalArgumentException("tree decorators unsupported");
        return new TreeConfiguration(state(j, "trunk_provider"), state(j, "foliage_provider"), state(j, "dirt_provider"),
                j.has("force_dirt") && j.get("force_dirt").getAsBoolean(), j.has("ignore_vines") && j.get("ignore_vines").getAsBoolean(),
                trunk.get("base_height").getAsInt(), trunk.get("height_rand_a").getAsInt(), trunk.get("height_rand_b").getAsInt(),
                foliage.get("radius").getAsInt(), foliage.get("offset").getAsInt(), foliage.get("height").getAsInt(),
                size.has("limit") ? size.get("limit").getAsInt() : 1, size.has("lower_size") ? size.get("lower_size").getAsInt() : 0,
                size.has("upper_size") ? size.get("upper_size").getAsInt() : 1);
    }

    private static JsonObject provider(BlockState state) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "minecraft:simple_state_provider");
        o.add("state", NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, NbtUtils.writeBlockState(state)));
        return o;
    }

    private static JsonObject typed(String type, Object... keyValues) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty((String) keyValues[i], (Number) keyValues[i + 1]);
        return o;
    }

    private JsonObject toJson() {
        JsonObject j = new JsonObject();
        j.addProperty("ignore_vines", ignoreVines);
        j.addProperty("force_dirt", forceDirt);
        j.add("dirt_provider", provider(dirt));
        j.add("trunk_provider", provider(trunk));
        j.add("foliage_provider", provider(foliage));
        j.add("trunk_placer", typed("minecraft:straight_trunk_placer", "base_height", baseHeight, "height_rand_a", heightRandA, "height_rand_b", heightRandB));
        j.add("foliage_placer", typed("minecraft:blob_foliage_placer", "radius", foliageRadius, "offset", foliageOffset, "height", foliageHeight));
        j.add("minimum_size", typed("minecraft:two_layers_feature_size", "limit", sizeLimit, "lower_size", lowerSize, "upper_size", upperSize));
        j.add("decorators", new com.google.gson.JsonArray());
        return j;
    }
}
