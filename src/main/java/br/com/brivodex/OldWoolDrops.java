package br.com.brivodex;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * No mundo antigo e no sonho, ovelhas (tosquiadas ou mortas) dão a lã antiga da sua
 * cor; fora deles, ovelhas dão lã vanilla normalmente.
 */
@EventBusSubscriber(modid = "last_seen")
public final class OldWoolDrops {
    private OldWoolDrops() {
    }

    /**
     * Covers both the old world and the dream dimension.
     */
    private static boolean isRetro(Level level) {
        return level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL)
                || level.dimension().equals(DreamDimension.LEVEL);
    }

    /** A morte da ovelha passa por caminho separado da tesoura: troca a lã que o loot já rolou. */
    @SubscribeEvent
    public static void onSheepDrops(LivingDropsEvent event) {
        // Drops are rewritten in place after loot has rolled, keeping each stack's count.
        if (!(event.getEntity() instanceof Sheep sheep) || !isRetro(sheep.level())) {
            return;
        }
        for (ItemEntity drop : event.getDrops()) {
            convert(sheep, drop);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onShear(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Sheep sheep) || !isRetro(sheep.level())) {
            return;
        }
        ItemStack tool = event.getItemStack();
        // Other items and sheep not ready to be sheared fall through to vanilla handling.
        if (!(tool.getItem() instanceof ShearsItem) || !sheep.readyForShearing()) {
            return;
        }

        // Cancela a tosquia padrão e a refaz aqui, capturando os drops para trocar a lã
        // antes de soltá-los no mundo.
        event.setCanceled(true);
        // The client also gets success and stops here, so vanilla shearing never runs on either
        // side.
        event.setCancellationResult(InteractionResult.sidedSuccess(sheep.level().isClientSide()));
        if (sheep.level().isClientSide()) {
            return;
        }

        // The first call starts capturing into a new list and returns the previous capture. The
        // second call restores that previous value and hands back what shearing dropped, so the
        // drops can be converted before spawning.
        Collection<ItemEntity> before = sheep.captureDrops(new ArrayList<>());
        sheep.shear(SoundSource.PLAYERS);
        Collection<ItemEntity> captured = sheep.captureDrops(before);
        if (captured != null) {
            for (ItemEntity drop : captured) {
                convert(sheep, drop);
                sheep.level().addFreshEntity(drop);
            }
        }
        // These replay what vanilla shearing would do: the shear game event and one point of
        // durability.
        sheep.gameEvent(GameEvent.SHEAR, event.getEntity());
        tool.hurtAndBreak(1, event.getEntity(), LivingEntity.getSlotForHand(event.getHand()));
    }

    private static void convert(Sheep sheep, ItemEntity drop) {
        ItemStack stack = drop.getItem();
        if (!stack.is(ItemTags.WOOL)) {
            return;
        }
        // The color comes from the sheep, not the dropped stack, and the count is kept.
        ItemStack converted = new ItemStack(OldBlocks.OLD_WOOL.get(sheep.getColor()).get().asItem(), stack.getCount());
        drop.setItem(converted);
    }
}
