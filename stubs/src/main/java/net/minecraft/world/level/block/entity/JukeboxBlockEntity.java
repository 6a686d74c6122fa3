// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;
    private final JukeboxSongPlayer songPlayer;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.JUKEBOX, pos, state);
        this.songPlayer = new JukeboxSongPlayer(this::setChanged, pos);
    }

    public JukeboxSongPlayer getSongPlayer() {
        return songPlayer;
    }

    public void setTheItem(ItemStack stack) {
        item = stack;
        if (level != null) {
            // A non-empty stack that is not a song leaves any current song playing here; the game
            // stops it.
            if (stack.isEmpty()) songPlayer.stop(level, getBlockState());
            else JukeboxSong.fromStack(level.registryAccess(), stack).ifPresent(song -> songPlayer.play(level, song));
        }
        if (level != null && getBlockState().hasProperty(JukeboxBlock.HAS_RECORD)) {
            level.setBlock(worldPosition, getBlockState().setValue(JukeboxBlock.HAS_RECORD, !stack.isEmpty()), 2);
        }
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        item = tag.contains("RecordItem") ? ItemStack.parseOptional(registries, tag.getCompound("RecordItem")) : ItemStack.EMPTY;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the record is saved; the game's jukebox also stores how long its song has been
        // playing.
        if (!item.isEmpty()) tag.put("RecordItem", item.save(registries));
    }
}
