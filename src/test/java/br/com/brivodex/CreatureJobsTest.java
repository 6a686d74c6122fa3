package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivodex.mind.MindApi;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J40-J51, J116, J119: the friends, the remnants and the corrupted mobs, forced by /horror test and driven by ticks.
class CreatureJobsTest extends HostTest {
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        player = host.player();
        level = player.serverLevel();
    }

    private void fill(BlockPos a, BlockPos b, BlockState state) {
        BlockPos.betweenClosed(a, b).forEach(p -> level.setBlock(p, state, 2));
    }

    private boolean heard(String... parts) {
        return player.receivedMessages().stream().map(Component::getString)
                .anyMatch(m -> java.util.Arrays.stream(parts).allMatch(m::contains));
    }

    private <T extends Entity> List<T> near(Class<T> type, double radius) {
        return level.getEntitiesOfClass(type, player.getBoundingBox().inflate(radius), e -> !e.isRemoved());
    }

    private void tp(double x, double y, double z, float yaw) {
        host.run("tp " + x + " " + y + " " + z);
        host.run("look " + yaw + " 0");
    }

    // J40/J43/J44/J116: /horror test davi in a cave puts an unhurtable Davi 24-36 blocks off out of sight; coming close
    // makes him leave, grants someone_was_there and, 20-60 s later, brings his chat.
    @Test
    void daviHidesInACaveLeavesWhenNoticedAndIsTalkedAbout() {
        BlockPos c = player.blockPosition().atY(40);
        fill(c.offset(-1, 0, -1), c.offset(1, 1, 1), Blocks.AIR.defaultBlockState());
        BlockPos.betweenClosed(c.offset(-31, 0, -31), c.offset(31, 1, 31)).forEach(p -> {
            double r = Math.sqrt(p.distSqr(c.atY(p.getY())));
            if (r >= 29 && r <= 31) level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
        });
        tp(c.getX() + 0.5, c.getY(), c.getZ() + 0.5, 0);
        host.run("/horror test davi");
        List<FriendEntity> friends = near(FriendEntity.class, 40);
        assertEquals(1, friends.size(), () -> "friends; replies " + player.receivedMessages());
        FriendEntity davi = friends.get(0);
        assertEquals(LastSeen.DAVI.get(), davi.getType());
        double d = davi.distanceTo(player);
        assertTrue(d >= 23 && d <= 37, "distance " + d);
        assertFalse(davi.hurt(player.damageSources().mobAttack(player), 10), "Davi takes no hit");
        host.run("tick 40");
        assertFalse(davi.isRemoved(), "unnoticed Davi stays");
        assertFalse(LastSeenAdvancements.has(player, "someone_was_there"));
        tp(davi.getX(), davi.getY(), davi.getZ(), 0);
        host.run("tick 60");
        assertTrue(davi.isRemoved(), "noticed Davi left");
        assertTrue(LastSeenAdvancements.has(player, "someone_was_there"), "advancement");
        host.run("tick 1400");
        assertTrue(heard("<Davi>"), () -> "Davi's chat: " + player.receivedMessages());
    }

    // J40: Rafa_07 walks off once the player comes within 40 blocks, but one never looked at is not talked about.
    @Test
    void rafaLeavesWhenApproachedButUnseenRafaIsNotTalkedAbout() {
        host.run("/horror test rafa");
        FriendEntity rafa = near(FriendEntity.class, 100).stream().findFirst().orElseThrow(() -> new AssertionError("" + player.receivedMessages()));
        double dx = rafa.getX() - player.getX(), dz = rafa.getZ() - player.getZ(), len = Math.sqrt(dx * dx + dz * dz);
        float away = (float) Math.toDegrees(Math.atan2(dz, dx)) + 90f; // facing straight away from Rafa
        host.run("look " + away + " 0");
        host.run("tick 20");
        assertFalse(rafa.isRemoved(), "watching from afar");
        tp(rafa.getX() - dx / len * 30, player.getY(), rafa.getZ() - dz / len * 30, away);
        host.run("tick 60");
        assertTrue(rafa.isRemoved(), "Rafa left");
        assertFalse(LastSeenAdvancements.has(player, "someone_was_there"), "unseen Rafa is not talked about");
    }

    // J40: /horror test lia (as the natural roll) wants wheat on farmland 20-96 blocks off inside a village, with a closed
    // wooden door near; Lia then farms beside it unseen and, noticed, leaves. (Her way out by the door needs a path, which
    // the stand-in never finds: she walks off instead.)
    @Test
    void liaFarmsInAVillageWithADoorAndLeavesWhenNoticed() {
        ChunkPos chunk = new ChunkPos(0, 2);
        BlockPos crop = new BlockPos(chunk.getMiddleBlockX(), 72, chunk.getMiddleBlockZ()), door = crop.east(4);
        level.setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), 2);
        level.setBlock(crop, Blocks.WHEAT.defaultBlockState(), 2);
        level.setBlock(door, Blocks.OAK_DOOR.defaultBlockState(), 2);
        host.run("look 180 0"); // facing away from the farm
        host.run("/horror test lia");
        assertTrue(near(FriendEntity.class, 100).isEmpty(), "no village");
        Structure cabin = level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .get(ResourceLocation.fromNamespaceAndPath(LastSeen.ID, "old_wood_cabin")); // #minecraft:village in the test data
        var generator = level.getChunkSource().getGenerator();
        StructureStart village = cabin.generate(level.registryAccess(), generator, generator.getBiomeSource(), level.getChunkSource().randomState(),
                host.server().getStructureManager(), 0L, chunk, 0, level, b -> true);
        level.getChunk(chunk.x, chunk.z).setStartForStructure(cabin, village);
        level.getChunk(chunk.x, chunk.z).addReferenceForStructure(cabin, chunk.toLong());
        level.setBlock(door, Blocks.AIR.defaultBlockState(), 2);
        host.run("/horror test lia");
        assertTrue(near(FriendEntity.class, 100).isEmpty(), "no door");
        level.setBlock(door, Blocks.OAK_DOOR.defaultBlockState(), 2);
        host.run("/horror test lia");
        FriendEntity lia = near(FriendEntity.class, 100).stream().findFirst().orElseThrow(() -> new AssertionError("" + player.receivedMessages()));
        assertEquals(LastSeen.LIA.get(), lia.getType());
        assertTrue(lia.blockPosition().distSqr(crop) <= 8, "beside the wheat");
        host.run("tick 40");
        assertFalse(lia.isRemoved(), "unnoticed Lia farms on");
        tp(lia.getX(), lia.getY(), lia.getZ() - 8, 0);
        host.run("tick 60");
        assertTrue(lia.isRemoved(), "noticed Lia left");
    }

    // J42: inside Davi's generated mine in the Old World, a crossing marker 6-14 blocks ahead on a passage across the view
    // has Davi cross it from an end out of sight (a 50 % roll per crossing and visit); staring at him costs 3 sanity.
    @Test
    void daviCrossesAheadInHisMineAndStaringCostsSanity() {
        ServerLevel before = host.server().getLevel(DreamDimension.OLD_WORLD_LEVEL);
        StructureStart start = generated(before, DaviMine.NAME, 0);
        BlockPos f = AbandonedHouseStructure.crossingsOf(start).stream().filter(c -> c.x() && c.z()).findFirst().orElseThrow().feet();
        BlockPos.betweenClosed(f.offset(-15, 0, 0), f.offset(8, 1, 0)).forEach(p -> before.setBlock(p, Blocks.AIR.defaultBlockState(), 2)); // the passage
        BlockPos.betweenClosed(f.offset(0, 0, -8), f.offset(0, 1, 0)).forEach(p -> before.setBlock(p, Blocks.AIR.defaultBlockState(), 2)); // the way in
        host.run("/horror stage 1");
        HorrorSavedData.get(host.server()).player(player.getUUID()).earlyLastKind = EarlyPacing.SOUND; // no ambient scare (its shock) next
        host.run("tp " + (f.getX() + 0.5) + " " + f.getY() + " " + (f.getZ() - 7.5) + " " + DreamDimension.OLD_WORLD_LEVEL.location());
        host.run("look 0 0"); // facing the crossing
        FriendEntity davi = null;
        for (int i = 0; i < 30 && davi == null; i++) { // a visit 1800 ticks on is a new one, with a new roll
            host.server().overworld().setGameTime(host.server().overworld().getGameTime() + 1801);
            host.run("tick 10");
            davi = before.getEntitiesOfClass(FriendEntity.class, new AABB(f).inflate(10), e -> true).stream().findFirst().orElse(null);
        }
        assertNotNull(davi, "Davi crosses");
        assertEquals(f.getZ() + 0.5, davi.getZ(), 0.01, "on the passage");
        host.run("tp " + (f.getX() - 13.5) + " " + f.getY() + " " + (f.getZ() + 0.5));
        host.run("look -90 0"); // along the passage, at him
        float sanity = MindApi.sanity(host.player());
        host.run("tick 50");
        assertTrue(davi.isRemoved(), "stared at, he is gone");
        assertEquals(sanity - 3, MindApi.sanity(host.player()), 0.25f); // and a little for the dark
    }

    // J41/J116: the night scene needs night and a roof; then Rafa_07 fights unseen behind the player and leaves
    // rotten flesh, one more item and 5 XP.
    @Test
    void nightFightLeavesRemainsBehindTheShelteredPlayer() {
        BlockPos f = player.blockPosition();
        fill(f.offset(-3, 0, -3), f.offset(3, 3, 3), Blocks.STONE.defaultBlockState());
        fill(f.offset(-2, 0, -2), f.offset(2, 2, 2), Blocks.AIR.defaultBlockState());
        tp(f.getX() + 0.5, f.getY(), f.getZ() + 0.5, 0);
        host.run("/horror test night");
        assertTrue(heard("Use à noite"), "refused by day");
        level.setDayTime(18000);
        host.run("/horror test night");
        assertTrue(heard("Combate distante iniciado"), () -> "" + player.receivedMessages());
        FriendEntity rafa = near(FriendEntity.class, 30).stream().findFirst().orElseThrow();
        assertEquals(LastSeen.RAFA_07.get(), rafa.getType());
        assertTrue(rafa.getZ() < f.getZ() - 8, "behind the player (facing +z): " + rafa.position());
        host.run("tick 30");
        assertTrue(rafa.isRemoved(), "Rafa gone");
        List<ItemEntity> items = near(ItemEntity.class, 30);
        assertTrue(items.stream().anyMatch(i -> i.getItem().is(Items.ROTTEN_FLESH)), "rotten flesh " + items);
        assertEquals(2, items.size(), "flesh and one extra");
        assertEquals(5, near(ExperienceOrb.class, 30).stream().mapToInt(ExperienceOrb::getValue).sum(), "XP");
    }

    // J45/J116: a test ghost rises 18-32 blocks off, out of view, joins the chat and the tab list and costs 2 sanity; no
    // more than two at once; test remnant clear makes them leave the game.
    @Test
    void testRemnantJoinsUnseenAndClearMakesItLeave() {
        float before = MindApi.sanity(player);
        String sent = DataJobsTest.captured(() -> host.run("/horror test remnant"));
        CorruptedPlayer ghost = near(CorruptedPlayer.class, 40).stream().findFirst().orElseThrow(() -> new AssertionError("" + player.receivedMessages()));
        double d = ghost.distanceTo(player);
        assertTrue(d >= 17 && d <= 33, "distance " + d);
        assertTrue(ghost.isEmerging(), "rising");
        String name = ghost.getCustomName().getString();
        assertTrue(heard("joined", name), () -> "" + player.receivedMessages());
        assertEquals(before - 2f, MindApi.sanity(player), 0.01f, "sanity");
        assertTrue(sent.contains("ClientboundPlayerInfoUpdatePacket[actions=[ADD_PLAYER"), "tab entry sent: " + sent);
        host.run("/horror test remnant");
        host.run("/horror test remnant");
        assertTrue(heard("Too many remnants already."), "at most two");
        assertEquals(2, RemnantDirector.aliveCount(player));
        sent = DataJobsTest.captured(() -> host.run("/horror test remnant clear"));
        assertTrue(sent.contains("ClientboundPlayerInfoRemovePacket"), "tab entry removed: " + sent);
        assertTrue(heard("Cleared 2 remnants."), () -> "" + player.receivedMessages());
        assertTrue(ghost.isRemoved(), "ghost gone");
        assertTrue(heard("left", name), () -> "" + player.receivedMessages());
        assertEquals(0, RemnantDirector.aliveCount(player));
    }

    // J45/J46: outside early pacing, sanity tier 3 makes a due roll raise a ghost, which chats when its roll is due;
    // sanity recovering to tier 1 sends it away.
    @Test
    void naturalGhostRisesAtTierThreeAndLeavesWhenSanityRecovers() {
        host.run("/horror stage 3");
        host.run("/mind sanity 10");
        host.run("tick 20");
        RemnantDirector.makeSpawnDue(player);
        host.run("tick 20");
        assertEquals(1, RemnantDirector.aliveCount(player), () -> "ghosts; " + player.receivedMessages());
        CorruptedPlayer ghost = near(CorruptedPlayer.class, 40).get(0);
        RemnantDirector.makeChatDue(player);
        host.run("tick 20");
        assertTrue(heard("<" + ghost.getCustomName().getString() + "> "), () -> "ghost chat: " + player.receivedMessages());
        host.run("/mind sanity 60");
        host.run("tick 20");
        assertTrue(ghost.isRemoved(), "left on recovery");
        assertEquals(0, RemnantDirector.aliveCount(player));
    }

    // J46: a kill closes the ghost's slot for 24 000-48 000 ticks; a ghost left 80 blocks behind, or stuck, leaves the game.
    @Test
    void killedGhostSlotClosesAndFarGhostLeaves() {
        host.run("/horror test remnant");
        CorruptedPlayer ghost = near(CorruptedPlayer.class, 40).get(0);
        host.run("attack " + ghost.getId());
        assertEquals(ghost.getMaxHealth(), ghost.getHealth(), "untouchable while rising");
        host.run("tick " + (CorruptedPlayer.EMERGE_DURATION + 1));
        ghost.setHealth(1);
        host.run("attack " + ghost.getId());
        assertTrue(ghost.isRemoved(), "no body left");
        long now = host.server().overworld().getGameTime();
        RemnantSavedData data = RemnantSavedData.get(host.server());
        assertFalse(data.canReturn(player.getUUID(), ghost.index(), now + 23_999), "slot closed");
        assertTrue(data.canReturn(player.getUUID(), ghost.index(), now + 48_001), "slot reopens");
        host.run("/horror test remnant");
        CorruptedPlayer second = near(CorruptedPlayer.class, 40).get(0);
        tp(player.getX() + 120, player.getY(), player.getZ(), 0);
        host.run("tick 20");
        assertTrue(second.isRemoved(), "far ghost left");
        host.run("/horror test remnant");
        CorruptedPlayer third = near(CorruptedPlayer.class, 40).get(0);
        host.run("tick " + (CorruptedPlayer.EMERGE_DURATION + 1_200 + 20));
        assertTrue(third.isRemoved(), "a ghost making no progress for a minute leaves");
        assertEquals(0, RemnantDirector.aliveCount(player));
    }

    // J47: a remnant chasing its player rolls the nearest eligible mob within 5 blocks, one mob per 200 ticks and each mob
    // once; a roll under 25 % starts its corruption.
    @Test
    void chasingRemnantRollsTheNearestMobOnceEach() {
        host.run("/horror test remnant");
        CorruptedPlayer ghost = near(CorruptedPlayer.class, 40).get(0);
        host.run("tick " + (CorruptedPlayer.EMERGE_DURATION + 1));
        List<Cow> cows = java.util.stream.DoubleStream.of(2, 3, 4.5, 6).mapToObj(d -> {
            Cow cow = EntityType.COW.create(level);
            cow.moveTo(ghost.getX() + d, ghost.getY(), ghost.getZ(), 0, 0);
            level.addFreshEntity(cow);
            return cow;
        }).toList();
        Supplier<List<Boolean>> rolled = () -> cows.stream().map(c -> c.getPersistentData().getBoolean(CorruptedPlayer.SPREAD_ROLLED)).toList();
        ghost.getRandom().setSeed(5000); // rolls draw 0.09
        ghost.spreadCorruption(); // standing still: no roll
        ghost.getNavigation().moveTo(new Path(List.of(new Node(0, 0, 0)), player.blockPosition(), true), 1); // on its way (the stand-in finds no path)
        ghost.getRandom().setSeed(0); // rolls draw 0.73, then 0.83
        ghost.spreadCorruption();
        ghost.spreadCorruption(); // within 200 ticks: no roll
        ghost.tickCount += 200;
        ghost.getRandom().setSeed(5000);
        ghost.spreadCorruption();
        assertEquals(List.of(true, true, false, false), rolled.get(), "nearest first, each once");
        assertNull(MobCorruption.state(cows.get(0)), "lost roll");
        assertNotNull(MobCorruption.state(cows.get(1)), "won roll");
        for (int i = 0; i < 2; i++) {
            ghost.tickCount += 200;
            host.run("tick 1");
        }
        assertEquals(List.of(true, true, true, false), rolled.get(), "rolled as it ticks, within 5 blocks only");
    }

    // J48: using or mounting a remnant is refused (forced riding too).
    @Test
    void remnantRefusesUseAndMounting() {
        host.run("/horror test remnant");
        CorruptedPlayer ghost = near(CorruptedPlayer.class, 40).get(0);
        var use = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, ghost));
        assertTrue(use.isCanceled(), "use cancelled");
        assertEquals(InteractionResult.FAIL, use.getCancellationResult());
        assertFalse(player.startRiding(ghost, true), "mount refused");
    }

    // J49/J51/J116: /horror test mob turns a cow over 60 ticks into a hunter of the player with +50 % health; it cannot be
    // used or ridden; far from its player it reverts. Each phase reaches the client's copy through corruption_sync.
    @Test
    void testMobCorruptsACowThatHuntsAndRevertsWhenLeftFar() {
        host.run("/horror test mob");
        Cow cow = near(Cow.class, 10).get(0);
        host.run("tick 1");
        Cow copy = (Cow) Minecraft.getInstance().level.getEntity(cow.getId()); // the host's copy on the client
        assertNotSame(cow, copy, "a client copy");
        assertTrue(MobCorruption.state(cow).phase == 1 && copy.getData(MobCorruption.STATE).phase == 1, "transforming");
        host.run("tick 60");
        assertTrue(MobCorruption.state(cow).phase == 2 && copy.getData(MobCorruption.STATE).phase == 2, "corrupted");
        assertEquals(player, cow.getTarget(), "hunts its player");
        assertEquals(cow.getAttribute(Attributes.MAX_HEALTH).getBaseValue() * 1.5, cow.getMaxHealth(), 0.01, "health");
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, cow)).isCanceled(), "use refused");
        assertFalse(player.startRiding(cow, true), "mount refused");
        tp(player.getX() + 70, player.getY(), player.getZ(), 0);
        host.run("tick 1");
        assertTrue(MobCorruption.state(cow).phase == 3 && copy.getData(MobCorruption.STATE).phase == 3, "reverting");
        host.run("tick 30");
        assertNull(MobCorruption.state(cow), "back to a plain cow");
        assertFalse(copy.hasData(MobCorruption.STATE), "plain again on the client");
        assertEquals(cow.getAttribute(Attributes.MAX_HEALTH).getBaseValue(), cow.getMaxHealth(), 0.01);
    }

    // J51: a corrupted mob's hit on its player is x1.5, its hit on anything else is cancelled; it gives no XP, never
    // despawns or breeds; its death is a burst with no body or drops.
    @Test
    void corruptedMobHitsOnlyPlayersHarderAndBurstsOnDeath() {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(player.getX() + 6, player.getY(), player.getZ(), 0, 0);
        level.addFreshEntity(zombie);
        Cow cow = EntityType.COW.create(level); // a cow, since its loot table is in the data
        cow.moveTo(player.getX() - 6, player.getY(), player.getZ(), 0, 0);
        level.addFreshEntity(cow);
        assertTrue(MobCorruption.begin(cow, player, 3));
        host.run("tick 60");
        float health = player.getHealth();
        player.hurt(cow.damageSources().mobAttack(cow), 4);
        assertEquals(health - 6, player.getHealth(), 0.01, "1.5 x 4");
        assertFalse(zombie.hurt(cow.damageSources().mobAttack(cow), 4), "other victims spared");
        assertEquals(0, NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(cow, player, 5)).getDroppedExperience(), "no XP");
        assertEquals(MobDespawnEvent.Result.DENY, NeoForge.EVENT_BUS.post(new MobDespawnEvent(cow)).getResult(), "no despawn");
        assertTrue(NeoForge.EVENT_BUS.post(new BabyEntitySpawnEvent(zombie, cow, null)).isCanceled(), "no breeding");
        // Its death is cancelled before any loot; the drops rule stands behind that.
        List<ItemEntity> beef = new java.util.ArrayList<>(List.of(new ItemEntity(level, cow.getX(), cow.getY(), cow.getZ(), new ItemStack(Items.BEEF))));
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(cow, cow.damageSources().mobAttack(zombie), beef, true));
        assertTrue(beef.isEmpty(), "no drops");
        cow.setHealth(1);
        host.run("attack " + cow.getId());
        assertTrue(cow.isRemoved(), "burst, not a body");
        assertTrue(near(ItemEntity.class, 20).isEmpty(), "no loot");
        assertFalse(MobCorruption.ACTIVE.containsKey(cow.getUUID()));
    }

    // J49: the daytime director corrupts up to the tier's cap: one mob at calm sanity, more at tier 3.
    @Test
    void daytimeCorruptionFollowsTheTierCap() {
        host.run("/horror stage 3");
        for (int i = 0; i < 3; i++) {
            Cow cow = EntityType.COW.create(level);
            cow.moveTo(player.getX() + 6 + i, player.getY(), player.getZ() + 2, 0, 0);
            level.addFreshEntity(cow);
        }
        long now = host.server().overworld().getGameTime() + 1_000_000L;
        MobCorruptionDirector.second(player, now); // arms the schedule
        MobCorruptionDirector.second(player, now += 20_000);
        MobCorruptionDirector.second(player, now += 20_000);
        assertEquals(1, MobCorruption.countFor(player.getUUID()), "tier 0 cap");
        host.run("/mind sanity 10");
        for (int i = 0; i < 4; i++) MobCorruptionDirector.second(player, now += 20_000);
        assertEquals(3, MobCorruption.countFor(player.getUUID()), "tier 3 takes the rest");
    }

    // J50: at night, and only then, a corrupted zombie, skeleton or spider rises 24-40 blocks off.
    @Test
    void nightSpawnsCorruptedHostileOnlyAtNight() {
        host.run("/horror stage 3");
        assertNull(MobCorruptionDirector.spawnNight(player, 0), "no night spawn by day");
        level.setDayTime(18000);
        Mob mob = MobCorruptionDirector.spawnNight(player, 0);
        assertNotNull(mob, "night spawn");
        assertTrue(mob.getType() == EntityType.ZOMBIE || mob.getType() == EntityType.SKELETON || mob.getType() == EntityType.SPIDER);
        CorruptionState state = MobCorruption.state(mob);
        assertTrue(state.night && state.phase == 2, "corrupted night mob");
        double d = mob.distanceTo(player);
        assertTrue(d >= 24 && d <= 40, "distance " + d);
        assertTrue(player.getLookAngle().dot(mob.getEyePosition().subtract(player.getEyePosition()).normalize()) < 0.25, "out of view");
        assertEquals(1, MobCorruptionDirector.nightCount(player));
    }

    // J119/J116: /horror creatures counts friends, remnants and corrupted mobs; clear takes those in its radius only,
    // none during a scripted scene, and reverts the mob rather than killing it; test mob revert reverts the player's mobs.
    @Test
    void creaturesListAndClearWithinRadius() {
        host.run("/horror test remnant");
        host.run("/horror test mob");
        host.run("/horror test rafa");
        CorruptedPlayer ghost = near(CorruptedPlayer.class, 40).get(0);
        Cow cow = near(Cow.class, 10).get(0);
        FriendEntity rafa = near(FriendEntity.class, 100).get(0);
        host.run("/horror creatures");
        assertTrue(heard("Rafa_07: 1 | Remnants: 1 | Corrupted mobs: 1 (night: 0)"), () -> "" + player.receivedMessages());
        host.run("/horror creatures clear 3");
        assertTrue(heard("Cleared creatures: 0 | Skipped for active scripted scenes: 0"), "nothing within 3");
        EscapeCorridor.state(player).stage = EscapeCorridorSavedData.Stage.RUNNING; // a scripted scene is on
        host.run("/horror creatures clear 100");
        EscapeCorridor.state(player).stage = EscapeCorridorSavedData.Stage.NONE;
        assertTrue(heard("Cleared creatures: 0 | Skipped for active scripted scenes: 3"), () -> "" + player.receivedMessages());
        assertFalse(ghost.isRemoved(), "kept during the scene");
        host.run("/horror creatures clear 100");
        assertTrue(heard("Cleared creatures: 3"), () -> "" + player.receivedMessages());
        assertTrue(ghost.isRemoved() && rafa.isRemoved(), "ghost and friend gone");
        assertFalse(cow.isRemoved() || MobCorruption.isCorrupted(cow), "cow kept, plain");
        host.run("/horror test mob");
        host.run("/horror test mob revert");
        assertTrue(heard("1 corrupted mob(s) reverting."));
    }

    // J44: in the outside dream Davi is a statue: no name tag, not pushable, not hurt.
    @Test
    void daviInTheOutsideDreamIsAStatue() {
        host.run("/horror test dream outside");
        host.run("tick 40");
        ServerLevel dream = host.player().serverLevel();
        List<FriendEntity> figures = dream.getEntitiesOfClass(FriendEntity.class, host.player().getBoundingBox().inflate(64), e -> !e.isRemoved());
        assertEquals(1, figures.size(), () -> "figures in " + dream.dimension().location());
        FriendEntity davi = figures.get(0);
        assertTrue(davi.isStatue() && davi.getCustomName() == null && !davi.isPushable(), "statue");
        assertTrue(LastSeen.DAVI.get().create(dream).isPushable(), "a Davi that is no statue is pushable");
        assertFalse(davi.hurt(dream.damageSources().mobAttack(host.player()), 5));
    }

    // J116 (J35): /horror test davilost has the friends chat the coordinates of the nearest abandoned house that still
    // holds unopened loot; a plundered one is not offered, and a farther house is.
    @Test
    void daviLostGivesTheCoordinatesOfAnUnopenedHouse() {
        StructureStart start = generated(level, "abandoned_wood_house", 0);
        var box = start.getBoundingBox();
        BlockPos center = box.getCenter();
        tp(center.getX(), player.getY(), center.getZ() + 20, 0); // next to the house: its chunks are loaded
        List<RandomizableContainer> loot = BlockPos.betweenClosedStream(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))
                .map(level::getBlockEntity).filter(be -> be instanceof RandomizableContainer).map(be -> (RandomizableContainer) be).toList();
        var table = loot.getFirst().getLootTable();
        loot.forEach(c -> c.setLootTable(null)); // plundered
        host.run("/horror test davilost");
        HorrorSavedData.Progress progress = HorrorSavedData.get(host.server()).player(player.getUUID());
        assertTrue(heard("Conversa do Davi perdido iniciada"), () -> "" + player.receivedMessages());
        assertFalse(box.isInside(new BlockPos(progress.houseX, center.getY(), progress.houseZ)), "a loaded house without loot is not offered");
        loot.getFirst().setLootTable(table);
        host.run("/horror test davilost");
        assertTrue(heard("Conversa do Davi perdido iniciada"), () -> "" + player.receivedMessages());
        host.run("tick 500");
        assertTrue(heard("x " + center.getX() + " z " + center.getZ()), () -> "" + player.receivedMessages());
    }
}
