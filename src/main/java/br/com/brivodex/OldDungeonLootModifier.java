/*
 * Replaces chest-style loot rolled in the Old World dimension. Loot that passes the base
 * conditions, is in that dimension and has an origin position is thrown away. The
 * last_seen:chests/old_dungeon table is then rolled with the same context in its place. The codec
 * carries only the base conditions, so the serialized form needs nothing beyond them.
 */
package br.com.brivodex;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class OldDungeonLootModifier extends LootModifier {

    public static final MapCodec<OldDungeonLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
            .apply(instance, OldDungeonLootModifier::new));

    public static final ResourceKey<LootTable> TABLE = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("last_seen", "chests/old_dungeon"));

    public OldDungeonLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Loot rolled in another dimension, or without an origin position, passes through
        // unchanged.
        if (!context.getLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)
                || !context.hasParam(LootContextParams.ORIGIN)) {
            return generatedLoot;
        }
        // Clearing first makes the swap total. The dungeon table's items are then added straight
        // into the same list, which is returned.
        generatedLoot.clear();
        context.getLevel().getServer().reloadableRegistries()
                .getLootTable(TABLE)
                .getRandomItemsRaw(context, generatedLoot::add);
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
