/*
 * Finds a short walk that puts the figure behind a tree trunk as seen from the observer. route
 * scans the box around the figure's feet for a log with another log directly above it and tries
 * two three-point paths around each such trunk. It checks each leg of a path with walkable, then
 * tests line of sight from the path's end point. It returns the first path that passes both
 * checks, or an empty list.
 */
package br.com.brivodex;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class TreeCover {
    private TreeCover() {}

    static List<Vec3> route(Apparition figure, Player observer) {
        Level level = figure.level();
        BlockPos feet = figure.blockPosition();
        for (BlockPos candidate : BlockPos.betweenClosed(feet.offset(-5, -1, -5), feet.offset(5, 1, 5))) {
            if (!level.hasChunkAt(candidate) || !level.getBlockState(candidate).is(BlockTags.LOGS)
                    || !level.getBlockState(candidate.above()).is(BlockTags.LOGS)) continue;
            Vec3 trunk = new Vec3(candidate.getX() + .5, figure.getY(), candidate.getZ() + .5);
            Vec3 away = new Vec3(trunk.x - observer.getX(), 0, trunk.z - observer.getZ()).normalize();
            Vec3 cover = trunk.add(away.scale(1.25));
            // Perpendicular to away in the horizontal plane: for away (1, 0, 0) this is (0, 0, 1),
            // which puts the two corners 1.6 blocks either side of the trunk.
            Vec3 side = new Vec3(-away.z, 0, away.x);
            for (int sign : new int[]{1, -1}) {
                Vec3 corner = trunk.add(side.scale(sign * 1.6));
                Vec3 farCorner = corner.add(away.scale(1.5));
                List<Vec3> path = List.of(corner, farCorner, cover);
                Vec3 previous = figure.position();
                boolean safe = true;
                for (Vec3 next : path) {
                    if (!walkable(level, figure, previous, next)) { safe = false; break; }
                    previous = next;
                }
                if (!safe) continue;
                Vec3 original = figure.position();
                // The figure is moved only for the line-of-sight test and is put back before any
                // return.
                figure.setPos(cover);
                boolean hidden = !observer.hasLineOfSight(figure);
                figure.setPos(original);
                if (hidden) return path;
            }
        }
        return List.of();
    }

    private static boolean walkable(Level level, Apparition figure, Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        // About one sample per 0.3 blocks: a 1.6-block leg gets ceil(5.33) = 6 samples. The start
        // point itself is not sampled.
        int samples = Math.max(1, (int) Math.ceil(length / .3));
        for (int i = 1; i <= samples; i++) {
            Vec3 pos = from.lerp(to, i / (double) samples);
            BlockPos block = BlockPos.containing(pos);
            if (!level.hasChunkAt(block)
                    || !level.getBlockState(block.below()).isCollisionShapeFullBlock(level, block.below())
                    || !level.noCollision(figure, figure.getBoundingBox().move(pos.subtract(figure.position()))))
                return false;
        }
        return true;
    }
}
