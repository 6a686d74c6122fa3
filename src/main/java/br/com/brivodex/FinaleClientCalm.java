/*
 * Persists which single-player world was last marked calm, as one world folder name in a text file
 * under the game directory. calm compares the current world's folder name with the stored one.
 * remember rewrites the file only when the stored value would change. stored reads the file once
 * into a cache.
 */
package br.com.brivodex;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.storage.LevelResource;

final class FinaleClientCalm {
    /**
     * Null until the first read, then the trimmed file text, or empty if the file is missing or
     * unreadable.
     */
    private static String cached;

    private FinaleClientCalm() {}

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("last_seen_calm.txt");
    }

    static String currentWorld() {
        try {
            IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
            if (server == null) return null;
            Path root = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
            return root.getFileName() == null ? null : root.getFileName().toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String stored() {
        if (cached == null) {
            try { cached = Files.exists(file()) ? Files.readString(file()).trim() : ""; }
            catch (Exception ignored) { cached = ""; }
        }
        return cached;
    }

    /** Memória persistente de calma: verdadeiro se este mundo foi marcado como calmo
     *  (guardado em arquivo, sobrevive a reinícios). */
    static boolean calm() {
        String world = currentWorld();
        return world != null && !world.isEmpty() && world.equals(stored());
    }

    static void remember(boolean calm) {
        String world = currentWorld();
        if (world == null) return;

        // Setting calm stores this world. Clearing empties the file only if it names this world;
        // otherwise another world's entry is kept.
        String value = calm ? world
                : world.equals(stored()) ? "" : stored();
        if (value.equals(stored())) return;

        cached = value;
        try { Files.writeString(file(), value); } catch (Exception ignored) {}
    }
}
