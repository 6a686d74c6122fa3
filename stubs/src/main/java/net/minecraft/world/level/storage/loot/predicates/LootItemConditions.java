// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

// The vanilla condition types the mod's loot data names, registered under minecraft:<name>.
public final class LootItemConditions {
    /**
     * Only three condition types are registered here, while the game registers many more.
     */
    public static final LootItemConditionType RANDOM_CHANCE = register("random_chance", RandomChance.CODEC);
    public static final LootItemConditionType SURVIVES_EXPLOSION = register("survives_explosion", SurvivesExplosion.CODEC);
    public static final LootItemConditionType BLOCK_STATE_PROPERTY = register("block_state_property", BlockStateProperty.CODEC);

    private LootItemConditions() {}

    public static void bootstrap() {}

    private static LootItemConditionType register(String name, MapCodec<? extends LootItemCondition> codec) {
        return Registry.register(BuiltInRegistries.LOOT_CONDITION_TYPE, ResourceLocation.withDefaultNamespace(name), new LootItemConditionType(codec));
    }

    public record RandomChance(float chance) implements LootItemCondition {
        static final MapCodec<RandomChance> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.FLOAT.fieldOf("chance").forGetter(RandomChance::chance)).apply(i, RandomChance::new));

        @Override public LootItemConditionType getType() { return RANDOM_CHANCE; }

        @Override public boolean test(LootContext context) { return context.getRandom().nextFloat() < chance; }
    }

    // Passes unless an explosion of radius r is given; then passes with chance 1/r.
    public record SurvivesExplosion() implements LootItemCondition {
        static final MapCodec<SurvivesExplosion> CODEC = MapCodec.unit(SurvivesExplosion::new);

        @Override public LootItemConditionType getType() { return SURVIVES_EXPLOSION; }

        @Override public boolean test(LootContext context) {
            Float radius = context.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
            return radius == null || context.getRandom().nextFloat() <= 1.0f / radius;
        }
    }

    // The block state being broken is of the block and has each property at the named value.
    public record BlockStateProperty(Block block, Map<String, String> properties) implements LootItemCondition {
        /**
         * Properties are a flat map of exact string values here; the game's predicate also accepts
         * ranged values, given as objects, which this string-only codec cannot decode.
         */
        static final MapCodec<BlockStateProperty> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(BlockStateProperty::block),
                Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("properties", Map.of()).forGetter(BlockStateProperty::properties)
        ).apply(i, BlockStateProperty::new));

        @Override public LootItemConditionType getType() { return BLOCK_STATE_PROPERTY; }

        @Override public boolean test(LootContext context) {
            BlockState state = context.getParamOrNull(LootContextParams.BLOCK_STATE);
            if (state == null || !state.is(block)) return false;
            for (Map.Entry<String, String> want : properties.entrySet()) {
                if (!state.getValues().entrySet().stream().anyMatch(e -> e.getKey().getName().equals(want.getKey())
                        && valueName(e.getKey(), e.getValue()).equals(want.getValue()))) return false;
            }
            return true;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
            return property.getName((T) value);
        }
    }
}
