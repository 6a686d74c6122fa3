/*
 * Registers the mod's sound events under the last_seen namespace through one deferred register. It
 * builds block sound types from dig and step pairs, and maps break-sound ids to matching reverse.*
 * events. Static initializers run top to bottom. The two maps at the REVERSE_GROUPS declaration
 * therefore exist before the second static block calls reverse() and key(). REVERSE_STONE is set
 * only at the end of that block. register(bus) must be called for any holder to become bound.
 * reverseBreakFor then turns the key map into concrete events on its first call, once the registry
 * is filled.
 */
package br.com.brivodex;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.DeferredSoundType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LastSeenSounds {
    /**
     * Every event() and reverse() call adds an entry here. The entries reach the sound registry
     * only after register(bus) attaches this register to the mod bus.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "last_seen");

    /** Registers a variable-range event under last_seen:&lt;name&gt;. */
    private static DeferredHolder<SoundEvent, SoundEvent> event(String name) {
        // The supplier runs when the registry fires, not now. It builds the event with the same
        // namespace and path as the registration name, so the holder id and the event location
        // agree, e.g. "alpha.explode" gives last_seen:alpha.explode on both.
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(
                        ResourceLocation.fromNamespaceAndPath("last_seen", name)));
    }

    /**
     * Uses the DeferredSoundType order volume, pitch, break, step, place, hit, fall. The dig sound
     * serves for break, place and hit; the step sound serves for step and fall, both at volume 1
     * and pitch 1. The method references delay get() until a sound is played, so these types can
     * be built during class initialization while the holders are still unbound.
     */
    private static DeferredSoundType alpha(DeferredHolder<SoundEvent, SoundEvent> dig,
                                           DeferredHolder<SoundEvent, SoundEvent> step) {
        return new DeferredSoundType(1.0F, 1.0F, dig::get, step::get, dig::get, dig::get, step::get);
    }

    /**
     * Holder for last_seen:music.the_before, registered like every other event() entry.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> THE_BEFORE_MUSIC = event("music.the_before");

    // Door events are created eagerly so they can be used directly as well as through their holders.
    public static final SoundEvent ALPHA_DOOR_OPEN_EVENT =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("last_seen", "alpha.door.open"));
    /**
     * Its location path must stay equal to the name registered for ALPHA_DOOR_CLOSE, or the event
     * and its registry id would differ.
     */
    public static final SoundEvent ALPHA_DOOR_CLOSE_EVENT =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("last_seen", "alpha.door.close"));

    /**
     * The supplier hands back the instance built above instead of a new one. After registration,
     * ALPHA_DOOR_OPEN.get() is the same object as ALPHA_DOOR_OPEN_EVENT.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_DOOR_OPEN =
            SOUNDS.register("alpha.door.open", () -> ALPHA_DOOR_OPEN_EVENT);
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_DOOR_CLOSE =
            SOUNDS.register("alpha.door.close", () -> ALPHA_DOOR_CLOSE_EVENT);
    /**
     * Chest and explode events are plain event() registrations, reachable only through their
     * holders.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_CHEST_OPEN = event("alpha.chest.open");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_CHEST_CLOSE = event("alpha.chest.close");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_EXPLODE = event("alpha.explode");

    // Old mob sounds are only registered; nothing here keeps a holder for them.
    static {
        // Three mobs times four kinds give twelve ids such as old_mob.zombie.hurt. The creeper
        // lines below add only hurt and death. This block runs in textual order between the field
        // initializers, after ALPHA_EXPLODE and before ALPHA_STEP_STONE.
        for (String mob : new String[]{"zombie", "skeleton", "spider"}) {
            for (String kind : new String[]{"ambient", "hurt", "death", "step"}) {
                event("old_mob." + mob + "." + kind);
            }
        }
        event("old_mob.creeper.hurt");
        event("old_mob.creeper.death");
    }

    /**
     * Step and dig holders for each material. The sound types below pair them by material.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_STEP_STONE = event("alpha.step.stone");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_DIG_STONE = event("alpha.dig.stone");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_STEP_WOOD = event("alpha.step.wood");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_DIG_WOOD = event("alpha.dig.wood");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_STEP_GRAVEL = event("alpha.step.gravel");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_DIG_GRAVEL = event("alpha.dig.gravel");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_STEP_GRASS = event("alpha.step.grass");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_DIG_GRASS = event("alpha.dig.grass");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_STEP_SAND = event("alpha.step.sand");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_DIG_SAND = event("alpha.dig.sand");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_STEP_CLOTH = event("alpha.step.cloth");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_DIG_CLOTH = event("alpha.dig.cloth");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_STEP_SNOW = event("alpha.step.snow");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_DIG_SNOW = event("alpha.dig.snow");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_STEP_GLASS = event("alpha.step.glass");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_DIG_GLASS = event("alpha.dig.glass");

    /**
     * Each alpha sound type has its dig event as break sound. This is the id that reverseBreakFor
     * looks up, e.g. ALPHA_STONE breaks with last_seen:alpha.dig.stone.
     */
    public static final DeferredSoundType ALPHA_STONE = alpha(ALPHA_DIG_STONE, ALPHA_STEP_STONE);
    public static final DeferredSoundType ALPHA_WOOD = alpha(ALPHA_DIG_WOOD, ALPHA_STEP_WOOD);
    public static final DeferredSoundType ALPHA_GRAVEL = alpha(ALPHA_DIG_GRAVEL, ALPHA_STEP_GRAVEL);
    public static final DeferredSoundType ALPHA_GRASS = alpha(ALPHA_DIG_GRASS, ALPHA_STEP_GRASS);
    public static final DeferredSoundType ALPHA_SAND = alpha(ALPHA_DIG_SAND, ALPHA_STEP_SAND);
    public static final DeferredSoundType ALPHA_CLOTH = alpha(ALPHA_DIG_CLOTH, ALPHA_STEP_CLOTH);
    public static final DeferredSoundType ALPHA_SNOW = alpha(ALPHA_DIG_SNOW, ALPHA_STEP_SNOW);
    public static final DeferredSoundType ALPHA_GLASS = alpha(ALPHA_DIG_GLASS, ALPHA_STEP_STONE);

    /** Registers reverse.&lt;group&gt; and remembers it under its group name. */
    private static DeferredHolder<SoundEvent, SoundEvent> reverse(String group) {
        // Registers last_seen:reverse.<group> and records the holder under the bare group name,
        // e.g. "stone" maps to the holder for last_seen:reverse.stone. A repeated group name would
        // replace the earlier map entry.
        DeferredHolder<SoundEvent, SoundEvent> holder = event("reverse." + group);
        REVERSE_GROUPS.put(group, holder);
        return holder;
    }

    /**
     * The group holder is looked up now, so the group must already have gone through reverse(). An
     * unknown group stores a null holder. The first reverseBreakFor call would then throw a
     * NullPointerException when it calls get() on it. Several ids may share one group.
     */
    private static void key(String namespace, String path, String group) {
        REVERSE_KEYS.put(ResourceLocation.fromNamespaceAndPath(namespace, path), REVERSE_GROUPS.get(group));
    }

    /** Reverse break sounds by group name. */
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> REVERSE_GROUPS = new LinkedHashMap<>();
    /**
     * Maps a break-sound id to the holder of its reverse event. It is filled only by key() during
     * class initialization.
     */
    private static final Map<net.minecraft.resources.ResourceLocation, DeferredHolder<SoundEvent, SoundEvent>> REVERSE_KEYS = new HashMap<>();
    /**
     * Null until the first reverseBreakFor call. It then holds a snapshot of REVERSE_KEYS with
     * every holder already resolved.
     */
    private static Map<net.minecraft.resources.ResourceLocation, SoundEvent> reverseResolved;

    /**
     * Picks the reverse.* event matching the block's break sound, falling back to stone.
     * The first call resolves every holder at once, so this must not run before the sound registry
     * has been filled. The resolved map is built only once. Any key added later would be ignored,
     * but all keys are added during class initialization.
     */
    public static synchronized SoundEvent reverseBreakFor(SoundType type) {
        // The method is synchronized, so only one caller builds the snapshot. Later calls skip
        // straight to the lookup.
        if (reverseResolved == null) {
            Map<net.minecraft.resources.ResourceLocation, SoundEvent> resolved = new HashMap<>();
            // Calls get() on every holder at once. This is why the method may only run after the
            // sound registry has been filled.
            REVERSE_KEYS.forEach((id, holder) -> resolved.put(id, holder.get()));
            // The field is assigned only after the map is complete, so a half-filled map is never
            // published.
            reverseResolved = resolved;
        }
        // The lookup is by the break sound's location. For example, minecraft:block.metal.break
        // and minecraft:block.anvil.break both lead to last_seen:reverse.stone, and ALPHA_WOOD's
        // break sound last_seen:alpha.dig.wood leads to reverse.alpha_wood.
        SoundEvent found = reverseResolved.get(type.getBreakSound().getLocation());
        // Any break sound without a key, such as one from another mod, falls back to
        // reverse.stone. That holder is read on each call rather than taken from the snapshot.
        return found != null ? found : REVERSE_STONE.get();
    }

    /**
     * A blank final. It is assigned once, at the end of the static block below, after the "stone"
     * group has been registered.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> REVERSE_STONE;
    static {
        // All groups are registered before the first key() call, because key() resolves each group
        // name at once.
        reverse("alpha_cloth");
        reverse("alpha_glass");
        reverse("alpha_grass");
        reverse("alpha_gravel");
        reverse("alpha_sand");
        reverse("alpha_snow");
        reverse("alpha_stone");
        reverse("alpha_wood");
        reverse("amethyst_block");
        reverse("amethyst_cluster");
        reverse("ancient_debris");
        reverse("stone");
        reverse("azalea");
        reverse("azalea_leaves");
        reverse("bamboo");
        reverse("bamboo_sapling");
        reverse("bamboo_wood");
        reverse("bamboo_wood_hanging_sign");
        reverse("basalt");
        reverse("big_dripleaf");
        reverse("bone_block");
        reverse("calcite");
        reverse("candle");
        reverse("cave_vines");
        reverse("chain");
        reverse("cherry_leaves");
        reverse("cherry_wood");
        reverse("cherry_wood_hanging_sign");
        reverse("chiseled_bookshelf");
        reverse("cobweb");
        reverse("copper");
        reverse("copper_bulb");
        reverse("copper_grate");
        reverse("coral_block");
        reverse("decorated_pot");
        reverse("deepslate");
        reverse("deepslate_bricks");
        reverse("dripstone_block");
        reverse("froglight");
        reverse("frogspawn");
        reverse("fungus");
        reverse("gilded_blackstone");
        reverse("glass");
        reverse("grass");
        reverse("gravel");
        reverse("hanging_roots");
        reverse("hanging_sign");
        reverse("heavy_core");
        reverse("honey_block");
        reverse("wood");
        reverse("lantern");
        reverse("mangrove_roots");
        reverse("moss");
        reverse("mud");
        reverse("mud_bricks");
        reverse("muddy_mangrove_roots");
        reverse("nether_bricks");
        reverse("nether_sprouts");
        reverse("nether_wart");
        reverse("nether_wood");
        reverse("nether_wood_hanging_sign");
        reverse("netherite_block");
        reverse("netherrack");
        reverse("nylium");
        reverse("packed_mud");
        reverse("polished_tuff");
        reverse("powder_snow");
        reverse("rooted_dirt");
        reverse("roots");
        reverse("sand");
        reverse("scaffolding");
        reverse("sculk");
        reverse("sculk_catalyst");
        reverse("sculk_sensor");
        reverse("sculk_shrieker");
        reverse("sculk_vein");
        reverse("shroomlight");
        reverse("slime_block");
        reverse("snow");
        reverse("soul_sand");
        reverse("soul_soil");
        reverse("spawner");
        reverse("sponge");
        reverse("spore_blossom");
        reverse("stem");
        reverse("suspicious_gravel");
        reverse("suspicious_sand");
        reverse("sweet_berry_bush");
        reverse("trial_spawner");
        reverse("tuff");
        reverse("tuff_bricks");
        reverse("vault");
        reverse("vine");
        reverse("wart_block");
        reverse("wet_grass");
        reverse("wet_sponge");
        reverse("wool");

        // --- Break sound -> group ---------------------
        key("minecraft", "block.amethyst_block.break", "amethyst_block");
        // Ids and groups are many-to-one. For example, block.cherry_sapling.break and
        // block.crop.break both use the bamboo_sapling group.
        key("minecraft", "block.amethyst_cluster.break", "amethyst_cluster");
        key("minecraft", "block.ancient_debris.break", "ancient_debris");
        key("minecraft", "block.anvil.break", "stone");
        key("minecraft", "block.azalea.break", "azalea");
        key("minecraft", "block.azalea_leaves.break", "azalea_leaves");
        key("minecraft", "block.bamboo.break", "bamboo");
        key("minecraft", "block.bamboo_sapling.break", "bamboo_sapling");
        key("minecraft", "block.bamboo_wood.break", "bamboo_wood");
        key("minecraft", "block.bamboo_wood_hanging_sign.break", "bamboo_wood_hanging_sign");
        key("minecraft", "block.basalt.break", "basalt");
        key("minecraft", "block.big_dripleaf.break", "big_dripleaf");
        key("minecraft", "block.bone_block.break", "bone_block");
        key("minecraft", "block.calcite.break", "calcite");
        key("minecraft", "block.candle.break", "candle");
        key("minecraft", "block.cave_vines.break", "cave_vines");
        key("minecraft", "block.chain.break", "chain");
        key("minecraft", "block.cherry_leaves.break", "cherry_leaves");
        key("minecraft", "block.cherry_sapling.break", "bamboo_sapling");
        key("minecraft", "block.cherry_wood.break", "cherry_wood");
        key("minecraft", "block.cherry_wood_hanging_sign.break", "cherry_wood_hanging_sign");
        key("minecraft", "block.chiseled_bookshelf.break", "chiseled_bookshelf");
        key("minecraft", "block.cobweb.break", "cobweb");
        key("minecraft", "block.copper.break", "copper");
        key("minecraft", "block.copper_bulb.break", "copper_bulb");
        key("minecraft", "block.copper_grate.break", "copper_grate");
        key("minecraft", "block.coral_block.break", "coral_block");
        key("minecraft", "block.crop.break", "bamboo_sapling");
        key("minecraft", "block.decorated_pot.break", "decorated_pot");
        key("minecraft", "block.deepslate.break", "deepslate");
        key("minecraft", "block.deepslate_bricks.break", "deepslate_bricks");
        key("minecraft", "block.deepslate_tiles.break", "deepslate_bricks");
        key("minecraft", "block.dripstone_block.break", "dripstone_block");
        key("minecraft", "block.flowering_azalea.break", "azalea");
        key("minecraft", "block.froglight.break", "froglight");
        key("minecraft", "block.frogspawn.break", "frogspawn");
        key("minecraft", "block.fungus.break", "fungus");
        key("minecraft", "block.gilded_blackstone.break", "gilded_blackstone");
        key("minecraft", "block.glass.break", "glass");
        key("minecraft", "block.grass.break", "grass");
        key("minecraft", "block.gravel.break", "gravel");
        key("minecraft", "block.hanging_roots.break", "hanging_roots");
        key("minecraft", "block.hanging_sign.break", "hanging_sign");
        key("minecraft", "block.heavy_core.break", "heavy_core");
        key("minecraft", "block.honey_block.break", "honey_block");
        key("minecraft", "block.ladder.break", "wood");
        key("minecraft", "block.lantern.break", "lantern");
        key("minecraft", "block.large_amethyst_bud.break", "amethyst_cluster");
        key("minecraft", "block.lodestone.break", "stone");
        key("minecraft", "block.mangrove_roots.break", "mangrove_roots");
        key("minecraft", "block.medium_amethyst_bud.break", "amethyst_cluster");
        key("minecraft", "block.metal.break", "stone");
        key("minecraft", "block.moss.break", "moss");
        key("minecraft", "block.moss_carpet.break", "moss");
        key("minecraft", "block.mud.break", "mud");
        key("minecraft", "block.mud_bricks.break", "mud_bricks");
        key("minecraft", "block.muddy_mangrove_roots.break", "muddy_mangrove_roots");
        key("minecraft", "block.nether_bricks.break", "nether_bricks");
        key("minecraft", "block.nether_gold_ore.break", "gilded_blackstone");
        key("minecraft", "block.nether_ore.break", "gilded_blackstone");
        key("minecraft", "block.nether_sprouts.break", "nether_sprouts");
        key("minecraft", "block.nether_wart.break", "nether_wart");
        key("minecraft", "block.nether_wood.break", "nether_wood");
        key("minecraft", "block.nether_wood_hanging_sign.break", "nether_wood_hanging_sign");
        key("minecraft", "block.netherite_block.break", "netherite_block");
        key("minecraft", "block.netherrack.break", "netherrack");
        key("minecraft", "block.nylium.break", "nylium");
        key("minecraft", "block.packed_mud.break", "packed_mud");
        key("minecraft", "block.pink_petals.break", "cherry_leaves");
        key("minecraft", "block.pointed_dripstone.break", "dripstone_block");
        key("minecraft", "block.polished_deepslate.break", "deepslate");
        key("minecraft", "block.polished_tuff.break", "polished_tuff");
        key("minecraft", "block.powder_snow.break", "powder_snow");
        key("minecraft", "block.rooted_dirt.break", "rooted_dirt");
        key("minecraft", "block.roots.break", "roots");
        key("minecraft", "block.sand.break", "sand");
        key("minecraft", "block.scaffolding.break", "scaffolding");
        key("minecraft", "block.sculk.break", "sculk");
        key("minecraft", "block.sculk_catalyst.break", "sculk_catalyst");
        key("minecraft", "block.sculk_sensor.break", "sculk_sensor");
        key("minecraft", "block.sculk_shrieker.break", "sculk_shrieker");
        key("minecraft", "block.sculk_vein.break", "sculk_vein");
        key("minecraft", "block.shroomlight.break", "shroomlight");
        key("minecraft", "block.slime_block.break", "slime_block");
        key("minecraft", "block.small_amethyst_bud.break", "amethyst_cluster");
        key("minecraft", "block.small_dripleaf.break", "big_dripleaf");
        key("minecraft", "block.snow.break", "snow");
        key("minecraft", "block.soul_sand.break", "soul_sand");
        key("minecraft", "block.soul_soil.break", "soul_soil");
        key("minecraft", "block.spawner.break", "spawner");
        key("minecraft", "block.sponge.break", "sponge");
        key("minecraft", "block.spore_blossom.break", "spore_blossom");
        key("minecraft", "block.stem.break", "stem");
        key("minecraft", "block.stone.break", "stone");
        key("minecraft", "block.suspicious_gravel.break", "suspicious_gravel");
        key("minecraft", "block.suspicious_sand.break", "suspicious_sand");
        key("minecraft", "block.sweet_berry_bush.break", "sweet_berry_bush");
        key("minecraft", "block.trial_spawner.break", "trial_spawner");
        key("minecraft", "block.tuff.break", "tuff");
        key("minecraft", "block.tuff_bricks.break", "tuff_bricks");
        key("minecraft", "block.vault.break", "vault");
        key("minecraft", "block.vine.break", "vine");
        key("minecraft", "block.wart_block.break", "wart_block");
        key("minecraft", "block.weeping_vines.break", "roots");
        key("minecraft", "block.wet_grass.break", "wet_grass");
        key("minecraft", "block.wet_sponge.break", "wet_sponge");
        key("minecraft", "block.wood.break", "wood");
        key("minecraft", "block.wool.break", "wool");
        // The mod's own dig and step ids map to the same alpha group. Because alpha() uses the dig
        // event as break sound, the dig keys are the ones that match the sound types built above.
        key("last_seen", "alpha.dig.stone",   "alpha_stone");
        key("last_seen", "alpha.step.stone",  "alpha_stone");
        key("last_seen", "alpha.dig.wood",    "alpha_wood");
        key("last_seen", "alpha.step.wood",   "alpha_wood");
        key("last_seen", "alpha.dig.gravel",  "alpha_gravel");
        key("last_seen", "alpha.step.gravel", "alpha_gravel");
        key("last_seen", "alpha.dig.grass",   "alpha_grass");
        key("last_seen", "alpha.step.grass",  "alpha_grass");
        key("last_seen", "alpha.dig.sand",    "alpha_sand");
        key("last_seen", "alpha.step.sand",   "alpha_sand");
        key("last_seen", "alpha.dig.cloth",   "alpha_cloth");
        key("last_seen", "alpha.step.cloth",  "alpha_cloth");
        key("last_seen", "alpha.dig.snow",    "alpha_snow");
        key("last_seen", "alpha.step.snow",   "alpha_snow");
        key("last_seen", "alpha.dig.glass",   "alpha_glass");
        key("last_seen", "alpha.step.glass",  "alpha_glass");
        // Read from REVERSE_GROUPS instead of kept from reverse("stone"). It must come after that
        // call, or the lookup would return null.
        REVERSE_STONE = REVERSE_GROUPS.get("stone");
    }

    /**
     * Must be called with the mod event bus during mod setup. Until then no entry is registered
     * and every holder in this class stays unbound.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private LastSeenSounds() {
    }
}
