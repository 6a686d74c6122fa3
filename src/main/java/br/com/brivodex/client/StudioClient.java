/*
 * Automates a debug photo session on the client when the dev flag is on, the lastseen.studio
 * system property is set and the singleplayer world folder is named studio. Each client tick
 * advances a state machine: the integrated server builds four staged scenes, the player is sent to
 * each in turn and a screenshot is taken once rendering settles, then the player gets a camera
 * item, uses it, waits for a fresh photo item whose texture is ready, opens the photo viewer,
 * screenshots it and stops the client. Server work goes through the future work and screenshot
 * writes through saving, and the tick returns early while either is pending, so each state starts
 * only after the previous step has finished. The static fields carry state, scene index, tick
 * counts, deadlines and ground heights between ticks and the server tasks, while pose and render
 * keep the staged friends in fixed poses.
 */
package br.com.brivodex.client;

import br.com.brivodex.Apparition;
import br.com.brivodex.FriendEntity;
import br.com.brivodex.LastSeen;
import br.com.brivodex.mind.client.photo.PhotoClient;
import br.com.brivodex.mind.client.photo.PhotoViewer;
import br.com.brivodex.mind.photo.PhotoRef;
import br.com.brivodex.mind.photo.PhotoRegistry;

import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.slf4j.Logger;

/**
 * Debug-only visual proof runner. It builds four scenes, screenshots each, takes one photo with the camera item,
 * then opens the PhotoViewer on it and screenshots that too.
 */
