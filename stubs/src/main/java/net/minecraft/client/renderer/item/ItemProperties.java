// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    static {
        // Clock: fraction of the day; compass: direction to the world spawn relative to the holder's yaw.
        register(Items.CLOCK, ResourceLocation.withDefaultNamespace("time"),
                (stack, level, entity, seed) -> level == null ? 0.0F : Math.floorMod(level.getDayTime(), 24000L) / 24000.0F);
        register(Items.COMPASS, ResourceLocation.withDefaultNamespace("angle"), (stack, level, entity, seed) -> {
            if (level == null || entity == null) return 0.0F;
            BlockPos spawn = level.getSharedSpawnPos();
            double toSpawn = Math.atan2(spawn.getZ() + 0.5 - entity.getZ(), spawn.getX() + 0.5 - entity.getX()) / (Math.PI * 2);
            double facing = entity.getYRot() / 360.0;
            double turn = 0.5 - (facing - 0.25 - toSpawn);
            return (float) (turn - Math.floor(turn));
        });
    }

    public static void register(Item item, ResourceLocation name, ItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, property);
    }

    @Nullable
    public static ItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        // Unlike the game, which checks generic properties such as damage before the item's own,
        // this stub looks only at properties registered for the item.
        Map<ResourceLocation, ItemPropertyFunction> properties = PROPERTIES.get(stack.getItem());
        return properties == null ? null : properties.get(name);
    }
}
