package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import br.com.brivodex.mind.MindApi;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J24-J39 and their /horror commands (J116): the horror director and the scenes it schedules, on the started host.
class HorrorJobsTest extends HostTest {
    private ServerPlayer player;
    private final List<Packet<?>> packets = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        player = host.player();
        listen();
    }

    // Keeps what the player's client is sent, then hands it on.
    private void listen() {
        var link = player.connection.getConnection();
        var next = link.receiver;
        link.receiver = packet -> {
            packets.add(packet);
            next.accept(packet);
        };
    }

    private HorrorSavedData.Progress progress() {
        return HorrorSavedData.get(host.server()).player(player.getUUID());
    }

    // Sounds sent to the player whose id path matches the pattern somewhere.
    private List<ClientboundSoundPacket> sounds(String pattern) {
        return packets.stream().filter(p -> p instanceof ClientboundSoundPacket s
                && Pattern.compile(pattern).matcher(s.sound().value().getLocation().getPath()).find())
                .map(p -> (ClientboundSoundPacket) p).toList();
    }

    private List<String> chat() {
        return player.receivedMessages().stream().map(Component::getString).toList();
    }

    private List<Apparition> figures() {
        return player.serverLevel().getEntitiesOfClass(Apparition.class, player.getBoundingBox().inflate(128), Entity::isAlive);
    }

    private static boolean within(long value, long min, long max) {
        return value >= min && value <= max;
    }

    // A figure of the given mode placed at the offset from the player's feet.
    private Apparition figure(double dx, double dy, double dz, boolean hunter) {
        ServerLevel level = player.serverLevel();
        Apparition figure = LastSeen.APPARITION.get().create(level);
        figure.moveTo(player.getX() + dx, player.getY() + dy, player.getZ() + dz, 0, 0);
        if (hunter) {
            figure.beginHunter(player.getUUID());
        } else {
            figure.observe(player.getUUID());
        }
        level.addFreshEntity(figure);
        return figure;
    }

    // Fragments in a chest with the abandoned-base loot, placed and opened by the player.
    private int openChestAt(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        ((RandomizableContainerBlockEntity) level.getBlockEntity(pos)).setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath(LastSeen.ID, "chests/abandoned_base")));
        host.run("useon " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " up");
        Container chest = (Container) level.getBlockEntity(pos);
        int fragments = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) {
            if (chest.getItem(i).is(ForgotItems.FRAGMENT.get())) fragments += chest.getItem(i).getCount();
        }
        return fragments;
    }

    // Carves a dry pocket, makes a straight test tunnel from it and stands 7 blocks in, facing away, on a seeded roll.
    private void enterTunnel(BlockPos entrance, long seed) {
        for (BlockPos pos : BlockPos.betweenClosed(entrance.offset(-1, 0, -2), entrance.offset(1, 1, 0))) {
            player.serverLevel().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        host.run("/horror test tunnel at " + entrance.getX() + " " + entrance.getY() + " " + entrance.getZ() + " variant 1");
        player.teleportTo(entrance.getX() + 0.5, entrance.getY(), entrance.getZ() + 7.5);
        host.run("look 0 0");
        player.getRandom().setSeed(seed);
        host.run("tick 5");
    }

    // J24: once a second the scheduler counts play time for each eligible player; a spectator, a disabled config or the
    // ended finale stops it.
    @Test
    void schedulerCountsSecondsOnlyForEligiblePlayers() {
        HorrorSavedData.Progress p = progress();
        long start = p.seconds;
        host.run("tick 40");
        assertEquals(start + 2, p.seconds, "seconds after 40 ticks");
        player.setGameMode(GameType.SPECTATOR);
        host.run("tick 40");
        assertEquals(start + 2, p.seconds, "a spectator is skipped");
        player.setGameMode(GameType.SURVIVAL);
        HorrorConfig.ENABLED.set(false);
        try {
            host.run("tick 40");
        } finally {
            HorrorConfig.ENABLED.set(true);
        }
        assertEquals(start + 2, p.seconds, "config enabled=false");
        FinaleSavedData.get(host.server()).ended = true;
        host.run("tick 40");
        assertEquals(start + 2, p.seconds, "after the finale");
    }

    // J25: in phase 0 the opening's first piece, due 120-140 s in, plays a distant door or chest from a hidden spot;
    // with no hidden spot around (high in the air) it tries again 20 s later.
    @Test
    void openingPlaysADistantDoorOrChest() {
        HorrorSavedData.Progress p = progress();
        p.seconds = 140;
        p.nextFarObserve = 100_000;
        Vec3 ground = player.position();
        player.teleportTo(ground.x, 200, ground.z);
        host.run("tick 20");
        assertEquals(0, p.openingStep, "nothing to hide the sound");
        assertEquals(p.seconds + 20, p.openingDueAt, "retry in 20 s");
        player.teleportTo(ground.x, ground.y, ground.z);
        p.seconds = p.openingDueAt;
        host.run("tick 60");
        assertEquals(1, p.openingStep, "opening step");
        List<ClientboundSoundPacket> scare = sounds("(door|chest)\\.open");
        assertEquals(1, scare.size(), "door/chest opened: " + packets);
        double distance = new Vec3(scare.getFirst().x(), scare.getFirst().y(), scare.getFirst().z()).distanceTo(player.position());
        assertTrue(distance >= 15 && distance <= 41, "distance " + distance);
    }

    // J26: in phase 1 a due early slot shows a far figure and books the next slot 180-360 s on; a slot within 90 s waits.
    @Test
    void earlySlotShowsAFarFigureThenWaitsOutTheGap() {
        HorrorSavedData.Progress p = progress();
        p.seconds = 1000;
        ProgressionPhases.advanceTo(p, 1);
        p.nextFarObserve = 1000;
        host.run("tick 20");
        assertEquals(EarlyPacing.FIGURE, p.earlyLastKind, "kind shown");
        assertEquals(1, figures().size(), "far figure");
        double distance = figures().getFirst().distanceTo(player);
        assertTrue(distance >= 46 && distance <= 74, "stage-0 band: " + distance);
        assertTrue(within(p.nextFarObserve - p.seconds, 180, 360), "next slot in " + (p.nextFarObserve - p.seconds));
        assertEquals(OpeningScript.STEPS, p.openingStep, "the big event retires the opening");
        figures().forEach(Entity::discard);
        p.nextFarObserve = p.seconds;
        host.run("tick 20");
        assertEquals(p.seconds - 1, p.nextFarObserve, "held back inside the 90 s gap");
        assertTrue(figures().isEmpty());
    }

    // J27: past the early phases the first main event waits the grace (10 min + 0-180 s); a due one plays (here, seeded,
    // the cave echoes) and books the next 8-16 min on; a sound never follows a sound: that event passes in silence.
    @Test
    void mainEventsWaitTheGraceAndNeverPlayTwoSoundsInARow() {
        host.run("/horror stage 3");
        HorrorSavedData.Progress p = progress();
        host.run("tick 20");
        assertTrue(within(p.nextEvent - p.seconds, 600, 780), "first event in " + (p.nextEvent - p.seconds));
        p.nextEvent = p.seconds + 1;
        player.getRandom().setSeed(2);
        host.run("tick 20");
        assertEquals(HorrorDirector.MAIN_SOUND, p.lastMainKind);
        assertTrue(within(p.nextEvent - p.seconds, 480, 960), "next event in " + (p.nextEvent - p.seconds));
        p.nextEvent = p.seconds + 1;
        player.getRandom().setSeed(1);
        host.run("tick 120");
        assertEquals(0, p.lastMainKind, "silent");
        assertEquals(2, sounds("cave").size(), "only the first event's two echoes");
    }

    // J28: at stage 2 a due presence puts a stalker 8-12 blocks behind the player and books the next in 5-10 min;
    // one due within 60 s of a main event is pushed past it.
    @Test
    void presenceAvoidsMainEventsAndPutsAStalkerBehind() {
        host.run("/horror stage 3");
        HorrorSavedData.Progress p = progress();
        p.seconds = 2000;
        p.presenceDimension = "minecraft:overworld";
        p.presenceStage = 2;
        p.nextPresence = 2000;
        p.nextEvent = 2030;
        host.run("tick 20");
        assertEquals(2091, p.nextPresence, "pushed past the main event");
        assertTrue(figures().isEmpty());
        p.nextEvent = 10_000;
        p.nextPresence = p.seconds;
        host.run("tick 20");
        assertEquals(1, figures().size(), "stalker");
        Apparition stalker = figures().getFirst();
        assertTrue(within(Math.round(stalker.distanceTo(player)), 7, 13), "distance " + stalker.distanceTo(player));
        assertTrue(player.getLookAngle().dot(stalker.position().subtract(player.position()).normalize()) < 0.2, "behind");
        assertTrue(within(p.nextPresence - p.seconds, 300, 600), "next presence in " + (p.nextPresence - p.seconds));
    }

    // J29: in the Old World a due hunt waits while the player is in creative, then sends Caedes 16-24 blocks out to hunt;
    // the next hunt waits 5-10 min plus 2 per hunt of the session, up to 5.
    @Test
    void dueHuntWaitsOutCreativeThenSendsAHunter() {
        host.run("tp 0.5 72 0.5 last_seen:old_world");
        player = host.player();
        HorrorSavedData.Progress p = progress();
        host.run("tick 40");
        assertEquals(3, p.phase, "entering the Old World leaves the early phases");
        assertTrue(within(p.nextHunter - p.seconds, 299, 600), "first hunt in " + (p.nextHunter - p.seconds));
        p.nextHunter = p.seconds;
        player.setGameMode(GameType.CREATIVE);
        host.run("tick 20");
        assertTrue(figures().isEmpty(), "no hunt in creative");
        player.setGameMode(GameType.SURVIVAL);
        host.run("tick 20");
        assertEquals(1, figures().size(), "hunter");
        assertTrue(figures().getFirst().isHunter());
        assertTrue(within(Math.round(figures().getFirst().distanceTo(player)), 15, 26), "distance " + figures().getFirst().distanceTo(player));
        assertEquals(1, p.huntsSession);
        assertTrue(within(p.nextHunter - p.seconds, 420, 720), "next hunt in " + (p.nextHunter - p.seconds));
        assertEquals(120, HorrorDirector.hunterCooldown(RandomSource.create(7), 1) - HorrorDirector.hunterCooldown(RandomSource.create(7), 0));
        assertEquals(HorrorDirector.hunterCooldown(RandomSource.create(7), 5), HorrorDirector.hunterCooldown(RandomSource.create(7), 9), "capped at 5 hunts");
    }

    // J31/J116: /horror test steps plays footsteps 2-4 blocks behind the player; turning toward them silences the rest.
    @Test
    void footstepsBehindStopWhenThePlayerTurns() {
        host.run("/horror test steps");
        host.run("tick 6");
        int heard = packets.size();
        assertTrue(heard >= 1, "first step");
        ClientboundSoundPacket step = (ClientboundSoundPacket) packets.getFirst();
        Vec3 at = new Vec3(step.x(), player.getY(), step.z());
        assertTrue(within(Math.round(at.distanceTo(player.position())), 2, 4), "distance " + at.distanceTo(player.position()));
        assertTrue(player.getLookAngle().dot(at.subtract(player.position()).normalize()) < -0.8, "behind");
        host.run("look " + (player.getYRot() + 180) + " 0");
        host.run("tick 100");
        assertEquals(heard, packets.size(), "silent once faced");
    }

    // J116: /horror test blocks breaks stone 9 blocks behind (three waves), /horror test sound echoes the cave twice.
    @Test
    void blocksAndSoundCommandsPlayTheirScenes() {
        host.run("/horror test blocks");
        host.run("tick 60");
        assertEquals(9, sounds("stone.hit").size(), "hits");
        assertEquals(3, sounds("stone.break").size(), "breaks");
        host.run("/horror test sound");
        host.run("tick 100");
        assertEquals(2, sounds("cave").size(), "cave echoes");
    }

    // J32/J116: /horror test message plays a scripted chat: each speaker first joins (yellow), then gray lines follow;
    // the chat's id is saved with the world.
    @Test
    void testMessagePlaysAScriptedChatAndSavesItsId() {
        host.run("/horror test message");
        host.run("tick 600");
        HorrorSavedData.Progress p = progress();
        assertFalse(p.playedDialogueIds.isEmpty(), "played ids");
        List<String> chat = chat();
        List<String> lines = chat.stream().filter(m -> m.startsWith("<")).toList();
        assertTrue(lines.size() >= 2, "lines: " + chat);
        String first = Presence.speaker(lines.getFirst());
        int joined = chat.indexOf(chat.stream().filter(m -> m.contains("joined") && m.contains(first)).findFirst().orElseThrow());
        assertTrue(joined < chat.indexOf(lines.getFirst()), "joined before speaking: " + chat);
        HorrorSavedData saved = HorrorSavedData.load(HorrorSavedData.get(host.server()).save(new CompoundTag(), null), null);
        assertEquals(p.playedDialogueIds, saved.player(player.getUUID()).playedDialogueIds);
    }

    // J32 rules: a line from an offline friend is dropped, a joining friend waits 60 ticks, and from phase 3 Davi never speaks.
    @Test
    void friendLinesNeedTheFriendOnlineAndDaviFallsSilent() {
        Presence.send(player, "<Lia> one");
        assertFalse(Presence.ready(player, "<Lia> two"), "joined, still waiting");
        host.run("tick 60");
        assertTrue(Presence.ready(player, "<Lia> two"));
        Presence.send(player, "<Lia> two");
        host.run("/horror stage 3");
        assertTrue(Presence.ready(player, "<Davi> three"), "never held back");
        Presence.send(player, "<Davi> three");
        List<String> lines = chat().stream().filter(m -> m.startsWith("<")).toList();
        assertEquals(List.of("<Lia> two"), lines);
        assertFalse(chat().stream().anyMatch(m -> m.contains("Davi")), "Davi never joined: " + chat());
    }

    // J33: in a narrative phase a due presence step shows a friend joining (yellow line and a tab entry); three listed grant
    // three_joined; with all three on, the next step shows one leaving.
    @Test
    void fakeFriendJoinsWithATabEntryAndThreeJoinedAwards() {
        HorrorSavedData.Progress p = progress();
        ProgressionPhases.advanceTo(p, 1);
        p.fakeJoinNextAt = 1;
        host.run("tick 20");
        assertEquals(1, Integer.bitCount(p.fakeJoinedMask), "one friend joined");
        String name = Presence.FRIENDS.get(Integer.numberOfTrailingZeros(p.fakeJoinedMask));
        assertTrue(chat().stream().anyMatch(m -> m.contains("joined") && m.contains(name)), "chat: " + chat());
        assertTrue(packets.stream().anyMatch(x -> x instanceof ClientboundPlayerInfoUpdatePacket u
                && u.entries().size() == 1 && u.entries().getFirst().profile().getName().equals(name)), "tab entry");
        assertFalse(LastSeenAdvancements.has(player, "three_joined"));
        Presence.FRIENDS.forEach(friend -> Presence.join(player, friend));
        assertTrue(LastSeenAdvancements.has(player, "three_joined"));
        p.earlyLastAt = 0; // past the early pacing
        p.earlyLastKind = 0;
        p.fakeJoinNextAt = 1;
        host.run("tick 20");
        assertEquals(2, Integer.bitCount(p.fakeJoinedMask), "with all on, the next step is a leave");
        assertTrue(chat().getLast().contains("left"), chat().getLast());
        assertTrue(packets.getLast() instanceof ClientboundPlayerInfoRemovePacket r && r.profileIds().size() == 1, "tab entry removed");
    }

    // J34: phases follow the story flags: a fragment counts from phase 1 (it_hums), the first dream wakes to 1 and
    // lifts to 2 at once, the Old World gives 3 (the_before), the Library 4.
    @Test
    void phasesFollowTheStoryFlags() {
        HorrorSavedData.Progress p = progress();
        player.getInventory().add(new ItemStack(ForgotItems.FRAGMENT.get()));
        host.run("tick 20");
        assertTrue(p.fragmentSeen && LastSeenAdvancements.has(player, "it_hums"));
        assertEquals(0, p.phase, "a fragment alone does not wake");
        ProgressionPhases.onDreamStarted(player);
        assertEquals(2, p.phase);
        assertTrue(LastSeenAdvancements.has(player, "wake_up") && Presence.online(player, "Lia"), "woken, Lia joins");
        host.run("tp 0.5 72 0.5 last_seen:old_world");
        player = host.player();
        host.run("tick 20");
        assertEquals(3, p.phase);
        assertTrue(LastSeenAdvancements.has(player, "the_before") && p.daviMissing);
        ProgressionPhases.onLibraryEventCompleted(player);
        assertEquals(4, p.phase);
    }

    // J39: the chat name is "Caedes" once the phase reaches 4, empty before.
    @Test
    void caedesNameAppearsAtPhaseFour() {
        HorrorSavedData.Progress p = progress();
        ProgressionPhases.advanceTo(p, 3);
        assertEquals("", CaedesName.prefix(player));
        ProgressionPhases.advanceTo(p, 4);
        assertEquals("<Caedes> ", CaedesName.prefix(player));
    }

    // J116: /horror stage fixes the phase for testing and status shows it; /horror resume returns to the natural one.
    @Test
    void stageFixesThePhaseAndResumeReturns() {
        host.run("/horror stage 2");
        host.run("/horror status");
        assertTrue(chat().getLast().startsWith("Fase 2/4 (fixada para teste; natural: 0)"), chat().getLast());
        assertEquals(2, ProgressionPhases.phase(progress()));
        host.run("/horror resume");
        host.run("/horror status");
        assertTrue(chat().getLast().startsWith("Fase 0/4 (sem eventos)"), chat().getLast());
    }

    // J36: a figure held in the player's direct view for 10 ticks costs 6 sanity, once.
    @Test
    void firstSightingCostsSixSanityOnce() {
        host.run("look 0 0");
        figure(0, 0, 20, false);
        float before = MindApi.sanity(player);
        host.run("tick 30");
        assertEquals(before - 6f, MindApi.sanity(player), 0.5f, "sanity after the stare");
    }

    // J37/J36: the attack event records a charged swing before the host resets the strength, so it dispels a hunter
    // in smoke (advancement smoke); a swing right after, uncharged, leaves the next hunter standing. An arrow shot
    // from the mod's bow dispels it, one from a vanilla bow does not.
    @Test
    void chargedSwingOrOwnArrowDispelsAHunterAndOthersDoNot() {
        Apparition first = figure(2, 0, 0, true);
        host.run("attack " + first.getId());
        assertTrue(first.isRemoved(), "charged swing dispels");
        assertTrue(LastSeenAdvancements.has(player, "smoke"));
        Apparition second = figure(2, 0, 0, true);
        player.attack(second);
        assertFalse(second.isRemoved(), "weak swing is ignored");
        assertFalse(shot(second, new ItemStack(Items.BOW)), "a vanilla bow's arrow is ignored");
        assertTrue(shot(second, new ItemStack(OldClassicContent.BOW.get())), "the mod's bow's arrow dispels");
    }

    // An arrow the player shot from the bow, aimed at the figure (the stand-in shoots nothing): true when it dispels.
    private boolean shot(Apparition figure, ItemStack bow) {
        Arrow arrow = new Arrow(player.level(), player, new ItemStack(Items.ARROW), bow);
        arrow.moveTo(figure.getX(), figure.getEyeY(), figure.getZ(), 0, 0);
        figure.hurt(player.damageSources().source(DamageTypes.ARROW, arrow, player), 5f);
        return figure.isRemoved();
    }

    // J36: a hunter that touches a boat wrecks it and is enraged: no_trap is granted and the trap taunt is sent.
    @Test
    void hunterWrecksABoatAndTaunts() {
        Apparition hunter = figure(6, 0, 0, true);
        Boat boat = new OldBoat(player.serverLevel(), hunter.getX(), hunter.getY(), hunter.getZ());
        player.serverLevel().addFreshEntity(boat);
        host.run("tick 2");
        assertTrue(boat.isRemoved(), "boat wrecked");
        assertTrue(LastSeenAdvancements.has(player, "no_trap"));
        assertTrue(packets.stream().anyMatch(x -> x instanceof ClientboundCustomPayloadPacket c
                && c.payload() instanceof TrapTauntPayload), "trap taunt sent");
    }

    // J38/J39: a hunter that cannot reach a player on a pillar right above pulls them down beside it, in an admin-style
    // notice credited to Caedes at phase 4; falls are harmless for the next 60 ticks.
    @Test
    void hunterPullsAPlayerDownFromAPillarWithFallProtection() {
        ProgressionPhases.advanceTo(progress(), 4);
        ServerLevel level = player.serverLevel();
        BlockPos base = player.blockPosition();
        for (int y = 0; y < 4; y++) {
            level.setBlockAndUpdate(base.above(y), Blocks.STONE.defaultBlockState());
        }
        player.teleportTo(base.getX() + 0.5, base.getY() + 4, base.getZ() + 0.5);
        Apparition hunter = figure(2, -4, 0, true);
        host.run("tick 1");
        assertTrue(player.getY() < base.getY() + 1 && player.distanceTo(hunter) < 6, "pulled down to " + player.position());
        assertTrue(chat().getLast().contains("Caedes") && chat().getLast().contains("commands.teleport.success.location.single"), chat().getLast());
        player.fallDistance = 10;
        host.run("tick 1");
        assertEquals(0f, player.fallDistance, "fall protected");
        host.run("tick 60");
        assertFalse(player.getPersistentData().contains("last_seen_tower_fall"), "protection expired");
    }

    // J116: /horror test apparition shows a figure at the edge of view; /horror test caedes at stage 2 a stalker and
    // /horror test hunter a hunter; each refuses while another figure is near.
    @Test
    void apparitionCaedesAndHunterCommandsStartFigures() {
        host.run("/horror test apparition");
        assertTrue(chat().getLast().startsWith("Aparição criada na periferia"), chat().getLast());
        double dot = player.getLookAngle().dot(figures().getFirst().getEyePosition().subtract(player.getEyePosition()).normalize());
        assertTrue(dot >= 0.34 && dot <= 0.65, "edge of view: " + dot);
        figures().forEach(Entity::discard);
        host.run("/horror stage 3");
        host.run("/horror test caedes");
        assertTrue(chat().getLast().startsWith("Teste da aparição iniciado"), chat().getLast());
        assertEquals(1, figures().size(), "stalker");
        host.run("/horror test hunter");
        assertTrue(chat().getLast().startsWith("Sem local carregado e seguro"), chat().getLast());
        figures().forEach(Entity::discard);
        host.run("tick 1");
        host.run("/horror test hunter");
        assertTrue(chat().getLast().startsWith("Aparição agressiva criada"), chat().getLast());
        assertTrue(figures().getFirst().isHunter());
    }

    // J35/J34: with no abandoned house in reach the Davi-lost scene backs off 600 s; in a marked house the first container
    // opened yields the fragment, once, and never one outside it; standing in the house grants not_ours.
    @Test
    void markedHouseGivesItsFirstContainerTheFragment() {
        HorrorSavedData.Progress p = progress();
        host.run("/horror test davilost");
        assertEquals(p.seconds + 600, p.lostRetryAt, "backoff");
        BlockPos center = player.blockPosition().east(6);
        ProgressionPhases.markHouse(p, new ProgressionPhases.HouseSpot(center, BoundingBox.fromCorners(center.offset(-4, -2, -4), center.offset(4, 6, 4))));
        assertFalse(FragmentChanceCondition.guaranteed(player.serverLevel(), player, Vec3.atCenterOf(center.east(10))), "outside the house");
        assertEquals(1, openChestAt(center.north(2)), "first container inside");
        assertFalse(FragmentChanceCondition.guaranteed(player.serverLevel(), player, Vec3.atCenterOf(center.south(2))), "only once");
        player.teleportTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        host.run("tick 20");
        assertTrue(LastSeenAdvancements.has(player, "not_ours"));
    }

    // J30: in phase 1, 7 blocks into a test tunnel and facing away from its mouth, the tunnel is consumed on the 75 % roll
    // whatever it gives; when it passes Caedes flashes at the entrance and the next flash waits 3 minutes.
    @Test
    void tunnelFlashConsumesTheTunnelAndShowsCaedesAtTheEntrance() {
        ProgressionPhases.advanceTo(progress(), 1);
        BlockPos missed = new BlockPos(80, 30, 0);
        enterTunnel(missed, 2);
        assertTrue(figures().isEmpty(), "roll missed");
        assertEquals(0, progress().tunnelCooldownUntil, "no cooldown after a miss");
        assertNull(TunnelSavedData.get(host.server()).nearestAvailable(player.serverLevel(), missed, 10), "consumed anyway");
        BlockPos entrance = new BlockPos(0, 30, 0);
        enterTunnel(entrance, 3);
        assertEquals(1, figures().size(), "flash");
        assertEquals(entrance, figures().getFirst().blockPosition(), "at the entrance");
        assertEquals(player.serverLevel().getGameTime() + 3600, progress().tunnelCooldownUntil, 5, "cooldown");
    }

    // J38: a hunter walled in with no way to the player is held 50 ticks, sinks for 20 and reappears 3 blocks behind them.
    @Test
    void walledInHunterSinksAndReappearsBehindThePlayer() {
        ServerLevel level = player.serverLevel();
        host.run("look 0 0");
        BlockPos cell = player.blockPosition().east(8);
        for (BlockPos pos : BlockPos.betweenClosed(cell.offset(-1, 0, -1), cell.offset(1, 2, 1))) {
            level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
        level.setBlockAndUpdate(cell, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(cell.above(), Blocks.AIR.defaultBlockState());
        Apparition hunter = figure(8, 0, 0, true);
        host.run("tick 60");
        assertTrue(hunter.blockPosition().distManhattan(cell) <= 2, "still held near its cell: " + hunter.position());
        host.run("tick 15");
        assertTrue(hunter.distanceTo(player) <= 3.6 && hunter.getZ() < player.getZ(), "reappeared behind the player: " + hunter.position());
    }
}
