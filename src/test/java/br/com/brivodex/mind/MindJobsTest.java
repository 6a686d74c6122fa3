package br.com.brivodex.mind;

import br.com.brivodex.HostTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivodex.Apparition;
import br.com.brivodex.DreamDimension;
import br.com.brivodex.HorrorConfig;
import br.com.brivodex.LastSeen;
import br.com.brivodex.OldBlocks;
import br.com.brivodex.mind.client.photo.PhotoAlbumScreen;
import br.com.brivodex.mind.photo.AlbumPage;
import br.com.brivodex.mind.photo.PhotoFrame;
import br.com.brivodex.mind.photo.PhotoNetwork;
import br.com.brivodex.mind.photo.PhotoRef;
import br.com.brivodex.mind.photo.PhotoRegistry;
import br.com.brivodex.mind.photo.PhotoSavedData;
import com.mojang.brigadier.tree.CommandNode;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J5-J22 and /mind (J117): sanity, fatigue and photos on the started host, driven by its ticks, commands and packets.
class MindJobsTest extends HostTest {
    private ServerPlayer player;
    private final List<Object> sent = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        begin();
    }

    private void begin() {
        player = host.player();
        player.getInventory().clearContent(); // the login's written book would be in hand
        host.run("tp 0.5 72 0.5");
        var link = player.connection.getConnection();
        var next = link.receiver;
        link.receiver = packet -> {
            sent.add(packet instanceof ClientboundCustomPayloadPacket custom ? custom.payload() : packet);
            next.accept(packet);
        };
    }

    @AfterEach
    void stop() {
        HorrorConfig.ENABLED.set(true);
        HorrorConfig.DREAM_ENABLED.set(true);
    }

    // The horror directors' own scares would move sanity too.
    private void quiet() {
        HorrorConfig.ENABLED.set(false);
    }

    private <T> List<T> sent(Class<T> type) {
        return sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private List<PhotoNetwork.Packet> photoMessages(int action) {
        return sent(PhotoNetwork.Message.class).stream().map(PhotoNetwork.Message::packet).filter(p -> p.action() == action).toList();
    }

    private long told(String text) {
        return player.receivedMessages().stream().map(Component::getString).filter(m -> m.contains(text)).count();
    }

    // A closed stone pocket (no sky, no light) with the player standing in it at the given height.
    private void pocket(ResourceKey<Level> dimension, int y) {
        ServerLevel level = host.server().getLevel(dimension);
        for (BlockPos p : BlockPos.betweenClosed(-1, y - 1, -1, 1, y + 2, 1))
            level.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, y, 0), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, y + 1, 0), Blocks.AIR.defaultBlockState());
        host.run("tp 0.5 " + y + " 0.5 " + dimension.location());
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB), "jpeg", out);
        return out.toByteArray();
    }

    // J5: Mind's start gives the mind tab its items, sends the mind and photo payloads, and reads last_seen-mind-server.toml.
    @Test
    void mindStartRegistersItsTabPayloadsAndConfig() throws Exception {
        host.stop();
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/last_seen-mind-server.toml"), "fatigueFullMinutes = 30\n");
        host = HostLauncher.start(world);
        try {
            begin();
            quiet();
            host.run("tick 600");
            assertEquals(30f / 1800f, MindApi.fatigue(player), 1e-4f, "30 s on a 30-minute dial");
        } finally {
            MindConfig.FATIGUE_FULL_MINUTES.set(60);
        }
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(Mind.id("mind"));
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, host.server().registryAccess()));
        List<String> items = tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        for (String id : List.of("pocket_watch", "calming_tea", "calming_pills", "camera", "photo", "old_photo", "photo_album", "photo_frame"))
            assertTrue(items.contains(id), id + " in the mind tab: " + items);
        assertNotNull(NeoForgeRegistries.ATTACHMENT_TYPES.get(Mind.id("mind")), "mind attachment");
        for (String payload : List.of("mind_state", "mind_blink", "photo_message"))
            assertTrue(player.connection.getConnection().payloadChannels.contains(Mind.id(payload)), payload);
    }

    // J6: awake, fatigue rises each second (x1.5 sprinting); the dark deep down drains 2 a minute, twice that in the
    // Old World; daylight recovers only up to 70.
    @Test
    void darkDrainsDoubleInTheOldWorldAndDaylightRecoversToSeventy() {
        quiet();
        pocket(Level.OVERWORLD, 30);
        host.run("/mind sanity 60");
        host.run("tick 600");
        assertEquals(59f, MindApi.sanity(player), 0.02f, "30 s in the dark underground");
        assertEquals(30f / 3600f, MindApi.fatigue(player), 1e-4f, "30 s awake");
        player.setSprinting(true);
        host.run("tick 600");
        player.setSprinting(false);
        assertEquals(75f / 3600f, MindApi.fatigue(player), 1e-4f, "then 30 s sprinting");
        pocket(DreamDimension.OLD_WORLD_LEVEL, 30);
        host.run("/mind sanity 60");
        host.run("tick 600");
        assertEquals(58f, MindApi.sanity(player), 0.02f, "30 s in the Old World's dark");
        host.run("tp 0.5 72 0.5 minecraft:overworld");
        host.server().overworld().setDayTime(6000);
        host.run("/mind sanity 69.8");
        host.run("tick 600");
        assertEquals(70f, MindApi.sanity(player), 1e-4f, "daylight stops at 70");
    }

    // J7: a lit campfire lifts sanity past 70 and says so on the action bar once, not every second.
    @Test
    void campfireComfortsAndSaysSoOnce() {
        quiet();
        player.serverLevel().setBlockAndUpdate(player.blockPosition().east(2), Blocks.CAMPFIRE.defaultBlockState());
        host.run("/mind sanity 75");
        host.run("tick 200");
        assertEquals(75f + 2f * 10 / 60, MindApi.sanity(player), 0.02f, "10 s by the fire");
        assertEquals(1, told("The campfire is warm."), "action bar lines");
    }

    // J8: fatigue stage 2 slows walking by 8 %, stage 3 by 15 % and mining to 0.8; rested, both come back.
    @Test
    void tirednessSlowsWalkingAndMining() {
        double base = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        host.run("/mind fatigue 13");
        assertEquals(base * 0.92, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6, "stage 2");
        assertEquals(1f, breakSpeed(), 1e-6f, "stage 2 mining");
        host.run("/mind fatigue 19");
        assertEquals(base * 0.85, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6, "stage 3");
        assertEquals(0.8f, breakSpeed(), 1e-6f, "stage 3 mining");
        host.run("/mind fatigue 0");
        assertEquals(base, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6, "rested");
    }

    private float breakSpeed() {
        return NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, Blocks.STONE.defaultBlockState(), 1f, BlockPos.ZERO)).getNewSpeed();
    }

    // J10/J11: at stage 3 the first displacement is 480-900 s away; due with a hostile mob near, it waits 30 s; once clear,
    // a long blink, then 10 ticks later the player stands 8-20 blocks ahead. Five minutes exhausted bring the long blink
    // and then a dream; while dreams are off nothing is queued.
    @Test
    void exhaustedPlayerWakesElsewhereOnceSafeThenDreams() {
        quiet();
        host.run("/mind fatigue 19");
        host.run("tick 20");
        MindSystem.Runtime rt = MindSystem.runtime(player);
        assertTrue(rt.nextDisplace - rt.second >= 480 && rt.nextDisplace - rt.second <= 900, "first wait");
        Zombie zombie = EntityType.ZOMBIE.create(player.serverLevel());
        zombie.setNoAi(true);
        zombie.moveTo(player.getX() + 6, player.getY(), player.getZ(), 0, 0);
        player.serverLevel().addFreshEntity(zombie);
        rt.nextDisplace = rt.second + 1;
        host.run("tick 20");
        assertEquals(30, rt.nextDisplace - rt.second, "blocked: retried in 30 s");
        zombie.discard();
        rt.nextDisplace = rt.second + 1;
        Vec3 from = player.position();
        host.run("tick 20");
        assertEquals(List.of(new MindBlinkPayload(10, 12, 10)), sent(MindBlinkPayload.class));
        host.run("tick 11");
        Vec3 moved = player.position().subtract(from);
        double distance = Math.hypot(moved.x, moved.z);
        assertTrue(distance >= 7.5 && distance <= 21, "moved " + moved);
        assertTrue(moved.normalize().dot(player.getLookAngle()) > 0.5, "ahead: " + moved);
        sent.clear();
        HorrorConfig.ENABLED.set(true); // the dream is the horror side's
        host.run("/mind fatigue 24");
        MindSystem.data(player).exhaustedSeconds = 299;
        HorrorConfig.DREAM_ENABLED.set(false);
        host.run("tick 20");
        assertTrue(sent(MindBlinkPayload.class).isEmpty(), "dreams off: no blink");
        HorrorConfig.DREAM_ENABLED.set(true);
        host.run("tick 20");
        assertEquals(List.of(new MindBlinkPayload(10, 12, 10)), sent(MindBlinkPayload.class));
        host.run("tick 20");
        assertEquals(LastSeen.ID + ":dream", player.level().dimension().location().toString(), "dreaming");
        assertEquals(0, MindSystem.data(player).exhaustedSeconds, "count restarted");
    }

    // J12: a night slept through in a bed clears fatigue and gives 15 sanity.
    @Test
    void sleepingThroughTheNightRestores() {
        quiet();
        host.server().overworld().setDayTime(14_000);
        host.run("/mind sanity 40");
        host.run("/mind fatigue 12");
        BlockPos bed = player.blockPosition().east(2);
        player.serverLevel().setBlock(bed, OldBlocks.OLD_WOOD_BED.get().defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD), 3);
        host.run("sleep " + bed.getX() + " " + bed.getY() + " " + bed.getZ());
        assertTrue(player.isSleeping(), "in bed");
        host.run("tick 101");
        assertFalse(player.isSleeping(), "woke up");
        assertEquals(0f, MindApi.fatigue(player), 1e-3f, "fatigue");
        assertEquals(55f, MindApi.sanity(player), 0.1f, "sanity");
    }

    // J14: a respawn lifts sanity to at least 50 (a higher value stays) and drops a displacement still pending.
    @Test
    void respawnLiftsSanityAndDropsPendingActions() {
        quiet();
        host.run("/mind sanity 20");
        host.run("tick 20"); // on the ground
        host.run("/mind displace");
        assertEquals(1, told("Displacement started for Player"), "pending displacement");
        ServerPlayer back = dieAndRespawn(player);
        Vec3 at = back.position();
        assertEquals(50f, MindApi.sanity(back), 1e-4f, "sanity after respawn");
        host.run("tick 20");
        assertEquals(at, back.position(), "not displaced after respawn");
        MindSystem.data(back).sanity = 80f;
        back = dieAndRespawn(back);
        assertEquals(80f, MindApi.sanity(back), 1e-4f, "a higher sanity stays");
    }

    // A deadly hit, then the death screen's respawn line; the new player.
    private ServerPlayer dieAndRespawn(ServerPlayer p) {
        p.hurt(p.damageSources().source(DamageTypes.GENERIC), 1000f);
        host.run("respawn");
        return host.player();
    }

    // J15: eating a warm meal and harvesting ripe wheat, through the host's item use and block breaking, each lift
    // sanity and say so on the action bar.
    @Test
    void warmMealAndHarvestComfort() {
        quiet();
        host.run("/mind sanity 50");
        player.getFoodData().setFoodLevel(10);
        host.run("give minecraft:cooked_beef");
        host.run("use");
        host.run("tick 40");
        assertEquals(53f, MindApi.sanity(player), 0.1f, "after the meal");
        assertEquals(1, told("A warm meal helps."), "meal line");
        BlockPos wheat = player.blockPosition().east(2);
        player.serverLevel().setBlockAndUpdate(wheat, ((CropBlock) Blocks.WHEAT).getStateForAge(7));
        float before = MindApi.sanity(player);
        host.run("break " + wheat.getX() + " " + wheat.getY() + " " + wheat.getZ());
        host.run("tick 1");
        assertEquals(before + 1f, MindApi.sanity(player), 0.01f, "after the harvest");
    }

    // J16: shocks draw on a 30-point budget that refills one point a second.
    @Test
    void shocksAreCappedByARefillingBudget() {
        host.run("/mind sanity 100");
        MindApi.shock(player, 25f);
        assertEquals(75f, MindApi.sanity(player), 1e-4f, "first shock");
        MindApi.shock(player, 10f);
        assertEquals(70f, MindApi.sanity(player), 1e-4f, "only 5 left in the budget");
        ServerLevel overworld = host.server().overworld();
        overworld.setGameTime(overworld.getGameTime() + 100);
        MindApi.shock(player, 10f);
        assertEquals(65f, MindApi.sanity(player), 1e-4f, "5 s refilled 5");
    }

    // J17: a set value reaches the client at once; a slow drift goes out only once it has moved 0.25.
    @Test
    void stateReachesTheClientOnChangeAndOnDrift() {
        quiet();
        pocket(Level.OVERWORLD, 30);
        host.run("tick 20");
        host.run("/mind sanity 60");
        List<MindStatePayload> states = sent(MindStatePayload.class);
        assertEquals(60f, states.get(states.size() - 1).sanity(), "sent at once");
        sent.clear();
        host.run("tick 100");
        assertTrue(sent(MindStatePayload.class).isEmpty(), "0.17 of drift stays local");
        host.run("tick 100");
        states = sent(MindStatePayload.class);
        assertEquals(1, states.size(), "one update for the drift");
        assertTrue(states.get(0).sanity() <= 59.75f, "drifted value " + states.get(0).sanity());
    }

    // J18: the API rates by tier (neutral while Mind is off); the installed bridge refuses displacement with Caedes near.
    @Test
    void apiRatesAndTheInstalledBridge() {
        host.run("/mind sanity 10");
        assertEquals(3, MindApi.sanityTier(player));
        assertEquals(2.2f, MindApi.eventRateMultiplier(player));
        MindConfig.ENABLED.set(false);
        try {
            assertEquals(1f, MindApi.eventRateMultiplier(player), "Mind off");
        } finally {
            MindConfig.ENABLED.set(true);
        }
        host.run("tick 20"); // on the ground
        Apparition caedes = new Apparition(LastSeen.APPARITION.get(), player.serverLevel());
        caedes.moveTo(player.getX() + 40, player.getY(), player.getZ(), 0, 0);
        player.serverLevel().addFreshEntity(caedes);
        assertFalse(MindApi.wakeElsewhere(player), "Caedes within 64");
        caedes.discard();
        assertTrue(MindApi.wakeElsewhere(player), "Caedes gone");
    }

    // J19: releasing the camera without paper captures nothing and says why; the cooldown also throttles refusals;
    // with paper, two shots 60 ticks apart each ask for a capture (the camera's item cooldown has run out).
    @Test
    void cameraRefusesWithoutPaper() {
        host.run("/mind give camera");
        host.run("use");
        host.run("release");
        assertEquals(1, told("You need paper."), "refusal");
        assertTrue(photoMessages(PhotoNetwork.CAPTURE).isEmpty(), "no capture asked");
        host.run("use");
        host.run("release");
        assertEquals(1, told("You need paper."), "second try within the cooldown");
        host.run("give minecraft:paper 2");
        for (int i = 0; i < 2; i++) {
            host.run("tick 60");
            host.run("use");
            player.releaseUsingItem();
        }
        assertEquals(2, photoMessages(PhotoNetwork.CAPTURE).size(), "two captures 60 ticks apart");
    }

    // J20: using a photo asks the client to show it; the client's fetch gets the stored bytes back, an unknown id "missing".
    @Test
    void viewingAPhotoFetchesItsBytes() throws Exception {
        UUID id = UUID.randomUUID();
        byte[] bytes = jpeg();
        assertTrue(PhotoSavedData.get(host.server()).add(id, new PhotoSavedData.Entry("jpg", "Player", 0L, "minecraft:overworld", 0, 0, 0), bytes));
        player.setItemInHand(InteractionHand.MAIN_HAND, PhotoRegistry.stack(new PhotoRef(id.toString(), "", "Player", 0L)));
        host.run("use");
        List<PhotoNetwork.Packet> views = photoMessages(PhotoNetwork.VIEW);
        assertEquals(1, views.size(), "view asked");
        PacketDistributor.sendToServer(new PhotoNetwork.Request(PhotoNetwork.simple(PhotoNetwork.FETCH, id)));
        List<PhotoNetwork.Packet> image = photoMessages(PhotoNetwork.IMAGE);
        assertEquals(1, image.size(), "one chunk");
        assertEquals(bytes.length, image.get(0).total());
        assertTrue(java.util.Arrays.equals(bytes, image.get(0).bytes()), "bytes");
        host.run("tick 4"); // past the fetch limit, and the one the viewer's frames make
        PacketDistributor.sendToServer(new PhotoNetwork.Request(PhotoNetwork.simple(PhotoNetwork.FETCH, UUID.randomUUID())));
        assertEquals(1, photoMessages(PhotoNetwork.MISSING).size(), "unknown photo");
    }

    // J21: using the album opens its screen and binds that book; a click on the empty photo opens the picker, whose
    // button files the held photo; a note typed under it reaches the server, and Take out gives the photo back with the
    // note kept. A request with another token is ignored.
    @Test
    void albumScreenFilesAPhotoWithANoteAndTakesItOut() {
        host.run("/mind give album");
        player.getInventory().add(PhotoRegistry.stack(new PhotoRef(UUID.randomUUID().toString(), "", "Player", 0L))); // slot 1
        host.run("use");
        host.run("tick 1"); // the client opens the screen on its render thread
        PhotoAlbumScreen album = (PhotoAlbumScreen) Minecraft.getInstance().screen;
        PacketDistributor.sendToServer(new PhotoNetwork.Request(PhotoNetwork.packet(PhotoNetwork.INSERT, UUID.randomUUID(), 0, 1, new CompoundTag())));
        assertFalse(player.getInventory().getItem(1).isEmpty(), "foreign token ignored");
        click(album, 96, 60); // the empty photo
        click(album, 100, 40); // the picker's first photo
        host.run("tick 1"); // the pages come back
        assertTrue(player.getInventory().getItem(1).isEmpty(), "photo left the inventory");
        click(album, 40, 110); // the notes under the photo
        "our house".chars().forEach(c -> album.charTyped((char) c, 0));
        click(album, 148, 14); // Take out
        host.run("tick 1");
        List<AlbumPage> pages = player.getMainHandItem().get(PhotoRegistry.ALBUM.get());
        assertTrue(pages.size() == 1 && pages.get(0).photo().isEmpty(), "taken out: " + pages);
        assertEquals("our house", pages.get(0).text(), "note");
        assertTrue(PhotoRegistry.ref(player.getInventory().getItem(1)) != null, "photo given back");
    }

    // A left click at a point of the 192x192 album, placed and scaled on the screen as the album draws itself.
    private static void click(PhotoAlbumScreen album, double x, double y) {
        float scale = Math.min(2F, Math.min((album.height - 16) / 192F, (album.width - 16) / 192F));
        album.mouseClicked(Math.round((album.width - 192F * scale) / 2F) + x * scale, Math.round((album.height - 192F * scale) / 2F) + y * scale, 0);
    }

    // J22: a frame used on the side of a wall two blocks wide hangs in front of that face, over air or on the top face it
    // does not; an empty frame takes the held photo, a filled one shows it, sneaking takes it out; a hit takes the photo
    // out, a hit on the empty frame breaks it and drops the frame; a frame whose wall is broken falls on the next check.
    @Test
    void photoFrameHangsTakesShowsGivesBackAndBreaks() {
        ServerLevel level = player.serverLevel();
        BlockPos wall = player.blockPosition().offset(2, 0, 0);
        String at = " " + wall.getX() + " " + wall.getY() + " " + wall.getZ();
        AABB around = new AABB(wall).inflate(1.5);
        host.run("/mind give frame");
        host.run("useon" + at + " west");
        assertTrue(level.getEntitiesOfClass(PhotoFrame.class, around).isEmpty(), "none over air");
        level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(wall.south(), Blocks.STONE.defaultBlockState()); // the frame is two blocks wide
        host.run("useon" + at + " up");
        assertTrue(level.getEntitiesOfClass(PhotoFrame.class, around).isEmpty(), "none on the top face");
        host.run("useon" + at + " west");
        PhotoFrame frame = level.getEntitiesOfClass(PhotoFrame.class, around).get(0);
        assertTrue(frame.getPos().equals(wall.west()) && player.getMainHandItem().isEmpty(), "hung in front of the face, item used");
        String id = " " + frame.getId();
        host.run("/mind give oldphoto old_3");
        host.run("interact" + id);
        assertTrue(player.getMainHandItem().isEmpty() && !frame.photo().isEmpty(), "photo in the frame");
        host.run("interact" + id);
        assertEquals(1, photoMessages(PhotoNetwork.VIEW).size(), "filled frame shows it");
        host.run("sneak on");
        host.run("interact" + id);
        host.run("sneak off");
        assertTrue(frame.photo().isEmpty() && player.getMainHandItem().is(PhotoRegistry.OLD_PRINT.get()), "sneaking takes it out");
        host.run("interact" + id);
        host.run("attack" + id);
        assertTrue(frame.isAlive() && frame.photo().isEmpty(), "a hit takes the photo out");
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(PhotoRegistry.OLD_PRINT.get())), "photo back");
        host.run("attack" + id);
        assertFalse(frame.isAlive(), "second hit breaks it");
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(wall).inflate(2)).stream()
                .anyMatch(e -> e.getItem().is(PhotoRegistry.FRAME.get())), "frame dropped");
        player.getInventory().clearContent();
        host.run("/mind give frame");
        host.run("useon" + at + " west");
        PhotoFrame second = level.getEntitiesOfClass(PhotoFrame.class, around).get(0);
        host.run("break" + at);
        host.run("tick 100");
        assertTrue(second.isRemoved(), "fell with its wall");
    }

    // J9/J117: /mind sets sanity and fatigue (in hours) and says so, refuses values out of range, gives an old photo by id
    // (an unknown id gives nothing), blinks, and names why a displacement cannot start; without dev only show exists.
    // Tired, the next blink is 90-150 s away at stage 2, 35-70 s at stage 3; when due, the short blink goes out and the
    // next is booked.
    @Test
    void mindCommandsAndTheBlinkSchedule() {
        quiet();
        host.run("/mind sanity 33");
        host.run("/mind fatigue 13");
        assertEquals(33f, MindApi.sanity(player), 1e-4f);
        assertEquals(2, MindApi.fatigueStage(player));
        assertEquals(1, told("Set the sanity of Player to 33.0"));
        assertEquals(1, told("Set the fatigue of Player to 13.0 h"));
        host.run("/mind sanity 150");
        assertEquals(33f, MindApi.sanity(player), 1e-4f, "out of range refused");
        host.run("/mind give oldphoto nope");
        host.run("/mind give oldphoto old_2");
        assertEquals("old_2", PhotoRegistry.ref(player.getInventory().getItem(0)).old());
        assertTrue(player.getInventory().getItem(1).isEmpty(), "unknown id gave nothing");
        host.run("tick 20");
        MindSystem.Runtime rt = MindSystem.runtime(player);
        assertTrue(rt.nextBlink - rt.second >= 90 && rt.nextBlink - rt.second <= 150, "stage 2 wait " + (rt.nextBlink - rt.second));
        host.run("/mind fatigue 19");
        host.run("tick 20");
        assertTrue(rt.nextBlink - rt.second >= 35 && rt.nextBlink - rt.second <= 70, "stage 3 wait " + (rt.nextBlink - rt.second));
        assertTrue(sent(MindBlinkPayload.class).isEmpty(), "no blink before it is due");
        rt.nextBlink = rt.second + 1;
        host.run("tick 20");
        MindBlinkPayload blink = new MindBlinkPayload(5, 0, 5);
        assertEquals(List.of(blink), sent(MindBlinkPayload.class));
        assertTrue(rt.nextBlink - rt.second >= 35 && rt.nextBlink - rt.second <= 70, "next wait " + (rt.nextBlink - rt.second));
        host.run("/mind blink");
        assertEquals(List.of(blink, blink), sent(MindBlinkPayload.class));
        host.run("tp 0.5 72 0.5 " + DreamDimension.OLD_WORLD_LEVEL.location());
        host.run("/mind displace");
        assertEquals(1, told("Cannot displace Player: not in the Overworld"));
        List<String> plain = MindCommand.build(false).build().getChildren().stream().map(CommandNode::getName).toList();
        assertEquals(List.of("show"), plain, "without dev");
    }
}
