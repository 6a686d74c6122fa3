// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> THORNS = key("thorns");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    // Fills the enchantment registry with the entries above.
    public static void bootstrap(BiConsumer<ResourceKey<Enchantment>, Enchantment> register) {
        List<EquipmentSlot> armor = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
        // Protection adds its level against every damage source here, while the game's protection
        // skips damage types that bypass invulnerability.
        register.accept(PROTECTION, new Enchantment(Component.translatable("enchantment.minecraft.protection"), armor, 4, 1.0F));
        // Thorns and looting carry no effect here; in the game thorns hurts attackers and looting
        // raises mob drops.
        register.accept(THORNS, new Enchantment(Component.translatable("enchantment.minecraft.thorns"), armor, 3, 0.0F));
        register.accept(LOOTING, new Enchantment(Component.translatable("enchantment.minecraft.looting"), List.of(EquipmentSlot.MAINHAND), 3, 0.0F));
    }
}
