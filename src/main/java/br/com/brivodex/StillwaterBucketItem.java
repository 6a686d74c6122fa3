/*
 * A bucket that on use places the loose stillwater block instead of its fluid's source, and copies
 * the stack's custom data into the new block entity as the site to return to; outside creative the
 * bucket becomes an empty bucket. Placement fills the clicked block if it is replaceable, else the
 * block beside the clicked face.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The portal fluid's bucket. Emptied, it pours loose stillwater, not a portal source, and hands
 * the site stamped on it (SiteDim, Site) to the loose block.
 */
public class StillwaterBucketItem extends BucketItem {
    public StillwaterBucketItem(FlowingFluid fluid, Properties properties) {
        super(fluid, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Fluid.NONE makes the ray pass through fluids, so clicking water targets the block behind
        // it.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        BlockPos clicked = hit.getBlockPos();
        // Clicking the top of stone gives the air above it; clicking replaceable grass replaces
        // the grass itself.
        BlockPos pos = level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(hit.getDirection());
        // The replaceable check is repeated because the neighbour chosen beside the clicked face
        // may itself be solid.
        if (!level.mayInteract(player, pos) || !player.mayUseItemAt(pos, hit.getDirection(), stack)
                || !level.getBlockState(pos).canBeReplaced()) {
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide) {
            level.setBlock(pos, ForgottenPortalFluids.LOOSE_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof LooseStillwaterBlockEntity loose) {
                // A stack with no custom data hands over an empty tag, and copyTag keeps the block
                // entity's tag apart from the stack's.
                loose.setSite(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
            }
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // Computed on both sides so the client shows the emptied bucket at once; creative players
        // keep the full one.
        ItemStack result = player.getAbilities().instabuild ? stack : new ItemStack(Items.BUCKET);
        return InteractionResultHolder.sidedSuccess(result, level.isClientSide);
    }
}
