/*
 * A global loot modifier adds one calming pills item to the loot it runs on, except when that loot
 * is generated in the old world dimension. Which loot tables it touches is decided by the
 * conditions read through CODEC. The class also owns this mod's deferred register of loot modifier
 * codecs, which holds its own codec and those of OldDungeonLootModifier and OldPhotoLootModifier.
 * register(bus) has to attach that register to the mod event bus before the three holders resolve.
 */
package br.com.brivodex;

import br.com.brivodex.mind.MindRegistry;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Adds calming pills to generated loot everywhere except the old world.
 */
public final class PillsLootModifier extends LootModifier {
    /**
     * Only the standard condition list comes from codecStart; the modifier has no fields of its
     * own.
     */
    public static final MapCodec<PillsLootModifier> CODEC =
            RecordCodecBuilder.mapCodec((instance) -> codecStart(instance).apply(instance, PillsLootModifier::new));
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "last_seen");
    /**
     * These registry names, in the "last_seen" namespace, are what loot modifier data files name
     * as their type.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<PillsLootModifier>> TYPE =
            SERIALIZERS.register("pills_in_chests", () -> CODEC);
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<OldDungeonLootModifier>> OLD_DUNGEON =
            SERIALIZERS.register("old_dungeon", () -> OldDungeonLootModifier.CODEC);
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<OldPhotoLootModifier>> OLD_PHOTOS =
            SERIALIZERS.register("old_photos", () -> OldPhotoLootModifier.CODEC);

    public PillsLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    static void register(IEventBus bus) {
        SERIALIZERS.register(bus);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Old-world loot is returned untouched. Anywhere else the same list is changed in place,
        // gaining exactly one stack with a count of 1.
        if (context.getLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)) return generatedLoot;
        generatedLoot.add(new ItemStack(MindRegistry.CALMING_PILLS.get()));
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
