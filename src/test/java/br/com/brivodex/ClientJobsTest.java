package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import br.com.brivodex.mind.Mind;
import br.com.brivodex.mind.MindApi;
import br.com.brivodex.mind.MindLogic;
import br.com.brivodex.mind.MindRegistry;
import br.com.brivodex.mind.client.photo.PhotoClient;
import br.com.brivodex.mind.photo.PhotoNetwork;
import br.com.brivodex.mind.photo.PhotoSavedData;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import team.lodestar.lodestone.handlers.ScreenshakeHandler;
import team.lodestar.lodestone.systems.postprocess.PostProcessHandler;
import team.lodestar.lodestone.systems.postprocess.PostProcessor;

// J107-J115: the client-only effects, through the real client objects of the started host (its client level,
// local player, screens, GUI layers, sound manager and post chain). Nothing is drawn: the tests read what a frame
// would show, which sounds play, which screen opens and which uniform values the shader gets.
class ClientJobsTest extends HostTest {
    private Minecraft mc;

    @BeforeEach
    void start() throws Exception {
        mc = Minecraft.getInstance();
        HorrorConfig.ENABLED.set(false); // the director's own scares would add sounds and sanity loss
    }

    @AfterEach
    void stop() {
        HorrorConfig.ENABLED.set(true);
    }

    private ServerPlayer player() {
        return host.player();
    }

    // The text the next frame would show, glyphs drawn one by one joined again.
    private String frame() {
        return String.join("", mc.renderFrame(0f).drawnText());
    }

    private List<SoundInstance> playing(SoundEvent sound) {
        return mc.getSoundManager().playing().stream().filter(s -> s.getLocation().equals(sound.getLocation())).toList();
    }

    // An entity spawned on the server beside the player; the host mirrors it into the client level from the next tick.
    private <T extends Entity> T near(EntityType<T> type, double dx) {
        T entity = type.create(player().serverLevel());
        entity.moveTo(player().getX() + dx, player().getY(), player().getZ(), 0, 0);
        player().serverLevel().addFreshEntity(entity);
        return entity;
    }

    // The client level's copy of a server entity, after a tick.
    @SuppressWarnings("unchecked")
    private <T extends Entity> T mirrored(T entity) {
        host.run("tick 1");
        return (T) mc.level.getEntity(entity.getId());
    }

