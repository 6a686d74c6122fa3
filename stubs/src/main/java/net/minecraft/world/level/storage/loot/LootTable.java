// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.CommonHooks;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;
    private ResourceLocation lootTableId;

    public LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    public List<Pool> pools() {
        return pools;
    }

    public void setLootTableId(ResourceLocation id) {
        if (lootTableId == null) lootTableId = id;
    }

    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        for (Pool pool : pools) pool.addRandomItems(context, output);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        getRandomItemsRaw(context, out::add);
        return CommonHooks.modifyLoot(lootTableId, out, context);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(new LootContext.Builder(params).create(Optional.ofNullable(lootTableId)));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(new LootContext.Builder(params).withOptionalRandomSeed(seed).create(Optional.ofNullable(lootTableId)));
    }

    // Puts the rolled stacks into free slots of the container, in order.
    public void fill(Container container, LootParams params, long seed) {
        // The game shuffles the stacks and scatters them over random empty slots, splitting some;
        // here they go into the lowest empty slots in roll order, and stacks past the last free
        // slot are dropped.
        List<ItemStack> items = getRandomItems(params, seed);
        int slot = 0;
        for (ItemStack stack : items) {
            while (slot < container.getContainerSize() && !container.getItem(slot).isEmpty()) slot++;
            if (slot >= container.getContainerSize()) break;
            container.setItem(slot++, stack);
        }
    }

    // A pool rolls only when its conditions pass; each roll picks by weight among the entries whose conditions pass.
    public record Pool(int minRolls, int maxRolls, List<Entry> entries, List<LootItemCondition> conditions) {
        void addRandomItems(LootContext context, Consumer<ItemStack> output) {
            RandomSource random = context.getRandom();
            if (!allPass(conditions, context)) return;
            // Luck is ignored here, whereas the game adds bonus rolls scaled by luck and adjusts
            // each entry's weight by its quality and luck.
            int rolls = minRolls + (maxRolls > minRolls ? random.nextInt(maxRolls - minRolls + 1) : 0);
            for (int r = 0; r < rolls; r++) {
                List<Entry> open = new ArrayList<>();
                int total = 0;
                for (Entry e : entries) {
                    if (allPass(e.conditions(), context)) {
                        open.add(e);
                        total += e.weight();
                    }
                }
                if (total <= 0) continue;
                int pick = random.nextInt(total);
                for (Entry e : open) {
                    pick -= e.weight();
                    if (pick < 0) {
                        e.create(random).ifPresent(output);
                        break;
                    }
                }
            }
        }
    }

    private static boolean allPass(List<LootItemCondition> conditions, LootContext context) {
        for (LootItemCondition c : conditions) if (!c.test(context)) return false;
        return true;
    }

    // An item entry (item null for an empty entry) with a count range and components to set.
    public record Entry(Item item, int weight, int minCount, int maxCount, Map<DataComponentType<?>, Object> components, List<LootItemCondition> conditions) {
        Optional<ItemStack> create(RandomSource random) {
            if (item == null) return Optional.empty();
            ItemStack stack = new ItemStack(item, minCount + (maxCount > minCount ? random.nextInt(maxCount - minCount + 1) : 0));
            components.forEach((type, value) -> set(stack, type, value));
            return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
        }

        @SuppressWarnings("unchecked")
        private static <T> void set(ItemStack stack, DataComponentType<T> type, Object value) {
            stack.set(type, (T) value);
        }
    }

    // Reads the vanilla JSON shape: pools of item/empty entries with set_count and set_components; conditions decode
    // through the loot condition type registry.
    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement p : json.getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                int[] rolls = range(pool.get("rolls"), 1);
                List<Entry> entries = new ArrayList<>();
                for (JsonElement e : pool.getAsJsonArray("entries")) entries.add(entry(e.getAsJsonObject()));
                pools.add(new Pool(rolls[0], rolls[1], List.copyOf(entries), conditions(pool)));
            }
        }
        return new LootTable(List.copyOf(pools));
    }

    private static Entry entry(JsonObject e) {
        String type = e.has("type") ? e.get("type").getAsString() : "";
        int weight = e.has("weight") ? e.get("weight").getAsInt() : 1;
        // Only entries whose type ends in item produce a stack; tag, nested-table and composite
        // entries, which the game expands, become empty entries here.
        Item item = type.endsWith("item") ? BuiltInRegistries.ITEM.get(ResourceLocation.parse(e.get("name").getAsString())) : null;
        int[] count = {1, 1};
        Map<DataComponentType<?>, Object> components = new java.util.LinkedHashMap<>();
        if (e.has("functions")) {
            for (JsonElement f : e.getAsJsonArray("functions")) {
                JsonObject fn = f.getAsJsonObject();
                String name = fn.get("function").getAsString();
                // Functions other than these two are skipped silently, where the game applies
                // every item function it knows.
                if (name.endsWith("set_count")) count = range(fn.get("count"), 1);
                else if (name.endsWith("set_components")) {
                    for (Map.Entry<String, JsonElement> c : fn.getAsJsonObject("components").entrySet()) {
                        DataComponentType<?> t = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(c.getKey()));
                        if (t != null && t.codec() != null) t.codec().parse(JsonOps.INSTANCE, c.getValue()).result().ifPresent(v -> components.put(t, v));
                    }
                }
            }
        }
        return new Entry(item, weight, count[0], count[1], Map.copyOf(components), conditions(e));
    }

    private static List<LootItemCondition> conditions(JsonObject json) {
        if (!json.has("conditions")) return List.of();
        return LootItemCondition.DIRECT_CODEC.listOf().parse(JsonOps.INSTANCE, json.get("conditions"))
                .getOrThrow(message -> new IllegalArgumentException("Bad loot conditions: " + message));
    }

    private static int[] range(JsonElement json, int fallback) {
        if (json == null) return new int[] {fallback, fallback};
        if (json.isJsonPrimitive()) {
            // Only a constant and a min/max object are read; the game also accepts binomial and
            // other number providers.
            int n = (int) json.getAsFloat();
            return new int[] {n, n};
        }
        JsonObject o = json.getAsJsonObject();
        return new int[] {(int) o.get("min").getAsFloat(), (int) o.get("max").getAsFloat()};
    }
}
