package br.com.brivodex;

import java.nio.file.Path;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// Each test gets a fresh host with the mod started on a world of its own; a test may stop and restart it.
public abstract class HostTest {
    @TempDir protected Path world;
    protected HostLauncher host;

    @BeforeEach
    protected void startHost() throws Exception {
        host = HostLauncher.start(world);
    }

    @AfterEach
    protected void stopHost() {
        host.stop();
    }
}
