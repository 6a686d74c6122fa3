package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J64-J75 and their /horror commands (J116): the Library in the Old World and the escape corridor, on the started host.
class StoryJobsTest extends HostTest {
    private ServerPlayer player;

    @BeforeEach
    void start() throws Exception {
        player = host.player();
    }

    private ServerLevel oldWorld() {
        return host.server().getLevel(DreamDimension.OLD_WORLD_LEVEL);
    }

    private LibrarySavedData library() {
        return LibrarySavedData.get(host.server());
    }

    private List<String> chat() {
        return host.player().receivedMessages().stream().map(Component::getString).toList();
    }

    private void tp(Vec3 at, String dim) {
        host.run("tp " + at.x + " " + at.y + " " + at.z + " " + dim);
        player = host.player();
    }

    static ItemStack book(String title, String author) {
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(Filterable.passThrough(title), author, 0,
                List.of(Filterable.passThrough(Component.literal("..."))), true));
        return stack;
    }

    // The last Old-World tick of the hour unlocks the Library; the player then stands 10 blocks out from its door.
    private LibrarySavedData.Site openLibrary() {
        library().player(player.getUUID()).oldWorldTicks = LibrarySystem.UNLOCK_TICKS - 1;
        tp(new Vec3(0.5, 72, 0.5), "last_seen:old_world");
        oldWorld().getRandom().setSeed(1); // a fixed site, clear of the generated houses
        host.run("tick 1");
        LibrarySavedData.Site site = library().site();
        assertNotNull(site, "site chosen");
        BlockPos door = LibrarySystem.doorFeet(site);
        Vec3 doorAt = Vec3.atBottomCenterOf(door), centre = site.building().getCenter();
        Vec3 out = new Vec3(doorAt.x - centre.x, 0, doorAt.z - centre.z).normalize().scale(10);
        tp(doorAt.add(out), "last_seen:old_world");
        host.run("tick 40");
        return site;
    }

    private BlockPos shelfWith(LibrarySavedData.Site site, String title) {
        AABB box = site.building();
        return BlockPos.betweenClosedStream(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))
                .filter(p -> oldWorld().getBlockEntity(p) instanceof OldReadingShelfBlockEntity shelf && shelf.hasBook()
                        && title.equals(shelf.book().get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw()))
                .map(BlockPos::immutable).findFirst().orElse(null);
    }

    // J64: the hour counts only Old-World ticks; its last one chooses the Library ~1000 out, the farm ~80 N, the house ~500 E.
    @Test
    void oldWorldHourUnlocksTheLibrarySites() {
        library().player(player.getUUID()).oldWorldTicks = LibrarySystem.UNLOCK_TICKS - 1;
        host.run("tick 1");
        assertNull(library().site(), "an Overworld tick does not count");
        tp(new Vec3(0.5, 72, 0.5), "last_seen:old_world");
        host.run("tick 1");
        LibrarySavedData data = library();
        assertTrue(data.player(player.getUUID()).unlocked, "unlocked");
        BlockPos spawn = oldWorld().getSharedSpawnPos(), site = data.site().pos(), farm = data.farm().pos(), strange = data.strange().pos();
        double out = Math.hypot(site.getX() - spawn.getX(), site.getZ() - spawn.getZ());
        assertTrue(out >= 950 && out <= 1050, "Library distance " + out);
        assertTrue(site.getZ() - farm.getZ() >= 70 && site.getZ() - farm.getZ() <= 90 && Math.abs(farm.getX() - site.getX()) <= 12, "farm " + farm);
        assertTrue(strange.getX() - site.getX() >= 460 && strange.getX() - site.getX() <= 540, "wrong house " + strange);
    }

    // J64: the third tracked structure visited in the Old World unlocks the Library, the second does not; reaching the
    // gate of Davi's mine unlocks it with fewer.
    @Test
    void thirdStructureOrTheMineGateUnlocksTheLibrary() {
        LibrarySavedData.PlayerState progress = library().player(player.getUUID());
        for (int region = 0; region < 3; region++) { // an old house generated in each of three regions
            assertFalse(progress.unlocked, "unlocked after " + region + " structures");
            tp(Vec3.atBottomCenterOf(generated(oldWorld(), "old_wood_cabin", region).getBoundingBox().getCenter()), "last_seen:old_world");
            host.run("tick 20"); // one structure sample
        }
        assertTrue(progress.unlocked && library().site() != null, "unlocked, a site chosen");
        progress.unlocked = false;
        progress.structures.clear();
        BlockPos gate = AbandonedHouseStructure.gateOf(generated(oldWorld(), DaviMine.NAME, 0));
        tp(Vec3.atBottomCenterOf(gate), "last_seen:old_world");
        host.run("tick 20");
        assertTrue(progress.mineGateFound && progress.unlocked && progress.structures.size() < LibrarySystem.UNLOCK_STRUCTURES,
                "the gate unlocks: " + progress.structures);
    }

    // J66/J69: with its chunks loaded the Library, farm and bridge go down; the coords book names the sites; the diary
    // sits on its shelf and reading it grants day_unknown. The wrong house waits for its own chunks.
    @Test
    void loadedSiteGetsItsBuildingsBooksAndDiary() {
        LibrarySavedData.Site site = openLibrary();
        LibrarySavedData data = library();
        assertTrue(data.placed() && data.farmPlaced && data.bridgeDone, "Library, farm, bridge");
        assertFalse(data.strangePlaced, "wrong house still unloaded");
        BlockPos coords = shelfWith(site, "coords");
        assertNotNull(coords, "coords book on a shelf");
        String page = ((OldReadingShelfBlockEntity) oldWorld().getBlockEntity(coords)).book()
                .get(DataComponents.WRITTEN_BOOK_CONTENT).pages().get(0).raw().getString();
        assertTrue(page.contains("base: x " + site.pos().getX() + " z " + site.pos().getZ())
                && page.contains("farm: x " + data.farm().pos().getX()), page);
        BlockPos diary = shelfWith(site, "diary");
        assertNotNull(diary, "diary on a shelf");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.run("useon " + diary.getX() + " " + diary.getY() + " " + diary.getZ() + " up");
        host.run("use");
        assertTrue(LastSeenAdvancements.has(host.player(), "day_unknown"), "day_unknown");
        BlockPos strange = data.strange().pos();
        tp(new Vec3(strange.getX(), 80, strange.getZ() - 30), "last_seen:old_world");
        host.run("tick 40");
        assertTrue(data.strangePlaced, "wrong house placed once loaded");
    }

    // J68: the "2011" book near the Library forces night, freezes animals, grants been_a_while and stops digging; Caedes
    // comes out of the door, strikes, and the player lands in the corridor with the night and the animals given back.
    @Test
    void finalBookStartsTheLibraryEventThatEndsInTheCorridor() {
        openLibrary();
        ServerLevel level = oldWorld();
        Cow cow = new Cow(EntityType.COW, level);
        cow.moveTo(player.getX() + 3, player.getY(), player.getZ(), 0, 0);
        level.addFreshEntity(cow);
        long day = host.server().overworld().getDayTime();
        player.setItemInHand(InteractionHand.MAIN_HAND, book("2011", "?"));
        host.run("use");
        assertTrue(LibrarySystem.isEventActive(player), "event running");
        assertEquals(18_000L, host.server().overworld().getDayTime(), "night");
        assertTrue(cow.isNoAi(), "cow frozen");
        assertTrue(LastSeenAdvancements.has(player, "been_a_while"), "been_a_while");
        BlockPos ground = player.blockPosition().below();
        host.run("break " + ground.getX() + " " + ground.getY() + " " + ground.getZ());
        assertFalse(level.getBlockState(ground).isAir(), "no digging during the event");
        host.run("tick 210");
        assertEquals(1, level.getEntitiesOfClass(Apparition.class, player.getBoundingBox().inflate(16)).size(), "Caedes at the door");
        host.run("tick 200");
        ServerPlayer after = host.player();
        assertFalse(LibrarySystem.isEventActive(after), "event over");
        assertTrue(EscapeCorridor.insideBox(after), "in the corridor: " + after.position());
        assertTrue(library().player(after.getUUID()).eventDone, "event done");
        assertTrue(Math.abs(host.server().overworld().getDayTime() - day) < 500, "day time restored");
        assertFalse(cow.isNoAi(), "cow freed");
    }

    // J68 guards: the book does nothing before the Library is built, with another author, or far from the Library.
    @Test
    void finalBookIsIgnoredAwayFromThePlacedLibrary() {
        player.setItemInHand(InteractionHand.MAIN_HAND, book("2011", "?"));
        host.run("/horror test library");
        host.run("use");
        assertFalse(LibrarySystem.isEventActive(player), "not built, wrong world");
        openLibrary();
        player.setItemInHand(InteractionHand.MAIN_HAND, book("2011", "someone"));
        host.run("use");
        assertFalse(LibrarySystem.isEventActive(player), "other author");
        BlockPos far = library().site().pos().offset(200, 0, 0);
        tp(Vec3.atBottomCenterOf(far), "last_seen:old_world");
        player.setItemInHand(InteractionHand.MAIN_HAND, book("2011", "?"));
        host.run("use");
        assertFalse(LibrarySystem.isEventActive(player), "too far from the Library");
    }

    // J70: logging out mid-event frees the animals and the time and owes a capture, paid at the next login in the corridor.
    @Test
    void logoutDuringTheEventIsCaughtAtTheNextLogin() throws Exception {
        openLibrary();
        Cow cow = new Cow(EntityType.COW, oldWorld());
        cow.moveTo(player.getX() + 3, player.getY(), player.getZ(), 0, 0);
        oldWorld().addFreshEntity(cow);
        long day = host.server().overworld().getDayTime();
        player.setItemInHand(InteractionHand.MAIN_HAND, book("2011", "?"));
        host.run("use");
        host.stop();
        assertFalse(cow.isNoAi(), "cow freed at logout");
        assertEquals(day, host.server().overworld().getDayTime(), "day time given back");
        host = HostLauncher.start(world);
        ServerPlayer back = host.player();
        assertTrue(EscapeCorridor.insideBox(back), "caught into the corridor: " + back.position());
        assertTrue(library().player(back.getUUID()).eventDone && !library().player(back.getUUID()).caught, "capture paid once");
    }

    // J70: a day time left pending by a server that stopped mid-event is put back at the next start.
    @Test
    void pendingDayTimeIsRestoredAtStart() throws Exception {
        library().pendingDayTime = 1234L;
        library().setDirty();
        host.server().overworld().setDayTime(18_000L);
        host.stop();
        host = HostLauncher.start(world);
        assertEquals(1234L, host.server().overworld().getDayTime());
        assertEquals(Long.MIN_VALUE, library().pendingDayTime);
    }

    // J65/J67/J116: 3600-6000 Old-World ticks in, the background search finds Davi's mine and a friend gives the shed in
    // chat (as /horror locate mine then does); once the gate is found and the stage allows it, Rafa_07 gives the Library's
    // coordinates.
    @Test
    void friendsRevealTheMineThenTheLibrary() {
        host.run("/horror test library");
        LibrarySavedData.PlayerState state = library().player(player.getUUID());
        tp(new Vec3(0.5, 72, 0.5), "last_seen:old_world");
        host.run("tick 1");
        assertTrue(state.mineCountdown >= LibrarySystem.MINE_DELAY_MIN - 1, "mine countdown drawn: " + state.mineCountdown);
        host.run("tick 20"); // the once-a-second poll marks The Before entered (Davi missing) before the lines are chosen
        state.mineCountdown = 1;
        FinaleJobsTest.tickUntil(host, () -> state.mineRevealed || state.mineUnavailable); // the search runs off the tick
        BlockPos shed = FinaleSavedData.get(host.server()).mineShed;
        assertTrue(state.mineRevealed && shed != null, "mine found");
        host.run("tick 300");
        assertTrue(chat().stream().anyMatch(m -> m.endsWith("x " + shed.getX() + " z " + shed.getZ())), "shed line: " + chat());
        host.run("/horror locate mine");
        assertTrue(chat().getLast().startsWith("Davi's mine (The Before), shed: " + shed.getX() + " "), chat().getLast());
        state.mineGateFound = true;
        host.run("tick 2");
        assertTrue(state.revealCountdown >= LibrarySystem.LIBRARY_DELAY_MIN - 2, "reveal countdown drawn: " + state.revealCountdown);
        state.revealCountdown = 1;
        host.run("/horror stage 1");
        host.run("tick 5");
        assertFalse(state.revealDelivered, "held at stage 1");
        host.run("/horror resume");
        host.run("tick 300");
        BlockPos site = library().site().pos();
        assertTrue(chat().stream().anyMatch(m -> m.contains("<Rafa_07> x " + site.getX() + " z " + site.getZ())), "coords line: " + chat());
    }

    // J116: /horror locate library reads, /horror test library unlocks and reports the sites.
    @Test
    void libraryCommandsUnlockAndLocate() {
        host.run("/horror locate library");
        assertTrue(chat().getLast().equals("Library: not unlocked yet"), chat().toString());
        host.run("/horror test library");
        BlockPos site = library().site().pos();
        assertTrue(chat().stream().anyMatch(m -> m.startsWith("Library unlocked. Site (The Before): " + site.getX() + " " + site.getY())), chat().toString());
        host.run("/horror locate library");
        assertTrue(chat().stream().anyMatch(m -> m.equals("Library (The Before): " + site.getX() + " " + site.getY() + " " + site.getZ() + " - not built yet")), chat().toString());
    }

    // ---- the escape corridor ----

    private EscapeCorridorSavedData.PlayerState corridor() {
        return EscapeCorridor.state(host.player());
    }

    private void at(int[] local) {
        tp(EscapeCorridor.centre(local), "last_seen:old_world");
    }

    // J71/J116: /horror test corridor builds the 7 pieces at (250000,30,250000) and puts the player at the arrival with the line.
    @Test
    void testCorridorBuildsAndEnters() {
        String out = DataJobsTest.captured(() -> host.run("/horror test corridor"));
        assertTrue(EscapeCorridor.isBuilt(host.server()), "built");
        assertEquals(EscapeCorridor.arrival(), host.player().position(), "at the arrival");
        assertEquals(DreamDimension.OLD_WORLD_LEVEL, host.player().level().dimension());
        assertTrue(out.contains(EscapeCorridor.ARRIVAL_TEXT), out);
        assertTrue(oldWorld().getBlockState(EscapeCorridor.at(EscapeCorridorLayout.LAMPS[0])).is(Blocks.REDSTONE_LAMP), "lamp from a piece");
        assertTrue(oldWorld().getBlockState(EscapeCorridor.at(EscapeCorridorLayout.TORCHES[0])).is(OldBlocks.OLD_TORCH.get()), "torch");
        assertEquals(EscapeCorridorSavedData.Stage.RUNNING, corridor().stage);
    }

    // J71: a saved running stage re-enters at the arrival on login, and walking into the box starts a run.
    @Test
    void loginAndEnteringTheBoxStartTheRun() throws Exception {
        host.run("/horror test corridor");
        int[] cp = EscapeCorridorLayout.CHECKPOINTS[2];
        at(new int[] {cp[1], cp[2], cp[3]});
        host.stop();
        host = HostLauncher.start(world);
        assertEquals(EscapeCorridor.arrival(), host.player().position(), "back at the arrival");
        assertEquals(EscapeCorridorSavedData.Stage.RUNNING, corridor().stage);
        tp(new Vec3(0.5, 72, 0.5), "minecraft:overworld");
        host.run("tick 20");
        assertEquals(EscapeCorridorSavedData.Stage.NONE, corridor().stage, "left: run abandoned");
        at(new int[] {cp[1], cp[2], cp[3]});
        host.run("tick 1");
        assertEquals(EscapeCorridorSavedData.Stage.RUNNING, corridor().stage, "entered");
        assertEquals(EscapeCorridor.arrival(), host.player().position(), "at the arrival");
    }

    // J72: running the route fires checkpoints, Caedes starts after the first dead end, torches behind go out, and
    // leaving the route puts the player back at the last checkpoint.
    @Test
    void runningTheRouteFiresCheckpointsAndTheChase() {
        host.run("/horror test corridor");
        host.run("tick 1");
        EscapeCorridor.Run run = EscapeCorridor.run(host.player());
        assertFalse(run.triggered, "no chase at the arrival");
        int[] cp = EscapeCorridorLayout.CHECKPOINTS[2];
        at(new int[] {cp[1], cp[2], cp[3]});
        host.run("tick 1");
        assertTrue((corridor().checkpoints & 4) != 0, "checkpoint 2 reached");
        assertTrue(run.triggered && EscapeCorridor.caedesOf(host.player()) != null, "Caedes chasing");
        int past = run.torchIdx[0] + 7;
        tp(new Vec3(EscapeCorridor.ROUTE.x[past], EscapeCorridor.ROUTE.y[past], EscapeCorridor.ROUTE.z[past]), "last_seen:old_world");
        host.run("tick 1");
        assertTrue(oldWorld().getBlockState(EscapeCorridor.at(EscapeCorridorLayout.TORCHES[0])).isAir(), "torch out behind the player");
        int last = EscapeCorridor.lastCheckpoint(corridor());
        tp(new Vec3(250_060, 90, 250_060), "last_seen:old_world");
        host.run("tick 1");
        int[] back = EscapeCorridorLayout.CHECKPOINTS[last];
        assertTrue(EscapeCorridor.insideBox(host.player())
                && host.player().position().distanceTo(EscapeCorridor.centre(new int[] {back[1], back[2], back[3]})) <= 4,
                "back at checkpoint " + last + ": " + host.player().position());
    }

    // J73: a death in the box keeps the items aside, shows the lost-connection screen and wakes the player near the
    // Library door; coming to the door drags them back, where the items lie on the floor for them. With keepInventory
    // the items stay with the player.
    @Test
    void deathWakesNearTheDoorAndTheDoorRecaptures() {
        host.run("/horror test library");
        host.run("/horror test corridor");
        host.run("give minecraft:iron_ingot 3");
        ServerPlayer p = host.player();
        p.hurt(p.damageSources().source(DamageTypes.GENERIC), 1000f);
        assertTrue(p.isAlive() && p.getInventory().isEmpty(), "alive, items taken");
        assertEquals(1, corridor().deaths);
        assertEquals("LostScreen", net.minecraft.client.Minecraft.getInstance().screen.getClass().getSimpleName(), "lost-connection screen");
        host.run("tick " + (EscapeCorridor.WAKE_DELAY_TICKS + 2));
        assertEquals(EscapeCorridorSavedData.Stage.WAKE, corridor().stage, "awake");
        BlockPos door = LibrarySystem.doorFeet(library().site());
        double away = Math.hypot(p.getX() - door.getX(), p.getZ() - door.getZ());
        assertTrue(away >= 15 && away <= 45, "woke " + away + " from the door");
        tp(Vec3.atBottomCenterOf(door), "last_seen:old_world");
        host.run("tick " + (EscapeCorridor.RECAPTURE_MIN_TICKS + 10));
        assertEquals(EscapeCorridorSavedData.Stage.RUNNING, corridor().stage, "recaptured");
        assertTrue(EscapeCorridor.insideBox(host.player()));
        // Laid in the drop area; one that lands within reach of the recaptured player is picked up at once.
        assertEquals(3, oldWorld().getEntitiesOfClass(ItemEntity.class, EscapeCorridor.dropArea(),
                i -> i.getItem().is(Items.IRON_INGOT)).stream().mapToInt(i -> i.getItem().getCount()).sum()
                + host.player().getInventory().countItem(Items.IRON_INGOT), "ingots on the floor or picked up again");
        host.server().overworld().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(true, host.server());
        host.run("give minecraft:paper 2");
        p = host.player();
        p.hurt(p.damageSources().source(DamageTypes.GENERIC), 1000f);
        assertEquals(2, p.getInventory().countItem(Items.PAPER), "keepInventory keeps them");
        assertTrue(corridor().drops.isEmpty() && corridor().deaths == 2, "none set aside, the death counted");
    }

    // J74/J77: the portal cells send the player home with the floor items that are theirs; the first completion starts
    // the corruption, grants run and schedules Lia 4800 ticks on.
    @Test
    void portalCellsCompleteTheRunAndStartTheCorruption() {
        host.run("/horror test corridor");
        Vec3 drop = EscapeCorridor.dropArea().getCenter();
        ItemEntity mine = new ItemEntity(oldWorld(), drop.x, drop.y, drop.z, new ItemStack(Items.IRON_INGOT, 2));
        mine.setTarget(player.getUUID());
        ItemEntity other = new ItemEntity(oldWorld(), drop.x, drop.y, drop.z, new ItemStack(Items.IRON_INGOT, 5));
        other.setTarget(java.util.UUID.randomUUID());
        oldWorld().addFreshEntity(mine);
        oldWorld().addFreshEntity(other);
        at(EscapeCorridorLayout.PORTAL_CELLS[0]);
        host.run("tick 1");
        ServerPlayer p = host.player();
        assertEquals(2, p.getInventory().countItem(Items.IRON_INGOT), "own floor items taken home");
        assertTrue(mine.isRemoved() && other.isAlive(), "another player's stay");
        assertEquals(net.minecraft.world.level.Level.OVERWORLD, p.level().dimension(), "home");
        assertTrue(corridor().completed && corridor().stage == EscapeCorridorSavedData.Stage.NONE, "completed");
        FinaleSavedData finale = FinaleSavedData.get(host.server());
        assertTrue(finale.corruption, "corruption on");
        assertEquals(finale.corruptionStart + FinaleDirector.LIA_DELAY, finale.liaDue, "Lia due");
        assertTrue(LastSeenAdvancements.has(p, "run"), "run");
    }

    // J75: in the box nothing is broken or placed, boats are refused, falls do not hurt while running and only Caedes may join.
    @Test
    void boxRulesHold() {
        host.run("/horror test corridor");
        ServerPlayer p = host.player();
        BlockPos floor = p.blockPosition().below();
        host.run("break " + floor.getX() + " " + floor.getY() + " " + floor.getZ());
        assertFalse(oldWorld().getBlockState(floor).isAir(), "not broken");
        p.getInventory().clearContent();
        host.run("give last_seen:old_cobblestone");
        host.run("useon " + floor.getX() + " " + floor.getY() + " " + floor.getZ() + " up");
        assertTrue(oldWorld().getBlockState(floor.above()).isAir(), "not placed");
        host.run("look -90 45");
        p.getInventory().clearContent();
        host.run("give last_seen:old_boat");
        host.run("use");
        assertTrue(oldWorld().getEntitiesOfClass(OldBoat.class, p.getBoundingBox().inflate(4)).isEmpty(), "no boat");
        float health = p.getHealth();
        p.hurt(p.damageSources().source(DamageTypes.FALL), 10f);
        assertEquals(health, p.getHealth(), "no fall damage");
        Zombie zombie = new Zombie(EntityType.ZOMBIE, oldWorld());
        zombie.moveTo(p.getX() + 1, p.getY(), p.getZ(), 0, 0);
        assertFalse(oldWorld().addFreshEntity(zombie), "zombie refused");
    }
}
