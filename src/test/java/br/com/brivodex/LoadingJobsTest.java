/*
 * Loading and content checks run against the started host, through the registries, the command
 * dispatcher and world state. Each test takes the host's player before it runs and builds keys in
 * the mod namespace with id. The config test stops the host and starts a new one on the same world
 * directory, so it can read a file written in between. The photo test runs every roll through
 * photosIn, and its expected counts depend on the old-photo state that earlier rolls in the same
 * world leave behind.
 */
package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivodex.mind.MindApi;
import br.com.brivodex.mind.photo.PhotoRegistry;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J1-J4 (loading), J23 (old photos in Old-World chests) and J118 (the dev showcase), on the started host.
class LoadingJobsTest extends HostTest {
    private ServerPlayer player;

    @BeforeEach
    void start() throws Exception {
        // JUnit runs the superclass's @BeforeEach first, so host is already the fresh host here.
        player = host.player();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(LastSeen.ID, path);
    }

    // J1: construction registers the entity types (the living ones with attributes), the structure type, the features,
    // sounds, particles, the corruption attachment and the loot-modifier codecs, and reads last_seen-server.toml.
    @Test
    void constructionRegistersTypesCodecsAndServerConfig() throws Exception {
        for (String name : List.of("apparition", "davi", "lia", "rafa_07", "corrupted_player", "old_boat")) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(name));
            // Looking the key back up catches an unregistered name, since the entity registry
            // hands back its default entry, not null, for an unknown id.
            assertEquals(id(name), BuiltInRegistries.ENTITY_TYPE.getKey(type), name);
            // An entity is created only to learn whether the type is living; only living types
            // must have an attribute supplier.
            if (type.create(player.serverLevel()) instanceof LivingEntity)
                assertTrue(DefaultAttributes.hasSupplier(type), name + " attributes");
        }
        assertNotNull(BuiltInRegistries.STRUCTURE_TYPE.get(id("abandoned_house")), "structure type");
        for (String name : List.of("cave_tunnel", "cave_vestige", "cave_entrance_vestige", "old_surface_vestige"))
            assertTrue(BuiltInRegistries.FEATURE.containsKey(id(name)), name);
        assertTrue(BuiltInRegistries.SOUND_EVENT.keySet().stream().anyMatch(k -> k.getNamespace().equals(LastSeen.ID)), "sounds");
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.keySet().stream().anyMatch(k -> k.getNamespace().equals(LastSeen.ID)), "particles");
        assertNotNull(NeoForgeRegistries.ATTACHMENT_TYPES.get(id("corruption")), "corruption attachment");
        // This counts every loaded loot modifier, so adding or removing one anywhere changes the
        // expected 5.
        assertEquals(5, LootModifierManager.getAllLootMods().size(), "loot modifiers parsed by their codecs");
        // The config is read when the host starts, so the file is written while it is stopped and
        // a new host is started on the same world; @AfterEach then stops this new host.
        host.stop();
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/last_seen-server.toml"), "initialGraceMinutes = 30\n");
        host = HostLauncher.start(world);
        try {
            assertEquals(30, HorrorConfig.GRACE.get(), "value read from last_seen-server.toml");
        } finally {
            // GRACE is static, so 10 is put back whether or not the assertion passes; otherwise
            // later tests would see 30.
            HorrorConfig.GRACE.set(10);
        }
    }

    // J2: the dev flag on the test classpath turns dev mode on, and with it the /horror dev tree (/mind's: GameTests, J117).
    @Test
    void devFlagAddsTheDevCommands() {
        assertTrue(LastSeen.DEV, "LastSeen.DEV");
        var root = host.server().getCommands().getDispatcher().getRoot();
        for (String node : List.of("status", "test", "stage", "resume", "locate", "creatures"))
            assertNotNull(root.getChild("horror").getChild(node), "/horror " + node);
    }

    // J3: the main tab lists the old content, and an old sign gets a sign block entity.
    @Test
    void mainTabListsTheOldContentAndOldSignsHoldText() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main"));
        // buildContents fills the list that getDisplayItems returns; before the build it would be
        // empty.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, host.server().registryAccess()));
        List<String> items = tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        List<String> missing = new ArrayList<>();
        // Every item in the mod namespace whose path starts with old_ must be listed, apart from
        // the two named exceptions.
        for (ResourceLocation key : BuiltInRegistries.ITEM.keySet())
            if (key.getNamespace().equals(LastSeen.ID) && key.getPath().startsWith("old_") && !items.contains(key.getPath())
                    && !List.of("old_photo", "old_tnt").contains(key.getPath())) missing.add(key.getPath()); // the mind tab's; the added OldTnt names no tab
        // Comparing against an empty list makes a failure print the missing names.
        assertEquals(List.of(), missing, "old items missing from the main tab");
        for (String name : List.of("old_grass", "old_chest", "old_furnace", "old_wood_bed", "old_reading_shelf", "old_sapling",
                "old_short_grass", "old_sign", "old_diamond_pickaxe", "old_boat"))
            assertTrue(items.contains(name), name + " in the main tab");
        BlockPos at = player.blockPosition().east(2);
        player.serverLevel().setBlockAndUpdate(at, OldBlocks.OLD_SIGN.get().defaultBlockState());
        assertInstanceOf(SignBlockEntity.class, player.serverLevel().getBlockEntity(at), "old sign block entity");
    }

    // J4: the fragments, the fragment_chance condition, the portal fluid with its bucket, and loose stillwater.
    @Test
    void fragmentsAndPortalFluidAreRegistered() {
        assertEquals(id("forgot_fragment"), BuiltInRegistries.ITEM.getKey(ForgotItems.FRAGMENT.get()));
        assertEquals(id("forgotten_fragment"), BuiltInRegistries.ITEM.getKey(ForgotItems.ACTIVATOR.get()));
        assertTrue(BuiltInRegistries.LOOT_CONDITION_TYPE.containsKey(id("fragment_chance")), "fragment_chance");
        assertEquals(id("forgotten_portal"), BuiltInRegistries.FLUID.getKey(ForgottenPortalFluids.SOURCE.get()));
        assertSame(ForgottenPortalFluids.BUCKET.get(), ForgottenPortalFluids.SOURCE.get().getBucket(), "the fluid's bucket");
        assertEquals(id("forgotten_portal_bucket"), BuiltInRegistries.ITEM.getKey(ForgottenPortalFluids.BUCKET.get()));
        assertEquals(id("loose_stillwater"), BuiltInRegistries.BLOCK.getKey(ForgottenPortalFluids.LOOSE_BLOCK.get()));
    }

    // Fills an old chest at the spot with a seeded chest table and opens it; returns the old photos it held.
    private List<String> photosIn(ServerLevel level, BlockPos at, long seed) {
        level.setBlockAndUpdate(at, OldBlocks.OLD_CHEST.get().defaultBlockState());
        RandomizableContainerBlockEntity chest = (RandomizableContainerBlockEntity) level.getBlockEntity(at);
        // The seed fixes the roll, but the old-photo state changes after each find, so the same
        // seed can give a different result later.
        chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, id("chests/abandoned_base")), seed);
        // Passing the player unpacks the table at once, with the player in the loot context.
        chest.unpackLootTable(player);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < chest.getContainerSize(); i++)
            if (chest.getItem(i).is(PhotoRegistry.OLD_PRINT.get())) found.add(PhotoRegistry.ref(chest.getItem(i)).old());
        return found;
    }

    // J23: Old-World chest rolls give some (not all) chests an old photo, each photo once; none within 64 blocks of a
    // find, and none in the Overworld.
    @Test
    void oldWorldChestsHideEachOldPhotoOnce() {
        ServerLevel old = host.server().getLevel(DreamDimension.OLD_WORLD_LEVEL);
        List<String> found = new ArrayList<>();
        int chests = 0, with = 0;
        // Chests stand 100 blocks apart along x, more than the 64-block radius, so one find never
        // blocks the next; the loop stops after 30 chests or at the fourth photo.
        for (int i = 0; i < 30 && found.size() < 4; i++, chests++) {
            List<String> in = photosIn(old, new BlockPos(i * 100, 70, 0), i + 1);
            found.addAll(in);
            if (!in.isEmpty()) with++;
        }
        assertEquals(4, found.size(), "photos found in " + chests + " chests");
        assertEquals(4, found.stream().distinct().count(), "each once: " + found);
        assertTrue(with < chests, "not every chest: " + with + " of " + chests);
        // At (0, 70, 500) the chest is at least 500 blocks from every find, so an empty roll there
        // comes from the photos running out, not from being near a find.
        assertTrue(photosIn(old, new BlockPos(0, 70, 500), 7).isEmpty(), "all four found");
        OldPhotoSavedData fresh = new OldPhotoSavedData();
        RandomSource random = RandomSource.create(1);
        while (fresh.produce(BlockPos.ZERO, random).isEmpty()) ;
        int near = 0, far = 0;
        // The find is at y 0 and these rolls at y 70, so the counts hold only for a horizontal
        // distance: (40, 40) is about 56.6 blocks out, (48, 48) about 67.9.
        for (int roll = 0; roll < 30; roll++) {
            if (!fresh.produce(new BlockPos(40, 70, 40), random).isEmpty()) near++;
            // The far == 0 guard stops after one success, so the far spot yields at most one
            // photo.
            if (far == 0 && !fresh.produce(new BlockPos(48, 70, 48), random).isEmpty()) far++;
        }
        assertEquals(0, near, "within 64 blocks of a find");
        assertEquals(1, far, "just past 64 blocks");
        ServerLevel overworld = host.server().overworld();
        for (int seed = 1; seed <= 10; seed++)
            assertTrue(photosIn(overworld, new BlockPos(seed * 100, 70, 300), seed).isEmpty(), "Overworld chest");
    }

    // J118: /horror test showcase freezes day, weather and mobs, silences the directors and Mind, then builds the
    // templates in a row with labelled pads.
    @Test
    void showcaseBuildsLabelledTemplatesWithTheWorldFrozen() {
        ServerLevel level = host.server().overworld();
        // Minus one gives the top solid block, so the signs are looked for one above it.
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0) - 1;
        HorrorSavedData.Progress progress = HorrorSavedData.get(host.server()).player(player.getUUID());
        // Hour counter and fatigue are read before the command, so any change after the 200 ticks
        // shows the scheduler or Mind still ran.
        long seconds = progress.seconds;
        float fatigue = MindApi.fatigue(player);
        host.run("/horror test showcase");
        assertTrue(player.receivedMessages().stream().map(Component::getString).anyMatch(m -> m.contains("Building showcase")));
        assertTrue(!level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT) && !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)
                && !level.getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE), "rules frozen");
        host.run("tick 200");
        List<String> labels = new ArrayList<>();
        // x rises from 0, so the expected list also fixes the order of the templates along the row
        // at z = -8.
        for (int x = 0; x < 1000; x++)
            if (level.getBlockEntity(new BlockPos(x, surface + 1, -8)) instanceof SignBlockEntity sign)
                labels.add(sign.getFrontText().getMessage(0, false).getString());
        assertEquals(List.of("spawn_station", "pub_town", "final_house"), labels);
        assertEquals(seconds, progress.seconds, "horror scheduler silent");
        assertEquals(fatigue, MindApi.fatigue(player), "Mind frozen");
    }
}
