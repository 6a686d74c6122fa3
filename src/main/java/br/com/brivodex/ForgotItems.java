/*
 * Registers two plain items and one loot condition type under the last_seen namespace through
 * deferred registers. register attaches these registers to the mod event bus so the entries are
 * created at registry time.
 */
package br.com.brivodex;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ForgotItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("last_seen");

    public static final DeferredHolder<Item, Item> FRAGMENT =
            ITEMS.register("forgot_fragment", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> ACTIVATOR =
            ITEMS.register("forgotten_fragment", () -> new Item(new Item.Properties().stacksTo(1)));

    private static final DeferredRegister<LootItemConditionType> CONDITIONS =
            DeferredRegister.create(Registries.LOOT_CONDITION_TYPE, "last_seen");
    /**
     * Loot tables can use this condition type, which decodes its settings with
     * FragmentChanceCondition.CODEC.
     */
    public static final DeferredHolder<LootItemConditionType, LootItemConditionType> FRAGMENT_CHANCE =
            CONDITIONS.register("fragment_chance", () -> new LootItemConditionType(FragmentChanceCondition.CODEC));

    private ForgotItems() {}

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        CONDITIONS.register(bus);
    }
}
