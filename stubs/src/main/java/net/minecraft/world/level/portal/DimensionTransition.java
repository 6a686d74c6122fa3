// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot, boolean missingRespawnBlock,
        PostDimensionTransition postDimensionTransition) {
    public static final PostDimensionTransition DO_NOTHING = entity -> {
    };

    public DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot, PostDimensionTransition post) {
        this(newLevel, pos, speed, yRot, xRot, false, post);
    }

    public DimensionTransition(ServerLevel newLevel, Entity entity, PostDimensionTransition post) {
        // The entity goes unused; the game shifts the spawn point to fit the entity, while this
        // takes its bottom centre unchanged.
        this(newLevel, newLevel.getSharedSpawnPos().getBottomCenter(), Vec3.ZERO, 0.0F, 0.0F, false, post);
    }

    public static DimensionTransition missingRespawnBlock(ServerLevel level, Entity entity, PostDimensionTransition post) {
        return new DimensionTransition(level, level.getSharedSpawnPos().getBottomCenter(), Vec3.ZERO, 0.0F, 0.0F, true, post);
    }

    @FunctionalInterface
    public interface PostDimensionTransition {
        void onTransition(Entity entity);
    }
}
