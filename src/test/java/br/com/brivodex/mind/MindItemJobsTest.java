package br.com.brivodex.mind;

import br.com.brivodex.HostTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivodex.mind.photo.PhotoFrame;
import br.com.brivodex.mind.photo.PhotoRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The Mind items the first commit lacked (CalmingItem, PhotoFrameItem), each used as a player uses it.
class MindItemJobsTest extends HostTest {
    @BeforeEach
    void start() throws Exception {
        host.player().getInventory().clearContent(); // the login's written book would be in hand
    }

    // J5/J18: drinking the tea calms by 25 and hands the bottle back; swallowing pills calms too.
    @Test
    void calmingTeaAndPillsCalm() {
        host.run("/mind sanity 40");
        host.run("/mind give tea");
        host.run("use");
        host.run("tick 40");
        ServerPlayer player = host.player();
        assertEquals(65f, MindApi.sanity(player), 0.5f, "sanity after tea");
        assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE), "held after tea: " + player.getMainHandItem());
        player.getInventory().clearContent();
        host.run("/mind give pills");
        host.run("use");
        host.run("tick 40");
        assertTrue(MindApi.sanity(player) > 70f, "sanity after pills: " + MindApi.sanity(player));
    }

    // J22: a frame used on the side of a wall two blocks wide hangs a PhotoFrame in front of that face; over air or on
    // the top face it does not; when the wall is broken the frame drops on the next check.
    @Test
    void photoFrameHangsOnAWallOnly() {
        ServerPlayer player = host.player();
        BlockPos wall = player.blockPosition().offset(2, 0, 0);
        String at = wall.getX() + " " + wall.getY() + " " + wall.getZ();
        AABB around = new AABB(wall).inflate(1.5);
        host.run("/mind give frame");
        host.run("useon " + at + " west");
        assertEquals(0, player.serverLevel().getEntitiesOfClass(PhotoFrame.class, around).size(), "frames over air");
        player.serverLevel().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        player.serverLevel().setBlockAndUpdate(wall.south(), Blocks.STONE.defaultBlockState());
        host.run("useon " + at + " up");
        assertEquals(0, player.serverLevel().getEntitiesOfClass(PhotoFrame.class, around).size(), "frames on the top face");
        host.run("useon " + at + " west");
        var frames = player.serverLevel().getEntitiesOfClass(PhotoFrame.class, around);
        assertEquals(1, frames.size(), "frames on the side");
        assertEquals(wall.west(), frames.get(0).getPos(), "frame position");
        assertTrue(player.getMainHandItem().isEmpty(), "frame item used up");
        host.run("break " + at);
        host.run("tick 100");
        assertTrue(frames.get(0).isRemoved(), "frame fell");
        assertTrue(player.serverLevel().getEntitiesOfClass(ItemEntity.class, around).stream().anyMatch(e -> e.getItem().is(PhotoRegistry.FRAME.get())), "frame dropped");
    }
}
