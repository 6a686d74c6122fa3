package br.com.brivodex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** Drives the dream Station crowd: walkable cells are scanned once per arena,
 * then mobs are sent in groups to meeting anchors along paths that stay on
 * those cells. */
final class StationCrowd {
  /**
   * Scans are cached per level and arena origin. Weak level keys let unloaded levels drop out.
   * invalidate forces a rescan on the next StationCrowd.
   */
  private static final Map<ServerLevel, Map<BlockPos, Cells>> CACHE = new WeakHashMap<>();

  /** @param walk cell -> standing position from DreamVariants.endingSpot.
   * @param areas 0 roofed cells, 1 cells within 5 of the props in the +X/-Z
   * quarter, 2 open cells, each sorted by position. */
  record Cells(Map<BlockPos, Vec3> walk, List<List<BlockPos>> areas, List<BlockPos> all) {
  }

  final Cells cells;
  /**
   * Tick before which a member is not replanned.
   */
  final Map<UUID, Long> due = new HashMap<>();
  /**
   * Tick of a member's last real movement, used to detect being stuck.
   */
  final Map<UUID, Long> progressed = new HashMap<>();
  final Map<UUID, Vec3> last = new HashMap<>();

  final Map<UUID, Vec3> idleLook = new HashMap<>();
  /**
   * Group number to meeting anchor. meetingUntil holds when the group picks a new one.
   */
  final Map<Integer, BlockPos> meetings = new HashMap<>();

  final Map<Integer, Long> meetingUntil = new HashMap<>();

  static void invalidate(ServerLevel level, BlockPos arena) {
    Map<BlockPos, Cells> m = CACHE.get(level);
    if (m != null)
      m.remove(arena);
  }

  StationCrowd(ServerLevel level, DreamVariants.Run run) {
    cells = CACHE.computeIfAbsent(level, k -> new HashMap<>())
        .computeIfAbsent(run.arena, k -> scan(level, run));
  }

