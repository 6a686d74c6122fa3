// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxSongPlayer {
    private final Runnable onSongChanged;
    private final BlockPos blockPos;
    private Holder<JukeboxSong> song;

    public JukeboxSongPlayer(Runnable onSongChanged, BlockPos blockPos) {
        this.onSongChanged = onSongChanged;
        this.blockPos = blockPos;
    }

    public boolean isPlaying() {
        return song != null;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    /**
     * Unlike the game, play ignores the level and never ends on its own.
     */
    public void play(LevelAccessor level, Holder<JukeboxSong> song) {
        this.song = song;
        onSongChanged.run();
    }

    public void stop(LevelAccessor level, BlockState state) {
        if (song == null) return;
        song = null;
        onSongChanged.run();
    }
}
