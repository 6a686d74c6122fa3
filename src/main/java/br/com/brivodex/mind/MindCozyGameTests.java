/*
 * Game tests that check MindSystem's cozy source against real world setups: a soul campfire lit
 * and unlit, distance from a campfire, a calm call, a held rod, a cast hook, and a wolf that is
 * wild, owned by someone else, owned by the player, then moved away. Each assertion reads cozy
 * right after a tickSecond call that follows the world change it checks, so the steps must run in
 * order. Both tests install empty hooks, then restore the saved hooks in finally, clear modifiers,
 * run the logout handler and remove the mock player, so no state carries into later tests.
 */
package br.com.brivodex.mind;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Cozy requires a real source: lit campfire, cast fishing line,
 * or an owned tamed animal — never being calm.
 */
@GameTestHolder("last_seen")
@PrefixGameTestTemplate(false)
public final class MindCozyGameTests {

    @GameTest(template = "empty", batch = "mind_cozy", timeoutTicks = 100)
    public static void cozyEndsAwayFromFireAndCalmDoesNotMakeCozy(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 1, 3));
        BlockPos fire = pos.east();
        // Saves the block at the fire spot so finally can put it back even if an assertion fails.
        BlockState previousFire = helper.getLevel().getBlockState(fire);
        // Saved so finally can restore whatever hooks were active before the test.
        MindHooks hooks = MindApi.hooks();
        try {
            // An empty anonymous MindHooks keeps only the default hook behaviour, so previously
            // installed hooks cannot change the results here.
            MindApi.setHooks(new MindHooks() { });
            // The fire is one block east of the player, well inside any nearby-campfire check.
            helper.getLevel().setBlockAndUpdate(fire,
                    Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
            player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            // Sets a known sanity before the first tick so the check starts from a fixed value.
            MindSystem.data(player).sanity = 75;
            MindSystem.tickSecond(player);
            // These tests read cozy as a source code, one of the MindSystem.COZY_* values.
            helper.assertTrue(MindSystem.cozy(player) == MindSystem.COZY_CAMPFIRE, "Lit campfire must be cozy");

            helper.getLevel().setBlockAndUpdate(fire,
                    Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
            MindSystem.tickSecond(player);
            helper.assertTrue(MindSystem.cozy(player) == MindSystem.COZY_NONE, "Unlit campfire must not be cozy");

            // A plain campfire's default state is lit, so the COZY_NONE checked below comes from
            // distance alone.
            helper.getLevel().setBlockAndUpdate(fire, Blocks.CAMPFIRE.defaultBlockState());
            // The player ends up 12 blocks east of pos, 11 blocks from the fire, so this passes
            // only if the campfire range is shorter than that.
            player.moveTo(pos.getX() + 12.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            MindSystem.tickSecond(player);
            helper.assertTrue(MindSystem.cozy(player) == MindSystem.COZY_NONE, "Moving away must end cozy");

            // Calm starts recovery, but cozy must stay COZY_NONE: recovering alone is not a cozy
            // source.
            MindApi.calm(player, 1);
            // Both conditions sit in one assertion: calm must start recovery, and cozy must still
            // be COZY_NONE.
            helper.assertTrue(MindSystem.isRecovering(player) && MindSystem.cozy(player) == MindSystem.COZY_NONE,
                    "Item recovery must not make cozy");
            helper.succeed();
        } finally {
            helper.getLevel().setBlockAndUpdate(fire, previousFire);
            MindApi.setHooks(hooks);
            MindSystem.clearModifiers(player);
            // Runs the logout handler for the mock player, as a real logout would, before the
            // player is removed from the player list.
            new MindSystem().onLogout(
                    new PlayerEvent.PlayerLoggedOutEvent(player));
            player.server.getPlayerList().remove(player);
        }
    }

    @GameTest(template = "empty", batch = "mind_cozy_sources", timeoutTicks = 100)
    public static void cozyRequiresCastLineOrOwnNearbyTamedAnimal(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        MindHooks hooks = MindApi.hooks();
        // Kept null until created so finally discards only the entities this run actually spawned.
        FishingHook line = null;
        Wolf pet = null;
        try {
            MindApi.setHooks(new MindHooks() { });
            BlockPos pos = helper.absolutePos(new BlockPos(3, 1, 3));
            player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            // Holding a rod without a hook is the negative case for fishing.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
            MindSystem.tickSecond(player);
            helper.assertTrue(MindSystem.cozy(player) == MindSystem.COZY_NONE, "An uncast rod must not be cozy");

            // Constructing the hook links it to the player as their fishing line.
            line = new FishingHook(player, player.level(), 0, 0);
            MindSystem.tickSecond(player);
            helper.assertTrue(MindSystem.cozy(player) == MindSystem.COZY_FISHING, "A cast line must be cozy");

            // Both the hook entity and the player's fishing link are cleared so no line remains
            // when the pet checks run.
            line.discard();
            player.fishing = null;
            // Spawned one block east of the player, at relative (4, 1, 3), with no free will so it
            // cannot wander off between ticks.
            pet = helper.spawnWithNoFreeWill(EntityType.WOLF, new BlockPos(4, 1, 3));
            MindSystem.tickSecond(player);
            helper.assertTrue(MindSystem.cozy(player) == MindSystem.COZY_NONE, "A wild animal must not be cozy");

            pet.setTame(true, true);
            // A random UUID makes the wolf tamed but owned by someone other than the player.
            pet.setOwnerUUID(UUID.randomUUID());
            MindSystem.tickSecond(player);
            helper.assertTrue(MindSystem.cozy(player) == MindSystem.COZY_NONE, "Another owner's pet must not be cozy");

            pet.setOwnerUUID(player.getUUID());
            MindSystem.tickSecond(player);
            helper.assertTrue(MindSystem.cozy(player) == MindSystem.COZY_PET, "Own nearby pet must be cozy");

            // Puts the pet 8 blocks east of the player, whose x is pos + 0.5, so this distance
            // must already fall outside the pet range.
            pet.moveTo(pos.getX() + 8.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            MindSystem.tickSecond(player);
            helper.assertTrue(MindSystem.cozy(player) == MindSystem.COZY_NONE, "A distant pet must not be cozy");
            helper.succeed();
        } finally {
            if (line != null) {
                line.discard();
            }
            if (pet != null) {
                pet.discard();
            }
            // Cleared again here in case an assertion failed before the earlier reset.
            player.fishing = null;
            MindApi.setHooks(hooks);
            MindSystem.clearModifiers(player);
            new MindSystem().onLogout(
                    new PlayerEvent.PlayerLoggedOutEvent(player));
            player.server.getPlayerList().remove(player);
        }
    }
}