  static Cells scan(ServerLevel level, DreamVariants.Run run) {
    Map<BlockPos, Vec3> walk = new HashMap<>();
    // Bounds start inverted. If no props are found, every living test below fails and area 1 stays
    // empty.
    int bx0 = Integer.MAX_VALUE, bz0 = Integer.MAX_VALUE, bx1 = -1, bz1 = -1;
    for (int z = 0; z < run.kind.sizeZ; z++)
      for (int x = 0; x < run.kind.sizeX; x++) {
        BlockPos p = run.kind.at(run.arena, x, 15, z);
        BlockState floor = level.getBlockState(p.below());
        // A walk cell needs two air blocks, no fluid, and a sturdy or slab
        // floor that is not a rail.
        if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()
            && level.getFluidState(p).isEmpty() && level.getFluidState(p.below()).isEmpty()
            && !(floor.getBlock() instanceof BaseRailBlock)
            && (floor.isFaceSturdy(level, p.below(), Direction.UP)
                || floor.getBlock() instanceof SlabBlock)) {
          Vec3 at = DreamVariants.endingSpot(level, run, p);
          if (at != null)
            walk.put(p, at);
        }
        // Props are looked for only in the +X/-Z quarter, layers 14 to 20.
        if (x >= run.kind.sizeX / 2 && z <= run.kind.sizeZ / 2)
          for (int y = 14; y <= 20; y++) {
            var id = BuiltInRegistries.BLOCK
                .getKey(level.getBlockState(run.kind.at(run.arena, x, y, z)).getBlock()).getPath();
            if (id.contains("barrel") || id.contains("campfire") || id.contains("carpet")
                || id.contains("wool") || id.contains("fence")) {
              bx0 = Math.min(bx0, x);
              bx1 = Math.max(bx1, x);
              bz0 = Math.min(bz0, z);
              bz1 = Math.max(bz1, z);
            }
          }
      }
    // Keep only cells connected to the spawn, so no unreachable platform
    // can become a navigation goal.
    HashSet<BlockPos> reachable = new HashSet<>();
    ArrayDeque<BlockPos> q = new ArrayDeque<>();
    BlockPos spawn = run.kind.spawn(run.arena);
    // If the spawn is not a walk cell nothing is reachable, walk empties and the size check
    // throws.
    if (walk.containsKey(spawn)) {
      reachable.add(spawn);
      q.add(spawn);
    }
    while (!q.isEmpty()) {
      BlockPos p = q.remove();
      for (Direction d : Direction.Plane.HORIZONTAL) {
        BlockPos n = p.relative(d);
        if (walk.containsKey(n) && reachable.add(n))
          q.add(n);
      }
    }
    walk.keySet().retainAll(reachable);
    List<List<BlockPos>> areas = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    for (BlockPos p : walk.keySet()) {
      int rx = p.getX() - run.kind.at(run.arena, 0, 15, 0).getX();
      int rz = p.getZ() - run.kind.at(run.arena, 0, 15, 0).getZ();
      // Cells near the props form their own area; the rest are split by
      // whether anything lies 2..12 blocks above them.
      boolean roof = false;
      for (int y = 2; y <= 12; y++)
        if (!level.getBlockState(p.above(y)).isAir()) {
          roof = true;
          break;
        }
      // The props box grows by 5 each way. Props at rx 20..24 take cells with rx 15..29.
      boolean living = rx >= bx0 - 5 && rx <= bx1 + 5 && rz >= bz0 - 5 && rz <= bz1 + 5;
      areas.get(living ? 1 : roof ? 0 : 2).add(p);
    }
    // Sorting makes the lists independent of hash order, so picks depend only on the random
    // source.
    for (List<BlockPos> a : areas)
      a.sort(Comparator.comparingLong(BlockPos::asLong));
    // Six spawn groups of three need at least 18 distinct cells.
    if (walk.size() < 18)
      throw new IllegalStateException("Station has fewer than 18 reachable walk cells");
    ArrayList<BlockPos> all = new ArrayList<>(walk.keySet());
    all.sort(Comparator.comparingLong(BlockPos::asLong));
    return new Cells(walk, areas, all);
  }

  BlockPos cell(DreamVariants.Run run, double x, double z) {
    // Y is fixed to the walk layer so a mob's cell matches walk keys whatever its height.
    return BlockPos.containing(x, run.kind.at(run.arena, 0, 15, 0).getY(), z);
  }

  /** Spawn positions for six groups of three, each around an anchor from the
   * areas in turn. */
  List<Vec3> spawns(ServerLevel level) {
    ArrayList<Vec3> out = new ArrayList<>();
    HashSet<BlockPos> used = new HashSet<>();
    List<BlockPos> all = cells.all;
    // Groups cycle areas 0,1,2,0,1,2, and an empty area falls back to all cells. Each member takes
    // the nearest unused cell. The 18-cell minimum means one is always found.
    for (int g = 0; g < 6; g++) {
      List<BlockPos> area = cells.areas.get(g % cells.areas.size());
      if (area.isEmpty())
        area = all;
      BlockPos anchor = area.get(level.random.nextInt(area.size()));
      ArrayList<BlockPos> near = new ArrayList<>(all);
      near.sort(Comparator.comparingDouble(p -> p.distSqr(anchor)));
      for (int n = 0; n < 3; n++)
        for (BlockPos p : near)
          if (used.add(p)) {
            out.add(cells.walk.get(p));
            break;
          }
    }
    return out;
  }

  /** Crowd members below index 16 move in groups of three; the rest each move
   * alone and, when idle, look toward the props area. */
  void tick(ServerLevel level, DreamVariants.Run run, long now) {
    for (int i = 0; i < run.crowd.size(); i++) {
      var id = run.crowd.get(i);
      if (!(level.getEntity(id) instanceof Mob m))
        continue;
      BlockPos p = cell(run, m.getX(), m.getZ());
      if (!cells.walk.containsKey(p)) {
        // Off the walk cells: stop and return to the last safe position.
        Vec3 safe = run.safeCrowd.get(id);
        m.getNavigation().stop();
        m.setDeltaMovement(Vec3.ZERO);
        if (safe != null)
          m.teleportTo(safe.x, safe.y, safe.z);
        // After returning a member, wait 20 ticks before planning.
        due.put(id, now + 20);
        continue;
      }
      run.safeCrowd.put(id, cells.walk.get(p));
      // The first plan comes no earlier than 20 ticks after the run starts.
      if (now < due.getOrDefault(id, run.start + 20))
        continue;
      // The next check comes 20 to 60 ticks later.
      due.put(id, now + 20 + level.random.nextInt(41));
      m.setShiftKeyDown(false);
      // Moving more than about 0.71 blocks (squared 0.5) counts as progress. The crouch set while
      // idle is cleared here each check.
      if (last.get(id) == null || m.position().distanceToSqr(last.get(id)) > 0.5) {
        last.put(id, m.position());
        progressed.put(id, now);
      }
      // Stuck means no progress for over 60 ticks while still navigating.
      boolean stuck = !m.getNavigation().isDone() && now - progressed.getOrDefault(id, now) > 60;
      if (m.getNavigation().isDone() || stuck) {
        m.getNavigation().stop();
        // Members 0..15 share groups 0..5 by i/3, so member 15 is alone in group 5. Later members
        // use their own index, which never collides.
        int group = i >= 16 ? i : i / 3;
        BlockPos anchor = meetings.get(group);
        if (anchor == null || now >= meetingUntil.getOrDefault(group, 0L) || stuck) {
          List<BlockPos> area = cells.areas.get(level.random.nextInt(cells.areas.size()));
          if (area.isEmpty())
            area = cells.all;
          // Up to 24 tries for a cell 8 to 48 blocks away (squared 64..2304). If none fits, an old
          // anchor is kept with a fresh time limit, and with no anchor the member waits for its
          // next check.
          for (int n = 0; n < 24; n++) {
            BlockPos c = area.get(level.random.nextInt(area.size()));
            double d = c.distSqr(p);
            if (d >= 64 && d <= 48.0 * 48.0) {
              anchor = c;
              break;
            }
          }
          if (anchor == null)
            continue;
          meetings.put(group, anchor);
          meetingUntil.put(group, now + 200 + level.random.nextInt(161));
        }
        // Within 3 blocks counts as arrived. Idle gestures follow: 1 in 4 swing, 1 in 5 crouch.
        if (p.distSqr(anchor) <= 9 && !stuck) {
          if (i >= 16) {
            List<BlockPos> propsArea = cells.areas.get(1);
            if (!propsArea.isEmpty())
              idleLook.put(id, cells.walk.get(propsArea.get(level.random.nextInt(propsArea.size()))).add(0, 1.5, 0));
          }
          if (level.random.nextInt(4) == 0)
            m.swing(InteractionHand.MAIN_HAND);
          if (level.random.nextInt(5) == 0)
            m.setShiftKeyDown(true);
          continue;
        }
        // Try cells around the anchor; a path is taken only if every node stays
        // on walk cells and no diagonal step cuts a blocked corner.
        for (int n = 0; n < 12; n++) {
          // Targets lie within 2 blocks of the anchor on x and z.
          BlockPos c = anchor.offset(level.random.nextInt(5) - 2, 0, level.random.nextInt(5) - 2);
          if (!cells.walk.containsKey(c))
            continue;
          Path path = m.getNavigation().createPath(c, 0);
          if (path == null || !path.canReach())
            continue;
          boolean ok = true;
          for (int k = 0; k < path.getNodeCount(); k++) {
            Node node = path.getNode(k);
            BlockPos q = cell(run, node.x, node.z);
            // Each node must be on a walk cell and within 1 block of its standing height.
            if (!cells.walk.containsKey(q) || Math.abs(node.y - cells.walk.get(q).y) > 1.0) {
              ok = false;
              break;
            }
            if (k > 0) {
              Node prev = path.getNode(k - 1);
              // A diagonal step needs both side cells walkable.
              if (prev.x != node.x && prev.z != node.z
                  && !(cells.walk.containsKey(cell(run, prev.x, node.z))
                      && cells.walk.containsKey(cell(run, node.x, prev.z)))) {
                ok = false;
                break;
              }
            }
          }
          if (ok) {
            idleLook.remove(id);
            // A 1 in 12 chance to hurry at speed 0.36 while sprinting, otherwise 0.316.
            boolean hurry = level.random.nextInt(12) == 0;
            m.getAttribute(Attributes.MOVEMENT_SPEED)
                .setBaseValue(hurry ? 0.36 : 0.316);
            m.setSprinting(hurry);
            m.getNavigation().moveTo(path, 1.0);
            // Sprinting walkers jump when there is headroom above.
            if (hurry && m.onGround() && level.getBlockState(p.above(2)).isAir())
              m.getJumpControl().jump();
            // Progress is reset on a new path so the member is not judged stuck at once.
            last.put(id, m.position());
            progressed.put(id, now);
            break;
          }
        }
      }
    }
  }
}
