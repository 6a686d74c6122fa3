package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The slips of gaps.md B1-B6, each through a started host: fails with its mend reverted, passes with it (B3 with J90,
// in OldWorldJobsTest).
class SlipMendsTest {
    @TempDir
    Path world;
    private HostLauncher host;

    // A fresh server, the player on the grass at the world's centre.
    private HostLauncher start() throws IOException {
        host = HostLauncher.start(world);
        host.run("tp 0.5 72 0.5");
        return host;
    }

    @AfterEach
    void stop() {
        if (host != null) host.stop();
    }

    // B1: a block under the mine's floor (template Y 62) is inside the mine and sees its crossings.
    @Test
    void daviMineUndergroundUsesTheMineFloor() throws IOException {
        ServerLevel before = start().server().getLevel(DreamDimension.OLD_WORLD_LEVEL);
        Structure mine = before.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .get(ResourceLocation.fromNamespaceAndPath("last_seen", DaviMine.NAME));
        ChunkGenerator generator = before.getChunkSource().getGenerator();
        ChunkPos chunk = new ChunkPos(4, 4);
        StructureStart start = mine.generate(before.registryAccess(), generator, generator.getBiomeSource(),
                before.getChunkSource().randomState(), before.getServer().getStructureManager(), 0L, chunk, 0, before, b -> true);
        assertTrue(start.isValid(), "the mine generates on the flat Old World");
        BoundingBox box = start.getBoundingBox();
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++)
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                if (cx == chunk.x && cz == chunk.z) before.getChunk(cx, cz).setStartForStructure(mine, start);
                before.getChunk(cx, cz).addReferenceForStructure(mine, chunk.toLong());
            }
        BlockPos tunnel = new BlockPos(box.getCenter().getX(), box.minY() + 30, box.getCenter().getZ());
        assertTrue(DaviMine.insideMine(before, tunnel), "30 blocks above the mine's base is under its floor");
        assertFalse(DaviMine.crossingsAround(before, tunnel).isEmpty(), "the template's crossing markers are found");
    }

    // B2: with the sound piece done, the sighting (step 1) and then the chat piece (step 2) run when due.
    @Test
    void openingScriptRunsItsLaterSteps() throws IOException {
        ServerPlayer player = start().player();
        HorrorSavedData.Progress p = HorrorSavedData.get(host.server()).player(player.getUUID());
        p.seconds = 700;
        p.nextFarObserve = 100_000; // keep the far observations out of the way
        for (int step = 1; step <= 2; step++) {
            // The sighting's figure has gone and another kind of early event came in between.
            player.serverLevel().getEntitiesOfClass(Apparition.class, player.getBoundingBox().inflate(96), e -> true).forEach(Apparition::discard);
            p.openingStep = step;
            p.openingDueAt = p.seconds;
            p.openingLastAt = p.seconds - 200;
            p.earlyLastAt = 0;
            p.earlyLastKind = 0;
            host.run("tick 20");
            assertEquals(step + 1, p.openingStep, "opening step " + step + " ran");
        }
    }

    // B4: /horror test rafa places Rafa_07 even when the player looks at the ground.
    @Test
    void rafaTestNeedsNoClearView() throws IOException {
        ServerPlayer player = start().player();
        host.run("look 0 90");
        host.run("/horror test rafa");
        assertFalse(player.serverLevel().getEntitiesOfClass(FriendEntity.class, player.getBoundingBox().inflate(100), e -> true).isEmpty(),
                "Rafa_07 stands at a distance");
    }

    // B5: a thrower in the same level but beyond the radius is not the culprit.
    @Test
    void culpritHonoursTheRadius() throws IOException {
        ServerPlayer player = start().player();
        ServerLevel level = player.serverLevel();
        ItemEntity near = new ItemEntity(level, player.getX() + 10, player.getY(), player.getZ(), new ItemStack(Items.PAPER));
        ItemEntity far = new ItemEntity(level, player.getX() + 100, player.getY(), player.getZ(), new ItemStack(Items.PAPER));
        near.setThrower(player);
        far.setThrower(player);
        assertSame(player, FinaleDirector.culprit(level, near, 24));
        assertNull(FinaleDirector.culprit(level, far, 24));
    }

    // B6: with last_seen:dream_house missing, the afternoon prebuild of the dream house fails once and is
    // dropped instead of throwing on every server tick.
    @Test
    void missingDreamHouseTemplateDoesNotBreakTheTick() throws IOException {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        String house = "data/last_seen/structure/dream_house.nbt";
        // The stand-in's StructureTemplateManager reads templates through the context class loader.
        thread.setContextClassLoader(new ClassLoader(loader) {
            @Override
            public URL getResource(String name) {
                return name.equals(house) ? null : super.getResource(name);
            }
        });
        try {
            start();
            assertTrue(host.server().getStructureManager().get(DreamSceneBuilder.HOUSE).isEmpty(), "the template is missing");
            host.server().overworld().setDayTime(9_000L);
            assertDoesNotThrow(() -> host.run("tick 60"));
        } finally {
            thread.setContextClassLoader(loader);
        }
    }
}
