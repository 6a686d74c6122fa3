/*
 * Sets up the shared module once for a host mod. It records the host's namespace and registers
 * server and client config files named after it. It registers two client-bound payloads under
 * network version "1", marked optional, and hooks in photo networking, game-bus listeners and the
 * command tree. On the client dist it also starts the client side. id and key build resource
 * locations and translation keys from the stored namespace, so they return "mind"-based values
 * until init has run.
 */
package br.com.brivodex.mind;

import br.com.brivodex.mind.client.MindClient;
import br.com.brivodex.mind.photo.PhotoNetwork;
import br.com.brivodex.mind.photo.PhotoServer;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Entry point. Initialised once with the supporting mod's own namespace.
 */
public final class Mind
{
    /** True with the dev flag resource or outside production; enables the developer commands. */
    public static final boolean DEV = Mind.class.getResource("/last_seen_dev.flag") != null || !net.neoforged.fml.loading.FMLEnvironment.production;

    /**
     * Fallback used by id and key before init; for example key("x") gives "message.mind.mind.x"
     * until a host namespace is set.
     */
    private static String namespace = "mind";
    private static boolean initialised;

    private Mind() {}

    /** Runs once, with the supporting mod's namespace; later calls are ignored. */
    public static synchronized void init(IEventBus modBus, ModContainer container, String namespace)
    {
        // The flag is set before any registration, so a second call is ignored even with a
        // different namespace, and the first namespace stays. It also stays set if a later step
        // throws, so a retry does nothing.
        if (initialised) return;
        initialised = true;
        Mind.namespace = namespace;

        MindRegistry.register(modBus, namespace);

        // With a host namespace of "foo" the files are "foo-mind-server.toml" and
        // "foo-mind-client.toml", so two hosts in one game do not share files.
        container.registerConfig(ModConfig.Type.SERVER, MindConfig.SPEC, namespace + "-mind-server.toml");
        container.registerConfig(ModConfig.Type.CLIENT, MindClientConfig.SPEC, namespace + "-mind-client.toml");

        modBus.addListener((RegisterPayloadHandlersEvent event) ->
        {
            // Marking the payloads optional lets a connection go ahead when the other side has not
            // registered them.
            PayloadRegistrar registrar = event.registrar("1").optional();

            // The handler defers the work onto the main thread, and the dist check keeps
            // MindClient from being called on a dedicated server.
            registrar.playToClient(MindStatePayload.TYPE, MindStatePayload.CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) MindClient.onState(payload); }));

            registrar.playToClient(MindBlinkPayload.TYPE, MindBlinkPayload.CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) MindClient.onBlink(payload); }));
        });

        modBus.addListener(PhotoNetwork::register);
        PhotoServer.init(NeoForge.EVENT_BUS);

        NeoForge.EVENT_BUS.register(new MindSystem());
        NeoForge.EVENT_BUS.register(new MindHelpers());
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> MindCommand.register(event.getDispatcher()));

        // Client-only setup runs only on the physical client.
        if (FMLEnvironment.dist == Dist.CLIENT)
        {
            MindClient.init(modBus);
        }
    }

    public static String namespace()
    {
        return namespace;
    }

    public static ResourceLocation id(String path)
    {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    public static String key(String path)
    {
        return "message." + namespace + ".mind." + path;
    }
}
