package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J89 (pouring the portal bucket) and J102/J30 (cave tunnels), whose classes the first commit lacked.
class TunnelAndPortalJobsTest extends HostTest {
    private static final ResourceKey<Level> OLD_WORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(LastSeen.ID, "old_world"));
    private ServerPlayer player;

    @BeforeEach
    void start() throws Exception {
        player = host.player();
    }

    // J89: a portal bucket pours loose stillwater that sends the player standing in it to the Overworld site stamped on
    // the bucket, or without a stamp to the world spawn's surface.
    @Test
    void portalBucketPoursWaterThatSendsToTheStampedSiteOrTheSpawn() {
        pourInOldWorld(null, 50);
        host.run("tick 2");
        BlockPos spawn = host.server().overworld().getSharedSpawnPos();
        assertEquals(Level.OVERWORLD, host.player().level().dimension(), "dimension after stepping in");
        assertTrue(host.player().blockPosition().closerThan(spawn, 4), "arrival " + host.player().blockPosition() + " near " + spawn);
        host.run("tick " + host.player().getDimensionChangingDelay()); // the portal cooldown runs out
        BlockPos site = new BlockPos(200, 71, 200);
        CompoundTag stamp = new CompoundTag();
        stamp.putString("SiteDim", "minecraft:overworld");
        stamp.putLong("Site", site.asLong());
        BlockPos poured = pourInOldWorld(stamp, 60);
        assertTrue(host.server().getLevel(OLD_WORLD).getBlockEntity(poured) instanceof LooseStillwaterBlockEntity loose && loose.hasSite(), "site carried");
        host.run("tick 2");
        assertEquals(Level.OVERWORLD, host.player().level().dimension(), "dimension after stepping in");
        assertTrue(host.player().blockPosition().closerThan(site, 5), "arrival " + host.player().blockPosition() + " near " + site);
    }

    // The player stands at (x, 72, x) in the Old World, looks down and empties the portal bucket (stamped when given).
    private BlockPos pourInOldWorld(CompoundTag stamp, int x) {
        host.run("tp " + x + ".5 72 " + x + ".5 last_seen:old_world");
        ServerPlayer player = host.player();
        host.run("look 0 90");
        ItemStack bucket = new ItemStack(ForgottenPortalFluids.BUCKET.get());
        if (stamp != null) bucket.set(DataComponents.CUSTOM_DATA, CustomData.of(stamp));
        player.setItemInHand(InteractionHand.MAIN_HAND, bucket);
        host.run("use");
        BlockPos poured = new BlockPos(x, 72, x);
        assertTrue(player.serverLevel().getBlockState(poured).is(ForgottenPortalFluids.LOOSE_BLOCK.get()), "poured: " + player.serverLevel().getBlockState(poured));
        assertTrue(player.getMainHandItem().is(Items.BUCKET), "empty bucket back");
        return poured;
    }

    // J102/J116: a test tunnel is carved from a dry cave and indexed, and locate finds it.
    @Test
    void testTunnelIsCarvedFromACaveAndLocated() {
        BlockPos entrance = player.blockPosition().atY(30);
        carveCave(player.serverLevel(), entrance);
        String out = DataJobsTest.captured(() -> {
            host.run("/horror test tunnel at " + entrance.getX() + " " + entrance.getY() + " " + entrance.getZ());
            host.run("/horror locate tunnel");
        });
        assertTrue(out.contains("Test tunnel generated"), out);
        assertTrue(player.serverLevel().getBlockState(entrance.south(5)).isAir(), "tunnel carved into the rock");
        assertTrue(out.contains("Nearest tunnel entrance " + entrance.getX() + " " + entrance.getY() + " " + entrance.getZ()), out);
    }

    // J102/J30: each feature, placed through its configured feature from the data with every draw 0 (the chunk's corner,
    // minY + 8, rotation NONE, variant 0), leaves its blocks on ground made for it; the tunnel is indexed on the next tick.
    @Test
    void featuresFromTheDataLeaveTheirBlocksAndTheTunnelIsIndexed() {
        ServerLevel level = player.serverLevel();
        int y = level.getMinBuildHeight() + 8;
        BlockPos tunnel = new BlockPos(32, y, 32), cave = new BlockPos(80, y, 32), mouth = new BlockPos(-64, y, -64), field = new BlockPos(-56, 0, -56);
        carveCave(level, tunnel);
        carveCave(level, cave);
        for (BlockPos pos : BlockPos.betweenClosed(mouth, mouth.atY(71))) level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()); // open to the sky
        Map.of("cave_tunnel", tunnel, "cave_vestige", cave, "cave_entrance_vestige", mouth, "old_surface_vestige", field).forEach((id, at) ->
                assertTrue(level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE).get(ResourceLocation.fromNamespaceAndPath(LastSeen.ID, id))
                        .place(level, level.getChunkSource().getGenerator(), new ZeroRandom(), at), id + " placed"));
        assertTrue(level.getBlockState(tunnel.south(17)).isAir(), "tunnel carved into the rock");
        for (BlockPos torch : List.of(cave, mouth, field.atY(73)))
            assertTrue(level.getBlockState(torch).is(OldBlocks.OLD_TORCH.get()) && level.getBlockState(torch.below()).is(OldBlocks.OLD_COBBLESTONE.get()), "vestige at " + torch);
        TunnelSavedData index = TunnelSavedData.get(host.server());
        assertNull(index.nearestKnown(level, tunnel, 4), "indexed before the tick");
        host.run("tick 1");
        assertNotNull(index.nearestKnown(level, tunnel, 4), "indexed after the tick");
    }

    // A dry pocket under rock: the entrance and the cell behind it (north) are air two high, rock lies south.
    private static void carveCave(ServerLevel level, BlockPos entrance) {
        for (BlockPos pos : BlockPos.betweenClosed(entrance.offset(-1, 0, -2), entrance.offset(1, 1, 0)))
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    private static final class ZeroRandom implements RandomSource {
        @Override public RandomSource fork() { return this; }
        @Override public void setSeed(long seed) {}
        @Override public int nextInt() { return 0; }
        @Override public int nextInt(int bound) { return 0; }
        @Override public long nextLong() { return 0; }
        @Override public boolean nextBoolean() { return false; }
        @Override public float nextFloat() { return 0; }
        @Override public double nextDouble() { return 0; }
        @Override public double nextGaussian() { return 0; }
    }
}
