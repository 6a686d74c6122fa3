package br.com.brivodex;

import java.nio.file.Path;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// Each test gets a fresh host with the mod started on a world of its own; a test may stop and restart it.
public abstract class HostTest {
    @TempDir protected Path world;
    protected HostLauncher host;

    @BeforeEach
    protected void startHost() throws Exception {
        host = HostLauncher.start(world);
    }

    @AfterEach
    protected void stopHost() {
        host.stop();
    }

    // The start the host made, with its chunk, for the set of the mod's structure in region (regionX, 0) of its spread.
    protected static StructureStart generated(ServerLevel level, String structure, int regionX) {
        var state = level.getChunkSource().getGeneratorState();
        var placement = (RandomSpreadStructurePlacement) state.getPlacementsForStructure(level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .getHolderOrThrow(ResourceKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath(LastSeen.ID, structure)))).get(0);
        ChunkPos chunk = placement.getPotentialStructureChunk(state.getLevelSeed(), regionX, 0);
        return level.getChunk(chunk.x, chunk.z).getAllStarts().values().stream()
                .filter(start -> state.getPlacementsForStructure(Holder.direct(start.getStructure())).contains(placement)).findFirst().orElseThrow();
    }
}
