/*
 * Stops right-click bed use in the dream dimension and in old worlds, and shows a message instead.
 * Outside the dream, holding the activator relic in the hand that clicked lets normal handling
 * continue; in the dream the relic is ignored. Each main-hand use in the dream grants the
 * already_asleep advancement.
 */
package br.com.brivodex;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "last_seen")
public final class OldBedGuard {
    public static final String MESSAGE = "You can't escape from here.";
    public static final String DREAM_MESSAGE = "You can't sleep. You're already asleep... aren't you?";

    private OldBedGuard() {
    }

    /**
     * HIGH priority lets this run before default-priority listeners see the click.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBedUse(final PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        boolean inDream = event.getLevel() instanceof Level level
            && level.dimension().equals(DreamDirector.DREAM_LEVEL);
        if (!inDream && !OldBlocks.isOldWorld(event.getLevel())) {
            return;
        }

        var state = event.getLevel().getBlockState(event.getPos());
        if (!state.is(BlockTags.BEDS)) {
            return;
        }

        boolean holdsRelicMain = player.getMainHandItem().is(ForgotItems.ACTIVATOR.get());
        boolean holdsRelicOff = player.getOffhandItem().is(ForgotItems.ACTIVATOR.get());
        boolean holdsRelicInUsedHand = event.getHand() == InteractionHand.MAIN_HAND
            ? holdsRelicMain : holdsRelicOff;
        // Fora do sonho a reliquia na mao usada libera a cama; no sonho nao.
        if (!inDream && holdsRelicInUsedHand) {
            return;
        }

        // If the relic is only in the offhand, the main-hand click is cancelled with PASS, so the
        // offhand click follows and is let through by the relic check above.
        if (!inDream && event.getHand() == InteractionHand.MAIN_HAND && holdsRelicOff) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.PASS);
            return;
        }

        // Sneaking with any item in either hand is left to normal handling.
        if (player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty())) {
            return;
        }

        event.setCanceled(true);
        // Reports success on both sides so the click counts as handled and nothing further runs
        // for it.
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
        // The message is sent only for the main-hand click on the server, so each click shows it
        // once.
        if (player instanceof ServerPlayer serverPlayer && event.getHand() == InteractionHand.MAIN_HAND) {
            serverPlayer.displayClientMessage(Component.literal(inDream ? DREAM_MESSAGE : MESSAGE), true);
            if (inDream) LastSeenAdvancements.grant(serverPlayer, "already_asleep");
        }
    }
}
