/*
 * A block whose entity holds at most one book: an empty-hand click takes the book out, a click
 * with a book, book and quill or written book stores a single copy, and breaking or replacing the
 * block drops the held book. State changes only on the server; the client just answers success so
 * the arm swings.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A shelf holding one book: an empty hand takes it out, a book in hand is put in. */
public class OldReadingShelfBlock extends Block implements EntityBlock {
    public OldReadingShelfBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OldReadingShelfBlockEntity(pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Comparing with newState's block skips the drop when only the block state changes; the
        // copy keeps the dropped item apart from the entity's own stack.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof OldReadingShelfBlockEntity shelf && shelf.hasBook()) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), shelf.book().copy());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An empty shelf passes, leaving the click to other handling.
        if (!(level.getBlockEntity(pos) instanceof OldReadingShelfBlockEntity shelf) || !shelf.hasBook()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            ItemStack book = shelf.book().copy();
            shelf.setBook(ItemStack.EMPTY);
            // Into the empty hand, so it can be read at once; a hand holding something else sends it to the inventory.
            if (player.getMainHandItem().isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, book);
            else if (!player.getInventory().add(book)) player.drop(book, false);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Any other item passes on to useWithoutItem, which is how a hand holding something else
        // still takes the book out, into the inventory.
        if (!stack.is(Items.WRITTEN_BOOK) && !stack.is(Items.WRITABLE_BOOK) && !stack.is(Items.BOOK)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!(level.getBlockEntity(pos) instanceof OldReadingShelfBlockEntity shelf) || shelf.hasBook()) {
            // A full shelf refuses a second book and also skips the take-out path, so clicking a
            // full shelf with a book does nothing.
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // Only one book is stored even from a stack; consume takes it from the held stack,
            // leaving the stacks of players with infinite materials as they are.
            shelf.setBook(stack.copyWithCount(1));
            stack.consume(1, player);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
