package br.com.brivodex;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * No mundo antigo, todo minecart solto no chão vira o equivalente clássico: minecart e
 * minecart com TNT viram o minecart clássico; os com baú e com fornalha viram suas
 * versões clássicas. A troca acontece quando o item entra no mundo.
 */
@EventBusSubscriber(modid = "last_seen")
public final class OldWorldMinecartDrops {
    private OldWorldMinecartDrops() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only the old world dimension is covered, not the Beta overworld that isOld also accepts.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL)
                || !(event.getEntity() instanceof ItemEntity entity)) {
            return;
        }
        ItemStack stack = entity.getItem();
        Item swap;
        // The TNT minecart becomes a plain classic minecart, so the TNT is lost.
        if (stack.is(Items.MINECART) || stack.is(Items.TNT_MINECART)) {
            swap = OldClassicContent.MINECART.get();
        } else if (stack.is(Items.CHEST_MINECART)) {
            swap = OldClassicContent.CHEST_MINECART.get();
        } else if (stack.is(Items.FURNACE_MINECART)) {
            swap = OldClassicContent.FURNACE_MINECART.get();
        } else {
            return;
        }
        // transmuteCopy keeps the stack's count and components on the new item.
        entity.setItem(stack.transmuteCopy(swap));
    }
}
