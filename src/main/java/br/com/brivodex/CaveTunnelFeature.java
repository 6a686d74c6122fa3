package br.com.brivodex;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Carves the TunnelGeometry routes from a cave wall into the rock. Worldgen cannot reach saved
 * data, so the tunnels it places wait in a shared queue until the server tick indexes them.
 */
public class CaveTunnelFeature extends Feature<NoneFeatureConfiguration> {
    private record Generated(ResourceKey<Level> dimension, String id, BlockPos entrance, List<BlockPos> cells) {}

    /** Static: the registered feature and the bus listener are two instances. */
    private static final Queue<Generated> GENERATED = new ConcurrentLinkedQueue<>();
    private static final int ATTEMPTS = 24;

    public CaveTunnelFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        ChunkPos chunk = new ChunkPos(origin);
        int minY = level.getMinBuildHeight() + 8;
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            BlockPos entrance = new BlockPos(chunk.getMinBlockX() + random.nextInt(16),
                    minY + random.nextInt(Math.max(1, level.getSeaLevel() - minY)), chunk.getMinBlockZ() + random.nextInt(16));
            Rotation rotation = Rotation.getRandom(random);
            if (!isAccessibleCave(level, entrance, rotation.rotate(Direction.SOUTH))) continue;
            int variant = random.nextInt(TunnelGeometry.count());
            List<BlockPos> cells = TunnelGeometry.cells(variant, entrance, rotation);
            // A feature may only write within the chunks next to its own.
            if (cells.stream().anyMatch(cell -> Math.abs((cell.getX() >> 4) - chunk.x) > 1
                    || Math.abs((cell.getZ() >> 4) - chunk.z) > 1)) continue;
            if (placeAt(level, random, entrance, variant, rotation, false)) {
                GENERATED.add(new Generated(level.getLevel().dimension(), tunnelId(entrance, variant, rotation), entrance, cells));
                return true;
            }
        }
        return false;
    }

    /** Indexes the tunnels that worldgen placed, on the server thread. */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        Generated generated;
        while ((generated = GENERATED.poll()) != null) {
            TunnelSavedData.get(event.getServer()).registerGenerated(generated.dimension().location().toString(),
                    generated.id(), generated.entrance(), generated.cells());
        }
    }

    /**
     * A dry cave floor out of the sky's reach: the entrance and the block above it are air, the
     * floor is solid, the cave opens behind, and rock stands ahead where the route starts.
     */
    static boolean isAccessibleCave(WorldGenLevel level, BlockPos entrance, Direction forward) {
        BlockPos behind = entrance.relative(forward.getOpposite());
        BlockPos ahead = entrance.relative(forward);
        return level.getBlockState(entrance).isAir() && level.getBlockState(entrance.above()).isAir()
                && level.getBlockState(behind).isAir()
                && level.getBlockState(entrance.below()).isCollisionShapeFullBlock(level, entrance.below())
                && level.getFluidState(behind.below()).isEmpty()
                && !level.canSeeSky(entrance)
                && solidRock(level, ahead) && solidRock(level, ahead.above());
    }

    /**
     * Carves the route two blocks high on a solid floor. Refused when a cell would cut into water,
     * lava or open air; notify sends block updates, which a live world wants and worldgen does not.
     */
    static boolean placeAt(WorldGenLevel level, RandomSource random, BlockPos entrance, int variant,
                           Rotation rotation, boolean notify) {
        List<BlockPos> cells = TunnelGeometry.cells(variant, entrance, rotation);
        for (BlockPos cell : cells.subList(1, cells.size())) {
            for (BlockPos pos : List.of(cell, cell.above(), cell.above(2), cell.below())) {
                if (!level.getFluidState(pos).isEmpty() || level.canSeeSky(pos)) return false;
            }
        }
        int flags = notify ? Block.UPDATE_ALL : Block.UPDATE_CLIENTS;
        for (BlockPos cell : cells) {
            level.setBlock(cell, Blocks.AIR.defaultBlockState(), flags);
            level.setBlock(cell.above(), Blocks.AIR.defaultBlockState(), flags);
            if (!level.getBlockState(cell.below()).isCollisionShapeFullBlock(level, cell.below())) {
                level.setBlock(cell.below(), Blocks.STONE.defaultBlockState(), flags);
            }
        }
        return true;
    }

    static String tunnelId(BlockPos entrance, int variant, Rotation rotation) {
        return "tunnel_" + entrance.getX() + "_" + entrance.getY() + "_" + entrance.getZ() + "_" + variant + "_"
                + rotation.name().toLowerCase(java.util.Locale.ROOT);
    }

    private static boolean solidRock(WorldGenLevel level, BlockPos pos) {
        return level.getFluidState(pos).isEmpty() && level.getBlockState(pos).isCollisionShapeFullBlock(level, pos);
    }
}
