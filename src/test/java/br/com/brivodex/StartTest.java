/*
 * Starts the host in a temporary world, runs the creatures-list command, checks that one reply
 * shows both counts at zero, ticks 20 times, then expects the server still running and a written
 * book titled "note" by "?" in the inventory. The finally block stops the host even when an
 * assertion fails.
 */
package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.component.WrittenBookContent;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The mod comes up on the stand-in host the way the launcher starts it: commands answer, ticks run, the note arrives.
class StartTest {
    @Test
    void startsAndWelcomesThePlayer(@TempDir Path dir) throws Exception {
        HostLauncher host = HostLauncher.start(dir.resolve("world"));
        try {
            ServerPlayer player = host.player();
            host.run("/horror creatures list");
            assertTrue(player.receivedMessages().stream().map(Component::getString)
                    .anyMatch(m -> m.contains("Davi: 0") && m.contains("Remnants: 0")), () -> "replies: " + player.receivedMessages());
            host.run("tick 20");
            assertTrue(host.server().isRunning());
            // Takes the first inventory stack with written-book content; orElseThrow fails the
            // test when no stack has one.
            WrittenBookContent note = player.getInventory().items.stream()
                    .map(stack -> stack.get(DataComponents.WRITTEN_BOOK_CONTENT)).filter(b -> b != null).findFirst().orElseThrow();
            assertEquals("note", note.title().raw());
            assertEquals("?", note.author());
        } finally {
            host.stop();
        }
    }
}
