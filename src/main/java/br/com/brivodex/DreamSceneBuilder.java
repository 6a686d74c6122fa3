package br.com.brivodex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Builds a dream arena around a given origin: a flat pad with the dream house
 * structure template placed on it.
 */
public final class DreamSceneBuilder {

    /** Bump whenever the shipped dream template changes. */
    public static final int HOUSE_VERSION = 2;
    /**
     * Template id looked up through the level's structure manager.
     */
    public static final ResourceLocation HOUSE =
            ResourceLocation.fromNamespaceAndPath("last_seen", "dream_house");

    /** Pad footprint in blocks along x and z. */
    public static final int PAD_X = 96;
    public static final int PAD_Z = 80;
    /** Placement offset of the template inside the pad. */
    static final int HOUSE_X = 10;
    static final int HOUSE_Z = 6;
    /** Template-local height of the grass floor. */
    static final int GRASS_Y = 5;
    static final int WORLD_FLAGS = 2 | 16; // send to clients, skip neighbour shape updates

    /** Points of interest in template-local coordinates. */
    static final int[] SPAWN = {36, 6, 63};
    static final int[] CHEST = {29, 8, 45};
    static final int[] BOOK = {5, 13, 7};
    static final int[] DOORWAY = {9, 13, 7};

    /**
     * Statistics, written only when a build job finishes.
     */
    public static final AtomicInteger BUILDS = new AtomicInteger();
    public static volatile long lastBuildNanos;
    public static volatile long lastSliceNanos;

    public record Scene(BlockPos dreamSpawn, BlockPos bookPos, BlockPos chestPos,
                        BlockPos apparitionSpawn, boolean built) {
        /**
         * Copies mutable positions so later changes by the caller cannot move the scene.
         */
        public Scene {
            dreamSpawn = dreamSpawn.immutable();
            bookPos = bookPos.immutable();
            chestPos = chestPos.immutable();
            apparitionSpawn = apparitionSpawn.immutable();
        }
    }

    private DreamSceneBuilder() {
    }

    /** Template-local point of interest -> world position, given the placement origin. */
    static BlockPos at(BlockPos origin, int[] p) {
        // Template y GRASS_Y lands on the origin's y, where the pad's grass is. With origin (0,
        // 64, 0), SPAWN {36, 6, 63} becomes (46, 65, 69).
        return origin.offset(HOUSE_X + p[0], p[1] - GRASS_Y, HOUSE_Z + p[2]);
    }

    public static Scene createScene(ServerLevel level, BlockPos origin, UUID sessionUuid) {
        return createScene(level, origin, sessionUuid, true);
    }

    /**
     * With build set, the whole arena is built synchronously in this call. Otherwise only doors
     * and containers are reset.
     */
    public static Scene createScene(final ServerLevel level, final BlockPos origin,
                                    final UUID sessionUuid, final boolean build) {
        if (sessionUuid == null) {
            throw new IllegalArgumentException("Dream scene needs a session id");
        }
        BlockPos anchor = origin.immutable();

        if (build) {
            finish(newBuildJob(level, anchor));
        }

        // An arena that is not rebuilt only gets its interactive blocks reset.
        BlockPos chest = at(anchor, CHEST);
        // Must run before the restock below, because it empties every container, including the
        // chest.
        if (!build) {
            resetInteractive(level, anchor);
        }
        // Only the mod's own chest is restocked. Slot 13 gets 6 to 32 planks, since nextInt(27)
        // yields 0 to 26.
        if (level.getBlockEntity(chest) instanceof OldChestBlockEntity inventory) {
            // Restock the chest with a fresh pile of old planks.
            inventory.clearContent();
            inventory.setItem(13, new ItemStack(OldBlocks.OLD_PLANKS.get(),
                    6 + level.getRandom().nextInt(27)));
        }
        return new Scene(at(anchor, SPAWN), at(anchor, BOOK), chest,
                apparitionSpawn(anchor, level.getRandom()), build);
    }

