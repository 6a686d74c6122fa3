// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.registries;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;
import net.neoforged.neoforge.common.loot.LootTableIdCondition;
import net.neoforged.bus.api.IEventBus;

public final class RegistryManager {
    // Registries whose entries others use while being built go first, in this order; the rest follow.
    private static final List<ResourceKey<?>> FIRST = List.of(Registries.SOUND_EVENT, NeoForgeRegistries.Keys.FLUID_TYPES,
            Registries.FLUID, Registries.BLOCK, Registries.DATA_COMPONENT_TYPE, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
            Registries.ENTITY_TYPE, Registries.ARMOR_MATERIAL, Registries.ITEM);

    private RegistryManager() {}

    // Host: posts one RegisterEvent per registry on the mod bus, so every DeferredRegister creates and binds its entries.
    public static void postRegisterEvents(IEventBus modBus) {
        LootItemConditions.bootstrap();
        Registry.register(BuiltInRegistries.LOOT_CONDITION_TYPE, ResourceLocation.fromNamespaceAndPath("neoforge", "loot_table_id"), LootTableIdCondition.TYPE);
        List<Registry<?>> all = new ArrayList<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) all.add(registry);
        all.addAll(List.of(NeoForgeRegistries.FLUID_TYPES, NeoForgeRegistries.ATTACHMENT_TYPES,
                NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS));
        all.sort(Comparator.comparingInt(r -> {
            int i = FIRST.indexOf(r.key());
            return i < 0 ? FIRST.size() : i;
        }));
        for (Registry<?> registry : all) modBus.post(new RegisterEvent(registry.key(), registry));
        for (DeferredRegister<?> register : DeferredRegister.ATTACHED) {
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                if (!holder.isBound()) throw new IllegalStateException("No registry " + register.getRegistryKey() + " was filled for " + holder.getId());
            }
        }
    }
}
