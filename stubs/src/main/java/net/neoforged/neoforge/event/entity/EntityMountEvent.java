// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityMountEvent extends EntityEvent implements ICancellableEvent {
    private final Entity mounting, beingMounted;
    private final Level level;
    private final boolean mount;

    public EntityMountEvent(Entity mounting, Entity beingMounted, Level level, boolean mount) {
        super(mounting);
        this.mounting = mounting;
        this.beingMounted = beingMounted;
        this.level = level;
        this.mount = mount;
    }

    public Entity getEntityMounting() { return mounting; }

    public Entity getEntityBeingMounted() { return beingMounted; }

    public Level getLevel() { return level; }

    /**
     * This stub has no isDismounting(), which NeoForge's EntityMountEvent offers alongside
     * isMounting().
     */
    public boolean isMounting() { return mount; }
}
