/*
 * Cancels every ItemEntity that joins a level while depth is above zero. enter and exit nest as a
 * counter, and exit never goes below zero, so an unmatched exit is ignored.
 */
package br.com.brivodex;

import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Enquanto a guarda esta aberta (enter/exit aninhados), nenhum ItemEntity
 * entra no mundo.
 */
@EventBusSubscriber(modid = "last_seen")
final class NoDropGuard {
    private static int depth;

    private NoDropGuard() {}

    static void enter() { depth++; }

    static void exit() { if (depth > 0) depth--; }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (depth > 0 && event.getEntity() instanceof ItemEntity)
            event.setCanceled(true);
    }
}
