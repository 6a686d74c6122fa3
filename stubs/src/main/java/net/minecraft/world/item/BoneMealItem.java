// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    // One use on a bonemealable block: spent if the block is a valid target, growing it on success.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockState state = level.getBlockState(context.getClickedPos());
        if (!(state.getBlock() instanceof BonemealableBlock block) || !block.isValidBonemealTarget(level, context.getClickedPos(), state)) return InteractionResult.PASS;
        if (level instanceof ServerLevel server && block.isBonemealSuccess(level, level.random, context.getClickedPos(), state))
            block.performBonemeal(server, level.random, context.getClickedPos(), state);
        context.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
