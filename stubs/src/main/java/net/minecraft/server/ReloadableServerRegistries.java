// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.server;

import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;
import org.slf4j.LoggerFactory;

public class ReloadableServerRegistries {
    // Loot tables read from data/<namespace>/loot_table/**.json.
    public static class Holder {
        private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();

        public Holder() {
            ResourceManager.SERVER_DATA.listResources("loot_table", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
                String path = file.getPath();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring(11, path.length() - 5));
                try (Reader reader = res.openAsReader()) {
                    LootTable table = LootTable.fromJson(JsonParser.parseReader(reader).getAsJsonObject());
                    table.setLootTableId(id);
                    lootTables.put(id, table);
                } catch (Exception e) {
                    LoggerFactory.getLogger(ReloadableServerRegistries.class).error("Skipping loot table {}: {}", id, e.toString());
                }
            });
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            // Vanilla tables are not carried: an absent one rolls nothing but keeps its id, so modifiers still see it.
            return lootTables.computeIfAbsent(key.location(), id -> {
                LootTable table = new LootTable(java.util.List.of());
                table.setLootTableId(id);
                return table;
            });
        }
    }
}
