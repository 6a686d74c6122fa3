// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PistonEvent extends BlockEvent {
    public enum PistonMoveType { EXTEND, RETRACT }

    private final Direction direction;
    private final PistonMoveType moveType;
    private final PistonStructureResolver helper;

    protected PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType, PistonStructureResolver helper) {
        super(level, pos, level.getBlockState(pos));
        this.direction = direction;
        this.moveType = moveType;
        this.helper = helper;
    }

    public Direction getDirection() { return direction; }

    public PistonMoveType getPistonMoveType() { return moveType; }

    public BlockPos getFaceOffsetPos() { return getPos().relative(direction); }

    /**
     * Returns the resolver handed to the constructor; NeoForge's PistonEvent builds a new resolver
     * from the level, position and direction on each call instead.
     */
    public PistonStructureResolver getStructureHelper() { return helper; }

    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType, PistonStructureResolver helper) {
            super(level, pos, direction, moveType, helper);
        }
    }
}
