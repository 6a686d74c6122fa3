/*
 * Game tests driving MindHelpers, MindSystem, the photo album server and MindEffects against a
 * mock survival player, checking how much sanity each cozy activity recovers and the caps and
 * cooldowns on it. Each test opens a Fixture in try-with-resources, which places the player,
 * installs hooks with a zero drain multiplier and sets sanity to 75, so every expected value
 * counts up from 75. Tests call the event handlers and MindSystem.tickSecond directly instead of
 * waiting for game ticks. They also move the runtime's cooldown fields to reach boundaries at
 * once, and Fixture.close puts blocks, hooks and the player back.
 */
package br.com.brivodex.mind;

import br.com.brivodex.mind.photo.PhotoNetwork;
import br.com.brivodex.mind.photo.PhotoRef;
import br.com.brivodex.mind.photo.PhotoRegistry;
import br.com.brivodex.mind.photo.PhotoServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("last_seen")
@PrefixGameTestTemplate(false)
public final class MindHelpersGameTests {
    private MindHelpersGameTests() {}

    /**
     * Per-test setup and teardown around one mock player; it must be closed so the player, the
     * global hooks and any changed blocks do not leak into later tests.
     */
    private static final class Fixture implements AutoCloseable {
        final GameTestHelper h;
        /**
         * Read in the field initializer, which runs before the constructor body installs the test
         * hooks, so this holds the hooks that close() must put back.
         */
        final MindHooks hooks = MindApi.hooks();
        final ServerPlayer player;
        final MindHelpers helpers = new MindHelpers();
        final ArrayList<Entity> entities = new ArrayList<>();
        /**
         * The state each changed position had before the test, restored in close().
         */
        final HashMap<BlockPos, BlockState> blocks = new HashMap<>();
        final BlockPos at;

        Fixture(GameTestHelper h) {
            this.h = h;
            player = h.makeMockServerPlayerInLevel();
            // The test's base position, turned from structure-relative into world coordinates; the
            // player stands on its centre and most fixtures are placed beside it.
            at = h.absolutePos(new BlockPos(1, 160, 1));

            player.setGameMode(GameType.SURVIVAL);
            player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0F, 0F);
            player.getInventory().clearContent();
            // Only the drain multiplier is overridden, returning zero; every other hook keeps its
            // interface default.
            MindApi.setHooks(new MindHooks() {
                @Override
                public float sanityDrainMultiplier(ServerPlayer p) {
                    return 0F;
                }
            });
            MindSystem.data(player).sanity = 75F;
            MindSystem.data(player).fatigue = 0F;
        }

        void block(BlockPos p, BlockState state) {
            // putIfAbsent keeps the first recorded state, so a position set twice is still
            // restored to what it held before the test, not to the intermediate state.
            blocks.putIfAbsent(p, h.getLevel().getBlockState(p));
            h.getLevel().setBlock(p, state, Block.UPDATE_CLIENTS);
        }

        long now() {
            // Cooldown fields such as nextMeal and nextMemory are compared against this overworld
            // game time.
            return player.server.overworld().getGameTime();
        }

        float sanity() {
            return MindSystem.data(player).sanity;
        }

        /**
         * Clears the runtime flags so that a later check that recovery is off proves the next step
         * did not set it again.
         */
        void noRecovery() {
            MindSystem.Runtime rt = MindSystem.runtime(player);
            rt.gained = false;
            rt.recovering = false;
        }

        void recovered(float expected) {
            // A tolerance is needed because recovery over 60 calls to tickSecond is summed in
            // float steps; from 75, one point a minute lands near 76 rather than on it exactly.
            h.assertTrue(Math.abs(sanity() - expected) < 0.003F, "Wrong sanity: " + sanity() + " expected " + expected);
            h.assertTrue(MindSystem.isRecovering(player), "Recovery flag missing");
        }

