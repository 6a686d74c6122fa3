// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.WorldLoader;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.javafmlmod.AutomaticEventSubscriber;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegistryManager;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// The host's part: loads the one mod (once per process, client side included), then starts a world with one player
// and reads input lines: "/command", "tick N", player actions, "quit"; the session ends when the client stops.
public final class HostLauncher {
    public static final String MOD_ID = "last_seen", MOD_PACKAGE = "br.com.brivodex";
    private static ModContainer container;
    private static Minecraft mc;
    private final IntegratedServer server;
    private final UUID playerId;
    private final Map<Integer, Entity> mirrored = new HashMap<>(); // server entity id -> its copy in mc.level
    private ClientLevel mirrorLevel;
    private boolean stopped;

    private HostLauncher(IntegratedServer server, UUID playerId) {
        this.server = server;
        this.playerId = playerId;
    }

    public static void main(String[] args) throws IOException {
        HostLauncher host = start(Path.of(args.length > 0 ? args[0] : "run/world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped && host.server.isRunning() && (line = in.readLine()) != null; ) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        host.stop();
    }

    public static synchronized HostLauncher start(Path worldDir) throws IOException {
        Files.createDirectories(worldDir);
        if (container == null) loadMod(worldDir.toAbsolutePath().getParent());
        Path levelDat = worldDir.resolve("level.dat"); // a reopened world keeps its clock and difficulty
        // Difficulty is read as a name, and Time and DayTime from the root of the compound;
        // vanilla's level.dat nests these under a "Data" compound and stores Difficulty as a
        // number.
        CompoundTag data = Files.isRegularFile(levelDat) ? NbtIo.readCompressed(levelDat, NbtAccounter.unlimitedHeap()) : new CompoundTag();
        WorldData worldData = new WorldData();
        if (data.contains("Difficulty")) worldData.setDifficulty(Difficulty.byName(data.getString("Difficulty")));
        IntegratedServer server = new IntegratedServer(worldDir, worldData, WorldLoader.registries());
        WorldLoader.createLevels(server);
        server.overworld().setGameTime(data.getLong("Time"));
        server.overworld().setDayTime(data.getLong("DayTime"));
        mc.setSingleplayerServer(server);
        for (ModConfig config : container.getConfigs())
            if (config.type() == ModConfig.Type.SERVER) loadConfig(config, worldDir.resolve("serverconfig"));
        ServerLifecycleHooks.handleServerStarting(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerLifecycleHooks.handleServerStarted(server);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(new Connection(null), player);
        NetworkRegistry.connect(player);
        ClientLevel level = new ClientLevel(player.level().dimension(), player.level().dimensionType(), server.registryAccess());
        LocalPlayer local = new LocalPlayer(level, profile);
        level.addFreshEntity(local);
        mc.login(new ClientPacketListener(), level, local);
        HostLauncher host = new HostLauncher(server, profile.getId());
        host.syncClient();
        return host;
    }

    // Construction and the loading events, in NeoForge's order; the client side runs in this process.
    private static void loadMod(Path gameDir) throws IOException {
        FMLEnvironment.production = true;
        ClassLoader loader = HostLauncher.class.getClassLoader();
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = new ModContainer(MOD_ID, modBus);
        mc = new Minecraft(gameDir.toFile());
        Class<?> modClass = AutomaticEventSubscriber.scan(MOD_PACKAGE, loader).stream()
                .filter(c -> c.getAnnotation(Mod.class) != null && c.getAnnotation(Mod.class).value().equals(MOD_ID)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + MOD_ID + "\") class in " + MOD_PACKAGE));
        try {
            // Only a public (IEventBus, ModContainer) constructor is tried. FML's loader also
            // accepts other parameter sets, such as none or one that takes the Dist.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
        }
        AutomaticEventSubscriber.inject(MOD_ID, MOD_PACKAGE, loader, modBus, Dist.CLIENT);
        RegistryManager.postRegisterEvents(modBus);
        modBus.post(new EntityAttributeCreationEvent()).getAttributes().forEach(DefaultAttributes::put);
        modBus.post(new BlockEntityTypeAddBlocksEvent()).getAdded().forEach((type, blocks) -> type.getValidBlocks().addAll(blocks));
        for (ModConfig config : container.getConfigs())
            if (config.type() != ModConfig.Type.SERVER) loadConfig(config, gameDir.resolve("config"));
        // Setup and its enqueued work run here on this thread, one after the other. NeoForge posts
        // the setup events to the mods on worker threads.
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        modBus.post(new RegisterGuiLayersEvent(mc.gui.layers()));
        var renderers = mc.getEntityRenderDispatcher();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(renderers.getModelSet()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(renderers));
        renderers.bakeRenderers();
        modBus.post(new EntityRenderersEvent.AddLayers(renderers));
        modBus.post(new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        modBus.post(new RegisterDimensionSpecialEffectsEvent(DimensionSpecialEffects.EFFECTS));
    }

    // A config file, when there is one, sets the values it names ("[section]" then "key = value"); the rest keep their defaults.
    private static void loadConfig(ModConfig config, Path dir) throws IOException {
        Path file = dir.resolve(config.fileName());
        if (!Files.isRegularFile(file)) return;
        Map<String, String> values = new HashMap<>();
        String section = "";
        for (String raw : Files.readAllLines(file)) {
            // This is a line reader, not a TOML parser. Everything after a '#' is dropped, even
            // inside quotes, and every quote is stripped, so name = "a#b" reads as a. Under a
            // "[client]" header the key becomes client.name.
            String line = raw.replaceAll("#.*", "").trim();
            if (line.startsWith("[")) section = line.replaceAll("[\\[\\]\\s]", "") + ".";
            else if (line.contains("=")) values.put(section + line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim().replace("\"", ""));
        }
        config.spec().load(values);
    }

    public IntegratedServer server() {
        return server;
    }

    // The logged-in player (a respawn replaces the object).
    public ServerPlayer player() {
        return server.getPlayerList().getPlayer(playerId);
    }

    public void run(String line) {
        line = line.trim();
        String[] a = line.split("\\s+");
        ServerPlayer p = player();
        if (line.isEmpty()) return;
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), line);
            return;
        }
        switch (a[0]) {
            case "tick" -> {
                // Server and client tick in turn on this one thread, N times, and the client copy
                // is refreshed between them. The loop stops early if either side stops. In the
                // game the integrated server runs on its own thread.
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0 && server.isRunning() && mc.isRunning(); i--) {
                    server.tickServer(() -> true);
                    syncClient();
                    mc.tick();
                    mc.renderFrame(0f);
                }
            }
            case "use" -> {
                p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
                if (p.isUsingItem()) mc.player.startUsingItem(p.getUsedItemHand());
            }
            case "release" -> {
                p.releaseUsingItem();
                mc.player.releaseUsingItem();
            }
            case "useon" -> {
                BlockPos pos = pos(a);
                Direction face = a.length > 4 ? Direction.byName(a[4]) : Direction.UP;
                p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(pos).relative(face, 0.5), face, pos, false));
            }
            case "break" -> p.gameMode.destroyBlock(pos(a));
            case "sleep" -> {
                BlockPos pos = pos(a);
                if (!p.level().getBlockState(pos).is(BlockTags.BEDS)) System.out.println("No bed at " + pos.toShortString());
                else p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            }
            case "tp" -> {
                ServerLevel level = a.length > 4 ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(a[4]))) : p.serverLevel();
                if (level == null) System.out.println("No dimension " + a[4]);
                else p.teleportTo(level, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), p.getYRot(), p.getXRot());
            }
            case "give" -> {
                ResourceLocation id = ResourceLocation.parse(a[1]);
                if (!BuiltInRegistries.ITEM.containsKey(id)) System.out.println("No item " + id);
                else {
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), a.length > 2 ? Integer.parseInt(a[2]) : 1);
                    if (!p.getInventory().add(stack)) p.drop(stack, false);
                }
            }
            case "select" -> { // a hotbar slot only
                int slot = Integer.parseInt(a[1]);
                if (slot < 0 || slot > 8) System.out.println("No hotbar slot " + slot + " (0-8)");
                else p.getInventory().selected = slot;
            }
            case "look" -> {
                p.setYRot(Float.parseFloat(a[1]));
                p.setXRot(Float.parseFloat(a[2]));
                p.setYHeadRot(p.getYRot());
            }
            case "entities" -> {
                double r = a.length > 1 ? Double.parseDouble(a[1]) : 16;
                for (Entity e : p.level().getEntities(p, p.getBoundingBox().inflate(r), o -> o.distanceTo(p) <= r))
                    System.out.printf("%d %s %.1f %.1f %.1f%n", e.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()), e.getX(), e.getY(), e.getZ());
            }
            case "attack" -> {
                Entity target = entity(p, a[1]);
                p.attackStrengthTicker = 100; // the console's hit comes fully charged
                if (target != null) p.attack(target);
            }
            case "interact" -> {
                Entity target = entity(p, a[1]);
                if (target != null) p.interactOn(target, InteractionHand.MAIN_HAND);
            }
            case "sneak" -> p.setShiftKeyDown(a[1].equals("on"));
            case "drop" -> { // the whole held stack, set down at the player (no physics throws it)
                p.drop(p.getMainHandItem(), false, true);
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            }
            case "respawn" -> { // the death screen's button: a dead player only
                if (p.isAlive()) System.out.println("Not dead");
                else newClientPlayer(server.getPlayerList().respawn(p, false, Entity.RemovalReason.KILLED));
            }
            case "quit" -> stop();
            default -> System.out.println("Unknown input: " + line + " (use /command, tick N, use, release, useon X Y Z [face], break X Y Z, "
                    + "sleep X Y Z, tp X Y Z [dimension], look YAW PITCH, give ID [COUNT], select SLOT, drop, entities [R], attack ID, "
                    + "interact ID, sneak on|off, respawn, quit)");
        }
        syncClient();
        if (!mc.isRunning()) stop(); // the client stopped: the session ends
    }

    private static Entity entity(ServerPlayer p, String id) {
        Entity e = p.level().getEntity(Integer.parseInt(id));
        if (e == null) System.out.println("No entity " + id);
        return e;
    }

    // What the server tells the client about its own player: level (a new one on a dimension change), time, place, inventory,
    // bed; and the entities it tracks for him.
    private void syncClient() {
        ServerPlayer p = player();
        if (p == null || mc.player == null || stopped) return;
        if (mc.level.dimension() != p.level().dimension()) newClientPlayer(p);
        mc.level.setGameTime(p.level().getGameTime());
        mc.level.setDayTime(p.level().getDayTime());
        mc.player.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
        // Stacks are copied straight across rather than sent as packets. Changes made on the
        // client inventory never reach the server, and the next sync overwrites them.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) mc.player.getInventory().setItem(i, p.getInventory().getItem(i).copy());
        mc.player.getInventory().selected = p.getInventory().selected;
        mc.player.setShiftKeyDown(p.isShiftKeyDown());
        if (p.isSleeping() && !mc.player.isSleeping()) mc.player.startSleeping(p.blockPosition());
        else if (!p.isSleeping() && mc.player.isSleeping()) mc.player.stopSleeping();
        mirrorEntities(p);
    }

    // The client's new player after a respawn or a level change, in a new level when the dimension changed.
    private void newClientPlayer(ServerPlayer p) {
        ClientLevel level = mc.level.dimension() == p.level().dimension() ? mc.level
                : new ClientLevel(p.level().dimension(), p.level().dimensionType(), server.registryAccess());
        mc.player.discard();
        LocalPlayer local = new LocalPlayer(level, p.getGameProfile());
        level.addFreshEntity(local);
        mc.respawn(level, local);
    }

    // The client level holds a copy of each server entity within tracking range of the player (the type's range in chunks,
    // capped by the view distance, measured flat): same id and UUID, place, pose, name, health and synched data. A copy
    // goes when its entity leaves range or the level, or is removed. Players are not copied (the LocalPlayer is the one).
    private void mirrorEntities(ServerPlayer p) {
        if (mirrorLevel != mc.level) {
            mirrored.values().forEach(Entity::discard);
            mirrored.clear();
            mirrorLevel = mc.level;
        }
        Set<Integer> tracked = new HashSet<>();
        for (Entity e : p.serverLevel().getAllEntities()) {
            // Example: a tracking range of 10 chunks and a view distance of 8 give 16*8 = 128
            // blocks. An entity 100 east and 90 north lies at 100²+90² = 18100, which is above
            // 128² = 16384, so it is not copied. Height plays no part.
            double range = 16.0 * Math.min(e.getType().clientTrackingRange(), server.getPlayerList().getViewDistance());
            double dx = e.getX() - p.getX(), dz = e.getZ() - p.getZ();
            if (e instanceof Player || dx * dx + dz * dz > range * range) continue;
            Entity copy = mirrored.get(e.getId());
            if (copy == null) {
                if ((copy = e.getType().create(mc.level)) == null) continue;
                copy.setId(e.getId());
                copy.setUUID(e.getUUID());
                mc.level.addFreshEntity(copy);
                mirrored.put(e.getId(), copy);
            }
            tracked.add(e.getId());
            copy.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
            copy.setYHeadRot(e.getYHeadRot());
            copy.setPose(e.getPose());
            copy.setInvisible(e.isInvisible());
            copy.setCustomName(e.getCustomName());
            copy.getEntityData().assignValues(e.getEntityData());
            if (copy instanceof LivingEntity living && e instanceof LivingEntity source) living.setHealth(source.getHealth());
        }
        for (Integer id : Set.copyOf(mirrored.keySet())) if (!tracked.contains(id)) mirrored.remove(id).discard();
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    // Saves, logs the player out and stops the server; the loaded mod stays for the next start in this process.
    public void stop() {
        if (stopped) return;
        stopped = true;
        ServerLifecycleHooks.handleServerStopping(server);
        ServerPlayer p = player();
        if (p != null) server.getPlayerList().remove(p);
        server.saveEverything(false, true, true);
        server.halt(false);
        mc.disconnect();
        ServerLifecycleHooks.handleServerStopped(server);
    }
}
