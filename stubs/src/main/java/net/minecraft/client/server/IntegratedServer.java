// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.concurrent.Executor;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.WorldData;

// The server run inside the client process; the client reaches it through Minecraft.getSingleplayerServer().
public class IntegratedServer extends MinecraftServer implements Executor {
    public IntegratedServer(Path worldDir, WorldData worldData, RegistryAccess registryAccess) {
        super(worldDir, worldData, registryAccess);
    }

    // Single player with cheats on: the one player is the owner, an operator.
    @Override
    public int getProfilePermissions(GameProfile profile) {
        return 4;
    }
}
