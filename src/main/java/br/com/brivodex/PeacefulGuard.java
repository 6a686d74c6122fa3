/*
 * Once every 20 server ticks, looks for a peaceful world with living, non-spectator players in the
 * old world, and raises the difficulty if it finds one. The tick handler calls check(server),
 * which uses MindApi::sanity as the sanity source. The two-argument check takes that source as a
 * parameter and picks hard or normal from the lowest sanity among those players. After a change,
 * each of those players gets one lightly garbled refusal line through Presence.send, then the
 * vanilla difficulty-changed message. The new difficulty is returned.
 */
package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Refuses peaceful difficulty while living players are in the old world:
// raises it to normal, or hard when the lowest sanity is below HARD_BELOW.
@EventBusSubscriber(modid = "last_seen")
public final class PeacefulGuard {
    /**
     * Strictly-below threshold: a lowest sanity of 39.9 gives HARD, while exactly 40 gives NORMAL.
     */
    static final float HARD_BELOW = 40f;
    private static final String[] LINES = {
            "no. not here.",
            "you dont get to make this easy",
            "i wont allow that",
            "not in my world",
    };

    private PeacefulGuard() {}

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // At the usual 20 ticks per second, this runs the check about once a second.
        if (server.getTickCount() % 20 == 0) {
            check(server);
        }
    }

    // Returns the difficulty that was set, or null when nothing was changed.
    static Difficulty check(MinecraftServer server) {
        return check(server, MindApi::sanity);
    }

    static Difficulty check(MinecraftServer server, ToDoubleFunction<ServerPlayer> sanity) {
        // Any setting other than peaceful returns at once, without scanning players, so the guard
        // only ever raises peaceful.
        if (server.getWorldData().getDifficulty() != Difficulty.PEACEFUL) {
            return null;
        }
        List<ServerPlayer> before = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only these players count; if none qualify, peaceful is left alone and null is
            // returned.
            if (player.isAlive() && !player.isSpectator()
                    && player.level().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)) {
                before.add(player);
            }
        }
        if (before.isEmpty()) {
            return null;
        }
        // Starting at Float.MAX_VALUE lets the first player's value always replace it. Each double
        // is narrowed to float; for sanities 55 and 38 the result is 38, which gives HARD.
        float lowest = Float.MAX_VALUE;
        for (ServerPlayer player : before) {
            lowest = (float) Math.min(lowest, sanity.applyAsDouble(player));
        }
        Difficulty next = lowest < HARD_BELOW ? Difficulty.HARD : Difficulty.NORMAL;
        // In vanilla, passing true applies the change even when the world's difficulty is locked.
        server.setDifficulty(next, true);

        // One line and one garble are drawn from the overworld random and shared by every affected
        // player.
        RandomSource random = server.overworld().getRandom();
        String text = Remnants.lightGarble(LINES[random.nextInt(LINES.length)], random);
        Component changed = Component.translatable(
                "commands.difficulty.success", next.getDisplayName()).withStyle(ChatFormatting.GRAY);
        for (ServerPlayer player : before) {
            Presence.send(player, CaedesName.prefix(player) + text);
            player.sendSystemMessage(changed);
        }
        return next;
    }
}
