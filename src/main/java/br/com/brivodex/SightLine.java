/*
 * Decides whether a player can see an entity by walking the blocks between two points and treating
 * some blocks as transparent. canSee tests the target's eyes, then its box centre. looking also
 * needs one of those points inside a view cone.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Line-of-sight checks from a player to an entity; unloaded chunks count as blocking. */
final class SightLine {
    private SightLine() {}

    static boolean seeThrough(BlockGetter level, BlockPos pos, BlockState state) {
        // Air, leaves and iron-bars-type blocks never block. Any other block passes only if it
        // does not occlude and still has a full-cube collision shape.
        if (state.isAir() || state.is(BlockTags.LEAVES) || state.getBlock() instanceof IronBarsBlock) return true;
        return !state.canOcclude() && state.isCollisionShapeFullBlock(level, pos);
    }

    private static boolean blocks(Level level, BlockPos pos, Vec3 from, Vec3 to) {
        // A position in an unloaded chunk blocks, so the check never reads blocks there.
        if (!level.hasChunkAt(pos)) return true;
        BlockState state = level.getBlockState(pos);
        if (seeThrough(level, pos, state)) return false;
        VoxelShape shape = state.getCollisionShape(level, pos);
        // A solid block only counts if the segment really crosses its collision shape, so partial
        // blocks such as slabs block only where the line hits them.
        return !shape.isEmpty() && shape.clip(from, to, pos) != null;
    }

    static boolean clear(Level level, Vec3 from, Vec3 to) {
        // Points closer than 0.001 blocks (squared distance 1e-6) count as clear without a walk.
        if (from.distanceToSqr(to) < 1.0E-6) return true;
        // The visitor returns FALSE at the first blocking block, which ends the walk; null carries
        // on, and reaching the end gives TRUE.
        Boolean result = BlockGetter.traverseBlocks(from, to, level, (lvl, pos) -> blocks(lvl, pos, from, to) ? Boolean.FALSE : null, lvl -> Boolean.TRUE);
        return result != null && result;
    }

    static boolean canSee(Player player, Entity target) {
        Vec3 eyes = player.getEyePosition();
        return clear(player.level(), eyes, target.getEyePosition()) ||
                clear(player.level(), eyes, target.getBoundingBox().getCenter());
    }

    /**
     * minimumDot is the cosine of the cone's half-angle, so 0.9 allows about 26 degrees off the
     * look direction. A point within 0.01 of the eyes counts as seen at once.
     */
    static boolean looking(Player player, Entity target, double minimumDot) {
        Vec3 eyes = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        for (Vec3 point : new Vec3[]{target.getEyePosition(), target.getBoundingBox().getCenter()}) {
            Vec3 to = point.subtract(eyes);
            double length = to.length();
            if (length < .01) return true;
            if (look.dot(to.scale(1 / length)) > minimumDot && clear(player.level(), eyes, point)) return true;
        }
        return false;
    }
}
