// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

// One player's progress, kept in <world>/advancements/<uuid>.json as {id: [done criteria]}.
public class PlayerAdvancements {
    private final Path file;
    private ServerPlayer player;
    private final Map<ResourceLocation, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(ServerAdvancementManager manager, Path file, ServerPlayer player) {
        this.file = file;
        this.player = player;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> {
                    AdvancementHolder holder = manager.get(ResourceLocation.parse(e.getKey()));
                    if (holder != null) for (JsonElement c : e.getValue().getAsJsonArray()) getOrStartProgress(holder).grantProgress(c.getAsString());
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder.id(), id -> new AdvancementProgress(holder.value().requirements()));
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        // Unlike the game, no rewards are granted, no progress is sent to the client, the
        // announceAdvancements rule is not checked, and the task message key is used whatever the
        // advancement's frame.
        if (!wasDone && p.isDone() && holder.value().announceChat() && holder.value().title().isPresent())
            player.server.getPlayerList().broadcastSystemMessage(Component.translatable("chat.type.advancement.task",
                    player.getDisplayName(), holder.value().title().get()), false);
        return true;
    }

    public void save() {
        JsonObject json = new JsonObject();
        progress.forEach((id, p) -> {
            if (p.getCompletedCriteria().isEmpty()) return;
            JsonArray done = new JsonArray();
            p.getCompletedCriteria().forEach(done::add);
            json.add(id.toString(), done);
        });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
