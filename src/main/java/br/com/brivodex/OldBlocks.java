/*
 * Registers the "last_seen" blocks, block items, block entity types and main creative tab through
 * NeoForge deferred registers, along with an eagerly registered block set type and wood type for
 * the old door and signs. Static field initializers and the closing static block run in textual
 * order at class load and queue suppliers; those suppliers run later, when register(bus) has
 * attached each register and the registry events fire. Cross-references such as stairs reading the
 * planks state or block entity types binding their block are therefore resolved inside suppliers,
 * not at field initialization. isOldWorld gives other code a dimension check that works for both
 * live server levels and generation-time accessors.
 */
package br.com.brivodex;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.item.BedItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.DetectorRailBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PoweredRailBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static-only holder; every public field is a deferred handle whose get() yields the registered
 * object once registration has happened.
 */
public final class OldBlocks {
    /**
     * All four registers share the "last_seen" namespace, so a name such as "old_stone" becomes
     * the id last_seen:old_stone in its registry.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("last_seen");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("last_seen");
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            "last_seen"
    );
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            "last_seen"
    );

    /**
     * Registered directly at class initialization rather than through a deferred register, so it
     * exists before any door or wood type supplier needs it. Door open and close sounds come from
     * LastSeenSounds; trapdoor, pressure plate and button sounds reuse the vanilla wooden ones.
     */
    public static final BlockSetType OLD_DOOR_SET = BlockSetType.register(new BlockSetType(
            "last_seen_old_wood",
            true,
            true,
            true,
            BlockSetType.PressurePlateSensitivity.EVERYTHING,
            LastSeenSounds.ALPHA_WOOD,
            LastSeenSounds.ALPHA_DOOR_CLOSE_EVENT,
            LastSeenSounds.ALPHA_DOOR_OPEN_EVENT,
            SoundEvents.WOODEN_TRAPDOOR_CLOSE,
            SoundEvents.WOODEN_TRAPDOOR_OPEN,
            SoundEvents.WOODEN_PRESSURE_PLATE_CLICK_OFF,
            SoundEvents.WOODEN_PRESSURE_PLATE_CLICK_ON,
            SoundEvents.WOODEN_BUTTON_CLICK_OFF,
            SoundEvents.WOODEN_BUTTON_CLICK_ON
    ));

    /**
     * Must stay below OLD_DOOR_SET because static initializers run top to bottom and this
     * constructor reads that field. The namespaced name "last_seen:old" keeps this wood type
     * distinct from vanilla ones.
     */
    public static final WoodType OLD_WOOD_TYPE = WoodType.register(new WoodType(
            "last_seen:old",
            OLD_DOOR_SET,
            LastSeenSounds.ALPHA_WOOD,
            SoundType.HANGING_SIGN,
            SoundEvents.FENCE_GATE_CLOSE,
            SoundEvents.FENCE_GATE_OPEN
    ));

