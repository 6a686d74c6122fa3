package br.com.brivodex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Pathing and decision geometry for the figures, written for a blocky world of one-block
 * steps and headroom checks: an A* search (`search`) over walkable cells, a straight-line
 * walkability test (`lineWalkable`) and a count of solid blocks between two points
 * (`solidBetween`).
 */
final class CaedesPath {
    /**
     * `nodes` excludes the start cell; `reached` false means a partial route or an empty list.
     */
    record Path(List<BlockPos> nodes, boolean reached) {}

    private record Node(BlockPos pos, Node parent, double g, double f) {}

    // Eight horizontal neighbours: four straight, four diagonal.
    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    private static final double DIAGONAL = Math.sqrt(2);
    /**
     * Integer.MIN_VALUE can never be a real block height, so it cannot collide with a found y.
     */
    private static final int NONE = Integer.MIN_VALUE; // no standing height found

    static boolean passable(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty();
    }

    /** Any block with a collision shape. */
    static boolean solid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** A block that can be stood on: a full collision cube or a sturdy top face. */
    static boolean floor(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isCollisionShapeFullBlock(level, pos) || state.isFaceSturdy(level, pos, Direction.UP);
    }

    static boolean walkable(Level level, BlockPos feet) {
        // Feet and head cells must be open with a floor below; the check two above keeps headroom
        // inside world bounds.
        return level.isInWorldBounds(feet) && level.isInWorldBounds(feet.above(2)) && level.hasChunkAt(feet)
                && passable(level, feet) && passable(level, feet.above()) && floor(level, feet.below());
    }

    private static boolean open(Level level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        return passable(level, pos) && passable(level, pos.above());
    }

    /**
     * Foot height in column x,z: `y` if walkable there, else `y + 1` (a step up), else
     * `y - 1` (a step down); `NONE` when none of them is walkable.
     */
    private static int standY(Level level, int x, int z, int y) {
        // The order prefers level ground, then a step up, then a step down.
        if (walkable(level, new BlockPos(x, y, z))) return y;
        if (walkable(level, new BlockPos(x, y + 1, z))) return y + 1;
        if (walkable(level, new BlockPos(x, y - 1, z))) return y - 1;
        return NONE;
    }

    private static final double BODY = 0.3; // the walker's half-width

