package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J3: the old blocks and items whose classes the first commit lacked, each placed and used as a player does.
class OldContentJobsTest extends HostTest {
    private ServerPlayer player;
    private ServerLevel level;
    private BlockPos spot; // two blocks east of the player's feet, on the ground

    @BeforeEach
    void start() throws Exception {
        player = host.player();
        player.getInventory().clearContent(); // the login's written book would be in hand
        level = player.serverLevel();
        spot = player.blockPosition().east(2);
    }

    // Places the held block item on the ground at spot.
    private void place(String item) {
        host.run("give " + item);
        host.run("useon " + spot.getX() + " " + (spot.getY() - 1) + " " + spot.getZ() + " up");
    }

    private void use(BlockPos pos) {
        host.run("useon " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " west");
    }

    // J66/J68 rest on it: the shelf takes a book from the hand and gives it back to an empty hand; broken, it drops the
    // book it holds.
    @Test
    void readingShelfTakesAndGivesItsBook() {
        place("last_seen:old_reading_shelf");
        host.run("give minecraft:written_book");
        use(spot);
        assertTrue(player.getMainHandItem().isEmpty(), "book left the hand");
        host.run("select 4");
        use(spot);
        assertTrue(player.getMainHandItem().is(Items.WRITTEN_BOOK), "book in the empty hand: " + player.getMainHandItem());
        assertTrue(level.getBlockEntity(spot) instanceof OldReadingShelfBlockEntity shelf && !shelf.hasBook(), "shelf emptied");
        use(spot);
        host.run("break " + spot.getX() + " " + spot.getY() + " " + spot.getZ());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(spot).inflate(1)).stream()
                .anyMatch(item -> item.getItem().is(Items.WRITTEN_BOOK)), "the book is dropped with the shelf");
    }

    // Flint and steel on old TNT primes the old primed-TNT entity, not the vanilla one.
    @Test
    void oldTntLitByFlintPrimesOldTnt() {
        place("last_seen:old_tnt");
        host.run("give minecraft:flint_and_steel");
        use(spot);
        var primed = level.getEntitiesOfClass(PrimedTnt.class, new AABB(spot).inflate(1));
        assertEquals(1, primed.size(), "primed TNT");
        assertSame(OldTnt.PRIMED.get(), primed.get(0).getType(), "entity type");
        assertTrue(level.getBlockState(spot).isAir(), "block gone");
    }

    // The old boat item puts an OldBoat where the player looks.
    @Test
    void oldBoatItemPlacesOldBoat() {
        host.run("look 0 90");
        host.run("give last_seen:old_boat");
        host.run("use");
        var boats = level.getEntitiesOfClass(OldBoat.class, player.getBoundingBox().inflate(3));
        assertEquals(1, boats.size(), "boats placed");
        assertEquals(player.getY(), boats.get(0).getY(), 0.01, "boat on the ground");
        assertTrue(player.getMainHandItem().isEmpty(), "boat item used up");
    }

    // Old meat heals by its classic value when eaten.
    @Test
    void oldMeatHealsWhenEaten() {
        player.setHealth(10f);
        host.run("give last_seen:old_raw_beef");
        host.run("use");
        host.run("tick 40");
        assertEquals(13.6f, player.getHealth(), 0.01f, "health after old raw beef");
    }

    // The old crafting table opens a crafting menu that the per-tick validity check keeps open.
    @Test
    void oldCraftingTableMenuStaysOpen() {
        place("last_seen:old_crafting_table");
        use(spot);
        host.run("tick 5");
        assertInstanceOf(DreamCraftingMenu.class, player.containerMenu, "open menu");
    }

    // The old furnace gets its own block entity and opens a furnace menu on it that stays open.
    @Test
    void oldFurnaceOpensItsMenu() {
        place("last_seen:old_furnace");
        assertInstanceOf(DreamFurnaceBlockEntity.class, level.getBlockEntity(spot), "block entity");
        use(spot);
        host.run("tick 5");
        assertInstanceOf(FurnaceMenu.class, player.containerMenu, "open menu");
    }
}
