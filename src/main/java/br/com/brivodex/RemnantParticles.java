/*
 * Registers two simple particle types under the "last_seen" namespace through one deferred
 * register. The DRIP and STAIN holders only resolve after register has attached that register to
 * the mod event bus. Both types pass false to SimpleParticleType.
 */
package br.com.brivodex;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Particle types for corrupted remnants. */
public final class RemnantParticles {
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "last_seen");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DRIP =
            PARTICLES.register("corrupted_drip", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STAIN =
            PARTICLES.register("corrupted_stain", () -> new SimpleParticleType(false));

    private RemnantParticles() {}

    /**
     * Attaches PARTICLES to the given bus so both entries are added when the registry event fires;
     * until then the holders have no value.
     */
    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }
}
