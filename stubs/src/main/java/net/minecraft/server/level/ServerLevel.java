// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.server.level;

import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.common.NeoForge;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

// Game time, day time, weather and game rules are the server's: every level reads
// and writes those of the overworld (itself when it is the overworld or has no server yet).
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final DimensionDataStorage dataStorage;
    private final long seed;
    public boolean noSave;
    private final RandomSource randomTicks = RandomSource.create();
    private static final int STRUCTURE_REACH = 8; // chunks: how far from its own chunk a structure start is looked for
    private Path chunkFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, ChunkGenerator generator,
            RandomState randomState, ChunkGeneratorStructureState generatorState, DimensionDataStorage dataStorage, long seed) {
        super(dimension, dimensionType, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator, randomState, generatorState);
        this.structureManager = new StructureManager(this);
        this.dataStorage = dataStorage;
        this.seed = seed;
    }

    private ServerLevel clock() {
        ServerLevel overworld = server.overworld();
        return overworld == null ? this : overworld;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return chunkSource.hasChunk(x, z);
    }

    // ---- chunk storage: all the level's chunks in one gzip NBT file, read when the world is opened, written on save ----

    public void loadChunks(Path file) {
        // Minecraft keeps chunks in region files and loads each one when it is needed; this stub
        // reads every stored chunk here at once, and a missing file leaves the level with no
        // chunks.
        chunkFile = file;
        if (!Files.isRegularFile(file)) return;
        try {
            ListTag list = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getList("chunks", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                LevelChunk chunk = ChunkSerializer.read(this, list.getCompound(i));
                chunks.put(chunk.getPos().toLong(), chunk);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read chunks " + file, e);
        }
    }

    public void saveChunks() {
        ListTag list = new ListTag();
        for (LevelChunk chunk : chunks.values()) list.add(ChunkSerializer.write(this, chunk));
        CompoundTag root = new CompoundTag();
        root.put("chunks", list);
        try {
            Files.createDirectories(chunkFile.getParent());
            NbtIo.writeCompressed(root, chunkFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- structures: a chunk's start is made when it is first created, with its pieces placed in every chunk they cover ----

    // For each structure set, the chunks within STRUCTURE_REACH that its placement picks: this chunk's own start is kept
    // with it, referenced from every chunk its box covers and placed there at once (creating them as needed, as the host
    // has a chunk's neighbours generated before it is used); a picked chunk not created yet is created first when its
    // start would reach this one. So a created chunk holds every structure that reaches it.
    @Override
    protected void created(LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        ChunkGeneratorStructureState state = chunkSource.getGeneratorState();
        state.sets().forEach((placement, structures) -> {
            for (int x = pos.x - STRUCTURE_REACH; x <= pos.x + STRUCTURE_REACH; x++)
                for (int z = pos.z - STRUCTURE_REACH; z <= pos.z + STRUCTURE_REACH; z++) {
                    boolean own = x == pos.x && z == pos.z;
                    if (!placement.isStructureChunk(state, x, z) || !own && getChunkNow(x, z) != null) continue;
                    StructureStart start = startFor(new ChunkPos(x, z), structures);
                    if (!start.isValid()) continue;
                    BoundingBox box = start.getBoundingBox();
                    if (!own) {
                        if (box.minX() >> 4 <= pos.x && pos.x <= box.maxX() >> 4 && box.minZ() >> 4 <= pos.z && pos.z <= box.maxZ() >> 4) getChunk(x, z);
                        continue;
                    }
                    chunk.setStartForStructure(start.getStructure(), start);
                    for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++)
                        for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                            ChunkPos at = new ChunkPos(cx, cz);
                            getChunk(cx, cz).addReferenceForStructure(start.getStructure(), pos.toLong());
                            start.placeInChunk(this, structureManager, chunkSource.getGenerator(), RandomSource.create(seed ^ at.toLong()),
                                    new BoundingBox(at.getMinBlockX(), getMinBuildHeight(), at.getMinBlockZ(), at.getMaxBlockX(), getMaxBuildHeight() - 1, at.getMaxBlockZ()), at);
                        }
                }
        });
    }

    // The start of the set's structure picked for the chunk by weight; invalid when the structure finds no site there.
    private StructureStart startFor(ChunkPos pos, List<Structure> structures) {
        Structure structure = structures.get(RandomSource.create(seed ^ pos.toLong()).nextInt(structures.size()));
        ChunkGenerator generator = chunkSource.getGenerator();
        // Every biome is accepted here, whereas Minecraft lets a structure start only in the
        // biomes that structure lists.
        return structure.generate(registryAccess(), generator, generator.getBiomeSource(), chunkSource.randomState(),
                getStructureManager(), seed, pos, 0, this, biome -> true);
    }

    // ---- server-wide state ----

    @Override
    public GameRules getGameRules() {
        ServerLevel c = clock();
        return c == this ? super.getGameRules() : c.getGameRules();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getWorldData().getDifficulty();
    }

    @Override
    public long getGameTime() {
        return clock().gameTime;
    }

    @Override
    public long getDayTime() {
        return clock().dayTime;
    }

    public void setDayTime(long time) {
        clock().dayTime = time;
    }

    public void setGameTime(long time) {
        clock().gameTime = time;
    }

    @Override
    public boolean isRaining() {
        // Rain switches on or off at once here; Minecraft fades a rain level in and out and
        // reports rain only once that level passes a threshold.
        return (dimensionType() == null || dimensionType().hasSkyLight()) && clock().raining;
    }

    @Override
    public boolean isThundering() {
        return isRaining() && clock().thundering;
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        ServerLevel c = clock();
        c.clearWeatherTime = clearTime;
        c.rainTime = weatherTime;
        c.thunderTime = weatherTime;
        c.raining = raining;
        c.thundering = thundering;
    }

    // ---- ticking: time and weather (overworld only), block entity tickers, non-player entities ----

    public void tick(BooleanSupplier hasTimeLeft) {
        if (clock() == this) {
            gameTime++;
            if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
            if (getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE)) advanceWeather();
        }
        List<ServerPlayer> players = players();
        // Every player who is not a spectator must be sleeping here, with no sleeping-percentage
        // game rule. Unlike Minecraft, the night is skipped even when the daylight rule is off,
        // and the weather is not cleared afterwards.
        if (!players.isEmpty() && players.stream().allMatch(p -> p.isSpectator() || p.isSleepingLongEnough())) {
            long next = getDayTime() + 24000L - getDayTime() % 24000L;
            setDayTime(NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(this, next, getDayTime())).getNewTime());
            for (ServerPlayer p : players) if (p.isSleeping()) p.stopSleepInBed(false, false);
        }
        tickBlockEntities();
        tickRandomBlocks();
        for (Entity e : liveEntities()) {
            if (e instanceof Player || e.isRemoved() || e.isPassenger()) continue;
            // Only the Pre tick event is posted; NeoForge also posts EntityTickEvent.Post after
            // each entity's tick.
            if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(e)).isCanceled()) continue;
            e.tick();
        }
    }

    // randomTickSpeed random blocks per chunk section, in the chunks held within 8 chunks of a player (own random, so
    // the level's random stays as the rest of the game draws it).
    private void tickRandomBlocks() {
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        java.util.Set<LevelChunk> near = new java.util.LinkedHashSet<>();
        for (ServerPlayer p : speed > 0 ? players() : List.<ServerPlayer>of())
            for (int x = -8; x <= 8; x++)
                for (int z = -8; z <= 8; z++) {
                    LevelChunk chunk = getChunkNow((p.getBlockX() >> 4) + x, (p.getBlockZ() >> 4) + z);
                    if (chunk != null) near.add(chunk);
                }
        for (LevelChunk chunk : near)
            for (int i = 0; i < chunk.getSections().length; i++)
                for (int n = 0; n < speed; n++) {
                    BlockPos pos = chunk.getPos().getWorldPosition().offset(randomTicks.nextInt(16), (chunk.getSectionYFromSectionIndex(i) << 4) + randomTicks.nextInt(16), randomTicks.nextInt(16));
                    BlockState state = chunk.getBlockState(pos);
                    // Fluids get no random ticks here, and there is no lightning, snow or ice as
                    // in Minecraft's chunk tick.
                    if (state.isRandomlyTicking()) state.randomTick(this, pos, randomTicks);
                }
    }

    private void advanceWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = false;
            thundering = false;
            return;
        }
        if (rainTime > 0) rainTime--;
        else {
            raining = !raining;
            rainTime = raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(156000);
        }
        if (thunderTime > 0) thunderTime--;
        else {
            thundering = !thundering;
            thunderTime = thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(156000);
        }
    }

    // ---- entities and players ----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) out.add(p);
        return out;
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    // ---- what players hear: sounds go to players of this level in range, as sound packets ----

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // No PlayLevelSoundEvent is posted first, unlike NeoForge, so listeners cannot change or
        // cancel the sound.
        if (sound == null) return;
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        long soundSeed = random.nextLong();
        for (ServerPlayer p : players()) {
            if (p == except || p.connection == null || p.distanceToSqr(x, y, z) > range * range) continue;
            p.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, x, y, z, volume, pitch, soundSeed));
        }
    }

    // No particle simulation: returns how many players were near enough to see them.
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int n = 0;
        // Nothing is sent here; Minecraft sends a particle packet to each player it counts.
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < 32.0 * 32.0) n++;
        return n;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean force, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        // No packet is sent; Minecraft sends the particles to the player when this is true.
        return player.level() == this && player.distanceToSqr(x, y, z) < (force ? 512.0 * 512.0 : 32.0 * 32.0);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension.location() + "]";
    }
}
