package br.com.brivodex;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Memória de blocos minerados por jogadores, devolvidos ao mesmo lugar
 * depois de agendados — com o blockstate e o conteúdo do bloco intactos.
 *
 * Resiste a reinícios: o pendente fica num SavedData.
 *
 * Situações que cancelam a restauração:
 *  - o mesmo tipo de bloco já estar no lugar;
 *  - uma parte obrigatória ter sido tomada por um bloco não substituível;
 *  - um portal esquecido ocupar uma das posições;
 *  - uma entidade bloquear o lugar por tempo demais.
 * Nesses casos os itens do bloco são dropados para não se perderem.
 */
public final class BlockRestorations extends SavedData {

    static final long UNSCHEDULED = Long.MAX_VALUE;
    /**
     * 100 ticks is five seconds at 20 ticks per second, counted from release or from the load
     * sweep.
     */
    static final int  DELAY_TICKS = 100;
    // Um bloco por dono a cada intervalo.
    static final int  INTERVAL_TICKS = 3;
    static final int  RETRY_TICKS = 20;
    static final int  GIVE_UP_TICKS = 600;

    /** Um bloco guardado junto com o principal: a outra metade, ou um
     *  vizinho que ficou sem apoio e sumiu com ele. */
    record Part(BlockPos pos, BlockState state, CompoundTag blockEntity, boolean required) {}

    static final class Entry {
        final String dimension;
        final BlockPos pos;
        final BlockState state;
        final CompoundTag blockEntity;
        final UUID owner;
        final java.util.List<Part> extras = new java.util.ArrayList<>();
        // Todas as partes: a principal primeiro, depois os extras.
        List<Part> parts() {
            List<Part> all = new ArrayList<>();
            all.add(new Part(pos, state, blockEntity, true));
            all.addAll(extras);
            return all;
        }

        // O bloco posto no lugar do original; null nas entradas comuns.
        BlockState replacement;

        // Entradas de torre: só restauradas por restoreTowers.
        boolean tower;

        long due = UNSCHEDULED; // gameTime da restauração; MAX = aguarda
        long nextTry;
        long blockedSince;

        Entry(String dimension, BlockPos pos, BlockState state,
              CompoundTag blockEntity, UUID owner) {
            this.dimension = dimension;
            this.pos = pos.immutable();
            this.state = state;
            this.blockEntity = blockEntity;
            this.owner = owner;
        }
    }

    private final java.util.List<Entry> entries = new java.util.ArrayList<>();
    private boolean sweep; // entradas sem agendamento carregadas: agendar no primeiro tick

    public static BlockRestorations get(MinecraftServer server) {
        // Stored once in the overworld for all dimensions, which is why each entry carries its
        // dimension id.
        return server.overworld().getDataStorage().computeIfAbsent(
            new Factory<>(BlockRestorations::new, BlockRestorations::load, null),
            "last_seen_restorations");
    }

    int pending() {
        return entries.size();
    }

    /** O original de um bloco substituído que ainda aguarda restauração. */
    BlockState originalOre(ServerLevel level, BlockPos pos) {
        for (Entry entry : entries) {
            if (entry.replacement != null
                && entry.dimension.equals(level.dimension().location().toString())
                && entry.pos.equals(pos)) {
                return entry.state;
            }
        }
        return null;
    }

    /** Registra um bloco a restaurar para o dono. */
    void add(ServerLevel level, UUID owner, BlockPos pos, BlockState state, CompoundTag blockEntity) {
        // Waits at UNSCHEDULED until release is called for the owner.
        entries.add(new Entry(level.dimension().location().toString(), pos, state, blockEntity, owner));
        setDirty();
    }

    /** Substituição temporária: o original volta 3600 ticks depois. */
    void temporaryOre(ServerLevel level, BlockPos pos, BlockState original, BlockState current) {
        Entry entry = new Entry(level.dimension().location().toString(), pos, original, null,
            UUID.randomUUID());
        entry.replacement = current;
        // 60 * 60 = 3600 ticks, which is three minutes at 20 ticks per second. The random owner
        // keeps this entry out of any player's per-owner slot and out of release.
        entry.due = level.getServer().overworld().getGameTime() + 60 * 60;
        entries.add(entry);
        setDirty();
    }

    /** Agenda a restauração dos blocos ainda não agendados do dono. */
    static void release(MinecraftServer server, UUID owner) {
        BlockRestorations data = get(server);
        if (data.entries.isEmpty()) return;
        long now = server.overworld().getGameTime();
        boolean changed = false;
        for (Entry entry : data.entries) {
            // Only unscheduled entries are touched. Entries that already have a due time keep it.
            if (entry.owner.equals(owner) && entry.due == UNSCHEDULED) {
                entry.due = now + DELAY_TICKS;
                changed = true;
            }
        }
        if (changed) data.setDirty();
    }

