// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

// Uses the item on the client player and, as the packet would, on its server player in the same process.
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    @Nullable
    private ServerPlayer serverPlayer(Player player) {
        return minecraft.getSingleplayerServer() == null ? null
                : minecraft.getSingleplayerServer().getPlayerList().getPlayer(player.getUUID());
    }

    public void useItem(Player player, InteractionHand hand) {
        ServerPlayer server = serverPlayer(player);
        if (server != null) server.getItemInHand(hand).getItem().use(server.level(), server, hand);
        player.getItemInHand(hand).getItem().use(player.level(), player, hand);
    }

    public void releaseUsingItem(Player player) {
        ServerPlayer server = serverPlayer(player);
        if (server != null) server.releaseUsingItem();
        player.releaseUsingItem();
    }
}