    // Ticks one at a time until the condition holds (photo work runs on its own thread), at most `max` ticks.
    private boolean tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
            host.run("tick 1");
        }
        return done.getAsBoolean();
    }

    private static EffectInstance caedesChain() throws ReflectiveOperationException {
        PostProcessor fx = PostProcessHandler.INSTANCES.stream()
                .filter(p -> p.getPostChainLocation().getPath().equals("caedes_fx")).findFirst().orElseThrow();
        assertTrue(fx.isActive(), "post chain active");
        Field effects = PostProcessor.class.getDeclaredField("effects");
        effects.setAccessible(true);
        return ((EffectInstance[]) effects.get(fx))[0];
    }

    private static float uniform(EffectInstance fx, String name) {
        float[] values = fx.safeGetUniform(name).values();
        return values.length == 0 ? 0f : values[0];
    }

    // J113: the trap_taunt payload shows the red jittering taunt at once and for 60 client ticks only.
    @Test
    void trapTauntShowsForSixtyTicks() {
        PacketDistributor.sendToPlayer(player(), TrapTauntPayload.INSTANCE);
        host.run("tick 1");
        assertTrue(frame().contains("YOU WILL NOT TRAP ME"), "taunt shown");
        host.run("tick 58");
        assertTrue(frame().contains("YOU WILL NOT TRAP ME"), "still fading at tick 59");
        host.run("tick 1");
        assertFalse(frame().contains("YOU WILL NOT TRAP ME"), "gone after 60 ticks");
    }

    // J109: a message (or an unknown kind) shows its text for 80 ticks; an empty one hides it at once.
    @Test
    void corridorMessageShowsAndHides() {
        CorridorFxPayload.send(player(), CorridorFxPayload.MESSAGE, "DO NOT LOOK BACK");
        host.run("tick 4");
        assertTrue(frame().contains("DO NOT LOOK BACK"), "message shown");
        host.run("tick 76");
        assertFalse(frame().contains("DO NOT LOOK BACK"), "over after 80 ticks");
        CorridorFxPayload.send(player(), 7, "unknown kind");
        host.run("tick 4");
        assertTrue(frame().contains("unknown kind"), "an unknown kind is a message");
        CorridorFxPayload.send(player(), CorridorFxPayload.MESSAGE, "");
        assertFalse(frame().contains("unknown kind"), "empty text hides it");
    }

    // J109: a freeze holds a still screen with the sound paused for ms/50 ticks (a bad value: 4000 ms), then lets go.
    @Test
    void freezeHoldsTheScreenAndSoundThenReleases() {
        CorridorFxPayload.send(player(), CorridorFxPayload.FREEZE, "100");
        assertEquals("FrozenScreen", mc.screen.getClass().getSimpleName());
        assertTrue(mc.getSoundManager().isPaused(), "sound paused");
        host.run("tick 2");
        assertEquals(null, mc.screen, "released after 2 ticks");
        assertFalse(mc.getSoundManager().isPaused(), "sound back");
        CorridorFxPayload.send(player(), CorridorFxPayload.FREEZE, "soon");
        host.run("tick 79");
        assertEquals("FrozenScreen", mc.screen.getClass().getSimpleName(), "4000 ms fallback still frozen at 79 ticks");
        host.run("tick 1");
        assertEquals(null, mc.screen, "released at 80 ticks");
    }

    // J108: Caedes 5 blocks away drives the post chain (vignette, desaturation, grain, aberration), the heartbeat and
    // the shake; gone, the heartbeat stops.
    @Test
    void caedesNearbyDrivesTheScreenEffects() throws Exception {
        Apparition caedes = near(LastSeen.APPARITION.get(), 5);
        caedes.beginWatch(player().getUUID(), 1200); // stands there staring
        ScreenshakeHandler.INSTANCES.clear();
        host.run("tick 1");
        assertEquals(1, playing(SoundEvents.WARDEN_HEARTBEAT).size(), "heartbeat");
        assertEquals(0.35f, playing(SoundEvents.WARDEN_HEARTBEAT).get(0).getVolume(), 1e-6f);
        assertFalse(ScreenshakeHandler.INSTANCES.isEmpty(), "shake");
        mc.renderFrame(0f);
        EffectInstance fx = caedesChain();
        for (String name : List.of("Vignette", "Desat", "Grain", "Aberration"))
            assertTrue(uniform(fx, name) > 0f, name + " = " + uniform(fx, name));
        caedes.discard();
        host.run("tick 5");
        assertTrue(playing(SoundEvents.WARDEN_HEARTBEAT).isEmpty(), "no heartbeat without Caedes");
    }

    // J108/J109: a corridor glitch tears the frame with no Caedes around: jolts and a live post chain; a bad value
    // still glitches (240 ticks).
    @Test
    void corridorGlitchTearsTheFrame() throws Exception {
        host.run("tick 6");
        ScreenshakeHandler.INSTANCES.clear();
        CorridorFxPayload.send(player(), CorridorFxPayload.GLITCH, "x,1");
        host.run("tick 3");
        assertFalse(ScreenshakeHandler.INSTANCES.isEmpty(), "camera jolts");
        mc.renderFrame(0f);
        assertTrue(uniform(caedesChain(), "Aberration") > 0f, "aberration");
    }

    // J112: a live Remnant beats a warden heartbeat that is louder, higher and quicker near than far; a dead one is
    // silent.
    @Test
    void remnantHeartbeatRisesAsItNears() {
        CorruptedPlayer remnant = near(LastSeen.CORRUPTED_PLAYER.get(), 4);
        host.run("tick 45"); // a beat still due from an earlier world comes first
        List<SoundInstance> nearBeats = beats(88);
        remnant.moveTo(player().getX() + 18, player().getY(), player().getZ(), 0, 0);
        host.run("tick 45"); // the beat already due at the near pace
        List<SoundInstance> farBeats = beats(88);
        assertTrue(nearBeats.size() > farBeats.size() && !farBeats.isEmpty(), nearBeats.size() + " near, " + farBeats.size() + " far");
        assertTrue(nearBeats.get(0).getVolume() > farBeats.get(0).getVolume(), "louder near");
        assertTrue(nearBeats.get(0).getPitch() > farBeats.get(0).getPitch(), "higher near");
        remnant.discard();
        host.run("tick 45");
        assertTrue(beats(88).isEmpty(), "no beat once it is gone");
    }

    private List<SoundInstance> beats(int ticks) {
        List<SoundInstance> heard = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            host.run("tick 1");
            heard.addAll(playing(SoundEvents.WARDEN_HEARTBEAT));
        }
        return heard;
    }

    private ResourceLocation heard(SoundEvent sound) {
        mc.getSoundManager().play(new SimpleSoundInstance(sound, SoundSource.BLOCKS, 1f, 1f, mc.level.random, 0, 64, 0));
        List<SoundInstance> all = mc.getSoundManager().playing();
        return all.get(all.size() - 1).getLocation();
    }

    // J110: in the old world (and the corrupted Overworld) door, chest and mob sounds become the alpha ones; the plain
    // Overworld keeps vanilla.
    @Test
    void oldWorldSwapsVanillaSounds() {
        assertEquals(SoundEvents.WOODEN_DOOR_OPEN.getLocation(), heard(SoundEvents.WOODEN_DOOR_OPEN), "plain Overworld");
        CorridorFxPayload.send(player(), CorridorFxPayload.STATE, "1,0,0");
        assertEquals("last_seen:alpha.door.open", heard(SoundEvents.WOODEN_DOOR_OPEN).toString(), "corrupted Overworld");
        CorridorFxPayload.send(player(), CorridorFxPayload.STATE, "1,1,0");
        assertEquals(SoundEvents.WOODEN_DOOR_OPEN.getLocation(), heard(SoundEvents.WOODEN_DOOR_OPEN), "after the ending");
        host.run("tp 0.5 80 0.5 last_seen:old_world");
        assertEquals("last_seen:alpha.chest.open", heard(SoundEvents.CHEST_OPEN).toString());
        assertEquals("last_seen:old_mob.zombie.ambient", heard(SoundEvents.ZOMBIE_AMBIENT).toString());
        assertEquals("last_seen:alpha.dig.stone", heard(SoundEvents.STONE_BREAK).toString());
    }

    private List<SoundInstance> music() {
        ResourceLocation before = LastSeenSounds.THE_BEFORE_MUSIC.get().getLocation();
        return mc.getSoundManager().playing().stream().filter(s -> s.getLocation().equals(before)).toList();
    }

    // J110: "The Before" music starts on entering the old world, fades out and stops with Caedes near, and does not
    // come back while it stays.
    @Test
    void beforeMusicFadesNearCaedes() {
        host.run("tp 0.5 80 0.5 last_seen:old_world");
        host.run("tick 1");
        assertEquals(1, music().size(), "a track plays");
        near(LastSeen.APPARITION.get(), 30).beginWatch(player().getUUID(), 1200);
        host.run("tick 40");
        assertTrue(music().isEmpty(), "faded out with Caedes near");
        host.run("tick 100");
        assertTrue(music().isEmpty(), "silent while Caedes stays");
        host.run("tp 0.5 80 0.5 minecraft:overworld");
        host.run("tick 1");
        assertTrue(music().isEmpty(), "none outside the old world");
    }

    // J110: the dream's fog follows the DreamKind under the player (the server station's colour and 8-46 range),
    // falls back to blue 8-88 outside any kind, and leaves other dimensions alone.
    @Test
    void dreamFogFollowsTheKind() {
        host.run("tp 300.5 80 100.5 last_seen:dream");
        mc.renderFrame(0f);
        DreamKind.Fog fog = DreamKind.SERVER.fog;
        assertEquals(fog.r(), FogRenderer.fogRed, 1e-6f);
        assertEquals(fog.b(), FogRenderer.fogBlue, 1e-6f);
        assertEquals(fog.near(), FogRenderer.fogStart, 1e-6f);
        assertEquals(fog.far(), FogRenderer.fogEnd, 1e-6f);
        host.run("tp 450.5 80 450.5 last_seen:dream");
        mc.renderFrame(0f);
        assertEquals(0.49f, FogRenderer.fogRed, 1e-6f);
        assertEquals(88f, FogRenderer.fogEnd, 1e-6f);
        host.run("tp 0.5 80 0.5 minecraft:overworld");
        mc.renderFrame(0f);
        assertEquals(192f, FogRenderer.fogEnd, 1e-6f, "vanilla far plane");
    }

    private static boolean keyed(Component text, String key) {
        return text.getContents() instanceof TranslatableContents t && t.getKey().equals(key);
    }

    private String pauseMenuQuitKey() {
        mc.setScreen(new PauseScreen(true));
        String key = mc.screen.children().stream().filter(c -> c instanceof Button).map(c -> ((Button) c).getMessage())
                .filter(m -> keyed(m, "menu.disconnect") || keyed(m, "menu.returnToMenu"))
                .map(m -> ((TranslatableContents) m.getContents()).getKey()).findFirst().orElse("none");
        mc.setScreen(null);
        return key;
    }

    // J111: a local world passes for a server: loading shows connection wording, the pause menu says "Disconnect",
    // leaving shows "Disconnecting..." and lands on the server list.
    @Test
    void singleplayerLooksLikeAServer() {
        mc.setScreen(new LevelLoadingScreen());
        assertEquals("LocalConnectScreen", mc.screen.getClass().getSimpleName());
        assertTrue(frame().contains(Component.translatable("connect.connecting").getString()), "connecting wording");
        mc.setScreen(null);
        assertEquals("menu.disconnect", pauseMenuQuitKey());
        String out = DataJobsTest.captured(host::stop);
        assertTrue(out.contains("[client screen] GenericMessageScreen Disconnecting..."), out);
        assertTrue(mc.screen instanceof JoinMultiplayerScreen, "server list, not the title: " + mc.screen);
    }

    // J111: after the ending (portals not yet shown) leaving says "Server closing"; once the portals are shown the
    // world is marked calm and nothing is disguised any more.
    @Test
    void endingClosesTheServerAndACalmWorldDropsTheDisguise() throws Exception {
        CorridorFxPayload.send(player(), CorridorFxPayload.STATE, "0,1,0");
        String out = DataJobsTest.captured(host::stop);
        assertTrue(out.contains("[client screen] ClosingScreen"), out);
        host = HostLauncher.start(world);
        CorridorFxPayload.send(host.player(), CorridorFxPayload.STATE, "0,1,1");
        assertEquals("menu.returnToMenu", pauseMenuQuitKey(), "calm: plain pause menu");
        mc.setScreen(new LevelLoadingScreen());
        assertTrue(mc.screen instanceof LevelLoadingScreen, "calm: plain loading screen");
        mc.setScreen(null);
        host.stop();
        assertTrue(mc.screen instanceof TitleScreen, "calm: back to the title");
        java.nio.file.Files.deleteIfExists(mc.gameDirectory.toPath().resolve("last_seen_calm.txt")); // the mark outlives the JVM
    }

    // J111/J45: a test remnant's tab entry reaches the client's list and gets its skin there, and goes when the remnant
    // leaves; a dream-crowd figure's entry gets its skin too; a real player keeps his.
    @Test
    void tabEntriesOfRemnantsAndCrowdGetTheirSkins() {
        DreamCrowd.Entry figure = DreamCrowd.entries().get(0);
        PlayerInfo crowd = new PlayerInfo(new GameProfile(figure.id(), figure.name()), false);
        PlayerInfo real = new PlayerInfo(new GameProfile(UUID.randomUUID(), "Other"), false);
        for (PlayerInfo info : List.of(crowd, real)) mc.getConnection().addPlayerInfo(info);
        host.run("/horror test remnant");
        PlayerInfo remnant = mc.getConnection().getOnlinePlayers().stream().filter(i -> Remnants.indexOf(i.getProfile().getId()) >= 0)
                .findFirst().orElseThrow(() -> new AssertionError("no remnant entry on the client"));
        PlayerSkin plain = real.getSkin();
        host.run("tick 1");
        assertEquals(Remnants.texture(Remnants.indexOf(remnant.getProfile().getId())), remnant.getSkin().texture());
        assertEquals(figure.texture(), crowd.getSkin().texture());
        assertEquals(figure.slim() ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE, crowd.getSkin().model());
        assertEquals(plain, real.getSkin(), "a real player's skin");
        host.run("/horror test remnant clear");
        assertFalse(mc.getConnection().getOnlinePlayers().contains(remnant), "entry gone with the remnant");
    }

    private float watch(String property) {
        ItemStack watch = new ItemStack(MindRegistry.POCKET_WATCH.get());
        return ItemProperties.getProperty(watch, Mind.id(property)).call(watch, mc.level, mc.player, 0);
    }

    // J114: a big sanity loss gives a drop message for its tier, a heartbeat below 70, camera shake only below 25,
    // and the pocket watch reads the tier and the fatigue frame.
    @Test
    void mindHudFollowsTheState() {
        host.run("tick 20"); // the first state after login only sets the trend
        host.run("/mind sanity 50");
        host.run("/mind fatigue 12");
        List<SoundInstance> beats = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            host.run("tick 1");
            beats.addAll(playing(SoundEvents.WARDEN_HEARTBEAT).stream().filter(s -> s.getSource() == SoundSource.AMBIENT).toList());
            if (i == 20) assertTrue(keyed(mc.gui.getOverlayMessage(), "message.last_seen.mind.feedback.drop.1.0")
                    || keyed(mc.gui.getOverlayMessage(), "message.last_seen.mind.feedback.drop.1.1"), "drop message " + mc.gui.getOverlayMessage());
        }
        assertFalse(beats.isEmpty(), "heartbeat below 70");
        assertEquals(0.25f, watch("mind_tier"), 1e-6f, "tier 1");
        assertEquals(MindLogic.watchFrame(MindApi.fatigue(player())) / 32f, watch("mind_frame"), 1e-6f);
        mc.renderFrame(0f);
        assertEquals(0f, mc.getCamera().getRoll(), "no shake at 50");
        host.run("/mind sanity 10");
        mc.renderFrame(0.5f);
        assertNotEquals(0f, mc.getCamera().getRoll(), "shake at 10");
        assertEquals(0.75f, watch("mind_tier"), 1e-6f, "tier 3");
    }

    // J115: aiming the camera forces first person, hides the hand and HUD, narrows the FOV; the shot the server asks
    // for is captured, uploaded and stored, and the cache shows it without a fetch.
    @Test
    void cameraAimsCapturesAndUploads() throws Exception {
        player().getInventory().clearContent(); // the login note would be in hand
        host.run("/mind give camera");
        host.run("give minecraft:paper 2");
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        float fov = mc.player.getFieldOfViewModifier();
        host.run("use");
        PacketDistributor.sendToPlayer(player(), TrapTauntPayload.INSTANCE);
        host.run("tick 5");
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        assertEquals(fov * 0.85f, mc.player.getFieldOfViewModifier(), 1e-6f);
        assertFalse(frame().contains("YOU WILL NOT TRAP ME"), "HUD hidden while aiming");
        assertTrue(NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, 0f)).isCanceled(), "hand hidden");
        List<UUID> asked = new ArrayList<>();
        var link = player().connection.getConnection();
        var next = link.receiver;
        link.receiver = packet -> {
            if (packet instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof PhotoNetwork.Message m
                    && m.packet().action() == PhotoNetwork.CAPTURE) asked.add(m.packet().id());
            next.accept(packet);
        };
        host.run("release");
        assertEquals(1, asked.size(), "capture asked");
        UUID id = asked.get(0);
        PhotoSavedData photos = PhotoSavedData.get(host.server());
        assertTrue(tickUntil(200, () -> photos.find(id) != null), "photo stored on the server");
        assertTrue(tickUntil(200, () -> PhotoClient.ready(id)), "decoded locally");
        host.run("tick 10");
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType(), "camera restored");
    }

    // J106: dev mode, -Dlastseen.studio and a world folder named studio: the four scenes are saved, a photo is taken
    // and viewed, then the client stops and the session ends.
    @Test
    void studioCaptureRunsToTheEnd() throws Exception {
        host.stop();
        Path shots = mc.gameDirectory.toPath().resolve("screenshots");
        List<String> names = List.of("lia_garden", "davi_mining", "rafa_zombie", "caedes_forest", "viewer");
        for (String name : names) Files.deleteIfExists(shots.resolve("studio_" + name + ".png"));
        System.setProperty("lastseen.studio", "");
        try {
            host = HostLauncher.start(world.resolve("studio"));
            String out = DataJobsTest.captured(() -> tickUntil(3_000, () -> !host.server().isRunning()));
            assertFalse(host.server().isRunning(), "session ended");
            for (String name : names) assertTrue(Files.deleteIfExists(shots.resolve("studio_" + name + ".png")), name);
            assertTrue(out.contains("[client screen] PhotoViewer"), "photo viewed");
            try (var photos = Files.list(world.resolve("studio/last_seen_photos"))) {
                assertEquals(1, photos.filter(f -> f.toString().endsWith(".jpg")).count(), "photo taken");
            }
        } finally {
            System.clearProperty("lastseen.studio");
        }
    }

    private static List<String> passes(Entity entity) {
        List<String> passes = new ArrayList<>();
        PoseStack pose = new PoseStack();
        PoseStack.Pose base = pose.last();
        Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity).render(entity, 0f, 0f, pose, type -> {
            passes.add(String.valueOf(type.texture()));
            return null; // the stand-in's models write nothing
        }, 0);
        assertSame(base, pose.last(), "pose stack balanced");
        return passes;
    }

    // J107: a corrupted mob gets the overlay and glow passes on top of its own; old-world zombies are faceless and pigs
    // retro while the Overworld keeps vanilla; the old wire, clock and portal fluid get their colours.
    @Test
    void renderersFollowCorruptionAndTheOldWorld() {
        Cow cow = mirrored(near(EntityType.COW, 3));
        assertEquals(1, passes(cow).size(), "a plain cow: its own pass");
        CorruptionState corrupted = new CorruptionState();
        corrupted.phase = 2;
        cow.setData(MobCorruption.STATE, corrupted);
        List<String> passes = passes(cow);
        assertEquals(3, passes.size(), "overlay and glow: " + passes);
        assertTrue(passes.subList(1, 3).stream().allMatch(t -> t.startsWith("last_seen:")), passes.toString());
        Zombie plain = EntityType.ZOMBIE.create(mc.level);
        assertFalse(passes(plain).get(0).startsWith("last_seen:"), "vanilla zombie in the Overworld");
        host.run("tp 0.5 80 0.5 last_seen:old_world");
        Zombie zombie = EntityType.ZOMBIE.create(mc.level);
        Pig pig = EntityType.PIG.create(mc.level);
        assertEquals("last_seen:textures/entity/retro/zombie_faceless.png", passes(zombie).get(0));
        assertEquals("last_seen:textures/entity/retro/pig.png", passes(pig).get(0));
        BlockState wire = OldBlocks.OLD_REDSTONE_WIRE.get().defaultBlockState().setValue(RedStoneWireBlock.POWER, 9);
        assertEquals(RedStoneWireBlock.getColorForPower(9), mc.getBlockColors().getColor(wire, null, null, 0));
        ResourceLocation time = ResourceLocation.withDefaultNamespace("time");
        assertSame(ItemProperties.getProperty(new ItemStack(Items.CLOCK), time),
                ItemProperties.getProperty(new ItemStack(OldClassicContent.CLOCK.get()), time));
        assertEquals(0xE62B0755, IClientFluidTypeExtensions.of(ForgottenPortalFluids.PORTAL_TYPE.get()).getTintColor());
    }
}