    static void tick(MinecraftServer server) {
        BlockRestorations data = get(server);
        if (data.entries.isEmpty()) return;
        long now = server.overworld().getGameTime();

        // Loaded entries still at UNSCHEDULED get a due time on the first tick after loading. This
        // runs before the interval check, so it does not wait for a multiple of INTERVAL_TICKS.
        if (data.sweep) {
            for (Entry entry : data.entries) {
                if (entry.due == UNSCHEDULED) entry.due = now + DELAY_TICKS;
            }
            data.sweep = false;
            data.setDirty();
        }

        if (server.getTickCount() % INTERVAL_TICKS != 0) return;

        java.util.Set<UUID> handled = new java.util.HashSet<>();
        // Walks backwards so that remove(i) only shifts entries already visited. Entries are
        // appended as they are recorded, so for each owner the most recently recorded entry is
        // handled first.
        for (int i = data.entries.size() - 1; i >= 0; i--) {
            Entry entry = data.entries.get(i);
            if (entry.tower) continue; // torres voltam por restoreTowers
            // UNSCHEDULED is Long.MAX_VALUE, so waiting entries always fail this check.
            if (entry.due > now || entry.nextTry > now) continue;

            ServerLevel level = server.getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(entry.dimension)));
            // Every part's chunk must be loaded, not just the main one.
            if (level == null || !entry.parts().stream().allMatch(part -> level.hasChunkAt(part.pos()))) continue;

            // Um dono, uma entrada por intervalo.
            if (!handled.add(entry.owner)) continue;

            // Um portal esquecido ocupa uma das posições: descarta.
            ForgottenPortalSavedData portals = ForgottenPortalSavedData.get(server);
            if (entry.parts().stream().anyMatch(part ->
                    portals.at(entry.dimension, part.pos()) != null)) {
                dropContents(level, entry);
                data.entries.remove(i);
                data.setDirty();
                continue;
            }

            BlockState current = level.getBlockState(entry.pos);

            // Mesmo tipo já no lugar: descarta.
            if (current.getBlock() == entry.state.getBlock()) {
                dropContents(level, entry);
                data.entries.remove(i);
                data.setDirty();
                continue;
            }

            // Substituído e com um jogador a até 8 blocos: tenta de novo depois.
            if (entry.replacement != null) {
                boolean studied = level.players().stream().anyMatch(player ->
                    player.distanceToSqr(Vec3.atCenterOf(entry.pos)) <= 64.0);
                if (studied) {
                    entry.nextTry = now + RETRY_TICKS;
                    continue;
                }
            }

            // Uma parte obrigatória foi tomada por um bloco não substituível
            // (o substituto no lugar principal não conta): descarta.
            boolean gone = false;
            for (Part part : entry.parts()) {
                BlockState there = level.getBlockState(part.pos());
                // Only required parts can cancel the entry. Neighbours captured by mine are not
                // required and never cancel. The recorded replacement at the main position is also
                // tolerated.
                if (part.required() && there.getBlock() != part.state().getBlock()
                    && !there.canBeReplaced()
                    && !(part.pos().equals(entry.pos) && there.equals(entry.replacement))) {
                    gone = true;
                }
            }
            if (gone) {
                dropContents(level, entry);
                data.entries.remove(i);
                data.setDirty();
                continue;
            }

            boolean blocked = entry.parts().stream()
                .anyMatch(part -> occupied(level, part.pos()));
            if (blocked) {
                // Entidade no caminho: tenta de novo até desistir.
                if (entry.blockedSince == 0L) entry.blockedSince = now;
                // GIVE_UP_TICKS (600) counted from the first tick the entry was found blocked.
                // Past that, the contents are dropped and the entry is discarded.
                if (now - entry.blockedSince > GIVE_UP_TICKS) {
                    dropContents(level, entry);
                    data.entries.remove(i);
                    data.setDirty();
                } else {
                    entry.nextTry = now + RETRY_TICKS;
                }
                continue;
            }

