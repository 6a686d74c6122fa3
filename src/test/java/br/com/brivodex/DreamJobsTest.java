package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivodex.mind.MindApi;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.Test;

// J52-J55, J62, J63 and the /horror dream commands (J116): the story dream and the dream rules on the started host.
class DreamJobsTest extends HostTest {
    private ServerPlayer player() {
        return host.player();
    }

    private DreamSavedData.PlayerDream dream() {
        return DreamSavedData.get(host.server()).player(player().getUUID());
    }

    private boolean told(String text) {
        return player().receivedMessages().stream().map(Component::getString).anyMatch(m -> m.contains(text));
    }

    private void tp(Vec3 at) {
        host.run("tp " + at.x + " " + at.y + " " + at.z);
    }

    private void sleepInBedBeside() {
        BlockPos bed = player().blockPosition().east(2);
        player().serverLevel().setBlock(bed, OldBlocks.OLD_WOOD_BED.get().defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD), 3);
        host.run("sleep " + bed.getX() + " " + bed.getY() + " " + bed.getZ());
    }

    // J52: sleeping at night in an Overworld bed inside the first-dream window takes the player to the story house, once
    // the natural cooldown is over: inside it a confirmed sleep gives no dream, however sure the roll.
    @Test
    void sleepingInTheFirstDreamWindowStartsTheStoryDream() {
        HorrorSavedData.get(host.server()).player(player().getUUID()).seconds = OpeningScript.DREAM_WINDOW_SECONDS;
        DreamSavedData.get(host.server()).applyNaturalCooldown(dream());
        host.server().overworld().setDayTime(14_000);
        sleepInBedBeside();
        host.run("tick 3");
        assertTrue(player().isSleeping() && player().level().dimension() == Level.OVERWORLD, "no dream in the cooldown");
        player().stopSleeping();
        dream().cooldownUntil = dream().awakeTicks; // the cooldown is over
        sleepInBedBeside();
        host.run("tick 3");
        assertEquals(DreamDirector.DREAM_LEVEL, player().level().dimension(), "dimension");
        assertEquals(GameType.ADVENTURE, player().gameMode.getGameModeForPlayer());
        assertEquals(DreamKind.HOUSE, dream().dreamKind(), "first dream kind");
        host.run("/horror dream return");
        host.run("/horror dream status");
        assertTrue(told("No active dream. Natural dream cooldown: 3 nights."));
    }

    // J52: the roll never repeats the last dream, keeps the final house out before phase 2, and drops to a quarter once the book was taken.
    @Test
    void dreamRollRules() {
        RandomSource random = RandomSource.create(7);
        for (int i = 0; i < 200; i++) {
            DreamKind kind = DreamKind.pick(List.of(DreamKind.HOUSE, DreamKind.MINE), true, 1, random);
            assertNotEquals(DreamKind.MINE, kind);
            assertNotEquals(DreamKind.HOUSE_FIELD, kind);
        }
        assertEquals(DreamKind.HOUSE, DreamKind.pick(List.of(), true, 3, random), "first dream");
        assertEquals(10, DreamDirector.dreamChance(dream()));
        dream().bookTaken = true;
        assertEquals(2, DreamDirector.dreamChance(dream()));
    }

    // J53: two days awake bring the reminder at night in the Overworld, not by day, and once a day.
    @Test
    void awakeReminderComesOnceAtNight() {
        dream().awakeTicks = 48_000;
        host.server().overworld().setDayTime(1_000);
        host.run("tick 40");
        assertFalse(told("You feel tired"), "not by day");
        host.server().overworld().setDayTime(14_000);
        host.run("tick 40");
        assertEquals(1, player().receivedMessages().stream().filter(m -> m.getString().equals("You feel tired. Some sleep might help.")).count());
        assertEquals(48_000 + 24_000, dream().nextReminderAt, "next reminder a day later");
    }

    // J54: after day time 9000 the awake player's house arena is built one chunk column per tick.
    @Test
    void houseArenaIsPrebuiltInTheEvening() {
        host.server().overworld().setDayTime(9_000);
        DreamSavedData data = DreamSavedData.get(host.server());
        host.run("tick 25");
        int arena = dream().arenaIndex;
        assertTrue(arena >= 0, "arena allocated");
        assertEquals(0, data.arenaHouseVersion(arena), "not built at once");
        host.run("tick 40");
        assertEquals(2, data.arenaHouseVersion(arena), "built");
        BlockPos origin = DreamDirector.arenaOrigin(arena);
        ServerLevel dream = host.server().getLevel(DreamDirector.DREAM_LEVEL);
        assertTrue(dream.getBlockState(origin.offset(95, 0, 79)).is(OldBlocks.OLD_GRASS.get()), "far pad corner");
    }

    // J54: a prebuild still running when the server stops is not finished into the next world's records.
    @Test
    void unfinishedPrebuildDoesNotCarryIntoTheNextWorld() throws Exception {
        host.server().overworld().setDayTime(9_000);
        host.run("tick 25");
        host.stop();
        host = HostLauncher.start(world.resolve("next"));
        host.run("tick 40");
        assertEquals(0, DreamSavedData.get(host.server()).arenaHouseVersion(0), "next world's arena not marked built");
    }

    // J55: the house holds the book; reading it and closing it sends Caedes from the closet, whose touch wakes the player.
    @Test
    void storyDreamBookAmbushAndWake() {
        host.run("/horror test dream house");
        ServerLevel dream = player().serverLevel();
        BlockPos origin = DreamDirector.arenaOrigin(dream().arenaIndex);
        List<ItemEntity> books = dream.getEntitiesOfClass(ItemEntity.class, new AABB(DreamSceneBuilder.at(origin, DreamSceneBuilder.BOOK)).inflate(1));
        assertEquals(1, books.size(), "one book on its spot");
        ItemStack book = books.getFirst().getItem();
        assertEquals(DreamDirector.BOOK_TITLE, book.get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw());
        player().setItemInHand(InteractionHand.MAIN_HAND, book.copy());
        host.run("use");
        assertTrue(dream().wakeRead, "read");
        Minecraft client = Minecraft.getInstance();
        client.player.setItemInHand(InteractionHand.MAIN_HAND, book.copy());
        client.setScreen(new BookViewScreen());
        client.setScreen(null);
        host.run("tick 1");
        assertTrue(dream().ambushed, "ambush set when the client closes the book");
        assertEquals(1, dream.getEntitiesOfClass(Apparition.class, new AABB(DreamSceneBuilder.closetSpot(origin)).inflate(2)).size(), "Caedes in the closet");
        tp(DreamSceneBuilder.ambushTrigger(origin));
        host.run("tick 40");
        assertTrue(told("You wake in your bed."));
        assertEquals(Level.OVERWORLD, player().level().dimension());
        assertEquals(GameType.SURVIVAL, player().gameMode.getGameModeForPlayer());
        assertTrue(dream().bookTaken, "book counted as taken");
    }

    // J55: the sweeps of a story dream begun just before the server stopped spare the next world's book.
    @Test
    void sweepsOfAStoppedServerSpareTheNextWorldsBook() throws Exception {
        host.run("/horror test dream house");
        host.stop();
        host = HostLauncher.start(world.resolve("next"));
        host.run("/horror test dream house");
        host.run("tick 70");
        BlockPos spot = DreamSceneBuilder.at(DreamDirector.arenaOrigin(dream().arenaIndex), DreamSceneBuilder.BOOK);
        assertEquals(1, player().serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(spot).inflate(1)).size(), "book still there");
    }

    // J55: once the book was taken the next story dream lays a fragment, and picking it up starts the ambush at once.
    @Test
    void laterStoryDreamLaysAFragmentThatStartsTheAmbush() {
        dream().bookTaken = true;
        host.run("/horror test dream house");
        ServerLevel dream = player().serverLevel();
        BlockPos origin = DreamDirector.arenaOrigin(dream().arenaIndex);
        ItemEntity fragment = dream.getEntitiesOfClass(ItemEntity.class, new AABB(DreamSceneBuilder.at(origin, DreamSceneBuilder.BOOK)).inflate(1)).getFirst();
        assertTrue(fragment.getItem().is(ForgotItems.FRAGMENT.get()), "fragment in the book's place");
        tp(fragment.position());
        host.run("tick 2");
        assertTrue(player().getInventory().contains(new ItemStack(ForgotItems.FRAGMENT.get())), "picked up");
        assertTrue(dream().ambushed, "ambush started by the pickup");
    }

    // J55: a read book with no close from the client still brings the ambush after 400 ticks.
    @Test
    void ambushFallsBackWhenTheBookIsNeverClosed() {
        host.run("/horror test dream house");
        dream().wakeRead = true;
        dream().readAt = host.server().overworld().getGameTime();
        host.run("tick 390");
        assertFalse(dream().ambushed, "not before 400 ticks");
        host.run("tick 20");
        assertTrue(dream().ambushed, "ambush after 400 ticks");
    }

    // J62: at the timeout a story dreamer goes back to where they were, game mode restored, sanity -5; a variant costs 8.
    @Test
    void timeoutReturnsToTheOriginWithTheSanityCost() {
        host.run("/mind sanity 50");
        BlockPos from = player().blockPosition();
        host.run("/horror test dream house");
        dream().returnAt = host.server().overworld().getGameTime();
        host.run("tick 1");
        assertEquals(Level.OVERWORLD, player().level().dimension());
        assertEquals(from, player().blockPosition());
        assertEquals(GameType.SURVIVAL, player().gameMode.getGameModeForPlayer());
        assertEquals(45f, MindApi.sanity(player()), 0.01f, "story cost");
        host.run("/horror test dream room");
        host.run("/horror dream return");
        assertEquals(37f, MindApi.sanity(player()), 0.01f, "variant cost");
    }

    // J62: a walled-in origin sends the returning player to the nearest safe standing spot.
    @Test
    void returnAvoidsABlockedOrigin() {
        BlockPos from = player().blockPosition();
        host.run("/horror test dream room");
        ServerLevel overworld = host.server().overworld();
        overworld.setBlock(from, Blocks.STONE.defaultBlockState(), 3);
        overworld.setBlock(from.above(), Blocks.STONE.defaultBlockState(), 3);
        host.run("/horror dream return");
        BlockPos at = player().blockPosition();
        assertEquals(Level.OVERWORLD, player().level().dimension());
        assertTrue(DreamDirector.safeStanding(overworld, at) && at.closerThan(from, 6), "landed at " + at);
    }

    // J62: a respawn, or a login, with a session left open outside the dream ends it and gives the game mode back.
    @Test
    void respawnOrLoginWithAStaleDreamRecovers() throws Exception {
        host.run("/horror test dream mine");
        host.run("tp 0.5 72 0.5 minecraft:overworld");
        player().hurt(player().damageSources().source(DamageTypes.GENERIC), 1000f);
        host.run("respawn");
        assertFalse(dream().active(), "respawn ended the session");
        assertEquals(GameType.SURVIVAL, player().gameMode.getGameModeForPlayer());
        host.run("/horror test dream mine");
        host.run("tp 0.5 72 0.5 minecraft:overworld");
        host.stop();
        host = HostLauncher.start(world);
        assertFalse(dream().active(), "login ended the session");
        assertEquals(GameType.SURVIVAL, player().gameMode.getGameModeForPlayer());
    }

    // J63: pearls (with the notice) and boats are refused in the dream, lethal damage leaves 1 HP, and a bed says you already sleep.
    @Test
    void dreamRefusesPearlsBoatsDeathAndSleep() {
        host.run("/horror test dream house");
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_PEARL));
        host.run("use");
        assertTrue(told("It has no effect here."), "pearl notice");
        host.run("look 0 90");
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OldClassicContent.BOAT.get()));
        host.run("use");
        assertEquals(1, player().getMainHandItem().getCount(), "boat kept");
        assertTrue(player().serverLevel().getEntitiesOfClass(OldBoat.class, player().getBoundingBox().inflate(8)).isEmpty(), "no boat placed");
        player().hurt(player().damageSources().source(DamageTypes.GENERIC), 100f);
        assertEquals(1f, player().getHealth(), 0.01f);
        sleepInBedBeside();
        assertFalse(player().isSleeping());
        assertTrue(told(OldBedGuard.DREAM_MESSAGE));
        assertTrue(LastSeenAdvancements.has(player(), "already_asleep"));
    }

    // J63: doors are locked in the outside dream, and its crafting table cannot be used.
    @Test
    void outsideDreamLocksDoorsAndRefusesBlocks() {
        host.run("/horror test dream outside");
        BlockPos door = player().blockPosition().north();
        player().serverLevel().setBlock(door, OldBlocks.OLD_HOUSE_DOOR.get().defaultBlockState(), 3);
        host.run("useon " + door.getX() + " " + door.getY() + " " + door.getZ() + " south");
        assertFalse(player().serverLevel().getBlockState(door).getValue(DoorBlock.OPEN), "door stays shut");
        assertTrue(told("It is locked."));
        BlockPos table = DreamVariants.houseBlock(DreamVariants.run(player()), 2);
        host.run("useon " + table.getX() + " " + table.getY() + " " + table.getZ() + " up");
        assertTrue(player().containerMenu == player().inventoryMenu, "no crafting menu");
    }

    // J116: the dream commands answer unknown kinds, a second start, status and a return with nothing to end.
    @Test
    void dreamCommandsReportTheirRefusals() {
        host.run("/horror dream return");
        assertTrue(told("You do not have an active dream."));
        host.run("/horror test dream nowhere");
        assertTrue(told("Unknown dream \"nowhere\". Dreams: house, outside, server, mine, room, field, house_field."));
        host.run("/horror test dream mine");
        host.run("/horror test dream room");
        assertTrue(told("Dream scene unavailable, or you are already dreaming."));
        host.run("/horror dream status");
        assertTrue(told("Dream active (mine). Auto-return in 210 seconds."));
    }
}