    /**
     * Incremental build of a dream arena, one chunk column of the pad and the
     * house per step.
     */
    public static final class BuildJob {
        private final ServerLevel level;
        private final BlockPos origin;
        /** {cx, cz} chunk columns intersecting the pad, plus one sentinel. */
        private final java.util.ArrayDeque<int[]> slices = new java.util.ArrayDeque<>();
        private long nanos;
        private long slowest;

        private BuildJob(ServerLevel level, BlockPos origin) {
            this.level = level;
            this.origin = origin;
        }

        public boolean done() {
            return this.slices.isEmpty();
        }

        /** Longest single slice measured, in nanoseconds. */
        public long slowestSliceNanos() {
            return this.slowest;
        }

        public long totalNanos() {
            return this.nanos;
        }
    }

    /** Loads the house template so the first building slice does not pay for it. */
    private static void warmTemplate(ServerLevel level) {
        level.getStructureManager().get(HOUSE);
    }

    public static BuildJob newBuildJob(ServerLevel level, BlockPos origin) {
        BuildJob job = new BuildJob(level, origin.immutable());
        // The sentinel runs first and only warms the template. Integer.MIN_VALUE cannot be a real
        // chunk x derived from an int block coordinate by >> 4.
        job.slices.add(new int[]{Integer.MIN_VALUE, 0});
        // Arithmetic shift floors negative coordinates. An origin at x=0, z=0 covers chunk x 0..5
        // and z 0..4, giving 30 columns after the sentinel.
        for (int cz = origin.getZ() >> 4; cz <= (origin.getZ() + PAD_Z - 1) >> 4; cz++) {
            for (int cx = origin.getX() >> 4; cx <= (origin.getX() + PAD_X - 1) >> 4; cx++) {
                job.slices.add(new int[]{cx, cz});
            }
        }
        return job;
    }

    /**
     * Advance one slice. The sentinel warms the template; each column then raises its
     * share of the pad and places the part of the template that falls inside it.
     *
     * @return whether the job is finished
     */
    public static boolean step(BuildJob job) {
        if (job.slices.isEmpty()) {
            return true;
        }
        long start = System.nanoTime();
        int[] slice = job.slices.poll();
        // The sentinel adds to the total time but not to the slowest slice.
        if (slice[0] == Integer.MIN_VALUE) {
            warmTemplate(job.level);
            job.nanos += System.nanoTime() - start;
            return false;
        }
        ServerLevel level = job.level;
        BlockPos origin = job.origin;
        // Intersection of the pad with this chunk column, e.g. origin x=10 and chunk x=0 gives x
        // 10..15.
        int minX = Math.max(origin.getX(), slice[0] << 4);
        int maxX = Math.min(origin.getX() + PAD_X - 1, (slice[0] << 4) + 15);
        int minZ = Math.max(origin.getZ(), slice[1] << 4);
        int maxZ = Math.min(origin.getZ() + PAD_Z - 1, (slice[1] << 4) + 15);

        buildFlatPad(level, origin, minX, maxX, minZ, maxZ);

        Optional<StructureTemplate> template = level.getStructureManager().get(HOUSE);
        // A missing template throws. Through finish, this propagates out of createScene.
        if (template.isEmpty()) {
            throw new IllegalStateException("Dream house template is missing: " + HOUSE);
        }
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setIgnoreEntities(true)
                // Confine the template to this chunk column of the pad.
                .setBoundingBox(new BoundingBox(minX, level.getMinBuildHeight(), minZ,
                        maxX, level.getMaxBuildHeight(), maxZ));
        // Same offsets as at(), so template-local points match the placed house. The pivot equals
        // the corner and no rotation is set.
        BlockPos corner = origin.offset(HOUSE_X, -GRASS_Y, HOUSE_Z);
        template.get().placeInWorld(level, corner, corner, settings,
                level.getRandom(), WORLD_FLAGS);

        long took = System.nanoTime() - start;
        job.nanos += took;
        job.slowest = Math.max(job.slowest, took);
        // Statistics are published only once, by the slice that empties the queue.
        if (job.slices.isEmpty()) {
            BUILDS.incrementAndGet();
            lastBuildNanos = job.nanos;
            lastSliceNanos = job.slowest;
        }
        return job.slices.isEmpty();
    }

