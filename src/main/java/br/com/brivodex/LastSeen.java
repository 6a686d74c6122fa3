/*
 * Registers the mod's entity types, structure type and cave features with NeoForge and wires every
 * listener when the mod loads. The static DeferredRegisters only record suppliers; the constructor
 * attaches them to the mod bus so the entries are built during registry events. It then adds the
 * attribute and common-setup listeners, the server config, the Mind subsystem and the game-event
 * directors. One DreamDirector instance is handed to MindBridge and HorrorDirector and is also
 * registered on its own, so all three work on the same object.
 */
package br.com.brivodex;

import br.com.brivodex.mind.Mind;
import br.com.brivodex.mind.MindApi;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Ponto de entrada do mod: registra entidades, estruturas, features e os
 * diretores que escutam os eventos do jogo.
 */
@Mod(LastSeen.ID)
public final class LastSeen {
    /**
     * Namespace used by the three registers below and as the prefix of each entity type's name,
     * for example "last_seen:apparition".
     */
    public static final String ID = "last_seen";
    // Modo dev: ligado pelo flag /last_seen_dev.flag no jar ou fora do
    // ambiente de produção.
    public static final boolean DEV =
            LastSeen.class.getResource("/last_seen_dev.flag") != null
                    || !FMLEnvironment.production;

