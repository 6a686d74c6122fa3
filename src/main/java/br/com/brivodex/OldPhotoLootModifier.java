package br.com.brivodex;

import br.com.brivodex.mind.photo.PhotoRegistry;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Adds an {@link OldPhotoSavedData photograph} to eligible chest loot in the Old World:
 * chest loot tables other than the photo tables, rolled for a randomizable container.
 */
public final class OldPhotoLootModifier extends LootModifier {

    public static final MapCodec<OldPhotoLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
            .apply(instance, OldPhotoLootModifier::new));

    public OldPhotoLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        if (!eligible(context)) {
            return loot;
        }
        // The saved data is fetched from the server on every eligible roll.
        return addPhoto(loot, context, OldPhotoSavedData.get(context.getLevel().getServer()));
    }

    /**
     * True only where a photograph is welcome: a chest loot table rolled in the Old World
     * for a randomizable container.
     */
    static boolean eligible(LootContext context) {
        if (!context.getLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)
                || !context.hasParam(LootContextParams.ORIGIN)) {
            return false;
        }
        // Only chest loot tables, excluding the photo tables themselves.
        ResourceLocation table = context.getQueriedLootTableId();
        // Any namespace qualifies, for example minecraft:chests/simple_dungeon. The exclusion
        // keeps the photo tables from receiving a second photograph.
        if (!table.getPath().startsWith("chests/")
                || table.getPath().startsWith("chests/old_photos/")) {
            return false;
        }
        // ORIGIN is a vector; it is floored to the block that contains it.
        BlockPos origin = BlockPos.containing(context.getParam(LootContextParams.ORIGIN));
        // Rolls with no randomizable container at that block, such as a table rolled at an empty
        // spot, get no photograph.
        return context.getLevel().getBlockEntity(origin) instanceof RandomizableContainerBlockEntity;
    }

    /**
     * Appends a photograph produced for the chest's position. Loot that already holds a
     * photograph keeps its own: the modifier adds, it never doubles up.
     */
    static ObjectArrayList<ItemStack> addPhoto(ObjectArrayList<ItemStack> loot, LootContext context,
            OldPhotoSavedData data) {
        // Eligibility is checked again so this can be called directly. One OLD_PRINT anywhere in
        // the loot is enough to skip.
        if (!eligible(context)
                || loot.stream().anyMatch(stack -> stack.is(PhotoRegistry.OLD_PRINT.get()))) {
            return loot;
        }
        BlockPos origin = BlockPos.containing(context.getParam(LootContextParams.ORIGIN));
        ItemStack photo = data.produce(origin, context.getRandom());
        // produce may return an empty stack, in which case the loot is left unchanged.
        if (!photo.isEmpty()) {
            loot.add(photo);
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