    /** Drain a job to completion at once. */
    public static void finish(BuildJob job) {
        // Runs every slice in the current tick.
        while (!step(job)) {
        }
    }

    /** The doorway where the apparition appears. */
    public static BlockPos apparitionSpawn(BlockPos origin, RandomSource random) {
        return at(origin, DOORWAY);
    }

    /** Inside the closet. */
    static final int[] CLOSET = {37, 13, 4};
    /** The closet's opening onto the hall. */
    static final int[] CLOSET_OPENING = {37, 13, 6};
    /** Point in the hall outside the closet that triggers the ambush. */
    static final int[] LANE = {37, 13, 7};

    public static BlockPos closetSpot(BlockPos origin) {
        return at(origin, CLOSET);
    }

    public static Vec3 ambushTrigger(BlockPos origin) {
        return Vec3.atBottomCenterOf(at(origin, LANE));
    }

    /**
     * Ambush path, in order: the closet opening, the trigger point and, if
     * {@code toFinalRoom}, the doorway.
     */
    public static java.util.List<Vec3> ambushRoute(BlockPos origin, boolean toFinalRoom) {
        java.util.ArrayList<Vec3> route = new java.util.ArrayList<>();
        route.add(Vec3.atBottomCenterOf(at(origin, CLOSET_OPENING)));
        route.add(ambushTrigger(origin));
        if (toFinalRoom) {
            route.add(Vec3.atBottomCenterOf(at(origin, DOORWAY)));
        }
        return route;
    }

    // ------------------------------------------------------------ interactive state

    /** Template-local doors, trapdoors and fence gates with their stock state. */
    private static List<StructureTemplate.StructureBlockInfo> doorStates;
    /** Template-local container positions, for the same reset of their contents. */
    private static List<BlockPos> containerSpots;

    /**
     * Loaded once and cached for all levels. If the template is missing, nothing is cached and the
     * next call tries again.
     */
    private static synchronized void loadInteractive(ServerLevel level) {
        if (doorStates != null) return;
        Optional<StructureTemplate> template = level.getStructureManager().get(HOUSE);
        if (template.isEmpty()) return;
        StructurePlaceSettings settings = new StructurePlaceSettings();

        List<StructureTemplate.StructureBlockInfo> doors = new ArrayList<>();
        // Walks every registered block, so any door, trapdoor or fence-gate type in the template
        // is found.
        for (net.minecraft.world.level.block.Block block : BuiltInRegistries.BLOCK) {
            if (block instanceof net.minecraft.world.level.block.DoorBlock
                    || block instanceof net.minecraft.world.level.block.TrapDoorBlock
                    || block instanceof net.minecraft.world.level.block.FenceGateBlock) {
                // A zero origin keeps the positions template-local. They are offset by the corner
                // when applied.
                doors.addAll(template.get().filterBlocks(BlockPos.ZERO, settings, block));
            }
        }
        List<BlockPos> boxes = new ArrayList<>();
        for (net.minecraft.world.level.block.Block block : new net.minecraft.world.level.block.Block[]{
                OldBlocks.OLD_CHEST.get(), net.minecraft.world.level.block.Blocks.CHEST,
                net.minecraft.world.level.block.Blocks.BARREL,
                net.minecraft.world.level.block.Blocks.FURNACE, OldBlocks.OLD_FURNACE.get()}) {
            for (StructureTemplate.StructureBlockInfo info
                    : template.get().filterBlocks(BlockPos.ZERO, settings, block)) {
                boxes.add(info.pos().immutable());
            }
        }
        containerSpots = boxes;
        // Assigned last, so a non-null doorStates means containerSpots is set as well.
        doorStates = doors;
    }

