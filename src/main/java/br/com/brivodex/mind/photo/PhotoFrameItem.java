/*
 * Turns a click on a block's side into a PhotoFrame entity in the space one block out from that
 * face. The frame is built first so it can check its own spot, then the player's build permission
 * is checked, and only the server spawns it and plays the sound, while both sides use up one item.
 */
package br.com.brivodex.mind.photo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Hangs a PhotoFrame on the clicked wall face. */
public final class PhotoFrameItem extends Item {
    public PhotoFrameItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Direction face = context.getClickedFace();
        // The frame keeps a horizontal facing only.
        if (face.getAxis().isVertical()) return InteractionResult.FAIL;
        BlockPos pos = context.getClickedPos().relative(face);
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        Level level = context.getLevel();
        PhotoFrame frame = new PhotoFrame(level, pos, face);
        // Since && binds tighter than ||, the permission check runs only when a player exists.
        if (!frame.survives() || player != null && !player.mayUseItemAt(pos, face, stack)) return InteractionResult.FAIL;
        if (!level.isClientSide) {
            frame.playPlacementSound();
            level.addFreshEntity(frame);
        }
        // With no player the stack still shrinks; only instabuild players keep the item.
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
