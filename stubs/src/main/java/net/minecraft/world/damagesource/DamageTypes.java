// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.damagesource;

import java.util.function.BiConsumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> THORNS = key("thorns");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> LAVA = key("lava");
    public static final ResourceKey<DamageType> DROWN = key("drown");
    public static final ResourceKey<DamageType> STARVE = key("starve");
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> ARROW = key("arrow");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    // the vanilla damage types, for whoever fills the damage type registry
    public static void bootstrap(BiConsumer<ResourceKey<DamageType>, DamageType> sink) {
        // Only the message id and exhaustion are recorded. The game's damage types also carry
        // scaling, effects and a death message type, and it registers many more types than these
        // sixteen.
        sink.accept(GENERIC, new DamageType("generic", 0.0f));
        sink.accept(GENERIC_KILL, new DamageType("genericKill", 0.0f));
        sink.accept(MOB_ATTACK, new DamageType("mob", 0.1f));
        sink.accept(PLAYER_ATTACK, new DamageType("player", 0.1f));
        sink.accept(THORNS, new DamageType("thorns", 0.1f));
        sink.accept(FALL, new DamageType("fall", 0.0f));
        sink.accept(IN_FIRE, new DamageType("inFire", 0.1f));
        sink.accept(ON_FIRE, new DamageType("onFire", 0.0f));
        sink.accept(LAVA, new DamageType("lava", 0.1f));
        sink.accept(DROWN, new DamageType("drown", 0.0f));
        sink.accept(STARVE, new DamageType("starve", 0.0f));
        sink.accept(IN_WALL, new DamageType("inWall", 0.0f));
        sink.accept(MAGIC, new DamageType("magic", 0.0f));
        sink.accept(FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0f));
        sink.accept(EXPLOSION, new DamageType("explosion", 0.1f));
        sink.accept(ARROW, new DamageType("arrow", 0.1f));
    }
}