        void eat(Item food) {
            // Delivers a finished-use event for a fresh one-item stack, as if the player had just
            // eaten it.
            helpers.eaten(new LivingEntityUseItemEvent.Finish(player, new ItemStack(food), 0, ItemStack.EMPTY));
        }

        /**
         * Follows the real order: the break event arrives while the block is still there, the
         * block is then destroyed, and only the post tick lets the helpers count the harvest.
         */
        void harvest(BlockState state) {
            block(at.south(), state);
            helpers.broken(new BlockEvent.BreakEvent(h.getLevel(), at.south(), state, player));
            h.assertTrue(h.getLevel().destroyBlock(at.south(), false, player), "Fixture did not harvest the block");
            helpers.tick(new PlayerTickEvent.Post(player));
        }

        /**
         * Opens an album session for the book in the main hand; later INSERT and EDIT packets must
         * carry the returned token to be accepted.
         */
        UUID album() {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PhotoRegistry.BOOK.get()));
            UUID token = UUID.randomUUID();
            CompoundTag tag = new CompoundTag();
            tag.putString("hand", "MAIN_HAND");
            PhotoServer.bindAlbum(player, PhotoNetwork.packet(PhotoNetwork.ALBUM, token, 0, 0, tag));
            return token;
        }

        void insert(UUID token, int page) {
            // The photo goes into inventory slot 1, the same index the INSERT packet carries.
            player.getInventory().setItem(1, PhotoRegistry.stack(new PhotoRef(UUID.randomUUID().toString(), "", "test", 0L)));
            PhotoServer.handle(player, PhotoNetwork.packet(PhotoNetwork.INSERT, token, page, 1, new CompoundTag()));
        }

        void text(UUID token, int page, String text) {
            CompoundTag tag = new CompoundTag();
            tag.putString("text", text);
            // Sends an EDIT of the given page with the whole new text.
            PhotoServer.handle(player, PhotoNetwork.packet(PhotoNetwork.EDIT, token, page, 0, tag));
        }

        @Override
        public void close() {
            // Nested finally blocks make sure the hooks, modifiers, logout and player removal
            // still run if discarding entities or restoring blocks throws.
            try {
                for (Entity entity : entities) entity.discard();
                for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
                    // The jukebox is emptied before its block is replaced.
                    if (h.getLevel().getBlockEntity(e.getKey()) instanceof JukeboxBlockEntity box) box.setTheItem(ItemStack.EMPTY);
                    h.getLevel().setBlock(e.getKey(), e.getValue(), Block.UPDATE_CLIENTS);
                }
            } finally {
                try {
                    // Clears any hook reference left by a fishing test before the player is logged
                    // out.
                    player.fishing = null;
                    MindApi.setHooks(hooks);
                    MindSystem.clearModifiers(player);
                    new MindSystem().onLogout(new PlayerEvent.PlayerLoggedOutEvent(player));
                } finally {
                    // Removes the mock player from the server list even if the logout steps fail.
                    player.server.getPlayerList().remove(player);
                }
            }
        }
    }

    @GameTest(template = "empty", batch = "mind_helpers_cozy", timeoutTicks = 40)
    public static void fishingAndOwnedPetRecoverAtHalfCampfireRateAndCap(GameTestHelper h) {
        try (Fixture f = new Fixture(h)) {
            f.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
            FishingHook hook = new FishingHook(f.player, f.player.level(), 0, 0);
            f.entities.add(hook);
            // Sixty one-second ticks with a hook out add one point, from 75 to 76.
            for (int i = 0; i < 60; i++) MindSystem.tickSecond(f.player);
            f.recovered(76F);
            h.assertTrue(MindSystem.cozy(f.player) == MindSystem.COZY_FISHING, "Fishing kind missing");

            // Both the hook and the player's fishing reference are cleared so only the pet can
            // count during the next minute.
            hook.discard();
            f.player.fishing = null;
            Wolf pet = EntityType.WOLF.create(h.getLevel());
            f.entities.add(pet);
            // Placed 4.9 blocks away, just inside five blocks; AI is off so it cannot wander out
            // of range.
            pet.moveTo(f.player.getX() + 4.9, f.player.getY(), f.player.getZ(), 0F, 0F);
            pet.setNoAi(true);
            pet.setTame(true, true);
            pet.setOwnerUUID(f.player.getUUID());
            h.getLevel().addFreshEntity(pet);
            for (int i = 0; i < 60; i++) MindSystem.tickSecond(f.player);
            f.recovered(77F);
            h.assertTrue(MindSystem.cozy(f.player) == MindSystem.COZY_PET, "Pet within five blocks missing");

            // From 79.99 one tick stops at exactly 80, the comfort cap.
            MindSystem.data(f.player).sanity = 79.99F;
            MindSystem.tickSecond(f.player);
            f.recovered(80F);
            // Above the cap nothing is taken away: 85 stays 85.
            MindSystem.data(f.player).sanity = 85F;
            MindSystem.tickSecond(f.player);
            h.assertTrue(f.sanity() == 85F, "Comfort pulled sanity above the cap down");

            // Once the pet belongs to someone else, a tick from 75 must leave sanity and the
            // recovery flag untouched.
            pet.setOwnerUUID(UUID.randomUUID());
            f.noRecovery();
            MindSystem.data(f.player).sanity = 75F;
            MindSystem.tickSecond(f.player);
            h.assertTrue(f.sanity() == 75F && !MindSystem.isRecovering(f.player), "Another owner's pet recovered sanity");
            h.succeed();
        }
    }

    @GameTest(template = "empty", batch = "mind_helpers_music", timeoutTicks = 40)
    public static void playingJukeboxRecoversWithinEightBlocksAndStopsWithTheDisc(GameTestHelper h) {
        try (Fixture f = new Fixture(h)) {
            f.block(f.at.east(), Blocks.JUKEBOX.defaultBlockState());
            JukeboxBlockEntity box = (JukeboxBlockEntity) h.getLevel().getBlockEntity(f.at.east());
            box.setTheItem(new ItemStack(Items.MUSIC_DISC_CAT));
            h.assertTrue(box.getSongPlayer().isPlaying(), "Fixture is not playing music");
            // A playing disc gives one point a minute, 75 to 76, and is capped at 80 like the
            // other comforts.
            for (int i = 0; i < 60; i++) MindSystem.tickSecond(f.player);
            f.recovered(76F);
            h.assertTrue(MindSystem.cozy(f.player) == MindSystem.COZY_MUSIC, "Music must use its own non-amber kind");

            MindSystem.data(f.player).sanity = 79.99F;
            MindSystem.tickSecond(f.player);
            f.recovered(80F);

            // The jukebox's centre is 1.5 blocks east of the base position, so standing at +10.5
            // puts the player nine blocks away, past the eight-block reach.
            f.player.moveTo(f.at.getX() + 10.5, f.at.getY(), f.at.getZ() + 0.5, 0F, 0F);
            f.noRecovery();
            MindSystem.tickSecond(f.player);
            h.assertTrue(MindSystem.cozy(f.player) == MindSystem.COZY_NONE && !MindSystem.isRecovering(f.player), "Music reached beyond eight blocks");

            f.player.moveTo(f.at.getX() + 0.5, f.at.getY(), f.at.getZ() + 0.5, 0F, 0F);
            // The player is back in range, so only the missing disc can explain the absence of
            // recovery.
            box.setTheItem(ItemStack.EMPTY);
            MindSystem.data(f.player).sanity = 75F;
            MindSystem.tickSecond(f.player);
            h.assertTrue(f.sanity() == 75F && !MindSystem.isRecovering(f.player), "An empty jukebox still recovers sanity");
            h.succeed();
        }
    }

    @GameTest(template = "empty", batch = "mind_helpers_food", timeoutTicks = 40)
    public static void preparedFoodGivesThreeWithTwoMinuteCooldownAndRawFoodGivesNothing(GameTestHelper h) {
        try (Fixture f = new Fixture(h)) {
            // None of these raw or spoiled foods may change sanity.
            for (Item raw : List.of(Items.BEEF, Items.PORKCHOP, Items.COD, Items.ROTTEN_FLESH, Items.SPIDER_EYE)) f.eat(raw);
            h.assertTrue(f.sanity() == 75F && !MindSystem.isRecovering(f.player), "Raw food recovered sanity");

            for (Item food : List.of(Items.COOKED_BEEF, Items.COOKED_COD, Items.MUSHROOM_STEW, Items.BEETROOT_SOUP,
                    Items.PUMPKIN_PIE, Items.CAKE, Items.BREAD, Items.BAKED_POTATO))
                h.assertTrue(new ItemStack(food).is(MindHelpers.WARM_MEALS), "Prepared food missing from meal tag: " + food);
            // A prepared meal adds three, 75 to 78, and sets nextMeal to now plus MEAL_COOLDOWN.
            f.eat(Items.COOKED_BEEF);
            f.recovered(78F);

            MindSystem.Runtime rt = MindSystem.runtime(f.player);
            // MEAL_COOLDOWN, 2400 ticks, is two minutes at 20 ticks per second.
            h.assertTrue(rt.nextMeal == f.now() + MindHelpers.MEAL_COOLDOWN, "Meal cooldown is not two minutes");
            f.noRecovery();
            f.eat(Items.BREAD);
            h.assertTrue(f.sanity() == 78F && !rt.recovering, "Meal cooldown ignored");

            // One tick before the cooldown ends a meal is still refused.
            rt.nextMeal = f.now() + 1L;
            f.eat(Items.COOKED_COD);
            h.assertTrue(f.sanity() == 78F, "Cooldown expired early");

            // When nextMeal equals the current time the meal counts: 78 plus three is 81.
            rt.nextMeal = f.now();
            f.eat(Items.BAKED_POTATO);
            f.recovered(81F);
            h.succeed();
        }
    }

    @GameTest(template = "empty", batch = "mind_helpers_garden", timeoutTicks = 40)
    public static void onlyMatureHarvestsRecoverOneAndNoMoreThanFivePerMinute(GameTestHelper h) {
        try (Fixture f = new Fixture(h)) {
            // Fresh wheat is at age 0, not mature, so breaking it gives nothing.
            f.harvest(Blocks.WHEAT.defaultBlockState());
            h.assertTrue(f.sanity() == 75F, "Immature crop recovered sanity");

            BlockState wheat = ((CropBlock) Blocks.WHEAT).getStateForAge(7);
            f.block(f.at.south(), wheat);
            // A cancelled break followed by a tick must not count, even on mature wheat.
            BlockEvent.BreakEvent canceled = new BlockEvent.BreakEvent(h.getLevel(), f.at.south(), wheat, f.player);
            canceled.setCanceled(true);
            f.helpers.broken(canceled);
            f.helpers.tick(new PlayerTickEvent.Post(f.player));
            h.assertTrue(f.sanity() == 75F, "Canceled harvest recovered sanity");

            // Each mature crop adds one, and harvests holds one record per counted harvest, so
            // after wheat sanity is 76 and after beetroots 79.
            for (Block crop : List.of(Blocks.WHEAT, Blocks.CARROTS, Blocks.POTATOES, Blocks.BEETROOTS)) {
                f.harvest(((CropBlock) crop).getStateForAge(((CropBlock) crop).getMaxAge()));
                f.recovered(75F + MindSystem.runtime(f.player).harvests.size());
            }
            // Nether wart at age 3 is the fifth harvest, reaching 80.
            f.harvest(Blocks.NETHER_WART.defaultBlockState().setValue(NetherWartBlock.AGE, 3));
            f.recovered(80F);
            f.noRecovery();
            // Melon and pumpkin would be the sixth and seventh in the same minute, so both are
            // refused.
            f.harvest(Blocks.MELON.defaultBlockState());
            f.harvest(Blocks.PUMPKIN.defaultBlockState());
            h.assertTrue(f.sanity() == 80F && !MindSystem.isRecovering(f.player), "More than five points gained in a minute");

            // Shift the recorded harvests back one minute so they fall out of the window
            var times = MindSystem.runtime(f.player).harvests;
            // The records are copied and re-added in the same order so the deque stays in time
            // order.
            ArrayList<Long> expired = new ArrayList<>(times);
            times.clear();
            // GARDEN_WINDOW, 1200 ticks, is one minute. Moving every record back that far empties
            // the window without waiting.
            for (long tick : expired) times.addLast(tick - MindHelpers.GARDEN_WINDOW);
            // With the window empty the pumpkin counts, 80 to 81.
            f.harvest(Blocks.PUMPKIN.defaultBlockState());
            f.recovered(81F);
            h.succeed();
        }
    }

    @GameTest(template = "empty", batch = "mind_helpers_interactions", timeoutTicks = 40)
    public static void BerryPickingAndActualCakeEatingRecoverButUnchangedInteractionsDoNot(GameTestHelper h) {
        try (Fixture f = new Fixture(h)) {
            BlockPos pos = f.at.south();
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);

            f.block(pos, Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3));
            // Clicking a ripe bush without it changing is not counted at the next tick.
            f.helpers.clicked(new PlayerInteractEvent.RightClickBlock(f.player, InteractionHand.MAIN_HAND, pos, hit));
            f.helpers.tick(new PlayerTickEvent.Post(f.player));
            h.assertTrue(f.sanity() == 75F, "Unchanged interaction recovered sanity");

            f.helpers.clicked(new PlayerInteractEvent.RightClickBlock(f.player, InteractionHand.MAIN_HAND, pos, hit));
            // Dropping the bush to age 1 between click and tick stands in for picking the berries,
            // which adds one, 75 to 76.
            f.block(pos, Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 1));
            f.helpers.tick(new PlayerTickEvent.Post(f.player));
            f.recovered(76F);

            f.block(pos, Blocks.CAKE.defaultBlockState());
            // A food level below full lets the player actually eat a cake slice.
            f.player.getFoodData().setFoodLevel(10);
            f.noRecovery();
            f.helpers.clicked(new PlayerInteractEvent.RightClickBlock(f.player, InteractionHand.MAIN_HAND, pos, hit));
            f.helpers.tick(new PlayerTickEvent.Post(f.player));
            h.assertTrue(f.sanity() == 76F, "Uneaten cake recovered sanity");

            f.helpers.clicked(new PlayerInteractEvent.RightClickBlock(f.player, InteractionHand.MAIN_HAND, pos, hit));
            // This time the cake block is used, taking a slice; the eaten slice adds three, 76 to
            // 79.
            h.getLevel().getBlockState(pos).useWithoutItem(h.getLevel(), f.player, hit);
            f.helpers.tick(new PlayerTickEvent.Post(f.player));
            f.recovered(79F);
            h.succeed();
        }
    }

    @GameTest(template = "empty", batch = "mind_helpers_album_photo", timeoutTicks = 40)
    public static void serverAlbumInsertionGivesFourAndSharesFiveMinuteCooldown(GameTestHelper h) {
        try (Fixture f = new Fixture(h)) {
            UUID token = f.album();
            // Inserting a photo adds four, 75 to 79, and starts the memory cooldown.
            f.insert(token, 0);
            f.recovered(79F);
            MindSystem.Runtime rt = MindSystem.runtime(f.player);
            // MEMORY_COOLDOWN, 6000 ticks, is five minutes. Photos and text share this memory
            // cooldown.
            h.assertTrue(rt.nextMemory == f.now() + MindHelpers.MEMORY_COOLDOWN, "Memory cooldown is not five minutes");
            f.noRecovery();
            f.insert(token, 1);
            h.assertTrue(f.sanity() == 79F && !rt.recovering, "Photo cooldown ignored");
            // A 20-character text edit is refused too, since it shares the photo's cooldown.
            f.text(token, 0, "a".repeat(20));
            h.assertTrue(f.sanity() == 79F, "Text bypassed the photo cooldown");
            // Moving nextMemory to now lets the next insert through: 79 plus four is 83.
            rt.nextMemory = f.now();
            f.insert(token, 2);
            f.recovered(83F);
            h.succeed();
        }
    }

    @GameTest(template = "empty", batch = "mind_helpers_album_text", timeoutTicks = 40)
    public static void serverAlbumTextRequiresTwentyNewCharactersAndValidSession(GameTestHelper h) {
        try (Fixture f = new Fixture(h)) {
            UUID token = f.album();
            // A token from no bound session gives nothing.
            f.text(UUID.randomUUID(), 0, "a".repeat(20));
            h.assertTrue(f.sanity() == 75F, "Wrong album token recovered sanity");
            f.text(token, 0, "a".repeat(19));
            h.assertTrue(f.sanity() == 75F, "Short edit recovered sanity");
            // A 39-character page is accepted and adds four, 75 to 79.
            f.text(token, 0, "a".repeat(39));
            f.recovered(79F);

            MindSystem.Runtime rt = MindSystem.runtime(f.player);
            rt.nextMemory = f.now();
            f.noRecovery();
            // The cooldown is cleared, so only the unchanged text explains the missing gain.
            f.text(token, 0, "a".repeat(39));
            h.assertTrue(f.sanity() == 79F && !rt.recovering, "Unchanged save recovered sanity");

            // The 257-character edit is refused, so the saved text stays at 39 characters.
            f.text(token, 0, "x".repeat(257));
            h.assertTrue(f.sanity() == 79F, "Rejected edit recovered sanity");
            // Fifty-nine characters are exactly twenty more than the 39 saved before, which is
            // enough: 79 plus four is 83.
            f.text(token, 0, "a".repeat(59));
            f.recovered(83F);
            h.succeed();
        }
    }

    @GameTest(template = "empty", batch = "mind_helpers_heartbeat", timeoutTicks = 40)
    public static void heartbeatIsQuietSilentAtHighSanityAndSlowsSmoothlyDuringRecovery(GameTestHelper h) {
        // At sanity 70 and above the heartbeat is silent whatever else is passed.
        h.assertTrue(MindEffects.heartbeatVolume(70F, 0F, 1F) == 0F && MindEffects.heartbeatVolume(100F, 0F, 1F) == 0F,
                "High sanity heartbeat is audible");
        float volume = 0F;
        float interval = Float.MAX_VALUE;
        // Walking sanity down from 69 to 0, volume may only rise and stays at most 0.22, while the
        // interval may only shrink and stays at least 20.
        for (int sanity = 69; sanity >= 0; sanity--) {
            float v = MindEffects.heartbeatVolume(sanity, 0F, 1F);
            float gap = MindEffects.heartbeatInterval(sanity, 0F);
            h.assertTrue(v >= volume && v <= 0.22F && gap <= interval && gap >= 20F, "Heartbeat grows loud or fails to accelerate");
            h.assertTrue(MindEffects.heartbeatVolume(sanity, 0F, 0F) == 0F, "Disabled effects still have heartbeat sound");
            volume = v;
            interval = gap;
        }
        // At sanity 10, raising the second argument from 0 to 1 in hundredths may only lengthen
        // the interval, each step by less than 0.5.
        float last = MindEffects.heartbeatInterval(10F, 0F);
        for (int step = 1; step <= 100; step++) {
            float gap = MindEffects.heartbeatInterval(10F, step / 100F);
            h.assertTrue(gap >= last && gap - last < 0.5F, "Recovery has an abrupt rate change");
            last = gap;
        }
        h.succeed();
    }
}
