// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

// The client: holds level, player, screen and options, runs client ticks and dispatches a frame's events.
// Nothing is drawn; renderFrame returns the GuiGraphics with the text the frame would show.
public class Minecraft implements Executor {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;

    private final Thread thread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window(960, 540, 2);
    private final RenderTarget mainRenderTarget = new RenderTarget(960, 540);
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final GameNarrator narrator = new GameNarrator();
    private final BlockColors blockColors = new BlockColors();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(font);
    private final Camera camera = new Camera();
    @Nullable
    private ClientPacketListener connection;
    @Nullable
    private IntegratedServer singleplayerServer;
    @Nullable
    private Entity cameraEntity;
    private float partialTick;
    private final DeltaTracker timer = runsNormally -> partialTick;
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.thread = Thread.currentThread();
        RenderSystem.initRenderThread();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public boolean isPaused() {
        // The game also keeps the client running when the integrated server is open to LAN, and it
        // sets its pause flag once per frame; this stub checks only the server and the screen, on
        // each call.
        return singleplayerServer != null && screen != null && screen.isPauseScreen();
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }

    public boolean allowsMultiplayer() {
        // Always true in this stub; the game's client can return false.
        return true;
    }

    @Nullable
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(@Nullable IntegratedServer server) {
        this.singleplayerServer = server;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    @Nullable
    public Entity getCameraEntity() {
        // Falls back to the local player when no entity was set, where the game's client returns
        // only the entity it was given.
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public GameNarrator getNarrator() {
        return narrator;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setScreen(@Nullable Screen screen) {
        // Only the no-level case is replaced here; when the screen is cleared while the local
        // player is dead, the game opens the death screen, which this stub never does.
        if (screen == null && level == null) screen = new TitleScreen();
        if (screen != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(this.screen, screen));
            if (opening.isCanceled()) return;
            screen = opening.getNewScreen();
        }
        Screen old = this.screen;
        if (old != null && screen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        this.screen = screen;
        if (screen != null && player != null) System.out.println("[client screen] " + screen.getClass().getSimpleName() + " " + screen.getTitle().getString());
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // The client joins a world: connection, level and local player arrive together (a stopped client runs again); on the
    // integrated server the connection then takes what the server sends that player over the link.
    public void login(ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.running = true;
        this.connection = connection;
        var served = singleplayerServer == null ? null : singleplayerServer.getPlayerList().getPlayer(player.getUUID());
        if (served != null) {
            var link = served.connection.getConnection();
            var next = link.receiver;
            link.receiver = packet -> {
                next.accept(packet);
                connection.handle(packet);
            };
        }
        this.level = level;
        this.player = player;
        this.gameMode = new MultiPlayerGameMode(this);
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    // Respawn or dimension change: a new local player (and level) replaces the old one.
    public void respawn(ClientLevel level, LocalPlayer newPlayer) {
        LocalPlayer old = player;
        this.level = level;
        this.player = newPlayer;
        this.cameraEntity = null;
        particleEngine.clearParticles();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(old, newPlayer));
    }

    public void disconnect() {
        if (isLocalServer()) setScreen(new GenericMessageScreen(Component.translatable("menu.savingLevel")));
        if (connection != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        connection = null;
        level = null;
        player = null;
        gameMode = null;
        cameraEntity = null;
        singleplayerServer = null;
        particleEngine.clearParticles();
        soundManager.stop(null, null);
        setScreen(null);
    }

    /**
     * Runs only queued tasks, the tick events, the screen, sound and particles; the game's client
     * tick also ticks the level, the player, the gui and input.
     */
    public void tick() {
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        soundManager.tick(isPaused());
        if (!isPaused()) particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public GuiGraphics renderFrame(float partialTick) {
        this.partialTick = partialTick;
        RenderSystem.replayQueue();
        runAllTasks();
        Entity view = getCameraEntity();
        if (level != null && view != null) {
            camera.setPosition(new Vec3(view.getX(), view.getEyeY(), view.getZ()));
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                    new ViewportEvent.ComputeCameraAngles(camera, partialTick, view.getYRot(), view.getXRot(), 0.0F));
            camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
            // The fog colour starts from this fixed value, changed only by the dimension effects,
            // where the game works it out from sky, biome, weather and time; the 192 passed below
            // is likewise fixed, in place of the game's render distance.
            Vec3 fog = new Vec3(0.75, 0.85, 1.0);
            DimensionSpecialEffects effects = DimensionSpecialEffects.forType(level.dimension().location());
            if (effects != null) fog = effects.getBrightnessDependentFogColor(fog, 1.0F);
            FogRenderer.setupColor(camera, partialTick, (float) fog.x, (float) fog.y, (float) fog.z);
            FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, 192.0F, partialTick);
            NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, partialTick));
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, new PoseStack(), timer, camera));
        }
        GuiGraphics graphics = new GuiGraphics(this);
        if (level != null && !options.hideGui) gui.render(graphics, timer);
        if (screen != null) screen.render(graphics, -1, -1, partialTick);
        return graphics;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
