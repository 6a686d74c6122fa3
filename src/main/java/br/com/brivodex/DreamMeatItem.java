package br.com.brivodex;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Classic food. Besides its nutrition it heals at once, as the old foods did, by its classic
 * value: 1.2 times the nutrition, unrounded.
 */
public class DreamMeatItem extends Item {
    private final float heal;

    public DreamMeatItem(int nutrition, float saturation, float heal) {
        this(new Item.Properties().food(new FoodProperties.Builder()
                .nutrition(nutrition)
                .saturationModifier(saturation)
                .alwaysEdible()
                .build()), heal);
    }

    public DreamMeatItem(Item.Properties properties, float heal) {
        super(properties);
        this.heal = heal;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide) entity.heal(heal);
        return super.finishUsingItem(stack, level, entity);
    }
}
