package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J95, J88: blasts in the Old World and at the forgotten portal. The player stays at spawn, out of reach of each blast.
class BlastJobsTest extends HostTest {
    private static final BlockPos SPOT = new BlockPos(20, 75, 20); // a dirt block in the air; the blasts go off above it
    private ServerLevel overworld, oldWorld;

    @BeforeEach
    void start() {
        overworld = host.server().overworld();
        oldWorld = host.server().getLevel(DreamDimension.OLD_WORLD_LEVEL);
        host.player().getInventory().clearContent();
    }

    private static <T extends Entity> T spawn(ServerLevel level, T entity, BlockPos at) {
        entity.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(entity);
        return entity;
    }

    private static PrimedTnt tnt(ServerLevel level, BlockPos at) {
        PrimedTnt tnt = spawn(level, new PrimedTnt(level, 0, 0, 0, null), at);
        tnt.setFuse(1);
        return tnt;
    }

    // J95: vanilla TNT breaks blocks in the Overworld; in the Old World it and an end crystal only fizzle.
    @Test
    void vanillaBlastsFizzleOnlyInTheOldWorld() {
        overworld.setBlockAndUpdate(SPOT, Blocks.DIRT.defaultBlockState());
        tnt(overworld, SPOT.above());
        oldWorld.setBlockAndUpdate(SPOT, Blocks.DIRT.defaultBlockState());
        PrimedTnt fizzled = tnt(oldWorld, SPOT.above());
        host.run("tick 2");
        assertTrue(overworld.getBlockState(SPOT).isAir(), "Overworld TNT breaks the block");
        assertTrue(fizzled.isRemoved(), "Old World fuse burnt out");
        assertTrue(oldWorld.getBlockState(SPOT).is(Blocks.DIRT), "Old World TNT breaks nothing");
        Entity crystal = spawn(oldWorld, EntityType.END_CRYSTAL.create(oldWorld), SPOT.above());
        crystal.hurt(oldWorld.damageSources().source(DamageTypes.PLAYER_ATTACK, host.player()), 1f);
        assertTrue(crystal.isRemoved(), "crystal burst");
        assertTrue(oldWorld.getBlockState(SPOT).is(Blocks.DIRT), "end-crystal blast breaks nothing");
    }

    // Only vanilla explosives are defused: the mod's old TNT, lit in the Old World, explodes when its fuse ends.
    @Test
    void oldTntExplodesInTheOldWorld() {
        oldWorld.setBlockAndUpdate(SPOT, Blocks.DIRT.defaultBlockState());
        BlockState oldTnt = OldTnt.BLOCK.get().defaultBlockState();
        oldWorld.setBlockAndUpdate(SPOT.above(), oldTnt);
        oldTnt.getBlock().onCaughtFire(oldTnt, oldWorld, SPOT.above(), Direction.UP, null);
        oldWorld.removeBlock(SPOT.above(), false); // as lighting does
        host.run("tick 79");
        assertTrue(oldWorld.getBlockState(SPOT).is(Blocks.DIRT), "still on its fuse");
        host.run("tick 2");
        assertTrue(oldWorld.getBlockState(SPOT).isAir(), "the block below is blown away");
    }

    // J88: TNT over the bed portal leaves the portal's whole volume (floor, frame, fluid, cleared air) as it was,
    // while a block just beyond it goes.
    @Test
    void blastCannotTouchTheForgottenPortal() {
        BlockPos foot = new BlockPos(3, 72, 0), beyond = foot.east(3);
        var bed = OldBlocks.OLD_WOOD_BED.get().defaultBlockState().setValue(BedBlock.FACING, Direction.EAST);
        overworld.setBlockAndUpdate(foot, bed.setValue(BedBlock.PART, BedPart.FOOT));
        overworld.setBlockAndUpdate(foot.east(), bed.setValue(BedBlock.PART, BedPart.HEAD));
        host.run("give last_seen:forgotten_fragment");
        host.run("useon 3 72 0 up");
        List<ForgottenPortalSavedData.Pair> pairs = ForgottenPortalSavedData.get(host.server()).all();
        assertEquals(1, pairs.size(), "portal opened");
        host.run("tp 40 72 40"); // out of the blast's reach
        Map<BlockPos, BlockState> portal = pairs.get(0).sourceSnapshot.stream()
                .collect(Collectors.toMap(ForgottenPortalSavedData.SavedBlock::pos, b -> overworld.getBlockState(b.pos())));
        overworld.setBlockAndUpdate(beyond, Blocks.DIRT.defaultBlockState());
        tnt(overworld, foot.above());
        host.run("tick 2");
        assertTrue(overworld.getBlockState(beyond).isAir(), "the blast went off");
        portal.forEach((pos, state) -> assertSame(state, overworld.getBlockState(pos), "portal cell " + pos.toShortString()));
    }
}
