// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    public void add(RecipeHolder<?> holder) {
        byName.put(holder.id(), holder);
    }

    public void replaceRecipes(Iterable<RecipeHolder<?>> holders) {
        byName.clear();
        holders.forEach(this::add);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> h : byName.values()) if (h.value().getType() == type) out.add((RecipeHolder<T>) h);
        return out;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // This goes straight to matching even when every slot of the input is empty, while the
        // game returns no recipe for an empty input.
        for (RecipeHolder<T> h : this.<I, T>getAllRecipesFor(type)) if (h.value().matches(input, level)) return Optional.of(h);
        return Optional.empty();
    }

    // Reads the shaped and shapeless crafting forms of data/<ns>/recipe/*.json.
    public static Optional<RecipeHolder<?>> fromJson(ResourceLocation id, JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "";
        JsonObject r = json.getAsJsonObject("result");
        if (r == null) return Optional.empty();
        ItemStack result = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(r.get("id").getAsString())),
                r.has("count") ? r.get("count").getAsInt() : 1);
        List<Ingredient> ingredients = new ArrayList<>();
        if (type.endsWith("crafting_shaped")) {
            JsonArray pattern = json.getAsJsonArray("pattern");
            JsonObject key = json.getAsJsonObject("key");
            int height = pattern.size(), width = 0;
            // Short rows are padded with spaces to the longest, and blank edge rows or columns are
            // kept. The game rejects rows of unequal width and trims blank edges, so here a
            // pattern with a blank border never matches the trimmed crafting input.
            for (var row : pattern) width = Math.max(width, row.getAsString().length());
            for (var row : pattern) {
                String line = row.getAsString();
                for (int x = 0; x < width; x++) {
                    char c = x < line.length() ? line.charAt(x) : ' ';
                    ingredients.add(c == ' ' ? Ingredient.EMPTY : Ingredient.fromJson(key.get(String.valueOf(c))));
                }
            }
            return Optional.of(new RecipeHolder<>(id, new ShapedRecipe(width, height, List.copyOf(ingredients), result)));
        }
        if (type.endsWith("smelting")) {
            return Optional.of(new RecipeHolder<>(id, new SmeltingRecipe(Ingredient.fromJson(json.get("ingredient")), result,
                    json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                    json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200)));
        }
        if (type.endsWith("crafting_shapeless")) {
            for (var e : json.getAsJsonArray("ingredients")) ingredients.add(Ingredient.fromJson(e));
            return Optional.of(new RecipeHolder<>(id, new ShapelessRecipe(List.copyOf(ingredients), result)));
        }
        return Optional.empty();
    }
}