    /**
     * Whether a body walking straight from `from` to `to` finds footing in every cell it
     * crosses — the center line plus two points at the body's width perpendicular to it —
     * stepping at most one block up or down per column and never cutting a blocked corner.
     */
    static boolean lineWalkable(Level level, Vec3 from, Vec3 to) {
        double dx = to.x - from.x, dz = to.z - from.z;
        double len = Math.sqrt(dx * dx + dz * dz);
        int cx = Mth.floor(from.x), cz = Mth.floor(from.z);
        // The 0.05 nudge makes a y a hair below a block top, such as 63.97, count as standing at
        // 64.
        int cy = Mth.floor(from.y + 0.05);
        int ty = Mth.floor(to.y + 0.05);
        if (!walkable(level, new BlockPos(cx, cy, cz))) {
            cy = standY(level, cx, cz, cy);
            if (cy == NONE) return false;
        }
        if (len < 0.001) return Math.abs(ty - cy) <= 2;
        // Samples every 0.35 blocks, less than a block, so no crossed cell is skipped; length 3.5
        // gives 10 samples.
        int steps = (int) Math.ceil(len / 0.35);
        // Unit perpendicular to the line, scaled to the half-width, giving the two flank offsets.
        double px = -dz / len * BODY, pz = dx / len * BODY;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            double x = from.x + dx * t, z = from.z + dz * t;
            int nx = Mth.floor(x), nz = Mth.floor(z);
            if (nx != cx || nz != cz) {
                int ny = standY(level, nx, nz, cy);
                if (ny == NONE) return false;
                // Stepping up needs headroom above the current column; stepping down needs it
                // above the lower foot in the new column.
                if (ny > cy && !passable(level, new BlockPos(cx, cy + 2, cz))) return false;
                if (ny < cy && !passable(level, new BlockPos(nx, ny + 2, nz))) return false;
                // A diagonal cell change needs both orthogonal neighbours open at the current
                // height.
                if (nx != cx && nz != cz && (!open(level, nx, cy, cz) || !open(level, cx, cy, nz))) return false;
                cx = nx;
                cz = nz;
                cy = ny;
            }
            for (int side = -1; side <= 1; side += 2) { // the body's flanks stand somewhere too
                int sx = Mth.floor(x + px * side), sz = Mth.floor(z + pz * side);
                if ((sx != cx || sz != cz) && standY(level, sx, sz, cy) == NONE) return false;
            }
        }
        // The walk may end up to two blocks above or below the destination's height.
        return Math.abs(ty - cy) <= 2;
    }

    /** Octile distance plus half the height difference. */
    private static double heuristic(BlockPos pos, BlockPos goal) {
        double dx = Math.abs(goal.getX() - pos.getX());
        double dz = Math.abs(goal.getZ() - pos.getZ());
        // Example: dx 3, dz 1, dy 2 gives 3 + 1 + (1.414 - 2) + 1 = 4.414.
        return dx + dz + (DIAGONAL - 2) * Math.min(dx, dz) + Math.abs(goal.getY() - pos.getY()) * 0.5;
    }

    /**
     * The goal counts as reached from any of the 26 neighbouring cells or the cell itself.
     */
    private static boolean near(BlockPos pos, BlockPos goal) {
        return Math.abs(goal.getX() - pos.getX()) <= 1
                && Math.abs(goal.getZ() - pos.getZ()) <= 1
                && Math.abs(goal.getY() - pos.getY()) <= 1;
    }

    static Path search(Level level, BlockPos start, BlockPos goal, int maxNodes, int radius) {
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(Node::f));
        HashMap<Long, Double> bestG = new HashMap<>();
        HashSet<Long> closed = new HashSet<>();
        double lx = goal.getX() - start.getX();
        double lz = goal.getZ() - start.getZ();
        // Floor of 1 avoids dividing by zero when the goal is straight above or below the start.
        double lineLen = Math.max(1, Math.sqrt(lx * lx + lz * lz));

        Node first = new Node(start.immutable(), null, 0, heuristic(start, goal));
        open.add(first);
        bestG.put(start.asLong(), 0d);
        Node best = first;
        double startH = heuristic(start, goal);
        double bestH = startH;
        int expanded = 0;

        // `maxNodes` caps expansions, not queue size.
        while (!open.isEmpty() && expanded < maxNodes) {
            Node node = open.poll();
            // A cell can be queued several times with falling g, so later copies of a closed cell
            // are skipped.
            if (!closed.add(node.pos.asLong())) continue;
            expanded++;
            if (near(node.pos, goal)) return new Path(trace(node), true);
            double h = heuristic(node.pos, goal);
            if (h < bestH) {
                bestH = h;
                best = node;
            }

            for (int[] dir : DIRS) {
                boolean diagonal = dir[0] != 0 && dir[1] != 0;
                // Diagonal moves stay level; straight moves may also step one up or down.
                for (int dy : diagonal ? new int[]{0} : new int[]{0, 1, -1}) {
                    BlockPos next = node.pos.offset(dir[0], dy, dir[1]);
                    // The radius bounds a square around the start, not the goal.
                    if (Math.abs(next.getX() - start.getX()) > radius || Math.abs(next.getZ() - start.getZ()) > radius) continue;
                    if (closed.contains(next.asLong()) || !walkable(level, next)) continue;
                    if (dy == 1 && !passable(level, node.pos.above(2))) continue;
                    if (dy == -1 && !passable(level, next.above(2))) continue;
                    if (diagonal) {
                        // refuse to cut a corner: both adjacent orthogonals must be open
                        if (!open(level, node.pos.getX() + dir[0], node.pos.getY(), node.pos.getZ())
                                || !open(level, node.pos.getX(), node.pos.getY(), node.pos.getZ() + dir[1])) {
                            continue;
                        }
                    }
                    // A step up or down costs an extra 0.1, so level routes win when lengths tie.
                    double g = node.g + (diagonal ? DIAGONAL : 1) + (dy != 0 ? 0.1 : 0);
                    Double known = bestG.get(next.asLong());
                    if (known != null && known <= g) continue;
                    bestG.put(next.asLong(), g);
                    // Small tie-breaker favouring nodes near the straight line from start to goal.
                    double cross = Math.abs((next.getX() - start.getX()) * lz - (next.getZ() - start.getZ()) * lx) / lineLen;
                    open.add(new Node(next, node, g, g + heuristic(next, goal) + cross * 0.002));
                }
            }
        }
        // no full route: commit to the best partial only if it actually got closer
        return new Path(bestH < startH - 0.5 ? trace(best) : List.of(), false);
    }

    private static List<BlockPos> trace(Node end) {
        ArrayList<BlockPos> out = new ArrayList<>();
        // The root has no parent and is left out, so a search that never moves yields an empty
        // list.
        for (Node node = end; node != null && node.parent != null; node = node.parent) {
            out.add(node.pos);
        }
        Collections.reverse(out);
        return out;
    }

    /** Counts the solid blocks a straight line crosses — the wall between two places. */
    static int solidBetween(Level level, Vec3 from, Vec3 to) {
        // Two samples per block of distance; `seen` keeps a cell crossed twice from being counted
        // twice.
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(to) * 2));
        HashSet<Long> seen = new HashSet<>();
        int count = 0;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(from.lerp(to, (double) i / steps));
            if (seen.add(pos.asLong()) && solid(level, pos)) count++;
        }
        return count;
    }

    private CaedesPath() {}
}
