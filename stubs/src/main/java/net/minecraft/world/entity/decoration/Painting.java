// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Painting extends HangingEntity {
    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    @Override
    protected AABB calculateBoundingBox(BlockPos pos, Direction direction) {
        return new AABB(pos);
    }

    @Override
    public void dropItem(Entity breaker) {
    }

    @Override
    public void playPlacementSound() {
    }
}
