// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.RedstoneSide;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * POWER is never computed here, unlike the game, where it takes the strongest signal reaching the
 * wire, dropping by one per wire block.
 */
public class RedStoneWireBlock extends Block {
    public static final EnumProperty<RedstoneSide> NORTH = BlockStateProperties.NORTH_REDSTONE;
    public static final EnumProperty<RedstoneSide> EAST = BlockStateProperties.EAST_REDSTONE;
    public static final EnumProperty<RedstoneSide> SOUTH = BlockStateProperties.SOUTH_REDSTONE;
    public static final EnumProperty<RedstoneSide> WEST = BlockStateProperties.WEST_REDSTONE;
    public static final IntegerProperty POWER = BlockStateProperties.POWER;

    public RedStoneWireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(NORTH, RedstoneSide.NONE).setValue(EAST, RedstoneSide.NONE).setValue(SOUTH, RedstoneSide.NONE).setValue(WEST, RedstoneSide.NONE).setValue(POWER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, POWER);
    }

    // Dark red at power 0 up to bright red at 15.
    public static int getColorForPower(int power) {
        float f = power / 15.0F;
        int r = (int) ((f * 0.6F + (f > 0.0F ? 0.4F : 0.3F)) * 255.0F);
        int g = (int) (Math.max(0.0F, f * f * 0.7F - 0.5F) * 255.0F);
        int b = (int) (Math.max(0.0F, f * f * 0.6F - 0.7F) * 255.0F);
        return r << 16 | g << 8 | b;
    }

    // Each side joins the neighbour there if that block says it connects to redstone; placing works out all four, a
    // neighbour's change its own side.
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        for (Direction d : Direction.Plane.HORIZONTAL) state = side(state, d, context.getLevel(), context.getClickedPos().relative(d));
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side facing the change is refreshed, and it is always SIDE or NONE; the game
        // also uses UP for wire climbing a block and makes a wire with no sides a cross.
        return direction.getAxis().isHorizontal() ? side(state, direction, level, neighborPos) : state;
    }

    private static BlockState side(BlockState state, Direction d, BlockGetter level, BlockPos at) {
        BlockState n = level.getBlockState(at);
        EnumProperty<RedstoneSide> property = switch (d) { case NORTH -> NORTH; case EAST -> EAST; case SOUTH -> SOUTH; default -> WEST; };
        return state.setValue(property, n.getBlock().canConnectRedstone(n, level, at, d) ? RedstoneSide.SIDE : RedstoneSide.NONE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Always the full 16 by 1 by 16 slab here; the game's outline covers only the centre dot
        // and the connected sides.
        return Block.box(0, 0, 0, 16, 1, 16);
    }
}
