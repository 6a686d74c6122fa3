package br.com.brivodex;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Sonho da casa: um campo de grama com a casa do template e a aparição
 * esperando na varanda.
 */
final class HouseDream {
    /** Deslocamento da casa em X a partir da arena. */
    static final int HOUSE_X = 200;
    /** Deslocamento da casa em Z a partir da arena. */
    static final int HOUSE_Z = 96;

    private HouseDream() {}

    /** Canto da casa, relativo à arena. */
    static BlockPos corner(BlockPos arena) {
        // The house sits at offset (200, -9, 96) from the arena, resolved through HOUSE_FIELD.at.
        return DreamKind.HOUSE_FIELD.at(arena, HOUSE_X, -9, HOUSE_Z);
    }

    /** Pé andável: duas alturas livres, sem fluido, sobre face firme ou laje. */
    static boolean standable(ServerLevel level, BlockPos p) {
        // The slab case is needed because a bottom slab has no sturdy top face. Fluid is rejected
        // both in the feet block and in the block below.
        return level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
                && level.getFluidState(p).isEmpty()
                && level.getFluidState(p.below()).isEmpty()
                && (level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                        || level.getBlockState(p.below()).getBlock() instanceof SlabBlock);
    }

    /** y do PÉ num bloco andável, pelo topo da colisão do bloco abaixo (lajes
     * e blocos baixos incluídos). */
    static double feetY(ServerLevel level, BlockPos p) {
        // A bottom slab at y 64 under p at y 65 has a collision max of 0.5, giving 64.5.
        return p.getY() - 1 + level.getBlockState(p.below()).getCollisionShape(level, p.below()).max(Direction.Axis.Y);
    }

    /** Posição andável mais próxima da varanda, num raio de 3 blocos, ou null. */
    static BlockPos balcony(ServerLevel level, BlockPos arena) {
        BlockPos wanted = FinaleSites.at(corner(arena), FinalHouseLayout.BALCONY);
        BlockPos best = null;
        // Searches a 7x7 square cut to radius 3 (dx²+dz² ≤ 9), at the same y only. Ties keep the
        // first spot scanned.
        for (int dz = -3; dz <= 3; dz++) {
            for (int dx = -3; dx <= 3; dx++) {
                BlockPos p = wanted.offset(dx, 0, dz);
                if (dx * dx + dz * dz <= 9 && standable(level, p)
                        && (best == null || p.distSqr(wanted) < best.distSqr(wanted))) {
                    best = p;
                }
            }
        }
        return best;
    }

    static void begin(ServerLevel level, ServerPlayer player, DreamVariants.Run run) {
        // Carrega o chunk da varanda antes de procurar o ponto.
        level.getChunkAt(FinaleSites.at(corner(run.arena), FinalHouseLayout.BALCONY));
        BlockPos p = balcony(level, run.arena);
        if (p == null) return;
        Apparition e = LastSeen.APPARITION.get().create(level);
        if (e == null) return;
        // The lifetime runs 100 ticks past the dream's maximum length.
        e.beginHouseDream(player.getUUID(), run.kind.maxTicks() + 100);
        e.setCustomName(null);
        e.setCustomNameVisible(false);
        e.moveTo(p.getX() + 0.5, feetY(level, p), p.getZ() + 0.5, FinalHouseLayout.BALCONY_YAW, 0.0f);
        // Mantém o chunk do ponto forçado enquanto o sonho dura.
        level.getChunkAt(p);
        ChunkPos anchor = new ChunkPos(p);
        // The chunk is recorded in run.held so its ticket can later be found by the same chunk and
        // radius 2.
        level.getChunkSource().addRegionTicket(TicketType.FORCED, anchor, 2, anchor);
        run.held.add(anchor);
        // Figure and entities are set only if the spawn succeeded.
        if (level.addFreshEntity(e)) {
            run.figure = e.getUUID();
            run.entities.add(run.figure);
        }
    }

    static void tick(ServerPlayer player, DreamVariants.Run run, long now, long elapsed) {
        BlockPos c = corner(run.arena);
        // Acorda a menos de 25 blocos da casa ou quando o tempo do sonho acaba.
        double dx = Math.max(c.getX() - player.getX(), Math.max(0, player.getX() - (c.getX() + FinalHouseLayout.SIZE[0])));
        double dz = Math.max(c.getZ() - player.getZ(), Math.max(0, player.getZ() - (c.getZ() + FinalHouseLayout.SIZE[2])));
        // 625 is 25². The player wakes when within 25 blocks or when elapsed reaches maxTicks.
        // Otherwise this returns without changing anything.
        if (dx * dx + dz * dz >= 625 && elapsed < run.kind.maxTicks()) return;
        run.wakeAt = now;
    }

