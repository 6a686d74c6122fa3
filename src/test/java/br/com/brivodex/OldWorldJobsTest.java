package br.com.brivodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivodex.mind.MindRegistry;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.RedstoneSide;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J86-J105: the forgotten portal, the Old World's rules and content, block restorations, old structures and loot.
class OldWorldJobsTest extends HostTest {
    private static final String OLD = DreamDimension.OLD_WORLD_LEVEL.location().toString();
    // A bed on the grass east of the player: foot (3, 72, 0), head (4, 72, 0); its portal's fluid fills those two cells.
    private static final BlockPos FOOT = new BlockPos(3, 72, 0), HEAD = FOOT.east(), FRAME = FOOT.west();
    private static final ResourceLocation FOREIGN_ARMOR = ResourceLocation.fromNamespaceAndPath("last_seen", "foreign_armor_armor");
    private ServerLevel overworld, oldWorld;

    @BeforeEach
    void start() throws Exception {
        overworld = host.server().overworld();
        oldWorld = host.server().getLevel(DreamDimension.OLD_WORLD_LEVEL);
        host.player().getInventory().clearContent(); // the welcome note leaves the hand free
    }

    private ServerPlayer player() {
        return host.player();
    }

    private void run(String line) {
        host.run(line);
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static void bed(ServerLevel level, BlockPos foot) {
        var state = OldBlocks.OLD_WOOD_BED.get().defaultBlockState().setValue(BedBlock.FACING, Direction.EAST);
        level.setBlockAndUpdate(foot, state.setValue(BedBlock.PART, BedPart.FOOT));
        level.setBlockAndUpdate(foot.east(), state.setValue(BedBlock.PART, BedPart.HEAD));
    }

    private boolean heard(String text) {
        return player().receivedMessages().stream().map(Component::getString).anyMatch(m -> m.contains(text));
    }

    // The bed portal opened as a player does it: bed on the grass, activator in hand, right-click.
    private ForgottenPortalSavedData.Pair openPortal() {
        bed(overworld, FOOT);
        run("give last_seen:forgotten_fragment");
        run("useon " + at(FOOT) + " up");
        List<ForgottenPortalSavedData.Pair> pairs = ForgottenPortalSavedData.get(host.server()).all();
        assertEquals(1, pairs.size(), "portal pairs");
        return pairs.get(0);
    }

    private static boolean fluid(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).is(ForgottenPortalFluids.BLOCK.get());
    }

    // The fluid cells of the destination end (same axis X: anchor + (1..2, 1, 1)).
    private static BlockPos otherFluid(ForgottenPortalSavedData.Pair pair) {
        return pair.destinationCenter.offset(1, 1, 1);
    }

    // J86: the bed sinks, both ends get frame and dark fluid, the activator is used.
    @Test
    void bedPortalOpensHereAndInTheOldWorld() {
        ForgottenPortalSavedData.Pair pair = openPortal();
        assertTrue(fluid(overworld, FOOT) && fluid(overworld, HEAD), "fluid where the bed was");
        assertTrue(overworld.getBlockState(FRAME).is(OldBlocks.OLD_PORTAL_FRAME.get()), "frame around it");
        assertEquals(OLD, pair.destinationDimension);
        assertTrue(fluid(oldWorld, otherFluid(pair)) && fluid(oldWorld, otherFluid(pair).east()), "fluid in the Old World");
        assertFalse(player().getInventory().contains(new ItemStack(ForgotItems.ACTIVATOR.get())), "activator used");
        assertTrue(heard("The bed sinks"), "message");
    }

    // J86: a block beside the bed refuses the portal; bed and activator stay.
    @Test
    void bedPortalRefusedWhenTheAreaIsNotClear() {
        bed(overworld, FOOT);
        overworld.setBlockAndUpdate(FOOT.north(), Blocks.STONE.defaultBlockState());
        run("give last_seen:forgotten_fragment");
        run("useon " + at(FOOT) + " up");
        assertTrue(ForgottenPortalSavedData.get(host.server()).all().isEmpty(), "no pair");
        assertTrue(overworld.getBlockState(FOOT).is(OldBlocks.OLD_WOOD_BED.get()), "bed stays");
        assertTrue(player().getMainHandItem().is(ForgotItems.ACTIVATOR.get()), "activator kept");
        assertTrue(heard("needs a clear space"), "refusal");
    }

