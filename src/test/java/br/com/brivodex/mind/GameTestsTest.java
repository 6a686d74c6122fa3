/*
 * Starts a host on a temporary world, runs the mod's GameTests on it, and always stops the host
 * before checking that none failed and that exactly 39 ran.
 */
package br.com.brivodex.mind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivodex.LastSeen;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.gametest.framework.GameTestRunner;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Boots the host with the mod (dev mode, from the test resources' flag) and runs the first commit's GameTests.
class GameTestsTest {
    @Test
    void everyGameTestPasses(@TempDir Path world) throws Exception {
        HostLauncher host = HostLauncher.start(world);
        List<GameTestRunner.Result> results;
        try {
            // The lambda advances the host by one tick each time the runner calls it.
            results = GameTestRunner.runAll(host.server(), LastSeen.ID, LastSeen.class, () -> host.run("tick 1"));
        } finally {
            // Stopping in finally releases the host even when a test run throws.
            host.stop();
        }
        String failed = results.stream().filter(r -> !r.passed())
                .map(r -> r.name() + ": " + r.message()).collect(Collectors.joining("\n"));
        // Checked before the count, so any failure reports its name and message first.
        assertTrue(failed.isEmpty(), "Failing game tests:\n" + failed);
        assertEquals(39, results.size(), "Game tests run");
    }
}