@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class StudioClient {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Scene names; the same index selects the scene's centre in X and its surface height in
     * ground, and NAMES.length sets how many scenes are shot.
     */
    private static final String[] NAMES = {"lia_garden", "davi_mining", "rafa_zombie", "caedes_forest"};
    /**
     * Block x of each scene's centre, all on z = 0 and 256 blocks apart.
     */
    private static final int[] X = {1024, 1280, 1536, 1792};
    /**
     * Surface y of each scene, written by build and read by viewpoint and by the arrival check in
     * state 2.
     */
    private static final int[] ground = new int[4];
    /**
     * state is the current step of the tick machine, scene indexes NAMES, and ticks counts ticks
     * within a state and is reset on most transitions.
     */
    private static int state, scene, ticks;
    /**
     * Wall-clock limit in Util.getMillis milliseconds, shared by the photo wait in states 6 and 10
     * and the shutdown pause in state 8.
     */
    private static long deadline;
    /**
     * work is the pending integrated-server task and saving is the pending screenshot write;
     * either one being unfinished pauses the whole machine.
     */
    private static CompletableFuture<Void> work, saving;
    /**
     * The first unused, valid photo found in state 6, which state 10 and the viewer then use.
     */
    private static PhotoRef photo;

    private StudioClient() {
    }

    /**
     * The property only has to exist; its value is never read.
     */
    private static boolean enabled() {
        return LastSeen.DEV && System.getProperty("lastseen.studio") != null;
    }

    private static void log(String s) {
        LOGGER.info("STUDIO {}", s);
    }

    /**
     * Relies on tick having checked that the singleplayer server exists, and overwrites work,
     * which tick only calls once the previous task is finished.
     */
    private static void server(Runnable r) {
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        // Runs the task on the integrated server thread; the client tick waits until it is done.
        work = CompletableFuture.runAsync(r, server);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (!enabled()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.getSingleplayerServer() == null) return;
        // Keeps the automation out of any world whose save directory is not named studio.
        if (!mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().getFileName().toString().equals("studio")) return;

        try {
            // join rethrows a failure from the server task, which sends the tick to the catch
            // block and on to shutdown.
            if (work != null) { if (!work.isDone()) return; work.join(); work = null; }
            if (saving != null) { if (!saving.isDone()) return; saving.join(); saving = null; }
            // Runs on every tick that is not waiting, before the state step, so the staged friends
            // keep their poses while frames are captured.
            pose(mc);
            switch (state) {
                case 0 -> { log("building scenes"); state = 1; server(() -> build(mc.getSingleplayerServer().overworld())); }
                // The lambda reads the static scene when it runs on the server thread; scene does
                // not change until state 3, so it still holds this scene's index.
                case 1 -> { log("viewpoint " + NAMES[scene]); state = 2; ticks = 0; server(() -> viewpoint(mc, scene)); }
                case 2 -> {
                    // Wait until the scene chunk is loaded and the player has arrived, then for at least 100 ticks
                    // and until rendering has finished (or 600 ticks have passed).
                    if (!mc.level.hasChunkAt(new BlockPos(X[scene], ground[scene], 0))
                            || mc.player.distanceToSqr(X[scene] + 4.5, ground[scene] + 1, 7.5) > 4.0) {
                        // Restarting the count here means the 100-tick minimum is measured from
                        // arrival, not from the teleport request; 4.0 is a squared distance of two
                        // blocks.
                        ticks = 0;
                        break;
                    }
                    // && binds tighter than ||, so the tick breaks while fewer than 100 ticks have
                    // passed, or while fewer than 600 have passed and rendering is unfinished; if
                    // rendering finishes by tick 150 the shot setup happens at 150, and if it
                    // never finishes it happens at 600.
                    if (++ticks < 100 || ticks < 600
                            && !(mc.levelRenderer.isSectionCompiled(mc.player.blockPosition())
                            && mc.levelRenderer.hasRenderedAllSections())) break;
                    // GUI hidden and first person set for the scene shots; arrow cases do not fall
                    // through, so state 3 starts on the next tick.
                    mc.options.hideGui = true;
                    mc.options.setCameraType(CameraType.FIRST_PERSON);
                    state = 3;
                    ticks = 0;
                    log("chunks ready " + NAMES[scene]);
                }
                case 3 -> {
                    // Gives 20 frames with the GUI hidden before the capture.
                    if (++ticks < 20) return;
                    screenshot(mc, "studio_" + NAMES[scene] + ".png");
                    // After the fourth scene (scene becomes 4 = NAMES.length) the machine moves to
                    // the camera setup instead of another viewpoint.
                    if (++scene < NAMES.length) state = 1;
                    else { state = 4; ticks = 0; log("preparing camera and paper"); server(() -> {
                        // Looks up the server-side player by the client player's UUID.
                        ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
                        p.setGameMode(GameType.CREATIVE);
                        // Remove photo items that are not marked old before taking a new one.
                        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                            PhotoRef old = PhotoRegistry.ref(p.getInventory().getItem(i));
                            if (old != null && !old.isOld())
                                p.getInventory().setItem(i, ItemStack.EMPTY);
                        }
                        // Selecting hotbar slot 0 first makes the MAINHAND camera land in slot 0.
                        p.getInventory().selected = 0;
                        p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(PhotoRegistry.CAMERA.get()));
                        p.getInventory().add(new ItemStack(Items.PAPER, 16));
                        // Sends the changed inventory to the client, which state 4 waits to see.
                        p.inventoryMenu.broadcastChanges();
                    }); }
                }
                case 4 -> {
                    // Matches the server's slot choice on the client every tick, so the main hand
                    // read below is slot 0.
                    mc.player.getInventory().selected = 0;
                    // Waits at least 20 ticks and until the synced main-hand stack is the camera.
                    if (++ticks < 20 || !mc.player.getMainHandItem().is(PhotoRegistry.CAMERA.get())) return;
                    mc.options.hideGui = false;
                    // Starts using the camera; state 5 releases it 10 ticks later.
                    mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                    ticks = 0;
                    state = 5;
                    log("camera using");
                }
                case 5 -> {
                    if (++ticks < 10) return;
                    mc.gameMode.releaseUsingItem(mc.player);
                    state = 6;
                    // One 15-second budget covers both the wait for the photo item and the later
                    // refetch in state 10.
                    deadline = Util.getMillis() + 15000;
                    log("camera released; waiting for uploaded photo");
                }
                case 6 -> {
                    // Takes the first photo item that is not marked old and is valid; if none
                    // turns up, photo keeps its earlier value.
                    for (ItemStack s : mc.player.getInventory().items) {
                        PhotoRef r = PhotoRegistry.ref(s);
                        if (r == null || r.isOld() || !r.valid()) continue;
                        photo = r;
                        break;
                    }
                    // Called every tick while waiting; readiness is checked by the UUID parsed
                    // from the photo id, and UUID.fromString throws on an id that is not a UUID,
                    // which ends in the catch block.
                    if (photo != null) PhotoClient.texture(photo);
                    if (photo != null && PhotoClient.ready(UUID.fromString(photo.id()))) {
                        log("local preview ready " + photo.id() + "; checking FETCH/IMAGE");
                        // Requests the photo again and then waits in state 10 for the texture once
                        // more, still under the same deadline.
                        PhotoClient.refetch(UUID.fromString(photo.id()));
                        state = 10;
                        return;
                    }
                    // On timeout the viewer still opens if a photo exists, so the viewer
                    // screenshot is taken in either case.
                    if (Util.getMillis() >= deadline) {
                        log("PHOTO FAIL " + (photo == null ? "no server photo item after upload" : "texture not ready " + photo.id()));
                        if (photo != null) mc.setScreen(new PhotoViewer(photo));
                        ticks = 0;
                        state = 7;
                    }
                }
                case 10 -> {
                    // photo is always set here, because state 10 is entered only after a photo was
                    // found.
                    PhotoClient.texture(photo);
                    if (PhotoClient.ready(UUID.fromString(photo.id()))) {
                        log("PHOTO OK " + photo.id());
                        mc.setScreen(new PhotoViewer(photo));
                        ticks = 0;
                        state = 7;
                    } else if (Util.getMillis() >= deadline) {
                        log("PHOTO FAIL FETCH/IMAGE texture not ready " + photo.id());
                        mc.setScreen(new PhotoViewer(photo));
                        ticks = 0;
                        state = 7;
                    }
                }
                case 7 -> {
                    // Gives the viewer screen 20 ticks to draw before the capture.
                    if (++ticks < 20) return;
                    screenshot(mc, "studio_viewer.png");
                    state = 8;
                    // This line runs before the screenshot is saved, so the two-second pause
                    // overlaps the write, and the tick then waits for saving before it reaches
                    // state 8.
                    deadline = Util.getMillis() + 2000;
                }
                case 8 -> {
                    if (Util.getMillis() >= deadline) {
                        // State 9 matches no case and falls to the empty default, so nothing more
                        // runs while the client shuts down.
                        state = 9;
                        log("stopping client");
                        mc.stop();
                    }
                }
                default -> {
                }
            }
        } catch (Exception e) {
            // On any failure, log it and stop the client after a short delay.
            LOGGER.warn("STUDIO PHOTO FAIL automation", e);
            // Clearing both futures keeps the next tick from blocking or rethrowing, so state 8
            // can stop the client after two seconds.
            work = null;
            saving = null;
            state = 8;
            deadline = Util.getMillis() + 2000;
        }
    }

    /**
     * Completes the future held in saving from the grab callback; tick checks that future, which
     * makes each screenshot finish before the next step.
     */
    private static void screenshot(Minecraft mc, String name) {
        log("screenshot " + name);
        CompletableFuture<Void> shot = new CompletableFuture<>();
        saving = shot;
        Screenshot.grab(mc.gameDirectory, name, mc.getMainRenderTarget(), c -> {
            // c is the message component Screenshot.grab reports, whether it saved or failed.
            log("screenshot result " + c.getString());
            shot.complete(null);
        });
    }

    /**
     * Runs on the server thread: it sets the time for scene i (1000 for scenes 0 and 1, 12000 for
     * scene 2, 14500 for scene 3), makes the player a spectator and teleports them to the spot
     * state 2 checks for, facing back toward the scene centre.
     */
    private static void viewpoint(Minecraft mc, int i) {
        ServerLevel w = mc.getSingleplayerServer().overworld();
        w.setDayTime(i == 3 ? 14500 : i == 2 ? 12000 : 1000);
        ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        p.setGameMode(GameType.SPECTATOR);
        p.teleportTo(w, X[i] + 4.5, ground[i] + 1, 7.5, java.util.Set.of(), i == 3 ? 164f : 150f, i == 3 ? 2f : 8f);
        if (i == 3) {
            mc.options.gamma().set(1.0); // keep the Caedes forest legible
            // The apparition stands at z -6.5, across the scene from the player at z 7.5, which
            // the yaw near 164 faces.
            Apparition a = LastSeen.APPARITION.get().create(w);
            a.moveTo(X[i] + .5, ground[i] + 1, -6.5, 0, 0);
            a.addTag("lastseen_studio");
            a.beginWatch(p.getUUID(), 12000);
            w.addFreshEntity(a);
        }
    }

    private static void put(ServerLevel w, int x, int y, int z, net.minecraft.world.level.block.state.BlockState s) {
        // Loading or generating the chunk first lets blocks be placed in chunks that are not
        // loaded yet; UPDATE_ALL notifies neighbours and clients.
        w.getChunkAt(new BlockPos(x, y, z));
        w.setBlock(new BlockPos(x, y, z), s, Block.UPDATE_ALL);
    }

    /**
     * Runs on the server thread once, before any viewpoint is taken.
     */
    private static void build(ServerLevel w) {
        w.setDayTime(1000);
        // Keep the weather clear and the time and spawning fixed so every scene is lit the same way.
        w.setWeatherParameters(0, 1_000_000, false, false);
        for (GameRules.Key<GameRules.BooleanValue> rule : List.of(GameRules.RULE_DAYLIGHT,
                GameRules.RULE_DOMOBSPAWNING, GameRules.RULE_WEATHER_CYCLE))
            w.getGameRules().getRule(rule).set(false, w.getServer());
        for (int i = 0; i < 4; i++) {
            int x = X[i];
            ChunkPos pos = new ChunkPos(new BlockPos(x, 0, 0));
            // Forced region ticket of radius 2 around each scene centre keeps those chunks loaded
            // while the session runs.
            w.getChunkSource().addRegionTicket(TicketType.FORCED, pos, 2, pos);
            // Height minus one is the top solid, non-leaf block at the scene centre, and every
            // scene is built on that y.
            int y = w.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, 0) - 1;
            ground[i] = y;
            // A 17 by 17 grass pad with six layers of air above it clears the ground around the
            // centre.
            for (int xx = -8; xx <= 8; xx++) for (int zz = -8; zz <= 8; zz++) {
                put(w, x + xx, y, zz, Blocks.GRASS_BLOCK.defaultBlockState());
                for (int yy = 1; yy <= 6; yy++) put(w, x + xx, y + yy, zz, Blocks.AIR.defaultBlockState());
            }
            if (i == 0) {
                for (int xx = -5; xx <= 5; xx++) for (int zz = -4; zz <= 3; zz++) {
                    // Column xx = 0 becomes a water channel, and every other column becomes fully
                    // moist farmland with crops.
                    if (xx == 0) put(w, x, y, zz, Blocks.WATER.defaultBlockState());
                    else {
                        put(w, x + xx, y, zz, Blocks.FARMLAND.defaultBlockState().setValue(BlockStateProperties.MOISTURE, 7));
                        // Crop type repeats every four columns, so xx = -3 gives floorMod 1,
                        // carrots, and xx = 3 gives 3, beetroots.
                        Block c = switch (Math.floorMod(xx, 4)) {
                            case 0 -> Blocks.WHEAT; case 1 -> Blocks.CARROTS;
                            case 2 -> Blocks.POTATOES; default -> Blocks.BEETROOTS;
                        };
                        // Beetroot age only goes to 3, so it cycles modulo 4, while the others use
                        // AGE_7 modulo 8; for xx = 3, zz = -2 the beetroot age is floorMod(1, 4) =
                        // 1.
                        int a = Math.floorMod(xx + zz, c == Blocks.BEETROOTS ? 4 : 8);
                        put(w, x + xx, y + 1, zz, c.defaultBlockState().setValue(c == Blocks.BEETROOTS ? BlockStateProperties.AGE_3 : BlockStateProperties.AGE_7, a));
                    }
                }
                // Fence along the back edge at z -5 and down the left side at x - 6.
                for (int xx = -6; xx <= 6; xx++) put(w, x + xx, y + 1, -5, Blocks.OAK_FENCE.defaultBlockState());
                for (int zz = -5; zz <= 4; zz++) put(w, x - 6, y + 1, zz, Blocks.OAK_FENCE.defaultBlockState());
                // Plank wall behind the garden, a composter and a row of flowers.
                for (int xx = 2; xx <= 6; xx++) for (int yy = 1; yy <= 3; yy++)
                    put(w, x + xx, y + yy, -6, Blocks.OAK_PLANKS.defaultBlockState());
                put(w, x + 6, y + 1, 3, Blocks.COMPOSTER.defaultBlockState());
                for (int zz = 0; zz < 4; zz++) put(w, x + 7, y + 1, zz, (zz % 2 == 0 ? Blocks.POPPY : Blocks.DANDELION).defaultBlockState());
            } else if (i == 1) {
                // Mine floor of deepslate, walls five high where |xx| is 5 or zz is -7, and a
                // stone ceiling at y + 5 only over zz ≤ 0.
                for (int xx = -5; xx <= 5; xx++) for (int zz = -7; zz <= 4; zz++) {
                    put(w, x + xx, y, zz, Blocks.DEEPSLATE.defaultBlockState());
                    if (Math.abs(xx) == 5 || zz == -7) for (int yy = 1; yy <= 5; yy++)
                        put(w, x + xx, y + yy, zz, (Math.floorMod(xx + zz + yy, 5) == 0 ? Blocks.IRON_ORE
                                : Math.floorMod(zz + yy, 4) == 0 ? Blocks.COPPER_ORE
                                : Math.floorMod(xx + yy, 3) == 0 ? Blocks.COAL_ORE : Blocks.STONE).defaultBlockState());
                    if (zz <= 0) put(w, x + xx, y + 5, zz, Blocks.STONE.defaultBlockState());
                }
                // Three timber frames at z -5, 0 and 4, each with posts at x ± 4 and a torch and a
                // lantern on the floor.
                for (int zz : new int[]{-5, 0, 4}) {
                    for (int yy = 1; yy <= 4; yy++) for (int side : new int[]{-4, 4})
                        put(w, x + side, y + yy, zz, Blocks.OAK_LOG.defaultBlockState());
                    // The X-axis beam at y + 4 replaces the top blocks of the posts.
                    for (int xx = -4; xx <= 4; xx++)
                        put(w, x + xx, y + 4, zz, Blocks.OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, net.minecraft.core.Direction.Axis.X));
                    put(w, x - 3, y + 1, zz, Blocks.TORCH.defaultBlockState());
                    put(w, x + 3, y + 1, zz, Blocks.LANTERN.defaultBlockState());
                }
                // Rail line along x - 1 running through the frames.
                for (int zz = -6; zz <= 4; zz++) put(w, x - 1, y + 1, zz, Blocks.RAIL.defaultBlockState());
            } else {
                // Scenes 2 and 3 get a sparse row of grass; in scene 3 the forest pass clears the
                // air above the ground again, wiping this row out.
                for (int xx = -7; xx <= 7; xx += 2) put(w, x + xx, y + 1, -4, Blocks.SHORT_GRASS.defaultBlockState());
            }
            // The forest scene has no friend, so the spawning below is skipped.
            if (i == 3) {
                forest(w, x, y);
                continue;
            }
            EntityType<FriendEntity> type = i == 0 ? LastSeen.LIA.get()
                    : i == 1 ? LastSeen.DAVI.get() : LastSeen.RAFA_07.get();
            FriendEntity f = type.create(w);
            // The spawn point x + 1.5, z 0.5 is what studioFriend later matches; Rafa faces yaw
            // -90 and the others 20, and Lia looks down at pitch 45.
            f.moveTo(x + 1.5, y + 1, .5, i == 2 ? -90 : 20, i == 0 ? 45 : 0);
            f.setYHeadRot(i == 2 ? -90 : 20);
            f.setYBodyRot(i == 2 ? -90 : 20);
            f.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(i == 0 ? Items.IRON_HOE : i == 1 ? Items.IRON_PICKAXE : Items.IRON_SWORD));
            if (i == 0) { f.setShiftKeyDown(true); f.setPose(Pose.CROUCHING); }
            if (i == 2) f.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
            f.addTag("lastseen_studio");
            w.addFreshEntity(f);
            if (i == 2) {
                // Decorative zombie without AI, facing Rafa.
                Zombie z = EntityType.ZOMBIE.create(w);
                z.setNoAi(true);
                z.setSilent(true);
                z.setInvulnerable(true);
                // No AI, silent, invulnerable and persistent, so the zombie stays put and does not
                // despawn between the build and the shot.
                z.setPersistenceRequired();
                z.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                z.moveTo(x + 3.5, y + 1, .5, 90, 0);
                z.setYHeadRot(90);
                z.setAggressive(true);
                w.addFreshEntity(z);
            }
        }
        log("scenes built");
    }

    private static void forest(ServerLevel w, int x, int y) {
        // Fixed seed, so the forest layout is the same on every run.
        RandomSource r = RandomSource.create(1792);
        // Clears a 49 by 41 area fourteen blocks high; about one column in six gets a plant, and
        // about a third of those are ferns.
        for (int xx = -24; xx <= 24; xx++) for (int zz = -30; zz <= 10; zz++) {
            put(w, x + xx, y, zz, Blocks.GRASS_BLOCK.defaultBlockState());
            for (int yy = 1; yy <= 14; yy++) put(w, x + xx, y + yy, zz, Blocks.AIR.defaultBlockState());
            if (r.nextInt(6) == 0) put(w, x + xx, y + 1, zz, (r.nextInt(3) == 0 ? Blocks.FERN : Blocks.SHORT_GRASS).defaultBlockState());
        }
        var reg = w.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE);
        // Backdrop of mixed tree species, leaving a gap in front of the camera.
        List<ResourceKey<ConfiguredFeature<?, ?>>> kinds = List.of(TreeFeatures.DARK_OAK, TreeFeatures.SPRUCE,
                TreeFeatures.OAK, TreeFeatures.MEGA_SPRUCE);
        // Tree grid every three blocks from z -9 to -27, with x jittered by -1..1 and z by 0 or
        // -1.
        for (int zz = -9; zz >= -28; zz -= 3) for (int xx = -22; xx <= 22; xx += 3) {
            int px = x + xx + r.nextInt(3) - 1;
            int pz = zz - r.nextInt(2);
            // Skips spots within two blocks of the centre line at pz ≥ -10 to leave the gap.
            if (Math.abs(px - x) <= 2 && pz >= -10) continue;
            // orElseThrow fails the server task if a tree feature is missing from the registry,
            // and tick then moves to shutdown.
            Holder.Reference<ConfiguredFeature<?, ?>> h = reg.getHolder(kinds.get(r.nextInt(kinds.size()))).orElseThrow();
            h.value().place(w, w.getChunkSource().getGenerator(), r, new BlockPos(px, y + 1, pz));
        }
    }

    @SubscribeEvent
    public static void render(RenderLivingEvent.Pre<?, ?> event) {
        // The pattern variable f is the friend being rendered, and the hook does nothing for other
        // entities.
        if (!enabled() || !(event.getEntity() instanceof FriendEntity f)) return;
        // Force the crouching model pose for the studio Lia on every render.
        if (event.getRenderer().getModel() instanceof HumanoidModel<?> m)
            m.crouching = studioFriend(f) && f.kind() == FriendEntity.Kind.LIA;
    }

    /**
     * Matches a friend standing within 0.1 blocks of a scene's spawn point; one that moves off it
     * is no longer posed.
     */
    private static boolean studioFriend(FriendEntity f) {
        return Arrays.stream(X).anyMatch(x -> Math.abs(f.getX() - x - 1.5) < .1) && Math.abs(f.getZ() - .5) < .1;
    }

    private static void pose(Minecraft mc) {
        // Runs on the client, setting both the current and the previous values (xRotO,
        // oAttackAnim, yHeadRotO) so frame interpolation has nothing to blend toward.
        for (Entity e : mc.level.entitiesForRendering()) if (e instanceof FriendEntity f && studioFriend(f)) {
            // Lia crouches looking down, the others hold a raised arm, and Davi turns his head toward the player.
            if (f.kind() == FriendEntity.Kind.LIA) { f.setShiftKeyDown(true); f.setPose(Pose.CROUCHING); f.setXRot(45f); f.xRotO = 45f; }
            else { f.attackAnim = .45f; f.oAttackAnim = .45f; }
            if (f.kind() == FriendEntity.Kind.DAVI) {
                // atan2 of the offsets gives a maths angle, and subtracting 90 turns it into
                // Minecraft yaw; a player straight toward +z gives 90 - 90 = 0, which faces +z.
                float yaw = (float) (Math.atan2(mc.player.getZ() - f.getZ(), mc.player.getX() - f.getX()) * 180 / Math.PI - 90);
                f.setYHeadRot(yaw);
                f.yHeadRotO = yaw;
            }
        }
    }
}