    // J87: standing in the fluid crosses over; the 50-tick cooldown keeps the arrival from bouncing back.
    @Test
    void portalTravelsBothWaysAfterTheCooldown() {
        ForgottenPortalSavedData.Pair pair = openPortal();
        run("tp " + FOOT.getX() + ".5 72 0.5");
        run("tick 1");
        assertEquals(DreamDimension.OLD_WORLD_LEVEL, player().level().dimension(), "crossed into the Old World");
        assertNotNull(ForgottenPortalSavedData.get(host.server()).traveler(pair, player().getUUID()), "origin recorded");
        BlockPos back = otherFluid(pair);
        run("tp " + back.getX() + ".5 " + back.getY() + " " + back.getZ() + ".5");
        run("tick 40");
        assertEquals(DreamDimension.OLD_WORLD_LEVEL, player().level().dimension(), "held by the cooldown");
        run("tick 12");
        assertEquals(Level.OVERWORLD, player().level().dimension(), "back after the cooldown");
        assertNull(ForgottenPortalSavedData.get(host.server()).traveler(pair, player().getUUID()), "origin cleared");
    }

    // J88: bare hands break nothing of it, nothing is placed in it; a pickaxe on the frame restores both sites and
    // drops a fragment.
    @Test
    void portalResistsHandsAndAPickaxeDismantlesIt() {
        ForgottenPortalSavedData.Pair pair = openPortal();
        run("break " + at(FRAME));
        run("break " + at(FOOT));
        run("break " + at(FRAME.below()));
        assertTrue(overworld.getBlockState(FRAME).is(OldBlocks.OLD_PORTAL_FRAME.get()) && fluid(overworld, FOOT), "portal intact");
        assertFalse(overworld.getBlockState(FRAME.below()).isAir(), "floor intact");
        run("give last_seen:old_cobblestone");
        run("useon " + at(HEAD.below()) + " up");
        assertTrue(fluid(overworld, HEAD), "nothing placed into it");
        player().getInventory().clearContent();
        run("give minecraft:iron_pickaxe");
        run("break " + at(FRAME));
        assertTrue(overworld.getBlockState(FOOT).is(OldBlocks.OLD_WOOD_BED.get()) && overworld.getBlockState(HEAD).is(OldBlocks.OLD_WOOD_BED.get()), "bed back");
        assertFalse(fluid(oldWorld, otherFluid(pair)), "Old World site restored");
        assertTrue(ForgottenPortalSavedData.get(host.server()).all().isEmpty(), "pair removed");
        assertEquals(1, overworld.getEntitiesOfClass(ItemEntity.class, new AABB(FRAME).inflate(1),
                e -> e.getItem().is(ForgotItems.FRAGMENT.get())).size(), "fragment dropped");
    }

    // J89: an empty bucket on the fluid takes a portal bucket stamped with the Overworld site; both ends are dismantled
    // at the tick's end.
    @Test
    void bucketTakesTheFluidStampedAndDismantlesThePortal() {
        ForgottenPortalSavedData.Pair pair = openPortal();
        run("give minecraft:bucket");
        run("tp " + FOOT.getX() + ".5 73 0.5");
        player().setXRot(90f);
        run("use");
        ItemStack bucket = player().getMainHandItem();
        assertTrue(bucket.is(ForgottenPortalFluids.BUCKET.get()), "held: " + bucket);
        CompoundTag stamp = bucket.get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals("minecraft:overworld", stamp.getString("SiteDim"));
        assertEquals(pair.sourceCenter.asLong(), stamp.getLong("Site"));
        run("tick 1");
        assertTrue(overworld.getBlockState(HEAD).is(OldBlocks.OLD_WOOD_BED.get()) && !fluid(oldWorld, otherFluid(pair)), "both ends restored");
        assertTrue(ForgottenPortalSavedData.get(host.server()).all().isEmpty(), "pair removed");
    }

