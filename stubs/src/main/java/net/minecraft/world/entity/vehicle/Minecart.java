// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Minecart extends AbstractMinecart {
    public Minecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Minecart(Level level, double x, double y, double z) {
        this(EntityType.MINECART, level);
        setPos(x, y, z);
        setOldPosAndRot();
    }

    @Override
    public Type getMinecartType() {
        return Type.RIDEABLE;
    }
}
