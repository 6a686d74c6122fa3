/*
 * Game test that places a mock player beside a lit campfire and checks that the mind system starts
 * recovery, then stops it once the fire is put out. It calls MindSystem.onPlayerTick directly in
 * two batches of twenty. The first batch runs at tick 25 with the fire lit. The second runs at
 * tick 50, after the fire is extinguished. Each batch checks both the recovering state and the
 * stored sync flag.
 */
package br.com.brivodex.mind;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("last_seen")
@PrefixGameTestTemplate(false)
public final class MindRecoveryGameTests {
    private MindRecoveryGameTests() {
    }

    @GameTest(template = "empty", batch = "mind_recovery", timeoutTicks = 100)
    public static void mindRecoveryStartsByLitCampfireAndStopsWhenExtinguished(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 1, 3));
        BlockPos fire = pos.east(); // right next to the player
        // Stone goes under the player's cell and the campfire's cell, so both have a solid block
        // beneath them in the empty template.
        helper.getLevel().setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        helper.getLevel().setBlockAndUpdate(fire.below(), Blocks.STONE.defaultBlockState());
        helper.getLevel().setBlockAndUpdate(fire, Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, true));
        player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        // Starting at 75 puts sanity above NATURAL_CAP 70 and below CAMPFIRE_CAP 80. stepSanity
        // skips ordinary recovery when the value is not below 70, so only the campfire term can
        // raise it.
        MindSystem.data(player).sanity = 75.0F;
        MindSystem.data(player).fatigue = 0.0F;
        // A fresh system instance is used, and its tick handler is called by hand rather than
        // through the event bus.
        MindSystem system = new MindSystem();

        helper.runAtTickTime(25L, () -> {
            for (int i = 0; i < 20; i++) {
                system.onPlayerTick(new PlayerTickEvent.Post(player));
            }
            helper.assertTrue(MindSystem.data(player).sanity > 75.0F && MindSystem.isRecovering(player),
                    "Lit campfire must signal recovery");
            helper.assertTrue(MindSystem.runtime(player).sentRecovering,
                    "Recovery start must be stored for sync");
            // The fire is put out inside the first callback, so the batch at tick 50 runs with no
            // lit campfire nearby.
            helper.getLevel().setBlockAndUpdate(fire, Blocks.CAMPFIRE.defaultBlockState()
                    .setValue(CampfireBlock.LIT, false));
        });
        helper.runAtTickTime(50L, () -> {
            for (int i = 0; i < 20; i++) {
                system.onPlayerTick(new PlayerTickEvent.Post(player));
            }
            helper.assertTrue(!MindSystem.isRecovering(player),
                    "Extinguished campfire must stop recovery above the natural cap");
            helper.assertTrue(!MindSystem.runtime(player).sentRecovering,
                    "Recovery stop must bypass the small-change sync gap");
            // The logout handler runs before succeeding, the same way a real player's departure
            // would end the session.
            system.onLogout(new PlayerEvent.PlayerLoggedOutEvent(player));
            helper.succeed();
        });
    }
}
