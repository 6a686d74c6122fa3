// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class EntityTeleportEvent extends EntityEvent implements ICancellableEvent {
    /**
     * The target coordinates have no setters here, unlike NeoForge, where listeners can change the
     * destination with setTargetX, setTargetY and setTargetZ.
     */
    private final double targetX, targetY, targetZ;

    protected EntityTeleportEvent(Entity entity, double x, double y, double z) {
        super(entity);
        targetX = x;
        targetY = y;
        targetZ = z;
    }

    public double getTargetX() { return targetX; }

    public double getTargetY() { return targetY; }

    public double getTargetZ() { return targetZ; }

    public static class ChorusFruit extends EntityTeleportEvent {
        public ChorusFruit(LivingEntity entity, double x, double y, double z) { super(entity, x, y, z); }

        @Override
        public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
    }

    public static class EnderPearl extends EntityTeleportEvent {
        public EnderPearl(ServerPlayer player, double x, double y, double z) { super(player, x, y, z); }

        @Override
        public ServerPlayer getEntity() { return (ServerPlayer) super.getEntity(); }
    }
}
