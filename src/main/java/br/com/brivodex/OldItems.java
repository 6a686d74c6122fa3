/*
 * Registers the Old World's items under the last_seen namespace through one deferred register:
 * meats, plain materials, a blue dye, a dust that places the old redstone wire, and five tools for
 * each of four tiers. The static block runs during class initialisation, after the tier fields
 * declared above it, so each tools call only queues suppliers and no item is built yet. The repair
 * ingredients are suppliers as well, so the block and item holders they read are only resolved
 * when an ingredient is asked for. register must be given the mod bus for any of this to reach the
 * registry.
 */
package br.com.brivodex;

import java.util.function.Supplier;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.SimpleTier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OldItems {

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("last_seen");

    // ---- materials -------------------------------------------------------------------
    public static final DeferredHolder<Item, Item> RAW_BEEF = ITEMS.register("old_raw_beef",
            () -> new DreamMeatItem(3, 0.36F, 3.6F));
    public static final DeferredHolder<Item, Item> COOKED_BEEF = ITEMS.register("old_cooked_beef",
            () -> new DreamMeatItem(8, 0.96F, 9.6F));

    public static final DeferredHolder<Item, Item> RAW_PORK = ITEMS.register("old_raw_pork",
            () -> new DreamMeatItem(3, 0.36F, 3.6F));
    public static final DeferredHolder<Item, Item> COOKED_PORK = ITEMS.register("old_cooked_pork",
            () -> new DreamMeatItem(8, 0.96F, 9.6F));

    public static final DeferredHolder<Item, Item> RAW_CHICKEN = ITEMS.register("old_raw_chicken",
            () -> new DreamMeatItem(2, 0.36F, 2.4F));
    public static final DeferredHolder<Item, Item> COOKED_CHICKEN = ITEMS.register("old_cooked_chicken",
            () -> new DreamMeatItem(6, 0.72F, 7.2F));

    public static final DeferredHolder<Item, Item> COAL = simple("old_coal");
    public static final DeferredHolder<Item, Item> IRON_INGOT = simple("old_iron_ingot");
    public static final DeferredHolder<Item, Item> GOLD_INGOT = simple("old_gold_ingot");
    public static final DeferredHolder<Item, Item> DIAMOND = simple("old_diamond");
    /**
     * As a DyeItem with blue, using it on a sheep or a sign behaves like blue dye.
     */
    public static final DeferredHolder<Item, Item> LAPIS_LAZULI = ITEMS.register("old_lapis_lazuli",
            () -> new DyeItem(DyeColor.BLUE, new Item.Properties()));
    /** Places the old redstone wire. */
    public static final DeferredHolder<Item, Item> REDSTONE_DUST = ITEMS.register("old_redstone_dust",
            () -> new ItemNameBlockItem(OldBlocks.OLD_REDSTONE_WIRE.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> EMERALD = simple("old_emerald");
    public static final DeferredHolder<Item, Item> STICK = simple("old_stick");

    // ---- tiers -----------------------------------------------------------------------
    private static final Tier WOOD = tier(BlockTags.INCORRECT_FOR_WOODEN_TOOL, 71, 2.4f, 0.0f, 18,
            () -> Ingredient.of(OldBlocks.OLD_PLANKS.get().asItem()));

    /**
     * The arguments follow tier(): the tag of blocks it cannot harvest, durability, mining speed,
     * attack damage bonus, enchantability and the repair ingredient.
     */
    private static final Tier STONE = tier(BlockTags.INCORRECT_FOR_STONE_TOOL, 158, 4.8f, 1.2f, 5,
            () -> Ingredient.of(OldBlocks.OLD_COBBLESTONE.get().asItem()));

    private static final Tier IRON = tier(BlockTags.INCORRECT_FOR_IRON_TOOL, 300, 7.2f, 2.4f, 17,
            () -> Ingredient.of(IRON_INGOT.get()));

    /**
     * Named apart from the DIAMOND item holder it repairs with. That holder is read inside the
     * supplier, never at class initialisation.
     */
    private static final Tier DIAMOND_TIER = tier(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1874, 9.6f, 3.6f, 12,
            () -> Ingredient.of(DIAMOND.get()));

    static {
        //                     tier       pick-dmg swordDmg axeDmg  axeSpd  pickSpd shovSpd hoeSpd
        tools("wood", WOOD, 1.4f, 3.8f, 7.4f, -3.1f, -2.8f, -3f, -3f);
        // Worked for stone: the axe gets 8.4 plus the tier bonus 1.2, an attack modifier of 9.6.
        // The hoe's argument becomes 0.2 - 1.2 = -1.0, and the bonus brings it back to 0.2.
        tools("stone", STONE, 1.4f, 3.8f, 8.4f, -3.1f, -2.8f, -3f, -2f);
        tools("iron", IRON, 1.4f, 3.8f, 7.4f, -3.1f, -2.8f, -3f, -1f);
        // Only diamond uses a faster axe (-3.0) and a lower axe damage (6.2), which with its 3.6
        // bonus gives 9.8. Hoe speed climbs from -3 at wood to 0 here.
        tools("diamond", DIAMOND_TIER, 1.4f, 3.8f, 6.2f, -3.0f, -2.8f, -3f, 0f);
    }

    private OldItems() {
    }

    /**
     * Plain items with default properties, so they stack to 64 and have no behaviour of their own.
     */
    private static DeferredHolder<Item, Item> simple(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    /**
     * Passes the repair supplier through without calling it, which keeps the ingredient lookup
     * lazy.
     */
    private static Tier tier(TagKey<Block> incorrect, int uses, float speed, float bonus, int enchantability,
            Supplier<Ingredient> repair) {
        return new SimpleTier(incorrect, uses, speed, bonus, enchantability, repair);
    }

    /** Registers pickaxe, shovel, axe, hoe and sword from one tier. */
    private static void tools(String prefix, Tier tier, float pickDamage, float swordDamage, float axeDamage,
            float axeSpeed, float pickSpeed, float shovelSpeed, float hoeSpeed) {
        registerTool(prefix + "_pickaxe",
                () -> new PickaxeItem(tier, toolProperties(tier)
                        .attributes(DiggerItem.createAttributes(tier, pickDamage, pickSpeed))));
        // Shovels share a fixed base of 2.0, so their attack modifier is 2.0 plus the tier bonus,
        // for example 3.2 for stone.
        registerTool(prefix + "_shovel",
                () -> new ShovelItem(tier, toolProperties(tier)
                        .attributes(DiggerItem.createAttributes(tier, 2.0f, shovelSpeed))));
        registerTool(prefix + "_axe",
                () -> new AxeItem(tier, toolProperties(tier)
                        .attributes(DiggerItem.createAttributes(tier, axeDamage, axeSpeed))));
        // Subtracting the tier's bonus cancels the one createAttributes adds back. Every hoe
        // therefore ends with a flat 0.2 attack modifier, whatever the tier.
        registerTool(prefix + "_hoe",
                () -> new HoeItem(tier, toolProperties(tier)
                        .attributes(DiggerItem.createAttributes(tier, 0.2f - tier.getAttackDamageBonus(), hoeSpeed))));
        // Swords of every tier share a -2.4 attack speed, and only the damage comes from the
        // table.
        registerTool(prefix + "_sword",
                () -> new SwordItem(tier, toolProperties(tier)
                        .attributes(SwordItem.createAttributes(tier, swordDamage, -2.4f))));
    }

    private static Item.Properties toolProperties(Tier tier) {
        // Durability is the tier's use count, for example 158 for stone tools and 1874 for
        // diamond.
        return new Item.Properties().durability(tier.getUses());
    }

    private static void registerTool(String name, Supplier<? extends Item> item) {
        // Every tool id gets the old_ prefix, so tools("iron", ...) registers old_iron_pickaxe.
        ITEMS.register("old_" + name, item);
    }

    /** Registers the items and hangs the meat drop and furnace fuel handlers off the global bus. */
    public static void register(IEventBus modBus) {
        // Must run while the mod is being constructed, before the registry events fire. Otherwise
        // none of the queued suppliers are ever invoked.
        ITEMS.register(modBus);
        // Registering instances means only their non-static subscribed methods are picked up by
        // the global bus.
        NeoForge.EVENT_BUS.register(new DreamMeatDrops());
        NeoForge.EVENT_BUS.register(new DreamFurnaceFuels());
    }
}
