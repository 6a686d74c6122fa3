/*
 * Detects that a mob is stuck and moves it out. Each tick, boxed checks whether the mob is
 * enclosed and hasPath checks for a route to the player; consecutive stuck ticks are counted while
 * the mob is held still. After TRAPPED_TICKS such ticks, the mob's position and physics flags are
 * saved and its body is lowered through the floor over SINK_TICKS ticks with physics and gravity
 * off. At the end, safeSpot picks a destination, restore puts the saved position and flags back,
 * and the mob is moved there. The counters live on the instance, so one instance should be ticked
 * once per tick for a single mob.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Recovery from being trapped: the body sinks into the floor, then reappears
 * at a safe spot behind the player or close around them.
 */
final class TrapEscape {
    /**
     * At the standard 20 ticks per second, this is two and a half seconds of being held trapped,
     * and the sink then takes one second.
     */
    static final int TRAPPED_TICKS = 50;
    static final int SINK_TICKS = 20;

    /**
     * Consecutive trapped ticks; any tick where the mob is free or a path exists resets it to
     * zero.
     */
    private int trapped;
    /**
     * Zero when idle; during the sink it runs from 1 to SINK_TICKS and sets how far the body has
     * been lowered.
     */
    private int sinking;
    /**
     * Position when the sink began; every sink step is measured from it, and restore returns the
     * mob to it.
     */
    private net.minecraft.world.phys.Vec3 origin;
    /**
     * The mob's own flags are overwritten during the sink, so these copies let restore put them
     * back.
     */
    private boolean savedNoPhysics;
    private boolean savedNoGravity;

    boolean isSinking() {
        return sinking > 0;
    }

