// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Properties properties;

    protected BaseFlowingFluid(Properties properties) { this.properties = properties; }

    public FluidType getFluidType() { return properties.fluidType.get(); }

    @Override
    public Fluid getFlowing() { return properties.flowing.get(); }

    @Override
    public Fluid getSource() { return properties.still.get(); }

    @Override
    public Item getBucket() { return properties.bucket == null ? super.getBucket() : properties.bucket.get(); }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // Gives the block's default state without setting its level; NeoForge sets
        // LiquidBlock.LEVEL from the fluid state's legacy level here, so flowing levels don't show
        // in the stub.
        return properties.block == null ? super.createLegacyBlock(state) : properties.block.get().defaultBlockState();
    }

    @Override
    public int getTickDelay(LevelReader level) { return properties.tickRate; }

    public int getSlopeFindDistance(LevelReader level) { return properties.slopeFindDistance; }

    public int getDropOff(LevelReader level) { return properties.levelDecreasePerBlock; }

    public float getExplosionResistance() { return properties.explosionResistance; }

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public int getAmount(FluidState state) { return state.getValue(LEVEL); }

        @Override
        public boolean isSource(FluidState state) { return false; }
    }

    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) { super(properties); }

        @Override
        public int getAmount(FluidState state) { return 8; }

        @Override
        public boolean isSource(FluidState state) { return true; }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still, flowing;
        private Supplier<? extends Item> bucket;
        private Supplier<? extends LiquidBlock> block;
        private int slopeFindDistance = 4, levelDecreasePerBlock = 1, tickRate = 5;
        private float explosionResistance = 1;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.still = still;
            this.flowing = flowing;
        }

        public Properties bucket(Supplier<? extends Item> bucket) { this.bucket = bucket; return this; }

        public Properties block(Supplier<? extends LiquidBlock> block) { this.block = block; return this; }

        public Properties slopeFindDistance(int distance) { slopeFindDistance = distance; return this; }

        public Properties levelDecreasePerBlock(int decrease) { levelDecreasePerBlock = decrease; return this; }

        public Properties tickRate(int rate) { tickRate = rate; return this; }

        public Properties explosionResistance(float resistance) { explosionResistance = resistance; return this; }
    }
}
