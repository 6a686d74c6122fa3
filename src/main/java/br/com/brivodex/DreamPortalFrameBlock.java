/*
 * Plain block with stone map colour, hardness 4 and blast resistance 1200, alpha stone sounds,
 * drops only with the correct tool, and cannot be moved by pistons.
 */
package br.com.brivodex;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class DreamPortalFrameBlock extends Block {
   public DreamPortalFrameBlock() {
      super(
         BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE)
            .strength(4.0F, 1200.0F)
            .sound(LastSeenSounds.ALPHA_STONE)
            .requiresCorrectToolForDrops()
            .pushReaction(PushReaction.BLOCK)
      );
   }
}
