// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;

// No chunk meshes are built, so there is never a section left to compile.
public class LevelRenderer {
    public boolean isSectionCompiled(BlockPos pos) {
        return true;
    }

    public boolean hasRenderedAllSections() {
        return true;
    }
}