    /**
     * Standing and wall variants share one property set; both still need to be added to the
     * vanilla sign block entity type, which happens in register(bus).
     */
    public static final DeferredBlock<StandingSignBlock> OLD_SIGN = BLOCKS.register(
            "old_sign",
            () -> new StandingSignBlock(
                    OLD_WOOD_TYPE,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .forceSolidOn()
                            .noCollission()
                            .strength(1.0F)
                            .ignitedByLava()
            )
    );
    public static final DeferredBlock<WallSignBlock> OLD_WALL_SIGN = BLOCKS.register(
            "old_wall_sign",
            () -> new WallSignBlock(
                    OLD_WOOD_TYPE,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .forceSolidOn()
                            .noCollission()
                            .strength(1.0F)
                            .ignitedByLava()
            )
    );
    /**
     * A single-argument strength sets hardness and blast resistance to the same value, here 0.6
     * for both.
     */
    public static final DeferredBlock<Block> OLD_GRASS = BLOCKS.register(
            "old_grass",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GRASS)
                    .strength(0.6F)
                    .sound(LastSeenSounds.ALPHA_GRASS))
    );
    public static final DeferredBlock<Block> OLD_DIRT = BLOCKS.register(
            "old_dirt",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DIRT)
                    .strength(0.5F)
                    .sound(LastSeenSounds.ALPHA_GRAVEL))
    );
    /**
     * strength(1.5F, 6.0F) means hardness 1.5 and resistance 6.0; requiresCorrectToolForDrops
     * makes the block drop nothing when broken without a suitable tool.
     */
    public static final DeferredBlock<Block> OLD_STONE = BLOCKS.register(
            "old_stone",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(1.5F, 6.0F)
                    .sound(LastSeenSounds.ALPHA_STONE)
                    .requiresCorrectToolForDrops())
    );
    public static final DeferredBlock<Block> OLD_COBBLESTONE = BLOCKS.register(
            "old_cobblestone",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F, 6.0F)
                    .sound(LastSeenSounds.ALPHA_STONE)
                    .requiresCorrectToolForDrops())
    );
    /**
     * The constructor reference is used as the supplier, so DreamPortalFrameBlock supplies its own
     * properties.
     */
    public static final DeferredBlock<DreamPortalFrameBlock> OLD_PORTAL_FRAME = BLOCKS.register(
            "old_portal_frame",
            DreamPortalFrameBlock::new
    );
    /**
     * Falls like vanilla sand; the ColorRGBA argument is the colour ColoredFallingBlock is given,
     * kept apart from the map colour.
     */
    public static final DeferredBlock<ColoredFallingBlock> OLD_SAND = BLOCKS.register(
            "old_sand",
            () -> new ColoredFallingBlock(new ColorRGBA(14406560), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .strength(0.5F)
                    .sound(LastSeenSounds.ALPHA_SAND))
    );
    public static final DeferredBlock<ColoredFallingBlock> OLD_GRAVEL = BLOCKS.register(
            "old_gravel",
            () -> new ColoredFallingBlock(new ColorRGBA(10658436), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(0.6F)
                    .sound(LastSeenSounds.ALPHA_GRAVEL))
    );

    /**
     * Each ore goes through ore(), so every one gets hardness 3.0 and, from that helper,
     * resistance 3.0 as well; for example ore("old_coal_ore", STONE, 3.0F) becomes strength(3.0F,
     * 3.0F) with stone sounds and tool-gated drops.
     */
    public static final DeferredBlock<Block> OLD_COAL_ORE = ore("old_coal_ore", MapColor.STONE, 3.0F);
    public static final DeferredBlock<Block> OLD_IRON_ORE = ore("old_iron_ore", MapColor.STONE, 3.0F);
    public static final DeferredBlock<Block> OLD_GOLD_ORE = ore("old_gold_ore", MapColor.STONE, 3.0F);
    public static final DeferredBlock<Block> OLD_DIAMOND_ORE = ore("old_diamond_ore", MapColor.STONE, 3.0F);
    public static final DeferredBlock<Block> OLD_LAPIS_ORE = ore("old_lapis_ore", MapColor.STONE, 3.0F);
    public static final DeferredBlock<Block> OLD_REDSTONE_ORE = ore("old_redstone_ore", MapColor.STONE, 3.0F);
    public static final DeferredBlock<Block> OLD_EMERALD_ORE = ore("old_emerald_ore", MapColor.STONE, 3.0F);

    public static final DeferredBlock<Block> OLD_PLANKS = BLOCKS.register(
            "old_planks",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0F, 3.0F)
                    .sound(LastSeenSounds.ALPHA_WOOD))
    );
    /**
     * Declared as LeavesBlock but built as DreamLeavesBlock; randomTicks is needed for the block
     * to receive random ticks at all, and noOcclusion stops it from hiding neighbouring faces.
     */
    public static final DeferredBlock<LeavesBlock> OLD_LEAVES = BLOCKS.register(
            "old_leaves",
            () -> new DreamLeavesBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .strength(0.2F)
                    .randomTicks()
                    .sound(LastSeenSounds.ALPHA_GRASS)
                    .noOcclusion())
    );
    public static final DeferredBlock<RotatedPillarBlock> OLD_LOG = BLOCKS.register(
            "old_log",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0F)
                    .sound(LastSeenSounds.ALPHA_WOOD))
    );
    /**
     * OLD_PLANKS.get() sits inside the supplier so it is read during block registration, where the
     * planks, registered earlier in this class, already exist; reading it at field initialization
     * would fail because nothing is registered yet.
     */
    public static final DeferredBlock<StairBlock> OLD_WOOD_STAIRS = BLOCKS.register(
            "old_wood_stairs",
            () -> new StairBlock(OLD_PLANKS.get().defaultBlockState(), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0F, 3.0F)
                    .sound(LastSeenSounds.ALPHA_WOOD))
    );
    /**
     * Uses the cobblestone default state as the base state and copies cobblestone's hardness,
     * resistance and tool requirement.
     */
    public static final DeferredBlock<StairBlock> OLD_COBBLESTONE_STAIRS = BLOCKS.register(
            "old_cobblestone_stairs",
            () -> new StairBlock(OLD_COBBLESTONE.get().defaultBlockState(), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F, 6.0F)
                    .sound(LastSeenSounds.ALPHA_STONE)
                    .requiresCorrectToolForDrops())
    );
    /**
     * PushReaction.DESTROY makes a piston break the ladder instead of moving it.
     */
    public static final DeferredBlock<LadderBlock> OLD_LADDER = BLOCKS.register(
            "old_ladder",
            () -> new LadderBlock(BlockBehaviour.Properties.of()
                    .strength(0.4F)
                    .sound(LastSeenSounds.ALPHA_WOOD)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY))
    );
    /**
     * OLD_DOOR_SET supplies the door's open and close sounds and whether it can be opened by hand.
     */
    public static final DeferredBlock<DoorBlock> OLD_HOUSE_DOOR = BLOCKS.register(
            "old_house_door",
            () -> new DoorBlock(OLD_DOOR_SET, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(3.0F)
                    .sound(LastSeenSounds.ALPHA_WOOD)
                    .noOcclusion())
    );
    public static final DeferredBlock<CraftingTableBlock> OLD_CRAFTING_TABLE = BLOCKS.register(
            "old_crafting_table",
            () -> new DreamCraftingTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(LastSeenSounds.ALPHA_WOOD))
    );
    public static final DeferredBlock<TransparentBlock> OLD_GLASS = BLOCKS.register(
            "old_glass",
            () -> new TransparentBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(0.3F)
                    .sound(LastSeenSounds.ALPHA_GLASS)
                    .noOcclusion())
    );
    public static final DeferredBlock<FurnaceBlock> OLD_FURNACE = BLOCKS.register(
            "old_furnace",
            () -> new DreamFurnaceBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(3.5F)
                    .sound(LastSeenSounds.ALPHA_STONE)
                    .requiresCorrectToolForDrops())
    );
    /**
     * The block entity type is bound to OLD_FURNACE.get(), so only that block may host
     * DreamFurnaceBlockEntity; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DreamFurnaceBlockEntity>> OLD_FURNACE_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "old_furnace",
                    () -> BlockEntityType.Builder.of(DreamFurnaceBlockEntity::new, OLD_FURNACE.get()).build(null)
            );
    /**
     * Built with DyeColor.BROWN; its item is registered separately as a BedItem in the static
     * block rather than through item().
     */
    public static final DeferredBlock<BedBlock> OLD_WOOD_BED = BLOCKS.register(
            "old_wood_bed",
            () -> new OldWoodBedBlock(DyeColor.BROWN, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(0.2F)
                    .sound(LastSeenSounds.ALPHA_WOOD)
                    .noOcclusion())
    );
    /**
     * One block per DyeColor, stored in an EnumMap, so iteration (tab contents and item
     * registration) follows DyeColor declaration order.
     */
    public static final Map<DyeColor, DeferredBlock<Block>> OLD_WOOL = woolBlocks();
    /**
     * noCollission plus instabreak lets players walk through and break the sapling at once;
     * randomTicks is what drives any growth logic in OldSaplingBlock.
     */
    public static final DeferredBlock<OldSaplingBlock> OLD_SAPLING = BLOCKS.register(
            "old_sapling",
            () -> new OldSaplingBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .noCollission()
                    .randomTicks()
                    .instabreak()
                    .sound(LastSeenSounds.ALPHA_GRASS)
                    .pushReaction(PushReaction.DESTROY))
    );
    /**
     * replaceable lets placing another block overwrite it, and OffsetType.XYZ shifts each
     * instance's model by a position-based offset so patches do not look grid-aligned.
     */
    public static final DeferredBlock<OldShortGrassBlock> OLD_SHORT_GRASS = BLOCKS.register(
            "old_short_grass",
            () -> new OldShortGrassBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GRASS)
                    .replaceable()
                    .noCollission()
                    .instabreak()
                    .sound(LastSeenSounds.ALPHA_GRASS)
                    .ignitedByLava()
                    .offsetType(BlockBehaviour.OffsetType.XYZ)
                    .pushReaction(PushReaction.DESTROY))
    );
    /**
     * The light level lambda returns 14 for every state. Standing and wall torches are separate
     * blocks joined by the single OLD_TORCH_ITEM below.
     */
    public static final DeferredBlock<TorchBlock> OLD_TORCH = BLOCKS.register(
            "old_torch",
            () -> new TorchBlock(ParticleTypes.FLAME, BlockBehaviour.Properties.of()
                    .noCollission()
                    .instabreak()
                    .lightLevel(state -> 14)
                    .sound(LastSeenSounds.ALPHA_WOOD)
                    .pushReaction(PushReaction.DESTROY))
    );
    public static final DeferredBlock<WallTorchBlock> OLD_WALL_TORCH = BLOCKS.register(
            "old_wall_torch",
            () -> new WallTorchBlock(ParticleTypes.FLAME, BlockBehaviour.Properties.of()
                    .noCollission()
                    .instabreak()
                    .lightLevel(state -> 14)
                    .sound(LastSeenSounds.ALPHA_WOOD)
                    .pushReaction(PushReaction.DESTROY))
    );
    /**
     * The three rails share hit-through collision, 0.7 strength and stone sounds; only the block
     * class differs.
     */
    public static final DeferredBlock<RailBlock> OLD_RAIL = BLOCKS.register(
            "old_rail",
            () -> new RailBlock(BlockBehaviour.Properties.of()
                    .noCollission()
                    .strength(0.7F)
                    .sound(LastSeenSounds.ALPHA_STONE))
    );
    public static final DeferredBlock<PoweredRailBlock> OLD_POWERED_RAIL = BLOCKS.register(
            "old_powered_rail",
            () -> new PoweredRailBlock(BlockBehaviour.Properties.of()
                    .noCollission()
                    .strength(0.7F)
                    .sound(LastSeenSounds.ALPHA_STONE), true)
    );
    public static final DeferredBlock<DetectorRailBlock> OLD_DETECTOR_RAIL = BLOCKS.register(
            "old_detector_rail",
            () -> new DetectorRailBlock(BlockBehaviour.Properties.of()
                    .noCollission()
                    .strength(0.7F)
                    .sound(LastSeenSounds.ALPHA_STONE))
    );
    public static final DeferredBlock<RedStoneWireBlock> OLD_REDSTONE_WIRE = BLOCKS.register(
            "old_redstone_wire",
            () -> new OldRedstoneWireBlock(BlockBehaviour.Properties.of()
                    .noCollission()
                    .instabreak()
                    .sound(LastSeenSounds.ALPHA_STONE)
                    .pushReaction(PushReaction.DESTROY))
    );
    public static final DeferredBlock<OldChestBlock> OLD_CHEST = BLOCKS.register(
            "old_chest",
            () -> new OldChestBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(LastSeenSounds.ALPHA_WOOD))
    );
    /**
     * Like the furnace entity, bound to a single block through a supplier so OLD_CHEST.get()
     * resolves only after blocks are registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OldChestBlockEntity>> OLD_CHEST_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "old_chest",
                    () -> BlockEntityType.Builder.of(OldChestBlockEntity::new, OLD_CHEST.get()).build(null)
            );
    public static final DeferredBlock<Block> OLD_BOOKSHELF = BLOCKS.register(
            "old_bookshelf",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1.5F)
                    .sound(LastSeenSounds.ALPHA_WOOD))
    );
    public static final DeferredBlock<OldReadingShelfBlock> OLD_READING_SHELF = BLOCKS.register(
            "old_reading_shelf",
            () -> new OldReadingShelfBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1.5F)
                    .sound(LastSeenSounds.ALPHA_WOOD))
    );
    /**
     * The reading shelf is the third block in this class with its own block entity type; the
     * builder call takes OLD_READING_SHELF.get() lazily for the same reason as the others.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OldReadingShelfBlockEntity>> OLD_READING_SHELF_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "old_reading_shelf",
                    () -> BlockEntityType.Builder.of(OldReadingShelfBlockEntity::new, OLD_READING_SHELF.get()).build(null)
            );

    /**
     * One item places either torch: Direction.DOWN tells StandingAndWallBlockItem that the
     * standing torch is the one attached below, and the wall torch is used for side faces. It
     * shares the id "old_torch" with the standing block.
     */
    public static final DeferredHolder<Item, Item> OLD_TORCH_ITEM = ITEMS.register(
            "old_torch",
            () -> new StandingAndWallBlockItem(
                    OLD_TORCH.get(),
                    OLD_WALL_TORCH.get(),
                    new Item.Properties(),
                    Direction.DOWN
            )
    );

    /**
     * The tab title is a translation key, so its text comes from the language files; the icon
     * supplier runs only when the tab is drawn, after items exist.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = CREATIVE_TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.last_seen.main"))
                    .icon(() -> new ItemStack(OLD_GRASS.get()))
                    .displayItems((parameters, output) -> {
                        // Tab order is exactly this array order followed by the calls below;
                        // adding a block here also needs its item registered, since asItem()
                        // resolves through the item made for it.
                        for (DeferredBlock<?> block : new DeferredBlock<?>[] {
                                OLD_GRASS,
                                OLD_DIRT,
                                OLD_STONE,
                                OLD_COBBLESTONE,
                                OLD_SAND,
                                OLD_GRAVEL,
                                OLD_PORTAL_FRAME,
                                OLD_COAL_ORE,
                                OLD_IRON_ORE,
                                OLD_GOLD_ORE,
                                OLD_DIAMOND_ORE,
                                OLD_LAPIS_ORE,
                                OLD_REDSTONE_ORE,
                                OLD_EMERALD_ORE,
                                OLD_PLANKS,
                                OLD_LEAVES,
                                OLD_LOG,
                                OLD_WOOD_STAIRS,
                                OLD_COBBLESTONE_STAIRS,
                                OLD_LADDER,
                                OLD_HOUSE_DOOR,
                                OLD_CRAFTING_TABLE,
                                OLD_GLASS,
                                OLD_FURNACE,
                                OLD_WOOD_BED,
                                OLD_CHEST,
                                OLD_BOOKSHELF,
                                OLD_READING_SHELF,
                                OLD_SAPLING,
                                OLD_SHORT_GRASS
                        }) {
                            output.accept(block.get().asItem());
                        }
                        // Wool entries come after the fixed blocks, in DyeColor order from the
                        // EnumMap.
                        for (DeferredBlock<Block> wool : OLD_WOOL.values()) {
                            output.accept(wool.get().asItem());
                        }
                        output.accept(OldItems.RAW_BEEF.get());
                        output.accept(OldItems.COOKED_BEEF.get());
                        output.accept(OldItems.RAW_PORK.get());
                        output.accept(OldItems.COOKED_PORK.get());
                        output.accept(OldItems.RAW_CHICKEN.get());
                        output.accept(OldItems.COOKED_CHICKEN.get());
                        output.accept(OldItems.COAL.get());
                        output.accept(OldItems.IRON_INGOT.get());
                        output.accept(OldItems.GOLD_INGOT.get());
                        output.accept(OldItems.DIAMOND.get());
                        output.accept(OldItems.LAPIS_LAZULI.get());
                        output.accept(OldItems.REDSTONE_DUST.get());
                        output.accept(OldItems.EMERALD.get());
                        output.accept(OldItems.STICK.get());
                        output.accept(OLD_TORCH_ITEM.get());
                        // The twenty tools (four tiers times five kinds) are found by building
                        // ids, for example tier "iron" and kind "axe" give last_seen:old_iron_axe,
                        // so the tool registrations elsewhere must keep the old_<tier>_<kind>
                        // naming for these lookups to match.
                        for (String tier : new String[] {"wood", "stone", "iron", "diamond"}) {
                            for (String kind : new String[] {"pickaxe", "shovel", "axe", "hoe", "sword"}) {
                                output.accept(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                                        "last_seen",
                                        "old_" + tier + "_" + kind
                                )));
                            }
                        }
                        // OldClassicContent appends its own entries here, so its items appear
                        // between the tools and the portal items.
                        OldClassicContent.fillTab(output);
                        output.accept(ForgotItems.FRAGMENT.get());
                        output.accept(ForgotItems.ACTIVATOR.get());
                        output.accept(ForgottenPortalFluids.BUCKET.get());
                    })
                    .build()
    );

    private OldBlocks() {
    }

    /**
     * Returns true only when the level's dimension key equals DreamDimension.OLD_WORLD_LEVEL;
     * client-side levels and accessors that are not server-backed fall through to false.
     */
    public static boolean isOldWorld(LevelAccessor level) {
        // ServerLevel is itself a ServerLevelAccessor, so the second branch would also match it;
        // this first check just reads the dimension directly without going through getLevel().
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.dimension().equals(DreamDimension.OLD_WORLD_LEVEL);
        }
        // Covers generation-time accessors, which are not ServerLevel but can return the server
        // level they belong to.
        if (level instanceof ServerLevelAccessor accessor) {
            return accessor.getLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL);
        }
        return false;
    }

    /**
     * Registers a plain BlockItem under the given name; block.get() runs inside the supplier,
     * during item registration, when the block already exists.
     */
    private static <T extends Block> void item(String name, DeferredBlock<T> block) {
        ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Each iteration gets its own color variable, so every supplier captures its own colour; names
     * follow "old_wool_" plus the colour's name, for example old_wool_light_blue.
     */
    private static Map<DyeColor, DeferredBlock<Block>> woolBlocks() {
        Map<DyeColor, DeferredBlock<Block>> wool = new EnumMap<>(DyeColor.class);
        for (DyeColor color : DyeColor.values()) {
            wool.put(color, BLOCKS.register(
                    "old_wool_" + color.getName(),
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(color.getMapColor())
                            .instrument(NoteBlockInstrument.GUITAR)
                            .strength(0.8F)
                            .sound(LastSeenSounds.ALPHA_CLOTH)
                            .ignitedByLava()) {
                        // These NeoForge fire hooks return fixed values for every state, position
                        // and face: flammability 60 and spread speed 30. Without them
                        // ignitedByLava alone would not give the blocks these fire values.
                        @Override
                        public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
                            return 60;
                        }

                        @Override
                        public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
                            return 30;
                        }
                    }
            ));
        }
        return wool;
    }

    /**
     * Every ore gets blast resistance 3.0 regardless of the hardness passed, plus stone sounds and
     * tool-gated drops.
     */
    private static DeferredBlock<Block> ore(String name, MapColor color, float hardness) {
        return BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(hardness, 3.0F)
                .sound(LastSeenSounds.ALPHA_STONE)
                .requiresCorrectToolForDrops()));
    }

    /**
     * Must be called once with the mod event bus before registration events fire; suppliers queued
     * by the static fields only run after these four register calls.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        CREATIVE_TABS.register(bus);
        BLOCK_ENTITY_TYPES.register(bus);
        // Lets the vanilla sign block entity accept the old sign blocks
        bus.addListener((BlockEntityTypeAddBlocksEvent event) -> event.modify(
                BlockEntityType.SIGN,
                OLD_SIGN.get(),
                OLD_WALL_SIGN.get()
        ));
        // The other content classes attach their own registers to the same bus, so their items
        // exist when the tab's display lambda reads them.
        OldItems.register(bus);
        OldTnt.register(bus);
        OldClassicContent.register(bus);
        ForgotItems.register(bus);
    }

    static {
        item("old_grass", OLD_GRASS);
        item("old_dirt", OLD_DIRT);
        item("old_stone", OLD_STONE);
        item("old_cobblestone", OLD_COBBLESTONE);
        item("old_portal_frame", OLD_PORTAL_FRAME);
        item("old_sand", OLD_SAND);
        item("old_gravel", OLD_GRAVEL);
        item("old_coal_ore", OLD_COAL_ORE);
        item("old_iron_ore", OLD_IRON_ORE);
        item("old_gold_ore", OLD_GOLD_ORE);
        item("old_diamond_ore", OLD_DIAMOND_ORE);
        item("old_lapis_ore", OLD_LAPIS_ORE);
        item("old_redstone_ore", OLD_REDSTONE_ORE);
        item("old_emerald_ore", OLD_EMERALD_ORE);
        item("old_planks", OLD_PLANKS);
        item("old_leaves", OLD_LEAVES);
        item("old_log", OLD_LOG);
        item("old_wood_stairs", OLD_WOOD_STAIRS);
        item("old_cobblestone_stairs", OLD_COBBLESTONE_STAIRS);
        item("old_ladder", OLD_LADDER);
        item("old_house_door", OLD_HOUSE_DOOR);
        item("old_crafting_table", OLD_CRAFTING_TABLE);
        item("old_glass", OLD_GLASS);
        item("old_furnace", OLD_FURNACE);
        // The bed gets a BedItem instead of going through item(), which would only ever make a
        // plain BlockItem.
        ITEMS.register("old_wood_bed", () -> new BedItem(OLD_WOOD_BED.get(), new Item.Properties()));
        item("old_chest", OLD_CHEST);
        item("old_bookshelf", OLD_BOOKSHELF);
        item("old_reading_shelf", OLD_READING_SHELF);
        item("old_sapling", OLD_SAPLING);
        item("old_short_grass", OLD_SHORT_GRASS);
        // Registers one item per wool block, reusing the same "old_wool_" plus colour-name pattern
        // as woolBlocks() so each item id matches its block id.
        OLD_WOOL.forEach((color, block) -> item("old_wool_" + color.getName(), block));
    }
}
