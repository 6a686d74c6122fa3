/*
 * Block entity state for the reading shelf: one item stack, empty when there is no book, written
 * to and read from NBT under the BOOK key.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Holds one book, saved under "Book" as an item stack. */
public class OldReadingShelfBlockEntity extends BlockEntity {
    static final String BOOK = "Book";
    private ItemStack book = ItemStack.EMPTY;

    public OldReadingShelfBlockEntity(BlockPos pos, BlockState state) {
        super(OldBlocks.OLD_READING_SHELF_ENTITY.get(), pos, state);
    }

    public boolean hasBook() {
        return !book.isEmpty();
    }

    public ItemStack book() {
        // Returns the live stack, not a copy; the shelf block copies it before handing it out or
        // dropping it.
        return book;
    }

    public void setBook(ItemStack book) {
        // Storing a copy keeps the caller's stack, which useItemOn shrinks right after, from
        // changing the shelf's book; setChanged marks the entity for saving.
        this.book = book.copy();
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag reads as an empty compound, which parseOptional turns into an empty stack,
        // so a shelf saved without a book loads empty.
        book = ItemStack.parseOptional(registries, tag.getCompound(BOOK));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Nothing is written for an empty shelf, as an empty stack cannot be saved this way.
        if (!book.isEmpty()) tag.put(BOOK, book.save(registries));
    }
}
