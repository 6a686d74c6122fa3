package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

// J56-J61: each variant dream, forced with /horror test dream <kind>, runs its scene to the Caedes cameo and the wake.
class DreamVariantJobsTest extends HostTest {
    private ServerPlayer player() {
        return host.player();
    }

    private ServerLevel level() {
        return player().serverLevel();
    }

    private boolean told(String text) {
        return player().receivedMessages().stream().map(Component::getString).anyMatch(m -> m.contains(text));
    }

    private void tp(double x, double y, double z) {
        host.run("tp " + x + " " + y + " " + z);
    }

    // Starts the dream and ticks until a queued arena build lets the player in.
    private DreamVariants.Run dream(String kind) {
        host.run("/horror test dream " + kind);
        for (int t = 0; t < 400 && !player().level().dimension().equals(DreamDirector.DREAM_LEVEL); t++) host.run("tick 1");
        assertEquals(DreamDirector.DREAM_LEVEL, player().level().dimension(), kind + " dream entered");
        return DreamVariants.run(player());
    }

    // Caedes within r blocks across of pos; any height, since the stand-in has no block collision and a settling figure sinks.
    private long caedesOver(BlockPos pos, double r) {
        return level().getEntitiesOfClass(Apparition.class, new AABB(pos).inflate(r, 24, r)).size();
    }

    private void assertWokeUp(int ticks) {
        host.run("tick " + ticks);
        assertEquals(Level.OVERWORLD, player().level().dimension(), "back in the Overworld");
        assertTrue(told("You wake in your bed."));
    }

    // J56: Davi's statue works the furnace on its rounds, lies down, and being seen asleep brings Caedes behind the player.
    @Test
    void outsideStatueWorksSleepsAndIsSeen() {
        DreamVariants.Run run = dream("outside");
        Entity davi = level().getEntity(run.sleeper);
        boolean furnaceLit = false;
        for (int t = 0; t < 1300 && !run.sleeperShown; t += 10) {
            host.run("tick 10");
            furnaceLit |= level().getBlockState(DreamVariants.houseBlock(run, 1)).getValue(AbstractFurnaceBlock.LIT);
        }
        assertTrue(furnaceLit, "the furnace was lit while worked");
        assertEquals(Pose.SLEEPING, davi.getPose(), "asleep in the bed");
        BlockPos inside = DreamKind.OUTSIDE.at(run.arena, 22, 1, 20);
        tp(inside.getX() + 0.5, inside.getY(), inside.getZ() + 0.5);
        host.run("look 0 0");
        host.run("tick 20");
        assertTrue(told("You were seen."));
        assertEquals(1, caedesOver(player().blockPosition(), 3), "Caedes behind the player");
        assertWokeUp(55);
    }

