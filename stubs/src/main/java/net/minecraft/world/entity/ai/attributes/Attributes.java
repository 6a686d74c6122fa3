// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;

public final class Attributes {
    private static final List<Holder<Attribute>> ALL = new ArrayList<>();

    public static final Holder<Attribute> ARMOR = reg("armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = reg("armor_toughness", 0.0, 0.0, 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = reg("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = reg("attack_knockback", 0.0, 0.0, 5.0);
    public static final Holder<Attribute> ATTACK_SPEED = reg("attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = reg("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> JUMP_STRENGTH = reg("jump_strength", 0.42, 0.0, 32.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = reg("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> LUCK = reg("luck", 0.0, -1024.0, 1024.0);
    public static final Holder<Attribute> MAX_HEALTH = reg("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = reg("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> SCALE = reg("scale", 1.0, 0.0625, 16.0);
    public static final Holder<Attribute> STEP_HEIGHT = reg("step_height", 0.6, 0.0, 10.0);
    public static final Holder<Attribute> GRAVITY = reg("gravity", 0.08, -1.0, 1.0);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = reg("block_interaction_range", 4.5, 0.0, 64.0);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = reg("entity_interaction_range", 3.0, 0.0, 64.0);

    private Attributes() {
    }

    /**
     * These holders are direct and not entered in any registry, unlike the game's registered
     * references; all() lists only the constants declared here, in declaration order.
     */
    private static Holder<Attribute> reg(String name, double def, double min, double max) {
        Holder<Attribute> holder = Holder.direct(new RangedAttribute("attribute.name.generic." + name, def, min, max));
        ALL.add(holder);
        return holder;
    }

    public static List<Holder<Attribute>> all() {
        return ALL;
    }
}
