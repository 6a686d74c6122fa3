/*
 * In dev mode, places a list of structure templates in the overworld one after another along the x
 * axis, building one template at a time across server ticks. start checks every template, marks
 * the world as a showcase, fixes time, weather and some game rules, then sets owner. tick drives a
 * TemplateBuild until step reports done, lays a labelled pad beside it and moves on; after the
 * last entry it saves the server and halts it if asked. owner doubles as the running flag, and a
 * failure or a server stop clears it and releases the current build.
 */
package br.com.brivodex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Dev-only builder that places the showcase structures side by side, one after another. */
@EventBusSubscriber(modid = "last_seen")
final class ShowcaseBuilder {
    /**
     * ground is how many blocks of the template sit below the surface, since the origin y is
     * surface minus ground: with surface 63, final_house's ground of 9 puts its origin at y 54.
     */
    record Entry(String name, ResourceLocation template, int ground) {}

    private static final Logger LOG = LoggerFactory.getLogger(ShowcaseBuilder.class);
    private static MinecraftServer owner;
    private static List<Entry> entries;
    private static TemplateBuild build;
    private static int index;
    /**
     * Origin x of the next template; each finished one advances it by its width plus a 32 block
     * gap.
     */
    private static int nextX;
    /**
     * Read once in start from column 0,0 and shared by every template origin and label pad.
     */
    private static int surface;
    private static boolean haltAfterBuild;

