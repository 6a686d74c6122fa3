// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

// Reads data/neoforge/loot_modifiers/global_loot_modifiers.json and the modifiers it lists, once, from the classpath.
public final class LootModifierManager {
    private static List<IGlobalLootModifier> modifiers;

    private LootModifierManager() {}

    public static synchronized List<IGlobalLootModifier> getAllLootMods() {
        // Loaded once on first call and then kept; unlike NeoForge's reload listener, data reloads
        // do not refresh it.
        if (modifiers == null) modifiers = load();
        return modifiers;
    }

    private static List<IGlobalLootModifier> load() {
        Map<ResourceLocation, Resource> files = ResourceManager.SERVER_DATA.listResources("loot_modifiers", id -> true);
        Set<ResourceLocation> entries = new LinkedHashSet<>();
        Resource list = files.get(ResourceLocation.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json"));
        if (list != null) {
            for (JsonElement entry : read(list).getAsJsonObject().getAsJsonArray("entries")) entries.add(ResourceLocation.parse(entry.getAsString()));
        }
        List<IGlobalLootModifier> out = new ArrayList<>();
        for (ResourceLocation id : entries) {
            Resource file = files.get(id.withPath("loot_modifiers/" + id.getPath() + ".json"));
            // A listed modifier that is absent or fails to parse throws here, where NeoForge logs
            // the error and skips it.
            if (file == null) throw new IllegalStateException("Missing loot modifier " + id);
            JsonObject json = read(file).getAsJsonObject();
            out.add(IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json)
                    .getOrThrow(message -> new IllegalStateException("Bad loot modifier " + id + ": " + message)));
        }
        return List.copyOf(out);
    }

    private static JsonElement read(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource.url(), e);
        }
    }
}
