/*
 * Blocks players from interacting with or riding corrupted remnant entities. It cancels both kinds
 * of server-side entity interaction with a FAIL result, and cancels any mount where a corrupted
 * player is either the rider or the ridden.
 */
package br.com.brivodex;

import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A corrupted remnant can't be interacted with or ridden. Server-side interactions with it are
 * cancelled, and mounting is refused from either side.
 */
@EventBusSubscriber(modid = "last_seen")
public final class RemnantGuard {
    private RemnantGuard() {
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        // Only the server side is cancelled; on the client the event runs unchanged.
        if (!event.getLevel().isClientSide && event.getTarget() instanceof CorruptedPlayer) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!event.getLevel().isClientSide && event.getTarget() instanceof CorruptedPlayer) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public static void mount(EntityMountEvent event) {
        // Dismounting is not blocked, because only events where isMounting is true are cancelled.
        if (event.isMounting()
                && (event.getEntityMounting() instanceof CorruptedPlayer
                || event.getEntityBeingMounted() instanceof CorruptedPlayer)) {
            event.setCanceled(true);
        }
    }
}
