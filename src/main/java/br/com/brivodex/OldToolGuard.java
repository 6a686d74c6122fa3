/*
 * Makes foreign tools and weapons useless to survival and adventure players in the old world by
 * handling NeoForge player events at HIGHEST priority. Each handler calls blocked with the
 * relevant stack: the main hand for breaking, harvesting and attacking, and the event's own stack
 * for item use and interaction. It then cancels or neutralises the action. All handlers except the
 * harvest check also call notice, which rate-limits the action-bar message for each player through
 * LAST_NOTICE, and onLogout removes the departed player's entry.
 */
package br.com.brivodex;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Apaga a função (velocidade, colheita, uso) das ferramentas e armas que não são
 * deste mundo. O item segue no inventário; o jogador só não pode mais usá-lo, e o
 * aviso acima da hotbar explica isso. */
@EventBusSubscriber(modid = "last_seen")
public final class OldToolGuard {
    /**
     * Holds the game time at which each player, keyed by UUID, last saw the notice. Entries are
     * removed on logout.
     */
    private static final Map<UUID, Long> LAST_NOTICE = new ConcurrentHashMap<>();

    private OldToolGuard() {
    }

    /** Ferramentas e armas de fora do mod não têm uso no mundo velho. */
    public static boolean blocked(Player player, ItemStack stack) {
        // Creative and spectator players, and any level outside the old world, are never blocked,
        // so every handler does nothing there.
        if (player.isCreative() || player.isSpectator() || !OldBlocks.isOldWorld(player.level())) {
            return false;
        }
        Item item = stack.getItem();
        // Escopo: só ferramentas e armas. Comida, projéteis, poções, blocos e decoração
        // nunca são tocados.
        boolean tool = stack.has(DataComponents.TOOL)
                || item instanceof TieredItem
                || item instanceof DiggerItem
                || item instanceof SwordItem
                || item instanceof ShearsItem
                || item instanceof ProjectileWeaponItem
                || item instanceof TridentItem
                || item instanceof MaceItem
                || item instanceof FlintAndSteelItem
                || item instanceof FishingRodItem
                || item instanceof BrushItem;
        // Both conditions must hold, so a last_seen tool passes and a foreign non-tool item is
        // never blocked.
        return tool && foreign(item);
    }

    public static boolean foreign(Item item) {
        // Only the registry namespace is compared: anything registered under last_seen is native,
        // and vanilla or other mods' items are foreign.
        return !"last_seen".equals(BuiltInRegistries.ITEM.getKey(item).getNamespace());
    }

    /** No máximo um aviso a cada 2s (40 ticks), para não encher a tela se o jogador persistir. */
    private static void notice(Player player) {
        // Only the server shows the message and records the timestamp, so the client copy of an
        // event never writes to LAST_NOTICE.
        if (player.level().isClientSide()) {
            return;
        }
        long now = player.level().getGameTime();
        Long last = LAST_NOTICE.get(player.getUUID());
        // With last = 100, now = 130 is skipped because 30 < 40, while now = 140 shows the message
        // and stores 140. The now >= last term lets the message through at once if game time is
        // lower than the stored value.
        if (last != null && now - last < 40 && now >= last) {
            return;
        }
        LAST_NOTICE.put(player.getUUID(), now);
        player.displayClientMessage(Component.translatable("message.last_seen.tool_useless"), true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_NOTICE.remove(event.getEntity().getUUID());
    }

    /** Velocidade de mineração zero: nenhuma quebra é possível. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!blocked(event.getEntity(), event.getEntity().getMainHandItem())) {
            return;
        }
        // Cancelling in addition to zeroing the speed means later listeners that don't receive
        // cancelled events can't raise it again.
        event.setNewSpeed(0.0F);
        event.setCanceled(true);
        notice(event.getEntity());
    }

    /** Sem colheita com a ferramenta bloqueada. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        if (blocked(event.getEntity(), event.getEntity().getMainHandItem())) {
            // Only the drop is denied here; the message comes from the break-speed and break
            // handlers instead.
            event.setCanHarvest(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!blocked(event.getPlayer(), event.getPlayer().getMainHandItem())) {
            return;
        }
        // A second guard at the moment of breaking: cancelling leaves the block in place even if
        // break progress was reached.
        event.setCanceled(true);
        notice(event.getPlayer());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(AttackEntityEvent event) {
        if (!blocked(event.getEntity(), event.getEntity().getMainHandItem())) {
            return;
        }
        event.setCanceled(true);
        notice(event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseStart(LivingEntityUseItemEvent.Start event) {
        // Item use can start for any living entity, but blocked needs a Player for its game-mode
        // checks, so non-players are ignored.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (blocked(player, event.getItem())) {
            event.setCanceled(true);
            notice(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (blocked(event.getEntity(), event.getItemStack())) {
            event.setCanceled(true);
            notice(event.getEntity());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (blocked(event.getEntity(), event.getItemStack())) {
            // Only the item's use is denied, and the event is not cancelled, so the block's own
            // interaction still happens.
            event.setUseItem(TriState.FALSE);
            notice(event.getEntity());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Among entity interactions only shears are checked. The HIGHEST priority puts this ahead
        // of the HIGH shearing handler in OldWoolDrops on the same event.
        if (event.getItemStack().getItem() instanceof ShearsItem
                && blocked(event.getEntity(), event.getItemStack())) {
            event.setCanceled(true);
            notice(event.getEntity());
        }
    }
}
