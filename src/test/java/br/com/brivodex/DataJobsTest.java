package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

// Issue 5: the data the jobs read (dimensions, damage types, English text) reaches them on the started host.
class DataJobsTest extends HostTest {
    private static final ResourceKey<Level> DREAM = level("dream"), OLD_WORLD = level("old_world");

    private static ResourceKey<Level> level(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(LastSeen.ID, path));
    }

    // J52/J116: the dimension files give the start both levels, and a test dream builds its house and takes the player in.
    @Test
    void testDreamBuildsItsSceneInTheDreamLevel() {
        assertNotNull(host.server().getLevel(OLD_WORLD), "last_seen:old_world level");
        assertNotNull(host.server().getLevel(DREAM), "last_seen:dream level");
        host.run("/horror test dream");
        host.run("tick 40");
        ServerPlayer player = host.player();
        assertEquals(DREAM, player.level().dimension(), "player dimension");
        ServerLevel dream = player.serverLevel();
        long solid = BlockPos.betweenClosedStream(player.blockPosition().offset(-6, -2, -6), player.blockPosition().offset(6, 4, 6))
                .filter(p -> !dream.getBlockState(p).isAir()).count();
        assertTrue(solid > 50, "scene blocks around the player: " + solid);
    }

    // J36: a Caedes hit looks up caedes_pierce and caedes in the data-loaded registry and both halves land.
    @Test
    void caedesHitUsesItsDamageTypesAndHurts() {
        ServerPlayer player = host.player();
        ServerLevel level = player.serverLevel();
        Apparition caedes = new Apparition(LastSeen.APPARITION.get(), level);
        caedes.moveTo(player.getX() + 1, player.getY(), player.getZ(), 0, 0);
        level.addFreshEntity(caedes);
        float before = player.getHealth();
        assertTrue(Apparition.hitCaedes(level, player, caedes, 6f), "piercing half landed");
        assertEquals(before - 6f, player.getHealth(), 0.01f, "health after both halves");
    }

    // J117: /mind show reads its line from en_us.json.
    @Test
    void mindShowPrintsEnglishText() {
        String out = captured(() -> host.run("/mind show"));
        assertTrue(out.contains("Player: sanity "), out);
        assertFalse(out.contains("message.last_seen.mind.cmd.show"), out);
    }

    static String captured(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        String out = bytes.toString(StandardCharsets.UTF_8);
        old.print(out);
        return out;
    }
}
