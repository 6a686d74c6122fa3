/*
 * Handlers run at HIGHEST priority on both right-click and use-start, so the item's use is stopped
 * before lower-priority listeners act. Both teleport events are canceled as a second stop.
 * LAST_NOTICE maps a player's UUID to the game time of their last notice. It is written only on
 * the server and loses the entry at logout.
 */
package br.com.brivodex;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Blocks ender pearls and chorus fruit inside the dream: their use is canceled with a
 * throttled notice to the player, and their teleports are canceled too.
 */
@EventBusSubscriber(modid = "last_seen")
public final class DreamItemGuard {
    private static final Map<UUID, Long> LAST_NOTICE = new ConcurrentHashMap<>();

    private DreamItemGuard() {
    }

    static boolean inDream(Entity entity) {
        // Only the dream LEVEL counts; OLD_WORLD_LEVEL is not guarded.
        return entity.level().dimension().equals(DreamDimension.LEVEL);
    }

    static boolean blockedItem(ItemStack stack) {
        return stack.is(Items.ENDER_PEARL) || stack.is(Items.CHORUS_FRUIT);
    }

    private static void notice(Player player) {
        // Client-side calls return here, so the message and the map update happen only on the
        // server.
        if (player.level().isClientSide) {
            return;
        }
        long now = player.level().getGameTime();
        Long last = LAST_NOTICE.get(player.getUUID());
        // At most one notice per 40 ticks, unless the game time went backwards.
        if (last != null && now - last < 40L && now >= last) {
            return;
        }
        LAST_NOTICE.put(player.getUUID(), now);
        player.displayClientMessage(Component.translatable("message.last_seen.no_effect_here"), true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_NOTICE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!inDream(event.getEntity()) || !blockedItem(event.getItemStack())) {
            return;
        }
        event.setCanceled(true);
        notice(event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseStart(LivingEntityUseItemEvent.Start event) {
        // Checks the item actually being used rather than the right-clicked stack, and only for
        // players.
        if (event.getEntity() instanceof Player player && inDream(player) && blockedItem(event.getItem())) {
            event.setCanceled(true);
            notice(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPearlTeleport(EntityTeleportEvent.EnderPearl event) {
        // Only the teleporting entity's current dimension is checked, not where the pearl was
        // thrown.
        if (inDream(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onChorusTeleport(EntityTeleportEvent.ChorusFruit event) {
        if (inDream(event.getEntity())) {
            event.setCanceled(true);
        }
    }

}
