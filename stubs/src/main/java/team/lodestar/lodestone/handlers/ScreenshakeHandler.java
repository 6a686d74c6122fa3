// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package team.lodestar.lodestone.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import team.lodestar.lodestone.systems.screenshake.ScreenshakeInstance;

/**
 * Counts each shake's ticks on every client tick and removes it once progress reaches its
 * duration; nothing here moves the camera.
 */
public final class ScreenshakeHandler {
    public static final List<ScreenshakeInstance> INSTANCES = new ArrayList<>();

    static {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> clientTick());
    }

    private ScreenshakeHandler() {
    }

    public static ScreenshakeInstance addScreenshake(Consumer<ScreenshakeInstance> setup) {
        ScreenshakeInstance instance = new ScreenshakeInstance();
        setup.accept(instance);
        INSTANCES.add(instance);
        return instance;
    }

    public static void clientTick() {
        INSTANCES.removeIf(instance -> ++instance.progress >= instance.duration);
    }
}
