// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class HangingEntity extends Entity {
    protected BlockPos pos = BlockPos.ZERO;
    protected Direction direction = Direction.SOUTH;
    private int checkInterval;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getDirection() {
        return direction;
    }

    protected void setDirection(Direction direction) {
        this.direction = direction;
        setYRot(direction.get2DDataValue() * 90);
        yRotO = getYRot();
        recalculateBoundingBox();
    }

    protected void recalculateBoundingBox() {
        if (direction == null) return;
        AABB box = calculateBoundingBox(pos, direction);
        setPosRaw(box.getCenter().x, box.getCenter().y, box.getCenter().z);
        setBoundingBox(box);
    }

    protected abstract AABB calculateBoundingBox(BlockPos pos, Direction direction);

    public abstract void dropItem(@javax.annotation.Nullable Entity breaker);

    public abstract void playPlacementSound();

    // Holds while every block behind the box is solid and no other hanging entity overlaps it.
    public boolean survives() {
        // A hanging entity holds here as long as the blocks behind it are solid and no other
        // hanging entity overlaps it; the game also fails it when its box collides with blocks,
        // and it accepts repeaters or comparators as support behind it.
        Direction back = direction.getOpposite();
        AABB behind = getBoundingBox().move(back.getStepX() * 0.5, 0, back.getStepZ() * 0.5).deflate(1.0E-3);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(behind.minX, behind.minY, behind.minZ), BlockPos.containing(behind.maxX, behind.maxY, behind.maxZ)))
            if (!level().getBlockState(p).isSolid()) return false;
        return level().getEntities(this, getBoundingBox(), e -> e instanceof HangingEntity).isEmpty();
    }

    // Every 100 ticks the server drops one that no longer survives.
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || ++checkInterval < 100) return;
        checkInterval = 0;
        if (!isRemoved() && !survives()) {
            discard();
            dropItem(null);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (!isRemoved() && !level().isClientSide) {
            kill();
            dropItem(source.getEntity());
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TileX", pos.getX());
        tag.putInt("TileY", pos.getY());
        tag.putInt("TileZ", pos.getZ());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
    }
}
