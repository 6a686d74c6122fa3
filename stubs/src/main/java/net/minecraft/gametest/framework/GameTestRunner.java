// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.fml.javafmlmod.AutomaticEventSubscriber;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Finds a mod's @GameTestHolder tests and runs them one after another in the overworld, each at its own origin,
// ticking the server until the test succeeds, fails or times out.
public final class GameTestRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger("GameTest");
    private static final int SPACING = 48;

    public record Result(String name, boolean passed, String message) {}

    private GameTestRunner() {}

    // The static @GameTest methods of the @GameTestHolder(modId) classes in the mod class's package and below.
    public static List<Method> discover(String modId, Class<?> modClass) throws IOException {
        List<Method> tests = new ArrayList<>();
        for (Class<?> cls : AutomaticEventSubscriber.scan(modClass.getPackageName(), modClass.getClassLoader())) {
            GameTestHolder holder = cls.getAnnotation(GameTestHolder.class);
            if (holder == null || !holder.value().equals(modId)) continue;
            List<Method> own = new ArrayList<>();
            for (Method m : cls.getDeclaredMethods()) {
                if (m.isAnnotationPresent(GameTest.class) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == GameTestHelper.class) own.add(m);
            }
            own.sort(Comparator.comparing(Method::getName));
            tests.addAll(own);
        }
        return tests;
    }

    // tickOnce advances the host by one tick (the server, and whatever else the host ticks with it).
    public static List<Result> runAll(MinecraftServer server, String modId, Class<?> modClass, Runnable tickOnce) throws IOException {
        List<Result> results = new ArrayList<>();
        List<Method> tests = discover(modId, modClass);
        for (int i = 0; i < tests.size(); i++) results.add(run(server, tests.get(i), new BlockPos(i * SPACING, 0, 4 * SPACING), tickOnce));
        long passed = results.stream().filter(Result::passed).count();
        LOGGER.info("{} of {} game tests passed", passed, results.size());
        return results;
    }

    static String name(Method test) {
        return test.getDeclaringClass().getSimpleName() + "." + test.getName();
    }

    // "<holder namespace>:<template>", with "<class name>." before the template unless prefixing is turned off.
    static ResourceLocation template(Method test) {
        String template = test.getAnnotation(GameTest.class).template();
        PrefixGameTestTemplate prefix = test.getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null) prefix = test.getDeclaringClass().getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null || prefix.value()) template = test.getDeclaringClass().getSimpleName().toLowerCase() + "." + template;
        return ResourceLocation.fromNamespaceAndPath(test.getDeclaringClass().getAnnotation(GameTestHolder.class).value(), template);
    }

    // Places the template on the ground at (x, z); an absent template leaves the area as it is. Then runs the test.
    public static Result run(MinecraftServer server, Method test, BlockPos at, Runnable tickOnce) {
        ServerLevel level = server.overworld();
        BlockPos origin = new BlockPos(at.getX(), level.getHeight(Heightmap.Types.WORLD_SURFACE, at.getX(), at.getZ()), at.getZ());
        Optional<StructureTemplate> template = server.getStructureManager().get(template(test));
        // The test area's chunks (and one ring around them) stay loaded while the test runs.
        ChunkPos chunk = new ChunkPos(origin);
        int radius = template.map(t -> Math.max(t.getSize().getX(), t.getSize().getZ())).orElse(1) / 16 + 1;
        level.getChunkSource().addRegionTicket(TicketType.FORCED, chunk, radius, chunk);
        template.ifPresent(t -> t.placeInWorld(level, origin, origin, new StructurePlaceSettings(), level.getRandom(), Block.UPDATE_CLIENTS));
        GameTestHelper helper = new GameTestHelper(level, origin);
        int timeout = test.getAnnotation(GameTest.class).timeoutTicks();
        String failure = null;
        try {
            try {
                test.invoke(null, helper);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            while (!helper.hasSucceeded()) {
                if (helper.getTick() >= timeout) {
                    failure = "timed out after " + timeout + " ticks";
                    break;
                }
                tickOnce.run();
                helper.tick();
            }
        } catch (GameTestAssertException e) {
            failure = e.getMessage();
        } catch (Throwable e) {
            failure = e.toString();
            LOGGER.error("{} threw", name(test), e);
        } finally {
            for (ServerPlayer p : helper.mockPlayers) if (server.getPlayerList().getPlayer(p.getUUID()) == p) server.getPlayerList().remove(p);
            level.getChunkSource().removeRegionTicket(TicketType.FORCED, chunk, radius, chunk);
        }
        Result result = new Result(name(test), failure == null, failure == null ? "" : failure);
        System.out.println((result.passed() ? "PASS " : "FAIL ") + result.name() + (result.passed() ? "" : ": " + failure));
        return result;
    }
}
