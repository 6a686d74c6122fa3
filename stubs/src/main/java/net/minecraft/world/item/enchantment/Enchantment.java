// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.apache.commons.lang3.mutable.MutableFloat;

// A plain enchantment: the slots it works in and a flat protection per level as its only effect.
public record Enchantment(Component description, List<EquipmentSlot> slots, int maxLevel, float protectionPerLevel) {
    public boolean matchingSlot(EquipmentSlot slot) {
        return slots.contains(slot);
    }

    public void modifyDamageProtection(ServerLevel level, int enchantmentLevel, ItemStack stack, Entity entity, DamageSource source, MutableFloat protection) {
        if (protectionPerLevel != 0) protection.add(protectionPerLevel * enchantmentLevel);
    }
}
