/*
 * Keeps the dream from being harmed or left through ordinary play. Each handler first checks that
 * the player is in a dream; some also read the dream's saved state from DreamSavedData. Doors are
 * locked in the OUTSIDE and ROOM variants. In any non-story dream, only doors, gates, trapdoors,
 * buttons, levers and beds can be used. Minecarts, except the current SERVER run's own cart, and
 * boats are refused. Damage and death are capped so the dreamer stays alive.
 */
package br.com.brivodex;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Guardrails while the dream flavour differs from the story scene. */
@EventBusSubscriber(modid = "last_seen")
public final class DreamVariantGuard {
    private DreamVariantGuard() {}

    /** Doors stay locked in the outside and room dream variants. */
    static boolean locksDoors(DreamKind kind) {
        // Only these two kinds lock doors; every other kind, the story dream included, leaves them
        // usable.
        return kind == DreamKind.OUTSIDE || kind == DreamKind.ROOM;
    }

    static boolean inVarietyDream(Player player) {
        // Client-side players and players outside a dream always count as not in a variety dream.
        if (!(player instanceof ServerPlayer dreamer) || !DreamItemGuard.inDream(dreamer)) {
            return false;
        }
        DreamSavedData.PlayerDream state = DreamSavedData.get(dreamer.server).player(dreamer.getUUID());
        // The dream must still be active and its kind must not be a story one. An active story
        // dream therefore returns false here.
        return state.active() && !state.dreamKind().story();
    }

    static boolean harmlessBlock(net.minecraft.world.level.block.state.BlockState state) {
        Block block = state.getBlock();
        // Doors count as harmless here, so onUseBlock lets them through; onDoor is what locks them
        // in OUTSIDE and ROOM dreams.
        return block instanceof DoorBlock || block instanceof FenceGateBlock
                || block instanceof TrapDoorBlock || block instanceof ButtonBlock
                || block instanceof LeverBlock || state.is(BlockTags.BEDS);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDoor(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !DreamItemGuard.inDream(player)) {
            return;
        }
        var state = DreamSavedData.get(player.server).player(player.getUUID());
        // An inactive dream, or a kind other than OUTSIDE or ROOM, leaves the door alone.
        if (!state.active() || !locksDoors(state.dreamKind())) {
            return;
        }
        BlockState block = event.getLevel().getBlockState(event.getPos());
        if (!(block.getBlock() instanceof DoorBlock)) {
            return;
        }
        event.setCanceled(true);
        // SUCCESS rather than FAIL, so the click counts as handled while the message and
        // locked-chest sound stand in for the door opening.
        event.setCancellationResult(InteractionResult.SUCCESS);
        player.displayClientMessage(Component.translatable("message.last_seen.dream.locked"), true);
        player.serverLevel().playSound(null, event.getPos(), SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 0.8F, 0.8F);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!inVarietyDream(event.getEntity())) {
            return;
        }
        BlockState state = event.getLevel().getBlockState(event.getPos());
        // Any block outside the harmless set, such as a chest or crafting table, is blocked with
        // FAIL below.
        if (harmlessBlock(state)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (event.getEntity() != null && DreamItemGuard.inDream(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityUse(PlayerInteractEvent.EntityInteract event) {
        if (!DreamItemGuard.inDream(event.getEntity())) return;
        // The client does not cancel its own click on a minecart standing in a SERVER-kind area.
        // The server then decides whether it is the run's cart.
        if (event.getLevel().isClientSide && event.getTarget() instanceof Minecart
                && DreamKind.atPosition(event.getTarget().getX(), event.getTarget().getZ()) == DreamKind.SERVER) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            DreamVariants.Run run = DreamVariants.run(player);
            // The current SERVER run's own cart may be used until its finale begins. After that,
            // the general minecart block below applies to it as well.
            if (run != null && run.kind == DreamKind.SERVER && !run.finale
                    && event.getTarget().getUUID().equals(run.cart)) return;
        }
        // Any minecart is blocked in any dream. Any other entity is blocked only in a non-story
        // dream.
        if (event.getTarget() instanceof AbstractMinecart || inVarietyDream(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBoat(PlayerInteractEvent.RightClickItem event) {
        if (!DreamItemGuard.inDream(event.getEntity()) || !isBoat(event.getItemStack())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    static boolean isBoat(ItemStack stack) {
        return stack.getItem() instanceof BoatItem || stack.getItem() instanceof OldBoatItem;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !DreamItemGuard.inDream(player)) return;
        float health = player.getHealth() + player.getAbsorptionAmount();
        // Hits smaller than health plus absorption pass unchanged.
        if (event.getAmount() < health) return;
        // Leaves one point: with health 6 and absorption 2, a hit of 10 becomes 7. If health plus
        // absorption is 1 or less, the hit becomes 0.
        event.setAmount(Math.max(0.0F, health - 1.0F));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !DreamItemGuard.inDream(player)) return;
        event.setCanceled(true);
        // Death is cancelled, and health is raised to at least 1 so the player is not left at
        // zero.
        player.setHealth(Math.max(1.0F, player.getHealth()));
    }
}
