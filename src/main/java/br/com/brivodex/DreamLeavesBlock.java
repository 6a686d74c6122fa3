/*
 * Leaves block that only passes its properties to LeavesBlock, adding no behaviour.
 */
package br.com.brivodex;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class DreamLeavesBlock extends LeavesBlock {
   public DreamLeavesBlock(BlockBehaviour.Properties properties) {
      super(properties);
   }
}