    /**
     * Holds entity type suppliers under the mod namespace; nothing is built until register(bus)
     * runs in the constructor.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, ID);
    private static final net.neoforged.neoforge.registries.DeferredRegister<
            net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPES =
            net.neoforged.neoforge.registries.DeferredRegister.create(
                    net.minecraft.core.registries.BuiltInRegistries.STRUCTURE_TYPE, ID);
    private static final net.neoforged.neoforge.registries.DeferredRegister<
            net.minecraft.world.level.levelgen.feature.Feature<?>> FEATURES =
            net.neoforged.neoforge.registries.DeferredRegister.create(
                    net.minecraft.core.registries.BuiltInRegistries.FEATURE, ID);
    /**
     * The outer supplier is run at registration, and the inner lambda is the StructureType itself,
     * whose codec() returns AbandonedHouseStructure.CODEC.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.level.levelgen.structure.StructureType<?>, net.minecraft.world.level.levelgen.structure.StructureType<AbandonedHouseStructure>>
            ABANDONED_HOUSE = STRUCTURE_TYPES.register("abandoned_house", () -> () -> AbandonedHouseStructure.CODEC);

    /**
     * The hitbox is 0.6 wide by 1.8 tall, with a client tracking range of 96 and position updates
     * every 2 ticks. Unlike the friends and the corrupted player, this type is neither noSave nor
     * noSummon.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Apparition>> APPARITION =
            ENTITIES.register("apparition", () -> EntityType.Builder
                    .of(Apparition::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(96)
                    .updateInterval(2)
                    .build(ID + ":apparition"));

    // Os três amigos: um tipo de entidade por pessoa.
    private static DeferredHolder<EntityType<?>, EntityType<FriendEntity>> friend(String name, FriendEntity.Kind kind) {
        // Each call registers a separate type whose factory captures kind, so the three friend
        // types differ only in name and Kind. noSave keeps instances out of saved chunks, and
        // noSummon stops the summon command from creating them.
        return ENTITIES.register(name, () -> EntityType.Builder
                .<FriendEntity>of((type, level) -> new FriendEntity(type, level, kind), MobCategory.MISC)
                .sized(0.6f, 1.8f)
                .noSave()
                .noSummon()
                .clientTrackingRange(96)
                .updateInterval(2)
                .build(ID + ":" + name));
    }

    /**
     * These names become the ids last_seen:davi, last_seen:lia and last_seen:rafa_07; attributes()
     * walks exactly these three holders.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FriendEntity>> DAVI = friend("davi", FriendEntity.Kind.DAVI);
    public static final DeferredHolder<EntityType<?>, EntityType<FriendEntity>> LIA = friend("lia", FriendEntity.Kind.LIA);
    public static final DeferredHolder<EntityType<?>, EntityType<FriendEntity>> RAFA_07 = friend("rafa_07", FriendEntity.Kind.RAFA);

    /**
     * Not saved and not summonable, like the friends, but with a tracking range of 10 and the
     * builder's default update interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CorruptedPlayer>> CORRUPTED_PLAYER =
            ENTITIES.register("corrupted_player", () -> EntityType.Builder
                    .of(CorruptedPlayer::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(10)
                    .build(ID + ":corrupted_player"));
    /**
     * The hitbox is 1.375 wide by 0.5625 tall, with the eye height set to the full box height.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OldBoat>> OLD_BOAT =
            ENTITIES.register("old_boat", () -> EntityType.Builder
                    .<OldBoat>of((type, level) -> new OldBoat(type, level), MobCategory.MISC)
                    .sized(1.375f, 0.5625f)
                    .eyeHeight(0.5625f)
                    .clientTrackingRange(10)
                    .build(ID + ":old_boat"));
    /**
     * These features take no configuration. The instance this supplier builds is a different
     * object from the CaveTunnelFeature registered on the game event bus at the end of the
     * constructor.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.level.levelgen.feature.Feature<?>, net.minecraft.world.level.levelgen.feature.Feature<net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration>>
            CAVE_TUNNEL = FEATURES.register("cave_tunnel", CaveTunnelFeature::new);
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.level.levelgen.feature.Feature<?>, net.minecraft.world.level.levelgen.feature.Feature<net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration>>
            CAVE_VESTIGE = FEATURES.register("cave_vestige", () -> new CaveVestigeFeature());
    /**
     * Same class as CAVE_VESTIGE, but built with the boolean constructor argument set to true.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.level.levelgen.feature.Feature<?>, net.minecraft.world.level.levelgen.feature.Feature<net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration>>
            CAVE_ENTRANCE_VESTIGE = FEATURES.register("cave_entrance_vestige",
                    () -> new CaveVestigeFeature(true));
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.level.levelgen.feature.Feature<?>, net.minecraft.world.level.levelgen.feature.Feature<net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration>>
            OLD_SURFACE_VESTIGE = FEATURES.register("old_surface_vestige", OldSurfaceVestigeFeature::new);

    public LastSeen(IEventBus bus, ModContainer container) {
        // The registers must be attached here, during construction, so they are on the mod bus
        // before its registry events fire.
        ENTITIES.register(bus);
        STRUCTURE_TYPES.register(bus);
        FEATURES.register(bus);
        LastSeenSounds.register(bus);
        RemnantParticles.register(bus);
        MobCorruption.register(bus);
        PillsLootModifier.register(bus);
        AbandonedHouseStructure.registerPieces(bus);
        bus.addListener(this::attributes);
        // Os dispensers são envolvidos no setup comum, na thread principal.
        bus.addListener((FMLCommonSetupEvent setup) ->
                setup.enqueueWork(OldGearGuard::wrapDispensers));
        // SERVER type config, described by HorrorConfig.SPEC.
        container.registerConfig(ModConfig.Type.SERVER, HorrorConfig.SPEC);
        OldBlocks.register(bus);
        ForgottenPortalFluids.register(bus);
        // Created before Mind and the directors because the same instance is passed to MindBridge
        // and HorrorDirector and is then registered itself.
        DreamDirector dreams = new DreamDirector();
        // Mind is initialized with this bus, container and namespace before its hooks are set.
        Mind.init(bus, container, ID);
        MindApi.setHooks(new MindBridge(dreams));
        // These objects go on NeoForge.EVENT_BUS, the game event bus, not on the mod bus used for
        // registration.
        NeoForge.EVENT_BUS.register(new ForgottenPortalSystem());
        NeoForge.EVENT_BUS.register(dreams);
        NeoForge.EVENT_BUS.register(new HorrorDirector(dreams));
        NeoForge.EVENT_BUS.register(new ProgressionPhases());
        NeoForge.EVENT_BUS.register(new PresenceDirector());
        NeoForge.EVENT_BUS.register(new RemnantDirector());
        // A feature do túnel também escuta eventos do jogo.
        NeoForge.EVENT_BUS.register(new CaveTunnelFeature());
    }

    /**
     * Runs when the mod bus fires EntityAttributeCreationEvent; by then registration has run, so
     * get() on the holders resolves. Apparition, CorruptedPlayer and the three friend types each
     * get the attribute set built by their own class, while OLD_BOAT gets none.
     */
    private void attributes(EntityAttributeCreationEvent event) {
        event.put(APPARITION.get(), Apparition.createAttributes().build());
        event.put(CORRUPTED_PLAYER.get(), CorruptedPlayer.createAttributes().build());
        for (DeferredHolder<EntityType<?>, EntityType<FriendEntity>> friend : List.of(DAVI, LIA, RAFA_07)) {
            event.put(friend.get(), FriendEntity.createAttributes().build());
        }
    }
}
