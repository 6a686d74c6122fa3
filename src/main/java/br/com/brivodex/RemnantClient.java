/*
 * Drives two client-only effects for the remnant entity. Each client tick, a heartbeat handler
 * rescans loaded entities every five ticks for the closest living CorruptedPlayer. It then plays a
 * warden heartbeat whose volume, pitch and spacing come from Remnants helpers given that distance.
 * A registration handler binds the DRIP and STAIN particle types to providers that build the two
 * particle classes and give each a sprite from its set. Drips fall under gravity with collision
 * and vanish on landing, while stains lie flat, hold still and fade before expiring.
 */
package br.com.brivodex;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** Client-side parts of the remnant: the distance heartbeat and the two particle visuals. */
@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class RemnantClient {
    private RemnantClient() {}

    /**
     * Distance to the closest living remnant from the last scan; Double.MAX_VALUE means none was
     * found or no world is loaded.
     */
    private static double nearest = Double.MAX_VALUE;
    /**
     * Ticks until the next heartbeat may play; at zero or below, the volume is checked again on
     * every tick.
     */
    private static int beatIn;
    /**
     * Ticks until the next entity scan; starting at zero makes the first tick in a world scan at
     * once, since the decrement gives -1.
     */
    private static int scanIn;

    @SubscribeEvent
    public static void heartbeat(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player or level, all state resets, so the next world starts by scanning
        // immediately and beating without delay.
        if (mc.player == null || mc.level == null) {
            nearest = Double.MAX_VALUE;
            beatIn = 0;
            scanIn = 0;
            return;
        }
        // Paused ticks return before either countdown is decremented, so both stay frozen.
        if (mc.isPaused()) {
            return;
        }

        // Scans only every fifth tick to limit the cost of walking all rendered entities; between
        // scans the heartbeat reuses the stored distance.
        if (--scanIn <= 0) {
            scanIn = 5;
            nearest = Double.MAX_VALUE;
            for (Entity entity : mc.level.entitiesForRendering()) {
                if (entity instanceof CorruptedPlayer remnant && remnant.isAlive()) {
                    nearest = Math.min(nearest, remnant.distanceTo(mc.player));
                }
            }
        }

        if (--beatIn > 0) {
            return;
        }
        float volume = Remnants.heartbeatVolume(nearest);
        // Out of range: beatIn is kept non-positive so a beat plays on the first tick the volume
        // turns positive.
        if (volume <= 0) {
            beatIn = 0;
            return;
        }
        mc.getSoundManager().play(SimpleSoundInstance.forLocalAmbience(
                SoundEvents.WARDEN_HEARTBEAT, Remnants.heartbeatPitch(nearest), volume));
        // The next beat waits a period derived from the same distance, so the spacing follows how
        // close the remnant was when this beat played.
        beatIn = Remnants.heartbeatPeriod(nearest);
    }

    @SubscribeEvent
    public static void providers(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(RemnantParticles.DRIP.get(), DripProvider::new);
        event.registerSpriteSet(RemnantParticles.STAIN.get(), StainProvider::new);
    }

    /** A falling bead: gravity pulls it and it despawns on ground contact. */
    private record DripProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            Drip drip = new Drip(level, x, y, z);
            // The spawn velocity is applied only after construction, because the constructor
            // zeroes all motion.
            drip.setParticleSpeed(dx, dy, dz);
            drip.pickSprite(sprites);
            return drip;
        }
    }

    /** A single grounded stain quad, lit by the world and yawed randomly per particle. */
    private record StainProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            Stain stain = new Stain(level, x, y, z);
            stain.pickSprite(sprites);
            return stain;
        }
    }

    private static final class Drip extends TextureSheetParticle {
        Drip(ClientLevel level, double x, double y, double z) {
            super(level, x, y, z, 0, 0, 0);
            this.gravity = 0.45F;
            // Lifetime falls between 30 and 49 ticks, and size between 0.045 and 0.065.
            this.lifetime = 30 + this.random.nextInt(20);
            this.quadSize = 0.045F + this.random.nextFloat() * 0.02F;
            // drop the random motion the base constructor adds
            this.zd = 0;
            this.yd = 0;
            this.xd = 0;
            // Collision must stay on, because it is what sets onGround, which tick checks to
            // remove the drip on landing.
            this.hasPhysics = true;
        }

        @Override
        public void tick() {
            super.tick();
            if (this.onGround) {
                this.remove();
            }
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    private static final class Stain extends TextureSheetParticle {
        /** Ticks over which the stain fades out at the end of its life. */
        private static final int FADE_TICKS = 100;

        /** Random rotation of the quad around the vertical axis. */
        private final float yaw;

        Stain(ClientLevel level, double x, double y, double z) {
            super(level, x, y, z, 0, 0, 0);
            this.gravity = 0;
            this.hasPhysics = false;
            // drop the random motion the base constructor adds
            this.zd = 0;
            this.yd = 0;
            this.xd = 0;
            // Lifetime falls between 300 and 400 ticks, so the 100-tick fade window always fits
            // inside it.
            this.lifetime = 300 + this.random.nextInt(FADE_TICKS + 1);
            this.quadSize = 0.28F + this.random.nextFloat() * 0.20F;
            this.yaw = this.random.nextFloat() * (float) (Math.PI * 2);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        @Override
        public void render(VertexConsumer buffer, Camera camera, float partialTick) {
            Vec3 cam = camera.getPosition();
            // Position is interpolated between the previous and current tick and made relative to
            // the camera, as the vertices are camera-relative.
            float cx = (float) (Mth.lerp(partialTick, this.xo, this.x) - cam.x);
            float cy = (float) (Mth.lerp(partialTick, this.yo, this.y) - cam.y);
            float cz = (float) (Mth.lerp(partialTick, this.zo, this.z) - cam.z);

            // fade out over the last FADE_TICKS ticks, alpha capped at 0.9
            float fade = Math.min(1.0F, (this.lifetime - this.age) / (float) FADE_TICKS);
            // For lifetime 350: at age 100, fade is min(1, 2.5) = 1 and alpha is 0.9. At age 300,
            // fade is 0.5 and alpha is 0.45. The clamp holds alpha at zero if age passes lifetime.
            float a = Mth.clamp(0.90F * fade, 0, 1);

            // With yaw 0, c is quadSize and s is 0, so the corners become (-q,q), (-q,-q), (q,-q)
            // and (q,q). That is a square of side 2·quadSize centred on the particle, all at
            // height cy.
            float c = Mth.cos(this.yaw) * this.quadSize;
            float s = Mth.sin(this.yaw) * this.quadSize;
            // the quad's four corners in the ground plane, rotated by yaw
            float[][] corner = {
                    {-c - s, -s + c},
                    {-c + s, -s - c},
                    { c + s,  s - c},
                    { c - s,  s + c},
            };
            float u0 = this.getU0();
            float u1 = this.getU1();
            float v0 = this.getV0();
            float v1 = this.getV1();
            // Each uv entry pairs with the corner at the same index, so the texture turns together
            // with the quad.
            float[][] uv = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
            int light = getLightColor(partialTick);

            for (int i = 0; i < 4; i++) {
                vertex(buffer, cx + corner[i][0], cy, cz + corner[i][1], uv[i], a, light);
            }
            // same quad with reversed winding, for the other face
            for (int i = 3; i >= 0; i--) {
                vertex(buffer, cx + corner[i][0], cy, cz + corner[i][1], uv[i], a, light);
            }
        }

        /**
         * Emits one vertex coloured white, so the texture shows unchanged except for the fade
         * alpha and the world light sampled for the stain.
         */
        private void vertex(VertexConsumer buffer, float x, float y, float z,
                            float[] uv, float alpha, int light) {
            buffer.addVertex(x, y, z)
                    .setUv(uv[0], uv[1])
                    .setColor(1.0F, 1.0F, 1.0F, alpha)
                    .setLight(light);
        }
    }
}
