// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import io.netty.channel.embedded.EmbeddedChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

// One running test: its level, the origin its relative positions start from, its tick, timed steps and result.
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final Map<Long, List<Runnable>> scheduled = new TreeMap<>();
    final List<ServerPlayer> mockPlayers = new ArrayList<>();
    private long tick;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * Adds the relative position to the origin unrotated; the game also turns it by the test's
     * rotation.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void succeed() {
        succeeded = true;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public long getTick() {
        return tick;
    }

    // Tick times count from the test's start (the tick its method ran is 0).
    public void runAtTickTime(long tickTime, Runnable task) {
        scheduled.computeIfAbsent(tickTime, t -> new ArrayList<>()).add(task);
    }

    // Advances the test by one tick and runs what was scheduled for it.
    public void tick() {
        tick++;
        List<Runnable> due = scheduled.remove(tick);
        if (due != null) due.forEach(Runnable::run);
    }

    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"),
                ClientInformation.createDefault()) {
            @Override
            public boolean isSpectator() {
                return false;
            }

            @Override
            public boolean isCreative() {
                return true;
            }
        };
        level.getServer().getPlayerList().placeNewPlayer(new Connection(new EmbeddedChannel()), player);
        mockPlayers.add(player);
        return player;
    }

    public Player makeMockPlayer(GameType gameType) {
        // Built at the test origin; the game places its mock player at BlockPos.ZERO.
        return new Player(level, origin, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean isSpectator() {
                return gameType == GameType.SPECTATOR;
            }

            @Override
            public boolean isCreative() {
                return gameType == GameType.CREATIVE;
            }
        };
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos relative) {
        E mob = type.create(level);
        if (mob == null) throw new GameTestAssertException("Could not create " + type);
        BlockPos pos = absolutePos(relative);
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        // Disables AI with the no-AI flag; the game's spawnWithNoFreeWill instead clears the mob's
        // goals and brain behaviors.
        mob.setNoAi(true);
        level.addFreshEntity(mob);
        return mob;
    }
}
