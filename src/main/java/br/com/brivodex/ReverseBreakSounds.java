package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

/** Plays the reverse-break cue for the sound type of the given block. */
public final class ReverseBreakSounds {
    public static void play(ServerLevel level, BlockPos pos, BlockState state) {
        // A null player sends the sound to all nearby clients. Pitch 0.8 plays it lower than
        // normal.
        level.playSound(null, pos, LastSeenSounds.reverseBreakFor(state.getSoundType()),
                SoundSource.BLOCKS, 1.0F, 0.8F);
    }

    private ReverseBreakSounds() {}
}