    // J90/B3: a recovery whose origin offers no safe footing stays queued; at a later login with footing under the
    // origin it is applied there and cleared.
    @Test
    void recoveryStaysQueuedUntilThereIsFooting() throws Exception {
        ForgottenPortalSavedData data = ForgottenPortalSavedData.get(host.server());
        var pair = data.create("minecraft:overworld", new BlockPos(0, 71, 0), OLD, new BlockPos(0, 71, 0), Direction.Axis.X, List.of(), List.of());
        data.setTraveler(pair, player().getUUID(), new ForgottenPortalSavedData.TravelOrigin("minecraft:overworld", 40.5, 200, 40.5, 0F, 0F));
        data.queueRecoveries(pair);
        host.stop();
        host = HostLauncher.start(world);
        assertNotNull(ForgottenPortalSavedData.get(host.server()).recovery(player().getUUID()), "still queued");
        assertTrue(player().position().y < 100, "not sent into the air");
        host.server().overworld().setBlock(new BlockPos(40, 199, 40), Blocks.STONE.defaultBlockState(), 3);
        host.stop();
        host = HostLauncher.start(world);
        assertNull(ForgottenPortalSavedData.get(host.server()).recovery(player().getUUID()), "applied and cleared");
        assertEquals(new BlockPos(40, 200, 40), player().blockPosition(), "on the footing at the origin");
    }

    // J91: home is the stamped site, else the Overworld respawn point, else world spawn.
    @Test
    void sendHomePrefersSiteThenRespawnThenSpawn() {
        BlockPos site = new BlockPos(100, 71, 100), respawn = new BlockPos(-60, 72, 30);
        run("tp 0.5 72 0.5 " + OLD);
        assertTrue(ForgottenPortalSystem.sendToOverworld(player(), "minecraft:overworld", site));
        assertTrue(player().level().dimension() == Level.OVERWORLD && player().blockPosition().closerThan(site, 6), "at site: " + player().blockPosition());
        player().setRespawnPosition(Level.OVERWORLD, respawn, 0F, true, false);
        run("tp 0.5 72 0.5 " + OLD);
        assertTrue(ForgottenPortalSystem.sendToOverworld(player(), null, null));
        assertTrue(player().blockPosition().closerThan(respawn, 6), "at respawn: " + player().blockPosition());
        player().setRespawnPosition(Level.OVERWORLD, null, 0F, false, false);
        run("tp 0.5 72 0.5 " + OLD);
        assertTrue(ForgottenPortalSystem.sendToOverworld(player(), null, null));
        assertTrue(player().level().dimension() == Level.OVERWORLD && player().blockPosition().closerThan(overworld.getSharedSpawnPos(), 6),
                "at spawn: " + player().blockPosition());
    }

    // J92: classic mobs may join the Old World, others may not; after the ending no hostile joins, the mod's own still do.
    @Test
    void oldWorldLetsOnlyClassicMobsIn() {
        assertTrue(oldWorld.addFreshEntity(EntityType.COW.create(oldWorld)), "cow");
        assertTrue(oldWorld.addFreshEntity(EntityType.ZOMBIE.create(oldWorld)), "zombie");
        assertFalse(oldWorld.addFreshEntity(EntityType.VILLAGER.create(oldWorld)), "villager");
        assertTrue(overworld.addFreshEntity(EntityType.VILLAGER.create(overworld)), "villager in the Overworld");
        assertTrue(oldWorld.addFreshEntity(new Apparition(LastSeen.APPARITION.get(), oldWorld)), "Caedes");
        FinaleSavedData.get(host.server()).ended = true;
        assertFalse(oldWorld.addFreshEntity(EntityType.ZOMBIE.create(oldWorld)), "zombie after the ending");
        assertTrue(oldWorld.addFreshEntity(EntityType.PIG.create(oldWorld)), "pig after the ending");
    }

