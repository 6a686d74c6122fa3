/*
 * Declares a batch of items and armor materials under the "last_seen" namespace through NeoForge
 * deferred registers. It also keeps an ordered list of item paths that fills a creative tab. Every
 * item passes through add, which appends the bare path to TAB_ITEMS and registers the item as
 * "old_" + path. The helpers simple, tool, food, dye and registerArmor only build factories and
 * hand them to add. Static fields and the static block run in textual order, so this declaration
 * order fixes both the registration order and the tab order. register must receive the mod event
 * bus before any entry exists, and fillTab then resolves each path with the same "old_" prefix
 * that add applies.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CompassItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.EggItem;
import net.minecraft.world.item.EmptyMapItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.JukeboxSongs;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SaddleItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.item.SnowballItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.SimpleTier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OldClassicContent {
    /**
     * Item factories handed to this register run only after register(bus) attaches it and the
     * registry event fires; until then the holders below cannot resolve.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("last_seen");
    private static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "last_seen");
    /**
     * Holds paths without the "old_" prefix, in the order add was called; it must be declared
     * above the first add call or static initialisation would hit a null list.
     */
    private static final List<String> TAB_ITEMS = new ArrayList<>();
    /**
     * Tier arguments in order: blocks this tier cannot mine, 39 uses, mining speed 14.4, attack
     * damage bonus 0, enchantability 22, and a lazily built repair ingredient that calls
     * OldItems.GOLD_INGOT.get() only when a repair is checked.
     */
    private static final SimpleTier GOLD = new SimpleTier(
            BlockTags.INCORRECT_FOR_GOLD_TOOL,
            39,
            14.4F,
            0.0F,
            22,
            () -> Ingredient.of(OldItems.GOLD_INGOT.get())
    );

    /**
     * createAttributes adds the tier's damage bonus to the given value, so with GOLD's bonus of 0
     * the pickaxe's damage modifier stays 1.4 and its speed modifier stays -2.8; durability
     * repeats the tier's 39 uses.
     */
    public static final DeferredHolder<Item, Item> GOLD_PICKAXE = tool("gold_pickaxe", () -> new PickaxeItem(
            GOLD,
            new Item.Properties()
                    .durability(39)
                    .attributes(DiggerItem.createAttributes(GOLD, 1.4F, -2.8F))
    ));
    public static final DeferredHolder<Item, Item> GOLD_SHOVEL = tool("gold_shovel", () -> new ShovelItem(
            GOLD,
            new Item.Properties()
                    .durability(39)
                    .attributes(DiggerItem.createAttributes(GOLD, 2.0F, -3.0F))
    ));
    public static final DeferredHolder<Item, Item> GOLD_AXE = tool("gold_axe", () -> new AxeItem(
            GOLD,
            new Item.Properties()
                    .durability(39)
                    .attributes(DiggerItem.createAttributes(GOLD, 7.4F, -3.0F))
    ));
    public static final DeferredHolder<Item, Item> GOLD_HOE = tool("gold_hoe", () -> new HoeItem(
            GOLD,
            new Item.Properties()
                    .durability(39)
                    .attributes(DiggerItem.createAttributes(GOLD, 0.2F, -3.0F))
    ));
    public static final DeferredHolder<Item, Item> GOLD_SWORD = tool("gold_sword", () -> new SwordItem(
            GOLD,
            new Item.Properties()
                    .durability(39)
                    .attributes(SwordItem.createAttributes(GOLD, 3.8F, -2.4F))
    ));

    /**
     * Defense values are per armor piece; enchantability 15 and toughness 0. The repair lambda
     * names LEATHER through the class because that field is declared further down, and it is read
     * only when the ingredient is first requested, after LEATHER has been assigned.
     */
    private static final DeferredHolder<ArmorMaterial, ArmorMaterial> LEATHER_MATERIAL = armorMaterial(
            "classic_leather",
            Map.of(
                    ArmorItem.Type.HELMET, 1,
                    ArmorItem.Type.CHESTPLATE, 3,
                    ArmorItem.Type.LEGGINGS, 2,
                    ArmorItem.Type.BOOTS, 1
            ),
            15,
            SoundEvents.ARMOR_EQUIP_LEATHER,
            () -> Ingredient.of(OldClassicContent.LEATHER.get()),
            "leather",
            0.0F
    );
    /**
     * Chainmail, iron, gold and diamond repair from the item tags built by repairTag, so the
     * repairing items are whatever those tags list when a repair is checked.
     */
    private static final DeferredHolder<ArmorMaterial, ArmorMaterial> CHAIN_MATERIAL = armorMaterial(
            "classic_chainmail",
            Map.of(
                    ArmorItem.Type.HELMET, 2,
                    ArmorItem.Type.CHESTPLATE, 5,
                    ArmorItem.Type.LEGGINGS, 4,
                    ArmorItem.Type.BOOTS, 1
            ),
            12,
            SoundEvents.ARMOR_EQUIP_CHAIN,
            () -> Ingredient.of(repairTag("iron")),
            "chainmail",
            0.0F
    );
    private static final DeferredHolder<ArmorMaterial, ArmorMaterial> IRON_MATERIAL = armorMaterial(
            "classic_iron",
            Map.of(
                    ArmorItem.Type.HELMET, 2,
                    ArmorItem.Type.CHESTPLATE, 6,
                    ArmorItem.Type.LEGGINGS, 5,
                    ArmorItem.Type.BOOTS, 2
            ),
            9,
            SoundEvents.ARMOR_EQUIP_IRON,
            () -> Ingredient.of(repairTag("iron")),
            "iron",
            0.0F
    );
    private static final DeferredHolder<ArmorMaterial, ArmorMaterial> GOLD_MATERIAL = armorMaterial(
            "classic_gold",
            Map.of(
                    ArmorItem.Type.HELMET, 2,
                    ArmorItem.Type.CHESTPLATE, 5,
                    ArmorItem.Type.LEGGINGS, 3,
                    ArmorItem.Type.BOOTS, 1
            ),
            25,
            SoundEvents.ARMOR_EQUIP_GOLD,
            () -> Ingredient.of(repairTag("gold")),
            "gold",
            0.0F
    );
    /**
     * The only material here with nonzero toughness (2.0); the other four pass 0.0F.
     */
    private static final DeferredHolder<ArmorMaterial, ArmorMaterial> DIAMOND_MATERIAL = armorMaterial(
            "classic_diamond",
            Map.of(
                    ArmorItem.Type.HELMET, 3,
                    ArmorItem.Type.CHESTPLATE, 8,
                    ArmorItem.Type.LEGGINGS, 6,
                    ArmorItem.Type.BOOTS, 3
            ),
            10,
            SoundEvents.ARMOR_EQUIP_DIAMOND,
            () -> Ingredient.of(repairTag("diamond")),
            "diamond",
            2.0F
    );

    static {
        // This block must follow the five material fields because registerArmor captures their
        // values, which would still be null above their declarations. The last argument is the
        // durability multiplier; each call adds four items, so twenty armor entries sit in
        // TAB_ITEMS between the tools and flint and steel.
        registerArmor("leather", LEATHER_MATERIAL, 5);
        registerArmor("chainmail", CHAIN_MATERIAL, 15);
        registerArmor("iron", IRON_MATERIAL, 15);
        registerArmor("gold", GOLD_MATERIAL, 7);
        registerArmor("diamond", DIAMOND_MATERIAL, 33);
    }

    public static final DeferredHolder<Item, Item> FLINT_AND_STEEL =
            add("flint_and_steel", () -> new FlintAndSteelItem(new Item.Properties().durability(64)));
    public static final DeferredHolder<Item, Item> BOW =
            add("bow", () -> new BowItem(new Item.Properties().durability(384)));
    public static final DeferredHolder<Item, Item> ARROW = add("arrow", () -> new ArrowItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> FISHING_ROD =
            add("fishing_rod", () -> new FishingRodItem(new Item.Properties().durability(64)));
    public static final DeferredHolder<Item, Item> SHEARS = add("shears", () -> new ShearsItem(new Item.Properties().durability(238)));
    public static final DeferredHolder<Item, Item> COMPASS = add("compass", () -> new CompassItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> CLOCK = simple("clock");
    public static final DeferredHolder<Item, Item> MAP = add("map", () -> new EmptyMapItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> EMPTY_BUCKET =
            add("bucket", () -> new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    /**
     * The factory calls EMPTY_BUCKET.get(), which works only once the empty bucket is in the
     * registry; it is declared above so it goes into ITEMS first. craftRemainder gives the empty
     * bucket back when this bucket is used in a recipe.
     */
    public static final DeferredHolder<Item, Item> WATER_BUCKET = add("water_bucket", () -> new BucketItem(
            Fluids.WATER,
            new Item.Properties().craftRemainder(EMPTY_BUCKET.get()).stacksTo(1)
    ));
    public static final DeferredHolder<Item, Item> LAVA_BUCKET = add("lava_bucket", () -> new BucketItem(
            Fluids.LAVA,
            new Item.Properties().craftRemainder(EMPTY_BUCKET.get()).stacksTo(1)
    ));
    public static final DeferredHolder<Item, Item> MILK_BUCKET = add("milk_bucket", () -> new MilkBucketItem(
            new Item.Properties().craftRemainder(EMPTY_BUCKET.get()).stacksTo(1)
    ));
    public static final DeferredHolder<Item, Item> BOAT = add("boat", () -> new OldBoatItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> MINECART =
            add("minecart", () -> new MinecartItem(AbstractMinecart.Type.RIDEABLE, new Item.Properties()));
    public static final DeferredHolder<Item, Item> CHEST_MINECART =
            add("chest_minecart", () -> new MinecartItem(AbstractMinecart.Type.CHEST, new Item.Properties()));
    public static final DeferredHolder<Item, Item> FURNACE_MINECART =
            add("furnace_minecart", () -> new MinecartItem(AbstractMinecart.Type.FURNACE, new Item.Properties()));
    public static final DeferredHolder<Item, Item> RAIL =
            add("rail", () -> new BlockItem(OldBlocks.OLD_RAIL.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> POWERED_RAIL =
            add("powered_rail", () -> new BlockItem(OldBlocks.OLD_POWERED_RAIL.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> DETECTOR_RAIL =
            add("detector_rail", () -> new BlockItem(OldBlocks.OLD_DETECTOR_RAIL.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> SIGN = add("sign", () -> new SignItem(
            new Item.Properties().stacksTo(16),
            OldBlocks.OLD_SIGN.get(),
            OldBlocks.OLD_WALL_SIGN.get()
    ));
    public static final DeferredHolder<Item, Item> PAINTING =
            add("painting", () -> new HangingEntityItem(EntityType.PAINTING, new Item.Properties()));
    public static final DeferredHolder<Item, Item> SADDLE = add("saddle", () -> new SaddleItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> IRON_DOOR =
            add("iron_door", () -> new BlockItem(Blocks.IRON_DOOR, new Item.Properties()));
    public static final DeferredHolder<Item, Item> CAKE =
            add("cake", () -> new BlockItem(Blocks.CAKE, new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> REPEATER =
            add("repeater", () -> new BlockItem(Blocks.REPEATER, new Item.Properties()));
    public static final DeferredHolder<Item, Item> JUKEBOX =
            add("jukebox", () -> new BlockItem(Blocks.JUKEBOX, new Item.Properties()));

    public static final DeferredHolder<Item, Item> BOWL = simple("bowl");
    /**
     * Builds FoodProperties directly rather than through food(String, int, float), so 7 and 0.72
     * are used exactly as written with no 1.2 scaling; BOWL is declared first for the same reason
     * as EMPTY_BUCKET.
     */
    public static final DeferredHolder<Item, Item> MUSHROOM_STEW = add("mushroom_stew", () -> new DreamMeatItem(
            new Item.Properties()
                    .food(food(7, 0.72F))
                    .craftRemainder(BOWL.get())
                    .stacksTo(1),
            7.2F
    ));
    /**
     * Goes through the scaling helper: nutrition 4 becomes ceil(4 × 1.2) = 5 and saturation 0.3
     * becomes 0.36.
     */
    public static final DeferredHolder<Item, Item> APPLE = food("apple", 4, 0.3F);
    public static final DeferredHolder<Item, Item> GOLDEN_APPLE = food("golden_apple", 4, 1.2F);
    public static final DeferredHolder<Item, Item> BREAD = food("bread", 5, 0.6F);
    public static final DeferredHolder<Item, Item> RAW_FISH = food("raw_fish", 2, 0.05F);
    public static final DeferredHolder<Item, Item> COOKED_FISH = food("cooked_fish", 5, 0.6F);
    public static final DeferredHolder<Item, Item> COOKIE = food("cookie", 2, 0.1F);

    public static final DeferredHolder<Item, Item> EGG = add("egg", () -> new EggItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> WHEAT = simple("wheat");
    public static final DeferredHolder<Item, Item> SEEDS = add("seeds", () -> new ItemNameBlockItem(
            Blocks.WHEAT,
            new Item.Properties()
    ));
    public static final DeferredHolder<Item, Item> FEATHER = simple("feather");
    public static final DeferredHolder<Item, Item> STRING = simple("string");
    public static final DeferredHolder<Item, Item> GUNPOWDER = simple("gunpowder");
    public static final DeferredHolder<Item, Item> FLINT = simple("flint");
    public static final DeferredHolder<Item, Item> LEATHER = simple("leather");
    public static final DeferredHolder<Item, Item> BRICK = simple("brick");
    public static final DeferredHolder<Item, Item> CLAY_BALL = simple("clay_ball");
    public static final DeferredHolder<Item, Item> SUGAR_CANE = add("sugar_cane", () -> new ItemNameBlockItem(
            Blocks.SUGAR_CANE,
            new Item.Properties()
    ));
    public static final DeferredHolder<Item, Item> PAPER = simple("paper");
    public static final DeferredHolder<Item, Item> BOOK = simple("book");
    public static final DeferredHolder<Item, Item> SUGAR = simple("sugar");
    public static final DeferredHolder<Item, Item> CHARCOAL = simple("charcoal");
    public static final DeferredHolder<Item, Item> GLOWSTONE_DUST = simple("glowstone_dust");
    public static final DeferredHolder<Item, Item> SNOWBALL = add("snowball", () -> new SnowballItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> MUSIC_DISC_13 = add("music_disc_13", () -> new Item(new Item.Properties()
            .stacksTo(1)
            .jukeboxPlayable(JukeboxSongs.THIRTEEN)));
    public static final DeferredHolder<Item, Item> MUSIC_DISC_CAT = add("music_disc_cat", () -> new Item(new Item.Properties()
            .stacksTo(1)
            .jukeboxPlayable(JukeboxSongs.CAT)));
    public static final DeferredHolder<Item, Item> SLIMEBALL = simple("slimeball");

    public static final DeferredHolder<Item, Item> DYE_BLACK = dye("dye_black", DyeColor.BLACK);
    public static final DeferredHolder<Item, Item> DYE_RED = dye("dye_red", DyeColor.RED);
    public static final DeferredHolder<Item, Item> DYE_GREEN = dye("dye_green", DyeColor.GREEN);
    public static final DeferredHolder<Item, Item> DYE_BROWN = dye("dye_brown", DyeColor.BROWN);
    public static final DeferredHolder<Item, Item> DYE_BLUE = dye("dye_blue", DyeColor.BLUE);
    public static final DeferredHolder<Item, Item> DYE_PURPLE = dye("dye_purple", DyeColor.PURPLE);
    public static final DeferredHolder<Item, Item> DYE_CYAN = dye("dye_cyan", DyeColor.CYAN);
    public static final DeferredHolder<Item, Item> DYE_LIGHT_GRAY = dye("dye_light_gray", DyeColor.LIGHT_GRAY);
    public static final DeferredHolder<Item, Item> DYE_GRAY = dye("dye_gray", DyeColor.GRAY);
    public static final DeferredHolder<Item, Item> DYE_PINK = dye("dye_pink", DyeColor.PINK);
    public static final DeferredHolder<Item, Item> DYE_LIME = dye("dye_lime", DyeColor.LIME);
    public static final DeferredHolder<Item, Item> DYE_YELLOW = dye("dye_yellow", DyeColor.YELLOW);
    public static final DeferredHolder<Item, Item> DYE_LIGHT_BLUE = dye("dye_light_blue", DyeColor.LIGHT_BLUE);
    public static final DeferredHolder<Item, Item> DYE_MAGENTA = dye("dye_magenta", DyeColor.MAGENTA);
    public static final DeferredHolder<Item, Item> DYE_ORANGE = dye("dye_orange", DyeColor.ORANGE);
    /**
     * Registered under the dye path but built as a BoneMealItem rather than a DyeItem.
     */
    public static final DeferredHolder<Item, Item> DYE_WHITE =
            add("dye_white", () -> new BoneMealItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> BONE = simple("bone");

    private OldClassicContent() {
    }

    /**
     * Every helper funnels into this method, so the tab list and the registry stay in step. A path
     * that repeats an earlier one is rejected by the register, and it would already have been
     * added to TAB_ITEMS by then.
     */
    private static DeferredHolder<Item, Item> add(String path, Supplier<? extends Item> factory) {
        TAB_ITEMS.add(path);
        return ITEMS.register("old_" + path, factory);
    }

    /**
     * Produces a plain item with default properties, used for crafting materials that have no
     * behaviour of their own.
     */
    private static DeferredHolder<Item, Item> simple(String path) {
        return add(path, () -> new Item(new Item.Properties()));
    }

    /**
     * Passes the factory to add unchanged; tools get no extra handling.
     */
    private static DeferredHolder<Item, Item> tool(String path, Supplier<? extends Item> factory) {
        return add(path, factory);
    }

    /**
     * Hunger points must be an int, so the scaled nutrition is rounded up while saturation keeps
     * its fraction. For example, raw fish gives ceil(2 × 1.2) = 3 nutrition and 0.05 × 1.2 = 0.06
     * saturation. DreamMeatItem receives the unrounded product, 2.4 in that case.
     */
    private static DeferredHolder<Item, Item> food(String path, int nutrition, float saturation) {
        int scaledNutrition = (int) Math.ceil(nutrition * 1.2F);
        float scaledSaturation = saturation * 1.2F;
        return add(path, () -> new DreamMeatItem(
                new Item.Properties().food(food(scaledNutrition, scaledSaturation)),
                nutrition * 1.2F
        ));
    }

    /**
     * alwaysEdible lets the food be eaten even when the hunger bar is full; every food in this
     * class is built here.
     */
    private static FoodProperties food(int nutrition, float saturation) {
        return new FoodProperties.Builder()
                .nutrition(nutrition)
                .saturationModifier(saturation)
                .alwaysEdible()
                .build();
    }

    /**
     * color is captured by the lambda, so each dye keeps its own DyeColor even though the item is
     * built later.
     */
    private static DeferredHolder<Item, Item> dye(String path, DyeColor color) {
        return add(path, () -> new DyeItem(color, new Item.Properties()));
    }

    /**
     * Registers the material under its bare name with one texture layer, "last_seen:classic_" +
     * texture. The final 0.0F passed to ArmorMaterial is knockback resistance, which is the same
     * for every material here.
     */
    private static DeferredHolder<ArmorMaterial, ArmorMaterial> armorMaterial(
            String name,
            Map<ArmorItem.Type, Integer> defense,
            int enchantability,
            Holder<SoundEvent> equipSound,
            Supplier<Ingredient> repair,
            String texture,
            float toughness
    ) {
        return ARMOR_MATERIALS.register(name, () -> new ArmorMaterial(
                defense,
                enchantability,
                equipSound,
                repair,
                List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("last_seen", "classic_" + texture))),
                toughness,
                0.0F
        ));
    }

    /**
     * For "iron" this gives the item tag "last_seen:repair_materials/iron". The chainmail and iron
     * materials both pass "iron", so they share one repair tag.
     */
    private static TagKey<Item> repairTag(String material) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("last_seen", "repair_materials/" + material));
    }

    /**
     * types and paths are parallel arrays: index 0 pairs HELMET with "helmet", and so on. With
     * materialName "iron" the loop registers old_iron_helmet through old_iron_boots. Each piece's
     * durability is type.getDurability(durability), which scales this multiplier by a base value
     * for that piece.
     */
    private static void registerArmor(String materialName, DeferredHolder<ArmorMaterial, ArmorMaterial> material, int durability) {
        ArmorItem.Type[] types = {
                ArmorItem.Type.HELMET,
                ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS,
                ArmorItem.Type.BOOTS
        };
        String[] paths = {"helmet", "chestplate", "leggings", "boots"};
        for (int i = 0; i < paths.length; i++) {
            // Copied into a local that does not change so the lambda can capture it; the loop
            // index i cannot be captured because it changes on each pass.
            ArmorItem.Type type = types[i];
            add(materialName + "_" + paths[i], () -> new ArmorItem(
                    material,
                    type,
                    new Item.Properties().durability(type.getDurability(durability))
            ));
        }
    }

    /**
     * Both registers must be attached to the mod bus during mod construction. An item or material
     * whose register is not attached is never created, and its holder cannot resolve.
     */
    public static void register(IEventBus bus) {
        ARMOR_MATERIALS.register(bus);
        ITEMS.register(bus);
    }

    /**
     * Runs only after registration, since it looks each item up by name in the built-in registry;
     * the tab shows items in the same order they were declared.
     */
    public static void fillTab(CreativeModeTab.Output output) {
        for (String path : TAB_ITEMS) {
            // Rebuilds the registry name with the "old_" prefix that add applied, so changing the
            // prefix in one place but not the other breaks the lookup.
            output.accept(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("last_seen", "old_" + path)));
        }
    }
}