    /** Returns true while the mob is held as trapped or is sinking. */
    boolean tick(Mob mob, Player player) {
        // Off the server side nothing is counted or reset.
        if (!(mob.level() instanceof ServerLevel level)) {
            return false;
        }
        // Losing the player, or the mob dying, mid-sink undoes the sink so the mob is not left
        // inside the floor with physics off.
        if (player == null || !player.isAlive() || player.level() != level || !mob.isAlive()) {
            if (isSinking()) {
                restore(mob);
            }
            trapped = 0;
            return false;
        }
        if (!isSinking()) {
            // Trapped only when boxed in and no path to the player exists.
            if (!boxed(level, mob) || hasPath(level, mob, player)) {
                trapped = 0;
                return false;
            }
            // While held trapped, the mob stops navigating and moving, and tick returns true.
            mob.getNavigation().stop();
            mob.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            // On the 50th consecutive trapped tick, the state is saved and the same tick falls
            // through to the first sink step.
            if (++trapped < TRAPPED_TICKS) {
                return true;
            }
            origin = mob.position();
            savedNoPhysics = mob.noPhysics;
            savedNoGravity = mob.isNoGravity();
            sinking = 1;
        }

        // These are reapplied on every sink step so the mob stays where setPos puts it while
        // collision and gravity are off.
        mob.noPhysics = true;
        mob.setNoGravity(true);
        mob.getNavigation().stop();
        mob.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Lowers the body by a share of its height: with a body 2.0 tall, sinking 5 places it 0.5
        // below origin, and sinking 20 puts it fully under.
        mob.setPos(origin.x, origin.y - (mob.getBbHeight() * sinking / SINK_TICKS), origin.z);
        // Gives particle bursts at steps 4, 8, 12, 16 and 20.
        if (sinking % 4 == 0) {
            CorruptedPlayer.groundParticles(level, origin);
        }
        // The test reads the value before the increment, so the escape runs on the same tick the
        // body reaches full depth at step 20.
        if (sinking++ >= SINK_TICKS) {
            BlockPos spot = safeSpot(level, mob, player);
            // restore runs first so the flags are back and the counters cleared; if no spot was
            // found, the mob simply returns to origin and trapping counts from zero again.
            restore(mob);
            if (spot != null) {
                if (mob instanceof Apparition hunter) {
                    hunter.relocateHunter(level, spot);
                } else {
                    mob.moveTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D, mob.getYRot(), mob.getXRot());
                    mob.fallDistance = 0.0F;
                    if (mob instanceof CorruptedPlayer remnant) {
                        remnant.beginEmergence(true);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only called once sinking has begun, so origin has been set.
     */
    private void restore(Mob mob) {
        mob.setPos(origin.x, origin.y, origin.z);
        mob.noPhysics = savedNoPhysics;
        mob.setNoGravity(savedNoGravity);
        mob.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        trapped = 0;
        sinking = 0;
    }

    /** Spatial imprisonment: mechanically boxed or sealed by fences/walls. */
    static boolean boxed(ServerLevel level, Mob mob) {
        if (mob.isInWall()) {
            return true;
        }
        // Cobwebs, powder snow or fluid at feet or head count as trapped.
        BlockPos here = mob.blockPosition();
        for (BlockPos cell : new BlockPos[] {here, here.above()}) {
            BlockState state = level.getBlockState(cell);
            if (state.is(Blocks.COBWEB) || state.is(Blocks.POWDER_SNOW) || !state.getFluidState().isEmpty()) {
                return true;
            }
        }
        // closed needs collision at both feet and head height on all four sides; a ring of single
        // fences with open air above them fails it and goes on to the pen check.
        boolean closed = true;
        boolean distinctiveBarrier = false;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos neighbour = here.relative(side);
            BlockState neighbourState = level.getBlockState(neighbour);
            // Fence/wall blocks mark an enclosure even though their shape is
            // narrower than a full cube.
            distinctiveBarrier |= neighbourState.is(BlockTags.FENCES) || neighbourState.is(BlockTags.WALLS);
            closed &= !neighbourState.getCollisionShape(level, neighbour).isEmpty()
                    && !level.getBlockState(neighbour.above()).getCollisionShape(level, neighbour.above()).isEmpty();
        }
        if (closed) {
            return true;
        }
        // Without a fence or wall next to the mob, a partial enclosure is not a trap.
        if (!distinctiveBarrier) {
            return false;
        }
        // Within a pen: free if any neighbouring cell is walkable and fits the mob.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos near = here.relative(side);
            // Layers -1 to 1 allow a step down, level or up into the neighbouring cell.
            for (int layer = -1; layer <= 1; layer++) {
                net.minecraft.world.phys.Vec3 destination = net.minecraft.world.phys.Vec3.atBottomCenterOf(near.above(layer)).subtract(mob.position());
                if (CaedesPath.walkable(level, near.above(layer))
                        && level.noCollision(mob, mob.getBoundingBox().move(destination))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean hasPath(ServerLevel level, Mob mob, Player player) {
        if (mob instanceof Apparition) {
            return CaedesPath.lineWalkable(level, mob.position(), player.position())
                    || CaedesPath.search(level, mob.blockPosition(), player.blockPosition(), 400, 32).reached();
        }
        net.minecraft.world.level.pathfinder.Path path = mob.getNavigation().createPath(player, 0);
        // For mobs other than Apparition, any path the navigation reports as reaching counts as a
        // way out.
        return path != null && path.canReach();
    }

    static BlockPos safeSpot(ServerLevel level, Mob mob, Player player) {
        // Only horizontal facing is used; looking straight up or down leaves almost no length, so
        // +Z is used instead.
        net.minecraft.world.phys.Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D).normalize();
        if (look.lengthSqr() < 0.01D) {
            look = new net.minecraft.world.phys.Vec3(0.0D, 0.0D, 1.0D);
        }
        // Tries 3 and then 2 blocks behind the player, each at heights 0, +1, -1, +2, -2.
        for (int range = 3; range >= 2; range--) {
            BlockPos base = BlockPos.containing(player.position().subtract(look.scale(range)));
            for (int dy : new int[] {0, 1, -1, 2, -2}) {
                if (safe(level, mob, base.above(dy))) {
                    return base.above(dy);
                }
            }
        }
        // Then tries rings around the player, nearest first, keeping only cells on each ring's
        // edge within 4 horizontally; at radius 4, (4,0) is tried but (4,3) is skipped since 16+9
        // > 16. Within a ring the first safe cell in scan order wins, not the closest.
        for (int radius = 1; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz > 16 || Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    for (int dy : new int[] {0, 1, -1, 2, -2}) {
                        BlockPos candidate = player.blockPosition().offset(dx, dy, dz);
                        if (safe(level, mob, candidate)) {
                            return candidate;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Floor, feet and head cells must all be in bounds and loaded before any block state is read.
     */
    private static boolean safe(ServerLevel level, Mob mob, BlockPos pos) {
        if (!level.isInWorldBounds(pos.below()) || !level.isInWorldBounds(pos.above()) || !level.hasChunkAt(pos)
                || !level.hasChunkAt(pos.below()) || !level.hasChunkAt(pos.above())) {
            return false;
        }
        BlockState floor = level.getBlockState(pos.below());
        if (!floor.isCollisionShapeFullBlock(level, pos.below()) || !floor.getFluidState().isEmpty()
                || floor.is(Blocks.MAGMA_BLOCK) || floor.is(Blocks.CAMPFIRE) || floor.is(Blocks.SOUL_CAMPFIRE)) {
            return false;
        }
        for (BlockPos space : new BlockPos[] {pos, pos.above()}) {
            BlockState state = level.getBlockState(space);
            if (!state.getCollisionShape(level, space).isEmpty() || !state.getFluidState().isEmpty()
                    || state.is(BlockTags.FIRE) || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.COBWEB)) {
                return false;
            }
        }
        // The two-cell check does not cover taller or wider bodies, so the mob's own box, moved
        // with its bottom at the cell centre, must also fit.
        return level.noCollision(mob, mob.getBoundingBox().move(net.minecraft.world.phys.Vec3.atBottomCenterOf(pos).subtract(mob.position())));
    }
}