    /**
     * Construção faseada: um chunk de gramado por passo (16x14 chunks), depois
     * a casa delegada ao TemplateBuild.
     */
    static final class Build {
        final ServerLevel level;
        final BlockPos arena;
        final ArrayList<ChunkPos> held = new ArrayList<>();
        int column;
        boolean synchronous;
        TemplateBuild house;

        Build(ServerLevel level, BlockPos arena) {
            this.level = level;
            this.arena = arena;
        }

        /** true = terminou (terreno + casa completa). */
        boolean step() {
            DreamKind k = DreamKind.HOUSE_FIELD;
            if (column < 16 * 14) {
                int cx = column % 16;
                int cz = column / 16;
                BlockPos base = k.at(arena, cx * 16, 0, cz * 16);
                // Força os chunks 3x3 em volta e só segue quando estão carregados.
                boolean neighboursLoaded = true;
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        ChunkPos q = new ChunkPos((base.getX() >> 4) + dx, (base.getZ() >> 4) + dz);
                        // Held holds each chunk once, so release removes each ticket exactly once.
                        if (!held.contains(q)) { held.add(q); level.getChunkSource().addRegionTicket(TicketType.FORCED, q, 2, q); }
                        // In synchronous mode chunks load here. Otherwise the step returns false
                        // without advancing the column until all 9 chunks are present.
                        if (synchronous) level.getChunk(q.x, q.z);
                        else if (level.getChunkSource().getChunkNow(q.x, q.z) == null) neighboursLoaded = false;
                    }
                }
                if (!neighboursLoaded) return false;
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockPos p = base.offset(x, 0, z);
                        // WORLD_FLAGS means update clients plus known shape, so no neighbor shape
                        // updates fire while the field is placed block by block.
                        level.setBlock(p.below(), Blocks.DIRT.defaultBlockState(), DreamSceneBuilder.WORLD_FLAGS);
                        level.setBlock(p, Blocks.GRASS_BLOCK.defaultBlockState(), DreamSceneBuilder.WORLD_FLAGS);
                        // A deterministic hash of field coordinates, from 0 to 100. 0 gives a
                        // dandelion, 1 to 13 short grass, 15 tall grass, anything else air. At x =
                        // 0, z = 0, h is 0.
                        int h = Math.floorMod((cx * 16 + x) * 7349 + (cz * 16 + z) * 9151, 101);
                        Block upper = h == 0 ? Blocks.DANDELION : h < 14 ? Blocks.SHORT_GRASS : Blocks.AIR;
                        level.setBlock(p.above(), upper.defaultBlockState(), DreamSceneBuilder.WORLD_FLAGS);
                        // Clearing two blocks above lets a rerun overwrite earlier plants.
                        level.setBlock(p.above(2), Blocks.AIR.defaultBlockState(), DreamSceneBuilder.WORLD_FLAGS);
                        if (h == 15) { // capim alto: metade baixa + metade cima do DoublePlant
                            // Tall grass replaces the short plant or air placed above, and both
                            // halves are set.
                            level.setBlock(p.above(), Blocks.TALL_GRASS.defaultBlockState(), DreamSceneBuilder.WORLD_FLAGS);
                            level.setBlock(p.above(2), Blocks.TALL_GRASS.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), DreamSceneBuilder.WORLD_FLAGS);
                        }
                    }
                }
                column++;
                return false;
            }
            // The house starts only after all 224 columns are done.
            if (house == null) house = new TemplateBuild(level, k.template, HouseDream.corner(arena));
            return house.step();
        }

        void finish() {
            // Switches to synchronous loading so the remaining columns finish in this call, then
            // completes the house.
            synchronous = true;
            while (column < 16 * 14) step();
            if (house == null) house = new TemplateBuild(level, DreamKind.HOUSE_FIELD.template, HouseDream.corner(arena));
            house.finish();
        }

        void release() {
            if (house != null) house.release();
            // Uses the same ticket type, radius and value as when added, so each ticket matches.
            for (ChunkPos q : held) level.getChunkSource().removeRegionTicket(TicketType.FORCED, q, 2, q);
            held.clear();
        }
    }
}