    /**
     * Reads the ground depths of the two showcase templates from a bundled JSON resource, then
     * appends the finale house with a fixed depth of 9. A missing resource or a read failure
     * becomes an IllegalStateException, and a missing key throws when getAsInt is called on the
     * null value.
     */
    static List<Entry> list() {
        ArrayList<Entry> list = new ArrayList<>();
        try (InputStream in = ShowcaseBuilder.class.getResourceAsStream(
                "/data/last_seen/showcase_ground.json")) {
            if (in == null) throw new IllegalStateException("Missing showcase ground metadata");
            JsonObject ground = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (String name : List.of("spawn_station", "pub_town")) {
                list.add(entry(name, ground.get(name).getAsInt()));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        list.add(new Entry("final_house", ResourceLocation.fromNamespaceAndPath("last_seen", "finale/final_house"), 9));
        return list;
    }

    private static Entry entry(String name, int ground) {
        return new Entry(name, ResourceLocation.fromNamespaceAndPath("last_seen", "showcase/" + name), ground);
    }

    static void commands(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.literal("test").then(Commands.literal("showcase").executes(ctx -> {
            boolean started = start(ctx.getSource().getServer(), false);
            ctx.getSource().sendSuccess(() -> Component.literal(started
                    ? "Building showcase; progress is logged."
                    : "Showcase already building or unavailable."), false);
            // 1 on success and 0 otherwise, as the command result.
            return started ? 1 : 0;
        })));
    }

    static boolean start(MinecraftServer server, boolean stopAfter) {
        // Refuses outside dev mode, or while a build runs: owner is only non-null between a
        // successful start and the end, failure or stop of that build.
        if (!LastSeen.DEV || owner != null) return false;
        ServerLevel level = server.overworld();
        entries = list();
        // Every template is checked before any state changes, so a missing or empty one throws
        // here without marking the world or taking ownership.
        for (Entry entry : entries) {
            StructureTemplate t = level.getStructureManager().get(entry.template())
                    .orElseThrow(() -> new IllegalStateException("Missing " + entry.template()));
            Vec3i size = t.getSize();
            if (size.getX() <= 0 || size.getY() <= 0 || size.getZ() <= 0) {
                throw new IllegalStateException("Empty " + entry.template());
            }
        }
        ShowcaseData data = ShowcaseData.get(server);
        data.showcase = true;
        data.setDirty();
        owner = server;
        haltAfterBuild = stopAfter;
        index = 0;
        nextX = 0;
        // Minus one gives the y of the top solid block at 0,0 rather than the first free one above
        // it.
        surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0) - 1;
        for (GameRules.Key<GameRules.BooleanValue> key : List.of(
                GameRules.RULE_DAYLIGHT, GameRules.RULE_DOMOBSPAWNING, GameRules.RULE_WEATHER_CYCLE)) {
            level.getGameRules().getRule(key).set(false, server);
        }
        level.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(true, server);
        // Noon, and with the daylight rule turned off above it stays noon.
        level.setDayTime(6000L);
        // Two million ticks of clear weather, with no rain and no thunder.
        level.setWeatherParameters(2_000_000, 0, false, false);
        LOG.info("Showcase: {} structures, surface y={}", entries.size(), surface);
        return true;
    }

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        // With the lastseen.buildShowcase system property the build starts by itself, and
        // stopAfter true makes the server halt once the showcase is saved.
        if (LastSeen.DEV && Boolean.getBoolean("lastseen.buildShowcase")) {
            start(event.getServer(), true);
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Only the server that started the build drives it; while owner is null every tick returns
        // here.
        if (owner != event.getServer()) return;
        try {
            ServerLevel level = owner.overworld();
            Entry entry = entries.get(index);
            if (build == null) {
                build = new TemplateBuild(level, entry.template(), new BlockPos(nextX, surface - entry.ground(), 0));
                LOG.info("Showcase {}/{}: {} at {} ({} columns)", index + 1, entries.size(),
                        entry.name(), build.origin, build.pending.size());
            }
            // Returns while step reports false, so one template can take many ticks.
            if (!build.step()) return;
            label(level, new BlockPos(nextX, surface + 1, -8), entry.name());
            // The first structure's label pad becomes the world spawn.
            if (index == 0) level.setDefaultSpawnPos(new BlockPos(nextX, surface + 1, -8), 0F);
            // Width plus a 32 block gap: a 40 wide template at x 0 puts the next origin at x 72.
            nextX += build.template.getSize().getX() + 32;
            build.release();
            build = null;
            LOG.info("Showcase complete: {}", entry.name());
            if (++index < entries.size()) return;
            // The server and the halt flag are copied first because owner is cleared before
            // saving, which also makes later ticks do nothing.
            MinecraftServer server = owner;
            boolean halt = haltAfterBuild;
            owner = null;
            server.saveEverything(false, true, true);
            LOG.info("Showcase saved ({} structures)", entries.size());
            if (halt) server.halt(false);
        } catch (RuntimeException failure) {
            LOG.error("Showcase failed; automatic shutdown cancelled", failure);
            if (build != null) build.release();
            build = null;
            owner = null;
        }
    }

    private static void label(ServerLevel level, BlockPos spawn, String name) {
        // Loads the chunk holding the pad before its blocks are set.
        level.getChunkAt(spawn);
        for (int z = -2; z <= 2; z++) {
            for (int x = -2; x <= 2; x++) {
                // These flags send the change to clients without neighbour shape updates. Builds a
                // 5x5 stone brick pad with three air layers above it.
                level.setBlock(spawn.offset(x, -1, z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                for (int y = 0; y <= 2; y++) level.setBlock(spawn.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        BlockPos pos = spawn.offset(2, 0, 0);
        // Unlike the pad, the sign gets full updates. It stands two blocks east of the spawn point
        // on the first air layer.
        level.setBlock(pos, Blocks.OAK_SIGN.defaultBlockState(), Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            sign.setText(sign.getFrontText().setMessage(0, Component.literal(name)), true);
            // Waxing stops players from editing the label.
            sign.setWaxed(true);
            sign.setChanged();
        }
    }

    /**
     * A stop mid-build releases the build and clears owner, so a later start in the same process
     * can run again.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        if (owner != event.getServer()) return;
        if (build != null) build.release();
        owner = null;
        build = null;
    }
}