    /**
     * Restore doors, trapdoors and fence gates to their template state and empty
     * the containers, without re-placing the rest of the template.
     *
     * @return how much actually changed
     */
    public static int resetInteractive(ServerLevel level, BlockPos origin) {
        loadInteractive(level);
        if (doorStates == null) return 0;
        BlockPos corner = origin.offset(HOUSE_X, -GRASS_Y, HOUSE_Z);
        int changed = 0;
        for (StructureTemplate.StructureBlockInfo info : doorStates) {
            BlockPos pos = corner.offset(info.pos());
            BlockState now = level.getBlockState(pos);
            BlockState wanted = info.state();
            // Another block sits there, so the whole template state is written back.
            if (now.getBlock() != wanted.getBlock()) {
                // Block was replaced or broken: put the original back.
                level.setBlock(pos, wanted, WORLD_FLAGS);
                changed++;
            } else if (now.hasProperty(BlockStateProperties.OPEN)
                    && now.getValue(BlockStateProperties.OPEN) != wanted.getValue(BlockStateProperties.OPEN)) {
                // Same block, only the open state differs: change just that property.
                level.setBlock(pos, now.setValue(BlockStateProperties.OPEN,
                        wanted.getValue(BlockStateProperties.OPEN)), WORLD_FLAGS);
                changed++;
            }
        }
        for (BlockPos spot : containerSpots) {
            if (level.getBlockEntity(corner.offset(spot))
                    instanceof net.minecraft.world.Container box && !box.isEmpty()) {
                box.clearContent();
                changed++;
            }
        }
        return changed;
    }

    /**
     * Remove dropped items and apparitions left on and just around the pad.
     *
     * @param keep the item entity that must not be removed
     * @return how many entities were removed
     */
    public static int discardLeftovers(ServerLevel level, BlockPos origin, UUID keep) {
        // Two blocks of margin around the pad, eight below the origin and twenty above it.
        AABB bounds = new AABB(origin.getX() - 2, origin.getY() - 8, origin.getZ() - 2,
                origin.getX() + PAD_X + 2, origin.getY() + 20, origin.getZ() + PAD_Z + 2);
        int removed = 0;
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, bounds)) {
            // With a null keep, UUID.equals returns false, so every item is removed.
            if (!item.getUUID().equals(keep)) {
                item.discard();
                removed++;
            }
        }
        // Apparitions are removed with no exception.
        for (Apparition figure : level.getEntitiesOfClass(Apparition.class, bounds)) {
            figure.discard();
            removed++;
        }
        return removed;
    }

    /**
     * One area of the pad: stone, two layers of dirt, grass at the origin height
     * and a column of air above it.
     */
    private static void buildFlatPad(ServerLevel level, BlockPos origin, int minX, int maxX,
                                     int minZ, int maxZ) {
        BlockState stone = OldBlocks.OLD_STONE.get().defaultBlockState();
        BlockState dirt = OldBlocks.OLD_DIRT.get().defaultBlockState();
        BlockState grass = OldBlocks.OLD_GRASS.get().defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int px = minX; px <= maxX; px++) {
            for (int pz = minZ; pz <= maxZ; pz++) {
                // Stone at y-3, dirt at y-2 and y-1, grass at the origin's y and air from y+1 to
                // y+12.
                int py = origin.getY();
                padBlock(level, pos.set(px, py - 3, pz), stone);
                padBlock(level, pos.set(px, py - 2, pz), dirt);
                padBlock(level, pos.set(px, py - 1, pz), dirt);
                padBlock(level, pos.set(px, py, pz), grass);
                for (int y = 1; y <= GRASS_Y + 7; y++) {
                    padBlock(level, pos.set(px, py + y, pz), air);
                }
            }
        }
    }

    private static void padBlock(ServerLevel level, BlockPos pos, BlockState state) {
        // Skip blocks that already match instead of sending a needless update.
        if (level.getBlockState(pos) != state) {
            level.setBlock(pos, state, WORLD_FLAGS);
        }
    }
}
