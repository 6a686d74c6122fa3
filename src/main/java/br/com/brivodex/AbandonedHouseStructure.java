/*
 * Places template-based ruins such as houses, a watch tower, a shore dock and a hillside mine
 * during world generation. The codec reads a template name, and findGenerationPoint samples the
 * generator's heightmaps at one or more candidate points; once a site passes the height, slope
 * and, for the dock, water tests, it returns a stub that adds a single HousePiece. That piece
 * places the template during chunk post-processing, clearing plants before it and loose soil after
 * it, then gives chests and barrels a loot table. Per-template sizes, floor offsets and height
 * limits come from switch tables keyed by the template name, and static helpers read mine data
 * back out of a finished StructureStart.
 */
package br.com.brivodex;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AbandonedHouseStructure extends Structure {

    private static final ResourceLocation PIECE_TYPE_ID = ResourceLocation.fromNamespaceAndPath("last_seen", "abandoned_house_piece");
    private static final ResourceKey<LootTable> BASE_LOOT = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("last_seen", "chests/abandoned_base"));
    /**
     * Horizontal margin in blocks, used three ways: it widens the piece bounds, limits how far
     * soil is cleared, and inflates the mine building box before plants are cleared.
     */
    private static final int LANDSCAPE_CLEAR_MARGIN = 3;

    /**
     * Besides the standard structure settings, the codec reads one string field, "template". An
     * unknown name is not rejected here; it throws IllegalArgumentException from dimensions on the
     * first placement attempt.
     */
    public static final MapCodec<AbandonedHouseStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(settingsCodec(instance), Codec.STRING.fieldOf("template").forGetter(structure -> structure.template))
            .apply(instance, AbandonedHouseStructure::new));

    private static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(BuiltInRegistries.STRUCTURE_PIECE, "last_seen");
    /**
     * The factory uses the tag constructor to rebuild pieces from saved data. registerPieces must
     * have added PIECES to the mod bus before any HousePiece is built, because both constructors
     * call PIECE_TYPE.get().
     */
    private static final DeferredHolder<StructurePieceType, StructurePieceType> PIECE_TYPE = PIECES.register("abandoned_house_piece",
            () -> (StructurePieceType.StructureTemplateType) (manager, tag) -> new HousePiece(manager, tag));

    private final String template;

    public AbandonedHouseStructure(StructureSettings settings, String template) {
        super(settings);
        this.template = template;
    }

    public static void registerPieces(IEventBus bus) {
        PIECES.register(bus);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int sea = context.chunkGenerator().getSeaLevel();
        Rotation rotation = Rotation.getRandom(context.random());
        // One random rotation is shared by every candidate. The mine tries up to nine points and
        // every other template tries only the chunk centre. The first point that yields a stub
        // wins; for example, if (0, 0) fails and (20, 0) passes, the mine is centred 20 blocks
        // east of the chunk middle.
        int[][] spots = MINE.equals(template) ? MINE_SPOTS : new int[][]{{0, 0}};
        for (int[] spot : spots) {
            Optional<GenerationStub> stub = tryPoint(context, chunk.getMiddleBlockX() + spot[0], chunk.getMiddleBlockZ() + spot[1], rotation, sea);
            if (stub.isPresent()) return stub;
        }
        return Optional.empty();
    }

    // Offsets from the chunk centre tried in turn when placing the mine.
    private static final int[][] MINE_SPOTS = {{0, 0}, {20, 0}, {-20, 0}, {0, 20}, {0, -20}, {20, 20}, {-20, -20}, {20, -20}, {-20, 20}};
    private static final String MINE = "old_hill_mine";
    private static final String DOCK = "old_shore_dock";

    /**
     * Returns a stub or empty, checking in order: dock water, surface height limits, build-height
     * room, then slope over four sampled corners. For a plain house with dimensions 20×12×22,
     * anchor is null, so the corners are unrotated at x ±9 and z ±10, which is dimension/2 − 1.
     */
    private Optional<GenerationStub> tryPoint(GenerationContext context, int centerX, int centerZ, Rotation rotation, int sea) {
        if (DOCK.equals(template)) {
            // The dock may change the rotation to one whose front faces water, and it gives up on
            // this point when no rotation does.
            rotation = dockRotation(context, centerX, centerZ, rotation, sea);
            if (rotation == null) return Optional.empty();
        }
        int[] anchor = anchor(template);
        // For the mine, the anchor shift (0, 0, −20) is rotated with the structure, so with
        // Rotation.NONE the ground is sampled 20 blocks north of the centre.
        BlockPos shift = anchor == null ? BlockPos.ZERO : new BlockPos(anchor[0], 0, anchor[1]).rotate(rotation);
        int sampleX = centerX + shift.getX();
        int sampleZ = centerZ + shift.getZ();
        int surfaceY = context.chunkGenerator().getFirstOccupiedHeight(sampleX, sampleZ, Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
        // The template's floor sits floorOffset blocks above its bottom. For the mine that is 62,
        // so the template starts 63 blocks below the sampled surface.
        int baseY = surfaceY - 1 - floorOffset(template);
        int[] footprint = dimensions(template);

        // With sea level 63, a default house needs a surface of at least 66, and the mine needs a
        // surface from 67 to 76.
        if (surfaceY < minSurface(template, sea) || surfaceY > maxSurface(template, sea)) return Optional.empty();
        // Together with minSurface, this keeps the dock's surface within sea+1 to sea+3.
        if (DOCK.equals(template) && surfaceY > sea + 3) return Optional.empty();
        // The whole template height must fit inside the build limits. For the mine, baseY + 74
        // must not exceed the maximum build height.
        if (baseY < context.heightAccessor().getMinBuildHeight() || baseY + footprint[1] > context.heightAccessor().getMaxBuildHeight()) return Optional.empty();

        int xRadius = anchor == null ? footprint[0] / 2 - 1 : anchor[2];
        int zRadius = anchor == null ? footprint[2] / 2 - 1 : anchor[3];
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int[] corner : new int[][]{{-xRadius, -zRadius}, {-xRadius, zRadius}, {xRadius, -zRadius}, {xRadius, zRadius}}) {
            BlockPos offset = anchor == null ? new BlockPos(corner[0], 0, corner[1]) : new BlockPos(corner[0], 0, corner[1]).rotate(rotation);
            int cornerHeight = context.chunkGenerator().getFirstOccupiedHeight(sampleX + offset.getX(), sampleZ + offset.getZ(), Heightmap.Types.WORLD_SURFACE_WG,
                    context.heightAccessor(), context.randomState());
            min = Math.min(min, cornerHeight);
            max = Math.max(max, cornerHeight);
        }
        if (!isTerrainSuitable(min, max)) return Optional.empty();
        // Copies into effectively final locals so the lambda below can capture them, since
        // rotation is reassigned above.
        Rotation selectedRotation = rotation;
        int selectedY = baseY;
        // The stub's position is one block below the centre surface. The lambda runs later, when
        // the pieces are built, and places the template's minimum corner half a footprint back
        // from the centre: for 20×22 that is centerX − 10 and centerZ − 11.
        return Optional.of(new GenerationStub(new BlockPos(centerX, surfaceY - 1, centerZ), builder -> {
            int[] dimensions = dimensions(template);
            BlockPos origin = new BlockPos(centerX - dimensions[0] / 2, selectedY, centerZ - dimensions[2] / 2);
            builder.addPiece(new HousePiece(context.structureTemplateManager(), ResourceLocation.fromNamespaceAndPath("last_seen", template), origin, selectedRotation));
        }));
    }

    // The site is flat enough when the sampled corners differ by at most two blocks.
    static boolean isTerrainSuitable(int minHeight, int maxHeight) {
        return maxHeight - minHeight <= 2;
    }

    /**
     * Uses floor offset zero, so only the four layers just above the bounds' bottom are cleared.
     */
    static void clearRaisedGround(WorldGenLevel level, BoundingBox actual, BoundingBox clip) {
        clearRaisedGround(level, actual, clip, 0);
    }

    // Removes soil up to four blocks above the floor in a margin around the structure.
    static void clearRaisedGround(WorldGenLevel level, BoundingBox actual, BoundingBox clip, int floorOffset) {
        int minX = actual.minX();
        int maxX = actual.maxX();
        int minZ = actual.minZ();
        int maxZ = actual.maxZ();
        for (int x = clip.minX(); x <= clip.maxX(); x++) {
            for (int z = clip.minZ(); z <= clip.maxZ(); z++) {
                boolean outside = x < minX || x > maxX || z < minZ || z > maxZ;
                if (!outside) continue;
                // Chebyshev distance from the structure's footprint. A column two blocks west of
                // minX, with z inside the footprint, scores max(2, negative values) = 2 and is
                // cleared, while one four blocks away is skipped.
                int distance = Math.max(Math.max(minX - x, x - maxX), Math.max(minZ - z, z - maxZ));
                if (distance > LANDSCAPE_CLEAR_MARGIN) continue;
                // For the dock, with offset 4, this clears layers minY+5 to minY+8. Layers outside
                // the clip box are skipped so that only blocks this chunk pass may write are
                // touched.
                for (int y = actual.minY() + floorOffset + 1; y <= actual.minY() + floorOffset + 4; y++) {
                    if (y < clip.minY() || y > clip.maxY()) continue;
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.ROOTED_DIRT)
                            || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM) || state.is(Blocks.SAND) || state.is(Blocks.RED_SAND)
                            || state.is(Blocks.GRAVEL) || state.is(OldBlocks.OLD_GRASS.get()) || state.is(OldBlocks.OLD_DIRT.get())
                            || state.is(OldBlocks.OLD_SAND.get()) || state.is(OldBlocks.OLD_GRAVEL.get())) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    private static int[] dimensions(String template) {
        return switch (template) {
            case "abandoned_wood_house" -> new int[]{20, 12, 22};
            case "abandoned_modern_house" -> new int[]{28, 12, 27};
            case "old_wood_cabin" -> new int[]{9, 9, 10};
            case "old_cobble_house" -> new int[]{11, 8, 11};
            case "old_two_story_house" -> new int[]{9, 13, 11};
            case MINE -> new int[]{57, 74, 57};
            case "old_watch_tower" -> new int[]{9, 21, 9};
            case DOCK -> new int[]{11, 12, 15};
            default -> throw new IllegalArgumentException("Unknown abandoned house template " + template);
        };
    }

    static int floorOffset(String template) {
        return switch (template) {
            case MINE -> 62;
            case "old_watch_tower" -> 2;
            case DOCK -> 4;
            default -> 0;
        };
    }

    // Sample point offset and half extents used to check the ground, or null to use the whole footprint.
    private static int[] anchor(String template) {
        return switch (template) {
            case MINE -> new int[]{0, -20, 4, 4};
            case DOCK -> new int[]{0, -2, 2, 1};
            default -> null;
        };
    }

    private static int minSurface(String template, int sea) {
        return switch (template) {
            case "old_watch_tower" -> sea + 8;
            case DOCK -> sea + 1;
            case MINE -> sea + 4;
            default -> sea + 3;
        };
    }

    private static int maxSurface(String template, int sea) {
        // Only the mine has a ceiling; other templates are limited only by minSurface and the
        // build-height check.
        return MINE.equals(template) ? sea + 13 : Integer.MAX_VALUE;
    }

    // Picks the first rotation, starting at the given one, whose front reaches over shallow water.
    static Rotation dockRotation(GenerationContext context, int centerX, int centerZ, Rotation first, int sea) {
        // Tries all four rotations in cyclic order from the given one; for example, CLOCKWISE_180
        // (ordinal 2) tries ordinals 2, 3, 0, 1.
        Rotation[] all = Rotation.values();
        for (int i = 0; i < all.length; i++) {
            Rotation rotation = all[(first.ordinal() + i) % all.length];
            boolean water = true;
            // Probes the points 5 and 7 blocks along the template's rotated +Z axis. Both must
            // have a world surface exactly at sea level and an ocean floor one to four blocks
            // below it; otherwise the next rotation is tried, and null comes back when none pass.
            for (int along : new int[]{5, 7}) {
                BlockPos at = new BlockPos(0, 0, along).rotate(rotation);
                int top = context.chunkGenerator().getFirstOccupiedHeight(centerX + at.getX(), centerZ + at.getZ(), Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
                int floor = context.chunkGenerator().getFirstOccupiedHeight(centerX + at.getX(), centerZ + at.getZ(), Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
                water &= top == sea && floor >= sea - 4 && floor <= sea - 1;
            }
            if (water) return rotation;
        }
        return null;
    }

    /**
     * Gathers crossings from every HousePiece in the start. The result is empty when no piece is a
     * HousePiece or no markers parse.
     */
    static List<DaviMine.Crossing> crossingsOf(StructureStart start) {
        List<DaviMine.Crossing> found = new ArrayList<>();
        for (StructurePiece piece : start.getPieces()) {
            if (piece instanceof HousePiece house) found.addAll(house.crossings());
        }
        return found;
    }

    /**
     * Only a mine piece has a non-null shed. The result is the first such piece's entrance, or
     * null when the start holds no mine piece.
     */
    static BlockPos entranceOf(StructureStart start) {
        for (StructurePiece piece : start.getPieces()) {
            if (piece instanceof HousePiece house && house.shed() != null) return house.entrance();
        }
        return null;
    }

    static BlockPos gateOf(StructureStart start) {
        for (StructurePiece piece : start.getPieces()) {
            if (piece instanceof HousePiece house && house.shed() != null) return house.gate();
        }
        return null;
    }

    /**
     * Builds a mine start at the given origin outside normal generation and registers it on the
     * loaded chunks itself. The start is stored only in the chunk that contains the origin, while
     * every chunk the piece box overlaps, including that one, gets a reference to it. The shift by
     * 4 turns block coordinates into chunk coordinates.
     */
    static StructureStart startForTest(ServerLevel level, BlockPos origin, Rotation rotation) {
        Structure structure = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.fromNamespaceAndPath("last_seen", MINE));
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        HousePiece piece = new HousePiece(level.getStructureManager(), ResourceLocation.fromNamespaceAndPath("last_seen", MINE), origin, rotation);
        builder.addPiece(piece);
        ChunkPos startChunk = new ChunkPos(origin);
        StructureStart start = new StructureStart(structure, startChunk, 0, builder.build());
        BoundingBox box = piece.getBoundingBox();
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                LevelChunk chunk = level.getChunk(cx, cz);
                if (cx == startChunk.x && cz == startChunk.z) chunk.setStartForStructure(structure, start);
                chunk.addReferenceForStructure(structure, startChunk.toLong());
            }
        }
        return start;
    }

    @Override
    public StructureType<?> type() {
        return LastSeen.ABANDONED_HOUSE.get();
    }

    private static final class HousePiece extends TemplateStructurePiece {
        HousePiece(StructureTemplateManager manager, ResourceLocation template, BlockPos origin, Rotation rotation) {
            // The template is looked up once here just to get its size, which sets the rotation
            // pivot.
            super(PIECE_TYPE.get(), 0, manager, template, template.toString(), settings(rotation, manager.getOrCreate(template).getSize()), origin);
            expandLandscapeBounds();
        }

        HousePiece(StructureTemplateManager manager, CompoundTag tag) {
            // The rotation is restored from the "Rot" entry written by addAdditionalSaveData, by
            // its enum name, so both must keep the same key and format.
            super(PIECE_TYPE.get(), tag, manager, location -> settings(Rotation.valueOf(tag.getString("Rot")), manager.getOrCreate(location).getSize()));
            expandLandscapeBounds();
        }

        /**
         * Widens the piece box horizontally by the margin on every side, keeping its Y range, so
         * chunks next to the template still call postProcess and can clear soil there. For
         * example, x 100..119 becomes 97..122.
         */
        private void expandLandscapeBounds() {
            BoundingBox actual = actualTemplateBounds();
            this.boundingBox = new BoundingBox(actual.minX() - LANDSCAPE_CLEAR_MARGIN, actual.minY(), actual.minZ() - LANDSCAPE_CLEAR_MARGIN,
                    actual.maxX() + LANDSCAPE_CLEAR_MARGIN, actual.maxY(), actual.maxZ() + LANDSCAPE_CLEAR_MARGIN);
        }

        private BoundingBox actualTemplateBounds() {
            return template.getBoundingBox(placeSettings, templatePosition);
        }

        // World bounds of the mine's surface building; null for every other template.
        BoundingBox shed() {
            if (!templateName.endsWith(MINE)) return null;
            // The two corners are transformed by the same rotation and pivot as the template.
            // Rotation can swap which corner is smaller, so min and max are taken per axis, and
            // the height covers the full 74-block mine.
            BlockPos a = StructureTemplate.calculateRelativePosition(placeSettings, new BlockPos(23, 0, 2)).offset(templatePosition);
            BlockPos b = StructureTemplate.calculateRelativePosition(placeSettings, new BlockPos(36, 0, 15)).offset(templatePosition);
            return new BoundingBox(Math.min(a.getX(), b.getX()), templatePosition.getY(), Math.min(a.getZ(), b.getZ()),
                    Math.max(a.getX(), b.getX()), templatePosition.getY() + dimensions(MINE)[1] - 1, Math.max(a.getZ(), b.getZ()));
        }

        BlockPos entrance() {
            BlockPos path = StructureTemplate.calculateRelativePosition(placeSettings, new BlockPos(34, 0, 6)).offset(templatePosition);
            // The Y is set to one block above the mine's floor level, 62 + 1 above the template
            // bottom, instead of using the transformed position's own Y.
            return new BlockPos(path.getX(), templatePosition.getY() + floorOffset(MINE) + 1, path.getZ());
        }

        BlockPos gate() {
            return StructureTemplate.calculateRelativePosition(placeSettings, new BlockPos(24, 3, 24)).offset(templatePosition);
        }

        // Reads crossing markers from the metadata of the template's structure blocks.
        List<DaviMine.Crossing> crossings() {
            // True for quarter turns, when the template's X and Z axes exchange in the world. The
            // markers are read from template data, so they are found even though the placement
            // settings keep structure blocks out of the world.
            boolean swap = placeSettings.getRotation() == Rotation.CLOCKWISE_90 || placeSettings.getRotation() == Rotation.COUNTERCLOCKWISE_90;
            List<DaviMine.Crossing> found = new ArrayList<>();
            for (StructureTemplate.StructureBlockInfo info : template.filterBlocks(templatePosition, placeSettings, Blocks.STRUCTURE_BLOCK)) {
                if (info.nbt() == null) continue;
                DaviMine.Crossing crossing = DaviMine.parseMarker(info.pos(), info.nbt().getString("metadata"), swap);
                if (crossing != null) found.add(crossing);
            }
            return found;
        }

        /**
         * The pivot is the middle of the template's size, for example (10, 0, 11) for 20×22. As
         * long as the size matches the dimensions table, rotation keeps the template centred on
         * the stub's centre. Structure blocks are not placed, and waterlogging is ignored.
         */
        private static StructurePlaceSettings settings(Rotation rotation, Vec3i size) {
            return new StructurePlaceSettings()
                    .setRotation(rotation)
                    .setMirror(Mirror.NONE)
                    .setRotationPivot(new BlockPos(size.getX() / 2, 0, size.getZ() / 2))
                    .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK)
                    .setLiquidSettings(LiquidSettings.IGNORE_WATERLOGGING);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            super.addAdditionalSaveData(context, tag);
            tag.putString("Rot", placeSettings.getRotation().name());
        }

        @Override
        protected void handleDataMarker(String marker, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox bounds) {}

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox bounds, ChunkPos chunk, BlockPos reference) {
            // Limits every step to the part of this piece that falls in the chunk's writable box;
            // nothing is done when they do not overlap.
            BoundingBox work = intersection(bounds, boundingBox);
            if (work == null) return;
            BoundingBox shed = shed();
            // For the mine, plants are cleared only near the surface building, inflated by the
            // margin on all axes, rather than through the whole underground template.
            BoundingBox growth = shed == null ? work : intersection(work, shed.inflatedBy(LANDSCAPE_CLEAR_MARGIN));
            // Plants are cleared before the template is placed, so template blocks such as logs or
            // leaves are not removed afterwards.
            if (growth != null) clearNaturalGrowth(level, growth);
            super.postProcess(level, structures, generator, random, bounds, chunk, reference);
            // The stored template name carries the "last_seen:" namespace, so it is stripped
            // before the lookup; without that, floorOffset would fall to its default of 0 for the
            // mine, the watch tower and the dock. For the mine, soil is cleared around the surface building rather than
            // the whole template.
            clearRaisedGround(level, shed == null ? actualTemplateBounds() : shed, work, floorOffset(templateName.substring(templateName.indexOf(':') + 1)));
            // Loot is assigned after super.postProcess because the container block entities exist
            // only once the template has been placed.
            assignLoot(level, random, Blocks.CHEST, work);
            assignLoot(level, random, Blocks.BARREL, work);
        }

        private static BoundingBox intersection(BoundingBox first, BoundingBox second) {
            int minX = Math.max(first.minX(), second.minX());
            int minY = Math.max(first.minY(), second.minY());
            int minZ = Math.max(first.minZ(), second.minZ());
            int maxX = Math.min(first.maxX(), second.maxX());
            int maxY = Math.min(first.maxY(), second.maxY());
            int maxZ = Math.min(first.maxZ(), second.maxZ());
            // Returns null for disjoint boxes: x ranges 0..15 and 20..30 give minX 20 > maxX 15.
            return minX <= maxX && minY <= maxY && minZ <= maxZ
                    ? new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ)
                    : null;
        }

        private void clearNaturalGrowth(WorldGenLevel level, BoundingBox bounds) {
            for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
                for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                    for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = level.getBlockState(pos);
                        if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || state.is(BlockTags.SAPLINGS)
                                || state.is(BlockTags.FLOWERS) || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)
                                || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN) || state.is(Blocks.VINE)
                                || state.is(OldBlocks.OLD_SHORT_GRASS.get()) || state.is(OldBlocks.OLD_LOG.get())
                                || state.is(OldBlocks.OLD_LEAVES.get()) || state.is(OldBlocks.OLD_SAPLING.get())
                                || state.is(Blocks.DEAD_BUSH) || state.is(Blocks.SWEET_BERRY_BUSH) || state.is(Blocks.GLOW_LICHEN)) {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }

        private void assignLoot(WorldGenLevel level, RandomSource random, Block block, BoundingBox bounds) {
            List<StructureTemplate.StructureBlockInfo> containers = template.filterBlocks(templatePosition, placeSettings, block);
            for (StructureTemplate.StructureBlockInfo info : containers) {
                // Only containers inside this chunk's writable area are handled in this pass.
                if (!bounds.isInside(info.pos())) continue;
                BlockEntity blockEntity = level.getBlockEntity(info.pos());
                // Each container gets its own seed from the generation random, and block entities
                // of any other type are left unchanged.
                if (blockEntity instanceof RandomizableContainerBlockEntity container) container.setLootTable(BASE_LOOT, random.nextLong());
            }
        }
    }
}
