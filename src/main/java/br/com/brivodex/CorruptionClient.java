package br.com.brivodex;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Client half of the corruption: the animated 4-frame overlay with glitch shifts, a glowing
 * pass, and the shaking pose. State arrives by {@link CorruptionSyncPayload}; the flicker is
 * derived from entity id and game time.
 */
@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class CorruptionClient {

    private CorruptionClient() {}

    static final int FRAMES = 4;

    /**
     * Paths are overlay_0..overlay_3 and glow_0..glow_3 under textures/entity/corruption.
     */
    static final ResourceLocation[] OVERLAY = frames("overlay_");
    static final ResourceLocation[] GLOW = frames("glow_");

    private static ResourceLocation[] frames(String prefix) {
        ResourceLocation[] list = new ResourceLocation[FRAMES];
        for (int i = 0; i < FRAMES; i++) {
            list[i] = ResourceLocation.fromNamespaceAndPath("last_seen", "textures/entity/corruption/" + prefix + i + ".png");
        }
        return list;
    }

    /**
     * Sync can arrive before the entity does, so payloads wait, keyed by id and checked by UUID,
     * until the entity appears — NONE included, so a cleanse never leaves a stale visual behind.
     */
    private record Pending(CorruptionSyncPayload payload, long receivedAt) {}

    private static final Map<Integer, Pending> PENDING = new HashMap<>();
    /** Level the queue belongs to: entity ids are per level, so queued payloads must not carry over. */
    private static ClientLevel pendingLevel;

    private static void level(ClientLevel level) {
        // Identity comparison: any level change, including to null, drops the whole queue.
        if (pendingLevel != level) {
            PENDING.clear();
            pendingLevel = level;
        }
    }

    static void handle(CorruptionSyncPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        level(level);
        if (level == null) return;
        // A newer payload for the same id replaces one still waiting. The stamp is client game
        // time.
        PENDING.put(payload.entityId(), new Pending(payload, level.getGameTime()));
        applyPending();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        level(Minecraft.getInstance().level);
        applyPending();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        PENDING.clear();
        pendingLevel = null;
    }

    private static void applyPending() {
        if (pendingLevel == null) return;
        Iterator<Pending> iterator = PENDING.values().iterator();
        while (iterator.hasNext()) {
            Pending pending = iterator.next();
            CorruptionSyncPayload payload = pending.payload();
            Entity entity = pendingLevel.getEntity(payload.entityId());
            // The UUID check keeps a payload from landing on another entity that reused the id.
            if (entity != null && entity.getUUID().equals(payload.entityUuid())) {
                if (payload.phase() == CorruptionState.NONE) {
                    // NONE removes the state instead of storing it.
                    if (entity.hasData(MobCorruption.STATE.get())) entity.removeData(MobCorruption.STATE.get());
                } else {
                    CorruptionState s = entity.getData(MobCorruption.STATE.get());
                    s.phase = payload.phase();
                    s.progress = payload.progress();
                    // Stores the receive time, not the time it was applied.
                    s.syncedAt = pending.receivedAt();
                }
                iterator.remove();
            } else if (pendingLevel.getGameTime() - pending.receivedAt() > 200) {
                iterator.remove(); // entity never arrived: drop the message
            }
        }
    }

    // ---- Deterministic flicker ----

    /** Non-negative hash of id, time slice and salt. */
    static int hash(int id, long time, int salt) {
        // The salt separates streams, so different effects for the same id and time do not move
        // together.
        long h = (long) id * 0x9E3779B97F4A7C15L + time * 0xC2B2AE3D27D4EB4FL + salt * 0x165667B19E3779F9L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        // The mask keeps the low 31 bits, so the result is never negative and modulo results stay
        // in range.
        return (int) (h & 0x7FFFFFFF);
    }

    /**
     * Whether this two-tick slice glitches: about one in 7 while changing, one in 26 otherwise,
     * and only once intensity is above 0.15.
     */
    static boolean glitchTick(int id, long time, float intensity, boolean changing) {
        // time / 2 makes the decision hold for two ticks.
        return hash(id, time / 2, 1) % (changing ? 7 : 26) == 0 && intensity > 0.15f;
    }

    /** Corruption intensity of the entity; 0 when it has none. */
    private static float intensity(LivingEntity entity, float partialTick) {
        // Only Mob entities ever show corruption.
        if (!(entity instanceof Mob) || !entity.hasData(MobCorruption.STATE.get())) return 0f;
        CorruptionState s = entity.getData(MobCorruption.STATE.get());
        return s.phase == CorruptionState.NONE ? 0f : s.intensity(entity.level().getGameTime(), partialTick);
    }

    // ---- Visual: overlay + shake ----

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Every living renderer gets the layer. It draws nothing for entities without corruption.
        for (EntityType<?> type : event.getEntityTypes()) {
            if (event.getRenderer(type) instanceof LivingEntityRenderer<?, ?> living) {
                living.addLayer(new CorruptionLayer<>((RenderLayerParent) living));
            }
        }
    }

    /** Two passes: the overlay frame over the skin, and a full-bright glow frame. */
    static final class CorruptionLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
        CorruptionLayer(RenderLayerParent<T, M> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffer, int light, T entity,
                           float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            float k = intensity(entity, partialTick);
            if (k <= 0f || entity.isInvisible()) return;

            CorruptionState s = entity.getData(MobCorruption.STATE.get());
            boolean changing = s.phase != CorruptionState.CORRUPTED;
            long time = entity.level().getGameTime();
            // The frame changes every 4 ticks, and a glitch slice shifts it by 2. The non-negative
            // hash keeps the result in 0..3.
            int frame = (hash(entity.getId(), time / 4, 2) + (glitchTick(entity.getId(), time, k, changing) ? 2 : 0)) % FRAMES;

            // Overlay opacity grows with intensity.
            int film = FastColor.ARGB32.color(Math.round(255f * Math.min(1f, 0.2f + 0.8f * k)), 255, 255, 255);
            // Alpha is 0.2 + 0.8k capped at 1, so k 0.5 gives 153 of 255.
            getParentModel().renderToBuffer(pose, buffer.getBuffer(RenderType.entityTranslucent(OVERLAY[frame])),
                    light, OverlayTexture.NO_OVERLAY, film);

            int glow = Math.round(200f * k); // glow brightness grows with intensity
            // 15728880 is full-bright packed light, so the glow ignores world lighting. With k 1
            // the tint is grey 200.
            getParentModel().renderToBuffer(pose, buffer.getBuffer(RenderType.eyes(GLOW[frame])),
                    15728880, OverlayTexture.NO_OVERLAY, FastColor.ARGB32.color(255, glow, glow, glow));
        }
    }

    /**
     * A small tremor while a remnant emerges; for corrupted mobs a shake and, on glitch slices, a
     * sideways jump and squash. The pose pushed here is popped in {@link #after}.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void before(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof CorruptedPlayer remnant && remnant.isEmerging()) {
            // Every push here must be matched by the pop in after, so both methods must keep the
            // same conditions.
            event.getPoseStack().pushPose();
            // Random tremor while it rises.
            long time = entity.level().getGameTime();
            // Offsets are -50..50 times 0.0006, at most 0.03 blocks each way.
            event.getPoseStack().translate(
                    (hash(entity.getId(), time, 7) % 101 - 50) * 0.0006,
                    0,
                    (hash(entity.getId(), time, 8) % 101 - 50) * 0.0006);
            // Returning here keeps it to one push even if the remnant also carries corruption
            // state. The after method tests both cases joined by or.
            return; // nothing else applies to an emerging body
        }

        float k = intensity(event.getEntity(), event.getPartialTick());
        if (k <= 0f) return;

        CorruptionState s = event.getEntity().getData(MobCorruption.STATE.get());
        boolean changing = s.phase != CorruptionState.CORRUPTED;
        // The id term keeps mobs out of step with each other.
        float t = event.getEntity().tickCount + event.getPartialTick() + event.getEntity().getId() * 7.3f;
        // While changing the shake grows with intensity; otherwise it is barely visible.
        float amplitude = changing ? 0.012f + 0.05f * k : 0.004f;

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // With k 1 while changing, amplitude is 0.062, so the sideways swing reaches about 0.093.
        pose.translate(Math.sin(t * 2.9f) * amplitude + Math.sin(t * 5.3f) * amplitude * 0.5,
                0, Math.cos(t * 3.3f) * amplitude);
        // The yaw wobble reaches up to 3k degrees, only while changing.
        if (changing) pose.mulPose(Axis.YP.rotationDegrees((float) Math.sin(t * 4.1f) * 3.0f * k));

        if (glitchTick(event.getEntity().getId(), event.getEntity().level().getGameTime(), k, changing)) {
            // Glitch: the body jumps sideways and flattens for a slice.
            pose.translate(0.05f * (hash(event.getEntity().getId(), event.getEntity().level().getGameTime(), 3) % 2 == 0 ? 1 : -1), 0, 0);
            pose.scale(1.06f, 0.95f, 1.06f);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void after(RenderLivingEvent.Post<?, ?> event) {
        // Pops only in the cases where before pushed.
        if (event.getEntity() instanceof CorruptedPlayer remnant && remnant.isEmerging()
                || intensity(event.getEntity(), event.getPartialTick()) > 0f) {
            event.getPoseStack().popPose();
        }
    }
}