    // J93: an Old-World monster gets triple health (healed to it) and +30 % attack, once; Overworld ones only once the
    // Overworld is corrupted.
    @Test
    void oldWorldMonstersAreStrongerOnce() {
        Zombie zombie = EntityType.ZOMBIE.create(oldWorld);
        double health = zombie.getAttribute(Attributes.MAX_HEALTH).getBaseValue(), attack = zombie.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue();
        oldWorld.addFreshEntity(zombie);
        assertEquals(health * 3, zombie.getMaxHealth(), 1e-6);
        assertEquals(health * 3, zombie.getHealth(), 1e-6, "healed to the new maximum");
        assertEquals(attack * 1.3, zombie.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertFalse(OldWorldHostiles.apply(zombie), "a reload does not stack");
        assertEquals(health * 3, zombie.getMaxHealth(), 1e-6);
        Zombie plain = EntityType.ZOMBIE.create(overworld);
        overworld.addFreshEntity(plain);
        assertEquals(health, plain.getMaxHealth(), 1e-6, "Overworld zombie");
        FinaleSavedData.get(host.server()).corruption = true; // the Beta overworld (J85)
        Zombie beta = EntityType.ZOMBIE.create(overworld);
        overworld.addFreshEntity(beta);
        assertEquals(health * 3, beta.getMaxHealth(), 1e-6, "zombie in the corrupted Overworld");
    }

    // J94: an Old-World zombie drops the old feather instead of its loot, and keeps dropping the sword it picked up; a
    // cow drops old beef and leather; a minecart item turns into the old minecart.
    @Test
    void oldWorldDropsAreClassic() {
        Zombie zombie = EntityType.ZOMBIE.create(oldWorld);
        zombie.moveTo(5.5, 72, 5.5);
        oldWorld.addFreshEntity(zombie);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        zombie.setGuaranteedDrop(EquipmentSlot.MAINHAND);
        zombie.getRandom().setSeed(3); // first roll 2
        zombie.die(oldWorld.damageSources().source(DamageTypes.GENERIC));
        List<ItemStack> drops = oldWorld.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(2)).stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.size() == 2 && drops.stream().anyMatch(s -> s.is(OldClassicContent.FEATHER.get()) && s.getCount() == 2)
                && drops.stream().anyMatch(s -> s.is(Items.IRON_SWORD)), "feathers and the picked-up sword: " + drops);
        var cow = EntityType.COW.create(oldWorld); // test data: entities/cow drops beef and leather
        cow.moveTo(-5.5, 72, 5.5);
        oldWorld.addFreshEntity(cow);
        cow.die(oldWorld.damageSources().source(DamageTypes.GENERIC));
        List<ItemStack> meat = oldWorld.getEntitiesOfClass(ItemEntity.class, cow.getBoundingBox().inflate(2)).stream().map(ItemEntity::getItem).toList();
        assertTrue(meat.size() == 2 && meat.stream().anyMatch(s -> s.is(OldItems.RAW_BEEF.get()))
                && meat.stream().anyMatch(s -> s.is(OldClassicContent.LEATHER.get())), "old beef and leather: " + meat);
        ItemEntity cart = new ItemEntity(oldWorld, 8, 72, 8, new ItemStack(Items.TNT_MINECART));
        oldWorld.addFreshEntity(cart);
        assertTrue(cart.getItem().is(OldClassicContent.MINECART.get()), "minecart swapped");
    }

    // J95: in the Old World a vanilla pickaxe digs nothing and a vanilla sword's hit does no harm, each saying so; the
    // mod's own pickaxe digs and its own sword hurts.
    @Test
    void foreignToolsAreUselessInTheOldWorld() {
        run("tp 0.5 72 0.5 " + OLD);
        String useless = Component.translatable("message.last_seen.tool_useless").getString();
        BlockPos ground = new BlockPos(2, 71, 0);
        var before = oldWorld.getBlockState(ground);
        run("give minecraft:iron_pickaxe");
        run("break " + at(ground));
        assertSame(before, oldWorld.getBlockState(ground), "vanilla pickaxe dug");
        assertTrue(heard(useless), "notice");
        player().getInventory().clearContent();
        run("give last_seen:old_iron_pickaxe");
        run("break " + at(ground));
        assertTrue(oldWorld.getBlockState(ground).isAir(), "own pickaxe dug");
        run("tick 40"); // the notice shows at most once in 40 ticks
        var cow = EntityType.COW.create(oldWorld);
        cow.moveTo(-1.5, 72, 0.5);
        oldWorld.addFreshEntity(cow);
        player().getInventory().clearContent();
        run("give minecraft:iron_sword");
        run("attack " + cow.getId());
        assertEquals(cow.getMaxHealth(), cow.getHealth(), "vanilla sword hurt");
        assertEquals(2, player().receivedMessages().stream().filter(m -> m.getString().contains(useless)).count(), "notice");
        player().getInventory().clearContent();
        run("give last_seen:old_iron_sword");
        run("attack " + cow.getId());
        assertTrue(cow.getHealth() < cow.getMaxHealth(), "own sword hurt");
    }

    // J95: worn vanilla armour is cancelled out in the Old World, with a notice; leaving clears the cancel.
    @Test
    void foreignArmourGivesNothingInTheOldWorld() {
        run("tp 0.5 72 0.5 " + OLD);
        ItemStack helmet = new ItemStack(Items.IRON_HELMET);
        double[] armor = {0};
        helmet.forEachModifier(EquipmentSlot.HEAD, (a, m) -> { if (a.equals(Attributes.ARMOR)) armor[0] += m.amount(); });
        player().setItemSlot(EquipmentSlot.HEAD, helmet);
        run("tick 1");
        var modifier = player().getAttribute(Attributes.ARMOR).getModifier(FOREIGN_ARMOR);
        assertTrue(armor[0] > 0 && modifier != null && modifier.amount() == -armor[0], "armour cancelled: " + modifier);
        assertTrue(heard(Component.translatable("message.last_seen.armor_paper").getString()), "notice");
        run("tp 0.5 72 0.5 minecraft:overworld");
        run("tick 1");
        assertNull(player().getAttribute(Attributes.ARMOR).getModifier(FOREIGN_ARMOR), "cleared outside");
    }

    // J96: at night an Old-World bed refuses sleep; with the activator in hand the click opens the way back instead.
    @Test
    void oldWorldBedRefusesSleepButTakesTheActivator() {
        run("tp 0.5 72 0.5 " + OLD);
        overworld.setDayTime(18000);
        bed(oldWorld, FOOT);
        run("sleep " + at(FOOT));
        assertTrue(heard(OldBedGuard.MESSAGE), "refusal");
        assertFalse(player().isSleeping(), "not asleep");
        run("give last_seen:forgotten_fragment");
        run("useon " + at(FOOT) + " up");
        List<ForgottenPortalSavedData.Pair> pairs = ForgottenPortalSavedData.get(host.server()).all();
        assertTrue(pairs.size() == 1 && pairs.get(0).sourceDimension.equals(OLD) && fluid(oldWorld, FOOT), "portal home opened");
    }

    // J96: peaceful is raised to Normal with someone in the Old World, to Hard once sanity is below 40.
    @Test
    void peacefulIsRaisedInTheOldWorld() {
        host.server().setDifficulty(Difficulty.PEACEFUL, true);
        run("tick 20");
        assertEquals(Difficulty.PEACEFUL, host.server().getWorldData().getDifficulty(), "Overworld only");
        run("tp 0.5 72 0.5 " + OLD);
        run("tick 20");
        assertEquals(Difficulty.NORMAL, host.server().getWorldData().getDifficulty());
        host.server().setDifficulty(Difficulty.PEACEFUL, true);
        run("/mind sanity 30");
        run("tick 20");
        assertEquals(Difficulty.HARD, host.server().getWorldData().getDifficulty());
    }

    // J97: the old sapling turns into oak outside the Old World and stays old inside it.
    @Test
    void oldSaplingIsOakOutsideTheOldWorld() {
        run("give last_seen:old_sapling 2");
        run("useon 3 71 3 up");
        assertTrue(overworld.getBlockState(new BlockPos(3, 72, 3)).is(Blocks.OAK_SAPLING), "" + overworld.getBlockState(new BlockPos(3, 72, 3)));
        run("tp 0.5 72 0.5 " + OLD);
        run("useon 3 71 3 up");
        assertTrue(oldWorld.getBlockState(new BlockPos(3, 72, 3)).is(OldBlocks.OLD_SAPLING.get()), "" + oldWorld.getBlockState(new BlockPos(3, 72, 3)));
    }

    // J97: in the Old World bone meal grows the old sapling into a tree of old logs and leaves, rooted in old dirt.
    @Test
    void boneMealGrowsAnOldTreeInTheOldWorld() {
        run("tp 0.5 72 0.5 " + OLD);
        BlockPos sapling = new BlockPos(3, 72, 3);
        run("give last_seen:old_sapling");
        run("useon 3 71 3 up");
        run("give last_seen:old_dye_white 64"); // the old bone meal
        for (int i = 0; i < 64 && oldWorld.getBlockState(sapling).is(OldBlocks.OLD_SAPLING.get()); i++) run("useon " + at(sapling) + " up");
        assertTrue(oldWorld.getBlockState(sapling).is(OldBlocks.OLD_LOG.get()), "trunk: " + oldWorld.getBlockState(sapling));
        assertTrue(oldWorld.getBlockState(sapling.below()).is(OldBlocks.OLD_DIRT.get()), "ground: " + oldWorld.getBlockState(sapling.below()));
        assertTrue(BlockPos.betweenClosedStream(sapling.offset(-2, 1, -2), sapling.offset(2, 7, 2))
                .anyMatch(p -> oldWorld.getBlockState(p).is(OldBlocks.OLD_LEAVES.get())), "leaves");
    }

    // J97: old redstone wire laid beside old wire joins it, and the other wire joins back; beside stone it does not.
    @Test
    void oldRedstoneWireJoinsOldWire() {
        BlockPos first = new BlockPos(3, 72, 3), second = first.west();
        overworld.setBlockAndUpdate(first.east(), Blocks.STONE.defaultBlockState());
        run("give last_seen:old_redstone_dust 2");
        run("useon " + at(first.below()) + " up");
        run("useon " + at(second.below()) + " up");
        assertEquals(RedstoneSide.SIDE, overworld.getBlockState(second).getValue(RedStoneWireBlock.EAST), "placed beside wire");
        assertEquals(RedstoneSide.SIDE, overworld.getBlockState(first).getValue(RedStoneWireBlock.WEST), "wire joined back");
        assertEquals(RedstoneSide.NONE, overworld.getBlockState(first).getValue(RedStoneWireBlock.EAST), "beside stone");
    }

    // J97: old coal and charcoal burn 1600 ticks, old planks and logs 300, the old stick 100; other items are left alone.
    @Test
    void oldFuelsBurnInFurnaces() {
        var smelting = RecipeType.SMELTING;
        assertEquals(1600, new ItemStack(OldItems.COAL.get()).getBurnTime(smelting));
        assertEquals(1600, new ItemStack(OldClassicContent.CHARCOAL.get()).getBurnTime(smelting));
        assertEquals(300, new ItemStack(OldBlocks.OLD_LOG.get()).getBurnTime(smelting));
        assertEquals(100, new ItemStack(OldItems.STICK.get()).getBurnTime(smelting));
        assertEquals(0, new ItemStack(Items.BREAD).getBurnTime(smelting));
    }

    // J98: a chest Caedes digs through vanishes; 100 ticks after he is gone it comes back with its contents and a
    // reverse break sound.
    @Test
    void caedesDugBlocksReturnAfterHeLeaves() {
        BlockPos pos = new BlockPos(6, 72, 6);
        overworld.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        ((ChestBlockEntity) overworld.getBlockEntity(pos)).setItem(0, new ItemStack(Items.BREAD, 3));
        Apparition caedes = new Apparition(LastSeen.APPARITION.get(), overworld);
        caedes.moveTo(8.5, 72, 6.5); // kept out of the level's tick, so only the test removes him
        CaedesMiner miner = new CaedesMiner();
        assertTrue(miner.begin(overworld, pos));
        for (int i = 0; i < 60 && !miner.tick(caedes, overworld); i++) { }
        assertTrue(overworld.getBlockState(pos).isAir(), "dug");
        run("tick 150");
        assertTrue(overworld.getBlockState(pos).isAir(), "waits while he is around");
        caedes.discard();
        run("tick 95");
        assertTrue(overworld.getBlockState(pos).isAir(), "not before 100 ticks");
        String heard = DataJobsTest.captured(() -> run("tick 10"));
        assertTrue(heard.contains("last_seen:reverse.wood"), "reverse break sound");
        assertTrue(overworld.getBlockEntity(pos) instanceof ChestBlockEntity chest && chest.getItem(0).is(Items.BREAD)
                && chest.getItem(0).getCount() == 3, "chest back with its bread");
    }

    // J99: a swapped ore returns 3600 ticks later, but not while a player stands within 8 blocks.
    @Test
    void swappedOreReturnsOnceNobodyIsNear() {
        BlockPos ore = new BlockPos(4, 72, 0);
        var original = OldBlocks.OLD_COAL_ORE.get().defaultBlockState();
        BlockRestorations.get(host.server()).temporaryOre(overworld, ore, original, OldBlocks.OLD_STONE.get().defaultBlockState());
        overworld.setBlockAndUpdate(ore, OldBlocks.OLD_STONE.get().defaultBlockState());
        run("tick 3610");
        assertTrue(overworld.getBlockState(ore).is(OldBlocks.OLD_STONE.get()), "held while the player is near");
        run("tp 40.5 72 0.5");
        run("tick 25");
        assertSame(original, overworld.getBlockState(ore), "ore back");
    }

    // Generates the structure at a chunk and places its pieces whole, as chunk generation would; the box, or null.
    private BoundingBox generate(ServerLevel level, String id, int cx, int cz) {
        var structure = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.fromNamespaceAndPath("last_seen", id));
        var generator = level.getChunkSource().getGenerator();
        var chunk = new ChunkPos(cx, cz);
        var start = structure.generate(level.registryAccess(), generator, generator.getBiomeSource(), level.getChunkSource().randomState(),
                host.server().getStructureManager(), 0L, chunk, 0, level, b -> true);
        if (!start.isValid()) return null;
        var box = start.getBoundingBox();
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++)
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                if (x == cx && z == cz) level.getChunk(x, z).setStartForStructure(structure, start);
                level.getChunk(x, z).addReferenceForStructure(structure, chunk.toLong());
            }
        start.getPieces().forEach(piece -> piece.postProcess(level, level.structureManager(), generator, RandomSource.create(7), piece.getBoundingBox(), chunk, box.getCenter()));
        return box;
    }

    private static List<RandomizableContainerBlockEntity> containers(ServerLevel level, BoundingBox box) {
        return BlockPos.betweenClosedStream(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))
                .map(level::getBlockEntity).filter(be -> be instanceof RandomizableContainerBlockEntity)
                .map(be -> (RandomizableContainerBlockEntity) be).toList();
    }

    // J100: an abandoned house is placed with the growth on its site cleared and its chest and barrel set to the
    // abandoned-base table.
    @Test
    void abandonedHouseClearsGrowthAndGetsItsLoot() {
        BlockPos tree = new BlockPos(100, 72, 100); // inside the footprint around chunk (6, 6)'s centre (104, 104)
        overworld.setBlockAndUpdate(tree, OldBlocks.OLD_LOG.get().defaultBlockState());
        BoundingBox house = generate(overworld, "abandoned_wood_house", 6, 6);
        assertNotNull(house, "house generated");
        List<RandomizableContainerBlockEntity> found = containers(overworld, house);
        assertEquals(2, found.size(), "chest and barrel");
        found.forEach(c -> assertEquals(ResourceLocation.fromNamespaceAndPath("last_seen", "chests/abandoned_base"), c.getLootTable().location(), "loot table"));
        assertTrue(overworld.getBlockState(tree).isAir(), "log cleared");
    }

    // Issue 10 (1, 2): a new chunk the houses' placement picks gets its abandoned house, containers on the abandoned-base
    // table; the start, its references and the blocks are kept when the world is reopened.
    @Test
    void pickedChunkGetsItsAbandonedHouseKeptOverAReopen() throws Exception {
        var start = generated(overworld, "abandoned_wood_house", 0);
        host.stop();
        host = HostLauncher.start(world);
        overworld = host.server().overworld();
        List<RandomizableContainerBlockEntity> found = containers(overworld, start.getBoundingBox());
        assertEquals(2, found.size(), "chest and barrel");
        found.forEach(c -> assertEquals(ResourceLocation.fromNamespaceAndPath("last_seen", "chests/abandoned_base"), c.getLootTable().location(), "loot table"));
        assertTrue(ProgressionPhases.insideModHouse(overworld, found.getFirst().getBlockPos()), "its start found again");
    }

    // J101: locate mine starts a background scan; it finds the mine, and its shed is saved and shown; the mine and its gate
    // stand there.
    @Test
    void locateMineSearchesInTheBackgroundAndSavesTheVerdict() throws InterruptedException {
        run("/horror locate mine"); // "searching in the background", unless the worker thread has already finished
        FinaleSavedData data = FinaleSavedData.get(host.server());
        for (int i = 0; i < 100 && !data.mineSearched; i++) {
            Thread.sleep(50);
            DaviMine.nearest(oldWorld, oldWorld.getSharedSpawnPos());
        }
        assertTrue(data.mineSearched && data.mineShed != null, "verdict saved: the mine on the flat Old World");
        StructureStart mine = DaviMine.startAt(oldWorld, data.mineShed);
        assertNotNull(mine, "the mine stands at its shed");
        BlockPos gate = AbandonedHouseStructure.gateOf(mine);
        assertTrue(oldWorld.getBlockState(gate).isAir() && oldWorld.getBlockState(gate.below()).is(OldBlocks.OLD_STONE.get()), "its gate stands");
        run("/horror locate mine");
        assertTrue(heard("shed: " + at(data.mineShed) + " - 6 levels down"), "saved verdict answered: " + player().receivedMessages());
    }

    private List<ItemStack> openChest(ServerLevel level, String table) {
        BlockPos pos = new BlockPos(5, 72, 5);
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(table)), 11L);
        run("useon " + at(pos) + " up");
        return IntStream.range(0, chest.getContainerSize()).mapToObj(chest::getItem).filter(s -> !s.isEmpty()).toList();
    }

    // J103/J104: a dungeon chest gets calming pills outside the Old World; inside it rolls the old dungeon table
    // instead, and a mineshaft chest gets no pills.
    @Test
    void dungeonChestGetsPillsOutsideAndOldLootInside() {
        List<ItemStack> here = openChest(overworld, "minecraft:chests/simple_dungeon"); // no vanilla tables: only what the mod adds
        assertTrue(here.size() == 1 && here.get(0).is(MindRegistry.CALMING_PILLS.get()) && here.get(0).getCount() == 1, "pills: " + here);
        run("tp 0.5 72 0.5 " + OLD);
        List<ItemStack> old = openChest(oldWorld, "minecraft:chests/simple_dungeon");
        assertFalse(old.isEmpty(), "old dungeon loot");
        assertTrue(old.stream().allMatch(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace().equals("last_seen")
                && !s.is(MindRegistry.CALMING_PILLS.get())), "old items only: " + old);
        assertTrue(openChest(oldWorld, "minecraft:chests/abandoned_mineshaft").stream().noneMatch(s -> s.is(MindRegistry.CALMING_PILLS.get())),
                "no pills in an Old-World mineshaft");
    }

    // J105: seeded real rolls of chests/abandoned_base, opened for the player, give the fragment at 20 % in a generated house's
    // chest (5 % carrying a fragment; paid once per house) and at 6 % in a chest outside any structure (1 % carrying the activator).
    @Test
    void fragmentComesFromRealRollsOfTheAbandonedBaseTable() {
        var house = containers(overworld, generated(overworld, "abandoned_wood_house", 0).getBoundingBox())
                .stream().filter(c -> c instanceof ChestBlockEntity).findFirst().orElseThrow();
        BlockPos away = new BlockPos(256, 72, 256); // chunk (16, 16): the houses' spread starts none 12 or more chunks into a region
        overworld.setBlockAndUpdate(away, Blocks.CHEST.defaultBlockState());
        var outside = (ChestBlockEntity) overworld.getBlockEntity(away);
        assertFragments(house, 140, 270, "20 % in the house");
        assertFragments(outside, 25, 100, "6 % outside");
        run("give last_seen:forgotten_fragment");
        assertFragments(outside, 1, 24, "1 % outside carrying the activator");
        assertFragments(house, 140, 270, "the activator counts outside only");
        run("give last_seen:forgot_fragment");
        assertFragments(house, 20, 90, "5 % in the house carrying a fragment");
    }

    // Opens the chest for the player on 1000 seeded rolls of the abandoned-base table and counts the fragments; a house paid
    // by a hit must pay nothing on the next roll, and is then released so that the next hit counts.
    private void assertFragments(RandomizableContainerBlockEntity chest, int min, int max, String rule) {
        Random seeds = new Random(105);
        String key = FragmentStructureData.structureKey(overworld, chest.getBlockPos());
        int hits = 0;
        for (int i = 0; i < 1000; i++) {
            if (!rollsFragment(chest, seeds.nextLong())) continue;
            hits++;
            if (key == null) continue;
            assertFalse(rollsFragment(chest, seeds.nextLong()), "paid once per house");
            FragmentStructureData.get(host.server()).release(key);
        }
        assertTrue(hits >= min && hits <= max, rule + ": " + hits + " in 1000");
    }

    private boolean rollsFragment(RandomizableContainerBlockEntity chest, long seed) {
        chest.clearContent();
        chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("last_seen", "chests/abandoned_base")), seed);
        chest.unpackLootTable(player());
        return chest.countItem(ForgotItems.FRAGMENT.get()) > 0;
    }
}
