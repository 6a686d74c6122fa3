package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.Test;

// J76-J85 and their /horror commands (J116): the finale in the Overworld, on the started host.
class FinaleJobsTest extends HostTest {
    private ServerPlayer player() {
        return host.player();
    }

    private ServerLevel overworld() {
        return host.server().overworld();
    }

    private FinaleSavedData finale() {
        return FinaleSavedData.get(host.server());
    }

    private List<String> chat() {
        return player().receivedMessages().stream().map(Component::getString).toList();
    }

    // Ticks until done, for at most 30 s: the site and mine searches run on worker threads.
    static void tickUntil(HostLauncher host, java.util.function.BooleanSupplier done) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            host.run("tick 1");
            Thread.onSpinWait();
        }
    }

    private boolean hasBook(BlockPos lectern) {
        return overworld().getBlockEntity(lectern) instanceof LecternBlockEntity l && l.hasBook();
    }

    // Throws a fragment from the hand with the drop line; the item it becomes (at the player's chest height).
    private ItemEntity dropFragment() {
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ForgotItems.FRAGMENT.get()));
        host.run("drop");
        return overworld().getEntitiesOfClass(ItemEntity.class, player().getBoundingBox()).getLast();
    }

    // Throws one fragment into the friends' portal, standing right under its middle cell.
    private ItemEntity throwIntoPortal() {
        Vec3 at = Vec3.atBottomCenterOf(FinaleSites.at(finale().portalSite, FriendsPortalLayout.PORTAL_CELLS[4]).below());
        host.run("tp " + at.x + " " + at.y + " " + at.z);
        return dropFragment();
    }

    private void restart() throws Exception {
        host.stop();
        host = HostLauncher.start(world);
    }

    // J76/J77/J82/J116: the corruption and the ending reach the client's finale state; after the ending a later login
    // shows "The portals work again." once, 80 ticks in.
    @Test
    void finaleStateReachesTheClientAndThePortalsLineComesOnce() throws Exception {
        host.run("/horror test overworldcorruption");
        host.run("tick 1");
        assertTrue(FinaleClientState.corruption && !FinaleClientState.ended, "client sees the corruption");
        assertEquals(0L, finale().liaDue, "the command does not schedule Lia");
        host.run("/horror test ending");
        host.run("tick 1");
        assertTrue(FinaleClientState.ended, "client sees the ending");
        restart();
        host.run("tick 78");
        assertFalse(finale().portalsMessageShown, "not before 80 ticks");
        String out = DataJobsTest.captured(() -> host.run("tick 4"));
        assertTrue(out.contains(FinaleDirector.PORTALS_TEXT) && FinaleClientState.portalsShown, out);
        restart();
        out = DataJobsTest.captured(() -> host.run("tick 100"));
        assertFalse(out.contains(FinaleDirector.PORTALS_TEXT), "only once");
    }

    // J78/J116: once Lia is due, the portal site is searched 200-300 blocks out, built with the "for you" book, and Lia
    // sends its coordinates.
    @Test
    void liaFindsAndBuildsTheFriendsPortal() {
        host.run("tick 1");
        overworld().getRandom().setSeed(1); // a fixed draw whose first site is clear of the generated houses
        host.run("/horror test liacoords");
        tickUntil(host, () -> finale().liaSent);
        FinaleSavedData data = finale();
        assertTrue(data.portalBuilt && data.liaSent, "built " + data.portalBuilt + ", sent " + data.liaSent);
        BlockPos ref = FinaleSites.refPos(FinaleSites.Kind.PORTAL, data.portalSite);
        double out = Math.hypot(ref.getX(), ref.getZ());
        assertTrue(out >= 190 && out <= 310, "site " + out + " out");
        assertTrue(chat().contains("<Lia> i found something. x " + ref.getX() + " z " + ref.getZ()), chat().toString());
        assertTrue(hasBook(FinaleSites.at(data.portalSite, FriendsPortalLayout.LECTERN)), "book on the lectern");
        assertTrue(overworld().getBlockState(FinaleSites.at(data.portalSite, FriendsPortalLayout.PORTAL_CELLS[0])).is(Blocks.END_PORTAL));
    }

    // J79: the first visit leaves one fragment in the site's chest, only for a player who carries none, and only once.
    @Test
    void spareFragmentIsLeftOnce() {
        host.run("give last_seen:forgot_fragment");
        host.run("/horror test portalsite");
        host.run("tick 20");
        ChestBlockEntity chest = (ChestBlockEntity) overworld().getBlockEntity(FinaleSites.at(finale().portalSite, FriendsPortalLayout.CHESTS[0]));
        assertTrue(finale().spareChecked && chest.countItem(ForgotItems.FRAGMENT.get()) == 0, "checked, no spare for a carrier");
        player().getInventory().clearContent();
        finale().spareChecked = false; // a first visit again, with no fragment
        host.run("tick 20");
        assertEquals(1, chest.countItem(ForgotItems.FRAGMENT.get()), "one spare fragment");
        chest.clearContent();
        host.run("tick 40");
        assertEquals(0, chest.countItem(ForgotItems.FRAGMENT.get()), "not again");
    }

    // J80: a fragment thrown into the portal counts only after Lia's message; then it is used, the glitch and the hold
    // start, Caedes stands in the hall, let_him_go is granted, and the hold ends 230 ticks on.
    @Test
    void fragmentInThePortalStartsTheRitual() {
        host.run("/horror test portalsite");
        ItemEntity first = throwIntoPortal();
        host.run("tick 4");
        assertFalse(finale().ritualDone, "not before Lia's message");
        first.discard();
        finale().liaSent = true;
        ItemEntity item = throwIntoPortal();
        host.run("tick 2");
        ServerPlayer p = player();
        assertTrue(finale().ritualDone && item.isRemoved(), "ritual took the fragment");
        assertTrue(LastSeenAdvancements.has(p, "let_him_go"), "let_him_go");
        assertTrue(p.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(FinaleDirector.HOLD_ID), "held");
        assertNotNull(FinaleDirector.ritualFigure, "Caedes: " + FinaleDirector.ritualNote);
        host.run("tick " + (FinaleDirector.RITUAL_TICKS + 2));
        assertFalse(p.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(FinaleDirector.HOLD_ID), "released");
    }

    // J81/J116: 400 ticks after the ritual the final house is found 150-300 blocks out, built with its book, and the
    // friends send its coordinates.
    @Test
    void ritualLeadsToTheFinalHouse() {
        overworld().getRandom().setSeed(1); // a fixed draw whose first site is clear of the generated houses
        host.run("/horror test ritual");
        assertTrue(finale().ritualDone);
        Vec3 from = player().position();
        host.run("tick 398");
        assertNull(finale().house, "nothing before 400 ticks");
        tickUntil(host, () -> finale().thanksSent);
        FinaleSavedData data = finale();
        assertTrue(data.houseBuilt && data.thanksSent, "built " + data.houseBuilt + ", sent " + data.thanksSent);
        BlockPos ref = FinaleSites.refPos(FinaleSites.Kind.HOUSE, data.house);
        double out = Math.hypot(ref.getX() - from.x, ref.getZ() - from.z);
        assertTrue(out >= 145 && out <= 305, "house " + out + " out");
        assertTrue(chat().contains("<Rafa_07> come to the house. x " + ref.getX() + " z " + ref.getZ()), chat().toString());
        assertTrue(hasBook(FinaleSites.at(data.house, FinalHouseLayout.LECTERN)), "book on the lectern");
    }

    // J82/J116: right-clicking the house lectern ends the story: the_first_days, corruption work cleared, every Apparition gone.
    @Test
    void houseLecternEndsTheStory() {
        host.run("/horror test overworldcorruption");
        host.run("/horror test finalhouse");
        Apparition figure = new Apparition(LastSeen.APPARITION.get(), overworld());
        figure.moveTo(player().getX() + 4, player().getY(), player().getZ(), 0, 0);
        overworld().addFreshEntity(figure);
        BlockPos lectern = FinaleSites.at(finale().house, FinalHouseLayout.LECTERN);
        host.run("useon " + lectern.getX() + " " + lectern.getY() + " " + lectern.getZ() + " up");
        assertTrue(finale().ended, "ended");
        assertTrue(LastSeenAdvancements.has(player(), "the_first_days"));
        assertTrue(figure.isRemoved(), "Apparitions removed");
        assertFalse(FinaleDirector.betaOverworld(overworld()), "no more Beta Overworld");
    }

    // J82: a minute inside the house ends it too.
    @Test
    void aMinuteInsideTheHouseEndsTheStory() {
        host.run("/horror test finalhouse");
        BlockPos in = FinaleSites.at(finale().house, FinalHouseLayout.LECTERN).south(2);
        host.run("tp " + (in.getX() + 0.5) + " " + in.getY() + " " + (in.getZ() + 0.5));
        host.run("tick 1180");
        assertFalse(finale().ended, "not yet");
        host.run("tick 40");
        assertTrue(finale().ended, "ended after 60 s inside");
    }

    // J83: before the ending Nether travel and eyes of ender are refused with the line, and the friends' portal sends the
    // jumper back to its jump spot; after the ending the Nether opens.
    @Test
    void dimensionsStayLockedUntilTheEnding() {
        host.run("tp 0.5 72 0.5 minecraft:the_nether");
        assertEquals(Level.OVERWORLD, player().level().dimension(), "Nether refused");
        assertTrue(chat().contains("Something doesn't allow this."), chat().toString());
        host.run("tick 10"); // the line comes at most once in 10 ticks
        BlockPos frame = player().blockPosition().east(2);
        overworld().setBlock(frame, Blocks.END_PORTAL_FRAME.defaultBlockState(), 3);
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_EYE));
        assertEquals(InteractionResult.FAIL, player().gameMode.useItemOn(player(), overworld(), player().getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(frame), Direction.UP, frame, false)), "eye use cancelled");
        assertEquals(2, chat().stream().filter("Something doesn't allow this."::equals).count(), "with the line");
        host.run("/horror test portalsite");
        Vec3 cell = Vec3.atBottomCenterOf(FinaleSites.at(finale().portalSite, FriendsPortalLayout.PORTAL_CELLS[4]));
        host.run("tp " + cell.x + " " + cell.y + " " + cell.z);
        String out = DataJobsTest.captured(() -> {
            host.run("tp " + cell.x + " " + cell.y + " " + cell.z + " minecraft:the_end");
            host.run("tick 1");
        });
        assertEquals(Vec3.atBottomCenterOf(FinaleSites.at(finale().portalSite, FriendsPortalLayout.JUMP_SPOT)), player().position(), "at the jump spot");
        assertTrue(out.contains(FinaleDirector.JUMP_TEXT), out);
        host.run("/horror test ending");
        host.run("tp 0.5 72 0.5 minecraft:the_nether");
        assertEquals(Level.NETHER, player().level().dimension(), "Nether open after the ending");
    }

    // J84: a fragment thrown into an End portal is pushed back before the ending; after it, the relic scene runs and
    // kicks the player with "You shouldn't have done that.", and the next login brings them back to the Overworld spawn.
    @Test
    void relicPortalRefusesThenKicks() throws Exception {
        host.run("tp 300.5 70 300.5"); // in a pit under the portal, at ground level
        BlockPos portal = player().blockPosition().above();
        overworld().setBlock(portal, Blocks.END_PORTAL.defaultBlockState(), 3);
        ItemEntity item = dropFragment();
        host.run("tick 1");
        assertTrue(item.isAlive() && item.blockPosition().distSqr(portal) >= 1, "pushed back: " + item.position());
        assertTrue(chat().contains("Something doesn't allow this."), chat().toString());
        host.run("/horror test ending");
        ItemEntity relic = dropFragment();
        host.run("tick 60");
        assertTrue(relic.isRemoved() && RelicPortalScene.sceneActive(), "scene running");
        assertEquals(1, overworld().getEntitiesOfClass(Apparition.class, new net.minecraft.world.phys.AABB(portal).inflate(16)).size(), "Caedes watching");
        String out = DataJobsTest.captured(() -> host.run("tick 170"));
        assertNull(player(), "kicked");
        assertTrue(out.contains(FinaleDirector.KICK_TEXT), out);
        restart();
        assertTrue(player().position().distanceTo(new Vec3(0.5, 72, 0.5)) < 8, "back at spawn: " + player().position());
    }

    // J116: relicportal needs an End portal within 16 blocks; reset ending locks the Nether again; reset finale clears the state.
    @Test
    void relicAndResetCommands() {
        host.run("/horror test relicportal");
        assertEquals("No End portal within 16 blocks.", chat().getLast());
        overworld().setBlock(player().blockPosition().east(3), Blocks.END_PORTAL.defaultBlockState(), 3);
        host.run("/horror test relicportal");
        assertTrue(RelicPortalScene.sceneActive(), "scene started");
        host.run("/horror test ending");
        host.run("/horror test reset ending");
        assertFalse(finale().ended, "ending reset");
        host.run("tp 0.5 72 0.5 minecraft:the_nether");
        assertEquals(Level.OVERWORLD, player().level().dimension(), "Nether locked again");
        host.run("/horror test overworldcorruption");
        host.run("/horror test reset finale");
        assertFalse(finale().corruption || RelicPortalScene.sceneActive(), "finale cleared");
    }

    // J85: with the corruption on, nearby tree blocks turn old, a chunk job turns grass into old grass, and Overworld
    // monsters get the old-variant health.
    @Test
    void corruptionTurnsTreesAndGroundOld() {
        host.run("/horror test overworldcorruption");
        host.run("tick 20");
        net.minecraft.world.level.ChunkPos cp = new net.minecraft.world.level.ChunkPos(finale().corrupted.iterator().nextLong());
        assertTrue(overworld().getBlockState(new BlockPos(cp.getMinBlockX() + 8, 71, cp.getMinBlockZ() + 8)).is(OldBlocks.OLD_GRASS.get()), "old grass");
        BlockPos.betweenClosed(-50, 72, -50, 50, 72, 50).forEach(p -> {
            if (Math.abs(p.getX()) > 5 || Math.abs(p.getZ()) > 5) overworld().setBlock(p, Blocks.OAK_LOG.defaultBlockState(), 2);
        });
        host.run("tick 45");
        long old = BlockPos.betweenClosedStream(new BlockPos(-50, 72, -50), new BlockPos(50, 72, 50)).filter(p -> overworld().getBlockState(p).is(OldBlocks.OLD_LOG.get())).count();
        assertTrue(old > 0, "old logs");
        net.minecraft.world.entity.monster.Zombie zombie = new net.minecraft.world.entity.monster.Zombie(
                net.minecraft.world.entity.EntityType.ZOMBIE, overworld());
        zombie.moveTo(10, 72, 10, 0, 0);
        overworld().addFreshEntity(zombie);
        assertEquals(60f, zombie.getMaxHealth(), "old-variant health");
    }
}
