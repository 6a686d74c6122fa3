// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.event;

import java.util.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BlockEntityTypeAddBlocksEvent extends Event implements IModBusEvent {
    private final Map<BlockEntityType<?>, List<Block>> added = new LinkedHashMap<>();

    public void modify(BlockEntityType<?> type, Block... blocks) {
        added.computeIfAbsent(type, t -> new ArrayList<>()).addAll(Arrays.asList(blocks));
    }

    public Map<BlockEntityType<?>, List<Block>> getAdded() { return added; }
}
