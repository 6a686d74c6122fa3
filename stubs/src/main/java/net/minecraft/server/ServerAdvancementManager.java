// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.LoggerFactory;

// Advancements read from data/<namespace>/advancement/**.json on the classpath.
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        ResourceManager.SERVER_DATA.listResources("advancement", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring("advancement/".length(), path.length() - 5));
            try (Reader reader = res.openAsReader()) {
                advancements.put(id, new AdvancementHolder(id, parse(JsonParser.parseReader(reader).getAsJsonObject())));
            } catch (Exception e) {
                LoggerFactory.getLogger(ServerAdvancementManager.class).error("Skipping advancement {}: {}", id, e.toString());
            }
        });
    }

    /**
     * Only requirements, parent, title and chat announcement are read: criteria triggers, rewards
     * and frame are not, so no game event completes a criterion, and a missing parent is not
     * checked, unlike the game.
     */
    private static Advancement parse(JsonObject json) {
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements"))
                requirements.add(group.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList());
        } else if (json.has("criteria")) {
            for (String name : json.getAsJsonObject("criteria").keySet()) requirements.add(List.of(name));
        }
        JsonObject display = json.has("display") ? json.getAsJsonObject("display") : null;
        Optional<Component> title = display != null && display.has("title") ? Optional.of(component(display.get("title"))) : Optional.empty();
        boolean announce = display != null && (!display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean());
        Optional<ResourceLocation> parent = json.has("parent") ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        return new Advancement(parent, title, announce, requirements);
    }

    // Text components in their JSON form: a string, {"text": ...} or {"translate": ..., "with": [...]}.
    private static Component component(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        if (!o.has("translate")) return Component.literal(o.has("text") ? o.get("text").getAsString() : "");
        JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
        Object[] args = with.asList().stream().map(ServerAdvancementManager::component).toArray();
        return Component.translatable(o.get("translate").getAsString(), args);
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
