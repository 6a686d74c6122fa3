package br.com.brivodex.mind;

import br.com.brivodex.HostTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The Mind items the first commit lacked (CalmingItem; PhotoFrameItem is in MindJobsTest), each used as a player uses it.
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
}
