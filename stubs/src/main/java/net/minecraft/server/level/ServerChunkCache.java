// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;

// "Loaded" means: held by a region ticket or within view distance of a player in this level.
// No terrain is generated: chunks are created with the level's flat layers when first needed (and get their structures then).
public class ServerChunkCache {
    /**
     * Fixed at 10 chunks, unlike the game, where the server's configured view distance decides
     * which chunks stay loaded around players.
     */
    public static final int VIEW_DISTANCE = 10;
    public final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;
    private final Long2IntOpenHashMap tickets = new Long2IntOpenHashMap();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState generatorState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
        this.generatorState = generatorState;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return generatorState;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) tickets.addTo(ChunkPos.asLong(pos.x + dx, pos.z + dz), 1);
    }

    /**
     * Removal ignores type and value and just lowers each chunk's count, unlike the game, which
     * removes only a ticket that matches.
     */
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                long key = ChunkPos.asLong(pos.x + dx, pos.z + dz);
                if (tickets.addTo(key, -1) <= 1) tickets.remove(key);
            }
        }
    }

    public boolean hasChunk(int x, int z) {
        if (tickets.get(ChunkPos.asLong(x, z)) > 0) return true;
        for (ServerPlayer p : level.players()) {
            int px = p.getBlockX() >> 4, pz = p.getBlockZ() >> 4;
            if (Math.abs(px - x) <= VIEW_DISTANCE && Math.abs(pz - z) <= VIEW_DISTANCE) return true;
        }
        return false;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return hasChunk(x, z) ? level.getChunk(x, z) : null;
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        return load || hasChunk(x, z) ? level.getChunk(x, z) : null;
    }

    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return getChunk(x, z, load);
    }
}
