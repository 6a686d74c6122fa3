/*
 * Registers in the last_seen namespace an old TNT block, its block item and a primed TNT entity
 * type, and holds the block subclass that spawns that entity type when lit or blown up. register
 * adds the three deferred registers to the given bus; BLOCK, ITEM and PRIMED resolve only once
 * registration has run. The entity reuses PrimedTnt's behavior with only its type changed.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The old TNT: its block, its item and its primed entity, drawn with the vanilla TNT renderer. */
public final class OldTnt {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("last_seen");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("last_seen");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "last_seen");

    /**
     * A 0.98-block cube, immune to fire, tracked for clients within 10 chunks and synced every 10
     * ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrimedTnt>> PRIMED = ENTITIES.register("old_tnt",
            () -> EntityType.Builder.<PrimedTnt>of(PrimedTnt::new, MobCategory.MISC)
                    .fireImmune()
                    .sized(0.98F, 0.98F)
                    .clientTrackingRange(10)
                    .updateInterval(10)
                    .build("last_seen:old_tnt"));
    /**
     * instabreak lets it be broken at once, and ignitedByLava marks it as something lava can set
     * alight.
     */
    public static final DeferredBlock<TntBlock> BLOCK = BLOCKS.register("old_tnt",
            () -> new OldTntBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.FIRE)
                    .instabreak()
                    .sound(LastSeenSounds.ALPHA_GRASS)
                    .ignitedByLava()));
    /**
     * The item's supplier calls BLOCK.get(), which works because blocks register before items.
     */
    public static final DeferredHolder<Item, Item> ITEM = ITEMS.register("old_tnt",
            () -> new BlockItem(BLOCK.get(), new Item.Properties()));

    private OldTnt() {}

    public static void register(IEventBus bus) {
        // All three registers need the bus, or the holders above never resolve.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
    }

    /** Primes the old TNT entity where vanilla would prime its own. */
    static final class OldTntBlock extends TntBlock {
        OldTntBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity igniter) {
            // Only the server spawns the entity; clients see it through entity tracking.
            if (level.isClientSide) return;
            PrimedTnt tnt = prime(level, pos);
            // A null player sends the sound to everyone nearby, the igniter included.
            level.playSound(null, tnt.getX(), tnt.getY(), tnt.getZ(), SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 1.0F, 1.0F);
            level.gameEvent(igniter, GameEvent.PRIME_FUSE, pos);
        }

        @Override
        public void wasExploded(Level level, BlockPos pos, Explosion explosion) {
            // Unlike onCaughtFire, no sound or game event here; the 80-tick fuse set by prime is
            // then overwritten with nextInt(20) + 10, which is 10 to 29 ticks.
            if (level.isClientSide) return;
            // A chained blast lights it on a short fuse.
            prime(level, pos).setFuse(level.random.nextInt(20) + 10);
        }

        private static PrimedTnt prime(Level level, BlockPos pos) {
            PrimedTnt tnt = new PrimedTnt(PRIMED.get(), level);
            // Centered on x and z but at the block's bottom y, as the entity's position is the
            // bottom center of its box.
            tnt.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
            // 80 ticks is four seconds at 20 ticks a second.
            tnt.setFuse(80);
            level.addFreshEntity(tnt);
            return tnt;
        }
    }
}