    // J57/J63: the station holds 17 named figures and a hidden Caedes; only its cart may be used, and riding it brings the crowd around the player, Caedes named.
    @Test
    void serverCrowdSurroundsTheCartRider() {
        DreamVariants.Run run = dream("server");
        List<Entity> crowd = run.crowd.stream().map(id -> level().getEntity(id)).toList();
        assertEquals(17, crowd.stream().filter(e -> e instanceof FriendEntity && e.hasCustomName()).count(), "named figures");
        Apparition caedes = (Apparition) crowd.stream().filter(e -> e instanceof Apparition).findFirst().orElseThrow();
        assertFalse(caedes.hasCustomName(), "Caedes hidden in the crowd");
        Entity cart = level().getEntity(run.cart);
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player(), InteractionHand.MAIN_HAND, cart)).isCanceled(), "the station cart may be used");
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player(), InteractionHand.MAIN_HAND, crowd.getFirst())).isCanceled(), "figures may not");
        assertTrue(player().startRiding(cart));
        host.run("tick 1");
        assertNull(player().getVehicle(), "off the cart");
        assertEquals("Caedes", caedes.getCustomName().getString());
        assertTrue(crowd.stream().allMatch(e -> e.distanceTo(player()) <= 6), "crowd around the player");
        assertWokeUp(55);
    }

    // Issue 10 (1)/J57: a world reopened during the station dream keeps the station's blocks; walking out of the station
    // then starts the surround, and the dream goes on to the wake.
    @Test
    void serverDreamGoesOnAfterTheWorldIsReopened() throws Exception {
        BlockPos corner = DreamKind.SERVER.at(dream("server").arena, 0, 0, 0);
        host.stop();
        DreamVariants.RUNS.clear(); // a new process keeps no runs
        host = HostLauncher.start(world);
        tp(corner.getX() - 2, player().getY(), player().getZ());
        host.run("tick 1");
        assertTrue(DreamVariants.run(player()).finale, "surround started");
        assertWokeUp(55);
    }

    // J58: the cart waits while the player is near, the pickaxe cannot be taken, and the tunnel's end brings Caedes in the water.
    @Test
    void mineEndBringsCaedesFromTheWater() {
        DreamVariants.Run run = dream("mine");
        Entity cart = level().getEntity(run.cart);
        host.run("tick 1");
        assertNotEquals(0, cart.getDeltaMovement().z, "cart shuttles while the player is far");
        tp(cart.getX(), cart.getY(), cart.getZ() + 3);
        host.run("tick 1");
        assertEquals(0, cart.getDeltaMovement().z, "cart stops by the player");
        BlockPos pickaxe = DreamKind.MINE.at(run.arena, DreamVariants.MINE_X, DreamVariants.MINE_FLOOR + 1, 2);
        tp(pickaxe.getX() + 0.5, pickaxe.getY(), pickaxe.getZ() + 0.5);
        host.run("tick 2");
        assertFalse(player().getInventory().contains(new ItemStack(Items.IRON_PICKAXE)), "pickaxe left lying");
        BlockPos water = DreamKind.MINE.at(run.arena, DreamVariants.MINE_X, DreamVariants.MINE_FLOOR - 2, DreamVariants.MINE_CAMEO_Z);
        assertEquals(1, caedesOver(water, 0.1), "Caedes in the water");
        assertWokeUp(65);
    }

    // J59: torches go out only when unseen; in the dark a light comes on and Caedes stands in the corner.
    @Test
    void roomTorchesGoOutUnseenThenCaedesInTheCorner() {
        DreamVariants.Run run = dream("room");
        host.run("tick 60");
        for (int i = 0; i < 7; i++) {
            host.run("look 180 0");
            host.run("tick 1");
            if (i == 0) assertEquals(7, run.litCount(), "torches in view stay lit");
            host.run("look 0 0");
            host.run("tick 61");
        }
        assertEquals(0, run.litCount(), "all torches out");
        for (int i = 0; i < 7; i++) assertTrue(level().getBlockState(DreamVariants.roomTorchPos(DreamKind.ROOM, run.arena, i)).isAir());
        assertTrue(level().getBlockState(DreamKind.ROOM.at(run.arena, 8, 3, 1)).is(Blocks.LIGHT), "light on");
        assertEquals(1, caedesOver(DreamKind.ROOM.at(run.arena, 9, 1, 1), 0.1), "Caedes in the corner");
        assertWokeUp(75);
    }

    // J60: the tree recedes as the player nears it; two followers appear behind and vanish when looked away from, then Caedes.
    @Test
    void fieldTreeRecedesAndFollowersCloseIn() {
        DreamVariants.Run run = dream("field");
        BlockPos tree = run.tree;
        assertTrue(level().getBlockState(tree).is(OldBlocks.OLD_LOG.get()), "tree planted");
        tp(tree.getX() + 0.5, player().getY(), tree.getZ() + 20.5);
        host.run("tick 1");
        assertNotEquals(tree, run.tree, "tree moved away");
        assertTrue(level().getBlockState(tree).isAir() && level().getBlockState(run.tree).is(OldBlocks.OLD_LOG.get()));
        for (int stage = 0; stage < 3; stage++) {
            host.run("tick 60");
            host.run("look 0 0");
            for (int i = 0; i < 14; i++) {
                tp(player().getX(), player().getY(), player().getZ() + 0.5);
                host.run("tick 1");
            }
            assertNull(run.figure, "nothing appears while the player looks ahead");
            host.run("look 180 0");
            host.run("tick 1");
            Entity follower = level().getEntity(run.figure);
            assertTrue(stage < 2 ? follower instanceof FriendEntity : follower instanceof Apparition, "follower " + stage);
            assertEquals(DreamVariants.FOLLOW[stage], follower.position().distanceTo(player().position()), 0.6, "distance " + stage);
            host.run("look 0 0");
            host.run("tick 11");
        }
        assertWokeUp(50);
    }

    // J61: the final house stands in the grass field with Caedes on its balcony; coming near the house wakes the player.
    @Test
    void houseFieldCaedesOnTheBalconyAndWakeNearTheHouse() {
        DreamVariants.Run run = dream("house_field");
        BlockPos corner = HouseDream.corner(run.arena);
        assertTrue(level().getBlockState(player().blockPosition().below()).is(Blocks.GRASS_BLOCK), "grass field");
        assertEquals(1, caedesOver(FinaleSites.at(corner, FinalHouseLayout.BALCONY), 3), "Caedes on the balcony");
        host.run("tick 20");
        assertEquals(DreamDirector.DREAM_LEVEL, player().level().dimension(), "still dreaming far from the house");
        tp(corner.getX() - 20, player().getY(), corner.getZ() + 10);
        assertWokeUp(2);
    }
}
