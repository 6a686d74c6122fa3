/*
 * Registers the portal fluid family under last_seen: a fluid type, source and flowing fluids, the
 * liquid block, a single-stack bucket, and a loose block with its block entity. The pieces refer
 * to each other through deferred holders, which lets properties() link type, fluids, bucket and
 * block before any of them exists. register must attach all five deferred registers to the mod bus
 * before the registry events fire.
 */
package br.com.brivodex;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ForgottenPortalFluids {
    private static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "last_seen");
    private static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(BuiltInRegistries.FLUID, "last_seen");
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("last_seen");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("last_seen");

    public static final DeferredHolder<FluidType, FluidType> PORTAL_TYPE = TYPES.register(
            "forgotten_portal", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.last_seen.forgotten_portal")
                    .density(1200).viscosity(1800)
                    .canConvertToSource(false)));

    public static final DeferredHolder<Fluid, FlowingFluid> SOURCE =
            FLUIDS.register("forgotten_portal", () -> new BaseFlowingFluid.Source(properties()));
    public static final DeferredHolder<Fluid, FlowingFluid> FLOWING =
            FLUIDS.register("flowing_forgotten_portal", () -> new BaseFlowingFluid.Flowing(properties()));

    public static final DeferredBlock<ForgottenPortalBlock> BLOCK = BLOCKS.register(
            "forgotten_portal",
            () -> new ForgottenPortalBlock(SOURCE.get(), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE).replaceable().noCollission()
                    .strength(100.0f).noLootTable().pushReaction(PushReaction.BLOCK)));

    public static final DeferredHolder<Item, Item> BUCKET = ITEMS.register(
            "forgotten_portal_bucket",
            () -> new StillwaterBucketItem(SOURCE.get(), new Item.Properties()
                    .craftRemainder(Items.BUCKET)
                    .stacksTo(1)));

    private static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "last_seen");
    public static final DeferredBlock<LooseStillwaterBlock> LOOSE_BLOCK = BLOCKS.register(
            "loose_stillwater",
            () -> new LooseStillwaterBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE).replaceable().noCollission()
                    .strength(0.0f).noLootTable().noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LooseStillwaterBlockEntity>> LOOSE_ENTITY =
            ENTITIES.register("loose_stillwater", () -> BlockEntityType.Builder
                    .of(LooseStillwaterBlockEntity::new, LOOSE_BLOCK.get()).build(null));

    private ForgottenPortalFluids() {}

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        FLUIDS.register(bus);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
    }

    private static BaseFlowingFluid.Properties properties() {
        // slopeFindDistance 0 stops flowing fluid from seeking nearby drops. levelDecreasePerBlock
        // 2 uses up the fluid level twice as fast per block as a step of 1 would. tickRate 20
        // means it spreads once every 20 ticks, one second at normal speed.
        return new BaseFlowingFluid.Properties(PORTAL_TYPE, SOURCE, FLOWING)
                .bucket(BUCKET).block(BLOCK).slopeFindDistance(0)
                .levelDecreasePerBlock(2).tickRate(20)
                .explosionResistance(100.0f);
    }
}
