package br.com.brivodex;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Acesso às conquistas do mod: cada uma é concluída pelo critério fixo
 * "done".
 */
public final class LastSeenAdvancements {
    public static final String CRITERION = "done";

    private LastSeenAdvancements() {}

    public static ResourceLocation id(String path) {
        // The namespace is always last_seen. The path must be a valid resource path, or this
        // throws.
        return ResourceLocation.fromNamespaceAndPath(LastSeen.ID, path);
    }

    /** Concede a conquista `last_seen:<path>` ao `player`. Não faz nada se
     * ela já foi concluída ou se não existe. */
    public static void grant(ServerPlayer player, String path) {
        if (player == null || player.getServer() == null) return;
        AdvancementHolder holder = player.getServer().getAdvancements()
                .get(id(path));
        if (holder == null) return;
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
        if (progress.isDone()) return;
        // Only the criterion named "done" is awarded, so an advancement defined with any other
        // criterion is never completed here.
        player.getAdvancements().award(holder, CRITERION);
    }

    /** Se o jogador já concluiu a conquista `last_seen:<path>`. */
    public static boolean has(ServerPlayer player, String path) {
        // Unlike grant, this does not accept a null player.
        if (player.getServer() == null) return false;
        AdvancementHolder holder = player.getServer().getAdvancements().get(id(path));
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }
}
