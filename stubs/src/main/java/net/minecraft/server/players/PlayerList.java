// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.slf4j.LoggerFactory;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return playersByUUID.get(id);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public int getViewDistance() {
        // This stub always returns 10, while the game returns the view distance the server is
        // configured with.
        return 10;
    }

    private Path playerFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.ROOT).resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    // A returning player is read back from <world>/playerdata, into the level it was saved in.
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        Path file = playerFile(player);
        if (Files.isRegularFile(file)) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))));
                if (level != null) {
                    player.setLevel(level);
                    player.gameMode.setLevel(level);
                }
                player.load(tag);
            } catch (IOException | RuntimeException e) {
                LoggerFactory.getLogger(PlayerList.class).error("Cannot read player data {}: {}", file, e.toString());
            }
        }
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.serverLevel().addFreshEntity(player);
        // Only the join message and the login event go out here; the game also sends the joining
        // client its login, player info and world packets, which this stub never sends.
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        PlayerAdvancements progress = advancements.remove(player.getUUID());
        if (progress != null) progress.save();
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
    }

    // The dead (or returning) player is replaced by a new one at its respawn point, with what restoreFrom keeps.
    public ServerPlayer respawn(ServerPlayer old, boolean keepInventory, Entity.RemovalReason reason) {
        players.remove(old);
        old.remove(reason);
        // No respawn or position packets are sent to the client in this stub, unlike the game,
        // which tells the client about its new level and position.
        DimensionTransition to = old.findRespawnPositionAndUseSpawnBlock(keepInventory, DimensionTransition.DO_NOTHING);
        ServerPlayer fresh = new ServerPlayer(server, to.newLevel(), old.getGameProfile(), ClientInformation.createDefault());
        fresh.connection = old.connection;
        if (fresh.connection != null) fresh.connection.player = fresh;
        fresh.restoreFrom(old, keepInventory);
        fresh.setId(old.getId());
        fresh.moveTo(to.pos().x, to.pos().y, to.pos().z, to.yRot(), to.xRot());
        to.newLevel().addFreshEntity(fresh);
        players.add(fresh);
        playersByUUID.put(fresh.getUUID(), fresh);
        PlayerAdvancements progress = advancements.get(fresh.getUUID());
        if (progress != null) progress.setPlayer(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, reason == Entity.RemovalReason.CHANGED_DIMENSION));
        return fresh;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : List.copyOf(players)) {
            if (overlay) player.displayClientMessage(message, true);
            else player.sendSystemMessage(message);
        }
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(server.getAdvancements(),
                server.getWorldPath(LevelResource.ROOT).resolve("advancements").resolve(id + ".json"), player));
    }

    private void save(ServerPlayer player) {
        try {
            Files.createDirectories(playerFile(player).getParent());
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), playerFile(player));
        } catch (IOException e) {
            // A failed save throws here; the game logs a warning for a player file it cannot write
            // and goes on.
            throw new UncheckedIOException(e);
        }
    }

    public void saveAll() {
        players.forEach(this::save);
        advancements.values().forEach(PlayerAdvancements::save);
    }
}