            restore(level, entry);
            data.entries.remove(i);
            data.setDirty();
        }
    }

    // -----------------------------------------------------------------
    // Torres
    // -----------------------------------------------------------------

    /**
     * Restaura as entradas de torre vencidas; `force` antecipa as escolhidas.
     */
    static void restoreTowers(MinecraftServer server,
                              java.util.function.Predicate<Entry> force) {
        BlockRestorations data = get(server);
        long now = server.overworld().getGameTime();
        for (int i = data.entries.size() - 1; i >= 0; i--) {
            Entry entry = data.entries.get(i);
            if (!entry.tower) continue;
            // A forced entry is made due before the due check, so it is restored in this same
            // call.
            if (force.test(entry)) {
                entry.due = now;
                data.setDirty();
            }
            if (entry.due > now) continue;

            ServerLevel level = server.getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(entry.dimension)));
            if (level == null || !level.hasChunkAt(entry.pos)) continue;
            BlockState current = level.getBlockState(entry.pos);

            // Era ar e recebeu um substituto: volta ao ar se o substituto
            // ainda estiver lá.
            if (entry.state.isAir() && entry.replacement != null) {
                // If something other than the replacement now occupies the spot, the entry is
                // dropped and the block is left alone.
                if (current.equals(entry.replacement)) {
                    // Algo ocupa o espaço de cima: adia.
                    if (occupied(level, entry.pos.above())) continue;
                    // Clients plus known shape: the block is set without neighbour updates.
                    level.setBlock(entry.pos, entry.state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
                data.entries.remove(i);
                data.setDirty();
                continue;
            }

            if (!current.equals(entry.state)) {
                // Só recoloca num lugar vazio e livre de entidades.
                if (!current.isAir() || occupied(level, entry.pos)) continue;
                level.setBlock(entry.pos, entry.state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
            data.entries.remove(i);
            data.setDirty();
        }
    }

    private static boolean occupied(ServerLevel level, BlockPos pos) {
        // The box is shrunk by 0.001 so that entities only touching a face from a neighbouring
        // cell do not count. Dropped items, experience orbs, dead entities and spectators never
        // block.
        return !level.getEntities((Entity) null, new AABB(pos).deflate(0.001),
            entity -> entity.isAlive() && !entity.isSpectator()
                && !(entity instanceof ItemEntity) && !(entity instanceof ExperienceOrb)).isEmpty();
    }

    // -----------------------------------------------------------------
    // A restauração
    // -----------------------------------------------------------------

    private static void restore(ServerLevel level, Entry entry) {
        // Bloco solitário.
        if (entry.extras.isEmpty()) {
            level.setBlock(entry.pos, entry.state, Block.UPDATE_ALL);
            loadBlockEntity(level, entry.pos, entry.blockEntity);
            effects(level, entry.pos, entry.state, true);
            return;
        }
        // Várias partes: postas juntas, sem drops; as que não cabem dropam
        // o conteúdo guardado.
        List<Part> placed = new java.util.ArrayList<>();
        // The exit is in finally, so it runs even if a placement throws.
        NoDropGuard.enter();
        try {
            for (Part part : entry.parts()) {
                BlockState there = level.getBlockState(part.pos());
                // A part whose block type is already present is skipped. Its saved block entity is
                // not loaded, and it gets no effects.
                if (there.getBlock() == part.state().getBlock()) {
                    continue; // mesmo tipo: já está lá
                }
                if (!there.canBeReplaced()) {
                    dropContents(level, part);
                    continue;
                }
                // Clients plus known shape places the part without shape or neighbour
                // updates. A half-placed door or bed is not reacted to before its other half
                // exists. The updates are sent in the second loop.
                level.setBlock(part.pos(), part.state(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                loadBlockEntity(level, part.pos(), part.blockEntity());
                placed.add(part);
            }
            // Atualiza os vizinhos só depois de todas as partes postas.
            for (Part part : placed) {
                part.state().updateNeighbourShapes(level, part.pos(), Block.UPDATE_ALL);
                level.blockUpdated(part.pos(), part.state().getBlock());
            }
        } finally {
            NoDropGuard.exit();
        }
        for (int i = 0; i < placed.size(); i++) {
            // Only the first placed part plays the sound. If the main part was skipped, the sound
            // comes from the first placed extra.
            effects(level, placed.get(i).pos(), placed.get(i).state(), i == 0);
        }
    }

    /**
     * Runs after setBlock so that the fresh block entity receives the saved tag. If the placed
     * state has no block entity, the tag is ignored.
     */
    private static void loadBlockEntity(ServerLevel level, BlockPos pos, CompoundTag saved) {
        if (saved == null) return;
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            be.loadWithComponents(saved, level.registryAccess());
            be.setChanged();
        }
    }

    private static void effects(ServerLevel level, BlockPos pos, BlockState state,
                                 boolean sound) {
        if (sound) {
            ReverseBreakSounds.play(level, pos, state);
        }
        level.sendParticles(
            new BlockParticleOption(ParticleTypes.BLOCK, state),
            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
            10, 0.25, 0.25, 0.25, 0.05
        );
    }

    private static void dropContents(ServerLevel level, Entry entry) {
        for (Part part : entry.parts()) dropContents(level, part);
    }

    private static void dropContents(ServerLevel level, Part part) {
        if (part.blockEntity() == null) return;
        // Builds a detached block entity only to reach its items. A part without a saved tag, or
        // one that is not a container, drops nothing.
        BlockEntity be = BlockEntity.loadStatic(part.pos(), part.state(), part.blockEntity(),
            level.registryAccess());
        if (be instanceof Container container) {
            Containers.dropContents(level, part.pos(), container);
        }
    }

    // -----------------------------------------------------------------
    // Blocos de duas partes
    // -----------------------------------------------------------------

    /** A outra metade de portas, camas e afins — ou null quando o bloco é
     *  inteiro. Só casa com um bloco do mesmo tipo em outro estado. */
    static BlockPos partner(ServerLevel level, BlockPos pos, BlockState state) {
        BlockPos other = null;
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            other = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
                ? pos.above() : pos.below();
        } else if (state.hasProperty(BedBlock.PART) && state.hasProperty(BedBlock.FACING)) {
            net.minecraft.core.Direction facing = state.getValue(BedBlock.FACING);
            // A cabeça fica adiante da seta; o pé, atrás dela.
            other = pos.relative(state.getValue(BedBlock.PART) == BedPart.FOOT
                ? facing : facing.getOpposite());
        }
        if (other == null) return null;
        BlockState otherState = level.getBlockState(other);
        // BlockState instances are shared per state, so `!=` is a reference check meaning "same
        // block, different state". For example, a lower and an upper door half pass this check,
        // while two identical states would not.
        return otherState.getBlock() == state.getBlock() && otherState != state
            ? other.immutable() : null;
    }

    /** A metade principal: a de baixo, ou o pé da cama. */
    private static boolean leading(BlockState state) {
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER;
        }
        if (state.hasProperty(BedBlock.PART)) {
            return state.getValue(BedBlock.PART) == BedPart.FOOT;
        }
        // Single blocks count as leading.
        return true;
    }

    /** Foto de um bloco; com `consume`, o contêiner é esvaziado depois. */
    private static Part snapshot(ServerLevel level, BlockPos pos, boolean required,
                                  boolean consume) {
        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        CompoundTag saved = be == null ? null : be.saveWithFullMetadata(level.registryAccess());
        // The tag is saved before the container is cleared, so the entry keeps the items while the
        // world copy is emptied. Neighbours pass consume=false and keep their contents.
        if (consume && be instanceof Container container) container.clearContent();
        return new Part(pos.immutable(), state, saved, required);
    }

    /** Remove o bloco (e sua outra metade) sem drops e registra a
     *  restauração, levando junto os vizinhos que sumiram com ele. */
    static void mine(ServerLevel level, UUID owner, BlockPos target) {
        BlockState targetState = level.getBlockState(target);
        BlockPos otherPos = partner(level, target, targetState);

        // A metade principal é a posição da entrada.
        BlockPos basePos = target;
        if (otherPos != null && !leading(targetState)) {
            basePos = otherPos;
            otherPos = target;
        }
        Part baseP = snapshot(level, basePos, true, true);
        Part partner = otherPos == null ? null : snapshot(level, otherPos, true, true);

        java.util.List<Part> removed = new java.util.ArrayList<>();
        removed.add(baseP);
        if (partner != null) removed.add(partner);
        // Insertion order is kept, so extras are restored in discovery order, with the leading
        // half of a neighbouring pair first.
        java.util.Map<BlockPos, Part> around = new java.util.LinkedHashMap<>();
        for (Part part : removed) {
          for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            BlockPos pos = part.pos().relative(dir).immutable();
            if (removed.stream().anyMatch(r -> r.pos().equals(pos))
                || around.containsKey(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // Air and anything holding a fluid, waterlogged blocks included, are never captured.
            if (state.isAir() || !state.getFluidState().isEmpty()) continue;
            BlockPos twin = partner(level, pos, state);
            java.util.List<BlockPos> cluster = new java.util.ArrayList<>();
            cluster.add(pos);
            if (twin != null && removed.stream().noneMatch(r -> r.pos().equals(twin))) {
                if (leading(state)) cluster.add(twin); else cluster.add(0, twin); // principal primeiro
            }
            for (BlockPos member : cluster) {
                if (!around.containsKey(member)) {
                    around.put(member, snapshot(level, member, false, false));
                }
            }
          }
        }

        NoDropGuard.enter();
        // Com duas metades, os vizinhos só são avisados depois de ambas saírem.
        int updateFlags = partner == null ? Block.UPDATE_ALL : Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
        try {
            // Removes in reverse order, partner first and base last.
            for (int i = removed.size() - 1; i >= 0; i--) {
                level.setBlock(removed.get(i).pos(), Blocks.AIR.defaultBlockState(), updateFlags);
            }
            if (partner != null) for (Part part : removed) {
                Blocks.AIR.defaultBlockState().updateNeighbourShapes(level, part.pos(), Block.UPDATE_ALL);
                level.blockUpdated(part.pos(), part.state().getBlock());
            }
        } finally {
            NoDropGuard.exit();
        }

        // Vizinhos que viraram ar ficam como extras da entrada.
        Entry entry = new Entry(level.dimension().location().toString(),
            baseP.pos(), baseP.state(), baseP.blockEntity(), owner);
        if (partner != null) entry.extras.add(partner);
        for (Part hung : around.values()) {
            // Neighbours were snapshotted before the removal. Only those that are air afterwards
            // are kept as extras.
            if (level.getBlockState(hung.pos()).isAir()) entry.extras.add(hung);
        }
        BlockRestorations data = get(level.getServer());
        data.entries.add(entry);
        data.setDirty();
    }

    // -----------------------------------------------------------------
    // NBT
    // -----------------------------------------------------------------

    static BlockRestorations load(CompoundTag tag, HolderLookup.Provider lookup) {
        BlockRestorations data = new BlockRestorations();
        HolderLookup.RegistryLookup<Block> blocks = lookup.lookupOrThrow(Registries.BLOCK);
        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag saved = list.getCompound(i);
            // Each entry is parsed separately, so an entry that throws is skipped without losing
            // the rest.
            try {
                Entry entry = new Entry(saved.getString("dimension"),
                    BlockPos.of(saved.getLong("pos")),
                    NbtUtils.readBlockState(blocks, saved.getCompound("state")),
                    saved.contains("be", Tag.TAG_COMPOUND) ? saved.getCompound("be") : null,
                    saved.getUUID("owner"));
                ListTag extra = saved.getList("extra", Tag.TAG_COMPOUND);
                for (int j = 0; j < extra.size(); j++) {
                    CompoundTag part = extra.getCompound(j);
                    entry.extras.add(new Part(BlockPos.of(part.getLong("pos")),
                        NbtUtils.readBlockState(blocks, part.getCompound("state")),
                        part.contains("be", Tag.TAG_COMPOUND) ? part.getCompound("be") : null,
                        part.getBoolean("required")));
                }
                if (saved.contains("replacement", Tag.TAG_COMPOUND)) {
                    entry.replacement = NbtUtils.readBlockState(blocks,
                        saved.getCompound("replacement"));
                }
                entry.tower = saved.getBoolean("tower");
                // Tower entries ignore their saved due and load as 0. They are due at the next
                // restoreTowers call and never trigger the sweep.
                entry.due = entry.tower ? 0L : saved.getLong("due");
                // Any non-tower entry still waiting for release sets the sweep flag.
                if (entry.due == UNSCHEDULED) data.sweep = true;
                data.entries.add(entry);
            } catch (RuntimeException ignored) {
                // Entrada ilegível: ignorada.
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Entry entry : entries) {
            CompoundTag saved = new CompoundTag();
            saved.putString("dimension", entry.dimension);
            saved.putLong("pos", entry.pos.asLong());
            saved.put("state", NbtUtils.writeBlockState(entry.state));
            // Only entry fields written here survive a reload. nextTry and blockedSince come back
            // as 0, so a blocked entry starts a new give-up window after a restart.
            if (entry.blockEntity != null) saved.put("be", entry.blockEntity.copy());
            if (!entry.extras.isEmpty()) {
                ListTag extra = new ListTag();
                for (Part part : entry.extras) {
                    CompoundTag savedPart = new CompoundTag();
                    savedPart.putLong("pos", part.pos().asLong());
                    savedPart.put("state", NbtUtils.writeBlockState(part.state()));
                    if (part.blockEntity() != null) savedPart.put("be", part.blockEntity().copy());
                    savedPart.putBoolean("required", part.required());
                    extra.add(savedPart);
                }
                saved.put("extra", extra);
            }
            saved.putUUID("owner", entry.owner);
            saved.putLong("due", entry.due);
            if (entry.tower) saved.putBoolean("tower", true);
            if (entry.replacement != null) {
                saved.put("replacement", NbtUtils.writeBlockState(entry.replacement));
            }
            list.add(saved);
        }
        tag.put("entries", list);
        return tag;
    }
}
